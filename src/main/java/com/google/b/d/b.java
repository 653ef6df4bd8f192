/*
 * Rewrites the reader's pending state code in place: an h reader is handed to its own o(), and any
 * other reader has code 13 turned into 9, 12 into 8, and 14 into 10.
 */
package com.google.b.d;

import com.google.b.b.a.h;
import com.google.b.b.u;

final class b extends u {
    @Override
    public void a(a_2 reader) {
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        int i = reader.i;
        // Zero means no code is held yet, so access$2700 computes one before the mapping. Any code
        // other than the three throws IllegalStateException.
        if (i == 0) {
            i = a_2.access$2700(reader);
        }
        if (i == 13) {
            reader.i = 9;
            return;
        }
        if (i == 12) {
            reader.i = 8;
            return;
        }
        if (i == 14) {
            reader.i = 10;
            return;
        }
        throw new IllegalStateException("Expected a name but was " + reader.f() + "  at line " + reader.v() + " column " + reader.w() + " path " + reader.q());
    }
}
