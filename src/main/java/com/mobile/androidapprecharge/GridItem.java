/*
 * Plain holder for one grid cell's title, image and opcode strings; each field starts null and
 * only its setter changes it.
 */
package com.mobile.androidapprecharge;

public class GridItem {
	private String title;
	private String image;
	private String opcode;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getOpcode() {
		return opcode;
	}
	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}
}
