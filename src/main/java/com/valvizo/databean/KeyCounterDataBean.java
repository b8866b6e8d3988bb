package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.cache.CachedKeyBlock;
import com.valvizo.cache.KeyCounterCache;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.KeyCounterTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.KeyCounter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Hands out int keys for each table/field pair from blocks reserved in the key counter table and
 * kept in CacheManager's key counter cache.
 */
public class KeyCounterDataBean extends DataBean
{
	public static final int DEFAULT_STARTING_KEY = 1;

	public KeyCounterDataBean()
	{
		// Always runs on SqlWorkUnit.requiresNew(); unlike the other beans, no constructor accepts
		// the caller's work unit.
		super(SqlWorkUnit.requiresNew());
	}

	protected void makeDTO(DataTransferObject dto, ResultSet rs)
		throws SQLException
	{
	}

	public KeyCounter getKeyCounter(String tableName, String fieldName) throws DataAccessException
	{
		QueryDef qd = new QueryDef(KeyCounterTable.Table, getDbDriver());
		qd.addParameter(KeyCounterTable.TableName, tableName);
		qd.addParameter(KeyCounterTable.FieldName, fieldName);

		return getDTO(KeyCounter.class, qd.getSelectSQL());
	}

	public int deleteKeyCounter(String tableName, String fieldName) throws DataAccessException
	{
		UpdateDef ud = new UpdateDef(KeyCounterTable.Table, getDbDriver());
		ud.addParameter(KeyCounterTable.TableName, tableName);
		ud.addParameter(KeyCounterTable.FieldName, fieldName);

		return executeSql("Delete KeyCounter", ud.getDeleteSQL());
	}

	public int getNextKey(String tableName, String fieldName)
	{
		return getNextKey(tableName, fieldName, Integer.MAX_VALUE, DEFAULT_STARTING_KEY);
	}

	/**
	 * Get next primary key in sequence.
	 * Keys are reserved from the database in blocks and handed out from a cache.
	 * Only for int keys.
	 *
	 * @param tableName the table name.
	 * @param fieldName the field name.
	 * @param maxKey the maximum key value. After this point the next key number wraps around.
	 * @param startingKey the key number to use as the starting point.
	 * @return the next key
	 */
	public int getNextKey(String tableName, String fieldName, int maxKey, int startingKey)
	{
		final int blockSize = KeyCounterCache.KEY_CACHE_SIZE;

		// Cache key joins the two names with '-'. For example, table "Jobs" and field "JobKey"
		// give "Jobs-JobKey".
		String cacheKey = new StringBuilder().append(tableName).append('-').append(fieldName).toString();

		CachedKeyBlock kb = CacheManager.getKeyCounterCache().getOrCreateKeyBlock(cacheKey);

		// For callers holding the same block instance, the exhausted check, the refill and
		// useNextKey run as one step. Two threads therefore never refill that block at once.
		synchronized(kb)
		{
			if (kb.isExhausted())
			{
				int newKeyBlock;

				try
				{
					newKeyBlock = getKeyBlock(tableName, fieldName, blockSize, maxKey, startingKey);
				}
				catch (Exception ex)
				{
					// retry once.
					newKeyBlock = getKeyBlock(tableName, fieldName, blockSize, maxKey, startingKey);
				}
				// The block starts at the value getKeyBlock returned and spans blockSize keys,
				// matching the value + blockSize written to the table.
				kb.reset(newKeyBlock, blockSize);
				kb.setMaxKey(maxKey);
			}

			return kb.useNextKey();
		}
	}

	/**
	 * Reads the stored start under a row lock, stores start + blockSize and returns start. With a
	 * stored 100 and a block of 50 it returns 100 and stores 150. With no row, startingKey is used
	 * and a row is inserted.
	 */
	private int getKeyBlock(String tableName, String fieldName, int blockSize, int maxKey, int startingKey)
	{
		try
		{
			try
			{
				begin();
				QueryDef qd = new QueryDef(getDbDriver());
				qd.addTable(KeyCounterTable.Table);
				qd.addField(KeyCounterTable.KeyValue);
				qd.addParameter(KeyCounterTable.TableName, tableName);
				qd.addParameter(KeyCounterTable.FieldName, fieldName);
				// The lock keeps a concurrent reserver from reading the same stored value before
				// this update is written.
				qd.setLockForUpdate(true);
				UpdateDef ud = new UpdateDef(KeyCounterTable.Table, getDbDriver());


				int nextStartingKey = startingKey;
				// start of block: the stored value if a record exists, otherwise startingKey
				Integer currentStartingKey = getSimpleObject(Integer.class, qd.getSelectSQL());
				if (currentStartingKey != null)
				{
					nextStartingKey = currentStartingKey;
				}
				// If we reach max key, then we cycle through.
				nextStartingKey = nextStartingKey % maxKey;

				if (currentStartingKey != null)
				{
					// record exists, update the block:
					ud.addField(KeyCounterTable.KeyValue, nextStartingKey + blockSize);
					ud.addParameter(KeyCounterTable.TableName, tableName);
					ud.addParameter(KeyCounterTable.FieldName, fieldName);
					executeSql("Update KeyCounter", ud.getUpdateSQL());
				}
				else
				{
					// no record exists, so create one.
					ud.addField(KeyCounterTable.TableName, tableName);
					ud.addField(KeyCounterTable.FieldName, fieldName);
					ud.addField(KeyCounterTable.KeyValue, nextStartingKey + blockSize);
					executeSql("Insert KeyCounter", ud.getInsertSQL());
				}

				// The value returned is taken after the modulo. With maxKey 1000 and a stored 1020
				// it returns 20 and stores 20 + blockSize.
				return nextStartingKey;
			}
			finally
			{
				end();
			}
		}
		catch (DataAccessException ex)
		{
			// Turned unchecked here, which the single retry in getNextKey catches. A second
			// failure goes on to the caller.
			throw new RuntimeException("Access error getting next key: " + ex.getMessage(), ex);
		}
	}
}
