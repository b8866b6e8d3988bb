/*
 * Reads CSV text from a file, string or stream: the first line becomes the header, mapped from
 * column name to index, and each later record is assembled by readCSVLine, which keeps line breaks
 * inside quotes, then split into trimmed fields by parseRecord. Beside the rows it keeps sets that
 * callers fill while checking rows: card numbers and account IDs seen, those marked duplicate, and
 * records with an issue. All this state is created in loadRecords, so open must run before any
 * accessor, and each open starts afresh.
 */
package com.valvizo.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CSVFile {
	public static final char ESCAPE_NEXT = '\\';
	public static final char TEXT_DELIM = '"';
	public static final char FIELD_DELIM = ',';
    public static final int INVALID_FIELD_INDEX = -1;

	private String []aHeader = null;
	private Map<String, Integer> header = null;
	private List<String []> arRecords = null;
	private Map<String, String []> recordsWithIssue = null;
    /**
     * These maps store each key as its own value; only key membership is ever read.
     */
    private Map<String, String> cardNumbers = null;
    private Map<String, String> accountIDs = null;
    private Map<String, String> duplicateAccountIDs = null;
    private Map<String, String> duplicateCardNumbers = null;
	
	public void open(File f) throws IOException {
		loadRecords(f);
	}
	
	public void open(String s) throws IOException {
		loadRecords(s);
	}

	/**
	 * Closing the wrapping reader also closes the given stream; bytes are decoded with the
	 * platform default charset.
	 */
	public void open(InputStream inputStream) throws IOException {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			loadRecords(br);
		}
	}
	
	private void loadRecords(String s) throws IOException {
		try (BufferedReader br = new BufferedReader(new StringReader(s))) {
			loadRecords(br);
		}
	}
	
	private void loadRecords(File f) throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			loadRecords(br);
		}
	}

	private void loadRecords(BufferedReader br) throws IOException {
		recordsWithIssue = new HashMap<>();
        accountIDs = new HashMap<>();
        duplicateAccountIDs = new HashMap<>();
        cardNumbers = new HashMap<>();
        duplicateCardNumbers = new HashMap<>();
		header = new HashMap<>();
		String record;
		// The header is read with readLine, so it cannot span lines; empty input gives null here
		// and parseRecord then throws NullPointerException. A repeated column name maps to its
		// last index.
		aHeader = parseRecord(br.readLine());
		for (int i=0; i<aHeader.length; i++) {
			header.put(aHeader[i], i);
		}

		arRecords = new ArrayList<>();
		while ((record = readCSVLine(br)) != null) {
			if(record.length() >0) {
				arRecords.add(parseRecord(record));
			}
		}
	}
	
	/**
	 * Parses one CSV record into an array of fields. Handles quoted text etc.
	 */
	private String [] parseRecord(String record) {
		char c;
		boolean escapeNext = false;
		boolean inText = false;
		int pos;
		List<String> arFields = new ArrayList<>();
		StringBuilder sbField = new StringBuilder(255);

		// Quotes are dropped and only switch comma handling, and a backslash copies the next
		// character as is; e.g. a,"b,c",d\"e yields a, b,c and d"e.
		for (pos=0; pos < record.length(); pos++) {
			c = record.charAt(pos);

			if (escapeNext) {
				sbField.append(c);
				escapeNext = false;
			} else if (c == ESCAPE_NEXT) {
				escapeNext = true;
			} else if (c == TEXT_DELIM) {
				inText = !inText;
			} else if (!inText && c == FIELD_DELIM) {
				arFields.add(sbField.toString().trim());
				sbField.delete(0, sbField.length());
			} else {
				sbField.append(c);
			}
		}
		// The last field is added after the loop, so a trailing comma yields a final empty field.
		arFields.add(sbField.toString().trim());
		String [] retval = new String[0];

		return arFields.toArray(retval);
	}
	
	/**
	 * Buffer reused by every readCSVLine call and cleared at its start.
	 */
	protected StringBuilder sb = new StringBuilder();

	/**
	 * reads one line of CSV file e.g. one CSV record.
	 * Note that we have to handle multiline records here.
	 */
    protected String readCSVLine( Reader r ) throws IOException {
        char stringDelimiter = '"';
        char fieldDelimiter = ',';

        boolean inQuotes = false;
        int c, lastc = 0;
		sb.delete(0, sb.length());
        while ((c = r.read()) != -1) {
            // A doubled quote flips the state back after the first quote flipped it, so "" keeps
            // the current quote state and both characters stay in the record.
            if ((char)lastc == stringDelimiter && (char)c == stringDelimiter) {
                inQuotes = !inQuotes;
                sb.append((char) (c & 0x00ff));
                lastc = c;
                continue;
            }

            // A line break ends the record only outside quotes and after some text; leading
            // breaks, such as the LF after a CR, are skipped.
            if ( c == '\n' || c == '\r' ) {
                if ( sb.length() > 0 ) {
                    if (!inQuotes) {
                        break;
                    }
                }
                else {
                    continue;
                }
            } else {
                // Other control characters, such as tabs, are dropped.
                if ( c < 32 && (char)(c & 0x00ff) != fieldDelimiter ) {
                    continue;
                }
            }

            if ( (char)lastc != '\\' && (char)c == stringDelimiter ) {
                inQuotes = !inQuotes;
            }
            sb.append( (char)c );
            lastc = c;
        }

        // Null only when the stream ended with nothing buffered, so a last line without a line
        // break is still returned.
        if ( c == -1 && sb.length() == 0)
            return null;

        return sb.toString();
    }

	public String[] getHeader(){
		return aHeader;
	}

	public List<String> getHeaderAsList(){
		return Arrays.asList(aHeader);
	}

	/**
	 * Unknown names give -1, which getValue(row, fieldName) would use as an index and fail with
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getFieldNo(String fieldName) {
		if(!header.containsKey(fieldName)){
			return INVALID_FIELD_INDEX;
		}
		return header.get(fieldName);
	}
	
	public int getRowCount() {
		return arRecords.size();
	}
	
	public String [] getRecord(int row) {
		return arRecords.get(row);
	}
	
	/**
	 * Row 0 is the first record after the header; a row shorter than col throws.
	 */
	public String getValue(int row, int col) {
		return arRecords.get(row)[col];
	}
	
	public String getValue(int row, String fieldName) {
		return arRecords.get(row)[getFieldNo(fieldName)];
	}

    public void updateCardNumber(String cardNumber) {
        cardNumbers.put(cardNumber, cardNumber);
    }

    public boolean isCardNumberAlreadyProcessed(String cardNumber) {
        return cardNumbers.containsKey(cardNumber);
    }

    public void updateAccountID(String accountID) {
        accountIDs.put(accountID, accountID);
    }

    public boolean isDuplicateAccountID(String accountID) {
        return duplicateAccountIDs.containsKey(accountID);
    }

    /**
     * A repeated identifier replaces the record stored before.
     */
    public void putRecordsWithIssue(String issueIdentifier, String[] record) {
        recordsWithIssue.put(issueIdentifier, record);
    }

    public boolean isAnyRecordWithIssue() {
        return recordsWithIssue.size() > 0;
    }

    public Map<String, String[]> getRecordsWithIssues() {
        return recordsWithIssue;
    }

    public void putDuplicateAccountID(String accountID) {
        duplicateAccountIDs.put(accountID, accountID);
    }

    public void putDuplicateCardNumber(String cardNumber) {
        duplicateCardNumbers.put(cardNumber, cardNumber);
    }

    /**
     * Checks the set filled by updateAccountID, not the one filled by putDuplicateAccountID.
     */
    public boolean isAccountIDAlreadyProcessed(String accountID){
        return accountIDs.containsKey(accountID);
    }

    public boolean isDuplicateCardNumber(String cardNumber) {
        return duplicateCardNumbers.containsKey(cardNumber);
    }
}
