/*
 * Serializable reply record that links a replier to a recipient. It keeps the reply time twice,
 * once as a string and once as a long.
 */
package com.zalvevel.gathering.entity;

import java.io.Serializable;

public class replies implements Serializable{

	private static final long serialVersionUID = 1L;
	String replyid;
	String reply;
	String reply_time;
	/**
	 * Set independently of reply_time. Nothing here keeps the two in step, so a caller that
	 * changes one must also set the other.
	 */
	long reply_time_long;
	recipient recipient;
	replier replier;
	
	
	public long getReply_time_long() {
		return reply_time_long;
	}
	public void setReply_time_long(long reply_time_long) {
		this.reply_time_long = reply_time_long;
	}
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	public String getReply() {
		return reply;
	}
	public void setReply(String reply) {
		this.reply = reply;
	}
	public String getReply_time() {
		return reply_time;
	}
	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
	public replier getReplier() {
		return replier;
	}
	public void setReplier(replier replier) {
		this.replier = replier;
	}
	public recipient getRecipient() {
		return recipient;
	}
	public void setRecipient(recipient recipient) {
		this.recipient = recipient;
	}
	
	/**
	 * Leaves out reply_time_long.
	 */
	@Override
	public String toString() {
		return "replies [replyid=" + replyid + ", reply=" + reply
				+ ", reply_time=" + reply_time + ", recipient=" + recipient
				+ ", replier=" + replier + "]";
	}
	/**
	 * Stores every argument as given, so recipient and replier may be null here, unlike with the
	 * no-argument form.
	 */
	public replies(String replyid, String reply, String reply_time,long reply_time_long,
			recipient recipient, replier replier) {
		super();
		this.replyid = replyid;
		this.reply = reply;
		this.reply_time = reply_time;
		this.reply_time_long = reply_time_long;
		this.recipient = recipient;
		this.replier = replier;
	}
	/**
	 * Fills recipient and replier with empty objects so their getters return non-null values. The
	 * id, text and both times stay unset.
	 */
	public replies() {
		super();
		this.recipient = new recipient();
		this.replier = new replier();
	}
	
	
	
	
}
