package com.valvizo.table;

/**
 * Base class for view definitions.
 * 
 */
public abstract class DatabaseView
{
}
