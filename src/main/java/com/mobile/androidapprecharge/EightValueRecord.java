package com.mobile.androidapprecharge;

public class EightValueRecord {
	private String first;
	private String second;
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getFifth() {
		return fifth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public String getSixth() {
		return sixth;
	}
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	public String getThird() {
		return third;
	}
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
	public String getSeventh() {
		return seventh;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getEighth() {
		return eighth;
	}
	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}
	public void setEighth(String eighth) {
		this.eighth = eighth;
	}
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	private String seventh;
	private String eighth;
}
