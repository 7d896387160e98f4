/*
 * Describes a reply with its id, its text and its time as a long, plus a post, a replier and a
 * comment object.
 */
package com.zalvevel.gathering.entity;

public class relate_reply {
	
	String replyid;
	String reply;
	long reply_time;

	post post;
	replier replier;
	comment comment;
	
	
	public comment getComment() {
		return comment;
	}
	public void setComment(comment comment) {
		this.comment = comment;
	}
	public post getPost() {
		return post;
	}
	public void setPost(post post) {
		this.post = post;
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
	public long getReply_time() {
		return reply_time;
	}
	public void setReply_time(long reply_time) {
		this.reply_time = reply_time;
	}
	public replier getReplier() {
		return replier;
	}
	public void setReplier(replier replier) {
		this.replier = replier;
	}
	
	
	@Override
	public String toString() {
		return "relate_reply [replyid=" + replyid + ", reply=" + reply
				+ ", reply_time=" + reply_time + ", post=" + post
				+ ", replier=" + replier + ", comment=" + comment + "]";
	}
	/**
	 * Creates empty post, replier and comment objects so none is null after default construction.
	 * The comment brings its own post, so getPost() and getComment().getPost() start as two
	 * different objects.
	 */
	public relate_reply() {
		super();
		this.post = new post();
		this.replier = new replier();
		this.comment = new comment();
	}
	/**
	 * Stores the given objects as they are, without the defaults of the no-argument constructor.
	 */
	public relate_reply(String replyid, String reply, long reply_time,
			post post, replier replier, comment comment) {
		super();
		this.replyid = replyid;
		this.reply = reply;
		this.reply_time = reply_time;
		this.post = post;
		this.replier = replier;
		this.comment = comment;
	}
	
	
}
