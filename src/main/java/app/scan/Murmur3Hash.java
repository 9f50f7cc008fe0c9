/*
 * Computes a 32-bit MurmurHash3 of len bytes of key starting at offset, mixed from seed. Full
 * 4-byte blocks are read little-endian and mixed into the hash, then 0 to 3 tail bytes are mixed
 * in, then the length is folded in with a final avalanche step. offset + len must not exceed
 * key.length, or an ArrayIndexOutOfBoundsException is thrown.
 */
package app.scan;

public final class Murmur3Hash {
    public static int murmurHash3(byte[] key, int offset, int len, int seed) {
        int h1 = seed;
        int c1 = -862048943;
        int c2 = 461845907;
        // len & -4 clears the low two bits; for len 10, eight bytes go through the block loop and
        // case 2 handles the last two.
        int roundedEnd = (len & -4) + offset;
        for (int i = offset; i < roundedEnd; i += 4) {
            // The top byte is not masked because shifting it left by 24 pushes any sign-extension
            // bits out of the int.
            int k = (key[i] & 255) | ((key[i + 1] & 255) << 8) | ((key[i + 2] & 255) << 16) | (key[i + 3] << 24);
            int k2 = (k * c1) << 15;
            h1 ^= (k2 | (k * c1) >>> 17) * c2;
            h1 = ((h1 << 13) | (h1 >>> 19)) * 5 + -430675100;
        }
        int k3 = 0;
        switch (len & 3) {
            case 1:
                k3 = (k3 & -256) | (key[roundedEnd] & 255);
                int k4 = k3 * c1;
                h1 ^= ((k4 << 15) | (k4 >>> 17)) * c2;
                break;
            case 2:
                k3 = (k3 & -65536) | ((key[roundedEnd + 1] & 255) << 8) | (key[roundedEnd] & 255);
                int k5 = k3 * c1;
                h1 ^= ((k5 << 15) | (k5 >>> 17)) * c2;
                break;
            case 3:
                k3 = ((key[roundedEnd + 2] & 255) << 16) | (k3 & -16777216) | ((key[roundedEnd + 1] & 255) << 8) | (key[roundedEnd] & 255);
                int k6 = k3 * c1;
                h1 ^= ((k6 << 15) | (k6 >>> 17)) * c2;
                break;
        }
        // len 0 skips both the loop and the switch, so the result depends only on seed.
        int h2 = h1 ^ len;
        int h3 = (h2 ^ (h2 >>> 16)) * -2048144789;
        int h4 = (h3 ^ (h3 >>> 13)) * -1028477387;
        return h4 ^ (h4 >>> 16);
    }
}
