package com.briroto.android.hal.serial;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String encryption with a text key: AES-128/CBC/PKCS5 under the first 16 bytes of the key's
 * SHA-256, a fresh random IV in front of the cipher text, the whole in Hex's text form.
 */
public class Cipher
{
    private final SecretKeySpec key;
    private final SecureRandom random = new SecureRandom();

    public Cipher(String key) throws Exception
    {
        if (null == key) throw new IllegalArgumentException("no key");
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        this.key = new SecretKeySpec(digest, 0, 16, "AES");
    }

    public String encrypt(String text) throws Exception
    {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = aes.doFinal(text.getBytes("UTF-8"));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Hex.encode(out);
    }
}
