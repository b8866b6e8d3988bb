/*
 * An empty class with no fields, methods or state of its own.
 */
package com.valvizo.pagecount.escp2;

public class ESCP2Command {
}
