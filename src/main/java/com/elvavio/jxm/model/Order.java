/*
 * Represents one investment order as sixteen String fields covering identity and status, product,
 * invested amount and maturity date, income method and rate bounds, and current value, count, net
 * value and accumulated profit. It is a plain holder: the sixteen-argument constructor, or the
 * empty constructor plus setters, fills it, getters read it, and toString renders it. Nothing is
 * computed or checked between fields, so for example incomeRateFloor may exceed incomeRateCeiling
 * without complaint. The fields, constructor order and toString layout are identical to History,
 * so one can be copied into the other field by field.
 */
package com.elvavio.jxm.model;

/**
 * Without equals or hashCode, two orders with the same orderNo are distinct set members and map
 * keys, so finding an order by content means comparing orderNo explicitly.
 */
public class Order {
    private String orderNo; // 投资订单号
    private String orderStatus; // 订单状态
    /**
     * Independent of orderStatus, so nothing updates one when the other changes.
     */
    private String orderStatusDesc;
    private String productName; // 产品名称
    private String productType; // 产品类型
    /**
     * All money, rate, count and net-value fields are text, so arithmetic on them needs parsing,
     * and nothing here rejects an empty or malformed value.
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
     * Takes sixteen Strings in declaration order, and the compiler cannot flag a swap. For
     * example, passing incomeRateFloor before incomeRateCeiling silently inverts the bounds.
     */
    public Order(String orderNo, String orderStatus, String orderStatusDesc, String productName, String productType, String investAmout, String expectExpiringDate, String incomeType, String incomeRateCeiling, String incomeRateFloor, String activityIncomeRate, String expectReturn, String currenValue, String currentCount, String currnetNet, String accProfit) {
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
     * Starts with all sixteen fields null.
     */
    public Order() {
    }

    /**
     * Joins fields in declaration order with single quotes, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "Order{" +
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
     * Each accessor below touches only its own field, accepts null, and does no trimming or format
     * checks.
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
