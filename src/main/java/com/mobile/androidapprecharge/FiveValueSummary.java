/*
 * Mutable holder for a name, an id and account number, bank and IFSC strings, read and set with no
 * checks; it mirrors FiveValueRecord but carries a name and id instead of branch and account name.
 */
package com.mobile.androidapprecharge;

public class FiveValueSummary {
	private String name;
	private String id;
	private String accountNo;
	private String bank;
	private String ifsc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getIfsc() {
		return ifsc;
	}

	public void setIfsc(String ifsc) {
		this.ifsc = ifsc;
	}
}
