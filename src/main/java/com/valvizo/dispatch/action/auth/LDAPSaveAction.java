/*
 * Handles the save step of a three-step wizard that edits an LDAP connector together with its
 * authentication profile. authorize decides whether the user may save or may only move through the
 * wizard pages, and records that decision in readOnlyAccess; validate and execute both read this
 * flag, so they rely on authorize having run for the same request. validate checks the fields
 * posted for the current step. execute then deletes, saves, converts, copies or browses depending
 * on the button pressed, and after a save it may list candidate base DNs from the directory or
 * test the connection. Outcomes reach the page as action messages and request attributes, and the
 * returned dispatchable picks the next page, which is the LDAP edit action unless a branch changes
 * it.
 */
package com.valvizo.dispatch.action.auth;

import com.valvizo.authentication.AuthProfileManager;
import com.valvizo.databean.AuthProfileDataBean;
import com.valvizo.databean.LDAPDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.dispatch.action.LDAPDirectoryBrowserAction;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.DeleteResult;
import com.valvizo.ldap.LDAPConnector;
import com.valvizo.types.ACLCode;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.types.LDAPAuthMethodType;
import com.valvizo.types.LDAPAuthType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.LDAP;
import com.valvizo.webtags.ButtonTag;
import com.valvizo.webtags.CopyButtonTag;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.NextButtonTag;
import com.valvizo.webtags.PrevButtonTag;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPSaveAction extends BaseEditSaveAction
{
  /**
   * These constants name the request parameters and attributes shared with the wizard pages.
   * WIZARD_STEP carries the step number, and only steps 1, 2 and 3 read or check any fields.
   */
  public static final String WIZARD_STEP= "wizardStep";
  public static final String PROFILE_KEY= "profileKey";
  public static final String PROFILE_TYPE_KEY= "profileTypeKey";
  public static final String IS_PASSWORD_SET_KEY= "isPasswordSet";
  public static final String LDAP_NAME_KEY= "ldapName";
  public static final String ACTIVE_KEY= "active";
  public static final String LDAP_SERVER_KEY= "ldapServer";
  public static final String ACCOUNT_ID_FIELD_KEY= "accountIDField";
  public static final String AUTH_TYPE_KEY= "authType";
  public static final String BASE_DN_KEY= "baseDN";
  public static final String APPEND_BASE_DN_KEY= "appendBaseDN";
  public static final String AUTH_METHOD_KEY= "authMethod";
  public static final String USER_MASK_KEY= "userMask";
  public static final String SEARCH_AUTH_FILTER_KEY= "searchAuthFilter";
  public static final String SEARCH_DOMAIN_FILTER_KEY= "searchDomainFilter";
  public static final String SEARCH_USER_DN_KEY= "searchUserDN";
  public static final String SEARCH_PASSWORD_KEY= "searchPassword";
  public static final String CARD_NO_FIELD_KEY= "cardNoField";
  public static final String FIRST_NAME_FIELD_KEY= "firstNameField";
  public static final String LAST_NAME_FIELD_KEY= "lastNameField";
  public static final String REF_NUM_FIELD_KEY= "refNumField";
  public static final String EMAIL_FIELD_KEY= "emailField";
  public static final String CLASS_NAME_FIELD_KEY= "classNameField";
  public static final String DEFAULT_CLASS_KEY= "defaultClassKey";
  public static final String CARD_SWIPE_REG_EX_KEY= "cardSwipeRegEx";
  public static final String USE_ADDITIONAL_DBQUERY_KEY= "useAdditionalDBQuery";
  public static final String DBDRIVER_CLASS_KEY= "dbDriverClass";
  public static final String DBSERVER_KEY= "server";
  public static final String DBCATALOG_KEY= "catalog";
  public static final String DBUSERNAME_KEY= "userName";
  public static final String DBPASSWORD_KEY= "dbPassword";
  public static final String DBPW_ENCRYPT_TYPE_KEY= "pwEncryptType";
  public static final String SQLQUERY_KEY= "sqlQuery";
  public static final String DB_CARD_NO_FIELD_KEY= "dbAttrCardNo";
  public static final String ORACLE_DB_NAME_AS_SERVICE_KEY= "oracleDbNameAsService";
  public static final String ORACLE_DRIVER_TYPE_KEY= "oracleDriverType";
  public static final String LDAP_BROWSE_KEY= "browse";
  public static final String TEST_SEARCH_USER_CONNECTIVITY= "testSearchUserConnectivity";
  public static final String CONVERT_PROFILE_TO_SWIPE_ACTION= "convertProfileToSwipe";
  public static final String CONVERT_PROFILE_TO_STANDARD_ACTION= "convertProfileToStandard";
  public static final String FETCHED_DNS= "fetchedDNs";

  /**
   * Set to true by authorize only when the user lacks save rights but holds edit rights and
   * pressed Next or Prev. While it is true, validate skips its checks and execute skips saving,
   * converting and copying, so the user can page through the wizard without writing anything.
   */
  private boolean readOnlyAccess= false;

  protected ACLCode getACLCode()
  {
    return ACLCode.SYSTEM_POLICY;
  }

  public boolean authorize()
  {
    // Reset at the start of each call so the flag reflects only the current request's permission
    // check.
    readOnlyAccess= false;
    //Check for standard save authorization first

    boolean allowed= this.performStandardSaveAuthorization();
    // If not authorized, then for navigating between forward and back wizard buttons
    // allow only view (edit).
    if (!allowed)
    {
      // The edit-permission fallback applies only to wizard navigation. A denied save triggered by
      // any other button stays denied; for example, Delete pressed by an edit-only user makes
      // authorize return false.
      if(NextButtonTag.isPressed(this.getWebRequestData()) ||
        PrevButtonTag.isPressed(this.getWebRequestData()))
      {
        if(this.performStandardEditAuthorization())
        {
          readOnlyAccess= true;
          allowed= true;
        }
      }
    }
    return allowed;
  }

  public boolean validate()
  {
    boolean validated= true;
    WebRequestData webRequestData= this.getWebRequestData();

    // Delete needs no field checks, and read-only navigation writes nothing, so both skip
    // validation entirely.
    if(!DeleteButtonTag.isPressed(webRequestData) && !readOnlyAccess)
    {
      int wizardStep= Integer.parseInt(webRequestData.getParameter(WIZARD_STEP));

      //Validate step 1
      if (wizardStep == 1)
      {
        // A missing name is filled with the server value instead of being rejected. For example, a
        // blank name with a server given saves the server string as the name, and the name error
        // appears only when both are missing.
        if (!webRequestData.hasParameter(LDAP_NAME_KEY))
        {
          if (!StrUtil.isEmpty(webRequestData.getParameter(LDAP_SERVER_KEY)))
            webRequestData.setParameter(LDAP_NAME_KEY,webRequestData.getParameter(LDAP_SERVER_KEY) );
          else
          {
            this.getActionMessage().addToNegativeContent("Please provide a name for this LDAP Setting.");
            validated= false;
          }
        }

        if (!webRequestData.hasParameter(LDAP_SERVER_KEY))
        {
          this.getActionMessage().addToNegativeContent("A Server must be specified.");
          validated= false;
        }
        if (!webRequestData.hasParameter(BASE_DN_KEY))
        {
          this.getActionMessage().addToNegativeContent("A Base DN must be specified.");
        }
        // The password is required only for search-and-auth, when a search user DN is given, no
        // password is already stored (isPasswordSet is not "true"), and none is posted. With a DN,
        // isPasswordSet "true" and a blank password, validation passes and fillFromPage keeps the
        // stored password.
        if (Integer.parseInt(webRequestData.getParameter(AUTH_METHOD_KEY)) == (LDAPAuthMethodType.SEARCH_AND_AUTH.getKey()))
        {
          if(!StrUtil.isEmpty(webRequestData.getParameter(SEARCH_USER_DN_KEY)) &&
            !Boolean.valueOf(webRequestData.getParameter(IS_PASSWORD_SET_KEY)) &&
            (!webRequestData.hasParameter(SEARCH_PASSWORD_KEY)))
          {
            this.getActionMessage().addToNegativeContent("The Password must be specified.");
            validated= false;
          }
        }
      }

      //Validate step 3
      if (wizardStep== 3)
      {
        if (!webRequestData.hasParameter(ACCOUNT_ID_FIELD_KEY))
        {
          this.getActionMessage().addToNegativeContent("The Account ID attribute must be specified.");
          validated= false;
        }

        // The default class key must parse as an integer. Any failure, including a missing
        // parameter, is reported, which lets fillFromPage parse it at step 3 without a guard.
        try
        {
          Integer.parseInt(webRequestData.getParameter(DEFAULT_CLASS_KEY));
        }
        catch (Exception ex)
        {
          this.getActionMessage().addToNegativeContent("A Default Class must be specified.");
          validated= false;
        }
      }
    }
    return validated;
  }

  /**
   * Runs after authorize and validate succeed and returns the page to show next. Every branch
   * except delete starts from the connector saved by persistLDAP. In read-only mode ldap stays
   * null, so the branches that need a connector, browsing included, are skipped.
   */
  public Dispatchable execute()
  {
    //Default to edit action uri.
    Dispatchable result = this.getDispatchable(LDAPEditAction.class);
    WebRequestData webRequestData = this.getWebRequestData();

    LDAP ldap= null;

    //Delete button was pressed, do the deletion.
    if (DeleteButtonTag.isPressed(webRequestData))
    {
      // A completed deletion leads to the auth profile page. The first press of Delete, or a
      // failed delete, returns to the LDAP edit page so the confirmation or error can be shown
      // there.
      DeleteResult deleteResult= this.deleteLDAP();
      result = this.getDispatchable(
        deleteResult.isDeleted() ? AuthProfileEditAction.class : LDAPEditAction.class);
    }
    else
    {
      if(!this.readOnlyAccess)
      {
        // Each writable request saves the posted step first, whatever button was pressed. Writing
        // the key back into ldapKey means later steps and copyLDAP address the stored record; for
        // example, a new connector posted with key -1 continues under its assigned key.
        ldap= this.persistLDAP();
        if (ldap != null)
          webRequestData.setParameter("ldapKey", Integer.toString(ldap.getKey()));
      }

      // Conversion runs only after a save and uses the key persistLDAP just stored.
      if (!this.readOnlyAccess && ldap != null && ButtonTag.isPressed(webRequestData, CONVERT_PROFILE_TO_SWIPE_ACTION))
      {
        this.convertAuthProfile(ldap, AuthProfileType.SwipeOnlyAuth);
        webRequestData.setParameter("ldapKey", Integer.toString(ldap.getKey()));
      }
      else if(!this.readOnlyAccess && ldap != null && ButtonTag.isPressed(webRequestData, CONVERT_PROFILE_TO_STANDARD_ACTION))
      {
        this.convertAuthProfile(ldap, AuthProfileType.StandardAuth);
        webRequestData.setParameter("ldapKey", Integer.toString(ldap.getKey()));
      }
      else if(ButtonTag.isPressed(webRequestData, LDAP_BROWSE_KEY) && ldap != null)
      {
        // The browser action receives the saved base DN as its starting point and the connector
        // key, passed as request attributes rather than parameters.
        webRequestData.setAttribute("searchKey",ldap.getBaseDN());
        webRequestData.setAttribute("ldapKey", ldap.getKey());
        result= this.getDispatchable(LDAPDirectoryBrowserAction.class);
      }
      else if(!this.readOnlyAccess && CopyButtonTag.isPressed(webRequestData))
      {
        // copyLDAP reloads by the ldapKey set just above, so the copy includes the changes saved
        // in this same request. ldapKey is then switched to the copy so the edit page opens on it.
        ldap = this.copyLDAP();
        webRequestData.setParameter("ldapKey", Integer.toString(ldap.getKey()));
      }

      // When the request carries no base DN, the saved settings are used to ask the server for
      // candidates that the page can offer for selection.
      if (ldap != null && !webRequestData.hasParameter(BASE_DN_KEY))
      {
        LDAPConnector ldapConnector = new LDAPConnector();
        ldapConnector.setLDAPSettings(ldap);
        List<String> fetchedDNs= new ArrayList<String>();
        try
        {
          ldapConnector.open();
          // An empty name addresses the directory's root entry, whose namingContexts attribute
          // lists the top-level naming contexts the server holds, one value per context.
          Attributes attrs= ldapConnector.getAttributes("", new String[] { "namingContexts" });
          NamingEnumeration<? extends Attribute> rootIter= attrs.getAll();
          while (rootIter.hasMoreElements())
          {
            Attribute attr=  rootIter.next();
            for (int i= 0; (attr!= null) && (i< attr.size()); i++)
            {
              // Do not allow Configuration partition.
              String baseDN= attr.get(i).toString();
              // This is a case-sensitive substring test, so only contexts whose text contains
              // exactly "CN=Configuration," are skipped.
              if (!baseDN.contains("CN=Configuration,"))
              {
                fetchedDNs.add(baseDN);
                // Additionally fetch the top level organizations.
                SearchControls sc = new SearchControls();
                // A one-level search returns only the direct children of the context that are
                // organizational units or containers. For example, a context with two such
                // children adds three entries in total: the context and both children.
                sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                NamingEnumeration <SearchResult> namingEnum= ldapConnector.search(baseDN,
                  "(|(objectclass=organizationalUnit)(objectclass=container))", sc);
                while (namingEnum.hasMoreElements())
                {
                  SearchResult sr= namingEnum.next();
                  fetchedDNs.add(sr.getNameInNamespace());
                }
              }
            }
          }
        }
        catch(AppException e)
        {
          // open failures arrive as AppException. No DNs have been collected at that point, so the
          // list stored below is empty.
          this.getActionMessage().addToNegativeContent("Failed to connect to " + ldap.getUrl() +
            ": " + e.getMessage(), e);
        }
        catch (NamingException e)
        {
          // A NamingException can occur after some contexts have already been read, so the message
          // says whether the list is partial. Either way the DNs gathered so far are still stored
          // below.
          if(fetchedDNs.size() > 0)
            this.getActionMessage().addToNegativeContent("Partial failure to retrieve Base DNs from " + ldap.getUrl() +
              ": " + e.toString(), e);
          else
            this.getActionMessage().addToNegativeContent("Failed to retrieve Base DNs from " + ldap.getUrl() +
              ": " + e.toString(), e);
        }
        finally
        {
          // Closed in finally so the connection is released after both success and failure.
          ldapConnector.close();
        }
        // Set even when empty or partial, so the page always receives a list after a lookup
        // attempt.
        webRequestData.setAttribute(FETCHED_DNS, fetchedDNs);
      }

      // Only the presence of the parameter matters, not its value. A separate connector is opened
      // here so the test does not depend on the lookup above.
      if (ldap != null && webRequestData.getParameter(TEST_SEARCH_USER_CONNECTIVITY) != null)
      {
        LDAPConnector ldapConnector = new LDAPConnector();
        ldapConnector.setLDAPSettings(ldap);
        try
        {
          ldapConnector.open();
          // The exception is thrown from open() if invalid credentials were used.
          this.getActionMessage().addToPositiveContent("Connection to " + ldap.getUrl() +
            " succeeded");
        }
        catch(AppException e)
        {
          this.getActionMessage().addToNegativeContent("Failed to connect to " + ldap.getUrl() +
            ": " + e.getMessage());
        }
        finally
        {
          ldapConnector.close();
        }

      }
    }
    return result;
  }

  /**
   * Fills the Page attributes to the LDAP Object.
   * @param ldap
   * @param authProfile
   */
  private void fillFromPage(LDAP ldap,AuthProfile authProfile,WebRequestData webRequestData)
  {
    //First step of wizard
    int wizardStep= Integer.parseInt(webRequestData.getParameter(WIZARD_STEP));
    // Step 1 marks the profile as LDAP-based and reads the core connection settings. Checkbox
    // fields such as active count as set when the parameter is present at all.
    if (wizardStep== 1)
    {
      authProfile.setAuthType(com.valvizo.types.AuthenticationType.LDAP);

      authProfile.setActive(webRequestData.getParameter(ACTIVE_KEY) != null);
      ldap.setLdapName(webRequestData.getParameter(LDAP_NAME_KEY));
      ldap.setUrl(webRequestData.getParameter(LDAP_SERVER_KEY));
      ldap.setAuthType(LDAPAuthType.findAuthType(webRequestData.getParameter(AUTH_TYPE_KEY)));
      ldap.setBaseDN(webRequestData.getParameter(BASE_DN_KEY));
      ldap.setAuthMethodType(LDAPAuthMethodType.findByKey(Integer.parseInt(webRequestData.getParameter(AUTH_METHOD_KEY))));
      ldap.setAppendBaseDN(webRequestData.getParameter(APPEND_BASE_DN_KEY) != null);

      ldap.setSearchUserDN(webRequestData.getParameter(SEARCH_USER_DN_KEY));

      // An empty search user DN clears the stored password. With a DN given, a blank password
      // field keeps the existing password, so users need not retype it on every save.
      if(StrUtil.isEmpty(webRequestData.getParameter(SEARCH_USER_DN_KEY)))
      {
        ldap.setSearchUserPassword("");
      }
      else
      {
        if(!StrUtil.isEmpty(webRequestData.getParameter(SEARCH_PASSWORD_KEY)))
          ldap.setSearchUserPassword(webRequestData.getParameter(SEARCH_PASSWORD_KEY));
      }

      // These optional fields are changed only when posted, so a step 1 form that omits them keeps
      // the values saved earlier.
      if(webRequestData.getParameter(SEARCH_AUTH_FILTER_KEY) != null)
        ldap.setSearchAuthFilter(webRequestData.getParameter(SEARCH_AUTH_FILTER_KEY));

      if(webRequestData.getParameter(CARD_SWIPE_REG_EX_KEY) != null)
        ldap.setCardSwipeRegEx(webRequestData.getParameter(CARD_SWIPE_REG_EX_KEY));

      // When the step 1 form has no account ID field, the attribute defaults to "CN".
      if(webRequestData.getParameter(ACCOUNT_ID_FIELD_KEY) != null)
        ldap.setAttrAccountID(webRequestData.getParameter(ACCOUNT_ID_FIELD_KEY));
      else
        ldap.setAttrAccountID("CN");

      if(webRequestData.getParameter(FIRST_NAME_FIELD_KEY) != null)
        ldap.setAttrFirstName(webRequestData.getParameter(FIRST_NAME_FIELD_KEY));
      
      if(webRequestData.getParameter(LAST_NAME_FIELD_KEY) != null)
        ldap.setAttrLastName(webRequestData.getParameter(LAST_NAME_FIELD_KEY));
      
      if(webRequestData.getParameter(EMAIL_FIELD_KEY) != null)
        ldap.setAttrEmail(webRequestData.getParameter(EMAIL_FIELD_KEY));
        
      
    }

    //Second step of wizard
    if (wizardStep== 2)
    {
      // Step 2 assigns its fields unconditionally, so whatever getParameter returns for an absent
      // field replaces the stored value.
      ldap.setSearchAuthFilter(webRequestData.getParameter(SEARCH_AUTH_FILTER_KEY));
      ldap.setSearchDomainFilter(webRequestData.getParameter(SEARCH_DOMAIN_FILTER_KEY));
      ldap.setCardSwipeRegEx(webRequestData.getParameter(CARD_SWIPE_REG_EX_KEY));
    }

    //Third step of wizard
    if (wizardStep== 3)
    {
      ldap.setAttrAccountID(webRequestData.getParameter(ACCOUNT_ID_FIELD_KEY));
      ldap.setAttrCardNo(webRequestData.getParameter(CARD_NO_FIELD_KEY));
      ldap.setAttrFirstName(webRequestData.getParameter(FIRST_NAME_FIELD_KEY));
      ldap.setAttrLastName(webRequestData.getParameter(LAST_NAME_FIELD_KEY));
      ldap.setAttrRefNum(webRequestData.getParameter(REF_NUM_FIELD_KEY));
      ldap.setAttrEmail(webRequestData.getParameter(EMAIL_FIELD_KEY));
      ldap.setAttrClass(webRequestData.getParameter(CLASS_NAME_FIELD_KEY));
      // This parse relies on validate having already rejected a non-numeric default class at step
      // 3.
      ldap.setDefaultClassKey(Integer.parseInt(webRequestData.getParameter(DEFAULT_CLASS_KEY)));

      ldap.setUseAdditionalDBQuery(webRequestData.getParameter(USE_ADDITIONAL_DBQUERY_KEY) != null);
      ldap.setDbDriverClass(webRequestData.getParameter(DBDRIVER_CLASS_KEY));
      ldap.setServer(webRequestData.getParameter(DBSERVER_KEY));
      ldap.setCatalog(webRequestData.getParameter(DBCATALOG_KEY));
      ldap.setUserName(webRequestData.getParameter(DBUSERNAME_KEY));
      String password= webRequestData.getParameter(DBPASSWORD_KEY);
      // A blank database password keeps the stored one, matching how the search user password is
      // handled at step 1.
      if(!StrUtil.isEmpty(password))
        ldap.setDbPassword(password);
      ldap.setSqlQuery(webRequestData.getParameter(SQLQUERY_KEY));
      ldap.setDbAttrCardNo(webRequestData.getParameter(DB_CARD_NO_FIELD_KEY));
      ldap.setOracleDbNameAsService(webRequestData.getParameter(ORACLE_DB_NAME_AS_SERVICE_KEY) != null);
      ldap.setOracleDriverType(webRequestData.getParameter(ORACLE_DRIVER_TYPE_KEY));
    }
  }

  /**
   * Copies the LDAP using the existing copy's values.
   */
  private LDAP copyLDAP()
  {
    WebRequestData webRequestData= this.getWebRequestData();
    LDAP ldap= null;
    //Do the Copying
    try
    {
      AuthProfile authProfile= null;
      String ldapKey= webRequestData.getParameter("ldapKey");
      LDAPDataBean ldapDataBean= new LDAPDataBean();
      // The source is loaded by the ldapKey already in the request, which execute sets to the
      // connector saved just before.
      ldap= ldapDataBean.getLDAP(Integer.parseInt(ldapKey));

      //Create a new authprofile for the copy
      authProfile= new AuthProfile();

      //Modify a few to make the LDAP Object a new one
      String originalLDAPName= ldap.getLdapName();
      // The name is trimmed and suffixed, so "Main " becomes "Main Copy". The original name is
      // kept for the success message.
      ldap.setLdapName(ldap.getLdapName().trim() + " Copy");
      // A key of -1 with persistent set to false marks the object as unsaved, the same -1 key that
      // persistLDAP treats as a new connector.
      ldap.setKey(-1);
      ldap.setPersistent(false);

      // The copy receives a new profile whose type comes from the posted profile type key, not
      // from the source connector's profile.
      AuthProfileType profileType= AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_TYPE_KEY)));
      authProfile.setAuthType( AuthenticationType.LDAP);
      authProfile.setProfileType(profileType);

      //Persist to database
      AuthProfileManager authProfileManager= new AuthProfileManager();
      authProfileManager.persistWithAuthProfile(ldap, authProfile);

      //Add message to current response
      this.getActionMessage().addToPositiveContent("LDAP connector " + originalLDAPName + " has been sucessfully copied.");

      // Remember this view if we copied to a new LDAP Connector.
      this.getWebContext().getSession().rememberView(this.getActionURI(
        LDAPEditAction.class, "ldapKey=" + ldap.getKey() ), "LDAP: " + ldap.getLdapName());
    }
    catch(Exception ex)
    {
      // Errors are reported as a message rather than thrown. The returned object may then be the
      // loaded, renamed connector that was never stored.
      this.getActionMessage().addToNegativeContent("Failed to persist LDAP Setting", ex);
    }
    return ldap;
  }

  /**
   * Persists the Information from this page to the DB.
   */
  private LDAP persistLDAP()
  {
    WebRequestData webRequestData= this.getWebRequestData();
    LDAP ldap= null;
    //Do the Persisting
    try
    {
      AuthProfile authProfile= null;
      String ldapKey= webRequestData.getParameter("ldapKey");
      LDAPDataBean ldapDataBean= new LDAPDataBean();
      AuthProfileDataBean authProfileDataBean= new AuthProfileDataBean();

      // An empty key or the value "-1" means a new connector. A new profile is then built with the
      // posted type, while an existing connector's profile is loaded by the posted profile key.
      if (StrUtil.isEmpty(ldapKey) || ldapKey.equals(Integer.toString(-1)))
      {
        ldap= new LDAP();
        authProfile= new AuthProfile();
        AuthProfileType profileType= AuthProfileType.findByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_TYPE_KEY)));
        authProfile.setProfileType(profileType);
      }
      else
      {
        ldap= ldapDataBean.getLDAP(Integer.parseInt(ldapKey));
        authProfile= authProfileDataBean.getByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_KEY)));
      }

      // Only the fields of the posted wizard step are copied onto the loaded or new objects.
      // Fields from the other steps keep their stored values.
      this.fillFromPage(ldap, authProfile, webRequestData);

      //Persist the authProfile
      AuthProfileManager authProfileManager= new AuthProfileManager();
      authProfileManager.persistWithAuthProfile(ldap, authProfile);

      //Add message to current response
      this.getActionMessage().addToPositiveContent("LDAP connector " + ldap.getLdapName() + " has been saved.");

      // Remember this view.
      this.getWebContext().getSession().rememberView(this.getActionURI(
        LDAPEditAction.class, "ldapKey=" + ldap.getKey() ), "LDAP: " + ldap.getLdapName());
    }
    catch(Exception ex)
    {
      // Failures are reported, not thrown. The method may still return a non-null connector that
      // was built or loaded but not stored.
      this.getActionMessage().addToNegativeContent("Failed to persist LDAP Setting", ex);
    }
    return ldap;
  }

  /**
   * Converts the Auth Profile to the desired Auth Profile Type.
   * @param ldap
   * @param newProfileType
   */
  private void convertAuthProfile(LDAP ldap, AuthProfileType newProfileType)
  {
    try
    {
      AuthProfileDataBean authProfileDataBean= new AuthProfileDataBean();
      // The profile is found through the connector's key, so this needs a connector that has
      // already been saved.
      AuthProfile authProfile= authProfileDataBean.getByAuthTypeAndKey(AuthenticationType.LDAP,ldap.getKey());
      authProfile= new AuthProfileManager().convertAuthProfileType(authProfile, newProfileType);
      // Convert the authentication type to standard for a full authentication type.
      if(AuthProfileType.StandardAuth.equals(newProfileType))
      {
        ldap.setAuthMethodType(LDAPAuthMethodType.SEARCH_AND_AUTH);
      }
      // Convert the authentication type to swipe only.
      else if(AuthProfileType.SwipeOnlyAuth.equals(newProfileType))
      {
        ldap.setAuthMethodType(LDAPAuthMethodType.SEARCH_ONLY);
      }
      // The connector is stored separately from the converted profile, so an error here can leave
      // the profile converted while the auth method change is not saved.
      ldap= new LDAPDataBean().persist(ldap);
    }
    catch(Exception ex)
    {
      // Any failure is shown as a message, and execute continues with its normal result.
      this.getActionMessage().addToNegativeContent("Failed to Convert Authentication Profile Type", ex);
    }
  }

  /**
   * Deletes the LDAP from the DB.
   */
  private DeleteResult deleteLDAP()
  {
    WebRequestData webRequestData= this.getWebRequestData();
    String ldapKey= webRequestData.getParameter("ldapKey");
    LDAPDataBean ldapDataBean= new LDAPDataBean();
    AuthProfileDataBean authProfileDataBean= new AuthProfileDataBean();
    //Get the LDAP
    LDAP ldap= null;
    try
    {
      //Get the LDAP by key
      ldap= ldapDataBean.getLDAP(Integer.parseInt(ldapKey));
      if (ldap == null)
        throw new DataAccessException("LDAP key "+ ldapKey + " does not exist");
    }
    catch(DataAccessException e)
    {
      throw new IllegalArgumentException("Could not find the LDAP connector to delete: "+ e.getMessage(), e);
    }

    DeleteResult deleteResult= null;

    //Check if this is the second time trying to delete
    boolean secondDelete = webRequestData.hasParameter("secondDelete") && 
      webRequestData.getParameter("secondDelete").equals("Y");

    //Delete the Object
    if (secondDelete)
    {
      try
      {
        // The connector and its profile are flagged as deleted and stored again through the same
        // manager used for saving, rather than being removed outright.
        ldap.setDeleted(true);
        AuthProfile authProfile= authProfileDataBean.getByKey(Integer.parseInt(webRequestData.getParameter(PROFILE_KEY)));
        authProfile.setDeleted(true);
        //Persist the authProfile
        AuthProfileManager authProfileManager= new AuthProfileManager();
        authProfileManager.persistWithAuthProfile(ldap, authProfile);

        //Add message to current response
        deleteResult= DeleteResult.getYesDeletedResult(
          "LDAP connector " + ldap.getLdapName() + " has been sucessfully removed", ldap);

        this.getActionMessage().addToPositiveContent(deleteResult.getMessage());
      }
      catch(DataAccessException e)
      {
        // Only DataAccessException is turned into a not-deleted result here. Other runtime errors
        // propagate to the caller.
        deleteResult= DeleteResult.getNotDeletedResult("Failed to Delete the LDAP connector: "+
          e.getMessage());
        this.getActionMessage().addToNegativeContent(deleteResult.getMessage());
      }
    }
    else //Go back to the wizard first step page.
    {
      //Set the attributes to respond to the client.
      webRequestData.setAttribute("secondDelete","Y");
      webRequestData.setParameter(WIZARD_STEP, "1");

      // A not-deleted result here makes execute return to the LDAP edit page to show the
      // confirmation prompt.
      deleteResult= DeleteResult.getNotDeletedResult(
      "Pressing Delete again will delete the LDAP connector.");

      this.getActionMessage().addToNegativeContent(deleteResult.getMessage());
    }
    return deleteResult;
  }
}
