/*
 * Holds a user's list of fines.
 */
package com.valvizo.extended;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValviZoFines
implements Serializable{

	private static final long serialVersionUID = -1398666361391142287L;

	private List<ValviZoFine> valviZoFineList;

	public List<ValviZoFine> getValviZoFineList() {
		// Creates an empty list on first read or after null was set, so this never returns null
		// and hands out the live list.
		if(valviZoFineList == null){
			valviZoFineList = new ArrayList<ValviZoFine>();
		}
		return valviZoFineList;

	}

	public void setValviZoFineList(List<ValviZoFine> valviZoFineList) {
		this.valviZoFineList = valviZoFineList;
	}
	




}
