import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    private static int[] teamSizes;
    private static Graphics graphics;
    public static int screenId;
    private static long clockTime;
    private static long animTick;
    public static int heldKeysAlt;
    private static String[] labelsB;
    public static SoundPlayer soundPlayer;
    public static int status;
    static int viewIndex;
    static int camX;
    static int camY;
    static int viewLimit;
    static Actor[] units;
    static Actor[] actorsB;
    static RandomUtil[] cardSlots;
    static GameState gameState;
    private static int lastKey;
    private static int returnMode;
    public static int savedStage;
    public static int cursorY2;
    public static int currentTeam2;
    public static int awayTeam;
    private static boolean facingRight;
    public static boolean soundEnabled;
    private static int menuScroll;
    private static boolean needsRedraw;
    private static int offsetL;
    // debounce for the sound toggle on the main menu
    private static int counterL;
    static int cursorIndexX;
    static int cursorIndexY;
    static short[] valueTable;
    private static int fieldIndexR;
    private static byte[][] byteGrid;
    static int[] slotValues;
    static byte[][][] frameData;
    private static byte[] bufferC;
    private static byte[] bufferD;
    private static String[] textB;
    private static String[] textA;
    private static boolean flagG;
    private static boolean flagH;
    private static int nextScreen;
    private static int nextAction;
    static int gameMode;
    static boolean paused;
    private static Actor player;
    static int holdCount;
    static boolean loaded;
    private static int menuSel;
    private static int shakeTimer;
    static int level;
    static boolean exitAllowed;
    private static short[] offsetTable;
    static int dirtyFlags;
    private static int indexF;
    static int stepCount;
    static int savedGameMode;
    private static int savedTeamA;
    private static int savedTeamB;
    private static boolean savedFacingRight;
    static int rangeStart;
    static int rangeEnd;
    public static short[] replayFrames;
    // ring buffer of 130 recorded camera positions (x, y pairs)
    private static short[] savedCameraTable;
    public static boolean recording;
    private static int counterA;
    public static int replayHead;
    public static boolean cameraFrozen;
    public static int loadIndex;
    private static boolean cleared;
    private static boolean flagZ;
    public static int activeIdx;
    private static long baseTime;
    public static boolean aiEnabled;
    public static boolean flagF;
    public static boolean showHud;
    public static int animFrame;
    public static int currentSteps;
    private static int delayTicks;
    private static boolean ballHeld;
    public static final int[] speedTable;
    public static int cameraAt;
    private static int activeUnit2;
    public static int actionTarget;
    public static int actionCounter;
    private static int actionKind;
    public static long elapsed;
    public static byte[] flags;
    public static long clock;
    static byte[][] levelData;
    private static int counterB;
    static int indexAE;
    public static int selection;
    private static boolean flagDC;
    private static int bonusThreshold;
    private static boolean drawOverride;
    private static String[] strings;
    private static int lastRow;
    static int cursor;
    private static int visibleRows;
    static int fadeStep;
    private static int bufferedIndex;
    private static int animTick2;
    private static int offsetX;
    // row Y offset added while drawing a frame; reset after use
    private static int drawOffsetX;
    private static int charCode;
    private static int holdTimer;
    private static boolean actionLock;
    private static boolean flagEU;
    static boolean dirtyFlag;
    private static int currentLevel;
    private static int levelIndex;
    static byte[] saveData;

    public static void gcAndYield() {
        System.gc();
        try {
            Thread.yield();
        } catch (Exception ignored) {
        }
    }

    public static void sleepFor(long durationMs) {
        try {
            Thread.sleep(durationMs);
        } catch (Exception ignored) {
        }
    }

    public static void yieldThread() {
        try {
            Thread.yield();
        } catch (Exception ignored) {
        }
    }

    private static int min(int a, int b) {
        if (a <= b)
            return a;
        return b;
    }

    private static void requestScreen(int id) {
        screenId = id;
        needsRedraw = true;
    }

    private static void updateGame() {
        Actor.updateCount = 0;
        for (int i = 0; i < 10; i++) {
            if (gameMode == 2 || gameMode == 1 || gameMode == 4
                    || (gameMode == 16 && (i == 0 || i == 5))
                    || ((gameMode == 8 || gameMode == 64) && (i == 0))
                    || (gameMode == 32 && (i == 0 || i == 1
                    || (i == 2 && stepCount >= 9) || i == 5 || i == 6))) {
                units[i].update();
            }
        }
        if (!cameraFrozen && animTick % 12L == 0L) {
            for (int i = 5; i < 15; i++) {
                actorsB[bufferC[i]].stamina++;
                if (actorsB[bufferC[i]].stamina > Actor.maxStamina)
                    actorsB[bufferC[i]].stamina = Actor.maxStamina;
            }
            for (int i = 20; i < 30; i++) {
                actorsB[bufferC[i]].stamina++;
                if (actorsB[bufferC[i]].stamina > Actor.maxStamina)
                    actorsB[bufferC[i]].stamina = Actor.maxStamina;
            }
            int roll;
            if (animTick % 40L == 0L && gameMode <= 4
                    && (roll = RandomUtil.range(0, 1000) % 100) < 8
                    && cursorY2 > -1
                    && clock <= speedTable[cursorY2] - 54000) {
                int playerCount = 2;
                int slot = 0;
                for (int i = 0; i < 15; i++) {
                    if (offsetTable[i * 5] == 2) {
                        slot++;
                    }
                }
                if (slot <= 4) {
                    int bench;
                    int free = pickFreeSlot(bench = RandomUtil.range(0, 100) % 5 + 15);
                    enqueueCell(2, bench, free, 0, 0);
                }
            }
        }
        pollInput();
        if (clock >= 0L && cameraAt == -1) {
            elapsed = 0L;
            long dt = clockTime - baseTime;
            int skip;
            check: {
                if (!aiEnabled && gameMode <= 4 && gameState.hasBallOwner()) {
                    int owner = gameState.ballOwner;
                    if (exitAllowed
                            && owner != -1
                            && units[owner].state == 10
                            && units[owner].animation == 53
                            && (delayTicks = (int) (delayTicks - dt)) < 0) {
                        if (flags[8] != 1) {
                            activeUnit2 = gameState.ballOwner;
                            ballHeld = false;
                            skip = 8;
                            break check;
                        }
                        delayTicks = 1;
                    }
                }
                if (aiEnabled) {
                    elapsed = clockTime - baseTime;
                    int oldClock = getClockPart(1);
                    clock -= elapsed;
                    boolean draw = false;
                    if (clock <= 0L && (gameMode & 7) != 0) {
                        if (!gameState.hasEvent(36)) {
                            resetRound();
                        }
                        clock = 0L;
                        baseTime = clockTime;
                        animFrame = 0;
                        dirtyFlags |= 0xc;
                    } else {
                        if (clock <= 0L && gameMode == 8) {
                            clock = 0L;
                            aiEnabled = false;
                            actionKind = 9;
                            actionCounter = 0;
                        } else {
                            draw = getClockPart(1) != oldClock;
                        }
                        baseTime = clockTime;
                        if (gameMode <= 4) {
                            if (!flagF) {
                                if (gameState.hasBallOwner()) {
                                    flagF = units[gameState.ballOwner].reversed
                                            ? units[gameState.ballOwner].posX > 46080
                                            : units[gameState.ballOwner].posX < 46080;
                                }
                            } else if (flags[3] == 0 && gameState.hasBallOwner()
                                    && (units[gameState.ballOwner].reversed
                                    ? units[gameState.ballOwner].posX < 44032
                                    : units[gameState.ballOwner].posX > 48128)) {
                                activeUnit2 = gameState.ballOwner;
                                skip = 3;
                                break check;
                            }
                            if (showHud) {
                                if (draw) {
                                    animFrame--;
                                    dirtyFlags |= 0xc;
                                }
                                if (animFrame <= 0) {
                                    if (flags[2] != 1 && !gameState.hasEvent(4)) {
                                        animFrame = 0;
                                        activeUnit2 = gameState.ballOwner;
                                        skip = 2;
                                        break check;
                                    }
                                    animFrame = 0;
                                } else if (currentSteps - animFrame >= 8
                                        && !flagF
                                        && gameState.hasBallOwner()
                                        && flags[1] == 0) {
                                    activeUnit2 = gameState.ballOwner;
                                    skip = 1;
                                    break check;
                                }
                                for (int i = 0; i < 10; i++) {
                                    if (units[i].timer < 0L) {
                                        activeUnit2 = i;
                                        skip = 0;
                                        break check;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    baseTime = clockTime;
                }
                skip = -1;
            }
            cameraAt = skip;
            if (skip >= 0 && activeUnit2 >= 0) {
                units[activeUnit2].setAction(30, 1);
            }
        }
        pollInput();
        gameState.update();
        pollInput();
        if (recording) {
            savedCameraTable[(replayHead << 1)] = (short) camX;
            savedCameraTable[(replayHead << 1) + 1] = (short) camY;
        }
        updateScene(!isKeyHeldAlt(2097152) || !dirtyFlag || screenId != 5);
        if (recording) {
            if ((replayHead = (replayHead + 130 + 1) % 130) == counterA) {
                counterA = (counterA + 130 + 1) % 130;
            }
        }
        if (cameraFrozen) {
            if (isKeyHeldAlt(1048576)) {
                if (loadIndex != (replayHead - 1 + 130) % 130) {
                    loadIndex = (replayHead - 1 - 1 + 130) % 130;
                }
                cleared = false;
                flagZ = true;
                SoundPlayer.stop();
            }
            drawScreenFrame(30, true);
            drawTextAt(null, 30, 3, false);
            if (!cleared) {
                if (loadIndex != (replayHead - 1 + 130) % 130) {
                    loadIndex = (loadIndex + 130 + 1) % 130;
                } else if (clock > 0L) {
                    dirtyFlag = true;
                    handleCommand(gameState.lastUnit, 6);
                    dirtyFlags |= 0x10;
                    menuSel = -1;
                    resetSession();
                    SoundPlayer.stop();
                } else {
                    dirtyFlag = true;
                    resetSession();
                    dirtyFlags |= 0x10;
                    resetRound();
                    SoundPlayer.stop();
                }
            }
        }
        if (isKeyHeldAlt(2097152) && dirtyFlag
                && screenId == 5) {
            setScreen(23, 0);
            SoundPlayer.stop();
            SoundPlayer.release();
        }
        if ((isKeyHeldAlt(524288))
                && ((gameMode <= 4))
                && (screenId == 5)
                && (!cameraFrozen)
                && (units[activeIdx].state != 36)
                && (units[activeIdx].state != -1)
                && (clock > 0L)) {
            if ((units[activeIdx].statusBits & 0x7FFF0000) != 0) {
                setGameMode(5);
                indexAE &= ~0x180;
                shakeTimer = 0;
            } else if (units[activeIdx].ready) {
                setGameMode(7);
                shakeTimer = 800;
            }
        }
        if (((screenId == 9) && (fieldIndexR == 2))
                || (screenId == 10) || (screenId == 21)) {
            lastKey = -3;
            if (screenId == 21) {
                if (savedGameMode != -1) {
                    lastKey = 0;
                    gameMode = savedGameMode;
                    currentTeam2 = savedTeamA;
                    awayTeam = savedTeamB;
                    facingRight = savedFacingRight;
                    if (savedGameMode == 16) {
                        screenId = 5;
                        stepCount = 0;
                    } else {
                        screenId = 35;
                        cursor = -1;
                        offsetL = -1;
                    }
                    initLevel();
                    createSprites();
                    createEntities();
                    resetRound2();
                    setupPhase();
                    for (int i = 0; i < 10; i++) {
                        units[i].selected = false;
                    }
                    (player = new Actor(0, 1)).load(frameData[0][0]);
                    player.portrait = player.model;
                    player.rosterIndex = 0;
                    return;
                }
                flagG = true;
                flagH = true;
                nextScreen = 51;
                nextAction = -1;
            } else {
                flagG = (screenId != 9);
                flagH = true;
                nextScreen = -1;
                nextAction = screenId;
                if (screenId == 10) {
                    if (paused) {
                        drawRowCursor(levelIndex + 1);
                        nextAction = 37;
                        savedStage = saveData[41];
                        syncSave(true);
                    } else {
                        setScreen(gameMode != 16 ? 44 : 46, cursorIndexY);
                    }
                }
            }
            requestScreen(8);
        }
    }

    private static void drawSettings() {
        drawScreenFrame(6, true);
        int iCount = visibleRows;
        for (int i = 0; i < iCount; i++) {
            drawTextAt((flags[(i)] == 0 ? null : strings[62]),
                    6, i + 23, (cursor == i));
        }
        drawFrame(-1, -1, 6, (32 + (cursor << 1)));
        drawFrame(-1, -1, 6, (32 + (cursor << 1) + 1));
        if ((isKeyHeld(4100))
                || (isKeyHeldAlt(8208))) {
            flags[cursor] = ((byte) (flags[cursor] == 1 ? 0 : 1));
        } else if ((isKeyHeld(16392))
                || (isKeyHeldAlt(8208))) {
            flags[cursor] = (byte) (flags[cursor] == 1 ? 0 : 1);
        } else if (isKeyHeldAlt(1048576)) {
            if (gameMode == 4) {
                requestScreen(6);
                returnMode = 3;
                System.arraycopy(flags,
                        0, saveData, 28, 9);
                cursor = 0;
                holdTimer = 0;
            } else {
                System.arraycopy(flags,
                        0, saveData, 19, 9);
                setScreen(15, 4);
            }
            syncSave(true);
        }
        handleVerticalNav();
        if (heldKeysAlt != 0) {
            resetInput();
        }
    }

    private static void handleOptions() {
        boolean firstEntry = needsRedraw;
        cursor = (cursor - 1000);
        drawScreenFrame(53, true);
        cursor = (cursor + 1000);
        drawLabel(computeRowX(53, (9 + cursor)), true,
                true, 0);
        drawLabel(computeRowX(53, (18 + cursor)), true,
                true, 0);
        for (int row = 0; row < 9; row++) {
            drawUnit(-1, 53, (27 + row), ((indexAE & (1 << row)) != 0));
            if (row == cursor) {
                drawSlot(53, (38 + (row << 1)));
                drawSlot(53, (39 + (row << 1)));
            }
        }

        if (firstEntry) {
            beginFrame();
            drawTextAt(textA[(currentTeam2 * 3)], 53, 6, false);
            drawTextAt(strings[(actionLock ? 75 : 70)],
                    53, 3, false);
            endFrame();
            commitFrame();
        }
        drawTextAt(strings[(307 + cursor)], 53, 37,
                false);
        if (isKeyHeldAlt(20492)) {
            // rows 0-2 and 5-8 are exclusive groups, rows 3 and 4 toggle on their own
            if ((cursor >= 0) && (cursor <= 2)) {
                if ((indexAE & (1 << cursor)) == 0) {
                    indexAE = ((indexAE &= ~7));
                    indexAE |= 1 << cursor;
                } else {
                    indexAE = ((indexAE &= ~7));
                }
            } else if (cursor == 3) {
                indexAE ^= 8;
            } else if (cursor == 4) {
                indexAE ^= 0x10;
            } else if ((cursor >= 5) && (cursor <= 8)) {
                if ((indexAE & (1 << cursor)) == 0) {
                    indexAE = ((indexAE &= ~0x1E0));
                    indexAE |= 1 << cursor;
                } else {
                    indexAE = ((indexAE &= ~0x1E0));
                }
            }
            SoundPlayer.play(7);
        } else if (isKeyHeldAlt(2105360)) {
            if (actionLock) {
                setScreen(23, 0);
                if (gameMode == 4) {
                    writeShortBE(saveData, 45, indexAE);
                    syncSave(true);
                }
            } else {
                screenId = 5;
                baseTime = clockTime;
            }
            SoundPlayer.play(7);
        } else {
            handleVerticalNav();
            if (isKeyHeldAlt(66563)) {
                bufferedIndex = 0;
            }
        }
    }

    private static void handleTeamScreen() {
        int idx = 0 + (counterB * 6);
        if (cursor + menuScroll < 5) {
            idx += cursor + menuScroll + 1;
        }
        int rowCount = teamSizes[currentTeam2];
        int cellPos = computeField(7, 14);
        int cellW = computeColumn(7, 14);
        int cellH = computeSpan(7, 14);
        int dyStep = (computeField(7, 16) >> 16
                & 0xFFFF)
                - (computeField(7, 15) >> 16 & 0xFFFF);
        if (needsRedraw) {
            beginFrame();
            drawScreenFrame(7, true);
            drawTextAt(textA[(currentTeam2 * 3)], 7, 4, false);
            drawUnit(currentTeam2, 7, 5, false);
            int cx = 0;
            int cy = 0;
            int cz = 0;
            int cw = 0;
            int prevX = 0;
            int w = 0;
            for (int c = 0; c < 7; c++) {
                if (cursor >= 0) {
                    byte byte2 = frameData[0][bufferC[(cursor + menuScroll)]][(c + 4)];
                    if (offsetL == -1) {
                        int barW = byte2 * 25 / 100;
                        drawSlot(7, (c + 57));
                        int pos = computeField(7, (c + 64));
                        clipTo(graphics, pos & 0xFFFF, pos
                                >> 16, barW, 4);
                        drawSlot(7, (c + 64));
                        clipTo(graphics, 0, 0, 128, 160);
                        charCode = tierForRating(byte2);
                        drawTextAt(new StringBuffer().append("").append(byte2).toString(), 7,
                                (c + 43), false);
                        charCode = -1;
                    } else {
                        drawSlot(7, (c + 71));
                        byte byte3 = frameData[0][bufferC[offsetL]][(c + 4)];
                        drawTextAt(new StringBuffer().append("").append(byte3).toString(), 7,
                                (c + 50), (byte3 > byte2));
                        drawTextAt(new StringBuffer().append("").append(byte2).toString(), 7,
                                (c + 43), (byte2 > byte3));
                        drawUnit(readFlag(7, 96), 7,
                                (c + 78), false);
                        int pos = computeField(7, (c + 78));
                        clipTo(graphics, pos & 0xFFFF, pos
                                >> 16, byte3 * 18
                                / (byte2 + byte3), 4);
                        drawSlot(7, (c + 78));
                        clipTo(graphics, 0, 0, 128, 160);
                    }
                } else {
                    drawSlot(7, (c + 57));
                }
            }
            fadeStep--;
            bufferedIndex--;
            animTick2--;
            needsRedraw = false;
            endFrame();
        }
        commitFrame();
        for (int row = 0; (row < visibleRows) && ((row + menuScroll) < rowCount); row++) {
            int real = row + menuScroll;
            int nameY = readShort(byteGrid[0], 12 + (bufferC[real] << 1));
            if (bufferD[real] == 4) {
                charCode = 4;
            }
            if (offsetL == real) {
                charCode = 5;
            }
            drawOverride = false;
            textWidth(textB[nameY], 0, 0, 0);
            drawOverride = true;
            clipTo(graphics, cellPos & 0xFFFF, (cellPos
                    >> 16 & 0xFFFF)
                    + (dyStep * row), cellW, cellH);
            // names wider than the cell scroll back and forth
            if ((bonusThreshold >= cellW) && (cursor == row)) {
                int spd = bonusThreshold + 12 - cellW;
                int s = fadeStep % spd;
                int t = fadeStep / spd;
                if (t % 2 == 0) {
                    offsetX = s;
                } else {
                    offsetX = spd - s;
                }
                if (t % 4 > 1) {
                    offsetX = -offsetX;
                }
            }
            drawTextAt(textB[nameY], 7, row + 15, (real < 5));
            clipTo(graphics, 0, 0, 128, 160);
            charCode = -1;
            offsetX = 0;
            drawTextAt(labelsB[(frameData[0][bufferC[real]][0])],
                    7, row + 27, false);
            if ((bufferD[real] != 0)
                    && (bufferD[real] != 4)) {
                drawOffsetX = dyStep * row;
                drawFrame(30 + bufferD[real] - 1, 0, 7, 7);
                drawOffsetX = 0;
            } else {
                int wi = actorsB[bufferC[real]].stamina;
                drawTextAt(new StringBuffer().append("").append(wi * 100
                        / Actor.maxStamina).append("%").toString(), 7,
                        row + 21, false);
            }
        }
        fadeStep++;
        bufferedIndex++;
        animTick2++;
        if (cursor >= 0) {
            player.load(frameData[0][bufferC[(cursor + menuScroll)]]);
            player.portrait = player.model;
            player.rosterIndex = bufferC[(cursor + menuScroll)];
            setCameraPos(computeField(7, 93), sumGroupSizes(currentTeam2)
                    + cursor + menuScroll);
        }
        drawSlot(7, 33);
        drawSlot(7, 34);
        drawSlot(7, 90);
        drawSlot(7, 91);
        drawSlot(7, 95);
        drawFrame(idx, -1, 7, 85);
        drawTextAt(strings[(200 + counterB)], 7, 89, false);
        boolean isTeamEmpty = true;
        if (actionLock) {
            if (flagEU) {
                for (int i = 0; i < 5; i++) {
                    if (bufferD[i] == 4) {
                        isTeamEmpty = false;
                        break;
                    }
                }
            }
        } else {
            isTeamEmpty = true;
        }
        if (isTeamEmpty) {
            drawTextAt((actionLock ? strings[75] : null), 7,
                    3, false);
        }
        if (isKeyHeldAlt(8208)) {
            int real = cursor + menuScroll;
            if ((cursor < 0) && (!actionLock)) {
                setScreen(53, 0);
                flagDC = true;
            } else if (offsetL == -1) {
                if ((bufferD[real] == 0)
                        || ((bufferD[real] == 3)
                        && (real < 5))) {
                    offsetL = real;
                    SoundPlayer.play(7);
                }
            } else if (real == offsetL) {
                offsetL = -1;
            } else if ((bufferD[real] == 0)
                    || (bufferD[real] == 4)) {
                byte src = (byte) real;
                byte dst = (byte) offsetL;
                // rows below 5 are on court, the rest on the bench
                if ((src < 5) || (dst < 5)) {
                    if ((src < 5) && (dst < 5)) {
                        int p3 = actorsB[bufferC[real]].unitIndex;
                        int p4 = actorsB[bufferC[offsetL]].unitIndex;
                        units[p3].slot = offsetL;
                        units[p4].slot = real;
                        swapBytes(bufferC, real, offsetL, 1);
                        swapBytes(bufferD, real, offsetL, 1);
                    } else {
                        int opponent;
                        int shared;
                        if (src < 5) {
                            opponent = offsetL;
                            shared = real;
                        } else {
                            shared = offsetL;
                            opponent = real;
                        }
                        if (actionLock) {
                            enqueueCell(2, shared, opponent, 0, 0);
                            if (src != dst) {
                                bufferD[opponent] = 2;
                                bufferD[shared] = 1;
                            }
                        } else {
                            int p3 = actorsB[bufferC[shared]].unitIndex;
                            actorsB[bufferC[shared]].unitIndex = 100;
                            actorsB[bufferC[opponent]].unitIndex = p3;
                            units[p3].assign(bufferC[opponent]);
                            swapBytes(bufferC, real, offsetL, 1);
                            bufferD[opponent] = 0;
                            bufferD[shared] = ((actorsB[shared].injured ? (byte) 3
                                    : (byte) 0));
                        }
                    }
                }
                offsetL = -1;
                SoundPlayer.play(7);
            }
            needsRedraw = true;
        } else if (isKeyHeldAlt(2097152)) {
            flagDC = true;
            if (!actionLock) {
                setScreen(53, 0);
            } else if (flagEU) {
                if (isTeamEmpty) {
                    flagEU = false;
                    if (indexF != -1) {
                        commitTeam(3);
                        indexF = -1;
                    } else {
                        handleCommand(activeUnit2, 3);
                    }
                    dirtyFlags = 16;
                    screenId = 5;
                    baseTime = clockTime;
                    fadeStep = 50;
                }
            } else {
                setScreen(23, 0);
            }
        } else if (isKeyHeld(4100)) {
            counterB = ((counterB - 1 + 5) % 5);
        } else if (isKeyHeld(16392)) {
            counterB = ((counterB + 1) % 5);
        } else {
            handleNavWrap(rowCount);
        }
    }

    private static int tierForRating(int rating) {
        if (rating >= 80)
            return 3;
        if (rating >= 60)
            return 5;
        return 2;
    }

    private static void handleMainMenu() {
        counterL--;
        drawScreenFrame(lastRow, true);
        if (lastRow == 8) {
            drawTextAt(strings[(124)], 8, 6, false);
        } else {
            if (((currentLevel != -1) || (saveData[(10)] == 1)
                    || (saveData[(6)] == 1) || (saveData[(7)] == 1)
                    || (saveData[(9)] == 1)) && (lastRow == 29)) {
                if (cursor == 2) {
                    charCode = 1;
                }
                drawSlot(lastRow, 16);
                charCode = -1;
            }
            drawTextAt((saveData[(2)] == 1 ? null : strings[(62)]),
                    lastRow, 9, (cursor == 0));
            drawTextAt((soundEnabled ? null : strings[(62)]),
                    lastRow, 10, (cursor == 1));
            if (cursor != 2) {
                drawSlot(lastRow, (11 + (cursor << 1)));
                drawSlot(lastRow, (12 + (cursor << 1)));
            } else if ((currentLevel != -1)
                    || (saveData[(10)] == 1) || (saveData[(6)] == 1)
                    || (saveData[(7)] == 1) || (saveData[(9)] == 1)) {
                drawSlot(lastRow, 17);
            }
        }
        if ((isKeyHeldAlt(2105360))
                && (cursor == 2)
                && (lastRow == 29)) {
            if ((currentLevel != -1)
                    || (saveData[(10)] == 1) || (saveData[(6)] == 1)
                    || (saveData[(7)] == 1) || (saveData[(9)] == 1)) {
                setScreen(8, 1);
            }
        } else if ((!isKeyHeldAlt(20492)
                && (!isKeyHeldAlt(8208) || ((lastRow != 29) && (lastRow != 19))))
                || (counterL >= 0)) {
            if (isKeyHeldAlt(2105360) && (lastRow == 8)) {
                if (cursor == 0) {
                    createSave();
                    syncSave(true);
                }
                setScreen(29, 0);
            } else if ((isKeyHeldAlt(1048576)) && (lastRow != 8)) {
                if (actionLock) {
                    setScreen(23, 0);
                } else {
                    setScreen(27, 0);
                    try {
                        Thread.sleep(300L);
                    } catch (Exception ignored) {
                    }
                }
                syncSave(true);
            }
        } else {
            if (cursor == 0) {
                saveData[(2)] = ((byte) (saveData[(2)] == 1 ? 0 : 1));
            } else if (cursor == 1) {
                soundEnabled = (!soundEnabled);
                counterL = 10;
                if (!soundEnabled) {
                    SoundPlayer.release();
                }
            }
            if (cursor == 1) {
                SoundPlayer.play(7);
            }
        }
        if ((lastRow == 29)
                && (currentLevel == -1)
                && (saveData[(10)] != 1)
                && (saveData[(6)] != 1)
                && (saveData[(7)] != 1)
                && (saveData[(9)] != 1)) {
            visibleRows = 2;
        }
        handleNav();
    }

}
