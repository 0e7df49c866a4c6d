/*
 * Wraps one key string and passes it, together with the input, to a_2.b in both directions. The
 * key is transformed once in the constructor by com.ta.utdid2.b.a.b.a with flag 0. b(String) then
 * decodes the result with com.ta.utdid2.b.a.b.a and returns null when h.a returns true or decoding
 * throws IllegalArgumentException.
 */
package com.ta.utdid2.device;

import com.ta.utdid2.b.a.h;

public final class e {

    private String a = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public e() {
        // The field is overwritten, so every later call uses the transformed value rather than the
        // literal.
        a = com.ta.utdid2.b.a.b.a(a.getBytes(), 0);
    }

    public final String a(String plain){
        return com.ta.utdid2.b.a.a_2.b(a, plain);
    }

    public final String b(String cipher){
        String plain = com.ta.utdid2.b.a.a_2.b(a, cipher);
        try {

            if (h.a(plain))
                return null;
            return new String(com.ta.utdid2.b.a.b.a(plain));
        } catch (IllegalArgumentException uee) {
        }
        return null;
    }

}
