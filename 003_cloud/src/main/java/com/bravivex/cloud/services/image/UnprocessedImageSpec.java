package com.bravivex.cloud.services.image;

import com.lorrirel.images.Image;
import com.lorrirel.images.ImageFormat;

/**
 * Writes JPEG and passes the image through unchanged.
 */
public abstract class UnprocessedImageSpec<C> implements ImageSpec<C> {
	
	@Override
	public ImageFormat getFormat(C ctx) {
		return ImageFormat.JPEG;
	}
	
	/**
	 * Leaves original image intact. Does not create any thumbnails.
	 */
	@Override
	public Image process(C ctx, Image originalImage) {
		// Returns the same object, which ImageSpec.process permits.
		return originalImage;
	}
}
