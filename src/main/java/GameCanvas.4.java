import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
  private static int[] animFrames;
  private static Graphics graphics;
  public static int screenId;
  private static String[] labelsB;
  public static int currentState;
  static int viewX;
  static int viewY;
  static int viewMode;
  static Player[] units;
  static Player[] reserveUnits;
  static Actor[] actors;
  static Stage stage;
  private static int blockAb;
  public static int difficulty;
  public static int currentTeam2;
  public static int awayTeam;
  private static int currentTeam;
  private static int homePlayerIndex;
  private static int awayPlayerIndex;
  private static boolean facingRight;
  public static boolean active;
  private static int menuScroll;
  private static boolean needsRedraw;
  static int classIdx;
  private static int starPlayer;
  static short[] levelCounts;
  private static int rosterTeam;
  private static int rosterScroll;
  private static int columnOffset;
  private static int rosterMode;
  private static int slotIndex;
  private static short[] shortTableB;
  private static int[] randomWeights;
  private static byte[][] byteGrid;
  public static int level;
  static int[] layoutValues;
  static byte[][][] frameData;
  private static byte[] playerOrder;
  private static byte[] playerOrderBackup;
  private static String[] textA;
  private static String[] textB;
  static int gameMode;
  static boolean paused;
  private static Player player;
  private static int lastHomeStat;
  private static int lastAwayStat;
  static int loadStep;
  static boolean loading;
  static int dirtyFlags;
  static int menuOffset;
  static int blockFlag;
  static int scrollY;
  static int scrollX;
  public static int anchorX;
  public static int anchorY;
  private static int animDelay;
  private static int frameTicks;
  private static boolean playerNameStyle;
  private static String[] strings;
  private static int browseTeam;
  private static int pendingTeam;
  private static int lastRow;
  static int cursor;
  private static int visibleRows;
  static int fadeStep;
  private static int bufferedIndex;
  private static int frameCounter;
  private static int drawOffsetX;
  private static int charCode;
  private static boolean skipLastPage;
  private static int highlightPlayer;
  private static int currentLevel;
  private static int clickCount;
  private static int finalLevel;
  private static int pageCount2;
  static byte[] saveData;

  private static String formatMessage(int index)  {
      String result = strings[index];
      int i = 0;
      int strLen = result.length();

      int teamA = currentTeam2;
      int teamB = awayTeam;
      if (!facingRight) {
          teamA = awayTeam;
          teamB = currentTeam2;
      }

      // "~" followed by a code character is replaced by a team or player name
      while (i < strLen) {
          char c;
          if ((c = result.charAt(i)) == '~') {
              String replacement;
              if ((c = result.charAt(i + 1)) == '0') {
                  replacement = textB[teamA * 3];
              } else if (c == '1') {
                  replacement = textB[teamB * 3];
              } else if (c == '2') {
                  replacement = breakAfterWord(textA[homePlayerIndex]);
              } else if (c == '3') {
                  replacement = breakAfterWord(textA[awayPlayerIndex]);
              } else if (c == '8') {
                  // Player of the current side with the highest value in the first stat column
                  int teamOffset = facingRight ? 0 : 1;
                  int base = facingRight ? 0 : 15;
                  int bestSlot = 0;
                  short bestValue = 0;
                  for (int j = base; j < base + 15; j++) {
                      if (shortTableB[j * 31] > bestValue) {
                          bestSlot = j - base;
                          bestValue = shortTableB[j * 31];
                      }
                  }
                  replacement = breakAfterWord(textA[readShortBE(byteGrid[teamOffset], 12 + (bestSlot << 1))]);
              } else if (c == '6') {
                  replacement = textB[saveData[44] * 3];
              } else if (c == '7') {
                  replacement = breakAfterWord(textA[highlightPlayer]);
              } else if (c == '9') {
                  replacement = new StringBuffer().append("").append(teamRank(currentTeam2, 0, null) + 1).toString();
              } else if (c == 'A') {
                  replacement = breakAfterWord(textA[starPlayer]);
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

  private static final void handleScreen() {
      int shownTeam = browseTeam;
      int i1 = animFrames[shownTeam];
      if (lastRow != 4) {
        drawScreenPanel(lastRow, true);
      }
      if (lastRow == 4) {
          if (needsRedraw) {
            beginFrame();
            drawScreenPanel(lastRow, true);
            drawTextAt(strings[149 + shownTeam / 5], 4, 5, false);
            drawTextAt(textB[shownTeam * 3], 4, 6, false);
            drawItem(4, 7);
            drawItem(4, 12);
            drawUnit(shownTeam, 4, 13, false);
            endFrame();
            needsRedraw = false;
          }
          commitFrame();
          fadeStep++;
          bufferedIndex++;
          frameCounter++;
          if (paused) {
            drawTextAt(strings[320], 4, 46, false);
          } else {
            drawItem(4, 14);
            drawItem(4, 15);
            drawItem(4, 46);
          }
          animDelay = 55;
          for (int i3 = 0; i3 < visibleRows; i3++) {
              if (i3 + menuScroll >= i1) {
                break;
              }
              int i8;
              int i11 = sumGroupSizes(shownTeam) + (i8 = i3 + menuScroll);
              playerNameStyle = true;
              drawTextAt(textA[i11], 4, i3 + 24, false);
              playerNameStyle = false;
              drawTextAt(labelsB[frameData[0][i8][0]], 4, i3 + 30, false);
          }
          frameTicks++;
          drawItem(4, 36);
          drawItem(4, 37);
          byte byte1 = frameData[0][cursor + menuScroll][gameMode == 16 ? 7 : 5];
          int i2 = gameMode == 16 ? 129 : 127;
          drawTextAt(strings[i2], 4, 39, false);
          charCode = toDisplayValue(byte1);
          drawTextAt(new StringBuffer().append("").append(byte1).toString(), 4, 40, false);
          charCode = -1;
          drawItem(4, 41);

          // bar width scales with the shown value (percent of the panel item)
          int panel = readPanelValue(4, 42);
          clipTo(graphics, panel & 0xffff, panel >> 16, (25 * byte1) / 100, 4);
          drawItem(4, 42);
          clipTo(graphics, 0, 0, 128, 160);
          player.load(frameData[0][cursor + menuScroll]);
          player.rating = player.baseRating;
          player.rosterIndex = cursor + menuScroll;
          paintPlayer(readPanelValue(4, 44), sumGroupSizes(browseTeam) + cursor + menuScroll);
          if (isKeyHeldAlt(20492) && !paused) {
            cursor = 0;
            menuScroll = 0;
            if (isKeyHeldAlt(4100)) {
              browseTeam = (browseTeam + 30) - 1;
            } else {
              browseTeam = browseTeam + 1;
            }
            browseTeam = browseTeam % 30;
            drawCell(browseTeam, 4, 0);
            needsRedraw = true;
          }
          handleNavWrap(i1);
          if (bufferedIndex == 0) {
            needsRedraw = true;
          }
      } else if (lastRow == 46) {
        if ((visibleRows = saveData[14] + 1) > 5) {
          visibleRows = 5;
        }
        int i9 = readPanelValue(46, 12);
        int i10 = readPanelValue(46, 11);
        int l = (i9 >> 16 & 0xffff) - (i10 >> 16 & 0xffff);
        for (int i2 = 0; i2 < 5; i2++) {
          drawTextAt(null, 46, i2 + 11, i2 == cursor);
          charCode = -1;
          drawOffsetX = l * i2;
          if (i2 >= visibleRows) {
            drawItem(46, 17);
          } else if (i2 == saveData[16]) {
            drawItem(46, 16);
          }
          drawOffsetX = 0;
        }
      } else if (lastRow == 44) {
        if ((visibleRows = saveData[15] + 1) > 8) {
          visibleRows = 8;
        }
        int i5 = readPanelValue(44, 15);
        int i6 = readPanelValue(44, 14);
        int i13 = (i5 >> 16 & 0xffff) - (i6 >> 16 & 0xffff);
        int i2 = 0;
        while (i2 < 8) {
          drawTextAt(null, 44, i2 + 14, i2 == cursor);
          charCode = -1;
          drawOffsetX = i13 * i2;
          if (i2 >= visibleRows) {
            drawItem(44, 23);
          } else if (i2 == saveData[17]) {
            drawItem(44, 22);
          }
          drawOffsetX = 0;
          i2++;
        }
      }
      if (isKeyHeldAlt(2105360)) {
        int i2 = 0;
        if (lastRow == 9) {
            if (cursor == 0) {
              gameMode = 8;
            } else if (cursor == 1) {
              gameMode = 16;
            }
            drawCell(0, 4, 0);
        } else if (lastRow == 4) {
            homePlayerIndex = sumGroupSizes(shownTeam) + cursor + menuScroll;
            if (gameMode == 16) {
              if (paused) {
                classIdx = difficulty == 0 ? 0 : difficulty == 1 ? 2 : 4;
                i2 = 1;
              } else {
                setScreen(46, 0);
              }
            } else if (paused) {
              classIdx = difficulty == 0 ? 0 : difficulty == 1 ? 3 : 7;
              i2 = 1;
            } else {
              setScreen(44, 0);
            }
        } else {
            classIdx = cursor;
            i2 = 1;
        }
        if (i2 != 0) {
          blockFlag = 0;
          blockAb = 0;
          if (gameMode == 8) {
              setScreen(25, 0);
              while ((awayPlayerIndex = pickWeightedIndex(0)) == homePlayerIndex) ;
              if (!paused && saveData[17] == classIdx) {
                saveData[17] = 100;
                syncSave(true);
              }
              facingRight = true;
          } else if (gameMode == 16) {
            while ((awayPlayerIndex = pickWeightedIndex(1)) == homePlayerIndex) ;
            setScreen(saveData[10] == 0 ? 16 : 25, 0);
            if (!paused && saveData[16] == classIdx) {
              saveData[16] = 100;
              syncSave(true);
            }
            facingRight = true;
          }
          currentTeam2 = getRowKind(homePlayerIndex);
          awayTeam = getRowKind(awayPlayerIndex);
        }
        SoundPlayer.play(7);

        return;
      }
      if (isKeyHeldAlt(1048576)) {
          if (lastRow == 9) {
              setScreen(27, 0);
          } else if (lastRow == 4) {
              if (paused) {
                openScreen(clickCount, 0);
                gameMode = 4;
                paused = false;
              } else {
                setScreen(9, 0);
              }
          } else if (lastRow == 46 || lastRow == 44) {
              drawCell(0, 4, 0);
          }
          resetInput();
          return;
      }
      if (lastRow != 4) {
        handleVerticalNav();
      }
  }

  private static int pickWeightedIndex(int i) {
      byte[] array = Player.opponentPoolA;
      if (i == 1) {
        array = Player.opponentPoolB;
      }
      // entries are (group, offset) byte pairs
      int i0 = !paused && i == 1 && array.length >= (classIdx << 1) + 1 << 1 ? Actor.random(0, 2) + (classIdx << 1)
              : Actor.random(0, array.length / 2);
      return sumGroupSizes(array[i0 * 2]) + array[i0 * 2 + 1];
  }

  private static final void drawRosterScreen() {
    if (rosterMode != 0) {
      SoundPlayer.playTrack(-1, true);
    }
    drawScreenPanel(32, true);
    drawTextAt(textB[rosterTeam * 3], 32, 5, false);
    drawUnit(rosterTeam, 32, 6, false);
    if (gameMode == 4) {
      drawTextAt(formatDate(clickCount), 32, 8, false);
    }
    int i12 = currentTeam;
    int i13 = currentTeam;
    i13 = i13 == currentTeam2 ? awayTeam : currentTeam2;
    int i2 = rosterTeam == currentTeam2 ? 0 : 1;
    drawTextAt(textB[i13 * 3 + 1], 32, 10, false);
    drawTextAt(textB[i12 * 3 + 1], 32, 11, false);
    int stat = getStat(0, i13 == currentTeam2);
    drawTextAt(new StringBuffer().append("").append(stat).toString(), 32, 12, false);
    stat = getStat(0, i12 == currentTeam2);
    drawTextAt(new StringBuffer().append("").append(stat).toString(), 32, 13, false);
    int i6 = readPanelValue(32, 21);
    int i18 = readPanelValue(32, 18);
    int rowStep = (i6 >> 16 & 0xffff) - (i18 >> 16 & 0xffff);
    frameTicks++;
    int i20;
    for (int i7 = 0; i7 + rosterScroll < animFrames[rosterTeam] && i7 < 5; i7++) {
      if ((i7 + rosterScroll) % 2 == 1) {
        charCode = 4;
      }
      i20 = i7 + rosterScroll;
      int i5 = playerOrder[i20 + (i2 == 0 ? 0 : 15)] - (i2 == 0 ? 0 : 15);
      i20 = readShortBE(byteGrid[i2], 12 + (i5 << 1));
      drawOffsetX = i7 * rowStep;
      animDelay = 45;
      playerNameStyle = true;
      drawTextAt(textA[i20], 32, 18, false);
      playerNameStyle = false;
      for (int j = 0; j < 2 && j + columnOffset < 11; j++) {
        charCode = -1;
        if (i7 == 0) {
          drawTextAt(strings[426 + columnOffset + j], 32, j + 15, false);
        }
        if ((i7 + rosterScroll) % 2 == 1) {
          charCode = 4;
        }
        String s = "";
        int i17 = j + columnOffset;
        if (i17 == 0) {
          // value in seconds shown as minutes with one decimal, rounded
          int min = getRating(7, i5, i2 == 0);
          int mm = min / 60;
          int ss = min % 60 / 6 + (min % 6 > 2 ? 1 : 0);
          if (ss >= 10) {
            mm++;
            ss = 0;
          }

          s = new StringBuffer()
                  .append(s)
                  .append(mm)
                  .append(".")
                  .append(ss)
                  .toString();
        } else if (i17 >= 1 && i17 <= 3) {
          s = new StringBuffer()
                  .append(s)
                  .append(getRating(9 + (i17 - 1 << 1), i5, i2 == 0))
                  .append("-")
                  .append(getRating(8 + (i17 - 1 << 1), i5, i2 == 0))
                  .toString();
        } else if (i17 == 10) {
          s = new StringBuffer().append(s).append(getRating(0, i5, i2 == 0)).toString();
        } else {
          s = new StringBuffer().append(s).append(getRating(i17 + 14 - 4, i5, i2 == 0)).toString();
        }
        drawTextAt(s, 32, j + 19, false);
        charCode = -1;

        if (i7 == 0) {
          s = "";
          if (i17 >= 1 && i17 <= 3) {
            s = new StringBuffer()
                    .append(s)
                    .append(levelCounts[i2 * 31 + 9 + (i17 - 1 << 1)])
                    .append("-")
                    .append(levelCounts[i2 * 31 + 8 + (i17 - 1 << 1)])
                    .toString();
          } else if (i17 == 10) {
            s = new StringBuffer().append(s).append(levelCounts[i2 * 31]).toString();
          } else if (i17 != 0) {
            s = new StringBuffer()
                    .append(s)
                    .append(levelCounts[i2 * 31 + 14 + i17 - 4])
                    .toString();
          }
          drawTextAt(s, 32, j + 28, false);

          s = "";
          if (i17 >= 1 && i17 <= 3 && levelCounts[i2 * 31 + 8 + (i17 - 1 << 1)] != 0) {
            int avg = levelCounts[i2 * 31 + 9 + (i17 - 1 << 1)] * 1000 / levelCounts[i2 * 31 + 8 + (i17 - 1 << 1)];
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

    drawOffsetX = 0;
    if (rosterScroll > 0) {
      drawItem(32, 24);
    }
    if (rosterScroll < animFrames[rosterTeam] - 5) {
      drawItem(32, 25);
    }
    if (columnOffset > 0) {
      drawItem(32, 22);
    }
    if (columnOffset + 2 < 11) {
      drawItem(32, 23);
    }
    if (rosterMode == 0) {
      drawItem(32, 4);
    } else {
      drawItem(32, 3);
    }
    if (isKeyHeldAlt(2105360) && (rosterMode == 2 || rosterMode == 1)) {
        SoundPlayer.play(7);
        if (rosterMode == 2) {
            moveCursorUp();
            player.load(frameData[0][slotIndex]);
            player.rating = player.baseRating;
            player.rosterIndex = slotIndex;
            SoundPlayer.stop();
            setScreen(0, 0);
        } else {
            if (rosterMode == 1) {
                SoundPlayer.stop();
                dirtyFlags |= 0x10;
                flushLayout(2);
                screenId = 5;
                dirtyFlags |= 16;
            }
        }
    } else if (isKeyHeldAlt(1048576) && rosterMode == 0) {
        setScreen(23, 0);
        SoundPlayer.stop();
    } else if (isKeyHeldAlt(262144)) {
        rosterTeam = rosterTeam == currentTeam2 ? awayTeam : currentTeam2;
    } else if (isKeyHeldAlt(1025)) {
      rosterScroll = rosterScroll > 0 ? rosterScroll - 1 : 0;
    } else if (isKeyHeldAlt(65538)) {
      rosterScroll = rosterScroll < animFrames[rosterTeam] - 5 ? rosterScroll + 1 : animFrames[rosterTeam] - 5;
    } else if (isKeyHeldAlt(4100)) {
      columnOffset = columnOffset > 0 ? columnOffset - 1 : 0;
    } else if (isKeyHeldAlt(16392)) {
      columnOffset = columnOffset + 2 < 11 ? columnOffset + 1 : 9;
    }
 }
 static void adjustStat(int playerId, int statIdx, int delta) {
    if (playerId != -1) {
      if (statIdx == 0) {
        if (units[playerId].isHome) {
          lastHomeStat = levelCounts[0];
        } else {
          lastAwayStat = levelCounts[31];
        }
        levelCounts[level + 1 + (units[playerId].isHome ? 0 : 31)] += delta;
        shortTableB[level + 1 + (units[playerId].isHome ? units[playerId].rosterIndex : units[playerId].rosterIndex + 15) * 31] += delta;
      }
      levelCounts[statIdx + (units[playerId].isHome ? 0 : 31)] += delta;
      shortTableB[(units[playerId].isHome ? units[playerId].rosterIndex : units[playerId].rosterIndex + 15) * 31 + statIdx] += delta;
    }
 }
 private static int getStat(int i, boolean flag) {
    return levelCounts[flag ? 0 : 31];
 }
 private static int getRating(int statIdx, int playerIdx, boolean isHome) {
    return shortTableB[((isHome ? 0 : 15) + playerIdx) * 31 + statIdx];
 }
 private static void drawCursorAndTeams() {
      if (lastRow == 45) {
        openMatch(clickCount, currentTeam2);
      } else {
        drawScreenPanel(0, lastRow == 0);
        int i5 = currentTeam2;
        int nameIndex = readShortBE(byteGrid[0], 12 + (slotIndex << 1));
        drawTextAt(textA[nameIndex], 0, 5, false);
        drawUnit(i5, 0, 24, false);
        String s = null;
        for (int i8 = 0; i8 <= 9; i8++) {
          if (i8 == 0) {
            s = new StringBuffer().append("").append(getRating(0, slotIndex, true)).toString();
          } else if (i8 >= 1 && i8 <= 3) {
            s = new StringBuffer()
                    .append("")
                    .append(getRating(9 + (i8 - 1 << 1), slotIndex, true))
                    .append("-")
                    .append(getRating(8 + (i8 - 1 << 1), slotIndex, true))
                    .toString();
          } else {
            s = new StringBuffer()
                    .append("")
                    .append(shortTableB[slotIndex * 31 + 15 + i8 - 4])
                    .toString();
          }
          drawTextAt(s, 0, i8 + 15, false);
        }
        paintPlayer(readPanelValue(0, 26), nameIndex);
        if (lastRow == 54) {
            refreshLayout();
        }
      }

      if (isKeyHeldAlt(2105360)) {
        boolean filteredMatch = true;
        if (gameMode == 4) {
          if (lastRow != 45 && getPlayerStats(clickCount, false).length / 4 != 1) {
            setScreen(45, 0);
            filteredMatch = false;
          } else {
            clickCount = currentLevel;
            if (currentLevel > finalLevel) {
              pendingTeam = skipLastPage ? pageCount2 - 1 : pageCount2;
              int i5 = currentTeam2;
              i5 = computeOffset(pendingTeam, i5);
              setScreen(48, i5);
              screenId = 44;
            } else if (currentLevel == finalLevel) {
              int i5 = currentTeam2;
              i5 = i5 / 15;
              setScreen(38, i5);
            } else {
              handleAction(2);
            }
          }
        }
        if (filteredMatch) {
          SoundPlayer.stop();
          if (gameMode != 4) {
            setScreen(27, 0);
          }
          frameData = null;
          byteGrid = null;
          levelCounts = null;
          shortTableB = null;
          playerOrder = null;
          playerOrderBackup = null;
        }

      }

  }

  private static int chooseBestPlayer(int team, boolean useExternalStats, boolean applyCounters) {
      int bestPlayer = -1;
      int numPlayers = animFrames[team];
      if (useExternalStats) {
          loadFrameSet(team, -1, false);

          int[] playerScores = new int[10];

          for (int i = 0; i < 5; i++) {
              playerScores[(i << 1)] = i;
              for (int j = 0; j < 7; j++) {
                  playerScores[(i << 1) + 1] += frameData[0][i][j + 4];
              }
          }

          int[] randomScores = new int[5];
          for (int i = 0; i < 5; i++) {
              randomScores[i] = Actor.random(0, randomWeights[i]);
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
              playerScores[i * 2 + 1] = getRating(0, i, true);
              playerScores[i * 2 + 1] += (getRating(15, i, true) << 1);
              playerScores[i * 2 + 1] += (getRating(18, i, true) * 3);
              playerScores[i * 2 + 1] += (getRating(17, i, true) << 1);
              playerScores[i * 2 + 1] -= (getRating(19, i, true) << 1);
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
          saveData[137 + computeDateField(currentLevel, 3)] = (byte)bestPlayer;
          saveData[bestPlayer + 148] += 1;
      }

      return bestPlayer;
  }
}
