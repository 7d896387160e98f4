/*
 * Holds the author of a post: id, nickname and avatar. PostDetailEntity and PostOfGroupEntity each
 * create one and fill it through these setters.
 */
package com.zalvevel.gathering.entity;

public class poster {

	String posterid;
	String nick_name;
	String avatar;

	public String getPosterid() {
		return posterid;
	}
	public void setPosterid(String posterid) {
		this.posterid = posterid;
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
