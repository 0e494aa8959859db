/*
 * Draws and drives the season screens: a month calendar of days, two standings tables, a roster
 * list and a single player card. Each draw method first lays out a numbered screen with
 * beginLayout and draws its elements. It then reads keys with isPressed and changes cursor,
 * menuPhase or the shown screen. All state is static and shared between these methods. offsetX,
 * offsetY and colorIndex shift or tint whatever is drawn next, so each method puts them back to 0
 * or -1 once its rows are drawn.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements Runnable {

  /**
   * Player count per team, indexed by team; drawCardScreen reads it as the length of the roster
   * list.
   */
  private static int[] rosterSizes;

  private static Graphics graphics;


  public static int screenState, menuPhase;

  public static int frameCount2;

  public static AnimatedSprite[] sprites;

  /**
   * Indexed by byte 0 of a roster row in rosterData[0].
   */
  private static String[] positionLabels;


  static int stageIndex, stageStep, stageTimer, stageCounter, stageTarget;

  static Card[] cards;

  static Entity[] entities;

  static GameData gameData;


  static int tickCount;

  public static int difficulty, matchLength;

  public static int activeSide;

  public static int opponentSide;

  private static int homeTeam;

  public static boolean playingHome;

  private static int scrollOffset;

  private static int contestWinner;

  static int[] primaryTable;

  static int[] secondaryTable;

  /**
   * drawCardScreen reads rows from rosterData[0]: byte 0 picks the entry in positionLabels, and
   * bytes 4 to 10 hold the seven values drawn as bars.
   */
  static byte[][][] rosterData;


  private static String[] playerNames;

  /**
   * Three strings per team: entry team * 3 is used on the match and card screens, and team * 3 + 1
   * in calendar cells and standings rows.
   */
  private static String[] teamNames;

  static int gameMode;

  static boolean seasonContest;

  static boolean repaintFlag;

  private static Card currentCard;

  private static int openedTeam;

  static int stateCode;

  static long timeStamp;

  static boolean readyFlag;

  static int lastStage;

  static int extraState;


  private static int labelWidth;

  private static boolean blockTextMode;

  private static int textWidth;

  private static int animStep2;

  private static boolean compactText;

  private static String[] strings;

  public static int languageIndex;

  private static int calendarMode;

  private static int viewedDay;

  private static int listScroll;

  private static int viewedTeam;

  /**
   * 0 for a normal card, 1 or 2 while showing a player named in configBytes at 144 or 146; with 2
   * the back key is ignored and the confirm key opens a dialog.
   */
  static int awardCardMode;

  private static int viewedRound;

  /**
   * cursor means different things per screen: a day on the calendar, a group or division in
   * standings, a roster row on the card screens.
   */
  static int dialogType, activeScreen, cursor, visibleRows, previousScreen;

  private static int previousCursor;

  static int animStep;

  private static int animTicks;


  /**
   * Drawing offsets for the next elements; set per grid cell or table row and reset to 0
   * afterwards.
   */
  private static int offsetX, offsetY;

  /**
   * -1 is the resting value; 1 and 2 are set just before a drawText and reset right after it.
   */
  private static int colorIndex;


  private static boolean roundAdvanced;

  /**
   * Two groups of 15 team indices, group g starting at g * 15; entry g * 15 is taken as the group
   * leader for the gap column.
   */
  private static byte[] standingsOrder;


  public static int currentDay, lastSelectableDay;


  private static int lastScheduledDay, playDay, lastDayToSimulate;

  public static int baseYear;

  private static int playoffStartDay;

  public static int playoffRound;

  public static final byte[] monthLengths;

  public static final byte[] monthStartWeekdays;

  /**
   * Offsets 41 and 42 take difficulty and matchLength before a save, 8 picks between screens 16
   * and 25, and 144 and 146 hold two-byte player values read with readBigShort.
   */
  static byte[] configBytes;

  private static void drawCalendar() {
    int canConfirm = 0;
    // info is the entry for the page under the cursor, or for currentDay while menuPhase is 1; it
    // is null when the page has nothing, and phases 1 and 2 read it without a null check.
    int[] info =
        calendarMode == 0 ? findMatch(menuPhase == 1 ? currentDay : cursor, activeSide) : findFixture(cursor, false);
    int month = 0, dayOfMonth = 0;
    if (menuPhase == 0) {
      // Before playoffStartDay the cursor stops on the day before it, e.g. playoffStartDay 160
      // gives 159; after that it can reach lastScheduledDay.
      lastSelectableDay = currentDay < playoffStartDay ? playoffStartDay - 1 : lastScheduledDay;
      int year = dateField(cursor, 2);
      // Months count on from baseYear. Month 3 of baseYear + 1 gives index 15. That index selects
      // the first weekday in monthStartWeekdays and the day count in monthLengths.
      GridState.monthIndex = month = dateField(cursor, 0) + (year - baseYear) * 12;
      // dayOfMonth is zero-based: the loop below compares it with day, which runs from 0, and
      // prints day + 1.
      dayOfMonth = dateField(cursor, 1);
      byte dow = monthStartWeekdays[month];
      beginLayout(35, true);
      if (cursor > 1) {
        drawElement(35, 32);
      }
      if (cursor < lastSelectableDay) {
        drawElement(35, 33);
      }
      // Packed position: x in the low 16 bits, y in the high 16 bits
      int startPos = elementPos(35, 21);
      int startX = startPos & 0xFFFF, startY = startPos >> 16 & 0xFFFF;
      // Cell size is the gap from element 21 to element 22 horizontally and to element 23
      // vertically.
      int cellW = (elementPos(35, 22) & 0xFFFF) - startX;
      int cellH = (elementPos(35, 23) >> 16 & 0xFFFF) - startY;
      if (calendarMode == 0) {
        drawImage(activeSide, 35, 5, false);
      }
      drawText(new StringBuffer().append("").append(year).toString(), 35, 7, false);
      drawText(strings[405 + (month >= 12 ? month - 12 : month)], 35, 8, false);
      GridState.visibleCount = monthLengths[month];
      for (int day = 0; day < monthLengths[month]; day++) {
        int target;
        // Each calendar day maps to page cursor + (day - dayOfMonth). Days outside 0..lastSelectableDay
        // draw nothing and are taken off visibleCount.
        if ((target = cursor + (day - dayOfMonth)) < 0 || target > lastSelectableDay) {
          GridState.visibleCount--;
        } else {
          int special = specialDayKind(target);
          // The grid starts at the month's first weekday: with dow 3, day 5 (the 6th) lands in
          // column 1 of row 1.
          int col = (dow + day) % 7;
          int row = (dow + day) / 7;
          int[] dayInfo =
              calendarMode == 0 ? findMatch(target, activeSide) : findFixture(target, false);
          // Kind 0 means nothing on that page, and 3 is used for every hit when calendarMode is 1.
          // Otherwise dayInfo[4] == 1 gives 1 and any other value gives 2.
          int kind = dayInfo == null ? 0 : calendarMode == 1 ? 3 : dayInfo[4] == 1 ? 1 : 2;
          offsetX = cellW * col;
          offsetY = cellH * row;
          if (day != dayOfMonth) {
            drawImage(elementFrame(35, 21 + (special != 0 ? 3 : kind)), 35, 21, false);
          } else {
            int animIndex = 2 + (special != 0 ? 3 : kind);
            int cap = sprites[39].frameCount(animIndex);
            playAnimation(animIndex, animTicks - 1 < cap ? animTicks - 1 : cap - 1, 35, 21);
            playAnimation(0, -1, 35, 29);
          }
          if (kind == 2 || kind == 3 || special != 0) {
            colorIndex = 1;
          }
          drawText(new StringBuffer().append("").append(day + 1).toString(), 35, 27, false);
          if (kind != 0 && kind != 3 && special == 0) {
            // Kind 1 shows the team in dayInfo[2] and kind 2 the team in dayInfo[0].
            drawText(teamNames[(kind == 1 ? dayInfo[2] : dayInfo[0]) * 3 + 1], 35, 28, false);
          }
          colorIndex = -1;
          if (kind == 1 || kind == 2) {
            // Only days before currentDay get a result frame, chosen by dayInfo[5].
            if (target < currentDay && special == 0) {
              drawImage(elementFrame(35, dayInfo[5] == 1 ? 25 : 26), 35, 25, false);
            }
          }
          if (special != 0) {
            drawImage(elementFrame(35, 30 + (special == 3 ? 1 : 0)), 35, 30 + (special == 3 ? 1 : 0),
                false);
          }
        }
      }
      // Cleared so the elements after the grid are not shifted into the last cell.
      offsetX = offsetY = 0;
      if (calendarMode == 0) {
        for (int row = 16; row <= 19; row++) {
          drawElement(35, row);
        }
      }
      // The confirm element and the later sound appear only when the page has an entry, or when it
      // is unplayed and calendarMode is 0.
      if (info != null || calendarMode == 0 && cursor >= currentDay) {
        drawElement(35, 3);
        canConfirm = 1;
      }
    } else if (menuPhase == 1) {
      beginLayout(41, true);
      drawText(formatDate(currentDay), 41, 6, false);
      drawText(teamNames[info[2] * 3], 41, 7, false);
      drawText(teamNames[info[0] * 3], 41, 9, false);
      drawImage(info[2], 41, 8, false);
      drawImage(info[0], 41, 10, false);
    } else if (menuPhase == 2) {
      beginLayout(42, true);
      drawText(formatDate(cursor), 42, 5, false);
      // Scores are added only for days already played: info[3] goes with team info[2] and info[1]
      // with team info[0].
      drawText(new StringBuffer().append(teamNames[info[2] * 3]).append(cursor < currentDay
          ? new StringBuffer().append("  ").append(info[3]).toString() : "")
          .toString(), 42, 6, false);
      drawText(new StringBuffer().append(teamNames[info[0] * 3]).append(cursor < currentDay
          ? new StringBuffer().append("  ").append(info[1]).toString() : "")
          .toString(), 42, 8, false);
      drawImage(info[2], 42, 7, false);
      drawImage(info[0], 42, 9, false);
    } else if (menuPhase == 5) {
      showMessage(122);
    } else if (menuPhase == 3) {
      showResults(viewedDay, activeSide);
    } else if (menuPhase == 4) {
      showResults(playDay, activeSide);
    } else if (menuPhase == 7) {
      showMessage(123 + (specialDayKind(playDay) == 1 ? 0 : 1));
    }
    if (isPressed(2105360)) {
      // On the grid, a past page with an entry opens screen 42 in phase 2; any page from
      // currentDay on records it as lastDayToSimulate, starts playDay at currentDay and asks on
      // screen 8 in phase 5. With calendarMode 1, only pages with an entry open screen 44.
      if (menuPhase == 0) {
        if (calendarMode == 0) {
          if (cursor < currentDay) {
            if (info != null) {
              menuPhase = 2;
              showScreen(42, cursor);
            }
          } else {
            menuPhase = 5;
            lastDayToSimulate = cursor;
            playDay = currentDay;
            showScreen(8, 1);
          }
        } else {
          if (info != null) {
            menuPhase = 3;
            viewedDay = cursor;
            showScreen(44, 0);
          }
        }
      } else if (menuPhase == 5) {
        if (cursor == 0) {
          proceed(0);
        } else {
          returnTo(previousCursor, 0);
        }
      } else if (menuPhase == 1) {
        if (cursor == 0) {
          // Difficulty and matchLength are written into configBytes before saveGame so they are
          // stored with the save.
          configBytes[41] = (byte) difficulty;
          configBytes[42] = (byte) matchLength;
          saveGame(true);
          if (specialDayKind(currentDay) == 3) {
            // Both sides are mapped by activeSide / 15 onto 30 or 31. For activeSide 7,
            // opponentSide is 30 and homeTeam is 31. activeSide is overwritten only afterwards,
            // so opponentSide uses the old value.
            opponentSide = activeSide / 15 + 30;
            homeTeam = 1 - activeSide / 15 + 30;
            activeSide = homeTeam;
          } else {
            // opponentSide is dayInfo[2] when info[4] is 1, otherwise info[0]; homeTeam is always
            // info[0].
            opponentSide = info[4] == 1 ? info[2] : info[0];
            homeTeam = info[0];
          }
          // Runs after activeSide may have been replaced by homeTeam, so the tile kind 3 path
          // always sets playingHome to true.
          playingHome = homeTeam == activeSide;
          showScreen(configBytes[8] == 0 ? 16 : 25, 0);
        } else {
          // Any other choice plays playDay without showing it, moves on one day, shows the results
          // screen and saves.
          menuPhase = 4;
          simulateDay(playDay, -1, false);
          advanceTo(playDay + 1);
          showScreen(44, 0);
          saveGame(true);
        }
      } else if (menuPhase == 4) {
        // playDay is advanced first, and its old value is the one compared with playoffStartDay.
        if (++playDay - 1 > playoffStartDay && findMatch(playDay - 1, activeSide) != null) {
          // When roundAdvanced is set the screen shows the round before playoffRound.
          viewedRound = roundAdvanced ? playoffRound - 1 : playoffRound;
          showScreen(47, prizeFor(viewedRound, activeSide));
          screenState = 44;
        } else {
          // With no playoff result to show, the day on which playoffStartDay is reached gets
          // screen 37, a pending dialogType gets screen 34, and otherwise proceed(2) runs.
          if (currentDay == playoffStartDay) {
            showScreen(37, activeSide / 15);
          } else if (dialogType != -1) {
            showScreen(34, 0);
          } else {
            proceed(2);
          }
        }
      } else if (menuPhase == 7) {
        int dayKind = specialDayKind(playDay);
        if (cursor == 0) {
          // Day kind 1 gives gameMode 8, any other kind 16.
          gameMode = dayKind == 1 ? 8 : 16;
          openTeam(activeSide, 4, 0);
          seasonContest = true;
        } else {
          // pickPlayer is called again while the picked player's team is activeSide, so
          // contestWinner ends up on another team.
          while (teamOf(contestWinner = pickPlayer(dayKind == 1 ? 0 : 1)) == activeSide) {
            ;
          }
          dialogType = 7;
          advanceTo(playDay + 1);
          saveGame(true);
          showScreen(34, 0);
        }
      }
      if (canConfirm != 0) {
        SoundPlayer.play(18);
      }
    } else if (isPressed(1048576) && menuPhase != 4 && menuPhase != 5
        && menuPhase != 7) {
      if (menuPhase == 0) {
        closeScreen();
      } else {
        // Phase 3 passes 1 to returnTo, the other phases 0.
        returnTo(previousCursor, menuPhase == 3 ? 1 : 0);
      }
    } else {
      if (menuPhase == 0) {
        int oldCursor = cursor;
        if (isPressed(262144)) {
          cursor = currentDay;
        } else if (isPressed(1025)) {
          // Week and day moves stay inside the shown month: with dayOfMonth 3, a move of -7 leaves
          // cursor unchanged.
          cursor = dayOfMonth + -7 < 0 ? cursor : cursor + -7;
        } else if (isPressed(65538)) {
          cursor = dayOfMonth + 7 >= monthLengths[month] ? cursor : cursor + 7;
        } else if (isPressed(4100)) {
          cursor = dayOfMonth + -1 < 0 ? cursor : cursor + -1;
        } else if (isPressed(16392)) {
          cursor = dayOfMonth + 1 >= monthLengths[month] ? cursor : cursor + 1;
        } else if (isPressed(512)) {
          // cursor - dayOfMonth is day 1 of this month, and taking the previous month's length as
          // well gives day 1 of that month: dayOfMonth 9 after a 30-day month subtracts 39.
          if ((cursor -= monthLengths[month - 1] + dayOfMonth) < 0) {
            cursor = 0;
          }
        } else if (isPressed(2048)) {
          // cursor + length - weekOffset is day 1 of the next month. It is clamped to lastSelectableDay.
          if ((cursor += monthLengths[month] - dayOfMonth) > lastSelectableDay) {
            cursor = lastSelectableDay;
          }
        }
        // A move that leaves 0..lastSelectableDay is undone.
        if (cursor < 0 || cursor > lastSelectableDay) {
          cursor = oldCursor;
        }
        if (oldCursor != cursor) {
          // Restarts the selected day's animation from its first frame.
          animTicks = 0;
        }
      } else if (menuPhase == 1 || menuPhase == 5 || menuPhase == 7) {
        handleMenuKeys();
      }
    }
  }

  private static void drawStandings() {
    beginLayout(37, true);
    // cursor is 0 or 1 here and picks the group and its title; the key mask 20492 toggles it.
    drawText(strings[156 + cursor], 37, 8, false);
    int rowStep = (elementPos(37, 23) >> 16 & 0xFFFF) - (elementPos(37, 14) >> 16 & 0xFFFF);
    // Records count up to currentDay, but stop at playoffStartDay once it is reached, so the table
    // stays fixed during the playoffs.
    int[] totals = teamRecord(standingsOrder[cursor * 15], 0, currentDay < playoffStartDay ? currentDay : playoffStartDay, 0, 0, 0);
    byte entry;
    // Each group holds 15 entries in standingsOrder, starting at group * 15.
    for (int row = 0; row < 15 && row + listScroll < 15; row++) {
      if ((entry = standingsOrder[cursor * 15 + row + listScroll]) == activeSide) {
        colorIndex = 2;
      }
      offsetY = rowStep * row;
      drawText(new StringBuffer().append("").append(row + listScroll + 1).toString(), 37, 14,
          false);
      drawText(teamNames[entry * 3 + 1], 37, 15, false);
      int[] entryInfo = teamRecord(entry, 0, currentDay < playoffStartDay ? currentDay : playoffStartDay, 0, 0, 0);
      drawText(new StringBuffer().append("").append(entryInfo[0]).toString(), 37, 16, false);
      drawText(new StringBuffer().append("").append(entryInfo[1]).toString(), 37, 17, false);
      drawText(formatRatio(entryInfo[0], entryInfo[1]), 37, 18, false);
      // Difference to the leader, in half units
      int diff = totals[0] - totals[1] - (entryInfo[0] - entryInfo[1]);
      String diffText;
      drawText(diffText = new StringBuffer().append("").append(diff / 2)
          .append(diff % 2 == 0 ? "" : new StringBuffer()
              .append(decimalSeparator()).append("5").toString())
          .toString(), 37, 19, false);
      colorIndex = -1;
      // Frame 20 when the rank of kind 0 is lower than the rank of kind 1, 21 when it is higher,
      // 22 when they are equal.
      int rank = 22;
      int scoreA = standingRank(entry, 0, null),
          scoreB = standingRank(entry, 1, null);
      if(scoreA < scoreB) {
        rank = 20;
      }
      else if(scoreA > scoreB) {
        rank = 21;
      }
      // Rank arrows show only after the first page and before playoffStartDay.
      if(currentDay > 1 && currentDay < playoffStartDay) {
        drawImage(elementFrame(37, rank), 37, 20, false);
      }
    }
    offsetY = 0;
    if (previousScreen == 33) {
      drawElement(37, 4);
    } else {
      drawElement(37, 3);
    }
    if (isPressed(1048576) && previousScreen == 33) {
      closeScreen();
    } else if (isPressed(20492)) {
      cursor = cursor == 0 ? 1 : 0;
    } else if (isPressed(1025) && listScroll > 0) {
      listScroll--;
    } else if (isPressed(65538) && listScroll + 15 < 15) {
      listScroll++;
    } else if (isPressed(2105360) && previousScreen != 33) {
      // The confirm key opens the player stored at configBytes 144: coming from screen 44, it
      // opens that team with awardCardMode 2; otherwise it loads the team into openedTeam and
      // shows screen 39 at that player's slot.
      if (previousScreen == 44) {
        int awardPlayer = readBigShort(configBytes, 144);
        openTeam(teamOf(awardPlayer), 39, slotOf(awardPlayer));
        awardCardMode = 2;
      } else {
        loadTeam(openedTeam = teamOf(readBigShort(configBytes, 144)),
            -1, false);
        showScreen(39, slotOf(readBigShort(configBytes, 144)));
      }
    }
  }

  private static String decimalSeparator() {
    String sep;
    // Comma for languageIndex 1, 2, 3, 4 and 6; period for every other value.
    sep = languageIndex == 3 || languageIndex == 4 || languageIndex ==2 || languageIndex == 1 || languageIndex == 6 ? ","
        : ".";
    return sep;
  }

  /**
   * Shows wins / (wins + losses) to three decimals, truncated: 7-3 gives 700 and "0.700", 1-99
   * gives 10 and "0.010"; "-" with no games and "1.000" with no losses.
   */
  private static String formatRatio(int wins, int losses) {
    String sep = decimalSeparator();
    String empty = "";
    String result;
    if (wins == 0 && losses == 0) {
      result = "-";
    } else {
      if (wins == 0) {
        result = new StringBuffer().append("0").append(sep).append("000")
            .toString();
      } else {
        if (losses == 0) {
          result = new StringBuffer().append("1").append(sep).append("000")
              .toString();
        } else {
          int ratio = wins * 1000 / (wins + losses);
          result =
              new StringBuffer().append(empty).append("0").append(sep)
                  .append(ratio < 10 ? "00" : ratio < 100 ? "0" : "").append(ratio).toString();
        }
      }
    }
    return result;
  }

  private static void drawDivisionStandings() {
    beginLayout(38, true);
    drawText(strings[150 + cursor], 38, 7, false);
    // The two orders of the division named by cursor; standingRank compares the entry's place in
    // each to pick the arrow.
    byte[] rows1 = divisionOrder(0, cursor);
    byte[] rows2 = divisionOrder(1, cursor);
    int rowStep = (elementPos(38, 22) >> 16 & 0xFFFF) - (elementPos(38, 13) >> 16 & 0xFFFF);
    // Divisions 0 to 2 use group 0 and 3 to 5 use group 1, so the gap is measured to the leader of
    // the whole group, not the division.
    int conference = cursor < 3 ? 0 : 1;
    int[] totals = teamRecord(standingsOrder[conference * 15], 0, currentDay < playoffStartDay ? currentDay : playoffStartDay, 0, 0, 0);
    byte entry;
    for (int row = 0; row < 5 && row + listScroll < 6; row++) {
      if ((entry = rows1[row + listScroll]) == activeSide) {
        colorIndex = 2;
      }
      offsetY = rowStep * row;
      drawText(new StringBuffer().append("").append(row + listScroll + 1).toString(), 38,
          13, false);
      drawText(teamNames[entry * 3 + 1], 38, 14, false);
      int[] entryInfo = teamRecord(entry, 0, currentDay < playoffStartDay ? currentDay : playoffStartDay, 0, 0, 0);
      drawText(new StringBuffer().append("").append(entryInfo[0]).toString(), 38, 15, false);
      drawText(new StringBuffer().append("").append(entryInfo[1]).toString(), 38, 16, false);
      drawText(formatRatio(entryInfo[0], entryInfo[1]), 38, 17, false);
      int diff = totals[0] - totals[1] - (entryInfo[0] - entryInfo[1]);
      String diffText;
      drawText(diffText = new StringBuffer().append("").append(diff / 2)
          .append(diff % 2 == 0 ? "" : new StringBuffer()
              .append(decimalSeparator()).append("5").toString())
          .toString(), 38, 18, false);
      colorIndex = -1;
      int rank = 21;
      int scoreA = standingRank(entry, 0, rows1),
          scoreB = standingRank(entry, 1, rows2);
      if(scoreA < scoreB) {
        rank = 19;
      }
      else if(scoreA > scoreB) {
        rank = 20;
      }
      // Unlike drawStandings, the arrows are not hidden once playoffStartDay is reached.
      if(currentDay > 1) {
        drawImage(elementFrame(38, rank), 38, 19, false);
      }
    }
    offsetY = 0;
    if (isPressed(1048576)) {
      closeScreen();
    } else if (isPressed(4100)) {
      // cursor cycles through six divisions: 0 moves back to 5, and 5 moves forward to 0.
      cursor = (cursor + 6 + -1) % 6;
    } else if (isPressed(16392)) {
      cursor = (cursor + 1) % 6;
    } else if (isPressed(1025) && listScroll > 0) {
      listScroll--;
    } else if (isPressed(65538) && listScroll + 5 < 5) {
      listScroll++;
    }
    if (isPressed(1048576)) {
      closeScreen();
    }
  }

  private static void drawCardScreen() {
    beginLayout(activeScreen, true);
    int index = viewedTeam;
    int count = rosterSizes[index];
    // Screen 40 is the roster list of viewedTeam; any other activeScreen draws the single player
    // card of screen 39.
    if (activeScreen == 40) {
      drawBox(elementBounds(40,
          17 + cursor), true, true, 0);
      // Five teams share one label: team 12 uses strings[152].
      drawText(strings[150 + index / 5], 40, 5, false);
      drawText(teamNames[index * 3], 40, 15, false);
      // The neighbouring teams wrap over 30: team 0 shows 29 and 1.
      drawImage((index + -1 + 30) % 30,
          40, 8, false);
      drawImage((index + 1 + 30) % 30,
          40, 9, false);
      drawElement(40, 11);
      drawImage(index, 40, 12, false);
      drawElement(40, 13);
      drawElement(40, 14);
      textWidth = 150;
      for (int line = 0; line < visibleRows && line + scrollOffset < count; line++) {
        int sub = line + scrollOffset;
        int rec = firstPlayerOf(index) + sub;
        compactText = true;
        drawText(playerNames[rec], 40, line + 24, false);
        compactText = false;
        drawText(positionLabels[rosterData[0][sub][0]], 40, line + 30,
            false);
      }
      animStep2++;
      drawElement(40, 36);
      drawElement(40, 37);
      for (int stat = 0; stat < 7; stat++) {
        // The seven values come from the highlighted row, bytes 4 to 10.
        byte value = rosterData[0][cursor + scrollOffset][stat + 4];
        drawElement(40, stat + 53);
        int barPos = elementPos(40, stat + 60);
        // Bar length follows the stat value
        clipTo(graphics, barPos & 0xFFFF, barPos >> 16, value * 80 / 100, 10);
        drawElement(40, stat + 60);
        clipTo(graphics, 0, 0, 360, 640);
        colorIndex = rankForValue(value);
        drawText(new StringBuffer().append("").append(value).toString(), 40, stat + 46, false);
        colorIndex = -1;
      }
      // Switching team resets the row and scroll; the key mask 4100 inside it chooses the previous
      // team, any other key of 20492 the next.
      if (isPressed(20492)) {
        cursor = 0;
        scrollOffset = 0;
        if (isPressed(4100)) {
          viewedTeam = (viewedTeam + 30 + -1) % 30;
        } else {
          viewedTeam = (viewedTeam + 1) % 30;
        }
        loadTeam(viewedTeam, -1, false);
      } else {
        scrollList(count);
      }
    } else {
      int recIdx = firstPlayerOf(index) + cursor;
      if (awardCardMode != 0) {
        drawText(strings[373], 39, 2, false);
      } else { drawElement(39, 2); }
      drawText(playerNames[recIdx], 39, 8, false);
      drawText(formatValue(recIdx, 4), 39, 10, false);
      drawText(formatValue(recIdx, 5), 39, 11, false);
      // The four lines show slots 6, 8, 1 and 0; only the last is measured and may scroll inside
      // its box.
      for (int line = 0; line < 4; line++) {
        int slot =
            line == 0 ? 6 : line == 1 ? 8 : line == 2 ? 1 : 0;
        if (line == 3) {
          int boxPos = elementPos(39, line + 6 - 3);
          int boxWidth = elementWidth(39, line + 6 - 3);
          int boxHeight = elementHeight(39, line + 6 - 3);
          blockTextMode = false;
          // blockTextMode is off only while measuring, and the check below reads labelWidth as the
          // measured width.
          measureText(formatValue(recIdx, slot), 0, 0, 0);
          blockTextMode = true;
          // Text wider than its box scrolls back and forth
          if (labelWidth >= boxWidth) {
            int range = labelWidth - boxWidth + 10;
            int phase;
            int forward;
            // Text wider than its box scrolls through a cycle of 2 * (range + 15) ticks. The first
            // 2 * range ticks run right and back; the last 30 run up to 15 px left and back. For
            // labelWidth 120 and boxWidth 100: range 30, cycle 90, offsetX rises 0..29 then falls 30..1,
            // then runs 0..-14 and -15..-1.
            int span = (forward = (phase = animStep % (2 * (range + 15))) < range * 2 ? 1 : 0) != 0
                ? range : 15;
            int step = forward != 0 ? phase % range : (phase - range * 2) % 15;
            offsetX = forward != 0 && phase < range || forward == 0 && phase - range * 2 < 15
                ? step : span - step;
            if (forward == 0) {
              offsetX = -offsetX;
            }
            clipTo(graphics, boxPos & 0xFFFF, boxPos >> 16 & 0xFFFF, boxWidth, boxHeight);
          }
        }
        drawText(formatValue(recIdx, slot), 39, 13 + (line << 1), false);
        // The clip and offsetX are reset after each line so a scrolled line does not shift or cut
        // the next.
        clipTo(graphics, 0, 0, 360, 640);
        offsetX = 0;
      }
      drawImage(index, 39, 24, false);
      currentCard.load(rosterData[0][cursor]);
      // The card shows its base value, with rowIndex set to the row in rosterData[0].
      currentCard.displayValue = currentCard.baseValue;
      currentCard.rowIndex = cursor;
      drawCard(elementPos(39, 26));
      if (awardCardMode != 0) {
        int firstAwardPlayer = readBigShort(configBytes, 144),
            secondAwardPlayer = readBigShort(configBytes, 146);
        int firstAwardTeam = teamOf(firstAwardPlayer);
        int secondAwardTeam = teamOf(secondAwardPlayer);
        // String 160 titles the team of the first award player, 159 the other team.
        drawText(strings[viewedTeam == firstAwardTeam ? 160 : 159], 39, 27,
            false);
        drawElement(39, 28);
        drawElement(39, 29);
        if (isPressed(20492)) {
          // Toggling swaps viewedTeam to the other award team and points cursor at that award
          // player's slot before opening it.
          cursor = slotOf((viewedTeam = viewedTeam == firstAwardTeam ? secondAwardTeam : firstAwardTeam) == firstAwardTeam ? firstAwardPlayer : secondAwardPlayer);
          openTeam(viewedTeam, 39, cursor);
        }
      }
      if (awardCardMode == 2) { drawElement(39, 3); } else { drawElement(39, 4); }
    }
    if (isPressed(1048576) && awardCardMode != 2) {
      // Back from the card returns to the list unless awardCardMode is 1; from the list, or with
      // mode 1, the screen closes and the card is released.
      if (activeScreen != 40 && awardCardMode != 1) {
        showScreen(40, 0);
      } else {
        closeScreen();
        releaseCard();
      }
    } else if (isPressed(2105360)) {
      if (activeScreen == 40) {
        // Confirm on the list opens the highlighted player: a team other than openedTeam is opened
        // through openTeam, while the team already open only switches to screen 39.
        if (viewedTeam != openedTeam) {
          openTeam(viewedTeam, 39, cursor + scrollOffset);
        } else {
          showScreen(39, cursor + scrollOffset);
        }
        awardCardMode = 0;
        SoundPlayer.play(18);
      } else {
        if (awardCardMode == 2) {
          SoundPlayer.play(18);
          int userRank =
              standingRank(activeSide, 0, null);
          // The dialog follows the active side's place within its group of 15: rank 20 gives 5, so
          // dialogType 0; places 8 and above give 3.
          dialogType = userRank % 15 < 8 ? 0 : 3;
          showScreen(34, 0);
          releaseCard();
        }
      }
    }
  }

}
