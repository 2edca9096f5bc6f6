package com.mobile.androidapprecharge;

public class RechargeRecord {
	private String operator;
	private String detailsAvailable;
	private String userName;
	private String amount;
	private String status;
	private String balance;
	private String commAmount;
	private String netAmount;
	private String number;
	private String operatorCode;
	private String rechargeId;
	private String date;
	private String operatorId;
	private String imageUrl;
	
	
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getOperator() {
		return detailsAvailable;
	}
	public void setOperator(String operator) {
		this.detailsAvailable = operator;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAmount() {
		return operator;
	}
	public void setAmount(String amount) {
		this.operator = amount;
	}
	public String getStatus() {
		return amount;
	}
	public void setStatus(String status) {
		this.amount = status;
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
	public String getNumber() {
		return status;
	}
	public void setNumber(String number) {
		this.status = number;
	}
	public String getOperatorCode() {
		return number;
	}
	public void setOperatorCode(String operatorCode) {
		this.number = operatorCode;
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
	public String getDetailsAvailable() {
		return operatorCode;
	}
	public void setDetailsAvailable(String detailsAvailable) {
		this.operatorCode = detailsAvailable;
	}
	
}
