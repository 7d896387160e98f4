/*
 * Holds the author of a comment: id, nickname and avatar.
 */
package com.zalvevel.gathering.entity;

import java.io.Serializable;

/**
 * Serializable so it can travel inside CommentEntity.
 */
public class commenter implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized class identity stable, so compatible edits to
	 * the class do not break reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;
	String commenterid;
	String nick_name;
	String avatar;

	public String getCommenterid() {
		return commenterid;
	}
	public void setCommenterid(String commenterid) {
		this.commenterid = commenterid;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
