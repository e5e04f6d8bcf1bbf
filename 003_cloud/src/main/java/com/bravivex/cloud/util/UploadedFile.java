/*
 * Immutable holder for a file on disk, with Lombok-generated getter and toString.
 */
package com.bravivex.cloud.util;

import java.io.File;

import lombok.Getter;
import lombok.ToString;

@ToString
@Getter
public class UploadedFile
{
	private final File file;
	
	public UploadedFile(File file)
	{
		this.file = file;
	}
}
