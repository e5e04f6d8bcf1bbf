/*
 * Builds Part values from raw bytes, strings, JSON values or files, choosing an in-memory or an
 * on-disk part and making sure each header carries the payload's length. Strings are encoded and
 * passed to the byte overloads. JSON values are turned into text with toString and passed to the
 * UTF-8 string overloads, so every non-file path ends in bytes(PartHeader, byte[]). Null or empty
 * input at any level falls back to empty(header), and the JsonObject overloads wrap their header
 * with PartHeader.with(length, header) before taking the same route.
 */
package com.lorrirel.netty_smm.message;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.lorrirel.netty_smm.utils.Charsets;

import java.io.File;
import java.nio.charset.Charset;

public class Parts {

    private static final byte[] EMPTY_DATA = new byte[0];
    /**
     * Returned for every call that has no header or an empty one, so those calls get this single
     * shared instance.
     */
    private static final Part EMPTY_PART = new InMemoryPart(PartHeader.empty(), EMPTY_DATA);

    public static Part empty(PartHeader header) {
        // A header that is present and not empty is kept, but it must declare length 0 or
        // ensureCorrectHeader throws.
        if (header == null || header.isEmpty()) {
            return EMPTY_PART;
        }
        header = ensureCorrectHeader(header, 0);
        return new InMemoryPart(header, EMPTY_DATA);
    }

    public static Part empty(JsonObject header) {
        PartHeader partHeader = PartHeader.with(0, header);
        return empty(partHeader);
    }

    public static Part empty() {
        return EMPTY_PART;
    }

    public static Part bytes(PartHeader header, byte[] data) {
        // An empty array is handled like null, so a header given with it must declare length 0.
        if (data == null || data.length == 0) {
            return empty(header);
        }
        header = ensureCorrectHeader(header, data.length);
        return new InMemoryPart(header, data);
    }

    public static Part bytes(JsonObject header, byte[] data) {
        if (data == null) {
            return empty(header);
        }
        // The length is taken from the array itself, then checked again against the header in
        // bytes(PartHeader, byte[]).
        PartHeader partHeader = PartHeader.with(data.length, header);
        return bytes(partHeader, data);
    }

    public static Part bytes(byte[] data) {
        return bytes((PartHeader) null, data);
    }

    public static Part string(PartHeader header, String data, Charset charset) {
        if (data == null || data.isEmpty()) {
            return empty(header);
        }
        // The emptiness check is on the string, not on its encoded bytes, so a given header must
        // match the byte count in the chosen charset, which can be larger than the character
        // count.
        return bytes(header, data.getBytes(charset));
    }

    public static Part string(JsonObject header, String data, Charset charset) {
        if (data == null || data.isEmpty()) {
            return empty(header);
        }
        return bytes(header, data.getBytes(charset));
    }

    public static Part string(String data, Charset charset) {
        return string((PartHeader) null, data, charset);
    }

    public static Part string(PartHeader header, String data) {
        return string(header, data, Charsets.UTF_8);
    }

    public static Part string(JsonObject header, String data) {
        return string(header, data, Charsets.UTF_8);
    }

    public static Part string(String data) {
        return string(data, Charsets.UTF_8);
    }

    public static Part json(PartHeader header, JsonValue data) {
        if (data == null) {
            return empty(header);
        }
        return string(header, data.toString());
    }

    public static Part json(JsonObject header, JsonValue data) {
        if (data == null) {
            return empty(header);
        }
        return string(header, data.toString());
    }

    public static Part json(JsonValue data) {
        return json((PartHeader) null, data);
    }

    public static Part file(PartHeader header, File file) {
        if (file == null) {
            return empty(header);
        }
        // The length is read from the file only here. java.io.File.length reports 0 for a file
        // that does not exist, so such a file gets a length-0 header.
        header = ensureCorrectHeader(header, file.length());
        return new OnDiskPart(header, file);
    }

    public static Part file(JsonObject header, File file) {
        if (file == null) {
            return empty(header);
        }
        PartHeader partHeader = PartHeader.with(file.length(), header);
        return file(partHeader, file);
    }

    public static Part file(File file) {
        return file((PartHeader) null, file);
    }

    public static Part file(PartHeader header, String filename) {
        if (filename == null || filename.isEmpty()) {
            return empty(header);
        }
        return file(header, new File(filename));
    }

    public static Part file(JsonObject header, String filename) {
        if (filename == null || filename.isEmpty()) {
            return empty(header);
        }
        return file(header, new File(filename));
    }

    public static Part file(String filename) {
        return file((PartHeader) null, filename);
    }

    /**
     * With no header given, this returns a header that holds only the length; otherwise it returns
     * the given header unchanged. For example, a header declaring 4 for a 5-byte array throws
     * IllegalArgumentException.
     */
    private static PartHeader ensureCorrectHeader(PartHeader header, long expectedLength) {
        if (header == null) {
            return PartHeader.length(expectedLength);
        }
        if (header.getLength() != expectedLength) {
            throw new IllegalArgumentException("Length mismatch in given header: " + header.getLength() + " (expected: " + expectedLength + ")");
        }
        return header;
    }

}
