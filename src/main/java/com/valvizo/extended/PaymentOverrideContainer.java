package com.valvizo.extended;

import com.valvizo.value.Account;
import com.valvizo.value.PaymentOverride;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Container of Payment Overrides.  Captures the hierarchy of PayPoints,
 * Purses and Payee Accounts to the available PaymentOverrides so that we can
 * easily choose which PaymentOverride to use for a given PayPoint, Purse and
 * Payee Account.
 */
public class PaymentOverrideContainer implements Serializable {
    
    private static final long serialVersionUID = -1475870398899082265L;

    private List<Account> pointOfSaleAccountList;
    
    private OverrideTreeNode overrideTreeNode;
    
    public PaymentOverrideContainer() {
        this(null);
    }
    
    public PaymentOverrideContainer(List<PaymentOverride> paymentOverrideList) {
        this(paymentOverrideList,null);
    }

    public PaymentOverrideContainer(List<PaymentOverride> paymentOverrideList, List<Account> pointOfSaleAccountList) {
        overrideTreeNode = new OverrideTreeNode(paymentOverrideList);
        
        if (pointOfSaleAccountList == null) {
            this.pointOfSaleAccountList = new ArrayList<Account>(0);
        } else {
            // The list is copied, so later changes to the caller's list do not change the accounts
            // held here.
            this.pointOfSaleAccountList = new ArrayList<Account>(pointOfSaleAccountList);
        }
    }
    
    /**
     * Returns the specified PaymentOverride, for the PayPoint / Purse/PayeeAccount
     * Triplet.  Returns NULL if no such thing exists.
     */
    public PaymentOverride getPaymentOverride(int payPointKey, int purseKey, int accountKey) {
        return overrideTreeNode.getPaymentOverride(payPointKey, purseKey, accountKey);
    }
    
    /**
     * Returns ALL PaymentOverrides configured for the supplied Pay Point and Purse
     * combination.
     */
    public List<PaymentOverride> getPaymentOverrides(int payPointKey, int purseKey) {
        return overrideTreeNode.getPaymentOverrides(payPointKey, purseKey);
    }
    
    /**
     * Returns TRUE if there are ANY PaymentOverrides configured for the supplied
     * PayPoint / Purse.
     */
    public boolean hasPaymentOverrides(int payPointKey, int purseKey) {
        return overrideTreeNode.getPaymentOverrides(payPointKey, purseKey).size() > 0;
    }
    
    /**
     * Return the known Point Of Sale Accounts
     */
    public List<Account> getPointOfSaleAccountList() {
        // The returned view wraps a fresh copy, so callers can neither change the stored list nor
        // see later changes to it.
        return Collections.unmodifiableList(new ArrayList<Account>(pointOfSaleAccountList));
    }
    
    /**
     * Tree representing the hierarchy of PayPoint number to Purse number to 
     * Payee Account number to the respective PaymentOverride objects.
     */
    private static class OverrideTreeNode extends DefaultMutableTreeNode {
        
        private static final long serialVersionUID = -1695314620463522293L;

        /**
         * Construct, parsing the supplied list of PaymentOverrides to build the
         * tree heirarchy.  NULL list is allowed, resulting in a tree heirarchy 
         * with just the (empty) root node.
         */
        public OverrideTreeNode(List<PaymentOverride> overrideList) {
            // The root holds an empty PaymentOverride and is never returned as a result; lookups
            // start from its children.
            super(new PaymentOverride(),true);
            generateHierarchy(overrideList);
        }
        
        /**
         * Build the heirarchy, adding all PaymentOverrides.
         */
        private void generateHierarchy(List<PaymentOverride> overrideList) {
            
            if (overrideList == null) {
                return;
            }
            
            for (PaymentOverride po : overrideList) {
                DefaultMutableTreeNode payPointNode = getOrMakeChild(this, po.getPayPointKey());
                DefaultMutableTreeNode purseNode = getOrMakeChild(payPointNode,po.getPurseKey());
                DefaultMutableTreeNode accountNode = getOrMakeChild(purseNode,po.getAccountKey());
                // Each triplet gets its own leaf under the account node, so a list holding the
                // same pay point, purse and account twice adds a second leaf rather than replacing
                // the first.
                accountNode.add(new DefaultMutableTreeNode(po));
            }
        }
        
        /**
         * Return the child node with the specified key value, constructing it
         * if necessary.
         */
        private DefaultMutableTreeNode getOrMakeChild(DefaultMutableTreeNode parent, int key) {
            DefaultMutableTreeNode child = getChild(parent,key);
            if (child == null) {
                child = new DefaultMutableTreeNode(Integer.valueOf(key));
                // Children are appended in first-seen order and searched linearly, so lookup order
                // and the order of returned lists follow the order of the supplied override list.
                parent.add(child);
            }
            return child;
        }

        /**
         * Return the child node with the specified key value, or NULL if there
         * is no such child. 
         */
        private DefaultMutableTreeNode getChild(DefaultMutableTreeNode parent, int key) {
            Enumeration<?> e = parent.children();
            while(e.hasMoreElements()) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
                // Every node below the root holds an Integer key, so this cast holds for pay
                // point, purse and account levels; the PaymentOverride leaves are never searched
                // with this method.
                if (((Integer)child.getUserObject()).intValue() == key) {
                    return child;
                }
            }
            return null;
        }
        
        /**
         * Return ALL PaymentOverrides in the tree below the specified Pay Point and
         * Purse combination.  Will be an empty list if there are none.
         */
        public List<PaymentOverride> getPaymentOverrides(int payPointKey, int purseKey) {
            
            DefaultMutableTreeNode payPointNode = getChild(this,payPointKey);
            if (payPointNode == null) {
                // A fresh empty list is returned rather than null, so callers such as
                // hasPaymentOverrides can call size() without a null check.
                return new ArrayList<PaymentOverride>(0);
            }
            DefaultMutableTreeNode purseNode = getChild(payPointNode,purseKey);
            if (purseNode == null) {
                return new ArrayList<PaymentOverride>(0);
            }
            
            List<PaymentOverride> poList = new ArrayList<PaymentOverride>();
            Enumeration<?> e = purseNode.children();
            while(e.hasMoreElements()) {
                DefaultMutableTreeNode accountNode = (DefaultMutableTreeNode)e.nextElement();
                // Only the first child under each account node is read, so with duplicate triplets
                // this method returns the override added first; the later duplicates stay in the
                // tree but are never returned.
                DefaultMutableTreeNode poNode = (DefaultMutableTreeNode)accountNode.getChildAt(0);
                poList.add((PaymentOverride)poNode.getUserObject());
            }
            return poList;
        }
        
        /**
         * Returns the PaymentOverride for the specified Pay Point/Purse/PayeeAccount
         * combination.  Returns NULL if no such thing exists.
         */
        public PaymentOverride getPaymentOverride(int payPointKey, int purseKey, int accountKey) {
            
            List<PaymentOverride> poList = getPaymentOverrides(payPointKey, purseKey);

            for (PaymentOverride po : poList) {
                if (po.getAccountKey() == accountKey) {
                    // The tree groups by the keys read at build time, so a mismatch here means an
                    // override's keys no longer agree with the branch it was filed under; this is
                    // reported as an exception, not as a missing override.
                    if (po.getPayPointKey() != payPointKey) {
                        throw new RuntimeException("Invalid PaymentOverride grouping found for PayPoint key "+payPointKey);
                    }
                    if (po.getPurseKey() != purseKey) {
                        throw new RuntimeException("Invalid PaymentOverride grouping found for Purse key "+purseKey);
                    }
                    return po;
                }
            }
            return null;
        }
        
    } // end static inner class OverrideTreeNode 

} // end class PaymentOverrideContainer
