// Touch input overlay: turns taps and drags into virtual key presses for the current screen
final class TouchKeyOverlay {
	/**
	 * Owner that receives every synthetic key event. It is static, so the static helpers can reach
	 * it, and each new instance replaces it. A pointer event or button press arriving before any
	 * instance is built dereferences null.
	 */
	private static Game game;

	/**
	 * Set by the three pointer handlers. It is reset to -1 once a press has been turned into a
	 * key, so the same touch is not replayed on the next updateButtons call.
	 */
	private static int pressedState = -1; // 0 = released, 1 = pressed, 2 = dragged, -1 = handled
	/**
	 * Starts far off screen so no rectangle matches before the first touch. handleTouchButtons
	 * moves it to -3333 after a press, and updateButtons case 0 moves it to -999.
	 */
	private static int touchX = -9999;
	private static int touchY = -9999;
	
	/**
	 * selectButtonAt fires a 101-flagged row only when this reaches 0, and then restores it to 3.
	 * Nothing in this class lowers it.
	 */
	public static int holdCounter = 3;   // countdown for buttons flagged 101
	private static boolean isPressed = false;      // is pointer down?
	private static boolean isDragActive = false;      // dragging?
	/**
	 * Raised by selectButtonAt when a 101-flagged row is tapped again but holdCounter is not yet
	 * 0. It is cleared when the key finally fires.
	 */
	public static boolean fireHeld = false;   // waiting for the hold countdown
	public static boolean softKeyOnTop = false;   // left soft key drawn at the top of the screen
	public static boolean leftPanelVisible = false;   // left soft key shown
	public static boolean rightPanelVisible = false;   // right soft key shown
	/**
	 * Soft key size used for table rows 12 and 13 at the end of the first switch in updateButtons.
	 */
	public static int panelWidth = 0;   // soft key width
	public static int panelHeight = 0;   // soft key height
	/**
	 * Capacity that buildCalendarKeys allocates for the day grid; days beyond it are dropped by
	 * addButtonWithKey.
	 */
	public static int rowCount = 0;
	/**
	 * Sizes table row 4 or 11 on screenState 5. The same rectangle at (0, 590) is excluded from
	 * the movement branch.
	 */
	public static int bottomBarWidth = 0;   // bottom bar width
	public static int bottomBarHeight = 0;   // bottom bar height
	/**
	 * Size of table row 10, which is placed at (300, 0) on screenState 5 when gameMode is not 8.
	 */
	public static int cameraWidth = 0;   // width of button 10
	public static int cameraHeight = 0;   // height of button 10
	/**
	 * In the aim branch a tap on the aim rectangle sends '5' instead of '0' while this is set, and
	 * clears it.
	 */
	public static boolean fireRequested = false;
	/**
	 * On screenState 38 phase 0, selectButtonAt reads rowOffset(scrollIndex - 1), so this must
	 * stay within 1..20.
	 */
	public static int scrollIndex = 0;
	
	/**
	 * While set, a touch inside the aim rectangle below is checked in updateButtons and
	 * updateTouchState.
	 */
	public static boolean isAimingMode = false;
	/**
	 * Aim rectangle is stored as origin plus size, unlike the left/top/right/bottom arguments of
	 * containsPoint.
	 */
	public static int aimX = 0; // aim button rectangle
	public static int aimY = 0;
	public static int aimWidth = 0;
	public static int aimHeight = 0;
	/**
	 * Records the code of the last fixed-table row pressed; the list path does not update it.
	 */
	public static int lastPressedKey = -1; // last pressed key code
	// per row: x, y, width, height, key code, active flag, hold flag (100 = keep pressed)
	public static int[][] buttonTable = {
			{-1, -1, -1, -1, 48, 0, 0},     // 48=key '0'
			{-1, -1, -1, -1, 49, 0, 0},
			{-1, -1, -1, -1, 50, 0, 0},
			{-1, -1, -1, -1, 51, 0, 0},
			{-1, -1, -1, -1, 52, 0, 0},
			{-1, -1, -1, -1, 53, 0, 0},     // 53=key '5'
			{-1, -1, -1, -1, 54, 0, 0},
			{-1, -1, -1, -1, 55, 0, 0},     // 55=key '7'
			{-1, -1, -1, -1, 56, 0, 0},     // 56=key '8'
			{-1, -1, -1, -1, 57, 0, 0},     // 57=key '9'
			{-1, -1, -1, -1, 35, 0, 0},     // 35=key '#'
			{-1, -1, -1, -1, 42, 0, 0},     // 42=key '*'
			{-1, -1, -1, -1, -6, 0, 0},     // -6=left soft key
			{-1, -1, -1, -1, -7, 0, 0}};    // -7=right soft key

	/**
	 * Per-screen list of tap rectangles, rebuilt on every updateButtons call by the build methods.
	 * A list index doubles as the menu row index that becomes Game.cursor.
	 */
	private static HitRect[] buttonList = null;
	private static int buttonCapacity = 0;
	/**
	 * Slots filled so far; addButtonWithKey stops at buttonCapacity.
	 */
	private static int buttonCount = -1;
	/**
	 * The pivot-zone checks on screenState 5 run only while both values are positive. This class
	 * only ever assigns -1000.
	 */
	private static int pendingX = -1000;
	private static int pendingY = -1000;

	// tap-zone direction flags (8 zones around the pivot)
	static boolean touchedAbove = false;
	/**
	 * Set by the first matching zone test around Unit.pivotX/pivotY in updateButtons; this class
	 * does not clear them.
	 */
	static boolean touchedBelow = false;
	static boolean touchedLeft = false;
	static boolean touchedRight = false;
	static boolean touchedAboveLeft = false;
	static boolean touchedAboveRight = false;
	static boolean touchedBelowLeft = false;
	static boolean touchedBelowRight = false;
	/**
	 * When set, a fire tap sends '5' whatever the target type, and the flag is dropped.
	 */
	static boolean suppressFire = false;
	
	/**
	 * Raised when a drag covers the 360x640 screen on screenState 5 mode 16. Once frameCounter
	 * exceeds 5, this flag, isDragActive and the counter are all reset.
	 */
	static boolean awaitingHoop = false;
	static int frameCounter = 0;
	private static int eventX, eventY;   // last touch position
	private static int worldX, worldY;     // last touch position in world coordinates
	/**
	 * Lets updateTouchState tell a press (release both held keys), a drag (pick a key) and a
	 * release (no action) apart.
	 */
	private static int touchMode;        // 0=pressed, 1=dragged, 2=released
	/**
	 * Key currently kept down by updateTouchState or the steering code. A new key is only pressed
	 * after this one is released.
	 */
	private static int heldKey = -1;       // currently held key code
	private static int secondHeldKey = -1; // second held key
	static int touchedOwnerIndex;       // owner index of the tapped friendly unit
	/**
	 * Set by updateTouchState when a drag lands on nothing it can act on. updateButtons then
	 * steers toward findActiveUnit with the keypad.
	 */
	private static boolean dragActive; // drag steers toward the nearest unit
	
	/**
	 * Storing the owner statically means only the most recent overlay's Game gets key events.
	 */
	public TouchKeyOverlay(Game owner) {
		game = owner;
	}

	/**
	 * The three pointer handlers share one shape: record the point, set pressedState, notify
	 * Renderer, then let updateTouchState map the touch in world coordinates. A drag clears
	 * isPressed, so pressButton and tapZeroKey do not send their releases.
	 */
	final void onPointerDragged(int x, int y) {
		isPressed = false;
		isDragActive = true;
		touchX = x;
		touchY = y;
		
		pressedState = 2;
		Renderer.dragAt(touchX, touchY);
		
		eventX = x;
		eventY = y;
		touchMode = 1;
		updateTouchState();
	}

	/**
	 * isPressed true is what lets pressButton release a held row on screen 25, and lets tapZeroKey
	 * release '0'.
	 */
	final void onPointerPressed(int x, int y) {	
		isPressed = true;;
		isDragActive = false;
		
		touchX = x;
		touchY = y;
		pressedState = 1;
		Renderer.pressAt(touchX, touchY);
		
		eventX = x;
		eventY = y;
		touchMode = 0;
		updateTouchState();
	}

	/**
	 * Only the flags and coordinates change here. updateTouchState ignores mode 2, so held keys
	 * stay down until the next press.
	 */
	final void onPointerReleased(int x, int y) {
		isPressed = false;
		isDragActive = false;
		touchX = x;
		touchY = y;
		pressedState = 0;
		Renderer.releaseAt(touchX, touchY);
		eventX = x;
		eventY = y;
		touchMode = 2;
		updateTouchState();
	}

	// Virtual key table management
	private static boolean isButtonActive(int id) {
		// Column 5 is the active flag; rows start at 0 and become active only through
		// setHeldButton or setButtonStatic.
		return buttonTable[id][5]>0;
	}

	/**
	 * Coordinates are left in place. A cleared row can still satisfy isInsideButton, which is why
	 * callers test isButtonActive too.
	 */
	private static void clearButton(int id) {
		buttonTable[id][5] = 0;
		buttonTable[id][6] = 0;
		return;
	}

	/**
	 * The key argument is not written, so the row keeps its code from the table. A hold flag of
	 * 100 makes pressButton skip the release on most screens.
	 */
	private static void setHeldButton(int id, int x, int y, int width, int height, int key) {
		buttonTable[id][0] = x;
		buttonTable[id][1] = y;
		buttonTable[id][2] = width;
		buttonTable[id][3] = height;
		buttonTable[id][5] = 1;
		buttonTable[id][6] = 100;
		return;
	}

	/**
	 * Same as setHeldButton but with hold flag 0, so pressButton sends press and release together.
	 */
	private static void setButtonStatic(int id, int x, int y, int width, int height) {
		buttonTable[id][0] = x;
		buttonTable[id][1] = y;
		buttonTable[id][2] = width;
		buttonTable[id][3] = height;
		buttonTable[id][5] = 1;
		buttonTable[id][6] = 0; 
		return;
	}

	/**
	 * Edges are inclusive: a row at x 142 with width 70 matches x 142..212, which is 71 pixels.
	 * Untouched rows keep -1 coordinates, giving the empty range -1..-2.
	 */
	private static boolean isInsideButton(int id, int x, int y) {
		return x>=(buttonTable[id][0])&&x<=(buttonTable[id][0]+buttonTable[id][2])&&y>=(buttonTable[id][1]) &&
				y<=(buttonTable[id][1]+buttonTable[id][3])?true:false;
	}

	/**
	 * Sends the row's code, then a release unless the row is held (flag 100). On screen 25 a held
	 * row is released anyway while the pointer is down. For example, row 13 (-7) with screenState
	 * 25 and isPressed true gets press and release.
	 */
	private static void pressButton(int id) {
		lastPressedKey = buttonTable[id][4];
		game.keyPressed(buttonTable[id][4]);
		if (buttonTable[id][6] != 100||((Game.screenState== 25&&isPressed))) 
			game.keyReleased(buttonTable[id][4]);
		pressedState = -1;
		return;
	}

	/**
	 * Deactivates all 14 rows, including the soft keys.
	 */
	private static void clearAllButtons() {
		for (var i = 0; i < buttonTable.length; i++) {
			clearButton(i);
		}
		return;
	}

	/**
	 * length minus 2 leaves rows 12 and 13, the soft keys, active.
	 */
	private static void clearButtonsExceptLast() {
		for(int i = 0; i < buttonTable.length-2; i++){
			clearButton(i);
		}
		return;
	}

	/**
	 * Checks the fixed table before the per-screen list. On a fresh press inside an active row, it
	 * fires that row, clears the table, and parks the touch at -3333 so later rows and
	 * selectButtonAt miss it. It returns true only when the point rests on an active row without a
	 * fresh press, such as a drag or release over it.
	 */
	private static boolean handleTouchButtons(int x, int y) {
		// Screen 25 uses only the right soft key and row 8 instead of scanning the table.
		if (Game.screenState == 25) {
			if (isButtonActive(13) && isInsideButton(13, x, y)&&pressedState == 1){
				pressButton(13);//this is for soft key buttons
            }
			else pressButton(8);
        }		
		else
			for(int i = 0; i < buttonTable.length; i++){
				// pressedState 1 means a new press not yet consumed. After pressButton it is -1,
				// so a row is fired once per touch.
				if (isButtonActive(i) && isInsideButton(i, x, y)&&pressedState == 1){
					pressButton(i);
					clearAllButtons();
					pressedState = -1;
					touchX = -3333;
					touchY = -3333;
					}
				else if(isInsideButton(i, x, y)&&isButtonActive(i)){
					return true;
				}

			}		
	// Also reached after a press, because the loop runs on with the parked coordinates.
	return false;
	
	}

	// Hit-rectangle list for the current screen
	private static void allocateButtons(int capacity) {
		// Each call replaces the previous list. updateButtons calls a builder every frame, so
		// stale rectangles do not survive a screen change.
		buttonList = new HitRect[capacity];
		buttonCapacity = capacity;
		buttonCount = 0;
	}

	/**
	 * With a null list, addButtonWithKey and selectButtonAt do nothing until the next
	 * allocateButtons.
	 */
	private static void clearButtonList() {
		buttonList = null;
		buttonCount = 0;
	}

	/**
	 * Rows added this way carry flags -1, so selectButtonAt fires them without the hold countdown.
	 */
	private void addButton(int x, int y, int width, int height, int key) {
		addButtonWithKey(x, y, width, height, key, -1);
	}
	/**
	 * Extra rows past capacity are dropped silently. Each builder must allocate at least as many
	 * slots as it adds, for example 5 for buildFourKeys' four rows plus one.
	 */
	private static void addButtonWithKey(int x, int y, int width, int height, int key, int flags) {
		if (buttonCount == buttonCapacity || buttonList == null) {
			return;
		} else {
			buttonList[buttonCount] = new HitRect(x, y, width, height, key, flags);
			buttonCount++;
		}
	}

	/**
	 * Sends only a press. Clearing the list and pressedState keeps the same tap from firing again
	 * on the next frame.
	 */
	private static void pressKeyAndClear(int key) {
		game.keyPressed(key);
		clearButtonList();
		pressedState = -1;
	}

	/**
	 * Always sends '0' (48) whatever key is passed. The release and the reset of pressedState
	 * happen only while the pointer is still down.
	 */
	private static void tapZeroKey(int key) {
		game.keyPressed(48);
		if (isPressed) {
			game.keyReleased(48);
			pressedState = -1;
		}
	}

	// Soft key visibility
	private static void setSoftKeyFlags(boolean left, boolean right) {
		// Only records visibility; rows 12 and 13 are placed from these flags after the first
		// switch in updateButtons.
		leftPanelVisible = left;
		rightPanelVisible = right;
	}

	// Per-screen button layouts
	private void buildTwoRowKeys() {
		// Two stacked 246x51 rows at y 260 and 315, both '5' with flag 101, so a second tap must
		// also wait for holdCounter to reach 0.
		allocateButtons(2);
		addButtonWithKey(57, 260, 246, 51, 53, 101);
		addButtonWithKey(57, 315, 246, 51, 53, 101);
	}

	/**
	 * Six 26-pixel rows from top down; with top 124 the last row spans y 254..280.
	 */
	private void buildRowKeys(int top) {
		allocateButtons(6);

		for(int i = 0; i < 6; ++i) {
			addButton(0, top + i * 26, 212, 26, 53);
		}

	}

	/**
	 * Four rows when Game.paused, else five, spaced 56 pixels from y 176, all sending 52.
	 */
	private void buildFourOrFiveKeys() {
		int count;
		if (Game.paused) {
			count = 4;
		} else {
			count = 5;
		}

		allocateButtons(count);

		for(int i = 0; i < count; i++){
			boolean pausedNow = Game.paused;
			addButton(0, 176 + i * 56, 360, 51, 52);
		}
		
		return;

	}

	/**
	 * Four menu rows spaced 55 from y 164, plus a fifth '5' row at y 384 (164 + 4 * 55). The
	 * cursor row is only 184 wide, leaving room for the table arrow rows 4 and 6 at x 184 and 315
	 * that updateButtons places on the same y.
	 */
	private void buildFourKeys() {
		allocateButtons(5);

		for(int i = 0; i < 4; i++){
			if (i == Game.cursor) {
				addButton(0, 164 + i * 55, 184, 51, 0);
			} else {
				addButton(0, 164 + i * 55, 360, 51, 0);
			}

		}
		addButton(0, 384, 360, 51, 53);
		return;

	}

	/**
	 * Five rows spaced 55 from y 184. The cursor row is cut to 200 wide to match the arrow rows
	 * that screenState 16 puts at x 200 and 310.
	 */
	private void buildFiveKeys() {
		allocateButtons(5);

		for(int i = 0; i < 5; i++){
			if (i == Game.cursor) {
				addButton(0, 184 + i * 55, 200, 51, 0);
			} else {
				addButton(0, 184 + i * 55, 360, 51, 0);
			}

		}
		return;

	}

	/**
	 * Picks a layout from Game.timer. Timer 1 allocates again and adds hold rows. Timer 3 hands
	 * over to buildFourKeys, which allocates its own five slots. Timer 2 and other values leave an
	 * empty two-slot list, so no tap selects anything.
	 */
	private void buildTransitionKeys() {
		allocateButtons(2);
		switch(Game.timer) {
		case 0:
			for(int i = 0; i < 2; i++){
				addButton(67, 270 + i * 55, 246, 51, 53);
			}
			break;
		case 1:
			allocateButtons(2);
			addButtonWithKey(57, 258, 246, 51, 53, 101);
			addButtonWithKey(57, 309, 246, 51, 53, 101);
			return;
		case 2:
		default:
			break;
		case 3:
			buildFourKeys();
		}
		return;

	}

	/**
	 * Two rows of three 105-pixel squares at x 20, 130, 240 and y 192, 337; a tap in row r, column
	 * c gets list index r * 3 + c.
	 */
	private void buildGridKeys() {
		allocateButtons(6);

		for(int r = 0; r < 2; r++){
			for(int c = 0; c < 3; c++){
				addButton(20 + c * 110, 192 + r * 145, 105, 105, 53);
			}
		}
		return;

	}

	/**
	 * Phase 0 lays out a month grid. Each day d goes to column (firstWeekday + d) % 7 and row
	 * (firstWeekday + d) / 7, with 50 and 53 pixel pitch. For example, firstWeekday 3 and d 5 give
	 * column 1, row 1, so the cell is at (60, 233). Phases 2, 3, 4 and 6 allocate nothing and keep
	 * the list built last.
	 */
	private void buildCalendarKeys() {
		switch(Game.menuPhase) {
		case 0:
			allocateButtons(rowCount);
			int row = 0;
			int column = 0;
			int slot = 0;

			int year = Game.getDatePart(Game.cursor, 2);
			int monthIndex = Game.getDatePart(Game.cursor, 0) + (year - Game.pageNumber) * 12;
			int day = Game.getDatePart(Game.cursor, 1);
			byte firstWeekday = Game.cardPages[monthIndex];

			// Days whose index Game.cursor + (d - day) falls outside 0..Game.lastPage are skipped,
			// so list slots then no longer line up with day numbers.
			for(int d = 0; d < Game.monthLengths[monthIndex]; d++) {
				int dayIndex;
				if ((dayIndex = Game.cursor + (d - day)) >= 0 && dayIndex <= Game.lastPage) {
					addButton(10 + (firstWeekday + d) % 7 * 50, 180 + ((firstWeekday + d) / 7 * 53), 44, 36, 53);
				}
			}
			break;
		case 1:
			allocateButtons(2);
			addButton(57, 400, 246, 51, 53);
			addButton(57, 455, 246, 51, 53);
			return;
		case 2:
		case 3:
		default:
			break;
		case 4:
			return;
		case 5:
			allocateButtons(2);
			addButtonWithKey(57, 258, 246, 51, 53, 101);
			addButtonWithKey(57, 313, 246, 51, 53, 101);
			return;
		case 6:
			break;
		case 7:
			allocateButtons(2);
			addButtonWithKey(57, 258, 246, 51, 53, 101);
			addButtonWithKey(57, 313, 246, 51, 53, 101);
		}

		return;

	}

	/**
	 * Only screen 46 gets rows, one per playoff round plus one, spaced 58 from y 210, each needing
	 * the hold countdown.
	 */
	private void buildMenuKeys() {
 		if (Game.currentScreen == 46) {
			allocateButtons(Game.playoffRound + 1);
			for(int k = 0; k < Game.playoffRound+1; k++){
				addButtonWithKey(0, 210 + k * 58, 360, 51, 53, 101);
			}
		}
		return;

	}

	/**
	 * The screen checks are exclusive, so at most one allocateButtons takes effect. On screens 43
	 * and 45, rows at or past Game.visibleRows send key 0 instead of '5', and on 45 they also lose
	 * the hold flag.
	 */
	private void buildOptionKeys() {
		if (Game.currentScreen == 9) {
			allocateButtons(2);
			addButtonWithKey(57, 266, 246, 51, 53, 101);
			addButtonWithKey(57, 321, 246, 51, 53, 101);
		}
		if (Game.currentScreen == 43) {
			allocateButtons(5);
			int i;
			for(i = 0; i < 5; i++){
				addButton(0, 184 + i * 55, 360, 51, i < Game.visibleRows ? 53 : 0);
			}}
		if (Game.currentScreen == 45) {
			int count;
			// Row count comes from saveData[14] plus one; if that is 0, a single row is built.
			allocateButtons(count = Game.saveData[14] + 1);

			for(int g = 0; g < count; g++){
				addButtonWithKey(0, 184 + g * 55, 360, 51, g < Game.visibleRows ? 53 : 0, g < Game.visibleRows ? 101 : 0);
			}
		}
		if (Game.currentScreen == 4) {
			allocateButtons(6);

			for(int i = 0; i < 6; i++){
				addButton(74, 234 + i * 26, 212, 26, 0);
			}
		}
		return;

	}

	/**
	 * Five full-width rows spaced 55 from y 184, all '5' with the hold countdown.
	 */
	private void buildWideKeys() {
		allocateButtons(5);

		for(int d = 0; d < 5; d++){
			addButtonWithKey(0, 184 + d * 55, 365, 51, 53, 101);
		}
		return;

	}

	/**
	 * Two rows from y 268; the cursor row is 230 wide to leave space for the arrow rows that
	 * screenState 36 places at x 230 and 303.
	 */
	private void buildPairKeys() {
		allocateButtons(2);

		for(int i = 0; i < 2; i++){
			if (i == Game.cursor) {
				addButton(0, 268 + i * 55, 230, 51, 0);
			} else {
				addButton(0, 268 + i * 55, 360, 51, 0);
			}
		}
		return;

	}

	/**
	 * Two selectable rows from y 241, plus a '5' hold row at y 351 only when a season day is set
	 * or any listed save flag is 1.
	 */
	private void buildTripleKeys() {
		allocateButtons(3);

		for(int i = 0; i < 2; i++){
			if (i == Game.cursor) {
				addButton(0, 241 + i * 55, 230, 51, 0);
			} else {
				addButton(0, 241 + i * 55, 360, 51, 0);
			}
		}
		if (Game.seasonDay!=-1||Game.saveData[10]==1||Game.saveData[6]==1||Game.saveData[7]==1||Game.saveData[9]==1) {
			addButtonWithKey(0, 351, 360, 51, 53, 101);
		}
		return;

	}

	/**
	 * Three 250-wide rows spaced 54 from y 235, used on screenState 5 mode 16 when units[0].kind
	 * is 115.
	 */
	private void buildThreeRowKeys() {
		allocateButtons(3);

		for(int i = 0; i < 3; i++){
			addButtonWithKey(48, 235 + i * 54, 250, 51, 53, 101);
		}
		return;

	}

	/**
	 * Takes the first list rectangle holding the point, then acts on pressedState. A release or
	 * drag moves Game.cursor to that row (or Game.coins on screen 5 mode 16 with kind 115). A
	 * fresh press on the row that is already the cursor fires its key, so the first tap selects
	 * and a second activates.
	 */
	private int selectButtonAt(int touchX, int touchY) {
		int index;
		index=-1;
		if (buttonList == null) {
		} else {
			for(int i = 0; i < buttonCount; i++){
				// Lower slots win when rectangles overlap.
				if (!buttonList[i].contains(touchX, touchY)) {
					continue;
				}

				if (Game.screenState== 38&& Game.menuPhase== 0) {
					// On screen 38 phase 0 the returned index is shifted by a page offset. With
					// scrollIndex 11, offsets[10] is 35, so list slot 2 reports index 37.
					// scrollIndex must be 1..20 or the table lookup throws.
					index = i + rowOffset(scrollIndex - 1);
				} else {
					index = i;
				}
				break;
			}

			if (index >= 0) {
				switch(pressedState) {
				case 0:
					if (Game.screenState == 5 && Game.gameMode == 16) {
						if (Game.units[0].kind == 115) {Game.coins = index;}
					return  index;
					}
					Game.cursor = index;
					return index;
				case 1:
					// Example: with cursor 2, a press on row 2 fires that row's key, while a press
					// on row 3 only moves the cursor to 3.
					if (Game.cursor == index) {
						if (Game.screenState== 38&& Game.menuPhase== 0) {
							// Removes the page shift added above to get back to the real list slot
							// before reading its key.
							pressKeyAndClear(buttonList[index - rowOffset(scrollIndex - 1)].key);
						} else if (buttonList[index].flags == 101) {
							// A 101 row first only raises fireHeld; the key is sent on a later
							// press after holdCounter reaches 0, and the countdown then restarts
							// at 3.
							fireHeld = true;
							if (holdCounter == 0) {
								pressKeyAndClear(buttonList[index].key);
								fireHeld = false;
								holdCounter = 3;
							}
						} else {
							pressKeyAndClear(buttonList[index].key);
						}
					}
					if (Game.screenState == 5 && Game.gameMode == 16) {
						if (Game.units[0].kind == 115) {Game.coins = index;}
						return index;
					}
					Game.cursor = index;
				return  index;
				case 2:
					if (Game.screenState == 5 && Game.gameMode == 16) {
						if (Game.units[0].kind == 115) {Game.coins = index;}
						return  index;
					}
					Game.cursor = index;
					return index;
				}
			}
		}

		// Returns -1 when the list is missing or the point hits no row; pressedState -1 also
		// returns the index without moving the cursor.
		return index;

	}

	/**
	 * Runs once per frame in a fixed order. The first switch lays out the fixed-table rows and
	 * soft key flags for Game.screenState. The soft keys are then placed and handleTouchButtons
	 * gets first claim on the touch. The second switch then builds the list for the screen and
	 * hands the same touch to selectButtonAt.
	 */
	public final void updateButtons() {
		boolean consumed=false;
		new StringBuffer().append("s_iGameState = ").append(Game.screenState).toString();
		new StringBuffer().append("s_isubGameState = ").append(Game.menuPhase).toString();
		int screenState, subGameState;
		screenState=Game.screenState;
		subGameState=Game.menuPhase;
		// The table rows set here are the only ones handleTouchButtons can hit; rows a screen does
		// not touch keep whatever state earlier screens left.
		switch(screenState) {
		case 3:
		case 51:
			if (Game.currentScreen != 13) {
				setButtonStatic(2, 142, 210, 70, 50);
				setButtonStatic(8, 142, 483, 70, 50);
			} else {
				clearButtonsExceptLast();
			}

			setSoftKeyFlags(false, false);
			break;
		case 4:
			setButtonStatic(5, 0, 0, 360, 640);
			break;
		case 5:
			clearButtonList();
			// While counterAk is 4, only the right soft key is offered, and isInGameplay turns the
			// world touch handling off too.
			if (Game.counterAk != 0 && Game.counterAk == 4) {
				setSoftKeyFlags(false, true);
			} else {
				if (Game.units[0].kind == 115) {
					// The assignment clears softKeyOnTop and passes false as the left flag.
					setSoftKeyFlags(softKeyOnTop = false, false);
				} else {
					if (Game.gameMode == 16) {
						// Mode 16 uses row 4 (code 52) at x 130 for the bottom bar, other modes
						// row 11 ('*') at x 0; the unused one is cleared so both are never live.
						clearButton(11);
						setButtonStatic(4, 130, 590, bottomBarWidth, bottomBarHeight);
					} else {
						clearButton(4);
						setButtonStatic(11, 0, 590, bottomBarWidth, bottomBarHeight);
						if (Game.gameMode != 8) {
							setButtonStatic(10, 300, 0, cameraWidth, cameraHeight);
						}
					}

					if (Game.boolT) {
						// A 40x40 held row 0 centered on Game.pointerX/Y; e.g. pointer (100, 300)
						// gives x 80..120, y 280..320.
						setHeldButton(0, Game.pointerX - 20, Game.pointerY - 20, 40, 40, 100);
					} else {
						clearButton(0);
					}

					if (Game.confirmed) {
						setButtonStatic(5, 0, 355, 640, 125);
					}

					// Camera lock offers only the right soft key. Modes other than 32 and 16 get
					// the left key at the bottom. Modes 32 and 16 get both, with the left one on
					// top unless units[0].kind is 116 in mode 16.
					if (Game.cameraLocked) {
						setSoftKeyFlags(false, true);
					} else if (Game.gameMode != 32 && Game.gameMode != 16) {
						setSoftKeyFlags(true, false);
					} else {
						if (Game.gameMode == 16 && Game.units[0].kind == 116) {
							softKeyOnTop = false;
						} else {
							softKeyOnTop = true;
						}

						setSoftKeyFlags(true, true);
					}
				}
			}
			break;
		case 6:
			if (Game.timer == 2) {
				setButtonStatic(4, 25, 174, 42, 30);
				setButtonStatic(6, 298, 174, 42, 30);
			}

			// Arrows go beside cursor rows 0..3 only; cursor 4 is the fifth '5' row that
			// buildFourKeys puts at y 384.
			if (!(Game.timer!= 3||Game.cursor < 0||Game.cursor == 4)) {
				setHeldButton(4, 184, 164 + Game.cursor * 55, 30, 51, 100);
				setHeldButton(6, 315, 164 + Game.cursor * 55, 30, 51, 100);
			}
			if (Game.timer == 0) {
				setSoftKeyFlags(false, true);
			} else if (Game.timer == 1) {
				setSoftKeyFlags(false, false);
			} else {
				setSoftKeyFlags(true, true);
			}
			break;
		case 9:
			setButtonStatic(4, 128, 209, 27, 20);
			setButtonStatic(6, 330, 209, 27, 20);
			setButtonStatic(2, 328, 230, 30, 25);
			setButtonStatic(8, 328, 471, 30, 25);
			setButtonStatic(11, 65, 570, 54, 18);
			new StringBuffer().append("s_game.s_statFromState   ==   ").append(Game.countdown).toString();
			// A nonzero countdown removes full-screen row 5 and swaps to the left soft key.
			if (Game.countdown!= 0) {
				clearButton(5);
				softKeyOnTop = false;
				setSoftKeyFlags(true, false);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		case 10:
			if (Game.currentScreen == 4) {
				setButtonStatic(4, 5, 125, 35, 45);
				setButtonStatic(6, 325, 125, 35, 45);
				setButtonStatic(2, 169, 198, 37, 26);
				setButtonStatic(8, 169, 405, 37, 26);
				setSoftKeyFlags(true, true);
			} else if (Game.currentScreen == 43) {
				setButtonStatic(2, 155, 126, 54, 44);
				setButtonStatic(8, 155, 470, 54, 44);
				setSoftKeyFlags(false, true);
			}
			// Screens 9, 45 and 43 end up with the right soft key alone, overriding the branch
			// above.
			if (Game.currentScreen == 9||Game.currentScreen == 45||Game.currentScreen == 43) {
				setSoftKeyFlags(false, true);
			}
			break;
		case 14:
			if (Game.cursor >= 0 && Game.cursor != 4) {
				setHeldButton(4, 184, 164 + Game.cursor * 55, 30, 51, 100);
				setHeldButton(6, 315, 164 + Game.cursor * 55, 30, 51, 100);
			}
			setSoftKeyFlags(true, true);
			break;
		case 16:
			if (Game.cursor >= 0) {
				setHeldButton(4, 200, 184 + Game.cursor * 55, 30, 51, 100);
				setHeldButton(6, 310, 184 + Game.cursor * 55, 30, 51, 100);
				setButtonStatic(2, 156, 125, 64, 45);
				setButtonStatic(8, 156, 474, 64, 45);
			}

			setSoftKeyFlags(false, true);
			break;
		case 17:
			if (Game.advancedMode) {
				setButtonStatic(2, 53, 83, 26, 38);
				setButtonStatic(8, 53, 142, 26, 38);
				setButtonStatic(6, 178, 247, 37, 25);
			} else {
				setButtonStatic(2, 274, 83, 26, 38);
				setButtonStatic(8, 274, 142, 26, 38);
				setButtonStatic(4, 147, 247, 37, 25);
			}

			if (Game.selectedTeam != Game.baseFrame) {
				setSoftKeyFlags(true, true);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		case 21:
			setSoftKeyFlags(false, false);
			break;
		case 22:
			setHeldButton(2, 164, 165, 50, 40, 100);
			setHeldButton(8, 164, 504, 50, 40, 100);
			softKeyOnTop = false;
			setSoftKeyFlags(true, false);
			break;
		// Only row 8 is laid out, and handleTouchButtons checks just rows 13 and 8 on this screen.
		case 25:
			setHeldButton(8, 158, 546, 43, 41, 100);
			setSoftKeyFlags(false, true);
			break;
		// No break: screen 26 adds its arrow rows and then takes the soft key setup of 49 and 50.
		case 26:
			setButtonStatic(4, 113, 448, 40, 30);
			setButtonStatic(6, 205, 448, 40, 30);
		case 49:
		case 50:
			setSoftKeyFlags(false, true);
			break;
		case 29:
			setButtonStatic(5, 0, 0, 360, 640);
			break;
		case 33:
			switch(Game.currentScreen) {
			case 8:
			case 13:
				clearButtonsExceptLast();
				setSoftKeyFlags(false, false);
				break;
			case 22:
				setButtonStatic(4, 113, 448, 40, 30);
				setButtonStatic(6, 205, 448, 40, 30);
				setSoftKeyFlags(false, true);
				break;
			case 23:
				setButtonStatic(2, 152, 124, 70, 50);
				setButtonStatic(8, 152, 470, 70, 50);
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
			setButtonStatic(2, 88, 84, 40, 30);
			setButtonStatic(8, 88, 296, 40, 30);
			setButtonStatic(4, 3, 440, 40, 30);
			setButtonStatic(6, 138, 440, 40, 30);
			softKeyOnTop = false;
			setSoftKeyFlags(true, false);
			break;
		case 36:
			if (Game.currentScreen != 8&&(Game.cursor >= 0 && Game.cursor <= 1)) {
				// Base y 268 on screen 24 and 241 otherwise follows the first row of buildPairKeys
				// or buildTripleKeys; the step here is 51.
				setButtonStatic(4, 230, (Game.currentScreen == 24 ? 268 : 241) + Game.cursor * 51, 30, 51);
				setButtonStatic(6, 303, (Game.currentScreen == 24 ? 268 : 241) + Game.cursor * 51, 30, 51);
			}
			setSoftKeyFlags(false, true);
			break;
		case 37:
			setButtonStatic(10, 0, 0, 35, 70);
			setSoftKeyFlags(false, true);
			break;
		case 38:
			// Each phase sets its own rows and flags. Other phases leave the soft key flags from
			// earlier frames.
			if (subGameState == 0) {
				setHeldButton(1, 55, 115, 42, 30, 100);
				setHeldButton(3, 275, 115, 42, 30, 100);
				setSoftKeyFlags(false, true);
			} else if (subGameState == 1) {
				setSoftKeyFlags(false, true);
			} else if (subGameState == 3) {
				setHeldButton(2, 164, 165, 50, 40, 100);
				setHeldButton(8, 164, 504, 50, 40, 100);
				setSoftKeyFlags(false, true);
			} else if (subGameState == 4) {
				setHeldButton(2, 164, 165, 50, 40, 100);
				setHeldButton(8, 164, 504, 50, 40, 100);
				setSoftKeyFlags(true, false);
			} else if (subGameState == 5) {
				setSoftKeyFlags(false, false);
			}
			break;
		case 39:
			setHeldButton(4, 45, 140, 25, 30, 100);
			setHeldButton(6, 290, 140, 25, 30, 100);
			// Reached from screen 33 only the right soft key shows; otherwise only the left.
			if (Game.previousScreen== 33) {
				setSoftKeyFlags(false, true);
			} else {
				setSoftKeyFlags(true, false);
			}
			break;
		case 42:
			setHeldButton(4, 45, 210, 55, 45, 100);
			setHeldButton(6, 260, 210, 55, 45, 100);
			setSoftKeyFlags(false, true);
			break;
		case 43:
			if (Game.currentScreen != 40) {
				setButtonStatic(4, 42, 85, 45, 30);
				setButtonStatic(6, 280, 85, 45, 30);
			} else {
				setButtonStatic(4, 3, 115, 36, 27);
				setButtonStatic(6, 321, 115, 36, 27);
				setButtonStatic(2, 70, 335, 40, 30);
				setButtonStatic(8, 70, 542, 40, 30);
			}
			if (Game.dialogState != 2) {
				setSoftKeyFlags(false, true);
			} else {
				setSoftKeyFlags(true, false);
			}
			break;
		case 44:
			if (Game.currentScreen == 47) {
				setHeldButton(4, 125, 285, 40, 40, 100);
				setHeldButton(6, 182, 285, 40, 40, 100);
			}

			if (Game.previousScreen== 46||Game.previousScreen== 33||Game.previousScreen== 47) {
				setSoftKeyFlags(false, true);
			} else {
				setSoftKeyFlags(true, true);
			}
			break;
		case 45:
			boolean flagClear, showChoice;
			flagClear = false;
			showChoice = false;

			// Example: dialogType 3 with saveData[43] 0 sets flagClear and hides the choice.
			// dialogType 4, or 3 with saveData[43] nonzero, shows it. The second switch repeats
			// this test to build the two choice rows.
			if (Game.saveData[43] == 0 && (Game.dialogType == 3||Game.dialogType == 0)) {
				flagClear = true;
			}

			if ((Game.dialogType == 3||Game.dialogType == 4)) {
				if (!flagClear) {
					showChoice = true;
				}
			}

			if (showChoice) {
				setSoftKeyFlags(false, false);
			} else {
				setSoftKeyFlags(true, false);
			}

			softKeyOnTop = false;
			break;
		default:
			break;
		}

		// The left soft key goes to the top edge while softKeyOnTop, otherwise the bottom.
		// softKeyOnTop is dropped when the left key is hidden. The layout assumes a 360x640
		// screen.
		if (softKeyOnTop) {
			if (leftPanelVisible) {
				// Top-left placement; both soft keys are held rows, so a tap sends only a press.
				setHeldButton(12, 0, 0, panelWidth, panelHeight, 100);
			} else {
				clearButton(12);
				softKeyOnTop = false;
			}
		} else if (leftPanelVisible) {
			// With panelHeight 40 the left key starts at y 600.
			setHeldButton(12, 0, 640 - panelHeight, panelWidth, panelHeight, 100);
		} else {
			clearButton(12);
		}
		// The right soft key is always bottom-right, starting at x 360 - panelWidth.
		if (rightPanelVisible)
			setHeldButton(13, 360 - panelWidth, 640 - panelHeight, panelWidth, panelHeight, 100);
		else
			clearButton(13);
		// The fixed table is checked first. A fired row parks the touch off screen, so the list
		// below cannot also react to it.
		consumed = handleTouchButtons(touchX, touchY);
	
		// Screens without a case keep the list from the last frame that built one.
		switch(Game.screenState) {
		// Resets everything and parks the touch at -999 so no rectangle matches.
		case 0:
			clearAllButtons();
			clearButtonList();
			touchX = -999;
			touchY = -999;
			break;
		case 2:
		case 51:
			buildTwoRowKeys();
			selectButtonAt(touchX, touchY);
			break;
		case 3:
			if (Game.currentScreen == 13) {
				buildTwoRowKeys();
			} else {
				allocateButtons(5);
				addButtonWithKey(0, 262, 345, 51, 53, 101);
				addButtonWithKey(0, 317, 345, 51, 53, 101);
				addButtonWithKey(0, 372, 345, 51, 53, 101);
				addButtonWithKey(0, 427, 345, 51, 53, 101);
			}
			selectButtonAt(touchX, touchY);
			break;
		case 5:
			if (Game.gameMode == 16) {
				// Aiming taps and the pivot-based tap handling below only run under this mode
				// check and while Game.confirmed is false.
				if (!Game.confirmed && (Game.gameMode == 1 || Game.gameMode == 2 || Game.gameMode == 4 || Game.gameMode == 32)) {
					// aiming button branch
					if (isAimingMode) {
						// Aim taps send '0' by default; a pending fire request turns the tap into
						// '5' once.
						if (containsPoint(aimX, aimY,
								aimX + aimWidth, aimY + aimHeight)) {
							if (fireRequested == false)
								game.keyPressed(48);
							else {
								game.keyPressed(53);
								fireRequested = false;
							}
						}
					}
					// movement branch — only when not touching the HUD
					else if (!isPressed && !containsPoint(0, 590, 0 + bottomBarWidth, 590 + bottomBarHeight)
							&& !containsPoint(aimX, aimY,
									aimX + aimWidth, aimY + aimHeight)) {
						// handled only while a pending tap position is set
						if (pendingX > 0 && pendingY > 0) {
							// Uses effect 1 when units[0].flipped, else effect 0; the y is reduced
							// by moveFrames before unpacking.
							int hoopX = Game.units[0].flipped ? MathUtil.unpackX(Game.effects[1].positionX) : MathUtil.unpackX(Game.effects[0].positionX);
							int hoopY = Game.units[0].flipped ? MathUtil.unpackY(Game.effects[1].positionY - Game.effects[1].moveFrames)
									: MathUtil.unpackY(Game.effects[0].positionY - Game.effects[0].moveFrames);
							boolean hoopTapped;
							if (Game.units[0].flipped) {
								// The box reaches further right and down than left and up: with
								// hoopX 100 it covers x 65..170.
								hoopTapped = containsPoint(hoopX - 35, hoopY - 25, hoopX + 35 + 35, hoopY + 25 + 25);
								if (hoopTapped) {tapZeroKey(48); return;}
							}
							else {
								hoopTapped = containsPoint(hoopX - 35, hoopY - 25, hoopX + 35 + 35, hoopY + 25 + 25);
								if (hoopTapped) {tapZeroKey(48); return;}
							}
							// attack branch
							if (Unit.attackX >= 0 && Unit.attackY >= 0)
							{
								// Tapping the attack point sends '5'; the point is then moved to
								// -100 so it cannot match again until it is set anew.
								HitRect rect;
								if (Unit.useAltHit)
									rect = new HitRect(Unit.attackX - 29, Unit.attackY - 112, 58, 112, 0);
								else
									rect = new HitRect(Unit.attackX, 0, Unit.attackX + 35, 640, 0);
								if (rect.contains(touchX, touchY)) {
									// tap on the attack point presses '5'
									game.keyPressed(53);
									System.out.println("************************ PRESS 5***************************");
									Unit.attackX = -100;
									Unit.attackY = -100;
								}
							}
							// fire branch
							if (new HitRect(Unit.altPivotX - 29, Unit.altPivotY - 112, 58, 112, 0).contains(touchX, touchY)
									|| new HitRect(Unit.pivotX - 29, Unit.pivotY - 112, 58, 112, 0).contains(touchX, touchY))
								if (Unit.targetIndex > 0) {
									// Tapping either pivot box with a target above index 0 fires.
									// Target types 4, 24, 25 and 15 get '0', others '5'.
									if (!suppressFire) {
										int targetType;
										if ((targetType = Game.units[Unit.targetIndex].unitType) != 4
										&& targetType != 24 && targetType != 25 && targetType != 15)
											game.keyPressed(53);
										else
											game.keyPressed(48);
									}
									else {
										game.keyPressed(53);
										suppressFire = false;
									}
								}
							// direction zones around the pivot
							if (containsPoint(Unit.pivotX - 29 + 58, Unit.pivotY - 112, Unit.pivotX - 29 + 58 + 360 - Unit.pivotX - 29 + 58, Unit.pivotY - 112 + 112))
								touchedRight = true;
							else if (containsPoint(Unit.pivotX - 29 + 58, 121, Unit.pivotX - 29 + 58 + 360 - Unit.pivotX - 29 + 58, 121 + Unit.pivotY - 112 - 121))
								touchedAboveRight = true;
							else if (containsPoint(Unit.pivotX - 29, 121,
									Unit.pivotX - 29 + 58, 121 + Unit.pivotY - 112 - 121))
								touchedAbove = true;
							else if (containsPoint(0, 121, Unit.pivotX - 29, 121 + Unit.pivotY - 112 - 121))
								touchedAboveLeft = true;
							else if (containsPoint(0, Unit.pivotY - 112, 0 + Unit.pivotX - 29, Unit.pivotY - 112 + 112))
								touchedLeft = true;
							else if (containsPoint(0, Unit.pivotY - 112 + 112, Unit.pivotX - 29, Unit.pivotY - 112 + 112 + 640 - Unit.pivotY - 112 + 112))
								touchedBelowLeft = true;
							else if (containsPoint(Unit.pivotX - 29, Unit.pivotY - 112 + 112, Unit.pivotX - 29 + 58, Unit.pivotY - 112 + 112 + 640 - Unit.pivotY - 112 + 112))
								touchedBelow = true;
							else if (containsPoint(Unit.pivotX - 29 + 58, Unit.pivotY - 112 + 112, Unit.pivotX - 29 + 58 + 360 - Unit.pivotX - 29 + 58, Unit.pivotY - 112 + 112 + 640 - Unit.pivotY - 112 + 112))
								touchedBelowRight = true;
							else {
								// The zone tests before this run in order and only the first match
								// raises its flag. A touch outside all of them clears the pending
								// position.
								pendingX = -1000;
								pendingY = -1000;
							}
						}
						else {
							pendingX = -1000;
							pendingY = -1000;
							System.out.println("***************** NONE-NONE******************");
						}
					}
				}
				// hoop taps
				if (!Game.confirmed && (Game.gameMode == 8
							|| (Game.gameMode == 16)
					)) {
					// Same hoop position rule as the tap branch above.
					int hoopX = Game.units[0].flipped ? MathUtil.unpackX(Game.effects[1].positionX) : MathUtil.unpackX(Game.effects[0].positionX);
					int hoopY = Game.units[0].flipped ? MathUtil.unpackY(Game.effects[1].positionY - Game.effects[1].moveFrames)
							: MathUtil.unpackY(Game.effects[0].positionY - Game.effects[0].moveFrames);
					if (Game.gameMode == 8) {
						System.out.println("hoopX  ====  " + (hoopX - 20) + " ^^^ hoopY  =====  " + (hoopY - 20));
						// Mode 8 uses a box from 20 left/up to 40 right/down of the hoop; a hit
						// taps '0' and leaves the case.
						if ((containsPoint(hoopX - 20, hoopY - 20,
							hoopX + 20 + 20, hoopY + 20 + 20))) {
							tapZeroKey(48);
							break;
						}
					} else {
						// Kind 115 switches to the three-row list instead of hoop taps.
						if (Game.units[0].kind == 115) {
							buildThreeRowKeys();
							selectButtonAt(touchX, touchY);
							break;
						}
						if (Game.units[0].kind != 116) {
							// Other kinds except 116 get a wider box, from hoopX - 20 to hoopX +
							// 80.
							if (containsPoint(hoopX - 20, hoopY - 20, hoopX + 40 + 40, hoopY + 40 + 40)) {
								tapZeroKey(48);
								break;
							}
							// A drag anywhere on the 360x640 screen arms awaitingHoop. The reset
							// waits for frameCounter, which is not raised in this class.
							if (isDragActive && containsPoint(0, 0, 360, 640)) {
								if (frameCounter > 5) {
									isDragActive = false;
									awaitingHoop = false;
									frameCounter = 0;
									break;
								}
								awaitingHoop = true;
							}
						}
					}
				}
				// Mode 16 leaves here, so it never reaches the drag steering below.
				break;
			}
			// Steers with the numeric keypad toward findActiveUnit while the last drag found
			// nothing to act on.
			if(isInGameplay()&&dragActive){
				// steer toward the nearest unit
				MathUtil targetUnit = findActiveUnit();
				if(targetUnit!=null){
					int key= -1;
					// targetX holds the target's x and targetY its y, both taken from fixed-point
					// positions by dropping the low 8 bits.
					int targetX=targetUnit.positionX>>8, targetY=targetUnit.positionY>>8;
					// Screen to world by adding the camera offsets, the same conversion
					// updateTouchState uses.
					int absX=eventX+Game.cameraX2, absY=eventY+Game.cameraY;
					// A 5-pixel dead zone on each axis. Example: target (100, 200) and touch (110,
					// 190) give x over 105 and y under 195, so key 51 is chosen. Inside the dead
					// zone on both axes key stays -1, which releases the held key.
					if(absX>targetX+5){
						if(absY>targetY+5)
							key=57;
						else if(absY<targetY-5)
							key=51;
						else
							key=54;
					}
					else if(absX<targetX-5){
						if(absY>targetY+5)
							key=55;
						else if(absY<targetY-5)
							key=49;
						else
							key=52;
					}
					else{
						if(absY>targetY+5)
							key=56;
						else if(absY<targetY-5)
							key=50;
					}
					// Press and release are sent only on a change of direction, so an unchanged
					// direction keeps one key down across frames.
					if(key!=heldKey){
						if(heldKey>=0)
							game.keyReleased(heldKey);
						if(key>=0)
							game.keyPressed(key);
						heldKey=key;
					}
				}
			}
			break;
		case 6:    
			buildTransitionKeys();
			selectButtonAt(touchX, touchY);
			break;
		case 10:
			buildOptionKeys();
			selectButtonAt(touchX, touchY);
			break;
		case 14:
		
			// Skipped while the pointer rests on an active table row, so a drag over an arrow does
			// not also move the menu cursor.
			if(!consumed) {
				buildFourKeys();
				selectButtonAt(touchX, touchY);
			}break;
		case 16:    
			if(!consumed) {
				buildFiveKeys();
				selectButtonAt(touchX, touchY);
			}break;
		// Two '5' rows without the hold flag, so a second tap fires at once.
		case 21:
			allocateButtons(2);
			addButton(57, 306, 246, 51, 53);
			addButton(57, 357, 246, 51, 53);
			selectButtonAt(touchX, touchY);
			break;
		case 33:
			switch(Game.currentScreen) {
			case 8:
			case 13:
				buildTwoRowKeys();
				selectButtonAt(touchX, touchY);
				break;
			case 23:
				buildWideKeys();
				selectButtonAt(touchX, touchY);
			}
			break;
		case 34:
			if(!consumed) {
				buildFourOrFiveKeys();
				selectButtonAt(touchX, touchY);
			}
			break;
		case 35:    
			buildRowKeys(124);
			selectButtonAt(touchX, touchY);
			break;
		case 36:    
			switch(Game.currentScreen) {
			case 8:
				allocateButtons(2);
			    addButtonWithKey(57, 258, 246, 51, 53, 101);
				addButtonWithKey(57, 313, 246, 51, 53, 101);
				break;
			case 24:
				buildPairKeys();
				break;
			case 29:
				buildTripleKeys();
			}
			selectButtonAt(touchX, touchY);
			break;
		case 37:
			buildGridKeys();
			selectButtonAt(touchX, touchY);
			break;
		case 38:
			buildCalendarKeys();
			selectButtonAt(touchX, touchY);
			break;
		// Only screen 40 rebuilds; other screens reuse the last list.
		case 43:
			if(Game.currentScreen == 40) {
				buildRowKeys(374);
			}
			selectButtonAt(touchX, touchY);
			break;
		case 44:
			buildMenuKeys();
			selectButtonAt(touchX, touchY);
			break;
		case 45:
			boolean flagClear, showChoice;
			flagClear = false;
			showChoice = false;

			if (Game.saveData[43] == 0 && (Game.dialogType == 3||Game.dialogType == 0)) {
				flagClear = true;
			}

			if ((Game.dialogType == 3||Game.dialogType == 4)) {
				if (!flagClear) {
					showChoice = true;
				}
			}
			if (showChoice) {
				allocateButtons(2);
				addButtonWithKey(71, 325, 240, 51, 53, 101);
				addButtonWithKey(71, 377, 240, 51, 53, 101);
			}
			selectButtonAt(touchX, touchY);
			break;
		case 49:
		case 50:
			// Two slots are always allocated, but rows are added only for screen 19 in state 50 or
			// screen 54 in state 49; otherwise taps select nothing.
			allocateButtons(2);
			if (Game.screenState== 50&&Game.currentScreen == 19) {
				addButtonWithKey(57, 266, 246, 51, 53, 101);
				addButtonWithKey(57, 321, 246, 51, 53, 101);
			}
			if (Game.screenState== 49&&Game.currentScreen == 54) {
				addButtonWithKey(0, 266, 306, 51, 53, 101);
				addButtonWithKey(0, 321, 306, 51, 53, 101);
			} 
			selectButtonAt(touchX, touchY);
			break;
		default:
			break;
		}
	
	}


	/**
	 * Takes right and bottom edges, not sizes, and tests the last screen touch inclusively;
	 * callers convert as in containsPoint(0, 590, 0 + bottomBarWidth, 590 + bottomBarHeight).
	 */
	public static boolean containsPoint(int left, int top, int right, int bottom) {
		return touchX>=left&&touchX<=right&&touchY>=top&&touchY<=bottom;
	}

	private static int rowOffset(int index) {
		int[] offsets;
		// Twenty entries, the first nine zero, so scrollIndex up to 9 adds no shift.
		return (offsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 35, 66, 97, 125, 156, 186, 217, 247, 278, 309})[index];
	}

	// unit standing at the pivot, otherwise the first enabled one
	private static Unit findActiveUnit() {
		// First looks in units 0..4 for one whose unpacked position equals the pivot. Failing
		// that, it takes the first unit that is not disabled while Unit.lockedAll is false. It
		// returns null if lockedAll is set and nobody stands on the pivot.
		int i;
		for(i = 0; i < 5; i++){
			Unit unit;
			if (MathUtil.unpackX((unit = Game.units[i]).positionX) == Unit.pivotX&&
					MathUtil.unpackY(unit.positionY) == Unit.pivotY) {
				return unit;
			}
		}

		for(i = 0; i < 5; i++){
			Unit unit;
			if (!(unit = Game.units[i]).isDisabled()&&!Unit.lockedAll) {
				return unit;
			}
		}

		return null;
	}

	/**
	 * Team 0 searches units 0..4, team 1 units 5..9, and any other value all ten. The hit box is
	 * 20 pixels either side and 90 above the position. A unit at fixed-point (25600, 51200) sits
	 * at (100, 200) after dropping the low 8 bits, so it covers x 80..120, y 110..200.
	 */
	private static Unit findCharacterAt(int x, int y, int team) {
		int start;
		int end;
		if (team == 0) {
			start = 0;
			end = 5;
		} else if (team == 1) {
			start = 5;
			end = 10;
		} else {
			start = 0;
			end = 10;
		}

		for(; start < end; start++){
			Unit unit;
			int unitX = (unit = Game.units[start]).positionX>> 8;
			int unitY = unit.positionY>> 8;
			if (x >= unitX-20&&x<=unitX+20&&y>= unitY-90&&y<=unitY) {
				return unit;
			}
		}

		return null;
	}


	/**
	 * True on screenState 5 unless counterAk is 4.
	 */
	private static boolean isInGameplay() {
		return Game.screenState== 5&&(Game.counterAk == 0||Game.counterAk != 4);
	}

	/**
	 * Converts the touch to world coordinates and, for gameplay only, decides which key a press or
	 * drag holds. A press releases both held keys. A drag picks one key from what lies under the
	 * finger and presses it, or sets dragActive so updateButtons steers instead.
	 */
	private static void updateTouchState() {
		if (!isInGameplay()) {
			return;
		} else {
			int absX = eventX+Game.cameraX2;
			int absY = eventY+Game.cameraY;
			worldX = absX;
			worldY = absY;
			// A release changes nothing here: held keys are let go on the next press, or when a
			// drag picks another key.
			if (touchMode != 2) {
				MathUtil selected;
				dragActive = false;
				if (touchMode == 0) {
					if (heldKey >= 0) {
						game.keyReleased(heldKey);
					}

					if (secondHeldKey >= 0) {
						game.keyReleased(secondHeldKey);
					}

					heldKey = -1;
					secondHeldKey = -1;
				} else {
					// Runs on every drag event, and dragActive was just cleared. Each drag
					// decides afresh whether steering applies.
					int prevKey = heldKey;
					// Game.player.selectedUnit of -1 means no unit is selected.
					selected = Game.player.selectedUnit==-1?null:Game.units[Game.player.selectedUnit];
					if (selected == null) {
						Unit touched;
						// With nothing selected, touching a team-0 unit of type 28 holds '5'.
						if ((touched = findCharacterAt(worldX, worldY, 0)) != null&&touched.unitType== 28) {
							heldKey = 53;
						}
					} else if (selected.isPlayerUnit) {
						int pointX = worldX;
						int pointY = worldY;
						// The hoop's world x is fixed at 1290 or 160 depending on
						// units[0].flipped, with y 260..300; e.g. unflipped, world (170, 280)
						// holds '0'.
						int hoopX = Game.units[0].flipped ? 1290 : 160;
						boolean nearHoop = pointX >= hoopX - 20 && pointX <= hoopX + 20 && pointY >= 260 && pointY <= 300;

						if (nearHoop) {
							heldKey = 48;
						} else {
							Unit touched = findCharacterAt(worldX, worldY, 0);
							// Alt-hit mode: touching another player unit records its ownerIndex
							// and holds '5'. Touching the selected unit itself holds '5' only for
							// type 10. Anything else falls back to steering. Outside alt-hit mode
							// the attack strip test uses the screen touchX/touchY rather than
							// world coordinates.
							if(Unit.useAltHit){
								if(touched!=null&&touched.isPlayerUnit&&touched!=selected){
									touchedOwnerIndex=touched.ownerIndex;
									heldKey=53;
								}
								else if(touched!=null&&touched==selected&&touched.unitType==10)
									heldKey=53;
								else
									dragActive=true;
							}
							else if(containsPoint(Unit.attackX, 0, Unit.attackX+35, 640))
								heldKey=53;
							else
								dragActive=true;
						}
					}
					else {
						Unit touchedOwn;
						// The selected unit is not a player unit here; touching it directly (found
						// among units 5..9) decides the key.
						if ((touchedOwn = findCharacterAt(worldX, worldY, 1)) != null&&touchedOwn == selected) {
							if(isAimingMode) {
								int pointX = worldX;
								int pointY = worldY;
								boolean onAim = pointX >= aimX && pointX <= aimX + aimWidth &&
										pointY >= aimY && pointY <= aimY + aimHeight;
								if(onAim)
									heldKey=48;
								
							}
							// This choice is made after the aim test and sets heldKey in every
							// case: '0' for actionIndex 9, otherwise '0' while the unit has
							// moveFrames left, else '5'.
							if(Game.actionIndex==9)
								heldKey=48;
							else
								heldKey=selected.moveFrames>0?48:53;
						}
						else {
							Unit target;
							// Touching a team-0 unit hands it a pending bonus. The first of units
							// 0..4 with bonusFlags 2 moves to 4, or with 131072 moves to 262144,
							// and the target receives the old value.
							if ((target=findCharacterAt(worldX, worldY, 0)) != null) {
								int bonus = 0;

								for(int i = 0; i < 5; ++i) {
									Unit unit;
									if ((unit = Game.units[i]).bonusFlags == 2) {
										bonus = 2;
										unit.bonusFlags = 4;
										break;
									}
									if (unit.bonusFlags == 131072) {
										bonus = 131072;
										unit.bonusFlags = 262144;
										break;
									}
								}

								if (bonus != 0) {
									target.bonusFlags = bonus;
								}

								heldKey = selected.moveFrames> 0 ? 48 : 53;
							}
							else
								dragActive=true;
						}
					}
					// keyPressed is sent on every drag event while heldKey is set, including a key
					// kept from an earlier drag. A different key kept from before (a steering key) is
					// let go first.
					if(prevKey>=0&&prevKey!=heldKey)
						game.keyReleased(prevKey);
					// keyPressed is repeated on every drag even for an unchanged key, so the
					// receiver sees a stream of presses.
					if(heldKey>=0)
						game.keyPressed(heldKey);
				}
			}
		}
	}
}
