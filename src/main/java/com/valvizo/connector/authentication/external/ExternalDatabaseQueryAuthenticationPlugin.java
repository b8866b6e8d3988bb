package com.valvizo.connector.authentication.external;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.datasource.ConnectorDataSourceManager;
import com.valvizo.db.DataSource;
import com.valvizo.exception.AppException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.sql.DatabaseDriver;
import com.valvizo.types.CryptoType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoClass;
import com.valvizo.value.ValviZoUser;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates by running a configured SQL query. A returned row means success, and columns whose
 * names match the configured attribute names fill the user.
 */
public class ExternalDatabaseQueryAuthenticationPlugin extends AuthenticationPluginBase {
  private static final Logger log = LoggerFactory.getLogger(ExternalDatabaseQueryAuthenticationPlugin.class);
  /**
   * Read once at class load. SQL is logged only when both this property and debug logging are on,
   * because the text contains user input and the password digest.
   */
  private static final boolean debug = Boolean.getBoolean("gtx.debug.authentication.external");

  // This holds the External Auth Configuration values.
  private ExternalAuth externalAuth = null;
  /**
   * Filled during login by createQuotaUser (default key plus any class named in the row) and
   * returned by getExternalClassMembership.
   */
  private final List<Integer> classKeys = new ArrayList<Integer>();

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
    externalAuth = ConnectorToGTXClientBean.getInstance().getExternalAuth(id);
  }

  /**
   * This method is called to validate a Username/Password LoginRequestToken and build a
   * ValviZoUserToken with the data from that request. This implementation checks to ensure the
   * authentication is configured and then calls completeSqlLogin to complete the user creation.
   *
   * @param loginRequestToken LoginRequestToken containing the user/password data.
   * @return loaded ValviZoUserToken for the user specified by the username/password. This may
   * return null if the authentication isn't configured or the user wasn't found.
   * @throws Exception if an error occurs while querying the database
   */
  @Override
  protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
    if (externalAuth == null) {
      return null;
    }

    // The driver quotes values as SQL string literals before they are placed into the query text.
    DataSource dataSource = ConnectorDataSourceManager.getLiveDataSource(externalAuth);
    DatabaseDriver dbDriver = dataSource.getDatabaseDriver();

    // Hash the password with the configured encryption type
    String encryptType = externalAuth.getPwEncryptType();
    // The password is hashed with the configured type first, so the query compares digests. If
    // hashing fails, an empty string is substituted.
    String encryptedUserPW = getPWDigest(encryptType, loginRequestToken.getPassword());

    String sql = externalAuth.getSqlQuery();
    // substitute user info
    sql = sql.replaceAll(
        StrUtil.makeRegExSafe("${User}"),
        Matcher.quoteReplacement(dbDriver.getSqlString(loginRequestToken.getUsername())));
    sql = sql.replaceAll(
        StrUtil.makeRegExSafe("${Password}"),
        Matcher.quoteReplacement(dbDriver.getSqlString(encryptedUserPW)));

    if (debug && log.isDebugEnabled()) {
      log.debug("SQL to execute: " + sql);
    }

    return completeSqlLogin(dataSource, sql, loginRequestToken);
  }

  /**
   * This method is called to validate a Card Swipe LoginRequestToken and build a
   * ValviZoUserToken with the data from that request. This implementation checks to ensure the
   * authentication is configured and then calls completeSqlLogin to complete the user creation.
   *
   * @param loginRequestToken LoginRequestToken containing the card swipe data
   * @return loaded ValviZoUserToken for the user specified by the card swipe. This may return null
   * if the authentication isn't configured, the swipe could not be parsed or the user wasn't found.
   * @throws Exception if an error occurs while querying the database
   */
  @Override
  protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
    if (externalAuth == null) {
      return null;
    }

    DataSource dataSource = ConnectorDataSourceManager.getLiveDataSource(externalAuth);
    DatabaseDriver dbDriver = dataSource.getDatabaseDriver();

    // A swipe that cannot be parsed is logged at debug and treated as a failed login (null), not
    // as an error.
    String cardSwipe;
    try {
      cardSwipe = parseCardSwipe(loginRequestToken.getCardSwipeData(), externalAuth.getCardSwipeRegEx());
    } catch (Exception ex) {
      log.debug("Error parsing Card Swipe.", ex);
      return null;
    }
    // Card swipes use the same configured query, with ${CardID} as the placeholder.
    String sql = externalAuth.getSqlQuery();
    // substitute card ID
    sql = sql.replaceAll(
        StrUtil.makeRegExSafe("${CardID}"),
        Matcher.quoteReplacement(dbDriver.getSqlString(cardSwipe)));

    if (debug && log.isDebugEnabled()) {
      log.debug("SQL to execute: " + sql);
    }

    return completeSqlLogin(dataSource, sql, loginRequestToken);
  }

  /**
   * This method provides the common Username/Password and Card Swipe sections from each of those
   * methods so it can be easily reused.
   *
   * @param dataSource DataSource to query for it's information
   * @param sql        Primary SQL query to execute and retrieve user information
   * @param loginRequestToken LoginRequestToken to pass to the user creation methods.
   * @return ValviZoUserToken of the specified user. Will return null if the query returned no
   * rows.
   * @throws Exception if an error occurred while querying for the user's information
   */
  private ValviZoUserToken completeSqlLogin(DataSource dataSource,
                                            String sql,
                                            LoginRequestToken loginRequestToken) throws Exception {
    // On any failure the connection is recovered. If the data source is closed afterwards, the
    // error becomes DataAccessException. The statement is closed and the connection released on
    // every path, and release happens even if close throws.
    Connection connection = null;
    Statement statement = null;
    try {
      connection = dataSource.acquireConnection();
      statement = connection.createStatement();
      ResultSet rs = statement.executeQuery(sql);

      ValviZoUser user = createQuotaUser(rs, externalAuth);
      if (user != null) {
        // If the username/password are not set fill their values.
        if (StrUtil.isEmpty(user.getAccountID())) {
          user.setAccountID(loginRequestToken.getUsername());
        }
        if (StrUtil.isEmpty(user.getPassword())) {
          user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
        }
        return new ValviZoUserToken(user);
      } else {
        return null;
      }
    } catch (Exception ex) {
      dataSource.recover(connection);
      if (dataSource.isClosed()) {
        throw new DataAccessException("The database is not available");
      } else {
        throw ex;
      }
    } finally {
      try {
        if (statement != null) {
          statement.close();
        }
      } catch (SQLException ex) {
        log.debug("Error closing statement", ex);
      } finally {
        dataSource.releaseConnection(connection);
      }
    }
  }

  /**
   * This method provides the keys of the ValviZo Classes that this user will be a member of. This
   * particular plugin supports returning classes that the user's information specified was a member
   * of. The method will override the normal one to provide that.
   *
   * @return List containing the ValviZo keys of the ValviZo Classes the user will be a member of.
   */
  @Override
  public List<Integer> getExternalClassMembership() {
    return classKeys;
  }

  /**
   * This method creates a ValviZoUser instance from the result set passed. Based on the
   * <code>ExternalAuth</code> configuration it will determine what attributes it should set on the
   * ValviZoUser.
   *
   * @param rs           ResultSet to pull attributes out of
   * @param externalAuth ExternalAuth configuration data
   * @return ValviZoUser instance corresponding to the data from the result set
   * @throws Exception if an error occurs while creating the user
   */
  private ValviZoUser createQuotaUser(ResultSet rs, ExternalAuth externalAuth) throws Exception {
    // The default class key is added on every call, even when no row is found.
    classKeys.add(externalAuth.getDefaultClassKey());
    ValviZoUser user = null;
    if (rs != null) {
      try {
        // List positions must match the switch cases 0 to 6. A column matches only by exact,
        // case-sensitive name; unmatched columns (index -1) are ignored. If two attributes share a
        // name, the first position wins.
        List<String> arAttr = new ArrayList<String>(7);
        arAttr.add(externalAuth.getAttrAccountID());
        arAttr.add(externalAuth.getAttrFirstName());
        arAttr.add(externalAuth.getAttrLastName());
        arAttr.add(externalAuth.getAttrEmail());
        arAttr.add(externalAuth.getAttrRefNum());
        arAttr.add(externalAuth.getAttrClass());
        arAttr.add(externalAuth.getAttrCardNo());
        ResultSetMetaData rsm = rs.getMetaData();
        // Only the first row is read and extra rows are ignored; no row leaves user null.
        if (rs.next()) { // Check for at least one row.
          user = new ValviZoUser();
          for (int i = 1; i <= rsm.getColumnCount(); ++i) {
            String columnName = rsm.getColumnName(i);
            int colIdx = arAttr.indexOf(columnName);
            String colValue = rs.getString(columnName);
            switch (colIdx) {
              case 0:
                user.setAccountID(colValue);
                break;
              case 1:
                user.setFirstName(colValue);
                break;
              case 2:
                user.setLastName(colValue);
                break;
              case 3:
                user.setEmail(colValue);
                break;
              case 4:
                user.setRefNo(colValue);
                break;
              case 5:
                // Empty class values are skipped. A failed class lookup is logged at info and does
                // not fail the login.
                if (!StrUtil.isEmpty(colValue)) {
                  try {
                    ValviZoClass gpClass = ConnectorToGTXClientBean.getInstance().getValviZoClassByName(colValue);
                    if (gpClass != null) {
                      classKeys.add(gpClass.getKey());
                    }
                  } catch (Exception e) {
                    log.info("DBQuery Post Auth Filter could not determine a ValviZo class for "
                        + "user's class data of '" + colValue + "\'", e);
                  }
                }
                break;
              case 6:
                user.setCardNo(colValue);
                break;
            }
          }
        }
      } catch (Exception e) {
        log.debug(e.getMessage(), e);
        throw e;
      }
    }
    return user;
  }

  /**
   * Creates a digest of the password string using the requested crypto scheme. Used to
   * encode the plain-text password the user supplies so it can be compared to the stored value.
   *
   * @param type    type of crypto to use when encrypting the message.
   * @param clearPW plain-text string to produce the hashed value for
   * @return the encoded password, or an empty string if an error occurred during encryption
   */
  private static String getPWDigest(String type, String clearPW) {
    try {
      // Returns an empty string on any failure, including an unknown type name.
      return CryptoType.encode(CryptoType.find(type), clearPW, null);
    } catch (Exception e) {
      log.error("Error getting password digest.", e);
    }
    return "";
  }

  /**
   * This method indicates to the caller if an account ID is already in use or not.
   * The configured lookup query is run; any returned row means the account is in use.
   *
   * @param username ValviZo AccountID to verify
   * @return true if ValviZo AccountID is in use, false otherwise.
   * @throws Exception
   */
  @Override
  public boolean isAccountIDInUse(String username) throws Exception {
    if (externalAuth != null) {
      DataSource dataSource = ConnectorDataSourceManager.getLiveDataSource(externalAuth);
      DatabaseDriver dbDriver = dataSource.getDatabaseDriver();
      String sqlLookup = externalAuth.getSqlLookupQuery();

      // Only ${User} is substituted in the lookup query.
      sqlLookup = sqlLookup.replaceAll(
          StrUtil.makeRegExSafe("${User}"),
          Matcher.quoteReplacement(dbDriver.getSqlString(username)));
      if (debug && log.isDebugEnabled()) {
        log.debug("SQL to execute: " + sqlLookup);
      }
      Connection connection = null;
      Statement statement = null;
      try {
        connection = dataSource.acquireConnection();
        statement = connection.createStatement();
        ResultSet rs = statement.executeQuery(sqlLookup);

        // Any returned row counts as in use; the row contents are not read.
        return rs.next();
      } catch (Exception ex) {
        dataSource.recover(connection);
        if (dataSource.isClosed()) {
          throw new DataAccessException("The database is not available");
        } else {
          throw ex;
        }
      } finally {
        try {
          if (statement != null) {
            statement.close();
          }
        } catch (SQLException ex) {
          log.debug("Error closing statement", ex);
        } finally {
          dataSource.releaseConnection(connection);
        }
      }
    } else {
      throw new AppException("No external authorization settings found.");
    }
  }

  /**
   * Creating users is not supported by this plugin.
   *
   * @param loginRequestToken LoginRequestToken containing standard login information (to support mixing a username and
   *                     card swipe).
   * @return never returns normally
   * @throws Exception always, as user creation is unsupported
   */
  @Override
  public ValviZoUserToken createUser(LoginRequestToken loginRequestToken) throws Exception {
    throw new AppException("Create User is unsupported by the Database Query Authentication Plugin.");
  }
}
