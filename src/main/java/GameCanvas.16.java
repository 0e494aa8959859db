import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
    private static int[] animFrames;
    public static SoundPlayer soundPlayer;
    public static int counter2;
    static GameState gameState;
    public static int cursorY2;
    public static int currentTeam2;
    public static int awayTeam;
    private static int currentTeam;
    public static boolean paused2;
    static int gameMode;
    static int loadingStep;
    static long gameTimeMs;
    static boolean dirty;
    static int counter;
    static int cursorX;
    static boolean dirty2;
    static int stage;
    static int auxValue;
    public static short[] glyphWidths;
    private static short[] entryIndex;
    private static byte[] entryPairs;
    private static byte[] entryPairsBackup;
    private static boolean levelGroupChanged;
    private static byte[] tileOrder;
    private static byte[] tileStats;
    private static int[] rangeTable;
    private static int currentLevel;
    private static int levelCount;
    private static int rangeEnd;
    private static int[] indexStarts;
    private static int kindOneLevel;
    private static int kindTwoLevel;
    private static int kindThreeLevel;
    private static byte[][] boardCache;
    static byte[] saveData;

    private static void computeLevelEntries(int level) {
        for (int side = 0; side < 2; side++) {
            for (int index = 0; index < 8; index++) {
                byte cell;
                int[] counts = countMatches(
                        cell = boardCache[index + (side << 3)][0],
                        indexStarts[level],
                        level >= indexStarts.length - 1 ? rangeEnd : indexStarts[level + 1],
                        0, -1, 0
                );
                boardCache[index + (side << 3)][2 + (level << 1)] = (byte) counts[0];
                boardCache[index + (side << 3)][3 + (level << 1)] = (byte) counts[1];
            }
        }
    }

    private static int levelIndexOf(int value) {
        int result = -1;
        for (int i = 0; i < indexStarts.length; i++) {
            if (value >= indexStarts[i]) {
                result = i;
            }
        }
        return result;
    }

    private static void copyTileRow(int which) {
        if (which == 0) {
            System.arraycopy(tileOrder, 0, saveData, 77, 30);
            return;
        }
        System.arraycopy(tileOrder, 0, saveData, 107, 30);
    }

    private static int[] countMatches(int value, int from, int to, int mode, int target, int weighted) {
        int copy = value;
        int rowOf = value / 15;
        int copy2 = value;
        int kindOf = value / 5;
        int[] totals;
        (totals = new int[2])[0] = 0;
        totals[1] = 0;
        for (int idx = from; idx < to; idx++) {
            int[] info;
            if ((info = findEntry(idx, value)) != null && getRowKind(idx) == 0) {
                int cell = info[4] == 1 ? info[2] : info[0];
                int cellCopy = cell;
                int cellDup = cell;
                int row = cell / 15;
                int cellCopy2 = cellCopy;
                int kind = cellCopy / 5;
                if ((mode != 1 || rowOf == row)
                        && (mode != 2 || kindOf == kind)
                        && (mode != 3 || rowOf == row && saveData[cellCopy + 107] % 15 <= 7)
                        && (mode != 4 || rowOf != row && saveData[cellCopy + 107] % 15 <= 7)
                        && (mode != 5 || cellCopy == target)) {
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
                byte cell = values[start + i];
                pairs[i * 3] = cell;
                for (int j = 0; j < count; j++) {
                    if (j != i) {
                        int[] counts = countMatches(cell, 0, limit, 5, values[j + start], 0);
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
                byte first;
                int kindFirst = (first = values[start]) / 5;
                for (int j = 1; j < count; j++) {
                    byte other;
                    if ((other = values[start + j]) / 5 != kindFirst) {
                        same = 0;
                        break;
                    }
                }
                if (same == 0) {
                    sortGroup(values, start, count, limit, mode + 1);
                    return;
                }
            }
            int modeCopy = mode;
            int limitCopy = limit;
            int countCopy = count;
            int startCopy = start;
            byte[] keysCopy = keys;
            byte[] pairsCopy = pairs;
            byte[] valuesCopy = values;
            for (int i = 0; i < countCopy; i++) {
                byte cell = valuesCopy[startCopy + i];
                pairsCopy[i * 3] = cell;
                int[] counts = countMatches(cell, 0, limitCopy, modeCopy, 0, 0);
                pairsCopy[i * 3 + 1] = (byte) counts[0];
                pairsCopy[i * 3 + 2] = (byte) counts[1];
                if (counts[0] == 0 && counts[1] == 0) {
                    keysCopy[i] = 0;
                } else {
                    keysCopy[i] = (byte) (pairsCopy[i * 3 + 1] * 100 / (pairsCopy[i * 3 + 1] + pairsCopy[i * 3 + 2]));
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
                byte cell;
                int[] counts = countMatches(cell = values[start + i], 0, limit, 0, 0, 1);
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
            int spare = 0;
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
        }
        if (mode == 6) {
            // still tied: swap two random entries twice
            for (int i = 0; i < 2; i++) {
                int first;
                int second;
                for (second = first = RandomUtil.nextInRange(0, count);
                     second == first;
                     second = RandomUtil.nextInRange(0, count)) {
                }
                swapBytes(values, start + first, start + second, 1);
            }
        }
    }

    private static void sortByKeys(byte[] values, byte[] keys, int start, int count, int limit, int mode) {
        int from = 0;
        int spare = 0;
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
    }

    private static byte[] extractRow(int source, int kind) {
        byte[] found = new byte[5];
        int offset = 0;
        byte[] src;
        if (source == 0) {
            src = tileOrder;
        } else {
            src = saveData;
            offset = 107;
            if (currentLevel <= 1) {
                return null;
            }
        }
        int n = 0;
        int half = kind < 3 ? 0 : 1;
        for (int j = 0; j < 15; j++) {
            byte cell;
            if ((cell = src[offset + j + half * 15]) / 5 == kind) {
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
            arr = tileOrder;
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

    private static void storeEntry(int entry, int first, int second) {
        saveData[163 + (entry << 1)] = (byte) first;
        saveData[163 + (entry << 1) + 1] = (byte) second;
    }

    private static void buildSlots(int mode) {
        int from = 0;
        int to = 0;
        if (mode == 0) {
            from = currentLevel - 7 < 0 ? 0 : currentLevel - 7;
            to = currentLevel;
        } else if (mode == 1) {
            from = 0;
            to = levelCount;
        }
        byte[] pct = new byte[30];
        byte[] order = new byte[30];
        for (int i4 = 0; i4 < 30; i4++) {
            order[i4] = (byte) i4;
            tileStats[i4 * 3] = (byte) i4;
            int[] counts = countMatches(i4, from, to, 0, 0, 0);
            tileStats[i4 * 3 + 1] = (byte) counts[0];
            tileStats[i4 * 3 + 2] = (byte) counts[1];
            if (counts[0] == 0 && counts[1] == 0) {
                pct[i4] = 0;
            } else {
                pct[i4] = (byte) (counts[0] * 100 / (counts[0] + counts[1]));
            }
        }
        for (int side = 0; side < 2; side++) {
            sortPairs(pct, order, side * 15, 15, false);
        }
        for (int side = 0; side < 2; side++) {
            byte first = order[side * 15];
            int best = -1;
            if (first == currentTeam2) {
                byte[] tally = new byte[animFrames[first]];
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
                        sumGroupSizes(first) + best);
            }
            if ((best & 0x8000) == 0) {
                writeShortBE(saveData, 144 + side * 2,
                        sumGroupSizes(first) + best);
            } else {
                writeShortBE(saveData, 144 + side * 2, best);
            }
        }
    }

    private static void resolvePendingSlots() {
        int changed = 0;
        for (int side = 0; side < 2; side++) {
            int packed;
            if (((packed = readUShortBE(saveData, 144 + side * 2)) & 0x8000) != 0) {
                int team;
                int best = chooseBestPlayer(
                        team = packed ^ 0x8000, true, false);
                writeShortBE(saveData, 144 + side * 2,
                        sumGroupSizes(team) + best);
                changed = 1;
            }
        }
        if (changed != 0) {
            syncSave(true);
        }
    }

    private static int[] findEntry(int entry, int value) {
        int found = -1;
        short start = entryIndex[(entry << 1) + 1];
        byte[] decoded = null;
        int isDecoded = 0;
        for (int k = 0; k < entryIndex[entry << 1]; k++) {
            if (entryPairs[start + (k << 1) + 1] == -1) {
                if ((decoded = decodePair(entryPairs[start + (k << 1)]))[0] == value
                        || decoded[1] == value) {
                    found = (start >> 1) + k;
                    isDecoded = 1;
                    break;
                }
            } else {
                if (entryPairs[start + (k << 1)] == 31 && entryPairs[start + (k << 1) + 1] == 30) {
                    found = start / 2 + k;
                    break;
                }
                if (entryPairs[start + (k << 1)] == value
                        || entryPairs[start + (k << 1) + 1] == value) {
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
                    ? decoded[0] : entryPairs[found << 1];
            info[2] = isDecoded != 0
                    ? decoded[1] : entryPairs[(found << 1) + 1];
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

    private static int[] getPlayerStats(int entry, boolean flag) {
        if (entry < 0) {
            return null;
        }
        short count;
        if ((count = entryIndex[entry << 1]) == 0) {
            return null;
        }
        int[] out = new int[count << 2];
        int kept = 0;
        for (int i = 0; i < count; i++) {
            int pos = entryIndex[(entry << 1) + 1] + (i << 1);
            if ((entryPairs[pos + 1] != -1 || flag)
                    && (entryPairs[pos + 1] != -2 || entryPairs[pos] != -2)
                    && (entryPairs[pos + 1] != -3 || entryPairs[pos] != -3)) {
                out[kept << 2] = entryPairs[pos];
                out[(kept << 2) + 2] = entryPairs[pos + 1];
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

    private static void assignRandomPairs(int entry, int exclude, boolean flag) {
        int[] stats;
        if ((stats = getPlayerStats(entry, true)) == null) {
            return;
        }
        for (int i = 0; i < stats.length / 4; i++) {
            if (stats[i << 2] != exclude
                    && stats[(i << 2) + 2] != exclude
                    && stats[(i << 2) + 2] != -1) {
                int teamA = stats[i << 2];
                int teamB = stats[(i << 2) + 2];
                if (currentTeam2 == teamA || currentTeam2 == teamB) {
                    chooseBestPlayer(currentTeam2, true, true);
                }
                int lo = rangeTable[cursorY2 << 1];
                int hi = rangeTable[(cursorY2 << 1) + 1];
                int[] pair;
                (pair = new int[2])[0] = RandomUtil.nextInRange(lo, hi);
                pair[1] = RandomUtil.nextInRange(lo, hi);
                while (pair[1] == pair[0]) {
                    pair[1] = RandomUtil.nextInRange(lo, hi);
                }
                int[] ordered = pair;
                if (flag
                        && ((currentTeam2 == stats[i << 2] && ordered[0] < ordered[1])
                        || (currentTeam2 == stats[(i << 2) + 2] && ordered[1] < ordered[0]))) {
                    int swap = ordered[0];
                    ordered[0] = ordered[1];
                    ordered[1] = swap;
                }
                storeEntry(entryIndex[(entry << 1) + 1] / 2 + i, ordered[0], ordered[1]);
            }
        }
    }

    private static int getRowKind(int index) {
        if (index == kindOneLevel) {
            return 1;
        }
        if (index == kindTwoLevel) {
            return 2;
        }
        if (index == kindThreeLevel) {
            return 3;
        }
        return 0;
    }

    private static boolean isSpecialState() {
        if (gameMode != 8 && gameMode != 16
                && (gameMode != 4 || getRowKind(currentLevel) != 3)
                && currentTeam != 31 && currentTeam != 30) {
            return false;
        }
        return true;
    }

    private static void setCurrentLevel(int newLevel) {
        int flagA = 0;
        int flagB = 0;
        if (currentLevel >= levelCount && newLevel != -1) {
            levelGroupChanged = false;
            if (levelIndexOf(currentLevel) != levelIndexOf(newLevel)
                    && newLevel - currentLevel == 1) {
                levelGroupChanged = true;
            }
        }
        currentLevel = newLevel;
        writeShortBE(saveData, 37, newLevel);
        if (newLevel == -1) {
            if (entryPairs != null) {
                for (int i = 0; i < tileOrder.length; i++) {
                    tileOrder[i] = 0;
                }
                System.arraycopy(entryPairsBackup, 0, entryPairs,
                        entryIndex[(levelCount << 1) + 1], entryPairsBackup.length);
                boardCache = null;
            }
            return;
        }
        if (newLevel > 0 && newLevel <= levelCount) {
            int level = currentLevel;
            copyTileRow(1);
            byte[] diffs = new byte[30];
            for (int i = 0; i < 30; i++) {
                tileOrder[i] = (byte) i;
                tileStats[i * 3] = (byte) i;
                int[] counts = countMatches(i, 0, level, 0, 0, 0);
                tileStats[i * 3 + 1] = (byte) counts[0];
                tileStats[i * 3 + 2] = (byte) counts[1];
                diffs[i] = (byte) (counts[0] - counts[1]);
            }
            for (int i = 0; i < 2; i++) {
                sortPairs(diffs, tileOrder, i * 15, 15, false);
            }
            for (int i = 0; i < 2; i++) {
                int start = i * 15;
                int spare = 0;
                int done = 0;
                int change;
                if ((change = findFirstChange(diffs, start, 15)) == -1) {
                    sortGroup(tileOrder, start, 15, level, 0);
                }
                for (; change != -1; change = findFirstChange(diffs, start, 15 - done)) {
                    if (change - start != 1) {
                        sortGroup(tileOrder, start, change - start, level, 0);
                    }
                    done += change - start;
                    start = change;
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
                    byte cell;
                    int kind = (cell = tileOrder[pos]) / 5;
                    if (seen[kind] == 0 || (seen[kind] == 1 && flagged == 0)) {
                        if (seen[kind] == 1) {
                            flagged = 1;
                        }
                        if (pending > 0) {
                            byte moved = tileOrder[pos];
                            for (int k = pos; k > slots[0]; k--) {
                                tileOrder[k] = tileOrder[k - 1];
                            }
                            tileOrder[slots[0]] = (byte) moved;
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
            copyTileRow(0);
        }
        if (computeDateField(currentLevel, 3) == 0 && currentLevel < levelCount) {
            buildSlots(0);
        } else if (currentLevel == levelCount) {
            buildSlots(1);
        } else if (currentLevel == indexStarts[3]) {
            for (int i = 148; i < 163; i++) {
                saveData[i + 148] = 0;
            }
        }
        if (currentLevel == levelCount) {
            copyTileRow(1);
            for (int i = 8; i < 15; i++) {
                saveData[i + 107] = -1;
                saveData[i + 107 + 15] = -1;
            }
        }
        if (currentLevel >= levelCount) {
            updateWave(false);
        }
    }

}
