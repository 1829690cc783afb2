package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 首页广告
 */
public class GetBannerData implements Serializable {

	private static final long serialVersionUID = 7061284312976634105L;

	public String img;//图片地址
	public String url;//点击后打开的链接
}
