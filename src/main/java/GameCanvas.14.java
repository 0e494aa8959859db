import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int[] speedSteps = { 2, 2, 2, 2, 2, 2 };
    private static Graphics graphics;
    public static int screenId;
    private static int menuState;
    private static long animTick;
    public static int heldKeysAlt;
    private static int keyIdleTicks;
    public static Sprite[] sprites;
    public static SoundPlayer soundPlayer;
    public static int counter2;
    static int camY;
    static int counterM;
    static Actor[] units;
    static Actor[] actorsB;
    static RandomUtil[] cardSlots;
    static RandomUtil[] effectSlots;
    static GameState gameState;
    private static int lastKeyB;
    public static int cursorX3;
    public static int cursorY2;
    public static int currentTeam2;
    public static int drawY2;
    private static boolean flagK;
    static int cursorIndexY;
    static int[] baseY;
    static byte[][][] frameData;
    private static String[] textB;
    static int gameMode;
    static int cursorX;
    static boolean dirty2;
    static int dirtyFlags;
    static int focusColumn;
    static boolean ballLooseFlag;
    static int playerIndexW;
    public static int cameraX;
    static int dribbleY;
    static int cursorBase;
    static int cursorAlt;
    private static Image backdropImage;
    private static int textOffsetY;
    private static boolean drawOverride;
    private static int scrollMode;
    private static String[] strings;
    private static int pendingTeam;
    private static int lastEvent;
    private static int[][] creditLines;
    private static int creditIndex;
    private static int scrollStep;
    private static short[] paletteShorts;
    private static byte[] layoutData;
    private static int lastRow;
    static int cursor;
    private static int visibleRows;
    private static int lastPage;
    static int fadeStep;
    private static boolean fadingOut;
    private static int bufferedIndex;
    private static int animTick2;
    private static int drawOffsetX;
    private static int drawOffsetY;
    private static int charCode;
    private static int drawX;
    private static int drawY;
    private static int holdTimer;
    private static int currentLevel;
    private static int countB;
    private static int[] indexStarts;
    private static int pageCount2;
    private static int lastPage2;
    private static int firstBound;
    static byte[] saveData;

    private static void drawTeamScreen() {
        drawScene(lastRow, true);
        if(lastRow == 47) {
            int oldRows = visibleRows;
            visibleRows = pageCount2 + 1;
            for(int row = 0; row < oldRows; row++) {
                if(row >= visibleRows) {
                    charCode = 3;
                }
                drawTextAt(null, 47, row + 10, row == cursor);
                charCode = -1;
            }

        } else {
            drawTextAt(strings[199 + 250 + pendingTeam], 48, 5, false);
            visibleRows = 1 << (3 - pendingTeam);
            if(pendingTeam != 3 && lastPage == 47) {
                drawElement(48, 13);
                drawElement(48, 14);
            }
            int half = cursor < visibleRows / 2 ? 0 : 1;
            if(pendingTeam != 3) {
                drawTextAt(strings[155 + half], 48, 7, false);
            }
            int homeUnit = readTableEntry(pendingTeam, half, cursor, true);
            int awayUnit = readTableEntry(pendingTeam, half, cursor, false);
            drawUnit(homeUnit, 48, 8, false);
            drawUnit(awayUnit, 48, 9, false);
            int rowHeight = (readPackedPair(48, 17) >> 16 & 0xffff) - (readPackedPair(48, 15) >> 16 & 0xffff);
            int shown = 0;
            int wins = 0;
            for(int entry = indexStarts[pendingTeam]; entry < currentLevel && entry < (pendingTeam >= indexStarts.length - 1 ? countB : indexStarts[pendingTeam + 1]); entry++) {
                int result[] = findEntry(entry, homeUnit);
                if(result != null && (result[1] != 0 || result[3] != 0)) {
                    drawOffsetY = shown * rowHeight;
                    if(result[3] > result[1]) {
                        charCode = 2;
                    }
                    drawTextAt((new StringBuffer()).append("").append(result[3]).toString(), 48, 18, false);
                    drawTextAt(textB[result[2] * 3 + 1], 48, 15, false);
                    charCode = -1;
                    if(result[1] > result[3]) {
                        charCode = 2;
                    }
                    drawTextAt(" " + result[1], 48, 19, false);
                    drawTextAt(textB[result[0] * 3 + 1], 48, 16, false);
                    charCode = -1;
                    shown++;
                    if(result[5] == 1) {
                        wins++;
                    }
                    drawOffsetY = 0;
                }
            }

            drawTextAt((new StringBuffer()).append("").append(wins).toString(), 48, 10, false);
            drawTextAt((new StringBuffer()).append("").append(shown - wins).toString(), 48, 11, false);
            if(lastPage == 47) {
                drawElement(48, 4);
            } else {
                drawElement(48, 3);
            }
        }
        if(isKeyHeldAlt(0x202010)) {
            if(lastRow == 47) {
                pendingTeam = cursor;
                setScreen(48, 0);
                SoundPlayer.play(7);
            } else if(lastPage != 47) {
                if(lastEvent != -1) {
                    setScreen(35, 0);
                    SoundPlayer.play(7);
                } else {
                    handleAction(2);
                }
            }
        } else if(isKeyHeldAlt(0x100000) && lastPage != 45) {
            if(lastRow == 47) {
                resetSelection();
            } else {
                setScreen(47, 0);
            }
        } else if(lastRow == 47) {
            handleVerticalNav();
        } else if(lastRow == 48 && lastPage == 47) {
            if(isKeyHeldAlt(0x1004)) {
                cursor = (cursor - 1 + visibleRows) % visibleRows;
            } else if(isKeyHeldAlt(0x4008)) {
                cursor = (cursor + 1) % visibleRows;
            }
        }
    }

    private static void drawStatsList(int roundIndex, int teamIndex) {
        drawScene(45, true);
        drawOffsetY = -9;
        String dateStr = formatDate(roundIndex);
        drawTextAt(dateStr, 45, 5, false);
        drawOffsetY = 0;

        int statsData[] = getPlayerStats(roundIndex, false);
        int len = statsData == null ? 0 : statsData.length / 4;
        if(len == 0) {
            drawTextAt(strings[roundIndex == lastPage2 ? 396 : roundIndex == firstBound ? 395 : 453], 45, 15, false);
        }

        // Move the selected team's match to the front of the list
        for(int index = 0; index < len; index++) {
            if(statsData[(index << 2) + 2] == teamIndex || statsData[index << 2] == teamIndex) {
                int statsDataBuf[] = new int[4];
                System.arraycopy(statsData, 0, statsDataBuf, 0, 4);
                System.arraycopy(statsData, index << 2, statsData, 0, 4);
                System.arraycopy(statsDataBuf, 0, statsData, index << 2, 4);
            }
        }

        int xOffset = (readPackedPair(45, 16) >> 16 & 0xffff) - (readPackedPair(45, 13) >> 16 & 0xffff);
        int yOffset = (readPackedPair(45, 15) >> 16 & 0xffff) - (readPackedPair(45, 9) >> 16 & 0xffff);
        for(int row = 0; row < len && row < 4; row++) {
            int homeScore = statsData[((row + cursor) << 2) + 3];
            int awayScore = statsData[((row + cursor) << 2) + 1];

            drawOffsetY = xOffset * row;
            drawUnit(statsData[((row + cursor) << 2) + 2], 45, 13, false);
            drawUnit(statsData[(row + cursor) << 2], 45, 14, false);
            if(roundIndex < currentLevel) {
                if(homeScore > awayScore) {
                    charCode = 2;
                }

                drawTextAt("" + statsData[((row + cursor) << 2) + 3], 45, 11, false);
                charCode = -1;
                if(awayScore > homeScore) {
                    charCode = 2;
                }
                drawTextAt("" + statsData[((row + cursor) << 2) + 1], 45, 12, false);
                charCode = -1;
            } else {
                drawOffsetY += yOffset;
            }

            if(homeScore > awayScore) {
                charCode = 2;
            }
            drawTextAt(textB[statsData[((row + cursor) << 2) + 2] * 3 + 1], 45, 9, false);
            charCode = -1;
            if(awayScore > homeScore) {
                charCode = 2;
            }
            drawTextAt(textB[statsData[(row + cursor) << 2] * 3 + 1], 45, 10, false);
            charCode = -1;
        }

        drawOffsetY = 0;
        int dataLength = statsData == null ? 0 : statsData.length;
        if(cursor > 0) {
            drawElement(45, 7);
        }

        if(cursor + 4 < dataLength / 4) {
            drawElement(45, 8);
        }

        if(screenId == 38 && menuState != 4) {
            drawElement(45, 4);
        }

        if(screenId == 22 || menuState == 4) {
            drawElement(45, 3);
        }

        if(isKeyHeldAlt(0x401) && cursor > 0) {
            cursor--;
        }
        if(isKeyHeldAlt(0x10002) && cursor + 4 < dataLength / 4) {
            cursor++;
        }
    }

    private static void runSetupScreen() {
        switch(lastKeyB) {
            case 0: // '\0'
                drawScene(28, true);
                if(isKeyHeldAlt(0x202010)) {
                    if(cursor == 0) {
                        currentTeam2 = saveData[40];
                        resetSelection();
                    } else {
                        lastKeyB = 1;
                        setScreen(8, 1);
                        flagK = true;
                    }
                    SoundPlayer.play(7);
                } else if(isKeyHeldAlt(0x100000)) {
                    setScreen(27, 0);
                    flagK = true;
                }
                handleVerticalNav();
                break;

            case 1: // '\001'
                drawScene(8, true);
                drawTextAt(strings[124], 8, 6, false);
                if(isKeyHeldAlt(0x202010)) {
                    if(cursor == 0) {
                        lastKeyB = 2;
                        flagK = true;
                        currentTeam2 = 0;
                        handleSelection(true);
                        syncSave(true);
                        adjustStatSlot(1);
                        cursorX3 = saveData[41];
                        cursorY2 = saveData[42];
                        SoundPlayer.play(7);
                    } else {
                        lastKeyB = 0;
                        flagK = true;
                    }
                }
                handleNav();
                break;

            case 2: // '\002'
                boolean flag2 = flagK;
                drawScene(37, true);
                drawTextAt(strings[149 + currentTeam2 / 5], 37, 6, false);
                drawTextAt(textB[currentTeam2 * 3], 37, 8, false);
                for(int stat = 0; stat < 7; stat++) {
                    byte value = getRowBytes(currentTeam2)[stat + 12];
                    charCode = colorForValue(value);
                    drawTextAt((new StringBuffer()).append("").append(value).toString(), 37, stat + 31, false);
                    charCode = -1;
                    int barPos = readPackedPair(37, stat + 24);
                    clipTo(graphics, barPos & 0xffff, barPos >> 16, (value << 5) / 100, 4);

                    drawElement(37, stat + 24);
                    clipTo(graphics, 0, 0, 128, 160);
                }

                if(flag2) {
                    beginFrame();
                    drawElement(37, 7);
                    drawElement(37, 40);
                    drawElement(37, 41);
                    endFrame();
                    commitFrame();
                }
                drawElement(37, 38);
                drawUnit(currentTeam2, 37, 39, false);
                if(isKeyHeldAlt(0x202010)) {
                    lastKeyB = 3;
                    flagK = true;
                    cursor = 0;
                    SoundPlayer.play(7);
                    resetInput();
                } else if(isKeyHeldAlt(0x1004) || (isKeyHeld(0x1004) && keyIdleTicks > 0 && keyIdleTicks % 3 == 0)) {
                    currentTeam2 = (currentTeam2 - 1 + 30) % 30;
                } else if(isKeyHeldAlt(0x4008) || (isKeyHeld(0x4008) && keyIdleTicks > 0 && keyIdleTicks % 3 == 0)) {
                    currentTeam2 = (currentTeam2 + 1) % 30;
                } else if(isKeyHeldAlt(0x100000)) {
                    setScreen(27, 0);
                }
                break;

            case 3: // '\003'
                drawScene(12, true);
                drawTextAt(strings[64 + cursorX3], 12, 16, cursor == 0);
                drawTextAt(saveData[2] != 1 ? strings[298 - 236] : null, 12, 17, cursor == 1);
                drawTextAt(strings[67 + cursorY2], 12, 18, cursor == 2);
                drawTextAt(saveData[43] != 1 ? strings[298 - 236] : null, 12, 19, cursor == 3);
                if(cursor < 4) {
                    drawFrame(-1, -1, 12, 20 + (cursor << 1));
                    drawFrame(-1, -1, 12, 20 + (cursor << 1) + 1);
                    drawElement(12, 3);
                } else {
                    drawTextAt(strings[394], 12, 3, false);
                }
                if(isKeyHeldAlt(0x200000) && cursor < 4) {
                    saveData[41] = (byte) cursorX3;
                    saveData[42] = (byte) cursorY2;
                    saveData[40] = (byte) currentTeam2;
                    drawRowCursor(0);
                    syncSave(true);
                    resetSelection();
                    cursor = 0;
                    SoundPlayer.play(7);
                } else if(cursor == 4 && isKeyHeldAlt(0x202010)) {
                    saveData[41] = (byte) cursorX3;
                    saveData[42] = (byte) cursorY2;
                    syncSave(true);
                    setScreen(6, 0);
                } else if(isKeyHeld(0x1004)) {
                    if(cursor == 0) {
                        cursorX3 = (cursorX3 - 1 + 3) % 3;
                    } else if(cursor == 1) {
                        saveData[2] = (byte) (saveData[2] != 1 ? 1 : 0);
                    } else if(cursor == 2) {
                        cursorY2 = (cursorY2 - 1 + 2) % 2;
                    } else if(cursor == 3) {
                        saveData[43] = (byte) (saveData[43] != 1 ? 1 : 0);
                    }
                } else if(isKeyHeld(0x4008) || isKeyHeldAlt(0x2010)) {
                    if(cursor == 0) {
                        cursorX3 = (cursorX3 + 1) % 3;
                    } else if(cursor == 1) {
                        saveData[2] = (byte) (saveData[2] != 1 ? 1 : 0);
                    } else if(cursor == 2) {
                        cursorY2 = (cursorY2 + 1) % 2;
                    } else if(cursor == 3) {
                        saveData[43] = (byte) (saveData[43] != 1 ? 1 : 0);
                    }
                } else if(isKeyHeldAlt(0x100000)) {
                    saveData[41] = (byte) cursorX3;
                    saveData[42] = (byte) cursorY2;
                    syncSave(true);
                    lastKeyB = 2;
                    flagK = true;
                    cursor = 0;
                } else {
                    handleVerticalNav();
                }
                if(heldKeysAlt != 0) {
                    resetInput();
                }
                break;
        }
    }

    private static void drawOptionsMenu() {
        drawScene(18, true);
        int pageStart = 0;
        int pageCount = speedSteps.length + 1;
        if(cursor < speedSteps.length) {
            for(int page = 0; page < cursor; page++) {
                pageStart += speedSteps[page];
            }
        }
        int lineY = 32;
        if(cursor == speedSteps.length) {
            drawBox(0xff0000, 0, 3, 32, 10, 10);
            layoutText(strings[336], 16, 32, 0x90000, 110);
            drawBox(0xff0000, 0, 3, 82, 10, 10);
            layoutText(strings[205], 16, 82, 0x90000, 110);
        } else {
            for(int line = 0; line < speedSteps[cursor]; line++) {
                drawBox(0xff0000, 0, 3, lineY, 10, 10);
                layoutText(strings[pageStart + 324 + line], 16, lineY, 0x90000, 110);
                lineY += 50;
            }
        }

        drawTextAt((new StringBuffer()).append(cursor + 1).append("/").append(pageCount).toString(), 18, 4, false);
        if(isKeyHeldAlt(0x100000)) {
            setScreen(17, 0);
        } else if(isKeyHeldAlt(0x4008)) {
            cursor = (cursor + 1) % pageCount;
        } else if(isKeyHeldAlt(0x1004)) {
            cursor = (cursor - 1 + pageCount) % pageCount;
        }
    }

    private static void drawCredits() {
        int speedShift = 0;
        if(isKeyHeld(0x10002)) {
            speedShift = 2;
        }

        if((animTick & 1L) == 0L) {
            if(menuState == 0) {
                drawScene(3, true);
                if(creditLines != null) {
                    creditLines = null;
                }

                creditLines = new int[10][];
                drawOverride = false;

                int index;
                int height;
                for(index = 0; index < 10; index++) {
                    creditLines[index] = new int[5];
                    creditLines[index][0] = index + 383;
                    creditLines[index][1] = 150;
                    creditLines[index][2] = creditLines[index][1];
                    creditLines[index][4] = 0;

                    layoutText(strings[creditLines[index][0]], 0, 0, 16, 88);
                    if(index == 9) {
                        height = textOffsetY + 96;
                    } else {
                        height = textOffsetY;
                    }

                    creditLines[index][3] = height;
                }

                drawOverride = true;
                creditIndex = 0;
                creditLines[0][2] = 150;
                holdTimer = 0;
                menuState = 1;
            } else if(menuState == 1) {
                drawScene(3, true);
                clipTo(graphics, 20, 30, 88, 109);

                int index;
                for(index = 0; index < 10; index++) {
                    if(creditIndex > index) {
                        if(creditLines[index][4] == 0) {
                            continue;
                        }

                        creditLines[index][2] -= scrollStep << speedShift;
                        if(creditLines[index][2] + creditLines[index][3] < 30) {
                            creditLines[index][2] = creditLines[index][1];
                            creditLines[index][4] = 0;
                        }
                    } else if(creditIndex == index) {
                        if(creditLines[index][2] > 96) {
                            // Ease the entering line down to y 96 over 24 ticks
                            creditLines[index][2] = creditLines[index][4] >= 24 ? 96 : creditLines[index][1] + (96 - creditLines[index][1]) * (creditLines[index][4] < 0 ? 0 : creditLines[index][4]) * ((creditLines[index][4] < 0 ? 0 : creditLines[index][4]) - 48) / -576;
                        } else {
                            creditLines[index][2] -= scrollStep << speedShift;
                        }

                        creditLines[index][4] += speedShift + 1;
                        if(creditLines[index][2] + creditLines[index][3] < 96) {
                            creditIndex = (creditIndex + 1 + 10) % 10;
                            creditLines[creditIndex][2] = 150;
                            creditLines[creditIndex][4] = 0;
                        }
                    } else if(creditIndex < index) {
                        break;
                    }

                    String line;
                    if(creditLines[index][0] == 383) {
                        line = strings[creditLines[index][0]] + "^" + strings[382] + ": " + GloftNBA10.infoText;
                    } else {
                        line = strings[creditLines[index][0]];
                    }

                    layoutText(line, 64, creditLines[index][2], 16, 88);
                }

                clipTo(graphics, 0, 0, 128, 160);
            }
        }

        if(isKeyHeldAlt(0x100000)) {
            creditLines = null;
            setScreen(27, 0);
        }
    }

    private static void drawScene(int sceneId, boolean reset) {
        boolean resetCopy = reset;
        int sceneCopy = sceneId;

        short offset = 0;
        if(sceneCopy != 0) {
            offset = paletteShorts[sceneCopy - 1];
            scrollMode = sceneCopy;
        }

        if(resetCopy) {
            fadingOut = false;
            fadeStep++;
            bufferedIndex++;
            animTick2++;
            visibleRows = layoutData[offset] + 1;
        }
        int index = findRecordOffset(sceneCopy, 0);
        // Last element that belongs to the cached backdrop of this scene
        int backdropEnd = -1;
        if(sceneCopy == 37) {
            backdropEnd = 42;
        } else if(sceneCopy == 12) {
            backdropEnd = 5;
        } else if(sceneCopy == 34) {
            backdropEnd = 19;
        } else if(sceneCopy == 36) {
            backdropEnd = 33;
        } else if(sceneCopy == 53) {
            backdropEnd = 36;
        } else if(sceneCopy == 15) {
            backdropEnd = 19;
        } else if(sceneCopy == 25) {
            backdropEnd = 5;
        }

        int objCount = layoutData[index - 1];
        for(int i = 0; i < objCount; i++) {
            if(backdropImage != null && (sceneCopy == 28 || sceneCopy == 37 || sceneCopy == 12 || sceneCopy == 34 || sceneCopy == 36 || sceneCopy == 53 || sceneCopy == 15 || sceneCopy == 25)) {
                if(i == 0 && flagK) {
                    beginFrame();
                }
                if(flagK || i > backdropEnd) {
                    if(sceneCopy == 12 && flagK) {
                        if(i == 6) {
                            endFrame();
                            backdropEnd = 15;
                        } else if(i == 11) {
                            beginFrame();
                        }
                    }
                } else {
                    index = nextOffset(index);
                    continue;
                }

                if(i == backdropEnd + 1) {
                    if(flagK) {
                        endFrame();
                    }
                    commitFrame();
                    flagK = false;
                }
            }

            index = drawRecord(index, resetCopy, false, 1);

            if(i == 0 && screenId == 33 && (lastRow == 8 || lastRow == 13)) {
                drawElement(23, 0);
            }
        }

        index = findRecordOffset(sceneCopy, 0);
        for(int i = 0; i < objCount; i++) {
            index = drawRecord(index, resetCopy, false, 2);
        }
    }

    private static void drawElement(int sceneId, int elementIndex) {
        drawRecord(findRecordOffset(sceneId, elementIndex), false, true, 0);
    }

    // Position of a layout element: x in the low word, y in the high word
    static int readPackedPair(int recordId, int recordIndex) {
        int record = findRecordOffset(recordId, recordIndex);
        int textLen = 4;
        if((layoutData[record + 3] & 0x4) != 0) {
            textLen += 5;
        }
        return readShortBE(layoutData, record + textLen) & 0xffff | (readShortBE(layoutData, record + textLen + 2) & 0xffff) << 16;
    }

    private static int readLowWord(int recordId, int recordIndex) {
        return readRecordWords(recordId, recordIndex) & 0xffff;
    }

    private static int readHighWord(int recordId, int recordIndex) {
        return readRecordWords(recordId, recordIndex) >> 16;
    }

    private static int readRecordWords(int recordId, int recordIndex) {
        int record = findRecordOffset(recordId, recordIndex);
        int textLen = 4;
        int low = 0;
        int high = 0;
        if((layoutData[record + 3] & 0x4) != 0) {
            textLen += 5;
        }

        low = readShortBE(layoutData, (record + textLen) + 12);
        high = readShortBE(layoutData, (record + textLen) + 14);
        return (high & 0xffff) << 16 | (low & 0xffff);
    }

    private static int findRecordOffset(int resourceIndex, int resourceIndex2) {
        int offset = 0;
        if(resourceIndex != 0) {
            offset = paletteShorts[resourceIndex - 1];
        }

        offset++;
        byte count = layoutData[offset++];
        if(resourceIndex2 >= 0 && resourceIndex2 < count) {
            for(int skipped = 0; skipped++ < resourceIndex2; offset += layoutData[offset] + 1) {
                ;
            }

            return offset;
        }
        return -1;
    }

    private static int nextOffset(int offset) {
        return layoutData[offset] + offset + 1;
    }

    private static int drawRecord(int index, boolean resetState, boolean isMainLoop, int spriteType) {
        int nextIndex = nextOffset(index);
        index++;

        byte type = layoutData[index++];
        byte frameIndex = layoutData[index++];
        byte flags = layoutData[index++];
        boolean isAnimated = false;

        boolean isAlternate = false;
        if(type == 7 && (frameIndex == 49 || frameIndex == 50 || frameIndex == 51 || frameIndex == 57)) {
            isAlternate = true;
        }
        if(type == 2 && (flags & 0x4) != 0) {
            isAlternate = true;
        }

        if(!(isAlternate || spriteType != 2)) {
            return nextIndex;
        }

        if((flags & 0x4) != 0) {
            if(!resetState || layoutData[index] != cursor) {
                if(spriteType == 2) {
                    return nextIndex;
                }

                index += 5;
                if(getRecordKind(type) != 2) {
                    return nextIndex;
                }
            } else {
                if(isAlternate && spriteType == 1) {
                    return nextIndex;
                }

                index += 5;
                isAnimated = true;
            }
        }

        if((flags & 0x10) != 0 && !isMainLoop) {
            return nextIndex;
        }

        if(type == 1) {
            if((flags & 0x4) == 0 || isAnimated) {
                drawEntry(index, -1, resetState, 0);
            }
        } else {
            if(fadingOut && resetState) {
                return nextIndex;
            }
            if(type == 0) {
                drawX = readShortBE(layoutData, index);
                index += 2;

                drawY = readShortBE(layoutData, index);
                index += 2;

                int color = readIntBE(layoutData, index);
                index += 4;

                int endX = readShortBE(layoutData, index);
                endX += drawX;

                index += 2;
                int endY = readShortBE(layoutData, index);
                endY += drawY;

                graphics.setColor(color);
                graphics.drawLine(drawX, drawY, endX, endY);
            } else if(getRecordKind(type) == 2) {
                drawEntryText(type, index, isAnimated, null, flags);
            } else {
                drawX = readShortBE(layoutData, index);
                index += 2;

                drawY = readShortBE(layoutData, index);
                index += 2;

                int colorIndex = layoutData[index];
                if(charCode >= 0) {
                    colorIndex = charCode;
                }

                int objectId = iconForType(type);
                if(getRecordKind(type) == 0) {
                    sprites[objectId].paint(graphics, frameIndex, drawX + drawOffsetX, drawY + drawOffsetY, 0, 0, 0, colorIndex, -1);
                } else {
                    int animState = fadeStep > 0 ? fadeStep - 1 : 0;
                    if((flags & 0x4) != 0) {
                        animState = bufferedIndex > 0 ? bufferedIndex - 1 : 0;
                    }
                    if((flags & 0x20) != 0 && animState >= sprites[objectId].getFrameCount(frameIndex)) {
                        animState = sprites[objectId].getFrameCount(frameIndex) - 1;
                    }
                    drawSpriteFrame(objectId, frameIndex, animState, drawX + drawOffsetX, drawY + drawOffsetY, colorIndex, 0);
                }
            }
        }
        return nextIndex;
    }

    private static int getRecordKind(int typeId) {
        if(typeId <= -1) {
            return -1;
        }
        if(typeId == 6 || typeId == 11 || typeId == 13 || typeId == 15 || typeId == 17 || typeId == 18 || typeId == 19 || typeId == 31) {
            return 0;
        }
        if(typeId == 2 || typeId == 3 || typeId == 4) {
            return 2;
        }
        if(typeId == 1) {
            return 3;
        }
        return 1;
    }
}
