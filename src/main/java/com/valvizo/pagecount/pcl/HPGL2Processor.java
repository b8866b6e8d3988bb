/*
 * Scans a character buffer of HPGL/2 commands and records their effects in a shared PlotData.
 * processBuffer feeds each character to a new DataProcessor. That processor collects a two-letter
 * mnemonic and its parameter text, and dispatches the pending command when the next mnemonic
 * begins or, for PE, when ';' arrives. Dispatch splits the parameter text into tokens and updates
 * plot size, rotation, pens, copies or the colour flag; other mnemonics are parsed and then
 * dropped. Call setPlotData before processBuffer to direct results to a given PlotData, which
 * keeps pen selection and other plot state across buffers.
 */
package com.valvizo.pagecount.pcl;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HPGL2Processor  {
	
	private static final Logger log = LoggerFactory.getLogger(HPGL2Processor.class);
	
	/**
	 * Default target with 0x0 hard-clip limits, so a bare PS here would set the plot size to 0x0.
	 */
	private PlotData plotData = new PlotData(new Dimension(0, 0));
	
	public void setPlotData(PlotData plotData) {
		this.plotData = plotData;	
	}

	/**
	 * Parsing state lives in a new DataProcessor per call and is not carried between calls, so
	 * each buffer must hold whole commands; processByte never returns false, so the whole buffer
	 * is read.
	 */
	public void processBuffer(StringBuilder sb) {
		DataProcessor dp=new DataProcessor();
		dp.setPlotData(plotData);
		for(int i=0;i<sb.length();i++)
			if(!dp.processByte(sb.charAt(i))) break;
		// A final command with no terminator is still dispatched, e.g. a buffer ending in "PD"
		// still marks pen down.
		if(dp.sbCommand.length()>0){
			dp.processCommand();
		}
	}
	
	private static class DataProcessor {
		/**
		 * Boolean.getBoolean is true only when the system property hpgl2.debug equals "true",
		 * ignoring case.
		 */
		private boolean fDumpCommand=Boolean.getBoolean("hpgl2.debug");
		
		private long byteCount=0;
		private StringBuilder sbCommand=new StringBuilder();
		private boolean fInPolylineEncoded=false;
		private StringBuilder sbParameter=new StringBuilder();
		private int quoteCount=0;
		private PlotData plotData=null;
		
		public void setPlotData(PlotData plotData) {
			this.plotData=plotData;
		}

		/**
		 * Example "SP1;PD": S and P form the mnemonic, "1;" goes to the parameters, and the letter
		 * P dispatches SP with token "1" and starts the next mnemonic.
		 */
		public boolean processByte(int b) {
			byteCount++;
			char c=(char)b;

			// Once in PE mode every character up to ';' is taken verbatim, so letters inside the
			// PE data are not read as a new mnemonic.
			if(fInPolylineEncoded) {
				if(c==';') {
					boolean retval=processCommand();
					fInPolylineEncoded=false;
					return retval;
				}
				
				sbParameter.append(c);				
				return true;				
			} else if(sbCommand.length()<2) {
				if(c!=';' && c!=' ')  {
					sbCommand.append(Character.toUpperCase(c));
					return true;
				}
				
				return processCommand();				
			} else if(sbCommand.charAt(0)=='P' && sbCommand.charAt(1)=='E') {
				fInPolylineEncoded=true;
				sbParameter.append(c);
				return true;
			} else if(quoteCount > 0 || "0123456789+-.\",; ".indexOf(c)!=-1) {
				sbParameter.append(c);
				if(c=='"') {
					if(quoteCount==0)
						quoteCount++;
					else
						quoteCount--;
				}
				return true;
			} else {
				boolean retval=processCommand();
				if("0123456789+-.\",; ".indexOf(c)==-1)
					sbCommand.append(c);
				return retval;
			}
		}
		
		/**
		 * Splits the parameter text on ',', space and ';' outside quotes, and each separator emits
		 * the current token even if it is empty: "10,,20;" gives ["10","","20"], ";" gives [""],
		 * and no text gives [].
		 */
		private boolean processCommand() {
			String cmd=sbCommand.toString();

			List<String> parms=new ArrayList<>();
			StringBuilder curParm=new StringBuilder();
			int i, quoteCount=0;
			char c='\0';
			
			for(i=0;i<sbParameter.length();i++){
				c=sbParameter.charAt(i);
				// This local quoteCount is separate from the field and tracks quotes only during
				// this split.
				if(quoteCount==0 && (c==',' || c==' ' || c==';')) {
					parms.add(curParm.toString());
					if(curParm.length()>0) curParm.delete(0, curParm.length());
				} else {
					if(c=='"') {
						if(quoteCount==0)
							quoteCount++;
						else
							quoteCount--;
					}
					curParm.append(c);
				}
			}
			
			// Keeps a last token that has no separator after it, e.g. "5,7" yields a second token
			// "7".
			if(curParm.length()>0) parms.add(curParm.toString());

			dumpCommand(cmd, sbParameter, parms);
			
			switch(cmd){
			case "PS": 	// Plot Size
				// Zero tokens happen only when there is no parameter text at all; "PS;" gives one
				// empty token, and a single token leaves the size unchanged.
				if(parms.size()==0){
					plotData.setPlotSize(plotData.getHardClipLimits());
				}
				else if(parms.size()>=2){
					plotData.setPlotSize(new Dimension(Integer.parseInt(parms.get(0)), Integer.parseInt(parms.get(1))));
				}
				break;
				
			case "RO": // Rotate Coordinate System
				if(parms.size()>=1){
					plotData.setRotation(Integer.parseInt(parms.get(0)));
				} else {
					plotData.setRotation(0);
				}
				break;
				
			case "NP": // Number of Pens
				if(parms.size()>=1){
					// The count is lowered by one before the pen thresholds apply: NP8 passes 7,
					// which fills pens 0 to 3, so four pens result; with no tokens all eight
					// defaults are set.
					plotData.setupDefaultPens(Integer.parseInt(parms.get(0)) - 1);
				} else {
					plotData.setupDefaultPens(8);
				}
				break;

			case "PC": // Pen Color Assignment
				// Pen index and RGB set that pen's colour and select it; java.awt.Color throws
				// IllegalArgumentException for components outside 0 to 255.
				if(parms.size()>=4){
					plotData.setPenColor(Integer.parseInt(parms.get(0)), 
									new Color(Integer.parseInt(parms.get(1)),Integer.parseInt(parms.get(2)), Integer.parseInt(parms.get(3))));
					plotData.selectPen(Integer.parseInt(parms.get(0)));
				} else
					plotData.setupDefaultPens(plotData.getNumberPens());
				break;
				
			case "SP":
				// An empty first token, as in "SP;", selects pen 0.
				if(parms.size() > 0 && parms.get(0).length() > 0)
				   plotData.selectPen(Integer.parseInt(parms.get(0)));
				else
					plotData.selectPen(0); // Cancel current pen
				break;
				
			case "PA":
			case "PE":
			case "PR":
			case "PD":
				// Drawing commands ignore their coordinates; only the colour of the selected pen
				// matters here.
				plotData.penDown();
				break;
				
			case "RP":
				if(parms.size() > 0 && parms.get(0).length() > 0)
					plotData.setPlotCopies(Integer.parseInt(parms.get(0))); 
				else
					plotData.setPlotCopies(1);
				break;
			}
			
			// Clears the buffers and the field quote state so nothing leaks into the next command.
			sbCommand.delete(0, sbCommand.length());
			sbParameter.delete(0, sbParameter.length());
			this.quoteCount=0;
						
			return true;
		}

		void dumpCommand(String cmd, StringBuilder parms, List<String> parmList) {
			if(!fDumpCommand) return;
			
			String desc=cmd;

			if(hpglCommands.containsKey(cmd)) desc=hpglCommands.get(cmd);

			// On the ';' path of PE mode the flag is still set here, because it is cleared only
			// after processCommand returns, so PE data is not logged.
			if(fInPolylineEncoded) {
				log.debug(cmd + ' ' + desc);
			} else {
				log.debug(cmd + ' ' + desc + " ["+parms.toString()+']');
			}
		}
	}
	
	/**
	 * Used only for debug descriptions; a mnemonic missing from the map is logged by its letters
	 * alone.
	 */
	final static Map<String, String> hpglCommands=new Hashtable<String, String>();
	
	static {
		hpglCommands.put("CO", "Comment");
		hpglCommands.put("DF", "Default Values");
		hpglCommands.put("IN", "Initialize");
		hpglCommands.put("IP", "Input P1/P2");
		hpglCommands.put("IR", "Input Relative P1/P2");
		hpglCommands.put("IW", "Input Window");
		hpglCommands.put("PG", "Advance Full Page");
		hpglCommands.put("RO", "Rotate Coordinate System");
		hpglCommands.put("RP", "Replot");
		hpglCommands.put("SC", "Scale");
		hpglCommands.put("AA", "Arc Absolute");
		hpglCommands.put("AR", "Arc Relative");
		hpglCommands.put("AT", "Absolute Arc Three Point");
		hpglCommands.put("CI", "Circle");
		hpglCommands.put("PA", "Plot Absolute");
		hpglCommands.put("PD", "Pen Down");
		hpglCommands.put("PE", "Polyline Encoded");
		hpglCommands.put("PR", "Plot Relative");
		hpglCommands.put("PU", "Pen Up");
		hpglCommands.put("RT", "Relative Arc Three Point");
		hpglCommands.put("EA", "Edge Rectangle Absolute");
		hpglCommands.put("EP", "Edge Polygon");
		hpglCommands.put("ER", "Edge Rectangle Relative");
		hpglCommands.put("EW", "Edge Wedge");
		hpglCommands.put("FP", "Fill Polygon");
		hpglCommands.put("PM", "Polygon Mode");
		hpglCommands.put("RA", "Fill Rectangle Absolute");
		hpglCommands.put("RR", "Fill Rectangle Relative");
		hpglCommands.put("WG", "Fill Wedge");
		hpglCommands.put("AC", "Anchor Corner");
		hpglCommands.put("FT", "Fill Type");
		hpglCommands.put("LA", "Line Attributes");
		hpglCommands.put("LT", "Line Type");
		hpglCommands.put("PW", "Pen Width");
		hpglCommands.put("RF", "Raster Fill Definition");
		hpglCommands.put("SM", "Symbol Mode");
		hpglCommands.put("SP", "Select Pen");
		hpglCommands.put("UL", "User-Defined Line Type");
		hpglCommands.put("WU", "Pen Width Unit Selection");
		hpglCommands.put("AD", "Alternate Font Definition");
		hpglCommands.put("CF", "Character Fill Mode");
		hpglCommands.put("CP", "Character Plot");
		hpglCommands.put("DI", "Absolute Direction");
		hpglCommands.put("DR", "Relative Direction");
		hpglCommands.put("DT", "Define Label Terminator");
		hpglCommands.put("DV", "Define Variable Text Path");
		hpglCommands.put("ES", "Extra Space");
		hpglCommands.put("LB", "Label");
		hpglCommands.put("LO", "Label Origin");
		hpglCommands.put("SA", "Select Alternate Font");
		hpglCommands.put("SD", "Standard Font Definition");
		hpglCommands.put("SI", "Absolute Character Size");
		hpglCommands.put("SL", "Character Slant");
		hpglCommands.put("SR", "Relative Character Size");
		hpglCommands.put("SS", "Select Standard Font");
		hpglCommands.put("TD", "Transparent Data");
		hpglCommands.put("BP", "Begin Plot");
		hpglCommands.put("CT", "Chord Tolerance Mode");
		hpglCommands.put("DL", "Download Character");
		hpglCommands.put("EC", "Enable Cutter");
		hpglCommands.put("FR", "Frame Advance");
		hpglCommands.put("MC", "Merge Control");
		hpglCommands.put("MG", "Message");
		hpglCommands.put("MT", "Media Type");
		hpglCommands.put("NR", "Not Ready");
		hpglCommands.put("OE", "Output Error");
		hpglCommands.put("OH", "Output Hard-Clip Limits");
		hpglCommands.put("OI", "Output Identification");
		hpglCommands.put("OP", "Output P1/P2");
		hpglCommands.put("OS", "Output Status");
		hpglCommands.put("PS", "Plot Size");
		hpglCommands.put("QL", "Quality Level");
		hpglCommands.put("ST", "Sort");
		hpglCommands.put("VS", "Velocity Select");
		hpglCommands.put("CR", "Set Color Range for Relative Color Data");
		hpglCommands.put("NP", "Number of Pens");
		hpglCommands.put("PC", "Pen Color Assignment");
		hpglCommands.put("SV", "Screened Vectors");
		hpglCommands.put("TR", "Transparency Mode");
		hpglCommands.put("FI", "Primary Font Selection by ID");
		hpglCommands.put("FN", "Secondary Font Selection by ID");
		hpglCommands.put("SB", "Scalable or Bitmap Fonts");
		hpglCommands.put("DC", "Digitize Clear");
		hpglCommands.put("DP", "Digitize Point");
		hpglCommands.put("OD", "Output Digitized Point and Pen Status");
		hpglCommands.put("BR", "Bezier Relative");
		hpglCommands.put("BZ", "Bezier Absolute");
		hpglCommands.put("PP", "Pixel Placement");
		hpglCommands.put("LM", "Label Mode");
	}
}
