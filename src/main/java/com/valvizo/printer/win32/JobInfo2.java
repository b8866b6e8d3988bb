package com.valvizo.printer.win32;

import com.valvizo.util.XmlUtils;
import com.valvizo.value.MetricPaperSize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;

/**
 * Job details filled from XML or setters; a field keeps its initial value unless a usable value
 * replaces it.
 */
public class JobInfo2
    {

    public JobInfo2(){
    }

    /**
     * A missing, blank or unparseable element leaves the field unchanged, so defaults survive
     * partial input and parse errors are swallowed.
     */
    public void populateFromXML(Node xmlNode){
        String data = XmlUtils.getChildText(xmlNode, "JobID");
        if(data!=null && data.trim().length()>0){
            try { this.jobId = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "PrinterName");
        if(data!=null && data.trim().length()>0){ this.printerName = data; }

        data = XmlUtils.getChildText(xmlNode, "MachineName");
        if(data!=null && data.trim().length()>0){ this.machineName = data; }

        data = XmlUtils.getChildText(xmlNode, "MachineIP");
        if(data!=null && data.trim().length()>0){ this.machineIP = data; }

        data = XmlUtils.getChildText(xmlNode, "UserName");
        if(data!=null && data.trim().length()>0){ this.userName = data; }

        data = XmlUtils.getChildText(xmlNode, "Document");
        if(data!=null && data.trim().length()>0){ this.documentTitle = data; }

        data = XmlUtils.getChildText(xmlNode, "NotifyName");
        if(data!=null && data.trim().length()>0){ this.notifyName = data; }

        data = XmlUtils.getChildText(xmlNode, "DataType");
        if(data!=null && data.trim().length()>0){ this.dataType = data; }

        data = XmlUtils.getChildText(xmlNode, "PrintProcessor");
        if(data!=null && data.trim().length()>0){ this.printProcessor = data; }

        data = XmlUtils.getChildText(xmlNode, "Parameters");
        if(data!=null && data.trim().length()>0){ this.printProcessorParams = data; }

        data = XmlUtils.getChildText(xmlNode, "DriverName");
        if(data!=null && data.trim().length()>0){ this.driverName = data; }

        data = XmlUtils.getChildText(xmlNode, "Status");
        if(data!=null && data.trim().length()>0){
            try { this.statusBits = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "StatusDesc");
        if(data!=null && data.trim().length()>0){ this.statusDesc = data; }

        data = XmlUtils.getChildText(xmlNode, "Priority");
        if(data!=null && data.trim().length()>0){
            try { this.priority = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Position");
        if(data!=null && data.trim().length()>0){
            try { this.position = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "StartTime");
        if(data!=null && data.trim().length()>0){
            try { this.earliestPrintTime = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "UntilTime");
        if(data!=null && data.trim().length()>0){
            try { this.latestPrintTime = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "TotalPages");
        if(data!=null && data.trim().length()>0){
            try { this.totalPages = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Submitted");
        if(data!=null && data.trim().length()>0){
            setSubmittedTimeFromString(data);
        }

        data = XmlUtils.getChildText(xmlNode, "ElapsedTime");
        if(data!=null && data.trim().length()>0){
            try { this.elapsedTime = Long.parseLong(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "PagesPrinted");
        if(data!=null && data.trim().length()>0){
            try { this.pagesPrinted = Long.parseLong(data); }
            catch(Exception ex){}
        }
    
        data = XmlUtils.getChildText(xmlNode, "Orientation");
        if(data!=null && data.trim().length()>0){
            // Only the first character is kept, for example "Landscape" becomes 'L'.
            try { this.orientation = data.charAt(0); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "PaperLength");
        if(data!=null && data.trim().length()>0){
            try { this.paperLength = Integer.parseInt(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "PaperWidth");
        if(data!=null && data.trim().length()>0){
            try { this.paperWidth = Integer.parseInt(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Copies");
        if(data!=null && data.trim().length()>0){
            try { this.copies = Integer.parseInt(data); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "PrintQuality");
        if(data!=null && data.trim().length()>0){
            try { this.printQuality = data.charAt(0); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Color");
        if(data!=null && data.trim().length()>0){
            // Only "Y" or "y" sets color; any other nonblank text, such as "Yes", sets it to
            // false.
            try { this.color = (data.toUpperCase()).equals("Y"); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Duplex");
        if(data!=null && data.trim().length()>0){
            // Only a value starting with uppercase 'S' sets duplex; a lowercase 's' gives false.
            try { this.duplex = 'S' == (data.charAt(0)); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Collate");
        if(data!=null && data.trim().length()>0){
            try { this.collated = (data.toUpperCase()).equals("Y"); }
            catch(Exception ex){}
        }

        data = XmlUtils.getChildText(xmlNode, "Size");
        if(data!=null && data.trim().length()>0){
            try { this.byteSize = Long.parseLong(data); }
            catch(Exception ex){}
        }
    }

    /**
     * Wraps the fragment in a PrintJob root so sibling elements form one document; a parse failure
     * leaves every field unchanged.
     */
    public void populateFromXML(String xmlContent)
    {
        try
        {
            populateFromXML( XmlUtils.loadXMLString("<PrintJob>"+xmlContent+"</PrintJob>").getDocumentElement());
        }
        catch(Exception ex){}
    }

    /*
     * This is the Spooler job identification number for the job.
     */

    private long jobId = -1;
    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    /*
     * The printer which the job is sent to
     */

    private String printerName = "";
    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }
    
    /*
     * The machine which generated the Job (domain / hostname)
     */
    
    private String machineName = "";
    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }
    
    /*
     * The machine IP address which generated the Job (xx.xx.xx.xx ip address)
     */
    
    private String machineIP = "";
    public String getMachineIP() {
        return machineIP;
    }

    public void setMachineIP(String machineIP) {
        this.machineIP = machineIP;
    }
    
    /*
     * The name of the user who submitted the Job, as known by Windows NT
     * domain / local computer name
     */
    
    private String userName = "";
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /*
     * The document name (title / filename) belonging to the Job. This field
     * is subject to the restriction that the text strings be ANSI
     */
    
    private String documentTitle = "";
    public String getDocumentTitle() {
        return documentTitle;
    }

    public void setDocumentTitle(String documentTitle) {
        this.documentTitle = documentTitle;
    }
    
    /*
     * Specifies the name of the Win32-based application which generated the
     * Job. This field is subject to the restriction that the text strings be
     * ANSI.
     */
    
    private String notifyName = "";
    public String getNotifyName() {
        return notifyName;
    }
    
    public void setNotifyName(String notifyName){
        this.notifyName = notifyName;
    }

    /*
     * The name of the data type specified when the Job was created.
     */
    
    private String dataType = "";
    public String getDataType(){
        return dataType;
    }
    
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    
    /*
     * The name of the print processor handling the Job. This field is subject
     * to the restriction that the text strings should be ANSI.
     */
    
    private String printProcessor = "";
    public String getPrintProcessor() {
        return printProcessor;
    }

    public void setPrintProcessor(String printProcessor) {
        this.printProcessor = printProcessor;
    }
    
    /*
     * The parameters and Job control codes for a particular print processor.
     * This field is subject to the restriction that the text strings are ANSI
     */
    
    private String printProcessorParams = "";
    public String getPrintProcessorParams() {
        return printProcessorParams;
    }

    public void setPrintProcessorParams(String printProcessorParams) {
        this.printProcessorParams = printProcessorParams;
    }
    
    /*
     * The name of the driver used by the printer. This field is subject to the
     * restriction that the text strings be ANSI
     */
    
    private String driverName = "";
    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }
    
    /*
     * The combination of bits, corresponding to status values defined for
     * the Status member of the JOB_INFO_1 structure.
     */
    
    private long statusBits = 0;
     public long getStatusBits() {
        return statusBits;
    }

    public void setStatusBits(long statusBits) {
        this.statusBits = statusBits;
    }
    
    /*
     * The description of the status of the Job.
     */
    
    private String statusDesc = "";
    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /*
     * The priority of the Job.
     */
    
    private long priority = 0;
    public long getPriority(){
        return priority;
    }
    
    public void setPriority(long priority) {
        this.priority = priority;
    }
    
    /*
     * The position of the Job in the print queue.
     */
    
    private long position = 0;
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /*
     * earliestPrintTime is the earliest time, from Greenwich mean time
     * represented as the elapsed minutes from midnight (00:00), that the
     * Job may be printed. If this member is zero, the Job may be printed
     * at any time.
     */
    
    private long earliestPrintTime = 0;
    public long getEarliestPrintTime(){
        return earliestPrintTime;
    }
    
    public void setEarliestPrintTime(long earliestPrintTime){
        this.earliestPrintTime = earliestPrintTime;
    }
    
    /*
     * latestPrintTime is the latest time, from Greenwich mean time
     * represented as the elapsed minutes from midnight (00:00), that the
     * Job may be printed. If this member is zero, then the Job may be 
     * printed at any time (i.e. there is no 'latest' time)
     */
    
    private long latestPrintTime = 0;
    public long getLatestPrintTime() {
        return latestPrintTime;
    }

    public void setLatestPrintTime(long latestPrintTime) {
        this.latestPrintTime = latestPrintTime;
    }        
    
    /*
     * totalPages specifies the total number of pages of the Job.
     */
    
    private long totalPages = 0;
    public long getTotalPages(){
        return totalPages;
    }
    
    public void setTotalPages(long totalPages) {
        this.totalPages = totalPages;
    }
    
    /*
     * The size, in bytes, of the Job.
     */
    
    private long byteSize = 0;
    public long getByteSize(){
        return byteSize;
    }
    
    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }
    
    /**
     * Defaults to the time the object was created.
     */
    private Date submittedTime = new Date();
    public Date getSubmittedTime(){
        return submittedTime;
    }

    public void setSubmittedTime(Date submittedTime){
        this.submittedTime = submittedTime;
    }
    
    // A value of at most 8 characters is a time of day only; today's date is prefixed
    public void setSubmittedTimeFromString(String submittedTimeString){
        // For example "14:05:09" becomes today's date plus that time, such as
        // "2024-03-01-14:05:09". Any string that does not parse sets the time to now instead of
        // failing.
        try
        {
            if(submittedTimeString.length() <= 8){
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd-");
                String date = df.format(new Date());
                submittedTimeString = date + submittedTimeString;
            }
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            this.submittedTime = df.parse(submittedTimeString);
        } 
        catch (Exception ex)
        {
            this.submittedTime = new Date();
        }
    }
    
    private long elapsedTime = 0;
    public long getElapsedTime(){
        return elapsedTime;
    }
    
    public void setElapsedTime(long elapsedTime){
        this.elapsedTime = elapsedTime;
    }
    
    /*
     * The number of pages of the Job that have been printed
     */
    
    private long pagesPrinted = 0;
    public long getPagesPrinted(){
        return pagesPrinted;
    }
    
    public void setPagesPrinted(long pagesPrinted){
        this.pagesPrinted = pagesPrinted;
    }
    
    /*
     * The paper orientation of the document (Portrait or Landscape)
     */

    private char orientation = 'P';
    public char getOrientation(){
        return orientation;
    }
    
    public void setOrientation(char orientation){
        this.orientation = orientation;
    }

    /*
     * The vertical paper length (in inches)
     */
    
    private int paperLength = MetricPaperSize.getDefaultPaperSize().getHeightInInches();
    public int getPaperLength(){
        return paperLength;
    }
    
    public void setPaperLength(int paperLength) {
        this.paperLength = paperLength;
    }
    
    /*
     * The horizontal paper width (in inches)
     */
    
    private int paperWidth = MetricPaperSize.getDefaultPaperSize().getWidthInInches();
    public int getPaperWidth(){
        return paperWidth;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }
    
    /*
     * The number of printed copies of the Job.
     */
    
    private int copies = 1;
    public int getCopies(){
        return copies;
    }
    
    public void setCopies(int copies){
        this.copies = copies;
    }
    
    /*
     * The print quality of the Job (H/M/L)
     */
    
    private char printQuality = 'M';
    public char getPrintQuality() {
        return printQuality;
    }
    
    public void setPrintQuality(char printQuality){
        this.printQuality = printQuality;
    }
    
    /*
     * Whether the job is printed in color or black and white
     */
    
    private boolean color = false;
    public boolean isColor(){
        return color;
    }
    
    public void setColor(boolean color){
        this.color = color;
    }
    
    /*
     * Whether the job is printed in duplex mode
     */
    
    private boolean duplex = false;
    public boolean isDuplex() {
        return duplex;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }
    
    /*
     * Whether job pages should be collated
     */
    
    private boolean collated = false;
    public boolean isCollated() {
        return collated;
    }

    public void setCollated(boolean collated){
        this.collated = collated;
    }       
}
