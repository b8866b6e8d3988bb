package com.valvizo.connector.authentication.external;

import com.valvizo.connector.authentication.AuthenticationPluginBase;
import com.valvizo.exception.AppException;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.extended.LoginRequestToken;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.system.StreamGobbler;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ExternalAuth;
import com.valvizo.value.ValviZoUser;
import com.valvizo.xmlrpc.ConnectorToGTXClientBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Authenticates by running a configured external command per login: exit code 0 means success,
 * anything else means failure. Card swipe logins and user creation are rejected.
 */
public class ExternalCommandAuthenticationPlugin extends AuthenticationPluginBase {
  private static final Logger log = LoggerFactory.getLogger(ExternalCommandAuthenticationPlugin.class);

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
    externalAuth = ConnectorToGTXClientBean.getInstance().getExternalAuth(id);
  }

  /**
   * Card swipe logins are not supported by the external command authenticator.
   *
   * @param loginRequestToken LoginRequestToken containing the card swipe data
   * @return never returns normally
   * @throws Exception always, as card swipe logins are unsupported
   */
  @Override
  protected ValviZoUserToken cardSwipeLogin(LoginRequestToken loginRequestToken) throws Exception {
    throw new AppException("Attempting a Card Swipe Login with an External Command Authenticator.");
  }

  /**
   * This method is called to validate a Username/Password LoginRequestToken and build a
   * ValviZoUserToken with the data from that request.
   *
   * @param loginRequestToken LoginRequestToken containing the username/password data
   * @return loaded ValviZoUserToken for the user specified by the username/password data. This
   * returns null if the external command exits with a non-zero code.
   * @throws Exception if no settings are configured or the command could not be run
   */
  @Override
  protected ValviZoUserToken standardLogin(LoginRequestToken loginRequestToken) throws Exception {
    if (externalAuth != null) {
      // The command is split into arguments before the placeholders are filled in, so a username
      // or password containing spaces stays inside one argument instead of adding new ones.
      String[] command = splitCommand(externalAuth.getCmd());
      String[] logSafeCommand = new String[command.length];
      for (int i = 0; i < command.length; i++) {
        // ${User} is filled in first so the logged and executed copies share it; only the logged
        // copy masks ${Password}.
        String arg = substitute(command[i], "${User}", loginRequestToken.getUsername());
        // command string to be logged - password masked
        logSafeCommand[i] = StrUtil.makeShellCommandSafe(
            arg.replaceAll(StrUtil.makeRegExSafe("${Password}"), "**********"));
        // actual command run with password
        command[i] = StrUtil.makeShellCommandSafe(
            substitute(arg, "${Password}", loginRequestToken.getPassword()));
      }

      // The argument array goes straight to exec without a shell. The joined, masked string is
      // used only for debug logging.
      int exitValue = executeCommand(command, joinCommand(logSafeCommand));
      if (exitValue == 0) {
        // The token is built only from the request. The stored password is the MD5Base64 of the
        // supplied password, and no other account data comes from the command.
        ValviZoUserToken tokenRet = new ValviZoUserToken(new ValviZoUser());
        ValviZoUser user = tokenRet.getValviZoUser();
        user.setAccountID(loginRequestToken.getUsername());
        user.setActive(true);
        user.setPassword(MD5Base64.encode(loginRequestToken.getPassword()));
        return tokenRet;
      } else {
        return null;
      }
    } else {
      throw new AppException("No external authorization settings found.");
    }

  }

  /**
   * Splits on StringTokenizer's default whitespace and ignores quotes, so `chk "a b"` yields three
   * tokens: chk, "a, b". A blank command gives an empty array.
   */
  private static String[] splitCommand(String command) {
    StringTokenizer st = new StringTokenizer(command);
    String[] cmdArray = new String[st.countTokens()];
    for (int i = 0; st.hasMoreTokens(); i++) {
      cmdArray[i] = st.nextToken();
    }
    return cmdArray;
  }

  /**
   * Replaces every occurrence of the placeholder; the placeholder is escaped so its $ and braces
   * match literally.
   */
  private static String substitute(String arg, String placeholder, String value) {
    return arg.replaceAll(StrUtil.makeRegExSafe(placeholder), StrUtil.makeRegExSafe(value));
  }

  /**
   * Joins with single spaces. Used only for log text; the result is never executed.
   */
  private static String joinCommand(String[] cmdArray) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cmdArray.length; i++) {
      if (i > 0) {
        sb.append(' ');
      }
      sb.append(cmdArray[i]);
    }
    return sb.toString();
  }

  private int executeCommand(String command, String logSafeCommand) throws IOException, InterruptedException {
    return executeCommand(splitCommand(command), logSafeCommand);
  }

  /**
   * Runs the command, closes its stdin, drains stdout and stderr on separate threads and returns
   * the exit code. The captured output is only logged at debug.
   */
  private int executeCommand(String[] command, String logSafeCommand) throws IOException, InterruptedException {
    StringBuilder logBuffer = new StringBuilder();
    if (log.isDebugEnabled()) {
      logBuffer.append("<execute cmd=\"").append(logSafeCommand).append("\">\n");
    }
    Process process = null;
    long startTime = System.currentTimeMillis();
    try {
      // If the process cannot start, the debug log entry is closed off before the exception is
      // rethrown.
      process = Runtime.getRuntime().exec(command);
    } catch (IOException e) {
      if (log.isDebugEnabled()) {
        logBuffer.append("  <error>").append(e.getMessage()).append("</error>\n");
        logBuffer.append("</execute>");
        log.debug(logBuffer.toString());
      }
      throw e;
    }
    // clear stdin - just in case
    try {
      if (log.isDebugEnabled()) {
        logBuffer.append("  <stdin/>\n");
      }
      // Closing stdin gives the child end-of-input, so a command that reads input does not wait
      // forever.
      process.getOutputStream().close();
    } catch (IOException e) {
      // ignore
    }

    // stdout and stderr output
    ByteArrayOutputStream baosErr = new ByteArrayOutputStream();
    StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), null, baosErr);
    ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
    StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), null, baosOut);

    // start gobblers to read stdout/stderr
    errorGobbler.start();
    outputGobbler.start();

    // wait for termination
    int exitValue = process.waitFor();
    long endTime = System.currentTimeMillis();
    if (log.isDebugEnabled()) {
      logBuffer.append("  <exit code=\"").append(exitValue).append("\" elapsed-ms=\"").append(endTime - startTime).append("\"/>\n");
    }

    // ensure all is read
    errorGobbler.join();
    outputGobbler.join();

    if (log.isDebugEnabled()) {
      if (baosOut.size() > 0) {
        logBuffer.append("  <stdout>").append(baosOut.toString()).append("</stdout>\n");
      } else {
        logBuffer.append("  <stdout/>\n");
      }
      if (baosErr.size() > 0) {
        logBuffer.append("  <stderr>").append(baosErr.toString()).append("</stderr>\n");
      } else {
        logBuffer.append("  <stderr/>\n");
      }
      logBuffer.append("</execute>");
      log.debug(logBuffer.toString());
    }
    return exitValue;
  }

  /**
   * This method provides the keys of the ValviZo Classes that this user will be a member of.
   *
   * @return List containing the ValviZo keys of the ValviZo Classes the user will be a member of.
   */
  @Override
  public List<Integer> getExternalClassMembership() {
    // Always a new one-element list holding the configured default class key.
    List<Integer> classKeys = new ArrayList<Integer>();
    classKeys.add(externalAuth.getDefaultClassKey());
    return classKeys;
  }

  /**
   * This method indicates to the caller if an account ID is already in use or not.
   * The configured user lookup command is run; a zero exit code means the account is in use.
   * If no lookup command is configured false is returned.
   *
   * @param username ValviZo AccountID to verify
   * @return true if ValviZo AccountID is in use, false otherwise.
   * @throws Exception
   */
  @Override
  public boolean isAccountIDInUse(String username) throws Exception {
    if (externalAuth != null) {
      String userLookupCmd = externalAuth.getUserLookupCmd();
      // A null or blank lookup command skips the check and reports the account as free.
      if (userLookupCmd == null || userLookupCmd.trim().length() == 0) {
        return false;
      }
      String[] lookupCommand = splitCommand(userLookupCmd);
      for (int i = 0; i < lookupCommand.length; i++) {
        lookupCommand[i] = StrUtil.makeShellCommandSafe(
            substitute(lookupCommand[i], "${User}", username));
      }
      // The lookup command carries no password, so the executed text is also the logged text.
      int exitValue = executeCommand(lookupCommand, joinCommand(lookupCommand));
      if (exitValue == 0) {
        return true;
      } else {
        return false;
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
    throw new AppException("Create User is unsupported by the External Command Authenticaion Plugin");
  }
}
