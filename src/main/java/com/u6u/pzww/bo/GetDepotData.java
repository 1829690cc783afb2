package com.u6u.pzww.bo;

import java.io.Serializable;

/**
 * 目的地（城市）
 */
public class GetDepotData implements Serializable {

	private static final long serialVersionUID = -2716845063350182427L;

	public int depotId;//目的地id
	public String title;//名称
	public String discription;//描述
	public String img;//图片
	public int hotelNums;//酒店数
	public int houseNums;//房型数
	public int billNums;//拼单数
}
