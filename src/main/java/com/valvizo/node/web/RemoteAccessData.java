package com.valvizo.node.web;

import com.valvizo.types.RegExPattern;
import com.valvizo.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Remote access data, represents the textual representation of hostnames and ip
 * addresses that can be used to remotely access the node control UI.
 *
 * Allows keys, optionally separated by commas, to be added in any sequence.
 * Further provides a convenient data extraction method.
 *
 */
public class RemoteAccessData {

    private static final String separator = ",";
    private final List<String> separatedData = new ArrayList<>();

    public RemoteAccessData() {
    }

    /**
     * Splits on commas only. Entries are kept as given, so any spaces around a comma stay part of
     * the key and then fail exact matches.
     */
    public RemoteAccessData(String data) {
        if (!StrUtil.isEmpty(data)) {
            // add data
            String[] splitData = RegExPattern.PATTERN_COMMA.split(data);
            this.separatedData.addAll(Arrays.asList(splitData));
        }
    }

    public RemoteAccessData(String[] dataEntries) {
        if (dataEntries != null) {
            for (String dataEntry : dataEntries) {
                for (String data : RegExPattern.PATTERN_COMMA.split(dataEntry)) {
                    if (!StrUtil.isEmpty(data)) {
                        // add data
                        this.addRemoteAccess(data);
                    }
                }
            }
        }
    }

    public boolean isEmpty() {
        return this.separatedData.isEmpty();
    }

    /**
     * The match is exact and case-sensitive.
     */
    public boolean contains(String key) {
        return this.separatedData.contains(key);
    }

    public void addRemoteAccess(String key) {
        this.separatedData.add(key);
    }

    /**
     * Joins the keys with commas. For example, keys "a" and "b" give "a,b", which the String
     * constructor splits back into the same keys.
     */
    public String getStringData() {
        // construct the string representation
        StringBuilder dataBuffer = new StringBuilder();
        for (String data : separatedData) {
            if (dataBuffer.length() != 0) {
                dataBuffer.append(separator);
            }
            dataBuffer.append(data);
        }

        return dataBuffer.toString();
    }

    /**
     * Returns a read-only snapshot, so later additions do not show up in it.
     */
    public List<String> getData() {
        return Collections.unmodifiableList(
                new ArrayList<String>(this.separatedData));
    }
}
