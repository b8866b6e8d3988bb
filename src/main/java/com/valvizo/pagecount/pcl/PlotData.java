/*
 * Holds the plot state gathered by HPGL2Processor: plot size, rotation, copies, the pen palette
 * with the selected pen, and whether any chromatic pen drew.
 */
package com.valvizo.pagecount.pcl;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

class PlotData {
	private final Dimension hardClipLimits;
	
	/**
	 * Starts with the two-pen palette: pen 0 white, pen 1 black.
	 */
	public PlotData(Dimension hardClipLimits) {
		this.hardClipLimits=hardClipLimits;
		setupDefaultPens(2);
	}
	
	public Dimension getHardClipLimits() {
		return hardClipLimits;
	}
	
	private Dimension plotSize=new Dimension(0, 0);
	
	private int rotation=0;
	
	private Map<Integer, Color> penColors=new HashMap<Integer, Color>();
	private int numberPens=0;
	private int selectedPenIndex=0;
	
	private boolean bColorPlot=false;
	
	private int plotCopies=1;

	public Dimension getPlotSize() {
		return plotSize;
	}

	public void setPlotSize(Dimension plotSize) {
		this.plotSize = plotSize;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getNumberPens() {
		return numberPens;
	}

	/**
	 * numberPens comes from the map size, so it is 2, 4 or 8; e.g. numPens 5 gives pens 0 to 3 and
	 * a count of 4.
	 */
	public void setupDefaultPens(int numPens) {
		penColors.clear();
		penColors.put(0, Color.white); // Pen 0 is reserved
		penColors.put(1, Color.black);
		if(numPens >= 4){
			penColors.put(2, Color.red);
			penColors.put(3, Color.green);
		}
		if(numPens >= 8){
			penColors.put(4, Color.yellow);
			penColors.put(5, Color.blue);
			penColors.put(6, Color.magenta);
			penColors.put(7, Color.cyan);
		}
		numberPens=penColors.size();
	}

	/**
	 * Negative indexes are ignored; a higher index raises the count to index plus one, but
	 * Integer.MAX_VALUE is kept as is so the count cannot overflow.
	 */
	public void setPenColor(int penIndex, Color penColor) {
		if(penIndex < 0) return;
		penColors.put(penIndex, penColor);
		if(penIndex >= numberPens){
			numberPens = penIndex < Integer.MAX_VALUE ? penIndex + 1 : penIndex;
		}
	}
	
	public Color getPenColor(int penIndex){
		Color color=penColors.get(penIndex);
		if(color != null){
			return color;
		}
		return Color.black;
	}

	/**
	 * The index is not checked; a pen with no colour assigned is treated as black.
	 */
	public void selectPen(int penIndex) {
		this.selectedPenIndex = penIndex;
	}
	
	public void penDown() {
		Color color=getPenColor(selectedPenIndex);
		
		// Black and any grey with equal components, white included, do not count as colour; once
		// set, bColorPlot is never cleared.
		if(color.getRed()==0 && color.getBlue()==0 && color.getGreen()==0) return;
		if(color.getRed()==color.getBlue() && color.getBlue()==color.getGreen()) return;
		
		bColorPlot=true;
	}

	public boolean isColorPlot() {
		return bColorPlot;
	}

	public int getPlotCopies() {
		return plotCopies;
	}

	public void setPlotCopies(int plotCopies) {
		this.plotCopies = plotCopies;
	}
	
}
