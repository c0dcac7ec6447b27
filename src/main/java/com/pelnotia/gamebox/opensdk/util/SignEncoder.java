package com.pelnotia.gamebox.opensdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名编码：字节的 MD5，小写十六进制
 */
public final class SignEncoder {

    public static String encode(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // b & 0xFF maps the signed byte to 0–255, and values below 16 get a leading 0, so
                // 0x0A becomes "0a" and each byte gives two digits.
                if ((b & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the result is null.
            return null;
        }
    }
}
