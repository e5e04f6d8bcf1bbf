package com.bravivex.cloud.services.company;

import com.bravivex.cloud.services.user.User;

import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class Company {
    private final UUID id;
    private final String name;
    private final User legalUser;

    /**
     * Builds an id-only reference: name and legal user are null.
     */
    public static Company ref(UUID id) {
        return Company.builder().id(id).build();
    }
}
