/**
 * Turns touchscreen press, move and release events into the keypad key presses and releases that
 * the game core already handles. Each event method stores the pointer position and a touch state
 * in shared static fields, and during gameplay processTouch picks a held key from what was touched
 * in world coordinates. update, called on its own, first places rectangles in keyBindings for the
 * current game state and the two soft-key corners, and fires the key of an active rectangle hit by
 * a release. It then rebuilds a list of HitArea rows for that state, and findButtonAt selects or
 * fires the row under the pointer. Firing a key sets touchState to -1, so one release fires once.
 */
final class TouchKeyMapper {

    /**
     * Keypad codes are the character codes of the digits, '#' and '*'. The two soft keys use
     * negative codes, and rows 12 and 13 of keyBindings carry them.
     */
    private static final int KEYCODE_KEYPAD_0 = 48;
    private static final int KEYCODE_KEYPAD_1 = 49;
    private static final int KEYCODE_KEYPAD_2 = 50;
    private static final int KEYCODE_KEYPAD_3 = 51;
    private static final int KEYCODE_KEYPAD_4 = 52;
    private static final int KEYCODE_KEYPAD_5 = 53;
    private static final int KEYCODE_KEYPAD_6 = 54;
    private static final int KEYCODE_KEYPAD_7 = 55;
    private static final int KEYCODE_KEYPAD_8 = 56;
    private static final int KEYCODE_KEYPAD_9 = 57;
    private static final int KEYCODE_KEYPAD_SHARP = 35;
    private static final int KEYCODE_KEYPAD_STAR = 42;
    private static final int KEYCODE_SOFT_LEFT = -6;
    private static final int KEYCODE_SOFT_RIGHT = -7;

    /**
     * Set by the constructor and used by every static helper to forward key events. Because the
     * field is static, the core of the last constructed mapper is the one that receives all keys.
     */
    private static GameCore gameCore;

    /**
     * 2 after a press, 1 after a release, 0 after a move, and -1 once a key has fired or a state
     * has cleared it. handleTouch and findButtonAt fire keys only when this is 1.
     */
    private static int touchState = -1;

    /**
     * Starting at -9999 keeps the pointer outside every rectangle until the first event.
     * handleTouch moves it to -3333 after firing, and game state 0 moves it to -999.
     */
    private static int pointerX = -9999;

    private static int pointerY = -9999;
    /**
     * findButtonAt fires a mode-101 row only while this is 0, then sets it back to 3.
     */
    public static int repeatCooldown = 3;

    /**
     * True only after releaseAt. moveAt and pressAt clear it, and pressKey, pressFireKey and the
     * state 5 steering test read it.
     */
    private static boolean released = false;

    /**
     * True only after pressAt. moveAt and releaseAt clear it, and the return test in update's
     * state 5 branch also clears it.
     */
    private static boolean pressed = false;

    /**
     * Set while a mode-101 row is selected and released but still waiting for repeatCooldown to
     * reach 0. It is cleared when the row finally fires.
     */
    public static boolean keyRepeatLock = false;
    /**
     * When set together with the left HUD, row 12 moves to the top-left corner instead of the
     * bottom-left. When set without the left HUD, update clears it.
     */
    public static boolean overlayVisible = false;
    public static boolean leftHudVisible = false;
    public static boolean rightHudVisible = false;
    /**
     * Size of both soft-key rectangles, rows 12 and 13, which update anchors to the screen
     * corners.
     */
    public static int hudWidth = 0;
    public static int hudHeight = 0;

    /**
     * Capacity of the button list that the calendar's day grid uses.
     */
    public static int itemCount = 0;
    /**
     * Size of the bottom-bar rectangle that state 5 places at y 300 (row 4 or row 11), and of the
     * bar area excluded from taps.
     */
    public static int bottomBarWidth = 0;
    public static int bottomBarHeight = 0;
    /**
     * Size of the row 10 rectangle that state 5 places at (195, 1) when the play mode is not 8.
     */
    public static int cameraWidth = 0;
    public static int cameraHeight = 0;

    /**
     * When set, a tap in the target zone sends key 5 instead of key 0 and then clears this flag.
     */
    public static boolean secondaryPressed = false;

    /**
     * In game state 38, sub state 0, findButtonAt shifts row indices by rowOffset(scrollIndex -
     * 1), so this must stay between 1 and 20.
     */
    public static int scrollIndex = 0;
    /**
     * Enables the zone rectangle below. update tests the zone with screen coordinates and
     * processTouch tests it with world coordinates.
     */
    public static boolean hasTargetZone = false;
    public static int zoneX = 0;
    public static int zoneY = 0;
    public static int zoneWidth = 0;
    public static int zoneHeight = 0;
    /**
     * Written by pressKey with the code of every key fired through keyBindings.
     */
    public static int lastKeyCode = -1;

    // Each row: x, y, width, height, key code, active flag, hold marker (100 = held)
    public static int[][] keyBindings = {
        {-1, -1, -1, -1, KEYCODE_KEYPAD_0, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_1, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_2, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_3, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_4, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_5, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_6, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_7, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_8, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_9, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_SHARP, 0, 0},
        {-1, -1, -1, -1, KEYCODE_KEYPAD_STAR, 0, 0},
        {-1, -1, -1, -1, KEYCODE_SOFT_LEFT, 0, 0},
        {-1, -1, -1, -1, KEYCODE_SOFT_RIGHT, 0, 0}
    };

    /**
     * Rebuilt by the build methods on most update calls. buttonCount counts the filled entries,
     * and any adds past buttonCapacity are dropped.
     */
    private static HitArea[] buttons = null;
    private static int buttonCapacity = 0;

    /**
     * Starts at -1, but buttons is null until the first allocation, so findButtonAt does nothing
     * before then.
     */
    private static int buttonCount = -1;

    /**
     * The tap handling in update's state 5 branch goes past the hoop test only when both values
     * are positive. It resets them to -1000 when a tap falls in none of the compass regions.
     */
    private static int lastHitX = -1000;
    private static int lastHitY = -1000;

    /**
     * Set by the compass test in update's state 5 branch, one flag per tap. Each flag names which
     * of eight regions around the selected player's 44 by 74 box the pointer fell in. This class
     * only sets them.
     */
    static boolean touchedAbove = false;
    static boolean touchedBelow = false;
    static boolean touchedLeft = false;
    static boolean touchedRight = false;
    static boolean touchedAboveLeft = false;
    static boolean touchedAboveRight = false;
    static boolean touchedBelowLeft = false;
    static boolean touchedBelowRight = false;

    /**
     * When set, tapping the marked player sends key 5 instead of choosing between 5 and 0 by
     * animation, and the flag is then cleared.
     */
    static boolean suppressFire = false;
    /**
     * While the screen below y 30 is pressed, returnPending is set. Once returnCounter exceeds 5,
     * all three values reset.
     */
    static boolean returnPending = false;
    static int returnCounter = 0;

    /**
     * Raw screen coordinates of the last event. worldX and worldY hold the same point plus the
     * camera offset.
     */
    private static int eventX;
    private static int eventY;
    private static int worldX;
    private static int worldY;
    /**
     * 1 for a press, 0 for a release and 2 for a move. processTouch branches on it.
     */
    private static int touchPhase;
    /**
     * The key that processTouch or the steering code is holding down, or -1. Every release event
     * releases it.
     */
    private static int heldKey = -1;
    /**
     * Released together with heldKey on a release and reset to -1.
     */
    private static int heldKeyAlt = -1;
    /**
     * playerId of the teammate tapped as a pass target while the owner holds the ball.
     */
    static int lastSelectedId;
    /**
     * Set by processTouch when a press in gameplay hit nothing that maps to a key. update then
     * steers the target character toward the pointer.
     */
    private static boolean touchActive;

    /**
     * Stores the core in the static field that all event forwarding uses.
     */
    public TouchKeyMapper(GameCore gameCore) {
        TouchKeyMapper.gameCore = gameCore;
    }

    /**
     * Fields are set before TouchTracker and processTouch run, because processTouch reads eventX,
     * eventY and touchPhase rather than its arguments.
     */
    final void pressAt(int x, int y) {
        released = false;
        pressed = true;
        pointerX = x;
        pointerY = y;
        touchState = 2;
        TouchTracker.onPress(pointerX, pointerY);
        eventX = x;
        eventY = y;
        touchPhase = 1;
        processTouch();
    }

    /**
     * touchState 1 is what lets handleTouch and findButtonAt fire a key on the next update.
     * processTouch also releases any held key at once.
     */
    final void releaseAt(int x, int y) {
        released = true;
        pressed = false;
        pointerX = x;
        pointerY = y;
        touchState = 1;
        TouchTracker.onRelease(pointerX, pointerY);
        eventX = x;
        eventY = y;
        touchPhase = 0;
        processTouch();
    }

    /**
     * touchState 0 lets findButtonAt move the selection without firing. processTouch computes the
     * world point and then returns for this phase.
     */
    final void moveAt(int x, int y) {
        released = false;
        pressed = false;
        pointerX = x;
        pointerY = y;
        touchState = 0;
        TouchTracker.onMove(pointerX, pointerY);
        eventX = x;
        eventY = y;
        touchPhase = 2;
        processTouch();
    }

    /**
     * Column 5 is the active flag. Any positive value counts as active.
     */
    private static boolean isActive(int index) {
        if (keyBindings[index][5] > 0) {
            return true;
        }
        return false;
    }

    /**
     * Clears the active flag and hold marker but leaves the old rectangle in place. Both hit tests
     * in handleTouch also check isActive, so a stale rectangle never matches.
     */
    private static void deactivate(int index) {
        keyBindings[index][5] = 0;
        keyBindings[index][6] = 0;
    }

    /**
     * Same as activate, except the hold marker is 100, so pressKey leaves the key pressed instead
     * of releasing it straight away.
     */
    private static void activateHold(int index, int x, int y, int w, int h, int extra) {
        keyBindings[index][0] = x;
        keyBindings[index][1] = y;
        keyBindings[index][2] = w;
        keyBindings[index][3] = h;
        keyBindings[index][5] = 1;
        keyBindings[index][6] = 100;
    }

    /**
     * Hold marker 0 makes pressKey send a release right after the press, which gives a single tap.
     */
    private static void activate(int index, int x, int y, int w, int h) {
        keyBindings[index][0] = x;
        keyBindings[index][1] = y;
        keyBindings[index][2] = w;
        keyBindings[index][3] = h;
        keyBindings[index][5] = 1;
        keyBindings[index][6] = 0;
    }

    /**
     * All four edges are inclusive, so a rectangle w wide covers w + 1 pixels. For example, row 2
     * at (43, 91, 72, 54) matches x 43 to 115 and y 91 to 145.
     */
    private static boolean containsPoint(int index, int x, int y) {
        if (x >= keyBindings[index][0] && x <= keyBindings[index][0] + keyBindings[index][2] &&
            y >= keyBindings[index][1] && y <= keyBindings[index][1] + keyBindings[index][3]) {
            return true;
        }
        return false;
    }

    /**
     * Sends the row's key, then releases it at once unless the row is held. touchState becomes -1
     * so the same release cannot fire again.
     */
    private static void pressKey(int index) {
        lastKeyCode = keyBindings[index][4];
        gameCore.keyPressed(keyBindings[index][4]);
        // && binds tighter than ||, so the key is released for any non-held row, or for a held row
        // in game state 25 once the last event was a release.
        if (keyBindings[index][6] != 100 || GameCore.gameState == 25 && released) {
            gameCore.keyReleased(keyBindings[index][4]);
        }
        touchState = -1;
    }

    /**
     * Clears the active flag of all fourteen rows, the soft keys included.
     */
    private static void deactivateAll() {
        for (int index = 0; index < keyBindings.length; index++) {
            deactivate(index);
        }
    }

    /**
     * Stops two rows short, so the soft-key rows 12 and 13 keep whatever state they had.
     */
    private static void deactivateExceptLast() {
        for (int index = 0; index < keyBindings.length - 2; index++) {
            deactivate(index);
        }
    }

    /**
     * Returns true when the pointer rests on an active rectangle and no release is pending. The
     * menu states use this to skip building rows, so a held arrow does not also move the row
     * selection. In game state 25, a release inside row 13 fires the right soft key, and otherwise
     * row 8 is pressed. update makes row 8 a held row in that state, so it is released only after
     * a release event.
     */
    private static boolean handleTouch(int x, int y) {
        if (GameCore.gameState == 25) {
            if (isActive(13) && containsPoint(13, x, y) && touchState == 1) {
                pressKey(13);
            } else {
                pressKey(8);
            }
        } else {
            // On a release inside an active row, the key fires, every row deactivates, and the
            // pointer moves to -3333. Later rows and this update's button rows therefore miss the
            // same tap. The loop keeps running, but nothing is active any more.
            for (int index = 0; index < keyBindings.length; index++) {
                if (isActive(index) && containsPoint(index, x, y) && touchState == 1) {
                    pressKey(index);
                    deactivateAll();
                    touchState = -1;
                    pointerX = -3333;
                    pointerY = -3333;
                } else if (containsPoint(index, x, y) && isActive(index)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the array on every call and resets the count, so each build starts from an empty
     * list of fixed capacity.
     */
    private static void allocateButtons(int count) {
        buttons = new HitArea[count];
        buttonCapacity = count;
        buttonCount = 0;
    }

    /**
     * Leaves buttonCapacity as it was, but with buttons null, addButtonFull ignores every add
     * until the next allocateButtons.
     */
    private static void clearButtons() {
        buttons = null;
        buttonCount = 0;
    }

    /**
     * Mode -1 means the row fires on the second tap with no cooldown.
     */
    private void addButton(int x, int y, int w, int h, int keyCode) {
        addButtonFull(x, y, w, h, keyCode, -1);
    }

    /**
     * Adds past capacity, or after clearButtons, are silently dropped. The list therefore holds at
     * most the count given to allocateButtons.
     */
    private static void addButtonFull(int x, int y, int w, int h, int keyCode, int mode) {
        if (buttonCount == buttonCapacity || buttons == null) {
            return;
        }
        buttons[buttonCount] = new HitArea(x, y, w, h, keyCode, mode);
        buttonCount++;
    }

    /**
     * Sends only a press, with no release. It empties the button list and ends the touch, so the
     * next update rebuilds the list before anything can match again.
     */
    private static void tapKey(int key) {
        gameCore.keyPressed(key);
        clearButtons();
        touchState = -1;
    }

    /**
     * Always sends key 0. It releases the key and ends the touch only when the last event was a
     * release, so a finger that stays down keeps key 0 held.
     */
    private static void pressFireKey(int key) {
        gameCore.keyPressed(KEYCODE_KEYPAD_0);
        if (released) {
            gameCore.keyReleased(KEYCODE_KEYPAD_0);
            touchState = -1;
        }
    }

    /**
     * These flags are read after update's first switch to place or clear the soft-key rows 12 and
     * 13.
     */
    private static void setHudVisibility(boolean left, boolean right) {
        leftHudVisible = left;
        rightHudVisible = right;
    }

    /**
     * Two 27-pixel rows at y 150 and 177 that touch each other. Both send key 5 and use the
     * cooldown mode.
     */
    private void buildPrimaryMenu() {
        allocateButtons(2);
        addButtonFull(38, 150, 161, 27, KEYCODE_KEYPAD_5, 101);
        addButtonFull(38, 177, 161, 27, KEYCODE_KEYPAD_5, 101);
    }

    /**
     * Six 14-pixel rows stacked from top. For example, top 107 covers y 107 to 191.
     */
    private void buildSixSlotRow(int top) {
        allocateButtons(6);
        for (int i = 0; i < 6; i++) {
            addButton(0, top + i * 14, 125, 14, KEYCODE_KEYPAD_5);
        }
    }

    /**
     * Rows are spaced 32 apart (i << 5) but are 27 tall, which leaves 5-pixel gaps. For example,
     * row 2 starts at y 190. Compact menus get four rows instead of five.
     */
    private void buildCountRow() {
        int count;
        if (GameCore.compactMenu) {
            count = 4;
        } else {
            count = 5;
        }
        allocateButtons(count);
        for (int i = 0; i < count; i++) {
            boolean flag = GameCore.compactMenu;
            addButton(0, 126 + (i << 5), 240, 27, KEYCODE_KEYPAD_4);
        }
    }

    /**
     * The selected row is narrowed to 120 wide, so the held arrows that update places on that row
     * at x 120 and 205 in states 6 and 14 are not hidden by it. The four list rows send key 0. The
     * extra row at y 209 sends key 5.
     */
    private void buildStatusRow() {
        allocateButtons(5);
        for (int i = 0; i < 4; i++) {
            if (i == GameCore.selectedIndex) {
                addButton(0, 103 + i * 28, 120, 26, 0);
            } else {
                addButton(0, 103 + i * 28, 240, 26, 0);
            }
        }
        addButton(0, 209, 240, 26, KEYCODE_KEYPAD_5);
    }

    /**
     * The selected row is narrowed to 165 wide, leaving room for the arrows that state 16 places
     * at x 165 and 205 on that row.
     */
    private void buildNineSlotMenu() {
        allocateButtons(9);
        for (int i = 0; i < 9; i++) {
            if (i == GameCore.selectedIndex) {
                addButton(0, 58 + i * 26, 165, 26, 0);
            } else {
                addButton(0, 58 + i * 26, 240, 26, 0);
            }
        }
    }

    /**
     * Page 0 gets two rows spaced 31 apart, page 1 gets two cooldown rows, and page 3 uses the
     * status list. Other pages leave the two-slot list empty, so nothing matches.
     */
    private void buildCaseMenu() {
        allocateButtons(2);
        switch (GameCore.menuPage) {
            case 0:
                for (int i = 0; i < 2; i++) {
                    addButton(0, 140 + i * 31, 165, 27, KEYCODE_KEYPAD_5);
                }
                break;

            case 1:
                allocateButtons(2);
                addButtonFull(40, 152, 165, 27, KEYCODE_KEYPAD_5, 101);
                addButtonFull(40, 179, 165, 27, KEYCODE_KEYPAD_5, 101);
                return;

            case 3:
                buildStatusRow();
                break;

            default:
                break;
        }
    }

    /**
     * A 2 by 3 grid of 53-pixel squares, 74 apart across and 63 apart down. For example, i = 1 and
     * j = 2 gives a cell at (165, 170).
     */
    private void buildGrid() {
        allocateButtons(6);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                addButton(17 + j * 74, 107 + i * 63, 53, 53, KEYCODE_KEYPAD_5);
            }
        }
    }

    /**
     * Builds the list for sub states 0, 1, 5 and 7. Sub state 4 and any unlisted sub state keep
     * whatever list the last build left.
     */
    private void buildCalendar() {
        switch (GameCore.subGameState) {
            case 0: {
                allocateButtons(itemCount);
                // monthIndex counts months from firstYear. For example, a month field of 2 in the
                // year after firstYear gives 2 + 12 = 14, which indexes both month tables.
                int year = GameCore.dateField(GameCore.selectedIndex, 2);
                int monthIndex = GameCore.dateField(GameCore.selectedIndex, 0) + (year - GameCore.firstYear) * 12;
                int day = GameCore.dateField(GameCore.selectedIndex, 1);
                byte firstColumn = GameCore.monthStartDays[monthIndex];
                // one cell per day, laid out in rows of seven
                for (int i = 0; i < GameCore.monthLengths[monthIndex]; i++) {
                    int dayIndex;
                    // dayIndex shifts selectedIndex by i minus the selected entry's day field.
                    // Days that fall before index 0 or after lastDayIndex get no cell.
                    if ((dayIndex = GameCore.selectedIndex + (i - day)) >= 0 && dayIndex <= GameCore.lastDayIndex) {
                        // Cell position is (firstColumn + i) split into a column of 7 and a row.
                        // For example, firstColumn 3 and i = 5 gives cell 8, which is column 1,
                        // row 1, at x 35, y 149.
                        addButton(1 + (firstColumn + i) % 7 * 34, 120 + (firstColumn + i) / 7 * 29, 28, 25, KEYCODE_KEYPAD_5);
                    }
                }
                return;
            }

            case 1:
                allocateButtons(2);
                addButton(40, 208, 165, 27, KEYCODE_KEYPAD_5);
                addButton(40, 235, 165, 27, KEYCODE_KEYPAD_5);
                return;

            case 4:
                return;

            case 5:
                allocateButtons(2);
                addButtonFull(40, 152, 165, 27, KEYCODE_KEYPAD_5, 101);
                addButtonFull(40, 179, 165, 27, KEYCODE_KEYPAD_5, 101);
                return;

            case 7:
                allocateButtons(2);
                addButtonFull(40, 152, 165, 27, KEYCODE_KEYPAD_5, 101);
                addButtonFull(40, 179, 165, 27, KEYCODE_KEYPAD_5, 101);
                break;

            default:
                break;
        }
    }

    /**
     * Only menu 46 gets rows: listSize + 1 cooldown rows, spaced 34 apart.
     */
    private void buildBottomItems() {
        if (GameCore.menuId == 46) {
            allocateButtons(GameCore.listSize + 1);
            for (int i = 0; i < GameCore.listSize + 1; i++) {
                addButtonFull(0, 113 + i * 34, 240, 27, KEYCODE_KEYPAD_5, 101);
            }
        }
    }

    /**
     * Each matching menuId allocates a new list, so only the last matching block's rows remain.
     */
    private void buildSecondaryMenus() {
        if (GameCore.menuId == 9) {
            allocateButtons(2);
            addButtonFull(0, 141, 165, 27, KEYCODE_KEYPAD_5, 101);
            addButtonFull(0, 172, 165, 27, KEYCODE_KEYPAD_5, 101);
        }
        if (GameCore.menuId == 43) {
            allocateButtons(8);
            for (int i = 0; i < 8; i++) {
                // Rows at or beyond unlockedCount carry key code 0, and that is what tapKey passes
                // on when they fire.
                addButton(0, 69 + i * 27, 240, 27, i < GameCore.unlockedCount ? KEYCODE_KEYPAD_5 : 0);
            }
        }
        if (GameCore.menuId == 45) {
            int count;
            // Row count comes from progressFlags[14] + 1. Locked rows also lose the cooldown mode,
            // so they fire on the second tap without waiting.
            allocateButtons(count = GameCore.progressFlags[14] + 1);
            for (int i = 0; i < count; i++) {
                addButtonFull(0, 100 + i * 29, 227, 27, i < GameCore.unlockedCount ? KEYCODE_KEYPAD_5 : 0, i < GameCore.unlockedCount ? 101 : 0);
            }
        }
        if (GameCore.menuId == 4) {
            allocateButtons(6);
            for (int i = 0; i < 6; i++) {
                addButton(0, 171 + i * 14, 125, 14, 0);
            }
        }
    }

    /**
     * Five cooldown rows, 155 wide, from y 113.
     */
    private void buildFiveRow() {
        allocateButtons(5);
        for (int i = 0; i < 5; i++) {
            addButtonFull(0, 113 + i * 27, 155, 27, KEYCODE_KEYPAD_5, 101);
        }
    }

    /**
     * The selected row is narrowed to 155 wide, leaving room for the arrows that state 36 places
     * at x 155 and 220 on that row when menuId is 24.
     */
    private void buildTwoRow() {
        allocateButtons(2);
        for (int i = 0; i < 2; i++) {
            if (i == GameCore.selectedIndex) {
                addButton(0, 145 + i * 27, 155, 27, 0);
            } else {
                addButton(0, 145 + i * 27, 240, 27, 0);
            }
        }
    }

    /**
     * Same as buildTwoRow but from y 120, matching state 36's arrows for other menus. The third
     * row at y 174 is added only when an item is pending or one of the listed progress flags is 1.
     */
    private void buildThreeRow() {
        allocateButtons(3);
        for (int i = 0; i < 2; i++) {
            if (i == GameCore.selectedIndex) {
                addButton(0, 120 + i * 27, 155, 27, 0);
            } else {
                addButton(0, 120 + i * 27, 240, 27, 0);
            }
        }
        if (GameCore.pendingItem != -1 || GameCore.progressFlags[10] == 1 || GameCore.progressFlags[6] == 1 || GameCore.progressFlags[7] == 1 || GameCore.progressFlags[9] == 1) {
            addButtonFull(0, 174, 240, 27, KEYCODE_KEYPAD_5, 101);
        }
    }

    /**
     * Three centred cooldown rows, used in state 5 while player 0 is in state 115.
     */
    private void buildTripleRow() {
        allocateButtons(3);
        for (int i = 0; i < 3; i++) {
            addButtonFull(20, 142 + i * 27, 200, 27, KEYCODE_KEYPAD_5, 101);
        }
    }

    /**
     * Returns the index of the first row under the pointer, or -1. A release fires a row only when
     * it is already the selection, so the first tap selects and the second tap fires. Presses and
     * moves only move the selection.
     */
    private int findButtonAt(int x, int y) {
        int index = -1;
        if (buttons != null) {
            for (int i = 0; i < buttonCount; i++) {
                if (buttons[i].contains(x, y)) {
                    if (GameCore.gameState == 38 && GameCore.subGameState == 0) {
                        // In the scrolled calendar view, the index becomes a position in the whole
                        // list rather than in the visible rows.
                        index = i + rowOffset(scrollIndex - 1);
                    } else {
                        index = i;
                    }
                    break;
                }
            }

            if (index >= 0) {
                switch (touchState) {
                    case 1:
                        if (GameCore.selectedIndex == index) {
                            if (GameCore.gameState == 38 && GameCore.subGameState == 0) {
                                // Subtracts the same offset again to get back to a visible row
                                // before reading its key.
                                tapKey(buttons[index - rowOffset(scrollIndex - 1)].keyCode);
                            } else if (buttons[index].mode == 101) {
                                // such buttons only fire once the repeat cooldown has run out
                                keyRepeatLock = true;
                                if (repeatCooldown == 0) {
                                    tapKey(buttons[index].keyCode);
                                    keyRepeatLock = false;
                                    repeatCooldown = 3;
                                }
                            } else {
                                tapKey(buttons[index].keyCode);
                            }
                        }
                        // In play mode 16 the row picks quickSelection, and only while player 0 is
                        // in state 115. Everywhere else it sets selectedIndex, even right after a
                        // fire.
                        if (GameCore.gameState == 5 && GameCore.playMode == 16) {
                            if (GameCore.players[0].state == 115) {
                                GameCore.quickSelection = index;
                            }
                        } else {
                            GameCore.selectedIndex = index;
                        }
                        break;

                    case 0:
                        if (GameCore.gameState == 5 && GameCore.playMode == 16) {
                            if (GameCore.players[0].state == 115) {
                                GameCore.quickSelection = index;
                            }
                        } else {
                            GameCore.selectedIndex = index;
                        }
                        break;

                    case 2:
                        if (GameCore.gameState == 5 && GameCore.playMode == 16) {
                            if (GameCore.players[0].state == 115) {
                                GameCore.quickSelection = index;
                            }
                        } else {
                            GameCore.selectedIndex = index;
                        }
                        break;
                }
            }
        }
        return index;
    }

    /**
     * Runs in two passes over the game state. The first activates keyBindings rectangles and HUD
     * flags, then handleTouch fires or reports them. The second builds the button rows for the
     * state and hit-tests them at the last pointer position.
     */
    public final void update() {
        boolean handled;

        new StringBuffer().append("s_iGameState = ").append(GameCore.gameState).toString();
        new StringBuffer().append("s_isubGameState = ").append(GameCore.subGameState).toString();
        switch (GameCore.gameState) {

            // Rows 2 and 8 become up and down arrows at x 43. Menu 13 clears all rows except the
            // soft keys.
            case 3:
            case 51:
                if (GameCore.menuId != 13) {
                    activate(2, 43, 91, 72, 54);
                    activate(8, 43, 274, 72, 54);
                } else {
                    deactivateExceptLast();
                }
                setHudVisibility(false, false);
                break;

            // A full 240 by 320 rectangle on row 5, so any release sends key 5.
            case 4:
                activate(5, 0, 0, 240, 320);
                break;

            // The button list is cleared first so that only the rows built in the second pass can
            // match in this state.
            case 5:
                clearButtons();
                // The first test adds nothing: the HUD change happens exactly when matchPhase is
                // 4.
                if (GameCore.matchPhase != 0 && GameCore.matchPhase == 4) {
                    setHudVisibility(false, true);
                    break;
                }
                if (GameCore.players[0].state == 115) {
                    overlayVisible = false;
                    setHudVisibility(false, false);
                    break;
                }
                // Play mode 16 uses row 4's key on the bottom bar at x 90. Other modes use row
                // 11's key at x 0, and add row 10's key at the top right unless the mode is 8.
                if (GameCore.playMode == 16) {
                    deactivate(11);
                    activate(4, 90, 300, bottomBarWidth, bottomBarHeight);
                } else {
                    deactivate(4);
                    activate(11, 0, 300, bottomBarWidth, bottomBarHeight);
                    if (GameCore.playMode != 8) {
                        activate(10, 195, 1, cameraWidth, cameraHeight);
                    }
                }
                if (GameCore.cursorVisible) {
                    // A held 40 by 40 box centred on the cursor. For example, a cursor at (120,
                    // 160) gives (100, 140, 40, 40).
                    activateHold(0, GameCore.cursorX - 20, GameCore.cursorY - 20, 40, 40, 100);
                } else {
                    deactivate(0);
                }
                // A full-screen key 5 row on top of the others. handleTouch checks rows in order,
                // so lower-numbered rows still win where they overlap.
                if (GameCore.waitingForTap) {
                    activate(5, 0, 0, 240, 320);
                }
                if (GameCore.dialogOpen) {
                    setHudVisibility(false, true);
                    break;
                }
                // Play modes other than 32 and 16 show only the left HUD.
                if (GameCore.playMode != 32 && GameCore.playMode != 16) {
                    setHudVisibility(true, false);
                    break;
                }
                // The overlay moves the left soft key to the top-left, except for play mode 16
                // while player 0 is in state 116.
                if (GameCore.playMode == 16 && GameCore.players[0].state == 116) {
                    overlayVisible = false;
                } else {
                    overlayVisible = true;
                }
                setHudVisibility(true, true);
                break;

            case 6:
                // Page 2 gets fixed arrows on rows 4 and 6. Page 3 gets held arrows beside the
                // selected status row, and selection 4, the extra bottom row, gets none.
                if (GameCore.menuPage == 2) {
                    activate(4, 2, 100, 24, 30);
                    activate(6, 214, 100, 24, 30);
                }
                if (GameCore.menuPage == 3 && GameCore.selectedIndex >= 0 && GameCore.selectedIndex != 4) {
                    activateHold(4, 120, 103 + GameCore.selectedIndex * 28, 45, 26, 100);
                    activateHold(6, 205, 103 + GameCore.selectedIndex * 28, 45, 26, 100);
                }
                if (GameCore.menuPage == 0) {
                    setHudVisibility(false, true);
                    break;
                }
                if (GameCore.menuPage == 1) {
                    setHudVisibility(false, false);
                    break;
                }
                setHudVisibility(true, true);
                break;

            // Arrows on rows 4, 6, 2 and 8 plus the star key at (40, 280). A non-zero
            // statFromState also removes the full-screen row 5.
            case 9:
                activate(4, 90, 136, 30, 15);
                activate(6, 208, 136, 30, 15);
                activate(2, 213, 154, 26, 28);
                activate(8, 213, 256, 26, 28);
                activate(11, 40, 280, 62, 28);
                new StringBuffer().append("s_game.s_statFromState   ==   ").append(GameCore.statFromState).toString();
                if (GameCore.statFromState != 0) {
                    deactivate(5);
                    overlayVisible = false;
                    setHudVisibility(true, false);
                    break;
                } else {
                    setHudVisibility(false, true);
                }
                break;

            case 10:
                // Menu 4 gets four arrow rows and both HUD keys. Menus 9, 45 and 43 get only the
                // right HUD.
                if (GameCore.menuId == 4) {
                    activate(4, 1, 88, 25, 25);
                    activate(6, 214, 88, 25, 25);
                    activate(2, 51, 138, 30, 25);
                    activate(8, 51, 265, 30, 25);
                    setHudVisibility(true, true);
                }
                if (GameCore.menuId == 9 || GameCore.menuId == 45 || GameCore.menuId == 43) {
                    setHudVisibility(false, true);
                }
                break;

            case 14:
                // Held arrows on the selected status row, at the same spots as page 3 of state 6.
                if (GameCore.selectedIndex >= 0 && GameCore.selectedIndex != 4) {
                    activateHold(4, 120, 103 + GameCore.selectedIndex * 28, 45, 26, 100);
                    activateHold(6, 205, 103 + GameCore.selectedIndex * 28, 45, 26, 100);
                }
                setHudVisibility(true, true);
                break;

            case 16:
                // Held arrows on the selected nine-slot row, at x 165 and 205, where
                // buildNineSlotMenu narrowed that row.
                if (GameCore.selectedIndex >= 0) {
                    activateHold(4, 165, 58 + GameCore.selectedIndex * 26, 40, 26, 100);
                    activateHold(6, 205, 58 + GameCore.selectedIndex * 26, 40, 26, 100);
                }
                setHudVisibility(false, true);
                break;

            case 17:
                // The arrow layout depends on which panel is active. The opposite side gets a tall
                // 113 by 200 rectangle sending key 6 or key 4.
                if (GameCore.leftPanelActive) {
                    activate(2, 29, 25, 50, 40);
                    activate(8, 29, 252, 50, 40);
                    activate(6, 119, 50, 113, 200);
                } else {
                    activate(2, 158, 25, 50, 40);
                    activate(8, 158, 252, 50, 40);
                    activate(4, 7, 50, 113, 200);
                }
                // The left HUD appears only once currentValue differs from savedValue.
                if (GameCore.currentValue != GameCore.savedValue) {
                    setHudVisibility(true, true);
                } else {
                    setHudVisibility(false, true);
                }
                break;

            case 21:
                setHudVisibility(false, false);
                break;

            case 22:
                // Held up and down arrows. This layout is shared with state 38, sub states 3 and
                // 4.
                activateHold(2, 106, 62, 35, 25, 100);
                activateHold(8, 106, 253, 35, 25, 100);
                overlayVisible = false;
                setHudVisibility(true, false);
                break;

            case 25:
                // The held row 8 is the one handleTouch presses in this state whenever row 13 is
                // not released on.
                activateHold(8, 98, 252, 43, 35, 100);
                setHudVisibility(false, true);
                break;

            case 26:
                // Adds left and right arrows, then shares the HUD setting of states 49 and 50.
                activate(4, 68, 264, 40, 30);
                activate(6, 132, 264, 40, 30);
                // fall through
            case 49:
            case 50:
                setHudVisibility(false, true);
                break;

            case 29:
                activate(5, 0, 0, 240, 320);
                break;

            case 33:
                // Menus 8 and 13 clear everything but the soft keys. Menus 22 and 23 get arrow
                // pairs, and other menus change nothing.
                switch (GameCore.menuId) {
                    case 8:
                    case 13:
                        deactivateExceptLast();
                        setHudVisibility(false, false);
                        break;

                    case 22:
                        activate(4, 68, 264, 40, 30);
                        activate(6, 132, 264, 40, 30);
                        setHudVisibility(false, true);
                        break;

                    case 23:
                        activate(2, 32, 79, 54, 27);
                        activate(8, 32, 253, 54, 27);
                        setHudVisibility(false, false);
                        break;

                    default:
                        break;
                }
                break;

            case 34:
                setHudVisibility(true, false);
                break;

            case 35:
                activate(2, 45, 66, 44, 30);
                activate(8, 45, 199, 44, 30);
                activate(4, 0, 225, 30, 30);
                activate(6, 82, 225, 30, 30);
                overlayVisible = false;
                setHudVisibility(true, false);
                break;

            case 36:
                // Arrows go beside the selected row only for selections 0 and 1, at base y 145 for
                // menu 24 and 120 otherwise, matching buildTwoRow and buildThreeRow.
                if (GameCore.menuId != 8 && GameCore.selectedIndex >= 0 && GameCore.selectedIndex <= 1) {
                    activate(4, 155, (GameCore.menuId == 24 ? 145 : 120) + GameCore.selectedIndex * 27, 35, 27);
                    activate(6, 220, (GameCore.menuId == 24 ? 145 : 120) + GameCore.selectedIndex * 27, 35, 27);
                }
                setHudVisibility(false, true);
                break;

            case 37:
                // A 35 by 70 rectangle in the top-left corner on row 10.
                activate(10, 0, 0, 35, 70);
                setHudVisibility(false, true);
                break;

            case 38:
                // Sub state 0 gets held arrows on rows 1 and 3, sub states 3 and 4 get held up and
                // down arrows, and the HUD depends on the sub state.
                switch (GameCore.subGameState) {
                    case 0:
                        activateHold(1, 30, 74, 30, 30, 100);
                        activateHold(3, 179, 74, 30, 30, 100);
                        setHudVisibility(false, true);
                        break;

                    case 1:
                        setHudVisibility(false, true);
                        break;

                    case 3:
                        activateHold(2, 106, 62, 35, 25, 100);
                        activateHold(8, 106, 253, 35, 25, 100);
                        setHudVisibility(false, true);
                        break;

                    case 4:
                        activateHold(2, 106, 62, 35, 25, 100);
                        activateHold(8, 106, 253, 35, 25, 100);
                        setHudVisibility(true, false);
                        break;

                    case 5:
                        setHudVisibility(false, false);
                        break;

                    default:
                        break;
                }
                break;

            case 39:
                // Held arrows at y 64. The HUD side depends on the previous menu.
                activateHold(4, 1, 64, 35, 25, 100);
                activateHold(6, 204, 64, 35, 25, 100);
                if (GameCore.previousMenuId == 33) {
                    setHudVisibility(false, true);
                } else {
                    setHudVisibility(true, false);
                }
                break;

            case 42:
                activateHold(4, 1, 109, 35, 25, 100);
                activateHold(6, 204, 109, 35, 25, 100);
                setHudVisibility(false, true);
                break;

            case 43:
                // Menu 40 gets four arrows around its six-slot list. Other menus get a wider left
                // and right pair at y 39.
                if (GameCore.menuId != 40) {
                    activate(4, 0, 39, 55, 35);
                    activate(6, 191, 39, 55, 35);
                } else {
                    activate(4, 2, 84, 27, 27);
                    activate(6, 211, 84, 27, 27);
                    activate(2, 3, 134, 40, 30);
                    activate(8, 3, 262, 40, 30);
                }
                if (GameCore.dialogStep != 2) {
                    setHudVisibility(false, true);
                } else {
                    setHudVisibility(true, false);
                }
                break;

            case 44:
                // Held arrows only for menu 47. The left HUD is hidden when coming from menus 46,
                // 33 or 47.
                if (GameCore.menuId == 47) {
                    activateHold(4, 0, 178, 30, 35, 100);
                    activateHold(6, 210, 178, 30, 35, 100);
                }
                if (GameCore.previousMenuId == 46 || GameCore.previousMenuId == 33 || GameCore.previousMenuId == 47) {
                    setHudVisibility(false, true);
                } else {
                    setHudVisibility(true, true);
                }
                break;

            case 45:
                // skipFlag and showFlag are computed again in the second pass, so both passes
                // agree on whether the two result rows exist.
                boolean skipFlag = GameCore.progressFlags[43] == 0 && (GameCore.resultType == 3 || GameCore.resultType == 0);
                boolean showFlag = false;
                if ((GameCore.resultType == 3 || GameCore.resultType == 4) && !skipFlag) {
                    showFlag = true;
                }
                if (showFlag) {
                    setHudVisibility(false, false);
                } else {
                    setHudVisibility(true, false);
                }
                overlayVisible = false;
                break;

            default:
                break;
        }
        // Places row 12. Example: with hudHeight 20 and no overlay it sits at y 300. An overlay
        // without the left HUD is cleared so it cannot carry over into later states.
        if (overlayVisible) {
            if (leftHudVisible) {
                activateHold(12, 0, 0, hudWidth, hudHeight, 100);
            } else {
                deactivate(12);
                overlayVisible = false;
            }
        } else if (leftHudVisible) {
            activateHold(12, 0, 320 - hudHeight, hudWidth, hudHeight, 100);
        } else {
            deactivate(12);
        }
        // Row 13 is anchored bottom-right. Example: hudWidth 40 and hudHeight 20 give a rectangle
        // at (200, 300).
        if (rightHudVisible) {
            activateHold(13, 240 - hudWidth, 320 - hudHeight, hudWidth, hudHeight, 100);
        } else {
            deactivate(13);
        }
        // Runs after this update's rectangles are in place, so the tap is tested against the
        // current state's layout.
        handled = handleTouch(pointerX, pointerY);
        switch (GameCore.gameState) {
            case 0:
                // Clears rows and list, and parks the pointer at -999 so no later test can match.
                deactivateAll();
                clearButtons();
                pointerX = pointerY = -999;
                break;

            case 2:
            case 51:
                buildPrimaryMenu();
                findButtonAt(pointerX, pointerY);
                break;

            case 3:
                if (GameCore.menuId == 13) {
                    buildPrimaryMenu();
                } else {
                    allocateButtons(4);
                    addButtonFull(0, 149, 155, 27, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(0, 180, 155, 27, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(0, 211, 155, 27, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(0, 242, 155, 27, KEYCODE_KEYPAD_5, 101);
                }
                findButtonAt(pointerX, pointerY);
                break;

            case 5:
                // Play mode 16 is handled entirely in this block and ends with the break below.
                // Other play modes fall through to steering.
                if (GameCore.playMode == 16) {
                    if (!GameCore.waitingForTap && (GameCore.playMode == 1 || GameCore.playMode == 2 || GameCore.playMode == 4 || GameCore.playMode == 32)) {
                        if (hasTargetZone) {
                            if (pointerWithin(zoneX, zoneY, zoneX + zoneWidth, zoneY + zoneHeight)) {
                                if (!secondaryPressed) {
                                    gameCore.keyPressed(KEYCODE_KEYPAD_0);
                                } else {
                                    gameCore.keyPressed(KEYCODE_KEYPAD_5);
                                    secondaryPressed = false;
                                }
                            }
                        } else if (!released && !pointerWithin(0, 300, 0 + bottomBarWidth, 300 + bottomBarHeight) && !pointerWithin(zoneX, zoneY, zoneX + zoneWidth, zoneY + zoneHeight)) {
                            if (lastHitX > 0 && lastHitY > 0) {
                                int hoopX;
                                // The hoop on the side player 0 attacks is chosen. Screen Y
                                // subtracts posZ, so height draws the hoop higher.
                                if (GameCore.players[0].attackingRight) {
                                    hoopX = GameObject.toScreenX(GameCore.hoops[1].posX);
                                } else {
                                    hoopX = GameObject.toScreenX(GameCore.hoops[0].posX);
                                }
                                int hoopY;
                                if (GameCore.players[0].attackingRight) {
                                    hoopY = GameObject.toScreenY(GameCore.hoops[1].posY - GameCore.hoops[1].posZ);
                                } else {
                                    hoopY = GameObject.toScreenY(GameCore.hoops[0].posY - GameCore.hoops[0].posZ);
                                }
                                // pointerWithin takes right and bottom edges, so this box runs
                                // from hoopX - 35 to hoopX + 70 across.
                                if (GameCore.players[0].attackingRight ? pointerWithin(hoopX - 35, hoopY - 25, hoopX + 70, hoopY + 50) : pointerWithin(hoopX - 35, hoopY - 25, hoopX + 70, hoopY + 50)) {
                                    pressFireKey(KEYCODE_KEYPAD_0);
                                    return;
                                }
                                if (PlayerEntity.targetX >= 0 && PlayerEntity.targetY >= 0) {
                                    int hitX = pointerX;
                                    int hitY = pointerY;
                                    // After a hit, the target moves to -100 so the same target
                                    // cannot fire key 5 again.
                                    if (!PlayerEntity.targetMode ? new HitArea(PlayerEntity.targetX, 0, PlayerEntity.targetX + 35, 320, 0).contains(hitX, hitY) : new HitArea(PlayerEntity.targetX - 22, PlayerEntity.targetY - 74, 44, 74, 0).contains(hitX, hitY)) {
                                        gameCore.keyPressed(KEYCODE_KEYPAD_5);
                                        System.out.println("************************ PRESS 5***************************");
                                        PlayerEntity.targetX = PlayerEntity.targetY = -100;
                                    }
                                }
                                int hX = pointerX;
                                int hY = pointerY;
                                // The single-pass loop lets break skip the player tap when the
                                // pointer is on neither the marker box nor the selected player's
                                // box.
                                do {
                                    if (!new HitArea(PlayerEntity.markerX - 22, PlayerEntity.markerY - 74, 44, 74, 0).contains(hX, hY)) {
                                        hX = pointerX;
                                        hY = pointerY;
                                        if (!new HitArea(PlayerEntity.selectedScreenX - 22, PlayerEntity.selectedScreenY - 74, 44, 74, 0).contains(hX, hY)) {
                                            break;
                                        }
                                    }
                                    if (PlayerEntity.targetIndex > 0) {
                                        if (!suppressFire) {
                                            int animation;
                                            // Tapping a player whose animation is 4, 24, 25 or 15
                                            // sends key 0, and any other animation sends key 5.
                                            if ((animation = GameCore.players[PlayerEntity.targetIndex].animation) != 4 && animation != 24 && animation != 25 && animation != 15) {
                                                gameCore.keyPressed(KEYCODE_KEYPAD_5);
                                            } else {
                                                gameCore.keyPressed(KEYCODE_KEYPAD_0);
                                            }
                                        } else {
                                            gameCore.keyPressed(KEYCODE_KEYPAD_5);
                                            suppressFire = false;
                                        }
                                    }
                                } while (false);
                                // The compass regions are tested in order around the selected
                                // player's box, which spans x from sx - 22 to sx + 22 and y from
                                // sy - 74 to sy. The above-regions start at y 121.
                                int sx = PlayerEntity.selectedScreenX;
                                int sy = PlayerEntity.selectedScreenY;
                                if (pointerWithin(sx - 22 + 44, sy - 74, sx - 22 + 44 + 240 - sx - 22 + 44, sy - 74 + 74)) {
                                    touchedRight = true;
                                } else if (pointerWithin(sx - 22 + 44, 121, sx - 22 + 44 + 240 - sx - 22 + 44, 121 + sy - 74 - 121)) {
                                    touchedAboveRight = true;
                                } else if (pointerWithin(sx - 22, 121, sx - 22 + 44, 121 + sy - 74 - 121)) {
                                    touchedAbove = true;
                                } else if (pointerWithin(0, 121, sx - 22, 121 + sy - 74 - 121)) {
                                    touchedAboveLeft = true;
                                } else if (pointerWithin(0, sy - 74, 0 + sx - 22, sy - 74 + 74)) {
                                    touchedLeft = true;
                                } else if (pointerWithin(0, sy - 74 + 74, sx - 22, sy - 74 + 74 + 320 - sy - 74 + 74)) {
                                    touchedBelowLeft = true;
                                } else if (pointerWithin(sx - 22, sy - 74 + 74, sx - 22 + 44, sy - 74 + 74 + 320 - sy - 74 + 74)) {
                                    touchedBelow = true;
                                } else if (pointerWithin(sx - 22 + 44, sy - 74 + 74, sx - 22 + 44 + 240 - sx - 22 + 44, sy - 74 + 74 + 320 - sy - 74 + 74)) {
                                    touchedBelowRight = true;
                                } else {
                                    lastHitX = lastHitY = -1000;
                                }
                            } else {
                                lastHitX = lastHitY = -1000;
                                System.out.println("***************** NONE-NONE******************");
                            }
                        }
                    }
                    // In play modes 8 and 16, a tap on the attacked hoop fires key 0 through
                    // pressFireKey.
                    if (!GameCore.waitingForTap && (GameCore.playMode == 8 || GameCore.playMode == 16)) {
                        int hoopX;
                        if (GameCore.players[0].attackingRight) {
                            hoopX = GameObject.toScreenX(GameCore.hoops[1].posX);
                        } else {
                            hoopX = GameObject.toScreenX(GameCore.hoops[0].posX);
                        }
                        int hoopY;
                        if (GameCore.players[0].attackingRight) {
                            hoopY = GameObject.toScreenY(GameCore.hoops[1].posY - GameCore.hoops[1].posZ);
                        } else {
                            hoopY = GameObject.toScreenY(GameCore.hoops[0].posY - GameCore.hoops[0].posZ);
                        }
                        if (GameCore.playMode == 8) {
                            System.out.println(new StringBuffer().append("hoopX  ====  ").append(hoopX - 20).append(" ^^^ hoopY  =====  ").append(hoopY - 20).toString());
                            // The mode 8 hoop box runs from hoopX - 20 to hoopX + 40, 60 pixels
                            // each way.
                            if (pointerWithin(hoopX - 20, hoopY - 20, hoopX + 40, hoopY + 40)) {
                                pressFireKey(KEYCODE_KEYPAD_0);
                                break;
                            }
                        } else {
                            // State 115 shows the three-row choice list instead of court taps.
                            // State 116 ignores taps.
                            if (GameCore.players[0].state == 115) {
                                buildTripleRow();
                                findButtonAt(pointerX, pointerY);
                                break;
                            }
                            if (GameCore.players[0].state == 116) {
                                break;
                            }
                            if (pointerWithin(hoopX - 20, hoopY - 20, hoopX + 40 + 40, hoopY + 40 + 40)) {
                                pressFireKey(KEYCODE_KEYPAD_0);
                                break;
                            }
                            // returnCounter is only read and reset here. Holding a press anywhere
                            // below y 30 keeps returnPending set until the counter passes 5.
                            if (pressed && pointerWithin(0, 30, 240, 320)) {
                                if (returnCounter > 5) {
                                    returnCounter = 0;
                                    pressed = false;
                                    returnPending = false;
                                } else {
                                    returnPending = true;
                                }
                            }
                        }
                    }
                    break;
                }
                GameObject steeredPlayer;
                // Steering needs gameplay, a press that processTouch left unmapped, and a
                // character to steer.
                if (!isInGameplay() || !touchActive || (steeredPlayer = findTargetCharacter()) == null) {
                    break;
                }
                // steer towards the dragged position with the numeric keypad directions
                int key = -1;
                // Positions are divided by 256 with >> 8 before being compared with the screen
                // point plus camera offset.
                int objX = steeredPlayer.posX >> 8;
                int objY = steeredPlayer.posY >> 8;
                int screenX = eventX;
                int pointX = screenX + GameCore.cameraX;
                int screenY = eventY;
                int pointY = screenY + GameCore.cameraY;
                // A 5-pixel dead zone around the character on each axis. Example: character at
                // (100, 50) and point (110, 52) is right but within the vertical band, so key 6.
                if (pointX > objX + 5) {
                    if (pointY > objY + 5) {
                        key = KEYCODE_KEYPAD_9;
                    } else if (pointY < objY - 5) {
                        key = KEYCODE_KEYPAD_3;
                    } else {
                        key = KEYCODE_KEYPAD_6;
                    }
                } else if (pointX < objX - 5) {
                    if (pointY > objY + 5) {
                        key = KEYCODE_KEYPAD_7;
                    } else if (pointY < objY - 5) {
                        key = KEYCODE_KEYPAD_1;
                    } else {
                        key = KEYCODE_KEYPAD_4;
                    }
                } else if (pointY > objY + 5) {
                    key = KEYCODE_KEYPAD_8;
                } else if (pointY < objY - 5) {
                    key = KEYCODE_KEYPAD_2;
                }
                // The key changes only when the direction does. The old key is released before the
                // new one is pressed, so at most one steering key is held.
                if (key != heldKey) {
                    if (heldKey >= 0) {
                        gameCore.keyReleased(heldKey);
                    }
                    if (key >= 0) {
                        gameCore.keyPressed(key);
                    }
                    heldKey = key;
                }
                break;

            case 6:
                buildCaseMenu();
                findButtonAt(pointerX, pointerY);
                break;

            case 10:
                buildSecondaryMenus();
                findButtonAt(pointerX, pointerY);
                break;

            case 14:
                // A held arrow from handleTouch blocks row building, so the finger does not also
                // select a status row.
                if (handled) {
                    break;
                }
                buildStatusRow();
                findButtonAt(pointerX, pointerY);
                break;

            case 16:
                if (handled) {
                    break;
                }
                buildNineSlotMenu();
                findButtonAt(pointerX, pointerY);
                break;

            case 21:
                allocateButtons(2);
                addButton(40, 170, 165, 27, KEYCODE_KEYPAD_5);
                addButton(40, 197, 165, 27, KEYCODE_KEYPAD_5);
                findButtonAt(pointerX, pointerY);
                break;

            case 33:
                switch (GameCore.menuId) {
                    case 8:
                    case 13:
                        buildPrimaryMenu();
                        findButtonAt(pointerX, pointerY);
                        break;

                    case 23:
                        buildFiveRow();
                        findButtonAt(pointerX, pointerY);
                        break;

                    default:
                        break;
                }
                break;

            case 34:
                if (handled) {
                    break;
                }
                buildCountRow();
                findButtonAt(pointerX, pointerY);
                break;

            case 35:
                // Six rows from y 107 to 191, the area beside state 35's arrows.
                buildSixSlotRow(107);
                findButtonAt(pointerX, pointerY);
                break;

            case 36:
                switch (GameCore.menuId) {
                    case 8:
                        allocateButtons(2);
                        addButtonFull(36, 152, 165, 27, KEYCODE_KEYPAD_5, 101);
                        addButtonFull(36, 179, 165, 27, KEYCODE_KEYPAD_5, 101);
                        break;

                    case 24:
                        buildTwoRow();
                        break;

                    case 29:
                        buildThreeRow();
                        break;

                    default:
                        break;
                }
                findButtonAt(pointerX, pointerY);
                break;

            case 37:
                buildGrid();
                findButtonAt(pointerX, pointerY);
                break;

            case 38:
                buildCalendar();
                findButtonAt(pointerX, pointerY);
                break;

            case 43:
                // Only menu 40 rebuilds the list. Other menus are tested against whatever list was
                // last built.
                if (GameCore.menuId == 40) {
                    buildSixSlotRow(167);
                }
                findButtonAt(pointerX, pointerY);
                break;

            case 44:
                buildBottomItems();
                findButtonAt(pointerX, pointerY);
                break;

            case 45:
                boolean skipFlag = GameCore.progressFlags[43] == 0 && (GameCore.resultType == 3 || GameCore.resultType == 0);
                boolean showFlag = false;
                if ((GameCore.resultType == 3 || GameCore.resultType == 4) && !skipFlag) {
                    showFlag = true;
                }
                if (showFlag) {
                    allocateButtons(2);
                    addButtonFull(53, 240, 135, 28, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(53, 270, 135, 28, KEYCODE_KEYPAD_5, 101);
                }
                findButtonAt(pointerX, pointerY);
                break;

            case 49:
            case 50:
                // Two slots are always allocated, but they are filled only for state 50 with menu
                // 19 and state 49 with menu 54. Otherwise nothing matches.
                allocateButtons(2);
                if (GameCore.gameState == 50 && GameCore.menuId == 19) {
                    addButtonFull(0, 141, 165, 27, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(0, 172, 165, 27, KEYCODE_KEYPAD_5, 101);
                }
                if (GameCore.gameState == 49 && GameCore.menuId == 54) {
                    addButtonFull(0, 141, 225, 27, KEYCODE_KEYPAD_5, 101);
                    addButtonFull(0, 172, 225, 27, KEYCODE_KEYPAD_5, 101);
                }
                findButtonAt(pointerX, pointerY);
                break;

            default:
                break;
        }
    }

    /**
     * Unlike containsPoint, this takes right and bottom edges rather than a width and height. All
     * edges are inclusive.
     */
    public static boolean pointerWithin(int left, int top, int right, int bottom) {
        if (pointerX >= left && pointerX <= right && pointerY >= top && pointerY <= bottom) {
            return true;
        }
        return false;
    }

    /**
     * Valid indices are 0 through 19. The only caller passes scrollIndex - 1.
     */
    private static int rowOffset(int index) {
        int[] offsets;
        return (offsets = new int[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 5,
            35, 66, 97, 125, 156, 186, 217, 247, 278, 309
        })[index];
    }

    /**
     * Prefers the first of players 0 to 4 whose screen position equals the selected screen
     * position. Otherwise it takes the first player still in play. When selection is locked, the
     * fallback finds nothing and it returns null.
     */
    private static PlayerEntity findTargetCharacter() {
        for (int idx = 0; idx < 5; idx++) {
            PlayerEntity player;
            if (GameObject.toScreenX((player = GameCore.players[idx]).posX) == PlayerEntity.selectedScreenX && GameObject.toScreenY(player.posY) == PlayerEntity.selectedScreenY) {
                return player;
            }
        }

        for (int idx = 0; idx < 5; idx++) {
            PlayerEntity player;
            if (!(player = GameCore.players[idx]).isOutOfPlay() && !PlayerEntity.selectionLocked) {
                return player;
            }
        }
        return null;
    }

    /**
     * Team 0 searches players 0 to 4, team 1 searches 5 to 9, and any other value searches all
     * ten. The hit box is 30 wide, centred on the player, and 65 tall above the feet. For example,
     * a player at (200, 150) is hit by (210, 100).
     */
    private static PlayerEntity findCharacterAt(int x, int y, int team) {
        int lo;
        int hi;
        if (team == 0) {
            lo = 0;
            hi = 5;
        } else if (team == 1) {
            lo = 5;
            hi = 10;
        } else {
            lo = 0;
            hi = 10;
        }
        for (int idx = lo; idx < hi; idx++) {
            PlayerEntity player;
            int cx = (player = GameCore.players[idx]).posX >> 8;
            int cy = player.posY >> 8;
            if (x >= cx - 15 && x <= cx + 15 && y >= cy - 65 && y <= cy) {
                return player;
            }
        }
        return null;
    }

    /**
     * The matchPhase test is the same as matchPhase != 4.
     */
    private static boolean isInGameplay() {
        if (GameCore.gameState == 5 && (GameCore.matchPhase == 0 || GameCore.matchPhase != 4)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only during gameplay. A move only updates the world point. A release lets go of every
     * held key. A press chooses heldKey from who owns the ball and what was tapped, then presses
     * it.
     */
    private static void processTouch() {
        if (!isInGameplay()) {
            return;
        }
        int screenX = eventX;
        worldX = screenX + GameCore.cameraX;
        int screenY = eventY;
        worldY = screenY + GameCore.cameraY;
        if (touchPhase == 2) {
            return;
        }
        // A press clears touchActive first, and only the branches that find nothing to map set it
        // again.
        touchActive = false;
        if (touchPhase == 0) {
            if (heldKey >= 0) {
                gameCore.keyReleased(heldKey);
            }
            if (heldKeyAlt >= 0) {
                gameCore.keyReleased(heldKeyAlt);
            }
            heldKey = heldKeyAlt = -1;
            return;
        }
        GameObject ballOwner;
        // With no ball owner, tapping a team-0 player whose animation is 28 picks key 5.
        if ((ballOwner = GameCore.ball.ownerIndex == -1 ? null : GameCore.players[GameCore.ball.ownerIndex]) == null) {
            GameObject touched;
            if ((touched = findCharacterAt(worldX, worldY, 0)) != null && touched.animation == 28) {
                heldKey = KEYCODE_KEYPAD_5;
            }
        } else if (ballOwner.hasBall) {
            int tx = worldX;
            int ty = worldY;
            int cx = tx;
            // The hoop is at world x 633 or 85 depending on attack side, with a tap zone 40 wide
            // and y 90 to 130.
            int hoopX = GameCore.players[0].attackingRight ? 633 : 85;
            boolean nearHoop = cx >= hoopX - 20 && cx <= hoopX + 20 && ty >= 90 && ty <= 130;
            if (nearHoop) {
                heldKey = KEYCODE_KEYPAD_0;
            } else {
                GameObject tapped = findCharacterAt(worldX, worldY, 0);
                if (!PlayerEntity.targetMode) {
                    // This strip test uses screen coordinates, while the character tests here use
                    // world coordinates.
                    if (pointerWithin(PlayerEntity.targetX, 0, PlayerEntity.targetX + 35, 320)) {
                        heldKey = KEYCODE_KEYPAD_5;
                    } else {
                        touchActive = true;
                    }
                } else if (tapped != null && tapped.hasBall && tapped != ballOwner) {
                    lastSelectedId = tapped.playerId;
                    heldKey = KEYCODE_KEYPAD_5;
                } else if (tapped != null && tapped == ballOwner && tapped.animation == 10) {
                    heldKey = KEYCODE_KEYPAD_5;
                } else {
                    touchActive = true;
                }
            }
        } else {
            PlayerEntity touchedOwn;
            // Tapping the owner among players 5 to 9 picks key 0 when actionState is 9 or the
            // owner is off the ground (posZ above 0), and key 5 otherwise.
            if ((touchedOwn = findCharacterAt(worldX, worldY, 1)) != null && touchedOwn == ballOwner) {
                boolean inZone = false;
                if (hasTargetZone) {
                    int tx = worldX;
                    int ty = worldY;
                    inZone = tx >= zoneX && tx <= zoneX + zoneWidth && ty >= zoneY && ty <= zoneY + zoneHeight;
                }
                if (inZone) {
                    heldKey = KEYCODE_KEYPAD_0;
                }
                if (GameCore.actionState == 9) {
                    heldKey = KEYCODE_KEYPAD_0;
                } else {
                    heldKey = ballOwner.posZ > 0 ? KEYCODE_KEYPAD_0 : KEYCODE_KEYPAD_5;
                }
            } else {
                PlayerEntity target;
                if ((target = findCharacterAt(worldX, worldY, 0)) != null) {
                    PlayerEntity receiver = target;
                    int bonus = 0;
                    // The first of players 0 to 4 holding flag 2 or flag 131072 gives that flag to
                    // the tapped player, and its own flag moves to 4 or 262144.
                    for (int index = 0; index < 5; index++) {
                        PlayerEntity holder;
                        if ((holder = GameCore.players[index]).flags == 2) {
                            bonus = 2;
                            holder.flags = 4;
                            break;
                        }
                        if (holder.flags == 131072) {
                            bonus = 131072;
                            holder.flags = 262144;
                            break;
                        }
                    }
                    if (bonus != 0) {
                        receiver.flags = bonus;
                    }
                    heldKey = ballOwner.posZ > 0 ? KEYCODE_KEYPAD_0 : KEYCODE_KEYPAD_5;
                } else {
                    touchActive = true;
                }
            }
        }

        // The chosen key stays pressed until the next release event releases heldKey.
        if (heldKey >= 0) {
            gameCore.keyPressed(heldKey);
        }
    }
}
