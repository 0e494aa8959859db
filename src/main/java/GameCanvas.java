import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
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
    private static int[] speedSteps = new int[]{
            2, 2, 2, 2, 2, 2
    };
    private static int[] courtRowsA = new int[]{
            0x5, 0xF, 0xA, 0xB, 0x14
    };
    private static int[] courtRowsB = new int[]{
            0x13, 0x3, 0x4, 0x1D, 0x18
    };
    private static int[] gateMinA = new int[]{
            4, 4, 4, 3, 2, 1, 6
    };
    private static int[] gateMaxA = new int[]{
            0xA, 0xB, 0xC, 0xD, 0xE, 0xF, 8
    };
    private static int[] gateMinB = new int[]{
            6, 6, 6, 6, 6, 6, 6
    };
    private static int[] gateMaxB = new int[]{
            9, 0xA, 0xB, 0xC, 0xD, 0xE, 8
    };
    private static int[] animFrames = new int[]{
            0x0B, 0x0F, 0x0F, 0x0E, 0x0F, 0x0D, 0x0E, 0x0E,
            0x0D, 0x0E, 0x0F, 0x0F, 0x0D, 0x0E, 0x0F, 0x0F,
            0x0F, 0x0F, 0x0D, 0x0F, 0x0D, 0x0D, 0x0C, 0x0E,
            0x0E, 0x0B, 0x0F, 0x0F, 0x0E, 0x0E, 0x0E, 0x0C
    };
    private static String[] labelTexts = {
            "C",
            "PF",
            "SF",
            "SG",
            "PG",
            " C "
    };
    public static Random random = new Random();
    private static String[] labelsB = {"C", "SF", "PF", "SG", "PG"};
    private static GloftNBA10 game;
    private static Display display;
    private static Graphics graphics;
    private static boolean backPending;
    public static int screenId;
    private static int menuState;
    private static long clockTime;
    private static long animTick;
    private static long elapsedMs;
    public static int heldKeys;
    public static int heldKeysAlt;
    private static int keysState;
    private static int keysReleasedPrev;
    private static int cursorX2;
    private static int cursorY;
    private static int dirtyFlag2;
    private static int keyIdleTicks;
    public static Sprite[] sprites;
    private static int selectionIndex;
    private static byte[] dataA;
    private static byte[] dataB;
    private static byte[] dataBytesC;
    public static SoundPlayer soundPlayer;
    public static int counter2 = 0x55;
    static int frameCounter;
    private static int mapCols;
    private static byte[] cacheBytes;
    static int camX;
    static int camY;
    static int counterL;
    static int counterM;
    static Actor[] units;
    static Actor[] actorsB;
    static RandomUtil[] cardSlots;
    private static RandomUtil[] enemies;
    static RandomUtil[] effectSlots;
    static GameState gameState;
    private static Image introImage;
    private static int lastKey = -1;
    private static int lastKeyB;
    public static int cursorX3;
    public static int cursorY2;
    public static int currentTeam2;
    public static int awayTeam;
    private static int currentTeam;
    private static int homePlayerIndex;
    private static int awayPlayerIndex;
    private static boolean facingRight;
    public static boolean paused2;
    private static int lastState = -1;
    private static int[][] menuTable = {
            {0x17, 0x08, -1, 0x6E, 0x70, 0x016C, 0x0174, 0x51, 0x52, 0x6F, 0x5C},
            {0x17, 0x05, -1, 0x6E, 0x51, 0x52, 0x6F, 0x5C},
            {0x1B, 0x08, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x5C},
            {0x1B, 0x09, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x55, 0x51, 0x52, 0x53, 0x5C},
            {0x1B, 0x0A, -1, 0x4D, 0x4E, 0x4F, 0x50, 0x55, 0x5A, 0x51, 0x52, 0x53, 0x5C}};
    private static int menuScroll;
    private static String nameText = "";
    private static int nameLength;
    private static boolean flagJ;
    private static boolean flagK = true;
    private static int offsetL;
    private static int offsetM;
    static int classIdx;
    static int cursorIndexY;
    private static int benchIndex;
    static short[] levelCounts;
    private static int fieldIndexO = -1;
    private static int fieldIndexP;
    private static int columnOffset;
    private static int fieldIndexR;
    private static int fieldIndexS;
    private static short[] shortTableB;
    private static int[] randomWeights = {
            30, 25, 20, 15, 10
    };
    private static int hintIndex;
    private static int loadingExtra = 0x1D;
    private static byte[][] byteGrid;
    private static int sideIndex;
    public static int level;
    private static int[] ballFrames;
    private static int[] ballFramesA = {
            0x9400, 0x5400, 0x7400, 0x5400, 0x5300, 0x5400,
            0x6300, 0x8100, 0x8400, 0x8100, 0xD400, 0x5400,
            0xF400, 0x5400, 0x11500, 0x5400, 0x10500, 0x8100,
            0xE400, 0x8100
    };
    private static int[] ballFramesB = {
            0x6D00, 0x6D00, 0x4300, 0x5D00, 0x3800, 0x7F00,
            0x8100, 0x4E00, 0x8100, 0x9200, 0x2E00, 0x5D00,
            0x2200, 0x7F00, 0x00006900, 0x4E00, 0x4E00, 0x7F00,
            0x9400, 0x7100
    };
    static int[] pathBuffer;
    static int[] colorTable;
    static int[] baseY;
    static byte[][][] frameData;
    private static byte[] bufferC;
    private static byte[] bufferD;
    private static String[] textA;
    private static String[] textB;
    private static boolean optionFlag;
    private static boolean menuFlag;
    private static int optionIndex;
    private static int optionCount;
    static int phase;
    static boolean phaseDone;
    private static Actor selectedActor;
    private static boolean flagL;
    private static int indexM = -1;
    private static int indexN;
    private static int indexO;
    private static int indexP;
    private static boolean flagQ;
    private static int indexR = -1;
    static int loadingStep;
    static long gameTimeMs;
    static boolean dirty;
    private static String clockText;
    private static int lastHomeStat;
    private static int lastAwayStat;
    private static int lastMinute;
    private static int menuSel;
    private static int actionStep;
    static int counter;
    private static int shakeTimer;
    static int cursorX;
    static boolean dirty2;
    private static short[] offsetTable;
    static int dirtyFlags;
    private static int[] costA = {
            0, 10, 0xF, 5, 0x12, 2, 0x11, 3, 0x10, 4
    };
    private static int[] ratingTable = {
            0x01B4, 0x01AF, 0x01B2, 0x01B1, 0x01B0
    };
    private static int[] bestPlay = {
            0, 0
    };
    private static boolean flagD2;
    private static int indexE = -1;
    private static int indexF = -1;
    private static int idleTimer;
    static int focusColumn;
    static int stage;
    static int bank;
    private static int cursorIndex;
    static int valueR;
    static boolean ballHeldFlag;
    static int listRowCount;
    static int blockFlag;
    static boolean ballLooseFlag;
    private static boolean flagI;
    static int playerIndexW;
    private static int savedTeamA;
    private static int savedTeamB;
    private static boolean flagL2;
    private static boolean flagM;
    private static int activeSlot = -1;
    public static int cameraX;
    private static int courtWidth;
    private static int courtHeight;
    private static int courtArea;
    static int dribbleY;
    private static int valueCR;
    static int cursorBase;
    private static boolean flagS;
    static int cursorAlt;
    static int blockAb;
    private static Actor currentPlayer;
    public static short[] glyphWidths;
    public static short[] menuSelection;
    private static short[] savedCameraTable;
    public static boolean exitAllowed;
    private static int counterA;
    public static int bonusFlag;
    public static int scoreB;
    public static boolean cameraFrozen;
    private static boolean flagW;
    public static int loadIndex;
    private static boolean cleared;
    private static short[] slotStore;
    private static boolean flagZ;
    private static int[] channelVolumesA = new int[0xD];
    private static int[] channelVolumesB = new int[0xD];
    public static int focusIdx;
    public static int activeIdx;
    public static boolean foulCount;
    private static int lastSfx = -1;
    static int focusIndex;
    private static byte[] levelData;
    private static int valueDe;
    private static long baseTime;
    public static boolean aiEnabled;
    public static boolean flagF;
    public static boolean showHud;
    public static int animFrame;
    public static int currentSteps;
    private static int delayTicks;
    private static boolean ballHeld;
    public static final int[] speedTable = {
            324000, 648000, 972000, 1296000, 162000, 216000, 540000, 540000
    };
    public static int cameraAt;
    private static int coinsLeft;
    private static int activeUnit2;
    public static int activeUnit;
    public static int actionCounter;
    private static int actionKind;
    private static int lastAction;
    public static long elapsed;
    public static byte[] flags = new byte[9];
    public static long clock;
    public static int hudTicks;
    private static int[] coordTable = {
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
    static byte[] prevY = new byte[33];
    private static byte[] defaultSlotOwner = new byte[]{
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1
    };
    static byte[][] recordRowsB;
    static byte[][] columnCounts;
    static final byte[] keyCodes = {
            2, 0, 6, 1, 4, 0, 2, 3, 2, 2, 0, 7,
            1, 4, 1, 2, 3, 3, 3, 0, 1, 4, 1, 2,
            3, 1, 4, 4, 1, 3, 3, 5, 5, 4, 5, 6,
            3, 2, 8, 4, 2, 7, 3, 3, 10, 4, 2, 9,
            5, 6, 0
    };
    private static byte[] keyMap = {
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
    private static int counterB;
    private static int counterC;
    private static int counterD;
    private static int counterE;
    static int indexAE;
    static int indexAF;
    public static boolean isHome;
    public static int moveLockCount;
    static boolean busy;
    private static boolean flagDt;
    private static int cameraMaxX;
    private static int lastTileX;
    private static int lastTileY;
    private static int lastTileEndX;
    private static int lastTileEndY;
    private static short clipTop = 0;
    private static short clipBottom = 160;
    private static Image imageA;
    private static Image imageB;
    private static int tileWidthA;
    private static int tileWidthB;
    private static int imageHeight;
    private static Image backdropImage;
    private static short cellHeight;
    private static Graphics offscreenGraphics;
    private static Graphics graphicsDK;
    private static boolean flagDC;
    private static int[] fillBuffer;
    private static int[][] glyphMap = {
            {11, 2, 1}, {11, 2, 1}, {19, 8, 1}, {10, 8, 0}, {12, 2, 0}, {35, 2, 1}, {34, 2, 2}
    };
    private static final byte[] glyphBytes = {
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
    private static final short[] glyphShorts = new short[]{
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
    private static int bonusThreshold;
    private static int textOffsetY;
    private static boolean flagDR;
    private static int holdDelay;
    private static int holdDelayEnd;
    public static boolean exitRequested;
    private static int valueDU;
    private static boolean drawOverride = true;
    private static int scrollMode;
    private static int scrollBaseY;
    private static boolean flagDY;
    private static boolean flagDZ;
    private static int scrollTimer;
    private static int animDelay;
    private static int frameTicks;
    private static boolean flagEd;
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
    private static boolean busy2;
    private static int indexEi = -1;
    private static String[] strings;
    private static int dateFormat;
    private static String lastResourcePath = "";
    private static String resourcePath = "";
    static DataInputStream inputStream = null;
    private static int valueEn = -1;
    private static boolean flagEo;
    private static boolean flagEp;
    private static int valueEq;
    private static byte[] bytesEr;
    private static int valueEs;
    private static int listCursor;
    private static int listScroll;
    private static int counterF;
    private static int focusState;
    private static int pendingTeam;
    private static int lastEvent = -1;
    private static boolean flagEz;
    private static int[][] gridEA;
    private static int valueEB;
    private static int valueEC = 2;
    private static short[] paletteShorts;
    private static byte[] bytesEE;
    private static int lastRow;
    static int cursor;
    private static int lastKey2;
    private static int visibleRows;
    private static int lastPage;
    private static int menuOffset;
    static int fadeStep;
    private static boolean fadingOut;
    private static int charCode;
    private static int bufferedIndex;
    private static int animTick2;
    private static int offsetX;
    private static int drawOffsetX = -1;
    private static int drawX;
    private static int drawY;
    private static int holdTimer;
    static boolean flagAN;
    static int indexAO;
    static int highlightTimer;
    private static boolean actionLock;
    private static boolean flagEU;
    static boolean dirtyFlag = true;
    private static short[] entryIndex;
    private static byte[] bytesEW;
    private static byte[] bytesEX;
    private static boolean flagEY;
    private static int slotIndex = -1;
    private static byte[] bytesFa = new byte[0x1E];
    private static byte[] bytesFb = new byte[0x5A];
    private static int[] rangeTable = {
            0xA, 0x28, 0x1E, 0x46, 0x37, 0x6E, 0x3C, 0x96
    };
    private static int lastRow2;
    private static int cursorIndex2;
    private static int cursorOffset;
    private static int dayOffset;
    private static int monthOffset;
    private static int baseYear = 2009;
    private static int baseMonth = 9;
    private static int baseDay = 26;
    private static int valueFl = 1;
    private static int calendarCursor;
    private static int calendarRow;
    private static int[] calendarCells;
    private static int calendarX;
    private static int calendarY;
    private static int calendarWidth;
    private static int calendarHeight;
    private static int bitsFt = 8;
    private static int bitsFu = 32;
    private static boolean[] flagsFv = {true, true, false, false, true, false, true};
    private static boolean[] flagsFw = {true, true, false, false, false, true, true};
    private static byte[][] calendarRows;
    private static byte[] daysFy = {
            0x1F, 0x1C, 0x1F, 0x1E, 0x1F, 0x1E, 0x1F, 0x1F,
            0x1E, 0x1F, 0x1E, 0x1F, 0x1F, 0x1C, 0x1F, 0x1E,
            0x1F, 0x1E, 0x1F, 0x1F, 0x1E, 0x1F, 0x1E, 0x1F
    };
    private static byte[] daysFz = {
            4, 0, 0, 3, 5, 1, 3, 6, 2, 4, 0, 2, 5, 1, 1,
            4, 6, 2, 4, 0, 3, 5, 1, 3
    };
    private static RecordStore recordStore;
    private static RecordEnumeration recordEnum;
    static byte[] saveData = new byte[0xB17];

    static {
        courtHeight = courtWidth = CourtMap.cells.length << 2;
        courtArea = 20 * courtWidth;
        glyphWidths = new short[0x1964];
        menuSelection = new short[780];
        savedCameraTable = new short[260];
        slotStore = new short[0x514];
        // cells needed to cover 160 pixels in steps of 8, plus one spare, in pixels
        imageHeight = (cellHeight = (short) ((160 + 8 - 1) / 8)) + 1 << 3;
    }

    public GameCanvas(GloftNBA10 midlet) {
        ((Canvas) this).setFullScreenMode(true);
        game = midlet;
        backPending = true;
        Display disp = Display.getDisplay(game);
        display = disp;
        disp.setCurrent(this);
        soundPlayer = new SoundPlayer();
        ((Thread) soundPlayer).start();
        screenId = 0;
        new Thread(this).start();
    }

    public final void run() {
        while (backPending) {
            elapsedMs = System.currentTimeMillis() - clockTime;
            clockTime += elapsedMs;
            if (((Displayable) this).isShown()) {
                try {
                    ((Canvas) this).repaint();
                } catch (Throwable ex) {
                }
                // wait out the rest of the frame time
                do {
                    try {
                        Thread.yield();
                    } catch (Exception ex) {
                    }
                } while (System.currentTimeMillis() < clockTime + counter2);
            } else {
                try {
                    Thread.yield();
                } catch (Exception ex1) {
                }
            }
            ++animTick;
        }
        Display.getDisplay(game).setCurrent(null);
        game.destroyApp(true);
        ((MIDlet) game).notifyDestroyed();
        game = null;
    }
}
