/*
 * Bean for one order: its ids, state text, totals, delivery address, payment details, timestamps,
 * logistics details and goods lines. All dates are kept as strings in whatever form the setter
 * receives, with no parsing here. userid, payType, payUserID, shipmentsDate and receivingDate have
 * setters but no getters, so they can be filled but not read back through this class.
 */
package com.selvovia.su.dataclass;

import java.math.BigDecimal;
import java.util.List;

/**
 * One order as getorderbystate returns it; type is the state text (待付款, 待发货, 待收货, 已完成, 已取消).
 */
public class Order {
    private int id;
    /**
     * tradeNo is a string kept apart from the numeric id; no code here links the two.
     */
    private String tradeNo;
    private int userid;
    private int studentsid;
    /**
     * type holds the state as text, so any check on it is a string comparison.
     */
    private String type;
    /**
     * totalAmount is a plain int, while totalPrice and freight are BigDecimal so money keeps its
     * exact decimals.
     */
    private int totalAmount;
    private BigDecimal totalPrice;
    private BigDecimal freight;
    private String addressname;
    private String addressphone;
    /**
     * Address name, phone and detail are three separate strings copied as given; nothing here
     * joins them.
     */
    private String addressDetail;
    private String note;
    private String payType;
    private String payUserID;
    /**
     * Each date field defaults to null, e.g. payDate stays null until setPayDate runs.
     */
    private String createDate;
    private String payDate;
    private String shipmentsDate;
    private String receivingDate;
    private String updateDate;
    /**
     * The logistics name and number are strings, so a number with leading zeros keeps them.
     */
    private String logisticsName;
    private String logisticsNum;
    /**
     * Each goods line reuses Cart, so a line has the same fields as a cart row, combo members
     * included; null until set.
     */
    private List<Cart> goodsdata;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    /**
     * userid has a setter only.
     */
    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getStudentsid() {
        return studentsid;
    }

    public void setStudentsid(int studentsid) {
        this.studentsid = studentsid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public BigDecimal getFreight() {
        return freight;
    }

    public void setFreight(BigDecimal freight) {
        this.freight = freight;
    }

    public String getAddressname() {
        return addressname;
    }

    public void setAddressname(String addressname) {
        this.addressname = addressname;
    }

    public String getAddressphone() {
        return addressphone;
    }

    public void setAddressphone(String addressphone) {
        this.addressphone = addressphone;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * payType and payUserID are write-only here as well.
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayUserID(String payUserID) {
        this.payUserID = payUserID;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    /**
     * shipmentsDate and receivingDate have only setters, unlike createDate, payDate and
     * updateDate.
     */
    public void setShipmentsDate(String shipmentsDate) {
        this.shipmentsDate = shipmentsDate;
    }

    public void setReceivingDate(String receivingDate) {
        this.receivingDate = receivingDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    public String getLogisticsNum() {
        return logisticsNum;
    }

    public void setLogisticsNum(String logisticsNum) {
        this.logisticsNum = logisticsNum;
    }

    public List<Cart> getGoodsdata() {
        return goodsdata;
    }

    public void setGoodsdata(List<Cart> goodsdata) {
        this.goodsdata = goodsdata;
    }
}
