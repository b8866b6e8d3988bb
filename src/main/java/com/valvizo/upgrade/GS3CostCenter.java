/*
 * Holds one row of the COSTCENTER table as a plain bean. UpgradeDBInfo.getGS3CostCenters creates
 * one per row, setting each field from the matching column, and caches the resulting list.
 */
package com.valvizo.upgrade;

/**
 * Corresponds to COSTCENTER table.
 */
public class GS3CostCenter {
	private int costCenterId;
	private String costCenterName;
	/**
	 * The three account numbers are copied as text straight from their columns, so any of them is
	 * null when its column is NULL.
	 */
	private String incomeAcctNo;
	private String refundAcctNo;
	private String allowanceExpenseAcctNo;
	public int getCostCenterId() {
		return costCenterId;
	}
	public void setCostCenterId(int costCenterId) {
		this.costCenterId = costCenterId;
	}
	public String getCostCenterName() {
		return costCenterName;
	}
	public void setCostCenterName(String costCenterName) {
		this.costCenterName = costCenterName;
	}
	public String getIncomeAcctNo() {
		return incomeAcctNo;
	}
	public void setIncomeAcctNo(String incomeAcctNo) {
		this.incomeAcctNo = incomeAcctNo;
	}
	public String getRefundAcctNo() {
		return refundAcctNo;
	}
	public void setRefundAcctNo(String refundAcctNo) {
		this.refundAcctNo = refundAcctNo;
	}
	public String getAllowanceExpenseAcctNo() {
		return allowanceExpenseAcctNo;
	}
	public void setAllowanceExpenseAcctNo(String allowanceExpenseAcctNo) {
		this.allowanceExpenseAcctNo = allowanceExpenseAcctNo;
	}
	
}
