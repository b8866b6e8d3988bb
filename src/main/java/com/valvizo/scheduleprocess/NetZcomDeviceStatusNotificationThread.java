/*
 * Runs a singleton background thread that periodically emails a CSV list of active netZcom devices
 * with no recent activity. run loads the job record for the NetZcom entity type and aborts when it
 * is missing or inactive. Otherwise it loops: reload the record, set sleepTime to its interval,
 * call performTask, then sleep that long. performTask reports devices whose last activity is
 * absent or older than now minus sleepTime, mails only when transport and recipient are
 * configured, and stores the run time. abort and runNow steer the loop by setting fields and
 * interrupting the sleep.
 */
package com.valvizo.scheduleprocess;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.ScheduledJobDataBean;
import com.valvizo.system.Email;
import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NetZcom;
import com.valvizo.value.ScheduledJob;
import com.valvizo.value.SystemPolicy;

import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes that need to be run at scheduled times
 */
public class NetZcomDeviceStatusNotificationThread extends Thread implements IScheduleJob {
    private static Logger log = LoggerFactory.getLogger(NetZcomDeviceStatusNotificationThread.class);

    private ScheduledJob scheduledJob;

    @Override
    public String getDescription() {
	return "NetZcom Devices Status Notification Scheduled Job";
    }

    @Override
    public void performTask() throws Exception {

	List<NetZcom> netZcoms = new NetZcomDataBean().getAllNetZcoms();
	StringBuffer sBuffer = new StringBuffer();
	// getInterval is in milliseconds and the label picks a unit by integer division, e.g. 300000
	// ms gives 300 s and "5 minutes", 7200000 ms gives "2 hours", and 5400 s truncates to "1
	// hours".
	Long interval = scheduledJob.getInterval() / 1000;
	String intervalStr = "";
	if (interval > 60 && interval <= 3600) {
	    intervalStr = interval / 60 + " minutes";
	} else if (interval > 3600) {
	    intervalStr = interval / 3600 + " hours";
	} else {
	    intervalStr = interval + " seconds";
	}

	sBuffer.append("\n\nThe following ReleaseStations haven't had any activities within the time specified: "
		+ intervalStr + "\n\n");
	sBuffer.append("Terminal ID,IP Address,MAC Address,Status,Last Activity\n");
	int counter = 0;
	if (netZcoms.size() > 0) {
	    // The lookback window equals sleepTime, which run sets to the job interval just before
	    // each call, so a run covers roughly the gap since the previous one.
	    Timestamp since = new Timestamp(System.currentTimeMillis() - sleepTime);
	    for (NetZcom netZcom : netZcoms) {
		// Inactive devices are never listed; an active device with no recorded activity counts as
		// overdue.
		if (netZcom.isActive() && (netZcom.getLastActivity() == null || netZcom.getLastActivity().before(since))) {
		    sBuffer.append(netZcom.getDeviceID() + "," + netZcom.getIP() + "," + netZcom.getMacAddress()
			    + ",Active,");
		    if (netZcom.getLastActivity() == null) {
			sBuffer.append("No Activities Found\n");
		    } else {
			sBuffer.append(netZcom.getLastActivity() + "\n");
		    }
		    counter++;
		}
	    }
	}
	
	SystemPolicy systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
	sBuffer.append("\n\nThis email is sent from " + CacheManager.getVendor().getProductName() + " System's netZcom ReleaseStation Activity Monitoring Scheduler.\n\n");

	if (counter > 0) {
	    try {
		// Mail needs either an SMTP host and sender address or an OAuth token, plus a recipient on
		// the job; a send failure is caught so the last run date is still stored.
		if (((systemPolicy.getSmtpHost() != null && !systemPolicy.getSmtpHost().isEmpty() && systemPolicy.getSmtpEmail() != null && !systemPolicy.getSmtpEmail().isEmpty()) || (systemPolicy.getoAuthToken() != null && !systemPolicy.getoAuthToken().isEmpty())) && !StrUtil.isEmpty(scheduledJob.getEmail())) {
		    Email email = Email.getInstance();
		    email.send(scheduledJob.getEmail(), scheduledJob.getName(), sBuffer.toString());
		} else {
		    if (log.isDebugEnabled()) {
			log.warn("No Email was sent out for the ReleaseStations inactive");
		    }
		}
	    } catch (Exception exMail) {
		if (log.isDebugEnabled()) {
		    log.debug("Exception when sending mail: " + exMail.getMessage());
		}
	    }

	    if (log.isDebugEnabled()) {
		log.info(sBuffer.toString());
	    }
	} else {
	    if (log.isDebugEnabled()) {
		log.info("All the netZcom ReleaseStations are functioning properly or they are not active");
	    }
	}
	try {
	    scheduledJob.setLastRunDate(new Timestamp(System.currentTimeMillis()));
	    // persist returns the stored job, which replaces the field; a failure here is only logged
	    // and the loop continues.
	    scheduledJob = new ScheduledJobDataBean().persist(scheduledJob);
	} catch (Exception ex) {
	    if (log.isDebugEnabled()) {
		log.info("Exception when updating last run date: " + ex.getMessage());
	    }
	}
    }

    private static NetZcomDeviceStatusNotificationThread instance = new NetZcomDeviceStatusNotificationThread();
    /**
     * Milliseconds between runs, also used by performTask as the inactivity window.
     */
    private long sleepTime;
    /**
     * Lets abort and runNow interrupt the thread only while it waits in sleep.
     */
    private boolean isSleeping = false;
    private boolean abortThread = false;

    /**
     * @return Returns the instance.
     */
    public static NetZcomDeviceStatusNotificationThread getInstance() {
	return instance;
    }

    private NetZcomDeviceStatusNotificationThread() {
	super("SchedulednetZcomPayStationJobThread");
    }

    private void setSleepTime(long sleepTime) {
	this.sleepTime = sleepTime;
    }

    private long getSleepTime() {
	return sleepTime;
    }

    private void setSleeping(boolean isSleeping) {
	this.isSleeping = isSleeping;
    }

    private boolean isSleeping() {
	return isSleeping;
    }

    private boolean isAbortThread() {
	return abortThread;
    }

    private void setAbortThread(boolean abortThread) {
	this.abortThread = abortThread;
    }

    private void sleep() throws InterruptedException {
	isSleeping = true;
	// Resolves to the static Thread.sleep(long), not this no-argument method.
	sleep(sleepTime);
	isSleeping = false;
    }

    public void abort() {
	log.info("Stopping Scheduled netZcom ReleaseStation Notification Job");
	abortThread = true;
	if (isSleeping) {
	    interrupt();
	}
	// A Thread can be started only once, so getInstance hands out a fresh, unstarted object; the
	// aborted one still exits on its own flag.
	instance = new NetZcomDeviceStatusNotificationThread();
    }

    public void runNow() {
	log.info("Running Scheduled netZcom ReleaseStation Notification Job Manually");
	if (isSleeping) {
	    // The interrupted sleep is swallowed in run, which reloads the interval before calling
	    // performTask, so the manual run uses the normal window.
	    sleepTime = 0;
	    interrupt();
	}
    }

    public void run() {
	try {
	    // A missing or inactive job aborts before the loop starts; a lookup exception is only
	    // logged and the loop then tries again.
	    scheduledJob = new ScheduledJobDataBean().getScheduledJobByEntityType(EntityType.NetZcomEntity.getKey());
	    if (scheduledJob == null || !scheduledJob.isActive()) {
		abort();
	    } else {
		setSleepTime(scheduledJob.getInterval());
	    }

	} catch (Exception ex) {
	    if (log.isDebugEnabled()) {
		log.debug("There is no netZcom ReleaseStation Status Notification scheduled.");
	    }
	}

	while (!abortThread) {
	    try {
		scheduledJob = new ScheduledJobDataBean().getScheduledJobByEntityType(EntityType.NetZcomEntity.getKey());
		if (scheduledJob == null || !scheduledJob.isActive()) {
		    abort();
		} else {
		    // restore the interval after a manual run
		    setSleepTime(scheduledJob.getInterval());
		}
		performTask();
		sleep();
	    } catch (InterruptedException ex) {
		// Without the abort flag the interrupt just starts the next iteration at once, which is
		// how runNow forces a run.
		if (abortThread) {
		    break;
		}
	    } catch (Exception e) {
		log.info("Error in " + this.getDescription(), e);
		try {
		    if (!abortThread) {
			// no interval read yet (or zeroed by runNow): wait a minute before retrying
			if (sleepTime <= 0) {
			    setSleepTime(60 * 1000L);
			}
			sleep();
		    }
		} catch (InterruptedException ie) {
		    // woken by abort() or runNow(); the loop condition decides whether to continue
		}
	    }
	}
    }
}
