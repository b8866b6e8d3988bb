/*
 * Gives read access to a purse's name and pay method type.
 */
package com.valvizo.extended;

import com.valvizo.types.PayMethodType;

public interface PurseNameable {

	public abstract String getPurseName();

	public abstract PayMethodType getPayMethod();

}
