package com.bravivex.cloud.services.registration;

import com.bravivex.cloud.database.entities.RegistrationData;
import com.bravivex.cloud.database.repos.RegistrationRepo;
import com.bravivex.cloud.services.Clock;
import com.bravivex.cloud.services.CodeGenerator;
import com.bravivex.cloud.services.TokenGenerator;
import com.bravivex.cloud.services.account.Account;
import com.bravivex.cloud.services.account.AccountService;

import java.sql.Timestamp;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registers accounts either directly or through a pending registration with an emailed token and
 * code. The setters change behaviour for all later calls.
 */
@Service
public class RegistrationService {
    @Autowired
    private RegistrationRepo mRegistrationRepo;
    @Autowired
    private AccountService mAccounts;
    @Autowired
    private Clock mClock;
    @Autowired
    private TokenGenerator mTokenGenerator;
    @Autowired
    private CodeGenerator mCodeGenerator;

    /**
     * When false, a call with a password creates the account at once. When true, every new email
     * goes through verification.
     */
    private boolean mEmailVerificationRequired = false;
    /**
     * Lifetime of a pending registration: 3600 * 1000 = 3,600,000 ms, which is one hour.
     */
    private long mVerificationDurationMillis = 3600 * 1000;
    /**
     * Lengths passed to the token and code generators for each new pending registration.
     */
    private int mTokenLength = 100;
    private int mCodeLength = 10;

    public void setEmailVerificationRequired(boolean emailVerificationRequired) {
        mEmailVerificationRequired = emailVerificationRequired;
    }

    public void setVerificationDurationMillis(long verificationDurationMillis) {
        mVerificationDurationMillis = verificationDurationMillis;
    }

    public void setTokenLength(int tokenLength) {
        mTokenLength = tokenLength;
    }

    public void setCodeLength(int codeLength) {
        mCodeLength = codeLength;
    }

    /**
     * Register a new account.
     * <ol>
     * <li>Call this method with the user's email</li>
     * <li>If Register1Result is VerificationPending:
     *      <ol>
     *      <li>Send the registration token and code to the user's email address</li>
     *      <li>Ask the user to provide the registration token and verify their account ownership</li>
     *      <li>Call [registerWithToken] or [registerWithCode] to complete the registration</li>
     *      </ol>
     * </li>
     * <li>Else if Register1Result is AlreadyRegistered:
     *      <ul>
     *          <li>Send a message to the email address stating that the email address is registered</li>
     *      </ul>
     * </li>
     * </ol>
     */
    @Transactional
    public Register1Result register(String email) {
        // With a null password the direct-creation branch never runs. The result is therefore
        // AlreadyRegistered or VerificationPending, and both are Register1Result.
        Register2Result result = register(email, null, null, null);
        if (result instanceof Register1Result) {
            return (Register1Result) result;
        }
        // Reached only if the four-argument overload starts returning another kind of
        // Register2Result.
        throw new IllegalStateException("Unexpected registration result: " + result);
    }

    /**
     * Register a new account.
     * <ol>
     * <li>Call this method with the user's email address and password</li>
     * <li>If Register2Result is VerificationPending:
     *      <ol>
     *      <li>Send the registration token and code to the user's email address</li>
     *      <li>Ask the user to provide the registration token and verify their account ownership</li>
     *      <li>Call [registerWithToken] or [registerWithCode] to complete the registration</li>
     *      </ol>
     * </li>
     * <li>Else if Register2Result is AlreadyRegistered:
     *      <ul>
     *          <li>Send a message to the email address stating that the email address is registered</li>
     *      </ul>
     * </li>
     * </ol>
     */
    @Transactional
    public Register2Result register(String email, String password, String firstName,
                                    String lastName) {
        Account existingAccount = mAccounts.findAccountByEmail(email);
        if (existingAccount != null) {
            // The email address is already registered
            handleAccountAlreadyRegistered(existingAccount);
            return new AlreadyRegistered(existingAccount);
        }

        // A pending registration stores only the email. A password given here is dropped when
        // verification is required, and it must be passed again when completing.
        if (!mEmailVerificationRequired && password != null) {
            // User provided both the email address and password. Create an account right away.
            Account newAccount = mAccounts.createAccount(email, password, firstName, lastName);
            return new RegistrationDone(newAccount);
        }

        // Verification required or no password given: create a pending registration
        RegistrationData reg = createRegistration(email);
        return new VerificationPending(reg);
    }

    /**
     * Register a new account using a verification token.
     * <ol>
     *     <li>Send an email to the email address used to register in the register method.</li>
     *     <li>Inside the email, add an URL containing the verification token.</li>
     *     <li>Call this method to validate user's email address ownership
     *      and create a user account with the credentials</li>
     * </ol>
     */
    @Transactional
    public Register3Result registerWithToken(String token, String password,
                                             String firstName, String lastName) {
        RegistrationData reg = mRegistrationRepo.findByVerifyToken(token);
        // The token stays valid up to and including its expiry millisecond. With the default
        // duration and creation at t=0, it is accepted at t=3,600,000 and rejected at t=3,600,001.
        // Unknown and expired tokens both fall through to InvalidToken.
        if (reg != null && reg.getExpiresAt().getTime() >= mClock.time()) {
            Account newAccount = mAccounts.createAccount(reg.getEmail(), password, firstName, lastName);
            return new RegistrationDone(newAccount);
        }

        // reg is null for an unknown token and non-null for an expired one, so callers can tell
        // the two apart.
        InvalidToken result = new InvalidToken(token, reg);
        handleInvalidRegistrationToken(result);
        return result;
    }

    /**
     * Register a new account using an email address and a verification code.
     * <ol>
     *     <li>Send an email to the email address used to register in the register method.</li>
     *     <li>Display a form in your webapp for the user to enter the verification code contained in the email.</li>
     *     <li>Call this method to validate user's email address ownership
     *      and create a user account with the credentials</li>
     * </ol>
     */
    @Transactional
    public Register4Result registerWithCode(String email, String code, String password,
                                             String firstName, String lastName) {
        RegistrationData reg = mRegistrationRepo.findByEmailAndVerifyCode(email, code);
        // Email and code must both match one pending entry, and the same inclusive expiry rule
        // applies. The account uses the stored email.
        if (reg != null && reg.getExpiresAt().getTime() >= mClock.time()) {
            Account newAccount = mAccounts.createAccount(reg.getEmail(), password, firstName, lastName);
            return new RegistrationDone(newAccount);
        }

        InvalidCode result = new InvalidCode(email, code, reg);
        handleInvalidRegistrationCode(result);
        return result;

    }

    /**
     * Generates the token and code and stamps the expiry from the current clock. The entry is
     * saved before the handler runs, so the handler gets the persisted entity.
     */
    private RegistrationData createRegistration(String email) {
        String token = mTokenGenerator.generate(mTokenLength);
        String code = mCodeGenerator.generate(mCodeLength);
        Timestamp expiresAt = generateTokenExiresAt();
        RegistrationData reg = RegistrationData.builder()
                .email(email)
                .verifyToken(token)
                .verifyCode(code)
                .expiresAt(expiresAt)
                .build();
        // Keeps the instance returned by save, which the caller then receives inside
        // VerificationPending.
        reg = mRegistrationRepo.save(reg);
        handleNewRegistration(reg);
        return reg;
    }

    /**
     * Remove all pending registrations associated with the given email address.
     */
    @Transactional
    public void deleteRegistrationsByEmail(String email) {
        mRegistrationRepo.deleteByEmail(email);
    }

    private void handleAccountAlreadyRegistered(Account account) {
    }

    private void handleInvalidRegistrationToken(InvalidToken res) {
    }

    private void handleInvalidRegistrationCode(InvalidCode res) {
    }

    private void handleNewRegistration(RegistrationData reg) {
    }


    /**
     * Expiry is measured from the moment the pending registration is created.
     */
    private Timestamp generateTokenExiresAt() {
        long time = mClock.time() + mVerificationDurationMillis;
        return new Timestamp(time);
    }

}
