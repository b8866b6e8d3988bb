/*
 * Constants used to seed demo records: fixed numeric keys paired with display names, plus a card
 * reader, purse types, a transaction price, note, ledger type and print spooler. Everything is
 * static final and is set when the class loads.
 */
package com.valvizo.key;

import com.valvizo.extended.Price;
import com.valvizo.types.CardReaderType;
import com.valvizo.types.LedgerTranType;
import com.valvizo.types.PayMethodType;
import com.valvizo.types.PrintSpoolerType;

public class DemoKeys {
    public final static String  DEMO_UPDATE_USER_ID             = "Demo Seeder";

    public final static String  DEMO_STATION_NAME               = "Demo Station";
    /**
     * The station and the user class both use key 4, and the print server, print queue, location,
     * printer catalog and pay point all use key 1; the keys are per entity, so equal values do not
     * clash here.
     */
    public final static int     DEMO_STATION_KEY                = 4;
    /**
     * Read from CardReaderType.Loopback when the class initializes and boxed into an Integer.
     */
    public final static Integer DEMO_STATION_CARD_READER_ID     = CardReaderType.Loopback.getId();
    public final static String  DEMO_STATION_CARD_READER_SETTINGS = "Value=5";

    public final static String  DEMO_CLIENT_SETTINGS_NAME		= "Demo Web Client";
    public final static int     DEMO_CLIENT_SETTINGS_KEY		= 6;

    public final static int     DEMO_PRINT_SERVER_KEY           = 1;
    public final static String  DEMO_PRINT_SERVER_NAME          = "Demo Print Server";

    public final static int     DEMO_PRINT_QUEUE_KEY            = 1;
    public final static String  DEMO_PRINT_QUEUE_NAME           = "Demo Queue";
    
    public final static int		DEMO_LOCATION_KEY				= 1;
    public final static String	DEMO_LOCATION_NAME				= "Demo Location";
    public final static String	DEMO_LOCATION_BUILDING			= "Building";
    public final static String	DEMO_LOCATION_FLOOR				= "Floor";
    
    public final static int 	DEMO_PRINTER_CATALOG_KEY	 	= 1;
    public final static String  DEMO_PRINTER_CATALOG_COMMENT	= "Demo Printer";
    public final static String  DEMO_PRINTER_CATALOG_MODEL		= "Demo Model";

    public final static int		DEMO_PAY_POINT_KEY				= 1;
    public final static String	DEMO_PAY_POINT_NAME				= "Demo PayPoint";
    
    public final static int     DEMO_VALVIZO_USER_CLASS_KEY     = 4;
    public final static String  DEMO_VALVIZO_USER_CLASS_NAME    = "Demo User Class";
    public final static int     DEMO_QUOTA_PURSE_KEY            = 11;
    public final static PayMethodType DEMO_QUOTA_PURSE_TYPE     = PayMethodType.QUOTA;
    public final static String  DEMO_QUOTA_PURSE_NAME           = "Campus Quota";

    public final static int     DEMO_CARD_PURSE_KEY             = 12;
    public final static PayMethodType DEMO_CARD_PURSE_TYPE      = PayMethodType.VALUECARD;
    public final static String  DEMO_CARD_PURSE_NAME            = "Campus Card";

    /**
     * A single Price instance, so every user of this constant gets the same object.
     */
    public final static Price   DEMO_TRANSACTION_PRICE          = new Price(5.0);
    public final static String  DEMO_TRANSACTION_NOTE           = "Demo Funding";
    public final static LedgerTranType DEMO_TRANSACTION_TRAN_TYPE = LedgerTranType.QUOTA_ADMIN_DEPOSIT;

    public final static PrintSpoolerType DEMO_PRINT_SPOOLER     = PrintSpoolerType.Windows;

    public final static int BRANDING_COUNT						= 13;
}
