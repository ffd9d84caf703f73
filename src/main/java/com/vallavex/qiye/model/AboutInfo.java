/*
 * Serializable holder for the business card: name, logo and about text.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 企业名片信息.
 */
public class AboutInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String logo;
	public String about;
}
