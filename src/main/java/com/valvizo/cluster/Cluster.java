/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvizo.cluster;

public class Cluster {
}
