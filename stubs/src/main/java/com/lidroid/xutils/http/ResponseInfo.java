// Stand-in for xUtils 2's ResponseInfo (the library is not served on Maven Central):
// the result of a request (the body as a String, or the downloaded File).
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only the result is kept here, while xUtils 2's ResponseInfo also carries the status code,
     * reason phrase and content headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
