/*
 * Keeps a duplicate-free set of integer rule keys, filled from QRule objects, raw keys or another
 * QRuleData, and turns it into and back from comma-separated text. getAsDbString writes the keys
 * and buildFrom parses that text back, so both rely on the comma separator and on the "NULL"
 * marker for an empty set.
 */
package com.valvizo.extended;

import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;
import com.valvizo.value.QRule;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QRuleData implements Serializable {

	private static final long serialVersionUID = 1922415338827565270L;

	private static final Logger log = LoggerFactory.getLogger(QRuleData.class);

	private Set<Integer> ruleKeys = null;

	public QRuleData() {
		this.ruleKeys = new HashSet<Integer>();
	}

	public int size() {
		return this.ruleKeys.size();
	}

	/**
	 * Copies the keys into a new set, so later changes to either object stay separate; a null
	 * source gives an empty set.
	 */
	public QRuleData(QRuleData qRuleData) {
		if (qRuleData == null) {
			this.ruleKeys = new HashSet<Integer>();
		} else {
			this.ruleKeys = new HashSet<Integer>(qRuleData.getQRuleKeySet());
		}

	}

	/**
	 * Read-only view over the live set: it cannot be changed through, but it reflects later add
	 * and remove calls.
	 */
	public Set<Integer> getQRuleKeySet() {
		return Collections.unmodifiableSet(this.ruleKeys);
	}

	public void add(QRuleData qRuleData) {
		if (qRuleData == null) { return; }
		final Iterator<Integer> qRuleDataIterator = qRuleData.getQRuleKeySet().iterator();
		while (qRuleDataIterator.hasNext()) {
			final Integer nextQRuleKey = qRuleDataIterator.next();
			this.add(nextQRuleKey);
		}
	}

	public void add(QRule qRule) {
		this.add(qRule.getKey());
	}

	public void add(Integer qRuleKey) {
		this.ruleKeys.add(qRuleKey);
	}

	public void add(int qRuleKey) {
		this.add(new Integer(qRuleKey));
	}

	public void remove(QRule qRule) {
		this.ruleKeys.remove(qRule.getKey());
	}

	public void remove(int qRuleKey) {
		this.ruleKeys.remove(new Integer(qRuleKey));
	}

	public boolean has(QRule qRule) {
		return this.has(qRule.getKey());
	}

	public boolean has(int QRuleKey) {
		return this.has(new Integer(QRuleKey));
	}

	public boolean has(Integer QRuleKey) {
		return this.ruleKeys.contains(QRuleKey);
	}

	/**
	 * Returns the rule data formatted for the database. Rule keys are comma delimited, Ex: 1,2,3. Returns "NULL" when
	 * there are no rule keys.
	 */
	public String getAsDbString() {

		final StringBuilder content = new StringBuilder();

		// Keys come out in HashSet iteration order, not sorted; buildFrom does not depend on that
		// order.
		Iterator<Integer> keyIterator = ruleKeys.iterator();
		while (keyIterator.hasNext()) {
			content.append(keyIterator.next().toString());
			if (keyIterator.hasNext()) {
				content.append(',');
			}
		}

		if (content.toString().length() == 0) {
			content.append("NULL");
		}

		return content.toString();
	}

	/**
	 * Given data returned from getAsDbString, builds rule data from it
	 * 
	 * @param rulesAsDbString
	 */
	public static QRuleData buildFrom(String rulesAsDbString) {
		QRuleData qRuleData = new QRuleData();

		// Blank input or "null" in any letter case gives an empty set, matching the NULL that
		// getAsDbString writes when there are no keys.
		if (StrUtil.isEmpty(rulesAsDbString) || rulesAsDbString.toLowerCase().equals("null")) { return qRuleData; }

		// add each rule key to the rule data
		final String[] rulesAsArray = RegExPattern.PATTERN_COMMA.split(rulesAsDbString);
		int errorCount = 0;
		// Each piece is trimmed and parsed on its own; a bad one is logged and skipped, so "1,
		// 2,x" yields keys 1 and 2 and an error count of 1.
		for (String aRulesAsArray : rulesAsArray) {
			try {
				qRuleData.add(Integer.parseInt(aRulesAsArray.trim()));

			} catch (Exception ex) {
				log.warn("Failed to parse QRule component: " + aRulesAsArray);
				errorCount++;
			}
		}

		if (errorCount > 0) {
			log.error("Number of errors encountered while parsing qrule data: " + errorCount);
		}

		return qRuleData;
	}

}
