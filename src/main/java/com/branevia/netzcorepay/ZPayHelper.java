/*
 * Turns incoming request bodies (JSON streams, plain text, form-data and multipart text) into
 * JSONObject or NetZcomRestRequest values, finds the stored device a NetZPayRequest refers to, and
 * rebuilds that device with customer, reseller, vendor, region, group, site, pay-station and model
 * keys fetched through the data beans. Rebuilding runs through persistUpdatedDevice, which calls
 * the updateDevice* resolvers in a fixed order on a fresh ZPayDevice, then stores the old record
 * as deleted and the new one in its place. Most resolvers try a lookup by name, then by notes, may
 * create the record when a SystemProperties flag allows it, and otherwise fall back to a trial
 * default. All methods are static and, except one private helper, synchronized on the class, so
 * concurrent callers run these lookups and writes one at a time. Failures are swallowed: a method
 * logs only when debug logging is enabled and returns null or its input unchanged.
 */
package com.branevia.netzcorepay;

import com.valvizo.databean.NetZcomDataBean;
import com.valvizo.databean.ZPayCustomerDataBean;
import com.valvizo.databean.ZPayDeviceDataBean;
import com.valvizo.databean.ZPayGroupDataBean;
import com.valvizo.databean.ZPayModelDataBean;
import com.valvizo.databean.ZPayRegionDataBean;
import com.valvizo.databean.ZPayResellerDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.databean.ZPayVendorDataBean;
import com.valvizo.extended.Price;
import com.valvizo.system.SystemProperties;
import com.valvizo.util.StrUtil;
import com.valvizo.value.NetZcom;
import com.valvizo.value.ZPayCustomer;
import com.valvizo.value.ZPayDevice;
import com.valvizo.value.ZPayGroup;
import com.valvizo.value.ZPayModel;
import com.valvizo.value.ZPayRegion;
import com.valvizo.value.ZPayReseller;
import com.valvizo.value.ZPaySite;
import com.valvizo.value.ZPayVendor;
import com.branevia.netzcom.AuthType;
import com.branevia.rest.NetZcomRestRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; apart from the logger, the constants below are the only shared values,
 * and the class lock is the only coordination between callers.
 */
public class ZPayHelper {

    /**
     * Searched by updateDeviceCustomer and getCustomer, first as a name and then in notes, when
     * the requested Customer is empty or cannot be resolved.
     */
    public static final String TRIAL_CUSTOMER = "TrialCustomer";  // Fallback default Customer for trial
    public static final String TRIAL_RESELLER = "TrialReseller";  // Fallback default Reseller for trial
    /**
     * Searched by updateDeviceSite only when neither the given name nor dynamic creation yields a
     * Site.
     */
    public static final String TRIAL_SITE = "TrailSite";          // Fallback default Site for trial
    public static final String TRIAL_GROUP = "TrailGroup";        // Fallback default Group for trial
    public static final String TRIAL_REGION = "TrailRegion";      // Fallback default Region for trial
    /**
     * Written as the update-by user on every device, region, customer, reseller, group, site and
     * model record these methods create.
     */
    public static final String CREATE_USER = "zpayadmin";    // Fixed user for updating the Region, Site, Group, Groups

    private static final Logger log = LoggerFactory.getLogger(ZPayHelper.class);

    /**
     * Charges a fixed 0.25 per page per copy: 4 pages and 2 copies give 0.25 × 4 × 2 = 2.00, the
     * scale of 2 coming from the ".25" literal.
     */
    public static synchronized BigDecimal calculateTotalAmount(int numPages, int numCopies) {
        BigDecimal numberOfPages = BigDecimal.ZERO;
        BigDecimal numberOfCopies = BigDecimal.ZERO;

        // A page count of zero or less leaves both factors at zero, so the result is 0.00 whatever
        // numCopies holds; with positive pages, a negative numCopies gives a negative amount.
        if (numPages > 0) {
            try {
                numberOfPages = new BigDecimal(numPages);
                numberOfCopies = new BigDecimal(numCopies);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("Unable to convert Total Pages or Copies provided in the Samsung Request");
                }
            }
        }
        return new BigDecimal(".25").multiply(numberOfPages).multiply(numberOfCopies);
    }

    /**
     * Reads the whole stream as UTF-8 and parses the joined text as one JSON object; any read or
     * parse failure yields null.
     */
    public static synchronized JSONObject parseJSONRequestToJSONObject
            (InputStream inputData) {
        JSONObject jsonObject = null;
        try {

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputData, "UTF-8"));
            StringBuilder requestStrBuilder = new StringBuilder();

            String inputStr;
            // readLine drops the line breaks, which in JSON text only separate tokens, so joining
            // the lines without them leaves the document's meaning intact.
            while ((inputStr = streamReader.readLine()) != null)
                requestStrBuilder.append(inputStr);

            jsonObject = JSONObject.fromObject(requestStrBuilder.toString());

        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.info("Unable to convert JSON input-stream Request : " + e.toString());
            }
        }
        return jsonObject;
    }

    /**
     * Same result as the stream parser for text already in memory; returns null when
     * JSONObject.fromObject throws.
     */
    public static synchronized JSONObject parseStringRequestToJSONObject
            (String incomingData) {
        JSONObject jsonObject = null;

        try {
            jsonObject = JSONObject.fromObject(incomingData);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.info("Unable to convert Plain-text Request: " + e.toString());
            }
        }
        return jsonObject;
    }

    /**
     * Rebuilds a form-data body as JSON text by hand: each part's name line becomes a key and each
     * following non-empty line a quoted value, then the text is parsed.
     */
    public static synchronized JSONObject parseFormDataRequestToJSONObject(InputStream inputStream) {
        String removeStringOne = "Content-Disposition: form-data; name=";

        JSONObject jsonObject = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                // Unlike parseJSONRequestToJSONObject, this reader uses the platform default
                // charset.
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                stringBuilder.append("{");
                while ((line = in.readLine()) != null) {

                    // Boundary lines are recognised only by a leading run of five dashes and are
                    // dropped entirely.
                    if (!line.startsWith("-----")) {
                        if (line.startsWith(removeStringOne)) {
                            String subLine = line.substring(removeStringOne.length(), line.length());
                            stringBuilder.append(subLine);
                            stringBuilder.append(":");
                        } else {
                            // Blank lines, such as the one separating a part header from its
                            // value, are skipped; any other line, including a Content-Type header,
                            // is copied as a value.
                            if (line.length() > 0) {
                                stringBuilder.append("\"");
                                stringBuilder.append(line);
                                stringBuilder.append("\",");
                            }
                        }
                    }
                }
                stringBuilder.append("}");
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("When processing Samsung Request: " + e.toString());
                }
            }
            try {
                // If reading threw part-way, the partial text without its closing brace is still
                // handed to the parser; text that fails to parse leaves the result null.
                jsonObject = JSONObject.fromObject(stringBuilder.toString());

            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("When processing Samsung Request" + e.toString());
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.error("Unable to parseFormDataRequestToJSONObject: " + e.toString());
            }
        }
        return jsonObject;
    }

    /**
     * Same reconstruction as parseFormDataRequestToJSONObject, except that a multipart
     * Content-Type header line and lines starting with "--Boundary" are dropped instead of
     * becoming values.
     */
    public static synchronized JSONObject parseMultiPartDataRequestToJSONObject(InputStream inputStream) {
        String removeStringOne = "Content-Disposition: form-data; name=";
        String removeStringTwo = "Content-Type: multipart/form-data";

        JSONObject jsonObject = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                stringBuilder.append("{");
                while ((line = in.readLine()) != null) {

                    if (!line.startsWith("-----")) {
                        if (line.startsWith(removeStringOne)) {
                            String subLine = line.substring(removeStringOne.length(), line.length());
                            stringBuilder.append(subLine);
                            stringBuilder.append(":");
                        } else if (line.startsWith(removeStringTwo)) {   //NO Action
                        } else if (line.length() > 0) {
                            // A "--Boundary" line has only two leading dashes, so the five-dash
                            // test above does not catch it and this separate check is needed.
                            if (!line.startsWith("--Boundary")) {
                                stringBuilder.append("\"");
                                stringBuilder.append(line);
                                stringBuilder.append("\",");
                            }
                        }
                    }
                }
                stringBuilder.append("}");
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("When processing Samsung Request: " + e.toString());
                }
            }
            try {
                jsonObject = JSONObject.fromObject(stringBuilder.toString());

            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.error("When processing Samsung Request" + e.toString());
                }
            }
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.error("Unable to parseFormDataRequestToJSONObject: " + e.toString());
            }
        }
        return jsonObject;
    }

    // Find the Device by Name, then Serial, then MAC Address; null if none matches
    public static synchronized ZPayDevice getDevice(NetZPayRequest request) {
        ZPayDevice zPayDevice = null;

        // Find the Device based on provided Name
        zPayDevice = getDeviceByName(request.getDevicename());
        // Find the Device based on provided Serial Number
        if (zPayDevice == null) {
            // Reached only when no device carries the requested name; a lookup that throws counts
            // the same as no match.
            zPayDevice = getDeviceBySerial(request.getSerial());
        }
        // Find the Device based on provided MAC Address
        if (zPayDevice == null) {
            zPayDevice = getDeviceByMac(request.getMac());
        }
        return zPayDevice;
    }

    /**
     * Finds the device in the same name, serial, MAC order as getDevice and, when one exists,
     * replaces it with a record rebuilt from the request; returns null when nothing matches,
     * without creating a device.
     */
    public static synchronized ZPayDevice getUpdatedDevice(NetZPayRequest request) {
        ZPayDevice zPayDevice = null;


        // Find the Device based on provided Name
        zPayDevice = getDeviceByName(request.getDevicename());
        // Find the Device based on provided Serial Number
        if (zPayDevice == null) {
            zPayDevice = getDeviceBySerial(request.getSerial());
        }
        // Find the Device based on provided MAC Address
        if (zPayDevice == null) {
            zPayDevice = getDeviceByMac(request.getMac());
        }

        if (zPayDevice != null) {
            log.info("Device is already in ValviZo Cloud; configuration");
            // Receives the newly persisted record, or the original object if rebuilding failed
            // before or during storage.
            zPayDevice = persistUpdatedDevice(zPayDevice, request);
        }

        return zPayDevice;
    }

    //Find ZPayDevice by MAC Address
    public static synchronized ZPayDevice getDeviceByMac(String mac) {
        ZPayDevice zPayDevice = null;
        try {
            // A fresh data bean per call; any exception it raises is logged at debug level and
            // reported as null, so callers cannot tell a failure from an absent device.
            zPayDevice = new ZPayDeviceDataBean().getZPayDeviceByMac(mac);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Authentication exception for device mac " + mac + " requested. " + ex.toString());
            }
        }
        return zPayDevice;
    }

    //Find ZPayDevice by Name
    public static synchronized ZPayDevice getDeviceByName(String name) {
        ZPayDevice zPayDevice = null;
        try {
            zPayDevice = new ZPayDeviceDataBean().getZPayDeviceByName(name);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Authentication exception for device name " + name + " requested. " + ex.toString());
            }
        }
        return zPayDevice;
    }

    //Find ZPayDevice by Serial
    public static synchronized ZPayDevice getDeviceBySerial(String serial) {
        ZPayDevice zPayDevice = null;
        try {
            zPayDevice = new ZPayDeviceDataBean().getZPayDeviceBySerial(serial);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Authentication exception for device serial " + serial + " requested. " + ex.toString());
            }
        }
        return zPayDevice;
    }

    public static synchronized void updateDeviceInfo(ZPayDevice zPayDevice, NetZPayRequest request) {
        // The returned record is discarded; the caller's object is changed only by being marked
        // deleted once the rebuild reaches that step.
        persistUpdatedDevice(zPayDevice, request);
    }

    // Store the updated Device and return it (the existing one if the update fails)
    private static synchronized ZPayDevice persistUpdatedDevice(ZPayDevice zPayDevice, NetZPayRequest request) {
        try {

            // Update the properties for the Device in production
            ZPayDevice zPayDeviceNew = new ZPayDevice();

            // Set device to active and provide the existing serial number
            zPayDeviceNew.setActive(true);
            // Nothing is copied from the existing device: every field of the new record comes from
            // the request or from the lookups below.
            zPayDeviceNew.setMacAddress(request.getMac());
            zPayDeviceNew.setSerial(request.getSerial());

            // An unresolved Customer or Reseller, including a missing trial default, simply leaves
            // that key unset on the new record.
            zPayDeviceNew = updateDeviceCustomer(request.getCustomerName(), zPayDeviceNew);

            zPayDeviceNew = updateDeviceReseller(request.getResellerName(), zPayDeviceNew);

            // Unlikely scenario - Device name is null; thus use Serial as a name (temporarily)
            if (StrUtil.isEmpty(request.getDevicename())) {
                // A request with an empty device name and serial "S1" gets accountID "S1".
                zPayDeviceNew.setAccountID(request.getSerial());
            } else {
                zPayDeviceNew.setAccountID(request.getDevicename());
            }

            // Set the user in Cloud making the updates
            zPayDeviceNew.setUpdateByUserID(CREATE_USER);

            // Get the Vendor based on the authentication data in the request
            ZPayVendor zPayVendor = getVendor(request);
            // getVendor returns null when the credentials give no vendor; this call then throws,
            // the catch returns the original device, and nothing has been persisted yet. The
            // vendor key must be set here, before updateDeviceModel copies it into any model it
            // creates.
            zPayDeviceNew.setVendorKey(zPayVendor.getVendorKey());

            zPayDeviceNew = updateDeviceRegion(request.getRegionName(), zPayDeviceNew);

            zPayDeviceNew = updateDeviceGroup(request.getGroupName(), zPayDeviceNew);

            zPayDeviceNew = updateDeviceSite(request.getSiteName(), zPayDeviceNew);

            // Links the device to a stored pay station by the MAC sent in the request, if one
            // matches.
            zPayDeviceNew = updatePayStation(request.getPayStation(), zPayDeviceNew);

            zPayDeviceNew = updateDeviceModel(request.getModelName(), zPayDeviceNew);

            ZPayDeviceDataBean zPayDeviceDataBean = new ZPayDeviceDataBean();

            // Mark the existing Device as deleted and store the new one
            zPayDevice.setDeleted(true);
            // The old record is stored as deleted before the new one is written; if the second
            // persist throws, the deleted old record stays stored and this same, now deleted,
            // object is returned.
            zPayDeviceDataBean.persist(zPayDevice);

            // Callers get whatever the data bean hands back for the newly stored record.
            zPayDevice = zPayDeviceDataBean.persist(zPayDeviceNew);

        } catch (Exception devEx) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when trying to update device: " + devEx.toString());
            }
        }
        return zPayDevice;
    }

    //If Customer is provided then attempt to find the correct match
    private static ZPayDevice updateCustomerAndReseller(String customerName, String resellerName, ZPayDevice zPayDevice) {
        if (!StrUtil.isEmpty(customerName) && !TRIAL_CUSTOMER.equalsIgnoreCase(customerName)) {//find the Customer by name
            try {
                ZPayCustomer zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customerName.trim());
                if (zPayCustomer != null) {
                    zPayDevice.setCustomerKey(zPayCustomer.getCustomerKey());
                }
            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception when handling Customer " + customerName + ": " + ex.toString());
                }
            }
        }

        if (!StrUtil.isEmpty(resellerName) && !TRIAL_RESELLER.equalsIgnoreCase(resellerName)) {//find the Reseller by name
            try {
                ZPayReseller zPayReseller = new ZPayResellerDataBean().getZPayResellerByName(resellerName.trim());
                if (zPayReseller != null) {
                    zPayDevice.setResellerKey(zPayReseller.getResellerKey());
                }
            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception when handling Reseller " + resellerName + ": " + ex.toString());
                }
            }
        }
        return zPayDevice;
    }

    //Find the region to update the device with otherwise use the default Trial one
    public static synchronized ZPayDevice updateDeviceRegion(String regionStr, ZPayDevice zPayDevice) {
        ZPayRegion zPayRegion = null;
        ZPayRegionDataBean zPayRegionDataBean = new ZPayRegionDataBean();
        try {
            // An empty name skips both lookups and creation and goes straight to the trial
            // default.
            if (!StrUtil.isEmpty(regionStr)) {
                // The name is passed to the lookups as given, while a created record stores the
                // trimmed text: " North " would be created with accountID and notes "North".
                zPayRegion = zPayRegionDataBean.getZPayRegionByName(regionStr);
                if (zPayRegion == null) {
                    zPayRegion = zPayRegionDataBean.getZPayRegionByNameFromNotes(regionStr);
                }
            }

            //NOTE: Check to see if dynamic creation of Regions is allowed
            if (zPayRegion == null && !StrUtil.isEmpty(regionStr))
            if (SystemProperties.getInstance().isNetZCorePayCreateRegionEnabled()) {
                // Reached only when a non-empty name found no match and region creation is
                // enabled; the two ifs above nest without braces.
                zPayRegion = new ZPayRegion();

                zPayRegion.setActive(true);
                zPayRegion.setUpdateByUserID(CREATE_USER);
                zPayRegion.setAccountID(regionStr.trim());
                zPayRegion.setNotes(regionStr.trim());

                // If persist returns null, the trial fallback below still applies.
                zPayRegion = zPayRegionDataBean.persist(zPayRegion);
            }

            //no Region set or provided Region not found
            if (zPayRegion == null) {
                // Reached for an empty name, an unmatched name with creation off, or a failed
                // creation.
                zPayRegion = zPayRegionDataBean.getZPayRegionByName(TRIAL_REGION);
                if (zPayRegion == null) {
                    zPayRegion = zPayRegionDataBean.getZPayRegionByNameFromNotes(TRIAL_REGION);
                }
            }
            // Update the Device with the found or default Region
            if (zPayRegion != null) {
                // When even the trial Region is missing, the device's region key is left as it
                // was.
                zPayDevice.setRegionKey(zPayRegion.getRegionKey());
            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                // An exception at any step leaves the device as it was at that point; it is still
                // returned.
                log.debug("Exception when handling Region " + regionStr + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }

    /**
     * Resolves a Customer with the same steps as updateDeviceRegion: lookup by name, then by
     * notes, creation when the customer flag is on, then the trial Customer.
     */
    public static synchronized ZPayDevice updateDeviceCustomer(String customerStr, ZPayDevice zPayDevice) {
        ZPayCustomer zPayCustomer = null;
        ZPayCustomerDataBean zPayCustomerDataBean = new ZPayCustomerDataBean();
        try {
            if (!StrUtil.isEmpty(customerStr)) {
                zPayCustomer = zPayCustomerDataBean.getZPayCustomerByName(customerStr);
                if (zPayCustomer == null) {
                    zPayCustomer = zPayCustomerDataBean.getZPayCustomerByNameFromNotes(customerStr);
                }
            }

            //NOTE: Check to see if dynamic creation of Customers is allowed
            if (zPayCustomer == null && !StrUtil.isEmpty(customerStr))
            if (SystemProperties.getInstance().isNetZCorePayCreateCustomerEnabled()) {
                // Governed by its own flag, independent of the region, reseller, group and site
                // flags.
                zPayCustomer = new ZPayCustomer();

                zPayCustomer.setActive(true);
                zPayCustomer.setUpdateByUserID(CREATE_USER);
                zPayCustomer.setAccountID(customerStr.trim());
                zPayCustomer.setNotes(customerStr.trim());

                zPayCustomer = zPayCustomerDataBean.persist(zPayCustomer);
            }

            //no Customer set or provided Customer not found
            if (zPayCustomer == null) {
                zPayCustomer = zPayCustomerDataBean.getZPayCustomerByName(TRIAL_CUSTOMER);
                if (zPayCustomer == null) {
                    zPayCustomer = zPayCustomerDataBean.getZPayCustomerByNameFromNotes(TRIAL_CUSTOMER);
                }
            }
            // Update the Device with the found or default Customer
            if (zPayCustomer != null) {
                // Only the key is written; the Customer record itself is not attached to the
                // device.
                zPayDevice.setCustomerKey(zPayCustomer.getCustomerKey());
            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when handling Customer " + customerStr + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }

    //Find the correct Reseller to update the device with otherwise use the default Trial one
    public static synchronized ZPayDevice updateDeviceReseller(String resellerStr, ZPayDevice zPayDevice) {
        ZPayReseller zPayReseller = null;
        ZPayResellerDataBean zPayResellerDataBean = new ZPayResellerDataBean();
        try {
            if (!StrUtil.isEmpty(resellerStr)) {
                zPayReseller = zPayResellerDataBean.getZPayResellerByName(resellerStr);
                if (zPayReseller == null) {
                    zPayReseller = zPayResellerDataBean.getZPayResellerByNameFromNotes(resellerStr);
                }
            }

            //NOTE: Check to see if dynamic creation of Resellers is allowed
            if (zPayReseller == null && !StrUtil.isEmpty(resellerStr))
            if (SystemProperties.getInstance().isNetZCorePayCreateResellerEnabled()) {
                // Created with accountID and notes both set to the trimmed name, so a later call
                // with the same text can find it through either lookup.
                zPayReseller = new ZPayReseller();

                zPayReseller.setActive(true);
                zPayReseller.setUpdateByUserID(CREATE_USER);
                zPayReseller.setAccountID(resellerStr.trim());
                zPayReseller.setNotes(resellerStr.trim());

                zPayReseller = zPayResellerDataBean.persist(zPayReseller);
            }

            //no Reseller set or provided Reseller not found
            if (zPayReseller == null) {
                // A lookup failure or a disabled flag both end here, so the device silently joins
                // the trial Reseller.
                zPayReseller = zPayResellerDataBean.getZPayResellerByName(TRIAL_RESELLER);
                if (zPayReseller == null) {
                    zPayReseller = zPayResellerDataBean.getZPayResellerByNameFromNotes(TRIAL_RESELLER);
                }
            }
            // Update the Device with the found or default Reseller
            if (zPayReseller != null) {
                zPayDevice.setResellerKey(zPayReseller.getResellerKey());
            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when handling Reseller " + resellerStr + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }


    //Find the correct Group to update the device with otherwise use the default Trial one
    public static synchronized ZPayDevice updateDeviceGroup(String groupStr, ZPayDevice zPayDevice) {
        ZPayGroup zPayGroup = null;
        ZPayGroupDataBean zPayGroupDataBean = new ZPayGroupDataBean();

        try {
            if (!StrUtil.isEmpty(groupStr)) {
                zPayGroup = zPayGroupDataBean.getZPayGroupByName(groupStr);
                if (zPayGroup == null) {
                    zPayGroup = zPayGroupDataBean.getZPayGroupByNameFromNotes(groupStr);
                }
            }

            //NOTE: Check to see if dynamic creation of Groups is allowed
            if (zPayGroup == null && !StrUtil.isEmpty(groupStr))
            if (SystemProperties.getInstance().isNetZCorePayCreateGroupEnabled()) {
                // Reached only when a non-empty group name found no match and group creation is
                // enabled.
                zPayGroup = new ZPayGroup();

                zPayGroup.setActive(true);
                zPayGroup.setUpdateByUserID(CREATE_USER);
                zPayGroup.setAccountID(groupStr.trim());
                zPayGroup.setNotes(groupStr.trim());

                zPayGroup = zPayGroupDataBean.persist(zPayGroup);
            }

            //no Group set or provided Group not found
            if (zPayGroup == null) {
                zPayGroup = zPayGroupDataBean.getZPayGroupByName(TRIAL_GROUP);
                if (zPayGroup == null) {
                    zPayGroup = zPayGroupDataBean.getZPayGroupByNameFromNotes(TRIAL_GROUP);
                }
            }
            // Update the Device with the found or default Group
            if (zPayGroup != null) {
                // When neither the named nor the trial Group exists, the group key stays as it
                // was.
                zPayDevice.setGroupKey(zPayGroup.getGroupKey());
            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when handling Group " + groupStr + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }

    //Find the correct Site to update the device with otherwise use the default Trial one
    public static synchronized ZPayDevice updateDeviceSite(String siteStr, ZPayDevice zPayDevice) {
        ZPaySite zPaySite = null;
        ZPaySiteDataBean zPaySiteDataBean = new ZPaySiteDataBean();

        try {

            if (!StrUtil.isEmpty(siteStr)) {
                zPaySite = zPaySiteDataBean.getZPaySiteByName(siteStr);
                if (zPaySite == null) {
                    zPaySite = zPaySiteDataBean.getZPaySiteByNameFromNotes(siteStr);
                }
            }

            //NOTE: Check to see if dynamic creation of Sites is allowed
            if (zPaySite == null && !StrUtil.isEmpty(siteStr))
            if (SystemProperties.getInstance().isNetZCorePayCreateSiteEnabled()) {
                // Reached only when a non-empty site name found no match and site creation is
                // enabled.
                zPaySite = new ZPaySite();

                zPaySite.setActive(true);
                zPaySite.setUpdateByUserID(CREATE_USER);
                zPaySite.setAccountID(siteStr.trim());
                zPaySite.setNotes(siteStr.trim());

                zPaySite = zPaySiteDataBean.persist(zPaySite);
            }

            //no Site set or provided Site not found
            if (zPaySite == null) {
                zPaySite = zPaySiteDataBean.getZPaySiteByName(TRIAL_SITE);
                if (zPaySite == null) {
                    zPaySite = zPaySiteDataBean.getZPaySiteByNameFromNotes(TRIAL_SITE);
                }
            }
            // Update the Device with the found or default Site
            if (zPaySite != null) {
                // The site key is the last location key set in persistUpdatedDevice, after region
                // and group.
                zPayDevice.setSiteKey(zPaySite.getSiteKey());
            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when handling Site " + siteStr + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }

    //Find the correct NetZcom to update the device, if exists
    public static synchronized ZPayDevice updatePayStation(String payStationMac, ZPayDevice zPayDevice) {
        NetZcom netZcom = null;
        NetZcomDataBean netZcomDataBean = new NetZcomDataBean();

        try {
            // Unlike the other resolvers there is no creation and no default: an empty or unknown
            // MAC leaves the external device key untouched.
            if (!StrUtil.isEmpty(payStationMac)) {
                netZcom = netZcomDataBean.getNetZcomByMAC(payStationMac);

                if (netZcom != null) {
                    zPayDevice.setExternalDeviceKey(netZcom.getKey());
                }

            }
        } catch (Exception exs) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when attaching PayStation with MAC Address: " + payStationMac + ": " + exs.toString());
            }
        }
        return zPayDevice;
    }

    //Find the correct Model to update the device, if exists
    public static synchronized ZPayDevice updateDeviceModel(String Model, ZPayDevice zPayDevice) {

        // Models are found or created by trimmed name only, with no notes lookup and no creation
        // flag.
        if (!(StrUtil.isEmpty(Model))) {
            try {
                ZPayModel zPayModel = new ZPayModelDataBean().getZPayModelByName(Model.trim());
                if (zPayModel == null) {
                    zPayModel = new ZPayModel();

                    zPayModel.setActive(true);
                    zPayModel.setUpdateByUserID(CREATE_USER);
                    // Takes the vendor key already on the device, which is why
                    // persistUpdatedDevice sets the vendor first.
                    zPayModel.setVendorKey(zPayDevice.getVendorKey());
                    zPayModel.setAccountID(Model.trim());

                    zPayModel = new ZPayModelDataBean().persist(zPayModel);
                }
                // Re-reads the Model by name even after persisting, so the key used is the stored
                // one; if that read returns null, getModelKey throws and the device keeps its
                // previous model key.
                zPayModel = new ZPayModelDataBean().getZPayModelByName(Model.trim());

                zPayDevice.setModelKey(zPayModel.getModelKey());

            } catch (Exception ex) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception when handling Model " + Model + ": " + ex.toString());
                }
            }
        }
        return zPayDevice;
    }

    public static synchronized ZPayDevice updateDeviceName(String devicename, ZPayDevice zPayDevice) {
        // An empty name leaves the existing account ID in place.
        if (!StrUtil.isEmpty(devicename)) {
            zPayDevice.setAccountID(devicename);
        }
        return zPayDevice;
    }

    // Find the Customer named in the request, or the Trial Customer when no name is given;
    // null if none is found
    public static synchronized ZPayCustomer getCustomer(NetZPayRequest request) {
        ZPayCustomer zPayCustomer = null;

        try {
            // Get Customer Name based on CustomerName from the request

            String customerName = request.getCustomerName();
            // Only an empty name is replaced by the trial name, so an explicit name that matches
            // nothing returns null rather than the trial Customer.
            if (StrUtil.isEmpty(customerName)) {
                customerName = TRIAL_CUSTOMER;
            }

            zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByName(customerName);

            if (zPayCustomer == null) {
                zPayCustomer = new ZPayCustomerDataBean().getZPayCustomerByNameFromNotes(customerName);
            }

            if (zPayCustomer == null) {
                if (log.isDebugEnabled()) {
                    // Logs the name from the request, which is empty when the trial name was the
                    // one searched.
                    log.debug("Unable to find customer by name " + request.getCustomerName() + " provided in the request.");
                }
            }
        } catch (Exception exCustomer) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when finding customer by name " + request.getCustomerName() + ": " + exCustomer.toString());
            }
        }
        return zPayCustomer;
    }

    // Find the Reseller named in the request, or the Trial Reseller when no name is given;
    // null if none is found
    public static synchronized ZPayReseller getReseller(NetZPayRequest request) {
        ZPayReseller zPayReseller = null;

        try {
            // Get Reseller Name based on ResellerName from the request

            String resellerName = request.getResellerName();

            // As in getCustomer, an explicit but unknown Reseller name gives null, not the trial
            // Reseller.
            if (StrUtil.isEmpty(resellerName)) {
                resellerName = TRIAL_RESELLER;
            }

            zPayReseller = new ZPayResellerDataBean().getZPayResellerByName(resellerName);
            if (zPayReseller == null) {
                zPayReseller = new ZPayResellerDataBean().getZPayResellerByNameFromNotes(resellerName);
            }

            if (zPayReseller == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Unable to find Reseller by name " + request.getResellerName() + " provided in the request.");
                }
            }
        } catch (Exception exReseller) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when finding Reseller by name " + request.getResellerName() + ": " + exReseller.toString());
            }
        }
        return zPayReseller;
    }

    /**
     * Maps the request's secure ID and key to a vendor name, then to a stored vendor by name and
     * then by notes; with no vendor name it returns null without touching storage.
     */
    public static synchronized ZPayVendor getVendor(NetZPayRequest request) {
        ZPayVendor zPayVendor = null;

        String vendorName = ZPayHelper.getVendor(request.getSecureID(), request.getSecureKey());

        if (StrUtil.isEmpty(vendorName)) {
            return zPayVendor;
        }

        try {
            zPayVendor = new ZPayVendorDataBean().getZPayVendorByName(vendorName);
            if (zPayVendor == null) {
                zPayVendor = new ZPayVendorDataBean().getZPayVendorByNameFromNotes(vendorName);
            }
        } catch (Exception exVendor) {
            if (log.isDebugEnabled()) {
                log.debug("Exception when finding vendor by name " + vendorName + ": " + exVendor.toString());
            }
        }

        return zPayVendor;
    }

    /*
     * Validate the vendor ID and key provided by the device
     * NOTE: Only Samsung & Ricoh are known vendors
     */
    public static synchronized String getVendor(String id, String key) {
        String knownVendor = null;

        // With validation on, only two fixed ID and key pairs are accepted, each compared
        // case-insensitively; with it off, every caller gets the first vendor name whatever its
        // credentials.
        if (SystemProperties.getInstance().isNetZCorePayValidateVendor()) {
            try {
                // A null id or key leaves the result null instead of throwing.
                if (id != null && key != null) {
                    if (id.equalsIgnoreCase("328") && key.equalsIgnoreCase("SAMSUNG_VENDOR_KEY")) {
                        knownVendor = "Samsung";
                    } else if (id.equalsIgnoreCase("528") && key.equalsIgnoreCase("RICOH_VENDOR_KEY")) {
                        knownVendor = "Ricoh";
                    }
                }
            } catch (Exception exVendor) {
                if (log.isDebugEnabled()) {
                    log.info("Unable to verify the vendor provided in the Samsung Device or Service");
                }
            }
        } else {
            knownVendor = "Samsung";
        }

        // Demo mode turns rejected or missing credentials into the same default vendor name, so
        // with demo on this method never returns null.
        if (knownVendor == null) {
            if (SystemProperties.getInstance().isNetZCorePayDemo()) {
                knownVendor = "Samsung";
            }
        }

        return knownVendor;
    }

    //NetZcomRest native REST API (JSON implementation)
    public static synchronized NetZcomRestRequest parseNetZcomRest(JSONObject jsonRequest) {
        NetZcomRestRequest request = null;
        try {
            // A null input, such as a failed parse from the helpers above, yields null.
            if (jsonRequest == null) {
                return request;
            }

            request = new NetZcomRestRequest();

            // Keys are case-sensitive and mixed: lowercase for auth and account fields,
            // capitalised for LastJobKey, Host, Application and Build.
            if (jsonRequest.get("authtype") != null) {
                String authTypeStr = (String) jsonRequest.get("authtype");
                // Any authtype text other than the two named values, including an empty string,
                // maps to CLIENT_ID; an absent key leaves the auth type unset.
                switch (authTypeStr) {
                    case "CardNumber":
                        request.setAuthType(AuthType.CARD_NUMBER);
                        break;
                    case "NetworkID":
                        request.setAuthType(AuthType.NETWORK_ID);
                        break;
                    default:
                        request.setAuthType(AuthType.CLIENT_ID);
                }
            }

            if (jsonRequest.get("clientid") != null) {
                // Each string field is cast directly, so a non-string JSON value throws
                // ClassCastException and the outer catch returns null for the whole request.
                request.setClientID((String) jsonRequest.get("clientid"));
            }

            if (jsonRequest.get("cardnumber") != null) {
                request.setCardNumber((String) jsonRequest.get("cardnumber"));
            }

            if (jsonRequest.get("networkid") != null) {
                request.setNetworkID((String) jsonRequest.get("networkid"));
            }

            if (jsonRequest.get("userpin") != null) {
                request.setUserPIN((String) jsonRequest.get("userpin"));
            }

            if (jsonRequest.get("departmentcode") != null) {
                request.setDepartmentCode((String) jsonRequest.get("departmentcode"));
            }

            // Placed after userpin is read, so the flag is set exactly when a non-empty PIN
            // arrived.
            if (!StrUtil.isEmpty(request.getUserPIN()))
                request.setUserPINenabled(true);

            if (jsonRequest.get("amount") != null) {
                try {
                    // String.valueOf accepts numbers as well as strings: 1.5 and "1.5" both reach
                    // Price as "1.5"; text Price rejects becomes Price.Zero.
                    request.setAmount(new Price(String.valueOf(jsonRequest.get("amount"))));
                } catch (Exception ex) {
                    request.setAmount(Price.Zero);
                }
            }
            if (jsonRequest.get("accountid") != null) {
                try {
                    // Only a string value is parsed: a JSON number fails the cast inside this try,
                    // as does text like "12a" in parseInt, and accountID is then left unset.
                    request.setAccountID(Integer.parseInt((String) jsonRequest.get("accountid")));
                } catch (Exception ex) {}
            }

            if (jsonRequest.get("LastJobKey") != null) {
                try {
                    // Same rule as accountid: any failure is ignored and LastJobKey keeps its
                    // default.
                    request.setLastJobKey(Integer.parseInt((String) jsonRequest.get("LastJobKey")));
                } catch (Exception ex) {}
            }

            if (jsonRequest.get("Host") != null) {
                request.setHost((String) jsonRequest.get("Host"));
            }

            if (jsonRequest.get("Application") != null) {
                request.setApplication((String) jsonRequest.get("Application"));
            }

            if (jsonRequest.get("Build") != null) {
                request.setBuild((String) jsonRequest.get("Build"));
            }

        } catch (Exception e){
            if (log.isDebugEnabled()) log.error("Unable to parseNetZcomRest: " + e.getMessage());
            // Discards the fields already set and returns null when any unguarded step throws.
            return null;
        }
        return request;
    }
}
