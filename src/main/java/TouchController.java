/**
 * 触屏输入总管。
 *
<p/>负责把屏幕触点映射成虚拟键位（{@code keyButtons[i][4]} 是要喂给 GameEngine 的 keyCode），<br/>
并提供两套逻辑：<br/>
1. 菜单 Button 列表——按当前 gameState 选择布局，每帧由 {@link #updateButtons()} 重算 + 命中测试<br/>
2. 战斗触屏拖拽——按住 + 拖动 → 把触点相对当前单位的位置映射成 keypad 方向键（{@link #updateDragKeys()} 与 updateButtons 的 gameState 5 分支）
<p/>
坐标系：触点原始坐标先叠加 {@code GameEngine.scrollX/scrollY}（地图滚动偏移）得到 worldX/worldY，再参与战斗命中；菜单命中用原始 touchX/touchY。
 */
final class TouchController
{
    /**
     * Shared by every static method here: all key events from keypad rows, menu buttons and drag
     * input go through this instance. Constructing a second TouchController replaces it for all of
     * them.
     */
    private static GameEngine game;

    /**
     * Set to 2 on press, 1 on release and 0 on drag. Set to -1 once a key has fired, so later
     * frames do not fire the same touch again.
     */
    private static int touchState = -1;
    /**
     * Starts far off screen so no rectangle matches before the first touch, including keyButtons
     * rows whose corner is still -1. handleTouch parks the point at -3333 after firing for the
     * same reason.
     */
    private static int touchX = -9999;
    private static int touchY = -9999;
    /**
     * findButtonIndex confirms a kind-101 button only while this is 0, then resets it to 3. Within
     * this class it is only read and reset.
     */
    public static int repeatCounter = 3;
    /**
     * True only between a release and the next press or drag. It lets held keys (column 6 == 100)
     * and pressZeroKey send their keyReleased only once the finger is up.
     */
    private static boolean released = false;
    /**
     * True only right after a press; a drag clears it. The exit check in the playMode 16 branch of
     * updateButtons reads it.
     */
    private static boolean pressed = false;
    /**
     * Raised while a released kind-101 button waits for repeatCounter to reach 0; cleared when
     * that button finally fires.
     */
    public static boolean repeating = false;

    public static boolean showSoftKey = false;
    /**
     * With softKeyRight, decides in updateButtons whether rows 12 and 13 (bottom-left and
     * bottom-right corner zones) are enabled this frame.
     */
    public static boolean softKeyLeft = false;
    public static boolean softKeyRight = false;
    /**
     * Size of both soft-key corner zones. They are anchored to the bottom of a 348-pixel-high,
     * 240-pixel-wide area, e.g. height 20 puts them at y = 328.
     */
    public static int softKeyWidth = 0;
    public static int softKeyHeight = 0;
    /**
     * Capacity for the calendar grid in layoutCalendar. Day buttons beyond it are silently dropped
     * by queueButton.
     */
    public static int itemCount = 0;
    /**
     * Size of the panel button placed at (90, 300). It goes on row 4 (keyCode 52) in playMode 16
     * and on row 11 (keyCode 42) otherwise.
     */
    public static int panelWidth = 0;
    public static int panelHeight = 0;
    /**
     * Size of the row-10 button (keyCode 35) at (45, 300). It is shown in gameState 5 unless
     * playMode is 16 or 8.
     */
    public static int cameraWidth = 0;
    public static int cameraHeight = 0;
    /**
     * In aiming mode, decides whether a touch on the aim box sends 53 (then clears this flag) or
     * 48.
     */
    public static boolean fireRequested = false;
    /**
     * In gameState 38 subGameState 0, findButtonIndex passes scrollIndex - 1 to rowOffset to shift
     * hit positions. Values below 1 or above 20 make that lookup throw.
     */
    public static int scrollIndex = 0;
    /**
     * The aim box is given as corner plus width and height. updateDragKeys compares it against
     * world coordinates, and the playMode 16 branch of updateButtons against raw touch
     * coordinates.
     */
    public static boolean isAimingMode = false;
    public static int aimX = 0;
    public static int aimY = 0;
    public static int aimWidth = 0;
    public static int aimHeight = 0;

    /**
     * Last keyCode fired through a keypad row in handleTouch. Menu-list buttons do not update it.
     */
    public static int lastKeyCode = -1;

    // 每行：x, y, 宽, 高, keyCode, 是否启用, 100 = 按住不松开
    public static int[][] keyButtons = {
        {
            -1, -1, -1, -1, 48, 0, 0
        }, {
            -1, -1, -1, -1, 49, 0, 0
        }, {
            -1, -1, -1, -1, 50, 0, 0
        }, {
            -1, -1, -1, -1, 51, 0, 0
        }, {
            -1, -1, -1, -1, 52, 0, 0
        }, {
            -1, -1, -1, -1, 53, 0, 0
        }, {
            -1, -1, -1, -1, 54, 0, 0
        }, {
            -1, -1, -1, -1, 55, 0, 0
        }, {
            -1, -1, -1, -1, 56, 0, 0
        }, {
            -1, -1, -1, -1, 57, 0, 0
        }, {
            -1, -1, -1, -1, 35, 0, 0
        }, {
            -1, -1, -1, -1, 42, 0, 0
        }, {
            -1, -1, -1, -1, -6, 0, 0
        }, {
            -1, -1, -1, -1, -7, 0, 0
        }
    };
    /**
     * Menu hit list for the current frame. Layout methods rebuild it through allocButtons every
     * updateButtons pass. While it is null, queueButton ignores additions and findButtonIndex
     * reports no hit.
     */
    private static HitBox[] buttonList = null;
    /**
     * Capacity of buttonList as last allocated; queueButton stops adding once buttonCount reaches
     * it.
     */
    private static int buttonCapacity = 0;
    /**
     * Starts at -1 and becomes 0 on the first allocButtons or clearButtonList call.
     */
    private static int buttonCount = -1;

    /**
     * Stores the engine in a static field. Create the controller before any pointer event arrives,
     * or updateDragKeys and handleTouch have no target for key events.
     */
    public TouchController(GameEngine game)
    {
        TouchController.game = game;
    }

    /**
     * Each pointer handler follows the same order. It records the raw point and touchState for
     * updateButtons, forwards the point to PointerEvents, then stores eventX/eventY and touchPhase
     * before calling updateDragKeys, which reads them.
     */
    final void pointerPressed(int x, int y)
    {
        released = false;
        pressed = true;
        touchX = x;
        touchY = y;
        touchState = 2;
        PointerEvents.press(touchX, touchY);
        eventX = x;
        eventY = y;
        touchPhase = 1;
        // Combat key decisions happen here, inside the event itself, whereas menu hit testing
        // waits for the next updateButtons pass.
        updateDragKeys();
    }

    final void pointerReleased(int x, int y)
    {
        // After a release, held keypad rows and pressZeroKey may send keyReleased on the next
        // updateButtons pass.
        released = true;
        pressed = false;
        touchX = x;
        touchY = y;
        touchState = 1;
        PointerEvents.release(touchX, touchY);
        eventX = x;
        eventY = y;
        touchPhase = 0;
        // touchPhase 0 makes updateDragKeys release every key it was holding.
        updateDragKeys();
    }

    final void pointerDragged(int x, int y)
    {
        // A drag clears both flags, so a drag that follows a press does not count as a fresh press
        // in the exit check.
        released = false;
        pressed = false;
        touchX = x;
        touchY = y;
        touchState = 0;
        PointerEvents.drag(touchX, touchY);
        eventX = x;
        eventY = y;
        // Phase 2 makes updateDragKeys return early, so a drag never changes the held key there.
        // Direction keys are recomputed in updateButtons from eventX/eventY.
        touchPhase = 2;
        updateDragKeys();
    }

    /**
     * Column 5 is the enable flag; setButton and setHeldButton write 1 and clearButton writes 0.
     */
    private static boolean isButtonActive(int index)
    {
        if(keyButtons[index][5] > 0)
            return true;
        else
            return false;
    }

    /**
     * Leaves the rectangle in columns 0-3 untouched. A cleared row can still pass isButtonHit but
     * fails isButtonActive, so handleTouch ignores it.
     */
    private static void clearButton(int index)
    {
        keyButtons[index][5] = 0;
        keyButtons[index][6] = 0;
    }

    /**
     * Column 6 is always set to 100 here. handleTouch then sends only keyPressed, keeping the key
     * down, except in gameState 25 after the finger has lifted.
     */
    private static void setHeldButton(int index, int x, int y, int width, int height, int repeat)
    {
        keyButtons[index][0] = x;
        keyButtons[index][1] = y;
        keyButtons[index][2] = width;
        keyButtons[index][3] = height;
        keyButtons[index][5] = 1;
        keyButtons[index][6] = 100;
    }

    /**
     * Column 6 = 0 means handleTouch pairs every keyPressed with an immediate keyReleased: a tap.
     */
    private static void setButton(int index, int x, int y, int width, int height)
    {
        keyButtons[index][0] = x;
        keyButtons[index][1] = y;
        keyButtons[index][2] = width;
        keyButtons[index][3] = height;
        keyButtons[index][5] = 1;
        keyButtons[index][6] = 0;
    }

    /**
     * Both edges are inclusive, so a button at x = 56 with width 54 accepts x from 56 to 110: 55
     * columns, one more than its width.
     */
    private static boolean isButtonHit(int index, int x, int y)
    {
        if(x >= keyButtons[index][0] && x <= keyButtons[index][0] + keyButtons[index][2] && y >= keyButtons[index][1] && y <= keyButtons[index][1] + keyButtons[index][3])
            return true;
        else
            return false;
    }

    /**
     * Stops two rows short, so rows 12 and 13 (the soft-key corners) stay as they are.
     * updateButtons sets or clears those two on its own after its first switch.
     */
    private static void clearAllButtons()
    {
        for(int i = 0; i < keyButtons.length - 2; i++)
            clearButton(i);

    }

    /**
     * Walks all 14 rows. A row fires when it is enabled, contains (x, y), and either the finger
     * has just been lifted or gameState is 25, which fires on any phase. Firing disables every row
     * and parks the touch point, so later rows cannot match and the method returns false. It
     * returns true only when the point rests on an enabled row that did not fire, e.g. during a
     * press. States 14, 16 and 34 then skip their menu layout.
     */
    private static boolean handleTouch(int x, int y)
    {
        for(int k = 0; k < keyButtons.length; k++)
        {
            if( isButtonActive(k) && isButtonHit(k, x, y) && ( touchState == 1 || GameEngine.gameState == 25 ) )
            {
                int index = k;
                lastKeyCode = keyButtons[index][4];    //按下的按键
                game.keyPressed(keyButtons[index][4]);
                // Reads as (column 6 != 100) || (state 25 && released). Tap rows release at once;
                // held rows stay pressed, except in state 25 once the finger is up.
                if(keyButtons[index][6] != 100 || GameEngine.gameState == 25 && released)
                    game.keyReleased(keyButtons[index][4]);
                touchState = -1;
                // Clears all 14 rows, including the soft-key rows 12 and 13. The next
                // updateButtons pass re-enables whatever the current state needs.
                for(int i = 0; i < keyButtons.length; i++)
                    clearButton(i);

                touchState = -1;
                // Parks the point at -3333 so the menu hit test that follows in the same
                // updateButtons pass cannot also act on this touch.
                touchX = -3333;
                touchY = -3333;
            }
            else
            if(isButtonHit(k, x, y) && isButtonActive(k))
                return true;
        }

        return false;
    }

    /**
     * Replaces the whole list and resets the count. Every layout calls this each frame, so no
     * button carries over from one pass to the next.
     */
    private static void allocButtons(int capacity)
    {
        buttonList = new HitBox[capacity];
        buttonCapacity = capacity;
        buttonCount = 0;
    }

    /**
     * Disables menu hit testing until a layout allocates again. buttonCapacity keeps its old
     * value, but queueButton's null check still blocks additions.
     */
    private static void clearButtonList()
    {
        buttonList = null;
        buttonCount = 0;
    }

    /**
     * Kind -1 marks an ordinary button that findButtonIndex fires on the first release over an
     * already selected row.
     */
    private void addButton(int x, int y, int width, int height, int keyCode)
    {
        queueButton(x, y, width, height, keyCode, -1);
    }

    /**
     * Kind 101 makes findButtonIndex delay the key until repeatCounter reaches 0. Additions beyond
     * capacity, or without a list, are dropped silently rather than growing the array.
     */
    private static void queueButton(int x, int y, int width, int height, int keyCode, int kind)
    {
        if(buttonCount == buttonCapacity || buttonList == null)
        {
            return;
        } else
        {
            buttonList[buttonCount] = new HitBox(x, y, width, height, keyCode, kind);
            buttonCount++;
            return;
        }
    }

    /**
     * Sends only keyPressed; the engine receives no release from here. Dropping the list and
     * setting touchState to -1 keep the same touch from firing again in this or later frames.
     */
    private static void pressKeyAndReset(int keyCode)
    {
        game.keyPressed(keyCode);
        clearButtonList();
        touchState = -1;
    }

    /**
     * Always sends 48. It runs on every updateButtons pass while the touch lies in the target box,
     * so the press repeats each frame until the finger lifts; the release and the touch reset
     * happen only then.
     */
    private static void pressZeroKey(int keyCode)
    {
        game.keyPressed(48);
        if(released)
        {
            game.keyReleased(48);
            touchState = -1;
        }
    }

    /**
     * Only records the wish. updateButtons turns these flags into rows 12 and 13 after its first
     * switch.
     */
    private static void setSoftKeyFlags(boolean left, boolean right)
    {
        softKeyLeft = left;
        softKeyRight = right;
    }

    /**
     * Two stacked 161×27 kind-101 buttons at x = 38, y = 150 and 177, touching edge to edge. Both
     * send 53 after the repeat delay.
     */
    private void layoutPair()
    {
        allocButtons(2);
        queueButton(38, 150, 161, 27, 53, 101);
        queueButton(38, 177, 161, 27, 53, 101);
    }

    /**
     * Six 125×14 rows starting at top, with no gaps. For top = 107 they cover y from 107 to 191,
     * since the last row starts at 177.
     */
    private void layoutRowOfSix(int top)
    {
        allocButtons(6);
        for(int j = 0; j < 6; j++)
            addButton(0, top + j * 14, 125, 14, 53);

    }

    /**
     * Five rows, or four when GameEngine.shortMenu is set. They are spaced 32 apart (i << 5) but
     * 27 tall, leaving 5-pixel gaps, e.g. the fifth row starts at y = 254. Every row sends 52.
     */
    private void layoutRow()
    {
        byte count = !GameEngine.shortMenu ? ((byte) (5)) : ((byte) (4));
        allocButtons(count);
        for(int i = 0; i < count; i++)
        {
            boolean isShort = GameEngine.shortMenu;
            addButton(0, 126 + (i << 5), 240, 27, 52);
        }

    }

    /**
     * Four selectable rows at y = 103 + 28i with keyCode 0, plus a fifth at y = 209 that sends 53.
     * The selected row is narrowed to 120 wide, leaving x ≥ 120 to the held left/right rows 4 and
     * 6 that states 6 and 14 place at x = 120 and 205 on that same row.
     */
    private void layoutMenuBar()
    {
        allocButtons(5);
        for(int i = 0; i < 4; i++)
            if(i == GameEngine.selectedIndex)
                addButton(0, 103 + i * 28, 120, 26, 0);
            else
                addButton(0, 103 + i * 28, 240, 26, 0);

        addButton(0, 209, 240, 26, 53);
    }

    /**
     * Nine rows at y = 58 + 26i. The selected one is cut to 165 wide, matching the held arrows
     * that state 16 puts at x = 165 and 205, so a tap there adjusts the value instead of hitting
     * the row.
     */
    private void layoutNineBar()
    {
        allocButtons(9);
        for(int i = 0; i < 9; i++)
            if(i == GameEngine.selectedIndex)
                addButton(0, 58 + i * 26, 165, 26, 0);
            else
                addButton(0, 58 + i * 26, 240, 26, 0);

    }

    /**
     * Starts with an empty two-slot list. optionMode 0 and 1 fill it; mode 3 replaces it through
     * layoutMenuBar; any other mode leaves it empty, so findButtonIndex finds nothing.
     */
    private void layoutOptions()
    {
        allocButtons(2);
        switch(GameEngine.optionMode)
        {
        case 0:
            // Two immediate-fire rows at y = 140 and 171, 165 wide and sending 53, with a 4-pixel
            // gap between them.
            for(int i = 0; i < 2; i++)
                addButton(0, 140 + i * 31, 165, 27, 53);

            break;

        case 1:
            allocButtons(2);
            queueButton(40, 152, 165, 27, 53, 101);
            queueButton(40, 179, 165, 27, 53, 101);
            break;

        case 3:
            layoutMenuBar();
            break;
        }
    }

    /**
     * Two rows of three 53×53 cells. Columns start at x = 17, 91 and 165, and rows at y = 95 and
     * 158. List order is row-major, so the second-row middle cell is index 4.
     */
    private void layoutGrid3x2()
    {
        allocButtons(6);
        for(int i = 0; i < 2; i++)
        {
            for(int j = 0; j < 3; j++)
                addButton(17 + j * 74, 95 + i * 63, 53, 53, 53);

        }

    }

    /**
     * Every subGameState branch builds its own list. Any other value leaves last pass's list in
     * place, which findButtonIndex then tests.
     */
    private void layoutCalendar()
    {
        switch(GameEngine.subGameState)
        {
        case 1:
            allocButtons(2);
            addButton(40, 208, 165, 27, 53);
            addButton(40, 235, 165, 27, 53);
            break;

        case 7:
            allocButtons(2);
            queueButton(40, 152, 165, 27, 53, 101);
            queueButton(40, 179, 165, 27, 53, 101);
            break;

        case 5:
            allocButtons(2);
            queueButton(40, 152, 165, 27, 53, 101);
            queueButton(40, 179, 165, 27, 53, 101);
            break;

        case 0:
            // 按月份的起始列与天数排出 7 列的日期格
            allocButtons(itemCount);
            int i = 0;
            int j = 0;
            int k = 0;
            int year = GameEngine.dateComponent(GameEngine.selectedIndex, 2);
            // Month and year together index the per-month tables. For example, month component 2
            // in baseYear + 1 gives monthIndex 2 + 12 = 14.
            int monthIndex = GameEngine.dateComponent(GameEngine.selectedIndex, 0) + (year - GameEngine.baseYear) * 12;
            int day = GameEngine.dateComponent(GameEngine.selectedIndex, 1);
            byte startColumn = GameEngine.monthStartDays[monthIndex];
            for(int d = 0; d < GameEngine.monthLengths[monthIndex]; d++)
            {
                // Turns day slot d into an absolute day index by stepping from the selected day.
                // Days outside 0..lastDayIndex get no button, which shifts the list positions of
                // the later days.
                int dayIndex = GameEngine.selectedIndex + (d - day);
                if(dayIndex >= 0 && dayIndex <= GameEngine.lastDayIndex)
                    addButton(3 + (startColumn + d) % 7 * 34, 119 + (startColumn + d) / 7 * 28, 28, 25, 53);
            }

            break;
        }
    }

    /**
     * Builds a list only on menuScreen 46, with listLastIndex + 1 kind-101 rows at y = 113 + 34i.
     * On any other screen the previous pass's list stays in buttonList.
     */
    private void layoutBottomRow()
    {
        if(GameEngine.menuScreen == 46)
        {
            allocButtons(GameEngine.listLastIndex + 1);
            for(int i = 0; i < GameEngine.listLastIndex + 1; i++)
                queueButton(0, 113 + i * 34, 240, 27, 53, 101);

        }
    }

    /**
     * The screen checks are independent ifs, and each one that matches reallocates, so at most one
     * list survives.
     */
    private void layoutFlagButtons()
    {
        if(GameEngine.menuScreen == 9)
        {
            allocButtons(2);
            queueButton(0, 141, 165, 27, 53, 101);
            queueButton(0, 172, 165, 27, 53, 101);
        }
        if(GameEngine.menuScreen == 43)
        {
            allocButtons(8);
            for(int i = 0; i < 8; i++)
                addButton(0, 69 + i * 27, 240, 27, i >= GameEngine.unlockedCount ? 0 : 53);

        }
        if(GameEngine.menuScreen == 45)
        {
            // The row count comes from gameVars[14] + 1. Locked rows also get kind 0 instead of
            // 101, so they skip the repeat delay.
            int count = GameEngine.gameVars[14] + 1;
            allocButtons(count);
            for(int j = 0; j < count; j++)
                queueButton(0, 100 + j * 29, 227, 27, j >= GameEngine.unlockedCount ? 0 : 53, j >= GameEngine.unlockedCount ? 0 : 101);
        }
        if(GameEngine.menuScreen == 4)
        {
            allocButtons(6);
            for(int k = 0; k < 6; k++)
                addButton(0, 165 + k * 14, 125, 14, 0);

        }
    }

    /**
     * Five kind-101 rows, 155 wide, packed from y = 113 down to 248 with no gaps. All send 53.
     */
    private void layoutFiveRow()
    {
        allocButtons(5);
        for(int i = 0; i < 5; i++)
            queueButton(0, 113 + i * 27, 155, 27, 53, 101);

    }

    /**
     * Two rows at y = 130 and 157. The selected one is cut to 155 wide, leaving room for the
     * arrows that state 36 places at x = 155 and 220 on menuScreen 24.
     */
    private void layoutTwoSlots()
    {
        allocButtons(2);
        for(int i = 0; i < 2; i++)
            if(i == GameEngine.selectedIndex)
                addButton(0, 130 + i * 27, 155, 27, 0);
            else
                addButton(0, 130 + i * 27, 240, 27, 0);

    }

    /**
     * Two selectable rows at y = 121 and 148, with the selected one cut to 155, matching state
     * 36's arrows on screens other than 24. A third fixed kind-101 row at y = 175 fires 53 after
     * the repeat delay.
     */
    private void layoutThreeSlots()
    {
        allocButtons(3);
        for(int i = 0; i < 2; i++)
            if(i == GameEngine.selectedIndex)
                addButton(0, 121 + i * 27, 155, 27, 0);
            else
                addButton(0, 121 + i * 27, 240, 27, 0);

        queueButton(0, 175, 240, 27, 53, 101);
    }

    /**
     * Used in gameState 5 while unit 0 is in state 115. There, findButtonIndex writes hits to
     * GameEngine.modeSelection rather than selectedIndex.
     */
    private void layoutThreeAt200()
    {
        allocButtons(3);
        for(int i = 0; i < 3; i++)
            queueButton(20, 142 + i * 27, 200, 27, 53, 101);

    }

    /**
     * The first list entry containing the point wins. A press or drag only moves the selection. A
     * release confirms only if the hit row was already selected, so the first tap selects and a
     * second tap fires its keyCode. Kind 101 also waits for repeatCounter to be 0. Returns the hit
     * index (offset in state 38/0) or -1.
     */
    private int findButtonIndex(int x, int y)
    {
        int hitIndex = -1;
        if(buttonList == null)
            return -1;
        for(int l = 0; l < buttonCount; l++)
        {
            if(!buttonList[l].contains(x, y))
                continue;
            if(GameEngine.gameState == 38 && GameEngine.subGameState == 0)
                hitIndex = l + rowOffset(scrollIndex - 1);
            else
                hitIndex = l;
            break;
        }

        if(hitIndex >= 0)
        {
            switch(touchState)
            {
            // While a finger is down, the hit row becomes the selection so it can be highlighted
            // before confirming.
            case 2:
                if(GameEngine.gameState == 5 && GameEngine.playMode == 16)
                {
                    if(GameEngine.units[0].state == 115)
                        GameEngine.modeSelection = hitIndex;
                } else
                {
                    GameEngine.selectedIndex = hitIndex;
                }
                break;

            case 1:
                if(GameEngine.selectedIndex == hitIndex)
                    if(GameEngine.gameState == 38 && GameEngine.subGameState == 0)
                        pressKeyAndReset(buttonList[hitIndex - rowOffset(scrollIndex - 1)].keyCode);
                    else
                    if(buttonList[hitIndex].kind == 101)
                    {
                        // Marks a pending confirm. The key fires, and the counter returns to 3,
                        // only on a pass where repeatCounter is already 0.
                        repeating = true;
                        if(repeatCounter == 0)
                        {
                            pressKeyAndReset(buttonList[hitIndex].keyCode);
                            repeating = false;
                            repeatCounter = 3;
                        }
                    } else
                    {
                        pressKeyAndReset(buttonList[hitIndex].keyCode);
                    }
                // A release also moves the selection to the hit row. This is what makes a first
                // tap on an unselected row act as "select".
                if(GameEngine.gameState == 5 && GameEngine.playMode == 16)
                {
                    if(GameEngine.units[0].state == 115)
                        GameEngine.modeSelection = hitIndex;
                } else
                {
                    GameEngine.selectedIndex = hitIndex;
                }
                break;

            case 0:
                if(GameEngine.gameState == 5 && GameEngine.playMode == 16)
                {
                    if(GameEngine.units[0].state == 115)
                        GameEngine.modeSelection = hitIndex;
                } else
                {
                    GameEngine.selectedIndex = hitIndex;
                }
                break;

            default:
                break;
            }
            return hitIndex;
        } else
        {
            return hitIndex;
        }
    }

    /**
     * Runs once per frame in three steps. First it places keypad rows and soft-key flags for the
     * current gameState. Then it enables the soft-key corner rows and lets handleTouch fire any
     * keypad row under the touch. Finally it rebuilds the menu list for the state and hit-tests
     * it. handleTouch must come before the list step, because it parks the touch point after
     * firing.
     */
    public final void updateButtons()
    {
        new StringBuffer().append("s_iGameState = ").append(GameEngine.gameState).toString();
        new StringBuffer().append("s_isubGameState = ").append(GameEngine.subGameState).toString();
        // First pass: keypad rows only. Rows set in earlier states are not cleared here, except
        // through clearAllButtons or a firing touch.
        switch(GameEngine.gameState)
        {
        case 3:
        case 51:
            if(GameEngine.menuScreen != 13)
            {
                // Rows 2 and 8 (keyCodes 50 and 56) act as up and down buttons at y = 112 and 277.
                // menuScreen 13 disables all keypad rows instead.
                setButton(2, 56, 112, 54, 27);
                setButton(8, 56, 277, 54, 27);
            } else
            {
                clearAllButtons();
            }
            setSoftKeyFlags(false, false);
            break;

        case 4:
            // A full-screen 240×348 tap zone on row 5 (keyCode 53), so touching anywhere confirms.
            setButton(5, 0, 0, 240, 348);
            break;

        case 5: //主游戏循环
            // Combat uses keypad rows and drag input only, so any menu list from the previous
            // state is dropped first.
            clearButtonList();
            // With overlayState 4, only the right soft key is offered and the rest of the combat
            // layout is skipped.
            if(GameEngine.overlayState != 0 && GameEngine.overlayState == 4)
            {
                setSoftKeyFlags(false, true);
                break;
            }
            // While unit 0 is in state 115, both soft keys are hidden. The second switch then
            // shows the three-row mode menu.
            if(GameEngine.units[0].state == 115)
            {
                showSoftKey = false;
                setSoftKeyFlags(false, false);
                break;
            }
            // The panel tap sends 52 in playMode 16 and 42 otherwise. The other row is cleared so
            // both cannot sit in the same spot.
            if(GameEngine.playMode == 16)
            {
                clearButton(11);
                setButton(4, 90, 300, panelWidth, panelHeight);
            } else
            {
                clearButton(4);
                setButton(11, 90, 300, panelWidth, panelHeight);
                if(GameEngine.playMode != 8)
                    setButton(10, 45, 300, cameraWidth, cameraHeight);
            }
            // A held 40×40 zone centred on the cursor, sending 48. For a cursor at (120, 200) it
            // spans 100..140 by 180..220.
            if(GameEngine.cursorVisible)
                setHeldButton(0, GameEngine.cursorX - 20, GameEngine.cursorY - 20, 40, 40, 100);
            else
                clearButton(0);
            if(GameEngine.tapAnywhere)
                setButton(5, 0, 0, 240, 348);
            // A shown message allows only the right soft key. playModes 32 and 16 get both. All
            // other modes get only the left one.
            if(GameEngine.messageShown)
                setSoftKeyFlags(false, true);
            else
            if(GameEngine.playMode == 32 || GameEngine.playMode == 16)
            {
                if(GameEngine.playMode == 16 && GameEngine.units[0].state == 116)
                    showSoftKey = false;
                else
                    showSoftKey = true;
                setSoftKeyFlags(true, true);
            } else
            {
                setSoftKeyFlags(true, false);
            }
            break;

        case 6:
            // optionMode 2 uses fixed 24×30 arrow taps at both screen edges.
            if(GameEngine.optionMode == 2)
            {
                setButton(4, 2, 100, 24, 30);
                setButton(6, 214, 100, 24, 30);
            }
            // Index 4 is the fifth, confirm-only row of layoutMenuBar, so it gets no arrows. For
            // selectedIndex 2 the arrows sit at y = 159, to the right of the 120-wide selected
            // row.
            if(GameEngine.optionMode == 3 && GameEngine.selectedIndex >= 0 && GameEngine.selectedIndex != 4)
            {
                setHeldButton(4, 120, 103 + GameEngine.selectedIndex * 28, 45, 26, 100);
                setHeldButton(6, 205, 103 + GameEngine.selectedIndex * 28, 45, 26, 100);
            }
            if(GameEngine.optionMode == 0)
                setSoftKeyFlags(false, true);
            else
            if(GameEngine.optionMode == 1)
                setSoftKeyFlags(false, false);
            else
                setSoftKeyFlags(true, true);
            break;

        case 9:
            // Four direction taps plus row 11 (keyCode 42). Soft keys depend on whether
            // statFromState is non-zero.
            setButton(4, 90, 136, 30, 15);
            setButton(6, 208, 136, 30, 15);
            setButton(2, 213, 154, 26, 28);
            setButton(8, 213, 256, 26, 28);
            setButton(11, 44, 285, 54, 18);
            (new StringBuffer()).append("s_game.s_statFromState   ==   ").append(GameEngine.statFromState).toString();
            if(GameEngine.statFromState != 0)
            {
                clearButton(5);
                showSoftKey = false;
                setSoftKeyFlags(true, false);
            } else
            {
                setSoftKeyFlags(false, true);
            }
            break;

        case 10:
            if(GameEngine.menuScreen == 4)
            {
                // Only menuScreen 4 gets direction buttons. Screens 9, 45 and 43 get the right
                // soft key alone.
                setButton(4, 1, 88, 25, 25);
                setButton(6, 214, 88, 25, 25);
                setButton(2, 51, 138, 30, 25);
                setButton(8, 51, 261, 30, 25);
                setSoftKeyFlags(true, true);
            }
            if(GameEngine.menuScreen == 9 || GameEngine.menuScreen == 45 || GameEngine.menuScreen == 43)
                setSoftKeyFlags(false, true);
            break;

        case 14:
            // Same held-arrow geometry as optionMode 3 in state 6, matching layoutMenuBar's rows.
            if(GameEngine.selectedIndex >= 0 && GameEngine.selectedIndex != 4)
            {
                setHeldButton(4, 120, 103 + GameEngine.selectedIndex * 28, 45, 26, 100);
                setHeldButton(6, 205, 103 + GameEngine.selectedIndex * 28, 45, 26, 100);
            }
            setSoftKeyFlags(true, true);
            break;

        case 16:
            if(GameEngine.selectedIndex >= 0)
            {
                // Held arrows on the selected row of layoutNineBar, e.g. selectedIndex 3 puts them
                // at y = 136.
                setHeldButton(4, 165, 58 + GameEngine.selectedIndex * 26, 40, 26, 100);
                setHeldButton(6, 205, 58 + GameEngine.selectedIndex * 26, 40, 26, 100);
            }
            setSoftKeyFlags(false, true);
            break;

        case 17:
            // The up/down pair and the large 113×200 side panel mirror each other. The panel is
            // row 6 (key 54) in the left layout and row 4 (key 52) in the right one.
            if(GameEngine.leftLayout)
            {
                setButton(2, 29, 25, 50, 40);
                setButton(8, 29, 252, 50, 40);
                setButton(6, 119, 50, 113, 200);
            } else
            {
                setButton(2, 158, 25, 50, 40);
                setButton(8, 158, 252, 50, 40);
                setButton(4, 7, 50, 113, 200);
            }
            // The left soft key appears only once currentChoice differs from savedChoice.
            if(GameEngine.currentChoice != GameEngine.savedChoice)
                setSoftKeyFlags(true, true);
            else
                setSoftKeyFlags(false, true);
            break;

        case 21:
            setSoftKeyFlags(false, false);
            break;

        case 22:
            // Held up/down zones. The state also suppresses showSoftKey and offers only the left
            // soft key.
            setHeldButton(2, 106, 62, 35, 25, 100);
            setHeldButton(8, 106, 253, 35, 25, 100);
            showSoftKey = false;
            setSoftKeyFlags(true, false);
            break;

        case 25:
            // handleTouch treats state 25 specially: it fires on any phase and releases this held
            // key only after the finger lifts.
            setHeldButton(8, 98, 252, 43, 35, 100);
            setSoftKeyFlags(false, true);
            break;

        case 26:
            // No break, so state 26 falls into 49/50 and also gets only the right soft key.
            setButton(4, 68, 297, 40, 30);
            setButton(6, 132, 297, 40, 30);
        case 49:
        case 50:
            setSoftKeyFlags(false, true);
            break;

        case 29:
            // Full-screen row-5 tap, as in state 4.
            setButton(5, 0, 0, 240, 348);
            break;

        case 33:
            // Screens 8 and 13 disable every keypad row so that only layoutPair's list responds.
            switch(GameEngine.menuScreen)
            {
            case 8:
            case 13:
                clearAllButtons();
                setSoftKeyFlags(false, false);
                break;

            case 22:
                setButton(4, 68, 297, 40, 30);
                setButton(6, 132, 297, 40, 30);
                setSoftKeyFlags(false, true);
                break;

            case 23:
                setButton(2, 32, 79, 54, 27);
                setButton(8, 32, 253, 54, 27);
                setSoftKeyFlags(false, false);
                break;

            default:
                break;
            }
            break;

        case 34:
            setSoftKeyFlags(true, false);
            break;

        case 35:
            // Four direction taps with no gaps relative to the six-row list from
            // layoutRowOfSix(107).
            setButton(2, 45, 66, 44, 30);
            setButton(8, 45, 199, 44, 30);
            setButton(4, 0, 225, 30, 30);
            setButton(6, 82, 225, 30, 30);
            showSoftKey = false;
            setSoftKeyFlags(true, false);
            break;

        case 36:
            // Arrows follow the selected row of layoutTwoSlots (y base 130, menuScreen 24) or
            // layoutThreeSlots (base 121). They are limited to indexes 0 and 1, the two selectable
            // rows.
            if(GameEngine.menuScreen != 8 && GameEngine.selectedIndex >= 0 && GameEngine.selectedIndex <= 1)
            {
                setButton(4, 155, (GameEngine.menuScreen != 24 ? 121 : 130) + GameEngine.selectedIndex * 27, 35, 27);
                setButton(6, 220, (GameEngine.menuScreen != 24 ? 121 : 130) + GameEngine.selectedIndex * 27, 35, 27);
            }
            setSoftKeyFlags(false, true);
            break;

        case 37:
            // A 35×70 corner zone on row 10 sends keyCode 35.
            setButton(10, 0, 0, 35, 70);
            setSoftKeyFlags(false, true);
            break;

        case 38:
            switch(GameEngine.subGameState)
            {
            case 1:
                setSoftKeyFlags(false, true);
                break;

            case 0:
                // Held rows 1 and 3 (keyCodes 49 and 51) at the top page the calendar.
                // findButtonIndex's scroll offset applies only in this subGameState.
                setHeldButton(1, 30, 74, 30, 30, 100);
                setHeldButton(3, 179, 74, 30, 30, 100);
                setSoftKeyFlags(false, true);
                break;

            case 3:
                setHeldButton(2, 106, 62, 35, 25, 100);
                setHeldButton(8, 106, 253, 35, 25, 100);
                setSoftKeyFlags(false, true);
                break;

            case 4:
                setHeldButton(2, 106, 62, 35, 25, 100);
                setHeldButton(8, 106, 253, 35, 25, 100);
                setSoftKeyFlags(true, false);
                break;

            case 5:
                setSoftKeyFlags(false, false);
                break;
            }
            break;

        case 39:
            // Held 50×25 left/right zones. The soft-key side depends on previousState.
            setHeldButton(4, 1, 64, 50, 25, 100);
            setHeldButton(6, 189, 64, 50, 25, 100);
            if(GameEngine.previousState == 33)
                setSoftKeyFlags(false, true);
            else
                setSoftKeyFlags(true, false);
            break;

        case 42:
            setHeldButton(4, 1, 109, 35, 25, 100);
            setHeldButton(6, 204, 109, 35, 25, 100);
            setSoftKeyFlags(false, true);
            break;

        case 43:
            // menuScreen 40 adds up/down buttons and moves left/right lower to sit around the
            // six-row list built in the second switch.
            if(GameEngine.menuScreen != 40)
            {
                setButton(4, 7, 41, 41, 27);
                setButton(6, 194, 41, 41, 27);
            } else
            {
                setButton(4, 2, 79, 27, 27);
                setButton(6, 211, 79, 27, 27);
                setButton(2, 52, 140, 29, 23);
                setButton(8, 52, 262, 29, 23);
            }
            if(GameEngine.listMode != 2)
                setSoftKeyFlags(false, true);
            else
                setSoftKeyFlags(true, false);
            break;

        case 44:
            // Held arrows only on menuScreen 47. The soft-key choice depends on which state came
            // before.
            if(GameEngine.menuScreen == 47)
            {
                setHeldButton(4, 0, 178, 30, 35, 100);
                setHeldButton(6, 210, 178, 30, 35, 100);
            }
            if(GameEngine.previousState == 46 || GameEngine.previousState == 33 || GameEngine.previousState == 47)
                setSoftKeyFlags(false, true);
            else
                setSoftKeyFlags(true, true);
            break;

        case 45:
            boolean unlockPending;
            // The result choice is shown for resultType 3 or 4, unless resultType 3 or 0 still has
            // gameVars[43] == 0. The second switch repeats this test to decide whether to build
            // the two choice buttons.
            if(GameEngine.gameVars[43] == 0 && (GameEngine.resultType == 3 || GameEngine.resultType == 0))
                unlockPending = true;
            else
                unlockPending = false;
            boolean choiceShown = false;
            if((GameEngine.resultType == 3 || GameEngine.resultType == 4) && !unlockPending)
                choiceShown = true;
            if(choiceShown)
                setSoftKeyFlags(false, false);
            else
                setSoftKeyFlags(true, false);
            showSoftKey = false;
            break;
        }
        // Either branch leaves row 12 enabled exactly when softKeyLeft is set. With showSoftKey
        // set but no left key, the flag is also dropped.
        if(showSoftKey)
        {
            if(softKeyLeft)
                setHeldButton(12, 0, 348 - softKeyHeight, softKeyWidth, softKeyHeight, 100);
            else
            {
                clearButton(12);
                showSoftKey = false;
            }
        } else
        if(softKeyLeft)
            setHeldButton(12, 0, 348 - softKeyHeight, softKeyWidth, softKeyHeight, 100);
        else
            clearButton(12);
        // The right soft key is a held zone flush with the bottom-right corner, starting at x =
        // 240 - softKeyWidth.
        if(softKeyRight)
            setHeldButton(13, 240 - softKeyWidth, 348 - softKeyHeight, softKeyWidth, softKeyHeight, 100);
        else
            clearButton(13);
        // Must run after all keypad rows are placed and before the menu layouts. Its true result
        // tells states 14, 16 and 34 that the finger rests on a keypad row.
        boolean touchHandled = handleTouch(touchX, touchY);
        // Second pass: rebuilds the menu list for the state and hit-tests the current touch.
        // States missing here keep whatever list they had, and no hit test runs.
        switch(GameEngine.gameState)
        {
        case 2:
        case 51:
            layoutPair();
            findButtonIndex(touchX, touchY);
            break;

        case 3:
            if(GameEngine.menuScreen == 13)
            {
                layoutPair();
            } else
            {
                // Five kind-101 rows at y = 149 + 31i, 155 wide. menuScreen 13 uses the two-row
                // pair instead.
                allocButtons(5);
                queueButton(0, 149, 155, 27, 53, 101);
                queueButton(0, 180, 155, 27, 53, 101);
                queueButton(0, 211, 155, 27, 53, 101);
                queueButton(0, 242, 155, 27, 53, 101);
                queueButton(0, 273, 155, 27, 53, 101);
            }
            findButtonIndex(touchX, touchY);
            break;

        case 5: //主游戏循环
            // playMode 16 handling ends with the break below, so only other play modes reach the
            // drag-direction code that follows.
            if(GameEngine.playMode == 16)
            {
                if(!GameEngine.tapAnywhere && (GameEngine.playMode == 1 || GameEngine.playMode == 2 || GameEngine.playMode == 4 || GameEngine.playMode == 32))
                {
                    if(isAimingMode)
                    {
                        if(isTouchInside(aimX, aimY, aimX + aimWidth, aimY + aimHeight))
                            if(!fireRequested)
                                game.keyPressed(48);
                            else
                            {
                                game.keyPressed(53);
                                fireRequested = false;
                            }
                    } else
                    if(!released && !isTouchInside(90, 300, 90 + panelWidth, 300 + panelHeight) && !isTouchInside(aimX, aimY, aimX + aimWidth, aimY + aimHeight))
                    {
                        // The zone checks need a positive drag start; otherwise the start is reset
                        // to -1000.
                        if(dragStartX > 0 && dragStartY > 0)
                        {
                            int targetX = GameEngine.units[0].sidesSwapped ? Actor.toScreenX(GameEngine.targets[1].posX) : Actor.toScreenX(GameEngine.targets[0].posX);
                            int targetY = GameEngine.units[0].sidesSwapped ? Actor.toScreenY(GameEngine.targets[1].posY - GameEngine.targets[1].height) : Actor.toScreenY(GameEngine.targets[0].posY - GameEngine.targets[0].height);
                            boolean targetHit;
                            if(GameEngine.units[0].sidesSwapped)
                            {
                                if(isTouchInside(targetX - 35, targetY - 25, targetX + 70, targetY + 50))
                                {
                                    pressZeroKey(48);
                                    targetHit = true;
                                } else
                                {
                                    targetHit = false;
                                }
                            } else
                            if(isTouchInside(targetX - 35, targetY - 25, targetX + 70, targetY + 50))
                            {
                                pressZeroKey(48);
                                targetHit = true;
                            } else
                            {
                                targetHit = false;
                            }
                            if(targetHit)
                                return;

                            // A tap on the box (a full-height column when it is not attached)
                            // sends 53. The box is then moved to -100 so it cannot be hit again.
                            if(PlayerUnit.boxX >= 0 && PlayerUnit.boxY >= 0)
                            {
                                boolean boxHit;
                                // boxAttached 为 false 时按整列 (y=0..348) 判定，否则按 (boxX, boxY-74) 处的命中盒判定
                                if(!PlayerUnit.boxAttached)
                                    boxHit = new HitBox(PlayerUnit.boxX, 0, PlayerUnit.boxX + 35, 348, 0)
                                            .contains(touchX, touchY);
                                else
                                    boxHit = new HitBox(PlayerUnit.boxX - 22, PlayerUnit.boxY - 74, 44, 74, 0)
                                            .contains(touchX, touchY);
                                if(boxHit)
                                {
                                    game.keyPressed(53);
                                    PlayerUnit.boxX = -100;
                                    PlayerUnit.boxY = -100;
                                }
                            }

                            if(new HitBox(PlayerUnit.altMarkerX - 22, PlayerUnit.altMarkerY - 74, 44, 74, 0).contains(touchX, touchY)
                                    || new HitBox(PlayerUnit.markerX - 22, PlayerUnit.markerY - 74, 44, 74, 0).contains(touchX, touchY))
                            {
                                if(PlayerUnit.targetIndex > 0)
                                {
                                    // With suppressFire set, a marker tap always sends 53 and
                                    // clears the flag.
                                    if(!suppressFire)
                                    {
                                        // 4/24/25/15 类单位发 48，其余发 53
                                        int kind = GameEngine.units[PlayerUnit.targetIndex].kind;
                                        if(kind != 4 && kind != 24 && kind != 25 && kind != 15)
                                            game.keyPressed(53);
                                        else
                                            game.keyPressed(48);
                                    } else
                                    {
                                        game.keyPressed(53);
                                        suppressFire = false;
                                    }
                                }
                            }
                            if(isTouchInside(PlayerUnit.markerX - 22 + 44, PlayerUnit.markerY - 74, PlayerUnit.markerX - 22 + 44 + 240 - PlayerUnit.markerX - 22 + 44, PlayerUnit.markerY - 74 + 74))
                                touchedRight = true;
                            else
                            if(isTouchInside(PlayerUnit.markerX - 22 + 44, 121, PlayerUnit.markerX - 22 + 44 + 240 - PlayerUnit.markerX - 22 + 44, 121 + PlayerUnit.markerY - 74 - 121))
                                touchedAboveRight = true;
                            else
                            if(isTouchInside(PlayerUnit.markerX - 22, 121, PlayerUnit.markerX - 22 + 44, 121 + PlayerUnit.markerY - 74 - 121))
                                touchedAbove = true;
                            else
                            if(isTouchInside(0, 121, PlayerUnit.markerX - 22, 121 + PlayerUnit.markerY - 74 - 121))
                                touchedAboveLeft = true;
                            else
                            if(isTouchInside(0, PlayerUnit.markerY - 74, 0 + PlayerUnit.markerX - 22, PlayerUnit.markerY - 74 + 74))
                                touchedLeft = true;
                            else
                            if(isTouchInside(0, PlayerUnit.markerY - 74 + 74, PlayerUnit.markerX - 22, PlayerUnit.markerY - 74 + 74 + 348 - PlayerUnit.markerY - 74 + 74))
                                touchedBelowLeft = true;
                            else
                            if(isTouchInside(PlayerUnit.markerX - 22, PlayerUnit.markerY - 74 + 74, PlayerUnit.markerX - 22 + 44, PlayerUnit.markerY - 74 + 74 + 348 - PlayerUnit.markerY - 74 + 74))
                                touchedBelow = true;
                            else
                            if(isTouchInside(PlayerUnit.markerX - 22 + 44, PlayerUnit.markerY - 74 + 74, PlayerUnit.markerX - 22 + 44 + 240 - PlayerUnit.markerX - 22 + 44, PlayerUnit.markerY - 74 + 74 + 348 - PlayerUnit.markerY - 74 + 74))
                                touchedBelowRight = true;
                            else
                            {
                                // No direction zone matched, so the drag start is reset to the
                                // sentinel.
                                dragStartX = -1000;
                                dragStartY = -1000;
                            }
                        } else
                        {
                            dragStartX = -1000;
                            dragStartY = -1000;
                        }
                    }
                }
                if(!GameEngine.tapAnywhere && (GameEngine.playMode == 8 || GameEngine.playMode == 16))
                {
                    // The target is taken from targets[1] when unit 0 has its sides swapped, else
                    // targets[0], and converted to screen coordinates.
                    int targetX = GameEngine.units[0].sidesSwapped ? Actor.toScreenX(GameEngine.targets[1].posX) : Actor.toScreenX(GameEngine.targets[0].posX);
                    int targetY = GameEngine.units[0].sidesSwapped ? Actor.toScreenY(GameEngine.targets[1].posY - GameEngine.targets[1].height) : Actor.toScreenY(GameEngine.targets[0].posY - GameEngine.targets[0].height);
                    if(GameEngine.playMode == 8)
                    {
                        // isTouchInside takes corners, so this box runs from targetX - 20 to
                        // targetX + 40: 60 pixels wide.
                        if(isTouchInside(targetX - 20, targetY - 20, targetX + 40, targetY + 40))
                        {
                            pressZeroKey(48);
                            break;
                        }
                    } else
                    {
                        if(GameEngine.units[0].state == 115)
                        {
                            // Shows the three mode rows and hit-tests them; findButtonIndex writes
                            // the hit to modeSelection.
                            layoutThreeAt200();
                            findButtonIndex(touchX, touchY);
                            break;
                        }
                        if(GameEngine.units[0].state != 116)
                        {
                            // Here the box runs from targetX - 20 to targetX + 80. For targetX =
                            // 100 that is x from 80 to 180.
                            if(isTouchInside(targetX - 20, targetY - 20, targetX + 40 + 40, targetY + 40 + 40))
                            {
                                pressZeroKey(48);
                                break;
                            }
                            // A press anywhere on screen marks an exit as pending. Once
                            // exitCounter exceeds 5, the next press clears all exit state instead.
                            if(pressed && isTouchInside(0, 0, 240, 348))
                            {
                                if(exitCounter > 5)
                                {
                                    pressed = false;
                                    exitPending = false;
                                    exitCounter = 0;
                                    break;
                                }
                                exitPending = true;
                            }
                        }
                    }
                }
                break;
            }
            // 拖动中：按触点相对当前单位的方位按住对应的方向键（49-57）
            Actor unit;
            // dragActive is set only by updateDragKeys on a press that hit nothing else. The
            // direction key is therefore chosen here from the latest eventX/eventY.
            if(isPlaying() && dragActive && (unit = findActiveUnit()) != null)
            {
                int key = -1;
                // Shifting right by 8 treats positions as fixed point with 8 fractional bits, e.g.
                // posX 25600 becomes 100.
                int unitX = unit.posX >> 8;
                int unitY = unit.posY >> 8;
                int pointX = eventX + GameEngine.scrollX;
                int pointY = eventY + GameEngine.scrollY;
                // A ±5 pixel dead zone around the unit. For a unit at (100, 200), a point at (110,
                // 190) is right (110 > 105) and up (190 < 195), giving 51, the top-right key of a
                // phone keypad. A point within 5 pixels on both axes leaves key at -1.
                if(pointX > unitX + 5)
                {
                    if(pointY > unitY + 5)
                        key = 57;
                    else
                    if(pointY < unitY - 5)
                        key = 51;
                    else
                        key = 54;
                } else
                if(pointX < unitX - 5)
                {
                    if(pointY > unitY + 5)
                        key = 55;
                    else
                    if(pointY < unitY - 5)
                        key = 49;
                    else
                        key = 52;
                } else
                if(pointY > unitY + 5)
                    key = 56;
                else
                if(pointY < unitY - 5)
                    key = 50;
                // Sends events only on change, releasing the old direction before pressing the new
                // one. heldKey is shared with updateDragKeys, which releases it when the finger
                // lifts.
                if(key != heldKey)
                {
                    if(heldKey >= 0)
                        game.keyReleased(heldKey);
                    if(key >= 0)
                        game.keyPressed(key);
                    heldKey = key;
                }
            }
            break;

        case 6:
            layoutOptions();
            findButtonIndex(touchX, touchY);
            break;

        case 10:
            layoutFlagButtons();
            findButtonIndex(touchX, touchY);
            break;

        case 14:
            // Skipped while the finger rests on a keypad row, so the menu does not react to the
            // same touch.
            if(!touchHandled)
            {
                layoutMenuBar();
                findButtonIndex(touchX, touchY);
            }
            break;

        case 16:
            if(!touchHandled)
            {
                layoutNineBar();
                findButtonIndex(touchX, touchY);
            }
            break;

        case 21:
            // Two immediate-fire rows at y = 170 and 197, each sending 53.
            allocButtons(2);
            addButton(40, 170, 165, 27, 53);
            addButton(40, 197, 165, 27, 53);
            findButtonIndex(touchX, touchY);
            break;

        case 33:
            switch(GameEngine.menuScreen)
            {
            case 8:
            case 13:
                layoutPair();
                findButtonIndex(touchX, touchY);
                break;

            case 23:
                layoutFiveRow();
                findButtonIndex(touchX, touchY);
                break;

            default:
                break;
            }
            break;

        case 34:
            if(!touchHandled)
            {
                layoutRow();
                findButtonIndex(touchX, touchY);
            }
            break;

        case 35:
            layoutRowOfSix(107);
            findButtonIndex(touchX, touchY);
            break;

        case 36:
            // menuScreen 8 gets two kind-101 rows at x = 36. Other screens fall to default and
            // keep last pass's list, and that list is still hit-tested.
            switch(GameEngine.menuScreen)
            {
            case 8:
                allocButtons(2);
                queueButton(36, 152, 165, 27, 53, 101);
                queueButton(36, 179, 165, 27, 53, 101);
                break;

            case 24:
                layoutTwoSlots();
                break;

            case 29:
                layoutThreeSlots();
                break;

            default:
                break;
            }
            findButtonIndex(touchX, touchY);
            break;

        case 37:
            layoutGrid3x2();
            findButtonIndex(touchX, touchY);
            break;

        case 38:
            layoutCalendar();
            findButtonIndex(touchX, touchY);
            break;

        case 43:
            // Only menuScreen 40 rebuilds the list. The six rows there start at y = 167, below the
            // arrows placed in the first switch.
            if(GameEngine.menuScreen == 40)
                layoutRowOfSix(167);
            findButtonIndex(touchX, touchY);
            break;

        case 44:
            layoutBottomRow();
            findButtonIndex(touchX, touchY);
            break;

        case 45:
            boolean unlockPending;
            if(GameEngine.gameVars[43] == 0 && (GameEngine.resultType == 3 || GameEngine.resultType == 0))
                unlockPending = true;
            else
                unlockPending = false;
            boolean choiceShown = false;
            if((GameEngine.resultType == 3 || GameEngine.resultType == 4) && !unlockPending)
                choiceShown = true;
            // Two kind-101 rows at y = 240 and 270, built only when the result choice is shown.
            // Otherwise the previous list, if any, is tested.
            if(choiceShown)
            {
                allocButtons(2);
                queueButton(53, 240, 135, 28, 53, 101);
                queueButton(53, 270, 135, 28, 53, 101);
            }
            findButtonIndex(touchX, touchY);
            break;

        case 49:
        case 50:
            allocButtons(2);
            // Both cases allocate two slots, but rows are added only for state 50 on screen 19 or
            // state 49 on screen 54. Any other combination gives an empty list that matches
            // nothing.
            if(GameEngine.gameState == 50 && GameEngine.menuScreen == 19)
            {
                queueButton(0, 141, 165, 27, 53, 101);
                queueButton(0, 172, 165, 27, 53, 101);
            }
            if(GameEngine.gameState == 49 && GameEngine.menuScreen == 54)
            {
                queueButton(0, 141, 225, 27, 53, 101);
                queueButton(0, 172, 225, 27, 53, 101);
            }
            findButtonIndex(touchX, touchY);
            break;

        default:
            break;
        }
    }

    /**
     * Takes corner coordinates rather than a width and height, unlike keyButtons and HitBox. All
     * four edges are inclusive, and only the raw touchX/touchY are tested.
     */
    public static boolean isTouchInside(int left, int top, int right, int bottom)
    {
        if(touchX >= left && touchX <= right && touchY >= top && touchY <= bottom)
            return true;
        else
            return false;
    }

    // gameState 38 子状态 0 时，命中的按钮下标要加上的偏移
    private static int rowOffset(int row)
    {
        int offsets[] = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 
            35, 66, 97, 125, 156, 186, 217, 247, 278, 309
        };
        // scrollIndex - 1 must be 0..19, or this indexing throws.
        return offsets[row];
    }

    // ---------------------------------------------------------------------
    //  拖拽战斗用到的状态
    // ---------------------------------------------------------------------
    private static int dragStartX = -1000;
    /**
     * -1000 acts as "no drag start". The zone tests in updateButtons run only while both
     * coordinates are positive.
     */
    private static int dragStartY = -1000;
    /**
     * One of these is set when the touch lands in the matching zone around the marker in the
     * playMode 16 branch of updateButtons.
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
     * When set, a marker tap sends 53 regardless of the target's kind, and the flag is cleared.
     */
    static boolean suppressFire = false;
    /**
     * exitPending is raised by a press in the playMode 16 branch. Once exitCounter exceeds 5, a
     * press clears both it and the counter.
     */
    static boolean exitPending = false;
    static int exitCounter = 0;
    /**
     * Raw coordinates of the last pointer event. Both updateDragKeys and the drag-direction code
     * add the scroll offset to them.
     */
    private static int eventX;
    private static int eventY;
    /**
     * eventX/eventY plus the scroll offset, recomputed on every pointer event while playing. They
     * are compared with unit positions shifted by 8.
     */
    private static int worldX;
    private static int worldY;
    // 1 = 按下, 0 = 松开, 2 = 拖动
    private static int touchPhase;
    /**
     * The key currently held through touch, or -1. It is set by updateDragKeys and by the
     * drag-direction code, and released when the finger lifts.
     */
    private static int heldKey = -1;
    /**
     * Released together with heldKey on lift and then reset to -1.
     */
    private static int extraHeldKey = -1;
    /**
     * Records which controllable unit other than the current one was tapped, just before 53 is
     * held.
     */
    static int targetUnitId;
    /**
     * Reset on every press and release. It is true only when a press hit none of the special
     * targets, which lets drags steer in updateButtons.
     */
    private static boolean dragActive;

    /**
     * 找出触屏操作的单位：先找位于标记处的单位，其次是当前控制的单位，否则取第一个可用单位。
     */
    private static PlayerUnit findActiveUnit()
    {
        // Exact match of the first five units' screen positions against the marker. The first
        // match wins, even if that unit is unavailable.
        for(int i = 0; i < 5; i++)
            if(Actor.toScreenX(GameEngine.units[i].posX) == PlayerUnit.markerX && Actor.toScreenY(GameEngine.units[i].posY) == PlayerUnit.markerY)
                return GameEngine.units[i];

        // Uses the current unit if it is controllable. Otherwise it takes the first of units 0..4
        // that is not unavailable, and only while PlayerUnit.locked is false; if locked, the
        // result is null.
        PlayerUnit current = getCurrentUnit();
        boolean searchFree;
        if(current == null || !current.controllable)
            searchFree = true;
        else
            searchFree = false;
        if(!searchFree)
            return current;

        for (int i = 0; i < 5; i++)
            if (!GameEngine.units[i].isUnavailable() && !PlayerUnit.locked)
                return GameEngine.units[i];

        return null;
    }

    /**
     * selectedUnit -1 means no current unit, and the result is null.
     */
    private static PlayerUnit getCurrentUnit()
    {
        if(GameEngine.control.selectedUnit == -1)
            return null;
        else
            return GameEngine.units[GameEngine.control.selectedUnit];
    }

    // group: 0 = 前 5 个单位, 1 = 后 5 个单位, 其他 = 全部
    private static PlayerUnit findUnitAt(int x, int y, int group)
    {
        // Group 0 covers units 0..4, group 1 units 5..9, and anything else units 0..9. The first
        // unit whose box contains the point is returned.
        int from;
        int to;
        if(group == 0)
        {
            from = 0;
            to = 5;
        } else
        if(group == 1)
        {
            from = 5;
            to = 10;
        } else
        {
            from = 0;
            to = 10;
        }
        for(int i = from; i < to; i++)
        {
            PlayerUnit unit = GameEngine.units[i];
            int unitX = unit.posX >> 8;
            int unitY = unit.posY >> 8;
            // The box runs from 15 left to 15 right of the unit's x and from 65 above down to its
            // y, so the position acts as the bottom edge. For posX 25600 (x = 100), x from 85 to
            // 115 matches.
            if(x >= unitX - 15 && x <= unitX + 15 && y >= unitY - 65 && y <= unitY)
                return unit;
        }

        return null;
    }

    private static boolean isPlaying()
    {
        // Since overlayState 0 already differs from 4, this is true exactly when gameState is 5
        // and overlayState is not 4.
        if(GameEngine.gameState == 5 && (GameEngine.overlayState == 0 || GameEngine.overlayState != 4))
            return true;
        return false;
    }

    /**
     * 战斗主界面触屏键位产生器：按下时按命中目标决定要按住的键（48 / 53），
     * 未命中时开启拖动方向键；松开时释放所有按住的键。
     */
    private static void updateDragKeys()
    {
        // Outside combat, pointer events change no held keys.
        if(!isPlaying())
            return;
        // World coordinates are refreshed even for drags, before the phase check that ends drag
        // handling here.
        worldX = eventX + GameEngine.scrollX;
        worldY = eventY + GameEngine.scrollY;
        if(touchPhase == 2)
            return;
        // Each press or release starts with drag steering off. Only the fallback cases below turn
        // it back on.
        dragActive = false;
        // On lift, both held keys are released and forgotten, ending any hold begun by a press or
        // steered by dragging.
        if(touchPhase == 0)
        {
            if(heldKey >= 0)
                game.keyReleased(heldKey);
            if(extraHeldKey >= 0)
                game.keyReleased(extraHeldKey);
            heldKey = -1;
            extraHeldKey = -1;
            return;
        }
        Actor unit;
        // With no current unit, a press on a kind-28 unit among units 0..4 holds 53. Anything else
        // holds nothing.
        if((unit = getCurrentUnit()) == null)
        {
            Actor hit;
            if((hit = findUnitAt(worldX, worldY, 0)) != null && hit.kind == 28)
                heldKey = 53;
        } else
        if(unit.controllable)
        {
            // The goal zone is 41 pixels wide around world x 633 (sides swapped) or 85, and spans
            // y from 90 to 130. For 85 that accepts x from 65 to 105, and holds 48.
            int goalX = GameEngine.units[0].sidesSwapped ? 633 : 85;
            if(worldX >= goalX - 20 && worldX <= goalX + 20 && worldY >= 90 && worldY <= 130)
            {
                heldKey = 48;
            } else
            {
                Actor hit = findUnitAt(worldX, worldY, 0);
                if(!PlayerUnit.boxAttached)
                {
                    // When the box is not attached, this tests raw touch coordinates against a
                    // full-height column 36 pixels wide. A miss switches to drag steering.
                    if (isTouchInside(PlayerUnit.boxX, 0, PlayerUnit.boxX + 35, 348))
                        heldKey = 53;
                    else
                        dragActive = true;
                } else
                if (hit != null && hit.controllable && hit != unit)
                {
                    targetUnitId = hit.unitId;
                    heldKey = 53;
                } else
                if (hit != null && hit == unit && hit.kind == 10)
                    heldKey = 53;
                else
                    dragActive = true;
            }
        } else
        {
            PlayerUnit hit;
            // A current unit that is not controllable is looked for among units 5..9. A tap on it
            // selects the key below.
            if((hit = findUnitAt(worldX, worldY, 1)) != null && hit == unit)
            {
                if(isAimingMode)
                {
                    if(worldX >= aimX && worldX <= aimX + aimWidth && worldY >= aimY && worldY <= aimY + aimHeight)
                        heldKey = 48;
                }
                // actionState 9 forces 48; otherwise 48 is held while the unit's height is above
                // 0, and 53 at 0 or below.
                if(GameEngine.actionState == 9)
                    heldKey = 48;
                else
                    heldKey = unit.height > 0 ? 48 : 53;
            } else
            {
                PlayerUnit touched;
                if((touched = findUnitAt(worldX, worldY, 0)) != null)
                {
                    // 把另一单位上的标记转到被点中的单位上
                    int newFlags = 0;
                    // Scans units 0..4 and stops at the first holding flag value 2 or 0x20000.
                    // That unit becomes 4 or 0x40000, and the touched unit takes the old value. If
                    // the touched unit was the holder, it ends up with the old value again.
                    for(int i = 0; i < 5; i++)
                    {
                        PlayerUnit other;
                        if((other = GameEngine.units[i]).flags == 2)
                        {
                            newFlags = 2;
                            other.flags = 4;
                            break;
                        }
                        if(other.flags == 0x20000)
                        {
                            newFlags = 0x20000;
                            other.flags = 0x40000;
                            break;
                        }
                    }

                    if(newFlags != 0)
                        touched.flags = newFlags;
                    heldKey = unit.height > 0 ? 48 : 53;
                } else
                {
                    dragActive = true;
                }
            }
        }
        // Presses whichever key was chosen. heldKey is not cleared at the start of a press, so a
        // value left from an earlier touch that was never released is pressed again.
        if(heldKey >= 0)
            game.keyPressed(heldKey);
    }

}
