package com.u6u.pzww.alipay;

/**
 * 支付结果解析：从 resultStatus={9000};result={...};memo={...} 中取出结果状态码
 */
public class Result {
	private static final String STATUS_KEY = "resultStatus={";
	private String resultStatus = null;

	public Result(String rawResult) {
		int start = rawResult == null ? -1 : rawResult.indexOf(STATUS_KEY);
		if (start < 0) {
			return;
		}
		start += STATUS_KEY.length();
		int end = rawResult.indexOf("}", start);
		if (end >= 0) {
			resultStatus = rawResult.substring(start, end);
		}
	}

	/**
	 * @return 结果状态码，如9000（成功）、8000（确认中）；无法解析时为null
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
