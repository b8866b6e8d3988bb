/*
 * Decides whether the current session should see a bulletin board and, if so, asks the server for
 * a random current one for this pay point. The fetched board is kept in a field for the getter to
 * read.
 */
package com.valvizo.station.actions;

import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.value.BulletinBoard;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show Quota/Bulletin Board
 *
 */
public class ShowQuotaInfoAction implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(ShowQuotaInfoAction.class);
	private BulletinBoard randomCurrentBulletinBoard;
	private String errorMessage;

	public BulletinBoard getRandomCurrentBulletinBoard() {
		return randomCurrentBulletinBoard;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String execute() throws AppException {
		// No bulletin board for signed-in or admin users, or userless card reader payments
		StationSession session = ApplicationState.getInstance().getSession();

		// Signed-in users, admins, and userless sessions paying through the card reader skip the
		// server call entirely.
		if (session.isLoggedIn() || session.isAdmin() 
				|| (session.isUserlessPayment() && session.isCardReaderPurseSelected())) {
			return "success";
		} else {
			try {
				int payPointKey = ApplicationState.getInstance().getPayPoint().getKey();
				// The field stays null unless this call returns.
				randomCurrentBulletinBoard = StationToGTXClientBean.getInstance().getRandomCurrentBulletinBoard(payPointKey);
			} catch (IOException e) {
				// Connection failures get their own outcome, separate from other errors.
				return "error-connection";
			} catch (Exception e) {
				// Other failures are only logged, at info level.
				log.info("Error loading Bulletin Boards:" + e.getMessage(), e);
			}
			return "error";
		}
	}
}
