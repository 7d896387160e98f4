/*
 * Holds one group as listed: id, name, an image URL, a description, a follow flag, and follower
 * and post counts, each count kept in both a ...String and a plain String field. Every field has a
 * getter and a setter, and each accessor only reads or writes that field.
 */
package com.zalvevel.gathering.entity;

public class GroupListEntity {

	String id;
	String name;
	String imageUrl;
	String descript;
	/**
	 * Starts false until setTypeFollow runs; nothing derives it from the counts.
	 */
	boolean typeFollow;
	String followNumberString;
	String postNumberString;
	String followNumber;
	String postNumber;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getDescript() {
		return descript;
	}
	public void setDescript(String descript) {
		this.descript = descript;
	}
	public boolean isTypeFollow() {
		return typeFollow;
	}
	public void setTypeFollow(boolean typeFollow) {
		this.typeFollow = typeFollow;
	}
	public String getFollowNumberString() {
		return followNumberString;
	}
	public void setFollowNumberString(String followNumberString) {
		this.followNumberString = followNumberString;
	}
	public String getPostNumberString() {
		return postNumberString;
	}
	public void setPostNumberString(String postNumberString) {
		this.postNumberString = postNumberString;
	}
	public String getFollowNumber() {
		return followNumber;
	}
	public void setFollowNumber(String followNumber) {
		this.followNumber = followNumber;
	}
	public String getPostNumber() {
		return postNumber;
	}
	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}

}
