package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 拼单进度中的一步
 */
public class ProcessInfo implements Serializable {

	private static final long serialVersionUID = -6110749300915162840L;

	public int status;//1已完成
	public String title;//步骤说明
	public String time;//完成时间
}
