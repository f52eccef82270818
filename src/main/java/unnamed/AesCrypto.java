/*
 * Decrypts AES data supplied as a hex string and returns the plaintext as a String, in either the
 * platform default charset or ISO-8859-1. Both String methods share one pipeline: hexToBytes turns
 * the hex text into ciphertext bytes, toAesKey cuts a 128-bit key, and decryptBytes runs the
 * Cipher.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static String decryptToString(String encrypted, String key)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The first argument supplies the key bytes, via getBytes in the default charset, and the
        // second is the hex ciphertext; new String decodes the plaintext with the default charset.
        return new String(decryptBytes(toAesKey(encrypted.getBytes()), hexToBytes(key)));
    }

    public static String decryptToLatin1String(String encrypted, String key)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(decryptBytes(toAesKey(encrypted.getBytes()), hexToBytes(key)), "iso-8859-1");
    }

    /**
     * Plain "AES" takes the provider's default mode and padding; data that does not decrypt under
     * key throws BadPaddingException or IllegalBlockSizeException.
     */
    public static byte[] decryptBytes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(data);
    }

    public static byte[] toAesKey(byte[] raw) {
        // Generate a 128 bits AES key
        SecretKeySpec skeySpec = new SecretKeySpec(raw, 0, 128/8, "AES");
        return skeySpec.getEncoded();
    }

    public static byte[] hexToBytes(String str) {
        // Two hex digits make each byte and an odd trailing digit is dropped, so "0aff1" gives
        // {0x0a, (byte) 0xff}, and 0xff becomes -1 after the cast; a non-hex pair throws
        // NumberFormatException.
        byte[] val = new byte[str.length() / 2];
        for (int i = 0; i < val.length; i++) {
            int index = i * 2;
            int j = Integer.valueOf(str.substring(index, index + 2), 16);
            val[i] = (byte) j;
        }

        return val;
    }
}
