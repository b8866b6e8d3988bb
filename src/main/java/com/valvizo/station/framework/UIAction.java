/*
 * Defines the contract for actions run by the UI framework: execute does the work and returns a
 * result code, which the runner matches against configured result mappings to decide which events
 * or chained actions follow. The constants are the shared result codes and user-facing messages
 * that actions return or show.
 */
package com.valvizo.station.framework;

import com.valvizo.exception.AppException;

public interface UIAction {

  String SUCCESS = "success";
  String SUCCESS_AIRPRINT = "success-airprint";
  String SUCCESS_LOGIN = "success-login";

  String SUCCESS_LOGIN_CARD = "success-login-card";
  String SUCCESS_ADMIN = "success-admin";
  String SUCCESS_SIGNEDINSELECTED = "success-signedin-selected";

  String SUCCESS_LISTJOBS = "success-listjobs";
  String SUCCESS_MESSAGE = "success-message";
  String SUCCESS_DISCARD = "success-discard";

  String INPUT = "input";
  String ERROR = "error";
  String CONNECTION_ERROR = "error-connection";
  String RECONNECT = "reconnect";

  String LOGIN_CARD_FAILURE = "loginCardFailure";
  String LOGIN_FAILURE = "loginFailure";
  String LOGIN_FAILURE_USERNAME = "loginFailureUsername";
  String ADMIN_FAILURE = "adminFailure";

  String BLANK_CODE = "blank-code";
  String INVALID_CODE = "invalid-code";
  String MISSING_USERNAME = "Missing UserName";
  String MISSING_PASSWORD = "Missing Password";

  String GTX_DOWN_ERROR_MESSAGE = "Unable to connect with the GTX server."
    + " Please wait for connectivity to be re-established."
    + " If this problem persists, please contact your System Administrator.";

  /**
   * Called after context parameters have been pushed into the action's bean properties; the
   * returned string selects which result mappings run.
   */
  String execute() throws AppException;
}
