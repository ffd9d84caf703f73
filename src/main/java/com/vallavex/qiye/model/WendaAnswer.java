/*
 * Serializable answer in the Q&A feature, with acceptance state and vote and comment counts.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 问答之答案.
 */
public class WendaAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	public int answer_id;
	public String answer;
	public String answer_nick;
	public String answer_time;
	public int accept_state;
	public int vote_total;
	public int comment_total;
	public String referer;
	public String sid;
}
