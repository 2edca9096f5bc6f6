/*
 * Mutable holder for nine positional string values, each with a getter and setter, stored exactly
 * as passed and returned unchanged. The class gives the slots no meaning, so code that fills it
 * and code that reads it must agree on which position holds what; slots never set stay null.
 */
package com.mobile.androidapprecharge;

public class NineValueRecord {
	 /**
	  * Slots are independent: setting one never clears or shifts another.
	  */
	 private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	private String seventh;
	private String eighth;
	private String ninth;
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getFourth() {
		return fourth;
	}
	public void setFourth(String fourth) {
		this.fourth = fourth;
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
	public void setFifth(String fifth) {
		this.fifth = fifth;
	}
	public String getSeventh() {
		return seventh;
	}
	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	public String getSixth() {
		return sixth;
	}
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
	public String getNinth() {
		return ninth;
	}
	public void setNinth(String ninth) {
		this.ninth = ninth;
	}
	public String getEighth() {
		return eighth;
	}
	public void setEighth(String eighth) {
		this.eighth = eighth;
	}
	
}
