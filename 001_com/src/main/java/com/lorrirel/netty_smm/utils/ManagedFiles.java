/*
 * Tracks the temporary files created in one directory so they can be deleted together. Both
 * operations lock the list, so one instance can be shared across threads.
 */
package com.lorrirel.netty_smm.utils;

import com.lorrirel.datasync.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates temporary files in a directory and deletes them together.
 */
public class ManagedFiles {
	private final File mDir;
	private final List<File> mFiles;

	public ManagedFiles(File dir) {
		mDir = dir;
		mFiles = new ArrayList<>();
	}

	public File newFile() throws IOException {
		synchronized (mFiles) {
			FileUtils.ensureDirectoryExists(mDir);
			nextNumber();
			// The millisecond time and the list size only label the name; createTempFile adds its
			// own unique part before the .dat suffix.
			File file = File.createTempFile(System.currentTimeMillis() + "_" + mFiles.size() + "_", ".dat", mDir);
			mFiles.add(file);
			return file;
		}
	}

	public void deleteFiles() {
		synchronized (mFiles) {
			for (File file : mFiles) {
				FileUtils.delete(file);
			}
			mFiles.clear();
		}
	}

	private static final Object mNumberMonitor = new Object();
	private static long mNumber = 0;

	/**
	 * A static counter shared by all instances; if it overflows past Long.MAX_VALUE, it restarts
	 * at 1.
	 */
	private long nextNumber() {
		synchronized (mNumberMonitor) {
			ManagedFiles.mNumber += 1;
			if (ManagedFiles.mNumber < 1) {
				ManagedFiles.mNumber = 1;
			}
			return ManagedFiles.mNumber;
		}
	}
}
