/*
 * Supplies Session-typed controller parameters from the current security context.
 * supportsParameter claims a parameter only by its exact type. resolveArgument unwraps the session
 * from the request's SessionAuthentication, and raises an APIError with status 401 when no usable
 * session is found.
 */
package com.bravivex.cloud.web;

import com.bravivex.cloud.api.util.APIError;
import com.bravivex.cloud.services.session.Session;

import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Hands the request's Session to controller parameters of type Session. The session comes from the
 * SessionAuthentication that SessionAuthenticationFilter put into the security context; without
 * one the request is answered with 401.
 */
public class SessionHandlerMethodArgumentResolver implements HandlerMethodArgumentResolver
{
    @Override
    public boolean supportsParameter(MethodParameter parameter)
    {
        // Exact class equality, so parameters declared as a supertype or subtype of Session are
        // not resolved here.
        return Session.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
    {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        // Both checks are needed: a different Authentication type, such as an anonymous one, or
        // one not marked authenticated falls through to the 401 below.
        if (auth instanceof SessionAuthentication && auth.isAuthenticated())
        {
            Session session = ((SessionAuthentication) auth).getSession();
            // A SessionAuthentication that carries a null session is treated like no
            // authentication.
            if (session != null)
                return session;
        }
        // Reached in all three refusal cases; the error carries HTTP status 401, code unauthorized
        // and no further details.
        return APIError.with(HttpStatus.UNAUTHORIZED.value(), "unauthorized", "a valid session is required", null).raise();
    }
}
