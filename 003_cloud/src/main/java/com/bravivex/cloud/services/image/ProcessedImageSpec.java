/*
 * Base spec that always outputs JPEG; subclasses supply the filename and the image processing.
 */
package com.bravivex.cloud.services.image;

import com.lorrirel.images.ImageFormat;

public abstract class ProcessedImageSpec<C> implements ImageSpec<C> {
	@Override
	public ImageFormat getFormat(C ctx) {
		return ImageFormat.JPEG;
	}
}
