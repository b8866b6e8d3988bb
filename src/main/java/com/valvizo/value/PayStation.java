/*
 * A serializable value object for a PayStation that extends Account and implements Station. It
 * holds the station's printer routing, card reader setup, on-screen labels, timeouts and feature
 * flags. Every setter passes the current field value and the incoming value to the inherited
 * setModified before overwriting the field, so the old value is still readable at that call. The
 * String overloads for mode and initial view resolve an enum through find and then go through the
 * typed setter. Several getters return a fallback ("", 0 or a default label) in place of null or
 * empty fields.
 */
package com.valvizo.value;

import com.valvizo.types.EntityType;
import com.valvizo.types.PayStationAuthenticationType;
import com.valvizo.types.StationInitialViewType;
import com.valvizo.types.StationModeType;
import com.valvizo.types.StationPrinterSettingType;
import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Class that represents a PayStation.
 * 
 */
public class PayStation extends Account implements Station, Serializable
{
	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * PayStation instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -176959450813880233L;

	/**
	 * Starts at -1 rather than 0 until setPayPointKey assigns a key.
	 */
	private int payPointKey = -1;
	private String description = "";
	/**
	 * The OS and Java version fields start as null, unlike description, and their getters return
	 * null unchanged.
	 */
	private String osName;
	private String osVersion;
	private String javaVersion;
	/** Mode of the PayStation. */
	private StationModeType payStationMode = StationModeType.ReleaseMode;
	/** Initial view that the PayStation should display by default */
	private StationInitialViewType initialView = StationInitialViewType.UserNames;
	/** Key pointing to the logo that the PayStation should display. */
	private int payStationBrandingKey = 13;
	/** Flag indicating whether documents can be deleted on a PayStation */
	private boolean allowDelete = false;
	/** Flag indicating whether documents can be redirected to another printer */
	private boolean allowRedirect = false;
        /** Flag indicating whether allow changing of number of copies **/
        private boolean allowCopies = false;
	/** Flag indicating whether used printers should be shown when Job History is displayed */
	private boolean showPrintersUsed = true;
	/** Flag indicating whether hotkeys should be displayed on pystation */
	private boolean showKeys = false;
	/** Flag indicating whether payment confirmation screen should be displayed */
	private boolean showConfirmationScreen = true;
        
        /**
         * Flag indicating whether onscreen or touchcreen keyboard should be used in login screen
         * Mainly used for non-card related or non-swipe based logins
         * if true - onscreen keyboard, if false, touchscreen keyboard
         */
        private boolean onscreenKeyboard = true;

	/** Flag indicating the authentication mode that should be used
	 * by the PayStation as the default. */
	private PayStationAuthenticationType authType = PayStationAuthenticationType.noAuth;
        
        /**
	 * Flag indicating if release code is required when releasing jobs
	 */
	private boolean releaseCodeRequired = false;
        

	/** Interval in seconds when the payStation should refresh user authentication
	 * and printer status messages. */
	private int refreshInterval = 20;
	/* Min value for the PayStation refresh interval. 
	 */
	public static final int MIN_REFRESH_INTERVAL = 10;

	/** Interval in seconds to automatically reset the PayStation to the login screen
	 * when there is no user activity. */
	private int resetTimeout = 45;
	/**
	 * Unlike refreshInterval, neither timeout is clamped by its getter or setter, so any int is
	 * stored and returned as given.
	 */
	private int restartTimeout = 10;
	/**
	 * Nullable; hasPrimaryPrinterSpecified treats the primary printer as assigned only when both
	 * this key and primaryQueueNo are non-null.
	 */
	private Integer primaryPrintServerKey;
	private Integer primaryQueueNo;
	/**
	 * Both black-and-white and colour printer settings default to UserOriginalSetting; the
	 * black-and-white one is exposed through getPrinterSettings/setPrinterSettings.
	 */
	private StationPrinterSettingType bwPrinterSetting = StationPrinterSettingType.UserOriginalSetting;
	private StationPrinterSettingType colourPrinterSetting = StationPrinterSettingType.UserOriginalSetting;
	private Integer cardReaderId;
	/**
	 * Holds name/value pairs as one string when filled through the Map overload of
	 * setCardReaderSettings, using the separator and delimiter constants below.
	 */
	private String cardReaderSettings = "";
	/**
	 * Each of these label defaults is only an initial value: if a setter stores null, the matching
	 * getter returns "" rather than restoring this default text.
	 */
	private String pressActionDescription = "Touch";
	private String paymentTypeDescription = "Card";
	private String cardActionDescription = "Insert";
	private String jobSelectDoneButtonText = "Continue";
	private String paySummaryDoneButtonText = "Pay and Print";
	private String discardDoneButtonText = "Discard";
	private String noJobsPendingLabel = "There are currently no print jobs available";
	/**
	 * Left null by default; getCardReaderPurseKey reports null as 0, so callers cannot tell an
	 * unset purse from key 0.
	 */
	private Integer cardReaderPurseKey = null;
	private boolean linkMobileHidden = true;
	private boolean isAirPrintStation = false;
	private boolean autoDiscardAirPrintJobs = false;
	private boolean coinOpUsedForNoCard = false;
	private boolean coinOpUsedForNoAcc = false;
	/** The regular expression used to parse swiped or scanned card values
	 */ 	
	private static final String CARD_SWIPE_REGEX_DEFAULT = ".*[;%\\+](\\d+?)\\?.*";
	/**
	 * The default pattern skips any text, then needs one of ';', '%' or '+', then captures digits
	 * lazily up to a '?'. For example, ";12345?" yields group 1 = "12345". Input with no '?' after
	 * the digits does not match.
	 */
	private String cardRegEx = CARD_SWIPE_REGEX_DEFAULT;
	/**
	 * Nullable fields, but their getters return 0 for null. hasPrimaryColourPrinterSpecified reads
	 * these fields directly, so it still sees null.
	 */
	private Integer colorPrimaryQueueNo;
	private Integer colorPrimaryPrintServerKey;

	/** Value indicating whether the payStation supports or allow OCR scans in the card swipe field */
	private boolean disableCardSwipeField = false;

	/** supply funds to NEW accounts */
	private boolean addFundToAccount = false;

    /** List Printers */
    private boolean listPrinters = false;

    /**
     * For these four texts, the getter returns the default shown here whenever StrUtil.isEmpty
     * reports the stored field empty. The stored value itself stays as the setter left it.
     */
    private String cardPinLabel = "Card PIN";
    private String cardPinInfo = "Please provide PIN for your Card";

    private String deptCodeLabel = "Index No";
    private String deptCodeInfo = "Enter Index No. or Press OK to use Personal Account";

    /**
     * Unlike the PIN and index labels, this default is substituted by the setter when given empty
     * input, and the getter returns the field unchanged.
     */
    private String swipeCardMessage = "Please swipe your card to Login";
    private boolean disableSwipeMessage = false;
        
    /**
     * Only the first character of each constant is used, in the Map overload of
     * setCardReaderSettings: '=' between name and value, and a newline between entries.
     */
    public static final String CARDREADER_SETTINGS_SEPARATOR = "=";
    public static final String CARDREADER_SETTINGS_DELIMITER = "\n";
	
	/**
	 * Tags the inherited Account with the PayStation entity type so code that works on Account can
	 * distinguish this subtype.
	 */
	public PayStation() {
		setEntityType(EntityType.PayStationEntity);
	}

	public int getPayPointKey( ) {
		return payPointKey;
	}
	
	public void setPayPointKey( int payPointKey )
	{
		setModified( this.payPointKey, payPointKey );
		this.payPointKey = payPointKey;
	}

	
	public String getDescription( ) {
		return description;
	}
	
	public void setDescription( String description )
	{
		setModified( this.description, description );
		this.description = description;
	}
	
	public String getOsName( ) {
		return osName;
	}
	
	public void setOsName( String osName )
	{
		setModified( this.osName, osName);
		this.osName = osName;
	}
	
	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		setModified( this.osVersion, osVersion );
		this.osVersion = osVersion;
	}

	public String getJavaVersion( ) {
		return javaVersion;
	}

	public void setJavaVersion( String javaVersion )
	{
		setModified( this.javaVersion, javaVersion );
		this.javaVersion = javaVersion;
	}
	
	public StationModeType getPayStationMode() {
		return payStationMode;
	}

	/**
	 * Resolves the text through StationModeType.find and then delegates to the typed setter, so
	 * change tracking runs once, on the resolved value.
	 */
	public void setPayStationMode( String payStationMode ) {
		setPayStationMode( StationModeType.find( payStationMode ));
	}
	
	public void setPayStationMode( StationModeType payStationMode )
	{
		setModified( this.payStationMode, payStationMode );
		this.payStationMode = payStationMode;
	}
	public StationInitialViewType getInitialView() {
		return initialView;
	}
	
	public void setInitialView( StationInitialViewType initialView )
	{
		setModified( this.initialView, initialView );
		this.initialView = initialView;
	}
	
	/**
	 * Same pattern as the String overload of setPayStationMode: StationInitialViewType.find
	 * resolves the text, and the typed setter records the change.
	 */
	public void setInitialView( String initialView )
	{
		setInitialView( StationInitialViewType.find( initialView ));
	}
	
	public int getPayStationBrandingKey() {
		return payStationBrandingKey;
	}
	
	public void setPayStationBrandingKey( int payStationBrandingKey )
	{
		setModified( this.payStationBrandingKey, payStationBrandingKey );
		this.payStationBrandingKey = payStationBrandingKey;
	}
	
	public boolean isAllowDelete() {
		return allowDelete;
	}
	
	public void setAllowDelete( boolean allowDelete )
	{
		setModified( this.allowDelete, allowDelete );
		this.allowDelete = allowDelete;
	}
	public boolean isAllowRedirect() {
		return allowRedirect;
	}
	
	public void setAllowRedirect( boolean allowRedirect )
	{
		setModified( this.allowRedirect, allowRedirect );
		this.allowRedirect = allowRedirect;
	}
        
        public boolean isAllowCopies() {
		return allowCopies;
	}
	
	public void setAllowCopies( boolean allowCopies )
	{
		setModified( this.allowCopies, allowCopies );
		this.allowCopies = allowCopies;
	}
        
	public boolean isShowPrintersUsed() {
		return showPrintersUsed;
	}
	
	public void setShowPrintersUsed( boolean showPrintersUsed )
	{
		setModified( this.showPrintersUsed, showPrintersUsed );
		this.showPrintersUsed = showPrintersUsed;
	}
	
	/**
	 * Clamps to the minimum on read. A stored 5 becomes 10, and the field is overwritten directly,
	 * without going through setModified.
	 */
	public int getRefreshInterval() {
		if ( refreshInterval < MIN_REFRESH_INTERVAL ) 
			refreshInterval = MIN_REFRESH_INTERVAL;
		return refreshInterval;
	}
	
	/**
	 * Before reporting the change, the old value is raised to the minimum so setModified sees at
	 * least 10 as the previous value. The new value is stored unclamped; for example, setting 3
	 * stores 3, and the next getRefreshInterval call returns and stores 10.
	 */
	public void setRefreshInterval( int refreshInterval )
	{
		if ( this.refreshInterval < MIN_REFRESH_INTERVAL )
			this.refreshInterval = MIN_REFRESH_INTERVAL;
		setModified( this.refreshInterval, refreshInterval );
		this.refreshInterval = refreshInterval;
	}
	
	public int getResetTimeout() {
		return resetTimeout;
	}
	
	public void setResetTimeout( int resetTimeout )
	{
		setModified( this.resetTimeout, resetTimeout );
		this.resetTimeout = resetTimeout;
	}
	
	public int getRestartTimeout() {
		return restartTimeout;
	}
	
	public void setRestartTimeout( int restartTimeout )
	{
		setModified( this.restartTimeout, restartTimeout );
		this.restartTimeout = restartTimeout;
	}
	
	@Override
	public Integer getPrimaryPrintServerKey() {
		return primaryPrintServerKey;
	}
	
	@Override
	public void setPrimaryPrintServerKey( Integer primaryPrintServerKey )
	{
		setModified( this.primaryPrintServerKey, primaryPrintServerKey );
		this.primaryPrintServerKey = primaryPrintServerKey;
	}

    /**
     * Checks that this PayStation has been assigned a primary printer.
     *
     * @return true if a primary printer was assigned, false otherwise.
     */
    @Override
    public boolean hasPrimaryPrinterSpecified()
    {
        // Both parts are required: a server key with a null queue number, or the reverse, counts
        // as no primary printer.
        return ( ( primaryPrintServerKey != null ) && ( primaryQueueNo != null ) );
    }
    
    @Override
    public boolean hasPrimaryColourPrinterSpecified()
    {
    	// Reads the raw fields rather than the getters, because the getters map null to 0 and
    	// would make an unset colour printer look assigned.
    	return ( ( colorPrimaryPrintServerKey != null ) && ( colorPrimaryQueueNo != null ) );
    }	
	
	
	@Override
	public Integer getPrimaryQueueNo() {
		return primaryQueueNo;
	}
	
	@Override
	public void setPrimaryQueueNo( Integer primaryQueueNo )
	{
		setModified( this.primaryQueueNo, primaryQueueNo );
		this.primaryQueueNo = primaryQueueNo;
	}
	
	/**
	 * Returns the black-and-white setting. The colour setting has its own getter and a separately
	 * named setter, setColourPrinterSettings.
	 */
	@Override
	public StationPrinterSettingType getPrinterSettings() {
		return bwPrinterSetting;
	}

	@Override
	public void setPrinterSettings( StationPrinterSettingType bwPrinterSetting ) {
		setModified( this.bwPrinterSetting, bwPrinterSetting );
		this.bwPrinterSetting = bwPrinterSetting;
	}
	
	@Override
	public StationPrinterSettingType getColourPrinterSetting() {
		return colourPrinterSetting;
	}

	@Override
	public boolean isPayStation()
	{
		// Always true for this class, so Station callers can branch on the station kind without a
		// type check.
		return true;
	}
	
	/**
	 * Setter for the colour setting. It is not an override, unlike the matching getter, so code
	 * that holds only a Station reference cannot reach it.
	 */
	public void setColourPrinterSettings( StationPrinterSettingType colourPrinterSetting ) {
		setModified( this.colourPrinterSetting, colourPrinterSetting );
		this.colourPrinterSetting = colourPrinterSetting;
	}
	
	public Integer getCardReaderId() {
		return cardReaderId;
	}
	
	public void setCardReaderId( Integer cardReaderId )
	{
		setModified( this.cardReaderId, cardReaderId );
		this.cardReaderId = cardReaderId;
	}
	
	/**
	 * Get the OCR settings that this station's cardReader are using.
	 * 
	 * @return the OCR settings for this station's cardReader.
	 */
	public String getCardReaderSettings() {
		return cardReaderSettings;
	}
	
	public void setCardReaderSettings( String cardReaderSettings )
	{
		setModified( this.cardReaderSettings, cardReaderSettings );
		this.cardReaderSettings = cardReaderSettings;
	}
	
	public void setCardReaderSettings( Map<String,String> cardReaderSettingsMap )
	{
		// Flattens the map into one string with StrUtil, using the first character of each
		// settings constant. It then goes through the String setter so change tracking sees the
		// combined string, not the map.
		setCardReaderSettings( StrUtil.convertMapToNameValuePairString( cardReaderSettingsMap,
				CARDREADER_SETTINGS_SEPARATOR.charAt( 0 ),
				CARDREADER_SETTINGS_DELIMITER.charAt( 0 )));
	}
	
	public boolean isShowKeys()
	{
		return showKeys;
	}
	
	public void setShowKeys( boolean showKeys )
	{
		setModified( this.showKeys, showKeys );
		this.showKeys = showKeys;
	}
	
	public boolean isShowConfirmationScreen()
	{
		return showConfirmationScreen;
	}
	
	public void setShowConfirmationScreen( boolean showConfirmationScreen )
	{
		setModified( this.showConfirmationScreen, showConfirmationScreen );
		this.showConfirmationScreen = showConfirmationScreen;
	}
        
        public boolean isOnscreenKeyboard()
	{
		return onscreenKeyboard;
	}
	
	public void setOnscreenKeyboard( boolean onscreenKeyboard )
	{
		setModified( this.onscreenKeyboard, onscreenKeyboard );
		this.onscreenKeyboard = onscreenKeyboard;
	}

	public PayStationAuthenticationType getAuthType()
	{
		return authType;
	}
	
	public void setAuthType( PayStationAuthenticationType authType )
	{
		setModified( this.authType, authType );
		this.authType = authType;
	}
	public String getPressActionDescription() {
		// A null label is returned as "" so display code never receives null.
		if ( pressActionDescription == null ) {
			return "";
		}
		return pressActionDescription;
	}

	public void setPressActionDescription( String pressActionDescription ) {
		setModified( this.pressActionDescription, pressActionDescription );
		this.pressActionDescription = pressActionDescription;
	}

	public String getPaymentTypeDescription() {
		if ( paymentTypeDescription == null ) {
			return "";
		}
		return paymentTypeDescription;
	}

	public void setPaymentTypeDescription( String paymentTypeDescription ) {
		setModified( this.paymentTypeDescription, paymentTypeDescription );
		this.paymentTypeDescription = paymentTypeDescription;
	}

	public String getCardActionDescription() {
		if ( cardActionDescription == null ) {
			return "";
		}
		return cardActionDescription;
	}

	public void setCardActionDescription( String cardActionDescription ) {
		setModified( this.cardActionDescription, cardActionDescription );
		this.cardActionDescription = cardActionDescription;
	}

	public String getJobSelectDoneButtonText() {
		if ( jobSelectDoneButtonText == null ) {
			return "";
		}
		return jobSelectDoneButtonText;
	}

	public void setJobSelectDoneButtonText( String jobSelectDoneButtonText ) {
		setModified( this.jobSelectDoneButtonText, jobSelectDoneButtonText );
		this.jobSelectDoneButtonText = jobSelectDoneButtonText;
	}
	
	public String getPaySummaryDoneButtonText() {
		if ( paySummaryDoneButtonText == null ) {
			return "";
		}
		return paySummaryDoneButtonText;
	}

	public void setPaySummaryDoneButtonText( String paySummaryDoneButtonText ) {
		setModified( this.paySummaryDoneButtonText, paySummaryDoneButtonText );
		this.paySummaryDoneButtonText = paySummaryDoneButtonText;
	}

	public Integer getCardReaderPurseKey() {
		if ( cardReaderPurseKey == null ) {
			// Unboxed-safe fallback: null comes back as 0 instead of a null Integer.
			return 0;
		}
		return cardReaderPurseKey;
	}

	public void setCardReaderPurseKey( Integer cardReaderPurseKey ) {
		setModified( this.cardReaderPurseKey, cardReaderPurseKey );
		this.cardReaderPurseKey = cardReaderPurseKey;
	}

	public String getDiscardDoneButtonText() {
		if ( discardDoneButtonText == null ) {
			return "";
		}
		return discardDoneButtonText;
	}

	public void setDiscardDoneButtonText( String discardDoneButtonText ) {
		setModified( this.discardDoneButtonText, discardDoneButtonText );
		this.discardDoneButtonText = discardDoneButtonText;
	}
	
	public String getNoJobsPendingLabel() {
		if ( noJobsPendingLabel == null ) {
			return "";
		}
		return noJobsPendingLabel;
	}
	
	public void setNoJobsPendingLabel( String noJobsPendingLabel ) {
		setModified( this.noJobsPendingLabel, noJobsPendingLabel );
		this.noJobsPendingLabel = noJobsPendingLabel;
	}

	public boolean isLinkMobileHidden()
	{
		return linkMobileHidden;
	}

	public void setLinkMobileHidden( boolean value )
	{
		setModified( this.linkMobileHidden, value );
		this.linkMobileHidden =value;
	}

		public boolean isAirPrintStation() {
		return isAirPrintStation;
	}

	public void setAirPrintStation(boolean airPrintStation) {
		setModified( this.isAirPrintStation, airPrintStation );
		this.isAirPrintStation = airPrintStation;
	}

	public boolean isAutoDiscardAirPrintJobs() {
		return autoDiscardAirPrintJobs;
	}

	public void setAutoDiscardAirPrintJobs(boolean autoDiscardAirPrintJobs) {
		setModified( this.autoDiscardAirPrintJobs, autoDiscardAirPrintJobs );
		this.autoDiscardAirPrintJobs = autoDiscardAirPrintJobs;
	}

	public boolean isCoinOpUsedForNoCard()
	{
		return coinOpUsedForNoCard;
	}

	public void setCoinOpUsedForNoCard( boolean value )
	{
		setModified( this.coinOpUsedForNoCard, value );
		this.coinOpUsedForNoCard =value;
	}

	public boolean isCoinOpUsedForNoAcc()
	{
		return coinOpUsedForNoAcc;
	}

	public void setCoinOpUsedForNoAcc( boolean value )
	{
		setModified( this.coinOpUsedForNoAcc, value );
		this.coinOpUsedForNoAcc =value;
	}

	public String getCardRegEx() {
		// A null pattern is returned as the empty string, not the CARD_SWIPE_REGEX_DEFAULT
		// pattern.
		if ( cardRegEx == null ) {
			return "";
		}
		return cardRegEx;
	}

	public void setCardRegEx( String cardRegEx ) {
		setModified( this.cardRegEx, cardRegEx );
		this.cardRegEx = cardRegEx;
	}

	@Override
	public Integer getColorPrimaryQueueNo() {
		// Returns 0 when no colour queue is set, which differs from getPrimaryQueueNo; that getter
		// returns null unchanged.
		if ( colorPrimaryQueueNo == null ) {
			return 0;
		}
		return colorPrimaryQueueNo;
	}

	/**
	 * Set the color primary queue number for the station.
	 * 
	 * @param colorPrimaryQueueNo
	 */
	public void setColorPrimaryQueueNo( Integer colorPrimaryQueueNo ) {
		setModified( this.colorPrimaryQueueNo, colorPrimaryQueueNo );
		this.colorPrimaryQueueNo = colorPrimaryQueueNo;
	}
	
	@Override
	public Integer getColorPrimaryPrintServerKey() {
		// Returns 0 for an unset colour server key; use hasPrimaryColourPrinterSpecified to test
		// whether a colour printer is assigned.
		if ( colorPrimaryPrintServerKey == null ) {
			return 0;
		}
		return colorPrimaryPrintServerKey;
	}

	/** Set the color primary printer for this station.
	 * 
	 * @param colorPrimaryPrintServerKey
	 */
	public void setColorPrimaryPrintServerKey( Integer colorPrimaryPrintServerKey ) {
		setModified( this.colorPrimaryPrintServerKey, colorPrimaryPrintServerKey );
		this.colorPrimaryPrintServerKey = colorPrimaryPrintServerKey;
	}
	
	/**
	 * Whether the card swipe field is disabled in the PayStation 
	 */
	public boolean isDisableCardSwipeField()
	{
		return disableCardSwipeField;
	}

	public void setDisableCardSwipeField( boolean value )
	{
		setModified( this.disableCardSwipeField, value );
		this.disableCardSwipeField =value;
	}

	/**
	 * Whether funds may be added to a new user account
	 */
	public boolean isAddFundToAccount()
	{
		return addFundToAccount;
	}

	public void setAddFundToAccount( boolean value )
	{
		setModified( this.addFundToAccount, value );
		this.addFundToAccount =value;
	}
        
        public boolean isReleaseCodeRequired()
	{
		return releaseCodeRequired;
	}
        
        public void setReleaseCodeRequired(boolean releaseCodeRequired)
	{
		setModified( this.releaseCodeRequired, releaseCodeRequired );
		this.releaseCodeRequired = releaseCodeRequired;
	}

        public boolean isListPrinters() {
		return listPrinters;
	}

    public void setListPrinters(boolean listPrinters)
    {
        setModified( this.listPrinters, listPrinters );
        this.listPrinters = listPrinters;
    }

    public String getCardPinLabel() {
        // Clearing the label through the setter leaves the field empty, but reads still show "Card
        // PIN" because of this fallback.
        return StrUtil.isEmpty(cardPinLabel) ? "Card PIN" : cardPinLabel;
    }

    public void setCardPinLabel(String cardPinLabel) {
    	setModified( this.cardPinLabel, cardPinLabel );
        this.cardPinLabel = cardPinLabel;
    }

    public String getCardPinInfo() {
        // Same fallback rule: an empty or null stored value reads back as the default PIN prompt.
        return StrUtil.isEmpty(cardPinInfo) ? "Please provide PIN for your Card" : cardPinInfo;
    }

    public void setCardPinInfo(String cardPinInfo) {
    	setModified( this.cardPinInfo, cardPinInfo );
        this.cardPinInfo = cardPinInfo;
    }

    public String getDeptCodeLabel() {
        // Empty or null stored values read back as the default index label.
        return StrUtil.isEmpty(deptCodeLabel) ? "Index No" : deptCodeLabel;
    }

    public void setDeptCodeLabel(String deptCodeLabel) {
    	setModified( this.deptCodeLabel, deptCodeLabel );
        this.deptCodeLabel = deptCodeLabel;
    }

    public String getDeptCodeInfo() {
        // Empty or null stored values read back as the default index prompt.
        return StrUtil.isEmpty(deptCodeInfo) ? "Enter Index No. or Press OK to use Personal Account" : deptCodeInfo;
    }

    public void setDeptCodeInfo(String deptCodeInfo) {
    	setModified( this.deptCodeInfo, deptCodeInfo );
        this.deptCodeInfo = deptCodeInfo;
    }

   public String getSwipeCardMessage() {
    	return swipeCardMessage;
    }

   public void setSwipeCardMessage(String swipeCardMessage) {
	   // The default is applied before setModified, so an empty argument is tracked and stored as
	   // the default message. A later call with the same default then compares equal to the stored
	   // value.
	   if(StrUtil.isEmpty(swipeCardMessage)){
		   swipeCardMessage = "Please swipe your card to Login";
	   }
	   setModified( this.swipeCardMessage, swipeCardMessage );
	   this.swipeCardMessage = swipeCardMessage;
    }

   public boolean isDisableSwipeMessage() {
		return disableSwipeMessage;
	}

	public void setDisableSwipeMessage(boolean disableSwipeMessage) {
		setModified( this.disableSwipeMessage, disableSwipeMessage );
		this.disableSwipeMessage = disableSwipeMessage;
	}
}
