/*
 * Shows the database's table descriptors to admins, sorted by table name, as the tableDescriptors
 * attribute of the data dictionary view. authorize requires a logged-in user whose membership is
 * admin.
 */
package com.valvizo.dispatch.action;

import com.valvizo.db.ValviZoDatabase;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.sql.TableDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows list of tables that comprise the ValviZo database.
 *
 */
public class DataDictionaryViewAction extends WebAction {
	public boolean authorize() {
		ValviZoUserToken token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		if (!token.getMembership().isAdmin()) return false;
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		// The tables are copied into a new list before sorting, so the collection returned by the
		// database object is not reordered.
		List<TableDescriptor> sortedList = new ArrayList<TableDescriptor>();
		sortedList.addAll(ValviZoDatabase.goprintdb.getTables());
		Collections.sort(sortedList, new Comparator<TableDescriptor>() {
			public int compare(TableDescriptor td1, TableDescriptor td2) {
				// Plain String compareTo is case-sensitive, so for example "Zone" sorts before
				// "alpha" because uppercase letters come first.
				return td1.getTableName().compareTo(td2.getTableName());
			}
		});
		getWebRequestData().setAttribute("tableDescriptors", sortedList);
		return WebView.dataDictionaryView;
	}
}
