/*
 * Builds a key from fixed-width fields. Each integer is padded to a set length, the fields are
 * signed with the certificate as the HMAC key, and the hex signature is placed before the fields.
 */
package com.prineto.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the media channel key the video engine checks: version, an HMAC-SHA1 signature of the
 * fields with the app certificate, then the fields themselves.
 */
public class DynamicKey4 {

    private static final String VERSION = "004";
    private static final String MEDIA_CHANNEL_SERVICE = "APSS";

    public static String generateMediaChannelKey(String appID, String appCertificate, String channelName, int unixTs, int randomInt, long uid, int expiredTs) throws Exception {
        // Fixed widths keep the fields at known positions in the key. Example: unixTs 42 gives
        // "0000000042".
        String unixTsStr = String.format("%010d", unixTs);
        // Eight lowercase hex digits. Example: 255 gives "000000ff".
        String randomIntStr = String.format("%08x", randomInt);
        // The mask reads uid as unsigned 32 bits. Example: -1 becomes 4294967295, which is exactly
        // ten digits.
        String uidStr = String.format("%010d", uid & 0xFFFFFFFFL);
        String expiredTsStr = String.format("%010d", expiredTs);
        // The channel name and uid enter only the signed message, not the returned key.
        String signature = hmacSign(appCertificate,
                MEDIA_CHANNEL_SERVICE + appID + unixTsStr + randomIntStr + channelName + uidStr + expiredTsStr);
        return VERSION + signature + appID + unixTsStr + randomIntStr + expiredTsStr;
    }

    private static String hmacSign(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes("UTF-8"))) {
            // Formatter prints a negative byte as unsigned, so -1 gives "ff". The 20-byte
            // HMAC-SHA1 result becomes 40 hex characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
