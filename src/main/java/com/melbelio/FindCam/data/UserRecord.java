/*
 * Plain holder for one user entry with id, names, address, phone, remark and timestamp, each read
 * and written through getters and setters.
 */
package com.melbelio.FindCam.data;

public class UserRecord {

	private Long id;

	private String userName;

	private String nickName;

	private String address;

	private String phone;

	private String remark;

	private long timestamp;

	/**
	 * Starts remark empty and timestamp 0; every other field stays null.
	 */
	public UserRecord() {
		remark = "";
		timestamp = 0;
	}

	public UserRecord(Long id, String userName, String nickName, String remark, long timestamp, String address, String phone) {
		this.id = id;
		this.userName = userName;
		this.nickName = nickName;
		this.remark = remark;
		this.timestamp = timestamp;
		this.address = address;
		this.phone = phone;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Compares only userName and nickName, treating two nulls as equal; records with different
	 * ids, phones or timestamps are equal when both names match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		UserRecord that = (UserRecord) o;

		if (userName != null ? !userName.equals(that.userName) : that.userName != null)
			return false;
		if (nickName != null ? !nickName.equals(that.nickName) : that.nickName != null)
			return false;
		return true;
	}

	/**
	 * Uses the same two fields as equals so equal records hash alike; with both names null the
	 * result is 31 * 31 = 961.
	 */
	@Override
	public int hashCode() {
		int result = 31 + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
		return result;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
