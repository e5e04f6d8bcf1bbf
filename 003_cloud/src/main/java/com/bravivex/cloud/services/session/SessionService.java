/*
 * Creates and checks login sessions backed by the session repository. newSession looks up the
 * account by email and checks the password. On success, it saves new session data with a generated
 * token and an expiry a fixed span after the clock's time. validateSession finds stored data by
 * token and rejects it if expired. Each successful path stamps the last-activity time, saves, and
 * maps the data to a Session. Failed lookups and checks come back as result objects, and both
 * methods run in a transaction.
 */
package com.bravivex.cloud.services.session;

import com.bravivex.cloud.database.entities.SessionData;
import com.bravivex.cloud.database.repos.SessionRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.Clock;
import com.bravivex.cloud.services.PasswordEncoder;
import com.bravivex.cloud.services.TokenGenerator;
import com.bravivex.cloud.services.account.Account;
import com.bravivex.cloud.services.account.AccountService;

import java.util.Date;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionService extends AbstractEntityService
{
    @Autowired private SessionRepo mSessionRepo;
    @Autowired private AccountService mAccounts;
    @Autowired private Clock mClock;
    @Autowired private TokenGenerator mTokenGenerator;
    @Autowired private PasswordEncoder mPasswordEncoder;
    /**
     * Thirty days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000. The L suffixes keep the
     * product in long, since it exceeds Integer.MAX_VALUE.
     */
    private long mTokenExpiryDurationMillis = 30L * 24L * 3600L * 1000L;
    private int mTokenLength = 100;

    public void setTokenExpiryDurationMillis( long tokenExpiryDurationMillis )
    {
        // Affects only sessions created afterwards; existing sessions keep the expiry already
        // stored with them.
        mTokenExpiryDurationMillis = tokenExpiryDurationMillis;
    }

    public void setTokenLength( int tokenLength )
    {
        mTokenLength = tokenLength;
    }

    @Transactional
    public Auth1Result newSession( String email, String password )
    {
        Account account = mAccounts.findAccountByEmail( email );
        if( account == null )
        {
            handleEmailNotFound( email );
            // The checks run in order, missing email first and then password, so a wrong password
            // for an unknown email reports EmailNotFound.
            return new EmailNotFound( email );
        }

        if( !account.checkPassword( mPasswordEncoder, password ) )
        {
            handleInvalidPassword( account );
            return new InvalidPassword( account, password );
        }

        // The account found above is passed into the mapping, so no second account lookup is made
        // on login.
        SessionData sessionData = createNewSessionData( account );
        Session session = fromData( sessionData, account );
        handleAuthenticated( sessionData );
        return new Authenticated( session );
    }

    @Transactional
    public Auth2Result validateSession( String token )
    {
        SessionData sessionData = mSessionRepo.findByToken( token );
        if( sessionData == null )
        {
            handleInvalidToken( token );
            return new InvalidToken( token );
        }

        // A token whose expiry equals the current time still passes, because after() is strict.
        if( isExpired( sessionData ) )
        {
            handleExpiredToken( sessionData );
            return new TokenExpired( token );
        }

        // This overload loads the account through AccountService from the stored account
        // reference.
        Session session = fromData( sessionData );
        handleAuthenticated( sessionData );
        return new Authenticated( session );
    }

    private SessionData createNewSessionData( Account account )
    {
        String token = mTokenGenerator.generate( mTokenLength );
        Date lastActivityAt = now();
        Date expiresAt = generateTokenExpiresAt();
        SessionData data =
            mSessionRepo.save( SessionData.builder()
                                          .token( token)
                                          .account( accountDataRef( account.getId() ) )
                                          .lastActivityAt( lastActivityAt )
                                          .expiresAt( expiresAt )
                                          .build() );
        data = handleNewAccountSession( data );
        data = handleAuthenticated( data );
        return data;
    }

    /**
     * These failure hooks have empty bodies, so the failure paths change no stored state.
     */
    private void handleEmailNotFound( String email )
    {
    }

    private void handleInvalidPassword( Account account )
    {
    }

    private void handleInvalidToken( String token )
    {
    }

    private void handleExpiredToken( SessionData sessionData )
    {
    }

    private SessionData handleNewAccountSession( SessionData sessionData )
    {
        return sessionData;
    }

    private SessionData handleAuthenticated( SessionData sessionData )
    {
        // Stamps last activity with the clock's time and saves. Callers use the returned saved
        // entity in place of the one passed in.
        sessionData.setLastActivityAt( now() );
        return mSessionRepo.save( sessionData );
    }

    private Date now()
    {
        return new Date( mClock.time() );
    }

    private Date generateTokenExpiresAt()
    {
        // For example, with the default span, a clock reading of 1,000 ms gives an expiry of
        // 2,592,001,000 ms.
        long time = mClock.time() + mTokenExpiryDurationMillis;
        return new Date( time );
    }

    private boolean isExpired( SessionData sessionData )
    {
        return now().after( sessionData.getExpiresAt() );
    }

    private Session fromData( SessionData data )
    {
        // Both overloads return null for null data.
        if( data == null )
        {
            return null;
        }

        Account account = mAccounts.fromData( data.getAccount() );
        return fromData( data, account );
    }

    private Session fromData( SessionData data, Account account )
    {
        if( data == null )
        {
            return null;
        }

        Session.SessionBuilder b = Session.builder();
        b.id( data.getId() )
         .expiresAt( data.getExpiresAt() )
         .token( data.getToken() )
         .account( account );
        return b.build();
    }
}
