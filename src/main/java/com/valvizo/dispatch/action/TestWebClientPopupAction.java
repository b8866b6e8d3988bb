/*
 * Sends a test print-job notification for one client workstation or user, for admins only.
 * validate requires a location and at least one of username, IP or machine name. execute looks up
 * the client settings for the location and adds identifiers to a PrintJobNotificationMessage
 * according to the location's print job authority. The message is stored in the message queue only
 * when it holds at least one identifier. Either way the request ends on the active users page,
 * with a positive or negative message.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.messagequeue.MessageQueueManager;
import com.valvizo.messagequeue.PrintJobNotificationMessage;
import com.valvizo.types.ClientPrintJobAuthorityType;
import com.valvizo.types.MessageIdentifierType;
import com.valvizo.validator.Validator;
import com.valvizo.value.ClientSettings;

public class TestWebClientPopupAction extends WebAction {
	public static final String MACHINE_NAME = "workstation";
	public static final String USERNAME = "username";
	public static final String MACHINE_IP = "machineIP";
	public static final String LOCATION_ID = "locationID";

	@Override
	public boolean authorize() {
		// Only a logged-in user whose membership is admin passes; a missing token or a non-admin
		// membership refuses the request.
		ValviZoUserToken loggedInUserToken = this.getWebContext().getLoggedInUserToken();
		if (loggedInUserToken == null) {
			return false;
		} else {
			if (!loggedInUserToken.getMembership().isAdmin()) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean validate() {
		Validator validator = new Validator();

		// One identifier is enough here, but execute may still add none, because which identifiers
		// it reads depends on the location's authority setting.
		validator.check(this.getWebRequestData().hasParameter(USERNAME) || this.getWebRequestData().hasParameter(MACHINE_IP) || this.getWebRequestData().hasParameter(MACHINE_NAME), "Unable to test a Web Client with missing user or workstation information.");

		validator.check(this.getWebRequestData().hasParameter(LOCATION_ID), "Unable to test a Web Client with missing location information.");

		return this.checkValidator(validator);
	}

	@Override
	public Dispatchable execute() {
		// Stays false unless a message is actually queued, which decides which message the user
		// sees.
		boolean messageSent = false;
		if (this.getWebRequestData().hasParameter(LOCATION_ID)) {
			// Settings are looked up by the raw locationID string from the request.
			final ClientSettings clientSettings = CacheManager.getClientSettingsCache().getClientSettingsForLocationId(this.getWebRequestData().getParameter(LOCATION_ID));
			final ClientPrintJobAuthorityType printJobAuthority = clientSettings.getPrintJobAuthority();
			PrintJobNotificationMessage notificationMessage = new PrintJobNotificationMessage();

			// UserAndIP adds all three identifiers, IPOnly adds IP and machine name, and UserOnly
			// adds only the username. Any other authority value adds nothing.
			if (ClientPrintJobAuthorityType.UserAndIP.equals(printJobAuthority)) {
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(USERNAME), MessageIdentifierType.UsernameIdentifier);
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(MACHINE_IP), MessageIdentifierType.IPIdentifier);
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(MACHINE_NAME), MessageIdentifierType.MachinenameIdentifier);
			} else if (ClientPrintJobAuthorityType.IPOnly.equals(printJobAuthority)) {
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(MACHINE_IP), MessageIdentifierType.IPIdentifier);
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(MACHINE_NAME), MessageIdentifierType.MachinenameIdentifier);
			} else if (ClientPrintJobAuthorityType.UserOnly.equals(printJobAuthority)) {
				notificationMessage.addIdentifier(this.getWebRequestData().getParameter(USERNAME), MessageIdentifierType.UsernameIdentifier);
			}

			// With no identifiers added, nothing is queued and the user sees "Unable to send test
			// notification." For example, this happens when the authority matches none of the
			// three branches above.
			if (notificationMessage.getIdentifiers().size() > 0) {
				MessageQueueManager.getInstance().storeMessage(notificationMessage);
				messageSent = true;
			}
		}

		if (messageSent) {
			this.getContext().getActionMessage().addToPositiveContent("Test notification sent.");
		} else {
			this.getContext().getActionMessage().addToNegativeContent("Unable to send test notification.");
		}

		// Always returns to the active users page, whatever the outcome.
		return this.getDispatchable(ActiveUsersAction.class);
	}
}
