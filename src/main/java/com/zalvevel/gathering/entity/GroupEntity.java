/*
 * Plain holder of a group's display fields, also used for one image of a post: PostDetailEntity
 * and PostOfGroupEntity keep their image lists as GroupEntity items made with the three-argument
 * constructor. Nothing is computed; each accessor only reads or writes one field.
 */
package com.zalvevel.gathering.entity;

public class GroupEntity {

	String id;
	String text;
	String name;
	String imageUrl;
	String descript;
	/**
	 * Primitive, so it is false until setTypeFollow runs, while every String field starts null.
	 */
	boolean typeFollow;
	/**
	 * The ...String counts and the plain count fields are all Strings; the class does no
	 * conversion between the two pairs, so a caller decides which pair to fill.
	 */
	String followNumberString;
	String postNumberString;
	String followNumber;
	String postNumber;
	String smallImage;
	String bigImage;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setFollowNumberString(String followNumberString) {
		this.followNumberString = followNumberString;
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
	public String getSmallImage() {
		return smallImage;
	}
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	public String getBigImage() {
		return bigImage;
	}
	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	public GroupEntity() {
		super();
	}
	/**
	 * One image of a post: empty text, the full-size and the thumbnail URL.
	 */
	public GroupEntity(String text, String bigImage, String smallImage) {
		super();
		// Fields not passed here, such as id and name, stay null, and typeFollow stays false.
		this.text = text;
		this.bigImage = bigImage;
		this.smallImage = smallImage;
	}

}
