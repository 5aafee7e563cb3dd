// PNG palette obfuscation/de-obfuscation
public final class PngChunkTransform {
    private static final byte[] PNG_HEADER = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0,
            0, 1, 3, 0, 0, 0};  // PNG signature + IHDR chunk (zero size, 1-bit depth, indexed colour)
    private static final byte[] PLTE_TAG = {80, 76, 84, 69};  // "PLTE"
    private static final byte[] PNG_TRAILER = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};  // IEND chunk
    private static int[] CRC_TABLE = new int[256];  // CRC32 lookup table (0xEDB88320)

    static {
        for (int i = 0; i < CRC_TABLE.length; i++) {
            int v = i;
            int j = 8;
            while (--j >= 0) {
                if ((v & 1) != 0) {
                    v = 0xEDB88320 ^ (v >>> 1);
                } else {
                    v >>>= 1;
                }
            }
            CRC_TABLE[i] = v;
        }
    }

    /**
     * Rewrites the palette entries of png in place and returns the same array, then stores a new
     * CRC for the PLTE chunk. If no PLTE tag appears between the header and the trailer, a checked
     * exception escapes although none is declared.
     */
    public static byte[] xorPalette(byte[] png, int seed, int salt) {
        if (png == null) {
            return null;
        }
        int plteStart = 0;
        int mask = seed ^ ~salt;

        for (int i = PNG_HEADER.length; i < png.length; i++) {
            // Stops once the 4-byte tag could no longer fit before the trailer, which also keeps
            // png[i + 3] in bounds.
            if (i + PLTE_TAG.length > png.length - PNG_TRAILER.length) {
                // Thrown as a checked exception without declaring it
                throw PngChunkTransform.<RuntimeException>sneakyThrow(new Exception("PLTE chunk not found!"));
            }
            if (png[i] == PLTE_TAG[0] && png[i + 1] == PLTE_TAG[1] && png[i + 2] == PLTE_TAG[2] && png[i + 3] == PLTE_TAG[3]) {
                plteStart = i;
                break;
            }
        }

        int idx = plteStart - 4;  // 4-byte big-endian chunk length preceding "PLTE"
        // Each palette entry is three bytes; a chunk length of 48 gives 16 entries.
        int entries = ((png[idx++] & 0xFF) << 24 | (png[idx++] & 0xFF) << 16 | (png[idx++] & 0xFF) << 8 | png[idx] & 0xFF) / 3;
        int p = plteStart + PLTE_TAG.length;
        for (int k = 0; k < entries; k++) {
            // p is left on the blue byte, so the writes below use p - 2, p - 1 and p.
            int rgb = (png[p++] & 0xFF) << 16 | ((png[p++] & 0xFF) << 8 | png[p] & 0xFF);
            // The OR sets every bit that is set in mask, then the XOR flips bits by ~salt; only
            // the low 24 bits are stored.
            int transformed = (rgb | mask) ^ ~salt;
            png[p - 2] = (byte) (transformed >> 16);
            png[p - 1] = (byte) (transformed >> 8);
            png[p] = (byte) transformed;
            p++;
        }

        // Recompute the PLTE chunk's CRC over (tag + data) and store at the end
        long crc = crc32(png, plteStart, PLTE_TAG.length + entries * 3);
        p += 4;  // move p past the CRC slot itself before writing
        png[p - 4] = (byte) (crc >> 24);
        png[p - 3] = (byte) (crc >> 16);
        png[p - 2] = (byte) (crc >> 8);
        png[p - 1] = (byte) crc;
        return png;
    }

    private static long crc32(byte[] data, int start, int len) {
        int crc = -1;
        while (--len >= 0) {
            crc = CRC_TABLE[(crc ^ data[start++]) & 255] ^ (crc >>> 8);
        }
        // Masks the result to an unsigned 32-bit value held in a long.
        return ~crc & 4294967295L;
    }

    /**
     * The cast to T is erased, so a checked exception passes through without a throws clause; the
     * return type lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
