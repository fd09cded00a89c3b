/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here: a fresh RSA key pair for
 * CreateKeyPair, given as EC2 gives it: the fingerprint (colon-separated hex SHA-1 of the private
 * key's PKCS#8 DER) and the private key in PEM ("BEGIN RSA PRIVATE KEY", PKCS#1, 64-char lines).
 */
package com.talleno.studio.stubs.ec2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.StringJoiner;

record KeyMaterial(String fingerprint, String pem) {

    static KeyMaterial generate() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            byte[] pkcs8 = generator.generateKeyPair().getPrivate().getEncoded();
            StringJoiner fingerprint = new StringJoiner(":");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(pkcs8))
                fingerprint.add(String.format("%02x", b & 0xff));
            String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                    .encodeToString(rsaPrivateKey(pkcs8));
            return new KeyMaterial(fingerprint.toString(),
                    "-----BEGIN RSA PRIVATE KEY-----\n" + body + "\n-----END RSA PRIVATE KEY-----");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot make an RSA key", e);
        }
    }

    /**
     * The PKCS#1 RSAPrivateKey inside a PKCS#8 PrivateKeyInfo, which is
     * SEQUENCE { INTEGER version, SEQUENCE algorithm, OCTET STRING privateKey }.
     */
    private static byte[] rsaPrivateKey(byte[] pkcs8) {
        int[] at = { 0 };
        header(pkcs8, at, 0x30);
        int version = header(pkcs8, at, 0x02);
        at[0] += version;
        int algorithm = header(pkcs8, at, 0x30);
        at[0] += algorithm;
        int length = header(pkcs8, at, 0x04);
        return Arrays.copyOfRange(pkcs8, at[0], at[0] + length);
    }

    /** Reads a DER tag (which must be the one given) and length; leaves at[0] on the content. */
    private static int header(byte[] der, int[] at, int tag) {
        if ((der[at[0]++] & 0xff) != tag)
            throw new IllegalStateException("Unexpected DER tag in the private key");
        int length = der[at[0]++] & 0xff;
        if (length > 0x7f) {
            int bytes = length & 0x7f;
            length = 0;
            for (int i = 0; i < bytes; i++)
                length = (length << 8) | (der[at[0]++] & 0xff);
        }
        return length;
    }
}
