package com.valvizo.connector.device.netlink;

import com.valvizo.connector.device.netlink.types.NetLinkError;
import com.valvizo.connector.device.netlink.types.NetLinkParameterType;
import com.valvizo.connector.device.netlink.types.NetLinkPrompt;
import com.valvizo.types.RegExPattern;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This is a factory class for assembling and manufacturing NetLink packet messages
 * 
 *
 */
public class NetLinkMessageFactory {

    /**
     * number format shared between all methods of this class that is used to leverage locale specific formatting
     */
    private static final NumberFormat moneyFormat = NumberFormat.getInstance();
    
    /**
     * date and time formats used when sending the current date and time to NetLink terminals
     */
    private static final SimpleDateFormat netlinkDateFormat = new SimpleDateFormat("dd/MM/yy");
    private static final SimpleDateFormat netlinkTimeFormat = new SimpleDateFormat("HH:mm:ss");
    
    static {
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setMinimumFractionDigits(2);
    }
    
	/**
     * common method used to just send back an empty line to NetLink terminals
	 * @return
	 */
	public final static String getEmptyMessage() {
		return "";
	}
	
    /**
     * return error message in a standard format for a given error condition
     * @param error
     * @return
     */
	public static String getErrorMessage(NetLinkError error) {	    
        return error.getId() + "," + error.getMessage();
    }
	
	/**
     * returns the given balance as the balance message data
     * @param balance
     * @return
     */
    public static String getBalance(String balance) { 
        return balance;
    }
    
    /**
     * formats a balance together with a message as quoted data
     * @param balance
     * @param message
     * @return
     */
    public static String getBalanceMessage(String balance, String message) {
        return "\"" + balance + "," + message + "\"";
    }
    
    /**
     * formats a simple message which is more of a general data format standard than anything special
     * @param message
     * @return
     */
    public static String getMessage(String message) {
        return "\"" + message + "\"";
    }
    
	/**
     * formats the current date and time to display on the netlink terminal
	 * @return
	 */
	public final static String getDateTime() {
        Calendar dateTime = Calendar.getInstance();
	    return "\"1" 
	            + "," + netlinkDateFormat.format(dateTime.getTime()) + "," + '2' 
	            + "," + netlinkTimeFormat.format(dateTime.getTime()) + "\"";
	}
	
	/**
     * formats a date parameter to display on the netlink terminal
	 * @return
	 */
	public final static String getDateData(String date) {
		return "\"" + 
			NetLinkParameterType.Date.getId() + "," + date + "\"";
	}
	
	/**
     * formats a time parameter to display on the netlink terminal
	 * @return
	 */
	public final static String getTimeData(String time) {
		return "\"" + 
			NetLinkParameterType.Time.getId() + "," + time + "\"";
	}
	
	/**
     * this sets the price of the content displayed on the netlink terminal screen
	 * @param price
	 * @param Seconds
	 * @return
	 */
	public final static String getPriceData(int price, int Seconds) {
		return "\"" + 
			NetLinkParameterType.Price.getId() + "," +
				price + "," + formatTMO(Seconds) + "\"";
	}
	
	/**
     * this enables or disables the keyboard on the netlink terminal
	 * @param Enabled
	 * @param Seconds
	 * @return
	 */
	public final static String getKbdEnableDisableData(boolean Enabled, int Seconds) {
		return "\"" + 
			NetLinkParameterType.KeyboardToggle.getId() + "," +
				(Enabled ? "E" : "D") + "," + formatTMO(Seconds) + "\"";
	}

	/**
     * display message on the netlink terminal
	 * @param Seconds
	 * @param Line1
	 * @param Line2
	 * @param Line3
	 * @param Line4
	 * @return
	 */
	public final static StringBuilder getDisplayMessageData(int Seconds, String Line1, String Line2, String Line3, String Line4) {
		return new StringBuilder("\"")
			.append(NetLinkParameterType.DisplayMessage.getId()).append(",")
			.append(formatTMO(Seconds)).append(",")
			.append(Line1).append("~")
			.append(Line2).append("~")
			.append(Line3).append("~")
			.append(Line4).append("\"");
	}
	
	/**
     * formats a time in seconds as a string
	 * @param seconds time in seconds
	 * @return
	 */
	private final static String formatTMO(int seconds) { 
		return Integer.toString(seconds);
	}
	
	/**
     * change prompt when netlink terminal is performing some action
	 * @param netLinkPrompt
	 * @param Seconds
	 * @param line1
	 * @param line2
	 * @param line3
	 * @param line4
	 * @return
	 */
	public final static String getPromptChangeData(NetLinkPrompt netLinkPrompt, int Seconds, String line1, String line2, String line3, String line4) {
		return "\"" + NetLinkParameterType.PromptChange.getId() + "," + netLinkPrompt.getId() + "," + formatTMO(Seconds) + ","
				+ RegExPattern.PATTERN_COMMA.matcher(line1).replaceAll("\\\\,") + "~" + RegExPattern.PATTERN_COMMA.matcher(line2).replaceAll("\\\\,") + "~" 
				+ RegExPattern.PATTERN_COMMA.matcher(line3).replaceAll("\\\\,") + "~" + RegExPattern.PATTERN_COMMA.matcher(line4).replaceAll("\\\\,") + "\"";
	}		
	
	/**
     * returns the code used to open a session on the netlink terminal
	 * @return
	 */
	public final static String getOpenSession() {
		return "6";
	}	
	
	
}
