/*
 * Serializable full record of a signed-in member, holding session data such as token, login flag
 * and user type, account and identity fields, and verification and expiry state. UserInfoManager
 * keeps one instance of it, rebuilds it from stored JSON and saves it after each change. Most
 * accessors mirror their field names, but ut is exposed as getUserType/setUserType and headImg as
 * getImgUrl/setImgUrl, so anything mapping by field name sees ut and headImg.
 */
package com.brarobex.data;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private int hasVerify;
	private String hasVerifyStr;
	private String token;
	private int showVip;
	private int isExpen;
	/**
	 * A long here, unlike the String in SimpleUserInfo; no unit or conversion is applied, the
	 * value is stored as given.
	 */
	private long expenEndTime;
	/**
	 * Reachable only through getUserType and setUserType.
	 */
	private int ut;
	/**
	 * Transient, so it is never written to preferences with the rest of the record.
	 */
	private transient String pwd;

	private int memberId;
	private String phone;
	private String realName;
	private String nickName;
	private String address;
	private String idCard;
	private String about_url;
	private String company;
	private String gender;
	/**
	 * Read and written through getImgUrl and setImgUrl, which UserInfoManager uses for its avatar.
	 */
	private String headImg;
	private String orderBy;
	private String createDate;
	private String tmtId;
	private String tmtCreateDate;
	private String idcard15_reg;
	private String idcard_reg;
	private String phone_reg;
	private String identity;
	private String identityAuth;
	private String verifyIdentity;
	private String verifyImgUrl;
	private String verifyTime;
	private String memberStatus;
	private String uid;
	/**
	 * Defaults to false on a new record, which is what UserInfoManager falls back to when nothing
	 * is stored.
	 */
	private boolean isLogined;


	public String getAbout_url() {
		return about_url;
	}

	public String getAddress() {
		return address;
	}

	public String getCompany() {
		return company;
	}

	public String getCreateDate() {
		return createDate;
	}

	public long getExpenEndTime() {
		return expenEndTime;
	}

	public String getGender() {
		return gender;
	}

	public int getHasVerify() {
		return hasVerify;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getIdcard15_reg() {
		return idcard15_reg;
	}

	public String getIdcard_reg() {
		return idcard_reg;
	}

	public String getIdentity() {
		return identity;
	}

	public String getIdentityAuth() {
		return identityAuth;
	}

	public String getImgUrl() {
		return headImg;
	}

	public int getIsExpen() {
		return isExpen;
	}

	public boolean getIsLogined() {
		return isLogined;
	}

	public int getMemberId() {
		return memberId;
	}

	public String getMemberStatus() {
		return memberStatus;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOpenId() {
		return openId;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhone_reg() {
		return phone_reg;
	}

	/**
	 * Since pwd is transient, a record rebuilt from stored data returns null here until setPwd is
	 * called again.
	 */
	public String getPwd() {
		return pwd;
	}

	public String getRealName() {
		return realName;
	}

	public int getShowVip() {
		return showVip;
	}

	public String getTmtCreateDate() {
		return tmtCreateDate;
	}

	public String getTmtId() {
		return tmtId;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	/**
	 * Returns field ut; the accessor name differs from the field.
	 */
	public int getUserType() {
		return ut;
	}

	public String getVerifyIdentity() {
		return verifyIdentity;
	}

	public String getVerifyImgUrl() {
		return verifyImgUrl;
	}

	public String getVerifyTime() {
		return verifyTime;
	}

	public void setAbout_url(String about_url) {
		this.about_url = about_url;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setExpenEndTime(long expenEndTime) {
		this.expenEndTime = expenEndTime;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHasVerify(int hasVerify) {
		this.hasVerify = hasVerify;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setIdcard15_reg(String idcard15_reg) {
		this.idcard15_reg = idcard15_reg;
	}

	public void setIdcard_reg(String idcard_reg) {
		this.idcard_reg = idcard_reg;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIdentityAuth(String identityAuth) {
		this.identityAuth = identityAuth;
	}

	/**
	 * Writes headImg, the same field read by getImgUrl and by UserInfoManager.getAvatar.
	 */
	public void setImgUrl(String imgUrl) {
		this.headImg = imgUrl;
	}

	public void setIsExpen(int isExpen) {
		this.isExpen = isExpen;
	}

	public void setIsLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhone_reg(String phone_reg) {
		this.phone_reg = phone_reg;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setShowVip(int showVip) {
		this.showVip = showVip;
	}

	public void setTmtCreateDate(String tmtCreateDate) {
		this.tmtCreateDate = tmtCreateDate;
	}

	public void setTmtId(String tmtId) {
		this.tmtId = tmtId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Writes field ut, read back by getUserType.
	 */
	public void setUserType(int userType) {
		this.ut = userType;
	}

	public void setVerifyIdentity(String verifyIdentity) {
		this.verifyIdentity = verifyIdentity;
	}

	public void setVerifyImgUrl(String verifyImgUrl) {
		this.verifyImgUrl = verifyImgUrl;
	}

	public void setVerifyTime(String verifyTime) {
		this.verifyTime = verifyTime;
	}
	/**
	 * Declared after the accessors; placement does not change behavior.
	 */
	private String openId;
}
