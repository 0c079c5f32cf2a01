/*
 * Carries the string values of a payment request: prepay_id, appid, partnerid, mpackage,
 * nonce_str, timestamp, ip and sign. The getter and setter names drop the underscores of the
 * fields (getNoncestr for nonce_str, getPrepayid for prepay_id), so field names and accessor names
 * do not line up one to one.
 */
package com.brarobex.data;

import java.io.Serializable;

public class PayInfo implements Serializable{

    private String prepay_id;
    private String appid;
    private String partnerid;
    private String mpackage;
    private String nonce_str;
    /**
     * Held as a String, so it is passed on as text without any number conversion here.
     */
    private String timestamp;
    private String ip;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getIp() {
        return ip;
    }

    public String getMpackage() {
        return mpackage;
    }

    public String getNoncestr() {
        return nonce_str;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMpackage(String mpackage) {
        this.mpackage = mpackage;
    }

    public void setNoncestr(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setPartnerid(String partnerId) {
        this.partnerid = partnerId;
    }

    public void setPrepayid(String prepayId) {
        this.prepay_id = prepayId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
