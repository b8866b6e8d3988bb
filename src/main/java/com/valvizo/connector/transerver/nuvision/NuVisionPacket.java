/*
 * Mutable holder for one request or reply exchanged with the transaction server, starting from
 * defaults of address 0, empty card and message, and zero control number. Callers fill it through
 * setters and must call validate before sending, since the address default of 0 always fails it.
 */
package com.valvizo.connector.transerver.nuvision;

import com.valvizo.exception.AppException;
import com.valvizo.extended.Price;
import com.valvizo.types.NuVisionPacketType;

public class NuVisionPacket {
	private int address						= 0;
	private NuVisionPacketType type			= NuVisionPacketType.Account1;
	private PacketSubType subType			= PacketSubType.Transaction;
	private PacketStatus status				= PacketStatus.RegularTransaction;
	private String card						= "";
	private Price amount	= new Price();
	private String message					= "";
	/**
	 * Packed as a 4-byte little-endian value after the message field; the controller copies a
	 * reply's value into its next control number.
	 */
	private int ctlNo						= 0;

	/**
	 * Throws on the first failed check only. The 20 and 24 character limits match the widths
	 * formatRequest pads card and message to; a null message passes here.
	 */
	public void validate() throws AppException {
		if( this.address <= 0 )
			throw new AppException( "Device address must be > 0" );
		else if( this.type == null )
			throw new AppException( "Packet type must be specified" );
		else if( this.subType == null )
			throw new AppException( "Packet sub-type must be specified" );
		else if( this.status == null )
			throw new AppException( "Packet status must be specified" );
		else if( this.card == null || this.card.length() < 1 || this.card.length() > 20 )
			throw new AppException( "Card number must be length 1-20" );
		else if( this.message != null && this.message.length() > 24 )
			throw new AppException( "Message cannot be longer than 24 characters" );
	}

	public int getAddress() {
		return address;
	}

	public void setAddress( int address ) {
		this.address = address;
	}

	/**
	 * Joins the three descriptions with '/', e.g. type/subtype/status.
	 */
	public String getTypeDescription() {
		if( this.type == null )  // Invalid packet
			return "Invalid packet";
		else
			return type.getDescription() + '/' + subType.getDescription() + '/' + status.getDescription();
	}

	public NuVisionPacketType getType() {
		return type;
	}

	public void setType( NuVisionPacketType type ) {
		this.type = type;
	}

	public PacketSubType getSubType() {
		return subType;
	}

	public void setSubType( PacketSubType subType ) {
		this.subType = subType;
	}

	public PacketStatus getStatus() {
		return status;
	}

	public void setStatus( PacketStatus status ) {
		this.status = status;
	}

	public String getCard() {
		return card;
	}

	public void setCard( String card ) {
		this.card = card;
	}

	public Price getAmount() {
		return amount;
	}

	public void setAmount( Price amount ) {
		this.amount = amount;
	}

	/**
	 * Used when parsing a reply's amount text into a new Price.
	 */
	public void setAmount( double amount ) {
		this.amount = new Price( amount );
	}

	public String getMessage() {
		return message;
	}

	public void setMessage( String message ) {
		this.message = message;
	}

	public int getCtlNo() {
		return ctlNo;
	}

	public void setCtlNo( int ctlNo ) {
		this.ctlNo = ctlNo;
	}
}
