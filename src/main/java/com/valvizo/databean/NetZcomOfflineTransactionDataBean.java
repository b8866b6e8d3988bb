/*
 * Maps rows of the netzcomofflinetransaction table to NetZcomOfflineTransaction objects, writes
 * those objects back and offers several ways to list them. The overridden makeDTO copies one
 * result row into a transaction object, and persist writes every column except TransactionID
 * inside a begin/end bracket. Reads come in two styles: getNetZcomOfflineTransaction and the
 * search method build their filters through QueryDef parameters, while the other list methods hand
 * QueryDef a finished SQL string. getTransactionForManipulationRequest builds that string piece by
 * piece from the request, quoting each value through escapeSql.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.extended.NetZcomOfflineTransactionSearchRequest;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.QueryParameter;
import com.valvizo.sql.SortDef;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.NetZcomOfflineTransactionTable;
import com.valvizo.types.OfflineTransStatusType;
import com.valvizo.util.StrUtil;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NetZcomOfflineTransaction;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NetZcomOfflineTransactionDataBean extends DataBean {

  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

    // Any other DTO type falls through untouched, with no exception.
    if (dto instanceof NetZcomOfflineTransaction) {

      NetZcomOfflineTransaction offlineTransaction = (NetZcomOfflineTransaction) dto;

      offlineTransaction.setTransactionID(getInt(rs, NetZcomOfflineTransactionTable.TransactionID));
      offlineTransaction.setCreatedDate(getDate(rs, NetZcomOfflineTransactionTable.CreatedDate));
      offlineTransaction.setAmount(getPrice(rs, NetZcomOfflineTransactionTable.Amount));
      offlineTransaction.setCardNo(getString(rs, NetZcomOfflineTransactionTable.CardNo));
      offlineTransaction.setDeviceID(getString(rs, NetZcomOfflineTransactionTable.DeviceID));
      offlineTransaction.setTransactionNo(getInt(rs, NetZcomOfflineTransactionTable.TransactionNo));
      offlineTransaction.setUserPINEnabled(getBoolean(rs, NetZcomOfflineTransactionTable.UserPINEnabled));
      offlineTransaction.setNotes(getString(rs, NetZcomOfflineTransactionTable.Notes));
      offlineTransaction.setUpdatedDate(getDate(rs, NetZcomOfflineTransactionTable.UpdatedDate));
      // Status is stored as a string key and turned back into a type by find; persist writes
      // getStatus().getKey(), so the two must round-trip for a saved status to reload unchanged.
      offlineTransaction.setStatus(OfflineTransStatusType.find(
          getString(rs, NetZcomOfflineTransactionTable.Status)));
      offlineTransaction.setIp(getString(rs, NetZcomOfflineTransactionTable.IP));
      offlineTransaction.setMac(getString(rs, NetZcomOfflineTransactionTable.MacAddress));

      // The key and TransactionID come from the same column, so both hold the same value after
      // loading.
      offlineTransaction.setKey(getInt(rs, NetZcomOfflineTransactionTable.TransactionID));
      // PostedDate is read here, but some custom queries in this class do not select it, so rows
      // loaded through them depend on how getDate treats a missing column.
      offlineTransaction.setPostedDate(getDate(rs, NetZcomOfflineTransactionTable.PostedDate));

    }
  }

  /**
   * TransactionID is not among the written fields; the primary key constant passed to persistDTO
   * identifies the row instead. end runs in the finally block even when persistDTO throws, so each
   * begin is always matched. The caller's own object is returned.
   */
  public NetZcomOfflineTransaction persist(NetZcomOfflineTransaction offlineTransaction)
      throws DataAccessException {

    try {
      begin();

      UpdateDef uDef = new UpdateDef(NetZcomOfflineTransactionTable.Table, getDbDriver());

      uDef.addField(NetZcomOfflineTransactionTable.CreatedDate, offlineTransaction.getCreatedDate());
      uDef.addField(NetZcomOfflineTransactionTable.Amount, offlineTransaction.getAmount().toDouble());
      uDef.addField(NetZcomOfflineTransactionTable.CardNo, offlineTransaction.getCardNo());
      uDef.addField(NetZcomOfflineTransactionTable.DeviceID, offlineTransaction.getDeviceID());
      uDef.addField(NetZcomOfflineTransactionTable.TransactionNo, offlineTransaction.getTransactionNo());
      uDef.addField(NetZcomOfflineTransactionTable.UserPINEnabled, offlineTransaction.isUserPINEnabled());
      uDef.addField(NetZcomOfflineTransactionTable.Notes, offlineTransaction.getNotes());
      uDef.addField(NetZcomOfflineTransactionTable.UpdatedDate, offlineTransaction.getUpdatedDate());
      // Status must also be non-null here, since getKey is called on it.
      uDef.addField(NetZcomOfflineTransactionTable.Status, offlineTransaction.getStatus().getKey());
      uDef.addField(NetZcomOfflineTransactionTable.IP, offlineTransaction.getIp());
      uDef.addField(NetZcomOfflineTransactionTable.MacAddress, offlineTransaction.getMac());
      uDef.addField(NetZcomOfflineTransactionTable.PostedDate, offlineTransaction.getPostedDate());

      persistDTO(offlineTransaction, uDef, NetZcomOfflineTransactionTable.PK_NETZCOMOFFLINETRANSACTION);

    } finally {
      end();
    }

    return offlineTransaction;
  }


  @SuppressWarnings("deprecation")
  public List<NetZcomOfflineTransaction> getAllNetZcomOfflineTransactions()
      throws DataAccessException {

    // ORDER BY 1 sorts on the first selected column, TransactionID, so the highest id comes first;
    // rows with status S, R or X are left out.
    QueryDef qDef = new QueryDef(NetZcomOfflineTransactionTable.Table, getDbDriver());
    String sql =
        "SELECT TransactionID, CreatedDate, Amount, CardNo, DeviceID, TransactionNo, UserPINEnabled, Notes, UpdatedDate, Status, IP, MacAddress "
            + "FROM netzcomofflinetransaction WHERE Status NOT IN ('S','R', 'X') ORDER BY 1 DESC";
    qDef.setCustomSqlQuery(sql);
    return getList(NetZcomOfflineTransaction.class, qDef.getSelectSQL());

  }
  
  /**
   * Filters on TransactionID equality and returns whatever getDTO yields for that one-row query.
   */
  public NetZcomOfflineTransaction getNetZcomOfflineTransaction(int transactionID)
      throws DataAccessException {

    QueryDef qDef = new QueryDef(NetZcomOfflineTransactionTable.Table, getDbDriver());
    qDef.addParameter(NetZcomOfflineTransactionTable.TransactionID, transactionID);

    return getDTO(NetZcomOfflineTransaction.class, qDef.getSelectSQL());
  }
  
  /**
   * Each filled-in field of the request adds one condition, and fields left empty or null add
   * none; the sort is always set, so a request with no fields still gets TransactionID descending.
   */
  public List<NetZcomOfflineTransaction> getNetZcomOfflineTransactionSearchRequest(NetZcomOfflineTransactionSearchRequest searchRequest) throws DataAccessException {
    final boolean IGNORE_CASE = true;
    QueryDef qDef = new QueryDef(NetZcomOfflineTransactionTable.Table, getDbDriver());

    // The id arrives as text: "42" adds TransactionID = 42, while "0", "-5" or "abc" add no id
    // filter at all, because non-positive values are skipped and parse errors are caught.
    if (! StrUtil.isEmpty(searchRequest.getTransactionID())) {
      int id = 0;
      try {
        id = Integer.parseInt(searchRequest.getTransactionID());
        if (id > 0) {
          qDef.addParameter(NetZcomOfflineTransactionTable.TransactionID, id);
        }
      } catch (Exception e) {
        // a non-numeric id is ignored
      }
    }
    
    if (! StrUtil.isEmpty(searchRequest.getDeviceID())) {
      qDef.addParameter(NetZcomOfflineTransactionTable.DeviceID, searchRequest.getDeviceID());
    }

    if (! StrUtil.isEmpty(searchRequest.getCardNumber())) {
      qDef.addParameter(NetZcomOfflineTransactionTable.CardNo, searchRequest.getCardNumber());
    }

    if (! StrUtil.isEmpty(searchRequest.getStatusKey())) {
      qDef.addParameter(NetZcomOfflineTransactionTable.Status, searchRequest.getStatusKey());
    }

    // The given value is compared with >= as it is, without cutting it to the start of the day.
    if (searchRequest.getCreatedSince() != null) {
      QueryParameter parameter = new QueryParameter(NetZcomOfflineTransactionTable.CreatedDate, ">=", searchRequest.getCreatedSince());
      qDef.addParameter(parameter);
    }

    if (searchRequest.getUpdatedSince() != null) {
      QueryParameter parameter = new QueryParameter(NetZcomOfflineTransactionTable.UpdatedDate, ">=", searchRequest.getUpdatedSince());
      qDef.addParameter(parameter);
    }

    // sort order: 1 = ascending, 2 = descending
    if (searchRequest.getSortColumnName() != null) {
      String sortColumnName = searchRequest.getSortColumnName();
      // Each known name picks a fixed column and direction; "CardNumber" maps to the CardNo
      // column. Unknown names fall to the default and a null name to the else branch, and both
      // sort by TransactionID descending.
      switch (sortColumnName) {
        case "TransactionID":
          qDef.addSortField(NetZcomOfflineTransactionTable.TransactionID, SortDef.SORT_DESCENDING);
          break;

        case "CardNumber":
          qDef.addSortField(NetZcomOfflineTransactionTable.CardNo, SortDef.SORT_ASCENDING);
          break;

        case "Status":
          qDef.addSortField(NetZcomOfflineTransactionTable.Status, SortDef.SORT_ASCENDING);
          break;

        case "Amount":
          qDef.addSortField(NetZcomOfflineTransactionTable.Amount, SortDef.SORT_DESCENDING);
          break;

        case "DeviceID":
          qDef.addSortField(NetZcomOfflineTransactionTable.DeviceID, SortDef.SORT_ASCENDING);
          break;

        case "TransactionNo":
          qDef.addSortField(NetZcomOfflineTransactionTable.TransactionNo, SortDef.SORT_ASCENDING);
          break;

        case "UpdatedDate":
          qDef.addSortDef(new SortDef(NetZcomOfflineTransactionTable.UpdatedDate, SortDef.SORT_DESCENDING));
          break;

        case "CreatedDate":
          qDef.addSortDef(new SortDef(NetZcomOfflineTransactionTable.CreatedDate, SortDef.SORT_DESCENDING));
          break;

        default:
          qDef.addSortField(NetZcomOfflineTransactionTable.TransactionID, SortDef.SORT_DESCENDING);
          break;
      }
    } else {
      qDef.addSortField(NetZcomOfflineTransactionTable.TransactionID, SortDef.SORT_DESCENDING);
    }

    return getList(NetZcomOfflineTransaction.class, qDef.getSelectSQL());

  }

  /**
   * Same filter as getAllNetZcomOfflineTransactions: any status other than S, R or X is treated as
   * open for reprocessing.
   */
  @SuppressWarnings("deprecation")
  public List<NetZcomOfflineTransaction> getTransactionsForReprocess()
      throws DataAccessException {

    // Same filter and order as getAllNetZcomOfflineTransactions, but PostedDate is also selected,
    // so makeDTO finds that column in these rows.
    QueryDef qDef = new QueryDef(NetZcomOfflineTransactionTable.Table, getDbDriver());
    String sql =
        "SELECT TransactionID, CreatedDate, Amount, CardNo, DeviceID, TransactionNo, UserPINEnabled, Notes, UpdatedDate, Status, IP, MacAddress, PostedDate "
            + "FROM netzcomofflinetransaction WHERE Status NOT IN ('S','R','X') ORDER BY 1 DESC";
    qDef.setCustomSqlQuery(sql);
    return getList(NetZcomOfflineTransaction.class, qDef.getSelectSQL());

  }

  /**
   * The whole query is built as text. A null request is allowed: every check guards it, giving
   * status not in S, R or X ordered by TransactionID DESC. The status condition always comes right
   * after WHERE, which is what lets each later filter start with " and".
   */
  public List<NetZcomOfflineTransaction> getTransactionForManipulationRequest(NetZcomOfflineTransactionSearchRequest searchRequest)
      throws DataAccessException {

    // A new formatter is made on each call; only the year, month and day are kept.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    QueryDef qDef = new QueryDef(NetZcomOfflineTransactionTable.Table, getDbDriver());

    StringBuilder sql = new StringBuilder("SELECT TransactionID, CreatedDate, Amount, CardNo, DeviceID, TransactionNo, ");
    sql.append("UserPINEnabled, Notes, UpdatedDate, Status, IP, ");
    sql.append("MacAddress FROM netzcomofflinetransaction ");
    sql.append("WHERE ");

    // A requested status replaces the default exclusion, so asking for S returns rows that the
    // other list methods hide.
    if (searchRequest != null && !StrUtil.isEmpty(searchRequest.getStatusKey())) {
      sql.append("Status = '" + escapeSql(searchRequest.getStatusKey()) + "' ");
    } else {
        sql.append("Status NOT IN ('S','R','X') ");
    }
    
    if (searchRequest != null && !StrUtil.isEmpty(searchRequest.getTransactionID())) {
      // The id is compared as a quoted literal, not parsed as in the search method: "42" becomes
      // TransactionID = '42'.
      sql.append(" and TransactionID = '" + escapeSql(searchRequest.getTransactionID()) + "'");
    } 
    if (searchRequest != null && !StrUtil.isEmpty(searchRequest.getDeviceID())) {
      sql.append(" and DeviceID = '" + escapeSql(searchRequest.getDeviceID()) + "'");
    }
    
    if (searchRequest != null && !StrUtil.isEmpty(searchRequest.getCardNumber())) {
      // Partial match anywhere in the card number: "1234" becomes CardNo like '%1234%'. A % or _
      // typed by the user keeps its LIKE meaning, since escapeSql changes only backslashes and
      // quotes.
      sql.append(" and CardNo like '%" + escapeSql(searchRequest.getCardNumber()) + "%'");
    }


    if (searchRequest != null && searchRequest.getCreatedSince() != null) {
      try {
        // Any time of day is cut to that day's midnight, so rows from the whole starting day are
        // included; if formatting throws, the exception is swallowed and this filter is simply
        // left out.
        String dString = df.format(searchRequest.getCreatedSince().getTime());
        sql.append(" and CreatedDate >= '" + dString + " 00:00:00.0'");
      } catch (Exception e) {
      }

    }

    if (searchRequest != null && searchRequest.getUpdatedSince() != null) {
      try {
        // Same midnight cut for the update date; a formatting failure likewise drops only this
        // filter.
        String dString = df.format(searchRequest.getUpdatedSince().getTime());
        sql.append(" and UpdatedDate >= '" + dString + " 00:00:00.0'");
      } catch (Exception e) {
      }
    }

    if (searchRequest != null && searchRequest.getSortColumnName() != null) {
      String sortColumnName = searchRequest.getSortColumnName();
      // Known names map to a fixed column and direction, with "CardNumber" becoming CardNo. Any
      // other name such as "Notes" becomes ORDER BY Notes DESC, while a name like "a b" falls back
      // to TransactionID DESC.
      switch (sortColumnName) {
        case "TransactionID":
          sql.append(" ORDER BY " + sortColumnName + " DESC");
          break;

        case "CardNumber":
          sql.append(" ORDER BY CardNo ASC");
          break;

        case "Status":
          sql.append(" ORDER BY " + sortColumnName + " ASC");
          break;

        case "Amount":
          sql.append(" ORDER BY " + sortColumnName + " DESC");
          break;

        case "DeviceID":
          sql.append(" ORDER BY " + sortColumnName + " ASC");
          break;

        case "TransactionNo":
          sql.append(" ORDER BY " + sortColumnName + " ASC");
          break;

        case "UpdatedDate":
          sql.append(" ORDER BY " + sortColumnName + " DESC");
          break;

        case "CreatedDate":
          sql.append(" ORDER BY " + sortColumnName + " DESC");
          break;

        default:
          // only plain column names may be placed into the ORDER BY clause
          if (sortColumnName.matches("\\w+")) {
            sql.append(" ORDER BY " + sortColumnName + " DESC");
          } else {
            sql.append(" ORDER BY TransactionID DESC");
          }
          break;
      }
    } else {
      sql.append(" ORDER BY " + "TransactionID DESC");
    }

    qDef.setCustomSqlQuery(sql.toString());
    return getList(NetZcomOfflineTransaction.class, qDef.getSelectSQL());

  }

  /**
   * Escapes a value for use inside a quoted SQL string literal.
   */
  private static String escapeSql(String value) {
    // Backslashes and single quotes are doubled, so it's becomes it''s and a\b becomes a\\b. A
    // null value throws, but callers pass only strings already checked as non-empty.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

}
