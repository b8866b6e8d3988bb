/*
 * Loads and saves NuVision account settings: server, port, crypto key, device address and a
 * default packet type, keyed by account key. Each mapped row also gets its account fields through
 * a linked AccountDataBean. persist wraps the account write, the payment journal unlink and the
 * NuVision row write in one begin/end bracket, ordering them by whether the object is marked
 * deleted. getAllNuVisions sorts the loaded list in memory by account ID.
 */
package com.valvizo.databean;

import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.QueryDef;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.sql.UpdateDef;
import com.valvizo.table.NuVisionTable;
import com.valvizo.types.NuVisionPacketType;
import com.valvizo.value.DataTransferObject;
import com.valvizo.value.NuVision;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NuVisionDataBean extends DataBean {

  public NuVisionDataBean() {}

  public NuVisionDataBean(SqlWorkUnit sqlWorkUnit) {
    super(sqlWorkUnit);
  }

  /**
   * @see com.valvizo.databean.DataBean#makeDTO(com.valvizo.value.DataTransferObject,
   *      java.sql.ResultSet)
   */
  @Override
  protected void makeDTO(DataTransferObject dto, ResultSet rs) throws SQLException {

    if (dto instanceof NuVision) {

      NuVision nuVision = (NuVision) dto;
      // The key comes from AccountKey, so a NuVision shares its key with its account.
      nuVision.setKey(getInt(rs, NuVisionTable.AccountKey));
      nuVision.setServer(getString(rs, NuVisionTable.Server));
      nuVision.setPort(getInt(rs, NuVisionTable.Port));
      nuVision.setCryptoKey(getString(rs, NuVisionTable.CryptoKey));
      nuVision.setDeviceAddress(getInt(rs, NuVisionTable.DeviceAddress));
      // The column is read as a single char and mapped by find; persist writes getCode, so both
      // must agree.
      nuVision.setPacketType(NuVisionPacketType.find(getChar(rs,
          NuVisionTable.DefaultTransactionType)));

      // This runs once for every row mapped; the linked bean fills the account fields into the
      // same NuVision object.
      AccountDataBean accountData = new AccountDataBean();
      accountData.link(this);
      accountData.populateAccountInfo(nuVision);
    }
  }

  public NuVision persist(NuVision nuVision) throws DataAccessException {

    try {
      begin();

      // For a live record the account is written first and the NuVision row after it; for a
      // deleted one, payment journal transactions are unlinked first, then the NuVision row is
      // written, and the account is written last.
      if (!nuVision.isDeleted()) {
        AccountDataBean accountData = new AccountDataBean(this);

        accountData.persist(nuVision);
      } else {
        PaymentJournalDataBean paymentJournalData = new PaymentJournalDataBean(this);
        paymentJournalData.unlinkTransactions(nuVision.getKey());
      }

      UpdateDef uDef = new UpdateDef(NuVisionTable.Table, getDbDriver());
      uDef.addField(NuVisionTable.Server, nuVision.getServer());
      uDef.addField(NuVisionTable.Port, nuVision.getPort());
      uDef.addField(NuVisionTable.CryptoKey, nuVision.getCryptoKey());
      uDef.addField(NuVisionTable.DeviceAddress, nuVision.getDeviceAddress());
      uDef.addField(NuVisionTable.DefaultTransactionType, nuVision.getPacketType().getCode());

      persistDTO(nuVision, uDef, NuVisionTable.PK_NUVISION);

      if (nuVision.isDeleted()) {
        AccountDataBean accountData = new AccountDataBean(this);

        accountData.persist(nuVision);
      }

    } finally {
      end();
    }

    return nuVision;
  }

  /**
   * @param key The key of the NuVision/Account to use
   */
  public NuVision getNuVisionByAccountKey(int key) throws DataAccessException {

    QueryDef qDef = new QueryDef(NuVisionTable.Table, getDbDriver());
    qDef.addParameter(NuVisionTable.AccountKey, key);

    return getDTO(NuVision.class, qDef.getSelectSQL());
  }

  /**
   * Returns a list of all NuVision accounts sorted by account ID.
   */
  public List<NuVision> getAllNuVisions() throws DataAccessException {

    QueryDef qDef = new QueryDef(NuVisionTable.Table, getDbDriver());
    List<NuVision> nuvisions = getList(NuVision.class, qDef.getSelectSQL());

    // Sorting happens in memory after loading, so a null account ID on the first object compared
    // throws in compareTo.
    Collections.sort(nuvisions, new Comparator<NuVision>() {

      @Override
      public int compare(NuVision c1, NuVision c2) {

        return c1.getAccountID().compareTo(c2.getAccountID());
      }
    });

    return nuvisions;
  }
}
