/*
 * Holds one account's balance snapshot for a single channel. It carries identifiers for the
 * record, the account and the channel, money amounts as BigDecimal and transaction counts as Long.
 * No method derives one value from another. Balance, the two lock amounts and the t+0 available
 * amount are stored separately, so whoever fills the object must keep any relation among them.
 * Every field is a boxed type and stays null until set. The class is Serializable, and toString
 * prints every field for logging.
 */
package com.evsarel.merchants.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ViewAccountBalance implements Serializable{
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize into this class.
	 */
	private static final long serialVersionUID = -4344435882867929700L;
	/**
	 * Id of this balance record itself, separate from accountId and channelId;
	 * WithDrawRegistJsonObject.accountBalanceId points at records by an id of this kind.
	 */
	private Long id;
	// 渠道名称
	private String channelName;
	// 渠道标识
	private String channelCode;
	// 账户Id
	private Long accountId;
	// 业务渠道Id
	private Long channelId;
	// 账户余额
	private BigDecimal balance;
	// 总收款
	private BigDecimal totalIncome;
	// 总提现
	private BigDecimal totalWithdraw;
	// 总手续费
	private BigDecimal totalFee;
	// 总交易笔数
	private Long totalTransnum;
	// 总交易成功笔数
	private Long totalSuccessnum;
	// 总交易失败笔数
	private Long totalFailnum;
	// 提现锁定金额
	private BigDecimal withDrawLockAmount;
	// 交易锁定金额
	private BigDecimal transLockAmount;
	// 昨日收款
	private BigDecimal yesterdayAmount;
	// t+0可用余额
	private BigDecimal tzeroAvailableAmount;

	/**
	 * The yesterdayAmount and tzeroAvailableAmount accessors behave like all the others: plain
	 * field access with no null check and no defaulting to zero. Since BigDecimal is immutable,
	 * sharing the reference is harmless.
	 */
	public BigDecimal getYesterdayAmount() {
		return yesterdayAmount;
	}

	public void setYesterdayAmount(BigDecimal yesterdayAmount) {
		this.yesterdayAmount = yesterdayAmount;
	}

	public BigDecimal getTzeroAvailableAmount() {
		return tzeroAvailableAmount;
	}

	public void setTzeroAvailableAmount(BigDecimal tzeroAvailableAmount) {
		this.tzeroAvailableAmount = tzeroAvailableAmount;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	public BigDecimal getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(BigDecimal totalIncome) {
		this.totalIncome = totalIncome;
	}

	public BigDecimal getTotalWithdraw() {
		return totalWithdraw;
	}

	public void setTotalWithdraw(BigDecimal totalWithdraw) {
		this.totalWithdraw = totalWithdraw;
	}

	public BigDecimal getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(BigDecimal totalFee) {
		this.totalFee = totalFee;
	}

	public Long getTotalTransnum() {
		return totalTransnum;
	}

	public void setTotalTransnum(Long totalTransnum) {
		this.totalTransnum = totalTransnum;
	}

	public Long getTotalSuccessnum() {
		return totalSuccessnum;
	}

	public void setTotalSuccessnum(Long totalSuccessnum) {
		this.totalSuccessnum = totalSuccessnum;
	}

	public Long getTotalFailnum() {
		return totalFailnum;
	}

	public void setTotalFailnum(Long totalFailnum) {
		this.totalFailnum = totalFailnum;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public BigDecimal getWithDrawLockAmount() {
		return withDrawLockAmount;
	}

	public void setWithDrawLockAmount(BigDecimal withDrawLockAmount) {
		this.withDrawLockAmount = withDrawLockAmount;
	}

	public BigDecimal getTransLockAmount() {
		return transLockAmount;
	}

	public void setTransLockAmount(BigDecimal transLockAmount) {
		this.transLockAmount = transLockAmount;
	}

	/**
	 * Fields that were never set print as "null". BigDecimal values use BigDecimal.toString, which
	 * can switch to exponent form for some scales, for example 1E+3. The output lists all fifteen
	 * fields, so a new field must be added here by hand.
	 */
	@Override
	public String toString() {
		return "ViewAccountBalance [id=" + id + ", channelName=" + channelName
				+ ", channelCode=" + channelCode + ", accountId=" + accountId
				+ ", channelId=" + channelId + ", balance=" + balance
				+ ", totalIncome=" + totalIncome + ", totalWithdraw="
				+ totalWithdraw + ", totalFee=" + totalFee + ", totalTransnum="
				+ totalTransnum + ", totalSuccessnum=" + totalSuccessnum
				+ ", totalFailnum=" + totalFailnum + ", withDrawLockAmount="
				+ withDrawLockAmount + ", transLockAmount=" + transLockAmount
				+ ", yesterdayAmount=" + yesterdayAmount
				+ ", tzeroAvailableAmount=" + tzeroAvailableAmount + "]";
	}

}
