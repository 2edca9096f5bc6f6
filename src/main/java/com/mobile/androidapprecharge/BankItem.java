/*
 * Holds five strings for a bank entry; id, bankName and bankId have getters and setters, while
 * name and userName have setters only.
 */
package com.mobile.androidapprecharge;

public class BankItem {
	private String name;
	private String id;
	private String bankName;
	private String bankId;
	private String userName;
	public void setName(String name) {
		this.name = name;
	}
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
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
