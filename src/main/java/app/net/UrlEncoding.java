package app.net;

import java.nio.charset.Charset;

/**
 * Percent-encodes the parts of a URI that UrlBuilder writes from their decoded form (httpclient's
 * URLEncodedUtils keeps these encoders to itself): letters, digits and the characters a part allows
 * stay, every other byte of the text in the given charset becomes %XX.
 */
final class UrlEncoding {
    private static final String UNRESERVED = "-_.~";
    private static final String PUNCT = ",;:$&+=";

    static String encodeUserInfo(String content, Charset charset) {
        return encode(content, charset, UNRESERVED + PUNCT);
    }

    static String encodePath(String content, Charset charset) {
        return encode(content, charset, UNRESERVED + PUNCT + "/@");
    }

    static String encodeUric(String content, Charset charset) {
        return encode(content, charset, UNRESERVED + "!*'();/?:@&=+$,[]");
    }

    private static String encode(String content, Charset charset, String safe) {
        StringBuilder sb = new StringBuilder();
        for (byte b : content.getBytes(charset)) {
            int c = b & 0xff;
            if (c < 128 && (Character.isLetterOrDigit(c) || safe.indexOf(c) >= 0)) {
                sb.append((char) c);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            }
        }
        return sb.toString();
    }
}
