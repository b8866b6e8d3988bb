package com.valvizo.value.oAuth2;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of an OAuth2 token endpoint, read and written with Gson under the endpoint's own
 * field names; the system policy keeps it as that JSON text. The access token is the SMTP password
 * until it expires, expiresIn seconds after it was issued.
 */
public class Token {

	/**
	 * SerializedName keeps Java-style field names while the JSON uses the endpoint's snake_case
	 * names.
	 */
	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("refresh_token")
	private String refreshToken;

	@SerializedName("expires_in")
	private String expiresIn;

	@SerializedName("id_token")
	private String idToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/**
	 * The only setter, so a refresh token can be put back when a refresh answer has none.
	 */
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getIdToken() {
		return idToken;
	}
}
