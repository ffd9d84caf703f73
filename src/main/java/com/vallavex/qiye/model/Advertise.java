/*
 * Serializable push advertisement as parsed from JSON by DealDataTool.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 广告推送消息.
 */
public class Advertise implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * AdvertisePullService uses this as the notification id, as the PendingIntent request code and
	 * as the key for deduplication.
	 */
	public int noticeID;
	public String title;
	public String packagename;
}
