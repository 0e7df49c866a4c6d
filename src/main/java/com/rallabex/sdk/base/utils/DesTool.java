/*
 * Encrypts and decrypts strings with a cipher keyed from the channel key in MetaManager. getCipher
 * builds a new Cipher on each call, so no cipher state is shared between calls. encrypt and
 * decrypt return "" for null input and for any caught exception instead of throwing.
 */
package com.rallabex.sdk.base.utils;

import android.util.Base64;

import com.rallabex.sdk.base.config.MetaManager;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 密码加解密：DES/ECB/PKCS5Padding，密钥为渠道密钥的前8字节，Base64 无换行
 */
public class DesTool {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private DesTool() {
    }

    private static Cipher getCipher(int mode) throws Exception {
        // Arrays.copyOf cuts the key bytes to 8 or pads them with zero bytes; for example, a
        // 5-byte key gets 3 zero bytes appended. A null channel key throws here, and the exception
        // is caught by encrypt or decrypt.
        byte[] key = Arrays.copyOf(MetaManager.instance().getChannelKey().getBytes("UTF-8"), 8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        return cipher;
    }

    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            // UTF-8 is used in both directions so that non-ASCII text comes back unchanged after a
            // round trip; NO_WRAP keeps the Base64 output on one line.
            byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.e("encrypt error: " + e.getMessage());
            return "";
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Input that is not valid Base64, or that fails padding after decryption, ends in the
            // catch and returns "".
            byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            LogUtil.e("decrypt error: " + e.getMessage());
            return "";
        }
    }
}
