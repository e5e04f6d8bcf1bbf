/*
 * Login outcome when no account matches the given email; it keeps that email for the caller. The
 * constructor is package-private, so code elsewhere creates it through the builder. The builder's
 * toString shows the pending value.
 */
package com.bravivex.cloud.services.session;

public class EmailNotFound implements Auth1Result
{
    private final String email;

    EmailNotFound(String email) {
        this.email = email;
    }

    public static EmailNotFoundBuilder builder() {
        return new EmailNotFoundBuilder();
    }

    public String getEmail() {
        return this.email;
    }

    public static class EmailNotFoundBuilder {
        private String email;

        EmailNotFoundBuilder() {
        }

        public EmailNotFoundBuilder email(String email) {
            this.email = email;
            return this;
        }

        public EmailNotFound build() {
            return new EmailNotFound(email);
        }

        public String toString() {
            return "EmailNotFound.EmailNotFoundBuilder(email=" + this.email + ")";
        }
    }
}
