/*
 * Holds one bank-account row as thirteen string fields, with plain getters and setters and no
 * checks; every field stays null until set. BankDetalisList fills id, bank name, account type,
 * account name, account number, IFSC and branch from its XML reply. BankList fills only id and
 * bank name, so the other getters return null for its rows.
 */
package com.mobile.androidapprecharge;

public class AccountItem {
	private String id;
	private String bankName;
	private String accountType;
	private String accountName;
	private String accountNo;
	private String ifsc;
	private String branch;
	private String user;
	/**
	 * Date is plain text; no format is enforced.
	 */
	private String date;
	private String balanceType;
	/**
	 * Amount is kept as the text received; nothing here parses it or checks that it is a number.
	 */
	private String amount;
	private String paymentMode;
	private String tranNo;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getIfsc() {
		return ifsc;
	}
	public void setIfsc(String ifsc) {
		this.ifsc = ifsc;
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getBalanceType() {
		return balanceType;
	}
	public void setBalanceType(String balanceType) {
		this.balanceType = balanceType;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPaymentMode() {
		return paymentMode;
	}
	public void setPaymentMode(String paymentMode) {
		this.paymentMode = paymentMode;
	}
	public String getTranNo() {
		return tranNo;
	}
	public void setTranNo(String tranNo) {
		this.tranNo = tranNo;
	}
}
