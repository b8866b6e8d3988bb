package com.valvizo.db.seed;

import com.valvizo.sql.SqlWorkUnit;

/**
 * An interface for object that can be called by the database Seeder
 */
public interface IDataSeed {
/**
 * Marker value for the "updated by" field on rows that seeds write.
 */
final public static String UPDATEBY_SEEDER = "Seeder";


/**
 * Called by the seeder to run the seed.
 * @param work SqlWorkUnit
 */
    public abstract void runSeed( SqlWorkUnit work );

}
