/*
 * Serializable business contact details, including map coordinates in longitude and latitude.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 企业联系信息.
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String intro;
	public String address;
	public String logo;
	public String phone;
	/** 经度 */
	public double lon;
	/** 纬度 */
	public double lat;
}
