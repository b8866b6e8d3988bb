package com.valvizo.dispatch.action;

import com.valvizo.databean.QRuleDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.value.QRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of Queue Rules that can be selected for editing.
 */
public class QRuleListAction extends QRuleBaseAction {
    
    /**
     * The list of rules.
     */
    private List<QRule> ruleList;
    
    /**
     * Gets the list of queue rules.
     * @return The list of queue rules.
     */
    public List<QRule> getRuleList() {
        // This is null until execute has run.
        return ruleList;
    }
    
    public boolean authorize() {
        
        return performStandardEditAuthorization();
        
    }
    
    public Dispatchable execute() {
        
        try {
            
            QRuleDataBean dBean = new QRuleDataBean();
            ruleList = dBean.getAllQRules();
            
        } catch (Exception exception) {
            
            this.getActionMessage().addToNegativeContent("Failed to retrieve rules", exception);
            // An empty list on failure means the view never receives null.
            ruleList = new ArrayList<QRule>();
        }
        
        return WebView.ruleListView;
        
    }
    
}
