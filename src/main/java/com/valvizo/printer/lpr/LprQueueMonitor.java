/*
 * Listens on TCP port 7771 for LPRng log connections from local addresses, reads each line as a
 * URI-decoded set of properties, and turns the "value" notifications for registered printers into
 * job state changes on the shared AgentService. Printers are registered in the static
 * name-to-index map through addQueue, removeQueue and removeAllQueues; the service reference is
 * also static and is set by the constructor. Redirects take two notifications: a
 * "completed?sending?'df" or "LPC?move" entry for a job flagged for redirect stores a
 * RedirectTracker under its trace or prstatus value, and a later CREATE whose STATE equals that
 * key links the new job to the source job and clears the source's redirect flags. shutdown ends
 * run by clearing the flag and closing the server socket.
 */
package com.valvizo.printer.lpr;

import com.valvizo.extended.PrintJobRedirectData;
import com.valvizo.queue.JobState;
import com.valvizo.service.AgentService;
import com.valvizo.system.SystemProperties;
import com.valvizo.xmlrpc.AgentToGTXClientBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LprQueueMonitor extends Thread
{
	private static final Logger log = LoggerFactory.getLogger(LprQueueMonitor.class);
    // Key is LPR Queue name, value is GO:Print queue index
    private final static Map<String, Integer> queueNamesToNumbers = new HashMap<String, Integer>();

    /**
     * Static, so every instance shares one service, and each constructor call replaces it; run
     * reads it for every job state change.
     */
    private static AgentService service;
    
    // Key is redirect tracking code, value tracks the redirected source job
    private final Map<String, RedirectTracker> lprRedirectMap = new HashMap<String, RedirectTracker>();

    private boolean keepRunning = true;
    /**
     * Stays null until run binds the port; shutdown closes it to unblock accept.
     */
    private ServerSocket serverSocket = null;

    public LprQueueMonitor(AgentService service)
    {
        super("LprQueueMonitor");
        LprQueueMonitor.service = service;
    }
   
    public static char hex2Char(String value)
    {
    	// Parses the text as a base-16 integer and narrows it to a char, e.g. "41" gives 65, which
    	// is 'A'; non-hex text throws NumberFormatException.
    	return (char)Integer.parseInt(value, 16);
    }
    
	/**
	 * Method to add a single queue by name and the associated queue index to
	 * the static map monitored by the LPR Listener thread. 
	 * @param queueName Name of queue to be added
	 * @param queueNo Index of queue to be added
	 */
	public static void addQueue(String queueName, int queueNo)
	{
		// A name that is already registered keeps only the newest queue index.
		queueNamesToNumbers.put(queueName, queueNo);
		log.info("Added q" + queueNo + ' ' + queueName + " to LPR Listener");
	}

	/**
	 * Method to remove all queues being monitored by the LPR Listener thread.
	 * @return The number of queues that were removed from the static queueNames map
	 */
	public static int removeAllQueues()
	{
		// The count is taken before clearing, so the caller learns how many queues were dropped,
		// or 0 when none were registered.
		int queueCount = queueNamesToNumbers.size();
		if (queueCount > 0)
		{
			queueNamesToNumbers.clear();
			log.info("Removed all printers from LPR Listener");
		}
		return queueCount;
	}
	
	/**
	 * Method to remove a queue name from the static queueNames map
	 * @param queueName Name of queue to be removed from the static map
	 */
	public static void removeQueue(String queueName)
	{
		// Removing a name that was never added does nothing and logs nothing.
		if (queueNamesToNumbers.containsKey(queueName))
		{
			int queueNo = queueNamesToNumbers.remove(queueName).intValue();
			log.info("Removed q" + queueNo + ' ' + queueName + " from LPR Listener");
		}
	}
		
	/**
	 * Method to perform URI decoding.
	 * @param iString Source string requiring URI decoding.
	 * @return Decoded string.
	 */
	public static String uriDecode(String iString)
	{
		StringBuilder sb = new StringBuilder();
		
		int ii = 0;
		// Expects two hex digits after every '%'; if fewer follow, substring or parseInt throws.
		while (ii < iString.length())
		{			
			char cc = iString.charAt(ii);
	
			switch(cc)
			{
				case '%':
					// Replaces "%XY" with one char, and the skip of 2 here plus the increment
					// below moves past all three chars, e.g. "a%20b" becomes "a b".
					sb.append(hex2Char(iString.substring(ii + 1, ii + 3)));
					ii += 2;
					break;
				default:
					sb.append(cc);
					break;
			}
			ii++;
		}
		return sb.toString();
	}

    public void shutdown()
    {
        this.keepRunning = false;
        try
        {
            // Closing the socket makes the accept blocked in run throw, and the cleared flag above
            // lets run log that as a normal stop.
            this.serverSocket.close();
        }
        catch(IOException ex)
        {
            log.error("Failed to close LPR server socket. This means that the service needs to be restarted in order to release the port bind.", ex);
        }
        this.interrupt();
    }

    private Properties getNextLPRngLogEntry(BufferedReader in) throws IOException
    {
        String inputLine;

        // End of stream returns null, which ends the entry loop for the current connection.
        if((inputLine = in.readLine()) == null) return null;

        inputLine = uriDecode(inputLine);

        Properties props = new Properties();
        // The decoded line is loaded through a byte stream in the platform charset
        props.load(new ByteArrayInputStream(inputLine.getBytes()));
        return props;
    }

    private static boolean isLocalAddress(InetAddress addr)
    {
        try
        {
            // Accepts loopback addresses or addresses bound to one of this host's interfaces; a
            // failed interface lookup counts as non-local.
            return addr.isLoopbackAddress() || NetworkInterface.getByInetAddress(addr) != null;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    public void setLPRRedirectTracker(String key, RedirectTracker tracker)
	{
		// Storing a second tracker under the same key replaces the first.
		lprRedirectMap.put(key, tracker);
	}

	public RedirectTracker getLPRRedirectTracker(String key)
	{
        // Returns null for an unknown key, which run treats as a CREATE with no pending redirect.
        if (lprRedirectMap.containsKey(key))
        	return lprRedirectMap.get(key);

        return null;
	}

	public void removeLPRRedirectTracker(String key)
	{
        if (lprRedirectMap.containsKey(key))
        {
        	lprRedirectMap.remove(key);
        }
	}

	public void run()
	{
		log.info("Start LPR Queue Monitor on port 7771");

        keepRunning = true;

        // Stays null unless verbose mode opened the private lprng.log file; every write below
        // checks for null.
        PrintWriter logpw = null;
        String logmsg = null;

		try
		{			
			// If verbose mode, open a private logger
            SystemProperties sysProps = SystemProperties.getInstance();
            if (sysProps.isVerboseEnabled())
			{
                FileOutputStream logos = new FileOutputStream(
                        new File(SystemProperties.getInstance().getLogsDirectory(), "lprng.log"));
                logpw = new PrintWriter(logos, true);
			}
		}
		catch (Exception ex)
		{
			// Failure here only disables the private log; the listener still starts.
			log.warn("Failed to open lprng.log file");
		}

		try
		{
			// A bind failure falls to the outer catch while keepRunning is still true, so it is
			// logged as an error and run ends.
			serverSocket = new ServerSocket(7771);			
			Socket socket = null;
            // accept blocks, so keepRunning is only checked between connections; shutdown gets out
            // of the wait by closing the socket.
            while(keepRunning && ((socket = serverSocket.accept()) != null))
            {
                InetAddress callerAddr = socket.getInetAddress();
                // Non-local callers are closed before anything is read from them.
                if (!isLocalAddress(callerAddr))
                {
                    log.warn("Rejected LPR log connection from non-local IP " + callerAddr);
                    socket.close();
                    continue;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                
                if(log.isDebugEnabled())
                    log.debug("[ connection opened from IP " + callerAddr + " ]");

                // A connection may carry several line-separated log entries
                Properties props;
                try
                {
                    // Any exception while handling an entry ends only this connection; it is
                    // logged below and the socket is still closed before the next accept.
                    while(keepRunning && ((props = getNextLPRngLogEntry(in)) != null))
                    {
                        if(logpw != null)
                        {
                            logpw.println();
                            props.list(logpw);
                            logpw.flush();
                        }

                        // Entries for printers not in the map, and entries without a "value"
                        // property, are skipped.
                        String printerName = props.getProperty("printer","");
                        if(queueNamesToNumbers.containsKey(printerName))
                        {
                            if (props.containsKey("value"))
                            {
                                // A missing number becomes job 0; a non-numeric one throws and
                                // ends the connection.
                                int jobNo = Integer.parseInt(props.getProperty("number","0"));
                                int queueNo = queueNamesToNumbers.get(printerName);
                                
                                // The value is decoded a second time, so "%2520" becomes "%20"
                                // after the first pass and " " after this one.
                                String value = uriDecode((String)props.get("value"));
                                props.put("value", value);
                                
                                logmsg = "**LPR** q" + queueNo + ' ' + printerName + " job " + jobNo + " VALUE: " + value;
                                if (logpw != null)
                                    logpw.println(logmsg);

                                if (value.compareTo("CREATE") == 0)
                                {
                                    if (props.containsKey("STATE"))
                                    {
                                        // LPR job will be redirected
                                        String key = props.getProperty("STATE");
                                        RedirectTracker tracker = getLPRRedirectTracker(key);
                                        if (tracker != null)
                                        {
                                            if(log.isDebugEnabled())
                                                log.debug("**LPR** - Redirect notification, " + " Old=" + tracker.getSourcePrinter() + ' ' + tracker.getSourceJobNo() + " New = " + printerName + ' ' + jobNo);
                                            try
                                            {
                                                // The database is updated only for monitorable
                                                // queues, but the source job's flags below are
                                                // cleared either way.
                                                if (AgentService.isMonitorable(service.getPrintQueue(queueNo)))
                                                {
                                                    if (log.isDebugEnabled())
                                                        log.debug("Update Database with new info");
                                                    
                                                    // Pairs the source queue and job from the tracker
                                                    // with the new queue and job, both on this agent's
                                                    // print server key.
                                                    PrintJobRedirectData printJobRedirectData = new PrintJobRedirectData(service.getPrintServerKey(),queueNamesToNumbers.get(tracker.getSourcePrinter()), tracker.getSourceJobNo(), service.getPrintServerKey(), queueNo, jobNo);
                                                    AgentToGTXClientBean.getInstance().redirectCurrentPrintJob(printJobRedirectData);
                                                    // The release flag was captured from
                                                    // isJobRedirectAndRelease when the tracker was
                                                    // stored, so the new job is released automatically
                                                    // only for redirect-and-release jobs.
                                                    if (tracker.isRelease())
                                                    {
                                                        if (log.isDebugEnabled())
                                                            log.debug("Release redirected q" + queueNo + " job " + jobNo);
                                                        service.releasePrintJob(queueNo, jobNo);
                                                    }
                                                }
                                            }
                                            catch(Exception ex)
                                            {
                                                log.error("Error updating redirected q" + queueNo + " job " + jobNo + " to database", ex);
                                            }
                                            // Get rid of the redirect flags in the marked source job
                                            int sourceQueueNo = queueNamesToNumbers.get(tracker.getSourcePrinter());
                                            // Clearing the redirect flag and state of the source
                                            // job ends its part in the redirect.
                                            service.setJobRedirect(sourceQueueNo, tracker.getSourceJobNo(), false);
                                            service.setJobState(sourceQueueNo, tracker.getSourceJobNo(), null);
                                            
                                            // Removing the tracker means each key answers only one
                                            // CREATE.
                                            removeLPRRedirectTracker(key);
                                        }
                                        else if (AgentService.isMonitorable(service.getPrintQueue(queueNo)))
                                        {
                                            // A CREATE with no pending redirect is a new job: it
                                            // is marked Process and processing is started.
                                            service.setJobState(queueNo, jobNo, JobState.Process);
                                            
                                            service.runProcess();
                                        }
                                    }
                                    else
                                    {
                                        // The same handling as a CREATE with no pending redirect,
                                        // for entries without STATE.
                                        if (AgentService.isMonitorable(service.getPrintQueue(queueNo)))
										{
											service.setJobState(queueNo, jobNo, JobState.Process);
                                            
											service.runProcess();
										}
                                    }
                                }
                                else if (value.compareTo("PRINTING") == 0 || 
                                        value.compareTo("LPC?release") == 0 ||
                                        value.compareTo("LPC?release") == 0)
                                {
                                    // No job state change for these notifications
                                }
                                else if (value.startsWith("completed?sending?'df") || value.startsWith("LPC?move"))
                                {
                                    // Trackers are created only for jobs the service has flagged
                                    // for redirect, with or without release.
                                    if (service.isJobRedirect(queueNo, jobNo) || service.isJobRedirectAndRelease(queueNo, jobNo))
                                    {
                                        // Companion state to the create of a detected redirection:
                                        // Setup a tracker and wait for CREATE to fire
                                        String key = null;
                                        // Moves are keyed by the trace property, other sends by
                                        // prstatus; the later CREATE must carry the same text as
                                        // STATE.
                                        if (value.startsWith("LPC?move"))
                                            key = props.getProperty("trace");
                                        else
                                            key = props.getProperty("prstatus");

                                        if (key != null)
                                        {
                                            if(log.isDebugEnabled())
                                                log.debug("Redirect q" + queueNo + " job " + jobNo + " key: " + key);

                                            // The source printer and number are read from this
                                            // entry, so the later CREATE can find the source queue
                                            // index through the map.
                                            setLPRRedirectTracker(key, new RedirectTracker(props.getProperty("printer"), Integer.parseInt(props.getProperty("number","0")), service.isJobRedirectAndRelease(queueNo, jobNo)));
                                        }
                                        else if(log.isDebugEnabled())
                                            log.debug("Redirect q" + queueNo + " job " + jobNo + " no-key");
                                    }
                                }
                                else if (value.compareTo("remove?SUCCESS") == 0)
                                {
                                    // A null state means the service does not know the job, and
                                    // the removal is ignored.
                                    JobState currentJobState = service.getPrintJobState(queueNo, jobNo);
                                    if (currentJobState != null)
                                    {
                                        if(log.isDebugEnabled())
                                            log.debug("**LPR** - Delete notification, " + " State: " + currentJobState.getDesc());

                                        // A removed redirect source only loses its flags and
                                        // state; it is not counted as a discard.
                                        if (service.isJobRedirect(queueNo, jobNo) || service.isJobRedirectAndRelease(queueNo, jobNo))
                                        {
                                            service.setJobRedirect(queueNo, jobNo, false);
                                            service.setJobState(queueNo,jobNo, null);
                                        }
                                        else if (currentJobState == JobState.Release || currentJobState == JobState.Delete)
                                        {
                                        	// A removal that follows a Release or Delete is
                                        	// expected, so the state is only cleared.
                                        	service.setJobState(queueNo, jobNo, null);
                                        }
                                        else
										{
											// Any other removal happened outside the service, so
											// the job is marked ManualDiscard and cleanup runs.
											service.setJobState(queueNo, jobNo, JobState.ManualDiscard);                                                
											service.runCleanup();
										}
                                    }                                        
                                }
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Connection from a non-lpd (partial-buffered) client might thrown an exception
                    log.error("Error while monitoring LPR", ex);
                }

                if(log.isDebugEnabled()) 
                    log.debug("[ connection closed from IP " + callerAddr + " ]");
                // Reader and socket are closed after every connection, including one that ended in
                // an exception.
                in.close();
                socket.close();
            }
            // Reached only when the accept loop ends without an exception.
            if (logpw != null)
                logpw.close();
		}
		catch(Exception ex)
		{
            // An exception after shutdown cleared the flag is the expected result of the socket
            // close, so it is logged at info level.
            if(keepRunning)
            {
                log.error("An error occurred on (opening?) the Server Socket",ex);
            }
            else
            {
                log.info("Received (and ignored) normal socket exception on shutdown");
            }
		}
		log.info("Stop LPR Queue Monitor");
	}
}
