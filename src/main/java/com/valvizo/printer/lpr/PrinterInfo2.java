/*
 * Supplies printer details to IPrinterInfo2 callers from two sources: text values looked up across
 * three maps in priority order, and numeric values read from child elements of an XML node.
 * setHashMaps must be called before any getter that goes through getValue, because the maps are
 * read directly; setXMLNode supplies the node for the numeric getters. Each numeric getter returns
 * 0 when the child text does not parse as a long, and getStatus returns PrinterStatus.Unknown
 * instead. Several interface getters return fixed empty strings or null.
 */
package com.valvizo.printer.lpr;

import com.valvizo.printer.IPrinterInfo2;
import com.valvizo.printer.win32.PrinterStatus;
import com.valvizo.util.XmlUtils;

import java.util.Map;

import org.w3c.dom.Node;

public class PrinterInfo2 implements IPrinterInfo2
{
    /**
     * Lowest-priority source in getValue, consulted only when neither settings nor configs
     * contains the key.
     */
    private Map<String, String> defaults;
    private Map<String, String> configs;
    private Map<String, String> settings;
    private Node xmlNode = null;
    
    public PrinterInfo2(){ }
    
    public void setXMLNode(Node xmlNode){
        this.xmlNode = xmlNode;
    }
    
    public void setHashMaps(Map<String, String> defaults, Map<String, String> configs, Map<String, String> settings){
        this.defaults = defaults;
        this.configs = configs;
        this.settings = settings;
    }
    
    /**
     * Checks settings, then configs, then defaults, so a settings entry overrides the same key
     * elsewhere; a key found in none of them yields an empty string rather than null. Because
     * containsKey decides, a key mapped to null returns null.
     */
    public String getValue(String value){
       if(this.settings.containsKey(value)) return this.settings.get(value); 
       else if(this.configs.containsKey(value)) return this.configs.get(value); 
       else if(this.defaults.containsKey(value)) return this.defaults.get(value); 
       return "";
    }
    
    public boolean getBoolean(String key){
        String value = getValue(key);
        // Boolean.valueOf is true only for "true" in any case, so a missing key (empty string) or
        // a value such as "yes" gives false.
        return Boolean.valueOf(value);
    }
    
    @Override
    public String getServerName() { return null; }

    @Override
    public String getPrinterName() {
        return getValue("printername");
    }

    @Override
    public String getShareName() { return getValue("printername"); }

    @Override
    public String getPortName() { return ""; }

    @Override
    public String getDriverName() { return ""; }

    @Override
    public String getComment() { return ""; }

    @Override
    public String getLocation() { return ""; }

    @Override
    public String getSepFile() { return ""; }

    @Override
    public String getPrintProcessor() {
        return "";
    }

    @Override
    public String getDataType() { return ""; }

    @Override
    public String getParameters() { return ""; }

    @Override
    public long getAttributes() {
        try{
            // Long.parseLong throws NumberFormatException for null, blank or non-numeric text, so
            // any of these gives 0.
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "Attributes"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public long getPriority() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "Priority"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public long getDefaultPriority() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "DefaultPriority"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public long getStartTime() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "StartTime"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public long getUntilTime() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "UntilTime"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public PrinterStatus getStatus() {
        try{
            // An unparseable code and a null from find both fall through to Unknown.
            PrinterStatus status = PrinterStatus.find( Long.parseLong(  XmlUtils.getChildText(this.xmlNode, "Status") )) ;
            if(status!=null) return status;
        } 
        catch(NumberFormatException ne){
        }
        return PrinterStatus.Unknown;
    }

    @Override
    public long getJobCount() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "JobCount"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public long getAveragePPM() {
        try{
            return Long.parseLong( XmlUtils.getChildText(this.xmlNode, "AveragePPM"));
        }
        catch(NumberFormatException ex){
            return 0;
        }
    }

    @Override
    public String getSpoolDirectory() {
        // The spool directory comes from the key "sd" through the usual settings, configs,
        // defaults order.
        return getValue("sd");
    }
    
    public boolean getLongJobNumbers() {
        // True only when the "longnumber" value reads as "true".
        return getBoolean("longnumber");
    }
    
}
