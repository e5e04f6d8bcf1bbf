/*
 * Read-only Spring message converter that spools an application/octet-stream request body into a
 * new temporary file and returns an UploadedFile pointing at it. It handles only UploadedFile and
 * its subtypes, and writing is not supported.
 */
package com.bravivex.cloud.util.converters;

import com.bravivex.cloud.util.UploadedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.util.StreamUtils;

public class UploadedFileHttpMessageConverter extends AbstractHttpMessageConverter<UploadedFile>
{
	public UploadedFileHttpMessageConverter()
	{
		// Octet-stream is the only declared type, so requests with other content types are not
		// routed here.
		super(MediaType.APPLICATION_OCTET_STREAM);
	}

	@Override
	protected boolean supports(Class<?> clazz)
	{
		return UploadedFile.class.isAssignableFrom(clazz);
	}

	@Override
	protected UploadedFile readInternal(Class<? extends UploadedFile> clazz, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException
	{
		// The temp file is deleted here only when the copy fails; otherwise cleanup falls to the
		// code that receives the UploadedFile.
		File tempFile = File.createTempFile("uploaded-file.", ".dat");
		// The output stream is closed before the UploadedFile is returned, so the file holds the
		// full body when callers open it.
		try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile))
		{
			StreamUtils.copy(inputMessage.getBody(), fileOutputStream);
		}
		catch (IOException e)
		{
			// Removes the partial file first, then rethrows the original exception unchanged.
			tempFile.delete();
			throw e;
		}
		return new UploadedFile(tempFile);
	}

	@Override
	protected void writeInternal(UploadedFile uploadedFile, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException
	{
		throw new HttpMessageNotWritableException("not implemented");
	}

}
