package com.valvizo.value;

import com.valvizo.types.AddValueType;
import com.valvizo.types.TranServerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a PayPoint with a Purse.
 */
public class PayPointPurse extends CompositeKeyDataTransferObject{

	private static final long serialVersionUID = -5334999010921527631L;

	public static final String ALLOW_PARTIALPAYMENT = "A";
	
	public static final String DISALLOW_PARTIALPAYMENT = "D";

	public static final int DEFAULT_SORT_ORDER = 10;
	
	private int payPointKey;
	
	private int purseKey;
	
	/**
	 * A new join starts with adding value set to NotAllowed.
	 */
	private AddValueType addValueOption = AddValueType.NotAllowed;
	
	private String addValueInstructions;
	
	/**
	 * Both the type and the key start as null until a transaction server is assigned.
	 */
	private TranServerType tranServerType = null;
	
	private Integer tranServerKey = null;

	/**
	 * Holds ALLOW_PARTIALPAYMENT or DISALLOW_PARTIALPAYMENT; a new join starts out disallowing
	 * partial payment.
	 */
	private String partialPayCode = DISALLOW_PARTIALPAYMENT;
	
	/**
	 * Starts at DEFAULT_SORT_ORDER, 10, until a value is set.
	 */
	private int sortOrder = DEFAULT_SORT_ORDER;
	
	private String ccGatewayAcctId;
		
	/* (non-Javadoc)
	 * @see com.valvizo.value.CompositeKeyDataTransferObject#getKeys()
	 */
	@Override
	public List<Object> getKeys(){
		// Order is payPointKey then purseKey; a new list is built on every call.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(payPointKey);
		keyList.add(purseKey);
		return keyList;
	}
	
	/**
	 * @return the payPointKey
	 */
	public int getPayPointKey(){
		return payPointKey;
	}

	/**
	 * @param payPointKey the payPointKey to set
	 */
	public void setPayPointKey(int payPointKey){
		setModified(this.payPointKey,payPointKey);
		this.payPointKey = payPointKey;
	}

	/**
	 * @return the purseKey
	 */
	public int getPurseKey(){
		return purseKey;
	}

	/**
	 * @param purseKey the purseKey to set
	 */
	public void setPurseKey(int purseKey){
		setModified(this.purseKey,purseKey);
		this.purseKey = purseKey;
	}

	/**
	 * @return the addValueOption
	 */
	public AddValueType getAddValueOption(){
		return addValueOption;
	}

	/**
	 * @param addValueOption the addValueOption to set
	 */
	public void setAddValueOption(AddValueType addValueOption){
		// Assigns the field without calling setModified, unlike most setters in this class.
		this.addValueOption = addValueOption;
	}

	/**
	 * @return the addValueInstructions
	 */
	public String getAddValueInstructions(){
		return addValueInstructions;
	}

	/**
	 * @param addValueInstructions the addValueInstructions to set
	 */
	public void setAddValueInstructions(String addValueInstructions){
		// Assigns the field without calling setModified, unlike most setters in this class.
		this.addValueInstructions = addValueInstructions;
	}

	/**
	 * @return the tranServerType
	 */
	public TranServerType getTranServerType(){
		return tranServerType;
	}

	/**
	 * @param tranServerType the tranServerType to set
	 */
	public void setTranServerType(TranServerType tranServerType){
		setModified(this.tranServerType,tranServerType);
		this.tranServerType = tranServerType;
	}

	/**
	 * @return the tranServerKey
	 */
	public Integer getTranServerKey(){
		return tranServerKey;
	}

	/**
	 * @param tranServerKey the tranServerKey to set
	 */
	public void setTranServerKey(Integer tranServerKey){
		setModified(this.tranServerKey,tranServerKey);
		this.tranServerKey = tranServerKey;
	}

	/**
	 * @return the partialPayCode
	 */
	public String getPartialPayCode(){
		return partialPayCode;
	}

	/**
	 * @param partialPayCode the partialPayCode to set
	 */
	public void setPartialPayCode(String partialPayCode){
		setModified(this.partialPayCode,partialPayCode);
		this.partialPayCode = partialPayCode;
	}

	/**
	 * @return the sortOrder
	 */
	public int getSortOrder(){
		return sortOrder;
	}

	/**
	 * @param sortOrder the sortOrder to set
	 */
	public void setSortOrder(int sortOrder){
		setModified(this.sortOrder,sortOrder);
		this.sortOrder = sortOrder;
	}
	
	/**
	 * @return the ccGatewayAcctId
	 */
	public String getCcGatewayAcctId(){
		return ccGatewayAcctId;
	}

	/**
	 * @param ccGatewayAcctId the ccGatewayAcctId to set
	 */
	public void setCcGatewayAcctId(String ccGatewayAcctId){
		setModified(this.ccGatewayAcctId,ccGatewayAcctId);
		this.ccGatewayAcctId = ccGatewayAcctId;
	}
}
