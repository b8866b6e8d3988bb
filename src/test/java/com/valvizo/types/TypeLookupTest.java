package com.valvizo.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** Types are stored by key and read back with their lookup, as the DataBeans do. */
class TypeLookupTest {

    @Test
    void priceMethodIsStoredByNameAndFoundAgain() {
        assertEquals("Adjust", PriceMethodType.Adjust.toString());
        assertSame(PriceMethodType.Adjust, PriceMethodType.find("Adjust"));
        // PriceSheetEntrySaveAction rejects an entry type that find does not know
        assertNull(PriceMethodType.find("Discount"));
    }

    @Test
    void aclEntityTypeIsFoundByItsKey() {
        assertSame(ACLEntityType.PayPoint, ACLEntityType.findByKey(ACLEntityType.PayPoint.getKey()));
        assertSame(ACLEntityType.PrintServer, ACLEntityType.findByKey(ACLEntityType.PrintServer.getKey()));
    }
}
