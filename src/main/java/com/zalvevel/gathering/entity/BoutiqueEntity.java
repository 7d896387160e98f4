/*
 * Mutable holder for one post listed by BoutiquePostAdapter. It carries an id, title, content,
 * like, collect and comment counts, flags for the current user's like and collect, an image URL
 * array, a height, and nested group and poster objects. There are no defaults beyond Java's, so
 * image_list, belong_group and poster start null.
 */
package com.zalvevel.gathering.entity;

public class BoutiqueEntity {

	String postid;
	/**
	 * When the title is null or empty, the adapter shows content in its place.
	 */
	String title;
	String content;
	long send_time;
	boolean top;
	boolean top_mark;
	boolean awesome_already;
	int awesome_count;
	int collect_count;
	boolean collected;
	int comment_count;
	/**
	 * BoutiquePostAdapter sets the first image's height to half this value.
	 */
	int height;
	boolean reLoad;
	/**
	 * BoutiquePostAdapter shows only the first URL and hides the image when the array is empty.
	 */
	String[] image_list;
	belong_group belong_group;
	poster poster;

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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}
	public void setTop(boolean top) {
		this.top = top;
	}
	public void setTop_mark(boolean top_mark) {
		this.top_mark = top_mark;
	}
	public boolean isAwesome_already() {
		return awesome_already;
	}
	public void setAwesome_already(boolean awesome_already) {
		this.awesome_already = awesome_already;
	}
	public int getAwesome_count() {
		return awesome_count;
	}
	public void setAwesome_count(int awesome_count) {
		this.awesome_count = awesome_count;
	}
	public int getCollect_count() {
		return collect_count;
	}
	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}
	public boolean isCollected() {
		return collected;
	}
	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setReLoad(boolean reLoad) {
		this.reLoad = reLoad;
	}
	public String[] getImage_list() {
		return image_list;
	}
	public void setImage_list(String[] image_list) {
		this.image_list = image_list;
	}
	public belong_group getBelong_group() {
		return belong_group;
	}
	public void setBelong_group(belong_group belong_group) {
		this.belong_group = belong_group;
	}
	public poster getPoster() {
		return poster;
	}
	public void setPoster(poster poster) {
		this.poster = poster;
	}

}
