package com.mobile.androidapprecharge;

public class FiveValueDetail {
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
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
	public String getFifth() {
		return fifth;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	private String third;
	private String fourth;
	private String fifth;
}
