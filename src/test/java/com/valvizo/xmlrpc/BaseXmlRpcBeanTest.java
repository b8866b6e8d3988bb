/*
 * Round-trips objects through packObject and unpackObject, the pair the client and server beans
 * use for message payloads, and checks that unpacking accepts the program's own types but rejects
 * others.
 */
package com.valvizo.xmlrpc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valvizo.value.PayStationBranding;

import java.awt.Color;
import java.io.File;
import java.io.InvalidClassException;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Messages as the XML-RPC client beans pack them and the server beans unpack them. */
class BaseXmlRpcBeanTest {

    @Test
    void theProgramsObjectsAreReadBackAndAnyOtherClassIsRefused() throws Exception {
        Calendar submittedSince = Calendar.getInstance();
        assertEquals(submittedSince, BaseXmlRpcBean.unpackObject(BaseXmlRpcBean.packObject(submittedSince)));

        PayStationBranding branding = new PayStationBranding();
        branding.setWallpaperEndColor(Color.decode("#102030"));
        branding.setLogoImage(new byte[] {1, 2, 3});
        // A list holding a branding value must come back with its colour and logo bytes intact, so
        // nested Color and byte array fields are accepted too.
        PayStationBranding read = ((List<PayStationBranding>) BaseXmlRpcBean.unpackObject(
                BaseXmlRpcBean.packObject(List.of(branding)))).get(0);
        assertEquals(Color.decode("#102030"), read.getWallpaperEndColor());
        assertEquals(3, read.getLogoImage().length);

        // A File packs without complaint but is refused on unpacking with InvalidClassException.
        assertThrows(InvalidClassException.class,
                () -> BaseXmlRpcBean.unpackObject(BaseXmlRpcBean.packObject(new File("report.pdf"))));
    }
}
