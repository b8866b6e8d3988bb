/*
 * Handles the rule edit form's save and delete buttons. validate rejects changes to rule 1,
 * requires a saved, deletable rule for delete, and requires a name of 1 to 32 characters for save.
 * execute then routes to saveQRule or deleteQRule, and any other request is invalid usage. Saving
 * copies every form field onto a new or stored QRule, persists it, tells print server agents when
 * the rule changed, and returns to the edit action for that rule. Deleting marks the rule deleted
 * and returns to the rule list.
 */
package com.valvizo.dispatch.action;

import com.valvizo.databean.QRuleDataBean;
import com.valvizo.dispatch.Dispatchable;
import com.valvizo.dispatch.data.WebRequestData;
import com.valvizo.exception.DataAccessException;
import com.valvizo.printing.PrintServerManager;
import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.util.DateUtil;
import com.valvizo.util.StrUtil;
import com.valvizo.validator.InputCheck;
import com.valvizo.validator.Validator;
import com.valvizo.value.QRule;
import com.valvizo.webtags.DeleteButtonTag;
import com.valvizo.webtags.SaveButtonTag;

/**
 * Save's the changes to a queue rule.
 */
public class QRuleSaveAction extends QRuleBaseAction {
    
    /**
     * The key to retrieve the allowOnFailure option.
     */
    public static final String ALLOW_ON_FAILURE_PARAMETER_KEY = "allowOnFailure";
    
    /**
     * The key to retrieve the name parameter.
     */
    public static final String NAME_PARAMETER_KEY = "name";
    
    /**
     * The key to retrieve the description parameter.
     */
    public static final String DESCRIPTION_PARAMETER_KEY = "description";
    
    /**
     * The key to retrieve the bytes less than parameter.
     */
    public static final String BYTES_LESS_THAN_PARAMETER_KEY = "bytesLT";
    
    /**
     * The key to retrieve the bytes gretater than parameter.
     */
    public static final String BYTES_GREATER_THAN_PARAMETER_KEY = "bytesGT";
    
    /**
     * The key to retrieve the pages less than parameter.
     */
    public static final String PAGES_LESS_THAN_PARAMETER_KEY = "pagesLT";
    
    /**
     * The key to retrieve the pages greather than parameter.
     */
    public static final String PAGES_GREATER_THAN_PARAMETER_KEY = "pagesGT";
    
    /**
     * The key to retrieve the oversized paper option.
     */
    public static final String OVERSIZE_PAPER_PARAMETER_KEY = "oversizePaper";
    
    /**
     * The key to retrieve the color option.
     */
    public static final String COLOR_PARAMETER_KEY = "color";
    
    /**
     * The key to retrieve the duplex option.
     */
    public static final String DUPLEX_PARAMETER_KEY = "duplex";
    
    /**
     * The key to retrieve the user names parameter.
     */
    public static final String USER_NAMES_PARAMETER_KEY = "userNames";
    
    /**
     * The key to retrieve the ldap key parameter.
     */
    public static final String LDAP_KEY_PARAMETER_KEY = "ldapKey";
    
    /**
     * The key to retrieve the group names parameter.
     */
    public static final String GROUP_NAMES_PARAMETER_KEY = "groupNames";
    
    /**
     * The key to retrieve the title patterns parameter.
     */
    public static final String TITLE_PATTERNS_PARAMETER_KEY = "titlePatterns";
    
    /**
     * The key to retrieve the search spool file parameter.
     */
    public static final String SEARCH_SPOOL_FILE_PARAMETER_KEY = "searchSpoolFile";
    
    /**
     * The key to retrieve the unique rule identifier.
     */
    public static final String RULE_KEY_PARAMETER_KEY = "ruleKey";
    
    /**
     * The key to retrieve the match option parameter.
     */
    public static final String MATCH_OPTION_PARAMETER_KEY = "matchOption";
    
    public boolean authorize() {
        
        // Save and delete both use the base action's shared save authorization check.
        return performStandardSaveAuthorization();
    }
    
    public boolean validate() {
        
        // Base validation runs first; if it fails, none of the checks below run and none of their
        // messages are added.
        if (!super.validate()) {
            return false;
        }
        
        // Rule key 1 is the default allow-all rule, and blocking it here stops both save and
        // delete; for example, ruleKey "1" fails whichever button was pressed.
        if (this.ruleKey != null && Integer.parseInt(this.ruleKey) == 1) {
            
            this.getActionMessage().addToNegativeContent("The default allow all rule may not be changed");
            return false;
        }
        
        WebRequestData wData = this.getWebRequestData();
        
        Validator v = new Validator();
        
        // Delete needs an existing key and the base action's allowDelete flag, and both checks go
        // into the same validator.
        if (DeleteButtonTag.isPressed(wData)) {
            v.check(!StrUtil.isEmpty(this.ruleKey), "Cannot delete a rule that has not been saved.");
            v.check(this.isAllowDelete(), "You may not delete this rule.");
        }
        
        if (SaveButtonTag.isPressed(wData)) {
            v.checkRequired(wData.getParameter(NAME_PARAMETER_KEY), "Name");
            
            // Together with the required check, this limits the name to between 1 and 32
            // characters as InputCheck measures them.
            v.check(InputCheck.isStringWithinLength(wData.getParameter(NAME_PARAMETER_KEY), 1, 32),
                    "Name must be 1 to 32 alpha numeric characters.");
        }
        
        return checkValidator(v);
    }
    
    public Dispatchable execute() {
        
        WebRequestData wData = this.getWebRequestData();
        
        // Delete is tested before save, so if both buttons appear pressed, the rule is deleted.
        if (DeleteButtonTag.isPressed(wData)) {
            return deleteQRule(wData);
        } else if (SaveButtonTag.isPressed(wData)) {
            return saveQRule(wData);
        } else {
            return this.invalidUsage();
        }
    }
    
    /**
     * Create a new rule or modify an existing rule.
     *
     * @param wData
     *            the web request
     */
    private Dispatchable saveQRule(WebRequestData wData) {
        
        try {
            
            boolean wasModifiedForAgent = false;
            QRuleDataBean bean = new QRuleDataBean();
            QRule rule;
            
            // This uses the same new-rule test as the edit action: empty or "-1" builds a fresh
            // QRule, and any other key loads the stored one.
            if (StrUtil.isEmpty(this.ruleKey) || this.ruleKey.equals(Integer.toString(-1))) {
                
                rule = new QRule();
                
            } else {
                
                rule = bean.getQRuleByKey(Integer.parseInt(this.ruleKey));
                
                // A missing rule is turned into an exception so the catch below reports it and
                // returns to the edit action.
                if (rule == null) {
                    throw new DataAccessException("Rule " + this.ruleKey + " does not exist");
                }
            }
            
            // Set the Rule Values
            rule.setName(wData.getParameter(NAME_PARAMETER_KEY));
            rule.setDescription(wData.getParameter(DESCRIPTION_PARAMETER_KEY));
            rule.setMatchOption(QRuleMatch.find(wData.getParameter(MATCH_OPTION_PARAMETER_KEY)));
            
            // Each numeric limit that is missing or not a whole number becomes null, because Long
            // and Integer parsing throw NumberFormatException for both; for example, "2048" stores
            // 2048, while "" or "2k" stores null.
            try {
                rule.setBytesLT(new Long(wData.getParameter(BYTES_LESS_THAN_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setBytesLT(null);
            }
            
            try {
                rule.setBytesGT(new Long(wData.getParameter(BYTES_GREATER_THAN_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setBytesGT(null);
            }
            
            try {
                rule.setPagesLT(new Integer(wData.getParameter(PAGES_LESS_THAN_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setPagesLT(null);
            }
            
            try {
                rule.setPagesGT(new Integer(wData.getParameter(PAGES_GREATER_THAN_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setPagesGT(null);
            }
            
            rule.setOversizedPaperOption(QRuleOptionType.findByKey(wData.getParameter(OVERSIZE_PAPER_PARAMETER_KEY)));
            rule.setColorOption(QRuleOptionType.findByKey(wData.getParameter(COLOR_PARAMETER_KEY)));
            rule.setDuplexOption(QRuleOptionType.findByKey(wData.getParameter(DUPLEX_PARAMETER_KEY)));
            rule.setUserNames(wData.getParameter(USER_NAMES_PARAMETER_KEY));
            
            try {
                // A missing or unparseable LDAP key stores null instead of failing the save.
                rule.setLdapKey(new Integer(wData.getParameter(LDAP_KEY_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setLdapKey(null);
            }
            
            // The presence of the parameter alone sets this flag; its value is never read.
            rule.setAllowLdapRuleOnFailure(wData.hasParameter(ALLOW_ON_FAILURE_PARAMETER_KEY));
            rule.setGroupNames(wData.getParameter(GROUP_NAMES_PARAMETER_KEY));
            rule.setTitlePatterns(wData.getParameter(TITLE_PATTERNS_PARAMETER_KEY));
            
            try {
                rule.setSearchSpoolFile(new Integer(wData.getParameter(SEARCH_SPOOL_FILE_PARAMETER_KEY)));
            } catch (NumberFormatException exc) {
                rule.setSearchSpoolFile(null);
            }
            
            // The snapshot is taken before setUpdateDate and persist run, so those calls cannot
            // change whether agents are notified below.
            wasModifiedForAgent = rule.isModified(); // for agents
            rule.setUpdateDate(DateUtil.getCurrentTimestamp());
            
            // The rule that persist returns is kept, so the key read next comes from the persisted
            // rule, which matters for a rule that had no key.
            rule = bean.persist(rule);
            
            this.ruleKey = Integer.toString(rule.getKey());
            
            // A rule flagged deleted reports deletion and is not remembered as a view; otherwise
            // its edit page is remembered under its name.
            if (rule.isDeleted()) {
                this.getActionMessage().addToPositiveContent("Rule has been deleted");
            } else {
                this.getActionMessage().addToPositiveContent("Rule has been saved");
                getWebContext().getSession().rememberView(getActionURI(QRuleEditAction.class, "ruleKey="
                        + this.ruleKey), "Rule: " + rule.getName());
            }
            
            if (wasModifiedForAgent) {
                PrintServerManager manager = new PrintServerManager();
                String servers = manager.notifyAgentsOfRuleChanges();
                
                // A null result adds no message, and a comma in the list picks the plural; for
                // example, "a,b" gives "Notified Agents a,b of rules changing", while "a" gives
                // "Notified Agent a of rules changing".
                if (servers != null) {
                    this.getActionMessage().addToPositiveContent(
                            "Notified Agent" + (servers.indexOf(',') == -1 ? "" : "s") + ' ' + servers
                            + " of rules changing");
                }
            }
            
            // Build the selection parameters related to this particular rule
            wData.clearParameters();
            // After the request is cleared, ruleKey is the only parameter left, holding the saved
            // rule's key for the edit action returned next.
            wData.setParameter(RULE_KEY_PARAMETER_KEY, this.ruleKey);
            
            return new QRuleEditAction();
            
        } catch (Exception ex) {
            // Any failure, including a missing rule, is logged and shown, and the user stays on
            // the edit action.
            log.info("Failed to save rule: " + ex.toString(), ex);
            this.getActionMessage().addToNegativeContent("Failed to save rule", ex);
            return new QRuleEditAction();
        }
    }
    
    /**
     * Delete the specified queue rule.
     *
     * @param wData
     *            the web request
     */
    private Dispatchable deleteQRule(WebRequestData wData) {
        
        try {
            
            QRuleDataBean bean = new QRuleDataBean();
            // validate checks that ruleKey is not empty before a delete reaches this parse.
            QRule rule = bean.getQRuleByKey(Integer.parseInt(this.ruleKey));
            // Deletion is a flag set on the rule and persisted, not a separate delete call.
            rule.setDeleted(true);
            bean.persist(rule);
            this.getActionMessage().addToPositiveContent("Rule has been deleted.");
            
        } catch (DataAccessException ex) {
            
            this.getActionMessage().addToNegativeContent("Failed to delete rule " + this.ruleKey, ex);
        }
        
        // Whether or not the delete worked, the user is returned to the rule list.
        return new QRuleListAction();
    }
    
}
