/*
 * Keeps a registry of named paper sizes in whole millimetres and converts them to hundredths of an
 * inch. Each instance adds itself from its constructor to a shared list and a name map, so the
 * public constants below fill the registry while the class initializes. find looks names up in
 * that map. For inch-style names it does not know yet, find builds and registers a new size on the
 * spot. The width and height getters return millimetres, and the inch getters pass them through
 * convertMMtoInches, which snaps to quarter inches.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricPaperSize {
	/**
	 * Registers the new size under its single name. Because the constructor writes to the static
	 * collections, those collections must be initialized before any constant that calls it.
	 */
	private MetricPaperSize(String name,int width,int height){
		this.name=name;
		this.width=width;
		this.height=height;
		this.alternateNames=null;
		
		all.add(this);
		mapByName.put(name, this);
	}
	/**
	 * Works like the single-name constructor but also maps every alternate name to this instance.
	 * The list still receives the instance once, so asList shows one entry per constructed size.
	 */
	private MetricPaperSize(String name,int width,int height,String ...alternateNames){
		this.name=name;
		this.width=width;
		this.height=height;
		this.alternateNames=alternateNames;
		
		all.add(this);
		mapByName.put(name, this);
		// Keys are case-sensitive, so "Letter" and "LETTER" are separate map entries pointing to
		// one object. A later registration under an existing key replaces the earlier entry.
		for(String altName:alternateNames){
			mapByName.put(altName, this);
		}
	}
	/**
	 * These two fields are declared above every constant because static initializers run in
	 * textual order. If they were moved below the constants, they would still be null when the
	 * first constructor calls all.add.
	 */
	private static final List<MetricPaperSize> all=new ArrayList<MetricPaperSize>();
	private static final Map<String,MetricPaperSize> mapByName=new HashMap<String,MetricPaperSize>();
	/**
	 * Returns a read-only view of the live list rather than a copy, so sizes that find creates
	 * later appear in it.
	 */
	public static final List<MetricPaperSize> asList(){
		return Collections.unmodifiableList(all);
	}
	/**
	 * A registered name returns its instance. An unregistered name of the form INCH_<w>X<h> or
	 * <w>x<h>inch, with whole-number inches, creates a new size in millimetres. The method is
	 * synchronized so two threads cannot each build and register the same new inch size. Names
	 * matching neither pattern return null, and a null name passes the map lookup but then throws
	 * NullPointerException at startsWith.
	 */
	public static final synchronized MetricPaperSize find(String name){
		int width,height;
		MetricPaperSize existing=mapByName.get(name);
		if(existing!=null){
			return existing;
		}
		if(name.startsWith("INCH_")){
			// Example: "INCH_8X10" becomes "8X10", which splits into "8" and "10". Then 8 * 25.4 =
			// 203.2 rounds to 203 mm and 10 * 25.4 gives 254 mm. A non-numeric part throws
			// NumberFormatException, and a missing X throws ArrayIndexOutOfBoundsException.
			String [] size=name.substring(5).split("X");
			width=(int)Math.round(25.4*Integer.valueOf(size[0]));
			height=(int)Math.round(25.4*Integer.valueOf(size[1]));
			// Only the first lookup of an inch name creates and registers an instance; later
			// lookups return it from the map.
			return new MetricPaperSize(name,width,height);
		}
		if (name.endsWith("inch") && name.contains("x")) {
			// Cuts the name at the first "inch", so "8x10inch" becomes "8x10". It yields the same
			// 203 x 254 mm as the INCH_ form but is registered under its own key. Only a lowercase
			// x is accepted as the separator here.
			String sname = name.substring(0, name.indexOf("inch"));
			String[] size = sname.split("x");
			width = (int)Math.round(25.4*Integer.valueOf(size[0]));
			height =  (int)Math.round(25.4*Integer.valueOf(size[1]));
			return new MetricPaperSize(name,width,height);
		}
		// Reached only when neither pattern matched, and the first lookup already missed, so this
		// yields null.
		return mapByName.get(name);
	}
	// Returns hundredths of an inch, rounded to the nearest quarter inch
	public static final int convertMMtoInches(int x){
		// Converts to hundredths first, then moves to a multiple of 25: a remainder of 13 to 24
		// rounds up and 0 to 12 rounds down. Example: 279 mm is 1098.4, which rounds to 1098 with
		// remainder 23, giving 1100. Likewise 210 mm is 826.8, which rounds to 827 with remainder
		// 2, giving 825.
		int inches=(int)Math.round(((double)x/25.4)*100);
		if(inches%25>12){
			while(inches%25!=0){
				inches++;
			}
		}else{
			while(inches%25!=0){
				inches--;
			}
		}
		return inches;
	}
	private final String name;
	private final int width;
	private final int height;
	private final String [] alternateNames;
	
	public String getName() {
		return name;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	/**
	 * Area in square millimetres, for example 216 * 279 = 60264 for Letter.
	 */
	public int getArea(){
		return width*height;
	}
	public int getWidthInInches() {
		return convertMMtoInches(width);
	}
	public int getHeightInInches() {
		return convertMMtoInches(height);
	}
	/**
	 * Multiplies two hundredths-of-an-inch values, so the result is in ten-thousandths of a square
	 * inch. Letter gives 850 * 1100 = 935000, which is 93.5 square inches.
	 */
	public int getAreaInInches(){
		return getWidthInInches()*getHeightInInches();
	}

	
	/**
	 * Each constant registers itself during class initialization, so its position here is its
	 * position in asList. Dimensions are width then height in millimetres.
	 */
	public static final MetricPaperSize Tabloid=new MetricPaperSize("Tabloid",279,431);
	public static final MetricPaperSize Ledger=new MetricPaperSize("Ledger",279,431,"LEDGER");
	public static final MetricPaperSize Legal=new MetricPaperSize("Legal",216,355,"LEGAL");
	public static final MetricPaperSize Executive=new MetricPaperSize("Executive",184,292,"EXECUTIVE");
	public static final MetricPaperSize Letter=new MetricPaperSize("Letter",216,279,"LETTER");
	public static final MetricPaperSize Statement=new MetricPaperSize("Statement",140,216);
	public static final MetricPaperSize FaxPage=new MetricPaperSize("FaxPage",216,279);
	public static final MetricPaperSize FaxConnect=new MetricPaperSize("FaxConnect",216,279);
	public static final MetricPaperSize ScanBW=new MetricPaperSize("ScanBW",216,279);
	public static final MetricPaperSize ScanColor=new MetricPaperSize("ScanColor",216,279);
	
	public static final MetricPaperSize Monarch=new MetricPaperSize("Monarch Envelope",98,191);
	public static final MetricPaperSize Com10=new MetricPaperSize("Com-10 Business Envelope",105,241);
	
	//ISO paper size standard is the metric-based standard for paper sizes 
	//ISO paper sizes, A-series
	public static final MetricPaperSize MPS_4A0=new MetricPaperSize("4A0",1682,2378);
	public static final MetricPaperSize MPS_2A0=new MetricPaperSize("2A0",1189,1682);
	public static final MetricPaperSize MPS_A0=new MetricPaperSize("A0",841,1189);
	public static final MetricPaperSize MPS_A1=new MetricPaperSize("A1",594,841);
	public static final MetricPaperSize MPS_A2=new MetricPaperSize("A2",420,594);
	public static final MetricPaperSize MPS_A3=new MetricPaperSize("A3",297,420);
	public static final MetricPaperSize MPS_A4=new MetricPaperSize("A4",210,297);
	public static final MetricPaperSize MPS_A5=new MetricPaperSize("A5",148,210);
	public static final MetricPaperSize MPS_A6=new MetricPaperSize("A6",105,148);
	public static final MetricPaperSize MPS_A7=new MetricPaperSize("A7",74,105);
	public static final MetricPaperSize MPS_A8=new MetricPaperSize("A8",52,74);
	public static final MetricPaperSize MPS_A9=new MetricPaperSize("A9",37,52);
	public static final MetricPaperSize MPS_A10=new MetricPaperSize("A10",26,37);
	//ISO paper sizes, B-series
	public static final MetricPaperSize MPS_B0=new MetricPaperSize("B0",1000,1414);
	public static final MetricPaperSize MPS_B1=new MetricPaperSize("B1",707,1000);
	public static final MetricPaperSize MPS_B2=new MetricPaperSize("B2",500,707);
	public static final MetricPaperSize MPS_B3=new MetricPaperSize("B3",353,500);
	public static final MetricPaperSize MPS_B4=new MetricPaperSize("B4",250,353);
	public static final MetricPaperSize MPS_B5=new MetricPaperSize("B5",176,250);
	public static final MetricPaperSize MPS_B6=new MetricPaperSize("B6",125,176);
	public static final MetricPaperSize MPS_B7=new MetricPaperSize("B7",88,125);
	public static final MetricPaperSize MPS_B8=new MetricPaperSize("B8",62,88);
	public static final MetricPaperSize MPS_B9=new MetricPaperSize("B9",44,62);
	public static final MetricPaperSize MPS_B10=new MetricPaperSize("B10",31,44);
	
	//ISO paper sizes, C-series
	public static final MetricPaperSize MPS_C0=new MetricPaperSize("C0",917,1297);
	public static final MetricPaperSize MPS_C1=new MetricPaperSize("C1",648,917);
	public static final MetricPaperSize MPS_C2=new MetricPaperSize("C2",458,648);
	public static final MetricPaperSize MPS_C3=new MetricPaperSize("C3",324,458);
	public static final MetricPaperSize MPS_C4=new MetricPaperSize("C4",229,324);
	public static final MetricPaperSize MPS_C5=new MetricPaperSize("C5",162,229);
	public static final MetricPaperSize MPS_C6=new MetricPaperSize("C6",114,162);
	public static final MetricPaperSize MPS_C7=new MetricPaperSize("C7",81,114);
	public static final MetricPaperSize MPS_C8=new MetricPaperSize("C8",57,81);
	public static final MetricPaperSize MPS_C9=new MetricPaperSize("C9",40,57);
	public static final MetricPaperSize MPS_C10=new MetricPaperSize("C10",28,40);
	
	public static final MetricPaperSize MPS_DL=new MetricPaperSize("DL",110,220);
	
	//ISO paper size standard is the metric-based standard for paper sizes 
	//ISO paper sizes, RA-series
	public static final MetricPaperSize MPS_RA0=new MetricPaperSize("RA0",860,1220);
	public static final MetricPaperSize MPS_RA1=new MetricPaperSize("RA1",610,860);
	public static final MetricPaperSize MPS_RA2=new MetricPaperSize("RA2",430,610);
	public static final MetricPaperSize MPS_RA3=new MetricPaperSize("RA3",305,430);
	public static final MetricPaperSize MPS_RA4=new MetricPaperSize("RA4",215,305);
	//ISO paper sizes, SRA-series
	public static final MetricPaperSize MPS_SRA0=new MetricPaperSize("SRA0",900,1280);
	public static final MetricPaperSize MPS_SRA1=new MetricPaperSize("SRA1",640,900);
	public static final MetricPaperSize MPS_SRA2=new MetricPaperSize("SRA2",450,640);
	public static final MetricPaperSize MPS_SRA3=new MetricPaperSize("SRA3",320,450);
	public static final MetricPaperSize MPS_SRA4=new MetricPaperSize("SRA4",225,320);

	//JIS sizes
	public static final MetricPaperSize JIS_B4=new MetricPaperSize("JIS B4",257,364,"JISB4");
	public static final MetricPaperSize JIS_B5=new MetricPaperSize("JIS B5",182,257,"JISB5");
	public static final MetricPaperSize JIS_B6=new MetricPaperSize("JIS B6",128,182,"JISB6");
	
	/**
	 * Hagaki Postcard size - 100x148 (mm)
	 */
	public static final MetricPaperSize JPN_HAGAKI=new MetricPaperSize("Hagaki Postcard",100,148);
	public static final MetricPaperSize JPN_OUFUKU=new MetricPaperSize("Oufuku-Hagaki Reply Postcard",148,200);
	
	public static final MetricPaperSize PHOTO_8X10=new MetricPaperSize("PHOTO_8X10",203,254);
	public static final MetricPaperSize ARCH_A=new MetricPaperSize("ARCH_A",229,305);
	public static final MetricPaperSize ARCH_B=new MetricPaperSize("ARCH_B",305,457);
	public static final MetricPaperSize ARCH_C=new MetricPaperSize("ARCH_C",457,610);
	public static final MetricPaperSize ARCH_D=new MetricPaperSize("ARCH_D",610,914);
	public static final MetricPaperSize ARCH_E=new MetricPaperSize("ARCH_E",914,1219);
	
	public static final MetricPaperSize ARCH_E1=new MetricPaperSize("ARCH_E1",762,1067);
	public static final MetricPaperSize ARCH_E2=new MetricPaperSize("ARCH_E2",660,965);
	public static final MetricPaperSize ARCH_E3=new MetricPaperSize("ARCH_E3",686,991);
	public static final MetricPaperSize _12X18=new MetricPaperSize("12X18",304,457);
	
	/**
	 * Initialized after Letter has been constructed. Because the field is static,
	 * setDefaultPaperSize changes the value that every caller of getDefaultPaperSize sees.
	 */
	private static MetricPaperSize defaultPaperSize=Letter;
	public static MetricPaperSize getDefaultPaperSize() {
		return defaultPaperSize;
	}
	public static void setDefaultPaperSize(MetricPaperSize defaultPaperSize) {
		MetricPaperSize.defaultPaperSize = defaultPaperSize;
	}
	
	/**
	 * Prints each registered size as its name, two tabs, then width and height in hundredths of an
	 * inch, for example "Letter\t\t850 x 1100 in.".
	 */
	public static void main(String[] args){
		List<MetricPaperSize> all=asList();
		for(MetricPaperSize mps:all){
			System.out.println(mps.name+"\t"+"\t"+mps.getWidthInInches()+" x "+mps.getHeightInInches()+" in.");
		}
	}
}
