/*
 * Creates the print queue rules with fixed keys 1 to 11 using two strategies. runSeed first stores
 * a QRuleDataBean bound to the work unit in the qruleData field, which restore and seed both use,
 * so the field must be set before either of them runs. restore writes the seed rule whether or not
 * one exists and overwrites a stored rule's fields, while seed inserts a rule only when it is
 * missing and leaves an existing one alone. Data bean errors are logged per rule and do not stop
 * the remaining rules.
 */
package com.valvizo.db.seed.dataseeds;

import com.valvizo.databean.QRuleDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.exception.DataAccessException;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.value.QRule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRuleSeed implements IDataSeed {
  private static final Logger log = LoggerFactory.getLogger(QRuleSeed.class);
  
  /**
   * Assigned at the start of each runSeed and null until then.
   */
  private QRuleDataBean qruleData;
  
  /**
   * Each factory returns a new rule with a fixed key; the eleven keys are all different, and
   * restore and seed look rules up by them.
   */
  private QRule createDefaultAllQRule() {
    QRule rule = new QRule();
    rule.setKey(1);
    rule.setName("Default (allow all)");
    rule.setDescription("Default rule to allow all jobs to pass");
    return rule;
  }
  
  private QRule createAutoDeleteQRule() {
    QRule rule = new QRule();
    rule.setKey(2);
    rule.setName("Auto-Delete");
    rule.setDescription("Configurable rule for auto-deleting print jobs");
    return rule;    
  }
  
  private QRule createColorPrintingQRule() {
    QRule rule = new QRule();
    rule.setKey(3);
    rule.setColorOption(QRuleOptionType.YesOption);
    rule.setName("Color Letter 8.5 x 11");
    rule.setDescription("Supporting color-page detection with PCL6/PCLXL drivers from Ricoh and Konica Minolta. It is best to create separate queues for other print drivers");
    return rule;
  }
  
  private QRule createColorLegalQRule() {
	    QRule rule = new QRule();
	    rule.setKey(9);
	    rule.setColorOption(QRuleOptionType.YesOption);
	    rule.setName("Color Legal 8.5 x 14");
	    rule.setDescription("Supporting color-page detection with PCL6/PCLXL drivers from Ricoh and Konica Minolta. It is best to create separate queues for other print drivers");
	    return rule;
  }
  
  private QRule createColorLedgerQRule() {
	    QRule rule = new QRule();
	    rule.setKey(10);
	    rule.setColorOption(QRuleOptionType.YesOption);
	    rule.setName("Color Ledger 11 x 17");
	    rule.setDescription("Supporting color-page detection with PCL6/PCLXL drivers from Ricoh and Konica Minolta. It is best to create separate queues for other print drivers");
	    return rule;
  }
  
  private QRule createColorOverSizedQRule() {
	    QRule rule = new QRule();
	    rule.setKey(11);
	    rule.setColorOption(QRuleOptionType.YesOption);
	    rule.setName("Color Oversized Paper");
	    rule.setDescription("Supporting color-page detection with PCL6/PCLXL drivers from Ricoh and Konica Minolta. It is best to create separate queues for other print drivers");
	    return rule;
  }
  
  private QRule createDuplexPrintingQRule() {
    QRule rule = new QRule();
    rule.setKey(4);
    rule.setName("Duplex Printing");
    rule.setDuplexOption(QRuleOptionType.YesOption);
    rule.setDescription("Configurable rule to use for duplex print job pricing");
    return rule;
  }
  
  private QRule createOversizedPaperQRule() {
    QRule rule = new QRule();
    rule.setKey(5);
    rule.setName("Oversized Paper");
    rule.setOversizedPaperOption(QRuleOptionType.YesOption);
    rule.setDescription("Configurable rule to use for oversized paper print job pricing");
    return rule;
  }
  
  private QRule createCardPrefixQRule() {
    QRule rule = new QRule();
    rule.setKey(6);
    rule.setName("Card Prefix");
    rule.setCardPrefixOption(QRuleOptionType.YesOption);
    rule.setDescription("Configurable rule to use for Card Prefix for print job pricing");
    return rule;
  }
  
  private QRule createLegalPaperQRule() {
	    QRule rule = new QRule();
	    rule.setKey(7);
	    rule.setName("Legal 8.5 x 14");
	    rule.setCardPrefixOption(QRuleOptionType.YesOption);
	    rule.setDescription("Configurable rule to use for Legal-Paper for print job pricing");
	    return rule;
  }
  
  private QRule createLedgerPaperQRule() {
	    QRule rule = new QRule();
	    rule.setKey(8);
	    rule.setName("Ledger 11 x 17");
	    rule.setCardPrefixOption(QRuleOptionType.YesOption);
	    rule.setDescription("Configurable rule to use for Ledger-Paper for print job pricing");
	    return rule;
  }
  
  /**
   * The lookup result only decides the persistent flag; the stored rule is then dropped and the
   * seed rule is saved in its place. Example: if key 3 exists with an edited name, the flag stays
   * true and persisting the seed overwrites the name with "Color Letter 8.5 x 11"; if key 3 is
   * absent, the flag is false and the rule is inserted.
   */
  private void restore(QRule seedRule) {
    try {
      boolean persistent = true;
      QRule qRule = qruleData.getQRuleByKey(seedRule.getKey());
      if (qRule == null) {
        persistent = false;
      }
      qRule =  seedRule;
      qRule.setPersistent(persistent);
      if (!persistent) {
        log.info("Restoring '" + qRule.getName() + "' rule for printing ...");
      }
      qruleData.persist(qRule);
      if (!persistent) {
        log.info("... '" + qRule.getName() + "' rule restored.");
      }
    } catch (DataAccessException ex) {
      log.error("Error restoring queue rule: " + ex.getMessage(), ex);
    }
  }

  /**
   * Inserts only when no rule has this key; an existing rule, including any edits made to it, is
   * kept as it is.
   */
  private void seed(QRule seedRule) {
    try {
      QRule qRule = qruleData.getQRuleByKey(seedRule.getKey());
      if (qRule == null) {
        log.info("Seeding '" + seedRule.getName() + "' rule for printing ...");
        qruleData.persist(seedRule);
        log.info("... '" + seedRule.getName() + "' rule seeded.");
      }
    } catch (DataAccessException ex) {
      log.error("Error seeding queue rule: " + ex.getMessage(), ex);
    }
  }

  @Override
  public void runSeed(SqlWorkUnit sqlWorkUnit) {
    // Must come first, because restore and seed both read qruleData.
    qruleData = new QRuleDataBean(sqlWorkUnit);
    // Rules 1, 3, 9, 10 and 11 go through restore, so their stored definitions are reset on every
    // run; the other six are only created when missing.
    restore(createDefaultAllQRule());
    seed(createAutoDeleteQRule());
    restore(createColorPrintingQRule());
    seed(createDuplexPrintingQRule());
    seed(createOversizedPaperQRule());
    seed(createCardPrefixQRule());
    seed(createLegalPaperQRule());
    seed(createLedgerPaperQRule());
    restore(createColorLegalQRule());
    restore(createColorLedgerQRule());
    restore(createColorOverSizedQRule());
  }
  
}
