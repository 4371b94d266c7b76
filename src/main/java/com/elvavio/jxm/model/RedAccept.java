package com.elvavio.jxm.model;

/**
 * Plain data holder for a received red packet (userInfo/myChange); all values are kept as Strings
 * exactly as received.
 */
public class RedAccept {
	/**
	 * sourceName : 来源
	 * statusDesc : 状态描述
	 * status : 状态码
	 * amount : 金额
	 * expiringTime : 过期时间
	 */

	private String sourceName;
	private String statusDesc;
	/**
	 * The raw status code; statusDesc is the text to show for it.
	 */
	private String status;
	/**
	 * Kept as text, so it must be parsed before any arithmetic.
	 */
	private String amount;
	private String expiringTime;

	public RedAccept() {
	}

	/**
	 * Lists every field in quotes, e.g. RedAccept{sourceName='a', ...}. A null field prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "RedAccept{" +
				"sourceName='" + sourceName + '\'' +
				", statusDesc='" + statusDesc + '\'' +
				", status='" + status + '\'' +
				", amount='" + amount + '\'' +
				", expiringTime='" + expiringTime + '\'' +
				'}';
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExpiringTime() {
		return expiringTime;
	}

	public void setExpiringTime(String expiringTime) {
		this.expiringTime = expiringTime;
	}
}
