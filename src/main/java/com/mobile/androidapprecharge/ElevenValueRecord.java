/*
 * Mutable holder for eleven positional string values, named only by their order, each stored and
 * returned unchanged with no validation. The class attaches no meaning to any slot, so code that
 * fills it and code that reads it must agree on which position carries which value; slots never
 * set stay null.
 */
package com.mobile.androidapprecharge;

public class ElevenValueRecord {
	private String first;
	private String second;
	private String third;
	private String fourth;
	private String fifth;
	private String sixth;
	private String seventh;
	private String eighth;
	private String ninth;
	private String tenth;
	public String getEleventh() {
		return eleventh;
	}
	public void setEleventh(String eleventh) {
		this.eleventh = eleventh;
	}
	public String getSeventh() {
		return seventh;
	}
	public void setSeventh(String seventh) {
		this.seventh = seventh;
	}
	public String getEighth() {
		return eighth;
	}
	public void setEighth(String eighth) {
		this.eighth = eighth;
	}
	public String getNinth() {
		return ninth;
	}
	public void setNinth(String ninth) {
		this.ninth = ninth;
	}
	public String getTenth() {
		return tenth;
	}
	public void setTenth(String tenth) {
		this.tenth = tenth;
	}
	/**
	 * Declared among the accessors rather than with the other ten fields; placement inside the
	 * class body does not change behavior.
	 */
	private String eleventh;
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getThird() {
		return third;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getFourth() {
		return fourth;
	}
	public void setThird(String third) {
		this.third = third;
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
	public void setSixth(String sixth) {
		this.sixth = sixth;
	}
	
}
