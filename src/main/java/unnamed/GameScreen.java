/*
 * Runs the play screen of a tile game. It loads the tile sheets, draws the board viewport and
 * status bar, turns key bits into player moves, and advances movers, countdowns and animations
 * through numbered timers of the AppScreen base. state picks which branch of processKey,
 * paintScreen and handleTimer acts, and most changes of state happen inside timer callbacks. The
 * timer ids above 10 depend on the loaded stage's five mover counts. So each loadLevel must be
 * followed by recomputing baseTimer and then calling scheduleTimers, and each teardown loops over
 * the same id range. The level object holds the board, positions, score and bonus, while this
 * class keeps the frame counters step to step5 that the timers advance.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game play screen. state selects the mode: 8 is the help intro, 1 play, 5 the exit animation, 7
 * the time-out blast, 4 the result, 2 the paused panel and 6 a warning popup. It stays -1 until
 * startGame. Timer ids: 4 and 5 serve help, 6 and 7 key repeat, 9 explosions and 10 step3. The
 * movers and the extra mover use 11 up to 11 plus the five mover counts, and baseTimer takes the
 * next id, with the five after it.
 */
public final class GameScreen extends AppScreen
{
    /**
     * Pause panel, created in loadResources and shown whenever state becomes 2. The state 6 popup
     * is also drawn at its posX and posY.
     */
    public GameMenu pauseMenu;
    public int state;
    /**
     * Board, positions, mover arrays, score and bonus of the current run, created in
     * loadResources. Every timer branch and paint branch reads it, so it must exist before
     * startGame.
     */
    public Sokoban level;
    public Image partsImage;
    public TiledImage partsSprite;
    public Image explodeImage;
    public Image endImage;
    public Image backImage;
    public Image infoImage;
    public Image numImage;
    public Image redOutImage;
    public Image outImage;
    public Image earthImage;
    public Image brickImage;
    public Image stoneImage;
    public Image blowImage;
    public Image helpImage;
    public Image helpHeadImage;
    /**
     * Flipped by timer 5 while help is up. paintScreen draws the help header only while it is
     * true.
     */
    public boolean helpHeadShown;
    /**
     * Half-width in pixels of the revealed help strip, from 0 to 88. paintScreen blacks out every
     * column left of 88 - helpScroll and right of 88 + helpScroll, so at 88 the whole 176-pixel
     * width shows.
     */
    public int helpScroll;
    public TiledImage numSprite;
    public TiledImage explodeSprite;
    public TiledImage redOutSprite;
    public TiledImage outSprite;
    public TiledImage earthSprite;
    public TiledImage brickSprite;
    public TiledImage stoneSprite;
    public TiledImage blowSprite;
    /**
     * Set by handleEvent(0). The next play, exit or blast frame calls clearView instead of
     * syncView and sets it false again, so every cell is drawn once more.
     */
    public boolean needRepaint;
    public int col;
    public int row;
    public int cell;
    /**
     * Exit animation frame from 0 to 3, raised on each 150 ms tick of timer baseTimer. The tick
     * that would make it 4 ends the stage and sets it back to 0. In state 5 it picks the out sheet
     * frame and how far it drops.
     */
    public int step;
    /**
     * Countdown units, 40 at each stage start. Each 3010 ms tick of timer baseTimer + 4 takes one,
     * so a full bar lasts about 120 s. It is also the red bar's width in pixels, and reaching 0 in
     * play sets off the time-out blast.
     */
    public int timeLeft;
    /**
     * Frame of the current explosion, from 0 to 4. paintScreen and timer 9 hand it to
     * level.advanceExplosion before each increment.
     */
    public int step2;
    /**
     * Cycles 0, 1, 2 every 200 ms on timer 10 after a stage other than the last is cleared. It is
     * set to 0 again before the next stage loads.
     */
    public int step3;
    /**
     * 12 plus the five mover counts of the loaded stage, one above the extra mover's id, and -1
     * before any stage loads. It is the exit animation timer. The five ids after it drive the goal
     * cell animation, popup dismissal, blast frames, countdown and bonus drain. For example,
     * counts 0, 0, 0, 0, 0 give baseTimer 12 and ids 12 to 17.
     */
    public int baseTimer;
    public int TOTAL_LEVELS;
    /**
     * Goal cell animation frame from 0 to 3 for timer baseTimer + 1. paintScreen draws codes 27 to
     * 30 with this frame, not with the cell code itself.
     */
    public int step4;
    /**
     * Viewport column and row of the time-out blast centre, found from the player tile when
     * timeLeft reaches 0. State 7 keeps drawing the blast around them.
     */
    public int bombX;
    public int bombY;
    /**
     * True once a name was accepted for this run. handleEvent(2) then writes the score under
     * playerName instead of opening the name form. startGame sets it false for a new run.
     */
    public boolean nameEntered;
    public String playerName;
    /**
     * Opened by handleEvent(2) for one save or ranking check, and dropped when timer baseTimer + 2
     * ends the popup.
     */
    public ScoreStore scoreStore;
    /**
     * State saved when the pause panel opens; clearTimers reads it to know whether play timers are
     * running. handleEvent(2) sets it to 2 before opening the name form, and paintScreen turns
     * that into 4 after one redraw of the result.
     */
    public int lastState;
    /**
     * Set true by each result screen paint. processKey handles a result key only while it is true
     * and sets it false, so a key counts only after the result was drawn. Each entry into state 4
     * starts it false.
     */
    public boolean firstShow;
    public Image warnImage;
    /**
     * False from a stage clear until the next result paint. While it is false, handleEvent(2) with
     * lastState 4 shows warn3 instead of saving.
     */
    public boolean resultPainted;

    public GameScreen(DXMIDlet midlet)
    {
        super(midlet);

        pauseMenu = null;
        state = -1;
        level = null;
        partsImage = null;
        partsSprite = null;
        explodeImage = null;
        endImage = null;
        backImage = null;
        infoImage = null;
        numImage = null;
        redOutImage = null;
        outImage = null;
        earthImage = null;
        brickImage = null;
        stoneImage = null;
        blowImage = null;
        helpImage = null;
        helpHeadImage = null;
        helpHeadShown = true;
        helpScroll = 0;
        numSprite = null;
        explodeSprite = null;
        redOutSprite = null;
        outSprite = null;
        earthSprite = null;
        brickSprite = null;
        stoneSprite = null;
        blowSprite = null;
        step = 0;
        step2 = 0;
        timeLeft = 40;
        step3 = 0;
        step4 = 0;
        baseTimer = -1;
        // Stage number that ends the game. handleTimer compares stage with it after the exit
        // animation.
        TOTAL_LEVELS = 32;
        step5 = 0;
        bombX = 0;
        bombY = 0;
        needRepaint = false;
        nameEntered = false;
        playerName = "";
        scoreStore = null;
        lastState = -1;
        firstShow = false;
        warnImage = null;
        resultPainted = true;
    }

    /**
     * Must run before startGame and the first paint, because the sheets, pauseMenu and level are
     * created only here. The image loads share one try, so a failing load prints its trace and
     * leaves that image and the ones after it unset. The two numbers given to each TiledImage
     * multiply to the frame range paintScreen uses with that sheet: 4 × 6 = 24 for cell codes 0 to
     * 23, and 10 × 1 for the digits 0 to 9.
     */
    public final void loadResources()
    {
        try
        {
            partsImage = Image.createImage("/res/parts.png");
            infoImage = Image.createImage("/res/showimg2.png");
            numImage = Image.createImage("/res/num.png");
            earthImage = Image.createImage("/res/earths.png");
            brickImage = Image.createImage("/res/bricks.png");
            stoneImage = Image.createImage("/res/stones.png");
            redOutImage = Image.createImage("/res/redout.png");
            outImage = Image.createImage("/res/out.png");
            explodeImage = Image.createImage("/res/explode22.png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        partsSprite = new TiledImage(partsImage, 4, 6);
        numSprite = new TiledImage(numImage, 10, 1);
        earthSprite = new TiledImage(earthImage, 4, 1);
        brickSprite = new TiledImage(brickImage, 6, 1);
        stoneSprite = new TiledImage(stoneImage, 6, 1);
        redOutSprite = new TiledImage(redOutImage, 4, 1);
        outSprite = new TiledImage(outImage, 4, 1);
        explodeSprite = new TiledImage(explodeImage, 3, 1);
        pauseMenu = new GameMenu(this);
        level = new Sokoban();
    }

    /**
     * Timer callback, where i is the id of the timer that fired. Ids above 10 are laid out by
     * scheduleTimers and shift with the stage's mover counts, so baseTimer must be recomputed
     * after every loadLevel.
     */
    public final void handleTimer(int i)
    {
        // Help reveal. Each 50 ms tick widens the shown strip by one pixel on each side until
        // helpScroll is 88, about 4.4 s in all. Later ticks do nothing.
        if(i == 4)
        {
            if(helpScroll < 88)
            {
                helpScroll++;
                return;
            }
        } else
        if(i == baseTimer)
        {
            // Exit animation tick, every 150 ms. The fourth tick, about 0.6 s after the start,
            // ends the stage: every mover timer, the countdown and the bonus drain stop, and the
            // bonus left is added to score.
            step++;
            if(step == 4)
            {
                super.removeEvent(null, baseTimer);
                step = 0;
                // The bound is 11 plus all counts, so the extra mover's id is removed too. For
                // example, counts 2, 1, 0, 1, 0 remove ids 11 to 15.
                for(int j = 11; j <= 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount; j++)
                {
                    super.removeEvent(null, j);
                }

                super.removeEvent(null, baseTimer + 4);
                super.removeEvent(null, baseTimer + 5);
                level.score += level.bonus;
                // Clearing the stage numbered TOTAL_LEVELS marks the run finished and loads the
                // final image. Any other stage loads middleback.png and starts timer 10. Both go
                // to the result screen in state 4.
                if(level.stage == TOTAL_LEVELS)
                {
                    try
                    {
                        endImage = Image.createImage("/res/end.png");
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    level.finished = true;
                    state = 4;
                    firstShow = false;
                } else
                {
                    try
                    {
                        backImage = Image.createImage("/res/middleback.png");
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    step3 = 0;
                    super.addTimed(null, 10, 200);
                    state = 4;
                    firstShow = false;
                }
                // levelDone makes processKey's result branch go on to the next stage, and makes
                // paintScreen draw the cleared result with bonus and score.
                resultPainted = false;
                level.levelDone = true;
            }
        } else
        if(i == 5 && !level.frozen && super.lastKey == -1)
        {
            // Timer 5. In help it fires every 500 ms and blinks the help header.
            // In play it fires every 100 ms and, once no key is held, also puts tile 9 back at the
            // player's cell.
            helpHeadShown = !helpHeadShown;
            level.cellGrid[level.playerPos[0]][level.playerPos[1]] = 9;
        } else
        if(i == 6 && !level.frozen)
        {
            // Timer 6 fires once, 80 ms after a move. If a direction is still held then, timer 7
            // repeats it every 120 ms.
            if(super.lastKey != -1)
            {
                super.addTimed(null, 7, 120);
            }
        } else
        if(i == 7)
        {
            // The repeat stops on leaving play or on a freeze. lastKey 1 to 4 map to movePlayer 0
            // to 3. For lastKey 2, 3 and 4, a false result also stops the repeat and starts the
            // exit animation, as processKey does.
            if(state != 1 || level.frozen)
            {
                super.removeEvent(null, 7);
            } else
            if(super.lastKey == 1)
            {
                level.movePlayer(0);
            } else
            if(super.lastKey == 2)
            {
                if(!level.movePlayer(1))
                {
                    super.removeEvent(null, 7);
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                }
            } else
            if(super.lastKey == 3)
            {
                if(!level.movePlayer(2))
                {
                    super.removeEvent(null, 7);
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                }
            } else
            if(super.lastKey == 4)
            {
                if(!level.movePlayer(3))
                {
                    super.removeEvent(null, 7);
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                }
            } else
            if(super.lastKey == -1)
            {
                // Key released: the player's cell gets tile 9 back and the repeat ends.
                level.cellGrid[level.playerPos[0]][level.playerPos[1]] = 9;
                super.removeEvent(null, 7);
            }
        } else
        if(i == 9)
        {
            // Blast frames. paintScreen already drew frame 0 and left step2 at 1, so the ticks
            // draw frames 1, 2 and 3. After frame 2, with step2 now 3, a crushed player ends the
            // run. Otherwise frame 3 runs, and step2 reaching 4 ends the blast.
            level.advanceExplosion(step2);
            step2++;
            if(step2 == 3 && level.playerCrushed)
            {
                step2 = 0;
                super.removeEvent(null, 9);
                for(int k = 11; k <= 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount; k++)
                {
                    super.removeEvent(null, k);
                }

                super.removeEvent(null, baseTimer + 4);
                super.removeEvent(null, baseTimer + 5);
                try
                {
                    // The run ends on over.png with bonus 0, so this result adds nothing to the
                    // score.
                    backImage = Image.createImage("/res/over.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                state = 4;
                firstShow = false;
                level.bonus = 0;
                level.explosionDone = true;
                return;
            }
            if(step2 == 4)
            {
                step2 = 0;
                super.removeEvent(null, 9);
                level.explosionDone = true;
                // A non-zero hitCells[0][0] queues another blast, which paintScreen starts on its
                // next play frame.
                if(level.hitCells[0][0] != 0)
                {
                    level.hitPending = true;
                    return;
                }
            }
        } else
        if(i == 10)
        {
            step3++;
            step3 %= 3;
        } else
        if(i > 10 && i <= 10 + level.redBallCount)
        {
            // A mover whose first entry is -1 is gone, and its timer removes itself. The index is
            // the id minus the start of its group. For example, redBallCount 3 gives the red balls
            // ids 11..13, and id 14 is index 0 of the white balls.
            if(level.redBalls[i - 11][0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.moveRedBall(i - 11);
        } else
        if(i > 10 + level.redBallCount && i <= 10 + level.redBallCount + level.whiteBallCount)
        {
            // Same removal rule for the second group, whose index is offset by redBallCount. Each
            // of the next three groups subtracts one more count.
            if(level.whiteBalls[i - 11 - level.redBallCount][0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.moveWhiteBall(i - 11 - level.redBallCount);
        } else
        if(i > 10 + level.redBallCount + level.whiteBallCount && i <= 10 + level.redBallCount + level.whiteBallCount + level.explosiveCount)
        {
            if(level.explosives[i - 11 - level.redBallCount - level.whiteBallCount][0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.moveExplosive(i - 11 - level.redBallCount - level.whiteBallCount);
        } else
        if(i > 10 + level.redBallCount + level.whiteBallCount + level.explosiveCount && i <= 10 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount)
        {
            if(level.crawlers[i - 11 - level.redBallCount - level.whiteBallCount - level.explosiveCount][0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.moveCrawler(i - 11 - level.redBallCount - level.whiteBallCount - level.explosiveCount);
        } else
        if(i > 10 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount && i <= 10 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount)
        {
            if(level.walkers[i - 11 - level.redBallCount - level.whiteBallCount - level.explosiveCount - level.crawlerCount][0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.moveWalker(i - 11 - level.redBallCount - level.whiteBallCount - level.explosiveCount - level.crawlerCount);
        } else
        if(i == 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount)
        {
            // The extra mover's id is one below baseTimer.
            if(level.keyPos[0] == -1)
            {
                super.removeEvent(null, i);
                return;
            }
            level.dropKey();
        } else
        if(i == baseTimer + 1)
        {
            // Goal cell animation, ticking every 100 ms, or 110 ms when started in state 5.
            // paintScreen set the cell above goalPos to 27 with step4 at 0. The ticks set 28, 29
            // and 30, and the fourth tick turns 30 into 4, resets step4 and stops the timer. The
            // cell is overwritten only while it holds 4 or a code of 27 or more.
            step4++;
            if(step4 >= 4)
            {
                if(level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] == 30)
                {
                    level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] = 4;
                }
                step4 = 0;
                super.removeEvent(null, baseTimer + 1);
                return;
            }
            if(level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] == 4 || level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] >= 27)
            {
                level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] = 27 + step4;
            }
        } else
        if(i == baseTimer + 2)
        {
            // Dismisses a warning popup 1 s after handleEvent(2) showed it. The image and store
            // are dropped and the pause panel comes back.
            warnImage = null;
            scoreStore = null;
            state = 2;
        } else
        if(i == baseTimer + 3)
        {
            // Blast frames every 120 ms. paintScreen drew frame 0, ticks one to four show frames 1
            // to 4, and the fifth, about 600 ms in, drops the blast sheet and opens the result
            // screen.
            step5++;
            if(step5 == 5)
            {
                step5 = 0;
                super.removeEvent(null, baseTimer + 3);
                blowImage = null;
                blowSprite = null;
                state = 4;
                firstShow = false;
            }
        } else
        if(i == baseTimer + 4)
        {
            // Counting stops at 0. The blast sheet is loaded on the tick that reaches 0, so
            // paintScreen, which acts on timeLeft 0 in its next play frame, can draw it.
            if(timeLeft != 0)
            {
                timeLeft--;
                if(timeLeft == 0)
                {
                    try
                    {
                        blowImage = Image.createImage("/res/blow.png");
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                    blowSprite = new TiledImage(blowImage, 5, 1);
                }
            }
        } else
        if(i == baseTimer + 5 && level.bonus != 0)
        {
            // Drains the bonus by one every 1400 ms. At 0 the tick does nothing, so the bonus
            // never goes negative.
            level.bonus--;
        }
    }

    /**
     * Blast frame from 0 to 4 for blowSprite in state 7. It is set to 0 when the time-out starts
     * and advanced by timer baseTimer + 3.
     */
    public int step5;

    public final void processKey(int i)
    {
        // Bit 0x2000 opens the pause panel from any state except the panel itself, the popup and
        // help. Every timer is frozen except id 0, and lastState keeps the state to return to.
        // hideNotify runs the same steps.
        if((super.keyState & 0x2000) != 0 && state != 2 && state != 6 && state != 8)
        {
            firstShow = false;
            super.freezeAll(null, true);
            super.freezeEvent(null, 0, false);
            lastState = state;
            state = 2;
            pauseMenu.show();
            return;
        }
        if(state == 1 && !level.frozen)
        {
            // Each move sets lastKey for the repeat timers. It then starts timer 5 to put tile 9
            // back 100 ms later, and timer 6 to check 80 ms later whether the key is still held.
            if((super.keyState & 2) != 0 || (super.keyState & 0x100000) != 0)
            {
                super.lastKey = 1;
                level.movePlayer(0);
                super.addOneShot(null, 5, 100);
                super.addOneShot(null, 6, 80);
                return;
            }
            if((super.keyState & 0x40) != 0 || (super.keyState & 0x4000000) != 0)
            {
                super.lastKey = 2;
                // A false movePlayer starts the exit animation at 150 ms per frame. Leaving state
                // 1 blocks any further moves.
                if(level.movePlayer(1))
                {
                    super.addOneShot(null, 5, 100);
                    super.addOneShot(null, 6, 80);
                    return;
                } else
                {
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                    return;
                }
            }
            if((super.keyState & 4) != 0 || (super.keyState & 0x400000) != 0)
            {
                super.lastKey = 3;
                if(level.movePlayer(2))
                {
                    super.addOneShot(null, 5, 100);
                    super.addOneShot(null, 6, 80);
                    return;
                } else
                {
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                    return;
                }
            }
            if((super.keyState & 0x20) != 0 || (super.keyState & 0x1000000) != 0)
            {
                super.lastKey = 4;
                if(level.movePlayer(3))
                {
                    super.addOneShot(null, 5, 100);
                    super.addOneShot(null, 6, 80);
                    return;
                } else
                {
                    super.addTimed(null, baseTimer, 150);
                    state = 5;
                    return;
                }
            }
        } else
        if(state == 2)
        {
            // While paused, every key goes to the pause panel.
            pauseMenu.handleKey(i);
            return;
        }
        // A result key counts only after paintScreen set firstShow, and any key clears it, so each
        // press acts at most once. Only bit 0x100 or 0x800000 goes on from here.
        if(state == 4 && firstShow)
        {
            firstShow = false;
            if((super.keyState & 0x100) != 0 || (super.keyState & 0x800000) != 0)
            {
                if(level.levelDone)
                {
                    if(!level.finished)
                    {
                        step3 = 0;
                        // baseTimer must follow loadLevel because it depends on the new mover
                        // counts, and scheduleTimers needs the new baseTimer.
                        level.stage++;
                        level.levelDone = false;
                        level.loadLevel(level.stage);
                        baseTimer = 12 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount;
                        scheduleTimers();
                        endImage = null;
                        backImage = null;
                        System.gc();
                        timeLeft = 40;
                        state = 1;
                        return;
                    } else
                    {
                        endImage = null;
                        // After the last stage, confirm returns to the title menu.
                        super.setState(2);
                        super.titleMenu.show();
                        return;
                    }
                }
                // After a crushing, the same stage loads again with skipInit set, as
                // handleEvent(1) does. Play then resumes with a full timer on an unchanged stage
                // number.
                if(level.playerCrushed)
                {
                    level.skipInit = true;
                    level.loadLevel(level.stage);
                    baseTimer = 12 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount;
                    scheduleTimers();
                    backImage = null;
                    System.gc();
                    timeLeft = 40;
                    state = 1;
                    return;
                }
            }
        } else
        if(state == 8 && ((super.keyState & 0x100) != 0 || (super.keyState & 0x800000) != 0 || (super.keyState & 0x2000) != 0))
        {
            // Help ends only once the reveal has reached 88; an earlier press is dropped. Then the
            // help timers stop and the mover timers start.
            if(helpScroll < 88)
            {
                return;
            }
            helpScroll = 0;
            super.removeEvent(null, 4);
            super.removeEvent(null, 5);
            // Timer 5 flipped helpHeadShown for blinking, so it is restored before play.
            helpHeadShown = true;
            helpImage = null;
            helpHeadImage = null;
            scheduleTimers();
            state = 1;
            return;
        }
    }

    /**
     * Play states redraw only cells whose code differs from viewGrid. needRepaint, set by
     * handleEvent(0), forces clearView so every cell is redrawn once.
     */
    public final void paintScreen(Graphics g, int i)
    {
        // A pending name form is shown from inside the paint call, and this frame draws nothing
        // else.
        if(super.nameEntryCreated)
        {
            super.nameEntryCreated = false;
            super.nameEntry.show();
            return;
        }
        if(state == 8)
        {
            // Help: the image and the blinking header, then two black rectangles hide everything
            // outside columns 88 - helpScroll to 88 + helpScroll. At helpScroll 30, only x 58 to
            // 117 shows.
            g.drawImage(helpImage, 0, 0, 0);
            if(helpHeadShown)
            {
                g.drawImage(helpHeadImage, 58, 16, 0);
            }
            g.setColor(0);
            g.fillRect(0, 0, 88 - helpScroll, 250);
            g.fillRect(88 + helpScroll, 0, 176, 250);
            return;
        }
        if(state == 1)
        {
            if(!needRepaint)
            {
                level.syncView();
            } else
            {
                level.clearView();
                needRepaint = false;
            }
            level.updateViewport();
            for(row = 0; row < level.viewport.length; row++)
            {
                for(col = 0; col < level.viewport[0].length; col++)
                {
                    cell = level.viewport[row][col];
                    // A cell is drawn only when its viewport code differs from viewGrid, so
                    // unchanged tiles keep the pixels of an earlier frame.
                    if(cell != level.viewGrid[row][col])
                    {
                        // Codes 0, 1 and 2 draw the current frame of their animated sheet. Codes 3
                        // to 23 draw the part tile of that number, 24 to 26 draw explosion frames
                        // 0 to 2, and 27 to 30 draw the goal animation at frame step4. Other codes
                        // draw nothing.
                        if(cell == 0)
                        {
                            stoneSprite.drawTile(g, level.stoneFrame, col * 22, row * 22);
                        } else
                        if(cell == 1)
                        {
                            brickSprite.drawTile(g, level.brickFrame, col * 22, row * 22);
                        } else
                        if(cell == 2)
                        {
                            earthSprite.drawTile(g, level.earthFrame, col * 22, row * 22);
                        } else
                        if(cell >= 0 && cell < 24)
                        {
                            // When the cell above goalPos holds 5, it becomes 27 and timer
                            // baseTimer + 1 starts the goal animation. The new value no longer
                            // matches, so this fires once each time the cell turns to 5.
                            if(level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] == 5)
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                                level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] = 27;
                                super.addTimed(null, baseTimer + 1, 100);
                            } else
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                            }
                        } else
                        if(cell >= 24 && cell <= 26)
                        {
                            explodeSprite.drawTile(g, cell - 24, col * 22, row * 22);
                        } else
                        if(cell >= 27 && cell <= 30)
                        {
                            redOutSprite.drawTile(g, step4, col * 22, row * 22);
                        }
                    }
                }

            }

            // A blast queued by handleTimer starts here. Frame 0 is drawn at once and timer 9
            // shows the rest.
            if(level.hitPending)
            {
                level.explosionDone = false;
                level.hitPending = false;
                step2 = 0;
                level.advanceExplosion(step2);
                step2++;
                super.addTimed(null, 9, 80);
            }
            g.drawImage(infoImage, 0, 176, 0);
            // Two-digit fields: stage 7 draws digit tiles 0 and 7, and bonus 35 draws 3 and 5.
            numSprite.drawTile(g, level.stage / 10, 32, 188);
            numSprite.drawTile(g, level.stage % 10, 39, 188);
            numSprite.drawTile(g, level.bonus / 10, 78, 188);
            numSprite.drawTile(g, level.bonus % 10, 85, 188);
            g.setColor(0xff0000);
            // The red bar is timeLeft pixels wide inside a blue frame 40 wide, so it shrinks by
            // one pixel per countdown tick.
            g.fillRect(128, 190, timeLeft, 4);
            g.setColor(255);
            g.drawRect(128, 190, 40, 4);
            g.setColor(0);
            // Time-out locks input, stops movers and countdowns, and starts the blast. Timer
            // baseTimer + 3 then leads to the result screen.
            if(timeLeft == 0)
            {
                level.playerCrushed = true;
                level.frozen = true;
                for(int k = 11; k <= 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount; k++)
                {
                    super.removeEvent(null, k);
                }

                super.removeEvent(null, baseTimer + 4);
                super.removeEvent(null, baseTimer + 5);
                try
                {
                    backImage = Image.createImage("/res/over.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                state = 7;
                // find the first row holding the player tile, the blast centres on it
                boolean found = false;
                for(int y = 0; y < level.viewport.length; y++)
                {
                    for(int x = 0; x < level.viewport[0].length; x++)
                    {
                        if(level.viewport[y][x] == 9 || level.viewport[y][x] >= 12 && level.viewport[y][x] <= 15)
                        {
                            bombX = x;
                            bombY = y;
                            found = true;
                        }
                    }

                    if(found)
                    {
                        break;
                    }
                }

                // Frame 0 is drawn at once, with its corner one cell up and left of the player.
                // Stone cells in the 3 by 3 block around the player are drawn again on top of it.
                blowSprite.drawTile(g, 0, (bombX - 1) * 22, (bombY - 1) * 22);
                for(int y = bombY - 1; y <= bombY + 1; y++)
                {
                    for(int x = bombX - 1; x <= bombX + 1; x++)
                    {
                        if(level.viewport[y][x] == 0)
                        {
                            stoneSprite.drawTile(g, level.stoneFrame, x * 22, y * 22);
                        }
                    }

                }

                step5 = 0;
                super.addTimed(null, baseTimer + 3, 120);
                level.bonus = 0;
                return;
            }
            return;
        } else
        if(state == 2)
        {
            // lastState 2 is set just before the name form opens. On return the result background
            // is drawn once and lastState becomes 4, so it is not redrawn under the panel.
            if(lastState == 2)
            {
                lastState = 4;
                if(!level.finished)
                {
                    g.drawImage(backImage, 0, 0, 0);
                    numSprite.drawTile(g, level.bonus / 10, 83, 171);
                    numSprite.drawTile(g, level.bonus % 10, 90, 171);
                    // Four digits of score + extraScore: a total of 1234 draws tiles 1, 2, 3 and
                    // 4.
                    numSprite.drawTile(g, (level.extraScore + level.score) / 1000, 138, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) / 100, 145, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 / 10, 152, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 % 10, 159, 171);
                } else
                {
                    g.drawImage(endImage, 0, 0, 0);
                    numSprite.drawTile(g, (level.extraScore + level.score) / 1000, 86, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) / 100, 96, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 / 10, 106, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 % 10, 116, 162);
                }
            }
            // The panel is drawn over whatever the frame already holds.
            pauseMenu.paint(g, i);
            return;
        }
        // Exit animation. The board redraw works as in play, then the exit is drawn over again on
        // every frame.
        if(state == 5)
        {
            if(!needRepaint)
            {
                level.syncView();
            } else
            {
                level.clearView();
                needRepaint = false;
            }
            level.updateViewport();
            for(row = 0; row < level.viewport.length; row++)
            {
                for(col = 0; col < level.viewport[0].length; col++)
                {
                    cell = level.viewport[row][col];
                    if(cell != level.viewGrid[row][col])
                    {
                        if(cell == 0)
                        {
                            stoneSprite.drawTile(g, level.stoneFrame, col * 22, row * 22);
                        } else
                        if(cell == 1)
                        {
                            brickSprite.drawTile(g, level.brickFrame, col * 22, row * 22);
                        } else
                        if(cell == 2)
                        {
                            earthSprite.drawTile(g, level.earthFrame, col * 22, row * 22);
                        } else
                        if(cell >= 0 && cell < 24)
                        {
                            if(level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] == 5)
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                                level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] = 27;
                                super.addTimed(null, baseTimer + 1, 110);
                            } else
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                            }
                        } else
                        if(cell >= 24 && cell <= 26)
                        {
                            explodeSprite.drawTile(g, cell - 24, col * 22, row * 22);
                        } else
                        if(cell >= 27 && cell <= 30)
                        {
                            redOutSprite.drawTile(g, step4, col * 22, row * 22);
                        }
                    }
                }

            }

            // Over the exit column: part tile 4 one row above exitPos, then out frame step dropped
            // by (step + 1) × 6 - 2 pixels (10 at step 1, 22 at step 3), with step 0 drawn with no
            // drop. Part tile 11 goes on the exit row last, so it covers any part of the out frame
            // reaching that row.
            partsSprite.drawTile(g, 4, level.exitPos[1] * 22, (level.exitPos[0] - 1) * 22);
            if(step == 0)
            {
                outSprite.drawTile(g, step, level.exitPos[1] * 22, (level.exitPos[0] - 1) * 22);
            } else
            {
                outSprite.drawTile(g, step, level.exitPos[1] * 22, (level.exitPos[0] - 1) * 22 + (step + 1) * 6 - 2);
            }
            partsSprite.drawTile(g, 11, level.exitPos[1] * 22, level.exitPos[0] * 22);
            // Same status bar as in play, without the time-out check, so the countdown cannot end
            // the run here.
            g.drawImage(infoImage, 0, 176, 0);
            numSprite.drawTile(g, level.stage / 10, 32, 188);
            numSprite.drawTile(g, level.stage % 10, 39, 188);
            numSprite.drawTile(g, level.bonus / 10, 78, 188);
            numSprite.drawTile(g, level.bonus % 10, 85, 188);
            g.setColor(0xff0000);
            g.fillRect(128, 190, timeLeft, 4);
            g.setColor(255);
            g.drawRect(128, 190, 40, 4);
            g.setColor(0);
            return;
        }
        // Time-out blast. The board redraw works as in play, then blast frame step5 is drawn and
        // the stone cells around it are drawn again, as set up when timeLeft reached 0.
        if(state == 7)
        {
            if(!needRepaint)
            {
                level.syncView();
            } else
            {
                level.clearView();
                needRepaint = false;
            }
            level.updateViewport();
            for(row = 0; row < level.viewport.length; row++)
            {
                for(col = 0; col < level.viewport[0].length; col++)
                {
                    cell = level.viewport[row][col];
                    if(cell != level.viewGrid[row][col])
                    {
                        if(cell == 0)
                        {
                            stoneSprite.drawTile(g, level.stoneFrame, col * 22, row * 22);
                        } else
                        if(cell == 1)
                        {
                            brickSprite.drawTile(g, level.brickFrame, col * 22, row * 22);
                        } else
                        if(cell == 2)
                        {
                            earthSprite.drawTile(g, level.earthFrame, col * 22, row * 22);
                        } else
                        if(cell >= 0 && cell < 24)
                        {
                            if(level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] == 5)
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                                level.cellGrid[level.goalPos[0] - 1][level.goalPos[1]] = 27;
                                super.addTimed(null, baseTimer + 1, 100);
                            } else
                            {
                                partsSprite.drawTile(g, cell, col * 22, row * 22);
                            }
                        } else
                        if(cell >= 24 && cell <= 26)
                        {
                            explodeSprite.drawTile(g, cell - 24, col * 22, row * 22);
                        } else
                        if(cell >= 27 && cell <= 30)
                        {
                            redOutSprite.drawTile(g, step4, col * 22, row * 22);
                        }
                    }
                }

            }

            blowSprite.drawTile(g, step5, (bombX - 1) * 22, (bombY - 1) * 22);
            for(int y = bombY - 1; y <= bombY + 1; y++)
            {
                for(int x = bombX - 1; x <= bombX + 1; x++)
                {
                    if(level.viewport[y][x] == 0)
                    {
                        stoneSprite.drawTile(g, level.stoneFrame, x * 22, y * 22);
                    }
                }

            }

            return;
        }
        // Result screen. A crushed run shows only over.png, and that check comes before levelDone.
        // A cleared stage shows bonus and score on middleback.png, and the last stage shows only
        // the score on the final image.
        if(state == 4)
        {
            if(level.playerCrushed)
            {
                g.drawImage(backImage, 0, 0, 0);
            } else
            if(level.levelDone)
            {
                if(!level.finished)
                {
                    g.drawImage(backImage, 0, 0, 0);
                    numSprite.drawTile(g, level.bonus / 10, 83, 171);
                    numSprite.drawTile(g, level.bonus % 10, 90, 171);
                    numSprite.drawTile(g, (level.extraScore + level.score) / 1000, 138, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) / 100, 145, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 / 10, 152, 171);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 % 10, 159, 171);
                } else
                {
                    g.drawImage(endImage, 0, 0, 0);
                    numSprite.drawTile(g, (level.extraScore + level.score) / 1000, 86, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) / 100, 96, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 / 10, 106, 162);
                    numSprite.drawTile(g, ((level.extraScore + level.score) % 1000) % 100 % 10, 116, 162);
                }
            }
            // Setting firstShow here lets processKey act on the next result key.
            if(!firstShow)
            {
                firstShow = true;
            }
            // The first paint after a stage clear marks the result as drawn, which lifts the warn3
            // block in handleEvent(2).
            if(!resultPainted)
            {
                resultPainted = true;
                return;
            }
        } else
        if(state == 6)
        {
            // Warning popup, drawn at the pause panel's position over the last frame.
            g.drawImage(warnImage, pauseMenu.posX, pauseMenu.posY, 0);
            return;
        }
    }

    /**
     * If a ranking name is pending, the name form's host becomes this screen. Otherwise the first stage loads
     * and the help intro runs with timers 4 (50 ms) and 5 (500 ms). Mover timers start only when
     * help is left.
     */
    public final void startGame()
    {
        // Level counters reset in both branches. With rankPending set, the name form loads the
        // saved stage later and schedules the timers itself.
        level.resetState();
        firstShow = false;
        if(super.titleMenu.rankPending)
        {
            super.nameEntry.host = this;
        } else
        {
            nameEntered = false;
            level.loadLevel(level.stage);
            baseTimer = 12 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount;
            timeLeft = 40;
            super.addTimed(null, 4, 50);
            super.addTimed(null, 5, 500);
            try
            {
                helpImage = Image.createImage("/res/help.png");
                helpHeadImage = Image.createImage("/res/helphead.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            helpScroll = 0;
            state = 8;
        }
        System.gc();
    }

    public final void handleEvent(int i)
    {
        // Event 0 only asks for a full board redraw on the next play, exit or blast frame.
        if(i == 0)
        {
            needRepaint = true;
            return;
        }
        if(i == 1)
        {
            // Restarts the current stage. score -= bonus takes back a bonus added by a stage
            // clear: score 500 after adding bonus 20 goes back to 480. When the stage was
            // unfinished and paused from play, clearTimers has already set bonus to 0, so nothing
            // is taken.
            clearTimers();
            level.score -= level.bonus;
            endImage = null;
            backImage = null;
            System.gc();
            level.skipInit = true;
            level.loadLevel(level.stage);
            timeLeft = 40;
            scheduleTimers();
            return;
        }
        if(i == 2)
        {
            // A save is refused with warn3 before the stage is cleared, or when the result it was
            // paused from had not been drawn yet. Each popup lasts 1 s, after which timer
            // baseTimer + 2 returns to the pause panel.
            if(!level.levelDone)
            {
                try
                {
                    warnImage = Image.createImage("/res/warn3.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                super.addOneShot(null, baseTimer + 2, 1000);
                state = 6;
                return;
            }
            if(lastState == 4 && !resultPainted)
            {
                try
                {
                    warnImage = Image.createImage("/res/warn3.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                super.addOneShot(null, baseTimer + 2, 1000);
                state = 6;
                return;
            }
            // Without a name, a score that can rank opens the name form to enter one, and lastState
            // 2 makes paintScreen redraw the result on return. Otherwise warn1 is shown.
            if(!nameEntered)
            {
                scoreStore = new ScoreStore("yzmx", 8);
                // canRank is asked about score + extraScore, the same total that is written later.
                if(scoreStore.canRank(level.score + level.extraScore))
                {
                    lastState = 2;
                    super.nameEntry = new NameEntryScreen(this);
                    super.nameEntry.show();
                    return;
                }
                try
                {
                    warnImage = Image.createImage("/res/warn1.png");
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
                super.addOneShot(null, baseTimer + 2, 1000);
                state = 6;
                return;
            }
            // With a name already given, the total is written at once with level stage + 1, and
            // warn2 confirms it.
            scoreStore = new ScoreStore("yzmx", 8);
            scoreStore.submitScore("yzmx", playerName, level.score + level.extraScore, level.stage + 1);
            try
            {
                warnImage = Image.createImage("/res/warn2.png");
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            super.addOneShot(null, baseTimer + 2, 1000);
            state = 6;
            return;
        }
        if(i == 4)
        {
            // Leaving the game: running play timers are cleared and the result images released.
            clearTimers();
            endImage = null;
            backImage = null;
            System.gc();
        }
    }

    /**
     * Ids are contiguous: first movers from 11, then the second to fifth groups, then the extra
     * mover at 11 plus all counts. For example, counts 2, 1, 0, 1, 0 give ids 11-12, 13 and 14,
     * the extra mover 15 and baseTimer 16.
     */
    public final void scheduleTimers()
    {
        // i starts at the last red ball id, 10 plus redBallCount, and ends each group at that
        // group's last id.
        int i = level.redBallCount + 10;
        for(int j = 11; j <= i; j++)
        {
            // Red balls tick every 120 ms on the last stage and every 100 ms elsewhere.
            if(level.stage == TOTAL_LEVELS)
            {
                super.addTimed(null, j, 120);
            } else
            {
                super.addTimed(null, j, 100);
            }
        }

        i += level.whiteBallCount;
        // Each group's loop starts one past the previous group's last id.
        for(int k = i - level.whiteBallCount + 1; k <= i; k++)
        {
            super.addTimed(null, k, 100);
        }

        i += level.explosiveCount;
        for(int l = i - level.explosiveCount + 1; l <= i; l++)
        {
            super.addTimed(null, l, 100);
        }

        i += level.crawlerCount;
        for(int id = i - level.crawlerCount + 1; id <= i; id++)
        {
            // Crawlers tick every 350 ms and walkers every 420 ms; the other movers tick every 100
            // ms, or 120 ms for red balls on the last stage.
            super.addTimed(null, id, 350);
        }

        i += level.walkerCount;
        for(int id = i - level.walkerCount + 1; id <= i; id++)
        {
            super.addTimed(null, id, 420);
        }

        // The extra mover is scheduled only when keyPos[0] is neither 0 nor -1. handleTimer
        // removes its timer once keyPos[0] becomes -1.
        if(level.keyPos[0] != 0 && level.keyPos[0] != -1)
        {
            super.addTimed(null, 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount, 100);
        }
        // The countdown ticks every 3010 ms and the bonus drain every 1400 ms. The goal, exit,
        // blast and popup timers are started by events, not here.
        super.addTimed(null, baseTimer + 4, 3010);
        super.addTimed(null, baseTimer + 5, 1400);
    }

    /**
     * Stops the timers of a paused play, exit or blast, and zeroes their counters so the next
     * stage or restart begins every animation at frame 0. For any other lastState it does nothing.
     * The bonus is zeroed only for an unfinished stage, which the subtraction in handleEvent(1)
     * relies on.
     */
    private void clearTimers()
    {
        if(lastState == 1 || lastState == 5 || lastState == 7)
        {
            if(!level.levelDone)
            {
                level.bonus = 0;
            }
            for(int i = 11; i <= 11 + level.redBallCount + level.whiteBallCount + level.explosiveCount + level.crawlerCount + level.walkerCount; i++)
            {
                super.removeEvent(null, i);
            }

            super.removeEvent(null, baseTimer + 1);
            step4 = 0;
            super.removeEvent(null, baseTimer);
            step = 0;
            super.removeEvent(null, 9);
            step2 = 0;
            level.explosionDone = true;
            backImage = null;
            super.removeEvent(null, baseTimer + 3);
            step5 = 0;
            blowImage = null;
            blowSprite = null;
            super.removeEvent(null, baseTimer + 4);
            super.removeEvent(null, baseTimer + 5);
        }
    }

    /**
     * The base hideNotify runs first. If the screen is hidden during play, exit or blast while the
     * base reports screenState 3, the pause panel opens the same way as with key bit 0x2000.
     */
    public final void hideNotify()
    {
        super.hideNotify();
        if((state == 1 || state == 5 || state == 7) && super.screenState == 3)
        {
            firstShow = false;
            super.freezeAll(null, true);
            super.freezeEvent(null, 0, false);
            lastState = state;
            state = 2;
            pauseMenu.show();
        }
    }
}
