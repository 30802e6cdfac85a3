// Stand-in for the Facebook SDK Graph request method.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
