/*
 * Stores authentication profiles and keeps a 1-based order for each profile type, where 1 is the
 * top and the largest value is the bottom. makeDTO maps each row into an AuthProfile. persist
 * appends a new profile after the current maximum and closes the gap when a profile is deleted.
 * The move methods shift neighbouring rows with SQL updates and then write the moved row's new
 * order, so each group of statements must run in the order shown to keep order values free of gaps
 * and duplicates.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AuthProfileTable;
import com.valvizo.types.AuthProfileType;
import com.valvizo.types.AuthenticationType;
import com.valvizo.value.AuthProfile;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class AuthProfileDataBean extends DataBean
{
	/**
	 * Order value given to a profile moved to the top, and the order moveUpByKey treats as the
	 * top.
	 */
	private static final int highestOrder = 1;

	public AuthProfileDataBean()
	{
		super();
	}

	public AuthProfileDataBean(SqlWorkUnit sqlWorkUnit)
	{
		super(sqlWorkUnit);
	}

	/**
	 * Fills an AuthProfile from the current result set row and leaves any other DTO type
	 * untouched; the stored auth type and profile type integers are turned back into enum values
	 * with findByKey.
	 */
	protected void makeDTO(DataTransferObject dto, ResultSet rs)
		throws SQLException
	{
		if(dto instanceof AuthProfile)
		{
			AuthProfile authProfile = (AuthProfile) dto;

			authProfile.setKey(getInt(rs, AuthProfileTable.Key));
			authProfile.setAuthKey(getInt(rs, AuthProfileTable.AuthKey));
			authProfile.setAuthType(AuthenticationType.findByKey(getInt(rs, AuthProfileTable.AuthType)));
			authProfile.setOrder(getInt(rs, AuthProfileTable.Order));
			authProfile.setActive(getBoolean(rs, AuthProfileTable.Active));
			authProfile.setProfileType(AuthProfileType.findByKey(getInt(rs, AuthProfileTable.AuthProfileType)));
		}
	}

	public AuthProfile persist(AuthProfile authProfile)
		throws DataAccessException
	{
		// An order of 0 marks a profile with no position yet, so it goes after the last one: with
		// three profiles of that type it gets 4, and with none it gets 1 because findLowestOrder
		// returns 0.
		if(authProfile.getOrder() == 0)
		{
			authProfile.setOrder(findLowestOrder(authProfile.getProfileType()) + 1);
		}

		UpdateDef updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
		updateDef.addField(AuthProfileTable.AuthKey, authProfile.getAuthKey());
		updateDef.addField(AuthProfileTable.AuthType, authProfile.getAuthType().getKey());
		updateDef.addField(AuthProfileTable.Order, authProfile.getOrder());
		updateDef.addField(AuthProfileTable.Active, authProfile.isActive());
		updateDef.addField(AuthProfileTable.AuthProfileType, authProfile.getProfileType().getKey());

		persistDTO(authProfile, updateDef, AuthProfileTable.PK_AUTHPROFILE);

		// Once a deleted profile is persisted, the profiles after it in the same type shift up so
		// its order value is not left empty.
		if(authProfile.isDeleted())
		{
			notifyOrderRemoved(authProfile.getOrder(), authProfile.getProfileType());
		}

		return authProfile;
	}

	public List<AuthProfile> getOrderedList(AuthProfileType profileType)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());
		queryDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());
		// Sorted ascending by order, so the profile at order 1 comes first.
		queryDef.addSortField(AuthProfileTable.Order);

		return getList(AuthProfile.class, queryDef.getSelectSQL());
	}

	public List<AuthProfile> getActiveOrderedList(AuthProfileType profileType)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());
		// Only active profiles of the type are returned, in order; inactive ones still hold their
		// order values, so the returned orders can have gaps.
		queryDef.addParameter(AuthProfileTable.Active, getSqlBooleanValue(true));
		queryDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());
		queryDef.addSortField(AuthProfileTable.Order);

		return getList(AuthProfile.class, queryDef.getSelectSQL());
	}

	public AuthProfile getByKey(int key)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());
		queryDef.addParameter(AuthProfileTable.Key, key);

		// Returns null when no row has the key, and each move method checks for that before
		// changing anything.
		return getDTO(AuthProfile.class, queryDef.getSelectSQL());
	}

	/**
	 * Order values repeat across profile types, so the type is needed to pick a single row.
	 */
	public AuthProfile getByOrder(int order, AuthProfileType profileType)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());
		queryDef.addParameter(AuthProfileTable.Order, order);
		queryDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

		return getDTO(AuthProfile.class, queryDef.getSelectSQL());
	}

	public AuthProfile getByAuthTypeAndKey(AuthenticationType authType, int authKey)
		throws DataAccessException
	{
		// Delegates using the enum's stored integer key.
		return this.getByAuthTypeAndKey(authType.getKey(), authKey);
	}

	public AuthProfile getByAuthTypeAndKey(int authType, int authKey)
		throws DataAccessException
	{
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());
		queryDef.addParameter(AuthProfileTable.AuthType, authType);
		queryDef.addParameter(AuthProfileTable.AuthKey, authKey);

		return getDTO(AuthProfile.class, queryDef.getSelectSQL());
	}

	public void moveToTopByKey(int key, AuthProfileType profileType)
		throws DataAccessException
	{
		AuthProfile authProfileToMove = getByKey(key);

		if(authProfileToMove == null)
		{
			throw new DataAccessException("No authentication profile found with the key: " + key);
		}

		// Every profile of the type above the moved one (smaller order) is pushed down one place,
		// which frees order 1. Moving order 4 of 1..5 turns 1, 2, 3 into 2, 3, 4, and 5 stays.
		StringBuilder moveDownSql = new StringBuilder("UPDATE ");
		moveDownSql.append(AuthProfileTable.Table);
		moveDownSql.append(" SET ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" = ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" + 1 WHERE ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" < ");
		moveDownSql.append(authProfileToMove.getOrder());
		moveDownSql.append(" AND ");
		moveDownSql.append(AuthProfileTable.AuthProfileType);
		moveDownSql.append(" = ");
		moveDownSql.append(profileType.getKey());

		executeSql("changing authentication order", moveDownSql.toString());

		// The moved row is set to 1 by its key only after the shift; if it were set first, the
		// shift would catch it too and make it 2. Because of the type condition, nothing is
		// written here if the key belongs to another type.
		UpdateDef updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
		updateDef.addField(AuthProfileTable.Order, highestOrder);
		updateDef.addParameter(AuthProfileTable.Key, key);
		updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

		executeSql("changing authentication order", updateDef.getUpdateSQL());
	}

	public void moveUpByKey(int key, AuthProfileType profileType)
		throws DataAccessException
	{
		AuthProfile authProfileToMove = getByKey(key);

		if(authProfileToMove == null)
		{
			throw new DataAccessException("No authentication profile found with the key: " + key);
		}

		// A profile already at order 1 cannot move up, so nothing changes.
		if(authProfileToMove.getOrder() != highestOrder)
		{
			// Swaps with the neighbour above: first the profile at order minus one takes the moved
			// profile's order, so when moving 3 up, the one at 2 becomes 3.
			UpdateDef updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
			updateDef.addField(AuthProfileTable.Order, authProfileToMove.getOrder());
			updateDef.addParameter(AuthProfileTable.Order, authProfileToMove.getOrder() - 1);
			updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

			executeSql("changing authentication order", updateDef.getUpdateSQL());

			// Then the moved profile, selected by key, takes order minus one. Reversing the two
			// steps would give both rows the same value before the by-order update, which would
			// then move both.
			updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
			updateDef.addField(AuthProfileTable.Order, authProfileToMove.getOrder() - 1);
			updateDef.addParameter(AuthProfileTable.Key, authProfileToMove.getKey());
			updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

			executeSql("changing authenication order", updateDef.getUpdateSQL());
		}
	}

	/**
	 * Returns the largest order of the type, which is the bottom position because 1 is the top.
	 * MAX yields null for a type with no profiles, and that is reported here as 0.
	 */
	public int findLowestOrder(AuthProfileType profileType)
		throws DataAccessException
	{
		StringBuilder selectSQL = new StringBuilder("SELECT MAX(");
		selectSQL.append(AuthProfileTable.Order);
		selectSQL.append(") AS lowestOrder FROM ");
		selectSQL.append(AuthProfileTable.Table);
		selectSQL.append(" WHERE ");
		selectSQL.append(AuthProfileTable.AuthProfileType);
		selectSQL.append(" = ");
		selectSQL.append(profileType.getKey());

		Integer lowestOrder = getSimpleObject(Integer.class, selectSQL.toString());

		if(lowestOrder == null)
		{
			return 0;
		}

		return lowestOrder.intValue();
	}

	public void moveToBottomByKey(int key, AuthProfileType profileType)
		throws DataAccessException
	{
		AuthProfile authProfileToMove = getByKey(key);
		// Read before the shift below, so it holds the current bottom position, which the moved
		// profile then takes.
		int lowestOrder = findLowestOrder(profileType);

		if(authProfileToMove == null)
		{
			throw new DataAccessException("No authentication profile found with the key: " + key);
		}

		// Every profile below the moved one moves up one place. Moving order 2 of 1..5 turns 3, 4,
		// 5 into 2, 3, 4 and leaves 5 for the moved profile.
		StringBuilder moveDownSql = new StringBuilder("UPDATE ");
		moveDownSql.append(AuthProfileTable.Table);
		moveDownSql.append(" SET ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" = ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" - 1 WHERE ");
		moveDownSql.append(AuthProfileTable.Order);
		moveDownSql.append(" > ");
		moveDownSql.append(authProfileToMove.getOrder());
		moveDownSql.append(" AND ");
		moveDownSql.append(AuthProfileTable.AuthProfileType);
		moveDownSql.append(" = ");
		moveDownSql.append(profileType.getKey());

		executeSql("changing authentication order", moveDownSql.toString());

		UpdateDef updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
		updateDef.addField(AuthProfileTable.Order, lowestOrder);
		updateDef.addParameter(AuthProfileTable.Key, key);
		updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

		executeSql("changing authentication order", updateDef.getUpdateSQL());
	}

	public void moveDownByKey(int key, AuthProfileType profileType)
		throws DataAccessException
	{
		AuthProfile authProfileToMove = getByKey(key);
		int lowestOrder = findLowestOrder(profileType);

		if(authProfileToMove == null)
		{
			throw new DataAccessException("No authentication profile found with the key: " + key);
		}

		// A profile already at the bottom is left in place.
		if(authProfileToMove.getOrder() != lowestOrder)
		{
			// Mirrors moveUpByKey: the neighbour at order plus one first takes the moved profile's
			// order, then the moved profile is set to order plus one by key. Moving 3 down turns
			// the old 4 into 3 and the moved profile into 4.
			UpdateDef updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
			updateDef.addField(AuthProfileTable.Order, authProfileToMove.getOrder());
			updateDef.addParameter(AuthProfileTable.Order, authProfileToMove.getOrder() + 1);
			updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

			executeSql("changing authentication order", updateDef.getUpdateSQL());

			updateDef = new UpdateDef(AuthProfileTable.Table, getDbDriver());
			updateDef.addField(AuthProfileTable.Order, authProfileToMove.getOrder() + 1);
			updateDef.addParameter(AuthProfileTable.Key, key);
			updateDef.addParameter(AuthProfileTable.AuthProfileType, profileType.getKey());

			executeSql("changing authentication order", updateDef.getUpdateSQL());
		}
	}

	/**
	 * When an authentication order does not exist anymore, this method will move down
	 * all of the following authentication orders.
	 *
	 * @param order
	 *            The order which is not in use anymore.
	 * @param profileType
	 * @throws DataAccessException
	 */
	public void notifyOrderRemoved(int order, AuthProfileType profileType)
		throws DataAccessException
	{
		// Only rows of the same type that come after the removed order are shifted; for orders
		// 1..4 with 2 removed, 3 and 4 become 2 and 3.
		StringBuilder moveUpSql = new StringBuilder("UPDATE ");
		moveUpSql.append(AuthProfileTable.Table);
		moveUpSql.append(" SET ");
		moveUpSql.append(AuthProfileTable.Order);
		moveUpSql.append(" = ");
		moveUpSql.append(AuthProfileTable.Order);
		moveUpSql.append(" - 1 WHERE ");
		moveUpSql.append(AuthProfileTable.Order);
		moveUpSql.append(" > ");
		moveUpSql.append(order);
		moveUpSql.append(" AND ");
		moveUpSql.append(AuthProfileTable.AuthProfileType);
		moveUpSql.append(" = ");
		moveUpSql.append(profileType.getKey());

		executeSql("changing authentication order", moveUpSql.toString());
	}

	public List<AuthProfile> getAllAuthProfiles()
		throws DataAccessException
	{
		// No parameters are added, so every profile of every type is returned, unsorted.
		QueryDef queryDef = new QueryDef(AuthProfileTable.Table, getDbDriver());

		return getList(AuthProfile.class, queryDef.getSelectSQL());
	}
}
