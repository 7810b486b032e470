package util;

import java.nio.charset.StandardCharsets;

/**
 * Body encoding of the protocol's posts: the JSON text as UTF-8 bytes.
 */
public class Codec {
    public static byte[] encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
