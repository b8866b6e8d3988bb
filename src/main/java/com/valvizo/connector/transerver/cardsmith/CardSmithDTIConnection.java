/*
 * Opens a plain or TLS socket to a CardSmith DTI server, writes one request at a time and collects
 * the reply text until the closing isomsg tag. The profile must be set first, because open reads
 * its environment for the host, the port and the kind of socket. open also creates the streams
 * that execute and close use. execute wraps the send and the read, times the pair and stores the
 * elapsed milliseconds on the response.
 */
package com.valvizo.connector.transerver.cardsmith;

import com.valvizo.system.SystemProperties;
import com.valvizo.tls.TLSUtil;
import com.valvizo.types.CardSmithEnvironmentType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.CardSmith;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Socket connection to a CardSmith DTI server; sends a message terminated by a line feed
 * and reads the reply up to the closing isomsg tag.
 */
class CardSmithDTIConnection 
{
    private static final Logger log = LoggerFactory.getLogger(CardSmithDTIConnection.class);
    private static final boolean includeHexDumpInDebugMode = Boolean.getBoolean("protocol.hexdumps");


    /**
     * Only open reads this, so a profile set after open changes nothing until the next open.
     */
    private CardSmith cardSmithProfile;
    
    private Socket socket = null;
    private InputStreamReader reader = null;
    private OutputStream writer = null;
    /**
     * Stays -1 until open; close uses it only to write its debug line.
     */
    private long timeOpened = -1;
    private byte[] cryptoKeyBytes = null;
    private byte[] buffer = new byte[2048];
    
    public CardSmithDTIConnection() 
    {
        
    }
    
	public CardSmith getCardSmithProfile()
	{
		return cardSmithProfile;
	}

	public void setCardSmithProfile(
		CardSmith cardSmithProfile)
	{
		this.cardSmithProfile = cardSmithProfile;
	}

	public void open() throws IOException 
    {
        timeOpened = System.currentTimeMillis();

        // the settings cardsmith.host and cardsmith.port, when set, replace the environment's host and port
        SystemProperties sysProps = SystemProperties.getInstance();
        // An empty host setting or a port of zero or less falls back to the environment, so each
        // of the two can be overridden on its own.
        String host = StrUtil.isEmpty(sysProps.getCardSmithHost()) ? cardSmithProfile.getEnvironment().getHostURL() : sysProps.getCardSmithHost();
        int port = sysProps.getCardSmithPort() > 0 ? sysProps.getCardSmithPort() : cardSmithProfile.getEnvironment().getPort();

        // only the production and TLS test environments use an encrypted socket
        if (!cardSmithProfile.getEnvironment().equals(CardSmithEnvironmentType.Prod) && 
        	!cardSmithProfile.getEnvironment().equals(CardSmithEnvironmentType.TestTLS))
        {
        	socket = new Socket(host, port);
        } 
        else
        {
             socket = TLSUtil.getTLSSocketFactory().createSocket(host, port);
        }
        // Any read that waits more than 10000 ms throws SocketTimeoutException, so a silent server
        // ends receiveReply with an exception instead of blocking it.
        socket.setSoTimeout(10000);
        
        // Replies are decoded as UTF-8, while requests go out as the raw bytes returned by
        // writeData.
        reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
        writer = socket.getOutputStream();
    }


    public CardSmithDTIResponse execute(CardSmithDTIMessage request) throws IOException 
    {
        CardSmithDTIResponse response;
        
        // The elapsed time covers both the write and the full read; for example, a 3000 ms round
        // trip exceeds 2500 and is logged at info level.
        long start = System.currentTimeMillis();
        
        // send
        sendCommand( request );
        
        // receive
        response = receiveReply();

        // process response time
        long end = System.currentTimeMillis();
        response.setExecutionTime(end-start);
        if (response.getExecutionTime() > 2500) 
        {
            log.info("Slow CardSmith Server response: " + response.getExecutionTime() + "ms for a type " + request.getMessageType().getName() + " transaction");
        }

        if(log.isDebugEnabled())
        {
            // The request is serialised again here only for the log, after the exchange has
            // finished.
            log.debug("CardSmithDTI request:\n" + new String(request.writeData()) );
        }
        if(log.isDebugEnabled())
        {
            log.debug("CardSmithDTI response:\n" + response.getOriginatingXML());
        }

        return response;
    }
    
    public void close() throws IOException 
    {
    	// Only connections held open for more than 1000 ms are reported, and only at debug level.
    	if ((socket != null) && log.isDebugEnabled()) 
        {
            long totalTimeOpened = System.currentTimeMillis() - timeOpened;
            if (totalTimeOpened > 1000)
                log.debug("CardSmith connection closing; was in use for " + totalTimeOpened + " milliseconds");
        }
        
        // Each member is checked for null, so close after a failed or missing open skips the parts
        // that were never created; the socket is closed last.
        if (writer != null) writer.close();
        if (reader != null) reader.close();
        
        if (socket != null) socket.close();
    }

    private void sendCommand(CardSmithDTIMessage request) throws IOException 
    {
        writer.write(request.writeData());
        // The single LF byte after the payload marks the end of the request; flush pushes both
        // onto the wire.
        writer.write(10); // LF
        writer.flush();

    }

    private CardSmithDTIResponse receiveReply() throws IOException 
    {
    	// A new BufferedReader is wrapped around the shared reader on each call.
    	BufferedReader in = new BufferedReader(reader);
    	
    	// read response
    	String input;
    	StringBuilder stringBuilder = new StringBuilder();  
    	boolean endOfMessage = false;
    	
    	// Lines are joined without their line breaks, and reading stops at the first line that
    	// holds the closing tag. If the server closes the stream first, whatever was read,
    	// possibly nothing, still becomes the response.
    	while(!endOfMessage && ((input = in.readLine()) != null))
    	{
    	    stringBuilder.append(input);
    	    
    	    // we have built a full response; stop reading
    	    if(input.contains("</isomsg>"))
    	    {
    	    	endOfMessage = true;
    	    }
    	}
    	
    	return new CardSmithDTIResponse(stringBuilder.toString());    	
    }
    
    private boolean isEncrypted() 
    {
        return cryptoKeyBytes != null;
    }

}
