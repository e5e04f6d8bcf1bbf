/*
 * Token-check outcome when a session exists for the token but its expiry time has passed; it holds
 * only the token. Outside this package, the builder is the way to create one.
 */
package com.bravivex.cloud.services.session;

public class TokenExpired implements Auth2Result
{
    private final String token;

    TokenExpired(String token) {
        this.token = token;
    }

    public static TokenExpiredBuilder builder() {
        return new TokenExpiredBuilder();
    }

    public String getToken() {
        return this.token;
    }

    public static class TokenExpiredBuilder {
        private String token;

        TokenExpiredBuilder() {
        }

        public TokenExpired.TokenExpiredBuilder token(String token) {
            this.token = token;
            return this;
        }

        public TokenExpired build() {
            return new TokenExpired(token);
        }

        public String toString() {
            return "TokenExpired.TokenExpiredBuilder(token=" + this.token + ")";
        }
    }
}
