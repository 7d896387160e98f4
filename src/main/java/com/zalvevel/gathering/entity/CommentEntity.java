/*
 * Holds one comment: id, text, time as both a string and a long, floor, commenter and reply list.
 * The constructor creates an empty commenter and an empty reply list, and neither has a setter, so
 * callers fill them through the getters.
 */
package com.zalvevel.gathering.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable: it travels as the Intent extra "data" from PostDetailActivity to ReplyActivity.
 */
public class CommentEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible class changes.
	 * commenter and the replies elements must also be serializable for serialization to succeed.
	 */
	private static final long serialVersionUID = 1L;
	String commentid;
	String comment;
	String comment_time;
	long commet_time_long;
	String floor;
	commenter commenter;
	List<replies> replies;

	public CommentEntity() {
		super();
		this.commenter = new commenter();
		this.replies = new ArrayList<replies>();
	}
	public String getCommentid() {
		return commentid;
	}
	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
	public long getCommet_time_long() {
		return commet_time_long;
	}
	public void setCommet_time_long(long commet_time_long) {
		this.commet_time_long = commet_time_long;
	}
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public commenter getCommenter() {
		return commenter;
	}
	public List<replies> getReplies() {
		return replies;
	}

	@Override
	public String toString() {
		// commenter and the time fields are left out.
		return "CommentEntity [commentid=" + commentid + ", comment=" + comment
				+ ", floor=" + floor + ", replies=" + replies + "]";
	}

}
