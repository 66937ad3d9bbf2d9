/*
 * Encodes bytes to Base64 text and decodes it back in a streaming way. Each call of the overriding
 * a or b feeds one slice of input, and the unfinished group is kept in the b.a context, so input
 * may arrive in pieces. Encoding packs three bytes into 24 bits in context.a and writes four table
 * characters; decoding packs four 6-bit values and writes three bytes. A call with a negative
 * inAvail marks the end: leftover bits are flushed, and later calls do nothing.
 */
package org.apache.a.a.a;

/**
 * Base64 codec (standard alphabet, '=' padding, no line breaks) on the block codec b.
 */
public class a extends b {

    private static final byte[] ENCODE_TABLE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(org.apache.a.a.a_2.f);

    /**
     * Reverse of ENCODE_TABLE for byte values 0 to 127; -1 marks bytes outside the alphabet.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        java.util.Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte) i;
        }
    }

    public a() {
        super(3, 4, 0, 0);
    }

    public static byte[] a(byte[] binaryData) {
        // A fresh codec per call, so no context is shared between calls.
        return new org.apache.a.a.a.a().c(binaryData);
    }

    public static byte[] a(String base64String) {
        return new org.apache.a.a.a.a().b(base64String);
    }

    @Override
    void a(byte[] in, int inPos, int inAvail, b.a context) {
        if (context.f) {
            return;
        }
        if (inAvail < 0) {
            context.f = true;
            if (context.h == 0) {
                return;
            }
            byte[] buffer = a(4, context);
            // One leftover byte gives two characters and two pads: 'M' (77) gives 77>>2 = 19 'T'
            // and (77<<4)&63 = 16 'Q', so "TQ==".
            if (context.h == 1) {
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 2) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[(context.a << 4) & 0x3f];
                buffer[context.d++] = c_3;
                buffer[context.d++] = c_3;
            } else {
                // Two leftover bytes hold 16 bits, read as 6, 6 and 4 bits shifted up: "Ma"
                // (0x4D61) gives 'T', 'W', 'E' and one pad.
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 10) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 4) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[(context.a << 2) & 0x3f];
                buffer[context.d++] = c_3;
            }
            return;
        }
        for (int i = 0; i < inAvail; i++) {
            context.h = (context.h + 1) % 3;
            // Older bits move past bit 23, but the 0x3f masks read only the low 24 bits, so the
            // growing value does no harm.
            context.a = (context.a << 8) + (in[inPos++] & 0xff);
            if (context.h == 0) {
                byte[] buffer = a(4, context);
                // Example: "Man" is 0x4D616E, split into 19, 22, 5 and 46, which gives "TWFu".
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 18) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 12) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[(context.a >> 6) & 0x3f];
                buffer[context.d++] = ENCODE_TABLE[context.a & 0x3f];
            }
        }
    }

    @Override
    void b(byte[] in, int inPos, int inAvail, b.a context) {
        if (context.f) {
            return;
        }
        if (inAvail < 0) {
            context.f = true;
        }
        for (int i = 0; i < inAvail; i++) {
            byte[] buffer = a(3, context);
            byte octet = in[inPos++];
            // The first pad ends decoding, and anything after it is ignored, in later calls too.
            if (octet == c_3) {
                context.f = true;
                break;
            }
            // Characters outside the alphabet, such as line breaks, are skipped without being
            // counted.
            if (a(octet)) {
                context.h = (context.h + 1) % 4;
                context.a = (context.a << 6) + DECODE_TABLE[octet];
                if (context.h == 0) {
                    buffer[context.d++] = (byte) (context.a >> 16);
                    buffer[context.d++] = (byte) (context.a >> 8);
                    buffer[context.d++] = (byte) context.a;
                }
            }
        }
        // One leftover character writes nothing. Two give 12 bits whose top 8 are a byte: "TQ" is
        // 19*64+16 = 1232, and 1232>>4 = 77.
        if (context.f && context.h > 1) {
            byte[] buffer = a(3, context);
            if (context.h == 2) {
                buffer[context.d++] = (byte) (context.a >> 4);
            } else {
                buffer[context.d++] = (byte) (context.a >> 10);
                buffer[context.d++] = (byte) (context.a >> 2);
            }
        }
    }

    @Override
    protected boolean a(byte octet) {
        // Negative bytes (values 128 to 255) are rejected before they can index outside the
        // 128-entry table.
        return octet >= 0 && DECODE_TABLE[octet] != -1;
    }
}
