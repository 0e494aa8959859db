/*
 * Runs the match and season logic through static methods that share all their state in GameState
 * and GameData. Match events are queued by enqueueEvent with a tick countdown, released by
 * processEvents and handled by dispatchEvent, which moves the ball, swaps player roles between
 * attack and defence, rebuilds slot layouts and often dispatches further events itself.
 * updateScene plays the match intro and the fade transitions whose last frame queues the next
 * event, while updateCamera follows the ball and records or replays camera positions. The
 * remaining methods draw tiles and wrapped text, read chunked resources, and run the calendar,
 * standings, roster and playoff screens from key masks.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static methods; every value they read or write lives in static fields of GameState
 * and GameData, so each change is seen by all other methods at once and the order of calls
 * matters.
 */
public final class GameLogic {

    /**
     * Does nothing while noticeLevel is negative; otherwise updates screen 54 and, unless hideText
     * is set, draws one text entry into its element 2.
     */
    static void drawScoreMessage() {
        if (GameState.noticeLevel >= 0) {
            SeasonScreen.updateSeason(54, true);
            if (!GameState.hideText) {
                // The entry depends on noticeLevel: below 10 gives texts[357], 10 to 29 gives
                // texts[358], and 30 or more keeps index 0. For example a level of 15 shows entry
                // 358.
                int textIndex = 0;
                if (GameState.noticeLevel < 10) {
                    textIndex = 357;
                } else if (GameState.noticeLevel < 30) {
                    textIndex = 358;
                }
                SeasonScreen.drawStringAt(GameState.texts[textIndex], 54, 2, false);
            }
        }
    }

    /**
     * Changes the match state under two locks. A request of -1 is always stored, and it alone
     * leaves stateTimer unchanged. Once the state is 7 or 8, which case 27 of dispatchEvent sets
     * at the final result, every other request is dropped.
     */
    public static void setState(int state) {
        if (state == -1) {
            GameState.state = state;
        } else if (GameState.state != 7 && GameState.state != 8) {
            // While stoppage is 9, set by case 32 of dispatchEvent at the end of a period, only
            // the result states 7 and 8 get through.
            if (GameState.stoppage == 9 && state != 7 && state != 8) {
                return;
            }

            GameState.state = state;
            // Every accepted change restarts stateTimer from zero so the new state's timing starts
            // fresh.
            GameState.stateTimer = 0;
        }
    }

    /**
     * Adds change to one side's gauge, kept within 0 to 100. Index 0 and players 0 to 4 belong to
     * teamA, index 1 and players 5 to 9 to the other side. Nothing happens unless gauges are
     * enabled and the screen is 5.
     */
    static void adjustGauge(boolean teamA, int change) {
        if (!GameState.gaugeEnabled) {
            return;
        }

        if (GameState.screen != 5) {
            return;
        }

        // A drop is ignored while the clock is stopped; gains apply at any time.
        if (GameState.clockRunning || change >= 0) {
            int idx = (teamA) ? 0 : 1;
            int firstPlayer = (teamA) ? 0 : 5;
            int lastPlayer = (teamA) ? 4 : 9;
            // Before the gauge is full, gains and losses both apply and the value is clamped.
            // Reaching 100 latches gaugeFull and each of the side's five players runs refreshStats
            // at that moment.
            if (!GameState.gaugeFull[idx]) {
                GameState.gauge[idx] += change;
                if (GameState.gauge[idx] >= 100) {
                    GameState.gauge[idx] = 100;
                    GameState.gaugeFull[idx] = true;
                    for (int i = firstPlayer; i <= lastPlayer; i++) {
                        GameState.players[i].refreshStats();
                    }
                } else if (GameState.gauge[idx] < 0) {
                    GameState.gauge[idx] = 0;
                }
            } else if (change < 0) {
                GameState.gauge[idx] += change;
                if (GameState.gauge[idx] < 0) {
                    GameState.gauge[idx] = 0;
                    GameState.gaugeFull[idx] = false;
                    for (int i = firstPlayer; i <= lastPlayer; i++) {
                        GameState.players[i].refreshStats();
                    }
                }
            }
        }
    }

    /**
     * Switches mode and zeroes its timer, step, counter and value. Mode 0 leaves modeDuration
     * untouched; dispatchEvent calls this with 0 in cases 3, 27, 30 and 32 whenever play stops.
     */
    static void setShotMeter(int mode) {
        GameState.mode = mode;
        GameState.modeTimer = 0;
        GameState.modeStep = 0;
        GameState.modeCounter = 0;
        GameState.modeValue = 0;
        if (GameState.mode != 0) {
            // Mode 3 lasts 21 in game type 64; otherwise 15 when kickoffStage is 1 and
            // kickoffReady is set, and 17 in every other case. Any other non-zero mode lasts 15
            // plus modeOffset.
            if (GameState.mode == 3) {
                if (GameState.gameType == 64) {
                    GameState.modeDuration = 21;
                } else {
                    GameState.modeDuration = (GameData.kickoffStage == 1) && (GameState.kickoffReady) ? 15 : 17;
                }
            } else {
                GameState.modeDuration = 15 + GameState.modeOffset;
            }
        }
    }

    /**
     * Runs one frame of the mode-select screen: mask 1048576 (key code -7 in keyToMask) leaves for
     * screen 19, the confirm mask starts a game set-up, and any other frame lets
     * SeasonScreen.updateScreen handle input.
     */
    static void updateModeSelect() {
        SeasonScreen.updateSeason(53, true);
        if (isKeyPressed(1048576)) {
            SeasonScreen.setScreen(19, 0);
        } else if (isKeyPressed(2105360)) {
            GameState.cursor = -1;
            // This default applies to every selection; selections 0 and 1 then set their own
            // values, and any other selection keeps 16.
            GameState.gameType = (GameState.selection == 0) ? 32 : 16;
            // Selection 0 pits team 0 against team 1 with the user at home.
            if (GameState.selection == 0) {
                GameState.gameType = 32;
                GameState.userTeam = 0;
                GameState.opponentTeam = 1;
                GameState.userHome = true;
            } else if (GameState.selection == 1) {
                GameState.gameType = 16;
                GameState.phase = 13;
                GameState.pickedPlayer = GameScreen.randomPlayer(1);
                GameState.userTeam = GameScreen.teamOf(GameState.pickedPlayer);
                do {
                    GameState.opponentTeam = Actor.randomRange(0, 30);
                } while (GameState.userTeam == GameState.opponentTeam);
                GameState.userHome = true;
            }
            // Both selections then continue to screen 25.
            SeasonScreen.setScreen(25, 0);
        } else {
            SeasonScreen.updateScreen();
        }
    }

    /**
     * Enters a phase: frameCounter restarts and phaseDone is cleared, then up to three refreshes
     * apply. refreshAll marks every player and the ball dirty, refreshTarget marks player actorIdx
     * dirty and resets its animation, refreshOthers does the same for every player except
     * actorIdx. Phases 2, 3, 5, 6, 12 and 14 index players with actorIdx, so there it must be 0 to
     * 9; phases 4, 7 and 11 only compare with it.
     */
    static void setPhase(int phase, int actorIdx) {
        GameState.frameCounter = 0;
        GameState.phase = phase;
        GameState.phaseDone = false;
        boolean refreshTarget = false;
        boolean refreshAll = false;
        boolean refreshOthers = false;
        if (GameState.phase == 1) {
            refreshAll = true;
        } else if (GameState.phase == 2) {
            refreshTarget = true;
            // Phase 2 clears bits 0 and 1 of controlFlags.
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFFE;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFFD;
        } else if (GameState.phase == 3) {
            refreshTarget = true;
            // Phase 3 replaces all flags with bit 0 alone.
            GameData.controlFlags = 0;
            GameData.controlFlags = GameData.controlFlags | 1;
        } else if (GameState.phase == 4) {
            refreshOthers = true;
            // Phase 4 clears bit 0, sets bit 1 and clears bits 3 and 5.
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFFE;
            GameData.controlFlags = GameData.controlFlags | 2;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFF7;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFDF;
        } else if (GameState.phase == 5) {
            refreshTarget = true;
            // Phase 5 sets bit 3, which phases 4 and 6 clear again.
            GameData.controlFlags = GameData.controlFlags | 8;
        } else if (GameState.phase == 6) {
            GameState.players[actorIdx].dirty = true;
            refreshOthers = true;
            // Phase 6 sets bit 5 and clears bit 3; phase 7 clears bit 5 again.
            GameData.controlFlags = GameData.controlFlags | 32;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFF7;
        } else if (GameState.phase == 7) {
            refreshOthers = true;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFDF;
        } else if (GameState.phase == 9) {
            refreshAll = true;
            GameState.players[5].resetState();
        } else if (GameState.phase == 10) {
        } else if (GameState.phase == 11) {
            // Phase 11 puts player 0 into animation 185 facing its current way, makes player 0 the
            // selected player and drops any charge in progress.
            GameState.players[0].setAnimation(185, GameState.players[0].facing);
            GameData.selectedPlayer = 0;
            GameData.chargeTime = 0;
            GameData.charging = false;
            GameData.controlFlags = GameData.controlFlags & 0xFFFFFFFE;
            refreshOthers = true;
        } else if (GameState.phase == 12) {
            refreshTarget = true;
            refreshOthers = true;
        } else if (GameState.phase == 14) {
            refreshTarget = true;
        }
        if (refreshAll) {
            for (int i = 0; i <= 9; i++) {
                GameState.players[i].dirty = true;
            }
            GameState.ball.dirty = true;
        }
        if (refreshTarget) {
            GameState.players[actorIdx].dirty = true;
            // The reset animation is 1 when the player holds the ball and 0 otherwise.
            GameState.players[actorIdx].setAnimation((GameState.players[actorIdx].hasBall) ? 1 : 0, GameState.players[actorIdx].facing);
        }
        if (refreshOthers) {
            for (int i = 0; i <= 9; i++) {
                if (i != actorIdx) {
                    GameState.players[i].dirty = true;
                    GameState.players[i].setAnimation((GameState.players[i].hasBall) ? 1 : 0, GameState.players[i].facing);
                }
            }
        }
    }

    /**
     * Draws dialog dialogId in panel 21 and reports whether the player confirmed on the last page.
     * The text is drawn while frameCounter reads 5 less than its real value, and only once that
     * reduced value is above zero, so nothing shows during the first five frames after
     * resetDialog; the real value is put back right after.
     */
    static boolean handleDialog(int dialogId) {
        int tmp = GameState.frameCounter;

        if ((GameState.frameCounter -= 5) > 0) {
            SeasonScreen.drawPartFrame(-1, 21, 2);

            if (!GameState.hideText) {
                // pagedText is on just for this draw; drawText reads it to start at textStart,
                // stop after six lines, store the next page start in textNext and set textFinished
                // once the end of the string is reached.
                GameState.pagedText = true;
                // A dialogId of -1 passes null instead of a dialog string.
                SeasonScreen.drawStringAt(((dialogId == -1) ? null : GameScreen.getDialogText(dialogId)), 21, 3, false);
                GameState.pagedText = false;
            }
        }
        GameState.frameCounter = tmp;

        SeasonScreen.updateSeason(21, true);
        boolean accepted = false;
        // 8208 is the union of the masks for key code -5 and '5'. On the last page it accepts; on
        // an earlier page it only moves textStart on, so the next call draws the following six
        // lines.
        if (isKeyPressed(8208)) {
            if (GameState.textFinished) {
                accepted = true;
            } else {
                GameState.textStart = GameState.textNext;
            }
        }
        return accepted;
    }

    /**
     * Rewinds the paging fields that drawText and handleDialog share and restarts handleDialog's
     * five-frame delay; call it before showing a new dialog.
     */
    static void resetDialog() {
        GameState.textStart = 0;
        GameState.textNext = 0;
        GameState.textFinished = false;
        GameState.frameCounter = 0;
    }

    /**
     * Starts a scene with its timer at zero and sceneDone cleared. Scenes 2, 5 and 6 also call
     * playMusic(-1, false), except in game types 8 and 16.
     */
    static void setScene(int scene) {
        GameState.scene = scene;
        GameState.sceneTimer = 0;
        GameState.sceneDone = false;
        if ((scene != 4) && (scene == 6 || scene == 2 || scene == 5)) {
            if ((GameState.gameType != 8) && (GameState.gameType != 16)) {
                ScreenFlow.playMusic(-1, false);
            }
        }

        if (GameState.scene == 6 || GameState.scene == 8) {
            if (GameState.saveData[2] == 1) {
                Actor.randomRange(0, 100);
            } else {
                Actor.randomRange(0, 100);
            }
        }
    }

    /**
     * Advances the active scene by one frame. Scene 0 is idle. Scene 4 is the match intro, run in
     * three steps by introStep and introTimer. Every other scene is a nine-frame fade of white
     * fills and coloured strips, whose last frame runs the scene's follow-up action and returns to
     * scene 0.
     */
    static void updateScene() {
        if (GameState.scene == 0) {
            return;
        }

        if (GameState.scene == 4) {
            // The intro music is requested on every frame of scene 4.
            ScreenFlow.playMusic(4, true);
            // Key code -7 skips the rest of the intro, but not during the opening animation of
            // step 0.
            if (isKeyPressed(1048576)) {
                if (GameState.introStep != 0) {
                    ScreenFlow.stopMusic();
                    setScene(5);
                }
            }
            // Step 0 plays sprite 35: for introTimer 0 to 16 animations 0 and 1 are drawn with the
            // tick held at 6 once the timer passes 7, and for 17 to 24 animation 2 plays with
            // ticks 0 to 7.
            if (GameState.introStep == 0) {
                if (GameState.introTimer < 17) {
                    int animID = GameState.introTimer;
                    if (GameState.introTimer > 7) {
                        animID = 6;
                    }

                    drawAnimFrame(35, 0, animID, 120, 160, 0, 0);
                    drawAnimFrame(35, 1, animID, 120, 160, 0, 0);
                } else if (GameState.introTimer < 25) {
                    drawAnimFrame(35, 2, GameState.introTimer - 17, 120, 160, 0, 0);
                } else if (GameState.introTimer < 33) {
                    drawFramedRect(0, 0, 0, 240, 320);
                } else {
                    drawFramedRect(0, 0, 0, 240, 320);

                    GameState.introTimer = -1;
                    GameState.introStep++;
                }
                // After the frame drawn at 24 the timer reaches 25 here, so it is set to -1 and
                // the step advances; step 1 does not use the timer.
                GameState.introTimer++;

                if (GameState.introTimer == 25) {
                    GameState.introTimer = -1;
                    GameState.introStep++;
                }
            } else if (GameState.introStep == 1) {
                // Step 1 walks all ten players toward targetX and targetY; a non-zero result from
                // moveTowards counts as still moving. A player that has arrived gets a random
                // animation from 195 on unless it already plays one from 195 to 198.
                boolean allArrived = true;
                for (int i = 0; i < 10; i++) {
                    if (GameState.players[i].moveTowards(GameState.players[i].targetX, GameState.players[i].targetY, GameState.players[i].speed, 1) != 0) {
                        allArrived = false;
                    } else if (GameState.players[i].animation < 195 || GameState.players[i].animation > 198) {
                        GameState.players[i].setAnimation(195 + Actor.randomRange(0, 4), GameState.players[i].facing);
                    }
                }
                // When all ten have arrived, step 2 starts with introTimer at 23, so the first
                // caption shows for 23 frames without a glide.
                if (allArrived) {
                    GameState.introStep++;
                    GameState.introTimer = 23;
                }
                // Fills the 34-pixel band at y 286 black (fill 0, border -1 meaning none) under
                // the caption line.
                fillFrame(0, -1, 0, 286, 240, 34);
            } else if (GameState.introStep == 2) {
                fillFrame(0, -1, 0, 286, 240, 34);

                if (GameState.scene == 4) {

                    // Each player gets 32 frames: introTimer 32 down to 24 glides the intro actor
                    // to that player's position, 23 down to 1 shows the name. At 0 or below the
                    // timer reloads and introPlayer advances.
                    if (GameState.introTimer <= 0) {
                        boolean nextCam = false;
                        GameState.introTimer = 32;

                        // With userHome the order runs 0 to 4, then a pan and (4 + 1) % 10 = 5,
                        // then 5 to 9 and finally 10. Otherwise 9 leads to a pan and (9 + 1) % 10
                        // = 0, and 4 jumps straight to 10.
                        if (GameState.userHome) {
                            if (GameState.introPlayer == 4) {
                                nextCam = true;
                            } else {
                                GameState.introPlayer++;
                            }
                        } else {
                            if (GameState.introPlayer == 9) {
                                nextCam = true;
                            } else if (GameState.introPlayer == 4) {
                                GameState.introPlayer = 10;
                            } else {
                                GameState.introPlayer++;
                            }
                        }
                        if (nextCam) {
                            GameState.introPanning = true;

                            GameState.introPlayer = (GameState.introPlayer + 1) % 10;
                            GameState.introTimer = 32;
                        }
                    }
                    // introPlayer 10 means every player has been shown.
                    if (GameState.introPlayer < 10) {
                        if (GameState.introTimer < 24 && GameState.introTimer >= 0) {
                            // The name index is a big-endian short read from the roster bytes at
                            // offset 12 + 2 * nameIndex, the first roster for players 0 to 4 and
                            // the second for 5 to 9.
                            drawString(GameState.playerNames[readUnsignedShort(GameState.teamRosters[(GameState.introPlayer < 5) ? 0 : 1], 12 + (GameState.players[GameState.introPlayer].nameIndex << 1))], 120, 291, 4112);
                        } else {
                            // introPositions holds x,y pairs in home order, so for an away user
                            // the halves of the index swap: player 2 reads pair 7 and player 7
                            // pair 2. The glide argument goes from 8 at timer 32 down to 0 at 24.
                            int id = GameState.introPlayer;
                            if (!GameState.userHome) {
                                id = (GameState.introPlayer > 4) ? GameState.introPlayer - 5 : GameState.introPlayer + 5;
                            }
                            GameState.introActor.glideTo(GameState.introPositions[id << 1], GameState.introPositions[(id << 1) + 1], GameState.introTimer - 24);
                        }
                        // Clips drawing to a 40-pixel column centred on the intro actor, reaching
                        // 320 pixels above it and 10 below.
                        setClip(GameState.graphics, Actor.toScreenX(GameState.introActor.posX) - 20, Actor.toScreenY(GameState.introActor.posY) - 320, 40, 330);

                        if (GameState.introTimer > 24) {
                            if ((GameState.introPlayer == 3) || (GameState.introPlayer == 5) || (GameState.introPlayer == 8)) {
                                setClip(GameState.graphics, Actor.toScreenX(GameState.introActor.posX) - 20, Actor.toScreenY(GameState.introActor.posY) - 320, 40, 320);
                            }
                        }
                    } else {
                        // Once all players are done, the intro ends when the timer falls below 24:
                        // music stops and scene 5 takes over.
                        if (GameState.introTimer < 24) {
                            ScreenFlow.stopMusic();
                            setScene(5);
                        }
                    }
                    // While panning, cameraX rises 20 per frame until it reaches 360; from 0 that
                    // takes 18 frames.
                    if (GameState.introPanning && GameState.cameraX <= 360 && (GameState.cameraX += 20) >= 360) {
                        GameState.introPanning = false;
                    }

                    GameState.introTimer--;
                }
            }
            // Restores the full-screen clip after the column clips set above.
            setClip(GameState.graphics, 0, 0, 240, 320);

            if (GameState.introStep != 0) {
                SeasonScreen.drawPart(30, 3);
            }
        } else {
            // The timer is increased before use, so the fade draws frames 1 to 9.
            GameState.sceneTimer++;
            if (GameState.sceneTimer <= 9) {
                int stripCount = Palette.fadeColors.length;
                int stripX;
                // Frame 1 paints two 56-pixel white bands at the screen edges and 6 strips from x
                // 56 inward; frames 2 to 4 and 7 to 8 paint the whole screen white with 6 strips
                // from x 216; frames 5 and 6 use every fade colour from x 160; frame 9 is plain
                // white.
                if (GameState.sceneTimer == 1) {
                    stripCount = 6;
                    stripX = 56;
                } else if (GameState.sceneTimer <= 4) {
                    stripCount = 6;
                    stripX = 216;
                } else if (GameState.sceneTimer <= 6) {
                    stripX = 160;
                } else if (GameState.sceneTimer <= 8) {
                    stripCount = 6;
                    stripX = 216;
                } else {
                    stripCount = 0;
                    stripX = 0;
                }
                GameState.graphics.setColor(0xFFFFFF);
                if (GameState.sceneTimer != 1) {
                    fillRect(0, 0, 240, 320);
                } else {
                    fillRect(0, 0, stripX, 320);
                    fillRect(240 - stripX, 0, stripX, 320);
                }
                // Strip i is 4 pixels wide at stripX + 4i and mirrored across the 240-pixel width:
                // in frame 1 strip 0 covers x 56 to 59 and 180 to 183, strip 5 covers x 76 to 79
                // and 160 to 163.
                for (int i = 0; i < stripCount; i++) {
                    int stripPos = stripX + (i << 2);
                    GameState.graphics.setColor(Palette.fadeColors[i]);
                    fillRect(stripPos, 0, 4, 320);
                    fillRect(240 - stripPos - 4, 0, 4, 320);
                }
            }
            // The follow-up action runs once, on the frame that paints the plain white screen.
            if (GameState.sceneTimer == 9) {

                if (GameState.scene == 3) {
                    // Scene 3: if the stoppage player's role sits in the low 16 bits,
                    // attackingRight becomes the opposite of that player's attacksRight and the
                    // player gets event 12 before event 10.
                    if ((GameState.players[GameState.stoppagePlayer].role & 0x0000FFFF) != 0) {
                        GameState.attackingRight = !GameState.players[GameState.stoppagePlayer].attacksRight;
                        GameState.players[GameState.stoppagePlayer].queueEvent(12, 1);
                    }
                    GameState.players[GameState.stoppagePlayer].queueEvent(10, 1);
                } else if (GameState.scene == 1) {
                    // Scene 1 sets returnMode 1 and opens screen 31; scene 7 opens screen 7 with a
                    // pending resume and redraw.
                    GameState.returnMode = 1;

                    SeasonScreen.setScreen(31, 0);
                } else if (GameState.scene == 7) {
                    SeasonScreen.setScreen(7, 0);
                    GameState.resumePending = true;
                    GameState.resumeRedraw = true;
                } else if (GameState.scene == 2) {
                    GameState.ball.queueEvent(31, 1);
                } else if (GameState.scene == 5) {
                    GameScreen.releaseSprite(35);
                    GameState.matchRunning = false;
                    if ((GameState.gameType != 8) && (GameState.gameType != 16)) {
                        GameScreen.restoreScreen();
                    }
                    resetDialog();
                } else if (GameState.scene == 6) {
                    GameState.ball.queueEvent(17, 1);
                } else if (GameState.scene == 8) {
                    // Scenes 8 and 9 queue the event that case 33 or 35 of dispatchEvent deferred,
                    // with countdown 2 so processEvents dispatches it on its second call, then
                    // forget the player.
                    enqueueEvent(GameState.pendingPlayer, 6, 2);
                    GameState.pendingPlayer = -1;
                } else if (GameState.scene == 9) {
                    enqueueEvent(GameState.pendingPlayer, 3, 2);
                    GameState.pendingPlayer = -1;
                }

                // Clearing scene to 0 makes later calls return at once; sceneDone and redraw bit
                // 16 tell other code the transition has ended.
                GameState.scene = 0;
                GameState.sceneDone = true;
                GameState.redrawFlags |= 16;
            }
        }
    }

    /**
     * Rewinds the replay ring and allocates new buffers, dropping any recorded frames. The camera
     * buffer holds an x,y pair for each of 130 frames, the ring size that case 17 of dispatchEvent
     * wraps with.
     */
    static void resetReplayBuffers() {
        GameState.replayHead = 0;
        GameState.replayFrame = 0;
        GameState.replayActors = new short[6500];
        GameState.replayBall = new short[780];
        GameState.replayCamera = new short[260];
    }

    /**
     * Draws the frame of an animation shown at a given tick and returns its index, or -1 when the
     * sprite is not loaded. The tick wraps by the animation length, so that length must not be
     * zero.
     */
    public static int drawAnimFrame(int spriteIndex, int anim, long ticks, int posX, int posY, int layer, int flags) {
        if (GameState.sprites[spriteIndex] != null) {
            int time = (int) (ticks % GameState.sprites[spriteIndex].animLength(anim));
            Sprite sprite = GameState.sprites[spriteIndex];
            // Frame counts are read as unsigned bytes. With frame durations 2, 3 and 4 (length 9)
            // and ticks 11, time is 2; frame 0 covers 0 to 1 and frame 1 covers 2 to 4, so frame 1
            // is drawn.
            int frame = 0;
            // advance until the frame whose time window contains the current time
            for (int start = 0; frame < (sprite.frameCounts[anim] & 0xff)
                    && (time < start || time >= start + sprite.frameDuration(anim, frame)); start += sprite.frameDuration(anim, frame), frame++) {
            }

            GameState.sprites[spriteIndex].drawFrame(GameState.graphics, anim, frame, posX, posY, flags, 0, 0, layer, -1);

            return frame;
        }
        return -1;
    }

    /**
     * Fills drawOrder with entity indices sorted by ascending posY. Indices 0 to 9 are players, 10
     * and 11 the goals, and any index from 12 up uses the ball.
     */
    public static void sortByY() {
        for (int i = 0; i < GameState.drawOrder.length; i++) {
            GameState.drawOrder[i] = i;
            GameState.drawDepth[i] = (i < 10) ? GameState.players[i].posY : ((i < 12) ? GameState.goals[i - 10].posY : GameState.ball.posY);
        }
        // For each position i the scan swaps in every later entry whose depth is at most the
        // current one, so position i ends with the smallest remaining depth. Equal depths also
        // swap, so the order among ties is not kept.
        for (int i = 0; i < GameState.drawOrder.length - 1; i++) {
            int tmpY = GameState.drawDepth[GameState.drawOrder[i]];
            for (int j = i + 1; j < GameState.drawOrder.length; j++) {
                if (tmpY >= GameState.drawDepth[GameState.drawOrder[j]]) {
                    GameState.swapTemp = GameState.drawOrder[i];
                    GameState.drawOrder[i] = GameState.drawOrder[j];
                    GameState.drawOrder[j] = GameState.swapTemp;

                    tmpY = GameState.drawDepth[GameState.drawOrder[i]];
                }
            }
        }
    }

    /**
     * Stores an event in the first free three-byte slot (player, message, countdown) from slot
     * eventCount on; a slot is busy while its countdown is above zero. eventCount moves past each
     * busy slot found, so later calls in the same tick start where this search stopped. Player and
     * message are cast to byte, and processEvents reads only slots 0 to 14.
     */
    public static void enqueueEvent(int player, int msgID, int countdown) {
        int queWritePos = GameState.eventCount * 3;
        while (GameState.eventQueue[queWritePos + 2] > 0) {
            queWritePos += 3;

            GameState.eventCount++;
        }
        GameState.eventQueue[queWritePos] = (byte) player;
        GameState.eventQueue[queWritePos + 1] = (byte) msgID;
        GameState.eventQueue[queWritePos + 2] = (byte) countdown;
    }

    /**
     * Runs once per tick over slots 0 to 14. A countdown of 1 fires the event and frees the slot;
     * larger ones count down, except during a replay, when pending events wait. A countdown of n
     * therefore fires on the n-th call.
     */
    public static void processEvents() {
        for (int i = 0; i < 15; i++) {
            int queReadPos = i * 3;
            if (GameState.eventQueue[queReadPos + 2] == 1) {
                // The slot is freed before dispatch, so the handler can reuse it; an event the
                // handler queues into a later slot with countdown 1 still fires in this same pass.
                GameState.eventQueue[queReadPos + 2] = 0;

                dispatchEvent(GameState.eventQueue[queReadPos], GameState.eventQueue[queReadPos + 1]);
            } else if (GameState.eventQueue[queReadPos + 2] > 1) {
                if (!GameState.replaying) {
                    GameState.eventQueue[queReadPos + 2]--;
                }
            }
        }
        // The next enqueueEvent search starts again from slot 0.
        GameState.eventCount = 0;
    }

    /**
     * Handles one match event for a player. Roles come in two halves: a value in the low 16 bits
     * marks the attacking side, the same value shifted left by 16 the defending side, and case 12
     * moves every player between halves. Several cases stop play, set the shot clock and call
     * other cases directly, so the order of those calls matters.
     */
    public static void dispatchEvent(int player, int msgID) {
        switch (msgID) {
            case 0:
                // Case 0: records the player's side as the kickoff team, stops every player not in
                // action 28, applies layout 0, freezes play and restarts replay recording from
                // frame 0.
                GameState.kickoffTeam = (GameState.players[player].teamA) ? 0 : 1;
                for (int i = 0; i < 10; i++) {
                    if (GameState.players[i].action != 28) {
                        GameState.players[i].setAction(0);
                    }
                    GameState.players[i].chaseTarget = -1;
                }
                applyLayout(0);

                GameState.playFrozen = true;
                GameState.recording = true;

                GameState.replayFrame = 0;
                GameState.replayHead = 0;
                return;
            case 1: {
                // Case 1: the player takes the ball. Any other holder loses it and reacts:
                // reaction 1 from action 25, otherwise action 0 and reaction 3 if it still had
                // holdTicks, else 2.
                int minutes = getTimeUnit(0);
                int seconds = getTimeUnit(1);

                for (int i = 0; i < 10; i++) {
                    if (i != player && GameState.players[i].hasBall) {
                        GameState.players[i].hasBall = false;
                        if (GameState.players[i].action == 25) {
                            GameState.players[i].startReaction(1);
                        } else {
                            GameState.players[i].setAction(0);
                            GameState.players[i].startReaction((GameState.players[i].holdTicks > 0) ? 3 : 2);
                        }
                    }
                }
                // Catching a loose ball costs 3 ticks of catchDelay.
                GameState.players[player].setStance(4);
                GameState.players[player].catchDelay = (GameState.ball.isLoose()) ? 3 : 0;
                // A thrown ball caught by a teammate of its holder starts a 10-tick assistTimer.
                if (GameState.ball.wasThrown() && (GameState.ball.holder != -1) && (GameState.players[GameState.ball.holder].teamA == GameState.players[player].teamA)) {
                    Ball.assistTimer = 10;
                }
                // Ball state goes to 0 then 1, the same pair every hand-over in this method uses.
                GameState.ball.setState(0);
                GameState.ball.setState(1);
                GameState.ball.lastHolder = player;
                GameState.ball.holder = player;

                GameState.players[player].hasBall = true;
                // The clock starts only when no foul is pending and time remains.
                if ((GameState.foulType == -1) && (GameState.matchTime > 0L)) {
                    GameState.clockStarted = true;
                    GameState.clockRunning = true;
                }
                GameState.attackingRight = GameState.players[player].attacksRight;

                // A catch by a defender swaps all roles through case 12 first, so the role changes
                // below already act on swapped values.
                if ((GameState.players[player].role & 0x0000FFFF) == 0) {
                    dispatchEvent(player, 12);
                    if (GameState.foulType == -1) {
                        // The shot clock becomes 24, or the remaining seconds when fewer than 24
                        // remain in the last minute: with 0:15 left it is 15, with 1:10 left it is
                        // 24. The reset is skipped while a foul is pending.
                        GameState.shotClockLimit = GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;

                        // inAttackHalf is true when the player is past x 92160, half of the 184320
                        // width that case 10 mirrors about, in its attack direction.
                        GameState.inAttackHalf = (GameState.players[player].attacksRight) ? (GameState.players[player].posX > 92160) : (GameState.players[player].posX < 92160);
                    }
                    // When the catcher is not on teamA, any player holding role 131072 is shifted
                    // to 262144 and the player that findNearest returns for the catcher takes
                    // 131072.
                    if (!GameState.players[player].teamA) {
                        for (int i = 0; i < 10; i++) {
                            if (GameState.players[i].role == 131072) {
                                GameState.players[i].setRole(GameState.players[i].role << 1);
                            }
                        }
                        GameState.players[GameState.players[player].findNearest(true, -1, true)].setRole(131072);
                    }
                }

                GameState.players[player].thinkDelay = -1;
                GameData.passCount = 0;

                // On teamA the previous role-2 teammate drops to role 4 and the catcher takes role
                // 2. Its action resets to 0 unless it is -1, 3, 4, 5, 11, 25, 27 or 28; then a
                // pass target is chosen and the catcher claims the slot of its current zone.
                if (GameState.players[player].teamA) {
                    for (int i = 0; i < 10; i++) {
                        if (GameState.players[i].teamA && GameState.players[i].role == 2) {
                            GameState.players[i].setRole(4);
                        }
                    }
                    GameState.players[player].setRole(2);

                    GameData.dribbleTicks = 0;

                    if ((GameState.players[player].action != -1) && (GameState.players[player].action != 4) && (GameState.players[player].action != 11) && (GameState.players[player].action != 5) && (GameState.players[player].action != 3) && (GameState.players[player].action != 27) && (GameState.players[player].action != 25) && (GameState.players[player].action != 28)) {
                        GameState.players[player].setAction(0);
                    }
                    GameState.players[player].passTarget = findTarget(player, true);
                    placeUnit(player, true);
                } else if ((GameState.players[player].action != -1) && (GameState.players[player].action != 4) && (GameState.players[player].action != 11) && (GameState.players[player].action != 5) && (GameState.players[player].action != 3) && (GameState.players[player].action != 27) && (GameState.players[player].action != 25) && (GameState.players[player].action != 28)) {
                    GameState.players[player].setAction(7);
                }
                GameState.focusPlayer = player;
                return;
            }
            case 2:
                // Case 2: a pass, only by an attacking holder. Animation 141 passes with mode 2
                // and puts the receiver in action 15 for 60 ticks; any other animation passes with
                // mode 0 and action 11.
                if ((GameState.players[player].hasBall) && ((GameState.players[player].role & 0x0000FFFF) != 0)) {
                    GameState.players[player].hasBall = false;
                    GameState.ball.setState(0);
                    GameState.ball.setState(2);
                    if (GameState.players[player].animation == 141) {
                        GameState.ball.passTo(GameState.players[player].passTarget, 2);
                        // The receiver's direction is saved and written back, so whatever
                        // setAction does to it is undone.
                        int tmpDir = GameState.players[GameState.players[player].passTarget].direction;
                        GameState.players[GameState.players[player].passTarget].setAction(15);
                        GameState.players[GameState.players[player].passTarget].timer = 60;
                        GameState.players[GameState.players[player].passTarget].direction = tmpDir;
                    } else {
                        GameState.ball.passTo(GameState.players[player].passTarget, 0);
                        int tmpDir = GameState.players[GameState.players[player].passTarget].direction;
                        GameState.players[GameState.players[player].passTarget].setAction(11);
                        GameState.players[GameState.players[player].passTarget].direction = tmpDir;
                    }
                    // The receiver gets a holdTime of 3500 and the idle counter restarts.
                    GameState.players[GameState.players[player].passTarget].holdTime = 3500L;
                    GameData.idleTicks = 0;
                    return;
                }
                break;
            case 3: {
                // Case 3: a side-line restart by the other team. After a stoppage other than 4 or
                // 6 the shot clock is reset in full; after 4 or 6 it is raised to at least 14 when
                // the player stands in its own half, else reset in full. Example: lastStoppage 4,
                // player attacking right at x 80000, clock 9 gives 14; at 18 it stays 18.
                int seconds = getTimeUnit(1);
                int minutes = getTimeUnit(0);

                GameState.hintIndex = -1;

                if (GameData.restartPending) {
                    GameData.restartPending = false;
                }

                if ((GameState.lastStoppage != 4) && (GameState.lastStoppage != 6)) {
                    GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;
                    GameState.possessionTimer = 5500;
                } else if (GameState.players[player].attacksRight ? (GameState.players[player].posX < 92160) : (GameState.players[player].posX > 92160)) {
                    if (GameState.shotClock < 14) {
                        GameState.shotClock = ((minutes < 1) && (seconds < 14)) ? seconds : 14;
                    }
                    GameState.possessionTimer = 5500;
                } else {
                    GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;
                    GameState.possessionTimer = 5500;
                }

                // The limit is taken after the branch, and lastStoppage is cleared so the next
                // restart uses the full reset.
                GameState.shotClockLimit = GameState.shotClock;

                GameState.lastStoppage = -1;

                GameState.clockStarted = false;
                GameState.clockRunning = false;

                GameState.comboCount = 0;
                setShotMeter(0);

                // nearSide is 1 when the player is beyond x 46560 in its attack direction (below
                // 137760, its mirror, when attacking left). The restart player comes from the
                // other team: a player 0 to 4 gives 8 or 9, a player 5 to 9 gives 3 or 4.
                int nearSide = 0;
                if (GameState.players[player].attacksRight ? (GameState.players[player].posX > 46560) : (GameState.players[player].posX < 137760)) {
                    nearSide = 1;
                }

                int restartPlayer = (player <= 4) ? nearSide + 8 : nearSide + 3;

                GameState.commentaryTimer = 0;

                GameScreen.clearCommentary();

                // If the restart player is defending, roles swap through case 12 so its side
                // attacks.
                if ((GameState.players[restartPlayer].role & 0x7FFF0000) != 0) {
                    GameState.attackingRight = GameState.players[restartPlayer].attacksRight;
                    dispatchEvent(player, 12);
                }
                // The restart player stands at the player's x clamped to 25600 up to its mirror
                // 158720, at y 36096, and case 13 then builds the set piece around it.
                if (GameState.players[player].posX < 25600) {
                    GameState.players[restartPlayer].posX = 25600;
                } else if (GameState.players[player].posX > 158720) {
                    GameState.players[restartPlayer].posX = 158720;
                } else {
                    GameState.players[restartPlayer].posX = GameState.players[player].posX;
                }
                GameState.players[restartPlayer].posY = 36096;
                dispatchEvent(restartPlayer, 13);

                GameState.restartTimer = 0;
                return;
            }
            case 4:
                // Case 4: a shot, only by an attacking holder. The ball is powered when the
                // shooter's side has a full gauge.
                if ((GameState.players[player].hasBall) && ((GameState.players[player].role & 0x0000FFFF) != 0)) {
                    GameState.players[player].hasBall = false;
                    GameState.ball.setState(0);
                    GameState.ball.setState(4);
                    GameState.ball.shootAt(GameState.players[player].shotTarget());
                    Ball.powered = GameState.gaugeFull[((GameState.players[player].teamA) ? 0 : 1)];
                    return;
                }
                break;
            case 5:
                // Case 5: the ball goes from player to its passTarget while player's side attacks.
                // The player drops to role 4 and, unless in action 19, 27 or 28, to action 7; the
                // receiver takes role 2 on teamA and 4 otherwise. On teamA the receiver's slot
                // entry is freed, and the passer releases its slot on either side.
                if ((GameState.players[player].role & 0x0000FFFF) != 0) {
                    GameState.players[player].setRole(4);

                    if ((GameState.players[player].action != 28) && (GameState.players[player].action != 19) && (GameState.players[player].action != 27)) {
                        GameState.players[player].setAction(7);
                    }
                    GameState.players[GameState.players[player].passTarget].setRole((GameState.players[player].teamA) ? 2 : 4);
                    if ((GameState.players[player].teamA) && (GameState.players[GameState.players[player].passTarget].slot != -1)) {
                        GameState.slotOwners[GameState.players[GameState.players[player].passTarget].slot] = -1;
                    }
                    GameState.players[player].releaseSlot();

                    GameState.focusPlayer = GameState.players[player].passTarget;

                    if (GameData.restartPending) {
                        GameData.restartPending = false;
                        return;
                    }
                }
                break;
            case 6: {
                // Case 6: restart from the baseline after a score. The side that did not score
                // restarts: lastScorer 0 to 4 gives player 5, otherwise player 0. focusPlayer is
                // set before game types 256 and 32 switch the restart player to 3 or 6, so the
                // focus can differ from it.
                GameState.hintIndex = -1;
                if (GameData.restartPending) {
                    GameData.restartPending = false;
                }

                int restartPlayer;
                GameState.focusPlayer = restartPlayer = (Ball.lastScorer <= 4) ? 5 : 0;

                if (GameState.gameType == 256) {
                    restartPlayer = 3;
                } else if (GameState.gameType == 32) {
                    restartPlayer = 6;
                }

                // The banner shows only when the event's player made the last touch.
                if (player == GameState.ball.lastTouch) {
                    GameState.commentaryTimer = 0;
                    GameScreen.clearCommentary();
                    GameScreen.showBanner(1, 0, 0, 0, 0);
                }

                if ((GameState.players[restartPlayer].role & 0x7FFF0000) != 0) {
                    GameState.attackingRight = GameState.players[restartPlayer].attacksRight;
                    dispatchEvent(player, 12);
                }
                // The restart spot is x 14848 or its mirror 169472, chosen by the restart player's
                // attack direction, at y 58368.
                GameState.players[restartPlayer].posX = GameState.players[restartPlayer].attacksRight ? 14848 : 169472;
                GameState.players[restartPlayer].posY = 58368;
                dispatchEvent(restartPlayer, 13);

                int minutes = getTimeUnit(0);
                int seconds = getTimeUnit(1);

                GameState.shotClockLimit = GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;
                GameState.possessionTimer = 5500;

                // The restart counts as a set piece, starts recording and ends any replay, with
                // frameDelay 72.
                GameState.setPiece = true;
                GameState.recording = true;
                GameState.replaying = false;

                GameState.frameDelay = 72;
                return;
            }
            case 7: {
                // Case 7: opponents standing in the zone by the basket the player attacks, zone 17
                // when attacking right and 1 otherwise, and not in action 27 start reaction 4 and
                // mark the area as crowded. Zone 1 is x up to 30600 with y from 48961 to 62400;
                // zone 17 is its mirror.
                int basketZone = (GameState.players[player].attacksRight) ? 17 : 1;
                int firstOpponent = (GameState.players[player].teamA) ? 5 : 0;
                int lastOpponent = (GameState.players[player].teamA) ? 9 : 4;
                for (int i = firstOpponent; i <= lastOpponent; i++) {
                    if ((GameState.players[i].zone == basketZone) && (GameState.players[i].action != 27)) {
                        GameData.goalCrowded = true;
                        GameState.players[i].startReaction(4);
                    }
                }
                break;
            }
            case 10:
                // Case 10: the kickoff, driven by kickoffStage. Stage -1 becomes 2 and stage 2
                // becomes 1, and both then set up the kickoff. Any other stage becomes 0 with play
                // frozen and everyone but the player stopped, with no set-up; in game type 64 it
                // becomes 2 and nothing else changes.
                if (GameData.kickoffStage == -1) {
                    GameState.kickoffReady = false;
                    GameData.kickoffStage = 2;

                    GameState.hintIndex = -1;
                    if (GameData.restartPending) {
                        GameData.restartPending = false;
                    }

                    GameState.commentaryTimer = 0;
                    GameScreen.clearCommentary();
                } else {
                    if (GameData.kickoffStage != 2) {
                        if (GameState.gameType == 64) {
                            GameData.kickoffStage = 2;

                            return;
                        }
                        GameData.kickoffStage = 0;

                        GameState.playFrozen = true;

                        for (int i = 0; i < 10; i++) {
                            if (i != player) {
                                GameState.players[i].setAction(0);
                            }
                        }
                        break;
                    }
                    GameData.kickoffStage = 1;
                }
                GameState.playFrozen = false;

                // Game type 64 is a one-player kickoff: player 0 gets role 2 and the ball at the
                // centre spot x 92160, y 58368, faces the attack direction and gets timer 91, and
                // screen 21 opens with play frozen again.
                if (GameState.gameType == 64) {
                    GameState.kickoffPlayer = 0;

                    GameState.players[0].setRole(2);
                    GameState.players[0].hasBall = true;
                    GameState.ball.holder = GameState.ball.lastHolder = 0;
                    GameState.players[0].posX = 92160;
                    GameState.players[0].posY = 58368;
                    GameState.players[0].heading = (GameState.attackingRight) ? 1 : 3;
                    GameState.players[0].facing = (GameState.attackingRight) ? 0 : 1;
                    GameState.players[0].syncPosition();
                    GameState.players[0].timer = 91;
                    SeasonScreen.setScreen(21, 0);
                    GameState.playFrozen = true;
                    GameState.focusPlayer = 0;
                } else {
                    // Otherwise each player faces the attack direction and stops, and only
                    // kickoffPlayer keeps the ball.
                    for (int i = 0; i < 10; i++) {
                        if (i == GameState.kickoffPlayer) {
                            GameState.players[i].hasBall = true;
                            GameState.ball.holder = GameState.ball.lastHolder = i;
                            GameState.focusPlayer = i;
                        } else {
                            GameState.players[i].hasBall = false;
                        }
                        GameState.players[i].heading = (GameState.attackingRight) ? 1 : 3;
                        GameState.players[i].facing = (GameState.attackingRight) ? 0 : 1;

                        GameState.players[i].setAction(0);

                        // Attackers take spots 0 to 4 of kickoffPositions and role 4, defenders
                        // spots 5 to 9 and role 262144. x is mirrored about 184320 when attacking
                        // right.
                        if ((GameState.players[i].role & 0x0000FFFF) != 0) {
                            int spot = i;
                            // When the kicker is not player 0 or 5, it trades spots with the first
                            // player of its side: for kickoffPlayer 7, player 5 uses spot 7 % 5 =
                            // 2 and player 7 uses spot 5 % 5 = 0.
                            if ((GameState.kickoffPlayer != 0) && (GameState.kickoffPlayer != 5)) {
                                if ((i == 0) || (i == 5)) {
                                    spot = GameState.kickoffPlayer;
                                } else if (i == GameState.kickoffPlayer) {
                                    spot = GameState.players[GameState.kickoffPlayer].teamA ? 0 : 5;
                                }
                            }

                            GameState.players[i].posX = (!GameState.attackingRight) ? GameState.kickoffPositions[(spot % 5) << 1] : 184320 - GameState.kickoffPositions[(spot % 5) << 1];
                            GameState.players[i].posY = GameState.kickoffPositions[((spot % 5) << 1) + 1];
                            GameState.players[i].setRole(4);
                        } else {
                            GameState.players[i].posX = (!GameState.attackingRight) ? GameState.kickoffPositions[(i % 5 + 5) << 1] : 184320 - GameState.kickoffPositions[(i % 5 + 5) << 1];
                            GameState.players[i].posY = GameState.kickoffPositions[((i % 5 + 5) << 1) + 1];
                            GameState.players[i].setRole(262144);
                        }
                        GameState.players[i].syncPosition();
                    }
                    // Halving a role turns 4 into 2 and 262144 into 131072; it applies to the
                    // kicker when it is 0 to 4, otherwise to player 0.
                    if (GameState.kickoffPlayer <= 4) {
                        GameState.players[GameState.kickoffPlayer].setRole(GameState.players[GameState.kickoffPlayer].role >> 1);
                    } else {
                        GameState.players[0].setRole(GameState.players[0].role >> 1);
                    }
                }
                GameState.ball.setState(0);
                GameState.ball.setState(1);

                // The camera snaps to the new position.
                updateCamera(true);
                return;
            case 11:
                // Case 11: stops the clock and recording and starts scene 6, whose last fade frame
                // queues ball event 17.
                GameState.celebrationTimer = 0;

                GameState.clockRunning = false;

                GameState.recording = false;
                setScene(6);

                GameState.goalPending = false;
                return;
            case 12:
                // Case 12: swaps the sides of every role. Attacking roles move to the high half (2
                // becomes 131072, 4 becomes 262144) with think delay 0; defending roles move down.
                // New attackers draw their delay from randomRange(5, 15) in position 0,
                // randomRange(0, 10) in positions 3 and 4 and randomRange(0, 5) otherwise, or 0
                // when their side's tactics have bit 3 set.
                for (int i = 0; i < 10; i++) {
                    if ((GameState.players[i].role & 0x0000FFFF) != 0) {
                        GameState.players[i].setRole(GameState.players[i].role << 16);
                        if (GameState.players[i].position == 0) {
                            GameState.players[i].thinkDelay = Actor.randomRange(0, 0);
                        } else if ((GameState.players[i].position != 4) && (GameState.players[i].position != 3)) {
                            GameState.players[i].thinkDelay = Actor.randomRange(0, 0);
                        } else {
                            GameState.players[i].thinkDelay = Actor.randomRange(0, 0);
                        }
                    } else {
                        int tactics = (GameState.players[i].teamA) ? GameState.homeTactics : GameState.awayTactics;
                        GameState.players[i].setRole(GameState.players[i].role >> 16);
                        if (GameState.players[i].position == 0) {
                            GameState.players[i].thinkDelay = Actor.randomRange(5, 15);
                        } else if ((GameState.players[i].position != 4) && (GameState.players[i].position != 3)) {
                            if ((tactics & 0x8) != 0) {
                                GameState.players[i].thinkDelay = 0;
                            } else {
                                GameState.players[i].thinkDelay = Actor.randomRange(0, 5);
                            }
                        } else {
                            GameState.players[i].thinkDelay = Actor.randomRange(0, 10);
                        }
                    }
                    // Roles 2 and 131072 always act at once.
                    if ((GameState.players[i].role == 2) || (GameState.players[i].role == 131072)) {
                        GameState.players[i].thinkDelay = 0;
                    }
                }
                // The layout is rebuilt for the new sides, and clearFlags makes the keys it clears
                // read as not held.
                GameData.idleTicks = 0;
                applyLayout(3);

                clearFlags();
                return;
            case 13:
                // Case 13: sets up a set piece with player holding the ball. Everyone else drops
                // the ball and waits in action 19, while the player plays animation 53 toward its
                // attack direction and takes action 10 after layout 2 has placed the others.
                GameState.setPiece = true;
                GameState.inAttackHalf = (GameState.players[player].attacksRight) ? (GameState.players[player].posX > 92160) : (GameState.players[player].posX < 92160);

                for (int i = 0; i < 10; i++) {
                    GameState.players[i].hasBall = false;
                    GameState.players[i].holdTicks = 0;
                    GameState.players[i].setAction(19);
                    GameState.players[i].emote = -1;
                }

                GameState.players[player].hasBall = true;
                GameState.players[player].setAnimation(53, (GameState.players[player].attacksRight) ? 0 : 1);
                GameState.ball.setState(0);
                GameState.ball.setState(1);
                GameState.ball.holder = GameState.ball.lastHolder = player;
                applyLayout(2);
                GameState.players[player].setAction(10);

                // Roles 2 and 131072 are demoted first; then a teamA taker gets role 2, while for
                // the other side the player nearest to the taker gets 131072, or player 0 in game
                // type 32.
                for (int i = 0; i < 10; i++) {
                    if ((GameState.players[i].role == 2) || (GameState.players[i].role == 131072)) {
                        GameState.players[i].setRole(GameState.players[i].role << 1);
                    }
                }
                if (GameState.players[player].teamA) {
                    GameState.players[player].setRole(2);
                } else if (GameState.gameType != 32) {
                    GameState.players[GameState.players[player].findNearest(true, -1, false)].setRole(131072);
                } else {
                    GameState.players[0].setRole(131072);
                }
                // The cheer track plays when randomRange(0, 100) returns less than 30.
                if (Actor.randomRange(0, 100) < 30) {
                    ScreenFlow.playMusic(ScreenFlow.cheerTrack, false);
                }
                updateCamera(true);
                return;
            case 14: {
                // Case 14: the set-piece pass is released. The others resume action 0, teamA moves
                // role 2 from taker to receiver, and the ball in state 18 flies to passTarget with
                // the receiver in action 11 and its direction kept.
                GameState.setPiece = false;

                GameState.players[player].hasBall = false;
                applyLayout(3);

                for (int i = 0; i < 10; i++) {
                    if (i != player) {
                        GameState.players[i].setAction(0);
                    }
                }
                if (GameState.players[player].teamA) {
                    GameState.players[player].setRole(4);
                    GameState.players[GameState.players[player].passTarget].setRole(2);
                }

                GameState.ball.setState(0);
                GameState.ball.setState(18);
                GameState.ball.passTo(GameState.players[player].passTarget, 0);
                int tmpDir = GameState.players[GameState.players[player].passTarget].direction;
                GameState.players[GameState.players[player].passTarget].setAction(11);
                GameState.players[GameState.players[player].passTarget].direction = tmpDir;
                if ((GameState.players[player].teamA) && (GameState.players[GameState.players[player].passTarget].slot != -1)) {
                    GameState.slotOwners[GameState.players[GameState.players[player].passTarget].slot] = -1;
                }
                GameState.players[player].releaseSlot();

                GameState.inAttackHalf = (GameState.players[player].attacksRight) ? (GameState.players[player].posX > 92160) : (GameState.players[player].posX < 92160);

                if (differs(GameState.userHome, GameState.players[player].teamA)) {
                    if (GameState.period >= 3) {
                        return;
                    }
                }
                break;
            }
            case 15:
                // Case 15: stops every player with action -1 and demotes roles 2 and 131072 one
                // step; fouls and period ends run it.
                for (int i = 0; i < 10; i++) {
                    GameState.players[i].setAction(-1);
                    if ((GameState.players[i].role == 2) || (GameState.players[i].role == 131072)) {
                        GameState.players[i].role <<= 1;
                    }
                }
                break;
            case 17:
                // Case 17: when saveData[2] is 1 a replay starts. Reading begins 30 frames before
                // the mark in the low 16 bits of replayMark when that frame is still inside the
                // 130-frame ring, else at replayHead. Example: mark 50 and head 90 give (50 + 100)
                // % 130 = 20; mark 50 and head 40 give 40.
                if (GameState.saveData[2] == 1) {
                    GameState.replaying = true;
                    GameState.sceneDone = false;
                    GameState.replayPaused = false;

                    GameState.frameDelay = 120;

                    if (GameState.replayHead > (GameState.replayMark & 0xFFFF)) {
                        if (GameState.replayHead + 30 < (130 + (GameState.replayMark & 0xFFFF))) {
                            GameState.replayRead = ((GameState.replayMark & 0xFFFF) + 130 - 30) % 130;
                        } else {
                            GameState.replayRead = GameState.replayHead;
                        }
                    } else if (GameState.replayHead + 30 < (GameState.replayMark & 0xFFFF)) {
                        GameState.replayRead = ((GameState.replayMark & 0xFFFF) + 130 - 30) % 130;
                    } else {
                        GameState.replayRead = GameState.replayHead;
                    }

                    ScreenFlow.playMusic(5, false);
                    return;
                }
                // Without a replay, remaining time sends case 33, a restart after the scene 8
                // fade.
                if (GameState.matchTime > 0L) {
                    dispatchEvent(GameState.ball.lastTouch, 33);
                    return;
                }
                // With no time left, a period of 3 or more where matchStats[0] and matchStats[31]
                // differ ends the match through case 27; otherwise case 32 closes the period.
                if ((GameState.period >= 3) && (GameState.matchStats[0] != GameState.matchStats[31])) {
                    dispatchEvent(0, 27);
                } else {
                    dispatchEvent(GameState.ball.lastTouch, 32);
                }
                GameState.whistleTimer = 6;
                return;
            case 18:
                // Case 18: only with the ball in state 12 and time left. The target is the loose
                // ball, else the goal at index 1 when attacking right and 0 otherwise. The player
                // from findNearest(true, ...) chases it for 50 ticks unless in action -1, 4, 12,
                // 15, 25 or 27, and takes role 2 or 131072 by halving its role after the current
                // holders are doubled.
                if (GameState.ball.inState(12) && (GameState.matchTime > 0L)) {
                    Actor target = GameState.ball.isLoose() ? GameState.ball : GameState.goals[GameState.attackingRight ? 1 : 0];
                    int first = target.findNearest(true, -1, false);
                    if ((GameState.players[first].action != 27) && (GameState.players[first].action != 12) && (GameState.players[first].action != 15) && (GameState.players[first].action != 25) && (GameState.players[first].action != 4) && (GameState.players[first].action != -1)) {
                        GameState.players[first].setAction(12);
                        GameState.players[first].timer = 50;
                    }
                    if ((GameState.players[first].role != 2) && (GameState.players[first].role != 131072)) {
                        for (int i = 0; i < 10; i++) {
                            if ((GameState.players[i].role == 2) || (GameState.players[i].role == 131072)) {
                                GameState.players[i].role <<= 1;
                            }
                        }
                        GameState.players[first].role >>= 1;
                    }
                    // The player from findNearest(false, ...) chases too; any other player still
                    // in action 12 stops, so at most these two keep chasing.
                    int second = target.findNearest(false, -1, false);
                    if ((GameState.players[second].action != 27) && (GameState.players[second].action != 12) && (GameState.players[second].action != 15) && (GameState.players[second].action != 25) && (GameState.players[second].action != 4) && (GameState.players[second].action != -1)) {
                        GameState.players[second].setAction(12);
                        GameState.players[second].timer = 50;
                    }
                    for (int i = 0; i < 10; i++) {
                        if ((i != first) && (i != second) && (GameState.players[i].action == 12)) {
                            GameState.players[i].setAction(0);
                        }
                    }
                }
                break;
            case 26:
                // Case 26: score reactions. Opponents of the scorer who were marking the scorer
                // get emote 168 plus randomRange(0, 5), everyone else 0, and the scorer 163 plus
                // randomRange(0, 2).
                for (int i = 0; i <= 9; i++) {
                    if ((GameState.players[i].teamA != GameState.players[Ball.lastScorer].teamA) && (GameState.players[i].markedPlayer == Ball.lastScorer)) {
                        GameState.players[i].emote = 168 + Actor.randomRange(0, 5);
                    } else {
                        GameState.players[i].emote = 0;
                    }
                }
                GameState.players[Ball.lastScorer].emote = 163 + Actor.randomRange(0, 2);
                return;
            case 27: {
                // Case 27: the final result. Play stops, setState locks the state at 7 when
                // matchStats[0] is higher than matchStats[31] and at 8 otherwise, and each player
                // emotes by whether its teamA flag matches that outcome.
                int minutes = getTimeUnit(0);
                int seconds = getTimeUnit(1);
                GameState.shotClockLimit = GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;
                GameState.possessionTimer = 5500;

                GameState.setPiece = GameState.clockStarted = GameState.clockRunning = false;
                GameState.comboCount = 0;
                setShotMeter(0);

                GameState.recording = true;
                GameState.replaying = false;

                setState(GameState.matchStats[0] > GameState.matchStats[31] ? 7 : 8);

                boolean homeWon = GameState.matchStats[0] > GameState.matchStats[31];
                for (int i = 0; i <= 9; i++) {
                    if (GameState.players[i].teamA != homeWon) {
                        GameState.players[i].emote = 168 + Actor.randomRange(0, 5);
                    } else {
                        GameState.players[i].emote = 163 + Actor.randomRange(0, 5);
                    }
                    if (GameState.players[i].hasBall) {
                        GameState.players[i].setAction(0);
                        GameState.players[i].holdTicks = 0;
                    }
                }
                // Music 3 goes with state 7 and music 2 with state 8.
                ScreenFlow.playMusic(homeWon ? 3 : 2, false);
                GameState.restartTimer = 0;
                break;
            }
            case 30:
                // foulRules is filled from save data by loadFoulRules. A rule value of 1, or game
                // type 32, leaves the foul without a stoppage.
                if (GameState.foulType < GameState.foulRules.length && GameState.foulRules[GameState.foulType] != 1 && GameState.gameType != 32) {
                    // The event's player becomes stoppagePlayer, foulType becomes the stoppage,
                    // play stops and case 15 halts all players.
                    GameState.stoppagePlayer = player;

                    GameState.stateTimer = 0;
                    GameState.stoppage = GameState.foulType;

                    GameState.hintIndex = -1;
                    if (GameData.restartPending) {
                        GameData.restartPending = false;
                    }

                    GameState.clockStarted = GameState.clockRunning = false;
                    GameState.comboCount = 0;
                    setShotMeter(0);

                    dispatchEvent(player, 15);

                    // Foul types 4 to 6 add one to player stat 19 and to stat 25 + period.
                    if ((GameState.foulType >= 4) && (GameState.foulType <= 6)) {
                        GameScreen.addPlayerStat(GameState.stoppagePlayer, 19, 1);
                        GameScreen.addPlayerStat(GameState.stoppagePlayer, 25 + GameState.period, 1);
                    }
                    if (GameState.foulType == 2) {
                        GameState.whistleTimer = 6;
                    }

                    if (GameState.foulType == 2) {
                        ScreenFlow.playSound(-1);
                    } else {
                        ScreenFlow.playSound(-1);
                    }
                }
                return;
            case 31: {
                GameState.hintIndex = -1;
                if (GameData.restartPending) {
                    GameData.restartPending = false;
                }
                // Case 31: a new period. Periods 0 and 1 set lastScorer to the first player of the
                // kickoff team, period 2 to the other team, later periods keep it. The restart
                // player is the first player of the other side: period 1 with kickoffTeam 0 gives
                // lastScorer 0 and restart player 5.
                if ((GameState.period == 0) || (GameState.period == 1)) {
                    Ball.lastScorer = (GameState.kickoffTeam == 0) ? 0 : 5;
                } else if (GameState.period == 2) {
                    Ball.lastScorer = GameState.kickoffTeam == 0 ? 5 : 0;
                }

                int restartPlayer;
                GameState.focusPlayer = restartPlayer = Ball.lastScorer <= 4 ? 5 : 0;

                GameScreen.resetPeriod();

                GameState.commentaryTimer = 0;

                GameScreen.clearCommentary();

                GameScreen.showBanner(1, 0, 0, 0, 0);

                // Before period 4 the camera starts at 40 when the restart side attacks right,
                // else at mapCols * 16 - 280. Players gather at random x 30 to 150 pixels from the
                // midline, the user's side to the left, in rows 60 pixels apart from y 79872:
                // player 7 stands at 79872 + (120 << 8) = 110592.
                if (GameState.period < 4) {
                    if (((restartPlayer <= 4) && GameState.players[0].attacksRight) || ((restartPlayer > 4) && GameState.players[5].attacksRight)) {
                        GameState.cameraX = 40;
                    } else {
                        GameState.cameraX = (GameState.mapCols << 4) - 40 - 240;
                    }
                    for (int i = 0; i < 10; i++) {
                        GameState.players[i].setAnimation(0, GameState.players[i].facing);
                        GameState.players[i].setAction(36);
                        GameState.players[i].posX = ((GameState.userHome) && (i < 5)) || ((!GameState.userHome) && (i >= 5)) ? 92160 - (Actor.randomRange(30, 150) << 8) : 92160 + (Actor.randomRange(30, 150) << 8);
                        GameState.players[i].posY = 79872 + ((i % 5) * 60 << 8);
                        GameState.players[i].timer = 303;
                        GameState.players[i].hasBall = false;
                    }
                    if ((GameState.players[restartPlayer].role & 0x7FFF0000) != 0) {
                        dispatchEvent(restartPlayer, 12);
                    }
                    // Layout 4 only sets targets; the restart player's target is then replaced by
                    // a baseline spot and it already holds the ball.
                    applyLayout(4);
                    GameState.players[restartPlayer].targetX = GameState.players[restartPlayer].attacksRight ? 14848 : 173568;
                    GameState.players[restartPlayer].targetY = 58368;
                    GameState.players[restartPlayer].hasBall = true;
                    GameState.ball.setState(0);
                    GameState.ball.setState(1);
                    GameState.ball.holder = GameState.ball.lastHolder = restartPlayer;

                    GameState.playFrozen = false;
                } else {
                    // From period 4 on, case 12 makes players 0 to 4 attack if needed, all ten
                    // walk to lineupPositions (halves swapped for an away user), and the ball is
                    // moved off the pitch to x -25600.
                    if ((GameState.players[0].role & 0x7FFF0000) != 0) {
                        dispatchEvent(0, 12);
                    }

                    GameState.cameraX = 240;
                    for (int i = 0; i < 10; i++) {
                        GameState.players[i].setAnimation(0, GameState.players[i].facing);
                        GameState.players[i].setAction(36);
                        int spot;
                        if (GameState.userHome) {
                            spot = i << 1;
                        } else {
                            spot = i < 5 ? i + 5 << 1 : i - 5 << 1;
                        }
                        GameState.players[i].targetX = GameState.lineupPositions[spot];
                        GameState.players[i].targetY = GameState.lineupPositions[spot + 1];
                        GameState.players[i].posX = ((GameState.userHome) && (i < 5)) || ((!GameState.userHome) && (i >= 5)) ? 92160 - (Actor.randomRange(30, 150) << 8) : 92160 + (Actor.randomRange(30, 150) << 8);
                        GameState.players[i].posY = 79872 + ((i % 5) * 60 << 8);
                        GameState.players[i].timer = 302;
                        GameState.players[i].hasBall = false;
                    }
                    GameState.ball.setState(0);
                    GameState.ball.posX = -25600;

                    GameState.playFrozen = false;
                }
                GameState.restartTimer = 0;
                return;
            }
            case 32: {
                // Case 32: a period ends without a result. All players stop, the clock resets and
                // stops, and stoppage 9 holds setState back until state 7 or 8.
                int minutes = getTimeUnit(0);
                int seconds = getTimeUnit(1);

                dispatchEvent(player, 15);

                GameState.shotClockLimit = GameState.shotClock = ((minutes < 1) && (seconds < 24)) ? seconds : 24;
                GameState.possessionTimer = 5500;

                GameState.setPiece = GameState.clockStarted = GameState.clockRunning = false;
                GameState.comboCount = 0;
                setShotMeter(0);

                GameState.stoppage = 9;
                ScreenFlow.playSound(7);
                GameState.recording = true;
                GameState.replaying = false;

                GameState.stateTimer = 0;
                return;
            }
            case 33:
                // Case 33: defers case 6 for this player until the scene 8 fade ends.
                GameState.pendingPlayer = player;
                setScene(8);

                GameState.replaying = false;
                return;
            case 34:
                return;
            case 35:
                // Case 35: keeps the stoppage in lastStoppage, which case 3 reads for its
                // shot-clock rule, and defers case 3 to the end of scene 9.
                GameState.lastStoppage = GameState.stoppage;
                setScene(9);
                return;
            default:
                break;
        }
    }

    /**
     * Copies nine foul rule bytes from saveData: offset 19 for rule set 0, offset 28 for any other
     * value.
     */
    public static void loadFoulRules(int ruleSet) {
        if (ruleSet == 0) {
            System.arraycopy(GameState.saveData, 19, GameState.foulRules, 0, 9);
        } else {
            System.arraycopy(GameState.saveData, 28, GameState.foulRules, 0, 9);
        }
    }

    /**
     * Splits matchTime, in milliseconds, into minutes (timeUnit 0) or seconds within the minute
     * (any other value), rounding partial seconds up: 61200 ms counts as 62 s, giving 1 and 2.
     */
    public static int getTimeUnit(int timeUnit) {
        int secs = (int) GameState.matchTime / 1000;
        if ((GameState.matchTime % 1000L) != 0L) {
            secs++;
        }
        if (timeUnit == 0) {
            return secs / 60;
        }
        return secs % 60;
    }

    /**
     * Closes the period without a replay check, with the same result choice as case 17 of
     * dispatchEvent, plus frameDelay 72.
     */
    public static void endPeriod() {
        GameState.frameDelay = 72;

        if ((GameState.period >= 3) && (GameState.matchStats[0] != GameState.matchStats[31])) {
            dispatchEvent(0, 27);
        } else {
            dispatchEvent(GameState.ball.lastTouch, 32);
        }
        GameState.whistleTimer = 6;
    }

    /**
     * Recounts occupancy in fresh zero-filled arrays: 33 zones by 2 sides for players, 13 rows by
     * 2 sides for slot owners. Counted players depend on game type: all ten for 1, 2 and 4,
     * players 0 and 5 for 16, player 0 for 8 and 64, players 0, 1, 5 and 6 for 32, none otherwise.
     * Players not counted keep their old zone.
     */
    public static void updateOccupancy() {
        GameState.zoneCounts = new byte[33][2];
        GameState.rowCounts = new byte[13][2];

        for (int i = 0; i <= 9; i++) {
            if (GameState.gameType == 2 || GameState.gameType == 1 || GameState.gameType == 4 || GameState.gameType == 16 && (i == 0 || i == 5)
                    || (GameState.gameType == 8 || GameState.gameType == 64) && i == 0 || GameState.gameType == 32 && (i == 0 || i == 1 || i == 5 || i == 6)) {
                GameState.players[i].zone = getZoneIndex(GameState.players[i].posX, GameState.players[i].posY);
                GameState.zoneCounts[GameState.players[i].zone][(GameState.players[i].teamA) ? 0 : 1]++;
            }
        }
        // Owners 0 to 4 count for side 0, others for side 1.
        for (int i = 0; i <= 31; i++) {
            if (GameState.slotOwners[i] != -1) {
                GameState.rowCounts[getSlotRow(i)][(GameState.slotOwners[i] <= 4) ? 0 : 1]++;
            }
        }
        // The tactics are the defending side's: home when player 0 defends. With bits 7 and 8
        // clear and the clock running, the defence follows the ball.
        int tactics = ((GameState.players[0].role & 0x7FFF0000) != 0) ? GameState.homeTactics : GameState.awayTactics;
        if (((tactics & 0x180) == 0) && GameState.clockRunning) {
            int zone = getZoneIndex(GameState.ball.posX, GameState.ball.posY);
            // Right-half zones fold onto the left ones; the centre zone 32 stays and gives area 0.
            if ((zone >= 16) && (zone <= 31)) {
                zone -= 16;
            }
            int area;
            if ((zone == 6) || (zone == 7) || (zone == 0) || (zone == 3)) {
                area = 1;
            } else if ((zone == 2) || (zone == 5) || (zone == 14) || (zone == 15)) {
                area = 2;
            } else {
                area = 0;
            }
            if ((GameState.players[0].role & 0x7FFF0000) != 0) {
                // A defence value is a style times 3 plus an area; only the area changes, then
                // layout 6 reseats defenders. Example: homeDefense 7 with the ball in zone 18,
                // folded to 2, gets area 2 and becomes 8.
                if ((GameState.homeDefense % 3) != area) {
                    GameState.homeDefense = GameState.homeDefense / 3 * 3 + area;
                    applyLayout(6);
                }
            } else if ((GameState.awayDefense % 3) != area) {
                GameState.awayDefense = GameState.awayDefense / 3 * 3 + area;
                applyLayout(6);
            }
        }
    }

    /**
     * Maps a position to one of 33 zones. x from 73920 to 110400, 18240 either side of the midline
     * 92160, is the centre zone 32. The right half is mirrored onto the left and gets 16 added, so
     * zones z and z + 16 are mirror images.
     */
    public static int getZoneIndex(int X, int Y) {
        boolean mirrored = false;
        int zone;
        if ((X >= 73920) && (X <= 110400)) {
            return 32;
        }
        if (X >= 92160) {
            mirrored = true;
            X = 92160 - (X - 92160);
        }
        // y up to 42240 gives zones 6 and 7, split at x 46560. Three bands up to y 48960, 62400
        // and 71808 split into four columns at x 30600, 46560 and 62520 (0,3,8,9 then 1,4,10,11
        // then 2,5,12,13); below them come 14 and 15. Example: (20000, 55000) gives 1 and (164320,
        // 55000) gives 17.
        if (Y <= 42240) {
            if (X <= 46560) {
                zone = 6;
            } else {
                zone = 7;
            }
        } else if (Y <= 48960) {
            if (X <= 30600) {
                zone = 0;
            } else if (X <= 46560) {
                zone = 3;
            } else if (X <= 62520) {
                zone = 8;
            } else {
                zone = 9;
            }
        } else if (Y <= 62400) {
            if (X <= 30600) {
                zone = 1;
            } else if (X <= 46560) {
                zone = 4;
            } else if (X <= 62520) {
                zone = 10;
            } else {
                zone = 11;
            }
        } else if (Y <= 71808) {
            if (X <= 30600) {
                zone = 2;
            } else if (X <= 46560) {
                zone = 5;
            } else if (X <= 62520) {
                zone = 12;
            } else {
                zone = 13;
            }
        } else if (X <= 46560) {
            zone = 14;
        } else {
            zone = 15;
        }

        if (mirrored) {
            zone += 16;
        }
        return zone;
    }

    /**
     * Returns the first entry of the zone's three-byte zoneTable row, a row shared by zones z and
     * z + 16.
     */
    public static int getSlot(int zoneIdx) {
        return (zoneIdx >= 16) ? GameState.zoneTable[(zoneIdx - 16) * 3] : GameState.zoneTable[zoneIdx * 3];
    }

    /**
     * Returns a slot's occupancy row: the second zoneTable entry for the left half, that plus 7
     * for the right half, and 6 for the centre slot 32. rowCounts has 13 rows, so those entries
     * must stay from 0 to 5.
     */
    public static int getSlotRow(int slotIdx) {
        if (slotIdx == 32) {
            return 6;
        } else if (slotIdx >= 16) {
            return GameState.zoneTable[((slotIdx - 16) * 3) + 1] + 7;
        } else {
            return GameState.zoneTable[slotIdx * 3 + 1];
        }
    }

    /**
     * Rebuilds the slot layout. Types 0, 2 and 3 clear all 33 owners from emptySlots, reset
     * marking, seat attackers and then defenders; type 2 uses formation row 20 for set pieces.
     * Type 4 sets targets without claiming slots, 5 cycles the home defence, 6 reseats defenders,
     * and 7 moves to the next of five formations.
     */
    public static void applyLayout(int type) {
        if (type == 0) {
            System.arraycopy(GameState.emptySlots, 0, GameState.slotOwners, 0, 33);
            assignDefenseSlots(100);
            assignFormationSlots(0);
            assignDefenseSlots(5);
        } else if (type == 2) {
            System.arraycopy(GameState.emptySlots, 0, GameState.slotOwners, 0, 33);
            assignDefenseSlots(100);
            assignFormationSlots(20);
            assignDefenseSlots(5);
        } else if (type == 3) {
            System.arraycopy(GameState.emptySlots, 0, GameState.slotOwners, 0, 33);
            assignDefenseSlots(100);
            assignFormationSlots(0);
            assignDefenseSlots(5);
        } else if (type == 4) {
            // Attackers read formation row 20 (index 100 + position) shifted into the half they
            // attack, wrapping past 31; defenders read row 5 (index 25 + position) in the other
            // half.
            for (int i = 0; i < 10; i++) {
                int slot;
                if ((GameState.players[i].role & 0x0000FFFF) != 0) {
                    int offset = (GameState.players[i].attacksRight) ? 16 : 0;
                    slot = GameState.formationTable[100 + GameState.players[i].position] + offset;
                    if (slot > 31) {
                        slot -= 32;
                    }
                } else {
                    int offset = (GameState.players[i].attacksRight) ? 0 : 16;
                    slot = GameState.formationTable[25 + GameState.players[i].position] + offset;
                }
                GameState.players[i].targetX = GameState.slotPositions[slot << 1];
                GameState.players[i].targetY = GameState.slotPositions[(slot << 1) + 1];
            }
        } else if (type == 5) {
            // Adds one style step of 3 and wraps past 13 by 14: 12 becomes 15 and then 1.
            GameState.homeDefense += 3;
            if (GameState.homeDefense > 13) {
                GameState.homeDefense -= 14;
            }
            applyLayout(6);
        } else if (type == 6) {
            assignDefenseSlots(5);
        } else if (type == 7) {
            GameState.formation = (GameState.formation + 1) % 5;
            System.arraycopy(GameState.emptySlots, 0, GameState.slotOwners, 0, 33);
            assignFormationSlots(1);
        }
    }

    /**
     * Moves player into the slot of its zone, recomputed from position or taken from the cached
     * zone. A different owner is released first, then the player's old slot and the entry at its
     * cached zone are freed before it claims the new one; zones and slots share the numbering 0 to
     * 32.
     */
    public static void placeUnit(int player, boolean recomputeZone) {
        GameState.placedSlot = (recomputeZone) ? getZoneIndex(GameState.players[player].posX, GameState.players[player].posY) : GameState.players[player].zone;

        if ((GameState.slotOwners[GameState.placedSlot] != player) && (GameState.slotOwners[GameState.placedSlot] != -1)) {
            GameState.players[GameState.slotOwners[GameState.placedSlot]].releaseSlot();
        }
        if (GameState.players[player].slot != -1) {
            GameState.slotOwners[GameState.players[player].slot] = -1;
        }
        GameState.slotOwners[GameState.players[player].zone] = -1;

        GameState.slotOwners[GameState.placedSlot] = (byte) player;
        GameState.players[player].slot = GameState.placedSlot;
    }

    // Assigns formation slots to the players of the attacking side.
    private static void assignFormationSlots(int mode) {
        // Mode 0 uses the attacking side's formation, GameState.formation when player 0 attacks,
        // else awayFormation. Each attacker except the role-2 holder takes
        // formationTable[formation * 5 + position], plus 16 when attacking right, and walks toward
        // it with jitter; the holder and all defenders lose their slot.
        if (mode == 0) {
            int formation = ((GameState.players[0].role & 0x0000FFFF) != 0) ? GameState.formation : GameState.awayFormation;
            for (int i = 0; i < 10; i++) {
                if (((GameState.players[i].role & 0x0000FFFF) != 0) && (GameState.players[i].role != 2)) {
                    int offset = (GameState.players[i].attacksRight) ? 16 : 0;
                    int slot = GameState.formationTable[formation * 5 + GameState.players[i].position] + offset;
                    GameState.players[i].slot = slot;
                    GameState.slotOwners[slot] = (byte) i;

                    moveUnit(i, -10, 10, -5, 5);
                } else {
                    GameState.players[i].slot = -1;
                }
            }
        } else if (mode == 1) {
            // Mode 1 reforms players 0 to 4 around formationAnchor, which claims the slot of its
            // current zone. A teammate whose formation slot is that zone is recorded in slotOwners
            // at the anchor's own formation slot instead.
            int formation = GameState.formation;
            int offset = (GameState.players[GameState.formationAnchor].attacksRight) ? 16 : 0;
            int anchorSlot = GameState.players[GameState.formationAnchor].zone;
            int anchorTarget = GameState.formationTable[formation * 5 + GameState.players[GameState.formationAnchor].position] + offset;
            GameState.slotOwners[anchorSlot] = (byte) GameState.formationAnchor;
            for (int i = 0; i <= 4; i++) {
                if (((GameState.players[i].role & 0x0000FFFF) != 0) && (i != GameState.formationAnchor)) {
                    int slot = GameState.formationTable[formation * 5 + GameState.players[i].position] + offset;
                    if (slot != anchorSlot) {
                        GameState.players[i].slot = slot;
                    } else {
                        slot = anchorTarget;
                    }
                    GameState.slotOwners[slot] = (byte) i;

                    moveUnit(i, -10, 10, -5, 5);
                }
            }
        } else if (mode == 20) {
            // Mode 20 seats every attacker from row 20, wrapping slots past 31 back by 32.
            for (int i = 0; i < 10; i++) {
                if ((GameState.players[i].role & 0x0000FFFF) != 0) {
                    int slot = (GameState.players[i].attacksRight) ? 16 : 0;
                    slot += GameState.formationTable[mode * 5 + GameState.players[i].position];
                    if (slot > 31) {
                        slot -= 32;
                    }
                    GameState.players[i].slot = slot;
                    GameState.slotOwners[slot] = (byte) i;

                    moveUnit(i, -10, 10, -5, 5);
                } else {
                    GameState.players[i].slot = -1;
                }
            }
        }
    }

    // Resets marking targets (100) or assigns defensive slots (5).
    private static void assignDefenseSlots(int mode) {
        // Mode 100 clears support, follow and chase links. Each defender marks the player with the
        // same place on the other team, i + 5 or i - 5, so 2 marks 7 and 7 marks 2; attackers mark
        // nobody.
        if (mode == 100) {
            for (int i = 0; i < 10; i++) {
                if ((GameState.players[i].role & 0x7FFF0000) != 0) {
                    GameState.players[i].supportPlayer = -1;
                    GameState.players[i].followPlayer = -1;
                    GameState.players[i].chaseTarget = -1;
                    GameState.players[i].markedPlayer = (i >= 5) ? i - 5 : i + 5;
                } else {
                    GameState.players[i].supportPlayer = -1;
                    GameState.players[i].markedPlayer = -1;
                    GameState.players[i].followPlayer = -1;
                    GameState.players[i].chaseTarget = -1;
                }
            }
        } else if (mode == 5) {
            // Mode 5 seats defenders from the defending side's defence value, row defence * 5, in
            // the half they defend: offset 0 when they attack right, 16 otherwise. Slots above 32
            // become the centre slot, and defender slots are not written to slotOwners.
            int defense = ((GameState.players[0].role & 0x7FFF0000) != 0) ? GameState.homeDefense : GameState.awayDefense;
            for (int i = 0; i < 10; i++) {
                if ((GameState.players[i].role & 0x7FFF0000) != 0) {
                    int slot = (GameState.players[i].attacksRight) ? 0 : 16;
                    slot += GameState.formationTable[defense * 5 + GameState.players[i].position];
                    if (slot > 32) {
                        slot = 32;
                    }
                    GameState.players[i].slot = slot;

                    moveUnit(i, -10, 10, -5, 5);
                }
            }
        }
    }

    /**
     * Sends a player toward a jittered target: its followed player, else its slot, else its marked
     * player. Jitter is randomRange in whole pixels shifted by 8, the fixed-point scale of
     * positions. Against a followed or marked player dx is subtracted along the attack direction:
     * attacking right, dx 5 pixels (1280) and a marked x of 100000 give 98720. With none of the
     * three, arrived is still cleared but no move starts.
     */
    public static void moveUnit(int player, int minX, int maxX, int minY, int maxY) {
        int dir = GameState.players[player].attacksRight ? 1 : -1;

        GameState.players[player].arrived = false;

        int dx = Actor.randomRange(minX, maxX) << 8;
        int dy = Actor.randomRange(minY, maxY) << 8;

        if (GameState.players[player].followPlayer != -1) {
            GameState.players[player].targetX = GameState.players[GameState.players[player].followPlayer].posX - dir * dx;
            GameState.players[player].targetY = GameState.players[GameState.players[player].followPlayer].posY + dy;
            GameState.players[player].startMove();
        } else if (GameState.players[player].slot != -1) {
            GameState.players[player].targetX = dx * dir + GameState.slotPositions[GameState.players[player].slot << 1];
            GameState.players[player].targetY = dy + GameState.slotPositions[(GameState.players[player].slot << 1) + 1];
            GameState.players[player].startMove();
        } else if (GameState.players[player].markedPlayer != -1) {
            GameState.players[player].targetX = GameState.players[GameState.players[player].markedPlayer].posX - dir * dx;
            GameState.players[player].targetY = GameState.players[GameState.players[player].markedPlayer].posY + dy;
            GameState.players[player].startMove();
        }
    }

    /**
     * Chooses a pass target. A selected player on the same side wins outright. Game type 32 uses
     * fixed pairings. Otherwise teammates are ranked by distance and scored with passScore, and
     * active forces a fallback when nobody scores.
     */
    public static int findTarget(int player, boolean active) {
        if ((GameData.selectedPlayer >= 0) && (GameState.players[GameData.selectedPlayer].teamA == GameState.players[player].teamA)) {
            return GameData.selectedPlayer;
        }

        // In game type 32, players 0 to 2 pass to (passTarget + 1) % 3 during phase 10 and to 1 -
        // player otherwise; higher players pass to 11 - player, so 5 and 6 pass to each other.
        if (GameState.gameType == 32) {
            if (player <= 2) {
                int next = GameState.players[player].passTarget;
                if (GameState.phase == 10) {
                    while ((next = (next + 1) % 3) == GameState.players[player].passTarget) {
                    }
                } else {
                    next = 1 - player;
                }
                return next;
            }
            return 11 - player;
        }

        int best = -1;
        int maxScore = 0;
        int minTarget = GameState.players[player].teamA ? 0 : 5;
        int maxTarget = GameState.players[player].teamA ? 4 : 9;

        int tactics = (GameState.players[player].teamA) ? GameState.homeTactics : GameState.awayTactics;

        int[] distances = new int[5];
        int[] ranks = new int[5];

        // With tactics bit 2 set, a teammate with no stamina counts as distance 3, which ranks it
        // among the nearest.
        for (int i = minTarget; i <= maxTarget; i++) {
            if (((tactics & 0x4) != 0) && (GameData.staminaOf(i) <= 0)) {
                distances[GameState.players[player].teamA ? i : i - 5] = 3;
            } else {
                distances[GameState.players[player].teamA ? i : i - 5] = Actor.distance(GameState.players[player].posX, GameState.players[player].posY, GameState.players[i].posX, GameState.players[i].posY);
            }
        }
        // ranks[k] counts teammates farther than k, ties going against the lower index, so the
        // nearest gets 4 and the farthest 0. Distances 0, 50, 20, 80, 30 give ranks 4, 1, 3, 0, 2.
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 5; j++) {
                if (distances[i] >= distances[j]) {
                    ranks[j]++;
                } else {
                    ranks[i]++;
                }
            }
        }

        int last = 0;
        int aheadCount = 0;

        for (int i = minTarget; i <= maxTarget; i++) {
            if (i == player) {
                continue;
            }
            last = i;
            // A teammate is considered when the passer is past the midline in its attack direction
            // or the teammate is level with or ahead of it. When the passer is at or past the
            // midline and the teammate still behind it, the teammate is only counted; otherwise
            // passScore with its rank decides, and the highest score above zero wins.
            if (!differs(GameState.players[player].attacksRight, GameState.players[player].posX > 92160) || !differs(GameState.players[player].attacksRight, GameState.players[i].posX >= GameState.players[player].posX)) {
                if (differs(GameState.players[player].attacksRight, GameState.players[player].posX < 92160) && differs(GameState.players[i].attacksRight, GameState.players[i].posX > 92160)) {
                    aheadCount++;
                } else {
                    int score = GameState.players[i].passScore(ranks[GameState.players[player].teamA ? i : i - 5]);
                    if (score > maxScore) {
                        maxScore = score;
                        best = i;
                    }
                }
            }
        }
        // With no winner and active set: if all four teammates were only counted, the passer
        // itself is returned, otherwise the last teammate visited. Without active the result can
        // be -1.
        if ((best == -1) && active) {
            if (aheadCount == 4) {
                best = player;
            } else {
                best = last;
            }
        }

        return best;
    }

    /**
     * Moves the camera so its focus stays in a horizontal window, or copies the recorded camera
     * during a replay. Positions carry 8 fractional bits, so >> 8 gives pixels.
     */
    public static void updateCamera(boolean snap) {
        if (!GameState.replaying) {
            boolean teamAAttacksRight = GameState.players[0].attacksRight;

            int focusX = GameState.ball.posX >> 8;
            int speed = GameState.ball.velocityX >> 8;

            // The focus is player 0 in game type 8, else the ball holder, else the ball.
            // cameraClamped keeps the camera 40 pixels from the map ends; it is off, with a pace
            // of 4, while the holder is in action 25 or 10 or the ball is in state 12320.
            if (GameState.gameType == 8) {
                focusX = GameState.players[0].posX >> 8;
                speed = GameState.players[0].velocityX >> 8;
            } else if (GameState.ball.isHeld()) {
                focusX = GameState.players[GameState.ball.holder].posX >> 8;
                speed = GameState.players[GameState.ball.holder].velocityX >> 8;
                if ((GameState.players[GameState.ball.holder].action != 25) && (GameState.players[GameState.ball.holder].action != 10)) {
                    GameState.cameraClamped = true;
                } else {
                    GameState.cameraClamped = false;
                    speed = (speed < 0) ? -4 : 4;
                }
            } else if (GameState.ball.inState(12320)) {
                GameState.cameraClamped = false;
                speed = (speed < 0) ? -4 : 4;
            } else {
                GameState.cameraClamped = true;
            }
            int oldX = GameState.cameraX;

            int leftMargin;
            int rightMargin;

            // The focus is kept between leftMargin and rightMargin pixels from the screen's left
            // edge: 45 to 50 when attacking right, 190 to 195 when attacking left, and from 20 in
            // game type 8 when teamA attacks right.
            if (teamAAttacksRight) {
                leftMargin = (GameState.gameType == 8) ? 20 : ((GameState.attackingRight) ? 45 : 190);
                rightMargin = (GameState.attackingRight) ? 50 : 195;
            } else {
                leftMargin = (GameState.attackingRight) ? 45 : 190;
                rightMargin = (GameState.attackingRight) ? 50 : 195;
            }
            // The camera moves at most |speed| + 4 pixels a frame, 8 when the focus is still; snap
            // jumps straight there. Example: cameraX 100, focus 300, attacking right, speed 6: the
            // goal 250 is 150 away, so cameraX becomes 110.
            int step = (speed < 0) ? -speed : ((speed == 0) ? 4 : speed);

            if (GameState.cameraX > focusX - leftMargin) {
                if (!snap && GameState.cameraX - (focusX - leftMargin) > step + 4) {
                    GameState.cameraX = GameState.cameraX - step - 4;
                } else {
                    GameState.cameraX = focusX - leftMargin;
                }
            } else if (GameState.cameraX < focusX - rightMargin) {
                if (!snap && focusX - rightMargin - GameState.cameraX > step + 4) {
                    GameState.cameraX = GameState.cameraX + step + 4;
                } else {
                    GameState.cameraX = focusX - rightMargin;
                }
            }
            if (GameState.cameraX < 0) {
                GameState.cameraX = 0;
            } else if (GameState.cameraX > GameState.cameraMaxX) {
                GameState.cameraX = GameState.cameraMaxX;
            }
            // Inside the 40-pixel end zones a clamped camera snaps to 40 or cameraMaxX - 40, or
            // else eases there by 4 pixels a frame from its previous position.
            if ((GameState.cameraX < 40) && GameState.cameraClamped) {
                if (snap) {
                    GameState.cameraX = 40;
                } else {
                    GameState.cameraX = oldX + 4;
                }

                if (GameState.cameraX > 40) {
                    GameState.cameraX = 40;
                }
            } else if ((GameState.cameraX > GameState.cameraMaxX - 40) && GameState.cameraClamped) {
                if (snap) {
                    GameState.cameraX = GameState.cameraMaxX - 40;
                } else {
                    GameState.cameraX = oldX - 4;
                }

                if (GameState.cameraX < GameState.cameraMaxX - 40) {
                    GameState.cameraX = GameState.cameraMaxX - 40;
                }
            }

            // The 320-pixel view sits on the bottom of the map, whose rows are 16 pixels.
            GameState.cameraY = (GameState.mapRows << 4) - 320;

            // While recording, the pair goes into frame replayFrame of the ring sized by
            // resetReplayBuffers; a replay reads it back at replayRead.
            if (GameState.recording) {
                GameState.replayCamera[GameState.replayFrame << 1] = (short) GameState.cameraX;
                GameState.replayCamera[(GameState.replayFrame << 1) + 1] = (short) GameState.cameraY;
            }
        } else {
            GameState.cameraX = GameState.replayCamera[GameState.replayRead << 1];
            GameState.cameraY = GameState.replayCamera[(GameState.replayRead << 1) + 1];
        }
    }

    /**
     * Draws map cells firstColumn..lastColumn by firstRow..lastRow into the wrapping tile buffer,
     * 256 pixels wide and tileBufferHeight tall, so cell (c, r) lands at (16c mod 256, 16r mod
     * height). Cells outside the map are skipped and leave the buffer as it was.
     */
    static void drawTiles(int firstColumn, int firstRow, int lastColumn, int lastRow) {
        int drawY = (firstRow << 4) % GameState.tileBufferHeight;
        for (int i = firstRow; i <= lastRow; i++) {
            int drawX = (firstColumn << 4) % 256;
            for (int j = firstColumn; j <= lastColumn; j++) {
                int cell = -1;
                if ((j >= 0) && (j < GameState.mapCols) && (i >= 0) && (i < GameState.mapRows)) {
                    cell = (i * GameState.mapCols + j) << 1;
                }
                if (cell >= 0) {
                    // Each cell is two bytes: the tile number is the low 4 bits of the first byte
                    // above the second byte (0 to 4095); bit 5 picks tileset B and bits 7 and 6
                    // pick flips.
                    int tile = (GameState.mapData[cell + 1] & 255) | ((GameState.mapData[cell] & 15) << 8);
                    int flipV = (GameState.mapData[cell] & 128);
                    int flipH = (GameState.mapData[cell] & 64);
                    boolean firstSet = ((GameState.mapData[cell] & 32) == 0);
                    int srcY = ((tile / (firstSet ? GameState.tilesetColumnsA : GameState.tilesetColumnsB)) << 4);
                    int srcX = ((tile % (firstSet ? GameState.tilesetColumnsA : GameState.tilesetColumnsB)) << 4);
                    int transform = 0;
                    // In MIDP Sprite constants bit 7 gives TRANS_MIRROR (2), bit 6
                    // TRANS_MIRROR_ROT180 (1), a vertical flip, and both together TRANS_ROT180
                    // (3).
                    if (flipV != 0) {
                        transform = 2;
                    }
                    if (flipH != 0) {
                        transform |= 1;
                    }

                    setClip(GameState.tileGraphics, drawX, drawY, 16, 16);
                    Image tileset = firstSet ? GameState.tilesetA : GameState.tilesetB;
                    // Tiles whose source row lies below the tileset image are not drawn. Anchor 20
                    // is TOP | LEFT.
                    if (srcY + 16 <= tileset.getHeight()) {
                        GameState.tileGraphics.drawRegion(tileset, srcX, srcY, 16, 16, transform, drawX, drawY, 20);
                    }
                }
                drawX += 16;
                if (drawX >= 256) {
                    drawX -= 256;
                }
            }
            drawY += 16;
            if (drawY >= GameState.tileBufferHeight) {
                drawY -= GameState.tileBufferHeight;
            }
        }
    }

    /**
     * Copies a w by h block of the tile buffer starting at (srcX, srcY) to screen (x, y) by
     * clipping and offsetting the whole buffer image. When the block overlaps the 60 by 75 radar
     * box, the same block is drawn into the radar graphics in radar coordinates and the radar clip
     * is reset to its full box.
     */
    static void drawTileBufferRegion(int srcX, int srcY, int w, int h, int x, int y) {
        setClip(GameState.graphics, x, y, w, h);
        drawImage(GameState.tileBuffer, x - srcX, y - srcY);
        if (GameState.radarEnabled && x <= GameState.radarX + 60 && x + w >= GameState.radarX && y <= GameState.radarY + 75 && y + h >= GameState.radarY) {
            setClip(GameState.radarGraphics, x - GameState.radarX, y - GameState.radarY, w, h);

            GameState.radarGraphics.drawImage(GameState.tileBuffer, x - srcX - GameState.radarX, y - srcY - GameState.radarY, 20);

            setClip(GameState.radarGraphics, 0, 0, 60, 75);
        }
    }

    /**
     * Draws the radar panel at x 100 - slide and the y of panel 0. radarImage is first drawn into
     * the radar graphics as twenty 2-pixel columns, pair i offset left by i, and twenty-five
     * 2-pixel rows offset up by i; then it is drawn on screen clipped to 40 by 35 with module 0 of
     * sprite 19 over it.
     */
    static void drawRadarSlide(int slide) {
        if (!GameState.radarEnabled) {
            return;
        }

        int px = 100 - slide;
        int py = GameState.panelY[0];

        setClip(GameState.graphics, px, py, 40, 35);
        for (int i = 0; i < 20; i++) {
            setClip(GameState.radarGraphics, (i << 1), 0, 2, 75);
            GameState.radarGraphics.drawImage(GameState.radarImage, -i, 0, 20);
        }
        for (int i = 0; i < 25; i++) {
            setClip(GameState.radarGraphics, 0, (i << 1), 40, 2);
            GameState.radarGraphics.drawImage(GameState.radarImage, 0, -i, 20);
        }

        setClip(GameState.radarGraphics, 0, 0, 40, 35);

        drawImage(GameState.radarImage, px, py);

        GameState.sprites[19].drawModule(GameState.graphics, 0, px, py, 0, 0, 0, 0, -1);

        setClip(GameState.graphics, 0, 0, 240, 320);
    }

    /**
     * Resets the clip to the full 240 by 320 screen first, so any earlier clip is lost. -1 skips
     * the fill or the border, and a border equal to the fill is skipped too. The border uses w - 1
     * and h - 1 so it covers exactly w by h pixels.
     */
    public static void fillFrame(int fill, int border, int x, int y, int w, int h) {
        setClip(GameState.graphics, 0, 0, 240, 320);
        if (fill != -1) {
            GameState.graphics.setColor(fill);
            GameState.graphics.fillRect(x, y, w, h);
        }
        if ((border != -1) && (border != fill)) {
            GameState.graphics.setColor(border);
            GameState.graphics.drawRect(x, y, w - 1, h - 1);
        }
    }

    /**
     * Fills a rectangle with the clip set to it, then leaves the full-screen clip in place.
     */
    public static void drawFramedRect(int fill, int x, int y, int w, int h) {
        setClip(GameState.graphics, x, y, w, h);
        fillFrame(fill, -1, x, y, w, h);
        setClip(GameState.graphics, 0, 0, 240, 320);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /**
     * Anchor 20 is Graphics.TOP | LEFT, so (x, y) is the image's top-left corner.
     */
    public static void drawImage(Image img, int x, int y) {
        GameState.graphics.drawImage(img, x, y, 20);
    }

    public static void fillRect(int x, int y, int w, int h) {
        GameState.graphics.fillRect(x, y, w, h);
    }

    /**
     * A maximum width of 65535 leaves nearly every line unwrapped, so lines end at '^' or the end
     * of the string.
     */
    public static int drawString(String str, int x, int y, int flags) {
        return drawText(str, x, y, flags, 65535);
    }

    /**
     * Draws text that slides sideways inside scrollWidth when too wide. A first call with
     * drawEnabled off only measures, leaving the width in textWidth.
     */
    public static int drawScrollingText(String str, int x, int y, int flags, int maxW) {
        GameState.drawEnabled = false;
        drawString(str, 0, 0, 0);
        GameState.drawEnabled = true;
        if (GameState.textWidth >= GameState.scrollWidth) {
            int clipX = GameState.graphics.getClipX();
            int clipY = GameState.graphics.getClipY();
            int clipW = GameState.graphics.getClipWidth();
            int clipH = GameState.graphics.getClipHeight();
            // The slide covers range = textWidth + 12 - scrollWidth pixels, forward on even cycles
            // and back on odd ones, and is negated on cycles 2 to 4 of every 5. Example: range 20
            // and scrollTicks 45 is cycle 2 at 5, so the slide is -5.
            int range = GameState.textWidth + 12 - GameState.scrollWidth;

            int slide = GameState.scrollTicks % range;
            if (((GameState.scrollTicks / range) % 2) != 0) {
                slide = range - slide;
            }
            if ((GameState.scrollTicks / range) % 5 > 1) {
                slide = -slide;
            }

            // The clip band starts at x, or scrollWidth or half of it further left for right or
            // centre alignment, matching where aligned text sits; the previous clip is restored
            // afterwards.
            int alignShift = 0;
            if ((flags & 0xF0) == 32) {
                alignShift = -GameState.scrollWidth;
            } else if ((flags & 0xF0) == 16) {
                alignShift = -(GameState.scrollWidth >> 1);
            }

            setClip(GameState.graphics, x + alignShift, 0, GameState.scrollWidth, 320);
            int retval = drawText(str, x + slide, y, flags, maxW);
            setClip(GameState.graphics, clipX, clipY, clipW, clipH);
            return retval;
        }
        return drawText(str, x, y, flags, maxW);
    }

    /**
     * Draws or measures wrapped text and returns its line count, leaving the widest line in
     * textWidth and the total height in textHeight. Flags: bits 0-3 colour, 4-7 horizontal
     * alignment (16 centre, 32 right), 8-11 vertical alignment (256 middle, 512 bottom), 12-15
     * font style row, 16-23 line pitch with 0 meaning 12. Markup: '^' ends a line, '[' is
     * invisible, '|' plus a digit sets the colour.
     */
    public static int drawText(String str, int x, int y, int flags, int maxWidth) {
        if (str == null) {
            return 0;
        }

        int len = str.length();
        int style = flags & 0xF000;
        int color = flags & 0x0F;

        int pitch = (flags >> 16) & 255;
        if (pitch == 0) {
            pitch = 12;
        }

        GameState.textHeight = 0;
        /* horizontal alignment */
        int hAlign = flags & 0xF0;
        /* vertical alignment; non-zero needs a measuring pass first */
        int vAlign = flags & 0xF00;
        boolean drawPass = vAlign == 0;

        // Each fontStyles row gives the font sprite, the space width and the spacing added after
        // every character.
        int font = GameState.fontStyles[style >> 12][0];
        int spaceW = GameState.fontStyles[style >> 12][1];
        GameState.charSpacing = GameState.fontStyles[style >> 12][2];

        int retval = 0;
        int totalH = 0;
        int lines = 0;
        int lineStart = 0;
        int idx = 0;
        int drawY = y;

        // Paged mode starts at textStart, the page handleDialog has reached.
        if (GameState.pagedText) {
            lineStart = idx = GameState.textStart;
            GameState.textFinished = false;
        }

        while (lineStart < len) {
            int lineW = 0;
            int breakIdx = idx + 1;
            int breakW = 0;
            while (idx < len) {
                char ch = str.charAt(idx);
                // The first loop measures one line; '^' ends it, and the draw loop below also
                // stops at '^'.
                if (ch == '^') {
                    idx++;
                    break;
                }
                if (ch == '[') {
                    idx++;
                    continue;
                }
                if (ch == '|') {
                    idx += 2;
                    continue;
                }
                int currWidth;
                // Glyph modules: '!' to 'z' map to code - 33; U+00BF to U+00FF go through
                // latinMap; Cyrillic capitals U+0410 to U+042F map from 128 up, and lowercase
                // U+0430 to U+044F to the same modules, so 'а' and 'А' both use 128. Other
                // characters are looked up in the (char, module) pairs of extraChars, and unknown
                // ones take a space's width.
                if (ch >= '!' && ch <= 'z') {
                    currWidth = GameState.sprites[font].moduleWidth(ch - 33);
                } else if (ch == ' ') {
                    // A space at the start of a line has no width.
                    currWidth = lineW == 0 ? 0 : spaceW;
                } else if (ch >= '\u00bf' && ch <= '\u00ff') {
                    currWidth = GameState.sprites[font].moduleWidth(GameState.latinMap[ch - 191]);
                } else if (ch >= '\u0410' && ch <= '\u042f') {
                    currWidth = GameState.sprites[font].moduleWidth(ch + 128 - 1040);
                } else if (ch < '\u0430' || ch > '\u044f') {
                    int i = 0;
                    currWidth = 0;
                    for (; i < GameState.extraChars.length; i += 2) {
                        if (ch == GameState.extraChars[i]) {
                            currWidth = GameState.sprites[font].moduleWidth(GameState.extraChars[i + 1]);
                            break;
                        }
                    }
                    if (i >= GameState.extraChars.length) {
                        currWidth = lineW == 0 ? 0 : spaceW;
                    }
                } else {
                    currWidth = GameState.sprites[font].moduleWidth(ch + 128 - 1072);
                }

                // While the line still fits, break points are noted: a space not followed by '!',
                // ':' or '[', where the line width excludes the space, and '.', '!' or ':'
                // themselves, except a '.' followed by a space and '['.
                if ((lineW += currWidth + GameState.charSpacing) <= maxWidth) {
                    if (ch == ' ') {
                        char next = '\0';
                        if (idx + 1 < len) {
                            next = str.charAt(idx + 1);
                        }
                        if (next != '!' && next != ':' && next != '[') {
                            breakIdx = idx;
                            breakW = lineW - spaceW;
                        }
                    } else if (ch == '.') {
                        if ((idx + 2 >= len) || (str.charAt(idx + 1) != ' ') || (str.charAt(idx + 2) != '[')) {
                            breakIdx = idx;
                            breakW = lineW;
                        }
                    } else if (ch == '!') {
                        breakIdx = idx;
                        breakW = lineW;
                    } else if (ch == ':') {
                        breakIdx = idx;
                        breakW = lineW;
                    }
                    idx++;
                    continue;
                }

                // On overflow a line with a break point is cut just after it and takes the width
                // noted there; without one the overflowing character still joins this line, unless
                // it is the first character of the string.
                if (idx > 0) {
                    idx++;
                }
                if (breakW > 0) {
                    lineW = breakW;
                    idx = breakIdx + 1;
                }
                break;
            }

            // Nothing is drawn on the measuring pass or with drawEnabled off. Right alignment adds
            // back one charSpacing because lineW counts spacing after the last character.
            if (GameState.drawEnabled && drawPass) {
                int drawX;
                if (hAlign == 32) {
                    drawX = x - lineW + GameState.charSpacing;
                } else if (hAlign == 16) {
                    drawX = x - (lineW >> 1);
                } else {
                    drawX = x;
                }

                int ch;
                for (int i = lineStart; i < idx && (ch = str.charAt(i)) != '^'; i++) {
                    if (ch == '[') {
                        continue;
                    }
                    // The digit after '|' gives the colour for the rest of the string: the pair |2
                    // selects colour 2.
                    if (ch == '|') {
                        /* color digit follows */
                        color = str.charAt(i + 1) - '0';
                        i++;
                        continue;
                    }
                    if (ch < 128) {
                        // ASCII characters outside '!' to 'z', space among them, only advance the
                        // pen, and not at line start.
                        if (ch < 33 || ch > 122) {
                            drawX += ((i != lineStart) ? spaceW : 0) + GameState.charSpacing;
                            continue;
                        }
                        // In language 7 a lowercase i uses module 168.
                        if (GameState.language == 7 && ch == 'i') {
                            ch = 168;
                        } else {
                            ch -= 33;
                        }
                    } else if (ch >= 191 && ch <= 255) {
                        ch = GameState.latinMap[ch - 191];
                    } else if (ch >= 1040 && ch <= 1071) {
                        ch = ch + 128 - 1040;
                    } else if (ch < 1072 || ch > 1103) {
                        int cm;
                        for (cm = 0; cm < GameState.extraChars.length; cm += 2) {
                            if (ch == GameState.extraChars[cm]) {
                                ch = GameState.extraChars[cm + 1];
                                break;
                            }
                        }
                        if (cm >= GameState.extraChars.length) {
                            drawX += ((i != lineStart) ? spaceW : 0) + GameState.charSpacing;
                            continue;
                        }
                    } else {
                        ch = ch + 128 - 1072;
                    }

                    // Lines more than one pitch above or below the 320-pixel screen are skipped,
                    // and glyphs left of x -10 are not drawn but still advance the pen.
                    if ((drawY >= -pitch) && (drawY <= pitch + 320)) {
                        if (drawX >= -10) {
                            GameState.sprites[font].drawModule(GameState.graphics, ch, drawX, drawY, 0, 0, 0, color, -1);
                        }
                        drawX += GameState.sprites[font].moduleWidth(ch) + GameState.charSpacing;
                    }
                }
            }

            lineStart = idx;
            drawY += pitch;
            totalH += pitch;
            if (retval < lineW) {
                retval = lineW;
            }
            lines++;

            // With vertical alignment the first pass only measures, up to the end or six lines
            // when paged. Its total height then sets the top, y minus half of it for 256 or all of
            // it for 512, and the counters rewind for the drawing pass.
            if (!drawPass && (lineStart >= len || GameState.pagedText && lines >= 6)) {
                if (vAlign == 256) {
                    drawY = y - (totalH >> 1);
                } else if (vAlign == 512) {
                    drawY = y - totalH;
                }

                retval = 0;
                totalH = 0;
                lines = 0;
                lineStart = 0;
                idx = 0;

                if (GameState.pagedText) {
                    lineStart = idx = GameState.textStart;
                }
                drawPass = true;
            }

            // Paging stops after six lines and stores where the next page starts.
            if (GameState.pagedText) {
                if (lineStart >= len) {
                    GameState.textFinished = true;
                }
                if (lines >= 6) {
                    GameState.textNext = lineStart;
                    break;
                }
            }
        }
        GameState.textHeight = totalH;
        GameState.textWidth = retval;
        return lines;
    }

    /**
     * True when any bit of the mask is set, so a combined mask accepts any of its keys.
     */
    public static boolean isKeyHeld(int keyMask) {
        return ((GameState.keysHeld & keyMask) != 0);
    }

    public static boolean isKeyPressed(int keyMask) {
        return ((GameState.keysPressed & keyMask) != 0);
    }

    /**
     * Maps a key code to one input bit; unknown codes give 0. Digits '0' to '9' give 256 << (code
     * - 48), bits 8 to 17. Each letter shares a bit with a digit, '*' or '#': 'c' and '8' give
     * 65536, 'r' and '2' 1024, 's' and '*' 262144. Masks used elsewhere are unions: 1025 is key -1
     * or '2', 65538 is -2 or '8', 4100 is -3 or '4', 16392 is -4 or '6'.
     */
    static int keyToMask(int keyCode) {
        switch (keyCode) {
            case -7:
                return 1048576;
            case -6:
                return 2097152;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                return 256 << keyCode - 48;
            case 99:
                return 65536;
            case 100:
                return 4096;
            case 101:
                return 512;
            case 102:
                return 8192;
            case 103:
                return 16384;
            case 114:
                return 1024;
            case 115:
                return 262144;
            case 116:
                return 2048;
            case 118:
                return 131072;
            case 120:
                return 32768;
            case 122:
                return 524288;
            default:
                return 0;
        }
    }

    /**
     * Drops every key state, including the pending key and the repeat and hold counters.
     */
    public static void resetInputFlags() {
        GameState.keysReleased = 0;
        GameState.keysLatched = 0;
        GameState.keysHeld = 0;
        GameState.pendingKey = 0;
        GameState.keysPressed = 0;
        GameState.keyRepeat = 0;
        GameState.keyHoldTime = 0;
    }

    /**
     * Clears bits 16 and 8192 (key -5, '5' and 'f') and bit 256 ('0') from keysHeld, so those keys
     * read as not held until input sets them again.
     */
    public static void clearFlags() {
        GameState.keysHeld = (GameState.keysHeld &= 0xFFFFDFEF);
        GameState.keysHeld = (GameState.keysHeld &= 0xFFFFFEFF);
    }

    /**
     * Reads a string table: an unsigned short count, then that many modified UTF-8 strings. In
     * entry 86 of /0str.bin the first ']' becomes '&'. Any failure returns null.
     */
    public static String[] loadStrings(String filename) {
        String[] array = null;

        try {
            DataInputStream dis = openResource(filename);
            array = new String[dis.readUnsignedShort()];

            for (int i = 0; i < array.length; i++) {
                array[i] = dis.readUTF();
                if ((filename == "/0str.bin") && (i == 86)) {
                    if (array[i].indexOf(']') != -1) {
                        array[i] = array[i].substring(0, array[i].indexOf(']')) + "&" + array[i].substring(array[i].indexOf(']') + 1, array[i].length());
                    }
                }
            }
            closeResource();
            return array;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds one image from a sheet laid out as three little-endian shorts (head, tail and frame
     * lengths), the head bytes, the tail bytes, two skipped bytes and equal-length frames; the
     * result is head + frame + tail. Example: head 40, tail 12, frame 200 and frameIdx 2 read the
     * frame from offset 40 + 6 + 12 + 2 + 400 = 460.
     */
    public static Image createImageFromSheet(byte[] array, int frameIdx) {
        int headLen = readShort(array, 0);
        int tailLen = readShort(array, 2);
        int frameLen = readShort(array, 4);
        byte[] newPng = new byte[headLen + tailLen + frameLen];
        System.arraycopy(array, 6, newPng, 0, headLen);
        System.arraycopy(array, headLen + 6, newPng, headLen + frameLen, tailLen);

        int frameStart = headLen + 6 + tailLen + 2 + frameIdx * frameLen;

        System.arraycopy(array, frameStart, newPng, headLen, frameLen);

        return Image.createImage(newPng, 0, headLen + frameLen + tailLen);
    }

    /**
     * Little-endian 16-bit read, used only for the sheet header. readUnsignedShort is the
     * big-endian form.
     */
    private static int readShort(byte[] buffer, int idx) {
        return (buffer[idx] & 255) | ((buffer[idx + 1] & 255) << 8);
    }

    /**
     * Exclusive or of two flags.
     */
    public static boolean differs(boolean boolean1, boolean boolean2) {
        return boolean1 != boolean2;
    }

    /**
     * Returns the shared stream, opening a new one only when none is open or a different resource
     * is asked for; a new stream resets chunkIndex and makes the next chunk read load the offset
     * index. resourceName always records the request so readResourceChunk can reopen it.
     */
    public static DataInputStream openResource(String resource) {
        try {
            GameState.resourceName = resource;

            if ((GameState.resourceStream == null) || !resource.equals(GameState.openedResource)) {
                Object o = new Object();
                GameState.resourceStream = new DataInputStream(o.getClass().getResourceAsStream(resource));

                GameState.openedResource = resource;
                GameState.chunkIndex = -1;
                GameState.needsIndex = true;
            }
        } catch (Exception ignored) {
            return null;
        }

        return GameState.resourceStream;
    }

    /**
     * Reads chunk number chunk of the current resource. The stream starts with an unsigned short
     * count and that many big-endian ints, the end offset of each chunk after the index. Reading
     * only goes forward: a chunk at or before the last one read reopens the resource.
     */
    public static byte[] readResourceChunk(int chunk) {
        byte[] data = null;
        try {
            try {
                if (chunk <= GameState.chunkIndex) {
                    closeResource();
                    openResource(GameState.resourceName);
                }

                if (GameState.needsIndex) {
                    GameState.chunkSize = GameState.resourceStream.readUnsignedShort();
                    GameState.chunkOffsets = new byte[GameState.chunkSize << 2];
                    GameState.resourceStream.readFully(GameState.chunkOffsets);
                    GameState.needsIndex = false;
                }

                // Bytes already consumed are the end of the last chunk read. Example: ends 100,
                // 250 and 400, last chunk 0, request 2: skip 250 - 100 = 150, then read 400 - 150
                // - 100 = 150 bytes.
                int toSkip = 0;
                int consumed = 0;
                if (GameState.chunkIndex >= 0) {
                    consumed = readInt(GameState.chunkOffsets, GameState.chunkIndex << 2);
                }
                if (chunk > 0) {
                    toSkip = readInt(GameState.chunkOffsets, (chunk - 1) << 2) - consumed;
                }

                GameState.chunkSize = readInt(GameState.chunkOffsets, chunk << 2) - toSkip - consumed;

                // skip may skip fewer bytes than asked, so it repeats until done.
                while (toSkip > 0) {
                    toSkip -= GameState.resourceStream.skip(toSkip);
                }

                GameState.chunkIndex = chunk;
            } catch (Exception ignored) {
            }
            data = new byte[GameState.chunkSize];

            GameState.resourceStream.readFully(data);

            // Without keepOpen the stream closes after each chunk, so the next request reopens it
            // and reads the index again.
            if (!GameState.keepOpen) {
                closeResource();
            }
        } catch (Exception ignored) {
            // A failed read drops the stream reference and returns null.
            GameState.resourceStream = null;
            return null;
        }

        return data;
    }

    /**
     * Closes the shared stream and forgets its name and position, then requests garbage collection
     * and GameScreen.freeMemory even when nothing was open.
     */
    public static void closeResource() {
        try {
            if (GameState.resourceStream != null) {
                GameState.resourceStream.close();
                GameState.resourceStream = null;
                GameState.openedResource = "";
                GameState.chunkIndex = -1;
            }
        } catch (Exception ignored) {
        }
        System.gc();
        GameScreen.freeMemory();
    }

    static int readUnsignedShort(byte[] buffer, int idx) {
        return ((buffer[idx] & 255) << 8) | (buffer[idx + 1] & 255);
    }

    /**
     * The first byte keeps its sign: bytes 0xFF, 0xFE read as -2, where readUnsignedShort gives
     * 65534.
     */
    static int readSignedShort(byte[] buffer, int idx) {
        return (buffer[idx] << 8) | (buffer[idx + 1] & 255);
    }

    /**
     * Big-endian; the first byte's sign carries into the result.
     */
    static int readInt(byte[] buffer, int idx) {
        return (buffer[idx] << 24) | ((buffer[idx + 1] & 255) << 16) | ((buffer[idx + 2] & 255) << 8) | (buffer[idx + 3] & 255);
    }

    /**
     * Stores big-endian, the same order readUnsignedShort and readSignedShort read back.
     */
    static void writeShort(byte[] buffer, int idx, int value) {
        // Example: 300 is stored as 1 then 44.
        buffer[idx + 1] = (byte) (value & 0xFF);
        buffer[idx] = (byte) (value >> 8);
    }

    /**
     * Opens the season menu, screen 33, and clears returnScreen.
     */
    public static void returnToMenu() {
        SeasonScreen.setScreen(33, 0);
        GameState.returnScreen = -1;
    }

    /**
     * selection and the calendar fields are written after setScreen, so they hold the values
     * passed here.
     */
    public static void openCalendar(int day, int calendarMode) {
        SeasonScreen.setScreen(35, 0);
        GameState.selection = day;
        GameState.calendarMode = calendarMode;
        GameState.subScreen = 0;
    }

    /**
     * Runs the season menu: six items in two rows of three. Items 1 and 4 are locked before day 1
     * and item 2 before day 5; locked items are drawn in colour 1 and ignore confirm.
     */
    public static void updateSeasonMenu() {
        SeasonScreen.updateSeason(33, true);

        SeasonScreen.drawIndexed(GameState.userTeam, 33, 3, false);
        SeasonScreen.drawStringAt(GameState.teamNames[GameState.userTeam * 3], 33, 6, false);

        for (int i = 0; i < 6; i++) {
            if (((i == 1) || (i == 4)) && (GameState.currentDay < 1) || (i == 2) && (GameState.currentDay < 5)) {
                GameState.textColor = 1;
            }

            // After the last season day item 4 shows label 6 instead.
            SeasonScreen.drawIndexed(((i == 4) && (GameState.currentDay >= GameState.seasonDays)) ? 6 : i, 33, i + 7, false);
            if (GameState.selection == i) {
                SeasonScreen.drawPart(33, i + 13);
            }

            GameState.textColor = -1;
        }

        // The help text is entry 298 + selection, or 305 and 306 for items 2 and 4 once the season
        // is over.
        int entry = 298 + GameState.selection;
        if (GameState.currentDay >= GameState.seasonDays) {
            if (GameState.selection == 2) {
                entry = 305;
            } else if (GameState.selection == 4) {
                entry = 306;
            }
        }

        SeasonScreen.drawStringAt(GameState.texts[entry], 33, 20, false);
        // Part 4 is drawn only when the selected item is unlocked, by the same day limits.
        if ((((GameState.selection != 1) && (GameState.selection != 4)) || (GameState.currentDay >= 1)) && ((GameState.selection != 2) || (GameState.currentDay >= 5))) {
            SeasonScreen.drawPart(33, 4);
        }
        int old = GameState.selection;
        // Confirm: 0 opens today's calendar, 3 the results calendar, 1 the standings, 2 the player
        // whose id is the big-endian short at saveData[144], 5 the user team's roster, and 4 the
        // playoff rounds after the season or the division tables during it.
        if (isKeyPressed(2105360)) {
            if (GameState.selection == 0) {
                openCalendar(GameState.currentDay, 0);
                ScreenFlow.playSound(8);
            } else if ((GameState.selection == 1) && (GameState.currentDay >= 1)) {
                SeasonScreen.setScreen(37, 0);
                ScreenFlow.playSound(8);
            } else if ((GameState.selection == 2) && (GameState.currentDay >= 5)) {
                int player = readUnsignedShort(GameState.saveData, 144);

                GameScreen.openPlayerScreen(GameScreen.teamOf(player), 39, GameScreen.slotOf(player));
                GameState.playerViewMode = 1;
                ScreenFlow.playSound(8);
            } else if (GameState.selection == 5) {
                SeasonScreen.setScreen(40, 0);
                GameState.viewedTeam = GameState.userTeam;
                GameScreen.loadTeam(GameState.viewedTeam, -1, false);
                GameScreen.openPlayerScreen(GameState.saveData[40], 40, 0);
                ScreenFlow.playSound(8);
            } else if (GameState.selection == 3) {
                openCalendar(GameState.currentDay, 1);
                ScreenFlow.playSound(8);
            } else if ((GameState.selection == 4) && (GameState.currentDay >= 1)) {
                if (GameState.currentDay >= GameState.seasonDays) {
                    SeasonScreen.setScreen(46, 0);
                } else if (GameState.currentDay >= 1) {
                    SeasonScreen.setScreen(38, 0);
                }
                if ((((GameState.selection != 1) && (GameState.selection != 4)) || (GameState.currentDay >= 1)) && ((GameState.selection != 2) || (GameState.currentDay >= 5))) {
                    ScreenFlow.playSound(8);
                }
            }
        } else if (isKeyPressed(1048576)) {
            SeasonScreen.setScreen(27, 0);
        } else if (isKeyPressed(1025)) {
            if (GameState.selection >= 3) {
                GameState.selection = (GameState.selection + 6 - 3) % 6;
            } else if (GameState.selection == 2) {
                GameState.selection = 3;
            } else {
                GameState.selection = (GameState.selection + 6 + 1 - 3) % 6;
            }
        } else if (isKeyPressed(65538)) {
            if (GameState.selection < 3) {
                GameState.selection = (GameState.selection + 6 + 3) % 6;
            } else if (GameState.selection == 3) {
                GameState.selection = 2;
            } else {
                GameState.selection = (GameState.selection + 6 - 1 + 3) % 6;
            }
        } else if (isKeyPressed(4100)) {
            if (GameState.selection == 0) {
                GameState.selection = 5;
            } else {
                GameState.selection--;
            }
        } else if (isKeyPressed(16392)) {
            if (GameState.selection == 5) {
                GameState.selection = 0;
            } else {
                GameState.selection++;
            }
        }
        // A new selection restarts menuTimer.
        if (GameState.selection != old) {
            GameState.menuTimer = 0;
        }
    }

    /**
     * Runs the calendar and its follow-up pages by subScreen: 0 month grid, 1 today's match, 2 one
     * game's detail, 3 and 4 a day's results, 5 and 7 choice prompts. dayGame is the user team's
     * game in calendar mode 0 (today on page 1, else the selected day) or all games of the day in
     * mode 1.
     */
    public static void updateDayScreen() {
        boolean canEnter = false;

        int[] dayGame = (GameState.calendarMode == 0) ? SeasonScreen.getKindIndex((GameState.subScreen == 1) ? GameState.currentDay : GameState.selection, GameState.userTeam) : SeasonScreen.getGameRecords(GameState.selection, false);

        int month = 0;
        int dayOfMonth = 0;

        if (GameState.subScreen == 0) {
            // Days after the regular season can be picked only once it is over, up to finalDay.
            GameState.lastSelectableDay = (GameState.currentDay < GameState.seasonDays) ? (GameState.seasonDays - 1) : GameState.finalDay;
            int year = SeasonScreen.getDayField(GameState.selection, 2);

            // Months are counted from firstYear, so a month of the next year is 12 higher;
            // monthStartWeekday gives its first column.
            month = SeasonScreen.getDayField(GameState.selection, 0) + (year - GameState.firstYear) * 12;
            dayOfMonth = SeasonScreen.getDayField(GameState.selection, 1);
            byte firstWeekday = GameState.monthStartWeekday[month];
            SeasonScreen.updateSeason(35, true);

            int origin = SeasonScreen.getPackedOrigin(35, 21);
            int originX = origin & 0xFFFF;
            int originY = (origin >> 16) & 0xFFFF;
            int cellW = (SeasonScreen.getPackedOrigin(35, 22) & 0xFFFF) - originX;
            int cellH = (SeasonScreen.getPackedOrigin(35, 23) >> 16 & 0xFFFF) - originY;
            if (GameState.calendarMode == 0) {
                SeasonScreen.drawIndexed(GameState.userTeam, 35, 5, false);
            }

            SeasonScreen.drawStringAt("" + year, 35, 7, false);
            SeasonScreen.drawStringAt(GameState.texts[405 + ((month >= 12) ? month - 12 : month)], 35, 8, false);

            for (int i = 0; i < GameState.monthLengths[month]; i++) {
                // Visits each day of the selected day's month, converting day i of the month back
                // into a season day; days below 0 or after lastSelectableDay are left out.
                int day = GameState.selection + (i - dayOfMonth);
                if ((day < 0) || (day > GameState.lastSelectableDay)) {
                    continue;
                }

                int specialDay = SeasonScreen.getDivisionCode(day);

                // Day i sits at column (firstWeekday + i) % 7 and row (firstWeekday + i) / 7: with
                // the month starting in column 3, index 10 sits in column 6 of row 1.
                int col = (firstWeekday + i) % 7;
                int row = (firstWeekday + i) / 7;

                int[] match = (GameState.calendarMode == 0) ? SeasonScreen.getKindIndex(day, GameState.userTeam) : SeasonScreen.getGameRecords(day, false);

                // kind is 0 with no game, 3 for any game in results mode, 1 when match[4] is 1,
                // else 2. Kind 1 names match[2] as the opponent, kind 2 names match[0].
                int kind;
                if (match == null) {
                    kind = 0;
                } else if (GameState.calendarMode == 1) {
                    kind = 3;
                } else if (match[4] == 1) {
                    kind = 1;
                } else {
                    kind = 2;
                }

                GameState.offsetX = col * cellW;

                GameState.offsetY = row * cellH;

                if (i != dayOfMonth) {
                    SeasonScreen.drawStringAt(SeasonScreen.getElementValue(35, 21 + ((specialDay != 0) ? 3 : kind)), 35, 21, false);
                } else {
                    // The selected day plays element animation 2 + kind (5 on special days), its
                    // frame following cursorTimer and then holding on the last frame.
                    int elID = 2 + ((specialDay != 0) ? 3 : kind);

                    int frames = GameState.sprites[24].animLength(elID);
                    SeasonScreen.drawElement(elID, (GameState.cursorTimer - 1 >= frames) ? frames - 1 : GameState.cursorTimer - 1, 35, 21);
                    SeasonScreen.drawElement(0, -1, 35, 31);
                }
                if ((kind == 2) || (kind == 3) || (specialDay != 0)) {
                    GameState.textColor = 1;
                }

                SeasonScreen.drawStringAt("" + (i + 1), 35, 27, false);
                if ((kind != 0) && (kind != 3) && (specialDay == 0)) {
                    SeasonScreen.drawStringAt(GameState.teamNames[((kind == 1) ? match[2] : match[0]) * 3 + 1], 35, 28, false);
                }
                GameState.textColor = -1;

                // Past games show one of two marks chosen by match[5].
                if (((kind == 1) || (kind == 2)) && (day < GameState.currentDay) && (specialDay == 0)) {
                    SeasonScreen.drawStringAt(SeasonScreen.getElementValue(35, (match[5] == 1) ? 25 : 26), 35, 25, false);
                }
                if (specialDay != 0) {
                    int allStarOffset = (specialDay == 3) ? 1 : 0;

                    SeasonScreen.drawStringAt(SeasonScreen.getElementValue(35, 32 + allStarOffset), 35, 32 + allStarOffset, false);
                }
            }

            GameState.offsetX = 0;
            GameState.offsetY = 0;
            if (GameState.calendarMode == 0) {
                for (int i = 16; i <= 19; i++) {
                    SeasonScreen.drawPart(35, i);
                }
            }

            // Confirm is offered for a day with a game in dayGame, or in mode 0 for today and
            // later.
            if (dayGame != null || GameState.calendarMode == 0 && GameState.selection >= GameState.currentDay) {
                SeasonScreen.drawPart(35, 3);
                canEnter = true;
            }

            SeasonScreen.drawPart(35, 30);
        } else if (GameState.subScreen == 1) {
            SeasonScreen.updateSeason(41, true);
            SeasonScreen.drawStringAt(SeasonScreen.formatDate(GameState.currentDay), 41, 6, false);

            SeasonScreen.drawStringAt(GameState.teamNames[dayGame[2] * 3], 41, 7, false);

            SeasonScreen.drawStringAt(GameState.teamNames[dayGame[0] * 3], 41, 9, false);
            SeasonScreen.drawIndexed(dayGame[2], 41, 8, false);
            SeasonScreen.drawIndexed(dayGame[0], 41, 10, false);
        } else if (GameState.subScreen == 2) {
            SeasonScreen.updateSeason(42, true);

            SeasonScreen.drawStringAt(SeasonScreen.formatDate(GameState.selection), 42, 5, false);
            SeasonScreen.drawStringAt(GameState.teamNames[dayGame[2] * 3] + ((GameState.selection < GameState.currentDay) ? ("  " + dayGame[3]) : ("")), 42, 6, false);

            SeasonScreen.drawStringAt(GameState.teamNames[dayGame[0] * 3] + ((GameState.selection < GameState.currentDay) ? ("  " + dayGame[1]) : ("")), 42, 8, false);

            SeasonScreen.drawIndexed(dayGame[2], 42, 7, false);
            SeasonScreen.drawIndexed(dayGame[0], 42, 9, false);
        } else if (GameState.subScreen == 5) {
            SeasonScreen.updateSeason(8, true);

            SeasonScreen.drawStringAt(GameState.texts[121], 8, 6, false);
        } else if (GameState.subScreen == 3) {
            drawDayResults(GameState.viewedDay, GameState.userTeam);
        } else if (GameState.subScreen == 4) {
            drawDayResults(GameState.playDay, GameState.userTeam);
        } else if (GameState.subScreen == 7) {
            SeasonScreen.updateSeason(8, true);
            SeasonScreen.drawStringAt(GameState.texts[122 + ((SeasonScreen.getDivisionCode(GameState.playDay) == 1) ? 0 : 1)], 8, 6, false);
        }

        if (isKeyPressed(2105360)) {
            if (GameState.subScreen == 0) {
                if (GameState.calendarMode == 0) {
                    // In mode 0 a past day opens its game detail if there is one; today or a later
                    // day goes to prompt 5, remembering the chosen day and setting playDay to
                    // today.
                    if (GameState.selection < GameState.currentDay) {
                        if (dayGame != null) {
                            GameState.subScreen = 2;
                            SeasonScreen.setScreen(42, GameState.selection);
                        }
                    } else {
                        GameState.subScreen = 5;
                        GameState.selectedDay = GameState.selection;
                        GameState.playDay = GameState.currentDay;
                        SeasonScreen.setScreen(8, 1);
                    }
                } else if (dayGame != null) {
                    GameState.subScreen = 3;
                    GameState.viewedDay = GameState.selection;
                    SeasonScreen.setScreen(44, 0);
                }
            } else if (GameState.subScreen == 5) {
                if (GameState.selection == 0) {
                    SeasonScreen.enterScreen(0);
                } else {
                    openCalendar(GameState.savedSelection, 0);
                }
            } else if (GameState.subScreen == 1) {
                // Option 0 plays the match: kits are stored at saveData[41] and [42] and saved. On
                // a day with division code 3 the teams are 30 and 31 by conference userTeam / 15:
                // team 17 gets home 30, opponent 31, and becomes team 30. Otherwise the opponent
                // is the other team of the record.
                if (GameState.selection == 0) {
                    GameState.saveData[41] = (byte) GameState.homeKit;
                    GameState.saveData[42] = (byte) GameState.awayKit;
                    SeasonScreen.saveOrLoadRecord(true);
                    if (SeasonScreen.getDivisionCode(GameState.currentDay) == 3) {
                        GameState.homeTeam = 1 - GameState.userTeam / 15 + 30;
                        GameState.opponentTeam = GameState.userTeam / 15 + 30;
                        GameState.userTeam = GameState.homeTeam;
                    } else {
                        GameState.opponentTeam = (dayGame[4] == 1) ? dayGame[2] : dayGame[0];
                        GameState.homeTeam = dayGame[0];
                    }
                    GameState.userHome = GameState.homeTeam == GameState.userTeam;
                    SeasonScreen.setScreen((GameState.saveData[8] == 0) ? 16 : 25, 0);
                } else {
                    GameState.subScreen = 4;
                    SeasonScreen.playDay(GameState.playDay, -1, false);
                    SeasonScreen.setCurrentDay(GameState.playDay + 1);
                    SeasonScreen.setScreen(44, 0);
                    SeasonScreen.saveOrLoadRecord(true);
                }
            } else if (GameState.subScreen == 4) {
                // playDay moves on first; when the day just shown lies after the regular season
                // and the user had a game, the playoff series view opens, one round back when the
                // user is out.
                if (++GameState.playDay - 1 > GameState.seasonDays && SeasonScreen.getKindIndex(GameState.playDay - 1, GameState.userTeam) != null) {
                    GameState.viewedRound = GameState.eliminated ? GameState.playoffRound - 1 : GameState.playoffRound;

                    SeasonScreen.setScreen(47, SeasonScreen.findRecordOffset(GameState.viewedRound, GameState.userTeam));

                    GameState.screen = 44;

                    return;
                }
                // Otherwise the season's end opens the standings on the user's conference, a set
                // returnScreen goes to screen 34, and anything else calls enterScreen(2).
                if (GameState.currentDay == GameState.seasonDays) {
                    SeasonScreen.setScreen(37, GameState.userTeam / 15);
                } else if (GameState.returnScreen != -1) {
                    SeasonScreen.setScreen(34, 0);
                } else {
                    SeasonScreen.enterScreen(2);
                }
            } else if (GameState.subScreen == 7) {
                int specialDay = SeasonScreen.getDivisionCode(GameState.playDay);
                if (GameState.selection == 0) {
                    GameState.gameType = (specialDay == 1) ? 8 : 16;
                    GameScreen.openPlayerScreen(GameState.userTeam, 4, 0);
                    GameState.startMatch = true;
                } else {
                    // Declining picks a random player from another team as rivalPlayer, moves the
                    // day on and saves.
                    while (GameScreen.teamOf(GameState.rivalPlayer = GameScreen.randomPlayer((specialDay == 1) ? 0 : 1)) == GameState.userTeam) {
                    }
                    GameState.returnScreen = 7;

                    SeasonScreen.setCurrentDay(GameState.playDay + 1);
                    SeasonScreen.saveOrLoadRecord(true);
                    SeasonScreen.setScreen(34, 0);
                }
            }
            if (canEnter) {
                ScreenFlow.playSound(8);
            }
        } else if (isKeyPressed(1048576) && ((GameState.subScreen != 4) && (GameState.subScreen != 5) && (GameState.subScreen != 7))) {
            if (GameState.subScreen == 0) {
                returnToMenu();
            } else {
                openCalendar(GameState.savedSelection, (GameState.subScreen == 3) ? 1 : 0);
            }
        } else if (GameState.subScreen == 0) {
            int oldSelection = GameState.selection;

            // '*' jumps to today; up and down move a week and left and right a day, only within
            // the shown month. '1' goes to the first day of the previous month and '3' to the
            // first of the next: on index 9 of a month after a 31-day month, '1' subtracts 31 + 9
            // = 40. Results outside 0 to lastSelectableDay are undone.
            if (isKeyPressed(262144)) {
                GameState.selection = GameState.currentDay;
            } else if (isKeyPressed(1025)) {
                GameState.selection = (dayOfMonth - 7 < 0) ? (GameState.selection) : (GameState.selection - 7);
            } else if (isKeyPressed(65538)) {
                GameState.selection = (dayOfMonth + 7 >= GameState.monthLengths[month]) ? (GameState.selection) : (GameState.selection + 7);
            } else if (isKeyPressed(4100)) {
                GameState.selection = (dayOfMonth - 1 < 0) ? (GameState.selection) : (GameState.selection - 1);
            } else if (isKeyPressed(16392)) {
                GameState.selection = (dayOfMonth + 1 >= GameState.monthLengths[month]) ? (GameState.selection) : (GameState.selection + 1);
            } else if (isKeyPressed(512)) {
                GameState.selection -= GameState.monthLengths[month - 1] + dayOfMonth;
                if (GameState.selection < 0) {
                    GameState.selection = 0;
                }
            } else if (isKeyPressed(2048)) {
                GameState.selection += GameState.monthLengths[month] - dayOfMonth;
                if (GameState.selection > GameState.lastSelectableDay) {
                    GameState.selection = GameState.lastSelectableDay;
                }
            }
            if ((GameState.selection < 0) || (GameState.selection > GameState.lastSelectableDay)) {
                GameState.selection = oldSelection;
            }
            if (oldSelection != GameState.selection) {
                GameState.cursorTimer = 0;
                System.out.println("Day: " + GameState.selection);
            }
        } else if (GameState.subScreen == 1 || GameState.subScreen == 5 || GameState.subScreen == 7) {
            SeasonScreen.moveSelectionVertical();
        }
    }

    /**
     * Draws the 15 teams of conference selection in league order only while listDirty is set, then
     * clears it; every handled key sets it again so the next frame redraws.
     */
    public static void updateConferenceStandings() {
        if (GameState.listDirty) {
            SeasonScreen.updateSeason(37, true);

            SeasonScreen.drawStringAt(GameState.texts[155 + GameState.selection], 37, 8, false);

            // Rows are spaced by the vertical distance between elements 14 and 23.
            int rowH = (SeasonScreen.getPackedOrigin(37, 23) >> 16 & 0xFFFF) - (SeasonScreen.getPackedOrigin(37, 14) >> 16 & 0xFFFF);

            // The leader is the first team of the conference order, counted up to today or the
            // season's last day.
            int[] leader = SeasonScreen.getTeamRecord(GameState.leagueOrder[GameState.selection * 15], 0, (GameState.currentDay < GameState.seasonDays) ? GameState.currentDay : GameState.seasonDays, 0, 0, 0);

            for (int i = 0; (i < 15) && ((i + GameState.listScroll) < 15); i++) {
                byte team = GameState.leagueOrder[GameState.selection * 15 + i + GameState.listScroll];
                if (team == GameState.userTeam) {
                    GameState.textColor = 2;
                }

                GameState.offsetY = i * rowH;
                SeasonScreen.drawStringAt("" + (i + GameState.listScroll + 1), 37, 14, false);

                SeasonScreen.drawStringAt(GameState.teamNames[team * 3 + 1], 37, 15, false);
                int[] record = SeasonScreen.getTeamRecord(team, 0, (GameState.currentDay < GameState.seasonDays) ? GameState.currentDay : GameState.seasonDays, 0, 0, 0);
                SeasonScreen.drawStringAt("" + record[0], 37, 16, false);
                SeasonScreen.drawStringAt("" + record[1], 37, 17, false);
                SeasonScreen.drawStringAt(formatRatio(record[0], record[1]), 37, 18, false);

                // Games behind in half-games: leader 30-10 and team 25-13 give 20 - 12 = 8, shown
                // as 4; 25-14 gives 9, shown as 4 with the separator and 5.
                int gamesBehind = leader[0] - leader[1] - (record[0] - record[1]);

                SeasonScreen.drawStringAt("" + gamesBehind / 2 + ((gamesBehind % 2 == 0) ? "" : getDecimalSeparator() + "5"), 37, 19, false);
                GameState.textColor = -1;
                // Trend element 20 marks a better rank than in table 1, 21 a worse one and 22 no
                // change; it shows from day 2 until the season ends.
                int trendElement = 22;
                int rank = SeasonScreen.findIndexInTable(team, 0, null);
                int previousRank = SeasonScreen.findIndexInTable(team, 1, null);
                if (rank < previousRank) {
                    trendElement = 20;
                } else if (rank > previousRank) {
                    trendElement = 21;
                }
                if ((GameState.currentDay > 1) && (GameState.currentDay < GameState.seasonDays)) {
                    SeasonScreen.drawStringAt(SeasonScreen.getElementValue(37, trendElement), 37, 20, false);
                }
            }
            GameState.offsetY = 0;
            if (GameState.fromScreen == 33) {
                SeasonScreen.drawPart(37, 4);
            } else {
                SeasonScreen.drawPart(37, 3);
            }
        }
        GameState.listDirty = false;
        // Back works only when reached from the menu, screen 33. Left or right, keys -3, -4, '4'
        // or '6', switch conference.
        if (isKeyPressed(1048576) && GameState.fromScreen == 33) {
            GameState.listDirty = true;
            returnToMenu();
        } else if (isKeyPressed(20492)) {
            GameState.listDirty = true;
            GameState.selection = (GameState.selection == 0) ? 1 : 0;
        } else if (isKeyPressed(1025) && GameState.listScroll > 0) {
            GameState.listDirty = true;
            GameState.listScroll--;
        } else if (isKeyPressed(65538) && (GameState.listScroll + 15 < 15)) {
            GameState.listDirty = true;
            GameState.listScroll++;
        } else if (isKeyPressed(2105360) && GameState.fromScreen != 33) {
            GameState.listDirty = true;
            if (GameState.fromScreen == 44) {
                int player = readSignedShort(GameState.saveData, 144);

                GameScreen.openPlayerScreen(GameScreen.teamOf(player), 39, GameScreen.slotOf(player));
                GameState.playerViewMode = 2;
            } else {
                GameState.favoriteTeam = GameScreen.teamOf(readSignedShort(GameState.saveData, 144));
                GameScreen.loadTeam(GameState.favoriteTeam, -1, false);
                SeasonScreen.setScreen(39, GameScreen.slotOf(readSignedShort(GameState.saveData, 144)));
            }
        }
    }

    /**
     * Comma for languages 1, 2, 3, 4 and 6, a point for all others.
     */
    private static String getDecimalSeparator() {
        return ((GameState.language == 3) || (GameState.language == 4) || (GameState.language == 2) || (GameState.language == 1) || (GameState.language == 6)) ? (",") : (".");
    }

    /**
     * Formats a win ratio with three decimals: no games gives -, no wins 0.000, no losses 1.000.
     */
    private static String formatRatio(int wins, int losses) {
        String separator = getDecimalSeparator();

        String str = "";
        if ((wins == 0) && (losses == 0)) {
            str = "-";
        } else if (wins == 0) {
            str = "0" + separator + "000";
        } else if (losses == 0) {
            str = "1" + separator + "000";
        } else {
            int games = wins + losses;

            // The ratio is in thousandths: 3 wins 1 loss gives 750, shown "0.750". Values below
            // 100 are zero-padded to three digits.
            int ratio = wins * 1000 / games;
            str = "" + ("0" + separator + (ratio < 10 ? "00" : ratio < 100 ? "0" : "") + ratio);
        }
        return str;
    }

    /**
     * Draws division selection, 0 to 5, with up to five of its six teams from listScroll.
     * Divisions 0 to 2 belong to conference 0 and 3 to 5 to conference 1; games behind are
     * measured against the first team of the conference order, not of the division.
     */
    public static void updateDivisionTables() {
        SeasonScreen.updateSeason(38, true);

        SeasonScreen.drawStringAt(GameState.texts[149 + GameState.selection], 38, 7, false);

        byte[] division = SeasonScreen.getTeamBytes(0, GameState.selection);
        byte[] previousDivision = SeasonScreen.getTeamBytes(1, GameState.selection);

        int rowHeight = (SeasonScreen.getPackedOrigin(38, 22) >> 16 & 0xFFFF) - (SeasonScreen.getPackedOrigin(38, 13) >> 16 & 0xFFFF);

        int conference = (GameState.selection < 3) ? (0) : (1);

        int[] leaderRecord = SeasonScreen.getTeamRecord(GameState.leagueOrder[conference * 15], 0, (GameState.currentDay < GameState.seasonDays) ? (GameState.currentDay) : (GameState.seasonDays), 0, 0, 0);

        for (int i = 0; (i < 5) && ((i + GameState.listScroll) < 6); i++) {
            byte team = division[(i + GameState.listScroll)];
            if (team == GameState.userTeam) {
                GameState.textColor = 2;
            }

            GameState.offsetY = i * rowHeight;

            SeasonScreen.drawStringAt("" + (i + GameState.listScroll + 1), 38, 13, false);

            SeasonScreen.drawStringAt(GameState.teamNames[team * 3 + 1], 38, 14, false);
            int[] record = SeasonScreen.getTeamRecord(team, 0, (GameState.currentDay < GameState.seasonDays) ? (GameState.currentDay) : (GameState.seasonDays), 0, 0, 0);
            SeasonScreen.drawStringAt(record[0] + "", 38, 15, false);
            SeasonScreen.drawStringAt(record[1] + "", 38, 16, false);
            SeasonScreen.drawStringAt(formatRatio(record[0], record[1]), 38, 17, false);
            int halfGamesBehind = leaderRecord[0] - leaderRecord[1] - (record[0] - record[1]);

            SeasonScreen.drawStringAt(halfGamesBehind / 2 + "" + ((halfGamesBehind % 2 == 0) ? ("") : (getDecimalSeparator() + "5")), 38, 18, false);
            GameState.textColor = -1;
            // Trend elements 19, 20 and 21 mean a better, worse or unchanged rank in the division
            // tables from getTeamBytes; they show from day 2.
            int trendElement = 21;
            int rank = SeasonScreen.findIndexInTable(team, 0, division);
            int previousRank = SeasonScreen.findIndexInTable(team, 1, previousDivision);
            if (rank < previousRank) {
                trendElement = 19;
            } else if (rank > previousRank) {
                trendElement = 20;
            }
            if (GameState.currentDay > 1) {
                SeasonScreen.drawStringAt(SeasonScreen.getElementValue(38, trendElement), 38, 19, false);
            }
        }
        GameState.offsetY = 0;
        if (isKeyPressed(1048576)) {
            returnToMenu();
        } else if (isKeyPressed(4100)) {
            GameState.selection = (GameState.selection + 6 - 1) % 6;
        } else if (isKeyPressed(16392)) {
            GameState.selection = (GameState.selection + 1) % 6;
        } else if (isKeyPressed(1025) && GameState.listScroll > 0) {
            GameState.listScroll--;
        } else if (isKeyPressed(65538) && (GameState.listScroll + 5 < 5)) {
            GameState.listScroll++;
        }

        if (isKeyPressed(1048576)) {
            returnToMenu();
        }
    }

    /**
     * Runs the roster list (screen 40) or a player card (any other screen, 39 in use). Screen 40
     * shows viewedTeam with its neighbours (team ± 1 modulo 30), a scrolling name list and seven
     * stat bars for the selected row.
     */
    public static void updateRosterScreen() {
        SeasonScreen.updateSeason(GameState.currentScreen, true);

        int team = GameState.viewedTeam;
        int rosterSize = GameState.rosterSizes[team];

        if (GameState.currentScreen == 40) {
            SeasonScreen.drawSelection(SeasonScreen.getElementAt(40, 17 + GameState.selection), true, true, 0);
            // Division text 149 + team / 5, five teams per division.
            SeasonScreen.drawStringAt(GameState.texts[149 + team / 5], 40, 5, false);

            SeasonScreen.drawStringAt(GameState.teamNames[team * 3], 40, 15, false);
            SeasonScreen.drawIndexed((team - 1 + 30) % 30, 40, 9, false);
            SeasonScreen.drawIndexed((team + 1 + 30) % 30, 40, 10, false);
            SeasonScreen.drawPart(40, 11);
            SeasonScreen.drawIndexed(team, 40, 12, false);
            SeasonScreen.drawPart(40, 13);
            SeasonScreen.drawPart(40, 14);

            // Names scroll inside 105 pixels, and scrollTicks moves on once per frame.
            GameState.scrollWidth = 105;
            for (int j = 0; (j < GameState.visibleRows) && ((j + GameState.rosterScroll) < rosterSize); j++) {
                int row = j + GameState.rosterScroll;
                int playerIdx = GameScreen.firstPlayerIndex(team) + row;
                GameState.compactText = true;
                SeasonScreen.drawStringAt(GameState.playerNames[playerIdx], 40, j + 24, false);
                GameState.compactText = false;

                SeasonScreen.drawStringAt(GameState.positionNames[GameState.rosterStats[0][row][0]], 40, j + 30, false);
            }
            GameState.scrollTicks++;

            SeasonScreen.drawPart(40, 36);
            SeasonScreen.drawPart(40, 37);
            // Stats 4 to 10 of the selected row are drawn as bars clipped to stat * 50 / 100
            // pixels: a stat of 80 shows 40 pixels.
            for (int j = 0; j < 7; j++) {
                byte stat = GameState.rosterStats[0][GameState.selection + GameState.rosterScroll][j + 4];

                SeasonScreen.drawPart(40, j + 53);

                int bounds = SeasonScreen.getPackedOrigin(40, j + 60);

                setClip(GameState.graphics, bounds & 0xFFFF, bounds >> 16, stat * 50 / 100, 4);

                SeasonScreen.drawPart(40, j + 60);
                setClip(GameState.graphics, 0, 0, 240, 320);
                GameState.textColor = GameScreen.statColor(stat);

                SeasonScreen.drawStringAt("" + stat, 40, j + 46, false);
                GameState.textColor = -1;
            }

            // Left or right switches to the previous or next of 30 teams, left winning when both
            // are pressed, and resets the list.
            if (isKeyPressed(20492)) {
                GameState.selection = 0;
                GameState.rosterScroll = 0;
                if (isKeyPressed(4100)) {
                    GameState.viewedTeam = (GameState.viewedTeam + 30 - 1) % 30;
                } else {
                    GameState.viewedTeam = (GameState.viewedTeam + 1) % 30;
                }
                GameScreen.loadTeam(GameState.viewedTeam, -1, false);
            } else {
                SeasonScreen.scrollSelection(rosterSize);
            }
        } else {
            // The card shows player selection of the team, info fields 6, 8, 1 and 0, the team
            // logo and a portrait.
            int player = GameScreen.firstPlayerIndex(team) + GameState.selection;

            if (GameState.playerViewMode != 0) {
                SeasonScreen.drawStringAt(GameState.texts[373], 39, 2, false);
            } else {
                SeasonScreen.drawPart(39, 2);
            }
            SeasonScreen.drawStringAt(GameState.playerNames[player], 39, 7, false);
            SeasonScreen.drawStringAt(GameScreen.playerInfo(player, 4), 39, 9, false);

            SeasonScreen.drawStringAt(GameScreen.playerInfo(player, 5), 39, 10, false);
            for (int i = 0; i < 4; i++) {
                int infoField;
                if (i == 0) {
                    infoField = 6;
                } else if (i == 1) {
                    infoField = 8;
                } else if (i == 2) {
                    infoField = 1;
                } else {
                    infoField = 0;
                }

                // Field 0 scrolls inside its box when it is too wide.
                if (i == 3) {
                    int boxPos = SeasonScreen.getPackedOrigin(39, i + 6 - 3);
                    int boxWidth = SeasonScreen.getClipX(39, i + 6 - 3);
                    int boxHeight = SeasonScreen.getClipY(39, i + 6 - 3);
                    GameState.drawEnabled = false;
                    drawString(GameScreen.playerInfo(player, infoField), 0, 0, 0);
                    GameState.drawEnabled = true;
                    if (GameState.textWidth >= boxWidth) {
                        // scroll the overflowing text forth and back
                        int scrollRange = GameState.textWidth - boxWidth + 10;
                        // Overflowing text slides over scrollRange pixels, then rests on a 15-step pause,
                        // with the pause offsets negated.
                        int phase = GameState.frameCounter % (2 * (scrollRange + 15));
                        // Example with scrollRange 20, a 70-frame cycle: phase 25 gives step 5 and
                        // offset 20 - 5 = 15; phase 50 falls in the pause, step 10, offset -10.
                        boolean moving = phase < scrollRange * 2;

                        int span = moving ? scrollRange : 15;

                        int step = moving ? phase % scrollRange : (phase - scrollRange * 2) % 15;

                        GameState.offsetX = moving && phase < scrollRange || !moving && phase - scrollRange * 2 < 15 ? step : span - step;

                        if (!moving) {
                            GameState.offsetX = -GameState.offsetX;
                        }

                        setClip(GameState.graphics, boxPos & 0xFFFF, ((boxPos >> 16) & 0xFFFF), boxWidth, boxHeight);
                    }
                }
                SeasonScreen.drawStringAt(GameScreen.playerInfo(player, infoField), 39, 12 + (i << 1), false);
                setClip(GameState.graphics, 0, 0, 240, 320);
                GameState.offsetX = 0;
            }
            SeasonScreen.drawIndexed(team, 39, 19, false);

            // The preview player takes the stats of roster row selection for the portrait.
            GameState.previewPlayer.loadStats(GameState.rosterStats[0][GameState.selection]);
            GameState.previewPlayer.shownAppearance = GameState.previewPlayer.appearance;
            GameState.previewPlayer.rosterSlot = GameState.selection;

            GameScreen.drawPlayerPortrait(SeasonScreen.getPackedOrigin(39, 21), player);
            // In award views the two award players are read from saveData[144] and [146]; left or
            // right flips between their teams and reopens the card on the other player.
            if (GameState.playerViewMode != 0) {
                int firstAwardPlayer = readSignedShort(GameState.saveData, 144);
                int secondAwardPlayer = readSignedShort(GameState.saveData, 146);

                int firstAwardTeam = GameScreen.teamOf(firstAwardPlayer);

                int secondAwardTeam = GameScreen.teamOf(secondAwardPlayer);

                SeasonScreen.drawStringAt(GameState.texts[(GameState.viewedTeam == firstAwardTeam) ? 159 : 158], 39, 22, false);

                SeasonScreen.drawPart(39, 23);
                SeasonScreen.drawPart(39, 24);
                if (isKeyPressed(20492)) {
                    GameState.viewedTeam = (GameState.viewedTeam == firstAwardTeam) ? secondAwardTeam : firstAwardTeam;
                    GameState.selection = GameScreen.slotOf((GameState.viewedTeam == firstAwardTeam) ? firstAwardPlayer : secondAwardPlayer);
                    GameScreen.openPlayerScreen(GameState.viewedTeam, 39, GameState.selection);
                }
            }
            if (GameState.playerViewMode == 2) {
                SeasonScreen.drawPart(39, 3);
            } else {
                SeasonScreen.drawPart(39, 4);
            }
        }

        // Back is blocked in view mode 2. From the roster or view mode 1 it returns to the menu,
        // from a roster card to the roster.
        if (isKeyPressed(1048576) && GameState.playerViewMode != 2) {
            if ((GameState.currentScreen == 40) || (GameState.playerViewMode == 1)) {
                returnToMenu();
            } else {
                SeasonScreen.setScreen(40, 0);
            }
        } else if (isKeyPressed(2105360)) {
            // Confirm on the roster opens the highlighted row's card; a team other than
            // favoriteTeam goes through openPlayerScreen, favoriteTeam through setScreen alone.
            if (GameState.currentScreen == 40) {
                if (GameState.viewedTeam != GameState.favoriteTeam) {
                    GameScreen.openPlayerScreen(GameState.viewedTeam, 39, GameState.selection + GameState.rosterScroll);
                } else {
                    SeasonScreen.setScreen(39, GameState.selection + GameState.rosterScroll);
                }
                GameState.playerViewMode = 0;
                ScreenFlow.playSound(8);
            } else if (GameState.playerViewMode == 2) {
                ScreenFlow.playSound(8);

                // After an award view, returnScreen becomes 0 when the user's index in table 0,
                // modulo 15, is below 8, else 3: index 20 gives 5 and so 0.
                GameState.returnScreen = (SeasonScreen.findIndexInTable(GameState.userTeam, 0, null) % 15 < 8) ? 0 : 3;

                SeasonScreen.setScreen(34, 0);
            }
        }
    }

    /**
     * Screen 46 lists the playoff rounds; screen 47 shows one series of viewedRound.
     */
    public static void updatePlayoffs() {
        SeasonScreen.updateSeason(GameState.currentScreen, true);
        if (GameState.currentScreen == 46) {
            // visibleRows becomes playoffRound + 1, while rows up to the previous count are still
            // drawn; those past the new count are greyed with colour 3.
            int oldRows = GameState.visibleRows;
            GameState.visibleRows = GameState.playoffRound + 1;
            for (int i = 0; i < oldRows; i++) {
                if (i >= GameState.visibleRows) {
                    GameState.textColor = 3;
                }
                SeasonScreen.drawStringAt(null, 46, i + 10, i == GameState.selection);
                GameState.textColor = -1;
            }
        } else {
            SeasonScreen.drawStringAt(GameState.texts[449 + GameState.viewedRound], 47, 5, false);
            // A round has 1 << (3 - round) series: 8, 4, 2 and 1. The first half belong to
            // conference 0: with 4 series, selection 2 is conference 1.
            GameState.visibleRows = 1 << (3 - GameState.viewedRound);

            if ((GameState.viewedRound != 3) && (GameState.fromScreen == 46)) {
                SeasonScreen.drawPart(47, 13);
                SeasonScreen.drawPart(47, 14);
            }

            int conference = (GameState.selection < GameState.visibleRows / 2) ? (0) : (1);

            if (GameState.viewedRound != 3) {
                SeasonScreen.drawStringAt(GameState.texts[conference + 155], 47, 7, false);
            }

            int firstTeam = SeasonScreen.getRoundIndex(GameState.viewedRound, conference, GameState.selection, true);
            int secondTeam = SeasonScreen.getRoundIndex(GameState.viewedRound, conference, GameState.selection, false);

            SeasonScreen.drawIndexed(firstTeam, 47, 8, false);
            SeasonScreen.drawIndexed(secondTeam, 47, 9, false);

            int rowHeight = (SeasonScreen.getPackedOrigin(47, 17) >> 16 & 0xFFFF) - (SeasonScreen.getPackedOrigin(47, 15) >> 16 & 0xFFFF);

            int gamesShown = 0;
            int firstTeamWins = 0;

            // Days run from the round's first day to the next round's first day, or totalDays for
            // the last round, and stop before today.
            for (int day = GameState.roundStartDays[GameState.viewedRound]; (day < GameState.currentDay) && (day < ((GameState.viewedRound >= GameState.roundStartDays.length - 1) ? (GameState.totalDays) : (GameState.roundStartDays[GameState.viewedRound + 1]))); day++) {
                int[] game = SeasonScreen.getKindIndex(day, firstTeam);
                // A game counts when either score is non-zero; game[5] of 1 is a win for the first
                // team, and the higher score is highlighted.
                if ((game != null) && ((game[1] != 0) || (game[3] != 0))) {
                    GameState.offsetY = gamesShown * rowHeight;
                    if (game[3] > game[1]) {
                        GameState.textColor = 2;
                    }

                    SeasonScreen.drawStringAt(game[3] + "", 47, 18, false);
                    SeasonScreen.drawStringAt(GameState.teamNames[game[2] * 3 + 1], 47, 15, false);

                    GameState.textColor = -1;
                    if (game[1] > game[3]) {
                        GameState.textColor = 2;
                    }

                    SeasonScreen.drawStringAt(" " + game[1], 47, 19, false);
                    SeasonScreen.drawStringAt(GameState.teamNames[game[0] * 3 + 1], 47, 16, false);

                    GameState.textColor = -1;

                    gamesShown++;

                    if (game[5] == 1) {
                        firstTeamWins++;
                    }

                    GameState.offsetY = 0;
                }
            }

            SeasonScreen.drawStringAt(firstTeamWins + "", 47, 10, false);
            SeasonScreen.drawStringAt((gamesShown - firstTeamWins) + "", 47, 11, false);

            if (GameState.fromScreen == 46) {
                SeasonScreen.drawPart(47, 4);
            } else {
                SeasonScreen.drawPart(47, 3);
            }
        }

        // Confirm on the list opens the chosen round; on a series not reached from the list it
        // leaves through screen 34 or enterScreen(2).
        if (isKeyPressed(2105360)) {
            if (GameState.currentScreen == 46) {
                GameState.viewedRound = GameState.selection;
                SeasonScreen.setScreen(47, 0);
                ScreenFlow.playSound(8);
            } else {
                if (GameState.fromScreen != 46) {
                    if (GameState.returnScreen != -1) {
                        SeasonScreen.setScreen(34, 0);
                        ScreenFlow.playSound(8);
                    } else {
                        SeasonScreen.enterScreen(2);
                    }
                }
            }
        } else if (isKeyPressed(1048576) && (GameState.fromScreen != 44)) {
            if (GameState.currentScreen == 46) {
                returnToMenu();
            } else {
                SeasonScreen.setScreen(46, 0);
            }
        } else if ((GameState.currentScreen == 46)) {
            SeasonScreen.updateScreen();
        } else if ((GameState.currentScreen == 47) && (GameState.fromScreen == 46)) {
            if (isKeyPressed(4100)) {
                GameState.selection = (GameState.selection - 1 + GameState.visibleRows) % GameState.visibleRows;
            } else {
                if (isKeyPressed(16392)) {
                    GameState.selection = (GameState.selection + 1) % GameState.visibleRows;
                }
            }
        }
    }

    /**
     * Draws up to four games of a day from games[selection] on, with scores for past days, or one
     * text line when there are none: 396 on the all-star day, 395 on the rest day, 453 otherwise.
     */
    public static void drawDayResults(int day, int team) {
        SeasonScreen.updateSeason(44, true);
        GameState.offsetY = -9;
        SeasonScreen.drawStringAt(SeasonScreen.formatDate(day), 44, 5, false);
        GameState.offsetY = 0;

        int[] games = SeasonScreen.getGameRecords(day, false);
        int gameCount = 0;

        if (games != null) {
            gameCount = games.length / 4;
        }
        if (gameCount == 0) {
            SeasonScreen.drawStringAt(GameState.texts[day == GameState.allStarDay ? 396 : (day == GameState.restDay ? 395 : 453)], 44, 11, false);
        }

        for (int i = 0; i < gameCount; i++) {
            // Games are 4 ints each (team, score, team, score). A game involving `team` is
            // swapped into the first record so it is listed first.
            if ((games[(i << 2) + 2] == team) || (games[i << 2] == team)) {
                // When several games match, each swap pushes the previous one out of the first
                // record, so the last match ends up first.
                int[] swapBuffer = new int[4];
                System.arraycopy(games, 0, swapBuffer, 0, 4);
                System.arraycopy(games, i * 4, games, 0, 4);
                System.arraycopy(swapBuffer, 0, games, i * 4, 4);
            }
        }
        // Rows are spaced by the distance between elements 14 and 16; unplayed days shift each row
        // down by the distance between elements 9 and 11 in place of scores.
        int rowHeight = (SeasonScreen.getPackedOrigin(44, 16) >> 16 & 0xFFFF) - (SeasonScreen.getPackedOrigin(44, 14) >> 16 & 0xFFFF);
        int unplayedShift = (SeasonScreen.getPackedOrigin(44, 11) >> 16 & 0xFFFF) - (SeasonScreen.getPackedOrigin(44, 9) >> 16 & 0xFFFF);

        for (int row = 0; (row < gameCount) && (row < 4); row++) {
            int awayScore = games[((row + GameState.selection) << 2) + 3];
            int homeScore = games[((row + GameState.selection) << 2) + 1];

            GameState.offsetY = rowHeight * row;

            SeasonScreen.drawIndexed(games[((row + GameState.selection) << 2) + 2], 44, 14, false);

            SeasonScreen.drawIndexed(games[row + GameState.selection << 2], 44, 15, false);

            // Only past days show scores, the higher one in colour 2; the team names follow the
            // same highlight.
            if (day < GameState.currentDay) {
                if (awayScore > homeScore) {
                    GameState.textColor = 2;
                }

                SeasonScreen.drawStringAt(games[((row + GameState.selection) << 2) + 3] + "", 44, 12, false);

                GameState.textColor = -1;
                if (homeScore > awayScore) {
                    GameState.textColor = 2;
                }

                SeasonScreen.drawStringAt(games[((row + GameState.selection) << 2) + 1] + "", 44, 13, false);

                GameState.textColor = -1;
            } else {
                GameState.offsetY += unplayedShift;
            }

            if (awayScore > homeScore) {
                GameState.textColor = 2;
            }

            SeasonScreen.drawStringAt(GameState.teamNames[games[((row + GameState.selection) << 2) + 2] * 3 + 1], 44, 9, false);

            GameState.textColor = -1;
            if (homeScore > awayScore) {
                GameState.textColor = 2;
            }

            SeasonScreen.drawStringAt(GameState.teamNames[games[row + GameState.selection << 2] * 3 + 1], 44, 10, false);

            GameState.textColor = -1;
        }
        GameState.offsetY = 0;
        int dataLength = 0;

        if (games != null) {
            dataLength = games.length;
        }

        // Up and down arrows show when more games lie above or below the four shown.
        if (GameState.selection > 0) {
            SeasonScreen.drawPart(44, 7);
        }
        if (GameState.selection + 4 < gameCount) {
            SeasonScreen.drawPart(44, 8);
        }
        if ((GameState.screen == 38) && (GameState.subScreen != 4)) {
            SeasonScreen.drawPart(44, 4);
        }
        if ((GameState.screen == 22) || (GameState.subScreen == 4)) {
            SeasonScreen.drawPart(44, 3);
        }
        if (isKeyPressed(1025) && (GameState.selection > 0)) {
            GameState.selection--;
        }
        // dataLength counts ints, so dataLength / 4 is the number of games.
        if (isKeyPressed(65538) && (GameState.selection + 4 < dataLength / 4)) {
            GameState.selection++;
        }
    }
}
