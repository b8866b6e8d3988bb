/*
 * Ties a user class key to one print queue, which is given by a print server key and a queue key.
 * getKeys returns a new three-element list in the order user class, server, queue, which differs
 * from the order the fields are declared in. All three keys default to 0, and each setter passes
 * the old and new value to setModified before storing.
 */
package com.valvizo.value;

import java.util.ArrayList;
import java.util.List;

public class PrintQueueACLEntry extends CompositeKeyDataTransferObject
{
    private static final long serialVersionUID = -2384246135767938252L;

    private int userClassKey;
    private int printQueueKey;
    private int printServerKey;

    public List<Object> getKeys()
    {
        List<Object> keyList = new ArrayList<Object>();
        keyList.add(userClassKey);
        keyList.add(printServerKey);
        keyList.add(printQueueKey);
        return keyList;
    }

    public int getUserClassKey()
    {
        return userClassKey;
    }

    public void setUserClassKey(int userClassKey) {
        setModified(this.userClassKey, userClassKey);
        this.userClassKey = userClassKey;
    }

    public int getPrintQueueKey()
    {
        return printQueueKey;
    }

    public void setPrintQueueKey(int printQueueKey)
    {
        setModified(this.printQueueKey, printQueueKey);
        this.printQueueKey = printQueueKey;
    }

    public int getPrintServerKey()
    {
        return printServerKey;
    }

    public void setPrintServerKey(int printServerKey)
    {
        setModified(this.printServerKey, printServerKey);
        this.printServerKey = printServerKey;
    }

}
