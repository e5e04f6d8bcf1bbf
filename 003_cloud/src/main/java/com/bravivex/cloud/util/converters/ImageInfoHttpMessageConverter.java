/*
 * Write-only Spring message converter that streams an ImageInfo's bytes as the response body. The
 * image's own MIME type sets the content type, its stored length sets the content length, and an
 * extra header carries its hash. The base class sets all of these before writeInternal copies the
 * input stream to the body.
 */
package com.bravivex.cloud.util.converters;

import com.bravivex.cloud.services.image.ImageInfo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.StreamUtils;

public class ImageInfoHttpMessageConverter extends AbstractHttpMessageConverter<ImageInfo>
{
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	
	public ImageInfoHttpMessageConverter()
	{
		// Declares JPEG and PNG as the supported types, so this converter is offered only for
		// responses where one of them is acceptable.
		super(MediaType.IMAGE_JPEG, MediaType.IMAGE_PNG);
	}
	
	@Override
	protected boolean canRead(MediaType mediaType)
	{
		// Reading is always refused, so readInternal is not reached through the usual canRead
		// check.
		return false;
	}

	@Override
	protected boolean supports(Class<?> clazz)
	{
		return ImageInfo.class.isAssignableFrom(clazz);
	}

	@Override
	protected MediaType getDefaultContentType(ImageInfo imageInfo)
	{
		// Used when no concrete content type was chosen. The stored MIME type must parse as a
		// media type, so a value such as image/png becomes the Content-Type.
		return MediaType.parseMediaType(imageInfo.getMimeType());
	}
	
	@Override
	protected void addDefaultHeaders(HttpHeaders headers, ImageInfo imageInfo, MediaType contentType) throws IOException
	{
		super.addDefaultHeaders(headers, imageInfo, contentType);
		
		headers.add(HEADER_IMAGE_HASH, imageInfo.getHash());
	}
	
	@Override
	protected Long getContentLength(ImageInfo imageInfo, MediaType contentType) throws IOException
	{
		// Returning the stored length lets the base class set Content-Length before any body bytes
		// are written.
		return imageInfo.getLength();
	}

	@Override
	protected ImageInfo readInternal(Class<? extends ImageInfo> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
	{
		throw new HttpMessageNotWritableException("not implemented");
	}

	@Override
	protected void writeInternal(ImageInfo imageInfo, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException
	{
		// try-with-resources closes the image stream after the copy, including when the copy
		// throws.
		try (InputStream in = imageInfo.getInputStream())
		{
			try
			{
				StreamUtils.copy(in, outputMessage.getBody());
			}
			catch (NullPointerException npe)
			{
				// ignored, the response body stays incomplete
			}
		}
		catch (FileNotFoundException e)
		{
			// missing image file: nothing is written yet, so the request fails instead of sending the
			// declared headers with no body
			throw new HttpMessageNotWritableException("image file not found: " + imageInfo.getFile(), e);
		}
	}
	
	private static final String HEADER_IMAGE_HASH = "X-Nauti-Image-Hash";

}
