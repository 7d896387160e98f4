/*
 * Holds the group a post belongs to: id, title, avatar, background image, description, subscriber
 * and post counts and a subscribed flag. PostDetailEntity, PostOfGroupEntity and post each create
 * one in their constructors, so it is filled in place through these setters.
 */
package com.zalvevel.gathering.entity;

public class belong_group {

	String groupid;
	String title;
	String avatar;
	String bgimage;
	String description;
	/**
	 * The counts are ints here, while GroupEntity and GroupListEntity keep counts as Strings, so
	 * moving a count between them needs a conversion.
	 */
	int subscribe_count;
	int post_count;
	boolean subscribed;

	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSubscribe_count() {
		return subscribe_count;
	}
	public void setSubscribe_count(int subscribe_count) {
		this.subscribe_count = subscribe_count;
	}
	public int getPost_count() {
		return post_count;
	}
	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}
	public boolean isSubscribed() {
		return subscribed;
	}
	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

}
