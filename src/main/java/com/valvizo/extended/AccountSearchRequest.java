/*
 * Carries the optional filters, search type and sort column for an account search as a
 * serializable bean, where a null field means that filter was not given. Callers fill in only the
 * filters they need through the setters. The whole request can be reset with clearAllData before
 * reuse.
 */
package com.valvizo.extended;

import com.valvizo.types.AccountSearchType;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This data object defines a group of filters for an account search. <b>Note:</b> Not all filters
 * are required (some may not have values). So please check for validity of the keys, etc. before using them.
 * 
 */
public class AccountSearchRequest implements Serializable {
	
  private static final long serialVersionUID = 1010255475362045866L;
  
  private String accountId;
	private String firstName;
	private String lastName;
	/**
	 * Wrapper types instead of int and boolean let each filter hold null, which tells an unset
	 * filter apart from a real key of 0 or a false flag.
	 */
	private Integer classKey;
	private String cardNo;
	private String refNum;
	private String email;	
	/**
	 * Stored by reference, so later changes to the caller's Calendar object also change this
	 * filter.
	 */
	private Calendar inactiveSince;
	private Boolean active;
	private Integer ldapKey;
  private AccountSearchType searchType;
  private String sortColumnName;
  
  /**
   * Sets every field back to null, including the search type and sort column, leaving the request
   * as if newly constructed with no filters.
   */
  public void clearAllData() {
    this.accountId = null;
    this.firstName = null;
    this.lastName = null;
    this.classKey = null;
    this.cardNo = null;
    this.refNum = null;
    this.email = null;
    this.inactiveSince = null;
    this.active = null;
    this.ldapKey = null;
    this.searchType = null;
    this.sortColumnName = null;
  }
  
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	public Integer getClassKey() {
		return classKey;
	}
	
	public void setClassKey(Integer classKey) {
		this.classKey = classKey;
	}
	
	public String getCardNo() {
		return cardNo;
	}
	
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	public String getRefNum() {
		return refNum;
	}
	
	public void setRefNum(String refNum) {
		this.refNum = refNum;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public Calendar getInactiveSince() {
		return inactiveSince;
	}
	
	public void setInactiveSince(Calendar inactiveSince) {
		this.inactiveSince = inactiveSince;
	}
	
	/**
	 * Returns a Boolean that is null when no active filter was set. Unboxing it directly into a
	 * boolean throws NullPointerException in that case.
	 */
	public Boolean isActive() {
		return this.active;
	}
	
	public void setActive(Boolean active) {
		this.active = active;
	}
	
	public Integer getLdapKey() {
		return ldapKey;
	}
	
	public void setLdapKey(Integer ldapKey) {
		this.ldapKey = ldapKey;
	}

  /**
   * @return the searchType
   */
  public AccountSearchType getSearchType() {
    return searchType;
  }

  /**
   * @param searchType the searchType to set
   */
  public void setSearchType(AccountSearchType searchType) {
    this.searchType = searchType;
  }

  /**
   * @return the sortColumnName
   */
  public String getSortColumnName() {
    return sortColumnName;
  }

  /**
   * @param sortColumnName the sortColumnName to set
   */
  public void setSortColumnName(String sortColumnName) {
    this.sortColumnName = sortColumnName;
  }

}
