/*
 * Percent-encodes only <, >, -, /, : and space, and copies every other character unchanged, so =
 * and & keep their query meaning. For example, "a b/c" becomes "a%20b%2Fc".
 */
package com.LorraTec.sdk;

/**
 * Class that processes the HTTP URL
 */
public class UrlEncoder {

    /**
     * Change the data to URL format
     */
    public static String urlEncode(String s) {
        StringBuffer stringbuffer = new StringBuffer();
        // Each escaped character adds two extra characters to the output.
        for (int i = 0; i < s.length(); i++) {
            char c;
            switch (c = s.charAt(i)) {
                case '<':
                    stringbuffer.append("%3C");
                    break;

                case '>':
                    stringbuffer.append("%3E");
                    break;

                case '-':
                    stringbuffer.append("%2D");
                    break;

                case '/':
                    stringbuffer.append("%2F");
                    break;

                case ':':
                    stringbuffer.append("%3A");
                    break;

                case ' ':
                    stringbuffer.append("%20");
                    break;

                default:
                    stringbuffer.append(c);
                    break;
            }
        }
        return stringbuffer.toString();
    }

}
