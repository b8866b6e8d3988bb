/*
 * Gathers every stored credit card gateway of nine types into one list. It puts that list, along
 * with the port 80 listener flag from the cached system policy, on the request for the credit card
 * gateways view.
 */
package com.valvizo.dispatch.action.creditcard;

import com.valvizo.cache.CacheManager;
import com.valvizo.databean.CreditCardGatewayDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.value.AuthNetSIMGateway;
import com.valvizo.value.CashNetGateway;
import com.valvizo.value.CreditCardGateway;
import com.valvizo.value.OfficialPaymentsGateway;
import com.valvizo.value.PayPalProGateway;
import com.valvizo.value.PayPalStandardGateway;
import com.valvizo.value.PayflowLinkGateway;
import com.valvizo.value.PayflowProGateway;
import com.valvizo.value.QuikPAYGateway;
import com.valvizo.value.PelmeLinGateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a list of all the different Credit Card Gateways.
 */
public class CreditCardGatewayListAction extends BaseCreditCardGatewayAction {

    public boolean authorize() {
        return performStandardEditAuthorization();
    }
    
    public boolean validate() {
        return true; // I see nothing to validate.
    }

    public Dispatchable execute() {

        List<CreditCardGateway> gatewayList = null;
        
        try {
            // The list is created inside the try, before any data access, so it is never null when
            // it is set as a request attribute below.
            gatewayList = new ArrayList<CreditCardGateway>();
            CreditCardGatewayDataBean creditCardGatewayDataBean = new CreditCardGatewayDataBean();
            
            // Gateways are appended type by type in this order, so the combined list holds all
            // QuikPAY gateways first and Official Payments gateways last.
            List<QuikPAYGateway>  quikPAYGateways = creditCardGatewayDataBean.getAllQuikPAYGateways();
            gatewayList.addAll(quikPAYGateways);
            
            List<PayPalProGateway> paypalProGateways = creditCardGatewayDataBean.getAllPayPalProGateways();
            gatewayList.addAll(paypalProGateways);
            
            List<PayPalStandardGateway> paypalStandardGateways = creditCardGatewayDataBean.getAllPayPalStandardGateways();
            gatewayList.addAll(paypalStandardGateways);
            
            List<AuthNetSIMGateway> authNetGateways = creditCardGatewayDataBean.getAllAuthNetGateways();
            gatewayList.addAll(authNetGateways);
            
            List<PelmeLinGateway> pelmeLinGateways = creditCardGatewayDataBean.getAllPelmeLinGateways();
            gatewayList.addAll(pelmeLinGateways);
            
            List<CashNetGateway> cashNetGateways = creditCardGatewayDataBean.getAllCashNetGateways();
            gatewayList.addAll(cashNetGateways);
        	
			List<PayflowProGateway> pfpGateways = creditCardGatewayDataBean.getAllPayflowProGateways();
			gatewayList.addAll(pfpGateways);
			
			List<PayflowLinkGateway> pflGateways = creditCardGatewayDataBean.getAllPayflowLinkGateways();
			gatewayList.addAll(pflGateways);
			
			List<OfficialPaymentsGateway> opcGateways = creditCardGatewayDataBean.getAllOfficialPaymentsGateways();
			gatewayList.addAll(opcGateways);

        } catch (Exception ex) {
            // If one lookup throws, the gateways added before it stay in the list and the later
            // types are skipped, so the view can show a partial list alongside the error message.
            getActionMessage().addToNegativeContent("Error loading Credit Card Gateways: " + ex.getMessage(), ex);
        }
        
        // The flag is read from the cached system policy on every request;
        // CreditCardGatewayAlternatePortAction is where it is changed.
        getWebRequestData().setAttribute("port80Listener",
        								 CacheManager.getSystemPolicyCache().getSystemPolicy().isPort80Listener());
        
        getWebRequestData().setAttribute("gatewayList", gatewayList);

        // Returns the view directly instead of forwarding to another action, unlike the save and
        // port actions that dispatch here.
        return WebView.creditCardGatewaysView;
    }
}
