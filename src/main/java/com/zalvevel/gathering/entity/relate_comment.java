/*
 * Groups a commenter, a nested comment object and a post with an id, text, time and floor. Unlike
 * comment, this class keeps the time as a long and the text in commentString.
 */
package com.zalvevel.gathering.entity;

public class relate_comment {
	
	commenter commenter;
	comment comment;
	String commentString;
	String commentid;
	post post;
	long comment_time;
	String floor;
	
	

	public comment getComment() {
		return comment;
	}

	public void setComment(comment comment) {
		this.comment = comment;
	}

	public String getCommentString() {
		return commentString;
	}

	public void setCommentString(String commentString) {
		this.commentString = commentString;
	}

	public long getComment_time() {
		return comment_time;
	}

	public void setComment_time(long comment_time) {
		this.comment_time = comment_time;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public post getPost() {
		return post;
	}

	public void setPost(post post) {
		this.post = post;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public commenter getCommenter() {
		return commenter;
	}

	public void setCommenter(commenter commenter) {
		this.commenter = commenter;
	}


	/**
	 * Prints only the id and the commenter.
	 */
	@Override
	public String toString() {
		return "relate_comment [commentid=" + commentid + ", commenter="
				+ commenter + "]";
	}

	/**
	 * Pre-creates commenter, comment and post so a default-built instance can be filled through
	 * its getters without null checks. The nested comment makes its own empty post, which is a
	 * separate object from this one.
	 */
	public relate_comment() {
		super();
		this.commenter = new commenter();
		this.comment = new comment();
		this.post = new post();
	}


	/**
	 * Stores each argument as given, nulls included, without the defaults above.
	 */
	public relate_comment(String commentid, commenter commenter, comment comment, String commentString, long comment_time, String floor, post post) {
		super();
		this.commentid = commentid;
		this.commenter = commenter;
		this.comment = comment;
		this.commentString = commentString;
		this.comment_time = comment_time;
		this.floor = floor;
		this.post = post;
	}

	
	
	
	

}
