/*
 * Saves or deletes a class definition submitted from the class edit form. authorize computes the
 * save and delete permissions from the user's ACL membership and admits only admins; a support
 * admin may also save classes that the class list shows them. validate checks the name and credit
 * limits, and for an existing class checks that no pay method being switched off still has a purse
 * used by a pay point. execute dispatches on the pressed button. A save runs in one new SQL work
 * unit that updates the class and then either its per-pay-method purses (user classes) or its ACL
 * permission map (admin classes); a delete goes through the class manager. classKey and
 * classManager are inherited from the base action.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ClassPolicyDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoPermissionMap;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.PurseUsage;
import com.valvizo.paypoint.PayPointManager;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.ClassType;
import com.valvizo.types.PayMethodType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.Purse;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.HashMap;
import java.util.Map;

public class ValviZoClassSaveAction extends ValviZoClassBaseAction
{

    /**
     * Request parameter listing the pay method ids that were active when the form was rendered;
     * validate compares it with the active parameter to find pay methods being switched off.
     */
    public static final String PREVIOUSLY_ACTIVE_PAYMETHOD = "previouslyActive";

    public ValviZoClassSaveAction()
    {
        super();
    }

    @Override
    public boolean authorize()
    {

        ValviZoUserToken aToken = getWebContext().getLoggedInUserToken();
        if(aToken != null)
        {
            ACLCode aclCode = getACLCode();
            // Save is allowed with write access on the class ACL code, or with support admin read
            // access plus either admin-user read access or a class listed for support admins.
            // Because && binds tighter than ||, the support admin branch needs both parts.
            setAllowSave(aToken.getMembership()
                               .hasWriteAccess(aclCode)
                 || aToken.getMembership()
                          .hasReadAccess(ACLCode.SUPPORT_ADMIN)
                    && (aToken.getMembership().hasReadAccess(ACLCode.ADMIN_USERS) || isListedForSupportAdmin()));
            setAllowDelete(aToken.getMembership()
                                 .hasDeleteAccess(aclCode));

        }

        // Non-admins are refused outright. For admins, a delete needs delete access and any other
        // submission uses the save permission computed above.
        if(aToken != null && aToken.getMembership()
                                      .isAdmin())
        {
            WebRequestData aRequestData = getWebRequestData();
            if(com.valvizo.webtags.DeleteButtonTag.isPressed(aRequestData))
            {
                return aToken.getMembership()
                                 .hasDeleteAccess(getACLCode());
            }
            else
                return isAllowSave();
        }
        return false;
    }

    /**
     * A support admin without admin-user read access may save a new class or one the class list
     * shows them: no permissions, or user or site admin access without admin-user access.
     */
    private boolean isListedForSupportAdmin()
    {
        // A blank or -1 key means a new class, which a support admin may save.
        if(StrUtil.isEmpty(classKey) || classKey.equals(Integer.toString(-1)))
            return true;
        try
        {
            // For example, a map holding only a site admin permission passes, while one that also
            // holds an admin-user permission fails.
            ValviZoPermissionMap permissionMap = classManager.getClassPermissions(Integer.parseInt(classKey));
            return permissionMap.isEmpty() || (permissionMap.getPermission(ACLCode.ADMIN_USERS) == null
                    && (permissionMap.getPermission(ACLCode.VALVIZO_USERS) != null || permissionMap.getPermission(ACLCode.SITE_ADMIN) != null));
        }
        catch(Exception ex)
        {
            // Any failure to parse the key or read the permissions denies the save.
            return false;
        }
    }

    @Override
    public boolean validate()
    {
        Validator aVal = new Validator();
        if(com.valvizo.webtags.DeleteButtonTag.isPressed(getWebRequestData()))
        {
            // validate uses the delete permission computed in authorize, so authorize has to run
            // first; deleting also needs an existing class key.
            aVal.check(!StrUtil.isEmpty(classKey),
                    "Cannot delete an unsaved class");
            aVal.check(isAllowDelete(),
                    "You may not delete this class.");
        }

        if(com.valvizo.webtags.SaveButtonTag.isPressed(getWebRequestData()))
        {
            aVal.checkRequired(getWebRequestData().getParameter("name"),
                    "Name");
            if(getWebRequestData().hasParameter("creditLimit"))
            {
                String[] creditLimits = getWebRequestData().getParameterArray("creditLimit");
                for(String creditLimit : creditLimits)
                {
                    // Blank credit limits are skipped here; the save later treats them as 0.0.
                    if(creditLimit != null
                            && creditLimit.trim().length() > 0)
                        aVal.check(InputCheck.isFloatZeroOrMore(creditLimit),
                                "Credit Limit must be a non-negative number");
                }
            }
        }

        // The pay method checks apply only to existing classes, since a new class has no stored
        // purses.
        if(!StrUtil.isEmpty(classKey)
                && !classKey.equals(Integer.toString(-1)))
        {
            String[] activePayMethods = getWebRequestData().getParameterArray("active");
            String[] previouslyActivePayMethods = getWebRequestData().getParameterArray(PREVIOUSLY_ACTIVE_PAYMETHOD);
            ListStringData activePayMethodList = new ListStringData();
            activePayMethodList.addArray(activePayMethods);
            ListStringData previouslyActivePayMethodList = new ListStringData();
            previouslyActivePayMethodList.addArray(previouslyActivePayMethods);
            // Each id in the delta is looked up as this class's purse for that pay method.
            ListStringData disabledPayMethods = activePayMethodList.delta(previouslyActivePayMethodList);
            try
            {
                int classKey = Integer.parseInt(this.classKey);
                PurseDataBean purseData = new PurseDataBean();
                PayPointManager payPointManager = new PayPointManager();
                for(Integer disabledPayMethod : disabledPayMethods.getIntegerList())
                {
                    int disabledPayMethodKey = disabledPayMethod;
                    Purse disabledPurse = purseData.getPurseByClassAndPayMethod(
                            classKey,
                            disabledPayMethodKey);
                    PurseUsage usage = payPointManager.getPayPointPurseUsage(disabledPurse.getKey());
                    // A purse still used by a pay point adds a validation message that names its
                    // usages.
                    if(usage.isUsed())
                    {
                        StringBuilder message = new StringBuilder();
                        message.append("Purse: ").append(usage.getPurseName());
                        message.append(" could not be disabled because it is in use by: ");
                        message.append(usage.getUsages());
                        aVal.addMessage(message.toString(),
                                "");
                    }

                }
            }
            catch(Exception ex)
            {
                // Any failure, such as a non-numeric key or no purse found for a pay method,
                // becomes a validation message instead of propagating.
                aVal.addMessage("Error checking Purse usage",
                        ex.getMessage());
            }
        }
        return checkValidator(aVal);
    }

    @Override
    public Dispatchable execute()
    {

        WebRequestData aRequestData = getWebRequestData();
        // Delete is tested before save, so a request carrying both buttons deletes; with neither
        // button, the result is invalid usage.
        if(com.valvizo.webtags.DeleteButtonTag.isPressed(aRequestData))
        {
            return deleteValviZoClass();
        }
        else if(com.valvizo.webtags.SaveButtonTag.isPressed(aRequestData))
        {
            return saveValviZoClass();
        }
        return invalidUsage();

    }

    private Dispatchable saveValviZoClass()
    {
        try
        {

            // Class, purse and permission writes all share this new work unit, which is ended in
            // the finally block whether or not the save succeeds.
            SqlWorkUnit aWorkUnit = SqlWorkUnit.requiresNew();
            try
            {
                aWorkUnit.begin();

                ValviZoClassDataBean classData = new ValviZoClassDataBean(aWorkUnit);
                PurseDataBean aPurseData = new PurseDataBean(aWorkUnit);
                ClassPolicyDataBean classPolicyData = new ClassPolicyDataBean(aWorkUnit);
                ValviZoUserToken token = getWebContext().getLoggedInUserToken();
                ValviZoClass theClass;
                // A blank or -1 key creates a new class whose type comes from the classType
                // parameter; an existing class keeps its stored type.
                if(StrUtil.isEmpty(classKey)
                        || classKey.equals(Integer.toString(-1)))
                {
                    theClass = new ValviZoClass();
                    theClass.setClassType(ClassType.getById(getWebRequestData().getParameter("classType")));
                }
                else
                {
                    theClass = classData.getClassByKey(Integer.parseInt(classKey));
                }

                theClass.setClassName(getWebRequestData().getParameter("name"));
                theClass.setLdapGroupDN1(getWebRequestData().getParameter("ldapGroupDN1"));
                theClass.setLdapGroupDN2(getWebRequestData().getParameter("ldapGroupDN2"));
                theClass.setLdapGroupDN3(getWebRequestData().getParameter("ldapGroupDN3"));
                theClass.setLdapGroupDN4(getWebRequestData().getParameter("ldapGroupDN4"));
                theClass.setLdapGroupDN5(getWebRequestData().getParameter("ldapGroupDN5"));
                theClass.setLdapFilter(getWebRequestData().getParameter("ldapFilter"));
                // Stamping with the current user and time, and persisting, happen only when
                // isModified reports a change.
                if(theClass.isModified())
                {
                    theClass.setUpdateByUserID(token.getValviZoUser().getAccountID());
                    theClass.setUpdateDate(DateUtil.getCurrentTimestamp());
                    theClass = classData.persist(theClass);
                }

                // User classes keep one purse per pay method row, and the payMethodId, purseName
                // and creditLimit arrays are read in parallel by index.
                if(theClass.getClassType().equals(ClassType.USERS))
                {
                    String[] payMethods = getWebRequestData().getParameterArray("payMethodId");
                    String[] purseNames = getWebRequestData().getParameterArray("purseName");
                    String[] creditLimits = getWebRequestData().getParameterArray("creditLimit");
                    String[] activePayMethodIds = getWebRequestData().getParameterArray("active");
                    // Only the keys matter; the map acts as the set of pay methods ticked active.
                    Map<PayMethodType, String> activePayMethodMap = new HashMap<PayMethodType, String>();
                    for(
                            int i = 0; activePayMethodIds != null
                                    && i < activePayMethodIds.length; i++)
                    {
                        activePayMethodMap.put(
                                PayMethodType.findById(Integer.parseInt(activePayMethodIds[i])),
                                "");
                    }

                    for(int i = 0; payMethods != null && i < payMethods.length; i++)
                    {
                        PayMethodType method = PayMethodType.findById(Integer.parseInt(payMethods[i]));
                        Purse purse = aPurseData.getPurseByClassAndPayMethod(
                                theClass.getKey(),
                                method);
                        // A blank or unparsable credit limit stays at 0.0; for example, an empty
                        // field gives no credit.
                        double creditLimit = 0.0;
                        try
                        {
                            creditLimit = Double.parseDouble(creditLimits[i]);
                        }
                        catch(Exception parseException)
                        {
                            // Not a parsable float
                        }

                        // A missing purse is created only when a name was entered. An existing
                        // purse with a blank name gets the pay method's description instead, so it
                        // is never left unnamed.
                        if(purse == null)
                        {
                            // Don't create a purse for an empty name
                            if(!StrUtil.isEmpty(purseNames[i]))
                            {
                                purse = new Purse();
                                purse.setClassKey(theClass.getKey());
                                purse.setPayMethod(method);
                                purse.setPurseName(purseNames[i]);
                                purse.setCreditLimit(creditLimit);
                            }
                        }
                        else
                        {
                            if(StrUtil.isEmpty(purseNames[i]))
                            {
                                purseNames[i] = method.getMethodDesc();
                            }

                            purse.setPurseName(purseNames[i]);
                            purse.setCreditLimit(creditLimit);
                        }

                        // Credit is kept only for pay methods based on the quota type. For
                        // example, a limit of 50 on a non-quota purse is reset to 0 and the user
                        // is told.
                        if(purse != null && !purse.getPayMethod().isBaseType(PayMethodType.QUOTA)
                                && purse.getCreditLimit() > 0)
                        {
                            purse.setCreditLimit(0);
                            getActionMessage().addToNegativeContent("Refused to allow credit for non-quota purse: " + purse.getPurseName());
                        }

                        if(purse != null)
                        {
                            // The active flag follows whether the row's pay method was ticked, so
                            // an unticked row deactivates an existing purse.
                            purse.setActive(activePayMethodMap.containsKey(method));
                            if(purse.isModified())
                            {
                                purse.setUpdateByUserID(token.getValviZoUser().getAccountID());
                                purse.setUpdateDate(DateUtil.getCurrentTimestamp());
                                aPurseData.persist(purse);
                            }
                        }
                    }
                }
                else if(theClass.getClassType().equals(ClassType.ADMIN))
                {
                    String[] aclCodes = getWebRequestData().getParameterArray("aclCode");
                    String[] perms = getWebRequestData().getParameterArray("permission");

                    // Admin classes start from the current permission map and overwrite one entry
                    // for each submitted aclCode, read in parallel with the permission array. A
                    // blank permission stores null for that code.
                    ValviZoPermissionMap permissionMap = classManager.getClassPermissions(theClass.getKey());
                    for(int i = 0; i < aclCodes.length; i++)
                    {
                        ACLCode aclCode = ACLCode.getById(Integer.parseInt(aclCodes[i]));
                        ACLPermission perm = null;
                        if(!StrUtil.isEmpty(perms[i]))
                        {
                            perm = ACLPermission.getById(Integer.parseInt(perms[i]));
                        }
                        permissionMap.setPermission(aclCode,
                                perm);
                    }
                    // The whole map is saved together with the acting user's account id.
                    classPolicyData.savePermissionMap(
                            theClass.getKey(), permissionMap, token.getValviZoUser().getAccountID());
                }
                // classKey takes the saved class's key, which for a new class replaces the blank
                // or -1 value, and it is used in the remembered edit URI below.
                classKey = Integer.toString(theClass.getKey());
                getWebRequestData().removeParameter("classKey");
                getActionMessage().addToPositiveContent('\'' + theClass.getClassName() + "' has been saved.");

                getWebContext().getSession().rememberView(
                        getActionURI(
                                ValviZoClassEditAction.class,
                                "classKey=" + classKey),
                        "Class: " + theClass.getClassName());

                // Returns a fresh edit action so the user continues on the class editor.
                return new ValviZoClassEditAction();
            }
            finally
            {
                aWorkUnit.end();
            }

        }
        catch(Exception ex)
        {
            // Any failure, including a parse error or a failed purse or permission write, is
            // reported and the user returns to the editor.
            getActionMessage().addToNegativeContent("Failed to save class definition",
                    ex);
            return new ValviZoClassEditAction();
        }

    }

    private Dispatchable deleteValviZoClass()
    {
        try
        {
            // The DeleteResult from the class manager is passed to the action message as is, and
            // the user goes back to the class list.
            DeleteResult deleteResult = classManager.deleteClass(Integer.parseInt(classKey));
            getActionMessage().addToProperContent(deleteResult);
            return new ValviZoClassListAction();
        }
        catch(Exception ex)
        {
            // On failure the user stays on the class editor, and the error names the key that
            // could not be deleted.
            getActionMessage().addToNegativeContent("Failed to delete class definition " + classKey,
                    ex);
            return new ValviZoClassEditAction();
        }

    }

}
