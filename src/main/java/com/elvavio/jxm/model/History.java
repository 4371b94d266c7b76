/*
 * Carries one investment order record as sixteen text fields: identifiers and status, product,
 * amount and maturity, income terms and rates, and current holdings and profit. Callers build it
 * either through the sixteen-argument constructor or through the empty constructor and setters,
 * then read it back with getters, and toString dumps every field. No field is parsed, validated or
 * derived from another, so amounts, rates and dates keep whatever format the supplier used. The
 * field set and order match Order exactly.
 */
package com.elvavio.jxm.model;

/**
 * Defines no equals or hashCode, so two records with identical fields are still different keys in
 * a set or map.
 */
public class History {


    private String orderNo; // 投资订单号
    private String orderStatus; // 订单状态
    /**
     * Kept beside orderStatus with no link between them, so setting the status leaves this text
     * unchanged and the two can disagree unless both are set.
     */
    private String orderStatusDesc;
    private String productName; // 产品名称
    private String productType; // 产品类型
    /**
     * Amounts here and the rate, value and profit fields below are Strings, so adding or comparing
     * them means parsing first, and nothing here rejects an empty or non-numeric value.
     */
    private String investAmout; //投资金额
    private String expectExpiringDate; // 预计到期日
    private String incomeType; //收益方式
    private String incomeRateCeiling; //预期收益上限
    private String incomeRateFloor; //预期收益下限
    private String activityIncomeRate; //活动奖励收益
    private String expectReturn; //预计返回
    private String currenValue; // 当前价值
    private String currentCount; // 当前数量
    private String currnetNet; //当前净值
    private String accProfit;  // 累计收益


    /**
     * All sixteen parameters are Strings assigned in declaration order, so the compiler cannot
     * catch two swapped arguments. For example, passing productType before productName silently
     * stores each value in the other's field.
     */
    public History(String orderNo, String orderStatus, String orderStatusDesc, String productName, String productType, String investAmout, String expectExpiringDate, String incomeType, String incomeRateCeiling, String incomeRateFloor, String activityIncomeRate, String expectReturn, String currenValue, String currentCount, String currnetNet, String accProfit) {
        this.orderNo = orderNo;
        this.orderStatus = orderStatus;
        this.orderStatusDesc = orderStatusDesc;
        this.productName = productName;
        this.productType = productType;
        this.investAmout = investAmout;
        this.expectExpiringDate = expectExpiringDate;
        this.incomeType = incomeType;
        this.incomeRateCeiling = incomeRateCeiling;
        this.incomeRateFloor = incomeRateFloor;
        this.activityIncomeRate = activityIncomeRate;
        this.expectReturn = expectReturn;
        this.currenValue = currenValue;
        this.currentCount = currentCount;
        this.currnetNet = currnetNet;
        this.accProfit = accProfit;
    }

    /**
     * Leaves every field null, and each getter returns null until its setter is called.
     */
    public History() {
    }

    /**
     * Lists all sixteen fields in declaration order, each quoted with single quotes, so a null
     * shows as 'null' and an empty string as ''.
     */
    @Override
    public String toString() {
        return "History{" +
                "orderNo='" + orderNo + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderStatusDesc='" + orderStatusDesc + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", investAmout='" + investAmout + '\'' +
                ", expectExpiringDate='" + expectExpiringDate + '\'' +
                ", incomeType='" + incomeType + '\'' +
                ", incomeRateCeiling='" + incomeRateCeiling + '\'' +
                ", incomeRateFloor='" + incomeRateFloor + '\'' +
                ", activityIncomeRate='" + activityIncomeRate + '\'' +
                ", expectReturn='" + expectReturn + '\'' +
                ", currenValue='" + currenValue + '\'' +
                ", currentCount='" + currentCount + '\'' +
                ", currnetNet='" + currnetNet + '\'' +
                ", accProfit='" + accProfit + '\'' +
                '}';
    }

    /**
     * Getters and setters read and write the fields directly, with no trimming or null checks, and
     * a setter accepts null and overwrites any earlier value.
     */
    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getInvestAmout() {
        return investAmout;
    }

    public void setInvestAmout(String investAmout) {
        this.investAmout = investAmout;
    }

    public String getExpectExpiringDate() {
        return expectExpiringDate;
    }

    public void setExpectExpiringDate(String expectExpiringDate) {
        this.expectExpiringDate = expectExpiringDate;
    }

    public String getIncomeType() {
        return incomeType;
    }

    public void setIncomeType(String incomeType) {
        this.incomeType = incomeType;
    }

    public String getIncomeRateCeiling() {
        return incomeRateCeiling;
    }

    public void setIncomeRateCeiling(String incomeRateCeiling) {
        this.incomeRateCeiling = incomeRateCeiling;
    }

    public String getIncomeRateFloor() {
        return incomeRateFloor;
    }

    public void setIncomeRateFloor(String incomeRateFloor) {
        this.incomeRateFloor = incomeRateFloor;
    }

    public String getActivityIncomeRate() {
        return activityIncomeRate;
    }

    public void setActivityIncomeRate(String activityIncomeRate) {
        this.activityIncomeRate = activityIncomeRate;
    }

    public String getExpectReturn() {
        return expectReturn;
    }

    public void setExpectReturn(String expectReturn) {
        this.expectReturn = expectReturn;
    }

    public String getCurrenValue() {
        return currenValue;
    }

    public void setCurrenValue(String currenValue) {
        this.currenValue = currenValue;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public String getCurrnetNet() {
        return currnetNet;
    }

    public void setCurrnetNet(String currnetNet) {
        this.currnetNet = currnetNet;
    }

    public String getAccProfit() {
        return accProfit;
    }

    public void setAccProfit(String accProfit) {
        this.accProfit = accProfit;
    }
}
