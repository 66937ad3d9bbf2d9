/*
 * Holds the charset the codec uses to turn its alphabet string into bytes.
 */
package org.apache.a.a;

import java.nio.charset.Charset;

/**
 * Charsets used by the codec classes; f is UTF-8.
 */
public class a_2 {

    public static final Charset f = Charset.forName("UTF-8");

}
