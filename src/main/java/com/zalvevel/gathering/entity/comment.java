/*
 * Holds one comment: its text, time and floor kept as strings, its id, and a post object.
 */
package com.zalvevel.gathering.entity;

public class comment {

	String comment;
	String comment_time;
	String floor;
	String commentid;
	post post;
	
	
	/**
	 * Starts with an empty post so getPost() is non-null for a default-built comment. The
	 * two-argument form stores whatever post it is given, null included.
	 */
	public comment() {
		super();
		post = new post();
	}
	public comment(String commentid, post post) {
		super();
		this.commentid = commentid;
		this.post = post;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment_time() {
		return comment_time;
	}
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	public post getPost() {
		return post;
	}
	public void setPost(post post) {
		this.post = post;
	}
	/**
	 * Shows only the id and the post and leaves out the text, time and floor.
	 */
	@Override
	public String toString() {
		return "comment [commentid=" + commentid + ", post=" + post + "]";
	}
	
	
}
