/*
 * Loads everything the PayPoint edit page needs, for adding a new PayPoint or editing an existing
 * one, and then hands off to the edit view. execute turns the posted key into an int, with -1
 * meaning add, and that key decides which lookups run. Purses, transaction servers and user
 * classes are looked up in every case. Overrides, point of sale accounts and allowed purses are
 * looked up only for an existing PayPoint. Results are kept in fields read through the getters,
 * and ACL class lists go onto the request as attributes. A failure outside the two inner try
 * blocks sends the user back to the admin home page.
 */
package com.valvizo.dispatch.action.paypoint;

import com.valvizo.databean.ACLPermissionDataBean;
import com.valvizo.databean.CPadTouchscreenDataBean;
import com.valvizo.databean.ObvarenDataBean;
import com.valvizo.databean.ClientSettingsDataBean;
import com.valvizo.databean.ValviZoClassDataBean;
import com.valvizo.databean.NetLinkDataBean;
import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.PayStationDataBean;
import com.valvizo.databean.PaymentOverrideDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.AdminHomeAction;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.PaymentOverrideContainer;
import com.valvizo.types.ACLCode;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.ACLPermission;
import com.valvizo.types.ClassType;
import com.valvizo.user.ValviZoUserManager;
import com.valvizo.value.Account;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PaymentOverride;
import com.valvizo.value.Purse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayPointEditAction extends PayPointBaseAction
{
    //  Data which is returned to caller
    private PayPoint            payPoint;
    /**
     * Filled in by execute. allowedPurseList stays null when adding. paymentOverrideContainer and
     * userClassKeyToClassMap stay null if their lookups fail, and the page is still shown.
     */
    private List<Purse>         allPurseList;
    private List<? extends Account>       allTranServerList;
    private List<PayPointPurse> allowedPurseList;
    private Map<Integer, ValviZoClass> userClassKeyToClassMap;
    private PaymentOverrideContainer     paymentOverrideContainer;


    public PayPoint                    getPayPoint()                   { return payPoint; }
    public List<Purse>                 getAllPurseList()               { return allPurseList; }
    public List<? extends Account>               getAllTranServerList()          { return allTranServerList; }
    public List<PayPointPurse>         getAllowedPurseList()           { return allowedPurseList; }
    public Map<Integer, ValviZoClass> getUserClassKeyToClassMap()      { return userClassKeyToClassMap; }
    public PaymentOverrideContainer          getPaymentOverrideContainer()   { return paymentOverrideContainer; }


    public boolean authorize()
    {
        return performStandardEditAuthorization();
    }


    public boolean validate()
    {
        //  Nothing to validate

        return true;
    }


    public Dispatchable execute()
    {
        // -1 marks an add throughout execute. It is kept when payPointKey is null, empty or not a
        // number, e.g. "abc", because Integer.parseInt throws NumberFormatException in each of
        // those cases.
        int key = -1;

        try
        {
            key = Integer.parseInt(payPointKey);
        }
        catch (NumberFormatException ex)
        {
            //  No usable key, treat as adding a new PayPoint (key -1)
        }

        try
        {
            allPurseList = paypointManager.getAllPurses();
            // An empty purse list is fatal: the exception lands in the outer catch, which routes
            // to the admin home page instead of the edit view.
            if (allPurseList.size() == 0)
            {
                throw new DataAccessException("No purses defined, define a User Class first.");
            }

            allTranServerList = paypointManager.getAllTranServers();

            ValviZoClassDataBean ValviZoClassDataBean = new ValviZoClassDataBean();

            // A failed user class lookup is not fatal. The map stays null and only an error
            // message is added.
            try
            {
                userClassKeyToClassMap = new ValviZoUserManager().getClassKeyToClassMap(ClassType.USERS);
            }
            catch( Exception ex )
            {
                getActionMessage().addToNegativeContent( "Failed to retrieve user classes", ex );
            }

            //  Try to get the existing payment Override data.
            try
            {
                List<PaymentOverride> paymentOverrideList;
                // Both branches produce a list, so the container never receives a null override
                // list.
                if( key == -1 )
                {   //  ADD = no overrides yet
                    paymentOverrideList = new ArrayList<PaymentOverride>( 0 );
                }
                else
                {
                    paymentOverrideList = new PaymentOverrideDataBean().getOverrides( key );
                }

                //  Collect every point of sale account attached to this pay point
                List<Account> pointOfSaleAccountList = null;
                // The account list is left null when adding, so the container receives null rather
                // than an empty list in that case.
                if( key != -1 )
                {   //  ADD = no point of sale accounts yet
                    // Gathers the six kinds of point of sale account linked to this key into one
                    // list. The capacity of 100 only sizes the list; it does not limit it.
                    pointOfSaleAccountList = new ArrayList<Account>( 100 );

                    pointOfSaleAccountList.addAll(new PayStationDataBean().getPayStationsByPayPoint(key));
                    pointOfSaleAccountList.addAll(new ClientSettingsDataBean().getClientSettingsByPayPoint(key));
                    pointOfSaleAccountList.addAll(new NetLinkDataBean().getNetLinksByPayPoint(key));
                    pointOfSaleAccountList.addAll(new NetZcomDataBean().getNetZcomsByPayPoint(key));
                    pointOfSaleAccountList.addAll(new ObvarenDataBean().getObvarenDevicesByPayPoint(key));
                    pointOfSaleAccountList.addAll(new CPadTouchscreenDataBean().getCPadTouchscreensByPayPoint( key ));
                }

                paymentOverrideContainer = new PaymentOverrideContainer(paymentOverrideList, pointOfSaleAccountList);
            }
            catch( Exception ex )
            {
                // Any failure while loading overrides or accounts leaves paymentOverrideContainer
                // null, but the page still renders.
                getActionMessage().addToNegativeContent( "Failed to retrieve Payment Override data", ex );
            }

            //  If returning to edit paypoint, get existing values
            if (key == -1)
            {
                payPoint = new PayPoint();
            }
            else
            {
                payPoint = paypointManager.getPayPoint(key);
                // A key that parses but matches no stored PayPoint is fatal through the outer
                // catch.
                if (payPoint == null)
                {
                    throw new DataAccessException("PayPoint " + key + " does not exist");
                }
                // Passes this page's edit URI and the PayPoint name as a label to the session's
                // rememberView.
                getWebContext().getSession().rememberView(
                        getActionURI(PayPointEditAction.class, "payPointKey=" + key),
                        "PayPoint: " + payPoint.getName()
                );

                // Allowed purses are loaded only for an existing PayPoint.
                allowedPurseList = paypointManager.getAllowedPurseList(key);
            }

            //  Get class list for user security permissions
            List<ValviZoClass> grantUsers = ValviZoClassDataBean.getClassesByCodeAndPermission(
                    ACLCode.PAY_POINT, ACLPermission.ALL);
            // grantUsers merges the classes holding ALL with those holding GRANT on PAY_POINT. The
            // list from the first call is appended to, so ALL classes come first.
            grantUsers.addAll(ValviZoClassDataBean.getClassesByCodeAndPermission(
                    ACLCode.PAY_POINT, ACLPermission.GRANT));
            getWebRequestData().setAttribute("grantUsers", grantUsers);

            getWebRequestData().setAttribute("writeUsers", ValviZoClassDataBean.getClassesByCodeAndPermission(
                    ACLCode.PAY_POINT, ACLPermission.WRITE));
            getWebRequestData().setAttribute("readUsers", ValviZoClassDataBean.getClassesByCodeAndPermission(
                    ACLCode.PAY_POINT, ACLPermission.READ));
            getWebRequestData().setAttribute("otherUsers", ValviZoClassDataBean.getClassesByCodeAndPermission(
                    ACLCode.PAY_POINT, ACLPermission.NONE));

            // On add, the key passed here is -1.
            getWebRequestData().setAttribute("allowedList",
                    new ACLPermissionDataBean().getAllowedClassKeys(ACLEntityType.PayPoint, key));

            //  Does the logged in user have grant permission
            getWebRequestData().setAttribute( "allowGrant",
                    getWebContext().getLoggedInUserToken().getMembership().hasGrantAccess( ACLCode.PAY_POINT) );
        }
        catch (Exception ex)
        {
            // Every failure in the outer try ends here: it is logged at info level with the key,
            // and the user is sent to the admin home page with one generic message.
            log.info("Failed to find PayPoint " + key, ex);
            getActionMessage().addToNegativeContent("Pick a PayPoint or click Add.", ex);
            return getDispatchable(AdminHomeAction.class);
        }

        return WebView.paypointEditView;
    }
}
