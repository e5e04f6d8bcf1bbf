/*
 * Stores images as database-backed files. The ImageSpec chooses the format and filename and
 * processes the image, which is written to a temporary file and handed to DatabaseFiles. The
 * filename the spec builds is the key that store, delete and fromData share, so a spec must build
 * the same name from the same context.
 */
package com.bravivex.cloud.services.image;

import com.bravivex.cloud.database.files.DatabaseFile;
import com.bravivex.cloud.database.files.DatabaseFiles;
import com.bravivex.cloud.database.types.ImageData;
import com.lorrirel.images.Image;
import com.lorrirel.images.ImageFormat;

import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageStore {
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private DatabaseFiles mFiles;
	
	/**
	 * Stores processed image file - metadata and binary data is stored within the database.
	 */
	public <C> ImageInfo store(ImageSpec<C> imageSpec, C context, File inputFile) throws ImageStoreException {
		Image img;
		try {
		    img = Image.read(inputFile);
		} catch (Exception e) {
			// Any exception while reading is reported as UnsupportedImageException rather than as
			// a general store failure.
			throw new UnsupportedImageException("Failed processing image file to be stored: " + inputFile, e);
		}
		
		ImageFormat format = imageSpec.getFormat(context);
		String filename = imageSpec.buildImageFilename(context, format);
		
		// prepare processed image file
		File processedImgFile;
		try {
			// The spec's filename becomes the suffix. For example, "avatar.jpg" gives a name like
			// processed-image.12345.avatar.jpg.
			processedImgFile = Files.createTempFile("processed-image.", "." + filename).toFile();
		} catch (Exception e) {
			throw new ImageStoreException("Failed creating temporary image file.", e);
		}
		
		// process image, write it and store it
		Image processedImg;
		try {
			processedImg = imageSpec.process(context, img);
		} catch (Exception e) {
			// The temp file is removed before rethrowing. On success it is not deleted here but
			// passed to mFiles.store.
			processedImgFile.delete();
			throw new ImageStoreException("Failed processing image.", e);
		}
		
		try {
			// A false return is thrown inside the try, so the catch below also deletes the temp
			// file and wraps that exception again.
			if (!processedImg.write(format, processedImgFile)) {
				throw new ImageStoreException("Failed writing image file to: " + processedImgFile + " (write did return false)");
			}
		} catch (Exception e) {
			processedImgFile.delete();
			throw new ImageStoreException("Failed writing image file to: " + processedImgFile, e);
		}
		
		DatabaseFile dbFile = mFiles.store(filename, processedImgFile);
		// The hash and length come from the stored database file, while the MIME type comes from
		// the format the spec chose.
		return getInfoInternal(dbFile.getFile(), filename, format.mimeType, dbFile.getHash(), dbFile.getLength());
	}
	
	public <C> void delete(ImageSpec<C> imageSpec, C context) {
		ImageFormat format = imageSpec.getFormat(context);
		String filename = imageSpec.buildImageFilename(context, format);
		delete(filename);
	}
	
	public void delete(String filename) {
		mFiles.delete(filename);
	}
	
	private ImageInfo getInfoInternal(File file, String filename, String mimeType, String hash, long length) {
		return ImageInfo.builder()
				.file(file)
				.filename(filename)
				.mimeType(mimeType)
				.hash(hash)
				.length(length)
				.build();
	}
	
	public ImageInfo fromData(ImageData data) {
		if (data == null) {
			return null;
		}
		
		DatabaseFile dbFile = mFiles.get(data.getFilename());
		return getInfoInternal(dbFile.getFile(), data.getFilename(), data.getMimeType(), data.getHash(), data.getLength());
	}
	
	public ImageData toData(ImageInfo img) {
		if (img == null) {
			return null;
		}
		
		return ImageData.builder()
				.filename(img.getFilename())
				.mimeType(img.getMimeType())
				.hash(img.getHash())
				.length(img.getLength())
				.build();
	}
}
