/*
 * Converts between strings and byte arrays with the Charset constant a_2.f; null passes through as
 * null in both directions.
 */
package org.apache.a.a.a;

import java.nio.charset.Charset;

import org.apache.a.a.a_2;

public class c {

    public static String a(final byte[] bytes) {
        return a(bytes, a_2.f);
    }

    private static String a(final byte[] bytes, final Charset charset) {
        return bytes == null ? null : new String(bytes, charset);
    }

    public static byte[] a(final String string) {
        return a(string, a_2.f);
    }

    private static byte[] a(final String string, final Charset charset) {
        return string == null ? null : string.getBytes(charset);
    }

}
