package com.bravivex.cloud.services.image;

/**
 * The file to be stored could not be read as an image.
 */
public class UnsupportedImageException extends ImageStoreException {

    public UnsupportedImageException(String message, Throwable cause) {
        super(message, cause);
    }
}
