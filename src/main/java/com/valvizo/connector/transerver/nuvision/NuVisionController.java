package com.valvizo.connector.transerver.nuvision;

import com.valvizo.exception.AppException;
import com.valvizo.threading.Semaphore;
import com.valvizo.value.NuVision;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class that controls the NuVision transaction server dialog.   A
 * connection to the NuVision server is opened for each request and closed
 * once the request completes.
 */
public class NuVisionController {
	private static final Logger log 			= LoggerFactory.getLogger( NuVisionController.class );
	private static final int MAX_CONNECTIONS	= 1;

	/**
	 * Every request to every server passes through this one semaphore, so it also serialises
	 * updates to nextCtlNo and the status map.
	 */
	private static final Semaphore semaphore				= new Semaphore( 0, MAX_CONNECTIONS );
	private static final NuVisionController theInstance		= new NuVisionController();
	/**
	 * Keyed by NuVision.getKey(). A server with no entry counts as offline.
	 */
	private static final Map<Integer, Boolean> keyToIsOnlineMap = new HashMap<Integer, Boolean>();
	
	/**
	 * Holds the control number from the last reply that was received.
	 */
	private int nextCtlNo = 0;

	public static NuVisionController getInstance() {
		return theInstance;
	}

	private NuVisionController() {}
	
	/**
	 * Reports offline until a request to that server has returned a response.
	 */
	public boolean isOnline( NuVision nuvision ) {
		Boolean onlineStatus = keyToIsOnlineMap.get( nuvision.getKey() );
		if( onlineStatus != null )
			return onlineStatus.booleanValue();
		else
			return false;
	}

	/*
	 * Sends the request to the specified NuVision transaction server and returns
	 * its response, updating the server's online status accordingly.
	 */
	public NuVisionPacket execute( NuVision nuvision, NuVisionPacket request ) throws AppException, IOException {
		
		/*
		 * Ensure the provided request is valid before continuing
		 */
		request.validate();

		// A zero result enters the exchange; any other result returns null without contacting the
		// server.
		if( semaphore.waitForSingleObject() == 0 ) {
			try {
				// This default is returned only when open or exec throws. A null from exec
				// replaces it, so callers must handle null as well.
				NuVisionPacket response = new NuVisionPacket();
				response.setSubType( PacketSubType.FailWithMessage );
				response.setMessage( "Transaction failed to complete" );

				// Assume comms failure (and update return/response later)
				NuVisionConnection conn = null;
				try {
					conn = new NuVisionConnection();
					conn.open( nuvision.getServer(), nuvision.getPort(), nuvision.getCryptoKey() );
	
					response = conn.exec( request );
					if( response != null ) {
						nextCtlNo = response.getCtlNo();
						keyToIsOnlineMap.put( nuvision.getKey(), Boolean.TRUE );
					} else {
						keyToIsOnlineMap.put( nuvision.getKey(), Boolean.FALSE );
					}
				} catch( Exception ex ) {
					log.error( "Failed to complete NuVision " + request.getType().getDescription() + " request for account " + request.getCard() + ": " + ex.getMessage(), ex );
					log.info( "Flagging NuVision as offline until next successful transaction" );
					keyToIsOnlineMap.put( nuvision.getKey(), Boolean.FALSE );
				} finally {
					if( conn != null )
						conn.close();
				}

				/*
				 * Dump the response (only if DEBUG logging is enabled)
				 */
				if( log.isDebugEnabled() && response != null )
					dumpResponse( request, response );
				return response;
			} finally {
				// Released on every path out of the exchange, including exceptions and the normal
				// return.
				semaphore.releaseSemaphore( 1 );
			}
		}
		return null;
	}

	private static void dumpResponse( NuVisionPacket request, NuVisionPacket response ) {
		log.debug( request.getTypeDescription() + " -- " + response.getSubType().getDescription() );
		log.debug( "  Account: " + request.getCard() + "  Amount: " + response.getAmount() + "  Ctl #: " + response.getCtlNo() + "  Message: " + response.getMessage() );
	}
}
