/*
 * Keeps a location's name, building and floor as free text; each setter passes the old and the new
 * value to setModified before storing, and nothing checks for null, blank or duplicate names.
 */
package com.valvizo.value;

/**
 * A named location of printers: building and floor.
 */
public class Location extends DataTransferObject {

	private static final long serialVersionUID = -123038163823636607L;

	private String name;
	private String building;
	private String floor;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		setModified(this.building, building);
		this.building = building;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		setModified(this.floor, floor);
		this.floor = floor;
	}
}
