package com.valvizo.connector.authentication.external;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.datasource.ConnectorDataSourceManager;
import com.valvizo.db.DataSource;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoUser;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates by opening a connection to the configured external database with the user's own
 * username and password. A successful connection is the only credential check. Card swipe login
 * and user creation are not supported.
 */
public class ExternalDatabaseConnectAuthenticationPlugin extends AuthenticationPluginBase {
  private static final Logger log = LoggerFactory.getLogger(ExternalDatabaseConnectAuthenticationPlugin.class);

  // This holds the External Auth Configuration values.
  private ExternalAuth externalAuth = null;

  /**
   * Sets the data structure that holds all the <code>ExternalAuth</code>
   * configuration information
   *
   * @param externalAuth External Auth configuration data
   */
  public void setExternalAuth(ExternalAuth externalAuth) {
    this.externalAuth = externalAuth;
  }

  /**
   * This method allows a consumer to set a ExternalAuth instance by providing
   * the ExternalAuth ID. This is a helper method for quickly loading an
   * authentication's configuration. The information is loaded and stored
   * as this plugin's configuration.
   *
   * @param id external auth setting id
   * @see #setExternalAuth(com.valvizo.value.ExternalAuth)
   */
  @Override
  public void setAuthSettingID(int id) throws Exception {
    // Replaces any configuration set earlier through setExternalAuth.
    externalAuth = ConnectorToGTXClientBean.getInstance().getExternalAuth(id);
  }

  /**
   * Card swipe logins are not supported by the database connection authenticator.
   *
   * @param loginRequestToken LoginRequestToken containing the card swipe data
   * @return never returns normally
   * @throws Exception always, as card swipe logins are unsupported
   */
  @Override
  protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
    throw new AppException("Attempting a Card Swipe Login with a Database Connection Authenticator.");
  }

  /**
   * This method is called to validate a Username/Password LoginRequestToken and build a
   * ValviZoUserToken with the data from that request. The credentials are validated by
   * opening a connection to the configured database with them.
   *
   * @param loginRequestToken LoginRequestToken containing the username/password data
   * @return loaded ValviZoUserToken for the user specified by the username/password data.
   * @throws Exception if no settings are configured or the database connection failed
   */
  @Override
  protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
    if (externalAuth != null) {
      String dbDriverClass = externalAuth.getDbDriverClass();
      DatabaseDriver dbDriver = DatabaseDriver.findByDriverClass(dbDriverClass);
      String jdbcURL = ConnectorDataSourceManager.determineJdbcUrl(dbDriver, externalAuth);

      DataSource dataSource = DataSource.getNewInstance();
      try {
        dataSource.open(dbDriverClass, jdbcURL, null,
            loginRequestToken.getUsername(), loginRequestToken.getPassword(),
            1, 1, 1);
        // A single connection is acquired and released straight away, only to prove the
        // credentials are accepted. No query runs.
        Connection connection = dataSource.acquireConnection();
        dataSource.releaseConnection(connection);
        // If this close throws, the catch below calls close a second time and the login fails.
        dataSource.close();

        // Since we established a connection no error.
        ValviZoUser user = new ValviZoUser();
        user.setAccountID(loginRequestToken.getUsername());
        user.setActive(true);
        user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
        return new ValviZoUserToken(user);
      } catch (Exception e) {
        try {
          dataSource.close();
        } catch (Exception closeException) {
          log.warn("Unable to close external auth data source.", closeException);
        }
        // Wrong credentials and an unreachable database both end here as the same AppException
        // type, with the cause attached.
        throw new AppException("External auth database connect attempt caused error: "
            + e.getMessage(), e);
      }
    } else {
      throw new AppException("No external authorization settings found.");
    }
  }

  /**
   * This method provides the keys of the ValviZo Classes that this user will be a member of.
   *
   * @return List containing the ValviZo keys of the ValviZo Classes the user will be a member of.
   */
  @Override
  public List<Integer> getExternalClassMembership() {
    List<Integer> classKeys = new ArrayList<Integer>();
    // Needs externalAuth to be set, or this throws a NullPointerException. The list always holds
    // exactly one key.
    classKeys.add(externalAuth.getDefaultClassKey());
    return classKeys;
  }

  /**
   * This method indicates to the caller if an account ID is already in use by ValviZo or not.
   * Username/Password ID's cannot be easily determined to be in use by this plugin - therefore
   * false is always returned.
   *
   * @param username ValviZo AccountID to verify
   * @return true if ValviZo AccountID is in use, false otherwise.
   * @throws Exception
   */
  @Override
  public boolean isAccountIDInUse(String username) throws Exception {
    return false;
  }

  /**
   * Creating users is not supported by this plugin.
   *
   * @param loginRequestToken LoginRequestToken containing the user credentials (CardSwipe or
   *                     Username/Password)
   * @return never returns normally
   * @throws Exception always, as user creation is unsupported
   */
  @Override
  public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
    throw new AppException("Create User is unsupported by the Database Connect Authentication Plugin.");
  }
}
