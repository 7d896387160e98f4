package com.zalvevel.gathering.entity;

/**
 * One face of the face panel: its drawable id, its text such as "[微笑]".
 */
public class ChatEmoji {

	int id;
	String character;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCharacter() {
		return character;
	}
	public void setCharacter(String character) {
		this.character = character;
	}

}
