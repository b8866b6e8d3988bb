package com.valvizo.table;

/**
 * Base class for table definitions.
 * 
 */
public abstract class DatabaseTable
{
}
