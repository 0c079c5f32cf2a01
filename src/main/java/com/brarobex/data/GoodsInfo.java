/*
 * A goods listing record with route endpoints (start and end address, address id, type and
 * center), sender details (member id, nick name, phone, head picture) and descriptive text. Each
 * field is a plain value with a getter and setter. Two pairs of accessors are aliases over a
 * single field, and two ids that differ only in one letter's case are separate fields. Callers
 * must use the accessor that matches how the record was filled.
 */
package com.brarobex.data;

import java.io.Serializable;

public class GoodsInfo implements Serializable {

    private String datetimeDesc;
    /**
     * Kept as a String here, unlike the int distance in CountryInfo, so no arithmetic is done on
     * it in this class.
     */
    private String distance;
    private String endAddress;
    private String endAddressId;
    private String endAddressType;
    private String endCenter;
    /**
     * Shared by getGood_quality/setGood_quality and getHighQuality/setHighQuality; all four
     * methods read or write this one int.
     */
    private int good_quality;
    private String goodsDescription;
    private String headPic;
    /**
     * Kept as a String rather than a boolean, so callers compare its text themselves; it is null
     * until set.
     */
    private String isCollection;
    private String memberId;
    private String nickName;
    private String phone;
    private int sendNum;
    /**
     * Lower-case g: a field separate from sendGoodsId below, so setting one leaves the other
     * unchanged.
     */
    private String sendgoodsId;
    private String startAddress;
    private String startAddressId;
    private String startAddressType;
    private String startCenter;
    private String state;
    private String content;
    private String originalDataId;
    private String goods_info;
    private String createDate;
    /**
     * Shared by getSendGoodsId and getCollectionSendGoodsId and by both matching setters, so a
     * value set through either name is read back through the other.
     */
    private String sendGoodsId;
    private String userCreateDate;

    /**
     * Alias of getSendGoodsId: returns the camel-case sendGoodsId field, not sendgoodsId.
     */
    public String getCollectionSendGoodsId(){
        return sendGoodsId;
    }
    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDatetimeDesc() {
        return datetimeDesc;
    }

    public String getDistance() {
        return distance;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndAddressId() {
        return endAddressId;
    }

    public String getEndAddressType() {
        return endAddressType;
    }

    public String getEndCenter() {
        return endCenter;
    }

    public int getGood_quality() {
        return good_quality;
    }

    public String getGoodsDescription() {
        return goodsDescription;
    }

    public String getGoods_info() {
        return goods_info;
    }

    public String getHeadPic() {
        return headPic;
    }

    /**
     * Returns the same value as getGood_quality, since both read good_quality.
     */
    public int getHighQuality() {
        return good_quality;
    }

    public String getIsCollection() {
        return isCollection;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOriginalDataId() {
        return originalDataId;
    }

    public String getPhone() {
        return phone;
    }

    public String getSendGoodsId() {
        return sendGoodsId;
    }

    public int getSendNum() {
        return sendNum;
    }

    /**
     * Returns the lower-case sendgoodsId field, which is written by setSendgoodsId rather than by
     * the setSendGoodsId pair.
     */
    public String getSendgoodsId() {
        return sendgoodsId;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getStartAddressId() {
        return startAddressId;
    }

    public String getStartAddressType() {
        return startAddressType;
    }

    public String getStartCenter() {
        return startCenter;
    }

    public String getState() {
        return state;
    }

    public String getUserCreateDate() {
        return userCreateDate;
    }

    /**
     * Writes sendGoodsId, so it also changes what getSendGoodsId returns.
     */
    public void setCollectionSendGoodsId(String sendGoodsId){
        this.sendGoodsId = sendGoodsId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDatetimeDesc(String datetimeDesc) {
        this.datetimeDesc = datetimeDesc;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndAddressId(String endAddressId) {
        this.endAddressId = endAddressId;
    }

    public void setEndAddressType(String endAddressType) {
        this.endAddressType = endAddressType;
    }

    public void setEndCenter(String endCenter) {
        this.endCenter = endCenter;
    }

    public void setGood_quality(int good_quality) {
        this.good_quality = good_quality;
    }

    public void setGoodsDescription(String goodsDescription) {
        this.goodsDescription = goodsDescription;
    }

    public void setGoods_info(String goods_info) {
        this.goods_info = goods_info;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    /**
     * Writes good_quality, the same field that setGood_quality writes.
     */
    public void setHighQuality(int good_quality) {
        this.good_quality = good_quality;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOriginalDataId(String originalDataId) {
        this.originalDataId = originalDataId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the same field as setCollectionSendGoodsId; sendgoodsId is left untouched.
     */
    public void setSendGoodsId(String sendGoodsId) {
        this.sendGoodsId = sendGoodsId;
    }

    public void setSendNum(int sendNum) {
        this.sendNum = sendNum;
    }

    public void setSendgoodsId(String sendgoodsId) {
        this.sendgoodsId = sendgoodsId;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setStartAddressId(String startAddressId) {
        this.startAddressId = startAddressId;
    }

    public void setStartAddressType(String startAddressType) {
        this.startAddressType = startAddressType;
    }

    public void setStartCenter(String startCenter) {
        this.startCenter = startCenter;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserCreateDate(String userCreateDate) {
        this.userCreateDate = userCreateDate;
    }
}
