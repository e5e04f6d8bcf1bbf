package com.lorrirel.images;

import java.io.File;

/**
 * Output formats of {@link Image#write(ImageFormat, File)}.
 */
public enum ImageFormat {
    JPEG(".jpg", "image/jpeg", "jpeg");

    /**
     * File name extension including the leading dot, e.g. ".jpg".
     */
    public final String fileExtension;
    public final String mimeType;
    /**
     * Format name as javax.imageio knows it.
     */
    final String imageIoName;

    ImageFormat(String fileExtension, String mimeType, String imageIoName) {
        this.fileExtension = fileExtension;
        this.mimeType = mimeType;
        this.imageIoName = imageIoName;
    }
}
