/*
 * Handles the posted PayPoint form. It can delete a PayPoint, reset demo data, or save a new or
 * edited PayPoint along with its allowed purses, payment overrides and ACL class permissions.
 * authorize chooses the access check based on the button. validate checks the fields for the
 * pressed button, then checks purse disabling and override values. execute dispatches to
 * deletePayPoint, savePayPoint or the demo reset, whichever button it finds pressed first. Purse
 * settings arrive as parallel arrays with matching indexes, and overrides arrive as poData names
 * that carry purse and account keys. The inherited payPointKey string is empty or "-1" for a new
 * PayPoint and steers every branch; savePayPoint rewrites it to the saved key before handing off
 * to the edit page.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.acl.ACLPermissionManager;
import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PurseDataBean;
import com.valvizo.demomode.DemoModeManager;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.ListStringData;
import com.valvizo.extended.Price;
import com.valvizo.extended.PurseUsage;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.AddValueType;
import com.valvizo.types.NuVisionPacketType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.RegExPattern;
import com.valvizo.types.TranServerType;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Saves or deletes a PayPoint, or resets the demo data
 **/
public class PayPointSaveAction extends PayPointBaseAction
{
    //  Names of Params on page request
    public static final String PREVIOUSLY_ALLOWED_PURSES    = "previously_allowed_purse";
    public static final String RESET_DEMO_DATA_ACTION       = "reset_demo_data_action";
    /**
     * ACLPERMISSION carries ACL_GRANTALL or ACL_DENYALL, and ACL_CLASSKEY names the class keys
     * selected for ACL_DENYALL. savePayPoint tests only for ACL_DENYALL.
     */
    public static final String ACLPERMISSION                = "permission";
    public static final String ACL_GRANTALL                 = "grantall";
    public static final String ACL_DENYALL                  = "denyall";
    public static final String ACL_CLASSKEY                 = "aclclasskey";



    public boolean authorize()
    {
        // The reset button gets its own check instead of the standard save check, because
        // resetting touches data in five ACL areas.
        if( ButtonTag.isPressed(getWebRequestData(), RESET_DEMO_DATA_ACTION) )
        {   //  Reset Data
            //  Requires write access to every affected area
            ValviZoUserToken token = getWebContext().getLoggedInUserToken();
            // With no logged-in user the reset is refused.
            if (token == null)
            {
                return false;
            }
            return token.getMembership().hasWriteAccess(ACLCode.PAY_POINT)
                && token.getMembership().hasWriteAccess(ACLCode.WEB_CLIENT)
                && token.getMembership().hasWriteAccess(ACLCode.PAY_STATION)
                && token.getMembership().hasWriteAccess(ACLCode.PRINT_JOB_CONTROL)
                && token.getMembership().hasWriteAccess(ACLCode.VALVIZO_USERS)
                ;
        }

        // Delete and save posts both use the inherited save authorization.
        return performStandardSaveAuthorization();
    }


    /**
     * Validate the posted PayPoint data for delete or save
     *
     */
    public boolean validate()
    {
        // A delete post returns after its two checks. The name checks run only when save is
        // pressed. The purse-disable and override checks run for any non-delete post.
        WebRequestData webRequestData = getWebRequestData();

        //  All checks done against what the user has input into webRequestData
        Validator  v = new Validator();

        if (DeleteButtonTag.isPressed(webRequestData))
        {   //  Deleting? then check requirements
            // Delete needs a saved PayPoint, meaning a non-empty key, and isAllowDelete must
            // agree.
            v.check(!StrUtil.isEmpty(payPointKey), "Cannot delete an unsaved PayPoint");

            v.check( isAllowDelete(), "You may not delete this PayPoint." );

            return checkValidator(v);
        }

        if (SaveButtonTag.isPressed(webRequestData))
        {   //  Creating/editing? then check requirements

            //  check that no other payPoint with same name exists
            String payPointName = webRequestData.getParameter("name");
            if (StrUtil.isEmpty(payPointName))
            {
                // The condition is already known to be false here, so this call only records the
                // message before returning.
                v.check(!StrUtil.isEmpty(payPointName), "Site Name cannot be empty");
                return checkValidator(v);
            }

            try
            {
                PayPointDataBean payPointDataBean = new PayPointDataBean();
                // Looks up PayPoints by the posted name. Two or more matches are always rejected,
                // whatever the key.
                List<PayPoint> currentPaypoints = payPointDataBean.getAllPayPoints(payPointName);
                if (currentPaypoints != null)
                {
                    if (currentPaypoints.size() > 1)
                    {
                        v.check(currentPaypoints.size() < 2, "Please check the Site Name. No Duplicate Names are allowed");
                        return checkValidator(v);

                    }
                    else if (currentPaypoints.size() == 1)
                    {
                        // One match is rejected when adding (empty key or "-1"), or when editing
                        // and the match is a different PayPoint.
                        if (StrUtil.isEmpty(payPointKey) || "-1".equals(payPointKey)
                            || !payPointKey.equals(Integer.toString(currentPaypoints.get(0).getKey())))
                        {

                            // Example: when editing key "12", a single match with key 12 is the
                            // PayPoint itself and passes, while a match with key 9 lands here and
                            // fails.
                            v.check(false, "Please check the Site Name. No Duplicate Names are allowed.");
                            return checkValidator(v);
                        }

                    }
                }
            }
            catch (Exception ex)
            {
                // A failed name lookup fails validation, with the exception text as the message.
                v.check(false, "Exception: " + ex.toString());
                return checkValidator(v);

            }


            // The name is already known to be non-empty here, so this is a second guard on the
            // same field.
            v.checkRequired(webRequestData.getParameter("name"), "PayPoint name");

            //  Check unitConversion must be blank or a float
            String data = webRequestData.getParameter("unitConversion");
            // A blank value passes. Any other value must satisfy
            // InputCheck.isFloatGreaterThanZero.
            v.check( StrUtil.isEmpty( data ) || InputCheck.isFloatGreaterThanZero( data ), "Units Display", " must be blank or a decimal value greater than 0.00.");
        }

        //  Check for disabled purses, cannot disable a purse being used.
        //  Only applies when editing an existing payPoint
        if (!StrUtil.isEmpty(payPointKey) && !payPointKey.equals(Integer.toString(-1)))
        {
            String[] allowedPurseKeyArray           = webRequestData.getParameterArray("allowedPurseKey");
            String[] previouslyAllowedPurseKeyArray = webRequestData.getParameterArray(PREVIOUSLY_ALLOWED_PURSES);

            ListStringData allowedPurseKeyList = new ListStringData();
            allowedPurseKeyList.addArray(allowedPurseKeyArray);

            ListStringData previouslyAllowedPurseKeyList = new ListStringData();
            previouslyAllowedPurseKeyList.addArray(previouslyAllowedPurseKeyArray);

            // The keys returned by delta are treated as purses being disabled, and each is checked
            // for current use.
            ListStringData disabledPurseKeys = allowedPurseKeyList.delta(previouslyAllowedPurseKeyList);

            // Parses the field into a local of the same name, outside the try. The usage lookups
            // below receive this int.
            int payPointKey = Integer.parseInt(this.payPointKey);
            try
            {
                for(int disabledPurseKey : disabledPurseKeys.getIntegerList())
                {
                    PurseUsage purseUsage = paypointManager.getPaySourcePurseUseage(payPointKey, disabledPurseKey);
                    // Each purse still in use adds its own message naming its class, purse and
                    // usages, so every blocked purse is reported in one pass.
                    if (purseUsage.isUsed())
                    {
                        StringBuilder message = new StringBuilder();
                        message.append("Purse: ").append(purseUsage.getClassName()).append(" - ").append(purseUsage.getPurseName());
                        message.append(" could not be disabled because it is in use by: ");
                        message.append(purseUsage.getUsages());
                        v.addMessage(message.toString(), "");
                    }
                }
            }
            catch(Exception ex)
            {   //  Error checking disabled Purses usage
                // A failure in the usage lookup is reported as one message carrying the
                // exception's text.
                v.addMessage("Error checking Purse usage", ex.getMessage());
            }
        }

        //  Check override values that must be integers or NuVision codes
        if( webRequestData.hasParameter( "poData") )
        {
            // The bad values are counted across all poData rows so that one message per kind can
            // report the total.
            int badIntFieldValueCount     = 0;
            int badNuVisionFieldValueCount = 0;

            //  Found a user post parms list.
            PurseDataBean purseData     = new PurseDataBean();
            String[] poDataParamArray   = webRequestData.getParameterArray( "poData" );
            for( String poParam : poDataParamArray )
            {
                // poParam has the form poData:<purseKey>:<accountKey>, so index 1 is the purse
                // key. For example, poData:7:42 names purse 7 and account 42, and its first
                // override field is posted as poData:7:42:1.
                String[] poParamIds = RegExPattern.PATTERN_COLON.split(poParam);
                Purse purse         = null;

                // A purse key that fails to parse or load leaves purse null. That row is logged
                // and skipped, not counted as bad.
                try{    purse = purseData.getPurse( Integer.parseInt( poParamIds[1] ) );    } catch( Exception ex ) { }
                if( purse == null ) {   log.warn( "Invalid poData purse key: " + poParam);    }
                else
                {
                    String override1 = webRequestData.getParameter( poParam + ":1");
                    String override2 = webRequestData.getParameter( poParam + ":2");
                    String override3 = webRequestData.getParameter( poParam + ":3");

                    // Only override1 is typed. NUVISION purses need a value that
                    // NuVisionPacketType.find recognises, CSXML purses accept any string, and
                    // every other pay method needs an integer.
                    if(!InputCheck.isEmpty(override1))
                    {
                        if( purse.getPayMethod().isBaseType( PayMethodType.NUVISION ) )
                        {
                            if( NuVisionPacketType.find( override1 ) == null )
                            {   ++badNuVisionFieldValueCount;   }
                        }
                        else if( purse.getPayMethod().isBaseType( PayMethodType.CSXML ) )
                        {   //  NOP, already asked for string
                        }
                        else if( !InputCheck.isInt( override1 ) )
                        {   ++badIntFieldValueCount;    }
                    }

                    //  override2 and override3 are free text, so they are not checked
                }
            }

            // Each check fails only when its count is non-zero, and the message states the count,
            // e.g. "2 overrides have an illegal (non integer) value."
            v.check( badIntFieldValueCount == 0, badIntFieldValueCount + " overrides have an illegal (non integer) value." );
            v.check( badNuVisionFieldValueCount == 0, badNuVisionFieldValueCount + " overrides have an illegal (non char) NuVision value." );
        }

        return checkValidator(v);
    }


    /**
     * Buttons are tested in a fixed order: delete, then save, then demo reset. If several were
     * posted, only the first one found runs; if none was pressed, invalidUsage is returned.
     */
    public Dispatchable execute()
    {
        WebRequestData webRequestData = getWebRequestData();

        //  Did I delete an active payPoint ?
        if (DeleteButtonTag.isPressed(webRequestData))
        {
            return deletePayPoint(webRequestData);
        }

        if( SaveButtonTag.isPressed(webRequestData) )
        {   //  Did I save a payPoint ?
            return savePayPoint(webRequestData);
        }

        if( ButtonTag.isPressed( webRequestData, RESET_DEMO_DATA_ACTION ) )
        {
            // After the reset, the user lands on the edit page with a confirmation message.
            new DemoModeManager().resetDemoMode();

            getActionMessage().addToPositiveContent("Demo Data Reset");
            return getDispatchable(PayPointEditAction.class);
        }

        return invalidUsage();
    }


    /**
     * Save an edited PayPoint
     *
     */
    private Dispatchable savePayPoint(WebRequestData webRequestData)
    {
        try
        {
            PayPoint paypoint;

            //  Determine if existing payPoint is being modified, or a new payPoint is being created
            if (StrUtil.isEmpty(payPointKey) || payPointKey.equals(Integer.toString(-1)))
            {   //  New payPoint
                paypoint = new PayPoint();
            }
            else
            {   //  Modification of existing payPoint
                paypoint = paypointManager.getPayPoint(Integer.parseInt(payPointKey));
            }

            //  Core data
            paypoint.setName(                   webRequestData.getParameter("name"));
            paypoint.setLogonIdPrompt(          webRequestData.getParameter("loginIdPrompt"));
            paypoint.setLogonIdSuffix(          webRequestData.getParameter("loginIdSuffix"));
            // These flags are true only when the parameter is posted as exactly "Y". A missing
            // parameter yields false.
            paypoint.setAllowEmailChange(       "Y".equals(webRequestData.getParameter("allowEmailChange")));
            paypoint.setDepartmentCode(         "Y".equals(webRequestData.getParameter("allowDepartmentPayment")));
            paypoint.setCardPinRequired(        "Y".equals(webRequestData.getParameter("cardPintRequired")));
            paypoint.setAllowPasswordChange(    "Y".equals(webRequestData.getParameter("allowPinChange")));

            //  User self service
            paypoint.setAllowSelfServe(webRequestData.hasParameter("allowSelfServe"));
            paypoint.setHideAccountID(webRequestData.hasParameter("hideAccountID"));

            try
            {
                // new Integer throws NumberFormatException for a missing or non-numeric value.
                // That clears the self-serve class key instead of failing the save.
                paypoint.setSelfServeUserClassKey(new Integer(webRequestData.getParameter("selfServeUserClassKey")));
            }
            catch (NumberFormatException ex)
            {
                paypoint.setSelfServeUserClassKey(null);
            }

            //  Client related data
            paypoint.setAutoFillUserName(       "Y".equals(webRequestData.getParameter("autoFillUserName")));
            paypoint.setPinPrompt(              webRequestData.getParameter("pinPrompt"));
            try
            {
                Price unitConv = new Price(webRequestData.getParameter("unitConversion"));
                // A zero conversion is stored as null, the same as a value that throws
                // NumberFormatException.
                if(unitConv.equals( Price.Zero ) ){ unitConv = null; }
                paypoint.setUnitConversion( unitConv);
            }
            catch (NumberFormatException ex)
            {
                paypoint.setUnitConversion(null);
            }

            paypoint.setBalanceLabel( webRequestData.getParameter("userFundName"));
            paypoint.setBalancePrefix(webRequestData.getParameter("userFundPrefix"));
            paypoint.setBalanceSuffix(webRequestData.getParameter("userFundSuffix"));

            paypoint.setPartialPaymentMessage(webRequestData.getParameter("partialPaymentMessage"));
            paypoint.setInsufficientFundsMessage(webRequestData.getParameter("insufficientFundsMessage"));

            //  Web Client required? (Boolean)
            String webClientRequiredString = webRequestData.getParameter("webClientRequired");
            // Boolean.valueOf yields true only for "true" in any letter case. A missing parameter
            // yields false.
            Boolean webClientRequiredBoolean  = Boolean.valueOf(webClientRequiredString);
            paypoint.setRequireClient(webClientRequiredBoolean);

            //  Break down allowed purses and their posted settings
            String[] postedAllowedPurseKeyArray     = webRequestData.getParameterArray("allowedPurseKey");
            // These arrays are read in parallel: index j in purseKey and in each array after it
            // describes the same purse row on the form.
            String[] postedPurseKeyArray            = webRequestData.getParameterArray("purseKey");
            String[] postedTranServerTypeAndKeyArray= webRequestData.getParameterArray("tranServerTypeAndKey");
            String[] postedAddValueOptionArray      = webRequestData.getParameterArray("addValueOption");
            String[] postedAddValueInstructionsArray= webRequestData.getParameterArray("addValueInstructions");
            String[] postedPartialPayArray          = webRequestData.getParameterArray("partialPaymentOption");
            String[] postedSortOrderArray           = webRequestData.getParameterArray("sortOrder");
            String[] postedCCGatewayAcctNoArray     = webRequestData.getParameterArray("ccGatewayAcctNo");


            List<PayPointPurse> paypointPurses = new ArrayList<PayPointPurse>();

            ListStringData lsd = new ListStringData();
            lsd.addArray(postedAllowedPurseKeyArray);
            // Only purses listed in allowedPurseKey become PayPointPurse entries. A null array
            // leaves no entries, so the PayPoint is saved with an empty purse list.
            int[] allowedPurseKeys = lsd.getIntArray();

            //  For each purse defined, find the additional information
            for (int i = 0; allowedPurseKeys != null && i < allowedPurseKeys.length; i++)
            {
                PayPointPurse activePurse = new PayPointPurse();
                activePurse.setPurseKey(allowedPurseKeys[i]);

                // Looks for the row whose purseKey matches. An allowed purse with no matching row
                // is saved with only its key set.
                for (int j = 0; postedPurseKeyArray != null && j < postedPurseKeyArray.length; j++)
                {
                    // A non-numeric purseKey throws here, and the whole save fails through the
                    // outer catch.
                    if (Integer.parseInt(postedPurseKeyArray[j]) == allowedPurseKeys[i])
                    {
                        AddValueType addValueOption = AddValueType.find(Integer.parseInt(postedAddValueOptionArray[j]));
                        activePurse.setAddValueOption(addValueOption);
                        activePurse.setAddValueInstructions(postedAddValueInstructionsArray[j]);
                        activePurse.setPartialPayCode(postedPartialPayArray[j]);
                        activePurse.setCcGatewayAcctId(postedCCGatewayAcctNoArray[j]);

                        // A blank or non-numeric sort order leaves sortOrder unset instead of
                        // failing the save.
                        try {activePurse.setSortOrder(Integer.parseInt(postedSortOrderArray[j]));} catch (NumberFormatException ex) {}

                        //  Check for a tran server
                        if (!StrUtil.isEmpty(postedTranServerTypeAndKeyArray[j]))
                        {
                            // The value has the form type:key. For example, "3:15" gives
                            // TranServerType.find(3) and server key 15. An empty value leaves both
                            // unset.
                            String[] values           = RegExPattern.PATTERN_COLON.split(postedTranServerTypeAndKeyArray[j]);
                            TranServerType tranServerType = TranServerType.find(Integer.parseInt(values[0]));
                            Integer         tranServerKey  =  new Integer(values[1]);

                            activePurse.setTranServerType(tranServerType);
                            activePurse.setTranServerKey(tranServerKey);
                        }

                        // Only the first matching row is used for each allowed purse.
                        break;
                    }
                }

                paypointPurses.add(activePurse);
            }

            //  Now handle the optional Payment Overrides, again match key information captured from
            //  input form with user data entered.

            /*
            Names passed back are in the form of poData:<purseKey>:<accountKey>,
            and the 1st, 2nd & 3rd override fields are posted under the same
            name with a :1, :2 or :3 suffix.
            */

            List<PaymentOverride> newPaymentOverrideList = new ArrayList<PaymentOverride>();
            if (webRequestData.hasParameter("poData"))
            {
                //  Found list of user definable Payment Overrides
                String[] poDataParamArray = webRequestData.getParameterArray("poData");
                PurseDataBean purseData = new PurseDataBean();

                for (String poParam : poDataParamArray)
                {
                    String[] poParamIds = RegExPattern.PATTERN_COLON.split(poParam);
                    // Unlike validate, the purse and account keys are parsed without a guard, so a
                    // malformed poData name aborts the save.
                    int purseKey           = Integer.parseInt(poParamIds[1]);
                    int pointOfSaleAccountKey= Integer.parseInt(poParamIds[2]);
                    Purse purse           = null;

                    try
                    {
                        purse = purseData.getPurse(Integer.parseInt(poParamIds[1]));
                    }
                    catch (Exception ex)
                    {
                        //  Invalid data posted
                    }

                    //  shouldn't happen, but just in case
                    if( purse == null ) {   log.warn("Invalid poData purse key: " + poParam);   }
                    else
                    {
                            String override1 = webRequestData.getParameter( poParam + ":1");
                            String override2 = webRequestData.getParameter( poParam + ":2");
                            String override3 = webRequestData.getParameter( poParam + ":3");

                            // An override row is kept only if at least one of its three fields has
                            // content. A row with all three empty produces no PaymentOverride.
                            if(     !InputCheck.isEmpty( override1 )
                                ||  !InputCheck.isEmpty( override2 )
                                ||  !InputCheck.isEmpty( override3 ) )
                            {
                                PaymentOverride po = new PaymentOverride();
                                // Uses the key this PayPoint holds before savePayPoint runs. For
                                // an existing PayPoint that is its stored key.
                                po.setPayPointKey(paypoint.getKey());
                                po.setPurseKey( purseKey );
                                po.setAccountKey( pointOfSaleAccountKey);
                                po.setOverride1(   override1    );
                                po.setOverride2(   override2    );
                                po.setOverride3(   override3    );

                                newPaymentOverrideList.add(po);
                            }
                        }
                }
            }

            //  Save the PayPoint with its purses and overrides
            paypoint = paypointManager.savePayPoint(paypoint, paypointPurses, newPaymentOverrideList);

            //  Save the new User permissions here. If there is no permission field,
            //  or the logged in user has no grant permission, just ignore it. Otherwise record.
            ValviZoUserToken userToken = getWebContext().getLoggedInUserToken();
            // Permissions are written only when the form posted the permission field, a user is
            // logged in, and that user has grant access on PAY_POINT.
            if( webRequestData.hasParameter( PayPointSaveAction.ACLPERMISSION )
                    && userToken != null
                    && userToken.getMembership().hasGrantAccess( ACLCode.PAY_POINT ) )
            {
                //  Changing users permission. Find which users can modify.
                List<Integer> allowedAdminClasses = new ArrayList<Integer>();

                // With ACL_DENYALL, only the posted aclclasskey values are collected. Any other
                // value, such as ACL_GRANTALL, passes an empty list.
                if( webRequestData.getParameter(PayPointSaveAction.ACLPERMISSION).equals( PayPointSaveAction.ACL_DENYALL ) )
                {   //  Only the selected classes are allowed
                    String[] adminClasses = webRequestData.getParameterArray( PayPointSaveAction.ACL_CLASSKEY );

                    if (adminClasses != null)
                    {
                        for (String adminClass : adminClasses)
                        {
                            // A non-numeric class key throws and ends in the outer catch, after
                            // the PayPoint itself has already been saved.
                            allowedAdminClasses.add(new Integer(adminClass));
                        }
                    }
                }

                new ACLPermissionManager().saveACLPermissions(ACLEntityType.PayPoint, paypoint.getKey(), allowedAdminClasses);
            }

            //  Point payPointKey at the saved PayPoint and remove the payPointKey parm
            //  from the request data, so the edit page shows the object saved.
            payPointKey =  Integer.toString(paypoint.getKey());
            webRequestData.removeParameter("payPointKey");

            getActionMessage().addToPositiveContent( "PayPoint '" + paypoint.getName() + "' has been saved." );
            getWebContext().getSession().rememberView(
                    getActionURI(PayPointEditAction.class, "payPointKey=" + payPointKey),
                    "PayPoint: " + paypoint.getName()
            );

            // Success and failure both return to the edit page. After a failure, payPointKey still
            // holds the posted value.
            return getDispatchable(PayPointEditAction.class);
        }
        catch( Exception ex )
        {
            getActionMessage().addToNegativeContent( "Failed to save PayPoint", ex );
        }

        return getDispatchable(PayPointEditAction.class);
    }


    /**
     * Delete an existing PayPoint
     * @param   webRequestData  Inputs from postback
     * @return  Dispatchable    the admin home on success, else the PayPoint edit page
     */
    private Dispatchable deletePayPoint(WebRequestData webRequestData)
    {
        try
        {
            // deletePayPoint returns the removed PayPoint, so its name can appear in the
            // confirmation.
            PayPoint deletedPayPoint = paypointManager.deletePayPoint(Integer.parseInt(payPointKey));

            getActionMessage().addToPositiveContent("PayPoint " + deletedPayPoint.getName() + " has been deleted.");
            return getDispatchable(AdminHomeAction.class);
        }
        catch (Exception ex)
        {
            // On failure, the user returns to the edit page for the same key with an error
            // message.
            getActionMessage().addToNegativeContent("Failed to delete PayPoint " + payPointKey, ex);
        }

        return getDispatchable(PayPointEditAction.class);
    }
}
