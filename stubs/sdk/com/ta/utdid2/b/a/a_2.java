// Stand-in for the utdid library's string transform a_2: b(key, s) XORs each char of s with the
// key's chars in turn, so b(key, b(key, s)) gives s back.
package com.ta.utdid2.b.a;

public class a_2 {

    public static String b(String key, String s) {
        if (s == null || key == null || key.length() == 0) {
            return s;
        }
        char[] out = new char[s.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (s.charAt(i) ^ key.charAt(i % key.length()));
        }
        return new String(out);
    }
}
