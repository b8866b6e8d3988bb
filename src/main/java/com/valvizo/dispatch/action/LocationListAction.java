/*
 * Loads every location and puts the list on the request as locationList for the locations view,
 * under the standard edit check on the printer catalog ACL.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.value.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the Location List.
 */
public class LocationListAction extends BaseEditSaveAction {

  @Override
  protected ACLCode getACLCode() {
    return ACLCode.PRINTER_CATALOG;
  }

  @Override
  public boolean authorize() {
    return performStandardEditAuthorization();
  }

  @Override
  public boolean validate() {
    return true;
  }

  @Override
  public Dispatchable execute() {
    /*
     * Retrieve the list for display
     */
    List<Location> locationList;
    try {
      locationList = (new LocationDataBean()).getAllLocations();
    } catch (DataAccessException ex) {
      // On a data access failure an empty list is set instead, so the view still gets a list and
      // the error shows as a message.
      locationList = new ArrayList<Location>();
      String errMsg = "Error retrieving all locations: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
    getWebRequestData().setAttribute("locationList", locationList);
    /*
     * Return the list view
     */
    return WebView.locationsView;
  }

}
