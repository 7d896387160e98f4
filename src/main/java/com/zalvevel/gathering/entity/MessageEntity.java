/*
 * Holds one message: its id, type and status strings, a receive time, an int message type, text
 * content and the related comment and reply objects.
 */
package com.zalvevel.gathering.entity;

public class MessageEntity {

	String messageid;
	String type;
	String status;
	long receive_time;
	int messageType;
	String content;
	relate_comment relate_comment;
	relate_reply relate_reply;

	public MessageEntity() {
		super();
		// Both related objects are created here, so callers of getRelate_comment and
		// getRelate_reply get an object to fill in place; the class has no setter to swap either
		// one.
		this.relate_comment = new relate_comment();
		this.relate_reply = new relate_reply();
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setReceive_time(long receive_time) {
		this.receive_time = receive_time;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public relate_comment getRelate_comment() {
		return relate_comment;
	}
	public relate_reply getRelate_reply() {
		return relate_reply;
	}

}
