package com.valvizo.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Information on an available method of payment. A payment method may have children, indicated by the existence of a parent PayMethodType.
 * Likewise, some children are not used on every print job, while others are used on every print job. To make this determination, use the
 * hasCreditMethod method.
 * List of methods populated throughout this class: keyToTypeMap.
 * 
 */
public class PayMethodType implements Serializable {
	private static final long serialVersionUID = 4530772492998756542L;
	/**
	 * Must be declared before the public constants below, because each constructor registers
	 * itself here during static initialization; moved below them, it would still be null when the
	 * first constant is built.
	 */
	private static final Map<Integer, PayMethodType> keyToTypeMap = new HashMap<Integer, PayMethodType>();
	private static final List<PayMethodType> orderedList = new ArrayList<PayMethodType>();
	
	// IDs used as keys in keyToTypeMap
	private static final int QUOTA_ID		= 0;
	private static final int EXTERNAL_ID	= 1;
	private static final int CSGOLD_ID		= 2;
	private static final int BLACKBOARD_ID	= 3;
	private static final int VALUECARD_ID	= 4;
	private static final int NETLINK_ID		= 5;
	private static final int ODYSSEYPCS_ID	= 6;
	private static final int CASH_ID		= 7;
	private static final int CREDIT_ID		= 8;
	private static final int DEBIT_ID		= 9;
	private static final int NUVISION_ID	= 10;
	private static final int ALLOWANCES_ID  = 11;
	private static final int CARDSMITH_ID   = 12;
	private static final int CSGOLD2_ID     = 13;
	private static final int BLACKBOARD2_ID = 14;
	private static final int ODYSSEYPCS2_ID = 15;
	private static final int NUVISION2_ID	= 16;
	private static final int CSXML_ID		= 17;
	private static final int CSXML2_ID		= 18;
	private static final int HEARTLAND_ID	= 19;
	private static final int UNIFIED_ID 	= 20;
	private static final int USERSELECTED_ID= 21;
	private static final int MULTIPLAN_ID   = 22;
	private static final int CARDSMITH2_ID  = 23;
	private static final int HEARTLAND2_ID  = 24;
	private static final int MULTIPLAN2_ID  = 25;
	private static final int PELMELIN_ONECARD_ID  = 26;
	private static final int PELMELIN_ONECARD2_ID = 28;
	private static final int BYPASS_ID = 27;
	
	// Private fields
	private final int methodID;
	/**
	 * Null for root types (QUOTA, UNIFIED, EXTERNAL, CASH); isBaseType and isParentType stop
	 * walking here.
	 */
	private final PayMethodType parentMethodType;
	private final String methodDesc;
	/**
	 * Null for types with no external transaction server, which changes how hasCreditMethod
	 * answers.
	 */
	private final TranServerType tranServerType;

	/**
	 * Keeps a List of all possible PayMethodType objects in the system.
	 * 
	 * @param methodID : Unique ID that identifies this object.
	 * @param parentType : A this types parent, if applicable.
	 * @param methodDesc : A payment method display-friendly description.
	 * @param tranServerType: the TranServerType type which can successfully process this PayPointPurse type.
	 */
	private PayMethodType(int methodID, PayMethodType parentType, String methodDesc, TranServerType tranServerType) {
		this.parentMethodType = parentType;
		this.methodID = methodID;
		this.methodDesc = methodDesc;
		this.tranServerType = tranServerType;
		// Registration happens inside the constructor, so every instance created, including the
		// public constants, is findable by ID.
		keyToTypeMap.put(methodID, this);
	}
	
	/**
	 * Keeps a List of all possible PayMethodType objects in the system.
	 * 
	 * @param methodID : Unique ID that identifies this object.
	 * @param parentType : A this types parent, if applicable.
	 * @param methodDesc : A payment method display-friendly description.
	 */
	private PayMethodType(int methodID, PayMethodType parentType, String methodDesc) {
		this(methodID, parentType, methodDesc, null);
	}

	/**
	 * Quota used for printing.
	 */
	public static PayMethodType QUOTA = new PayMethodType(QUOTA_ID, null, "Quota");
	
	/**
	 * Virtual PayPointPurse that represents the user's daily allowance.
	 */
	public static PayMethodType ALLOWANCE = new PayMethodType(ALLOWANCES_ID, QUOTA, "Allowance");
	
	public static PayMethodType UNIFIED = new PayMethodType(UNIFIED_ID, null, "Automatic PayPoint Purse selection");
	
	public static PayMethodType USERSELECTED = new PayMethodType(USERSELECTED_ID, UNIFIED, "User selected PayPoint Purse");
	
	/**
	 * Money stored in or from an external system.
	 */
	public static PayMethodType EXTERNAL = new PayMethodType(EXTERNAL_ID, null, "External System");
	
	/**
	 * Money stored in the ValviZo Blackboard network.
	 */
	public static PayMethodType BLACKBOARD = new PayMethodType(BLACKBOARD_ID, EXTERNAL, "Blackboard", TranServerType.BLACKBOARD);
	/**
	 * Second Money stored in the ValviZo Blackboard network.
	 */
	public static PayMethodType BLACKBOARD2 = new PayMethodType(BLACKBOARD2_ID, EXTERNAL, "Blackboard Secondary", TranServerType.BLACKBOARD);
	
	/**
	 * Money stored in the CardSmith XACU Accounts.
	 */
	public static PayMethodType CARDSMITH = new PayMethodType(CARDSMITH_ID, EXTERNAL, "CardSmith", TranServerType.CARDSMITH);
	/**
	 * Second Money stored in the CardSmith XACU Accounts.
	 */
	public static PayMethodType CARDSMITH2 = new PayMethodType(CARDSMITH2_ID, EXTERNAL, "CardSmith Secondary", TranServerType.CARDSMITH);
	
	/**
	 * Money stored in the ValviZo CSGold XACU Accounts.
	 */
	public static PayMethodType CSGOLD = new PayMethodType(CSGOLD_ID, EXTERNAL, "CBORD CS Gold ETI", TranServerType.CBORD_CSGold);
	/**
	 * Second money stored in the ValviZo CSGold XACU Accounts.
	 */
	public static PayMethodType CSGOLD2 = new PayMethodType(CSGOLD2_ID, EXTERNAL, "CBORD CS Gold ETI Secondary", TranServerType.CBORD_CSGold);
	
	public static PayMethodType CSXML = new PayMethodType(CSXML_ID, EXTERNAL, "CBORD CS Gold XML", TranServerType.CBORD_CSXML);
	public static PayMethodType CSXML2 = new PayMethodType(CSXML2_ID, EXTERNAL, "CBORD CS Gold XML Secondary", TranServerType.CBORD_CSXML);
	
	/**
	 * Money stored in the ValviZo OdysseyPCS XACU Accounts.
	 */
	public static PayMethodType ODYSSEYPCS = new PayMethodType(ODYSSEYPCS_ID, EXTERNAL, "CBORD Odyssey PCS", TranServerType.CBORD_OdysseyPCS);
	/**
	 * Second money stored in the ValviZo OdysseyPCS XACU Accounts.
	 */
	public static PayMethodType ODYSSEYPCS2 = new PayMethodType(ODYSSEYPCS2_ID, EXTERNAL, "CBORD Odyssey PCS Secondary", TranServerType.CBORD_OdysseyPCS);

	public static PayMethodType HEARTLAND = new PayMethodType(HEARTLAND_ID, EXTERNAL, "Heartland", TranServerType.HEARTLAND);
	public static PayMethodType HEARTLAND2 = new PayMethodType(HEARTLAND2_ID, EXTERNAL, "Heartland Secondary",  TranServerType.HEARTLAND);

	public static PayMethodType MULTIPLAN = new PayMethodType(MULTIPLAN_ID, EXTERNAL, "AVRO", TranServerType.MULTIPLAN);
	public static PayMethodType MULTIPLAN2 = new PayMethodType(MULTIPLAN2_ID, EXTERNAL, "AVRO Secondary", TranServerType.MULTIPLAN);
	
	/**
	 * Money stored in the ValviZo NuVision XACU Accounts.
	 */
	public static PayMethodType NUVISION = new PayMethodType(NUVISION_ID, EXTERNAL, "NuVision", TranServerType.NUVISION);
	/**
	 * Second money stored in the ValviZo NuVision XACU Accounts.
	 */
	public static PayMethodType NUVISION2 = new PayMethodType(NUVISION2_ID, EXTERNAL, "NuVision Secondary", TranServerType.NUVISION);
	
	public static PayMethodType PELMELIN_ONECARD = new PayMethodType(PELMELIN_ONECARD_ID, EXTERNAL, "PelmeLin OneCard", TranServerType.PELMELIN_ONECARD);
	public static PayMethodType PELMELIN_ONECARD2 = new PayMethodType(PELMELIN_ONECARD2_ID, EXTERNAL, "PelmeLin OneCard Secondary", TranServerType.PELMELIN_ONECARD);

	public static PayMethodType NETLINK = new PayMethodType(NETLINK_ID, EXTERNAL, "NetLink Terminal");
	
	/**
	 * Money stored in cash or held in a ValueCard machine.
	 */
	public static PayMethodType CASH = new PayMethodType(CASH_ID, null, "Cash/Coin");
	/**
	 * Money loaded into a ValueCard machine.
	 */
	public static PayMethodType VALUECARD = new PayMethodType(VALUECARD_ID, CASH, "Value Card");
	
	// two more types
	public static PayMethodType CREDIT_CARD = new PayMethodType(CREDIT_ID, EXTERNAL, "Credit Card");
	
	public static PayMethodType DEBIT_CARD = new PayMethodType(DEBIT_ID, EXTERNAL, "Debit Card");

	public static PayMethodType BYPASS  = new PayMethodType(BYPASS_ID, EXTERNAL, "Bypass");
	
	/**
	 * Searches for a specific PayMethodType based on a method ID.
	 * 
	 * @param methodID : Method ID from which to search.
	 * @return A specific PayMethodType, null otherwise.
	 */
	public static PayMethodType findById(int methodID) {
		// Autoboxes the ID; unknown IDs return null.
		return keyToTypeMap.get(methodID);
	}
	
	/**
	 * Searches for a specific PayMethodType based on a method ID.
	 * 
	 * @param methodID : Method ID
	 * @return A specific PayMethodType
	 */
	public static PayMethodType findById(Integer methodID) {
		// A null ID returns null here rather than being passed to the map.
		if (methodID == null) return null;
		
		return keyToTypeMap.get(methodID);
	}
	
	/**
	 * Returns the payment methods in display order. The list is filled on the first call.
	 * 
	 * @return An ordered collection of payment methods.
	 */
	public static List<PayMethodType> getPaymentMethods() {
		// Locks the list so two first callers cannot both see it empty and add every entry twice.
		synchronized (orderedList) {
			// Filled only once, on the first call; later calls return the same list instance.
			if (orderedList.size() == 0) {
				// Only these types are offered, in this order. UNIFIED, USERSELECTED, EXTERNAL,
				// NETLINK, CREDIT_CARD, DEBIT_CARD and BYPASS are never included.
				orderedList.add(QUOTA);
				orderedList.add(ALLOWANCE);
				orderedList.add(VALUECARD);
				orderedList.add(CASH);
				orderedList.add(BLACKBOARD);
				orderedList.add(BLACKBOARD2);
				orderedList.add(CARDSMITH);
				orderedList.add(CARDSMITH2);
				orderedList.add(CSGOLD);
				orderedList.add(CSGOLD2);
				orderedList.add(CSXML);
				orderedList.add(CSXML2);
				orderedList.add(ODYSSEYPCS);
				orderedList.add(ODYSSEYPCS2);
				orderedList.add(HEARTLAND);
				orderedList.add(HEARTLAND2);
				orderedList.add(MULTIPLAN);
				orderedList.add(MULTIPLAN2);
				orderedList.add(NUVISION);
				orderedList.add(NUVISION2);				
				orderedList.add(PELMELIN_ONECARD);
				orderedList.add(PELMELIN_ONECARD2);
			}
			
			return orderedList;
		}
	}
	
	/**
	 * Checks whether this type belongs to one of the external systems that support payment override.
	 * 
	 * @return True if this type is considered a base type for determining if payment can be overridden.
	 */
	public boolean isPaymentOverrideSupported() {
		// Only the primary types are listed, but each secondary type shares a parent with its
		// primary, not a parent chain through it, so isBaseType(BLACKBOARD) is false for
		// BLACKBOARD2.
		if (isBaseType(BLACKBOARD) ||
			isBaseType(CARDSMITH) ||	
			isBaseType(CSGOLD) ||
			isBaseType(CSXML) ||
			isBaseType(ODYSSEYPCS) ||
			isBaseType(HEARTLAND) ||
			isBaseType(MULTIPLAN) || 
			isBaseType(NUVISION) ||
			isBaseType(PELMELIN_ONECARD))
			return true;
		else
			return false;
	}
	
	/**
	 * Method checks if this type (aka, as a child type) will actually be used during a credit transaction.
	 * Without a server type, only quota-based types have a credit method.
	 * 
	 * @return True if this method has a credit method.
	 */
	public boolean hasCreditMethod() {
		// With no server type, only QUOTA and its descendants qualify. For example, ALLOWANCE
		// (parent QUOTA) gives true, while CASH, VALUECARD or NETLINK give false.
		if (tranServerType == null)
			return isBaseType(QUOTA);
		
		// Otherwise the answer comes entirely from the server type, so primary and secondary types
		// on the same server give the same answer.
		return tranServerType.hasCreditMethod();
	}
	
	/**
	 * Method that determines if this type, or one of its parents, is in the given list of types.
	 * 
	 * @param whiteList: List of types that are assumed to be supported.
	 * @return True if this type or one of its parents is in the whitelist, false otherwise.
	 */
	public boolean isPayMethodBase(List<PayMethodType> whiteList) {
		PayMethodType uiType;
		// Returns false for an empty list. A null list throws NullPointerException.
		for (Iterator<PayMethodType> itr = whiteList.iterator(); itr.hasNext();) {
			uiType = itr.next();
			if (this.isBaseType(uiType))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the inner integer-based ID that uniquely identifies this PayMethodType.
	 * 
	 * @return Integer that represents the payment method.
	 */
	public int getMethodID() {
		return methodID;
	}
	
	/**
	 * Returns the inner string-based description of this PayMethodType.
	 * 
	 * @return String description of the payment method.
	 */
	public String getMethodDesc() {
		return methodDesc;
	}
	
	/**
	 * The parent method type, or null if this type has none.
	 * 
	 * @return A parent payment method.
	 */
	public PayMethodType getParentMethod() {
		return parentMethodType;
	}
	
	/**
	 * If this payment method is processed by an external server, this return type indicates the type
	 * of server for which this PayMethodType can process. Otherwise null.
	 * 
	 * @return The server type for this method.
	 */
	public TranServerType getCompatibleTranServerType() {
		return tranServerType;
	}

	/**
	 * Checks if the specified method is this one or one of its parents.
	 * 
	 * @param methodType
	 * @return True if this method is the given type or descends from it.
	 */
	public boolean isBaseType(PayMethodType methodType) {
		// Walks up this type's parents. For example, BLACKBOARD.isBaseType(EXTERNAL) is true, but
		// EXTERNAL.isBaseType(BLACKBOARD) is false.
		if (equals(methodType))
			return true;
		else if (parentMethodType != null)
			return parentMethodType.isBaseType(methodType);
		else
			return false;
	}
	
	/**
	 * Checks if this payment method is the given <code>methodType</code> or one of its parents.
	 * 
	 * @param methodType : PayMethodType to check against this object.
	 * @return True if this type exists in the heirarchy of the passed-in <code>methodType</code>.
	 */
	public boolean isParentType(PayMethodType methodType) {
		// The mirror of isBaseType: this walks up the argument's parents. A null argument throws
		// NullPointerException once it is not equal to this type.
		if (equals(methodType))
			return true;
		// otherwise walk up the given type's parents
		else if (methodType.parentMethodType != null)
			return isParentType(methodType.parentMethodType);
		else
			return false;
	}
	
	/* *****************
	 * * Object Overrides
	 * ***************** */
	
	/**
	 * Overrides the default Object.equals method. If compareTo and this are both
	 * the instance of PayMethodType, the method id are compared to see if they are same;
	 *
	 * @param compareTo: - given that compare to.
     * @return - If compareTo and this are both the instance of PayMethodType and 
     * they have the same method id.
     * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object compareTo)
    {
        if (this == compareTo)
        {
        	return true;
        }
        
        if (compareTo instanceof PayMethodType)
        {
            // Identity is the ID alone, which is consistent with hashCode.
            return methodID == ((PayMethodType)compareTo).methodID;
        }

        return false;
    }

	/**
	 * Generates a hash code based on the inner ID field.
	 * 
     * @return hash code.
     */
	@Override
	public int hashCode() {
		// The ID itself serves as the hash, matching equals.
		return methodID;
	}
}
