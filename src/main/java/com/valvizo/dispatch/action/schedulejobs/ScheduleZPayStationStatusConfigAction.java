/*
 * Loads, edits and saves the single scheduled job for the NetZcom entity type, then starts or
 * stops the device status notification thread to match. validate requires a name and an email;
 * execute fetches or creates the job, fills it from the form through fillFromPage only when Save
 * was pressed, persists it, and always hands the job to the page under the SCHEDULE_JOB request
 * attribute.
 */
package com.valvizo.dispatch.action.schedulejobs;

import com.valvizo.databean.ScheduledJobDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.importusers.BaseImportUsersAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.scheduleprocess.NetZcomDeviceStatusNotificationThread;
import com.valvizo.types.ACLCode;
import com.valvizo.types.EntityType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.Validator;
import com.valvizo.value.ScheduledJob;
import com.valvizo.webtags.SaveButtonTag;

import java.sql.Timestamp;

/**
 * Configures ZPayStation status configuration
 */

public class ScheduleZPayStationStatusConfigAction extends BaseImportUsersAction {
	/**
	 * Request attribute key for the job; the constants after it are the form parameter names read
	 * by validate and fillFromPage.
	 */
	public static final String SCHEDULE_JOB = "scheduleZPayStationStatus";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_NAME = "scheduleZPayStationStatusName";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_ENTITY_TYPE = "scheduleZPayStationStatusEntityType";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_INTERVAL = "scheduleZPayStationStatusInterval";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_ACTIVE = "scheduleZPayStationStatusActive";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_EMAIL = "scheduleZPayStationStatusEmail";
	public static final String SCHEDULE_ZPAYSTATION_STATUS_PHONE = "scheduleZPayStationStatusPhone";

	public ScheduleZPayStationStatusConfigAction() {
	}

	@Override
	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}

	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	@Override
	public boolean validate() {
        WebRequestData webRequestData = getWebRequestData();
        Validator v = new Validator();
        String name = webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_NAME);
        v.check(!StrUtil.isEmpty(name), "A name needs to be specified.");
        String email = webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_EMAIL);
        v.check(!StrUtil.isEmpty(email), "An email needs to be specified.");
        return checkValidator(v);
	}
    @Override
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();
        // The status notify view is the target both on a plain visit and after a save.
        Dispatchable result = getDispatchable(ScheduleNetZcomStatusNotifyAction.class);
        ScheduledJob scheduledJob = null;
        try {
        	scheduledJob = new ScheduledJobDataBean().getScheduledJobByEntityType(EntityType.NetZcomEntity.getKey());
    		// With no stored job, a new unsaved one gets a default name and the entity type, so
    		// the form shows defaults.
    		if (scheduledJob == null){
    			scheduledJob = new ScheduledJob();
    			scheduledJob.setName("ReleaseStation Status");
    			scheduledJob.setEntityType(EntityType.NetZcomEntity);
    		}
            if (SaveButtonTag.isPressed(webRequestData)) { // Save button pressed
        		fillFromPage(scheduledJob, webRequestData);
        		scheduledJob = new ScheduledJobDataBean().persist(scheduledJob);
        		if (scheduledJob != null) {
        			// An active saved job aborts the thread and then starts it again; an inactive
        			// job or a null persist result only aborts it.
        			if (scheduledJob.isActive()) {
        				// abort the thread
        				NetZcomDeviceStatusNotificationThread.getInstance().abort();
        				// then, start the thread
        				NetZcomDeviceStatusNotificationThread.getInstance().start();        				
        			} else {
        				NetZcomDeviceStatusNotificationThread.getInstance().abort();
        			}
        		} else {
        			NetZcomDeviceStatusNotificationThread.getInstance().abort();
        		}
                result = getDispatchable(ScheduleNetZcomStatusNotifyAction.class);
            }
        }catch (Exception ex) {
            // After any failure the message is recorded but execution goes on, so the attribute
            // below still holds whatever job was loaded or filled.
            getActionMessage().addToNegativeContent("Failed to persist netZcom PayStation Schedule", ex);
        }
        getWebRequestData().setAttribute(SCHEDULE_JOB, scheduledJob);
        return result;
    }

    public void fillFromPage(ScheduledJob scheduledJob, WebRequestData webRequestData) {
    	scheduledJob.setEntityType(EntityType.NetZcomEntity);
        // Phones over 20 trimmed characters are cut to 19 before dashes and spaces are stripped; a
        // 20-character entry is kept whole. A missing parameter clears the phone.
        if (webRequestData.hasParameter(SCHEDULE_ZPAYSTATION_STATUS_PHONE)) { 
        	String phone = webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_PHONE).trim();
        	if (phone.length() < 21) {
        		scheduledJob.setPhoneNumber(phone.replace("-", "").replace(" ", ""));        		
        	} else {
        		phone = phone.substring(0, 19);
        		scheduledJob.setPhoneNumber(phone.replace("-", "").replace(" ", ""));
        	}        		
        } else {
        	scheduledJob.setPhoneNumber(null);
        }
        if (webRequestData.hasParameter(SCHEDULE_ZPAYSTATION_STATUS_EMAIL)) {
        	// Length is tested on the trimmed value but the raw value is stored; 66 or more
        	// trimmed characters keep the first 64 raw ones. A missing parameter leaves the email
        	// unchanged.
        	if (webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_EMAIL).trim().length() < 66) {
        		scheduledJob.setEmail(webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_EMAIL));
        	} else {
        		scheduledJob.setEmail(webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_EMAIL).substring(0, 64));
        	}                		
        }
        if (webRequestData.hasParameter(SCHEDULE_ZPAYSTATION_STATUS_NAME)) {  
        	// Names of 48 or more trimmed characters are cut to the first 47 raw characters; a
        	// missing parameter keeps the current name, such as the default from execute.
        	if (webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_NAME).trim().length() < 48) {
        		scheduledJob.setName(webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_NAME));
        	} else {
        		scheduledJob.setName(webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_NAME).substring(0, 47));
        	}                		
        }
        // Presence of the parameter alone, with any value, makes the job active.
        if (webRequestData.hasParameter(SCHEDULE_ZPAYSTATION_STATUS_ACTIVE)) {
        	scheduledJob.setActive(true);
        } else {
        	scheduledJob.setActive(false);
        }
        if (webRequestData.hasParameter(SCHEDULE_ZPAYSTATION_STATUS_INTERVAL)){
        	String frequency = webRequestData.getParameter(SCHEDULE_ZPAYSTATION_STATUS_INTERVAL);
        	// An interval that fails to parse, such as "5m", stores -1000 and forces the job
        	// inactive, overriding the flag set above.
        	try {
        		scheduledJob.setInterval(Long.parseLong(frequency));
        	} catch (Exception ex) {
				scheduledJob.setInterval(-1000L);
        		scheduledJob.setActive(false);
        	}        		
        }		
        // Stamped on every fill, whether or not any field changed.
        scheduledJob.setUpdateDate(new Timestamp(System.currentTimeMillis()));
    }

}
