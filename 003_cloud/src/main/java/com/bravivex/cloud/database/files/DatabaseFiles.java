/*
 * Maps file names to locations under a base directory and moves, deletes or looks up files there.
 * Each call builds a fresh Dir for the chosen folder, and Dir turns a name into a DatabaseFile
 * handle. store and delete resolve that handle first, then act on its File and throw a
 * RuntimeException when the move or deletion reports failure.
 */
package com.bravivex.cloud.database.files;

import com.lorrirel.datasync.util.FileUtils;

import java.io.File;

import org.springframework.stereotype.Service;

@Service
public class DatabaseFiles
{
    private File mBaseDir;

    public DatabaseFiles(
    ) {
        // Relative path, so it resolves against the working directory of the process.
        mBaseDir = new File("database_files");
    }

    public DatabaseFile store(String filename, File src) {
        return baseDir().store(filename, src);
    }

    public void delete(String filename) {
        baseDir().delete(filename);
    }

    public DatabaseFile get(String filename) {
        return baseDir().get(filename);
    }

    public Dir baseDir() {
        return dir(null);
    }

    public Dir dir(String dir) {
        File realDir;
        // Null or empty selects the base directory itself; otherwise the name is a subfolder, e.g.
        // "img" gives database_files/img.
        if(dir == null || dir.isEmpty()) {
            realDir = mBaseDir;
        } else {
            if(mBaseDir != null) {
                realDir = new File(mBaseDir, dir);
            } else {
                realDir = new File(dir);
            }
        }
        return new Dir(realDir);
    }

    public static class Dir
    {
        private final File mDir;

        public Dir(File dir) {
            mDir = dir;
        }

        public DatabaseFile store(String filename, File src) {
            DatabaseFile dbFile = get(filename);
            File dest = dbFile.getFile();
            if(!FileUtils.move(src, dest)) {
                throw new RuntimeException("unable to move file from " + src + " to " + dest);
            }
            return dbFile;
        }

        public void delete(String filename) {
            DatabaseFile dbFile = get(filename);
            File f = dbFile.getFile();
            if(!FileUtils.delete(f)) {
                throw new RuntimeException("unable to delete file at " + f);
            }
        }

        /**
         * Builds the handle only; the file need not exist yet, which is what lets store use it as
         * the move target.
         */
        public DatabaseFile get(String filename) {
            return new DatabaseFile(new File(mDir, filename));
        }
    }
}
