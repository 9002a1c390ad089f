/*
 * Carries the token response parsed by ResponseParser.parseToken; the annotations map the
 * snake-case JSON keys onto camel-case fields.
 */
package ro.priderix.boditrax.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing the OAuth access token.
 */
public class OAuthToken {

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Read as a whole number; if the key is absent it stays 0.
     */
    @SerializedName("expires_in")
    private long expiresIn;

    @SerializedName("access_token")
    private String accessToken;


    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }



}
