package com.zalvevel.gathering.entity;

/**
 * The signed-in user's profile, read with Gson from the answer of "me": the field names are the
 * JSON keys.
 */
public class MyDataEntity {

	String nick_name;
	String gender;
	String birthday;
	String monogram;
	String avatar;
	count count;

	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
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
	public String getAvatar() {
		return avatar;
	}
	public count getCount() {
		return count;
	}
	public void setCount(count count) {
		this.count = count;
	}

	/**
	 * The user's counters. The text ones go straight to TextView.setText, so they are Strings.
	 */
	public static class count {

		int messages;
		String posts;
		String groups;
		String collections;

		public int getMessages() {
			return messages;
		}
		public String getPosts() {
			return posts;
		}
		public String getGroups() {
			return groups;
		}
		public String getCollections() {
			return collections;
		}
	}

}
