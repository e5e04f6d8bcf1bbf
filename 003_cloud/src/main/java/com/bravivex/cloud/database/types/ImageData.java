package com.bravivex.cloud.database.types;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * Holds an image file's name, MIME type, hash and byte length; outside this package it is built
 * through its builder and read through its getters.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
@Setter(AccessLevel.PACKAGE)
public class ImageData
{
    private String filename;
    private String mimeType;
    private String hash;
    private long length;
}
