package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.BulletinBoard;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointBulletin;

import java.util.List;
import java.util.Map;

/**
 * Action for editing a BulletinBoard. Transitions to the bulletinBoardView.
 */
public class BulletinBoardEditAction extends BaseEditSaveAction {
	/**
	 * Returns the ACLCode for the BulletinBoardEditAction
	 *
	 * @return ACLCode The ACLCode of the action
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_POINT;
	}

	/**
	 * Ensures the user can edit the bulletin board.
	 * @return Indication if the action is authorized
	 */
	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	/**
	 * Ensures the bbKey parameter, if present, is an integer.
	 * @return Indication if the action is valid
	 */
	@Override
	public boolean validate() {
		WebRequestData webRequestData = getWebRequestData();
		boolean valid = true;

		if (webRequestData.hasParameter("bbKey"))  {
			String bbKeyString = webRequestData.getParameter("bbKey");
			if (!InputCheck.isInt(bbKeyString)) {
				getActionMessage().addToNegativeContent("Cannot retrieve bulletin board using non-integer key: " + bbKeyString);
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Populates the bulletinBoard attribute of the ServletRequest
	 * with the BulletinBoard parameters found in the URI.
	 * Transitions to the bulletinBoardView.
	 * @return An indication of the page the Edit action should transition to
	 */
	@Override
	public Dispatchable execute() {
		// Stays null when no key is given or the lookup fails; a blank board replaces it below so
		// the view always gets a board.
		BulletinBoard bulletinBoard = null;
		Map<PayPoint, PayPointBulletin> payPointToPayPointBulletinMap = null;
		List<PayPoint> sortedPayPointList = null;
		// -1 means no board was loaded; it is still passed to getAllPayPointToPayPointBulletinMap
		// below.
		int bbKey = -1;

		// Retrieve a BulletinBoard from the DB if a key is passed in.
		if (getWebRequestData().hasParameter("bbKey")) {
			String bbKeyString = "unknown";
			try {
				bbKeyString = getWebRequestData().getParameter("bbKey");
				bbKey = Integer.parseInt(bbKeyString);
				BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean();
				bulletinBoard = bulletinBoardDataBean.getBulletinBoard(bbKey);
				// Runs only after getBulletinBoard returns. A null board throws here, lands in the
				// catch, and a blank board is used later.
				getWebContext().getSession().rememberView(
					   	getActionURI(BulletinBoardEditAction.class, "bbKey=" + bbKey), "Bulletin Board: " + bulletinBoard.getName());

			} catch (Exception ex) {
				String errMsg = "Error retrieving bulletin board with key: " + bbKeyString;
				getActionMessage().addToNegativeContent(errMsg, ex);
			}
		}

		// Runs with or without a board key, so a new board's page still lists the sites. If this
		// fails, both the map and the list stay null in the request.
		try {
			PayPointBulletinManager payPointBulletinManager = new PayPointBulletinManager();
			payPointToPayPointBulletinMap = payPointBulletinManager.getAllPayPointToPayPointBulletinMap(bbKey);
			sortedPayPointList = payPointBulletinManager.getSortedPayPointList(payPointToPayPointBulletinMap.keySet());
		} catch (Exception ex) {
			String errMsg = "Error retrieving Site bulletins";
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		// If the BulletinBoard wasn't retrieved from the DB, a new one will be created.
		if (bulletinBoard == null) {
			bulletinBoard = new BulletinBoard();
		}
		
		// Delete stays allowed only if the base class allowed it and the board already exists; a
		// new blank board cannot be deleted.
		setAllowDelete(isAllowDelete() && bulletinBoard.isPersistent());

		getWebRequestData().setAttribute("bulletinBoard", bulletinBoard);
		getWebRequestData().setAttribute("payPointToPayPointBulletinMap", payPointToPayPointBulletinMap);
		getWebRequestData().setAttribute("sortedPayPointList", sortedPayPointList);
		return WebView.bulletinBoardView;
	}
}
