/*
 * Lists user and admin classes with their member counts for the class list view. authorize admits
 * system admins and support admins, and marks a user as support admin only when they have
 * support-admin read access but no admin-users read access. For such users execute keeps only the
 * classes whose permissions qualify. On failure the list is emptied and an error is shown;
 * isSupportAdmin is put on the request either way.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ClassMemberDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoPermission;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.ValviZoClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValviZoClassListAction extends BaseEditSaveAction {
	private List<ValviZoClass> classList = new ArrayList<ValviZoClass>();
	/**
	 * Maps a class key to its member count and is replaced as a whole by the data bean's result.
	 */
	private Map<Integer, Integer> classKeyToMemberCount = new HashMap<Integer, Integer>();
	private boolean isSupportAdmin = false;
	/**
	 * Overwritten for each class in the loop, so after execute it holds the permissions of the
	 * last class checked.
	 */
	private ValviZoPermissionMap permissionMap = new ValviZoPermissionMap();
	private ValviZoUserToken token;

	public ValviZoClassListAction() {
	}
	
	public List<ValviZoClass> getClassList() {
		return this.classList;
	}

	public Map<Integer, Integer> getClassKeyToMemberCount() {
		return this.classKeyToMemberCount;
	}

	protected ACLCode getACLCode() {
		return ACLCode.SYSTEM_POLICY;
	}

	public boolean authorize() {
		token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		if (!token.getMembership().isSysAdmin() && !token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) return false;

		isSupportAdmin = (!token.getMembership().hasReadAccess(ACLCode.ADMIN_USERS) && token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN));
		determineSaveDeleteAccess();
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		try {
			ValviZoUserManager classManager = new ValviZoUserManager();
			// Cleared first so a reused instance does not keep classes from an earlier call.
			classList.clear();
			List<ValviZoClass> allClasses = classManager.getUserAndAdminClassList();
			for (ValviZoClass valviZoClass : allClasses) {
				permissionMap = classManager.getClassPermissions(valviZoClass.getKey());
				if (isSupportAdmin) {
					ValviZoPermission permAdmin = permissionMap.getPermission(ACLCode.ADMIN_USERS);
					ValviZoPermission permUser = permissionMap.getPermission(ACLCode.VALVIZO_USERS);
					ValviZoPermission permSiteAdmin = permissionMap.getPermission(ACLCode.SITE_ADMIN);
					// support admins see classes without admin-user permission that grant user or site admin access
					if (permissionMap.isEmpty() || (permAdmin == null && (permUser != null || permSiteAdmin != null))) {
						classList.add(valviZoClass);
					}
				} else {
					classList.add(valviZoClass);
				}
			}
			ClassMemberDataBean classMemberData = new ClassMemberDataBean();
			classKeyToMemberCount = classMemberData.getClassMemberCountMap();
		} catch (Exception ex) {
			getActionMessage().addToNegativeContent("Failed to retrieve class list", ex);
			// Replaced with an empty list so the view shows nothing rather than a partly filled
			// list.
			classList = new ArrayList<ValviZoClass>();
		}
		getWebRequestData().setAttribute("isSupportAdmin", isSupportAdmin);
		return WebView.classListView;
	}
}
