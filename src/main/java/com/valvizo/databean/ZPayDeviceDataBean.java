/*
 * Maps device records between the ZPayDevice table and ZPayDevice objects, inheriting query
 * execution and work-unit handling from DataBean. Read methods build a QueryDef with filters,
 * optional joins and a sort order, then pass the generated SELECT to getList or getDTO. The
 * makeDTO override copies a result-set row into a ZPayDevice and, for objects that are also
 * accounts, hands the account fields to an AccountDataBean. persist wraps the account write and
 * the device row write between begin and end, doing the account write before the device row on
 * save and after it on delete. The search method combines optional criteria from a request object
 * with customer and site limits supplied by the caller.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.ZPayDeviceSearchRequest;
import com.valvizo.sql.JoinDef;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.AccountTable;
import com.valvizo.table.ZPayCustomerTable;
import com.valvizo.table.ZPayDeviceTable;
import com.valvizo.table.ZPayResellerTable;
import com.valvizo.table.ZPaySiteTable;
import com.valvizo.table.ZPayVendorTable;
import com.valvizo.value.Account;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetZcom;
import com.valvizo.value.ZPayDevice;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Declares no fields of its own; the work unit given to the second constructor is passed straight
 * to DataBean.
 */
public class ZPayDeviceDataBean extends DataBean {

    public ZPayDeviceDataBean() {
    }

    /**
     * Creates a data bean that works within the given work unit
     */
    public ZPayDeviceDataBean(SqlWorkUnit sqlWorkUnit) {
        super(sqlWorkUnit);
    }

    /**
     * Fills the given DTO from the current row of rs; objects that are not ZPayDevice instances
     * are left unchanged and raise no error.
     */
    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs)
            throws SQLException {

        if (dto instanceof ZPayDevice) {
            ZPayDevice zPayObject = (ZPayDevice) dto;
            // Both the generic key and the device key are read from the account key column, so for
            // a loaded device getKey() and getDeviceKey() return the same number.
            zPayObject.setKey(getInt(rs, ZPayDeviceTable.AccountKey));
            zPayObject.setDeviceKey(getInt(rs, ZPayDeviceTable.AccountKey));
            // Every column read here is written back in persist under the same table constant,
            // except the account key, so a column added to one method also needs adding to the
            // other.
            zPayObject.setCustomerKey(getInt(rs, ZPayDeviceTable.CustomerKey));
            zPayObject.setRegionKey(getInt(rs, ZPayDeviceTable.RegionKey));
            zPayObject.setGroupKey(getInt(rs, ZPayDeviceTable.GroupKey));
            zPayObject.setSiteKey(getInt(rs, ZPayDeviceTable.SiteKey));
            zPayObject.setVendorKey(getInt(rs, ZPayDeviceTable.VendorKey));
            zPayObject.setModelKey(getInt(rs, ZPayDeviceTable.ModelKey));
            zPayObject.setResellerKey(getInt(rs, ZPayDeviceTable.ResellerKey));
            // This is the column that getZPayDeviceByMacOfElite and the pay-station MAC search
            // filter on.
            zPayObject.setExternalDeviceKey(getInt(rs, ZPayDeviceTable.ExternalDeviceKey));
            zPayObject.setMacAddress(getString(rs, ZPayDeviceTable.MACAddress));
            zPayObject.setIpAddress(getString(rs, ZPayDeviceTable.IPAddress));
            zPayObject.setSerial(getString(rs, ZPayDeviceTable.Serial));
            zPayObject.setFirstName(getString(rs, ZPayDeviceTable.FirstName));
            zPayObject.setLastName(getString(rs, ZPayDeviceTable.LastName));
            zPayObject.setPhoneNumber(getString(rs, ZPayDeviceTable.PhoneNumber));
            zPayObject.setMobileNumber(getString(rs, ZPayDeviceTable.MobileNumber));
            zPayObject.setEmail(getString(rs, ZPayDeviceTable.EMail));
            zPayObject.setNotes(getString(rs, ZPayDeviceTable.Notes));
            zPayObject.setActive(getBoolean(rs, ZPayDeviceTable.Active));
            zPayObject.setCreatedDate(getDate(rs, ZPayDeviceTable.CreatedDate));
            zPayObject.setMobileServiceQueueNo(getInt(rs, ZPayDeviceTable.MobileQueueNo));
            zPayObject.setLatitude(getString(rs, ZPayDeviceTable.Latitude));
            zPayObject.setLongitude(getString(rs, ZPayDeviceTable.Longitude));
            zPayObject.setHeight(getString(rs, ZPayDeviceTable.Height));
            zPayObject.setAddressLineOne(getString(rs, ZPayDeviceTable.AddressLineOne));
            zPayObject.setAddressLineTwo(getString(rs, ZPayDeviceTable.AddressLineTwo));
            zPayObject.setCity(getString(rs, ZPayDeviceTable.City));
            zPayObject.setState(getString(rs, ZPayDeviceTable.State));
            zPayObject.setCountry(getString(rs, ZPayDeviceTable.Country));
            zPayObject.setPostalCode(getString(rs, ZPayDeviceTable.PostalCode));
            zPayObject.setExpiryDate(getDate(rs, ZPayDeviceTable.ExpiryDate));
            zPayObject.setDirectionEnabled(getBoolean(rs, ZPayDeviceTable.Direction));
            zPayObject.setCopiesEnabled(getBoolean(rs, ZPayDeviceTable.Copies));
            zPayObject.setPageRangeEnabled(getBoolean(rs, ZPayDeviceTable.Pages));
            zPayObject.setColorEnabled(getBoolean(rs, ZPayDeviceTable.Color));
            zPayObject.setDuplexEnabled(getBoolean(rs, ZPayDeviceTable.Duplex));
            zPayObject.setDuplexAsDefault(getBoolean(rs, ZPayDeviceTable.DuplexAsDefault));
            zPayObject.setAlphanumeric(getBoolean(rs, ZPayDeviceTable.Alphanumeric));
            zPayObject.setMinPassCode(getInt(rs, ZPayDeviceTable.MinPassCode));
            zPayObject.setPrintVendor(getBoolean(rs, ZPayDeviceTable.PrintVendor));
            zPayObject.setMaxFileSize(getInt(rs, ZPayDeviceTable.MaxFileSize));

            zPayObject.setGuestAutoUpload(getBoolean(rs, ZPayDeviceTable.GuestAutoUpload));
            zPayObject.setPdfOutputOnly(getBoolean(rs, ZPayDeviceTable.PdfOutputOnly));
            zPayObject.setColorAsDefault(getBoolean(rs, ZPayDeviceTable.ColorAsDefault));

            // Runs only after all device columns are set, and only when the DTO is also an
            // Account; the helper bean is linked to this bean before populateAccountInfo fills the
            // account fields.
            if (dto instanceof Account) {
                AccountDataBean accountData = new AccountDataBean();
                accountData.link(this);
                accountData.populateAccountInfo((Account) dto);
            }
        }
    }

    /**
     * Saves the device and its account record.
     *
     * @param zPayObject
     * @return the persisted device
     * @throws com.valvizo.exception.DataAccessException
     */
    public ZPayDevice persist(ZPayDevice zPayObject) throws DataAccessException {
        try {
            // begin is paired with end in the finally block, so end runs whether the writes
            // succeed or throw.
            begin();

            // The account record is saved before the device row, except on delete
            if (!zPayObject.isDeleted()) {
                // The device object itself is handed to AccountDataBean.persist as the account
                // record.
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(zPayObject);
            }

            // The field list mirrors makeDTO column for column; the account key is not added as a
            // field, because persistDTO receives the primary-key constant separately.
            UpdateDef updateDef = new UpdateDef(ZPayDeviceTable.Table, getDbDriver());
            updateDef.addField(ZPayDeviceTable.CustomerKey, zPayObject.getCustomerKey());
            updateDef.addField(ZPayDeviceTable.RegionKey, zPayObject.getRegionKey());
            updateDef.addField(ZPayDeviceTable.GroupKey, zPayObject.getGroupKey());
            updateDef.addField(ZPayDeviceTable.SiteKey, zPayObject.getSiteKey());
            updateDef.addField(ZPayDeviceTable.VendorKey, zPayObject.getVendorKey());
            updateDef.addField(ZPayDeviceTable.ModelKey, zPayObject.getModelKey());
            updateDef.addField(ZPayDeviceTable.ResellerKey, zPayObject.getResellerKey());
            updateDef.addField(ZPayDeviceTable.ExternalDeviceKey, zPayObject.getExternalDeviceKey());
            updateDef.addField(ZPayDeviceTable.MACAddress, zPayObject.getMacAddress());
            updateDef.addField(ZPayDeviceTable.IPAddress, zPayObject.getIpAddress());
            updateDef.addField(ZPayDeviceTable.Serial, zPayObject.getSerial());
            updateDef.addField(ZPayDeviceTable.FirstName, zPayObject.getFirstName());
            updateDef.addField(ZPayDeviceTable.LastName, zPayObject.getLastName());
            updateDef.addField(ZPayDeviceTable.PhoneNumber, zPayObject.getPhoneNumber());
            updateDef.addField(ZPayDeviceTable.MobileNumber, zPayObject.getMobileNumber());
            updateDef.addField(ZPayDeviceTable.EMail, zPayObject.getEmail());
            updateDef.addField(ZPayDeviceTable.Notes, zPayObject.getNotes());
            updateDef.addField(ZPayDeviceTable.Active, zPayObject.isActive());
            updateDef.addField(ZPayDeviceTable.CreatedDate, zPayObject.getCreatedDate());
            updateDef.addField(ZPayDeviceTable.MobileQueueNo, zPayObject.getMobileServiceQueueNo());
            updateDef.addField(ZPayDeviceTable.Latitude, zPayObject.getLatitude());
            updateDef.addField(ZPayDeviceTable.Longitude, zPayObject.getLongitude());
            updateDef.addField(ZPayDeviceTable.Height, zPayObject.getHeight());
            updateDef.addField(ZPayDeviceTable.AddressLineOne, zPayObject.getAddressLineOne());
            updateDef.addField(ZPayDeviceTable.AddressLineTwo, zPayObject.getAddressLineTwo());
            updateDef.addField(ZPayDeviceTable.City, zPayObject.getCity());
            updateDef.addField(ZPayDeviceTable.State, zPayObject.getState());
            updateDef.addField(ZPayDeviceTable.Country, zPayObject.getCountry());
            updateDef.addField(ZPayDeviceTable.PostalCode, zPayObject.getPostalCode());
            updateDef.addField(ZPayDeviceTable.ExpiryDate, zPayObject.getExpiryDate());
            updateDef.addField(ZPayDeviceTable.Direction, zPayObject.isDirectionEnabled());
            updateDef.addField(ZPayDeviceTable.Copies, zPayObject.isCopiesEnabled());
            updateDef.addField(ZPayDeviceTable.Pages, zPayObject.isPageRangeEnabled());
            updateDef.addField(ZPayDeviceTable.Color, zPayObject.isColorEnabled());
            updateDef.addField(ZPayDeviceTable.Duplex, zPayObject.isDuplexEnabled());
            updateDef.addField(ZPayDeviceTable.DuplexAsDefault, zPayObject.isDuplexAsDefault());
            updateDef.addField(ZPayDeviceTable.Alphanumeric, zPayObject.isAlphanumeric());
            updateDef.addField(ZPayDeviceTable.MinPassCode, zPayObject.getMinPassCode());
            updateDef.addField(ZPayDeviceTable.PrintVendor, zPayObject.isPrintVendor());
            updateDef.addField(ZPayDeviceTable.MaxFileSize, zPayObject.getMaxFileSize());

            updateDef.addField(ZPayDeviceTable.GuestAutoUpload, zPayObject.isGuestAutoUpload());
            updateDef.addField(ZPayDeviceTable.PdfOutputOnly, zPayObject.isPdfOutputOnly());
            updateDef.addField(ZPayDeviceTable.ColorAsDefault, zPayObject.isColorAsDefault());

            // persistDTO writes the row from the fields above and PK_ZPAYDEVICE; the isDeleted
            // checks around it only decide whether the account write comes before or after this
            // call.
            persistDTO(zPayObject, updateDef, ZPayDeviceTable.PK_ZPAYDEVICE);

            // On delete the account record is handled after the device row
            if (zPayObject.isDeleted()) {
                // After the device row is handled, a fresh AccountDataBean built on this bean
                // writes the account record for the deleted device.
                AccountDataBean accountData = new AccountDataBean(this);
                accountData.persist(zPayObject);
            }

        } finally {
            end();
        }

        // Returns the same instance that was passed in, not a copy reloaded from the database.
        return zPayObject;
    }

    /**
     * Retrieves all devices from Database
     *
     * @return device list
     */
    public List<ZPayDevice> getAllZPayDevices() throws DataAccessException {
        // No parameters or sort fields are added, so the SELECT covers every row of the device
        // table in no set order.
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        return (getList(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    public List<ZPayDevice> getAllZPayDevices(int customerKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        // A key of zero or less adds no filter, so getAllZPayDevices(0) returns the same rows as
        // the no-argument version, while getAllZPayDevices(12) keeps only rows whose customer key
        // is 12.
        if (customerKey > 0) {
            queryDef.addParameter(ZPayDeviceTable.CustomerKey, customerKey);
        }
        return (getList(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    /**
     * Retrieves a device from Database
     *
     * @param key
     * @return device
     * @throws com.valvizo.exception.DataAccessException
     */
    public ZPayDevice getZPayDevice(int key) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        // The lookup key is matched against the account key column, the same column makeDTO copies
        // into both key fields.
        queryDef.addParameter(ZPayDeviceTable.AccountKey, key);
        return (getDTO(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    /**
     * Retrieves a device from Database
     *
     * @param mac
     * @return device
     * @throws com.valvizo.exception.DataAccessException
     */
    public ZPayDevice getZPayDeviceByMac(String mac) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        // Unlike the MAC filter in the search method, no LIKE operator or wildcards are added
        // here, and the serial lookup below works the same way on the serial column.
        queryDef.addParameter(ZPayDeviceTable.MACAddress, mac);
        return (getDTO(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    public ZPayDevice getZPayDeviceBySerial(String serial) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        queryDef.addParameter(ZPayDeviceTable.Serial, serial);
        return (getDTO(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    public List<ZPayDevice> getZPayDevicesBySiteKey(int siteKey) throws DataAccessException {
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
        // Returns a list because several devices may share one site key, unlike the single-device
        // lookups above.
        queryDef.addParameter(ZPayDeviceTable.SiteKey, siteKey);
        return (getList(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    /**
     * Retrieves a device from Database by its account ID, ignoring case
     *
     * @param deviceName
     * @return device
     * @throws com.valvizo.exception.DataAccessException
     */
    public ZPayDevice getZPayDeviceByName(String deviceName) throws DataAccessException {
        // The device table is aliased gpu and the account table acct; joining on the account key
        // links each device to its account row so that the filter can test the account ID.
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, "gpu", getDbDriver());
        queryDef.addTable(AccountTable.Table, "acct");

        // The left join keeps devices that have no account row, but the account ID filter then
        // drops them, because their account ID is null and cannot equal the given name.
        JoinDef joinDef = new JoinDef(AccountTable.Table, JoinDef.LeftJoin);
        joinDef.addParameter(AccountTable.AccountKey, ZPayDeviceTable.AccountKey);
        queryDef.addJoin(joinDef);

        QueryParameter accountIDParameter
                = new QueryParameter(AccountTable.AccountID, deviceName);
        // With ignore-case set, a name of "Lobby-1" also finds an account stored as "LOBBY-1".
        accountIDParameter.setIgnoreCase(true);
        queryDef.addParameter(accountIDParameter);
        return (getDTO(ZPayDevice.class, queryDef.getSelectSQL()));
    }

    /**
     * Retrieves the device linked to the given external device key.
     *
     * @param key
     * @return device, or null when key is not positive
     * @throws DataAccessException
     */
    public ZPayDevice getZPayDeviceByMacOfElite(int key) throws DataAccessException {
        // For example, a key of 0 or -5 returns null without building a query, while 42 looks up
        // the device whose external device key is 42.
        if (key > 0) {
            QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, getDbDriver());
            queryDef.addParameter(ZPayDeviceTable.ExternalDeviceKey, key);
            return (getDTO(ZPayDevice.class, queryDef.getSelectSQL()));
        }
        return null;
    }

    /**
     * @param searchRequest
     * @param customerKey
     * @param siteKey
     * @return @throws DataAccessException
     */
    public List<ZPayDevice> getAllZPayDevicesSearchRequest(ZPayDeviceSearchRequest searchRequest, int customerKey, int siteKey) throws DataAccessException {
        // Passed to every QueryParameter built below, including the numeric key filters;
        // conditions added through the two-argument addParameter do not receive it.
        boolean IGNORE_CASE = true;
        // The device table is aliased zpay and the account table acnt; the account table is inner
        // joined, so devices without an account row never appear, while customer, vendor, reseller
        // and site are left joined, so a device with no match in those tables is still returned.
        QueryDef queryDef = new QueryDef(ZPayDeviceTable.Table, "zpay", getDbDriver());
        queryDef.addTable(AccountTable.Table, "acnt");

        JoinDef accountUserJoinDef = new JoinDef(AccountTable.Table, JoinDef.InnerJoin);
        accountUserJoinDef.addParameter(AccountTable.AccountKey, ZPayDeviceTable.AccountKey);
        queryDef.addJoin(accountUserJoinDef);

        JoinDef customerJoinDef = new JoinDef(ZPayCustomerTable.Table, JoinDef.LeftJoin);
        customerJoinDef.addParameter(ZPayCustomerTable.AccountKey, ZPayDeviceTable.CustomerKey);
        queryDef.addJoin(customerJoinDef);

        JoinDef vendorJoinDef = new JoinDef(ZPayVendorTable.Table, JoinDef.LeftJoin);
        vendorJoinDef.addParameter(ZPayVendorTable.AccountKey, ZPayDeviceTable.VendorKey);
        queryDef.addJoin(vendorJoinDef);

        JoinDef resellerJoinDef = new JoinDef(ZPayResellerTable.Table, JoinDef.LeftJoin);
        resellerJoinDef.addParameter(ZPayResellerTable.AccountKey, ZPayDeviceTable.ResellerKey);
        queryDef.addJoin(resellerJoinDef);

        JoinDef siteJoinDef = new JoinDef(ZPaySiteTable.Table, JoinDef.LeftJoin);
        siteJoinDef.addParameter(ZPaySiteTable.AccountKey, ZPayDeviceTable.SiteKey);
        queryDef.addJoin(siteJoinDef);

        // The caller's site and customer limits are applied before the request criteria; if the
        // request also carries a site or customer key, a second condition on the same column is
        // added beside the first.
        if (siteKey > 0) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.SiteKey, "=", siteKey, IGNORE_CASE);
            queryDef.addParameter(param);
        }

        if (customerKey > 0) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.CustomerKey, "=", customerKey, IGNORE_CASE);
            queryDef.addParameter(param);
        }

        // Text criteria are checked for null and wrapped in % on both sides, so an account ID of
        // "lab" becomes "%lab%" and matches "LAB-07" without regard to case.
        if (searchRequest.getAccountID() != null) {
            QueryParameter param = new QueryParameter(AccountTable.AccountID, "LIKE",
                    '%' + searchRequest.getAccountID() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }
        // The device name criterion is matched against the Notes column of the device table, the
        // same column the "Notes" sort uses.
        if (searchRequest.getDeviceName() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.Notes, "LIKE",
                    '%' + searchRequest.getDeviceName() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getLastName() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.LastName, "LIKE",
                    '%' + searchRequest.getLastName() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getPhoneNumber() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.PhoneNumber, "LIKE",
                    '%' + searchRequest.getPhoneNumber() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }
        if (searchRequest.getMobileNumber() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.MobileNumber, "LIKE",
                    '%' + searchRequest.getMobileNumber() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }

        // Numeric criteria treat zero or less as not set, so a request with vendor key 0 adds no
        // vendor filter, while vendor key 7 keeps only devices whose vendor key is 7.
        if (searchRequest.getVendorKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.VendorKey, searchRequest.getVendorKey());
        }

        if (searchRequest.getResellerKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.ResellerKey, searchRequest.getResellerKey());
        }

        if (searchRequest.getCustomerKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.CustomerKey, searchRequest.getCustomerKey());
        }

        if (searchRequest.getRegionKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.RegionKey, searchRequest.getRegionKey());
        }
        if (searchRequest.getGroupKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.GroupKey, searchRequest.getGroupKey());
        }

        if (searchRequest.getSiteKey() > 0) {
            queryDef.addParameter(ZPayDeviceTable.SiteKey, searchRequest.getSiteKey());
        }
        if (searchRequest.getSerial() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.Serial, "LIKE",
                    '%' + searchRequest.getSerial() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }

        if (searchRequest.getMac() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.MACAddress, "LIKE",
                    '%' + searchRequest.getMac() + '%', IGNORE_CASE);
            queryDef.addParameter(param);
        }

        // Match on the pay station's key; an unknown MAC filters everything out via -99
        if (searchRequest.getPayStationMac() != null) {
            try {
                // The pay-station MAC is looked up through a NetZcomDataBean, and that record's
                // key is then matched against the device's external device key.
                NetZcom netZcom = new NetZcomDataBean().getNetZcomByMAC(searchRequest.getPayStationMac());
                if (netZcom != null && netZcom.getKey() > 0) {
                    queryDef.addParameter(ZPayDeviceTable.ExternalDeviceKey, netZcom.getKey());
                } else {
                    queryDef.addParameter(ZPayDeviceTable.ExternalDeviceKey, -99);
                }
            } catch (Exception ex) {
            }
        }
        // The comparison is inclusive, so a device created on the active-since date itself is
        // kept.
        if (searchRequest.getActiveSince() != null) {
            QueryParameter param = new QueryParameter(ZPayDeviceTable.CreatedDate, ">=",
                    searchRequest.getActiveSince());
            queryDef.addParameter(param);
        }
        // isActive returns a nullable value, so null keeps both active and inactive devices; a set
        // value is converted through getSqlBooleanValue before it becomes a condition.
        if (searchRequest.isActive() != null) {
            queryDef.addParameter(ZPayDeviceTable.Active, getSqlBooleanValue(searchRequest.isActive()));
        }
        // A sort name that matches none of the cases falls through to the default and sorts by
        // account key, the same order used when no sort name is given.
        if (searchRequest.getSortColumnName() != null) {
            String sortColumn = searchRequest.getSortColumnName();
            switch (sortColumn) {
                case "Notes":
                    queryDef.addSortField(ZPayDeviceTable.Notes, SortDef.SORT_ASCENDING);
                    break;
                case "AccountID":
                    queryDef.addSortField(AccountTable.AccountID, SortDef.SORT_ASCENDING);
                    break;
                // Customer, Site, Vendor and Reseller sort on columns of the left-joined tables,
                // so devices with no match in those tables have null sort values.
                case "Customer":
                    queryDef.addSortField(ZPayCustomerTable.Notes, SortDef.SORT_ASCENDING);
                    break;
                case "FirstName":
                    queryDef.addSortField(ZPayDeviceTable.FirstName, SortDef.SORT_ASCENDING);
                    break;
                case "LastName":
                    queryDef.addSortField(ZPayDeviceTable.LastName, SortDef.SORT_ASCENDING);
                    break;
                case "Email":
                    queryDef.addSortField(ZPayDeviceTable.EMail, SortDef.SORT_ASCENDING);
                    break;
                // Status, CreatedDate and ExpiryDate sort descending, while the text columns sort
                // ascending.
                case "Status":
                    queryDef.addSortField(ZPayDeviceTable.Active, SortDef.SORT_DESCENDING);
                    break;
                case "Site":
                    queryDef.addSortField(ZPaySiteTable.Notes, SortDef.SORT_ASCENDING);
                    break;
                case "Vendor":
                    queryDef.addSortField(ZPayVendorTable.Notes, SortDef.SORT_ASCENDING);
                    break;
                case "Reseller":
                    // Reseller sorts by the reseller's first name, while the other joined tables
                    // sort by their Notes column.
                    queryDef.addSortField(ZPayResellerTable.FirstName, SortDef.SORT_ASCENDING);
                    break;
                case "CreatedDate":
                    // These cases build a SortDef directly instead of calling addSortField, and
                    // each one states its direction explicitly.
                    queryDef.addSortDef(new SortDef(ZPayDeviceTable.CreatedDate, SortDef.SORT_DESCENDING));
                    break;
                case "ExpiryDate":
                    queryDef.addSortDef(new SortDef(ZPayDeviceTable.ExpiryDate, SortDef.SORT_DESCENDING));
                    break;
                case "City":
                    queryDef.addSortDef(new SortDef(ZPayDeviceTable.City, SortDef.SORT_ASCENDING));
                    break;
                default:
                    queryDef.addSortField(ZPayDeviceTable.AccountKey);
                    break;
            }
        } else {
            queryDef.addSortField(ZPayDeviceTable.AccountKey);
        }

        return (getList(ZPayDevice.class, queryDef.getSelectSQL()));
    }

}
