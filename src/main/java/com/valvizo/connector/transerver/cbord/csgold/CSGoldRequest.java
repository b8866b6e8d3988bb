package com.valvizo.connector.transerver.cbord.csgold;

import com.valvizo.exception.AppException;

/**
 * Generic request object to hold all values that may be required by different CSGold ETI
 * transactions.
 */
public class CSGoldRequest {
    private CSGoldTranType tranType;
    private String card;
    private int locationNo;
    private long flag;
    private int amount;
    private String planCode;
    private CSGoldResultCode errorCode;

    // CONSTRUCTORS

    public CSGoldRequest() {
        this.tranType = null;
        this.card = null;
        // Starting at -1 makes validate() reject a request whose location number was never set.
        this.locationNo = -1;
        this.flag = 0L;
        this.amount = 0;
        this.planCode = null;
        this.errorCode = CSGoldResultCode.OK;
    }

    /**
     * Validates the transaction data to make sure that the transaction
     * command can be sent to the back-end.
     *
     * @throws AppException Thrown if any problems are detected.
     */
    public void validate() throws AppException {

        // Checks run in this order and stop at the first failure, so only one problem is reported
        // per call. Length counts String characters, and only null or more than 16 fail, so an
        // empty card passes.
        if (this.card == null || this.card.length() > 16) {
            throw new AppException("CS Gold ETI account number must be provided and be a maximum of 16 characters");
        }

        if (this.locationNo <= 0) {
            throw new AppException("CS Gold ETI location number must be a positive, non-zero integer");
        }

        // Flag, amount and plan code are not checked here, so a zero amount or a null plan code
        // passes validation.
        if (this.tranType == null) {
            throw new AppException("CS Gold ETI transaction type must be specified");
        }

    }

	/**
	 * @return the tranType
	 */
	public CSGoldTranType getTranType() {
		return tranType;
	}

	/**
	 * @param tranType the tranType to set
	 */
	public void setTranType(CSGoldTranType tranType) {
		this.tranType = tranType;
	}

	/**
	 * @return the card
	 */
	public String getCard() {
		return card;
	}

	/**
	 * @param card the card to set
	 */
	public void setCard(String card) {
		this.card = card;
	}

	/**
	 * @return the locationNo
	 */
	public int getLocationNo() {
		return locationNo;
	}

	/**
	 * @param locationNo the locationNo to set
	 */
	public void setLocationNo(int locationNo) {
		this.locationNo = locationNo;
	}

	/**
	 * @return the flag
	 */
	public long getFlag() {
		return flag;
	}

	/**
	 * @param flag the flag to set
	 */
	public void setFlag(long flag) {
		this.flag = flag;
	}

	/**
	 * @return the amount
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * @param amt the amount to set
	 */
	public void setAmount(int amt) {
		this.amount = amt;
	}

	/**
	 * @return the planCode
	 */
	public String getPlanCode() {
		return planCode;
	}

	/**
	 * @param planCode the planCode to set
	 */
	public void setPlanCode(String planCode) {
		this.planCode = planCode;
	}
}
