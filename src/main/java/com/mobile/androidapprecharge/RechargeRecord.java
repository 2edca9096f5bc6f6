/*
 * Mutable holder for one recharge as RechargeAdapter2 displays it: every value, amounts and dates
 * included, is kept as given text, so no arithmetic or formatting happens here. The adapter
 * compares status with "Failure" and dispute with "True" using equals, so both must be set before
 * a record is bound to a row, and their exact case decides which buttons appear.
 */
package com.mobile.androidapprecharge;

public class RechargeRecord {
	private String operator;
	private String logo;
	private String userName;
	private String amount;
	/**
	 * Compared exactly with Failure in the adapter and upper-cased only for display.
	 */
	private String status;
	private String balance;
	private String commAmount;
	private String netAmount;
	private String number;
	private String service;
	private String rechargeId;
	private String date;
	private String operatorId;
	/**
	 * Only the exact text "True" marks a row as disputed; any other non-null value, such as
	 * "true", counts as not disputed.
	 */
	private String dispute;
	
	
	public String getDispute() {
		return dispute;
	}
	public void setDispute(String dispute) {
		this.dispute = dispute;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getCommAmount() {
		return commAmount;
	}
	public void setCommAmount(String commAmount) {
		this.commAmount = commAmount;
	}
	public String getNetAmount() {
		return netAmount;
	}
	public void setNetAmount(String netAmount) {
		this.netAmount = netAmount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getRechargeId() {
		return rechargeId;
	}
	public void setRechargeId(String rechargeId) {
		this.rechargeId = rechargeId;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getOperatorId() {
		return operatorId;
	}
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	
}
