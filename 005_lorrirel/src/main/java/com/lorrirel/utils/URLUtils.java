package com.lorrirel.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Static helpers for building URLs as plain strings; keys and values are URL-encoded as UTF-8 form
 * data, where a space becomes '+'.
 */
public class URLUtils {

  /**
   * Modify username and password of given url and return the modified URL.
   * @param url (Not Null)
   * @param username (null -> url is returned unchanged)
   * @param password (null -> only the username is set)
   * @return the new URL
   */
  public static String setAuth(String url, String username, String password) {
    if (username == null && password == null)
      return url;

    // Throws IllegalArgumentException if url cannot be parsed as a URI.
    URI uri = URI.create(url);

    String user = null;

    if (username != null) {
      try {
        // Encoding turns '@' and ':' into %40 and %3A, so they cannot end or split the user info.
        // If encoding fails, the raw value is kept.
        username = URLEncoder.encode(username, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    if (password != null) {
      try {
        password = URLEncoder.encode(password, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    // A password without a username sets nothing, so user stays null and the url is returned
    // unchanged.
    if (username != null && password != null)
      user = username + ":" + password;
    else {
      if (username != null)
        user = username;
    }
    if (user != null) {
      // replace old authority with new authority with inserted user

      String oldUser = uri.getRawUserInfo();
      String authority = uri.getRawAuthority();
      if  (oldUser != null) {

        // The authority starts with the old user info, so only that part is replaced.
        authority = user + authority.substring(oldUser.length());
      } else {
        // With no user info yet, "user@" is put in front, e.g. "host:80" becomes "bob:pw@host:80".
        authority = user + "@" + authority;
      }

      String query = uri.getRawQuery();
      String fragment = uri.getRawFragment();

      // The result is rebuilt from the scheme, authority, path, query and fragment, each as
      // written, so percent-escapes stay as they are.
      return uri.getScheme() + "://" + authority + uri.getRawPath() + (query == null ? "" : "?" + query)
          + (fragment == null ? "" : "#" + fragment);
    }

    return url;
  }

  /** build a query string from the given parameters */
  public static String buildQueryString(Map<String,?> params) {
    // A null or empty map gives "". Pairs follow the map's iteration order.
    if (params == null)
      return "";

    StringBuilder b = null;
    for (Map.Entry<String,?> e : params.entrySet()) {
      String key = e.getKey();
      Object value = e.getValue();

      b = appendQueryStringPair(b, key, value);
    }
    return (b == null ? "" : b.toString());
  }

  /**
   * build a query string from the given parameters
   * @param params the parameters to send. Must be an array where the keys are in even positions, and the values are in odd positions.
   * @return a query string for http
   */
  public static String buildQueryString(String...params) {
    if (params == null)
      return "";

    final int count = params.length;
    // Keys sit at even indexes and values at odd ones, e.g. ("a","1","b","2") gives "a=1&b=2".
    if (count % 2 == 1)
      throw new IllegalArgumentException("Given params array has an odd length. (quantity with keys and responses does not match)");

    StringBuilder b = null;
    for (int i = 0;  i < count; i += 2) {
      String key = params[i];
      String value = params[i + 1];

      b = appendQueryStringPair(b, key, value);
    }

    return (b == null ? "" : b.toString() );
  }

  /**create a string pair "key=value" where key and value are URL encoded*/
  public static StringBuilder makeQueryStringPair(String key, String value) {
    // A null builder makes appendQueryStringPair start a new one with no leading '&'.
    StringBuilder dummy = null;
    return appendQueryStringPair(dummy, key, value);
  }

  /** append/add a key-value pair to the given string builder and URL encode key and value*/
  public static StringBuilder appendQueryStringPair(StringBuilder b, String key, Object value) {
    try {
      String k = URLEncoder.encode(key, "UTF-8");

      // A null value gives an empty one, "key=".
      String v = "";
      if (value != null)
        v = URLEncoder.encode(value.toString(), "UTF-8");

      // Only the first pair goes in without a separator, so chaining calls yields "a=1&b=2".
      if (b == null)
        b = new StringBuilder();
      else
        b.append("&");

      b.append(k);
      b.append("=");
      b.append(v);
    } catch (UnsupportedEncodingException e1) {
      // On failure the builder is returned unchanged, and it may still be null.
      e1.printStackTrace();
    }

    return b;
  }

  public static String appendQueryStringPair(String url, String key, String value) {
    try {
      String k = URLEncoder.encode(key, "UTF-8");
      String v = URLEncoder.encode(value, "UTF-8");

      url = appendQueryString(url, k + "=" + v);
    } catch (UnsupportedEncodingException e1) {
      e1.printStackTrace();
    }
    return url;
  }

  /** appends a query string to the URL. */
  public static String appendQueryString(String url, String queryString){
    // A null url gives just "?"+queryString.
    if (url == null)
      return "?" + queryString;

    if (url.endsWith("?"))
      return url + queryString;

    if (url.contains("?"))
      return url + "&" + queryString;

    return url + "?" + queryString;
  }

  /**
   * slightly unclean: here we also count a slash in form "/?" directly before the query string as trailing slash.
   */
  public static boolean hasTrailingSlash(String url) {
    if (url.contains("/?"))
      return true;

    if (url.endsWith("/"))
      return true;

    return false;
  }

  /** append a trailing slash for the path component, either at the end of the url, or before the query string, ensure it is at the right position
   * @param url
   * @return the url append a "/" if not already present or if a query string is present (then we need to append at the right position before the "?" like  "http://server/some/path/?foo=bar")
   */
  public static String appendTrailingSlash(String url) {
    if (hasTrailingSlash(url))
      return url;

    if (url.contains("?"))
      return url.replace("?", "/?");

    return url + "/";
  }

  public static String deleteTrailingSlash(String url) {
    if (!hasTrailingSlash(url))
      return url;

    if (url.contains("?"))
      return url.replace("/?", "?");

    return url.substring(0, url.length() - 1);
  }

  /** append a trailing slash if the url has an empty path component
   * @param url
   * @return the url with a "/" as path if the path was empty, otherwise the unchanged url
   */
  public static String normalizePath(String url) {
    URI uri = URI.create(url);
    String path = uri.getPath();
    if (path.length() == 0)
      return appendTrailingSlash(url);
    return url;
  }

  /**
   * Returns null instead of throwing when url is not a valid URI.
   */
  public static URI createURI(String url) {
    URI uri = null;
    try {
      uri = new URI(url);
    } catch (URISyntaxException e) {
      e.printStackTrace();
    }
    return uri;
  }

}
