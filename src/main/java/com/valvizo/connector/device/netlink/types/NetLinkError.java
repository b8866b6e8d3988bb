/*
 * Maps NetLink error codes, three-digit strings, to shared instances carrying a readable message.
 * Each constant registers itself in a static map from its private constructor, and find resolves a
 * code through that map. find defaults to RuntimeError, so callers always receive an error
 * instance. Equality and hashing use only the code.
 */
package com.valvizo.connector.device.netlink.types;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NetLinkError implements Serializable {

  private static final long serialVersionUID = 1161291296019741407L;

  /**
   * Placed ahead of the constants because each constructor writes into it and static fields
   * initialize in textual order. The constants' own order does not matter to a HashMap, which is
   * why "102" can follow "106".
   */
  private static final Map<String, NetLinkError> htAll = new HashMap<String, NetLinkError>();

  public static final NetLinkError ConnectionFailure = new NetLinkError("101",
      "Connection failure");
  public static final NetLinkError InvalidPacket = new NetLinkError("104", "Invalid packet format");
  public static final NetLinkError InvalidCRC = new NetLinkError("105", "Invalid CRC");
  public static final NetLinkError InvalidLRC = new NetLinkError("106", "Invalid LRC");
  public static final NetLinkError RuntimeError = new NetLinkError("102", "Runtime error occurred");
  public static final NetLinkError NoCard = new NetLinkError("200", "CardID not found");
  public static final NetLinkError NoLogin = new NetLinkError("201", "Login not found");
  public static final NetLinkError InvalidPassword = new NetLinkError("202", "Invalid Password");
  public static final NetLinkError NoClient = new NetLinkError("203", "ClientID not found");
  public static final NetLinkError NoApplicationID = new NetLinkError("204", "ApplicationID not found");
  public static final NetLinkError NoAccountID = new NetLinkError("205",	"AccountID not found");
  public static final NetLinkError NoProjectID = new NetLinkError("206",	"ProjectID not found");
  public static final NetLinkError BadInfo	= new NetLinkError("207", "Customer cannot be identified");
  public static final NetLinkError CardExpired = new NetLinkError("208", "Card has expired");
  public static final NetLinkError CredLimitExceed = new NetLinkError("300", "Account credit limit exceeded");
  public static final NetLinkError UserNotAllowed = new NetLinkError("301", "User is not allowed to use this application");
  public static final NetLinkError UserAcctDisabled = new NetLinkError("302", "User account disabled");
  public static final NetLinkError UnknownCmdParameter = new NetLinkError("310", "Unknown parameter");
  public static final NetLinkError UnknownCmd = new NetLinkError("320", "Unknown command");

	public static final NetLinkError SystemOutOfOrder = new NetLinkError("350", "System is out of order");

	public static final NetLinkError InvalidParameter = new NetLinkError("400",	"Invalid parameter");
	public static final NetLinkError SessionNotStarted = new NetLinkError("401",	"Session not started");
	public static final NetLinkError FeatureDisabled = new NetLinkError("501",	"Feature is disabled");

	private String id;
	private String message;

	/**
	 * Creates an unregistered instance whose null id makes hashCode and equals throw
	 * NullPointerException.
	 */
	public NetLinkError() {
	}

	private NetLinkError(String id, String message) {
		this.id = id;
		this.message = message;
		htAll.put(id, this);
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public static final NetLinkError find(final String error) {
	
		// Empty input is checked as well as null, so both collapse to the generic RuntimeError
		// without a lookup.
		if (error == null || error.isEmpty()) {
			return RuntimeError;
		}
		
		NetLinkError err = htAll.get(error);
		// Any unmatched code falls back too: "103" returns the "102" error, so the returned id may
		// differ from the one passed in.
		return err == null ? RuntimeError : err;
	}

  @Override
  public boolean equals(Object that) {
      if (this == that ) return true;
      // Instances are equal when their id hash codes match.
      if (that instanceof NetLinkError) return this.hashCode() == that.hashCode();
      return false;
  }
  
  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
