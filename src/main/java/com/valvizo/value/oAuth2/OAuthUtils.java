package com.valvizo.value.oAuth2;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Gets the OAuth2 tokens used to send mail over SMTP with XOAUTH2. The server is the URL of the
 * authorization server's token endpoint, as set in the system policy. The application's client id
 * and secret, when the server wants them, come from the system properties mail.oauth2.clientId and
 * mail.oauth2.clientSecret; the SMTP server from mail.oauth2.smtp.host and mail.oauth2.smtp.port
 * (smtp.office365.com and 587 when not set).
 */
public final class OAuthUtils {

	/**
	 * 30000 ms, that is 30 seconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT_MS = 30000;

	private OAuthUtils() {
	}

	/** Exchanges the code the authorization server sent to the redirect URI for a token. */
	public static Token getAuthorizationToken(String server, String redirectURI, String code) throws IOException {
		// Every value is form-encoded, because codes and URIs can contain '&', '=' or '+'.
		return requestToken(server, "grant_type=authorization_code&code=" + encode(code)
				+ "&redirect_uri=" + encode(redirectURI));
	}

	/** Gets a new access token for a refresh token. The answer may not hold a new refresh token. */
	public static Token refreshToken(String server, String redirectURI, String refreshToken) throws IOException {
		return requestToken(server, "grant_type=refresh_token&refresh_token=" + encode(refreshToken)
				+ "&redirect_uri=" + encode(redirectURI));
	}

	/** Mail session properties for SMTP with STARTTLS and XOAUTH2 login. */
	public static Properties getServerPropertiesSMTP(String server) {
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		// The host and port system properties override the defaults, which keeps the server
		// changeable without a rebuild.
		props.put("mail.smtp.host", System.getProperty("mail.oauth2.smtp.host", "smtp.office365.com"));
		props.put("mail.smtp.port", System.getProperty("mail.oauth2.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		// With STARTTLS required, the mail session fails instead of sending the access token over
		// an unencrypted connection.
		props.put("mail.smtp.starttls.required", "true");
		props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
		return props;
	}

	private static Token requestToken(String server, String form) throws IOException {
		String clientId = System.getProperty("mail.oauth2.clientId");
		String clientSecret = System.getProperty("mail.oauth2.clientSecret");
		// Client credentials go in the form body and only when the property is set; with neither
		// property set, the request carries none.
		if (clientId != null) {
			form += "&client_id=" + encode(clientId);
		}
		if (clientSecret != null) {
			form += "&client_secret=" + encode(clientSecret);
		}
		// Text that is not a valid URL throws MalformedURLException, which is an IOException,
		// before any connection is made.
		HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// Any status other than 200 counts as failure, and the error body goes into the
			// exception message.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("OAuth2 server answered " + status + ": " + read(connection.getErrorStream()));
			}
			// Gson ignores unknown fields and leaves missing ones null, so a 200 answer without
			// access_token yields a Token whose getAccessToken returns null.
			return new Gson().fromJson(read(connection.getInputStream()), Token.class);
		} finally {
			// Disconnecting in finally also releases the connection when writing or reading
			// throws.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can return null when the server sent no body.
		if (in == null) {
			return "";
		}
		try (InputStream body = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = body.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString(StandardCharsets.UTF_8.name());
		}
	}

	private static String encode(String value) throws IOException {
		// Null is sent as an empty value, so a missing code or token fails at the server, not
		// here.
		return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
	}
}
