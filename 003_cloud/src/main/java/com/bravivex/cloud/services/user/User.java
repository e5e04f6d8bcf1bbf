package com.bravivex.cloud.services.user;

import com.bravivex.cloud.services.image.ImageInfo;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class User {
    private final UUID id;
    private final String email;
    private final String firstName;
    private final String lastName;
    /**
     * Null when the user has no image.
     */
    private final ImageInfo image;

    /**
     * Builds an id-only reference: email, names and image are all null.
     */
    public static User ref(UUID id) {
        return User.builder().id(id).build();
    }
}
