package com.bravivex.cloud.services.image;

import com.lorrirel.images.Image;
import com.lorrirel.images.ImageFormat;

/**
 * store calls getFormat, then buildImageFilename with that format, then process. delete rebuilds
 * the filename the same way, so the name must be reproducible from the same context.
 */
public interface ImageSpec<C> {
	/**
	 * @param	ctx			ImageSpec context, can be used e.g. to build specific filename or process image based on some characteristics of data it is bound to
	 * @return				Desired image format
	 */
	ImageFormat getFormat(C ctx);
	
	/**
	 * @param	ctx			ImageSpec context, can be used e.g. to build specific filename or process image based on some characteristics of data it is bound to
	 * @param	imgFormat	Image format specified by {@link #getFormat(Object)}
	 * @return				Filename of resulting image file
	 */
	String buildImageFilename(C ctx, ImageFormat imgFormat);
	
	/**
	 * @param	ctx			ImageSpec context, can be used e.g. to build specific filename or process image based on some characteristics of data it is bound to
	 * @param	img			Image to be processed according to this ImageSpec
	 * @return				Processed image; it is not mandatory that return value of this method is a new object
	 */
	Image process(C ctx, Image img);
}
