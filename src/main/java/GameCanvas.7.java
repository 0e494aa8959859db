import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas
             extends Canvas
             implements Runnable {

    private static int[] gateMinA;
    private static int[] gateMaxA;

    private static int[] gateMinB;
    private static int[] gateMaxB;

    private static Graphics graphics;
    public static int screenId;

    private static long animTick;
    public static Sprite[] sprites;

    public static SoundPlayer soundPlayer;

    public static int counter2;

    static int frameCounter;
    static int camX, camY;
    static int counterL, counterM; // camera shake offsets along x and y
    static Actor[] units;

    static RandomUtil[] cardSlots;
    private static RandomUtil[] enemies;
    static RandomUtil[] effectSlots;

    static GameState gameState;

    public static int cursorX3;
    private static int homePlayerIndex;
    private static int awayPlayerIndex;
    private static boolean facingRight;
    static int classIdx;
    static short[] levelCounts;
    public static int level;
    static int[] colorTable;
    static int[] baseY;

    private static String[] textA;

    static int gameMode;
    static boolean paused;

    private static Actor player;
    private static int indexM;
    private static int indexN;
    private static int indexO;
    private static int indexP;
    private static boolean flagQ;
    private static int indexR;

    static int loadingStep;
    static long gameTimeMs;
    static boolean dirty;

    private static int menuSel;
    static int counter;
    private static short[] offsetTable;
    static int dirtyFlags;
    private static int idleTimer;
    static int focusColumn;
    static int stage;
    static int bank;
    private static int cursorIndex;
    static int aimFrame;
    static int blockFlag;
    static int dribbleY;
    public static int bonusFlag;
    public static boolean cameraFrozen;
    public static int loadIndex;
    private static boolean cleared;

    private static short[] slotStore;
    private static int[] channelVolumesA;
    public static int focusIdx;
    public static int activeIdx;
    public static boolean flagF;
    public static boolean showHud;

    public static int animFrame;
    public static int currentSteps;
    private static int coinsLeft;
    public static int activeUnit;
    public static int actionCounter;
    public static byte[] flags;
    public static long clock;
    public static int moveLockCount;

    // Tile range drawn last into the background buffer
    private static int lastTileX;
    private static int lastTileY;
    private static int lastTileEndX;
    private static int lastTileEndY;

    private static short clipBottom;
    private static short cellHeight;

    private static boolean flagDC;
    private static int imageHeight;
    private static int animDelay;
    private static int frameTicks;
    private static boolean flagEd;
    private static String[] strings;
    private static int counterF;
    private static int lastRow;

    static boolean dirtyFlag;


    private static void loadAvatarSprites() {
        if (player != null) {
            player = null;
        }
        String suffix = "";
        openResource("/show" + suffix + ".bin");
        sprites[2] = new Sprite(getResourceData(0));
        sprites[2].variant = 1;
        sprites[2].selectAnimation(0, 0, -2, -1, false);

        openResource("/show" + suffix + "_head.bin");
        sprites[3] = new Sprite(getResourceData(0));
        sprites[3].selectAnimation(0, 0, 2, -1, false);
        sprites[2].attachPart(3, 0, 2, 0);

        openResource("/show" + suffix + "_skin.bin");
        sprites[4] = new Sprite(getResourceData(0));
        sprites[4].selectAnimation(0, 0, -1, -1, false);
        sprites[2].attachPart(4, 33, 62, 0);

        openResource("/show" + suffix + "_body.bin");
        sprites[5] = new Sprite(getResourceData(0));
        sprites[5].selectAnimation(1, 0, -1, -1, false);
        sprites[2].attachPart(5, 18, 21, sprites[5].frameCount);

        openResource("/show" + suffix + "_pants.bin");
        sprites[6] = new Sprite(getResourceData(0));
        sprites[6].selectAnimation(1, 0, -1, -1, false);
        sprites[2].attachPart(6, 22, 32, sprites[6].frameCount);

        sprites[3].rebuild();
        sprites[4].rebuild();
        sprites[5].rebuild();
        sprites[6].rebuild();
        player = new Actor(2, 0);
    }

    private static void paintPlayer(int offsetXY, int offsetZ) {
        if (isKeyHeldAlt(87055)) {
            indexR = -1;
            flagQ = true;
        }

        if (player.spriteId == 2) {
            int newAvatarIndex = offsetZ;
            int newGroup = findGroup(offsetZ);
            byte[] cdata = readSmallRecord(newAvatarIndex);
            int shoePart = cdata[1];
            int pantPart = cdata[3];
            int headPart = cdata[2];

            int lastAvatarIndex2 = indexP;
            cdata = readSmallRecord(lastAvatarIndex2);
            int shoePart2 = cdata[1];
            int pantPart2 = cdata[3];

            boolean flag1;
            boolean flag2 = false;
            boolean flag3 = false;
            boolean flag4 = false;

            if (newGroup == findGroup(lastAvatarIndex2) && shoePart == shoePart2) {
                flag1 = newAvatarIndex != lastAvatarIndex2;
            } else {
                flag1 = true;
                flag2 = true;
                flag3 = true;
            }

            if (pantPart2 != pantPart) {
                flag1 = true;
                flag4 = true;
            }

            boolean flag5 = flag1 || flag2 || flag3 || flag4;

            if (!flag5 && indexR >= 0) {
                indexR = -1;
                flagQ = true;
            }
            if (flagQ) {
                flag4 = true;
                flag3 = true;
                flag2 = true;
                flag1 = true;
            }
            // the changed parts are rebuilt one per frame
            rebuild: {
                if (flag5) {
                    if (++indexR == 0) {
                        break rebuild;
                    }
                    if (indexR == 5) {
                        indexR = -1;
                        indexP = newAvatarIndex;
                        flagQ = false;
                    }
                } else {
                    indexP = newAvatarIndex;
                }

                if (flag1 && indexR == 1) {
                    sprites[3].selectAnimation(0, headPart + 2, headPart + 2, -1, false);
                    sprites[2].attachPart(3, 2, 2, headPart + 2);
                    sprites[3].rebuild();
                }
                if (flag2 && indexR == 2) {
                    int bodyAnim = (newGroup << 1) + 1;
                    int bodyOffset = sprites[5].frameCount * bodyAnim;
                    sprites[5].selectAnimation(bodyAnim, 0, -1, -1, false);
                    sprites[2].attachPart(5, 18, 21, bodyOffset);
                    sprites[5].rebuild();
                }
                if (flag3 && indexR == 3) {
                    int pantsAnim = (newGroup << 1) + 1;
                    int pantsOffset = sprites[6].frameCount * pantsAnim;
                    sprites[6].selectAnimation(pantsAnim, 0, -1, -1, false);
                    sprites[2].attachPart(6, 22, 32, pantsOffset);
                    sprites[6].rebuild();
                }
                if (flag4 && indexR == 4) {
                    int skinOffset = sprites[4].frameCount * pantPart;
                    sprites[4].selectAnimation(pantPart, 0, -1, -1, false);
                    sprites[2].attachPart(4, 33, 62, skinOffset);
                    sprites[4].rebuild();
                }
                if (flag5) {
                    player.frameIndex = 0;
                }
            }

            if (indexR == -1) {
                sprites[player.spriteId].paint(graphics, player.animId, player.frameIndex, offsetXY & 65535,
                        offsetXY >> 16, player.flip, 0, 0, 0, player.drawFlags);
                player.nextFrame();
                return;
            }
            textWidth(strings[371],
                    (offsetXY & 65535) + 5, (offsetXY >> 16) - 15, 16);
            return;
        }

        sprites[player.spriteId].paint(graphics, player.animId, player.frameIndex, offsetXY & 65535,
                offsetXY >> 16, player.flip, 0, 0, player.colorIndex, player.drawFlags);

        player.nextFrame();
    }

    private static void drawCell(int frameSet, int screen, int entry) {
        indexM = frameSet;
        counterF = frameSet;
        indexN = screen;
        indexO = entry;

        loadFrameSet(frameSet, -1, false);

        if (lastRow != indexN) {
            setScreen(indexN, indexO);
        }
    }

    private static void paintWorld(boolean withClip) {
        dirty = withClip;

        if (dribbleY != 0 && dribbleY != 4) {
            clipTo(graphics, 0, 0, 128, 160);
            drawHeader();
            dirtyFlags |= 16;
            return;
        } else if (moveLockCount-- > 0) {
            counterL = counterL >= 0 ? -2 : 2;
            counterM = counterM >= 0 ? -2 : 2;
            dirtyFlags |= 16;
        } else {
            counterM = 0;
            counterL = 0;
        }
        if (cameraFrozen) {
            drawBox(0, -1, 0, 0, 128, 80);
        }

        int x1 = camX + counterL;
        int y1 = camY + counterM;

        // Calculate start and end coordinates for new viewport
        int newStartX = x1 >> 3;
        int newEndX = newStartX + 16;
        int newStartY = y1 >> 3;
        int newEndY = newStartY + cellHeight;

        // Check if we need a full redraw (screen change or big jump)
        boolean fullRedraw = flagDC || (lastTileX > newStartX ? lastTileX - newStartX : newStartX - lastTileX) > 17 || (lastTileY > newStartY ? lastTileY - newStartY : newStartY - lastTileY) > clipBottom / 8 + 1;

        if (fullRedraw) {
            flagDC = false;
            lastTileX = newStartX;
            lastTileY = newStartY;
            lastTileEndX = newEndX;
            lastTileEndY = newEndY;
            drawTiles(newStartX, newStartY, newEndX, newEndY);

        }

        if (lastTileX != newStartX) {
            // Moving Horizontally: Draw new column strip
            int startXStrip;
            int endXStrip;
            if (lastTileX < newStartX) {
                startXStrip = lastTileEndX + 1;
                endXStrip = newEndX;
            } else {
                startXStrip = newStartX;
                endXStrip = lastTileX - 1;
            }
            drawTiles(startXStrip, newStartY, endXStrip, newEndY);
            lastTileX = newStartX;
            lastTileEndX = newEndX;
        }

        if (lastTileY != newStartY) {
            // Moving Vertically: Draw new row strip
            int startYStrip;
            int endYStrip;
            if (lastTileY < newStartY) {
                startYStrip = lastTileEndY + 1;
                endYStrip = newEndY;
            } else {
                startYStrip = newStartY;
                endYStrip = lastTileY - 1;
            }
            drawTiles(newStartX, startYStrip, newEndX, endYStrip);
            lastTileY = newStartY;
            lastTileEndY = newEndY;
        }

        int startX = x1 % 136;
        int startY = y1 % imageHeight;

        int endX = (x1 + 128) % 136;
        int endY = (y1 + clipBottom) % imageHeight;

        if (endX > startX) {
            if (endY > startY) {
                drawPanel(startX, startY, 128, clipBottom, 0, 0);
            } else {
                drawPanel(startX, startY, 128, clipBottom - endY, 0, 0);
                drawPanel(startX, 0, 128, endY, 0, 0 + clipBottom - endY);
            }
        } else if (endY > startY) {
            drawPanel(startX, startY, 128 - endX, clipBottom, 0, 0);
            drawPanel(0, startY, endX, clipBottom, 128 - endX, 0);
        } else {
            drawPanel(startX, startY, 128 - endX, clipBottom - endY, 0, 0);
            drawPanel(startX, 0, 128 - endX, endY, 0, 0 + clipBottom - endY);
            drawPanel(0, startY, endX, clipBottom - endY, 128 - endX, 0);
            drawPanel(0, 0, endX, endY, 128 - endX, 0 + clipBottom - endY);
        }
        clipTo(graphics, 0, 0, 128, 160);
        if (gameMode != 32) {
            boolean marker = (screenId == 5 && !cleared && dribbleY
                    != 4) || screenId == 48;
            int n1 = 0;
            int count = enemies.length;
            while (n1 < count && (n1 < 2 || n1 > 10)) {
                if (enemies[n1] == null) {
                    n1++;
                    continue;
                }
                if (n1 == 0) {
                    sprites[31].tag = 10003;
                }

                enemies[n1].draw(graphics, marker);
                if (n1 == 0) {
                    sprites[31].tag = -1;
                }
                n1++;
            }

            if (gameMode == 8) {
                for (int slot = 0; slot < effectSlots.length; ++slot) {
                    effectSlots[slot].highlighted = false;
                    effectSlots[slot].draw(graphics, marker);
                    drawAnimation(7, 14, animTick,
                            RandomUtil.toScreenX(effectSlots[slot].posX), RandomUtil.toScreenY(effectSlots[slot].posY), 0, 0);
                }
            } else if ((gameMode == 16 || gameMode == 64) && gameMode == 16) {

                if (units[0].state != 113) {
                    drawAnimation(21, 12, animTick, colorTable[Actor.targetSpot] - camX,
                            baseY[Actor.targetSpot] - camY, 0, 0);
                    graphics.setColor(16711680);
                    graphics.fillRect(colorTable[Actor.targetSpot] - camX,
                            baseY[Actor.targetSpot] - camY, 2, 2);
                }
            }
        }

        int a6 = bonusFlag * 5;
        int a7 = loadIndex * 5;
        // the second slot's entries lie 650 further on
        if (!cameraFrozen) {
            slotStore[a6] = (short) (cardSlots[0].animId | cardSlots[0].frameIndex << 8);
            slotStore[a6 + 650] = (short) (cardSlots[1].animId | cardSlots[1].frameIndex << 8);
        } else {
            withClip = false;
            cardSlots[0].animId = slotStore[a7] & 255;
            cardSlots[1].animId = slotStore[a7 + 650] & 255;
            cardSlots[0].frameIndex = slotStore[a7] >> 8 & 255;
            cardSlots[1].frameIndex = slotStore[a7 + 650] >> 8 & 255;
        }

        if (gameMode == 8) {
            beginDialog(52, false);
            drawTextAt(
                    textA[homePlayerIndex],
                    52, 2, false);
            drawTextAt(
                    "" + levelCounts[0]
                            + "/"
                            + Actor.levelTargets[classIdx],
                    52, 3, false);

            int minute = (int) clock / 30 / 60;
            sprites[10].paintFrame(graphics, minute / 10, 10, 14, 0, 0, 0, 0, -1); // tens digit
            sprites[10].paintFrame(graphics, minute % 10, 20, 14, 0, 0, 0, 0, -1); // units digit
        } else if (gameMode == 16 && !Actor.altMode) {
            if (Actor.matchPhase == 0 || Actor.matchPhase == 1 || Actor.matchPhase == 4) {
                effectSlots[0].highlighted = false;
                effectSlots[0].draw(graphics, withClip);
            }
        }
        drawFrame();
        gameState.draw(graphics);
        paintActors(withClip);

        if (gameMode == 16) {
            paintResults();
        } else if (gameMode == 8 && units[0].state == 100) {
            idleTimer = 0;
            drawAnimation(14, 15, units[0].timer,
                    64, 80, 0, 0);
        }

        if (screenId != 48 && !cameraFrozen) {
            if (units[activeIdx].role == 2 || units[activeIdx].role == 131072) {
                int offx1 = RandomUtil.toScreenX(units[activeIdx].posX);
                int offy1 = RandomUtil.toScreenY(units[activeIdx].posY);

                if (!units[activeIdx].isVisible()) {
                    if (offx1 > 128) {
                        drawAnimation(21, 4, gameTimeMs, 128, offy1 - 20, 0, 1);
                    } else if (offx1 < 0) {
                        drawAnimation(21, 4, gameTimeMs, 0, offy1 - 20, 0, 0);
                    }
                } else {
                    if (Actor.chargeState >= 0 && Actor.chargeState <= 4 || loadingStep > 0) {
                        if (loadingStep % 2 == 0) {
                            drawAnimation(7, 3, Actor.chargeTime,
                                    offx1, offy1 - 50, 0, 0);
                        }
                        if (withClip && loadingStep > 0) {
                            --loadingStep;
                            dirtyFlags = 15;
                        }
                    } else if (Actor.showHit) {
                        drawAnimation(21, Actor.hitStrong ? 22 : 11,
                                gameTimeMs, offx1, offy1 - 50, 0, 0);
                        Actor.showHit = false;
                        Actor.hitStrong = false;
                    } else if (Actor.showMiss) {
                        if (Actor.direction == -1) {
                            drawAnimation(21, 22,
                                    gameTimeMs, offx1, offy1 - 50, 0, 0);
                        } else {
                            drawAnimation(21, 11,
                                    gameTimeMs, offx1 + (facingRight ? 32 : -32),
                                    offy1 - 40, 0, 0);
                        }

                        Actor.showMiss = false;
                    }

                    if (cursorIndex == 3 && units[activeIdx].hasBall) {
                        if (bank % 2 == 0) {
                            drawAnimation(21, aimFrame,
                                    stage, offx1, offy1 - 50, 0, 0);
                            if (aimFrame >= 15 && aimFrame <= 21) {
                                drawAnimation(21, 24,
                                        stage, offx1, offy1 - 50, 0, 0);
                            }

                        }
                        if (!isKeyHeld(256) && focusColumn == 0) {
                            if (stage > gateMinB[aimFrame - 15] && stage < gateMaxB[aimFrame - 15]) {
                                focusColumn = 1;
                                bank = 4;
                            } else {
                                focusColumn = 2;
                                bank = 4;
                            }
                        }
                        if (withClip) {
                            if (bank > 0) {
                                --bank;
                            }

                        }
                    }

                }
            }
            if (focusIdx != -1 && !units[focusIdx].isVisible()) {
                int offx = RandomUtil.toScreenX(units[focusIdx].posX);
                int offy = RandomUtil.toScreenY(units[focusIdx].posY);
                if (offx > 128) {
                    drawAnimation(21, 4, gameTimeMs, 128, offy - 20, 0, 1);
                } else if (offx < 0) {
                    drawAnimation(21, 4, gameTimeMs, 0, offy - 20, 0, 0);
                }
            }
        }
        if (moveLockCount >= 0) {
            drawBox(0, -1, counterL < 0 ? 0 : 128 - counterL, 0
                    , counterL < 0 ? -counterL : counterL, 160); // sides
            drawBox(0, -1, 0, counterM < 0 ? 0 : 160 - counterM
                    , 128, counterM < 0 ? -counterM : counterM); // top and bottom
        }
        if (!withClip) {
            return;
        }
        if (!cameraFrozen) {
            updateCursor();

            if (cursorIndex == 1 || cursorIndex == 2) {
                if (!isKeyHeld(256)) {
                    if (focusColumn == 0) {
                        if (stage > 0) {
                            --stage;
                        }

                        if (stage > gateMinA[aimFrame - 15] && stage < gateMaxA[aimFrame - 15]) {
                            focusColumn = 1;
                            bank = 4;
                        } else {
                            focusColumn = 2;
                            bank = 4;
                        }
                    }

                    Actor.hintState = -1;
                }
                if (isKeyHeld(256)) {
                    if (focusColumn == 0) {
                        ++stage;
                        if (stage > gateMinA[aimFrame - 15] && stage < gateMaxA[aimFrame - 15]) {
                            Actor.hintState = 2;
                        } else {
                            Actor.hintState = 1;
                        }
                    }

                    if (stage >= 16) {
                        Actor.hintState = -1;
                        focusColumn = 2;
                        bank = 4;
                        stage = 15;
                    }
                }
                if (bank > 0) {
                    --bank;
                }

            }
            if (dribbleY != 0 && dribbleY == 4) {
                drawHeader();
            }
            drawOverlays(false);

        }

        if (withClip && dirtyFlag) {
            drawAnimation(21, 23, gameTimeMs, 5, 155, 0, 0);
        }

    }

    private static void paintActors(boolean withClip) {
        boolean condition = Actor.hintState != 4 && gameMode == 8 && Actor.matchPhase % 5 == 1 && (units[0].state == 101 || units[0].state == 102 && !gameState.isFinished());

        if ((gameMode & 56) == 0) {
            clipTo(graphics, 0, 16, 128, 16 + 128);
        }

        int i1;
        int savedAnim;
        int savedFrame;
        for (i1 = 0; i1 < channelVolumesA.length; ++i1) {
            if (channelVolumesA[i1] >= 10) {

                if (channelVolumesA[i1] < 12) { //10 or 11
                    cardSlots[channelVolumesA[i1] - 10].draw(graphics, withClip);
                    if (cardSlots[channelVolumesA[i1] - 10].isVisible()) {

                        savedAnim = cardSlots[channelVolumesA[i1] - 10].animId;
                        savedFrame = cardSlots[channelVolumesA[i1] - 10].frameIndex;
                        cardSlots[channelVolumesA[i1] - 10].animId = channelVolumesA[i1]
                                - 10 == 0 ? 28 : 27;
                        cardSlots[channelVolumesA[i1] - 10].frameIndex = 0;
                        cardSlots[channelVolumesA[i1] - 10].draw(graphics, false);
                        cardSlots[channelVolumesA[i1] - 10].animId = savedAnim;
                        cardSlots[channelVolumesA[i1] - 10].frameIndex = savedFrame;

                        int xoff = sprites[cardSlots[channelVolumesA[i1] - 10].spriteId].pivotX >> 8;
                        int yoff = sprites[cardSlots[channelVolumesA[i1] - 10].spriteId].pivotY >> 8;
                        int saved = 13056;
                        int pos
                                = (saved - cardSlots[channelVolumesA[i1] - 10].posZ)
                                >> 8;
                        if (flags[2] == 0) {

                            if (!cameraFrozen && gameMode <= 4)
                            {
                                textWidth(animFrame + "",
                                        RandomUtil.toScreenX(
                                                cardSlots[channelVolumesA[i1]
                                                        - 10].posX) + 2
                                                + xoff,
                                        RandomUtil.toScreenY(
                                                cardSlots[channelVolumesA[i1]
                                                        - 10].posY)
                                                - 50 + yoff + pos,
                                        24592);

                                if (coinsLeft > 0) {
                                    sprites[8].paint(graphics, 29, 0,
                                            RandomUtil.toScreenX(cardSlots[channelVolumesA[i1] - 10].posX) + 2 + xoff + (channelVolumesA[i1] - 10 == 0 ? 30 : -30),
                                            RandomUtil.toScreenY(cardSlots[channelVolumesA[i1] - 10].posY) - 50 + yoff + pos + 10,
                                            cardSlots[channelVolumesA[i1] - 10].flip,
                                            0, 0, 0, -1);
                                    --coinsLeft;
                                }

                            } else {
                                textWidth("--",
                                        RandomUtil.toScreenX(
                                                cardSlots[channelVolumesA[i1]
                                                        - 10].posX) + 2 + xoff,
                                        RandomUtil.toScreenY(cardSlots[channelVolumesA[i1] - 10].posY) - 50 + yoff + pos,
                                        24592);
                            }

                        }
                    }
                } else {
                    gameState.drawLayer(graphics, withClip);
                }
            }
        }

        drawOverlays(true);

        for (i1 = 0; i1 < channelVolumesA.length; ++i1) {
            if (condition) {
                Actor.hintState = 4;
            }

            if (channelVolumesA[i1] < 10) {
                units[channelVolumesA[i1]].draw(graphics, withClip);
            }

            if (condition) {
                Actor.hintState = -1;
            }
        }

        clipTo(graphics, 0, 0, 128, 160);
    }

    private static void paintResults() {
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        int m1 = 5;
        int count = 0;
        if (units[0].state != 113) {
            sprites[20].paintFrame(graphics, 28, 10, 80, 0, 0, 0, 0, -1);

            int meterFrame
                    = Actor.meterLevel >= 26 ? (gameTimeMs % 2L == 0L ? 30 : 31) : 29;

            clipTo(graphics, 0, 80 - Actor.meterLevel, 128, Actor.meterLevel);

            sprites[20].paintFrame(graphics, meterFrame, 10, 80, 0, 0, 0, 0, -1);

            clipTo(graphics, 0, 0, 128, 160);

            sprites[20].paintFrame(graphics, 32, 10, 80, 0, 0, 0, 0, -1);

            if (units[0].state == 115) {
                beginDialog(33, true);
            } else if (units[0].state == 116) {
                setupDialog(-1, 21, 0);
                drawTextAt(strings[345],
                        21, 1, false);
                graphics.setColor(0);
                clipTo(graphics, 0, 148, 128, 160 - 148);
                fillRectangle(0, 148, 128, 160 - 148);
                drawSoftKeys(33, 4);
            }

            flag3 = true;
            m1 = 0;
            count = 4;
        }

        if (blockFlag != 0) {
            return;
        }

        if (units[m1].mode != 33
                || units[m1].state != 114 && units[m1].state != 109 && units[m1].state != 110) {
            if (!flag3 && (units[5].mode != 33 || units[5].state != 111)) {
                sprites[23].paintFrame(graphics, 1, 64, 0, 0, 0, 0, 0, -1);
            }
        } else {
            int firstLength = sprites[20].animationLength(count + 3);
            int secondLength = sprites[20].animationLength(count + 6);
            int wrapped = flag3 ? 1 : 0;
            if (units[m1].timer < firstLength) {
                drawResultFrame(count + 3, units[m1].timer, 50, wrapped);
            } else if (units[m1].timer < firstLength + 20) {
                drawResultFrame(units[m1].timer % 4 < 2 ? count + 5 : count + 4, 0, 50, wrapped);
                flag1 = flag3;
                flag2 = !flag1;
            } else if (units[m1].timer < firstLength + 20 + secondLength) {
                drawResultFrame(count + 6, units[m1].timer - firstLength - 20, 50, wrapped);
            } else if (!flag3) {
                sprites[23].paintFrame(graphics, 1, 64, 0, 0, 0, 0, 0, -1);
            }
        }

        animDelay = 45;
        flagEd = true;
        if (flag1) {
            drawTextAt(
                    "" + Actor.scores[0],
                    50, 4, false);
            drawTextAt(textA[homePlayerIndex],
                    50, 2, false);
        }

        if (flag2) {
            drawTextAt(
                    "" + Actor.scores[1],
                    50, 5, false);
            drawTextAt(textA[awayPlayerIndex],
                    50, 3, false);
        }

        if (flag1 || flag2) {
            ++frameTicks;
        }

        flagEd = false;

        if (flag3 && counter == -1 && (menuSel == -1 || menuSel == 7 || menuSel == 8) && units[0].mode == 33 && units[0].state != 110 && units[0].state != 116 && (units[0].state != 112 || units[0].timer != 90)) {

            drawResultFrame(-1, -1, 50, 6);
            animDelay = 45;
            flagEd = true;

            drawTextAt(textA[homePlayerIndex],
                    50, 7, false);

            drawTextAt(textA[awayPlayerIndex],
                    50, 8, false);

            flagEd = false;
            ++frameTicks;
            int round = 0;
            while (round < 5) {
                if (!Actor.altMode) {
                    drawTextAt("" + (round + 1),
                            50, 9 + round, false);

                }
                if (Actor.scores[round + 2] != 0) {
                    drawTextAt(
                            "" + Actor.scores[round + 2],
                            50, 14 + round, Actor.scores[round + 2]
                            > Actor.scores[round + 7]);

                }

                if (Actor.scores[round + 7] != 0) {
                    drawTextAt(
                            "" + Actor.scores[round + 7],
                            50, 19 + round, Actor.scores[round + 7]
                            > Actor.scores[round + 2]);

                    if (Actor.altMode) {
                        drawTextAt("e",
                                50, 9 + round, false);
                    }

                }

                ++round;
            }
            drawTextAt(
                    "" + Actor.scores[0],
                    50, 24, Actor.scores[0]
                            > Actor.scores[1]);

            drawTextAt(
                    "" + Actor.scores[1],
                    50, 25, Actor.scores[1]
                            > Actor.scores[0]);

        }
        clipTo(graphics, 0, 0, 128, 160);
    }

    private static void enqueueCell(
            int c, int row, int col, int destX, int destY) {

        // find the first free five-entry record
        int i1;
        for (i1 = 0; offsetTable
                [i1 * 5] != 0; ++i1) {
        }

        offsetTable[i1 * 5] = (
                byte) c;
        offsetTable[i1 * 5
                + 1] = (byte) row;
        offsetTable[i1 * 5
                + 2] = (byte) col;
        offsetTable[i1 * 5
                + 3] = (byte) destX;
        offsetTable[i1 * 5
                + 4] = (byte) destY;

    }

}
