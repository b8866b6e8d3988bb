/*
 * Default texts for insufficient funds, partial payment, missing account, offline system and
 * password reset, written with ${...} markers, together with the marker strings themselves, so
 * code filling in a template can search for exactly the same tokens.
 */
package com.valvizo.message;

public class MessageStoreConstants
{
	public static final String DEFAULT_INSUFFICIENT_FUNDS_MSG =
			"You have insufficient funds in your ${PurseName} account to pay " +
			"for the selected print jobs. Please select another payment " +
			"method or deselect some of your jobs to be printed. The amount " +
			"being charged was ${TotalCost}.";
	
	public static final String DEFAULT_PARTIAL_PAY_MSG =
			"You have made a partial payment of ${PaidAmount}. The remaining " +
			"balance for your selected print jobs is ${UnpaidAmount}. Please " +
			"select another payment method to pay the remaining balance.";

	public static final String DEFAULT_NO_EXTERN_SYS_ACCOUNT_MSG =
			"You do not have an account in the system. An account may be " +
			"obtained by contacting any qualified personnel. Once you have " +
			"obtained an account, you will be granted use of the system.";
	
	public static final String DEFAULT_EXTERN_SYS_OFFLINE_MSG =
			"The external system is temporarily down. Please try to " +
			"access it again later.";
	
	/**
	 * An HTML fragment using <br> and <p> tags that needs ${FirstName}, ${LastName}, ${Lifetime}
	 * in hours and ${Link} filled in.
	 */
	public static final String DEFAULT_LOST_PASSWORD_EMAIL_TEXT ="${FirstName} ${LastName},<br>\n" +
			             "You are receiving this email because you have requested to reset your password. "+
			             "Follow the link below and you will be allowed to reset your password. "+
			             "This link will automatically expire after ${Lifetime} hour(s).<br>\n"+
			             "${Link}\n"+
			             "<p>If you cannot click on the link then copy and paste the entire URL into your web browser's address bar and press Enter.";
			
	/**
	 * Each marker must match its template token exactly, including the ${ and } delimiters; the
	 * purse and cost markers belong to the insufficient funds text, and the paid and unpaid
	 * markers to the partial payment text.
	 */
	public static final String MARKER_PURSENAME = "${PurseName}";
	public static final String MARKER_TOTALCOST = "${TotalCost}";
	public static final String MARKER_PAIDAMOUNT = "${PaidAmount}";
	public static final String MARKER_UNPAIDAMOUNT = "${UnpaidAmount}";
	public static final String MARKER_FIRSTNAME = "${FirstName}";
	public static final String MARKER_LASTNAME = "${LastName}";
	/**
	 * The user, card, password and domain markers appear in none of the default templates here.
	 */
	public static final String MARKER_USER = "${User}";
	public static final String MARKER_CARD_SWIPE = "${CardID}";
	public static final String MARKER_PASSWORD = "${Password}";
	public static final String MARKER_LINK = "${Link}";
	public static final String MARKER_LIFETIME = "${Lifetime}";
	public static final String MARKER_DOMAINNAME = "${Domain}";
}
