/*
 * Serializable, reduced user record holding name, avatar, phone, identity, verification state and
 * an expiry pair; accessors store and return values unchanged.
 */
package com.brarobex.data;

import java.io.Serializable;

public class SimpleUserInfo implements Serializable {

    private String realName;
    private String headImg;
    private String phone;
    private int hasVerify;
    /**
     * Text form carried beside hasVerify; nothing here keeps the two in agreement.
     */
    private String hasVerifyStr;
    private int isExpen;
    /**
     * Kept as a String here, whereas UserInfo holds the same-named field as a long, so values do
     * not move between the two classes without conversion.
     */
    private String expenEndTime;
    private String identity;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHasVerify() {
        return hasVerify;
    }

    public void setHasVerify(int hasVerify) {
        this.hasVerify = hasVerify;
    }

    public String getHasVerifyStr() {
        return hasVerifyStr;
    }

    public void setHasVerifyStr(String hasVerifyStr) {
        this.hasVerifyStr = hasVerifyStr;
    }

    public int getIsExpen() {
        return isExpen;
    }

    public void setIsExpen(int isExpen) {
        this.isExpen = isExpen;
    }

    public String getExpenEndTime() {
        return expenEndTime;
    }

    public void setExpenEndTime(String expenEndTime) {
        this.expenEndTime = expenEndTime;
    }
}
