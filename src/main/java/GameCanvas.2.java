import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int[] courtRowsA;
    private static int[] courtRowsB;
    private static Graphics graphics;
    private static boolean backPending;
    public static int screenId;
    private static int menuState;
    private static long clockTime;
    private static long animTick;
    public static int heldKeys;
    public static int heldKeysAlt;
    private static int keysCombined;
    private static int keysReleasedPrev;
    private static int keysState;
    private static int cursorY;
    private static int keyIdleTicks;
    public static SoundPlayer soundPlayer;
    public static int counter2;
    static int frameCounter;
    static int stepCounter;
    static int subStep;
    static int timerValue;
    static int phaseValue;
    static Actor[] units;
    static Actor[] benchUnits;
    static RandomUtil[] cardSlots;
    static RandomUtil[] effectSlots;
    static GameState gameState;
    private static Image introImage;
    private static int lastKey;
    private static int modeVariant;
    public static int counter;
    public static int cursorY2;
    public static int homeTeam;
    public static int awayTeam;
    private static int currentTeam;
    private static boolean facingRight;
    public static boolean paused2;
    private static int lastState;
    private static int[][] menuTable;
    private static int menuScroll;
    private static String nameText;
    private static boolean selectingHome;
    private static boolean fullRedraw;
    static int classIdx;
    static int sceneIndex;
    private static int pageIndex;
    private static int hintIndex;
    private static int loadingExtra;
    static int[] colorTable;
    static byte[][][] levelData;
    private static boolean loadFirstSet;
    private static boolean loadSecondSet;
    private static int nextScreen;
    private static int nextAction;
    static int gameMode;
    static boolean paused;
    static int pendingFrames;
    static long gameTimeMs;
    static int menuCount;
    static int turnCount;
    static boolean dirty2;
    static int dirtyFlags;
    static int stage;
    static int bank;
    static int slotValue;
    static int roundIndex;
    static int teamIndex;
    static int tutorialStep;
    static boolean ballLooseFlag;
    private static boolean actionTriggered;
    static int savedMode;
    private static int savedTeamA;
    private static int savedTeamB;
    private static boolean savedFacing;
    private static boolean stepLatch;
    private static int activeSlot;
    public static int cameraX;
    static int cursorBase;
    static int zoneIndex;
    static int scrollOffset;
    public static boolean exitAllowed;
    public static int activeIdx;
    public static int pendingIndex;
    private static long baseTime;
    public static boolean aiEnabled;
    public static boolean showHud;
    public static int currentSteps;
    public static int stepTotal;
    public static int cameraAt;
    public static long elapsed;
    public static int scoreTarget;
    static byte[] statBuffer;
    static int entryIndex;
    public static int moveLockCount;
    static boolean busy;
    private static boolean resumeFlag;
    private static int imageHeight;
    private static Image backdropImage;
    private static Graphics offscreenGraphics;
    private static int[] cachedPixels;
    private static int delayFrames;
    private static boolean busy2;
    private static int pendingSound;
    private static String[] strings;
    private static int layoutMode;
    private static int lastEvent;
    private static boolean jinglePending;
    private static int lastRow;
    static int cursor;
    private static int lastKey2;
    static int fadeStep;
    private static boolean fadingOut;
    private static int bufferedIndex;
    private static int animTick2;
    private static int frameOffsetX;
    private static int charCode;
    private static int holdTimer;
    static boolean resetClass;
    static int pageCount;
    private static boolean actionLock;
    private static int clickCount;
    private static int firstBound;
    private static int lastPage2;
    static byte[] saveData;

    public final void paint(Graphics canvasGraphics) {
        graphics = canvasGraphics;
        if (busy2) {
            resetInput();
            if (pendingSound >= 0 && (screenId < 33 || screenId > 36)) {
                SoundPlayer.play(pendingSound, false);
                if (SoundPlayer.playing == pendingSound) {
                    pendingSound = -1;
                }
            }
            busy2 = false;
        }
        try {
            if (counter2 == 320) {
                counter2 = 85;
            }
            if (delayFrames > 0) {
                resetInput();
                delayFrames--;
            }
            switch (screenId) {
                case 0:
                    stepLoading();
                    break;
                case 2:
                    drawBackground(8, true);
                    drawTextAt(strings[296], 8, 6, false);
                    if (isKeyHeldAlt(66563)) {
                        handleNav();
                    } else if (isKeyHeldAlt(2105360)) {
                        if (cursor == 0) {
                            paused2 = true;
                        }
                        screenId = 100;
                        SoundPlayer.play(7);
                        resetInput();
                        animTick = 0L;
                    }
                    break;

                case 3:
                    if (pendingSound == 5 && lastRow == 27) {
                        SoundPlayer.play(pendingSound, false);
                        if (SoundPlayer.playing == pendingSound) {
                            pendingSound = -1;
                        }
                    }
                    switch (menuState) {
                        case 0:
                            if (lastRow != 27) {
                                menuState = 1;
                                holdTimer = 0;
                                cursor = 0;
                            } else {
                                cursor = -1;
                                if (backPending) {
                                    drawBackground(lastRow, true);
                                    menuState = 1;
                                    holdTimer = 0;
                                    cursor = 0;
                                }
                            }
                            break;

                        case 1:
                            if (backPending) {
                                drawBackground(lastRow, true);
                            }
                            if (lastRow != 13) {
                                drawMenu(20, 25);
                            } else {
                                drawTextAt(strings[118], 13, 6, false);
                            }
                            break;
                        case 2:
                            drawBackground(lastRow, false);
                            menuScroll = 0;
                            setScreen(nextScreen, 0);
                            break;
                    }
                    if (menuState == 1) {
                        if (isKeyHeldAlt(2105360)) {
                            if (lastRow == 13) {
                                if (cursor == 0) {
                                    backPending = false;
                                } else {
                                    setScreen(27, 0);
                                }
                            } else {
                                SoundPlayer.stop();
                                SoundPlayer.play(7);
                                if (lastKey2 == 77) {
                                    gameMode = 2;
                                    loadSpriteFrame(0);
                                    counter = saveData[0];
                                    cursorY2 = saveData[13];
                                    homeTeam = courtRowsA[RandomUtil.nextInt(0, 40) % 5];
                                    awayTeam = courtRowsB[RandomUtil.nextInt(0, 40) % 5];
                                    for (; homeTeam == awayTeam; awayTeam = courtRowsB[RandomUtil.nextInt(0, 40) % 5]);
                                    setScreen(saveData[6] == 0 ? 16 : 25, 0);
                                    facingRight = true;
                                    currentTeam = homeTeam;
                                    lastKey = 0;
                                } else if (lastKey2 == 78) {
                                    cursor = 0;
                                    gameMode = 1;
                                    enterState(17);
                                    homeTeam = 0;
                                    awayTeam = 1;
                                    selectingHome = true;
                                    loadSpriteFrame(0);
                                    counter = saveData[0];
                                    cursorY2 = saveData[13];
                                    facingRight = true;
                                    lastKey = 0;
                                } else if (lastKey2 == 79) {
                                    gameMode = 4;
                                    enterState(6);
                                    if (saveData[40] < 30) {
                                        modeVariant = 0;
                                    } else {
                                        modeVariant = 2;
                                        homeTeam = 0;
                                        handleSelection(true);
                                        syncSave(true);
                                    }
                                    cursor = 0;
                                    loadSpriteFrame(1);
                                    counter = saveData[41];
                                    cursorY2 = saveData[42];
                                    lastKey = 0;
                                    holdTimer = 0;
                                } else if (lastKey2 == 80) {
                                    paused = false;
                                    if (resetClass) {
                                        resetClass = false;
                                        classIdx = 0;
                                    }
                                    setScreen(9, 0);
                                    facingRight = true;
                                    lastKey = 0;
                                } else if (lastKey2 == 85 && DeviceInfo.isReady() || lastKey2 == 90 && DeviceInfo.canDelete()) {
                                    SoundPlayer.stop();
                                    int choice = -1;
                                    nameText = strings[371];
                                    String text3 = " ";
                                    if (lastKey2 == 85) {
                                        DeviceInfo.append(text3, 0);
                                        choice = 11;
                                    } else if (lastKey2 == 90) {
                                        DeviceInfo.backspace();
                                    }
                                    releaseUnused();
                                    backdropImage = null;
                                    if (choice != -1 && saveData[11] == 1) {
                                        saveData[11] = 0;
                                        syncSave(true);
                                    }
                                    facingRight = true;
                                    lastKey = 0;
                                    screenId = 31;
                                } else if (lastKey2 == 81) {
                                    setScreen(29, 0);
                                } else if (lastKey2 == 82) {
                                    setScreen(17, 0);
                                } else if (lastKey2 == 83) {
                                    setScreen(3, 0);
                                } else if (lastKey2 == 92) {
                                    setScreen(13, 1);
                                }
                            }
                        } else if (lastRow == 27) {
                            handleNavWrap(menuTable[lastState][1]);
                        } else {
                            handleVerticalNav();
                        }
                    }
                    break;
                case 4:
                    SoundPlayer.stop();
                    drawHeader();
                    boolean wasFullRedraw = fullRedraw;
                    drawBackground(25, true);
                    if (wasFullRedraw) {
                        beginFrame();
                        drawTextAt(strings[hintIndex], 25, 3, false);
                        drawBarAt(25, 5);
                        cachedPixels = null;
                        endFrame();
                        commitFrame();
                    }
                    if (lastKey <= 25 + loadingExtra) {
                        drawProgress(lastKey * 100 / (25 + loadingExtra));
                    } else if ((animTick % 8L) < 5L) {
                        drawBarAt(25, 6);
                    }
                    clipTo(graphics, 0, 0, 128, 160);
                    if (lastKey > 25 + loadingExtra + 1) {
                        lastKey = 25 + loadingExtra + 2;
                        if (isKeyHeldAlt(8208)) {
                            if (gameMode <= 4) {
                                setScreen(7, -1);
                            } else {
                                screenId = 5;
                            }
                            fullRedraw = true;
                            lastKey = 0;
                            resetInput();
                        }
                    }
                    break;

                case 5:
                    gameTimeMs++;
                    if (gameMode == 16 && units[0].typeId != 117 && units[0].typeId != 112) {
                        SoundPlayer.play(0, true);
                    } else if (gameMode == 8 && units[0].typeId != 105 && units[0].typeId != 104) {
                        SoundPlayer.play(0, true);
                    }
                    if (busy) {
                        updateCamera(false);
                    }
                    Actor.frameUpdate = true;
                    cameraAt = -1;
                    clearScreen();
                    // Scripted tutorial steps
                    if (gameMode == 32 || gameMode == 16 && tutorialStep != 0) {
                        aiEnabled = false;
                        int choice = 0;
                        if (tutorialStep == 0) {
                            if (gameState.highlightTimer != 0) {
                                units[2].moveLocked = true;
                                ballLooseFlag = true;
                                setTutorialStep(1, 0);
                            }
                        } else if (tutorialStep == 1) {
                            if (!actionTriggered && isKeyHeldAlt(8208)) {
                                choice = 1;
                            } else if (actionTriggered && units[1].stateId == 0 && units[1].active) {
                                units[2].moveLocked = true;
                                setTutorialStep(2, 1);
                            }
                        } else if (tutorialStep == 2) {
                            units[1].moveLocked = false;
                            if (!actionTriggered) {
                                if (units[1].posX > 46080) {
                                    choice = 1;
                                }
                            } else {
                                units[2].moveLocked = true;
                                setTutorialStep(3, 1);
                            }
                        } else if (tutorialStep == 3) {
                            if (!actionTriggered && isKeyHeldAlt(8208)) {
                                choice = 1;
                            } else if (actionTriggered && units[0].stateId == 0 && units[0].active) {
                                units[2].moveLocked = true;
                                setTutorialStep(4, 0);
                            }
                        } else if (tutorialStep == 4) {
                            if (!actionTriggered && gameState.isHeld(36)) {
                                choice = 1;
                                ballLooseFlag = false;
                            } else if (actionTriggered && units[5].stateId == 0 && units[5].active && units[5].posX < 36640) {
                                units[2].moveLocked = true;
                                ballLooseFlag = true;
                                setTutorialStep(5, 5);
                            }
                        } else if (tutorialStep == 5) {
                            if (!actionTriggered && units[0].frame == 159) {
                                units[0].dirX = -1;
                                actionTriggered = true;
                            } else if (actionTriggered) {
                                units[2].moveLocked = true;
                                setTutorialStep(6, 5);
                            }
                        } else if (tutorialStep == 6) {
                            if (!actionTriggered) {
                                if (isKeyHeldAlt(8208) && !fadingOut) {
                                    units[0].moveLocked = false;
                                }
                                if (units[0].active) {
                                    choice = 1;
                                    ballLooseFlag = false;
                                }
                            } else if (actionTriggered) {
                                if (units[0].active && units[0].stateId == 0) {
                                    units[0].setState(19);
                                    units[0].targetX = 77940;
                                    units[0].targetY = 27392;
                                    units[0].done = false;
                                    units[1].setState(19);
                                    units[1].targetX = 55520;
                                    units[1].targetY = 24400;
                                    units[1].done = false;
                                    units[2].setState(19);
                                    units[2].targetX = 55520;
                                    units[2].targetY = 31600;
                                    units[2].done = false;
                                } else if (units[0].stateId == 19 && units[0].done) {
                                    units[2].moveLocked = true;
                                    ballLooseFlag = true;
                                    setTutorialStep(7, 0);
                                    units[0].setState(0);
                                }
                            }
                        } else if (tutorialStep == 7) {
                            if (!actionTriggered && isKeyDown(256)) {
                                units[0].moveLocked = false;
                                gameState.moveLocked = false;
                            }
                            if (gameState.isDone()) {
                                actionTriggered = true;
                                ballLooseFlag = false;
                            }
                            if (actionTriggered) {
                                if (gameState.isHeld(4096)) {
                                    units[5].moveLocked = false;
                                    units[6].moveLocked = false;
                                }
                                if (units[6].posX < 46080) {
                                    units[6].moveLocked = true;
                                    units[6].setAnimation(0, units[6].anim);
                                }
                                if (units[5].posX < 36640 && units[5].active && units[5].stateId == 0) {
                                    units[5].moveLocked = true;
                                    units[6].moveLocked = true;
                                    units[5].setAnimation(1, units[5].anim);
                                    units[6].setAnimation(0, units[6].anim);
                                    units[0].dirX = -1;
                                    Actor.cutscene = true;
                                    if (units[0].frame == 159) {
                                        units[2].moveLocked = true;
                                        ballLooseFlag = true;
                                        setTutorialStep(9, 0);
                                    }
                                }
                            }
                        } else if (tutorialStep == 9) {
                            if (!actionTriggered) {
                                units[5].speed = 1;
                                if (isKeyHeldAlt(256) && !fadingOut) {
                                    units[0].moveLocked = false;
                                    units[5].moveLocked = false;
                                    gameState.moveLocked = false;
                                    actionTriggered = true;
                                    ballLooseFlag = false;
                                }
                            } else if (units[0].active && units[0].stateId == 0) {
                                units[1].moveLocked = false;
                                units[5].moveLocked = true;
                                units[5].setAnimation(0, units[5].anim);
                                units[0].setState(19);
                                units[0].targetX = 80890;
                                units[0].targetY = 28000;
                                units[0].done = false;
                                stepLatch = false;
                            } else if (units[0].done && !stepLatch) {
                                units[1].setState(19);
                                units[1].targetX = 61420;
                                units[1].targetY = 24400;
                                units[1].done = false;
                                units[2].setState(19);
                                units[2].targetX = 61420;
                                units[2].targetY = 31600;
                                units[2].done = false;
                                units[2].moveLocked = false;
                                stepLatch = true;
                            } else if (units[0].done && units[1].done && units[2].done) {
                                stepLatch = false;
                                ballLooseFlag = true;
                                setTutorialStep(10, 0);
                            }
                        } else if (tutorialStep == 10) {
                            if (!actionTriggered) {
                                if (isKeyHeldAlt(262144) && !fadingOut) {
                                    Actor.controlFlags |= 1;
                                    units[0].team = units[0].team == 1 ? 2 : 1;
                                    units[1].moveLocked = false;
                                    units[1].setState(-1);
                                    units[2].moveLocked = false;
                                    units[2].setState(-1);
                                    stepLatch = true;
                                } else if (isKeyHeldAlt(8208) && !fadingOut && stepLatch) {
                                    activeSlot = units[0].team;
                                    units[0].clearHeld();
                                    gameState.moveLocked = false;
                                    actionTriggered = true;
                                    ballLooseFlag = false;
                                    stepLatch = false;
                                }
                            } else if (units[activeSlot].active && units[activeSlot].stateId == 0) {
                                Actor.controlFlags &= ~1;
                                units[0].team = -1;
                                units[1].moveLocked = false;
                                units[1].anim = 0;
                                units[1].reset();
                                units[2].moveLocked = false;
                                units[2].anim = 0;
                                units[2].reset();
                                units[5].moveLocked = true;
                                units[5].reset();
                                units[6].moveLocked = true;
                                units[6].reset();
                                if (!stepLatch) {
                                    units[0].setState(19);
                                    units[0].targetX = 80890;
                                    units[0].targetY = 28000;
                                    units[0].done = false;
                                    units[0].refresh();
                                    stepLatch = true;
                                }
                                if (units[0].done) {
                                    ballLooseFlag = true;
                                    setTutorialStep(11, activeSlot);
                                    stepLatch = false;
                                }
                            }
                        } else if (tutorialStep == 11) {
                            if (!actionTriggered && isKeyHeldAlt(8208) && (Actor.ballZone >= 5 && Actor.ballZone <= 6 || Actor.ballZone >= 14 && Actor.ballZone <= 15)) {
                                actionTriggered = true;
                                Actor.ballCaught = true;
                                Actor.controlFlags |= 1;
                                units[activeSlot].moveLocked = false;
                                units[activeSlot].team = 0;
                                units[activeSlot].clearHeld();
                            }
                            if (units[0].stateId == 15) {
                                units[0].moveLocked = false;
                            }
                            if (actionTriggered && gameState.isHeld(4096) && units[0].stateId == 0) {
                                setTutorialStep(12, 0);
                                setScreen(21, 0);
                            }
                        } else if (tutorialStep == 13) {
                            ballLooseFlag = true;
                            if (units[0].typeId == 109 || units[0].typeId == 110) {
                                if (units[0].posX < colorTable[Actor.ballSlot] + 26 << 8) {
                                    actionTriggered = false;
                                    if (Actor.ballHeight >= 26) {
                                        actionTriggered = true;
                                        if (units[0].posX > colorTable[Actor.ballSlot] - 12 << 8) {
                                            setTutorialStep(14, 0);
                                            fadeStep = 100;
                                        }
                                    }
                                } else {
                                    actionTriggered = true;
                                }
                            }
                        } else if (tutorialStep == 14) {
                            ballLooseFlag = true;
                            if (!actionTriggered && isKeyDown(256)) {
                                units[0].moveLocked = false;
                            }
                            if (gameState.isDone()) {
                                actionTriggered = true;
                                ballLooseFlag = false;
                            } else if (gameState.isHeld(4104)) {
                                ballLooseFlag = false;
                            }
                            if (actionTriggered && gameState.isHeld(4096) && units[0].stateId == 33) {
                                setTutorialStep(12, 0);
                                setScreen(21, 0);
                            }
                        }
                        if (choice != 0) {
                            advanceMode();
                        }
                        if (savedMode != -1 && tutorialStep != 12 && cursorBase == 0 && isKeyHeldAlt(1048576)) {
                            screenId = 21;
                        }
                    }
                    refreshLayout();
                    break;

                case 6:
                    drawSplash();
                    break;
                case 8:
                    loadForPhase(loadFirstSet, loadSecondSet);
                    drawBackground(25, true);
                    if (hintIndex < 328) {
                        hintIndex = 328 + RandomUtil.nextInt(0, 21) % 7;
                    }
                    if (hintIndex > 0) {
                        drawTextAt(strings[hintIndex], 25, 4, false);
                    }
                    if (lastKey <= 15) {
                        int progress;
                        drawProgress((progress = lastKey >= 0 ? lastKey : 0) * 100 / 15);
                    }
                    if (lastKey >= 15) {
                        if (nextAction >= 0) {
                            enterState(nextAction);
                            if (nextAction == 9) {
                                loadFrameSet(homeTeam, awayTeam, false);
                            }
                            if (paused) {
                                if (clickCount == firstBound || clickCount == lastPage2) {
                                    lastEvent = 7;
                                    setScreen(35, 0);
                                }
                                paused = false;
                                gameMode = 4;
                            }
                        } else if (nextScreen >= 3) {
                            setScreen(nextScreen, 0);
                        }
                        loadFirstSet = false;
                        loadSecondSet = false;
                        nextScreen = -1;
                        nextAction = -1;
                        lastKey = 0;
                    } else {
                        lastKey++;
                    }
                    break;
                case 9:
                    rosterTick();
                    break;
                case 10:
                    handleScreen();
                    break;
                case 14:

                    cursor -= 1000;
                    drawBackground(15, true);
                    cursor += 1000;
                    drawIconAt(iconFor(15, 6 + cursor), true, true, 0);
                    drawIconAt(iconFor(15, cursor == 4 ? 19 : 11 + cursor), true, true, 0);
                    drawTextAt(strings[64 + counter], 15, 15, cursor == 0);
                    drawTextAt(saveData[2] == 1 ? null : strings[62], 15, 16, cursor == 1);
                    drawTextAt(strings[67 + cursorY2], 15, 17, cursor == 2);
                    drawTextAt(facingRight ? null : strings[182], 15, 18, cursor == 3);
                    if (cursor == 0 && (layoutMode == 2)) {
                        frameOffsetX = -4;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        frameOffsetX = 4;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                        frameOffsetX = 0;
                    } else if (cursor == 3 && (layoutMode == 1 || layoutMode == 6)) {
                        frameOffsetX = -8;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        frameOffsetX = 8;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                        frameOffsetX = 0;
                    } else {
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                    }
                    clipTo(graphics, 0, 0, 128, 160);
                    if (cursor != 4) {
                        drawBarAt(15, 3);
                    } else {
                        drawTextAt(strings[394], 15, 3, false);
                    }
                    if (isKeyHeldAlt(2097152) && cursor != 4) {
                        saveData[0] = (byte) counter;
                        saveData[13] = (byte) cursorY2;
                        currentTeam = facingRight ? homeTeam : awayTeam;
                        syncSave(true);
                        setScreen(saveData[7] == 0 ? 16 : 25, 0);
                        SoundPlayer.play(7);
                    } else if (isKeyHeldAlt(1048576)) {
                        saveData[0] = (byte) counter;
                        saveData[13] = (byte) cursorY2;
                        syncSave(true);
                        enterState(17);
                    } else if (cursor == 4 && isKeyHeldAlt(2105360)) {
                        saveData[0] = (byte) counter;
                        saveData[13] = (byte) cursorY2;
                        syncSave(true);
                        setScreen(6, 0);
                    } else {
                        if (isKeyDown(4100)) {
                            if (cursor == 0) {
                                counter = (counter - 1 + 3) % 3;
                            } else if (cursor == 1) {
                                saveData[2] = (byte) (saveData[2] == 1 ? 0 : 1);
                            } else if (cursor == 2) {
                                cursorY2 = (cursorY2 - 1 + 2) % 2;
                            } else if (cursor == 3) {
                                facingRight = !facingRight;
                            }
                        } else if (isKeyDown(16392) || isKeyHeldAlt(8208)) {
                            if (cursor == 0) {
                                counter = (counter + 1) % 3;
                            } else if (cursor == 1) {
                                saveData[2] = (byte) (saveData[2] == 1 ? 0 : 1);
                            } else if (cursor == 2) {
                                cursorY2 = (cursorY2 + 1) % 2;
                            } else if (cursor == 3) {
                                facingRight = !facingRight;
                            }
                        } else {
                            handleVerticalNav();
                        }
                    }
                    if (heldKeysAlt != 0) {
                        resetInput();
                    }
                    break;
                case 16:
                    drawCredits();
                    break;
                case 17:
                    int limit = saveData[18] == 0 ? 30 : 32;
                    if (fullRedraw) {
                        beginFrame();
                        animTick2--;
                        drawBackground(14, true);
                        drawTextAt(selectingHome ? null : strings[145], 14, 3, false);
                        for (int index = 0; index < 2; index++) {
                            int rowBase = (index == 0) ? 6 : 12;
                            if ((index == 0) == selectingHome) {
                                drawIcon(-1, 14, rowBase);
                            }
                            if ((index == 0) != selectingHome) {
                                drawUnit(((index == 0) ? homeTeam : awayTeam), 14, rowBase + 3, false);
                            }
                            drawTextAt(((index == 0) ? strings[186] : strings[187]), 14, rowBase + 1, false);
                        }
                        if (!selectingHome) {
                            for (int index = 0; index < 7; index++) {
                                byte value;
                                charCode = getCharCode(value = getRowBytes(homeTeam)[index + 12]);
                                drawTextAt("" + (value), 14, index + 40, false);
                                charCode = -1;
                                int packed;
                                int posX = (packed = packedStat(14, index + 33)) & 0xffff;
                                clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                                drawBarAt(14, index + 33);
                                clipTo(graphics, 0, 0, 128, 160);
                            }
                        } else {
                            for (int index = 0; index < 7; index++) {
                                byte value;
                                charCode = getCharCode(value = getRowBytes(awayTeam)[index + 12]);
                                drawTextAt("" + (value), 14, index + 61, false);
                                charCode = -1;
                                int packed;
                                int posX = (packed = packedStat(14, index + 54)) & 0xffff;
                                clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                                drawBarAt(14, index + 54);
                                clipTo(graphics, 0, 0, 128, 160);
                            }
                        }
                        endFrame();
                        fullRedraw = false;
                    }
                    commitFrame();
                    animTick2++;
                    drawBarAt(14, 69);
                    int baseRow = selectingHome ? 6 : 12;
                    drawFrame(-1, -1, 14, baseRow + 4);
                    drawFrame(-1, -1, 14, baseRow + 5);
                    drawFrame(-1, -1, 14, 70);
                    drawFrame(-1, -1, 14, 71);
                    drawUnit((selectingHome ? homeTeam : awayTeam), 14, baseRow + 3, false);
                    if (selectingHome) {
                        for (int index = 0; index < 7; index++) {
                            byte value;
                            charCode = getCharCode(value = getRowBytes(homeTeam)[index + 12]);
                            drawTextAt("" + (value), 14, index + 40, false);
                            charCode = -1;
                            int packed;
                            int posX = (packed = packedStat(14, index + 33)) & 0xffff;
                            clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                            drawBarAt(14, index + 33);
                            clipTo(graphics, 0, 0, 128, 160);
                        }
                    } else {
                        for (int index = 0; index < 7; index++) {
                            byte value;
                            charCode = getCharCode(value = getRowBytes(awayTeam)[index + 12]);
                            drawTextAt("" + (value), 14, index + 61, false);
                            charCode = -1;
                            int packed;
                            int posX = (packed = packedStat(14, index + 54)) & 0xffff;
                            clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                            drawBarAt(14, index + 54);
                            clipTo(graphics, 0, 0, 128, 160);
                        }
                    }
                    if (homeTeam != awayTeam) {
                        drawBarAt(14, 4);
                    }
                    if (isKeyHeldAlt(2105360) && homeTeam != awayTeam) {
                        setScreen(15, 0);
                        fullRedraw = true;
                        SoundPlayer.play(7);
                        resetInput();
                    } else if (isKeyHeldAlt(20492)) {
                        selectingHome = !selectingHome;
                        fullRedraw = true;
                    } else if (isKeyHeldAlt(1025) || (isKeyDown(1025) && keyIdleTicks > 0 && (keyIdleTicks % 3 == 0))) {
                        if (selectingHome) {
                            homeTeam = (homeTeam + 1) % limit;
                        } else {
                            awayTeam = (awayTeam + 1) % limit;
                        }
                    } else if (isKeyHeldAlt(65538) || (isKeyDown(65538) && keyIdleTicks > 0 && (keyIdleTicks % 3 == 0))) {
                        if (selectingHome) {
                            homeTeam = (homeTeam - 1 + limit) % limit;
                        } else {
                            awayTeam = (awayTeam - 1 + limit) % limit;
                        }
                    } else if (isKeyHeldAlt(1048576)) {
                        setScreen(27, 0);
                        fullRedraw = true;
                        resetInput();
                    }
                    break;

                case 21:
                    drawBackground(16, true);
                    drawTextAt(strings[119], 16, 7, false);
                    int textId = 77;
                    if (gameMode == 1) {
                        textId = 78;
                    } else if (gameMode == 4) {
                        textId = 79;
                    } else if (gameMode == 16) {
                        textId = 237;
                    } else if (gameMode == 8) {
                        textId = 238;
                    }
                    drawTextAt(strings[textId], 16, 2, false);
                    if (isKeyHeldAlt(2105360)) {
                        if (gameMode == 16) {
                            saveData[10] = 1;
                        } else if (gameMode == 2) {
                            saveData[6] = 1;
                        } else if (gameMode == 1) {
                            saveData[7] = 1;
                        } else {
                            saveData[8] = 1;
                        }
                        syncSave(true);
                        if (cursor == 0) {
                            savedTeamA = homeTeam;
                            savedTeamB = awayTeam;
                            savedMode = gameMode;
                            savedFacing = facingRight;
                            if (gameMode == 16) {
                                tutorialStep = 13;
                            } else {
                                gameMode = 32;
                                homeTeam = savedTeamA;
                                awayTeam = savedTeamB;
                                facingRight = true;
                            }
                        }
                        setScreen(25, 0);
                        SoundPlayer.play(7);
                    }
                    handleVerticalNav();
                    break;

                case 22:
                    drawFooter();
                    break;

                case 25:
                    drawGameOver();
                    break;

                case 26:
                    drawIntro();
                    break;
                case 29:
                    if (pendingSound == 5) {
                        SoundPlayer.play(pendingSound, false);
                        if (SoundPlayer.playing == pendingSound) {
                            pendingSound = -1;
                        }
                    }
                    drawImageAt(introImage, 0, 0);
                    if ((animTick % 12L) < 6L) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 139, 128, 12);
                        drawStringAnchored(strings[288], 64, 142, 4114);
                    }
                    if (isKeyHeldAlt(8208)) {
                        resetInput();
                        setScreen(27, 0);
                        introImage = null;
                        offscreenGraphics = (backdropImage = Image.createImage(136, imageHeight)).getGraphics();
                    }
                    break;
                case 31:
                    int key = 0;
                    if (heldKeysAlt != 0) {
                        if (isKeyHeldAlt(4100)) {
                            key = 23;
                        } else if (isKeyHeldAlt(16392)) {
                            key = 24;
                        } else if (isKeyHeldAlt(1025)) {
                            key = 21;
                        } else if (isKeyHeldAlt(65538)) {
                            key = 32;
                        } else if (isKeyHeldAlt(1048576)) {
                            key = 26;
                        } else if (isKeyHeldAlt(2097152)) {
                            key = 25;
                        } else if (isKeyHeldAlt(2105360)) {
                            key = 25;
                        }
                    }
                    DeviceInfo.drawPrompt(graphics);
                    if (DeviceInfo.getState() == 0) {
                        layoutText(nameText, 64, 100, 528, 128);
                    }
                    if (DeviceInfo.acceptKey(key)) {
                        loadFirstSet = true;
                        loadSecondSet = true;
                        nextScreen = 27;
                        nextAction = -1;
                        enterState(8);
                        hintIndex = 0;
                        strings = loadStrings("/0str.bin");
                        decodeStrings();
                    }
                    break;

                case 33:
                    drawBackground(lastRow, true);
                    limit = 0;
                    int flagA;
                    if (lastRow == 23) {
                        drawMenu(15, 20);
                    } else if (lastRow == 22) {
                        int textIdA;
                        if (gameMode < 8 || gameMode > 16) {
                            textIdA = 324 + (cursor << 1);
                            limit = 7;
                            flagA = 1;
                        } else if (gameMode == 8) {
                            limit = classIdx < 4 ? 1 : 2;
                            textIdA = 346 + (cursor << 1);
                            flagA = (((classIdx < 4 ? 347 : 348) - 346) + 1) % 2 == 1 ? 1 : 0;
                        } else {
                            textIdA = 337 + (cursor << 1);
                            limit = 5;
                            flagA = 1;
                        }
                        drawTextAt(strings[textIdA], 22, 6, false);
                        int labelIdx = textIdA + 1;
                        if (flagA != 0 && (cursor + 1) >= limit) {
                            if ((cursor + 1) == limit && (gameMode < 8 || gameMode > 16)) {
                                drawBarAt(22, 7);
                                drawTextAt(strings[205], 22, 8, false);
                            }
                        } else {
                            drawBarAt(22, 7);
                            drawTextAt(strings[labelIdx], 22, 8, false);
                        }
                        if (limit > 1) {
                            drawTextAt((cursor + 1) + ("/") + (limit), 22, 9, false);
                            drawBarAt(22, 10);
                            drawBarAt(22, 11);
                        }
                    } else if (lastRow == 8) {
                        drawTextAt(strings[117], 8, 6, false);
                    } else if (lastRow == 13) {
                        drawTextAt(strings[118], 13, 6, false);
                    }
                    if (fadingOut) {
                        resetInput();
                    }
                    if (isKeyHeldAlt(2105360) && lastRow == 23) {
                        if (lastKey2 == 110) {
                            screenId = 5;
                            baseTime = clockTime;
                            resumeFlag = true;
                            fadeStep = 50;
                            dirtyFlags = 16;
                            resetInput();
                        } else if (lastKey2 == 92) {
                            setScreen(13, 1);
                        } else if (lastKey2 == 111) {
                            setScreen(8, 1);
                        } else if (lastKey2 == 112) {
                            setScreen(53, 0);
                            actionLock = true;
                        } else if (lastKey2 == 364) {
                            setScreen(7, 0);
                            actionLock = true;
                        } else if (lastKey2 == 372) {
                            pageIndex = 0;
                            setScreen(32, 0);
                        } else if (lastKey2 == 81) {
                            actionLock = true;
                            setScreen(19, 0);
                        } else if (lastKey2 == 82) {
                            setScreen(22, 0);
                        }
                        SoundPlayer.play(7);
                    } else if (isKeyHeldAlt(2105360) && (lastRow == 8 || lastRow == 13)) {
                        if (lastRow == 8 && cursor == 0) {
                            delayFrames = 5;
                            loadFirstSet = true;
                            loadSecondSet = true;
                            nextScreen = 27;
                            nextAction = -1;
                            enterState(8);
                            cursor = 0;
                            SoundPlayer.play(7);
                            paused = false;
                        } else if (lastRow == 13 && cursor == 0) {
                            backPending = false;
                        } else {
                            setScreen(23, 0);
                        }
                        resetInput();
                    } else if (isKeyHeldAlt(1048576) && (lastRow != 8 && lastRow != 13)) {
                        if (lastRow == 23) {
                            screenId = 5;
                            baseTime = clockTime;
                            fadeStep = 50;
                            dirtyFlags = 16;
                        } else {
                            setScreen(23, 0);
                        }
                        resumeFlag = true;
                    } else if (lastRow == 22) {
                        if (isKeyHeldAlt(4100)) {
                            cursor = (cursor + limit - 1) % limit;
                            resetInput();
                        } else if (isKeyHeldAlt(16392)) {
                            cursor = (cursor + 1) % limit;
                            resetInput();
                        }
                    } else if (lastRow == 23 && (isKeyHeldAlt(1025) || isKeyHeldAlt(65538))) {
                        handleNavWrap(menuTable[lastState][1]);
                    } else {
                        handleVerticalNav();
                    }
                    break;

                case 34:
                    drawMessage();
                    break;
                case 35:
                    drawSummary();
                    break;

                case 36:
                    drawResults();
                    break;
                case 37:
                    drawMenuPage();
                    break;
                case 38:
                    drawMainMenu();
                    break;
                case 39:
                    drawOptions();
                    break;
                case 42:
                    drawLineupScreen();
                    break;
                case 43:
                    drawGameScreen();
                    break;
                case 44:
                    drawSettings();
                    break;
                case 45:
                    if (jinglePending && (lastEvent == 0 || lastEvent == 1 || lastEvent == 2 || lastEvent == 8)) {
                        SoundPlayer.play(1, false);
                        jinglePending = false;
                    }
                    drawBackground(lastRow, true);
                    int special = saveData[43] == 0 && (lastEvent == 3 || lastEvent == 0) ? 1 : 0;
                    int showSub = 0;
                    if ((lastEvent == 3 || lastEvent == 4) && special == 0) {
                        showSub = 1;
                    }
                    textId = 350 + lastEvent;
                    if (special != 0) {
                        textId = 363;
                    } else if (lastEvent == 6) {
                        textId = 355;
                    } else if (lastEvent == 7) {
                        textId = 360 + ((getRowKind(clickCount) == 1) ? 0 : 1);
                    } else if (lastEvent == 8) {
                        textId = 362;
                    }
                    String text = strings[textId];
                    if (lastEvent == 2 || lastEvent == 3 || lastEvent == 5 || lastEvent == 6 || lastEvent == 7 || special != 0) {
                        text = formatMessage(textId);
                    }
                    if (showSub != 0) {
                        drawTextAt(text, 35, 4, false);
                        drawBarAt(35, 5 + cursor);
                        drawBarAt(35, 7);
                        drawTextAt(strings[69], 35, 8, cursor == 0);
                        drawTextAt(strings[72], 35, 9, cursor == 1);
                        drawTextAt(strings[75], 35, 3, false);
                        if (isKeyHeldAlt(66563)) {
                            cursor = cursor == 0 ? 1 : 0;
                            bufferedIndex = 0;
                        }
                    } else {
                        drawTextBox(text, 35, 4, 64, 80, false);
                        drawBarAt(35, 3);
                    }
                    if (isKeyHeldAlt(2105360) && showSub == 0) {
                        if (lastEvent == 5 || lastEvent == 2 || lastEvent == 6 || special != 0) {
                            handleSelection(true);
                            syncSave(true);
                            setScreen(27, 0);
                        } else if (lastEvent == 7) {
                            clickCount++;
                            handleAction(2);
                        } else if (lastEvent == 8) {
                            handleAction(2);
                        } else if (lastEvent == 0 || lastEvent == 1) {
                            resetSelection();
                        }
                        lastEvent = -1;
                    } else if (isKeyHeldAlt(2105360) && showSub != 0) {
                        if (cursor == 0) {
                            if (lastEvent == 3) {
                                resetSelection();
                            } else if (lastEvent == 4) {
                                handleAction(1);
                            }
                        } else {
                            handleSelection(true);
                            syncSave(true);
                            setScreen(27, 0);
                        }
                        lastEvent = -1;
                    }
                    break;
                case 49:
                    drawTutorial();
                    break;
                case 50:
                    drawBackground(17, true);
                    if (isKeyHeldAlt(1048576)) {
                        setScreen(27, 0);
                    } else if (isKeyHeldAlt(2105360)) {
                        if (cursor == 0) {
                            setScreen(18, 0);
                        } else if (cursor == 1) {
                            setScreen(51, 0);
                        }
                    } else {
                        handleVerticalNav();
                    }
                    break;
                case 51:
                    paintWorld(false);
                    drawBackground(8, true);
                    drawTextAt(strings[270], 8, 6, false);
                    if (isKeyHeldAlt(2105360)) {
                        if (cursor == 0) {
                            initLevel();
                            resetRound();
                            setupPhase();
                            screenId = 5;
                            baseTime = clockTime;
                            SoundPlayer.play(7);
                        } else {
                            delayFrames = 5;
                            loadFirstSet = true;
                            loadSecondSet = true;
                            nextScreen = 27;
                            nextAction = -1;
                            enterState(8);
                            resetInput();
                            SoundPlayer.play(7);
                        }
                        saveGame();
                    }
                    handleNav();
                    break;
                case 100:
                    stepStage();
                    break;
                default:
                    break;
            }
            // Latch this frame's key presses and releases
            heldKeysAlt = keysState;
            keysReleasedPrev = cursorY;
            heldKeys = (heldKeys |= heldKeysAlt) & ~keysReleasedPrev;
            keysState = 0;
            cursorY = 0;
            if ((screenId == 13 || screenId == 17 || screenId == 6)
                    && (isKeyDown(4100) || isKeyDown(16392))) {
                keyIdleTicks++;
            }
            keysCombined = 0;
            keysCombined = (keysCombined = 0 | heldKeys) | heldKeysAlt;
            return;
        } catch (Exception ex) {
            Exception caught = ex;
            ex.printStackTrace();
            return;
        }
    }

}
