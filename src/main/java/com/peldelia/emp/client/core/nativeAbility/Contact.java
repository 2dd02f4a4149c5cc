/*
 * A plain bean for one contact: name, company, department, job title, note, nickname, birthday,
 * and maps of phone numbers and email addresses. fastjson turns it into JSON through the getters,
 * and saving reads the same keys back.
 */
package com.peldelia.emp.client.core.nativeAbility;

import java.util.HashMap;

/**
 * 联系人，fastjson 按 getter 序列化；saveContact 读取同样的键
 */
public class Contact {
	private String firstName;
	private String lastName;
	private String companyName;
	private String departmentName;
	private String jobTitle;
	private String note;
	private String nickName;
	/**
	 * Birthday is kept as a plain string, and no format is checked here.
	 */
	private String birthday;
	/**
	 * Phone numbers are held as string keys to string values; the getter returns this same map, so
	 * changes made through it change the contact.
	 */
	private HashMap<String, String> phone;
	/**
	 * Works like phone: the getter returns the stored map itself, not a copy.
	 */
	private HashMap<String, String> email;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public HashMap<String, String> getPhone() {
		return phone;
	}

	public void setPhone(HashMap<String, String> phone) {
		this.phone = phone;
	}

	public HashMap<String, String> getEmail() {
		return email;
	}

	public void setEmail(HashMap<String, String> email) {
		this.email = email;
	}
}
