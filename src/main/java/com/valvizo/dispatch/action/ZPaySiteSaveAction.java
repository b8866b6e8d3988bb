/*
 * Handles the form posted from the cloud site settings edit page. authorize grants access from the
 * user's ACL rights, and validate checks the required prompt fields and, for non-site-admins, the
 * account and customer fields. execute loads the ZPaySite named by zPaySiteKey, or creates one
 * when the key is -1, and then acts on the button that was pressed. On Save it copies the request
 * into the object through fillFromPage and persists it. On Delete it runs the two-press
 * confirmation in deleteZPay.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.extended.DeleteResult;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.types.ACLCode;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.StringRange;
import com.valvizo.validator.Validator;
import com.valvizo.value.ZPaySite;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

import java.io.IOException;
import java.sql.Timestamp;

public class ZPaySiteSaveAction extends BaseEditSaveAction {
    private static final String IMG_REPLACE = "replace";
    /**
     * The logo upload in fillFromPage runs only when zPaySiteLogoImageOption matches one of these
     * two strings. IMG_DELETE clears the stored image instead.
     */
    private static final String IMG_NEW_OR_REPLACE[] = new String[] { "new", IMG_REPLACE }; 
    private static final String IMG_DELETE = "delete";

    public ZPaySiteSaveAction() {
    }

    /**
     * authorize checks this area: write access here authorizes a save on its own, and delete
     * access here is the only right that authorizes a delete.
     */
    protected ACLCode getACLCode() {
        return ACLCode.SYSTEM_POLICY;
    }

    public boolean authorize() {
        ValviZoUserToken token = getWebContext().getLoggedInUserToken();
        // This runs on every request, before the admin test, so its effect does not depend on the
        // outcome of authorize.
        determineSaveDeleteAccess();
        if(token != null && token.getMembership().isAdmin()) {
            WebRequestData webRequestData = getWebRequestData();
            // The delete check comes first, so a request with Delete pressed is judged only on
            // delete access, even when the user holds write access.
            if(DeleteButtonTag.isPressed(webRequestData))
              return token.getMembership().hasDeleteAccess(getACLCode());
            // && binds tighter than ||, so this reads as SYSTEM_POLICY write, or Save pressed
            // together with SITE_ADMIN or SUPPORT_ADMIN write. For example, a support admin
            // without SYSTEM_POLICY write passes only when the Save button was pressed.
            return token.getMembership().hasWriteAccess(getACLCode()) || SaveButtonTag.isPressed(getWebRequestData()) && (token.getMembership().hasWriteAccess(ACLCode.SITE_ADMIN) || token.getMembership().hasWriteAccess(ACLCode.SUPPORT_ADMIN));
        } else {
            return false;
        }
    }

    public boolean validate() {
      WebRequestData webRequestData = getWebRequestData();
      Validator validator = new Validator();
      try {
        // A site admin here is a user who can read SITE_ADMIN but cannot write ADMIN_USERS.
        // fillFromPage repeats the same test, and the two must stay in step. If there is no
        // logged-in token, the exception lands in the catch below.
        boolean isSiteAdmin = (getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN) && !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS));

        String siteName = null;
        if(webRequestData.hasParameter("zPaySiteNotes"))
          siteName = webRequestData.getParameter("zPaySiteNotes");
        // A hasErrors check comes before each later check, so validation stops at the first
        // failure and reports at most one message. For example, an empty site name is recorded at
        // the next check and returned at the following hasErrors test.
        if(validator.hasErrors()) return checkValidator(validator);
        // The site name comes from zPaySiteNotes, the same parameter that fillFromPage stores as
        // the notes field.
        validator.check(!StrUtil.isEmpty(siteName), "Your Site Name must be provided.");

        String selectPrintPrompt = null;
        if(webRequestData.hasParameter("zPaySiteSelectPrinter"))
          selectPrintPrompt = webRequestData.getParameter("zPaySiteSelectPrinter");
        if(validator.hasErrors()) return checkValidator(validator);
        validator.check(!StrUtil.isEmpty(selectPrintPrompt), "Printer Select Prompt must be provided.");
      
        String guestLoginPrompt = null;
        if(webRequestData.hasParameter("zPaySiteGuestLoginPrompt"))
          guestLoginPrompt = webRequestData.getParameter("zPaySiteGuestLoginPrompt");
        if(validator.hasErrors()) return checkValidator(validator);
        validator.check (!StrUtil.isEmpty(guestLoginPrompt), "Guest Login Prompt must be provided.");

        String guestReleaseID = null;
        if(webRequestData.hasParameter("zPaySitePrintName"))
          guestReleaseID = webRequestData.getParameter("zPaySitePrintName");
        if(validator.hasErrors()) return checkValidator(validator);
        // The release ID prompt is read from zPaySitePrintName, which fillFromPage saves as the
        // print name.
        validator.check(!StrUtil.isEmpty(guestReleaseID), "Release ID Prompt must be provided.");
      
        String guestReleaseCode = null;
        if(webRequestData.hasParameter("zPaySitePassCode"))
          guestReleaseCode = webRequestData.getParameter("zPaySitePassCode");
        if(validator.hasErrors()) return checkValidator(validator);
        validator.check(!StrUtil.isEmpty(guestReleaseCode), "Release Code Prompt must be provided.");
        
        // Site admins skip the account and customer checks. fillFromPage likewise never writes the
        // account ID or customer key for them.
        if(!isSiteAdmin) {
            String accountID = webRequestData.getParameter("accountID");
            validator.check(!StrUtil.isEmpty(accountID), "Site Code needs to be specified.");
            if(validator.hasErrors()) return checkValidator(validator);
            if(!StrUtil.isEmpty(accountID))
                validator.check(accountID.length() > 2 && accountID.length() < 31, "Site Code must be between alphanumeric chars, 3 and 30 long");
              int customerKey = 0;
          String keyStr = null;
          if(webRequestData.hasParameter("zPaySiteCustomerKey"))
            keyStr = webRequestData.getParameter("zPaySiteCustomerKey");
          if(validator.hasErrors()) return checkValidator(validator);
          // The key must be present, must not equal "None", and must pass StrUtil.isNumeric.
          validator.check(!StrUtil.isEmpty(keyStr) && !"None".equals(keyStr) && StrUtil.isNumeric(keyStr), "Please choose a customer from the drop down");
          // If parseInt throws on a value that isNumeric accepted, the catch below reports the
          // generic customer message.
          if(StrUtil.isNumeric(keyStr))
            customerKey = Integer.parseInt(keyStr);
          boolean inherit = false;                
          if(webRequestData.hasParameter("zPaySiteInherit"))
            inherit = true;     
          if(validator.hasErrors()) return checkValidator(validator);
          // With the inherit box unchecked, the method returns at once. With it checked, a key
          // below 1, such as "0", adds an error.
          if(inherit) {
            if(customerKey < 1)
              validator.check(false,"Please choose a customer first, for customer printing options");  
          } else
            return checkValidator(validator);              
        }
      } catch(Exception E) {
        // Any exception adds this message to whatever errors were already recorded, and
        // checkValidator then reports them together.
        validator.check(false,"A valid customer needs to be specified.");
      }
      return checkValidator(validator);
    }

    /**
     * Copies the request parameters into zPay, cutting each text field to a fixed length. A
     * missing parameter either keeps the old value, clears it to null, or sets a default,
     * depending on the field.
     */
    public void fillFromPage(ZPaySite zPay, WebRequestData webRequestData) {
        boolean isSiteAdmin = (getWebContext().getLoggedInUserToken().getMembership().hasReadAccess(ACLCode.SITE_ADMIN) && !getWebContext().getLoggedInUserToken().getMembership().hasWriteAccess(ACLCode.ADMIN_USERS));
        // The account ID is taken only from non-site-admins, using the same test as validate.
        if(!isSiteAdmin)
      zPay.setAccountID(webRequestData.getParameter("accountID"));
        zPay.setUpdateByUserID(getWebContext().getLoggedInUserToken().getValviZoUser().getAccountID());
        if(webRequestData.hasParameter("zPaySiteCustomerKey") && !isSiteAdmin) {
          String keyStr =  webRequestData.getParameter("zPaySiteCustomerKey");
          // A non-numeric key, such as "None", is stored as 0 rather than rejected.
          if(StrUtil.isNumeric(keyStr)){
              int key = Integer.parseInt(keyStr);
              zPay.setCustomerKey(key);
          } else
              zPay.setCustomerKey(0);
        }
        // The length test is on the trimmed value, but an accepted value is stored untrimmed.
        // Longer input is cut to 29 characters, so a 35-character name keeps its first 29. When
        // the parameter is absent, the field keeps its old value.
        if(webRequestData.hasParameter("zPaySiteFirstName")){
          if(webRequestData.getParameter("zPaySiteFirstName").trim().length() < 31)
             zPay.setFirstName(webRequestData.getParameter("zPaySiteFirstName"));
          else 
              zPay.setFirstName(webRequestData.getParameter("zPaySiteFirstName").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySiteLastName")){
          if(webRequestData.getParameter("zPaySiteLastName").trim().length() < 31)
             zPay.setLastName(webRequestData.getParameter("zPaySiteLastName"));
          else 
              zPay.setLastName(webRequestData.getParameter("zPaySiteLastName").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySitePhoneNumber")){
            // The number is trimmed first, and dashes and spaces are then removed. For example,
            // "555-123 4567" becomes "5551234567". Input of 21 or more characters is cut to 19
            // before the stripping.
            String phone = webRequestData.getParameter("zPaySitePhoneNumber").trim();
            if(phone.length() < 21)
                zPay.setPhoneNumber(phone.replace("-", "").replace(" ",""));
            else 
                zPay.setPhoneNumber(phone.substring(0, 19).replace("-", "").replace(" ",""));
        } else {
            // Unlike the name fields, an absent phone number clears the stored value.
            zPay.setPhoneNumber(null);
        }
        if(webRequestData.hasParameter("zPaySiteMobileNumber")){
            String phoneCell = webRequestData.getParameter("zPaySiteMobileNumber").trim();
            if(phoneCell.length() < 21)
                zPay.setMobileNumber(phoneCell.replace("-", "").replace(" ", ""));
            else 
                zPay.setMobileNumber(phoneCell.substring(0, 19).replace("-", "").replace(" ",""));
        } else {
            zPay.setMobileNumber(null);
        }
        if(webRequestData.hasParameter("zPaySiteEmail")){
          if(webRequestData.getParameter("zPaySiteEmail").trim().length() < 66)
             zPay.setEmail(webRequestData.getParameter("zPaySiteEmail"));
          else 
              zPay.setEmail(webRequestData.getParameter("zPaySiteEmail").substring(0, 64));
        }
        if(webRequestData.hasParameter("zPaySiteNotes")){
          if(webRequestData.getParameter("zPaySiteNotes").trim().length() < 201)
             zPay.setNotes(webRequestData.getParameter("zPaySiteNotes"));
          else 
              zPay.setNotes(webRequestData.getParameter("zPaySiteNotes").substring(0, 199));
        }
        // A value that fails to parse is ignored, and the previous queue number is kept.
        if(webRequestData.hasParameter("siteMobilePrintQueueNo")) {
           String strQueue = webRequestData.getParameter("siteMobilePrintQueueNo");
           try {
               zPay.setMobileServiceQueueNo(Integer.parseInt(strQueue));
           } catch(Exception e) {}
        }
        // This and the other flags below follow checkbox semantics: the parameter's presence means
        // true and its absence means false, whatever its value.
        if(webRequestData.hasParameter("zPaySiteActive")){
            zPay.setActive(true);
        } else {
            zPay.setActive(false);
        }
        if(webRequestData.hasParameter("zPaySiteDirection")){
            zPay.setDirectionEnabled(true);
        } else {
            zPay.setDirectionEnabled(false);
        }
        if(webRequestData.hasParameter("zPaySiteInherit")){
            zPay.setInheritCustomer(true);
        } else {
            zPay.setInheritCustomer(false);
        }
        if(webRequestData.hasParameter("zPaySitePrintOption")){
            zPay.setPrintOption(true);
        } else {
            zPay.setPrintOption(false);
        }
        if(webRequestData.hasParameter("zPaySiteShowLogin")){
            zPay.setShowLogin(true);
        } else {
            zPay.setShowLogin(false);
        }
        // The user name, password, login and logout fields below follow the 30/29 rule used for
        // the names, and keep their old values when absent.
        if(webRequestData.hasParameter("zPaySiteUserName")){
          if(webRequestData.getParameter("zPaySiteUserName").trim().length() < 31)
             zPay.setUserName(webRequestData.getParameter("zPaySiteUserName"));
          else 
              zPay.setUserName(webRequestData.getParameter("zPaySiteUserName").substring(0, 29));
         }
        if(webRequestData.hasParameter("zPaySitePassword")){
          if(webRequestData.getParameter("zPaySitePassword").trim().length() < 31)
             zPay.setPassword(webRequestData.getParameter("zPaySitePassword"));
          else 
              zPay.setPassword(webRequestData.getParameter("zPaySitePassword").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySiteLogin")){
          if(webRequestData.getParameter("zPaySiteLogin").trim().length() < 31)
             zPay.setLogin(webRequestData.getParameter("zPaySiteLogin"));
          else 
              zPay.setLogin(webRequestData.getParameter("zPaySiteLogin").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySiteLogout")){
          if(webRequestData.getParameter("zPaySiteLogout").trim().length() < 31)
             zPay.setLogout(webRequestData.getParameter("zPaySiteLogout"));
          else 
              zPay.setLogout(webRequestData.getParameter("zPaySiteLogout").substring(0, 29));
        }
        // Prompts of up to 60 trimmed characters are kept. Longer ones are cut to 59.
        if(webRequestData.hasParameter("zPaySiteGuestLoginPrompt")){
          if(webRequestData.getParameter("zPaySiteGuestLoginPrompt").trim().length() < 61)
             zPay.setGuestLoginPrompt(webRequestData.getParameter("zPaySiteGuestLoginPrompt"));
          else 
              zPay.setGuestLoginPrompt(webRequestData.getParameter("zPaySiteGuestLoginPrompt").substring(0, 59));
        }
        if(webRequestData.hasParameter("zPaySitePassCodeOption")){
            zPay.setPassCodeOption(true);
        } else {
            zPay.setPassCodeOption(false);
        }
        if(webRequestData.hasParameter("zPaySitePrintName")){
          if(webRequestData.getParameter("zPaySitePrintName").trim().length() < 31)
             zPay.setPrintName(webRequestData.getParameter("zPaySitePrintName"));
          else 
              zPay.setPrintName(webRequestData.getParameter("zPaySitePrintName").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySitePassCode")){
          if(webRequestData.getParameter("zPaySitePassCode").trim().length() < 31)
             zPay.setPassCode(webRequestData.getParameter("zPaySitePassCode"));
          else 
              zPay.setPassCode(webRequestData.getParameter("zPaySitePassCode").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySiteLatitude")){
            if(webRequestData.getParameter("zPaySiteLatitude").trim().length() < 31)
               zPay.setLatitude(webRequestData.getParameter("zPaySiteLatitude"));
            else 
                zPay.setLatitude(webRequestData.getParameter("zPaySiteLatitude").substring(0, 29));
        }
        if(webRequestData.hasParameter("zPaySiteLongitude")){
          if(webRequestData.getParameter("zPaySiteLongitude").trim().length() < 31)
             zPay.setLongitude(webRequestData.getParameter("zPaySiteLongitude"));
          else 
              zPay.setLongitude(webRequestData.getParameter("zPaySiteLongitude").substring(0, 29));
        }
        // An absent height, along with the tags, server URL and address fields below, clears the
        // stored value to null.
        if(webRequestData.hasParameter("zPaySiteHeight")){
          if(webRequestData.getParameter("zPaySiteHeight").trim().length() < 31)
             zPay.setHeight(webRequestData.getParameter("zPaySiteHeight"));
          else 
              zPay.setHeight(webRequestData.getParameter("zPaySiteHeight").substring(0, 29));
        } else {
            zPay.setHeight(null);
        }
        if(webRequestData.hasParameter("zPaySiteSearchTags")){
            if(webRequestData.getParameter("zPaySiteSearchTags").trim().length() < 251)
               zPay.setSearchTags(webRequestData.getParameter("zPaySiteSearchTags"));
            else 
                zPay.setSearchTags(webRequestData.getParameter("zPaySiteSearchTags").substring(0, 249));
        } else {
            zPay.setSearchTags(null);
        }
        if(webRequestData.hasParameter("zPaySiteGlobal")){
          zPay.setGlobal(true);
        } else {
        zPay.setGlobal(false);
        }
        if(webRequestData.hasParameter("zPaySiteServerURL")){
          if(webRequestData.getParameter("zPaySiteServerURL").trim().length() < 251)
             zPay.setServerURL(webRequestData.getParameter("zPaySiteServerURL"));
          else 
              zPay.setServerURL(webRequestData.getParameter("zPaySiteServerURL").substring(0, 249));
        } else {
        zPay.setServerURL(null);
        }
        if(webRequestData.hasParameter("zPaySiteSelectPrinter")){
          if(webRequestData.getParameter("zPaySiteSelectPrinter").trim().length() < 61)
             zPay.setSelectPrinter(webRequestData.getParameter("zPaySiteSelectPrinter"));
          else 
              zPay.setSelectPrinter(webRequestData.getParameter("zPaySiteSelectPrinter").substring(0, 59));
        }
        if(webRequestData.hasParameter("zPaySiteShowGuest")){
          zPay.setShowGuest(true);
        } else {
        zPay.setShowGuest(false);
        }
        // Address lines accept up to 253 trimmed characters, and longer input is cut to 252.
        if(webRequestData.hasParameter("zPaySiteAddrOne")){
          if(webRequestData.getParameter("zPaySiteAddrOne").trim().length() < 254)
             zPay.setAddressLineOne(webRequestData.getParameter("zPaySiteAddrOne"));
          else 
              zPay.setAddressLineOne(webRequestData.getParameter("zPaySiteAddrOne").substring(0, 252));
        } else
         zPay.setAddressLineOne(null);
        if(webRequestData.hasParameter("zPaySiteAddrTwo")){
          if(webRequestData.getParameter("zPaySiteAddrTwo").trim().length() < 254)
             zPay.setAddressLineTwo(webRequestData.getParameter("zPaySiteAddrTwo"));
          else 
              zPay.setAddressLineTwo(webRequestData.getParameter("zPaySiteAddrTwo").substring(0, 252));
        } else
         zPay.setAddressLineTwo(null);
        if(webRequestData.hasParameter("zPaySiteCity")){
          if(webRequestData.getParameter("zPaySiteCity").trim().length() < 127)
             zPay.setCity(webRequestData.getParameter("zPaySiteCity"));
          else 
              zPay.setCity(webRequestData.getParameter("zPaySiteCity").substring(0, 125));
        } else
         zPay.setCity(null);
        if(webRequestData.hasParameter("zPaySiteState")){
          // The state accepts up to 3 trimmed characters. For example, "Texas" is cut to "Tex".
          if(webRequestData.getParameter("zPaySiteState").trim().length() < 4)
             zPay.setState(webRequestData.getParameter("zPaySiteState"));
          else 
              zPay.setState(webRequestData.getParameter("zPaySiteState").substring(0, 3));
        } else
         zPay.setState(null);
        if(webRequestData.hasParameter("zPaySiteCountry")){
            if(webRequestData.getParameter("zPaySiteCountry").trim().length() < 127)
                zPay.setCountry(webRequestData.getParameter("zPaySiteCountry"));
            else 
                zPay.setCountry(webRequestData.getParameter("zPaySiteCountry").substring(0, 125));
        } else
            zPay.setCountry(null);
        if(webRequestData.hasParameter("zPaySitePostalCode")){
          // Unlike the other fields, the postal code cut keeps the full limit: input of 11 or more
          // characters keeps its first 10.
          if(webRequestData.getParameter("zPaySitePostalCode").trim().length() < 11)
             zPay.setPostalCode(webRequestData.getParameter("zPaySitePostalCode"));
          else 
              zPay.setPostalCode(webRequestData.getParameter("zPaySitePostalCode").substring(0, 10));
        } else
         zPay.setPostalCode(null);
        if(webRequestData.hasParameter("zPaySiteInstuction")){
          // Inputs of 2045 characters or more are cut to their first 1021. Line breaks are removed
          // and each &quot; becomes a backslash followed by a quote.
          if(webRequestData.getParameter("zPaySiteInstuction").trim().length() < 2045)
             zPay.setInstruction(webRequestData.getParameter("zPaySiteInstuction").replaceAll("\n","").replaceAll("\r","").replaceAll("&quot;", "\\\\\""));
          else 
              zPay.setInstruction(webRequestData.getParameter("zPaySiteInstuction").substring(0, 1021).replaceAll("\n","").replaceAll("\r","").replaceAll("&quot;", "\\\\\""));
        } else
         zPay.setInstruction(null);
        // Follows the same length, line-break and &quot; rules as the instruction field above.
        if(webRequestData.hasParameter("zPaySiteMessage")){
            if(webRequestData.getParameter("zPaySiteMessage").trim().length() < 2045)
               zPay.setMessage(webRequestData.getParameter("zPaySiteMessage").replaceAll("\n","").replaceAll("\r","").replaceAll("&quot;", "\\\\\""));
            else 
                zPay.setMessage(webRequestData.getParameter("zPaySiteMessage").substring(0, 1021).replaceAll("\n","").replaceAll("\r","").replaceAll("&quot;", "\\\\\""));
        } else
           zPay.setMessage(null);
        
        if(webRequestData.hasParameter("zPaySiteURL")){
          if(webRequestData.getParameter("zPaySiteURL").trim().length() < 254)
             zPay.setUrl(webRequestData.getParameter("zPaySiteURL"));
          else 
              zPay.setUrl(webRequestData.getParameter("zPaySiteURL").substring(0, 252));
        } else {
          // When no URL is posted, this fixed address is stored rather than null.
          zPay.setUrl("www.vendor.example");
        }
        // An upload is considered only for a multipart request that also carries the image option.
        if(webRequestData.hasFiles() && webRequestData.hasParameter("zPaySiteLogoImageOption")) {
            // The option must be "new" or "replace", and a file must have been posted under
            // zPaySiteLogoImage. Otherwise the existing image is left as it is.
            if(StringRange.isInList(IMG_NEW_OR_REPLACE, webRequestData.getParameter("zPaySiteLogoImageOption")) && webRequestData.getFileNames().containsKey("zPaySiteLogoImage"))
                try {
                    byte contents[] = webRequestData.getFileContentsAsBytes("zPaySiteLogoImage");
                    zPay.setLogoImage(contents);
                }
                catch(IOException e) {
                    // A read failure is reported, and the rest of the save goes ahead without a
                    // new image.
                    getActionMessage().addToNegativeContent("Failed to save Site Logo", e);
                }
            }
       // The delete option is tested apart from hasFiles, so it clears the image even when nothing
       // was uploaded.
       if(webRequestData.hasParameter("zPaySiteLogoImageOption") && webRequestData.getParameter("zPaySiteLogoImageOption").equals(IMG_DELETE))     
           zPay.setLogoImage(null);
       // The update time is set on every fill, whether or not any field changed.
       zPay.setUpdateDate(new Timestamp(System.currentTimeMillis()));
      }

    public Dispatchable execute() {
        WebRequestData webRequestData = getWebRequestData();
        // The edit page is the default target. It stays the target when neither button was pressed
        // or when anything below throws.
        Dispatchable result = getDispatchable(ZPaySiteEditAction.class);
        try {
            // A key of -1 means a new site. A missing or non-numeric key throws into the catch
            // below.
            int zpaykey = Integer.parseInt(webRequestData.getParameter("zPaySiteKey"));
            ZPaySite zPay;
            if(zpaykey == -1)
                zPay = new ZPaySite();
            else
                zPay = (new ZPaySiteDataBean()).getZPaySite(zpaykey);
            if(DeleteButtonTag.isPressed(webRequestData)) {
                // The deleted flag is set before deleteZPay, so the persist on the confirming
                // press writes it. On the first press, the flag is set in memory only and is never
                // saved.
                zPay.setDeleted(true);
                DeleteResult deleteResult = deleteZPay(zPay);
                if(deleteResult.isDeleted())
                    zPay.setDeleted(true);
                // A confirmed delete goes to the search page. An unconfirmed one returns to the
                // edit page so the user can press Delete again.
                result = getDispatchable(deleteResult.isDeleted() ? ZPaySiteSearchAction.class : ZPaySiteEditAction.class);
            } else {
              if(SaveButtonTag.isPressed(webRequestData)) {
                // fillFromPage runs only on Save. If persist throws, the result stays on the edit
                // page because the reassignment below is skipped.
                fillFromPage(zPay, webRequestData);
                (new ZPaySiteDataBean()).persist(zPay);
                result = getDispatchable(ZPaySiteSearchAction.class);
              }
            }
        }
        catch(Exception ex) {
            // Load, parse and persist errors all end here, with the failure shown on the edit
            // page.
            getActionMessage().addToNegativeContent("Failed to persist ZPaySite", ex);
        }
        return result;
    }
    
    /**
     * Builds a two-press delete. The first press only asks for confirmation, and the second,
     * marked by secondDelete equal to "Y", persists the site, which the caller has already flagged
     * as deleted.
     */
    private DeleteResult deleteZPay(ZPaySite zPay) {
        WebRequestData webRequestData = getWebRequestData();
        DeleteResult deleteResult = null;
        // The request must carry a secondDelete parameter. Its value "Y" marks the confirming
        // press.
        boolean secondDelete = webRequestData.getParameter("secondDelete").equals("Y");
        if(secondDelete) {
            // The deleted result and the success message are both created before persist runs. A
            // failed persist adds a negative message afterwards, while the result still reports
            // the site as deleted.
            deleteResult = DeleteResult.getYesDeletedResult(("ValviZo Cloud Site Setting: " + zPay.getAccountID()) + " has been successfully removed", zPay);
            getActionMessage().addToPositiveContent(("ValviZo Cloud Site: " + zPay.getAccountID()) + " has been successfully removed");
            try {
                    (new ZPaySiteDataBean()).persist(zPay);
            }
            catch(Exception exe) {
                getActionMessage().addToNegativeContent("Failed to delete ZPaySite", exe);
            }
        } else {
            // Stores "Y" as a request attribute. A later press counts as confirmation only when it
            // sends secondDelete back as the parameter "Y".
            webRequestData.setAttribute("secondDelete", "Y");
            deleteResult = DeleteResult.getNotDeletedResult("Pressing Delete again will delete the ValviZo Cloud Site.");
            getActionMessage().addToNegativeContent("Pressing Delete again will delete the ValviZo Cloud Site.");
        }
        return deleteResult;
    }
}
