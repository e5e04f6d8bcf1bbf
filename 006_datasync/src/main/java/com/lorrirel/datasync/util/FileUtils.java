package com.lorrirel.datasync.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    /**
     * The NIO file classes may not be available on every platform, so let's apply a guard ensuring
     * we do never try use the unavailable classes.
     */
    private static final boolean NIO_CLASSES_AVAILABLE = detectNioClassesAvailable();

    private static boolean detectNioClassesAvailable() {
        try {
            Class.forName("java.nio.file.Paths");
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Check whether file linking is supported on this system.
     *
     * @return <code>true</code> if file linking is supported, <code>false</code> otherwise.
     */
    public static boolean isLinkSupported() {
        return NIO_CLASSES_AVAILABLE;
    }

    /**
     * Make sure a directory exists. The directory and parent directories will be created if necessary.
     *
     * @param dir The directory.
     * @return <code>false</code> if dir is <code>null</code> or it doesn't exist and can't be created.
     *         <code>true</code> if it did already exist on the filesystem or has been successfully created.
     */
    public static boolean ensureDirectoryExists(File dir) {
        if (dir == null) { return false; }
        // mkdirs also creates any missing parents.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Make sure a file's parent directory exists. The directory and parent directories will be created if necessary.
     *
     * @param file The file.
     * @return <code>true</code> if successful, <code>false</code> if file is null or parent directory can't be created.
     */
    public static boolean ensureParentDirectoryExists(File file) {
        if (file == null) { return false; }
        File dir = file.getParentFile();
        // A file with no parent path, such as a bare relative name, needs no directory and
        // succeeds.
        return dir == null || ensureDirectoryExists(dir);
    }

    /**
     * Create a link at <code>dst</code> pointing to the path of <code>src</code>.
     *
     * It is up to the caller of this method to make sure the linking operation is supported (see {@link #isLinkSupported}).
     *
     * No attempt is made to delete <code>dst</code> if it exists.
     *
     * The linking operation automatically creates parent directories of <code>dst</code> as necessary.
     *
     * @param src The file pointed at from <code>dst</code>, the link target file.
     * @param dst The link file.
     * @return <code>true</code> if successful, <code>false</code> if linking is not supported or impossible.
     */
    public static boolean link(File src, File dst) {
        if (NIO_CLASSES_AVAILABLE) {
            return nioLink(src, dst);
        } else {
            // this method only works when Java NIO is available due to a shortcoming of the
            // File API, which does not support creating symbolic links
            return false;
        }
    }

    /**
     * Move a file to another path (or another directory).
     * This method uses the NIO implementation if available (an atomic move replacing an existing
     * destination), otherwise the {@link #customMove(File, File) custom move implementation} is used.
     *
     * @param src The file to move.
     * @param dst The destination file.
     * @return <code>true</code> if successful, <code>false</code> if either not supported or not successful.
     */
    public static boolean move(File src, File dst) {
        if (NIO_CLASSES_AVAILABLE) {
            return nioMove(src, dst);
        } else {
            return customMove(src, dst);
        }
    }

    /**
     * Copy a file to another path (or another directory).
     * This method uses the NIO implementation if available, otherwise the
     * {@link #customCopy(File, File) custom copy implementation} is used.
     *
     * @param src The file to copy.
     * @param dst The destination file.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    public static boolean copy(File src, File dst) {
        if (NIO_CLASSES_AVAILABLE) {
            return nioCopy(src, dst);
        } else {
            return customCopy(src, dst);
        }
    }

    /**
     * Delete a file.
     *
     * @param file The file to delete.
     * @return <code>true</code> if <i>successful</i>, which also means if the file did not exist.
     */
    public static boolean delete(File file) {
        // A null file counts as deleted.
        if (file == null) { return true; }
        if (NIO_CLASSES_AVAILABLE) {
            return nioDelete(file);
        } else {
            return customDelete(file);
        }
    }

    /**
     * Read all bytes of the given file in one operation. Obviously, this could be very memory intensive
     * for large files. Files larger than about 2GB can't be processed by this method.
     *
     * @param file The file.
     * @return The bytes on success, <code>null</code> on failure.
     */
    public static byte[] readAllBytes(File file) {
        if (NIO_CLASSES_AVAILABLE) {
            return nioReadAllBytes(file);
        } else {
            return customReadAllBytes(file);
        }
    }

    /**
     * Implementation of symbolic linking using Java NIO classes.
     *
     * @param src The link target.
     * @param dst The link file.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean nioLink(File src, File dst) {
        try {
            if (!ensureParentDirectoryExists(dst)) { return false; }
            // toURI yields an absolute path, so a relative src becomes an absolute link target. An
            // existing dst makes this throw, so false is returned.
            java.nio.file.Files.createSymbolicLink(
                    java.nio.file.Paths.get(dst.toURI()),
                    java.nio.file.Paths.get(src.toURI()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Implementation of file move using Java NIO classes.
     * The direct implementation is usually more efficient than {@link #customMove(File, File)} and should
     * be preferred in environments where the required classes are available.
     *
     * @param src The file to move.
     * @param dst The destination.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean nioMove(File src, File dst) {
        try {
            if (!ensureParentDirectoryExists(dst)) { return false; }
            // With ATOMIC_MOVE the move fails when it cannot be done atomically, for example
            // across file stores, and false is returned without a copy fallback.
            java.nio.file.Files.move(java.nio.file.Paths.get(src.toURI()), java.nio.file.Paths.get(dst.toURI()),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Implementation of file copy using Java NIO classes.
     * The direct implementation is usually more efficient than {@link #customCopy(File, File)} and should
     * be preferred in environments where the required classes are available.
     *
     * @param src The file to copy.
     * @param dst The destination.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean nioCopy(File src, File dst) {
        try {
            if (!ensureParentDirectoryExists(dst)) { return false; }
            // REPLACE_EXISTING overwrites an existing dst.
            java.nio.file.Files.copy(java.nio.file.Paths.get(src.toURI()), java.nio.file.Paths.get(dst.toURI()),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Implementation of file deletion using Java NIO classes.
     * The direct implementation is usually more efficient than {@link #customDelete(File)} and should
     * be preferred in environments where the required classes are available.
     *
     * @param file The file to delete.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean nioDelete(File file) {
        try {
            // Returns true when nothing exists. A non-empty directory makes deleteIfExists throw,
            // so false is returned.
            return !file.exists() || java.nio.file.Files.deleteIfExists(java.nio.file.Paths.get(file.toURI()));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] nioReadAllBytes(File file) {
        try {
            return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file.toURI()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Close a stream, ignores any errors.
     * @param stream The stream to close or <code>null</code> if unknown or <i>already closed</i>.
     */
    private static void safeClose(Closeable stream) {
        if (stream != null) {
            // Errors on close are discarded, so closing can never replace the original outcome.
            try { stream.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Simple custom implementation of a file move operation.
     * This method performs {@link #customCopy(File, File) copying} followed by {@link #customDelete(File) deleting}.
     *
     * @param src The file to move.
     * @param dst The destination.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean customMove(File src, File dst) {
        // Copy then delete is not atomic. When the delete fails, dst keeps the copy, src stays,
        // and false is returned.
        return customCopy(src, dst) && customDelete(src);
    }

    /**
     * Simple custom implementation of a file copy operation.
     *
     * @param src The file to copy.
     * @param dst The destination.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean customCopy(File src, File dst) {
        if (!ensureParentDirectoryExists(dst)) { return false; }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dst before the bytes are written.
            out = new FileOutputStream(dst);

            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Both streams are closed on every path; close errors are ignored.
            safeClose(in);
            safeClose(out);
        }
    }

    /**
     * Simple custom implementation of a file delete operation.
     *
     * @param file The file to delete.
     * @return <code>true</code> if successful, <code>false</code> otherwise.
     */
    private static boolean customDelete(File file) {
        try {
            // File.delete returns false for a non-empty directory.
            return !file.exists() || file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] customReadAllBytes(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            final long length = raf.length();
            // The IOException is caught below, so a file this large yields null.
            if (length > Integer.MAX_VALUE) {
                throw new IOException("File is too large to read fully into memory.");
            }
            int len = (int)length;
            byte[] bytes = new byte[len];
            // When the file shrinks after length() is read, readFully throws and null is returned.
            raf.readFully(bytes);
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

}
