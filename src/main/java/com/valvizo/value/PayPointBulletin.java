package com.valvizo.value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A joiner between a Pay Point and a Bulletin
 * This determines if the bulletin is allowed at the Web Client, or the Station.
 */
public class PayPointBulletin extends CompositeKeyDataTransferObject implements Serializable{

	private static final long serialVersionUID = 8771250505589383642L;
	
	private int payPointKey;
	
	private int bulletinKey;
	
	private boolean allowedAtWebClient = false;
	
	private boolean allowedAtStation = false;
	
	/**
	 * Constructor
	 */
	public PayPointBulletin(){
		super();
	}
	
	/**
	 * Constructor
	 * @param payPointKey
	 * @param bulletinKey
	 */
	public PayPointBulletin(int payPointKey,int bulletinKey){
		// Delegates to the no-argument constructor first, then assigns the keys directly, so the
		// initial keys are not recorded through setModified.
		this();
		this.payPointKey = payPointKey;
		this.bulletinKey = bulletinKey;
	}

	/* (non-Javadoc)
	 * @see com.valvizo.value.CompositeKeyDataTransferObject#getKeys()
	 */
	@Override
	public List<Object> getKeys(){
		// Order is payPointKey then bulletinKey, and a new list is built on every call, so callers
		// may change it freely.
		List<Object> keyList = new ArrayList<Object>();
		keyList.add(payPointKey);
		keyList.add(bulletinKey);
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
	 * @return the bulletinKey
	 */
	public int getBulletinKey(){
		return bulletinKey;
	}

	/**
	 * @param bulletinKey the bulletinKey to set
	 */
	public void setBulletinKey(int bulletinKey){
		setModified(this.bulletinKey,bulletinKey);
		this.bulletinKey = bulletinKey;
	}

	/**
	 * @return the allowedAtWebClient
	 */
	public boolean isAllowedAtWebClient(){
		return allowedAtWebClient;
	}

	/**
	 * @param allowedAtWebClient the allowedAtWebClient to set
	 */
	public void setAllowedAtWebClient(boolean allowedAtWebClient){
		setModified(this.allowedAtWebClient,allowedAtWebClient);
		this.allowedAtWebClient = allowedAtWebClient;
	}

	/**
	 * @return the allowedAtStation
	 */
	public boolean isAllowedAtStation(){
		return allowedAtStation;
	}

	/**
	 * @param allowedAtStation the allowedAtStation to set
	 */
	public void setAllowedAtStation(boolean allowedAtStation){
		setModified(this.allowedAtStation,allowedAtStation);
		this.allowedAtStation = allowedAtStation;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode(){
		// Keys are joined as decimal text before hashing, so payPointKey 1 with bulletinKey 23 and
		// payPointKey 12 with bulletinKey 3 both hash "123"; equals still tells them apart.
		String combinedKeys = String.valueOf(payPointKey) + String.valueOf(bulletinKey);
		return combinedKeys.hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object that){
		if(this==that){
			return true;
		}
		if(that instanceof PayPointBulletin){
			PayPointBulletin other = (PayPointBulletin) that;
			// Equality compares only the two keys, matching getKeys, so the web client and station
			// flags play no part.
			return this.payPointKey==other.payPointKey && this.bulletinKey==other.bulletinKey;
		}
		return false;
	}
}
