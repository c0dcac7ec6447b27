/*
 * Static string helpers: a keyed RC4-style encode and decode with expiry and integrity checks,
 * count formatting with k and w suffixes, clipboard copy, regex validators, lowercase MD5 hex and
 * integer parsing. rc4Crypt depends on md5 and currentTimeToken, and every validator goes through
 * matchesRegex, which rejects null and empty input.
 */
package com.pelnotia.gamebox.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;

import com.pelnotia.gamebox.R;
import com.pelnotia.gamebox.base.AppContext;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

public class StringUtils {


    /**
     * @param data   原始数据
     * @param key    自定义密匙
     * @param encode true表示加密，false表示解密
     * @param expire 生命周期(0表示无限制)
     */
    public static String rc4Crypt(String data, String key, boolean encode, int expire) {
        // 随机密钥长度
        // 加入随机密钥，可以令密文无任何规律，即便是原文和密钥完全相同，加密结果也会每次不同，增大破解难度。
        int ckey_length = 16;

        // 密匙a会参与加解密
        String keya = md5(md5(key).substring(0, 16));
        // 密匙b会用来做数据完整性验证
        String keyb = md5(md5(key).substring(16, 32));
        // 密匙c用于变化生成的密文
        String timeHash = StringUtils.md5(currentTimeToken());
        // When encoding, keyc is the last 16 hex chars of an MD5 of the current time, and it is
        // prefixed to the output. When decoding, it is read back from the first 16 characters, so
        // input shorter than 16 throws.
        String keyc = encode ? timeHash.substring(timeHash.length() - ckey_length) : data.substring(0, ckey_length);
        // 参与运算的密匙
        String cryptkey = keya + StringUtils.md5(keya + keyc);
        // cryptkey is two 32-char MD5 hex strings, so key_length is 64.
        int key_length = cryptkey.length();

        // 明文，前10位用来保存时间戳，解密时验证数据有效性，10到26位用来保存keyb(密匙b)，解密时会通过这个密匙验证数据完整性
        // 如果是解码的话，会从第$ckey_length位开始，因为密文前$ckey_length位保存 动态密匙，以保证解密正确
        long currentTime = System.currentTimeMillis() / 1000;
        byte[] dataPart;
        int string_length;
        if (encode) {
            // The plaintext is a 10-digit, zero-padded expiry in epoch seconds (0 means no limit),
            // then 16 hex chars of md5(data + keyb), then the data; e.g. expire 3600 stores
            // currentTime + 3600.
            long timested = expire != 0 ? expire + currentTime : 0;
            String expire_str = String.format(Locale.getDefault(), "%010d", timested);
            dataPart = (expire_str + StringUtils.md5(data + keyb).substring(0, 16) + data).getBytes(StandardCharsets.UTF_8);
        } else {
            // Everything after the 16-char keyc is Base64-decoded into the bytes to decrypt.
            dataPart = Base64.decode(data.substring(ckey_length).getBytes(), Base64.DEFAULT);
        }
        string_length = dataPart.length;

        int[] box = new int[256];
        int[] rndkey = new int[256];

        // 产生密匙簿
        for (int i = 0; i < 256; i++) {
            box[i] = i;
            // Cycles the 64 key chars, so rndkey[70] takes cryptkey.charAt(6).
            rndkey[i] = cryptkey.charAt(i % key_length);
        }

        int j = 0;
        // 用固定的算法，打乱密匙簿
        for (int i = 0; i < 256; i++) {
            j = (j + box[i] + rndkey[i]) % 256;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }

        int a = 0;
        j = 0;
        byte[] result = new byte[string_length];

        // 核心加解密部分
        for (int i = 0; i < string_length; i++) {
            a = (a + 1) % 256;
            j = (j + box[a]) % 256;
            int tmp = box[a];
            box[a] = box[j];
            box[j] = tmp;
            // 从密匙簿得出密匙进行异或
            result[i] = (byte) (dataPart[i] ^ (box[(box[a] + box[j]) % 256]));
        }
        if (encode) {
            return keyc + new String(Base64.encode(result, Base64.DEFAULT)).replace("", "");
        } else {
            String s = new String(result, StandardCharsets.UTF_8);
            // A non-numeric prefix, which is what a wrong key usually produces, throws
            // NumberFormatException instead of returning "".
            int time = Integer.parseInt(s.substring(0, 10));
            // Accepted only if the expiry is 0 or still in the future and the stored 16-char hash
            // matches one recomputed over the rest; expired and altered data both give "".
            if ((time == 0 || (time - currentTime) > 0) && (s.substring(10, 26).compareTo(StringUtils.md5(s.substring(26) + keyb).substring(0, 16)) == 0)) {
                return s.substring(26);
            } else {
                return "";
            }
        }
    }

    public static String formatCount(int count) {
        return formatCountWithDigits(count, 1);
    }

    /**
     * Values of 1000 and above are divided by 1000 (k) or 10000 (w) and truncated to the given
     * digits. For example, 1999 gives "1.9k" and 12345 gives "1.2w"; smaller and negative counts
     * are printed as they are.
     */
    public static String formatCountWithDigits(int count, int digits) {
        if (1000 <= count) {
            boolean isW = (10000 <= count);
            double result = isW ? count / 10000.0 : count / 1000.0;
            DecimalFormat format = new DecimalFormat();
            format.setGroupingSize(0);
            format.setRoundingMode(RoundingMode.FLOOR);
            format.setMaximumFractionDigits(digits);
            String r = format.format(result);
            return r + (isW ? "w" : "k");
        }
        return String.valueOf(count);
    }

    public static void copyToClipboard(CharSequence src) {
        ClipboardManager cb = (ClipboardManager) AppContext.getApplication().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // With a null text or no clipboard service, nothing is copied and no toast is shown.
        if (cb != null && src != null) {
            cb.setPrimaryClip(ClipData.newPlainText("", src));
            ToastUtils.showResText(R.string.tip_copy_str_success);
        }
    }

    /**
     * Fractional seconds, a space, then whole seconds; e.g. now = 1234567 ms gives about "0.567
     * 1234".
     */
    private static String currentTimeToken() {
        long now = System.currentTimeMillis();
        long ts = now / 1000;
        double ms = now / 1000d;
        return String.valueOf(ms - ts) + ' ' + ts;
    }

    public static boolean isValidPhone(CharSequence s) {
        // Eleven digits starting with 1 and then 3–9.
        return matchesRegex("^1[3-9]\\d{9}$", s);
    }

    public static boolean isValidEmail(CharSequence s) {
        return matchesRegex("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
    }

    public static boolean isValidUrl(CharSequence s) {
        return matchesRegex("^(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$", s);
    }

    public static boolean matchesRegex(String pattern, CharSequence s) {
        // Pattern.matches compiles the pattern on every call and needs the whole input to match.
        return s != null && s.length() > 0 && java.util.regex.Pattern.matches(pattern, s);
    }

    public static boolean isValidIdCard(CharSequence s) {
        // Either 17 digits plus a digit or X/x, or 15 digits; no checksum is verified.
        return matchesRegex("^\\d{17}[\\dXx]$|^\\d{15}$", s);
    }

    public static boolean isValidPassword(CharSequence s) {
        // Six to 16 ASCII letters or digits, with no other characters.
        return matchesRegex("^[A-Za-z0-9]{6,16}$", s);
    }

    public static boolean isValidNumber(CharSequence s) {
        return matchesRegex("^\\d+$", s);
    }

    public static boolean isValidName(CharSequence s) {
        // Two or more characters from the CJK range U+4E00–U+9FA5 or the middle dot.
        return matchesRegex("^[\\u4e00-\\u9fa5·]{2,}$", s);
    }

    /**
     * Null, empty and all-whitespace strings count as blank.
     */
    public static boolean isBlank(String str) {
        if (str == null) return true;
        for (int i = 0, len = str.length(); i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) return false;
        }
        return true;
    }

    public static String md5(String string) {
        if (string == null) return null;

        byte[] hash;

        try {
            // Uses the platform default charset, so non-ASCII input hashes differently under other
            // charsets.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        StringBuilder hex = new StringBuilder();

        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero so the result is always 32 lowercase hex
            // chars.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }

        return hex.toString();
    }

    /**
     * Null or malformed input returns defValue after printing the stack trace.
     */
    public static int parseIntOrDefault(String str, int defValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
