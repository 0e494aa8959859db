import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static int[] animFrames;
    private static Graphics graphics;
    public static int screenId;
    private static int menuState;
    private static String[] positionLabels;
    public static Sprite[] sprites;
    public static SoundPlayer soundPlayer;
    public static int gamePhase;
    static int periodIndex;
    static int periodTime;
    static int clockTicks;
    static Actor[] homeActors;
    static Actor[] awayActors;
    static RandomUtil[] randomSources;
    static Match match;
    public static int cursorX3;
    public static int cursorY2;
    public static int currentTeam2;
    public static int awayTeam;
    private static int currentTeam;
    private static boolean facingRight;
    public static boolean paintPending;
    private static int menuScroll;
    private static boolean fullRedraw;
    static int playerCount;
    private static int benchIndex;
    static byte[][][] frameData;
    private static String[] playerNames;
    private static String[] teamNames;
    static int gameMode;
    static boolean paused;
    private static Actor player;
    private static int ownGroup;
    static int loadStep;
    static boolean loadDone;
    static int homeScore;
    static int awayScore;
    static int quarter;
    static int quarterTime;
    static boolean overtime;
    static int shotClock;
    static int possession;
    static int ballHolder;
    static int ballTarget;
    public static int sharedUnit;
    public static int sharedCounter;
    private static int bonusThreshold;
    private static boolean drawOverride;
    private static int animDelay;
    private static int frameTicks;
    private static boolean boldText;
    private static String[] strings;
    private static int dateFormat;
    private static int calendarMode;
    private static int listCursor;
    private static int listScroll;
    private static int viewedTeam;
    private static int focusState;
    private static int pendingTeam;
    private static int lastEvent;
    private static int lastRow;
    static int cursor;
    private static int visibleRows;
    private static int lastPage;
    private static int menuOffset;
    static int fadeStep;
    private static int bufferedIndex;
    private static int animTick2;
    private static int offsetX;
    private static int offsetY;
    private static int charCode;
    private static boolean roundInProgress;
    private static byte[] standings;
    private static int currentLevel;
    private static int lastRow2;
    private static int lastChangedIndex;
    private static int clickCount;
    private static int pendingDay;
    private static int rowOffset;
    private static int seasonLength;
    private static int roundCount;
    private static byte[] monthDays;
    private static byte[] monthStartDay;
    static byte[] saveData;

    private static void drawMainMenu() {
        int[] menuInfo = (calendarMode == 0
                ? findEntry(menuState == 1 ? currentLevel : cursor,
                        currentTeam2)
                : getPlayerStats(cursor, false));
        int monthSlot = 0;
        int firstDay = 0;
        if (menuState == 0) {
            lastRow2 = (currentLevel < seasonLength) ? seasonLength - 1 : lastChangedIndex;
            final int year = computeDateField(cursor, 2);
            final int month = computeDateField(cursor, 0);
            firstDay = computeDateField(cursor, 1);
            monthSlot = month + (year - rowOffset) * 12;
            final int days = monthStartDay[monthSlot];
            final boolean selectionMode = fullRedraw;
            drawScreen(36, true);
            String monthName;
            int startX;
            int stepX;
            startX = readStat(36, 16) & 0xFFFF;
            stepX = (readStat(36, 17) & 0xFFFF) - startX;
            if (selectionMode) {
                beginFrame();
                if (calendarMode == 0) {
                    drawUnit(currentTeam2, 36, 5, false);
                }
                drawTextAt(new StringBuffer()
                        .append("").append(year)
                        .toString(),
                        36, 7, false);
                monthName = strings[405 + (monthSlot >= 12 ? monthSlot - 12
                        : monthSlot)];
                drawTextAt(monthName, 36, 8, false);
                int dayA = days + 7 - 2 + firstDay;
                // five day slots centred on the cursor
                for (int monthIndex2 = 0; monthIndex2 < 5; ++monthIndex2) {
                    if (cursor - 2 + monthIndex2 < 0
                            || cursor - 2 + monthIndex2 > lastRow2) {
                        continue;
                    }
                    final int index = cursor - 2 + monthIndex2;
                    int day = firstDay - 2 + monthIndex2;
                    if (day < 0) {
                        day += monthDays[monthSlot - 1];
                    } else if (day >= monthDays[monthSlot]) {
                        day -= monthDays[monthSlot];
                    }
                    final int rk = getRowKind(index);
                    dayA %= 7;
                    int[] info;
                    info = ((calendarMode == 0)
                            ? findEntry(index,
                                    currentTeam2)
                            : getPlayerStats(index, false));
                    int kind;
                    if (info == null) {
                        kind = 0;
                    } else if (calendarMode == 1) {
                        kind = 3;
                    } else if (info[4] == 1) {
                        kind = 1;
                    } else {
                        kind = 2;
                    }
                    offsetX = monthIndex2 * stepX;
                    final String dayName = strings[398
                            + (dayA + monthIndex2)
                                    % 7];
                    drawTextAt(dayName, 36, 9, false);
                    if (monthIndex2 != 2) {
                        drawUnit(readFlag(36, 16
                                + (rk != 0 ? 3 : kind)), 36,
                                16, false);
                    } else {
                        final int fId = 2 + (rk != 0 ? 3 : kind);
                        drawFrame(fId, sprites[24].getFrameCount(fId) - 1, 36,
                                16);
                    }
                    if (kind == 2 || kind == 3 || rk != 0) {
                        charCode = 1;
                    }
                    final String number = new StringBuffer().append("")
                            .append(day + 1)
                            .toString();
                    drawTextAt(number, 36, 23, false);
                    if (kind != 0 && kind != 3 && rk == 0) {
                        drawTextAt(teamNames[((kind == 1) ? info[2] : info[0]) * 3
                                + 1], 36, 24, false);
                    }
                    charCode = -1;
                    if ((kind == 1 || kind == 2) && index < currentLevel
                            && rk == 0) {
                        drawUnit(readFlag(36, (info[5] == 1) ? 21
                                : 22), 36, 21, false);
                    }
                    if (rk != 0) {
                        drawUnit(readFlag(36, 26 + ((rk
                                == 3) ? 1 : 0)), 36,
                                27, false);
                    }
                }
                offsetX = (offsetY = 0);
                if (cursor > 0) {
                    drawSprite(36, 35);
                }
                if (cursor < lastRow2) {
                    drawSprite(36, 36);
                }
                if (calendarMode == 0) {
                    drawSprite(36, 28);
                    drawSprite(36, 29);
                    drawSprite(36, 30);
                    drawSprite(36, 31);
                }
                if (menuInfo != null || (calendarMode == 0 && cursor >= currentLevel)) {
                    drawSprite(36, 3);
                }
                endFrame();
                commitFrame();
            } else {
                offsetX = stepX * 2;
                drawFrame(0, -1, 36, 25);
                offsetX = 0;
            }
            drawSprite(36, 34);
        } else if (menuState == 1) {
            drawScreen(42, true);
            drawTextAt(formatDate(currentLevel), 42,
                    6, false);
            drawTextAt(teamNames[menuInfo[2] * 3], 42,
                    7, false);
            drawTextAt(teamNames[menuInfo[0] * 3], 42,
                    9, false);
            drawUnit(menuInfo[2], 42, 8, false);
            drawUnit(menuInfo[0], 42, 10, false);
        } else if (menuState == 2) {
            drawScreen(43, true);
            drawTextAt(formatDate(cursor), 43, 5,
                    false);
            final String score = new StringBuffer().append(teamNames[menuInfo[2]
                    * 3])
                    .append((cursor < currentLevel)
                            ? new StringBuffer().append("  ").append(menuInfo[3])
                                    .toString()
                                    : "")
                    .toString();
            drawTextAt(score, 43, 6, false);
            final String score2 = new StringBuffer().append(teamNames[menuInfo[0]
                    * 3])
                    .append((cursor < currentLevel)
                            ? new StringBuffer().append("  ").append(menuInfo[1])
                                    .toString()
                                    : "")
                    .toString();
            drawTextAt(score2, 43, 8, false);
            drawUnit(menuInfo[2], 43, 7, false);
            drawUnit(menuInfo[0], 43, 9, false);
        } else if (menuState == 5) {
            drawScreen(8, true);
            drawTextAt(strings[121], 8, 6,
                    false);
        } else if (menuState == 3) {
            drawListPage(listCursor, currentTeam2);
        } else if (menuState == 4) {
            drawListPage(clickCount, currentTeam2);
        } else if (menuState == 7) {
            drawScreen(8, true);
            drawTextAt(strings[122 + ((getRowKind(clickCount) == 1) ? 0 : 1)],
                    8, 6, false);
        }
        if (isKeyHeldAlt(2105360)) {
            if (menuState == 0) {
                if (calendarMode == 0) {
                    if (cursor >= currentLevel) {
                        menuState = 5;
                        pendingDay = cursor;
                        clickCount = currentLevel;
                        setScreen(8, 1);
                        return;
                    } else if (menuInfo != null) {
                        menuState = 2;
                        setScreen(43, cursor);
                        return;
                    }
                } else if (menuInfo != null) {
                    menuState = 3;
                    listCursor = cursor;
                    setScreen(45, 0);
                    return;
                }
            } else if (menuState == 5) {
                if (cursor == 0) {
                    handleAction(0);
                    return;
                }
                openScreen(menuOffset, 0);
                return;
            } else if (menuState == 1) {
                if (cursor == 0) {
                    saveData[41] = (byte) cursorX3;
                    saveData[42] = (byte) cursorY2;
                    syncSave(true);
                    if (getRowKind(currentLevel) == 3) {
                        currentTeam = (1 - currentTeam2 / 15) + 30;
                        awayTeam = currentTeam2 / 15 + 30;
                        currentTeam2 = currentTeam;
                    } else {
                        awayTeam = ((menuInfo[4] == 1) ? menuInfo[2]
                                : menuInfo[0]);
                        currentTeam = menuInfo[0];
                    }
                    facingRight = (currentTeam == currentTeam2);
                    setScreen((saveData[8] == 0) ? 16
                            : 25, 0);
                    return;
                }
                menuState = 4;
                assignRandomPairs(clickCount, -1, false);
                setLevel(clickCount + 1);
                setScreen(45, 0);
                syncSave(true);
                return;
            } else if (menuState == 4) {
                if (++clickCount - 1 > seasonLength
                        && findEntry(clickCount - 1,
                                currentTeam2) != null) {
                    pendingTeam = (roundInProgress ? roundCount - 1 : roundCount);
                    setScreen(48,
                            tableIndex(pendingTeam, currentTeam2));
                    screenId = 44;
                    return;
                } else if (currentLevel == seasonLength) {
                    setScreen(38, currentTeam2 / 15);
                    return;
                } else if (lastEvent != -1) {
                    setScreen(35, 0);
                    return;
                }
                handleAction(2);
                return;
            } else if (menuState == 7) {
                final int rk = getRowKind(clickCount);
                if (cursor == 0) {
                    gameMode = ((rk == 1) ? 8 : 16);
                    drawCell(currentTeam2, 4, 0);
                    paused = true;
                    return;
                }
                final byte[] group = ((rk == 1) ? Actor.primaryPool
                        : Actor.secondaryPool);
                do {
                    benchIndex = group[RandomUtil.nextInt(0, group.length)];
                } while (findGroup(benchIndex) == currentTeam2);
                lastEvent = 7;
                setLevel(clickCount + 1);
                setScreen(35, 0);
                return;
            }
        } else {
            if (isKeyHeldAlt(1048576) && menuState != 4 && menuState != 5
                    && menuState != 7) {
                if (menuState == 0) {
                    goBack();
                    return;
                }
                openScreen(menuOffset, (menuState == 3) ? 1 : 0);
                return;
            }
            if (menuState == 0) {
                final int old = cursor;
                if (isKeyHeldAlt(262144)) {
                    cursor = currentLevel;
                } else if (isKeyHeldAlt(4100)) {
                    --cursor;
                } else if (isKeyHeldAlt(16392)) {
                    ++cursor;
                } else if (isKeyHeldAlt(512)) {
                    cursor -= monthDays[monthSlot - 1] + firstDay;
                    if (cursor < 0) {
                        cursor = 0;
                    }
                } else if (isKeyHeldAlt(2048)) {
                    cursor += monthDays[monthSlot] - firstDay;
                    if (cursor > lastRow2) {
                        cursor = lastRow2;
                    }
                }
                if (isKeyHeldAlt(285196)) {
                    fullRedraw = true;
                }
                if (cursor < 0 || cursor > lastRow2) {
                    cursor = old;
                }
                if (old != cursor) {
                    bufferedIndex = 0;
                }
            } else if (menuState == 1 || menuState == 5 || menuState == 7) {
                handleNav();
            }
        }
    }

    private static void drawStatsScreen() {
        drawScreen(38, true);
        drawTextAt(strings[155 + cursor], 38, 6, false);
        final int k = (readStat(38, 15) >> 16 & 0xFFFF)
                - (readStat(38, 14) >> 16 & 0xFFFF);
        final int[] cpy2 = countMatches(standings[cursor * 15], 0,
                (currentLevel < seasonLength) ? currentLevel : seasonLength, 0, 0, 0);
        for (int l = 0; l < 15 && l + listScroll < 15; ++l) {
            final byte t = standings[cursor * 15 + l
                    + listScroll];
            if (t == currentTeam2) {
                charCode = 2;
            }
            offsetY = l * k;
            String s = new StringBuffer().append("")
                    .append(l + listScroll + 1).toString();
            drawTextAt(s, 38, 14, false);
            drawTextAt(teamNames[t * 3 + 1], 38, 16, false);
            final int[] temp1 = countMatches(t, 0,
                    (currentLevel < seasonLength) ? currentLevel : seasonLength, 0, 0,
                    0);
            s = new StringBuffer().append("").append(temp1[0]).toString();
            drawTextAt(s, 38, 17, false);
            s = new StringBuffer().append("").append(temp1[1]).toString();
            drawTextAt(s, 38, 18, false);
            String str = formatRatio(temp1[0], temp1[1]);
            drawTextAt(str, 38, 19, false);
            final int cpy3 = cpy2[0] - cpy2[1]
                    - (temp1[0] - temp1[1]);
            str = new StringBuffer().append("")
                    .append(cpy3 / 2)
                    .append((cpy3 % 2 == 0) ? ""
                            : new StringBuffer().append(getDecimalSeparator())
                                    .append("5").toString()).toString();
            drawTextAt(str, 38, 20, false);
            charCode = -1;
            int b = 23;
            final int p7 = indexOfValue(t, 0, null);
            final int p8 = indexOfValue(t, 1, null);
            if (p7 < p8) {
                b = 21;
            } else if (p7 > p8) {
                b = 22;
            }
            if (currentLevel > 1 && currentLevel < seasonLength) {
                drawUnit(readFlag(38, b), 38, 21, false);
            }
        }
        offsetY = 0;
        if (lastPage == 34) {
            drawSprite(38, 4);
        } else {
            drawSprite(38, 3);
        }
        if (isKeyHeldAlt(1048576) && lastPage == 34) {
            goBack();
            return;
        }
        if (isKeyHeldAlt(20492)) {
            cursor = ((cursor == 0) ? 1 : 0);
            return;
        }
        if (isKeyHeldAlt(1025) && listScroll > 0) {
            --listScroll;
            return;
        }
        if (isKeyHeldAlt(65538) && listScroll + 15 < 15) {
            ++listScroll;
            return;
        }
        if (isKeyHeldAlt(2105360) && lastPage != 34) {
            moveCursorUp();
            if (lastPage == 45) {
                final int teamId;
                drawCell(findGroup(teamId = readShortBE(saveData, 144)), 40,
                        indexInGroup(teamId));
                focusState = 2;
                return;
            }
            loadFrameSet(ownGroup = findGroup(readShortBE(saveData,
                    144)), -1, false);
            setScreen(40,
                    indexInGroup(readShortBE(saveData, 144)));
        }
    }

    private static String getDecimalSeparator() {
        final String sep = (dateFormat == 3 || dateFormat == 4
                || dateFormat == 2 || dateFormat == 1
                || dateFormat == 6) ? "," : ".";
        return sep;
    }

    private static String formatRatio(final int vict1, final int vict2) {
        String sep = getDecimalSeparator();
        String prefix = "";
        String result;
        if (vict1 == 0 && vict2 == 0) {
            result = "-";
        } else if (vict1 == 0) {
            result = new StringBuffer().append("0").append(sep)
                    .append("000").toString();
        } else if (vict2 == 0) {
            result = new StringBuffer().append("1").append(sep)
                    .append("000").toString();
        } else {
            final int ratio = vict1 * 1000 / (vict1 + vict2);
            result = new StringBuffer().append(prefix).append("0").append(sep)
                    .append(ratio < 10 ? "00" : (ratio < 100 ? "0" : ""))
                    .append(ratio).toString();
        }
        return result;
    }

    private static void drawTeamStatsScreen() {
        drawScreen(39, true);
        drawTextAt(strings[149 + cursor], 39, 5, false);
        final byte[] temp1 = extractRow(0, cursor);
        final byte[] temp2 = extractRow(1, cursor);
        final int k = (readStat(39, 14) >> 16 & 0xFFFF)
                - (readStat(39, 13) >> 16 & 0xFFFF);
        final int group = (cursor < 3) ? 0 : 1;
        final int[] cpy2 = countMatches(standings[group * 15], 0,
                (currentLevel < seasonLength) ? currentLevel : seasonLength, 0, 0, 0);
        for (int l = 0; l < 5 && l + listScroll < 6; ++l) {
            final byte t = temp1[l + listScroll];
            if (t == currentTeam2) {
                charCode = 2;
            }
            offsetY = l * k;
            String s = new StringBuffer().append("")
                    .append(l + listScroll + 1).toString();
            drawTextAt(s, 39, 13, false);
            drawTextAt(teamNames[t * 3 + 1], 39, 15, false);
            final int[] temp3 = countMatches(t, 0,
                    (currentLevel < seasonLength) ? currentLevel : seasonLength, 0, 0, 0);
            s = new StringBuffer().append("").append(temp3[0]).toString();
            drawTextAt(s, 39, 16, false);
            s = new StringBuffer().append("").append(temp3[1]).toString();
            drawTextAt(s, 39, 17, false);
            String str = formatRatio(temp3[0], temp3[1]);
            drawTextAt(str, 39, 18, false);
            final int cpy3 = cpy2[0] - cpy2[1]
                    - (temp3[0] - temp3[1]);
            str = new StringBuffer().append("")
                    .append(cpy3 / 2)
                    .append((cpy3 % 2 == 0) ? ""
                            : new StringBuffer().append(getDecimalSeparator())
                                    .append("5").toString()).toString();
            drawTextAt(str, 39, 19, false);
            charCode = -1;
            int b = 22;
            final int p7 = indexOfValue(t, 0, temp1);
            final int p8 = indexOfValue(t, 1, temp2);
            if (p7 < p8) {
                b = 20;
            } else if (p7 > p8) {
                b = 21;
            }
            if (currentLevel > 1) {
                drawUnit(readFlag(39, b), 39, 20, false);
            }
        }
        offsetY = 0;
        if (isKeyHeldAlt(1048576)) {
            goBack();
        } else if (isKeyHeldAlt(4100)) {
            cursor = (cursor + 6 - 1) % 6;
        } else if (isKeyHeldAlt(16392)) {
            cursor = ++cursor % 6;
        } else if (isKeyHeldAlt(1025) && listScroll > 0) {
            --listScroll;
        } else if (isKeyHeldAlt(65538) && listScroll + 5 < 5) {
            ++listScroll;
        }
        if (isKeyHeldAlt(1048576)) {
            goBack();
        }
    }

    private static void drawSelectScreen() {
        if (fullRedraw) {
            beginFrame();
            if (lastRow == 41) {
                cursor -= 1000;
                drawScreen(lastRow, true);
                cursor += 1000;
                for (int k = 0; k < 7; ++k) {
                    drawSprite(41, k + 39);
                }
            } else {
                drawScreen(lastRow, true);
            }
            endFrame();
            fullRedraw = false;
        }
        commitFrame();
        ++fadeStep;
        ++bufferedIndex;
        ++animTick2;
        final int teamIdx = viewedTeam;
        final int l = animFrames[teamIdx];
        if (lastRow == 41) {
            drawBanner(sumRowsBefore(41, 17 + cursor), true, true, 0);
            String s = new StringBuffer().append(strings[149 + (teamIdx / 5)]).toString();
            drawTextAt(s, 41, 5, false);
            s = new StringBuffer().append("").append(teamNames[teamIdx * 3])
                    .toString();
            drawTextAt(s, 41, 15, false);
            drawUnit((teamIdx - 1 + 30) % 30, 41, 9, false);
            drawUnit((teamIdx + 1 + 30) % 30, 41, 10, false);
            drawSprite(41, 54);
            drawSprite(41, 11);
            drawUnit(teamIdx, 41, 12, false);
            animDelay = 55;
            for (int k = 0; k < visibleRows && k + menuScroll < l; ++k) {
                final int page;
                page = k + menuScroll;
                final int index = sumGroupSizes(teamIdx) + page;
                boldText = true;
                s = playerNames[index];
                drawTextAt(s, 41, k + 55, false);
                boldText = false;
                final int tCd = frameData[0][page][0];
                s = positionLabels[tCd];
                drawTextAt(s, 41, k + 61, false);
            }
            ++frameTicks;
            drawSprite(41, 67);
            drawSprite(41, 68);
            int p2 = 0;
            int p3 = 0;
            drawSprite(41, 13);
            drawSprite(41, 14);
            // skill bars, clipped to each value's share of the full width
            for (int k = 0; k < 7; ++k) {
                final byte tSk = frameData[0][cursor
                        + menuScroll][k + 4];
                final int t24 = readStat(41, k + 46);
                clipTo(graphics, t24 & 0xFFFF, t24 >> 16, tSk * 25 / 100, 4);
                drawSprite(41, k + 46);
                clipTo(graphics, 0, 0, 128, 160);
                charCode = colorFor(tSk);
                s = new StringBuffer().append("").append(tSk).toString();
                drawTextAt(s, 41, k + 32, false);
                charCode = -1;
            }
            if (isKeyHeldAlt(20492)) {
                cursor = 0;
                menuScroll = 0;
                if (isKeyHeldAlt(4100)) {
                    viewedTeam = (viewedTeam + 30 - 1) % 30;
                } else {
                    viewedTeam = ++viewedTeam % 30;
                }
                loadFrameSet(viewedTeam, -1, false);
            } else {
                drawPlayerPage(l);
            }
        } else {
            final int id = sumGroupSizes(teamIdx) + cursor;
            if (focusState != 0) {
                String s = strings[373];
                drawTextAt(s, 40, 2, false);
            } else {
                drawSprite(40, 2);
            }
            drawTextAt(playerNames[id], 40, 7, false);
            drawTextAt(formatInfo(id, 4), 40, 9, false);
            drawTextAt(formatInfo(id, 5), 40, 10, false);
            for (int k = 0; k < 4; ++k) {
                final int page = (k == 0) ? 6 : ((k == 1) ? 8 : ((k == 2) ? 1
                        : 0));
                if (k == 3) {
                    final int t24 = readStat(40, k + 6 - 3);
                    final int skMax = readStatMax(40, k + 6 - 3);
                    final int skMin = readStatMin(40, k + 6 - 3);
                    drawOverride = false;
                    measureText(formatInfo(id, page), 0, 0, 0);
                    drawOverride = true;
                    // text wider than its box scrolls back and forth
                    if (bonusThreshold >= skMax) {
                        final int scrollMax = bonusThreshold - skMax + 10;
                        final int delta = fadeStep % (2 * (scrollMax + 15));
                        final boolean up = delta < scrollMax * 2;
                        int s2 = up ? scrollMax : 15;
                        int offset = up ? delta % scrollMax
                                : (delta - scrollMax * 2) % 15;
                        offsetX = ((up && delta < scrollMax)
                                || (!up && delta - scrollMax * 2 < 15) ? offset
                                : (s2 - offset));
                        if (!up) {
                            offsetX = -offsetX;
                        }
                        clipTo(graphics, t24 & 0xFFFF, t24 >> 16 & 0xFFFF, skMax,
                                skMin);
                    }
                }
                drawTextAt(formatInfo(id, page), 40, 12 + (k << 1), false);
                clipTo(graphics, 0, 0, 128, 160);
                offsetX = 0;
            }
            drawUnit(teamIdx, 40, 19, false);
            player.load(frameData[0][cursor]);
            player.activeUnit = player.baseUnit;
            player.actionCounter = cursor;
            paintPlayer(readStat(40, 21), id);
            if (focusState != 0) {
                final int p4 = readShortBE(saveData, 144);
                final int p5 = readShortBE(saveData, 146);
                final int temp23 = findGroup(p4);
                final int temp24 = findGroup(p5);
                final String s2 = strings[(viewedTeam == temp23) ? 159 : 158];
                drawTextAt(s2, 40, 22, false);
                drawSprite(40, 23);
                drawSprite(40, 24);
                if (isKeyHeldAlt(20492)) {
                    viewedTeam = ((viewedTeam == temp23) ? temp24 : temp23);
                    final int tmp25 = (viewedTeam == temp23) ? p4 : p5;
                    cursor = indexInGroup(tmp25);
                    drawCell(viewedTeam, 40, cursor);
                }
            }
            if (focusState == 2) {
                drawSprite(40, 3);
            } else {
                drawSprite(40, 4);
            }
        }
        if (isKeyHeldAlt(1048576) && focusState != 2) {
            if (lastRow == 41 || focusState == 1) {
                goBack();
            } else {
                setScreen(41, 0);
            }
            return;
        }
        if (isKeyHeldAlt(2105360)) {
            if (lastRow == 41) {
                if (viewedTeam != ownGroup) {
                    drawCell(viewedTeam, 40, cursor + menuScroll);
                } else {
                    setScreen(40, cursor + menuScroll);
                }
                focusState = 0;
                SoundPlayer.play(7);
                return;
            }
            if (focusState == 2) {
                SoundPlayer.play(7);
                lastEvent = (indexOfValue(currentTeam2, 0, null) % 15 < 8) ? 0
                        : 3;
                setScreen(35, 0);
                return;
            }
        }
    }
}
