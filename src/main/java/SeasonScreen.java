import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

public final class SeasonScreen {

    /**
     *
     *
     *
     *
     * Season Menu
     *
     *
     */
    public static void updateScreen() {
        switch (GameState.menuStep) {
            case 0:
                drawFrame(28, true);
                if (GameLogic.isKeyPressed(2105360)) {
                    if (GameState.selection == 0) {
                        GameState.selectedTeam = GameState.saveData[40];
                        GameLogic.returnToMenu();
                    } else {
                        GameState.menuStep = 1;
                        setScreen(8, 1);
                    }
                    ScreenFlow.playSound(8);
                } else if (GameLogic.isKeyPressed(1048576)) {
                    setScreen(27, 0);
                }
                moveSelectionVertical();
                break;

            case 1:
                drawFrame(8, true);
                drawStringAt(GameState.texts[124], 8, 6, false);

                if (GameLogic.isKeyPressed(2105360)) {
                    if (GameState.selection == 0) {
                        GameState.menuStep = 2;
                        GameState.selectedTeam = 0;
                        resetSaveData(true);
                        saveOrLoadRecord(true);
                        GameLogic.loadSchedule(1);
                        GameState.seasonLevel = GameState.saveData[41];
                        GameState.scoreMode = GameState.saveData[42];
                        ScreenFlow.playSound(8);
                    } else {
                        GameState.menuStep = 0;
                    }
                }
                moveCursor();
                break;

            case 2:
                drawFrame(36, true);
                drawStringAt(GameState.texts[149 + GameState.selectedTeam / 5], 36, 6, false);
                drawStringAt(GameState.teamTexts[GameState.selectedTeam * 3], 36, 8, false);

                for (int i = 0; i < 7; i++) {
                    byte attrVal = GameScreen.getTeamData(GameState.selectedTeam)[12 + i];
                    GameState.colorOverride = GameScreen.ratingColor(attrVal);
                    drawStringAt("" + attrVal, 36, 30 + i, false);
                    GameState.colorOverride = -1;

                    int o = getPackedOrigin(36, 23 + i);

                    // bar length: value scaled to 64 pixels
                    GameLogic.setClip(GameState.graphics, o & 0xFFFF, o >> 16, (attrVal << 6) / 100, 4);
                    drawPart(36, 23 + i);
                    GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);
                }
                drawPart(36, 37);

                drawPart(36, 38);
                drawPart(36, 39);

                drawIndexed((GameState.selectedTeam - 1 + 30) % 30, 36, 40, false);
                drawIndexed((GameState.selectedTeam + 1 + 30) % 30, 36, 41, false);

                drawPart(36, 42);
                drawIndexed(GameState.selectedTeam, 36, 43, false);
                drawPart(36, 44);

                drawPart(36, 45);

                if (GameLogic.isKeyPressed(2105360)) {
                    GameState.menuStep = 3;
                    GameState.selection = 0;
                    ScreenFlow.playSound(8);
                    GameLogic.resetInputFlags();
                } else {
                    if (GameLogic.isKeyPressed(4100)
                            || (GameLogic.hasFlag(4100) && GameState.tickCount > 0 && (GameState.tickCount % 3) == 0)) {
                        GameState.selectedTeam = (GameState.selectedTeam - 1 + 30) % 30;
                    } else if (GameLogic.isKeyPressed(16392)
                            || (GameLogic.hasFlag(16392) && GameState.tickCount > 0 && (GameState.tickCount % 3) == 0)) {
                        GameState.selectedTeam = (GameState.selectedTeam + 1) % 30;
                    } else if (GameLogic.isKeyPressed(1048576)) {
                        setScreen(27, 0);
                    }
                }
                break;

            case 3:
                drawFrame(12, true);
                drawStringAt(GameState.texts[64 + GameState.seasonLevel], 12, 16, GameState.selection == 0);

                drawStringAt((GameState.saveData[2] == 1) ? null : GameState.texts[62], 12, 17, GameState.selection == 1);

                drawStringAt(GameState.texts[67 + GameState.scoreMode], 12, 18, GameState.selection == 2);
                drawStringAt((GameState.saveData[43] == 1) ? null : GameState.texts[62], 12, 19, GameState.selection == 3);

                if (GameState.selection < 4) {
                    drawRecordIcon(-1, -1, 12, 20 + (GameState.selection << 1));
                    drawRecordIcon(-1, -1, 12, 20 + (GameState.selection << 1) + 1);
                    drawPart(12, 3);
                } else {
                    drawStringAt(GameState.texts[394], 12, 3, false);
                }

                if (GameLogic.isKeyPressed(2097152) && GameState.selection < 4) {
                    GameState.saveData[41] = (byte) GameState.seasonLevel;
                    GameState.saveData[42] = (byte) GameState.scoreMode;
                    GameState.saveData[40] = (byte) GameState.selectedTeam;
                    setSeasonDay(0);
                    saveOrLoadRecord(true);
                    GameLogic.returnToMenu();
                    GameState.selection = 0;
                    ScreenFlow.playSound(8);
                } else if (GameState.selection == 4 && GameLogic.isKeyPressed(2105360)) {
                    GameState.saveData[41] = (byte) GameState.seasonLevel;
                    GameState.saveData[42] = (byte) GameState.scoreMode;
                    saveOrLoadRecord(true);
                    setScreen(6, 0);
                } else if (GameLogic.hasFlag(4100)) {
                    if (GameState.selection == 0) {
                        GameState.seasonLevel = (GameState.seasonLevel - 1 + 3) % 3;
                    } else if (GameState.selection == 1) {
                        GameState.saveData[2] = (byte) ((GameState.saveData[2] == 1) ? 0 : 1);
                    } else if (GameState.selection == 2) {
                        GameState.scoreMode = (GameState.scoreMode - 1 + 2) % 2;
                    } else if (GameState.selection == 3) {
                        GameState.saveData[43] = (byte) ((GameState.saveData[43] == 1) ? 0 : 1);
                    }

                } else if (GameLogic.hasFlag(16392) || GameLogic.isKeyPressed(8208)) {
                    if (GameState.selection == 0) {
                        GameState.seasonLevel = (GameState.seasonLevel + 1) % 3;
                    } else if (GameState.selection == 1) {
                        GameState.saveData[2] = (byte) ((GameState.saveData[2] == 1) ? 0 : 1);
                    } else if (GameState.selection == 2) {
                        GameState.scoreMode = (GameState.scoreMode + 1) % 2;
                    } else if (GameState.selection == 3) {
                        GameState.saveData[43] = (byte) ((GameState.saveData[43] == 1) ? 0 : 1);
                    }

                } else if (GameLogic.isKeyPressed(1048576)) {
                    GameState.saveData[41] = (byte) GameState.seasonLevel;
                    GameState.saveData[42] = (byte) GameState.scoreMode;
                    saveOrLoadRecord(true);
                    GameState.menuStep = 2;
                    GameState.selection = 0;
                } else {
                    moveSelectionVertical();
                }

                if (GameState.pendingInput != 0) {
                    GameLogic.resetInputFlags();
                }
                break;

            default:
                break;
        }
    }

    /**
     *
     *
     *
     *
     * Team & Coach Page
     *
     *
     */
    static void updateTeamPage()
    {
        drawFrame(18, true);

        int startIndex = 0;
        int maxCount = GameState.pageItemCounts.length + 1; // add coach page

        if (GameState.selection < GameState.pageItemCounts.length) {
            for (int i = 0; i < GameState.selection; i++) {
                startIndex += GameState.pageItemCounts[i];
            }
        }

        int y = 70;
        if (GameState.selection == GameState.pageItemCounts.length) {
            GameLogic.fillFrame(0xFF0000, 0, 10, y, 10, 10);
            GameLogic.drawText(GameState.texts[336], 30, y, 0x0D0000, 200);
            GameLogic.fillFrame(0xFF0000, 0, 10, 170, 10, 10);
            GameLogic.drawText(GameState.texts[205], 30, 170, 0x0D0000, 200);
        } else {
            for (int i = 0; i < GameState.pageItemCounts[GameState.selection]; i++) {
                GameLogic.fillFrame(0xFF0000, 0, 10, y, 10, 10);
                GameLogic.drawText(GameState.texts[324 + startIndex + i], 30, y, 0x0D0000, 200);
                y += 100;
            }
        }
        drawStringAt((GameState.selection+1) + "/" + maxCount, 18, 4, false);

        if (GameLogic.isKeyPressed(1048576)) {
            setScreen(19, 0);
        } else if (GameLogic.isKeyPressed(16392)) {
            GameState.selection = (GameState.selection + 1) % maxCount;
        } else if (GameLogic.isKeyPressed(4100)) {
            GameState.selection = (GameState.selection - 1 + maxCount) % maxCount;
        }
    }

    /**
     *
     *
     *
     *
     * Scroll List
     *
     *
     */
    static void updateScrollList() {
        boolean acc = false;

        if (GameLogic.hasFlag(65538)) // accelerate
        {
            acc = true;
        }

        // initialize list
        if (GameState.subState == 0) {
            drawFrame(3, true);

            if (GameState.scrollItems != null)
                GameState.scrollItems = null;

            GameState.scrollItems = new int[10][];

            // measure the texts without drawing them
            GameState.textDrawEnabled = false;

            for (int i = 0; i < 10; i++) {
                // Layout of each entry: text id, start y, current y, height, ticks.
                GameState.scrollItems[i] = new int[5]; // int[] {text id, start y, current y, height, ticks};
                GameState.scrollItems[i][0] = 383 + i;
                GameState.scrollItems[i][1] = 310;
                GameState.scrollItems[i][2] = GameState.scrollItems[i][1];
                GameState.scrollItems[i][4] = 0;
                // Text drawing is switched off here, so this call only sets textHeight for the
                // item.
                GameLogic.drawText(GameState.texts[GameState.scrollItems[i][0]], 0, 0, 16, 200);

                // The last item gets 192 extra height. The next item only starts once this item's
                // y + height falls below 192, so the extra height leaves an empty stretch before
                // item 0 scrolls in again.
                GameState.scrollItems[i][3] = (i == 9) ? GameState.textHeight + 192 : GameState.textHeight;
            }
            GameState.textDrawEnabled = true;
            GameState.scrollIndex = 0;
            GameState.scrollItems[0][2] = 310;

            GameState.listTicks = 0;

            GameState.subState = 1;
        }
        // run the list
        else if (GameState.subState == 1) {
            drawFrame(3, true);

            // When accelerating, the shift by 2 multiplies the speed by 4.
            final int move = GameState.scrollSpeed << (acc ? 2 : 0);
            int top = 55;
            int h = 238;
            int textOffx = 120;

            int maskX = 20;

            // set clip
            GameLogic.setClip(GameState.graphics, maskX, top, 200, h);

            for (int i = 0; i < 10; i++) {
                // Items before the current index keep scrolling until they clear the top, then
                // reset to their start y with 0 ticks. Items after the current index are not drawn
                // yet, which is why the loop breaks.
                if (GameState.scrollIndex > i) {
                    if (GameState.scrollItems[i][4] == 0) {
                        continue;
                    }

                    GameState.scrollItems[i][2] -= move; // y move up

                    if (GameState.scrollItems[i][2] + GameState.scrollItems[i][3] < top) // out of list region
                    {
                        GameState.scrollItems[i][2] = GameState.scrollItems[i][1];
                        GameState.scrollItems[i][4] = 0;
                    }
                } else if (GameState.scrollIndex == i) {
                    if (GameState.scrollItems[i][2] > 192) {
                        // ease in from the start position to y = 192 over 24 ticks
                        int t = GameState.scrollItems[i][4] < 0 ? 0 : GameState.scrollItems[i][4];
                        // Eases in over 24 ticks with a quadratic curve: y = start + (192 - start)
                        // * t * (t - 48) / -576. With start 310 and t = 12, y = 310 - 88 = 222,
                        // and at t >= 24 it sits exactly at 192. Negative tick counts are treated
                        // as 0.
                        GameState.scrollItems[i][2] = t >= 24 ? 192 : GameState.scrollItems[i][1] + (192 - GameState.scrollItems[i][1]) * t * (t - 2 * 24) / (-24 * 24);
                    } else {
                        GameState.scrollItems[i][2] -= move; // y move up
                    }

                    // The tick count also advances 3 times faster while accelerating, so the
                    // ease-in shortens to match.
                    GameState.scrollItems[i][4] += acc ? 3 : 1;

                    if (GameState.scrollItems[i][2] + GameState.scrollItems[i][3] < 192)
                    {
                        // Hands off to the next item, wrapping from 9 back to 0. The next item
                        // restarts at the bottom with its tick count cleared.
                        GameState.scrollIndex = (GameState.scrollIndex + 1 + 10) % 10;
                        // change next item to appear
                        GameState.scrollItems[GameState.scrollIndex][2] = 310; // begin item move at bottom
                        GameState.scrollItems[GameState.scrollIndex][4] = 0;
                    }
                } else if (GameState.scrollIndex < i) {
                    break;
                }

                String text;

                if (GameState.scrollItems[i][0] == 383) // scroll list title
                {
                    text = GameState.texts[GameState.scrollItems[i][0]] + "^" + GameState.texts[382] + ": " + GloftNBA10.version;
                } else {
                    text = GameState.texts[GameState.scrollItems[i][0]];
                }

                GameLogic.drawText(text, textOffx, GameState.scrollItems[i][2], 16, 200);
            }

            GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);

        }

        if (GameLogic.isKeyPressed(1048576)) {
            GameState.scrollItems = null;
            setScreen(27, 0);
        }
    }



    /**
     *
     * The functions below are for new screen modules
     *
     *
     */
    static void loadTable() {
        GameState.layoutOffsets = new short[56];
        try {
            DataInputStream is = GameLogic.openResource(GameState.texts[45]);
            int off = is.readUnsignedShort();
            // The first short is the size of the offset table plus the layout data. The 56 offsets
            // take 112 bytes, so a value of 1000 leaves 888 bytes of layout data.
            GameState.layoutData = new byte[off - 56 * 2];

            for (int i = 0; i < 56; i++) {
                GameState.layoutOffsets[i] = (short) is.readUnsignedShort();
            }
            is.read(GameState.layoutData, 0, off - 56 * 2);
            GameLogic.closeResource();
        } catch (Exception e) {
        }
    }

    /**
     * Draws every element of a layout frame in two passes. The first pass draws everything. The
     * second pass draws only the selection-dependent and highlight kinds again on top. When update
     * is true, it also advances the frame, selection and marquee tick counters.
     */
    static void drawFrame(int frame, boolean update) {
        final boolean uFram = update;
        final int frameId = frame;

        // Frame 0 has no entry in layoutOffsets and starts at offset 0. Frame n starts at
        // layoutOffsets[n-1].
        int off = frameId == 0 ? 0 : GameState.layoutOffsets[frameId - 1];

        if (uFram) {
            GameState.transitionActive = false;
            GameState.frameTicks++;
            GameState.selectionTicks++;
            GameState.marqueeTicks++;

            // The first byte of a frame is the item count minus one, so the menu item count
            // follows the layout.
            GameState.itemCount = GameState.layoutData[off] + 1;
        }

        int ptr = findRecordOffset(frameId, 0);
        // findRecordOffset returns the byte just after the element count for element 0, so the
        // count sits one byte before it.
        final byte count = GameState.layoutData[ptr - 1];
        for (int i = 0; i < count; i++) {
            ptr = drawElement(ptr, uFram, false, 1);

            // Inserts the hint region after the first element on these two screens.
            if (i == 0 && GameState.gameState == 33 && (GameState.currentScreen == 8 || GameState.currentScreen == 13)) {
                drawPart(23, 0); // draw hint region
            } else if (frameId == 25 && i == count - 1) {
                drawPart(25, 4);
            }
        }

        // The second pass starts again from the first element, so the highlight kinds end up on
        // top.
        ptr = findRecordOffset(frameId, 0);
        for (int i = 0; i < count; i++) {
            ptr = drawElement(ptr, uFram, false, 2);
        }
    }

    static void drawPart(int frame, int id) {
        drawElement(findRecordOffset(frame, id), false, true, 0);
    }

    /**
     * Returns the element's first coordinate pair with x in the low 16 bits and y in the high 16
     * bits. Callers take y with >> 16, which keeps its sign, and x with & 0xFFFF.
     */
    static int getPackedOrigin(int frame, int id) {
        int w = 0, h = 0;
        int ptr = findRecordOffset(frame, id);
        int off = 4;
        // Flag bit 4 means five extra selection bytes come before the coordinates, so every reader
        // has to skip them.
        if ((GameState.layoutData[ptr + 3] & 4) != 0) {
            off += 5;
        }
        w = GameLogic.readSignedShort(GameState.layoutData, ptr + off);
        h = GameLogic.readSignedShort(GameState.layoutData, ptr + off + 2);
        return (w & 0xFFFF) | ((h & 0xFFFF) << 16);
    }

    static int getX(int frame, int id) {
        int w;
        w = getPackedBounds(frame, id) & 0xFFFF;
        return w;
    }

    static int getY(int frame, int id) {
        int h;
        h = getPackedBounds(frame, id) >> 16;
        return h;
    }

    /**
     * Reads the coordinate pair 12 bytes after the origin, packed the same way as getPackedOrigin.
     */
    static int getPackedBounds(int frame, int id) {
        int w = 0, h = 0;
        int ptr = findRecordOffset(frame, id);
        int off = 4;
        if ((GameState.layoutData[ptr + 3] & 4) != 0) {
            off += 5;
        }
        w = GameLogic.readSignedShort(GameState.layoutData, ptr + off + 8 + 4);
        h = GameLogic.readSignedShort(GameState.layoutData, ptr + off + 8 + 6);

        return (w & 0xFFFF) | ((h & 0xFFFF) << 16);
    }

    /**
     * Walks the length-prefixed records of a frame. Each record starts with its length byte, so
     * the next record begins length + 1 bytes further on. Returns -1 for an out-of-range element
     * id. The return value points at the record's length byte.
     */
    static int findRecordOffset(int bg, int eid) {
        int index = 0, off = 0;

        if (bg != 0) {
            index = GameState.layoutOffsets[bg - 1];
        }
        index = index + 1;
        int count = GameState.layoutData[index++];
        if (eid < 0 || eid >= count) {
            return -1;
        }

        // The loop body runs eid times, so eid 0 returns the first record unchanged.
        for (int i = 0; i++ < eid;) {
            off = index + GameState.layoutData[index];
            index = off + 1;
        }

        return index;
    }

    /**
     * Mode u is 0 for a single forced draw, 1 for the first frame pass and 2 for the highlight
     * pass. The return value is always the start of the next record, even when nothing is drawn.
     */
    static int drawElement(int ptr, boolean uFram, boolean on, int u) {
        int nextPtr = ptr;
        nextPtr = nextPtr + GameState.layoutData[nextPtr] + 1;
        int index = ptr + 1;
        byte type = GameState.layoutData[index++];
        byte id = GameState.layoutData[index++];
        byte flag = GameState.layoutData[index++];

        boolean anim = false;
        boolean rjdg = false;
        // These element kinds are redrawn in the second pass so they appear above the rest of the
        // frame.
        if (type == 0x07 && (id == 0x31 || id == 0x32 || id == 0x33 || id == 0x39)) {
            rjdg = true;
        }
        if (type == 0x2 && (flag & 4) != 0) {
            rjdg = true;
        }

        if (rjdg == false && u == 2) {
            return nextPtr;
        }

        if ((flag & 4) != 0) {
            // The first byte after the flags names the selection index this element belongs to. If
            // the element does not match the current selection, it is skipped, unless it is text,
            // which is then drawn in its normal, non-highlighted state.
            if (!uFram || GameState.layoutData[index] != GameState.selection) {
                if (u == 2) {
                    return nextPtr;
                } else {
                    index += 5;
                    if (getElementValue2(type) != 2) {
                        return nextPtr;
                    }
                }
            } else {
                // A highlighted element that gets its own second-pass draw is skipped in the first
                // pass, so it is drawn only once.
                if (rjdg && u == 1) {
                    return nextPtr;
                }

                index += 5;
                anim = true;
            }
        }

        // Flag 0x10 marks elements that are drawn only through drawPart, never as part of a frame.
        if ((flag & 0x10) != 0 && !on) {
            return nextPtr;
        }

        int color = 0;
        if (type == 0x01) {
            if ((flag & 4) == 0 || anim) {
                drawClipped(index, -1, uFram, 0);
            }
        } else if (GameState.transitionActive && uFram) {
            return nextPtr;
        } else if (type == 0x00) {
            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            color = GameLogic.readInt(GameState.layoutData, index);
            index += 4;
            int ex = GameState.elementX + GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            int ey = GameState.elementY + GameLogic.readSignedShort(GameState.layoutData, index);
            GameState.graphics.setColor(color);
            GameState.graphics.drawLine(GameState.elementX, GameState.elementY, ex, ey);
        } else if (getElementValue2(type) == 2) {
            drawTextElement(type, index, anim, null, flag);
        } else {
            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            color = GameState.layoutData[index];
            if (GameState.colorOverride >= 0) {
                color = GameState.colorOverride;
            }
            int ridx = getKindIndex(type);

            if (getElementValue2(type) == 0) {
                GameState.sprites[ridx].paintFrame(GameState.graphics, id, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, 0, 0, 0, color, -1);
            } else {
                // The animation frame follows the frame ticks. For selection-dependent elements it
                // follows the selection ticks instead, so the animation restarts whenever the
                // cursor moves.
                int inx = GameState.frameTicks > 0 ? GameState.frameTicks - 1 : 0;

                if ((flag & 4) != 0) {
                    inx = GameState.selectionTicks > 0 ? GameState.selectionTicks - 1 : 0;
                }

                // Flag 0x20 holds the animation on its last frame instead of letting the index run
                // past the end.
                if ((flag & 0x20) != 0) {
                    if (inx >= GameState.sprites[ridx].getFrameCount(id)) {
                        inx = GameState.sprites[ridx].getFrameCount(id) - 1;
                    }
                }

                GameLogic.drawAnimFrame(ridx, id, inx, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, color, 0);
            }
        }

        return nextPtr;
    }

    /**
     * Classifies an element type: 0 is a static sprite frame, 1 is an animation, 2 is text, 3 is a
     * box, and -1 is any negative type.
     */
    private static int getElementValue2(int type) {
        if (type <= -1) {
            return -1;
        }

        if (type != 6 && type != 11 && type != 13 && type != 15
                && type != 17 && type != 18 && type != 19) {
            if (type == 2 || type == 3 || type == 4) {
                return 2;
            } else {
                if (type == 1) {
                    return 3;
                }
                return 1;
            }
        }

        return 0;
    }

    /**
     * Maps an element type to its index in the sprites array. Types not listed here give -1.
     */
    static int getKindIndex(int type) {
        if (type != 6 && type != 7) {
            if (type == 4) {
                return 18;
            }

            if (type == 8) {
                return 16;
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

            if (type == 13 || type == 14) {
                return 23;
            }

            if (type == 15 || type == 16) {
                return 24;
            }

            if (type == 17) {
                return 31;
            }

            if (type == 18) {
                return 31;
            }

            if (type == 21) {
                return 15;
            }

            if (type == 19 || type == 20) {
                return 32;
            }
        } else {
            return 17;
        }

        return -1;
    }

    /**
     * When cw is not -1 it is a percentage of the stored width; for example 50 with a width of 80
     * gives 40. With ox == 1 the box is right-aligned to the stored width.
     */
    private static void drawClipped(int ptr, int cw, boolean clp, int ox) {
        int index = ptr;
        GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);

        index += 2;
        GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        int color = GameLogic.readInt(GameState.layoutData, index);
        index += 4;
        int lineColor = GameLogic.readInt(GameState.layoutData, index);
        index += 4;
        int ww = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        int hh = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;

        if (cw != -1) {
            cw = ww * cw / 100;
        }

        if (ox == 1) {
            GameState.elementX = GameState.elementX + ww - cw;
        }

        // read all
        final byte r = GameState.layoutData[index++];
        final byte g = GameState.layoutData[index++];

        int ccx = 0, ccy = 0;

        // For the first g + 1 frames the box grows linearly from the transition point toward its
        // real position and size. For example, with g = 3 at frameTicks 2, the width is ww * 2 /
        // 4, which is half.
        if (clp == true && g > 0 && GameState.frameTicks <= g + 1) {
            // grow from the transition origin during the first frames
            GameState.transitionActive = true;
            ccx = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            ccy = GameLogic.readSignedShort(GameState.layoutData, index);
            GameState.elementX = ccx - GameState.frameTicks * (ccx - GameState.elementX) / (g + 1);
            GameState.elementY = ccy - GameState.frameTicks * (ccy - GameState.elementY) / (g + 1);
            ww = ww * GameState.frameTicks / (g + 1);
            hh = hh * GameState.frameTicks / (g + 1);
        } else if (clp == true && GameState.transitionActive == true) {
            GameState.transitionActive = false;
            return;
        }

        // A value of 0xFF in this byte selects the filled box with a separate line color. Any
        // other value draws a framed rectangle.
        if ((0xFF & r) != 0xFF) {
            GameLogic.drawFramedRect(color, GameState.elementX, GameState.elementY, (cw >= 0 ? cw : ww), hh);
        } else {
            GameLogic.fillFrame(color, lineColor, GameState.elementX, GameState.elementY, (cw >= 0 ? cw : ww), hh);
        }
    }

    private static void drawTextElement(int type, int ptr, boolean anim, String str, int flag) {
        int index = ptr;
        GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);

        drawTextBlock(type, index, anim, str, flag);
    }

    private static void drawTextBlock(int type, int tIndex, boolean anim, String str, int flag) {
        int index = tIndex;

        int fx = GameState.elementX, fy = GameState.elementY;

        if ((flag & 0x40) != 0 && GameState.language == 3) {
        }

        index += 2;
        int flag2 = GameState.layoutData[index];
        index++;
        int sid = GameLogic.readSignedShort(GameState.layoutData, index);
        // An out-of-range string id is accepted only when the caller passes its own string.
        if (sid < 0 || sid >= GameState.texts.length) {
            if (str == null) {
                return; // illegal string
            }
        }
        index += 2;

        int strFlg = 0;
        int srt = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;

        int rot = 0;
        rot = (int) GameState.layoutData[index] & 0xFF;

        if (anim) {
            GameState.activeTextId = sid;
            if (type == 3) {
                flag2 = 3;
            } else {
                flag2 = 1;
            }
        }
        if (GameState.colorOverride >= 0) {
            flag2 = GameState.colorOverride;
        }
        // The rotation value goes into bits 16 and up. The low bits hold the style: highlight
        // kinds 1 and 3, or the color override.
        strFlg = flag2 | (rot << 16);

        index++;

        // Alignment codes form a 3 by 3 grid. Codes 0, 3 and 6 add no bit, 1, 4 and 7 add 0x10,
        // and 2, 5 and 8 add 0x20. Codes 3 to 5 add 0x100, and 6 to 8 add 0x200.
        if (GameState.layoutData[index] == 0 || GameState.layoutData[index] == 3 || GameState.layoutData[index] == 6) {
        } else if (GameState.layoutData[index] == 1 || GameState.layoutData[index] == 4 || GameState.layoutData[index] == 7) {
            strFlg |= 0x10;
        } else {
            strFlg |= 0x20;
        }

        if (GameState.layoutData[index] == 3 || GameState.layoutData[index] == 4 || GameState.layoutData[index] == 5) {
            strFlg |= 0x100;
        } else if (GameState.layoutData[index] == 6 || GameState.layoutData[index] == 7 || GameState.layoutData[index] == 8) {
            strFlg |= 0x200;
        }

        if (type == 2) {
            strFlg |= 0x1000;
        } else if (type == 3) {
        } else if (type == 4) {
            strFlg |= 0x2000;
        }

        if (str == null) {
            str = GameState.texts[sid];
        }

        if ((flag & 8) != 0) { // repeat the text across the screen, shifted by the marquee ticks
            GameState.textDrawEnabled = false;
            GameLogic.drawString(str, 0, 0, strFlg); // measure only
            GameState.textDrawEnabled = true;
            int spacing = GameState.textWidth + 40;
            // Modulo binds tighter than the shift, so the start is 40 - 2 * (ticks % (spacing /
            // 2)). For a text 60 wide, spacing is 100, and at 10 ticks the first copy starts at x
            // = 20.
            for (int tx = 40 - (GameState.marqueeTicks % (spacing / 2) << 1); tx < 240; tx += GameState.textWidth + 40) {
                GameLogic.drawString(str, tx, fy, strFlg);
            }
            return;
        }
        if (GameState.scrollingText) {
            GameLogic.drawScrollingText(str, fx + GameState.offsetX, fy + GameState.offsetY, strFlg, srt);
        } else {
            GameLogic.drawText(str, fx + GameState.offsetX, fy + GameState.offsetY, strFlg, srt);
        }
    }

    /**
     * Draws a caller-supplied string using the position and style of a text element. The last
     * argument draws the string in its highlighted style. Non-text elements are ignored.
     */
    static void drawStringAt(String str, int frame, int id, boolean ri) {
        int ptr = findRecordOffset(frame, id);
        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            if (getElementValue2(type) != 2) {
                return;
            }
            index++;
            int flag = GameState.layoutData[index++];

            if ((flag & 4) != 0) {
                index += 5; // active
            }

            drawTextElement(type, index, ri, str, flag);
        }
    }

    /**
     * Passing -1 for x or y keeps the coordinate stored in the layout.
     */
    static void drawStringScaled(String s, int frame, int eid, int x, int y, boolean rc) {
        int ptr = findRecordOffset(frame, eid);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            if (getElementValue2(type) != 2) {
                return;
            }
            index++;
            int flag = GameState.layoutData[index++];

            if ((flag & 4) != 0) {
                index += 5; // active
            }

            if (x == -1) {
                x = GameLogic.readSignedShort(GameState.layoutData, index);
            }
            index += 2;

            if (y == -1) {
                y = GameLogic.readSignedShort(GameState.layoutData, index);
            }

            GameState.elementX = x;
            GameState.elementY = y;

            drawTextBlock(type, index, false, s, flag);
        }
    }

    static void selectElement(int fSel, int frame, int eid) {
        int ptr = findRecordOffset(frame, eid);
        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];

            if (type == 1) {
                index++;
                int flag = GameState.layoutData[index++];
                if ((flag & 4) != 0) {
                    index += 5; // active
                }

                drawClipped(index, -1, true, 0);
            }
        }
    }

    /**
     * Passing -1 for eid uses the element's own frame id. Passing -1 for fSel uses the shared
     * animFrame counter.
     */
    static void drawRecordIcon(int eid, int fSel, int frame, int id) {
        int ptr = findRecordOffset(frame, id);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            int iframe = GameState.layoutData[index++];
            int flag = GameState.layoutData[index++];

            if ((flag & 4) != 0) {
                index += 5; // active
            }

            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            int color = GameState.layoutData[index];
            if (GameState.colorOverride >= 0) {
                color = GameState.colorOverride;
            }

            int ridx = getKindIndex(type);
            GameLogic.drawAnimFrame(ridx, eid == -1 ? iframe : eid, fSel == -1 ? GameState.animFrame : fSel, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, color, 0);
        }
    }

    /**
     * Returns the sprite frame id of a static element, or -1 for any other kind. There is no check
     * for a missing element.
     */
    static int getElementValue(int fSel, int eid) {
        int ptr = findRecordOffset(fSel, eid);

        int index = ptr + 1;
        int type = GameState.layoutData[index++];

        if (getElementValue2(type) != 0) {
            return -1;
        }

        return GameState.layoutData[index];
    }

    /**
     * The index overrides the element's stored sprite frame. The flag adds 1 to whichever frame is
     * used.
     */
    static void drawIndexed(int fIndex, int frame1, int ox, boolean woIndex) {
        int ptr = findRecordOffset(frame1, ox);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            int frame = GameState.layoutData[index++];

            int flag = GameState.layoutData[index++];

            if ((flag & 4) != 0) {
                index += 5; //active
            }

            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            int color = GameState.layoutData[index];
            if (GameState.colorOverride >= 0) {
                color = GameState.colorOverride;
            }

            int ridx = getKindIndex(type);
            GameState.sprites[ridx].paintFrame(GameState.graphics, (fIndex == -1 ? frame : fIndex) + (woIndex ? 1 : 0), GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, 0, 0, 0, color, -1);
        }
    }

    /**
     * Both directions wrap around itemCount, which must be non-zero. The selection ticks restart
     * only if the selection actually changed.
     */
    public static void moveSelectionVertical() {
        int prev = GameState.selection;
        if (GameLogic.isKeyPressed(65538)) {
            GameState.selection = (GameState.selection + 1 + GameState.itemCount) % GameState.itemCount;
            GameLogic.resetInputFlags();
        }
        if (GameLogic.isKeyPressed(1025)) {
            GameState.selection = (GameState.selection - 1 + GameState.itemCount) % GameState.itemCount;
            GameLogic.resetInputFlags();
        }
        if (prev != GameState.selection) {
            GameState.selectionTicks = 0;
        }
    }

    /**
     * Scrolls a window of itemCount rows over a list of length total. Moving past either end moves
     * listOffset. Past the very first or last entry it wraps to the other end, for example to
     * offset total - itemCount on the last row.
     */
    public static void moveListSelection(int total) {
        int prev = GameState.selection + GameState.listOffset;
        if (GameLogic.isKeyPressed(1025)) {
            if (GameState.selection <= 0) {
                if (GameState.listOffset > 0) {
                    GameState.listOffset = (GameState.listOffset - 1 + total) % total;
                    GameState.selectionTicks = 0;
                } else {
                    // wrap to the end of the list
                    GameState.selection = GameState.itemCount - 1;
                    GameState.listOffset = total - GameState.itemCount;
                }
            } else {
                GameState.selection = (GameState.selection - 1 + GameState.itemCount) % GameState.itemCount;
                GameState.selectionTicks = 0;
            }
            GameLogic.resetInputFlags();
        }
        if (GameLogic.isKeyPressed(65538)) {
            if (GameState.selection >= GameState.itemCount - 1) {
                if (GameState.listOffset < total - GameState.itemCount) {
                    GameState.listOffset = (GameState.listOffset + 1 + total) % total;
                    GameState.selectionTicks = 0;
                } else {
                    // wrap to the start of the list
                    GameState.listOffset = 0;
                    GameState.selection = 0;
                }
            } else {
                GameState.selection = (GameState.selection + 1 + GameState.itemCount) % GameState.itemCount;
                GameState.selectionTicks = 0;
            }
            GameLogic.resetInputFlags();
        }
        // Screen 27 also clears its list timer and focused entry when the absolute position
        // changes.
        if (GameState.currentScreen == 27 && prev != GameState.selection + GameState.listOffset) {
            GameState.listTicks = 0;
            GameState.focusedEntry = -1;
        }
    }

    public static void moveCursor() {
        if (GameLogic.isKeyPressed(1025)) {
            GameState.selection = (GameState.selection - 1 + GameState.itemCount) % GameState.itemCount;
            GameState.selectionTicks = 0;
            return;
        }
        if (GameLogic.isKeyPressed(65538)) {
            GameState.selection = (GameState.selection + 1) % GameState.itemCount;
            GameState.selectionTicks = 0;
        }
    }

    /**
     * Each menuLists row holds the frame id at [0], the list size at [1], and text ids from [3]
     * onward. The visible rows are taken modulo the size starting at listOffset.
     */
    public static void drawMenuList(int first, int hintId) {
        int size = GameState.menuLists[GameState.menuListIndex][1];
        for (int i = first; i < first + GameState.itemCount; i++) {
            int slot = 3 + (GameState.listOffset + i - first + size) % size;
            int textId = GameState.menuLists[GameState.menuListIndex][slot];
            // Text ids 85 and 90 are always drawn with color 2; text id 89 uses color 2 only when
            // it is not selected.
            if (textId == 85 || textId == 90) {
                GameState.colorOverride = 2;
            }
            if (textId == 89 && GameState.selection + first != i) {
                GameState.colorOverride = 2;
            }
            drawStringAt(GameState.texts[GameState.menuLists[GameState.menuListIndex][slot]], GameState.menuLists[GameState.menuListIndex][0], i, GameState.selection + first == i);
            if (textId == 85 && GameState.saveData[11] == 1) {
                if (GameState.language == 11) {
                    GameLogic.drawAnimFrame(24, 8, GameState.animFrame, 233, GameState.elementY - 2, 0, 0);
                } else {
                    GameLogic.drawAnimFrame(24, 6, GameState.animFrame, 233, GameState.elementY - 2, 0, 0);
                }
            } else if (textId == 89 && GameState.saveData[12] == 1) {
                GameLogic.drawAnimFrame(24, 6, GameState.animFrame, GameState.elementX + GameState.textWidth + 233, GameState.elementY - 2, 0, 0);
            }
            // The drawing state is reset after every row so that overrides from one row do not
            // carry into the next.
            GameState.offsetX = 0;
            GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);
            GameState.colorOverride = -1;
        }
        // The hint text follows the selected entry's text id.
        GameState.activeTextId = GameState.menuLists[GameState.menuListIndex][3 + (GameState.selection + GameState.listOffset + GameState.menuLists[GameState.menuListIndex][1]) % GameState.menuLists[GameState.menuListIndex][1]];
        drawPart(GameState.menuLists[GameState.menuListIndex][0], hintId);
        drawPart(GameState.menuLists[GameState.menuListIndex][0], hintId + 1);
    }

    /**
     * Besides mapping screen ids to game states, this clears all cursor, list and tick state.
     * Every new screen therefore starts at the given selection with its animations restarted. The
     * previous screen and selection are kept for going back.
     */
    static void setScreen(int screen, int selection) {
        GameState.menuListIndex = -1;
        if (screen == 25) {
            GameState.gameState = 4;
            if (GameState.gameMode == 8) {
                // randomRange(0, 10) % 2 picks one of two tips. In the last branch, % 7 picks one
                // of seven.
                GameState.tipTextId = 346 + Actor.randomRange(0, 10) % 2;
            } else if (GameState.gameMode == 16) {
                GameState.tipTextId = 343 + Actor.randomRange(0, 10) % 2;
            } else {
                GameState.tipTextId = 328 + Actor.randomRange(0, 21) % 7;
            }
        } else if (screen == 23) {
            GameState.gameState = 33;
            GameState.menuListIndex = GameState.gameMode >= 8 && GameState.gameMode <= 64 ? 1 : 0;
            GameState.screenInitialized = false;
        } else if (screen == 52) {
            GameState.gameState = 34;
        } else if (screen == 7) {
            GameState.gameState = 35;
            GameState.screenInitialized = false;
            GameState.pendingChoice = -1;
        } else if (screen == 29 || screen == 24) {
            GameState.gameState = 36;
            GameState.pageIndex = 0;
        } else if (screen == 9 || screen == 4) {
            GameState.gameState = 10;
        } else if (screen == 27) {
            GameState.gameState = 3;
            GameState.subState = 0;
            GameState.seasonEvent = -1;
            GameState.focusedEntry = -1;
            GameState.menuListIndex = MenuConfig.hasExtraMenu() ? 3 : 2;
            if (GameState.language == 4 && MenuConfig.hasLocalMenu()) {
                GameState.menuListIndex = 4;
            }
            ScreenFlow.playMusic(6, false);
        } else if (screen == 53) {
            GameState.gameState = 49;
        } else if (screen == 6) {
            GameState.gameState = 16;
        } else if (screen == 15) {
            GameState.gameState = 14;
        } else if (screen == 18) {
            GameState.gameState = 26;
        } else if (screen == 3) {
            GameState.gameState = 25;
            GameState.subState = 0;
        } else if (screen == 16) {
            GameState.gameState = 21;
        } else if (screen == 19) {
            GameState.gameState = 50;
        } else if (screen == 21) {
            GameLogic.openExtraScreen();
        } else if (screen == 0) {
            GameState.gameState = 22;
        } else if (screen == 33) {
            GameState.gameState = 37;
        } else if (screen == 35) {
            GameState.gameState = 38;
        } else if (screen == 38) {
            GameState.gameState = 42;
            GameState.recordPage = 0;
        } else if (screen == 37) {
            GameState.gameState = 39;
            GameState.recordPage = 0;
        } else if (screen == 46) {
            GameState.gameState = 44;
        } else if (screen == 34) {
            GameState.gameState = 45;
            GameState.resultPending = true;
        } else if (screen == 40 || screen == 39) {
            GameState.gameState = 43;
        } else if (screen == 31) {
            GameState.gameState = 9;
            GameState.viewTeam = GameState.selectedTeam;
            GameState.viewPage = 0;
            GameState.viewCursor = 0;
        }
        GameState.previousScreen = GameState.currentScreen;
        GameState.previousSelection = GameState.selection;
        GameState.currentScreen = screen;
        GameState.selection = selection;
        GameState.listOffset = 0;
        GameState.itemCount = 0;
        GameState.frameTicks = 0;
        GameState.selectionTicks = 0;
        GameState.marqueeTicks = 0;
        GameState.listTicks = 0;
        GameState.activeTextId = -1;
    }

    static void updateSeason(boolean updArrayFlag)
    {
        GameState.currentRound = roundOfDay(GameState.seasonDay);

        // Built once per playoffs from the top 8 of each conference. Row = seed + 8 * conference.
        // Columns: 0 is the team, 1 is regular-season wins, and for round r, 2 + 2r is wins and 3
        // + 2r is losses.
        if (GameState.playoffTable == null)
        {
            GameState.playoffTable = new byte[16][10];
            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < 8; j++)
                {
                    byte tt = GameState.standingsOrder[j + i*15];
                    GameState.playoffTable[j + (i << 3)][0] = tt;
                    GameState.playoffTable[j + (i << 3)][1] = (byte) computeStandings(tt, 0, GameState.regularSeasonEnd, 0, -1, 0)[0];
                }
            }
        }

        int period = -1;

        // Right after the season day has advanced, the series results of the round just finished
        // are still the ones to check.
        int log = GameState.roundAdvanced ? GameState.currentRound - 1 : GameState.currentRound;

        if (GameState.seasonDay > GameState.regularSeasonEnd && log <= 3)
        {
            refreshRoundRecords(log);

            int aid = 3;
            // Number of bracket slots per conference in round r: 8, 4, 2, then 2 for the finals.
            // Half that many series are checked.
            int page_count = log < aid ? (1 << (aid - log)) : 2;

            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < page_count/2; j++)
                {
                    int tel = getSeedTeam(log, i, j, true);
                    int other = getSeedTeam(log, i, j, false);

                    int tw = tel/15;

                    int ttid = findTeamPosition(tel, 0, null) + tw*8;
                    // A series winner is stored in the next round's bracket slot at saveData[107 +
                    // roundOffset(r+1) + series + 15 * conference]. The finals winner is stored at
                    // index 44. A slot that is not -1 is already decided.
                    int cpid = log < aid ? 107 + roundOffset(log + 1) + j + tw*15 : 44;

                    // a series is decided at four wins
                    if ((GameState.playoffTable[ttid][2 + (log << 1)] != 4 && GameState.playoffTable[ttid][3 + (log << 1)] != 4)
                            || GameState.saveData[cpid] != -1)
                    {
                        continue;
                    }

                    // Exactly one side of the series has reached 4 wins, because the check above
                    // passed.
                    int win_id = GameState.playoffTable[ttid][2 + (log << 1)] == 4 ? tel : other;

                    GameState.saveData[cpid] = (byte) win_id;

                    // Season event codes: 1 means the player advanced, 4 means the player was
                    // eliminated, 2 means the player won the title, 5 means the player lost the
                    // finals, and 6 means another teams' final ended.
                    if (tel != GameState.selectedTeam && other != GameState.selectedTeam)
                    {
                        if (log == aid)
                            GameState.seasonEvent = 6;
                    }
                    else if (win_id == GameState.selectedTeam)
                    {
                        GameState.seasonEvent = log == aid ? 2 : 1;
                    }
                    else
                    {
                        GameState.seasonEvent = log == aid ? 5 : 4;
                    }

                    if (GameState.seasonEvent == 2 || GameState.seasonEvent == 5 || GameState.seasonEvent == 6)
                    {
                        if (win_id == GameState.selectedTeam)
                        {
                            // Finals MVP for the player's team: the most titles recorded at
                            // saveData[148 + player], with ties broken by the sum of seven
                            // ratings.
                            int[] newRating = new int[GameState.rosterSizes[GameState.selectedTeam]];

                            for (int r = 0; r < GameState.rosterSizes[GameState.selectedTeam]; r++)
                            {
                                for (int rec = 0; rec < 7; rec++)
                                    newRating[r] += GameState.playerRatings[0][r][rec+4];
                            }

                            byte higher = -1;
                            GameState.finalsMvp = 0;

                            for (int rId = 148; rId < 148+15; rId++)
                            {
                                if ((GameState.saveData[rId] > higher) ||
                                        (GameState.saveData[rId] == higher && newRating[GameState.finalsMvp] < newRating[rId - 148]))
                                {
                                    GameState.finalsMvp = rId - 148;
                                    higher = GameState.saveData[rId];
                                }
                            }

                            GameState.finalsMvp += GameScreen.getFirstPlayer(win_id);
                        }
                        else
                        {
                            GameState.finalsMvp = GameScreen.getFirstPlayer(win_id) +
                                    GameScreen.findStarPlayer(win_id, true, false);
                        }
                    }

                    if (GameState.seasonEvent == 2)
                    {
                        System.out.println("*** Player team win the champion, final MVP is " + GameScreen.getPlayerName(GameState.finalsMvp));
                    }
                    else if (GameState.seasonEvent == 5 || GameState.seasonEvent == 4)
                    {
                        System.out.println("*** Player team lose int play offs round " + log + "!");
                    }
                    else if (GameState.seasonEvent == 1)
                    {
                        System.out.println("*** Player team goto next round " + (log + 1));
                    }
                    else if (GameState.seasonEvent == 5 || GameState.seasonEvent == 6)
                    {
                        System.out.println("*** Team " + win_id + " win the champion, final MVP is " + GameScreen.getPlayerName(GameState.finalsMvp));
                    }

                    System.out.println("Team " + win_id + ", go to next PO round " + (log + 1));
                }
            }

            if (log < aid)
            {
                log++;

                int rid_loc = roundOffset(log);
                int rc = 1 << (3 - log);

                // The next round's start day is applied only when every slot of that round is
                // filled in both conferences, and only once per advance.
                int finishFlag = 1;

                for (int i = 0; i < 2; i++)
                {
                    for (int j = 0; j < rc; j++)
                    {
                        if (GameState.saveData[rid_loc + 107 + j + i*15] == -1)
                        {
                            finishFlag = 0;
                        }
                    }
                }

                if (finishFlag != 0 && !GameState.roundAdvanced && log <= 3)
                {
                    setSeasonDay(GameState.roundStartDays[log]);
                    GameState.roundAdvanced = true;
                }
            }
        }

        // Walks the days of the current round, or from the end of the regular season when
        // refreshing everything. Each unresolved game slot gets resolved to real teams.
        for (int rop = (updArrayFlag ? GameState.regularSeasonEnd : GameState.seasonDay - 1);
                rop < (GameState.currentRound >= GameState.roundStartDays.length - 1 ? GameState.seasonEnd : GameState.roundStartDays[GameState.currentRound+1]); rop++)
        {
            short gms = GameState.dayIndex[rop << 1];

            short idx = GameState.dayIndex[(rop << 1) + 1];

            int log_id = roundOfDay(rop);

            if (period != log_id)
            {
                period = log_id;
                refreshRoundRecords(period);
            }

            for (int temp = 0; temp < gms; temp++)
            {
                int ti = (idx >> 1) + temp;

                // Schedule entries are byte pairs. A second byte of -1 marks a playoff slot that
                // is still encoded.
                if (GameState.schedule[(ti << 1) + 1] != -1)
                {
                    continue;
                }

                byte tel = GameState.schedule[ti << 1];

                int awayHome = (tel & 0x80) >> 7;
                int con = (tel & 0x1c) >> 2;

                byte[] egm = decodeMatch(tel);

                if (log_id == 3)
                {
                    // In the finals the home side goes to the lower team id instead of the
                    // conference bit.
                    awayHome = egm[0] < egm[1] ? 0 : 1;
                }

                int ttid = findTeamPosition(egm[0], 0, null) + awayHome*8;

                byte g1 = GameState.playoffTable[ttid][2 + (log_id << 1)];

                byte g2 = GameState.playoffTable[ttid][3 + (log_id << 1)];

                int minGames = (g1 <= g2) ? g1 : g2;

                // Adds game number con only while neither side can have reached four wins yet. For
                // example, at 3-1, min is 1, so games 0 to 4 are kept.
                if (con < (minGames + 4))
                {
                    System.out.println("In Season day " + rop + ", Now team " + GameState.playoffTable[ttid][0]
                            + " VS " + egm[1] + ", Win " + GameState.playoffTable[ttid][2 + (log_id << 1)]
                            + ", Lose " + GameState.playoffTable[ttid][3 + (log_id << 1)] + ", add match " + con);

                    GameState.schedule[ti << 1] = egm[0];
                    GameState.schedule[(ti << 1) + 1] = egm[1];

                    GameState.lastScheduledDay = rop;
                }
            }
        }
    }

    /**
     * Recomputes each playoff seed's wins and losses over the days of the given round.
     */
    private static void refreshRoundRecords(int log_id)
    {
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                byte id = GameState.playoffTable[j + (i << 3)][0];

                int[] temp = computeStandings(id, GameState.roundStartDays[log_id],
                        log_id >= GameState.roundStartDays.length - 1 ? GameState.seasonEnd : GameState.roundStartDays[log_id+1], 0, -1, 0);

                GameState.playoffTable[j + (i << 3)][2 + (log_id << 1)] = (byte) temp[0];
                GameState.playoffTable[j + (i << 3)][3 + (log_id << 1)] = (byte) temp[1]; // update loss games
            }
        }
    }

    /**
     * Returns the last round whose start day is at or before vDay, or -1 before the first round.
     */
    private static int roundOfDay(int vDay)
    {

        int temp = -1;

        for (int i = 0; i < GameState.roundStartDays.length; i++)
        {
            if (vDay >= GameState.roundStartDays[i])
            {
                temp = i;
            }
        }

        return temp;
    }

    /**
     * Mode 0 writes the order to saveData[77..106]. Any other mode writes it to the playoff area
     * at [107..136].
     */
    private static void copyStandingsOrder(int mode)
    {
        if (mode == 0)
        {
            System.arraycopy(GameState.standingsOrder, 0, GameState.saveData, 77, 30);
        }
        else
        {
            System.arraycopy(GameState.standingsOrder, 0, GameState.saveData, 107, 30);
        }
    }

    /**
     * Counts results for team ti over days offset to count - 1, skipping event days. With opid 0
     * it returns wins and losses, ignoring unplayed 0-0 games. With any other opid it returns
     * points scored and points allowed.
     */
    static int[] computeStandings(int ti, int offset, int count, int sortOption, int eval, int opid)
        {
            int sc = ti / 15;

            int ay = ti / 5;

            int[] stats = new int[] {0, 0};

            for (int i = offset; i < count; i++)
            {
                int[] gst;
                if ((gst = getTeamGame(i, ti)) == null || getSpecialDayType(i) != 0)
                {
                    continue;
                }

                int resu = gst[4] == 1 ? gst[2] : gst[0];
                int wd = resu / 15;
                int pd = resu / 5;

                // Option 1 keeps only opponents from the same conference (id / 15). Option 2 keeps
                // only opponents from the same division (id / 5). Option 5 keeps only games
                // against the team eval.
                if ((sortOption == 1 && sc != wd) || (sortOption == 2 && ay != pd))
                {
                    continue;
                }

                if (sortOption == 3 && (sc != wd || (GameState.saveData[107 + resu]%15) > 7) ||
                        (sortOption == 4 && (sc == wd || (GameState.saveData[107 + resu]%15) > 7)))
                {
                    continue;
                }

                if (sortOption == 5 && resu != eval)
                {
                    continue;
                }

                if (opid == 0)
                {
                    if (gst[1] != 0 || gst[3] != 0)
                    {
                        if (gst[5] == 1)
                        {
                            stats[0]++;
                        }
                        else
                        {
                            stats[1]++;
                        }
                    }
                }
                else
                {
                    stats[0] += (gst[4] == 1) ? gst[1] : gst[3];
                    stats[1] += (gst[4] == 1) ? gst[3] : gst[1];
                }
            }

            return stats;
        }

    /**
     * Ranks each conference by win minus loss, breaks ties, then pulls division leaders into the
     * top four places. The previous order is copied to the playoff area first.
     */
    private static void sortStandings(int log)
    {
        copyStandingsOrder(1);
        byte[] diffs = new byte[30];

        for (int i = 0; i < 30; i++)
        {
            GameState.standingsOrder[i] = (byte) i;
            GameState.standingsTable[i*3] = (byte) i;

            int[] record = computeStandings(i, 0, log, 0, 0, 0);

            GameState.standingsTable[i*3 + 1] = (byte) record[0];
            GameState.standingsTable[i*3 + 2] = (byte) record[1];

            diffs[i] = (byte) (record[0] - record[1]);
        }

        for (int i = 0; i < 2; i++)
        {
            sortDescending(diffs, GameState.standingsOrder, i*15, 15, false);
        }

        for (int i = 0; i < 2; i++)
        {
            int change;
            int start = i*15;
            int consumed = 0;

            // Groups of equal difference are handed to breakTies. Single-team groups are skipped.
            if ((change = findValueChange(diffs, start, 15)) == -1)
            {
                breakTies(GameState.standingsOrder, start, 15, log, 0);
            }

            while (change != -1)
            {
                if (change - start != 1)
                {
                    breakTies(GameState.standingsOrder, start, change - start, log, 0);
                }

                consumed += change - start;
                start = change;
                change = findValueChange(diffs, start, 15 - consumed);
            }

            if (start != i*15)
            {
                breakTies(GameState.standingsOrder, start, i*15 + 15 - start, log, 0);
            }
        }

        // move division leaders into the top four places of each conference
        int[] divisionCount = new int[6];
        int[] waiting = new int[15];

        for (int i = 0; i < 2; i++)
        {
            int placed = 0;
            int secondTaken = 0;
            int waitCount = 0;

            for (int j = 0; placed < 4 && j < 15; j++)
            {
                int pos = i*15 + j;

                int division = GameState.standingsOrder[pos] / 5;

                // A team is placed now if its division has no leader yet, or as the one allowed
                // second team from an already-led division. Every other team waits. Placing a team
                // moves it ahead of the earliest waiting team and shifts the others down by one.
                if (divisionCount[division] != 0 && (divisionCount[division] != 1 || secondTaken != 0))
                {
                    waiting[waitCount++] = pos; // put into wait list
                }
                else
                {
                    if (divisionCount[division] == 1)
                    {
                        secondTaken = 1;
                    }

                    if (waitCount > 0)
                    {
                        byte team = GameState.standingsOrder[pos];

                        for (int k = pos; k > waiting[0]; k--)
                        {
                            GameState.standingsOrder[k] = GameState.standingsOrder[k-1];
                        }

                        GameState.standingsOrder[waiting[0]] = team;

                        if (--waitCount > 0)
                        {
                            for (int k = 0; k < waitCount; k++)
                            {
                                waiting[k] = waiting[k+1]; // remove from wait list
                            }
                        }
                    }

                    placed++;
                    divisionCount[division]++;
                }
            }
        }

        copyStandingsOrder(0);
    }

    /**
     * Tie-break levels in order: 0 is head-to-head, 1 to 4 are win percentages with the matching
     * computeStandings filter, 5 is point difference, and 6 is two random swaps. Each level passes
     * groups that are still tied to the next level.
     */
    private static void breakTies(byte[] preArray, int offset, int count, int log, int level)
    {
        if (count == 1)
        {
            return;
        }

        byte[] records = new byte[count*3];
        byte[] keys = new byte[count];

        // [i*3+0]: team, [i*3+1]: wins, [i*3+2]: losses
        if (level == 0)
        {
            // head to head among the tied teams
            for (int i = 0; i < count; i++)
            {
                byte team = preArray[offset + i];

                records[i*3] = team;

                for (int j = 0; j < count; j++)
                {
                    if (j == i)
                    {
                        continue;
                    }

                    int[] record = computeStandings(team, 0, log, 5, preArray[offset + j], 0);

                    records[i*3 + 1] += (byte) record[0];
                    records[i*3 + 2] += (byte) record[1];
                }

                keys[i] = (byte) (records[i*3 + 1] - records[i*3 + 2]);
            }

            if (sortDescending(keys, preArray, offset, count, false))
            {
                return;
            }

            breakTieGroups(preArray, keys, offset, count, log, level);
            return;
        }
        else if (level >= 1 && level <= 4)
        {
            if (level == 2)
            {
                int flag = 1;
                // The division filter applies only when all tied teams share a division; otherwise
                // that level is skipped.
                int sig = preArray[offset] / 5; // division

                for (int i = 1; i < count; i++)
                {
                    if (preArray[offset + i] / 5 != sig)
                    {
                        flag = 0;
                        break;
                    }
                }

                if (flag == 0)
                {
                    breakTies(preArray, offset, count, log, level + 1);
                    return;
                }
            }

            for (int i = 0; i < count; i++)
            {
                byte team = preArray[offset + i];

                records[i*3] = team;

                int[] record = computeStandings(team, 0, log, level, 0, 0);

                records[i*3 + 1] = (byte) record[0];
                records[i*3 + 2] = (byte) record[1];

                if (record[0] == 0 && record[1] == 0)
                {
                    keys[i] = 0;
                }
                else
                {
                    // Win percentage as a whole number; 7-3 gives 70.
                    keys[i] = (byte) (records[i*3 + 1] * 100 / (records[i*3 + 1] + records[i*3 + 2]));
                }
            }

            if (sortDescending(keys, preArray, offset, count, false))
            {
                // no draw
                return;
            }

            breakTieGroups(preArray, keys, offset, count, log, level);
        }

        if (level == 5)
        {
            int[] pointDiffs = new int[count];

            for (int i = 0; i < count; i++)
            {
                byte team = preArray[offset + i];

                int[] points = computeStandings(team, 0, log, 0, 0, 1);

                pointDiffs[i] = points[0] - points[1];
            }

            int flag = 1;

            for (int i = 0; i < count; i++) // descending selection sort by point difference
            {
                for (int j = i + 1; j < count; j++)
                {
                    if (pointDiffs[i] == pointDiffs[j])
                    {
                        flag = 0;
                    }

                    if (pointDiffs[i] < pointDiffs[j])
                    {
                        int swapDiff = pointDiffs[i];
                        pointDiffs[i] = pointDiffs[j];
                        pointDiffs[j] = swapDiff;

                        byte swapTeam = preArray[i + offset];
                        preArray[i + offset] = preArray[j + offset];
                        preArray[j + offset] = swapTeam;
                    }
                }
            }

            if (flag != 0)
            {
                return;
            }

            int change;
            int start = 0;
            int consumed = 0;

            if ((change = findIntValueChange(pointDiffs, 0, count)) == -1)
            {
                breakTies(preArray, offset, count, log, level + 1);
            }

            while (change != -1)
            {
                if (change - start != 1)
                {
                    breakTies(preArray, start + offset, change - start, log, level + 1);
                }

                consumed += change - start;
                start = change;
                change = findIntValueChange(pointDiffs, start, count - consumed);
            }

            if (start != 0)
            {
                breakTies(preArray, start + offset, count - start, log, level + 1);
            }
        }

        if (level == 6)
        {
            // still tied: shuffle randomly
            for (int i = 0; i < 2; i++)
            {
                int first, second;

                // randomRange(0, count) must return values in [0, count), and count is at least 2
                // here, or this loop could not finish.
                second = first = Actor.randomRange(0, count);

                while (second == first)
                {
                    second = Actor.randomRange(0, count);
                }

                swap(preArray, offset + first, offset + second, 1);
            }
        }
    }

    private static void breakTieGroups(byte[] dst, byte[] src, int offset, int count, int log, int level)
    {
        int change;
        int start = 0;
        int consumed = 0;

        if ((change = findValueChange(src, 0, count)) == -1)
        {
            breakTies(dst, offset, count, log, level + 1);
        }

        while (change != -1)
        {
            if (change - start != 1)
            {
                breakTies(dst, start + offset, change - start, log, level + 1);
            }

            consumed += change - start;
            start = change;
            change = findValueChange(src, start, count - consumed);
        }

        if (start != 0)
        {
            breakTies(dst, start + offset, count - start, log, level + 1);
        }
    }

    /**
     * Returns the five teams of division log_id in ranked order, or null unless all five are
     * found. Divisions 0 to 2 are read from the first conference half, and the rest from the
     * second.
     */
    static byte[] getDivisionTeams(int ti, int log_id)
    {
        byte[] mvpr = new byte[5];
        int off = 0;

        byte[] source;

        if (ti == 0)
        {
            source = GameState.standingsOrder;
        }
        else
        {
            source = GameState.saveData;
            off = 107;

            if (GameState.seasonDay <= 1)
            {
                return null;
            }
        }

        int idx = 0;

        int side = log_id < 3 ? 0 : 1;

        for (int i = 0; i < 15; i++)
        {
            int team = source[off + i + 15*side];

            if (team/5 == log_id)
            {
                mvpr[idx++] = source[off + i + 15*side];
            }
        }

        return idx == 5 ? mvpr : null;
    }

    /**
     * Returns a team's place within its conference half, 0 to 14, from the live order or the
     * playoff copy. For the meta array it returns the index among 5.
     */
    static int findTeamPosition(int ti, int pTable, byte[] meta)
    {
        byte[] source;
        int off = 0;

        if (pTable == 0)
        {
            source = GameState.standingsOrder;
        }
        else if (pTable == 1)
        {
            source = GameState.saveData;
            off = 107;
        }
        else
        {
            source = meta;
        }

        if (source == null)
        {
            return -1;
        }

        if (pTable == 0 || pTable == 1)
        {
            for (int i = 0; i < 30; i++)
            {
                if (ti == source[off + i])
                {
                    return i - (i >= 15? 15 : 0);
                }
            }
        }
        else
        {
            for (int i = 0; i < 5; i++)
            {
                if (ti == meta[i])
                {
                    return i;
                }
            }
        }

        return -1;
    }

    static void swap(byte[] array, int i, int j, int log)
    {
        if (i < 0 || j+1 > array.length)
        {
            System.out.println("Season Error: invalid array for swap!");
            return;
        }

        byte t = array[i];
        array[i] = array[j];
        array[j] = t;
    }

    /**
     * Returns the first index in [o, o + s) whose value differs from b[o], or -1 if the whole run
     * is equal.
     */
    private static int findValueChange(byte[] b, int o, int s)
    {
        for (int i = o; i < b.length && i < o + s; i++)
        {
            if (b[i] != b[o])
            {
                return i;
            }
        }
        return -1;
    }

    private static int findIntValueChange(int[] b, int o, int s)
    {
        for (int i = o; i < b.length && i < o + s; i++)
        {
            if (b[i] != b[o])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts keys in descending order and applies the same swaps to array2. When the arrays have
     * equal length, both use offset. Otherwise the keys start at 0. Returns true only when no two
     * keys were equal, which tells the caller the order is final.
     */
    private static boolean sortDescending(byte[] array1, byte[] array2, int offset, int count, boolean noSort)
    {
        int right = offset + count;

        if (offset < 0 || offset > right || count > array1.length || array1.length > array2.length)
        {
            System.out.println("Season Error: invalid array for sort!");
            System.out.println("L:" + offset + ", R:" + right + ", "+ array1.length + ", " + array2.length);
            return true;
        }

        int s = 0;

        if (array1.length == array2.length)
        {
            s = offset;
        }

        boolean noRep = true;

        for (int i = 0; i < count; i++)
        {
            for (int j = i + 1; j < count; j++)
            {
                if (array1[i + s] == array1[j + s])
                {
                    noRep = false;
                }

                if (array1[i + s] < array1[j + s]) // desc
                {
                    swap(array1, i + s, j + s, 1);
                    swap(array2, i + offset, j + offset, 1);
                }
            }
        }

        return noRep;
    }

    static void setGameScore(int log, int first, int second)
    {
        // Scores are stored per match at saveData[163 + 2 * match].
        GameState.saveData[163 + (log << 1)] = (byte) first;
        GameState.saveData[163 + (log << 1) + 1] = (byte) second;
    }

    /**
     * Flag 0 uses the last 7 days and counts this week's picks in slots 137 to 143. Flag 1 uses
     * the whole regular season and the totals at 148 onward. The best team of each conference
     * provides the MVP, stored as a global player id at 144 and 146.
     */
    private static void computeMvp(int flag)
    {
        int s = 0;
        int e = 0;

        if (flag == 0)
        {
            s = GameState.seasonDay - 7 < 0 ? 0 : GameState.seasonDay - 7;
            e = GameState.seasonDay;
        }
        else if (flag == 1)
        {
            s = 0;
            e = GameState.regularSeasonEnd;
        }

        byte[] temp = new byte[30];
        byte[] ti = new byte[30];

        for (int i = 0; i < 30; i++)
        {
            ti[i] = (byte) i;
            GameState.standingsTable[i*3] = (byte) i;

            int[] record = computeStandings(i, s, e, 0, 0, 0);

            GameState.standingsTable[i*3 + 1] = (byte) record[0];
            GameState.standingsTable[i*3 + 2] = (byte) record[1];

            if (record[0] == 0 && record[1] == 0)
            {
                temp[i] = 0;
            }
            else
            {
                temp[i] = (byte) (record[0] * 100 / (record[0] + record[1]));
            }
        }

        for (int i = 0; i < 2; i++)
        {
            sortDescending(temp, ti, i*15, 15, false);
        }

        for (int i = 0; i < 2; i++)
        {
            byte team = ti[i*15];
            int star = -1;

            if (team == GameState.selectedTeam)
            {
                byte[] rts = new byte[GameState.rosterSizes[team]];
                if (flag == 0)
                {
                    for (int j = 137; j < 144; j++)
                    {
                        if (GameState.saveData[j] >= 0)
                        {
                            rts[GameState.saveData[j]] += 1;
                        }
                    }
                }
                else if (flag == 1)
                {
                    for (int j = 0; j < rts.length; j++)
                    {
                        rts[j] = GameState.saveData[j + 148]; // copy
                    }
                }

                byte best = 0;

                for (int j = 0; j < rts.length; j++)
                {
                    if (rts[j] > best)
                    {
                        star = j;
                        best = rts[j];
                    }
                }
            }
            else
            {
                star = GameScreen.findStarPlayer(team, true, false);
            }

            GameLogic.writeShort(GameState.saveData, 144 + i*2, GameScreen.getFirstPlayer(team) + star);
            if (flag == 0)
            {
                System.out.println("Week MVP " + (i == 0 ? "West: " : "East: ") + team + ", star " + star);
            }
            else if (flag == 1)
            {
                System.out.println("Regular Season MVP " + (i == 0 ? "West: " : "East: ") + team + ", star " + star);
            }
        }
    }

    public static void refreshMvps()
    {
        int chg = 0;

        for (int i = 0; i < 2; i++)
        {
            int v;

            // A high bit set marks a stored team id whose star player has not been picked yet.
            if (((v = GameLogic.readUnsignedShort2(GameState.saveData, 144 + i*2)) & 0x8000) != 0)
            {
                int team = v ^ 0x8000;

                int star = GameScreen.findStarPlayer(team, true, false);

                GameLogic.writeShort(GameState.saveData, 144 + i*2, GameScreen.getFirstPlayer(team) + star);

                chg = 1;
            }
        }

        if (chg != 0)
        {
            saveOrLoadRecord(true);
        }
    }

    /**
     * Returns team 1, score 1, team 2, score 2, whether ti is team 1, and whether ti won. Returns
     * null when ti has no game that day, or when the playoff game it found is still unplayed at
     * 0-0.
     */
    static int[] getTeamGame(int log, int ti)
    {
        int matchId = -1;

        short idx = GameState.dayIndex[(log << 1) + 1];

        byte[] egm = null;

        boolean egs = false;

        for (int i = 0; i < GameState.dayIndex[log << 1]; i++)
        {
            if (GameState.schedule[idx + (i << 1) + 1] == -1)
            {
                egm = decodeMatch(GameState.schedule[idx + (i << 1)]);
                if (egm[0] == ti || egm[1] == ti)
                {
                    matchId = (idx >> 1) + i;
                    egs = true;
                    break;
                }
            }
            else
            {
                // The 31 and 30 pair is a special match and is counted for any team.
                if (GameState.schedule[idx + (i << 1)] == 31 && GameState.schedule[idx + (i << 1) + 1] == 30)
                {
                    matchId = (idx / 2) + i;
                    break;
                }
                else if (GameState.schedule[idx + (i << 1)] == ti || GameState.schedule[idx + (i << 1) + 1] == ti)
                {
                    matchId = (idx / 2) + i;
                    break;
                }
            }
        }

        if (matchId == -1 || (egs ? (GameState.saveData[163 + (matchId << 1)] & 0xFF) == 0
                                && (GameState.saveData[163 + (matchId << 1) + 1] & 0xFF) == 0 : false))
        {
            return null;
        }

        int[] rrs = new int[6];

        rrs[0] = (int) (egs ? egm[0] : GameState.schedule[matchId << 1]) ;
        rrs[2] = (int) (egs ? egm[1] : GameState.schedule[(matchId << 1) + 1]);
        rrs[4] = rrs[0] == ti ? 1 : 0;

        rrs[1] = (GameState.saveData[163 + (matchId << 1)] & 0xFF);
        rrs[3] = (GameState.saveData[163 + (matchId << 1) + 1] & 0xFF);

        // whether team ti won
        rrs[5] = ((rrs[4] == 1 && rrs[1] > rrs[3]) || (rrs[4] == 0 && rrs[1] < rrs[3])) ? 1 : 0;

        return rrs;
    }

    static int[] getDayGames(int log, boolean egs)
    {
        if (log < 0)
        {
            return null;
        }

        short mc = GameState.dayIndex[log << 1];

        if (mc == 0)
        {
            return null;
        }

        int rIdx = 0;
        int idx;
        int[] ret = new int[mc << 2];

        for (int i = 0; i < mc; i++)
        {
            idx = GameState.dayIndex[(log << 1) + 1] + (i << 1);

            // Encoded playoff slots are skipped unless egs is set. The -2 and -3 pairs are
            // placeholders and are always skipped. The result is trimmed to the games kept.
            if (GameState.schedule[idx + 1] == -1 && !egs)
            {
                continue;
            }
            if (GameState.schedule[idx + 1] == -2 && GameState.schedule[idx + 0] == -2)
            {
                continue;
            }
            if (GameState.schedule[idx + 1] == -3 && GameState.schedule[idx + 0] == -3)
            {
                continue;
            }

            // team 1, score 1, team 2, score 2
            ret[rIdx << 2] = GameState.schedule[idx + 0];
            ret[(rIdx << 2) + 2] = GameState.schedule[idx + 1];

            ret[(rIdx << 2) + 1] = (GameState.saveData[163 + idx + 0] & 0xFF);
            ret[(rIdx << 2) + 3] = (GameState.saveData[163 + idx + 1] & 0xFF);

            rIdx++;
        }

        if (rIdx == mc)
        {
            return ret;
        }

        int[] tret = new int[rIdx << 2];

        System.arraycopy(ret, 0, tret, 0, tret.length);

        return tret;
    }

    static void simulateDay(int log, int skipTeam, boolean new_t)
    {
        int[] gArr;
        if ((gArr = getDayGames(log, true)) == null)
        {
            return;
        }

        for (int i = 0; i < gArr.length/4; i++)
        {
            if (gArr[i<<2] == skipTeam || gArr[(i<<2) + 2] == skipTeam || gArr[(i<<2) + 2] == -1)
            {
                continue;
            }

            int home = gArr[i<<2];
            int away = gArr[(i<<2) + 2];

            if (GameState.selectedTeam == home || GameState.selectedTeam == away)
            {
                GameScreen.findStarPlayer(GameState.selectedTeam, true, true);
            }

            // Scores are drawn from scoreRanges[2 * scoreMode] to scoreRanges[2 * scoreMode + 1].
            // The second score is redrawn until it differs, so a game never ends tied.
            int mc = GameState.scoreRanges[(GameState.scoreMode << 1)];
            int total = GameState.scoreRanges[(GameState.scoreMode << 1) + 1];

            int[] prv = new int[2];
            prv[0] = Actor.randomRange(mc, total);
            prv[1] = Actor.randomRange(mc, total);

            while (prv[1] == prv[0])
            {
                prv[1] = Actor.randomRange(mc, total);
            }

            // let the player's team win
            if (new_t && (GameState.selectedTeam == home && prv[0] < prv[1]
                    || GameState.selectedTeam == away && prv[1] < prv[0]))
            {
                int swapScore = prv[0];
                prv[0] = prv[1];
                prv[1] = swapScore;
            }

            // Writes the score by position within the day, so it relies on no games having been
            // skipped before this one.
            setGameScore(GameState.dayIndex[(log << 1) + 1]/2 + i, prv[0], prv[1]);
        }
    }

    static int getSpecialDayType(int ti)
    {
        if (ti == GameState.firstEventDay)
        {
            return 1;
        }
        else if (ti == GameState.secondEventDay)
        {
            return 2;
        }
        else if (ti == GameState.thirdEventDay)
        {
            return 3;
        }

        return 0;
    }

    static boolean isSpecialMatch()
    {
        if (GameState.gameMode == 8 || GameState.gameMode == 16 || (GameState.gameMode == 4 && getSpecialDayType(GameState.seasonDay) == 3))
        {
            return true;
        }

        if (GameState.matchTeam == 31 || GameState.matchTeam == 30)
        {
            return true;
        }

        return false;
    }

    static void setSeasonDay(int md)
    {
        System.out.println("*** Season day set from " + GameState.seasonDay + " to " + md);

        // roundAdvanced is set only when a single-day step crosses into a new round after the
        // regular season.
        if (GameState.seasonDay >= GameState.regularSeasonEnd && md != -1)
        {
            GameState.roundAdvanced = false;
            if (roundOfDay(GameState.seasonDay) != roundOfDay(md) && (md - GameState.seasonDay) == 1) // crossing into the next round
            {
                GameState.roundAdvanced = true;
            }
        }

        GameState.seasonDay = md;
        GameLogic.writeShort(GameState.saveData, 37, md);

        // -1 clears the playoff order, restores the playoff schedule template and drops the
        // bracket table so it is rebuilt.
        if (md == -1)
        {
            if (GameState.schedule != null)
            {
                for (int i = 0; i < GameState.standingsOrder.length; i++)
                {
                    GameState.standingsOrder[i] = 0; // reset play offs order
                }

                System.arraycopy(GameState.playoffSchedule, 0,
                        GameState.schedule, GameState.dayIndex[(GameState.regularSeasonEnd << 1) + 1], GameState.playoffSchedule.length);

                GameState.playoffTable = null;
            }

            return;
        }

        if (md > 0 && md <= GameState.regularSeasonEnd)
        {
            sortStandings(GameState.seasonDay); // compute standings
        }

        // Weekday 0 before the end of the season triggers the weekly MVP.
        if (getDateField(GameState.seasonDay, 3) == 0 && GameState.seasonDay < GameState.regularSeasonEnd)
        {
            computeMvp(0);
        }
        else if (GameState.seasonDay == GameState.regularSeasonEnd)
        {
            computeMvp(1);
        }
        else if (GameState.seasonDay == GameState.roundStartDays[3])
        {
            for (int i = 148; i < 163; i++)
            {
                GameState.saveData[i] = 0;
            }
        }

        if (GameState.seasonDay == GameState.regularSeasonEnd) // reset play offs compute data
        {
            copyStandingsOrder(1);

            // Playoff bracket slots after the first round start as -1, meaning undecided.
            for (int i = 8; i < 15; i++)
            {
                GameState.saveData[107 + i] = -1;
                GameState.saveData[107 + i + 15] = -1;
            }
        }

        if (GameState.seasonDay >= GameState.regularSeasonEnd)
        {
            updateSeason(false);
        }
    }

    /**
     * After an event day finishes, the event screen is shown instead of the next day. Otherwise
     * the game continues with the next day: a special screen, the player's match, or a simulated
     * day if the player's team does not play.
     */
    static void finishSeasonGame(int cu)
    {
        if ((GameState.playedDay != GameState.firstEventDay + 1 && GameState.playedDay != GameState.secondEventDay + 1 ) || !GameState.eventsEnabled)
        {
            GameState.selectedTeam = GameState.saveData[40];

            if (GameState.playedDay == GameState.thirdEventDay + 1 && GameState.saveData[18] == 0)
            {
                GameState.seasonEvent = 8;
                setScreen(34, 0);
                GameState.saveData[18] = 1;
                saveOrLoadRecord(true);
            }
            else if (GameState.playedDay <= GameState.lastSeasonDay)
            {
                int ef = getSpecialDayType(GameState.playedDay);
                GameLogic.enterScreen(GameState.playedDay, 0);

                if (ef == 1 || ef == 2)
                {
                    GameState.subState = 7;
                    setScreen(8, 0);
                }
                else if (getTeamGame(GameState.playedDay, GameState.selectedTeam) == null)
                {
                    simulateDay(GameState.playedDay, -1, false);

                    setSeasonDay(GameState.playedDay+1);

                    setScreen(44, 0);
                    GameState.subState = 4;
                    saveOrLoadRecord(true);
                }
                else
                {
                    GameState.subState = 1;
                    setScreen(41, 0);
                }
            }
            else if (cu > 0)
            {
                if (cu == 1)
                {
                    GameLogic.returnToMenu();
                }
                else if (cu == 2)
                {
                    GameLogic.enterScreen(GameState.seasonDay, 0);
                }
            }
        }
        else
        {
            GameState.seasonEvent = 7;
            setScreen(34, 0);
        }
    }

    /**
     *
     *
     *
     *
     *
     * Time format
     *
     *
     *
     *
     *
     * flag 3: day of week, 2: year, 1: day of month, 0: month
     * @param date days from the season start
     */
    static int getDateField(int date, int flag)
    {
        if (flag == 3)
        {
            // Flag 3 returns the weekday from 0 to 6; the other flags step through monthLengths
            // from the start date.
            return (GameState.firstWeekday + date)%7;
        }

        int md = GameState.startDay;//start day
        int month = GameState.startMonth;//start month
        int s = GameState.startDay;

        if (date >= 0)
        {
            while (date > 0)
            {
                // For example, with a start day of 20 in a 30-day month and date 15, 10 days
                // finish the month, and the remaining 5 give day 5 of the next month.
                if (date - (GameState.monthLengths[month] - md) < 0)
                {
                    s = md + date;
                    break;
                }

                date -= GameState.monthLengths[month] - md;
                month++;

                if (date == 0)
                {
                    s = 0;
                    break;
                }

                md = 0;
            }
        }
        else
        {
            while (date < 0)
            {
                if (date + md >= 0)
                {
                    s = md + date;
                    break;
                }

                date += md;
                month--;
                md = GameState.monthLengths[month];
            }
        }

        if (flag == 2)// get season year
        {
            // Month indexes of 12 and above belong to the following year and wrap back to 0.
            if (month < 12)
            {
                return GameState.startYear;
            }
            else
            {
                return GameState.startYear + 1;
            }
        }
        else if (flag == 1)// get season day
        {
            return s;
        }
        else if(flag == 0)// get season month
        {
            if (month < 12)
            {
                return month;
            }
            else
            {
                return month - 12;
            }
        }

        return -1;
    }

    static String formatDate(int sd)
    {
        // Months and days are 0-based here, hence the + 1.
        return formatDateString(getDateField(sd, 2), getDateField(sd, 0) + 1, getDateField(sd, 1)+1);
    }

    static String formatDateString(int year, int month, int day)
    {
        String dt = "";

        String split = "";

        if (GameState.language == 0 || GameState.language == 2 ||
                GameState.language == 4 || GameState.language == 1 || GameState.language == 11)
        {
            split = "/";
        }
        else if (GameState.language == 3 || GameState.language == 6 || GameState.language == 9 ||
                GameState.language == 7 || GameState.language == 8 || GameState.language == 10)
        {
            split = ".";
        }
        else if (GameState.language == 5)
        {
            split = "-";
        }

        if (GameState.language == 0)//mm-dd-yyyy
        {
           dt = dt + (month < 10 ? "0" : "") + month + split;
           dt = dt + (day < 10 ? "0" : "") + day + split;
           dt = dt + (year);
        }
        else if (GameState.language == 10)//yyyy-mm-dd
        {
           dt = dt + year + split;
           dt = dt + (month < 10 ? "0" : "") + month + split;
           dt = dt + (day < 10 ? "0" : "") + day;
        }
        else if (GameState.language == 4)//d-m-yyyy
        {
           dt = dt + day + split;
           dt = dt + month + split;
           dt = dt + year;

        }
        else//dd-mm-yyyy
        {
           dt = dt + (day < 10 ? "0" : "") + day + split;
           dt = dt + (month < 10 ? "0" : "") + month + split;
           dt = dt + year;
        }

        return dt;
    }

    /**
     * The byte holds the conference in bit 7, the series in bits 5 and 6, the game number in bits
     * 2 to 4, and the round in bits 0 and 1. The home side follows homeOrder, or finalsHomeOrder
     * in the finals, with the better regular-season record as the reference team.
     */
    private static byte[] decodeMatch(int dn)
    {
        byte[] record = new byte[2];
        byte[] temp = new byte[2];

        int awayHome = (dn & 0x80) >> 7;

        int smd = (dn & 0x60) >> 5;

        int mdc = (dn & 0x1c) >> 2;

        int sw = dn & 3;

        temp[0] = (byte) getSeedTeam(sw, awayHome, smd, true);
        temp[1] = (byte) getSeedTeam(sw, awayHome, smd, false);

        int ttid = findTeamPosition(temp[0], 0, null) + (sw == 3 ? 0 : awayHome * 8);

        int ttid2 = findTeamPosition(temp[1], 0, null) + awayHome * 8;

        int playICon = 0;

        if (GameState.playoffTable[ttid2][1] > GameState.playoffTable[ttid][1])
        {
            playICon = 1;
        }

        record[0] = (sw < 3 ? GameState.homeOrder[mdc] : GameState.finalsHomeOrder[mdc])
                ? temp[playICon] : temp[1 - playICon];
        record[1] = (sw < 3 ? GameState.homeOrder[mdc] : GameState.finalsHomeOrder[mdc])
                ? temp[1 - playICon] : temp[playICon];

        return record;
    }

    static int getBracketSlot(int mode, int ti)
    {
        int off = roundOffset(mode);

        if (mode < 3)
        {
            int conf = ti / 15;
            int conl = 1 << (3 - mode);

            for (int i = 0; i < conl; i++)
            {
                if (GameState.saveData[off + 107 + i + conf*15] == ti)
                {
                    int slot = (i < (conl/2)) ? i : (conl - i - 1);
                    if (conf == 1)
                    {
                        slot = (i < (conl/2)) ? (conl - i - 1) : i;
                    }
                    return slot;
                }
            }
        }
        else
        {
            if (GameState.saveData[107 + off] == ti || GameState.saveData[107 + 15 + off] == ti)
            {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Number of bracket slots before round r: 0, 8, 12, 14.
     */
    private static int roundOffset(int mode)
    {
        int off = 0;

        for (int i = 0; i < mode; i++)
        {
            off += 1 << (3 - i);
        }

        return off;
    }

    /**
     * The first team sits at slot rid. Its opponent sits at the mirrored slot, so in the first
     * round slot 0 plays slot 7. From the finals onward, each conference's single slot is used.
     */
    static int getSeedTeam(int mode, int leagueId, int rid, boolean st)
    {
        int off = roundOffset(mode);

        if (mode < 3)
        {
            int foc = leagueId;
            if (st)
            {
                return GameState.saveData[off + 107 + rid + foc*15];
            }
            else
            {
                return GameState.saveData[107 + (1 << (3 - mode)) - rid - 1 + off + foc*15];
            }
        }


        return GameState.saveData[off + 107 + (st ? 0 : 15)];
    }

    static void resetAllData()
    {
        int flag11 = GameState.saveData[11] == 1 ? 1 : 0;
        int flag12 = GameState.saveData[12] == 1 ? 1 : 0;

        // reset all tables, keeping the two settings flags
        GameState.saveData = new byte[2839];
        GameState.saveData[11] = flag11 != 0 ? (byte) 1 : (byte) 0;
        GameState.saveData[12] = flag12 != 0 ? (byte) 1 : (byte) 0;
        GameState.saveData[5] = (byte) (GameState.language);
        GameState.saveData[0] = 0;
        GameState.saveData[2] = 1;
        resetSaveData(true);
    }

    static void resetSaveData(boolean flag)
    {
        GameState.saveData[41] = 0;
        GameState.saveData[42] = 0;

        for (int i = 28; i <= 36; i++)
            GameState.saveData[i] = 0;

        // Team 30 is one past the 30 real teams; it marks that no team has been picked.
        GameState.saveData[40] = 30;
        GameState.saveData[43] = 1;

        GameState.saveData[39] = 0;

        for (int i = 45; i < 2839; i++)
            GameState.saveData[i] = 0;

        for (int i = 137; i < 144; i++)
            GameState.saveData[i] = -1;

        GameState.saveData[44] = -1;

        setSeasonDay(-1);
    }

    /**
     * Keeps the whole save in a single record, which is created on the first run. Exceptions are
     * printed and otherwise ignored, so a failed load leaves saveData as it was.
     */
    static void saveOrLoadRecord(boolean save)
    {
        try
        {
            GameState.recordStore = RecordStore.openRecordStore("NBA09", true);
            GameState.recordEnum = GameState.recordStore.enumerateRecords(null, null, false);
            if (!GameState.recordEnum.hasNextElement())
            {
                resetAllData();// first generation
                GameState.saveData[11] = 1;
                GameState.saveData[12] = 1;
                GameState.recordStore.addRecord(GameState.saveData, 0, GameState.saveData.length);
            }
            if (save)
            {
                if (GameState.recordEnum.hasNextElement())
                {
                    int id = GameState.recordEnum.nextRecordId();
                    GameState.recordStore.setRecord(id, GameState.saveData, 0, GameState.saveData.length);
                }
            }
            else
            {
                if (GameState.recordEnum.hasNextElement())
                {
                    int id = GameState.recordEnum.nextRecordId();
                    GameState.recordStore.getRecord(id, GameState.saveData, 0);
                }
            }
            GameState.recordStore.closeRecordStore();
            GameState.recordEnum.destroy();

            GameState.recordStore = null;
            GameState.recordEnum = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
