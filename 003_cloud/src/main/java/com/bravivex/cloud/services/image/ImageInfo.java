/*
 * Immutable metadata for a stored image: its file, name, MIME type, hash and length.
 * getInputStream opens a new stream on each call, and the caller must close it.
 */
package com.bravivex.cloud.services.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ImageInfo {
	
	private final File file;
	private final String filename;
	private final String mimeType;
	private final String hash;
	private final long length;
	
	public InputStream getInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}
}
