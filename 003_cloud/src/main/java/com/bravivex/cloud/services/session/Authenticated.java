/*
 * Successful outcome of both login and token check, carrying the resulting session. It implements
 * both result interfaces, so either service method can return it. Code outside this package can
 * create one only through the builder, because the constructor is package-private.
 */
package com.bravivex.cloud.services.session;

public class Authenticated implements Auth1Result, Auth2Result
{
    private final Session session;

    Authenticated(Session session) {
        this.session = session;
    }

    public static AuthenticatedBuilder builder() {
        return new AuthenticatedBuilder();
    }

    public Session getSession() {
        return this.session;
    }

    public static class AuthenticatedBuilder {
        private Session session;

        AuthenticatedBuilder() {
        }

        public Authenticated.AuthenticatedBuilder session(Session session) {
            this.session = session;
            return this;
        }

        public Authenticated build() {
            return new Authenticated(session);
        }

        public String toString() {
            return "Authenticated.AuthenticatedBuilder(session=" + this.session + ")";
        }
    }
}
