/*
 * Runs a league season on a MIDP canvas, holding its state in static fields and one byte array,
 * configBytes, that syncRecord loads from or saves to a record store. Per-day schedule lookups go
 * through scheduleIndex into scheduleTeams, with each game's two scores kept in configBytes from
 * 163 on. advanceTo moves the calendar, rebuilds standings from counted results, picks weekly or
 * season award players and, once the playoffs start, calls solveStep. handleTurn decides for the
 * pending day whether to show a dialog, simulate the day's games or start a match for activeSide.
 * The bracket lives in configBytes from 107, addressed through slotOffset, getSlotValue, findSlot
 * and decodePairing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas implements Runnable {
    /**
     * Indexed by team. computeAwards sizes its per-player count array from it.
     */
    private static int[] rosterSizes;
    public static int menuPhase;
    public static int cursorRow;
    static int selectedIndex;
    static int listOffset;
    static Game game;
    /**
     * Selects a low/high pair in scoreRanges for simulated scores.
     */
    public static int matchLength;
    /**
     * Team id the user plays. handleTurn reloads it from configBytes[40], which resetState sets to
     * 30.
     */
    public static int activeSide;
    public static int optionValue;
    private static int homeTeam;
    public static boolean optionFlag;
    static byte[][][] frameData;
    static int gameMode;
    static boolean seasonContest;
    static boolean noticeFlag;
    static int playDay;
    static long animTick;
    static boolean secondaryFlag;
    static int attackState;
    static int attackPower;
    static boolean[] flags;
    static int scrollOffset;
    static int scrollLimit;
    public static int languageIndex;
    static int dialogType;
    /**
     * Two shorts per day: the number of games, then the byte offset of the day's first game in
     * scheduleTeams.
     */
    private static short[] scheduleIndex;
    /**
     * Two bytes per game, the team ids. A second byte of -1 marks a bracket game, and -2/-2 or
     * -3/-3 pairs are skipped by findFixture.
     */
    private static byte[] scheduleTeams;
    /**
     * Copied back over the playoff part of scheduleTeams when advanceTo(-1) resets the season.
     */
    private static byte[] playoffScheduleCopy;
    private static boolean roundAdvanced;
    /**
     * 30 team ids in two halves of 15, rebuilt by advanceTo up to the playoff start.
     */
    private static byte[] standingsOrder;
    /**
     * Triples of team, wins and losses.
     */
    private static byte[] recordTable;
    /**
     * Low/high pairs for simulated scores, indexed by matchLength.
     */
    private static int[] scoreRanges;
    public static int currentDay;
    /**
     * Day handleTurn is working on. Days up to lastDayToSimulate are played or simulated.
     */
    private static int pendingDay;
    private static int lastDayToSimulate;
    public static int startYear;
    private static int startMonth;
    private static int startDayOfMonth;
    private static int firstWeekday;
    private static int playoffStartDay;
    /**
     * Only index 3 is read here: on that day the title counts at 148 to 162 are cleared.
     */
    private static int[] playoffRoundDays;
    private static int threePointContestDay;
    private static int dunkContestDay;
    private static int allStarGameDay;
    private static boolean[] roundHomeFlags;
    private static boolean[] finalsHomeFlags;
    private static byte[][] playoffTable;
    /**
     * Indexed by month, where months 12 and up stand for the next year, so it must cover more than
     * twelve entries.
     */
    public static final byte[] monthLengths;

    private static RecordStore recordStore;
    private static RecordEnumeration recordEnum;
    /**
     * The whole save, 2839 bytes after resetSave. Offsets used here include 37 for the day, 40 for
     * the side, 107 for the bracket, 137 for the weekly picks, 144 for award players and 163 for
     * scores.
     */
    static byte[] configBytes;
    private static TouchKeyOverlay touchOverlay;

    // Ranks both halves of the league by winning percentage and stores a player of each leading team at 144 and 146.
    private static void computeAwards(int mode) {
        // Mode 0 counts the last seven days, clamped at day 0, and mode 1 counts the regular
        // season. Any other mode counts the empty range 0 to 0.
        int fromDay = 0;
        int toDay = 0;
        if (mode == 0) {
            fromDay = currentDay - 7 < 0 ? 0 : currentDay - 7;
            toDay = currentDay;
        } else if (mode == 1) {
            fromDay = 0;
            toDay = playoffStartDay;
        }
        byte[] percentages = new byte[30];
        byte[] teams = new byte[30];
        for (int team = 0; team < 30; team++) {
            teams[team] = (byte) team;
            recordTable[team * 3] = (byte) team;
            int[] record = countMatches(team, fromDay, toDay, 0, 0, 0);
            recordTable[team * 3 + 1] = (byte) record[0];
            recordTable[team * 3 + 2] = (byte) record[1];
            if (record[0] == 0 && record[1] == 0) {
                percentages[team] = 0;
            } else {
                // For example, 12 wins and 4 losses give 1200 / 16 = 75. A team with no games gets
                // 0, which avoids a division by zero.
                percentages[team] = (byte) (record[0] * 100 / (record[0] + record[1]));
            }
        }
        for (int half = 0; half < 2; half++) {
            sortParallel(percentages, teams, half * 15, 15, false);
        }
        for (int half = 0; half < 2; half++) {
            // After the sort the first entry of each half is taken as its leader.
            byte team = teams[half * 15];
            int player = -1;
            if (team == activeSide) {
                byte[] counts = new byte[rosterSizes[team]];
                if (mode == 0) {
                    // Weekly mode tallies the seven picks at 137 to 143. Entries of -1 are empty
                    // and skipped.
                    for (int k = 137; k < 144; k++) {
                        if (configBytes[k] >= 0) {
                            counts[configBytes[k]]++;
                        }
                    }
                } else if (mode == 1) {
                    for (int k = 0; k < counts.length; k++) {
                        counts[k] = configBytes[k + 148];
                    }
                }
                // Only strictly greater counts replace the best, so on a tie the lower index wins,
                // and if all counts are zero player stays -1.
                byte best = 0;
                for (int k = 0; k < counts.length; k++) {
                    if (counts[k] > best) {
                        player = k;
                        best = counts[k];
                    }
                }
            } else {
                player = pickPlayer(team, true, false);
            }
            // Half 0 writes at 144 and half 1 at 146.
            writeIntAt(configBytes, 144 + half * 2, teamPlayerOffset(team) + player);
        }
    }

    // Entries flagged with 0x8000 only hold a team; a player of that team is picked and saved.
    private static void resolveFlaggedPlayers() {
        boolean changed = false;
        for (int i = 0; i < 2; i++) {
            int stored;
            if (((stored = readIntAt(configBytes, 144 + i * 2)) & 0x8000) != 0) {
                int team;
                // XOR clears the flag bit, so a stored 0x8005 gives team 5.
                int player = pickPlayer(team = stored ^ 0x8000, true, false);
                writeIntAt(configBytes, 144 + i * 2, teamPlayerOffset(team) + player);
                changed = true;
            }
        }
        // Saves only when at least one entry was resolved.
        if (changed) {
            syncRecord(true);
        }
    }

    /**
     * Returns null when the team has no game that day, or its bracket game has both scores still
     * zero. Otherwise it returns six values: first team, its score, second team, its score, 1 if
     * the team is listed first, and 1 if the team won.
     */
    private static int[] findMatch(int day, int team) {
        int gameIndex = -1;
        short offset = scheduleIndex[(day << 1) + 1];
        byte[] pairing = null;
        boolean fromBracket = false;
        for (int i = 0; i < scheduleIndex[day << 1]; i++) {
            // Each game is two bytes starting at scheduleIndex[day*2+1]. A second byte of -1 marks a
            // bracket game whose first byte is a pairing code.
            if (scheduleTeams[offset + (i << 1) + 1] == -1) {
                if ((pairing = decodePairing(scheduleTeams[offset + (i << 1)]))[0] == team || pairing[1] == team) {
                    gameIndex = (offset >> 1) + i;
                    fromBracket = true;
                    break;
                }
            } else {
                // A 31 against 30 game is returned for any team asked about.
                if (scheduleTeams[offset + (i << 1)] == 31 && scheduleTeams[offset + (i << 1) + 1] == 30) {
                    // Offsets count bytes, so halving gives the game index. For offset 40 and i 3
                    // the index is 23, and the scores sit at 209 and 210.
                    gameIndex = offset / 2 + i;
                    break;
                }
                if (scheduleTeams[offset + (i << 1)] == team || scheduleTeams[offset + (i << 1) + 1] == team) {
                    gameIndex = offset / 2 + i;
                    break;
                }
            }
        }
        // A bracket game counts only once at least one of its scores is nonzero. Regular games are
        // returned even if unscored.
        if (gameIndex != -1 && (!fromBracket || (configBytes[163 + (gameIndex << 1)] & 0xff) != 0 || (configBytes[163 + (gameIndex << 1) + 1] & 0xff) != 0)) {
            int[] result;
            (result = new int[6])[0] = fromBracket ? (int) pairing[0] : (int) scheduleTeams[gameIndex << 1];
            result[2] = fromBracket ? (int) pairing[1] : (int) scheduleTeams[(gameIndex << 1) + 1];
            result[4] = result[0] == team ? 1 : 0;
            result[1] = configBytes[163 + (gameIndex << 1)] & 0xff;
            result[3] = configBytes[163 + (gameIndex << 1) + 1] & 0xff;
            // Index 5 is 1 when the asked team's score is the higher one. Equal scores give 0.
            result[5] = result[4] == 1 && result[1] > result[3] || result[4] == 0 && result[1] < result[3] ? 1 : 0;
            return result;
        }
        return null;
    }

    // Groups of four per game: first team, its score, second team, its score.
    private static int[] findFixture(int day, boolean includeUndecided) {
        if (day < 0) {
            return null;
        }
        short count;
        if ((count = scheduleIndex[day << 1]) == 0) {
            return null;
        }
        int[] infos = new int[count << 2];
        int found = 0;
        for (int i = 0; i < count; i++) {
            int index = scheduleIndex[(day << 1) + 1] + (i << 1);
            // With includeUndecided, bracket entries come through as their raw pairing code with
            // -1 as the second team.
            if ((scheduleTeams[index + 1] != -1 || includeUndecided) && (scheduleTeams[index + 1] != -2 || scheduleTeams[index] != -2) && (scheduleTeams[index + 1] != -3 || scheduleTeams[index] != -3)) {
                infos[found << 2] = scheduleTeams[index];
                infos[(found << 2) + 2] = scheduleTeams[index + 1];
                // index is a byte offset, so index + 163 equals 163 plus twice the game index, as
                // in findMatch.
                infos[(found << 2) + 1] = configBytes[index + 163] & 0xff;
                infos[(found << 2) + 3] = configBytes[index + 163 + 1] & 0xff;
                found++;
            }
        }
        // When some entries were skipped, a copy sized to the found games is returned.
        if (found == count) {
            return infos;
        }
        int[] trimmed = new int[found << 2];
        System.arraycopy(infos, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    private static void simulateDay(int day, int skipTeam, boolean favorPlayer) {
        int[] games;
        if ((games = findFixture(day, true)) == null) {
            return;
        }
        for (int i = 0; i < games.length / 4; i++) {
            // Games with skipTeam, and bracket games still marked -1, keep their stored scores.
            if (games[i << 2] != skipTeam && games[(i << 2) + 2] != skipTeam && games[(i << 2) + 2] != -1) {
                int firstTeam = games[i << 2];
                int secondTeam = games[(i << 2) + 2];
                if (activeSide == firstTeam || activeSide == secondTeam) {
                    pickPlayer(activeSide, true, true);
                }
                int low = scoreRanges[matchLength << 1];
                int high = scoreRanges[(matchLength << 1) + 1];
                int[] scores;
                (scores = new int[2])[0] = MathUtil.rand2(low, high);
                scores[1] = MathUtil.rand2(low, high);
                // Redraws until the scores differ, so a simulated game never ends in a tie.
                while (scores[1] == scores[0]) {
                    scores[1] = MathUtil.rand2(low, high);
                }
                // With favorPlayer, scores are swapped so activeSide always wins its own game.
                if (favorPlayer && (activeSide == games[i << 2] && scores[0] < scores[1] || activeSide == games[(i << 2) + 2] && scores[1] < scores[0])) {
                    int swap = scores[0];
                    scores[0] = scores[1];
                    scores[1] = swap;
                }
                setGameScore(scheduleIndex[(day << 1) + 1] / 2 + i, scores[0], scores[1]);
            }
        }
    }

    /**
     * Checked in order, so if two event days coincide the lower kind is returned.
     */
    private static int specialDayKind(int day) {
        if (day == threePointContestDay) {
            return 1;
        }
        if (day == dunkContestDay) {
            return 2;
        }
        if (day == allStarGameDay) {
            return 3;
        }
        return 0;
    }

    private static boolean isSpecialLevel() {
        // True for game modes 8 and 16, for mode 4 on the all-star day, and when homeTeam is 30 or
        // 31.
        if (gameMode != 8 && gameMode != 16 && (gameMode != 4 || specialDayKind(currentDay) != 3) && homeTeam != 31 && homeTeam != 30) {
            return false;
        }
        return true;
    }

    private static void advanceTo(int day) {
        try {
            // roundAdvanced is only touched in the playoffs. It becomes true when the day moves
            // forward by exactly one into another findLevelIndex period.
            if (currentDay >= playoffStartDay && day != -1) {
                roundAdvanced = false;
                if (findLevelIndex(currentDay) != findLevelIndex(day) && day - currentDay == 1) {
                    roundAdvanced = true;
                }
            }
            currentDay = day;
            // The new day is saved at configBytes[37], including -1 on a reset.
            writeIntAt(configBytes, 37, day);
            // Day -1 zeroes standingsOrder, restores the playoff part of scheduleTeams from
            // playoffScheduleCopy and drops playoffTable.
            if (day == -1) {
                if (scheduleTeams != null) {
                    for (int i = 0; i < standingsOrder.length; i++) {
                        standingsOrder[i] = 0;
                    }
                    System.arraycopy(playoffScheduleCopy, 0, scheduleTeams, scheduleIndex[(playoffStartDay << 1) + 1], playoffScheduleCopy.length);
                    playoffTable = null;
                }
                return;
            }
            if (day > 0 && day <= playoffStartDay) {
                // Standings count games from day 0 up to the new day.
                int lastDay = currentDay;
                setLoading(1);
                byte[] balances = new byte[30];
                for (int team = 0; team < 30; team++) {
                    standingsOrder[team] = (byte) team;
                    recordTable[team * 3] = (byte) team;
                    int[] record = countMatches(team, 0, lastDay, 0, 0, 0);
                    recordTable[team * 3 + 1] = (byte) record[0];
                    recordTable[team * 3 + 2] = (byte) record[1];
                    // Balance is wins minus losses, for example 30 - 12 = 18.
                    balances[team] = (byte) (record[0] - record[1]);
                }
                for (int half = 0; half < 2; half++) {
                    sortParallel(balances, standingsOrder, half * 15, 15, false);
                }
                // Teams tied on balance are reordered among themselves.
                for (int half = 0; half < 2; half++) {
                    int start = half * 15;
                    int consumed = 0;
                    int next;
                    // When firstDifference finds no break in the half, the whole half of 15 is
                    // handed to permuteCells.
                    if ((next = firstDifference(balances, start, 15)) == -1) {
                        permuteCells(standingsOrder, start, 15, lastDay, 0);
                    }
                    for (; next != -1; next = firstDifference(balances, start, 15 - consumed)) {
                        // A run of one team needs no reordering.
                        if (next - start != 1) {
                            permuteCells(standingsOrder, start, next - start, lastDay, 0);
                        }
                        consumed += next - start;
                        start = next;
                    }
                    if (consumed != 0) {
                        permuteCells(standingsOrder, start, 15 - consumed, lastDay, 0);
                    }
                }
                // The first four places of each half take at most two teams of one division of five.
                int[] divisionCounts = new int[6];
                int[] deferred = new int[15];
                for (int half = 0; half < 2; half++) {
                    int placed = 0;
                    boolean secondTaken = false;
                    int deferredCount = 0;
                    for (int k = 0; placed < 4 && k < 15; k++) {
                        int pos = half * 15 + k;
                        int division = standingsOrder[pos] / 5;
                        // The first team of a division is always placed. A second is placed only
                        // if no division has placed two yet, and any other team is deferred.
                        if (divisionCounts[division] != 0 && (divisionCounts[division] != 1 || secondTaken)) {
                            deferred[deferredCount++] = pos;
                        } else {
                            if (divisionCounts[division] == 1) {
                                secondTaken = true;
                            }
                            // An allowed team found after deferred ones moves up to the first
                            // deferred position, and the teams in between shift down one place.
                            // For example, with A1, A2, A3, B1 in one division A, A3 is deferred
                            // at position 2 and B1 moves there, pushing A3 to 3.
                            if (deferredCount > 0) {
                                byte moved = standingsOrder[pos];
                                for (int m = pos; m > deferred[0]; m--) {
                                    standingsOrder[m] = standingsOrder[m - 1];
                                }
                                standingsOrder[deferred[0]] = moved;
                                if (--deferredCount > 0) {
                                    for (int m = 0; m < deferredCount; m++) {
                                        deferred[m] = deferred[m + 1];
                                    }
                                }
                            }
                            placed++;
                            divisionCounts[division]++;
                        }
                    }
                }
                setLoading(0);
            }
            // Weekday 0 before the playoffs gives the weekly award, and the playoff start gives
            // the season award.
            if (getDatePart(currentDay, 3) == 0 && currentDay < playoffStartDay) {
                computeAwards(0);
            } else if (currentDay == playoffStartDay) {
                computeAwards(1);
            } else if (currentDay == playoffRoundDays[3]) {
                // Clears the title counts at bytes 148 to 162.
                for (int i = 148; i < 163; i++) {
                    configBytes[i] = 0;
                }
            }
            if (currentDay == playoffStartDay) {
                setLoading(1);
                // Offsets 8 to 14 are the slots after the first round (slotOffset gives 8, 12 and
                // 14). Both halves are set to -1, leaving only the eight first-round slots per
                // half.
                for (int i = 8; i < 15; i++) {
                    configBytes[i + 107] = -1;
                    configBytes[i + 107 + 15] = -1;
                }
            }
            if (currentDay >= playoffStartDay) {
                solveStep(false);
            }
            // Any exception ends the update quietly, so later steps of that call are skipped.
            return;
        } catch (Exception e) {
            return;
        }
    }

    private static void handleTurn(int action) {
        // On the day after the first or second event day with seasonContest set, only dialog 7 is
        // shown.
        if (pendingDay != threePointContestDay + 1 && pendingDay != dunkContestDay + 1 || !seasonContest) {
            activeSide = configBytes[40];
            // Dialog 8 is shown once on the day after the all-star game, remembered by
            // configBytes[18].
            if (pendingDay == allStarGameDay + 1 && configBytes[18] == 0) {
                dialogType = 8;
                setState(34, 0);
                configBytes[18] = 1;
                syncRecord(true);
                return;
            }
            if (pendingDay <= lastDayToSimulate) {
                int kind = specialDayKind(pendingDay);
                loadDay(pendingDay, 0);
                // Contest days (kinds 1 and 2) go to state 8 instead of a match.
                if (kind != 1 && kind != 2) {
                    if (findMatch(pendingDay, activeSide) == null) {
                        // If activeSide has no game, the whole day is simulated, the calendar
                        // moves on by one, and the save is written.
                        int day = pendingDay;
                        simulateDay(day, -1, false);
                        advanceTo(pendingDay + 1);
                        setState(44, 0);
                        menuPhase = 4;
                        syncRecord(true);
                        return;
                    }
                    menuPhase = 1;
                    setState(41, 0);
                    return;
                }
                menuPhase = 7;
                setState(8, 0);
                return;
            }
            // Past lastDayToSimulate, action 1 starts versusAILevel and action 2 reloads the
            // current day.
            if (action > 0) {
                if (action == 1) {
                    versusAILevel();
                    return;
                }
                if (action == 2) {
                    loadDay(currentDay, 0);
                }
            }
            return;
        }
        dialogType = 7;
        setState(34, 0);
    }

    // part: 0 month, 1 zero-based day of month, 2 year, 3 weekday.
    static int getDatePart(int offset, int part) {
        if (part == 3) {
            // Offsets count days from the start date.
            return (firstWeekday + offset) % 7;
        }
        int dayOfMonth = startDayOfMonth;
        int month = startMonth;
        int resultDay = startDayOfMonth;
        // Walks forward month by month. For example, if monthLengths[month] is 31 and the start
        // day index is 27, offset 2 gives day 29, and offset 4 uses up the month exactly and gives
        // day 0 of the next one.
        if (offset >= 0) {
            while (offset > 0) {
                if (offset - (monthLengths[month] - dayOfMonth) < 0) {
                    resultDay = dayOfMonth + offset;
                    break;
                }
                offset -= monthLengths[month] - dayOfMonth;
                month++;
                if (offset == 0) {
                    resultDay = 0;
                    break;
                }
                dayOfMonth = 0;
            }
        } else {
            // Walks backward. From day index 1, offset -3 steps into the previous month, and if
            // that month has 30 days the result is day index 28.
            while (offset < 0) {
                if (offset + dayOfMonth >= 0) {
                    resultDay = dayOfMonth + offset;
                    break;
                }
                offset += dayOfMonth;
                month--;
                dayOfMonth = monthLengths[month];
            }
        }
        if (part == 2) {
            // Months 12 and up belong to the next year, so the year is raised and the month is
            // reduced by 12.
            if (month < 12) {
                return startYear;
            }
            return startYear + 1;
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
        // Unknown parts give -1.
        return -1;
    }

    private static String formatDate(int offset) {
        // getDatePart is zero-based for month and day, so one is added to each for display.
        return buildDateString(getDatePart(offset, 2), getDatePart(offset, 0) + 1, getDatePart(offset, 1) + 1);
    }

    private static String buildDateString(int year, int month, int day) {
        String result = "";
        String separator = "";
        // Separator: "/" for languageIndex 0, 1, 2, 4 and 11, "." for 3 and 6 to 10, "-" for 5, none
        // otherwise.
        if (languageIndex != 0 && languageIndex != 2 && languageIndex != 4 && languageIndex != 1 && languageIndex != 11) {
            if (languageIndex != 3 && languageIndex != 6 && languageIndex != 9 && languageIndex != 7 && languageIndex != 8 && languageIndex != 10) {
                if (languageIndex == 5) {
                    separator = "-";
                }
            } else {
                separator = ".";
            }
        } else {
            separator = "/";
        }

        // languageIndex 0 puts the month first, 10 the year first, and 4 the day first without padding.
        // All others put the day first with zero padding. For example, languageIndex 0 with month 3 and
        // day 7 gives "03/07/" followed by the year.
        if (languageIndex == 0) {
            result = result + (month < 10 ? "0" : "") + month + separator;
            result = result + (day < 10 ? "0" : "") + day + separator;
            result = result + year;
        } else if (languageIndex == 10) {
            result = result + year + separator;
            result = result + (month < 10 ? "0" : "") + month + separator;
            result = result + (day < 10 ? "0" : "") + day;
        } else if (languageIndex == 4) {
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
    private static byte[] decodePairing(int code) {
        byte[] pairing = new byte[2];
        byte[] seeds = new byte[2];
        // For example, 0x85 gives half 1, slot 0, series 1 and round 1.
        int half = (code & 0x80) >> 7;
        int slot = (code & 0x60) >> 5;
        int series = (code & 0x1c) >> 2;
        int round = code & 3;
        seeds[0] = (byte) getSlotValue(round, half, slot, true);
        seeds[1] = (byte) getSlotValue(round, half, slot, false);
        // In the finals (round 3) the first index gets no half offset, but the second always does.
        int firstIndex = getStandingIndex(seeds[0], 0, null) + (round == 3 ? 0 : half * 8);
        int secondIndex = getStandingIndex(seeds[1], 0, null) + half * 8;
        int better = 0;
        if (playoffTable[secondIndex][1] > playoffTable[firstIndex][1]) {
            better = 1;
        }
        // The series' home flag decides whether the team with the higher playoffTable[][1] is listed
        // first. On equal values the first seed counts as better.
        pairing[0] = (round < 3 ? roundHomeFlags[series] : finalsHomeFlags[series]) ? seeds[better] : seeds[1 - better];
        pairing[1] = (round < 3 ? roundHomeFlags[series] : finalsHomeFlags[series]) ? seeds[1 - better] : seeds[better];
        return pairing;
    }

    private static int findSlot(int round, int team) {
        // The bracket at configBytes[107] holds each half's rounds in 15 bytes: 8, 4 and 2 slots,
        // then one finals slot. The second half starts 15 bytes later.
        int offset = slotOffset(round);
        if (round < 3) {
            int half = team / 15;
            int slots = 1 << 3 - round;
            for (int i = 0; i < slots; i++) {
                if (configBytes[offset + 107 + i + half * 15] == team) {
                    // The position folds the two ends of the slot list together. With 8 slots,
                    // index 6 gives 1 in half 0. Half 1 mirrors this, so index 1 gives 6.
                    int position = i < slots / 2 ? i : slots - i - 1;
                    if (half == 1) {
                        position = i < slots / 2 ? slots - i - 1 : i;
                    }
                    return position;
                }
            }
        } else if (configBytes[offset + 107] == team || configBytes[offset + 107 + 15] == team) {
            return 0;
        }
        // -1 when the team is not in that round.
        return -1;
    }

    private static int slotOffset(int round) {
        int offset = 0;
        for (int i = 0; i < round; i++) {
            // Sums 8, 4 and 2, giving 0, 8, 12 and 14 for rounds 0 to 3.
            offset += 1 << 3 - i;
        }
        return offset;
    }

    private static int getSlotValue(int round, int half, int slot, boolean first) {
        int offset = slotOffset(round);
        if (round < 3) {
            if (first) {
                return configBytes[offset + 107 + slot + half * 15];
            }
            // The second seed is the mirror slot from the end, so in round 0 slot 0 meets slot 7
            // and slot 1 meets slot 6.
            return configBytes[107 + (1 << 3 - round) - slot - 1 + offset + half * 15];
        }
        // In the finals the two halves' single slots face each other.
        return configBytes[offset + 107 + (first ? 0 : 15)];
    }

    private static void resetSave() {
        // Flags 11 and 12 and the language at byte 5 carry over into the new blank save.
        boolean hasLevelKnight = configBytes[11] == 1;
        boolean hasNewBadge = configBytes[12] == 1;
        configBytes = new byte[2839];
        configBytes[11] = (byte) (hasLevelKnight ? 1 : 0);
        configBytes[12] = (byte) (hasNewBadge ? 1 : 0);
        configBytes[5] = (byte) languageIndex;
        configBytes[0] = 0;
        configBytes[2] = 1;
        resetState(true);
    }

    private static void resetState(boolean full) {
        configBytes[41] = 0;
        configBytes[42] = 0;

        // Also clears bytes 37 and 38, though advanceTo(-1) then writes the day back at 37.
        for (int i = 28; i <= 36; i++) {
            configBytes[i] = 0;
        }

        configBytes[40] = 30;
        configBytes[43] = 1;
        configBytes[39] = 0;

        for (int i = 45; i < 2839; i++) {
            configBytes[i] = 0;
        }

        // -1 marks the entries at 137-143 as empty, and computeAwards skips them.
        for (int i = 137; i < 144; i++) {
            configBytes[i] = -1;
        }

        configBytes[44] = -1;
        // Day -1 resets standings, restores the playoff schedule and drops playoffTable.
        advanceTo(-1);
    }

    static void syncRecord(boolean write) {
        try {
            recordStore = RecordStore.openRecordStore("NBA09", true);
            recordEnum = recordStore.enumerateRecords(null, null, false);
            // An empty store gets a fresh save, with flags 11 and 12 set, as its first record.
            if (!recordEnum.hasNextElement()) {
                resetSave();
                configBytes[11] = 1;
                configBytes[12] = 1;
                recordStore.addRecord(configBytes, 0, configBytes.length);
            }

            // Reads or writes only the first record the enumeration yields. The enumeration was
            // built with keepUpdated false, so a record just added is not in it and this step is
            // skipped on a new store.
            if (!write) {
                if (recordEnum.hasNextElement()) {
                    recordStore.getRecord(recordEnum.nextRecordId(), configBytes, 0);
                }
            } else if (recordEnum.hasNextElement()) {
                recordStore.setRecord(recordEnum.nextRecordId(), configBytes, 0, configBytes.length);
            }

            recordStore.closeRecordStore();
            recordEnum.destroy();
            recordEnum = null;
            recordStore = null;
        } catch (Exception e) {
            // Errors are only printed. The store may stay open and configBytes keeps whatever it
            // held.
            e.printStackTrace();
        }
    }

    public final void pointerPressed(int x, int y) {
        // Touch input is passed to touchOverlay with unchanged coordinates.
        touchOverlay.onPointerPressed(x, y);
    }

    public final void pointerReleased(int x, int y) {
        touchOverlay.onPointerReleased(x, y);
    }

    public final void pointerDragged(int x, int y) {
        touchOverlay.onPointerDragged(x, y);
    }
}
