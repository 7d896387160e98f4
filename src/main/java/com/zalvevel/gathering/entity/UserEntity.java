/*
 * Holds a user's profile as plain values: image references, gender as an int, birthday as an
 * unparsed string, a monogram, a nickname, and post and group counts. Callers either build it
 * empty and fill it through the setters or build it in one step with the full constructor. Nothing
 * validates or converts any value.
 */
package com.zalvevel.gathering.entity;

public class UserEntity {

	/**
	 * These fields have package access, so other classes in this package can read and write them
	 * without going through the accessors.
	 */
	String avatar;
	String bgimage;
	int gender;
	String birthday;
	String monogram;
	String nick_name;
	int posts;
	int groups;


	
	/**
	 * Prints all eight fields, and a null string field appears as the text null.
	 */
	@Override
	public String toString() {
		return "UserEntity [avatar=" + avatar + ", bgimage=" + bgimage
				+ ", gender=" + gender + ", birthday=" + birthday
				+ ", monogram=" + monogram + ", nick_name=" + nick_name
				+ ", posts=" + posts + ", groups=" + groups + "]";
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getBgimage() {
		return bgimage;
	}
	public void setBgimage(String bgimage) {
		this.bgimage = bgimage;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMonogram() {
		return monogram;
	}
	public void setMonogram(String monogram) {
		this.monogram = monogram;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public int getPosts() {
		return posts;
	}
	public void setPosts(int posts) {
		this.posts = posts;
	}
	public int getGroups() {
		return groups;
	}
	public void setGroups(int groups) {
		this.groups = groups;
	}
	
	public UserEntity(String avatar, String bgimage, int gender,
			String birthday, String monogram, String nick_name, int posts,
			int groups) {
		super();
		this.avatar = avatar;
		this.bgimage = bgimage;
		this.gender = gender;
		this.birthday = birthday;
		this.monogram = monogram;
		this.nick_name = nick_name;
		this.posts = posts;
		this.groups = groups;
	}
	public UserEntity() {
		super();

	}

}
