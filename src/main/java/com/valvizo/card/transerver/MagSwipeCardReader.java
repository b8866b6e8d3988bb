/*
 * Reads magnetic-stripe swipes from an ICardDataProvider and turns the raw text into a card
 * identifier. It holds no funds, so debit and credit return 0, and subclasses override getValue
 * and debit to add account logic. open parses the settings, may open a serial transport and sets
 * the parsing options. hasValue polls the transport and keeps the latest good swipe, and
 * getFormattedSwipeData parses that swipe with parseMagSwipeData and caches the result. eject
 * clears the stored swipe, so the next hasValue needs a new one.
 */
package com.valvizo.card.transerver;

import com.valvizo.card.reader.JavaCardReader;
import com.valvizo.card.transport.CardReaderTransport;
import com.valvizo.card.transport.ICardDataProvider;
import com.valvizo.system.SystemProperties;
import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagSwipeCardReader implements JavaCardReader {

    private static final Logger log = LoggerFactory.getLogger(MagSwipeCardReader.class);

    private static final Pattern PATTERN_QUESTION = Pattern.compile("\\?");
    /**
     * Matches the sentinel characters semicolon, percent and question mark, which are removed when
     * no single track is extracted.
     */
    private static final Pattern PATTERN_SWIPE = Pattern.compile("[;%\\?]");

    private ICardDataProvider transport = null;
    private Properties props = new Properties();
    private float requirePINAmt = 0;
    private String regexMask = "";
    private int trackNo = 2;
    /**
     * open resets this to 0, so the initializer of 2 applies only before open is called.
     */
    private int fieldNo = 2;
    private String stripPrefix = "";
    /**
     * -1 or 0 turns a limit off. If both limits are positive, charLimit is applied and
     * charLimitLeft is ignored.
     */
    private int charLimit = -1;
    private int charLimitLeft = -1;
    /**
     * Set when hasValue rejects a swipe, and it stays set until setBadSwipe(false) is called.
     */
    private boolean isBadSwipe = false;
    private String swipeData = null;
    /**
     * Cached card value for the current swipe. -1 means it has not been fetched, and both a new
     * swipe and eject reset it.
     */
    private double swipeValue = -1;

    public ICardDataProvider getTransport() {
        return transport;
    }

    public void setTransport(ICardDataProvider transport) {
        this.transport = transport;
    }

    /**
     * Sets up the MagSwipe for reading
     */
    @Override
    public void open(String driverName, String parameters) {
        // Parameters are name=value pairs separated by newlines. They are merged into props, so
        // keys from an earlier open stay unless overwritten.
        props.putAll(StrUtil.convertNameValuePairStringToMap(parameters, '=', '\n'));

        String port = props.getProperty("Port", "COM1");

        // A serial transport is created only when PortSettings is given and Port is not Keyboard.
        // Otherwise any transport set through setTransport is left in place.
        if(props.containsKey("PortSettings") && (!port.equalsIgnoreCase("Keyboard"))) {
            try {
                String portSettings = props.getProperty("PortSettings", "9600,N,8,1");
                // The settings are baud rate, parity, data bits and stop bits, in that order. With
                // fewer than four parts, indexing throws inside the try and only a warning is
                // logged.
                String[] settings = RegExPattern.PATTERN_COMMA.split(portSettings);

                // Closes any previous transport before replacing it.
                close();

                //TODO: add support for alternate transports
                transport = new CardReaderTransport();
                transport.open(port, settings[0], settings[1], settings[2], settings[3]);
            }
            catch (Exception e) {
                log.warn("Error opening MagTek transport " + e.toString());
            }
        }

        // 1E9 is used when RequirePINAmt is absent or is not a number.
        requirePINAmt = 1E9F;
        if(props.getProperty("RequirePINAmt") != null) {
            try {
                requirePINAmt = Float.parseFloat(props.getProperty("RequirePINAmt"));
            }
            catch(NumberFormatException e) {/*ignore*/}
        }
        regexMask = props.getProperty("Mask", "");

        trackNo = 2;
        if(props.getProperty("TrackNo") != null) {
            try {
                trackNo = Integer.parseInt(props.getProperty("TrackNo", "2"));
            }
            catch(NumberFormatException e) {/*ignore*/}
        }

        // FieldNo defaults to 0, which keeps the whole track.
        fieldNo = 0;
        if(props.getProperty("FieldNo") != null) {
            try {
                fieldNo = Integer.parseInt(props.getProperty("FieldNo", "0"));
            }
            catch(NumberFormatException e) {/*ignore*/}
        }

        stripPrefix = "";
        if(props.getProperty("StripPrefix") != null) {
            stripPrefix = props.getProperty("StripPrefix");
        }

        charLimit = -1;
        if(props.getProperty("CharLimit") != null) {
            try {
                charLimit = Integer.parseInt(props.getProperty("CharLimit"));
            }
            catch(NumberFormatException e) {/*ignore*/}
        }

        charLimitLeft = -1;
        if(props.getProperty("CharLimitLeft") != null) {
            try {
                charLimitLeft = Integer.parseInt(props.getProperty("CharLimitLeft"));
            }
            catch(NumberFormatException e) {/*ignore*/}
        }
    }

    @Override
    public void close() {
        if (transport != null) {
            transport.close();
        }
    }

    /**
     * Always ready, as no escrow is used
     */
    @Override
    public boolean isReady() {
        //=> NOT using escrow
        return true;
    }

    @Override
    public boolean isEscrowMethod() {
        return false; //this is NOT an escrowed transaction
    }

    /**
     * Checks that the MagSwipe is connected, has a card in it waiting to be processed
     * @return true if so
     */
    @Override
    public boolean hasValue() {
        boolean rtn = false;

        if (transport != null) {
            try {
                // A non-empty read replaces the stored swipe and drops its cached value. An empty
                // read keeps the previous swipe, so hasValue keeps returning true until eject.
                String newswipe = transport.getCardData();
                if (!StrUtil.isEmpty(newswipe)) {
                    swipeData = newswipe;
                    swipeValue = -1;
                }

                if (StrUtil.isEmpty(swipeData)) {
                    rtn = false;
                }
                else {
                    boolean badSwipe = isBadSwipeData(swipeData);
                    // A swipe is also bad when it formats to the single letter E, for example when
                    // the chosen track holds only E.
                    if(getFormattedSwipeData().equals("E")) {
                        badSwipe = true;
                    }

                    if(!badSwipe) {
                        rtn = true;
                    }
                    else {
                        log.info("Bad swipe detected");
                        isBadSwipe = true;
                        transport.clearCardDataBuffer();
                        swipeData = "";
                        rtn = false;
                    }
                }
            }
            catch (Exception e) {
                log.warn("Error in MagSwipe hasValue " + e.toString());
            }
        }

        return rtn;
    }

    public boolean isBadSwipe() {
        return isBadSwipe;
    }

    public void setBadSwipe(boolean badSwipe) {
        isBadSwipe = badSwipe;
    }

    @Override
    public double getValue() {
        double rtn = 0;

        if (transport != null) {
            try {
                if (swipeData == null) rtn = 0;
                else {
                    // Returns the cached value, which stays -1 here unless a subclass stores one
                    // through setSwipeValue.
                    rtn = swipeValue;
                }
            }
            catch (Exception e) {
                log.warn("Error in MagSwipe getValue " + e.toString());
            }
        }
        return rtn;
    }

    /**
     * Start the transaction
     */
    @Override
    public void startTran() {
    }

    /**
     * A plain MagSwipe holds no value, so nothing is debited
     * @return 0
     */
    @Override
    public double debit(double val) {
        return 0;
    }

    /**
     * End the transaction
     */
    @Override
    public void endTran() {
    }

    @Override
    public double credit(double value) {
        return 0.0;
    }

    /**
     * "Reset" the MagSwipe, using the swipedData buffer to clear has/value
     */
    @Override
    public void eject() {
        // Clearing both the stored swipe and the transport buffer makes the next hasValue wait for
        // a new swipe.
        swipeData = null;
        swipeValue = -1;
        if (transport != null) {
            transport.clearCardDataBuffer();
        }
    }

    /**
     * Not supported by the MagSwipe
     * @param message The message we'd like displayed
     */
    @Override
    public void displayMessage(String message) {
    }

    public String getSwipeData() {
        return swipeData;
    }


    private String lastSwipeData = "";
    private String lastFormattedSwipeData = "";
    public String getFormattedSwipeData() {
        // Returns the cached parse while the raw swipe is unchanged. An empty result, or a null
        // swipe, is parsed again on every call.
        if (!StrUtil.isEmpty(lastFormattedSwipeData) && lastSwipeData.equals(swipeData)) {
            return lastFormattedSwipeData;
        }
        lastSwipeData = swipeData;

        lastFormattedSwipeData = parseMagSwipeData(swipeData, regexMask, trackNo, fieldNo, stripPrefix, charLimit, charLimitLeft);
        return lastFormattedSwipeData;
    }


    /**
     * Checks to see if the card has a cached value
     * @return Card's cached value (or -1 if there isn't one)
     */
    protected double getSwipeValue() {
        return swipeValue;
    }

    /**
     * Gives the instance a cached value of the current card
     * (reduces the number of requests made, which speeds things up)
     * @param swipeValue The value to cache (-1 for none)
     */
    protected void setSwipeValue(double swipeValue) {
        this.swipeValue = swipeValue;
    }

    protected Properties getProperties() {
        return props;
    }

    public float getRequirePINAmt() {
        return requirePINAmt;
    }

    public int getTrackNo() {
        return trackNo;
    }

    public int getCharLimit() {
        return charLimit;
    }

    public int getCharLimitLeft() {
        return charLimitLeft;
    }

    public String getStripPrefix() {
        return stripPrefix;
    }

    /*----------------------------------------------------------------------------[Card Swipe Parsing]--*/


    private static final int MAX_TRACKS = 3;
    /**
     * Tracks 1 to 3 sit at indexes 0 to 2, and only track 2 is required. The tables below give
     * each track's start sentinel, field separator and end sentinel.
     */
    private static final boolean[] REQUIRED_TRACK = { false, true, false };
    private static final char[] START_SENTINELS = { '%', ';', '+' };
    private static final char[] SEPARATOR_CHARACTERS = { '^', '=', '=' };
    private static final char[] END_SENTINELS = { '?', '?', '?' };

    /**
     * Checks to see if current character is the start sentinel of a track.
     *
     * @param character The character to check
     * @param currentTrack The current track being looked for
     * @return the track whose start sentinel this is, or -1 if not
     */
    private static int startSentinelForTrack(char character, int currentTrack) {

        int index = currentTrack;
        // Example: with currentTrack 0, '+' is compared with '%' (track 1 is optional, so the
        // search goes on) and with ';' (track 2 is required, so it stops), giving -1. '+' matches
        // only once currentTrack is 2, after track 2 has ended.
        while (index < MAX_TRACKS) {
            if (character == START_SENTINELS[index]) {
                return index;
            }
            // optional tracks may be skipped, a required track ends the search
            index = !REQUIRED_TRACK[index] ? index + 1 : MAX_TRACKS;
        }

        return -1;
    }

    /**
     * Every track ends with '?', so any '?' ends the current track.
     */
    private static boolean endSentinelForTrack(char character, int currentTrack) {
        return (END_SENTINELS[currentTrack] == character);
    }

    /**
     * Checks if the swipe data is bogus.  Looking for an "E" in the track data.
     *
     * @param swipeData The string of swipe data to check
     * @return true if this is a bad swipe
     */
    public static boolean isBadSwipeData(String swipeData) {

        if (swipeData == null || swipeData.length() == 0) {
            return false;
        }

        // A trailing carriage return from the reader is dropped before the check.
        if (swipeData.charAt(swipeData.length() - 1) == '\r') {
            swipeData = swipeData.substring(0, swipeData.length() - 1);
        }

        if(swipeData.equals("E")) return true;

        // Example: "%E?;E?" splits into %E and ;E, both bad, so the swipe is bad. "%E?;1234?" has
        // one good track and passes. split drops the trailing empty piece.
        String[] track = PATTERN_QUESTION.split(swipeData);

        //only if every track has an E is it a bad scan
        int badTrackCount = 0;
        for(String singleTrack : track) {
            if(singleTrack.equals("%E") || singleTrack.equals(";E") || singleTrack.equals("+E")) {
                badTrackCount++;
            }
        }

        if(badTrackCount == track.length)
            return true;

        return false;
    }

    /**
     * Returns the card identifier from raw swipe data. A regex mask is used when it matches the
     * whole text; otherwise trackNo picks a track and fieldNo a field, and then the prefix and the
     * character limits trim the result. A trackNo below 0 returns the text unchanged, apart from
     * removal of a trailing CR and NUL.
     */
    public static String parseMagSwipeData(String swipeData, String regexMask, int trackNo, int fieldNo, String stripPrefix, int charLimit, int charLimitLeft) {
        if (StrUtil.isEmpty(swipeData)) return "";

        if (swipeData.charAt(swipeData.length() - 1) == '\r') {
            swipeData = swipeData.substring(0, swipeData.length() - 1);
        }
        // The length check covers input that was only a carriage return.
        if (swipeData.length() > 0 && swipeData.charAt(swipeData.length() - 1) == '\0') {
            swipeData = swipeData.substring(0, swipeData.length() - 1);
        }

        if(!StrUtil.isEmpty(regexMask)) {
            Pattern swipePattern = Pattern.compile(regexMask);
            Matcher swipeMatch = swipePattern.matcher(swipeData);
            // matches requires the whole swipe to fit the mask, and the first capture group is
            // returned. A mask that does not match falls through to track parsing.
            if(swipeMatch.matches()) {
                if (log.isDebugEnabled()) log.debug("Parsed card swipe data '" + swipeData + "' using mask and found '" + swipeMatch.group(1) + "'");
                return swipeMatch.group(1);
            }
        }

        // Track 0 means the whole swipe with every sentinel removed.
        if(trackNo == 0) {
            swipeData = PATTERN_SWIPE.matcher(swipeData).replaceAll("");
        }
        else if (trackNo > 0) {
            String track[] = new String[MAX_TRACKS];
            int currentTrack = 0;
            int trackStart = -1;
            boolean inTrack = false;

            // One pass records each completed track. Text between tracks is ignored, and a track
            // whose end sentinel never arrives is not stored.
            for (int currentIndex = 0; currentIndex < swipeData.length(); currentIndex++) {
                char currentChar = swipeData.charAt(currentIndex);

                if (!inTrack) {  //track has not started
                    int sentinelTrackStart = startSentinelForTrack(currentChar, currentTrack);
                    if (sentinelTrackStart != -1) {
                        inTrack = true;
                        trackStart = currentIndex + 1;
                        // The sentinel can select a later track than the one being looked for: ';'
                        // seen while looking for track 1 moves to track 2.
                        currentTrack = sentinelTrackStart;
                    }
                }
                else {  //track has started
                    if (endSentinelForTrack(currentChar, currentTrack)) {
                        inTrack = false;
                        track[currentTrack] = swipeData.substring(trackStart, currentIndex);
                        // After an end sentinel the search goes on from the next track, so a track
                        // can only be followed by a later one.
                        ++currentTrack;
                    }
                }
            }

            String trackData;
            // If the requested track is missing or empty, or trackNo is above 3, the swipe with
            // its sentinels removed is used instead.
            if(trackNo-1 < MAX_TRACKS && track[trackNo-1] != null && track[trackNo-1].length() != 0) {
                trackData = track[trackNo-1];
            }
            else if(trackNo < 0) {
                trackData = swipeData;
            }
            else {
                trackData = PATTERN_SWIPE.matcher(swipeData).replaceAll("");
            }

            String fieldData;
            if (fieldNo == 0) {
                fieldData = trackData;
            }
            else {
                // Fields are split on the track's separator: ^ for track 1, = for tracks 2 and 3.
                // A fieldNo past the last field keeps the whole track.
                String[] fields = trackData.split(Pattern.quote(Character.toString(SEPARATOR_CHARACTERS[trackNo-1])));
                if(fieldNo-1 < fields.length) {
                    fieldData = fields[fieldNo-1];
                }
                else {
                    fieldData = trackData;
                }
            }

            // The prefix is removed once, and only when the field starts with it.
            if (stripPrefix.length() > 0 && fieldData.startsWith(stripPrefix)) {
                fieldData = fieldData.substring(stripPrefix.length());
            }

            // Example: ";1234567890123456=2512?" with track 2 and field 1 gives 1234567890123456.
            // charLimit 4 then gives 3456, while charLimitLeft 4 would give 1234.
            if (charLimit > 0) {
                int subStringStart = Math.max(0, fieldData.length()-charLimit);
                fieldData = fieldData.substring(subStringStart);
            }
            else if (charLimitLeft > 0) {
                fieldData = fieldData.substring(0, Math.min(charLimitLeft, fieldData.length()));
            }

            if(log.isDebugEnabled()) log.debug("Parsed card swipe data '" + swipeData + "' using track " + trackNo+" field "+fieldNo+" and found '" + fieldData + "'");
            return fieldData;
        }

        if(SystemProperties.getInstance().isExtremeLoggingEnabled()) {
            log.debug("Using card swipe data '" + swipeData + "'");
        }
        return swipeData;
    }
}
