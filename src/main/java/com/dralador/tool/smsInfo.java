/*
 * Holds one message as smsContent builds it; every field is a string set once, so date is either
 * formatted text or raw milliseconds, depending on which read produced it.
 */
package com.dralador.tool;

/** 一条短信 */
public class smsInfo {

	private String name;
	private String phoneNumber;
	private String date;
	private String smsbody;
	private String type;

	public smsInfo(String name, String phoneNumber, String date, String smsbody, String type) {
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.date = date;
		this.smsbody = smsbody;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getDate() {
		return date;
	}

	public String getSmsbody() {
		return smsbody;
	}

	public String getType() {
		return type;
	}
}
