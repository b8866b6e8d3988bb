/*
 * Picks a balance-inquiry connector from the pay method on a purse balance by testing its base
 * type in a fixed order and returning a new connector for the first match. Local types use the
 * quota connector, and each direct type gets its own TranServer-backed connector.
 */
package com.valvizo.connector;

import com.valvizo.extended.PurseBalance;
import com.valvizo.types.PayMethodType;

public class GTXBalanceInquiryConnectorFactory implements IBalanceInquiryConnectorFactory {

    /**
     * Returns a fresh connector on every call; a pay method with no matching base type gets null,
     * so callers must check before using the result.
     */
    public IBalanceInquiryConnector getBalanceInquiryConnection(PurseBalance purseBalance) {

        PayMethodType payMethod = purseBalance.getPayMethod();

        //****** Begin Local/Direct

        //** Local
        if (payMethod.isBaseType(PayMethodType.QUOTA)) {
            return new QuotaBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.CASH)) {
            // CASH shares the quota connector, so both local types use the same lookup.
            return new QuotaBalanceInquiryConnector();
        }

        //** Direct

        //* TranServers
        if (payMethod.isBaseType(PayMethodType.BLACKBOARD)) {
            return new BlackboardBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.CARDSMITH)) {
            return new CardSmithBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.CSGOLD)) {
            return new CBORDCSGoldBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.CSXML)) {
            return new CBORDCSXMLBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.ODYSSEYPCS)) {
            return new CBORDOdysseyPCSBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.HEARTLAND)) {
            return new HeartlandBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.MULTIPLAN)) {
            return new MultiplanBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.NUVISION)) {
            return new NuVisionBalanceInquiryConnector();
        }
        else if (payMethod.isBaseType(PayMethodType.PELMELIN_ONECARD)) {
            return new PelmeLinOneCardBalanceInquiryConnector();
        }

        //** Catch All
        return null;
    }
}
