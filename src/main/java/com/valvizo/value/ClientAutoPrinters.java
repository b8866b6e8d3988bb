/*
 * Links one client settings set to one catalog printer; the row holds nothing but the two keys,
 * which getKeys returns together.
 */
package com.valvizo.value;

import java.util.Arrays;
import java.util.List;

/**
 * A catalog printer that web clients of a client settings set install automatically.
 */
public class ClientAutoPrinters extends CompositeKeyDataTransferObject {
    private static final long serialVersionUID = 1060480457726274115L;

    private int clientSettingsKey;
    private int printerCatalogKey;

    /**
     * The settings key comes first. Arrays.asList gives a fixed-size list, so a caller may set
     * elements, but add or remove throws UnsupportedOperationException.
     */
    @Override
    public List<Object> getKeys() { return Arrays.<Object>asList(clientSettingsKey, printerCatalogKey); }

    public int getClientSettingsKey() { return clientSettingsKey; }
    public void setClientSettingsKey(int clientSettingsKey) {
        setModified(this.clientSettingsKey, clientSettingsKey);
        this.clientSettingsKey = clientSettingsKey;
    }
    public int getPrinterCatalogKey() { return printerCatalogKey; }
    public void setPrinterCatalogKey(int printerCatalogKey) {
        setModified(this.printerCatalogKey, printerCatalogKey);
        this.printerCatalogKey = printerCatalogKey;
    }
}
