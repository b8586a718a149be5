/*
 * Runs a one-on-one, first-to-two-rounds fighting game on an MIDP Canvas, drawing straight onto
 * the Graphics that the first paint call supplies. A worker thread in run loops on screen and, on
 * screen 5, on phase: 10 loads a stage, 2 shows the round banner, 1 runs the fight tick and 8 the
 * game-over animation. Each fight tick applies the player's queued key, steps scripted move
 * sequences, lets an enemy planner pick a state, draws both sprites, then settles hits from reach
 * and updates the bars. keyPressed queues moves and steps the story pages between rounds, holding
 * updateReady false meanwhile. Fighter arrays use index 0 for the player and 1 for the enemy.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends Canvas implements Runnable {

	/**
	 * Handshake with keyPressed: run spins at the top of each pass while this is false, and
	 * keyPressed clears it before handling an in-game key and sets it again at the end, so no new
	 * tick starts while a key is changing fighter state.
	 */
	public volatile boolean updateReady = true;
	public boolean running;
	/**
	 * Vertical offset of the player sprite from groundY, taken from the current sequence step;
	 * negative values draw the sprite higher. The fight tick resets it to 0 before stepping.
	 */
	private int playerDy;
	private int enemyDy;
	/**
	 * Counts ticks. In phase 2 it times the round banner; in phase 1 every sixth tick takes a
	 * second off timeLeft and the regeneration checks run on its multiples. startRound and
	 * finishRound zero it.
	 */
	private int frameTick;
	/**
	 * Where to draw the hit spark over the player after a flinch; a value of 0 or less means none,
	 * and the tick sets it back to -1 once the spark is drawn.
	 */
	private int playerPopupX;
	private int playerPopupY;
	private int enemyPopupX;
	private int enemyPopupY;
	/**
	 * Counts state-6 blows that land on the player, in steps of 10; at the fourth (40 / 10 > 3)
	 * the player is knocked down instead of flinching. A parry, that knockdown or resetRound sets
	 * it back to 0.
	 */
	private int playerCombo;
	private int enemyCombo;
	/**
	 * While true the player's queued input is not applied. Set when an enemy state from 23 to 28
	 * lands; cleared when the player's stun count reaches 2 or when the player's blow cuts short
	 * the enemy's sequence.
	 */
	private boolean playerStunned;
	private boolean enemyStunned;
	/**
	 * Percent chance per idle tick, by level, that the enemy goes to an attack planner with its
	 * meter below full; at level 0 only a full meter does it.
	 */
	private final int[] attackChanceByLevel = { 0, 30, 70, 80 };
	public int initWidth;
	public int initHeight;
	public Font smallFont;
	public Image titleImage;
	/**
	 * Incremented once per pass of run; paint blinks the press-any-key prompt on its parity.
	 */
	public int blinkTick = 0;
	public int screen;
	/**
	 * Loading steps done, 0 to 15; each paint on screen 24 advances it by one and loads that
	 * step's asset, and keys are accepted once it reaches 15.
	 */
	public int loadProgress;
	public boolean started;
	public static int clipWidth;
	public static int clipHeight;
	public BloodyFight owner;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Vertical distance between where the background sits on screen and where it sits in
	 * offscreenImage, hudTop minus bgOffsetY; subtracting it from a screen y gives the matching
	 * row of offscreenImage.
	 */
	public static int panelOffset;
	public static int bgOffsetY;
	public static int[] codes = { 20507, 75796, 48155, 20500 };
	/**
	 * Indexed by fighter state, one entry for each state 0 to 29; drawFighters reads bits 22-23
	 * and multiplies by 8 to get the player's reach.
	 */
	public static final int[] stateFlags = { 384, 393600, 786816, 384, 1180048, 1589632, 144589443, 155190785, 105383426, 1049952,
			1410560, 2638336, 77432450, 37751297, 88607218, 17811792, 42339969, 2017840, 3456, 43321970, 1052288, 2609504, 2395728, 56807744,
			131731107, 132614756, 16781744, 130470771, 131371924, 2590048 };
	/**
	 * One row per pose group, picked by playerStateRow: column 0 is the priority used when both
	 * fighters hit at once, 1 the damage, 2 the hit height (0, 1 or 2) that decides which parry
	 * stops it, 3 the source x in playerSprite, 4 the sheet row (times 41 pixels) and 5 the frame
	 * width.
	 */
	public static final int[][] playerStates = { { 0, 0, 0, 0, 0, 24 }, { 0, 0, 0, 24, 0, 24 }, { 0, 0, 0, 48, 0, 23 },
			{ 0, 3, 2, 71, 0, 41 }, { 1, 1, 2, 112, 0, 32 }, { 2, 2, 0, 144, 0, 39 }, { 0, 0, 0, 0, 1, 44 },
			{ 3, 3, 0, 44, 1, 34 }, { 0, 0, 0, 78, 1, 38 }, { 1, 1, 2, 116, 1, 31 }, { 2, 2, 1, 147, 1, 32 } };
	/**
	 * Same columns as playerStates, read through enemyStateRow, plus column 6, the enemy's reach
	 * in steps of 8 pixels; only a nonzero reach lets the enemy hit.
	 */
	public static final int[][] enemyStates = { { 0, 0, 0, 0, 0, 24, 0 }, { 0, 0, 0, 24, 0, 24, 0 }, { 0, 0, 0, 48, 0, 23, 0 }, { 0, 3, 2, 71, 0, 41, 2 },
			{ 1, 1, 2, 112, 0, 32, 0 }, { 2, 2, 0, 144, 0, 39, 2 }, { 0, 0, 0, 0, 1, 44, 0 }, { 3, 3, 0, 44, 1, 34, 0 }, { 0, 0, 0, 78, 1, 38, 0 },
			{ 1, 1, 2, 116, 1, 31, 1 }, { 2, 2, 1, 147, 1, 32, 1 } };
	/**
	 * Pool of enemy attack states. chooseRandomAttack draws from all eight;
	 * chooseRandomHeavyAttack uses indices 0 to 4 when the player is not guarding and 5 to 7 when
	 * guarding.
	 */
	public static final int[] randomMoves = { 6, 7, 12, 14, 8, 13, 16, 19 };
	/**
	 * Scripted player sequences, one packed step per tick. Row 0 is started by key 9 and row 1 by
	 * key 3, each emptying a full meter, row 2 by key 1 for free and row 3 by key 5 for a third of
	 * the meter, all only while specialCooldown is positive; the last row is the knockdown played
	 * when a knockdown blow lands or the player is knocked out.
	 */
	public static final int[][] playerMoves = { { 2097815, 2163352, 2163351, 2163097, 0 }, { 18, 26, 27, 28, 0 }, { 0, 2129927, 2129934, 12, 6 },
			{ 18, 16, 19, 0 }, { 49430, 49686, 49430, 20 } };
	/**
	 * Enemy sequences for stage 0 in the same packed layout; as in every stage table the last row
	 * is the knockdown sequence and row 0 is the meter special.
	 */
	public static final int[][] stage0Moves = { { 23, 24, 25, 0 }, { 2146582, 2146838, 2146582, 20 } };
	public static final int[][] stage1Moves = { { 163863, 24, 65561, 2260992 }, { 2146582, 2146838, 2146582, 20 } };
	public static final int[][] stage2Moves = { { 23, 216, 217, 219, 0 }, { 2146582, 2146838, 2146582, 20 } };
	public static final int[][] stage3Moves = { { 23, 24, 409, 0 }, { 26, 27, 98332, 98332, 0 }, { 2146582, 2146838, 2146582, 20 } };
	/**
	 * The current stage's enemy sequences, chosen from the stage tables when phase 10 loads a
	 * level; moveSeqIndex[1] equal to its length means no sequence is running.
	 */
	public static int[][] enemyMoves;
	public static final int[] textColors = { GraphicsUtil.packRgb(255, 255, 255), GraphicsUtil.packRgb(255, 255, 255), GraphicsUtil.packRgb(255, 255, 255), GraphicsUtil.packRgb(255, 240, 192) };
	public static boolean enabled = true;
	public static boolean skipIntro = false;
	public static boolean inputEnabled = true;
	public static boolean pausedFlag = false;
	public static int menuState;
	/**
	 * Which screen keyPressed is serving: 0 and 1 redraw the title in applyScreen, 3 routes keys
	 * to the fight and its story pages. setPendingScreen is the only writer and ignores 0 and -1.
	 */
	public static int pendingScreen = -1;
	public static int rowHeight;
	/**
	 * Step within screen 5: 10 loads a stage, 3 and 4 show the opening story pages, 2 the round
	 * banner, 1 the fight, 9 waits between rounds, 5 and 6 the win pages, 7 the loss page and 8
	 * the game-over animation. run moves on from 2, 1 and 8 by itself; the text phases advance on
	 * key presses.
	 */
	public static int phase;
	/**
	 * False asks phase 10 in run to load the level's background and enemy; set true when that is
	 * done, after which a key press starts the intro.
	 */
	public static boolean assetsLoaded = true;
	public static boolean roundWon = false;
	public static boolean gameStarted = false;
	public static boolean textPending = false;
	public static int textScroll = 0;
	public static int level = 0;
	public static int roundCount;
	public static int victoryCount;
	public static int defeatCount;
	public static int timeLeft;
	/**
	 * Ground x of each fighter. shiftPlayerX and shiftEnemyX keep the player at or left of the
	 * enemy and both inside the screen edges.
	 */
	public static int[] fighterX = new int[2];
	public static int groundY = 73;
	/**
	 * Current pose or action of each fighter, 0 to 29; it picks the sprite row and reach in
	 * drawFighters and the damage and parry checks in the tick.
	 */
	public static int[] fighterState = new int[2];
	/**
	 * State drawn on the previous frame; drawFighters compares its row with the new one so
	 * onStageChange(7) fires once on entering row 8, not on every frame spent there.
	 */
	public static int[] prevState = new int[2];
	/**
	 * Player state requested by a key, applied at the start of the next tick unless playerStunned;
	 * -1 means nothing queued.
	 */
	public static int queuedMove;
	/**
	 * Up to two enemy states queued by the planners; while idle the enemy takes pendingMove[0],
	 * moves pendingMove[1] forward and sets pendingMove[1] to -1, so a negative front entry means
	 * the queue is empty.
	 */
	public static int[] pendingMove = new int[2];
	public static boolean[] guarding = new boolean[2];
	/**
	 * Row of playerMoves or enemyMoves being played for each fighter, with movePos the next step
	 * in it. A value equal to the table's length means no sequence, and it is set so after the
	 * last step.
	 */
	public static int[] moveSeqIndex = new int[2];
	public static int[] movePos = new int[2];
	/**
	 * Ticks of stun after a knockdown sequence. Starting from 4: one tick at 3 in the last
	 * sequence pose, state 17 at 2 and 1, and at 0 the fighter returns to play.
	 */
	public static int[] stunTimer = new int[2];
	/**
	 * While positive, keys 1, 3, 5 and 9 start a sequence instead of a single move; the fight tick
	 * counts it down by one each tick.
	 */
	public static int specialCooldown;
	/**
	 * Where the player sprite was last drawn, kept so drawFighters can erase that rectangle before
	 * drawing the next frame; the enemy fields below do the same.
	 */
	public static int playerDrawX;
	public static int playerDrawY;
	public static int playerSpriteWidth;
	public static int spriteHeight;
	public static int enemyDrawX;
	public static int enemyDrawY;
	public static int enemySpriteWidth;
	public static int enemySpriteHeight;
	/**
	 * Set by keyReleased when a walk was queued but not yet started; a later tick that finds the
	 * player in walking state 3 with nothing queued stops the walk.
	 */
	public static boolean pendingRelease = false;
	public static int maxHp = 30;
	public static int maxGauge = 30;
	public static int playerHp;
	public static int enemyHp;
	public static int playerGauge;
	public static int enemyGauge;
	/**
	 * Player health returns 1 point every this many ticks; set to 20 in the constructor, while the
	 * enemy's rates come from the level.
	 */
	public static int playerHpRegenTicks;
	public static int restDelay;
	public static int enemyHpRegenTicks;
	public static int enemyGaugeRegenTicks;
	/**
	 * How far each fighter's current frame reaches beyond its x, in pixels, set in drawFighters; 0
	 * means the pose can't hit.
	 */
	public static int playerReach;
	public static int enemyReach;
	/**
	 * Idle countdown for the player; when it goes below 0 the tick replaces the current pose with
	 * an idle one. Single-attack keys set it to 1 to hold that pose an extra tick.
	 */
	public static int idleTimer;
	/**
	 * Pixels per walking shift for each fighter: -3, 3, or 0 once stopped. The enemy is on the
	 * right, so -3 moves it toward the player.
	 */
	public static int[] moveStep = new int[2];
	public static int gameAction;
	/**
	 * Height of the HUD band at the top of the screen; the stage art is drawn on screen from this
	 * y down.
	 */
	public static int hudTop;
	public static Image hitSpark;
	public static Image digitsImage;
	public static Image stageBackground;
	public static Image playerSprite;
	public static Image enemySprite;
	public static Image cornerIcon;
	/**
	 * screenWidth by 64 image holding the stage background behind the fighters; drawFighters
	 * copies from it to erase sprites and run uses it to clear the banner text.
	 */
	public Image offscreenImage;
	/**
	 * The Graphics taken from the first paint call, then drawn on directly from the worker thread
	 * and key handlers; run waits until it is set.
	 */
	public Graphics canvasGraphics;
	public Graphics offscreenGraphics;
	public static Random random;
	public static Thread thread;
	public static Vector textLines;

	/**
	 * Worker loop: waits for a Graphics, shows screen 0, then repeats until running turns false or
	 * an exception escapes. Each pass serves the current screen, and on screen 5 one step of the
	 * current phase, which for phase 1 is a full fight tick with 150 ms of sleeps plus drawing.
	 */
	public void run() {
		try {
			// paint stores its Graphics on its first call and returns, so repainting every half
			// second is what eventually supplies canvasGraphics.
			while (canvasGraphics == null) {
				repaint();
				sleepMs(500L);
			}

			GraphicsUtil.fillRectOffset(canvasGraphics, 0, 0, screenWidth, screenHeight, -5);
			repaint();
			System.gc();
			setPendingScreen(0);
			applyScreen();
			for (;;) {
				blinkTick++;
				// Busy-waits, without sleeping, while keyPressed is handling a fight key.
				while (!updateReady)
					;
				switch (screen) {
				// Loading splash: each repaint runs paint, which advances loadProgress and loads
				// the next asset; owner.initialize is called while BloodyFight.initialized is
				// false.
				case 24:
					if (!BloodyFight.initialized)
						owner.initialize();
					repaint();
					serviceRepaints();
					sleepMs(100L);
					break;

				case 20:
					sleepMs(200L);
					break;

				case 22:
					sleepMs(1000L);
					break;

				// Redraws the whole HUD and stage, then switches to the fight screen for the next
				// pass.
				case 21:
					sleepMs(100L);
					drawHud();
					repaint();
					screen = 5;
					break;

				case 5:
					switch (phase) {
					case 0:
						delayMs(200);
						repaint();
						break;

					case 2:
						// Round banner, numbered from 1: drawn on the first pass, held for 11
						// passes of 200 ms, then erased by copying the strip behind it back from
						// offscreenImage before the fight tick takes over.
						if (frameTick == 0) {
							drawFighters();
							Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
							canvasGraphics.setFont(font);
							canvasGraphics.setColor(16777215);
							canvasGraphics.drawString(GameStrings.roundPrefix + (roundCount + 1), screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
							repaint();
							serviceRepaints();
						}
						if (++frameTick > 10) {
							phase = 1;
							frameTick = 0;
							GraphicsUtil.drawImageClipped(canvasGraphics, offscreenImage, (screenWidth - 75) / 2, screenHeight / 2, 80, 30, (screenWidth - 75) / 2, screenHeight / 2 - panelOffset);
							drawFighters();
							repaint();
							serviceRepaints();
						}
						delayMs(200);
						break;

					case 10:
						// Runs once per stage: the old images are dropped and garbage collected
						// before the new ones load; a failed load leaves the field null.
						if (!assetsLoaded) {
							stageBackground = null;
							enemySprite = null;
							System.gc();
							delayMs(500);
							try {
								switch (level) {
								case 0:
									stageBackground = loadImage("/7210/qe");
									break;

								case 1:
									stageBackground = loadImage("/7210/tu");
									break;

								case 2:
									stageBackground = loadImage("/7210/ew");
									break;

								case 3:
									stageBackground = loadImage("/7210/fg");
									break;
								}
							} catch (Exception exception) {
							}
							drawStageBackground();
							// Per-level enemy tuning: lower tick counts mean faster health and
							// meter recovery, so stage 3 regains health every 15 ticks against 30
							// on stage 0.
							switch (level) {
							case 0:
								enemyHpRegenTicks = 30;
								enemyGaugeRegenTicks = 20;
								enemySpriteHeight = 41;
								enemyMoves = stage0Moves;
								break;

							case 1:
								enemyHpRegenTicks = 30;
								enemyGaugeRegenTicks = 15;
								enemySpriteHeight = 41;
								enemyMoves = stage1Moves;
								break;

							case 2:
								enemyHpRegenTicks = 20;
								enemyGaugeRegenTicks = 15;
								enemySpriteHeight = 40;
								enemyMoves = stage2Moves;
								break;

							case 3:
								enemyHpRegenTicks = 15;
								enemyGaugeRegenTicks = 10;
								enemySpriteHeight = 41;
								enemyMoves = stage3Moves;
								break;
							}
							// Paints the top 80 rows of the stage art, then repeats the 10-row
							// band from source row 70 down to the bottom of the screen.
							GraphicsUtil.drawImageClipped(canvasGraphics, stageBackground, 0, 0, screenWidth, 80, 0, 0);
							for (int i = 80; i < clipHeight + 10; i += 10)
								GraphicsUtil.drawImageClipped(canvasGraphics, stageBackground, 0, i, screenWidth, 10, 0, 70);

							repaint();
							serviceRepaints();
							canvasGraphics.setFont(smallFont);
							onStageChange(2);
							// The level's story page is shown while the enemy sprite loads after
							// it.
							wrapText(textLines, canvasGraphics.getFont(), GameStrings.storyLines[level], clipWidth - 7);
							drawTextLines(true);
							repaint();
							serviceRepaints();
							try {
								if (level == 0) {
									enemySprite = loadImage("/7210/dt");
								} else if (level == 1) {
									enemySprite = loadImage("/7210/lf");
								} else if (level == 2) {
									enemySprite = loadImage("/7210/hl");
								} else if (level == 3) {
									enemySprite = loadImage("/7210/sd");
								}
							} catch (Exception exception1) {
							}
							delayMs(500);
							// Stays in phase 10; the next key press sees assetsLoaded and starts
							// the intro.
							assetsLoaded = true;
						} else {
							delayMs(100);
						}
						break;

					case 1: {
						// The player's state before this tick's input, given to chooseEnemyMove so
						// the enemy reacts to what the player was doing.
						int playerStateBefore = fighterState[0];
						// Key input replaces the state only when not stunned; a pending release
						// turns walking state 3 into idle pose 1 with no step.
						if (!playerStunned) {
							if (queuedMove != -1) {
								fighterState[0] = queuedMove;
								queuedMove = -1;
							} else if (pendingRelease && fighterState[0] == 3) {
								fighterState[0] = 1;
								moveStep[0] = 0;
								pendingRelease = false;
							}
						}
						if (specialCooldown > 0)
							specialCooldown--;
						playerDy = 0;
						// Packed move step: bits 20-21 and 14-19 give the x shift, bits 12-13 and 6-11 the y offset, bits 0-5 the state.
						if (moveSeqIndex[0] < playerMoves.length) {
							// Example: the knockdown step 49430 has bits 20-21 equal to 0 and bits
							// 14-19 equal to 3, so x shifts by (0 - 1) * 3 = -3; bits 12-13 are 0
							// and bits 6-11 are 4, so dy is -4; the state is 22. A step of 0 moves
							// nothing and sets state 0.
							shiftPlayerX(((playerMoves[moveSeqIndex[0]][movePos[0]] >> 20 & 3) - 1) * (playerMoves[moveSeqIndex[0]][movePos[0]] >> 14 & 63));
							playerDy = ((playerMoves[moveSeqIndex[0]][movePos[0]] >> 12 & 3) - 1) * (playerMoves[moveSeqIndex[0]][movePos[0]] >> 6 & 63);
							fighterState[0] = playerMoves[moveSeqIndex[0]][movePos[0]] & 63;
							movePos[0]++;
							// After the last step the sequence is marked finished, so the next
							// tick falls through to the stun and idle rules.
							if (movePos[0] == playerMoves[moveSeqIndex[0]].length)
								moveSeqIndex[0] = playerMoves.length;
						} else if (stunTimer[0] > 0) {
							stunTimer[0]--;
							if (stunTimer[0] == 0) {
								fighterState[0] = 0;
								guarding[0] = false;
							} else if (stunTimer[0] == 2) {
								playerStunned = false;
								fighterState[0] = 17;
							}
						} else if (fighterState[0] == 3) {
							fighterState[0] = 2;
							shiftPlayerX(moveStep[0]);
						} else if (fighterState[0] == 11) {
							fighterState[0] = 10;
						} else if (fighterState[0] != 18 && fighterState[0] != 9 && fighterState[0] != 21 && --idleTimer < 0) {
							idleTimer = 0;
							if (guarding[0])
								fighterState[0] = 18;
							else if (fighterState[0] == 0)
								fighterState[0] = 1;
							else
								fighterState[0] = 0;
						}
						// Enemy side in the same order: a running sequence comes first, then the
						// stun count, then, with zero reach and no stun, the queue or a planner;
						// otherwise a reaching pose drops back to idle.
						if (moveSeqIndex[1] < enemyMoves.length) {
							shiftEnemyX(((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 20 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 14 & 63));
							enemyDy = ((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 12 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 6 & 63);
							fighterState[1] = enemyMoves[moveSeqIndex[1]][movePos[1]] & 63;
							movePos[1]++;
							if (movePos[1] == enemyMoves[moveSeqIndex[1]].length)
								moveSeqIndex[1] = enemyMoves.length;
						} else if (stunTimer[1] > 0) {
							stunTimer[1]--;
							if (stunTimer[1] == 0) {
								// When the enemy gets up it may counter at once: 30 percent per
								// level, so never on level 0 and 90 percent on level 3, picking 21
								// against a guarding player and 9 otherwise.
								if (Math.abs(random.nextInt()) % 100 < 30 * level) {
									if (guarding[0])
										fighterState[1] = 21;
									else
										fighterState[1] = 9;
								} else {
									fighterState[1] = 0;
								}
							} else if (stunTimer[1] == 2) {
								fighterState[1] = 17;
								enemyStunned = false;
							}
						} else if (enemyReach == 0 && !enemyStunned) {
							// States queued by the planners go first, one per tick.
							if (pendingMove[0] >= 0) {
								fighterState[1] = pendingMove[0];
								pendingMove[0] = pendingMove[1];
								pendingMove[1] = -1;
							} else if (enemyGauge == maxGauge || Math.abs(random.nextInt()) % 100 < attackChanceByLevel[level]) {
								switch (level) {
								case 0:
								case 1:
								case 2:
									chooseMoveBasic();
									break;

								default:
									chooseMoveAdvanced();
									break;
								}
							} else {
								chooseEnemyMove(playerStateBefore);
							}
						} else {
							toggleEnemyIdlePose();
						}
						// First of the enemy's two walking shifts this tick; the second comes with
						// the 2-to-3 switch after the hit checks.
						if (fighterState[1] == 2)
							shiftEnemyX(moveStep[1]);
						drawFighters();
						repaint();
						serviceRepaints();
						delayMs(50);
						// Six ticks per displayed second: every sixth tick the clock drops by 1
						// and its two digits are redrawn over a cleared box.
						if (frameTick++ % 6 == 0) {
							timeLeft--;
							GraphicsUtil.fillRectOffset(canvasGraphics, 55, 5, 19, 13, GraphicsUtil.packRgb(0, 0, 85));
							// digitsImage holds 10-pixel glyphs side by side, so digit d is cut
							// from x = d * 10; for 57 the tens come from x 50 and the units from x
							// 70.
							GraphicsUtil.drawImageClipped(canvasGraphics, digitsImage, 54, 5, 10, 13, timeLeft / 10 * 10, 0);
							GraphicsUtil.drawImageClipped(canvasGraphics, digitsImage, 63, 5, 10, 13, timeLeft % 10 * 10, 0);
						}
						// True when the enemy's reach (enemyDrawX minus enemyReach) passes the
						// player's x and the player is not in state 22, 20 or 17. The block that
						// uses it lowers playerHp.
						boolean playerIsHit = fighterState[0] != 22 && fighterState[0] != 20 && fighterState[0] != 17 && enemyReach != 0
								&& enemyDrawX - enemyReach < fighterX[0];
						// Mirror of the test above: the player's front edge, playerDrawX plus
						// playerReach, must pass the enemy's x. Example: a player at 60 with reach
						// 16 reaches 76 and hits an enemy at 74.
						boolean enemyIsHit = fighterState[1] != 22 && fighterState[1] != 20 && fighterState[1] != 17 && playerReach != 0
								&& playerDrawX + playerReach > fighterX[1];
						// When both land on one tick, column 0 of each state's row decides: the
						// higher priority is spared, and on equal priority both take damage.
						if (playerIsHit && enemyIsHit) {
							int playerPriority = playerStates[playerStateRow(fighterState[0])][0];
							int enemyPriority = enemyStates[enemyStateRow(fighterState[1])][0];
							if (playerPriority > enemyPriority)
								playerIsHit = false;
							else if (playerPriority < enemyPriority)
								enemyIsHit = false;
						}
						// The enemy's blow may knock the player into state 15 below; on a tie the
						// player's own blow still lands as thrown.
						int playerBlow = fighterState[0];
						if (playerIsHit) {
							int hitDamage = enemyStates[enemyStateRow(fighterState[1])][1];
							int hitHeight = enemyStates[enemyStateRow(fighterState[1])][2];
							// State 9 parries heights 1 and 2 and state 21 parries 0 and 2, so
							// height 2 is stopped by either; a parry only pushes the fighters 2
							// pixels apart each and costs no health.
							boolean parryHigh = fighterState[0] == 9 && (hitHeight == 2 || hitHeight == 1);
							boolean parryLow = fighterState[0] == 21 && (hitHeight == 2 || hitHeight == 0);
							if (parryHigh || parryLow) {
								playerCombo = 0;
								shiftPlayerX(-2);
								shiftEnemyX(2);
							} else {
								// A landing blow cuts short the player's own sequence and clears
								// enemyStunned, so the enemy can act again.
								if (moveSeqIndex[0] < playerMoves.length) {
									moveSeqIndex[0] = playerMoves.length;
									enemyStunned = false;
								}
								// Enemy states 23 to 28 also lock out the player's input until the
								// stun count reaches 2.
								if (fighterState[1] >= 23 && fighterState[1] <= 28)
									playerStunned = true;
								// States 19, 25 and 28 knock the player down: the last playerMoves
								// row plays from its start, followed by 4 or 8 ticks of stun.
								switch (fighterState[1]) {
								case 19:
									stunTimer[0] = 4;
									moveSeqIndex[0] = playerMoves.length - 1;
									movePos[0] = 0;
									break;

								case 25:
								case 28:
									stunTimer[0] = 8;
									moveSeqIndex[0] = playerMoves.length - 1;
									movePos[0] = 0;
									break;

								default:
									// Only state 6 adds to the count. Below the limit the player
									// is pushed back 4 pixels into flinch state 15 with a spark.
									if (fighterState[1] == 6)
										playerCombo += 10;
									if (playerCombo / 10 > 3 || playerCombo % 10 > 2) {
										playerCombo = 0;
										stunTimer[0] = 4;
										moveSeqIndex[0] = playerMoves.length - 1;
										movePos[0] = 0;
									} else {
										shiftPlayerX(-4);
										playerPopupX = fighterX[0] - 9;
										// Spark height follows the blow: height 2 puts it at
										// groundY, height 0 twenty pixels lower.
										playerPopupY = groundY + (2 - hitHeight) * 10;
										fighterState[0] = 15;
									}
									break;
								}
								// The meter adds to damage. With hitDamage 2 and enemyGauge 25
								// the loss is 2 + 2 = 4, and the meter then drops by 5, floored at
								// 0.
								playerHp -= hitDamage + enemyGauge / 10;
								enemyGauge -= 5;
								if (enemyGauge < 0)
									enemyGauge = 0;
								drawEnemyGauge();
								drawPlayerHpBar();
							}
						}
						if (enemyIsHit) {
							// Mirrors the branch above with the fighters swapped, reading the
							// player's blow from playerBlow.
							int hitDamage = playerStates[playerStateRow(playerBlow)][1];
							int hitHeight = playerStates[playerStateRow(playerBlow)][2];
							boolean parryHigh = fighterState[1] == 9 && (hitHeight == 2 || hitHeight == 1);
							boolean parryLow = fighterState[1] == 21 && (hitHeight == 2 || hitHeight == 0);
							if (parryHigh || parryLow) {
								enemyCombo = 0;
								shiftPlayerX(-2);
								shiftEnemyX(2);
							} else {
								if (moveSeqIndex[1] < enemyMoves.length) {
									moveSeqIndex[1] = enemyMoves.length;
									playerStunned = false;
								}
								if (playerBlow >= 23 && playerBlow <= 28)
									enemyStunned = true;
								switch (playerBlow) {
								case 19:
									stunTimer[1] = 4;
									moveSeqIndex[1] = enemyMoves.length - 1;
									movePos[1] = 0;
									break;

								case 25:
								case 28:
									stunTimer[1] = 8;
									moveSeqIndex[1] = enemyMoves.length - 1;
									movePos[1] = 0;
									break;

								default:
									if (playerBlow == 6)
										enemyCombo += 10;
									if (enemyCombo / 10 > 3 || enemyCombo % 10 > 2) {
										enemyCombo = 0;
										stunTimer[1] = 4;
										moveSeqIndex[1] = enemyMoves.length - 1;
										movePos[1] = 0;
									} else {
										shiftEnemyX(-4);
										enemyPopupX = fighterX[1] - 9;
										enemyPopupY = groundY + (2 - hitHeight) * 10;
										fighterState[1] = 15;
									}
									break;
								}
								// The player's meter adds to damage the same way: with 30 meter a
								// 2-damage blow takes 5, and the meter drops to 25.
								enemyHp -= hitDamage + playerGauge / 10;
								playerGauge -= 5;
								if (playerGauge < 0)
									playerGauge = 0;
								drawPlayerGauge();
								drawEnemyHpBar();
							}
						}
						// Second walking shift for the enemy; state 3 has no reach, so next tick
						// the queue or a planner chooses again.
						if (fighterState[1] == 2) {
							fighterState[1] = 3;
							shiftEnemyX(moveStep[1]);
						} else if (fighterState[1] == 10) {
							// Enemy state 10 charges enemyGauge by 2 per tick and ends once it is
							// full. enemyGauge is the meter drawn on the right by drawEnemyGauge,
							// and it is the one the move planners spend on the enemy's sequence.
							if (enemyGauge == maxGauge) {
								fighterState[1] = 0;
							} else {
								fighterState[1] = 11;
								enemyGauge += 2;
								if (enemyGauge > maxGauge)
									enemyGauge = maxGauge;
								drawEnemyGauge();
							}
						} else if (fighterState[1] == 4) {
							playerGauge -= 4;
							if (playerGauge < 0)
								playerGauge = 0;
							drawPlayerGauge();
							fighterState[1] = 5;
						}
						if (fighterState[0] == 2) {
							fighterState[0] = 3;
							shiftPlayerX(moveStep[0]);
						} else if (fighterState[0] == 10) {
							// Player state 10 charges playerGauge by only 1 per tick. playerGauge is
							// the left-hand meter that the player's key 3, 5 and 9 sequences
							// spend.
							if (playerGauge == maxGauge) {
								fighterState[0] = 0;
							} else {
								fighterState[0] = 11;
								playerGauge++;
								if (playerGauge > maxGauge)
									playerGauge = maxGauge;
								drawPlayerGauge();
							}
						} else if (fighterState[0] == 4) {
							enemyGauge -= 2;
							if (enemyGauge < 0)
								enemyGauge = 0;
							drawEnemyGauge();
							fighterState[0] = 5;
						}
						// On every twentieth tick at the constructor's setting the player regains
						// 1 health, capped at maxHp, and both player bars are redrawn.
						if (frameTick % playerHpRegenTicks == 0) {
							playerHp++;
							if (playerHp > maxHp)
								playerHp = maxHp;
							drawPlayerHpBar();
						}
						if (frameTick % playerHpRegenTicks == 0)
							drawPlayerGauge();
						if (frameTick % enemyHpRegenTicks == 0) {
							enemyHp++;
							if (enemyHp > maxHp)
								enemyHp = maxHp;
							drawEnemyHpBar();
						}
						if (frameTick % enemyGaugeRegenTicks == 0) {
							enemyGauge += 2;
							if (enemyGauge > maxGauge)
								enemyGauge = maxGauge;
							drawEnemyGauge();
						}
						drawFighters();
						// A spark is shown for one frame and then cleared; onStageChange(1) is
						// called for each.
						if (playerPopupX > 0) {
							GraphicsUtil.drawImageOffset(canvasGraphics, playerPopupX, playerPopupY, hitSpark);
							onStageChange(1);
							playerPopupX = -1;
						}
						if (enemyPopupX > 0) {
							GraphicsUtil.drawImageOffset(canvasGraphics, enemyPopupX, enemyPopupY, hitSpark);
							onStageChange(1);
							enemyPopupX = -1;
						}
						repaint();
						serviceRepaints();
						delayMs(100);
						// Time-out: the banner is drawn, then the player wins only with strictly
						// more health, so a tie goes to the enemy; the loser takes state 29 before
						// finishRound.
						if (timeLeft == 0) {
							enemyDy = 0;
							playerDy = 0;
							fighterState[0] = 0;
							fighterState[1] = 0;
							drawFighters();
							Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
							canvasGraphics.setFont(font);
							canvasGraphics.setColor(0xffffff);
							canvasGraphics.drawString(GameStrings.timeOutText, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
							repaint();
							serviceRepaints();
							delayMs(1000);
							int winnerIndex;
							if (playerHp > enemyHp)
								winnerIndex = 0;
							else
								winnerIndex = 1;
							fighterState[1 - winnerIndex] = 29;
							GraphicsUtil.drawImageClipped(canvasGraphics, offscreenImage, (screenWidth - 75) / 2, screenHeight / 2, 80, 30, (screenWidth - 75) / 2, screenHeight / 2 - panelOffset);
							drawFighters();
							repaint();
							serviceRepaints();
							finishRound(winnerIndex);
						} else if (enemyHp <= 0 || playerHp <= 0) {
							enemyDy = 0;
							playerDy = 0;
							delayMs(500);
							int winnerIndex;
							if (playerHp <= 0) {
								winnerIndex = 1;
								fighterState[winnerIndex] = 0;
								moveSeqIndex[0] = playerMoves.length - 1;
								for (int moveIndex = 0; moveIndex < playerMoves[moveSeqIndex[0]].length; moveIndex++) {
									shiftPlayerX(((playerMoves[moveSeqIndex[0]][moveIndex] >> 20 & 3) - 1) * (playerMoves[moveSeqIndex[0]][moveIndex] >> 14 & 63));
									playerDy = ((playerMoves[moveSeqIndex[0]][moveIndex] >> 12 & 3) - 1) * (playerMoves[moveSeqIndex[0]][moveIndex] >> 6 & 63);
									fighterState[0] = playerMoves[moveSeqIndex[0]][moveIndex] & 63;
									drawFighters();
									repaint();
									serviceRepaints();
									delayMs(500);
								}

								moveSeqIndex[0] = playerMoves.length;
							} else {
								winnerIndex = 0;
								fighterState[winnerIndex] = 0;
								moveSeqIndex[1] = enemyMoves.length - 1;
								for (int moveIndex = 0; moveIndex < enemyMoves[moveSeqIndex[1]].length; moveIndex++) {
									shiftEnemyX(((enemyMoves[moveSeqIndex[1]][moveIndex] >> 20 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][moveIndex] >> 14 & 63));
									enemyDy = ((enemyMoves[moveSeqIndex[1]][moveIndex] >> 12 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][moveIndex] >> 6 & 63);
									fighterState[1] = enemyMoves[moveSeqIndex[1]][moveIndex] & 63;
									drawFighters();
									repaint();
									serviceRepaints();
									delayMs(500);
								}

								moveSeqIndex[1] = enemyMoves.length;
							}
							fighterState[1 - winnerIndex] = 20;
							drawFighters();
							repaint();
							serviceRepaints();
							finishRound(winnerIndex);
						}
						break;
					}

					// Game over: the first word slides in from the left over 11 frames of 50 ms,
					// then the second from the right; after two seconds the title is restored and
					// the main menu shown.
					case 8: {
						GraphicsUtil.fillClipWhite(canvasGraphics);
						Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
						canvasGraphics.setFont(font);
						String word1 = "GAME";
						String word2 = "OVER";
						canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
						canvasGraphics.setColor(0);
						for (int row = 0; row <= 10; row++) {
							GraphicsUtil.fillClipWhite(canvasGraphics);
							// At row 0 the word sits half a screen plus its own width left of its
							// resting x, so it starts off-screen; each row closes a tenth of that
							// gap.
							GraphicsUtil.drawTextAt(canvasGraphics, word1, clipWidth / 2 - font.stringWidth(word1) - (10 - row) * (clipWidth / 2 + font.stringWidth(word1)) / 10 - 3, clipHeight / 2);
							repaint();
							serviceRepaints();
							sleepMs(50L);
						}

						for (int row = 0; row <= 10; row++) {
							GraphicsUtil.fillClipWhite(canvasGraphics);
							GraphicsUtil.drawTextAt(canvasGraphics, word1, clipWidth / 2 - font.stringWidth(word1) - 3, clipHeight / 2);
							GraphicsUtil.drawTextAt(canvasGraphics, word2, clipWidth / 2 + 3 + (10 - row) * (clipWidth / 2 + font.stringWidth(word2)) / 10, clipHeight / 2);
							repaint();
							serviceRepaints();
							sleepMs(50L);
						}

						sleepMs(2000L);
						// Back to level 0 and phase 0 before handing the display to the main menu;
						// screen 22 idles the loop at one pass a second.
						level = 0;
						setPendingScreen(0);
						phase = 0;
						applyScreen();
						screen = 22;
						owner.showMainMenu();
						owner.display.setCurrent(owner.mainMenu);
						break;
					}

					default:
						delayMs(200);
						break;
					}
					break;
				}
				// The catch sits outside the loop, so any exception also ends the thread.
				if (!running)
					break;
			}
		} catch (Exception exception) {
		}
	}

	// Maps a fighter state to its row in playerStates.
	public int playerStateRow(int state) {
		// States not listed fall back to row 0, whose priority and damage are 0.
		int row = 0;

		switch (state) {
		case 0: case 1: case 3: case 4: case 5: case 18:
		case 23: case 29:
			row = 0;
			break;
		case 2:
			row = 1;
			break;
		case 6: case 12:
			row = 3;
			break;
		case 7: case 13:
			row = 9;
			break;
		case 8: case 14: case 28:
			row = 10;
			break;
		case 9: case 15: case 21: case 26: case 27:
			row = 2;
			break;
		case 10: case 11:
			row = 4;
			break;
		case 16: case 19: case 25:
			row = 5;
			break;
		case 17: case 24:
			row = 7;
			break;
		case 20:
			row = 6;
			break;
		case 22:
			row = 8;
			break;
		}

		return row;
	}

	// Maps a fighter state to its row in enemyStates.
	public int enemyStateRow(int state) {
		// Differs from playerStateRow in places: the enemy's 15, 21, 24 and 28 use row 0, and its
		// 26 and 27 use row 9.
		int row = 0;

		switch (state) {
		case 0: case 1: case 3: case 4: case 5: case 15:
		case 18: case 21: case 23: case 24: case 28: case 29:
			row = 0;
			break;
		case 2:
			row = 1;
			break;
		case 6: case 12:
			row = 3;
			break;
		case 7: case 13: case 26: case 27:
			row = 9;
			break;
		case 8: case 14:
			row = 10;
			break;
		case 9:
			row = 2;
			break;
		case 10: case 11:
			row = 4;
			break;
		case 16: case 19: case 25:
			row = 5;
			break;
		case 17:
			row = 7;
			break;
		case 20:
			row = 6;
			break;
		case 22:
			row = 8;
			break;
		}

		return row;
	}

	/**
	 * Paints the stage art into offscreenImage at bgOffsetY, then repeats the 10-row band from
	 * source row 70 below it; sprite erasing and the banner clear copy from this image.
	 */
	public void drawStageBackground() {
		GraphicsUtil.drawImageOffset(offscreenGraphics, 0, bgOffsetY, stageBackground);

		for (int i = 0; i <= (clipHeight / 2 - 80 - bgOffsetY) / 10; i++)
			GraphicsUtil.drawImageClipped(offscreenGraphics, stageBackground, 0, bgOffsetY + 80 + 10 * i, screenWidth, 10, 0, 70);

	}

	/**
	 * Redraws both fighters in three moves each: erase the previous frame's rectangle from
	 * offscreenImage, derive position, frame and reach from the state, then draw from the sprite
	 * sheet. Any exception stops drawing for that frame.
	 */
	public void drawFighters() {
		try {
			// Each erase covers 10 pixels more than the last frame, on the side facing the
			// opponent.
			GraphicsUtil.drawImageClipped(canvasGraphics, offscreenImage, playerDrawX + playerReach - playerSpriteWidth, playerDrawY, playerSpriteWidth + 10, spriteHeight, playerDrawX + playerReach - playerSpriteWidth, playerDrawY - panelOffset);
			GraphicsUtil.drawImageClipped(canvasGraphics, offscreenImage, enemyDrawX - enemyReach - 10, enemyDrawY, enemySpriteWidth + 10, enemySpriteHeight, enemyDrawX - enemyReach - 10, enemyDrawY - panelOffset);
			playerDrawX = fighterX[0];
			playerDrawY = groundY + playerDy;
			// Player frames are anchored on their right edge: x + reach - width is the left edge,
			// so a longer reach pushes the frame toward the enemy.
			int playerSrcX = playerStates[playerStateRow(fighterState[0])][3];
			int playerRowIdx = playerStateRow(fighterState[0]);
			int playerSrcY = playerStates[playerRowIdx][4] * 41;
			playerSpriteWidth = playerStates[playerStateRow(fighterState[0])][5];
			spriteHeight = 41;
			if (playerStateRow(fighterState[0]) == 8 && playerStateRow(prevState[0]) != playerStateRow(fighterState[0]))
				onStageChange(7);
			prevState[0] = fighterState[0];
			// Player reach is stateFlags bits 22-23 times 8, so 0, 8, 16 or 24 pixels; the enemy's
			// comes from enemyStates column 6.
			playerReach = (stateFlags[fighterState[0]] >> 22 & 3) * 8;
			// Clips at x 2 by trimming both the source x and the width; a left edge of -3 trims 5
			// pixels.
			if (playerDrawX + playerReach - playerSpriteWidth < 2) {
				playerSrcX += 2 - (playerDrawX + playerReach - playerSpriteWidth);
				playerSpriteWidth -= 2 - (playerDrawX + playerReach - playerSpriteWidth);
			}
			GraphicsUtil.drawImageClipped(canvasGraphics, playerSprite, playerDrawX + playerReach - playerSpriteWidth, playerDrawY, playerSpriteWidth, spriteHeight, playerSrcX, playerSrcY);
			enemyDrawX = fighterX[1];
			enemyDrawY = groundY + enemyDy;
			int enemySrcX = enemyStates[enemyStateRow(fighterState[1])][3];
			int enemyRowIdx = enemyStateRow(fighterState[1]);
			int enemySrcY = enemyStates[enemyRowIdx][4] * 41;
			enemySpriteWidth = enemyStates[enemyStateRow(fighterState[1])][5];
			enemyReach = enemyStates[enemyStateRow(fighterState[1])][6] * 8;
			if (enemyStateRow(fighterState[1]) == 8 && enemyStateRow(prevState[1]) != enemyStateRow(fighterState[1]))
				onStageChange(7);
			prevState[1] = fighterState[1];
			// Trims the enemy frame so it stops at the right edge of the screen.
			if (enemyDrawX - enemyReach + enemySpriteWidth > screenWidth - 2)
				enemySpriteWidth -= enemyDrawX - enemyReach + enemySpriteWidth - screenWidth;
			GraphicsUtil.drawImageClipped(canvasGraphics, enemySprite, enemyDrawX - enemyReach, enemyDrawY, enemySpriteWidth, enemySpriteHeight, enemySrcX, enemySrcY);
		} catch (Exception exception) {
		}
	}

	/**
	 * Reactive planner for an idle enemy that isn't attacking: one roll from 0 to 99 is drawn up
	 * front and compared against thresholds that depend on distance and the player's state before
	 * this tick. Exceptions are swallowed, leaving whatever state was set.
	 */
	public void chooseEnemyMove(int playerState) {
		try {
			int roll = Math.abs(random.nextInt()) % 100;
			// A second roll may skip the turn by flipping the idle pose: 30 percent on level 0, 20
			// on 1, 10 on 2, never from level 3.
			if (Math.abs(random.nextInt()) % 100 < 30 - 10 * level) {
				toggleEnemyIdlePose();
			} else if (fighterX[1] - fighterX[0] < 16) {
				switch (playerState) {
				default:
					if (roll < 35)
						fighterState[1] = 9;
					else if (roll < 50)
						fighterState[1] = 21;
					else if (roll < 85) {
						fighterState[1] = 2;
						moveStep[1] = 3;
					} else {
						chooseRandomHeavyAttack();
					}
					break;

				case 2:
				case 3:
					// A player walking right is coming toward the enemy, which then parries or
					// backs off; one walking left is followed.
					if (moveStep[0] > 0) {
						if (roll < 35)
							fighterState[1] = 9;
						else if (roll < 50)
							fighterState[1] = 21;
						else if (roll < 70) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							chooseRandomHeavyAttack();
						}
					} else if (roll < 45) {
						fighterState[1] = 2;
						moveStep[1] = -3;
					} else if (roll < 60) {
						toggleEnemyIdlePose();
					} else {
						chooseRandomHeavyAttack();
					}
					break;

				case 16:
				case 19:
				case 6:
				case 7:
				case 8:
				case 12:
				case 13:
				case 14:
					if (roll < 35) {
						chooseRandomAttack();
					} else if (roll < 70) {
						toggleEnemyIdlePose();
					} else {
						// Queues a backward step for the next idle tick; moveStep is set now so
						// that step goes away from the player.
						pendingMove[0] = 2;
						moveStep[1] = 3;
					}
					break;

				case 4:
				case 5:
				case 10:
				case 11:
					if (roll < 25) {
						fighterState[1] = 9;
					} else if (roll < 50) {
						fighterState[1] = 21;
					} else if (roll < 70) {
						chooseRandomHeavyAttack();
					} else {
						fighterState[1] = 2;
						moveStep[1] = 3;
					}
					break;

				case 23:
				case 24:
				case 26:
				case 27:
					if (roll < 60) {
						fighterState[1] = 9;
					} else if (roll < 80) {
						fighterState[1] = 2;
						moveStep[1] = 3;
					} else {
						chooseRandomHeavyAttack();
					}
					break;

				case 25:
				case 28:
					if (roll < 60) {
						chooseRandomHeavyAttack();
					} else {
						toggleEnemyIdlePose();
					}
					break;
				}
			} else if (roll < 55) {
				fighterState[1] = 2;
				if (roll < 45)
					moveStep[1] = -3;
				else
					moveStep[1] = 3;
			} else if (roll < 65) {
				fighterState[1] = 4;
			} else if (roll < 70) {
				chooseRandomAttack();
			} else if (roll < 85) {
				fighterState[1] = 10;
			} else {
				fighterState[1] = 9;
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Attack planner for levels 0 to 2. A full meter is spent on sequence 0 within 16 pixels, or
	 * else the enemy closes in; otherwise one roll picks a reply to the player's state, with
	 * separate tables for close and far. Exceptions are swallowed.
	 */
	public void chooseMoveBasic() {
		try {
			// Example: with 40 seconds left the enemy plays aggressive only while the player leads
			// on health; from 51 to 84 it always does, and from 85 up never.
			boolean aggressive = timeLeft < 85 && (timeLeft > 50 || playerHp > enemyHp);
			int gap = fighterX[1] - fighterX[0];
			// The special is held back while the player is in state 22 or 20.
			if (enemyGauge == maxGauge && fighterState[0] != 22 && fighterState[0] != 20) {
				if (fighterX[1] - fighterX[0] <= 16) {
					movePos[1] = 0;
					moveSeqIndex[1] = 0;
					enemyGauge = 0;
					drawEnemyGauge();
					// Takes the first step of the sequence now and advances movePos, so the tick's
					// sequence branch continues from step 1.
					shiftEnemyX(((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 20 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 14 & 63));
					enemyDy = ((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 12 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 6 & 63);
					fighterState[1] = enemyMoves[moveSeqIndex[1]][movePos[1]] & 63;
					movePos[1]++;
				} else {
					fighterState[1] = 2;
					moveStep[1] = -3;
				}
			} else {
				int roll = Math.abs(random.nextInt()) % 100;
				// Close means under 16 pixels here; chooseMoveAdvanced uses 16 or less.
				if (gap < 16) {
					switch (fighterState[0]) {
					case 4:
					case 5:
					case 10:
					case 11:
						// The wall test, fighterX[1] + 24 beyond screenWidth - 3, is the same
						// limit shiftEnemyX enforces; here it forces an attack.
						if (roll < 70 || fighterX[1] + 24 > screenWidth - 3) {
							chooseRandomAttack();
						} else {
							fighterState[1] = 2;
							moveStep[1] = -3;
						}
						break;

					case 9:
					case 21:
						if (aggressive) {
							if (roll >= 70 && fighterX[1] + 24 <= screenWidth - 3) {
								if (roll < 80)
									chooseRandomAttack();
								else {
									fighterState[1] = 2;
									moveStep[1] = 3;
								}
							} else {
								chooseRandomHeavyAttack();
							}
						} else if (roll < 40 || fighterX[1] + 24 > screenWidth - 3) {
							chooseRandomAttack();
						} else {
							fighterState[1] = 2;
							moveStep[1] = 3;
						}
						break;

					case 2:
					case 3:
						if (moveStep[0] > 0) {
							if (roll < 40 || fighterX[1] + 24 > screenWidth - 3) {
								chooseRandomAttack();
							} else if (roll >= 70 && !aggressive) {
								toggleEnemyIdlePose();
							} else {
								fighterState[1] = 2;
								moveStep[1] = 3;
							}
						} else if (aggressive) {
							if (roll < 30) {
								chooseRandomAttack();
							} else if (roll < 80) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (roll < 50) {
							chooseRandomAttack();
						} else if (roll < 75) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 17:
					case 20:
						if (roll < 20) {
							toggleEnemyIdlePose();
						} else if (roll < 60) {
							fighterState[1] = 2;
							// roll % 2 picks the direction: odd rolls step 3, even rolls -3.
							moveStep[1] = (roll % 2 * 2 - 1) * 3;
						} else {
							fighterState[1] = 10;
						}
						break;

					case 16:
					case 19:
					case 6:
					case 7:
					case 8:
					case 12:
					case 13:
					case 14:
						// Against state 19 the enemy half the time takes low parry 21 and queues a
						// random attack to follow it.
						if (fighterState[0] == 19 && Math.abs(random.nextInt()) % 100 < 50) {
							fighterState[1] = 21;
							pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 40 || roll < 65 && fighterX[1] + 24 > screenWidth - 3) {
							if (fighterState[0] == 16 || fighterState[0] == 13 || fighterState[0] == 19)
								fighterState[1] = 21;
							else
								fighterState[1] = 9;
							if (roll < 30)
								pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 65) {
							pendingMove[0] = 2;
							moveStep[1] = 3;
						} else if (roll < 75) {
							chooseRandomAttack();
						} else if (roll % 2 == 0) {
							fighterState[1] = 18;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 23:
					case 26:
						if (roll < 50) {
							chooseRandomAttack();
						} else if (roll < 70) {
							fighterState[1] = 9;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 24:
					case 25:
					case 27:
					case 28:
						if (roll < 80) {
							fighterState[1] = 9;
						} else {
							chooseRandomAttack();
						}
						break;

					default:
						if (roll < 70) {
							chooseRandomAttack();
						} else if (roll < 85) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							toggleEnemyIdlePose();
						}
						break;
					}
				} else {
					// Far range: the tables lean on charging (10), draining (4) and walking, with
					// attacks only on some rolls.
					switch (fighterState[0]) {
					case 23:
					case 26:
						if (roll < 30) {
							fighterState[1] = 9;
						} else if (roll < 60) {
							toggleEnemyIdlePose();
						} else {
							fighterState[1] = 2;
							moveStep[1] = -3;
						}
						break;

					case 24:
					case 25:
					case 27:
					case 28:
						if (roll < 80) {
							fighterState[1] = 9;
						} else {
							chooseRandomAttack();
						}
						break;

					case 2:
					case 3:
						if (moveStep[0] > 0) {
							if (roll < 40) {
								chooseRandomAttack();
							} else if (roll < 70) {
								fighterState[1] = 2;
								if (aggressive)
									moveStep[1] = -3;
								else
									moveStep[1] = 3;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (aggressive) {
							if (roll < 70) {
								fighterState[1] = 2;
								moveStep[1] = 3;
							} else {
								fighterState[1] = 4;
							}
						} else if (roll < 50) {
							fighterState[1] = 4;
						} else {
							fighterState[1] = 10;
						}
						break;

					case 17:
					case 20:
						if (aggressive) {
							if (roll < 60) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else {
								fighterState[1] = 10;
							}
						} else if (roll < 50) {
							fighterState[1] = 10;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 16:
					case 19:
					case 6:
					case 7:
					case 8:
					case 12:
					case 13:
					case 14:
					case 21:
					case 9:
						if (aggressive) {
							if (roll < 20) {
								chooseRandomAttack();
							} else if (roll < 50 || roll < 80 && gap > 24) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else if (roll < 90) {
								fighterState[1] = 10;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (roll < 30) {
							fighterState[1] = 4;
						} else if (roll < 60) {
							fighterState[1] = 10;
						} else if (roll < 80) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							chooseRandomAttack();
						}
						break;

					case 4:
					case 5:
					case 10:
					case 11:
						if (aggressive) {
							if (gap < 24) {
								fighterState[1] = 2;
								moveStep[1] = -3;
								// Walks in and queues a random attack when the gap is under 24,
								// otherwise another walking step.
								pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
							} else {
								fighterState[1] = 2;
								moveStep[1] = -3;
								pendingMove[0] = 2;
							}
						} else if (roll < 20) {
							fighterState[1] = 2;
							moveStep[1] = -3;
							pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 60) {
							fighterState[1] = 10;
						} else {
							fighterState[1] = 4;
						}
						break;

					default:
						if (roll < 60) {
							fighterState[1] = 2;
							if (aggressive)
								moveStep[1] = -3;
							else
								moveStep[1] = 3;
						} else if (roll < 90) {
							chooseRandomAttack();
						} else {
							toggleEnemyIdlePose();
						}
						break;
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Planner for level 3 and above; same shape as chooseMoveBasic, but the special is sequence 0
	 * or 1, may be held back, and the odds differ.
	 */
	public void chooseMoveAdvanced() {
		try {
			boolean aggressive = timeLeft < 85 && (timeLeft > 50 || playerHp > enemyHp);
			int gap = fighterX[1] - fighterX[0];
			// random.nextInt() % 3 ranges from -2 to 2 and only 0 holds the special back, so a
			// full meter is spent about two times in three.
			if (enemyGauge == maxGauge && fighterState[0] != 22 && fighterState[0] != 20 && random.nextInt() % 3 != 0) {
				if (fighterX[1] - fighterX[0] <= 16) {
					// Picks row 0 or 1 of enemyMoves; stage3Moves has three rows, the last being
					// the knockdown.
					moveSeqIndex[1] = Math.abs(random.nextInt()) % 2;
					movePos[1] = 0;
					enemyGauge = 0;
					drawEnemyGauge();
					shiftEnemyX(((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 20 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 14 & 63));
					enemyDy = ((enemyMoves[moveSeqIndex[1]][movePos[1]] >> 12 & 3) - 1) * (enemyMoves[moveSeqIndex[1]][movePos[1]] >> 6 & 63);
					fighterState[1] = enemyMoves[moveSeqIndex[1]][movePos[1]] & 63;
					movePos[1]++;
				} else {
					fighterState[1] = 2;
					moveStep[1] = -3;
				}
			} else {
				int roll = Math.abs(random.nextInt()) % 100;
				// Close range here includes a gap of exactly 16.
				if (gap <= 16) {
					switch (fighterState[0]) {
					case 24:
					case 25:
					case 27:
					case 28:
						if (roll < 90) {
							fighterState[1] = 9;
						} else {
							chooseRandomAttack();
						}
						break;

					case 2:
					case 3:
						if (moveStep[0] > 0) {
							if (roll < 50 || fighterX[1] + 24 > screenWidth - 3) {
								chooseRandomAttack();
							} else if (roll >= 70 && !aggressive) {
								toggleEnemyIdlePose();
							} else {
								fighterState[1] = 2;
								moveStep[1] = 3;
							}
						} else if (aggressive) {
							if (roll < 30) {
								chooseRandomAttack();
							} else if (roll < 80) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (roll < 50) {
							chooseRandomAttack();
						} else if (roll < 75) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 17:
					case 20:
						if (roll < 20) {
							toggleEnemyIdlePose();
						} else if (roll < 60) {
							fighterState[1] = 2;
							moveStep[1] = (roll % 2 * 2 - 1) * 3;
						} else {
							fighterState[1] = 10;
						}
						break;

					case 16:
					case 19:
					case 6:
					case 7:
					case 8:
					case 12:
					case 13:
					case 14:
						if (fighterState[0] == 19 && Math.abs(random.nextInt()) % 100 < 50) {
							fighterState[1] = 21;
							pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 40 || fighterX[1] + 24 > screenWidth - 3) {
							if (fighterState[0] == 16 || fighterState[0] == 13 || fighterState[0] == 19)
								fighterState[1] = 21;
							else
								fighterState[1] = 9;
							if (roll < 30)
								pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 50) {
							pendingMove[0] = 2;
							moveStep[1] = 3;
						} else if (roll < 80) {
							chooseRandomAttack();
						} else if (roll % 2 == 0) {
							fighterState[1] = 18;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 23:
					case 26:
						if (roll < 20) {
							chooseRandomAttack();
						} else if (roll < 60) {
							fighterState[1] = 9;
						} else if (roll < 80) {
							toggleEnemyIdlePose();
						} else {
							fighterState[1] = 2;
							moveStep[1] = 3;
						}
						break;

					case 4:
					case 5:
					case 10:
					case 11:
						if (roll >= 70 && fighterX[1] + 24 <= screenWidth - 3) {
							fighterState[1] = 2;
							moveStep[1] = -3;
						} else {
							chooseRandomAttack();
						}
						break;

					case 9:
					case 21:
						if (aggressive) {
							if (roll < 30 || fighterX[1] + 24 > screenWidth - 3) {
								chooseRandomHeavyAttack();
							} else if (roll < 80) {
								chooseRandomAttack();
							} else {
								fighterState[1] = 2;
								moveStep[1] = 3;
							}
						} else if (roll < 40 || fighterX[1] + 24 > screenWidth - 3) {
							chooseRandomAttack();
						} else {
							fighterState[1] = 2;
							moveStep[1] = 3;
						}
						break;

					default:
						if (roll < 70) {
							chooseRandomAttack();
						} else if (roll < 85) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							toggleEnemyIdlePose();
						}
						break;
					}
				} else {
					switch (fighterState[0]) {
					case 17:
					case 20:
						if (aggressive) {
							if (roll < 60) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else {
								fighterState[1] = 10;
							}
						} else if (roll < 50) {
							fighterState[1] = 10;
						} else {
							toggleEnemyIdlePose();
						}
						break;

					case 23:
					case 26:
						if (roll < 40) {
							fighterState[1] = 9;
						} else if (roll < 60) {
							toggleEnemyIdlePose();
						} else {
							fighterState[1] = 2;
							moveStep[1] = -3;
						}
						break;

					case 24:
					case 25:
					case 27:
					case 28:
						if (roll < 90) {
							fighterState[1] = 9;
						} else {
							chooseRandomAttack();
						}
						break;

					case 2:
					case 3:
						if (moveStep[0] > 0) {
							if (roll < 40) {
								chooseRandomAttack();
							} else if (roll < 70) {
								fighterState[1] = 2;
								if (aggressive)
									moveStep[1] = -3;
								else
									moveStep[1] = 3;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (aggressive) {
							if (roll < 70) {
								fighterState[1] = 2;
								moveStep[1] = 3;
							} else {
								fighterState[1] = 4;
							}
						} else if (roll < 50) {
							fighterState[1] = 4;
						} else {
							fighterState[1] = 10;
						}
						break;

					case 9: {
						fighterState[1] = 2;
						if (roll < 50)
							moveStep[1] = -3;
						else
							moveStep[1] = 3;
						// Queues 0 or 1 extra walking steps in the same direction, since
						// moveStep[1] stays set.
						int queuedCount = Math.abs(random.nextInt()) % 2;
						for (int idx = 0; idx < queuedCount; idx++)
							pendingMove[idx] = 2;

						break;
					}

					case 4:
					case 5:
					case 10:
					case 11:
						if (aggressive) {
							if (gap < 24) {
								fighterState[1] = 2;
								moveStep[1] = -3;
								pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
							} else {
								fighterState[1] = 2;
								moveStep[1] = -3;
								pendingMove[0] = 2;
							}
						} else if (roll < 20) {
							fighterState[1] = 2;
							moveStep[1] = -3;
							pendingMove[0] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
						} else if (roll < 60) {
							fighterState[1] = 10;
						} else {
							fighterState[1] = 4;
						}
						break;

					case 16:
					case 19:
					case 6:
					case 7:
					case 8:
					case 12:
					case 13:
					case 14:
						if (aggressive) {
							if (roll < 20) {
								chooseRandomAttack();
							} else if (roll < 50 || roll < 80 && gap > 24) {
								fighterState[1] = 2;
								moveStep[1] = -3;
							} else if (roll < 90) {
								fighterState[1] = 10;
							} else {
								toggleEnemyIdlePose();
							}
						} else if (roll < 30) {
							fighterState[1] = 4;
						} else if (roll < 60) {
							fighterState[1] = 10;
						} else if (roll < 80) {
							fighterState[1] = 2;
							moveStep[1] = 3;
						} else {
							chooseRandomAttack();
						}
						break;

					default:
						if (roll < 60) {
							fighterState[1] = 2;
							if (aggressive)
								moveStep[1] = -3;
							else
								moveStep[1] = 3;
						} else if (roll < 90) {
							chooseRandomAttack();
						} else {
							toggleEnemyIdlePose();
						}
						break;
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Any state other than 0 becomes 0, so calling this mid-action also ends the action.
	 */
	public void toggleEnemyIdlePose() {
		if (fighterState[1] == 0)
			fighterState[1] = 1;
		else
			fighterState[1] = 0;
	}

	/**
	 * Uniform pick from all eight entries of randomMoves.
	 */
	public void chooseRandomAttack() {
		fighterState[1] = randomMoves[Math.abs(random.nextInt()) % randomMoves.length];
	}

	/**
	 * Indices 5 to 7 when the player is guarding, 0 to 4 otherwise.
	 */
	public void chooseRandomHeavyAttack() {
		if (guarding[0])
			fighterState[1] = randomMoves[5 + Math.abs(random.nextInt()) % 3];
		else
			fighterState[1] = randomMoves[Math.abs(random.nextInt()) % 5];
	}

	public void showNotify() {}

	/**
	 * Measures the screen, starts on loading screen 24 with the title image, derives the layout
	 * from the height and creates the helpers; it doesn't start the worker thread.
	 */
	public BattleCanvas(BloodyFight owner) {
		this.owner = owner;
		screenWidth = clipWidth = getWidth();
		screenHeight = clipHeight = getHeight();
		initWidth = clipWidth;
		initHeight = clipHeight;

		hudTop = 23;
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		try {
			titleImage = loadImage("/7210/xb");
			screen = 24;
			repaint();
		} catch (Exception exception) {
		}
		loadProgress = 0;

		rowHeight = (screenHeight - 30) / 15;
		// Centres a 129-pixel-tall layout: on a 208-pixel screen groundY is 53 + 39 = 92,
		// bgOffsetY 35 - 92 = -57 and panelOffset 23 + 57 = 80.
		groundY = 53 + (clipHeight - 129) / 2;
		bgOffsetY = 35 - groundY;
		panelOffset = hudTop - bgOffsetY;
		// Only 64 rows tall; it holds the background band the fighters move over.
		offscreenImage = Image.createImage(screenWidth, 64);
		offscreenGraphics = offscreenImage.getGraphics();
		random = new Random();
		textLines = new Vector();
		restDelay = 15;
		playerHpRegenTicks = 20;
		running = true;
		playerDy = 0;
		enemyDy = 0;
		frameTick = 0;
		setup();
		onStageChange(0);
	}

	/**
	 * Called by paint with loadProgress each time; only steps 1, 4, 6 and 8 load an image, the
	 * rest just collect garbage. A failed load leaves the field as it was.
	 */
	public void loadAssetStep(int step) {
		try {
			System.gc();
			switch (step) {
			case 1:
				playerSprite = loadImage("/7210/eg");
				break;

			case 8:
				hitSpark = loadImage("/7210/vv");
				break;

			case 4:
				digitsImage = loadImage("/7210/ey");
				break;

			case 6:
				cornerIcon = loadImage("/7210/er");
				break;
			}
			System.gc();
		} catch (Exception ex) {}
	}

	/**
	 * Clears the screen and acts on pendingScreen: 0 also frees the stage images, 1 resets
	 * menuState, and any other value leaves only the cleared screen.
	 */
	public void applyScreen() {
		GraphicsUtil.fillClipWhite(canvasGraphics);
		switch (pendingScreen) {
		case 0:
			enemySprite = null;
			stageBackground = null;
			System.gc();
			drawTitle();

			repaint();
			break;

		case 1:
			drawTitle();
			menuState = 0;
			repaint();
			break;
		}
	}

	/**
	 * Greedy word wrap: grows a segment word by word from scanPos and, once the next word would
	 * reach maxWidth or the text ends, emits up to the last space that fit; later lines start with
	 * that space. Example: 'ab cd ef' with room for 'ab cd' gives 'ab cd' and ' ef'. Widths use
	 * the small size of the font's face and style.
	 */
	public void wrapText(Vector lines, Font font, String text, int maxWidth) {
		Font measureFont = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
		lines.removeAllElements();
		int spaceIndex = 0;
		int breakPos = 0;
		int linePos = 0;
		int scanPos = 0;
		do {
			if (scanPos > text.length())
				break;
			spaceIndex = text.indexOf(" ", breakPos + 1);
			String segment;
			if (spaceIndex < 0) {
				spaceIndex = text.length() + 1;
				segment = text.substring(scanPos);
			} else {
				segment = text.substring(scanPos, spaceIndex);
			}
			// The end of the text is marked by spaceIndex = length + 1, which forces the last line
			// out; when that tail fits, breakPos moves past the end and the loop stops.
			if (measureFont.stringWidth(segment) >= maxWidth || spaceIndex > text.length()) {
				if (measureFont.stringWidth(segment) < maxWidth)
					breakPos = spaceIndex;
				if (breakPos > text.length())
					lines.addElement(text.substring(scanPos));
				else
					lines.addElement(text.substring(scanPos, breakPos));
				scanPos = breakPos;
			} else {
				breakPos = spaceIndex;
			}
		} while (true);
	}

	public void drawTitle() {
		GraphicsUtil.fillClipWhite(canvasGraphics);
		canvasGraphics.drawImage(titleImage, 0, 0, 0);
	}

	/**
	 * 0 and -1 leave pendingScreen unchanged; any other value is stored for applyScreen and
	 * keyPressed.
	 */
	public void setPendingScreen(int screen) {
		if (screen == 0)
			return;
		if (screen == -1)
			return;
		pendingScreen = screen;
	}

	/**
	 * Draws a filled panel with a 2-pixel border whose corners are stepped with 2-by-2 blocks,
	 * working relative to x, y; the translate is undone at the end.
	 */
	private void drawPanelCorners(int x, int y, int w, int h) {
		canvasGraphics.translate(x, y);
		GraphicsUtil.fillRectOffset(canvasGraphics, 2, 2, w - 4, h - 4, -2);
		GraphicsUtil.fillRectOffset(canvasGraphics, 0, 4, 2, h - 8, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 4, 0, w - 8, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, w - 2, 4, 2, h - 8, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 4, h - 2, w - 8, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 2, 1, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 1, 2, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 2, h - 3, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, 1, h - 4, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, w - 4, 1, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, w - 3, 2, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, w - 4, h - 3, 2, 2, -5);
		GraphicsUtil.fillRectOffset(canvasGraphics, w - 3, h - 4, 2, 2, -5);
		canvasGraphics.translate(-x, -y);
	}

	/**
	 * Draws a round-cornered box of outerColor with a 2-pixel inset of innerColor, clipped to the
	 * box, then restores a full-screen clip.
	 */
	private void drawRoundBox(int x, int y, int w, int h, int outerColor, int innerColor) {
		canvasGraphics.setClip(x, y, w, h);
		canvasGraphics.setColor(outerColor);
		canvasGraphics.fillRoundRect(x, y, w, h, 5, 5);
		canvasGraphics.setColor(innerColor);
		canvasGraphics.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
	}

	/**
	 * Draws the HUD and fighters, waits a second, then opens this level's first dialogOne page and
	 * sets phase 3 for the next key.
	 */
	public void showRoundIntro() {
		drawHud();
		canvasGraphics.setClip(2, 67, screenWidth - 4, 50);
		drawFighters();
		canvasGraphics.setClip(0, 0, screenWidth, screenHeight);
		repaint();
		serviceRepaints();
		delayMs(1000);
		textPending = true;
		textScroll = 0;
		onStageChange(2);
		canvasGraphics.setFont(smallFont);
		wrapText(textLines, canvasGraphics.getFont(), GameStrings.dialogOne[level][0], clipWidth - 7);
		drawTextLines(true);
		repaint();
		serviceRepaints();
		phase = 3;
	}

	public void paint(Graphics graphics) {
		try {
			// The first call only stores the Graphics for the worker thread; later calls draw only
			// when screen is 24.
			if (canvasGraphics == null) {
				canvasGraphics = graphics;
				return;
			}

			if (screen == 24) {
				int logoX = (clipWidth - titleImage.getWidth()) / 2;
				int logoY = (clipHeight - titleImage.getHeight()) / 2;
				graphics.drawImage(titleImage, logoX, logoY, 20);

				int quarterW = getWidth() / 4;
				int quarterH = getHeight() / 4;

				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, initWidth, initHeight);
				graphics.setClip(0, 0, initWidth, initHeight);

				// Loading advances one step per paint, so the number of repaints sets its pace;
				// with loadProgress at 15 loadAssetStep loads nothing.
				if (15 > loadProgress)
					loadProgress++;
				loadAssetStep(loadProgress);
				graphics.drawImage(titleImage, (clipWidth - titleImage.getWidth()) / 2, (clipHeight - titleImage.getHeight()) / 2, 20);
				if (15 > loadProgress) {
					Font font = smallFont != null ? smallFont : Font.getDefaultFont();
					graphics.setFont(font);
					String loadingText = GameStrings.loadingText;
					graphics.setColor(16777215);
					graphics.drawString(loadingText, 2 * quarterW, 3 * quarterH - 10, Graphics.TOP | Graphics.HCENTER);
					graphics.setColor(255, 255, 255);
					graphics.fillRoundRect(quarterW, 3 * quarterH, 2 * quarterW, 6, 10, 10);
					graphics.setColor(255, 0, 0);
					// Bar width scales with progress: a 128-pixel screen gives quarterW 32, and at
					// step 5 the red part is 64 * 5 / 15 = 21 pixels.
					graphics.fillRoundRect(quarterW, 3 * quarterH, 2 * quarterW * loadProgress / 15, 6, 10, 10);
					graphics.setColor(0, 255, 255);
					graphics.drawRoundRect(quarterW, 3 * quarterH, 2 * quarterW, 6, 10, 10);
				}

				if (15 <= loadProgress) {
					Font font = smallFont != null ? smallFont : Font.getDefaultFont();
					graphics.setFont(font);
					graphics.setClip(0, 0, clipWidth, clipHeight);
					String pressText = GameStrings.pressAnyKey;
					graphics.setColor(16777215);
					// Shown on even blinkTick values, which run increments each pass.
					if (blinkTick % 2 == 0)
						graphics.drawString(pressText, (clipWidth - font.stringWidth(pressText)) / 2, clipHeight / 2, 20);
				}
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Begins a round: resets positions and health, redraws HUD and background, and hands run the
	 * round banner in phase 2.
	 */
	public void startRound() {
		resetRound();
		drawHud();
		repaint();
		drawStageBackground();
		frameTick = 0;
		phase = 2;
	}

	/**
	 * Resets positions, clock, stuns, combos, health and sequences for a new round. Meters,
	 * pendingMove and the win counters carry over; finishRound zeroes meters and counters when a
	 * match ends.
	 */
	public void resetRound() {
		fighterX[0] = 41;
		fighterX[1] = screenWidth - 41;
		timeLeft = 99;
		stunTimer[0] = 0;
		stunTimer[1] = 0;
		guarding[1] = false;
		guarding[0] = false;
		enemyStunned = false;
		playerStunned = false;
		enemyCombo = 0;
		playerCombo = 0;
		enemyHp = playerHp = maxHp;
		moveSeqIndex[0] = playerMoves.length;
		moveSeqIndex[1] = enemyMoves.length;
		fighterState[1] = 0;
		fighterState[0] = 0;
		prevState[1] = 0;
		prevState[0] = 0;
		queuedMove = -1;
	}

	/**
	 * Redraws the top band, stage art, both corner icons, all four bars and the two names;
	 * stageBackground and cornerIcon must be loaded.
	 */
	public void drawHud() {
		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
		GraphicsUtil.fillRectOffset(canvasGraphics, 0, 0, clipWidth, hudTop, GraphicsUtil.packRgb(0, 0, 85));
		GraphicsUtil.drawImageClipped(canvasGraphics, stageBackground, 0, hudTop, screenWidth, 80, 0, 0);
		// Tiles the 10-row band from source row 70 below the first 80 rows down to the screen
		// bottom.
		for (int i = 0; i <= (clipHeight - 80 - hudTop) / 10; i++)
			GraphicsUtil.drawImageClipped(canvasGraphics, stageBackground, 0, hudTop + 80 + 10 * i, screenWidth, 10, 0, 70);

		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
		GraphicsUtil.drawImageOffset(canvasGraphics, 0, 0, cornerIcon);
		GraphicsUtil.drawImageOffset(canvasGraphics, screenWidth - cornerIcon.getWidth(), 0, cornerIcon);
		drawPlayerHpBar();
		drawEnemyHpBar();
		drawPlayerGauge();
		drawEnemyGauge();
		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		canvasGraphics.setFont(font);
		canvasGraphics.setColor(16777215);
		canvasGraphics.drawString(GameStrings.joe, 12, 2, 20);
		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
		canvasGraphics.setFont(font);
		canvasGraphics.setColor(255, 0, 0);
		canvasGraphics.drawString(GameStrings.villainNames[level], screenWidth - 40, 2, 20);
		repaint();
	}

	/**
	 * Enemy health bar on the right: the cyan fill is enemyHp * 36 / maxHp pixels, so 15 of 30
	 * fills 18.
	 */
	public void drawEnemyHpBar() {
		int x = 85;
		int y = 11;
		int w = 36;
		int h = 4;
		int filled = enemyHp * w / maxHp;
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, w, h, GraphicsUtil.packRgb(0, 73, 170));
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, filled, h, GraphicsUtil.packRgb(0, 255, 255));
		if (filled > 2) {
			GraphicsUtil.fillRectOffset(canvasGraphics, x, y, filled - 2, 1, GraphicsUtil.packRgb(255, 255, 0));
			GraphicsUtil.fillRectOffset(canvasGraphics, x, y, filled - 2, 1, GraphicsUtil.packRgb(255, 255, 0));
		}
	}

	/**
	 * Same bar on the left for the player, with two highlight lines inside the fill once it is
	 * over 2 pixels wide.
	 */
	public void drawPlayerHpBar() {
		int x = 8;
		int y = 11;
		int w = 36;
		int h = 4;
		int filled = playerHp * w / maxHp;
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, w, h, GraphicsUtil.packRgb(0, 73, 170));
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, filled, h, GraphicsUtil.packRgb(0, 255, 255));
		if (filled > 2) {
			GraphicsUtil.fillRectOffset(canvasGraphics, x + 1, y + 1, filled - 2, 1, GraphicsUtil.packRgb(182, 255, 255));
			GraphicsUtil.fillRectOffset(canvasGraphics, x + 1, y + 2, filled - 2, 1, GraphicsUtil.packRgb(255, 255, 255));
		}
	}

	/**
	 * Draws enemyGauge on the right-hand side, at x 85.
	 */
	public void drawEnemyGauge() {
		int x = 85;
		int y = 15;
		int w = 36;
		int h = 4;
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, w, h, GraphicsUtil.packRgb(0, 73, 170));
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, enemyGauge * w / maxGauge, h, GraphicsUtil.packRgb(255, 0, 0));
	}

	/**
	 * Draws playerGauge on the left-hand side, at x 8.
	 */
	public void drawPlayerGauge() {
		int x = 8;
		int y = 15;
		int w = 36;
		int h = 4;
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, w, h, GraphicsUtil.packRgb(0, 73, 170));
		GraphicsUtil.fillRectOffset(canvasGraphics, x, y, playerGauge * w / maxGauge, h, GraphicsUtil.packRgb(255, 0, 0));
	}

	/**
	 * Keeps the player at x 26 or more and never past the enemy's x.
	 */
	public void shiftPlayerX(int delta) {
		fighterX[0] += delta;
		if (fighterX[0] - 24 < 2)
			fighterX[0] = 26;
		else if (fighterX[0] > fighterX[1])
			fighterX[0] = fighterX[1];
	}

	/**
	 * Keeps the enemy at screenWidth - 27 or less and never left of the player; on a 128-pixel
	 * screen the limit is 101.
	 */
	public void shiftEnemyX(int delta) {
		fighterX[1] += delta;
		if (fighterX[1] + 24 > screenWidth - 3)
			fighterX[1] = screenWidth - 27;
		else if (fighterX[1] < fighterX[0])
			fighterX[1] = fighterX[0];
	}

	/**
	 * On the loading screen a key only leaves for the menu once loading is done; otherwise it
	 * records the game action and, with input enabled, acts on pendingScreen and phase.
	 */
	public void keyPressed(int keyCode) {
		switch (screen) {
		case 24:
			if (15 <= loadProgress) {
				started = true;
				onFinish();
				owner.display.setCurrent(owner.mainMenu);
				screen = 22;
				titleImage = null;
			}
			return;
		}
		gameAction = getGameAction(keyCode);
		if (!inputEnabled) {
			return;
		}
		// The label lets some number-key handlers below skip the direction switch.
		handled: switch (pendingScreen) {
		case 0:
			setPendingScreen(1);
			applyScreen();
			break;

		// First start: moves on to the fight screen and asks run to load the level's assets in
		// phase 10.
		case 1:
			gameStarted = true;
			System.gc();
			setPendingScreen(3);
			assetsLoaded = false;
			phase = 10;
			break;

		case 3:
			// Holds run off for the rest of this handler; it is set true again at the end.
			updateReady = false;
			switch (phase) {
			// Ignored until run has finished loading the stage.
			case 10:
				if (assetsLoaded) {
					resetRound();
					showRoundIntro();
					phase = 3;
				}
				break;

			// Text phases advance the page by two lines per key while textPending is true, and
			// move on once drawTextLines has shown the last line.
			case 3:
				if (textPending) {
					textScroll += 2;
					drawHud();
					drawFighters();
					drawTextLines(false);
					repaint();
					serviceRepaints();
					break;
				}
				textPending = true;
				textScroll = 0;
				drawHud();
				drawFighters();
				onStageChange(2);
				canvasGraphics.setFont(smallFont);
				wrapText(textLines, canvasGraphics.getFont(), GameStrings.dialogOne[level][1], clipWidth - 7);
				drawTextLines(true);
				repaint();
				serviceRepaints();
				phase = 4;
				break;

			// Phase 4 ends the intro and phase 9 follows a round; both start the next round once
			// the page is done.
			case 4:
			case 9:
				if (textPending) {
					textScroll += 2;
					drawTextLines(false);
					repaint();
					serviceRepaints();
				} else {
					startRound();
				}
				break;

			case 5:
				if (textPending) {
					textScroll += 2;
					drawHud();
					drawFighters();
					drawTextLines(false);
					repaint();
					serviceRepaints();
				} else {
					textPending = true;
					textScroll = 0;
					drawHud();
					drawFighters();
					canvasGraphics.setFont(smallFont);
					wrapText(textLines, canvasGraphics.getFont(), GameStrings.dialogTwo[level][1], clipWidth - 7);
					drawTextLines(true);
					repaint();
					serviceRepaints();
					phase = 6;
				}
				break;

			// After the win pages the next level loads while level is below dialogTwo.length;
			// otherwise the game returns to screen 0 and phase 0.
			case 6:
				if (textPending) {
					textScroll += 2;
					drawTextLines(false);
					repaint();
				} else if (level < GameStrings.dialogTwo.length) {
					level++;
					assetsLoaded = false;
					phase = 10;
				} else {
					setPendingScreen(0);
					phase = 0;
					applyScreen();
				}
				break;

			// Loss page: once read, phase 8 plays the game-over animation.
			case 7:
				if (textPending) {
					textScroll += 2;
					drawHud();
					drawFighters();
					drawTextLines(false);
					repaint();
					serviceRepaints();
				} else {
					phase = 8;
				}
				break;

			// The soft key with code -6 or # leaves to the main menu and parks run on screen 20,
			// but the rest of the handler still runs.
			case 1:
				switch (keyCode) {
				case -6:
				case KEY_POUND:
					screen = 20;
					GraphicsUtil.fillClipWhite(canvasGraphics);
					sleepMs(100L);
					owner.display.setCurrent(owner.mainMenu);
					break;
				}
				// Busy with anything but idle, walking or state 9, the player can act only from
				// states 18 and 21, and only with the single moves.
				if (fighterState[0] != 0 && fighterState[0] != 1 && fighterState[0] != 2 && fighterState[0] != 3 && fighterState[0] != 9) {
					if (fighterState[0] != 18 && fighterState[0] != 21)
						break;
					switch (keyCode) {
					case KEY_NUM1:
						queuedMove = 13;
						idleTimer = 1;
						break;

					case KEY_NUM2:
						queuedMove = 21;
						break;

					case KEY_NUM3:
						queuedMove = 16;
						idleTimer = 1;
						break;

					case KEY_NUM5:
						queuedMove = 8;
						idleTimer = 1;
						break;

					case KEY_NUM8:
						queuedMove = 10;
						idleTimer = 1;
						guarding[0] = false;
						break;

					case KEY_NUM9:
						queuedMove = 19;
						idleTimer = 1;
						break;
					}
					switch (gameAction) {
					case LEFT:
						queuedMove = 3;
						moveStep[0] = -3;
						guarding[0] = false;
						break;

					case RIGHT:
						queuedMove = 3;
						moveStep[0] = 3;
						guarding[0] = false;
						break;

					default:
						break;
					}
					break;
				}
				// Keys 1, 3 and 5 use labelled breaks, so no direction overrides them; keys 2, 8
				// and 9 use plain breaks, so a LEFT or RIGHT game action on the same key then
				// replaces queuedMove with a walk.
				switch (keyCode) {
				case KEY_NUM1:
					// With specialCooldown above 0, key 1 starts sequence 2 at no meter cost;
					// otherwise it queues state 7.
					if (specialCooldown > 0) {
						moveSeqIndex[0] = 2;
						movePos[0] = 0;
						break handled;
					}
					queuedMove = 7;
					idleTimer = 1;
					break handled;

				case KEY_NUM2:
					queuedMove = 9;
					break;

				case KEY_NUM3:
					// Key 3 spends a full meter on sequence 1 and repaints only the top 40 rows,
					// where the HUD is.
					if (specialCooldown > 0 && playerGauge == maxGauge) {
						playerGauge = 0;
						moveSeqIndex[0] = 1;
						movePos[0] = 0;
						drawPlayerGauge();
						repaint(0, 0, screenWidth, 40);
						break handled;
					}
					queuedMove = 12;
					idleTimer = 1;
					break handled;

				case KEY_NUM5:
					// Key 5 costs a third of the meter: 10 of 30, so 25 leaves 15.
					if (specialCooldown > 0 && playerGauge >= maxGauge / 3) {
						playerGauge -= maxGauge / 3;
						moveSeqIndex[0] = 3;
						movePos[0] = 0;
						drawPlayerGauge();
						repaint(0, 0, screenWidth, 40);
						break handled;
					}
					queuedMove = 14;
					idleTimer = 1;
					break handled;

				case KEY_NUM8:
					queuedMove = 10;
					idleTimer = 1;
					break;

				case KEY_NUM9:
					if (specialCooldown > 0 && playerGauge == maxGauge) {
						playerGauge = 0;
						moveSeqIndex[0] = 0;
						movePos[0] = 0;
						drawPlayerGauge();
						repaint(0, 0, screenWidth, 40);
						break;
					}
					queuedMove = 6;
					idleTimer = 1;
					break;
				}
				// LEFT and RIGHT queue a walk of 3 pixels per shift in that direction.
				switch (gameAction) {
				default:
					break;

				case LEFT:
					queuedMove = 3;
					moveStep[0] = -3;
					break;

				case RIGHT:
					queuedMove = 3;
					moveStep[0] = 3;
					break;
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		// Reached by every key that gets past the early returns, releasing run.
		updateReady = true;
	}

	/**
	 * Releasing any key ends a walk or meter charge at once and returns to state 0; a walk still
	 * only queued is marked for stopping with pendingRelease.
	 */
	public void keyReleased(int keyCode) {
		if (fighterState[0] == 2 || fighterState[0] == 3 || fighterState[0] == 10 || fighterState[0] == 11) {
			moveStep[0] = 0;
			fighterState[0] = 0;
		} else if (queuedMove == 3) {
			pendingRelease = true;
		}
	}

	/**
	 * winner 1 counts in defeatCount and winner 0 in victoryCount. After a match, both counters
	 * and roundCount are reset.
	 */
	public void finishRound(int winner) {
		frameTick = 0;
		// From here smallFont holds the large font; wrapText and drawTextLines still work in the
		// small size of its face and style.
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		if (winner == 1) {
			canvasGraphics.setFont(smallFont);
			canvasGraphics.setColor(16777215);
			canvasGraphics.drawString(GameStrings.loseText, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			defeatCount++;
		} else {
			canvasGraphics.setFont(smallFont);
			canvasGraphics.setColor(16777215);
			canvasGraphics.drawString(GameStrings.winText, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
			victoryCount++;
		}
		repaint();
		// First to two round wins takes the match; before that phase 9 waits for a key to start
		// the next round.
		if (defeatCount < 2 && victoryCount < 2) {
			delayMs(500);
			roundCount++;
			phase = 9;
		} else {
			enemyGauge = 0;
			playerGauge = 0;
			// The ending plays only when index 0 wins the match on a level at or past the length
			// of dialogTwo.
			if (level >= GameStrings.dialogTwo.length && victoryCount == 2) {
				inputEnabled = false;
				enemySprite = null;
				stageBackground = null;
				System.gc();
				delayMs(1500);
				canvasGraphics.setColor(16777215);
				canvasGraphics.fillRect(0, 0, clipWidth, clipHeight);
				repaint();
				serviceRepaints();

				try {
					// This 1-by-1 image's height, 1, is added to every y of the ending layout
					// below.
					stageBackground = Image.createImage(1, 1);
				} catch (Exception e) {}

				smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

				onStageChange(0);
				canvasGraphics.setFont(smallFont);
				int clipH = clipHeight;
				// Lines per page at 14 pixels each after an 8-pixel margin: a 208-pixel screen
				// shows 14.
				int linesPerPage = (clipH - 8) / 14;
				int firstLine = 0;
				int finished = 0;
				// The box grows upward from the bottom in 11 steps of a tenth of the height.
				for (int step = 0; step < 11; step++) {
					drawRoundBox(0, stageBackground.getHeight() + (10 - step) * clipH / 10, clipWidth, step * clipH / 10, 16777215, 0);
					repaint();
					serviceRepaints();
					sleepMs(100L);
				}

				// Pages through endingLines: each page redraws the box, then for each new line
				// repaints the lines above it in white and fades the new one in; the loop ends
				// when the line index reaches the array's length.
				while (finished == 0) {
					drawRoundBox(0, 0, clipWidth, clipH, 16777215, 0);
					for (int line = firstLine; line < firstLine + linesPerPage; line++) {
						if (line == GameStrings.endingLines.length) {
							finished = 1;
							break;
						}
						canvasGraphics.setClip(0, 0, clipWidth, clipHeight);

						for (int prior = firstLine; prior < line; prior++) {
							canvasGraphics.setColor(16777215);
							canvasGraphics.drawString(GameStrings.endingLines[prior], 4, 8 + stageBackground.getHeight() + 14 * (prior - firstLine), 20);
						}

						repaint();
						serviceRepaints();
						// Fade the newest line in from black to white.
						for (int shade = 0; shade < 256; shade += 4) {
							canvasGraphics.setColor(shade, shade, shade);
							canvasGraphics.drawString(GameStrings.endingLines[line], 4, 8 + stageBackground.getHeight() + 14 * (line - firstLine), 20);
							repaint();
							serviceRepaints();
							sleepMs(10L);
						}

						sleepMs(200L);
						repaint();
						serviceRepaints();
					}

					sleepMs(500L);
					firstLine += linesPerPage;
				}

				onFinish();
				phase = 6;
				victoryCount = 0;
				defeatCount = 0;
				roundCount = 0;
				inputEnabled = true;
				screen = 22;
				owner.showMainMenu();
				owner.display.setCurrent(owner.mainMenu);
				return;
			}
			// Match over without the ending: two losses show the taunt page and phase 7, leading
			// to game over; two wins show the first dialogTwo page and phase 5.
			delayMs(1000);
			if (defeatCount == 2) {
				canvasGraphics.setFont(smallFont);
				wrapText(textLines, canvasGraphics.getFont(), GameStrings.tauntLines[level], clipWidth - 7);
				textPending = true;
				textScroll = 0;
				drawTextLines(true);
				phase = 7;
			} else {
				onStageChange(5);
				canvasGraphics.setFont(smallFont);
				wrapText(textLines, canvasGraphics.getFont(), GameStrings.dialogTwo[level][0], clipWidth - 7);
				textPending = true;
				textScroll = 0;
				drawTextLines(true);
				phase = 5;
			}
			victoryCount = 0;
			defeatCount = 0;
			roundCount = 0;
			repaint();
		}
	}

	/**
	 * Draws up to three wrapped lines from textScroll on a panel at the bottom; with animate the
	 * panel grows upward in six 10-pixel steps. textPending turns false once the last line is
	 * drawn, which lets the next key move on. Example: five lines show 0-2, then 2-4 after one
	 * key, and the next key continues.
	 */
	public void drawTextLines(boolean animate) {
		canvasGraphics.setFont(smallFont);
		Font font = canvasGraphics.getFont();
		canvasGraphics.setFont(Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL));
		canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
		if (animate) {
			for (int i = 0; i < 6; i++) {
				drawPanelCorners(0, 116 + clipHeight - 129 - 10 * i, screenWidth, 13 + 10 * i);
				repaint();
				serviceRepaints();
				delayMs(70);
			}
		} else {
			drawPanelCorners(0, 116 + clipHeight - 129 - 50, screenWidth, 63);
			repaint();
			serviceRepaints();
		}
		int line;
		// Lines sit 14 pixels apart, starting at y 70 + clipHeight - 129.
		for (line = textScroll; line < textScroll + 3 && line < textLines.size(); line++) {
			canvasGraphics.setClip(0, 0, clipWidth, clipHeight);
			canvasGraphics.setColor(0);
			GraphicsUtil.drawTextOffset(canvasGraphics, 5, 70 + clipHeight - 129 + 14 * (line - textScroll), (String) textLines.elementAt(line));
		}

		if (line >= textLines.size())
			textPending = false;
		// The font set before the call is restored.
		canvasGraphics.setFont(font);
	}

	/**
	 * Both sleep helpers swallow interruption, so a sleep may end early without notice.
	 */
	public void delayMs(int millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	public void sleepMs(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	// Resources carry a 3-byte length, a spare byte and a 4-byte header whose
	// bytes select the decoding mode and the key; the payload is decoded in place.
	public static Image loadImage(String path) {
		Image image = null;
		InputStream resourceAsStream = null;
		try {

			resourceAsStream = (new String("")).getClass().getResourceAsStream(path);
			DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
			// Little-endian 24-bit length: bytes 0x10, 0x27, 0x00 give 16 + 39 * 256 = 10000.
			int size = toUnsigned(dataInputStream.readByte()) + toUnsigned(dataInputStream.readByte()) * 256 + toUnsigned(dataInputStream.readByte()) * 256 * 256;
			dataInputStream.readByte();

			byte[] data = new byte[size];

			int header = toUnsigned(dataInputStream.readByte()) + toUnsigned(dataInputStream.readByte()) * 256 + toUnsigned(dataInputStream.readByte()) * 256 * 256 + toUnsigned(dataInputStream.readByte()) * 256 * 256 * 256;
			// Mode is the header's second byte and the key its fourth.
			int mode = header >> 8 & 0xFF;
			byte keyByte = (byte) (header >> 24);
			dataInputStream.readFully(data, 0, size);

			for (int k = 0; k < data.length; k++) {
				// Mode 0 XORs every byte with the same key.
				if (mode == 0) {
					data[k] = (byte) ((data[k] ^ keyByte) & 0xFF);
				} else if (mode == 1) {
					// Mode 1 chains the key: each byte is XORed with the previous encoded byte,
					// the first with the header key.
					byte previous = data[k];
					data[k] = (byte) (data[k] ^ keyByte);
					keyByte = previous;
				} else if (mode == 2) {
					// Mode 2 rotates each byte right by key mod 8: with a shift of 3, 0x01 becomes
					// 0x20. Any other mode leaves the data as read.
					int shift = toUnsigned(keyByte) % 8;
					data[k] = (byte) (toUnsigned(data[k]) << 8 - shift & 0xFF | toUnsigned(data[k]) >> shift);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream(size);
			out.write(data, 0, size);
			image = Image.createImage(out.toByteArray(), 0, size);
			out.close();
		} catch (Exception exception) {
		}
		// The stream is closed whether or not the image was made; a missing resource has none.
		try {
			resourceAsStream.close();
		} catch (Exception exception) {
		}
		return image;
	}

	/**
	 * Widens a signed byte to 0-255: -1 becomes 255.
	 */
	public static final int toUnsigned(byte value) {
		if (value < 0)
			return value + 256;
		return value;
	}

	/**
	 * Empty in this class; called at the end of the constructor.
	 */
	public void setup() {}

	/**
	 * Empty in this class; callers pass 0 at start-up and before the ending, 1 for each hit spark,
	 * 2 when some story pages open, 5 on a match win and 7 when a fighter enters sprite row 8.
	 */
	public void onStageChange(int stage) {}

	/**
	 * Empty in this class; called when leaving the loading screen and after the ending.
	 */
	public void onFinish() {}
}
