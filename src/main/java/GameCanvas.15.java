import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static int[] animFrames;
    private static Graphics graphics;
    public static int screenId;
    private static int menuState;
    private static long animTick;
    public static Sprite[] sprites;
    public static SoundPlayer soundPlayer;
    public static int counter2;
    static int camX;
    static Actor[] units;
    static GameState gameState;
    public static int cursorX3;
    public static int cursorY2;
    public static int currentTeam2;
    private static int lastState;
    private static int[][] menuTable;
    private static int menuScroll;
    private static int nameLength;
    private static boolean menuChanged;
    private static int selectedOption;
    private static int screenStep;
    private static int selectedTeam;
    private static int selectedRow;
    private static int columnOffset;
    private static int hintIndex;
    static byte[][][] frameData;
    static int gameMode;
    static boolean paused;
    static int loadingStep;
    static long gameTimeMs;
    static boolean dirty2;
    static int stage;
    static int bank;
    static int cursorBase;
    static int cursorAlt;
    private static int bonusThreshold;
    private static int textOffsetY;
    private static boolean drawOverride;
    private static int scrollMode;
    private static int scrollBaseY;
    private static boolean scrollStarted;
    private static boolean scrollStopped;
    private static int scrollTimer;
    private static int animDelay;
    private static int frameTicks;
    private static boolean bounceText;
    private static String[] strings;
    private static int dateFormat;
    private static int listScroll;
    private static int lastEvent;
    private static boolean firstShow;
    private static byte[] layoutData;
    private static int lastRow;
    static int cursor;
    private static int lastKey2;
    private static int visibleRows;
    private static int lastPage;
    private static int menuOffset;
    static int fadeStep;
    private static boolean fadingOut;
    private static int bufferedIndex;
    private static int animTick2;
    private static int offsetX;
    private static int drawOffsetX;
    private static int charCode;
    private static int drawX;
    private static int drawY;
    private static int holdTimer;
    private static boolean actionLock;
    private static short[] pairTable;
    private static byte[] matchResults;
    private static boolean roundAdvanced;
    private static int slotIndex;
    private static byte[] bracketTeams;
    private static int currentLevel;
    private static int lastChangedIndex;
    private static int countA;
    private static int countB;
    private static int[] indexStarts;
    private static int pageCount2;
    private static byte[][] boardCache;

    static byte[] saveData;

    private static int iconForType(int type) {
        if (type != 6 && type != 7) {
            if (type == 4) {
                return 19;
            }
            if (type == 8) {
                return 17;
            }
            if (type == 9) {
                return 20;
            }
            if (type == 11) {
                return 31;
            }
            if (type == 30) {
                return 21;
            }
            if (type != 13 && type != 14) {
                if (type != 15 && type != 16) {
                    if (type == 17) {
                        return 31;
                    }
                    if (type == 18) {
                        return 31;
                    }
                    if (type != 19 && type != 20) {
                        if (type != 31 && type != 32) {
                            return -1;
                        }
                        return 37;
                    }
                    return 33;
                }
                return 24;
            }
            return 23;
        }
        return 18;
    }

    private static void drawEntry(int off, int clip, boolean anim, int align) {
        int id;
        int frame;
        int w;
        int h;
        byte tile;
        byte var;
        int ox;
        int oy;
        drawX = readShortBE(layoutData, off);
        off += 2;
        drawY = readShortBE(layoutData, off);
        off += 2;
        id = readIntBE(layoutData, off);
        off += 4;
        frame = readIntBE(layoutData, off);
        off += 4;
        w = readShortBE(layoutData, off);
        off += 2;
        h = readShortBE(layoutData, off);

        if (clip != -1) {
            clip = (w * clip) / 100;
        }

        if (align == 1) {
            drawX += w - clip;
        }

        off += 2;
        tile = layoutData[off];
        var = layoutData[++off];

        if (anim && var > 0 && (fadeStep <= var + 1)) {
            fadingOut = true;
            ox = readShortBE(layoutData, ++off);
            off += 2;
            oy = readShortBE(layoutData, off);
            drawX = (ox - (fadeStep * (ox - drawX)) / (var + 1));
            drawY = (oy - (fadeStep * (oy - drawY)) / (var + 1));
            w = (w * fadeStep) / (var + 1);
            h = (h * fadeStep) / (var + 1);
        } else if (anim && fadingOut) {
            fadingOut = false;
            return;
        }

        if ((tile & 255) != 255) {
            fillPattern(id, drawX, drawY, (clip >= 0) ? clip : w, h, tile);
        } else {
            drawBox(id, frame, drawX, drawY, (clip >= 0) ? clip : w, h);
        }
    }

    private static void drawEntryText(int type, int ptr, boolean state, String text, int anchor) {
        drawX = readShortBE(layoutData, ptr);
        ptr += 2;
        drawY = readShortBE(layoutData, ptr);
        drawTextEntry(type, ptr, state, text, anchor);
    }

    private static void drawTextEntry(int type, int ptr, boolean state, String text, int anchor) {
        int ox = drawX;
        int oy = drawY;
        int w;
        int flags;
        int idx;
        int align;

        if ((anchor & 64) != 0 && dateFormat == 3) {
            oy += 2;
        }

        ptr += 2;
        flags = layoutData[ptr];
        idx = readShortBE(layoutData, ++ptr);

        if ((idx >= 0 && idx < strings.length) || text != null) {
            ptr += 2;
            w = readShortBE(layoutData, ptr);
            ptr += 2;
            align = layoutData[ptr] & 255;

            if (state) {
                lastKey2 = idx;

                if (type == 3) {
                    flags = 3;
                } else {
                    flags = 1;
                }
            }

            if (charCode >= 0) {
                flags = charCode;
            }

            flags = flags | (align << 16);
            ptr += 1;

            if ((layoutData[ptr] == 0) || (layoutData[ptr] == 3) || (layoutData[ptr] == 6)) {
                flags = flags;
            } else if ((layoutData[ptr] == 1) || (layoutData[ptr] == 4) || (layoutData[ptr] == 7)) {
                flags = flags | 16;
            } else {
                flags = flags | 32;
            }

            if ((layoutData[ptr] == 3) || (layoutData[ptr] == 4) || (layoutData[ptr] == 5)) {
                flags = flags | 256;
            } else if ((layoutData[ptr] == 6) || (layoutData[ptr] == 7) || (layoutData[ptr] == 8)) {
                flags = flags | 512;
            }

            if (type == 2) {
                flags = flags | 4096;
            } else if (type == 4) {
                flags = flags | 8192;
            }

            if (text == null) {
                text = strings[idx];
            }

            if ((anchor & 8) != 0) {
                if (1 == scrollMode) {
                    drawOverride = false;
                    layoutText(text, ox + offsetX, oy + drawOffsetX, flags, w);
                    drawOverride = true;

                    int x = ox + offsetX;
                    int y = oy + drawOffsetX;

                    if (scrollStarted == false) {
                        scrollBaseY = y;
                        scrollStarted = true;
                    }

                    int clipX = x - (w >> 1);
                    clipTo(graphics, clipX, y - 2, 128 - clipX, 152 - y);

                    if (scrollBaseY > y) {
                        if (scrollTimer > 10) {
                            if (scrollStopped) {
                                scrollTimer = 0;
                            }
                        }

                        scrollStopped = false;
                    }

                    if (scrollBaseY < 152 - textOffsetY) {
                        if (scrollTimer > 10) {
                            if (!scrollStopped) {
                                scrollTimer = 0;
                            }
                        }

                        scrollStopped = true;
                    }

                    if (scrollTimer > 10) {
                        if (scrollStopped == false) {
                            scrollBaseY--;
                        }
                    } else {
                        scrollTimer++;
                    }

                    layoutText(text, x, scrollBaseY, flags, w);
                    clipTo(graphics, 0, 0, 128, 160);
                } else {
                    int marqueeY = drawY;
                    drawOverride = false;
                    textWidth(text, 0, 0, flags);
                    drawOverride = true;

                    int spacing = bonusThreshold + 40;
                    int startX = 40 - ((animTick2 % (spacing / 2)) << 1);

                    for (int marqueeX = startX; marqueeX < 128; marqueeX += bonusThreshold + 40) {
                        textWidth(text, marqueeX, marqueeY, flags);
                    }
                }
            } else if (bounceText) {
                int x = ox + offsetX;
                int y = oy + drawOffsetX;
                drawOverride = false;
                textWidth(text, 0, 0, 0);
                drawOverride = true;

                // Text wider than the box swings back and forth inside a clip of its width.
                if (bonusThreshold >= animDelay) {
                    int cx = 0;
                    int cy = graphics.getClipX();
                    int cz = graphics.getClipY();
                    int cw = graphics.getClipWidth();
                    int ch = graphics.getClipHeight();
                    int ax = bonusThreshold + 12 - animDelay;
                    cx = frameTicks % ax;
                    int cycle = frameTicks / ax;

                    if ((cycle % 2) != 0) {
                        cx = ax - cx;
                    }

                    if ((cycle % 5) > 1) {
                        cx = -cx;
                    }

                    cycle = 0;
                    int alignMask = flags & 240;

                    if (alignMask != 16) {
                        if (alignMask == 32) {
                            cycle = -animDelay;
                        }
                    } else {
                        cycle = -(animDelay >> 1);
                    }

                    clipTo(graphics, x + cycle, 0, animDelay, 160);
                    layoutText(text, x + cx, y, flags, w);
                    clipTo(graphics, cy, cz, cw, ch);
                } else {
                    layoutText(text, x, y, flags, w);
                }
            } else {
                layoutText(text, ox + offsetX, oy + drawOffsetX, flags, w);
            }
        }
    }

    private static void drawTextAt(String text, int x, int y, boolean state) {
        int ptr;
        int type;
        int flags;

        if ((ptr = findRecord(x, y)) != -1) {
            type = layoutData[++ptr];
            ptr++;

            if (tileCategory(type) != 2) {
                return;
            }

            ptr++;
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawEntryText(type, ptr, state, text, flags);
        }
    }

    private static void drawTextBox(String text, int x, int y, int dx, int dy, boolean state) {
        int ptr;
        int type;
        int flags;

        if ((ptr = findRecord(x, y)) != -1) {
            type = layoutData[++ptr];
            ptr++;

            if (tileCategory(type) != 2) {
                return;
            }

            ptr++;
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawX = dx == -1 ? readShortBE(layoutData, ptr) : dx;
            ptr += 2;
            drawY = dy == -1 ? readShortBE(layoutData, ptr) : dy;
            drawTextEntry(type, ptr, false, text, flags);
        }
    }

    private static void drawIcon(int frame, int x, int y) {
        int ptr;
        int type;
        int flags;
        int anchor = 0;
        int clip = -1;
        boolean anim = true;

        if ((ptr = findRecord(x, y)) != -1) {
            type = layoutData[++ptr];
            ptr++;

            if ((type != 1)) {
                return;
            }

            ptr++;
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawEntry(ptr, clip, anim, anchor);
        }
    }

    private static void drawFrame(int frame, int id, int x, int y) {
        int ptr;
        int type;
        int num;
        int clip;
        int align;
        int fs;
        int ff;
        long f;

        if ((ptr = findRecord(x, y)) != -1) {
            type = layoutData[++ptr];
            ptr++;
            num = layoutData[ptr++];
            clip = layoutData[ptr++];

            if ((clip & 4) != 0) {
                ptr += 5;
            }

            drawX = readShortBE(layoutData, ptr);
            ptr += 2;
            drawY = readShortBE(layoutData, ptr);
            ptr += 2;
            align = layoutData[ptr];

            if (charCode >= 0) {
                align = charCode;
            }

            fs = iconForType(type);
            ff = frame == -1 ? num : frame;
            f = id == -1 ? animTick : id;
            drawSprite(fs, ff, f, drawX + offsetX, drawY + drawOffsetX, align, 0);
        }
    }

    private static int readFlag(int x, int y) {
        int ptr;
        int type;

        ptr = findRecord(x, y) + 1;
        type = layoutData[ptr++];

        if ((tileCategory(type) != 0)) {
            return -1;
        }

        return layoutData[ptr];
    }

    private static void drawUnit(int frame, int x, int y, boolean anim) {
        int ptr;
        int type;
        int num;
        int clip;
        int align;
        int draw;
        int a;

        if ((ptr = findRecord(x, y)) != -1) {
            type = layoutData[++ptr];
            ptr++;
            num = layoutData[ptr++];
            clip = layoutData[ptr++];

            if ((clip & 4) != 0) {
                ptr += 5;
            }

            drawX = readShortBE(layoutData, ptr);
            ptr += 2;
            drawY = readShortBE(layoutData, ptr);
            ptr += 2;
            align = layoutData[ptr];

            if (charCode >= 0) {
                align = charCode;
            }

            draw = iconForType(type);
            a = frame == -1 ? num : frame;

            if (anim) {
                a++;
            }

            sprites[draw].paint(graphics, a, drawX + offsetX, drawY + drawOffsetX, 0, 0, 0, align, -1);
        }
    }

    private static void handleVerticalNav() {
        int oldCursor = cursor;

        // 65538 moves to the next row, 1025 to the previous one.
        if (isKeyHeldAlt(65538)) {
            cursor = (cursor + 1 + visibleRows) % visibleRows;
            resetInput();
        }

        if (isKeyHeldAlt(1025)) {
            cursor = (cursor - 1 + visibleRows) % visibleRows;
            resetInput();
        }

        if (oldCursor != cursor) {
            bufferedIndex = 0;
        }
    }

    private static void handleNavWrap(int var) {
        int oldPosition = cursor + menuScroll;

        if (isKeyHeldAlt(1025)) {
            menuChanged = true;

            if (cursor <= 0) {
                if (menuScroll > 0) {
                    menuScroll = (menuScroll - 1 + var) % var;
                    bufferedIndex = 0;
                } else {
                    cursor = visibleRows - 1;
                    menuScroll = var - visibleRows;
                }
            } else {
                cursor = (cursor - 1 + visibleRows) % visibleRows;
                bufferedIndex = 0;
            }

            resetInput();
        }

        if (isKeyHeldAlt(65538)) {
            menuChanged = true;

            if (cursor >= visibleRows - 1) {
                if (menuScroll < var - visibleRows) {
                    menuScroll = (menuScroll + 1 + var) % var;
                    bufferedIndex = 0;
                } else {
                    menuScroll = 0;
                    cursor = 0;
                }
            } else {
                cursor = (cursor + 1 + visibleRows) % visibleRows;
                bufferedIndex = 0;
            }

            resetInput();
        }

        if (lastRow == 27) {
            if (oldPosition != cursor + menuScroll) {
                holdTimer = 0;
                nameLength = -1;
            }
        }
    }

    private static void handleNav() {
        if (isKeyHeldAlt(1025)) {
            cursor = (cursor - 1 + visibleRows) % visibleRows;
            bufferedIndex = 0;
        } else if (isKeyHeldAlt(65538)) {
            cursor = (cursor + 1) % visibleRows;
            bufferedIndex = 0;
        }
    }

    private static void drawMenu(int originX, int rowY) {
        int c;
        int oc;
        int var = menuTable[lastState][1];

        for (c = originX; c < originX + visibleRows; c++) {
            oc = 3 + (menuScroll + c - originX + var) % var;

            if ((menuTable[lastState][oc] == 85) || (menuTable[lastState][oc] == 90)) {
                if ((cursor + originX) != c) {
                    charCode = 2;
                }
            }

            if (menuTable[lastState][oc] == 89) {
                if ((cursor + originX) != c) {
                    charCode = 2;
                }
            }

            drawTextAt(strings[menuTable[lastState][oc]], menuTable[lastState][0], c, (cursor + originX) == c);

            if (menuTable[lastState][oc] == 85) {
                if (saveData[11] == 1) {
                    if (dateFormat == 11) {
                        drawSprite(24, 8, animTick, 100, drawY - 2, 0, 0);
                    } else {
                        drawSprite(24, 6, animTick, 100, drawY - 2, 0, 0);
                    }
                }
            } else if (menuTable[lastState][oc] == 89) {
                if (saveData[12] == 1) {
                    drawSprite(24, 6, animTick, drawX + bonusThreshold + 100, drawY - 2, 0, 0);
                }
            }

            offsetX = 0;

            clipTo(graphics, 0, 0, 128, 160);
            charCode = -1;
        }

        lastKey2 = menuTable[lastState][3 + (cursor + menuScroll + menuTable[lastState][1]) % menuTable[lastState][1]];
        drawListRow(menuTable[lastState][0], rowY);
        drawListRow(menuTable[lastState][0], rowY + 1);
    }

    static void setScreen(int s, int id) {
        lastState = -1;
        scrollStarted = false;
        scrollStopped = false;
        scrollTimer = 0;

        if (s == 25) {
            openScreen(4);

            if (gameMode == (1 << 3)) {
                hintIndex = 346 + (RandomUtil.nextInt(0, 10) % 2);
            } else if (gameMode == (1 << 4)) {
                hintIndex = 343 + (RandomUtil.nextInt(0, 10) % 2);
            } else {
                hintIndex = 328 + (RandomUtil.nextInt(0, 21) % 7);
            }
        } else if (s == 23) {
            screenId = 33;
            lastState = ((gameMode >= (1 << 3)) && (gameMode <= (1 << 6))) ? 1 : 0;
            actionLock = false;
        } else if (s == 53) {
            openScreen(34);
        } else if (s == 7) {
            screenId = 35;
            actionLock = false;
            selectedOption = -1;
        } else if ((s == 29) || (s == 19)) {
            screenId = 36;
            screenStep = 0;
        } else if ((s == 9) || (s == 4)) {
            screenId = 10;
        } else if (s == 27) {
            screenId = 3;
            menuState = 0;
            lastEvent = -1;
            nameLength = -1;
            lastState = DeviceInfo.isSupported() ? 3 : 2;

            if ((dateFormat == 4) && DeviceInfo.isEnabled()) {
                lastState = 4;
            }

            SoundPlayer.play(5, false);
        } else if (s == 51) {
            screenId = 49;
        } else if (s == 6) {
            screenId = 16;
        } else if (s == 15) {
            openScreen(14);
        } else if (s == 18) {
            screenId = 26;
        } else if (s == 3) {
            screenId = 25;
            menuState = 0;
        } else if (s == 16) {
            screenId = 21;
        } else if (s == 17) {
            screenId = 50;
        } else if (s == 21) {
            resetScreenState();
        } else if (s == 0) {
            screenId = 22;
        } else if (s == 34) {
            openScreen(37);
        } else if (s == 36) {
            openScreen(38);
        } else if (s == 39) {
            screenId = 42;
            listScroll = 0;
        } else if (s == 38) {
            screenId = 39;
            listScroll = 0;
        } else if (s == 47) {
            screenId = 44;
        } else if (s == 35) {
            screenId = 45;
            firstShow = true;
        } else if ((s == 41) || (s == 40)) {
            openScreen(43);
        } else if (s == 32) {
            screenId = 9;
            selectedTeam = currentTeam2;
            selectedRow = 0;
            columnOffset = 0;
        }

        lastPage = lastRow;
        menuOffset = cursor;
        lastRow = s;
        cursor = id;
        menuScroll = 0;
        visibleRows = 0;
        fadeStep = 0;
        bufferedIndex = 0;
        animTick2 = 0;
        holdTimer = 0;
        lastKey2 = -1;
        menuChanged = true;
    }

    private static void updateWave(boolean fromStart) {
        pageCount2 = levelIndexOf(currentLevel);

        if (boardCache == null) {
            boardCache = new byte[16][10];

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                    byte x = bracketTeams[j + i * 15];
                    boardCache[j + (i << 3)][0] = x;
                    boardCache[j + (i << 3)][1] = (byte) countMatches(x, 0, countA, 0, -1, 0)[0];
                }
            }
        }

        int previousPage = -1;
        int q = roundAdvanced ? (pageCount2 - 1) : pageCount2;

        if (currentLevel > countA && q <= 3) {
            computeLevelEntries(q);
            int r = (q < 3) ? 1 << (3 - q) : 2;

            for (int p1 = 0; p1 < 2; p1++) {
                for (int offset = 0; offset < r / 2; offset++) {
                    // A pairing is decided once either side's entry for this round equals 4.
                    int u2 = readTableEntry(q, p1, offset, true);
                    int u1 = readTableEntry(q, p1, offset, false);
                    int side = u2 / 15;

                    int index = indexOfValue(u2, 0, null) + side * 8;
                    int data = q < 3 ? 107 + tableOffset(q + 1) + offset + side * 15 : 44;

                    if ((boardCache[index][2 + (q << 1)] == 4) || (boardCache[index][3 + (q << 1)] == 4)) {
                        if (saveData[data] == -1) {
                            int player = (boardCache[index][2 + (q << 1)] == 4) ? u2 : u1;
                            saveData[data] = (byte) player;

                            if ((u2 == currentTeam2) || (u1 == currentTeam2)) {
                                if (player == currentTeam2) {
                                    lastEvent = q == 3 ? 2 : 1;
                                } else {
                                    lastEvent = q == 3 ? 5 : 4;
                                }
                            } else if (q == 3) {
                                lastEvent = 6;
                            }

                            if ((lastEvent == 2) || (lastEvent == 5) || (lastEvent == 6)) {
                                if (player == currentTeam2) {
                                    int[] tmp1 = new int[animFrames[currentTeam2]];

                                    for (int i = 0; i < animFrames[currentTeam2]; i++) {
                                        for (int j = 0; j < 7; j++) {
                                            tmp1[i] += frameData[0][i][j + 4];
                                        }
                                    }

                                    int d = -1;

                                    for (int i2 = 148; i2 < 163; i2++) {
                                        if ((saveData[i2] > d) || ((saveData[i2] == d) && (tmp1[slotIndex] < tmp1[i2 - 148]))) {
                                            slotIndex = i2 - 148;
                                            d = saveData[i2];
                                        }
                                    }

                                    slotIndex += sumGroupSizes(player);
                                } else {
                                    slotIndex = sumGroupSizes(player) + chooseBestPlayer(player, true, false);
                                }
                            }
                        }
                    }
                }
            }

            if (q < 3) {
                q++;
                int base = tableOffset(q);
                int rows = 1 << (3 - q);
                int complete = 1;

                for (int p1 = 0; p1 < 2; p1++) {
                    for (int offset = 0; offset < rows; offset++) {
                        if (saveData[base + 107 + offset + p1 * 15] == -1) {
                            complete = 0;
                        }
                    }
                }

                if ((complete != 0) && (roundAdvanced == false) && (q <= 3)) {
                    drawRowCursor(indexStarts[q]);
                    roundAdvanced = true;
                }
            }
        }

        for (int page = fromStart ? countA : currentLevel - 1; page < ((pageCount2 >= indexStarts.length - 1) ? countB : indexStarts[pageCount2 + 1]); page++) {
            short count = pairTable[page << 1];
            short start = pairTable[(page << 1) + 1];
            int level = levelIndexOf(page);

            if (previousPage != level) {
                previousPage = level;
                computeLevelEntries(level);
            }

            for (int k = 0; k < count; k++) {
                int slot = (start >> 1) + k;

                if (matchResults[(slot << 1) + 1] == -1) {
                    byte packed = matchResults[slot << 1];
                    int y = (packed & 0x80) >> 7;
                    int x = (packed & 0x1c) >> 2;

                    // An open slot takes its decoded pair while the packed value stays under this round's limit.
                    byte[] a = decodePair(packed);

                    if (level == 3) {
                        y = a[0] < a[1] ? 0 : 1;
                    }

                    int index = indexOfValue(a[0], 0, null) + y * 8;

                    if (x < bestFit(boardCache[index][2 + (level << 1)], boardCache[index][3 + (level << 1)]) + 4) {
                        matchResults[slot << 1] = a[0];
                        matchResults[(slot << 1) + 1] = a[1];
                        lastChangedIndex = page;
                    }
                }
            }
        }
    }

}
