/*
 * Holds the author of a reply: id, nickname and avatar.
 */
package com.zalvevel.gathering.entity;

import java.io.Serializable;

/**
 * Serializable so it can travel inside replies.
 */
public class replier implements Serializable {

	/**
	 * An explicit serialVersionUID keeps the serialized class identity fixed, so adding a method
	 * does not stop older serialized copies from being read.
	 */
	private static final long serialVersionUID = 1L;
	String replierid;
	String nick_name;
	String avatar;

	public String getReplierid() {
		return replierid;
	}
	public void setReplierid(String replierid) {
		this.replierid = replierid;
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
