/*
 * Represents a payment card as a short type code, a display name and the card number. The private
 * constructor builds six fixed constants. The public constructor sorts a given number by its
 * leading digits and copies the code and name from the matching constant.
 */
package com.valvizo.creditcard.message;

public class OfficialPaymentsCardType
{
	private OfficialPaymentsCardType(String cardTypeCode, String cardTypeName, String cardNumber)
	{
		this.cardTypeCode = cardTypeCode;
		this.cardTypeName = cardTypeName;
		this.cardNumber = cardNumber;
	}

	public OfficialPaymentsCardType(String cardNumber)
	{
		// Prefixes are tested in this order and the first match wins. For example, "6011..." fails
		// the 34/37, 4 and 51–55 tests and gets DC/Discover. A number that matches none leaves
		// code and name null, and a null number throws NullPointerException.
		if (cardNumber.startsWith("34") || cardNumber.startsWith("37"))
		{
			this.cardTypeCode = AMERICAN_EXPRESS.cardTypeCode;
			this.cardTypeName = AMERICAN_EXPRESS.cardTypeName;
		}
		else if (cardNumber.startsWith("4"))
		{
			this.cardTypeCode = VISA.cardTypeCode;
			this.cardTypeName = VISA.cardTypeName;
		}
		else if (cardNumber.startsWith("51") || cardNumber.startsWith("52")
			|| cardNumber.startsWith("53") || cardNumber.startsWith("54")
			|| cardNumber.startsWith("55"))
		{
			this.cardTypeCode = MASTERCARD.cardTypeCode;
			this.cardTypeName = MASTERCARD.cardTypeName;
		}
		else if (cardNumber.startsWith("6011") || cardNumber.startsWith("65"))
		{
			this.cardTypeCode = DISCOVER.cardTypeCode;
			this.cardTypeName = DISCOVER.cardTypeName;
		}

		// The number is stored exactly as passed, spaces included; a leading space would make
		// every prefix test fail.
		this.cardNumber = cardNumber;
	}

//
// Attributes
//
	private String cardTypeCode;
	private String cardTypeName;
	private String cardNumber;

//
// Operations
//
	public String getCardTypeCode()
	{
		return this.cardTypeCode;
	}

	public String getCardTypeName()
	{
		return this.cardTypeName;
	}

	public String getCardNumber()
	{
		return this.cardNumber;
	}

	public static final OfficialPaymentsCardType VISA =
		new OfficialPaymentsCardType("VI", "Visa", "4111 1111 1111 1111");

	public static final OfficialPaymentsCardType MASTERCARD =
		new OfficialPaymentsCardType("MC", "MasterCard", "5555 5555 5555 4444");

	public static final OfficialPaymentsCardType AMERICAN_EXPRESS =
		new OfficialPaymentsCardType("AX", "American Express", "3782 8224 6310 005");

	public static final OfficialPaymentsCardType DISCOVER =
		new OfficialPaymentsCardType("DC", "Discover", "6011 1111 1111 1117");

	public static final OfficialPaymentsCardType VISA_DEBIT =
		new OfficialPaymentsCardType("VD", "Visa Debit", "4011 1900 7007 0071");

	public static final OfficialPaymentsCardType MASTERCARD_DEBIT =
		new OfficialPaymentsCardType("MD", "MasterCard Debit", "5102 5074 0000 0006");
}
