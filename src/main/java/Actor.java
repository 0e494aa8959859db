import javax.microedition.lcdui.Graphics;

/**
 * A player: one of the ten on the court (GameCanvas.units) or of the 30 in the rosters (rosterActors).
 * The action machine runs in update(); the canvas dispatcher GameCanvas.handleCommand(index, event)
 * does the team-wide work of each event (1 catch, 2 pass, 4 shot, 0 tip-off, 13/14 inbound, ...).
 * Role bits: offence in the low 16 bits (2 ball handler of the user's team, 4 the others), defence
 * in the high bits (131072 the user's marker of the ball handler, 262144 the others).
 */
public class Actor extends RandomUtil {
    // per-frame and per-round counters
    public static int updateCount;
    public static int stateCounter;
    public static int pendingTarget = -1;
    public static int lastToucher = -1;
    public static int playCounter;
    public static int eventCounter;
    public static int turnCounter;
    public static int holdCounter;
    public static boolean shotPending;
    public static boolean passPending;
    public static int selectedIndex = -1;
    public static int lastSelected = -1;
    public static int selectedPlayer = -1;
    // restarts and control
    public static int kickoffStage = -1;
    public static boolean restartPending;
    public static int idleTicks;
    public static int dribbleTicks;
    public static int passCount;
    public static boolean goalCrowded;
    public static int controlFlags;
    public static boolean replayActive;
    private static boolean swapQueued;
    // contests
    public static int attemptIndex;
    public static int attemptsLeft;
    public static int madeCount;
    public static int streak;
    public static byte[] attemptResults = new byte[16];
    public static boolean drillDone;
    public static int meterLevel;
    public static int chargeState = -1;
    public static int chargeTime;
    public static boolean hitStrong;
    public static boolean showHit;
    public static boolean showMiss;
    public static int missDirection;
    public static int hintState = -1;
    public static int matchPhase;
    public static boolean altMode;
    public static int ballZone;
    public static boolean ballCaught;
    public static boolean cutscene;
    public static boolean frameUpdate;
    /** [0],[1] totals of the two contest players, [2..6] and [7..11] their rounds. */
    public static int[] scores = new int[12];
    public static int[] levelTargets = {8, 10, 12, 14, 16, 18, 20, 22};
    public static boolean turnActive;
    public static int turnPhase;
    // tables no data file holds
    public static int baseSpeed = 896;
    public static int[] baseSpeeds = {896, 896, 896, 896, 896, 896, 896, 896};
    public static int[] difficultyPercent = {80, 100, 115};
    public static int maxStamina = 100;
    public static byte[] primaryPool = {3, 20, 35, 50, 65, 80, 95, 110};
    public static byte[] secondaryPool = {8, 24, 40, 56, 72, 88, 104, 120};
    /** (team, slot) pairs */
    public static byte[] opponentPoolA = {1, 0, 3, 1, 5, 2, 7, 0, 9, 1, 11, 2, 13, 0, 15, 1, 17, 2, 19, 0};
    public static byte[] opponentPoolB = {2, 1, 4, 0, 6, 2, 8, 1, 10, 0, 12, 2, 14, 1, 16, 0, 18, 2, 20, 1};
    public static int[] statTotals = new int[16];
    public static int bestPointsTier;
    public static int displayCounter;

    // state machine
    public int action;
    public int phase;
    public int role;
    public boolean teamA;
    public boolean attacksRight;
    public boolean hasBall;
    public boolean humanControlled;
    public boolean hidden;
    public boolean arrived;
    public int speed;
    public int size;
    public int radius;
    public int cooldown;
    public int controlMode;
    public int targetIndex = -1;
    public int dirX;
    public int team;
    // targets and court location
    public int passTarget;
    public int markedPlayer = -1;
    public int followPlayer = -1;
    public int supportPlayer = -1;
    public int chaseTarget = -1;
    public int zone;
    public int slot = -1;
    public int position;
    public int lineupSlot;
    // timers
    public int thinkDelay;
    public int emote;
    public int direction;
    public int timeout;
    public int holdTicks;
    public int heading;
    public int catchDelay;
    public long holdTime = 6300L;
    // roster, stats and appearance
    /** The 12-byte player record: [0] position label, [4..11] ratings 0..100. */
    public byte[] stats = new byte[12];
    public int rosterIndex;
    public int playerId;
    public int courtIndex;
    public boolean injured;
    public int stamina = maxStamina;
    public int fatigue;
    public int appearance;
    public int shownAppearance;
    public int colorIndex;
    public int styleIndex;
    public int paletteIndex;
    public int drawFlags = -1;

    // rating slots of the record
    static final int SHOT = 4, THREE = 5, PASS = 6, DUNK = 7, SPEED = 8, DEFENCE = 9, REBOUND = 10;
    static final int LEFT_HOOP_X = 8960, RIGHT_HOOP_X = 83200, HOOP_Y = 27392;

    public Actor(int type, int anim) {
        super(type, anim);
        speed = baseSpeed;
    }

    public static int staminaOf(int unit) {
        return GameCanvas.units[unit].stamina - 25;
    }

    public void loadStats(byte[] record) {
        stats = record;
        int sum = 0;
        for (int i = 4; i < 12; i++) {
            sum += record[i];
        }
        appearance = sum >> 3;
        colorIndex = record[1] & 1;
        styleIndex = (record[2] & 255) % 16;
        playerId = rosterIndex;
        fatigue = 0;
    }

    final int rating(int i) {
        return stats[i];
    }

    /** Substitution: this court actor takes the place of roster actor n. */
    public void assign(byte n) {
        Actor r = GameCanvas.rosterActors[n];
        paletteIndex += r.colorIndex - colorIndex;
        loadStats(r.stats);
        rosterIndex = r.rosterIndex;
        playerId = r.rosterIndex;
        stamina = r.stamina;
        injured = r.injured;
        colorIndex = r.colorIndex;
        styleIndex = r.styleIndex;
    }

    public void addSpeed(int delta) {
        speed = baseSpeed + delta;
    }

    public void setRole(int r) {
        role = r;
    }

    public void setAction(int a) {
        action = a;
        timer = 0;
        arrived = false;
        if (a == 36 || a == 35) {
            phase = 0;
            timeout = 0;
        }
        if (a != 3 && a != 25 && hasBall == false) {
            setAnimation(0, facing);
        }
    }

    public void setStance(int s) {
        heading = s;
    }

    /** A player who lost the ball handling: back to play, the next think after a short pause. */
    public void startReaction(int kind) {
        thinkDelay = kind * 3;
        if (action != 25) {
            action = 0;
        }
    }

    /** Raises a canvas event after delay ticks. */
    public void queueEvent(int event, int delay) {
        if (event == 12) {
            swapQueued = true;
        } else if (event == 10) {
            // free throws after a foul: the fouled ball handler shoots, else the point guard of the side that will attack
            boolean offenceA = (GameCanvas.units[0].role & 65535) != 0;
            int fouled = GameCanvas.ball.lastHolder;
            GameCanvas.freeThrowShooter = fouled >= 0 && GameCanvas.units[fouled].teamA == (offenceA != swapQueued) ? fouled : offenceA != swapQueued ? 0 : 5;
            swapQueued = false;
            if (kickoffStage == 0) {
                kickoffStage = -1;
            }
        }
        GameCanvas.queueCommand(id, event, delay);
    }

    /** Aims at the formation spot the canvas gave (targetX/Y) and starts walking there. */
    public void startMove() {
        arrived = false;
    }

    public void syncPosition() {
        targetX = posX;
        targetY = posY;
        setAnimation(hasBall ? 1 : 0, facing);
    }

    /** Leaves the formation cell this player held. */
    public void releaseSlot() {
        if (slot >= 0 && slot < GameCanvas.slotOwners.length && GameCanvas.slotOwners[slot] == id) {
            GameCanvas.slotOwners[slot] = -1;
        }
        slot = -1;
    }

    public void resetState() {
        action = 0;
        timer = 0;
        arrived = true;
        velX = 0;
        velY = 0;
        setAnimation(hasBall ? 1 : 0, facing);
    }

    /** The tutorial's pass to the chosen receiver (team, control flag 1). */
    public void tutorialPass() {
        pass();
    }

    /** How good a pass receiver this player is; rank is his distance rank from the passer. */
    public int passScore(int rank) {
        return 20 + openness() - rank * 3 + random(0, 8);
    }

    /** Pixels to the nearest opponent, at most 40. */
    final int openness() {
        int best = 40;
        int from = teamA ? 5 : 0;
        for (int i = from; i < from + 5; i++) {
            int d = approxDistance(GameCanvas.units[i].posX - posX, GameCanvas.units[i].posY - posY) >> 8;
            if (d < best) {
                best = d;
            }
        }
        return best;
    }

    final int hoopX() {
        return attacksRight ? RIGHT_HOOP_X : LEFT_HOOP_X;
    }

    final int hoopDistance() {
        return approxDistance(hoopX() - posX, HOOP_Y - posY) >> 8;
    }

    /** Decides the shot now being released: hoop | 2 if it goes in | 4 if it is worth three. */
    public int shotTarget() {
        int d = hoopDistance();
        boolean three = d >= 85;
        int chance;
        if (d < 24) {
            chance = 55 + rating(DUNK) / 4;
        } else if (d < 85) {
            chance = 30 + rating(SHOT) / 4 - d / 8;
        } else {
            chance = 20 + rating(THREE) / 4 - (d - 85) / 2;
        }
        if (openness() < 12) {
            chance -= 15;
        }
        boolean free = freeThrows();
        if (free) {
            chance = 50 + rating(SHOT) / 4; // a free throw: one point (8)
            three = false;
        }
        if (stamina < 30) {
            chance -= 10;
        }
        if (timingGood > 0) {
            chance += timingGood == 1 ? 25 : -25;
            timingGood = 0;
        }
        if (GameCanvas.gameMode == 32) {
            chance = 100; // the tutorial's shots go in
        }
        return (attacksRight ? 1 : 0) | (random(0, 100) < chance ? 2 : 0) | (three ? 4 : 0) | (free ? 8 : 0);
    }

    /** Free throws are being taken (kickoffStage 2 the first, 1 the last). */
    static boolean freeThrows() {
        return kickoffStage == 1 || kickoffStage == 2;
    }

    /** The nearest opponent if he is close enough to guard this player (24 px), else null. */
    private Actor closeGuard() {
        Actor guard = GameCanvas.units[findNearest(!teamA, -1, false)];
        return approxDistance(guard.posX - posX, guard.posY - posY) < 6144 ? guard : null;
    }

    /** 1 good release of a timed shot, 2 bad, 0 none. */
    private int timingGood;

    final boolean human() {
        return teamA && (role == 2 || role == 131072) && GameCanvas.gameMode != 8 && GameCanvas.gameMode != 16;
    }

    public void update() {
        updateCount++;
        if (GameCanvas.gameMode == 8) {
            updateThreePoint();
            return;
        }
        if (GameCanvas.gameMode == 16) {
            updateDunk();
            return;
        }
        // replay ring: 5 shorts per player and frame (GameCanvas.resetReplayBuffers)
        short[] ring = GameCanvas.replayActors;
        if (GameCanvas.replaying) {
            int i = (GameCanvas.replayRead * 10 + id) * 5;
            posX = ring[i] << 8;
            posY = ring[i + 1] << 8;
            posZ = ring[i + 2] << 8;
            setAnimation(ring[i + 3], ring[i + 4] >> 8);
            frameIndex = ring[i + 4] & 255;
            return;
        }
        if (GameCanvas.replayRecording) {
            int i = (GameCanvas.replayWrite * 10 + id) * 5;
            ring[i] = (short) (posX >> 8);
            ring[i + 1] = (short) (posY >> 8);
            ring[i + 2] = (short) (posZ >> 8);
            ring[i + 3] = (short) animId;
            ring[i + 4] = (short) (frameIndex | facing << 8);
        }
        timer++;
        velX = 0;
        velY = 0;
        if (frozen || action == -1) {
            return;
        }
        GameState ball = GameCanvas.ball;
        if (teamA && (role == 2 || role == 131072)) {
            GameCanvas.userPlayer = id;
        }
        if (hasBall) {
            // court zone of the ball, the right half folded onto the left (as the canvas's recalcSlots)
            ballZone = GameCanvas.classifyCell(posX, posY);
            ballZone = ballZone < 16 || ballZone > 31 ? ballZone : ballZone - 16;
        }
        // the closely guarded count (the canvas calls violation kind 0 below zero): it runs with the clock while
        // a defender is close to the holder and starts over otherwise
        if (hasBall && ball.holder == id && closeGuard() != null) {
            holdTime -= GameCanvas.elapsed;
        } else {
            holdTime = 6300L;
        }
        switch (action) {
            case 35:
            case 36:
            case 19:
                arrived = moveToward(targetX, targetY, speed);
                if (!arrived) {
                    face(targetX - posX);
                }
                if (action == 36 && id == 9) {
                    checkStartSpots();
                }
                break;
            case 10:
                // inbounding: the user passes with FIRE, the computer after a moment
                if (!hasBall) {
                    action = 0;
                } else if (timer > (human() ? 120 : 16) || human() && timer > 4 && GameCanvas.isKeyJustPressed(8208)) {
                    passTarget = GameCanvas.findTarget(id, true);
                    if (passTarget == id || passTarget < 0) {
                        passTarget = findNearest(teamA, id, false);
                    }
                    GameCanvas.handleCommand(id, 14);
                }
                break;
            case 11:
            case 15:
                // waiting for a pass: step toward the ball
                if (ball.inState(32)) {
                    moveToward(ball.posX, ball.posY, speed >> 2);
                } else if (timer > 4) {
                    action = 0;
                }
                break;
            case 12:
                moveToward(ball.posX, ball.posY, runSpeed());
                pickUp(ball);
                if (timeout-- <= 0 || !ball.isLoose()) {
                    action = 0;
                }
                break;
            case 3:
                // timed shot: the canvas meter ends when '0' is released; the free throw meter (3) runs while it is held
                if (freeThrows() && GameCanvas.isKeyHeld(256) && GameCanvas.shotMeter < 15) {
                    GameCanvas.shotMeter++;
                }
                if (GameCanvas.shotMeterResult != 0 || timer > 30) {
                    timingGood = GameCanvas.shotMeterResult == 1 ? 1 : 2;
                    GameCanvas.setShotMeter(0);
                    shoot();
                }
                break;
            case 25:
                posZ = timer < 8 ? (8 - (timer - 4) * (timer - 4) / 2) << 8 : 0;
                if (timer >= 8) {
                    posZ = 0;
                    action = 0;
                }
                break;
            case 4:
                if (timer >= 4) {
                    action = 0;
                }
                break;
            case 28:
                // jump ball of the tutorial: the first player taps it to his side, then both play on
                if (timer == 12 && id == 0) {
                    tipOff(0);
                }
                if (timer < 24) {
                    break;
                }
                action = 0;
                // falls through
            default:
                play(ball);
                if ((role & 65535) == 0 && ball.holder >= 0 && approxDistance(GameCanvas.units[ball.holder].posX - posX, GameCanvas.units[ball.holder].posY - posY) <= 4096) {
                    setAnimation(159, facing); // a defender within reach of the ball handler: guarding stance
                }
                break;
        }
        if (velX != 0 || velY != 0) {
            if ((timer & 63) == 0 && stamina > 0) {
                stamina--;
            }
            if (action != 35 && action != 36 && action != 19) {
                clampToCourt();
            }
        }
        if (thinkDelay > 0) {
            thinkDelay--;
        }
    }

    private void face(int dx) {
        if (dx != 0) {
            facing = dx < 0 ? 1 : 0;
        }
        setAnimation(hasBall ? 1 : 0, facing);
    }

    final int runSpeed() {
        int s = speed * (70 + rating(SPEED) * 2 / 5 + stamina / 10) / 100;
        return hasBall ? s * 9 / 10 : s;
    }

    private void clampToCourt() {
        if (posX < 1280) posX = 1280;
        if (posX > 90880) posX = 90880;
        if (posY < 17920) posY = 17920;
        if (posY > 39680) posY = 39680;
    }

    /** When the whole team stands on its start spots: tip-off, or the inbound of a new period. */
    private static void checkStartSpots() {
        Actor[] u = GameCanvas.units;
        for (int i = 0; i < 10; i++) {
            if (u[i].action == 36 && !u[i].arrived && u[i].timer < 180) {
                return;
            }
        }
        int holder = GameCanvas.ball.holder;
        for (int i = 0; i < 10; i++) {
            if (u[i].action == 36) {
                u[i].posX = u[i].targetX;
                u[i].posY = u[i].targetY;
                u[i].action = 0;
            }
        }
        if (u[0].timeout == 303 && holder >= 0) {
            GameCanvas.replayRecording = true; // the replay recording starts again with the period
            GameCanvas.handleCommand(holder, 13);
        } else {
            int a = u[0].rating(REBOUND) + random(0, 60);
            int b = u[5].rating(REBOUND) + random(0, 60);
            u[0].tipOff(a >= b ? 0 : 5);
        }
    }

    private void tipOff(int winner) {
        GameState ball = GameCanvas.ball;
        ball.posX = 46080;
        ball.posY = 29440;
        ball.posZ = 0;
        ball.holder = -1;
        ball.setState(0);
        GameCanvas.handleCommand(winner, 0);
        GameCanvas.handleCommand(winner, 1);
    }

    /** Normal play. */
    private void play(GameState ball) {
        boolean offence = (role & 65535) != 0;
        if (GameCanvas.gameMode == 32 && !offence && human() && (GameCanvas.isKeyJustPressed(256) || (controlFlags & 32) != 0 && GameCanvas.isKeyJustPressed(8208))) {
            trySteal(ball, 1000); // the user's steals in the tutorial: FIRE in its step 6 (control flag 32), '0' in step 9
            return; // the key is spent on the steal: the ball just won is not also shot
        }
        if (freeThrows()) {
            // the shooter takes his time, the user on the meter with '0'; the others wait
            face(hoopX() - posX);
            if (hasBall && ball.holder == id) {
                if (human() && GameCanvas.isKeyJustPressed(256)) {
                    GameCanvas.setShotMeter(3);
                    action = 3;
                    timer = 0;
                } else if (!human() && timer > 30) {
                    shoot();
                }
            }
            return;
        }
        if (hasBall && ball.holder == id) {
            if (human()) {
                humanWithBall();
            } else {
                cpuWithBall();
            }
            return;
        }
        if (ball.isLoose()) {
            pickUp(ball);
            if (action != 0) {
                return;
            }
        }
        if (human()) {
            humanMove();
            if (!offence && GameCanvas.isKeyJustPressed(8208)) {
                switchDefender(ball);
            } else if (!offence && GameCanvas.isKeyJustPressed(256)) {
                trySteal(ball, 25 + (rating(DEFENCE) - 50) / 2);
            }
            return;
        }
        if (ball.isLoose() && findNearestTo(ball) == id) {
            moveToward(ball.posX, ball.posY, runSpeed());
            face(ball.posX - posX);
            return;
        }
        if (((timer + id * 7) & 31) == 0 || targetX == 0) {
            pickSpot(ball, offence);
        }
        if (!offence && ball.holder >= 0 && GameCanvas.units[ball.holder].teamA != teamA && findNearestTo(ball) == id) {
            // the nearest defender guards the ball handler from the side of his own hoop
            Actor h = GameCanvas.units[ball.holder];
            int side = attacksRight ? -1 : 1;
            targetX = h.posX + side * 3584;
            targetY = h.posY;
            if (GameCanvas.gameMode != 32 && random(0, 1000) < 2 + rating(DEFENCE) / 40) { // no chance steals in the tutorial
                trySteal(ball, 100);
            }
        }
        if (!moveToward(targetX, targetY, runSpeed() * 4 / 5)) {
            face(targetX - posX);
        } else {
            face(ball.posX - posX);
        }
    }

    /** The team-mate of this player's team nearest the ball. */
    private int findNearestTo(GameState ball) {
        return ball.findNearest(teamA, -1, false);
    }

    private void pickSpot(GameState ball, boolean offence) {
        int oldX = targetX;
        targetX = 0;
        GameCanvas.moveUnit(id, -10, 10, -5, 5);
        if (targetX != 0 && targetX != oldX) {
            return;
        }
        int sign = attacksRight ? 1 : -1;
        if (offence) {
            // around the hoop by playing position: guards outside, big men inside
            int[] dx = {90, 70, 70, 30, 30};
            int[] dy = {0, -40, 40, -22, 22};
            int p = position % 5;
            targetX = hoopX() - sign * (dx[p] << 8);
            targetY = HOOP_Y + (dy[p] << 8);
        } else {
            Actor m = GameCanvas.units[markedPlayer >= 0 ? markedPlayer : (id + 5) % 10];
            int ownHoop = attacksRight ? LEFT_HOOP_X : RIGHT_HOOP_X;
            targetX = m.posX + (ownHoop - m.posX) / 5;
            targetY = m.posY + (HOOP_Y - m.posY) / 5;
        }
        targetX += random(-6, 6) << 8;
    }

    private void humanMove() {
        int s = runSpeed();
        int dx = 0;
        int dy = 0;
        if (GameCanvas.isKeyHeld(4100)) dx = -s;
        if (GameCanvas.isKeyHeld(16392)) dx = s;
        if (GameCanvas.isKeyHeld(1025)) dy = -s * 2 / 3;
        if (GameCanvas.isKeyHeld(65538)) dy = s * 2 / 3;
        if (dx != 0 && dy != 0) {
            dx = dx * 3 / 4;
            dy = dy * 3 / 4;
        }
        velX = dx;
        velY = dy;
        posX += dx;
        posY += dy;
        targetX = posX;
        targetY = posY;
        face(dx);
    }

    private void humanWithBall() {
        humanMove();
        holdTicks++;
        if (GameCanvas.isKeyJustPressed(8208) && (controlFlags & 32) == 0) { // flag 32: FIRE only steals
            pass();
        } else if (GameCanvas.isKeyJustPressed(256)) {
            // timed shot: the meter runs while '0' is held
            GameCanvas.shooterLevel = rating(hoopDistance() >= 85 ? THREE : SHOT) / 20;
            if (GameCanvas.shooterLevel > 5) {
                GameCanvas.shooterLevel = 5;
            }
            GameCanvas.setShotMeter(1);
            action = 3;
            timer = 0;
            face(hoopX() - posX);
        }
    }

    private void cpuWithBall() {
        holdTicks++;
        int d = hoopDistance();
        int sign = attacksRight ? 1 : -1;
        if (holdTicks < 30 && d > 100) {
            // bring the ball up
            targetX = hoopX() - sign * (95 << 8);
            targetY = HOOP_Y + ((id % 3 - 1) * 20 << 8);
        } else if (((holdTicks + id) & 15) == 0) {
            // drive toward the basket
            targetX = hoopX() - sign * (random(10, 70) << 8);
            targetY = HOOP_Y + (random(-30, 30) << 8);
        }
        if (!moveToward(targetX, targetY, runSpeed())) {
            face(targetX - posX);
        }
        if (thinkDelay > 0 || (holdTicks & 3) != 0) {
            return;
        }
        boolean hurry = GameCanvas.shotClockRunning && GameCanvas.shotClock <= 4;
        int shoot = d < 24 ? 45 : d < 60 ? 12 : d < 100 ? 8 + rating(THREE) / 20 : 0;
        if (openness() < 10) {
            shoot >>= 1;
        }
        if (hurry || random(0, 100) < shoot) {
            shoot();
        } else if (holdTicks > 20 && random(0, 100) < 12 && GameCanvas.gameMode != 32) { // the tutorial's handler keeps the ball
            pass();
        }
    }

    private void pass() {
        // control flag 1: the receiver is the one the tutorial chose (team)
        int t = (controlFlags & 1) != 0 && team >= 0 ? team : GameCanvas.findTarget(id, true);
        if (t < 0 || t == id) {
            return;
        }
        passTarget = t;
        holdTicks = 0;
        if (ballCaught) { // the tutorial's pass back in its step 11: a lob (pose 141), whose receiver the script lets move
            ballCaught = false;
            setAnimation(141, facing);
        }
        GameCanvas.handleCommand(id, 2);
        if (!hasBall) {
            action = 4;
            timer = 0;
            face(GameCanvas.units[t].posX - posX);
        }
    }

    private void shoot() {
        holdTicks = 0;
        face(hoopX() - posX);
        boolean free = freeThrows();
        Actor guard = closeGuard();
        if (!free && GameCanvas.gameMode != 32 && GameCanvas.rules[4] != 1 && guard != null && random(0, 100) < 12) {
            // a shooting foul (stoppage kind 4, counted and called by the canvas's event 30): free throws follow
            GameCanvas.stoppageKind = 4;
            guard.queueEvent(30, 1);
            return;
        }
        GameCanvas.handleCommand(id, 4);
        action = 25;
        timer = 0;
        if (free) {
            GameCanvas.adjustStat(id, 12, 1);
            if (kickoffStage == 1) {
                GameCanvas.handleCommand(id, 10); // the last free throw is live: play on for the rebound
            }
            return;
        }
        GameCanvas.adjustStat(id, hoopDistance() >= 85 ? 10 : 8, 1);
        if (hoopDistance() >= 85) {
            GameCanvas.adjustStat(id, 8, 1);
        }
    }

    /** Takes a loose ball within reach. */
    private void pickUp(GameState ball) {
        if (ball.isLoose() && ball.posZ < 8192 && approxDistance(ball.posX - posX, ball.posY - posY) < 2560
                && random(0, 100) < 10 + rating(REBOUND) / 8) {
            if (ball.afterShot) {
                GameCanvas.adjustStat(id, 14, 1);
                ball.afterShot = false;
            }
            action = 0;
            GameCanvas.handleCommand(id, 1);
        }
    }

    private void trySteal(GameState ball, int chance) {
        if (ball.holder < 0 || ball.state != 1) {
            return;
        }
        Actor h = GameCanvas.units[ball.holder];
        if (h.teamA == teamA || approxDistance(h.posX - posX, h.posY - posY) > 4096) {
            return;
        }
        if (random(0, 100) < chance - h.rating(PASS) / 4) {
            GameCanvas.adjustStat(id, 16, 1);
            GameCanvas.adjustStat(ball.holder, 18, 1);
            GameCanvas.handleCommand(id, 1);
        } else if (random(0, 100) < 50) {
            // a reach-in foul (stoppage kind 5, counted and called by the canvas's event 30)
            GameCanvas.stoppageKind = 5;
            queueEvent(30, 1);
        }
    }

    /** The user takes over the defender nearest the ball. */
    private void switchDefender(GameState ball) {
        int n = ball.findNearest(true, id, false);
        if (n != id && (GameCanvas.units[n].role & 65535) == 0) {
            setRole(262144);
            GameCanvas.units[n].setRole(131072);
            GameCanvas.userPlayer = n;
        }
    }

    // ---------------------------------------------------------------- contests

    /** Hoop (index into hoops) nearest the given x. */
    static int hoopNear(int x) {
        return x < 46080 ? 0 : 1;
    }

    private void holdBall() {
        GameState ball = GameCanvas.ball;
        ball.holder = id;
        ball.lastHolder = id;
        ball.lastTouch = id;
        ball.setState(1);
        hasBall = true;
    }

    /** Mode 8: shooting from five racks of five balls against the clock; the fifth ball counts two. */
    private void updateThreePoint() {
        GameState ball = GameCanvas.ball;
        attacksRight = hoopNear(posX) == 1;
        if (phase != 104) {
            timer++;
        }
        switch (phase) {
            case 0:
                if (GameCanvas.isKeyJustPressed(8208) && GameCanvas.sequence == 0) {
                    phase = 99;
                    timer = 0;
                    GameCanvas.teamStats[0] = 0;
                    statTotals = new int[16];
                    displayCounter = 0;
                }
                break;
            case 99:
                if (timer > 30 || timer > 3 && GameCanvas.isKeyJustPressed(8208)) {
                    phase = 100;
                    timer = 0;
                }
                break;
            case 100:
                if (timer > 36) {
                    phase = 101;
                    timer = 0;
                    GameCanvas.clockRunning = true;
                    rackSpot();
                    holdBall();
                }
                break;
            case 101:
                if (ball.holder != id && ball.state != 2 && ball.state != 12 && ball.state != 13) {
                    holdBall();
                }
                if (ball.holder == id && GameCanvas.isKeyJustPressed(256)) {
                    GameCanvas.shooterLevel = rating(THREE) / 20 > 5 ? 5 : rating(THREE) / 20;
                    GameCanvas.setShotMeter(1);
                    phase = 102;
                    timer = 0;
                }
                break;
            case 102:
                if (GameCanvas.shotMeterResult != 0 || timer > 30) {
                    timingGood = GameCanvas.shotMeterResult == 1 ? 1 : 2;
                    GameCanvas.setShotMeter(0);
                    int chance = (timingGood == 1 ? 60 : 15) + rating(THREE) / 4;
                    boolean in = random(0, 100) < chance;
                    timingGood = 0;
                    hasBall = false;
                    ball.setState(4);
                    ball.shootAt(hoopNear(posX) | (in ? 2 : 0) | 4);
                    statTotals[14]++;
                    phase = 103;
                    timer = 0;
                }
                break;
            case 103:
                if (ball.state == 12 || ball.state == 13 || ball.state == 3) {
                    int shot = 25 - attemptsLeft;
                    boolean money = shot % 5 == 4;
                    if (ball.state == 12) {
                        GameCanvas.teamStats[0] += money ? 2 : 1;
                        statTotals[money ? 15 : 12] += money ? 2 : 1;
                        statTotals[13]++;
                        madeCount++;
                    }
                    displayCounter = GameCanvas.teamStats[0];
                    attemptsLeft--;
                    if (attemptsLeft <= 0 || GameCanvas.clock <= 0) {
                        GameCanvas.clockRunning = false;
                        phase = 104;
                        timer = 0;
                    } else {
                        if (money) {
                            attemptIndex = (attemptIndex + 1) % 5;
                            rackSpot();
                        }
                        phase = 101;
                        timer = 0;
                    }
                }
                break;
            case 104:
                timer = 0;
                if (GameCanvas.isKeyJustPressed(8208) && !ball.inState(36)) {
                    drillDone = true;
                    endLevel(GameCanvas.teamStats[0] >= levelTargets[GameCanvas.contestLevel % levelTargets.length]);
                    phase = 105;
                }
                break;
        }
    }

    /** Stands the mode 8 shooter beside the current rack. */
    private void rackSpot() {
        RandomUtil rack = GameCanvas.contestProps[attemptIndex];
        posX = rack.posX + (rack.posX < 46080 ? 2560 : -2560);
        posY = rack.posY;
        facing = rack.posX < 46080 ? 1 : 0;
        setAnimation(1, facing);
    }

    /**
     * Mode 16: two players take turns over five rounds (unit 5 first). The shooter runs at the
     * marker pumping the meter (FIRE), takes off with '0' and is scored on meter and take-off spot.
     */
    private void updateDunk() {
        GameState ball = GameCanvas.ball;
        Actor[] u = GameCanvas.units;
        if (phase == 113 || phase == 117 || phase == -1 || frozen) {
            return;
        }
        if (!(phase == 112 && timer >= 90)) {
            timer++;
        }
        boolean user = id == 0;
        int markX = (GameCanvas.dunkMarkX[attemptIndex] + 7) << 8;
        switch (phase) {
            case 0:
                if (GameCanvas.isKeyJustPressed(8208) && GameCanvas.sequence == 0) {
                    phase = 108;
                    timer = 0;
                    scores = new int[12];
                    altMode = false;
                }
                break;
            case 108:
                if (timer > 30 || timer > 3 && GameCanvas.isKeyJustPressed(8208)) {
                    startTurn();
                }
                break;
            case 114:
                // before the run-up the user charges the meter with FIRE; a direction key starts the run
                if (user && GameCanvas.isKeyJustPressed(8208) && meterLevel < 60) {
                    meterLevel += 5;
                }
                if (!user || GameCanvas.isKeyJustPressed(4100 | 16392)) {
                    phase = 109;
                    timer = 0;
                }
                break;
            case 109:
                // run-up toward the marker
                facing = markX < posX ? 1 : 0;
                int dir = facing == 1 ? -1 : 1;
                posX += dir * speed / 2;
                if (user) {
                    if (GameCanvas.isKeyJustPressed(8208 | 4100 | 16392)) {
                        meterLevel += 5;
                    }
                } else if (meterLevel < 28 + rating(DUNK) / 4) {
                    meterLevel += 4;
                }
                if ((timer & 3) == 0 && meterLevel > 0) {
                    meterLevel--;
                }
                if (meterLevel > 60) {
                    meterLevel = 60;
                }
                int past = dir * (posX - markX) >> 8;
                boolean jump = user ? GameCanvas.isKeyJustPressed(256) : past >= random(-8, 4);
                if (jump || past > 30) {
                    int miss = past < 0 ? -past : past;
                    int score = meterLevel < 26 ? meterLevel / 5 : 10 + meterLevel / 3 + (miss < 20 ? 20 - miss : 0);
                    boolean in = meterLevel >= 26 && miss < 30;
                    hitStrong = score >= 40;
                    showHit = in;
                    showMiss = !in;
                    missDirection = in ? 0 : -1;
                    scores[(user ? 2 : 7) + attemptIndex] = score < 1 ? 1 : score;
                    scores[user ? 0 : 1] += score < 1 ? 1 : score;
                    attemptResults[(user ? 0 : 8) + attemptIndex] = (byte) (in ? 1 : 0);
                    if (in) {
                        madeCount++;
                        streak++;
                    } else {
                        streak = 0;
                    }
                    hasBall = false;
                    ball.setState(4);
                    ball.shootAt(hoopNear(posX) | (in ? 2 : 0));
                    phase = 110;
                    timer = 0;
                }
                break;
            case 110:
                posZ = timer < 12 ? (36 - (timer - 6) * (timer - 6)) << 8 : 0;
                if (timer >= 12) {
                    posZ = 0;
                }
                if (timer > 30 && !ball.inState(36)) {
                    phase = 111;
                    timer = 0;
                }
                break;
            case 111:
                if (timer > 20) {
                    phase = 113;
                    if (user) {
                        attemptIndex++;
                        attemptsLeft--;
                        if (attemptIndex >= 5 || altMode) {
                            if (scores[0] == scores[1]) {
                                // a tie: extra rounds (rows marked "e") until one player leads
                                if (!altMode || attemptIndex >= 5) {
                                    attemptIndex = 0;
                                    for (int i = 2; i < 12; i++) {
                                        scores[i] = 0;
                                    }
                                }
                                altMode = true;
                                u[5].startTurn();
                                break;
                            }
                            attemptIndex = 4;
                            u[5].phase = 113;
                            phase = 112;
                            timer = 0;
                            drillDone = true;
                            break;
                        }
                        GameCanvas.contestProps[0].posX = (GameCanvas.dunkMarkX[attemptIndex] + 18) << 8;
                        u[5].startTurn();
                    } else {
                        u[0].startTurn();
                    }
                }
                break;
            case 112:
                if (timer >= 90 && GameCanvas.isKeyJustPressed(8208)) {
                    endLevel(scores[0] > scores[1]);
                    phase = 117;
                }
                break;
        }
    }

    /** A won contest level opens the next one (saveData[15] mode 8, [14] mode 16; [17]/[16] mark it new). */
    private static void endLevel(boolean won) {
        byte[] save = GameCanvas.saveData;
        int i = GameCanvas.gameMode == 8 ? 15 : 14;
        if (won && !GameCanvas.seasonContest && GameCanvas.contestLevel == save[i]) {
            save[i]++;
            save[i + 2] = save[i];
            GameCanvas.syncSave(true);
        }
        GameCanvas.showBanner(won ? 7 : 8);
    }

    private void startTurn() {
        posX = GameCanvas.dunkStartSpots[attemptIndex << 1];
        posY = GameCanvas.dunkStartSpots[(attemptIndex << 1) + 1];
        posZ = 0;
        hidden = false;
        meterLevel = 0;
        showHit = false;
        showMiss = false;
        holdBall();
        setAnimation(1, facing);
        phase = 114;
        timer = 0;
    }

    public void draw(Graphics graphics, boolean update) {
        if (hidden || posX < -20000) {
            return;
        }
        int sx = toScreenX(posX);
        int sy = toScreenY(posY - posZ);
        if (isVisible()) {
            // a plain figure under the sheet frame, in the team colour
            graphics.setColor(teamA ? 0xF0F0F0 : 0x2050D0);
            graphics.fillRect(sx - 2, sy - 12, 5, 12);
            graphics.setColor(0x000000);
            graphics.drawRect(sx - 2, sy - 12, 4, 11);
            Sprite sheet = sheet();
            if (sheet != null) {
                sheet.drawFrame(graphics, animId, frameIndex, sx, sy, facing, 0, 0, paletteIndex, drawFlags);
            }
        }
        if (update) {
            nextFrame();
        }
    }
}
