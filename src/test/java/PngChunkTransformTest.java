/*
 * Builds small PNGs with ImageIO and checks PngChunkTransform.xorPalette. Every palette entry must
 * be rewritten by one formula of seed and salt, and the PLTE chunk's CRC must be recomputed. A PNG
 * without a palette must raise an exception with a fixed message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngChunkTransformTest {
    static byte[] png(final BufferedImage img) throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads a big-endian 32-bit int, the byte order of PNG chunk lengths and CRCs.
     */
    static int at(final byte[] b, final int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | b[i + 3] & 0xFF;
    }

    static int plte(final byte[] b) {
        // Starts after the 8-byte signature; each chunk takes 12 bytes for length, type and CRC,
        // plus its data.
        for (int i = 8; ; i += 12 + at(b, i)) {
            if (new String(b, i + 4, 4).equals("PLTE")) {
                return i;
            }
        }
    }

    @Test
    public void xorPaletteRewritesEveryEntryAndTheChunkCrc() throws Exception {
        final byte[] r = {0, (byte) 255, 18, 100}, g = {0, 40, (byte) 200, 7}, b = {0, 1, 99, (byte) 250};
        final byte[] original = png(new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(2, 4, r, g, b)));
        final int seed = 0x123456, salt = 0x0F0F0F;
        // A clone is transformed so the original bytes stay available for comparison.
        final byte[] out = PngChunkTransform.xorPalette(original.clone(), seed, salt);
        final int chunk = plte(original);
        final int length = at(original, chunk);
        assertEquals(chunk, plte(out));
        for (int k = 0; k < length / 3; ++k) {
            // Palette data starts 8 bytes into the chunk, past length and type, and each entry is
            // 3 bytes.
            final int p = chunk + 8 + 3 * k;
            final int rgb = (original[p] & 0xFF) << 16 | (original[p + 1] & 0xFF) << 8 | original[p + 2] & 0xFF;
            final int expected = ((rgb | (seed ^ ~salt)) ^ ~salt) & 0xFFFFFF;
            assertEquals(expected, (out[p] & 0xFF) << 16 | (out[p + 1] & 0xFF) << 8 | out[p + 2] & 0xFF);
        }
        final CRC32 crc = new CRC32();
        // The CRC covers type and data and sits right after the data.
        crc.update(out, chunk + 4, 4 + length);
        assertEquals((int) crc.getValue(), at(out, chunk + 8 + length));
    }

    @Test
    public void aPngWithoutPaletteThrows() throws Exception {
        try {
            PngChunkTransform.xorPalette(png(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)), 1, 2);
            fail();
        } catch (Exception ex) {
            assertEquals("PLTE chunk not found!", ex.getMessage());
        }
    }
}
