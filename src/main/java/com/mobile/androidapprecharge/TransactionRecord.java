/*
 * Mutable holder for one money transaction as TransactionAdapter shows it, with every value kept
 * as text exactly as set, so amounts, surcharge and balance are never parsed or summed here. Both
 * transactionId and operatorId are kept: the adapter shows operatorId as TransId in the row and
 * OperatorId in shared text, and puts transactionId only in the share subject.
 */
package com.mobile.androidapprecharge;

public class TransactionRecord {
	
	private String type;
	private String amount;
	private String balance;
	private String surcharge;
	private String netAmount;
	/**
	 * Matched exactly against Success and Failure in the adapter to pick the status colour, so it
	 * must be set before binding.
	 */
	private String status;
	private String accountNo;
	private String transactionId;
	private String remarks;
	private String date;
	private String operatorId;
	private String accountName;
	private String bankName;
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getSurcharge() {
		return surcharge;
	}
	public void setSurcharge(String surcharge) {
		this.surcharge = surcharge;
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
	
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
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
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	
	
}
