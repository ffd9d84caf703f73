/*
 * Serializable appointment request: business id, contact, time, head count and remark.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 预约信息.
 */
public class BookQiyeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int baikeid;
	public String name;
	/** 预约时间（yyyy-MM-dd HH:mm） */
	public String time;
	public String telephone;
	/** 人数 */
	public int count;
	public String remark;
}
