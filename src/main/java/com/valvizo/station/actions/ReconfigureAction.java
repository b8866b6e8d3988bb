/*
 * Reinitialises the station from the GTX server. It resolves the server host, registers this
 * station, loads its pay station record, branding, pay point, policy, purses and print queues, and
 * stores them in the ApplicationState singleton. It then retunes and restarts the UI timers,
 * re-registers card readers, rebuilds the help pages and redraws the display. The result is an
 * outcome string, one of "no-op", "success", "error" or "error-connection", and errorMessage is
 * filled on failure. A static flag shared by all instances makes an overlapping call return at
 * once, and a finally block clears that flag on every exit.
 */
package com.valvizo.station.actions;

import com.valvizo.card.reader.CardDriver;
import com.valvizo.card.transerver.MagSwipeCardReader;
import com.valvizo.exception.AppException;
import com.valvizo.station.ApplicationState;
import com.valvizo.station.CardReaderToken;
import com.valvizo.station.StationDemoState;
import com.valvizo.station.components.help.HelpContents;
import com.valvizo.station.components.help.pages.ConfirmationHelpPage;
import com.valvizo.station.components.help.pages.JobSelectionHelpPage;
import com.valvizo.station.components.help.pages.SignInHelpPage;
import com.valvizo.station.components.help.pages.UserWorkstationSelectionHelpPage;
import com.valvizo.station.components.help.suppliments.InitialViewHelpSuppliment;
import com.valvizo.station.framework.UIAction;
import com.valvizo.station.framework.UIController;
import com.valvizo.station.framework.UIViewManager;
import com.valvizo.station.framework.config.UIConfigTimer;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.CardUseType;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.RegExPattern;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.PayPoint;
import com.valvizo.value.PayPointPurse;
import com.valvizo.value.PayStation;
import com.valvizo.value.PayStationBranding;
import com.valvizo.value.PrintQueue;
import com.valvizo.value.Purse;
import com.valvizo.value.SystemPolicy;
import com.valvizo.xmlrpc.StationToGTXClientBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs the key settings reinitialization of the station.
 */
public class ReconfigureAction
    implements UIAction
{
    /**
     * Class level logger
     */
    private static final Logger log = LoggerFactory.getLogger( ReconfigureAction.class );

    /**
     * This pattern is used to replace the Port number in a Card Reader Settings String, with "Keyboard".
     */
    private static final Pattern PATTERN_PORT = Pattern.compile( "(.*Port=)(.+?)(\n.*)" );

    /**
     * Static reference of the current GTX Hostname to connect to.
     */
    private static String gtxHostname;

    /**
     * The host name lives in a static field, so setting it through any instance changes it for
     * every instance and for the next execute call on any of them.
     */
    public String getGtxHostname()
    {
        return ReconfigureAction.gtxHostname;
    }

    public void setGtxHostname( final String gtxHostname )
    {
        ReconfigureAction.gtxHostname = gtxHostname;
    }

    /**
     * If an error occurs, this value is set with an appropriate error message.
     */
    private String errorMessage;

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public void setErrorMessage( final String errorMessage )
    {
        this.errorMessage = errorMessage;
    }

    /**
     * If reconfiguring is in progress, this flag is set. If another thread tries to reconfigure, it will exit
     * immediately.
     */
    private static boolean reconfiguring = false;

    /**
     * The main execution point of this class. Attempts to reconfigure the station and responds appropriately.
     */
    @Override
    public String execute()
        throws AppException
    {
        // Notify ApplicationState object that it is now unconfigured.
        ApplicationState.getInstance().setRegistered( false );
        // Both flags are cleared before the in-progress check, so even a call that ends as "no-op"
        // leaves the state marked unregistered and unconfigured until the running call sets them
        // again.
        ApplicationState.getInstance().setConfigured( false );

        // If we are currently trying to reconfigure, we should be exiting this thread.
        if ( ReconfigureAction.reconfiguring )
        {
            // An overlapping call does no work and returns at once; only the running call's
            // finally block clears the flag.
            return "no-op";
        }

        // Set the "reconfigure in progress" flag
        ReconfigureAction.reconfiguring = true;

        // The finally below clears the flag on every return and on any exception thrown out of
        // this block, so a failed run does not block later runs.
        try
        {
            // Try and locate the server.
            try
            {
                // Resolving the name only checks that the server can be found; the address is
                // logged and then discarded, and an unresolvable name ends the run with "error".
                InetAddress host = InetAddress.getByName( this.gtxHostname );
                String ip = host.getHostAddress();
                ReconfigureAction.log.info( "Connected to GTX " + this.gtxHostname + " at IP address " + ip );
            }
            catch ( UnknownHostException ex )
            {
                this.errorMessage = "Cannot find server " + this.gtxHostname;
                ReconfigureAction.log.info( this.errorMessage, ex );
                return "error";
            }

            // The station's own host name is what it registers under and, outside demo mode, also
            // the name its pay station record is looked up by.
            String stationHostname = SystemProperties.getInstance().getStationHostname();

            Boolean registrationResult = null;
            try
            {
                // Registration failures are split by type: an IOException returns
                // "error-connection" and any other exception returns "error", with both messages
                // passed through StrUtil.makeHtmlSafe before being stored.
                registrationResult = StationToGTXClientBean.getInstance().registerStation( stationHostname );
            }
            catch ( IOException ex )
            {
                this.errorMessage = "Error connecting to register: " + StrUtil.makeHtmlSafe( ex.getMessage() );
                ReconfigureAction.log.info( this.errorMessage, ex );
                return "error-connection";
            }
            catch ( Exception ex )
            {
                this.errorMessage = "Error initializing: " + StrUtil.makeHtmlSafe( ex.getMessage() );
                ReconfigureAction.log.info( this.errorMessage, ex );
                return "error";
            }

            // A null result is treated the same as false, so only an explicit true lets the run
            // continue.
            if ( registrationResult == null || !registrationResult )
            {
                this.errorMessage =
                    "Station was not successfully registered. Please ensure that you have not exceeded the number of Stations allowed by your license.";
                ReconfigureAction.log.info( this.errorMessage );
                return "error";
            }

            // The station has successfully been registered. Notify ApplicationState.
            ApplicationState.getInstance().setRegistered( true );

            // From here on an IOException maps to "error-connection" and any other exception maps
            // to "error", including the AppException thrown below for a missing card reader purse;
            // registered stays true either way while configured stays false.
            try
            {

                PayStation payStation;
                // In demo mode the server's demo state is reset and the record named "Demo
                // Station" is used instead of the station's own.
                if ( ApplicationState.getInstance().isDemoMode() )
                {
                    StationToGTXClientBean.getInstance().resetDemoMode();
                    payStation = StationToGTXClientBean.getInstance().getPayStationByName( "Demo Station" );
                }
                else
                {
                    payStation = StationToGTXClientBean.getInstance().getPayStationByName( stationHostname );
                    // A station record whose key is 3 switches the station into demo mode, which
                    // makes the demo branding, view and mode rotation below apply in this same
                    // run.
                    if ( payStation != null && payStation.getKey() == 3 ) {
                        ApplicationState.getInstance().setDemoMode( true ) ;
                    }
                }

                // Everything below needs the pay station record; without one, the run ends in the
                // else branch at the bottom.
                if ( payStation != null )
                {
                    // Retrieve the attached Print Queues from the GTX Server and save them.
                    List<PrintQueue> attachedPrintQueues =
                        StationToGTXClientBean.getInstance().getAttachedPrintQueues( payStation.getKey() );
                    ApplicationState.getInstance().setAttachedPrintQueues( attachedPrintQueues );

                    PayStationBranding branding = null;
                    if ( ApplicationState.getInstance().isDemoMode() )
                    {
                        StationDemoState demoState = ApplicationState.getInstance().getDemoState();

                        // The starting branding number is the station's branding key plus the demo
                        // offset, wrapped into 0 to 12; for example, key 5 with offset 10 gives 15
                        // % 13 = 2.
                        int initialBrandingNo =
                            ( payStation.getPayStationBrandingKey() + demoState.getBrandingKeyOffset() ) % 13;
                        int brandingNo = initialBrandingNo;
                        // Each pass uses the cached branding for the current number, or fetches
                        // and caches it, then steps to the next number if it is inactive. The loop
                        // stops at the first active branding or after wrapping back to the start,
                        // in which case brandingNo equals the start again and the last, inactive
                        // branding is kept.
                        do
                        {

                            branding = ApplicationState.getInstance().getBranding( brandingNo );
                            if ( branding != null )
                            {
                                Timestamp lastUpdated =
                                    StationToGTXClientBean.getInstance().getPayStationBrandingUpdateDate(
                                        branding.getKey() );
                                // A cached branding is dropped when the server reports an update
                                // date later than the cached copy's, which forces the fresh fetch
                                // just below.
                                if ( lastUpdated.after( branding.getUpdateDate() ) )
                                {
                                    branding = null;
                                }
                            }
                            if ( branding == null )
                            {
                                branding = StationToGTXClientBean.getInstance().getPayStationBranding( brandingNo );
                                ApplicationState.getInstance().addBranding( branding );
                            }

                            if ( !branding.isActive() )
                            {
                                // The step wraps from 12 back to 0.
                                brandingNo = ( brandingNo + 1 ) % 13;
                            }
                        }
                        while ( !branding.isActive() && brandingNo != initialBrandingNo );

                        // When a later branding was used, the offset grows by the distance
                        // stepped, so the next run starts straight at it. Example: start 2, active
                        // at 3 and offset 10 give 3 - 2 = 1 and a new offset of 11, and (5 + 11) %
                        // 13 = 3 next time. Wrapping past 12 is handled by adding 13: start 12 and
                        // active at 1 give -11, then 2.
                        if ( brandingNo != initialBrandingNo )
                        {
                            int brandingOffset = brandingNo - initialBrandingNo;
                            if ( brandingOffset < 0 )
                            {
                                brandingOffset += 13;
                            }
                            brandingOffset += demoState.getBrandingKeyOffset();
                            demoState.setBrandingKeyOffset( brandingOffset );
                        }

                        StationInitialViewType initialView = payStation.getInitialView();
                        List<StationInitialViewType> initialViewList = StationInitialViewType.asList();
                        // The initial view is rotated through all view types by the demo view
                        // offset; with four types, the current view at index 1 and offset 2, index
                        // 3 is used. Only the fetched record is changed.
                        int initialViewIndex =
                            ( initialViewList.indexOf( initialView ) + demoState.getInitialViewOffset() )
                                % initialViewList.size();
                        payStation.setInitialView( initialViewList.get( initialViewIndex ) );

                        StationModeType stationMode = payStation.getPayStationMode();
                        List<StationModeType> stationModeList = StationModeType.asList();
                        // Station mode is rotated the same way, using the demo mode offset.
                        int stationModeIndex =
                            ( stationModeList.indexOf( stationMode ) + demoState.getModeOffset() )
                                % stationModeList.size();
                        stationMode = stationModeList.get( stationModeIndex );
                        payStation.setPayStationMode( stationMode );
                    }
                    else
                    {
                        // Outside demo mode there is no rotation: the branding for the station's
                        // own key is taken from the cache, refetched when the server copy is
                        // newer, and fetched and cached when absent.
                        branding = ApplicationState.getInstance().getBranding( payStation.getPayStationBrandingKey() );
                        if ( branding != null )
                        {
                            Timestamp lastUpdated =
                                StationToGTXClientBean.getInstance()
                                    .getPayStationBrandingUpdateDate( branding.getKey() );
                            if ( lastUpdated.after( branding.getUpdateDate() ) )
                            {
                                branding = null;
                            }
                        }
                        if ( branding == null )
                        {
                            branding =
                                StationToGTXClientBean.getInstance().getPayStationBranding(
                                    payStation.getPayStationBrandingKey() );
                            ApplicationState.getInstance().addBranding( branding );
                        }
                    }

                    // Retrieve the PayPoint information that is associated with the PayStation and cache it.
                    PayPoint payPoint = StationToGTXClientBean.getInstance().getPayPointByKey( payStation.getPayPointKey() );

                    // Load SystemPolicy data and cache it.
                    SystemPolicy systemPolicy = StationToGTXClientBean.getInstance().getSystemPolicy();

                    // Load the Card Reader Payment Policy Overrides from the GTX Server.
                    String[] paymentOverrides = null;
                    // Payment overrides are fetched only when a card reader purse is configured;
                    // otherwise null is stored as the overrides.
                    if ( payStation.getCardReaderPurseKey() != null )
                    {
                        paymentOverrides =
                            StationToGTXClientBean.getInstance().getCardReaderPaymentOverrides( payStation.getKey(),
                                                                                                payStation.getCardReaderPurseKey(),
                                                                                                payStation.getPayPointKey() );
                    }

                    // Retrieve the Payment Purses
                    List<PayPointPurse> payPointPurses =
                        StationToGTXClientBean.getInstance().getPayPointPurses( payPoint.getKey() );
                    // The purses, like the print queues above, are stored before the other fields,
                    // so a failure between here and the stores below leaves them replaced while
                    // the pay station, branding, pay point and policy still hold the previous
                    // run's values.
                    ApplicationState.getInstance().setPayPointPurses( payPointPurses );

                    // Save the fetched data into ApplicationState.
                    ApplicationState.getInstance().setPayStation( payStation );
                    ApplicationState.getInstance().setBranding( branding );
                    ApplicationState.getInstance().setPayPoint( payPoint );
                    ApplicationState.getInstance().setSystemPolicy( systemPolicy );
                    ApplicationState.getInstance().setCardReaderPaymentOverrides( paymentOverrides );
                    ApplicationState.getInstance().setFundFormatter( payPoint.getFundFormatter() );

                    // Update the Refresh Job Data timer to fire at the interval specified in the PayStation settings.
                    UIConfigTimer timerConfig =
                        UIController.getInstance().getConfig().getTimerConfig( "RefreshJobData" );
                    // A timer missing from the UI config is skipped, and the other timers are
                    // still updated.
                    if ( timerConfig != null )
                    {
                        timerConfig.setFrequency( payStation.getRefreshInterval() );
                    }

                    // Update the Reset Station timer to fire at the interval specified in the PayStation settings.
                    timerConfig = UIController.getInstance().getConfig().getTimerConfig( "ResetStation" );
                    if ( timerConfig != null )
                    {
                        timerConfig.setFrequency( payStation.getResetTimeout() );
                    }

                    // Update the Reconfigure Station timer to fire every n minutes, as specified in the timeout.
                    timerConfig = UIController.getInstance().getConfig().getTimerConfig( "ReconfigureStation" );
                    if ( timerConfig != null )
                    {
                        // The restart timeout is multiplied by 60, so a restart timeout of 15
                        // becomes a frequency of 900.
                        timerConfig.setFrequency( payStation.getRestartTimeout() * 60 );
                    }

                    // Restart timers.
                    UIController.getInstance().restartTimers();

                    // Release card readers and unregister all old card reader settings.
                    ApplicationState.getInstance().getCardReaderManager().releaseCardReaders();

                    // If a card reader payment type is to be registered, do it now.
                    if ( payStation.getCardReaderId() != null && payStation.getCardReaderPurseKey() != null )
                    {
                        // The payment reader is set up only when both a reader id and a purse are
                        // configured, and it is opened with the station's own reader type and
                        // settings.
                        CardReaderToken readerToken = new CardReaderToken();
                        readerToken.setUseType( CardUseType.Payment );

                        CardDriver cardDriver = new CardDriver();
                        CardReaderType cardReader = CardReaderType.find( payStation.getCardReaderId() );
                        cardDriver.open( cardReader, payStation.getCardReaderSettings() );

                        // A magnetic swipe reader with no transport of its own is given the shared
                        // keyboard wedge handler, and that handler is told to start buffering.
                        if ( cardDriver.getJavaCardReader() instanceof MagSwipeCardReader )
                        {
                            MagSwipeCardReader magSwipeReader = (MagSwipeCardReader) cardDriver.getJavaCardReader();
                            if ( magSwipeReader.getTransport() == null )
                            {
                                magSwipeReader.setTransport( ApplicationState.getInstance().getKeyboardWedgeHandler() );
                            }
                            ApplicationState.getInstance().getKeyboardWedgeHandler().startBuffering();
                        }

                        readerToken.setCardDriver( cardDriver );

                        Purse cardReaderPurse =
                            StationToGTXClientBean.getInstance().getPurse( payStation.getCardReaderPurseKey() );
                        readerToken.setCardReaderPurse( cardReaderPurse );

                        // The reader's purse must also be one of this pay point's purses; keys are
                        // compared with ==, and if several match, the last match is kept.
                        boolean foundCardReaderPayPointPurse = false;
                        for ( PayPointPurse ppp : payPointPurses )
                        {
                            if ( ppp.getPurseKey() == cardReaderPurse.getKey() )
                            {
                                readerToken.setCardReaderPayPointPurse( ppp );
                                foundCardReaderPayPointPurse = true;
                            }
                        }
                        if ( !foundCardReaderPayPointPurse )
                        {
                            // The generic handler below catches this, so the run ends with
                            // "error"; the old readers have already been released and this payment
                            // token is never registered.
                            throw new AppException(
                                                   "Configured Card Reader Purse is not available at this PayPoint! Please notify your System Administrator to correct this issue." );
                        }

                        ApplicationState.getInstance().getCardReaderManager().registerCardReader( readerToken );
                    }

                    // If card swipe authentication is configured, register a keyboard card reader for sign-in.
                    if ( payStation.getAuthType().equals( PayStationAuthenticationType.cardSwipeAuth ) )
                    {
                        CardReaderToken readerToken = new CardReaderToken();
                        readerToken.setUseType( CardUseType.Authentication );

                        CardDriver cardDriver = new CardDriver();
                        // Default settings, used unless the payment reader is a Magtek.
                        String driverSettings = "Port=Keyboard\nTrackNo=-1\n";
                        if ( payStation.getCardReaderId() != null )
                        {
                            CardReaderType paymentCardReader = CardReaderType.find( payStation.getCardReaderId() );
                            if ( paymentCardReader != null )
                            {
                                if ( paymentCardReader.equals( CardReaderType.Magtek ) )
                                {
                                    // With a Magtek payment reader, its settings are reused with
                                    // only the Port value replaced, so "Port=COM1\nTrackNo=2"
                                    // becomes "Port=Keyboard\nTrackNo=2". The pattern needs a
                                    // newline after the Port value; when Port is on a last line
                                    // with no trailing newline, nothing matches and the settings
                                    // pass through unchanged.
                                    driverSettings =
                                        ReconfigureAction.PATTERN_PORT.matcher(
                                                                               payStation.getCardReaderSettings() ).replaceAll(
                                                                                                                               "$1Keyboard$3" );
                                }
                            }
                        }

                        // The authentication driver is always opened as a Magtek type, whatever
                        // type the payment reader is.
                        cardDriver.open( CardReaderType.Magtek, driverSettings );

                        if ( cardDriver.getJavaCardReader() instanceof MagSwipeCardReader )
                        {
                            MagSwipeCardReader magSwipeReader = (MagSwipeCardReader) cardDriver.getJavaCardReader();
                            if ( magSwipeReader.getTransport() == null )
                            {
                                magSwipeReader.setTransport( ApplicationState.getInstance().getKeyboardWedgeHandler() );
                            }
                            ApplicationState.getInstance().getKeyboardWedgeHandler().startBuffering();
                        }

                        readerToken.setCardDriver( cardDriver );

                        ApplicationState.getInstance().getCardReaderManager().registerCardReader( readerToken );
                    }

                    // Check whether User Purses are available at this PayPoint.
                    ApplicationState.getInstance().setUserPursesAvailable(
                                                                          StationToGTXClientBean.getInstance().isUserPursesAvailableAtPayPoint(
                                                                                                                                               payStation.getPayPointKey() ) );

                    // Rebuild the help contents to match the initial view and authentication settings.
                    HelpContents helpContents = new HelpContents();
                    // The help pages are chosen and ordered by initial view. Both name selection
                    // views list selection, then jobs, and add sign-in only when authentication is
                    // required.
                    if ( payStation.getInitialView().equals( StationInitialViewType.MachineNames ) ||
                        payStation.getInitialView().equals( StationInitialViewType.UserNames ) )
                    {
                        helpContents.addPage( new UserWorkstationSelectionHelpPage() );
                        helpContents.addPage( new JobSelectionHelpPage() );
                        if ( !payStation.getAuthType().equals( PayStationAuthenticationType.noAuth ) )
                        {
                            helpContents.addPage( new SignInHelpPage() );
                        }
                    }
                    else if ( payStation.getInitialView().equals( StationInitialViewType.SignIn ) )
                    {
                        // The sign-in view puts sign-in before job selection.
                        helpContents.addPage( new SignInHelpPage() );
                        helpContents.addPage( new JobSelectionHelpPage() );
                    }
                    else if ( payStation.getInitialView().equals( StationInitialViewType.Restricted ) )
                    {
                        // The restricted view lists selection, sign-in and jobs.
                        helpContents.addPage( new UserWorkstationSelectionHelpPage() );
                        helpContents.addPage( new SignInHelpPage() );
                        helpContents.addPage( new JobSelectionHelpPage() );
                    }
                    // The confirmation page is appended after the view-specific pages.
                    if ( ApplicationState.getInstance().shouldConfirmationScreenShow() )
                    {
                        helpContents.addPage( new ConfirmationHelpPage() );
                    }
                    // The initial view supplement goes on whichever page was added first.
                    helpContents.getPage( 0 ).addSuppliment( new InitialViewHelpSuppliment() );

                    ApplicationState.getInstance().setHelpContents( helpContents );

                    // Reset the UIView components so that all settings are correctly reflected according to the
                    // PayStation settings (now loaded from GTX).
                    UIViewManager.getInstance().rebuildDisplay();

                    // Notify ApplicationState object that it is now configured.
                    ApplicationState.getInstance().setConfigured( true );

                    // This is the only path that leaves configured true, and it is set only after
                    // the display has been rebuilt from the new settings.
                    return "success";
                }
                else
                {
                    // With no record for this station's name, or for the demo name, the run ends
                    // with "error" while registered stays true.
                    this.errorMessage = "Unable to find Station Settings.";
                    ReconfigureAction.log.error( this.errorMessage );
                    return "error";
                }
            }
            catch ( IOException ex )
            {
                this.errorMessage = "Error connecting: " + ex.getMessage();
                ReconfigureAction.log.error( this.errorMessage, ex );
                return "error-connection";
            }
            catch ( Exception ex )
            {
                // Log the station's card reader settings, as they are a likely cause of a configuration error.
                PayStation cachedPayStation = ApplicationState.getInstance().getPayStation();
                // The settings are read from ApplicationState, which this run only updates near
                // its end. A failure before that point logs the previous run's settings, or null
                // when no pay station has been stored yet.
                String readerSettings = cachedPayStation != null ? cachedPayStation.getCardReaderSettings() : null;
                if ( readerSettings != null )
                {
                    readerSettings = RegExPattern.PATTERN_LINE.matcher( readerSettings ).replaceAll( "; " );
                }
                ReconfigureAction.log.info( "Possible config error? Station card reader settings: " + readerSettings );
                this.errorMessage = "Error loading configuration: " + ex.getMessage();
                ReconfigureAction.log.error( this.errorMessage, ex );
                return "error";
            }

        }
        finally
        {
            // Reset reconfiguring flag
            ReconfigureAction.reconfiguring = false;
        }
    }
}
