// Stand-in for the utdid library's Base64 helper b (on android.util.Base64): a(bytes, flags)
// encodes, a(text) decodes (IllegalArgumentException on bad input).
package com.ta.utdid2.b.a;

import android.util.Base64;

public class b {

    public static String a(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] a(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
