import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
        extends Canvas
        implements Runnable {

    static private int[] teamSizes;

    static private Graphics graphics;

    static public int screen;

    static private long tick;

    static public Sprite[] sprites;

    static public SoundPlayer sound;

    static public int selectedItem;

    static int menuIndex;

    static int menuLevel;

    static Actor[] courtActors;

    static Actor[] rosterActors;

    static GameState gameState;

    static public int teamA;

    static public int teamB;

    static private int userTeam;

    static private int nameIndexA;

    static private int nameIndexB;

    static private boolean userIsFirst;

    static public boolean active;

    static int bonusCounter;

    static private int winnerNameIndex;

    static short[] teamStats;

    static private int endReason;

    static private int selectedPlayer;

    static private int endMessageId;

    static private byte[][] teamData;

    static public int quarter;

    static int[] valueTable;

    static int[] indexTable;

    static int[] countTable;

    static private byte[] slotActor;

    static private byte[] slotState;

    static private String[] playerNames;

    static private String[] teamNames;

    static int gameMode;

    static boolean advanceAllowed;

    static private String clockText;

    static private int lastScoreA;

    static private int lastScoreB;

    static private int lastCountdown;

    static private int bannerAnim;

    static private int messageTimer;

    static int resultFrame;

    static private int shakeTimer;

    static boolean canAct;

    // Five shorts per entry: the entry type followed by four arguments.
    static private short[] eventQueue;

    static int hudFlags;

    static private int[] statDivisors;

    static private int[] statCodes;

    static private int[] bestStat;

    static private boolean showingEnd;

    static private int endAnim;

    static private int pendingFoulPlayer;

    static int overlayState;

    static public int activePlayer;

    static public boolean visible;

    static int lastActor;

    static public boolean suspended;

    static public int shotClock;

    static private int countdownMs;

    static private boolean countdownOn;

    static private int eventPlayer;

    static public int animFrame;

    static private int eventAnim;

    static private int lastEventAnim;

    static public byte[] options;

    static private int counterB;

    static private int counterD;

    static public boolean ready;

    static private boolean drawingMessage;

    static private int scrollPos;

    static private int scrollStart;

    static public boolean messageDone;

    static private String[] texts;

    static int messageFade;

    static private boolean hideMessage;

    static boolean bonusPending;

    static int highlightPlayer;

    static int highlightTimer;

    static private short[] scheduleIndex;

    static private byte[] scheduleTeams;

    static private int round;

    static private int lastRound;

    private static void processQueue() {
        for (int i = 0; i < 15; i++) {
            if (eventQueue[i * 5] == 2) {
                short fromSlot = eventQueue[i * 5 + 1];
                short toSlot = eventQueue[i * 5 + 2];
                int courtIndex = rosterActors[slotActor[fromSlot]].courtIndex;
                rosterActors[slotActor[fromSlot]].energy = courtActors[courtIndex].energy;
                rosterActors[slotActor[fromSlot]].courtIndex = 100;
                rosterActors[slotActor[toSlot]].courtIndex = courtIndex;
                courtActors[courtIndex].assignRosterActor(slotActor[toSlot]);
                if (fromSlot < 15) {
                    slotState[fromSlot] = 0;
                    if (rosterActors[slotActor[fromSlot]].disqualified) {
                        slotState[toSlot] = 3;
                    } else {
                        slotState[toSlot] = 0;
                    }
                }
                swapBytes(slotActor, fromSlot, toSlot, 1);
                eventQueue[i * 5] = 3;
            } else if (eventQueue[i * 5] == 4) {
                eventQueue[i * 5] = 0;
            }
        }
    }

    private static int pickFreeSlot(int excluded) {
        int count = 0;
        int slot;
        do {
            slot = RandomUtil.nextInt(0, 128) % 10 + 5 + 15;
        } while ( (slot == excluded) || (slot == -1) ||
                (slot - 15 + 1 > teamSizes[teamB]) ||
                (rosterActors[slotActor[slot]].disqualified));
        return slot;
    }

    private static int findQueueIndex(int type, int reserved) {
        for (int i = 0; i < 15; i++) {
            if (eventQueue[i * 5] == type) {
                return i;
            }
        }
        return -1;
    }

    private static void removeQueueEntry(int type) {
        for (int i = 0; i < 15; i++) {
            if (eventQueue[i * 5] == type) {
                eventQueue[i * 5] = 0;
                for (int j = i; j < 14; j++) {
                    eventQueue[j * 5] = eventQueue[(j + 1) * 5];
                    eventQueue[j * 5 + 1] = eventQueue[(j + 1) * 5 + 1];
                    eventQueue[j * 5 + 2] = eventQueue[(j + 1) * 5 + 2];
                    eventQueue[j * 5 + 3] = eventQueue[(j + 1) * 5 + 3];
                    eventQueue[j * 5 + 4] = eventQueue[(j + 1) * 5 + 4];
                }
            }
        }
    }

    static void scheduleAction(int type, int player) {
        int value = 0;
        if (!courtActors[player].isHome) {
            return;
        }
        if (type == 5) {
            value = getRating(0, courtActors[player].rosterIndex, courtActors[player].isHome);
            int tier = value / statDivisors[1];
            if (tier > Actor.bestPointsTier) {
                Actor.bestPointsTier = tier;
            } else {
                return;
            }
        } else if (type == 6) {
            value = getRating(15, courtActors[player].rosterIndex, courtActors[player].isHome);
            if ( (value % statDivisors[3] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 7) {
            value = getRating(18, courtActors[player].rosterIndex, courtActors[player].isHome);
            if ( (value % statDivisors[5] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 8) {
            value = getRating(17, courtActors[player].rosterIndex, courtActors[player].isHome);
            if ( (value % statDivisors[7] != 0) || (value <= 0)) {
                return;
            }
        } else if (type == 9) {
            value = getRating(16, courtActors[player].rosterIndex, courtActors[player].isHome);
            if ( (value % statDivisors[9] != 0) || (value <= 0)) {
                return;
            }
        }
        int skipStat = type;
        int statPlayer = player;
        int bestIndex = -1;
        int bestValue = -1;
        for (int stat = 0; stat < 5; stat++) {
            if (stat != skipStat) {
                int statValue = getRating(stat, courtActors[statPlayer].rosterIndex, courtActors[statPlayer].isHome);
                if (-1 < statValue / statDivisors[ (stat << 1) + 1]) {
                    bestValue = statValue;
                    bestIndex = stat;
                }
            }
        }
        bestStat[0] = bestIndex;
        bestStat[1] = bestValue;
        messageTimer = 0;
        if (courtActors[player].isHome) {
            enqueueCell(type, courtActors[player].rosterIndex, value, bestStat[0], bestStat[1]);
        } else {
            enqueueCell(type, courtActors[player].rosterIndex + 15, value, bestStat[0], bestStat[1]);
        }
    }

    private static void drawFrame() {
        if (shakeTimer >= 0) {
            if ( (shakeTimer > 24) && (shakeTimer < 800)) {
                shakeTimer = -1;
            } else if (shakeTimer > 824) {
                shakeTimer = -1;
            } else {
                if (shakeTimer % 8 < 5) {
                    drawSprite(18, shakeTimer < 800 ? counterD / 5 + 33 : counterB % 5 + 38, tick, 115, 138, 0, 0);
                }
                shakeTimer++;
            }
        }
        Sprite clockText2 = sprites[10];
        if ( (!showingEnd) && (screen == 5) && (gameMode <= 4)) {
            int minutes = getClockPart(0);
            int seconds = getClockPart(1);
            int shotTime = shotClock;
            int countdown = countdownMs / 1000;
            if ( (options[8] == 0) && (countdownOn) && (!suspended) && (gameState.isRunning()) &&
                (countdown <= 5) && (eventAnim == -1)) {
                if (countdown == 5) {
                    lastCountdown = countdown;
                }
                sprites[18].paint(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (countdown != lastCountdown) {
                    clockText2.paintCell(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = countdown;
                } else {
                    clockText2.paintCell(graphics, 0 + countdown % 10, 18, 127, 0, 0, 0, 0, -1);
                }
            } else if ( (minutes == 0) && (seconds <= 15) && (options[2] == 1)) {
                sprites[18].paint(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (seconds != lastCountdown) {
                    clockText2.paintCell(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = seconds;
                } else {
                    clockText2.paintCell(graphics, 0 + seconds / 10, 13, 127, 0, 0, 0, 0, -1);
                    clockText2.paintCell(graphics, 0 + seconds % 10, 22, 127, 0, 0, 0, 0, -1);
                }
            } else if ( (shotTime <= 8) && (options[2] == 0)) {
                sprites[18].paint(graphics, 54, 0, 6, 118, 0, 0, 0, 0, -1);
                if (shotTime != lastCountdown) {
                    clockText2.paintCell(graphics, 10, 18, 127, 0, 0, 0, 0, -1);
                    lastCountdown = shotTime;
                } else {
                    clockText2.paintCell(graphics, 0 + shotTime % 10, 18, 127, 0, 0, 0, 0, -1);
                }
            }
        }
        if (eventAnim >= 0) {
            if ( (bannerAnim != 7) && (bannerAnim != 8)) {
                bannerAnim = -1;
            }
            drawSprite(13, eventAnim, animFrame, 64, 30, 0, 0);
            if (++animFrame >= sprites[13].frameCount(eventAnim)) {
                int finishedAnim = eventAnim;
                int fouledOut = 0;
                int available = teamSizes[eventPlayer < 5 ? teamA : teamB];
                for (int slot = 0; slot < 15; slot++) {
                    if (slotState[slot] == 3) {
                        available--;
                    }
                }
                if (eventAnim == 9) {
                    endAnim = 9;
                    endReason = 1;
                    if (gameMode == 8) {
                        courtActors[0].setAction(32);
                        courtActors[0].state = 104;
                        resetOverlay();
                    } else {
                        showingEnd = true;
                        if (endReason == 1) {
                            resetOverlay();
                            endMessageId = 276;
                            int userIndex = userIsFirst ? 0 : 31;
                            int otherIndex = userIsFirst ? 31 : 0;
                            int variant = RandomUtil.nextInt(0, 3);
                            if (teamStats[userIndex] > teamStats[otherIndex]) {
                                if (teamStats[userIndex] > teamStats[otherIndex] + 15) {
                                    endMessageId = variant == 0 ? 271 : 272;
                                } else {
                                    endMessageId = variant + 273;
                                }
                            } else if (teamStats[userIndex] < teamStats[otherIndex]) {
                                if (teamStats[userIndex] < teamStats[otherIndex] - 15) {
                                    endMessageId = variant == 0 ? 280 : 281;
                                } else {
                                    endMessageId = variant + 277;
                                }
                            }
                        }
                    }
                    messageFade = 50;
                    animFrame = 0;
                    eventAnim = -1;
                } else if ( (eventAnim >= 4) && (eventAnim <= 6) &&
                           ( (getRating(19, courtActors[eventPlayer].rosterIndex, courtActors[eventPlayer].isHome) >= 6) &&
                            (available > 5))) {
                    fouledOut = 1;
                    enqueueCell(4, eventPlayer, 0, 0, 0);
                    courtActors[eventPlayer].disqualified = true;
                    rosterActors[courtActors[eventPlayer].isHome ? courtActors[eventPlayer].rosterIndex
                            : courtActors[eventPlayer].rosterIndex + 15].disqualified = true;
                    if (courtActors[eventPlayer].isHome) {
                        if (slotState[eventPlayer] == 1) {
                            for (int i = 0; i < 15; i++) {
                                if (eventQueue[i * 5] == 2) {
                                    short fromSlot = eventQueue[i * 5 + 1];
                                    short toSlot = eventQueue[i * 5 + 2];
                                    if (fromSlot == eventPlayer) {
                                        slotState[fromSlot] = slotState[toSlot] = 0;
                                        eventQueue[i * 5] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                        slotState[eventPlayer] = 4;
                    }
                    eventAnim = 10;
                    animFrame = 0;
                    messageTimer = 0;
                } else if (eventAnim == 10) {
                    if (courtActors[eventPlayer].isHome) {
                        playEffect(7);
                    } else {
                        int slot;
                        int replacement = pickFreeSlot(slot = eventPlayer - 5 + 15);
                        enqueueCell(2, slot, replacement, 0, 0);
                        lastActor = eventPlayer;
                        handleCommand(eventPlayer, 35);
                        lastEventAnim = eventAnim;
                    }
                    animFrame = 0;
                    eventAnim = -1;
                } else {
                    lastActor = eventPlayer;
                    handleCommand(eventPlayer, 35);
                    lastEventAnim = eventAnim;
                    animFrame = 0;
                    eventAnim = -1;
                }
                if ( (finishedAnim >= 4) && (finishedAnim <= 6) &&
                    ( (teamStats[25 + quarter + (courtActors[eventPlayer].isHome ? 0 : 31)] >= (quarter < 4 ? 5 : 4)) ||
                     (finishedAnim == 4))) {
                    if (fouledOut == 0) {
                        playEffect(3);
                        eventAnim = -1;
                    } else {
                        pendingFoulPlayer = eventPlayer;
                    }
                    animFrame = 0;
                }
            }
        } else if (bannerAnim >= 0) {
            if ( (bannerAnim != 14) && ( (gameMode == 32) || ( (gameMode == 16) && (overlayState != 0)))) {
                bannerAnim = -1;
            } else {
                drawSprite(14, bannerAnim, animFrame, 64, 70, 0, 0);
                if (++animFrame >= sprites[14].frameCount(bannerAnim)) {
                    if ( (bannerAnim == 7) || (bannerAnim == 8)) {
                        if (gameMode <= 4) {
                            endReason = 2;
                            setGameMode(32, 0);
                            if (selectedPlayer == -1) {
                                selectedPlayer = selectPlayer(teamA, false, gameMode == 4);
                            }
                            if (gameMode == 4) {
                                int currentRound = round;
                                int team = teamA;
                                int roundIndex = currentRound;
                                int matchIndex;
                                // Find the match of this round in which the team plays.
                                findMatch: {
                                    if (scheduleTeams != null) {
                                        if (roundIndex < 0 || roundIndex >= scheduleTeams.length / 2) {
                                            matchIndex = -1;
                                        } else {
                                            short start = scheduleIndex[(roundIndex << 1) + 1];
                                            for (int m = 0; m < scheduleIndex[roundIndex << 1]; m++) {
                                                if (scheduleTeams[start + (m << 1)] == team
                                                        || scheduleTeams[start + (m << 1) + 1] == team) {
                                                    matchIndex = start / 2 + m;
                                                    break findMatch;
                                                }
                                            }
                                            matchIndex = -1;
                                        }
                                    } else {
                                        matchIndex = -1;
                                    }
                                }
                                recordMatchResult(matchIndex, userTeam == teamA ? (int) teamStats[0] : (int) teamStats[31],
                                        userTeam == teamA ? (int) teamStats[31] : (int) teamStats[0]);
                                int nextRound = round;
                                int nextTeam = teamA;
                                int roundCopy = nextRound;
                                advanceSchedule(nextRound, nextTeam, false);
                                lastRound = round;
                                loadRound(round + 1);
                            }
                            finishMatch(true);
                        } else if ( (gameMode == 16) || (gameMode == 8)) {
                            if ( (!advanceAllowed) && (bannerAnim == 8)) {
                                setGameMode(8, 0);
                                screen = 51;
                                SoundPlayer.stopAll();
                            } else {
                                if (advanceAllowed) {
                                    winnerNameIndex = bannerAnim == 7 ? nameIndexA : nameIndexB;
                                }
                                if (bonusPending) {
                                    bonusPending = false;
                                    bonusCounter = 0;
                                }
                                setGameMode(9, 0);
                            }
                        }
                    }
                    bannerAnim = -1;
                    animFrame = 0;
                }
            }
        }
        if (showingEnd) {
            int savedFade = messageFade;
            messageFade -= 5;
            if (messageFade > 0) {
                drawIcon( -1, 31, 0);
                if (!hideMessage) {
                    drawingMessage = true;
                    drawTextAt(formatMessage(endMessageId), 31, 1, false);
                    drawingMessage = false;
                }
            }
            messageFade = savedFade;
            drawHeaderBar(31, true);
            if (isKeyHeldAlt(2105360)) {
                if (!messageDone) {
                    scrollPos = scrollStart;
                } else {
                    if ( (endAnim == 9) && (gameMode <= 4)) {
                        playEffect(1);
                    }
                    showingEnd = false;
                    endAnim = -1;
                }
            }
        }
        canAct = true;
        if (gameMode < 8) {
            int pending = 0;
            int entry;
            if ( (findQueueIndex(3, -1) == -1) && (findQueueIndex(2, -1) == -1)) {
                int found;
                if ((found = findQueueIndex(4, -1)) != -1) {
                    removeQueueEntry(5);
                    removeQueueEntry(6);
                    removeQueueEntry(7);
                    removeQueueEntry(8);
                    removeQueueEntry(9);
                    removeQueueEntry(10);
                    entry = found;
                } else {
                    entry = -1;
                }
            } else {
                removeQueueEntry(5);
                removeQueueEntry(6);
                removeQueueEntry(7);
                removeQueueEntry(8);
                removeQueueEntry(9);
                removeQueueEntry(10);
                entry = findQueueIndex(3, -1);
                int found = entry;
            }
            int entryIndex = entry;
            int current = entry;
            int headerPos = getSlotPos(20, 1);
            short eventType = 0;
            int otherTeam = userTeam == teamA ? teamB : teamA;
            int ownTeam = userTeam;
            if (current > -1) {
                canAct = (eventType = eventQueue[current * 5]) != 3;
                if (messageTimer >= 40) {
                    messageTimer = -1;
                }
                if (++messageTimer >= 40) {
                    messageTimer = -1;
                    eventQueue[current * 5] = 0;
                    hudFlags |= 0x10;
                    eventType = 1;
                }
                hudFlags |= 8;
            }
            if ( (hudFlags & 0x10) != 0) {
                drawSprite(18, 52, 0L, headerPos & 0xffff, headerPos >> 16, 0, 0);
                int namePos = getSlotPos(20, 2);
                drawTextBox(teamNames[otherTeam * 3 + 1], 20, 2, namePos & 0xffff, namePos >> 16,
                            false);
                int ownNamePos = getSlotPos(20, 3);
                drawTextBox(teamNames[ownTeam * 3 + 1], 20, 3, ownNamePos & 0xffff,
                            ownNamePos >> 16, false);
                hudFlags = 15;
            }
            int leftIndex = userTeam == teamA ? 31 : 0;
            int rightIndex = userTeam == teamA ? 0 : 31;
            short leftScore = teamStats[leftIndex];
            short rightScore = teamStats[rightIndex];
            if (userTeam == teamA) {
                if (leftScore != lastScoreB) {
                    hudFlags |= 1;
                    lastScoreB = leftScore;
                }
                if (rightScore != lastScoreA) {
                    hudFlags |= 2;
                    lastScoreA = rightScore;
                }
            } else {
                if (leftScore != lastScoreA) {
                    hudFlags |= 1;
                    lastScoreA = leftScore;
                }
                if (rightScore != lastScoreB) {
                    hudFlags |= 2;
                    lastScoreB = rightScore;
                }
            }
            if ( (hudFlags & 1) != 0) {
                graphics.setColor(2245836);
                graphics.fillRect(26, 1, 15, 7);
                int scorePos = getSlotPos(20, 4);
                textWidth("" + leftScore, scorePos & 0xffff, scorePos >> 16,
                          20512);
                hudFlags ^= 1;
            }
            if ( (hudFlags & 2) != 0) {
                graphics.setColor(2245836);
                graphics.fillRect(60, 1, 15, 7);
                int scorePos = getSlotPos(20, 5);
                textWidth("" + rightScore, scorePos & 0xffff, scorePos >> 16,
                          20512);
                hudFlags ^= 2;
            }
            if ( (hudFlags & 0xc) != 0) {
                graphics.setColor(0);
                graphics.fillRect(103, 1, 11, 7);
                int shotPos = getSlotPos(20, 7);
                if (options[2] == 0) {
                    textWidth( (options[2] == 0 ? "" + shotClock : "--"), shotPos & 0xffff,
                              shotPos >> 16, 24608);
                    hudFlags = 8;
                } else {
                    graphics.setColor(8325378);
                    graphics.fillRect(96, 0, 32, 9);
                }
            }
            if ( (hudFlags & 8) != 0) {
                if (eventType <= 1) {
                    int quarterPos = getSlotPos(20, 12);
                    drawTextBox(texts[437 + (quarter <= 4 ? quarter : 4)], 20, 12, quarterPos & 0xffff,
                                quarterPos >> 16, false);
                    int clockPos = getSlotPos(20, 13);
                    int minutes;
                    String minuteText;
                    if ( (minutes = getClockPart(0)) >= 10) {
                        minuteText = "" + minutes;
                    } else {
                        minuteText = "0" + minutes;
                    }
                    clockText = minuteText + ":";
                    int seconds;
                    String secondText = (seconds = getClockPart(1)) < 10 ? "0" + seconds : "" + seconds;
                    clockText = clockText + secondText;
                    graphics.setColor(14705);
                    graphics.fillRect( (clockPos & 0xffff) - 1, 10, 28, 6);
                    textWidth(clockText, clockPos & 0xffff, clockPos >> 16, 24576);
                } else {
                    graphics.setColor(14705);
                    graphics.fillRect(0, 10, 128, 6);
                    if (eventType == 3) {
                        byte outActor = slotActor[eventQueue[current * 5 + 1]];
                        byte inActor = slotActor[eventQueue[current * 5 + 2]];
                        int firstTeam = outActor < 15 ? 1 : 0;
                        if (messageTimer >= 20) {
                            int iconPos = getSlotPos(20, 8);
                            drawSprite(18, 31, tick, iconPos & 0xffff, iconPos >> 16, 0, 0);
                            int namePos = getSlotPos(20, 10);
                            textWidth(playerNames[readUShortBE(teamData[firstTeam != 0 ? 0 : 1],
                                    12 + (outActor - (firstTeam != 0 ? 0 : 15) << 1))], namePos & 0xffff,
                                    namePos >> 16, 2);
                        } else {
                            int iconPos = getSlotPos(20, 9);
                            drawSprite(18, 30, tick, iconPos & 0xffff, iconPos >> 16, 0, 0);
                            int namePos = getSlotPos(20, 11);
                            textWidth(playerNames[readUShortBE(teamData[firstTeam != 0 ? 0 : 1],
                                    12 + (inActor - (firstTeam != 0 ? 0 : 15) << 1))], namePos & 0xffff,
                                    namePos >> 16, 2);
                        }
                    } else if (eventType == 4) {
                        short slot;
                        int firstTeam = (slot = eventQueue[current * 5 + 1]) < 15 ? 1 : 0;
                        int textPos = getSlotPos(20, 8);
                        layoutText(playerNames[readUShortBE(teamData[firstTeam != 0 ? 0 : 1],
                                12 + (slotActor[slot] - (firstTeam != 0 ? 0 : 15) << 1))] + " " + texts[435],
                                textPos & 0xffff, textPos >> 16, 0, 128 - (textPos & 0xffff) - 10);
                    } else if (eventType == 5 || eventType == 6 ||
                               eventType == 7 || eventType == 8 ||
                               eventType == 9) {
                        short slot = eventQueue[current * 5 + 1];
                        short amount = eventQueue[current * 5 + 2];
                        short bonusStat = eventQueue[current * 5 + 3];
                        short bonusAmount = eventQueue[current * 5 + 4];
                        int firstTeam = slot < 15 ? 1 : 0;
                        String label = eventType == 5 ? " PTS " :
                                    (eventType == 6 ? " REB " :
                                     (eventType == 7 ? " BLK " :
                                      (eventType == 8 ? " STL " : " AST ")));
                        String message = playerNames[readUShortBE(teamData[firstTeam != 0 ? 0 : 1],
                                12 + (slotActor[slot] - (firstTeam != 0 ? 0 : 15) << 1))] + label + amount;
                        if (bonusAmount > 0) {
                            message = message + " " + statCodes[bonusStat] + " " + bonusAmount;
                        }
                        int textPos = getSlotPos(20, 8);
                        layoutText(message, textPos & 0xffff, textPos >> 16, 0, 128 - (textPos & 0xffff) - 10);
                    }
                }
                hudFlags ^= 8;
            }
            if ( (eventType != 3) &&
                ( (courtActors[activePlayer].action == 2) ||
                 (courtActors[activePlayer].action == 131072))) {
                sprites[18].paint(graphics, 55, 0, 53, 152, 0, 0, 0, 0, -1);
                clipTo(graphics, 53 +
                           (Actor.maxEnergy - courtActors[activePlayer].energy) * 73 / Actor.maxEnergy, 152,
                       73,
                       8);
                sprites[18].paint(graphics, 56, 0, 53, 152, 0, 0, 0, 0, -1);
                clipTo(graphics, 0, 0, 128, 160);
                int nameIndex = readUShortBE(teamData[0], 12 +
                                      (courtActors[activePlayer].playerId << 1));
                textWidth("#" + formatInfo(nameIndex, 4) + " " +
                          playerNames[nameIndex], 89,
                          153, 16);
            }
        }
        if ( (resultFrame >= 0) && (bannerAnim == -1) && (overlayState == 0)) {
            if (resultFrame >= 1000) {
                if (resultFrame - 1000 >= sprites[20].frameCount(15)) {
                    resultFrame = -1;
                } else {
                    drawScorePanel(15, resultFrame - 1000, 49, 0);
                    resultFrame++;
                }
            } else if (resultFrame >= sprites[20].frameCount(13)) {
                drawScorePanel(14, 0, 49, 0);
                drawHeaderBar(49, false);
                if (courtActors[0].state != 113) {
                    drawTextAt(playerNames[nameIndexA], 49, 7, false);
                } else {
                    drawTextAt(playerNames[nameIndexB], 49, 7, false);
                }
                if (resultFrame >= 30) {
                    if (Actor.displayCounter >= 10) {
                        sprites[10].paintCell(graphics, Actor.displayCounter / 10, 98, 143, 0, 0, 0, 0, 0);
                        sprites[10].paintCell(graphics, Actor.displayCounter % 10, 105, 143, 0, 0, 0, 0, 0);
                    } else {
                        sprites[10].paintCell(graphics, Actor.displayCounter % 10, 112, 143, 0, 0, 0, 0, 0);
                    }
                }
                if (resultFrame >= 15) {
                    drawTextAt("" + (Actor.statTotals[12] + Actor.statTotals[15]), 49, 2, false);
                }
                if (resultFrame >= 20) {
                    drawTextAt("" + Actor.statTotals[13], 49, 4, false);
                }
                if (resultFrame >= 25) {
                    drawTextAt("" + Actor.statTotals[14], 49, 6, false);
                }
                resultFrame++;
            } else {
                drawScorePanel(13, resultFrame, 49, 0);
                resultFrame++;
            }
        }
        drawOverlay();
        if ( (highlightTimer > 0) && (highlightPlayer != -1)) {
            highlightTimer--;
            int nameIndex = readUShortBE(teamData[courtActors[highlightPlayer].isHome ? 0 : 1],
                              12 +
                              (courtActors[highlightPlayer].playerId << 1));
            textWidth("#" +
                      formatInfo(nameIndex, 4) + " " +
                      playerNames[nameIndex], 64, 75, 4113);
        }
    }

}
