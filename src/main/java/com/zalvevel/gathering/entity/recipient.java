/*
 * Serializable holder for a reply's addressee: an id, a nickname and an avatar, all strings and
 * all left null by the no-argument constructor.
 */
package com.zalvevel.gathering.entity;

import java.io.Serializable;

public class recipient implements Serializable{


	/**
	 * Fixed version id. Serialized objects read back only into a class with a matching id, so keep
	 * it unless the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	String recipientid;
	String nick_name;
	String avatar;
	
	public recipient() {
		super();
	}
	
	
	public recipient(String recipientid, String nick_name, String avatar) {
		super();
		this.recipientid = recipientid;
		this.nick_name = nick_name;
		this.avatar = avatar;
	}


	@Override
	public String toString() {
		return "recipient [recipientid=" + recipientid + ", nick_name="
				+ nick_name + ", avatar=" + avatar + "]";
	}
	public String getRecipientid() {
		return recipientid;
	}
	public void setRecipientid(String recipientid) {
		this.recipientid = recipientid;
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
