/*
 * Keeps an ordered list of PageCounterType values. The list is built from a comma-separated key
 * string, an array, another instance, one print job protocol or a list of print jobs, and it is
 * written back out as comma-separated keys or names. Only the add methods skip nulls and repeats.
 * The array and string constructors fill the list directly.
 */
package com.valvizo.extended;

import com.valvizo.types.PageCounterType;
import com.valvizo.types.RegExPattern;
import com.valvizo.value.PrintJob;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageCountersData implements Serializable {

    private static final long serialVersionUID = -8670503821149963608L;

    private static final Logger log = LoggerFactory.getLogger(PageCountersData.class);

    /**
     * Insertion order is kept and is what the key and name strings, hashCode and equals all
     * follow.
     */
    private List<PageCounterType> PageCounterTypeList;

    public static final String DATA_SEPARATOR = ",";

    public PageCountersData() {
        PageCounterTypeList = new ArrayList<PageCounterType>();
    }

    /**
     * Copies the array straight into the list without null or duplicate checks; a null array
     * throws NullPointerException from Arrays.asList.
     */
    public PageCountersData(PageCounterType[] initialValues) {
        this();
        PageCounterTypeList.addAll(Arrays.asList(initialValues));
    }

    public PageCountersData(PageCountersData pageCountersData) {
        this();
        add(pageCountersData);
    }

    /**
     * Does not call this(); the list comes entirely from convertFromStringToList, which always
     * returns a new list.
     */
    public PageCountersData(String pageCountersAsString) {
        PageCounterTypeList = convertFromStringToList(pageCountersAsString);
    }

    /**
     * The whole string is trimmed and split on the comma pattern, and each piece is parsed as an
     * Integer key and looked up. Pieces that don't parse or match no type are logged and skipped,
     * so "1,x,2" keeps only the types for 1 and 2 if found. Repeats are kept, so "1,1" gives two
     * entries.
     */
    private List<PageCounterType> convertFromStringToList(String pageCountersAsString) {
        List<PageCounterType> pageCounterList = new ArrayList<PageCounterType>();

        if (pageCountersAsString == null || pageCountersAsString.trim().length() == 0)
            return pageCounterList;

        String[] pageCounterKeys = RegExPattern.PATTERN_COMMA.split(pageCountersAsString.trim());

        PageCounterType nextPageCounterType;
        Integer nextKey = null;

        for (String pageCounterKey : pageCounterKeys) {
            try {
                nextKey = new Integer(pageCounterKey);

                nextPageCounterType = PageCounterType.findByKey(nextKey);

                if (nextPageCounterType == null) {
                    log.warn("Failed to find Page Counter from unexpected key: " + nextKey);
                } else {
                    pageCounterList.add(nextPageCounterType);
                }
            } catch (NumberFormatException e) {
                log.warn("Failed to determine Page Counter from invalid key: " + pageCounterKey);
            }
        }

        return pageCounterList;
    }

    public static final PageCountersData generateFrom(String pageCountersAsString) {
        return new PageCountersData(pageCountersAsString);
    }

    /**
     * Returns null, not an empty instance, for a null protocol or one matching no type. Otherwise
     * the result holds exactly one type.
     */
    public static final PageCountersData generateFromProtocol(String printJobProtocol) {
        PageCountersData pageCounters = null;

        if (printJobProtocol == null)
            return pageCounters;

        PageCounterType pageCounter = PageCounterType.findBySimilarity(printJobProtocol);

        if (pageCounter != null) {
            pageCounters = new PageCountersData();
            pageCounters.add(pageCounter);
        }

        return pageCounters;
    }

    /**
     * Each job adds at most one type, and add(PageCountersData) drops the null results and
     * repeats. A null list throws NullPointerException.
     */
    public static final PageCountersData generateFromPrintJobs(List<? extends PrintJob> printJobList) {
        PageCountersData pageCounters = new PageCountersData();

        for (PrintJob printJob : printJobList) {
            pageCounters.add(generateFromProtocol(printJob.getProtocol()));
        }

        return pageCounters;
    }

    public void clear() {
        PageCounterTypeList.clear();
    }

    public void add(PageCounterType pageCounterType) {
        // Uses PageCounterType equals through List.contains, a linear scan that keeps the list
        // free of repeats.
        if (pageCounterType != null && !PageCounterTypeList.contains(pageCounterType))
            PageCounterTypeList.add(pageCounterType);
    }

    public void add(PageCountersData pageCountersData) {
        if (pageCountersData != null) {
            // Merging another instance adds all its types, skipping nulls and duplicates.
            for (PageCounterType nextType : pageCountersData.getPageCounterTypeList())
                add(nextType);
        }
    }

    /**
     * A null or empty argument counts as fully contained and returns true. Otherwise the scan
     * stops at the first type not found here.
     */
    public boolean contains(PageCountersData pageCountersData) {
        boolean allContained = true;

        if (pageCountersData != null) {
            List<PageCounterType> pageCounterTypeList = pageCountersData.getPageCounterTypeList();

            for (PageCounterType nextType : pageCounterTypeList) {
                if (!contains(nextType)) {
                    allContained = false;
                    break;
                }
            }
        }

        return allContained;
    }

    public boolean contains(PageCounterType pageCounterType) {
        return pageCounterType != null && PageCounterTypeList.contains(pageCounterType);
    }

    /**
     * Writes keys in list order, e.g. types with keys 1 and 4 give "1,4", which the String
     * constructor reads back in the same order.
     */
    public String getPageCountersAsKeyString() {
        StringBuilder content = new StringBuilder("");

        Iterator<PageCounterType> pageCountersAsIterator = PageCounterTypeList.iterator();
        PageCounterType nextPageCounterType;

        while (pageCountersAsIterator.hasNext()) {
            nextPageCounterType = pageCountersAsIterator.next();

            content.append(new Integer(nextPageCounterType.getKey()));

            if (pageCountersAsIterator.hasNext())
                content.append(DATA_SEPARATOR);
        }

        return content.toString();
    }

    public String getPageCountersAsNameString() {
        StringBuilder content = new StringBuilder("");

        Iterator<PageCounterType> pageCountersAsIterator = PageCounterTypeList.iterator();
        PageCounterType nextPageCounterType;

        while (pageCountersAsIterator.hasNext()) {
            nextPageCounterType = pageCountersAsIterator.next();

            content.append(nextPageCounterType.getName());

            if (pageCountersAsIterator.hasNext())
                content.append(DATA_SEPARATOR);
        }

        return content.toString();
    }

    public List<PageCounterType> getPageCounterTypeList() {
        // Returns an unmodifiable snapshot, so later adds don't show in it. It also lets
        // add(PageCountersData) merge an instance into itself without changing the list it is
        // looping over.
        return Collections.unmodifiableList(new ArrayList<PageCounterType>(PageCounterTypeList));
    }

    @Override
    public int hashCode() {
        // List hashCode is built from the elements in order, so the same types in a different
        // order usually hash differently.
        return PageCounterTypeList.hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (this == that)
            return true;
        // Two instances count as equal when their list hash codes match; no element-by-element
        // comparison is made.
        if (that instanceof PageCountersData)
            return this.hashCode() == that.hashCode();
        return false;
    }
}
