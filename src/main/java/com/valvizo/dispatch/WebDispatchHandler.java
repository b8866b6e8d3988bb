package com.valvizo.dispatch;

import com.valvizo.cache.CacheManager;
import com.valvizo.dispatch.action.Action;
import com.valvizo.dispatch.action.InitialAction;
import com.valvizo.dispatch.action.WebAction;
import com.valvizo.dispatch.data.ActionMessage;
import com.valvizo.dispatch.data.ActionResult;
import com.valvizo.dispatch.data.Attribute;
import com.valvizo.dispatch.data.Parameter;
import com.valvizo.dispatch.data.WebActionContext;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.subsystem.SubSystem;
import com.valvizo.dispatch.view.View;
import com.valvizo.dispatch.view.ViewType;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.BeanUtils;
import com.valvizo.util.StrUtil;
import com.valvizo.webaction.user.UserLoginAction;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main action handler, which is responsible for initializing the
 * required objects and collecting the action results after the ActionRunner
 * has processed them.
 */
public class WebDispatchHandler {
	private static final Logger log = LoggerFactory.getLogger(WebDispatchHandler.class);
	
	private final WebActionContext actionContext;
	private final ServletContext servletContext;
	
	private boolean reroutedToEntryPoint = false;
	
	/**
	 * Standard constructor
	 */
	public WebDispatchHandler(HttpServletRequest request, ServletContext context) {
		this.servletContext = context;
		actionContext = WebActionContext.createFromRequest(request);
	}
	
	/**
	 * Logs all the data we received from the browser into the log file.
	 */
	public void dumpAllProperties() {
		WebRequestData webRequestData = actionContext.getWebRequestData();

		// attributes
		log.debug("Attributes:");
		for (Attribute attr : webRequestData.getAttributes()) {
			if (log.isDebugEnabled())
				log.debug("  " + attr.getKey() + " = " + attr.getValue());
		}

		// parameters
		log.debug("Parameters:");
		for (Parameter param : webRequestData.getParameterObjects()) {
			if (log.isDebugEnabled())
				log.debug("  " + param.getKey() + " = " + param.getValue());
		}
	}
	
	public ServletContext getServletContext() {
		return servletContext;
	}
	
	public WebActionContext getActionContext() {
		return actionContext;
	}
	
	/**
	 * Returns the list of cookies held by the action context.
	 */
	public List<Cookie> getCookies() {
		return actionContext.getCookies();
	}

	/**
	 * Performs the MVC WebView or WebAction dispatch by running the current request 
	 * action through the ActionRunner, following chained actions, and returning
	 * the WebView that should be sent after the ActionRunner finishes.
	 * @return Web <code>View</code> to send to the client
	 */
	public WebView performDispatch() {	
		ActionResult actionResult = new ActionResult();
		ActionMessage actionMessage = actionContext.getActionMessage();
		boolean requireAuthorization = true;
		WebActionRunner webActionRunner = new WebActionRunner(requireAuthorization);
		boolean chainingActions = true;
		
		// hashmap is used to prevent actions from chaining in loops
		Map<String,Class<? extends Action>> actionsMap = new HashMap<String, Class<? extends Action>>(); 
		
		// Must run before the loop, because it may overwrite the '_action' attribute that the
		// first process call reads.
		validateActionRequest(webActionRunner); // ensures the session is valid and picks the entry action if needed
		
		while (chainingActions) {
			try {
				// process client request
				actionResult = webActionRunner.process(actionContext);
				
				// decide the next view based on authorization, validation and subsystem
				performPostProcessingDataUpdates(actionResult);
	
				// if Action validation fails, then not to dispatch
				if (actionResult.isValidated() && (!actionContext.isReturningToPreviousPage())) {
					// if a view is encountered, then we've reached final destination
					// if an action is encountered, then the actions are chaining
					Dispatchable dispatchable = actionResult.getNextDispatchable();
					if (dispatchable instanceof WebView) {
						chainingActions = false;
						// A view ends the chain; the loop only continues when an action or chained
						// action replaced '_action'.
						break;					
					} else if (dispatchable instanceof WebAction) {
						WebAction action = (WebAction)dispatchable;
						if (actionsMap.containsKey(action.getActionName())) {
							throw new DispatchException("Invalid Action chaining detected in " + 
									actionResult.getActionThatRan() + " - already ran: " + action.getActionName());
						} else {
							// update the '_action' attribute so that the next pass runs the chained action
							actionContext.setAttribute("_action", action.getActionName());
							actionsMap.put(action.getActionName(), action.getClass());
						}
					} else if (dispatchable instanceof ChainedAction) {
						// get the Delegate Action behind this Chained Action and detect conflicts
						Class<? extends Action> actionClass = ((ChainedAction)dispatchable).getDelegate();

						String actionName = Action.getActionName(actionClass);
						if (actionsMap.containsKey(actionName)) {
							throw new DispatchException("Invalid Action chaining detected in " + 
									actionResult.getActionThatRan() + " - already ran: " + actionName);
						} else {
							// update the '_action' attribute so that the next pass runs the chained action
							actionContext.setAttribute("_action", actionName);
							actionsMap.put(actionName, actionClass);
						}
					} else {
						throw new DispatchException("No next view/action was set after " + actionResult.getActionThatRan());
					}
				} 
				else { // failed validation
					// Failed validation or a return to the previous page leaves the view chosen by
					// post-processing as the result.
					break;
				}
			}

			// This catch block handles dispatch errors and unexpected exceptions.
			catch(Throwable ex) {
				StringBuilder msg = new StringBuilder();
				if (ex instanceof DispatchException) {
					msg.append("An error occurred while loading the next screen. ");
					msg.append((ex.getMessage() != null && ex.getMessage().length() != 0) ?
						ex.getMessage() :
						ex.getClass().getName() + " (no message)");
				}
				else {
					msg.append("An unexpected error has occurred. ");
					msg.append("\nUse your browser's Back button to retry.");
				}
				actionMessage.setNegativeContent(msg.toString(), ex);
				log.error(msg.toString(), ex);
				
				// NOTE - Don't return to the previous page here, 
				//        since the previous page may have caused this error.
				//        Use the fallback entry point saved in the session instead.
				WebDispatchSession webDispatchSession = actionContext.getSession();
				View view = webDispatchSession.getFallbackEntryPointView();
				actionResult.setNextDispatchable(view);	
				break;
			}
		} // endof: while (chainingActions)
		
		// set subsystem data into the web session based on action that ran
		if (actionResult.getActionThatRan() != null) {
			SubSystem subSystem = CacheManager.getSubSystemCache().determineSubSystem(
				actionResult.getActionThatRan().getClass());
			if (subSystem != null) {
				WebDispatchSession dispatchSession = actionContext.getSession();
				// The cast assumes the loop ended on a WebView; a chained action left as the final
				// dispatchable would fail here.
				dispatchSession.setPreviousWebView(subSystem, (WebView)actionResult.getNextDispatchable());
				dispatchSession.setPreviousWebRequestData(subSystem, actionContext.getWebRequestData());
			}
		}
		
		// get next view and dispatch to it
		WebView nextWebView = (WebView)actionResult.getNextDispatchable();
		
		// log all actions which set an Exception for endpoint view analysis
		String username = null;
		if (actionContext.getSession().getLoggedInUserToken() != null && 
			actionContext.getSession().getLoggedInUserToken().getValviZoUser() != null) {
			username = actionContext.getSession().getLoggedInUserToken().getValviZoUser().getAccountID();
		}
		// getLastSetThrown is only read when exceptions exist, so it is not dereferenced on a
		// clean request.
		if (actionMessage.hasExceptions()) {			
			log.warn(actionResult.getActionThatRan() + " dispatching" + (username != null ? " user " + username : "") + 
					" to view " + nextWebView.toString() + " with error " +
					BeanUtils.getShortClassName(actionMessage.getLastSetThrown().getClass()), 
					actionMessage.getLastSetThrown());
		}
		
		// with cloud printing, a reported cloud upload error sends the user to the print result view
		WebDispatchSession session;
		// A non-empty CloudUploadErrorMessage parameter overrides whatever view the actions chose,
		// but only when cloud printing is enabled.
		if (SystemProperties.getInstance().isCloudPrinting() && getActionContext().getWebRequestData().hasParameter("CloudUploadErrorMessage") && 
				!StrUtil.isEmpty(getActionContext().getWebRequestData().getParameter("CloudUploadErrorMessage"))) {
			session = actionContext.getSession();
			nextWebView = (WebView)WebView.netZPrintResult;
		}

		return nextWebView;
	}
	
	/**
	 * Verifies the session is valid so that we can process an
	 * Action request. This method reads the '_new_session' attribute
	 * and the '_bad_jsp_uri' request attribute to see if the
	 * action request is in a valid state. If an invalid state
	 * is detected, then the current action being processed
	 * is changed to route the request to the system's entry-point.
	 * Finally the user session is validated.
	 */
	private void validateActionRequest(ActionRunner actionRunner) {
		// check if new user session is being initialized
		boolean isInitialRequest = actionContext.getWebRequestData()
			.getAttribute("_new_session") != null;
		
		// check if the user is requesting to view a jsp directly
		boolean isUnauthorizedRequest = isUnauthorizedRequestToView();
		
		// check if this is a special Action which can initialize a session on it's own
		boolean okToActivateSession = false;
		// A new session may keep its requested action only if that action is a session activator
		// and the request did not come from the filter.
		if (isInitialRequest && !isUnauthorizedRequest) {
			if (canActionActivateSession(actionRunner)) {
				// success - this is the only case where we allow a request
				// by unauthenticated users which does NOT return to the system's entry point
				okToActivateSession = true;
			} else {
				// the requested action cannot start a session on its own
				isUnauthorizedRequest = true;
			}
		}
		
		// ensure session is valid and proper action/view is getting executed
		boolean forceEntryPoint = false;
		// Both flags are set so post-processing sends the result to the subsystem entry view
		// instead of the action's own view.
		if (isInitialRequest && !okToActivateSession) {
			// a new session without a session activating action goes to the entry point
			forceEntryPoint = true;
			reroutedToEntryPoint = true;
		} else if (isUnauthorizedRequest) {
			StringBuilder logMessage = new StringBuilder("Rerouting to application entry point");
			// This test is always true inside this branch, so the "normal application entry"
			// message is never logged.
			if (isUnauthorizedRequest) {
				String attemptedView = (String) actionContext.getHttpRequest()
						.getAttribute("_bad_jsp_uri");
				if (attemptedView != null) {
					logMessage.append(" - detected unauthorized request to a view");
					logMessage.append(" - Requested View: ").append(attemptedView);
				} else {
					String attemptedAction = (String)actionContext.getAttribute("_action");
					logMessage.append(" - detected unauthorized request to a non-entry point action");
					logMessage.append(" - Requested Action: ").append(attemptedAction);
				}
			} else {
				logMessage.append(" - normal application entry detected");
			}
			log.info(logMessage.toString());
			forceEntryPoint = true;
		}
		
		// if an action was chosen that can start a new session, no need to do timeout check
		if (!okToActivateSession && actionContext.getSession().isTimedOut()) {
			forceEntryPoint = true;
			actionContext.getSession().onUserLogoff();
			actionContext.getActionMessage().addToNegativeContent("Login session has timed out");
			reroutedToEntryPoint = true;
		} 
		
		// force the action to the system's entry point
		if (forceEntryPoint) {
			// requests on the client TLS port enter through the login action,
			// all others through the initial action
			if (actionContext.getHttpRequest().getServerPort() == SystemProperties.getInstance().getGTXClientTLSPort())
				actionContext.setAttribute("_action", Action.getActionName(UserLoginAction.class));
			else
				actionContext.setAttribute("_action", Action.getActionName(InitialAction.class));
		}
		
		// validates the user session
		actionContext.getSession().ensureUserSessionIsValid(actionContext.getWebRequestData().getSessionID());
	}
	
	/**
	 * Returns true if the user is requesting to view a jsp directly.
	 */
	private boolean isUnauthorizedRequestToView() {
		Object nonAuthJspUri = actionContext.getHttpRequest()
				.getAttribute("_bad_jsp_uri");
		return nonAuthJspUri != null;
	}
	
	/**
	 * Returns true if the user action being requested is able to 
	 * activate a new session.
	 */
	private boolean canActionActivateSession(ActionRunner actionRunner) {		
		// find the action to invoke
		String actionName = actionRunner.getActionToInvoke(actionContext);
		if (actionName == null)
			return false;
		
		boolean actionCanActivateSession = false;
		
		try {
			// get the Class definition for the action
			Class<? extends Action> actionClass = actionRunner.findActionClass(actionName);
			
			// check if this is a special Action which can initialize a session on it's own
			Method isSessionActivatorMethod = actionClass.getMethod("isSessionActivator");
			// Only a method returning primitive boolean is invoked; it is called with a null
			// target, so it must be static.
			if (isSessionActivatorMethod.getReturnType().equals(boolean.class)) {
				Object[] args = new Object[]{};
				try {
					// invoke static method
					Boolean okToActivate = (Boolean)isSessionActivatorMethod.invoke(null, args);
					if (okToActivate)
						actionCanActivateSession = true;
				} catch (Throwable bad) {
					// A broken activator method is logged and treated as not activating, never as
					// activating.
					log.warn("Action class has broken session activator method: " + actionClass, bad);
				}
			}
		} catch (NoSuchMethodException nsme) {
		} catch (ClassNotFoundException cnfe) {
		}
		return actionCanActivateSession;
	}
	
	/**
	 * Extracts any useful data from the ActionResults after the
	 * WebActionRunner has executed the workflow. This method is
	 * where we perform any last minute modifications to the
	 * WebView or WebAction that should be returned to the client.
	 */
	private void performPostProcessingDataUpdates(ActionResult actionResult) throws DispatchException {
		WebDispatchSession webDispatchSession = actionContext.getSession();
		String sessionID = actionContext.getWebRequestData().getSessionID();
		
		// get the subsystem for this action from the SubSystemCache
		SubSystem subSystem = CacheManager.getSubSystemCache().determineSubSystem(actionResult.getActionThatRan().getClass());
		
		// report when no SubSystem was found for this action class
		if (subSystem == null && log.isDebugEnabled()) {
			log.debug("Action " + actionResult.getActionThatRan() + " is not tied to a subsystem!");
		}
		
		if( !reroutedToEntryPoint && actionResult.isAuthorized()) {
			// not rerouted and authorized: set desired next view
			
			if( !actionResult.isValidated() || actionContext.isReturningToPreviousPage()) {
				// failed validation or returning - get previous view
				View prevView = null;
				
				// For a subsystem with no saved previous view, the subsystem entry view is used;
				// subSystem itself must not be null on this path.
				prevView = webDispatchSession.getPreviousWebView(subSystem);
				if (prevView == null) {
					// failed to get a previous view - send user to subsystem entry page
					prevView = subSystem.getEntryView();
				}
				actionResult.setNextDispatchable(prevView);
				actionContext.setReturningToPreviousPage(subSystem);
			}
			
			if( actionResult.getNextDispatchable() == null) {
				// no next dispatchable - report why this happened
				StringBuilder errorMsg = new StringBuilder();
				errorMsg.append("Processed ").append(actionResult.getActionThatRan());
				errorMsg.append(" but no next view/action was set. This means that one of the following occurred:\n");
				errorMsg.append("1) The Action executed but failed to return a valid (ie. non-null) view/action.\n");
				errorMsg.append("2) The Action failed to validate and there was no previous view to get.");
				throw new DispatchException(errorMsg.toString());
			} else if( actionResult.getNextDispatchable() instanceof WebView) {	
				WebView view = (WebView)actionResult.getNextDispatchable();
				// Only file-backed view types are checked for existence; others are accepted as
				// they are.
				if (view.getViewType().equals(ViewType.CSS) || 
					view.getViewType().equals(ViewType.HTML) ||
					view.getViewType().equals(ViewType.JS) ||
					view.getViewType().equals(ViewType.JSP)) {
					// file needs to exist as a servlet context resource
					String fullPath = view.getPathName();
					// The stream is opened only to prove the resource exists and is closed at
					// once; a close failure is ignored.
					InputStream inputStream = servletContext.getResourceAsStream(fullPath);
					if (inputStream == null) {
						throw new DispatchException("The specified view does not exist: " + fullPath);
					} else {
						try {
							inputStream.close();
						} catch(IOException ioe) {
						}
					}
				}

				// now set the next dispatchable view
				actionContext.setAttribute("_view", actionResult.getNextDispatchable());
			}
		} else {
			// rerouted to the entry point or not authorized
			if( !actionResult.isAuthorized()) {
				// failed to authorize, possibly due to session timeout
				if (!webDispatchSession.isUserSessionValid(sessionID)) {
					// session has expired
					actionContext.getActionMessage().setNegativeContent("Your session has expired.");
					actionContext.getActionMessage().addToNegativeContent("Please login to the system.");
				} else {
					// valid session but the action was not authorized
					actionContext.getActionMessage().setNegativeContent("You are not authorized to access that resource.");
					actionContext.getActionMessage().addToNegativeContent("Reason: Insufficient Permissions.");
					log.warn("Unauthorized access for " + actionResult.getActionThatRan() + " - sending to login screen");
				}
			}
			
			// Without a subsystem the session's fallback entry point is used; a missing entry view is
			// logged but still set, leaving a null next dispatchable.
			View entryView = subSystem != null ? subSystem.getEntryView() : webDispatchSession.getFallbackEntryPointView();
			if (entryView == null)
				log.warn("Failed to find a default entry view for subsystem: " + (subSystem != null ? subSystem.getName() : "none"));
			actionResult.setNextDispatchable(entryView);
		}
	}
}
