package com.valvizo.system;

import com.google.gson.Gson;
import com.valvizo.cache.CacheManager;
import com.valvizo.databean.SystemPolicyDataBean;
import com.valvizo.exception.DataAccessException;
import com.valvizo.value.SystemPolicy;
import com.valvizo.value.oAuth2.OAuthUtils;
import com.valvizo.value.oAuth2.Token;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton entity for sending email's.
 */
public class Email {
	/** The log. */
	private static final Logger log = LoggerFactory.getLogger(Email.class);

	/** The smtp host. */
	private String smtpHost = null;

	/** The smtp port. */
	private String smtpPort = null;

	/** The smtp protocol. */
	private String smtpProtocol = null;

	/** The smtp email. */
	private String smtpEmail = null;

	/** The smtp password. */
	private String smtpPassword = null;

	/** The instance. */
	private static Email instance;

	/** The system policy. */
	private SystemPolicy systemPolicy;

	/**
	 * Gets the single instance of Email.
	 *
	 * @return single instance of Email
	 */
	public static Email getInstance() {
		// Lazy creation without synchronization, so two threads calling this at the same moment
		// can each build their own instance.
		if (instance == null) {
			instance = new Email();
		}

		return instance;
	}

	/**
	 * Instantiates a new email.
	 */
	private Email() {
	}

	/**
	 * Send system email regarding error and application events.
	 *
	 * @param subject
	 *            the subject
	 * @param message
	 *            the content
	 */
	public void sendSystemEmail(String subject, String message) {
		// The policy is read again from the cache on every call, so a changed Email On Error
		// address takes effect on the next send.
		this.systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();
		if (StringUtils.isEmpty(systemPolicy.getEmailOnError())) {
			log.error("Failed to send system email. Email On Error is missing at System Policy.");
		} else {
			send(systemPolicy.getEmailOnError(), subject, message);
		}

	}

	/**
	 * Send an email.
	 * 
	 * @param to
	 *            - where to send.
	 * @param subject
	 *            - the subject
	 * @param message
	 *            - the content.
	 * @return true, if successful
	 */
	public boolean send(String to, String subject, String message) {

		// The policy and the SMTP fields are reloaded on every send, so cache updates apply right
		// away, and the fields keep whatever the most recent call set.
		this.systemPolicy = CacheManager.getSystemPolicyCache().getSystemPolicy();

		smtpHost = this.systemPolicy.getSmtpHost();
		smtpPort = this.systemPolicy.getSmtpPort();
		String policyProtocol = this.systemPolicy.getSmtpProtocol();
		// Both a null and an empty protocol fall back to "smtp", which is also used as the key
		// segment in the mail.<protocol>.* properties.
		if (policyProtocol == null || policyProtocol.isEmpty()) {
			smtpProtocol = "smtp";
		} else {
			smtpProtocol = policyProtocol;
		}
		smtpEmail = this.systemPolicy.getSmtpEmail();
		smtpPassword = this.systemPolicy.getSmtpPassword();

		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(smtpEmail) || StringUtils.isEmpty(smtpPassword)
				|| StringUtils.isEmpty(smtpPort) || StringUtils.isEmpty(smtpProtocol)) {
			// Incomplete SMTP settings are tolerated only when an OAuth token is stored. Note that
			// a null token would throw here instead of returning false.
			if (this.systemPolicy.getoAuthToken().isEmpty()) {
				log.error("Failed to send email. Some Email Server Configuration are missing at System Policy.");

				return false;
			}
		}

		// With OAuth2, the SMTP password is replaced by the access token, which is refreshed first
		// if it is unknown or has expired.
		if (this.systemPolicy.isoAuth2()) {

			Gson gson = new Gson();

			Token token = null;
			try {
				token = gson.fromJson(this.systemPolicy.getoAuthToken(), Token.class);
			} catch (Exception ex) {
				log.error("Failed to deserialize auth token.");
			}
			if (token != null) {
				// An expiry of 0 means none was ever recorded, so the token is refreshed as well.
				if (this.systemPolicy.getoAuthAccessTokenExpiringDate() == 0
						|| this.systemPolicy.getoAuthAccessTokenExpiringDate() <= Calendar.getInstance()
								.getTimeInMillis()) {
					try {
						// The old refresh token is kept because the refresh response may omit one;
						// without this, later refreshes would have nothing to send.
						String previousRefreshToken = token.getRefreshToken();
						token = OAuthUtils.refreshToken(this.systemPolicy.getoAuthServer(),
								this.systemPolicy.getoAuthRedirectURL(), token.getRefreshToken());
						if (token != null
								&& (token.getRefreshToken() == null || (token.getRefreshToken().isEmpty()))) {
							token.setRefreshToken(previousRefreshToken);
						}
					} catch (Exception ex) {
						log.error("Not able to refresh Microsoft Access Token: " + ex.getMessage());
					}
					// If the refresh failed, token is still the stale one from the policy and its
					// access token is still used below. It is null only when the refresh call
					// returned null.
					if (token == null) {
						log.error("Not able to refresh Microsoft Access Token.");
					} else {
						Calendar accessTokenExpiringDate = Calendar.getInstance();
						// The access expiry is now plus expiresIn seconds, e.g. "3600" puts it one
						// hour ahead. A value that is not a number throws here, outside any catch.
						accessTokenExpiringDate.add(Calendar.SECOND, Integer.parseInt(token.getExpiresIn()));
						Calendar refreshTokenExpiringDate = Calendar.getInstance();
						// The refresh-token expiry is set to a fixed 80 days from now, not to a
						// value taken from the response.
						refreshTokenExpiringDate.add(Calendar.DAY_OF_MONTH, 80);
						this.systemPolicy.setoAuthAccessTokenExpiringDate(accessTokenExpiringDate.getTimeInMillis());
						this.systemPolicy.setoAuthExpiringDate(refreshTokenExpiringDate.getTimeInMillis());
						String responseJson = gson.toJson(token);
						this.systemPolicy.setoAuthToken(responseJson);
						try {
							SystemPolicyDataBean policyDataBean = new SystemPolicyDataBean();
							// Persisting keeps the refreshed token across restarts. If it fails,
							// only the in-memory policy holds the new token.
							policyDataBean.persist(this.systemPolicy);
						} catch (DataAccessException e) {
							log.error("Unable to update System Policy");
						}
					}
				}
				if (token != null) {
					smtpPassword = token.getAccessToken();
				}
			}

		}

		// An empty or null recipient skips sending but still returns true.
		if (to != null && to.length() > 0) { // Just as a paranoia check.

			try {
				// Create properties for the Session

				Properties props = null;
				// OAuth2 takes its server properties from the OAuth server setting, so smtpHost
				// and smtpPort are not used on that path.
				if (this.systemPolicy.isoAuth2()) {
					props = OAuthUtils.getServerPropertiesSMTP(this.systemPolicy.getoAuthServer());
				} else {
					props = getServerPropertiesSMTP(smtpProtocol, smtpHost, smtpPort);
				}

				// The authenticator reads the fields when the session asks for credentials, so a
				// concurrent send on this shared instance could swap them.
				Session session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(smtpEmail, smtpPassword);
					}
				});

				// Construct the message
				MimeMessage msg = new MimeMessage(session);

				try {
					msg.setFrom(new InternetAddress(smtpEmail));

					// Set the recipients of the message
					msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));

					// Set the subject and text
					if (subject != null) {
						msg.setSubject(subject);
					}

					// Set the text
					MimeBodyPart part = new MimeBodyPart();

					// The body is always sent as UTF-8 HTML inside a single-part multipart
					// message.
					part.setContent(message, "text/html; charset=utf-8");
					Multipart mp = new MimeMultipart();
					mp.addBodyPart(part);
					msg.setContent(mp);

					msg.setSentDate(new Date());

					Transport.send(msg);

					return true;
				} catch (MessagingException e) {
					// A messaging failure is logged at info level and the method returns false
					// rather than throwing.
					log.info("Failed to send email, reason: " + e.getMessage(), e);

				}

				return false;
			} catch (Exception e) {
				log.info("Failed to send email, reason: " + e.getMessage(), e);
				return false;
			}
		}

		return true;
	}

	private Properties getServerPropertiesSMTP(String protocol, String host, String port) {
		// The system properties serve only as defaults, so the values put here take priority
		// without changing the global properties.
		Properties properties = new Properties(System.getProperties());

		properties.put(String.format("mail.%s.host", protocol), host);
		properties.put(String.format("mail.%s.port", protocol), port);

		// Ensure we use the (relatively) secure TLS protocol.
		// (SSL is not secure anymore).
		properties.put(String.format("mail.%s.ssl.protocols", protocol), "TLSv1.2");

		// Authentication is always required, matching the authenticator passed to the Session.
		properties.put(String.format("mail.%s.auth", protocol), "true");
		if (log.isDebugEnabled()) {
			properties.put("mail.debug", "true");
		}
		// STARTTLS is enabled together with a TLSv1.2-only SSL protocol list.
		properties.put(String.format("mail.%s.starttls.enable", protocol), "true");

		return properties;
	}

	/**
	 * Get an adress.
	 * 
	 * @param addressStr
	 *            - as a string
	 * @return the adress as InternetAdress, null for invalid addresses.
	 */
	private InternetAddress getAddress(String addressStr) {
		try {
			return new InternetAddress(addressStr);
		} catch (AddressException ex) {
			log.warn("Failed to parse address: " + addressStr, ex);
			return null;
		}
	}

	/**
	 * Parse address.
	 * 
	 * @param addressStr
	 *            the addresses as a string
	 * @return the internet address[]
	 */
	private InternetAddress[] parseAddress(String addressStr) {
		try {
			// A ';' separated list is rewritten with ',' because InternetAddress.parse splits only
			// on commas. For example "a@x;b@y" becomes "a@x,b@y".
			if (addressStr != null && addressStr.indexOf(';') != -1) {
				// May be to a list of addresses separated by ";" instead of
				// ",".
				// Parse will fail, we'll just replace ";" with ",".
				addressStr = addressStr.replace(';', ',');
			}
			// Strict parsing, so a malformed entry fails the whole list and null is returned.
			return InternetAddress.parse(addressStr, true);
		} catch (AddressException ex) {
			log.warn("Failed to parse address: " + addressStr, ex);
			return null;
		}
	}
}
