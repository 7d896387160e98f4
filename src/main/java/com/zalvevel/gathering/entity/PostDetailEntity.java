/*
 * Holds one post as shown on its own screen: title, content, send time, comment count, two boolean
 * flags, the group it belongs to, the people in awesome_list, the poster and the post's images as
 * GroupEntity items.
 */
package com.zalvevel.gathering.entity;

import java.util.ArrayList;
import java.util.List;

public class PostDetailEntity {

	String postid;
	String title;
	String content;
	long send_time;
	int comment_count;
	boolean awesome_already;
	boolean collected;
	belong_group belong_group;
	List<awesome_list> awesome_list;
	poster poster;
	List<GroupEntity> imgUrls;

	public PostDetailEntity() {
		super();
		// Every nested object and list is created here, so getBelong_group, getAwesome_list,
		// getPoster and getImgUrls return objects that callers fill in place; none of them has a
		// setter.
		this.belong_group = new belong_group();
		this.awesome_list = new ArrayList<awesome_list>();
		this.poster = new poster();
		this.imgUrls = new ArrayList<GroupEntity>();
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getSend_time() {
		return send_time;
	}
	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public boolean isAwesome_already() {
		return awesome_already;
	}
	public void setAwesome_already(boolean awesome_already) {
		this.awesome_already = awesome_already;
	}
	public boolean isCollected() {
		return collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	public belong_group getBelong_group() {
		return belong_group;
	}
	public List<awesome_list> getAwesome_list() {
		return awesome_list;
	}
	public poster getPoster() {
		return poster;
	}
	public List<GroupEntity> getImgUrls() {
		return imgUrls;
	}

}
