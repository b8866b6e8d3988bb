package com.valvizo.dispatch.action;

import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.extended.ValviZoUserToken;
import com.valvizo.log.LocalLogFileSourceData;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.ACLCode;
import com.valvizo.webtags.ButtonTag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Displays a log file and lets it be paused, resumed or downloaded.
 */
public class LogViewerAction extends BaseEditSaveAction {

  /**
   * The key to pass a log file name into an action which displays logs
   */
  public static final String LOG_FILE_KEY = "logFile";

  /**
   * The key which indicates the name of the log file which is being viewed.
   */
  public static final String LOG_FILE_NAME_KEY = "logFileName";

  /**
   * The key which indicates the number of lines to view.
   */
  public static final String LINE_DISPLAY_KEY = "lines";

  /**
   * The key which indicates the number of seconds to wait
   * before updating the logs
   */
  public static final String REFRESH_RATE_KEY = "refreshTime";

  /**
   * The key which indicates if the log updating should pause
   */
  public static final String PAUSE_KEY = "paused";

  public static final String RESUME_BUTTON = "resumeRefresh";
  public static final String PAUSE_BUTTON = "pauseRefresh";
  public static final String DOWNLOAD_BUTTON = "download";
  public static final String UPDATE_BUTTON = "update";

  @Override
  protected ACLCode getACLCode() {
    /*
     * This action is linked to the system journal
     */
    return ACLCode.JOURNAL_ENTRY;
  }

  @Override
  public boolean authorize() {
    /*
     * Separate from performStandardEditAuthorization(): requires a system
     * administrator or read access to support administration
     */
    ValviZoUserToken token = getWebContext().getLoggedInUserToken();
    // The returned code is not used by this method.
    getACLCode();
    if (token == null) {
      return false;
    }
    // Either system administrator or read access to support administration is enough.
    if (!(token.getMembership().isSysAdmin()) && !(token.getMembership().hasReadAccess(ACLCode.SUPPORT_ADMIN))) {
      return false;
    }
    return true;
  }

  @Override
  public boolean validate() {
    return true;
  }

  @Override
  public Dispatchable execute() {
    /*
     * The request parameters are enough to determine what to do.
     */
    Dispatchable resultView = WebView.logViewer;

    Boolean paused = Boolean.FALSE;
    // Defaults when the request gives no line count or refresh seconds.
    Integer displayLines = 50;
    Integer refreshRate = 5;
    LocalLogFileSourceData data = null;

    if (getWebRequestData().hasParameter(PAUSE_KEY)) {
      paused = Boolean.valueOf(getWebRequestData().getParameter(PAUSE_KEY));
    }

    if (getWebRequestData().hasParameter(LINE_DISPLAY_KEY)) {
      // A non-integer value throws NumberFormatException, which is not caught here.
      displayLines = Integer.valueOf(getWebRequestData().getParameter(LINE_DISPLAY_KEY));
    }

    if (getWebRequestData().hasParameter(REFRESH_RATE_KEY)) {
      refreshRate = Integer.valueOf(getWebRequestData().getParameter(REFRESH_RATE_KEY));
    }

    if (getWebRequestData().hasParameter(LOG_FILE_KEY)) {
      String logFileParam = getWebRequestData().getParameter(LOG_FILE_KEY);
      // A requested file outside the logs directory leaves data null, so nothing is read or
      // downloaded.
      if (isInLogsDirectory(logFileParam)) {
        data = new LocalLogFileSourceData(logFileParam);
      } else {
        getActionMessage().addToNegativeContent("The requested log file is not in the logs directory.");
      }
    }

    // what button was pressed?
    if (ButtonTag.isPressed(getWebRequestData(), RESUME_BUTTON)) {
      paused = Boolean.FALSE;
    } else if (ButtonTag.isPressed(getWebRequestData(), PAUSE_BUTTON)) {
      paused = Boolean.TRUE;
    } else if (ButtonTag.isPressed(getWebRequestData(), DOWNLOAD_BUTTON)) {
      // Download without a valid file just redisplays the viewer.
      if (data != null) {
        StringBuilder logFile = data.getAllLines();
        getWebRequestData().setAttribute("exportFileData", new ByteArrayInputStream(logFile.toString().getBytes()));
        getWebRequestData().setAttribute("exportFileName", getWebRequestData().getParameter(LOG_FILE_NAME_KEY));
        resultView = WebView.genericFileServlet;
      }
    } else if (ButtonTag.isPressed(getWebRequestData(), UPDATE_BUTTON)) {
      // nothing to do; the view is simply redisplayed
    }

    getWebRequestData().setAttribute("logFileSourceData", data);
    getWebRequestData().setAttribute(PAUSE_KEY, paused);
    getWebRequestData().setAttribute("displayLines", displayLines);
    getWebRequestData().setAttribute("refreshRate", refreshRate);
    getWebRequestData().setAttribute(LOG_FILE_KEY, getWebRequestData().getParameter(LOG_FILE_KEY));
    getWebRequestData().setAttribute(LOG_FILE_NAME_KEY, getWebRequestData().getParameter(LOG_FILE_NAME_KEY));

    return resultView;
  }

  private boolean isInLogsDirectory(String logFilePath) {
    if (logFilePath == null) {
      return false;
    }
    try {
      File logsDirectory = SystemProperties.getInstance().getLogsDirectory();
      File candidate = new File(logFilePath);
      // Relative names are resolved against the logs directory.
      if (!candidate.isAbsolute()) {
        candidate = new File(logsDirectory, logFilePath);
      }
      String basePath = logsDirectory.getCanonicalPath();
      String targetPath = candidate.getCanonicalPath();
      // The trailing separator stops a sibling like "logs2" matching a base of "logs"; canonical
      // paths resolve ".." and links first.
      return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    } catch (IOException ex) {
      // Any path that cannot be resolved is treated as outside.
      return false;
    }
  }

}
