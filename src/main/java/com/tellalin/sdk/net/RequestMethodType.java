/*
 * HTTP methods that a request task selects through getMethodType.
 */
package com.tellalin.sdk.net;

public enum RequestMethodType {
    GET,
    POST
}
