/*
 * Makes sure pay point 1 offers purses 11 and 12. It scans the purses already linked to the pay
 * point and records which of the two keys it saw. It then inserts a link only for each key not
 * found, so existing links keep their settings and reruns add nothing. One try covers the scan and
 * both inserts, so a failure is logged and whatever step came next is skipped.
 */
package com.valvizo.demomode.demoseeds;

import com.valvizo.databean.PayPointDataBean;
import com.valvizo.databean.PayPointPurseDataBean;
import com.valvizo.db.seed.IDataSeed;
import com.valvizo.sql.SqlWorkUnit;
import com.valvizo.types.AddValueType;
import com.valvizo.value.PayPointPurse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayPointPurseDemoSeed implements IDataSeed {

    private static Logger log = LoggerFactory.getLogger(PayPointPurseDemoSeed.class);

    @Override
    public void runSeed(SqlWorkUnit sqlWorkUnit) {
        PayPointDataBean payPointDataBean = new PayPointDataBean(sqlWorkUnit);
        PayPointPurseDataBean payPointPurseDataBean = new PayPointPurseDataBean(sqlWorkUnit);
        // Both flags start false, so an empty purse list leads to both inserts.
        boolean demoQuotaPurseFound = false;
        boolean demoCardPurseFound = false;
        try {
            List<PayPointPurse> payPointPurses = payPointPurseDataBean.getPayPointPurses(1);
            for (PayPointPurse payPointPurse : payPointPurses) {
                // Other purse keys are ignored, and duplicate links just set the same flag again.
                if (payPointPurse.getPurseKey() == 11) {
                    demoQuotaPurseFound = true;
                } else {
                    if (payPointPurse.getPurseKey() == 12) {
                        demoCardPurseFound = true;
                    }
                }
            }
            if (!demoQuotaPurseFound) {
                PayPointPurse payPointQuotaPurse = new PayPointPurse();
                payPointQuotaPurse.setPayPointKey(1);
                payPointQuotaPurse.setPurseKey(11);
                // Purse 11 allows adding value by credit card, while purse 12 below gets
                // instructions only.
                payPointQuotaPurse.setAddValueOption(AddValueType.CreditCardAllowed);
                // The ${PurseName} token is stored as written; this seed performs no substitution.
                payPointQuotaPurse.setAddValueInstructions("You can use a major credit card to add value to your ${PurseName}. Refunds are not available.");
                payPointPurseDataBean.persist(payPointQuotaPurse);
            }

            if (!demoCardPurseFound) {
                PayPointPurse payPointCardPurse = new PayPointPurse();
                payPointCardPurse.setPayPointKey(1);
                payPointCardPurse.setPurseKey(12);
                payPointCardPurse.setAddValueOption(AddValueType.InstructionsOnly);
                payPointCardPurse.setAddValueInstructions("To add value to your ${PurseName}, please visit the Bursar's office in Hamilton Hall.");
                payPointPurseDataBean.persist(payPointCardPurse);
            }

        } catch (Exception ex) {
            log.error("Unable to enable Demo Purses at Demo PayPoint: " + ex.getMessage(), ex);
        }

    }
}
