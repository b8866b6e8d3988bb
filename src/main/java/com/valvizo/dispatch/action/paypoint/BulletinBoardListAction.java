package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.BulletinBoardDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.value.BulletinBoard;

import java.util.ArrayList;
import java.util.List;

/**
 * Action for listing all BulletinBoards. Transitions to the bulletinBoardsView.
 */
public class BulletinBoardListAction extends BaseEditSaveAction {
	/**
	 * Returns the ACLCode for the BulletinBoardListAction.
	 *
	 * @return ACLCode The ACLCode of the action
	 */
	@Override
	protected ACLCode getACLCode() {
		return ACLCode.PAY_POINT;
	}

	/**
	 * Ensures the user can list bulletin boards.
	 * @return Indication if the action is authorized
	 */
	@Override
	public boolean authorize() {
		return performStandardEditAuthorization();
	}

	/**
	 * Always returns true.
	 * @return Indication if the action is valid
	 */
	@Override
	public boolean validate() {
		return true;
	}

	/**
	 * Retrieves all bulletin boards from the database.
	 * Transitions to the bulletinBoardsView.
	 * @return An indication of the page the List action should transition to
	 */
	@Override
	public Dispatchable execute() {
		// On a DataAccessException an empty list is used instead, so the view never gets a null
		// bbList.
		List<BulletinBoard> bbList = null;

		try {
			BulletinBoardDataBean bulletinBoardDataBean = new BulletinBoardDataBean();
			bbList = bulletinBoardDataBean.getAllBulletinBoards();
		} catch (DataAccessException ex) {
			// Other exception types are not caught here and leave execute.
			bbList = new ArrayList<BulletinBoard>();
			String errMsg = "Error retrieving all bulletin boards: " + ex.getMessage();
			getActionMessage().addToNegativeContent(errMsg, ex);
		}

		getWebRequestData().setAttribute("bbList", bbList);
		return WebView.bulletinBoardsView;
	}
}
