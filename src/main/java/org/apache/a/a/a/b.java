/*
 * Abstract base for a block-based byte transform. Subclasses supply the two abstract stream
 * methods and the byte test a(byte), while this class owns a growable output buffer kept in a
 * per-run context a. A whole-array call creates a fresh context, feeds the input once, and calls
 * again with -1 available bytes to mark the end. It then copies whatever the buffer holds out
 * through c(...). e(byte[]) estimates output length from the block sizes and the optional line
 * chunking fixed in the constructor.
 */
package org.apache.a.a.a;

import java.util.Arrays;

public abstract class b {

    @Deprecated
    protected final byte b = 61;

    // pad byte
    protected final byte c_3;

    // unencoded block size
    private final int a;

    // encoded block size
    private final int e;

    // line length, 0 when not chunking
    protected final int d;

    // line separator length
    private final int f;

    /**
     * Uses '=' as the pad byte when none is given.
     */
    protected b(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength) {
        this(unencodedBlockSize, encodedBlockSize, lineLength, lineSeparatorLength, (byte) '=');
    }

    protected b(int unencodedBlockSize, int encodedBlockSize, int lineLength, int lineSeparatorLength, byte pad) {
        this.a = unencodedBlockSize;
        this.e = encodedBlockSize;
        // Chunking needs both a positive line length and a positive separator length; otherwise d
        // is 0 and e(byte[]) adds no separators.
        boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Line length is rounded down to whole encoded blocks. With encodedBlockSize 4, lineLength
        // 76 stays 76 and 78 becomes 76. A length below one block gives 0, which also turns
        // chunking off.
        this.d = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.f = lineSeparatorLength;
        this.c_3 = pad;
    }

    /**
     * Mutable state for one run through the stream methods; each whole-array call makes a new
     * instance, so no state carries over between runs.
     */
    static class a {
        // buffer
        byte[] c;

        // pos
        int d;
        // readPos
        int e;
        // eof
        boolean f;
        // currentLinePos
        int g;
        // modulus
        int h;

        // lbitWorkArea
        long b;

        // ibitWorkArea
        int a;
        @Override
        public String toString() {
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, "
                            + "modulus=%s, pos=%s, readPos=%s]", this.getClass().getSimpleName(), Arrays
                    .toString(c), g, f, a, b, h, d, e);
        }
    }

    /**
     * The first call allocates a() bytes and resets both positions. Later calls double the
     * capacity and copy the old contents, keeping d and e, so unread bytes stay valid.
     */
    private byte[] b(a context) {
        if (context.c == null) {
            context.c = new byte[a()];
            context.d = 0;
            context.e = 0;
        } else {
            byte[] b = new byte[context.c.length * 2];
            System.arraycopy(context.c, 0, b, 0, context.c.length);
            context.c = b;
        }
        return context.c;
    }

    protected int a() {
        return 8192;
    }

    /**
     * Bytes written but not yet read; 0 before any buffer exists or after c(...) has drained and
     * dropped it.
     */
    int a(a context) {
        return context.c != null ? context.d - context.e : 0;
    }

    abstract void a(byte[] input, int inPos, int inAvail, a context);

    protected abstract boolean a(byte octet);

    /**
     * Grows the buffer at most once per call, by a single doubling, when fewer than minCapacity
     * bytes remain after the write position d.
     */
    protected byte[] a(int minCapacity, a context) {
        if (context.c == null || context.c.length < context.d + minCapacity) {
            return b(context);
        }
        return context.c;
    }

    abstract void b(byte[] input, int inPos, int inAvail, a context);

    public byte[] b(String pArray) {
        return b(c.a(pArray));
    }

    /**
     * Null and empty arrays come back as the same reference. The second call, with -1, lets the
     * subclass flush partial blocks before the result is sized to the write position d.
     */
    public byte[] b(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final a context = new a();
        b(pArray, 0, pArray.length, context);
        b(pArray, 0, -1, context);
        final byte[] result = new byte[context.d];
        c(result, 0, result.length, context);
        return result;
    }

    /**
     * Copies at most bAvail unread bytes and advances e. Once everything written has been read,
     * the buffer is set to null, so the next call returns -1 if the end flag f is set and 0
     * otherwise.
     */
    int c(byte[] b, int bPos, int bAvail, a context) {
        if (context.c != null) {
            final int len = Math.min(a(context), bAvail);
            System.arraycopy(context.c, context.e, b, bPos, len);
            context.e += len;
            if (context.e >= context.d) {
                context.c = null;
            }
            return len;
        }
        return context.f ? -1 : 0;
    }

    public byte[] c(byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final a context = new a();
        a(pArray, 0, pArray.length, context);
        a(pArray, 0, -1, context);

        // Sized to the unread count, so the single c(...) call drains the whole buffer.
        byte[] buf = new byte[context.d - context.e];
        c(buf, 0, buf.length, context);
        return buf;
    }

    /**
     * True as soon as one byte equals the pad or passes a(byte); a null array gives false.
     */
    protected boolean d(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (byte element : arrayOctet) {
            if (c_3 == element || a(element)) {
                return true;
            }
        }
        return false;
    }

    public long e(byte[] pArray) {
        // Counts whole blocks, rounded up: with a = 3 and e = 4, a 10-byte array needs 4 blocks,
        // giving 16 bytes.
        long len = (long) ((pArray.length + a - 1) / a) * e;
        if (this.d > 0) {
            // Adds one separator per started line. Continuing the example with d = 76 and f = 2:
            // (16 + 75) / 76 = 1 line, so the total is 18.
            len += ((long) len + d - 1) / d * f;
        }
        return len;
    }

}
