/*
 * Token-check outcome when no stored session has the given token; it keeps that token. Outside
 * this package, instances come from the builder, which passes an unset token through as null.
 */
package com.bravivex.cloud.services.session;

public class InvalidToken implements Auth2Result
{
    private final String token;

    InvalidToken(String token) {
        this.token = token;
    }

    public static InvalidTokenBuilder builder() {
        return new InvalidTokenBuilder();
    }

    public String getToken() {
        return this.token;
    }

    public static class InvalidTokenBuilder {
        private String token;

        InvalidTokenBuilder() {
        }

        public InvalidToken.InvalidTokenBuilder token(String token) {
            this.token = token;
            return this;
        }

        public InvalidToken build() {
            return new InvalidToken(token);
        }

        public String toString() {
            return "InvalidToken.InvalidTokenBuilder(token=" + this.token + ")";
        }
    }
}
