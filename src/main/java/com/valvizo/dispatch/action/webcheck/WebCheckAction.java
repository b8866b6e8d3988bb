package com.valvizo.dispatch.action.webcheck;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.webcheck.WebCheckDownloadStatus;
import com.valvizo.webcheck.WebCheckManager;
import com.valvizo.webcheck.WebUpdateInfo;
import com.valvizo.webtags.ButtonTag;

/**
 * Allows checking for and downloading updates.
 * Requires SysAdmin.
 */
public class WebCheckAction extends WebAction {

	public static final String DOWNLOAD_UPDATE_ACTION = "downloadUpdate";

	/**
	 * This action is only available to SysAdmins.
	 * {@inheritDoc}
	 */
	@Override
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		// A request with no session or no logged-in user has no token and is refused.
		return token != null && token.getMembership().isSysAdmin();
	}

	/**
	 * There is no form on the web page, so there is nothing to validate.
	 * {@inheritDoc}
	 */
	@Override
	public boolean validate() {
		return true;
	}

	/**
	 * Display the current update status. If the downloader has not been
	 * started, check for updates.
	 * 
	 * @return A WebView indicating the current status
	 */
	@Override
	public Dispatchable execute() {
		Dispatchable result = null;

		WebCheckManager webCheckManager = WebCheckManager.getInstance();

		// A failed download is reported on the page rather than thrown, so the status or check
		// below still renders.
		if (ButtonTag.isPressed(getWebRequestData(), DOWNLOAD_UPDATE_ACTION)) {
			try {
				webCheckManager.downloadUpdates();
			} catch (Exception ex) {
				getActionMessage().addToNegativeContent("Error downloading updates: " + ex.getMessage(), ex);
			}
		}

		// If the downloader is not running and has never run,
		// check for updates
		if (!webCheckManager.isDownloaderRunning() && !webCheckManager.hasDownloaderRun()) {
			// Presume the check failed
			boolean checkedSuccessfully = false;

			// Stays null when the check throws, so a failure falls through to the no-update view
			// with checkedSuccessfully false.
			WebUpdateInfo updateInfo = null;
			try {
				// Do the check
				updateInfo = webCheckManager.checkForUpdates();
				// If no error thrown, the check was successful
				checkedSuccessfully = true;
			} catch (AppException e) {
				// A failed check is reported through checkedSuccessfully
			}

			// If we have any update indicated...
			if (updateInfo != null) {
				// ...expose it for display
				getWebRequestData().setAttribute("updateInfo", updateInfo);
				result = WebView.webCheckAvailableView;
			} else {
				// The view uses this flag to tell "no update found" apart from "check failed",
				// since both arrive here with no update info.
				getWebRequestData().setAttribute("checkedSuccessfully", checkedSuccessfully);
				result = WebView.webCheckNoUpdateView;
			}
		} else {
			WebCheckDownloadStatus downloadStatus = webCheckManager.getDownloadStatus();
			getWebRequestData().setAttribute("downloadStatus", downloadStatus);
			result = WebView.webCheckStatusView;
		}

		return result;
	}

}
