/*
 * Computes 32-bit hashes of byte arrays and strings by running four Pearson hashes side by side
 * over one shared 259-entry lookup table. Each lane starts from a different table slot for the
 * first byte, and then folds in each later byte as table[lane ^ byte]. IntFunction.fromBytes joins
 * the four 8-bit lane results into the returned int. The table is built and checked once when the
 * class loads, and both hash methods only read it.
 */
package com.sap.xscript.compiler;

import com.sap.xscript.core.Assert;
import com.sap.xscript.core.ByteFunction;
import com.sap.xscript.core.IntFunction;
import com.sap.xscript.core.StringFunction;
import com.sap.xscript.data.IntArray;

abstract class PearsonHashing {
    /**
     * Built once at class load; entries 0 to 255 hold a permutation of the byte values and entries
     * 256 to 258 repeat the first three.
     */
    private static IntArray TABLE = initializeTable();

    public static int hashBinary(byte[] data) {
        int n = data.length;
        // Empty input hashes to 0 without touching the table.
        if (n == 0) {
            return 0;
        }
        IntArray t = TABLE;
        // Masking with 0xff turns a signed byte such as -1 into 255, so the start index lies in
        // 0..255.
        int b = data[0] & 0xff;
        int w = t.get(b);
        // Offsets 1 to 3 give each lane a different start; with b = 255 the lookups reach slots
        // 256 to 258, the copied entries.
        int x = t.get(b + 1);
        int y = t.get(b + 2);
        int z = t.get(b + 3);
        for (int i = 1; i < n; i++) {
            b = data[i] & 0xff;
            // Both operands lie in 0..255, so w ^ b does too, and the lookup never needs the extra
            // slots.
            w = t.get(w ^ b);
            x = t.get(x ^ b);
            y = t.get(y ^ b);
            z = t.get(z ^ b);
        }

        return IntFunction.fromBytes(w, x, y, z);
    }

    public static int hashString(String text) {
        int n = text.length();
        if (n == 0) {
            return 0;
        }
        IntArray t = TABLE;
        int c = text.charAt(0);
        int b = c & 0xff;
        // A char has 16 bits, so a lies in 0..255; for U+0141, b is 0x41 and a is 0x01.
        int a = c >>> 8;
        int w = t.get(b);
        int x = t.get(b + 1);
        int y = t.get(b + 2);
        int z = t.get(b + 3);
        // The high byte is folded in only when it is nonzero, so a string whose chars are all
        // below 256 hashes exactly like hashBinary on those byte values.
        if (a != 0) {
            w = t.get(w ^ a);
            x = t.get(x ^ a);
            y = t.get(y ^ a);
            z = t.get(z ^ a);
        }
        for (int i = 1; i < n; i++) {
            c = text.charAt(i);
            b = c & 0xff;
            a = c >>> 8;
            w = t.get(w ^ b);
            x = t.get(x ^ b);
            y = t.get(y ^ b);
            z = t.get(z ^ b);
            if (a != 0) {
                w = t.get(w ^ a);
                x = t.get(x ^ a);
                y = t.get(y ^ a);
                z = t.get(z ^ a);
            }
        }

        return IntFunction.fromBytes(w, x, y, z);
    }

    private static IntArray initializeTable() {
        byte[]    bytes = StringFunction.toBinary("");
        IntArray count = new IntArray(256);
        IntArray table = new IntArray(259);
        for (int i = 0; i < 256; i++) {
            // Converted to 0..255 so it can index count and be compared with i.
            int b = ByteFunction.toUnsigned(bytes[i]);
            // Each entry must differ from its own index.
            Assert.isTrue (
                b != i,
                "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/core/PearsonHashing.xs:183:13"
            );
            // count marks presence rather than keeping a tally; a repeated value leaves some other
            // value unmarked, and the next loop catches that.
            count.set(b, 1);
            table.set(i, b);
        }

        // Every byte value must occur exactly once in the permutation.
        for (int j = 0; j < 256; j++) {
            Assert.isTrue (
                count.get(j) == 1,
                "/Users/home/builder/data/jenkins/prod-build18010/w/naasmobile-odata-core-framework/naas-mobile-com.sap.odata.core.framework-SP-REL-darwin_aarch64_ent_indirectshipment-darwin_aarch64_ent/src/main/xs/core/PearsonHashing.xs:190:13"
            );
        }

        // Repeat the first 3 entries so lookups at b + 1 .. b + 3 stay in range.
        for (int k = 0; k < 3; k++) {
            table.set(256 + k, table.get(k));
        }

        return table;
    }
}
