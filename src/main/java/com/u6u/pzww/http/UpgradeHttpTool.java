package com.u6u.pzww.http;

import com.u6u.pzww.service.AppUpgradeService;
import com.u6u.pzww.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 新版本安装包下载，边下载边报告进度
 */
public class UpgradeHttpTool {
	private static final String tag = UpgradeHttpTool.class.getSimpleName();

	public interface DownloadProgressListener {
		void onProgress(long total, long download);
	}

	/**
	 * 下载url到savePath，逐块报告进度；下载完整时只在最后报告一次onProgress(total, total)
	 * @return 是否下载完整
	 */
	public boolean upgrade(String url, String savePath, DownloadProgressListener listener) {
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = HttpTool.open(url);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = connection.getContentLength();
			File file = new File(savePath);
			file.getParentFile().mkdirs();
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long download = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (AppUpgradeService.isDownloadCancel()) {
					return false;
				}
				out.write(buffer, 0, len);
				download += len;
				if (total > 0 && download < total) {
					listener.onProgress(total, download);
				}
			}
			if (total <= 0) {
				total = download;
			}
			if (download < total || total == 0) {
				return false;
			}
			listener.onProgress(total, total);
			return true;
		} catch (Exception e) {
			LogUtils.debug(tag, "upgrade====>" + e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
