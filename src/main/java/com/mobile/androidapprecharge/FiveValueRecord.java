/*
 * Mutable holder for one bank account's text details, kept as strings so values such as account
 * numbers with leading zeros survive unchanged; nothing is validated and unset fields stay null.
 */
package com.mobile.androidapprecharge;

public class FiveValueRecord {
	private String bank;
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branch) {
		this.branch = branch;
	}
	public String getIfsc() {
		return ifsc;
	}
	public void setIfsc(String ifsc) {
		this.ifsc = ifsc;
	}
	private String accountNo;
	private String accountName;
	private String branch;
	private String ifsc;
}
