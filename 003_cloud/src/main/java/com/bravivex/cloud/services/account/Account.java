package com.bravivex.cloud.services.account;

import com.bravivex.cloud.services.PasswordEncoder;
import com.bravivex.cloud.services.user.User;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

/**
 * An Account is a credential for an account holder.
 * <p>
 * An Account may also be associated with a User.
 */
@Builder
public class Account {
   @Getter private final UUID id;
   @Getter private final String email;
   @Getter private final User user;
   /**
    * Has no getter, so the stored hash leaves this class only through checkPassword.
    */
   private final String encodedPassword;

   public boolean checkPassword(PasswordEncoder encoder, String rawPassword) {
      return encoder.check(rawPassword, encodedPassword);
   }

   /**
    * Builds an id-only reference: email, user and encodedPassword are all null.
    */
   public static Account ref(UUID id) {
      return Account.builder().id(id).build();
   }
}
