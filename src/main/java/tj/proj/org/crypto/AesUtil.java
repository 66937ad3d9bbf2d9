/*
 * Wraps a single AES/CBC/PKCS5Padding routine for strings. encrypt turns the text into bytes and
 * encrypts them with a key and IV from fixed string literals. It then passes the ciphertext
 * through org.apache.a.a.a.a.a and decodes that as UTF-8. decrypt runs the reverse path with the
 * same key and IV. Both directions meet in crypt, which builds a new Cipher on every call.
 */
package tj.proj.org.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static String CHARSET_NAME = "UTF-8";
    private static String SHA1_ALGORITHM = "SHA1";

    /**
     * 加密
     *
     * @param originContent 原始字符串
     * @return 加密后的
     */
    public static String encrypt(String originContent) throws Exception {

        byte[] key = "AES_KEY_16_BYTES".getBytes();
        // Encoded with the platform default charset while decryptBytes decodes with UTF-8, so text
        // round-trips when the default is UTF-8, as it is on Android.
        byte[] input = originContent.getBytes();
        byte[] iv = "0102030405060708".getBytes();

        input = AesUtil.encryptBytes(input, key, iv);
        byte[] base64Input = org.apache.a.a.a.a.a(input);
        String base64Output = new String(base64Input, CHARSET_NAME);
        return base64Output;
    }

    /**
     * 加密
     *
     * @param originContent 原始数组
     * @return 加密后的
     */
    public static byte[] encryptBytes(byte[] originContent, byte[] secretKey, byte[] iv) {
        return AesUtil.crypt(originContent, secretKey, iv, Cipher.ENCRYPT_MODE);
    }

    /**
     * 核心加解密方法
     */
    private static byte[] crypt(byte[] input, byte[] key, byte[] iv, int opmode) {
        byte[] retVal = null;
        try {
            // A fresh key spec, IV spec and Cipher per call means no cipher state is shared
            // between calls or threads.
            SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            // PKCS5 padding always adds 1 to 16 bytes: 5 input bytes encrypt to 16, and exactly 16
            // encrypt to 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, skeyspec, ivspec);

            retVal = cipher.doFinal(input); //one-shot
        } catch (GeneralSecurityException ex) {
        }
        return retVal;
    }

    /**
     * 解密
     *
     * @param base64Content 密文
     * @return 原文
     */
    public static String decrypt(String base64Content) throws Exception {
        // Key bytes are taken as UTF-8 here and with the default charset in encrypt; for this
        // ASCII literal both give the same bytes.
        byte[] secretKey = "AES_KEY_16_BYTES".getBytes(CHARSET_NAME);
        byte[] iv = "0102030405060708".getBytes();
        // The input string is converted by org.apache.a.a.a.a.a into the ciphertext bytes handed
        // to decryptBytes.
        byte[] base64StrData = org.apache.a.a.a.a.a(base64Content);
        String resultData = AesUtil.decryptBytes(base64StrData, secretKey, iv);
        return resultData;
    }

    /**
     * 解密
     */
    public static String decryptBytes(byte[] content, byte[] secretKey, byte[] iv) throws Exception {
        byte[] result = crypt(content, secretKey, iv, Cipher.DECRYPT_MODE);
        return new String(result, CHARSET_NAME);
    }

}
