/*
 * Mutable holder pairing a name and an image address with a package name, an id and a UPI id as
 * plain strings, stored unchanged; nothing is validated and unset fields stay null.
 */
package com.mobile.androidapprecharge;

public class FiveValueDetail {
	private String imageUrl;
	private String name;
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getUpiId() {
		return upiId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUpiId(String upiId) {
		this.upiId = upiId;
	}
	private String id;
	private String packageName;
	private String upiId;
}
