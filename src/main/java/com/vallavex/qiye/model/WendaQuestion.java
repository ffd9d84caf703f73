/*
 * Serializable Q&A question with its author, reply count and tag maps.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 问答之问题.
 */
public class WendaQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String question;
	public String usernick;
	public String question_time;
	public int reply_total;
	public String referer;
	public String sid;
	/** 标签（键为TAG） */
	public List<Map<String, String>> tags;
}
