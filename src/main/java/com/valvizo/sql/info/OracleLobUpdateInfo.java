/*
 * Takes a snapshot of an UpdateDef for later LOB handling: the constructor copies its table, maps
 * each binary field and each text field to its update value, and copies the query parameters.
 * Callers then ask hasBlobs, hasClobs or hasBlobsOrClobs, list the descriptors, and fetch each
 * value through getUpdateFieldValue, which picks the map by the descriptor's SQL type.
 */
package com.valvizo.sql.info;

import com.valvizo.sql.FieldDescriptor;
import com.valvizo.sql.TableDescriptor;
import com.valvizo.sql.UpdateDef;
import com.valvizo.sql.type.SqlDataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OracleLobUpdateInfo {

    private TableDescriptor table = null;
    /**
     * Each map stays null when the UpdateDef has no fields of that kind; the has methods treat
     * null and empty alike.
     */
    private Map<FieldDescriptor, Object> blobFieldDescriptorToValueMap = null;
    private Map<FieldDescriptor, Object> clobFieldDescriptorToValueMap = null;
    private List<Object> parameters = null;

    /**
     * With a null UpdateDef every field stays null. A descriptor equal to an earlier one in the
     * same list keeps only the last value. The parameter list is copied into a new ArrayList, so
     * later additions to the UpdateDef's list do not reach this object.
     */
    public OracleLobUpdateInfo(UpdateDef ud) {
        if (ud != null) {
            table = ud.getTable();
            if (ud.hasBinaryFields()) {
                List<FieldDescriptor> binaryFieldList = ud.getBinaryFieldList();
                blobFieldDescriptorToValueMap = new HashMap<FieldDescriptor, Object>(binaryFieldList.size());
                for (FieldDescriptor fd : binaryFieldList) {
                    Object value = ud.getUpdateFieldValue(fd);
                    blobFieldDescriptorToValueMap.put(fd, value);
                }
            }
            if (ud.hasTextFields()) {
                List<FieldDescriptor> textFieldList = ud.getTextFieldList();
                clobFieldDescriptorToValueMap = new HashMap<FieldDescriptor, Object>(textFieldList.size());
                for (FieldDescriptor fd : textFieldList) {
                    Object value = ud.getUpdateFieldValue(fd);
                    clobFieldDescriptorToValueMap.put(fd, value);
                }
            }
            parameters = new ArrayList<Object>(ud.getParametersQueryParams());
        }
    }

    public TableDescriptor getTable() {
        return table;
    }

    public boolean hasBlobs() {
        return ((blobFieldDescriptorToValueMap != null) && (blobFieldDescriptorToValueMap.size() > 0));
    }

    public boolean hasClobs() {
        return ((clobFieldDescriptorToValueMap != null) && (clobFieldDescriptorToValueMap.size() > 0));
    }

    public boolean hasBlobsOrClobs() {
        return (hasBlobs() || hasClobs());
    }

    public List<FieldDescriptor> getBlobFieldDescriptorList() {
        // Order follows the map's iteration, not the UpdateDef's list. A filled result is a
        // read-only copy, while the empty case returns a new modifiable list.
        return hasBlobs() ? Collections.unmodifiableList(new ArrayList<FieldDescriptor>(blobFieldDescriptorToValueMap
            .keySet())) : new ArrayList<FieldDescriptor>(0);
    }

    public List<FieldDescriptor> getClobFieldDescriptorList() {
        return hasClobs() ? Collections.unmodifiableList(new ArrayList<FieldDescriptor>(clobFieldDescriptorToValueMap
            .keySet())) : new ArrayList<FieldDescriptor>(0);
    }

    public List<FieldDescriptor> getBlobAndClobFieldDescriptorList() {
        // Capacity is computed from both maps so the list never grows, e.g. 2 blobs and 1 clob
        // give 3; blob descriptors come first, then clob descriptors.
        int listSize = (hasBlobs() ? blobFieldDescriptorToValueMap.size() : 0)
                + (hasClobs() ? clobFieldDescriptorToValueMap.size() : 0);
        List<FieldDescriptor> combinedList = new ArrayList<FieldDescriptor>(listSize);
        if (hasBlobs()) {
            combinedList.addAll(blobFieldDescriptorToValueMap.keySet());
        }
        if (hasClobs()) {
            combinedList.addAll(clobFieldDescriptorToValueMap.keySet());
        }
        return Collections.unmodifiableList(combinedList);
    }

    public List<Object> getParameters() {
        return Collections.unmodifiableList(new ArrayList<Object>(parameters));
    }

    /**
     * Returns null for a null descriptor, for any type other than binary image or text, and for a
     * descriptor absent from the chosen map.
     */
    public Object getUpdateFieldValue(FieldDescriptor fd) {
        Object value = null;
        if (fd != null) {
            if (fd.getSqlDataType().getType() == SqlDataType.BINARY_IMAGE_TYPE) {
                value = blobFieldDescriptorToValueMap.get(fd);
            } else if (fd.getSqlDataType().getType() == SqlDataType.TEXT_TYPE) {
                value = clobFieldDescriptorToValueMap.get(fd);
            }
        }
        return value;
    }
}
