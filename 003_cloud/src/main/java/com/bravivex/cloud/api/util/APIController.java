/*
 * Gives API controllers shared response helpers, and its class-level mapping puts subclass routes
 * under /api. Item and list results are wrapped by APIResult. Errors are built by APIError and
 * raised. Downloads are returned as a ResponseEntity streaming a file.
 */
package com.bravivex.cloud.api.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping(path = { "/api" })
public class APIController {
	
	// Passes a non-null value straight through. Otherwise it defers to the not-found error's
	// raise, and the generic return lets callers use it inline in an expression.
	protected <T> T raiseNotFoundIfNull(T obj) {
		if(obj != null) return obj;
		return APIError.notFound().raise();
	}
	
	protected Object respondWithItems(String fieldName, Iterable<?> items) {
		return APIResult.items(fieldName, items);
	}
	
	protected Object respondWithItems(Iterable<?> items) {
		return APIResult.items(items);
	}
	
	protected Object respondWithItem(String fieldName, Object item) {
		return APIResult.item(fieldName, item);
	}
	
	protected Object respondWithItem(Object item) {
		return APIResult.item(item);
	}

	protected Object respondWith(Object... keysAndValues) {
		return APIResult.raw(keysAndValues);
	}
	
	// Sets status 204 on the servlet response and returns null, so the handler writes no body. The
	// generic type lets any handler return it.
	protected <T> T respondWithNoContent(HttpServletResponse response) {
		response.setStatus(HttpStatus.NO_CONTENT.value());
		return null;
	}
	
	// Opens the file before building the response, so a missing path throws FileNotFoundException
	// to the caller. The open stream becomes the body, and the attachment disposition makes
	// clients save it under the quoted name given.
	protected Object respondWithFileDownload(File file, MediaType contentType, String attachmentFilename) throws FileNotFoundException  {
		InputStreamResource resource = new InputStreamResource(new FileInputStream(file));
		return ResponseEntity.ok()
				.contentType(contentType)
				.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + attachmentFilename + "\"")
				.body(resource);
	}
	
	// Each shorter overload fills the missing message and description with null and ends in the
	// four-argument form, which takes the numeric status code.
	protected <T> T failWithError(HttpStatus status, String errorCode) {
		return failWithError(status, errorCode, null);
	}
	
	protected <T> T failWithError(HttpStatus status, String errorCode, String errorMessage) {
		return failWithError(status, errorCode, errorMessage, null);
	}
	
	protected <T> T failWithError(HttpStatus status, String errorCode, String errorMessage, Object errorDescription) {
		return APIError.with(status.value(), errorCode, errorMessage, errorDescription).raise();
	}	
}
