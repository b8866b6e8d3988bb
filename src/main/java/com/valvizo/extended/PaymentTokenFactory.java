package com.valvizo.extended;

import com.valvizo.types.PayMethodType;
import com.valvizo.value.CPadTouchscreen;
import com.valvizo.value.Obvaren;
import com.valvizo.value.ClientSettings;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.NetLink;
import com.valvizo.value.NetZcom;
import com.valvizo.value.PayStation;

import java.util.ArrayList;
import java.util.List;

/**
 * PaymentTokenFactory Class that provides methods to create a PaymentToken.
 *
 */
public class PaymentTokenFactory {

	/**
	 * Creates a PaymentToken with basic data common to all types.
	 * @param userToken ValviZo User token used to initialise basic data in PaymentToken
	 * @return PaymentToken with basic data 
	 */
	public static PaymentToken createBasicPaymentToken(ValviZoUserToken userToken) {
		
		// The token starts as user-backed. Only createUserlessPaymentToken marks a token userless.
		PaymentToken paymentToken = new PaymentToken();
		paymentToken.setUserlessPayment(false);
		
		ValviZoUser user = userToken.getValviZoUser();
		paymentToken.setUserAccountID(user.getAccountID());
		// A card number on file is copied and the card is flagged as not present. Otherwise the
		// card number is an empty string and the card-present flag is left untouched.
		if (user.isCardNoOnFile()) {
			paymentToken.setCardNo(user.getCardNo());
			paymentToken.setCardPresent(false);
		}
		else {
			paymentToken.setCardNo("");
		}
		paymentToken.setPayerAccountKey(user.getKey());
		// These are all of the user's purse balances. Factories that pay through a single purse
		// replace them afterwards.
		paymentToken.setPurseBalances(userToken.getPurseBalances());
	
		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a PayStation as the payment provider.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param paystation
	 * @return PaymentToken to use with PayStation
	 */
	public static PaymentToken createPaymentTokenForPayStation(ValviZoUserToken userToken, PayStation paystation) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		// PayStation tokens mark the payee as a station. The WebClient factory below never sets
		// this flag.
		paymentToken.setPayeeStation(true);
		paymentToken.setPayeeAccountKey(paystation.getKey());
		paymentToken.setPayPointKey(paystation.getPayPointKey());
		
		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a WebClient as the payment provider.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param webclientSettings
	 * @return PaymentToken to use with WebClient
	 */
	public static PaymentToken createPaymentTokenForWebClient(ValviZoUserToken userToken, 
																ClientSettings webclientSettings) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		// Unlike the station factories, this leaves the payee-station flag at its default.
		paymentToken.setPayeeAccountKey(webclientSettings.getKey());
		paymentToken.setPayPointKey(webclientSettings.getPayPointKey());
		
		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a NetLink as the payment provider, and only the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param netlink
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with NetLink
	 */
	public static PaymentToken createPaymentTokenForNetLink(ValviZoUserToken userToken,
														  	NetLink netlink,
														  	PurseBalance selectedPurseBalance) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		paymentToken.setPayeeAccountKey(netlink.getKey());
		paymentToken.setPayPointKey(netlink.getPayPointKey());
		// A one-element list holding only the selection is used as both the "all" and the
		// "available" lists. Both setters receive the same list instance.
		List<PurseBalance> netLinkPurseBalanceList = new ArrayList<PurseBalance>();
		netLinkPurseBalanceList.add(selectedPurseBalance);
		PurseBalances netLinkPurseBalances = new PurseBalances();
		netLinkPurseBalances.setPayPointKey(netlink.getPayPointKey());
		netLinkPurseBalances.setAllPurseBalances(netLinkPurseBalanceList);
		netLinkPurseBalances.setAvailablePurseBalances(netLinkPurseBalanceList);
		netLinkPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
		paymentToken.setPurseBalances(netLinkPurseBalances);

		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a NetLink as the payment provider, with all available purse balances and the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param netlink
	 * @param availablePurseBalances All the purse balances available to make print payment from.
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with NetLink
	 */
	public static PaymentToken createPaymentTokenForNetLink(ValviZoUserToken userToken,
														  	NetLink netlink,
														  	List<PurseBalance> availablePurseBalances,
														  	PurseBalance selectedPurseBalance) {
		
		// The caller's list goes in as both the "all" and the "available" lists, and the selection
		// is not checked against it.
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		paymentToken.setPayeeAccountKey(netlink.getKey());
		paymentToken.setPayPointKey(netlink.getPayPointKey());
		PurseBalances netLinkPurseBalances = new PurseBalances();
		netLinkPurseBalances.setPayPointKey(netlink.getPayPointKey());
		netLinkPurseBalances.setAllPurseBalances(availablePurseBalances);
		netLinkPurseBalances.setAvailablePurseBalances(availablePurseBalances);
		netLinkPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
		paymentToken.setPurseBalances(netLinkPurseBalances);

		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a NetZcom as the payment provider, and only the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param netzcom
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with NetZcom
	 */
	public static PaymentToken createPaymentTokenForNetZcom(ValviZoUserToken userToken,
														  	NetZcom netzcom,
														  	PurseBalance selectedPurseBalance) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		// The NetZcom is a station payee in both overloads.
		paymentToken.setPayeeStation(true);
		paymentToken.setPayeeAccountKey(netzcom.getKey());
		paymentToken.setPayPointKey(netzcom.getPayPointKey());
		
		// This single-purse set is only used when the selection is not a unified purse.
		List<PurseBalance> netzcomPurseBalanceList = new ArrayList<PurseBalance>();
		netzcomPurseBalanceList.add(selectedPurseBalance);
		PurseBalances netzcomPurseBalances = new PurseBalances();
		netzcomPurseBalances.setPayPointKey(netzcom.getPayPointKey());
		netzcomPurseBalances.setAllPurseBalances(netzcomPurseBalanceList);
		netzcomPurseBalances.setAvailablePurseBalances(netzcomPurseBalanceList);
		
		// A unified purse keeps the user's own purse balances and only marks the selection.
		if ( selectedPurseBalance.getPayMethod().equals(PayMethodType.UNIFIED) ) {
			// In this branch the token keeps the purse balances object taken from the user token,
			// and that object is changed in place. The list built above is discarded.
			paymentToken.getPurseBalances().setPayPointKey(netzcom.getPayPointKey());
			paymentToken.getPurseBalances().setSelectedPurseBalance(selectedPurseBalance);
		}
		else {
			netzcomPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
			// For any other pay method, the user's balances are replaced by a set holding only the
			// selection.
			paymentToken.setPurseBalances(netzcomPurseBalances);
		}
	
		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a NetZcom as the payment provider, with all available purse balances and the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param netzcom
	 * @param availablePurseBalances All the purse balances available to make print payment from.
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with NetZcom
	 */
	public static PaymentToken createPaymentTokenForNetZcom(ValviZoUserToken userToken,
														  	NetZcom netzcom,
														  	List<PurseBalance> availablePurseBalances,
														  	PurseBalance selectedPurseBalance) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		paymentToken.setPayeeStation(true);
		paymentToken.setPayeeAccountKey(netzcom.getKey());
		paymentToken.setPayPointKey(netzcom.getPayPointKey());
		// No unified-purse branch here. The given list always replaces the user's balances.
		PurseBalances netzcomPurseBalances = new PurseBalances();
		netzcomPurseBalances.setPayPointKey(netzcom.getPayPointKey());
		netzcomPurseBalances.setAllPurseBalances(availablePurseBalances);
		netzcomPurseBalances.setAvailablePurseBalances(availablePurseBalances);
		netzcomPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
		paymentToken.setPurseBalances(netzcomPurseBalances);

		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a CPadTouchscreen as the payment provider, and only the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param cpad
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with CPadTouchscreen
	 */
	public static PaymentToken createPaymentTokenForCPadTouchscreen(ValviZoUserToken userToken,
			  													  	CPadTouchscreen cpad,
			  													  	PurseBalance selectedPurseBalance) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		paymentToken.setPayeeStation(true);
		paymentToken.setPayeeAccountKey(cpad.getKey());
		paymentToken.setPayPointKey(cpad.getPayPointKey());
		// Same single-purse layout as the NetLink overload, with the CPad as a station payee.
		List<PurseBalance> cpadPurseBalanceList = new ArrayList<PurseBalance>();
		cpadPurseBalanceList.add(selectedPurseBalance);
		PurseBalances cpadPurseBalances = new PurseBalances();
		cpadPurseBalances.setPayPointKey(cpad.getPayPointKey());
		cpadPurseBalances.setAllPurseBalances(cpadPurseBalanceList);
		cpadPurseBalances.setAvailablePurseBalances(cpadPurseBalanceList);
		cpadPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
		paymentToken.setPurseBalances(cpadPurseBalances);

		return paymentToken;
	}
	
	/**
	 * Creates a PaymentToken with a CPadTouchscreen as the payment provider, with all available purse balances and the selected purse balance.
	 * @param userToken ValviZo user details and current purse balances.
	 * @param cpad
	 * @param availablePurseBalances All the purse balances available to make print payment from.
	 * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
	 * @return PaymentToken to use with CPadTouchscreen
	 */
	public static PaymentToken createPaymentTokenForCPadTouchscreen(ValviZoUserToken userToken,
			  													  	CPadTouchscreen cpad,
			  													  	List<PurseBalance> availablePurseBalances,
			  													  	PurseBalance selectedPurseBalance) {
		
		PaymentToken paymentToken = createBasicPaymentToken(userToken);
		paymentToken.setPayeeStation(true);
		paymentToken.setPayeeAccountKey(cpad.getKey());
		paymentToken.setPayPointKey(cpad.getPayPointKey());
		PurseBalances cpadPurseBalances = new PurseBalances();
		cpadPurseBalances.setPayPointKey(cpad.getPayPointKey());
		cpadPurseBalances.setAllPurseBalances(availablePurseBalances);
		cpadPurseBalances.setAvailablePurseBalances(availablePurseBalances);
		cpadPurseBalances.setSelectedPurseBalance(selectedPurseBalance);
		paymentToken.setPurseBalances(cpadPurseBalances);

		return paymentToken;
	}
	
	/**
     * This will create a userless payment token.
     * A userless payment is one in which the username is not used.
     * Examples of this include: Netlinks, Netzcoms, PayStations that have
     * card readers to input their money.
     * @return PaymentToken to be used for userless printing.
     */
    public static PaymentToken createUserlessPaymentToken() {
    	
    	// No user, payer, payee or purse data is set. The caller must fill in the parties.
    	PaymentToken paymentToken = new PaymentToken();
    	paymentToken.setUserlessPayment(true);
    	
    	return paymentToken;
    }
	
    /**
     * This will create a payment token used by a paystation with a card reader device.
     * The payer and paystation will be the same key.
     * @param paystation PayStation Card Reader payment provider
     * @param cardReaderPurseBalance Purse balance of the card reader, may be null.
     * @return PaymentToken used with the Card Reader of a PayStation.
     */
    public static PaymentToken createUserlessPaymentTokenForPayStation(PayStation paystation, 
    																   PurseBalance cardReaderPurseBalance) {
    	
    	// For a card reader, the paystation is both payer and payee, and its account ID stands in
    	// for the user.
    	PaymentToken paymentToken = createUserlessPaymentToken();
    	paymentToken.setPayeeStation(true);
    	paymentToken.setPayeeAccountKey(paystation.getKey());
    	paymentToken.setPayerAccountKey(paystation.getKey());
    	paymentToken.setUserAccountID(paystation.getAccountID());
    	paymentToken.setPayPointKey(paystation.getPayPointKey());
    	
    	List<PurseBalance> cardReaderPurseBalanceList = new ArrayList<PurseBalance>();
    	// A null purse balance is allowed. It yields empty "all" and "available" lists and a null
    	// selection.
    	if (cardReaderPurseBalance != null) {
    		cardReaderPurseBalanceList.add(cardReaderPurseBalance);
    	}
    	PurseBalances cardReaderPurseBalances = new PurseBalances();
    	cardReaderPurseBalances.setPayPointKey(paystation.getPayPointKey());
    	cardReaderPurseBalances.setAllPurseBalances(cardReaderPurseBalanceList);
    	cardReaderPurseBalances.setAvailablePurseBalances(cardReaderPurseBalanceList);
    	cardReaderPurseBalances.setSelectedPurseBalance(cardReaderPurseBalance);
    	paymentToken.setPurseBalances(cardReaderPurseBalances);
    	
    	return paymentToken;
    }
    
    /**
     * This will create a payment token used when a non-user is using a Remote Netlink Client.
     * The NetLink will be both the payer and the payee. There is just one choice of balance.
     * @param netlink NetLink non-user payment provider
     * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
     * @return PaymentToken used with NetLink for non-user payments.
     */
    public static PaymentToken createUserlessPaymentTokenForNetLink(NetLink netlink, PurseBalance selectedPurseBalance) {
    	
    	// The NetLink is payer and payee. Its pay point key is set only on the purse balances, not
    	// on the token itself.
    	PaymentToken paymentToken = createUserlessPaymentToken();
    	paymentToken.setPayeeAccountKey(netlink.getKey());
    	paymentToken.setPayerAccountKey(netlink.getKey());
    	paymentToken.setUserAccountID(netlink.getAccountID());
    
    	List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
    	purseBalanceList.add(selectedPurseBalance);
    	PurseBalances purseBalances = new PurseBalances();
    	purseBalances.setPayPointKey(netlink.getPayPointKey());
    	purseBalances.setAllPurseBalances(purseBalanceList);
    	purseBalances.setAvailablePurseBalances(purseBalanceList);
    	purseBalances.setSelectedPurseBalance(selectedPurseBalance);
    	paymentToken.setPurseBalances(purseBalances);
    	
    	return paymentToken;
    }
    
    /**
     * This will create a userless payment token with a Obvaren as payer and payee.
     * @param obvaren Obvaren card payment provider
     * @param selectedPurseBalance The PurseBalance that has been selected by a user and will be used to make the print payment.
     * @return PaymentToken used with the Obvaren card reader.
     */
    public static PaymentToken createUserlessPaymentTokenForObvaren(Obvaren obvaren, PurseBalance selectedPurseBalance) {

    	// The Obvaren is payer and payee, holding a single purse that is the selection.
    	PaymentToken paymentToken = createUserlessPaymentToken();
    	paymentToken.setPayeeAccountKey(obvaren.getKey());
    	paymentToken.setPayerAccountKey(obvaren.getKey());
    	paymentToken.setUserAccountID(obvaren.getAccountID());
    
    	List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
    	purseBalanceList.add(selectedPurseBalance);
    	PurseBalances purseBalances = new PurseBalances();
    	purseBalances.setPayPointKey(obvaren.getPayPointKey());
    	purseBalances.setAllPurseBalances(purseBalanceList);
    	purseBalances.setAvailablePurseBalances(purseBalanceList);
    	purseBalances.setSelectedPurseBalance(selectedPurseBalance);
    	paymentToken.setPurseBalances(purseBalances);
    	
    	return paymentToken;
    }
    
    /**
     * Builds a userless token with the NetZcom as a station payee, holding only the selected purse
     * balance.
     */
    public static PaymentToken createPassthroughPaymentTokenForNetZcom(NetZcom netzcom, PurseBalance selectedPurseBalance) {
    	
    	PaymentToken paymentToken = createUserlessPaymentToken();
    	paymentToken.setPayeeStation(true);
    	paymentToken.setPayeeAccountKey(netzcom.getKey());
    	paymentToken.setPayPointKey(netzcom.getPayPointKey());
    	
    	// The NetZcom also acts as the payer.
    	paymentToken.setPayerAccountKey(netzcom.getKey());
    	paymentToken.setUserAccountID(netzcom.getAccountID());
    
    	List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
    	purseBalanceList.add(selectedPurseBalance);
    	PurseBalances purseBalances = new PurseBalances();
    	purseBalances.setPayPointKey(netzcom.getPayPointKey());
    	purseBalances.setAllPurseBalances(purseBalanceList);
    	purseBalances.setAvailablePurseBalances(purseBalanceList);
    	purseBalances.setSelectedPurseBalance(selectedPurseBalance);
    	paymentToken.setPurseBalances(purseBalances);
    	
    	return paymentToken;
    }
    
    /**
     * Builds a userless token with the CPad as a station payee, holding only the selected purse
     * balance.
     */
    public static PaymentToken createPassthroughPaymentTokenForCPadTouchscreen(CPadTouchscreen cpad, PurseBalance selectedPurseBalance) {
    	
    	PaymentToken paymentToken = createUserlessPaymentToken();
    	paymentToken.setPayeeStation(true);
    	paymentToken.setPayeeAccountKey(cpad.getKey());
    	paymentToken.setPayPointKey(cpad.getPayPointKey());
    	
    	// The CPad also acts as the payer.
    	paymentToken.setPayerAccountKey(cpad.getKey());
    	paymentToken.setUserAccountID(cpad.getAccountID());
    
    	List<PurseBalance> purseBalanceList = new ArrayList<PurseBalance>();
    	purseBalanceList.add(selectedPurseBalance);
    	PurseBalances purseBalances = new PurseBalances();
    	purseBalances.setPayPointKey(cpad.getPayPointKey());
    	purseBalances.setAllPurseBalances(purseBalanceList);
    	purseBalances.setAvailablePurseBalances(purseBalanceList);
    	purseBalances.setSelectedPurseBalance(selectedPurseBalance);
    	paymentToken.setPurseBalances(purseBalances);
    	
    	return paymentToken;
    }
}
