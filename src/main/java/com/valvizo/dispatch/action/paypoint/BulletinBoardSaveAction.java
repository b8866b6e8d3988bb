package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.util.CalendarUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Account;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointBulletin;
import com.valvizo.webtags.DeleteButtonTag;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Action for saving or deleting a BulletinBoard. Transitions to the
 * BulletinBoardListAction after a delete, otherwise to the BulletinBoardEditAction.
 */
public class BulletinBoardSaveAction extends BaseEditSaveAction {
	/** The Web Client shows the bulletin */
	public static final String SHOW_WEB_CLIENT = "Web Client";
	/** The Station shows the bulletin */
	public static final String SHOW_STATION = "Work Station";
	/** The Web Client and the Station show the bulletin */
	public static final String SHOW_BOTH = "Both";

	/**
	 * Returns the ACLCode for the BulletinBoardSaveAction
	 *
	 * @return ACLCode The ACLCode of the action
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_POINT;
	}

	/**
	 * Ensures the user can save a bulletin board.
	 * @return Indication if the action is authorized
	 */
	@Override
	public boolean authorize() {
		return performStandardSaveAuthorization();
	}

	/**
	 * Checks the bulletin board key is an integer, the bulletin board name is set,
	 * the start and end date/times are valid and the start is not after the end.
	 * @return Indication if the action is valid
	 */
	@Override
	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		boolean valid = true;

		// A missing key adds a message but leaves valid true. getBulletinBoardFromJsp then fails
		// to parse it and a new board is created.
		if (!webRequestData.hasParameter("bbKey"))  {
			getActionMessage().addToNegativeContent("A bulletin board key was not set when required!");
		} else {
			String bbKeyString = webRequestData.getParameter("bbKey");
			if (!InputCheck.isInt(bbKeyString)) {
				getActionMessage().addToNegativeContent("Cannot edit a bulletin board when the key -> " + bbKeyString + " <- is not an integer!");
				valid = false;
			}
		}

		if (!webRequestData.hasParameter("name"))  {
			getActionMessage().addToNegativeContent("A bulletin board name must be specified.");
			valid = false;
		}

		if (getWebRequestData().hasParameter("startTime")) {
			String startTime = getWebRequestData().getParameter("startTime");
			if (!CalendarUtil.isValidDateTime(startTime)) {
				getActionMessage().addToNegativeContent("Start Date must be a valid Date/Time: " + startTime);
				valid = false;
			}
		}

		if (getWebRequestData().hasParameter("endTime")) {
			String endTime = getWebRequestData().getParameter("endTime");
			if (!CalendarUtil.isValidDateTime(endTime)) {
				getActionMessage().addToNegativeContent("End Date must be a valid Date/Time: " + endTime);
				valid = false;
			}
		}

		// Runs even if either value failed the format checks above, so isDateTimeAfter may be
		// given unparsable text.
		if (getWebRequestData().hasParameter("startTime")
				&& getWebRequestData().hasParameter("endTime")) {
			String startTime = getWebRequestData().getParameter("startTime");
			String endTime = getWebRequestData().getParameter("endTime");
			if (CalendarUtil.isDateTimeAfter(startTime, endTime)) {
				getActionMessage().addToNegativeContent("Start date must be prior to end date");
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Saves the BulletinBoard to the database.
	 * The bbKey parameter determines whether to retrieve an existing BulletinBoard
	 * from the database or to add a new one. If NO_ACCOUNT_KEY is passed, a new
	 * BulletinBoard will be added.
	 * If the user clicked the DELETE Button, this
	 * BulletinBoard will be deleted instead of saved.
	 *
	 * @return An indication of the page the Save action should transition to
	 */
	@Override
	public Dispatchable execute() {
		// Retrieve or create the BulletinBoard and apply the page values.
		BulletinBoard bulletinBoard = getBulletinBoardFromJsp();
		bulletinBoard.setName(getWebRequestData().getParameter("name"));
		bulletinBoard.setActive(getWebRequestData().hasParameter("active"));
		bulletinBoard.setContent(getWebRequestData().getParameter("content"));
		// A date-only start is set to the beginning of that day and a date-only end to its last
		// millisecond; see getDateFromPage.
		bulletinBoard.setStartDateTime(getDateFromPage("startTime", true));
		bulletinBoard.setEndDateTime(getDateFromPage("endTime", false));

		Dispatchable destination;

		// If the user clicked DELETE delete the BulletinBoard
		// and return to the BulletinBoardListAction
		if (DeleteButtonTag.isPressed(getWebRequestData())) {
			persistPayPointBulletinOptions(bulletinBoard.getKey(), true);
			bulletinBoard.setDeleted(true);
			persistBulletinBoard(bulletinBoard);
			destination = getDispatchable(BulletinBoardListAction.class);
		} else {
			persistBulletinBoard(bulletinBoard);
			persistPayPointBulletinOptions(bulletinBoard.getKey(), false);

			destination = getDispatchable(BulletinBoardEditAction.class);
			// Puts the saved key back as bbKey so BulletinBoardEditAction reloads this board
			// rather than opening a blank one.
			getWebRequestData().setParameter("bbKey", String.valueOf(bulletinBoard.getKey()));
			getWebContext().getSession().rememberView(
				   	getActionURI(BulletinBoardEditAction.class, "bbKey=" + bulletinBoard.getKey()), "Bulletin Board: " + bulletinBoard.getName());
		}

		return destination;
	}

	/**
	 * Retrieves the BulletinBoard specified by the value of the bbKey
	 * parameter. If NO_ACCOUNT_KEY is passed or nothing is found, a new
	 * BulletinBoard object is created and sent back.
	 * @return New or existing BulletinBoard object
	 */
	private BulletinBoard getBulletinBoardFromJsp() {
		BulletinBoard bulletinBoard = null;
		// Stays NO_ACCOUNT_KEY when bbKey is missing or not an integer; that leads to a new board.
		int bbKey = Account.NO_ACCOUNT_KEY;
		try {
			bbKey = Integer.parseInt(getWebRequestData().getParameter("bbKey"));
		} catch (NumberFormatException ex) {
			String errMsg = "Error retrieving bulletin board key: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		if (bbKey != Account.NO_ACCOUNT_KEY) {
			try {
				BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean();
				bulletinBoard = bulletinBoardDataBean.getBulletinBoard(bbKey);
			} catch (DataAccessException ex) {
				String errMsg = "Error retrieving bulletin board with key " + bbKey + " because: " + ex.getMessage();
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}

		// Covers three cases: no key, a failed lookup, and a lookup that returned null.
		if (bulletinBoard == null) {
			bulletinBoard = new BulletinBoard();
		}
		return bulletinBoard;
	}

	/**
	 * Used to retrieve the start and end date/time from the page.
	 * @param dateParam String name of the date attribute we're retrieving
	 * @param startDate Indication if the date attribute is the startDateTime
	 * @return Timestamp
	 */
	private Timestamp getDateFromPage(final String dateParam, final boolean startDate) {
		Timestamp timeStamp = null;
		if (getWebRequestData().hasParameter(dateParam)) {
			String dateString = getWebRequestData().getParameter(dateParam);
			try {
				// Tries the full date/time format first and falls back to a date-only parse.
				Calendar dateTimeCal = CalendarUtil.parseDateTimeToCalendar(dateString);
				timeStamp = new Timestamp(dateTimeCal.getTimeInMillis());
			} catch (ParseException ex) {
				// That's OK - user saved by date only and not date/time.
				try {
					Calendar dateCal = CalendarUtil.parseDateToCalendar(dateString);
					// Start date by default if beginning of day.
					if (startDate) {
						// HOUR is the 12-hour field, so AM_PM is set as well. Here it gives
						// 0:00:00.000 AM, which is midnight.
						dateCal.set(Calendar.HOUR, 0);
						dateCal.set(Calendar.MINUTE, 0);
						dateCal.set(Calendar.SECOND, 0);
						dateCal.set(Calendar.MILLISECOND, 0);
						dateCal.set(Calendar.AM_PM, Calendar.AM);
					} else {
						// End of day by default if no time specified.
						dateCal.set(Calendar.HOUR, 11);
						dateCal.set(Calendar.MINUTE, 59);
						dateCal.set(Calendar.SECOND, 59);
						dateCal.set(Calendar.MILLISECOND, 999);
						dateCal.set(Calendar.AM_PM, Calendar.PM);
					}
					timeStamp = new Timestamp(dateCal.getTimeInMillis());
				} catch (ParseException e) {
					String desc = (startDate ? "Start Date" : "End Date");
					// Reports the first exception's message, not the date-only one. The timestamp
					// stays null.
					getActionMessage().addToNegativeContent("Error determining " + desc + ": " + ex.getMessage());
				}
			}
		}
		// Null when the parameter is absent or neither format parses.
		return timeStamp;
	}

	/**
	 * Persists the bulletinBoard
	 * @param bulletinBoard BulletinBoard object to persist.
	 * @return The BulletinBoard object saved.
	 */
	private BulletinBoard persistBulletinBoard(BulletinBoard bulletinBoard) {
		BulletinBoard persistentBb = bulletinBoard;
		try {
			BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean();
			// The returned object is passed back to the caller, but execute reads the key from the
			// object it passed in.
			persistentBb = bulletinBoardDataBean.persist(bulletinBoard);
			if (bulletinBoard.isDeleted()) {
				getActionMessage().addToPositiveContent(bulletinBoard.getName() + " has been successfully deleted.");
			} else {
				getActionMessage().addToPositiveContent(bulletinBoard.getName() + " has been successfully saved.");
			}
		} catch (DataAccessException ex) {
			String errMsg = "Error persisting bulletin board: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}
		return persistentBb;
	}

	/**
	 * Persists the options specified at the JSP.
	 * @param bulletinKey Key of the bulletin board
	 * @param delete Boolean indication whether the records should be deleted.
	 */
	private void persistPayPointBulletinOptions(final int bulletinKey, boolean delete) {
		try {
			PayPointBulletinManager payPointBulletinManager = new PayPointBulletinManager();
			Map<PayPoint, PayPointBulletin> ppTOppbMap = payPointBulletinManager.getAllPayPointToPayPointBulletinMap(bulletinKey);

			// Parameters that are absent become empty arrays, so the loops below run zero times.
			String [] payPointActives = new String[0];
			if (getWebRequestData().hasParameter("payPointActive")) {
				payPointActives = getWebRequestData().getParameterArray("payPointActive");
			}

			String [] payPointKeys = new String[0];
			if (getWebRequestData().hasParameter("payPointKey")) {
				payPointKeys = getWebRequestData().getParameterArray("payPointKey");
			}

			String [] payPointOptions = new String[0];
			if (getWebRequestData().hasParameter("payPointOption")) {
				payPointOptions = getWebRequestData().getParameterArray("payPointOption");
			}

			// Both key and value are the site key; only the presence of a key is checked below.
			Map<Integer, Integer> ppKeyTOppKeyActiveMap = new HashMap<Integer, Integer>(payPointKeys.length);
			for (String payPointActive : payPointActives) {
				Integer ppKey = new Integer(payPointActive);
				ppKeyTOppKeyActiveMap.put(ppKey, ppKey);
			}

			Map<Integer, PayPointBulletin> ppKeyTOppbMap = payPointBulletinManager.convertToKeyMap(ppTOppbMap); 

			// payPointKeys and payPointOptions are matched by position, so the page must send them
			// in the same order and count. A key with no existing bulletin makes ppb null here.
			for (int pos = 0; pos < payPointKeys.length; pos++) {
				Integer ppKey = new Integer(payPointKeys[pos]);
				PayPointBulletin ppb = ppKeyTOppbMap.get(ppKey);
				// A site whose active box was not ticked gets its bulletin marked deleted, the
				// same as a full delete.
				if (delete || ppKeyTOppKeyActiveMap.get(ppKey) == null) {
					ppb.setDeleted(true);
				} else {
					updateOptions(ppb, payPointOptions[pos]);
				}
			}

			// Persists every bulletin for the board, including those not named in the request.
			payPointBulletinManager.persistAll(ppKeyTOppbMap.values());
			
		} catch (Exception ex) {
			String errMsg = "Error persisting Site bulletin options: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}
	}

	/**
	 * @param ppb PayPointBulletin object to update
	 * @param showStatus String to indicate where the bulletin is shown
	 */
	private void updateOptions(PayPointBulletin ppb, String showStatus) {
		// Any value other than the two named ones, including SHOW_BOTH, enables both. A null
		// showStatus throws in a String switch.
		switch (showStatus) {
			case SHOW_WEB_CLIENT:
				ppb.setAllowedAtWebClient(true);
				ppb.setAllowedAtStation(false);
				break;
			case SHOW_STATION:
				ppb.setAllowedAtWebClient(false);
				ppb.setAllowedAtStation(true);
				break;
			default:
				ppb.setAllowedAtWebClient(true);
				ppb.setAllowedAtStation(true);
				break;
		}
	}
}
