package com.valvizo.value;

import com.valvizo.extended.Price;
import com.valvizo.util.FundFormatter;

/**
 * A Pay Point value object.
 */
public class PayPoint extends DataTransferObject{

	private static final long serialVersionUID = -4653091576323097965L;
	
	private String name = "";
	
	private String logonIdPrompt = "Login ID";
	
	private String logonIdSuffix = "";
	
	private boolean allowEmailChange = false;

	private boolean allowPasswordChange = false;

	private boolean autoFillUserName = false;

	private String pinPrompt = "Password";
	
	/**
	 * Null means no unit conversion has been set.
	 */
	private Price unitConversion = null;
	
	private String balanceLabel = "Available";
	
	private String balancePrefix = "$";
	
	private String balanceSuffix = "";

	/**
	 * Default text holding ${PaidAmount} and ${UnpaidAmount} placeholders.
	 */
	private String partialPaymentMessage = "You have made a partial payment of ${PaidAmount}. The remaining balance for your selected print jobs is ${UnpaidAmount}. Please select another payment method to pay the remaining balance.";
	
	/**
	 * Default text holding ${PurseName} and ${TotalCost} placeholders.
	 */
	private String insufficientFundsMessage = "You have insufficient funds in your ${PurseName} account to pay for the selected print jobs. Please select another payment method or deselect some of your jobs to be printed. The amount being charged was ${TotalCost}.";
	
	private boolean requireClient = false;
	
	private boolean allowSelfServe = false;
	
	/**
	 * Nullable, unlike the boolean flags around it.
	 */
	private Integer selfServeUserClassKey;
	
	private boolean hideAccountID = false;
	
	private boolean departmentCode = false;
	
	private boolean cardPinRequired = false;
	
	private FundFormatter fundFormatter = null;
	
	/**
	 * @return the name
	 */
	public String getName(){
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name){
		// Each setter passes the old and new values to setModified before assigning.
		setModified(this.name,name);
		this.name = name;
	}

	/**
	 * @return the logonIdPrompt
	 */
	public String getLogonIdPrompt(){
		return logonIdPrompt;
	}

	/**
	 * @param logonIdPrompt the logonIdPrompt to set
	 */
	public void setLogonIdPrompt(String logonIdPrompt){
		setModified(this.logonIdPrompt,logonIdPrompt);
		this.logonIdPrompt = logonIdPrompt;
	}

	/**
	 * @return the logonIdSuffix
	 */
	public String getLogonIdSuffix(){
		return logonIdSuffix;
	}

	/**
	 * @param logonIdSuffix the logonIdSuffix to set
	 */
	public void setLogonIdSuffix(String logonIdSuffix){
		setModified(this.logonIdSuffix,logonIdSuffix);
		this.logonIdSuffix = logonIdSuffix;
	}

	/**
	 * @return the allowEmailChange
	 */
	public boolean isAllowEmailChange(){
		return allowEmailChange;
	}

	/**
	 * @param allowEmailChange the allowEmailChange to set
	 */
	public void setAllowEmailChange(boolean allowEmailChange){
		setModified(this.allowEmailChange,allowEmailChange);
		this.allowEmailChange = allowEmailChange;
	}

	/**
	 * @return the allowPasswordChange
	 */
	public boolean isAllowPasswordChange(){
		return allowPasswordChange;
	}

	/**
	 * @param allowPasswordChange the allowPasswordChange to set
	 */
	public void setAllowPasswordChange(boolean allowPasswordChange){
		setModified(this.allowPasswordChange,allowPasswordChange);
		this.allowPasswordChange = allowPasswordChange;
	}

	/**
	 * @return the autoFillUserName
	 */
	public boolean isAutoFillUserName(){
		return autoFillUserName;
	}

	/**
	 * @param autoFillUserName the autoFillUserName to set
	 */
	public void setAutoFillUserName(boolean autoFillUserName){
		setModified(this.autoFillUserName,autoFillUserName);
		this.autoFillUserName = autoFillUserName;
	}

	/**
	 * @return the pinPrompt
	 */
	public String getPinPrompt(){
		return pinPrompt;
	}

	/**
	 * @param pinPrompt the pinPrompt to set
	 */
	public void setPinPrompt(String pinPrompt){
		setModified(this.pinPrompt,pinPrompt);
		this.pinPrompt = pinPrompt;
	}

	/**
	 * @return the unitConversion
	 */
	public Price getUnitConversion(){
		return unitConversion;
	}

	/**
	 * @param unitConversion the unitConversion to set
	 */
	public void setUnitConversion(Price unitConversion){
		setModified(this.unitConversion,unitConversion);
		this.unitConversion = unitConversion;
	}

	/**
	 * @return the balanceLabel
	 */
	public String getBalanceLabel(){
		return balanceLabel;
	}

	/**
	 * @param balanceLabel the balanceLabel to set
	 */
	public void setBalanceLabel(String balanceLabel){
		setModified(this.balanceLabel,balanceLabel);
		this.balanceLabel = balanceLabel;
	}

	/**
	 * @return the balancePrefix
	 */
	public String getBalancePrefix(){
		return balancePrefix;
	}

	/**
	 * @param balancePrefix the balancePrefix to set
	 */
	public void setBalancePrefix(String balancePrefix){
		setModified(this.balancePrefix,balancePrefix);
		this.balancePrefix = balancePrefix;
	}

	/**
	 * @return the balanceSuffix
	 */
	public String getBalanceSuffix(){
		return balanceSuffix;
	}

	/**
	 * @param balanceSuffix the balanceSuffix to set
	 */
	public void setBalanceSuffix(String balanceSuffix){
		setModified(this.balanceSuffix,balanceSuffix);
		this.balanceSuffix = balanceSuffix;
	}

	/**
	 * @return the partialPaymentMessage
	 */
	public String getPartialPaymentMessage(){
		return partialPaymentMessage;
	}

	/**
	 * @param partialPaymentMessage the partialPaymentMessage to set
	 */
	public void setPartialPaymentMessage(String partialPaymentMessage){
		setModified(this.partialPaymentMessage,partialPaymentMessage);
		this.partialPaymentMessage = partialPaymentMessage;
	}

	/**
	 * @return the insufficientFundsMessage
	 */
	public String getInsufficientFundsMessage(){
		return insufficientFundsMessage;
	}

	/**
	 * @param insufficientFundsMessage the insufficientFundsMessage to set
	 */
	public void setInsufficientFundsMessage(String insufficientFundsMessage){
		setModified(this.insufficientFundsMessage,insufficientFundsMessage);
		this.insufficientFundsMessage = insufficientFundsMessage;
	}

	/**
	 * @return the requireClient
	 */
	public boolean isRequireClient(){
		return requireClient;
	}

	/**
	 * @param requireClient the requireClient to set
	 */
	public void setRequireClient(boolean requireClient){
		setModified(this.requireClient,requireClient);
		this.requireClient = requireClient;
	}

	/**
	 * @return the allowSelfServe
	 */
	public boolean isAllowSelfServe(){
		return allowSelfServe;
	}

	/**
	 * @param allowSelfServe the allowSelfServe to set
	 */
	public void setAllowSelfServe(boolean allowSelfServe){
		setModified(this.allowSelfServe,allowSelfServe);
		this.allowSelfServe = allowSelfServe;
	}

	/**
	 * @return the selfServeUserClassKey
	 */
	public Integer getSelfServeUserClassKey(){
		return selfServeUserClassKey;
	}

	/**
	 * @param selfServeUserClassKey the selfServeUserClassKey to set
	 */
	public void setSelfServeUserClassKey(Integer selfServeUserClassKey){
		setModified(this.selfServeUserClassKey,selfServeUserClassKey);
		this.selfServeUserClassKey = selfServeUserClassKey;
	}

	/**
	 * @return the hideAccountID
	 */
	public boolean isHideAccountID(){
		return hideAccountID;
	}

	/**
	 * @param hideAccountID the hideAccountID to set
	 */
	public void setHideAccountID(boolean hideAccountID){
		setModified(this.hideAccountID,hideAccountID);
		this.hideAccountID = hideAccountID;
	}

	/**
	 * @return the departmentCode
	 */
	public boolean isDepartmentCode(){
		return departmentCode;
	}

	/**
	 * @param departmentCode the departmentCode to set
	 */
	public void setDepartmentCode(boolean departmentCode){
		setModified(this.departmentCode,departmentCode);
		this.departmentCode = departmentCode;
	}

	/**
	 * @return the cardPinRequired
	 */
	public boolean isCardPinRequired(){
		return cardPinRequired;
	}

	/**
	 * @param cardPinRequired the cardPinRequired to set
	 */
	public void setCardPinRequired(boolean cardPinRequired){
		setModified(this.cardPinRequired,cardPinRequired);
		this.cardPinRequired = cardPinRequired;
	}
	
	/**
	 * @return FundFormatter
	 */
	public FundFormatter getFundFormatter(){
		// The formatter is built once, on first call, from the balance prefix, suffix and unit
		// conversion current at that moment; later calls to their setters do not change the cached
		// instance.
		if(fundFormatter==null){
			// Example: with the defaults, prefix "$" and suffix "" are copied in, and
			// unitConversion is passed as null unless it was set before this first call.
			fundFormatter = new FundFormatter();
			fundFormatter.setFundPrefix(balancePrefix);
			fundFormatter.setFundSuffix(balanceSuffix);
			fundFormatter.setUnitConversion(unitConversion);
		}
		return fundFormatter;
	}

	/**
	 * Hashcode
	 */
	public int hashCode(){
		// Identity is the key alone, so two pay points with the same key hash alike even when
		// every other field differs.
		return getKey();
	}

	/** 
	 * Equals
	 */
	public boolean equals(Object that){
		if(this==that){
			return true;
		}
		if(that instanceof PayPoint){
			// Two pay points are equal exactly when their keys match, because hashCode returns the
			// key; a subclass instance also passes the instanceof test.
			return this.hashCode()==that.hashCode();
		}
		return false;
	}
}
