/*
 * Builds banner page text from a template filled with print job data. The template's first line
 * holds a single delimiter character. In the rest, each delimiter plus one token letter or digit
 * is replaced by job fields, dates, a form feed, a hex-coded character, file contents or blank
 * lines, and other characters are copied as they are. getBannerContent finds the delimiter,
 * generates the content once and caches it.
 */
package com.valvizo.pagecount.common;

import com.valvizo.value.PrintJob;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class BannerPage {
	// Tokens
	private static final char 			USER_NAME_TOKEN                      	= 'N';  
	private static final char 			JOB_NUM_TOKEN                        	= 'I';
	private static final char 			JOB_DATE_TOKEN                       	= 'D';
	private static final char 			JOB_TIME_TOKEN                       	= 'T';
	private static final char 			PRINT_ALL_TOKEN                      	= 'L';
	private static final char 			PAGE_EJECT_TOKEN                     	= 'E';
	private static final char 			ASCII_TOKEN                          	= 'H';
	private static final char 			FILENAME_TOKEN                       	= 'F';
	private static final char 			BLOCK_START_TOKEN                    	= 'B';
	private static final char 			BLOCK_SINGLE_TOKEN                   	= 'S';
	private static final char 			BLOCK_DOUBLE_TOKEN                   	= 'M';
	private static final char 			BLOCK_END_TOKEN                      	= 'U';
	private static final char 			MACHINE_NAME_TOKEN                   	= 'O';
	private static final char 			PAIDBY_USERNAME_TOKEN                	= 'A';
	private static final char 			JOB_PRICE_TOKEN                      	= 'P';

	private String						bannerTemplate							= null;
	private String						bannerContent							= null;	
	private PrintJob					printJob								= null;
	/**
	 * Both formats are read only during the first getBannerContent call, so setters have no effect
	 * on content already cached.
	 */
	private DateFormat					dateFormat								= new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * K is the 0 to 11 hour, so half past noon prints as 0:30:00 PM.
	 */
	private DateFormat					timeFormat								= new SimpleDateFormat("K:mm:ss aaa");
	
	public BannerPage(String bannerTemplate, PrintJob printJob) {
		this.bannerTemplate = bannerTemplate;
		this.printJob = printJob;
	}
	
	public String getBannerContent() throws RuntimeException
	{
		// Content is built once; later calls return the cached string even if a format was
		// replaced meanwhile.
		if (bannerContent == null)
		{
			char delim = determineDelimiter();
			bannerContent = generateContent(delim);
		}
	
		return bannerContent;
	
	}

	private String generateContent(char delim) throws RuntimeException
	{
		if (bannerTemplate == null)
			throw new RuntimeException("Cannot read from a null banner template.");
	
		if(printJob == null)
			throw new RuntimeException("Cannot populate template with a null print job.");
	
		String token = null;
		StringBuilder contentBuffer = new StringBuilder();
	
		// Skip the very first line with the delimiter.
		char currentChar;
		char currentToken = '\0';
		// Starts just past the first newline; with no newline, indexOf gives -1 and scanning
		// starts at 0, including the delimiter line.
		int pos = bannerTemplate.indexOf('\n') + 1;
		while(pos < bannerTemplate.length()){
			currentChar = bannerTemplate.charAt(pos);
			
			if(currentChar != delim){
				// Not a token. Just keep copying character.
				contentBuffer.append(currentChar);
			}
			else{
				// Token detected.
				pos++;
				currentToken = bannerTemplate.charAt(pos);
				
				switch(currentToken){
					case USER_NAME_TOKEN:
						contentBuffer.append(printJob.getUserName());
						break;
					case JOB_NUM_TOKEN:
						contentBuffer.append(printJob.getJobNo());
						break;
					case JOB_DATE_TOKEN:
						// Without a submission time, the current time is used.
						if (printJob.getSubmitted() == null)
						{
							contentBuffer.append(dateFormat.format(new GregorianCalendar().getTime()));
						}
						else
						{
							contentBuffer.append(dateFormat.format(new Date(printJob.getSubmitted().getTime())));
						}
						break;
					case JOB_TIME_TOKEN:
						if (printJob.getSubmitted() == null)
						{
							contentBuffer.append(timeFormat.format(new GregorianCalendar().getTime()));
						}
						else
						{
							contentBuffer.append(timeFormat.format(new Date(printJob.getSubmitted().getTime())));
						}
						break;
					case PRINT_ALL_TOKEN:
						// Don't do anything.
						break;
					case PAGE_EJECT_TOKEN:
						// Character 12 is the form feed that ejects the page.
						contentBuffer.append((char)12);
						break;
					case ASCII_TOKEN:
						// The two characters after the token are read as hex, so with % as
						// delimiter %H41 appends character 65, 'A'. Bad hex appends nothing, but
						// the two characters are still skipped.
						token = bannerTemplate.substring(pos + 1, pos + 3);
						pos += 2;
						try{
							
							int ascii = Integer.parseInt(token, 16);
							contentBuffer.append((char)(ascii & 0xFF));
						}
						catch(NumberFormatException ex){
							// Can't understand hexadecimal number. Just ignore.
						}
						break;
					case FILENAME_TOKEN:
						// The rest of the line after the token is the file name; each byte of that
						// file is appended as one char.
						int newlinePos = bannerTemplate.indexOf('\n', pos);
						if(newlinePos == -1)
							newlinePos = bannerTemplate.length();
						String filename = bannerTemplate.substring(pos + 1,newlinePos);
						while(filename.charAt(filename.length() - 1) == '\r' || filename.charAt(filename.length() - 1) == '\n'){
							filename = filename.substring(0,filename.length() - 1);
						}
						filename = filename.trim();
						
						try {
							try (FileInputStream fis = new FileInputStream(filename)) {
								int b;
								while ((b=fis.read()) != -1){
									contentBuffer.append((char)(b & 0xFF));
								}
							}
						} catch (IOException ex) {
							// A read failure puts the error text into the banner instead of
							// stopping generation.
							contentBuffer.append("Error reading file: ").append(ex.getMessage());
						}
						// Jumping to the newline lets the loop's pos++ step past it, so the line
						// break after the file name is not copied.
						pos = newlinePos;
						break;
					case PAIDBY_USERNAME_TOKEN:
						contentBuffer.append(printJob.getValviZoUsername());
						break;
					case MACHINE_NAME_TOKEN:
						contentBuffer.append(printJob.getMachineName());
						break;
					case JOB_PRICE_TOKEN:
						contentBuffer.append(printJob.getTotalCost());
						break;
					case BLOCK_START_TOKEN:
					case BLOCK_SINGLE_TOKEN:
					case BLOCK_DOUBLE_TOKEN:
					case BLOCK_END_TOKEN:
						// Ignore the column block tokens.
						break;
					default:
						if(Character.isDigit(currentToken)){
							// A digit n emits n+1 newlines, so %3 appends four.
							int linesToSkip = Character.getNumericValue(currentToken) + 1;
							while(linesToSkip > 0){
								contentBuffer.append('\n');
								linesToSkip--;
							}
						}
						else{
							// Any other token aborts generation.
							throw new RuntimeException("Invalid token '" + currentToken + "' at position " + pos);
						}
				}
				
			}
			// Advances past the plain character, or past the last character the token consumed.
			pos++;
		}
		
		return contentBuffer.toString();
	}
	
	private char determineDelimiter() throws RuntimeException
	{
		if (bannerTemplate == null)
			throw new RuntimeException("Cannot read from a null banner template.");
	
		String firstLine = null;
		try (BufferedReader buffReader = new BufferedReader(new StringReader(bannerTemplate))) {
			firstLine = buffReader.readLine();
		}
		catch (Exception e) {
			throw new RuntimeException("Unexpected error occurred.", e);
		}
	
		// The trimmed first line may hold at most one character, and the delimiter is that line's
		// first character.
		if (firstLine == null || firstLine.trim().length() > 1)
			throw new RuntimeException("The delimiter must be on the very first line and must be a single character.");
	
		return firstLine.charAt(0);
	}

	public String getBannerTemplate() {
		return bannerTemplate;
	}
	
	public PrintJob getPrintJob()
	{
		return printJob;
	}
	
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public DateFormat getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(DateFormat timeFormat) {
		this.timeFormat = timeFormat;
	}
}
