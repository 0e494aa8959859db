import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: modules (rectangles of pixels), frames (modules placed at offsets) and
 * animations (frames shown for a number of ticks), drawn from an image cache per palette and
 * module. Glyph i of a font sheet is module i.
 *
 * File layout (one pack entry, big-endian):
 *   u16 M; M x (u8 width, u8 height)            modules
 *   sum(width * height) bytes                   pixels: one palette index per pixel, module after module
 *   palette block                               u8 P, u16 C, then P x C x u32 ARGB (alpha 0 = clear)
 *   u16 F; F x u8 parts; parts x (u8 module, s8 x, s8 y)                      frames
 *   u16 A; A x u8 frames; frames x (u8 frame, u8 duration, s8 x, s8 y)       animations
 * loadPalette and applyPalette read a palette block alone from another entry of a pack file.
 */
class Sprite
{
    static final int[] TRANSFORMS = { 0, 2, 1, 3 }; // flags bit 0 mirrors, bit 1 flips

    int moduleCount;
    byte[] modules;
    byte[] moduleData;
    int[] moduleOffsets;
    int paletteCount;
    int[][] palettes;
    byte[] frameModuleCounts;
    short[] frameOffsets;
    byte[] frameModules;
    byte[] frameCounts;
    short[] animOffsets;
    byte[] animFrames;
    /** Cached images, index palette * moduleCount + module. */
    Image[] moduleImages;
    int[] pixelBuffer;
    /** Offset of the animation frame drawn last, 8.8 fixed point. */
    int pivotX;
    int pivotY;
    /** Set by the canvas (setPalette, flags, drawMode); drawing does not read them. */
    int currentPalette;
    int flags;
    int drawMode;

    Sprite(byte[] data)
    {
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            moduleCount = in.readUnsignedShort();
            in.readFully(modules = new byte[moduleCount << 1]);
            moduleOffsets = new int[moduleCount];
            int size = 0;
            for (int m = 0; m < moduleCount; m++)
            {
                moduleOffsets[m] = size;
                size += (modules[m << 1] & 255) * (modules[(m << 1) + 1] & 255);
            }
            in.readFully(moduleData = new byte[size]);
            paletteCount = (palettes = readPalettes(in)).length;
            int n = in.readUnsignedShort();
            in.readFully(frameModuleCounts = new byte[n]);
            frameOffsets = new short[n];
            size = 0;
            for (int f = 0; f < n; f++)
            {
                frameOffsets[f] = (short) size;
                size += (frameModuleCounts[f] & 255) * 3;
            }
            in.readFully(frameModules = new byte[size]);
            n = in.readUnsignedShort();
            in.readFully(frameCounts = new byte[n]);
            animOffsets = new short[n];
            size = 0;
            for (int a = 0; a < n; a++)
            {
                animOffsets[a] = (short) size;
                size += (frameCounts[a] & 255) << 2;
            }
            in.readFully(animFrames = new byte[size]);
        }
        catch (Exception e) {}
    }

    private static int[][] readPalettes(DataInputStream in) throws Exception
    {
        int[][] result = new int[in.readUnsignedByte()][in.readUnsignedShort()];
        for (int p = 0; p < result.length; p++)
        {
            for (int c = 0; c < result[p].length; c++)
            {
                result[p][c] = in.readInt();
            }
        }
        return result;
    }

    // reads the palette block of entry k of a pack file (u16 count, count x u32 end offsets, entries)
    private int[][] readPalettes(String file, int k)
    {
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(file));
            int count = in.readUnsignedShort();
            int start = 0;
            for (int i = 0; i < count; i++)
            {
                int end = in.readInt();
                if (i < k)
                {
                    start = end;
                }
            }
            in.skipBytes(start);
            int[][] result = readPalettes(in);
            in.close();
            return result;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private Image moduleImage(int m, int[] colors)
    {
        int w = modules[m << 1] & 255;
        int h = modules[(m << 1) + 1] & 255;
        if (pixelBuffer == null || pixelBuffer.length < w * h)
        {
            pixelBuffer = new int[w * h];
        }
        for (int i = w * h - 1; i >= 0; i--)
        {
            pixelBuffer[i] = colors[moduleData[moduleOffsets[m] + i] & 255];
        }
        return Image.createRGBImage(pixelBuffer, w, h, true);
    }

    /** Builds the images of modules first..last (last < 0: all) in cache slot palette, with the
     * colours of srcPalette (-1: the same palette); free drops the pixels and palettes after. */
    void buildCache(int palette, int first, int last, int srcPalette, boolean free)
    {
        if (moduleImages == null)
        {
            moduleImages = new Image[paletteCount * moduleCount];
        }
        if (last < 0)
        {
            last = moduleCount - 1;
        }
        int[] colors = palettes[srcPalette < 0 ? palette : srcPalette];
        for (int m = first; m <= last; m++)
        {
            moduleImages[palette * moduleCount + m] = moduleImage(m, colors);
        }
        if (free)
        {
            moduleData = null;
            palettes = null;
            pixelBuffer = null;
        }
    }

    /** Drops the work buffer once the cache is built; the pixels stay for later builds. */
    void finishLoading()
    {
        pixelBuffer = null;
    }

    /** Copies cached images srcFirst.. of sheet srcSheet into slots dstFirst..dstLast. */
    void copyImages(int srcSheet, int dstFirst, int dstLast, int srcFirst)
    {
        System.arraycopy(GameCanvas.sprites[srcSheet].moduleImages, srcFirst, moduleImages, dstFirst, dstLast - dstFirst + 1);
    }

    /** Takes the palettes from entry 1 of the sheet's file and builds the cache for the first count. */
    void loadPalette(String file, int count, boolean free)
    {
        paletteCount = (palettes = readPalettes(file, 1)).length;
        for (int p = 0; p < count; p++)
        {
            buildCache(p, 0, -1, -1, free && p == count - 1);
        }
    }

    /** Builds module m in cache slot slot with palette palette of the block in entry k of file. */
    void applyPalette(String file, int k, int palette, int slot, int m)
    {
        moduleImages[slot * moduleCount + m] = moduleImage(m, readPalettes(file, k)[palette]);
    }

    void setPalette(int palette)
    {
        currentPalette = palette;
    }

    private void drawImage(Graphics g, int palette, int m, int x, int y, int flags)
    {
        int i = palette * moduleCount + m;
        if (i < moduleImages.length && moduleImages[i] != null)
        {
            Image img = moduleImages[i];
            int w = img.getWidth();
            int h = img.getHeight();
            g.drawRegion(img, 0, 0, w, h, TRANSFORMS[flags & 3], (flags & 1) != 0 ? x - w : x, (flags & 2) != 0 ? y - h : y, 20);
        }
    }

    /** Draws frame frame of animation anim at x+dx, y+dy; flags bit 0 mirrors, bit 1 flips; mode is not used. */
    void drawFrame(Graphics g, int anim, int frame, int x, int y, int flags, int dx, int dy, int palette, int mode)
    {
        int a = animOffsets[anim] + (frame << 2);
        int f = animFrames[a] & 255;
        pivotX = animFrames[a + 2] << 8;
        pivotY = animFrames[a + 3] << 8;
        int sx = (flags & 1) != 0 ? -1 : 1;
        int sy = (flags & 2) != 0 ? -1 : 1;
        x += dx + sx * animFrames[a + 2];
        y += dy + sy * animFrames[a + 3];
        for (int p = frameOffsets[f], end = p + (frameModuleCounts[f] & 255) * 3; p < end; p += 3)
        {
            drawImage(g, palette, frameModules[p] & 255, x + sx * frameModules[p + 1], y + sy * frameModules[p + 2], flags);
        }
    }

    /** Draws module (or glyph) m with its top left at x+dx, y+dy. */
    void drawModule(Graphics g, int m, int x, int y, int flags, int dx, int dy, int palette, int mode)
    {
        drawImage(g, palette, m, x + dx, y + dy, flags);
    }

    int getFrameCount(int anim)
    {
        return frameCounts[anim] & 255;
    }

    int getFrameDuration(int anim, int frame)
    {
        return animFrames[animOffsets[anim] + (frame << 2) + 1] & 255;
    }

    int getAnimationLength(int anim)
    {
        int length = 0;
        for (int i = getFrameCount(anim) - 1; i >= 0; i--)
        {
            length += getFrameDuration(anim, i);
        }
        return length;
    }

    int glyphWidth(int glyph)
    {
        return modules[glyph << 1] & 255;
    }
}
