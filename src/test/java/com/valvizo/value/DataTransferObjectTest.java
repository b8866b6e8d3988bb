/*
 * Checks that values set between setLoading and setLoaded count as stored and unmodified, while
 * later setters mark the object modified only when a value actually changes.
 */
package com.valvizo.value;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvizo.types.PriceMethodType;

import org.junit.jupiter.api.Test;

/** Modified tracking as DataBean drives it: setLoading, makeDTO's setters, setLoaded. */
class DataTransferObjectTest {

    /**
     * Builds an entry the way a load does, so the tests below start from a persistent, unmodified
     * state.
     */
    private static PriceSheetEntry loaded() {
        PriceSheetEntry entry = new PriceSheetEntry();
        entry.setLoading();
        entry.setPriceSheetKey(3);
        entry.setPriceMethod(PriceMethodType.find("Adjust"));
        entry.setLoaded();
        return entry;
    }

    @Test
    void settersWhileLoadingLeaveItStoredAndUnmodified() {
        PriceSheetEntry entry = loaded();
        assertTrue(entry.isPersistent());
        assertFalse(entry.isModified());
    }

    @Test
    void settingEqualValuesAfterLoadKeepsItUnmodified() {
        PriceSheetEntry entry = loaded();
        entry.setPriceSheetKey(3);
        // Equal to the loaded value, so no change is recorded.
        entry.setPriceMethod(PriceMethodType.find("Adjust"));
        assertFalse(entry.isModified());
    }

    @Test
    void changingAValueAfterLoadMarksItModified() {
        PriceSheetEntry entry = loaded();
        entry.setPriceMethod(PriceMethodType.Free);
        assertTrue(entry.isModified());
    }

    /**
     * Covers two fields on other classes: a description and a boolean flag changed after load each
     * mark the object modified.
     */
    @Test
    void changingOnlyTheDescriptionOrReleaseCodeFlagAfterLoadMarksItModified() {
        ClientSettings profile = new ClientSettings();
        profile.setLoading();
        profile.setDescription("Library");
        profile.setLoaded();
        profile.setDescription("Library, 2nd floor");
        assertTrue(profile.isModified());

        PayStation station = new PayStation();
        station.setLoading();
        // Set to false while loading, so the later true differs.
        station.setReleaseCodeRequired(false);
        station.setLoaded();
        station.setReleaseCodeRequired(true);
        assertTrue(station.isModified());
    }
}
