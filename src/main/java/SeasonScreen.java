/*
 * Runs the season-mode menus, draws screens from a packed layout table, and keeps the season
 * calendar, standings, playoff bracket, simulated results and save record. All state lives in
 * static GameState fields. loadTable fills layoutOffsets and layoutData, and each tick drawFrame,
 * drawPart and the string helpers walk those records while the menu handlers read keys, change
 * selection and call setScreen to switch screens. Season progress goes through setSeasonDay, which
 * re-sorts standings, picks MVPs and calls updateSeason to settle playoff series and fill in the
 * next games. Scores, bracket slots and settings sit in the saveData byte array, which
 * saveOrLoadRecord writes to or reads from the record store.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Has no instance state: every member is static and works on shared GameState fields, so the order
 * in which the update, draw and season calls run each tick matters.
 */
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
        // menuStep picks one of four steps. Step 0 is the entry choice, step 1 is a two-way choice
        // that can wipe the season save, step 2 cycles through the 30 teams, and step 3 edits the
        // season settings. Each step draws its layout frame first so that itemCount is set before
        // the selection helpers use it as a modulus.
        switch (GameState.menuStep) {
            case 0:
                drawFrame(28, true);
                if (GameLogic.isKeyPressed(2105360)) {
                    if (GameState.selection == 0) {
                        // saveData[40] keeps the team stored when the season was started in step
                        // 3. resetSaveData sets it to 30, which is past the last team index 29.
                        GameState.selectedTeam = GameState.saveData[40];
                        GameLogic.returnToMenu();
                    } else {
                        GameState.menuStep = 1;
                        setScreen(8, 1);
                    }
                    // The sound plays for both choices of step 0.
                    ScreenFlow.playSound(8);
                } else if (GameLogic.isKeyPressed(1048576)) {
                    // Key mask 1048576 leaves for screen 27 from steps 0 and 2. In step 3 the same
                    // mask goes back to step 2 instead.
                    setScreen(27, 0);
                }
                // Runs after the key handling even on a tick where the step changed, so the wrap
                // uses the itemCount that drawFrame(28, true) set above.
                moveSelectionVertical();
                break;

            case 1:
                drawFrame(8, true);
                // Draws text 124 into element 6 of frame 8 in place of that element's own string.
                drawStringAt(GameState.texts[124], 8, 6, false);

                if (GameLogic.isKeyPressed(2105360)) {
                    if (GameState.selection == 0) {
                        GameState.menuStep = 2;
                        // The picker opens on team 0.
                        GameState.selectedTeam = 0;
                        // Order matters here. resetSaveData clears the season bytes and calls
                        // setSeasonDay(-1), and only then is the record written, so the wipe is
                        // persisted. Level and score mode are then read back as 0, because
                        // resetSaveData zeroes bytes 41 and 42.
                        resetSaveData(true);
                        saveOrLoadRecord(true);
                        GameLogic.loadFoulRules(1);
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
                // Teams are grouped five at a time, the same grouping as division = team / 5 in
                // the standings code, so team 12 shows text 149 + 2 = 151.
                drawStringAt(GameState.texts[149 + GameState.selectedTeam / 5], 36, 6, false);
                // teamTexts holds three entries per team, and entry team * 3 is drawn here.
                drawStringAt(GameState.teamTexts[GameState.selectedTeam * 3], 36, 8, false);

                // Seven attribute bytes start at offset 12 of the team data. Each is printed as a
                // number in the colour from ratingColor, then colorOverride goes back to -1 so
                // that later elements use their stored colour.
                for (int i = 0; i < 7; i++) {
                    byte attrVal = GameScreen.getTeamData(GameState.selectedTeam)[12 + i];
                    GameState.colorOverride = GameScreen.ratingColor(attrVal);
                    drawStringAt("" + attrVal, 36, 30 + i, false);
                    GameState.colorOverride = -1;

                    // The low 16 bits hold x and the high 16 bits hold y of element 23 + i. That
                    // point is the clip origin for the element's bar.
                    int origin = getPackedOrigin(36, 23 + i);

                    // bar length: value scaled to 64 pixels
                    GameLogic.setClip(GameState.graphics, origin & 0xFFFF, origin >> 16, (attrVal << 6) / 100, 4);
                    // drawPart draws the whole bar and the clip set just before it cuts the bar to
                    // the scaled width; for example a value of 75 gives (75 << 6) / 100 = 48 of 64
                    // pixels. The clip is then put back to the full 240 by 320 screen.
                    drawPart(36, 23 + i);
                    GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);
                }
                drawPart(36, 37);

                drawPart(36, 38);
                drawPart(36, 39);

                // Adding 30 keeps the left operand of % non-negative. Team 0 therefore shows 29
                // and 1 beside it, and team 29 shows 28 and 0.
                drawIndexed((GameState.selectedTeam - 1 + 30) % 30, 36, 40, false);
                drawIndexed((GameState.selectedTeam + 1 + 30) % 30, 36, 41, false);

                drawPart(36, 42);
                // Paints static frame number selectedTeam in element 43, offset by that element's
                // stored position.
                drawIndexed(GameState.selectedTeam, 36, 43, false);
                drawPart(36, 44);

                drawPart(36, 45);

                // Leaving step 2 puts the settings cursor on row 0 and calls resetInputFlags
                // before step 3 runs.
                if (GameLogic.isKeyPressed(2105360)) {
                    GameState.menuStep = 3;
                    GameState.selection = 0;
                    ScreenFlow.playSound(8);
                    GameLogic.resetInputFlags();
                } else {
                    // A fresh press moves once. While the key stays held it moves again on every
                    // third tick, for example ticks 3, 6 and 9, and never on tick 0.
                    if (GameLogic.isKeyPressed(4100)
                            || (GameLogic.isKeyHeld(4100) && GameState.tickCount > 0 && (GameState.tickCount % 3) == 0)) {
                        // Team 0 steps back to 29; the + 30 keeps the operand non-negative.
                        GameState.selectedTeam = (GameState.selectedTeam - 1 + 30) % 30;
                    } else if (GameLogic.isKeyPressed(16392)
                            || (GameLogic.isKeyHeld(16392) && GameState.tickCount > 0 && (GameState.tickCount % 3) == 0)) {
                        GameState.selectedTeam = (GameState.selectedTeam + 1) % 30;
                    } else if (GameLogic.isKeyPressed(1048576)) {
                        setScreen(27, 0);
                    }
                }
                break;

            case 3:
                drawFrame(12, true);
                // The highlight flag is true only for the row equal to selection. Rows 0 to 3 are
                // level, the byte-2 toggle, score mode and the byte-43 toggle, in that order.
                drawStringAt(GameState.texts[64 + GameState.seasonLevel], 12, 16, GameState.selection == 0);

                // Passing null makes drawTextBlock fall back to the element's own text id from the
                // layout. The layout text shows when saveData[2] is 1, and text 62 shows
                // otherwise.
                drawStringAt((GameState.saveData[2] == 1) ? null : GameState.texts[62], 12, 17, GameState.selection == 1);

                drawStringAt(GameState.texts[67 + GameState.scoreMode], 12, 18, GameState.selection == 2);
                drawStringAt((GameState.saveData[43] == 1) ? null : GameState.texts[62], 12, 19, GameState.selection == 3);

                // Rows 0 to 3 draw a pair of marker animations at elements 20 + 2 * selection and
                // the one after it, so row 2 uses 24 and 25. Row 4 shows text 394 in element 3
                // instead of drawing that part.
                if (GameState.selection < 4) {
                    drawElementAnimation(-1, -1, 12, 20 + (GameState.selection << 1));
                    drawElementAnimation(-1, -1, 12, 20 + (GameState.selection << 1) + 1);
                    drawPart(12, 3);
                } else {
                    drawStringAt(GameState.texts[394], 12, 3, false);
                }

                // Key 2097152 on rows 0 to 3 commits the settings: it stores level, score mode and
                // team, moves the season to day 0, writes the record and returns to the menu.
                // setSeasonDay(0) runs before the write, so the new day goes out in the same
                // record.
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
                } else if (GameLogic.isKeyHeld(4100)) {
                    if (GameState.selection == 0) {
                        GameState.seasonLevel = (GameState.seasonLevel - 1 + 3) % 3;
                    } else if (GameState.selection == 1) {
                        GameState.saveData[2] = (byte) ((GameState.saveData[2] == 1) ? 0 : 1);
                    } else if (GameState.selection == 2) {
                        GameState.scoreMode = (GameState.scoreMode - 1 + 2) % 2;
                    } else if (GameState.selection == 3) {
                        GameState.saveData[43] = (byte) ((GameState.saveData[43] == 1) ? 0 : 1);
                    }

                } else if (GameLogic.isKeyHeld(16392) || GameLogic.isKeyPressed(8208)) {
                    // Forward steps also accept a fresh press of 8208, and level wraps from 2 to
                    // 0.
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
                    // Going back keeps the chosen team but still saves level and score mode, then
                    // returns to the team picker with selection 0.
                    GameState.saveData[41] = (byte) GameState.seasonLevel;
                    GameState.saveData[42] = (byte) GameState.scoreMode;
                    saveOrLoadRecord(true);
                    GameState.menuStep = 2;
                    GameState.selection = 0;
                } else {
                    // Vertical movement is checked only when none of the key branches above acted
                    // this tick.
                    moveSelectionVertical();
                }

                // Any pending input left after the step is cleared at the end of the tick.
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
        // Shows one page per entry of pageItemCounts plus one final page with fixed texts. The
        // counter shows selection + 1 out of that total.
        drawFrame(18, true);

        // startIndex counts the items on all earlier pages, so page texts carry on from text 324.
        // With counts {2, 3}, page 1 starts at 326 and shows 326 to 328.
        int startIndex = 0;
        int maxCount = GameState.pageItemCounts.length + 1; // add coach page

        if (GameState.selection < GameState.pageItemCounts.length) {
            for (int i = 0; i < GameState.selection; i++) {
                startIndex += GameState.pageItemCounts[i];
            }
        }

        // Items start at y 70 and step 100 pixels down. Each has a 10 by 10 marker at x 10 and its
        // text at x 30 with width 200.
        int y = 70;
        // The extra page after the last count shows text 336 at y 70 and text 205 at y 170.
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

        // Page changes wrap. Forward from the last page goes to page 0, and back from page 0 goes
        // to maxCount - 1.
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
        // While key 65538 is held, the list moves four times as fast and each entering item's tick
        // counter grows by 3 instead of 1.
        boolean accelerated = false;

        if (GameLogic.isKeyHeld(65538)) // accelerate
        {
            accelerated = true;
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
                GameState.scrollItems[i] = new int[5]; // int[] {text id, start y, current y, height, ticks};
                GameState.scrollItems[i][0] = 383 + i;
                GameState.scrollItems[i][1] = 310;
                GameState.scrollItems[i][2] = GameState.scrollItems[i][1];
                // A tick count of 0 on an item before scrollIndex marks it as idle after it has
                // left the top; the run loop skips such items.
                GameState.scrollItems[i][4] = 0;
                // With drawing turned off, drawText only updates textHeight, and the next line
                // reads that value.
                GameLogic.drawText(GameState.texts[GameState.scrollItems[i][0]], 0, 0, 16, 200);

                // The last item is padded by 192 pixels. The hand-off test below therefore fires
                // for it only after its text has moved above y 0.
                GameState.scrollItems[i][3] = (i == 9) ? GameState.textHeight + 192 : GameState.textHeight;
            }
            GameState.textDrawEnabled = true;
            // scrollIndex is the item now entering. Items before it scroll off, and items after it
            // are not drawn yet.
            GameState.scrollIndex = 0;
            GameState.scrollItems[0][2] = 310;

            GameState.listTicks = 0;

            // subState 1 runs the list from the next tick. setScreen(3) sets subState back to 0,
            // so each visit rebuilds the items.
            GameState.subState = 1;
        }
        // run the list
        else if (GameState.subState == 1) {
            drawFrame(3, true);

            // When accelerated, scrollSpeed is shifted left by 2, so a speed of 2 becomes 8 pixels
            // per tick.
            final int move = GameState.scrollSpeed << (accelerated ? 2 : 0);
            // Text is clipped to y 55 to 293 and x 20 to 220. top is also the line an item's
            // bottom must pass before the item resets.
            int top = 55;
            int h = 238;
            int textOffx = 120;

            int maskX = 20;

            // set clip
            GameLogic.setClip(GameState.graphics, maskX, top, 200, h);

            for (int i = 0; i < 10; i++) {
                // Items that have already handed off keep moving up. Once an item's bottom is
                // above top, it goes back to its start y with ticks 0 and is skipped from then on.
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
                        // With start y 310 the ease gives 310 at tick 0, 222 at tick 12 and 192
                        // from tick 24. At tick 12, (192 - 310) * 12 * (12 - 48) / -576 is 50976 /
                        // -576, which truncates to -88. After that the item moves up by move each
                        // tick.
                        GameState.scrollItems[i][2] = t >= 24 ? 192 : GameState.scrollItems[i][1] + (192 - GameState.scrollItems[i][1]) * t * (t - 2 * 24) / (-24 * 24);
                    } else {
                        GameState.scrollItems[i][2] -= move; // y move up
                    }

                    GameState.scrollItems[i][4] += accelerated ? 3 : 1;

                    // When the entering item's bottom rises above y 192, the next item (9 wraps to
                    // 0) starts at y 310 with ticks 0. Apart from the wrap, the loop reaches that
                    // item on the same pass, because its index now equals scrollIndex.
                    if (GameState.scrollItems[i][2] + GameState.scrollItems[i][3] < 192)
                    {
                        GameState.scrollIndex = (GameState.scrollIndex + 1 + 10) % 10;
                        // change next item to appear
                        GameState.scrollItems[GameState.scrollIndex][2] = 310; // begin item move at bottom
                        GameState.scrollItems[GameState.scrollIndex][4] = 0;
                    }
                } else if (GameState.scrollIndex < i) {
                    // Items past the entering one are never drawn, which keeps later texts off
                    // screen until their turn.
                    break;
                }

                String text;

                // The first item also shows text 382 and the version string after a "^" separator.
                if (GameState.scrollItems[i][0] == 383) // scroll list title
                {
                    text = GameState.texts[GameState.scrollItems[i][0]] + "^" + GameState.texts[382] + ": " + GloftNBA10.version;
                } else {
                    text = GameState.texts[GameState.scrollItems[i][0]];
                }

                // Every visible item is drawn at x 120 with flag 16 and width 200, at its current
                // y.
                GameLogic.drawText(text, textOffx, GameState.scrollItems[i][2], 16, 200);
            }

            GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);

        }

        // Checked in both substates. Leaving drops the item arrays, and they are rebuilt the next
        // time subState is 0.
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
        // The resource holds an unsigned short total size, then 56 unsigned short frame offsets,
        // then the layout bytes. The total counts the 112 offset bytes, so layoutData gets
        // tableSize - 112 bytes. Offset k - 1 gives the start of frame k, and frame 0 starts at
        // byte 0.
        GameState.layoutOffsets = new short[56];
        try {
            DataInputStream is = GameLogic.openResource(GameState.texts[45]);
            int tableSize = is.readUnsignedShort();
            GameState.layoutData = new byte[tableSize - 56 * 2];

            for (int i = 0; i < 56; i++) {
                GameState.layoutOffsets[i] = (short) is.readUnsignedShort();
            }
            is.read(GameState.layoutData, 0, tableSize - 56 * 2);
            GameLogic.closeResource();
        } catch (Exception e) {
        }
    }

    /**
     * With update true it starts a new tick for the frame: it clears transitionActive, advances
     * the frame, selection and marquee counters and sets itemCount from the frame header. It then
     * walks the element list twice. Pass 1 draws ordinary elements and pass 2 draws only the
     * on-top ones, so those land over everything else.
     */
    static void drawFrame(int frame, boolean update) {
        final boolean updateFrame = update;
        final int frameId = frame;

        int off = frameId == 0 ? 0 : GameState.layoutOffsets[frameId - 1];

        if (updateFrame) {
            GameState.transitionActive = false;
            GameState.frameTicks++;
            GameState.selectionTicks++;
            GameState.marqueeTicks++;

            GameState.itemCount = GameState.layoutData[off] + 1;
        }

        // For element 0, findRecordOffset returns the first element, so the byte just before it is
        // the frame's element count.
        int ptr = findRecordOffset(frameId, 0);
        final byte count = GameState.layoutData[ptr - 1];
        for (int i = 0; i < count; i++) {
            // drawElement returns the start of the next record even when it draws nothing, which
            // keeps ptr in step with i.
            ptr = drawElement(ptr, updateFrame, false, 1);

            // In pass 1 an extra part is drawn in two cases. Part 0 of frame 23 goes right after
            // the first element when gameState is 33 on screen 8 or 13. Part 4 of frame 25 goes
            // after the last element of frame 25.
            if (i == 0 && GameState.gameState == 33 && (GameState.currentScreen == 8 || GameState.currentScreen == 13)) {
                drawPart(23, 0); // draw hint region
            } else if (frameId == 25 && i == count - 1) {
                drawPart(25, 4);
            }
        }

        // Pass 2 starts again at the first element and uses the same count.
        ptr = findRecordOffset(frameId, 0);
        for (int i = 0; i < count; i++) {
            ptr = drawElement(ptr, updateFrame, false, 2);
        }
    }

    /**
     * Forced drawing ignores the 0x10 hidden flag and passes updateFrame false. Boxes therefore do
     * not grow, and a selectable element is drawn only if it is text.
     */
    static void drawPart(int frame, int id) {
        drawElement(findRecordOffset(frame, id), false, true, 0);
    }

    /**
     * Skips the 4 header bytes, and the 5 extra bytes of a selectable element, then reads x and y.
     * Both are masked to 16 bits, so callers unpack x with & 0xFFFF and y with >> 16, as step 2 of
     * updateScreen does for its bar clip.
     */
    static int getPackedOrigin(int frame, int id) {
        int x = 0, y = 0;
        int ptr = findRecordOffset(frame, id);
        int off = 4;
        if ((GameState.layoutData[ptr + 3] & 4) != 0) {
            off += 5;
        }
        x = GameLogic.readSignedShort(GameState.layoutData, ptr + off);
        y = GameLogic.readSignedShort(GameState.layoutData, ptr + off + 2);
        return (x & 0xFFFF) | ((y & 0xFFFF) << 16);
    }

    /**
     * Returns the low half of getPackedBounds, which is the element's stored width.
     */
    static int getX(int frame, int id) {
        int w;
        w = getPackedBounds(frame, id) & 0xFFFF;
        return w;
    }

    /**
     * Returns the upper half of getPackedBounds, the stored height; the signed shift keeps a
     * negative height negative.
     */
    static int getY(int frame, int id) {
        int h;
        h = getPackedBounds(frame, id) >> 16;
        return h;
    }

    /**
     * Width and height sit 12 and 14 bytes after x, past x, y and two 4-byte colours. This matches
     * the box element layout that drawClipped reads.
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
     * A frame's byte 0 is the selectable item count minus one and byte 1 is the element count,
     * followed by the elements. Each element begins with a length byte L, and the next one starts
     * L + 1 bytes later. The result points at the length byte of element eid, or is -1 when eid is
     * out of range; for eid 2 the loop skips two elements.
     */
    static int findRecordOffset(int frame, int eid) {
        int index = 0, off = 0;

        if (frame != 0) {
            index = GameState.layoutOffsets[frame - 1];
        }
        index = index + 1;
        int count = GameState.layoutData[index++];
        if (eid < 0 || eid >= count) {
            return -1;
        }

        // i++ < eid makes the loop run exactly eid times.
        for (int i = 0; i++ < eid;) {
            off = index + GameState.layoutData[index];
            index = off + 1;
        }

        return index;
    }

    /**
     * Mode pass is 0 for a single forced draw, 1 for the first frame pass and 2 for the highlight
     * pass. The return value is always the start of the next record, even when nothing is drawn.
     */
    static int drawElement(int ptr, boolean updateFrame, boolean forced, int pass) {
        // nextPtr is taken from the length byte before anything else, so every early return still
        // skips exactly one record.
        int nextPtr = ptr;
        nextPtr = nextPtr + GameState.layoutData[nextPtr] + 1;
        int index = ptr + 1;
        byte type = GameState.layoutData[index++];
        byte id = GameState.layoutData[index++];
        byte flag = GameState.layoutData[index++];

        boolean highlighted = false;
        boolean onTop = false;
        // On-top elements are type 7 with id 0x31, 0x32, 0x33 or 0x39, and selectable type 2 text.
        // Pass 2 draws nothing else.
        if (type == 0x07 && (id == 0x31 || id == 0x32 || id == 0x33 || id == 0x39)) {
            onTop = true;
        }
        if (type == 0x2 && (flag & 4) != 0) {
            onTop = true;
        }

        if (onTop == false && pass == 2) {
            return nextPtr;
        }

        // Flag bit 4 marks a selectable element, and its first extra byte is the selection row it
        // belongs to. Off its row, or when the frame is not being updated, only text is still
        // drawn, unhighlighted and never in pass 2. On its row it is drawn highlighted, but an
        // on-top element is held back from pass 1 so that it appears once, in pass 2.
        if ((flag & 4) != 0) {
            if (!updateFrame || GameState.layoutData[index] != GameState.selection) {
                if (pass == 2) {
                    return nextPtr;
                } else {
                    index += 5;
                    if (getElementKind(type) != 2) {
                        return nextPtr;
                    }
                }
            } else {
                if (onTop && pass == 1) {
                    return nextPtr;
                }

                index += 5;
                highlighted = true;
            }
        }

        // Flag 0x10 hides an element from the frame passes. Only drawPart, which passes forced
        // true, draws it.
        if ((flag & 0x10) != 0 && !forced) {
            return nextPtr;
        }

        int color = 0;
        // Boxes are handled before the transition check, so they keep growing while
        // transitionActive is set. A selectable box is drawn only on its own row.
        if (type == 0x01) {
            if ((flag & 4) == 0 || highlighted) {
                drawClipped(index, -1, updateFrame, 0);
            }
        } else if (GameState.transitionActive && updateFrame) {
            // While a box grows, drawClipped sets transitionActive, and every later non-box
            // element in the pass is skipped.
            return nextPtr;
        } else if (type == 0x00) {
            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            color = GameLogic.readInt(GameState.layoutData, index);
            index += 4;
            int endX = GameState.elementX + GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            int endY = GameState.elementY + GameLogic.readSignedShort(GameState.layoutData, index);
            GameState.graphics.setColor(color);
            GameState.graphics.drawLine(GameState.elementX, GameState.elementY, endX, endY);
        } else if (getElementKind(type) == 2) {
            drawTextElement(type, index, highlighted, null, flag);
        } else {
            // A sprite element stores x, y and a colour byte. colorOverride replaces the colour
            // when it is 0 or more.
            GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            color = GameState.layoutData[index];
            if (GameState.colorOverride >= 0) {
                color = GameState.colorOverride;
            }
            int spriteIndex = getKindIndex(type);

            if (getElementKind(type) == 0) {
                GameState.sprites[spriteIndex].paintFrame(GameState.graphics, id, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, 0, 0, 0, color, -1);
            } else {
                // Animations use frameTicks - 1, so the first updated tick shows frame 0.
                // Selectable ones use selectionTicks instead, so their animation restarts whenever
                // the selection moves and selectionTicks is reset.
                int frameIndex = GameState.frameTicks > 0 ? GameState.frameTicks - 1 : 0;

                if ((flag & 4) != 0) {
                    frameIndex = GameState.selectionTicks > 0 ? GameState.selectionTicks - 1 : 0;
                }

                // Flag 0x20 holds the animation on its last frame instead of running past the end.
                if ((flag & 0x20) != 0) {
                    if (frameIndex >= GameState.sprites[spriteIndex].getFrameCount(id)) {
                        frameIndex = GameState.sprites[spriteIndex].getFrameCount(id) - 1;
                    }
                }

                GameLogic.drawAnimFrame(spriteIndex, id, frameIndex, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, color, 0);
            }
        }

        return nextPtr;
    }

    /**
     * Groups element types into kinds. Negative types give -1, and types 6, 11, 13, 15, 17, 18 and
     * 19 give 0, drawn as a static frame. Types 2 to 4 give 2 (text), type 1 gives 3 (box), and
     * every other type gives 1, which drawElement plays as an animation.
     */
    private static int getElementKind(int type) {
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
     * Maps a sprite element type to its index in GameState.sprites. Types 6 and 7 share slot 17,
     * types 11, 17 and 18 share slot 31, and any type not listed gives -1.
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
     * When widthPercent is not -1 it is a percentage of the stored width; for example 50 with a width of 80
     * gives 40. With alignRight == 1 the box is right-aligned to the stored width.
     */
    private static void drawClipped(int ptr, int widthPercent, boolean grow, int alignRight) {
        // After the header a box record holds x, y, fill colour, line colour, width and height,
        // then a style byte, a grow-frame count and the grow start x and y.
        int index = ptr;
        GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);

        index += 2;
        GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        int color = GameLogic.readInt(GameState.layoutData, index);
        index += 4;
        int lineColor = GameLogic.readInt(GameState.layoutData, index);
        index += 4;
        int width = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        int height = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;

        // From here on widthPercent holds the scaled width in pixels rather than a percentage.
        if (widthPercent != -1) {
            widthPercent = width * widthPercent / 100;
        }

        // With alignRight 1 the scaled box keeps its right edge at x + width; a width of 80 at 50
        // percent moves x right by 40.
        if (alignRight == 1) {
            GameState.elementX = GameState.elementX + width - widthPercent;
        }

        // read all
        final byte boxStyle = GameState.layoutData[index++];
        final byte growFrames = GameState.layoutData[index++];

        int startX = 0, startY = 0;

        // For the first growFrames + 1 frames the box grows linearly from the transition point toward its
        // real position and size. For example, with growFrames = 3 at frameTicks 2, the width is width * 2 /
        // 4, which is half.
        if (grow == true && growFrames > 0 && GameState.frameTicks <= growFrames + 1) {
            // grow from the transition origin during the first frames
            GameState.transitionActive = true;
            startX = GameLogic.readSignedShort(GameState.layoutData, index);
            index += 2;
            startY = GameLogic.readSignedShort(GameState.layoutData, index);
            GameState.elementX = startX - GameState.frameTicks * (startX - GameState.elementX) / (growFrames + 1);
            GameState.elementY = startY - GameState.frameTicks * (startY - GameState.elementY) / (growFrames + 1);
            width = width * GameState.frameTicks / (growFrames + 1);
            height = height * GameState.frameTicks / (growFrames + 1);
        } else if (grow == true && GameState.transitionActive == true) {
            GameState.transitionActive = false;
            return;
        }

        // Style 0xFF draws with fillFrame, which also takes the line colour. Any other style uses
        // drawFramedRect with the fill colour only. A scaled width of 0 or more replaces the
        // stored width.
        if ((0xFF & boxStyle) != 0xFF) {
            GameLogic.drawFramedRect(color, GameState.elementX, GameState.elementY, (widthPercent >= 0 ? widthPercent : width), height);
        } else {
            GameLogic.fillFrame(color, lineColor, GameState.elementX, GameState.elementY, (widthPercent >= 0 ? widthPercent : width), height);
        }
    }

    /**
     * Reads x and y, then hands drawTextBlock a pointer still resting on y, because drawTextBlock
     * skips two bytes before it reads the style.
     */
    private static void drawTextElement(int type, int ptr, boolean highlighted, String str, int flag) {
        int index = ptr;
        GameState.elementX = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;
        GameState.elementY = GameLogic.readSignedShort(GameState.layoutData, index);

        drawTextBlock(type, index, highlighted, str, flag);
    }

    /**
     * After x and y a text record holds a style byte, a text id, a wrap width, a rotation byte and
     * an alignment byte. A caller string takes priority. With str null, the stored id must be a
     * valid index into texts, otherwise nothing is drawn.
     */
    private static void drawTextBlock(int type, int ptr, boolean highlighted, String str, int flag) {
        int index = ptr;

        int x = GameState.elementX, y = GameState.elementY;

        if ((flag & 0x40) != 0 && GameState.language == 3) {
        }

        index += 2;
        int style = GameState.layoutData[index];
        index++;
        int textId = GameLogic.readSignedShort(GameState.layoutData, index);
        if (textId < 0 || textId >= GameState.texts.length) {
            if (str == null) {
                return; // illegal string
            }
        }
        index += 2;

        int drawFlags = 0;
        int wrapWidth = GameLogic.readSignedShort(GameState.layoutData, index);
        index += 2;

        int rotation = 0;
        rotation = (int) GameState.layoutData[index] & 0xFF;

        // Highlighting records the text id in activeTextId and sets the style to 3 for type 3 and
        // to 1 otherwise. colorOverride, when 0 or more, wins over both. Rotation goes into bits
        // 16 and up of drawFlags.
        if (highlighted) {
            GameState.activeTextId = textId;
            if (type == 3) {
                style = 3;
            } else {
                style = 1;
            }
        }
        if (GameState.colorOverride >= 0) {
            style = GameState.colorOverride;
        }
        drawFlags = style | (rotation << 16);

        index++;

        // Alignment values 0 to 8 form a 3 by 3 grid. value % 3 picks the horizontal bit (none,
        // 0x10 or 0x20) and value / 3 picks the vertical bit (none, 0x100 or 0x200). For example,
        // 4 gives 0x10 | 0x100 and 8 gives 0x20 | 0x200.
        if (GameState.layoutData[index] == 0 || GameState.layoutData[index] == 3 || GameState.layoutData[index] == 6) {
        } else if (GameState.layoutData[index] == 1 || GameState.layoutData[index] == 4 || GameState.layoutData[index] == 7) {
            drawFlags |= 0x10;
        } else {
            drawFlags |= 0x20;
        }

        if (GameState.layoutData[index] == 3 || GameState.layoutData[index] == 4 || GameState.layoutData[index] == 5) {
            drawFlags |= 0x100;
        } else if (GameState.layoutData[index] == 6 || GameState.layoutData[index] == 7 || GameState.layoutData[index] == 8) {
            drawFlags |= 0x200;
        }

        // Type 2 adds 0x1000 and type 4 adds 0x2000; type 3 adds nothing.
        if (type == 2) {
            drawFlags |= 0x1000;
        } else if (type == 3) {
        } else if (type == 4) {
            drawFlags |= 0x2000;
        }

        if (str == null) {
            str = GameState.texts[textId];
        }

        // The text is measured first, then copies are drawn every textWidth + 40 pixels. Their
        // start x moves 2 pixels left per tick and wraps about every spacing pixels. For a
        // 60-pixel text at marqueeTicks 10, spacing is 100 and copies go at x 20, 120 and 220. The
        // stored x and the offsets are not used on this path.
        if ((flag & 8) != 0) { // repeat the text across the screen, shifted by the marquee ticks
            GameState.textDrawEnabled = false;
            GameLogic.drawString(str, 0, 0, drawFlags); // measure only
            GameState.textDrawEnabled = true;
            int spacing = GameState.textWidth + 40;
            for (int tx = 40 - (GameState.marqueeTicks % (spacing / 2) << 1); tx < 240; tx += GameState.textWidth + 40) {
                GameLogic.drawString(str, tx, y, drawFlags);
            }
            return;
        }
        // scrollingText selects drawScrollingText. Both paths add offsetX and offsetY to the
        // stored position and pass the stored wrap width.
        if (GameState.scrollingText) {
            GameLogic.drawScrollingText(str, x + GameState.offsetX, y + GameState.offsetY, drawFlags, wrapWidth);
        } else {
            GameLogic.drawText(str, x + GameState.offsetX, y + GameState.offsetY, drawFlags, wrapWidth);
        }
    }

    /**
     * Draws a caller string, or the element's own text when str is null, at a text element's
     * stored position. Non-text elements and a missing element (-1) are ignored. The 5 selection
     * bytes are skipped so the pointer lands on x.
     */
    static void drawStringAt(String str, int frame, int id, boolean highlighted) {
        int ptr = findRecordOffset(frame, id);
        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            if (getElementKind(type) != 2) {
                return;
            }
            index++;
            int flag = GameState.layoutData[index++];

            if ((flag & 4) != 0) {
                index += 5; // active
            }

            drawTextElement(type, index, highlighted, str, flag);
        }
    }

    /**
     * Works like drawStringAt, but an x or y of -1 keeps the stored coordinate and the highlight
     * is always off. index is left on y, as drawTextBlock expects.
     */
    static void drawStringAtPoint(String s, int frame, int eid, int x, int y, boolean rc) {
        int ptr = findRecordOffset(frame, eid);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            if (getElementKind(type) != 2) {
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

    /**
     * Draws only type 1 box elements, with growth on. A call while frameTicks is inside the grow
     * frames shows a part-grown box and sets transitionActive.
     */
    static void drawBoxElement(int fSel, int frame, int eid) {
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
     * Passing -1 for animationId uses the element's own frame id. Passing -1 for frameIndex uses the shared
     * animFrame counter.
     */
    static void drawElementAnimation(int animationId, int frameIndex, int frame, int id) {
        // Whatever the element's kind, this always plays an animation through drawAnimFrame, using
        // the sprite slot from getKindIndex.
        int ptr = findRecordOffset(frame, id);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            int storedAnimation = GameState.layoutData[index++];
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

            int spriteIndex = getKindIndex(type);
            GameLogic.drawAnimFrame(spriteIndex, animationId == -1 ? storedAnimation : animationId, frameIndex == -1 ? GameState.animFrame : frameIndex, GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, color, 0);
        }
    }

    /**
     * For kind-0 sprite elements it returns the stored id byte, which drawElement uses as the
     * sprite frame; for other kinds it returns -1.
     */
    static int getElementValue(int frame, int eid) {
        int ptr = findRecordOffset(frame, eid);

        int index = ptr + 1;
        int type = GameState.layoutData[index++];

        if (getElementKind(type) != 0) {
            return -1;
        }

        return GameState.layoutData[index];
    }

    /**
     * Paints one static frame: spriteFrame, or the stored id when spriteFrame is -1, plus 1 when
     * nextFrame is set.
     */
    static void drawIndexed(int spriteFrame, int layoutFrame, int id, boolean nextFrame) {
        int ptr = findRecordOffset(layoutFrame, id);

        if (ptr != -1) {
            int index = ptr + 1;
            int type = GameState.layoutData[index++];
            int storedFrame = GameState.layoutData[index++];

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

            int spriteIndex = getKindIndex(type);
            GameState.sprites[spriteIndex].paintFrame(GameState.graphics, (spriteFrame == -1 ? storedFrame : spriteFrame) + (nextFrame ? 1 : 0), GameState.elementX + GameState.offsetX, GameState.elementY + GameState.offsetY, 0, 0, 0, color, -1);
        }
    }

    /**
     * itemCount is the modulus here, so it must be above 0. setScreen sets it to 0, and only
     * drawFrame with update true sets it again. Key 65538 moves to the next row and 1025 to the
     * previous one, both wrapping. selectionTicks is reset only when the row actually changes.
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
     * Moves through total entries shown itemCount at a time. selection is the row on screen and
     * listOffset is the first entry shown. Moving past the top or bottom row scrolls the window
     * first and wraps only at the ends: with total 10 and 4 rows, going back from entry 0 lands on
     * row 3 at offset 6, which is entry 9. Requires total >= itemCount, or the wrap gives a
     * negative offset.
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
        // On screen 27, any change of the selected entry restarts listTicks and clears
        // focusedEntry.
        if (GameState.currentScreen == 27 && prev != GameState.selection + GameState.listOffset) {
            GameState.listTicks = 0;
            GameState.focusedEntry = -1;
        }
    }

    /**
     * Unlike moveSelectionVertical, it handles only one key per tick, resets selectionTicks even
     * when the row does not change, and does not call resetInputFlags.
     */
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
     * A menuLists row holds the layout frame at index 0, the entry count at index 1 and text ids
     * from index 3. Layout row i shows entry (listOffset + i - first), wrapped by the entry count,
     * so the rows scroll with listOffset.
     */
    public static void drawMenuList(int first, int hintId) {
        int size = GameState.menuLists[GameState.menuListIndex][1];
        for (int i = first; i < first + GameState.itemCount; i++) {
            int slot = 3 + (GameState.listOffset + i - first + size) % size;
            int textId = GameState.menuLists[GameState.menuListIndex][slot];
            // Texts 85 and 90 always get colour 2, and text 89 gets it unless its row is selected.
            // colorOverride is reset after each row.
            if (textId == 85 || textId == 90) {
                GameState.colorOverride = 2;
            }
            if (textId == 89 && GameState.selection + first != i) {
                GameState.colorOverride = 2;
            }
            drawStringAt(GameState.texts[GameState.menuLists[GameState.menuListIndex][slot]], GameState.menuLists[GameState.menuListIndex][0], i, GameState.selection + first == i);
            // When save byte 11 is 1, text 85 gets animation 8 of sprite 24 for language 11 and
            // animation 6 otherwise, at x 233. When byte 12 is 1, text 89 gets animation 6 placed
            // after its text, using the elementX and textWidth left by drawing it.
            if (textId == 85 && GameState.saveData[11] == 1) {
                if (GameState.language == 11) {
                    GameLogic.drawAnimFrame(24, 8, GameState.animFrame, 233, GameState.elementY - 2, 0, 0);
                } else {
                    GameLogic.drawAnimFrame(24, 6, GameState.animFrame, 233, GameState.elementY - 2, 0, 0);
                }
            } else if (textId == 89 && GameState.saveData[12] == 1) {
                GameLogic.drawAnimFrame(24, 6, GameState.animFrame, GameState.elementX + GameState.textWidth + 233, GameState.elementY - 2, 0, 0);
            }
            // Resetting offsetX and the clip here undoes any change a row's drawing made before
            // the next row is drawn.
            GameState.offsetX = 0;
            GameLogic.setClip(GameState.graphics, 0, 0, 240, 320);
            GameState.colorOverride = -1;
        }
        // activeTextId ends as the text id of the selected entry, found with the same wrap as the
        // rows.
        GameState.activeTextId = GameState.menuLists[GameState.menuListIndex][3 + (GameState.selection + GameState.listOffset + GameState.menuLists[GameState.menuListIndex][1]) % GameState.menuLists[GameState.menuListIndex][1]];
        drawPart(GameState.menuLists[GameState.menuListIndex][0], hintId);
        drawPart(GameState.menuLists[GameState.menuListIndex][0], hintId + 1);
    }

    /**
     * Sets gameState and any per-screen state for the target screen. Then, for every screen, it
     * saves the previous screen and selection and clears the list offset, itemCount and all tick
     * counters. Screens not listed keep the current gameState, screen 21 hands off to
     * openExtraScreen, and menuListIndex stays -1 unless screen 23 or 27 sets it.
     */
    static void setScreen(int screen, int selection) {
        GameState.menuListIndex = -1;
        if (screen == 25) {
            GameState.gameState = 4;
            if (GameState.gameMode == 8) {
                // The tip is chosen at random: 346 or 347 for mode 8, 343 or 344 for mode 16, and
                // one of seven texts from 328 otherwise.
                GameState.tipTextId = 346 + Actor.randomRange(0, 10) % 2;
            } else if (GameState.gameMode == 16) {
                GameState.tipTextId = 343 + Actor.randomRange(0, 10) % 2;
            } else {
                GameState.tipTextId = 328 + Actor.randomRange(0, 21) % 7;
            }
        } else if (screen == 23) {
            GameState.gameState = 33;
            // Modes 8 to 64 use menu list 1, and the rest use list 0.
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
            // Screen 27 uses list 3 when MenuConfig.hasExtraMenu() is true and list 2 otherwise.
            // Language 4 switches to list 4 when hasLocalMenu() is true.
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
            // Screen 31 opens its team view on the selected team at page 0, cursor 0.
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

    /**
     * Settles finished playoff series and turns packed playoff games into concrete fixtures.
     * fromStart makes the fixture scan begin at the end of the regular season instead of the day
     * before the current one.
     */
    static void updateSeason(boolean fromStart)
    {
        GameState.currentRound = roundOfDay(GameState.seasonDay);

        // playoffTable has 16 rows, 8 per conference, built once from the top 8 of each
        // conference's standings. Column 0 is the team and column 1 its wins up to
        // regularSeasonEnd; round r keeps wins in column 2 + 2r and losses in 3 + 2r. A team's row
        // is its conference position, plus 8 for the second conference.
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

        int countedRound = -1;

        // Right after an advance, currentRound already points at the new round, so the previous
        // round is settled once more.
        int round = GameState.roundAdvanced ? GameState.currentRound - 1 : GameState.currentRound;

        if (GameState.seasonDay > GameState.regularSeasonEnd && round <= 3)
        {
            refreshRoundRecords(round);

            int finalRound = 3;
            // Each conference has half of slotCount series: 4, 2 and 1 in rounds 0 to 2. The
            // finals use 2, so the loop visits the single finals pair once for each conference.
            int slotCount = round < finalRound ? (1 << (finalRound - round)) : 2;

            for (int i = 0; i < 2; i++)
            {
                for (int j = 0; j < slotCount/2; j++)
                {
                    int team = getSeedTeam(round, i, j, true);
                    int other = getSeedTeam(round, i, j, false);

                    int conference = team/15;

                    int tableRow = findTeamPosition(team, 0, null) + conference*8;
                    // Winners go into the next round's block of slots in saveData from 107, with
                    // 15 bytes per conference. For example, the round 0 series 2 winner in
                    // conference 1 goes to 107 + 8 + 2 + 15 = 132. The finals winner goes to byte
                    // 44, which resetSaveData sets to -1.
                    int winnerSlot = round < finalRound ? 107 + roundOffset(round + 1) + j + conference*15 : 44;

                    // a series is decided at four wins
                    if ((GameState.playoffTable[tableRow][2 + (round << 1)] != 4 && GameState.playoffTable[tableRow][3 + (round << 1)] != 4)
                            || GameState.saveData[winnerSlot] != -1)
                    {
                        // A slot that already holds a team is not decided again, so the second
                        // visit to the finals pair does nothing.
                        continue;
                    }

                    int winner = GameState.playoffTable[tableRow][2 + (round << 1)] == 4 ? team : other;

                    GameState.saveData[winnerSlot] = (byte) winner;

                    // seasonEvent becomes 6 when two other teams finish the finals. It becomes 1
                    // or 2 when the player's team wins a series or the finals, and 4 or 5 when it
                    // loses one.
                    if (team != GameState.selectedTeam && other != GameState.selectedTeam)
                    {
                        if (round == finalRound)
                            GameState.seasonEvent = 6;
                    }
                    else if (winner == GameState.selectedTeam)
                    {
                        GameState.seasonEvent = round == finalRound ? 2 : 1;
                    }
                    else
                    {
                        GameState.seasonEvent = round == finalRound ? 5 : 4;
                    }

                    if (GameState.seasonEvent == 2 || GameState.seasonEvent == 5 || GameState.seasonEvent == 6)
                    {
                        if (winner == GameState.selectedTeam)
                        {
                            // For the player's team, the finals MVP is the player with the highest
                            // count in bytes 148 to 162, which are cleared when the finals start.
                            // Ties go to the higher sum of the seven ratings at indices 4 to 10.
                            // Other champions use findStarPlayer. In both cases getFirstPlayer
                            // turns the roster index into a global player index.
                            int[] ratingTotals = new int[GameState.rosterSizes[GameState.selectedTeam]];

                            for (int player = 0; player < GameState.rosterSizes[GameState.selectedTeam]; player++)
                            {
                                for (int rating = 0; rating < 7; rating++)
                                    ratingTotals[player] += GameState.playerRatings[0][player][rating+4];
                            }

                            byte bestCount = -1;
                            GameState.finalsMvp = 0;

                            for (int saveIndex = 148; saveIndex < 148+15; saveIndex++)
                            {
                                if ((GameState.saveData[saveIndex] > bestCount) ||
                                        (GameState.saveData[saveIndex] == bestCount && ratingTotals[GameState.finalsMvp] < ratingTotals[saveIndex - 148]))
                                {
                                    GameState.finalsMvp = saveIndex - 148;
                                    bestCount = GameState.saveData[saveIndex];
                                }
                            }

                            GameState.finalsMvp += GameScreen.getFirstPlayer(winner);
                        }
                        else
                        {
                            GameState.finalsMvp = GameScreen.getFirstPlayer(winner) +
                                    GameScreen.findStarPlayer(winner, true, false);
                        }
                    }

                    // These branches only print to the console and change no state.
                    if (GameState.seasonEvent == 2)
                    {
                        System.out.println("*** Player team win the champion, final MVP is " + GameScreen.getPlayerName(GameState.finalsMvp));
                    }
                    else if (GameState.seasonEvent == 5 || GameState.seasonEvent == 4)
                    {
                        System.out.println("*** Player team lose int play offs round " + round + "!");
                    }
                    else if (GameState.seasonEvent == 1)
                    {
                        System.out.println("*** Player team goto next round " + (round + 1));
                    }
                    else if (GameState.seasonEvent == 5 || GameState.seasonEvent == 6)
                    {
                        System.out.println("*** Team " + winner + " win the champion, final MVP is " + GameScreen.getPlayerName(GameState.finalsMvp));
                    }

                    System.out.println("Team " + winner + ", go to next PO round " + (round + 1));
                }
            }

            // After settling, the season jumps to the next round's first day only when every slot
            // of that round is filled and no jump has been made yet. roundAdvanced then makes the
            // next call settle the round that just ended.
            if (round < finalRound)
            {
                round++;

                int roundBase = roundOffset(round);
                // Rounds 1, 2 and 3 have 4, 2 and 1 slots per conference.
                int nextSlotCount = 1 << (3 - round);

                int finishFlag = 1;

                for (int i = 0; i < 2; i++)
                {
                    for (int j = 0; j < nextSlotCount; j++)
                    {
                        if (GameState.saveData[roundBase + 107 + j + i*15] == -1)
                        {
                            finishFlag = 0;
                        }
                    }
                }

                if (finishFlag != 0 && !GameState.roundAdvanced && round <= 3)
                {
                    setSeasonDay(GameState.roundStartDays[round]);
                    GameState.roundAdvanced = true;
                }
            }
        }

        // Scans from regularSeasonEnd (fromStart) or from the day before the current one, up to
        // the first day of the next round, or up to seasonEnd in the last round. Records are
        // refreshed each time the scan enters a new round, so win counts match the round being
        // filled in.
        for (int day = (fromStart ? GameState.regularSeasonEnd : GameState.seasonDay - 1);
                day < (GameState.currentRound >= GameState.roundStartDays.length - 1 ? GameState.seasonEnd : GameState.roundStartDays[GameState.currentRound+1]); day++)
        {
            // dayIndex holds two shorts per day: the game count, then the byte offset of the day's
            // first game in schedule. The game slot is therefore offset / 2 + game.
            short gameCount = GameState.dayIndex[day << 1];

            short start = GameState.dayIndex[(day << 1) + 1];

            int dayRound = roundOfDay(day);

            if (countedRound != dayRound)
            {
                countedRound = dayRound;
                refreshRoundRecords(countedRound);
            }

            for (int game = 0; game < gameCount; game++)
            {
                int slot = (start >> 1) + game;

                // A second byte of -1 marks a game still in packed form; concrete games are left
                // alone.
                if (GameState.schedule[(slot << 1) + 1] != -1)
                {
                    continue;
                }

                // In the packed byte, bit 7 is the conference, bits 5 and 6 the series, bits 2 to
                // 4 the game number and bits 0 and 1 the round. decodeMatch reads it the same way.
                byte packed = GameState.schedule[slot << 1];

                int conference = (packed & 0x80) >> 7;
                int gameNumber = (packed & 0x1c) >> 2;

                byte[] teams = decodeMatch(packed);

                if (dayRound == 3)
                {
                    // In the finals the row conference comes from the team ids: 0 when teams[0]
                    // has the lower id, 1 otherwise.
                    conference = teams[0] < teams[1] ? 0 : 1;
                }

                int tableRow = findTeamPosition(teams[0], 0, null) + conference*8;

                byte wins = GameState.playoffTable[tableRow][2 + (dayRound << 1)];

                byte losses = GameState.playoffTable[tableRow][3 + (dayRound << 1)];

                int minGames = (wins <= losses) ? wins : losses;

                // Adds game number gameNumber only while neither side can have reached four wins yet. For
                // example, at 3-1, min is 1, so games 0 to 4 are kept.
                if (gameNumber < (minGames + 4))
                {
                    System.out.println("In Season day " + day + ", Now team " + GameState.playoffTable[tableRow][0]
                            + " VS " + teams[1] + ", Win " + GameState.playoffTable[tableRow][2 + (dayRound << 1)]
                            + ", Lose " + GameState.playoffTable[tableRow][3 + (dayRound << 1)] + ", add match " + gameNumber);

                    // Writing both team ids replaces the packed byte and the -1 marker, so the
                    // game is not decoded again. lastScheduledDay records the latest day that got
                    // a fixture.
                    GameState.schedule[slot << 1] = teams[0];
                    GameState.schedule[(slot << 1) + 1] = teams[1];

                    GameState.lastScheduledDay = day;
                }
            }
        }
    }

    /**
     * Recounts wins and losses for each of the 16 playoff teams over the round's days, from its
     * start day up to the next round's start, or seasonEnd for the last round.
     */
    private static void refreshRoundRecords(int round)
    {
        for (int i = 0; i < 2; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                byte team = GameState.playoffTable[j + (i << 3)][0];

                int[] record = computeStandings(team, GameState.roundStartDays[round],
                        round >= GameState.roundStartDays.length - 1 ? GameState.seasonEnd : GameState.roundStartDays[round+1], 0, -1, 0);

                GameState.playoffTable[j + (i << 3)][2 + (round << 1)] = (byte) record[0];
                GameState.playoffTable[j + (i << 3)][3 + (round << 1)] = (byte) record[1]; // update loss games
            }
        }
    }

    /**
     * Returns the last round whose start day is at or before day, or -1 before the first round.
     */
    private static int roundOfDay(int day)
    {

        int round = -1;

        for (int i = 0; i < GameState.roundStartDays.length; i++)
        {
            if (day >= GameState.roundStartDays[i])
            {
                round = i;
            }
        }

        return round;
    }

    /**
     * Mode 0 copies the 30-team order to bytes 77 to 106. Any other mode copies it to bytes 107 to
     * 136, the block used for playoff seeds and bracket slots.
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
     * Counts results for team team over days offset to count - 1, skipping event days. With sumPoints 0
     * it returns wins and losses, ignoring unplayed 0-0 games. With any other sumPoints it returns
     * points scored and points allowed.
     */
    static int[] computeStandings(int team, int fromDay, int toDay, int filter, int targetTeam, int sumPoints)
        {
            // conference is team / 15 and division is team / 5, so teams 0 to 14 form conference 0
            // with divisions 0 to 2.
            int conference = team / 15;

            int division = team / 5;

            int[] stats = new int[] {0, 0};

            for (int i = fromDay; i < toDay; i++)
            {
                int[] game;
                if ((game = getTeamGame(i, team)) == null || getSpecialDayType(i) != 0)
                {
                    continue;
                }

                // The opponent is whichever side of the game team is not.
                int opponent = game[4] == 1 ? game[2] : game[0];
                int opponentConference = opponent / 15;
                int opponentDivision = opponent / 5;

                // Option 1 keeps only opponents from the same conference (team / 15). Option 2 keeps
                // only opponents from the same division (team / 5). Option 5 keeps only games
                // against the team targetTeam.
                if ((filter == 1 && conference != opponentConference) || (filter == 2 && division != opponentDivision))
                {
                    continue;
                }

                // Option 3 keeps only opponents from the same conference and option 4 only those
                // from the other conference. Both also require saveData[107 + opponent] modulo 15
                // to be at most 7.
                if (filter == 3 && (conference != opponentConference || (GameState.saveData[107 + opponent]%15) > 7) ||
                        (filter == 4 && (conference == opponentConference || (GameState.saveData[107 + opponent]%15) > 7)))
                {
                    continue;
                }

                if (filter == 5 && opponent != targetTeam)
                {
                    continue;
                }

                if (sumPoints == 0)
                {
                    if (game[1] != 0 || game[3] != 0)
                    {
                        if (game[5] == 1)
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
                    // Points scored come from the team's own side of the score and points allowed
                    // from the other side. As team 2 in a game scored 98 to 101, the team adds 101
                    // scored and 98 allowed.
                    stats[0] += (game[4] == 1) ? game[1] : game[3];
                    stats[1] += (game[4] == 1) ? game[3] : game[1];
                }
            }

            return stats;
        }

    /**
     * Rebuilds the standings up to toDay. The old order is first saved to bytes 107 onward, each
     * team's record goes into standingsTable, and each conference is sorted by wins minus losses.
     * Runs of equal difference go through breakTies, the division step below reorders the top
     * four, and the result is saved to bytes 77 onward.
     */
    private static void sortStandings(int toDay)
    {
        copyStandingsOrder(1);
        // diffs is filled by team number, which equals the position because standingsOrder starts
        // as 0 to 29. sortDescending swaps diffs and the order together, so the two stay aligned
        // by position.
        byte[] diffs = new byte[30];

        for (int i = 0; i < 30; i++)
        {
            GameState.standingsOrder[i] = (byte) i;
            GameState.standingsTable[i*3] = (byte) i;

            int[] record = computeStandings(i, 0, toDay, 0, 0, 0);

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

            // A conference in which every difference is equal is tie-broken as one group of 15.
            if ((change = findValueChange(diffs, start, 15)) == -1)
            {
                breakTies(GameState.standingsOrder, start, 15, toDay, 0);
            }

            // Each run of equal differences longer than one is tie-broken in place, and the run at
            // the end is handled after the loop. Differences {9, 4, 4, 4, 1, ...} give a single
            // call for the three teams at positions 1 to 3.
            while (change != -1)
            {
                if (change - start != 1)
                {
                    breakTies(GameState.standingsOrder, start, change - start, toDay, 0);
                }

                consumed += change - start;
                start = change;
                change = findValueChange(diffs, start, 15 - consumed);
            }

            if (start != i*15)
            {
                breakTies(GameState.standingsOrder, start, i*15 + 15 - start, toDay, 0);
            }
        }

        // move division leaders into the top four places of each conference
        int[] divisionCount = new int[6];
        int[] waiting = new int[15];

        // Four teams are accepted per conference, at most one per division plus a single second
        // team from one division. With three divisions, that means one from each division plus one
        // more. A team that would break the rule goes on a waiting list of positions.
        for (int i = 0; i < 2; i++)
        {
            int placed = 0;
            int secondTaken = 0;
            int waitCount = 0;

            for (int j = 0; placed < 4 && j < 15; j++)
            {
                int pos = i*15 + j;

                int division = GameState.standingsOrder[pos] / 5;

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

                        // The accepted team moves up into the first waiting position, and the
                        // teams from there down to its old place shift down one.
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
     * Orders a group of level teams, with one criterion per level. Level 0 is the head-to-head
     * record within the group, levels 1 to 4 are win percentage under computeStandings options 1
     * to 4, level 5 is point difference and level 6 is random swaps. When a level leaves equal
     * keys, only the runs that are still equal go on to the next level.
     */
    private static void breakTies(byte[] teams, int offset, int count, int toDay, int level)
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
                byte team = teams[offset + i];

                records[i*3] = team;

                for (int j = 0; j < count; j++)
                {
                    if (j == i)
                    {
                        continue;
                    }

                    // Option 5 limits each count to games against one other team of the group, so
                    // the key is wins minus losses among the tied teams only.
                    int[] record = computeStandings(team, 0, toDay, 5, teams[offset + j], 0);

                    records[i*3 + 1] += (byte) record[0];
                    records[i*3 + 2] += (byte) record[1];
                }

                keys[i] = (byte) (records[i*3 + 1] - records[i*3 + 2]);
            }

            if (sortDescending(keys, teams, offset, count, false))
            {
                return;
            }

            breakTieGroups(teams, keys, offset, count, toDay, level);
            return;
        }
        else if (level >= 1 && level <= 4)
        {
            // The division level applies only when every tied team is in the same division;
            // otherwise the group goes straight to level 3.
            if (level == 2)
            {
                int sameDivision = 1;
                int division = teams[offset] / 5; // division

                for (int i = 1; i < count; i++)
                {
                    if (teams[offset + i] / 5 != division)
                    {
                        sameDivision = 0;
                        break;
                    }
                }

                if (sameDivision == 0)
                {
                    breakTies(teams, offset, count, toDay, level + 1);
                    return;
                }
            }

            for (int i = 0; i < count; i++)
            {
                byte team = teams[offset + i];

                records[i*3] = team;

                int[] record = computeStandings(team, 0, toDay, level, 0, 0);

                records[i*3 + 1] = (byte) record[0];
                records[i*3 + 2] = (byte) record[1];

                // The key is the win percentage cut to a whole number, so 7 wins and 3 losses give
                // 70. A team with no games gets 0.
                if (record[0] == 0 && record[1] == 0)
                {
                    keys[i] = 0;
                }
                else
                {
                    keys[i] = (byte) (records[i*3 + 1] * 100 / (records[i*3 + 1] + records[i*3 + 2]));
                }
            }

            if (sortDescending(keys, teams, offset, count, false))
            {
                // no draw
                return;
            }

            breakTieGroups(teams, keys, offset, count, toDay, level);
        }

        if (level == 5)
        {
            int[] pointDiffs = new int[count];

            for (int i = 0; i < count; i++)
            {
                byte team = teams[offset + i];

                int[] points = computeStandings(team, 0, toDay, 0, 0, 1);

                pointDiffs[i] = points[0] - points[1];
            }

            int allDistinct = 1;

            for (int i = 0; i < count; i++) // descending selection sort by point difference
            {
                for (int j = i + 1; j < count; j++)
                {
                    if (pointDiffs[i] == pointDiffs[j])
                    {
                        allDistinct = 0;
                    }

                    if (pointDiffs[i] < pointDiffs[j])
                    {
                        int swapDiff = pointDiffs[i];
                        pointDiffs[i] = pointDiffs[j];
                        pointDiffs[j] = swapDiff;

                        byte swapTeam = teams[i + offset];
                        teams[i + offset] = teams[j + offset];
                        teams[j + offset] = swapTeam;
                    }
                }
            }

            // When no two point differences are equal the order is final; otherwise the equal runs
            // go on to level 6.
            if (allDistinct != 0)
            {
                return;
            }

            int change;
            int start = 0;
            int consumed = 0;

            if ((change = findIntValueChange(pointDiffs, 0, count)) == -1)
            {
                breakTies(teams, offset, count, toDay, level + 1);
            }

            while (change != -1)
            {
                if (change - start != 1)
                {
                    breakTies(teams, start + offset, change - start, toDay, level + 1);
                }

                consumed += change - start;
                start = change;
                change = findIntValueChange(pointDiffs, start, count - consumed);
            }

            if (start != 0)
            {
                breakTies(teams, start + offset, count - start, toDay, level + 1);
            }
        }

        // Makes two swaps, each between two different random positions. That needs a count of at
        // least 2, which the count == 1 return at the top guarantees.
        if (level == 6)
        {
            // still tied: shuffle randomly
            for (int i = 0; i < 2; i++)
            {
                int first, second;

                second = first = Actor.randomRange(0, count);

                while (second == first)
                {
                    second = Actor.randomRange(0, count);
                }

                swap(teams, offset + first, offset + second, 1);
            }
        }
    }

    /**
     * Splits a sorted group into runs of equal keys and sends each run longer than one to the next
     * level. Keys index from 0 while teams index from offset. For keys {5, 5, 2}, positions 0 and
     * 1 go on, and the last run of one returns at once.
     */
    private static void breakTieGroups(byte[] teams, byte[] keys, int offset, int count, int toDay, int level)
    {
        int change;
        int start = 0;
        int consumed = 0;

        if ((change = findValueChange(keys, 0, count)) == -1)
        {
            breakTies(teams, offset, count, toDay, level + 1);
        }

        while (change != -1)
        {
            if (change - start != 1)
            {
                breakTies(teams, start + offset, change - start, toDay, level + 1);
            }

            consumed += change - start;
            start = change;
            change = findValueChange(keys, start, count - consumed);
        }

        if (start != 0)
        {
            breakTies(teams, start + offset, count - start, toDay, level + 1);
        }
    }

    /**
     * Returns the five teams of division division in ranked order, or null unless all five are
     * found. Divisions 0 to 2 are read from the first conference half, and the rest from the
     * second.
     */
    static byte[] getDivisionTeams(int table, int division)
    {
        byte[] teams = new byte[5];
        int off = 0;

        byte[] source;

        if (table == 0)
        {
            source = GameState.standingsOrder;
        }
        else
        {
            source = GameState.saveData;
            off = 107;

            // For the saved order, it returns null until seasonDay is past 1.
            if (GameState.seasonDay <= 1)
            {
                return null;
            }
        }

        int found = 0;

        int side = division < 3 ? 0 : 1;

        for (int i = 0; i < 15; i++)
        {
            int team = source[off + i + 15*side];

            if (team/5 == division)
            {
                teams[found++] = source[off + i + 15*side];
            }
        }

        return found == 5 ? teams : null;
    }

    /**
     * Returns a team's place within its conference. For tables 0 and 1, a place of 17 in the
     * 30-entry order gives 2. Any other table searches the first five bytes of meta, and -1 means
     * not found.
     */
    static int findTeamPosition(int team, int pTable, byte[] meta)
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
                if (team == source[off + i])
                {
                    return i - (i >= 15? 15 : 0);
                }
            }
        }
        else
        {
            for (int i = 0; i < 5; i++)
            {
                if (team == meta[i])
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Swaps two bytes after a bounds check; when the check fails it prints an error and leaves the
     * array unchanged.
     */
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
     * Returns the first index in [start, start + count) whose value differs from values[start], or -1 if the whole run
     * is equal.
     */
    private static int findValueChange(byte[] values, int start, int count)
    {
        for (int i = start; i < values.length && i < start + count; i++)
        {
            if (values[i] != values[start])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works like findValueChange, but on int arrays; breakTies uses it for point differences.
     */
    private static int findIntValueChange(int[] values, int start, int count)
    {
        for (int i = start; i < values.length && i < start + count; i++)
        {
            if (values[i] != values[start])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts keys in descending order and applies the same swaps to values. When the arrays have
     * equal length, both use offset. Otherwise the keys start at 0. Returns true only when no two
     * keys were equal, which tells the caller the order is final.
     */
    private static boolean sortDescending(byte[] keys, byte[] values, int offset, int count, boolean noSort)
    {
        int right = offset + count;

        if (offset < 0 || offset > right || count > keys.length || keys.length > values.length)
        {
            System.out.println("Season Error: invalid array for sort!");
            System.out.println("L:" + offset + ", R:" + right + ", "+ keys.length + ", " + values.length);
            return true;
        }

        int keyOffset = 0;

        if (keys.length == values.length)
        {
            keyOffset = offset;
        }

        boolean allDistinct = true;

        // Every pair is compared before any swap, so a single pair of equal keys makes the result
        // false while the sort still completes.
        for (int i = 0; i < count; i++)
        {
            for (int j = i + 1; j < count; j++)
            {
                if (keys[i + keyOffset] == keys[j + keyOffset])
                {
                    allDistinct = false;
                }

                if (keys[i + keyOffset] < keys[j + keyOffset]) // desc
                {
                    swap(keys, i + keyOffset, j + keyOffset, 1);
                    swap(values, i + offset, j + offset, 1);
                }
            }
        }

        return allDistinct;
    }

    /**
     * Scores live at saveData 163 + 2 * game, one byte each. Readers mask them with 0xFF, so
     * scores from 0 to 255 round-trip.
     */
    static void setGameScore(int game, int first, int second)
    {
        GameState.saveData[163 + (game << 1)] = (byte) first;
        GameState.saveData[163 + (game << 1) + 1] = (byte) second;
    }

    /**
     * Picks one MVP per conference from the team with the best win percentage over a window. Flag
     * 0 covers the seven days before seasonDay and flag 1 the whole regular season. The chosen
     * player's global index is written as a short at bytes 144 and 146, and standingsTable is
     * refilled for the same window.
     */
    private static void computeMvp(int flag)
    {
        int fromDay = 0;
        int toDay = 0;

        if (flag == 0)
        {
            fromDay = GameState.seasonDay - 7 < 0 ? 0 : GameState.seasonDay - 7;
            toDay = GameState.seasonDay;
        }
        else if (flag == 1)
        {
            fromDay = 0;
            toDay = GameState.regularSeasonEnd;
        }

        byte[] winPercents = new byte[30];
        byte[] order = new byte[30];

        for (int i = 0; i < 30; i++)
        {
            order[i] = (byte) i;
            GameState.standingsTable[i*3] = (byte) i;

            int[] record = computeStandings(i, fromDay, toDay, 0, 0, 0);

            GameState.standingsTable[i*3 + 1] = (byte) record[0];
            GameState.standingsTable[i*3 + 2] = (byte) record[1];

            if (record[0] == 0 && record[1] == 0)
            {
                winPercents[i] = 0;
            }
            else
            {
                winPercents[i] = (byte) (record[0] * 100 / (record[0] + record[1]));
            }
        }

        for (int i = 0; i < 2; i++)
        {
            sortDescending(winPercents, order, i*15, 15, false);
        }

        for (int i = 0; i < 2; i++)
        {
            byte team = order[i*15];
            int star = -1;

            // For the player's team, flag 0 tallies the roster indices in bytes 137 to 143,
            // skipping -1 entries, and flag 1 copies the season counts from byte 148. The first
            // player with the highest count wins, and star stays -1 when every count is 0.
            if (team == GameState.selectedTeam)
            {
                byte[] tally = new byte[GameState.rosterSizes[team]];
                if (flag == 0)
                {
                    for (int j = 137; j < 144; j++)
                    {
                        if (GameState.saveData[j] >= 0)
                        {
                            tally[GameState.saveData[j]] += 1;
                        }
                    }
                }
                else if (flag == 1)
                {
                    for (int j = 0; j < tally.length; j++)
                    {
                        tally[j] = GameState.saveData[j + 148]; // copy
                    }
                }

                byte best = 0;

                for (int j = 0; j < tally.length; j++)
                {
                    if (tally[j] > best)
                    {
                        star = j;
                        best = tally[j];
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

    /**
     * An MVP entry with bit 0x8000 set holds a team number in its low bits. Such an entry is
     * replaced by that team's star player, and the record is saved only if an entry changed.
     */
    public static void refreshMvps()
    {
        int changed = 0;

        for (int i = 0; i < 2; i++)
        {
            int packed;

            if (((packed = GameLogic.readUnsignedShort(GameState.saveData, 144 + i*2)) & 0x8000) != 0)
            {
                int team = packed ^ 0x8000;

                int star = GameScreen.findStarPlayer(team, true, false);

                GameLogic.writeShort(GameState.saveData, 144 + i*2, GameScreen.getFirstPlayer(team) + star);

                changed = 1;
            }
        }

        if (changed != 0)
        {
            saveOrLoadRecord(true);
        }
    }

    /**
     * Returns team 1, score 1, team 2, score 2, whether team is team 1, and whether team won. Returns
     * null when team has no game that day, or when the playoff game it found is still unplayed at
     * 0-0.
     */
    static int[] getTeamGame(int day, int team)
    {
        // Scans the day's pairs in schedule order and stops at the first match. A packed pair
        // (second byte -1) is decoded to its teams. A concrete pair matches when either side is
        // team, and the pair 31 against 30 matches for any team.
        int matchId = -1;

        short start = GameState.dayIndex[(day << 1) + 1];

        byte[] teams = null;

        boolean decoded = false;

        for (int i = 0; i < GameState.dayIndex[day << 1]; i++)
        {
            if (GameState.schedule[start + (i << 1) + 1] == -1)
            {
                teams = decodeMatch(GameState.schedule[start + (i << 1)]);
                if (teams[0] == team || teams[1] == team)
                {
                    matchId = (start >> 1) + i;
                    decoded = true;
                    break;
                }
            }
            else
            {
                if (GameState.schedule[start + (i << 1)] == 31 && GameState.schedule[start + (i << 1) + 1] == 30)
                {
                    matchId = (start / 2) + i;
                    break;
                }
                else if (GameState.schedule[start + (i << 1)] == team || GameState.schedule[start + (i << 1) + 1] == team)
                {
                    matchId = (start / 2) + i;
                    break;
                }
            }
        }

        // The 0-0 filter applies only to decoded playoff games; concrete games are returned even
        // before they are played.
        if (matchId == -1 || (decoded ? (GameState.saveData[163 + (matchId << 1)] & 0xFF) == 0
                                && (GameState.saveData[163 + (matchId << 1) + 1] & 0xFF) == 0 : false))
        {
            return null;
        }

        int[] result = new int[6];

        result[0] = (int) (decoded ? teams[0] : GameState.schedule[matchId << 1]) ;
        result[2] = (int) (decoded ? teams[1] : GameState.schedule[(matchId << 1) + 1]);
        result[4] = result[0] == team ? 1 : 0;

        result[1] = (GameState.saveData[163 + (matchId << 1)] & 0xFF);
        result[3] = (GameState.saveData[163 + (matchId << 1) + 1] & 0xFF);

        // whether team team won
        result[5] = ((result[4] == 1 && result[1] > result[3]) || (result[4] == 0 && result[1] < result[3])) ? 1 : 0;

        return result;
    }

    static int[] getDayGames(int day, boolean includePacked)
    {
        if (day < 0)
        {
            return null;
        }

        short gameCount = GameState.dayIndex[day << 1];

        if (gameCount == 0)
        {
            return null;
        }

        int kept = 0;
        int slot;
        // Each kept game takes four ints, and packed games kept here still have -1 as team 2.
        int[] games = new int[gameCount << 2];

        for (int i = 0; i < gameCount; i++)
        {
            slot = GameState.dayIndex[(day << 1) + 1] + (i << 1);

            // Encoded playoff slots are skipped unless includePacked is set. The -2 and -3 pairs are
            // placeholders and are always skipped. The result is trimmed to the games kept.
            if (GameState.schedule[slot + 1] == -1 && !includePacked)
            {
                continue;
            }
            if (GameState.schedule[slot + 1] == -2 && GameState.schedule[slot + 0] == -2)
            {
                continue;
            }
            if (GameState.schedule[slot + 1] == -3 && GameState.schedule[slot + 0] == -3)
            {
                continue;
            }

            // team 1, score 1, team 2, score 2
            games[kept << 2] = GameState.schedule[slot + 0];
            games[(kept << 2) + 2] = GameState.schedule[slot + 1];

            games[(kept << 2) + 1] = (GameState.saveData[163 + slot + 0] & 0xFF);
            games[(kept << 2) + 3] = (GameState.saveData[163 + slot + 1] & 0xFF);

            kept++;
        }

        if (kept == gameCount)
        {
            return games;
        }

        int[] trimmed = new int[kept << 2];

        System.arraycopy(games, 0, trimmed, 0, trimmed.length);

        return trimmed;
    }

    /**
     * Gives random scores to the day's concrete games. Games involving skipTeam, and packed games
     * whose team 2 is still -1, are skipped.
     */
    static void simulateDay(int day, int skipTeam, boolean favorPlayer)
    {
        int[] games;
        if ((games = getDayGames(day, true)) == null)
        {
            return;
        }

        for (int i = 0; i < games.length/4; i++)
        {
            if (games[i<<2] == skipTeam || games[(i<<2) + 2] == skipTeam || games[(i<<2) + 2] == -1)
            {
                continue;
            }

            int home = games[i<<2];
            int away = games[(i<<2) + 2];

            if (GameState.selectedTeam == home || GameState.selectedTeam == away)
            {
                GameScreen.findStarPlayer(GameState.selectedTeam, true, true);
            }

            // Both scores are drawn from the range for the current score mode, and the second is
            // redrawn until they differ, so no game ends level. With favorPlayer the scores swap
            // whenever the player's team is behind.
            int minScore = GameState.scoreRanges[(GameState.scoreMode << 1)];
            int maxScore = GameState.scoreRanges[(GameState.scoreMode << 1) + 1];

            int[] scores = new int[2];
            scores[0] = Actor.randomRange(minScore, maxScore);
            scores[1] = Actor.randomRange(minScore, maxScore);

            while (scores[1] == scores[0])
            {
                scores[1] = Actor.randomRange(minScore, maxScore);
            }

            // let the player's team win
            if (favorPlayer && (GameState.selectedTeam == home && scores[0] < scores[1]
                    || GameState.selectedTeam == away && scores[1] < scores[0]))
            {
                int swapScore = scores[0];
                scores[0] = scores[1];
                scores[1] = swapScore;
            }

            // The score slot is the day's first slot plus i, the game's index in the list returned
            // by getDayGames.
            setGameScore(GameState.dayIndex[(day << 1) + 1]/2 + i, scores[0], scores[1]);
        }
    }

    /**
     * Returns 1, 2 or 3 for the three event days and 0 for any other day. computeStandings skips
     * every day that gives a non-zero value.
     */
    static int getSpecialDayType(int day)
    {
        if (day == GameState.firstEventDay)
        {
            return 1;
        }
        else if (day == GameState.secondEventDay)
        {
            return 2;
        }
        else if (day == GameState.thirdEventDay)
        {
            return 3;
        }

        return 0;
    }

    /**
     * True for modes 8 and 16, for mode 4 on the third event day, and whenever matchTeam is 30 or
     * 31.
     */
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

    /**
     * Moves the season to day and runs everything tied to reaching it; day -1 resets the season
     * instead.
     */
    static void setSeasonDay(int day)
    {
        System.out.println("*** Season day set from " + GameState.seasonDay + " to " + day);

        // During the playoffs roundAdvanced is cleared on each change. It is set only when the day
        // moves forward by exactly one into a different round.
        if (GameState.seasonDay >= GameState.regularSeasonEnd && day != -1)
        {
            GameState.roundAdvanced = false;
            if (roundOfDay(GameState.seasonDay) != roundOfDay(day) && (day - GameState.seasonDay) == 1) // crossing into the next round
            {
                GameState.roundAdvanced = true;
            }
        }

        GameState.seasonDay = day;
        // The day is saved as a short at byte 37 before any other processing.
        GameLogic.writeShort(GameState.saveData, 37, day);

        // Day -1 clears standingsOrder, copies the playoffSchedule template back over the playoff
        // part of schedule and drops playoffTable. It then returns without any of the day
        // processing below, and restores nothing when schedule is null.
        if (day == -1)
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

        // Standings are re-sorted only for days 1 to regularSeasonEnd, counting games before the
        // new day.
        if (day > 0 && day <= GameState.regularSeasonEnd)
        {
            sortStandings(GameState.seasonDay); // compute standings
        }

        // Weekday 0 before the end of the regular season triggers the weekly MVP, and the last
        // regular-season day triggers the season MVP. The finals start day clears the per-player
        // counts at bytes 148 to 162, so finals counts start from zero.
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

        // The final standings become the seeds in bytes 107 onward. Places 8 to 14 of each
        // conference hold the later-round slots and are set to -1, meaning undecided.
        if (GameState.seasonDay == GameState.regularSeasonEnd) // reset play offs compute data
        {
            copyStandingsOrder(1);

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
     * Decides what follows a season game on playedDay. On the day after the first or second event
     * day, with events enabled, event 7 is shown instead. Otherwise the selected team is restored
     * from the save, and on the day after the third event day event 8 is shown once, marked by
     * byte 18.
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
                // Inside the season, event days go to screen 8 with subState 7. A day on which
                // getTeamGame finds no game for the player's team is simulated, and the season
                // moves to the next day and is saved before screen 44. Any other day opens screen
                // 41 with subState 1.
                int dayType = getSpecialDayType(GameState.playedDay);
                GameLogic.openCalendar(GameState.playedDay, 0);

                if (dayType == 1 || dayType == 2)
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
                // After the season, cu 1 returns to the menu and cu 2 opens the calendar at the
                // current day; a cu of 0 or less does nothing.
                if (cu == 1)
                {
                    GameLogic.returnToMenu();
                }
                else if (cu == 2)
                {
                    GameLogic.openCalendar(GameState.seasonDay, 0);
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
        // The weekday is a plain offset from firstWeekday. The day of month is 0-based, and the
        // month may run past 11 into the next year.
        if (flag == 3)
        {
            return (GameState.firstWeekday + date)%7;
        }

        int md = GameState.startDay;//start day
        int month = GameState.startMonth;//start month
        int dayOfMonth = GameState.startDay;

        // Each step uses up the days left in the current month, starting from startDay in
        // startMonth and from day 0 in later months. With startDay 27 in a 31-day month, date 10
        // spends 4 days finishing that month and lands on day 6 of the next, which formatDate
        // shows as 7.
        if (date >= 0)
        {
            while (date > 0)
            {
                if (date - (GameState.monthLengths[month] - md) < 0)
                {
                    dayOfMonth = md + date;
                    break;
                }

                date -= GameState.monthLengths[month] - md;
                month++;

                if (date == 0)
                {
                    dayOfMonth = 0;
                    break;
                }

                md = 0;
            }
        }
        else
        {
            // Negative dates walk back a month at a time, for days before the season start.
            while (date < 0)
            {
                if (date + md >= 0)
                {
                    dayOfMonth = md + date;
                    break;
                }

                date += md;
                month--;
                md = GameState.monthLengths[month];
            }
        }

        // Months 12 and later belong to the next year. For the month field 12 is subtracted, so 12
        // reads as 0.
        if (flag == 2)// get season year
        {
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
            return dayOfMonth;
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

    /**
     * Adds 1 to the 0-based month and day for display.
     */
    static String formatDate(int day)
    {
        return formatDateString(getDateField(day, 2), getDateField(day, 0) + 1, getDateField(day, 1)+1);
    }

    /**
     * Language picks both the separator and the field order. Languages not listed use day, month,
     * year with no separator.
     */
    static String formatDateString(int year, int month, int day)
    {
        String text = "";

        String separator = "";

        if (GameState.language == 0 || GameState.language == 2 ||
                GameState.language == 4 || GameState.language == 1 || GameState.language == 11)
        {
            separator = "/";
        }
        else if (GameState.language == 3 || GameState.language == 6 || GameState.language == 9 ||
                GameState.language == 7 || GameState.language == 8 || GameState.language == 10)
        {
            separator = ".";
        }
        else if (GameState.language == 5)
        {
            separator = "-";
        }

        // Language 0 puts the month first, 10 the year first, and 4 drops the zero padding. Month
        // 3 and day 7 give 03/07/ and then the year for language 0, and 7/3/ and then the year for
        // language 4.
        if (GameState.language == 0)//mm-dd-yyyy
        {
           text = text + (month < 10 ? "0" : "") + month + separator;
           text = text + (day < 10 ? "0" : "") + day + separator;
           text = text + (year);
        }
        else if (GameState.language == 10)//yyyy-mm-dd
        {
           text = text + year + separator;
           text = text + (month < 10 ? "0" : "") + month + separator;
           text = text + (day < 10 ? "0" : "") + day;
        }
        else if (GameState.language == 4)//d-m-yyyy
        {
           text = text + day + separator;
           text = text + month + separator;
           text = text + year;

        }
        else//dd-mm-yyyy
        {
           text = text + (day < 10 ? "0" : "") + day + separator;
           text = text + (month < 10 ? "0" : "") + month + separator;
           text = text + year;
        }

        return text;
    }

    /**
     * Turns a packed playoff byte into the two teams of that game, in the order given by the home
     * tables. The better seed is the team with more regular-season wins in column 1, and a tie
     * goes to the first team of the pair.
     */
    private static byte[] decodeMatch(int packed)
    {
        byte[] record = new byte[2];
        byte[] teams = new byte[2];

        int conference = (packed & 0x80) >> 7;

        int series = (packed & 0x60) >> 5;

        int gameNumber = (packed & 0x1c) >> 2;

        int round = packed & 3;

        teams[0] = (byte) getSeedTeam(round, conference, series, true);
        teams[1] = (byte) getSeedTeam(round, conference, series, false);

        // In the finals the first team's row takes no conference offset.
        int firstRow = findTeamPosition(teams[0], 0, null) + (round == 3 ? 0 : conference * 8);

        int secondRow = findTeamPosition(teams[1], 0, null) + conference * 8;

        int betterTeam = 0;

        if (GameState.playoffTable[secondRow][1] > GameState.playoffTable[firstRow][1])
        {
            betterTeam = 1;
        }

        // homeOrder for rounds 0 to 2, or finalsHomeOrder for the finals, says for each game
        // number whether the better team is listed first.
        record[0] = (round < 3 ? GameState.homeOrder[gameNumber] : GameState.finalsHomeOrder[gameNumber])
                ? teams[betterTeam] : teams[1 - betterTeam];
        record[1] = (round < 3 ? GameState.homeOrder[gameNumber] : GameState.finalsHomeOrder[gameNumber])
                ? teams[1 - betterTeam] : teams[betterTeam];

        return record;
    }

    /**
     * Returns a team's display slot in a round, or -1. In rounds 0 to 2 the first half of the
     * slots keeps its index and the second half is mirrored, with the order reversed for
     * conference 1. In round 0 of conference 0, slot 6 maps to 1. In the finals either finalist
     * gives 0.
     */
    static int getBracketSlot(int round, int team)
    {
        int off = roundOffset(round);

        if (round < 3)
        {
            int conf = team / 15;
            int slotCount = 1 << (3 - round);

            for (int i = 0; i < slotCount; i++)
            {
                if (GameState.saveData[off + 107 + i + conf*15] == team)
                {
                    int slot = (i < (slotCount/2)) ? i : (slotCount - i - 1);
                    if (conf == 1)
                    {
                        slot = (i < (slotCount/2)) ? (slotCount - i - 1) : i;
                    }
                    return slot;
                }
            }
        }
        else
        {
            if (GameState.saveData[107 + off] == team || GameState.saveData[107 + 15 + off] == team)
            {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Sums the slot counts of earlier rounds (8, 4 and 2), so rounds 0 to 3 start at 0, 8, 12 and
     * 14.
     */
    private static int roundOffset(int round)
    {
        int off = 0;

        for (int i = 0; i < round; i++)
        {
            off += 1 << (3 - i);
        }

        return off;
    }

    /**
     * The first team sits at slot series. Its opponent sits at the mirrored slot, so in the first
     * round slot 0 plays slot 7. From the finals onward, each conference's single slot is used.
     */
    static int getSeedTeam(int round, int leagueId, int series, boolean first)
    {
        // For round 1, series 1 in conference 0, the first team is read from byte 107 + 8 + 1 =
        // 116 and its opponent from 107 + 4 - 1 - 1 + 8 = 117.
        int off = roundOffset(round);

        if (round < 3)
        {
            int conference = leagueId;
            if (first)
            {
                return GameState.saveData[off + 107 + series + conference*15];
            }
            else
            {
                return GameState.saveData[107 + (1 << (3 - round)) - series - 1 + off + conference*15];
            }
        }


        return GameState.saveData[off + 107 + (first ? 0 : 15)];
    }

    /**
     * Replaces saveData with a new 2839-byte array and keeps only the flags at bytes 11 and 12. It
     * stores the language at byte 5, sets byte 2 to 1, and then clears the season fields.
     */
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

    /**
     * Clears the season part of the save. Bytes 41 and 42 become 0, byte 40 becomes 30 (past the
     * last team index), byte 43 becomes 1 and every byte from 45 on becomes 0. The seven week
     * entries at 137 to 143 and the finals winner at 44 become -1. setSeasonDay(-1) then resets
     * the schedule and playoff state.
     */
    static void resetSaveData(boolean flag)
    {
        GameState.saveData[41] = 0;
        GameState.saveData[42] = 0;

        for (int i = 28; i <= 36; i++)
            GameState.saveData[i] = 0;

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
     * Keeps the whole saveData array as one record. An empty store first gets fresh defaults, with
     * flags 11 and 12 set to 1. A save overwrites, and a load reads into saveData, the first
     * record the enumeration returns. Any exception is printed and otherwise ignored.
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
