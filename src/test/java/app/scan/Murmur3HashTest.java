/*
 * Compares Murmur3Hash.murmurHash3(data, offset, length, seed) with known MurmurHash3_x86_32
 * results and checks that the offset form reads only its own range.
 */
package app.scan;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Murmur3HashTest {
    @Test
    public void hashesLikeTheReferenceMurmur3() {
        // reference values of MurmurHash3_x86_32
        assertEquals(0, Murmur3Hash.murmurHash3(new byte[0], 0, 0, 0));
        // With empty input only the seed is mixed, so seed 1 gives a non-zero hash where seed 0
        // gives 0.
        assertEquals(0x514E28B7, Murmur3Hash.murmurHash3(new byte[0], 0, 0, 1));
        byte[] fox = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.UTF_8);
        assertEquals(0x2E4FF723, Murmur3Hash.murmurHash3(fox, 0, fox.length, 0));
        // an offset hashes only its range: 3 tail bytes
        byte[] padded = "xxabcdefg".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "abcdefg".getBytes(StandardCharsets.UTF_8);
        // Starting at index 2 skips the two x bytes, so both calls hash the same seven bytes: one
        // full four-byte block followed by the tail.
        assertEquals(Murmur3Hash.murmurHash3(plain, 0, 7, 42), Murmur3Hash.murmurHash3(padded, 2, 7, 42));
    }
}
