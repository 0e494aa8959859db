import javax.microedition.lcdui.Graphics;

/**
 * The ball. States (inState tests a mask of 1 << state): 0 at rest, 1 held, 2 shot in flight,
 * 3 loose and bouncing, 4 shot being released, 5 pass in flight, 12 through the net, 13 off the
 * rim, 18 inbound pass being released. holder stays the passer or shooter until someone else
 * catches it, so the canvas keeps counting the possession.
 */
public class GameState extends RandomUtil {
    /** The player who scored last. */
    public static int lastScorer;
    /** Seconds during which a made shot counts an assist for the last passer. */
    public static int assistTimer;

    public int state;
    public int holder = -1;
    public int lastHolder = -1;
    public int lastTouch;
    public int velZ;
    public int highlightTimer;
    /** A missed shot is loose: whoever picks it up gets a rebound. */
    public boolean afterShot;

    /** After a basket the ball waits for the inbound: nobody picks it up. */
    private boolean scored;
    private int receiver;
    private int passer = -1;
    private int shooter;
    private int points;
    private boolean goesIn;
    private int startX;
    private int startY;
    private int startZ;
    private int endX;
    private int flightTicks;
    private int arc;
    private int ticks;

    public GameState(int type, int anim) {
        super(type, anim);
        range = new int[]{-4, 4};
    }

    public void setState(int s) {
        state = s;
        timer = 0;
        if (s == 1) {
            scored = false;
        }
    }

    public boolean inState(int mask) {
        return ((1 << state) & mask) != 0;
    }

    public boolean isLoose() {
        return state == 0 && holder == -1 && !scored || state == 3;
    }

    public boolean wasThrown() {
        return state == 5;
    }

    public boolean isHeld() {
        return holder != -1 && state == 1;
    }

    public boolean hasHolder() {
        return holder != -1;
    }

    /** The last shot has reached the hoop. */
    public boolean isDone() {
        return state == 12 || state == 13 || state == 3 || state == 0 && holder == -1;
    }

    /** Someone holds the ball in play. */
    public boolean isRunning() {
        return holder != -1 && state == 1;
    }

    /** Throws the ball from its holder to player target (mode 2: a lob). */
    public void passTo(int target, int mode) {
        passer = holder;
        receiver = target;
        lastTouch = holder;
        startZ = mode == 2 ? 40 : 16;
        flightTicks = 0;
        state = 5;
        timer = 0;
        afterShot = false;
    }

    /** Shoots at the hoop; target = hoop index | 2 if the shot goes in | 4 if it is a three | 8 a free throw. */
    public void shootAt(int target) {
        shooter = holder;
        lastTouch = holder;
        goesIn = (target & 2) != 0;
        points = (target & 8) != 0 ? 1 : (target & 4) != 0 ? 3 : 2;
        RandomUtil hoop = GameCanvas.hoops[target & 1];
        endX = hoop.posX;
        startX = posX;
        startY = posY;
        startZ = posZ;
        int d = approxDistance(endX - posX, hoop.posY - posY) >> 8;
        flightTicks = 8 + d / 10;
        state = 2;
        timer = 0;
        arc = 20 + d / 4;
        afterShot = false;
    }

    /** Raises a canvas event after delay ticks. */
    public void queueEvent(int event, int delay) {
        GameCanvas.queueCommand(lastTouch < 0 ? 0 : lastTouch, event, delay);
    }

    private static boolean inMatch() {
        return GameCanvas.gameMode <= 4 || GameCanvas.gameMode == 32;
    }

    public void update() {
        // replay ring: 6 shorts a frame (GameCanvas.resetReplayBuffers)
        short[] ring = GameCanvas.replayBall;
        if (GameCanvas.replaying) {
            int i = GameCanvas.replayRead * 6;
            posX = ring[i] << 8;
            posY = ring[i + 1] << 8;
            posZ = ring[i + 2] << 8;
            return;
        }
        if (GameCanvas.replayRecording) {
            int i = GameCanvas.replayWrite * 6;
            ring[i] = (short) (posX >> 8);
            ring[i + 1] = (short) (posY >> 8);
            ring[i + 2] = (short) (posZ >> 8);
        }
        timer++;
        if (frozen) {
            return;
        }
        if (++ticks % 12 == 0 && assistTimer > 0) {
            assistTimer--;
        }
        Actor[] u = GameCanvas.units;
        switch (state) {
            case 1:
            case 4:
            case 18:
                if (holder < 0) {
                    break;
                }
                highlightTimer++;
                Actor h = u[holder];
                posX = h.posX + (h.facing == 1 ? -1536 : 1536);
                posY = h.posY + 256;
                if (h.velX != 0 || h.velY != 0) {
                    // dribbling
                    int t = timer % 8;
                    posZ = (t < 4 ? t : 8 - t) * 1024;
                } else {
                    posZ = h.posZ + 4096;
                }
                velX = h.velX;
                break;
            case 5:
                // a pass homes in on its receiver
                Actor r = u[receiver];
                int d = approxDistance(r.posX - posX, r.posY - posY);
                int before = posX;
                moveToward(r.posX, r.posY, 1792);
                velX = posX - before;
                posZ = (startZ << 8) + (d > 8192 ? 2048 : d >> 2);
                if (d <= 2560) {
                    GameCanvas.handleCommand(receiver, 1);
                    if (state == 5) {
                        // the dispatcher refused the catch: the ball drops
                        holder = -1;
                        setState(3);
                    }
                    break;
                }
                // an opponent standing in the lane may intercept it (not in the tutorial, whose passes are its steps)
                for (int i = 0; i < 10 && GameCanvas.gameMode != 32; i++) {
                    if (u[i].teamA != r.teamA && u[i].action == 0
                            && approxDistance(u[i].posX - posX, u[i].posY - posY) < 2048
                            && random(0, 100) < 6) {
                        GameCanvas.adjustStat(i, 16, 1);
                        GameCanvas.adjustStat(passer, 18, 1);
                        GameCanvas.handleCommand(i, 1);
                        break;
                    }
                }
                break;
            case 2:
                // the shot arcs from the shooter's hands to the rim
                RandomUtil hoop = GameCanvas.hoops[endX < 46080 ? 0 : 1];
                int t = timer > flightTicks ? flightTicks : timer;
                int before2 = posX;
                posX = startX + (endX - startX) * t / flightTicks;
                posY = startY + (hoop.posY - startY) * t / flightTicks;
                posZ = startZ + (hoop.posZ - startZ) * t / flightTicks + (4 * arc * t * (flightTicks - t) / (flightTicks * flightTicks) << 8);
                velX = posX - before2;
                if (t >= flightTicks) {
                    posZ = hoop.posZ;
                    if (goesIn) {
                        setState(12);
                        score();
                    } else {
                        setState(13);
                    }
                }
                break;
            case 12:
                // through the net and down to the floor
                posZ -= 1024;
                if (posZ <= 0) {
                    posZ = 0;
                    holder = -1;
                    setState(0);
                    scored = inMatch();
                    if (points == 1 && Actor.kickoffStage == 2) {
                        // the first of two free throws went in: the second follows
                        GameCanvas.firstFreeThrowMade = true;
                        GameCanvas.handleCommand(shooter, 10);
                    } else if (inMatch() && GameCanvas.clock > 0) {
                        // stoppage: the clock and the recording stop, then the replay (event 17)
                        GameCanvas.handleCommand(lastTouch, 11);
                    }
                }
                break;
            case 13:
                // off the rim
                if (timer >= 3 && points == 1 && Actor.kickoffStage == 2) {
                    GameCanvas.handleCommand(shooter, 10); // the first free throw missed: the second follows
                } else if (timer >= 3) {
                    int side = posX < 46080 ? 1 : -1;
                    velX = side * random(128, 640);
                    velY = random(-512, 512);
                    velZ = 1280;
                    holder = -1;
                    afterShot = true;
                    setState(3);
                    if (inMatch()) {
                        if (GameCanvas.shotClockRunning) {
                            GameCanvas.shotClock = 24;
                        }
                        GameCanvas.handleCommand(shooter, 18);
                    }
                }
                break;
            case 3:
                // loose: bounces and rolls to a stop
                posX += velX;
                posY += velY;
                posZ += velZ;
                velZ -= 160;
                if (posZ <= 0) {
                    posZ = 0;
                    velZ = -velZ / 2;
                    velX = velX * 3 / 4;
                    velY = velY * 3 / 4;
                    if (velZ < 256) {
                        velZ = 0;
                    }
                }
                if (posX < 1280 || posX > 90880) {
                    velX = -velX;
                    posX = posX < 1280 ? 1280 : 90880;
                }
                if (posY < 17920 || posY > 39680) {
                    velY = -velY;
                    posY = posY < 17920 ? 17920 : 39680;
                }
                if (velZ == 0 && posZ == 0 && velX / 64 == 0 && velY / 64 == 0) {
                    setState(0);
                }
                break;
        }
    }

    /** Counts a made shot: points, field goals, the assist. */
    private void score() {
        lastScorer = shooter;
        // the replay shows the 30 frames before this one
        GameCanvas.replayScoreFrame = GameCanvas.replayWrite;
        if (!inMatch()) {
            return;
        }
        GameCanvas.adjustStat(shooter, 0, points);
        GameCanvas.adjustStat(shooter, points == 1 ? 13 : 9, 1);
        if (points == 3) {
            GameCanvas.adjustStat(shooter, 11, 1);
        }
        if (assistTimer > 0 && points > 1 && passer >= 0 && passer != shooter
                && GameCanvas.units[passer].teamA == GameCanvas.units[shooter].teamA) {
            GameCanvas.adjustStat(passer, 15, 1);
            GameCanvas.queueStatMessage(6, passer);
        }
        assistTimer = 0;
        GameCanvas.queueStatMessage(5, shooter);
    }

    /** The shadow, drawn under every player. */
    public void draw(Graphics graphics) {
        if (posX < 0) {
            return;
        }
        int sx = toScreenX(posX);
        int sy = toScreenY(posY);
        graphics.setColor(0x202020);
        graphics.fillArc(sx - 3, sy - 1, 6, 3, 0, 360);
    }

    /** The ball itself, in depth order among the players. */
    public void drawLayer(Graphics graphics, boolean update) {
        if (posX < 0) {
            return;
        }
        int sx = toScreenX(posX);
        int sy = toScreenY(posY - posZ);
        graphics.setColor(0xE07010);
        graphics.fillArc(sx - 2, sy - 5, 5, 5, 0, 360);
    }
}
