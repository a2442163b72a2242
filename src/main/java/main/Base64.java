package main;

/**
 * Base64 for the score server's fields, handed on to java.util.Base64.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
