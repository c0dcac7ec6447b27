package com.pelnotia.gamebox.helper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Base58 钱包地址校验 (Base58Check)
 */
public class Base58 {
    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

    /**
     * True when the address decodes as Base58 and its last 4 bytes equal the first 4 bytes of the
     * double SHA-256 of the rest.
     */
    public static boolean isValid(String address) {
        byte[] data = decode(address);
        if (data == null || data.length <= 4) return false;
        byte[] payload = Arrays.copyOfRange(data, 0, data.length - 4);
        byte[] checksum = Arrays.copyOfRange(sha256(sha256(payload)), 0, 4);
        return Arrays.equals(checksum, Arrays.copyOfRange(data, data.length - 4, data.length));
    }

    /**
     * Returns null for text with a character outside the alphabet. Each leading '1' is one
     * leading zero byte.
     */
    private static byte[] decode(String input) {
        BigInteger value = BigInteger.ZERO;
        BigInteger base = BigInteger.valueOf(58);
        for (int i = 0; i < input.length(); i++) {
            int digit = ALPHABET.indexOf(input.charAt(i));
            if (digit < 0) return null;
            value = value.multiply(base).add(BigInteger.valueOf(digit));
        }
        byte[] bytes = value.toByteArray();
        // toByteArray may add a sign byte
        if (bytes.length > 1 && bytes[0] == 0) bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        if (value.signum() == 0) bytes = new byte[0];
        int zeros = 0;
        while (zeros < input.length() && input.charAt(zeros) == '1') zeros++;
        byte[] result = new byte[zeros + bytes.length];
        System.arraycopy(bytes, 0, result, zeros, bytes.length);
        return result;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
