package com.valvizo.value;

import com.valvizo.types.ACLEntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The ACL Domain Object class.
 * 
 */
public class ACLPermissionEntry extends CompositeKeyDataTransferObject {
    /**
     * Kept fixed so instances serialized with this class stay readable.
     */
    private static final long serialVersionUID = 861388729157286804L;
    private int adminClassKey;
    private ACLEntityType entityType;
    private int entityKey;

    @Override
    public List<Object> getKeys() {
        // Key order is adminClassKey, entity type key, entityKey; callers that match keys by
        // position depend on this order.
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(adminClassKey);
        // Stores the type's key rather than the enum itself, and throws NullPointerException if
        // entityType was never set.
        keyList.add(entityType.getKey());
        keyList.add(entityKey);
        return keyList;
    }

    /** @return the adminClassKey */
    public int getAdminClassKey() {
        return adminClassKey;
    }

    /** @param adminClassKey the adminClassKey to set */
    public void setAdminClassKey(int adminClassKey) {
        // Passes the old value before the assignment so the change can be detected.
        setModified(this.adminClassKey, adminClassKey);
        this.adminClassKey = adminClassKey;
    }

    /** @return the entityType */
    public ACLEntityType getEntityType() {
        return entityType;
    }
    
    /** @param entityType the entityType to set */
    public void setEntityType(ACLEntityType entityType) {
        setModified(this.entityType, entityType);
        this.entityType = entityType;
    }

    /** @return the entityKey */
    public int getEntityKey() {
        return entityKey;
    }

    /** @param entityKey the entityKey to set */
    public void setEntityKey(int entityKey) {
        setModified(this.entityKey, entityKey);
        this.entityKey = entityKey;
    }
}
