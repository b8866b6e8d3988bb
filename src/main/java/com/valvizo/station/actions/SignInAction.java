package com.valvizo.station.actions;

import com.valvizo.connector.StationBalanceInquiryConnectorFactory;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.extended.PrintJobExtended;
import com.valvizo.security.crypto.RC4;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.StationSession;
import com.valvizo.station.framework.UIAction;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.SearchNameType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.MobileUserLink;
import com.valvizo.value.NameSelection;
import com.valvizo.value.PayStation;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This action is used to authenticate the admin or an existing user.
 *
 */
public class SignInAction  implements UIAction {
	private static final Logger log = LoggerFactory.getLogger(SignInAction.class);
	private String username;
	private String password;
	/**
	 * Defaults to false so a plain sign-in form need not send it. When true, the username field
	 * carries the raw card swipe data.
	 */
	private Boolean cardSwipe = false;
	/**
	 * Read from system properties at construction. An empty value from the form is replaced with
	 * this default again in execute.
	 */
	private String departmentCode = SystemProperties.getInstance().getDepartmentCode();
	private String cardPin;
	private String errorMessage;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Boolean getCardSwipe() {
		return cardSwipe;
	}

	public void setCardSwipe(Boolean cardSwipe) {
		this.cardSwipe = cardSwipe;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public String getCardPin() {
		return cardPin;
	}

	public void setCardPin(String cardPin) {
		this.cardPin = cardPin;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * A userless session returns at once, before any GTX call. The backdoor pair works only when
	 * the session is already in admin mode. Every other sign-in goes through authorizeUser, and
	 * admin rights are then checked against the ACLs.
	 */
	@Override
	public String execute() throws AppException {
		ValviZoUserToken valviZoUserToken = null;
		// Refresh the release mode override before signing in.
		ApplicationState.getInstance().updateReleaseModeOverride();

		PayStation paystation = ApplicationState.getInstance().getPayStation();
		StationInitialViewType initialView = paystation.getInitialView();
		StationSession session = ApplicationState.getInstance().getSession();

		if(session.isUserlessPayment()) {
			return "success-signedin-selected";
		}

		if(session.isAdmin() 
				&& SystemProperties.getInstance().getStationBackdoorUsername().equals(username)
				&& SystemProperties.getInstance().getStationBackdoorPassword().equals(password)) {
			return "success-admin";
		} else {
			try {
				LoginRequestToken loginRequestToken = new LoginRequestToken();
				loginRequestToken.setCardSwipe(cardSwipe );
				if ((departmentCode == null) || (departmentCode.length() < 1)) {
					departmentCode = SystemProperties.getInstance().getDepartmentCode();
				}
				loginRequestToken.setDepartmentCode(departmentCode);
				// Pass the card PIN if one was entered.
				if (cardPin != null && cardPin.length() > 0) {
					loginRequestToken.setCardPin(cardPin);
				}
				// A card swipe skips the username and password checks; both are required only for
				// typed sign-in.
				if (cardSwipe) {
					loginRequestToken.setCardSwipeData(username);
					if (password != null && password.length() > 0) {
					}
				} else {
					if (StrUtil.isEmpty(username)) {
						errorMessage = "Missing UserName";
						log.info("UserName is missing!");
						return "error";
					}

					if (StrUtil.isEmpty(password)) {
						log.info("UserName is password!");
						errorMessage = "Missing Password";
						return "error";
					}

					loginRequestToken.setUsername(username);
					loginRequestToken.setPassword(password);
				}

				loginRequestToken.setAllowCopyPINForPassword(true);
				loginRequestToken.setPayPointKey(paystation.getPayPointKey());
				loginRequestToken.setPointOfSaleAccountKey(paystation.getKey());
				loginRequestToken.setValidateForPayPoint(true);
				// Authorize the user with the GTX.
				valviZoUserToken = StationToGTXClientBean.getInstance().authorizeUser(loginRequestToken);

				// A null token is not treated as an error here; it falls through to the failure
				// and guest-job handling below.
				if ((valviZoUserToken != null) && (!valviZoUserToken.isValidToken())) {
					errorMessage = valviZoUserToken.getMessage();
					return "error";
				} else if (valviZoUserToken != null) {
					// The department code and PIN entered here are copied onto the user so later
					// steps use the same values.
					valviZoUserToken.getPurseBalances().setTranServerConnectors(new StationBalanceInquiryConnectorFactory());
					valviZoUserToken.getValviZoUser().setDepartmentCode(departmentCode);
					if (cardPin != null && cardPin.length() > 0) {
						valviZoUserToken.getValviZoUser().setCardPin(cardPin);
					}
					session.setValviZoUserToken(valviZoUserToken);
				}
			} catch (IOException e) {
				// GTX is probably offline...
				log.info(e.getMessage(), e);
				return "error-connection";
			} catch (Exception e) {
				errorMessage = "Unable to authenticate user: " + e.getMessage();
				log.error(errorMessage, e);
				return "error";
			}

			// We are an admin signing in.
			if (session.isAdmin()) {
				try {
					// Check to make sure the user is allowed to Administer the paystation.
					if (valviZoUserToken == null 
							|| !valviZoUserToken.getMembership().hasReadAccess(ACLCode.PAYSTATION_ADMIN)
							|| !StationToGTXClientBean.getInstance().hasACLPermission(valviZoUserToken, paystation.getKey())) {
						return "adminFailure";
					} else {
						// We are an admin... go to the admin menu
						return "success-admin";
					}
				} catch (IOException e) {
					// GTX is probably offline...
					log.info(e.getMessage(), e);
					return "error-connection";
				} catch (Exception e) {
					errorMessage = "Unable to authenticate user: " + e.getMessage();
					log.error(errorMessage, e);
					return "error";
				}
			} else {
				// We are not an admin, and we have a valid valviZoUserToken.
				if (valviZoUserToken != null) {
					// Claim any mobile print jobs linked to this session.
					if (!session.getMobileUserLinks().isEmpty()) {
						Set<MobileUserLink> mobileUserLinks = session.getMobileUserLinks(); 
						for (MobileUserLink mobileUserLink: mobileUserLinks) {
							// Only links with a positive key are claimed. The first failure
							// returns at once, so any later links stay unclaimed.
							if (mobileUserLink.getKey() > 0) {
								// This is an existing mobile user link that needs to be claimed.
								try {
									StationToGTXClientBean.getInstance().updatePrintJobMobileUserLink(mobileUserLink, valviZoUserToken.getValviZoUser());
								} catch (Throwable e) {
									errorMessage = "An error occurred trying to claim the mobile print jobs for mobile user link key " + mobileUserLink.getKey();
									return "error-connection";
								}
							}
						}
					}

					if (initialView.equals(StationInitialViewType.Restricted)) {
						// List all jobs for this printer for this user.
						return "success-listjobs";
					} else if (initialView.equals(StationInitialViewType.SignIn)) {
						// Store the valviZoUser username in the session and encode the password in the session for later submission.
						NameSelection nameSelection = new NameSelection(SearchNameType.UserName, valviZoUserToken.getValviZoUser().getAccountID(), "");
						session.setNameSelection(nameSelection);

						// The password is kept encoded, in the same form the guest check compares
						// against job passcodes, so later release can match encoded values.
						String encodedPassword = RC4.encode(password, SystemProperties.getInstance().getSm7EncryptionKey());
						session.addValidReleaseCode(encodedPassword);
						return "success-listjobs";
					} else {
						// Jobs were already selected before signing in.
						if (session.getSelectedJobIDs().hasAnyData()) {
							return "success-signedin-selected";
						} else {
							// If there is no nameSelection then fill it in from the valviZoUser.
							if ((session.getNameSelection() == null) || (SearchNameType.Unknown.equals(session.getNameSelection().getNameType()))) {
								NameSelection nameSelection = new NameSelection(SearchNameType.UserName, valviZoUserToken.getValviZoUser().getAccountID(), "");
								session.setNameSelection(nameSelection);
							}
							return "success-listjobs";
						}
					}
				} else {
					// The user did not sign in successfully.
					if (paystation.getAuthType().equals(PayStationAuthenticationType.cardSwipeAuth)) {
						// Card authentication failure -> card invalid or is not assigned to this user 
						return "loginCardFailure";
					} else {

						// If there is a guest job with the same pass code, then allow login
						try {
							// The token is always null on this branch. The guest lookup runs only
							// for SignIn and Restricted views and compares the typed password,
							// encoded, with each job's passcode. The first match makes the session
							// userless and lists that name's jobs.
							if (valviZoUserToken == null
									&& (initialView.equals(StationInitialViewType.SignIn)
											|| initialView.equals(StationInitialViewType.Restricted))) {
								//
								// Now see if we are printing a guest job for username/password
								//
								List<PrintJobExtended> guestPrintJobList = StationToGTXClientBean.getInstance().getPrintJobsForNameSelection(paystation.getKey()	, 
										new NameSelection(SearchNameType.UserName, username, ""));

								for (PrintJobExtended printJob : guestPrintJobList) {
									if (!StrUtil.isEmpty(printJob.getPasswd())) { 										// MUST have a passcode/password
										String encodedPassword = RC4.encode(password, SystemProperties.getInstance().getSm7EncryptionKey());
										if (encodedPassword.equals(printJob.getPasswd())) {
											// Store the password in the session for later submission.
											session.addValidReleaseCode(printJob.getPasswd());
											session.setUserlessPayment();
											NameSelection nameSelection = new NameSelection(SearchNameType.UserName, username, "");
											session.setNameSelection(nameSelection);
											
											return "success-listjobs";
										}
									}
								}   	
							} 
						} catch (Exception e) {
							// A lookup failure is only logged and then handled as an ordinary
							// login failure.
							log.warn("Exception while checking for guest print jobs", e);
						}
						// Only UserNames stations that require a release code get the
						// username-specific failure screen.
						if (ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.UserNames)) {
							if (ApplicationState.getInstance().getPayStation().isReleaseCodeRequired()) {
								return "loginFailureUsername";
							} else {
								return "loginFailure";
							}
						} else if (ApplicationState.getInstance().getPayStation().getInitialView().equals(StationInitialViewType.Restricted)) {
							return "loginFailure";
						} else {
							return "loginFailure";
						}
					}
				}
			}
		}
	}
}
