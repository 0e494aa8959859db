import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static Graphics graphics;
    public static int screenId;
    public static int currentState;
    static int mapCols;
    private static int mapRows;
    private static byte[] cacheBytes;
    static int camX;
    static int camY;
    static Actor[] units;
    static GameState gameState;
    static int frameCounter;
    static short[] recordTable;
    public static int stageIndex;
    static int[] pathBuffer;
    static int gameMode;
    static int counter;
    static int cursorX;
    static boolean updatePending;
    static int stepCount;
    static int blockFlag;
    private static short[] savedCameraTable;
    public static boolean exitAllowed;
    public static int bonusFlag;
    public static boolean cameraFrozen;
    public static int loadIndex;
    public static int activeIdx;
    public static boolean aiEnabled;
    private static int stateTimer;
    public static byte[] flags;
    public static long clock;
    public static int hudTicks;
    private static byte[] keyMap;
    private static int counterB;
    private static int counterC;
    private static int counterD;
    private static int counterE;
    static int homeOptions;
    static int awayOptions;
    public static boolean isHome;
    private static boolean clampEdges;
    private static int cameraMaxX;
    private static Image imageA;
    private static Image imageB;
    private static int tileWidthA;
    private static int tileWidthB;
    private static int imageHeight;
    private static Image backdropImage;
    private static Graphics offscreenGraphics;
    private static Graphics savedGraphics;
    private static int[] fillBuffer;
    static byte[] saveData;

    private static void copyFlags(int id) {
        if (id == 0) System.arraycopy(saveData, 19, flags, 0, 9);
        else System.arraycopy(saveData, 28, flags, 0, 9);
    }

    public static int getClockPart(int type) {
        int totalMinutes = (int) clock / 1800;
        if (clock % 1800L != 0L) totalMinutes++;
        if (type == 0) return totalMinutes / 60;
        return totalMinutes % 60;
    }

    public static void enterEndScreen() {
        currentState = 85;
        if (stageIndex >= 3 && recordTable[0] != recordTable[31]) showScreen(0, 27);
        else showScreen(gameState.outcome, 32);
        stateTimer = 6;
    }

    private static int[] coordTable;
    static byte[] prevY;
    private static byte[] defaultSlotOwner;
    static byte[][] recordRowsB;
    static byte[][] columnCounts;
    // three bytes per cell: animation id, sprite offset, unused here
    static final byte[] cellInfo;

    private static void recalcSlots() {
        recordRowsB = new byte[33][2];
        columnCounts = new byte[13][2];
        for (int si = 0; si <= 9; si++) {
            if (gameMode == 2 || gameMode == 1 || gameMode == 4 || (gameMode == 16 && (si == 0 || si == 5)) || ((gameMode == 8 || gameMode == 64) && si == 0) || (gameMode == 32 && (si == 0 || si == 1 || si == 5 || si == 6))) {
                units[si].cell = classifyCell(units[si].posX, units[si].posY);
                int row = (units[si].home ? 0 : 1);
                recordRowsB[units[si].cell][row]++;
            }
        }
        for (int col = 0; col <= 31; col++) if (prevY[col] != -1) columnCounts[getSpriteOffset(col)][prevY[col] <= 4 ? 0 : 1]++;
        int ui = (units[0].roleFlags & 0x7FFF0000) != 0 ? 1 : 0;
        int aa = ui != 0 ? homeOptions : awayOptions;
        if ((aa & 384) != 0 || !aiEnabled) return;
        int cid = classifyCell(gameState.posX, gameState.posY);
        int ct = cid < 16 || cid > 31 ? cid : cid - 16;
        int rowT;
        if (ct == 6 || ct == 7 || ct == 0 || ct == 3) rowT = 1;
        else if (ct == 2 || ct == 5 || ct == 14 || ct == 15) rowT = 2;
        else rowT = 0;
        if ((units[0].roleFlags & 0x7FFF0000) != 0) {
            if (counterD % 3 != rowT) {
                counterD = (counterD / 3) * 3 + rowT;
                setGameMode(6);
            }
        } else if (counterE % 3 != rowT) {
            counterE = (counterE / 3) * 3 + rowT;
            setGameMode(6);
        }
    }

    public static int classifyCell(int awV, int axV) {
        int y = axV, x = awV;
        boolean b_mir = false;
        if (x >= 36640 && x <= 55520) return 32;
        // the right half mirrors the left half
        if (x >= 46080) {
            b_mir = true;
            x = 46080 - (x - 46080);
        }
        int local;
        if (y <= 20800) local = (x <= 22480 ? 6 : 7);
        else if (y <= 24400) {
            if (x <= 14220) local = 0;
            else if (x <= 22480) local = 3;
            else if (x <= 30740) local = 8;
            else local = 9;
        } else if (y <= 31600) {
            if (x <= 14220) local = 1;
            else if (x <= 22480) local = 4;
            else if (x <= 30740) local = 10;
            else local = 11;
        } else if (y <= 36640) {
            if (x <= 14220) local = 2;
            else if (x <= 22480) local = 5;
            else if (x <= 30740) local = 12;
            else local = 13;
        } else {
            if (x <= 22480) local = 14;
            else local = 15;
        }
        if (b_mir) local += 16;
        return local;
    }

    public static int getAnimId(int cidParam) {
        int cid = cidParam >= 16 ? cidParam - 16 : cidParam;
        return cellInfo[cid * 3 + 0];
    }

    public static int getSpriteOffset(int cidParam) {
        if (cidParam == 32) return 6;
        if (cidParam >= 16) return 7 + cellInfo[(cidParam - 16) * 3 + 1];
        return cellInfo[cidParam * 3 + 1];
    }

    private static void setGameMode(int modeParam) {
        switch (modeParam) {
            case 0: System.arraycopy(defaultSlotOwner, 0, prevY, 0, 33);
                    resetPositions(100);
                    layoutUnits(0);
                    resetPositions(5);
                    break;
            case 2: System.arraycopy(defaultSlotOwner, 0, prevY, 0, 33);
                    resetPositions(100);
                    layoutUnits(20);
                    resetPositions(5);
                    break;
            case 3: System.arraycopy(defaultSlotOwner, 0, prevY, 0, 33);
                    resetPositions(100);
                    layoutUnits(0);
                    resetPositions(5);
                    break;
            case 4: for (int si = 0; si < 10; si++) {
                        int hint;
                        if ((units[si].roleFlags & 65535) != 0) {
                            int hi = units[si].attacksRight ? 16 : 0;
                            hint = hi + keyMap[100 + units[si].slot];
                            if (hint > 31) hint -= 32;
                        } else {
                            int hi = units[si].attacksRight ? 0 : 16;
                            hint = hi + keyMap[25 + units[si].slot];
                        }
                        units[si].targetX = coordTable[hint << 1];
                        units[si].targetY = coordTable[hint << 1 | 1];
                    }
                    break;
            case 5: counterD = counterD + 3;
                    if (counterD > 13) counterD -= 14;
                    setGameMode(6);
                    break;
            case 6: resetPositions(5);
                    break;
            case 7: counterB = (counterB + 1) % 5;
                    System.arraycopy(defaultSlotOwner, 0, prevY, 0, 33);
                    layoutUnits(1);
                    break;
        }
    }

    public static void assignUnit(int id, boolean b) {
        hudTicks = b ? classifyCell(units[id].posX, units[id].posY) : units[id].cell;
        if (prevY[hudTicks] != id && prevY[hudTicks] != -1) units[prevY[hudTicks]].leaveCell();
        if (units[id].assignedCell != -1) prevY[units[id].assignedCell] = -1;
        prevY[units[id].cell] = -1;
        prevY[hudTicks] = (byte) id;
        units[id].assignedCell = hudTicks;
    }

    private static void layoutUnits(int choiceParam) {
        final int choice = choiceParam;
        if (choice == 0) {
            int base = ((units[0].roleFlags & 65535) != 0) ? counterB : counterC;
            for (int i = 0; i < 10; i++) {
                if ((units[i].roleFlags & 65535) != 0 && units[i].roleFlags != 2) {
                    int hi = units[i].attacksRight ? 16 : 0;
                    int cl = hi + keyMap[base * 5 + units[i].slot];
                    units[i].assignedCell = cl; prevY[cl] = (byte) i;
                    moveUnit(i, -10, 10, -5, 5);
                } else {
                    units[i].assignedCell = -1;
                }
            }
        } else if (choice == 1) {
            int base = counterB;
            int hi = units[activeIdx].attacksRight ? 16 : 0;
            int currentCell = units[activeIdx].cell;
            int desiredCell = hi + keyMap[base * 5 + units[activeIdx].slot];
            prevY[currentCell] = (byte) activeIdx;
            for (int i = 0; i <= 4; i++) {
                if ((units[i].roleFlags & 65535) == 0 || i == activeIdx) continue;
                int cl;
                // a unit whose cell is taken by the active one moves to the active one's cell
                if ((cl = hi + keyMap[base * 5 + units[i].slot]) != currentCell) {
                    units[i].assignedCell = cl;
                } else {
                    cl = desiredCell;
                }
                prevY[cl] = (byte) i;
                moveUnit(i, -10, 10, -5, 5);
            }
        } else if (choice == 20) {
            for (int i = 0; i < 10; i++) {
                if ((units[i].roleFlags & 65535) == 0) { units[i].assignedCell = -1; continue; }
                int hi = units[i].attacksRight ? 16 : 0;
                int cl = hi + keyMap[choice * 5 + units[i].slot];
                if (cl > 31) cl -= 32;
                units[i].assignedCell = cl;
                prevY[cl] = (byte) i;
                moveUnit(i, -10, 10, -5, 5);
            }
        }
    }

    private static void resetPositions(int mode) {
        if (mode == 100) {
            for (int i = 0; i < 10; i++) {
                if ((units[i].roleFlags & 2147418112) != 0) {
                    units[i].supportIndex = -1;
                    units[i].followIndex = -1;
                    units[i].coverIndex = -1;
                    units[i].markIndex = i >= 5 ? i - 5 : i + 5;
                } else {
                    units[i].supportIndex = -1;
                    units[i].markIndex = -1;
                    units[i].followIndex = -1;
                    units[i].coverIndex = -1;
                }
            }
        } else if (mode == 5) {
            int base = ((units[0].roleFlags & 0x7FFF0000) != 0) ? counterD : counterE;
            for (int i = 0; i < 10; i++) {
                if ((units[i].roleFlags & 0x7FFF0000) != 0) {
                    int hi = units[i].attacksRight ? 0 : 16, cl = hi + keyMap[base * 5 + units[i].slot];
                    if (cl > 32) cl = 32;
                    units[i].assignedCell = cl;
                    moveUnit(i, -10, 10, -5, 5);
                }
            }
        }
    }

    public static void moveUnit(int id, int dx1, int dx2, int dy1, int dy2) {
        int _sign = units[id].attacksRight ? 1 : -1;
        units[id].settled = false;
        int ux = GameMath.random(dx1, dx2) << 8, uy = GameMath.random(dy1, dy2) << 8;
        if (units[id].followIndex != -1) {
            units[id].targetX = units[units[id].followIndex].posX - _sign * ux;
            units[id].targetY = units[units[id].followIndex].posY + uy;
            units[id].moveToTarget();
        } else if (units[id].assignedCell != -1) {
            units[id].targetX = coordTable[units[id].assignedCell << 1] + ux * _sign;
            units[id].targetY = coordTable[units[id].assignedCell << 1 | 1] + uy;
            units[id].moveToTarget();
        } else if (units[id].markIndex != -1) {
            units[id].targetX = units[units[id].markIndex].posX - _sign * ux;
            units[id].targetY = units[units[id].markIndex].posY + uy;
            units[id].moveToTarget();
        }
    }

    public static int findTarget(int unit, boolean fallback) {
        int ta = -1;
        if (Actor.lockedTarget >= 0 && units[Actor.lockedTarget].home == units[unit].home) return Actor.lockedTarget;
        if (gameMode == (1 << 5)) {
            if (unit <= 2) {
                int next = units[unit].lastTarget;
                if (blockFlag == 10) {
                    while ((next = (next + 1) % 3) == units[unit].lastTarget) {}
                } else {
                    next = 1 - unit;
                }
                return next;
            }
            return 11 - unit;
        } else {
            int be = 0;
            int start = units[unit].home ? 0 : 5;
            int end = units[unit].home ? 4 : 9;
            int aa = units[unit].home ? homeOptions : awayOptions;
            int[] dseq = new int[5];
            int[] rank = new int[1 + 4];
            for (int i = start; i <= end; i++) {
                if ((aa & 4) != 0 && Actor.readiness(i) <= 0) {
                    dseq[units[unit].home ? i : i - 5] = 3;
                    continue;
                }
                dseq[units[unit].home ? i : i - 5] = GameMath.distance(units[unit].posX, units[unit].posY, units[i].posX, units[i].posY);
            }
            for (int i = 0; i < 4; i++) for (int j = i + 1; j < 5; j++) {
                if (dseq[i] >= dseq[j]) rank[j]++;
                else rank[i]++;
            }
            int li = 0;
            int npe = 0;
            for (int i = start; i <= end; i++) {
                if (i == unit) continue;
                li = i;
                if (facingCheck(units[unit].attacksRight, units[unit].posX > 46080) && facingCheck(units[unit].attacksRight, units[i].posX >= units[unit].posX)) continue;
                if (facingCheck(units[unit].attacksRight, units[unit].posX < 46080) && facingCheck(units[i].attacksRight, units[i].posX > 46080)) { npe++; continue; }
                int d;
                if ((d = units[i].passScore(rank[units[unit].home ? i : i - 5])) > be) {
                    be = d;
                    ta = i;
                }
            }
            if (ta == -1 && fallback) {
                if (npe == 4) ta = unit; else ta = li;
            }
            return ta;
        }
    }

    public static void updateCamera(boolean snap) {
        if (cameraFrozen) { camX = savedCameraTable[loadIndex << 1]; camY = savedCameraTable[loadIndex << 1 | 1]; return; }
        boolean act = units[0].attacksRight;
        int px = gameState.posX >> 8, py = gameState.velX >> 8;
        if (gameMode == 8) { px = units[0].posX >> 8; py = units[0].velX >> 8; }
        else if (gameState.isHeld()) {
            px = units[gameState.holder].posX >> 8; py = units[gameState.holder].velX >> 8;
            if (units[gameState.holder].action != 25 && units[gameState.holder].action != 10) { clampEdges = true; } else { clampEdges = false; py = (py < 0 ? -2 : 2); }
        } else if (gameState.hasState(12320)) { clampEdges = false; py = (py < 0 ? -2 : 2); } else clampEdges = true;
        int old = camX;
        int tx,ty;
        if (act) { tx = gameMode == 8 ? 10 : (isHome ? 20 : 108); ty = isHome ? 20 : 108; }
        else { tx = isHome ? 20 : 108; ty = isHome ? 20 : 108; }
        int advY = py < 0 ? -py : py == 0 ? 2 : py;
        if (camX > px - tx) { if (snap || camX - (px - tx) <= advY + 2) camX = px - tx; else camX -= advY + 2; }
        else if (camX < px - ty) { if (snap || px - ty - camX <= advY + 2) camX = px - ty; else camX += advY + 2; }
        if (camX < 0) camX = 0; else if (camX > cameraMaxX) camX = cameraMaxX;
        if (camX < 10 && clampEdges) { if (snap) camX = 10; else camX = old + 2; if (camX > 10) camX = 10; }
        else if (camX > cameraMaxX - 10 && clampEdges) { if (snap) camX = cameraMaxX - 10; else camX = old - 2; if (camX < cameraMaxX - 10) camX = cameraMaxX - 10; }
        camY = (mapRows << 3) - 160;
        if (exitAllowed) { savedCameraTable[bonusFlag << 1] = (short) camX; savedCameraTable[bonusFlag << 1 | 1] = (short) camY; }
    }

    private static void drawTiles(int col0, int row0, int col1, int row1) {
        int y = (row0 << 3) % imageHeight;
        for (int r = row0; r <= row1; r++) {
            // the offscreen buffer wraps around horizontally every 136 pixels
            int x = (col0 << 3) % 136;
            for (int c = col0; c <= col1; c++) {
                int idx = -1;
                if (c >= 0 && c < mapCols && r >= 0 && r < mapRows) idx = (r * mapCols + c) << 1;
                if (idx >= 0) {
                    int tid = (cacheBytes[idx + 1] & 255) | ((cacheBytes[idx] & 15) << 8);
                    int mflip = cacheBytes[idx] & 128, _xm = cacheBytes[idx] & 64, _ym = cacheBytes[idx] & 32;
                    boolean useA = _ym == 0;
                    int compositeY = (tid / (useA ? tileWidthA : tileWidthB)) << 3;
                    int tx = (tid % (useA ? tileWidthA : tileWidthB)) << 3;
                    int xflip = 0; if (mflip != 0) xflip = 2; if (_xm != 0) xflip = xflip | 1;
                    clipTo(offscreenGraphics, x, y, 8, 8);
                    Image ti = useA ? imageA : imageB;
                    if (compositeY + 8 <= ti.getHeight()) offscreenGraphics.drawRegion(ti, tx, compositeY, 8, 8, xflip, x, y, 20);
                }
                x += 8; if (x >= 136) x -= 136;
            }
            y += 8; if (y >= imageHeight) y -= imageHeight;
        }
    }

    private static void beginFrame() {
        savedGraphics = graphics;
        clipTo(graphics = offscreenGraphics, 0, 0, 128, 160);
    }

    private static void endFrame() {
        graphics = savedGraphics; savedGraphics = null; clipTo(graphics, 0, 0, 128, 160);
    }

    private static void commitFrame() { graphics.drawImage(backdropImage, 0, 0, 0); }

    private static void drawPanel(int l, int t, int r, int b, int x, int y) {
        int ly = y < 16 ? 16 : y;
        if (gameMode != 32 && gameMode != 8 && gameMode != 16) clipTo(graphics, x, ly, r, b);
        else clipTo(graphics, x, y, r, b);
        drawImageAt(backdropImage, x - l, y - t);
    }

    private static void drawBox(int fillColor, int borderColor, int x, int y, int w, int h) {
        clipTo(graphics, 0, 0, 128, 160);
        if (fillColor != -1) { graphics.setColor(fillColor); graphics.fillRect(x, y, w, h); }
        if (borderColor != -1 && borderColor != fillColor) { graphics.setColor(borderColor); graphics.drawRect(x, y, w - 1, h - 1); }
    }

    public static void fillPattern(int color, int x, int y, int w, int h, int alpha) {
        if (screenId == 4) {
            // translucent fill drawn in 64x64 blocks of a shared ARGB buffer
            int cols = w + 64 - 1 >> 6, rows = h + 64 - 1 >> 6;
            if (fillBuffer == null) fillBuffer = new int[64 * 64];
            int v = (alpha << 24) | (color & 16777215);
            if (fillBuffer[0] != v) { for (int _i = 0; _i < 64 * 64; _i++) fillBuffer[_i] = v; }
            clipTo(graphics, x, y, w, h);
            for (int _i = 0; _i < rows; _i++) for (int _j = 0; _j < cols; _j++) graphics.drawRGB(fillBuffer, 0, 64, x + (_j << 6), y + (_i << 6), 64, 64, true);
            clipTo(graphics, 0, 0, 128, 160);
        } else { clipTo(graphics, x, y, w, h); drawBox(color, -1, x, y, w, h); clipTo(graphics, 0, 0, 128, 160); }
    }

    private static void clipTo(Graphics g, int x, int y, int w, int h) { g.setClip(x, y, w, h); }

    private static void drawImageAt(Image img, int x, int y) { graphics.drawImage(img, x, y, 20); }

    private static void fillRectangle(int x, int y, int w, int h) { graphics.fillRect(x, y, w, h); }

    private static int textWidth(String s, int x, int y, int w) { return layoutText(s, x, y, w, 0xFFFF); }
}
