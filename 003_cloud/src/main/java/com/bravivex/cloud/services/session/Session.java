/*
 * Immutable view of a logged-in session: its id, token, expiry time and owning account, as
 * SessionService maps them from stored session data. The account and user accessors work through
 * the account, so they need a non-null account. Instances are created through the package-private
 * constructor or the builder.
 */
package com.bravivex.cloud.services.session;

import com.bravivex.cloud.services.account.Account;
import com.bravivex.cloud.services.user.User;

import java.util.Date;
import java.util.UUID;

public class Session
{
    private final UUID id;
    private final String token;
    private final Date expiresAt;
    private final Account account;

    /**
     * Throws NullPointerException if the session was built without an account.
     */
    public UUID getAccountId()
    {
        return account.getId();
    }

    public User getUser()
    {
        return account.getUser();
    }

    /**
     * Takes two steps, from account to user to id, so both the account and its user must be set.
     */
    public UUID getUserId()
    {
        return getUser().getId();
    }

    Session(UUID id, String token, Date expiresAt, Account account) {
        this.id = id;
        this.token = token;
        this.expiresAt = expiresAt;
        this.account = account;
    }

    public static SessionBuilder builder() {
        return new SessionBuilder();
    }

    public UUID getId() {
        return this.id;
    }

    public String getToken() {
        return this.token;
    }

    public Date getExpiresAt() {
        return this.expiresAt;
    }

    public Account getAccount() {
        return this.account;
    }

    public static class SessionBuilder
    {
        private UUID id;
        private String token;
        private Date expiresAt;
        private Account account;

        SessionBuilder() {
        }

        public Session.SessionBuilder id(UUID id) {
            this.id = id;
            return this;
        }

        public Session.SessionBuilder token(String token) {
            this.token = token;
            return this;
        }

        public Session.SessionBuilder expiresAt(Date expiresAt) {
            this.expiresAt = expiresAt;
            return this;
        }

        public Session.SessionBuilder account(Account account) {
            this.account = account;
            return this;
        }

        /**
         * Performs no checks: unset fields come through as null, and a session built without an
         * account then fails in the account-based getters.
         */
        public Session build() {
            return new Session(id, token, expiresAt, account);
        }

        public String toString() {
            return "Session.SessionBuilder(id=" + this.id + ", token=" + this.token + ", expiresAt=" + this.expiresAt + ", account=" + this.account + ")";
        }
    }
}
