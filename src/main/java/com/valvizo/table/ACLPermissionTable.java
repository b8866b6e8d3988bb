package com.valvizo.table;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.IndexDescriptor;
import com.valvizo.sql.RelationDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.type.SqlDataType;

/**
 * AdminClass permission list.
 */
public class ACLPermissionTable extends DatabaseTable {

	/**
	 * The table, ACLPermission.
	 */
	public static final TableDescriptor Table = new TableDescriptor(
			"ACLPermission", "ACL Permission Lists");

	/**
	 * AdminClassKey: The key for the admin class.
	 * 
	 * @see ValviZoClassTable
	 */
	public static final FieldDescriptor AdminClassKey = new FieldDescriptor(
			Table, "AdminClassKey", SqlDataType.getIntegerType(), true,
			"The key for the admin class.");

	/**
	 * EntityType: The entity type - either a PrintServer or PayPoint.
	 */
	public static final FieldDescriptor EntityType = new FieldDescriptor(Table,
			"EntityType", SqlDataType.getIntegerType(), true,
			"The entity type - either a PrintServer or PayPoint.");

	/**
	 * EntityKey: The key of the entity.
	 * 
	 * @see EntityType for types of entities.
	 */
	public static final FieldDescriptor EntityKey = new FieldDescriptor(Table,
			"EntityKey", SqlDataType.getIntegerType(), true,
			"The key of the entity.");

	/**
	 * PK_ACLPERMISSION: Primary key for ACLPermission.
	 */
	public static final IndexDescriptor PK_ACLPERMISSION = new IndexDescriptor(
			Table, "PK_ACLPERMISSION");

	/**
	 * FK_ACLPERM_ADMINCLASS: Foreign key to the admin class (ValviZoClassTable).
	 */
	public static final RelationDescriptor FK_ACLPERM_ADMINCLASS = new RelationDescriptor(
			Table, "FK_ACLPERM_ADMINCLASS", ValviZoClassTable.Table);

	static {
		// The composite key allows one row per admin class, entity type and entity key, so the
		// same entity cannot be listed twice for a class.
		PK_ACLPERMISSION.addField(AdminClassKey);
		PK_ACLPERMISSION.addField(EntityType);
		PK_ACLPERMISSION.addField(EntityKey);

		// The fields must be added to the index before it is set as the primary key, so the key
		// carries all three columns.
		Table.setPrimaryKey(PK_ACLPERMISSION);

		// AdminClassKey must refer to an existing ClassKey in ValviZoClassTable.
		FK_ACLPERM_ADMINCLASS.addRelation(ValviZoClassTable.ClassKey,
				AdminClassKey);
		Table.addRelation(FK_ACLPERM_ADMINCLASS);
	}

}
