/*
 * Prepares the rule edit page: a blank rule for a new entry, or the stored rule named by ruleKey,
 * plus the LDAP profiles the page can offer. An unknown key sends the user back to the rule list
 * with a message. Authorization uses the shared edit check from the base action.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.LDAPDataBean;
import com.valvizo.databean.QRuleDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.view.WebView;
import com.valvizo.exception.DataAccessException;
import com.valvizo.util.StrUtil;
import com.valvizo.value.LDAP;
import com.valvizo.value.QRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to create or edit a Queue Rule.
 */
public class QRuleEditAction extends QRuleBaseAction {
    
    /**
     * The rule to edit.
     */
    private QRule rule = null;
    
    /**
     * The list of LDAP profiles.
     */
    private List<LDAP> ldapList = new ArrayList<LDAP>();
    
    /**
     * Gets the rule to edit.
     * @return The rule to edit.
     */
    public QRule getRule() {
        return rule;
    }
    
    /**
     * Gets the LDAP profiles.
     * @return The LDAP profiles.
     */
    public List<LDAP> getLdapList() {
        return ldapList;
    }
    
    public boolean authorize() {
        
        return performStandardEditAuthorization();
        
    }
    
    public Dispatchable execute() {
        
        // An empty key or "-1" means a rule not yet saved, so it gets a placeholder name and
        // cannot be deleted.
        if (StrUtil.isEmpty(ruleKey) || ruleKey.equals(Integer.toString(-1))) {
            
            rule = new QRule();
            rule.setName("New Rule");
            this.setAllowDelete(false);
            
        } else {
            
            try {
                
                QRuleDataBean dataBean = new QRuleDataBean();
                rule = dataBean.getQRuleByKey(Integer.parseInt(this.ruleKey));
                
                // Throwing here reuses the catch below, which returns the rule list with "Pick a
                // rule." instead of the edit view.
                if (rule == null) {
                    throw new DataAccessException("Rule " + this.ruleKey + " does not exist");
                }
                
                // Records this rule's edit URI with a label built from the rule's name.
                getWebContext().getSession().rememberView(getActionURI(QRuleEditAction.class, "ruleKey="
                        + this.ruleKey), "Rule: " + rule.getName());
                
            } catch (DataAccessException ex) {
                
                log.info("Failed to find rule " + this.ruleKey, ex);
                this.getActionMessage().addToNegativeContent("Pick a rule.", ex);
                return new QRuleListAction();
            }
        }
        
        try {
            
            // Load the ldap profiles so it can be selected
            LDAPDataBean bean = new LDAPDataBean();
            // On failure, ldapList keeps its empty initial list and the edit view still renders,
            // with an error message added.
            ldapList = bean.getAllLDAPs();
            
        } catch (DataAccessException ex) {
            
            this.getActionMessage().addToNegativeContent("Failed to load LDAP profile list.", ex);
        }
        
        return WebView.ruleEditView;
        
    }
    
}
