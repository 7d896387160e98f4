package com.zalvevel.gathering.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a new post, turned into JSON with Gson: the field names are the JSON keys.
 */
public class JSONEntity {

	String title;
	String content;
	List<images> images = new ArrayList<images>();

	public void setTitle(String title) {
		this.title = title;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<images> getImages() {
		return images;
	}

	/**
	 * One attached image: its file suffix and its content in Base64.
	 */
	public static class images {

		String file_suffix;
		String img_base64;

		public images(String file_suffix, String img_base64) {
			super();
			this.file_suffix = file_suffix;
			this.img_base64 = img_base64;
		}
	}

}
