/*
 * Describes a queue rule as conditions on a print job: byte and page limits, yes/no options for
 * colour, duplex and oversized paper, and user, group and title lists, combined by the match
 * option. Beside plain setters that report changes to setModified, it parses its semicolon lists
 * into trimmed entries through splitList. getFormattedRule turns the conditions into display text,
 * relying on addOption and addLimit to decide which of them appear.
 */
package com.valvizo.value;

import com.valvizo.types.QRuleMatch;
import com.valvizo.types.QRuleOptionType;
import com.valvizo.types.RegExPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue rule: the job attributes a price sheet entry or load balancer applies to. A new rule
 * matches all of its attributes and leaves every yes/no option unset, so a rule without conditions
 * applies to every job. User, group and title lists are separated by semicolons. The card prefix
 * option is kept with the value only; the table has no column for it.
 */
public class QRule extends DataTransferObject {

	private static final long serialVersionUID = -9002467414474491749L;

	private String name;
	private String description;
	private QRuleMatch matchOption = QRuleMatch.MatchAll;
	/**
	 * Byte and page limits are boxed, so null means no limit; getFormattedRule also leaves out a
	 * limit of 0 or below.
	 */
	private Long bytesLT;
	private Long bytesGT;
	private Integer pagesLT;
	private Integer pagesGT;
	private QRuleOptionType oversizedPaperOption = QRuleOptionType.NAOption;
	private QRuleOptionType colorOption = QRuleOptionType.NAOption;
	private QRuleOptionType duplexOption = QRuleOptionType.NAOption;
	private QRuleOptionType cardPrefixOption = QRuleOptionType.NAOption;
	private String userNames;
	private String groupNames;
	private String titlePatterns;
	/**
	 * searchSpoolFile and ldapKey are nullable Integers whose codes are not interpreted in this
	 * class.
	 */
	private Integer searchSpoolFile;
	private Integer ldapKey;
	private boolean allowLdapRuleOnFailure;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		setModified(this.name, name);
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		setModified(this.description, description);
		this.description = description;
	}

	public QRuleMatch getMatchOption() {
		return matchOption;
	}

	public void setMatchOption(QRuleMatch matchOption) {
		setModified(this.matchOption, matchOption);
		this.matchOption = matchOption;
	}

	public Long getBytesLT() {
		return bytesLT;
	}

	public void setBytesLT(Long bytesLT) {
		setModified(this.bytesLT, bytesLT);
		this.bytesLT = bytesLT;
	}

	public Long getBytesGT() {
		return bytesGT;
	}

	public void setBytesGT(Long bytesGT) {
		setModified(this.bytesGT, bytesGT);
		this.bytesGT = bytesGT;
	}

	public Integer getPagesLT() {
		return pagesLT;
	}

	public void setPagesLT(Integer pagesLT) {
		setModified(this.pagesLT, pagesLT);
		this.pagesLT = pagesLT;
	}

	public Integer getPagesGT() {
		return pagesGT;
	}

	public void setPagesGT(Integer pagesGT) {
		setModified(this.pagesGT, pagesGT);
		this.pagesGT = pagesGT;
	}

	public QRuleOptionType getOversizedPaperOption() {
		return oversizedPaperOption;
	}

	public void setOversizedPaperOption(QRuleOptionType oversizedPaperOption) {
		setModified(this.oversizedPaperOption, oversizedPaperOption);
		this.oversizedPaperOption = oversizedPaperOption;
	}

	public QRuleOptionType getColorOption() {
		return colorOption;
	}

	public void setColorOption(QRuleOptionType colorOption) {
		setModified(this.colorOption, colorOption);
		this.colorOption = colorOption;
	}

	public QRuleOptionType getDuplexOption() {
		return duplexOption;
	}

	public void setDuplexOption(QRuleOptionType duplexOption) {
		setModified(this.duplexOption, duplexOption);
		this.duplexOption = duplexOption;
	}

	public void setCardPrefixOption(QRuleOptionType cardPrefixOption) {
		setModified(this.cardPrefixOption, cardPrefixOption);
		this.cardPrefixOption = cardPrefixOption;
	}

	public String getUserNames() {
		return userNames;
	}

	public void setUserNames(String userNames) {
		setModified(this.userNames, userNames);
		this.userNames = userNames;
	}

	public String getGroupNames() {
		return groupNames;
	}

	public void setGroupNames(String groupNames) {
		setModified(this.groupNames, groupNames);
		this.groupNames = groupNames;
	}

	public String getTitlePatterns() {
		return titlePatterns;
	}

	public void setTitlePatterns(String titlePatterns) {
		setModified(this.titlePatterns, titlePatterns);
		this.titlePatterns = titlePatterns;
	}

	public Integer getSearchSpoolFile() {
		return searchSpoolFile;
	}

	public void setSearchSpoolFile(Integer searchSpoolFile) {
		setModified(this.searchSpoolFile, searchSpoolFile);
		this.searchSpoolFile = searchSpoolFile;
	}

	public Integer getLdapKey() {
		return ldapKey;
	}

	public void setLdapKey(Integer ldapKey) {
		setModified(this.ldapKey, ldapKey);
		this.ldapKey = ldapKey;
	}

	public boolean isAllowLdapRuleOnFailure() {
		return allowLdapRuleOnFailure;
	}

	public void setAllowLdapRuleOnFailure(boolean allowLdapRuleOnFailure) {
		setModified(this.allowLdapRuleOnFailure, allowLdapRuleOnFailure);
		this.allowLdapRuleOnFailure = allowLdapRuleOnFailure;
	}

	public boolean hasGroupNames() {
		// Whitespace-only counts as no groups, e.g. "  " gives false; a value of only separators
		// such as ";" gives true even though getGroupNamesAsList then returns an empty list.
		return groupNames != null && groupNames.trim().length() > 0;
	}

	public List<String> getGroupNamesAsList() {
		// Parses on every call and returns a new list, so edits to it never reach groupNames.
		return splitList(groupNames);
	}

	public ArrayList<String> getTitlePatternsArrayList() {
		return splitList(titlePatterns);
	}

	/** The trimmed, non-empty entries of a semicolon separated list; empty for null. */
	private static ArrayList<String> splitList(String list) {
		ArrayList<String> entries = new ArrayList<String>();
		if (list != null) {
			// Blank pieces are dropped and the rest trimmed, e.g. " a; ;b " gives [a, b], and null
			// or "" gives an empty list.
			for (String entry : RegExPattern.PATTERN_SEMI.split(list)) {
				if (entry.trim().length() > 0) {
					entries.add(entry.trim());
				}
			}
		}
		return entries;
	}

	/**
	 * The rule's name followed by its conditions for display, e.g. "Big colour jobs (color and pages
	 * over 10)". Conditions are joined with "and" when all must match, with "or" otherwise, and a
	 * negated match puts "not" before them.
	 */
	public String getFormattedRule() {
		List<String> conditions = new ArrayList<String>();
		// Conditions are listed in a fixed order, options first, then limits, then lists, whatever
		// order they were set in.
		addOption(conditions, "color", colorOption);
		addOption(conditions, "duplex", duplexOption);
		addOption(conditions, "oversized paper", oversizedPaperOption);
		addLimit(conditions, "pages over ", pagesGT);
		addLimit(conditions, "pages under ", pagesLT);
		addLimit(conditions, "bytes over ", bytesGT);
		addLimit(conditions, "bytes under ", bytesLT);
		// User names are shown as the trimmed raw string, separators included, not as parsed
		// entries.
		if (userNames != null && userNames.trim().length() > 0) {
			conditions.add("users " + userNames.trim());
		}
		if (hasGroupNames()) {
			conditions.add("groups " + groupNames.trim());
		}
		// Titles appear only if at least one non-blank pattern exists, so ";;" adds nothing, but
		// the text shown is the trimmed raw string.
		if (!getTitlePatternsArrayList().isEmpty()) {
			conditions.add("titles " + titlePatterns.trim());
		}
		// A null name becomes an empty prefix, so a nameless rule with conditions renders as "
		// (color)" with a leading space.
		StringBuilder text = new StringBuilder(name == null ? "" : name);
		if (!conditions.isEmpty()) {
			// MatchAll and MatchNotAll join with "and"; MatchNotAny and any other value join with
			// "or"; the two Not values add one leading "not" for the whole group. Example:
			// MatchNotAll, duplex YesOption and bytesLT 5000 give "R (not duplex and bytes under
			// 5000)" for a rule named R.
			boolean all = QRuleMatch.MatchAll.equals(matchOption) || QRuleMatch.MatchNotAll.equals(matchOption);
			boolean not = QRuleMatch.MatchNotAll.equals(matchOption) || QRuleMatch.MatchNotAny.equals(matchOption);
			text.append(" (").append(not ? "not " : "");
			for (int i = 0; i < conditions.size(); i++) {
				// The first condition gets no joiner, so n conditions get n - 1 joiners.
				text.append(i == 0 ? "" : all ? " and " : " or ").append(conditions.get(i));
			}
			text.append(')');
		}
		return text.toString();
	}

	private static void addOption(List<String> conditions, String label, QRuleOptionType option) {
		// NAOption and null add nothing, which keeps unset options out of the text.
		if (QRuleOptionType.YesOption.equals(option)) {
			conditions.add(label);
		} else if (QRuleOptionType.NoOption.equals(option)) {
			conditions.add("not " + label);
		}
	}

	private static void addLimit(List<String> conditions, String label, Number limit) {
		// Works for both Long and Integer through longValue; null, 0 and negative limits are
		// skipped, e.g. pagesGT 0 adds nothing while pagesGT 10 adds "pages over 10".
		if (limit != null && limit.longValue() > 0) {
			conditions.add(label + limit);
		}
	}
}
