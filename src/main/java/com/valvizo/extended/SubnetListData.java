package com.valvizo.extended;

import com.valvizo.types.RegExPattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubnetListData implements Serializable {

    private static final long serialVersionUID = 5998686346389131198L;

    private static final String ENTRY_SEPERATOR = ",";
    private static final String CIDR_SEPERATOR = "/";


    private List<SubnetData> subnets = new ArrayList<SubnetData>();

    public static SubnetListData buildFromString(String subnetData) {
        SubnetListData subnetListData = new SubnetListData();

        String data[] = RegExPattern.PATTERN_COMMA.split(subnetData);

        for (String subnet : data) {

            String[] splitSubnet = RegExPattern.PATTERN_SLASH.split(subnet);
            // Entries without exactly one '/' are skipped silently; a non-numeric prefix length
            // makes parseInt throw NumberFormatException out of this method.
            if (splitSubnet.length == 2) {
                String ip = splitSubnet[0];
                int cidr = Integer.parseInt(splitSubnet[1]);
                subnetListData.addSubnet(new SubnetData(ip, cidr));
            }
        }
        return subnetListData;
    }

    public void addSubnet(SubnetData subnet) {
        this.subnets.add(subnet);
    }

    @Override
    public String toString() {

        StringBuilder stringData = new StringBuilder();
        for (SubnetData subnet : subnets) {
            if (stringData.length() != 0) {
                stringData.append(ENTRY_SEPERATOR);
            }
            stringData.append(subnet.getIp());
            stringData.append(CIDR_SEPERATOR);
            stringData.append(subnet.getCidr());
        }

        return stringData.toString();
    }

    public int getSubnetCount() {
        return subnets.size();
    }

    public List<SubnetData> getSubnets() {
        // Returns a read-only copy, so later addSubnet calls do not show in it.
        return Collections.unmodifiableList(new ArrayList<SubnetData>(subnets));
    }

    public boolean isIPInSubnet(String ip) {

        // The first matching subnet returns true; an empty list returns false.
        for (SubnetData subnet : subnets) {
            if (subnet.isIPInSubnet(ip)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj instanceof SubnetListData) {
            // Equality compares hashes of the toString text, so order matters: "a/8,b/16" and
            // "b/16,a/8" are not equal.
            return hashCode() == obj.hashCode();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
