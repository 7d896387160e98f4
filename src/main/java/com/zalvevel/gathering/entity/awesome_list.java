/*
 * Holds one entry of a post's awesome_list: an id, a nickname and an avatar, each set through its
 * setter.
 */
package com.zalvevel.gathering.entity;

public class awesome_list {

	String someoneid;
	String nick_name;
	String avatar;

	public void setSomeoneid(String someoneid) {
		this.someoneid = someoneid;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
