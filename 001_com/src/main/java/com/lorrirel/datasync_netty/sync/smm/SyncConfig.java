/*
 * Holds the shared constants for the datasync exchange: header names, content types, paths, error
 * codes, size and idle limits, and the naming of multipart attachment parts. Loading the class
 * writes disk-backed temporary-file settings into Netty's static DiskFileUpload and DiskAttribute
 * fields, and configure can replace them later. The part-name builders and parsers are inverses,
 * so "file-" or "binary-" plus an index written on one side reads back as the same index.
 */
package com.lorrirel.datasync_netty.sync.smm;

import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.DefaultHttpResponseDataFactory;
import io.netty.handler.codec.http.multipart.DiskAttribute;
import io.netty.handler.codec.http.multipart.DiskFileUpload;
import io.netty.handler.codec.http.multipart.HttpDataFactory;
import io.netty.handler.codec.http.multipart.HttpResponseDataFactory;

public class SyncConfig {
	
	static {
		configure(true, null);
	}
	
	/**
	 * These are static fields shared by every upload and attribute in the JVM, so a call affects
	 * all later ones and not one connection; a null directory leaves the location to Netty's
	 * default.
	 */
	public static void configure(boolean deleteFilesOnExit, String tempFilesDirectory) {
		DiskFileUpload.deleteOnExitTemporaryFile = deleteFilesOnExit;
		DiskFileUpload.baseDirectory = tempFilesDirectory;
		DiskAttribute.deleteOnExitTemporaryFile = deleteFilesOnExit;
		DiskAttribute.baseDirectory = tempFilesDirectory;
	}
	
	public static HttpDataFactory createRequestDataFactory() {
		// true makes the factory store all data on disk, so the settings from configure decide
		// where those files go.
		return new DefaultHttpDataFactory(true);
	}
	
	public static HttpResponseDataFactory createResponseDataFactory() {
		return new DefaultHttpResponseDataFactory(true);
	}

	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; the part limit below is half that, 10,485,760.
	 */
	public static final int MAX_ACCEPTED_FULL_REQUEST_BYTES = 20 * 1024 * 1024;
	public static final int MAX_ACCEPTED_FULL_RESPONSE_BYTES = 20 * 1024 * 1024;
	public static final long MAX_MESSAGE_PART_LENGTH = 10 * 1024 * 1024;

	public static final int SERVER_IDLE_TIMEOUT_SECONDS = 30;
	public static final int CLIENT_IDLE_TIMEOUT_SECONDS = 60;

	public static final String HEADER_KEY_PEER_ID = "X-DATASYNC-PEER";
	public static final String HEADER_KEY_SYNC_HOST = "X-DATASYNC-SYNC-HOST";
	public static final String HEADER_KEY_SYNC_PORT = "X-DATASYNC-SYNC-PORT";
	public static final String HEADER_KEY_SYNC_ENCRYPTED = "X-DATASYNC-SYNC-ENCRYPTED";

	public static final String HEADER_REQUEST_ACCEPT = "application/json, multipart/*"; 
	public static final String HEADER_CONTENT_TYPE_MESSAGE = "application/json; charset=UTF-8";
	/**
	 * File and binary parts share one media type, so only the part-name prefixes below separate
	 * them.
	 */
	public static final String HEADER_CONTENT_TYPE_FILE = "application/octet-stream";
	public static final String HEADER_CONTENT_TYPE_BINARY = "application/octet-stream";

	public static final String PATH_TIME = "/time";
	public static final String PATH_INFO = "/info";
	public static final String PATH_PUSH = "/push";
	public static final String PATH_PUSH_QUERY = "/push-query";
	public static final String PATH_PULL = "/pull";
	
	public static final String QUERY_REALM = "realm";
	
	public static final String ERROR_CODE_INVALID_PATH = "invalid_path";
	public static final String ERROR_CODE_INVALID_METHOD = "invalid_method";
	public static final String ERROR_CODE_BAD_REQUEST = "bad_request";
    public static final String ERROR_CODE_MISSING_REALM = "missing_realm";
    public static final String ERROR_CODE_REQUEST_TIMEOUT = "request_timeout";
    public static final String ERROR_CODE_GENERIC = "error";
	
    public static final String MULTIPART_MESSAGE = "message";
    public static final String PARTNAME_FILE_PREFIX = "file-";
    public static final String PARTNAMR_BINARY_PREFIX = "binary-";
    
    /**
     * Cuts by prefix length without checking the prefix: "file-3" gives 3, but
     * parsePartFileIndex("binary-12") parses "y-12" and throws NumberFormatException.
     */
    private static int parseMultipartAttachmentIndex(String prefix, String name) {
        return Integer.parseInt(name.substring(prefix.length()));
    }
    
    public static int parsePartFileIndex(String name) {
    	return parseMultipartAttachmentIndex(PARTNAME_FILE_PREFIX, name);
    }
    public static int parseMultipartBinaryIndex(String name) {
    	return parseMultipartAttachmentIndex(PARTNAMR_BINARY_PREFIX, name);
    }

    /**
     * Index 3 gives "file-3", which parsePartFileIndex turns back into 3.
     */
    public static String buildFileNamePartHeader(int index) {
        return PARTNAME_FILE_PREFIX + index;
    }

    public static String buildBinaryNamePartHeader(int index) {
        return PARTNAMR_BINARY_PREFIX + index;
    }
    
}
