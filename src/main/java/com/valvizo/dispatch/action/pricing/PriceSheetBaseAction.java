/*
 * Shared base for the pricing actions. It fixes the access code to PRICING and creates one
 * PriceSheetManager per action instance. It also holds the priceSheetKey request value, plus a
 * rule list and a rule-key-to-name map that subclasses fill through buildRuleListAndMap before the
 * view reads them through the getters.
 */
package com.valvizo.dispatch.action.pricing;

import com.valvizo.databean.QRuleDataBean;
import com.valvizo.dispatch.action.BaseEditSaveAction;
import com.valvizo.exception.DataAccessException;
import com.valvizo.pricing.PriceSheetManager;
import com.valvizo.types.ACLCode;
import com.valvizo.value.QRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A base class which holds some common pricing related stuff.
 */
public abstract class PriceSheetBaseAction extends BaseEditSaveAction {
    protected String           priceSheetKey;
    protected PriceSheetManager priceSheetManager;
    protected List<QRule>         ruleList;
    /**
     * Maps each rule's key to its name so a view can label an entry's rule ID; a repeated key
     * keeps the last name read.
     */
    protected Map<Integer,String>      ruleIdToNameMap;

    public String getPriceSheetKey() {
        return priceSheetKey;
    }

    public void setPriceSheetKey(String priceSheetKey) {
        this.priceSheetKey = priceSheetKey;
    }

    public List<QRule> getRuleList() {
        return ruleList;
    }

    public Map<Integer,String> getRuleIdToNameMap() {
        return ruleIdToNameMap;
    }

    protected PriceSheetBaseAction() {
        priceSheetKey      = null;
        priceSheetManager  = new PriceSheetManager();
        ruleList          = new ArrayList<QRule>();
        ruleIdToNameMap   = new HashMap<Integer,String>();
    }

    protected ACLCode getACLCode() {
        return ACLCode.PRICING;
    }

    /**
     * Copies every rule returned by QRuleDataBean into ruleList and ruleIdToNameMap, adding to
     * whatever they already hold. A DataAccessException is swallowed, so callers get whatever was
     * added before it, possibly nothing.
     */
    protected void buildRuleListAndMap() {
        try {
            QRuleDataBean ruleData = new QRuleDataBean();
            List<QRule> rules = ruleData.getAllQRules();

            Iterator<QRule> it = rules.iterator();
            while (it.hasNext()) {
                QRule rule = it.next();
                ruleList.add(rule);
                ruleIdToNameMap.put(rule.getKey(), rule.getName());
            }
        }
        catch (DataAccessException e) {
        }
    }
}
