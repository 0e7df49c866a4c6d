// Stand-in for the utdid library's string helper h: a(s) tells whether s is null or empty.
package com.ta.utdid2.b.a;

public class h {

    public static boolean a(String s) {
        return s == null || s.length() == 0;
    }
}
