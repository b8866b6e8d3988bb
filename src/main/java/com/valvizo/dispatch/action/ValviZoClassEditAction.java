/*
 * Prepares the edit form for one class, the role record that carries permissions and defaults.
 * authorize stores the token and sets save and delete rights from it. execute reads classKey,
 * which this class never sets itself: empty or "-1" builds a new class, typed by the classType
 * parameter when one is given, and otherwise the class is loaded and its purses or admin
 * permissions are fetched by its type. Any load failure sends the user back to the class list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValviZoClassEditAction extends ValviZoClassBaseAction {
	private ValviZoClass gpclass = null;
	private List<Purse> purseList = new ArrayList<Purse>();
	private Map<PayMethodType, Purse> payMethodToPurseMap = new HashMap<PayMethodType, Purse>();
	/**
	 * Stays an empty map unless an admin class is loaded, so the getter never returns null.
	 */
	private ValviZoPermissionMap permissionMap = new ValviZoPermissionMap();
	private List<PayMethodType> payMethods = new ArrayList<PayMethodType>();
	private ValviZoUserToken token;
	
	public ValviZoClassEditAction() {
	}
	
	public ValviZoClass getValviZoClass() {
		return this.gpclass;
	}

	public List<Purse> getPurseList() {
		return this.purseList;
	}

	public Map<PayMethodType, Purse> getPayMethodToPurseMap() {
		return this.payMethodToPurseMap;
	}

	public ValviZoPermissionMap getPermissionMap() {
		return this.permissionMap;
	}

	public boolean authorize() {
		token = getWebContext().getLoggedInUserToken();
		if (token == null) return false;
		// Only system admins, or members with read access to support admin, get past this point.
		if (!token.getMembership().isSysAdmin() && !token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN)) return false;
		if (token != null) {
			ACLCode aclCode = getACLCode();
			// Read access to support admin alone allows saving, even without write access to the
			// system-policy ACL.
			setAllowSave(token.getMembership().hasWriteAccess(aclCode) || token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN));
			setAllowDelete(token.getMembership().hasDeleteAccess(aclCode));
		}
		return true;
	}
	
	public boolean validate() {
		return true;
	}
	
	public Dispatchable execute() {
		ValviZoClassDataBean classData = new ValviZoClassDataBean();
		try {
			// classKey is compared as text, so null, "" and "-1" all mean a new class.
			if (StrUtil.isEmpty(classKey) || classKey.equals(Integer.toString(-1))) {
				gpclass = new ValviZoClass();
				//this is a new class, check for creation parameters
				WebRequestData webRequestData = getWebRequestData();
				if (webRequestData.getParameter("classType") != null && webRequestData.getParameter("classType").length() > 0) {
					gpclass.setClassType(ClassType.getById(webRequestData.getParameter("classType")));
					// Only a new class with a type gets the purse list for key -1; without a type
					// purseList stays empty.
					purseList = classManager.getClassPurseListWithInactives(-1);
				}
			} else {
				gpclass = classData.getClassByKey(Integer.parseInt(classKey));
				if (gpclass == null) {
					// Thrown so a missing class takes the same path as any other load error in the
					// catch below.
					throw new DataAccessException("Class definition " + classKey + " does not exist");
				}
				getWebContext().getSession().rememberView(getActionURI(ValviZoClassEditAction.class, "classKey=" + classKey), "Class: " + gpclass.getClassName());
	
				if (gpclass.getClassType().equals(ClassType.USERS)) {
					//get purse data
					purseList = classManager.getClassPurseListWithInactives(gpclass.getKey());
				} else if (gpclass.getClassType().equals(ClassType.ADMIN)) {
					//get permission data 
					permissionMap = classManager.getClassPermissions(gpclass.getKey());
				}	
			}
			// Built on every successful path, so for admin classes and untyped new classes it
			// comes from an empty purse list.
			payMethodToPurseMap = classManager.getPayMethodToPurseMap(purseList);
		} catch (Exception ex) {
			log.info("Failed to find class definition " + classKey, ex);
			getActionMessage().addToNegativeContent("Pick a class definition.", ex);
			// Returns a new list action as the next step; the request attributes below are not set
			// on this path.
			return new ValviZoClassListAction();
		}
		getWebRequestData().setAttribute("sysPolicy", CacheManager.getSystemPolicyCache().getSystemPolicy());
		getWebRequestData().setAttribute("token", token);
		// only persisted classes with a key of 20 or higher can be deleted
		setAllowDelete(isAllowDelete() &&
			      gpclass.isPersistent() &&
			      gpclass.getKey() != 0 &&
			      gpclass.getKey() != 1 &&
			      gpclass.getKey() != 2 &&
			      gpclass.getKey() >= 20);
		// Delete stays on only if authorize granted delete access and the class passed the key
		// check above; for example key 25 qualifies, while key 5 or an unsaved class does not.
		return WebView.classEditView;
	}
}
