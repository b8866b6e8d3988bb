package com.valvizo.commands;

import com.valvizo.node.NoJULogger;
import com.valvizo.system.MemoryMonitor;
import com.valvizo.system.SystemProperties;
import com.valvizo.system.Version;
import com.valvizo.util.DateUtil;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPResult;

import java.io.File;
import java.io.FilenameFilter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperManager;

/*
 * Command base class
 * <p>
 */
public class CommandBase {

    static protected Logger log;

    private final String appName;
    private final File homeFolder;
    private final File logsFolder;
    private final String logfilePrefix;
    private MemoryMonitor memoryMonitor = null;

    /**
     * Constructs a server command.
     * <p>
     * @param appName application name, used in log files
     */
    public CommandBase(String appName) {
        // The lowercased app name becomes the log file prefix, so "ValviZo" logs to valvizo.log.
        this(appName, appName.toLowerCase());
    }

    /**
     * Constructs a server command.
     * <p>
     * @param appName application name, used in log files
     * @param logfilePrefix prefix for log files (useful if multiple instances
     *                      will be started)
     */
    public CommandBase(String appName, String logfilePrefix) {
        this.appName = appName;
        this.logfilePrefix = logfilePrefix;

        // Both folders are fixed at construction; setupLogging later creates the logs folder if it
        // is missing.
        this.homeFolder = SystemProperties.getHomeDirectory();
        this.logsFolder = SystemProperties.getInstance().getLogsDirectory();
    }

    /**
     * returns the app name
     */
    public String getAppName() {
        return appName;
    }

    /**
     * returns the logfile prefix
     */
    public String getLogfilePrefix() {
        return logfilePrefix;
    }

    /*
    * flag for verbose logging (writes to log file and screen)
     */
    private boolean verbose = false;

     /*
    * server host name
     */
    private String host;

    public boolean isVerbose () {
        return this.verbose;
    }

    public String getHost () {
        return this.host;
    }

    /*
    * userId of user on script line to signin on
     */
    private String userId;
    public String getUserId () {
        return this.userId;
    }

    /*
    * password of user on script line to signin
     */
    private String password;

    public String getPassword () {
        return this.password;
    }

    /**
     * Configure logging files.
     */
    protected void setupLogging() {

        //   set up the logging folder
        if (!this.logsFolder.exists()) { this.logsFolder.mkdirs(); }

        //	Get the date 30 days ago
        final Calendar thirtydaysago = new GregorianCalendar();
        // The cutoff is taken once, so every file is compared against the same instant.
        thirtydaysago.add(Calendar.DATE, -30);

        //	Find all the files in the logs folder that start with logfilePrefix.log.
        //  This includes all daily logs that were appended with the date
        final File[] dirList = this.logsFolder.listFiles( new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The trailing dot matches only rolled files such as run.log.2020-01-31, never the
                // live run.log.
                return name.startsWith(logfilePrefix + ".log.");
            }
        });

        //	If the directory is not empty, delete the extra files and directories
        //  This routine prunes out the files determined by the above to be older than 30 days
        if (dirList != null && dirList.length > 0) {
            // listFiles returns null when the folder cannot be read, and that case skips pruning.
            final Calendar cal = new GregorianCalendar();
            for (File file : dirList) {
                cal.setTimeInMillis(file.lastModified());
                if (cal.before(thirtydaysago)) {
                    // The delete result is ignored, so a locked file just remains until a later
                    // run.
                    file.delete();
                }
            }
        }


        // BasicConfigurator adds a console appender, which the removeAllAppenders call below
        // discards again.
        BasicConfigurator.configure();
        NoJULogger.install();
        // Must come after NoJULogger.install and before anything logs, since the static log is
        // null until here.
        log = LoggerFactory.getLogger(CommandBase.class);

        org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
        // Clears every earlier appender so a repeated call does not write each line twice.
        rootLogger.removeAllAppenders();
        rootLogger.setLevel(Level.INFO);

        //  configure the daily appender for this file
        DailyRollingFileAppender rollingAppender = new DailyRollingFileAppender();
        rollingAppender.setLayout(new PatternLayout(SystemProperties.getDefaultLog4JFormatString()));

        //  appender writes to <prefix>.log and appends the date to every rolled file:  ex. <prefix>.log.yyyy-MM-dd
        rollingAppender.setDatePattern("'.'yyyy-MM-dd");
        File runlogFile = new File(this.logsFolder, this.logfilePrefix + ".log");
        rollingAppender.setFile(runlogFile.getAbsolutePath());
        // activateOptions opens the file; without it the appender writes nothing.
        rollingAppender.activateOptions();

        //  add the newly configured appender to the root logger
        rootLogger.addAppender(rollingAppender);

        //  check to see if we are running as a service (if so, there is no console on Windows)
        if (!WrapperManager.isLaunchedAsService()) {

            //  running as a normal Java console app
            ConsoleAppender consoleAppender = new ConsoleAppender();
            // Console lines use a fixed tab-separated layout, while the file uses the configured
            // format.
            consoleAppender.setLayout(new PatternLayout("%d\t%-5p\t%m%n"));
            consoleAppender.activateOptions();

            //  add this console appender to the root loggger
            rootLogger.addAppender(consoleAppender);
        }
    }

    /**
     * Called from parseAndValidate.
     * <p>
     * Enables verbose logging (writes to console + log file)
     */
    private void enableVerboseLogging(org.apache.log4j.Logger rootLogger) {

        // Guards against a second call starting another MemoryMonitor thread.
        if (this.verbose) { return; }

        rootLogger.setLevel(Level.DEBUG);
        CommandBase.log.debug("Verbose logging enabled");

        //  periodically report memory usage
        this.memoryMonitor = new MemoryMonitor(5 * 60 * 1000);
        Thread t = new Thread(this.memoryMonitor);
        t.setName("MemMon");
        t.start();

        // The flag is set last, so an exception during setup leaves verbose false and a retry
        // remains possible.
        this.verbose = true;
    }

    /**
     * Print system information for logging.
     */
    protected void printBanner() {
        log.info(this.appName + " version " + Version.getFullVersion() + " starting at " + DateUtil.getCurrentDate());

        // The hook logs the ending line on any JVM exit, including a wrapper stop.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                CommandBase.log.info(appName + " version " + Version.getFullVersion() + " ending at " + DateUtil.getCurrentDate());
            }
        });

        String realHostname = null;
        String realIPAddress = null;
        // If the local host cannot be resolved, both values stay null and are logged as "null".
        try {
            realHostname =  InetAddress.getLocalHost().getHostName();
            realIPAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            //  do nothing
        }

        log.info("Hostname: " + realHostname + " @ " + realIPAddress);

        String osName = System.getProperty("os.name");

        log.info("Operating System: " +
                osName + ' ' +
                System.getProperty("os.version") + ", " +
                Runtime.getRuntime().availableProcessors() + " processors, " +
                System.getProperty("os.arch"));

        // indexOf == 0 means the OS name begins with "Mac".
        if(osName.indexOf("Mac") == 0) {
            System.setProperty("apple.laf.useScreenMenuBar", "true");
        }

        if (SystemProperties.getInstance().isExtremeLoggingEnabled()) {
          log.info("Java version: " +
                  System.getProperty("java.vendor") + ' ' + System.getProperty("java.version"));
        }

        //  warn about an outdated Java runtime
        if (System.getProperty("java.version").startsWith("1.7") ) {
          log.warn("There are various security vulnerabilities in Java SE 7 and public updates for Java SE 7 ended on April 2015." +
                  System.getProperty("line.separator") +
                  "Contact support https://support.example to schedule a time to update your environment with the current Java SE version.");
        }

        String jit = System.getProperty("java.compiler");
        if(jit != null) {
            log.info("JIT: "+jit);
        }

        log.info("Home Folder: " + this.homeFolder.getAbsolutePath());
    }


    /**
     * Shutdown.
     */
    protected void terminate(int errorLevel) {

        // Aborting and clearing the monitor makes a second terminate call skip this step.
        if (this.memoryMonitor != null) {
            this.memoryMonitor.abort();
            this.memoryMonitor = null;
        }

        // WrapperManager.stop normally does not return, so nothing should be placed after it.
        WrapperManager.stop(errorLevel);
    }


    /**
     * Log an error message to the log and exit the application with an error
     * code.
     * @param message error message text
     * @param errorLevel numeric error code
     */
    protected void fatalError(String message, int errorLevel) {

        CommandBase.log.error(message);

        //	If we aren't in verbose mode, then we need to print the message to STDERR
        if (!this.verbose) {
            System.err.println(message);
            System.err.println();
        }

        this.terminate(errorLevel);
    }


    /**
     * Parse command line arguments and print banner
     * @param syntax
     * @param strings
     */
    protected JSAPResult parseAndValidate( JSAP syntax, String[] strings ) {

        // Callers must handle a null result, because both failure paths terminate and then return
        // null.
        JSAPResult config = syntax.parse( strings );
        if ( !config.success() )
        {

            for ( Iterator<String> errs = config.getErrorMessageIterator() ; errs.hasNext() ;  ) {
                System.err.println( "Error: " + errs.next() );
            }

            System.err.println (this.appName + " usage:");
            System.err.println ("       " + syntax.getUsage () );
            System.err.println ();
            System.err.println ( syntax.getHelp() );
            System.err.println ();

            // 255 marks a command-line syntax error, and 254 below marks a configuration load
            // failure.
            this.terminate( 255 );
            return null;
        }

        //  set up the logging on the command line
        this.setupLogging();

        //  assign the default logger for this JVM run
        log = LoggerFactory.getLogger(this.appName);

        //  finish getting the valvizo.cfg settings
        try {
            // The configuration has to be open before the verbosity and log level checks below
            // read from it.
            SystemProperties.getInstance().open();
        }
        catch (Exception ex){
            ex.printStackTrace(System.err);
            this.terminate(254);
            return null;
        }

        //  handle verbosity settings
        if(config.getBoolean("verbose", false) || SystemProperties.getInstance().isVerboseEnabled()) {
            //  verbose option turned on by command line "-v" or the valvizo.cfg "verbose=true" setting, let's turn on extra verbose level logging
            this.enableVerboseLogging(org.apache.log4j.Logger.getRootLogger());
        } else {
            //  no flags, use the configured ValviZo log level, or INFO if not set
            org.apache.log4j.Logger.getRootLogger().setLevel(Level.toLevel(SystemProperties.getInstance().getValviZoLogLevel(), Level.INFO));
        }

        this.printBanner();

        this.host = config.getString("host");
        // The -h option defaults to "", so an empty value also falls back to the configured
        // hostname.
        if (this.host == null || this.host.length() == 0) {
            //  host name not specified on the "-h" command line parameter, use the configured GTX hostname
            this.host = SystemProperties.getInstance().getGTXHostname();
        }

        this.userId = config.getString("userId");
        this.password = config.getString("password");
        // A non-empty user id terminates the process here with code 254.
        this.doSignIn();

        return config;
    }


    /**
     * Sign on to the specified ValviZo GTX using credentials specified on
     * command line.
     */
    public void doSignIn() {

        //  if passed userId is non-empty, do signin
        if(this.userId != null && this.userId.length() > 0) {
          //  sign in is not implemented yet
        log.warn("Sign In option is not implemented");
            // This runs on every non-empty user id, so a -u option always stops the process.
            this.terminate(254);
        }
    }


    /**
     * Sign off of the specified ValviZo GTX.
     * <p>
     */
    protected void doSignOut(int errorLevel) {
        this.terminate(errorLevel);
    }

}
