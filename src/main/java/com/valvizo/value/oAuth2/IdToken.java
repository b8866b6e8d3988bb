package com.valvizo.value.oAuth2;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The user claims of an OpenID id token. Only used to log who granted the mail token, so the
 * token's signature is not checked.
 */
public class IdToken {

	private String name;
	private String email;
	/**
	 * Field names match the JSON claim names, because Gson maps by field name here; renaming one
	 * stops that claim from loading.
	 */
	private String preferred_username;

	/**
	 * Reads the claims from the token's middle, base64url-encoded JSON part.
	 *
	 * @throws IllegalArgumentException when the text is not a header.payload.signature token
	 */
	public static IdToken decodeIdToken(String idToken) {
		String[] parts = idToken.split("\\.");
		if (parts.length < 2) {
			throw new IllegalArgumentException("Not an id token");
		}
		// Base64url parts usually omit '=' padding, which this decoder accepts; any character
		// outside that alphabet throws IllegalArgumentException.
		String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
		return new Gson().fromJson(claims, IdToken.class);
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPreferred_username() {
		return preferred_username;
	}
}
