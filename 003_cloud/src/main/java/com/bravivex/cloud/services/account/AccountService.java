package com.bravivex.cloud.services.account;

import com.bravivex.cloud.database.entities.AccountData;
import com.bravivex.cloud.database.repos.AccountRepo;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.PasswordEncoder;
import com.bravivex.cloud.services.user.User;
import com.bravivex.cloud.services.user.UserService;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccountService extends AbstractEntityService {

    @Autowired
    private AccountRepo mAccountRepo;

    @Autowired
    private UserService mUsers;

    @Autowired
    private PasswordEncoder mPasswordEncoder;


    /**
     * Returns null when no account has this email.
     */
    @Transactional
    public Account findAccountByEmail(String email) {
        AccountData data = mAccountRepo.findOneByEmail(email);

        return fromData(data);
    }


    /**
     * The account's user is the user with this email if one exists (e.g. one created for an
     * employment), otherwise a new one. Names given here are set on that user; a null name leaves
     * the user's name as it is.
     */
    @Transactional
    public Account createAccount(String email, String password, String firstName, String lastName) {
        User user = mUsers.maybeGetUserByEmail(email);
        if (user == null) {
            user = mUsers.addUser(email, firstName, lastName);
        } else if (firstName != null || lastName != null) {
            user = mUsers.updateUserDetails(user.getId(),
                    firstName != null ? firstName : user.getFirstName(),
                    lastName != null ? lastName : user.getLastName());
        }

        AccountData data = mAccountRepo.save(AccountData.builder()
                .email(email)
                .password(mPasswordEncoder.encode(password))
                .user(userDataRef(user.getId()))
                .build());

        return fromData(data, user);
    }


    /**
     * A null input gives null, not an exception.
     */
    public Account fromData(AccountData data) {
        if (data == null) {
            return null;
        }

        return fromData(data, mUsers.fromData(data.getUser()));
    }


    private Account fromData(AccountData data, User user) {
        return Account.builder()
                .id(data.getId())
                .email(data.getEmail())
                .user(user)
                .encodedPassword(data.getPassword())
                .build();
    }
}
