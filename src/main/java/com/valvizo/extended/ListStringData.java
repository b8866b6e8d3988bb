package com.valvizo.extended;

import com.valvizo.util.StrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of integers held as a delimited string. Data delivered by calling addDelimitedString uses a
 * regular expression for determining entry parts. Otherwise, supply your own separator in the
 * constructor, and the interface will return data accordingly.
 * 
 * Marking a variable as transient will ensure it is ignored during serialization.
 * 
 */
public class ListStringData implements Serializable {

    /**
     * Stored entries form one string of decimal ints joined by separator, with no leading or
     * trailing separator, e.g. "5,7,8" with entries 3.
     */
    private static final long serialVersionUID = 505624115654252505L;

    // INTERNAL USE ONLY! Do not reveal this directly and provide unstable results
    private StringBuilder data = new StringBuilder();

    /*
     * INTERNAL USE ONLY! Do not reveal this directly and provide undeterminate results
     */
    private String separator = ",";

    // The number of entries
    private int entries = 0;

    /**
     * Transient, so after deserialization savedData is null until mark() creates a new builder.
     */
    private transient StringBuilder savedData = new StringBuilder();
    // The number of entries saved
    private transient int savedEntries = 0;

    public ListStringData() {
    }

    // Use a separator, instead of the default comma ','
    public ListStringData(String separator) {
        // A null, empty or all-blank separator keeps the default comma.
        if (!(separator == null || separator.trim().length() == 0)) {
            this.separator = separator;
        }
    }

    /*
     * Private/internal class constructor to return a copy of another ListStringData
     */
    private ListStringData(ListStringData listStringData) {
        // Copies the text rather than sharing the builder, so later adds to either instance do not
        // affect the other.
        data.append(listStringData.getEntryString());
        this.separator = listStringData.separator;
        this.entries = listStringData.entries;
    }

    /*
     * Utility method to obtain a stable copy of a given ListStringData instance
     */
    public static final ListStringData copyFrom(ListStringData listStringData) {
        return new ListStringData(listStringData);
    }

    /*
     * Access to the current separator
     */
    public String getSeparator() {
        return separator;
    }

    /*
     * Stores the basic details so they can be rolled back in the event of failure
     */
    private final void mark() {
        // Snapshot taken before a batch add so a NumberFormatException part way through can
        // restore the list exactly.
        savedEntries = entries;

        // Clear then add the data to savedData
        savedData = new StringBuilder();
        savedData.append(data);
    }

    /*
     * Rollback on error
     */
    private final void rollback() {
        entries = savedEntries;
        // The snapshot builder becomes the live data, so savedData must be replaced rather than
        // cleared.
        data = savedData;
        savedData = new StringBuilder(); // new string builder to avoid memory hogging!
    }

    /*
     * Allows one in at a time.
     */
    public synchronized void add(int entry) {
        // A separator goes only between entries, never before the first one.
        if (data.length() != 0) {
            data.append(separator);
        }
        data.append(entry);
        entries++;
    }

    /*
     * Allows one in at a time. Ignores if entry is null.
     */
    public synchronized void add(Integer entry) {
        if (entry != null) {
            add(entry.intValue());
        }
    }

    /*
     * Handler for Java primative int array
     */
    public synchronized void addArray(int[] intArray) {
        if (intArray == null) {
            return;
        }
        for (int value : intArray) {
            add(value);
        }
    }

    /*
     * Handler for Number array, null elements are ignored
     */
    public synchronized void addArray(Number[] intObjectArray) {
        if (intObjectArray == null) {
            return;
        }
        for (Number number : intObjectArray) {
            if (number != null) {
                add(number.intValue());
            }
        }
    }

    /*
     * Allows one in at a time.
     */
    public synchronized void addArray(Object[] integerStringArray) throws NumberFormatException {
        if (integerStringArray == null) {
            return;
        }
        // Unlike the int and Number overloads, this batch is all or nothing because string parsing
        // can fail.
        mark();
        try {
            for (int i = 0; integerStringArray != null && i < integerStringArray.length; i++) {
                Object o = integerStringArray[i];
                if (o != null) {
                    if (o instanceof Number) {
                        add(((Number) o).intValue());
                    } else {
                        // Non-Number objects go through toString and parseInt; empty strings are
                        // skipped, but " 5" or "abc" throws and rolls back.
                        String s = o.toString();
                        if (s.length() > 0) {
                            add(Integer.parseInt(s));
                        }
                    }
                }
            }
        } catch (NumberFormatException ex) {
            // Rollback on error
            rollback();
            throw ex;
        }
    }

    /*
     * Handler for List of Numbers, null elements are ignored
     */
    public synchronized void addList(List<? extends Number> integerList) throws NumberFormatException {
        if (integerList == null) {
            return;
        }
        for (Number number : integerList) {
            if (number == null) {
                continue;
            }
            int i = number.intValue();
            add(i);
        }
    }

    /*
     * Handler for List of Integer Strings. Allows one in at a time.
     */
    public synchronized void addListOfStrings(List<String> integerStringList) throws NumberFormatException {
        if (integerStringList == null) {
            return;
        }

        // All or nothing: one unparsable string discards every entry added by this call before
        // rethrowing.
        mark();
        try {
            for (String s : integerStringList) {
                if (s != null && s.length() != 0) {
                    add(Integer.parseInt(s));
                }
            }
        } catch (NumberFormatException ex) {
            // Rollback on error
            rollback();
            throw ex;
        }
    }

    /*
     * Allows one in at a time.
     */
    public synchronized void addDelimitedString(String integerString, String delimiter) throws NumberFormatException {
        if (StrUtil.isEmpty(integerString)) {
            return;
        }
        mark();
        try {
            // The delimiter is made regex-safe before split, so a delimiter such as "||" splits
            // literally instead of matching empty strings.
            delimiter = StrUtil.makeRegExSafe(delimiter);
            String[] entries = integerString.split(delimiter);
            for (int i = 0; entries != null && i < entries.length; i++) {
                // Empty parts from doubled delimiters or a trailing delimiter are skipped rather
                // than failing the parse.
                if (!StrUtil.isEmpty(entries[i])) {
                    add(Integer.parseInt(entries[i]));
                }
            }
        } catch (NumberFormatException ex) {
            // Rollback on error
            rollback();
            throw ex;
        }
    }

    /*
     * Allows one in at a time.
     */
    public void addDelimitedString(String integerString) throws NumberFormatException {
        // The stored separator is passed on and escaped there, so a custom separator such as "|"
        // also splits literally.
        addDelimitedString(integerString, separator);
    }

    /*
     * Retrieve the number of entries
     */
    public int getEntryCount() {
        return entries;
    }

    /*
     * Test for presence of 'i'
     */
    public boolean hasEntry(int i) {
        // Membership is a text search bounded by separators, so 1 is not matched inside "12" or
        // "21".
        String si = Integer.toString(i);
        String separator = this.separator;

        // Quick tests first
        // hasEntry == true if data == just that entry
        if (data.indexOf(si) == 0 && data.length() == si.length()) {
            return true;
        }
        // hasEntry == true if data starts with the given entry, followed by separator
        if (data.indexOf(si + separator) == 0) {
            return true;
        }
        // hasEntry == true if data ends with the separator, followed by the entry
        int lastFind = data.lastIndexOf(separator + si);
        // The match must end exactly at the end of data; an earlier ",5" inside ",55" is rejected.
        if (lastFind != -1 && lastFind == (data.length() - si.length() - separator.length())) {
            return true;
        }

        // Slow test next
        // hasEntry == true if data contains the separator, followed by the entry, then the
        // separator again
        int find = data.indexOf(separator + si + separator);
        if (find != -1) {
            return true;
        }

        return false;
    }

    /*
     * Is there any data?
     */
    public boolean hasAnyData() {
        return entries != 0;
    }

    /*
     * Are these to be used at all?
     */
    public boolean hasNoData() {
        return entries == 0;
    }

    /*
     * Clears the internal list.
     */
    public void clear() {
        data.delete(0, data.length());
        entries = 0;
    }

    /*
     * Merges this list with another one.
     */
    public void merge(ListStringData otherList) {
        // The other list's own separator is used, so lists with different separators merge
        // correctly.
        addDelimitedString(otherList.getEntryString(), otherList.separator);
    }

    /*
     * Finds the entries in common with 'otherList' , and creates a new ListStringData instance
     * based on these
     */
    public ListStringData intersection(ListStringData otherList) {
        // Result keeps the other list's order and repeats duplicates it holds; the result always
        // uses a comma separator.
        ListStringData lsd = new ListStringData();
        List<Integer> otherEntries = otherList.getIntegerList();
        for (int i : otherEntries) {
            if (hasEntry(i)) {
                lsd.add(i);
            }
        }
        return lsd;
    }

    /*
     * Finds the entries that are not in common with 'otherList' , and creates a new ListStringData
     * instance based on these
     */
    public ListStringData difference(ListStringData otherList) {
        // Symmetric difference: first this list's entries missing from otherList, then otherList's
        // entries missing from this list.
        ListStringData lsd = new ListStringData();
        List<Integer> entries = getIntegerList();
        for (int i : entries) {
            if (!otherList.hasEntry(i)) {
                lsd.add(i);
            }
        }
        entries = otherList.getIntegerList();
        for (int i : entries) {
            if (!hasEntry(i)) {
                lsd.add(i);
            }
        }
        return lsd;
    }

    /*
     * Finds the delta or 'difference' between another ListStringData instance than given.
     * 
     * The delta IS the entries that are in OTHERLIST but NOT in THIS.
     * 
     * NOTE: If both lists are equal, then the delta == 0 entries
     * 
     */
    public ListStringData delta(ListStringData otherList) {
        ListStringData lsd = new ListStringData();
        List<Integer> otherEntries = otherList.getIntegerList();
        for (int i : otherEntries) {
            if (!hasEntry(i)) {
                lsd.add(i);
            }
        }
        return lsd;
    }

    /*
     * The raw internal representation of the list of data.
     */
    public String getEntryString() {
        return data.toString();
    }

    /*
     * The safe SQL representation of the list data.
     */
    public String getEntryStringForSql() {
        if (hasNoData()) {
            // An empty list yields the text null so an SQL IN clause stays valid, e.g. "(null)"
            // after wrapping.
            return "null";
        } else {
            return getEntryString();
        }
    }

    /*
     * The safe SQL representation of the list data.
     * 
     * Returns:  ( data )
     */
    public String getEntryStringForSqlWithParens() {
        return new StringBuilder(getEntryStringForSql()).insert(0, '(').append(')').toString();
    }

    /*
     * The list of data as a set of Integers.
     */
    public List<Integer> getIntegerList() {
        List<Integer> list = new ArrayList<Integer>(entries);
        if (entries > 0) {
            // As in addDelimitedString, the separator is made regex-safe, so a separator with
            // regex metacharacters such as "|" or "." splits literally here.
            String[] dataArray = getEntryString().split(StrUtil.makeRegExSafe(separator));
            Integer nextInteger;
            for (String data : dataArray) {
                nextInteger = Integer.valueOf(data);
                list.add(nextInteger);
            }
        }
        return list;
    }

    /*
     * The list of data as a set of Strings.
     */
    public List<String> getStringList() {
        List<String> list = new ArrayList<String>(entries);
        if (entries > 0) {
            String[] dataArray = getEntryString().split(StrUtil.makeRegExSafe(separator));
            for (String data : dataArray) {
                list.add(data);
            }
        }
        return list;
    }

    /*
     * The list of data as an array of ints.
     */
    public int[] getIntArray() {
        if (entries == 0) {
            return new int[0];
        } else {
            String[] entryStringArray = getEntryString().split(StrUtil.makeRegExSafe(separator));
            int[] intArray = new int[entryStringArray.length];
            for (int i = 0; i < entryStringArray.length; i++) {
                intArray[i] = Integer.parseInt(entryStringArray[i]);
            }
            return intArray;
        }
    }

    /*
     * Splits the entries into several ListStringData instances holding at most
     * 'entriesPerPartition' entries each, e.g. to fill several IN(xxxxx) clauses. If no split is
     * needed, a list holding a single copy of this instance is returned.
     */
    public List<ListStringData> getPartitionedInstances(int entriesPerPartition) {

        List<ListStringData> partitionedList = null;
        ListStringData nextListStringData = null;
        // A single copy is returned when no split is needed or entriesPerPartition is zero or
        // negative, which also avoids dividing by zero.
        if (entries <= entriesPerPartition || entries < 1 || entriesPerPartition < 1) {
            // Not enough entries in the data to return multiple ListStringData objects
            nextListStringData = new ListStringData(this);
            partitionedList = new ArrayList<ListStringData>(1);
            partitionedList.add(nextListStringData);
            return partitionedList;
        }

        // Ceiling division, e.g. 10 entries at 4 per partition gives 2 + 1 = 3 partitions of 4, 4
        // and 2.
        int listStringDataCount = (entries / entriesPerPartition) + ((entries % entriesPerPartition) == 0 ? 0 : 1);
        partitionedList = new ArrayList<ListStringData>(listStringDataCount);
        int pos = 0;
        nextListStringData = new ListStringData();
        for (int nextEntry : getIntegerList()) {
            nextListStringData.add(nextEntry);
            pos++;
            // A full partition is closed each time pos reaches a multiple of entriesPerPartition.
            if ((pos % entriesPerPartition) == 0) {
                partitionedList.add(nextListStringData);
                nextListStringData = new ListStringData();
            }
        }

        // Adds the final partial partition, e.g. the last 2 of 10 entries.
        if (nextListStringData.hasAnyData()) {
            partitionedList.add(nextListStringData);
        }
        return partitionedList;
    }

    @Override
    public String toString() {
        return getEntryString();
    }

    /*
     * Prints the results of the list operations on two sample lists.
     */
    public static void main(String[] args) {

        ListStringData lsd1 = new ListStringData();
        ListStringData lsd2 = new ListStringData();

        lsd1.addDelimitedString("5,7,8,9,12,14");
        lsd2.addDelimitedString("4||6||8||10||12||14", "||");

        System.out.println("    list1: " + lsd1.getEntryString());
        System.out.println("    list2: " + lsd2.getEntryString());

        ListStringData added = lsd1.delta(lsd2);
        ListStringData deleted = lsd2.delta(lsd1);

        ListStringData intersect = lsd1.intersection(lsd2);
        ListStringData diff = lsd1.difference(lsd2);

        System.out.println("     adds: " + added.getEntryString());
        System.out.println("  deletes: " + deleted.getEntryString());
        System.out.println("intersect: " + intersect.getEntryString());
        System.out.println("full diff: " + diff.getEntryString());
    }
}
