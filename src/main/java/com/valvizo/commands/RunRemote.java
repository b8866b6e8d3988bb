package com.valvizo.commands;

import com.valvizo.node.remote.RemoteNodeController;
import com.valvizo.util.PluginClassLoader;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.UnflaggedOption;
import com.martiansoftware.jsap.stringparsers.StringStringParser;

import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Main starter class.
 * <p>
 */
public class RunRemote extends CommandBase implements WrapperListener {

    private static final int ERROR_RETURN_CODE = 255;

    private static Logger log = null;

  /**
   * Main.
   * <p>
   * @param args command-line arguments
   */
  public static void main(String[] args) {
    // select the wrapper native library and prefer IPv4 networking
    System.setProperty("wrapper.native_library", "wrapper");
    // These have to be set before any networking class loads, otherwise they have no effect.
    System.setProperty("java.net.preferIPv6Addresses", "false");
    System.setProperty("java.net.preferIPv4Stack", "true");

    // Unlike Run, this loader is created without an explicit parent.
    if (!(Thread.currentThread().getContextClassLoader() instanceof PluginClassLoader)) {
      // if not, install a plugin classloader
      PluginClassLoader classLoader = new PluginClassLoader(new URL[0]);
      Thread.currentThread().setContextClassLoader(classLoader);
    }

    //  hand control to the service wrapper
    WrapperManager.start(new RunRemote("ValviZo", "remote"), args);
  }

  /**
   * JSW Called when wrapper is started.  Implements the WrapperListener interface.
   */
  public Integer start( String[] args ) {

      // Only JSAPException is caught here; other failures inside execute are handled there.
      try {
          this.configure(args);
          this.execute();
      } catch (JSAPException ex) {
          return ERROR_RETURN_CODE;
      }

      // Returning null tells the wrapper the start succeeded.
      return null;

  }

  /**
   * JSW Called when wrapper is stopped.  Implements the WrapperListener interface.
   */
  public int stop( int exitCode ) {
      try {
          // theApp is null if stop arrives before configure has run.
          if (this.theApp != null) {
              this.theApp.stopNode();
          }
      } finally {
          //    always tell the wrapper that stopping is complete
          WrapperManager.signalStopped(exitCode);
      }

      return exitCode;
  }


  /**
   * Implemented from the Wrapper WrapperListener interface that processes events from the JSW
   * system, such as console key events.
   */
  public void controlEvent( int event ) {
    // Handle all events here.
    if ( !WrapperManager.isControlledByNativeWrapper() ) {
      // The Wrapper was not launched using the native Wrapper executable so
      //  we can not automatically detect when the user is trying to shutdown
      //  the service.  So we will capture these events here and give the user
      //  the able to shutdown.
      switch ( event )
      {
        // Any of these three events asks the wrapper to stop with exit code 0.
        case WrapperManager.WRAPPER_CTRL_C_EVENT:
        case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT:
        case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT:
          WrapperManager.stop( 0 );
          // Will never get here.
          break;
      }
    }
  }

  /**
   * Created in configure before parsing, so it exists even when parsing fails.
   */
  private RemoteNodeController theApp = null;
  protected JSAPResult config;

  private static final String OPERATION_ARGUMENT = "operation";
  private static final String OPERATION_START = "start";
  private static final String OPERATION_STOP = "stop";
  private static final String SERVICE_NAMES = "service";

  private static class RunSyntax extends CommonSyntax {

      public RunSyntax() throws JSAPException {

          UnflaggedOption operation = new UnflaggedOption( OPERATION_ARGUMENT ).
                  setStringParser( StringStringParser.getParser() ).
                  setRequired(true).
                  setGreedy( false );
          operation.setHelp( "Operation to perform: " + OPERATION_START + ", " + OPERATION_STOP );
          this.registerParameter( operation );

          UnflaggedOption services = new UnflaggedOption( SERVICE_NAMES ).
                  setStringParser( StringStringParser.getParser() ).
                  setRequired(true).
                  setGreedy( true );
          services.setHelp( "Service names to start or stop: agent, station, none" );
          this.registerParameter( services );
      }
  }

  /**
   * Standalone constructor.
   * <p>
   * @param appName subsystem/application name, used as prefix for log file
   * @param logFilePrefix prefix name for log file, used mostly when
   *                      multiple daemon instances will be spawned.
   */
  public RunRemote(String appName, String logFilePrefix) {
    super(appName, logFilePrefix);
  }


  /**
   * Adds command-line options, validates arguments and calls initialization.
   * <p>
   * @param args command line arguments
   */
  public void configure( String[] args )
         throws JSAPException {

      // If parsing fails, config stays null, and execute then throws, logs, and terminates with
      // 255.
      this.theApp = new RemoteNodeController();

      this.config = this.parseAndValidate( new RunSyntax(), args );
  }


  /**
   * Parses the command line and sets up this class's logger.
   * @param syntax
   * @param strings
   * @return the parsed command line, or null on failure
   */
  @Override
  protected JSAPResult parseAndValidate( JSAP syntax, String[] strings )
  {

    JSAPResult result = super.parseAndValidate( syntax, strings );
    // Assigned after super returns, so this logger stays null while parsing runs.
    log = LoggerFactory.getLogger(RunRemote.class);
    return result;
  }

  /**
   * Starts or stops the selected service(s).
   * <p>
   */
  public void execute() {
      try {
          // Matching ignores case; any other operation word is silently ignored without any error.
          if ( this.config.getString ( OPERATION_ARGUMENT ).toLowerCase().equals ( "start" ) ) {
              String [] serviceNames = this.config.getStringArray ( SERVICE_NAMES );
              this.theApp.setServiceNames( serviceNames );
              this.theApp.startNode();
          }
          else if ( this.config.getString ( OPERATION_ARGUMENT ).toLowerCase().equals ( "stop" ) ) {
              String [] serviceNames = this.config.getStringArray ( SERVICE_NAMES );
              this.theApp.setServiceNames( serviceNames );
              this.theApp.stopNode();
          }
      } catch (Throwable t) {
          // A fresh logger is used because the static log is null when parsing failed.
          Logger logger = LoggerFactory.getLogger(RunRemote.class);
          logger.error("Failed to control ValviZo services, check your startup parameters: " + t.getMessage(), t);
          if(!logger.isDebugEnabled()) {
              logger.info("Add verbose=true to the GS4/valvizo.cfg file to get more verbose logging.");
          }
          // Throwable is caught so any failure exits with 255 instead of escaping to the wrapper.
          this.terminate( ERROR_RETURN_CODE );
      }
  }

}
