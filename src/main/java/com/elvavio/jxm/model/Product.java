/*
 * Keeps one product record as a plain value object: twenty-one text fields and two long values,
 * each with a getter and a setter. Amounts, rates, times and flags are all stored as strings, so
 * any arithmetic or comparison needs parsing by the caller. Instances are filled either through
 * one of the two positional constructors or through the no-argument constructor followed by
 * setters. Because the class implements Serializable, default Java serialization writes every
 * field, including both longs.
 */
package com.elvavio.jxm.model;

import java.io.Serializable;

/**
 * Holds no logic beyond storage, and equals and hashCode are not overridden, so two products with
 * identical fields are still unequal unless they are the same instance.
 */
public class Product implements Serializable {
    /**
     * productNo : 产品编号
     * productName : 产品名字
     * productType : 产品类型
     * productStatus : 产品状态码
     * productStatusDesc : 产品状态描述
     * forNewAchieve : 是否是新手专享产品
     * incomeType : 收益类型
     * incomeRateCeiling : 收益率上限
     * incomeRateFloor : 收益率下限
     * activityIncomeRate : 活动加息收益率
     * minInvestAmount : 最低投资金额
     * surplusAmount : 产品剩余金额
     * progressRate : 投资进度
     * saleStartTime : 发售起始时间
     * saleEndTime : 投资截至时间
     * investDeadline : 投资期限
     * saledAmount : 已售金额
     * saleStatus : 产品发售状态
     * productTag : 产品标签
     * productSource : 产品来源
     * productSubject : 产品类型
     */

    private String productNo;
    private String productName;
    private String productType;
    private String productStatus;
    private String productStatusDesc;
    /**
     * This flag is kept as a string rather than a boolean, so callers must compare it against
     * whatever code the data uses.
     */
    private String forNewAchieve;
    private String incomeType;
    /**
     * The ceiling and the floor are independent strings, and nothing here keeps the floor at or
     * below the ceiling.
     */
    private String incomeRateCeiling;
    private String incomeRateFloor;
    private String activityIncomeRate;
    private String minInvestAmount;
    /**
     * This field is declared, and taken by both constructors, right after minInvestAmount, not
     * where the field list above places it, so positional arguments must follow this declaration
     * order.
     */
    private String investDeadline;
    private String surplusAmount;
    private String progressRate;
    private String saleStartTime;
    private String saleEndTime;
    private String saledAmount;
    private String saleStatus;
    private String productTag;
    private String productSource;
    private String productSubject;

    /**
     * Neither long appears in the field list above; both are set only by the 23-argument
     * constructor or by their setters, and are 0 otherwise.
     */
    private long sLongTime;
    private long eLongTime;

    /**
     * Stores each argument as given, with no null checks or parsing. Callers pass all twenty-one
     * strings in declaration order and then the two longs. Swapping two adjacent strings still
     * compiles, because every one has the same type.
     */
    public Product(String productNo, String productName, String productType, String productStatus, String productStatusDesc, String forNewAchieve, String incomeType, String incomeRateCeiling, String incomeRateFloor, String activityIncomeRate, String minInvestAmount, String investDeadline, String surplusAmount, String progressRate, String saleStartTime, String saleEndTime, String saledAmount, String saleStatus, String productTag, String productSource, String productSubject, long sLongTime, long eLongTime) {
        // References are stored, not parsed, so an empty string and null stay distinct.
        this.productNo = productNo;
        this.productName = productName;
        this.productType = productType;
        this.productStatus = productStatus;
        this.productStatusDesc = productStatusDesc;
        this.forNewAchieve = forNewAchieve;
        this.incomeType = incomeType;
        this.incomeRateCeiling = incomeRateCeiling;
        this.incomeRateFloor = incomeRateFloor;
        this.activityIncomeRate = activityIncomeRate;
        this.minInvestAmount = minInvestAmount;
        this.investDeadline = investDeadline;
        this.surplusAmount = surplusAmount;
        this.progressRate = progressRate;
        this.saleStartTime = saleStartTime;
        this.saleEndTime = saleEndTime;
        this.saledAmount = saledAmount;
        this.saleStatus = saleStatus;
        this.productTag = productTag;
        this.productSource = productSource;
        this.productSubject = productSubject;
        // The two longs come last in the argument list, after all the strings.
        this.sLongTime = sLongTime;
        this.eLongTime = eLongTime;
    }

    @Override
    public String toString() {
        // Lists every field for logging. Strings are wrapped in single quotes, so a null one
        // prints as 'null', while the longs print bare, e.g. productNo='P1', ..., sLongTime=0,
        // eLongTime=0.
        return "Product{" +
                "productNo='" + productNo + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", productStatus='" + productStatus + '\'' +
                ", productStatusDesc='" + productStatusDesc + '\'' +
                ", forNewAchieve='" + forNewAchieve + '\'' +
                ", incomeType='" + incomeType + '\'' +
                ", incomeRateCeiling='" + incomeRateCeiling + '\'' +
                ", incomeRateFloor='" + incomeRateFloor + '\'' +
                ", activityIncomeRate='" + activityIncomeRate + '\'' +
                ", minInvestAmount='" + minInvestAmount + '\'' +
                ", investDeadline='" + investDeadline + '\'' +
                ", surplusAmount='" + surplusAmount + '\'' +
                ", progressRate='" + progressRate + '\'' +
                ", saleStartTime='" + saleStartTime + '\'' +
                ", saleEndTime='" + saleEndTime + '\'' +
                ", saledAmount='" + saledAmount + '\'' +
                ", saleStatus='" + saleStatus + '\'' +
                ", productTag='" + productTag + '\'' +
                ", productSource='" + productSource + '\'' +
                ", productSubject='" + productSubject + '\'' +
                ", sLongTime=" + sLongTime +
                ", eLongTime=" + eLongTime +
                '}';
    }

    /**
     * Accessor names keep the field's lowercase first letter, giving getsLongTime and setsLongTime
     * rather than getSLongTime, so code that finds accessors by name must use these spellings.
     */
    public long getsLongTime() {
        return sLongTime;
    }

    public void setsLongTime(long sLongTime) {
        this.sLongTime = sLongTime;
    }

    public long geteLongTime() {
        return eLongTime;
    }

    public void seteLongTime(long eLongTime) {
        this.eLongTime = eLongTime;
    }

    /**
     * Leaves every string null and both longs 0; callers then fill the object through setters.
     */
    public Product() {
    }

    /**
     * Same as the full constructor minus the two longs, which stay 0; use it when only the string
     * data is known.
     */
    public Product(String productNo, String productName, String productType, String productStatus, String productStatusDesc, String forNewAchieve, String incomeType, String incomeRateCeiling, String incomeRateFloor, String activityIncomeRate, String minInvestAmount, String investDeadline, String surplusAmount, String progressRate, String saleStartTime, String saleEndTime, String saledAmount, String saleStatus, String productTag, String productSource, String productSubject) {
        this.productNo = productNo;
        this.productName = productName;
        this.productType = productType;
        this.productStatus = productStatus;
        this.productStatusDesc = productStatusDesc;
        this.forNewAchieve = forNewAchieve;
        this.incomeType = incomeType;
        this.incomeRateCeiling = incomeRateCeiling;
        this.incomeRateFloor = incomeRateFloor;
        this.activityIncomeRate = activityIncomeRate;
        this.minInvestAmount = minInvestAmount;
        this.investDeadline = investDeadline;
        this.surplusAmount = surplusAmount;
        this.progressRate = progressRate;
        this.saleStartTime = saleStartTime;
        this.saleEndTime = saleEndTime;
        this.saledAmount = saledAmount;
        this.saleStatus = saleStatus;
        this.productTag = productTag;
        this.productSource = productSource;
        this.productSubject = productSubject;
    }

    /**
     * The remaining accessors read and write fields directly with no validation, so null or
     * non-numeric text is accepted and only shows up wherever the value is later parsed.
     */
    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    /**
     * Each getter returns the stored reference as is, which is null when the no-argument
     * constructor was used and the matching setter never called.
     */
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

    public String getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(String productStatus) {
        this.productStatus = productStatus;
    }

    public String getProductStatusDesc() {
        return productStatusDesc;
    }

    public void setProductStatusDesc(String productStatusDesc) {
        this.productStatusDesc = productStatusDesc;
    }

    public String getForNewAchieve() {
        return forNewAchieve;
    }

    public void setForNewAchieve(String forNewAchieve) {
        this.forNewAchieve = forNewAchieve;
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

    public String getMinInvestAmount() {
        return minInvestAmount;
    }

    public void setMinInvestAmount(String minInvestAmount) {
        this.minInvestAmount = minInvestAmount;
    }

    public String getInvestDeadline() {
        return investDeadline;
    }

    public void setInvestDeadline(String investDeadline) {
        this.investDeadline = investDeadline;
    }

    public String getSurplusAmount() {
        return surplusAmount;
    }

    public void setSurplusAmount(String surplusAmount) {
        this.surplusAmount = surplusAmount;
    }

    public String getProgressRate() {
        return progressRate;
    }

    public void setProgressRate(String progressRate) {
        this.progressRate = progressRate;
    }

    public String getSaleStartTime() {
        return saleStartTime;
    }

    public void setSaleStartTime(String saleStartTime) {
        this.saleStartTime = saleStartTime;
    }

    public String getSaleEndTime() {
        return saleEndTime;
    }

    public void setSaleEndTime(String saleEndTime) {
        this.saleEndTime = saleEndTime;
    }

    public String getSaledAmount() {
        return saledAmount;
    }

    public void setSaledAmount(String saledAmount) {
        this.saledAmount = saledAmount;
    }

    public String getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(String saleStatus) {
        this.saleStatus = saleStatus;
    }

    public String getProductTag() {
        return productTag;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    public String getProductSource() {
        return productSource;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
    }

    public String getProductSubject() {
        return productSubject;
    }

    public void setProductSubject(String productSubject) {
        this.productSubject = productSubject;
    }
}
