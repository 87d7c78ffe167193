package com.garrilin.streannott.oauth;

/**
 * An OAuth token as the token endpoint returned it, plus expires_at: the epoch milliseconds at
 * which it runs out, worked out by Login when the reply arrived. Stored as JSON in the content
 * preferences.
 */
public class Token {

    private String accessToken;
    private String tokenType;
    private String refreshToken;
    private long expiresIn;
    private long expires_at;

    public Token(String accessToken, String tokenType, String refreshToken, long expiresIn, long expires_at) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.expires_at = expires_at;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpires_at() {
        return expires_at;
    }

    /**
     * The token values are logged, so only their first characters are shown.
     */
    @Override
    public String toString() {
        return "Token{" +
                "accessToken='" + shorten(accessToken) + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", refreshToken='" + shorten(refreshToken) + '\'' +
                ", expiresIn=" + expiresIn +
                ", expires_at=" + expires_at +
                '}';
    }

    private static String shorten(String value) {
        if (value == null) {
            return null;
        }
        return value.length() > 4 ? value.substring(0, 4) + "..." : "...";
    }
}
