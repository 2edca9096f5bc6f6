package com.mobile.androidapprecharge;

public class Area {
	private String name;
	private String id;
	private String imageUrl;
	private String title;
	private String code;
	private String image;
	private String opcode;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getTitle() {
		return title;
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
	public String getImage() {
		return image;
	}
	public String getOpcode() {
		return opcode;
	}
}
