/*
 * Serves a JAX-RS resource under /siteadmin: a liveness page, plus POST endpoints that confirm a
 * login, change a site's instruction and message, or change a user's password. All three POST
 * handlers run one sequence: reject empty fields, reject the username admin in any letter case,
 * load the user by account ID, require a positive site key, compare the stored password with the
 * MD5Base64 encoding of the supplied one, load the site by the user's site key, and require its
 * account ID to equal the submitted SiteCode. Every POST outcome, failures included, comes back as
 * HTTP 200 with a JSON body holding a boolean success and a text note, so callers must read
 * success rather than the status code. No state is shared between requests; each call builds its
 * own data beans.
 */
package com.branevia.cloudprinting;

import com.valvizo.databean.ValviZoUserDataBean;
import com.valvizo.databean.ZPaySiteDataBean;
import com.valvizo.security.crypto.MD5Base64;
import com.valvizo.util.StrUtil;
import com.valvizo.value.ValviZoUser;
import com.valvizo.value.ZPaySite;
import com.sun.jersey.core.header.FormDataContentDisposition;
import com.sun.jersey.multipart.FormDataParam;

import java.io.InputStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/siteadmin")
public class SiteAdmin {
    private static final Logger log = LoggerFactory.getLogger(SiteAdmin.class);

    public SiteAdmin() {
    }

    /**
     * A plain GET on /siteadmin returns a fixed HTML page so a client can see the service answers;
     * it reads no input and touches no data.
     */
    @GET
    @Produces({MediaType.TEXT_HTML})
    public String responseHTML() {
        // The message is written at info level, but only when debug logging is enabled.
        if (log.isDebugEnabled())
            log.info("Cloud Printing: Someone is checking if the cloud printing is active");
        return "<html> " + "<title>ValviZo Cloud Printing</title>" + "<body><h2>It is ValviZo Cloud Printing. " +
                "For more information, please contact <a href=\"http://vendor.example\"> Example Corp</body></h2>" + "</html> ";
    }

    /*
        This one handles only the site information update
    */
    @POST
    @Path("/info")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    public Response handleSiteUpdate(
            @FormDataParam("File") InputStream uploadedInputStream,
            @FormDataParam("File") FormDataContentDisposition fileDetail,
            // this for the information
            @FormDataParam("SecureID") String secureID,
            @FormDataParam("SiteCode") String siteCode,
            @FormDataParam("username") String username,
            @FormDataParam("password") String password,
            @FormDataParam("UserNamePrompt") String userNamePrompt,
            @FormDataParam("PasswordPrompt") String passwordPrompt,
            @FormDataParam("LoginPrompt") String loginPrompt,
            @FormDataParam("LogoutPrompt") String logoutPrompt,
            @FormDataParam("GuestLoginPrompt") String guestLoginPrompt,
            @FormDataParam("PrintNamePrompt") String printNamePrompt,
            @FormDataParam("PasscodePrompt") String passcodePrompt,
            @FormDataParam("Latitude") String latitude,
            @FormDataParam("Longitude") String longitude,
            @FormDataParam("Elevation") String elevation,
            @FormDataParam("AddressLine1") String addressLine1,
            @FormDataParam("AddressLine2") String addressLine2,
            @FormDataParam("City") String city,
            @FormDataParam("State") String state,
            @FormDataParam("Country") String country,
            @FormDataParam("ZipCode") String zipcode,
            @FormDataParam("Instruction") String instruction,
            @FormDataParam("Message") String message
    ) {
        /* For checking the secure key */
        NetPrintRequest netPrintRequest = new NetPrintRequest();
        netPrintRequest.setSecureKey(secureID);

        // One JSON object collects the result, and every return path in this method sets exactly
        // the keys success and note before serializing it.
        JSONObject jsonResponse = new JSONObject();

        // Required fields are checked in the order username, password, SiteCode, so when several
        // are empty the note names only the first; for example, an empty username and password
        // reports just User name is empty.
        if (StrUtil.isEmpty(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "User name is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(password)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Password is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(siteCode)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "SiteCode is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // The comparison ignores case, so Admin or ADMIN is refused too, and it runs before any
        // lookup, so such a name never reaches the user store.
        if (("admin").equalsIgnoreCase(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Admin user is not allowed");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // Both beans are created per call; the site bean is kept in a variable because the same
        // instance later persists the edited site.
        ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
        ZPaySiteDataBean zPaySiteDataBean = new ZPaySiteDataBean();
        ValviZoUser valviZoUser = null;
        try {
            // A null result means no account has that ID; any exception from this lookup or the
            // later steps is caught below and reported as Not a valid user.
            valviZoUser = valviZoUserDataBean.getUserByAccountID(username);
            if (valviZoUser == null) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "User not found");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            // A site key below 1, such as 0, means no site is attached, so the site lookup never
            // runs. Next, the stored password must equal MD5Base64 of the plain password; a
            // mismatch skips the whole update block and ends at the Given user not found reply
            // rather than a distinct wrong-password note.
            if (valviZoUser.getSiteKey() < 1) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "No Site Code attached to this user");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            /* validate the password */
            if (valviZoUser.getPassword().equals(MD5Base64.encode(password))) {

                /* check if the siteCode is for this user or not */
                ZPaySite zPaySite = zPaySiteDataBean.getZPaySite(valviZoUser.getSiteKey());
                // The site is found by the user's own site key, not by the submitted SiteCode, so
                // a user can only reach the one site attached to their account.
                if (zPaySite == null) {
                    jsonResponse.element("success", false);
                    jsonResponse.element("note", "Invalid SiteCode given for this user");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

                // SiteCode must equal the loaded site's account ID exactly, case included; a
                // mismatch falls through to Given user not found. A null account ID would throw
                // here and end in the exception reply.
                if (zPaySite.getAccountID().equals(siteCode)) {

                    /* update here */
                    if (!StrUtil.isEmpty(instruction)) {
                        // Only a non-empty Instruction or Message is copied onto the site, and an
                        // empty or absent value leaves the stored text as it was, so a request
                        // carrying neither still persists and reports success.
                        zPaySite.setInstruction(instruction);
                    }
                    if (!StrUtil.isEmpty(message)) {
                        zPaySite.setMessage(message);
                    }
                    // persist returns the stored site, which replaces the local reference; none of
                    // its fields are put into the response.
                    zPaySite = zPaySiteDataBean.persist(zPaySite);

                    jsonResponse.element("success", true);
                    jsonResponse.element("note", "Updated Site infomation");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

            }
        } catch (Exception ex) {
            // The exception text is logged only at debug level, and the client gets the same
            // generic note whatever step failed.
            if (log.isDebugEnabled()) log.debug("Exception: " + ex.toString());
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Not a valid user");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // Reached when the password does not match or the SiteCode differs from the site's account
        // ID.
        jsonResponse.element("success", false);
        jsonResponse.element("note", "Given user not found");
        return Response.status(200).entity(jsonResponse.toString()).build();
    }

    /**
     * Runs the same checks as the info handler but writes nothing; success with the note Site
     * Admin User tells the caller that username, password and SiteCode belong together.
     */
    @POST
    @Path("/login")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    public Response handleLogin(
            @FormDataParam("SecureID") String secureID,
            @FormDataParam("SecureKey") String secureKey,
            @FormDataParam("SiteCode") String siteCode,
            @FormDataParam("Username") String username,
            @FormDataParam("Password") String password
    ) {
        /* For checking the secure key */
        NetPrintRequest netPrintRequest = new NetPrintRequest();
        netPrintRequest.setSecureKey(secureID);

        JSONObject jsonResponse = new JSONObject();

        // Here the form fields are named Username and Password with capitals, unlike the lowercase
        // username and password read by the info handler, so clients must send the names each
        // endpoint expects.
        if (StrUtil.isEmpty(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "User name is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(password)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Password is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(siteCode)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "SiteCode is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (("admin").equalsIgnoreCase(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Admin user is not allowed");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
        ValviZoUser valviZoUser = null;
        try {
            valviZoUser = valviZoUserDataBean.getUserByAccountID(username);
            if (valviZoUser == null) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "User not found");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            if (valviZoUser.getSiteKey() < 1) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "No Site Code attached to this user");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            /* validate the password */
            if (valviZoUser.getPassword().equals(MD5Base64.encode(password))) {

                /* check if the siteCode is for this user or not */
                ZPaySite zPaySite = new ZPaySiteDataBean().getZPaySite(valviZoUser.getSiteKey());
                if (zPaySite == null) {
                    jsonResponse.element("success", false);
                    jsonResponse.element("note", "Invalid SiteCode given for this user");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

                // A match returns success without changing any data, and the reply carries only
                // success and note, so each later request must send the credentials again.
                if (zPaySite.getAccountID().equals(siteCode)) {
                    jsonResponse.element("success", true);
                    jsonResponse.element("note", "Site Admin User");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

            }
        } catch (Exception ex) {
            if (log.isDebugEnabled()) log.debug("Exception: " + ex.toString());
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Not a valid user");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // Reached on a wrong password or a SiteCode that does not match the user's site.
        jsonResponse.element("success", false);
        jsonResponse.element("note", "Given user not found");
        return Response.status(200).entity(jsonResponse.toString()).build();
    }

    /*
     * This function will update the password for the users
     * */
    @POST
    @Path("/password")
    @Produces({MediaType.APPLICATION_JSON})
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    public Response handleUpdatePassword(
            @FormDataParam("SecureID") String secureID,
            @FormDataParam("SiteCode") String siteCode,
            @FormDataParam("Username") String username,
            @FormDataParam("OldPassword") String oldPassword,
            @FormDataParam("NewPassword") String newPassword
    ) {
        /* For checking the secure key */
        NetPrintRequest netPrintRequest = new NetPrintRequest();
        netPrintRequest.setSecureKey(secureID);

        JSONObject jsonResponse = new JSONObject();

        if (StrUtil.isEmpty(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "User name is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // OldPassword is the value checked against the stored hash; NewPassword only has to be
        // non-empty, with no length or content rule applied here.
        if (StrUtil.isEmpty(oldPassword)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Password is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(newPassword)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "New password is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (StrUtil.isEmpty(siteCode)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "SiteCode is empty");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        if (("admin").equalsIgnoreCase(username)) {
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Admin user is not allowed");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        ValviZoUserDataBean valviZoUserDataBean = new ValviZoUserDataBean();
        ValviZoUser valviZoUser = null;
        try {
            valviZoUser = valviZoUserDataBean.getUserByAccountID(username);
            if (valviZoUser == null) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "User not found");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            if (valviZoUser.getSiteKey() < 1) {
                jsonResponse.element("success", false);
                jsonResponse.element("note", "No Site Code attached to this user");
                return Response.status(200).entity(jsonResponse.toString()).build();
            }

            /* validate the password */
            if (valviZoUser.getPassword().equals(MD5Base64.encode(oldPassword))) {

                /* check if the siteCode is for this user or not */
                ZPaySite zPaySite = new ZPaySiteDataBean().getZPaySite(valviZoUser.getSiteKey());
                // The site lookup and SiteCode match gate the change just as in the other
                // handlers, so a correct old password alone is not enough.
                if (zPaySite == null) {
                    jsonResponse.element("success", false);
                    jsonResponse.element("note", "Invalid SiteCode given for this user");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

                if (zPaySite.getAccountID().equals(siteCode)) {

                    /* update here */
                    valviZoUser.setPassword(MD5Base64.encode(newPassword));
                    // The new password is stored as its MD5Base64 encoding, the same form compared
                    // by the login check, so the next login must send the new plain text. The user
                    // from the earlier lookup is persisted, and the returned instance replaces it.
                    valviZoUser = valviZoUserDataBean.persist(valviZoUser);

                    jsonResponse.element("success", true);
                    jsonResponse.element("note", "Password is updated!");
                    return Response.status(200).entity(jsonResponse.toString()).build();
                }

            }
        } catch (Exception ex) {
            // Any failure, including one raised by persist, yields Not a valid user, so the client
            // cannot tell from the reply which step failed.
            if (log.isDebugEnabled()) log.debug("Exception: " + ex.toString());
            jsonResponse.element("success", false);
            jsonResponse.element("note", "Not a valid user");
            return Response.status(200).entity(jsonResponse.toString()).build();
        }

        // Reached when the old password is wrong or the SiteCode does not match; the stored
        // password is left unchanged in these cases.
        jsonResponse.element("success", false);
        jsonResponse.element("note", "Given user not found");
        return Response.status(200).entity(jsonResponse.toString()).build();
    }
}
