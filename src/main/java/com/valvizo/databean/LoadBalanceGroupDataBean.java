/*
 * Maps rows of the load balance group table to LoadBalanceGroup objects and back. Each row pairs a
 * balancer queue (PrintServerKey, QueueNo) with a balanced queue (LBPrintServerKey, LBQueueNo),
 * and adds a rule key and a PPM adjustment. makeDTO is the override that copies one result row
 * into a LoadBalanceGroup. Each finder builds a QueryDef, adds the columns it filters on, and
 * hands the SELECT to getList or getDTO. persist goes the other way through an UpdateDef and
 * persistDTO.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.LoadBalanceGroupTable;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.LoadBalanceGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class LoadBalanceGroupDataBean extends DataBean
{
    public LoadBalanceGroupDataBean()
    {
        super();
    }

    public LoadBalanceGroupDataBean(DatabaseAccessor otherAccessor)
    {
        super(otherAccessor);
    }

    public LoadBalanceGroupDataBean(SqlWorkUnit sqlWorkUnit)
    {
        super(sqlWorkUnit);
    }

    @Override
    protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException
    {
        // Any other DTO type falls through with nothing set on it.
        if (dto instanceof LoadBalanceGroup)
        {
            LoadBalanceGroup loadBalanceGroup = (LoadBalanceGroup)dto;
            loadBalanceGroup.setLoadBalancerPrintServerKey(getInt(rs, LoadBalanceGroupTable.PrintServerKey));
            loadBalanceGroup.setLoadBalancerQueueNo(getInt(rs, LoadBalanceGroupTable.QueueNo));
            loadBalanceGroup.setLoadBalancedPrintServerKey(getInt(rs, LoadBalanceGroupTable.LBPrintServerKey));
            loadBalanceGroup.setLoadBalancedQueueNo(getInt(rs, LoadBalanceGroupTable.LBQueueNo));
            // The rule key is the only column read with getIntOptional; every other column here
            // goes through getInt.
            loadBalanceGroup.setQruleKey(getIntOptional(rs, LoadBalanceGroupTable.DBRRule));
            loadBalanceGroup.setPpmAdjust(getInt(rs, LoadBalanceGroupTable.PPMAdjust));
        }
    }

    public LoadBalanceGroup persist(LoadBalanceGroup loadBalanceGroup) throws DataAccessException
    {
        UpdateDef updateDef = new UpdateDef(LoadBalanceGroupTable.Table, getDbDriver());
        // Only the rule key and the PPM adjustment go into the field list. The four server and
        // queue columns are not added here, and the row is named to persistDTO by
        // PK_LOADBALANCEGROUP.
        updateDef.addField(LoadBalanceGroupTable.DBRRule, loadBalanceGroup.getQruleKey());
        updateDef.addField(LoadBalanceGroupTable.PPMAdjust, loadBalanceGroup.getPpmAdjust());
        persistDTO(loadBalanceGroup, updateDef, LoadBalanceGroupTable.PK_LOADBALANCEGROUP);
        return loadBalanceGroup;
    }

    public List<LoadBalanceGroup> getAllLoadBalanceGroups() throws DataAccessException
    {
        // No parameter is added, so nothing narrows the SELECT to particular rows.
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        return getList(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public List<LoadBalanceGroup> getLoadBalancerList(int loadBalancerPrintServerKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        // Filters on the balancer server alone, so one key returns the groups for any of that
        // server's queues.
        queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, loadBalancerPrintServerKey);
        return getList(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public List<LoadBalanceGroup> getLoadBalancedList(int loadBalancedPrintServerKey) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        // Filters on the balanced server column, the mirror of getLoadBalancerList.
        queryDef.addParameter(LoadBalanceGroupTable.LBPrintServerKey, loadBalancedPrintServerKey);
        return getList(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public List<LoadBalanceGroup> getLoadBalanceGroups(
        int loadBalancerPrintServerKey, int loadBalancerQueueNo) throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        // Both filters are on the balancer columns, so the list holds every group for one balancer
        // queue. getLoadBalanceGroupCount counts these same rows.
        queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, loadBalancerPrintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.QueueNo, loadBalancerQueueNo);
        return getList(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public int getLoadBalanceGroupCount(
        int loadBalancerPrintServerKey, int loadBalancerQueueNo) throws DataAccessException
    {
        // Built as literal SQL rather than through QueryDef, with the two int keys concatenated
        // directly. COUNT(*) without GROUP BY returns one row, so a balancer queue with no groups
        // gives 0, and one with three rows gives 3.
        String sql =
            " SELECT COUNT(*) FROM " + LoadBalanceGroupTable.Table
            + " WHERE " + LoadBalanceGroupTable.PrintServerKey + " = " + loadBalancerPrintServerKey
            + " AND " + LoadBalanceGroupTable.QueueNo + " = " + loadBalancerQueueNo;

        Integer count = getSimpleObject(Integer.class, sql);
        return count.intValue();
    }

    public LoadBalanceGroup getLoadBalanceGroup(
        int loadBalancedPrintServerKey, int loadBalancedQueueNo) throws DataAccessException
    {
        // Unlike getLoadBalanceGroups, this two-int overload filters on the balanced columns, and
        // it returns a single group through getDTO.
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        queryDef.addParameter(LoadBalanceGroupTable.LBPrintServerKey, loadBalancedPrintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.LBQueueNo, loadBalancedQueueNo);
        return getDTO(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public LoadBalanceGroup getLoadBalanceGroup(
        int loadBalancerprintServerKey, int loadBalancedPrintServerKey, int loadBalancerQueueNo,
        int loadBalancedQueueNo)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        // The arguments come in server, server, queue, queue order, not balancer pair then
        // balanced pair. For example, (1, 2, 10, 20) matches balancer 1/10 with balanced 2/20.
        queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, loadBalancerprintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.LBPrintServerKey, loadBalancedPrintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.QueueNo, loadBalancerQueueNo);
        queryDef.addParameter(LoadBalanceGroupTable.LBQueueNo, loadBalancedQueueNo);
        return getDTO(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }

    public LoadBalanceGroup getLoadBalanceGroup(
        int commonPrintServerKey, int loadBalancerQueueNo, int loadBalancedQueueNo)
        throws DataAccessException
    {
        QueryDef queryDef = new QueryDef(LoadBalanceGroupTable.Table, getDbDriver());
        // One key fills both server columns, so this matches only a balancer queue and a balanced
        // queue on the same print server. For example, (4, 1, 3) finds server 4 queue 1 balanced
        // to server 4 queue 3.
        queryDef.addParameter(LoadBalanceGroupTable.PrintServerKey, commonPrintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.LBPrintServerKey, commonPrintServerKey);
        queryDef.addParameter(LoadBalanceGroupTable.QueueNo, loadBalancerQueueNo);
        queryDef.addParameter(LoadBalanceGroupTable.LBQueueNo, loadBalancedQueueNo);
        return getDTO(LoadBalanceGroup.class, queryDef.getSelectSQL());
    }
}
