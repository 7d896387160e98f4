/*
 * Plain holder for an ad's image URL, name, price and link URL. Each is a String with a getter and
 * a setter and no checks.
 */
package com.zalvevel.gathering.entity;

public class AdEntity {

	String imageurl;
	String name;
	String price;
	String url;

	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
