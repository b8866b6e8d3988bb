package com.valvizo.dispatch.action;

import com.valvizo.databean.LocationDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.types.ACLCode;
import com.valvizo.validator.InputCheck;
import com.valvizo.value.Location;

public class LocationEditAction extends BaseEditSaveAction {

  @Override
  protected ACLCode getACLCode() {
    // Edit and save rights are checked against the printer catalog entry.
    return ACLCode.PRINTER_CATALOG;
  }

  @Override
  public boolean authorize() {
    return performStandardEditAuthorization();
  }

  @Override
  public boolean validate() {
    /*
     * If locationKey is set then it should be an integer
     */
    WebRequestData webRequestData = getWebRequestData();
    boolean valid = true;
    // A missing key is allowed and means a new location; only a present non-integer key fails.
    if (webRequestData.hasParameter("locationKey")) {
      String locationKeyString = webRequestData.getParameter("locationKey");
      if (!InputCheck.isInt(locationKeyString)) {
        getActionMessage().addToNegativeContent("Cannot retrieve location using non-integer key: " + locationKeyString);
        valid = false;
      }
    }
    return (valid);
  }

  @Override
  public Dispatchable execute() {
    /*
     * Note: This will drive the retrieval of all the data required for editing
     */
    Location location = null;
    if (getWebRequestData().hasParameter("locationKey")) {
      // Placeholder so the error message has a value if reading the parameter itself throws.
      String locationKeyString = "unknown";
      try {
        locationKeyString = getWebRequestData().getParameter("locationKey");
        int locationKey = Integer.parseInt(locationKeyString);
        LocationDataBean locationBean = new LocationDataBean();
        location = (locationBean.getLocationByKey(locationKey));
        // A null lookup result throws here, so the catch reports it and a new location is shown
        // instead.
        getWebContext().getSession().rememberView(getActionURI(LocationEditAction.class, "locationKey=" + locationKey), "Location: " + location.getName());
      } catch (Exception ex) {
        String errMsg = "Error retrieving location with key: " + locationKeyString + " - " + ex.getMessage();
        getActionMessage().addToNegativeContent(errMsg, ex);
      }
    }
    /*
     * Not an error if there's nothing to retrieve; create a new one
     */
    if (location == null) {
      // No key or a failed lookup both fall back to a blank new location.
      location = new Location();
    }
    /*
     * Stop a user deleting a non-existent location
     */
    setAllowDelete(isAllowDelete() && location.isPersistent());
    /*
     * Set the location in the location tab
     */
    getWebRequestData().setAttribute("location", location);
    /*
     * Return the Action view
     */
    return WebView.locationView;
  }

}
