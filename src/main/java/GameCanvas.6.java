import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private static int[] animFrames;
    public static int screenId;
    private static long clockTime;
    public static Sprite[] sprites;
    private static byte[] mainData;
    private static byte[] extraData;
    private static byte[] auxData;
    public static SoundPlayer soundPlayer;
    public static int roundCounter;
    static int frameCounter;
    private static int mapCols;
    private static byte[] cacheBytes;
    static int camX;
    static int camY;
    static Actor[] units;
    static Actor[] rosterActors;
    static RandomUtil[] cardSlots;
    private static RandomUtil[] enemies;
    static RandomUtil[] effectSlots;
    static GameState gameState;
    private static int lastKey;
    public static int cursorCol;
    public static int speedIndex;
    public static int homeTeam;
    public static int awayTeam;
    private static boolean homeFirst;
    public static boolean suspended;
    static int classIdx;
    static int cursorIndexY;
    static short[] levelCounts;
    private static int selectedField;
    private static short[] shortTable;
    private static byte[][] byteGrid;
    public static int level;
    private static int[] basePositions;
    private static int[] altPositions;
    static int[] pathBuffer;
    static int[] colorTable;
    static int[] baseY;
    static byte[][][] frameData;
    private static byte[] orderBuffer;
    private static byte[] slotBuffer;
    private static String[] teamTexts;
    private static String[] teamLabels;
    static int gameMode;
    static boolean paused;
    private static Actor player;
    private static int playerIndex;
    private static int playerOffset;
    static int loadingStep;
    private static int lastHomeStat;
    private static int lastAwayStat;
    private static int menuSel;
    private static int actionStep;
    static int counter;
    private static int shakeTimer;
    static int cursorX;
    private static short[] offsetTable;
    static int dirtyFlags;
    private static boolean audioReady;
    static int focusColumn;
    private static int cursorIndex;
    static int refIndex;
    static boolean ballHeldFlag;
    static int blockFlag;
    static boolean ballLooseFlag;
    public static int cameraX;
    static int dribbleY;
    static int cursorBase;
    private static boolean specialStart;
    static int cursorAlt;
    static int blockIndex;
    private static Actor currentPlayer;
    public static short[] glyphWidths;
    public static boolean exitAllowed;
    private static int stepCount;
    public static int bonusFlag;
    public static int score;
    public static boolean cameraFrozen;
    public static int loadIndex;
    public static int focusIdx;
    private static byte[] levelData;
    private static long baseTime;
    public static boolean aiEnabled;
    public static boolean halted;
    public static boolean showHud;
    public static int animFrame;
    public static int currentSteps;
    private static int delayTicks;
    private static boolean ballHeld;
    public static final int[] speedTable;
    public static int actionCounter;
    private static int actionKind;
    public static long clock;
    static byte[] prevY;
    private static byte[] defaultSlotOwner;
    static byte[][] recordRows;
    static byte[][] columnCounts;
    private static int lowerBound;
    private static int randomLower;
    private static int upperBound;
    private static int randomUpper;
    static int entryLimit;
    static int entryFlags;
    public static boolean isHome;
    public static int moveLockCount;
    static boolean busy;
    private static boolean cameraEnabled;
    private static int cameraMaxX;
    private static Image cachedImage;
    private static Image overlayImage;
    private static int imageHeight;
    private static Image backdropImage;
    private static Graphics offscreenGraphics;
    public static boolean exitRequested;
    private static String[] strings;
    private static int messageIndex;
    private static byte[] levelBytes;
    static int fadeStep;
    static boolean dirtyFlag;
    private static int overrideValue;
    static byte[] saveData;

    private static void initLevel() {
        camX = 116;
        camY = (mapCols << 3) - 160;
        busy = false;
        cameraEnabled = true;
        cameraMaxX = (frameCounter << 3) - 128;
        sprites[0].drawMode = 6;
        sprites[8].drawMode = 6;
        sprites[8].drawFlag = 1;
        level = -1;
        selectedField = -1;
        cursorIndex = 0;
        levelCounts = new short[62];
        shortTable = new short[930];
        if (gameMode == 2 || gameMode == 4 || gameMode == 1) {
            specialStart = true;
            cursorAlt = homeFirst ? 0 : 5;
            blockIndex = 0;
        }
        Actor.selectedIndex = -1;
        Actor.lastSelected = -1;
        ballLooseFlag = false;
        offsetTable = new short[75];
        slotBuffer = new byte[15];
        lowerBound = 0;
        upperBound = 5;
        entryLimit = 33;
        int flagValue = readSaveValue(saveData, 45);
        if (gameMode == 4 && flagValue != 0) {
            entryLimit = flagValue;
        }
        int randomValue = RandomUtil.random(0, 6);
        randomLower = 0;
        randomUpper = 5;
        entryFlags = 18;
        if (randomValue < 5) {
            randomLower = randomValue + 0;
            randomUpper = 5 + (randomValue) * 3;
        } else {
            entryFlags |= 0x80;
        }
        Actor.baseSpeed = Actor.baseSpeeds[speedIndex];
        lastAwayStat = 0;
        lastHomeStat = 0;
    }

    private static void resetRound() {
        moveLockCount = 0;
        dribbleY = 0;
        actionKind = -1;
        menuSel = -1;
        actionStep = -1;
        counter = -1;
        shakeTimer = -1;
        cursorX = -1;
        cameraX = 0;
        isHome = true;
        levelData = new byte[45];
        Actor.stateCounter = 0;
        Actor.pendingTarget = -1;
        RandomUtil.lastEvent = -1;
        Actor.lastToucher = -1;
        Actor.playCounter = 0;
        Actor.eventCounter = 0;
        Actor.turnCounter = 0;
        Actor.holdCounter = 0;
        Actor.shotPending = false;
        Actor.passPending = false;
        RandomUtil.randomBias = RandomUtil.random(0, 100) % 8 - 2;
        loadingStep = 0;
        System.arraycopy(defaultSlotOwner, 0, prevY, 0, 33);
        animFrame = 24;
        currentSteps = 24;
        delayTicks = 9900;
        ballHeld = false;
        halted = false;
        baseTime = clockTime;
        aiEnabled = false;
        roundCounter = 85;
        if (++level < 4) {
            clock = speedTable[speedIndex];
        } else {
            level = level <= 5 ? level : 5;
            clock = speedTable[4 + speedIndex];
        }
        boolean side = differs(homeFirst, level == 2 || level == 3);
        for (int i = 0; i < 10; i++) {
            if (level < 4) {
                units[i].facesRight = i < 5 ? side : !side;
            } else {
                units[i].facesRight = i < 5 ? homeFirst : !homeFirst;
            }
            units[i].facing = units[i].facesRight ? 0 : 1;
            units[i].setAnimation(0, units[i].facing);
            units[i].addSpeed(-Actor.baseSpeed / 10);
            units[i].stamina = 100;
            units[i].setStats(frameData[i / 5][units[i].rosterIndex]);
            units[i].actionTime = 6300L;
            units[i].targetIndex = -1;
        }
        exitAllowed = false;
        stepCount = 0;
        bonusFlag = 0;
        score = 0;
        cameraFrozen = false;
        loadIndex = 0;
        dirtyFlag = true;
    }

    private static void createSprites() {
        orderBuffer = new byte[30];
        for (int i = 0; i < 30; i++) {
            orderBuffer[i] = (byte) i;
        }
        units = new Actor[10];
        int index = 0;
        for (int unit = 0; unit < 10; unit++) {
            units[unit] = new Actor(0, 0);
            int baseIndex;
            if (unit < 5) {
                units[unit].paletteIndex = 0;
                units[unit].setFlag(4);
                units[unit].onHomeTeam = true;
                units[unit].humanControlled = homeFirst;
                baseIndex = unit;
            } else {
                units[unit].paletteIndex = 2;
                units[unit].setFlag(262144);
                units[unit].onHomeTeam = false;
                units[unit].humanControlled = !homeFirst;
                baseIndex = unit - 5;
            }
            focusIdx = -1;
            units[unit].id = unit;
            units[unit].size = 128;
            units[unit].bounds = new int[]{-2560, -1536, 2560, 1536};
            units[unit].speed = Actor.baseSpeed;
            units[unit].slot = baseIndex;
            units[unit].rosterIndex = baseIndex;
            units[unit].setStats(frameData[unit / 5][baseIndex]);
            units[unit].position = baseIndex;
            units[unit].spriteIndex = 0;
            units[unit].paletteIndex += units[unit].colorIndex;
            units[unit].cooldown = 0;
            units[unit].range = new int[]{-25, 25};
        }
        rosterActors = new Actor[30];
        for (int unit = 0; unit < 30; unit++) {
            rosterActors[unit] = new Actor(0, 0);
            int baseIndex;
            if (unit < 15) {
                rosterActors[unit].paletteIndex = 0;
                rosterActors[unit].setFlag(4);
                rosterActors[unit].onHomeTeam = true;
                baseIndex = 0;
                rosterActors[unit].rosterIndex = unit;
                rosterActors[unit].id = unit < 5 ? unit : 100;
            } else {
                rosterActors[unit].paletteIndex = 2;
                rosterActors[unit].setFlag(1 << 0x12);
                rosterActors[unit].onHomeTeam = false;
                baseIndex = 15;
                rosterActors[unit].rosterIndex = unit - baseIndex;
                rosterActors[unit].id = unit < 20 ? unit - 10 : 200;
            }
            rosterActors[unit].size = 128;
            rosterActors[unit].speed = Actor.baseSpeed;
            rosterActors[unit].stamina = 100;
            rosterActors[unit].slot = unit - baseIndex;
            rosterActors[unit].setStats(frameData[unit / 15][unit - baseIndex]);
            rosterActors[unit].spriteIndex = 0;
            rosterActors[unit].paletteIndex += rosterActors[unit].colorIndex;
            rosterActors[unit].cooldown = 0;
            if (sprites[1] != null) {
                boolean isHome1 = rosterActors[unit].onHomeTeam;
                int slotOwner = rosterActors[unit].spriteIndex;
                int slotIndex = rosterActors[unit].rosterIndex;
                int cellY = rosterActors[unit].styleIndex;
                int cellX = rosterActors[unit].colorIndex;
                int row = cellY;
                int col = slotIndex;
                int spriteIdx = slotOwner;
                boolean home = isHome1;
                int sideOffset = isHome1 ? 0 : 2;
                // build the shared frames for this colour/style once, then map them into the owner sprite
                if (sprites[1].frameImages[cellX * sprites[1].stride + 8 + row * 10] == null) {
                    sprites[1].cacheFrames(cellX, 8 + row * 10, 8 + row * 10 + 10 - 1, -1, false);
                }
                sprites[spriteIdx].remapFrames(1, sideOffset * 169 + 8 + col * 10, sideOffset * 169 + 8 + col * 10 + 10 - 1, cellX * sprites[1].stride + 8 + row * 10);
                sprites[spriteIdx].remapFrames(1, (sideOffset + 1) * 169 + 8 + col * 10, (sideOffset + 1) * 169 + 8 + col * 10 + 10 - 1, cellX * sprites[1].stride + 8 + row * 10);
            }
        }
        unloadLayer(1);
        sprites[0].finishLoading();
    }

    private static void createEntities() {
        (gameState = new GameState(7, 0)).posX = 46080;
        gameState.posY = 29440;
        gameState.height = 0;
        gameState.heightSpeed = 0;
        GameState state = gameState;
        gameState.ballOwner = -1;
        state.lastOwner = -1;
        gameState.id = 12;
        gameState.bounds = new int[]{-1024, -1024, 1024, 1024};
        (cardSlots = new RandomUtil[2])[0] = new RandomUtil(8, 0);
        cardSlots[0].posX = 8960;
        cardSlots[0].posY = 27392;
        cardSlots[0].posZ = 13056;
        cardSlots[0].facing = 1;
        cardSlots[0].id = 10;
        cardSlots[0].range = new int[]{-50, 50};
        cardSlots[1] = new RandomUtil(8, 0);
        cardSlots[1].posX = 83200;
        cardSlots[1].posY = 27392;
        cardSlots[1].posZ = 13056;
        cardSlots[1].facing = 0;
        cardSlots[1].id = 11;
        cardSlots[1].range = new int[]{-50, 50};
        int index = 0;
        enemies = new RandomUtil[11];
        for (int i = 0; i < 11; i++) {
            if (i == 0) {
                int readPos = objectOffset(2, i);
                byte typeByte = levelBytes[++readPos];
                byte valueByte = levelBytes[++readPos];
                byte flagByte = levelBytes[++readPos];
                enemies[i] = new RandomUtil(iconForType(typeByte), valueByte);
                int packed = readPosition(2, i);
                enemies[i].posX = (packed & 0xffff) << 8;
                enemies[i].posY = (packed >> 16 & 0xffff) << 8;
                enemies[i].range = new int[]{-20, 20};
                int flags = 0;
                if ((flagByte & 1) != 0) {
                    flags |= 1;
                }
                if ((flagByte & 2) != 0) {
                    flags |= 2;
                }
                enemies[i].facing = flags;
                if (0 == i) {
                    enemies[i].teamId = homeFirst ? homeTeam : awayTeam;
                    if (isSpecialState()) {
                        enemies[i].teamId = overrideValue;
                    }
                    enemies[i].variant = 0;
                    enemies[i].range = new int[]{-90, 90};
                }
            }
        }
    }

    private static void loadForPhase(boolean clearTables, boolean loadAssets) {
        switch (lastKey) {
            case -3:
            case -2:
            case -1:
            case 0:
                SoundPlayer.stopAll();
                SoundPlayer.release();
                audioReady = false;
                break;
            case 1:
                unloadLayer(0);
                if (clearTables) {
                    frameData = null;
                    byteGrid = null;
                    levelCounts = null;
                    shortTable = null;
                    orderBuffer = null;
                    slotBuffer = null;
                }
                break;
            case 2:
                unloadLayer(35);
                unloadLayer(34);
                unloadLayer(7);
                unloadLayer(8);
                unloadLayer(21);
                unloadLayer(10);
                unloadLayer(14);
                unloadLayer(12);
                unloadLayer(36);
                unloadLayer(17);
                unloadLayer(20);
                break;
            case 3:
                cachedImage = null;
                overlayImage = null;
                units = null;
                rosterActors = null;
                currentPlayer = null;
                gameState = null;
                cardSlots = null;
                enemies = null;
                effectSlots = null;
                recordRows = null;
                columnCounts = null;
                levelData = null;
                offsetTable = null;
                cacheBytes = null;
                break;
            case 4:
                if (loadAssets) {
                    if (backdropImage == null) {
                        offscreenGraphics = (backdropImage = Image.createImage(136, imageHeight)).getGraphics();
                    }
                    unloadLayer(23);
                    Sprite[] spriteArray = sprites;
                    openResource(strings[47]);
                    spriteArray[23] = new Sprite(readResource(0));
                    sprites[23].cacheFrames(0, 0, -1, -1, true);
                    Sprite[] spriteArray2 = sprites;
                    openResource(strings[21]);
                    spriteArray2[31] = new Sprite(readResource(0));
                    sprites[31].cacheFrames(0, 0, -1, -1, true);
                    Sprite[] spriteArray3 = sprites;
                    openResource(strings[51]);
                    spriteArray3[33] = new Sprite(readResource(0));
                    for (int i = 0; i < 3; i++) {
                        sprites[33].cacheFrames(i, 0, -1, -1, i == 2);
                    }
                }
                break;
            case 6:
                if (loadAssets) {
                    loadAvatarSprites();
                }
            case 8:
                if (loadAssets) {
                    for (int i = 0; i < teamTexts.length; i++) {
                        teamTexts[i] = null;
                    }
                    teamTexts = loadStrings(strings[39]);
                }
                break;
            case 9:
                if (loadAssets) {
                    for (int i = 0; i < teamLabels.length; i++) {
                        teamLabels[i] = null;
                    }
                    teamLabels = loadStrings(strings[44]);
                }
                break;
            case 10:
                if (loadAssets) {
                    openResource(strings[5]);
                    mainData = readResource(0);
                    openResource(strings[40]);
                    auxData = readResource(0);
                    openResource(strings[4]);
                    extraData = readResource(0);
                    buildTables();
                }
                break;
            case 11:
                if (sprites[11] == null) {
                    Sprite[] spriteArray = sprites;
                    openResource(strings[31]);
                    spriteArray[11] = new Sprite(readResource(0));
                    sprites[11].loadPalette(strings[31], 6, true);
                    sprites[11].finishLoading();
                }
            case 12:
                if (sprites[19] == null) {
                    Sprite[] spriteArray = sprites;
                    openResource(strings[32]);
                    spriteArray[19] = new Sprite(readResource(0));
                    sprites[19].cacheFrames(0, 0, -1, -1, true);
                }
                break;
            case 13:
                if (sprites[18] == null) {
                    Sprite[] spriteArray = sprites;
                    openResource(strings[25]);
                    spriteArray[18] = new Sprite(readResource(0));
                    sprites[18].cacheFrames(0, 0, -1, -1, true);
                }
                break;
            default:
                break;
        }
        collectGarbage();
    }

    private static void resetSelection() {
        if (screenId == 4) {
            unloadLayer(23 + 8);
        } else {
            unloadLayer(23 + 8);
            for (int i = 0; i < strings.length; i++) {
                strings[i] = null;
            }
            strings = null;
            auxData = null;
            extraData = null;
            mainData = null;
        }
        unloadLayer(23 + 10);
        player = null;
        playerIndex = -1;
        messageIndex = 0;
        playerOffset = 0;
        unloadLayer(5 - 3);
        unloadLayer(6 - 3);
        unloadLayer(7 - 3);
        unloadLayer(8 - 3);
        unloadLayer(9 - 3);
        int first = sumGroupSizes(homeTeam);
        int second = sumGroupSizes(awayTeam);
        if (teamTexts != null) {
            for (int i = 0; i < teamTexts.length; i++) {
                if ((i < first || i >= (first + animFrames[homeTeam])) && (i < second || i >= (second + animFrames[awayTeam]))) {
                    teamTexts[i] = null;
                }
            }
        }
        int firstIdx = homeTeam * 3;
        int secondIdx = awayTeam * 3;
        if (teamLabels != null) {
            for (int i = 0; i < teamLabels.length; i += 3) {
                if (i != firstIdx && i != secondIdx) {
                    String[] teamLabels1;
                    String[] teamLabels2 = teamLabels1 = teamLabels;
                    teamLabels[i + 2] = null;
                    teamLabels2[i + 1] = null;
                    teamLabels1[i] = null;
                }
            }
        }
    }

    private static void setupPhase() {
        dirtyFlag = true;
        dirtyFlags |= 1 << 4;
        if (gameMode <= 4) {
            if (specialStart) {
                (currentPlayer = new Actor(0, 0)).posX = altPositions[0];
                currentPlayer.posY = altPositions[1];
                currentPlayer.radius = 1536;
                for (int i = 0; i < 10; i++) {
                    units[i].setState(35);
                    RandomUtil unit = units[i];
                    int[] frames;
                    int frameIndex;
                    if (homeFirst) {
                        frames = altPositions;
                        frameIndex = i << 1;
                    } else {
                        frames = altPositions;
                        frameIndex = i < 5 ? (i + 5) << 1 : (i - 5) << 1;
                    }
                    unit.targetX = frames[frameIndex];
                    RandomUtil unit1 = units[i];
                    int[] frames2;
                    int frameIndex2;
                    if (homeFirst) {
                        frames2 = altPositions;
                        frameIndex2 = (i << 1) + 1;
                    } else {
                        frames2 = altPositions;
                        frameIndex2 = i < 5 ? ((i + 5) << 1) + 1 : ((i - 5) << 1) + 1;
                    }
                    unit1.targetY = frames2[frameIndex2];
                    units[i].posX = (homeFirst && i < 5 || !homeFirst && i >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8));
                    units[i].posY = 40960 + (((i % 5) * 70 + 70) << 8);
                }
                focusIdx = -1;
                if (Actor.replayActive) {
                    Actor.replayActive = false;
                }
                changeState(4);
                cursorBase = 0;
                gameState.posX = -25600;
                gameState.height = 0;
                camX = 116;
            } else {
                currentPlayer = null;
                camX = 116;
                for (int i = 0; i < 10; i++) {
                    units[i].setAnimation(0, units[i].facing);
                    units[i].setState(36);
                    RandomUtil unit = units[i];
                    int[] frames;
                    int frameIndex;
                    if (homeFirst) {
                        frames = basePositions;
                        frameIndex = i << 1;
                    } else {
                        frames = basePositions;
                        frameIndex = i < 5 ? (i + 5) << 1 : (i - 5) << 1;
                    }
                    unit.targetX = frames[frameIndex];
                    RandomUtil unit1 = units[i];
                    int[] frames2;
                    int frameIndex2;
                    if (homeFirst) {
                        frames2 = basePositions;
                        frameIndex2 = (i << 1) + 1;
                    } else {
                        frames2 = basePositions;
                        frameIndex2 = i < 5 ? ((i + 5) << 1) + 1 : ((i - 5) << 1) + 1;
                    }
                    unit1.targetY = frames2[frameIndex2];
                    units[i].posX = (homeFirst && i < 5 || !homeFirst && i >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8));
                    units[i].posY = 40960 + ((i % 5) * 100 << 8);
                    units[i].action = 301;
                }
                units[0].role = 2;
                gameState.posX = -25600;
            }
            blockFlag = 0;
            return;
        }
        if (gameMode == 64) {
            enterStage(0, 10);
            return;
        }
        if (gameMode == 8) {
            changeState(5);
            enterStage(0, 0);
            for (int i = 0; i < 10; i++) {
                units[i].setState(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
                units[i].hidden = true;
            }
            int packed = readPosition(10, 0);
            units[0].setFlag(2);
            units[0].setState(32);
            units[0].hidden = false;
            units[0].action = 0;
            units[0].posX = (packed & 0xffff) << 8;
            units[0].posY = (packed >> 16) << 8;
            units[0].selected = true;
            units[0].setAnimation(0, units[0].facing);
            gameState.height = 1;
            GameState state = gameState;
            gameState.ballOwner = 0;
            state.lastOwner = 0;
            effectSlots = new RandomUtil[5];
            for (int i = 0; i < 5; i++) {
                int packed2 = readPosition(10, i + 5);
                effectSlots[i] = new RandomUtil(7, 6);
                effectSlots[i].posX = (packed2 & 0xffff) << 8;
                effectSlots[i].posY = (packed2 >> 16) << 8;
                effectSlots[i].range = new int[]{-20, 20};
            }
            effectSlots[0].facing = 1;
            effectSlots[1].facing = 1;
            updateCamera(true);
            Actor.attemptsLeft = 25;
            Actor.attemptIndex = 0;
            clock = classIdx >= 4 ? 99000 : 108000;
            blockFlag = 0;
            prepareRound();
            return;
        }
        if (gameMode == 16) {
            changeState(5);
            enterStage(0, 0);
            Actor.attemptIndex = 0;
            Actor.madeCount = 0;
            Actor.attemptResults = new byte[16];
            Actor.streak = 0;
            for (int i = 0; i < 10; i++) {
                units[i].setState(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
                units[i].hidden = true;
            }
            units[0].setFlag(2);
            units[0].setState(33);
            units[0].controlMode = 1;
            units[0].hidden = false;
            units[5].setState(33);
            units[5].facesRight = true;
            units[5].facing = 0;
            units[5].controlMode = 1;
            units[5].hidden = false;
            gameState.height = 1;
            int actorIndex;
            if (blockFlag == 0) {
                actorIndex = 5;
                units[0].action = 113;
                units[5].action = 0;
            } else {
                actorIndex = 0;
                units[5].action = 113;
                units[0].action = 114;
            }
            units[actorIndex].posX = pathBuffer[Actor.attemptIndex << 1];
            units[actorIndex].posY = pathBuffer[(Actor.attemptIndex << 1) + 1];
            units[actorIndex].selected = true;
            units[actorIndex].setAnimation(1, units[actorIndex].facing);
            GameState state = gameState;
            gameState.ballOwner = actorIndex;
            state.lastOwner = actorIndex;
            (effectSlots = new RandomUtil[1])[0] = new RandomUtil(20, RandomUtil.random(0, 2) == 0 ? 17 : 18);
            effectSlots[0].posX = (colorTable[Actor.attemptIndex] + 18) << 8;
            effectSlots[0].posY = (baseY[0] - 5) << 8;
            effectSlots[0].range = new int[]{-20, 20};
            Actor.attemptsLeft = 5;
            Actor.drillDone = false;
            cursorCol = 0;
            updateCamera(true);
            return;
        }
        if (gameMode == 32) {
            for (int i = 0; i < 10; i++) {
                units[i].setState(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
            }
            units[0].setFlag(2);
            units[0].setState(28);
            units[5].setState(28);
            gameState.posX = 46080;
            gameState.height = 16384;
            units[0].posX = basePositions[0];
            units[0].posY = basePositions[1];
            units[5].posX = basePositions[10];
            units[5].posY = basePositions[11];
            units[1].posX = basePositions[2];
            units[1].posY = basePositions[3];
            units[6].posX = basePositions[12];
            units[6].posY = basePositions[13];
            units[2].posX = 46080;
            units[2].posY = 58880;
            blockFlag = 0;
        }
    }

    private static void unloadLayer(int index) {
        if (sprites[index] != null) {
            Sprite sprite;
            (sprite = sprites[index]).moduleData = null;
            sprite.moduleWidths = null;
            sprite.moduleHeights = null;
            sprite.frameModuleCounts = null;
            sprite.frameModules = null;
            sprite.moduleOffsets = null;
            sprite.frameOffsets = null;
            sprite.frameRects = null;
            sprite.animSequences = null;
            sprite.animOffsets = null;
            sprite.palettes = null;
            sprite.paletteData = null;
            sprite.imageData = null;
            sprite.transformData = null;
            sprite.colorMap = null;
            if (sprite.frameImages != null) {
                for (int i = 0; i < sprite.frameImages.length; i++) {
                    sprite.frameImages[i] = null;
                }
            }
            sprite.frameImages = null;
            sprite.pixelBuffer = null;
            sprite.frameModules = null;
            sprite.frameModuleCounts = null;
            collectGarbage();
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        }
        sprites[index] = null;
    }

    private static void drawCursor(boolean isHomeSide, int row) {
        int frame = isHomeSide ? homeFirst ? (homeTeam << 1) : ((homeTeam << 1) + 1) : homeFirst ? ((awayTeam << 1) + 1) : (awayTeam << 1);
        int sideOffset = isHomeSide ? 0 : 2;
        sprites[0].applyPalette(strings[7], 1, frame, sideOffset, 0);
        sprites[0].remapFrames(0, (sideOffset + 1) * 169, (sideOffset + 1) * 169, sideOffset * 169);
    }

    private static void drawCursorHighlight(boolean isHomeSide, int row) {
        int frame = isHomeSide ? homeFirst ? (homeTeam << 1) : ((homeTeam << 1) + 1) : homeFirst ? ((awayTeam << 1) + 1) : (awayTeam << 1);
        int sideOffset = isHomeSide ? 0 : 2;
        sprites[0].applyPalette(strings[7], 2, frame, sideOffset, 1);
        sprites[0].remapFrames(0, (sideOffset + 1) * 169 + 1, (sideOffset + 1) * 169 + 1, sideOffset * 169 + 1);
    }
}
