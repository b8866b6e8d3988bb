package com.valvizo.connector.device.netlink;

import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.connector.device.netlink.types.NetLinkCommand;
import com.valvizo.connector.device.netlink.types.NetLinkDataFormat;
import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkPacketType;
import com.valvizo.connector.transerver.ConnectorBalanceInquiryConnectorFactory;
import com.valvizo.extended.CreditBreakdownEntry;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PaymentReceipt;
import com.valvizo.extended.PaymentToken;
import com.valvizo.extended.PaymentTokenFactory;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseBalance;
import com.valvizo.types.NetLinkTerminalType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PayReasonType;
import com.valvizo.types.PayStationType;
import com.valvizo.types.PaymentSourceType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NetLink;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentJournal;
import com.valvizo.value.Purse;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This defines a NetLink device and the essential operations defined in the NetLink protocol.
 * These operations include: 
 * <ul>
 * <li>balance inquiry</li>
 * <li>debit</li>
 * <li>credit</li>
 * </ul>
 * <p>
 * Some other operations deal with the configuration, status and communication
 * with the actual device.
 */
public abstract class NetLinkDevice implements Serializable
{	
	private static final long serialVersionUID = 4046008517357502652L;

	/** Log for this class and its nested classes */
	private static final Logger log = LoggerFactory.getLogger( NetLinkDevice.class );
	
	protected static final String ONLINE_FIELD = "ONLINE";
	
	protected static final String USER_FIELD = "USER";
	
	protected static final String OPERATOR_FIELD = "OPERATOR";
	
	protected static final String AMOUNT_FIELD = "AMOUNT";
		
	protected static final String APPID_FIELD = "APPID";
	
	protected static final String TRANNO_FIELD = "TRANNO";
	
	protected static final String TIME_FIELD = "TIME";
	
	protected static final String DATE_FIELD = "DATE";
	
	protected static final String TRANCODE_FIELD = "TRANCODE";
	
	/**
	 * ONLINE and OFFLINE are the values of the ONLINE field in a debit request. A debit compares
	 * against both.
	 */
	public static final String ONLINE = "N";
	
	public static final String OFFLINE = "F";
	
	protected static final String PINENABLED_FIELD = "PINENABLED";
	
	protected static final String PIN_FIELD = "PIN";
	
	protected static final String MEDIACODE_FIELD = "MEDIACODE";
	
	/** The terminal ID when communicating with this device via packets */
	private String packetTerminalID = "";
		
	/** The last command the connector sent to the NetLink device */
	private NetLinkCommand lastCommand = null;

	/** The last packet type that was sent on an outbound request */
	private NetLinkPacketType lastSentPacketType = NetLinkPacketType.Unknown;

	/** The last packet type that was received on an inbound request */
	private NetLinkPacketType lastReceivedPacketType = NetLinkPacketType.Unknown;	
	
	/** The transaction code of this device */
	private String tranCode;
	
	/** The maximum number of message entries saved for this object */
	public static final int MAX_RECENT_MESSAGES = 10;
	
	/** A list of recent activity messages, from oldest to newest */
	private List<String> recentMessages = new ArrayList<String>(MAX_RECENT_MESSAGES);
	
	/** The configuration for this device */
	protected NetLink configuration = null;
	
	/** The PayPoint with which this NetLink is linked */
	private PayPoint paypoint = null;
	
	/** The purse balance in memory for the current authenticated user */
	private PurseBalance purseBalance = null;
	
	/** The map between NetLinkCommand objects and their respective NetLinkAction */
	private Map<NetLinkCommand, NetLinkAction> actionMap = new HashMap<NetLinkCommand, NetLinkAction>();
	
	/**
	 * Create a NetLinkDevice object for the given NetLink configuration.
	 */
	protected NetLinkDevice( NetLink configuration )
	{
		this.configuration = configuration;
	}
	
	/**
	 * Create an appropriate NetLink connector based on the NetLink.getTerminalType() value.
	 * @return A NetLinkDevice subclass implementing the appropriate series, such as
	 * {@link NetLinkCopier7010}, etc.
	 */
	public static final NetLinkDevice createConnector( NetLink configuration )
	{
		// Series6666 shares the 7010 handler. A terminal type matching none of the branches throws
		// IllegalArgumentException.
		if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7010 ) )
		{
			return new NetLinkCopier7010( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7210 ) )
		{
			return new NetLinkCopier7210( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7030 ) )
		{
			return new NetLinkLaundry7030( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7038 ) )
		{
			return new NetLinkLaundry7038( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7080 ) )
		{
			return new NetLinkLoader7080( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series7020 ) )
		{
			return new NetLinkVending7020( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series80520 ) )
		{
			return new NetLinkVerifonePOS( configuration );
		}
		else if( configuration.getTerminalType().equals( NetLinkTerminalType.Series6666 ) )
		{
			return new NetLinkCopier7010( configuration );	
		}
		else
		{
			throw new IllegalArgumentException( "Unknown NetLink device type " + configuration.getTerminalType() );
		}
	}
	
	/**
	 * Get the database record configuration object for this device instance.
	 */
	public final NetLink getConfiguration()
	{
		return configuration;
	}
	
	/**
	 * Set the database-backed configuration for this device.
	 */
	public void setConfiguration( NetLink configuration )
	{
		this.configuration = configuration;
	}
	
	/**
	 * Return a short description of this NetLink device, including the device type, terminal ID
	 * and IP address.
	 */
	public final String getDescription()
	{
		// Uses the packet terminal ID, which is empty until setPacketTerminalID has been called.
		return configuration.getTerminalType().getName()+" "+packetTerminalID+" at "+configuration.getIP();
	}
	
	/**
	 * The terminal ID from the configuration if it is set; otherwise the terminal ID
	 * taken from the device's packets.
	 */
	public final String getTerminalID()
	{
		if( configuration != null && configuration.getTerminalID() != null )
		{
			return configuration.getTerminalID();
		}
		return packetTerminalID;
	}

	/**
	 * The terminal ID as per NetLink management protocol packets.
	 */
	public final String getPacketTerminalID()
	{
		return packetTerminalID;
	}
	
	protected final void setPacketTerminalID( String terminalID )
	{
		packetTerminalID = terminalID;
	}
	
	public final NetLinkCommand getLastCommand()
	{
		return lastCommand;
	}
	
	public final void setLastCommand( NetLinkCommand lastCommand )
	{
		this.lastCommand = lastCommand;
	}
	
	public final String getTranCode()
	{
		return tranCode;
	}
	
	public final void setTranCode( String tranCode )
	{
		this.tranCode = tranCode;
	}
	
	public final NetLinkPacketType getLastSentPacketType()
	{
		return lastSentPacketType;
	}
	
	protected final void setLastSentPacketType( NetLinkPacketType lastSentPacketType )
	{
		this.lastSentPacketType = lastSentPacketType;
	}
	
	public final NetLinkPacketType getLastReceivedPacketType()
	{
		return lastReceivedPacketType;
	}
	
	protected final void setLastReceivedPacketType( NetLinkPacketType lastReceivedPacketType )
	{
		this.lastReceivedPacketType = lastReceivedPacketType;
	}

	/**
	 * Get the list of recent activity messages, from oldest to newest.
	 */
	public final List<String> getRecentMessages()
	{
		// Returns the live list, not a copy, so callers see later additions and removals.
		return recentMessages;
	}
	
	/**
	 * Add an informative message describing the last packet activity handled by this device.
	 * Older messages are aged out based on the {@link #MAX_RECENT_MESSAGES} value.
	 */
	public final void addActivityMessage( String lastMessage )
	{
		// The oldest entry is removed before adding, so the list never holds more than
		// MAX_RECENT_MESSAGES. At 10 entries, entry 0 goes and the new message becomes entry 9.
		if( recentMessages.size() >= MAX_RECENT_MESSAGES )
		{
			recentMessages.remove( 0 );
		}
		recentMessages.add(lastMessage);
	}
	
	/**
	 * Obtain the PayPoint data from the server the first time this method is called,
	 * and obtain it from cache each subsequent time.
	 */
	protected PayPoint getPayPoint() throws IOException, XmlRpcException
	{
		// Fetched once per instance. A later setConfiguration with another PayPoint key still
		// returns the cached PayPoint.
		if( paypoint == null )
		{
			paypoint = ConnectorToGTXClientBean.getInstance().getPayPointByKey( configuration.getPayPointKey() );
		}
		return paypoint;
	}
	
	/**
	 * Handle an inbound message from the NetLink device and build the response for it.
	 * The response starts out as a Positive packet with the request's command; sub-classes
	 * can override this method to intercept specific inbound requests.
	 * @param request The message that was read from the network
	 * @return The populated response to be returned to the NetLink device.
	 * @throws NetLinkException In the case of an error condition.
	 */
	public NetLinkPacket processInboundMessage( NetLinkMessage request )
	throws NetLinkException
	{
		// Runs first so the column names exist before any getDataElement call below.
		identifyPacket( request );
		
		// parse the account ID out of the card data with the configured expression
		String accountIDCandidate = request.getAccountId();
		if( !StrUtil.isEmpty( configuration.getCardRegEx() ) )
		{
			// With a card expression configured, the raw card data is replaced by the account ID
			// parsed from it.
			accountIDCandidate = MagSwipeCardReader.parseMagSwipeData( accountIDCandidate, configuration.getCardRegEx(), 0, 0, "", 0, 0 );
		}
		request.setAccountId( accountIDCandidate );
		
		// create a response object with the positive packet type in case this packet 
		// does not need a specialized response
		NetLinkMessage response = createMessage( NetLinkPacketType.Positive );
		
		// the response is returned in the packet with the same command number that created the request packet
		response.setCommand( request.getCommand() );
		
		if( request.getCommand().getName().equalsIgnoreCase( "Deduct Balance" ) )
		{
			
			// AMOUNT is in hundredths, so "250" gives a debit of 2.5. Only Series80520 terminals
			// check funds here.
			float unitsAmount = Float.parseFloat( request.getDataElement( AMOUNT_FIELD ) );
			float debitAmount = unitsAmount / 100;
			if( configuration != null && 
				configuration.getTerminalType() == NetLinkTerminalType.Series80520 )
			{
				// load the balance of the account in this request before checking funds
				LoginRequestToken loginRequestToken = createLoginRequestToken( request );
				ValviZoUserToken userToken = authorizeUser( loginRequestToken );
				// authorizeUser returns early in userless mode without a balance inquiry, so this
				// call is what loads purseBalance in that case.
				if( configuration.isUserlessMode() )
				{
					performBalanceInquiry( loginRequestToken, userToken );
				}
				// Compares against the credit limit, not the balance. A shortfall answers Negative
				// with no activity message.
				if( getPurseBalance().getCreditLimit().toFloat() < debitAmount )
				{
					response.setPacketType( NetLinkPacketType.Negative );
					response.setData( "Not enough fund" );
					return response;
				}
			}
		}
		// Positive and Negative packets from the device are only recorded, and the response stays
		// Positive. Only Query packets run a registered action.
		if( request.getPacketType().equals( NetLinkPacketType.Negative ) )
		{
			addActivityMessage( "sent a Negative response for "+request.getCommand().getName() );
		}
		else if( request.getPacketType().equals( NetLinkPacketType.Positive ) )
		{
			addActivityMessage( "sent a Positive response for "+request.getCommand().getName() );
		}
		else if( request.getPacketType().equals( NetLinkPacketType.Query ) )
		{
			// the PayMethod must be set on the NetLink configuration to answer QUERY packets
			PayMethodType payMethod = configuration.getPayMethod();
			if( payMethod == null )
			{
				response.setPacketType( NetLinkPacketType.Negative );
				response.setDataFormat( NetLinkDataFormat.CommaDelimited );
				response.setData( NetLinkMessageFactory.getErrorMessage( NetLinkError.NoAccountID ) );
				addActivityMessage( "submitted a query but no PayMethod is set on the NetLink device configuration" );
			}
			else
			{
				// let the registered action for the command fill in the response
				performAction( request, response );
			}
		}
		else
		{
			log.info( "Unsupported NetLink packet type" );
			response.setPacketType( NetLinkPacketType.Negative );
			response.setDataFormat( NetLinkDataFormat.CommaDelimited );
			response.setData( NetLinkMessageFactory.getErrorMessage( NetLinkError.InvalidPacket ) );
			addActivityMessage( "sent an unrecognized packet type: "+request.getData() );
		}
		
		return response;
	}
	
	/**
	 * Set the column names of an inbound message; sub-classes override this to apply
	 * the layout of their own messages.
	 * @param request The inbound message
	 */
	protected void identifyPacket( NetLinkMessage request )
	{
		// This default sets no columns. Subclasses set the layout of their own messages.
		request.setColumnNames( new ArrayList<String>() );
	}
		
	/**
	 * Create a packet configured for this NetLink device and with the given packet type.
	 */
	public final NetLinkPacket createPacket( NetLinkPacketType packetType )
	{
		NetLinkPacket packet = new NetLinkPacket();
		packet.setPacketType( packetType );
		// Uses the configured terminal ID when set; otherwise the ID from the device's packets.
		packet.setTerminalId( getTerminalID() );
		packet.setEncryptionType( configuration.getEncryptionType() );
		return packet;
	}
	
	/**
	 * Create an appropriate error response to the given request, based on the error code
	 * parameter.
	 */
	public final NetLinkPacket createNegativeResponse( NetLinkPacket request, NetLinkError error )
	{
		NetLinkPacket response = createPacket( NetLinkPacketType.Negative );
		response.setCommand( request.getCommand() );
		response.setDataFormat( NetLinkDataFormat.CommaDelimited );
		response.setData( NetLinkMessageFactory.getErrorMessage( error ) );
		return response;
	}
	
	/**
	 * A convenience implementation of {@link #createNegativeResponse(NetLinkPacket, NetLinkError)}.
	 */
	public final NetLinkPacket createNegativeResponse( NetLinkPacket request, NetLinkException netlinkException )
	{
		return createNegativeResponse( request, netlinkException.getNetLinkError() );
	}
	
	public final NetLinkMessage createMessage( NetLinkPacketType packetType )
	{
		return new NetLinkMessage( createPacket( packetType ) );
	}
	
	/**
	 * Encode the packet and send it over UDP.
	 * @param hostAddress The network name or IP address as a String
	 * @param port The service port to use to send data on a UDP connection
	 */
	public final void sendUDP( String hostAddress, int port, NetLinkPacket packet ) 
	throws Exception
	{
		InetAddress netLinkAddress = InetAddress.getByName(hostAddress);
		byte[] packetBytes = packet.getEncodedPacket();
		DatagramPacket sendPacket = new DatagramPacket( packetBytes, packetBytes.length, netLinkAddress, port );
		// A new socket for each send, closed even when send throws.
		DatagramSocket netLinkSocket = new DatagramSocket();
		try
		{
			netLinkSocket.send( sendPacket );
		}
		finally
		{
			netLinkSocket.close();
		}
	}
		
	/**
	 * Register an action for a given command.
	 * @param command
	 * @param action
	 */
	protected void registerAction( NetLinkCommand command, NetLinkAction action )
	{
		// One action per command; registering the same command again replaces the earlier action.
		actionMap.put( command, action );
	}
	
	/**
	 * Find the NetLinkAction registered for the given command.
	 * @return The registered action, or null if none
	 */
	protected NetLinkAction findAction( NetLinkCommand command )
	{
		return actionMap.get( command );
	}
	
	/**
	 * If a NetLinkAction exists for the given command then perform it and return the response;
	 * otherwise log the command, mark the packet as a negative response and return the response;
	 * in the event of an error, an exception is thrown.
	 * @param request
	 * @param response
	 * @return The passed in response NetLinkMessage, with or without modifications made through
	 * any registered NetLinkAction
	 */
	protected NetLinkMessage performAction( NetLinkMessage request, NetLinkMessage response ) throws NetLinkException
	{
		String lastMessage = "";
		NetLinkAction action = findAction( request.getCommand() );
		if( action != null )
		{
			try
			{
				action.perform( request, response );
				if( response.getPacketType().equals( NetLinkPacketType.Positive ) )
				{
					if( StrUtil.isEmpty( request.getAccountId() ) )
					{
						lastMessage = "performed a "+request.getCommand().getName()+" request";
					}
					else
					{
						lastMessage = "performed a "+request.getCommand().getName()+" request for account "+
							request.getAccountId();
					}
				}
				else if( response.getPacketType().equals( NetLinkPacketType.Negative ) )
				{
					// A "No Account Found" response data becomes the activity message itself.
					if (!StrUtil.isEmpty(response.getData()) && "No Account Found".equals(response.getData()) ) {
						lastMessage = response.getData();
					} else {
					if( StrUtil.isEmpty( request.getAccountId() ) )
					{
						lastMessage = "rejected a "+request.getCommand().getName()+" request";
					}
					else
					{
						lastMessage = "rejected a "+request.getCommand().getName()+" request for account "+
							request.getAccountId();
						}
					}
				}					
			}
			catch( NetLinkException ex )
			{
				if( StrUtil.isEmpty( request.getAccountId() ) )
				{
					lastMessage = "failed on a "+request.getCommand().getName()+" request";
				}
				else
				{
					lastMessage = "failed on a "+request.getCommand().getName()+" request for account "+
						request.getAccountId();
				}
				throw ex;
			}
		}
		else
		{
			// no action is registered for this command, so answer it negatively
			UnsupportedCommandAction unsupported = new UnsupportedCommandAction();
			// Answers Negative with InvalidParameter.
			unsupported.perform( request, response );
			if( StrUtil.isEmpty( request.getAccountId() ) )
			{
				lastMessage = "ignored an unsupported "+request.getCommand().getName()+" request";
			}
			else
			{
				lastMessage = "ignored an unsupported "+request.getCommand().getName()+" request for account "+
					request.getAccountId();
			}
		}
		addActivityMessage( lastMessage );
		return response;
	}
	
	/** Logs an unsupported command and responds Negative */
	private static class UnsupportedCommandAction implements NetLinkAction 
	{
		private static final long serialVersionUID = 9057532427615299268L;

		public void perform( NetLinkMessage request, NetLinkMessage response ) 
		throws NetLinkException
		{
			log.info( "Unexpected NetLink command "+request.getCommand().getName()+
					" ("+request.getCommand().getKey()+")"+"; responding Negative" );
			response.setPacketType( NetLinkPacketType.Negative );
			response.setDataFormat( NetLinkDataFormat.CommaDelimited );
			response.setData( NetLinkMessageFactory.getErrorMessage( NetLinkError.InvalidParameter ) );
		}
	}
		
	/**
	 * Logs a reset reported by the device.
	 */
	protected class ResetNotificationAction implements NetLinkAction 
	{
		private static final long serialVersionUID = -5354049850421935336L;

		public void perform( NetLinkMessage request, NetLinkMessage response ) 
		throws NetLinkException
		{
			log.debug( NetLinkDevice.this.getDescription()+" reported a reset." );
		}
	}
	
	/**
	 * Logs a service alert reported by the device.
	 */
	protected class ServiceAlertAction implements NetLinkAction 
	{
		private static final long serialVersionUID = -7750069639417462221L;

		public void perform( NetLinkMessage request, NetLinkMessage response ) 
		throws NetLinkException
		{
			log.error( NetLinkDevice.this.getDescription()+" reported a service alert." );
		}
	}
		
	/**
	 * Create an initial login request token common to all NetLink commands.
	 */
	protected LoginRequestToken createLoginRequestToken( NetLinkMessage request )
	{		
		LoginRequestToken loginRequestToken = new LoginRequestToken();
		if( request.isPinEnabled() && !StrUtil.isEmpty( request.getPin() ) )
		{
			loginRequestToken.setCardPin( request.getPin() );
		}
		// Login precedence: userless mode uses card data; a non-empty MEDIACODE of 0, 1 or 2 uses
		// card data; a PIN-enabled request uses account ID and PIN as user name and password;
		// anything else uses card data.
		if( configuration.isUserlessMode() )
		{
			loginRequestToken.setCardSwipeData( request.getAccountId() );
			loginRequestToken.setCardSwipe( true );
			if( request.isPinEnabled() ) 
			{
				loginRequestToken.setPassword( request.getPin() );
			}
		}
		else if( request.hasColumn( MEDIACODE_FIELD ) && request.getDataElement( MEDIACODE_FIELD ).length() > 0 )
		{
			String mediaCode = request.getDataElement( MEDIACODE_FIELD );
			if( mediaCode.equals( "0" ) )
			{
				loginRequestToken.setCardSwipeData( request.getAccountId() );
				loginRequestToken.setCardSwipe( true );
			}
			else if( mediaCode.equals( "1" ) )
			{
				loginRequestToken.setCardSwipeData( request.getAccountId() );
				loginRequestToken.setCardSwipe( true );
			}
			else if( mediaCode.equals( "2" ) )
			{
				loginRequestToken.setCardSwipeData( request.getAccountId() );
				loginRequestToken.setCardSwipe( true );
			}
			else
			{
				log.error( "Unknown NetLink request message media code: "+" "+mediaCode );
				// An unknown media code returns at once, without the PayPoint key, account key,
				// validation flag or TRANCODE set below.
				return loginRequestToken;
			}
				
			if( request.isPinEnabled() ) 
			{
				loginRequestToken.setPassword( request.getPin() );
			}
		}
		else if( request.isPinEnabled() )
		{
			// log in with the account ID as user name and the PIN as password
			loginRequestToken.setUsername( request.getAccountId() );
			loginRequestToken.setPassword( request.getPin() );
		}
		else
		{
			loginRequestToken.setCardSwipeData( request.getAccountId() );
			loginRequestToken.setCardSwipe( true );
		}
		loginRequestToken.setAllowCopyPINForPassword( true );

		loginRequestToken.setPayPointKey( configuration.getPayPointKey() );		
		loginRequestToken.setPointOfSaleAccountKey( configuration.getKey() );
		
		loginRequestToken.setValidateForPayPoint( true );
		
		String tranCode = null;
		try{
		 // TRANCODE is optional. A failed lookup leaves the transaction code null.
		 tranCode= request.getDataElement( NetLinkDevice.TRANCODE_FIELD );}catch(Exception e){ }
		loginRequestToken.setTranCode(tranCode);
		
		return loginRequestToken;
	}
	
	/**
	 * Authenticate the user to the NetLink device and associated PayPoint.
	 * @throws NetLinkException If the authentication fails, the account is not active,
	 * or the user does not have a Purse allowed at this device, or on any other error.
	 * @return The ValviZoUserToken if successfully found and authenticated, 
	 * or null in userless mode.
	 */
	protected final ValviZoUserToken authorizeUser( LoginRequestToken loginRequestToken )
	throws NetLinkException
	{
		ValviZoUserToken token = null;
		try
		{
			PayPoint paypoint = getPayPoint();
			// validate the PayPoint with the requested user
			loginRequestToken.setValidateForPayPoint( true );
			loginRequestToken.setPayPointKey( paypoint.getKey() );
			
			// PayPoint fields are set before this return, so a userless token is still validated
			// for this PayPoint.
			if( configuration.isUserlessMode() )
			{
				// no user to authorize in userless mode
				return token;
			}

			// append the PayPoint logon suffix to a typed user name that lacks it
			if( !loginRequestToken.isCardSwipe() &&
				!StrUtil.isEmpty( paypoint.getLogonIdSuffix() ) &&
				!loginRequestToken.getUsername().contains( paypoint.getLogonIdSuffix() ) )
			{
				loginRequestToken.setUsername( loginRequestToken.getUsername()+paypoint.getLogonIdSuffix() );
			}
			
			// the offline flag is not passed on to the server
			if( loginRequestToken != null && loginRequestToken.isOfflineRequest() )
			{
				// The offline flag is cleared before the server call, including for offline
				// debits.
				loginRequestToken.setOfflineRequest( false );
			}

			token = ConnectorToGTXClientBean.getInstance().authorizeUser( loginRequestToken );
			if( token == null )
			{
				throw new NetLinkException( NetLinkError.NoLogin, "Invalid login for "+loginRequestToken.getUsername() );
			}
			if( !token.getValviZoUser().isActive() )
			{
				throw new NetLinkException( NetLinkError.UserAcctDisabled, "Account not active" );
			}
			if( !token.getPurseBalances().isPayMethodAvailable( configuration.getPayMethod() ) )
			{
				throw new NetLinkException( NetLinkError.UserNotAllowed, "Account '"+token.getValviZoUser().getAccountID()+
						"' does not have a Purse that is allowed at the NetLink device '"+loginRequestToken.getPointOfSaleAccountKey()+
						"' PayPoint '"+loginRequestToken.getPayPointKey()+"'." );
			}
			
			// obtain the balance for the given PayMethod on this NetLink device
			performBalanceInquiry( loginRequestToken, token );
		}
		catch( NetLinkException ex )
		{
			throw ex;
		}
		catch( Throwable t )
		{
			// Any other error, including a null PayPoint, is reported as RuntimeError.
			throw new NetLinkException( NetLinkError.RuntimeError, 
				"Failed to authenticate account "+loginRequestToken.getUsername(), t );
		}
		
		return token;
	}
	
	/**
	 * Obtain the purse balance using the NetLink device's associated PayMethod, or in
	 * userless mode using the configured reader purse and its payment overrides.
	 * @throws NetLinkException is thrown if the user does not have a Purse assigned
	 * that is allowed at the current NetLink device's PayPoint, or on any other error.
	 */
	protected final void performBalanceInquiry( LoginRequestToken loginRequestToken, ValviZoUserToken userToken )
	throws NetLinkException
	{
		try
		{
			if( !configuration.isUserlessMode() )
			{
				if( userToken == null )
				{
					throw new NetLinkException( NetLinkError.NoLogin, "No login session" );
				}
				if( !userToken.getValviZoUser().isActive() )
				{
					throw new NetLinkException( NetLinkError.UserAcctDisabled, "Account not active" );
				}
			}
			else if( configuration.getReaderPurseKey() == null )
			{
				throw new NetLinkException( NetLinkError.FeatureDisabled, "No passthrough purse set" );
			}
			
			// Cleared first, so a failure below leaves no balance from an earlier user for
			// getPurseBalance to return.
			purseBalance = null;
	
			if( !configuration.isUserlessMode() )
			{
				userToken.getPurseBalances().setTranServerConnectors(
						new ConnectorBalanceInquiryConnectorFactory() );
				
				PaymentToken paymentToken = PaymentTokenFactory.createBasicPaymentToken( userToken );
				paymentToken.setPayPointKey( configuration.getPayPointKey() );
				paymentToken.setTranCode( loginRequestToken.getTranCode());
				purseBalance = userToken.getPurseBalances().getPurseBalanceByPayMethod( 
						configuration.getPayMethod(), paymentToken );
			}
			else
			{
				purseBalance = new PurseBalance();
				purseBalance.setAccountKey( configuration.getKey() );
	
				// Userless mode builds the balance from the configured reader purse and this
				// terminal's payment overrides, then refreshes it against the presented card.
				Purse readerPurse = ConnectorToGTXClientBean.getInstance().getPurse( configuration.getReaderPurseKey() );
				
				String[] paymentOverrides = ConnectorToGTXClientBean.getInstance()
						.getTerminalPaymentOverrides( configuration.getKey(), 
								configuration.getReaderPurseKey(), configuration.getPayPointKey() );
	
				purseBalance.setActive( readerPurse.isActive() );
				purseBalance.setPayMethod( readerPurse.getPayMethod() );
				purseBalance.setPurseKey( readerPurse.getKey() );
				purseBalance.setPurseName( readerPurse.getPurseName() );
				if( paymentOverrides != null )
				{
					purseBalance.setPaymentOverrides(paymentOverrides);
				}
				
				// retrieve the PayPointPurse to find the linked tran server
				PayPointPurse paypointPurse = 
					ConnectorToGTXClientBean.getInstance().getPayPointPurse( configuration.getPayPointKey(), readerPurse.getKey() );
				// The reader purse must be linked to this PayPoint; its tran server, if any,
				// serves the balance inquiry.
				if( paypointPurse == null )
				{
					log.warn( "No purse configured for NetLink device named "+configuration.getAccountID() );
					throw new NetLinkException( NetLinkError.UserNotAllowed, "Account not allowed at this device" );
				}
				if( paypointPurse.getTranServerKey() != null )
				{
					purseBalance.setTranServerKey( paypointPurse.getTranServerKey() );
				}
				purseBalance.setBalanceInquiryConnector( 
						new ConnectorBalanceInquiryConnectorFactory().getBalanceInquiryConnection( purseBalance ) );
				
				PaymentToken paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForNetLink( configuration, purseBalance );
				
				// pass along the card number and PIN from the request
				paymentToken.setCardNo( loginRequestToken.getCardSwipeData() );				
				paymentToken.setCardPresent( true );
				if (!StrUtil.isEmpty(loginRequestToken.getCardPIN())) {			
					paymentToken.setPin( loginRequestToken.getCardPIN() );
				}
				
				purseBalance.refreshBalance(paymentToken);
			}
			if( purseBalance == null )
			{
				throw new NetLinkException( NetLinkError.UserNotAllowed, "Account not allowed at this device"); 
			}
		}
		catch( NetLinkException ex )
		{
			throw ex;
		}
		catch( Throwable t )
		{
			throw new NetLinkException( NetLinkError.RuntimeError, t );
		}
	}
	
	/**
	 * Retrieve the purse balance that was set by a previous balance inquiry.
	 * @throws NetLinkException if no purse balance is set.
	 */
	protected final PurseBalance getPurseBalance() throws NetLinkException
	{
		if( purseBalance == null )
		{
			throw new NetLinkException( NetLinkError.SessionNotStarted, "No active login session" );
		}
		return purseBalance;
	}
		
	/**
	 * Retrieve the current balance from the purse balance that was set by 
	 * a previous balance inquiry.
	 * If the NetLink device has credit enabled then the current balance
	 * returned is the actual purse balance plus credit; for an external PayMethod
	 * it is the sum of the credit breakdown limits, or the credit limit;
	 * otherwise it is simply the actual purse balance.
	 * @throws NetLinkException if no purse balance is set.
	 */
	protected final Price getCurrentBalance() throws NetLinkException 
	{
		if( configuration.isAllowCredit() )
		{
			return getPurseBalance().getBalancePlusCredit();
		}
		else
		{		
			PurseBalance purseBalance = getPurseBalance();
	        if( purseBalance.getPayMethod().isBaseType( PayMethodType.EXTERNAL ) )
	        {
	        	// Example: credit breakdown limits of 5.00 and 2.50 give 7.50. With no breakdown,
	        	// the credit limit is returned.
	        	if( getPurseBalance().getCreditBreakdownList().size() > 0 )
	        	{
	        		Price balance = new Price( 0 );
	            	for( CreditBreakdownEntry creditBreakdownEntry : getPurseBalance().getCreditBreakdownList() )
	        		{
	        			balance = balance.add( creditBreakdownEntry.getLimit() );
	        		}
	            	return balance;
	        	}
	        	else
	        	{
	        		return getPurseBalance().getCreditLimit();
	        	}
	        }
	        else
	        {
	        	return getPurseBalance().getBalance();
	        }
		}
	}
	
	/**
	 * A convenience method that returns the current balance in whole pennies as a String.
	 * @return The balance formatted as a string for the NetLink device 
	 * @throws NetLinkException if no purse balance is set.
	 */
	protected final String getBalanceInUnits() throws NetLinkException
	{
		// Example: a balance of 12.34 is sent as "1234".
		return Integer.toString( getCurrentBalance().toWholePennies() );
	}
	
	/**
	 * Increase the balance on the user account to reflect the amount entered in the NetLink device
	 * for credit, referred to as "recharge"
	 */
	protected final void credit( NetLinkMessage request )
	throws NetLinkException
	{
		// Zero or negative amounts are rejected before any login.
		if( request.getCreditAmount() <= 0 )
		{
			throw new NetLinkException( NetLinkError.InvalidParameter, 
				"Invalid request for credit amount: "+request.getCreditAmount() );
		}
		
		try
		{	
			LoginRequestToken loginRequestToken = createLoginRequestToken( request );
			ValviZoUserToken token = authorizeUser( loginRequestToken );
						
			PaymentToken paymentToken;
			if( !configuration.isUserlessMode() )
			{	
				// create the basic payment token with the requested PayMethod
				if( PayMethodType.UNIFIED.equals( configuration.getPayMethod() ) )
				{
					paymentToken = PaymentTokenFactory
						.createPaymentTokenForNetLink( token, configuration, 
								token.getPurseBalances().getAvailablePurseBalances(), getPurseBalance() );
				}
				else
				{
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetLink( 
						token, configuration, getPurseBalance() );
				}
			}
			else
			{	
				// create a payment token with the purse balance of the reader purse
				paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForNetLink( configuration, getPurseBalance() );
				
				// pass along the card number from the request
				paymentToken.setCardNo( loginRequestToken.getCardSwipeData() );
				
				paymentToken.setCardPresent( true );
			}
			paymentToken.setExtTranNo( request.getTranNo() );
			// Recorded as a cash deposit at a NetLink pay station.
			paymentToken.setPaymentSource( PaymentSourceType.PAYMENT_SOURCE_CASH.getId() );
			paymentToken.setPayStationType( PayStationType.PAY_STN_NETLINK );
			paymentToken.setPayReasonType( PayReasonType.PAY_REASON_DEPOSIT );

			ConnectorToGTXClientBean.getInstance().creditPurseBalance( 
					paymentToken, new Price( request.getCreditAmount() ) );
			
			// after the credit operation has completed, retrieve the updated balance
			performBalanceInquiry( loginRequestToken, token );
		}
		catch( NetLinkException ex )
		{
			throw ex;
		}
		catch( Throwable t )
		{
			throw new NetLinkException( NetLinkError.RuntimeError, 
				"NetLink credit operation failed for account "+request.getAccountId(), t );
		}
	}
	
	/**
	 * Reduce the balance on the user account to reflect the amount entered in the NetLink device
	 * for debiting (or reducing from the balance, as if making a purchase)
	 */
	protected final void debit( NetLinkMessage request )
	throws NetLinkException
	{
		if( request.getDebitAmount() <= 0 )
		{
			throw new NetLinkException( NetLinkError.InvalidParameter, 
				"Invalid request for debit amount: "+request.getDebitAmount() );
		}
		
		try
		{	
			LoginRequestToken loginRequestToken = createLoginRequestToken( request );
			ValviZoUserToken token;
			
			// Offline debits always run a balance inquiry here. Online userless debits rely on a
			// balance already loaded on this device; if none is loaded, getPurseBalance throws
			// SessionNotStarted.
			if( request.getDataElement( ONLINE_FIELD ).equals( OFFLINE ) )
			{
				// mark the login request as an offline request
				loginRequestToken.setOfflineRequest( true );
				token = authorizeUser( loginRequestToken );
				performBalanceInquiry( loginRequestToken, token );
			}
			else
			{
				token = authorizeUser( loginRequestToken );
			}
			PaymentToken paymentToken;
			if( !configuration.isUserlessMode() )
			{
				// create the basic payment token with the requested PayMethod
				if( PayMethodType.UNIFIED.equals( configuration.getPayMethod() ) )
				{
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetLink( token, configuration, 
							token.getPurseBalances().getAvailablePurseBalances(), getPurseBalance() );
				}
				else
				{
					paymentToken = PaymentTokenFactory.createPaymentTokenForNetLink( 
						token, configuration, getPurseBalance() );
				}
			}
			else
			{
				paymentToken = PaymentTokenFactory.createUserlessPaymentTokenForNetLink( configuration, getPurseBalance() );
				// pass along the card number from the request
				paymentToken.setCardNo( loginRequestToken.getCardSwipeData() );
				paymentToken.setCardPresent( true );
			}
			paymentToken.setExtTranNo( request.getTranNo() );
			paymentToken.setPayStationType( PayStationType.PAY_STN_NETLINK );
			paymentToken.setPayReasonType( PayReasonType.PAY_REASON_COPIER );
			
			// look for the same transaction number within the last week
			Calendar weekAgo = new GregorianCalendar();
		    weekAgo.add( Calendar.DAY_OF_MONTH, -DateUtil.DAYS_IN_WEEK);
			boolean repeatTran = false;
			try
			{
				List<PaymentJournal> paymentJournalEntries = 
						ConnectorToGTXClientBean.getInstance().findDuplicatePaymentJournalEntry(
								configuration.getKey(), paymentToken.getExtTranNo(), 
								DateUtil.cal2Timestamp( weekAgo ) );
				if( paymentJournalEntries.size() > 0 )
				{
					repeatTran = true;
				}
			}
			catch( Exception ex )
			{
				log.warn( "Exception while checking for duplicate transaction, skipping dupe check: "+
					ex.getMessage(), ex );
			}

			if( !repeatTran )
			{
				PaymentReceipt paymentReceipt = null;
				paymentToken.setTranCode( loginRequestToken.getTranCode());
				
				try
				{
					paymentReceipt = ConnectorToGTXClientBean.getInstance().debitPurseBalance( 
						paymentToken, new Price( request.getDebitAmount() ), false, new Timestamp( System.currentTimeMillis() ) );
					// A null receipt counts as a failed debit.
					if( paymentReceipt == null )
					{
						// report the failed debit to the handler below
						log.info( "Payment Receipt is null for Account ID "+paymentToken.getUserAccountID() );
						throw new Exception( "Account credit limit exceeds" );
					}
				}
				catch( Exception ex )
				{
					// Online failures are reported as CredLimitExceed. Offline failures are
					// rethrown and reach the device as RuntimeError through the outer catch.
					if( request.getDataElement( ONLINE_FIELD ).equals( ONLINE ) )
					{
						throw new NetLinkException( NetLinkError.CredLimitExceed, 
								"NetLink device debit operation failed for account "+request.getAccountId(), ex );
					}
					else
					{
						// during an Offline Request, allow the caller to know that the debit failed
						throw ex;
					}
				}
				String user = ( token == null ? " " : token.getValviZoUser().getAccountID() );
				log.debug( "Debited "+paymentReceipt.getTotalPaidAmount()+" from account "+
					user+" for NetLink device "+configuration.getTerminalID() );
			}
			else
			{
				log.info( "Repeat Transaction "+request.getTranNo()+" from NetLink device "+
					configuration.getTerminalID()+"; sending acknowledgment" );
			}
			// after the operation has completed, retrieve the updated balance
			performBalanceInquiry( loginRequestToken, token );
			if( !configuration.isUserlessMode() )
			{
				// the user's purse in the token still holds the balance from before the debit
				getPurseBalance().invalidate();
				getPurseBalance().refreshBalance( paymentToken );
			}
		}
		catch( NetLinkException ex )
		{
			throw ex;
		}
		catch( Throwable t )
		{
			throw new NetLinkException( NetLinkError.RuntimeError, 
				"NetLink device debit operation failed for account "+request.getAccountId(), t );
		}
	}
}
