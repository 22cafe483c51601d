/*
 * Builds the JSON envelopes for request and response messages passed between packages, with the
 * sensitive part encrypted. Each builder puts the secret fields into an inner object, serialises
 * it to JSON and encrypts it with a Cipher created lazily from the KeyStore key. The result goes
 * under "data", beside plain routing fields and the key id. The other static helpers produce
 * nonces and hex SHA-1 hashes, which are used for signing keys and account keys.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.content.pm.Signature;

import com.briroto.android.core.GFactory;
import com.briroto.android.core.GValue;
import com.briroto.android.hal.serial.Cipher;
import com.briroto.android.hal.serial.Hex;
import com.briroto.android.json.JsonUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Builds the encrypted request and response messages exchanged between packages.
 */
class
ApiMessages
{
    /**
     * Builds an API request message.
     *
     * @param  context  Application context for getting package name.
     * @param  server   Server from which the request originated.
     * @param  key      API key of the requester.
     * @param  secret   Agent specific secret key.
     * @return The API request message string.
     */
    public static String
    buildRequest(
        Context context,
        String server,
        String key,
        String secret) throws Exception
    {
        // ENCRYPTED DATA
        GValue code = GFactory.createIntValue(2);
        // These two values appear only inside the encrypted "data" field.
        code.put("requester_api_key", key);
        code.put("secret",            secret);

        GValue message = GFactory.createIntValue(2);
        // Package, server and key id stay unencrypted at the top level of the message.
        message.put("requester_package",    context.getPackageName());
        message.put("requester_server",     server);
        message.put("requester_key_id",     KeyStore.getKeyId());
        message.put("data",                 encrypt(JsonUtils.toJsonString(code)));
        return JsonUtils.toJsonString(message);
    }

    /**
     * Builds an API response message.
     *
     * @param  context       Application context for getting package name.
     * @param  request       Request message object.
     * @param  requesterKeys Hashes of package's signing keys.
     * @param  apiKey        API key from package.
     * @param  account       Account information to authorize for sharing.
     * @return The API response message string.
     */
    public static String
    buildResponse(
        Context context,
        GValue request,
        String[] requesterKeys,
        String apiKey,
        GValue account) throws Exception
    {
        // Flatten requester keys into array node
        GValue keys = GFactory.createIntValue(1);
        // Adds one entry per signing-key hash, in the given order. An empty array yields an empty
        // list, and a null array throws on length.
        for (int ii = 0; ii < requesterKeys.length; ++ii)
        {
            keys.addNull(requesterKeys[ii]);
        }

        // ENCRYPTED DATA
        GValue code = GFactory.createIntValue(2);
        code.put("type",                "ipc");
        // The whole request object is nested, so it travels inside the encrypted part of the
        // response.
        code.putValue("request",               request);
        code.putValue("requester_signatures",  keys);
        code.put("responder_package",   context.getPackageName());
        code.put("responder_api_key",   apiKey);
        code.putValue("responder_account",     account);

        GValue message = GFactory.createIntValue(2);
        message.put("responder_key_id", KeyStore.getKeyId());
        message.put("data",             encrypt(JsonUtils.toJsonString(code)));
        return JsonUtils.toJsonString(message);
    }

    /**
     * Created by the first encrypt call and reused for every later message, so the encryption key
     * is read from KeyStore only once.
     */
    private static Cipher cipher = null;

    /**
     * Encrypts a string.
     *
     * @param  str   String to encrypt.
     * @return Encrypted version of input string.
     */
    private static String
    encrypt(
        String str
    ) throws Exception
    {
        if (null == cipher)
        {
            // If constructing the Cipher throws, cipher stays null and the next call tries again.
            cipher = new Cipher(KeyStore.getEncryptionKey());
        }

        return cipher.encrypt(str);
    }

    /**
     * Generates a random nonce, falling back to the current time.
     *
     * @return The nonce as a hex string.
     */
    public static String
    generateNonce() throws Exception
    {
        try
        {
            // If we can, generate a random number
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            // Eight random bytes from SHA1PRNG; any failure to get or run the generator falls
            // through to the time-based value.
            byte[] numbers = new byte[8];
            random.nextBytes(numbers);
            return Hex.encode(numbers, 16);
        }
        catch (Throwable ignore)
        {
        }

        // The fallback is the current time in milliseconds as hex, so two calls within the same
        // millisecond return the same value.
        return Long.toHexString(System.currentTimeMillis());
    }

    /**
     * Get array of SHA1 hashes of array of signatures.
     *
     * @param  signatures  Array of package signatures.
     * @return Array of SHA1 hashes in hex of supplied signatures.
     */
    public static String[]
    getSignatureHashes(
        Signature[] signatures
    ) throws Exception
    {
        // The output is parallel to the input: hashes[i] is the hex SHA-1 of the bytes of
        // signatures[i].
        String[] hashes = new String[signatures.length];
        for (int ii = 0; ii < signatures.length; ++ii)
        {
            hashes[ii] = sha1Hex(signatures[ii].toByteArray());
        }
        return hashes;
    }

    /**
     * Get just the hex string for the SHA1 hash of a byte array.
     *
     * @param bytes The input bytes to hash.
     * @return The SHA1 of the bytes as a hex string.
     */
    public static String
    sha1Hex(
        byte[] bytes
    ) throws Exception
    {
        // SHA-1 produces a 20-byte digest that Hex.encode turns into text; empty input is still
        // hashed.
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(bytes, 0, bytes.length);
        return Hex.encode(sha1.digest(), 0);
    }
}
