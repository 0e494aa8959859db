import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int[] easeTable = {
            0x60, 0x63, 0x66, 0x69, 0x6C, 0x6F, 0x72, 0x74,
            0x76, 0x78, 0x7C, 0x7E, 0x80, 0x82, 0x83, 0x84,
            0x85, 0x86, 0x87, 0x88, 0x89, 0x8A, 0x8A, 0x8B,
            0x8C, 0x8D, 0x8D, 0x8E, 0x8E, 0x8F, 0x90, 0x90,
            0x90, 0x90, 0x90, 0x90, 0x90, 0x90, 0x90, 0x90,
            0x90, 0x90, 0x90, 0x90, 0x90, 0x90, 0x90, 0x90,
            0x8F, 0x8F, 0x8E, 0x8E, 0x8D, 0x8D,
            0x8C, 0x8C, 0x8C, 0x8B, 0x8B, 0x8A, 0x8A, 0x89,
            0x89, 0x88, 0x87, 0x86, 0x86, 0x85, 0x84, 0x83,
            0x82, 0x81, 0x80, 0x7F, 0x7E, 0x7D, 0x7B, 0x79,
            0x77, 0x75, 0x73, 0x71, 0x6F, 0x6C, 0x69, 0x66,
            0x61, 0x5C, 0x57, 0x52, 0x4D
    };
    private static int[] helpPageLines = new int[]{
            2, 2, 2, 2, 2, 2
    };
    private static int[] quickMatchHomeTeams = new int[]{
            0x5, 0xF, 0xA, 0xB, 0x14
    };
    private static int[] quickMatchAwayTeams = new int[]{
            0x13, 0x3, 0x4, 0x1D, 0x18
    };
    private static int[] shotWindowMin = new int[]{
            4, 4, 4, 3, 2, 1, 6
    };
    private static int[] shotWindowMax = new int[]{
            0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 8
    };
    private static int[] freeThrowWindowMin = new int[]{
            6, 6, 6, 6, 6, 6, 6
    };
    private static int[] freeThrowWindowMax = new int[]{
            9, 0xA, 0xB, 0xC, 0xD, 0xE, 8
    };
    private static int[] teamSizes = new int[]{
            0x0B, 0x0F, 0x0F, 0x0E, 0x0F, 0x0D, 0x0E, 0x0E,
            0x0D, 0x0E, 0x0F, 0x0F, 0x0D, 0x0E, 0x0F, 0x0F,
            0x0F, 0x0F, 0x0D, 0x0F, 0x0D, 0x0D, 0x0C, 0x0E,
            0x0E, 0x0B, 0x0F, 0x0F, 0x0E, 0x0E, 0x0E, 0x0C
    };
    private static String[] infoPositionLabels = {
            "C",
            "PF",
            "SF",
            "SG",
            "PG",
            " C "
    };
    public static Random random = new Random();
    private static String[] positionLabels = {"C", "SF", "PF", "SG", "PG"};
    private static GloftNBA10 game;
    private static Display display;
    private static Graphics graphics;
    private static boolean running;
    public static int screenId;
    private static int menuState;
    private static long clockTime;
    private static long animTick;
    private static long elapsedMs;
    public static int heldKeys;
    public static int justPressedKeys;
    private static int keysState;
    private static int keysReleasedPrev;
    private static int pendingPressedKeys;
    private static int pendingReleasedKeys;
    private static int lastPressMask;
    private static int keyRepeatTicks;
    public static Sprite[] sprites;
    private static int courtPaletteIndex;
    private static byte[] playerRecords;
    private static byte[] teamRecords;
    private static byte[] playerInfo;
    public static SoundPlayer soundPlayer;
    public static int framePeriodMs = 0x55;
    static int mapWidth;
    private static int mapHeight;
    private static byte[] mapTiles;
    static int camX;
    static int camY;
    static int shakeX;
    static int shakeY;
    static Actor[] units;
    static Actor[] rosterActors;
    static RandomUtil[] hoops;
    private static RandomUtil[] courtObjects;
    static RandomUtil[] contestProps;
    static GameState ball;
    private static Image introImage;
    private static int loadStep = -1;
    private static int seasonSetupStep;
    public static int difficulty;
    public static int matchLength;
    public static int homeTeam;
    public static int awayTeam;
    private static int currentTeam;
    private static int homePlayerIndex;
    private static int awayPlayerIndex;
    private static boolean userIsHome;
    public static boolean soundOn;
    private static int menuId = -1;
    private static int[][] menuTable = {
            {0x17, 0x08, -1, 0x6E, 0x70, 0x016C, 0x0174, 0x51, 0x52, 0x6F, 0x5C},
            {0x17, 0x05, -1, 0x6E, 0x51, 0x52, 0x6F, 0x5C},
            {0x1B, 0x08, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x5C},
            {0x1B, 0x09, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x55, 0x51, 0x52, 0x53, 0x5C},
            {0x1B, 0x0A, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x55, 0x5A, 0x51, 0x52, 0x53, 0x5C}};
    private static int menuScroll;
    private static String waitText = "";
    private static int nameLength;
    private static boolean choosingHome;
    private static boolean redrawAll = true;
    private static int pickedRow;
    private static int toggleCooldown;
    static int contestLevel;
    static int cursorIndexY;
    private static int contestWinner;
    static short[] teamStats;
    private static int boxScoreTeam = -1;
    private static int boxScoreScroll;
    private static int columnOffset;
    private static int boxScoreMode;
    private static int playerOfGame;
    private static short[] playerStats;
    private static int[] randomWeights = {
            30, 25, 20, 15, 10
    };
    private static int hintIndex;
    private static int loadingExtra = 0x1D;
    private static byte[][] teamRosters;
    private static int tipOffSide;
    public static int period;
    private static int[] courtSpots;
    private static int[] tipOffSpots = {
            0x9400, 0x5400, 0x7400, 0x5400, 0x5300, 0x5400,
            0x6300, 0x8100, 0x8400, 0x8100, 0xD400, 0x5400,
            0xF400, 0x5400, 0x11500, 0x5400, 0x10500, 0x8100,
            0xE400, 0x8100
    };
    private static int[] freeThrowSpots = {
            0x6D00, 0x6D00, 0x4300, 0x5D00, 0x3800, 0x7F00,
            0x8100, 0x4E00, 0x8100, 0x9200, 0x2E00, 0x5D00,
            0x2200, 0x7F00, 0x00006900, 0x4E00, 0x4E00, 0x7F00,
            0x9400, 0x7100
    };
    static int[] dunkStartSpots;
    static int[] dunkMarkX;
    static int[] dunkMarkY;
    static byte[][][] rosterRecords;
    private static byte[] lineupOrder;
    private static byte[] lineupMarks;
    private static String[] playerNames;
    private static String[] teamNames;
    private static boolean loaderClearTables;
    private static boolean loaderLoadAssets;
    private static int nextLayout;
    private static int nextScreenId;
    static int gameMode;
    static boolean seasonContest;
    private static Actor selectedActor;
    private static boolean flagL;
    private static int openedTeam = -1;
    private static int openedLayout;
    private static int openedEntry;
    private static int cachedAvatarPlayer;
    private static boolean rebuildAllParts;
    private static int avatarRebuildStep = -1;
    static int chargeBlinkTimer;
    static long matchTick;
    static boolean paintedWithClip;
    private static String clockText;
    private static int lastHomeScore;
    private static int lastAwayScore;
    private static int lastCountdown;
    private static int bannerAnim;
    private static int messageTimer;
    static int resultFrame;
    private static int tacticIconTimer;
    static int cursorX;
    static boolean noSubstitutionShown;
    private static short[] messageQueue;
    static int dirtyFlags;
    private static int[] milestoneSteps = {
            0, 10, 0xF, 5, 0x12, 2, 0x11, 3, 0x10, 4
    };
    private static int[] statLabelIds = {
            0x01B4, 0x01AF, 0x01B2, 0x01B1, 0x01B0
    };
    private static int[] extraStat = {
            0, 0
    };
    private static boolean showingPeriodEnd;
    private static int finishedBanner = -1;
    private static int deferredFoulUnit = -1;
    private static int idleTimer;
    static int shotMeterResult;
    static int shotMeter;
    static int shotMeterBlink;
    private static int shotMeterMode;
    static int shotMeterAnim;
    static boolean firstFreeThrowMade;
    static int shooterLevel;
    static int tutorialStep;
    static boolean tutorialPromptShown;
    private static boolean tutorialActionDone;
    static int tutorialReturnMode;
    private static int savedHomeTeam;
    private static int savedAwayTeam;
    private static boolean savedUserIsHome;
    private static boolean stepLatch;
    private static int tutorialReceiver = -1;
    public static int cameraX;
    private static int courtWidth;
    private static int courtHeight;
    private static int courtArea;
    static int sequence;
    private static int sequenceTimer;
    static int introStep;
    private static boolean introPending;
    static int introPlayer;
    static int introTimer;
    private static Actor introActor;
    public static short[] replayActors;
    public static short[] replayBall;
    private static short[] replayCamera;
    public static boolean replayRecording;
    private static int replayOldest;
    public static int replayWrite;
    public static int replayScoreFrame;
    public static boolean replaying;
    private static boolean flagW;
    public static int replayRead;
    private static boolean cleared;
    private static short[] replayHoops;
    private static boolean replaySkipped;
    private static int[] drawOrder = new int[0xD];
    private static int[] drawDepths = new int[0xD];
    public static int focusIdx;
    public static int userPlayer;
    public static boolean foulCount;
    private static int swapTemp = -1;
    static int pendingPlayer;
    private static byte[] commandQueue;
    private static int commandQueueStart;
    private static long baseTime;
    public static boolean clockRunning;
    public static boolean crossedHalfCourt;
    public static boolean shotClockRunning;
    public static int shotClock;
    public static int shotClockStart;
    private static int inboundTimeLeft;
    private static boolean inbounding;
    public static final int[] periodLengths = {
            324000, 648000, 972000, 1296000, 162000, 216000, 540000, 540000
    };
    public static int stoppageKind;
    private static int buzzerLightTicks;
    private static int stoppagePlayer;
    public static int freeThrowShooter;
    public static int bannerFrame;
    private static int stoppageBanner;
    private static int lastStoppage;
    public static long elapsed;
    public static byte[] rules = new byte[9];
    public static long clock;
    public static int assignedSlot;
    private static int[] slotPositions = {
            12870, 22600, 11270, 28000, 9670, 34120, 18350, 22600,
            18350, 28000, 18350, 34120, 17000, 19360, 29560, 19360,
            26610, 22600, 33690, 22600, 26610, 28000, 33690, 28000,
            26610, 34120, 33690, 34120, 13800, 38800, 29560, 38800,
            79290, 22600, 80890, 28000, 82490, 34120, 73810, 22600,
            73810, 28000, 73810, 34120, 75160, 19360, 62600, 19360,
            65550, 22600, 58470, 22600, 65550, 28000, 58470, 28000,
            65550, 34120, 58470, 34120, 78360, 38800, 62600, 38800,
            46080, 29440
    };
    static byte[] slotOwners = new byte[33];
    private static byte[] defaultSlotOwner = new byte[]{
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    static byte[][] zoneTeamCounts;
    static byte[][] areaSlotCounts;
    static final byte[] cellInfo = {
            2, 0, 6, 1, 4, 0, 2, 3, 2, 2, 0, 7,
            1, 4, 1, 2, 3, 3, 3, 0, 1, 4, 1, 2,
            3, 1, 4, 4, 1, 3, 3, 5, 5, 4, 5, 6,
            3, 2, 8, 4, 2, 7, 3, 3, 10, 4, 2, 9,
            5, 6, 0
    };
    private static byte[] formationCells = {
            1, 3, 14, 8, 12, 0, 14, 10, 9, 13, 0, 14,
            8, 12, 11, 0, 2, 8, 12, 11, 6, 1, 14, 8,
            12, 1, 2, 10, 8, 12, 0, 1, 11, 8, 12, 1,
            14, 11, 8, 12, 1, 0, 2, 8, 12, 1, 0, 5,
            8, 10, 1, 3, 2, 10, 12, 1, 8, 10, 12, 32,
            0, 8, 4, 14, 11, 14, 3, 4, 12, 11, 0, 2,
            8, 12, 11, 6, 1, 8, 12, 11, 1, 14, 8, 12,
            11, 6, 1, 14, 8, 12, 6, 1, 5, 8, 12, 3,
            1, 14, 8, 12, 2, 3, 7, 10, 21
    };
    private static int homeFormation;
    private static int awayFormation;
    private static int homeDefense;
    private static int awayDefense;
    static int homeTactics;
    static int awayTactics;
    public static boolean attackingRight;
    public static int shakeFrames;
    static boolean cameraFollows;
    private static boolean keepCameraMargin;
    private static int cameraMaxX;
    private static int lastTileX;
    private static int lastTileY;
    private static int lastTileEndX;
    private static int lastTileEndY;
    private static short clipTop = 0;
    private static short clipBottom = 160;
    private static Image tileImageA;
    private static Image tileImageB;
    private static int tileColumnsA;
    private static int tileColumnsB;
    private static int backdropHeight;
    private static Image backdropImage;
    private static short viewTileRows;
    private static Graphics offscreenGraphics;
    private static Graphics savedGraphics;
    private static boolean redrawCourt;
    private static int[] fillBuffer;
    private static int[][] fontSettings = {
            {11, 2, 1}, {11, 2, 1}, {19, 8, 1}, {10, 8, 0}, {12, 2, 0}, {35, 2, 1}, {34, 2, 2}
    };
    private static final byte[] latinGlyphs = {
            0x76, 0x64, 0x65, 0x7A, 0x66, 0x67, 0x00, 0x00,
            0x68, 0x69, 0x6A, 0x6B, 0x00, 0x6C, 0x6D, 0x00,
            0x00, 0x00, 0x74, 0x6E, 0x6F, 0x79, 0x78, 0x70,
            0x00, 0x00, 0x71, 0x72, 0x00, 0x73, 0x62, 0x00,
            0x75, 0x64, 0x65, 0x7A, 0x66, 0x67, 0x00, 0x00,
            0x68, 0x69, 0x6A, 0x6B, 0x63, 0x6C, 0x6D, 0x00,
            0x00, 0x00, 0x74, 0x6E, 0x6F, 0x79, 0x78, 0x70,
            0x00, 0x00, 0x71, 0x72, 0x00, 0x73, 0x62, 0x00,
            0x75
    };
    private static final short[] extraGlyphs = new short[]{
            0xA9, 0x5C, 0xAA, 0x5E, 0xB0, 0x5D, 0xBA, 0x5D,
            0xA1, 0x77, 0x0104, 0xA0,
            0x0105, 0xA0,
            0x0118, 0xA1, 0x0119, 0xA1,
            0x0106, 0xA2, 0x0107, 0xA2, 0x0141, 0xA3, 0x0142, 0xA3,
            0x0143, 0xA4, 0x0144, 0xA4, 0x015A, 0xA5, 0x015B, 0xA5,
            0x0179, 0xA6, 0x017A, 0xA6, 0x017B, 0xA7, 0x017C, 0xA7,
            0x0130, 0xA8, 0x0131, 0x28,
            0x011E, 0xA9, 0x011F, 0xA9,
            0x015E, 0xAA, 0x015F, 0xAA,
            0x010C, 0xAB, 0x010D, 0xAB, 0x010E, 0xAC, 0x010F, 0xAC,
            0x011A, 0xAD, 0x011B, 0xAD,
            0x0147, 0xAE, 0x0148, 0xAE,
            0x0158, 0xAF, 0x0159, 0xAF,
            0x0160, 0xB0, 0x0161, 0xB0,
            0x0164, 0xB1, 0x0165, 0xB1,
            0x016E, 0xB2, 0x016F, 0xB2,
            0x017D, 0xB3, 0x017E, 0xB3
    };
    private static int lastTextWidth;
    private static int lastTextHeight;
    private static boolean pagedText;
    private static int pageStartIndex;
    private static int nextPageIndex;
    public static boolean lastPageShown;
    private static int charSpacing;
    private static boolean textDrawEnabled = true;
    private static int lastDrawnScene;
    private static int scrollBaseY;
    private static boolean scrollStarted;
    private static boolean scrollAtEnd;
    private static int scrollTimer;
    private static int swingWidth;
    private static int swingTicks;
    private static boolean swingText;
    private static int[][] keySequences = {
            {0x40000, 0x80000, 0x2000, 0x4000, 0x80000},
            {0x80000, 0x4000, 0x2000, 0x80000, 0x40000},
            {0x4000, 0x80000, 0x2000, 0x40000, 0x4000},
            {0x40000, 0x80000, 0x1000, 0x4000, 0x80000},
            {0x1000, 0x80000, 0x40000, 0x40000, 0x4000},
            {0x10000, 0x40000, 0x80000, 0x80000, 0x4000},
            {0x40000, 0x80000, 0x200, 0x800, 0x8000},
            {0x40000, 0x80000, 0x200, 0x800, 0x00020000}
    };
    private static int[] keySequenceIndex = {
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static int delayFrames;
    private static boolean resumePending;
    private static int pausedSound = -1;
    private static String[] strings;
    private static int language;
    private static String lastResourcePath = "";
    private static String resourcePath = "";
    static DataInputStream inputStream = null;
    private static int lastEntryIndex = -1;
    private static boolean entryTablePending;
    private static boolean keepStreamOpen;
    private static int entrySize;
    private static byte[] entryOffsets;
    private static int calendarMode;
    private static int viewedDay;
    private static int listScroll;
    private static int viewedTeam;
    private static int awardCardMode;
    private static int viewedRound;
    private static int seasonEvent = -1;
    private static boolean newsJinglePending;
    private static int[][] creditLines;
    private static int creditIndex;
    private static int creditScrollStep = 2;
    private static short[] sceneOffsets;
    private static byte[] layoutData;
    private static int currentScene;
    static int cursor;
    private static int selectedItemId;
    private static int visibleRows;
    private static int previousScene;
    private static int previousCursor;
    static int sceneTick;
    private static boolean sceneOpening;
    private static int paletteOverride;
    private static int selectionTick;
    private static int marqueeTick;
    private static int offsetX;
    private static int offsetY = -1;
    private static int drawX;
    private static int drawY;
    private static int holdTimer;
    static boolean resetContestLevel;
    static int highlightedUnit;
    static int highlightTimer;
    private static boolean openedInMatch;
    private static boolean foulOutSubstitution;
    static boolean pauseAllowed = true;
    private static short[] scheduleIndex;
    private static byte[] scheduleTeams;
    private static byte[] playoffScheduleCopy;
    private static boolean roundAdvanced;
    private static int finalsMvp = -1;
    private static byte[] standingsOrder = new byte[0x1E];
    private static byte[] winLossTable = new byte[0x5A];
    private static int[] scoreRanges = {
            0xA, 0x28, 0x1E, 0x46, 0x37, 0x6E, 0x3C, 0x96
    };
    private static int seasonDay;
    private static int lastSelectableDay;
    private static int lastScheduledDay;
    private static int playDay;
    private static int lastDayToSimulate;
    private static int baseYear = 2009;
    private static int baseMonth = 9;
    private static int baseDay = 26;
    private static int startWeekday = 1;
    private static int regularSeasonDays;
    private static int totalSeasonDays;
    private static int[] roundStartDays;
    private static int playoffRound;
    private static int threePointContestDay;
    private static int dunkContestDay;
    private static int allStarGameDay;
    private static int specialCourtTeam = 8;
    private static int specialLogoPalette = 32;
    private static boolean[] betterTeamHome = {true, true, false, false, true, false, true};
    private static boolean[] finalsBetterTeamHome = {true, true, false, false, false, true, true};
    private static byte[][] playoffTable;
    private static byte[] monthDays = {
            0x1F, 0x1C, 0x1F, 0x1E, 0x1F, 0x1E, 0x1F, 0x1F,
            0x1E, 0x1F, 0x1E, 0x1F, 0x1F, 0x1C, 0x1F, 0x1E,
            0x1F, 0x1E, 0x1F, 0x1F, 0x1E, 0x1F, 0x1E, 0x1F
    };
    private static byte[] monthStartWeekdays = {
            4, 0, 0, 3, 5, 1, 3, 6, 2, 4, 0, 2, 5, 1, 1,
            4, 6, 2, 4, 0, 3, 5, 1, 3
    };
    private static RecordStore recordStore;
    private static RecordEnumeration recordEnum;
    static byte[] saveData = new byte[0xB17];

    static {
        courtHeight = courtWidth = CourtMap.cells.length << 2;
        courtArea = 20 * courtWidth;
        replayActors = new short[0x1964];
        replayBall = new short[780];
        replayCamera = new short[260];
        replayHoops = new short[0x514];
        // cells needed to cover 160 pixels in steps of 8, plus one spare, in pixels
        backdropHeight = (viewTileRows = (short) ((160 + 8 - 1) / 8)) + 1 << 3;
    }

    public GameCanvas(GloftNBA10 midlet) {
        setFullScreenMode(true);
        game = midlet;
        running = true;
        display = Display.getDisplay(game);
        display.setCurrent(this);
        soundPlayer = new SoundPlayer();
        soundPlayer.start();
        screenId = 0;
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            elapsedMs = System.currentTimeMillis() - clockTime;
            clockTime += elapsedMs;
            if (isShown()) {
                try {
                    repaint();
                } catch (Throwable ex) {
                }
                // wait out the rest of the frame time
                do {
                    try {
                        Thread.yield();
                    } catch (Exception ex) {
                    }
                } while (System.currentTimeMillis() < clockTime + framePeriodMs);
            } else {
                try {
                    Thread.yield();
                } catch (Exception ex) {
                }
            }
            ++animTick;
        }
        Display.getDisplay(game).setCurrent(null);
        game.destroyApp(true);
        game.notifyDestroyed();
        game = null;
    }

    public final void paint(Graphics canvasGraphics) {
        graphics = canvasGraphics;
        if (resumePending) {
            resetInput();
            if (pausedSound >= 0 && (screenId < 33 || screenId > 36)) {
                SoundPlayer.startSound(pausedSound, false);
                if (SoundPlayer.currentSound == pausedSound) {
                    pausedSound = -1;
                }
            }
            resumePending = false;
        }
        try {
            if (framePeriodMs == 320) {
                framePeriodMs = 85;
            }
            if (delayFrames > 0) {
                resetInput();
                delayFrames--;
            }
            switch (screenId) {
                case 0:
                    loadStartup();
                    break;
                case 2:
                    drawScene(8, true);
                    drawTextAt(strings[296], 8, 6, false);
                    if (isKeyJustPressed(66563)) {
                        handleNav();
                    } else if (isKeyJustPressed(2105360)) {
                        if (cursor == 0) {
                            soundOn = true;
                        }
                        screenId = 100;
                        SoundPlayer.playSound(7);
                        resetInput();
                        animTick = 0L;
                    }
                    break;

                case 3:
                    if (pausedSound == 5 && currentScene == 27) {
                        SoundPlayer.startSound(pausedSound, false);
                        if (SoundPlayer.currentSound == pausedSound) {
                            pausedSound = -1;
                        }
                    }
                    switch (menuState) {
                        case 0:
                            if (currentScene != 27) {
                                menuState = 1;
                                holdTimer = 0;
                                cursor = 0;
                            } else {
                                cursor = -1;
                                if (running) {
                                    drawScene(currentScene, true);
                                    menuState = 1;
                                    holdTimer = 0;
                                    cursor = 0;
                                }
                            }
                            break;

                        case 1:
                            if (running) {
                                drawScene(currentScene, true);
                            }
                            if (currentScene != 13) {
                                drawMenu(20, 25);
                            } else {
                                drawTextAt(strings[118], 13, 6, false);
                            }
                            break;
                        case 2:
                            drawScene(currentScene, false);
                            menuScroll = 0;
                            setScreen(nextLayout, 0);
                            break;
                    }
                    if (menuState == 1) {
                        if (isKeyJustPressed(2105360)) {
                            if (currentScene == 13) {
                                if (cursor == 0) {
                                    running = false;
                                } else {
                                    setScreen(27, 0);
                                }
                            } else {
                                SoundPlayer.stopSound();
                                SoundPlayer.playSound(7);
                                if (selectedItemId == 77) {
                                    gameMode = 2;
                                    loadRules(0);
                                    difficulty = saveData[0];
                                    matchLength = saveData[13];
                                    homeTeam = quickMatchHomeTeams[RandomUtil.random(0, 40) % 5];
                                    awayTeam = quickMatchAwayTeams[RandomUtil.random(0, 40) % 5];
                                    for (; homeTeam == awayTeam; awayTeam = quickMatchAwayTeams[RandomUtil.random(0, 40) % 5]);
                                    setScreen(saveData[6] == 0 ? 16 : 25, 0);
                                    userIsHome = true;
                                    currentTeam = homeTeam;
                                    loadStep = 0;
                                } else if (selectedItemId == 78) {
                                    cursor = 0;
                                    gameMode = 1;
                                    requestScreen(17);
                                    homeTeam = 0;
                                    awayTeam = 1;
                                    choosingHome = true;
                                    loadRules(0);
                                    difficulty = saveData[0];
                                    matchLength = saveData[13];
                                    userIsHome = true;
                                    loadStep = 0;
                                } else if (selectedItemId == 79) {
                                    gameMode = 4;
                                    requestScreen(6);
                                    if (saveData[40] < 30) {
                                        seasonSetupStep = 0;
                                    } else {
                                        seasonSetupStep = 2;
                                        homeTeam = 0;
                                        resetSeason(true);
                                        syncSave(true);
                                    }
                                    cursor = 0;
                                    loadRules(1);
                                    difficulty = saveData[41];
                                    matchLength = saveData[42];
                                    loadStep = 0;
                                    holdTimer = 0;
                                } else if (selectedItemId == 80) {
                                    seasonContest = false;
                                    if (resetContestLevel) {
                                        resetContestLevel = false;
                                        contestLevel = 0;
                                    }
                                    setScreen(9, 0);
                                    userIsHome = true;
                                    loadStep = 0;
                                } else if (selectedItemId == 85 && DeviceInfo.isReady() || selectedItemId == 90 && DeviceInfo.canDelete()) {
                                    SoundPlayer.stopSound();
                                    int choice = -1;
                                    waitText = strings[371];
                                    if (selectedItemId == 85) {
                                        DeviceInfo.append(" ", 0);
                                        choice = 11;
                                    } else if (selectedItemId == 90) {
                                        DeviceInfo.backspace();
                                    }
                                    releaseMenu();
                                    backdropImage = null;
                                    if (choice != -1 && saveData[11] == 1) {
                                        saveData[11] = 0;
                                        syncSave(true);
                                    }
                                    userIsHome = true;
                                    loadStep = 0;
                                    screenId = 31;
                                } else if (selectedItemId == 81) {
                                    setScreen(29, 0);
                                } else if (selectedItemId == 82) {
                                    setScreen(17, 0);
                                } else if (selectedItemId == 83) {
                                    setScreen(3, 0);
                                } else if (selectedItemId == 92) {
                                    setScreen(13, 1);
                                }
                            }
                        } else if (currentScene == 27) {
                            handleNavWrap(menuTable[menuId][1]);
                        } else {
                            handleVerticalNav();
                        }
                    }
                    break;
                case 4:
                    SoundPlayer.stopSound();
                    loadMatch();
                    boolean wasFullRedraw = redrawAll;
                    drawScene(25, true);
                    if (wasFullRedraw) {
                        beginBackdrop();
                        drawTextAt(strings[hintIndex], 25, 3, false);
                        drawElement(25, 5);
                        fillBuffer = null;
                        endBackdrop();
                        drawBackdrop();
                    }
                    if (loadStep <= 25 + loadingExtra) {
                        drawLoadingBar(loadStep * 100 / (25 + loadingExtra));
                    } else if ((animTick % 8L) < 5L) {
                        drawElement(25, 6);
                    }
                    clipTo(graphics, 0, 0, 128, 160);
                    if (loadStep > 25 + loadingExtra + 1) {
                        loadStep = 25 + loadingExtra + 2;
                        if (isKeyJustPressed(8208)) {
                            if (gameMode <= 4) {
                                setScreen(7, -1);
                            } else {
                                screenId = 5;
                            }
                            redrawAll = true;
                            loadStep = 0;
                            resetInput();
                        }
                    }
                    break;

                case 5:
                    matchTick++;
                    if (gameMode == 16 && units[0].phase != 117 && units[0].phase != 112) {
                        SoundPlayer.startSound(0, true);
                    } else if (gameMode == 8 && units[0].phase != 105 && units[0].phase != 104) {
                        SoundPlayer.startSound(0, true);
                    }
                    if (cameraFollows) {
                        updateCamera(false);
                    }
                    Actor.frameUpdate = true;
                    stoppageKind = -1;
                    // The tutorial script runs before updateGame: a key that ends a step also acts in the
                    // same frame, and a skip (screenId 21) is taken by updateGame's check.
                    recalcSlots();
                    // Scripted tutorial steps
                    if (gameMode == 32 || gameMode == 16 && tutorialStep != 0) {
                        clockRunning = false;
                        int stepDone = 0;
                        if (tutorialStep == 0) {
                            if (ball.highlightTimer != 0) {
                                units[2].frozen = true;
                                tutorialPromptShown = true;
                                startTutorialStep(1, 0);
                            }
                        } else if (tutorialStep == 1) {
                            if (!tutorialActionDone && isKeyJustPressed(8208)) {
                                stepDone = 1;
                            } else if (tutorialActionDone && units[1].action == 0 && units[1].hasBall) {
                                units[2].frozen = true;
                                startTutorialStep(2, 1);
                            }
                        } else if (tutorialStep == 2) {
                            units[1].frozen = false;
                            if (!tutorialActionDone) {
                                if (units[1].posX > 46080) {
                                    stepDone = 1;
                                }
                            } else {
                                units[2].frozen = true;
                                startTutorialStep(3, 1);
                            }
                        } else if (tutorialStep == 3) {
                            if (!tutorialActionDone && isKeyJustPressed(8208)) {
                                stepDone = 1;
                            } else if (tutorialActionDone && units[0].action == 0 && units[0].hasBall) {
                                units[2].frozen = true;
                                startTutorialStep(4, 0);
                            }
                        } else if (tutorialStep == 4) {
                            if (!tutorialActionDone && ball.inState(36)) {
                                stepDone = 1;
                                tutorialPromptShown = false;
                            } else if (tutorialActionDone && units[5].action == 0 && units[5].hasBall && units[5].posX < 36640) {
                                units[2].frozen = true;
                                tutorialPromptShown = true;
                                startTutorialStep(5, 5);
                            }
                        } else if (tutorialStep == 5) {
                            if (!tutorialActionDone && units[0].animId == 159) {
                                units[0].dirX = -1;
                                tutorialActionDone = true;
                            } else if (tutorialActionDone) {
                                units[2].frozen = true;
                                startTutorialStep(6, 5);
                            }
                        } else if (tutorialStep == 6) {
                            if (!tutorialActionDone) {
                                if (isKeyJustPressed(8208) && !sceneOpening) {
                                    units[0].frozen = false;
                                }
                                if (units[0].hasBall) {
                                    stepDone = 1;
                                    tutorialPromptShown = false;
                                }
                            } else if (tutorialActionDone) {
                                if (units[0].hasBall && units[0].action == 0) {
                                    units[0].setAction(19);
                                    units[0].targetX = 77940;
                                    units[0].targetY = 27392;
                                    units[0].arrived = false;
                                    units[1].setAction(19);
                                    units[1].targetX = 55520;
                                    units[1].targetY = 24400;
                                    units[1].arrived = false;
                                    units[2].setAction(19);
                                    units[2].targetX = 55520;
                                    units[2].targetY = 31600;
                                    units[2].arrived = false;
                                } else if (units[0].action == 19 && units[0].arrived) {
                                    units[2].frozen = true;
                                    tutorialPromptShown = true;
                                    startTutorialStep(7, 0);
                                    units[0].setAction(0);
                                }
                            }
                        } else if (tutorialStep == 7) {
                            if (!tutorialActionDone && isKeyHeld(256)) {
                                units[0].frozen = false;
                                ball.frozen = false;
                            }
                            if (ball.isDone()) {
                                tutorialActionDone = true;
                                tutorialPromptShown = false;
                            }
                            if (tutorialActionDone) {
                                if (ball.inState(4096)) {
                                    units[5].frozen = false;
                                    units[6].frozen = false;
                                }
                                if (units[6].posX < 46080) {
                                    units[6].frozen = true;
                                    units[6].setAnimation(0, units[6].facing);
                                }
                                if (units[5].posX < 36640 && units[5].hasBall && units[5].action == 0) {
                                    units[5].frozen = true;
                                    units[6].frozen = true;
                                    units[5].setAnimation(1, units[5].facing);
                                    units[6].setAnimation(0, units[6].facing);
                                    units[0].dirX = -1;
                                    Actor.cutscene = true;
                                    if (units[0].animId == 159) {
                                        units[2].frozen = true;
                                        tutorialPromptShown = true;
                                        startTutorialStep(9, 0);
                                    }
                                }
                            }
                        } else if (tutorialStep == 9) {
                            if (!tutorialActionDone) {
                                units[5].speed = 1;
                                if (isKeyJustPressed(256) && !sceneOpening) {
                                    units[0].frozen = false;
                                    units[5].frozen = false;
                                    ball.frozen = false;
                                    tutorialActionDone = true;
                                    tutorialPromptShown = false;
                                }
                            } else if (units[0].hasBall && units[0].action == 0) {
                                units[1].frozen = false;
                                units[5].frozen = true;
                                units[5].setAnimation(0, units[5].facing);
                                units[0].setAction(19);
                                units[0].targetX = 80890;
                                units[0].targetY = 28000;
                                units[0].arrived = false;
                                stepLatch = false;
                            } else if (units[0].arrived && !stepLatch) {
                                units[1].setAction(19);
                                units[1].targetX = 61420;
                                units[1].targetY = 24400;
                                units[1].arrived = false;
                                units[2].setAction(19);
                                units[2].targetX = 61420;
                                units[2].targetY = 31600;
                                units[2].arrived = false;
                                units[2].frozen = false;
                                stepLatch = true;
                            } else if (units[0].arrived && units[1].arrived && units[2].arrived) {
                                stepLatch = false;
                                tutorialPromptShown = true;
                                startTutorialStep(10, 0);
                            }
                        } else if (tutorialStep == 10) {
                            if (!tutorialActionDone) {
                                if (isKeyJustPressed(262144) && !sceneOpening) {
                                    Actor.controlFlags |= 1;
                                    units[0].team = units[0].team == 1 ? 2 : 1;
                                    units[1].frozen = false;
                                    units[1].setAction(-1);
                                    units[2].frozen = false;
                                    units[2].setAction(-1);
                                    stepLatch = true;
                                } else if (isKeyJustPressed(8208) && !sceneOpening && stepLatch) {
                                    tutorialReceiver = units[0].team;
                                    units[0].tutorialPass();
                                    ball.frozen = false;
                                    tutorialActionDone = true;
                                    tutorialPromptShown = false;
                                    stepLatch = false;
                                }
                            } else if (units[tutorialReceiver].hasBall && units[tutorialReceiver].action == 0) {
                                Actor.controlFlags &= ~1;
                                units[0].team = -1;
                                units[1].frozen = false;
                                units[1].facing = 0;
                                units[1].resetState();
                                units[2].frozen = false;
                                units[2].facing = 0;
                                units[2].resetState();
                                units[5].frozen = true;
                                units[5].resetState();
                                units[6].frozen = true;
                                units[6].resetState();
                                if (!stepLatch) {
                                    units[0].setAction(19);
                                    units[0].targetX = 80890;
                                    units[0].targetY = 28000;
                                    units[0].arrived = false;
                                    units[0].syncPosition();
                                    stepLatch = true;
                                }
                                if (units[0].arrived) {
                                    tutorialPromptShown = true;
                                    startTutorialStep(11, tutorialReceiver);
                                    stepLatch = false;
                                }
                            }
                        } else if (tutorialStep == 11) {
                            if (!tutorialActionDone && isKeyJustPressed(8208) && (Actor.ballZone >= 5 && Actor.ballZone <= 6 || Actor.ballZone >= 14 && Actor.ballZone <= 15)) {
                                tutorialActionDone = true;
                                Actor.ballCaught = true;
                                Actor.controlFlags |= 1;
                                units[tutorialReceiver].frozen = false;
                                units[tutorialReceiver].team = 0;
                                units[tutorialReceiver].tutorialPass();
                            }
                            if (units[0].action == 15) {
                                units[0].frozen = false;
                            }
                            if (tutorialActionDone && ball.inState(4096) && units[0].action == 0) {
                                startTutorialStep(12, 0);
                                setScreen(21, 0);
                            }
                        } else if (tutorialStep == 13) {
                            tutorialPromptShown = true;
                            if (units[0].phase == 109 || units[0].phase == 110) {
                                if (units[0].posX < dunkMarkX[Actor.attemptIndex] + 26 << 8) {
                                    tutorialActionDone = false;
                                    if (Actor.meterLevel >= 26) {
                                        tutorialActionDone = true;
                                        if (units[0].posX > dunkMarkX[Actor.attemptIndex] - 12 << 8) {
                                            startTutorialStep(14, 0);
                                            sceneTick = 100;
                                        }
                                    }
                                } else {
                                    tutorialActionDone = true;
                                }
                            }
                        } else if (tutorialStep == 14) {
                            tutorialPromptShown = true;
                            if (!tutorialActionDone && isKeyHeld(256)) {
                                units[0].frozen = false;
                            }
                            if (ball.isDone()) {
                                tutorialActionDone = true;
                                tutorialPromptShown = false;
                            } else if (ball.inState(4104)) {
                                tutorialPromptShown = false;
                            }
                            if (tutorialActionDone && ball.inState(4096) && units[0].action == 33) {
                                startTutorialStep(12, 0);
                                setScreen(21, 0);
                            }
                        }
                        if (stepDone != 0) {
                            clearMoveLocks();
                        }
                        if (tutorialReturnMode != -1 && tutorialStep != 12 && introStep == 0 && isKeyJustPressed(1048576)) {
                            screenId = 21;
                        }
                    }
                    updateGame();
                    break;

                case 6:
                    runSeasonSetup();
                    break;
                case 8:
                    reloadMenus(loaderClearTables, loaderLoadAssets);
                    drawScene(25, true);
                    if (hintIndex < 328) {
                        hintIndex = 328 + RandomUtil.random(0, 21) % 7;
                    }
                    if (hintIndex > 0) {
                        drawTextAt(strings[hintIndex], 25, 4, false);
                    }
                    if (loadStep <= 15) {
                        drawLoadingBar((loadStep >= 0 ? loadStep : 0) * 100 / 15);
                    }
                    if (loadStep >= 15) {
                        if (nextScreenId >= 0) {
                            requestScreen(nextScreenId);
                            if (nextScreenId == 9) {
                                loadTeams(homeTeam, awayTeam, false);
                            }
                            if (seasonContest) {
                                if (playDay == threePointContestDay || playDay == dunkContestDay) {
                                    seasonEvent = 7;
                                    setScreen(35, 0);
                                }
                                seasonContest = false;
                                gameMode = 4;
                            }
                        } else if (nextLayout >= 3) {
                            setScreen(nextLayout, 0);
                        }
                        loaderClearTables = false;
                        loaderLoadAssets = false;
                        nextLayout = -1;
                        nextScreenId = -1;
                        loadStep = 0;
                    } else {
                        loadStep++;
                    }
                    break;
                case 9:
                    drawBoxScore();
                    break;
                case 10:
                    handleContestMenus();
                    break;
                case 14:

                    cursor -= 1000;
                    drawScene(15, true);
                    cursor += 1000;
                    drawRecord(findRecordOffset(15, 6 + cursor), true, true, 0);
                    drawRecord(findRecordOffset(15, cursor == 4 ? 19 : 11 + cursor), true, true, 0);
                    drawTextAt(strings[64 + difficulty], 15, 15, cursor == 0);
                    drawTextAt(saveData[2] == 1 ? null : strings[62], 15, 16, cursor == 1);
                    drawTextAt(strings[67 + matchLength], 15, 17, cursor == 2);
                    drawTextAt(userIsHome ? null : strings[182], 15, 18, cursor == 3);
                    if (cursor == 0 && (language == 2)) {
                        offsetX = -4;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        offsetX = 4;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                        offsetX = 0;
                    } else if (cursor == 3 && (language == 1 || language == 6)) {
                        offsetX = -8;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        offsetX = 8;
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                        offsetX = 0;
                    } else {
                        drawFrame(-1, -1, 15, 20 + (cursor << 1));
                        drawFrame(-1, -1, 15, 20 + (cursor << 1) + 1);
                    }
                    clipTo(graphics, 0, 0, 128, 160);
                    if (cursor != 4) {
                        drawElement(15, 3);
                    } else {
                        drawTextAt(strings[394], 15, 3, false);
                    }
                    if (isKeyJustPressed(2097152) && cursor != 4) {
                        saveData[0] = (byte) difficulty;
                        saveData[13] = (byte) matchLength;
                        currentTeam = userIsHome ? homeTeam : awayTeam;
                        syncSave(true);
                        setScreen(saveData[7] == 0 ? 16 : 25, 0);
                        SoundPlayer.playSound(7);
                    } else if (isKeyJustPressed(1048576)) {
                        saveData[0] = (byte) difficulty;
                        saveData[13] = (byte) matchLength;
                        syncSave(true);
                        requestScreen(17);
                    } else if (cursor == 4 && isKeyJustPressed(2105360)) {
                        saveData[0] = (byte) difficulty;
                        saveData[13] = (byte) matchLength;
                        syncSave(true);
                        setScreen(6, 0);
                    } else {
                        if (isKeyHeld(4100)) {
                            if (cursor == 0) {
                                difficulty = (difficulty - 1 + 3) % 3;
                            } else if (cursor == 1) {
                                saveData[2] = (byte) (saveData[2] == 1 ? 0 : 1);
                            } else if (cursor == 2) {
                                matchLength = (matchLength - 1 + 2) % 2;
                            } else if (cursor == 3) {
                                userIsHome = !userIsHome;
                            }
                        } else if (isKeyHeld(16392) || isKeyJustPressed(8208)) {
                            if (cursor == 0) {
                                difficulty = (difficulty + 1) % 3;
                            } else if (cursor == 1) {
                                saveData[2] = (byte) (saveData[2] == 1 ? 0 : 1);
                            } else if (cursor == 2) {
                                matchLength = (matchLength + 1) % 2;
                            } else if (cursor == 3) {
                                userIsHome = !userIsHome;
                            }
                        } else {
                            handleVerticalNav();
                        }
                    }
                    if (justPressedKeys != 0) {
                        resetInput();
                    }
                    break;
                case 16:
                    drawRulesScreen();
                    break;
                case 17:
                    int limit = saveData[18] == 0 ? 30 : 32;
                    if (redrawAll) {
                        beginBackdrop();
                        marqueeTick--;
                        drawScene(14, true);
                        drawTextAt(choosingHome ? null : strings[145], 14, 3, false);
                        for (int index = 0; index < 2; index++) {
                            int rowBase = (index == 0) ? 6 : 12;
                            if ((index == 0) == choosingHome) {
                                drawBoxElement(-1, 14, rowBase);
                            }
                            if ((index == 0) != choosingHome) {
                                drawModuleElement(((index == 0) ? homeTeam : awayTeam), 14, rowBase + 3, false);
                            }
                            drawTextAt(((index == 0) ? strings[186] : strings[187]), 14, rowBase + 1, false);
                        }
                        if (!choosingHome) {
                            for (int index = 0; index < 7; index++) {
                                byte value;
                                paletteOverride = tierForRating(value = getTeamRecord(homeTeam)[index + 12]);
                                drawTextAt("" + (value), 14, index + 40, false);
                                paletteOverride = -1;
                                int packed;
                                int posX = (packed = readPackedPair(14, index + 33)) & 0xffff;
                                clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                                drawElement(14, index + 33);
                                clipTo(graphics, 0, 0, 128, 160);
                            }
                        } else {
                            for (int index = 0; index < 7; index++) {
                                byte value;
                                paletteOverride = tierForRating(value = getTeamRecord(awayTeam)[index + 12]);
                                drawTextAt("" + (value), 14, index + 61, false);
                                paletteOverride = -1;
                                int packed;
                                int posX = (packed = readPackedPair(14, index + 54)) & 0xffff;
                                clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                                drawElement(14, index + 54);
                                clipTo(graphics, 0, 0, 128, 160);
                            }
                        }
                        endBackdrop();
                        redrawAll = false;
                    }
                    drawBackdrop();
                    marqueeTick++;
                    drawElement(14, 69);
                    int baseRow = choosingHome ? 6 : 12;
                    drawFrame(-1, -1, 14, baseRow + 4);
                    drawFrame(-1, -1, 14, baseRow + 5);
                    drawFrame(-1, -1, 14, 70);
                    drawFrame(-1, -1, 14, 71);
                    drawModuleElement((choosingHome ? homeTeam : awayTeam), 14, baseRow + 3, false);
                    if (choosingHome) {
                        for (int index = 0; index < 7; index++) {
                            byte value;
                            paletteOverride = tierForRating(value = getTeamRecord(homeTeam)[index + 12]);
                            drawTextAt("" + (value), 14, index + 40, false);
                            paletteOverride = -1;
                            int packed;
                            int posX = (packed = readPackedPair(14, index + 33)) & 0xffff;
                            clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                            drawElement(14, index + 33);
                            clipTo(graphics, 0, 0, 128, 160);
                        }
                    } else {
                        for (int index = 0; index < 7; index++) {
                            byte value;
                            paletteOverride = tierForRating(value = getTeamRecord(awayTeam)[index + 12]);
                            drawTextAt("" + (value), 14, index + 61, false);
                            paletteOverride = -1;
                            int packed;
                            int posX = (packed = readPackedPair(14, index + 54)) & 0xffff;
                            clipTo(graphics, posX, packed >> 16, (value << 5) / 100, 4);
                            drawElement(14, index + 54);
                            clipTo(graphics, 0, 0, 128, 160);
                        }
                    }
                    if (homeTeam != awayTeam) {
                        drawElement(14, 4);
                    }
                    if (isKeyJustPressed(2105360) && homeTeam != awayTeam) {
                        setScreen(15, 0);
                        redrawAll = true;
                        SoundPlayer.playSound(7);
                        resetInput();
                    } else if (isKeyJustPressed(20492)) {
                        choosingHome = !choosingHome;
                        redrawAll = true;
                    } else if (isKeyJustPressed(1025) || (isKeyHeld(1025) && keyRepeatTicks > 0 && (keyRepeatTicks % 3 == 0))) {
                        if (choosingHome) {
                            homeTeam = (homeTeam + 1) % limit;
                        } else {
                            awayTeam = (awayTeam + 1) % limit;
                        }
                    } else if (isKeyJustPressed(65538) || (isKeyHeld(65538) && keyRepeatTicks > 0 && (keyRepeatTicks % 3 == 0))) {
                        if (choosingHome) {
                            homeTeam = (homeTeam - 1 + limit) % limit;
                        } else {
                            awayTeam = (awayTeam - 1 + limit) % limit;
                        }
                    } else if (isKeyJustPressed(1048576)) {
                        setScreen(27, 0);
                        redrawAll = true;
                        resetInput();
                    }
                    break;

                case 21:
                    drawScene(16, true);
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
                    if (isKeyJustPressed(2105360)) {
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
                            savedHomeTeam = homeTeam;
                            savedAwayTeam = awayTeam;
                            tutorialReturnMode = gameMode;
                            savedUserIsHome = userIsHome;
                            if (gameMode == 16) {
                                tutorialStep = 13;
                            } else {
                                gameMode = 32;
                                homeTeam = savedHomeTeam;
                                awayTeam = savedAwayTeam;
                                userIsHome = true;
                            }
                        }
                        setScreen(25, 0);
                        SoundPlayer.playSound(7);
                    }
                    handleVerticalNav();
                    break;

                case 22:
                    drawAfterMatchScreen();
                    break;

                case 25:
                    drawCredits();
                    break;

                case 26:
                    drawHelpPages();
                    break;
                case 29:
                    if (pausedSound == 5) {
                        SoundPlayer.startSound(pausedSound, false);
                        if (SoundPlayer.currentSound == pausedSound) {
                            pausedSound = -1;
                        }
                    }
                    drawImageAt(introImage, 0, 0);
                    if ((animTick % 12L) < 6L) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 139, 128, 12);
                        drawTextLine(strings[288], 64, 142, 4114);
                    }
                    if (isKeyJustPressed(8208)) {
                        resetInput();
                        setScreen(27, 0);
                        introImage = null;
                        offscreenGraphics = (backdropImage = Image.createImage(136, backdropHeight)).getGraphics();
                    }
                    break;
                case 31:
                    int key = 0;
                    if (justPressedKeys != 0) {
                        if (isKeyJustPressed(4100)) {
                            key = 23;
                        } else if (isKeyJustPressed(16392)) {
                            key = 24;
                        } else if (isKeyJustPressed(1025)) {
                            key = 21;
                        } else if (isKeyJustPressed(65538)) {
                            key = 32;
                        } else if (isKeyJustPressed(1048576)) {
                            key = 26;
                        } else if (isKeyJustPressed(2097152)) {
                            key = 25;
                        } else if (isKeyJustPressed(2105360)) {
                            key = 25;
                        }
                    }
                    DeviceInfo.drawPrompt(graphics);
                    if (DeviceInfo.getState() == 0) {
                        layoutText(waitText, 64, 100, 528, 128);
                    }
                    if (DeviceInfo.acceptKey(key)) {
                        loaderClearTables = true;
                        loaderLoadAssets = true;
                        nextLayout = 27;
                        nextScreenId = -1;
                        requestScreen(8);
                        hintIndex = 0;
                        strings = loadStrings("/0str.bin");
                        adjustTextMarkers();
                    }
                    break;

                case 33:
                    drawScene(currentScene, true);
                    limit = 0;
                    int flagA;
                    if (currentScene == 23) {
                        drawMenu(15, 20);
                    } else if (currentScene == 22) {
                        int textIdA;
                        if (gameMode < 8 || gameMode > 16) {
                            textIdA = 324 + (cursor << 1);
                            limit = 7;
                            flagA = 1;
                        } else if (gameMode == 8) {
                            limit = contestLevel < 4 ? 1 : 2;
                            textIdA = 346 + (cursor << 1);
                            flagA = (((contestLevel < 4 ? 347 : 348) - 346) + 1) % 2 == 1 ? 1 : 0;
                        } else {
                            textIdA = 337 + (cursor << 1);
                            limit = 5;
                            flagA = 1;
                        }
                        drawTextAt(strings[textIdA], 22, 6, false);
                        int labelIdx = textIdA + 1;
                        if (flagA != 0 && (cursor + 1) >= limit) {
                            if ((cursor + 1) == limit && (gameMode < 8 || gameMode > 16)) {
                                drawElement(22, 7);
                                drawTextAt(strings[205], 22, 8, false);
                            }
                        } else {
                            drawElement(22, 7);
                            drawTextAt(strings[labelIdx], 22, 8, false);
                        }
                        if (limit > 1) {
                            drawTextAt((cursor + 1) + ("/") + (limit), 22, 9, false);
                            drawElement(22, 10);
                            drawElement(22, 11);
                        }
                    } else if (currentScene == 8) {
                        drawTextAt(strings[117], 8, 6, false);
                    } else if (currentScene == 13) {
                        drawTextAt(strings[118], 13, 6, false);
                    }
                    if (sceneOpening) {
                        resetInput();
                    }
                    if (isKeyJustPressed(2105360) && currentScene == 23) {
                        if (selectedItemId == 110) {
                            screenId = 5;
                            baseTime = clockTime;
                            redrawCourt = true;
                            sceneTick = 50;
                            dirtyFlags = 16;
                            resetInput();
                        } else if (selectedItemId == 92) {
                            setScreen(13, 1);
                        } else if (selectedItemId == 111) {
                            setScreen(8, 1);
                        } else if (selectedItemId == 112) {
                            setScreen(53, 0);
                            openedInMatch = true;
                        } else if (selectedItemId == 364) {
                            setScreen(7, 0);
                            openedInMatch = true;
                        } else if (selectedItemId == 372) {
                            boxScoreMode = 0;
                            setScreen(32, 0);
                        } else if (selectedItemId == 81) {
                            openedInMatch = true;
                            setScreen(19, 0);
                        } else if (selectedItemId == 82) {
                            setScreen(22, 0);
                        }
                        SoundPlayer.playSound(7);
                    } else if (isKeyJustPressed(2105360) && (currentScene == 8 || currentScene == 13)) {
                        if (currentScene == 8 && cursor == 0) {
                            delayFrames = 5;
                            loaderClearTables = true;
                            loaderLoadAssets = true;
                            nextLayout = 27;
                            nextScreenId = -1;
                            requestScreen(8);
                            cursor = 0;
                            SoundPlayer.playSound(7);
                            seasonContest = false;
                        } else if (currentScene == 13 && cursor == 0) {
                            running = false;
                        } else {
                            setScreen(23, 0);
                        }
                        resetInput();
                    } else if (isKeyJustPressed(1048576) && (currentScene != 8 && currentScene != 13)) {
                        if (currentScene == 23) {
                            screenId = 5;
                            baseTime = clockTime;
                            sceneTick = 50;
                            dirtyFlags = 16;
                        } else {
                            setScreen(23, 0);
                        }
                        redrawCourt = true;
                    } else if (currentScene == 22) {
                        if (isKeyJustPressed(4100)) {
                            cursor = (cursor + limit - 1) % limit;
                            resetInput();
                        } else if (isKeyJustPressed(16392)) {
                            cursor = (cursor + 1) % limit;
                            resetInput();
                        }
                    } else if (currentScene == 23 && (isKeyJustPressed(1025) || isKeyJustPressed(65538))) {
                        handleNavWrap(menuTable[menuId][1]);
                    } else {
                        handleVerticalNav();
                    }
                    break;

                case 34:
                    handleStrategyScreen();
                    break;
                case 35:
                    handleLineupScreen();
                    break;

                case 36:
                    handleOptionsScreen();
                    break;
                case 37:
                    drawSeasonHub();
                    break;
                case 38:
                    drawCalendar();
                    break;
                case 39:
                    drawStandings();
                    break;
                case 42:
                    drawDivisionTables();
                    break;
                case 43:
                    drawTeamRoster();
                    break;
                case 44:
                    drawPlayoffs();
                    break;
                case 45:
                    if (newsJinglePending && (seasonEvent == 0 || seasonEvent == 1 || seasonEvent == 2 || seasonEvent == 8)) {
                        SoundPlayer.startSound(1, false);
                        newsJinglePending = false;
                    }
                    drawScene(currentScene, true);
                    int special = saveData[43] == 0 && (seasonEvent == 3 || seasonEvent == 0) ? 1 : 0;
                    int showSub = 0;
                    if ((seasonEvent == 3 || seasonEvent == 4) && special == 0) {
                        showSub = 1;
                    }
                    textId = 350 + seasonEvent;
                    if (special != 0) {
                        textId = 363;
                    } else if (seasonEvent == 6) {
                        textId = 355;
                    } else if (seasonEvent == 7) {
                        textId = 360 + ((specialDayKind(playDay) == 1) ? 0 : 1);
                    } else if (seasonEvent == 8) {
                        textId = 362;
                    }
                    String text = strings[textId];
                    if (seasonEvent == 2 || seasonEvent == 3 || seasonEvent == 5 || seasonEvent == 6 || seasonEvent == 7 || special != 0) {
                        text = formatMessage(textId);
                    }
                    if (showSub != 0) {
                        drawTextAt(text, 35, 4, false);
                        drawElement(35, 5 + cursor);
                        drawElement(35, 7);
                        drawTextAt(strings[69], 35, 8, cursor == 0);
                        drawTextAt(strings[72], 35, 9, cursor == 1);
                        drawTextAt(strings[75], 35, 3, false);
                        if (isKeyJustPressed(66563)) {
                            cursor = cursor == 0 ? 1 : 0;
                            selectionTick = 0;
                        }
                    } else {
                        drawTextBox(text, 35, 4, 64, 80, false);
                        drawElement(35, 3);
                    }
                    if (isKeyJustPressed(2105360) && showSub == 0) {
                        if (seasonEvent == 5 || seasonEvent == 2 || seasonEvent == 6 || special != 0) {
                            resetSeason(true);
                            syncSave(true);
                            setScreen(27, 0);
                        } else if (seasonEvent == 7) {
                            playDay++;
                            continueSeason(2);
                        } else if (seasonEvent == 8) {
                            continueSeason(2);
                        } else if (seasonEvent == 0 || seasonEvent == 1) {
                            openSeasonHub();
                        }
                        seasonEvent = -1;
                    } else if (isKeyJustPressed(2105360) && showSub != 0) {
                        if (cursor == 0) {
                            if (seasonEvent == 3) {
                                openSeasonHub();
                            } else if (seasonEvent == 4) {
                                continueSeason(1);
                            }
                        } else {
                            resetSeason(true);
                            syncSave(true);
                            setScreen(27, 0);
                        }
                        seasonEvent = -1;
                    }
                    break;
                case 49:
                    handleTutorialMenu();
                    break;
                case 50:
                    drawScene(17, true);
                    if (isKeyJustPressed(1048576)) {
                        setScreen(27, 0);
                    } else if (isKeyJustPressed(2105360)) {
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
                    drawScene(8, true);
                    drawTextAt(strings[270], 8, 6, false);
                    if (isKeyJustPressed(2105360)) {
                        if (cursor == 0) {
                            initMatch();
                            startPeriod();
                            setupPhase();
                            screenId = 5;
                            baseTime = clockTime;
                            SoundPlayer.playSound(7);
                        } else {
                            delayFrames = 5;
                            loaderClearTables = true;
                            loaderLoadAssets = true;
                            nextLayout = 27;
                            nextScreenId = -1;
                            requestScreen(8);
                            resetInput();
                            SoundPlayer.playSound(7);
                        }
                        clearHeldFlags();
                    }
                    handleNav();
                    break;
                case 100:
                    loadMenu();
                    break;
                default:
                    break;
            }
            // Latch this frame's key presses and releases
            justPressedKeys = pendingPressedKeys;
            keysReleasedPrev = pendingReleasedKeys;
            heldKeys = (heldKeys |= justPressedKeys) & ~keysReleasedPrev;
            pendingPressedKeys = 0;
            pendingReleasedKeys = 0;
            if ((screenId == 13 || screenId == 17 || screenId == 6)
                    && (isKeyHeld(4100) || isKeyHeld(16392))) {
                keyRepeatTicks++;
            }
            keysState = heldKeys | justPressedKeys;
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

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
        redrawAll = true;
    }

    private static void updateGame() {
        Actor.updateCount = 0;
        for (int i = 0; i < 10; i++) {
            if (gameMode == 2 || gameMode == 1 || gameMode == 4
                    || (gameMode == 16 && (i == 0 || i == 5))
                    || ((gameMode == 8 || gameMode == 64) && (i == 0))
                    || (gameMode == 32 && (i == 0 || i == 1
                    || (i == 2 && tutorialStep >= 9) || i == 5 || i == 6))) {
                units[i].update();
            }
        }
        if (!replaying && animTick % 12L == 0L) {
            for (int i = 5; i < 15; i++) {
                rosterActors[lineupOrder[i]].stamina++;
                if (rosterActors[lineupOrder[i]].stamina > Actor.maxStamina)
                    rosterActors[lineupOrder[i]].stamina = Actor.maxStamina;
            }
            for (int i = 20; i < 30; i++) {
                rosterActors[lineupOrder[i]].stamina++;
                if (rosterActors[lineupOrder[i]].stamina > Actor.maxStamina)
                    rosterActors[lineupOrder[i]].stamina = Actor.maxStamina;
            }
            if (animTick % 40L == 0L && gameMode <= 4
                    && RandomUtil.random(0, 1000) % 100 < 8
                    && matchLength > -1
                    && clock <= periodLengths[matchLength] - 54000) {
                int pendingSwaps = 0;
                for (int i = 0; i < 15; i++) {
                    if (messageQueue[i * 5] == 2) {
                        pendingSwaps++;
                    }
                }
                if (pendingSwaps <= 4) {
                    int outSlot;
                    int inSlot = pickAwaySubstitute(outSlot = RandomUtil.random(0, 100) % 5 + 15);
                    queueMessage(2, outSlot, inSlot, 0, 0);
                }
            }
        }
        runQueuedCommands();
        if (clock >= 0L && stoppageKind == -1) {
            elapsed = 0L;
            long dt = clockTime - baseTime;
            int violation;
            check: {
                if (!clockRunning && gameMode <= 4 && ball.hasHolder()) {
                    int owner = ball.holder;
                    if (noSubstitutionShown
                            && owner != -1
                            && units[owner].action == 10
                            && units[owner].animId == 53
                            && (inboundTimeLeft = (int) (inboundTimeLeft - dt)) < 0) {
                        if (rules[8] != 1) {
                            stoppagePlayer = ball.holder;
                            inbounding = false;
                            violation = 8;
                            break check;
                        }
                        inboundTimeLeft = 1;
                    }
                }
                if (clockRunning) {
                    elapsed = clockTime - baseTime;
                    int oldClock = getClockPart(1);
                    clock -= elapsed;
                    boolean secondChanged = false;
                    if (clock <= 0L && (gameMode & 7) != 0) {
                        if (!ball.inState(36)) {
                            endPeriod();
                        }
                        clock = 0L;
                        baseTime = clockTime;
                        shotClock = 0;
                        dirtyFlags |= 0xc;
                    } else {
                        if (clock <= 0L && gameMode == 8) {
                            clock = 0L;
                            clockRunning = false;
                            stoppageBanner = 9;
                            bannerFrame = 0;
                        } else {
                            secondChanged = getClockPart(1) != oldClock;
                        }
                        baseTime = clockTime;
                        if (gameMode <= 4) {
                            if (!crossedHalfCourt) {
                                if (ball.hasHolder()) {
                                    crossedHalfCourt = units[ball.holder].attacksRight
                                            ? units[ball.holder].posX > 46080
                                            : units[ball.holder].posX < 46080;
                                }
                            } else if (rules[3] == 0 && ball.hasHolder()
                                    && (units[ball.holder].attacksRight
                                    ? units[ball.holder].posX < 44032
                                    : units[ball.holder].posX > 48128)) {
                                stoppagePlayer = ball.holder;
                                violation = 3;
                                break check;
                            }
                            if (shotClockRunning) {
                                if (secondChanged) {
                                    shotClock--;
                                    dirtyFlags |= 0xc;
                                }
                                if (shotClock <= 0) {
                                    if (rules[2] != 1 && !ball.inState(4)) {
                                        shotClock = 0;
                                        stoppagePlayer = ball.holder;
                                        violation = 2;
                                        break check;
                                    }
                                    shotClock = 0;
                                } else if (shotClockStart - shotClock >= 8
                                        && !crossedHalfCourt
                                        && ball.hasHolder()
                                        && rules[1] == 0) {
                                    stoppagePlayer = ball.holder;
                                    violation = 1;
                                    break check;
                                }
                                for (int i = 0; i < 10; i++) {
                                    if (units[i].holdTime < 0L) {
                                        stoppagePlayer = i;
                                        violation = 0;
                                        break check;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    baseTime = clockTime;
                }
                violation = -1;
            }
            stoppageKind = violation;
            if (violation >= 0 && stoppagePlayer >= 0) {
                units[stoppagePlayer].queueEvent(30, 1);
            }
        }
        runQueuedCommands();
        ball.update();
        runQueuedCommands();
        if (replayRecording) {
            replayCamera[(replayWrite << 1)] = (short) camX;
            replayCamera[(replayWrite << 1) + 1] = (short) camY;
        }
        paintWorld(!isKeyJustPressed(2097152) || !pauseAllowed || screenId != 5);
        if (replayRecording) {
            if ((replayWrite = (replayWrite + 130 + 1) % 130) == replayOldest) {
                replayOldest = (replayOldest + 130 + 1) % 130;
            }
        }
        if (replaying) {
            if (isKeyJustPressed(1048576)) {
                if (replayRead != (replayWrite - 1 + 130) % 130) {
                    replayRead = (replayWrite - 1 - 1 + 130) % 130;
                }
                cleared = false;
                replaySkipped = true;
                SoundPlayer.stopSound();
            }
            drawScene(30, true);
            drawTextAt(null, 30, 3, false);
            if (!cleared) {
                if (replayRead != (replayWrite - 1 + 130) % 130) {
                    replayRead = (replayRead + 130 + 1) % 130;
                } else if (clock > 0L) {
                    pauseAllowed = true;
                    handleCommand(ball.lastTouch, 6);
                    dirtyFlags |= 0x10;
                    bannerAnim = -1;
                    resetReplayBuffers();
                    SoundPlayer.stopSound();
                } else {
                    pauseAllowed = true;
                    resetReplayBuffers();
                    dirtyFlags |= 0x10;
                    endPeriod();
                    SoundPlayer.stopSound();
                }
            }
        }
        if (isKeyJustPressed(2097152) && pauseAllowed
                && screenId == 5) {
            setScreen(23, 0);
            SoundPlayer.stopSound();
            SoundPlayer.stopPlayer();
        }
        if ((isKeyJustPressed(524288))
                && ((gameMode <= 4))
                && (screenId == 5)
                && (!replaying)
                && (units[userPlayer].action != 36)
                && (units[userPlayer].action != -1)
                && (clock > 0L)) {
            if ((units[userPlayer].role & 0x7FFF0000) != 0) {
                applyFormation(5);
                homeTactics &= ~0x180;
                tacticIconTimer = 0;
            } else if (units[userPlayer].hasBall) {
                applyFormation(7);
                tacticIconTimer = 800;
            }
        }
        if (((screenId == 9) && (boxScoreMode == 2))
                || (screenId == 10) || (screenId == 21)) {
            loadStep = -3;
            if (screenId == 21) {
                if (tutorialReturnMode != -1) {
                    loadStep = 0;
                    gameMode = tutorialReturnMode;
                    homeTeam = savedHomeTeam;
                    awayTeam = savedAwayTeam;
                    userIsHome = savedUserIsHome;
                    if (tutorialReturnMode == 16) {
                        screenId = 5;
                        tutorialStep = 0;
                    } else {
                        screenId = 35;
                        cursor = -1;
                        pickedRow = -1;
                    }
                    initMatch();
                    createPlayers();
                    createEntities();
                    startPeriod();
                    setupPhase();
                    for (int i = 0; i < 10; i++) {
                        units[i].hasBall = false;
                    }
                    (selectedActor = new Actor(0, 1)).loadStats(rosterRecords[0][0]);
                    selectedActor.shownAppearance = selectedActor.appearance;
                    selectedActor.rosterIndex = 0;
                    return;
                }
                loaderClearTables = true;
                loaderLoadAssets = true;
                nextLayout = 51;
                nextScreenId = -1;
            } else {
                loaderClearTables = (screenId != 9);
                loaderLoadAssets = true;
                nextLayout = -1;
                nextScreenId = screenId;
                if (screenId == 10) {
                    if (seasonContest) {
                        setSeasonDay(playDay + 1);
                        nextScreenId = 37;
                        difficulty = saveData[41];
                        syncSave(true);
                    } else {
                        setScreen(gameMode != 16 ? 44 : 46, cursorIndexY);
                    }
                }
            }
            requestScreen(8);
        }
    }

    private static void drawRulesScreen() {
        drawScene(6, true);
        int iCount = visibleRows;
        for (int i = 0; i < iCount; i++) {
            drawTextAt((rules[(i)] == 0 ? null : strings[62]),
                    6, i + 23, (cursor == i));
        }
        drawFrame(-1, -1, 6, (32 + (cursor << 1)));
        drawFrame(-1, -1, 6, (32 + (cursor << 1) + 1));
        if ((isKeyHeld(4100))
                || (isKeyJustPressed(8208))) {
            rules[cursor] = ((byte) (rules[cursor] == 1 ? 0 : 1));
        } else if ((isKeyHeld(16392))
                || (isKeyJustPressed(8208))) {
            rules[cursor] = (byte) (rules[cursor] == 1 ? 0 : 1);
        } else if (isKeyJustPressed(1048576)) {
            if (gameMode == 4) {
                requestScreen(6);
                seasonSetupStep = 3;
                System.arraycopy(rules,
                        0, saveData, 28, 9);
                cursor = 0;
                holdTimer = 0;
            } else {
                System.arraycopy(rules,
                        0, saveData, 19, 9);
                setScreen(15, 4);
            }
            syncSave(true);
        }
        handleVerticalNav();
        if (justPressedKeys != 0) {
            resetInput();
        }
    }

    private static void handleStrategyScreen() {
        boolean firstEntry = redrawAll;
        cursor = (cursor - 1000);
        drawScene(53, true);
        cursor = (cursor + 1000);
        drawRecord(findRecordOffset(53, (9 + cursor)), true,
                true, 0);
        drawRecord(findRecordOffset(53, (18 + cursor)), true,
                true, 0);
        for (int row = 0; row < 9; row++) {
            drawModuleElement(-1, 53, (27 + row), ((homeTactics & (1 << row)) != 0));
            if (row == cursor) {
                drawElement(53, (38 + (row << 1)));
                drawElement(53, (39 + (row << 1)));
            }
        }

        if (firstEntry) {
            beginBackdrop();
            drawTextAt(teamNames[(homeTeam * 3)], 53, 6, false);
            drawTextAt(strings[(openedInMatch ? 75 : 70)],
                    53, 3, false);
            endBackdrop();
            drawBackdrop();
        }
        drawTextAt(strings[(307 + cursor)], 53, 37,
                false);
        if (isKeyJustPressed(20492)) {
            // rows 0-2 and 5-8 are exclusive groups, rows 3 and 4 toggle on their own
            if ((cursor >= 0) && (cursor <= 2)) {
                if ((homeTactics & (1 << cursor)) == 0) {
                    homeTactics = ((homeTactics &= ~7));
                    homeTactics |= 1 << cursor;
                } else {
                    homeTactics = ((homeTactics &= ~7));
                }
            } else if (cursor == 3) {
                homeTactics ^= 8;
            } else if (cursor == 4) {
                homeTactics ^= 0x10;
            } else if ((cursor >= 5) && (cursor <= 8)) {
                if ((homeTactics & (1 << cursor)) == 0) {
                    homeTactics = ((homeTactics &= ~0x1E0));
                    homeTactics |= 1 << cursor;
                } else {
                    homeTactics = ((homeTactics &= ~0x1E0));
                }
            }
            SoundPlayer.playSound(7);
        } else if (isKeyJustPressed(2105360)) {
            if (openedInMatch) {
                setScreen(23, 0);
                if (gameMode == 4) {
                    writeShortBE(saveData, 45, homeTactics);
                    syncSave(true);
                }
            } else {
                screenId = 5;
                baseTime = clockTime;
            }
            SoundPlayer.playSound(7);
        } else {
            handleVerticalNav();
            if (isKeyJustPressed(66563)) {
                selectionTick = 0;
            }
        }
    }

    private static void handleLineupScreen() {
        int idx = 0 + (homeFormation * 6);
        if (cursor + menuScroll < 5) {
            idx += cursor + menuScroll + 1;
        }
        int rowCount = teamSizes[homeTeam];
        int cellPos = readPackedPair(7, 14);
        int cellW = readLowWord(7, 14);
        int cellH = readHighWord(7, 14);
        int dyStep = (readPackedPair(7, 16) >> 16
                & 0xFFFF)
                - (readPackedPair(7, 15) >> 16 & 0xFFFF);
        if (redrawAll) {
            beginBackdrop();
            drawScene(7, true);
            drawTextAt(teamNames[(homeTeam * 3)], 7, 4, false);
            drawModuleElement(homeTeam, 7, 5, false);
            for (int c = 0; c < 7; c++) {
                if (cursor >= 0) {
                    byte cursorRating = rosterRecords[0][lineupOrder[(cursor + menuScroll)]][(c + 4)];
                    if (pickedRow == -1) {
                        int barW = cursorRating * 25 / 100;
                        drawElement(7, (c + 57));
                        int pos = readPackedPair(7, (c + 64));
                        clipTo(graphics, pos & 0xFFFF, pos
                                >> 16, barW, 4);
                        drawElement(7, (c + 64));
                        clipTo(graphics, 0, 0, 128, 160);
                        paletteOverride = tierForRating(cursorRating);
                        drawTextAt(new StringBuffer().append("").append(cursorRating).toString(), 7,
                                (c + 43), false);
                        paletteOverride = -1;
                    } else {
                        drawElement(7, (c + 71));
                        byte markedRating = rosterRecords[0][lineupOrder[pickedRow]][(c + 4)];
                        drawTextAt(new StringBuffer().append("").append(markedRating).toString(), 7,
                                (c + 50), (markedRating > cursorRating));
                        drawTextAt(new StringBuffer().append("").append(cursorRating).toString(), 7,
                                (c + 43), (cursorRating > markedRating));
                        drawModuleElement(readElementFrame(7, 96), 7,
                                (c + 78), false);
                        int pos = readPackedPair(7, (c + 78));
                        clipTo(graphics, pos & 0xFFFF, pos
                                >> 16, markedRating * 18
                                / (cursorRating + markedRating), 4);
                        drawElement(7, (c + 78));
                        clipTo(graphics, 0, 0, 128, 160);
                    }
                } else {
                    drawElement(7, (c + 57));
                }
            }
            sceneTick--;
            selectionTick--;
            marqueeTick--;
            redrawAll = false;
            endBackdrop();
        }
        drawBackdrop();
        for (int row = 0; (row < visibleRows) && ((row + menuScroll) < rowCount); row++) {
            int real = row + menuScroll;
            int nameIndex = readShortBE(teamRosters[0], 12 + (lineupOrder[real] << 1));
            if (lineupMarks[real] == 4) {
                paletteOverride = 4;
            }
            if (pickedRow == real) {
                paletteOverride = 5;
            }
            textDrawEnabled = false;
            drawTextLine(playerNames[nameIndex], 0, 0, 0);
            textDrawEnabled = true;
            clipTo(graphics, cellPos & 0xFFFF, (cellPos
                    >> 16 & 0xFFFF)
                    + (dyStep * row), cellW, cellH);
            // names wider than the cell scroll back and forth
            if ((lastTextWidth >= cellW) && (cursor == row)) {
                int spd = lastTextWidth + 12 - cellW;
                int s = sceneTick % spd;
                int t = sceneTick / spd;
                if (t % 2 == 0) {
                    offsetX = s;
                } else {
                    offsetX = spd - s;
                }
                if (t % 4 > 1) {
                    offsetX = -offsetX;
                }
            }
            drawTextAt(playerNames[nameIndex], 7, row + 15, (real < 5));
            clipTo(graphics, 0, 0, 128, 160);
            paletteOverride = -1;
            offsetX = 0;
            drawTextAt(positionLabels[(rosterRecords[0][lineupOrder[real]][0])],
                    7, row + 27, false);
            if ((lineupMarks[real] != 0)
                    && (lineupMarks[real] != 4)) {
                offsetY = dyStep * row;
                drawFrame(30 + lineupMarks[real] - 1, 0, 7, 7);
                offsetY = 0;
            } else {
                int wi = rosterActors[lineupOrder[real]].stamina;
                drawTextAt(new StringBuffer().append("").append(wi * 100
                        / Actor.maxStamina).append("%").toString(), 7,
                        row + 21, false);
            }
        }
        sceneTick++;
        selectionTick++;
        marqueeTick++;
        if (cursor >= 0) {
            selectedActor.loadStats(rosterRecords[0][lineupOrder[(cursor + menuScroll)]]);
            selectedActor.shownAppearance = selectedActor.appearance;
            selectedActor.rosterIndex = lineupOrder[(cursor + menuScroll)];
            paintPlayer(readPackedPair(7, 93), firstPlayerOfTeam(homeTeam)
                    + cursor + menuScroll);
        }
        drawElement(7, 33);
        drawElement(7, 34);
        drawElement(7, 90);
        drawElement(7, 91);
        drawElement(7, 95);
        drawFrame(idx, -1, 7, 85);
        drawTextAt(strings[(200 + homeFormation)], 7, 89, false);
        boolean canLeave = true;
        if (openedInMatch) {
            if (foulOutSubstitution) {
                for (int i = 0; i < 5; i++) {
                    if (lineupMarks[i] == 4) {
                        canLeave = false;
                        break;
                    }
                }
            }
        } else {
            canLeave = true;
        }
        if (canLeave) {
            drawTextAt((openedInMatch ? strings[75] : null), 7,
                    3, false);
        }
        if (isKeyJustPressed(8208)) {
            int real = cursor + menuScroll;
            if ((cursor < 0) && (!openedInMatch)) {
                setScreen(53, 0);
                redrawCourt = true;
            } else if (pickedRow == -1) {
                if ((lineupMarks[real] == 0)
                        || ((lineupMarks[real] == 3)
                        && (real < 5))) {
                    pickedRow = real;
                    SoundPlayer.playSound(7);
                }
            } else if (real == pickedRow) {
                pickedRow = -1;
            } else if ((lineupMarks[real] == 0)
                    || (lineupMarks[real] == 4)) {
                byte src = (byte) real;
                byte dst = (byte) pickedRow;
                // rows below 5 are on court, the rest on the bench
                if ((src < 5) || (dst < 5)) {
                    if ((src < 5) && (dst < 5)) {
                        int cursorUnit = rosterActors[lineupOrder[real]].courtIndex;
                        int markedUnit = rosterActors[lineupOrder[pickedRow]].courtIndex;
                        units[cursorUnit].position = pickedRow;
                        units[markedUnit].position = real;
                        swapBytes(lineupOrder, real, pickedRow, 1);
                        swapBytes(lineupMarks, real, pickedRow, 1);
                    } else {
                        int benchRow;
                        int courtRow;
                        if (src < 5) {
                            benchRow = pickedRow;
                            courtRow = real;
                        } else {
                            courtRow = pickedRow;
                            benchRow = real;
                        }
                        if (openedInMatch) {
                            queueMessage(2, courtRow, benchRow, 0, 0);
                            if (src != dst) {
                                lineupMarks[benchRow] = 2;
                                lineupMarks[courtRow] = 1;
                            }
                        } else {
                            int courtUnit = rosterActors[lineupOrder[courtRow]].courtIndex;
                            rosterActors[lineupOrder[courtRow]].courtIndex = 100;
                            rosterActors[lineupOrder[benchRow]].courtIndex = courtUnit;
                            units[courtUnit].assign(lineupOrder[benchRow]);
                            swapBytes(lineupOrder, real, pickedRow, 1);
                            lineupMarks[benchRow] = 0;
                            lineupMarks[courtRow] = ((rosterActors[lineupOrder[courtRow]].injured ? (byte) 3
                                    : (byte) 0));
                        }
                    }
                }
                pickedRow = -1;
                SoundPlayer.playSound(7);
            }
            redrawAll = true;
        } else if (isKeyJustPressed(2097152)) {
            redrawCourt = true;
            if (!openedInMatch) {
                setScreen(53, 0);
            } else if (foulOutSubstitution) {
                if (canLeave) {
                    foulOutSubstitution = false;
                    if (deferredFoulUnit != -1) {
                        startSequence(3);
                        deferredFoulUnit = -1;
                    } else {
                        handleCommand(stoppagePlayer, 3);
                    }
                    dirtyFlags = 16;
                    screenId = 5;
                    baseTime = clockTime;
                    sceneTick = 50;
                }
            } else {
                setScreen(23, 0);
            }
        } else if (isKeyHeld(4100)) {
            homeFormation = ((homeFormation - 1 + 5) % 5);
        } else if (isKeyHeld(16392)) {
            homeFormation = ((homeFormation + 1) % 5);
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

    private static void handleOptionsScreen() {
        toggleCooldown--;
        drawScene(currentScene, true);
        if (currentScene == 8) {
            drawTextAt(strings[(124)], 8, 6, false);
        } else {
            if (((seasonDay != -1) || (saveData[(10)] == 1)
                    || (saveData[(6)] == 1) || (saveData[(7)] == 1)
                    || (saveData[(9)] == 1)) && (currentScene == 29)) {
                if (cursor == 2) {
                    paletteOverride = 1;
                }
                drawElement(currentScene, 16);
                paletteOverride = -1;
            }
            drawTextAt((saveData[(2)] == 1 ? null : strings[(62)]),
                    currentScene, 9, (cursor == 0));
            drawTextAt((soundOn ? null : strings[(62)]),
                    currentScene, 10, (cursor == 1));
            if (cursor != 2) {
                drawElement(currentScene, (11 + (cursor << 1)));
                drawElement(currentScene, (12 + (cursor << 1)));
            } else if ((seasonDay != -1)
                    || (saveData[(10)] == 1) || (saveData[(6)] == 1)
                    || (saveData[(7)] == 1) || (saveData[(9)] == 1)) {
                drawElement(currentScene, 17);
            }
        }
        if ((isKeyJustPressed(2105360))
                && (cursor == 2)
                && (currentScene == 29)) {
            if ((seasonDay != -1)
                    || (saveData[(10)] == 1) || (saveData[(6)] == 1)
                    || (saveData[(7)] == 1) || (saveData[(9)] == 1)) {
                setScreen(8, 1);
            }
        } else if ((!isKeyJustPressed(20492)
                && (!isKeyJustPressed(8208) || ((currentScene != 29) && (currentScene != 19))))
                || (toggleCooldown >= 0)) {
            if (isKeyJustPressed(2105360) && (currentScene == 8)) {
                if (cursor == 0) {
                    createSave();
                    syncSave(true);
                }
                setScreen(29, 0);
            } else if ((isKeyJustPressed(1048576)) && (currentScene != 8)) {
                if (openedInMatch) {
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
                soundOn = (!soundOn);
                toggleCooldown = 10;
                if (!soundOn) {
                    SoundPlayer.stopPlayer();
                }
            }
            if (cursor == 1) {
                SoundPlayer.playSound(7);
            }
        }
        if ((currentScene == 29)
                && (seasonDay == -1)
                && (saveData[(10)] != 1)
                && (saveData[(6)] != 1)
                && (saveData[(7)] != 1)
                && (saveData[(9)] != 1)) {
            visibleRows = 2;
        }
        handleNav();
    }

  private static String formatMessage(int index)  {
      String result = strings[index];
      int i = 0;
      int strLen = result.length();

      int teamA = homeTeam;
      int teamB = awayTeam;
      if (!userIsHome) {
          teamA = awayTeam;
          teamB = homeTeam;
      }

      // "~" followed by a code character is replaced by a team or player name
      while (i < strLen) {
          char c;
          if ((c = result.charAt(i)) == '~') {
              String replacement;
              if ((c = result.charAt(i + 1)) == '0') {
                  replacement = teamNames[teamA * 3];
              } else if (c == '1') {
                  replacement = teamNames[teamB * 3];
              } else if (c == '2') {
                  replacement = breakAfterWord(playerNames[homePlayerIndex]);
              } else if (c == '3') {
                  replacement = breakAfterWord(playerNames[awayPlayerIndex]);
              } else if (c == '8') {
                  // Player of the current side with the highest value in the first stat column
                  int teamOffset = userIsHome ? 0 : 1;
                  int base = userIsHome ? 0 : 15;
                  int bestSlot = 0;
                  short bestValue = 0;
                  for (int j = base; j < base + 15; j++) {
                      if (playerStats[j * 31] > bestValue) {
                          bestSlot = j - base;
                          bestValue = playerStats[j * 31];
                      }
                  }
                  replacement = breakAfterWord(playerNames[readShortBE(teamRosters[teamOffset], 12 + (bestSlot << 1))]);
              } else if (c == '6') {
                  replacement = teamNames[saveData[44] * 3];
              } else if (c == '7') {
                  replacement = breakAfterWord(playerNames[finalsMvp]);
              } else if (c == '9') {
                  replacement = new StringBuffer().append("").append(indexOfValue(homeTeam, 0, null) + 1).toString();
              } else if (c == 'A') {
                  replacement = breakAfterWord(playerNames[contestWinner]);
              } else {
                  replacement = "XXXX";
              }
              result = new StringBuffer().append(result.substring(0, i)).append(replacement).append(result.substring(i + 2)).toString();
              i--;
              strLen = strLen + replacement.length() - 2;
              i = i < 0 ? 0 : i;
          } else {
              i++;
          }
      }
      return result;
  }

  private static String breakAfterWord(String input) {
      if (input == null) {
        return "null";
      }
      int index = input.indexOf(' ');
      return index == -1 ? input : new StringBuffer()
              .append(input.substring(0, index + 1))
              .append("[")
              .append(input.substring(index + 1))
              .toString();
  }

  private static final void handleContestMenus() {
      int shownTeam = viewedTeam;
      int rowCount = teamSizes[shownTeam];
      if (currentScene != 4) {
        drawScene(currentScene, true);
      }
      if (currentScene == 4) {
          if (redrawAll) {
            beginBackdrop();
            drawScene(currentScene, true);
            drawTextAt(strings[149 + shownTeam / 5], 4, 5, false);
            drawTextAt(teamNames[shownTeam * 3], 4, 6, false);
            drawElement(4, 7);
            drawElement(4, 12);
            drawModuleElement(shownTeam, 4, 13, false);
            endBackdrop();
            redrawAll = false;
          }
          drawBackdrop();
          sceneTick++;
          selectionTick++;
          marqueeTick++;
          if (seasonContest) {
            drawTextAt(strings[320], 4, 46, false);
          } else {
            drawElement(4, 14);
            drawElement(4, 15);
            drawElement(4, 46);
          }
          swingWidth = 55;
          for (int row = 0; row < visibleRows; row++) {
              if (row + menuScroll >= rowCount) {
                break;
              }
              int listIndex;
              int playerIndex = firstPlayerOfTeam(shownTeam) + (listIndex = row + menuScroll);
              swingText = true;
              drawTextAt(playerNames[playerIndex], 4, row + 24, false);
              swingText = false;
              drawTextAt(positionLabels[rosterRecords[0][listIndex][0]], 4, row + 30, false);
          }
          swingTicks++;
          drawElement(4, 36);
          drawElement(4, 37);
          byte rating = rosterRecords[0][cursor + menuScroll][gameMode == 16 ? Actor.DUNK : Actor.THREE];
          int labelId = gameMode == 16 ? 129 : 127;
          drawTextAt(strings[labelId], 4, 39, false);
          paletteOverride = tierForRating(rating);
          drawTextAt(new StringBuffer().append("").append(rating).toString(), 4, 40, false);
          paletteOverride = -1;
          drawElement(4, 41);

          // bar width scales with the shown value (percent of the panel item)
          int panel = readPackedPair(4, 42);
          clipTo(graphics, panel & 0xffff, panel >> 16, (25 * rating) / 100, 4);
          drawElement(4, 42);
          clipTo(graphics, 0, 0, 128, 160);
          selectedActor.loadStats(rosterRecords[0][cursor + menuScroll]);
          selectedActor.shownAppearance = selectedActor.appearance;
          selectedActor.rosterIndex = cursor + menuScroll;
          paintPlayer(readPackedPair(4, 44), firstPlayerOfTeam(viewedTeam) + cursor + menuScroll);
          if (isKeyJustPressed(20492) && !seasonContest) {
            cursor = 0;
            menuScroll = 0;
            if (isKeyJustPressed(4100)) {
              viewedTeam = (viewedTeam + 30) - 1;
            } else {
              viewedTeam = viewedTeam + 1;
            }
            viewedTeam = viewedTeam % 30;
            openTeamScreen(viewedTeam, 4, 0);
            redrawAll = true;
          }
          handleNavWrap(rowCount);
          if (selectionTick == 0) {
            redrawAll = true;
          }
      } else if (currentScene == 46) {
        if ((visibleRows = saveData[14] + 1) > 5) {
          visibleRows = 5;
        }
        int secondSlotPos = readPackedPair(46, 12);
        int firstSlotPos = readPackedPair(46, 11);
        int slotStep = (secondSlotPos >> 16 & 0xffff) - (firstSlotPos >> 16 & 0xffff);
        for (int i = 0; i < 5; i++) {
          drawTextAt(null, 46, i + 11, i == cursor);
          paletteOverride = -1;
          offsetY = slotStep * i;
          if (i >= visibleRows) {
            drawElement(46, 17);
          } else if (i == saveData[16]) {
            drawElement(46, 16);
          }
          offsetY = 0;
        }
      } else if (currentScene == 44) {
        if ((visibleRows = saveData[15] + 1) > 8) {
          visibleRows = 8;
        }
        int secondSlotPos = readPackedPair(44, 15);
        int firstSlotPos = readPackedPair(44, 14);
        int slotStep = (secondSlotPos >> 16 & 0xffff) - (firstSlotPos >> 16 & 0xffff);
        int i = 0;
        while (i < 8) {
          drawTextAt(null, 44, i + 14, i == cursor);
          paletteOverride = -1;
          offsetY = slotStep * i;
          if (i >= visibleRows) {
            drawElement(44, 23);
          } else if (i == saveData[17]) {
            drawElement(44, 22);
          }
          offsetY = 0;
          i++;
        }
      }
      if (isKeyJustPressed(2105360)) {
        int startContest = 0;
        if (currentScene == 9) {
            if (cursor == 0) {
              gameMode = 8;
            } else if (cursor == 1) {
              gameMode = 16;
            }
            openTeamScreen(0, 4, 0);
        } else if (currentScene == 4) {
            homePlayerIndex = firstPlayerOfTeam(shownTeam) + cursor + menuScroll;
            if (gameMode == 16) {
              if (seasonContest) {
                contestLevel = difficulty == 0 ? 0 : difficulty == 1 ? 2 : 4;
                startContest = 1;
              } else {
                setScreen(46, 0);
              }
            } else if (seasonContest) {
              contestLevel = difficulty == 0 ? 0 : difficulty == 1 ? 3 : 7;
              startContest = 1;
            } else {
              setScreen(44, 0);
            }
        } else {
            contestLevel = cursor;
            startContest = 1;
        }
        if (startContest != 0) {
          tutorialStep = 0;
          loadStep = 0;
          if (gameMode == 8) {
              setScreen(25, 0);
              while ((awayPlayerIndex = pickContestPlayer(0)) == homePlayerIndex) ;
              if (!seasonContest && saveData[17] == contestLevel) {
                saveData[17] = 100;
                syncSave(true);
              }
              userIsHome = true;
          } else if (gameMode == 16) {
            while ((awayPlayerIndex = pickContestPlayer(1)) == homePlayerIndex) ;
            setScreen(saveData[10] == 0 ? 16 : 25, 0);
            if (!seasonContest && saveData[16] == contestLevel) {
              saveData[16] = 100;
              syncSave(true);
            }
            userIsHome = true;
          }
          homeTeam = teamOfPlayer(homePlayerIndex);
          awayTeam = teamOfPlayer(awayPlayerIndex);
        }
        SoundPlayer.playSound(7);

        return;
      }
      if (isKeyJustPressed(1048576)) {
          if (currentScene == 9) {
              setScreen(27, 0);
          } else if (currentScene == 4) {
              if (seasonContest) {
                openCalendar(playDay, 0);
                gameMode = 4;
                seasonContest = false;
              } else {
                setScreen(9, 0);
              }
          } else if (currentScene == 46 || currentScene == 44) {
              openTeamScreen(0, 4, 0);
          }
          resetInput();
          return;
      }
      if (currentScene != 4) {
        handleVerticalNav();
      }
  }

  private static int pickContestPlayer(int i) {
      byte[] array = Actor.opponentPoolA;
      if (i == 1) {
        array = Actor.opponentPoolB;
      }
      // entries are (group, offset) byte pairs
      int entry = !seasonContest && i == 1 && array.length >= (contestLevel << 1) + 1 << 1 ? RandomUtil.random(0, 2) + (contestLevel << 1)
              : RandomUtil.random(0, array.length / 2);
      return firstPlayerOfTeam(array[entry * 2]) + array[entry * 2 + 1];
  }

  private static final void drawBoxScore() {
    if (boxScoreMode != 0) {
      SoundPlayer.startSound(-1, true);
    }
    drawScene(32, true);
    drawTextAt(teamNames[boxScoreTeam * 3], 32, 5, false);
    drawModuleElement(boxScoreTeam, 32, 6, false);
    if (gameMode == 4) {
      drawTextAt(formatDate(playDay), 32, 8, false);
    }
    int ownTeam = currentTeam;
    int otherTeam = currentTeam == homeTeam ? awayTeam : homeTeam;
    int side = boxScoreTeam == homeTeam ? 0 : 1;
    drawTextAt(teamNames[otherTeam * 3 + 1], 32, 10, false);
    drawTextAt(teamNames[ownTeam * 3 + 1], 32, 11, false);
    int stat = getTeamScore(0, otherTeam == homeTeam);
    drawTextAt(new StringBuffer().append("").append(stat).toString(), 32, 12, false);
    stat = getTeamScore(0, ownTeam == homeTeam);
    drawTextAt(new StringBuffer().append("").append(stat).toString(), 32, 13, false);
    int secondRowPos = readPackedPair(32, 21);
    int firstRowPos = readPackedPair(32, 18);
    int rowStep = (secondRowPos >> 16 & 0xffff) - (firstRowPos >> 16 & 0xffff);
    swingTicks++;
    int nameIndex;
    for (int row = 0; row + boxScoreScroll < teamSizes[boxScoreTeam] && row < 5; row++) {
      if ((row + boxScoreScroll) % 2 == 1) {
        paletteOverride = 4;
      }
      nameIndex = row + boxScoreScroll;
      int rosterSlot = lineupOrder[nameIndex + (side == 0 ? 0 : 15)] - (side == 0 ? 0 : 15);
      nameIndex = readShortBE(teamRosters[side], 12 + (rosterSlot << 1));
      offsetY = row * rowStep;
      swingWidth = 45;
      swingText = true;
      drawTextAt(playerNames[nameIndex], 32, 18, false);
      swingText = false;
      for (int j = 0; j < 2 && j + columnOffset < 11; j++) {
        paletteOverride = -1;
        if (row == 0) {
          drawTextAt(strings[426 + columnOffset + j], 32, j + 15, false);
        }
        if ((row + boxScoreScroll) % 2 == 1) {
          paletteOverride = 4;
        }
        String s = "";
        int statIndex = j + columnOffset;
        if (statIndex == 0) {
          // value in seconds shown as minutes with one decimal, rounded
          int seconds = getPlayerMatchStat(7, rosterSlot, side == 0);
          int mm = seconds / 60;
          int tenths = seconds % 60 / 6 + (seconds % 6 > 2 ? 1 : 0);
          if (tenths >= 10) {
            mm++;
            tenths = 0;
          }

          s = new StringBuffer()
                  .append(s)
                  .append(mm)
                  .append(".")
                  .append(tenths)
                  .toString();
        } else if (statIndex >= 1 && statIndex <= 3) {
          s = new StringBuffer()
                  .append(s)
                  .append(getPlayerMatchStat(9 + (statIndex - 1 << 1), rosterSlot, side == 0))
                  .append("-")
                  .append(getPlayerMatchStat(8 + (statIndex - 1 << 1), rosterSlot, side == 0))
                  .toString();
        } else if (statIndex == 10) {
          s = new StringBuffer().append(s).append(getPlayerMatchStat(0, rosterSlot, side == 0)).toString();
        } else {
          s = new StringBuffer().append(s).append(getPlayerMatchStat(statIndex + 14 - 4, rosterSlot, side == 0)).toString();
        }
        drawTextAt(s, 32, j + 19, false);
        paletteOverride = -1;

        if (row == 0) {
          s = "";
          if (statIndex >= 1 && statIndex <= 3) {
            s = new StringBuffer()
                    .append(s)
                    .append(teamStats[side * 31 + 9 + (statIndex - 1 << 1)])
                    .append("-")
                    .append(teamStats[side * 31 + 8 + (statIndex - 1 << 1)])
                    .toString();
          } else if (statIndex == 10) {
            s = new StringBuffer().append(s).append(teamStats[side * 31]).toString();
          } else if (statIndex != 0) {
            s = new StringBuffer()
                    .append(s)
                    .append(teamStats[side * 31 + 14 + statIndex - 4])
                    .toString();
          }
          drawTextAt(s, 32, j + 28, false);

          s = "";
          if (statIndex >= 1 && statIndex <= 3 && teamStats[side * 31 + 8 + (statIndex - 1 << 1)] != 0) {
            int avg = teamStats[side * 31 + 9 + (statIndex - 1 << 1)] * 1000 / teamStats[side * 31 + 8 + (statIndex - 1 << 1)];
            s = new StringBuffer()
                    .append(s)
                    .append(avg / 10)
                    .append(".")
                    .append(avg % 10)
                    .toString();
          }
          drawTextAt(s, 32, j + 30, false);
        }

      }
    }

    offsetY = 0;
    if (boxScoreScroll > 0) {
      drawElement(32, 24);
    }
    if (boxScoreScroll < teamSizes[boxScoreTeam] - 5) {
      drawElement(32, 25);
    }
    if (columnOffset > 0) {
      drawElement(32, 22);
    }
    if (columnOffset + 2 < 11) {
      drawElement(32, 23);
    }
    if (boxScoreMode == 0) {
      drawElement(32, 4);
    } else {
      drawElement(32, 3);
    }
    if (isKeyJustPressed(2105360) && (boxScoreMode == 2 || boxScoreMode == 1)) {
        SoundPlayer.playSound(7);
        if (boxScoreMode == 2) {
            resolvePendingAwards();
            selectedActor.loadStats(rosterRecords[0][playerOfGame]);
            selectedActor.shownAppearance = selectedActor.appearance;
            selectedActor.rosterIndex = playerOfGame;
            SoundPlayer.stopSound();
            setScreen(0, 0);
        } else {
            if (boxScoreMode == 1) {
                SoundPlayer.stopSound();
                dirtyFlags |= 0x10;
                startSequence(2);
                screenId = 5;
                dirtyFlags |= 16;
            }
        }
    } else if (isKeyJustPressed(1048576) && boxScoreMode == 0) {
        setScreen(23, 0);
        SoundPlayer.stopSound();
    } else if (isKeyJustPressed(262144)) {
        boxScoreTeam = boxScoreTeam == homeTeam ? awayTeam : homeTeam;
    } else if (isKeyJustPressed(1025)) {
      boxScoreScroll = boxScoreScroll > 0 ? boxScoreScroll - 1 : 0;
    } else if (isKeyJustPressed(65538)) {
      boxScoreScroll = boxScoreScroll < teamSizes[boxScoreTeam] - 5 ? boxScoreScroll + 1 : teamSizes[boxScoreTeam] - 5;
    } else if (isKeyJustPressed(4100)) {
      columnOffset = columnOffset > 0 ? columnOffset - 1 : 0;
    } else if (isKeyJustPressed(16392)) {
      columnOffset = columnOffset + 2 < 11 ? columnOffset + 1 : 9;
    }
 }

 static void adjustStat(int unit, int statIdx, int delta) {
    if (unit != -1) {
      if (statIdx == 0) {
        if (units[unit].teamA) {
          lastHomeScore = teamStats[0];
        } else {
          lastAwayScore = teamStats[31];
        }
        teamStats[period + 1 + (units[unit].teamA ? 0 : 31)] += delta;
        playerStats[period + 1 + (units[unit].teamA ? units[unit].rosterIndex : units[unit].rosterIndex + 15) * 31] += delta;
      }
      teamStats[statIdx + (units[unit].teamA ? 0 : 31)] += delta;
      playerStats[(units[unit].teamA ? units[unit].rosterIndex : units[unit].rosterIndex + 15) * 31 + statIdx] += delta;
    }
 }

 private static int getTeamScore(int i, boolean flag) {
    return teamStats[flag ? 0 : 31];
 }

 private static int getPlayerMatchStat(int statIdx, int playerIdx, boolean isHome) {
    return playerStats[((isHome ? 0 : 15) + playerIdx) * 31 + statIdx];
 }

 private static void drawAfterMatchScreen() {
      if (currentScene == 45) {
        drawDayResults(playDay, homeTeam);
      } else {
        drawScene(0, currentScene == 0);
        int nameIndex = readShortBE(teamRosters[0], 12 + (playerOfGame << 1));
        drawTextAt(playerNames[nameIndex], 0, 5, false);
        drawModuleElement(homeTeam, 0, 24, false);
        String s = null;
        for (int statIndex = 0; statIndex <= 9; statIndex++) {
          if (statIndex == 0) {
            s = new StringBuffer().append("").append(getPlayerMatchStat(0, playerOfGame, true)).toString();
          } else if (statIndex >= 1 && statIndex <= 3) {
            s = new StringBuffer()
                    .append("")
                    .append(getPlayerMatchStat(9 + (statIndex - 1 << 1), playerOfGame, true))
                    .append("-")
                    .append(getPlayerMatchStat(8 + (statIndex - 1 << 1), playerOfGame, true))
                    .toString();
          } else {
            s = new StringBuffer()
                    .append("")
                    .append(playerStats[playerOfGame * 31 + 14 + statIndex - 4])
                    .toString();
          }
          drawTextAt(s, 0, statIndex + 15, false);
        }
        paintPlayer(readPackedPair(0, 26), nameIndex);
        if (currentScene == 54) {
            drawScoreMessage();
        }
      }

      if (isKeyJustPressed(2105360)) {
        boolean closeMatch = true;
        if (gameMode == 4) {
          if (currentScene != 45 && getDayGames(playDay, false).length / 4 != 1) {
            setScreen(45, 0);
            closeMatch = false;
          } else {
            playDay = seasonDay;
            if (seasonDay > regularSeasonDays) {
              viewedRound = roundAdvanced ? playoffRound - 1 : playoffRound;
              setScreen(48, findBracketSlot(viewedRound, homeTeam));
              screenId = 44;
            } else if (seasonDay == regularSeasonDays) {
              setScreen(38, homeTeam / 15);
            } else {
              continueSeason(2);
            }
          }
        }
        if (closeMatch) {
          SoundPlayer.stopSound();
          if (gameMode != 4) {
            setScreen(27, 0);
          }
          rosterRecords = null;
          teamRosters = null;
          teamStats = null;
          playerStats = null;
          lineupOrder = null;
          lineupMarks = null;
        }

      }

  }

  private static int chooseBestPlayer(int team, boolean useExternalStats, boolean applyCounters) {
      int bestPlayer = -1;
      int numPlayers = teamSizes[team];
      if (useExternalStats) {
          loadTeams(team, -1, false);

          int[] playerScores = new int[10];

          for (int i = 0; i < 5; i++) {
              playerScores[(i << 1)] = i;
              for (int j = 0; j < 7; j++) {
                  playerScores[(i << 1) + 1] += rosterRecords[0][i][j + 4];
              }
          }

          int[] randomScores = new int[5];
          for (int i = 0; i < 5; i++) {
              randomScores[i] = RandomUtil.random(0, randomWeights[i]);
          }

          int maxRandom = 0;
          int tempPlayer;
          int tempScore;

          // picks a rank by weighted draw while sorting the players by total score
          for (int i = 0; i < 5; i++) {
              if (randomScores[i] > maxRandom) {
                  maxRandom = randomScores[i];
                  bestPlayer = i;
              }

              for (int j = i + 1; j < 5; j++) {
                  if (playerScores[j * 2 + 1] > playerScores[i * 2 + 1]) {
                      tempPlayer = playerScores[i * 2];
                      tempScore = playerScores[i * 2 + 1];

                      playerScores[i * 2] = playerScores[j * 2];
                      playerScores[i * 2 + 1] = playerScores[j * 2 + 1];

                      playerScores[j * 2] = tempPlayer;
                      playerScores[j * 2 + 1] = tempScore;
                  }
              }
          }

          bestPlayer = playerScores[bestPlayer * 2];
      } else {
          int[] playerScores = new int[numPlayers << 1];

          for (int i = 0; i < numPlayers; i++) {
              playerScores[i * 2] = i;
              playerScores[i * 2 + 1] = getPlayerMatchStat(0, i, true);
              playerScores[i * 2 + 1] += (getPlayerMatchStat(15, i, true) << 1);
              playerScores[i * 2 + 1] += (getPlayerMatchStat(18, i, true) * 3);
              playerScores[i * 2 + 1] += (getPlayerMatchStat(17, i, true) << 1);
              playerScores[i * 2 + 1] -= (getPlayerMatchStat(19, i, true) << 1);
          }

          int maxScore = -1;
          for (int i = 0; i < numPlayers; i++) {
              if (playerScores[i * 2 + 1] > maxScore) {
                  maxScore = playerScores[i * 2 + 1];
                  bestPlayer = i;
              }
          }
      }

      if (applyCounters) {
          saveData[137 + computeDateField(seasonDay, 3)] = (byte)bestPlayer;
          saveData[bestPlayer + 148] += 1;
      }

      return bestPlayer;
  }

	// Performs one step of the start-up loading sequence per call.
	private static void loadStartup()
	{
		if (loadStep == -1)
		{
			drawBox(0, -1, 0, 0, 128, 160);
		}
		else if (loadStep == 0)
		{
			try
			{
				clipTop = 0;
				clipBottom = 160;
				backdropHeight = (viewTileRows = (short) (160 + 8 - 1 >> 3)) + 1 << 3;
				gcAndYield();
			}
			catch (Exception e) {}
			syncSave(false);
			if (saveData[44] >= 0)
			{
				resetSeason(true);
				syncSave(true);
			}
			strings = loadStrings("/0str.bin");
			adjustTextMarkers();
			// the string table names its own language
			String lang;
			language = (lang = strings[60]).equals("FR") ? 1
					: lang.equals("IT") ? 2
					: lang.equals("DE") ? 3
					: lang.equals("SP") ? 4
					: lang.equals("PT") ? 5
					: lang.equals("BR") ? 6
					: lang.equals("TR") ? 7
					: lang.equals("PL") ? 8 : lang.equals("RU") ? 9 : lang.equals("JP") ? 10 : lang.equals("CZ") ? 11 : 0;
			saveData[5] = (byte) language;
			sprites = new Sprite[39];
			openResource(strings[0]);
			sprites[22] = new Sprite(readResource(0));
			sprites[22].buildCache(0, 0, -1, -1, true);
			new Actor(0, 0);
			drawBox(0, -1, 0, 0, 128, 160);
		}
		else if (loadStep >= 51 && loadStep < 59)
		{
			if (loadStep == 51)
			{
				loadSound(-1);
			}
			loadSound(loadStep - 50 - 1);
		}
		else if (loadStep == 59)
		{
			openResource(strings[31]);
			sprites[11] = new Sprite(readResource(0));
			sprites[11].loadPalette(strings[31], 6, true);
			sprites[11].finishLoading();
			new GameState(0, 0);
		}
		else if (loadStep == 60)
		{
			sceneOffsets = new short[56];
			try
			{
				DataInputStream stream;
				int totalSize;
				layoutData = new byte[(totalSize = (stream = openResource(strings[45])).readUnsignedShort()) - 112];
				for (int k = 0; k < 56; k++)
				{
					sceneOffsets[k] = (short) stream.readUnsignedShort();
				}
				stream.read(layoutData, 0, totalSize - 112);
				closeResource();
			}
			catch (Exception e) {}
			openResource(strings[47]);
			sprites[23] = new Sprite(readResource(0));
			sprites[23].buildCache(0, 0, -1, -1, true);
		}
		else if (loadStep == 61)
		{
			openResource(strings[49]);
			sprites[24] = new Sprite(readResource(0));
			sprites[24].buildCache(0, 0, -1, -1, true);
			openResource(strings[46]);
			byte[] data = readResource(0);
			seasonDay = readShortBE(saveData, 37);
			int offset = 0;
			int entry = 0;
			int pairIndex = 0;
			regularSeasonDays = readUShortBE(data, 0);
			offset += 2;
			totalSeasonDays = readUShortBE(data, 2) + regularSeasonDays;
			offset += 2;
			scheduleIndex = new short[totalSeasonDays << 1];
			scheduleTeams = new byte[2676];
			playoffScheduleCopy = new byte[210];
			roundStartDays = new int[4];
			int round = -1;
			int inPlayoffs = 0;
			// each entry: a length byte followed by that many (x, y) pairs; extra entries store only x
			while (offset < data.length - 1)
			{
				byte length = data[offset++];
				scheduleIndex[entry << 1] = (short) length;
				scheduleIndex[(entry << 1) + 1] = (short) (pairIndex << 1);
				for (int k = 0; k < length; k++)
				{
					scheduleTeams[pairIndex + k << 1] = data[offset++];
					if (inPlayoffs == 0)
					{
						scheduleTeams[(pairIndex + k << 1) + 1] = data[offset++];
					}
					else
					{
						scheduleTeams[(pairIndex + k << 1) + 1] = -1;
						if ((scheduleTeams[pairIndex + k << 1] & 3) > round)
						{
							round++;
							int start;
							for (start = entry; scheduleIndex[start - 1 << 1] == 0; start--) {}
							roundStartDays[round] = start;
						}
					}
					if (scheduleTeams[pairIndex + k << 1] == -2 && scheduleTeams[(pairIndex + k << 1) + 1] == -2)
					{
						threePointContestDay = entry;
					}
					else if (scheduleTeams[pairIndex + k << 1] == -3 && scheduleTeams[(pairIndex + k << 1) + 1] == -3)
					{
						dunkContestDay = entry;
					}
					else if (scheduleTeams[pairIndex + k << 1] == 31 && scheduleTeams[(pairIndex + k << 1) + 1] == 30)
					{
						allStarGameDay = entry;
					}
				}
				pairIndex += length;
				entry++;
				if (entry == regularSeasonDays)
				{
					inPlayoffs = 1;
				}
			}
			System.arraycopy(scheduleTeams, scheduleIndex[(regularSeasonDays << 1) + 1], playoffScheduleCopy, 0, playoffScheduleCopy.length);
			System.arraycopy(saveData, 77, standingsOrder, 0, 30);
			if (seasonDay >= regularSeasonDays)
			{
				updatePlayoffs(true);
			}
		}
		else if (loadStep != 62)
		{
			if (loadStep == 63)
			{
				openResource(strings[32]);
				sprites[19] = new Sprite(readResource(0));
				sprites[19].buildCache(0, 0, -1, -1, true);
				openResource(strings[25]);
				sprites[18] = new Sprite(readResource(0));
				sprites[18].buildCache(0, 0, -1, -1, true);
				openResource(strings[54]);
				sprites[37] = new Sprite(readResource(0));
				sprites[37].buildCache(0, 0, -1, -1, true);
			}
			else if (loadStep >= 133)
			{
				loadStep = -1;
				screenId = 2;
				setScreen(8, 1);
				delayFrames = 5;
			}
		}
		if (loadStep >= 1)
		{
			drawBox(16777215, -1, 0, 0, 128, 160);
			drawSpriteFrame(22, 1, loadStep >= 50 ? 49 : loadStep - 1, 64, 80, 0, 0);
			if (loadStep >= 50)
			{
				try
				{
					int frame = min(loadStep - 50, sprites[22].getFrameCount(2) - 1);
					drawSpriteFrame(22, 2, frame, 64, 80, 0, 0);
					drawSpriteFrame(22, 3, frame, 64, 80, 0, 0);
				}
				catch (Exception e) {}
			}
			if (loadStep >= 50 && loadStep < 73)
			{
				drawBox(-1, 0, 23, 124, 82, 4);
				drawBox(16711680, -1, 24, 125, 80 * (loadStep - 50 + 1) / 23, 2);
			}
			else if (loadStep >= 73)
			{
				drawScene(1, true);
				if (loadStep == 74)
				{
					freeSprite(22);
				}
				else if (loadStep == 75)
				{
					try
					{
						introImage = Image.createImage("/splash.png");
					}
					catch (Exception e) {}
				}
			}
		}
		loadStep++;
	}

	// Performs one step of the menu loading sequence per call.
	private static void loadMenu()
	{
		if (loadStep != 0)
		{
			if (loadStep == 1)
			{
				playerNames = loadStrings(strings[39]);
				teamNames = loadStrings(strings[44]);
			}
			else if (loadStep != 2 && loadStep != 3 && loadStep != 4)
			{
				if (loadStep == 5)
				{
					openResource(strings[51]);
					sprites[33] = new Sprite(readResource(0));
					for (int palette = 0; palette < 3; palette++)
					{
						sprites[33].buildCache(palette, 0, -1, -1, palette == 2);
					}
				}
				else if (loadStep == 6)
				{
					openResource(strings[21]);
					sprites[31] = new Sprite(readResource(0));
					sprites[31].buildCache(0, 0, -1, -1, true);
				}
				else if (loadStep == 7)
				{
					loadAvatarSprites();
				}
				else if (loadStep == 8)
				{
					openResource(strings[5]);
					playerRecords = readResource(0);
					openResource(strings[40]);
					playerInfo = readResource(0);
				}
				else if (loadStep == 9)
				{
					openResource(strings[4]);
					teamRecords = readResource(0);
					try
					{
						DisplayHelper.init(game, GloftNBA10.display, 128, 160);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (loadStep >= 12)
				{
					dunkMarkX = new int[5];
					dunkMarkY = new int[5];
					for (int k = 10; k <= 14; k++)
					{
						int pos = readPackedPair(10, k);
						dunkMarkX[k - 10] = pos & 0xffff;
						dunkMarkY[k - 10] = pos >> 16 & 0xffff;
					}
					courtSpots = new int[20];
					for (int k = 0; k < 10; k++)
					{
						int pos = readPackedPair(26, k + 0);
						courtSpots[k << 1] = (pos & 0xffff) << 8;
						courtSpots[(k << 1) + 1] = (pos >> 16 & 0xffff) << 8;
					}
					dunkStartSpots = new int[10];
					for (int k = 0; k <= 4; k++)
					{
						int pos = readPackedPair(11, k);
						dunkStartSpots[k << 1] = (pos & 0xffff) << 8;
						dunkStartSpots[(k << 1) + 1] = (pos >> 16 & 0xffff) << 8;
					}
					loadStep = -1;
					screenId = 29;
					SoundPlayer.startSound(5, false);
					delayFrames = 5;
				}
			}
		}
		if (loadStep >= 0)
		{
			drawScene(25, true);
			if (hintIndex < 328)
			{
				hintIndex = 328 + RandomUtil.random(0, 21) % 7;
			}
			drawTextAt(strings[hintIndex], 25, 4, false);
			drawLoadingBar(loadStep * 100 / 11);
		}
		loadStep++;
		yieldThread();
		gcAndYield();
	}

	// Replaces the "|1" markers of strings 350 to 363 with "|2".
	private static void adjustTextMarkers()
	{
		for (int index = 350; index <= 363; index++)
		{
			StringBuffer buffer = new StringBuffer("");
			int length = strings[index].length();
			for (int k = 0; k < length; k++)
			{
				if (strings[index].charAt(k) == '|' && strings[index].charAt(k + 1) == '1')
				{
					buffer.append('|');
					buffer.append('2');
					k++;
				}
				else
				{
					buffer.append(strings[index].charAt(k));
				}
			}
			strings[index] = buffer.toString();
		}
	}

	// Draws five bar cells, each standing for 20 percent; the current cell is drawn partially.
	private static void drawLoadingBar(int percent)
	{
		int fullCells = percent / 20;
		int partial = percent % 20;
		int frame = readElementFrame(25, 12);
		for (int cell = 0; cell < 5; cell++)
		{
			int pos = readPackedPair(25, cell + 7);
			if (cell < fullCells)
			{
				drawModuleElement(frame, 25, cell + 7, false);
			}
			else
			{
				drawElement(25, cell + 7);
				if (cell == fullCells && partial != 0)
				{
					clipTo(graphics, pos & 0xffff, pos >> 16 & 0xffff, partial * 10 / 20, 11);
					drawModuleElement(frame, 25, cell + 7, false);
					clipTo(graphics, 0, 0, 128, 160);
				}
			}
		}
	}

	// Performs one step of the match loading sequence per call.
	private static void loadMatch()
	{
		if (screenId == 4 && !resumePending)
		{
			if (loadStep == 0)
			{
				releaseMenu();
				loadTeams(homeTeam, awayTeam, false);
				teamRecords = null;
				playerRecords = null;
			}
			else if ((loadStep < 1 || loadStep > 1 + loadingExtra) && loadStep != 1 + loadingExtra + 1)
			{
				if (loadStep == 1 + loadingExtra + 2)
				{
					try
					{
						courtPaletteIndex = gameMode == 32 ? homeTeam % 30 : isSpecialState() ? specialCourtTeam : userIsHome ? homeTeam % 30 : awayTeam % 30;
						DataInputStream stream = openResource(strings[1]);
						byte[] data = new byte[46686];
						stream.read(data, 0, data.length);
						closeResource();
						tileImageA = buildImage(data, courtPaletteIndex);
					}
					catch (Exception e) {}
				}
				else if (loadStep == 1 + loadingExtra + 3)
				{
					try
					{
						DataInputStream stream = openResource(strings[2]);
						byte[] data = new byte[46686];
						stream.read(data, 0, data.length);
						closeResource();
						tileImageB = buildImage(data, courtPaletteIndex);
						tileColumnsA = tileImageA.getWidth() / 8;
						tileColumnsB = tileImageB.getWidth() / 8;
						lastTileEndX = -1;
						lastTileX = -1;
						lastTileEndY = -1;
						lastTileY = -1;
					}
					catch (Exception e) {}
				}
				else if (loadStep == 1 + loadingExtra + 4)
				{
					try
					{
						openResource(strings[3]);
						mapTiles = readResource(0);
						mapWidth = readShortBE(mapTiles, 0);
						mapHeight = readShortBE(mapTiles, 2);
						System.arraycopy(mapTiles, 4, mapTiles, 0, mapTiles.length - 4);
					}
					catch (Exception e) {}
				}
				else if (loadStep >= 1 + loadingExtra + 5 && loadStep <= 1 + loadingExtra + 13)
				{
					int step = loadStep - (1 + loadingExtra + 5);
					if (step == 0)
					{
						openResource(strings[6]);
						sprites[0] = new Sprite(readResource(0));
						sprites[0].paletteCount = 4;
						sprites[0].moduleCount = 169;
						sprites[0].buildCache(0, 0, -2, -1, false);
					}
					else if (step == 1)
					{
						keepStreamOpen = true;
						openResource(strings[7]);
						sprites[1] = new Sprite(readResource(0));
						sprites[1].buildCache(0, 0, 7, -1, false);
					}
					else if (step == 2)
					{
						sprites[0].copyImages(1, 0, 7, 0);
						sprites[0].buildCache(1, 0, -2, 0, false);
						sprites[0].buildCache(2, 0, -2, 0, false);
						sprites[0].buildCache(3, 0, -2, 0, false);
					}
					else if (step == 3)
					{
						applyFirstKitPalette(true, 0);
						applySecondKitPalette(true, 0);
					}
					else if (step == 4)
					{
						openResource(strings[7]);
						byte[] data = readResource(3);
						sprites[0].moduleImages[0 * sprites[0].moduleCount + 2] = buildImage(data, 0);
						sprites[0].moduleImages[1 * sprites[0].moduleCount + 2] = buildImage(data, 1);
						applyFirstKitPalette(false, 0);
						applySecondKitPalette(false, 0);
					}
					else if (step == 5)
					{
						sprites[0].copyImages(0, 340, 340, 2);
						sprites[0].copyImages(0, 509, 509, 171);
					}
				}
				else if (loadStep >= 1 + loadingExtra + 14 && loadStep <= 1 + loadingExtra + 22)
				{
					int step = loadStep - (1 + loadingExtra + 14);
					keepStreamOpen = false;
					if (step == 4)
					{
						openResource("/score_font.bin");
						sprites[35] = new Sprite(readResource(0));
						sprites[35].buildCache(0, 0, -1, -1, true);
						openResource("/time_font.bin");
						sprites[34] = new Sprite(readResource(0));
						sprites[34].loadPalette("/time_font.bin", 2, true);
						openResource(strings[12]);
						sprites[7] = new Sprite(readResource(0));
						sprites[7].buildCache(0, 0, -1, -1, true);
					}
					else if (step == 5)
					{
						openResource(strings[13]);
						sprites[8] = new Sprite(readResource(0));
						sprites[8].buildCache(0, 0, -1, -1, true);
						sprites[8].copyImages(7, 6, 6, 7);
						openResource("/vs.bin");
						sprites[36] = new Sprite(readResource(0));
						sprites[36].buildCache(0, 0, -1, -1, true);
						sprites[36].flags = 10002;
					}
					else if (step == 2)
					{
						openResource(strings[30]);
						sprites[21] = new Sprite(readResource(0));
						sprites[21].buildCache(0, 0, -1, -1, true);
						openResource(strings[15]);
						sprites[10] = new Sprite(readResource(0));
						sprites[10].loadPalette(strings[15], 1, true);
					}
					else if (step == 3)
					{
						openResource(strings[17]);
						sprites[12] = new Sprite(readResource(0));
						sprites[12].loadPalette(strings[17], 2, true);
						if (sprites[13] == null)
						{
							openResource(strings[18]);
							sprites[13] = new Sprite(readResource(0));
							sprites[13].buildCache(0, 0, -1, -1, true);
							// share the sprite data of sprite 19
							Sprite source = sprites[19];
							Sprite target = sprites[13];
							target.modules = source.modules;
							target.frameModuleCounts = source.frameModuleCounts;
							target.frameModules = source.frameModules;
							target.frameCounts = source.frameCounts;
							target.animFrames = source.animFrames;
							target.moduleImages = source.moduleImages;
							target.moduleOffsets = source.moduleOffsets;
							target.frameOffsets = source.frameOffsets;
							target.animOffsets = source.animOffsets;
						}
					}
					else if (step == 1)
					{
						openResource(strings[19]);
						sprites[14] = new Sprite(readResource(0));
						sprites[14].loadPalette(strings[19], 1, true);
					}
					else if (step == 0)
					{
						openResource("/logo_small.bin");
						sprites[31] = new Sprite(readResource(0));
						sprites[31].buildCache(0, homeTeam, homeTeam, -1, false);
						sprites[31].buildCache(0, awayTeam, awayTeam, -1, false);
						Sprite logo;
						int palette;
						if (isSpecialState())
						{
							logo = sprites[31];
							palette = specialLogoPalette;
						}
						else
						{
							logo = sprites[31];
							palette = userIsHome ? homeTeam : awayTeam;
						}
						logo.setPalette(palette);
						sprites[31].finishLoading();
					}
					else if (step == 6)
					{
						openResource(strings[24]);
						sprites[17] = new Sprite(readResource(0));
						sprites[17].buildCache(0, 0, -1, -1, true);
					}
					else if (step == 7 && (gameMode == 8 || gameMode == 16))
					{
						openResource(strings[28]);
						sprites[20] = new Sprite(readResource(0));
						sprites[20].buildCache(0, 0, -1, -1, true);
					}
					gcAndYield();
				}
				else if (loadStep == 1 + loadingExtra + 23)
				{
					initMatch();
				}
				else if (loadStep == 1 + loadingExtra + 24)
				{
					createPlayers();
					createEntities();
				}
				else if (loadStep == 1 + loadingExtra + 25)
				{
					startPeriod();
					setupPhase();
					(selectedActor = new Actor(0, 1)).loadStats(rosterRecords[0][0]);
					selectedActor.shownAppearance = selectedActor.appearance;
					selectedActor.fatigue = 0;
				}
			}
			gcAndYield();
			loadStep++;
		}
	}

	private static void loadSound(int index)
	{
		if (index == -1)
		{
			SoundPlayer.resetSoundData();
			return;
		}
		SoundPlayer.loadSound(index);
	}

	private static byte[] getTeamRecord(int team)
	{
		byte[] record = new byte[19];
		System.arraycopy(teamRecords, team * 19, record, 0, 19);
		return record;
	}

	private static byte[] getPlayerRecord(int player)
	{
		byte[] record = new byte[12];
		System.arraycopy(playerRecords, player * 12, record, 0, 12);
		return record;
	}

	private static int firstPlayerOfTeam(int team)
	{
		int sz = 0;
		for (int i = 0; i < team; i++)
		{
			sz += teamSizes[i];
		}
		return sz;
	}

	private static int teamOfPlayer(int player)
	{
		int g = 0;
		while (player >= 0)
		{
			if ((player -= teamSizes[g]) < 0)
			{
				return g;
			}
			g++;
		}
		return -1;
	}

	private static int indexInTeam(int player)
	{
		return player - firstPlayerOfTeam(teamOfPlayer(player));
	}

	// Returns one field of a player's info row as display text, in imperial or metric units.
	private static String getPlayerInfoText(int player, int field)
	{
		if (playerInfo == null)
		{
			return null;
		}
		int index = player * 10 + field;
		if (field == 4)
		{
			return new StringBuffer().append("").append(playerInfo[index]).toString();
		}
		if (field == 5)
		{
			return infoPositionLabels[playerInfo[index]];
		}
		if (field == 0)
		{
			return strings[460 + playerInfo[index]];
		}
		if (field == 6)
		{
			byte feet = playerInfo[index];
			byte inches = playerInfo[index + 1];
			if (language == 0)
			{
				return new StringBuffer().append("").append(feet).append("'").append(inches).append("\"").toString();
			}
			int millimetres;
			int centimetres = (millimetres = (feet * 12 + inches) * 254 / 10) / 10 + (millimetres % 10 > 4 ? 1 : 0);
			return new StringBuffer().append("").append(centimetres / 100).append(",").append(centimetres % 100 < 10 ? "0" : "")
					.append(centimetres % 100).append(" M").toString();
		}
		if (field == 8)
		{
			int pounds = readUShortBE(playerInfo, index);
			if (language == 0)
			{
				return new StringBuffer().append("").append(pounds).append(" LBS").toString();
			}
			long scaled;
			int kilos = (int) ((scaled = pounds * 4536 / 100) / 10L + (scaled % 10L > 4L ? 1 : 0));
			String separator = ",";
			String unit = " KG";
			if (language == 9)
			{
				unit = " KG";
			}
			return new StringBuffer().append("").append(kilos / 10).append(separator).append(kilos % 10).append(unit).toString();
		}
		if (field == 1)
		{
			return formatDate(playerInfo[index + 2] + 1900, playerInfo[index], playerInfo[index + 1]);
		}
		return null;
	}

	private static void loadTeams(int home, int away, boolean reload)
	{
		teamRosters = new byte[2][42];
		rosterRecords = new byte[2][15][12];
		if (home >= 0 && home <= 32)
		{
			System.arraycopy(getTeamRecord(home), 0, teamRosters[0], 0, 12);
			for (int k = 0; k < teamSizes[home]; k++)
			{
				int player = firstPlayerOfTeam(home) + k;
				rosterRecords[0][k] = getPlayerRecord(player);
				writeShortBE(teamRosters[0], 12 + (k << 1), player);
			}
		}
		if (away >= 0 && away <= 32)
		{
			System.arraycopy(getTeamRecord(away), 0, teamRosters[1], 0, 12);
			for (int k = 0; k < teamSizes[away]; k++)
			{
				int player = firstPlayerOfTeam(away) + k;
				rosterRecords[1][k] = getPlayerRecord(player);
				writeShortBE(teamRosters[1], 12 + (k << 1), player);
			}
			if (gameMode == 16)
			{
				rosterRecords[0][0] = getPlayerRecord(homePlayerIndex);
				rosterRecords[1][0] = getPlayerRecord(awayPlayerIndex);
				return;
			}
			if (gameMode == 8)
			{
				rosterRecords[0][0] = getPlayerRecord(homePlayerIndex);
				return;
			}
			// scale the opponents' skills by difficulty
			for (int k = 0; k < 15; k++)
			{
				for (int stat = 4; stat <= 11; stat++)
				{
					rosterRecords[1][k][stat] = (byte) (rosterRecords[1][k][stat] * Actor.difficultyPercent[difficulty] / 100);
				}
			}
		}
	}

    private static void initMatch() {
        camX = 116;
        camY = (mapHeight << 3) - 160;
        cameraFollows = false;
        keepCameraMargin = true;
        cameraMaxX = (mapWidth << 3) - 128;
        sprites[0].drawMode = 6;
        sprites[8].drawMode = 6;
        sprites[8].flags = 1;
        period = -1;
        playerOfGame = -1;
        shotMeterMode = 0;
        teamStats = new short[62];
        playerStats = new short[930];
        if (gameMode == 2 || gameMode == 4 || gameMode == 1) {
            introPending = true;
            introPlayer = userIsHome ? 0 : 5;
            introTimer = 0;
        }
        Actor.selectedIndex = -1;
        Actor.lastSelected = -1;
        tutorialPromptShown = false;
        messageQueue = new short[75];
        lineupMarks = new byte[15];
        homeFormation = 0;
        homeDefense = 5;
        homeTactics = 33;
        int flagValue = readShortBE(saveData, 45);
        if (gameMode == 4 && flagValue != 0) {
            homeTactics = flagValue;
        }
        int randomValue = RandomUtil.random(0, 6);
        awayFormation = 0;
        awayDefense = 5;
        awayTactics = 18;
        if (randomValue < 5) {
            awayFormation = randomValue + 0;
            awayDefense = 5 + (randomValue) * 3;
        } else {
            awayTactics |= 0x80;
        }
        Actor.baseSpeed = Actor.baseSpeeds[matchLength];
        lastAwayScore = 0;
        lastHomeScore = 0;
    }

    private static void startPeriod() {
        shakeFrames = 0;
        sequence = 0;
        stoppageBanner = -1;
        bannerAnim = -1;
        messageTimer = -1;
        resultFrame = -1;
        tacticIconTimer = -1;
        cursorX = -1;
        cameraX = 0;
        attackingRight = true;
        commandQueue = new byte[45];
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
        chargeBlinkTimer = 0;
        System.arraycopy(defaultSlotOwner, 0, slotOwners, 0, 33);
        shotClock = 24;
        shotClockStart = 24;
        inboundTimeLeft = 9900;
        inbounding = false;
        crossedHalfCourt = false;
        baseTime = clockTime;
        clockRunning = false;
        framePeriodMs = 85;
        if (++period < 4) {
            clock = periodLengths[matchLength];
        } else {
            period = period <= 5 ? period : 5;
            clock = periodLengths[4 + matchLength];
        }
        boolean side = differs(userIsHome, period == 2 || period == 3);
        for (int i = 0; i < 10; i++) {
            if (period < 4) {
                units[i].attacksRight = i < 5 ? side : !side;
            } else {
                units[i].attacksRight = i < 5 ? userIsHome : !userIsHome;
            }
            units[i].facing = units[i].attacksRight ? 0 : 1;
            units[i].setAnimation(0, units[i].facing);
            units[i].addSpeed(-Actor.baseSpeed / 10);
            units[i].stamina = Actor.maxStamina;
            units[i].loadStats(rosterRecords[i / 5][units[i].rosterIndex]);
            units[i].holdTime = 6300L;
            units[i].targetIndex = -1;
        }
        replayRecording = false;
        replayOldest = 0;
        replayWrite = 0;
        replayScoreFrame = 0;
        replaying = false;
        replayRead = 0;
        pauseAllowed = true;
    }

    private static void createPlayers() {
        lineupOrder = new byte[30];
        for (int i = 0; i < 30; i++) {
            lineupOrder[i] = (byte) i;
        }
        units = new Actor[10];
        for (int unit = 0; unit < 10; unit++) {
            units[unit] = new Actor(0, 0);
            int baseIndex;
            if (unit < 5) {
                units[unit].paletteIndex = 0;
                units[unit].setRole(4);
                units[unit].teamA = true;
                units[unit].humanControlled = userIsHome;
                baseIndex = unit;
            } else {
                units[unit].paletteIndex = 2;
                units[unit].setRole(262144);
                units[unit].teamA = false;
                units[unit].humanControlled = !userIsHome;
                baseIndex = unit - 5;
            }
            focusIdx = -1;
            units[unit].id = unit;
            units[unit].size = 128;
            units[unit].bounds = new int[]{-2560, -1536, 2560, 1536};
            units[unit].speed = Actor.baseSpeed;
            units[unit].lineupSlot = baseIndex;
            units[unit].rosterIndex = baseIndex;
            units[unit].loadStats(rosterRecords[unit / 5][baseIndex]);
            units[unit].position = baseIndex;
            units[unit].spriteId = 0;
            units[unit].paletteIndex += units[unit].colorIndex;
            units[unit].cooldown = 0;
            units[unit].range = new int[]{-25, 25};
        }
        rosterActors = new Actor[30];
        for (int actorIdx = 0; actorIdx < 30; actorIdx++) {
            rosterActors[actorIdx] = new Actor(0, 0);
            int baseIndex;
            if (actorIdx < 15) {
                rosterActors[actorIdx].paletteIndex = 0;
                rosterActors[actorIdx].setRole(4);
                rosterActors[actorIdx].teamA = true;
                baseIndex = 0;
                rosterActors[actorIdx].rosterIndex = actorIdx;
                rosterActors[actorIdx].courtIndex = actorIdx < 5 ? actorIdx : 100;
            } else {
                rosterActors[actorIdx].paletteIndex = 2;
                rosterActors[actorIdx].setRole(1 << 0x12);
                rosterActors[actorIdx].teamA = false;
                baseIndex = 15;
                rosterActors[actorIdx].rosterIndex = actorIdx - baseIndex;
                rosterActors[actorIdx].courtIndex = actorIdx < 20 ? actorIdx - 10 : 200;
            }
            rosterActors[actorIdx].size = 128;
            rosterActors[actorIdx].speed = Actor.baseSpeed;
            rosterActors[actorIdx].stamina = Actor.maxStamina;
            rosterActors[actorIdx].lineupSlot = actorIdx - baseIndex;
            rosterActors[actorIdx].loadStats(rosterRecords[actorIdx / 15][actorIdx - baseIndex]);
            rosterActors[actorIdx].spriteId = 0;
            rosterActors[actorIdx].paletteIndex += rosterActors[actorIdx].colorIndex;
            rosterActors[actorIdx].cooldown = 0;
            if (sprites[1] != null) {
                int spriteIdx = rosterActors[actorIdx].spriteId;
                int rosterSlot = rosterActors[actorIdx].rosterIndex;
                int style = rosterActors[actorIdx].styleIndex;
                int kitColor = rosterActors[actorIdx].colorIndex;
                int sideOffset = rosterActors[actorIdx].teamA ? 0 : 2;
                // build the shared frames for this colour/style once, then map them into the owner sprite
                if (sprites[1].moduleImages[kitColor * sprites[1].moduleCount + 8 + style * 10] == null) {
                    sprites[1].buildCache(kitColor, 8 + style * 10, 8 + style * 10 + 10 - 1, -1, false);
                }
                sprites[spriteIdx].copyImages(1, sideOffset * 169 + 8 + rosterSlot * 10, sideOffset * 169 + 8 + rosterSlot * 10 + 10 - 1, kitColor * sprites[1].moduleCount + 8 + style * 10);
                sprites[spriteIdx].copyImages(1, (sideOffset + 1) * 169 + 8 + rosterSlot * 10, (sideOffset + 1) * 169 + 8 + rosterSlot * 10 + 10 - 1, kitColor * sprites[1].moduleCount + 8 + style * 10);
            }
        }
        freeSprite(1);
        sprites[0].finishLoading();
    }

    private static void createEntities() {
        (ball = new GameState(7, 0)).posX = 46080;
        ball.posY = 29440;
        ball.posZ = 0;
        ball.velZ = 0;
        ball.holder = -1;
        ball.lastHolder = -1;
        ball.id = 12;
        ball.bounds = new int[]{-1024, -1024, 1024, 1024};
        (hoops = new RandomUtil[2])[0] = new RandomUtil(8, 0);
        hoops[0].posX = Actor.LEFT_HOOP_X;
        hoops[0].posY = Actor.HOOP_Y;
        hoops[0].posZ = 13056;
        hoops[0].facing = 1;
        hoops[0].id = 10;
        hoops[0].range = new int[]{-50, 50};
        hoops[1] = new RandomUtil(8, 0);
        hoops[1].posX = Actor.RIGHT_HOOP_X;
        hoops[1].posY = Actor.HOOP_Y;
        hoops[1].posZ = 13056;
        hoops[1].facing = 0;
        hoops[1].id = 11;
        hoops[1].range = new int[]{-50, 50};
        courtObjects = new RandomUtil[11];
        for (int i = 0; i < 11; i++) {
            if (i == 0) {
                int readPos = findRecordOffset(2, i);
                byte typeByte = layoutData[++readPos];
                byte valueByte = layoutData[++readPos];
                byte flagByte = layoutData[++readPos];
                courtObjects[i] = new RandomUtil(sheetForType(typeByte), valueByte);
                int packed = readPackedPair(2, i);
                courtObjects[i].posX = (packed & 0xffff) << 8;
                courtObjects[i].posY = (packed >> 16 & 0xffff) << 8;
                courtObjects[i].range = new int[]{-20, 20};
                int flags = 0;
                if ((flagByte & 1) != 0) {
                    flags |= 1;
                }
                if ((flagByte & 2) != 0) {
                    flags |= 2;
                }
                courtObjects[i].facing = flags;
                if (0 == i) {
                    courtObjects[i].teamId = userIsHome ? homeTeam : awayTeam;
                    if (isSpecialState()) {
                        courtObjects[i].teamId = specialCourtTeam;
                    }
                    courtObjects[i].variant = 0;
                    courtObjects[i].range = new int[]{-90, 90};
                }
            }
        }
    }

    private static void reloadMenus(boolean clearTables, boolean loadAssets) {
        switch (loadStep) {
            case -3:
            case -2:
            case -1:
            case 0:
                SoundPlayer.stopSound();
                SoundPlayer.stopPlayer();
                showingPeriodEnd = false;
                break;
            case 1:
                freeSprite(0);
                if (clearTables) {
                    rosterRecords = null;
                    teamRosters = null;
                    teamStats = null;
                    playerStats = null;
                    lineupOrder = null;
                    lineupMarks = null;
                }
                break;
            case 2:
                freeSprite(35);
                freeSprite(34);
                freeSprite(7);
                freeSprite(8);
                freeSprite(21);
                freeSprite(10);
                freeSprite(14);
                freeSprite(12);
                freeSprite(36);
                freeSprite(17);
                freeSprite(20);
                break;
            case 3:
                tileImageA = null;
                tileImageB = null;
                units = null;
                rosterActors = null;
                introActor = null;
                ball = null;
                hoops = null;
                courtObjects = null;
                contestProps = null;
                zoneTeamCounts = null;
                areaSlotCounts = null;
                commandQueue = null;
                messageQueue = null;
                mapTiles = null;
                break;
            case 4:
                if (loadAssets) {
                    if (backdropImage == null) {
                        offscreenGraphics = (backdropImage = Image.createImage(136, backdropHeight)).getGraphics();
                    }
                    freeSprite(23);
                    openResource(strings[47]);
                    sprites[23] = new Sprite(readResource(0));
                    sprites[23].buildCache(0, 0, -1, -1, true);
                    openResource(strings[21]);
                    sprites[31] = new Sprite(readResource(0));
                    sprites[31].buildCache(0, 0, -1, -1, true);
                    openResource(strings[51]);
                    sprites[33] = new Sprite(readResource(0));
                    for (int i = 0; i < 3; i++) {
                        sprites[33].buildCache(i, 0, -1, -1, i == 2);
                    }
                }
                break;
            case 6:
                if (loadAssets) {
                    loadAvatarSprites();
                }
            case 8:
                if (loadAssets) {
                    for (int i = 0; i < playerNames.length; i++) {
                        playerNames[i] = null;
                    }
                    playerNames = loadStrings(strings[39]);
                }
                break;
            case 9:
                if (loadAssets) {
                    for (int i = 0; i < teamNames.length; i++) {
                        teamNames[i] = null;
                    }
                    teamNames = loadStrings(strings[44]);
                }
                break;
            case 10:
                if (loadAssets) {
                    openResource(strings[5]);
                    playerRecords = readResource(0);
                    openResource(strings[40]);
                    playerInfo = readResource(0);
                    openResource(strings[4]);
                    teamRecords = readResource(0);
                }
                break;
            case 11:
                if (sprites[11] == null) {
                    openResource(strings[31]);
                    sprites[11] = new Sprite(readResource(0));
                    sprites[11].loadPalette(strings[31], 6, true);
                    sprites[11].finishLoading();
                }
            case 12:
                if (sprites[19] == null) {
                    openResource(strings[32]);
                    sprites[19] = new Sprite(readResource(0));
                    sprites[19].buildCache(0, 0, -1, -1, true);
                }
                break;
            case 13:
                if (sprites[18] == null) {
                    openResource(strings[25]);
                    sprites[18] = new Sprite(readResource(0));
                    sprites[18].buildCache(0, 0, -1, -1, true);
                }
                break;
            default:
                break;
        }
        gcAndYield();
    }

    private static void releaseMenu() {
        if (screenId == 4) {
            freeSprite(23 + 8);
        } else {
            freeSprite(23 + 8);
            for (int i = 0; i < strings.length; i++) {
                strings[i] = null;
            }
            strings = null;
            playerInfo = null;
            teamRecords = null;
            playerRecords = null;
        }
        freeSprite(23 + 10);
        selectedActor = null;
        openedTeam = -1;
        viewedTeam = 0;
        openedLayout = 0;
        freeSprite(5 - 3);
        freeSprite(6 - 3);
        freeSprite(7 - 3);
        freeSprite(8 - 3);
        freeSprite(9 - 3);
        int first = firstPlayerOfTeam(homeTeam);
        int second = firstPlayerOfTeam(awayTeam);
        if (playerNames != null) {
            for (int i = 0; i < playerNames.length; i++) {
                if ((i < first || i >= (first + teamSizes[homeTeam])) && (i < second || i >= (second + teamSizes[awayTeam]))) {
                    playerNames[i] = null;
                }
            }
        }
        int firstIdx = homeTeam * 3;
        int secondIdx = awayTeam * 3;
        if (teamNames != null) {
            for (int i = 0; i < teamNames.length; i += 3) {
                if (i != firstIdx && i != secondIdx) {
                    teamNames[i + 2] = null;
                    teamNames[i + 1] = null;
                    teamNames[i] = null;
                }
            }
        }
    }

    private static void setupPhase() {
        pauseAllowed = true;
        dirtyFlags |= 1 << 4;
        if (gameMode <= 4) {
            if (introPending) {
                (introActor = new Actor(0, 0)).posX = freeThrowSpots[0];
                introActor.posY = freeThrowSpots[1];
                introActor.radius = 1536;
                for (int i = 0; i < 10; i++) {
                    units[i].setAction(35);
                    RandomUtil unit = units[i];
                    int[] spots;
                    int xIndex;
                    if (userIsHome) {
                        spots = freeThrowSpots;
                        xIndex = i << 1;
                    } else {
                        spots = freeThrowSpots;
                        xIndex = i < 5 ? (i + 5) << 1 : (i - 5) << 1;
                    }
                    unit.targetX = spots[xIndex];
                    RandomUtil unit1 = units[i];
                    int[] ySpots;
                    int yIndex;
                    if (userIsHome) {
                        ySpots = freeThrowSpots;
                        yIndex = (i << 1) + 1;
                    } else {
                        ySpots = freeThrowSpots;
                        yIndex = i < 5 ? ((i + 5) << 1) + 1 : ((i - 5) << 1) + 1;
                    }
                    unit1.targetY = ySpots[yIndex];
                    units[i].posX = (userIsHome && i < 5 || !userIsHome && i >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8));
                    units[i].posY = 40960 + (((i % 5) * 70 + 70) << 8);
                }
                focusIdx = -1;
                if (Actor.replayActive) {
                    Actor.replayActive = false;
                }
                startSequence(4);
                introStep = 0;
                ball.posX = -25600;
                ball.posZ = 0;
                camX = 116;
            } else {
                introActor = null;
                camX = 116;
                for (int i = 0; i < 10; i++) {
                    units[i].setAnimation(0, units[i].facing);
                    units[i].setAction(36);
                    RandomUtil unit = units[i];
                    int[] spots;
                    int xIndex;
                    if (userIsHome) {
                        spots = tipOffSpots;
                        xIndex = i << 1;
                    } else {
                        spots = tipOffSpots;
                        xIndex = i < 5 ? (i + 5) << 1 : (i - 5) << 1;
                    }
                    unit.targetX = spots[xIndex];
                    RandomUtil unit1 = units[i];
                    int[] ySpots;
                    int yIndex;
                    if (userIsHome) {
                        ySpots = tipOffSpots;
                        yIndex = (i << 1) + 1;
                    } else {
                        ySpots = tipOffSpots;
                        yIndex = i < 5 ? ((i + 5) << 1) + 1 : ((i - 5) << 1) + 1;
                    }
                    unit1.targetY = ySpots[yIndex];
                    units[i].posX = (userIsHome && i < 5 || !userIsHome && i >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8));
                    units[i].posY = 40960 + ((i % 5) * 100 << 8);
                    units[i].phase = 301;
                }
                units[0].role = 2;
                ball.posX = -25600;
            }
            tutorialStep = 0;
            return;
        }
        if (gameMode == 64) {
            handleCommand(0, 10);
            return;
        }
        if (gameMode == 8) {
            startSequence(5);
            handleCommand(0, 0);
            for (int i = 0; i < 10; i++) {
                units[i].setAction(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
                units[i].hidden = true;
            }
            int packed = readPackedPair(10, 0);
            units[0].setRole(2);
            units[0].setAction(32);
            units[0].hidden = false;
            units[0].phase = 0;
            units[0].posX = (packed & 0xffff) << 8;
            units[0].posY = (packed >> 16) << 8;
            units[0].hasBall = true;
            units[0].setAnimation(0, units[0].facing);
            ball.posZ = 1;
            ball.holder = 0;
            ball.lastHolder = 0;
            contestProps = new RandomUtil[5];
            for (int i = 0; i < 5; i++) {
                int slotPos = readPackedPair(10, i + 5);
                contestProps[i] = new RandomUtil(7, 6);
                contestProps[i].posX = (slotPos & 0xffff) << 8;
                contestProps[i].posY = (slotPos >> 16) << 8;
                contestProps[i].range = new int[]{-20, 20};
            }
            contestProps[0].facing = 1;
            contestProps[1].facing = 1;
            updateCamera(true);
            Actor.attemptsLeft = 25;
            Actor.attemptIndex = 0;
            clock = contestLevel >= 4 ? 99000 : 108000;
            tutorialStep = 0;
            prepareRound();
            return;
        }
        if (gameMode == 16) {
            startSequence(5);
            handleCommand(0, 0);
            Actor.attemptIndex = 0;
            Actor.madeCount = 0;
            Actor.attemptResults = new byte[16];
            Actor.streak = 0;
            for (int i = 0; i < 10; i++) {
                units[i].setAction(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
                units[i].hidden = true;
            }
            units[0].setRole(2);
            units[0].setAction(33);
            units[0].controlMode = 1;
            units[0].hidden = false;
            units[5].setAction(33);
            units[5].attacksRight = true;
            units[5].facing = 0;
            units[5].controlMode = 1;
            units[5].hidden = false;
            ball.posZ = 1;
            int actorIndex;
            if (tutorialStep == 0) {
                actorIndex = 5;
                units[0].phase = 113;
                units[5].phase = 0;
            } else {
                actorIndex = 0;
                units[5].phase = 113;
                units[0].phase = 114;
            }
            units[actorIndex].posX = dunkStartSpots[Actor.attemptIndex << 1];
            units[actorIndex].posY = dunkStartSpots[(Actor.attemptIndex << 1) + 1];
            units[actorIndex].hasBall = true;
            units[actorIndex].setAnimation(1, units[actorIndex].facing);
            ball.holder = actorIndex;
            ball.lastHolder = actorIndex;
            (contestProps = new RandomUtil[1])[0] = new RandomUtil(20, RandomUtil.random(0, 2) == 0 ? 17 : 18);
            contestProps[0].posX = (dunkMarkX[Actor.attemptIndex] + 18) << 8;
            contestProps[0].posY = (dunkMarkY[0] - 5) << 8;
            contestProps[0].range = new int[]{-20, 20};
            Actor.attemptsLeft = 5;
            Actor.drillDone = false;
            difficulty = 0;
            updateCamera(true);
            return;
        }
        if (gameMode == 32) {
            for (int i = 0; i < 10; i++) {
                units[i].setAction(-1);
                units[i].posX = -128000;
                units[i].posY = -128000;
            }
            units[0].setRole(2);
            units[0].setAction(28);
            units[5].setAction(28);
            ball.posX = 46080;
            ball.posZ = 16384;
            units[0].posX = tipOffSpots[0];
            units[0].posY = tipOffSpots[1];
            units[5].posX = tipOffSpots[10];
            units[5].posY = tipOffSpots[11];
            units[1].posX = tipOffSpots[2];
            units[1].posY = tipOffSpots[3];
            units[6].posX = tipOffSpots[12];
            units[6].posY = tipOffSpots[13];
            units[2].posX = 46080;
            units[2].posY = 58880;
            tutorialStep = 0;
        }
    }

    private static void freeSprite(int index) {
        if (sprites[index] != null) {
            Sprite sprite;
            (sprite = sprites[index]).moduleData = null;
            sprite.modules = null;
            sprite.modules = null;
            sprite.frameModuleCounts = null;
            sprite.frameModules = null;
            sprite.moduleOffsets = null;
            sprite.frameOffsets = null;
            sprite.frameCounts = null;
            sprite.animFrames = null;
            sprite.animOffsets = null;
            sprite.palettes = null;
            sprite.palettes = null;
            sprite.moduleData = null;
            sprite.frameModules = null;
            sprite.palettes = null;
            if (sprite.moduleImages != null) {
                for (int i = 0; i < sprite.moduleImages.length; i++) {
                    sprite.moduleImages[i] = null;
                }
            }
            sprite.moduleImages = null;
            sprite.pixelBuffer = null;
            sprite.frameModules = null;
            sprite.frameModuleCounts = null;
            gcAndYield();
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        }
        sprites[index] = null;
    }

    private static void applyFirstKitPalette(boolean isHomeSide, int row) {
        int palette = isHomeSide ? userIsHome ? (homeTeam << 1) : ((homeTeam << 1) + 1) : userIsHome ? ((awayTeam << 1) + 1) : (awayTeam << 1);
        int sideOffset = isHomeSide ? 0 : 2;
        sprites[0].applyPalette(strings[7], 1, palette, sideOffset, 0);
        sprites[0].copyImages(0, (sideOffset + 1) * 169, (sideOffset + 1) * 169, sideOffset * 169);
    }

    private static void applySecondKitPalette(boolean isHomeSide, int row) {
        int palette = isHomeSide ? userIsHome ? (homeTeam << 1) : ((homeTeam << 1) + 1) : userIsHome ? ((awayTeam << 1) + 1) : (awayTeam << 1);
        int sideOffset = isHomeSide ? 0 : 2;
        sprites[0].applyPalette(strings[7], 2, palette, sideOffset, 1);
        sprites[0].copyImages(0, (sideOffset + 1) * 169 + 1, (sideOffset + 1) * 169 + 1, sideOffset * 169 + 1);
    }

    private static void loadAvatarSprites() {
        if (selectedActor != null) {
            selectedActor = null;
        }
        String suffix = "";
        openResource("/show" + suffix + ".bin");
        sprites[2] = new Sprite(readResource(0));
        sprites[2].flags = 1;
        sprites[2].buildCache(0, 0, -2, -1, false);

        openResource("/show" + suffix + "_head.bin");
        sprites[3] = new Sprite(readResource(0));
        sprites[3].buildCache(0, 0, 2, -1, false);
        sprites[2].copyImages(3, 0, 2, 0);

        openResource("/show" + suffix + "_skin.bin");
        sprites[4] = new Sprite(readResource(0));
        sprites[4].buildCache(0, 0, -1, -1, false);
        sprites[2].copyImages(4, 33, 62, 0);

        openResource("/show" + suffix + "_body.bin");
        sprites[5] = new Sprite(readResource(0));
        sprites[5].buildCache(1, 0, -1, -1, false);
        sprites[2].copyImages(5, 18, 21, sprites[5].moduleCount);

        openResource("/show" + suffix + "_pants.bin");
        sprites[6] = new Sprite(readResource(0));
        sprites[6].buildCache(1, 0, -1, -1, false);
        sprites[2].copyImages(6, 22, 32, sprites[6].moduleCount);

        sprites[3].finishLoading();
        sprites[4].finishLoading();
        sprites[5].finishLoading();
        sprites[6].finishLoading();
        selectedActor = new Actor(2, 0);
    }

    private static void paintPlayer(int offsetXY, int playerIndex) {
        if (isKeyJustPressed(87055)) {
            avatarRebuildStep = -1;
            rebuildAllParts = true;
        }

        if (selectedActor.spriteId == 2) {
            int newAvatarIndex = playerIndex;
            int newTeam = teamOfPlayer(playerIndex);
            byte[] cdata = getPlayerRecord(newAvatarIndex);
            int shoePart = cdata[1];
            int skinPart = cdata[3];
            int headPart = cdata[2];

            int lastAvatarIndex = cachedAvatarPlayer;
            cdata = getPlayerRecord(lastAvatarIndex);
            int lastShoePart = cdata[1];
            int lastSkinPart = cdata[3];

            boolean rebuildHead;
            boolean rebuildBody = false;
            boolean rebuildPants = false;
            boolean rebuildSkin = false;

            if (newTeam == teamOfPlayer(lastAvatarIndex) && shoePart == lastShoePart) {
                rebuildHead = newAvatarIndex != lastAvatarIndex;
            } else {
                rebuildHead = true;
                rebuildBody = true;
                rebuildPants = true;
            }

            if (lastSkinPart != skinPart) {
                rebuildHead = true;
                rebuildSkin = true;
            }

            boolean partsChanged = rebuildHead || rebuildBody || rebuildPants || rebuildSkin;

            if (!partsChanged && avatarRebuildStep >= 0) {
                avatarRebuildStep = -1;
                rebuildAllParts = true;
            }
            if (rebuildAllParts) {
                rebuildSkin = true;
                rebuildPants = true;
                rebuildBody = true;
                rebuildHead = true;
            }
            // the changed parts are rebuilt one per frame
            rebuild: {
                if (partsChanged) {
                    if (++avatarRebuildStep == 0) {
                        break rebuild;
                    }
                    if (avatarRebuildStep == 5) {
                        avatarRebuildStep = -1;
                        cachedAvatarPlayer = newAvatarIndex;
                        rebuildAllParts = false;
                    }
                } else {
                    cachedAvatarPlayer = newAvatarIndex;
                }

                if (rebuildHead && avatarRebuildStep == 1) {
                    sprites[3].buildCache(0, headPart + 2, headPart + 2, -1, false);
                    sprites[2].copyImages(3, 2, 2, headPart + 2);
                    sprites[3].finishLoading();
                }
                if (rebuildBody && avatarRebuildStep == 2) {
                    int bodyPalette = (newTeam << 1) + 1;
                    int bodyOffset = sprites[5].moduleCount * bodyPalette;
                    sprites[5].buildCache(bodyPalette, 0, -1, -1, false);
                    sprites[2].copyImages(5, 18, 21, bodyOffset);
                    sprites[5].finishLoading();
                }
                if (rebuildPants && avatarRebuildStep == 3) {
                    int pantsPalette = (newTeam << 1) + 1;
                    int pantsOffset = sprites[6].moduleCount * pantsPalette;
                    sprites[6].buildCache(pantsPalette, 0, -1, -1, false);
                    sprites[2].copyImages(6, 22, 32, pantsOffset);
                    sprites[6].finishLoading();
                }
                if (rebuildSkin && avatarRebuildStep == 4) {
                    int skinOffset = sprites[4].moduleCount * skinPart;
                    sprites[4].buildCache(skinPart, 0, -1, -1, false);
                    sprites[2].copyImages(4, 33, 62, skinOffset);
                    sprites[4].finishLoading();
                }
                if (partsChanged) {
                    selectedActor.frameIndex = 0;
                }
            }

            if (avatarRebuildStep == -1) {
                sprites[selectedActor.spriteId].drawFrame(graphics, selectedActor.animId, selectedActor.frameIndex, offsetXY & 65535,
                        offsetXY >> 16, selectedActor.facing, 0, 0, 0, selectedActor.drawFlags);
                selectedActor.nextFrame();
                return;
            }
            drawTextLine(strings[371],
                    (offsetXY & 65535) + 5, (offsetXY >> 16) - 15, 16);
            return;
        }

        sprites[selectedActor.spriteId].drawFrame(graphics, selectedActor.animId, selectedActor.frameIndex, offsetXY & 65535,
                offsetXY >> 16, selectedActor.facing, 0, 0, selectedActor.colorIndex, selectedActor.drawFlags);

        selectedActor.nextFrame();
    }

    private static void openTeamScreen(int team, int screen, int entry) {
        openedTeam = team;
        viewedTeam = team;
        openedLayout = screen;
        openedEntry = entry;

        loadTeams(team, -1, false);

        if (currentScene != openedLayout) {
            setScreen(openedLayout, openedEntry);
        }
    }

    private static void paintWorld(boolean withClip) {
        paintedWithClip = withClip;

        if (sequence != 0 && sequence != 4) {
            clipTo(graphics, 0, 0, 128, 160);
            drawSequence();
            dirtyFlags |= 16;
            return;
        } else if (shakeFrames-- > 0) {
            shakeX = shakeX >= 0 ? -2 : 2;
            shakeY = shakeY >= 0 ? -2 : 2;
            dirtyFlags |= 16;
        } else {
            shakeY = 0;
            shakeX = 0;
        }
        if (replaying) {
            drawBox(0, -1, 0, 0, 128, 80);
        }

        int x1 = camX + shakeX;
        int y1 = camY + shakeY;

        // Calculate start and end coordinates for new viewport
        int newStartX = x1 >> 3;
        int newEndX = newStartX + 16;
        int newStartY = y1 >> 3;
        int newEndY = newStartY + viewTileRows;

        // Check if we need a full redraw (screen change or big jump)
        boolean fullRedraw = redrawCourt || (lastTileX > newStartX ? lastTileX - newStartX : newStartX - lastTileX) > 17 || (lastTileY > newStartY ? lastTileY - newStartY : newStartY - lastTileY) > clipBottom / 8 + 1;

        if (fullRedraw) {
            redrawCourt = false;
            lastTileX = newStartX;
            lastTileY = newStartY;
            lastTileEndX = newEndX;
            lastTileEndY = newEndY;
            drawTiles(newStartX, newStartY, newEndX, newEndY);

        }

        if (lastTileX != newStartX) {
            // Moving Horizontally: Draw new column strip
            int startXStrip;
            int endXStrip;
            if (lastTileX < newStartX) {
                startXStrip = lastTileEndX + 1;
                endXStrip = newEndX;
            } else {
                startXStrip = newStartX;
                endXStrip = lastTileX - 1;
            }
            drawTiles(startXStrip, newStartY, endXStrip, newEndY);
            lastTileX = newStartX;
            lastTileEndX = newEndX;
        }

        if (lastTileY != newStartY) {
            // Moving Vertically: Draw new row strip
            int startYStrip;
            int endYStrip;
            if (lastTileY < newStartY) {
                startYStrip = lastTileEndY + 1;
                endYStrip = newEndY;
            } else {
                startYStrip = newStartY;
                endYStrip = lastTileY - 1;
            }
            drawTiles(newStartX, startYStrip, newEndX, endYStrip);
            lastTileY = newStartY;
            lastTileEndY = newEndY;
        }

        int startX = x1 % 136;
        int startY = y1 % backdropHeight;

        int endX = (x1 + 128) % 136;
        int endY = (y1 + clipBottom) % backdropHeight;

        if (endX > startX) {
            if (endY > startY) {
                drawBackdropRegion(startX, startY, 128, clipBottom, 0, 0);
            } else {
                drawBackdropRegion(startX, startY, 128, clipBottom - endY, 0, 0);
                drawBackdropRegion(startX, 0, 128, endY, 0, 0 + clipBottom - endY);
            }
        } else if (endY > startY) {
            drawBackdropRegion(startX, startY, 128 - endX, clipBottom, 0, 0);
            drawBackdropRegion(0, startY, endX, clipBottom, 128 - endX, 0);
        } else {
            drawBackdropRegion(startX, startY, 128 - endX, clipBottom - endY, 0, 0);
            drawBackdropRegion(startX, 0, 128 - endX, endY, 0, 0 + clipBottom - endY);
            drawBackdropRegion(0, startY, endX, clipBottom - endY, 128 - endX, 0);
            drawBackdropRegion(0, 0, endX, endY, 128 - endX, 0 + clipBottom - endY);
        }
        clipTo(graphics, 0, 0, 128, 160);
        if (gameMode != 32) {
            boolean animate = (screenId == 5 && !cleared && sequence
                    != 4) || screenId == 48;
            int i = 0;
            int count = courtObjects.length;
            while (i < count && (i < 2 || i > 10)) {
                if (courtObjects[i] == null) {
                    i++;
                    continue;
                }
                if (i == 0) {
                    sprites[31].flags = 10003;
                }

                courtObjects[i].draw(graphics, animate);
                if (i == 0) {
                    sprites[31].flags = -1;
                }
                i++;
            }

            if (gameMode == 8) {
                for (int slot = 0; slot < contestProps.length; ++slot) {
                    contestProps[slot].highlighted = false;
                    contestProps[slot].draw(graphics, animate);
                    drawSpriteFrame(7, 14, animTick,
                            RandomUtil.toScreenX(contestProps[slot].posX), RandomUtil.toScreenY(contestProps[slot].posY), 0, 0);
                }
            } else if ((gameMode == 16 || gameMode == 64) && gameMode == 16) {

                if (units[0].phase != 113) {
                    drawSpriteFrame(21, 12, animTick, dunkMarkX[Actor.attemptIndex] - camX,
                            dunkMarkY[Actor.attemptIndex] - camY, 0, 0);
                    graphics.setColor(16711680);
                    graphics.fillRect(dunkMarkX[Actor.attemptIndex] - camX,
                            dunkMarkY[Actor.attemptIndex] - camY, 2, 2);
                }
            }
        }

        int recordOffset = replayWrite * 5;
        int playbackOffset = replayRead * 5;
        // the second slot's entries lie 650 further on
        if (!replaying) {
            replayHoops[recordOffset] = (short) (hoops[0].animId | hoops[0].frameIndex << 8);
            replayHoops[recordOffset + 650] = (short) (hoops[1].animId | hoops[1].frameIndex << 8);
        } else {
            withClip = false;
            hoops[0].animId = replayHoops[playbackOffset] & 255;
            hoops[1].animId = replayHoops[playbackOffset + 650] & 255;
            hoops[0].frameIndex = replayHoops[playbackOffset] >> 8 & 255;
            hoops[1].frameIndex = replayHoops[playbackOffset + 650] >> 8 & 255;
        }

        if (gameMode == 8) {
            drawScene(52, false);
            drawTextAt(
                    playerNames[homePlayerIndex],
                    52, 2, false);
            drawTextAt(
                    "" + teamStats[0]
                            + "/"
                            + Actor.levelTargets[contestLevel],
                    52, 3, false);

            int seconds = (int) clock / 30 / 60;
            sprites[10].drawModule(graphics, seconds / 10, 10, 14, 0, 0, 0, 0, -1); // tens digit
            sprites[10].drawModule(graphics, seconds % 10, 20, 14, 0, 0, 0, 0, -1); // units digit
        } else if (gameMode == 16 && !Actor.altMode) {
            if (Actor.matchPhase == 0 || Actor.matchPhase == 1 || Actor.matchPhase == 4) {
                contestProps[0].highlighted = false;
                contestProps[0].draw(graphics, withClip);
            }
        }
        sortDrawOrder();
        ball.draw(graphics);
        paintActors(withClip);

        if (gameMode == 16) {
            paintDunkContest();
        } else if (gameMode == 8 && units[0].phase == 100) {
            idleTimer = 0;
            drawSpriteFrame(14, 15, units[0].timer,
                    64, 80, 0, 0);
        }

        if (screenId != 48 && !replaying) {
            if (units[userPlayer].role == 2 || units[userPlayer].role == 131072) {
                int offx1 = RandomUtil.toScreenX(units[userPlayer].posX);
                int offy1 = RandomUtil.toScreenY(units[userPlayer].posY);

                if (!units[userPlayer].isVisible()) {
                    if (offx1 > 128) {
                        drawSpriteFrame(21, 4, matchTick, 128, offy1 - 20, 0, 1);
                    } else if (offx1 < 0) {
                        drawSpriteFrame(21, 4, matchTick, 0, offy1 - 20, 0, 0);
                    }
                } else {
                    if (Actor.chargeState >= 0 && Actor.chargeState <= 4 || chargeBlinkTimer > 0) {
                        if (chargeBlinkTimer % 2 == 0) {
                            drawSpriteFrame(7, 3, Actor.chargeTime,
                                    offx1, offy1 - 50, 0, 0);
                        }
                        if (withClip && chargeBlinkTimer > 0) {
                            --chargeBlinkTimer;
                            dirtyFlags = 15;
                        }
                    } else if (Actor.showHit) {
                        drawSpriteFrame(21, Actor.hitStrong ? 22 : 11,
                                matchTick, offx1, offy1 - 50, 0, 0);
                        Actor.showHit = false;
                        Actor.hitStrong = false;
                    } else if (Actor.showMiss) {
                        if (Actor.missDirection == -1) {
                            drawSpriteFrame(21, 22,
                                    matchTick, offx1, offy1 - 50, 0, 0);
                        } else {
                            drawSpriteFrame(21, 11,
                                    matchTick, offx1 + (userIsHome ? 32 : -32),
                                    offy1 - 40, 0, 0);
                        }

                        Actor.showMiss = false;
                    }

                    if (shotMeterMode == 3 && units[userPlayer].hasBall) {
                        if (shotMeterBlink % 2 == 0) {
                            drawSpriteFrame(21, shotMeterAnim,
                                    shotMeter, offx1, offy1 - 50, 0, 0);
                            if (shotMeterAnim >= 15 && shotMeterAnim <= 21) {
                                drawSpriteFrame(21, 24,
                                        shotMeter, offx1, offy1 - 50, 0, 0);
                            }

                        }
                        if (!isKeyHeld(256) && shotMeterResult == 0) {
                            if (shotMeter > freeThrowWindowMin[shotMeterAnim - 15] && shotMeter < freeThrowWindowMax[shotMeterAnim - 15]) {
                                shotMeterResult = 1;
                                shotMeterBlink = 4;
                            } else {
                                shotMeterResult = 2;
                                shotMeterBlink = 4;
                            }
                        }
                        if (withClip) {
                            if (shotMeterBlink > 0) {
                                --shotMeterBlink;
                            }

                        }
                    }

                }
            }
            if (focusIdx != -1 && !units[focusIdx].isVisible()) {
                int offx = RandomUtil.toScreenX(units[focusIdx].posX);
                int offy = RandomUtil.toScreenY(units[focusIdx].posY);
                if (offx > 128) {
                    drawSpriteFrame(21, 4, matchTick, 128, offy - 20, 0, 1);
                } else if (offx < 0) {
                    drawSpriteFrame(21, 4, matchTick, 0, offy - 20, 0, 0);
                }
            }
        }
        if (shakeFrames >= 0) {
            drawBox(0, -1, shakeX < 0 ? 0 : 128 - shakeX, 0
                    , shakeX < 0 ? -shakeX : shakeX, 160); // sides
            drawBox(0, -1, 0, shakeY < 0 ? 0 : 160 - shakeY
                    , 128, shakeY < 0 ? -shakeY : shakeY); // top and bottom
        }
        if (!withClip) {
            return;
        }
        if (!replaying) {
            drawMatchHud();

            if (shotMeterMode == 1 || shotMeterMode == 2) {
                if (!isKeyHeld(256)) {
                    if (shotMeterResult == 0) {
                        if (shotMeter > 0) {
                            --shotMeter;
                        }

                        if (shotMeter > shotWindowMin[shotMeterAnim - 15] && shotMeter < shotWindowMax[shotMeterAnim - 15]) {
                            shotMeterResult = 1;
                            shotMeterBlink = 4;
                        } else {
                            shotMeterResult = 2;
                            shotMeterBlink = 4;
                        }
                    }

                    Actor.hintState = -1;
                }
                if (isKeyHeld(256)) {
                    if (shotMeterResult == 0) {
                        ++shotMeter;
                        if (shotMeter > shotWindowMin[shotMeterAnim - 15] && shotMeter < shotWindowMax[shotMeterAnim - 15]) {
                            Actor.hintState = 2;
                        } else {
                            Actor.hintState = 1;
                        }
                    }

                    if (shotMeter >= 16) {
                        Actor.hintState = -1;
                        shotMeterResult = 2;
                        shotMeterBlink = 4;
                        shotMeter = 15;
                    }
                }
                if (shotMeterBlink > 0) {
                    --shotMeterBlink;
                }

            }
            if (sequence != 0 && sequence == 4) {
                drawSequence();
            }
            updatePrompts(false);

        }

        if (withClip && pauseAllowed) {
            drawSpriteFrame(21, 23, matchTick, 5, 155, 0, 0);
        }

    }

    private static void paintActors(boolean withClip) {
        boolean condition = Actor.hintState != 4 && gameMode == 8 && Actor.matchPhase % 5 == 1 && (units[0].phase == 101 || units[0].phase == 102 && !ball.isDone());

        if ((gameMode & 56) == 0) {
            clipTo(graphics, 0, 16, 128, 16 + 128);
        }

        int i;
        int savedAnim;
        int savedFrame;
        for (i = 0; i < drawOrder.length; ++i) {
            if (drawOrder[i] >= 10) {

                if (drawOrder[i] < 12) { //10 or 11
                    hoops[drawOrder[i] - 10].draw(graphics, withClip);
                    if (hoops[drawOrder[i] - 10].isVisible()) {

                        savedAnim = hoops[drawOrder[i] - 10].animId;
                        savedFrame = hoops[drawOrder[i] - 10].frameIndex;
                        hoops[drawOrder[i] - 10].animId = drawOrder[i]
                                - 10 == 0 ? 28 : 27;
                        hoops[drawOrder[i] - 10].frameIndex = 0;
                        hoops[drawOrder[i] - 10].draw(graphics, false);
                        hoops[drawOrder[i] - 10].animId = savedAnim;
                        hoops[drawOrder[i] - 10].frameIndex = savedFrame;

                        int xoff = sprites[hoops[drawOrder[i] - 10].spriteId].pivotX >> 8;
                        int yoff = sprites[hoops[drawOrder[i] - 10].spriteId].pivotY >> 8;
                        int pos
                                = (13056 - hoops[drawOrder[i] - 10].posZ)
                                >> 8;
                        if (rules[2] == 0) {

                            if (!replaying && gameMode <= 4)
                            {
                                drawTextLine(shotClock + "",
                                        RandomUtil.toScreenX(
                                                hoops[drawOrder[i]
                                                        - 10].posX) + 2
                                                + xoff,
                                        RandomUtil.toScreenY(
                                                hoops[drawOrder[i]
                                                        - 10].posY)
                                                - 50 + yoff + pos,
                                        24592);

                                if (buzzerLightTicks > 0) {
                                    sprites[8].drawFrame(graphics, 29, 0,
                                            RandomUtil.toScreenX(hoops[drawOrder[i] - 10].posX) + 2 + xoff + (drawOrder[i] - 10 == 0 ? 30 : -30),
                                            RandomUtil.toScreenY(hoops[drawOrder[i] - 10].posY) - 50 + yoff + pos + 10,
                                            hoops[drawOrder[i] - 10].facing,
                                            0, 0, 0, -1);
                                    --buzzerLightTicks;
                                }

                            } else {
                                drawTextLine("--",
                                        RandomUtil.toScreenX(
                                                hoops[drawOrder[i]
                                                        - 10].posX) + 2 + xoff,
                                        RandomUtil.toScreenY(hoops[drawOrder[i] - 10].posY) - 50 + yoff + pos,
                                        24592);
                            }

                        }
                    }
                } else {
                    ball.drawLayer(graphics, withClip);
                }
            }
        }

        updatePrompts(true);

        for (i = 0; i < drawOrder.length; ++i) {
            if (condition) {
                Actor.hintState = 4;
            }

            if (drawOrder[i] < 10) {
                units[drawOrder[i]].draw(graphics, withClip);
            }

            if (condition) {
                Actor.hintState = -1;
            }
        }

        clipTo(graphics, 0, 0, 128, 160);
    }

    private static void paintDunkContest() {
        boolean showHomeScore = false;
        boolean showAwayScore = false;
        boolean userTurn = false;
        int shooter = 5;
        int animBase = 0;
        if (units[0].phase != 113) {
            sprites[20].drawModule(graphics, 28, 10, 80, 0, 0, 0, 0, -1);

            int meterModule
                    = Actor.meterLevel >= 26 ? (matchTick % 2L == 0L ? 30 : 31) : 29;

            clipTo(graphics, 0, 80 - Actor.meterLevel, 128, Actor.meterLevel);

            sprites[20].drawModule(graphics, meterModule, 10, 80, 0, 0, 0, 0, -1);

            clipTo(graphics, 0, 0, 128, 160);

            sprites[20].drawModule(graphics, 32, 10, 80, 0, 0, 0, 0, -1);

            if (units[0].phase == 115) {
                drawScene(33, true);
            } else if (units[0].phase == 116) {
                drawBoxElement(-1, 21, 0);
                drawTextAt(strings[345],
                        21, 1, false);
                graphics.setColor(0);
                clipTo(graphics, 0, 148, 128, 160 - 148);
                fillRectangle(0, 148, 128, 160 - 148);
                drawElement(33, 4);
            }

            userTurn = true;
            shooter = 0;
            animBase = 4;
        }

        if (tutorialStep != 0) {
            return;
        }

        if (units[shooter].action != 33
                || units[shooter].phase != 114 && units[shooter].phase != 109 && units[shooter].phase != 110) {
            if (!userTurn && (units[5].action != 33 || units[5].phase != 111)) {
                sprites[23].drawModule(graphics, 1, 64, 0, 0, 0, 0, 0, -1);
            }
        } else {
            int firstLength = sprites[20].getAnimationLength(animBase + 3);
            int secondLength = sprites[20].getAnimationLength(animBase + 6);
            int element = userTurn ? 1 : 0;
            if (units[shooter].timer < firstLength) {
                drawFrame(animBase + 3, units[shooter].timer, 50, element);
            } else if (units[shooter].timer < firstLength + 20) {
                drawFrame(units[shooter].timer % 4 < 2 ? animBase + 5 : animBase + 4, 0, 50, element);
                showHomeScore = userTurn;
                showAwayScore = !showHomeScore;
            } else if (units[shooter].timer < firstLength + 20 + secondLength) {
                drawFrame(animBase + 6, units[shooter].timer - firstLength - 20, 50, element);
            } else if (!userTurn) {
                sprites[23].drawModule(graphics, 1, 64, 0, 0, 0, 0, 0, -1);
            }
        }

        swingWidth = 45;
        swingText = true;
        if (showHomeScore) {
            drawTextAt(
                    "" + Actor.scores[0],
                    50, 4, false);
            drawTextAt(playerNames[homePlayerIndex],
                    50, 2, false);
        }

        if (showAwayScore) {
            drawTextAt(
                    "" + Actor.scores[1],
                    50, 5, false);
            drawTextAt(playerNames[awayPlayerIndex],
                    50, 3, false);
        }

        if (showHomeScore || showAwayScore) {
            ++swingTicks;
        }

        swingText = false;

        if (userTurn && resultFrame == -1 && (bannerAnim == -1 || bannerAnim == 7 || bannerAnim == 8) && units[0].action == 33 && units[0].phase != 110 && units[0].phase != 116 && (units[0].phase != 112 || units[0].timer != 90)) {

            drawFrame(-1, -1, 50, 6);
            swingWidth = 45;
            swingText = true;

            drawTextAt(playerNames[homePlayerIndex],
                    50, 7, false);

            drawTextAt(playerNames[awayPlayerIndex],
                    50, 8, false);

            swingText = false;
            ++swingTicks;
            int round = 0;
            while (round < 5) {
                if (!Actor.altMode) {
                    drawTextAt("" + (round + 1),
                            50, 9 + round, false);

                }
                if (Actor.scores[round + 2] != 0) {
                    drawTextAt(
                            "" + Actor.scores[round + 2],
                            50, 14 + round, Actor.scores[round + 2]
                            > Actor.scores[round + 7]);

                }

                if (Actor.scores[round + 7] != 0) {
                    drawTextAt(
                            "" + Actor.scores[round + 7],
                            50, 19 + round, Actor.scores[round + 7]
                            > Actor.scores[round + 2]);

                    if (Actor.altMode) {
                        drawTextAt("e",
                                50, 9 + round, false);
                    }

                }

                ++round;
            }
            drawTextAt(
                    "" + Actor.scores[0],
                    50, 24, Actor.scores[0]
                            > Actor.scores[1]);

            drawTextAt(
                    "" + Actor.scores[1],
                    50, 25, Actor.scores[1]
                            > Actor.scores[0]);

        }
        clipTo(graphics, 0, 0, 128, 160);
    }

    private static void queueMessage(
            int c, int slot, int value, int bonusStat, int bonusAmount) {

        // find the first free five-entry record
        int record;
        for (record = 0; messageQueue
                [record * 5] != 0; ++record) {
        }

        messageQueue[record * 5] = (
                byte) c;
        messageQueue[record * 5
                + 1] = (byte) slot;
        messageQueue[record * 5
                + 2] = (byte) value;
        messageQueue[record * 5
                + 3] = (byte) bonusStat;
        messageQueue[record * 5
                + 4] = (byte) bonusAmount;

    }

    private static void processQueue() {
        for (int i = 0; i < 15; i++) {
            if (messageQueue[i * 5] == 2) {
                short fromSlot = messageQueue[i * 5 + 1];
                short toSlot = messageQueue[i * 5 + 2];
                int courtIndex = rosterActors[lineupOrder[fromSlot]].courtIndex;
                rosterActors[lineupOrder[fromSlot]].stamina = units[courtIndex].stamina;
                rosterActors[lineupOrder[fromSlot]].courtIndex = 100;
                rosterActors[lineupOrder[toSlot]].courtIndex = courtIndex;
                units[courtIndex].assign(lineupOrder[toSlot]);
                if (fromSlot < 15) {
                    lineupMarks[fromSlot] = 0;
                    if (rosterActors[lineupOrder[fromSlot]].injured) {
                        lineupMarks[toSlot] = 3;
                    } else {
                        lineupMarks[toSlot] = 0;
                    }
                }
                swapBytes(lineupOrder, fromSlot, toSlot, 1);
                messageQueue[i * 5] = 3;
            } else if (messageQueue[i * 5] == 4) {
                messageQueue[i * 5] = 0;
            }
        }
    }

    private static int pickAwaySubstitute(int excluded) {
        int slot;
        do {
            slot = RandomUtil.random(0, 128) % 10 + 5 + 15;
        } while ( (slot == excluded) || (slot == -1) ||
                (slot - 15 + 1 > teamSizes[awayTeam]) ||
                (rosterActors[lineupOrder[slot]].injured));
        return slot;
    }

    private static int findQueueIndex(int type, int reserved) {
        for (int i = 0; i < 15; i++) {
            if (messageQueue[i * 5] == type) {
                return i;
            }
        }
        return -1;
    }

    private static void removeQueueEntry(int type) {
        for (int i = 0; i < 15; i++) {
            if (messageQueue[i * 5] == type) {
                messageQueue[i * 5] = 0;
                for (int j = i; j < 14; j++) {
                    messageQueue[j * 5] = messageQueue[(j + 1) * 5];
                    messageQueue[j * 5 + 1] = messageQueue[(j + 1) * 5 + 1];
                    messageQueue[j * 5 + 2] = messageQueue[(j + 1) * 5 + 2];
                    messageQueue[j * 5 + 3] = messageQueue[(j + 1) * 5 + 3];
                    messageQueue[j * 5 + 4] = messageQueue[(j + 1) * 5 + 4];
                }
            }
        }
    }

    static void queueStatMessage(int type, int unit) {
        int value = 0;
        if (!units[unit].teamA) {
            return;
        }
        if (type == 5) {
            value = getPlayerMatchStat(0, units[unit].rosterIndex, units[unit].teamA);
            int tier = value / milestoneSteps[1];
            if (tier > Actor.bestPointsTier) {
                Actor.bestPointsTier = tier;
            } else {
                return;
            }
        } else if (type == 6) {
            value = getPlayerMatchStat(15, units[unit].rosterIndex, units[unit].teamA);
            if ( (value % milestoneSteps[3] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 7) {
            value = getPlayerMatchStat(18, units[unit].rosterIndex, units[unit].teamA);
            if ( (value % milestoneSteps[5] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 8) {
            value = getPlayerMatchStat(17, units[unit].rosterIndex, units[unit].teamA);
            if ( (value % milestoneSteps[7] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 9) {
            value = getPlayerMatchStat(16, units[unit].rosterIndex, units[unit].teamA);
            if ( (value % milestoneSteps[9] != 0) || (value <= 0)) {
                return;
            }
        }
        int bestIndex = -1;
        int bestValue = -1;
        for (int stat = 0; stat < 5; stat++) {
            if (stat != type) {
                int statValue = getPlayerMatchStat(stat, units[unit].rosterIndex, units[unit].teamA);
                if (-1 < statValue / milestoneSteps[ (stat << 1) + 1]) {
                    bestValue = statValue;
                    bestIndex = stat;
                }
            }
        }
        extraStat[0] = bestIndex;
        extraStat[1] = bestValue;
        messageTimer = 0;
        if (units[unit].teamA) {
            queueMessage(type, units[unit].rosterIndex, value, extraStat[0], extraStat[1]);
        } else {
            queueMessage(type, units[unit].rosterIndex + 15, value, extraStat[0], extraStat[1]);
        }
    }

    private static void drawMatchHud() {
        if (tacticIconTimer >= 0) {
            if ( (tacticIconTimer > 24) && (tacticIconTimer < 800)) {
                tacticIconTimer = -1;
            } else if (tacticIconTimer > 824) {
                tacticIconTimer = -1;
            } else {
                if (tacticIconTimer % 8 < 5) {
                    drawSpriteFrame(18, tacticIconTimer < 800 ? homeDefense / 5 + 33 : homeFormation % 5 + 38, animTick, 115, 138, 0, 0);
                }
                tacticIconTimer++;
            }
        }
        Sprite digits = sprites[10];
        if ( (!showingPeriodEnd) && (screenId == 5) && (gameMode <= 4)) {
            int minutes = getClockPart(0);
            int seconds = getClockPart(1);
            int shotTime = shotClock;
            int countdown = inboundTimeLeft / 1000;
            if ( (rules[8] == 0) && (inbounding) && (!clockRunning) && (ball.isRunning()) &&
                (countdown <= 5) && (stoppageBanner == -1)) {
                if (countdown == 5) {
                    lastCountdown = countdown;
                }
                sprites[18].drawFrame(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (countdown != lastCountdown) {
                    digits.drawModule(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = countdown;
                } else {
                    digits.drawModule(graphics, 0 + countdown % 10, 18, 127, 0, 0, 0, 0, -1);
                }
            } else if ( (minutes == 0) && (seconds <= 15) && (rules[2] == 1)) {
                sprites[18].drawFrame(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (seconds != lastCountdown) {
                    digits.drawModule(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = seconds;
                } else {
                    digits.drawModule(graphics, 0 + seconds / 10, 13, 127, 0, 0, 0, 0, -1);
                    digits.drawModule(graphics, 0 + seconds % 10, 22, 127, 0, 0, 0, 0, -1);
                }
            } else if ( (shotTime <= 8) && (rules[2] == 0)) {
                sprites[18].drawFrame(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (shotTime != lastCountdown) {
                    digits.drawModule(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = shotTime;
                } else {
                    digits.drawModule(graphics, 0 + shotTime % 10, 18, 127, 0, 0, 0, 0, -1);
                }
            }
        }
        if (stoppageBanner >= 0) {
            if ( (bannerAnim != 7) && (bannerAnim != 8)) {
                bannerAnim = -1;
            }
            drawSpriteFrame(13, stoppageBanner, bannerFrame, 64, 30, 0, 0);
            if (++bannerFrame >= sprites[13].getFrameCount(stoppageBanner)) {
                int finishedAnim = stoppageBanner;
                int fouledOut = 0;
                int available = teamSizes[stoppagePlayer < 5 ? homeTeam : awayTeam];
                for (int slot = 0; slot < 15; slot++) {
                    if (lineupMarks[slot] == 3) {
                        available--;
                    }
                }
                if (stoppageBanner == 9) {
                    finishedBanner = 9;
                    boxScoreMode = 1;
                    if (gameMode == 8) {
                        units[0].setAction(32);
                        units[0].phase = 104;
                        resetHold();
                    } else {
                        showingPeriodEnd = true;
                        if (boxScoreMode == 1) {
                            resetHold();
                            hintIndex = 276;
                            int userIndex = userIsHome ? 0 : 31;
                            int otherIndex = userIsHome ? 31 : 0;
                            int variant = RandomUtil.random(0, 3);
                            if (teamStats[userIndex] > teamStats[otherIndex]) {
                                if (teamStats[userIndex] > teamStats[otherIndex] + 15) {
                                    hintIndex = variant == 0 ? 271 : 272;
                                } else {
                                    hintIndex = variant + 273;
                                }
                            } else if (teamStats[userIndex] < teamStats[otherIndex]) {
                                if (teamStats[userIndex] < teamStats[otherIndex] - 15) {
                                    hintIndex = variant == 0 ? 280 : 281;
                                } else {
                                    hintIndex = variant + 277;
                                }
                            }
                        }
                    }
                    sceneTick = 50;
                    bannerFrame = 0;
                    stoppageBanner = -1;
                } else if ( (stoppageBanner >= 4) && (stoppageBanner <= 6) &&
                           ( (getPlayerMatchStat(19, units[stoppagePlayer].rosterIndex, units[stoppagePlayer].teamA) >= 6) &&
                            (available > 5))) {
                    fouledOut = 1;
                    queueMessage(4, stoppagePlayer, 0, 0, 0);
                    units[stoppagePlayer].injured = true;
                    rosterActors[units[stoppagePlayer].teamA ? units[stoppagePlayer].rosterIndex
                            : units[stoppagePlayer].rosterIndex + 15].injured = true;
                    if (units[stoppagePlayer].teamA) {
                        if (lineupMarks[stoppagePlayer] == 1) {
                            for (int i = 0; i < 15; i++) {
                                if (messageQueue[i * 5] == 2) {
                                    short fromSlot = messageQueue[i * 5 + 1];
                                    short toSlot = messageQueue[i * 5 + 2];
                                    if (fromSlot == stoppagePlayer) {
                                        lineupMarks[fromSlot] = lineupMarks[toSlot] = 0;
                                        messageQueue[i * 5] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        lineupMarks[stoppagePlayer] = 4;
                    }
                    stoppageBanner = 10;
                    bannerFrame = 0;
                    messageTimer = 0;
                } else if (stoppageBanner == 10) {
                    if (units[stoppagePlayer].teamA) {
                        startSequence(7);
                    } else {
                        int slot;
                        int replacement = pickAwaySubstitute(slot = stoppagePlayer - 5 + 15);
                        queueMessage(2, slot, replacement, 0, 0);
                        pendingPlayer = stoppagePlayer;
                        handleCommand(stoppagePlayer, 35);
                        lastStoppage = stoppageBanner;
                    }
                    bannerFrame = 0;
                    stoppageBanner = -1;
                } else {
                    pendingPlayer = stoppagePlayer;
                    handleCommand(stoppagePlayer, 35);
                    lastStoppage = stoppageBanner;
                    bannerFrame = 0;
                    stoppageBanner = -1;
                }
                if ( (finishedAnim >= 4) && (finishedAnim <= 6) &&
                    ( (teamStats[25 + period + (units[stoppagePlayer].teamA ? 0 : 31)] >= (period < 4 ? 5 : 4)) ||
                     (finishedAnim == 4))) {
                    if (fouledOut == 0) {
                        startSequence(3);
                        stoppageBanner = -1;
                    } else {
                        deferredFoulUnit = stoppagePlayer;
                    }
                    bannerFrame = 0;
                }
            }
        } else if (bannerAnim >= 0) {
            if ( (bannerAnim != 14) && ( (gameMode == 32) || ( (gameMode == 16) && (tutorialStep != 0)))) {
                bannerAnim = -1;
            } else {
                drawSpriteFrame(14, bannerAnim, bannerFrame, 64, 70, 0, 0);
                if (++bannerFrame >= sprites[14].getFrameCount(bannerAnim)) {
                    if ( (bannerAnim == 7) || (bannerAnim == 8)) {
                        if (gameMode <= 4) {
                            boxScoreMode = 2;
                            setScreen(32, 0);
                            if (playerOfGame == -1) {
                                playerOfGame = chooseBestPlayer(homeTeam, false, gameMode == 4);
                            }
                            if (gameMode == 4) {
                                int team = homeTeam;
                                int day = seasonDay;
                                int matchIndex;
                                // Find the match of this round in which the team plays.
                                findMatch: {
                                    if (scheduleTeams != null) {
                                        if (day < 0 || day >= scheduleTeams.length / 2) {
                                            matchIndex = -1;
                                        } else {
                                            short start = scheduleIndex[(day << 1) + 1];
                                            for (int m = 0; m < scheduleIndex[day << 1]; m++) {
                                                if (scheduleTeams[start + (m << 1)] == team
                                                        || scheduleTeams[start + (m << 1) + 1] == team) {
                                                    matchIndex = start / 2 + m;
                                                    break findMatch;
                                                }
                                            }
                                            matchIndex = -1;
                                        }
                                    } else {
                                        matchIndex = -1;
                                    }
                                }
                                storeGameScore(matchIndex, currentTeam == homeTeam ? (int) teamStats[0] : (int) teamStats[31],
                                        currentTeam == homeTeam ? (int) teamStats[31] : (int) teamStats[0]);
                                simulateDay(seasonDay, homeTeam, false);
                                playDay = seasonDay;
                                setSeasonDay(seasonDay + 1);
                            }
                            syncSave(true);
                        } else if ( (gameMode == 16) || (gameMode == 8)) {
                            if ( (!seasonContest) && (bannerAnim == 8)) {
                                setScreen(8, 0);
                                screenId = 51;
                                SoundPlayer.stopSound();
                            } else {
                                if (seasonContest) {
                                    contestWinner = bannerAnim == 7 ? homePlayerIndex : awayPlayerIndex;
                                }
                                if (resetContestLevel) {
                                    resetContestLevel = false;
                                    contestLevel = 0;
                                }
                                setScreen(9, 0);
                            }
                        }
                    }
                    bannerAnim = -1;
                    bannerFrame = 0;
                }
            }
        }
        if (showingPeriodEnd) {
            int savedFade = sceneTick;
            sceneTick -= 5;
            if (sceneTick > 0) {
                drawBoxElement( -1, 31, 0);
                if (!sceneOpening) {
                    pagedText = true;
                    drawTextAt(formatMessage(hintIndex), 31, 1, false);
                    pagedText = false;
                }
            }
            sceneTick = savedFade;
            drawScene(31, true);
            if (isKeyJustPressed(2105360)) {
                if (!lastPageShown) {
                    pageStartIndex = nextPageIndex;
                } else {
                    if ( (finishedBanner == 9) && (gameMode <= 4)) {
                        startSequence(1);
                    }
                    showingPeriodEnd = false;
                    finishedBanner = -1;
                }
            }
        }
        noSubstitutionShown = true;
        if (gameMode < 8) {
            int entry;
            if ( (findQueueIndex(3, -1) == -1) && (findQueueIndex(2, -1) == -1)) {
                int found;
                if ((found = findQueueIndex(4, -1)) != -1) {
                    removeQueueEntry(5);
                    removeQueueEntry(6);
                    removeQueueEntry(7);
                    removeQueueEntry(8);
                    removeQueueEntry(9);
                    removeQueueEntry(10);
                    entry = found;
                } else {
                    entry = -1;
                }
            } else {
                removeQueueEntry(5);
                removeQueueEntry(6);
                removeQueueEntry(7);
                removeQueueEntry(8);
                removeQueueEntry(9);
                removeQueueEntry(10);
                entry = findQueueIndex(3, -1);
            }
            int headerPos = readPackedPair(20, 1);
            short eventType = 0;
            int otherTeam = currentTeam == homeTeam ? awayTeam : homeTeam;
            int ownTeam = currentTeam;
            if (entry > -1) {
                noSubstitutionShown = (eventType = messageQueue[entry * 5]) != 3;
                if (messageTimer >= 40) {
                    messageTimer = -1;
                }
                if (++messageTimer >= 40) {
                    messageTimer = -1;
                    messageQueue[entry * 5] = 0;
                    dirtyFlags |= 0x10;
                    eventType = 1;
                }
                dirtyFlags |= 8;
            }
            if ( (dirtyFlags & 0x10) != 0) {
                drawSpriteFrame(18, 52, 0L, headerPos & 0xffff, headerPos >> 16, 0, 0);
                int namePos = readPackedPair(20, 2);
                drawTextBox(teamNames[otherTeam * 3 + 1], 20, 2, namePos & 0xffff, namePos >> 16,
                            false);
                int ownNamePos = readPackedPair(20, 3);
                drawTextBox(teamNames[ownTeam * 3 + 1], 20, 3, ownNamePos & 0xffff,
                            ownNamePos >> 16, false);
                dirtyFlags = 15;
            }
            int leftIndex = currentTeam == homeTeam ? 31 : 0;
            int rightIndex = currentTeam == homeTeam ? 0 : 31;
            short leftScore = teamStats[leftIndex];
            short rightScore = teamStats[rightIndex];
            if (currentTeam == homeTeam) {
                if (leftScore != lastAwayScore) {
                    dirtyFlags |= 1;
                    lastAwayScore = leftScore;
                }
                if (rightScore != lastHomeScore) {
                    dirtyFlags |= 2;
                    lastHomeScore = rightScore;
                }
            } else {
                if (leftScore != lastHomeScore) {
                    dirtyFlags |= 1;
                    lastHomeScore = leftScore;
                }
                if (rightScore != lastAwayScore) {
                    dirtyFlags |= 2;
                    lastAwayScore = rightScore;
                }
            }
            if ( (dirtyFlags & 1) != 0) {
                graphics.setColor(2245836);
                graphics.fillRect(26, 1, 15, 7);
                int scorePos = readPackedPair(20, 4);
                drawTextLine("" + leftScore, scorePos & 0xffff, scorePos >> 16,
                          20512);
                dirtyFlags ^= 1;
            }
            if ( (dirtyFlags & 2) != 0) {
                graphics.setColor(2245836);
                graphics.fillRect(60, 1, 15, 7);
                int scorePos = readPackedPair(20, 5);
                drawTextLine("" + rightScore, scorePos & 0xffff, scorePos >> 16,
                          20512);
                dirtyFlags ^= 2;
            }
            if ( (dirtyFlags & 0xc) != 0) {
                graphics.setColor(0);
                graphics.fillRect(103, 1, 11, 7);
                int shotPos = readPackedPair(20, 7);
                if (rules[2] == 0) {
                    drawTextLine( (rules[2] == 0 ? "" + shotClock : "--"), shotPos & 0xffff,
                              shotPos >> 16, 24608);
                    dirtyFlags = 8;
                } else {
                    graphics.setColor(8325378);
                    graphics.fillRect(96, 0, 32, 9);
                }
            }
            if ( (dirtyFlags & 8) != 0) {
                if (eventType <= 1) {
                    int quarterPos = readPackedPair(20, 12);
                    drawTextBox(strings[437 + (period <= 4 ? period : 4)], 20, 12, quarterPos & 0xffff,
                                quarterPos >> 16, false);
                    int clockPos = readPackedPair(20, 13);
                    int minutes;
                    String minuteText;
                    if ( (minutes = getClockPart(0)) >= 10) {
                        minuteText = "" + minutes;
                    } else {
                        minuteText = "0" + minutes;
                    }
                    clockText = minuteText + ":";
                    int seconds;
                    String secondText = (seconds = getClockPart(1)) < 10 ? "0" + seconds : "" + seconds;
                    clockText = clockText + secondText;
                    graphics.setColor(14705);
                    graphics.fillRect( (clockPos & 0xffff) - 1, 10, 28, 6);
                    drawTextLine(clockText, clockPos & 0xffff, clockPos >> 16, 24576);
                } else {
                    graphics.setColor(14705);
                    graphics.fillRect(0, 10, 128, 6);
                    if (eventType == 3) {
                        byte outActor = lineupOrder[messageQueue[entry * 5 + 1]];
                        byte inActor = lineupOrder[messageQueue[entry * 5 + 2]];
                        int firstTeam = outActor < 15 ? 1 : 0;
                        if (messageTimer >= 20) {
                            int iconPos = readPackedPair(20, 8);
                            drawSpriteFrame(18, 31, animTick, iconPos & 0xffff, iconPos >> 16, 0, 0);
                            int namePos = readPackedPair(20, 10);
                            drawTextLine(playerNames[readUShortBE(teamRosters[firstTeam != 0 ? 0 : 1],
                                    12 + (outActor - (firstTeam != 0 ? 0 : 15) << 1))], namePos & 0xffff,
                                    namePos >> 16, 2);
                        } else {
                            int iconPos = readPackedPair(20, 9);
                            drawSpriteFrame(18, 30, animTick, iconPos & 0xffff, iconPos >> 16, 0, 0);
                            int namePos = readPackedPair(20, 11);
                            drawTextLine(playerNames[readUShortBE(teamRosters[firstTeam != 0 ? 0 : 1],
                                    12 + (inActor - (firstTeam != 0 ? 0 : 15) << 1))], namePos & 0xffff,
                                    namePos >> 16, 2);
                        }
                    } else if (eventType == 4) {
                        short slot;
                        int firstTeam = (slot = messageQueue[entry * 5 + 1]) < 15 ? 1 : 0;
                        int textPos = readPackedPair(20, 8);
                        layoutText(playerNames[readUShortBE(teamRosters[firstTeam != 0 ? 0 : 1],
                                12 + (lineupOrder[slot] - (firstTeam != 0 ? 0 : 15) << 1))] + " " + strings[435],
                                textPos & 0xffff, textPos >> 16, 0, 128 - (textPos & 0xffff) - 10);
                    } else if (eventType == 5 || eventType == 6 ||
                               eventType == 7 || eventType == 8 ||
                               eventType == 9) {
                        short slot = messageQueue[entry * 5 + 1];
                        short amount = messageQueue[entry * 5 + 2];
                        short bonusStat = messageQueue[entry * 5 + 3];
                        short bonusAmount = messageQueue[entry * 5 + 4];
                        int firstTeam = slot < 15 ? 1 : 0;
                        String label = eventType == 5 ? " PTS " :
                                    (eventType == 6 ? " REB " :
                                     (eventType == 7 ? " BLK " :
                                      (eventType == 8 ? " STL " : " AST ")));
                        String message = playerNames[readUShortBE(teamRosters[firstTeam != 0 ? 0 : 1],
                                12 + (lineupOrder[slot] - (firstTeam != 0 ? 0 : 15) << 1))] + label + amount;
                        if (bonusAmount > 0) {
                            message = message + " " + statLabelIds[bonusStat] + " " + bonusAmount;
                        }
                        int textPos = readPackedPair(20, 8);
                        layoutText(message, textPos & 0xffff, textPos >> 16, 0, 128 - (textPos & 0xffff) - 10);
                    }
                }
                dirtyFlags ^= 8;
            }
            if ( (eventType != 3) &&
                ( (units[userPlayer].role == 2) ||
                 (units[userPlayer].role == 131072))) {
                sprites[18].drawFrame(graphics, 55, 0, 53, 152, 0, 0, 0, 0, -1);
                clipTo(graphics, 53 +
                           (Actor.maxStamina - units[userPlayer].stamina) * 73 / Actor.maxStamina, 152,
                       73,
                       8);
                sprites[18].drawFrame(graphics, 56, 0, 53, 152, 0, 0, 0, 0, -1);
                clipTo(graphics, 0, 0, 128, 160);
                int nameIndex = readUShortBE(teamRosters[0], 12 +
                                      (units[userPlayer].playerId << 1));
                drawTextLine("#" + getPlayerInfoText(nameIndex, 4) + " " +
                          playerNames[nameIndex], 89,
                          153, 16);
            }
        }
        if ( (resultFrame >= 0) && (bannerAnim == -1) && (tutorialStep == 0)) {
            if (resultFrame >= 1000) {
                if (resultFrame - 1000 >= sprites[20].getFrameCount(15)) {
                    resultFrame = -1;
                } else {
                    drawFrame(15, resultFrame - 1000, 49, 0);
                    resultFrame++;
                }
            } else if (resultFrame >= sprites[20].getFrameCount(13)) {
                drawFrame(14, 0, 49, 0);
                drawScene(49, false);
                if (units[0].phase != 113) {
                    drawTextAt(playerNames[homePlayerIndex], 49, 7, false);
                } else {
                    drawTextAt(playerNames[awayPlayerIndex], 49, 7, false);
                }
                if (resultFrame >= 30) {
                    if (Actor.displayCounter >= 10) {
                        sprites[10].drawModule(graphics, Actor.displayCounter / 10, 98, 143, 0, 0, 0, 0, 0);
                        sprites[10].drawModule(graphics, Actor.displayCounter % 10, 105, 143, 0, 0, 0, 0, 0);
                    } else {
                        sprites[10].drawModule(graphics, Actor.displayCounter % 10, 112, 143, 0, 0, 0, 0, 0);
                    }
                }
                if (resultFrame >= 15) {
                    drawTextAt("" + (Actor.statTotals[12] + Actor.statTotals[15]), 49, 2, false);
                }
                if (resultFrame >= 20) {
                    drawTextAt("" + Actor.statTotals[13], 49, 4, false);
                }
                if (resultFrame >= 25) {
                    drawTextAt("" + Actor.statTotals[14], 49, 6, false);
                }
                resultFrame++;
            } else {
                drawFrame(13, resultFrame, 49, 0);
                resultFrame++;
            }
        }
        drawScoreMessage();
        if ( (highlightTimer > 0) && (highlightedUnit != -1)) {
            highlightTimer--;
            int nameIndex = readUShortBE(teamRosters[units[highlightedUnit].teamA ? 0 : 1],
                              12 +
                              (units[highlightedUnit].playerId << 1));
            drawTextLine("#" +
                      getPlayerInfoText(nameIndex, 4) + " " +
                      playerNames[nameIndex], 64, 75, 4113);
        }
    }

   private static void drawScoreMessage() {
      if (GameCanvas.cursorX >= 0) {
         GameCanvas.drawScene(54, true);
         if (!sceneOpening) {
            int textIndex = 0;
            if (GameCanvas.cursorX < 10) {
               textIndex = 357;
            } else if (GameCanvas.cursorX < 30) {
               textIndex = 358;
            }

            GameCanvas.drawTextAt(strings[textIndex], 54, 2, false);
         }
      }
   }

   public static void showBanner(final int anim) {
      if (anim == -1) {
         GameCanvas.bannerAnim = anim;
      } else {
         if (GameCanvas.bannerAnim == 7 || GameCanvas.bannerAnim == 8) {
            return;
         }

         if (GameCanvas.stoppageBanner == 9 && anim != 7 && anim != 8) {
            return;
         }

         GameCanvas.bannerAnim = anim;
         GameCanvas.bannerFrame = 0;
      }

   }

   static void setShotMeter(final int mode) {
      GameCanvas.shotMeterMode = mode;
      GameCanvas.shotMeterResult = 0;
      GameCanvas.shotMeter = 0;
      GameCanvas.chargeBlinkTimer = 0;
      GameCanvas.shotMeterBlink = 0;
      if (GameCanvas.shotMeterMode == 0) {
         return;
      } else {
         if (GameCanvas.shotMeterMode == 3) {
            if (gameMode == 64) {
               GameCanvas.shotMeterAnim = 21;
            } else {
               GameCanvas.shotMeterAnim = Actor.kickoffStage == 1 && GameCanvas.firstFreeThrowMade ? 15 : 17;
            }
         } else {
            GameCanvas.shotMeterAnim = 15 + GameCanvas.shooterLevel;
         }

      }
   }

   private static void handleTutorialMenu() {
      GameCanvas.drawScene(51, true);
      if (GameCanvas.isKeyJustPressed(1048576)) {
         setScreen(17, 0);
      } else {
         if (GameCanvas.isKeyJustPressed(2105360)) {
            tutorialReturnMode = -1;
            gameMode = cursor == 0 ? 32 : 16;
            if (cursor == 0) {
               gameMode = 32;
               homeTeam = 0;
               awayTeam = 1;
               userIsHome = true;
            } else if (cursor == 1) {
               gameMode = 16;
               tutorialStep = 13;
               homeTeam = teamOfPlayer(homePlayerIndex = pickContestPlayer(1));

               do {
                  awayTeam = RandomUtil.random(0, 30);
               } while (homeTeam == awayTeam);

               userIsHome = true;
            }

            setScreen(25, 0);
         } else {
            handleVerticalNav();
         }
      }
   }

   private static void startTutorialStep(final int step, final int unit) {
      sceneTick = 0;
      tutorialStep = step;
      tutorialActionDone = false;
      int singleUnit = 0;
      int allUnits = 0;
      int refreshAll = 0;
      if (tutorialStep == 1) {
         allUnits = 1;
      } else if (tutorialStep == 2) {
         singleUnit = 1;
         Actor.controlFlags = (Actor.controlFlags &= -2) & -3;
      } else if (tutorialStep == 3) {
         singleUnit = 1;
         Actor.controlFlags = 0;
         Actor.controlFlags = 0 | 1;
      } else if (tutorialStep == 4) {
         refreshAll = 1;
         Actor.controlFlags = (Actor.controlFlags = (Actor.controlFlags = (Actor.controlFlags &= -2) | 2) & -9) & -33;
      } else if (tutorialStep == 5) {
         singleUnit = 1;
         Actor.controlFlags |= 8;
      } else if (tutorialStep == 6) {
         units[unit].frozen = true;
         refreshAll = 1;
         Actor.controlFlags = (Actor.controlFlags |= 32) & -9;
      } else if (tutorialStep == 7) {
         refreshAll = 1;
         Actor.controlFlags &= -33;
      } else if (tutorialStep == 9) {
         allUnits = 1;
         units[5].resetState();
      } else if (tutorialStep != 10) {
         if (tutorialStep == 11) {
            units[0].setAnimation(185, units[0].facing);
            Actor.turnCounter = 0;
            Actor.turnPhase = 0;
            Actor.turnActive = false;
            Actor.controlFlags &= -2;
            refreshAll = 1;
         } else if (tutorialStep == 12) {
            singleUnit = 1;
            refreshAll = 1;
         } else if (tutorialStep == 14) {
            singleUnit = 1;
         }
      }

      int idx;
      if (allUnits != 0) {
         for(idx = 0; idx <= 9; ++idx) {
            units[idx].frozen = true;
         }

         ball.frozen = true;
      }

      if (singleUnit != 0) {
         units[unit].frozen = true;
         units[unit].setAnimation(units[unit].hasBall ? 1 : 0, units[unit].facing);
      }

      if (refreshAll != 0) {
         for(idx = 0; idx <= 9; ++idx) {
            if (idx != unit) {
               units[idx].frozen = true;
               units[idx].setAnimation(units[idx].hasBall ? 1 : 0, units[idx].facing);
            }
         }
      }

   }

   private static void clearMoveLocks() {
      tutorialActionDone = true;

      int idx;
      for(idx = 0; idx <= 9; ++idx) {
         units[idx].frozen = false;
      }

      ball.frozen = false;
   }

   private static void updatePrompts(final boolean show) {
      final int hide = !show ? 1 : 0;
      if ((gameMode == 32 || gameMode == 16 && tutorialStep != 0) && sequence == 0) {
         if (GameCanvas.tutorialPromptShown && tutorialStep != 12) {
            if (show) {
               GameCanvas.drawBoxElement(-1, 21, 0);
               ++GameCanvas.sceneTick;
            }

            int textIndex = 205 + tutorialStep - 1;
            if ((tutorialStep == 7 || tutorialStep == 14) && shotMeter >= 1 || tutorialStep == 13 && Actor.meterLevel >= 26 && units[0].posX < 26 + dunkMarkX[Actor.attemptIndex] << 8) {
               ++textIndex;
            }

            if (show && !sceneOpening) {
               GameCanvas.drawTextAt(strings[textIndex], 21, 1, false);
               if (tutorialStep == 2) {
                  GameCanvas.drawSpriteFrame(18, 48, matchTick, 111, 80, 0, 0);
                  GameCanvas.drawSpriteFrame(18, 48, matchTick, 111, 110, 0, 0);
                  GameCanvas.drawSpriteFrame(18, 48, matchTick, 111, 140, 0, 0);
               }
            }
         } else if (hide != 0 && tutorialStep == 12 && confirmPrompt(-1)) {
            GameCanvas.screenId = 21;
         }

         if (hide != 0 && tutorialReturnMode != -1 && tutorialStep != 12) {
            GameCanvas.drawBoxElement(-1, 21, 5);
            GameCanvas.drawElement(21, 6);
         }
      }

      if (hide != 0 && gameMode == 8) {
         if (units[0].phase == 0 && sequence == 0) {
            confirmPrompt(282);
         } else if (hide != 0 && units[0].phase == 104 && units[0].timer == 0 && (ball.timer > 30 || ball.inState(1) && !ball.inState(4) && !ball.inState(32))) {
            confirmPrompt(teamStats[0] >= Actor.levelTargets[contestLevel] ? 283 : 284);
         } else if (hide != 0 && units[0].phase == 99) {
            GameCanvas.drawScene(55, true);
            if (!sceneOpening) {
               GameCanvas.drawTextAt(strings[262 + contestLevel], 55, 4, false);
            }
         }
      } else if (hide != 0 && gameMode == 16) {
         if (units[5].phase == 0 && sequence == 0) {
            confirmPrompt(285);
         } else if (units[0].phase == 112 && units[0].timer == 90) {
            confirmPrompt(Actor.scores[0] > Actor.scores[1] ? 286 : 287);
         } else if (units[5].phase == 108) {
            GameCanvas.drawScene(55, true);
            if (!sceneOpening) {
               GameCanvas.drawElement(55, 3);
               GameCanvas.drawTextAt(playerNames[homePlayerIndex], 55, 1, false);
               GameCanvas.drawTextAt(playerNames[awayPlayerIndex], 55, 2, false);
            }
         }
      }

   }

   private static boolean confirmPrompt(final int textId) {
      final int savedFade = sceneTick;
      sceneTick -= 5;
      if (sceneTick > 0) {
         GameCanvas.drawBoxElement(-1, 21, 2);
         if (!sceneOpening) {
            pagedText = true;
            String msg;
            if (textId == -1) {
               msg = null;
            } else {
               msg = GameCanvas.formatMessage(textId);
            }

            GameCanvas.drawTextAt(msg, 21, 3, false);
            pagedText = false;
         }
      }

      sceneTick = savedFade;
      GameCanvas.drawScene(21, true);
      boolean result = false;
      if (GameCanvas.isKeyJustPressed(8208)) {
         if (lastPageShown) {
            result = true;
         } else {
            pageStartIndex = nextPageIndex;
         }
      }

      return result;
   }

   static void resetHold() {
      pageStartIndex = 0;
      nextPageIndex = 0;
      lastPageShown = false;
      sceneTick = 0;
   }

   static void startSequence(final int state) {
      sequence = state;
      sequenceTimer = 0;
      pauseAllowed = false;
      if (state != 4 && (state == 6 || state == 2 || state == 5) && gameMode != 8 && gameMode != 16) {
         SoundPlayer.startSound(-1, false);
      }

      if (sequence == 6 || sequence == 8) {
         if (saveData[2] == 1) {
            RandomUtil.random(0, 100);
         } else {
            RandomUtil.random(0, 100);
         }
      }

   }

   private static void drawSequence() {
      if (sequence != 0) {
         if (sequence == 4) {
            if (GameCanvas.isKeyJustPressed(1048576) && introStep != 0) {
               SoundPlayer.stopSound();
               startSequence(5);
            }

            if (introStep == 0) {
               int palette = 0;
               if (introTimer < 34) {
                  int frameIdx = introTimer;
                  if (introTimer > 24) {
                     frameIdx = 23;
                  }

                  GameCanvas.drawSpriteFrame(36, 1, frameIdx, 64, 80, palette, 0);
               } else if (introTimer < 42) {
                  GameCanvas.drawSpriteFrame(36, 2, introTimer - 34, 64, 80, palette, 0);
               } else if (introTimer < 50) {
                  fillTranslucent(0, 0, 0, 128, 160, 25 * (-42 + introTimer));
               } else {
                  fillTranslucent(0, 0, 0, 128, 160, 200);
                  introTimer = -1;
                  ++introStep;
               }

               ++introTimer;
               if (introTimer == 42) {
                  introTimer = -1;
                  ++introStep;
               }
            } else if (introStep == 1) {
               ++introStep;
               introTimer = 23;
               GameCanvas.drawBox(0, -1, 0, 170, 128, -10);
            } else if (introStep == 2) {
               GameCanvas.drawBox(0, -1, 0, 170, 128, -10);
               if (sequence == 4) {
                  startSequence(5);
               }
            }

            GameCanvas.clipTo(graphics, 0, 0, 128, 160);
         } else {
            ++sequenceTimer;
            if (sequenceTimer <= 9) {
               int length = Palette.stripColors.length;
               int stripX;
               if (sequenceTimer == 1) {
                  length = 6;
                  stripX = 0;
               } else if (sequenceTimer <= 4) {
                  length = 6;
                  stripX = 104;
               } else if (sequenceTimer <= 6) {
                  stripX = 104;
               } else if (sequenceTimer <= 8) {
                  length = 6;
                  stripX = 104;
               } else {
                  length = 0;
                  stripX = 0;
               }

               graphics.setColor(16777215);
               if (sequenceTimer != 1) {
                  GameCanvas.fillRectangle(0, 0, 128, 160);
               } else {
                  GameCanvas.fillRectangle(0, 0, stripX, 160);
                  GameCanvas.fillRectangle(128 - stripX, 0, stripX, 160);
               }

               for(int stripIndex = 0; stripIndex < length; ++stripIndex) {
                  final int stripPos = stripX + (stripIndex << 2);
                  graphics.setColor(Palette.stripColors[stripIndex]);
                  GameCanvas.fillRectangle(stripPos, 0, 4, 160);
                  GameCanvas.fillRectangle(128 - stripPos - 4, 0, 4, 160);
               }
            }

            if (sequenceTimer == 9) {
               if (sequence == 3) {
                  if ((units[stoppagePlayer].role & '\uffff') != 0) {
                     attackingRight = !units[stoppagePlayer].attacksRight;
                     units[stoppagePlayer].queueEvent(12, 1);
                  }

                  units[stoppagePlayer].queueEvent(10, 1);
               } else if (sequence == 1) {
                  boxScoreMode = 1;
                  setScreen(32, 0);
               } else if (sequence == 7) {
                  setScreen(7, 0);
                  GameCanvas.openedInMatch = true;
                  foulOutSubstitution = true;
               } else if (sequence == 2) {
                  ball.queueEvent(31, 1);
               } else if (sequence == 5) {
                  freeSprite(36);
                  GameCanvas.introPending = false;
                  if (gameMode != 8 && gameMode != 16) {
                     GameCanvas.setupPhase();
                  }

                  resetHold();
               } else if (sequence == 6) {
                  ball.queueEvent(17, 1);
               } else if (sequence == 8) {
                  queueCommand(pendingPlayer, 6, 2);
                  pendingPlayer = -1;
               } else if (sequence == 9) {
                  queueCommand(pendingPlayer, 3, 2);
                  pendingPlayer = -1;
               }

               sequence = 0;
               pauseAllowed = true;
               GameCanvas.dirtyFlags |= 16;
            }

         }
      }
   }

   private static void resetReplayBuffers() {
      replayOldest = 0;
      replayWrite = 0;
      replayActors = new short[6500];
      replayBall = new short[780];
      replayCamera = new short[260];
   }

   public static int drawSpriteFrame(final int spriteIndex, final int anim, final long tick, final int x, final int y, final int palette, final int transform) {
      if (sprites[spriteIndex] != null) {
         final int offset = (int)(tick % sprites[spriteIndex].getAnimationLength(anim));
         final Sprite sprite = sprites[spriteIndex];
         int part = 0;

         // find the frame whose time slot contains the offset
         for(int partStart = 0; part < (sprite.frameCounts[anim] & 255) && (offset < partStart || offset >= partStart + sprite.getFrameDuration(anim, part)); partStart += sprite.getFrameDuration(anim, part), ++part) {
         }

         sprites[spriteIndex].drawFrame(graphics, anim, part, x, y, transform, 0, 0, palette, -1);
         return part;
      } else {
         return -1;
      }
   }

   private static void sortDrawOrder() {
      int index;
      for(index = 0; index < drawOrder.length; ++index) {
         drawOrder[index] = index;
         drawDepths[index] = index < 10 ? units[index].posY : (index < 12 ? hoops[index - 10].posY : ball.posY);
      }

      for(index = 0; index < drawOrder.length - 1; ++index) {
         int minDepth = drawDepths[drawOrder[index]];

         for(int i = index + 1; i < drawOrder.length; ++i) {
            if (minDepth >= drawDepths[drawOrder[i]]) {
               swapTemp = drawOrder[index];
               drawOrder[index] = drawOrder[i];
               drawOrder[i] = swapTemp;
               minDepth = drawDepths[drawOrder[index]];
            }
         }
      }

   }

   public static void queueCommand(final int actorIndex, final int actionId, final int ticks) {
      int slot;
      for(slot = commandQueueStart * 3; commandQueue[slot + 2] > 0; slot += 3) {
         ++commandQueueStart;
      }

      commandQueue[slot] = (byte)actorIndex;
      commandQueue[slot + 1] = (byte)actionId;
      commandQueue[slot + 2] = (byte)ticks;
   }

   private static void runQueuedCommands() {
      for(int ib = 0; ib < 15; ++ib) {
         final int base = ib * 3;
         if (commandQueue[base + 2] == 1) {
            commandQueue[base + 2] = 0;
            handleCommand(commandQueue[base], commandQueue[base + 1]);
         } else if (commandQueue[base + 2] > 1 && !replaying) {
            --commandQueue[base + 2];
         }
      }

      commandQueueStart = 0;
   }

    public static void handleCommand(int actorIndex, int actionId) {
        int nearSide = 0;
        int soundId;
        switch (actionId) {
            case 0:
                tipOffSide = units[actorIndex].teamA ? 0 : 1;
                for (int unit = 0; unit < 10; unit++) {
                    if (units[unit].action != 28) {
                        units[unit].setAction(0);
                    }
                    units[unit].chaseTarget = -1;
                }
                applyFormation(0);
                cameraFollows = true;
                replayRecording = true;
                replayWrite = 0;
                replayOldest = 0;
                return;
            case 1:
                int catchMinutes = getClockPart(0);
                int catchSeconds = getClockPart(1);
                for (int unit = 0; unit < 10; unit++) {
                    if (unit != actorIndex && units[unit].hasBall) {
                        units[unit].hasBall = false;
                        if (units[unit].action == 25) {
                            units[unit].startReaction(1);
                        } else {
                            units[unit].setAction(0);
                            units[unit].startReaction(units[unit].holdTicks > 0 ? 3 : 2);
                        }
                    }
                }
                units[actorIndex].setStance(4);
                units[actorIndex].catchDelay = ball.isLoose() ? 3 : 0;
                if (ball.wasThrown() && ball.holder != -1 && units[ball.holder].teamA == units[actorIndex].teamA) {
                    GameState.assistTimer = 10;
                }
                ball.setState(0);
                ball.setState(1);
                ball.lastHolder = actorIndex;
                ball.holder = actorIndex;
                units[actorIndex].hasBall = true;
                if (stoppageKind == -1 && clock > 0) {
                    shotClockRunning = true;
                    clockRunning = true;
                }
                attackingRight = units[actorIndex].attacksRight;
                if ((units[actorIndex].role & 65535) == 0) {
                    handleCommand(actorIndex, 12);
                    if (stoppageKind == -1) {
                        shotClock = catchMinutes < 1 && catchSeconds < 24 ? catchSeconds : 24;
                        shotClockStart = shotClock;
                        if (units[actorIndex].attacksRight) {
                            crossedHalfCourt = units[actorIndex].posX > 46080;
                        } else {
                            crossedHalfCourt = units[actorIndex].posX < 46080;
                        }
                    }
                    if (!units[actorIndex].teamA) {
                        for (int unit = 0; unit < 10; unit++) {
                            if (units[unit].role == 131072) {
                                units[unit].setRole(units[unit].role << 1);
                            }
                        }
                        units[units[actorIndex].findNearest(true, -1, true)].setRole(131072);
                    }
                }
                units[actorIndex].thinkDelay = -1;
                Actor.passCount = 0;
                if (units[actorIndex].teamA) {
                    for (int unit = 0; unit < 10; unit++) {
                        if (units[unit].teamA && units[unit].role == 2) {
                            units[unit].setRole(4);
                        }
                    }
                    units[actorIndex].setRole(2);
                    Actor.dribbleTicks = 0;
                    if (!(units[actorIndex].action == -1 || units[actorIndex].action == 4 || units[actorIndex].action == 11 || units[actorIndex].action == 5 || units[actorIndex].action == 3 || units[actorIndex].action == 27 || units[actorIndex].action == 25 || units[actorIndex].action == 28)) {
                        units[actorIndex].setAction(0);
                    }
                    units[actorIndex].passTarget = findTarget(actorIndex, true);
                    assignUnit(actorIndex, true);
                    return;
                } else if (units[actorIndex].action == -1 || units[actorIndex].action == 4 || units[actorIndex].action == 11 || units[actorIndex].action == 5 || units[actorIndex].action == 3 || units[actorIndex].action == 27 || units[actorIndex].action == 25 || units[actorIndex].action == 28) {
                    return;
                } else {
                    units[actorIndex].setAction(7);
                    return;
                }
            case 2:
                if (!units[actorIndex].hasBall || (units[actorIndex].role & 65535) == 0) {
                    return;
                }
                units[actorIndex].hasBall = false;
                ball.setState(0);
                ball.setState(2);
                if (units[actorIndex].animId == 141) {
                    ball.passTo(units[actorIndex].passTarget, 2);
                    int receiverDirection = units[units[actorIndex].passTarget].direction;
                    units[units[actorIndex].passTarget].setAction(15);
                    units[units[actorIndex].passTarget].timeout = 60;
                    units[units[actorIndex].passTarget].direction = receiverDirection;
                } else {
                    ball.passTo(units[actorIndex].passTarget, 0);
                    int receiverDirection = units[units[actorIndex].passTarget].direction;
                    units[units[actorIndex].passTarget].setAction(11);
                    units[units[actorIndex].passTarget].direction = receiverDirection;
                }
                units[units[actorIndex].passTarget].holdTime = 6300L;
                Actor.idleTicks = 0;
                return;
            case 3:
                int stoppageSeconds = getClockPart(1);
                int stoppageMinutes = getClockPart(0);
                focusIdx = -1;
                if (Actor.restartPending) {
                    Actor.restartPending = false;
                }
                if (lastStoppage == 4 || lastStoppage == 6) {
                    if (units[actorIndex].attacksRight ? units[actorIndex].posX < 46080 : units[actorIndex].posX > 46080) {
                        if (shotClock < 14) {
                            shotClock = stoppageMinutes < 1 && stoppageSeconds < 14 ? stoppageSeconds : 14;
                        }
                    } else {
                        shotClock = stoppageMinutes < 1 && stoppageSeconds < 24 ? stoppageSeconds : 24;
                    }
                } else {
                    shotClock = stoppageMinutes < 1 && stoppageSeconds < 24 ? stoppageSeconds : 24;
                }
                shotClockStart = shotClock;
                inboundTimeLeft = 9900;
                lastStoppage = -1;
                shotClockRunning = false;
                clockRunning = false;
                cameraX = 0;
                setShotMeter(0);
                if (units[actorIndex].attacksRight ? units[actorIndex].posX > 22480 : units[actorIndex].posX < 69680) {
                    nearSide = 1;
                }
                int sidelineInbounder = actorIndex <= 4 ? nearSide + 8 : nearSide + 3;
                messageTimer = 0;
                processQueue();
                if ((units[sidelineInbounder].role & 2147418112) != 0) {
                    attackingRight = units[sidelineInbounder].attacksRight;
                    handleCommand(actorIndex, 12);
                }
                if (units[actorIndex].posX < 11520) {
                    units[sidelineInbounder].posX = 11520;
                } else if (units[actorIndex].posX > 80640) {
                    units[sidelineInbounder].posX = 80640;
                } else {
                    units[sidelineInbounder].posX = units[actorIndex].posX;
                }
                units[sidelineInbounder].posY = 17152;
                handleCommand(sidelineInbounder, 13);
                return;
            case 4:
                if (!units[actorIndex].hasBall || (units[actorIndex].role & 65535) == 0) {
                    return;
                }
                units[actorIndex].hasBall = false;
                ball.setState(0);
                ball.setState(4);
                ball.shootAt(units[actorIndex].shotTarget());
                return;
            case 5:
                if ((units[actorIndex].role & 65535) == 0) {
                    return;
                }
                units[actorIndex].setRole(4);
                if (!(units[actorIndex].action == 28 || units[actorIndex].action == 19 || units[actorIndex].action == 27)) {
                    units[actorIndex].setAction(7);
                }
                units[units[actorIndex].passTarget].setRole(units[actorIndex].teamA ? 2 : 4);
                if (units[actorIndex].teamA && units[units[actorIndex].passTarget].slot != -1) {
                    slotOwners[units[units[actorIndex].passTarget].slot] = -1;
                }
                units[actorIndex].releaseSlot();
                if (!Actor.restartPending) {
                    return;
                }
                Actor.restartPending = false;
                return;
            case 6:
                int baselineInbounder = 0;
                int baselineX = 88576;
                focusIdx = -1;
                if (Actor.restartPending) {
                    Actor.restartPending = false;
                }
                if (GameState.lastScorer <= 4) {
                    baselineInbounder = 5;
                }
                if (gameMode == 256) {
                    baselineInbounder = 3;
                } else if (gameMode == 32) {
                    baselineInbounder = 6;
                }
                if (actorIndex == ball.lastTouch) {
                    messageTimer = 0;
                    processQueue();
                }
                if ((units[baselineInbounder].role & 2147418112) != 0) {
                    attackingRight = units[baselineInbounder].attacksRight;
                    handleCommand(actorIndex, 12);
                }
                if (units[baselineInbounder].attacksRight) {
                    baselineX = 5888;
                }
                units[baselineInbounder].posX = baselineX;
                units[baselineInbounder].posY = 29440;
                handleCommand(baselineInbounder, 13);
                int basketMinutes = getClockPart(0);
                int basketSeconds = getClockPart(1);
                shotClock = basketMinutes < 1 && basketSeconds < 24 ? basketSeconds : 24;
                shotClockStart = shotClock;
                inboundTimeLeft = 9900;
                inbounding = true;
                replayRecording = true;
                replaying = false;
                framePeriodMs = 85;
                return;
            case 7:
                int laneZone = units[actorIndex].attacksRight ? 17 : 1;
                int firstOpponent = units[actorIndex].teamA ? 5 : 0;
                int lastOpponent = units[actorIndex].teamA ? 9 : 4;
                for (int unit = firstOpponent; unit <= lastOpponent; unit++) {
                    if (units[unit].zone == laneZone && units[unit].action != 27) {
                        Actor.goalCrowded = true;
                        units[unit].startReaction(4);
                    }
                }
                return;
            case 10:
                if (Actor.kickoffStage == -1) {
                    firstFreeThrowMade = false;
                    Actor.kickoffStage = 2;
                    focusIdx = -1;
                    if (Actor.restartPending) {
                        Actor.restartPending = false;
                    }
                    messageTimer = 0;
                    processQueue();
                } else if (Actor.kickoffStage == 2) {
                    Actor.kickoffStage = 1;
                } else if (gameMode == 64) {
                    Actor.kickoffStage = 2;
                    return;
                } else {
                    Actor.kickoffStage = 0;
                    cameraFollows = true;
                    for (int unit = 0; unit < 10; unit++) {
                        if (unit != actorIndex) {
                            units[unit].setAction(0);
                        }
                    }
                    return;
                }
                cameraFollows = false;
                if (gameMode == 64) {
                    freeThrowShooter = 0;
                    units[freeThrowShooter].setRole(2);
                    units[freeThrowShooter].hasBall = true;
                    ball.lastHolder = freeThrowShooter;
                    ball.holder = freeThrowShooter;
                    units[freeThrowShooter].posX = 46080;
                    units[freeThrowShooter].posY = 29440;
                    units[freeThrowShooter].heading = attackingRight ? 1 : 3;
                    units[freeThrowShooter].facing = attackingRight ? 0 : 1;
                    units[freeThrowShooter].syncPosition();
                    units[freeThrowShooter].timeout = 91;
                    setScreen(21, 0);
                    cameraFollows = true;
                } else {
                    for (int unit = 0; unit < 10; unit++) {
                        if (unit == freeThrowShooter) {
                            units[unit].hasBall = true;
                            ball.lastHolder = unit;
                            ball.holder = unit;
                        } else {
                            units[unit].hasBall = false;
                        }
                        units[unit].heading = attackingRight ? 1 : 3;
                        units[unit].facing = attackingRight ? 0 : 1;
                        units[unit].setAction(0);
                        if ((units[unit].role & 65535) != 0) {
                            int spot = unit;
                            if (!(freeThrowShooter == 0 || freeThrowShooter == 5)) {
                                if (unit == 0 || unit == 5) {
                                    spot = freeThrowShooter;
                                } else if (unit == freeThrowShooter) {
                                    spot = units[freeThrowShooter].teamA ? 0 : 5;
                                }
                            }
                            units[unit].posX = attackingRight ? 92160 - freeThrowSpots[(spot % 5) << 1] : freeThrowSpots[(spot % 5) << 1];
                            units[unit].posY = freeThrowSpots[((spot % 5) << 1) + 1];
                            units[unit].setRole(4);
                        } else {
                            int spot = unit % 5;
                            int spotIndex = (spot << 1) + 10;
                            units[unit].posX = attackingRight ? 92160 - freeThrowSpots[spotIndex] : freeThrowSpots[spotIndex];
                            units[unit].posY = freeThrowSpots[spotIndex + 1];
                            units[unit].setRole(262144);
                        }
                        units[unit].syncPosition();
                    }
                    if (freeThrowShooter <= 4) {
                        units[freeThrowShooter].setRole(units[freeThrowShooter].role >> 1);
                    } else {
                        units[0].setRole(units[0].role >> 1);
                    }
                }
                ball.setState(0);
                ball.setState(1);
                updateCamera(true);
                return;
            case 11:
                shakeFrames = 0;
                clockRunning = false;
                replayRecording = false;
                startSequence(6);
                replaySkipped = false;
                return;
            case 12:
                for (int unit = 0; unit < 10; unit++) {
                    if ((units[unit].role & 65535) != 0) {
                        units[unit].setRole(units[unit].role << 16);
                        if (units[unit].position == 0) {
                            units[unit].thinkDelay = RandomUtil.random(0, 0);
                        } else if (units[unit].position == 4 || units[unit].position == 3) {
                            units[unit].thinkDelay = RandomUtil.random(0, 0);
                        } else {
                            units[unit].thinkDelay = RandomUtil.random(0, 0);
                        }
                    } else {
                        int tactics = units[unit].teamA ? homeTactics : awayTactics;
                        units[unit].setRole(units[unit].role >> 16);
                        if (units[unit].position == 0) {
                            units[unit].thinkDelay = RandomUtil.random(5, 15);
                        } else if (units[unit].position == 4 || units[unit].position == 3) {
                            units[unit].thinkDelay = RandomUtil.random(0, 10);
                        } else if ((tactics & 8) != 0) {
                            units[unit].thinkDelay = 0;
                        } else {
                            units[unit].thinkDelay = RandomUtil.random(0, 5);
                        }
                    }
                    if (units[unit].role == 2 || units[unit].role == 131072) {
                        units[unit].thinkDelay = 0;
                    }
                }
                Actor.idleTicks = 0;
                applyFormation(3);
                clearHeldFlags();
                return;
            case 13:
                inbounding = true;
                crossedHalfCourt = units[actorIndex].attacksRight ? units[actorIndex].posX > 46080 : units[actorIndex].posX < 46080;
                for (int unit = 0; unit < 10; unit++) {
                    units[unit].hasBall = false;
                    units[unit].holdTicks = 0;
                    units[unit].setAction(19);
                    units[unit].emote = -1;
                }
                units[actorIndex].hasBall = true;
                units[actorIndex].setAnimation(53, units[actorIndex].attacksRight ? 0 : 1);
                ball.setState(0);
                ball.setState(1);
                ball.holder = actorIndex;
                ball.lastHolder = actorIndex;
                applyFormation(2);
                units[actorIndex].setAction(10);
                for (int unit = 0; unit < 10; unit++) {
                    if (units[unit].role == 2 || units[unit].role == 131072) {
                        units[unit].setRole(units[unit].role << 1);
                    }
                }
                if (units[actorIndex].teamA) {
                    units[actorIndex].setRole(2);
                } else if (gameMode != 32) {
                    units[units[actorIndex].findNearest(true, -1, false)].setRole(131072);
                } else {
                    units[0].setRole(131072);
                }
                if (RandomUtil.random(0, 100) < 30) {
                    SoundPlayer.startSound(SoundPlayer.currentSound, false);
                }
                updateCamera(true);
                return;
            case 14:
                inbounding = false;
                units[actorIndex].hasBall = false;
                applyFormation(3);
                for (int unit = 0; unit < 10; unit++) {
                    if (unit != actorIndex) {
                        units[unit].setAction(0);
                    }
                }
                if (units[actorIndex].teamA) {
                    units[actorIndex].setRole(4);
                    units[units[actorIndex].passTarget].setRole(2);
                }
                ball.setState(0);
                ball.setState(18);
                ball.passTo(units[actorIndex].passTarget, 0);
                int receiverDirection = units[units[actorIndex].passTarget].direction;
                units[units[actorIndex].passTarget].setAction(11);
                units[units[actorIndex].passTarget].direction = receiverDirection;
                if (units[actorIndex].teamA && units[units[actorIndex].passTarget].slot != -1) {
                    slotOwners[units[units[actorIndex].passTarget].slot] = -1;
                }
                units[actorIndex].releaseSlot();
                crossedHalfCourt = units[actorIndex].attacksRight ? units[actorIndex].posX > 46080 : units[actorIndex].posX < 46080;
                if (differs(userIsHome, units[actorIndex].teamA)) {
                    if (period >= 3) {
                        return;
                    }
                }
                return;
            case 15:
                for (int unit = 0; unit < 10; unit++) {
                    units[unit].setAction(-1);
                    if (units[unit].role == 2 || units[unit].role == 131072) {
                        units[unit].role <<= 1;
                    }
                }
                return;
            case 17:
                if (saveData[2] == 1) {
                    replaying = true;
                    pauseAllowed = false;
                    flagW = false;
                    framePeriodMs = 120;
                    if (replayOldest > (replayScoreFrame & 65535)) {
                        if (replayOldest + 30 < (replayScoreFrame & 65535) + 130) {
                            replayRead = (((replayScoreFrame & 65535) + 130) - 30) % 130;
                        } else {
                            replayRead = replayOldest;
                        }
                    } else if (replayOldest + 30 < (replayScoreFrame & 65535)) {
                        replayRead = (((replayScoreFrame & 65535) + 130) - 30) % 130;
                    } else {
                        replayRead = replayOldest;
                    }
                    soundId = 4;
                } else {
                    if (clock > 0) {
                        handleCommand(ball.lastTouch, 6);
                        return;
                    }
                    if (period < 3 || teamStats[0] == teamStats[31]) {
                        handleCommand(ball.lastTouch, 32);
                    } else {
                        handleCommand(0, 27);
                    }
                    buzzerLightTicks = 6;
                    return;
                }
                break;
            case 18:
                if (!ball.inState(12) || clock <= 0) {
                    return;
                }
                RandomUtil ballOrHoop = ball.isLoose() ? ball : hoops[attackingRight ? 1 : 0];
                int nearestHome = ballOrHoop.findNearest(true, -1, false);
                if (!(units[nearestHome].action == 27 || units[nearestHome].action == 12 || units[nearestHome].action == 15 || units[nearestHome].action == 25 || units[nearestHome].action == 4 || units[nearestHome].action == -1)) {
                    units[nearestHome].setAction(12);
                    units[nearestHome].timeout = 50;
                }
                if (units[nearestHome].role != 2 && units[nearestHome].role != 131072) {
                    for (int unit = 0; unit < 10; unit++) {
                        if (units[unit].role == 2 || units[unit].role == 131072) {
                            units[unit].role <<= 1;
                        }
                    }
                    units[nearestHome].role >>= 1;
                }
                int nearestAway = ballOrHoop.findNearest(false, -1, false);
                if (!(units[nearestAway].action == 27 || units[nearestAway].action == 12 || units[nearestAway].action == 15 || units[nearestAway].action == 25 || units[nearestAway].action == 4 || units[nearestAway].action == -1)) {
                    units[nearestAway].setAction(12);
                    units[nearestAway].timeout = 50;
                }
                for (int unit = 0; unit < 10; unit++) {
                    if (unit != nearestHome && unit != nearestAway && units[unit].action == 12) {
                        units[unit].setAction(0);
                    }
                }
                return;
            case 26:
                for (int unit = 0; unit <= 9; unit++) {
                    if (units[unit].teamA != units[GameState.lastScorer].teamA && units[unit].markedPlayer == GameState.lastScorer) {
                        units[unit].emote = RandomUtil.random(0, 5) + 168;
                    } else {
                        units[unit].emote = 0;
                    }
                }
                units[GameState.lastScorer].emote = RandomUtil.random(0, 2) + 163;
                return;
            case 27:
                int gameEndMinutes = getClockPart(0);
                int gameEndSeconds = getClockPart(1);
                shotClock = gameEndMinutes < 1 && gameEndSeconds < 24 ? gameEndSeconds : 24;
                shotClockStart = shotClock;
                inboundTimeLeft = 9900;
                inbounding = false;
                shotClockRunning = false;
                clockRunning = false;
                cameraX = 0;
                setShotMeter(0);
                replayRecording = true;
                replaying = false;
                showBanner(teamStats[0] > teamStats[31] ? 7 : 8);
                boolean homeWon = teamStats[0] > teamStats[31];
                for (int unit = 0; unit <= 9; unit++) {
                    if (units[unit].teamA != homeWon) {
                        units[unit].emote = RandomUtil.random(0, 5) + 168;
                    } else {
                        units[unit].emote = RandomUtil.random(0, 5) + 163;
                    }
                    if (units[unit].hasBall) {
                        units[unit].setAction(0);
                        units[unit].holdTicks = 0;
                    }
                }
                soundId = homeWon ? 3 : 2;
                break;
            case 30:
                if (stoppageKind >= rules.length || rules[stoppageKind] == 1 || gameMode == 32) {
                    return;
                }
                stoppagePlayer = actorIndex;
                bannerFrame = 0;
                stoppageBanner = stoppageKind;
                focusIdx = -1;
                if (Actor.restartPending) {
                    Actor.restartPending = false;
                }
                shotClockRunning = false;
                clockRunning = false;
                cameraX = 0;
                setShotMeter(0);
                handleCommand(actorIndex, 15);
                if (stoppageKind >= 4 && stoppageKind <= 6) {
                    adjustStat(stoppagePlayer, 19, 1);
                    adjustStat(stoppagePlayer, period + 25, 1);
                }
                if (stoppageKind == 2) {
                    buzzerLightTicks = 6;
                }
                if (stoppageKind == 2) {
                    SoundPlayer.playSound(-1);
                    return;
                } else {
                    SoundPlayer.playSound(-1);
                    return;
                }
            case 31:
                focusIdx = -1;
                if (Actor.restartPending) {
                    Actor.restartPending = false;
                }
                if (period == 0 || period == 1) {
                    GameState.lastScorer = tipOffSide == 0 ? 0 : 5;
                } else if (period == 2) {
                    GameState.lastScorer = tipOffSide == 0 ? 5 : 0;
                }
                int periodInbounder = GameState.lastScorer <= 4 ? 5 : 0;
                startPeriod();
                messageTimer = 0;
                processQueue();
                if (period >= 4) {
                    if ((units[0].role & 2147418112) != 0) {
                        handleCommand(0, 12);
                    }
                    camX = 116;
                    for (int unit = 0; unit < 10; unit++) {
                        units[unit].setAnimation(0, units[unit].facing);
                        units[unit].setAction(36);
                        // the starting slots are mirrored when the teams swap sides
                        units[unit].targetX = tipOffSpots[userIsHome ? unit << 1 : unit < 5 ? (unit + 5) << 1 : (unit - 5) << 1];
                        units[unit].targetY = tipOffSpots[userIsHome ? (unit << 1) + 1 : unit < 5 ? ((unit + 5) << 1) + 1 : ((unit - 5) << 1) + 1];
                        units[unit].posX = userIsHome && unit < 5 || !userIsHome && unit >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8);
                        units[unit].posY = 40960 + ((unit % 5) * 60 << 8);
                        units[unit].timeout = 302;
                        units[unit].hasBall = false;
                    }
                    ball.setState(0);
                    ball.posX = -25600;
                } else {
                    if (periodInbounder <= 4 && units[0].attacksRight || periodInbounder > 4 && units[5].attacksRight) {
                        camX = 10;
                    } else {
                        camX = (mapWidth << 3) - 10 - 128;
                    }
                    for (int unit = 0; unit < 10; unit++) {
                        units[unit].setAnimation(0, units[unit].facing);
                        units[unit].setAction(36);
                        units[unit].posX = userIsHome && unit < 5 || !userIsHome && unit >= 5 ? 46080 - (RandomUtil.random(30, 150) << 8) : 46080 + (RandomUtil.random(30, 150) << 8);
                        units[unit].posY = 40960 + ((unit % 5) * 60 << 8);
                        units[unit].timeout = 303;
                        units[unit].hasBall = false;
                    }
                    if ((units[periodInbounder].role & 2147418112) != 0) {
                        handleCommand(periodInbounder, 12);
                    }
                    applyFormation(4);
                    units[periodInbounder].targetX = units[periodInbounder].attacksRight ? 5888 : 85504;
                    units[periodInbounder].targetY = 29440;
                    units[periodInbounder].hasBall = true;
                    ball.setState(0);
                    ball.setState(1);
                    ball.holder = periodInbounder;
                    ball.lastHolder = periodInbounder;
                }
                cameraFollows = false;
                return;
            case 32:
                int periodEndMinutes = getClockPart(0);
                int periodEndSeconds = getClockPart(1);
                handleCommand(actorIndex, 15);
                shotClock = periodEndMinutes < 1 && periodEndSeconds < 24 ? periodEndSeconds : 24;
                shotClockStart = shotClock;
                inboundTimeLeft = 9900;
                inbounding = false;
                shotClockRunning = false;
                clockRunning = false;
                cameraX = 0;
                setShotMeter(0);
                stoppageBanner = 9;
                SoundPlayer.playSound(6);
                replayRecording = true;
                replaying = false;
                bannerFrame = 0;
                return;
            case 33:
                pendingPlayer = actorIndex;
                startSequence(8);
                replaying = false;
                return;
            case 34:
                return;
            case 35:
                lastStoppage = stoppageBanner;
                startSequence(9);
                return;
            default:
                return;
        }
        SoundPlayer.startSound(soundId, false);
    }

    private static void loadRules(int id) {
        if (id == 0) System.arraycopy(saveData, 19, rules, 0, 9);
        else System.arraycopy(saveData, 28, rules, 0, 9);
    }

    public static int getClockPart(int type) {
        int totalSeconds = (int) clock / 1800;
        if (clock % 1800L != 0L) totalSeconds++;
        if (type == 0) return totalSeconds / 60;
        return totalSeconds % 60;
    }

    public static void endPeriod() {
        framePeriodMs = 85;
        if (period >= 3 && teamStats[0] != teamStats[31]) handleCommand(0, 27);
        else handleCommand(ball.lastTouch, 32);
        buzzerLightTicks = 6;
    }

    private static void recalcSlots() {
        zoneTeamCounts = new byte[33][2];
        areaSlotCounts = new byte[13][2];
        for (int si = 0; si <= 9; si++) {
            if (gameMode == 2 || gameMode == 1 || gameMode == 4 || (gameMode == 16 && (si == 0 || si == 5)) || ((gameMode == 8 || gameMode == 64) && si == 0) || (gameMode == 32 && (si == 0 || si == 1 || si == 5 || si == 6))) {
                units[si].zone = classifyCell(units[si].posX, units[si].posY);
                int side = (units[si].teamA ? 0 : 1);
                zoneTeamCounts[units[si].zone][side]++;
            }
        }
        for (int slot = 0; slot <= 31; slot++) if (slotOwners[slot] != -1) areaSlotCounts[getZoneArea(slot)][slotOwners[slot] <= 4 ? 0 : 1]++;
        int aa = (units[0].role & 0x7FFF0000) != 0 ? homeTactics : awayTactics;
        if ((aa & 384) != 0 || !clockRunning) return;
        int cid = classifyCell(ball.posX, ball.posY);
        int ct = cid < 16 || cid > 31 ? cid : cid - 16;
        int rowT;
        if (ct == 6 || ct == 7 || ct == 0 || ct == 3) rowT = 1;
        else if (ct == 2 || ct == 5 || ct == 14 || ct == 15) rowT = 2;
        else rowT = 0;
        if ((units[0].role & 0x7FFF0000) != 0) {
            if (homeDefense % 3 != rowT) {
                homeDefense = (homeDefense / 3) * 3 + rowT;
                applyFormation(6);
            }
        } else if (awayDefense % 3 != rowT) {
            awayDefense = (awayDefense / 3) * 3 + rowT;
            applyFormation(6);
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

    public static int getZoneArea(int cidParam) {
        if (cidParam == 32) return 6;
        if (cidParam >= 16) return 7 + cellInfo[(cidParam - 16) * 3 + 1];
        return cellInfo[cidParam * 3 + 1];
    }

    private static void applyFormation(int modeParam) {
        switch (modeParam) {
            case 0: System.arraycopy(defaultSlotOwner, 0, slotOwners, 0, 33);
                    resetPositions(100);
                    layoutUnits(0);
                    resetPositions(5);
                    break;
            case 2: System.arraycopy(defaultSlotOwner, 0, slotOwners, 0, 33);
                    resetPositions(100);
                    layoutUnits(20);
                    resetPositions(5);
                    break;
            case 3: System.arraycopy(defaultSlotOwner, 0, slotOwners, 0, 33);
                    resetPositions(100);
                    layoutUnits(0);
                    resetPositions(5);
                    break;
            case 4: for (int si = 0; si < 10; si++) {
                        int hint;
                        if ((units[si].role & 65535) != 0) {
                            int hi = units[si].attacksRight ? 16 : 0;
                            hint = hi + formationCells[100 + units[si].position];
                            if (hint > 31) hint -= 32;
                        } else {
                            int hi = units[si].attacksRight ? 0 : 16;
                            hint = hi + formationCells[25 + units[si].position];
                        }
                        units[si].targetX = slotPositions[hint << 1];
                        units[si].targetY = slotPositions[hint << 1 | 1];
                    }
                    break;
            case 5: homeDefense = homeDefense + 3;
                    if (homeDefense > 13) homeDefense -= 14;
                    applyFormation(6);
                    break;
            case 6: resetPositions(5);
                    break;
            case 7: homeFormation = (homeFormation + 1) % 5;
                    System.arraycopy(defaultSlotOwner, 0, slotOwners, 0, 33);
                    layoutUnits(1);
                    break;
        }
    }

    public static void assignUnit(int id, boolean b) {
        assignedSlot = b ? classifyCell(units[id].posX, units[id].posY) : units[id].zone;
        if (slotOwners[assignedSlot] != id && slotOwners[assignedSlot] != -1) units[slotOwners[assignedSlot]].releaseSlot();
        if (units[id].slot != -1) slotOwners[units[id].slot] = -1;
        slotOwners[units[id].zone] = -1;
        slotOwners[assignedSlot] = (byte) id;
        units[id].slot = assignedSlot;
    }

    private static void layoutUnits(int choice) {
        if (choice == 0) {
            int base = ((units[0].role & 65535) != 0) ? homeFormation : awayFormation;
            for (int i = 0; i < 10; i++) {
                if ((units[i].role & 65535) != 0 && units[i].role != 2) {
                    int hi = units[i].attacksRight ? 16 : 0;
                    int cl = hi + formationCells[base * 5 + units[i].position];
                    units[i].slot = cl; slotOwners[cl] = (byte) i;
                    moveUnit(i, -10, 10, -5, 5);
                } else {
                    units[i].slot = -1;
                }
            }
        } else if (choice == 1) {
            int base = homeFormation;
            int hi = units[userPlayer].attacksRight ? 16 : 0;
            int currentCell = units[userPlayer].zone;
            int desiredCell = hi + formationCells[base * 5 + units[userPlayer].position];
            slotOwners[currentCell] = (byte) userPlayer;
            for (int i = 0; i <= 4; i++) {
                if ((units[i].role & 65535) == 0 || i == userPlayer) continue;
                int cl;
                // a unit whose cell is taken by the active one moves to the active one's cell
                if ((cl = hi + formationCells[base * 5 + units[i].position]) != currentCell) {
                    units[i].slot = cl;
                } else {
                    units[i].slot = cl = desiredCell;
                }
                slotOwners[cl] = (byte) i;
                moveUnit(i, -10, 10, -5, 5);
            }
        } else if (choice == 20) {
            for (int i = 0; i < 10; i++) {
                if ((units[i].role & 65535) == 0) { units[i].slot = -1; continue; }
                int hi = units[i].attacksRight ? 16 : 0;
                int cl = hi + formationCells[choice * 5 + units[i].position];
                if (cl > 31) cl -= 32;
                units[i].slot = cl;
                slotOwners[cl] = (byte) i;
                moveUnit(i, -10, 10, -5, 5);
            }
        }
    }

    private static void resetPositions(int mode) {
        if (mode == 100) {
            for (int i = 0; i < 10; i++) {
                if ((units[i].role & 2147418112) != 0) {
                    units[i].supportPlayer = -1;
                    units[i].followPlayer = -1;
                    units[i].chaseTarget = -1;
                    units[i].markedPlayer = i >= 5 ? i - 5 : i + 5;
                } else {
                    units[i].supportPlayer = -1;
                    units[i].markedPlayer = -1;
                    units[i].followPlayer = -1;
                    units[i].chaseTarget = -1;
                }
            }
        } else if (mode == 5) {
            int base = ((units[0].role & 0x7FFF0000) != 0) ? homeDefense : awayDefense;
            for (int i = 0; i < 10; i++) {
                if ((units[i].role & 0x7FFF0000) != 0) {
                    int hi = units[i].attacksRight ? 0 : 16, cl = hi + formationCells[base * 5 + units[i].position];
                    if (cl > 32) cl = 32;
                    units[i].slot = cl;
                    moveUnit(i, -10, 10, -5, 5);
                }
            }
        }
    }

    public static void moveUnit(int id, int dx1, int dx2, int dy1, int dy2) {
        int _sign = units[id].attacksRight ? 1 : -1;
        units[id].arrived = false;
        int ux = RandomUtil.random(dx1, dx2) << 8, uy = RandomUtil.random(dy1, dy2) << 8;
        if (units[id].followPlayer != -1) {
            units[id].targetX = units[units[id].followPlayer].posX - _sign * ux;
            units[id].targetY = units[units[id].followPlayer].posY + uy;
            units[id].startMove();
        } else if (units[id].slot != -1) {
            units[id].targetX = slotPositions[units[id].slot << 1] + ux * _sign;
            units[id].targetY = slotPositions[units[id].slot << 1 | 1] + uy;
            units[id].startMove();
        } else if (units[id].markedPlayer != -1) {
            units[id].targetX = units[units[id].markedPlayer].posX - _sign * ux;
            units[id].targetY = units[units[id].markedPlayer].posY + uy;
            units[id].startMove();
        }
    }

    public static int findTarget(int unit, boolean fallback) {
        int ta = -1;
        if (Actor.selectedPlayer >= 0 && units[Actor.selectedPlayer].teamA == units[unit].teamA) return Actor.selectedPlayer;
        if (gameMode == (1 << 5)) {
            if (unit <= 2) {
                int next = units[unit].passTarget;
                if (tutorialStep == 10) {
                    while ((next = (next + 1) % 3) == units[unit].passTarget) {}
                } else {
                    next = 1 - unit;
                }
                return next;
            }
            return 11 - unit;
        } else {
            int be = 0;
            int start = units[unit].teamA ? 0 : 5;
            int end = units[unit].teamA ? 4 : 9;
            int aa = units[unit].teamA ? homeTactics : awayTactics;
            int[] dseq = new int[5];
            int[] rank = new int[1 + 4];
            for (int i = start; i <= end; i++) {
                if ((aa & 4) != 0 && Actor.staminaOf(i) <= 0) {
                    dseq[units[unit].teamA ? i : i - 5] = 3;
                    continue;
                }
                dseq[units[unit].teamA ? i : i - 5] = RandomUtil.distance(units[unit].posX, units[unit].posY, units[i].posX, units[i].posY);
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
                if (differs(units[unit].attacksRight, units[unit].posX > 46080) && differs(units[unit].attacksRight, units[i].posX >= units[unit].posX)) continue;
                if (differs(units[unit].attacksRight, units[unit].posX < 46080) && differs(units[i].attacksRight, units[i].posX > 46080)) { npe++; continue; }
                int d;
                if ((d = units[i].passScore(rank[units[unit].teamA ? i : i - 5])) > be) {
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
        if (replaying) { camX = replayCamera[replayRead << 1]; camY = replayCamera[replayRead << 1 | 1]; return; }
        boolean act = units[0].attacksRight;
        int px = ball.posX >> 8, py = ball.velX >> 8;
        if (gameMode == 8) { px = units[0].posX >> 8; py = units[0].velX >> 8; }
        else if (ball.isHeld()) {
            px = units[ball.holder].posX >> 8; py = units[ball.holder].velX >> 8;
            if (units[ball.holder].action != 25 && units[ball.holder].action != 10) { keepCameraMargin = true; } else { keepCameraMargin = false; py = (py < 0 ? -2 : 2); }
        } else if (ball.inState(12320)) { keepCameraMargin = false; py = (py < 0 ? -2 : 2); } else keepCameraMargin = true;
        int old = camX;
        int tx,ty;
        if (act) { tx = gameMode == 8 ? 10 : (attackingRight ? 20 : 108); ty = attackingRight ? 20 : 108; }
        else { tx = attackingRight ? 20 : 108; ty = attackingRight ? 20 : 108; }
        int advY = py < 0 ? -py : py == 0 ? 2 : py;
        if (camX > px - tx) { if (snap || camX - (px - tx) <= advY + 2) camX = px - tx; else camX -= advY + 2; }
        else if (camX < px - ty) { if (snap || px - ty - camX <= advY + 2) camX = px - ty; else camX += advY + 2; }
        if (camX < 0) camX = 0; else if (camX > cameraMaxX) camX = cameraMaxX;
        if (camX < 10 && keepCameraMargin) { if (snap) camX = 10; else camX = old + 2; if (camX > 10) camX = 10; }
        else if (camX > cameraMaxX - 10 && keepCameraMargin) { if (snap) camX = cameraMaxX - 10; else camX = old - 2; if (camX < cameraMaxX - 10) camX = cameraMaxX - 10; }
        camY = (mapHeight << 3) - 160;
        if (replayRecording) { replayCamera[replayWrite << 1] = (short) camX; replayCamera[replayWrite << 1 | 1] = (short) camY; }
    }

    private static void drawTiles(int col0, int row0, int col1, int row1) {
        int y = (row0 << 3) % backdropHeight;
        for (int r = row0; r <= row1; r++) {
            // the offscreen buffer wraps around horizontally every 136 pixels
            int x = (col0 << 3) % 136;
            for (int c = col0; c <= col1; c++) {
                int idx = -1;
                if (c >= 0 && c < mapWidth && r >= 0 && r < mapHeight) idx = (r * mapWidth + c) << 1;
                if (idx >= 0) {
                    int tid = (mapTiles[idx + 1] & 255) | ((mapTiles[idx] & 15) << 8);
                    int mflip = mapTiles[idx] & 128, _xm = mapTiles[idx] & 64, _ym = mapTiles[idx] & 32;
                    boolean useA = _ym == 0;
                    int compositeY = (tid / (useA ? tileColumnsA : tileColumnsB)) << 3;
                    int tx = (tid % (useA ? tileColumnsA : tileColumnsB)) << 3;
                    int xflip = 0; if (mflip != 0) xflip = 2; if (_xm != 0) xflip = xflip | 1;
                    clipTo(offscreenGraphics, x, y, 8, 8);
                    Image ti = useA ? tileImageA : tileImageB;
                    if (compositeY + 8 <= ti.getHeight()) offscreenGraphics.drawRegion(ti, tx, compositeY, 8, 8, xflip, x, y, 20);
                }
                x += 8; if (x >= 136) x -= 136;
            }
            y += 8; if (y >= backdropHeight) y -= backdropHeight;
        }
    }

    private static void beginBackdrop() {
        savedGraphics = graphics;
        clipTo(graphics = offscreenGraphics, 0, 0, 128, 160);
    }

    private static void endBackdrop() {
        graphics = savedGraphics; savedGraphics = null; clipTo(graphics, 0, 0, 128, 160);
    }

    private static void drawBackdrop() { graphics.drawImage(backdropImage, 0, 0, 0); }

    private static void drawBackdropRegion(int l, int t, int w, int h, int x, int y) {
        int ly = y < 16 ? 16 : y;
        if (gameMode != 32 && gameMode != 8 && gameMode != 16) clipTo(graphics, x, ly, w, h);
        else clipTo(graphics, x, y, w, h);
        drawImageAt(backdropImage, x - l, y - t);
    }

    private static void drawBox(int fillColor, int borderColor, int x, int y, int w, int h) {
        clipTo(graphics, 0, 0, 128, 160);
        if (fillColor != -1) { graphics.setColor(fillColor); graphics.fillRect(x, y, w, h); }
        if (borderColor != -1 && borderColor != fillColor) { graphics.setColor(borderColor); graphics.drawRect(x, y, w - 1, h - 1); }
    }

    public static void fillTranslucent(int color, int x, int y, int w, int h, int alpha) {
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

    private static int drawTextLine(String s, int x, int y, int flags) { return layoutText(s, x, y, flags, 0xFFFF); }

    // flags: bits 0-3 palette, 4-7 horizontal align, 8-11 vertical align, 12-15 font, 16-23 line height
    private static int layoutText( final String str, final int x, final int y, final int flags, final int w ) {
        if( str == null ) return 0;
        final int length = str.length();
        final int font = flags & 0xF000;
        int palette = flags & 0xF;
        int lineHeight = flags >> 16 & 0xFF;
        if( lineHeight == 0 ) lineHeight = 12;
        lastTextHeight = 0;
        final int align = flags & 0xF0;
        final int valign = flags & 0xF00;
        // without vertical alignment the text is drawn at once, otherwise it is measured first
        boolean drawPass = valign == 0;

        final int glyphSet = fontSettings[ ( font >> 12 ) ][ 0 ];
        final int wordWidth = fontSettings[ ( font >> 12 ) ][ 1 ];
        charSpacing = fontSettings[ ( font >> 12 ) ][ 2 ];

        int subtextW = 0;
        int textH = 0;
        int lines = 0;
        int e = 0;
        int index = 0;
        int drawY = y;

        if( pagedText ) {
            e = index = pageStartIndex;
            lastPageShown = false;
        }

        while( e < length ) {
            int lineW = 0;
            int subIndex = index + 1;
            int subW = 0;

            while( index < length ) {
                final char c = str.charAt( index );
                if( c == '^' ) { index++; break; }
                if( c == '[' ) { index++; continue; }
                if( c == '|' ) { index += 2; continue; }
                int charWidth;
                if( c >= '!' && c <= 'z' )
                    charWidth = sprites[ glyphSet ].glyphWidth( ( c - '!' ) );
                else if( c == ' ' )
                    charWidth = ( ( lineW == 0 ) ? 0 : wordWidth );
                else if( c >= 191 && c <= 255 )
                    charWidth = sprites[ glyphSet ].glyphWidth( latinGlyphs[ ( c - 191 ) ] );
                else if( c >= 1040 && c <= 1071 )
                    charWidth = sprites[ glyphSet ].glyphWidth( ( c + 128 - 1040 ) );
                else if( c >= 1072 && c <= 1103 )
                    charWidth = sprites[ glyphSet ].glyphWidth( ( c + 128 - 1072 ) );
                else {
                    int findIndex = 0;
                    charWidth = 0;
                    while( findIndex < extraGlyphs.length ) {
                        if( c == extraGlyphs[ findIndex ] ) {
                            charWidth = sprites[ glyphSet ].glyphWidth( extraGlyphs[ findIndex + 1 ] );
                            break;
                        }
                        findIndex += 2;
                    }
                    if( findIndex >= extraGlyphs.length ) {
                        charWidth = ( ( lineW == 0 ) ? 0 : wordWidth );
                    }
                }
                lineW += ( charWidth + charSpacing );
                if( lineW <= w ) {
                    // remember the last place where the line may be broken
                    if( c == ' ' ) {
                        char nextChar = ( char )0;
                        if( index + 1 < length ) {
                            nextChar = str.charAt( index + 1 );
                        }
                        if( nextChar != '!' && nextChar != ':' && nextChar != '[' ) {
                            subIndex = index;
                            subW = lineW - wordWidth;
                        }
                    } else if( c == '.' ) {
                        if( index + 2 >= length || str.charAt( index + 1 ) != ' ' || str.charAt( index + 2 ) != '[' ) {
                            subIndex = index;
                            subW = lineW;
                        }
                    } else if( c == '!' ) {
                        subIndex = index;
                        subW = lineW;
                    } else if( c == ':' ) {
                        subIndex = index;
                        subW = lineW;
                    }
                    index++;
                    continue;
                }
                if( index > 0 ) {
                    ++index;
                }
                if( subW > 0 ) {
                    lineW = subW;
                    index = subIndex + 1;
                }
                break;
            }

            if( textDrawEnabled && drawPass ) {
                int drawX;
                if( align == 32 ) {
                    drawX = x - lineW + charSpacing;
                } else if( align == 16 ) {
                    drawX = x - ( lineW >> 1 );
                } else {
                    drawX = x;
                }

                for( int from = e; from < index; from++ ) {
                    int charIndex = str.charAt( from );
                    if( charIndex == '^' ) break;
                    if( charIndex == '[' ) continue;
                    if( charIndex == '|' ) {
                        palette = ( str.charAt( from + 1 ) - 48 );
                        from++;
                        continue;
                    }
                    if( charIndex < 128 ) {
                        if( charIndex < '!' || charIndex > 'z' ) {
                            drawX += ( ( ( from != e ) ? wordWidth : 0 ) + charSpacing );
                            continue;
                        }
                        if( language == 7 && charIndex == 'i' )
                            charIndex = 168;
                        else
                            charIndex = charIndex - '!';
                    } else if( charIndex >= 191 && charIndex <= 255 ) {
                        charIndex = latinGlyphs[ ( charIndex - 191 ) ];
                    } else if( charIndex >= 1040 && charIndex <= 1071 ) {
                        charIndex = ( charIndex + 128 ) - 1040;
                    } else if( charIndex >= 1072 && charIndex <= 1103 ) {
                        charIndex = ( charIndex + 128 ) - 1072;
                    } else {
                        int findIndex;
                        for( findIndex = 0; findIndex < extraGlyphs.length; findIndex += 2 ) {
                            if( charIndex == extraGlyphs[ findIndex ] ) {
                                charIndex = extraGlyphs[ findIndex + 1 ];
                                break;
                            }
                        }
                        if( findIndex >= extraGlyphs.length ) {
                            drawX += ( ( ( from != e ) ? wordWidth : 0 ) + charSpacing );
                            continue;
                        }
                    }

                    if( drawY >= -lineHeight && drawY <= lineHeight + 160 ) {
                        if( drawX >= -10 )
                            sprites[ glyphSet ].drawModule( graphics, charIndex, drawX, drawY, 0, 0, 0, palette, -1 );
                        drawX += ( sprites[ glyphSet ].glyphWidth( charIndex ) + charSpacing );
                    }
                }
            }

            e = index;
            drawY += lineHeight;
            textH += lineHeight;
            subtextW = ( ( subtextW < lineW ) ? lineW : subtextW );
            lines++;

            if( !drawPass && ( e >= length || ( pagedText && lines >= 4 ) ) ) {
                // measuring is done: place the block and lay it out again, drawing this time
                if( valign == 256 ) drawY = y - ( textH >> 1 );
                else if( valign == 512 ) drawY = y - textH;

                subtextW = 0;
                textH = 0;
                lines = 0;
                e = 0;
                index = 0;
                if( pagedText ) {
                    index = ( e = pageStartIndex );
                }
                drawPass = true;
            }

            if( pagedText ) {
                if( e >= length ) lastPageShown = true;
                if( lines >= 4 ) {
                    nextPageIndex = e;
                    break;
                }
            }
        }

        lastTextHeight = textH;
        lastTextWidth = subtextW;

        return lines;
    }

	public static boolean isKeyHeld( final int keyMask ) {
		if( ( heldKeys & keyMask ) != 0 ) {
			return true;
		}
		return false;	}

	public static boolean isKeyJustPressed( final int keyMask ) {
		if( ( justPressedKeys & keyMask ) != 0 ) {
			return true;
		}
		return false;	}

    private static int keyToMask( final int code ) {
		switch( code ) {
			case -7: return 1048576;
			case -6: return 2097152;
			case -5: return 16;
			case -4: return 8;
			case -3: return 4;
			case -2: return 2;
			case -1: return 1;
			case 35: return 524288;
			case 42: return 262144;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				return 256 << code - 48;
			case 99: return 65536;
			case 100: return 4096;
			case 101: return 512;
			case 102: return 8192;
			case 103: return 16384;
			case 114: return 1024;
			case 115: return 262144;
			case 116: return 2048;
			case 118: return 131072;
			case 120: return 32768;
			case 122: return 524288;
			default: return 0;
		}
	}

    protected final void keyPressed( final int code ) {
		lastPressMask = keyToMask( code );
		pendingPressedKeys |= lastPressMask;
		keyRepeatTicks = 0;

		// check for key sequences
		for( int index = 0; index < keySequences.length; ++index ) {
			if( keySequences[ index ][ keySequenceIndex[ index ] ] == pendingPressedKeys ) {
				keySequenceIndex[ index ]++;
				if( keySequenceIndex[ index ] == keySequences[ index ].length ) {
					keySequenceIndex[ index ] = 0;

					switch( index ) {
					case 0:
						if( screenId == 5 ) {
							if( gameMode <= 4 ) {
								if( teamStats[ 0 ] <= teamStats[ 31 ] ) {
									teamStats[ 0 ] = (short) ( teamStats[ 31 ] + 1 );
								}
								if( period < 3 ) {
									period = 3;
								}
								clock = 1000L;
							} else if( gameMode == 8 ) {
								clock = 1000L;
								teamStats[ 0 ] = 99;
							} else if( gameMode == 16 ) {
								units[ 5 ].setAction( -1 );
								units[ 0 ].setAction( 33 );
								units[ 0 ].phase = 112;
								Actor.scores[ 0 ] = 99;
							}
						}
						break;
					case 1:
						if( screenId == 5 ) {
							if( teamStats[ 31 ] <= teamStats[ 0 ] ) {
								teamStats[ 31 ] = (short) ( teamStats[ 0 ] + 1 );
							}
							if( period < 3 ) {
								period = 3;
							}
							clock = 1000L;
						}
						break;
					case 2:
						if( screenId == 5 ) {
							clock = 1000L;
						}
						break;
					case 3:
						if( screenId == 3 ) {
							saveData[ 14 ] = 5;
							saveData[ 15 ] = 8;
							syncSave( true );
						}
						break;
					case 4:
						if( screenId == 5 ) {
							clock = 1000L;
							final short first = teamStats[ 0 ];
							final short second = teamStats[ 31 ];
							final short highest = first >= second ? first : second;
							teamStats[ 0 ] = highest;
							teamStats[ 31 ] = highest;
						}
						break;
					case 5:
						if( screenId == 37 ) {
							for( int day = seasonDay; day < regularSeasonDays; ++day ) {
								simulateDay( day, -1, true );
								setSeasonDay( day + 1 );
							}
							syncSave( true );
						}
						break;
					case 6:
						if( screenId == 37 ) {
							for( int day = seasonDay; day < regularSeasonDays - 1; ++day ) {
								simulateDay( day, -1, false );
								setSeasonDay( day + 1 );
							}
							syncSave( true );
						}
						break;
					case 7:
						if( screenId == 37 ) {
							for( int day = seasonDay; day < threePointContestDay - 1; ++day ) {
								simulateDay( day, -1, false );
								setSeasonDay( day + 1 );
							}
							syncSave( true );
						}
						break;
					default:
						break;
					}
				}
			} else {
				keySequenceIndex[ index ] = 0;
			}
		}
	}

	protected final void keyReleased( final int key ) {
		pendingReleasedKeys |= keyToMask( key );
		keyRepeatTicks = 0;
		lastPressMask = 0;
	}

    public static void resetInput() {
		pendingReleasedKeys = 0;
		pendingPressedKeys = 0;
		heldKeys = 0;
		lastPressMask = 0;
		justPressedKeys = 0;
		keysReleasedPrev = keysState = 0;
	}

	public static void clearHeldFlags() {
		heldKeys &= ~0x2010 & ~0x100;
	}

	public final void hideNotify() {
		if( resumePending ) {
			return;
		}
		pausedSound = -1;
		resumePending = true;
		
		if( screenId == 5 && pauseAllowed ) {
			SoundPlayer.stopSound();
			SoundPlayer.stopPlayer();
		} else {
			pausedSound = SoundPlayer.currentSound;
			SoundPlayer.stopSound();
			SoundPlayer.stopPlayer();
		}
		resetInput();
		delayFrames = 4;
	}

	public final void showNotify() {
		resetInput();
		delayFrames = 4;

		clockTime = System.currentTimeMillis();

		if( screenId == 5 ) {
			if( pauseAllowed ) {
				setScreen( 23, 0 );
			}
		} else {
			if( currentScene == 8 ) {
				if( screenId == 33 || screenId == 2 || screenId == 36 || ( screenId == 6 && 1 == seasonSetupStep ) ) {
					cursor = 1;
				}
				if( screenId == 51 ) {
					cursor = 0;
				}
			} else if( currentScene == 35 || currentScene == 16 ) {
				cursor = 0;
			} else if( currentScene == 13 ) {
				cursor = 1;
			}
		}
		resumePending = true;
	}

	private static String[] loadStrings( final String fileName ) {
		try {
			final DataInputStream dis = openResource( fileName );
			final String[] array = new String[ dis.readUnsignedShort() ];
			for( int index = 0; index < array.length; ++index ) {
				array[ index ] = dis.readUTF();
				if( fileName == "/0str.bin" && index == 86 && array[ index ].indexOf( ']' ) != -1 ) {
					array[ index ] = String.valueOf(array[ index ].substring( 0, array[ index ].indexOf( ']' ) ))+"&"+array[ index ].substring( ( array[ index ].indexOf( ']' ) + 1 ), array[ index ].length() );
				}
			}
			closeResource();
			return array;
		} catch( Exception e ) {
			return null;
		}
	}

    // layout: three little-endian sizes (header, data, palette), header, data, then the palettes
    public static Image buildImage( final byte[] imgData, final int index ) {
		int k = readShortLE( imgData, 0 );
		int m = readShortLE( imgData, 2 );
		final int palSize = readShortLE( imgData, 4 );
		final int n = k + palSize + m;
		final byte[] array = new byte[ n ];
		System.arraycopy( imgData, 6, array, 0, k );
		System.arraycopy( imgData, k + 6, array, k + palSize, m );
		System.arraycopy( imgData, k + 6 + m + 2 + index * palSize, array, k, palSize );
		return Image.createImage( array, 0, n );
	}

    private static int readShortLE( final byte[] input, final int index ) {
        return ( input[ index ] & 0xff ) | ( ( input[ index + 1 ] & 0xff ) << 8 );
	}

    public static boolean differs( final boolean condition1, final boolean condition2 ) {
		if( condition1 != condition2 ) {
			return true;
		}
		return false;
	}

    public static void setKeepStream( final boolean keep ) {
		keepStreamOpen = keep;
	}

    public static DataInputStream openResource( final String path ) {
		try {
            resourcePath = path;
			if( inputStream == null || !path.equals( lastResourcePath ) ) {
                inputStream = new DataInputStream( new Object().getClass().getResourceAsStream( path ) );
                lastResourcePath = path;
                lastEntryIndex = -1;
                entryTablePending = true;
			}
		} catch( Exception e ) {
            return null;
		}
        return inputStream;
	}

    // the resource starts with a table of cumulative entry end offsets
    public static byte[] readResource( final int index ) {
		try {
			try {
                if( index <= lastEntryIndex ) {
					closeResource();
                    openResource( resourcePath );
				}
                if( entryTablePending ) {
                    entrySize = inputStream.readUnsignedShort();
                    entryOffsets = new byte[ ( entrySize << 2 ) ];
					inputStream.readFully( entryOffsets );
                    entryTablePending = false;
                }
                int streamPos = 0;
                int skipBytes = 0;
                if( lastEntryIndex >= 0 ) {
                    streamPos = readIntBE( entryOffsets, ( lastEntryIndex << 2 ) );
                }
                if( index > 0 ) {
                    skipBytes = readIntBE( entryOffsets, ( ( index - 1 ) << 2 ) ) - streamPos;
                }
                entrySize = ( readIntBE( entryOffsets, ( index << 2 ) ) - skipBytes - streamPos );
                int skiptmp = skipBytes;
                while( skiptmp > 0 ) {
                	skiptmp -= inputStream.skip( skiptmp );
                }
                lastEntryIndex = index;
			} catch( Exception err ) {
			}
            final byte[] resource = new byte[ entrySize ];
			inputStream.readFully( resource );
            if( !keepStreamOpen ) closeResource();
            return resource;
		} catch( Exception e ) {
            inputStream = null;
            return null;
		}
	}

	public static void closeResource() {
		try {
            if( inputStream != null ) {
				inputStream.close();
                inputStream = null;
                lastResourcePath = "";
                lastEntryIndex = -1;
			}
		} catch( Exception err ) {
		}
		gcAndYield();
	}

    private static int readUShortBE( final byte[] input, final int index ) {
        return ( ( input[ index ] & 0xff ) << 8 ) | ( input[ index + 1 ] & 0xff );
	}

    private static int readShortBE( final byte[] input, final int index ) {
        return ( input[ index ] << 8 ) | ( input[ index + 1 ] & 0xff );
	}

    private static int readIntBE( final byte[] input, final int index ) {
        return ( input[ index ] << 24 ) | ( ( input[ index + 1 ] & 0xff ) << 16 ) | ( ( input[ index + 2 ] & 0xff ) << 8 ) | ( input[ index + 3 ] & 0xff );
	}

    private static void writeShortBE( final byte[] out, final int index, final int value ) {
        out[ index + 1 ] = (byte) value;
        out[ index ] = (byte) ( value >> 8 );
    }

	private static void openSeasonHub() {
		setScreen( 34, 0 );
        seasonEvent = -1;
	}

    private static void openCalendar( final int idx, final int variant ) {
		setScreen( 36, 0 );
		cursor = idx;
		calendarMode = variant;
		menuState = 0;
	}

	private static void drawSeasonHub() {
		boolean flush = redrawAll;
		drawScene( 34, true );
		if( flush ) {
			beginBackdrop();
			drawModuleElement( homeTeam, 34, 3, false );
			drawTextAt( teamNames[ homeTeam * 3 ], 34, 6, false );
			for( int i = 0; i < 6; ++i ) {
				if( ( ( i == 1 || i == 4 ) && seasonDay < 1 ) || ( i == 2 && seasonDay < 5 ) ) paletteOverride = 1;
				drawModuleElement( ( i == 4 && seasonDay >= regularSeasonDays ) ? 6 : i, 34, 7 + i, false );
				paletteOverride = -1;
			}
			endBackdrop();
			drawBackdrop();
		}
		paletteOverride = 2;
		if( ( ( cursor == 1 || cursor == 4 ) && seasonDay < 1 ) || ( cursor == 2 && seasonDay < 5 ) ) paletteOverride = 1;
		drawModuleElement( ( cursor == 4 && seasonDay >= regularSeasonDays ) ? 6 : cursor, 34, 7 + cursor, false );
		drawElement( 34, 13 + cursor );
		paletteOverride = -1;
		int index = 298 + cursor;
		if( seasonDay >= regularSeasonDays ) {
			if( cursor == 2 )
				index = 305;
			else if( cursor == 4 )
				index = 306;
		}
		drawTextAt( strings[ index ], 34, 20, false );
		if( !( ( cursor == 1 || cursor == 4 ) && seasonDay < 1 ) && !( cursor == 2 && seasonDay < 5 ) ) {
			drawElement( 34, 4 );
		}
		int saved = cursor;
		if( isKeyJustPressed( 2105360 ) ) {
			if( cursor == 0 ) {
				openCalendar( seasonDay, 0 );
				SoundPlayer.playSound( 7 );
			} else if( cursor == 1 && seasonDay >= 1 ) {
				setScreen( 38, 0 );
				SoundPlayer.playSound( 7 );
			} else if( cursor == 2 && seasonDay >= 5 ) {
				int firstAwardPlayer = readUShortBE( saveData, 144 );
				int secondAwardPlayer = readUShortBE( saveData, 146 );
				if( ( firstAwardPlayer & 0x8000 ) != 0 || ( secondAwardPlayer & 0x8000 ) != 0 ) {
					resolvePendingAwards();
					firstAwardPlayer = readShortBE( saveData, 144 );
				}
				openTeamScreen( teamOfPlayer( firstAwardPlayer ), 40, indexInTeam( firstAwardPlayer ) );
				awardCardMode = 1;
				SoundPlayer.playSound( 7 );
			} else if( cursor == 5 ) {
				setScreen( 41, 0 );
				loadTeams( viewedTeam = homeTeam, -1, false );
				openTeamScreen( saveData[ 40 ], 41, 0 );
				SoundPlayer.playSound( 7 );
			} else if( cursor == 3 ) {
				openCalendar( seasonDay, 1 );
				SoundPlayer.playSound( 7 );
			} else if( cursor == 4 && seasonDay >= 1 ) {
				if( seasonDay >= regularSeasonDays ) {
					setScreen( 47, 0 );
				} else if( seasonDay >= 1 ) {
					setScreen( 39, 0 );
				}
				if( !( ( cursor == 1 || cursor == 4 ) && seasonDay < 1 ) && !( cursor == 2 && seasonDay < 5 ) ) {
					SoundPlayer.playSound( 7 );
				}
			}
		} else if( isKeyJustPressed( 1048576 ) ) {
			setScreen( 27, 0 );
		} else if( isKeyJustPressed( 1025 ) ) {
			if( cursor >= 3 ) {
				cursor = ( cursor + 6 - 3 ) % 6;
			} else if( cursor == 2 ) {
				cursor = 3;
			} else {
				cursor = ( cursor + 6 + 1 - 3 ) % 6;
			}
		} else if( isKeyJustPressed( 65538 ) ) {
			if( cursor < 3 ) {
				cursor = ( cursor + 6 + 3 ) % 6;
			} else if( cursor == 3 ) {
				cursor = 2;
			} else {
				cursor = ( cursor + 6 - 1 + 3 ) % 6;
			}
		} else if( isKeyJustPressed( 4100 ) ) {
			if( cursor == 0 ) {
				cursor = 5;
			} else {
				--cursor;
			}
		} else if( isKeyJustPressed( 16392 ) ) {
			if( cursor == 5 ) {
				cursor = 0;
			} else {
				++cursor;
			}
		}
		if( cursor != saved ) {
			marqueeTick = 0;
		}
	}

    private static void drawCalendar() {
        int[] menuInfo = (calendarMode == 0
                ? findTeamGame(menuState == 1 ? seasonDay : cursor,
                        homeTeam)
                : getDayGames(cursor, false));
        int monthSlot = 0;
        int dayOfMonth = 0;
        if (menuState == 0) {
            lastSelectableDay = (seasonDay < regularSeasonDays) ? regularSeasonDays - 1 : lastScheduledDay;
            final int year = computeDateField(cursor, 2);
            final int month = computeDateField(cursor, 0);
            dayOfMonth = computeDateField(cursor, 1);
            monthSlot = month + (year - baseYear) * 12;
            final int monthStartWeekday = monthStartWeekdays[monthSlot];
            final boolean fullRedraw = redrawAll;
            drawScene(36, true);
            String monthName;
            int startX;
            int stepX;
            startX = readPackedPair(36, 16) & 0xFFFF;
            stepX = (readPackedPair(36, 17) & 0xFFFF) - startX;
            if (fullRedraw) {
                beginBackdrop();
                if (calendarMode == 0) {
                    drawModuleElement(homeTeam, 36, 5, false);
                }
                drawTextAt(new StringBuffer()
                        .append("").append(year)
                        .toString(),
                        36, 7, false);
                monthName = strings[405 + (monthSlot >= 12 ? monthSlot - 12
                        : monthSlot)];
                drawTextAt(monthName, 36, 8, false);
                int dayA = monthStartWeekday + 7 - 2 + dayOfMonth;
                // five day slots centred on the cursor
                for (int daySlot = 0; daySlot < 5; ++daySlot) {
                    if (cursor - 2 + daySlot < 0
                            || cursor - 2 + daySlot > lastSelectableDay) {
                        continue;
                    }
                    final int index = cursor - 2 + daySlot;
                    int day = dayOfMonth - 2 + daySlot;
                    if (day < 0) {
                        day += monthDays[monthSlot - 1];
                    } else if (day >= monthDays[monthSlot]) {
                        day -= monthDays[monthSlot];
                    }
                    final int rk = specialDayKind(index);
                    dayA %= 7;
                    int[] info;
                    info = ((calendarMode == 0)
                            ? findTeamGame(index,
                                    homeTeam)
                            : getDayGames(index, false));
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
                    offsetX = daySlot * stepX;
                    final String dayName = strings[398
                            + (dayA + daySlot)
                                    % 7];
                    drawTextAt(dayName, 36, 9, false);
                    if (daySlot != 2) {
                        drawModuleElement(readElementFrame(36, 16
                                + (rk != 0 ? 3 : kind)), 36,
                                16, false);
                    } else {
                        final int fId = 2 + (rk != 0 ? 3 : kind);
                        drawFrame(fId, sprites[24].getFrameCount(fId) - 1, 36,
                                16);
                    }
                    if (kind == 2 || kind == 3 || rk != 0) {
                        paletteOverride = 1;
                    }
                    final String number = new StringBuffer().append("")
                            .append(day + 1)
                            .toString();
                    drawTextAt(number, 36, 23, false);
                    if (kind != 0 && kind != 3 && rk == 0) {
                        drawTextAt(teamNames[((kind == 1) ? info[2] : info[0]) * 3
                                + 1], 36, 24, false);
                    }
                    paletteOverride = -1;
                    if ((kind == 1 || kind == 2) && index < seasonDay
                            && rk == 0) {
                        drawModuleElement(readElementFrame(36, (info[5] == 1) ? 21
                                : 22), 36, 21, false);
                    }
                    if (rk != 0) {
                        drawModuleElement(readElementFrame(36, 26 + ((rk
                                == 3) ? 1 : 0)), 36,
                                27, false);
                    }
                }
                offsetX = (offsetY = 0);
                if (cursor > 0) {
                    drawElement(36, 35);
                }
                if (cursor < lastSelectableDay) {
                    drawElement(36, 36);
                }
                if (calendarMode == 0) {
                    drawElement(36, 28);
                    drawElement(36, 29);
                    drawElement(36, 30);
                    drawElement(36, 31);
                }
                if (menuInfo != null || (calendarMode == 0 && cursor >= seasonDay)) {
                    drawElement(36, 3);
                }
                endBackdrop();
                drawBackdrop();
            } else {
                offsetX = stepX * 2;
                drawFrame(0, -1, 36, 25);
                offsetX = 0;
            }
            drawElement(36, 34);
        } else if (menuState == 1) {
            drawScene(42, true);
            drawTextAt(formatDate(seasonDay), 42,
                    6, false);
            drawTextAt(teamNames[menuInfo[2] * 3], 42,
                    7, false);
            drawTextAt(teamNames[menuInfo[0] * 3], 42,
                    9, false);
            drawModuleElement(menuInfo[2], 42, 8, false);
            drawModuleElement(menuInfo[0], 42, 10, false);
        } else if (menuState == 2) {
            drawScene(43, true);
            drawTextAt(formatDate(cursor), 43, 5,
                    false);
            final String score = new StringBuffer().append(teamNames[menuInfo[2]
                    * 3])
                    .append((cursor < seasonDay)
                            ? new StringBuffer().append("  ").append(menuInfo[3])
                                    .toString()
                                    : "")
                    .toString();
            drawTextAt(score, 43, 6, false);
            final String score2 = new StringBuffer().append(teamNames[menuInfo[0]
                    * 3])
                    .append((cursor < seasonDay)
                            ? new StringBuffer().append("  ").append(menuInfo[1])
                                    .toString()
                                    : "")
                    .toString();
            drawTextAt(score2, 43, 8, false);
            drawModuleElement(menuInfo[2], 43, 7, false);
            drawModuleElement(menuInfo[0], 43, 9, false);
        } else if (menuState == 5) {
            drawScene(8, true);
            drawTextAt(strings[121], 8, 6,
                    false);
        } else if (menuState == 3) {
            drawDayResults(viewedDay, homeTeam);
        } else if (menuState == 4) {
            drawDayResults(playDay, homeTeam);
        } else if (menuState == 7) {
            drawScene(8, true);
            drawTextAt(strings[122 + ((specialDayKind(playDay) == 1) ? 0 : 1)],
                    8, 6, false);
        }
        if (isKeyJustPressed(2105360)) {
            if (menuState == 0) {
                if (calendarMode == 0) {
                    if (cursor >= seasonDay) {
                        menuState = 5;
                        lastDayToSimulate = cursor;
                        playDay = seasonDay;
                        setScreen(8, 1);
                        return;
                    } else if (menuInfo != null) {
                        menuState = 2;
                        setScreen(43, cursor);
                        return;
                    }
                } else if (menuInfo != null) {
                    menuState = 3;
                    viewedDay = cursor;
                    setScreen(45, 0);
                    return;
                }
            } else if (menuState == 5) {
                if (cursor == 0) {
                    continueSeason(0);
                    return;
                }
                openCalendar(previousCursor, 0);
                return;
            } else if (menuState == 1) {
                if (cursor == 0) {
                    saveData[41] = (byte) difficulty;
                    saveData[42] = (byte) matchLength;
                    syncSave(true);
                    if (specialDayKind(seasonDay) == 3) {
                        currentTeam = (1 - homeTeam / 15) + 30;
                        awayTeam = homeTeam / 15 + 30;
                        homeTeam = currentTeam;
                    } else {
                        awayTeam = ((menuInfo[4] == 1) ? menuInfo[2]
                                : menuInfo[0]);
                        currentTeam = menuInfo[0];
                    }
                    userIsHome = (currentTeam == homeTeam);
                    setScreen((saveData[8] == 0) ? 16
                            : 25, 0);
                    return;
                }
                menuState = 4;
                simulateDay(playDay, -1, false);
                setSeasonDay(playDay + 1);
                setScreen(45, 0);
                syncSave(true);
                return;
            } else if (menuState == 4) {
                if (++playDay - 1 > regularSeasonDays
                        && findTeamGame(playDay - 1,
                                homeTeam) != null) {
                    viewedRound = (roundAdvanced ? playoffRound - 1 : playoffRound);
                    setScreen(48,
                            findBracketSlot(viewedRound, homeTeam));
                    screenId = 44;
                    return;
                } else if (seasonDay == regularSeasonDays) {
                    setScreen(38, homeTeam / 15);
                    return;
                } else if (seasonEvent != -1) {
                    setScreen(35, 0);
                    return;
                }
                continueSeason(2);
                return;
            } else if (menuState == 7) {
                final int rk = specialDayKind(playDay);
                if (cursor == 0) {
                    gameMode = ((rk == 1) ? 8 : 16);
                    openTeamScreen(homeTeam, 4, 0);
                    seasonContest = true;
                    return;
                }
                final byte[] pool = ((rk == 1) ? Actor.primaryPool
                        : Actor.secondaryPool);
                do {
                    contestWinner = pool[RandomUtil.random(0, pool.length)];
                } while (teamOfPlayer(contestWinner) == homeTeam);
                seasonEvent = 7;
                setSeasonDay(playDay + 1);
                setScreen(35, 0);
                return;
            }
        } else {
            if (isKeyJustPressed(1048576) && menuState != 4 && menuState != 5
                    && menuState != 7) {
                if (menuState == 0) {
                    openSeasonHub();
                    return;
                }
                openCalendar(previousCursor, (menuState == 3) ? 1 : 0);
                return;
            }
            if (menuState == 0) {
                final int old = cursor;
                if (isKeyJustPressed(262144)) {
                    cursor = seasonDay;
                } else if (isKeyJustPressed(4100)) {
                    --cursor;
                } else if (isKeyJustPressed(16392)) {
                    ++cursor;
                } else if (isKeyJustPressed(512)) {
                    cursor -= monthDays[monthSlot - 1] + dayOfMonth;
                    if (cursor < 0) {
                        cursor = 0;
                    }
                } else if (isKeyJustPressed(2048)) {
                    cursor += monthDays[monthSlot] - dayOfMonth;
                    if (cursor > lastSelectableDay) {
                        cursor = lastSelectableDay;
                    }
                }
                if (isKeyJustPressed(285196)) {
                    redrawAll = true;
                }
                if (cursor < 0 || cursor > lastSelectableDay) {
                    cursor = old;
                }
                if (old != cursor) {
                    selectionTick = 0;
                }
            } else if (menuState == 1 || menuState == 5 || menuState == 7) {
                handleNav();
            }
        }
    }

    private static void drawStandings() {
        drawScene(38, true);
        drawTextAt(strings[155 + cursor], 38, 6, false);
        final int rowStep = (readPackedPair(38, 15) >> 16 & 0xFFFF)
                - (readPackedPair(38, 14) >> 16 & 0xFFFF);
        final int[] leaderRecord = countMatches(standingsOrder[cursor * 15], 0,
                (seasonDay < regularSeasonDays) ? seasonDay : regularSeasonDays, 0, 0, 0);
        for (int row = 0; row < 15 && row + listScroll < 15; ++row) {
            final byte t = standingsOrder[cursor * 15 + row
                    + listScroll];
            if (t == homeTeam) {
                paletteOverride = 2;
            }
            offsetY = row * rowStep;
            String s = new StringBuffer().append("")
                    .append(row + listScroll + 1).toString();
            drawTextAt(s, 38, 14, false);
            drawTextAt(teamNames[t * 3 + 1], 38, 16, false);
            final int[] record = countMatches(t, 0,
                    (seasonDay < regularSeasonDays) ? seasonDay : regularSeasonDays, 0, 0,
                    0);
            s = new StringBuffer().append("").append(record[0]).toString();
            drawTextAt(s, 38, 17, false);
            s = new StringBuffer().append("").append(record[1]).toString();
            drawTextAt(s, 38, 18, false);
            String str = formatRatio(record[0], record[1]);
            drawTextAt(str, 38, 19, false);
            final int halfGamesBehind = leaderRecord[0] - leaderRecord[1]
                    - (record[0] - record[1]);
            str = new StringBuffer().append("")
                    .append(halfGamesBehind / 2)
                    .append((halfGamesBehind % 2 == 0) ? ""
                            : new StringBuffer().append(getDecimalSeparator())
                                    .append("5").toString()).toString();
            drawTextAt(str, 38, 20, false);
            paletteOverride = -1;
            int b = 23;
            final int rank = indexOfValue(t, 0, null);
            final int previousRank = indexOfValue(t, 1, null);
            if (rank < previousRank) {
                b = 21;
            } else if (rank > previousRank) {
                b = 22;
            }
            if (seasonDay > 1 && seasonDay < regularSeasonDays) {
                drawModuleElement(readElementFrame(38, b), 38, 21, false);
            }
        }
        offsetY = 0;
        if (previousScene == 34) {
            drawElement(38, 4);
        } else {
            drawElement(38, 3);
        }
        if (isKeyJustPressed(1048576) && previousScene == 34) {
            openSeasonHub();
            return;
        }
        if (isKeyJustPressed(20492)) {
            cursor = ((cursor == 0) ? 1 : 0);
            return;
        }
        if (isKeyJustPressed(1025) && listScroll > 0) {
            --listScroll;
            return;
        }
        if (isKeyJustPressed(65538) && listScroll + 15 < 15) {
            ++listScroll;
            return;
        }
        if (isKeyJustPressed(2105360) && previousScene != 34) {
            resolvePendingAwards();
            if (previousScene == 45) {
                final int awardPlayer;
                openTeamScreen(teamOfPlayer(awardPlayer = readShortBE(saveData, 144)), 40,
                        indexInTeam(awardPlayer));
                awardCardMode = 2;
                return;
            }
            loadTeams(openedTeam = teamOfPlayer(readShortBE(saveData,
                    144)), -1, false);
            setScreen(40,
                    indexInTeam(readShortBE(saveData, 144)));
        }
    }

    private static String getDecimalSeparator() {
        final String sep = (language == 3 || language == 4
                || language == 2 || language == 1
                || language == 6) ? "," : ".";
        return sep;
    }

    private static String formatRatio(final int wins, final int losses) {
        String sep = getDecimalSeparator();
        String prefix = "";
        String result;
        if (wins == 0 && losses == 0) {
            result = "-";
        } else if (wins == 0) {
            result = new StringBuffer().append("0").append(sep)
                    .append("000").toString();
        } else if (losses == 0) {
            result = new StringBuffer().append("1").append(sep)
                    .append("000").toString();
        } else {
            final int ratio = wins * 1000 / (wins + losses);
            result = new StringBuffer().append(prefix).append("0").append(sep)
                    .append(ratio < 10 ? "00" : (ratio < 100 ? "0" : ""))
                    .append(ratio).toString();
        }
        return result;
    }

    private static void drawDivisionTables() {
        drawScene(39, true);
        drawTextAt(strings[149 + cursor], 39, 5, false);
        final byte[] division = getDivisionTeams(0, cursor);
        final byte[] previousDivision = getDivisionTeams(1, cursor);
        final int rowStep = (readPackedPair(39, 14) >> 16 & 0xFFFF)
                - (readPackedPair(39, 13) >> 16 & 0xFFFF);
        final int group = (cursor < 3) ? 0 : 1;
        final int[] leaderRecord = countMatches(standingsOrder[group * 15], 0,
                (seasonDay < regularSeasonDays) ? seasonDay : regularSeasonDays, 0, 0, 0);
        for (int row = 0; row < 5 && row + listScroll < 6; ++row) {
            final byte t = division[row + listScroll];
            if (t == homeTeam) {
                paletteOverride = 2;
            }
            offsetY = row * rowStep;
            String s = new StringBuffer().append("")
                    .append(row + listScroll + 1).toString();
            drawTextAt(s, 39, 13, false);
            drawTextAt(teamNames[t * 3 + 1], 39, 15, false);
            final int[] record = countMatches(t, 0,
                    (seasonDay < regularSeasonDays) ? seasonDay : regularSeasonDays, 0, 0, 0);
            s = new StringBuffer().append("").append(record[0]).toString();
            drawTextAt(s, 39, 16, false);
            s = new StringBuffer().append("").append(record[1]).toString();
            drawTextAt(s, 39, 17, false);
            String str = formatRatio(record[0], record[1]);
            drawTextAt(str, 39, 18, false);
            final int halfGamesBehind = leaderRecord[0] - leaderRecord[1]
                    - (record[0] - record[1]);
            str = new StringBuffer().append("")
                    .append(halfGamesBehind / 2)
                    .append((halfGamesBehind % 2 == 0) ? ""
                            : new StringBuffer().append(getDecimalSeparator())
                                    .append("5").toString()).toString();
            drawTextAt(str, 39, 19, false);
            paletteOverride = -1;
            int b = 22;
            final int rank = indexOfValue(t, 0, division);
            final int previousRank = indexOfValue(t, 1, previousDivision);
            if (rank < previousRank) {
                b = 20;
            } else if (rank > previousRank) {
                b = 21;
            }
            if (seasonDay > 1) {
                drawModuleElement(readElementFrame(39, b), 39, 20, false);
            }
        }
        offsetY = 0;
        if (isKeyJustPressed(1048576)) {
            openSeasonHub();
        } else if (isKeyJustPressed(4100)) {
            cursor = (cursor + 6 - 1) % 6;
        } else if (isKeyJustPressed(16392)) {
            cursor = ++cursor % 6;
        } else if (isKeyJustPressed(1025) && listScroll > 0) {
            --listScroll;
        } else if (isKeyJustPressed(65538) && listScroll + 5 < 5) {
            ++listScroll;
        }
        if (isKeyJustPressed(1048576)) {
            openSeasonHub();
        }
    }

    private static void drawTeamRoster() {
        if (redrawAll) {
            beginBackdrop();
            if (currentScene == 41) {
                cursor -= 1000;
                drawScene(currentScene, true);
                cursor += 1000;
                for (int k = 0; k < 7; ++k) {
                    drawElement(41, k + 39);
                }
            } else {
                drawScene(currentScene, true);
            }
            endBackdrop();
            redrawAll = false;
        }
        drawBackdrop();
        ++sceneTick;
        ++selectionTick;
        ++marqueeTick;
        final int teamIdx = viewedTeam;
        final int rowCount = teamSizes[teamIdx];
        if (currentScene == 41) {
            drawRecord(findRecordOffset(41, 17 + cursor), true, true, 0);
            String s = new StringBuffer().append(strings[149 + (teamIdx / 5)]).toString();
            drawTextAt(s, 41, 5, false);
            s = new StringBuffer().append("").append(teamNames[teamIdx * 3])
                    .toString();
            drawTextAt(s, 41, 15, false);
            drawModuleElement((teamIdx - 1 + 30) % 30, 41, 9, false);
            drawModuleElement((teamIdx + 1 + 30) % 30, 41, 10, false);
            drawElement(41, 54);
            drawElement(41, 11);
            drawModuleElement(teamIdx, 41, 12, false);
            swingWidth = 55;
            for (int k = 0; k < visibleRows && k + menuScroll < rowCount; ++k) {
                final int rosterRow;
                rosterRow = k + menuScroll;
                final int index = firstPlayerOfTeam(teamIdx) + rosterRow;
                swingText = true;
                s = playerNames[index];
                drawTextAt(s, 41, k + 55, false);
                swingText = false;
                s = positionLabels[rosterRecords[0][rosterRow][0]];
                drawTextAt(s, 41, k + 61, false);
            }
            ++swingTicks;
            drawElement(41, 67);
            drawElement(41, 68);
            drawElement(41, 13);
            drawElement(41, 14);
            // skill bars, clipped to each value's share of the full width
            for (int k = 0; k < 7; ++k) {
                final byte tSk = rosterRecords[0][cursor
                        + menuScroll][k + 4];
                final int barPos = readPackedPair(41, k + 46);
                clipTo(graphics, barPos & 0xFFFF, barPos >> 16, tSk * 25 / 100, 4);
                drawElement(41, k + 46);
                clipTo(graphics, 0, 0, 128, 160);
                paletteOverride = tierForRating(tSk);
                s = new StringBuffer().append("").append(tSk).toString();
                drawTextAt(s, 41, k + 32, false);
                paletteOverride = -1;
            }
            if (isKeyJustPressed(20492)) {
                cursor = 0;
                menuScroll = 0;
                if (isKeyJustPressed(4100)) {
                    viewedTeam = (viewedTeam + 30 - 1) % 30;
                } else {
                    viewedTeam = ++viewedTeam % 30;
                }
                loadTeams(viewedTeam, -1, false);
            } else {
                handleNavWrap(rowCount);
            }
        } else {
            final int id = firstPlayerOfTeam(teamIdx) + cursor;
            if (awardCardMode != 0) {
                drawTextAt(strings[373], 40, 2, false);
            } else {
                drawElement(40, 2);
            }
            drawTextAt(playerNames[id], 40, 7, false);
            drawTextAt(getPlayerInfoText(id, 4), 40, 9, false);
            drawTextAt(getPlayerInfoText(id, 5), 40, 10, false);
            for (int k = 0; k < 4; ++k) {
                final int field = (k == 0) ? 6 : ((k == 1) ? 8 : ((k == 2) ? 1
                        : 0));
                if (k == 3) {
                    final int boxPos = readPackedPair(40, k + 6 - 3);
                    final int boxW = readLowWord(40, k + 6 - 3);
                    final int boxH = readHighWord(40, k + 6 - 3);
                    textDrawEnabled = false;
                    drawTextLine(getPlayerInfoText(id, field), 0, 0, 0);
                    textDrawEnabled = true;
                    // text wider than its box scrolls back and forth
                    if (lastTextWidth >= boxW) {
                        final int scrollMax = lastTextWidth - boxW + 10;
                        final int delta = sceneTick % (2 * (scrollMax + 15));
                        final boolean up = delta < scrollMax * 2;
                        int sweepLength = up ? scrollMax : 15;
                        int offset = up ? delta % scrollMax
                                : (delta - scrollMax * 2) % 15;
                        offsetX = ((up && delta < scrollMax)
                                || (!up && delta - scrollMax * 2 < 15) ? offset
                                : (sweepLength - offset));
                        if (!up) {
                            offsetX = -offsetX;
                        }
                        clipTo(graphics, boxPos & 0xFFFF, boxPos >> 16 & 0xFFFF, boxW,
                                boxH);
                    }
                }
                drawTextAt(getPlayerInfoText(id, field), 40, 12 + (k << 1), false);
                clipTo(graphics, 0, 0, 128, 160);
                offsetX = 0;
            }
            drawModuleElement(teamIdx, 40, 19, false);
            selectedActor.loadStats(rosterRecords[0][cursor]);
            selectedActor.shownAppearance = selectedActor.appearance;
            selectedActor.rosterIndex = cursor;
            paintPlayer(readPackedPair(40, 21), id);
            if (awardCardMode != 0) {
                final int firstAwardPlayer = readShortBE(saveData, 144);
                final int secondAwardPlayer = readShortBE(saveData, 146);
                final int firstAwardTeam = teamOfPlayer(firstAwardPlayer);
                final int secondAwardTeam = teamOfPlayer(secondAwardPlayer);
                final String awardLabel = strings[(viewedTeam == firstAwardTeam) ? 159 : 158];
                drawTextAt(awardLabel, 40, 22, false);
                drawElement(40, 23);
                drawElement(40, 24);
                if (isKeyJustPressed(20492)) {
                    viewedTeam = ((viewedTeam == firstAwardTeam) ? secondAwardTeam : firstAwardTeam);
                    final int shownAwardPlayer = (viewedTeam == firstAwardTeam) ? firstAwardPlayer : secondAwardPlayer;
                    cursor = indexInTeam(shownAwardPlayer);
                    openTeamScreen(viewedTeam, 40, cursor);
                }
            }
            if (awardCardMode == 2) {
                drawElement(40, 3);
            } else {
                drawElement(40, 4);
            }
        }
        if (isKeyJustPressed(1048576) && awardCardMode != 2) {
            if (currentScene == 41 || awardCardMode == 1) {
                openSeasonHub();
            } else {
                setScreen(41, 0);
            }
            return;
        }
        if (isKeyJustPressed(2105360)) {
            if (currentScene == 41) {
                if (viewedTeam != openedTeam) {
                    openTeamScreen(viewedTeam, 40, cursor + menuScroll);
                } else {
                    setScreen(40, cursor + menuScroll);
                }
                awardCardMode = 0;
                SoundPlayer.playSound(7);
                return;
            }
            if (awardCardMode == 2) {
                SoundPlayer.playSound(7);
                seasonEvent = (indexOfValue(homeTeam, 0, null) % 15 < 8) ? 0
                        : 3;
                setScreen(35, 0);
                return;
            }
        }
    }

    private static void drawPlayoffs() {
        drawScene(currentScene, true);
        if(currentScene == 47) {
            int oldRows = visibleRows;
            visibleRows = playoffRound + 1;
            for(int row = 0; row < oldRows; row++) {
                if(row >= visibleRows) {
                    paletteOverride = 3;
                }
                drawTextAt(null, 47, row + 10, row == cursor);
                paletteOverride = -1;
            }

        } else {
            drawTextAt(strings[199 + 250 + viewedRound], 48, 5, false);
            visibleRows = 1 << (3 - viewedRound);
            if(viewedRound != 3 && previousScene == 47) {
                drawElement(48, 13);
                drawElement(48, 14);
            }
            int half = cursor < visibleRows / 2 ? 0 : 1;
            if(viewedRound != 3) {
                drawTextAt(strings[155 + half], 48, 7, false);
            }
            int firstTeam = readBracketTeam(viewedRound, half, cursor, true);
            int secondTeam = readBracketTeam(viewedRound, half, cursor, false);
            drawModuleElement(firstTeam, 48, 8, false);
            drawModuleElement(secondTeam, 48, 9, false);
            int rowHeight = (readPackedPair(48, 17) >> 16 & 0xffff) - (readPackedPair(48, 15) >> 16 & 0xffff);
            int shown = 0;
            int wins = 0;
            for(int entry = roundStartDays[viewedRound]; entry < seasonDay && entry < (viewedRound >= roundStartDays.length - 1 ? totalSeasonDays : roundStartDays[viewedRound + 1]); entry++) {
                int result[] = findTeamGame(entry, firstTeam);
                if(result != null && (result[1] != 0 || result[3] != 0)) {
                    offsetY = shown * rowHeight;
                    if(result[3] > result[1]) {
                        paletteOverride = 2;
                    }
                    drawTextAt((new StringBuffer()).append("").append(result[3]).toString(), 48, 18, false);
                    drawTextAt(teamNames[result[2] * 3 + 1], 48, 15, false);
                    paletteOverride = -1;
                    if(result[1] > result[3]) {
                        paletteOverride = 2;
                    }
                    drawTextAt(" " + result[1], 48, 19, false);
                    drawTextAt(teamNames[result[0] * 3 + 1], 48, 16, false);
                    paletteOverride = -1;
                    shown++;
                    if(result[5] == 1) {
                        wins++;
                    }
                    offsetY = 0;
                }
            }

            drawTextAt((new StringBuffer()).append("").append(wins).toString(), 48, 10, false);
            drawTextAt((new StringBuffer()).append("").append(shown - wins).toString(), 48, 11, false);
            if(previousScene == 47) {
                drawElement(48, 4);
            } else {
                drawElement(48, 3);
            }
        }
        if(isKeyJustPressed(0x202010)) {
            if(currentScene == 47) {
                viewedRound = cursor;
                setScreen(48, 0);
                SoundPlayer.playSound(7);
            } else if(previousScene != 47) {
                if(seasonEvent != -1) {
                    setScreen(35, 0);
                    SoundPlayer.playSound(7);
                } else {
                    continueSeason(2);
                }
            }
        } else if(isKeyJustPressed(0x100000) && previousScene != 45) {
            if(currentScene == 47) {
                openSeasonHub();
            } else {
                setScreen(47, 0);
            }
        } else if(currentScene == 47) {
            handleVerticalNav();
        } else if(currentScene == 48 && previousScene == 47) {
            if(isKeyJustPressed(0x1004)) {
                cursor = (cursor - 1 + visibleRows) % visibleRows;
            } else if(isKeyJustPressed(0x4008)) {
                cursor = (cursor + 1) % visibleRows;
            }
        }
    }

    private static void drawDayResults(int day, int teamIndex) {
        drawScene(45, true);
        offsetY = -9;
        String dateStr = formatDate(day);
        drawTextAt(dateStr, 45, 5, false);
        offsetY = 0;

        int statsData[] = getDayGames(day, false);
        int len = statsData == null ? 0 : statsData.length / 4;
        if(len == 0) {
            drawTextAt(strings[day == threePointContestDay ? 396 : day == dunkContestDay ? 395 : 453], 45, 15, false);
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

        int rowStep = (readPackedPair(45, 16) >> 16 & 0xffff) - (readPackedPair(45, 13) >> 16 & 0xffff);
        int yOffset = (readPackedPair(45, 15) >> 16 & 0xffff) - (readPackedPair(45, 9) >> 16 & 0xffff);
        for(int row = 0; row < len && row < 4; row++) {
            int homeScore = statsData[((row + cursor) << 2) + 3];
            int awayScore = statsData[((row + cursor) << 2) + 1];

            offsetY = rowStep * row;
            drawModuleElement(statsData[((row + cursor) << 2) + 2], 45, 13, false);
            drawModuleElement(statsData[(row + cursor) << 2], 45, 14, false);
            if(day < seasonDay) {
                if(homeScore > awayScore) {
                    paletteOverride = 2;
                }

                drawTextAt("" + statsData[((row + cursor) << 2) + 3], 45, 11, false);
                paletteOverride = -1;
                if(awayScore > homeScore) {
                    paletteOverride = 2;
                }
                drawTextAt("" + statsData[((row + cursor) << 2) + 1], 45, 12, false);
                paletteOverride = -1;
            } else {
                offsetY += yOffset;
            }

            if(homeScore > awayScore) {
                paletteOverride = 2;
            }
            drawTextAt(teamNames[statsData[((row + cursor) << 2) + 2] * 3 + 1], 45, 9, false);
            paletteOverride = -1;
            if(awayScore > homeScore) {
                paletteOverride = 2;
            }
            drawTextAt(teamNames[statsData[(row + cursor) << 2] * 3 + 1], 45, 10, false);
            paletteOverride = -1;
        }

        offsetY = 0;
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

        if(isKeyJustPressed(0x401) && cursor > 0) {
            cursor--;
        }
        if(isKeyJustPressed(0x10002) && cursor + 4 < dataLength / 4) {
            cursor++;
        }
    }

    private static void runSeasonSetup() {
        switch(seasonSetupStep) {
            case 0:
                drawScene(28, true);
                if(isKeyJustPressed(0x202010)) {
                    if(cursor == 0) {
                        homeTeam = saveData[40];
                        openSeasonHub();
                    } else {
                        seasonSetupStep = 1;
                        setScreen(8, 1);
                        redrawAll = true;
                    }
                    SoundPlayer.playSound(7);
                } else if(isKeyJustPressed(0x100000)) {
                    setScreen(27, 0);
                    redrawAll = true;
                }
                handleVerticalNav();
                break;

            case 1:
                drawScene(8, true);
                drawTextAt(strings[124], 8, 6, false);
                if(isKeyJustPressed(0x202010)) {
                    if(cursor == 0) {
                        seasonSetupStep = 2;
                        redrawAll = true;
                        homeTeam = 0;
                        resetSeason(true);
                        syncSave(true);
                        loadRules(1);
                        difficulty = saveData[41];
                        matchLength = saveData[42];
                        SoundPlayer.playSound(7);
                    } else {
                        seasonSetupStep = 0;
                        redrawAll = true;
                    }
                }
                handleNav();
                break;

            case 2:
                boolean flush = redrawAll;
                drawScene(37, true);
                drawTextAt(strings[149 + homeTeam / 5], 37, 6, false);
                drawTextAt(teamNames[homeTeam * 3], 37, 8, false);
                for(int stat = 0; stat < 7; stat++) {
                    byte value = getTeamRecord(homeTeam)[stat + 12];
                    paletteOverride = tierForRating(value);
                    drawTextAt((new StringBuffer()).append("").append(value).toString(), 37, stat + 31, false);
                    paletteOverride = -1;
                    int barPos = readPackedPair(37, stat + 24);
                    clipTo(graphics, barPos & 0xffff, barPos >> 16, (value << 5) / 100, 4);

                    drawElement(37, stat + 24);
                    clipTo(graphics, 0, 0, 128, 160);
                }

                if(flush) {
                    beginBackdrop();
                    drawElement(37, 7);
                    drawElement(37, 40);
                    drawElement(37, 41);
                    endBackdrop();
                    drawBackdrop();
                }
                drawElement(37, 38);
                drawModuleElement(homeTeam, 37, 39, false);
                if(isKeyJustPressed(0x202010)) {
                    seasonSetupStep = 3;
                    redrawAll = true;
                    cursor = 0;
                    SoundPlayer.playSound(7);
                    resetInput();
                } else if(isKeyJustPressed(0x1004) || (isKeyHeld(0x1004) && keyRepeatTicks > 0 && keyRepeatTicks % 3 == 0)) {
                    homeTeam = (homeTeam - 1 + 30) % 30;
                } else if(isKeyJustPressed(0x4008) || (isKeyHeld(0x4008) && keyRepeatTicks > 0 && keyRepeatTicks % 3 == 0)) {
                    homeTeam = (homeTeam + 1) % 30;
                } else if(isKeyJustPressed(0x100000)) {
                    setScreen(27, 0);
                }
                break;

            case 3:
                drawScene(12, true);
                drawTextAt(strings[64 + difficulty], 12, 16, cursor == 0);
                drawTextAt(saveData[2] != 1 ? strings[298 - 236] : null, 12, 17, cursor == 1);
                drawTextAt(strings[67 + matchLength], 12, 18, cursor == 2);
                drawTextAt(saveData[43] != 1 ? strings[298 - 236] : null, 12, 19, cursor == 3);
                if(cursor < 4) {
                    drawFrame(-1, -1, 12, 20 + (cursor << 1));
                    drawFrame(-1, -1, 12, 20 + (cursor << 1) + 1);
                    drawElement(12, 3);
                } else {
                    drawTextAt(strings[394], 12, 3, false);
                }
                if(isKeyJustPressed(0x200000) && cursor < 4) {
                    saveData[41] = (byte) difficulty;
                    saveData[42] = (byte) matchLength;
                    saveData[40] = (byte) homeTeam;
                    setSeasonDay(0);
                    syncSave(true);
                    openSeasonHub();
                    cursor = 0;
                    SoundPlayer.playSound(7);
                } else if(cursor == 4 && isKeyJustPressed(0x202010)) {
                    saveData[41] = (byte) difficulty;
                    saveData[42] = (byte) matchLength;
                    syncSave(true);
                    setScreen(6, 0);
                } else if(isKeyHeld(0x1004)) {
                    if(cursor == 0) {
                        difficulty = (difficulty - 1 + 3) % 3;
                    } else if(cursor == 1) {
                        saveData[2] = (byte) (saveData[2] != 1 ? 1 : 0);
                    } else if(cursor == 2) {
                        matchLength = (matchLength - 1 + 2) % 2;
                    } else if(cursor == 3) {
                        saveData[43] = (byte) (saveData[43] != 1 ? 1 : 0);
                    }
                } else if(isKeyHeld(0x4008) || isKeyJustPressed(0x2010)) {
                    if(cursor == 0) {
                        difficulty = (difficulty + 1) % 3;
                    } else if(cursor == 1) {
                        saveData[2] = (byte) (saveData[2] != 1 ? 1 : 0);
                    } else if(cursor == 2) {
                        matchLength = (matchLength + 1) % 2;
                    } else if(cursor == 3) {
                        saveData[43] = (byte) (saveData[43] != 1 ? 1 : 0);
                    }
                } else if(isKeyJustPressed(0x100000)) {
                    saveData[41] = (byte) difficulty;
                    saveData[42] = (byte) matchLength;
                    syncSave(true);
                    seasonSetupStep = 2;
                    redrawAll = true;
                    cursor = 0;
                } else {
                    handleVerticalNav();
                }
                if(justPressedKeys != 0) {
                    resetInput();
                }
                break;
        }
    }

    private static void drawHelpPages() {
        drawScene(18, true);
        int pageStart = 0;
        int pageCount = helpPageLines.length + 1;
        if(cursor < helpPageLines.length) {
            for(int page = 0; page < cursor; page++) {
                pageStart += helpPageLines[page];
            }
        }
        int lineY = 32;
        if(cursor == helpPageLines.length) {
            drawBox(0xff0000, 0, 3, 32, 10, 10);
            layoutText(strings[336], 16, 32, 0x90000, 110);
            drawBox(0xff0000, 0, 3, 82, 10, 10);
            layoutText(strings[205], 16, 82, 0x90000, 110);
        } else {
            for(int line = 0; line < helpPageLines[cursor]; line++) {
                drawBox(0xff0000, 0, 3, lineY, 10, 10);
                layoutText(strings[pageStart + 324 + line], 16, lineY, 0x90000, 110);
                lineY += 50;
            }
        }

        drawTextAt((new StringBuffer()).append(cursor + 1).append("/").append(pageCount).toString(), 18, 4, false);
        if(isKeyJustPressed(0x100000)) {
            setScreen(17, 0);
        } else if(isKeyJustPressed(0x4008)) {
            cursor = (cursor + 1) % pageCount;
        } else if(isKeyJustPressed(0x1004)) {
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
                textDrawEnabled = false;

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
                        height = lastTextHeight + 96;
                    } else {
                        height = lastTextHeight;
                    }

                    creditLines[index][3] = height;
                }

                textDrawEnabled = true;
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

                        creditLines[index][2] -= creditScrollStep << speedShift;
                        if(creditLines[index][2] + creditLines[index][3] < 30) {
                            creditLines[index][2] = creditLines[index][1];
                            creditLines[index][4] = 0;
                        }
                    } else if(creditIndex == index) {
                        if(creditLines[index][2] > 96) {
                            // Ease the entering line down to y 96 over 24 ticks
                            creditLines[index][2] = creditLines[index][4] >= 24 ? 96 : creditLines[index][1] + (96 - creditLines[index][1]) * (creditLines[index][4] < 0 ? 0 : creditLines[index][4]) * ((creditLines[index][4] < 0 ? 0 : creditLines[index][4]) - 48) / -576;
                        } else {
                            creditLines[index][2] -= creditScrollStep << speedShift;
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

        if(isKeyJustPressed(0x100000)) {
            creditLines = null;
            setScreen(27, 0);
        }
    }

    private static void drawScene(int sceneId, boolean reset) {
        short offset = 0;
        if(sceneId != 0) {
            offset = sceneOffsets[sceneId - 1];
            lastDrawnScene = sceneId;
        }

        if(reset) {
            sceneOpening = false;
            sceneTick++;
            selectionTick++;
            marqueeTick++;
            visibleRows = layoutData[offset] + 1;
        }
        int index = findRecordOffset(sceneId, 0);
        // Last element that belongs to the cached backdrop of this scene
        int backdropEnd = -1;
        if(sceneId == 37) {
            backdropEnd = 42;
        } else if(sceneId == 12) {
            backdropEnd = 5;
        } else if(sceneId == 34) {
            backdropEnd = 19;
        } else if(sceneId == 36) {
            backdropEnd = 33;
        } else if(sceneId == 53) {
            backdropEnd = 36;
        } else if(sceneId == 15) {
            backdropEnd = 19;
        } else if(sceneId == 25) {
            backdropEnd = 5;
        }

        int objCount = layoutData[index - 1];
        for(int i = 0; i < objCount; i++) {
            if(backdropImage != null && (sceneId == 28 || sceneId == 37 || sceneId == 12 || sceneId == 34 || sceneId == 36 || sceneId == 53 || sceneId == 15 || sceneId == 25)) {
                if(i == 0 && redrawAll) {
                    beginBackdrop();
                }
                if(redrawAll || i > backdropEnd) {
                    if(sceneId == 12 && redrawAll) {
                        if(i == 6) {
                            endBackdrop();
                            backdropEnd = 15;
                        } else if(i == 11) {
                            beginBackdrop();
                        }
                    }
                } else {
                    index = nextOffset(index);
                    continue;
                }

                if(i == backdropEnd + 1) {
                    if(redrawAll) {
                        endBackdrop();
                    }
                    drawBackdrop();
                    redrawAll = false;
                }
            }

            index = drawRecord(index, reset, false, 1);

            if(i == 0 && screenId == 33 && (currentScene == 8 || currentScene == 13)) {
                drawElement(23, 0);
            }
        }

        index = findRecordOffset(sceneId, 0);
        for(int i = 0; i < objCount; i++) {
            index = drawRecord(index, reset, false, 2);
        }
    }

    private static void drawElement(int sceneId, int elementIndex) {
        drawRecord(findRecordOffset(sceneId, elementIndex), false, true, 0);
    }

    // Position of a layout element: x in the low word, y in the high word
    static int readPackedPair(int recordId, int recordIndex) {
        int record = findRecordOffset(recordId, recordIndex);
        int headerLen = 4;
        if((layoutData[record + 3] & 0x4) != 0) {
            headerLen += 5;
        }
        return readShortBE(layoutData, record + headerLen) & 0xffff | (readShortBE(layoutData, record + headerLen + 2) & 0xffff) << 16;
    }

    private static int readLowWord(int recordId, int recordIndex) {
        return readRecordWords(recordId, recordIndex) & 0xffff;
    }

    private static int readHighWord(int recordId, int recordIndex) {
        return readRecordWords(recordId, recordIndex) >> 16;
    }

    private static int readRecordWords(int recordId, int recordIndex) {
        int record = findRecordOffset(recordId, recordIndex);
        int headerLen = 4;
        int low = 0;
        int high = 0;
        if((layoutData[record + 3] & 0x4) != 0) {
            headerLen += 5;
        }

        low = readShortBE(layoutData, (record + headerLen) + 12);
        high = readShortBE(layoutData, (record + headerLen) + 14);
        return (high & 0xffff) << 16 | (low & 0xffff);
    }

    private static int findRecordOffset(int recordId, int recordIndex) {
        int offset = 0;
        if(recordId != 0) {
            offset = sceneOffsets[recordId - 1];
        }

        offset++;
        byte count = layoutData[offset++];
        if(recordIndex >= 0 && recordIndex < count) {
            for(int skipped = 0; skipped++ < recordIndex; offset += layoutData[offset] + 1) {
                ;
            }

            return offset;
        }
        return -1;
    }

    private static int nextOffset(int offset) {
        return layoutData[offset] + offset + 1;
    }

    private static int drawRecord(int index, boolean resetState, boolean isMainLoop, int pass) {
        int nextIndex = nextOffset(index);
        index++;

        byte type = layoutData[index++];
        byte graphicId = layoutData[index++];
        byte flags = layoutData[index++];
        boolean isAnimated = false;

        boolean isAlternate = false;
        if(type == 7 && (graphicId == 49 || graphicId == 50 || graphicId == 51 || graphicId == 57)) {
            isAlternate = true;
        }
        if(type == 2 && (flags & 0x4) != 0) {
            isAlternate = true;
        }

        if(!(isAlternate || pass != 2)) {
            return nextIndex;
        }

        if((flags & 0x4) != 0) {
            if(!resetState || layoutData[index] != cursor) {
                if(pass == 2) {
                    return nextIndex;
                }

                index += 5;
                if(getRecordKind(type) != 2) {
                    return nextIndex;
                }
            } else {
                if(isAlternate && pass == 1) {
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
            if(sceneOpening && resetState) {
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
                if(paletteOverride >= 0) {
                    colorIndex = paletteOverride;
                }

                int objectId = sheetForType(type);
                if(getRecordKind(type) == 0) {
                    sprites[objectId].drawModule(graphics, graphicId, drawX + offsetX, drawY + offsetY, 0, 0, 0, colorIndex, -1);
                } else {
                    int animState = sceneTick > 0 ? sceneTick - 1 : 0;
                    if((flags & 0x4) != 0) {
                        animState = selectionTick > 0 ? selectionTick - 1 : 0;
                    }
                    if((flags & 0x20) != 0 && animState >= sprites[objectId].getFrameCount(graphicId)) {
                        animState = sprites[objectId].getFrameCount(graphicId) - 1;
                    }
                    drawSpriteFrame(objectId, graphicId, animState, drawX + offsetX, drawY + offsetY, colorIndex, 0);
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

    private static int sheetForType(int type) {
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
        int fillColor;
        int borderColor;
        int w;
        int h;
        byte alpha;
        byte openTicks;
        int ox;
        int oy;
        drawX = readShortBE(layoutData, off);
        off += 2;
        drawY = readShortBE(layoutData, off);
        off += 2;
        fillColor = readIntBE(layoutData, off);
        off += 4;
        borderColor = readIntBE(layoutData, off);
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
        alpha = layoutData[off];
        openTicks = layoutData[++off];

        if (anim && openTicks > 0 && (sceneTick <= openTicks + 1)) {
            sceneOpening = true;
            ox = readShortBE(layoutData, ++off);
            off += 2;
            oy = readShortBE(layoutData, off);
            drawX = (ox - (sceneTick * (ox - drawX)) / (openTicks + 1));
            drawY = (oy - (sceneTick * (oy - drawY)) / (openTicks + 1));
            w = (w * sceneTick) / (openTicks + 1);
            h = (h * sceneTick) / (openTicks + 1);
        } else if (anim && sceneOpening) {
            sceneOpening = false;
            return;
        }

        if ((alpha & 255) != 255) {
            fillTranslucent(fillColor, drawX, drawY, (clip >= 0) ? clip : w, h, alpha);
        } else {
            drawBox(fillColor, borderColor, drawX, drawY, (clip >= 0) ? clip : w, h);
        }
    }

    private static void drawEntryText(int type, int ptr, boolean state, String text, int recordFlags) {
        drawX = readShortBE(layoutData, ptr);
        ptr += 2;
        drawY = readShortBE(layoutData, ptr);
        drawTextEntry(type, ptr, state, text, recordFlags);
    }

    private static void drawTextEntry(int type, int ptr, boolean state, String text, int recordFlags) {
        int ox = drawX;
        int oy = drawY;
        int w;
        int flags;
        int idx;
        int lineHeight;

        if ((recordFlags & 64) != 0 && language == 3) {
            oy += 2;
        }

        ptr += 2;
        flags = layoutData[ptr];
        idx = readShortBE(layoutData, ++ptr);

        if ((idx >= 0 && idx < strings.length) || text != null) {
            ptr += 2;
            w = readShortBE(layoutData, ptr);
            ptr += 2;
            lineHeight = layoutData[ptr] & 255;

            if (state) {
                selectedItemId = idx;

                if (type == 3) {
                    flags = 3;
                } else {
                    flags = 1;
                }
            }

            if (paletteOverride >= 0) {
                flags = paletteOverride;
            }

            flags = flags | (lineHeight << 16);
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

            if ((recordFlags & 8) != 0) {
                if (1 == lastDrawnScene) {
                    textDrawEnabled = false;
                    layoutText(text, ox + offsetX, oy + offsetY, flags, w);
                    textDrawEnabled = true;

                    int x = ox + offsetX;
                    int y = oy + offsetY;

                    if (scrollStarted == false) {
                        scrollBaseY = y;
                        scrollStarted = true;
                    }

                    int clipX = x - (w >> 1);
                    clipTo(graphics, clipX, y - 2, 128 - clipX, 152 - y);

                    if (scrollBaseY > y) {
                        if (scrollTimer > 10) {
                            if (scrollAtEnd) {
                                scrollTimer = 0;
                            }
                        }

                        scrollAtEnd = false;
                    }

                    if (scrollBaseY < 152 - lastTextHeight) {
                        if (scrollTimer > 10) {
                            if (!scrollAtEnd) {
                                scrollTimer = 0;
                            }
                        }

                        scrollAtEnd = true;
                    }

                    if (scrollTimer > 10) {
                        if (scrollAtEnd == false) {
                            scrollBaseY--;
                        }
                    } else {
                        scrollTimer++;
                    }

                    layoutText(text, x, scrollBaseY, flags, w);
                    clipTo(graphics, 0, 0, 128, 160);
                } else {
                    int marqueeY = drawY;
                    textDrawEnabled = false;
                    drawTextLine(text, 0, 0, flags);
                    textDrawEnabled = true;

                    int spacing = lastTextWidth + 40;
                    int startX = 40 - ((marqueeTick % (spacing / 2)) << 1);

                    for (int marqueeX = startX; marqueeX < 128; marqueeX += lastTextWidth + 40) {
                        drawTextLine(text, marqueeX, marqueeY, flags);
                    }
                }
            } else if (swingText) {
                int x = ox + offsetX;
                int y = oy + offsetY;
                textDrawEnabled = false;
                drawTextLine(text, 0, 0, 0);
                textDrawEnabled = true;

                // Text wider than the box swings back and forth inside a clip of its width.
                if (lastTextWidth >= swingWidth) {
                    int cx = 0;
                    int oldClipX = graphics.getClipX();
                    int oldClipY = graphics.getClipY();
                    int cw = graphics.getClipWidth();
                    int ch = graphics.getClipHeight();
                    int ax = lastTextWidth + 12 - swingWidth;
                    cx = swingTicks % ax;
                    int cycle = swingTicks / ax;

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
                            cycle = -swingWidth;
                        }
                    } else {
                        cycle = -(swingWidth >> 1);
                    }

                    clipTo(graphics, x + cycle, 0, swingWidth, 160);
                    layoutText(text, x + cx, y, flags, w);
                    clipTo(graphics, oldClipX, oldClipY, cw, ch);
                } else {
                    layoutText(text, x, y, flags, w);
                }
            } else {
                layoutText(text, ox + offsetX, oy + offsetY, flags, w);
            }
        }
    }

    private static void drawTextAt(String text, int sceneId, int elementIndex, boolean state) {
        int ptr;
        int type;
        int flags;

        if ((ptr = findRecordOffset(sceneId, elementIndex)) != -1) {
            type = layoutData[++ptr];
            ptr++;

            if (getRecordKind(type) != 2) {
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

    private static void drawTextBox(String text, int sceneId, int elementIndex, int atX, int atY, boolean state) {
        int ptr;
        int type;
        int flags;

        if ((ptr = findRecordOffset(sceneId, elementIndex)) != -1) {
            type = layoutData[++ptr];
            ptr++;

            if (getRecordKind(type) != 2) {
                return;
            }

            ptr++;
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawX = atX == -1 ? readShortBE(layoutData, ptr) : atX;
            ptr += 2;
            drawY = atY == -1 ? readShortBE(layoutData, ptr) : atY;
            drawTextEntry(type, ptr, false, text, flags);
        }
    }

    private static void drawBoxElement(int frame, int sceneId, int elementIndex) {
        int ptr;
        int type;
        int flags;
        int anchor = 0;
        int clip = -1;
        boolean anim = true;

        if ((ptr = findRecordOffset(sceneId, elementIndex)) != -1) {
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

    private static void drawFrame(int anim, int tick, int sceneId, int elementIndex) {
        int ptr;
        int type;
        int num;
        int flags;
        int palette;
        int fs;
        int ff;
        long f;

        if ((ptr = findRecordOffset(sceneId, elementIndex)) != -1) {
            type = layoutData[++ptr];
            ptr++;
            num = layoutData[ptr++];
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawX = readShortBE(layoutData, ptr);
            ptr += 2;
            drawY = readShortBE(layoutData, ptr);
            ptr += 2;
            palette = layoutData[ptr];

            if (paletteOverride >= 0) {
                palette = paletteOverride;
            }

            fs = sheetForType(type);
            ff = anim == -1 ? num : anim;
            f = tick == -1 ? animTick : tick;
            drawSpriteFrame(fs, ff, f, drawX + offsetX, drawY + offsetY, palette, 0);
        }
    }

    private static int readElementFrame(int sceneId, int elementIndex) {
        int ptr;
        int type;

        ptr = findRecordOffset(sceneId, elementIndex) + 1;
        type = layoutData[ptr++];

        if ((getRecordKind(type) != 0)) {
            return -1;
        }

        return layoutData[ptr];
    }

    private static void drawModuleElement(int module, int sceneId, int elementIndex, boolean alternate) {
        int ptr;
        int type;
        int num;
        int flags;
        int palette;
        int sheet;
        int a;

        if ((ptr = findRecordOffset(sceneId, elementIndex)) != -1) {
            type = layoutData[++ptr];
            ptr++;
            num = layoutData[ptr++];
            flags = layoutData[ptr++];

            if ((flags & 4) != 0) {
                ptr += 5;
            }

            drawX = readShortBE(layoutData, ptr);
            ptr += 2;
            drawY = readShortBE(layoutData, ptr);
            ptr += 2;
            palette = layoutData[ptr];

            if (paletteOverride >= 0) {
                palette = paletteOverride;
            }

            sheet = sheetForType(type);
            a = module == -1 ? num : module;

            if (alternate) {
                a++;
            }

            sprites[sheet].drawModule(graphics, a, drawX + offsetX, drawY + offsetY, 0, 0, 0, palette, -1);
        }
    }

    private static void handleVerticalNav() {
        int oldCursor = cursor;

        // 65538 moves to the next row, 1025 to the previous one.
        if (isKeyJustPressed(65538)) {
            cursor = (cursor + 1 + visibleRows) % visibleRows;
            resetInput();
        }

        if (isKeyJustPressed(1025)) {
            cursor = (cursor - 1 + visibleRows) % visibleRows;
            resetInput();
        }

        if (oldCursor != cursor) {
            selectionTick = 0;
        }
    }

    private static void handleNavWrap(int var) {
        int oldPosition = cursor + menuScroll;

        if (isKeyJustPressed(1025)) {
            redrawAll = true;

            if (cursor <= 0) {
                if (menuScroll > 0) {
                    menuScroll = (menuScroll - 1 + var) % var;
                    selectionTick = 0;
                } else {
                    cursor = visibleRows - 1;
                    menuScroll = var - visibleRows;
                }
            } else {
                cursor = (cursor - 1 + visibleRows) % visibleRows;
                selectionTick = 0;
            }

            resetInput();
        }

        if (isKeyJustPressed(65538)) {
            redrawAll = true;

            if (cursor >= visibleRows - 1) {
                if (menuScroll < var - visibleRows) {
                    menuScroll = (menuScroll + 1 + var) % var;
                    selectionTick = 0;
                } else {
                    menuScroll = 0;
                    cursor = 0;
                }
            } else {
                cursor = (cursor + 1 + visibleRows) % visibleRows;
                selectionTick = 0;
            }

            resetInput();
        }

        if (currentScene == 27) {
            if (oldPosition != cursor + menuScroll) {
                holdTimer = 0;
                nameLength = -1;
            }
        }
    }

    private static void handleNav() {
        if (isKeyJustPressed(1025)) {
            cursor = (cursor - 1 + visibleRows) % visibleRows;
            selectionTick = 0;
        } else if (isKeyJustPressed(65538)) {
            cursor = (cursor + 1) % visibleRows;
            selectionTick = 0;
        }
    }

    private static void drawMenu(int firstElement, int arrowElement) {
        int c;
        int oc;
        int var = menuTable[menuId][1];

        for (c = firstElement; c < firstElement + visibleRows; c++) {
            oc = 3 + (menuScroll + c - firstElement + var) % var;

            if ((menuTable[menuId][oc] == 85) || (menuTable[menuId][oc] == 90)) {
                if ((cursor + firstElement) != c) {
                    paletteOverride = 2;
                }
            }

            if (menuTable[menuId][oc] == 89) {
                if ((cursor + firstElement) != c) {
                    paletteOverride = 2;
                }
            }

            drawTextAt(strings[menuTable[menuId][oc]], menuTable[menuId][0], c, (cursor + firstElement) == c);

            if (menuTable[menuId][oc] == 85) {
                if (saveData[11] == 1) {
                    if (language == 11) {
                        drawSpriteFrame(24, 8, animTick, 100, drawY - 2, 0, 0);
                    } else {
                        drawSpriteFrame(24, 6, animTick, 100, drawY - 2, 0, 0);
                    }
                }
            } else if (menuTable[menuId][oc] == 89) {
                if (saveData[12] == 1) {
                    drawSpriteFrame(24, 6, animTick, drawX + lastTextWidth + 100, drawY - 2, 0, 0);
                }
            }

            offsetX = 0;

            clipTo(graphics, 0, 0, 128, 160);
            paletteOverride = -1;
        }

        selectedItemId = menuTable[menuId][3 + (cursor + menuScroll + menuTable[menuId][1]) % menuTable[menuId][1]];
        drawElement(menuTable[menuId][0], arrowElement);
        drawElement(menuTable[menuId][0], arrowElement + 1);
    }

    static void setScreen(int s, int startCursor) {
        menuId = -1;
        scrollStarted = false;
        scrollAtEnd = false;
        scrollTimer = 0;

        if (s == 25) {
            requestScreen(4);

            if (gameMode == (1 << 3)) {
                hintIndex = 346 + (RandomUtil.random(0, 10) % 2);
            } else if (gameMode == (1 << 4)) {
                hintIndex = 343 + (RandomUtil.random(0, 10) % 2);
            } else {
                hintIndex = 328 + (RandomUtil.random(0, 21) % 7);
            }
        } else if (s == 23) {
            screenId = 33;
            menuId = ((gameMode >= (1 << 3)) && (gameMode <= (1 << 6))) ? 1 : 0;
            openedInMatch = false;
        } else if (s == 53) {
            requestScreen(34);
        } else if (s == 7) {
            screenId = 35;
            openedInMatch = false;
            pickedRow = -1;
        } else if ((s == 29) || (s == 19)) {
            screenId = 36;
            toggleCooldown = 0;
        } else if ((s == 9) || (s == 4)) {
            screenId = 10;
        } else if (s == 27) {
            screenId = 3;
            menuState = 0;
            seasonEvent = -1;
            nameLength = -1;
            menuId = DeviceInfo.isSupported() ? 3 : 2;

            if ((language == 4) && DeviceInfo.isEnabled()) {
                menuId = 4;
            }

            SoundPlayer.startSound(5, false);
        } else if (s == 51) {
            screenId = 49;
        } else if (s == 6) {
            screenId = 16;
        } else if (s == 15) {
            requestScreen(14);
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
            resetHold();
        } else if (s == 0) {
            screenId = 22;
        } else if (s == 34) {
            requestScreen(37);
        } else if (s == 36) {
            requestScreen(38);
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
            newsJinglePending = true;
        } else if ((s == 41) || (s == 40)) {
            requestScreen(43);
        } else if (s == 32) {
            screenId = 9;
            boxScoreTeam = homeTeam;
            boxScoreScroll = 0;
            columnOffset = 0;
        }

        previousScene = currentScene;
        previousCursor = cursor;
        currentScene = s;
        cursor = startCursor;
        menuScroll = 0;
        visibleRows = 0;
        sceneTick = 0;
        selectionTick = 0;
        marqueeTick = 0;
        holdTimer = 0;
        selectedItemId = -1;
        redrawAll = true;
    }

    private static void updatePlayoffs(boolean fromStart) {
        playoffRound = playoffRoundOf(seasonDay);

        if (playoffTable == null) {
            playoffTable = new byte[16][10];

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                    byte x = standingsOrder[j + i * 15];
                    playoffTable[j + (i << 3)][0] = x;
                    playoffTable[j + (i << 3)][1] = (byte) countMatches(x, 0, regularSeasonDays, 0, -1, 0)[0];
                }
            }
        }

        int previousRound = -1;
        int q = roundAdvanced ? (playoffRound - 1) : playoffRound;

        if (seasonDay > regularSeasonDays && q <= 3) {
            countSeriesRecords(q);
            int r = (q < 3) ? 1 << (3 - q) : 2;

            for (int half = 0; half < 2; half++) {
                for (int offset = 0; offset < r / 2; offset++) {
                    // A pairing is decided once either side's entry for this round equals 4.
                    int team = readBracketTeam(q, half, offset, true);
                    int opponent = readBracketTeam(q, half, offset, false);
                    int side = team / 15;

                    int index = indexOfValue(team, 0, null) + side * 8;
                    int data = q < 3 ? 107 + bracketRoundOffset(q + 1) + offset + side * 15 : 44;

                    if ((playoffTable[index][2 + (q << 1)] == 4) || (playoffTable[index][3 + (q << 1)] == 4)) {
                        if (saveData[data] == -1) {
                            int winner = (playoffTable[index][2 + (q << 1)] == 4) ? team : opponent;
                            saveData[data] = (byte) winner;

                            if ((team == homeTeam) || (opponent == homeTeam)) {
                                if (winner == homeTeam) {
                                    seasonEvent = q == 3 ? 2 : 1;
                                } else {
                                    seasonEvent = q == 3 ? 5 : 4;
                                }
                            } else if (q == 3) {
                                seasonEvent = 6;
                            }

                            if ((seasonEvent == 2) || (seasonEvent == 5) || (seasonEvent == 6)) {
                                if (winner == homeTeam) {
                                    int[] skillTotals = new int[teamSizes[homeTeam]];

                                    for (int i = 0; i < teamSizes[homeTeam]; i++) {
                                        for (int j = 0; j < 7; j++) {
                                            skillTotals[i] += rosterRecords[0][i][j + 4];
                                        }
                                    }

                                    int d = -1;

                                    for (int i = 148; i < 163; i++) {
                                        if ((saveData[i] > d) || ((saveData[i] == d) && (skillTotals[finalsMvp] < skillTotals[i - 148]))) {
                                            finalsMvp = i - 148;
                                            d = saveData[i];
                                        }
                                    }

                                    finalsMvp += firstPlayerOfTeam(winner);
                                } else {
                                    finalsMvp = firstPlayerOfTeam(winner) + chooseBestPlayer(winner, true, false);
                                }
                            }
                        }
                    }
                }
            }

            if (q < 3) {
                q++;
                int base = bracketRoundOffset(q);
                int rows = 1 << (3 - q);
                int complete = 1;

                for (int half = 0; half < 2; half++) {
                    for (int offset = 0; offset < rows; offset++) {
                        if (saveData[base + 107 + offset + half * 15] == -1) {
                            complete = 0;
                        }
                    }
                }

                if ((complete != 0) && (roundAdvanced == false) && (q <= 3)) {
                    setSeasonDay(roundStartDays[q]);
                    roundAdvanced = true;
                }
            }
        }

        for (int day = fromStart ? regularSeasonDays : seasonDay - 1; day < ((playoffRound >= roundStartDays.length - 1) ? totalSeasonDays : roundStartDays[playoffRound + 1]); day++) {
            short count = scheduleIndex[day << 1];
            short start = scheduleIndex[(day << 1) + 1];
            int round = playoffRoundOf(day);

            if (previousRound != round) {
                previousRound = round;
                countSeriesRecords(round);
            }

            for (int k = 0; k < count; k++) {
                int slot = (start >> 1) + k;

                if (scheduleTeams[(slot << 1) + 1] == -1) {
                    byte packed = scheduleTeams[slot << 1];
                    int y = (packed & 0x80) >> 7;
                    int x = (packed & 0x1c) >> 2;

                    // An open slot takes its decoded pair while the packed value stays under this round's limit.
                    byte[] a = decodePair(packed);

                    if (round == 3) {
                        y = a[0] < a[1] ? 0 : 1;
                    }

                    int index = indexOfValue(a[0], 0, null) + y * 8;

                    if (x < min(playoffTable[index][2 + (round << 1)], playoffTable[index][3 + (round << 1)]) + 4) {
                        scheduleTeams[slot << 1] = a[0];
                        scheduleTeams[(slot << 1) + 1] = a[1];
                        lastScheduledDay = day;
                    }
                }
            }
        }
    }

    private static void countSeriesRecords(int round) {
        for (int side = 0; side < 2; side++) {
            for (int index = 0; index < 8; index++) {
                int[] counts = countMatches(
                        playoffTable[index + (side << 3)][0],
                        roundStartDays[round],
                        round >= roundStartDays.length - 1 ? totalSeasonDays : roundStartDays[round + 1],
                        0, -1, 0
                );
                playoffTable[index + (side << 3)][2 + (round << 1)] = (byte) counts[0];
                playoffTable[index + (side << 3)][3 + (round << 1)] = (byte) counts[1];
            }
        }
    }

    private static int playoffRoundOf(int value) {
        int result = -1;
        for (int i = 0; i < roundStartDays.length; i++) {
            if (value >= roundStartDays[i]) {
                result = i;
            }
        }
        return result;
    }

    private static void storeStandings(int which) {
        if (which == 0) {
            System.arraycopy(standingsOrder, 0, saveData, 77, 30);
            return;
        }
        System.arraycopy(standingsOrder, 0, saveData, 107, 30);
    }

    private static int[] countMatches(int value, int from, int to, int mode, int target, int weighted) {
        int conference = value / 15;
        int kindOf = value / 5;
        int[] totals;
        (totals = new int[2])[0] = 0;
        totals[1] = 0;
        for (int idx = from; idx < to; idx++) {
            int[] info;
            if ((info = findTeamGame(idx, value)) != null && specialDayKind(idx) == 0) {
                int opponent = info[4] == 1 ? info[2] : info[0];
                int opponentConference = opponent / 15;
                int kind = opponent / 5;
                if ((mode != 1 || conference == opponentConference)
                        && (mode != 2 || kindOf == kind)
                        && (mode != 3 || conference == opponentConference && saveData[opponent + 107] % 15 <= 7)
                        && (mode != 4 || conference != opponentConference && saveData[opponent + 107] % 15 <= 7)
                        && (mode != 5 || opponent == target)) {
                    int[] dest;
                    int slot;
                    int old;
                    int add;
                    if (weighted == 0) {
                        if (info[1] == 0 && info[3] == 0) {
                            continue;
                        }
                        if (info[5] == 1) {
                            dest = totals;
                            slot = 0;
                            old = dest[slot];
                            add = 1;
                        } else {
                            dest = totals;
                            slot = 1;
                            old = dest[slot];
                            add = 1;
                        }
                    } else {
                        totals[0] += info[4] == 1 ? info[1] : info[3];
                        dest = totals;
                        slot = 1;
                        old = dest[slot];
                        add = info[4] == 1 ? info[3] : info[1];
                    }
                    dest[slot] = old + add;
                }
            }
        }
        return totals;
    }

    private static void sortGroup(byte[] values, int start, int count, int limit, int mode) {
        if (count == 1) {
            return;
        }
        byte[] pairs = new byte[count * 3];
        byte[] keys = new byte[count];
        if (mode == 0) {
            for (int i = 0; i < count; i++) {
                byte team = values[start + i];
                pairs[i * 3] = team;
                for (int j = 0; j < count; j++) {
                    if (j != i) {
                        int[] counts = countMatches(team, 0, limit, 5, values[j + start], 0);
                        pairs[i * 3 + 1] += (byte) counts[0];
                        pairs[i * 3 + 2] += (byte) counts[1];
                    }
                }
                keys[i] = (byte) (pairs[i * 3 + 1] - pairs[i * 3 + 2]);
            }
            if (sortPairs(keys, values, start, count, false)) {
                return;
            }
            sortByKeys(values, keys, start, count, limit, 0);
            return;
        }
        if (mode >= 1 && mode <= 4) {
            if (mode == 2) {
                int same = 1;
                int kindFirst = values[start] / 5;
                for (int j = 1; j < count; j++) {
                    if (values[start + j] / 5 != kindFirst) {
                        same = 0;
                        break;
                    }
                }
                if (same == 0) {
                    sortGroup(values, start, count, limit, mode + 1);
                    return;
                }
            }
            for (int i = 0; i < count; i++) {
                byte team = values[start + i];
                pairs[i * 3] = team;
                int[] counts = countMatches(team, 0, limit, mode, 0, 0);
                pairs[i * 3 + 1] = (byte) counts[0];
                pairs[i * 3 + 2] = (byte) counts[1];
                if (counts[0] == 0 && counts[1] == 0) {
                    keys[i] = 0;
                } else {
                    keys[i] = (byte) (pairs[i * 3 + 1] * 100 / (pairs[i * 3 + 1] + pairs[i * 3 + 2]));
                }
            }
            if (sortPairs(keys, values, start, count, false)) {
                return;
            }
            sortByKeys(values, keys, start, count, limit, mode);
        }
        if (mode == 5) {
            int[] diffs = new int[count];
            for (int i = 0; i < count; i++) {
                int[] counts = countMatches(values[start + i], 0, limit, 0, 0, 1);
                diffs[i] = counts[0] - counts[1];
            }
            int sorted = 1;
            for (int i = 0; i < count; i++) {
                for (int j = i + 1; j < count; j++) {
                    if (diffs[i] == diffs[j]) {
                        sorted = 0;
                    }
                    if (diffs[i] < diffs[j]) {
                        int tmp = diffs[i];
                        diffs[i] = diffs[j];
                        diffs[j] = tmp;
                        byte swap = values[i + start];
                        values[i + start] = values[j + start];
                        values[j + start] = swap;
                    }
                }
            }
            if (sorted != 0) {
                return;
            }
            int from = 0;
            int done = 0;
            int change;
            if ((change = findFirstChangeInts(diffs, 0, count)) == -1) {
                sortGroup(values, start, count, limit, mode + 1);
            }
            for (; change != -1; change = findFirstChangeInts(diffs, from, count - done)) {
                if (change - from != 1) {
                    sortGroup(values, from + start, change - from, limit, mode + 1);
                }
                done += change - from;
                from = change;
            }
            if (done != 0) {
                sortGroup(values, from + start, count - done, limit, mode + 1);
            }
        }
        if (mode == 6) {
            // still tied: swap two random entries twice
            for (int i = 0; i < 2; i++) {
                int first;
                int second;
                for (second = first = RandomUtil.random(0, count);
                     second == first;
                     second = RandomUtil.random(0, count)) {
                }
                swapBytes(values, start + first, start + second, 1);
            }
        }
    }

    private static void sortByKeys(byte[] values, byte[] keys, int start, int count, int limit, int mode) {
        int from = 0;
        int done = 0;
        int change;
        if ((change = findFirstChange(keys, 0, count)) == -1) {
            sortGroup(values, start, count, limit, mode + 1);
        }
        for (; change != -1; change = findFirstChange(keys, from, count - done)) {
            if (change - from != 1) {
                sortGroup(values, from + start, change - from, limit, mode + 1);
            }
            done += change - from;
            from = change;
        }
        if (done != 0) {
            sortGroup(values, from + start, count - done, limit, mode + 1);
        }
    }

    private static byte[] getDivisionTeams(int source, int kind) {
        byte[] found = new byte[5];
        int offset = 0;
        byte[] src;
        if (source == 0) {
            src = standingsOrder;
        } else {
            src = saveData;
            offset = 107;
            if (seasonDay <= 1) {
                return null;
            }
        }
        int n = 0;
        int half = kind < 3 ? 0 : 1;
        for (int j = 0; j < 15; j++) {
            if (src[offset + j + half * 15] / 5 == kind) {
                found[n++] = src[offset + j + half * 15];
            }
        }
        if (n == 5) {
            return found;
        }
        return null;
    }

    private static int indexOfValue(int value, int source, byte[] other) {
        int base = 0;
        byte[] arr;
        if (source == 0) {
            arr = standingsOrder;
        } else if (source == 1) {
            arr = saveData;
            base = 107;
        } else {
            arr = other;
        }
        if (arr == null) {
            return -1;
        }
        if (source != 0 && source != 1) {
            for (int k = 0; k < 5; k++) {
                if (value == other[k]) {
                    return k;
                }
            }
        } else {
            for (int k = 0; k < 30; k++) {
                if (value == arr[base + k]) {
                    return k - (k >= 15 ? 15 : 0);
                }
            }
        }
        return -1;
    }

    private static void swapBytes(byte[] arr, int i, int j, int spare) {
        byte tmp = arr[i];
        arr[i] = arr[j];
        arr[j] = tmp;
    }

    private static int findFirstChange(byte[] arr, int start, int count) {
        for (int i = start; i < arr.length && i < start + count; i++) {
            if (arr[i] != arr[start]) {
                return i;
            }
        }
        return -1;
    }

    private static int findFirstChangeInts(int[] arr, int start, int count) {
        for (int i = start; i < arr.length && i < start + count; i++) {
            if (arr[i] != arr[start]) {
                return i;
            }
        }
        return -1;
    }

    private static boolean sortPairs(byte[] keys, byte[] vals, int start, int count, boolean flag) {
        int offset = 0;
        if (keys.length == vals.length) {
            offset = start;
        }
        boolean sorted = true;
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                if (keys[i + offset] == keys[j + offset]) {
                    sorted = false;
                }
                if (keys[i + offset] < keys[j + offset]) {
                    swapBytes(keys, i + offset, j + offset, 1);
                    swapBytes(vals, i + start, j + start, 1);
                }
            }
        }
        return sorted;
    }

    private static void storeGameScore(int entry, int first, int second) {
        saveData[163 + (entry << 1)] = (byte) first;
        saveData[163 + (entry << 1) + 1] = (byte) second;
    }

    private static void computeAwards(int mode) {
        int from = 0;
        int to = 0;
        if (mode == 0) {
            from = seasonDay - 7 < 0 ? 0 : seasonDay - 7;
            to = seasonDay;
        } else if (mode == 1) {
            from = 0;
            to = regularSeasonDays;
        }
        byte[] pct = new byte[30];
        byte[] order = new byte[30];
        for (int team = 0; team < 30; team++) {
            order[team] = (byte) team;
            winLossTable[team * 3] = (byte) team;
            int[] counts = countMatches(team, from, to, 0, 0, 0);
            winLossTable[team * 3 + 1] = (byte) counts[0];
            winLossTable[team * 3 + 2] = (byte) counts[1];
            if (counts[0] == 0 && counts[1] == 0) {
                pct[team] = 0;
            } else {
                pct[team] = (byte) (counts[0] * 100 / (counts[0] + counts[1]));
            }
        }
        for (int side = 0; side < 2; side++) {
            sortPairs(pct, order, side * 15, 15, false);
        }
        for (int side = 0; side < 2; side++) {
            byte first = order[side * 15];
            int best = first | 0x8000;
            if (first == homeTeam) {
                byte[] tally = new byte[teamSizes[first]];
                if (mode == 0) {
                    for (int k = 137; k < 144; k++) {
                        if (saveData[k] >= 0) {
                            tally[saveData[k]]++;
                        }
                    }
                } else if (mode == 1) {
                    for (int k = 0; k < tally.length; k++) {
                        tally[k] = saveData[k + 148];
                    }
                }
                byte bestCount = 0;
                for (int k = 0; k < tally.length; k++) {
                    if (tally[k] > bestCount) {
                        best = k;
                        bestCount = tally[k];
                    }
                }
            } else {
                // bit 0x8000 marks a slot still to be resolved later
                best = first | 0x8000;
                writeShortBE(saveData, 144 + side * 2,
                        firstPlayerOfTeam(first) + best);
            }
            if ((best & 0x8000) == 0) {
                writeShortBE(saveData, 144 + side * 2,
                        firstPlayerOfTeam(first) + best);
            } else {
                writeShortBE(saveData, 144 + side * 2, best);
            }
        }
    }

    private static void resolvePendingAwards() {
        int changed = 0;
        for (int side = 0; side < 2; side++) {
            int packed;
            if (((packed = readUShortBE(saveData, 144 + side * 2)) & 0x8000) != 0) {
                int team;
                int best = chooseBestPlayer(
                        team = packed ^ 0x8000, true, false);
                writeShortBE(saveData, 144 + side * 2,
                        firstPlayerOfTeam(team) + best);
                changed = 1;
            }
        }
        if (changed != 0) {
            syncSave(true);
        }
    }

    private static int[] findTeamGame(int entry, int value) {
        int found = -1;
        short start = scheduleIndex[(entry << 1) + 1];
        byte[] decoded = null;
        int isDecoded = 0;
        for (int k = 0; k < scheduleIndex[entry << 1]; k++) {
            if (scheduleTeams[start + (k << 1) + 1] == -1) {
                if ((decoded = decodePair(scheduleTeams[start + (k << 1)]))[0] == value
                        || decoded[1] == value) {
                    found = (start >> 1) + k;
                    isDecoded = 1;
                    break;
                }
            } else {
                if (scheduleTeams[start + (k << 1)] == 31 && scheduleTeams[start + (k << 1) + 1] == 30) {
                    found = start / 2 + k;
                    break;
                }
                if (scheduleTeams[start + (k << 1)] == value
                        || scheduleTeams[start + (k << 1) + 1] == value) {
                    found = start / 2 + k;
                    break;
                }
            }
        }
        if (found != -1
                && (isDecoded == 0
                || (saveData[163 + (found << 1)] & 0xFF) != 0
                || (saveData[163 + (found << 1) + 1] & 0xFF)
                != 0)) {
            int[] info;
            (info = new int[6])[0] = isDecoded != 0
                    ? decoded[0] : scheduleTeams[found << 1];
            info[2] = isDecoded != 0
                    ? decoded[1] : scheduleTeams[(found << 1) + 1];
            info[4] = info[0] == value ? 1 : 0;
            info[1] = saveData[163 + (found << 1)] & 0xFF;
            info[3]
                    = saveData[163 + (found << 1) + 1] & 0xFF;
            info[5] = (info[4] == 1 && info[1] > info[3])
                    || (info[4] == 0 && info[1] < info[3]) ? 1 : 0;
            return info;
        }
        return null;
    }

    private static int[] getDayGames(int entry, boolean flag) {
        if (entry < 0) {
            return null;
        }
        short count;
        if ((count = scheduleIndex[entry << 1]) == 0) {
            return null;
        }
        int[] out = new int[count << 2];
        int kept = 0;
        for (int i = 0; i < count; i++) {
            int pos = scheduleIndex[(entry << 1) + 1] + (i << 1);
            if ((scheduleTeams[pos + 1] != -1 || flag)
                    && (scheduleTeams[pos + 1] != -2 || scheduleTeams[pos] != -2)
                    && (scheduleTeams[pos + 1] != -3 || scheduleTeams[pos] != -3)) {
                out[kept << 2] = scheduleTeams[pos];
                out[(kept << 2) + 2] = scheduleTeams[pos + 1];
                out[(kept << 2) + 1] = saveData[pos + 163] & 0xFF;
                out[(kept << 2) + 3]
                        = saveData[pos + 163 + 1] & 0xFF;
                kept++;
            }
        }
        if (kept == count) {
            return out;
        }
        int[] trimmed = new int[kept << 2];
        System.arraycopy(out, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    private static void simulateDay(int entry, int exclude, boolean flag) {
        int[] stats;
        if ((stats = getDayGames(entry, true)) == null) {
            return;
        }
        for (int i = 0; i < stats.length / 4; i++) {
            if (stats[i << 2] != exclude
                    && stats[(i << 2) + 2] != exclude
                    && stats[(i << 2) + 2] != -1) {
                int teamA = stats[i << 2];
                int teamB = stats[(i << 2) + 2];
                if (homeTeam == teamA || homeTeam == teamB) {
                    chooseBestPlayer(homeTeam, true, true);
                }
                int lo = scoreRanges[matchLength << 1];
                int hi = scoreRanges[(matchLength << 1) + 1];
                int[] pair;
                (pair = new int[2])[0] = RandomUtil.random(lo, hi);
                pair[1] = RandomUtil.random(lo, hi);
                while (pair[1] == pair[0]) {
                    pair[1] = RandomUtil.random(lo, hi);
                }
                int[] ordered = pair;
                if (flag
                        && ((homeTeam == stats[i << 2] && ordered[0] < ordered[1])
                        || (homeTeam == stats[(i << 2) + 2] && ordered[1] < ordered[0]))) {
                    int swap = ordered[0];
                    ordered[0] = ordered[1];
                    ordered[1] = swap;
                }
                storeGameScore(scheduleIndex[(entry << 1) + 1] / 2 + i, ordered[0], ordered[1]);
            }
        }
    }

    private static int specialDayKind(int index) {
        if (index == threePointContestDay) {
            return 1;
        }
        if (index == dunkContestDay) {
            return 2;
        }
        if (index == allStarGameDay) {
            return 3;
        }
        return 0;
    }

    private static boolean isSpecialState() {
        if (gameMode != 8 && gameMode != 16
                && (gameMode != 4 || specialDayKind(seasonDay) != 3)
                && currentTeam != 31 && currentTeam != 30) {
            return false;
        }
        return true;
    }

    private static void setSeasonDay(int newDay) {
        if (seasonDay >= regularSeasonDays && newDay != -1) {
            roundAdvanced = false;
            if (playoffRoundOf(seasonDay) != playoffRoundOf(newDay)
                    && newDay - seasonDay == 1) {
                roundAdvanced = true;
            }
        }
        seasonDay = newDay;
        writeShortBE(saveData, 37, newDay);
        if (newDay == -1) {
            if (scheduleTeams != null) {
                for (int i = 0; i < standingsOrder.length; i++) {
                    standingsOrder[i] = 0;
                }
                System.arraycopy(playoffScheduleCopy, 0, scheduleTeams,
                        scheduleIndex[(regularSeasonDays << 1) + 1], playoffScheduleCopy.length);
                playoffTable = null;
            }
            return;
        }
        if (newDay > 0 && newDay <= regularSeasonDays) {
            int today = seasonDay;
            storeStandings(1);
            byte[] diffs = new byte[30];
            for (int i = 0; i < 30; i++) {
                standingsOrder[i] = (byte) i;
                winLossTable[i * 3] = (byte) i;
                int[] counts = countMatches(i, 0, today, 0, 0, 0);
                winLossTable[i * 3 + 1] = (byte) counts[0];
                winLossTable[i * 3 + 2] = (byte) counts[1];
                diffs[i] = (byte) (counts[0] - counts[1]);
            }
            for (int i = 0; i < 2; i++) {
                sortPairs(diffs, standingsOrder, i * 15, 15, false);
            }
            for (int i = 0; i < 2; i++) {
                int start = i * 15;
                int done = 0;
                int change;
                if ((change = findFirstChange(diffs, start, 15)) == -1) {
                    sortGroup(standingsOrder, start, 15, today, 0);
                }
                for (; change != -1; change = findFirstChange(diffs, start, 15 - done)) {
                    if (change - start != 1) {
                        sortGroup(standingsOrder, start, change - start, today, 0);
                    }
                    done += change - start;
                    start = change;
                }
                if (done != 0) {
                    sortGroup(standingsOrder, start, 15 - done, today, 0);
                }
            }
            int[] seen = new int[6];
            int[] slots = new int[15];
            for (int i = 0; i < 2; i++) {
                int placed = 0;
                int flagged = 0;
                int pending = 0;
                for (int j = 0; placed < 4 && j < 15; j++) {
                    int pos = i * 15 + j;
                    int kind = standingsOrder[pos] / 5;
                    if (seen[kind] == 0 || (seen[kind] == 1 && flagged == 0)) {
                        if (seen[kind] == 1) {
                            flagged = 1;
                        }
                        if (pending > 0) {
                            byte moved = standingsOrder[pos];
                            for (int k = pos; k > slots[0]; k--) {
                                standingsOrder[k] = standingsOrder[k - 1];
                            }
                            standingsOrder[slots[0]] = moved;
                            if (--pending > 0) {
                                for (int k = 0; k < pending; k++) {
                                    slots[k] = slots[k + 1];
                                }
                            }
                        }
                        placed++;
                        seen[kind]++;
                    } else {
                        slots[pending++] = pos;
                    }
                }
            }
            storeStandings(0);
        }
        if (computeDateField(seasonDay, 3) == 0 && seasonDay < regularSeasonDays) {
            computeAwards(0);
        } else if (seasonDay == regularSeasonDays) {
            computeAwards(1);
        } else if (seasonDay == roundStartDays[3]) {
            for (int i = 148; i < 163; i++) {
                saveData[i] = 0;
            }
        }
        if (seasonDay == regularSeasonDays) {
            storeStandings(1);
            for (int i = 8; i < 15; i++) {
                saveData[i + 107] = -1;
                saveData[i + 107 + 15] = -1;
            }
        }
        if (seasonDay >= regularSeasonDays) {
            updatePlayoffs(false);
        }
    }

    // ---- season days, calendar dates, the playoff table, the saved record, a timed-contest round ----

    private static void continueSeason(int action) {
        // On the day after the first or second event day with seasonContest set, only dialog 7 is
        // shown.
        if (playDay != threePointContestDay + 1 && playDay != dunkContestDay + 1 || !seasonContest) {
            homeTeam = saveData[40];
            // Dialog 8 shows once; byte 18 records that and is saved at once.
            if (playDay == allStarGameDay + 1 && saveData[18] == 0) {
                seasonEvent = 8;
                setScreen(35, 0);
                saveData[18] = 1;
                syncSave(true);
                return;
            }
            if (playDay <= lastDayToSimulate) {
                int kind = specialDayKind(playDay);
                openCalendar(playDay, 0);
                if (kind != 1 && kind != 2) {
                    // If homeTeam has no game that day, every game is simulated, the day
                    // advances and the result is saved.
                    if (findTeamGame(playDay, homeTeam) == null) {
                        simulateDay(playDay, -1, false);
                        setSeasonDay(playDay + 1);
                        setScreen(45, 0);
                        menuState = 4;
                        syncSave(true);
                        return;
                    }
                    menuState = 1;
                    setScreen(42, 0);
                    return;
                }
                menuState = 7;
                setScreen(8, 0);
                return;
            }
            // Past the last playable day, action 1 returns to the season hub (openSeasonHub) and
            // action 2 reloads the current day. Other values do nothing.
            if (action > 0) {
                if (action == 1) {
                    openSeasonHub();
                    return;
                }
                if (action == 2) {
                    openCalendar(seasonDay, 0);
                }
            }
            return;
        }
        seasonEvent = 7;
        setScreen(35, 0);
    }

    // part: 0 month, 1 zero-based day of month, 2 year, 3 weekday.
    static int computeDateField(int offset, int part) {
        // Java's % keeps the sign, so a negative sum gives a negative weekday.
        if (part == 3) {
            return (startWeekday + offset) % 7;
        }
        int dayOfMonth = baseDay;
        int month = baseMonth;
        int resultDay = baseDay;
        // Days are zero-based, and month may run past 11 into the next year. For example,
        // zero-based day 29 of a 31-day month plus 5 spends 2 to finish the month, leaving
        // zero-based day 3 of the next.
        if (offset >= 0) {
            while (offset > 0) {
                if (offset - (monthDays[month] - dayOfMonth) < 0) {
                    resultDay = dayOfMonth + offset;
                    break;
                }
                offset -= monthDays[month] - dayOfMonth;
                month++;
                // Landing exactly on a month end gives day 0 of the following month.
                if (offset == 0) {
                    resultDay = 0;
                    break;
                }
                dayOfMonth = 0;
            }
        } else {
            while (offset < 0) {
                if (offset + dayOfMonth >= 0) {
                    resultDay = dayOfMonth + offset;
                    break;
                }
                offset += dayOfMonth;
                month--;
                // Going back starts from the previous month's length; for example, zero-based day
                // 2 minus 5 after a 30-day month gives 27.
                dayOfMonth = monthDays[month];
            }
        }
        if (part == 2) {
            // Months 12 and above belong to baseYear + 1 and are reported as month - 12.
            if (month < 12) {
                return baseYear;
            }
            return baseYear + 1;
        }
        if (part == 1) {
            return resultDay;
        }
        if (part == 0) {
            if (month < 12) {
                return month;
            }
            return month - 12;
        }
        return -1;
    }

    private static String formatDate(int offset) {
        return formatDate(computeDateField(offset, 2), computeDateField(offset, 0) + 1, computeDateField(offset, 1) + 1);
    }

    private static String formatDate(int year, int month, int day) {
        String result = "";
        String separator = "";
        // Separator: "/" for language 0, 1, 2, 4 and 11, "." for 3 and 6 to 10, "-" for 5, none
        // otherwise.
        if (language != 0 && language != 2 && language != 4 && language != 1 && language != 11) {
            if (language != 3 && language != 6 && language != 9 && language != 7 && language != 8 && language != 10) {
                if (language == 5) {
                    separator = "-";
                }
            } else {
                separator = ".";
            }
        } else {
            separator = "/";
        }

        // language 0 puts the month first, 10 the year first, and 4 the day first without padding.
        // All others put the day first with zero padding. For example, language 0 with month 3 and
        // day 7 gives "03/07/" followed by the year.
        if (language == 0) {
            result = result + (month < 10 ? "0" : "") + month + separator;
            result = result + (day < 10 ? "0" : "") + day + separator;
            result = result + year;
        } else if (language == 10) {
            result = result + year + separator;
            result = result + (month < 10 ? "0" : "") + month + separator;
            result = result + (day < 10 ? "0" : "") + day;
        } else if (language == 4) {
            result = result + day + separator;
            result = result + month + separator;
            result = result + year;
        } else {
            result = result + (day < 10 ? "0" : "") + day + separator;
            result = result + (month < 10 ? "0" : "") + month + separator;
            result = result + year;
        }

        return result;
    }

    // Code bits: 7 half, 6-5 slot, 4-2 series, 1-0 round.
    private static byte[] decodePair(int code) {
        byte[] pairing = new byte[2];
        byte[] teams = new byte[2];
        int half = (code & 0x80) >> 7;
        int slot = (code & 0x60) >> 5;
        int series = (code & 0x1c) >> 2;
        int round = code & 3;
        teams[0] = (byte) readBracketTeam(round, half, slot, true);
        teams[1] = (byte) readBracketTeam(round, half, slot, false);
        // In the finals the first team comes from half 0, so no half offset is added.
        int firstIndex = indexOfValue(teams[0], 0, null) + (round == 3 ? 0 : half * 8);
        int secondIndex = indexOfValue(teams[1], 0, null) + half * 8;
        int better = 0;
        if (playoffTable[secondIndex][1] > playoffTable[firstIndex][1]) {
            better = 1;
        }
        // The series' home flag decides whether the team with the higher playoffTable[][1] is listed
        // first. On equal values the first seed counts as better.
        pairing[0] = (round < 3 ? betterTeamHome[series] : finalsBetterTeamHome[series]) ? teams[better] : teams[1 - better];
        pairing[1] = (round < 3 ? betterTeamHome[series] : finalsBetterTeamHome[series]) ? teams[1 - better] : teams[better];
        return pairing;
    }

    private static int findBracketSlot(int round, int team) {
        int offset = bracketRoundOffset(round);
        if (round < 3) {
            int half = team / 15;
            int slots = 1 << 3 - round;
            for (int i = 0; i < slots; i++) {
                if (saveData[offset + 107 + i + half * 15] == team) {
                    // Slots are mirrored. In half 0, slots i and slots-1-i share a position, so
                    // slot 6 of 8 gives 1. In half 1 low slots map high, so slot 1 gives 6.
                    int position = i < slots / 2 ? i : slots - i - 1;
                    if (half == 1) {
                        position = i < slots / 2 ? slots - i - 1 : i;
                    }
                    return position;
                }
            }
        } else if (saveData[offset + 107] == team || saveData[offset + 107 + 15] == team) {
            return 0;
        }
        return -1;
    }

    private static int bracketRoundOffset(int round) {
        int offset = 0;
        for (int i = 0; i < round; i++) {
            // Offsets come out as 0, 8, 12 and 14 for rounds 0 to 3, fifteen bytes per half from
            // 107.
            offset += 1 << 3 - i;
        }
        return offset;
    }

    private static int readBracketTeam(int round, int half, int slot, boolean first) {
        int offset = bracketRoundOffset(round);
        if (round < 3) {
            if (first) {
                return saveData[offset + 107 + slot + half * 15];
            }
            // The opponent sits in the mirrored slot, so slot 0 faces the round's last slot.
            return saveData[107 + (1 << 3 - round) - slot - 1 + offset + half * 15];
        }
        // In the finals, half is ignored: the teams are at bytes 121 and 136.
        return saveData[offset + 107 + (first ? 0 : 15)];
    }

    private static void createSave() {
        // Only bytes 11 and 12 survive a reset into a fresh 2839-byte array.
        boolean hasAddOnBadge = saveData[11] == 1;
        boolean hasNewBadge = saveData[12] == 1;
        saveData = new byte[2839];
        saveData[11] = (byte) (hasAddOnBadge ? 1 : 0);
        saveData[12] = (byte) (hasNewBadge ? 1 : 0);
        saveData[5] = (byte) language;
        saveData[0] = 0;
        saveData[2] = 1;
        resetSeason(true);
    }

    private static void resetSeason(boolean full) {
        saveData[41] = 0;
        saveData[42] = 0;

        for (int i = 28; i <= 36; i++) {
            saveData[i] = 0;
        }

        // homeTeam is read from byte 40.
        saveData[40] = 30;
        saveData[43] = 1;
        saveData[39] = 0;

        for (int i = 45; i < 2839; i++) {
            saveData[i] = 0;
        }

        // -1 marks the entries at 137-143 as empty, and computeAwards skips them.
        for (int i = 137; i < 144; i++) {
            saveData[i] = -1;
        }

        saveData[44] = -1;
        setSeasonDay(-1);
    }

    static void syncSave(boolean write) {
        try {
            // Only the first record is used. An empty store gets a fresh save with bytes 11 and 12
            // set.
            recordStore = RecordStore.openRecordStore("NBA09", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            if (!recordEnum.hasNextElement()) {
                createSave();
                saveData[11] = 1;
                saveData[12] = 1;
                recordStore.addRecord(saveData, 0, saveData.length);
            }

            // The enumeration was taken before addRecord and is not kept updated, so on a first
            // run the fresh bytes are neither read back nor written again.
            if (!write) {
                if (recordEnum.hasNextElement()) {
                    recordStore.getRecord(recordEnum.nextRecordId(), saveData, 0);
                }
            } else if (recordEnum.hasNextElement()) {
                recordStore.setRecord(recordEnum.nextRecordId(), saveData, 0, saveData.length);
            }

            recordStore.closeRecordStore();
            recordEnum.destroy();
            recordEnum = null;
            recordStore = null;
        } catch (Exception e) {
            // Errors are only printed, and saveData keeps what it held.
            e.printStackTrace();
        }
    }

    // Called when the timed contest (mode 8) is set up: a new round starts with no shots made.
    private static void prepareRound() {
        Actor.madeCount = 0;
        Actor.streak = 0;
        Actor.drillDone = false;
    }
}
