/*
 * Maps rows of the pay activity table to ZPayActivity objects and back, and builds the queries
 * that read them. makeDTO fills a ZPayActivity from one result row, while persist gathers the same
 * columns into an UpdateDef and passes it to persistDTO with the table's primary key. The three
 * read methods each build a QueryDef and hand its select SQL to getList or getDTO. Job type and
 * pay method are stored as a character key and a numeric ID, and are turned back into their types
 * on read, so the read and write sides must use matching keys.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayActivitySearchRequest;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.ZPayActivityTable;
import com.valvizo.types.JobType;
import com.valvizo.types.PayMethodType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.ZPayActivity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ZPayActivityDataBean extends DataBean {

    public ZPayActivityDataBean() {
    }

    public ZPayActivityDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {
        // Objects of any other type are left as they were and no error is raised, so passing the
        // wrong DTO class silently fills nothing.
        if (dto instanceof ZPayActivity) {
            ZPayActivity zPayObject = (ZPayActivity) dto;
            // ActivityID is read here but never written by persist; the key column is handed to
            // persistDTO separately through PK_ZPAYACTIVITY.
            zPayObject.setActivityID(getInt(rs, ZPayActivityTable.ActivityID));
            zPayObject.setMacAddress(getString(rs, ZPayActivityTable.MacAddress));
            zPayObject.setIpAddress(getString(rs, ZPayActivityTable.IPAddress));
            zPayObject.setSerial(getString(rs, ZPayActivityTable.Serial));
            zPayObject.setCommand(getString(rs, ZPayActivityTable.Command));
            // The column holds a single character, and JobType.find maps it back; persist stores
            // getJobType().getKey(), so a key that find cannot match breaks the round trip.
            zPayObject.setJobType(JobType.find(getChar(rs, ZPayActivityTable.JobTypeKey)));
            zPayObject.setJobID(getString(rs, ZPayActivityTable.JobID));
            zPayObject.setPaperSize(getString(rs, ZPayActivityTable.PaperSize));
            zPayObject.setColor(getBoolean(rs, ZPayActivityTable.Color));
            zPayObject.setDuplex(getBoolean(rs, ZPayActivityTable.Duplex));
            zPayObject.setnUp(getInt(rs, ZPayActivityTable.NUP));
            zPayObject.setCopies(getInt(rs, ZPayActivityTable.Copies));
            zPayObject.setScanCount(getInt(rs, ZPayActivityTable.ScanCount));
            zPayObject.setTotalPages(getInt(rs, ZPayActivityTable.TotalPages));
            zPayObject.setCardNumber(getString(rs, ZPayActivityTable.CardNumber));
            zPayObject.setTotalAmount(getDouble(rs, ZPayActivityTable.TotalAmount));
            zPayObject.setSuccess(getBoolean(rs, ZPayActivityTable.Success));
            // The pay method is stored as its numeric ID, written in persist from
            // getPayMethod().getMethodID() and resolved back here through findById.
            zPayObject.setPayMethod(PayMethodType.findById(getInt(rs, ZPayActivityTable.PayMethodID)));
            zPayObject.setNotes(getString(rs, ZPayActivityTable.Notes));
            zPayObject.setCreatedDate(getDate(rs, ZPayActivityTable.CreatedDate));
            zPayObject.setDeviceKey(getInt(rs, ZPayActivityTable.DeviceKey));
            zPayObject.setDeviceName(getString(rs, ZPayActivityTable.DeviceName));
            zPayObject.setSiteName(getString(rs, ZPayActivityTable.SiteName));
            zPayObject.setGroupName(getString(rs, ZPayActivityTable.GroupName));
            zPayObject.setRegionName(getString(rs, ZPayActivityTable.RegionName));
            zPayObject.setCustomerName(getString(rs, ZPayActivityTable.CustomerName));
            zPayObject.setResellerName(getString(rs, ZPayActivityTable.ResellerName));
            zPayObject.setVendorName(getString(rs, ZPayActivityTable.VendorName));
        }
    }

    /**
     * Writes every column except the activity ID between begin() and end(), and returns the same
     * object it was given. The job type and pay method must be set first, because their key and ID
     * are read without a null check.
     */
    public ZPayActivity persist(ZPayActivity zPayObject) throws DataAccessException {
        try {
            // begin() must come before the UpdateDef is used, and the finally block pairs it with
            // end() even when a getter or persistDTO throws.
            begin();
            UpdateDef updateDef = new UpdateDef(ZPayActivityTable.Table, getDbDriver());
            // Assign all field/parameter values
            updateDef.addField(ZPayActivityTable.DeviceKey, zPayObject.getDeviceKey());
            updateDef.addField(ZPayActivityTable.MacAddress, zPayObject.getMacAddress());
            updateDef.addField(ZPayActivityTable.IPAddress, zPayObject.getIpAddress());
            updateDef.addField(ZPayActivityTable.Serial, zPayObject.getSerial());
            updateDef.addField(ZPayActivityTable.Command, zPayObject.getCommand());
            // A null job type throws NullPointerException here; the exception still passes through
            // the finally block, so end() runs.
            updateDef.addField(ZPayActivityTable.JobTypeKey, zPayObject.getJobType().getKey());
            updateDef.addField(ZPayActivityTable.JobID, zPayObject.getJobID());
            updateDef.addField(ZPayActivityTable.PaperSize, zPayObject.getPaperSize());
            updateDef.addField(ZPayActivityTable.Color, zPayObject.isColor());
            updateDef.addField(ZPayActivityTable.Duplex, zPayObject.isDuplex());
            updateDef.addField(ZPayActivityTable.NUP, zPayObject.getnUp());
            updateDef.addField(ZPayActivityTable.Copies, zPayObject.getCopies());
            updateDef.addField(ZPayActivityTable.ScanCount, zPayObject.getScanCount());
            updateDef.addField(ZPayActivityTable.TotalPages, zPayObject.getTotalPages());
            updateDef.addField(ZPayActivityTable.CardNumber, zPayObject.getCardNumber());
            updateDef.addField(ZPayActivityTable.TotalAmount, zPayObject.getTotalAmount());
            updateDef.addField(ZPayActivityTable.Success, zPayObject.isSuccess());
            // As with the job type, a null pay method fails here before persistDTO is reached.
            updateDef.addField(ZPayActivityTable.PayMethodID, zPayObject.getPayMethod().getMethodID());
            updateDef.addField(ZPayActivityTable.Notes, zPayObject.getNotes());
            updateDef.addField(ZPayActivityTable.CreatedDate, zPayObject.getCreatedDate());
            updateDef.addField(ZPayActivityTable.DeviceName, zPayObject.getDeviceName());
            updateDef.addField(ZPayActivityTable.SiteName, zPayObject.getSiteName());
            updateDef.addField(ZPayActivityTable.GroupName, zPayObject.getGroupName());
            updateDef.addField(ZPayActivityTable.RegionName, zPayObject.getRegionName());
            updateDef.addField(ZPayActivityTable.CustomerName, zPayObject.getCustomerName());
            updateDef.addField(ZPayActivityTable.ResellerName, zPayObject.getResellerName());
            updateDef.addField(ZPayActivityTable.VendorName, zPayObject.getVendorName());
            // The primary key column is given here instead of through addField, which is why
            // ActivityID has no addField line above.
            persistDTO(zPayObject, updateDef, ZPayActivityTable.PK_ZPAYACTIVITY);

        } finally {
            end();
        }
        return zPayObject;
    }

    /**
     * Returns every row with no filter, so the size of the list grows with the table.
     */
    public List<ZPayActivity> getAllZPayActivitys() throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayActivityTable.Table, getDbDriver());
        // This sorts by the first selected column in descending order rather than by a named column.
        // Reordering the table's columns changes which field the list is ordered by.
        queryDef.addSortPosition(1, SortDef.SORT_DESCENDING);
        return getList(ZPayActivity.class, queryDef.getSelectSQL());
    }

    /**
     * Filters on ActivityID alone and returns the single matching object through getDTO.
     */
    public ZPayActivity getZPayActivity(int id) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayActivityTable.Table, getDbDriver());
        queryDef.addParameter(ZPayActivityTable.ActivityID, id);
        return getDTO(ZPayActivity.class, queryDef.getSelectSQL());
    }

    /**
     * Each non-null text field of the request adds one condition to the same query, and a null
     * field adds none. The text "null" in any case asks for rows where that column is null. Any
     * other text becomes a case-insensitive substring match. For example, a device name of "lobby"
     * becomes LIKE '%lobby%', which also matches "Lobby Printer". The date, success flag and sort
     * column are handled after the text filters.
     */
    public List<ZPayActivity> getAllZPayActivitiesSearchRequest(ZPayActivitySearchRequest searchRequest) throws DataAccessException {
        // Passed to every LIKE parameter below, so "AB" and "ab" match the same rows.
        boolean IGNORE_CASE = true;
        QueryDef queryDef = new QueryDef(ZPayActivityTable.Table, getDbDriver());

        if (searchRequest.getMacAddress() != null) {
            // This is a comparison with the four-letter text, not a Java null check, which is how
            // a caller asks for rows with a missing MAC address.
            if ("null".equalsIgnoreCase(searchRequest.getMacAddress())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.MacAddress, null);
                queryDef.addParameter(param);
            } else {
                // Wrapping both sides in '%' makes the value match anywhere in the column; for
                // example "1A:2B" becomes "%1A:2B%".
                QueryParameter param = new QueryParameter(ZPayActivityTable.MacAddress, "LIKE", '%' + searchRequest.getMacAddress() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        // The device, vendor, reseller, customer, region, group and site filters below repeat the
        // same three-way rule: skip on null, match null on "null", otherwise LIKE.
        if (searchRequest.getDeviceName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getDeviceName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.DeviceName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.DeviceName, "LIKE", '%' + searchRequest.getDeviceName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getVendorName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getVendorName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.VendorName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.VendorName, "LIKE", '%' + searchRequest.getVendorName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getResellerName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getResellerName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.ResellerName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.ResellerName, "LIKE", '%' + searchRequest.getResellerName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getCustomerName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getCustomerName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.CustomerName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.CustomerName, "LIKE", '%' + searchRequest.getCustomerName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getRegionName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getRegionName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.RegionName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.RegionName, "LIKE", '%' + searchRequest.getRegionName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getGroupName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getGroupName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.GroupName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.GroupName, "LIKE", '%' + searchRequest.getGroupName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        if (searchRequest.getSiteName() != null) {
            if ("null".equalsIgnoreCase(searchRequest.getSiteName())) {
                QueryParameter param = new QueryParameter(ZPayActivityTable.SiteName, null);
                queryDef.addParameter(param);
            } else {
                QueryParameter param = new QueryParameter(ZPayActivityTable.SiteName, "LIKE", '%' + searchRequest.getSiteName() + '%', IGNORE_CASE);
                queryDef.addParameter(param);
            }
        }
        // The bound is inclusive through ">=" and there is no upper date limit, so every row from
        // that moment onward is returned.
        if (searchRequest.getCreatedSince() != null) {
            QueryParameter param = new QueryParameter(ZPayActivityTable.CreatedDate, ">=", searchRequest.getCreatedSince());
            queryDef.addParameter(param);
        }

        // isSuccess returns a Boolean object, where null means both outcomes are returned; a value
        // is converted by getSqlBooleanValue before it is used as an equality match.
        if (searchRequest.isSuccess() != null) {
            queryDef.addParameter(ZPayActivityTable.Success, getSqlBooleanValue(searchRequest.isSuccess()));
        }

        // Case labels are matched exactly with String equality, so "Status" and "CreatedDate" are
        // capitalised while the rest are camelCase; "status" would fall to the default branch.
        if (searchRequest.getSortColumnName() != null) {
            String sortColumn = searchRequest.getSortColumnName();
            switch (sortColumn) {
                // This case and the default use addSortField, while the other cases build a
                // SortDef directly.
                case "Status":
                    queryDef.addSortField(ZPayActivityTable.Success, SortDef.SORT_ASCENDING);
                    break;
                case "CreatedDate":
                    // Like the default and the else branch, which both sort the newest rows first,
                    // amounts, page counts and job types are listed from highest to lowest.
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.CreatedDate, SortDef.SORT_DESCENDING));
                    break;
                case "deviceName":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.DeviceName, SortDef.SORT_ASCENDING));
                    break;
                case "deviceMac":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.MacAddress, SortDef.SORT_ASCENDING));
                    break;
                case "vendor":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.VendorName, SortDef.SORT_ASCENDING));
                    break;
                case "reseller":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.ResellerName, SortDef.SORT_ASCENDING));
                    break;
                case "customer":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.CustomerName, SortDef.SORT_ASCENDING));
                    break;
                case "region":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.RegionName, SortDef.SORT_ASCENDING));
                    break;
                case "group":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.GroupName, SortDef.SORT_ASCENDING));
                    break;
                case "site":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.SiteName, SortDef.SORT_ASCENDING));
                    break;
                case "amount":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.TotalAmount, SortDef.SORT_DESCENDING));
                    break;
                case "pageCount":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.TotalPages, SortDef.SORT_DESCENDING));
                    break;
                case "jobType":
                    queryDef.addSortDef(new SortDef(ZPayActivityTable.JobTypeKey, SortDef.SORT_DESCENDING));
                    break;
                // Any unrecognised column name falls back to newest first, the same order used
                // when no sort column is given.
                default:
                    queryDef.addSortField(ZPayActivityTable.CreatedDate, SortDef.SORT_DESCENDING);
                    break;
            }
        } else {
            // With no sort column requested, results come newest first.
            queryDef.addSortField(ZPayActivityTable.CreatedDate, SortDef.SORT_DESCENDING);
        }

        return getList(ZPayActivity.class, queryDef.getSelectSQL());
    }
}
