package com.bravivex.cloud.api.user.outgoing;

import com.bravivex.cloud.services.image.ImageInfo;
import com.bravivex.cloud.services.user.User;

import java.util.UUID;

/**
 * Outgoing view of a User. imageHash is the hash of the user's image (the X-Nauti-Image-Hash the
 * image is served with), null when the user has none.
 */
public class UserDto {

    /**
     * A null user yields a null DTO.
     */
    public static UserDto create(User u) {
        if (u == null) {
            return null;
        }

        UserDto dto = new UserDto();
        dto.id = u.getId();
        dto.email = u.getEmail();
        dto.firstName = u.getFirstName();
        dto.lastName = u.getLastName();
        ImageInfo image = u.getImage();
        dto.imageHash = image != null ? image.getHash() : null;
        return dto;
    }


    private UUID id;
    private String email;
    private String firstName;
    private String lastName;
    private String imageHash;


    public UUID getId() {
        return id;
    }


    public String getEmail() {
        return email;
    }


    public String getFirstName() {
        return firstName;
    }


    public String getLastName() {
        return lastName;
    }


    public String getImageHash() {
        return imageHash;
    }

}
