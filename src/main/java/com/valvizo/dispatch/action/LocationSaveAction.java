/*
 * Saves or soft-deletes one location from the edit form. execute loads the stored location by key,
 * or starts a new one when there is no usable key or the lookup fails, then copies name, building
 * and floor from the request onto it. The delete button flags it deleted, persists it and moves on
 * to the location list. Otherwise it is persisted, shown again on the edit view and remembered in
 * the session under its edit URI.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.Location;
import com.valvizo.webtags.DeleteButtonTag;

public class LocationSaveAction extends BaseEditSaveAction {

  @Override
  protected ACLCode getACLCode() {
    return ACLCode.PRINTER_CATALOG;
  }

  @Override
  public boolean authorize() {
    return performStandardSaveAuthorization();
  }

  @Override
  public boolean validate() {
    /*
     * Ensure that there's an integer location key and a location name
     */
    WebRequestData webRequestData = getWebRequestData();
    Validator validator = new Validator();
    if (!webRequestData.hasParameter("locationKey")) {
      getActionMessage().addToNegativeContent("A location key was not set when required!");
    } else {
      String locationKeyString = webRequestData.getParameter("locationKey");
      validator.check(InputCheck.isInt(locationKeyString), "Cannot edit a location when the key -> " + locationKeyString + " <- is not an integer!");
    }
    validator.checkRequired(webRequestData.getParameter("name"), "A location name must be specified.");
    return (checkValidator(validator));
  }

  @Override
  public Dispatchable execute() {
    Dispatchable destination;
    Location location = getLocationFromJsp();
    location.setName(getWebRequestData().getParameter("name"));
    location.setBuilding(getWebRequestData().getParameter("building"));
    location.setFloor(getWebRequestData().getParameter("floor"));
    // Fields are copied before this check, so a deleted location is persisted with the submitted
    // name, which the success message then shows.
    if (DeleteButtonTag.isPressed(getWebRequestData())) {
      location.setDeleted(true);
      persistLocation(location);
      destination = new LocationListAction();
    } else {
      persistLocation(location);
      destination = WebView.locationView;
      /*
       * Put the location in the location tab
       */
      getWebRequestData().setAttribute("location", location);
      getWebContext().getSession().rememberView(getActionURI(LocationEditAction.class, "locationKey=" + location.getKey()), "Location: " + location.getName());
    }
    /*
     * Return the edit view or list action
     */
    return destination;
  }

  /**
   * A key of -1 means no key: a non-integer key leaves it at -1 after adding a message. That case,
   * or a failed or empty lookup, gives a new Location.
   */
  private Location getLocationFromJsp() {
    Location location = null;
    int locationKey = -1;
    try {
      locationKey = (Integer.parseInt(getWebRequestData().getParameter("locationKey")));
    } catch (NumberFormatException ex) {
      String errMsg = "Error retrieving location key: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
    if (locationKey != -1) {
      try {
        LocationDataBean locDataBean = new LocationDataBean();
        location = locDataBean.getLocationByKey(locationKey);
      } catch (DataAccessException ex) {
        String errMsg = "Error retrieving location with key " + locationKey + " because: " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }
    if (location == null) {
      location = new Location();
    }
    return location;
  }

  /**
   * Returns what the bean's persist returns, or the given location if persisting failed; the
   * failure is reported as a message and not thrown.
   */
  private Location persistLocation(Location location) {
    Location persistentLocation = location;
    try {
      LocationDataBean locationDataBean = new LocationDataBean();
      persistentLocation = locationDataBean.persist(location);
      if (location.isDeleted()) {
        getActionMessage().addToPositiveContent(location.getName() + " has been successfully deleted.");
      } else {
        getActionMessage().addToPositiveContent(location.getName() + " has been successfully saved.");
      }
    } catch (DataAccessException ex) {
      String errMsg = "Error persisting location: " + ex.getMessage();
      getActionMessage().addToNegativeContent(errMsg, ex);
    }
    return persistentLocation;
  }

}
