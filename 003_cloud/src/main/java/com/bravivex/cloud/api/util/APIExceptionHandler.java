package com.bravivex.cloud.api.util;

import com.bravivex.cloud.services.NotFoundException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Answers errors raised in controllers (and in their argument resolvers) with the error's status
 * and a JSON body {status, code, message, description}.
 */
@ControllerAdvice
public class APIExceptionHandler {

    @ExceptionHandler(APIError.class)
    public ResponseEntity<Object> handleAPIError(APIError e) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", e.getStatus());
        body.put("code", e.getCode());
        body.put("message", e.getMessage());
        body.put("description", e.getDescription());
        return ResponseEntity.status(e.getStatus()).body(body);
    }

    @ExceptionHandler(NotFoundException.class)
    public ResponseEntity<Object> handleNotFound(NotFoundException e) {
        return handleAPIError(APIError.with(HttpStatus.NOT_FOUND.value(), "not_found", e.getMessage(), null));
    }

    /**
     * A request body that fails its @Valid constraints. The description maps each field (or, for
     * errors on the whole object, the object's name) to its messages.
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<Object> handleInvalidArgument(MethodArgumentNotValidException e) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        for (ObjectError error : e.getBindingResult().getAllErrors()) {
            String name = error instanceof FieldError ? ((FieldError) error).getField() : error.getObjectName();
            errors.computeIfAbsent(name, k -> new ArrayList<>()).add(error.getDefaultMessage());
        }
        return handleAPIError(APIError.with(HttpStatus.BAD_REQUEST.value(), "invalid_request", "invalid request", errors));
    }

    /**
     * Values the services refuse, e.g. a role name that EmploymentRole does not know.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<Object> handleIllegalArgument(IllegalArgumentException e) {
        return handleAPIError(APIError.with(HttpStatus.BAD_REQUEST.value(), "invalid_argument", e.getMessage(), null));
    }
}
