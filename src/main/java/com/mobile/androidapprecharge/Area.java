/*
 * Holds four strings for an area; id and code have getters and setters, while name and title have
 * setters only.
 */
package com.mobile.androidapprecharge;

public class Area {
	private String name;
	private String id;
	private String title;
	private String code;
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
