/*
 * Extracts entry 0 of the packed resource file, builds a Sprite from it, then walks the same bytes
 * with its own reader and checks the module count, each module's width, each animation's frame
 * count, each frame's duration and each animation's total length. Sections it does not check are
 * still skipped by their exact size, so the reader stays in step.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** Loads the main font sheet through Sprite and checks its queries against the file's own tables. */
public class SpriteTest {
    /**
     * The file opens with an unsigned-short entry count and that many int end offsets, counted
     * from the end of that table; entry k runs from the previous end (0 for k = 0) to its own, so
     * ends {10, 25} and k = 1 skip 10 bytes and read 15.
     */
    static byte[] packEntry(String file, int k) throws Exception {
        DataInputStream in = new DataInputStream(SpriteTest.class.getResourceAsStream(file));
        int[] ends = new int[in.readUnsignedShort()];
        for (int i = 0; i < ends.length; i++) {
            ends[i] = in.readInt();
        }
        int start = k == 0 ? 0 : ends[k - 1];
        in.skipBytes(start);
        byte[] data = new byte[ends[k] - start];
        in.readFully(data);
        return data;
    }

    @Test
    public void queriesMatchTheFile() throws Exception {
        byte[] data = packEntry("/res31.bin", 0);
        Sprite sheet = new Sprite(data);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        int modules = in.readUnsignedShort();
        assertEquals(modules, sheet.moduleCount);
        int pixels = 0;
        for (int m = 0; m < modules; m++) {
            int w = in.readUnsignedByte();
            // Width times height counts the pixel bytes that are skipped once the module table
            // ends.
            pixels += w * in.readUnsignedByte();
            assertEquals(w, sheet.glyphWidth(m));
        }
        in.skipBytes(pixels);
        int palettes = in.readUnsignedByte();
        int colours = in.readUnsignedShort();
        in.skipBytes(palettes * colours * 4);
        int parts = 0;
        int frames = in.readUnsignedShort();
        for (int f = 0; f < frames; f++) {
            parts += in.readUnsignedByte();
        }
        in.skipBytes(parts * 3);
        int anims = in.readUnsignedShort();
        int[] counts = new int[anims];
        for (int a = 0; a < anims; a++) {
            counts[a] = in.readUnsignedByte();
            assertEquals(counts[a], sheet.getFrameCount(a));
        }
        // Each frame record is 4 bytes with the duration second, and an animation's length is the
        // sum of its frames' durations.
        for (int a = 0; a < anims; a++) {
            int length = 0;
            for (int f = 0; f < counts[a]; f++) {
                in.readUnsignedByte();
                int duration = in.readUnsignedByte();
                in.skipBytes(2);
                assertEquals(duration, sheet.getFrameDuration(a, f));
                length += duration;
            }
            assertEquals(length, sheet.getAnimationLength(a));
        }
    }
}
