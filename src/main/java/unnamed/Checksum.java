package unnamed;

/**
 * The MD5 message digest of RFC 1321. BlockDigest hands it one little-endian word at a time; every
 * 16 words are one 64-step compression.
 */
public class Checksum extends BlockDigest {

    // T[i] = floor(2^32 * abs(sin(i + 1)))
    private static final int[] T = {
        0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
        0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
        0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
        0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
        0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
        0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
        0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
        0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391,
    };

    // Rotation per round (4 rows) and step within the round modulo 4.
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    // Round r takes word (START[r] + STEP[r] * i) mod 16 at step i.
    private static final int[] START = {0, 1, 5, 0};
    private static final int[] STEP = {1, 5, 3, 7};

    // F, G, H and I of the four rounds
    private final Base[] rounds = {new MixFunction(this), new SelectMix(this), new XorMix(this), new NotOrMix(this)};

    private final int[] state = new int[4];
    private final int[] words = new int[16];
    private int wordCount;

    public Checksum() {
        reset();
    }

    protected void processBlock(byte[] block, int offset) {
        // Little-endian: the first of the four bytes becomes the lowest byte of the word, as MD5
        // requires.
        words[wordCount++] = (block[offset] & 0xff) | ((block[offset + 1] & 0xff) << 8)
                | ((block[offset + 2] & 0xff) << 16) | ((block[offset + 3] & 0xff) << 24);
        if (wordCount == 16) {
            finishBlock();
        }
    }

    /**
     * The last two words of a block hold the bit length, low word first; if they are taken, the
     * padding closes this block and the length goes in a block of its own.
     */
    protected void processLength(long bitLength) {
        // Words 14 and 15 are already taken, so the rest of this block is zero-filled and
        // compressed. The length then goes into a fresh block of zeros.
        if (wordCount > 14) {
            while (wordCount < 16) {
                words[wordCount++] = 0;
            }
            finishBlock();
        }
        while (wordCount < 14) {
            words[wordCount++] = 0;
        }
        // Low 32 bits first, then high. For example, 8 input bytes give bitLength 64, so word 14
        // is 64 and word 15 is 0.
        words[14] = (int) bitLength;
        words[15] = (int) (bitLength >>> 32);
    }

    protected void finishBlock() {
        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int i = 0; i < 64; i++) {
            // i >> 4 picks the round: steps 0 to 15 are round 0, steps 16 to 31 round 1, and so
            // on.
            int r = i >> 4;
            // Example of the word index: round 1 at step 17 takes (1 + 5 * 17) & 15 = 86 & 15 = 6.
            int sum = a + rounds[r].mix(b, c, d) + words[(START[r] + STEP[r] * i) & 15] + T[i];
            int s = SHIFTS[(r << 2) | (i & 3)];
            // The registers rotate, so (a, b, c, d) becomes (d, new b, b, c). c must take b before
            // b is changed below.
            a = d;
            d = c;
            c = b;
            b += (sum << s) | (sum >>> (32 - s));
        }
        // Each register of this block's result is added to the state the block started from,
        // modulo 2^32.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
        // The next word starts a new block.
        wordCount = 0;
    }

    /**
     * Writes the 16-byte digest of everything fed since the last reset at out[offset], then
     * resets, so the next input starts a new digest.
     */
    public void writeChecksum(byte[] out, int offset) {
        finish();
        for (int i = 0; i < 16; i++) {
            // The digest bytes are the state words in little-endian order: byte 0 is the low byte
            // of state[0], byte 4 the low byte of state[1].
            out[offset + i] = (byte) (state[i >> 2] >>> ((i & 3) << 3));
        }
        reset();
    }

    public void reset() {
        super.reset();
        // The MD5 initial register values.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        wordCount = 0;
    }
}
