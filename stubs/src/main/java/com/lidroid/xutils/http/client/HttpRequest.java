// Stand-in for xUtils 2's HttpRequest (the library is not served on Maven Central): only its method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST exist here, while xUtils 2's HttpMethod also has PUT, DELETE, HEAD and
         * others.
         */
        GET, POST
    }
}
