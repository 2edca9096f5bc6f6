/*
 * Mutable holder for eight string fields of one record, each set and read through plain accessors.
 * Values are kept exactly as passed in, with no parsing or validation, so amounts and dates stay
 * text and any field never set stays null.
 */
package com.mobile.androidapprecharge;

public class EightValueRecord {
	private String balanceType;
	private String tranNo;
	public String getBalanceType() {
		return balanceType;
	}
	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}
	public String getTranNo() {
		return tranNo;
	}
	public void setTranNo(String tranNo) {
		this.tranNo = tranNo;
	}
	public String getStatus() {
		return status;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAmount() {
		return amount;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDate() {
		return date;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}
	public void setDate(String date) {
		this.date = date;
	}
	/**
	 * These fields are declared after the accessors; Java resolves members across the whole class,
	 * so the order has no effect.
	 */
	private String amount;
	private String id;
	private String status;
	private String remarks;
	private String paymentMode;
	private String date;
}
