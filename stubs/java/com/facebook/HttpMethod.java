// Stand-in for the Facebook SDK (served only as an AAR): the HTTP method of a Graph request.
package com.facebook;

/**
 * Only GET exists here, whereas the SDK also has POST and DELETE.
 */
public enum HttpMethod {
    GET
}
