/*
 * Holds the English text of the cloud printing upload, login, payment, release and receipt pages
 * as public static final String constants, with no methods and no instance state. Most entries are
 * whole messages. Others are fragments that start or end with a space, a colon or an HTML entity
 * so that they can be joined with a field name, a number or a singular or plural noun. A few
 * constants are built from others, so editing a base string such as PRINTNAME_DESCRIPTION also
 * changes the messages composed from it, though not literals that merely repeat its wording.
 */
package com.valvizo.webaction.user.netZcoreCloudPrinting;

/**
 * Every value here is a compile-time constant, so Java copies it into the class files of any code
 * that reads it. After changing a string, recompile the callers too, or they keep showing the old
 * text.
 */
public class UploadMessage {
	//Please place your language translations here !
	//American English
	
	public static final String HI_LABEL = "Hi,";
	public static final String DEAR_CUSTOMER = "Dear Customer,";
	/**
	 * HI is HI_LABEL without the comma, for places that supply their own punctuation after it.
	 */
	public static final String HI= "Hi";
	public static final String FUNDS_LABLE = "Funds:";
	public static final String LOGOUT_LABEL = "LOGOUT";
	public static final String LATEST_UPLOADS_LABEL = "Latest uploads";
	public static final String DESCRIPTION_LABEL = "Description";
	public static final String BACK_LABEL = "BACK";
	
	//Form text
	public static final String USERNAME_DESCRIPTION = "UserName";
	public static final String PASSWORD_DESCRIPTION = "Password";
	/**
	 * PRINTNAME_DESCRIPTION and PASSCODE_DESCRIPTION are read by SET_PRINTNAME_PASSCODE_MSG and
	 * PASSWORD_NUMERIC_MSG below, so renaming a field label here changes those messages as well.
	 */
	public static final String PRINTNAME_DESCRIPTION = "PrintName";
	public static final String PASSCODE_DESCRIPTION = "PassCode";
	
	public static final String ENTER_VALID_URL_MSG = "Enter a Valid URL.";
	/**
	 * Begins with a space to follow a field name, for example PASSWORD_DESCRIPTION +
	 * IS_REQUIRED_LABEL gives "Password is required".
	 */
	public static final String IS_REQUIRED_LABEL = " is required";
	public static final String EMAIL_IS_REQUIRED_LABEL = "Enter a valid e-mail";
	public static final String WE_ARE_UNABLE_TO_PROCESS = "We are unable to process";
	public static final String PLEASE_SAVE_IT_AS_PDF_AND_THEN_SUBMIT = "Please save it as PDF and then, submit.";
	/**
	 * Spells out the same text that PRINTNAME_DESCRIPTION + IS_REQUIRED_LABEL would give but does
	 * not reference them, so it does not follow a change to PRINTNAME_DESCRIPTION.
	 */
	public static final String PRINTNAME_REQUIRED_MSG = "PrintName is required";
	public static final String SELECT_FILE_MSG = "Select a File to Submit.";
	/**
	 * Ends in &nbsp; so a size can be appended without a line break, for example "The file must
	 * be&nbsp;" + "5" + OR_LESS. The entity only works where the text is rendered as HTML; escaped
	 * output shows it literally.
	 */
	public static final String FILE_SIZE_MSG = "The file must be&nbsp;";
	/**
	 * Starts with &nbsp; to pair with FILE_SIZE_MSG around a number. Both fragments must keep
	 * their entities or the number runs into the words.
	 */
	public static final String OR_LESS = "&nbsp;MB or less.";
	public static final String FILE_TYPE_ERROR_MSG = "The accepted file formats are: PDF, DOC, DOCX, XLS, XLSX, TXT, LOG, PNG, JPEG,JPE, JIF, JFIF, JFI, and GIF.";
	/**
	 * FILE_QUANTITY_MSG and FILE_QUANTITY_MOBILE_MSG state the same one-file rule, once worded for
	 * dropping and once for selecting. SELECT_A_FILE_MSG and PLEASE_BROWSE_FILE_DESKTOP below
	 * split the same way into two wordings.
	 */
	public static final String FILE_QUANTITY_MSG =  "Drop Only 1 File.";
	public static final String FILE_QUANTITY_MOBILE_MSG =  "Select only 1 file.";
	/**
	 * Opens a length message. For example, THE + USERNAME_DESCRIPTION + MUST_BE_BETWEEN_6_64
	 * yields "The UserName length must be between 6 and 64 characters."
	 */
	public static final String THE = "The ";
	public static final String MUST_BE_BETWEEN_6_64 = " length must be between 6 and 64 characters.";
	public static final String MUST_BE_BETWEEN_3_64 = " length must be between 3 and 64 characters.";
	/**
	 * Unlike the two lines above, this ends without a unit or a period and with no trailing space,
	 * leaving room for a space plus CHARACTERS or DIGITS.
	 */
	public static final String MUST_BE_BETWEEN_6_10 = " length must be between 6 and 10";
	public static final String CHARACTERS = "characters";
	public static final String DIGITS = "digits";
	/**
	 * Carries no bounds and no trailing space, so whatever range text follows it must bring its
	 * own leading space.
	 */
	public static final String MUST_BE_BETWEEN = " length must be between";
	
	public static final String DRAG_DROP_MSG = "Drag and Drop a File Here";
	public static final String BROWSE_FOR_A_FILE_MSG = "Browse for a File";
	/**
	 * Ends in &nbsp; so the size value appended next stays on the same line in HTML.
	 */
	public static final String MAXIMUM_FILE_SIZE = "Maximum file size:&nbsp;";
	/**
	 * Same &nbsp; joining as MAXIMUM_FILE_SIZE, here for a page count.
	 */
	public static final String MAXIMUM_NUM_PAGES = "Please note: Max number of pages allowed is&nbsp;";
	public static final String SELECT_A_FILE_MSG = "CLICK HERE TO BROWSE";
	public static final String SELECT_A_FILE_MOBILE_MSG = "PRESS HERE TO BROWSE";
	public static final String TAP_HERE_MSG = "Browse for file";
	/**
	 * DRAG_DROP_REPLACE_EXISTING_MSG, REPLACE_ANOTHER_FILE_MSG and SELECT_A_DIFFERENT_FILE_MSG are
	 * the replacement-file counterparts of DRAG_DROP_MSG, SELECT_A_FILE_MSG and
	 * BROWSE_FOR_A_FILE_MSG.
	 */
	public static final String DRAG_DROP_REPLACE_EXISTING_MSG = "Drag and Drop Your File Here to replace existing file";
	public static final String REPLACE_ANOTHER_FILE_MSG = "REPLACE WITH ANOTHER FILE";
	public static final String SELECT_A_DIFFERENT_FILE_MSG = "Select a different file";
	public static final String NUMBER_COPIES_LABEL = "Copies";
	public static final String PAGES_LABEL = "Pages";
	public static final String GRAYSCALE = "Grayscale";
	public static final String COLOR = "Colour";
	public static final String MONOCHROME = "Monochrome";
	public static final String OPTIONS_LABEL = "Options";	
	public static final String DUPLEX_LABEL = "Duplex";
	/**
	 * There are two progress texts, one for the upload step and one for the processing step.
	 * PLEASE_WAIT_LABEL is the bare prefix they share.
	 */
	public static final String PLEASE_WAIT_PROCESSING_MSG = "Please wait... uploading...";
	public static final String PLEASE_WAIT_PROCESSING_2_MSG = "Please wait... processing...";
	public static final String PLEASE_WAIT_LABEL =  "Please wait...";
	public static final String SET_THE = "Set the ";
	/**
	 * This is a literal rather than SET_THE + PRINTNAME_DESCRIPTION + ".", so it does not track
	 * edits to those constants.
	 */
	public static final String SET_PRINTNAME_MSG =  "Set the PrintName.";
	/**
	 * A concatenation of constants is itself a constant expression. Its value is fixed at compile
	 * time as "Set the PrintName and PassCode.".
	 */
	public static final String SET_PRINTNAME_PASSCODE_MSG = SET_THE + PRINTNAME_DESCRIPTION + " " + "and" +  " " + PASSCODE_DESCRIPTION + ".";
	/**
	 * Evaluates to "PassCode must be numeric [0-9]". IS_NUMERIC on the next line is the same
	 * suffix, meant to follow any other field name.
	 */
	public static final String PASSWORD_NUMERIC_MSG = PASSCODE_DESCRIPTION + " must be numeric [0-9]";
	public static final String IS_NUMERIC = " must be numeric [0-9]";
	/**
	 * The bracketed ranges in these hints are display text only. Nothing in this class checks
	 * input against them.
	 */
	public static final String IS_ALPHANUMERIC = " is alphanumeric [0-9] or [a-Z]";
	public static final String PRINTNAME_NO_SPECIAL_CHARACTERS = "PrintName can have [a-Z] or [@._-]";
	public static final String CAN_HAVE_A_Z_OR = " can have [a-Z], [0-9], or [@._-]";
	public static final String JOB_FORWARDED_MSG = "Job forwarded to ReleaseStation.";
	public static final String FIND_NEAREST_MSG = "Please Find the one nearest you.";
	/**
	 * Ends in a space so a reference number can follow directly, as with FILE_NAME_LABEL,
	 * TOTAL_PAGES_LABEL and COLOR_PAGES_LABEL below.
	 */
	public static final String YOUR_REFERENCE_MSG =  "Reference number is ";
	public static final String FILE_NAME_LABEL = "File ";
	public static final String FAILED_TO_SUBMIT_MSG =  "Failed to submit a file! Try again.";
	public static final String TOTAL_PAGES_LABEL = "Total Pages ";
	public static final String COLOR_PAGES_LABEL = "Color Pages ";
	/**
	 * TOTAL_PAGES_2_LABEL and COLOR_PAGES_2_LABEL differ from the labels above only by the colon.
	 * Choose the pair whose punctuation fits where the value follows.
	 */
	public static final String TOTAL_PAGES_2_LABEL = "Total Pages: ";
	public static final String COLOR_PAGES_2_LABEL = "Color Pages: ";
	public static final String TOTAL_COST_LABEL = "Total Cost: ";
	public static final String COST_LABEL = "Cost";
	public static final String DATE_LABEL = "Date";
	public static final String NUMBER_COPIES_RESPONSE_LABEL = "Number of Copies: ";
	public static final String ENTER_URL = "Enter a URL";
	public static final String EG_OR_ADD_URL = "eg.: https://www.google.com (provide a publicly available URL)";
	/**
	 * The trailing space lets the next option text follow, as in OR_LABEL + ENTER_URL giving "OR
	 * Enter a URL".
	 */
	public static final String OR_LABEL = "OR ";
	public static final String PLEASE_BROWSE_FILE_DESKTOP =  "Please Browse for a File, Enter a URL, or Drag and Drop a File Here";
	public static final String PLEASE_BROWSE_FILE_MOBILE = "Please Browse for a File or Enter a URL";
	public static final String NO_FILE_SELECTED =  "No File Selected";
	public static final String ADDITIONAL_SETTINGS = "ADDITIONAL SETTINGS";
	public static final String NO_DOCUMENTS_AVAILABLE_LABEL =  "No Documents Available.";
	public static final String LOGIN_FAILED_MSG = "Login failed! Check your credentials.";
	public static final String CHOOSE_PRINT_LOCATION = "Choose Your Printer";
	public static final String PRINT_LOCATION = "Print Destination";
	public static final String LOGIN_LABEL = "LOGIN";
	public static final String ENTER_AS_GUEST_LABEL = "ENTER AS A GUEST";
	public static final String SIGNUP_LABEL = "SIGN UP";
	public static final String EMAIL  = "E-mail";
	public static final String ENTER_YOUR_EMAIL_ADDRESS_TO_SIGN_UP = "Enter your email address to sign up for a new account.";
	public static final String FIND_DESTINATION_ON_MAP = "FIND PRINTER ON THE MAP";
	public static final String SELECT_DESTINATION_ON_THE_LIST = "SELECT A DESTINATION ON THE LIST";
	public static final String SELECT_DESTINATION = "SELECT DESTINATION";
	public static final String LOADING = "LOADING...";
	public static final String INSTRUCTIONS = "Information";
	public static final String MESSAGE = "Message";
	public static final String ADDRESS = "Address";
	public static final String LOCATION = "Location";
	public static final String PRINTER_LOCATION_WEBSITE = "Printer location website";
	public static final String GET_DIRECTIONS = "Get directions";
	public static final String CUSTOMER = "CUSTOMER";
	public static final String CUSTOMER_LOWER = "Customer";
	public static final String WELCOME_TO = "Welcome to";
	public static final String CLOUD_PRINTING_DOT = "Cloud Printing.";
	public static final String CLOUD_PRINTING = "Cloud Printing";
	public static final String POWERED_BY = "Powered by";
	public static final String SITE_ADMINISTRATOR_LOGIN = "Site Administrator Login";
	public static final String USE_THIS_CODE_TO_OBTAIN_YOUR_DOCUMENT = "Use this ReleaseCode to obtain document submitted by a ValviZo Mobile user:";
	/**
	 * USE_THE, THIS, AND and PROVIDED_TO_OBTAIN are space-padded sentence pieces. For example,
	 * USE_THE + PASSCODE_DESCRIPTION + PROVIDED_TO_OBTAIN gives "Use the PassCode provided to
	 * obtain your document."
	 */
	public static final String USE_THE =  "Use the ";
	public static final String THIS =  " this ";
	public static final String AND =  " and ";
	public static final String PROVIDED_TO_OBTAIN = " provided to obtain your document.";
	public static final String EMPTY_FILE_MSG = "Empty file.";
	/**
	 * The ADD_TO_HOME texts contain HTML tags and escaped quotes. If the page escapes them, the
	 * tags show as literal text instead of bold and line breaks.
	 */
	public static final String ADD_TO_HOME_SAFARI =  "<b>Install this app</b>Tap<br>Select \"Add to Home Screen\". <br>Select \"Add\".";
	public static final String ADD_TO_HOME_CHROME =  "<b>Install this app</b>Tap<br>Select \"Add to Home screen\". <br>Select \"Add\" and then \"Add automatically\".";
	public static final String ADD_TO_HOME_OPERA =  "<b>Install this app</b>Tap<br>On the section \"Add to\", select \"Home screen\". <br>Select \"Add\" and then \"Add automatically\".";
	public static final String ADD_TO_HOME_FIREFOX =  "<b>Install this app</b>Tap</br>Select \"Add to Home Screen\". <br>Select \"Add\" and then \"Add automatically\".";
	public static final String REMIND_ME_LATER = "Remind me later";
	public static final String DONT_SHOW_ME_AGAIN = "Don't show me again";
	/**
	 * USE_YOUR is padded to join TO_OBTAIN_YOUR_DOCUMENT or TO_OBTAIN_YOUR_DOCUMENT_. The
	 * underscore variant ends in a colon, so it introduces a value shown after it.
	 */
	public static final String USE_YOUR =  "Use your ";
	public static final String TO_OBTAIN_YOUR_DOCUMENT =  " to obtain your document.";
	public static final String TO_OBTAIN_YOUR_DOCUMENT_ =  " to obtain your document:";
	/**
	 * These three messages cover unavailability at three levels: a single printer, every printer
	 * of a site, and every printer of a customer.
	 */
	public static final String DEVICE_NOT_AVAILABLE =  "This Cloud Printer is not available. Please contact your system administrator.";
	public static final String NO_DEVICE_FOR_SITE =  "This site doesn't have any Cloud Printer available. Please contact your system administrator.";
	public static final String NO_SITE_FOR_CUSTOMER =  "This customer doesn't have any Cloud Printer available. Please contact your system administrator.";
	public static final String CONTINUE = "CONTINUE";
	/**
	 * The trailing space takes a field name, as in ENTER_THE + EMAIL giving "Enter your E-mail".
	 */
	public static final String ENTER_THE =  "Enter your ";
	public static final String PAGE_RANGE_ACCEPTS = "Page range accepts only numbers, comma, and space";
	public static final String ACCOUNT_CREATED =  "Account created. You may now log in to your account.";
	/**
	 * Ends in a space so the fee amount can follow. DO_YOU_AGREE is the question that goes with
	 * it.
	 */
	public static final String THERE_IS_A_CONVENIENCE = "There is a convenience fee of ";
	public static final String DO_YOU_AGREE = "Do you accept?";
	public static final String FILL_OUT_THE_MANDATORY_FIELDS = "Fill out the mandatory fields";
	public static final String CARD_EXPIRED = "Card Expired";
	
	//Payment Funds
	public static final String YOU_MUST_DEPOSIT_AT_LEAST = "You must deposit at least:";
	/**
	 * Like the line above, this ends in a colon with no trailing space, so an amount joined to it
	 * needs its own leading space.
	 */
	public static final String YOU_MUST_NOT_DEPOSIT_MORE_THAN = "You may not deposit more than:";
	
	//Password Recovery
	public static final String YOUR_EMAIL = "Your E-mail";
	public static final String EMAIL_ME_A_RECOVERY_LINK = "E-mail me a recovery link";
	public static final String RECOVER_PASSWORD = "Recover Password";
	public static final String AN_EMAIL_HAS_BEEN_SENT = "An e-mail has been sent. Please click on the link when you receive it.";
	
	//Receipt Email
	public static final String SEND_RECEIPT_BY_EMAIL = "Send receipt by e-mail";

	public static final String PRINT_JOBS = "Print Jobs";
	public static final String NO_OF_PAGES = "# of Pages";
	public static final String PRINTING_COST = "Printing Cost";
	public static final String CONVENIENCE_FEE = "Convenience Fee";
	public static final String TOTAL_COST = "Total Cost";
	public static final String DOCUMENT_TITLE = "Document Title";
	public static final String AMOUNT_PAID = "Amount Paid";
	public static final String SUBMITTED = "Submitted";
	public static final String TRANSACTION_ID = "Transaction ID";
	/**
	 * THERE_IS pairs with PRINT_JOB_REMAINING and THERE_ARE with PRINT_JOBS_REMAINING. Neither
	 * side is padded, so a count between them needs spaces, for example "There are" + " 3 " +
	 * "print jobs remaining. Do you want to keep them?".
	 */
	public static final String THERE_IS =  "There is";
	public static final String THERE_ARE =  "There are";
	public static final String PRINT_JOB_REMAINING =  "print job remaining. Do you want to keep it?";
	public static final String PRINT_JOBS_REMAINING =  "print jobs remaining. Do you want to keep them?";
	public static final String USE_THE_FOLLOWING_INFORMATION = "Use the following information";
	/**
	 * The singular and plural forms both end in "the" without a space, so the destination name
	 * joined after them needs a leading space.
	 */
	public static final String YOU_HAVE_JUST_SUBMITTED_A_DOCUMENT =  "You have just paid for the job submitted to the";
	public static final String YOU_HAVE_JUST_SUBMITTED_SOME_DOCUMENTS = "You have just paid for the jobs submitted to the";
	/**
	 * SEND_THE has a trailing space for PRINT_JOB_LOWER or PRINT_JOBS_LOWER, and BY_EMAIL finishes
	 * that sentence.
	 */
	public static final String SEND_THE =  "To send the ";
	public static final String BY_EMAIL =  "by e-mail";
	/**
	 * Both click prompts end in a space and take PRINT_JOB_LOWER or PRINT_JOBS_LOWER to match the
	 * job count.
	 */
	public static final String CLICK_ON_THE_LINK_BELOW_TO_RELEASE_YOUR_ =  "Click on the link below to release your ";
	public static final String CLICK_ON_THE_BUTTON_BELOW_TO_RELEASE_YOUR_ =  "Click on the button below to release your ";
	public static final String PRINT_JOBS_LOWER = "print jobs";
	public static final String PRINT_JOB_LOWER = "print job";
	/**
	 * Choose between these by job count. Neither has padding, and AT below has none either, so
	 * spaces must be added around the destination and location joined to them.
	 */
	public static final String JOBS_RELEASED_TO = "The jobs have been released to";
	public static final String JOB_RELEASED_TO = "The job has been released to"; 
	public static final String AT =  "at";
	public static final String THANK_YOU = "Thank you";
	public static final String RELEASE = "Push to Print";
	public static final String CHECK_YOUR_EMAIL_FOR_RELEASE_INFO = "Check your e-mail for the release info.";
	public static final String NOW_RELEASING = "Now releasing...";
	public static final String AN_ERROR_OCCURED_WHILE_RELEASING_THE_JOB_ = "Job has already been released.";
	public static final String PROVIDE_YOUR_EMAIL_TO_RECEIVE_THE_RELEASE_INFORMATION = "Provide e-mail for release info";
	public static final String HERE_IS_YOUR_RECEIPT = "Here is your receipt.";
	public static final String TRANSACTION_SUMMARY = "Transaction Summary";
	public static final String AUTO_DISCARDED = "Auto-discarded";
	public static final String FREE = "Free";
	/**
	 * The trailing <br> puts the address that follows on its own line when rendered as HTML.
	 */
	public static final String IS_THIS_EMAIL_CORRECT = "Is this e-mail correct?<br>";
	
	/**
	 * There are three variants of the same warning, chosen by what the e-mail address is needed
	 * for: releasing jobs, receiving release information, or receiving the receipt.
	 */
	public static final String YOU_MUST_ENSURE_RELEASE = "You must ensure address is correct in order to release jobs.";
	public static final String YOU_MUST_ENSURE_RECEIVE = "You must ensure address is correct in order to receive the release information.";
	public static final String YOU_MUST_ENSURE_RECEIVE_RECEIPT = "You must ensure address is correct in order to receive the receipt.";
	
	public static final String RELEASE_INFO = "Release Info";
	
	public static final String WARNING_ENSURE_NEAR_THE_PRINTER = "Warning: Ensure you are near the printer and ready to collect your printout";

}
