/*
 * Checked exception for a failed image store, with or without the underlying cause;
 * UnsupportedImageException extends it.
 */
package com.bravivex.cloud.services.image;

/**
 * Storing an image failed.
 */
public class ImageStoreException extends Exception {

    public ImageStoreException(String message) {
        super(message);
    }

    public ImageStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
