package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ACLPermissionTable;
import com.valvizo.types.ACLEntityType;
import com.valvizo.types.EntityType;
import com.valvizo.value.ACLPermissionEntry;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes ACL permission rows, keeping a per-entity list of entries in the cache under a
 * key built from entity key and entity type.
 */
public class ACLPermissionDataBean extends DataBean
{
	private static final Logger log = LoggerFactory.getLogger(ACLPermissionDataBean.class);

//
// Constructors
//
	/**
	 * Creates an instance using its own internal SqlWorkUnit
	 */
	public ACLPermissionDataBean()
	{
	}

	/**
	 * Creates an instance with the specified SqlWorkUnit
	 * @param sqlWorkUnit A SqlWorkUnit object that has already been created by an external source.
	 */
	public ACLPermissionDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Creates an instance by using the same SqlWorkUnit as otherAccessor.
	 *
	 * @param otherAccessor Another DataBean object. This instance retrieves the
	 * SqlWorkUnit from otherAccessor.
	 */
	public ACLPermissionDataBean(DataBean otherAccessor)
	{
		super(otherAccessor);
	}

//
// Operations
//
	/** {@inheritDoc} */
	@Override
	protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
	{
		if (dto instanceof ACLPermissionEntry)
		{
			ACLPermissionEntry aclPermissionEntry = (ACLPermissionEntry)dto;

			aclPermissionEntry.setAdminClassKey(getInt(rs, ACLPermissionTable.AdminClassKey));
			aclPermissionEntry.setEntityType(
				ACLEntityType.findByKey(
					getInt(rs, ACLPermissionTable.EntityType)));
			aclPermissionEntry.setEntityKey(getInt(rs, ACLPermissionTable.EntityKey));
		}
	}

	/** Either inserts or updates the record in the database based on whether the entry exists or not */
	public ACLPermissionEntry persist(ACLPermissionEntry entry) throws DataAccessException
	{
		// Must be read before persistDTO, which may mark the entry persistent.
		boolean isNew = (! entry.isPersistent());

		UpdateDef updateDef = new UpdateDef(ACLPermissionTable.Table, getDbDriver());

		this.persistDTO(entry, updateDef, ACLPermissionTable.PK_ACLPERMISSION);

		// This key format must match the one built in the lookup and delete methods, or cached
		// lists go stale.
		String cacheKey = new StringBuilder(50)
			.append("aclPermsByEntity{entityKey:")
			.append(entry.getEntityKey())
			.append(";entityType:")
			.append(entry.getEntityType().getKey())
			.append('}')
			.toString();
		// Only an already cached list is patched; if none is cached, the next lookup reloads from
		// the database.
		Element cacheEntry = this.getCache().get(cacheKey);
		if (cacheEntry != null)
		{
			@SuppressWarnings("unchecked")
			List<ACLPermissionEntry> cachedEntityPerms =
				(List<ACLPermissionEntry>)cacheEntry.getObjectValue();

			// If this ACLPermissionEntry currently exists in the cache, update or delete the old
			// cached entry.
			if (! isNew)
			{
				for (int i = 0; i < cachedEntityPerms.size(); i++)
				{
					ACLPermissionEntry entityPerm = cachedEntityPerms.get(i);

					// If we found an existing cached entry for this ACL entry...
					if (entityPerm.getAdminClassKey() == entry.getAdminClassKey())
					{
						// If it has now been deleted, remove the cached entry.
						if (entry.isDeleted())
						{
							cachedEntityPerms.remove(i);
							break;
						}
						// Otherwise, store updated entry in place of the old one.
						cachedEntityPerms.set(i, entry);
						break;
					}
				}
			}
			else
			{
				// A new entry is appended even if it is also marked deleted.
				cachedEntityPerms.add(entry);
			}
		}

		return entry;
	}

	/** Returns the entry for an ACLEntityType, EntityKey, and AdminClass progression */
	public ACLPermissionEntry findACLPermissionEntry(
		ACLEntityType entityType, int entityKey, int adminClassKey)
		throws DataAccessException
	{
		String cacheKey = new StringBuilder(50)
			.append("aclPermsByEntity{entityKey:")
			.append(entityKey)
			.append(";entityType:")
			.append(entityType.getKey())
			.append('}')
			.toString();
		Element cacheEntry = this.getCache().get(cacheKey);
		if (cacheEntry != null)
		{
			@SuppressWarnings("unchecked")
			List<ACLPermissionEntry> cachedEntityPerms =
				(List<ACLPermissionEntry>)cacheEntry.getObjectValue();

			for (ACLPermissionEntry entityPerm : cachedEntityPerms)
			{
				if (entityPerm.getAdminClassKey() == adminClassKey)
				{
					return entityPerm;
				}
			}

			// A cached list is trusted as complete, so a miss here returns null without querying
			// the database.
			return null;
		}

		QueryDef queryDef = new QueryDef(ACLPermissionTable.Table, getDbDriver());

		queryDef.addParameter(ACLPermissionTable.EntityType, entityType.getKey());
		queryDef.addParameter(ACLPermissionTable.EntityKey, entityKey);

		List<ACLPermissionEntry> perms =
			this.getList(ACLPermissionEntry.class, queryDef.getSelectSQL());

		// An empty result is not cached, so each later lookup for this entity queries the database
		// again.
		if (perms.size() == 0)
		{
			return null;
		}

		// Cache the new list.
		this.getCache().put(new Element(cacheKey, perms));

		for (ACLPermissionEntry perm : perms)
		{
			if (perm.getAdminClassKey() == adminClassKey)
			{
				return perm;
			}
		}

		return null;
	}

	/** Returns a list of all allowed progressions for an EntityKey and EntityType. */
	public List<Integer> getAllowedClassKeys(ACLEntityType entityType, int entityKey)
		throws DataAccessException
	{
		String cacheKey = new StringBuilder(50)
			.append("aclPermsByEntity{entityKey:")
			.append(entityKey)
			.append(";entityType:")
			.append(entityType.getKey())
			.append('}')
			.toString();
		Element cacheEntry = this.getCache().get(cacheKey);
		// Returned list is a fresh copy of the class keys, so callers changing it do not touch the
		// cache.
		if (cacheEntry != null)
		{
			List<Integer> result = new ArrayList<Integer>();

			@SuppressWarnings("unchecked")
			List<ACLPermissionEntry> cachedEntityPerms =
				(List<ACLPermissionEntry>)cacheEntry.getObjectValue();

			for (ACLPermissionEntry entityPerm : cachedEntityPerms)
			{
				result.add(entityPerm.getAdminClassKey());
			}

			return result;
		}

		QueryDef queryDef = new QueryDef(ACLPermissionTable.Table, getDbDriver());

		queryDef.addParameter(ACLPermissionTable.EntityType, entityType.getKey());
		queryDef.addParameter(ACLPermissionTable.EntityKey, entityKey);

		List<ACLPermissionEntry> perms =
			this.getList(ACLPermissionEntry.class, queryDef.getSelectSQL());

		List<Integer> result = new ArrayList<Integer>();

		if (perms.size() > 0)
		{
			// Cache the new list.
			this.getCache().put(new Element(cacheKey, perms));

			for (ACLPermissionEntry perm : perms)
			{
				result.add(perm.getAdminClassKey());
			}
		}

		return result;
	}

	/** Removes all ACL Permissions for a Progression */
	public void deleteACLPermissions(int classKey) throws DataAccessException
	{
		// Remove the permissions from cache.
		QueryDef queryDef = new QueryDef(ACLPermissionTable.Table, getDbDriver());
		// Entity keys must be read before the delete below, since they are needed to find the
		// cache keys to drop.
		queryDef.addField(ACLPermissionTable.EntityKey);
		queryDef.addParameter(ACLPermissionTable.AdminClassKey, classKey);
		List<Integer> entityKeys = this.getSimpleList(Integer.class, queryDef.getSelectSQL());
		for (Integer entityKey : entityKeys)
		{
			// The entity type is not selected, so the cache entry is dropped for every entity type
			// with this entity key; unrelated lists may be evicted and simply reload.
			for (EntityType entityType : EntityType.getAll())
			{
				this.getCache().remove(
					new StringBuilder(50)
						.append("aclPermsByEntity{entityKey:")
						.append(entityKey)
						.append(";entityType:")
						.append(entityType.getKey())
						.append('}')
						.toString());
			}
		}

		// Delete the permissions from the database.
		UpdateDef updateDef = new UpdateDef(ACLPermissionTable.Table, getDbDriver());
		updateDef.addParameter(ACLPermissionTable.AdminClassKey, classKey);
		this.executeSql("Delete ACL Permissions", updateDef.getDeleteSQL());
	}
}
