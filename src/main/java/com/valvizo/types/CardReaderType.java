/*
 * Defines a closed registry of card reader models. Each public static instance at the bottom pairs
 * a numeric id, a vendor and model name, a driver class name and two newline-separated property
 * strings, and the constructor appends it to one shared static list as it is built. Lookup by id,
 * the snapshot from getAll and the make-then-model sort in asList all read that list, whose order
 * is the order the instances are declared in. Identity rests only on the id, through hashCode and
 * equals. Property strings are stored raw and are either parsed into maps through StrUtil on each
 * request or returned with their Port line removed.
 */
package com.valvizo.types;

import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The constructor is private, so the instances declared in this class are the only ones built
 * through it. Deserialized copies are made without running it, so they are never added to the
 * list, but equals still matches them to the constant with the same id.
 */
public class CardReaderType implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable as long as the field layout does not
	 * change.
	 */
	private static final long serialVersionUID = 6298974874601260235L;
	
	/**
	 * Reluctant match from "Port=" up to the first newline or the end of the string, newline
	 * included. It removes one whole Port line, including a Port line at the very end of the
	 * string that has no newline after it.
	 */
	private static final Pattern PATTERN_PORT = Pattern.compile("Port=.*?(?:\n|$)");
	/**
	 * Must stay declared above the instance constants. Static initializers run top to bottom, so
	 * if a constant came first the constructor would call add on a still-null list and class
	 * initialization would fail. It holds the instances in declaration order, with CopyMate first.
	 */
	private static final List<CardReaderType> orderedList = new ArrayList<CardReaderType>();
	
	/**
	 * Sole basis of hashCode and equals, and the key used by find, so no two instances may share a
	 * value.
	 */
	private final int id;
	/**
	 * Used as the first sort key in asList and as the first half of toString.
	 */
	private final String make;
	private final String model;
	/**
	 * Stored as a fully qualified class name string and returned unchanged. Nothing in this class
	 * loads or checks it.
	 */
	private final String driverClass;
	/**
	 * Name=value pairs separated by newlines, with no trailing newline. Entries with no '=' also
	 * occur, such as a bare Port.
	 */
	private final String defaultProperties;
	/**
	 * Same layout as the defaults, but it mixes name=value entries with bare names such as Mask
	 * and StripPrefix.
	 */
	private final String allowedProperties;

	/**
	 * Shared make strings. Several models reuse one vendor, and asList orders by these exact
	 * strings, which is case-sensitive.
	 */
	private static final String VENDOR_ACT = "Access Control Technologies";
	private static final String VENDOR_ACDI = "ACDI";
	private static final String VENDOR_ATT = "AT&T CampusWide Systems";
	private static final String VENDOR_CBORD = "CBORD";
	private static final String VENDOR_COPICARD = "COPICARD";
	private static final String VENDOR_CYBERMARK = "CYBERMARK";
	private static final String VENDOR_DANYL = "Danyl";
	private static final String VENDOR_DEBITEK = "Debitek";
	private static final String VENDOR_DIEBOLD = "Diebold";
	private static final String VENDOR_DIGITALACCESSCONTROLS = "Digital Access Controls";
	private static final String VENDOR_GENERALMETERS = "General Meters";
	private static final String VENDOR_VALVIZO = "ValviZo Systems";
	private static final String VENDOR_GRIFFIN = "Griffin/Diebold";
	private static final String VENDOR_HARCO = "HARCO/AT&T CampusWide Systems";
	private static final String VENDOR_HID = "HID";
	private static final String VENDOR_INFINEER = "Datacard/Infineer";
	private static final String VENDOR_ITC = "ITC";
	private static final String VENDOR_ICS = "ICS";
	private static final String VENDOR_JAMEX = "Jamex";
	private static final String VENDOR_MBM = "Monitor IT";
	private static final String VENDOR_SEM = "S.E.M. Inc.";
	private static final String VENDOR_XCP = "XCP";
	private static final String VENDOR_VENDAPIN = "VENDAPIN";
	
	/**
	 * Values returned by getId and matched by find. The numbering has gaps, and each instance
	 * below must use a distinct one, because equality and lookup go by id alone.
	 */
	private static final int ACT350_ID = 1;
	private static final int ACT310_ID = 2;
	private static final int ACT210_ID = 3;
	private static final int ATT2101_ID = 4;
	private static final int ATTB_ID = 5;
	private static final int CBORDKLAS_ID = 6;
	private static final int CX125_ID = 7;
	private static final int CYBERMARK_ID = 8;
	private static final int DAUX_ID = 9;
	private static final int DANYL_D5000_ID = 10;
	private static final int DANYL_D1000_ID = 11;
	private static final int DEBITEK_KLAS_ID = 12;
	private static final int KCOP_ID = 13;
	private static final int KCOP_JDCT_ID = 14;
	private static final int KCOP_JTDX_ID = 15;
	private static final int KCOP_JTCM_ID = 16;
	private static final int EZCHIP_ID = 17;
	private static final int DIEBOLD_D5000_ID = 18;
	private static final int DIEBOLD_D1000_ID = 19;
	private static final int DAC_ID = 20;
	private static final int GM_ID = 21;
	private static final int GS_COMMANDER_ID = 22;
	private static final int LOOPBACK_ID = 23;
	private static final int GRIFFIN_D5000_ID = 24;
	private static final int GRIFFIN_D1000_ID = 25;
	private static final int HARCO_2101_ID = 26;
	private static final int HARCO_1601_ID = 27;
	private static final int ITC_1015_ID = 28;
	private static final int ITC_5020_ID = 29;
	private static final int ICS_ID = 30;
	private static final int J7110_ID = 31;
	private static final int J7112_ID = 32;
	private static final int J7114_ID = 33;
	private static final int J655770_ID = 34;
	private static final int J6555270_ID = 35;
	private static final int J655770_JPC_ID = 36;
	private static final int J655270_JPC_ID = 37;
	private static final int J655710_JPC_ID = 38;
	private static final int J655210_JPC_ID = 39;
	private static final int J6810_ID = 40;
	private static final int J655710_ID = 41;
	private static final int J655210_ID = 42; 
	private static final int QI_ID = 43;
	private static final int XCP7812_ID = 44;
	private static final int XCP5812_ID = 45;
	private static final int MAGTEK_ID = 50;
	private static final int COPY_MATE_ID = 53;
	private static final int ITC_52X0_ID = 54;
	private static final int INFINEER_ID = 56;
	private static final int MBM_ID = 57;
	private static final int ITC_2015_ID = 59;
	private static final int ACDI_COINOP_ID = 61;
	private static final int SEM9500S_ID = 62;
	private static final int ITC_1500_ID = 63;
	private static final int HID_PROX_ID = 64;
	private static final int VENDAPIN_5096_ID = 65;
	private static final int VENDAPIN_5596_ID = 66;
	private static final int VENDAPIN_5896_ID = 67;
	private static final int ITC_53X0_ID = 68;
	private static final int ITC_54X0_ID = 69;
	
	
	/**
	 * Default property strings, several of which are shared by many reader types. Each begins with
	 * its Port line, except Loopback, which has none, and ITC2015, whose first entry is a bare
	 * Port with no value.
	 */
	public static final String SETTINGS_DEFAULT_ACDUCR = "Port=COM1\nPortSettings=2400,N,8,1\nHandshake=V";
	public static final String SETTINGS_DEFAULT_ACDICOINOP = "Port=COM1\nPortSettings=19200,N,8,1";
	public static final String SETTINGS_DEFAULT_DANYL = "Port=COM1\nPortSettings=2400,E,7,1";
	public static final String SETTINGS_DEFAULT_DEBITEK = "Port=COM1\nPortSettings=9600,N,8,1\nSmartCard=N\nReturn=1\nDisplay=1";
	public static final String SETTINGS_DEFAULT_INFINEER = "Port=COM1\nPortSettings=9600,N,8,2";
	public static final String SETTINGS_DEFAULT_ITC1015 = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=\nUnitID=1";
	public static final String SETTINGS_DEFAULT_ITC1500 = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=1\nUnitID=1";
	public static final String SETTINGS_DEFAULT_ITC2015 = "Port\nPortSettings=9600,O,8,1\nUnits=0.10\nUnitID=1";
	public static final String SETTINGS_DEFAULT_ITCCOINBOX = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_DEFAULT_ITCJAVA = "Port=COM1\nPortSettings=9600,O,8,1\nUnits=0.10\nUnitID=1";
	public static final String SETTINGS_DEFAULT_JPC = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_DEFAULT_LOOPBACK = "Value=10";
	public static final String SETTINGS_DEFAULT_MAGSWIPE = "Port=Keyboard\nPortSettings=9600,N,8,1\nTrackNo=2\nFieldNo=0";
	public static final String SETTINGS_DEFAULT_HID = "Port=Keyboard";
	public static final String SETTINGS_DEFAULT_MBM = "Port=Keyboard\nPortSettings\nDisbursement=VALVIZO";
	public static final String SETTINGS_DEFAULT_SEMCOINOP = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_DEFAULT_UCI = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=0.10";
	public static final String SETTINGS_DEFAULT_XCP = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_DEFAULT_VENDAPIN = "Port=COM1\nPortSettings=19200,N,8,1";
	
	/**
	 * Allowed property strings. Many equal their default counterparts, and others add keys: ACDUCR
	 * adds UseUnits=N, and MAGSWIPE adds Mask, RequirePINAmt, StripPrefix, CharLimit and
	 * CharLimitLeft.
	 */
	public static final String SETTINGS_ALLOWED_ACDUCR = "Port=COM1\nPortSettings=2400,N,8,1\nHandshake=V\nUseUnits=N";
	public static final String SETTINGS_ALLOWED_ACDICOINOP = "Port=COM1\nPortSettings=19200,N,8,1";
	public static final String SETTINGS_ALLOWED_DANYL = "Port=COM1\nPortSettings=2400,E,7,1";
	public static final String SETTINGS_ALLOWED_DEBITEK = "Port=COM1\nPortSettings=9600,N,8,1\nSmartCard=N\nReturn=1\nDisplay=1";
	public static final String SETTINGS_ALLOWED_INFINEER = "Port=COM1\nPortSettings=9600,N,8,2";
	public static final String SETTINGS_ALLOWED_ITC1015 = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=\nUnitID=1";
	public static final String SETTINGS_ALLOWED_ITC1500 = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=1\nUnitID=1";
	public static final String SETTINGS_ALLOWED_ITC2015 = "Port\nPortSettings=9600,O,8,1\nUnits=0.10\nUnitID=1";
	public static final String SETTINGS_ALLOWED_ITCCOINBOX = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_ALLOWED_ITCJAVA = "Port=COM1\nPortSettings=9600,O,8,1\nUnits=0.10\nUnitID=1";
	public static final String SETTINGS_ALLOWED_JPC = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_ALLOWED_LOOPBACK = "Value=10\nPort=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_ALLOWED_MAGSWIPE = "Port=Keyboard\nPortSettings=9600,N,8,1\nTrackNo=2\nFieldNo=0\nMask\nRequirePINAmt=999999999\nStripPrefix\nCharLimit\nCharLimitLeft";
	public static final String SETTINGS_ALLOWED_HID = "Port=Keyboard\nMask\nTrackNo\nFieldNo\nStripPrefix\nCharLimit\nCharLimitLeft";
	public static final String SETTINGS_ALLOWED_MBM = "Port=Keyboard\nPortSettings\nDisbursement=VALVIZO\nNarration=\nPort=Keyboard\nPortSettings=9600,N,8,1\nTrackNo=2\nFieldNo=0\nMask\nRequirePINAmt=999999999\nStripPrefix\nCharLimit\nCharLimitLeft";
	public static final String SETTINGS_ALLOWED_SEMCOINOP = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_ALLOWED_UCI = "Port=COM1\nPortSettings=9600,N,8,1\nUnits=0.10";
	public static final String SETTINGS_ALLOWED_XCP = "Port=COM1\nPortSettings=9600,N,8,1";
	public static final String SETTINGS_ALLOWED_VENDAPIN = "Port=COM1\nPortSettings=19200,N,8,1";
	
	
	private CardReaderType(int id, String make, String model, String driverClass, String defaultProperties, String allowedProperties) {
		this.id = id;
		this.make = make;
		this.model = model;
		this.driverClass = driverClass;
		this.defaultProperties = defaultProperties;
		this.allowedProperties = allowedProperties;
		// Self-registration: the order in which constructors run fixes the order that find scans
		// and that getAll returns.
		orderedList.add(this);
	}
	
	/**
	 * @return The identifier
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * @return The manufacturer/vendor
	 */
	public String getMake() {
		return make;
	}
	
	/**
	 * @return The model name
	 */
	public String getModel() {
		return model;
	}
	
	/**
	 * @return The name of the card reader driver class
	 */
	public String getDriverClass() {
		return driverClass;
	}
	
	/**
	 * @return A list of default card reader properties for this device in the format:
	 * Property1=value\n 
	 * Property2=value\n 
	 * ...
	 */
	public String getDefaultProperties() {
		return defaultProperties;
	}
	
	/**
	 * @return A map of the default card reader properties for the specific card reader
	 */
	public Map<String, String> getDefaultPropertiesMap() {
		// Parses on every call rather than caching, passing '=' and newline, the two delimiters
		// the stored strings use.
		return StrUtil.convertNameValuePairStringToMap(defaultProperties, '=', '\n');
	}
	
	/**
	 * @return A list of properties for the specific model card reader in the format:
	 * Property1\n 
	 * Property2\n 
	 * ...
	 */
	public String getAllowedProperties() {
		return allowedProperties;
	}
	
	/**
	 * @return A map of the allowed properties
	 */
	public Map<String, String> getAllowedPropertiesMap() {
		// Same parse as the defaults, applied to the allowed string. How the entries without '='
		// come out depends on StrUtil.
		return StrUtil.convertNameValuePairStringToMap(allowedProperties, '=', '\n');
	}
	
	
	/**
	 * Drops only the entry whose text is "Port=", so a PortSettings line stays. For the UCI
	 * defaults "Port=COM1\nPortSettings=9600,N,8,1\nUnits=0.10", the first line and its newline
	 * are removed, leaving "PortSettings=9600,N,8,1\nUnits=0.10".
	 */
	public String getDefaultPropertiesWithoutPort(){
		
		String props = defaultProperties;
		// Skips the regex when no "Port=" is present and returns the stored string itself. For
		// example, the Loopback default "Value=10" comes back as is.
		if (props.contains("Port=")) {
			// The reluctant match stops at the first newline, because '.' does not cross line
			// breaks without DOTALL. Without MULTILINE, '$' matches only at the end of input, so a
			// Port line that ends the string is removed too.
			props = PATTERN_PORT.matcher(props).replaceAll("");
		}
		return props;
	}


	@Override
	public int hashCode() {
		// The id is used directly, so equal ids give equal hashes and the hash-based collections
		// agree with equals.
		return id;
	}


	@Override
	public String toString() {
		// For example, CopyMate prints as "ACDI: CopyMate Express".
		return make + ": " + model;
	}


	/**
	 * Two readers are equal when their ids are equal, which lets a deserialized copy equal the
	 * registered constant even though == fails.
	 */
	@Override
	public boolean equals(Object that) {
		if (this == that) return true;
		if (that instanceof CardReaderType) {
			CardReaderType cardReader = (CardReaderType)that;
			return hashCode() == cardReader.hashCode();
		}
		return false;
	}
	
	
	/**
	 * Linear scan over the registry in declaration order, returning the first id match. It returns
	 * null for a null id or an id that no instance uses. For example, find(53) returns CopyMate,
	 * and find(43) returns null because no instance is built with that id.
	 */
	public static CardReaderType find(Integer id) {
		CardReaderType cardReaderType = null;
		if (id == null) return cardReaderType;
		for (CardReaderType crt : orderedList) {
			if (crt.id == id.intValue()) {
				cardReaderType = crt;
				break;
			}
		}
		return cardReaderType;
	}
	
	
	/**
	 * Boxes the primitive and delegates, so both overloads share one scan.
	 */
	public static CardReaderType find(int id) {
		return find(new Integer(id));
	}
	
	
	/**
	 * @return The list of card readers
	 */
	public static final List<CardReaderType> getAll() {
		// A new copy wrapped read-only, so callers can neither change the registry nor see later
		// changes through the returned list.
		return Collections.unmodifiableList(new ArrayList<CardReaderType>(orderedList));
	}
	
	/**
	 * @return The list of card readers ordered by make and model
	 */
	public static final List<CardReaderType> asList() {
		// A mutable copy, so sorting and any caller edits leave the registry order untouched.
		final List<CardReaderType> sorted = new ArrayList<CardReaderType>(orderedList);
		Collections.sort(sorted, new Comparator<CardReaderType>() {
				public int compare(CardReaderType crt1, CardReaderType crt2) {
					// String.compareTo compares UTF-16 values, so case matters. "ACDI" sorts
					// before "Access Control Technologies" because 'C' (67) is below 'c' (99).
					// Danyl's "D1000" comes before "D5000" once the make ties.
					int compare = crt1.getMake().compareTo(crt2.getMake());
					if (compare == 0) compare = crt1.getModel().compareTo(crt2.getModel());
					return compare;
				}
		});
		return sorted;
	}
	

	// -----------------------------------------------------------------------
	// List of all card readers
	// -----------------------------------------------------------------------
	public static final CardReaderType CopyMate = new CardReaderType(
			COPY_MATE_ID, VENDOR_ACDI, "CopyMate Express", "com.valvizo.card.reader.ACDUCRCardReader", SETTINGS_DEFAULT_ACDUCR, SETTINGS_ALLOWED_ACDUCR);
	
	/**
	 * Same vendor as CopyMate, but a different driver and settings at 19200 baud.
	 */
	public static final CardReaderType ACDICoinOp = new CardReaderType(
			ACDI_COINOP_ID, VENDOR_ACDI, "EX 2000", "com.valvizo.card.reader.ACDICoinOpReader", SETTINGS_DEFAULT_ACDICOINOP, SETTINGS_ALLOWED_ACDICOINOP);
		
	/**
	 * Reuses the ITC1015 driver and its settings, which have an empty Units value, under the
	 * Access Control Technologies make.
	 */
	public static final CardReaderType ACT350 = new CardReaderType(ACT350_ID,
			VENDOR_ACT, "ACT-350", "com.valvizo.card.reader.ITC1015CardReader", SETTINGS_DEFAULT_ITC1015, SETTINGS_ALLOWED_ITC1015);

	/**
	 * The first of many types that share the Commander driver and the UCI settings, so a change to
	 * those constants affects all of them.
	 */
	public static final CardReaderType ACT310 = new CardReaderType(ACT310_ID,
			VENDOR_ACT, "ACT-310", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType ACT210 = new CardReaderType(ACT210_ID,
			VENDOR_ACT, "ACT-210", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType ATT2101 = new CardReaderType(
			ATT2101_ID, VENDOR_ATT, "ATT 2101", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType ATTBB = new CardReaderType(ATTB_ID,
			VENDOR_ATT, "Blackboard", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType CbordKLAS = new CardReaderType(
			CBORDKLAS_ID, VENDOR_CBORD, "KLAS-EDCT", "com.valvizo.card.reader.CommanderCardReader",  SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType CX125 = new CardReaderType(CX125_ID,
			VENDOR_COPICARD, "CX-125", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType CYBERMARK = new CardReaderType(
			CYBERMARK_ID, VENDOR_CYBERMARK, "CYBERMARK", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	/**
	 * The only Danyl model with its own driver. Its settings use 2400 baud with even parity and 7
	 * data bits.
	 */
	public static final CardReaderType DAUX = new CardReaderType(DAUX_ID,
			VENDOR_DANYL, "D/AUX", "com.valvizo.card.reader.DanylCardReader", SETTINGS_DEFAULT_DANYL, SETTINGS_ALLOWED_DANYL);

	public static final CardReaderType DanylD5000 = new CardReaderType(
			DANYL_D5000_ID, VENDOR_DANYL, "D5000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType DanylD1000 = new CardReaderType(
			DANYL_D1000_ID, VENDOR_DANYL, "D1000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	/**
	 * Shares the KLAS-EDCT model name with CbordKLAS, but differs in make, driver and settings, so
	 * the two sort apart and are never equal.
	 */
	public static final CardReaderType DebitekKLAS = new CardReaderType(
			DEBITEK_KLAS_ID, VENDOR_DEBITEK, "KLAS-EDCT", "com.valvizo.card.reader.DebitekCardReader", SETTINGS_DEFAULT_DEBITEK, SETTINGS_ALLOWED_DEBITEK);

	public static final CardReaderType KCOP = new CardReaderType(KCOP_ID,
			VENDOR_DEBITEK, "KCOP-EDCT", "com.valvizo.card.reader.DebitekCardReader", SETTINGS_DEFAULT_DEBITEK, SETTINGS_ALLOWED_DEBITEK);

	public static final CardReaderType KCOPJDCT = new CardReaderType(
			KCOP_JDCT_ID, VENDOR_DEBITEK, "KCOP-JDCT", "com.valvizo.card.reader.DebitekCardReader", SETTINGS_DEFAULT_DEBITEK, SETTINGS_ALLOWED_DEBITEK);

	public static final CardReaderType KCOPJTDX = new CardReaderType(
			KCOP_JTDX_ID, VENDOR_DEBITEK, "KCOP-JTDX", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType KCOPJTCM = new CardReaderType(
			KCOP_JTCM_ID, VENDOR_DEBITEK, "KCOP-JTCM", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType EZCHIP = new CardReaderType(
			EZCHIP_ID, VENDOR_DEBITEK, "EZ CHIP", "com.valvizo.card.reader.DebitekCardReader", SETTINGS_DEFAULT_DEBITEK, SETTINGS_ALLOWED_DEBITEK);

	public static final CardReaderType DieboldD5000 = new CardReaderType(
			DIEBOLD_D5000_ID, VENDOR_DIEBOLD, "D5000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType DieboldD1000 = new CardReaderType(
			DIEBOLD_D1000_ID, VENDOR_DIEBOLD, "D1000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType DAC = new CardReaderType(DAC_ID,
			VENDOR_DIGITALACCESSCONTROLS, "Reader", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType GM = new CardReaderType(GM_ID,
			VENDOR_GENERALMETERS, "Reader", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType GSCommander = new CardReaderType(
			GS_COMMANDER_ID, VENDOR_VALVIZO, "GS Commander", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	/**
	 * Its default has no Port line, so getDefaultPropertiesWithoutPort returns "Value=10". Its
	 * allowed string still lists a Port and PortSettings.
	 */
	public static final CardReaderType Loopback = new CardReaderType(
			LOOPBACK_ID, VENDOR_VALVIZO, "Loopback", "com.valvizo.card.reader.LoopbackCardReader", SETTINGS_DEFAULT_LOOPBACK, SETTINGS_ALLOWED_LOOPBACK);
	
	/**
	 * Its Port value is Keyboard rather than a COM name. Without the port, its defaults become
	 * "PortSettings=9600,N,8,1\nTrackNo=2\nFieldNo=0".
	 */
	public static final CardReaderType Magtek = new CardReaderType(
			MAGTEK_ID, VENDOR_VALVIZO, "MagSwipe", "com.valvizo.card.transerver.MagSwipeCardReader", SETTINGS_DEFAULT_MAGSWIPE, SETTINGS_ALLOWED_MAGSWIPE);

	public static final CardReaderType GriffinD5000 = new CardReaderType(
			GRIFFIN_D5000_ID, VENDOR_GRIFFIN, "D5000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType GriffinD1000 = new CardReaderType(
			GRIFFIN_D1000_ID, VENDOR_GRIFFIN, "D1000", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType Harco2101 = new CardReaderType(
			HARCO_2101_ID, VENDOR_HARCO, "2101", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType Harco1601 = new CardReaderType(
			HARCO_1601_ID, VENDOR_HARCO, "1601", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);
	
	/**
	 * Shares the MagSwipe model and driver with Magtek, but its make "HID" sorts before "ValviZo
	 * Systems". Its default is only "Port=Keyboard", so the regex consumes the whole string and
	 * getDefaultPropertiesWithoutPort returns "".
	 */
	public static final CardReaderType HID_ProxReader = new CardReaderType(
			HID_PROX_ID, VENDOR_HID, "MagSwipe", "com.valvizo.card.transerver.MagSwipeCardReader", SETTINGS_DEFAULT_HID, SETTINGS_ALLOWED_HID);
	
	public static final CardReaderType Infineer = new CardReaderType(
			INFINEER_ID, VENDOR_INFINEER, "8652", "com.valvizo.card.reader.InfineerCardReader", SETTINGS_DEFAULT_INFINEER, SETTINGS_ALLOWED_INFINEER);

	public static final CardReaderType ITC1015 = new CardReaderType(
			ITC_1015_ID, VENDOR_ITC, "ITC-1015", "com.valvizo.card.reader.ITC1015CardReader", SETTINGS_DEFAULT_ITC1015, SETTINGS_ALLOWED_ITC1015);

	/**
	 * Same driver as ITC1015, and differs in settings only by Units=1 in place of an empty Units.
	 */
	public static final CardReaderType ITC1500 = new CardReaderType(
			ITC_1500_ID, VENDOR_ITC, "ITC-1500", "com.valvizo.card.reader.ITC1015CardReader", SETTINGS_DEFAULT_ITC1500, SETTINGS_ALLOWED_ITC1500);

	/**
	 * Its defaults start with "Port\n", which has no '=', so getDefaultPropertiesWithoutPort
	 * returns the whole string, bare Port line included.
	 */
	public static final CardReaderType ITC2015 = new CardReaderType(
			ITC_2015_ID, VENDOR_ITC, "ITC-2015", "com.valvizo.card.reader.ITC2015CardReader", SETTINGS_DEFAULT_ITC2015, SETTINGS_ALLOWED_ITC2015);

	public static final CardReaderType ITC5020 = new CardReaderType(
			ITC_5020_ID, VENDOR_ITC, "ITC-5020", "com.valvizo.card.reader.ITC5020CardCoinReader", SETTINGS_DEFAULT_ITCJAVA, SETTINGS_ALLOWED_ITCJAVA);
	
	/**
	 * This and the next two models share one driver and one pair of coin box settings.
	 */
	public static final CardReaderType ITC52X0 = new CardReaderType(
			ITC_52X0_ID, VENDOR_ITC, "ITC-52X0", "com.valvizo.card.reader.ITCCoinBoxReader", SETTINGS_DEFAULT_ITCCOINBOX, SETTINGS_ALLOWED_ITCCOINBOX);
	
	public static final CardReaderType ITC53X0 = new CardReaderType(
			ITC_53X0_ID, VENDOR_ITC, "ITC-53X0", "com.valvizo.card.reader.ITCCoinBoxReader", SETTINGS_DEFAULT_ITCCOINBOX, SETTINGS_ALLOWED_ITCCOINBOX);
	
	public static final CardReaderType ITC54X0 = new CardReaderType(
			ITC_54X0_ID, VENDOR_ITC, "ITC-54X0", "com.valvizo.card.reader.ITCCoinBoxReader", SETTINGS_DEFAULT_ITCCOINBOX, SETTINGS_ALLOWED_ITCCOINBOX);
	
	public static final CardReaderType ICS = new CardReaderType(ICS_ID,
			VENDOR_ICS, "Reader", "com.valvizo.card.reader.CommanderCardReader",  SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType J7110 = new CardReaderType(J7110_ID,
			VENDOR_JAMEX, "7110", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI,  SETTINGS_ALLOWED_UCI);

	public static final CardReaderType J7112 = new CardReaderType(J7112_ID,
			VENDOR_JAMEX, "7112", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI,  SETTINGS_ALLOWED_UCI);

	public static final CardReaderType J7114 = new CardReaderType(J7114_ID,
			VENDOR_JAMEX, "7114", "com.valvizo.card.reader.JamexCardReader", SETTINGS_DEFAULT_JPC, SETTINGS_ALLOWED_JPC);

	public static final CardReaderType J655770 = new CardReaderType(
			J655770_ID, VENDOR_JAMEX, "6557-70", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	/**
	 * Built with J6555270_ID, which is 35.
	 */
	public static final CardReaderType J655270 = new CardReaderType(
			J6555270_ID, VENDOR_JAMEX, "6552-70", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI,  SETTINGS_ALLOWED_UCI);

	/**
	 * The JPC variants use the Jamex driver with plain 9600,N,8,1 settings instead of the
	 * Commander driver.
	 */
	public static final CardReaderType J655770JPC = new CardReaderType(
			J655770_JPC_ID, VENDOR_JAMEX, "6557-70 JPC", "com.valvizo.card.reader.JamexCardReader", SETTINGS_DEFAULT_JPC, SETTINGS_ALLOWED_JPC);

	public static final CardReaderType J655270JPC = new CardReaderType(
			J655270_JPC_ID, VENDOR_JAMEX, "6552-70 JPC", "com.valvizo.card.reader.JamexCardReader", SETTINGS_DEFAULT_JPC, SETTINGS_ALLOWED_JPC);

	public static final CardReaderType J655710JPC = new CardReaderType(
			J655710_JPC_ID, VENDOR_JAMEX, "6557-10 JPC", "com.valvizo.card.reader.JamexCardReader", SETTINGS_DEFAULT_JPC, SETTINGS_ALLOWED_JPC);

	public static final CardReaderType J655210JPC = new CardReaderType(
			J655210_JPC_ID, VENDOR_JAMEX, "6552-10 JPC", "com.valvizo.card.reader.JamexCardReader", SETTINGS_DEFAULT_JPC, SETTINGS_ALLOWED_JPC);

	public static final CardReaderType J6810 = new CardReaderType(
			J6810_ID, VENDOR_JAMEX, "6810", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType J655710 = new CardReaderType(
			J655710_ID, VENDOR_JAMEX, "6557-10", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);

	public static final CardReaderType J655210 = new CardReaderType(
			J655210_ID, VENDOR_JAMEX, "6552-10", "com.valvizo.card.reader.CommanderCardReader", SETTINGS_DEFAULT_UCI, SETTINGS_ALLOWED_UCI);
	
	/**
	 * Without the port, its defaults become "PortSettings\nDisbursement=VALVIZO". Its allowed
	 * string lists Port=Keyboard twice.
	 */
	public static final CardReaderType MBM = new CardReaderType(
			MBM_ID, VENDOR_MBM, "MBM", "com.valvizo.card.reader.mbm.MBMCardReader", SETTINGS_DEFAULT_MBM, SETTINGS_ALLOWED_MBM);

	/**
	 * Uses 9600,N,8,1 settings, the same values as the ITC coin box and JPC settings, but under
	 * its own constant.
	 */
	public static final CardReaderType SEM9500S = new CardReaderType(
			SEM9500S_ID, VENDOR_SEM, "9500S", "com.valvizo.card.reader.SEMCoinOpReader", SETTINGS_DEFAULT_SEMCOINOP, SETTINGS_ALLOWED_SEMCOINOP);

	public static final CardReaderType XCP7812 = new CardReaderType(
			XCP7812_ID, VENDOR_XCP, "7812", VENDOR_XCP, SETTINGS_DEFAULT_XCP, SETTINGS_ALLOWED_XCP);

	public static final CardReaderType XCP5812 = new CardReaderType(
			XCP5812_ID, VENDOR_XCP, "5812", VENDOR_XCP, SETTINGS_DEFAULT_XCP, SETTINGS_ALLOWED_XCP);
	
	/**
	 * The three Vendapin models share one driver and 19200-baud settings and differ only in id and
	 * model name.
	 */
	public static final CardReaderType VENDAPIN_5096 = new CardReaderType(
			VENDAPIN_5096_ID, VENDOR_VENDAPIN, "5096", "com.valvizo.card.reader.VendapinCardReader", SETTINGS_DEFAULT_VENDAPIN, SETTINGS_ALLOWED_VENDAPIN);
	
	public static final CardReaderType VENDAPIN_5596 = new CardReaderType(
			VENDAPIN_5596_ID, VENDOR_VENDAPIN, "5596XL/SL", "com.valvizo.card.reader.VendapinCardReader", SETTINGS_DEFAULT_VENDAPIN, SETTINGS_ALLOWED_VENDAPIN);
	
	public static final CardReaderType VENDAPIN_5896 = new CardReaderType(
			VENDAPIN_5896_ID, VENDOR_VENDAPIN, "5896", "com.valvizo.card.reader.VendapinCardReader", SETTINGS_DEFAULT_VENDAPIN, SETTINGS_ALLOWED_VENDAPIN);
	
}
