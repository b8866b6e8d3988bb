/*
 * Supplies the common check flow for XML sources: build the address, read and parse the response,
 * then let the subclass interpret the document. Network and parsing failures all leave as
 * AppException.
 */
package com.valvizo.webcheck.url;

import com.valvizo.exception.AppException;
import com.valvizo.util.XmlUtils;
import com.valvizo.webcheck.WebUpdateInfo;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public abstract class BaseXMLWebCheckURL extends BaseWebCheckURL {
    protected abstract WebUpdateInfo checkXMLForUpdate(Document doc) throws AppException;

    public WebUpdateInfo checkForUpdates() throws AppException {
        WebUpdateInfo updateInfo = null;
        try {
            URL checkURL = builURL();
            InputStream webCheckInputStream = checkURL.openStream();
            if (webCheckInputStream == null) {
                throw new AppException("Failed to access WebCheck");
            }
            DocumentBuilder xdb = XmlUtils.getDocBuilder();
            Document doc = xdb.parse(new InputSource(webCheckInputStream));
            // The stream is closed only after parsing has read the whole document. normalize
            // merges adjacent text nodes, so the text() comparisons in subclasses see whole
            // values.
            doc.normalize();
            webCheckInputStream.close();
            updateInfo = checkXMLForUpdate(doc);
        } catch (Exception ex) {
            throw new AppException("Error parsing WebCheck data: " + ex, ex);
        }
        return updateInfo;
    }
}
