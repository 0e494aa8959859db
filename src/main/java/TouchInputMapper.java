/**
 * Turns touch-screen events into key presses on a GameCanvas, so screens built for keys can be
 * driven by touch on an 800 by 480 layout. The three touch handlers store the adjusted position
 * and kind of touch in shared static fields, forward it to CursorTracker, and, during field play,
 * call updateTouchKeys, which holds a key chosen from what was touched. update reads those same
 * fields. It first lays out the fixed keyZones for the current GameCanvas.state and fires a zone
 * on release through handleTouch. It then builds that screen's TouchRegion button list and lets
 * findButtonAt move the cursor or tap a key. Setting touchState to -1 after a key is sent keeps
 * the same touch from firing again.
 */
final class TouchInputMapper {
	public static GameCanvas keyHandler;
 /**
  * Kind of the latest touch: 0 press, 1 release, 2 drag, and -1 once a key has been sent for it;
  * handleTouch and findButtonAt act on these values.
  */
 public static int touchState = -1;
 /**
  * Starts far off screen so no zone or button can match before the first touch.
  */
 public static int touchX = -9999;
 public static int touchY = -9999;
 /**
  * findButtonAt sends a flag-101 button's key only when this is 0, and then sets it back to 3.
  */
 public static int repeatCounter = 3;
 public static boolean released = false;
 public static boolean dragged = false;
 /**
  * Set by findButtonAt when a flag-101 button is confirmed but its key is still held back by
  * repeatCounter.
  */
 public static boolean waitingForKey = false;
 /**
  * When set, updateSoftKeys puts zone 12 at the top-left corner instead of the bottom-left.
  */
 public static boolean stickyTop = false;
 public static boolean leftEnabled = false;
 public static boolean rightEnabled = false;
 /**
  * Size of both soft-key zones 12 and 13.
  */
 public static int softKeyWidth = 0;
 public static int softKeyHeight = 0;
 public static int slotTotal = 0;
 /**
  * Size of the zone placed at x 420, y 430 in state 5; processKeyInput also ignores touches inside
  * that box.
  */
 public static int panelWidth = 0;
 public static int panelHeight = 0;
 public static int cameraWidth = 0;
 public static int cameraHeight = 0;
 public static boolean fireRequested = false;
 public static int scrollIndex = 0;
 public static boolean overlayActive = false;
 public static int overlayX = 0;
 public static int overlayY = 0;
 public static int overlayW = 0;
 public static int overlayH = 0;
 public static int lastKey = -1;
 // Each zone: x, y, width, height, key code, active flag, hold flag
 public static int[][] keyZones = {{-1, -1, -1, -1, 48, 0, 0}, {-1, -1, -1, -1, 49, 0, 0}, {-1, -1, -1, -1, 50, 0, 0}, {-1, -1, -1, -1, 51, 0, 0}, {-1, -1, -1, -1, 52, 0, 0}, {-1, -1, -1, -1, 53, 0, 0}, {-1, -1, -1, -1, 54, 0, 0}, {-1, -1, -1, -1, 55, 0, 0}, {-1, -1, -1, -1, 56, 0, 0}, {-1, -1, -1, -1, 57, 0, 0}, {-1, -1, -1, -1, 35, 0, 0}, {-1, -1, -1, -1, 42, 0, 0}, {-1, -1, -1, -1, -6, 0, 0}, {-1, -1, -1, -1, -7, 0, 0}};
 /**
  * Per-screen buttons, rebuilt by the add* methods and cleared by tapKey and resetButtons.
  */
 static TouchRegion[] buttonList = null;
 static int buttonCapacity = 0;
 /**
  * Starts at -1 and becomes 0 on allocateButtons; addButtonEntry fills entries only while this is
  * below buttonCapacity.
  */
 static int buttonCount = -1;
 /**
  * processKeyInput reads the direction grid only while both of these are positive, and sets both
  * back to -1000 to disarm it.
  */
 public static int dragStartX = -1000;
 public static int dragStartY = -1000;
 /**
  * One flag per screen area around Player's marker, set by processKeyInput for the direction the
  * touch lies in.
  */
 static boolean touchedAbove = false;
 static boolean touchedBelow = false;
 static boolean touchedLeft = false;
 static boolean touchedRight = false;
 static boolean touchedAboveLeft = false;
 static boolean touchedAboveRight = false;
 static boolean touchedBelowLeft = false;
 static boolean touchedBelowRight = false;
 static boolean suppressFire = false;
 static boolean pendingFlag = false;
 static int frameCounter = 0;
 /**
  * Latest touch position as passed to updateTouchKeys and steerPlayerTowardTouch, which turn it
  * into world coordinates.
  */
 static int eventX;
 static int eventY;
 static int worldX;
 static int worldY;
 /**
  * Touch kind in the numbering of updateTouchKeys: 2 press, 1 drag, 0 release.
  */
 static int touchKind;
 /**
  * Key currently held down by touch in field play, or -1; updateTouchKeys and
  * steerPlayerTowardTouch release it before they press a different one.
  */
 static int heldKey = -1;
 static int secondKey = -1;
 static int targetRosterIndex;
 static boolean dragArmed;

 public TouchInputMapper(GameCanvas canvas) {
// keyHandler is static, so the canvas passed to the most recently built mapper is the one every
// static method sends keys to.
this.keyHandler = canvas;
 }

 /**
  * A drag sets mode 2 and only dragged. touchKind uses its own numbering: press 2, drag 1,
  * release 0.
  */
 final void onTouchDrag(int rawX, int rawY) {
int x = GameCanvas.adjustX(rawX, rawY);

released = false;
dragged = true;
touchX = x;
touchY = rawY;
touchState = 2;

// CursorTracker gets the adjusted x and the raw y, the same pair stored in touchX and touchY.
CursorTracker.touchDragged(touchX, touchY);

eventX = x;
eventY = rawY;
touchKind = 1;

// This runs last, so updateTouchKeys sees the eventX, eventY and touchKind just stored.
updateTouchKeys();
 }

 final void onTouchRelease(int rawX, int rawY) {
int x = GameCanvas.adjustX(rawX, rawY);

// Only a release sets released, which pressSlot and pressKey read to let keys go.
released = true;
dragged = false;
touchX = x;
touchY = rawY;
// State 1 is the only touchState on which handleTouch fires a zone and findButtonAt can tap a
// button.
touchState = 1;

CursorTracker.touchReleased(touchX, touchY);

eventX = x;
eventY = rawY;
touchKind = 0;

updateTouchKeys();
 }

 final void onTouchPress(int rawX, int rawY) {
int x = GameCanvas.adjustX(rawX, rawY);

released = false;
dragged = false;
touchX = x;
touchY = rawY;
// A press only records the position; updateTouchKeys returns early for touchKind 2, so nothing is
// pressed until a drag or release follows.
touchState = 0;

CursorTracker.touchPressed(touchX, touchY);

eventX = x;
eventY = rawY;
touchKind = 2;

updateTouchKeys();
 }

 private static boolean isSlotActive(int slot) {
// The active flag at index 5 is set to 1 by setSlot and setHeldSlot and cleared to 0 by clearSlot.
if (keyZones[slot][5] > 0) {
    return true;
} else {
    return false;
}
 }

 private static void clearSlot(int slot) {
keyZones[slot][5] = 0;
keyZones[slot][6] = 0;
 }

 /**
  * A hold value of 100 tells pressSlot not to release the key right after pressing it; setSlot
  * stores 0 instead, which gives a plain tap.
  */
 private static void setHeldSlot(int slot, int x, int y, int w, int h, int hold) {
keyZones[slot][0] = x;
keyZones[slot][1] = y;
keyZones[slot][2] = w;
keyZones[slot][3] = h;
keyZones[slot][5] = 1;
keyZones[slot][6] = hold;
 }

 private static void setSlot(int slot, int x, int y, int w, int h) {
keyZones[slot][0] = x;
keyZones[slot][1] = y;
keyZones[slot][2] = w;
keyZones[slot][3] = h;
keyZones[slot][5] = 1;
keyZones[slot][6] = 0;
 }

 private static boolean isSlotHit(int slot, int x, int y) {
	// Both edges are inclusive, so a zone at x 420 with width 80 accepts x from 420 to 500, which
	// is 81 pixels.
	if (x >= keyZones[slot][0] && x <= keyZones[slot][0] + keyZones[slot][2] && y >= keyZones[slot][1] && y <= keyZones[slot][1] + keyZones[slot][3]) {
		return true;
	}
	return false;
 }

 private static void pressSlot(int slot) {
	// A zone whose hold flag is not 100 is pressed and released at once. A held zone stays
	// pressed, except in state 25 after a release event has been seen. In both cases touchState
	// goes to -1 so this touch is spent.
	lastKey = keyZones[slot][4];
	keyHandler.keyPressed(keyZones[slot][4]);
	if (keyZones[slot][6] != 100 || GameCanvas.state == 25 && released) {
		keyHandler.keyReleased(keyZones[slot][4]);
	}
	touchState = -1;
 }

 private static void clearAllSlots() {
	for (int i = 0; i < keyZones.length; i++) {
		clearSlot(i);
	}
 }

 private static void clearSlotsExceptLast() {
	// Leaves the last two entries, zones 12 and 13, for updateSoftKeys to manage.
	for (int i = 0; i < keyZones.length - 2; i++) {
		clearSlot(i);
	}
 }

 private static boolean handleTouch(int x, int y) {
	// In state 25 only zone 13 can fire on a release. Any other call presses zone 8's key. That
	// zone is held with flag 100, so its key is let go only once released is set.
	if (GameCanvas.state == 25) {
		if (isSlotActive(13) && isSlotHit(13, x, y) && touchState == 1) {
			pressSlot(13);
		} else {
			pressSlot(8);
		}
	} else {
		for (int i = 0; i < keyZones.length; i++) {
			// A release inside an active zone sends its key, clears every zone, and parks the
			// touch at -3333. The remaining iterations therefore miss, and the caller's button
			// lookup misses too.
			if (isSlotActive(i) && isSlotHit(i, x, y) && touchState == 1) {
				pressSlot(i);
				clearAllSlots();
				touchState = -1;
				touchX = -3333;
				touchY = -3333;
			} else if (isSlotHit(i, x, y) && isSlotActive(i)) {
				return true;
			}
		}
	}
	return false;
 }

 private static void allocateButtons(int count) {
	// Each call replaces the whole list, so a method that allocates again drops any buttons added
	// before.
	buttonList = new TouchRegion[count];
	buttonCapacity = count;
	buttonCount = 0;
 }

 private static void resetButtons() {
	buttonList = null;
	buttonCount = 0;
 }

 private void addButton(int left, int top, int width, int height, int keyCode) {
	addButtonEntry(left, top, width, height, keyCode, -1);
 }

 private static void addButtonEntry(int left, int top, int width, int height, int keyCode, int flag) {
	// Entries past the allocated capacity, or added while no list exists, are dropped without
	// notice.
	if (buttonCount == buttonCapacity || buttonList == null) {
		return;
	}
	buttonList[buttonCount] = new TouchRegion(left, top, width, height, keyCode, flag);
	buttonCount++;
 }

 private static void tapKey(int key) {
	// The key is pressed but not released. The button list is cleared and touchState set to -1, so
	// the same touch cannot tap again.
	keyHandler.keyPressed(key);
	resetButtons();
	touchState = -1;
 }

 private static void pressKey(int key) {
	keyHandler.keyPressed(key);
	// The key stays pressed while the finger is down and is released only once a release event has
	// set released.
	if (released) {
		keyHandler.keyReleased(key);
		touchState = -1;
	}
 }

 private static void updateSoftKeys() {
	// Slot 12 sits top-left when stickyTop is set and bottom-left otherwise. Slot 13 is always
	// bottom-right of an 800 by 480 layout. With softKeyWidth 80 and softKeyHeight 50, slot 13
	// covers x 720..800 and y 430..480.
	if (stickyTop) {
		// Turning the left soft key off while stickyTop is set also drops stickyTop, so the next
		// enable places zone 12 at the bottom again.
		if (leftEnabled) {
			setHeldSlot(12, 0, 0, softKeyWidth, softKeyHeight, 100);
		} else {
			clearSlot(12);
			stickyTop = false;
		}
	} else if (leftEnabled) {
		setHeldSlot(12, 0, 480 - softKeyHeight, softKeyWidth, softKeyHeight, 100);
	} else {
		clearSlot(12);
	}
	if (rightEnabled) {
		setHeldSlot(13, 800 - softKeyWidth, 480 - softKeyHeight, softKeyWidth, softKeyHeight, 100);
	} else {
		clearSlot(13);
	}
 }

 private static void setSoftKeyFlags(boolean left, boolean right) {
	leftEnabled = left;
	rightEnabled = right;
 }

 private void updateSlotsForScene() {
	// Lays out the fixed zones for each state and picks which soft keys show; updateSoftKeys at
	// the end turns the two flags into zones 12 and 13. States not listed leave every zone and
	// flag as it was.
	switch (GameCanvas.state) {
		case 5: {
			resetButtons();
			// With camera mode 4 only the right soft key is set, and the rest of the field layout
			// is skipped.
			if (GameCanvas.cameraMode2 != 0 && GameCanvas.cameraMode2 == 4) {
				setSoftKeyFlags(false, true);
				break;
			}
			if (GameCanvas.players[0].controlState == 115) {
				stickyTop = false;
				setSoftKeyFlags(false, false);
				break;
			}
			// Mode 16 puts zone 4 at (420, 430) and other modes put zone 11 there. Every mode
			// except 8 also gets zone 10 just to its left, at x 355.
			if (GameCanvas.gameMode == 16) {
				clearSlot(11);
				setSlot(4, 420, 430, panelWidth, panelHeight);
			} else {
				clearSlot(4);
				setSlot(11, 420, 430, panelWidth, panelHeight);
				if (GameCanvas.gameMode != 8) {
					setSlot(10, 355, 430, cameraWidth, cameraHeight);
				}
			}
			if (GameCanvas.spriteActive) {
				// An 80 by 80 held zone centred on the point given by spriteSpeed and spriteState,
				// for example x 360..440 when spriteSpeed is 400.
				setHeldSlot(0, GameCanvas.spriteSpeed - 40, GameCanvas.spriteState - 40, 80, 80, 100);
			} else {
				clearSlot(0);
			}
			if (GameCanvas.drawFlag) {
				// Covers the bottom 125 rows of the screen, y 355..480, across the full width.
				setSlot(5, 0, 355, 800, 125);
			}
			if (GameCanvas.bannerVisible) {
				setSoftKeyFlags(false, true);
			} else if (GameCanvas.gameMode != 32 && GameCanvas.gameMode != 16) {
				setSoftKeyFlags(true, false);
			} else {
				// stickyTop ends up false only in mode 16 with controlState 116; mode 32 always
				// puts the left soft key at the top.
				stickyTop = GameCanvas.gameMode != 16 || GameCanvas.players[0].controlState != 116;
				setSoftKeyFlags(true, true);
			}
			break;
		}
		case 6: {
			if (GameCanvas.lastFrameCounter == 2) {
				setSlot(4, 61, 117, 57, 63);
				setSlot(6, 520, 117, 57, 63);
			}
			// Held zones 4 and 6 follow the cursor row with a 55-pixel pitch, so cursor 2 places
			// them at y 214.
			if (GameCanvas.lastFrameCounter == 3 && GameCanvas.cursor >= 0 && GameCanvas.cursor != 4) {
				setHeldSlot(4, 355, 104 + GameCanvas.cursor * 55, 77, 51, 100);
				setHeldSlot(6, 548, 104 + GameCanvas.cursor * 55, 77, 51, 100);
			}
			if (GameCanvas.lastFrameCounter == 0) {
				setSoftKeyFlags(false, true);
			} else if (GameCanvas.lastFrameCounter == 1) {
				setSoftKeyFlags(false, false);
			} else {
				setSoftKeyFlags(true, true);
			}
			break;
		}
		case 9: {
			setSlot(4, 196, 137, 77, 33);
			setSlot(6, 494, 137, 77, 33);
			setSlot(2, 509, 170, 33, 25);
			setSlot(8, 509, 347, 33, 25);
			setSlot(11, 113, 398, 80, 30);
			new StringBuffer().append("s_game.s_statFromState   ==   ").append(GameCanvas.foulTicks).toString();
			// While foulTicks is nonzero, zone 5 is cleared and only the left soft key shows.
			if (GameCanvas.foulTicks != 0) {
				clearSlot(5);
				stickyTop = false;
				setSoftKeyFlags(true, false);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		}
		case 10: {
			if (GameCanvas.screenId == 4) {
				setSlot(4, 43, 118, 97, 53);
				setSlot(6, 498, 118, 97, 53);
				setSlot(2, 120, 178, 37, 26);
				setSlot(8, 120, 384, 37, 26);
				setSoftKeyFlags(true, true);
			} else if (GameCanvas.screenId == 43) {
				setSlot(2, 303, 64, 54, 27);
				setSlot(8, 303, 390, 54, 27);
				setSoftKeyFlags(false, true);
			}
			// Screens 9, 43 and 45 all end with only the right soft key, whatever was set just
			// above.
			if (GameCanvas.screenId != 9 && GameCanvas.screenId != 45 && GameCanvas.screenId != 43) {
				break;
			}
			setSoftKeyFlags(false, true);
			break;
		}
		case 3:
		case 51: {
			if (GameCanvas.screenId != 13) {
				setSlot(2, 148, 143, 75, 50);
				setSlot(8, 148, 378, 75, 50);
			} else {
				// Screen 13 clears zones 0 to 11, and the soft keys are switched off below as
				// well.
				clearSlotsExceptLast();
			}
			setSoftKeyFlags(false, false);
			break;
		}
		case 4: {
			// One zone covers the whole 800 by 480 screen, so a release anywhere sends zone 5's
			// key.
			setSlot(5, 0, 0, 800, 480);
			break;
		}
		case 14: {
			if (GameCanvas.cursor >= 0 && GameCanvas.cursor != 4) {
				setHeldSlot(4, 355, 104 + GameCanvas.cursor * 55, 77, 51, 100);
				setHeldSlot(6, 548, 104 + GameCanvas.cursor * 55, 77, 51, 100);
			}
			setSoftKeyFlags(true, true);
			break;
		}
		case 16: {
			if (GameCanvas.cursor >= 0) {
				setHeldSlot(4, 355, 104 + GameCanvas.cursor * 55, 77, 51, 100);
				setHeldSlot(6, 548, 104 + GameCanvas.cursor * 55, 77, 51, 100);
				setSlot(2, 291, 64, 54, 27);
				setSlot(8, 291, 390, 54, 27);
			}
			setSoftKeyFlags(false, true);
			break;
		}
		case 17: {
			if (GameCanvas.hasSave) {
				setSlot(2, 33, 83, 50, 75);
				setSlot(8, 33, 213, 50, 75);
				setSlot(6, 367, 90, 170, 300);
			} else {
				setSlot(2, 578, 83, 50, 75);
				setSlot(8, 578, 209, 50, 75);
				setSlot(4, 100, 90, 170, 300);
			}
			// Both soft keys show only when homeTeam and awayTeam differ.
			if (GameCanvas.homeTeam != GameCanvas.awayTeam) {
				setSoftKeyFlags(true, true);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		}
		case 21: {
			setSoftKeyFlags(false, false);
			break;
		}
		case 22: {
			setHeldSlot(2, 300, 50, 40, 37, 100);
			setHeldSlot(8, 300, 391, 40, 37, 100);
			stickyTop = false;
			setSoftKeyFlags(true, false);
			break;
		}
		case 25: {
			setHeldSlot(8, 298, 390, 43, 41, 100);
			setSoftKeyFlags(false, true);
			break;
		}
		case 26: {
			// This case has no break, so it also runs the 49 and 50 case and shows only the right
			// soft key.
			setSlot(4, 240, 398, 55, 30);
			setSlot(6, 339, 398, 55, 30);
		}
		case 49:
		case 50: {
			setSoftKeyFlags(false, true);
			break;
		}
		case 29: {
			setSlot(5, 0, 0, 800, 480);
			break;
		}
		case 33: {
			switch (GameCanvas.screenId) {
				case 8:
				case 13:
					clearSlotsExceptLast();
					setSoftKeyFlags(false, false);
					break;
				case 22:
					setSlot(4, 240, 398, 55, 30);
					setSlot(6, 339, 398, 55, 30);
					setSoftKeyFlags(false, true);
					break;
				case 23:
					setSlot(2, 146, 45, 75, 50);
					setSlot(8, 146, 380, 75, 50);
					setSoftKeyFlags(false, false);
			}
			break;
		}
		case 34: {
			setSoftKeyFlags(true, false);
			break;
		}
		case 35: {
			setSlot(2, 80, 106, 50, 36);
			setSlot(8, 80, 320, 50, 40);
			setSlot(4, 218, 203, 40, 80);
			setSlot(6, 362, 203, 40, 80);
			stickyTop = false;
			setSoftKeyFlags(true, false);
			break;
		}
		case 36: {
			if (GameCanvas.screenId != 8 && GameCanvas.cursor >= 0 && GameCanvas.cursor <= 1) {
				// Rows start at y 188 on screen 24 and y 161 otherwise, with a 51-pixel pitch;
				// cursor 1 on screen 24 gives y 239.
				setSlot(4, 355, (GameCanvas.screenId == 24 ? 188 : 161) + GameCanvas.cursor * 51, 77, 51);
				setSlot(6, 548, (GameCanvas.screenId == 24 ? 188 : 161) + GameCanvas.cursor * 51, 77, 51);
			}
			setSoftKeyFlags(false, true);
			break;
		}
		case 37: {
			setSlot(10, 0, 0, 35, 70);
			setSoftKeyFlags(false, true);
			break;
		}
		case 38: {
			// Menu states other than 0, 1, 3, 4 and 5 change nothing here.
			switch (GameCanvas.menuState) {
				case 0:
					setHeldSlot(1, 177, 58, 77, 43, 100);
					setHeldSlot(3, 388, 58, 77, 43, 100);
					setSoftKeyFlags(false, true);
					break;
				case 1:
					setSoftKeyFlags(false, true);
					break;
				case 3:
					setHeldSlot(2, 300, 50, 40, 37, 100);
					setHeldSlot(8, 300, 391, 40, 37, 100);
					setSoftKeyFlags(false, true);
					break;
				case 4:
					setHeldSlot(2, 300, 50, 40, 37, 100);
					setHeldSlot(8, 300, 391, 40, 37, 100);
					setSoftKeyFlags(true, false);
					break;
				case 5:
					setSoftKeyFlags(false, false);
			}
			break;
		}
		case 39: {
			setHeldSlot(4, 125, 50, 77, 36, 100);
			setHeldSlot(6, 435, 50, 77, 36, 100);
			if (GameCanvas.nextAfterState == 33) {
				setSoftKeyFlags(false, true);
			} else {
				setSoftKeyFlags(true, false);
			}
			break;
		}
		case 42: {
			setHeldSlot(4, 165, 102, 77, 38, 100);
			setHeldSlot(6, 413, 102, 77, 38, 100);
			setSoftKeyFlags(false, true);
			break;
		}
		case 43: {
			if (GameCanvas.screenId != 40) {
				setSlot(4, 121, 45, 77, 46);
				setSlot(6, 445, 45, 77, 46);
			} else {
				setSlot(4, 100, 93, 77, 63);
				setSlot(6, 483, 93, 77, 63);
				setSlot(2, 85, 166, 45, 35);
				setSlot(8, 85, 374, 45, 35);
			}
			if (GameCanvas.mode == 2) {
				setSoftKeyFlags(true, false);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		}
		case 44: {
			if (GameCanvas.screenId == 47) {
				setHeldSlot(4, 80, 200, 77, 63, 100);
				setHeldSlot(6, 482, 200, 77, 63, 100);
			}
			if (GameCanvas.nextAfterState != 46 && GameCanvas.nextAfterState != 33 && GameCanvas.nextAfterState != 47) {
				setSoftKeyFlags(true, true);
			} else {
				setSoftKeyFlags(false, true);
			}
			break;
		}
		case 45: {
			// Computed the same way as in update's case 45. The left soft key shows only while the
			// two wide buttons are hidden.
			boolean idleState = GameCanvas.saveBuffer[43] == 0 && (GameCanvas.animationMode == 3 || GameCanvas.animationMode == 0);
			boolean showChoiceButtons = (GameCanvas.animationMode == 3 || GameCanvas.animationMode == 4) && !idleState;
			setSoftKeyFlags(!showChoiceButtons, false);
			stickyTop = false;
		}
	}
	// Runs for every state, so zones 12 and 13 always follow the flags set above.
	updateSoftKeys();
 }

 private void addDialogButtons() {
	allocateButtons(2);
	// Both buttons send key 53 with flag 101, so findButtonAt sends their key only after
	// repeatCounter reaches 0.
	addButtonEntry(207, 220, 246, 51, 53, 101);
	addButtonEntry(207, 275, 246, 51, 53, 101);
 }

 private void addBottomRowButtons() {
	if (GameCanvas.screenId == 13) {
		addDialogButtons();
	} else {
		// Room is allocated for five buttons, but only three are added.
		allocateButtons(5);
		addButtonEntry(0, 207, 365, 51, 53, 101);
		addButtonEntry(0, 262, 365, 51, 53, 101);
		addButtonEntry(0, 317, 365, 51, 53, 101);
	}
 }

 private void addConditionalButtons() {
	allocateButtons(2);
	// Both buttons are added only on state 50 with screen 19 or state 49 with screen 54; otherwise
	// the list stays empty.
	if (GameCanvas.state == 50 && GameCanvas.screenId == 19) {
		addButtonEntry(207, 186, 246, 51, 53, 101);
		addButtonEntry(207, 241, 246, 51, 53, 101);
	}
	if (GameCanvas.state == 49 && GameCanvas.screenId == 54) {
		addButtonEntry(0, 186, 306, 51, 53, 101);
		addButtonEntry(0, 241, 306, 51, 53, 101);
	}
 }

 private void addRowOfSix(int top) {
	allocateButtons(6);
	// Six rows 26 pixels tall and 212 wide, stacked from top, all sending key 53.
	for (int i = 0; i < 6; i++) {
		addButton(0, top + i * 26, 212, 26, 53);
	}
 }

 private void addCountButtons() {
	// Rows are 51 tall with a 56-pixel pitch from y 126, so the fifth row outside overtime starts
	// at y 350.
	int count = GameCanvas.isOvertime ? 4 : 5;
	allocateButtons(count);
	for (int i = 0; i < count; i++) {
		int top = 126 + i * 56;
		if (GameCanvas.isOvertime) {
		}
		addButton(0, top, 800, 51, 52);
	}
 }

 private void addFourSlots() {
	allocateButtons(5);
	for (int i = 0; i < 4; i++) {
		// The cursor row is cut to 355 pixels wide, ending where zone 4 of that row begins in
		// updateSlotsForScene, so that row's zones 4 and 6 stay reachable. Other rows span the
		// full width and send key 0.
		if (i == GameCanvas.cursor) {
			addButton(0, 104 + i * 55, 355, 51, 0);
		} else {
			addButton(0, 104 + i * 55, 800, 51, 0);
		}
	}
	// A fifth full-width row below the four list rows sends key 53.
	addButton(0, 324, 800, 51, 53);
 }

 private void addFiveSlots() {
	allocateButtons(5);
	for (int i = 0; i < 5; i++) {
		if (i == GameCanvas.cursor) {
			addButton(0, 104 + i * 55, 355, 51, 0);
		} else {
			addButton(0, 104 + i * 55, 800, 51, 0);
		}
	}
 }

 private void addStateButtons() {
	allocateButtons(2);
	switch (GameCanvas.lastFrameCounter) {
		case 0:
			for (int i = 0; i < 2; i++) {
				addButton(207, 190 + i * 55, 246, 51, 53);
			}
			break;
		case 1:
			// This reallocates the two-entry list just created and uses flag 101 entries instead
			// of plain ones.
			allocateButtons(2);
			addButtonEntry(207, 218, 246, 51, 53, 101);
			addButtonEntry(207, 269, 246, 51, 53, 101);
			return;
		case 3:
			// addFourSlots allocates its own five-entry list, replacing the one made above.
			addFourSlots();
	}
 }

 private void addGridButtons() {
	allocateButtons(6);
	for (int i = 0; i < 2; i++) {
		for (int j = 0; j < 3; j++) {
			addButton(92 + j * 160, 132 + i * 120, 110, 110, 53);
		}
	}
 }

 private void addCalendarButtons() {
	switch (GameCanvas.menuState) {
		case 0: {
			allocateButtons(slotTotal);
			// The month index is cursorPosition(cursor, 0) plus 12 per step of
			// cursorPosition(cursor, 2) past weekOffset; it indexes monthStartOffsets and
			// daysInMonth.
			int monthOffset = GameCanvas.cursorPosition(GameCanvas.cursor, 2) - GameCanvas.weekOffset;
			int monthIndex = GameCanvas.cursorPosition(GameCanvas.cursor, 0) + monthOffset * 12;
			int firstDay = GameCanvas.cursorPosition(GameCanvas.cursor, 1);
			byte startWeekday = GameCanvas.monthStartOffsets[monthIndex];
			for (int i = 0; i < GameCanvas.daysInMonth[monthIndex]; i++) {
				// Only days in 0..maxSelectableDay get a button. Button indices therefore count
				// selectable days, not grid cells, and any beyond slotTotal are dropped.
				int day = GameCanvas.cursor + (i - firstDay);
				if (day >= 0 && day <= GameCanvas.maxSelectableDay) {
					// Cells fill a 7-column grid from (108, 130) with 69 by 54 pitch. With
					// startWeekday 3 and i 5, cell 8 lands in column 1, row 1, at (177, 184).
					addButton(108 + (startWeekday + i) % 7 * 69, 130 + (startWeekday + i) / 7 * 54, 57, 49, 53);
				}
			}
			return;
		}
		case 1:
			allocateButtons(2);
			addButton(207, 275, 246, 51, 53);
			addButton(207, 330, 246, 51, 53);
			return;
		case 7:
			allocateButtons(2);
			addButtonEntry(206, 220, 246, 51, 53, 101);
			addButtonEntry(206, 275, 246, 51, 53, 101);
			return;
		// Menu state 5 adds two flag-101 buttons and then falls into case 4, which adds nothing.
		case 5:
			allocateButtons(2);
			addButtonEntry(207, 218, 246, 51, 53, 101);
			addButtonEntry(207, 273, 246, 51, 53, 101);
		case 4:
	}
 }

 private void addEventButtons() {
	if (GameCanvas.screenId == 46) {
		// One full-width row per page plus one more, each 58 pixels apart from y 130.
		allocateButtons(GameCanvas.pageCount + 1);
		for (int i = 0; i < GameCanvas.pageCount + 1; i++) {
			addButtonEntry(0, 130 + i * 58, 800, 51, 53, 101);
		}
	}
 }

 private void addMultiButtonScene() {
	if (GameCanvas.screenId == 9) {
		allocateButtons(2);
		addButtonEntry(207, 186, 246, 51, 53, 101);
		addButtonEntry(207, 241, 246, 51, 53, 101);
	}
	if (GameCanvas.screenId == 43) {
		allocateButtons(5);
		for (int j = 0; j < 5; j++) {
			// Rows below frameLength send key 53 and the rest send key 0.
			addButton(0, 104 + j * 55, 800, 51, j < GameCanvas.frameLength ? 53 : 0);
		}
	}
	if (GameCanvas.screenId == 45) {
		// The row count comes from saveBuffer[14] plus one; only rows below frameLength get key 53
		// and flag 101.
		int rowCount = GameCanvas.saveBuffer[14] + 1;
		allocateButtons(rowCount);
		for (int j = 0; j < rowCount; j++) {
			addButtonEntry(0, 104 + j * 55, 800, 51, j < GameCanvas.frameLength ? 53 : 0, j < GameCanvas.frameLength ? 101 : 0);
		}
	}
	if (GameCanvas.screenId == 4) {
		allocateButtons(6);
		for (int j = 0; j < 6; j++) {
			addButton(36, 214 + j * 26, 212, 26, 0);
		}
	}
 }

 private void addTwoButtons() {
	allocateButtons(2);
	addButton(207, 233, 246, 51, 53);
	addButton(207, 284, 246, 51, 53);
 }

 private void addTwoButtonsAlt() {
	allocateButtons(2);
	addButtonEntry(207, 218, 246, 51, 53, 101);
	addButtonEntry(207, 273, 246, 51, 53, 101);
 }

 private void addRowOfFive() {
	allocateButtons(5);
	for (int j = 0; j < 5; j++) {
		addButtonEntry(0, 104 + j * 55, 365, 51, 53, 101);
	}
 }

 private void addTwoSlotsLower() {
	allocateButtons(2);
	for (int i = 0; i < 2; i++) {
		if (i == GameCanvas.cursor) {
			addButton(0, 188 + i * 55, 355, 51, 0);
		} else {
			addButton(0, 188 + i * 55, 800, 51, 0);
		}
	}
 }

 private void addSlotsWithBonus() {
	allocateButtons(3);
	for (int j = 0; j < 2; j++) {
		if (j == GameCanvas.cursor) {
			addButton(0, 161 + j * 55, 355, 51, 0);
		} else {
			addButton(0, 161 + j * 55, 800, 51, 0);
		}
	}
	// The third button appears only when currentDay is set, or when any of saveBuffer entries 10,
	// 6, 7 or 9 equals 1.
	if (GameCanvas.currentDay != -1 || GameCanvas.saveBuffer[10] == 1 || GameCanvas.saveBuffer[6] == 1 || GameCanvas.saveBuffer[7] == 1 || GameCanvas.saveBuffer[9] == 1) {
		addButtonEntry(0, 271, 800, 51, 53, 101);
	}
 }

 private void addThreeButtonsBottom() {
	allocateButtons(3);
	for (int i = 0; i < 3; i++) {
		// Three flag-101 buttons at x 270, y 159, 214 and 269; processKeyInput uses these in mode
		// 16 while controlState is 115.
		addButtonEntry(270, 159 + i * 55, 246, 51, 53, 101);
	}
 }

 private void addTwoButtonsWide() {
	allocateButtons(2);
	addButtonEntry(207, 296, 246, 51, 53, 101);
	addButtonEntry(207, 351, 246, 51, 53, 101);
 }

 private int findButtonAt(int x, int y) {
	int found = -1;
	if (buttonList != null) {
		// Returns the first button containing the point, so earlier buttons win where regions
		// overlap.
		for (int i = 0; i < buttonCount; i++) {
			if (!buttonList[i].contains(x, y)) {
				continue;
			}
			if (GameCanvas.state == 38 && GameCanvas.menuState == 0) {
				// In the scrolled list of state 38 menu 0 the index is shifted by
				// rowOffset(scrollIndex - 1). The shift is removed again before indexing
				// buttonList. scrollIndex must stay within 1..20 for the table lookup.
				found = i + rowOffset(scrollIndex - 1);
			} else {
				found = i;
			}
			break;
		}
		if (found >= 0) {
			// In state 5 with mode 16, the index is returned without moving the cursor.
			// menuSelection is updated only while controlState is 115.
			switch (touchState) {
				case 0: {
					if (GameCanvas.state == 5 && GameCanvas.gameMode == 16) {
						if (GameCanvas.players[0].controlState == 115) {
							GameCanvas.menuSelection = found;
						}
						return found;
					}
					break;
				}
				case 1: {
					// A release taps only the button already under the cursor, so the first touch
					// on a row selects it and a second release on it confirms. With cursor 0,
					// pressing button 2 sets cursor to 2, and a release on it then sends its key.
					if (GameCanvas.cursor == found) {
						if (GameCanvas.state == 38 && GameCanvas.menuState == 0) {
							tapKey(buttonList[found - rowOffset(scrollIndex - 1)].key);
						} else if (buttonList[found].flag == 101) {
							waitingForKey = true;
							if (repeatCounter == 0) {
								tapKey(buttonList[found].key);
								waitingForKey = false;
								repeatCounter = 3;
							}
						} else {
							tapKey(buttonList[found].key);
						}
					}
					if (GameCanvas.state == 5 && GameCanvas.gameMode == 16) {
						if (GameCanvas.players[0].controlState == 115) {
							GameCanvas.menuSelection = found;
						}
						return found;
					}
					break;
				}
				case 2: {
					if (GameCanvas.state == 5 && GameCanvas.gameMode == 16) {
						if (GameCanvas.players[0].controlState == 115) {
							GameCanvas.menuSelection = found;
						}
						return found;
					}
					break;
				}
				// A consumed touch (touchState -1) reports the hit but leaves the cursor alone.
				default:
					return found;
			}
			// A press or drag on a button moves the cursor there without sending any key.
			GameCanvas.cursor = found;
			return found;
		} else {
			return found;
		}
	} else {
		return found;
	}
 }

 public final void update() {
	new StringBuffer().append("s_iGameState = ").append(GameCanvas.state).toString();
	new StringBuffer().append("s_isubGameState = ").append(GameCanvas.menuState).toString();
	// Zones must be laid out for the current state before handleTouch tests touchX and touchY
	// against them.
	updateSlotsForScene();
	boolean hit = handleTouch(touchX, touchY);
	int state = GameCanvas.state;


	switch (state) {
		case 0: {
			// State 0 empties every zone and button and parks the touch off screen.
			clearAllSlots();
			resetButtons();
			touchX = -999;
			touchY = -999;
			return;
		}
		case 2:
		case 51: {
			addDialogButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 3: {
			addBottomRowButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 5: {
			// Mode 16 goes through processKeyInput; other field modes steer the player toward
			// eventX and eventY.
			if (GameCanvas.gameMode == 16) {
				processKeyInput();
			} else {
				steerPlayerTowardTouch();
			}
			return;
		}
		case 6: {
			addStateButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 10: {
			addMultiButtonScene();
			findButtonAt(touchX, touchY);
			return;
		}
		case 14: {
			// A touch resting on an active zone skips the button list, so rows under a zone cannot
			// steal it.
			if (hit) {
				return;
			}
			addFourSlots();
			findButtonAt(touchX, touchY);
			return;
		}
		case 16: {
			if (hit) {
				return;
			}
			addFiveSlots();
			findButtonAt(touchX, touchY);
			return;
		}
		case 21: {
			addTwoButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 33: {
			// Other screens in state 33 build no buttons and test nothing.
			switch (GameCanvas.screenId) {
				case 8:
				case 13:
					addDialogButtons();
					findButtonAt(touchX, touchY);
					break;
				case 23:
					addRowOfFive();
					findButtonAt(touchX, touchY);
					return;
			}
			return;
		}
		case 34: {
			if (hit) {
				return;
			}
			addCountButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 35: {
			addRowOfSix(154);
			findButtonAt(touchX, touchY);
			return;
		}
		case 36: {
			// Screen ids other than 8, 24 and 29 add nothing, so findButtonAt checks whatever list
			// is still left.
			switch (GameCanvas.screenId) {
				case 8:
					addTwoButtonsAlt();
					break;
				case 24:
					addTwoSlotsLower();
					break;
				case 29:
					addSlotsWithBonus();
			}
			findButtonAt(touchX, touchY);
			return;
		}
		case 37: {
			addGridButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 38: {
			addCalendarButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 43: {
			if (GameCanvas.screenId == 40) {
				addRowOfSix(215);
			}
			findButtonAt(touchX, touchY);
			return;
		}
		case 44: {
			addEventButtons();
			findButtonAt(touchX, touchY);
			return;
		}
		case 45: {
			boolean idleState = GameCanvas.saveBuffer[43] == 0 && (GameCanvas.animationMode == 3 || GameCanvas.animationMode == 0);
			boolean showChoiceButtons = (GameCanvas.animationMode == 3 || GameCanvas.animationMode == 4) && !idleState;
			if (showChoiceButtons) {
				addTwoButtonsWide();
			}
			findButtonAt(touchX, touchY);
			return;
		}
		case 49:
		case 50: {
			addConditionalButtons();
			findButtonAt(touchX, touchY);
			return;
		}
	}
 }

 private static boolean hitsMarker(int x, int y) {
	// A 58 by 112 box whose bottom centre is the marker point, as for a standing figure.
	return new TouchRegion(Player.markerX - 29, Player.markerY - 112, 58, 112, 0).contains(x, y);
 }

 private static boolean hitsSecondMarker(int x, int y) {
	return new TouchRegion(Player.secondMarkerX - 29, Player.secondMarkerY - 112, 58, 112, 0).contains(x, y);
 }

 private static boolean hitsDropZone(int x, int y) {
	if (!Player.dropOnPlayer) {
		// When the drop is not on a player, the drop zone is a strip 35 pixels wide and 480 tall
		// starting at the drop point.
		return new TouchRegion(Player.dropX, Player.dropY, 35, 480, 0).contains(x, y);
	}
	return new TouchRegion(Player.dropX - 29, Player.dropY - 112, 58, 112, 0).contains(x, y);
 }

 public static boolean isCursorInRect(int left, int top, int right, int bottom) {
	// Tests the stored touchX and touchY, not a passed point; all four edges are inclusive.
	if (touchX >= left && touchX <= right && touchY >= top && touchY <= bottom) {
		return true;
	}
	return false;
 }

 private static boolean checkHoopAtPlayer() {
	// The ball at index 1 is used when player 0 is side-swapped, and index 0 otherwise; its height
	// posZ is subtracted from y before projecting to the screen.
	int x = Actor.toScreenX(GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posX : GameCanvas.balls[0].posX);
	int y = Actor.toScreenY((GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posY : GameCanvas.balls[0].posY) - (GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posZ : GameCanvas.balls[0].posZ));
	if (GameCanvas.players[0].sideSwapped) {
		// The box spans x-35..x+70 and y-25..y+50 around the projected ball; on a hit, key 48 is
		// held until release.
		if (isCursorInRect(x - 35, y - 25, x + 70, y + 50)) {
			pressKey(48);
			return true;
		}
	} else if (isCursorInRect(x - 35, y - 25, x + 70, y + 50)) {
		pressKey(48);
		return true;
	}
	return false;
 }

 private void processKeyInput() {
	int action;
	// The first part runs for modes 1, 2, 4 and 32 and the second for modes 8 and 16, both only
	// while drawFlag is clear.
	if (!GameCanvas.drawFlag && (GameCanvas.gameMode == 1 || GameCanvas.gameMode == 2 || GameCanvas.gameMode == 4 || GameCanvas.gameMode == 32)) {
		if (overlayActive) {
			// Inside an active overlay, key 48 is sent, or key 53 once when fireRequested is set,
			// which also clears that request.
			if (isCursorInRect(overlayX, overlayY, overlayX + overlayW, overlayY + overlayH)) {
				if (!fireRequested) {
					keyHandler.keyPressed(48);
				} else {
					keyHandler.keyPressed(53);
					fireRequested = false;
				}
			}
		} else if (!released && !isCursorInRect(420, 430, 420 + panelWidth, 430 + panelHeight) && !isCursorInRect(overlayX, overlayY, overlayX + overlayW, overlayY + overlayH)) {
			// During a drag that stays clear of the panel and overlay, the hoop check runs first
			// and ends the call on a hit. The drop zone, the markers and the direction grid are
			// tried after it.
			if (dragStartX > 0 && dragStartY > 0) {
				if (checkHoopAtPlayer()) {
					return;
				}
				// After key 53 fires on the drop zone, the drop point is moved to -100 so the same
				// drop cannot fire again.
				if (Player.dropX >= 0 && Player.dropY >= 0 && hitsDropZone(touchX, touchY)) {
					keyHandler.keyPressed(53);
					System.out.println("************************ PRESS 5***************************");
					Player.dropX = -100;
					Player.dropY = -100;
				}
				if ((hitsSecondMarker(touchX, touchY) || hitsMarker(touchX, touchY)) && Player.targetIndex > 0) {
					if (!suppressFire) {
						// Target actions 4, 24, 25 and 15 get key 48; every other action gets 53.
						// When suppressFire is set, 53 is sent and the flag is cleared.
						if ((action = GameCanvas.players[Player.targetIndex].actionId) != 4 && action != 24 && action != 25 && action != 15) {
							keyHandler.keyPressed(53);
						} else {
							keyHandler.keyPressed(48);
						}
					} else {
						keyHandler.keyPressed(53);
						suppressFire = false;
					}
				}
				// The areas around the marker box are tested in this order: right, above-right,
				// above, above-left, left, below-left, below, below-right. The first match sets
				// its flag, and a touch in none of them disarms the drag start.
				if (isCursorInRect(Player.markerX - 29 + 58, Player.markerY - 112, Player.markerX - 29 + 58 + 800 - Player.markerX - 29 + 58, Player.markerY - 112 + 112)) {
					touchedRight = true;
				} else if (isCursorInRect(Player.markerX - 29 + 58, 121, Player.markerX - 29 + 58 + 800 - Player.markerX - 29 + 58, 121 + Player.markerY - 112 - 121)) {
					touchedAboveRight = true;
				} else if (isCursorInRect(Player.markerX - 29, 121, Player.markerX - 29 + 58, 121 + Player.markerY - 112 - 121)) {
					touchedAbove = true;
				} else if (isCursorInRect(0, 121, Player.markerX - 29, 121 + Player.markerY - 112 - 121)) {
					touchedAboveLeft = true;
				} else if (isCursorInRect(0, Player.markerY - 112, 0 + Player.markerX - 29, Player.markerY - 112 + 112)) {
					touchedLeft = true;
				} else if (isCursorInRect(0, Player.markerY - 112 + 112, Player.markerX - 29, Player.markerY - 112 + 112 + 480 - Player.markerY - 112 + 112)) {
					touchedBelowLeft = true;
				} else if (isCursorInRect(Player.markerX - 29, Player.markerY - 112 + 112, Player.markerX - 29 + 58, Player.markerY - 112 + 112 + 480 - Player.markerY - 112 + 112)) {
					touchedBelow = true;
				} else if (isCursorInRect(Player.markerX - 29 + 58, Player.markerY - 112 + 112, Player.markerX - 29 + 58 + 800 - Player.markerX - 29 + 58,
						Player.markerY - 112 + 112 + 480 - Player.markerY - 112 + 112)) {
					touchedBelowRight = true;
				} else {
					dragStartX = -1000;
					dragStartY = -1000;
				}
			} else {
				dragStartX = -1000;
				dragStartY = -1000;
				System.out.println("***************** NONE-NONE******************");
			}
		}
	}
	if (!GameCanvas.drawFlag && (GameCanvas.gameMode == 8 || GameCanvas.gameMode == 16)) {
		int hoopX = Actor.toScreenX(GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posX : GameCanvas.balls[0].posX);
		int hoopY = Actor.toScreenY((GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posY : GameCanvas.balls[0].posY) - (GameCanvas.players[0].sideSwapped ? GameCanvas.balls[1].posZ : GameCanvas.balls[0].posZ));
		if (GameCanvas.gameMode == 8) {
			System.out.println((new StringBuffer()).append("hoopX  ====  ").append(hoopX - 40).append(" ^^^ hoopY  =====  ").append(hoopY - 40).toString());
			// Mode 8 accepts a box from 40 pixels left and above the hoop point to 80 pixels right
			// and below it.
			if (isCursorInRect(hoopX - 40, hoopY - 40, hoopX + 80, hoopY + 80)) {
				pressKey(48);
				return;
			}
		} else {
			// With controlState 115, mode 16 shows the three-button list instead of the hoop
			// check.
			if (GameCanvas.players[0].controlState == 115) {
				addThreeButtonsBottom();
				findButtonAt(touchX, touchY);
				return;
			}
			if (GameCanvas.players[0].controlState != 116) {
				// Mode 16 widens the hoop box by 40 more pixels on the right and bottom than mode
				// 8.
				if (isCursorInRect(hoopX - 40, hoopY - 40, hoopX + 80 + 40, hoopY + 80 + 40)) {
					pressKey(48);
					return;
				}
				// A drag below y 30 sets pendingFlag. Once frameCounter is above 5, the drag, the
				// flag and the counter are all reset instead.
				if (dragged && isCursorInRect(0, 30, 800, 480)) {
					if (frameCounter > 5) {
						dragged = false;
						pendingFlag = false;
						frameCounter = 0;
						return;
					}
					pendingFlag = true;
				}
			}
		}
	}
	return;
 }

 // Scroll offsets of the first visible entry, indexed by scroll position
 private static int rowOffset(int index) {
	int[] offsets;
	// Valid indices are 0 to 19. Positions up to 8 have no offset, and the offset then grows about
	// 30 per step, for example 35 at index 10.
	return (offsets = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 35, 66, 97, 125, 156, 186, 217, 247, 278, 309})[index];
 }

 private static void applyPowerUp(Player receiver) {
	int flag = 0;
	// Only the first five players are scanned, and only the first holding status 2 or 131072. That
	// holder is switched to 4 or 262144, and the receiver gets the original value. If there is no
	// holder, the receiver is unchanged.
	for (int i = 0; i < 5; i++) {
		Player holder;
		if ((holder = GameCanvas.players[i]).statusFlags == 2) {
			flag = 2;
			holder.statusFlags = 4;
			break;
		}
		if (holder.statusFlags == 131072) {
			flag = 131072;
			holder.statusFlags = 262144;
			break;
		}
	}
	if (flag != 0) {
		receiver.statusFlags = flag;
	}
 }

 private static int toWorldX(int screenX) {
	// Screen x is shifted by the camera; screen y is shifted by barHeight.
	return screenX + GameCanvas.cameraX;
 }

 private static int toWorldY(int screenY) {
	return screenY + GameCanvas.barHeight;
 }

 private static Player findMarkedPlayer() {
	int i;
	// A player whose projected position matches the marker exactly is chosen first.
	for (i = 0; i < 5; i++) {
		Player player;
		if (Actor.toScreenX((player = GameCanvas.players[i]).posX) == Player.markerX && Actor.toScreenY(player.posY) == Player.markerY) {
			return player;
		}
	}
	// Otherwise the first unlocked player is taken, but only while Player.selectionLocked is
	// clear; with it set, null is returned.
	for (i = 0; i < 5; i++) {
		Player player;
		if (!(player = GameCanvas.players[i]).isLocked() && !Player.selectionLocked) {
			return player;
		}
	}
	return null;
 }

 private static Player getSelectedPlayer() {
	if (GameCanvas.hud.selectedIndex == -1) {
		return null;
	}
	return GameCanvas.players[GameCanvas.hud.selectedIndex];
 }

 private static Player findPlayerNear(int x, int y, int team) {
	int start;
	int end;
	// Team 0 searches indices 0..4, team 1 searches 5..9, and any other value searches all ten.
	if (team == 0) {
		start = 0;
		end = 5;
	} else {
		if (team == 1) {
			start = 5;
		} else {
			start = 0;
		}
		end = 10;
	}
	int limit = end;
	for (int i = start; i < limit; i++) {
		Player player;
		// Positions are shifted right 8 bits, so a posX of 25600 becomes 100.
		int px = (player = GameCanvas.players[i]).posX >> 8;
		int py = player.posY >> 8;
		// The hit box is 40 wide and 90 tall with its bottom at the player's y; a player at (100,
		// 300) is hit for x 80..120 and y 210..300.
		if (x >= px - 20 && x <= px + 20 && y >= py - 90 && y <= py) {
			return player;
		}
	}
	return null;
 }

 private static boolean isInBasketZone(int x, int y) {
	// An 80 by 80 box centred on x 1290 or 160 depending on side, spanning y 240..320, in the
	// coordinates of toWorldX and toWorldY.
	int centerX = GameCanvas.players[0].sideSwapped ? 1290 : 160;
	if (x >= centerX - 40 && x <= centerX + 40 && y >= 240 && y <= 320) {
		return true;
	}
	return false;
 }

 private static boolean isInOverlay(int x, int y) {
	if (x >= overlayX && x <= overlayX + overlayW && y >= overlayY && y <= overlayY + overlayH) {
		return true;
	}
	return false;
 }

 private static boolean isFieldPlay() {
	// True in state 5 whenever cameraMode2 is not 4.
	if (GameCanvas.state == 5 && (GameCanvas.cameraMode2 == 0 || GameCanvas.cameraMode2 != 4)) {
		return true;
	}
	return false;
 }

 private static void steerPlayerTowardTouch() {
	if (!isFieldPlay()) {
		return;
	}
	int py;
	Actor target;
	int key;
	// Runs only after updateTouchKeys armed a drag, and only when findMarkedPlayer finds a target.
	if (dragArmed && (target = findMarkedPlayer()) != null) {
		key = -1;
		int px = target.posX >> 8;
		py = target.posY >> 8;
		int cursorX = toWorldX(eventX);
		int cursorY = toWorldY(eventY);
		// A dead zone of 5 pixels on each axis picks one of eight keys, or -1 inside the dead
		// zone. A cursor 20 right of the player and 3 above it gives key 54.
		if (cursorX > px + 5) {
			if (cursorY > py + 5) {
				key = 57;
			} else if (cursorY < py - 5) {
				key = 51;
			} else {
				key = 54;
			}
		} else if (cursorX < px - 5) {
			if (cursorY > py + 5) {
				key = 55;
			} else if (cursorY < py - 5) {
				key = 49;
			} else {
				key = 52;
			}
		} else if (cursorY > py + 5) {
			key = 56;
		} else if (cursorY < py - 5) {
			key = 50;
		}
		// Keys are sent only on a change of direction: the old key is released before the new one
		// is pressed, and -1 releases without pressing.
		if (key != heldKey) {
			if (heldKey >= 0) {
				keyHandler.keyReleased(heldKey);
			}
			if (key >= 0) {
				keyHandler.keyPressed(key);
			}
			heldKey = key;
		}
	}
 }

 private static void updateTouchKeys() {
	if (!isFieldPlay()) {
		return;
	}
	Actor selected;
	worldX = toWorldX(eventX);
	worldY = toWorldY(eventY);
	// World coordinates are updated even for a press, but a press chooses no key.
	if (touchKind == 2) {
		return;
	}
	// dragArmed is set only when a drag lands on no actionable target; that hands the touch to
	// steerPlayerTowardTouch.
	dragArmed = false;
	// A release lets go of both touch-held keys and forgets them.
	if (touchKind == 0) {
		if (heldKey >= 0) {
			keyHandler.keyReleased(heldKey);
		}
		if (secondKey >= 0) {
			keyHandler.keyReleased(secondKey);
		}
		heldKey = -1;
		secondKey = -1;
		return;
	}
	// prevKey remembers the key from earlier drags, so a target that changes heldKey also releases
	// the old key.
	int prevKey = heldKey;
	// With no selected player, touching one of players 0..4 whose actionId is 28 holds key 53.
	if ((selected = getSelectedPlayer()) == null) {
		Actor touched;
		if ((touched = findPlayerNear(worldX, worldY, 0)) != null && touched.actionId == 28) {
			heldKey = 53;
		}
	} else if (selected.offense) {
		// On offense, the basket box wins first with key 48. Next comes the drop strip or another
		// offensive player, either of which gives key 53; anything else arms steering.
		if (isInBasketZone(worldX, worldY)) {
			heldKey = 48;
		} else {
			Actor tapped = findPlayerNear(worldX, worldY, 0);
			if (!Player.dropOnPlayer) {
				if (isCursorInRect(Player.dropX, Player.dropY, Player.dropX + 35, Player.dropY + 480)) {
					heldKey = 53;
				} else {
					dragArmed = true;
				}
			} else {
				if (tapped != null && tapped.offense && tapped != selected) {
					// Touching another offensive player stores its roster index in targetRosterIndex
					// along with key 53.
					targetRosterIndex = tapped.rosterIndex;
					heldKey = 53;
				} else {
					if (tapped != null && tapped == selected && tapped.actionId == 10) {
						heldKey = 53;
					} else {
						dragArmed = true;
					}
				}
			}
		}
	} else {
		Player touchedOwn;
		// On defence, touching the selected player among 5..9 holds key 48 when clickCount is 9 or
		// the player is off the ground, and key 53 otherwise.
		if ((touchedOwn = findPlayerNear(worldX, worldY, 1)) != null && touchedOwn == selected) {
			if (overlayActive && isInOverlay(worldX, worldY)) {
				heldKey = 48;
			}
			if (GameCanvas.clickCount == 9) {
				heldKey = 48;
			} else {
				heldKey = selected.posZ > 0 ? 48 : 53;
			}
		} else {
			Player nearby;
			// Touching one of players 0..4 hands them any power-up status found through
			// applyPowerUp before the key is chosen.
			if ((nearby = findPlayerNear(worldX, worldY, 0)) != null) {
				applyPowerUp(nearby);
				heldKey = selected.posZ > 0 ? 48 : 53;
			} else {
				dragArmed = true;
			}
		}
	}
	// A key held from an earlier drag (a steering key) is let go when a target picks another.
	if (prevKey >= 0 && prevKey != heldKey) {
		keyHandler.keyReleased(prevKey);
	}
	// keyPressed is sent again on every drag event while heldKey stays set, not only when it
	// changes.
	if (heldKey >= 0) {
		keyHandler.keyPressed(heldKey);
	}
 }

}
