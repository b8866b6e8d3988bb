/*
 * Serializable class that declares nothing but its serialVersionUID.
 */
package com.valvizo.extended;

import java.io.Serializable;

public class UserExtendedInfo implements Serializable {
    private static final long serialVersionUID = -1903924123132851367L;
}
