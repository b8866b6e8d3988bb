/*
 * Maps and stores DNS rows, each holding a key, an IP and a name. Each persist also updates the
 * IP-to-name data held by CacheManager, while getAllDNSs and getDNS read from the database.
 */
package com.valvizo.databean;

import com.valvizo.cache.CacheManager;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.DNSTable;
import com.valvizo.value.DNS;
import com.valvizo.value.DataTransferObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DNSDataBean extends DataBean {
    
    public DNSDataBean(){}
    
    public DNSDataBean(SqlWorkUnit sqlWorkUnit){
        
        super(sqlWorkUnit);
        
    }
    
    public DNSDataBean(DatabaseAccessor otherAccessor){
        
        super(otherAccessor);
        
    }
    
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

	if(dto instanceof DNS){
	    
	    DNS dNS = (DNS) dto;
	    
	    dNS.setKey(getInt(rs, DNSTable.DnsID));
	    dNS.setIp(getString(rs, DNSTable.IP));
	    dNS.setName(getString(rs, DNSTable.Name));
	    
	}
	
    }
    
    /**
     * Writes to the database first and then updates the cache. A DNS marked deleted is removed
     * from the cache; any other DNS replaces its cached entry, or is added if it has none.
     */
    public DNS persist(DNS dns) throws DataAccessException {
        
        UpdateDef updateDef = new UpdateDef(DNSTable.Table, getDbDriver());
        
        updateDef.addField(DNSTable.IP, dns.getIp());
        updateDef.addField(DNSTable.Name, dns.getName());
        
        persistDTO(dns, updateDef, DNSTable.PK_DNS);
        
        if(dns.isDeleted()){
	    
	    CacheManager.getIPNameDataCache().getIpNameData().remove(dns);
	    
	}else{
	    
	    // Drop the cached entry of this key (with its old IP and name) before adding the saved one.
	    List<DNS> cachedList = CacheManager.getIPNameDataCache().getIpNameData().getDnsList();
	    // contains and indexOf both use DNS.equals, so the entry removed is the first cached item
	    // equal to dns. When there is no such item, dns is simply added.
	    if (cachedList.contains(dns))
		CacheManager.getIPNameDataCache().getIpNameData().remove(cachedList.get(cachedList.indexOf(dns)));
	    CacheManager.getIPNameDataCache().getIpNameData().add(dns);
	    
	}
        
        return dns;
        
    }
    
    public List<DNS> getAllDNSs() throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(DNSTable.Table, getDbDriver());
        
        return getList(DNS.class, queryDef.getSelectSQL());
        
    }
    
    public DNS getDNS(int key) throws DataAccessException {
        
        QueryDef queryDef = new QueryDef(DNSTable.Table, getDbDriver());
        
        queryDef.addParameter(DNSTable.DnsID, key);
        
        return getDTO(DNS.class, queryDef.getSelectSQL());
        
        
    }
    
}
