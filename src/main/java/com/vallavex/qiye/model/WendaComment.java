/*
 * Serializable comment on a Q&A answer, with author nickname and time.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 问答之答案评论.
 */
public class WendaComment implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String comment;
	public String usernick;
	public String comment_time;
	public String referer;
	public String sid;
}
