/*
 * Turns an item id and a node code into a short link, and parses the encoded pair back into a
 * UriModel. Both numbers are written in the nested Base61 positional system over a fixed alphabet
 * and joined by the letter R.
 */
package uk.garralix.visionflix.util;

import uk.garralix.common.network.response.UriModel;

public class NodeItemUtil {
    public static String encoder(String id, String nodeCode) {
        // substring(4) drops a four-character prefix, so "ITM-123" encodes 123; decoder adds
        // "ITM-" back.
        String encodedId = Base61.fromBase10(id.substring(4));
        String encodedNodeCode = Base61.fromBase10(nodeCode);
        return "http://www.shortlink.example/i/" + encodedId + 'R' + encodedNodeCode;
    }

    public static UriModel decoder(String url) {
        try {
            // Only the first two pieces are read, and any exception, such as a missing second
            // piece, becomes IllegalArgumentException.
            String[] parts = url.split("R");
            String id = parts[0];
            String nodeCode = parts[1];
            UriModel model = new UriModel();
            model.setItemID("ITM-" + Base61.toBase10(id));
            model.setNodeCode(Base61.toBase10(nodeCode) + "");
            return model;
        } catch (Exception e) {
            throw new IllegalArgumentException("URL IS WRONG");
        }
    }

    public static class Base61 {
        private static final String ALPHABET = "VXb278P9QopDa34rsGHIJLM6vhiKWYZjetSTUudEFfg1wqlCxyzABk05OmnNc";
        private static final int BASE = ALPHABET.length();

        public static String fromBase10(int i) {
            int num = i;
            StringBuilder sb = new StringBuilder("");
            // Zero maps to the first alphabet character; a negative number skips the loop and
            // gives an empty string.
            if (num == 0) {
                return String.valueOf(ALPHABET.charAt(0));
            }
            while (num > 0) {
                num = fromBase10(num, sb);
            }
            return sb.reverse().toString();
        }

        public static String fromBase10(String i) {
            int num = Integer.valueOf(i);
            return fromBase10(num);
        }

        /**
         * Appends the least significant digit and returns the quotient, so digits come out in
         * reverse order and are reversed at the end.
         */
        private static int fromBase10(int i, StringBuilder sb) {
            int rem = i % BASE;
            sb.append(ALPHABET.charAt(rem));
            return i / BASE;
        }

        public static int toBase10(String num) {
            // After the reversal, index i holds the digit of weight BASE^i, so a two-character
            // input xy gives indexOf(x)*BASE + indexOf(y).
            return toBase10(new StringBuilder(num).reverse().toString().toCharArray());
        }

        private static int toBase10(char[] ca) {
            int num = 0;
            for (int i = ca.length - 1; i >= 0; i--) {
                num += toBase10(ALPHABET.indexOf(ca[i]), i);
            }
            return num;
        }

        private static int toBase10(int index, int i) {
            return index * (int) Math.pow(BASE, i);
        }
    }

}
