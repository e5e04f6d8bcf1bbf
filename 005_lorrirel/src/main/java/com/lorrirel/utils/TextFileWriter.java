/*
 * Writes a text file line by line through a BufferedWriter after creating any missing parent
 * directories. Opening overwrites an existing file, and buffered lines are only guaranteed written
 * after close.
 */
package com.lorrirel.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TextFileWriter {

    private final BufferedWriter mWriter;

    public TextFileWriter(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        mWriter = new BufferedWriter(new FileWriter(file));
    }

    public void writeLine(String line) throws IOException {
        mWriter.write(line);
        mWriter.newLine();
    }

    public void close() throws IOException {
        mWriter.close();
    }

}
