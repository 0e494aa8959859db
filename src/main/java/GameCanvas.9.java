import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

   private static Graphics graphics;
   public static int screenId;
   public static Sprite[] sprites;
   public static SoundPlayer soundPlayer;
   public static int counter2;
   static int camX;
   static int counterL;
   static int counterM;
   static Actor[] units;
   static RandomUtil[] cardSlots;
   static GameState gameState;
   public static int cursorX3;
   public static int currentTeam2;
   public static int awayTeam;
   private static int homePlayerIndex;
   private static int awayPlayerIndex;
   private static boolean facingRight;
   static int classIdx;
   static int cursorIndexY;
   static short[] shortTable;
   private static int fieldIndexR;
   static int[] colorTable;
   static int[] baseY;
   static byte[][][] frameData;
   private static String[] textA;
   static int gameMode;
   static boolean paused;
   static int loadingStep;
   static long gameTimeMs;
   static boolean dirty;
   private static int menuSel;
   static int cursorX;
   static int dirtyFlags;
   static int focusColumn;
   static int stage;
   static int bank;
   private static int cursorIndex;
   static int rowCount;
   static boolean ballHeldFlag;
   static int listRowCount;
   static int blockFlag;
   static boolean ballLooseFlag;
   private static boolean flagI;
   static int playerIndexW;
   static int dribbleY;
   private static int valueCR;
   static int cursorBase;
   private static boolean flagS;
   static int blockAb;
   public static short[] glyphWidths;
   public static short[] menuSelection;
   private static short[] savedCameraTable;
   private static int counterA;
   public static int bonusFlag;
   public static boolean cameraFrozen;
   private static int[] activeUnit2Order;
   private static int[] channelVolumesB;
   private static int lastSfx;
   static int focusIndex;
   private static byte[] levelData;
   private static int valueDe;
   private static int activeUnit2;
   public static int actionCounter;
   private static int actionKind;
   public static boolean isHome;
   private static boolean flagDR;
   private static int holdDelay;
   private static int holdDelayEnd;
   public static boolean exitRequested;
   private static String[] strings;
   static int cursor;
   static int fadeStep;
   private static boolean fadingOut;
   private static boolean actionLock;
   private static boolean flagEU;
   static boolean dirtyFlag;
   static byte[] saveData;

   private static void drawScoreMessage() {
      if (GameCanvas.cursorX >= 0) {
         GameCanvas.showBanner(54, true);
         if (!fadingOut) {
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

   public static void setMenuSel(final int sel) {
      if (sel == -1) {
         GameCanvas.menuSel = sel;
      } else {
         if (GameCanvas.menuSel == 7 || GameCanvas.menuSel == 8) {
            return;
         }

         if (GameCanvas.actionKind == 9 && sel != 7 && sel != 8) {
            return;
         }

         GameCanvas.menuSel = sel;
         GameCanvas.actionCounter = 0;
      }

   }

   static void setCursorIndex(final int index) {
      GameCanvas.cursorIndex = index;
      GameCanvas.focusColumn = 0;
      GameCanvas.stage = 0;
      GameCanvas.loadingStep = 0;
      GameCanvas.bank = 0;
      if (GameCanvas.cursorIndex == 0) {
         return;
      } else {
         if (GameCanvas.cursorIndex == 3) {
            if (gameMode == 64) {
               GameCanvas.rowCount = 21;
            } else {
               GameCanvas.rowCount = Actor.controlMode == 1 && GameCanvas.ballHeldFlag ? 15 : 17;
            }
         } else {
            GameCanvas.rowCount = 15 + GameCanvas.listRowCount;
         }

      }
   }

   private static void handleMenuInput() {
      GameCanvas.showBanner(51, true);
      if (GameCanvas.isKeyHeldAlt(1048576)) {
         setScreen(17, 0);
      } else {
         if (GameCanvas.isKeyHeldAlt(2105360)) {
            playerIndexW = -1;
            gameMode = cursor == 0 ? 32 : 16;
            if (cursor == 0) {
               gameMode = 32;
               currentTeam2 = 0;
               awayTeam = 1;
               facingRight = true;
            } else if (cursor == 1) {
               gameMode = 16;
               blockFlag = 13;
               currentTeam2 = findGroup(homePlayerIndex = pickWeightedIndex(1));

               do {
                  awayTeam = RandomUtil.nextInt(0, 30);
               } while (currentTeam2 == awayTeam);

               facingRight = true;
            }

            setScreen(25, 0);
         } else {
            updateFrameState();
         }
      }
   }

   private static void applyAction(final int action, final int unit) {
      fadeStep = 0;
      blockFlag = action;
      flagI = false;
      int singleUnit = 0;
      int allUnits = 0;
      int refreshAll = 0;
      if (blockFlag == 1) {
         allUnits = 1;
      } else if (blockFlag == 2) {
         singleUnit = 1;
         Actor.flags = (Actor.flags &= -2) & -3;
      } else if (blockFlag == 3) {
         singleUnit = 1;
         final int oldFlags = Actor.flags;
         Actor.flags = 0;
         Actor.flags = 0 | 1;
      } else if (blockFlag == 4) {
         refreshAll = 1;
         Actor.flags = (Actor.flags = (Actor.flags = (Actor.flags &= -2) | 2) & -9) & -33;
      } else if (blockFlag == 5) {
         singleUnit = 1;
         Actor.flags |= 8;
      } else if (blockFlag == 6) {
         units[unit].frozen = true;
         refreshAll = 1;
         Actor.flags = (Actor.flags |= 32) & -9;
      } else if (blockFlag == 7) {
         refreshAll = 1;
         Actor.flags &= -33;
      } else if (blockFlag == 9) {
         allUnits = 1;
         units[5].reset();
      } else if (blockFlag != 10) {
         if (blockFlag == 11) {
            units[0].setAction(185, units[0].facing);
            Actor.turnCounter = 0;
            Actor.turnPhase = 0;
            Actor.turnActive = false;
            Actor.flags &= -2;
            refreshAll = 1;
         } else if (blockFlag == 12) {
            singleUnit = 1;
            refreshAll = 1;
         } else if (blockFlag == 14) {
            singleUnit = 1;
         }
      }

      int idx;
      if (allUnits != 0) {
         for(idx = 0; idx <= 9; ++idx) {
            units[idx].frozen = true;
         }

         gameState.frozen = true;
      }

      if (singleUnit != 0) {
         units[unit].frozen = true;
         units[unit].setAction(units[unit].alternate ? 1 : 0, units[unit].facing);
      }

      if (refreshAll != 0) {
         for(idx = 0; idx <= 9; ++idx) {
            if (idx != unit) {
               units[idx].frozen = true;
               units[idx].setAction(units[idx].alternate ? 1 : 0, units[idx].facing);
            }
         }
      }

   }

   private static void clearMoveLocks() {
      flagI = true;

      int idx;
      for(idx = 0; idx <= 9; ++idx) {
         units[idx].frozen = false;
      }

      gameState.frozen = false;
   }

   private static void updatePrompts(final boolean show) {
      final int hide = !show ? 1 : 0;
      if ((gameMode == 32 || gameMode == 16 && blockFlag != 0) && dribbleY == 0) {
         if (GameCanvas.ballLooseFlag && blockFlag != 12) {
            if (show) {
               GameCanvas.drawBanner(-1, 21, 0);
               ++GameCanvas.fadeStep;
            }

            int textIndex = 205 + blockFlag - 1;
            if ((blockFlag == 7 || blockFlag == 14) && stage >= 1 || blockFlag == 13 && Actor.progress >= 26 && units[0].posX < 26 + colorTable[Actor.courtIndex] << 8) {
               ++textIndex;
            }

            if (show && !fadingOut) {
               GameCanvas.drawTextAt(strings[textIndex], 21, 1, false);
               if (blockFlag == 2) {
                  GameCanvas.drawSpriteFrame(18, 48, gameTimeMs, 111, 80, 0, 0);
                  GameCanvas.drawSpriteFrame(18, 48, gameTimeMs, 111, 110, 0, 0);
                  GameCanvas.drawSpriteFrame(18, 48, gameTimeMs, 111, 140, 0, 0);
               }
            }
         } else if (hide != 0 && blockFlag == 12 && promptChoice(-1)) {
            GameCanvas.screenId = 21;
         }

         if (hide != 0 && playerIndexW != -1 && blockFlag != 12) {
            GameCanvas.drawBanner(-1, 21, 5);
            GameCanvas.setPromptRow(21, 6);
         }
      }

      if (hide != 0 && gameMode == 8) {
         if (units[0].state == 0 && dribbleY == 0) {
            promptChoice(282);
         } else if (hide != 0 && units[0].state == 104 && units[0].stateTimer == 0 && (gameState.timer > 30 || gameState.hasFlag(1) && !gameState.hasFlag(4) && !gameState.hasFlag(32))) {
            promptChoice(shortTable[0] >= Actor.scoreTargets[classIdx] ? 283 : 284);
         } else if (hide != 0 && units[0].state == 99) {
            GameCanvas.showBanner(55, true);
            if (!fadingOut) {
               GameCanvas.drawTextAt(strings[262 + classIdx], 55, 4, false);
            }
         }
      } else if (hide != 0 && gameMode == 16) {
         if (units[5].state == 0 && dribbleY == 0) {
            promptChoice(285);
         } else if (units[0].state == 112 && units[0].stateTimer == 90) {
            promptChoice(Actor.scores[0] > Actor.scores[1] ? 286 : 287);
         } else if (units[5].state == 108) {
            GameCanvas.showBanner(55, true);
            if (!fadingOut) {
               GameCanvas.setPromptRow(55, 3);
               GameCanvas.drawTextAt(textA[homePlayerIndex], 55, 1, false);
               GameCanvas.drawTextAt(textA[awayPlayerIndex], 55, 2, false);
            }
         }
      }

   }

   private static boolean promptChoice(final int choice) {
      final int savedFade = fadeStep;
      fadeStep -= 5;
      if (fadeStep > 0) {
         GameCanvas.drawBanner(-1, 21, 2);
         if (!fadingOut) {
            flagDR = true;
            String msg;
            if (choice == -1) {
               msg = null;
            } else {
               msg = GameCanvas.formatMessage(choice);
            }

            GameCanvas.drawTextAt(msg, 21, 3, false);
            flagDR = false;
         }
      }

      fadeStep = savedFade;
      GameCanvas.showBanner(21, true);
      boolean result = false;
      if (GameCanvas.isKeyHeldAlt(8208)) {
         if (exitRequested) {
            result = true;
         } else {
            holdDelay = holdDelayEnd;
         }
      }

      return result;
   }

   static void resetHold() {
      holdDelay = 0;
      holdDelayEnd = 0;
      exitRequested = false;
      fadeStep = 0;
   }

   static void setDribbleState(final int state) {
      dribbleY = state;
      valueCR = 0;
      dirtyFlag = false;
      if (state != 4 && (state == 6 || state == 2 || state == 5) && gameMode != 8 && gameMode != 16) {
         SoundPlayer.play(-1, false);
      }

      if (dribbleY == 6 || dribbleY == 8) {
         if (saveData[2] == 1) {
            RandomUtil.nextInt(0, 100);
         } else {
            RandomUtil.nextInt(0, 100);
         }
      }

   }

   private static void drawSequence() {
      if (dribbleY != 0) {
         if (dribbleY == 4) {
            if (GameCanvas.isKeyHeldAlt(1048576) && cursorBase != 0) {
               SoundPlayer.stopAll();
               setDribbleState(5);
            }

            if (cursorBase == 0) {
               int start = 0;
               if (blockAb < 34) {
                  int frameIdx = blockAb;
                  if (blockAb > 24) {
                     frameIdx = 23;
                  }

                  GameCanvas.drawSpriteFrame(36, 1, frameIdx, 64, 80, start, 0);
               } else if (blockAb < 42) {
                  GameCanvas.drawSpriteFrame(36, 2, blockAb - 34, 64, 80, start, 0);
               } else if (blockAb < 50) {
                  fillPattern(0, 0, 0, 128, 160, 25 * (-42 + blockAb));
               } else {
                  fillPattern(0, 0, 0, 128, 160, 200);
                  blockAb = -1;
                  ++cursorBase;
               }

               ++blockAb;
               if (blockAb == 42) {
                  blockAb = -1;
                  ++cursorBase;
               }
            } else if (cursorBase == 1) {
               ++cursorBase;
               blockAb = 23;
               GameCanvas.drawBox(0, -1, 0, 170, 128, -10);
            } else if (cursorBase == 2) {
               GameCanvas.drawBox(0, -1, 0, 170, 128, -10);
               if (dribbleY == 4) {
                  setDribbleState(5);
               }
            }

            GameCanvas.clipTo(graphics, 0, 0, 128, 160);
         } else {
            ++valueCR;
            if (valueCR <= 9) {
               int length = Palette.stripColors.length;
               int stripX;
               if (valueCR == 1) {
                  length = 6;
                  stripX = 0;
               } else if (valueCR <= 4) {
                  length = 6;
                  stripX = 104;
               } else if (valueCR <= 6) {
                  stripX = 104;
               } else if (valueCR <= 8) {
                  length = 6;
                  stripX = 104;
               } else {
                  length = 0;
                  stripX = 0;
               }

               graphics.setColor(16777215);
               if (valueCR != 1) {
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

            if (valueCR == 9) {
               if (dribbleY == 3) {
                  if ((units[activeUnit2].pendingInput & '\uffff') != 0) {
                     isHome = !units[activeUnit2].awaySide;
                     units[activeUnit2].setState(12, 1);
                  }

                  units[activeUnit2].setState(10, 1);
               } else if (dribbleY == 1) {
                  fieldIndexR = 1;
                  setScreen(32, 0);
               } else if (dribbleY == 7) {
                  setScreen(7, 0);
                  GameCanvas.actionLock = true;
                  flagEU = true;
               } else if (dribbleY == 2) {
                  gameState.setState(31, 1);
               } else if (dribbleY == 5) {
                  unloadLayer(36);
                  GameCanvas.flagS = false;
                  if (gameMode != 8 && gameMode != 16) {
                     GameCanvas.setupPhase();
                  }

                  resetHold();
               } else if (dribbleY == 6) {
                  gameState.setState(17, 1);
               } else if (dribbleY == 8) {
                  queueSfx(focusIndex, 6, 2);
                  focusIndex = -1;
               } else if (dribbleY == 9) {
                  queueSfx(focusIndex, 3, 2);
                  focusIndex = -1;
               }

               dribbleY = 0;
               dirtyFlag = true;
               GameCanvas.dirtyFlags |= 16;
            }

         }
      }
   }

   private static void initArrays() {
      counterA = 0;
      bonusFlag = 0;
      glyphWidths = new short[6500];
      menuSelection = new short[780];
      savedCameraTable = new short[260];
   }

   public static int drawSpriteFrame(final int spriteIndex, final int frame, final long seed, final int x, final int y, final int flags, final int extra) {
      if (sprites[spriteIndex] != null) {
         int frameOffset = (int)(seed % sprites[spriteIndex].getAnimationLength(frame));
         final Sprite sprite = sprites[spriteIndex];
         final int offset = frameOffset;
         final int frameRef = frame;
         final Sprite spriteRef = sprite;
         int part = 0;

         // find the frame whose time slot contains the offset
         for(int partStart = 0; part < (spriteRef.frameCounts[frameRef] & 255) && (offset < partStart || offset >= partStart + spriteRef.getFrameDuration(frameRef, part)); partStart += spriteRef.getFrameDuration(frameRef, part), ++part) {
         }

         final int found = part;
         sprites[spriteIndex].paintFrame(graphics, frame, found, x, y, extra, 0, 0, flags, -1);
         return found;
      } else {
         return -1;
      }
   }

   private static void sortUnitsByRank() {
      int index;
      for(index = 0; index < activeUnit2Order.length; ++index) {
         activeUnit2Order[index] = index;
         channelVolumesB[index] = index < 10 ? units[index].depth : (index < 12 ? cardSlots[index - 10].depth : gameState.depth);
      }

      for(index = 0; index < activeUnit2Order.length - 1; ++index) {
         int keyRank = channelVolumesB[activeUnit2Order[index]];

         for(int i = index + 1; i < activeUnit2Order.length; ++i) {
            if (keyRank >= channelVolumesB[activeUnit2Order[i]]) {
               lastSfx = activeUnit2Order[index];
               activeUnit2Order[index] = activeUnit2Order[i];
               activeUnit2Order[i] = lastSfx;
               keyRank = channelVolumesB[activeUnit2Order[index]];
            }
         }
      }

   }

   public static void queueSfx(final int sfx, final int volume, final int ticks) {
      int slot;
      for(slot = valueDe * 3; levelData[slot + 2] > 0; slot += 3) {
         ++valueDe;
      }

      levelData[slot] = (byte)sfx;
      levelData[slot + 1] = (byte)volume;
      levelData[slot + 2] = (byte)ticks;
   }

   private static void updateSfxQueue() {
      for(int ib = 0; ib < 15; ++ib) {
         final int base = ib * 3;
         if (levelData[base + 2] == 1) {
            levelData[base + 2] = 0;
            handleCommand(levelData[base], levelData[base + 1]);
         } else if (levelData[base + 2] > 1 && !cameraFrozen) {
            --levelData[base + 2];
         }
      }

      valueDe = 0;
   }

}
