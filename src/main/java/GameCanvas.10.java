import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    public static SoundPlayer soundPlayer;
    public static int counter2;
    static int frameCounter;
    static int camX;
    static int camY;
    static int viewWidth;
    static int viewHeight;
    static Actor[] units;
    static RandomUtil[] cardSlots;
    static GameState gameState;
    public static int offsetX;
    public static int offsetY;
    private static boolean facingRight;
    static short[] levelCounts;
    private static int sideIndex;
    public static int level;
    private static int[] entrancePositions;
    private static int[] ballFramesC;
    static int[] pathBuffer;
    static byte[][][] frameData;
    static int gameMode;
    static boolean paused;
    static boolean inputLocked;
    private static int actionStep;
    static int focusColumn;
    static int focusRow;
    static int targetColumn;
    static int targetRow;
    static boolean ballHeldFlag;
    public static int cameraX;
    public static short[] menuSelection;
    public static short[] menuValues;
    public static boolean exitAllowed;
    private static int counterA;
    public static int bonusFlag;
    public static int scoreB;
    public static boolean cameraFrozen;
    private static boolean flagW;
    public static int loadIndex;
    private static boolean flagZ;
    public static int focusIdx;
    static int focusIndex;
    public static boolean aiEnabled;
    public static boolean flagF;
    public static boolean showHud;
    public static int animFrame;
    public static int currentSteps;
    private static int delayTicks;
    private static boolean ballHeld;
    public static int actionCounter;
    private static int coinsLeft;
    private static int activeUnit2;
    public static int activeUnit;
    public static int actionTicks;
    private static int actionKind;
    private static int lastAction;
    public static long elapsed;
    public static byte[] flags;
    public static long clock;
    public static int menuIndex;
    static byte[] slotMarks;
    static byte[][] columnCounts;
    static int homeTactics;
    static int awayTactics;
    public static boolean isHome;
    public static int moveLockCount;
    static boolean busy;
    static boolean dirtyFlag;
    static byte[] options;

    public static void handleCommand(int actorIndex, int actionId) {
        int i = 0;
        int k = 0;
        int soundId;
        switch (actionId) {
            case 0:
                sideIndex = units[actorIndex].isHome ? 0 : 1;
                for (int i2 = 0; i2 < 10; i2++) {
                    if (units[i2].kind != 28) {
                        units[i2].setAction(0);
                    }
                    units[i2].queued = -1;
                }
                setStage(0);
                busy = true;
                exitAllowed = true;
                bonusFlag = 0;
                counterA = 0;
                return;
            case 1:
                int i3 = getClockPart(0);
                int i4 = getClockPart(1);
                for (int i5 = 0; i5 < 10; i5++) {
                    if (i5 != actorIndex && units[i5].active) {
                        units[i5].active = false;
                        if (units[i5].kind == 25) {
                            units[i5].applyMode(1);
                        } else {
                            units[i5].setAction(0);
                            units[i5].applyMode(units[i5].timer > 0 ? 3 : 2);
                        }
                    }
                }
                units[actorIndex].setMode(4);
                units[actorIndex].status = gameState.isHomeSide() ? 3 : 0;
                if (gameState.hasBall() && gameState.ballOwner != -1 && units[gameState.ballOwner].isHome == units[actorIndex].isHome) {
                    GameState.passCooldown = 10;
                }
                gameState.clearSlot(0);
                gameState.clearSlot(1);
                gameState.activeSlot = actorIndex;
                gameState.ballOwner = actorIndex;
                units[actorIndex].active = true;
                if (actionCounter == -1 && clock > 0) {
                    showHud = true;
                    aiEnabled = true;
                }
                isHome = units[actorIndex].facingRight;
                if ((units[actorIndex].state & 65535) == 0) {
                    handleCommand(actorIndex, 12);
                    if (actionCounter == -1) {
                        animFrame = i3 < 1 && i4 < 24 ? i4 : 24;
                        currentSteps = animFrame;
                        if (units[actorIndex].facingRight) {
                            flagF = units[actorIndex].elapsed > 46080;
                        } else {
                            flagF = units[actorIndex].elapsed < 46080;
                        }
                    }
                    if (!units[actorIndex].isHome) {
                        for (int i6 = 0; i6 < 10; i6++) {
                            if (units[i6].state == 131072) {
                                units[i6].applyState(units[i6].state << 1);
                            }
                        }
                        units[units[actorIndex].findOpponent(true, -1, true)].applyState(131072);
                    }
                }
                units[actorIndex].targetAnim = -1;
                Actor.pendingHits = 0;
                if (units[actorIndex].isHome) {
                    for (int i7 = 0; i7 < 10; i7++) {
                        if (units[i7].isHome && units[i7].state == 2) {
                            units[i7].applyState(4);
                        }
                    }
                    units[actorIndex].applyState(2);
                    Actor.pendingDir = 0;
                    if (!(units[actorIndex].kind == -1 || units[actorIndex].kind == 4 || units[actorIndex].kind == 11 || units[actorIndex].kind == 5 || units[actorIndex].kind == 3 || units[actorIndex].kind == 27 || units[actorIndex].kind == 25 || units[actorIndex].kind == 28)) {
                        units[actorIndex].setAction(0);
                    }
                    units[actorIndex].partner = findTarget(actorIndex, true);
                    assignUnit(actorIndex, true);
                    return;
                } else if (units[actorIndex].kind == -1 || units[actorIndex].kind == 4 || units[actorIndex].kind == 11 || units[actorIndex].kind == 5 || units[actorIndex].kind == 3 || units[actorIndex].kind == 27 || units[actorIndex].kind == 25 || units[actorIndex].kind == 28) {
                    return;
                } else {
                    units[actorIndex].setAction(7);
                    return;
                }
            case 2:
                if (!units[actorIndex].active || (units[actorIndex].state & 65535) == 0) {
                    return;
                }
                units[actorIndex].active = false;
                gameState.clearSlot(0);
                gameState.clearSlot(2);
                if (units[actorIndex].pose == 141) {
                    gameState.setSlot(units[actorIndex].partner, 2);
                    int i8 = units[units[actorIndex].partner].savedKind;
                    units[units[actorIndex].partner].setAction(15);
                    units[units[actorIndex].partner].timeout = 60;
                    units[units[actorIndex].partner].savedKind = i8;
                } else {
                    gameState.setSlot(units[actorIndex].partner, 0);
                    int i9 = units[units[actorIndex].partner].savedKind;
                    units[units[actorIndex].partner].setAction(11);
                    units[units[actorIndex].partner].savedKind = i9;
                }
                units[units[actorIndex].partner].lifetime = 6300L;
                Actor.pendingCount = 0;
                return;
            case 3:
                int i10 = getClockPart(1);
                int i11 = getClockPart(0);
                focusIdx = -1;
                if (Actor.pendingFlag) {
                    Actor.pendingFlag = false;
                }
                if (lastAction == 4 || lastAction == 6) {
                    if (units[actorIndex].facingRight ? units[actorIndex].elapsed < 46080 : units[actorIndex].elapsed > 46080) {
                        if (animFrame < 14) {
                            animFrame = i11 < 1 && i10 < 14 ? i10 : 14;
                        }
                    } else {
                        animFrame = i11 < 1 && i10 < 24 ? i10 : 24;
                    }
                } else {
                    animFrame = i11 < 1 && i10 < 24 ? i10 : 24;
                }
                currentSteps = animFrame;
                delayTicks = 9900;
                lastAction = -1;
                showHud = false;
                aiEnabled = false;
                cameraX = 0;
                clearSelection(0);
                if (units[actorIndex].facingRight ? units[actorIndex].elapsed > 22480 : units[actorIndex].elapsed < 69680) {
                    i = 1;
                }
                int i12 = actorIndex <= 4 ? i + 8 : i + 3;
                actionStep = 0;
                resetLayout();
                if ((units[i12].state & 2147418112) != 0) {
                    isHome = units[i12].facingRight;
                    handleCommand(actorIndex, 12);
                }
                if (units[actorIndex].elapsed < 11520) {
                    units[i12].elapsed = 11520;
                } else if (units[actorIndex].elapsed > 80640) {
                    units[i12].elapsed = 80640;
                } else {
                    units[i12].elapsed = units[actorIndex].elapsed;
                }
                units[i12].flags = 17152;
                handleCommand(i12, 13);
                return;
            case 4:
                if (!units[actorIndex].active || (units[actorIndex].state & 65535) == 0) {
                    return;
                }
                units[actorIndex].active = false;
                gameState.clearSlot(0);
                gameState.clearSlot(4);
                gameState.setActive(units[actorIndex].nextAction());
                return;
            case 5:
                if ((units[actorIndex].state & 65535) == 0) {
                    return;
                }
                units[actorIndex].applyState(4);
                if (!(units[actorIndex].kind == 28 || units[actorIndex].kind == 19 || units[actorIndex].kind == 27)) {
                    units[actorIndex].setAction(7);
                }
                units[units[actorIndex].partner].applyState(units[actorIndex].isHome ? 2 : 4);
                if (units[actorIndex].isHome && units[units[actorIndex].partner].slotIndex != -1) {
                    slotMarks[units[units[actorIndex].partner].slotIndex] = -1;
                }
                units[actorIndex].reset();
                if (!Actor.pendingFlag) {
                    return;
                }
                Actor.pendingFlag = false;
                return;
            case 6:
                int i13 = 0;
                int i14 = 88576;
                focusIdx = -1;
                if (Actor.pendingFlag) {
                    Actor.pendingFlag = false;
                }
                if (GameState.currentSlot <= 4) {
                    i13 = 5;
                }
                if (gameMode == 256) {
                    i13 = 3;
                } else if (gameMode == 32) {
                    i13 = 6;
                }
                if (actorIndex == gameState.defaultSlot) {
                    actionStep = 0;
                    resetLayout();
                }
                if ((units[i13].state & 2147418112) != 0) {
                    isHome = units[i13].facingRight;
                    handleCommand(actorIndex, 12);
                }
                if (units[i13].facingRight) {
                    i14 = 5888;
                }
                units[i13].elapsed = i14;
                units[i13].flags = 29440;
                handleCommand(i13, 13);
                int i15 = getClockPart(0);
                int i16 = getClockPart(1);
                animFrame = i15 < 1 && i16 < 24 ? i16 : 24;
                currentSteps = animFrame;
                delayTicks = 9900;
                ballHeld = true;
                exitAllowed = true;
                cameraFrozen = false;
                counter2 = 85;
                return;
            case 7:
                int i17 = units[actorIndex].facingRight ? 17 : 1;
                int i18 = units[actorIndex].isHome ? 5 : 0;
                int i19 = units[actorIndex].isHome ? 9 : 4;
                for (int i20 = i18; i20 <= i19; i20++) {
                    if (units[i20].typeId == i17 && units[i20].kind != 27) {
                        Actor.scoredFlag = true;
                        units[i20].applyMode(4);
                    }
                }
                return;
            case 10:
                if (Actor.serveState == -1) {
                    ballHeldFlag = false;
                    Actor.serveState = 2;
                    focusIdx = -1;
                    if (Actor.pendingFlag) {
                        Actor.pendingFlag = false;
                    }
                    actionStep = 0;
                    resetLayout();
                } else if (Actor.serveState == 2) {
                    Actor.serveState = 1;
                } else if (gameMode == 64) {
                    Actor.serveState = 2;
                    return;
                } else {
                    Actor.serveState = 0;
                    busy = true;
                    for (int i21 = 0; i21 < 10; i21++) {
                        if (i21 != actorIndex) {
                            units[i21].setAction(0);
                        }
                    }
                    return;
                }
                busy = false;
                if (gameMode == 64) {
                    activeUnit = 0;
                    units[activeUnit].applyState(2);
                    units[activeUnit].active = true;
                    gameState.activeSlot = activeUnit;
                    gameState.ballOwner = activeUnit;
                    units[activeUnit].elapsed = 46080;
                    units[activeUnit].flags = 29440;
                    units[activeUnit].dir = isHome ? 1 : 3;
                    units[activeUnit].lane = isHome ? 0 : 1;
                    units[activeUnit].refresh();
                    units[activeUnit].timeout = 91;
                    setScreen(21, 0);
                    busy = true;
                } else {
                    for (int i22 = 0; i22 < 10; i22++) {
                        if (i22 == activeUnit) {
                            units[i22].active = true;
                            gameState.activeSlot = i22;
                            gameState.ballOwner = i22;
                        } else {
                            units[i22].active = false;
                        }
                        units[i22].dir = isHome ? 1 : 3;
                        units[i22].lane = isHome ? 0 : 1;
                        units[i22].setAction(0);
                        if ((units[i22].state & 65535) != 0) {
                            int i23 = i22;
                            if (!(activeUnit == 0 || activeUnit == 5)) {
                                if (i22 == 0 || i22 == 5) {
                                    i23 = activeUnit;
                                } else if (i22 == activeUnit) {
                                    i23 = units[activeUnit].isHome ? 0 : 5;
                                }
                            }
                            units[i22].elapsed = isHome ? 92160 - ballFramesC[(i23 % 5) << 1] : ballFramesC[(i23 % 5) << 1];
                            units[i22].flags = ballFramesC[((i23 % 5) << 1) + 1];
                            units[i22].applyState(4);
                        } else {
                            int i24 = i22 % 5;
                            int i25 = (i24 << 1) + 10;
                            units[i22].elapsed = isHome ? 92160 - ballFramesC[i25] : ballFramesC[i25];
                            units[i22].flags = ballFramesC[i25 + 1];
                            units[i22].applyState(262144);
                        }
                        units[i22].refresh();
                    }
                    if (activeUnit <= 4) {
                        units[activeUnit].applyState(units[activeUnit].state >> 1);
                    } else {
                        units[0].applyState(units[0].state >> 1);
                    }
                }
                gameState.clearSlot(0);
                gameState.clearSlot(1);
                updateCamera(true);
                return;
            case 11:
                moveLockCount = 0;
                aiEnabled = false;
                exitAllowed = false;
                changeState(6);
                flagZ = false;
                return;
            case 12:
                for (int i26 = 0; i26 < 10; i26++) {
                    if ((units[i26].state & 65535) != 0) {
                        units[i26].applyState(units[i26].state << 16);
                        if (units[i26].role == 0) {
                            units[i26].targetAnim = RandomUtil.randRange(0, 0);
                        } else if (units[i26].role == 4 || units[i26].role == 3) {
                            units[i26].targetAnim = RandomUtil.randRange(0, 0);
                        } else {
                            units[i26].targetAnim = RandomUtil.randRange(0, 0);
                        }
                    } else {
                        int i27 = units[i26].isHome ? homeTactics : awayTactics;
                        units[i26].applyState(units[i26].state >> 16);
                        if (units[i26].role == 0) {
                            units[i26].targetAnim = RandomUtil.randRange(5, 15);
                        } else if (units[i26].role == 4 || units[i26].role == 3) {
                            units[i26].targetAnim = RandomUtil.randRange(0, 10);
                        } else if ((i27 & 8) != 0) {
                            units[i26].targetAnim = 0;
                        } else {
                            units[i26].targetAnim = RandomUtil.randRange(0, 5);
                        }
                    }
                    if (units[i26].state == 2 || units[i26].state == 131072) {
                        units[i26].targetAnim = 0;
                    }
                }
                Actor.pendingCount = 0;
                setStage(3);
                resetRound2();
                return;
            case 13:
                ballHeld = true;
                flagF = units[actorIndex].facingRight ? units[actorIndex].elapsed > 46080 : units[actorIndex].elapsed < 46080;
                for (int i28 = 0; i28 < 10; i28++) {
                    units[i28].active = false;
                    units[i28].timer = 0;
                    units[i28].setAction(19);
                    units[i28].pendingAnim = -1;
                }
                units[actorIndex].active = true;
                units[actorIndex].setPose(53, units[actorIndex].facingRight ? 0 : 1);
                gameState.clearSlot(0);
                gameState.clearSlot(1);
                gameState.ballOwner = actorIndex;
                gameState.activeSlot = actorIndex;
                setStage(2);
                units[actorIndex].setAction(10);
                for (int i29 = 0; i29 < 10; i29++) {
                    if (units[i29].state == 2 || units[i29].state == 131072) {
                        units[i29].applyState(units[i29].state << 1);
                    }
                }
                if (units[actorIndex].isHome) {
                    units[actorIndex].applyState(2);
                } else if (gameMode != 32) {
                    units[units[actorIndex].findOpponent(true, -1, false)].applyState(131072);
                } else {
                    units[0].applyState(131072);
                }
                if (RandomUtil.randRange(0, 100) < 30) {
                    SoundPlayer.playSound(SoundPlayer.clip, false);
                }
                updateCamera(true);
                return;
            case 14:
                ballHeld = false;
                units[actorIndex].active = false;
                setStage(3);
                for (int i30 = 0; i30 < 10; i30++) {
                    if (i30 != actorIndex) {
                        units[i30].setAction(0);
                    }
                }
                if (units[actorIndex].isHome) {
                    units[actorIndex].applyState(4);
                    units[units[actorIndex].partner].applyState(2);
                }
                gameState.clearSlot(0);
                gameState.clearSlot(18);
                gameState.setSlot(units[actorIndex].partner, 0);
                int i31 = units[units[actorIndex].partner].savedKind;
                units[units[actorIndex].partner].setAction(11);
                units[units[actorIndex].partner].savedKind = i31;
                if (units[actorIndex].isHome && units[units[actorIndex].partner].slotIndex != -1) {
                    slotMarks[units[units[actorIndex].partner].slotIndex] = -1;
                }
                units[actorIndex].reset();
                flagF = units[actorIndex].facingRight ? units[actorIndex].elapsed > 46080 : units[actorIndex].elapsed < 46080;
                if (differs(facingRight, units[actorIndex].isHome)) {
                    int i32 = 0;
                    int i33 = 0;
                    int i34 = 0;
                    int i35 = 0;
                    if (level >= 3) {
                        return;
                    }
                }
                return;
            case 15:
                for (int i36 = 0; i36 < 10; i36++) {
                    units[i36].setAction(-1);
                    if (units[i36].state == 2 || units[i36].state == 131072) {
                        units[i36].state <<= 1;
                    }
                }
                return;
            case 17:
                if (options[2] == 1) {
                    cameraFrozen = true;
                    dirtyFlag = false;
                    flagW = false;
                    counter2 = 120;
                    if (counterA > (scoreB & 65535)) {
                        if (counterA + 30 < (scoreB & 65535) + 130) {
                            loadIndex = (((scoreB & 65535) + 130) - 30) % 130;
                        } else {
                            loadIndex = counterA;
                        }
                    } else if (counterA + 30 < (scoreB & 65535)) {
                        loadIndex = (((scoreB & 65535) + 130) - 30) % 130;
                    } else {
                        loadIndex = counterA;
                    }
                    soundId = 4;
                } else {
                    if (clock > 0) {
                        handleCommand(gameState.defaultSlot, 6);
                        return;
                    }
                    if (level < 3 || levelCounts[0] == levelCounts[31]) {
                        handleCommand(gameState.defaultSlot, 32);
                    } else {
                        handleCommand(0, 27);
                    }
                    coinsLeft = 6;
                    return;
                }
                break;
            case 18:
                if (!gameState.hasPending(12) || clock <= 0) {
                    return;
                }
                RandomUtil gameState2 = gameState.isHomeSide() ? gameState : cardSlots[isHome ? 1 : 0];
                int i37 = gameState2.findOpponent(true, -1, false);
                if (!(units[i37].kind == 27 || units[i37].kind == 12 || units[i37].kind == 15 || units[i37].kind == 25 || units[i37].kind == 4 || units[i37].kind == -1)) {
                    units[i37].setAction(12);
                    units[i37].timeout = 50;
                }
                if (units[i37].state != 2 && units[i37].state != 131072) {
                    for (int i38 = 0; i38 < 10; i38++) {
                        if (units[i38].state == 2 || units[i38].state == 131072) {
                            units[i38].state <<= 1;
                        }
                    }
                    units[i37].state >>= 1;
                }
                int i39 = gameState2.findOpponent(false, -1, false);
                if (!(units[i39].kind == 27 || units[i39].kind == 12 || units[i39].kind == 15 || units[i39].kind == 25 || units[i39].kind == 4 || units[i39].kind == -1)) {
                    units[i39].setAction(12);
                    units[i39].timeout = 50;
                }
                for (int i40 = 0; i40 < 10; i40++) {
                    if (i40 != i37 && i40 != i39 && units[i40].kind == 12) {
                        units[i40].setAction(0);
                    }
                }
                return;
            case 26:
                for (int i41 = 0; i41 <= 9; i41++) {
                    if (units[i41].isHome != units[GameState.currentSlot].isHome && units[i41].markTarget == GameState.currentSlot) {
                        units[i41].pendingAnim = RandomUtil.randRange(0, 5) + 168;
                    } else {
                        units[i41].pendingAnim = 0;
                    }
                }
                units[GameState.currentSlot].pendingAnim = RandomUtil.randRange(0, 2) + 163;
                return;
            case 27:
                int i42 = getClockPart(0);
                int i43 = getClockPart(1);
                animFrame = i42 < 1 && i43 < 24 ? i43 : 24;
                currentSteps = animFrame;
                delayTicks = 9900;
                ballHeld = false;
                showHud = false;
                aiEnabled = false;
                cameraX = 0;
                clearSelection(0);
                exitAllowed = true;
                cameraFrozen = false;
                setPhase(levelCounts[0] > levelCounts[31] ? 7 : 8);
                boolean z = levelCounts[0] > levelCounts[31];
                for (int i44 = 0; i44 <= 9; i44++) {
                    if (units[i44].isHome != z) {
                        units[i44].pendingAnim = RandomUtil.randRange(0, 5) + 168;
                    } else {
                        units[i44].pendingAnim = RandomUtil.randRange(0, 5) + 163;
                    }
                    if (units[i44].active) {
                        units[i44].setAction(0);
                        units[i44].timer = 0;
                    }
                }
                soundId = z ? 3 : 2;
                break;
            case 30:
                if (actionCounter >= flags.length || flags[actionCounter] == 1 || gameMode == 32) {
                    return;
                }
                activeUnit2 = actorIndex;
                actionTicks = 0;
                actionKind = actionCounter;
                focusIdx = -1;
                if (Actor.pendingFlag) {
                    Actor.pendingFlag = false;
                }
                showHud = false;
                aiEnabled = false;
                cameraX = 0;
                clearSelection(0);
                handleCommand(actorIndex, 15);
                if (actionCounter >= 4 && actionCounter <= 6) {
                    adjustStat(activeUnit2, 19, 1);
                    adjustStat(activeUnit2, level + 25, 1);
                }
                if (actionCounter == 2) {
                    coinsLeft = 6;
                }
                if (actionCounter == 2) {
                    SoundPlayer.playSound(-1);
                    return;
                } else {
                    SoundPlayer.playSound(-1);
                    return;
                }
            case 31:
                focusIdx = -1;
                if (Actor.pendingFlag) {
                    Actor.pendingFlag = false;
                }
                if (level == 0 || level == 1) {
                    GameState.currentSlot = sideIndex == 0 ? 0 : 5;
                } else if (level == 2) {
                    GameState.currentSlot = sideIndex == 0 ? 5 : 0;
                }
                int i45 = GameState.currentSlot <= 4 ? 5 : 0;
                prepareRound();
                actionStep = 0;
                resetLayout();
                if (level >= 4) {
                    if ((units[0].state & 2147418112) != 0) {
                        handleCommand(0, 12);
                    }
                    camX = 116;
                    for (int i46 = 0; i46 < 10; i46++) {
                        units[i46].setPose(0, units[i46].lane);
                        units[i46].setAction(36);
                        // the starting slots are mirrored when the teams swap sides
                        units[i46].targetX = entrancePositions[facingRight ? i46 << 1 : i46 < 5 ? (i46 + 5) << 1 : (i46 - 5) << 1];
                        units[i46].targetY = entrancePositions[facingRight ? (i46 << 1) + 1 : i46 < 5 ? ((i46 + 5) << 1) + 1 : ((i46 - 5) << 1) + 1];
                        units[i46].elapsed = facingRight && i46 < 5 || !facingRight && i46 > 5 ? 46080 - (RandomUtil.randRange(30, 150) << 8) : 46080 + (RandomUtil.randRange(30, 150) << 8);
                        units[i46].flags = 40960 + ((i46 % 5) * 60 << 8);
                        units[i46].timeout = 302;
                        units[i46].active = false;
                    }
                    gameState.clearSlot(0);
                    gameState.offset = -25600;
                } else {
                    if (i45 <= 4 && units[0].facingRight || i45 > 4 && units[5].facingRight) {
                        camX = 10;
                    } else {
                        camX = (frameCounter << 3) - 10 - 128;
                    }
                    for (int i46 = 0; i46 < 10; i46++) {
                        units[i46].setPose(0, units[i46].lane);
                        units[i46].setAction(36);
                        units[i46].elapsed = facingRight && i46 < 5 || !facingRight && i46 > 5 ? 46080 - (RandomUtil.randRange(30, 150) << 8) : 46080 + (RandomUtil.randRange(30, 150) << 8);
                        units[i46].flags = 40960 + ((i46 % 5) * 60 << 8);
                        units[i46].timeout = 303;
                        units[i46].active = false;
                    }
                    if ((units[i45].state & 2147418112) != 0) {
                        handleCommand(i45, 12);
                    }
                    setStage(4);
                    units[i45].targetX = units[i45].facingRight ? 5888 : 85504;
                    units[i45].targetY = 29440;
                    units[i45].active = true;
                    gameState.clearSlot(0);
                    gameState.clearSlot(1);
                    gameState.ballOwner = i45;
                    gameState.activeSlot = i45;
                }
                busy = false;
                return;
            case 32:
                int i47 = getClockPart(0);
                int i48 = getClockPart(1);
                handleCommand(actorIndex, 15);
                animFrame = i47 < 1 && i48 < 24 ? i48 : 24;
                currentSteps = animFrame;
                delayTicks = 9900;
                ballHeld = false;
                showHud = false;
                aiEnabled = false;
                cameraX = 0;
                clearSelection(0);
                actionKind = 9;
                SoundPlayer.playSound(6);
                exitAllowed = true;
                cameraFrozen = false;
                actionTicks = 0;
                return;
            case 33:
                focusIndex = actorIndex;
                changeState(8);
                cameraFrozen = false;
                return;
            case 34:
                return;
            case 35:
                lastAction = actionKind;
                changeState(9);
                return;
            default:
                return;
        }
        SoundPlayer.playSound(soundId, false);
    }

}
