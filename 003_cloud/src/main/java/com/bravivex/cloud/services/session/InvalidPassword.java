/*
 * Login outcome when the account exists but the password check fails. It carries the matched
 * account and the password exactly as it was given. As with the other results, the constructor is
 * package-private, so the builder is the only way to create one from outside the package. build()
 * passes along whatever fields were set, including nulls for any left unset.
 */
package com.bravivex.cloud.services.session;

import com.bravivex.cloud.services.account.Account;

public class InvalidPassword implements Auth1Result
{
    private final Account account;
    private final String password;

    InvalidPassword(Account account, String password) {
        this.account = account;
        this.password = password;
    }

    public static InvalidPasswordBuilder builder() {
        return new InvalidPasswordBuilder();
    }

    public Account getAccount() {
        return this.account;
    }

    public String getPassword() {
        return this.password;
    }

    public static class InvalidPasswordBuilder {
        private Account account;
        private String password;

        InvalidPasswordBuilder() {
        }

        public InvalidPassword.InvalidPasswordBuilder account(Account account) {
            this.account = account;
            return this;
        }

        public InvalidPassword.InvalidPasswordBuilder password(String password) {
            this.password = password;
            return this;
        }

        public InvalidPassword build() {
            return new InvalidPassword(account, password);
        }

        public String toString() {
            return "InvalidPassword.InvalidPasswordBuilder(account=" + this.account + ", password=" + this.password + ")";
        }
    }
}
