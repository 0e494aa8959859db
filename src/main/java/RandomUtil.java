import javax.microedition.lcdui.Graphics;

/**
 * A plain object on the court (hoop, court marker, effect) and the base of the players and the ball.
 * Positions are fixed point with 8 fractional bits; the court is 360 pixels wide (posX 0..92160,
 * centre 46080) and the screen 128x160.
 */
public class RandomUtil {

    /** Height above the floor, subtracted from y when drawn. */
    public int posZ;
    /** Index of the sheet in GameCanvas.sprites. */
    public int spriteId;
    public int animId = -1;
    public int frameIndex;
    private int frameTimer;
    /** Ticks in the current action or state; the subclasses keep it. */
    public int timer;
    /** Whether the animation wraps back to its first frame */
    public boolean loopable = true;
    public boolean animFinished;

    public int id;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public int velX;
    public int velY;
    public int[] bounds = new int[4];
    /** Left and right extent in pixels, for the on-screen test. */
    public int[] range = new int[2];
    /** Draw transform: bit 0 mirrors horizontally, bit 1 vertically. */
    public int facing;
    public boolean frozen;
    public boolean highlighted;
    public int teamId;
    public int variant;

    public static int lastEvent = -1;
    public static int randomBias;

    public RandomUtil(int type, int anim) {
        spriteId = type;
        setAnimation(anim, 0);
    }

    public static int toScreenX(int x) {
        return (x >> 8) - GameCanvas.camX;
    }

    public static int toScreenY(int y) {
        return (y >> 8) - GameCanvas.camY;
    }

    public static int distance(int ax, int ay, int bx, int by) {
        // Shifting before squaring keeps the product within int.
        int dx = ax - bx >> 8;
        int dy = ay - by >> 8;
        return dx * dx + dy * dy;
    }

    public final boolean isVisible() {
        // 128 is the visible width in pixels. range[0] and range[1] are the left and right extents.
        return (posX >> 8) + range[1] >= GameCanvas.camX && (posX >> 8) + range[0] <= GameCanvas.camX + 128;
    }

    public final void setAnimation(int anim, int flip) {
        facing = flip;
        // Requesting the current animation, or -1, keeps its progress.
        if (anim != animId && anim != -1) {
            animId = anim;
            frameIndex = 0;
            frameTimer = 0;
            animFinished = false;
        }
    }

    public static int random(int min, int max) {
        // Masking to 24 bits keeps the value non-negative before the modulo, so the result lies in
        // [min, max).
        return min >= max ? min : min + (GameCanvas.random.nextInt() & 0xffffff) % (max - min);
    }

    public void draw(Graphics graphics, boolean update) {
        if ((id == 10 || id == 11) && isVisible()) {
            // the hoop: board and rim, under the sheet frame
            int sx = toScreenX(posX);
            int sy = toScreenY(posY - posZ);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(id == 10 ? sx - 4 : sx + 3, sy - 12, 2, 14);
            graphics.setColor(0xE04000);
            graphics.drawLine(sx - 3, sy, sx + 3, sy);
        }
        Sprite sheet = sheet();
        if (sheet == null) {
            return;
        }
        if (isVisible()) {
            sheet.drawFrame(graphics, animId, frameIndex, toScreenX(posX), toScreenY(posY - posZ), facing, 0, 0, 0, -1);
        }
        if (update) {
            nextFrame();
        }
    }

    /** The sheet, if it holds the current animation. */
    final Sprite sheet() {
        Sprite sheet = GameCanvas.sprites == null ? null : GameCanvas.sprites[spriteId];
        if (sheet == null || sheet.frameCounts == null || animId < 0 || animId >= sheet.frameCounts.length
                || frameIndex >= sheet.getFrameCount(animId)) {
            return null;
        }
        return sheet;
    }

    public final void nextFrame() {
        Sprite sheet = sheet();
        animFinished = false;
        if (sheet == null) {
            return;
        }
        int frameDuration;
        // A zero duration holds the frame indefinitely.
        if ((frameDuration = sheet.getFrameDuration(animId, frameIndex)) == 0) {
            return;
        }
        frameTimer++;
        if (frameDuration > frameTimer) {
            return;
        }
        frameTimer = 0;
        frameIndex++;
        if (frameIndex >= sheet.getFrameCount(animId)) {
            // A non-looping animation stays on its last frame.
            frameIndex = loopable ? 0 : frameIndex - 1;
            animFinished = true;
        }
    }

    public static int approxDistance(int dx, int dy) {
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if (ay < ax) {
            int t = ax;
            ax = ay;
            ay = t;
        }
        // ax is now the smaller and ay the larger component
        if (ay == 0) {
            return 0;
        }
        // ay + 0.43*ax*ax/ay
        if (ax < 4400) {
            return ay + (ax * ax * 110 / ay >> 8);
        }
        return ay + (ax >> 8) * (ax >> 8) * 110 / (ay >> 8);
    }

    /** Steps toward (tx, ty) by speed; true when the target is reached. */
    public final boolean moveToward(int tx, int ty, int speed) {
        int dx = tx - posX;
        int dy = ty - posY;
        int dist = approxDistance(dx, dy);
        if (dist <= speed) {
            velX = dx;
            velY = dy;
            posX = tx;
            posY = ty;
            return true;
        }
        velX = dx * speed / dist;
        velY = dy * speed / dist;
        posX += velX;
        posY += velY;
        return false;
    }

    /*
     * Finds the nearest player of one team (home = 0 to 4, otherwise 5 to 9), skipping the
     * excluded index. If biased, players who are not between this object and the hoop they
     * defend count as four times as far.
     */
    public final int findNearest(boolean home, int excluded, boolean biased) {
        int outIndex = 0;
        int outDist = Integer.MAX_VALUE;
        int from = home ? 0 : 5;
        for (int i = from; i < from + 5; i++) {
            if (i == excluded) {
                continue;
            }
            Actor p = GameCanvas.units[i];
            // Doubling y weights vertical separation four times in the squared distance.
            int dist = distance(posX, posY << 1, p.posX, p.posY << 1);
            // a defender stands between the object and his own hoop, which lies behind him
            if (biased && (p.attacksRight ? p.posX > posX : p.posX < posX)) {
                dist <<= 2;
            }
            if (outDist > dist) {
                outDist = dist;
                outIndex = i;
            }
        }
        return outIndex;
    }
}
