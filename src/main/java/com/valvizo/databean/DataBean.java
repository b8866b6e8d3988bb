package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.ConcurrentUpdateException;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.BinaryImageParameter;
import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.sql.info.OracleLobUpdateInfo;
import com.valvizo.sql.type.SqlDataType;
import com.valvizo.util.BeanUtils;
import com.valvizo.value.CompositeKeyDataTransferObject;
import com.valvizo.value.DataTransferObject;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an abstract class that provides commonly-used read, cache and
 * persistence functionality for child DataBeans.
 *
 */
public abstract class DataBean extends DatabaseAccessor {
    private static final Logger log = LoggerFactory.getLogger(DataBean.class);

    /** Provides caching optimization for DataTransferObjects */
    private Ehcache repositoryCache = CacheManager.getRepositoryCache();  //could be null

    /**
     * Default constructor
     *
     */
    protected DataBean() {
        super();
    }

    /**
     * Constructor that injects a SqlWorkUnit
     *
     * @param sqlWorkUnit The injected SqlWorkUnit
     */
    protected DataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * Constructor that injects another DatabaseAccessor
     *
     * @param otherAccessor The database accessor whose data source connections will be reused
     */
    protected DataBean(DatabaseAccessor otherAccessor) {
        super(otherAccessor);
    }

    /**
     * Creates a string key from a numeric key suitable for using to store/retrieve
     * a DataTransferObject subclass object in the cache
     *
     * @param clazz The class of the object to be stored or retrieved
     * @param uid The numeric unique identifier for the DTO to be stored or
     * retrieved.
     *
     * @return a unique string key
     */
    protected final String makeCacheKey(Class<?> clazz, long uid) {
    	// The key is the short class name, a colon and the decimal id, so two DTO classes with the
    	// same short name in different packages share one key space.
    	return BeanUtils.getShortClassName(clazz) + ':' + Long.toString(uid);
    }

    /**
     * Creates a string key from a composite numeric key suitable for using to
     * store/retrieve a DataTransferObject subclass object in the cache
     *
     * @param clazz The class of the object to be stored or retrieved
     * @param keys A list of numeric unique identifiers for the DTO to be stored
     * or retrieved.
     *
     * @return a unique string key
     */
    protected final String makeCacheKey(Class<?> clazz, List<Object> keys) {
		// Keys are joined with commas in list order, so the same values in another order give a
		// different cache key; each key must be non-null or toString throws.
		StringBuilder sb = new StringBuilder();

		for (Object key: keys) {
			if (sb.length() > 0) {
				sb.append(',');
			}

			sb.append(key.toString());
		}

    	return BeanUtils.getShortClassName(clazz) + ':' + sb.toString();
    }

    /**
     * Creates a string key from a DataTransferObject suitable for using to store
     * or retrieve the object in the cache
     *
     * @param dto The DataTransferObject to be stored
     *
     * @return a unique string key
     */
    protected String makeCacheKey(DataTransferObject dto) {
    	// Composite-key DTOs are keyed by their full key list so they never collide with a
    	// single-key entry of the same class.
    	if (dto instanceof CompositeKeyDataTransferObject) {
    		return makeCacheKey(dto.getClass(),  ((CompositeKeyDataTransferObject)dto).getKeys());
    	} else {
    		return makeCacheKey(dto.getClass(), dto.getKey());
    	}
    }

    protected final Ehcache getCache() {
    	return repositoryCache;
    }

	/**
	 * Retrieves a DataTransferObject from the cache
	 *
	 * @param <T> The class type of the DataTransferObject to be returned
	 * @param dtoClass The class of the object to be returned
	 * @param uid The unique identifier of the DataTransferObject to be returned
	 *
	 * @return The requested DataTransferObject or null if it doesn't exist in
	 * the cache.
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends DataTransferObject>T getCachedEntity(Class<T> dtoClass, long uid) {
		// The cache may be absent, in which case every lookup is a miss and callers must fall back
		// to the database.
		if (repositoryCache == null) {
			return null;
		}

		// The key must be built the same way putCachedEntity builds it, or stored entries are
		// never found.
		String cacheKey = makeCacheKey(dtoClass, uid);
		Element e = repositoryCache.get(cacheKey);

		if (e != null) {
			// The cast is unchecked; a cached entry stored under this key for another type fails
			// only when the caller uses the result.
			return (T)e.getObjectValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Retrieves a DataTransferObject using a composite key from the cache
	 *
	 * @param <T> The class type of the DataTransferObject to be returned
	 * @param dtoClass The class of the object to be returned
	 * @param keys A list of composite keys for the DataTransferObject
	 *
	 * @return The requested DataTransferObject or null if it doesn't exist in
	 * the cache.
	 */
	@SuppressWarnings("unchecked")
	protected final <T extends DataTransferObject>T getCachedEntity(Class<T> dtoClass, List<Object> keys) {
		if (repositoryCache == null) {
			return null;
		}

		String cacheKey = makeCacheKey(dtoClass, keys);
		Element e = repositoryCache.get(cacheKey);

		if (e != null) {
			return (T)e.getObjectValue();
		} else {
			return null;
		}
	}

	/**
	 * A NULL-safe method for storing a DataTransferObject in the cache
	 *
	 * @param dto the DataTransferObject to place in the cache
	 */
	protected <T extends DataTransferObject>T putCachedEntity(T dto) {
		// A null DTO or a missing cache both return null, so callers cannot use the return value
		// to tell which case happened.
		if (dto != null && repositoryCache != null) {
			String cacheKey = makeCacheKey(dto);

			// A deleted DTO evicts its entry instead of being cached, so later lookups fall
			// through to the database rather than returning a stale row.
			if (dto.isDeleted()) {
				repositoryCache.remove(cacheKey);
			} else {
				repositoryCache.put(new Element(cacheKey, dto));
			}

			return dto;
		} else {
			return null;
		}
    }

	/**
     * Populates a DataTransferObject from the current record of a ResultSet.
     * This method must be implemented by subclasses.
     *
     * @param dto The DataTransferObject to be initialized
     * @param rs The ResultSet positioned at the record to read
     * @throws SQLException if a database error occurs
     */
    protected abstract void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException;

    /**
     * Retrieves a single DataTransferObject based on a custom SQL query.  Since
     * the DataBean subclass receives only a ResultSet, any result is possible,
     * including derived or dynamic results.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param sql The SQL string used to retrieve the DataTransferObject
     * @return a DataTransferObject of type T or null if no DataTransferObject
     * record was available from the query
     */
    protected final <T extends DataTransferObject> T getDTO(Class<T> dtoClass, String sql) throws DataAccessException {
    	// begin and end bracket the statement so the connection is handled by the work unit even
    	// if the query throws.
    	try {
    		begin();
    		return getDTO(dtoClass, prepareStatement(sql));
    	} finally {
    		end();
    	}
    }

    /**
     * Retrieves a single DataTransferObject based on a prepared parameterized
     * SQL query statement.  If multiple records are returned as a result of the
     * query, only the first record will be utilized.  If zero records are returned,
     * a null will be returned.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param stmt The fully populated PreparedStatement to execute
     * @return a DataTransferObject of type T or null if no DataTransferObject
     * record was available from the query
     */
    protected final <T extends DataTransferObject>T getDTO(Class<T> dtoClass, PreparedStatement stmt) throws DataAccessException {
        try {
        	T dto = null;
			// Must close the result set.
			ResultSet rs = stmt.executeQuery();
			
			try {
		        if (rs.next()) {
		            // The DTO class needs an accessible no-argument constructor; otherwise
		            // reflection fails and is reported as a DataAccessException.
		            dto = dtoClass.newInstance();
		            // Fields set by makeDTO happen between setLoading and setLoaded, so the DTO
		            // can treat them as loaded values rather than user edits.
		            dto.setLoading();
		            makeDTO(dto, rs);
		            dto.setLoaded();
		        }

		        // Only the first row is used; any further rows are drained and logged at debug
		        // level rather than treated as an error.
		        if (rs.next()) {
		            //An unexpected condition has occurred
		            if (log.isDebugEnabled()) {
		            	log.debug("Multiple " + dtoClass.getName() + " records returned for a presumed single-row result");
		            }
		            while (rs.next());
		        }
        } finally {
        	closeResultSet(rs);
        }
        return dto;
    } catch (SQLException ex) {
        // The data source is given the failed statement to recover before the error is rethrown;
        // the original SQLException is not attached as the cause here.
        getDataSource().recover(stmt);
        throw new DataAccessException("SQL error retrieving a record: " + ex.getMessage());
    } catch (InstantiationException ex) {
        throw  new DataAccessException("Error building a bean: " + ex.getMessage(), ex);
    } catch (IllegalAccessException ex) {
        throw  new DataAccessException("Bean access error: " + ex.getMessage(), ex);
    } catch (ClassCastException ex) {
        throw  new DataAccessException("Bean must support DTO interface: " + ex.getMessage(), ex);
    }
}

    /**
     * Builds a List of DataTransferObject beans from a custom SQL query.  Since
     * the DataBean subclass receives only a ResultSet, any result is possible,
     * including derived or dynamic results.  This
     * method will not utilize any cached data objects and will always move the
     * current position of the ResultSet forward until all records have been
     * retrieved from the database.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param sql The SQL string used to retrieve the DataTransferObject
     * @return a List of DataTransferObjects of type T.   If no records were returned
     * for the query, an empty list will be returned.
     */
    protected final <T extends DataTransferObject>List<T> getList(Class<T> dtoClass, String sql) throws DataAccessException {
        // A limit of zero is passed through to setMaxRows, where JDBC treats zero as no limit.
        return getList(dtoClass, sql, NOLIMIT);
    }

    /**
     * Builds a List of DataTransferObject beans from a custom SQL query.  Since
     * the DataBean subclass receives only a ResultSet, any result is possible,
     * including derived or dynamic results.  This method
     * will not utilize any cached data objects.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param sql The SQL string used to retrieve the DataTransferObject
     * @param limit An upper limit to the number of records returned
     * @return a List of DataTransferObjects of type T.   If no records were returned
     * for the query, an empty list will be returned.
     */
    protected final <T extends DataTransferObject>List<T> getList(Class<T> dtoClass, String sql, int limit) throws DataAccessException {
    	try {
    		begin();
    		return getList(dtoClass, prepareStatement(sql), limit);
    	} finally {
    		end();
    	}
    }

    /**
     * Builds a List of DataTransferObject beans from a custom SQL query.  Since
     * the DataBean subclass receives only a ResultSet, any result is possible,
     * including complex derived or dynamic results.
     * This method will not utilize any cached data objects and will always move
     * the current position of the ResultSet forward until all records have been
     * retrieved from the database.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param stmt A fully populated PreparedStatement (e.g. with all replacement
     * variables bound using setXXX() methods)
     * @return a List of DataTransferObjects of type T.   If no records were returned
     * for the query, an empty list will be returned.
     */
    protected final <T extends DataTransferObject>List<T> getList(Class<T> dtoClass, PreparedStatement stmt) throws DataAccessException {
        return getList(dtoClass, stmt, NOLIMIT);
    }

    /**
     * Builds a List of DataTransferObject beans from a custom SQL query.  Since
     * the DataBean subclass receives only a ResultSet, any result is possible,
     * including derived or dynamic results.  This method will not utilize any
     * cached data objects.
     *
     * @param <T> The class type of DataTransferObject to be returned
     * @param dtoClass The class of the object to be returned
     * @param stmt A fully populated PreparedStatement (e.g. with all replacement
     * variables bound using setXXX() methods)
     * @param limit An upper limit to the number of records returned
     * @return a List of DataTransferObjects of type T.   If no records were returned
     * for the query, an empty list will be returned.
     */
    protected final <T extends DataTransferObject>List<T> getList(Class<T> dtoClass, PreparedStatement stmt, int limit) throws DataAccessException {
        try {
            T dto;
            List<T> list = new ArrayList<>();
            // setMaxRows caps rows at the driver, so a positive limit truncates silently; a
            // negative limit makes the driver throw SQLException.
            stmt.setMaxRows(limit);

            // Must close the result set.
            ResultSet rs = stmt.executeQuery();
            try {
            	while (rs.next()) {
            		dto = dtoClass.newInstance();
            		dto.setLoading();
            		makeDTO(dto, rs); // Builds into dto
            		dto.setLoaded();
            		list.add(dto);
            	}
        } finally {
        	closeResultSet(rs);
        }
        return list;
    }catch (SQLException ex) {
    	  getDataSource().recover(stmt);
    	  throw new DataAccessException("SQL error retrieving records: " + ex.getMessage(), ex);
      } catch (InstantiationException ex) {
    	  throw new DataAccessException("Error building a bean: " + ex.getMessage(), ex);
      } catch (IllegalAccessException ex) {
    	  throw new DataAccessException("Bean access error: " + ex.getMessage(), ex);
      }
  }

    /**
     * Persists a non-keyed DTO to the database using the UpdateDef
     *
     * @param dto The DataTransferObject to persist (update/insert/delete)
     * @param ud The UpdateDef that will be used to perform the persistence
     * @throws DataAccessException if an error occurs during persistence
     */
    protected void persistDTO(DataTransferObject dto, UpdateDef ud) throws DataAccessException {
        // Any DataAccessException marks the work unit for rollback before end runs, so a failed
        // persist does not commit partial changes.
        try {
          begin();
          persistDTO(dto, ud, null, null, null);
        } catch (DataAccessException ex) {
          rollbackOnEnd();
          throw ex;
        } finally {
          end();
        }
    }

    /**
     * Persists a single-key DTO to the database using the UpdateDef and IndexDescriptor
     *
     * @param dto The DataTransferObject to persist (update/insert/delete)
     * @param ud The UpdateDef that will be used to perform the persistence
     * @param primaryKey The IndexDescriptor of the primary key
     * @throws DataAccessException if an error occurs during persistence
     */
    protected void persistDTO(DataTransferObject dto, UpdateDef ud, IndexDescriptor primaryKey) throws DataAccessException {
        try {
          begin();
          persistDTO(dto, ud, primaryKey, null, null);
        } catch (DataAccessException ex) {
          rollbackOnEnd();
          throw ex;
        } finally {
          end();
        }
    }

    /**
     * Persists a DataTransferObject to the database using the UpdateDef
     * and IndexDescriptor and revision field descriptor where applicable.
     *
     * @param dto The DataTransferObject to persist (update/insert/delete)
     * @param ud The UpdateDef that will be used to perform the persistence
     * @param primaryKey The IndexDescriptor of the primary key
     * @param revisionField The descriptor of the field column containing the revision.
     * @param updateDateField The descriptor of the datetime field that contains
     * the update timestamp.  This column should be left out of the UpdateDef
     * fields (it will be added automatically at persistence time)
     * @throws DataAccessException if an error occurs during persistence
     */
    private void persistDTO(DataTransferObject dto, UpdateDef ud, IndexDescriptor primaryKey, FieldDescriptor revisionField, FieldDescriptor updateDateField) throws DataAccessException {
        try {
            // An unmodified, undeleted DTO is skipped without touching the database, and its
            // revision is left unchanged.
            if (!dto.isModified() && !dto.isDeleted()) {
            	return; // Nothing to do...
            }
            // A DTO that was never stored but is marked deleted needs no SQL; only its modified
            // flag is cleared.
            if (!dto.isPersistent()) {
                if (dto.isDeleted()) {
                    dto.setModified(false);  // Nothing to do.
                    return;
                } else {
                	persistDTO_doInsert(dto, ud, primaryKey, updateDateField, revisionField);
                }
            } else {
            	persistDTO_doUpdateOrDelete(dto, ud, primaryKey, updateDateField, revisionField);
            }
            // The in-memory revision is bumped only after the write succeeded, matching the
            // revision+1 value written to the row; e.g. revision 4 is stored as 5 and the DTO
            // becomes 5.
            if (revisionField != null) {
                dto.setRevision(dto.getRevision() + 1);
            }
            dto.setModified(false);
        } catch (DataAccessException ex) {
            String message = "Data Access error persisting " + dto.getClass().getName() + " record: " + ex.getMessage();
            log.error(message, ex);
            throw ex;
        } catch (SQLException ex) {
            String message = "SQL error persisting " + dto.getClass().getName() + " record: " + ex.getMessage();
            log.error(message, ex);
            throw new DataAccessException(message);
        }
        catch (Exception ex) {
            String message = "Unknown error persisting " + dto.getClass().getName() + " record: " + ex.getMessage();
            log.error(message, ex);
            throw new DataAccessException(message);
        }
    }

    private void persistDTO_doInsert(DataTransferObject dto, UpdateDef ud, IndexDescriptor primaryKey, FieldDescriptor updateDateField, FieldDescriptor revisionField) throws DataAccessException, SQLException {
      /**
       * INSERT Action
       */
      int key = -1;  // Not used unless actually insert a single keyed DTO

      if (primaryKey != null) {
      	if (dto instanceof CompositeKeyDataTransferObject) {
  				List<Object> keyValues = ((CompositeKeyDataTransferObject)dto).getKeys();
					// Key values are matched to key fields by position, so the counts must be
					// equal before the paired iteration below.
					if (keyValues.size() != primaryKey.getFieldList().size()) {
						throw new DataAccessException("Composite key does not match primary key descriptor");
					}
					// Add fields and parameters based on the primary key
					// information.
					Iterator<Object> keyValueIterator = keyValues.iterator();

					for (FieldDescriptor keyField: primaryKey.getFieldList()) {
						Object keyValue = keyValueIterator.next();
		        ud.addField(keyField, keyValue);
		        ud.addParameter(keyField, keyValue);
					}
      	} else {
      		/** The assumption for single key (non-composite) is the key is a row id integer */
	        FieldDescriptor keyField = primaryKey.getFieldList().iterator().next(); // Only 1 for Non-Composite.
	        // A DTO without a usable key draws the next key from the key counter for this table
	        // and column, bounded by the DTO's max and starting key.
	        if(dto.isUsingInvalidKey()){
	        KeyCounterDataBean keyCounterDataBean = new KeyCounterDataBean();
				key = keyCounterDataBean.getNextKey(ud.getTable().getTableName(),
																						keyField.getFieldName(),
																						dto.getMaxKey(),
																						dto.getStartingKey());
	        }else {
	        	key = dto.getKey();
	        }
	        ud.addField(keyField, key);
	        ud.addParameter(keyField, key);
      	}
      }

      if (updateDateField != null) {
          // The update timestamp is taken from the application clock, not the database clock.
          Timestamp updateDate = new Timestamp(System.currentTimeMillis());
          ud.addField(updateDateField, updateDate);
          ud.addParameter(updateDateField, updateDate);
      }

      if (revisionField != null) {
          // A new row starts at revision+1, consistent with the increment applied to the DTO after
          // a successful insert.
          ud.addField(revisionField, dto.getRevision() + 1);
          ud.addParameter(revisionField, dto.getRevision() + 1);
      }

    // Oracle Hook: Remove binary and text fields and save, then add back in if insert succeeds
	    OracleLobUpdateInfo oracleLobUpdateInfo = removeOracleLOBs(ud);

      String sql = ud.getInsertSQL();
      PreparedStatement stmt = prepareStatement(sql);
      int rowCount = -1;

      try {
          addDynamicParameters(stmt, ud.getFields());
          rowCount = stmt.executeUpdate();
      } catch (SQLException ex) {
          log.error("SQL that failed: " + sql);
          getDataSource().recover(stmt);
          throw ex;
      } finally {
          // The statement is closed whether or not the insert succeeded.
          stmt.close();
      }

      // LOB data is written only after exactly one row was inserted, since the follow-up query
      // locates that row by the same parameters.
      if (rowCount == 1) {
	      // Need to update BLOBs
	  	  updateOracleLOBs(oracleLobUpdateInfo);
      }

      if (rowCount != 1) {
          /** The insert failed -- throw an exception */
          throw new DataAccessException("Unexpected insert behavior for a " + dto.getClass().getName() + " record");
      } else {
          /** The inserted succeed -- update the key value */
          if (primaryKey != null && ! (dto instanceof CompositeKeyDataTransferObject)) {
              dto.setKey(key);
          }

          // Marking the DTO loaded makes it persistent, so its next persist goes down the
          // update/delete path.
          dto.setLoaded(); // Indicate the DTO is now persisted to storage
      }
    }

	private void persistDTO_doUpdateOrDelete(DataTransferObject dto, UpdateDef ud, IndexDescriptor primaryKey, FieldDescriptor updateDateField, FieldDescriptor revisionField) throws DataAccessException, SQLException {
		    if (primaryKey != null) {

			  	if (dto instanceof CompositeKeyDataTransferObject) {
  					List<Object> keyValues = ((CompositeKeyDataTransferObject)dto).getKeys();
						if (keyValues.size() != primaryKey.getFieldList().size()) {
							throw new DataAccessException("Composite key does not match primary key descriptor");
						}
						// Add parameters based on the primary key
						// information.
						Iterator<Object> keyValueIterator = keyValues.iterator();

						for (FieldDescriptor keyField: primaryKey.getFieldList()) {
							Object keyValue = keyValueIterator.next();
			        ud.addParameter(keyField, keyValue);
						}
			  	} else {
		    	  // This check cannot fire here because primaryKey was already tested non-null
		    	  // above.
		    	  if (primaryKey == null) throw new DataAccessException("Programmer error: DTO is using a key, yet caller used keyless persist method");
		          FieldDescriptor keyField = primaryKey.getFieldList().iterator().next(); // Only 1 for Non-Composite.
		          ud.addParameter(keyField, dto.getKey());
			  	}
	      	}
		      // Deletes do not touch the update timestamp or revision; only updates set them.
		      if (!dto.isDeleted() && updateDateField != null) {
		    	  Timestamp now = new Timestamp(System.currentTimeMillis());
		          ud.addField(updateDateField, now);
		      }

		      QueryParameter revisionParameter = null;

		      if (revisionField != null && !dto.isDeleted()) {
		          // The new revision is written as revision+1, while the where-clause parameters
		          // are expected to still carry the loaded revision so a concurrent change matches
		          // no row.
		          ud.addField(revisionField, dto.getRevision() + 1);
		      }

		        // Oracle Hook: Remove binary and text fields and save, then add back in if update succeeds
		        OracleLobUpdateInfo oracleLobUpdateInfo = removeOracleLOBs(ud);


      // Deletes use only where-clause parameters, so dynamic field bindings are added for updates
      // alone.
      String sql = dto.isDeleted() ? ud.getDeleteSQL() : ud.getUpdateSQL();
      PreparedStatement stmt = prepareStatement(sql);
      int rowCount = -1;

      try {
          if (!dto.isDeleted()) {
              addDynamicParameters(stmt, ud.getFields());
          }
          rowCount = stmt.executeUpdate();

          // Zero rows with revision tracking means the row changed or vanished; the revision is
          // re-read to tell which before anything else happens.
          if (rowCount == 0 && revisionField != null) {
              /**
               * Load the record with a new built query that ignores all fields
               * and just pulls the revision number from the database based on the
               * present query conditions (which had the updated values -- so you
               * can't simply re-execute the update, since it's had its chance). There are
               * only three possible outcomes:
               *
               * 1) The update failed because there is a concurrency failure
               * 2) The update failed because the record was deleted by someone else
               * 3) The update failed because the record doesn't exist or there's something
               * really wrong (we can treat this as a concurrency failure)
               *
               * A concurrency failure will occur when someone previously updated
               * the record since the last load.  The other possible cause is that
               * the record was deleted.  We will assume that a similar scenario occurs
               * when the search criteria of the update statement are no longer
               * valid.
               */
              QueryDef qd = new QueryDef(ud.getTable(), getDbDriver());

              /** We start with the same criteria that the update used */
              qd.addParameters(ud.getParametersQueryParams());

              /** Now we remove the revision from the parameters */
              qd.removeParameter(revisionParameter);

              /** Now we tell the query to not obtain any fields just the revision */
              qd.addField(revisionField);

              /**
               * Now we need to re-execute the query to see what kind of result
               * we have.
               */

              //Reset the prepared statement and execute again
              stmt.close();
              // The first statement is already closed, so the recovery query gets its own
              // statement, which the finally block closes.
              stmt = prepareStatement(qd.getSelectSQL());
              ResultSet rs = stmt.executeQuery();

              // If the row no longer exists the revision defaults to the DTO's own, so no conflict
              // is raised and a missing row falls through as an unnecessary update or delete.
              int persistedRevision = dto.getRevision();

              if (rs.next()) {
                  persistedRevision = rs.getInt(1);
              }
              while (rs.next());
              closeResultSet(rs);
              // A differing stored revision means another writer changed the row after this DTO
              // was loaded, e.g. stored 6 against loaded 5.
              if (persistedRevision != dto.getRevision()) {
                  //If deleting, the message should be different
                  if (dto.isDeleted()) {
                      // Deleting has a different message
                      throw new ConcurrentUpdateException(
                          "Concurrent update failed.  The server has newer revision " +
                          persistedRevision + " compared to your deleted revision " +
                          dto.getRevision() + ".  Reload your data and retry your deletion " +
                          "using the latest revision.\n\nRecord in conflict: " +
                          dto.toHumanReadable() + '.',
                          dto);
                  } else {
                      // Not a delete, just an update
                      throw new ConcurrentUpdateException(
                          "Concurrent update failed.  The server has newer revision " +
                          persistedRevision + " compared to your revision " +
                          dto.getRevision() + ".  Reload your data and retry your edits " +
                          "using the latest revision.\n\nRecord in conflict: " +
                          dto.toHumanReadable() + '.',
                          dto);
                  }
             }
          }
      } catch (SQLException ex) {
          log.error("SQL that failed: " + sql);
          getDataSource().recover(stmt);
          throw ex;
      } finally {
          stmt.close();
      }

      // LOBs are written only for a successful single-row update; a delete has nothing to write.
      if (!dto.isDeleted() && rowCount == 1) {
	      // Need to update BLOBs
	  	  updateOracleLOBs(oracleLobUpdateInfo);
      }

      // A zero-row result without a revision conflict is not an error; it is only logged at debug
      // level for updates.
      if (rowCount == 0) {
          if (log.isDebugEnabled() && !dto.isDeleted()) {
              /** Ignore this case during deletes and nags if someone tries to update but it's not found */
              String dtoInfo = "[";

			  	if (dto instanceof CompositeKeyDataTransferObject) {
			  		dtoInfo += ((CompositeKeyDataTransferObject)dto).getKeyString();
			  	} else {
              		dtoInfo += dto.getKey();
			  	}
			  	dtoInfo += "] does not exist";

              log.debug("Unnecessary " + (dto.isDeleted() ? "delete" : "update") + ", " + dto.getClass().getName() + dtoInfo);
          }
      }
	}

    /**
     * This method is effective for BLOB and CLOB data in Oracle only.  The
     * LOB fields are replaced with empty LOB functions so that the real data
     * can be written afterwards via {@link #updateOracleLOBs(OracleLobUpdateInfo)}.
     *
     * @param ud UpdateDef UpdateDef to be modified for BLOB handling
     * @return the removed LOB information, or null if no LOB handling is needed
     */
    private OracleLobUpdateInfo removeOracleLOBs(UpdateDef ud) throws DataAccessException {
    	// Outside Oracle nothing is removed, and a null return makes updateOracleLOBs do nothing.
    	if (!getDbDriver().isOracle()) return null; // No LOBS in non-Oracle...
    	if (ud == null || !ud.hasBinaryOrTextFields()) return null; // No LOB data involved in insert/update

    	// The LOB values are captured before they are removed from the UpdateDef, since they are
    	// needed for the second write.
    	OracleLobUpdateInfo info = new OracleLobUpdateInfo(ud);

        /** Remove binary and text fields */
        ud.removeFields(ud.getBinaryAndTextFieldList());

        boolean FUNCTION_PARAM = true; // Flag instructs UpdateDef to export data as a function parameter

        // Now insert place holders into the Blobs of type EMPTY_BLOB() for insert and update later
        for(FieldDescriptor fd : info.getBlobAndClobFieldDescriptorList()) {
        	// Type code 0 is handled as BLOB and 7 as CLOB here; any other type among these fields
        	// is rejected.
        	if(fd.getSqlDataType().getType() == SqlDataType.BINARY_IMAGE_TYPE) { // BLOB
	        	ud.addField(fd, getOracleEmptyBlobFunction(), FUNCTION_PARAM); // Oracle only
        	} else if(fd.getSqlDataType().getType() == SqlDataType.TEXT_TYPE) { // CLOB
	        	ud.addField(fd, getOracleEmptyClobFunction(), FUNCTION_PARAM); // Oracle only
        	} else {
                /** Can assume these are either binary or text fields -- anything else is built wrong */
        		throw new DataAccessException("Expecting LOB field type, but found type " + fd.getSqlDataType().getClass().getName());
        	}
        }

        return info;
    }
    
    /**
     * Method responsible for updating a ORACLE BLOB which is otherwise
     * unable to be added 'inline' and requires a 2-step update.
     *
     * @param info OracleLobUpdateInfo Original update info needed to retrieve the LOB instance
     * @throws DataAccessException if a database error occurs
     */
    private void updateOracleLOBs(OracleLobUpdateInfo info) throws DataAccessException {
    	if (!getDbDriver().isOracle()) return; // No LOBS in non-Oracle...
    	if (info == null || !info.hasBlobsOrClobs()) return; // No LOB data involved in insert/update

        // Need to update BLOBs
        List<FieldDescriptor> blobFieldList = info.hasBlobs() ? info.getBlobFieldDescriptorList() : new ArrayList<FieldDescriptor>(0);
        List<FieldDescriptor> clobFieldList = info.hasClobs() ? info.getClobFieldDescriptorList() : new ArrayList<FieldDescriptor>(0);

        QueryDef retrieveLobToUpdateDef = new QueryDef(info.getTable(), getDbDriver());
        retrieveLobToUpdateDef.addParameters(info.getParameters());
        // The select locks the row so the returned LOB locators can be written before the
        // transaction ends.
        retrieveLobToUpdateDef.setLockForUpdate(true); // Oracle Hook: lock the rows so their LOB locators can be written

        ResultSet resultSet = null;
        try {
        	resultSet = executeSqlQuery(retrieveLobToUpdateDef.getSelectSQL());
            // Only the first matching row is written; if none matches, the LOB data is silently
            // not stored.
            if (resultSet.next()) { // Should only be updating a single row...
            	// Update any BLOBs with original defined data
                for (FieldDescriptor field : blobFieldList) {
                	Blob blob = resultSet.getBlob(field.getFieldName());
                	Object value = info.getUpdateFieldValue(field);
                	// BLOB values must be byte arrays and CLOB values strings, or the cast fails
                	// and is reported as a LOB persistence error.
                	setOracleBlobData(blob, (byte[])value);
                }

             	// Update any CLOBs with original defined data
                for (FieldDescriptor field : clobFieldList) {
                	Clob clob = resultSet.getClob(field.getFieldName());
                	Object value = info.getUpdateFieldValue(field);
                	setOracleClobData(clob, (String)value);
                }
            }
        } catch (Exception ex) {
            String errMsg = "Failed to persist LOB data: " + ex.getMessage();
            log.error(errMsg, ex);
            throw new DataAccessException(errMsg);
        }
        finally {
          closeResultSet(resultSet);
        }
      }

    /**
     * This is a helper method for reading a resultset value that represents
     * a unique identifier.  Subclasses may override it.
     *
     * @param rs The ResultSet to read
     * @param fd The field descriptor of the unique ID field
     * @return the unique identifier for the field
     * @throws SQLException thrown if the field cannot be determined
     */
    protected long getUid(ResultSet rs, FieldDescriptor fd) throws SQLException {
    	return getLong(rs, fd);
    }

    /**
     * Helper method responsible for binding dynamic parameters to a PreparedStatement.
     *
     * @param stmt PreparedStatement
     * @param queryParameters List of QueryParameters
     * @throws SQLException if a database error occurs
     */
    protected void addDynamicParameters(PreparedStatement stmt, List<QueryParameter> queryParameters) throws SQLException {
        for (QueryParameter qp : queryParameters) {
            if (qp.isDynamic()) {
                // A position of -1 means the parameter was never placed in the SQL; it is warned
                // about and skipped, not bound.
                if (qp.getDynPosition() == -1) {
                    // Programmer mistake.  Generate a warning
                    log.warn("Dynamic parameter "
                        + qp.getLeftField() + '\u0020'
                        + qp.getEquality() + '\u0020'
                        + qp.getRightField()
                        + " not bound");
                } else {
                    // We know the parameter position in the query
                    if (qp instanceof BinaryImageParameter) {
                        stmt.setBytes(qp.getDynPosition(), ((BinaryImageParameter)qp).getBytes());
                    } else {
                        //Skip others (may be a static parameter)
                        log.info("Unsupported dynamic parameter type: " + BeanUtils.getShortClassName(qp.getClass()));
                    }
                }
            }
        }
    }
}
