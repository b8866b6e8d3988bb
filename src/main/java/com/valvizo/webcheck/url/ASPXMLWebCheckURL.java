/*
 * Reads a WebCheck XML document to find an update for the running version, and builds the address
 * used to fetch that document. checkXMLForUpdate finds the Package whose SourceVersion matches
 * this version and accepts its TargetVersion only if it is newer. It then walks every Package
 * leading to that target to assemble an HTML changelog. BaseXMLWebCheckURL calls builURL,
 * downloads and parses the document, and passes it here.
 */
package com.valvizo.webcheck.url;

import com.valvizo.system.SystemProperties;

import com.valvizo.auth.LicenseData;
import com.valvizo.cache.CacheManager;
import com.valvizo.exception.AppException;
import com.valvizo.system.Version;
import com.valvizo.util.StrUtil;
import com.valvizo.util.XmlUtils;
import com.valvizo.webcheck.WebUpdateInfo;

import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Pattern;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ASPXMLWebCheckURL extends BaseXMLWebCheckURL{
    private static final Logger log = LoggerFactory.getLogger(ASPXMLWebCheckURL.class);
    /**
     * Matches a line not ending in '>' followed by a newline and the next character. So "Fixed
     * A\nFixed B" becomes "Fixed A<br>Fixed B", while a newline after a tag such as "<ul>" is
     * kept.
     */
    private static final Pattern PATTERN_DESCRIPTION = Pattern.compile("(.+[^>])\n(.+?)");

    // Elements of note
    private static final String XML_WEBCHECK = "WebCheck";
    private static final String XML_PACKAGE_ID = "Package";
    private static final String XML_SOURCEVERSION_ID = "SourceVersion";
    private static final String XML_TARGETVERSION_ID = "TargetVersion";
    private static final String XML_FILESIZE_ID = "FileSize";
    private static final String XML_DOWNLOAD_URL_ID = "URL";
    private static final String XML_DESCRIPTION_ID = "Description";

    protected WebUpdateInfo checkXMLForUpdate(Document doc) throws AppException {
        WebUpdateInfo updateInfo = null;
        StringBuilder fullDescription = new StringBuilder();
        XPath xpath = XPathFactory.newInstance().newXPath();
        try {
            // Tries an exact match on the full version string first, then on the shorter version,
            // so a package listed under either form is found.
            XPathExpression xExpression = xpath.compile("//" + XML_WEBCHECK + "/" + XML_PACKAGE_ID + "/" + XML_SOURCEVERSION_ID + "[text()='" + Version.getFullVersion() + "']");
            Object result = xExpression.evaluate(doc, XPathConstants.NODE);
            if (result == null) {
                log.debug("Update for version: " + Version.getFullVersion() + " not found.");
                xExpression = xpath.compile("//" + XML_WEBCHECK + "/" + XML_PACKAGE_ID + "/" + XML_SOURCEVERSION_ID + "[text()='" + Version.getVersion() + "']");
                result = xExpression.evaluate(doc, XPathConstants.NODE);
                if (result == null) {
                    log.debug("Update for version: " + Version.getVersion() + " not found.");
                    return updateInfo;
                }
            }
            Element element = (Element) result;
            String sourceVersion = element.getTextContent();
            Node pkg = element.getParentNode();
            updateInfo = new WebUpdateInfo();
            updateInfo.setTargetVersion(XmlUtils.getChildText(pkg, XML_TARGETVERSION_ID));
            // The target is compared against the full version even when the match came from the
            // shorter one; an equal or older target means no update.
            if (Version.compareVersions(updateInfo.getTargetVersion(), Version.getFullVersion()) <= 0) {
                return null; // Web version is not greater than current version
            }
            updateInfo.setFileSize(XmlUtils.getChildText(pkg, XML_FILESIZE_ID));
            updateInfo.setDownloadLocation(XmlUtils.getChildText(pkg, XML_DOWNLOAD_URL_ID));
            // Generate our customized description based on the changes that took place since the current version
            xExpression = xpath.compile("//" + XML_WEBCHECK + "/" + XML_PACKAGE_ID + "/" + XML_TARGETVERSION_ID + "[text()='" + updateInfo.getTargetVersion() + "']");
            // Node sets come back in document order. That order sets the order of the changelog
            // sections and decides which package supplies each section's end version.
            result = xExpression.evaluate(doc, XPathConstants.NODESET);
            String fromVersion = sourceVersion;
            NodeList pkgs = (NodeList) result;
            for (int i = 0; i < pkgs.getLength(); i++) {
                Node pkgNode = pkgs.item(i).getParentNode();
                String pkgVersion = XmlUtils.getChildText(pkgNode, XML_SOURCEVERSION_ID);
                // Packages from versions older than the matched source are skipped, so only
                // changes since this version are described.
                if (Version.compareVersions(pkgVersion, sourceVersion) >= 0) {
                    String toVersion = updateInfo.getTargetVersion();
                    if (i < (pkgs.getLength() - 1)) {
                        // Each section ends where the next listed package starts, and the last
                        // section ends at the target. Example: packages from 1.0, 1.1 and 1.2 all
                        // targeting 2.0, with 1.1 running, give "1.1 to 1.2" and then "1.2 to
                        // 2.0".
                        toVersion = XmlUtils.getChildText(pkgs.item(i+1).getParentNode(), XML_SOURCEVERSION_ID);
                    }
                    String descriptionText = XmlUtils.getChildText(pkgNode, XML_DESCRIPTION_ID);
                    descriptionText = PATTERN_DESCRIPTION.matcher(descriptionText).replaceAll("$1<br>$2");
                    String title = "<strong>" + fromVersion + " to " + toVersion + " changes:</strong><br>";
                    fullDescription.append("<p>").append(title).append(descriptionText).append("</p>");
                    // The next title starts from this section's end, so the titles chain without
                    // gaps.
                    fromVersion = toVersion;
                }
            }
            log.debug("Update to version: " + updateInfo.getTargetVersion() + " found.");
            updateInfo.setDescription(fullDescription.toString());
        } catch (XPathExpressionException e) {
            log.debug("Unable to parse the ASPXML for webCheck", e);
        }
        return updateInfo;
    }

    protected String getBaseLocation() {
        // The built-in address is passed to SystemProperties.getWebCheckUrl, and whatever that
        // returns becomes the base of the query built in builURL.
        return SystemProperties.getInstance().getWebCheckUrl("http://software.vendor.example/webcheck/netzcoreprint.asp");
    }

    private static final String VERSION_PARAMETER = "ver";
    private static final String SERIALNO_PARAMETER = "serial";
    private static final String LIC_EXPIRY = "expiry";
    private static final String HOST_NAME = "hostname";
    private static final String BUILD_NO = "buildno";


    protected URL builURL() throws AppException {
        StringBuilder urlString = new StringBuilder();
        urlString.append(getBaseLocation());
        urlString.append('?');
        // append the version into the URL as a query parameter
        urlString.append(VERSION_PARAMETER).append('=').append(Version.getVersion().replace(' ', '+'));
        urlString.append('&');
        // With no serial number in the system policy, the placeholder TrialNFR is sent instead.
        if (StrUtil.isEmpty(CacheManager.getSystemPolicyCache().getSystemPolicy().getSerialNo())) {
            urlString.append(SERIALNO_PARAMETER).append('=').append("TrialNFR");
        }
        else {
            urlString.append(SERIALNO_PARAMETER).append('=').append(CacheManager.getSystemPolicyCache().getSystemPolicy().getSerialNo());
        }
        // Get the license data of this system
        LicenseData licenseData = CacheManager.getLicenseDataCache().getLicenseData();
        urlString.append('&');
        urlString.append(LIC_EXPIRY).append('=').append(licenseData.getValviZoKey().getExpirationDate());
        urlString.append('&');
        urlString.append(BUILD_NO).append('=').append(Version.getBuildNo());
        try {
            // The separator is appended before the lookup, so if the host name cannot be resolved
            // the query ends with '&' and the check goes on without it.
            urlString.append('&');
            urlString.append(HOST_NAME).append('=').append(InetAddress.getLocalHost().getHostName());
        } catch (Exception ex) {
            //Couldn't get this value.
        }
        try {
            return new URL(urlString.toString());
        } catch (Exception ex) {
            // A failure here, such as an unknown protocol in the configured base address, surfaces
            // as an AppException from checkForUpdates, so the manager moves on to the next source.
            throw new AppException("Error building Update URL: " + ex.getMessage(), ex);
        }
    }

}
