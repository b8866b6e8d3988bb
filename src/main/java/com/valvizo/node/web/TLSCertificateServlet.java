/*
 * Renders an admin page for creating a self-signed TLS certificate. The page has a form for the
 * certificate subject fields and, on a submitted Generate action, writes a new key and certificate
 * into the configured keystore. doGet forwards to doPost, so both methods render the same page.
 * doPost builds the page in a fixed order: the intro text, then the form, then the generation
 * result, then a notice if the keystore file is still absent. The form is prefilled from the
 * request when values were submitted, so the entered values stay visible after a submit.
 */
package com.valvizo.node.web;

import com.valvizo.system.SystemProperties;
import com.valvizo.tls.CertificateCreationParameters;
import com.valvizo.tls.DefaultCertificateGenerator;
import com.valvizo.tls.TLSCertificateUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This servlet allows the administrator to generate a keystore and automatically generate a self signed
 * key with the specified hostname
 */

public class TLSCertificateServlet extends NodeServlet implements Serializable {
    private static final long serialVersionUID = 3212122582464694131L;

    private static final Logger log = LoggerFactory.getLogger(TLSCertificateServlet.class);

    /*
     * Actions and fields
     */
    public static final String GENERATE_ACTION = "Generate";

    /**
     * These names are used both as the input names written by generateForm and as the parameter
     * names read by generateTLSCert, so changing one side alone breaks generation.
     */
    public static final String FIELD_HOSTNAME = "hostname";
    public static final String FIELD_ORGUNIT = "orgunit";
    public static final String FIELD_ORG = "org";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_STATE = "state";
    public static final String FIELD_COUNTRY = "country";

    /*
     * Default values
     */
    private static final String DEFAULT_ORGUNIT = "ValviZo Server";
    /**
     * These defaults only prefill the form when the request lacks a parameter; generateTLSCert
     * reads the request directly and never falls back to them.
     */
    private static final String DEFAULT_ORG = "Acme Print Co";
    private static final String DEFAULT_CITY = "Springfield";
    private static final String DEFAULT_STATE = "ST";
    private static final String DEFAULT_COUNTRY = "US";

    /** Returns a short description of the servlet. */
    @Override
    public String getServletInfo() {
        return "TLS Certificate";
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        // A GET is handled exactly like a POST, so a query string with action=Generate also
        // triggers certificate generation.
        doPost(request, response);
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     * @throws ServletException
     *             if a servlet-specific error occurs
     * @throws IOException
     *             if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        super.doPost(request, response);

        StringBuilder html = createPage(true);
        html
                .append("<p>This page allows you to generate a self-signed TLS certificate for the application server to use.  One has already been generated using the hostname of the server.  You need to change it only if end-users know this server by a different name.</p>");
        html
                .append("<p>To generate certificate requests and import certificates signed by a Certificate Authority please log into the Control Center interface and visit the System | TLS Certificates menu.</p>");

        // Setup initial form fields
        generateForm(html, request);

        // The value comes from the form's submit button, whose name is 'action' and whose value is
        // GENERATE_ACTION.
        String action = request.getParameter("action");

        // Generate Certificate
        if (action != null && action.equals(GENERATE_ACTION)) {
            // Generation runs after the form has been appended, so the success or error message
            // appears below the form.
            generateTLSCert(html, request);
        }

        /*
         * Report a missing keystore
         */
        String keyStoreFilename = SystemProperties.getInstance().getGTXTLSKeystoreFilename();

        // The check runs after any generation in this request, so a keystore created just now
        // suppresses the missing notice.
        File keyFile = new File(keyStoreFilename);

        if (!keyFile.exists()) {
            html.append("TLS Certificate does not exist.<br><br>");
        }

        writeHtmlPage(response, html);
    }

    /**
     * The keystore path, both passwords and the key alias come from SystemProperties, not from the
     * request. Only the subject name fields are taken from the submitted form.
     */
    private void generateTLSCert(StringBuilder html, HttpServletRequest request) {
        SystemProperties sysProps = SystemProperties.getInstance();
        String keystoreFilename = sysProps.getGTXTLSKeystoreFilename();
        String keystorePassword = sysProps.getTLSKeystorePassword();
        String keyPassword = sysProps.getTLSKeyPassword();
        String alias = sysProps.getTLSKeyAlias();
        File keyFile = new File(keystoreFilename);

        X500NameBuilder nameBuilder = new X500NameBuilder();
        // The RDNs are added in the order CN, OU, O, L, ST, C, and that order is the order they
        // have in the built name.
        nameBuilder.addRDN(BCStyle.CN, request.getParameter(FIELD_HOSTNAME));
        nameBuilder.addRDN(BCStyle.OU, request.getParameter(FIELD_ORGUNIT));
        nameBuilder.addRDN(BCStyle.O, request.getParameter(FIELD_ORG));
        nameBuilder.addRDN(BCStyle.L, request.getParameter(FIELD_CITY));
        nameBuilder.addRDN(BCStyle.ST, request.getParameter(FIELD_STATE));
        nameBuilder.addRDN(BCStyle.C, request.getParameter(FIELD_COUNTRY));

        CertificateCreationParameters ccp = DefaultCertificateGenerator.newCertificateCreationParameters();
        // Issuer and subject are given the same name, which is what makes the resulting
        // certificate self-signed.
        ccp.setIssuerDN(nameBuilder.build());
        ccp.setSubjectDN(nameBuilder.build());

        try {
            // The certificate is written into keyFile under the configured alias. The page asks
            // for a restart because the new certificate is only used after the Node restarts.
            TLSCertificateUtil.createSelfSignedCertificate(keyFile, keystorePassword, alias, keyPassword, ccp);
            html.append("<p>TLS Certificate generated.</p><br>");
            html.append("Please restart the Node to use the new TLS Certificate.<br>");
        } catch (Exception ex) {
            html.append("<p>Error generating Certificate: ").append(ex.getMessage()).append("<br>");
            html.append("<pre>").append(Arrays.toString(ex.getStackTrace())).append("</pre></p>");
        }

    }

    /** Escapes text for use inside a single-quoted HTML attribute. */
    private static String escapeHtml(String value) {
        // Null is returned unchanged rather than converted to an empty string.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so that entities produced by the later replacements are
        // not escaped again. For example, a'b<c becomes a&#39;b&lt;c and not a&amp;#39;b&amp;lt;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }

    private void generateForm(StringBuilder html, HttpServletRequest request) {
        try {
            // The configured server hostname is the default CN. It is replaced only when the
            // request carries a hostname value, even an empty one.
            String hostName = SystemProperties.getInstance().getGTXHostname();
            if (request.getParameter(FIELD_HOSTNAME) != null) hostName = request.getParameter(FIELD_HOSTNAME);
            String orgUnit = DEFAULT_ORGUNIT;
            if (request.getParameter(FIELD_ORGUNIT) != null) orgUnit = request.getParameter(FIELD_ORGUNIT);
            String org = DEFAULT_ORG;
            if (request.getParameter(FIELD_ORG) != null) org = request.getParameter(FIELD_ORG);
            String country = DEFAULT_COUNTRY;
            if (request.getParameter(FIELD_COUNTRY) != null) country = request.getParameter(FIELD_COUNTRY);
            String city = DEFAULT_CITY;
            if (request.getParameter(FIELD_CITY) != null) city = request.getParameter(FIELD_CITY);
            String state = DEFAULT_STATE;
            if (request.getParameter(FIELD_STATE) != null) state = request.getParameter(FIELD_STATE);

            // The form posts back to the /tls path, which is expected to reach this servlet's
            // doPost.
            html.append("<form action='").append("/tls").append("' method='POST'>\n");
            html.append("<table>\n");
            html.append("<tr><td><strong>Hostname</strong></td><td>");
            html.append("<input name='").append(FIELD_HOSTNAME).append("' size=40 value='").append(escapeHtml(hostName)).append(
                    "'></td></tr>\n");
            html.append("<tr><td><strong>Organizational Unit</strong></td><td>");
            html.append("<input name='").append(FIELD_ORGUNIT).append("' size=40 value='").append(escapeHtml(orgUnit)).append(
                    "'></td></tr>\n");
            html.append("<tr><td><strong>Organization Unit</strong></td><td>");
            html.append("<input name='").append(FIELD_ORG).append("' size=40 value='").append(escapeHtml(org)).append(
                    "'></td></tr>\n");
            html.append("<tr><td><strong>City</strong></td><td>");
            html.append("<input name='").append(FIELD_CITY).append("' size=40 value='").append(escapeHtml(city)).append(
                    "'></td></tr>\n");
            html.append("<tr><td><strong>State</strong></td><td>");
            html
                    .append("<input name='")
                    .append(FIELD_STATE)
                    .append("' size=40 value='")
                    .append(escapeHtml(state))
                    .append("'></td></tr>\n");
            html.append("<tr><td><strong>Country</strong></td><td>");
            // Country gets a narrow input because the default value is a two-letter country code.
            html.append("<input name='").append(FIELD_COUNTRY).append("' size=4 value='").append(escapeHtml(country)).append(
                    "'></td></tr>\n");
            // This button supplies the action=Generate parameter that doPost tests for.
            html.append("<tr><td></td><td>")
                    .append("<input type='submit' name='action' value='")
                    .append(GENERATE_ACTION)
                    .append("'></td></tr>\n");
            html.append("</table>\n");
            html.append("</form>\n");

        } catch (Exception e) {
            // On failure, only a warning is logged, and html may hold a partly written form.
            log.warn(e.getMessage(), e);
        }
    }

}
