/*
 * Runs one frame of a basketball-style match on a canvas, covering both game logic and drawing.
 * updateFrame first updates the units that the game mode allows, lets bench players recover
 * stamina and may queue random entries. It then runs the game clock and shot clock and raises at
 * most one stoppage hint, and updates the ball. Next it either advances a stage sequence or draws
 * the frame: the scrolling tile background, court objects, scoreboard, sprites, markers and touch
 * buttons. Along the way it records or plays back a 130-frame replay ring and reacts to the pause
 * and formation keys. All state is static and is shared with Unit, TouchKeyOverlay and MathUtil
 * through their static fields, so the order of steps inside the method matters.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that also implements Runnable. Every field is static, so the match state exists once
 * per application rather than once per screen instance.
 */
public final class GameScreen extends Canvas implements Runnable{
    /**
     * Three-entry scoreboard layout tables for name, clock, shot clock and score positions. The
     * drawing in this method reads only entry 0 of each.
     */
    private static int[]nameY={38,38,61};
    private static int[]clockY={71,2,56};
    private static int[]shotClockY={66,2,56};
    private static int[]clockX={154,155,162};
    private static int[]shotClockX={233,234,233};
    private static int[]nameLeftX={142,142,142};
    private static int[]nameRightX={220,220,220};
    private static int[]scoreY={5,13,36};
    private static int[]valueLeftX={140,140,140};
    private static int[]valueRightX={220,220,220};
    /**
     * Exclusive bounds of the charged-shot success window, indexed by shotMeterAnim-15. shotMeter
     * must lie strictly between the min and max entries.
     */
    private static int[]shotWindowMin;
    private static int[]shotWindowMax;
    /**
     * Exclusive bounds for the free-throw meter, indexed like the shot window by shotMeterAnim-15.
     */
    private static int[]freeThrowWindowMin;
    private static int[]freeThrowWindowMax;
    private static Graphics graphics;
    /**
     * Screen 5 is live play, where pause and formation keys are handled. Screen 48 changes how
     * objects animate and hides the unit markers. Pausing switches to state 23.
     */
    public static int screenState;
    private static long frameTime;
    /**
     * Frame tick counter. Multiples of 12, 40 and 3 gate stamina recovery, random queue entries
     * and team gauge decay.
     */
    private static long animTime;
    public static Sprite[]sprites;
    static int cursorRow2;
    static int cameraX;
    static int cameraY;
    static int shakeX;
    static int shakeY;
    /**
     * Indices 0 to 9 are updated, scanned for selection and checked for penalties every frame.
     */
    static Unit[]units;
    static Unit[]rosterActors;
    /**
     * Two entries. Which one a marker or arrow points at depends on the reversed flag of the unit
     * concerned.
     */
    static MathUtil[]hoops;
    private static MathUtil[]courtObjects;
    static MathUtil[]contestProps;
    static Scene ball;
    public static int matchLength;
    public static int activeSide;
    public static int opponentSide;
    private static int homePlayerIndex;
    private static int awayPlayerIndex;
    public static boolean sidesSwapped;
    public static boolean confirmed3;
    public static boolean paused;
    static int contestLevel;
    /**
     * The two displayed score values are scores[0] and scores[31].
     */
    static short[]scores;
    static int countdown;
    public static int difficulty;
    static int[]columnWidths;
    static int[]dunkMarkX;
    static int[]dunkMarkY;
    /**
     * Maps lineup positions to rosterActors indices. Positions 5-14 and 20-29 are the ones treated
     * as off the court.
     */
    private static byte[]lineupOrder;
    private static String[]playerNames;
    private static String[]teamNames;
    static int gameMode;
    static boolean paused3;
    static int markerBlinkTimer;
    static long animTick;
    static boolean frameRunning;
    private static boolean bannerShown;
    private static int bannerState;
    static int hoopArrowX;
    static int hoopArrowY;
    static boolean hoopArrowShown;
    private static String clockText;
    private static int digitLeft;
    private static int digitRight;
    private static int leftBlink;
    private static int rightBlink;
    private static int bannerAnim;
    private static int tacticIconTimer;
    static boolean needsRedraw;
    /**
     * Five shorts per slot, with the entry type in the first short. updateFrame scans 15 slots, so
     * at least 75 shorts are needed.
     */
    private static short[]actionQueue;
    static int flags;
    static boolean[]visited;
    static int shotMeterResult;
    static int shotMeter;
    static int shotMeterBlink;
    private static int shotMeterMode;
    static int shotMeterAnim;
    static int tutorialStep;
    static boolean tutorialPromptShown;
    static int tutorialReturnMode;
    static boolean confirmed;
    public static int counterAj;
    static int sequence;
    private static Unit focusSprite;
    /**
     * Two shorts per replay frame holding cameraX and cameraY, stored at replayWrite*2 and
     * replayWrite*2+1.
     */
    private static short[]cameraMemory;
    public static boolean replayRecording;
    /**
     * replayOldest, replayWrite and replayRead are ring positions in the range 0 to 129.
     */
    private static int replayOldest;
    public static int replayWrite;
    public static boolean replaying;
    public static int replayRead;
    private static boolean replayFlag;
    /**
     * Five shorts per replay frame. Hoop 0 is stored at frame*5 and hoop 1 at frame*5+650, and 650
     * is 130 frames times 5, so the buffer needs at least 1300 shorts.
     */
    private static short[]replayData;
    private static boolean replaySkipped;
    public static int focusIndex;
    public static int activeUnit;
    public static boolean hasAudio;
    private static long lastFrameTime;
    public static boolean clockRunning;
    public static boolean crossedHalfCourt;
    public static boolean shotClockRunning;
    /**
     * Whole seconds left on the shot clock. It falls only when the game clock's seconds value
     * changes.
     */
    public static int shotClock;
    public static int shotClockStart;
    /**
     * Milliseconds left for an inbound before hint 8 is raised. It is counted down by the real
     * frame time.
     */
    private static int inboundTimeLeft;
    private static boolean inbounding;
    public static final int[]periodLengths;
    /**
     * -1 means no stoppage, and only then is the clock block re-entered. Values 0 to 3 and 8 are
     * the hint numbers raised below.
     */
    public static int stoppageKind;
    private static int stoppagePlayer;
    public static int animFrame;
    private static int actionId;
    /**
     * Milliseconds taken off clock in the current frame. It is 0 when the clock is stopped.
     */
    public static long clockStep;
    public static byte[]saveData;
    /**
     * Milliseconds left in the period. getClockPart(0) and getClockPart(1) give its minutes and
     * seconds.
     */
    public static long clock;
    static int homeTactics;
    public static int shakeFrames;
    /**
     * Tile column and row range currently painted into the background buffer, used to patch only
     * newly exposed tiles.
     */
    private static int lastTileX;
    private static int lastTileY;
    private static int lastTileEndX;
    private static int lastTileEndY;
    private static short viewHeight;
    private static short viewTileRows;
    private static boolean redrawCourt;
    /**
     * Height in pixels at which the background buffer wraps vertically. Horizontally it wraps at
     * 416 px, which is 13 tiles of 32 px.
     */
    private static int imageHeight;
    private static Image offscreenImage2;
    /**
     * Top-left corner of a 40 by 110 px HUD box, clamped so that it stays inside the 360 by 640
     * screen.
     */
    static int hudX;
    static int hudY;
    private static int hudUnit;
    private static int frameCount;
    private static int[]hintRows;
    private static String[]strings;
    static int animStep;
    private static boolean animating;
    static boolean pauseAllowed;

    /**
     * Runs the logic in a fixed order: units, then clocks and hints, then the ball. After that it
     * either runs the stage sequence or draws the frame, then advances the replay ring and handles
     * keys. tickEffects runs three times, between the logic phases.
     */
    private static void updateFrame(){
        // Active unit state 2 clears the selection to an off-screen sentinel. The loop below sets
        // a selection only when that state is not 2, so none stays marked.
        if(units[activeUnit].state==2){
            Unit.selectedX=-1000;
            Unit.selectedY=-1000;
            Unit.selectedIndex=-1;
        }
        // Reset before the loop, because units[index].update() runs after this point for each
        // updated unit.
        Unit.updateCount=0;
        for(int index=0;index<10;index++){
            // Which units update depends on the mode. Modes 1, 2 and 4 update all ten; mode 16
            // updates 0 and 5; modes 8 and 64 update only 0. Mode 32 updates 0, 1, 5 and 6, plus 2
            // once tutorialStep reaches 9.
            if(gameMode==2||gameMode==1||gameMode==4||gameMode==16&&(index==0||index==5)||(gameMode==8||gameMode==64)&&index==0
                    ||gameMode==32&&(index==0||index==1||index==2&&tutorialStep>=9||index==5||index==6)){
                units[index].update();
            }
            // When several units are selected, the highest index wins, because later iterations
            // overwrite the values.
            if(units[index].selected&&units[activeUnit].state!=2){
                Unit.selectedIndex=index;
                Unit.selectedX=MathUtil.toScreenX(units[index].posX);
                Unit.selectedY=MathUtil.toScreenY(units[index].posY);
            }
        }
        // players off the pitch slowly regain stamina
        if(!replaying&&animTime%12L==0L){
            // Runs every 12 ticks outside replay. The lineupOrder entries 5-14 and 20-29 each gain one
            // point, capped at Unit.maxStamina, so lineupOrder needs at least 30 entries.
            for(int index=5;index<15;index++){
                rosterActors[lineupOrder[index]].stamina++;
                if(rosterActors[lineupOrder[index]].stamina>Unit.maxStamina){
                    rosterActors[lineupOrder[index]].stamina=Unit.maxStamina;
                }
            }
            for(int index=20;index<30;index++){
                rosterActors[lineupOrder[index]].stamina++;
                if(rosterActors[lineupOrder[index]].stamina>Unit.maxStamina){
                    rosterActors[lineupOrder[index]].stamina=Unit.maxStamina;
                }
            }
            int chance;
            // Every 40 ticks in modes up to 4 there is an 8 in 100 chance of queuing a type 2
            // entry. This only happens once clock is at least 30000 below
            // periodLengths[matchLength], and while fewer than five type 2 entries sit among the
            // 15 five-short queue slots. The entry gets a random offset from 15 to 19.
            if(animTime%40L==0L&&gameMode<=4&&(chance=MathUtil.random(0,1000)%100)<8&&matchLength>-1
                    &&clock<=periodLengths[matchLength]-30000){
                int entryType=2;
                int count=0;
                for(int slot=0;slot<15;slot++){
                    if(actionQueue[slot*5]==2){
                        count++;
                    }
                }
                if(count<=4){
                    int offset;
                    // The random offset in the range 15 to 19 is passed to pickRandomSlot. Both
                    // the chosen slot and the offset go into a new type 2 entry with zero extra
                    // fields.
                    int x=pickRandomSlot(offset=MathUtil.random(0,100)%5+15);
                    addEntry(2,offset,x,0,0);
                }
            }
        }
        tickEffects();
        // Clocks and hints run only while clock is zero or above and no stoppage is pending.
        if(clock>=0L&&stoppageKind==-1){
            clockStep=0L;
            // Real milliseconds since the last frame. It drives the inbound timer, while the game
            // clock uses its own scaled step.
            long elapsed=frameTime-lastFrameTime;
            int hint;
            // The first rule that matches sets hint and leaves the block; if none matches, hint
            // ends as -1. The block is only entered while stoppageKind is -1, so a raised hint is not
            // re-evaluated until stoppageKind is back at -1. Each saveData flag tested here suppresses
            // one hint number.
            hintCheck:{
                if(!clockRunning&&gameMode<=4&&ball.hasHolder()){
                    int holder=ball.holderIndex;
                    // The countdown is applied only while the holder is in action 10 at frame 53,
                    // because the && chain stops earlier otherwise. Example: from 100 with 40 ms
                    // frames it reads 60, then 20, then -20, and hint 8 fires on the third frame.
                    if(needsRedraw&&holder!=-1&&units[holder].action==10&&units[holder].frame==53
                            &&(inboundTimeLeft=(int)(inboundTimeLeft-elapsed))<0){
                        if(saveData[8]!=1){
                            stoppagePlayer=ball.holderIndex;
                            inbounding=false;
                            hint=8;
                            break hintCheck;
                        }
                        // With saveData[8] set to 1 the hint is skipped, and the timer goes back
                        // to 1 so it runs out again on the next qualifying frame.
                        inboundTimeLeft=1;
                    }
                }
                if(clockRunning){
                    // The clock runs at three quarters of real time, so a 40 ms frame takes 30 ms
                    // off clock. The integer division drops the remainder on each frame.
                    clockStep=(clockStep=frameTime-lastFrameTime)*6L/8L;
                    // The seconds value is read before clock is reduced, so a change in whole
                    // seconds can be detected after the subtraction.
                    int seconds=getClockPart(1);
                    clock-=clockStep;
                    int secondTicked=0;
                    // (gameMode&7)!=0 holds for modes 1, 2 and 4. When time runs out there, clock
                    // and shotClock are set to 0 and flags bits 2 and 3 are raised. The selection
                    // is reset unless the ball has flag 36.
                    if(clock<=0L&&(gameMode&7)!=0){
                        if(!ball.hasFlag(36)){
                            resetSelection();
                        }
                        clock=0L;
                        lastFrameTime=frameTime;
                        shotClock=0;
                        flags|=0xc;
                    }else{
                        // In mode 8, time running out stops the clock and starts action 9 from
                        // frame 0.
                        if(clock<=0L&&gameMode==8){
                            clock=0L;
                            clockRunning=false;
                            actionId=9;
                            animFrame=0;
                        }else{
                            secondTicked=getClockPart(1)!=seconds?1:0;
                        }
                        lastFrameTime=frameTime;
                        if(gameMode<=4){
                            if(!crossedHalfCourt){
                                if(ball.hasHolder()){
                                    // 184320 is 720<<8. crossedHalfCourt is set once the holder is on the
                                    // side of that line chosen by reversed. Hint 3 fires when,
                                    // already crossedHalfCourt, the holder is more than 2048 (8<<8) back past
                                    // the line the other way.
                                    crossedHalfCourt=units[ball.holderIndex].reversed?units[ball.holderIndex].posX>184320:units[ball.holderIndex].posX<184320;
                                }
                            }else if(saveData[3]==0&&ball.hasHolder()&&(units[ball.holderIndex].reversed?units[ball.holderIndex].posX<182272:units[ball.holderIndex].posX>186368)){
                                stoppagePlayer=ball.holderIndex;
                                hint=3;
                                break hintCheck;
                            }
                            if(shotClockRunning){
                                // shotClock drops by one each time the clock's seconds value changes,
                                // not once per frame.
                                if(secondTicked!=0){
                                    shotClock--;
                                    flags|=0xc;
                                }
                                // At zero the shot clock raises hint 2, unless saveData[2] is 1 or
                                // the ball has flag 4. In those cases it is only held at 0.
                                if(shotClock<=0){
                                    if(saveData[2]!=1&&!ball.hasFlag(4)){
                                        shotClock=0;
                                        stoppagePlayer=ball.holderIndex;
                                        hint=2;
                                        break hintCheck;
                                    }
                                    shotClock=0;
                                }else if(shotClockStart-shotClock>=8&&!crossedHalfCourt&&ball.hasHolder()&&saveData[1]==0){
                                    stoppagePlayer=ball.holderIndex;
                                    hint=1;
                                    break hintCheck;
                                }
                                // The first unit, by index, with a negative penaltyTime becomes
                                // the stoppage player for hint 0.
                                for(int index=0;index<10;index++){
                                    if(units[index].penaltyTime<0L){
                                        stoppagePlayer=index;
                                        hint=0;
                                        break hintCheck;
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // While the clock is stopped, lastFrameTime keeps up with frameTime, so the
                    // stopped time is never subtracted when the clock restarts.
                    lastFrameTime=frameTime;
                }
                hint=-1;
            }
            stoppageKind=hint;
            // The unit that caused the stoppage is put into action 30. stoppagePlayer can be
            // negative when the ball had no holder, and then no unit is changed.
            if(hint>=0&&stoppagePlayer>=0){
                units[stoppagePlayer].setAction(30,1);
            }
        }
        tickEffects();
        ball.update();
        tickEffects();
        // The camera is recorded under the current replayWrite, before that index advances at the
        // end of the frame.
        if(replayRecording){
            cameraMemory[replayWrite<<1]=(short)cameraX;
            cameraMemory[(replayWrite<<1)+1]=(short)cameraY;
        }
        // The HUD follows a loose ball in flight, or focusSprite during sequence 4, or otherwise
        // units[hudUnit] from 100 px higher. The box starts 20 px left of the anchor.
        if(!ball.hasHolder()&&ball.action!=0){
            hudX=MathUtil.toScreenX(ball.posX)-20;
            hudY=MathUtil.toScreenY(ball.posY-ball.posZ)-55;
        }else if(sequence!=0&&sequence==4&&focusSprite!=null){
            hudX=MathUtil.toScreenX(focusSprite.posX)-20;
            hudY=MathUtil.toScreenY(focusSprite.posY-11008)-55;
        }else{
            hudX=MathUtil.toScreenX(units[hudUnit].posX)-20;
            hudY=MathUtil.toScreenY(units[hudUnit].posY-units[hudUnit].posZ)-100;
        }
        // Clamping keeps the 40 px wide box on screen. For example, an anchor giving hudX 330
        // becomes 320, so 320+40 reaches 360.
        if(hudX<0){
            hudX=0;
        }else if(hudX+40>360){
            hudX=320;
        }
        if(hudY<0){
            hudY=0;
        }else if(hudY+110>640){
            hudY=530;
        }
        // running is false only when 0x200000 is pressed with pauseAllowed set on screen 5. That is
        // the case that enters state 23 at the end of the frame.
        boolean running=!isPressed(0x200000)||!pauseAllowed||screenState!=5;
        confirmed=false;
        frameRunning=running;
        // Sequences other than 0 and 4 replace all court drawing with advanceStage on a
        // full-screen clip.
        if(sequence!=0&&sequence!=4){
            setClipRect(graphics,0,0,360,640);
            advanceStage();
        }else{
            // screen shake
            if(shakeFrames-->0){
                // While shakeFrames counts down, the view jitters by 2 px on both axes, flipping
                // sign every frame. shakeFrames keeps decreasing below zero afterwards, so the edge
                // fill further down only runs while it is 0 or more.
                shakeX=shakeX>=0?-2:2;
                shakeY=shakeY>=0?-2:2;
            }else{
                shakeY=0;
                shakeX=0;
            }
            int camX=cameraX+shakeX;
            int camY=cameraY+shakeY;
            // Worked example: camX 1000 gives tile column 31 and a right edge at 43. That is 13
            // columns, which matches the 416 px buffer width.
            int tileCol=camX>>5;
            int tileRight=tileCol+12;
            int tileRow=camY>>5;
            int tileBottom=tileRow+viewTileRows;
            // The whole tile buffer is redrawn when redrawCourt is set or the camera has moved further
            // than the buffer can patch: more than 12 tile columns, or more than viewHeight/32+1
            // tile rows, since the last draw. Tiles are 32 px (camX>>5). lastTileX holds a tile
            // column and lastTileY a tile row.
            if(redrawCourt||(lastTileX>tileCol?lastTileX-tileCol:tileCol-lastTileX)>12||(lastTileY>tileRow?lastTileY-tileRow:tileRow-lastTileY)>viewHeight/32+1){
                redrawCourt=false;
                lastTileX=tileCol;
                lastTileY=tileRow;
                lastTileEndX=tileRight;
                lastTileEndY=tileBottom;
                drawTileMap(tileCol,tileRow,tileRight,tileBottom);
            }
            // Only the newly exposed columns are drawn. Example: moving from column 31 to 33 with
            // lastTileEndX 43 draws columns 44 and 45 and leaves the rest of the buffer as it was.
            if(lastTileX!=tileCol){
                int tileStart;
                int tileEnd;
                if(lastTileX<tileCol){
                    tileStart=lastTileEndX+1;
                    tileEnd=tileRight;
                }else{
                    tileStart=tileCol;
                    tileEnd=lastTileX-1;
                }
                drawTileMap(tileStart,tileRow,tileEnd,tileBottom);
                lastTileX=tileCol;
                lastTileEndX=tileRight;
            }
            // The same patching is done for rows, using the column range already updated above.
            if(lastTileY!=tileRow){
                int tileStart;
                int tileEnd;
                if(lastTileY<tileRow){
                    tileStart=lastTileEndY+1;
                    tileEnd=tileBottom;
                }else{
                    tileStart=tileRow;
                    tileEnd=lastTileY-1;
                }
                drawTileMap(tileCol,tileStart,tileRight,tileEnd);
                lastTileY=tileRow;
                lastTileEndY=tileBottom;
            }
            // copy the wrapped background buffer to the screen
            int srcX=camX%416;
            int srcY=camY%imageHeight;
            int srcEndX=(camX+360)%416;
            int srcEndY=(camY+viewHeight)%imageHeight;
            if(srcEndX>srcX){
                if(srcEndY>srcY){
                    drawUnitOverlay(srcX,srcY,360,viewHeight,0,0);
                }else{
                    drawUnitOverlay(srcX,srcY,360,viewHeight-srcEndY,0,0);
                    drawUnitOverlay(srcX,0,360,srcEndY,0,0+viewHeight-srcEndY);
                }
            }else if(srcEndY>srcY){
                drawUnitOverlay(srcX,srcY,360-srcEndX,viewHeight,0,0);
                drawUnitOverlay(0,srcY,srcEndX,viewHeight,360-srcEndX,0);
            }else{
                drawUnitOverlay(srcX,srcY,360-srcEndX,viewHeight-srcEndY,0,0);
                drawUnitOverlay(srcX,0,360-srcEndX,srcEndY,0,0+viewHeight-srcEndY);
                drawUnitOverlay(0,srcY,srcEndX,viewHeight-srcEndY,360-srcEndX,0);
                drawUnitOverlay(0,0,srcEndX,srcEndY,360-srcEndX,0+viewHeight-srcEndY);
            }
            setClipRect(graphics,0,0,360,640);
            // index starts at 0 and rises by one, so the loop stops when it reaches 24 and only
            // entries 0 to 23 are drawn. Null entries are skipped.
            if(gameMode!=32){
                boolean animate=screenState==5&&!replayFlag&&sequence!=4||screenState==48;
                int index=0;
                int count=courtObjects.length;
                while(index<count&&(index<24||index>32)){
                    if(courtObjects[index]==null){
                        index++;
                        continue;
                    }
                    // Entry 22 is drawn with sprites[24] recoloured to 10003. The override is set
                    // back to -1 straight afterwards, so other users of that sprite are
                    // unaffected.
                    if(index==22){
                        sprites[24].colorOverride=10003;
                    }
                    courtObjects[index].draw(graphics,animate);
                    if(index==22){
                        sprites[24].colorOverride=-1;
                    }
                    index++;
                }
                if(gameMode==8){
                    for(int effect=0;effect<contestProps.length;effect++){
                        contestProps[effect].highlighted=false;
                        contestProps[effect].draw(graphics,animate);
                        drawSpriteCell(16,16,animTime,MathUtil.toScreenX(contestProps[effect].posX),MathUtil.toScreenY(contestProps[effect].posY),0,0);
                    }
                }else if((gameMode==16||gameMode==64)&&gameMode==16&&units[0].phase!=113){
                    if(Unit.targetIndex!=4&&Unit.targetIndex!=2){
                        drawSpriteCell(35,12,animTime,dunkMarkX[Unit.targetIndex]-cameraX-20,dunkMarkY[Unit.targetIndex]-cameraY,0,0);
                    }else{
                        drawSpriteCell(35,12,animTime,dunkMarkX[Unit.targetIndex]-cameraX,dunkMarkY[Unit.targetIndex]-cameraY-20,0,0);
                    }
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(dunkMarkX[Unit.targetIndex]-cameraX,dunkMarkY[Unit.targetIndex]-cameraY,2,2);
                }
            }
            // The scoreboard shows only during live play in modes below 8 while the ball is
            // visible.
            if(!ball.hidden&&gameMode<8&&!replaying){
                int leftSide=activeSide;
                int rightSide=opponentSide;
                int leftTicks=leftBlink;
                int rightTicks=rightBlink;
                int leftValue;
                int rightValue;
                // When sidesSwapped is set the sides swap, so each value and blink counter follows the
                // side drawn on its half.
                if(sidesSwapped){
                    leftSide=opponentSide;
                    rightSide=activeSide;
                    leftTicks=rightBlink;
                    rightTicks=leftBlink;
                    // While a blink counter is above 12, the side shows digitLeft or digitRight
                    // instead of its score.
                    leftValue=leftTicks>12?digitRight:(int)scores[31];
                    rightValue=rightTicks>12?digitLeft:(int)scores[0];
                }else{
                    leftValue=leftTicks>12?digitLeft:(int)scores[0];
                    rightValue=rightTicks>12?digitRight:(int)scores[31];
                }
                // Horizontal shift of the scoreboard, which is zero at cameraX 540. At 728 it is
                // 188*55/188 = 55 px to the left. The division truncates toward zero.
                int offset=(cameraX+180-720)*55/188;
                setClipRect(graphics,0,0,360,640);
                sprites[18].drawFrame(graphics,0,180-offset,0,0,0,0,0,-1);
                if(frameCount<=0){
                    int style=28688;
                    int shift=0;
                    // A value is drawn when its counter is negative or the counter mod 6 is 3 or
                    // less, so it shows on 4 of every 6 frames while blinking.
                    if(leftTicks<0||leftTicks%6<=3){
                        // Values of three digits use style 24592 and sit 3 px lower.
                        if(leftValue>99){
                            style=24592;
                            shift=3;
                        }
                        drawText(""+leftValue,valueLeftX[0]-offset,scoreY[0]+shift,style);
                    }
                    if(rightTicks<0||rightTicks%6<=3){
                        style=28688;
                        shift=0;
                        if(rightValue>99){
                            style=24592;
                            shift=3;
                        }
                        drawText(""+rightValue,valueRightX[0]-offset,scoreY[0]+shift,style);
                    }
                }
                if(frameCount<=0){
                    if(leftSide>=0){
                        drawText(teamNames[leftSide*3+1],nameLeftX[0]-offset,nameY[0],16);
                    }
                    if(rightSide>=0){
                        drawText(teamNames[rightSide*3+1],nameRightX[0]-offset,nameY[0],16);
                    }
                }
                // Both counters keep falling every frame and stay negative once their blink is
                // over.
                rightBlink--;
                leftBlink--;
                if(clock>=0L){
                    int minutes;
                    String minuteText;
                    // Minutes and seconds are zero-padded to two digits, and clockText keeps the
                    // same "MM:SS" text.
                    if((minutes=getClockPart(0))>=10){
                        minuteText=""+minutes;
                    }else{
                        minuteText="0"+minutes;
                    }
                    drawText(minuteText,clockX[0]-offset,clockY[0],24609);
                    clockText=minuteText+":";
                    drawText(":",clockX[0]+1-offset,clockY[0],24577);
                    int seconds;
                    String secondText;
                    drawText(secondText=(seconds=getClockPart(1))<10?"0"+seconds:""+seconds,clockX[0]+5-offset,clockY[0],24577);
                    clockText=clockText+secondText;
                }
                int shotSeconds=shotClock;
                // The shotClock count is shown only while saveData[2] is 0.
                drawText(saveData[2]==0?""+shotSeconds:"",shotClockX[0]-offset,shotClockY[0],28704);
                // firstTeam is 0 when units[0] is reversed and 1 otherwise. Every third tick, each
                // visited team's gauge drops by one.
                int firstTeam=0;
                int secondTeam=1;
                if(!units[0].reversed){
                    firstTeam=1;
                    secondTeam=0;
                }
                if(visited[firstTeam]&&animTime%3L==0L){
                    adjustTeamGauge(firstTeam==0,-1);
                }
                if(visited[secondTeam]&&animTime%3L==0L){
                    adjustTeamGauge(secondTeam==0,-1);
                }
                setClipRect(graphics,0,0,360,640);
            }
            // record the frames for the replay, or play them back
            int writeIndex=replayWrite*5;
            int readIndex=replayRead*5;
            if(!replaying){
                replayData[writeIndex]=(short)(hoops[0].frame|hoops[0].frameSet<<8);
                replayData[writeIndex+650]=(short)(hoops[1].frame|hoops[1].frameSet<<8);
            }else{
                // During playback running becomes false, so controls, prompts and countdowns that
                // depend on it are skipped.
                running=false;
                hoops[0].frame=replayData[readIndex]&0xff;
                hoops[1].frame=replayData[readIndex+650]&0xff;
                hoops[0].frameSet=replayData[readIndex]>>8&0xff;
                hoops[1].frameSet=replayData[readIndex+650]>>8&0xff;
            }
            if(gameMode==8){
                boolean showFrame=false;
                int screenId=51;
                loadScreen(51,showFrame);
                drawNamedItem(playerNames[homePlayerIndex],51,2,false);
                drawNamedItem(""+scores[0]+"/"+Unit.targets[contestLevel],51,3,false);
                // The seconds are drawn as two sprite digits. For example, clock 47500 gives 47,
                // drawn as frames 4 and 7.
                int seconds=(int)clock/1000;
                sprites[19].drawFrame(graphics,seconds/10,35,136,0,0,0,0,-1);
                sprites[19].drawFrame(graphics,seconds%10,62,136,0,0,0,0,-1);
            }else if(gameMode==16&&!Unit.finished&&(Unit.stage==0||Unit.stage==1||Unit.stage==4)){
                contestProps[0].highlighted=false;
                contestProps[0].draw(graphics,running);
            }
            // Ranking runs before painting. The ball is painted before the sprites, so sprites are
            // drawn over it.
            sortByRank();
            ball.paint(graphics);
            // With counterAj above zero the sprites are painted twice: once with hasAudio set,
            // then again with it cleared after the whole screen is filled. redrawCourt makes the next
            // frame redraw the whole tile buffer.
            if(counterAj>0&&!replaying){
                hasAudio=true;
            }
            paintSprites(running);
            if(counterAj>0&&!replaying){
                redrawCourt=true;
                setClipRect(graphics,0,0,360,640);
                fillPanel(0,0,0,360,640);
                hasAudio=false;
                paintSprites(running);
            }
            if(gameMode==16){
                drawStatus();
            }else if(gameMode==8&&units[0].phase==100){
                drawSpriteCell(23,15,units[0].actionTicks,180,320,0,0);
            }
            if(!ball.hidden&&gameMode<8&&!replaying){
                int offset=(cameraX+180-720)*55/188;
                if(paused3){
                    int x=160-offset;
                    int y=hintRows[0];
                    setClipRect(graphics,x,y,40,56);
                    drawImageAt(offscreenImage2,x,y);
                    sprites[33].drawFrame(graphics,0,x,y,0,0,0,0,-1);
                    setClipRect(graphics,0,0,360,640);
                }
            }
            // Aiming mode is cleared every frame and set again only when an aim request is handled
            // below.
            TouchKeyOverlay.isAimingMode=false;
            if(screenState!=48&&!replaying){
                // Units in state 2 or 131072 that are off screen get an edge arrow at the side
                // they left, drawn 20 px above their screen y.
                if(units[activeUnit].state==2||units[activeUnit].state==131072){
                    int screenX=MathUtil.toScreenX(units[activeUnit].posX);
                    int screenY=MathUtil.toScreenY(units[activeUnit].posY);
                    if(!units[activeUnit].isOnScreen()){
                        if(screenX>360){
                            drawSpriteCell(35,4,animTick,360,screenY-20,0,1);
                        }else if(screenX<0){
                            drawSpriteCell(35,4,animTick,0,screenY-20,0,0);
                        }
                    }else{
                        if(Unit.markerState>=0&&Unit.markerState<=4||markerBlinkTimer>0){
                            TouchKeyOverlay.suppressFire=true;
                            // The marker shows only on even markerBlinkTimer values, and markerBlinkTimer only
                            // counts down while running.
                            if(markerBlinkTimer%2==0){
                                drawSpriteCell(16,3,Unit.markerTime,screenX,screenY-120,0,0);
                            }
                            if(running&&markerBlinkTimer>0){
                                markerBlinkTimer--;
                                flags=15;
                            }
                        }else if(Unit.aimRequested){
                            if(Unit.aimSilent){
                                TouchKeyOverlay.fireRequested=true;
                            }
                            TouchKeyOverlay.isAimingMode=true;
                            TouchKeyOverlay.aimWidth=sprites[36].frameWidth(65)+30;
                            TouchKeyOverlay.aimHeight=sprites[36].frameHeight(65)+30;
                            TouchKeyOverlay.aimX=screenX-TouchKeyOverlay.aimWidth/2;
                            TouchKeyOverlay.aimY=screenY-120-TouchKeyOverlay.aimHeight/2;
                            if(!Unit.aimSilent){
                                drawSpriteCell(36,31,animTick,screenX,screenY-120,0,0);
                            }
                            Unit.aimRequested=false;
                            Unit.aimSilent=false;
                        }else if(Unit.passRequested){
                            // passTarget -1 draws the marker above the unit. Otherwise the marker
                            // goes on hoop 1 when units[0] is reversed and on hoop 0 when it is
                            // not.
                            if(Unit.passTarget==-1){
                                drawSpriteCell(36,32,animTick,screenX,screenY-120,0,0);
                            }else{
                                int x=units[0].reversed?MathUtil.toScreenX(hoops[1].posX):MathUtil.toScreenX(hoops[0].posX);
                                int y=units[0].reversed?MathUtil.toScreenY(hoops[1].posY):MathUtil.toScreenY(hoops[0].posY);
                                drawSpriteCell(36,30,animTick,x,y,0,0);
                            }
                            Unit.passRequested=false;
                        }
                        // Free-throw meter, shown only on even blink values over the selected
                        // active unit. It is judged once, when button 256 is released while no
                        // result is set yet.
                        if(shotMeterMode==3&&units[activeUnit].selected){
                            if(shotMeterBlink%2==0){
                                drawSpriteCell(35,shotMeterAnim,shotMeter,screenX,screenY-120,0,0);
                            }
                            if(!isHeld(256)&&shotMeterResult==0){
                                // Releasing the button ends the charge. It succeeds only when
                                // shotMeter is strictly between the two bounds for shotMeterAnim,
                                // so shotMeterAnim must be at least 15. The result is shown for 4
                                // ticks.
                                if(shotMeter>freeThrowWindowMin[shotMeterAnim-15]&&shotMeter<freeThrowWindowMax[shotMeterAnim-15]){
                                    shotMeterResult=1;
                                    shotMeterBlink=4;
                                }else{
                                    shotMeterResult=2;
                                    shotMeterBlink=4;
                                }
                            }
                            if(running&&shotMeterBlink>0){
                                shotMeterBlink--;
                            }
                        }
                    }
                }
                // If the focus unit is off screen, an edge arrow is drawn and Unit.focusVisible is
                // cleared. Leaving on the right also moves Unit.arrowX to 333.
                if(focusIndex!=-1&&!units[focusIndex].isOnScreen()){
                    int screenX=MathUtil.toScreenX(units[focusIndex].posX);
                    int screenY=MathUtil.toScreenY(units[focusIndex].posY);
                    if(screenX>360){
                        drawSpriteCell(35,4,animTick,360,screenY-20,0,1);
                        Unit.arrowX=333;
                        Unit.arrowY=0;
                        Unit.focusVisible=false;
                    }else if(screenX<0){
                        drawSpriteCell(35,4,animTick,0,screenY-20,0,0);
                        Unit.focusVisible=false;
                        Unit.arrowX=0;
                        Unit.arrowY=0;
                    }else{
                        Unit.focusVisible=true;
                    }
                }else{
                    Unit.focusVisible=true;
                }
            }
            if(shakeFrames>=0){
                // Fills the strip the shake offset leaves at the screen edges, |shakeX| px wide
                // and |shakeY| px tall.
                fillPanel(0,-1,shakeX<0?0:360-shakeX,0,shakeX<0?-shakeX:shakeX,640);
                fillPanel(0,-1,0,shakeY<0?0:640-shakeY,360,shakeY<0?-shakeY:shakeY);
            }
            hoopArrowShown=false;
            // Hoop arrow and touch buttons appear in tutorial mode 32 or phase 116. Otherwise they
            // appear in live play in modes 1, 2 and 4 outside sequences 1, 2, 4, 5, 7, 8 and 9,
            // and not on screen 48 or during a replay.
            if(gameMode==32||units[0].phase==116||sequence!=1&&sequence!=2&&sequence!=4&&sequence!=5&&sequence!=7&&sequence!=8&&sequence!=9
                    &&screenState!=48&&(gameMode==2||gameMode==1||gameMode==4)&&!replaying){
                if(units[activeUnit].state==2&&!replaying&&units[activeUnit].action!=28&&units[activeUnit].action!=36&&units[activeUnit].action!=10&&gameMode!=32){
                    MathUtil marker;
                    int markerY=MathUtil.toScreenY((marker=units[activeUnit].reversed?hoops[1]:hoops[0]).posY)-(marker.posZ>>8);
                    int markerX;
                    // The arrow appears only when the target hoop is within 10 px of either screen
                    // edge or beyond it. It is pinned at x 350 or x 10, depending on reversed.
                    if((markerX=MathUtil.toScreenX(marker.posX))<10||markerX>350){
                        hoopArrowY=markerY;
                        hoopArrowX=units[activeUnit].reversed?350:10;
                        drawSpriteCell(36,29,animTick,hoopArrowX,hoopArrowY,0,0);
                        hoopArrowShown=true;
                    }
                }
                // Each button uses its pressed frame while containsPoint reports a touch inside
                // its box. Pressing buttonTable[11][4], or buttonTable[4][4] in phase 116,
                // switches to the banner instead.
                if(TouchKeyOverlay.lastPressedKey!=TouchKeyOverlay.buttonTable[11][4]&&(units[0].phase!=116||TouchKeyOverlay.lastPressedKey!=TouchKeyOverlay.buttonTable[4][4])){
                    TouchKeyOverlay.bottomBarWidth=sprites[36].frameWidth(81);
                    TouchKeyOverlay.bottomBarHeight=sprites[36].frameHeight(81);
                    if(units[0].phase==116){
                        setClipRect(graphics,0,0,360,640);
                        if(TouchKeyOverlay.containsPoint(130,590,130+TouchKeyOverlay.bottomBarWidth,590+TouchKeyOverlay.bottomBarHeight)){
                            drawSpriteCell(36,26,0L,130,590,0,0);
                        }else{
                            drawSpriteCell(36,25,0L,130,590,0,0);
                        }
                    }else{
                        if(TouchKeyOverlay.containsPoint(0,590,0+TouchKeyOverlay.bottomBarWidth,590+TouchKeyOverlay.bottomBarHeight)){
                            drawSpriteCell(36,35,0L,0,590,0,0);
                        }else{
                            drawSpriteCell(36,34,0L,0,590,0,0);
                        }
                        if(gameMode==1||gameMode==2||gameMode==4){
                            TouchKeyOverlay.cameraWidth=sprites[36].frameWidth(83);
                            TouchKeyOverlay.cameraHeight=sprites[36].frameHeight(83);
                            if(TouchKeyOverlay.containsPoint(300,0,300+TouchKeyOverlay.cameraWidth,0+TouchKeyOverlay.cameraHeight)){
                                drawSpriteCell(36,37,0L,300,0,0,0);
                            }else{
                                drawSpriteCell(36,36,0L,300,0,0,0);
                            }
                        }
                    }
                }else{
                    if(!bannerShown){
                        bannerShown=true;
                    }
                    // The key is cleared, so the banner is started once per press.
                    bannerState=3;
                    TouchKeyOverlay.lastPressedKey=-1;
                }
                if(bannerShown){
                    switch(bannerState){
                        case 3:
                            if(units[0].phase==116){
                                setClipRect(graphics,0,0,360,640);
                                drawSpriteCell(36,26,animTick,130,590,0,0);
                                break;
                            }
                            if(gameMode!=32){
                                drawSpriteCell(36,36,0L,300,0,0,0);
                            }
                            break;
                        default:
                            break;
                    }
                    int frame;
                    // The banner ends when sprite 36 animation 18 reaches frame 3 of its cycle.
                    if((frame=(int)(animTick%sprites[36].animLength(18)))==3){
                        bannerShown=false;
                    }
                }
            }
            if(running&&!replaying){
                updateControls();
                // While button 256 is held, shotMeter rises by one each frame. Reaching 16 is a
                // failure, and the meter is clamped to 15. On release the meter drops by one
                // before it is tested against the exclusive window. Example: with a window of 8 to
                // 12, released values 10 to 12 succeed.
                if(shotMeterMode==1||shotMeterMode==2){
                    if(!isHeld(256)){
                        if(shotMeterResult==0){
                            if(shotMeter>0){
                                shotMeter--;
                            }
                            if(shotMeter>shotWindowMin[shotMeterAnim-15]&&shotMeter<shotWindowMax[shotMeterAnim-15]){
                                shotMeterResult=1;
                                shotMeterBlink=4;
                            }else{
                                // A failed charged shot sets counterAj to 3, which triggers the
                                // double sprite pass above on the following frames.
                                counterAj=3;
                                shotMeterResult=2;
                                shotMeterBlink=4;
                            }
                        }
                        Unit.powerHint=-1;
                    }
                    if(isHeld(256)){
                        if(shotMeterResult==0){
                            if(++shotMeter>shotWindowMin[shotMeterAnim-15]&&shotMeter<shotWindowMax[shotMeterAnim-15]){
                                Unit.powerHint=2;
                            }else{
                                Unit.powerHint=1;
                            }
                        }
                        if(shotMeter>=16){
                            counterAj=3;
                            Unit.powerHint=-1;
                            shotMeterResult=2;
                            shotMeterBlink=4;
                            shotMeter=15;
                        }
                    }
                    if(shotMeterBlink>0){
                        shotMeterBlink--;
                    }
                }
                // Sequence 4 is advanced here, after controls, so the court has already been drawn
                // beneath it.
                if(sequence!=0&&sequence==4){
                    advanceStage();
                }
                if((gameMode==32||gameMode==16&&tutorialStep!=0)&&sequence==0){
                    if(tutorialPromptShown&&tutorialStep!=12){
                        highlightItem(-1,21,0);
                        animStep++;
                        int textIndex=206+tutorialStep-1;
                        // textIndex 206 belongs to tutorialStep 1, and these cases use the
                        // following string. dunkMarkX+30 is shifted by 8 as a whole, since +
                        // binds tighter than <<.
                        if((tutorialStep==7||tutorialStep==14)&&shotMeter>=1||tutorialStep==13&&Unit.progress>=50&&units[0].posX<dunkMarkX[Unit.targetIndex]+30<<8){
                            textIndex++;
                        }
                        if(!animating){
                            drawNamedItem(strings[textIndex],21,1,false);
                            if(tutorialStep==2){
                                drawSpriteCell(31,48,animTick,320,320,0,0);
                                drawSpriteCell(31,48,animTick,320,350,0,0);
                                drawSpriteCell(31,48,animTick,320,380,0,0);
                            }
                        }
                    }else if(tutorialStep==12&&confirmPrompt(-1)){
                        screenState=21;
                    }
                    if(tutorialReturnMode!=-1&&tutorialStep!=12){
                        highlightItem(-1,21,5);
                        drawElement(21,6);
                    }
                }
                if(gameMode==8){
                    // Mode 8 prompts: 283 at the start, a result prompt once the ball has settled
                    // after phase 104, and the level panel in phase 99.
                    if(units[0].phase==0&&sequence==0){
                        confirmPrompt(283);
                    }else if(units[0].phase==104&&units[0].actionTicks==0&&(ball.actionTicks>30||ball.hasFlag(1)&&!ball.hasFlag(4)&&!ball.hasFlag(32))){
                        // Prompt 284 appears when scores[0] has reached the target for contestLevel;
                        // otherwise prompt 285 appears.
                        confirmPrompt(scores[0]>=Unit.targets[contestLevel]?284:285);
                    }else if(units[0].phase==99){
                        boolean showFrame=true;
                        int screenId=56;
                        loadScreen(56,showFrame);
                        if(!animating){
                            drawNamedItem(strings[263+contestLevel],56,5,false);
                        }
                    }
                }else if(gameMode==16){
                    // Mode 16 prompts: 286 at the start, 287 or 288 at phase 112 depending on
                    // which team score is higher, and a panel with both player names in phase 108.
                    if(units[5].phase==0&&sequence==0){
                        confirmPrompt(286);
                    }else if(units[0].phase==112&&units[0].actionTicks==90){
                        confirmPrompt(Unit.teamScores[0]>Unit.teamScores[1]?287:288);
                    }else if(units[5].phase==108){
                        boolean showFrame=true;
                        int screenId=56;
                        loadScreen(56,showFrame);
                        if(!animating){
                            drawElement(56,4);
                            drawNamedItem(playerNames[homePlayerIndex],56,2,false);
                            drawNamedItem(playerNames[awayPlayerIndex],56,3,false);
                        }
                    }
                }
            }
            // The pause button in the top-left corner switches to its pressed frame while it is
            // touched.
            if(running&&pauseAllowed){
                TouchKeyOverlay.touchedBelowRight=true;
                if(TouchKeyOverlay.containsPoint(0,0,TouchKeyOverlay.panelWidth,TouchKeyOverlay.panelHeight)){
                    drawSpriteCell(35,24,animTick,0,0,0,0);
                }else{
                    drawSpriteCell(35,23,animTick,0,0,0,0);
                }
            }
        }
        // advance the ring buffer of recorded frames
        if(replayRecording&&(replayWrite=(replayWrite+130+1)%130)==replayOldest){
            replayOldest=(replayOldest+130+1)%130;
        }
        if(replaying){
            // Key 0x100000 skips the replay. It jumps the read index to one before the last
            // written frame, so the next step ends playback.
            if(isPressed(0x100000)){
                if(replayRead!=(replayWrite-1+130)%130){
                    replayRead=(replayWrite-1-1+130)%130;
                }
                replayFlag=false;
                replaySkipped=true;
                Sound.reset();
            }
            boolean showFrame=true;
            int screenId=30;
            loadScreen(30,showFrame);
            drawNamedItem(null,30,4,false);
            if(!replayFlag){
                // Playback advances one frame per update. On the last frame, play resumes with
                // command 33 for the ball owner if time is left, and otherwise the selection is
                // reset.
                if(replayRead!=(replayWrite-1+130)%130){
                    replayRead=(replayRead+130+1)%130;
                }else if(clock>0L){
                    pauseAllowed=true;
                    handleCommand(ball.ownerId,33);
                    flags|=0x10;
                    bannerAnim=-1;
                    initBuffers();
                    Sound.reset();
                }else{
                    pauseAllowed=true;
                    initBuffers();
                    flags|=0x10;
                    resetSelection();
                    Sound.reset();
                }
            }
        }
        // Pause is checked after drawing, so the frame that sees the key still shows the court
        // before state 23 begins.
        if(isPressed(0x200000)&&pauseAllowed&&screenState==5){
            enterState(23,0);
            Sound.reset();
        }
        if(isPressed(0x80000)&&gameMode<=4&&screenState==5&&!replaying&&units[activeUnit].action!=36
                &&units[activeUnit].action!=-1&&clock>0L){
            // If the active unit has any state bits in 0x7fff0000, formation 5 is applied,
            // homeTactics bits 7 and 8 are cleared and the tactic icon is hidden. Otherwise a
            // selected active unit gets formation 7, and the icon timer is set to 800.
            if((units[activeUnit].state&0x7fff0000)!=0){
                applyFormation(5);
                homeTactics&=~0x180;
                tacticIconTimer=0;
            }else if(units[activeUnit].selected){
                applyFormation(7);
                tacticIconTimer=800;
            }
        }
        // Level state advances last, after input and drawing for this frame are done.
        advanceLevelState();
    }
}
