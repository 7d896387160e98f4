/*
 * Holds a post's id, title and content with the group it belongs to; the constructor creates that
 * belong_group, so getBelong_group returns an object to fill in place.
 */
package com.zalvevel.gathering.entity;

public class post {

	String postid;
	String title;
	String content;
	belong_group belong_group;

	public post() {
		super();
		this.belong_group = new belong_group();
	}
	public String getPostid() {
		return postid;
	}
	public void setPostid(String postid) {
		this.postid = postid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public belong_group getBelong_group() {
		return belong_group;
	}

}
