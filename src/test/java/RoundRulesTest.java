/*
 * A match is set up once, then each test restarts the round with empty gauges and the fighters
 * close together. The enemy is scripted through a one-row move table. The tests cover hit priority
 * and trades, parries, meter damage, stuns, the kick count, the enemy's queue, best of three,
 * screen bounds, text wrapping, specials and which keys each pose accepts.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules of a round, one pass of the game loop at a time: the game thread is stopped. */
@RunWith(InEmulator.class)
public class RoundRulesTest {
	/**
	 * Static, so that the stopped canvas outlives each test instance, since JUnit 4 creates a new
	 * instance for every test method.
	 */
	private static BattleCanvas canvas;

	@Before
	public void freshRound() throws Exception {
		// Only the first call reaches a round and stops the thread; later calls just restart the
		// round on the same canvas.
		if (canvas == null) {
			Game.start();
			Game.toRound();
			Game.stop();
			canvas = Game.canvas;
		}
		canvas.startRound();
		BattleCanvas.phase = 1;
		BattleCanvas.enemyGauge = 0;
		BattleCanvas.playerGauge = 0;
		BattleCanvas.specialCooldown = 0;
		closeIn(80, 90);
		canvas.drawFighters();
	}

	private static void closeIn(int playerX, int enemyX) {
		BattleCanvas.fighterX[0] = playerX;
		BattleCanvas.fighterX[1] = enemyX;
	}

	/** The enemy plays these states, one a tick, as a stage's move table makes it. */
	private static void enemyPlays(int[] states) {
		// Row 0 becomes the scripted states and row 1 is taken from stage 0's table. Zeroing
		// fighter 1's row index and position makes the next tick begin at the script's first
		// state.
		BattleCanvas.enemyMoves = new int[][] { states, BattleCanvas.stage0Moves[1] };
		BattleCanvas.moveSeqIndex[1] = 0;
		BattleCanvas.movePos[1] = 0;
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++)
			Game.tick();
	}

	@Test
	public void simultaneousHitsGoToTheHigherPriorityAndBothLandOnATie() throws Exception {
		closeIn(85, 90);
		canvas.keyPressed(Canvas.KEY_NUM9); // state 6, priority 0
		enemyPlays(new int[] { 8 }); // priority 2
		Game.tick();
		// The enemy's priority 2 blow beats the player's priority 0 kick, so only the player loses
		// 2 HP.
		assertEquals(BattleCanvas.maxHp - 2, BattleCanvas.playerHp);
		assertEquals(BattleCanvas.maxHp, BattleCanvas.enemyHp);

		freshRound();
		closeIn(85, 90);
		canvas.keyPressed(Canvas.KEY_NUM5); // state 14, priority 2
		enemyPlays(new int[] { 19 }); // priority 2
		Game.tick();
		// Equal priorities trade: each side loses the other's 2 damage.
		assertEquals(BattleCanvas.maxHp - 2, BattleCanvas.playerHp);
		assertEquals(BattleCanvas.maxHp - 2, BattleCanvas.enemyHp);

		freshRound();
		closeIn(85, 90);
		canvas.keyPressed(Canvas.KEY_NUM9); // state 6, priority 0, damage 3
		enemyPlays(new int[] { 6 }); // the same blow
		Game.tick();
		assertEquals(BattleCanvas.maxHp - 3, BattleCanvas.playerHp);
		assertEquals("the player's kick lands though the enemy's knocks him back", BattleCanvas.maxHp - 3, BattleCanvas.enemyHp);
	}

	@Test
	public void guardState9ParriesHighAndMiddleHitsAndState21HighAndLow() throws Exception {
		canvas.keyPressed(Canvas.KEY_NUM2); // state 9
		enemyPlays(new int[] { 6 }); // height 2
		Game.tick();
		assertEquals(BattleCanvas.maxHp, BattleCanvas.playerHp);
		// The fighters start at 80 and 90, and the parry moves each 2 away, to 78 and 92.
		assertEquals("a parry pushes both apart", 78, BattleCanvas.fighterX[0]);
		assertEquals(92, BattleCanvas.fighterX[1]);

		freshRound();
		// State 21 is queued directly. It parries the low, height 0 blow of state 16, which state
		// 9 lets through in the third case.
		BattleCanvas.queuedMove = 21;
		enemyPlays(new int[] { 16 }); // height 0
		Game.tick();
		assertEquals(BattleCanvas.maxHp, BattleCanvas.playerHp);

		freshRound();
		canvas.keyPressed(Canvas.KEY_NUM2);
		enemyPlays(new int[] { 16 });
		Game.tick();
		assertEquals("state 9 does not parry a low hit", BattleCanvas.maxHp - 2, BattleCanvas.playerHp);
	}

	@Test
	public void damageAddsATenthOfTheMeterWhichDropsByFiveToNoLessThanZero() throws Exception {
		// Gauge 25 adds a tenth, 2 by integer division, to the kick's 3 damage, for 5 in all. The
		// gauge then drops by 5 to 20.
		BattleCanvas.enemyGauge = 25;
		enemyPlays(new int[] { 6 }); // damage 3
		Game.tick();
		assertEquals(BattleCanvas.maxHp - 5, BattleCanvas.playerHp);
		assertEquals(20, BattleCanvas.enemyGauge);
		assertEquals("a plain hit knocks back", 15, BattleCanvas.fighterState[0]);

		freshRound();
		// Gauge 3 adds 3/10 = 0, so damage stays 3, and 3 less 5 is held at 0.
		BattleCanvas.enemyGauge = 3;
		enemyPlays(new int[] { 6 });
		Game.tick();
		assertEquals(BattleCanvas.maxHp - 3, BattleCanvas.playerHp);
		assertEquals(0, BattleCanvas.enemyGauge);
	}

	@Test
	public void stunsPlayTheHopThenCountDown() throws Exception {
		// State 19 stuns for 4 and switches the player to the last row of its move table, while
		// the zeros keep the enemy idle. After 4 ticks the hop shows state 20 with x moved from 80
		// to 71, then state 17, then 0.
		enemyPlays(new int[] { 19, 0, 0, 0, 0, 0, 0, 0, 0 });
		Game.tick();
		assertEquals(4, BattleCanvas.stunTimer[0]);
		assertEquals(BattleCanvas.playerMoves.length - 1, BattleCanvas.moveSeqIndex[0]);
		ticks(4);
		assertEquals(20, BattleCanvas.fighterState[0]);
		assertEquals(71, BattleCanvas.fighterX[0]);
		ticks(2);
		assertEquals(17, BattleCanvas.fighterState[0]);
		ticks(2);
		assertEquals(0, BattleCanvas.fighterState[0]);

		freshRound();
		enemyPlays(new int[] { 25 });
		// State 25 stuns for 8, twice as long as 19.
		Game.tick();
		assertEquals(8, BattleCanvas.stunTimer[0]);
	}

	@Test
	public void theFourthKickInARowStunsUnlessAParryResetTheCount() throws Exception {
		// Three kicks knock back into state 15. A queued 9 parries the fourth kick, the next kick
		// still only knocks back, and three more make a fourth in a row, which stuns.
		enemyPlays(new int[] { 6, 6, 6, 6, 6, 6, 6, 6 });
		for (int hit = 1; hit <= 3; hit++) {
			// Each knockback pushes the fighters apart, so they are placed close again before
			// every tick.
			closeIn(80, 90);
			Game.tick();
			assertEquals(15, BattleCanvas.fighterState[0]);
		}
		closeIn(80, 90);
		BattleCanvas.queuedMove = 9;
		Game.tick();
		closeIn(80, 90);
		BattleCanvas.queuedMove = 0;
		Game.tick();
		assertEquals("the parry reset the count", 15, BattleCanvas.fighterState[0]);
		for (int hit = 2; hit <= 4; hit++) {
			closeIn(80, 90);
			Game.tick();
		}
		assertEquals(BattleCanvas.playerMoves.length - 1, BattleCanvas.moveSeqIndex[0]);
		assertEquals(4, BattleCanvas.stunTimer[0]);
	}

	@Test
	public void theEnemyPlaysItsQueuedMoveWhenFree() throws Exception {
		// pendingMove works as a queue for the enemy: the head, 19, is played, 2 moves up to slot
		// 0, and -1 marks slot 1 empty.
		BattleCanvas.pendingMove[0] = 19;
		BattleCanvas.pendingMove[1] = 2;
		Game.tick();
		assertEquals(19, BattleCanvas.fighterState[1]);
		assertEquals(2, BattleCanvas.pendingMove[0]);
		assertEquals(-1, BattleCanvas.pendingMove[1]);
	}

	@Test
	public void aMatchIsBestOfThree() throws Exception {
		// A round won by each side (1 then 0) gives phase 9 and round count 2. A third round won
		// by the player ends the match in phase 5 with the stage dialog and all counts at 0.
		BattleCanvas.defeatCount = BattleCanvas.victoryCount = BattleCanvas.roundCount = 0;
		canvas.finishRound(1);
		canvas.finishRound(0);
		assertEquals("one round each: a third round", 9, BattleCanvas.phase);
		assertEquals(2, BattleCanvas.roundCount);
		canvas.finishRound(0);
		assertEquals(5, BattleCanvas.phase);
		assertEquals(GameStrings.dialogTwo[0][0], Game.text());
		assertEquals(0, BattleCanvas.defeatCount + BattleCanvas.victoryCount + BattleCanvas.roundCount);
	}

	@Test
	public void fightersStayOnTheScreenAndNeverPassEachOther() {
		// Starting from x 41 and 135, the player stops at 26 on the left and at the enemy's 135 on
		// the right. The enemy stops at 149, which is 27 short of the 176-pixel width, and at the
		// player's 41.
		closeIn(41, 135);
		canvas.shiftPlayerX(-100);
		assertEquals(26, BattleCanvas.fighterX[0]);
		canvas.shiftPlayerX(500);
		assertEquals(135, BattleCanvas.fighterX[0]);
		closeIn(41, 135);
		canvas.shiftEnemyX(500);
		assertEquals(176 - 27, BattleCanvas.fighterX[1]);
		canvas.shiftEnemyX(-500);
		assertEquals(41, BattleCanvas.fighterX[1]);
	}

	@Test
	public void wrapTextBreaksAtTheLastSpaceThatFits() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		Vector lines = new Vector();
		lines.addElement("old");
		// The width fits "aaaa bbbb" with one pixel to spare, so the break falls at the following
		// space, and the space stays at the start of the second line. The earlier "old" line is
		// gone from the result.
		canvas.wrapText(lines, font, "aaaa bbbb cccc", font.stringWidth("aaaa bbbb") + 1);
		assertEquals(2, lines.size());
		assertEquals("aaaa bbbb", lines.elementAt(0));
		assertEquals(" cccc", lines.elementAt(1));
	}

	@Test
	public void specialsNeedAndSpendTheMeter() {
		// A full gauge with key 9 starts special row 0 and empties the gauge. After a reset, an
		// empty gauge gives the plain kick, state 6, and a row index one past the last row. A
		// third of the gauge with key 5 starts row 3 and spends all of it.
		BattleCanvas.specialCooldown = 5;
		BattleCanvas.playerGauge = BattleCanvas.maxGauge;
		canvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals(0, BattleCanvas.moveSeqIndex[0]);
		assertEquals(0, BattleCanvas.playerGauge);

		canvas.resetRound();
		canvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals("no meter: a plain kick", 6, BattleCanvas.queuedMove);
		assertEquals(BattleCanvas.playerMoves.length, BattleCanvas.moveSeqIndex[0]);

		canvas.resetRound();
		BattleCanvas.playerGauge = BattleCanvas.maxGauge / 3;
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(3, BattleCanvas.moveSeqIndex[0]);
		assertEquals(0, BattleCanvas.playerGauge);
	}

	@Test
	public void guardPosesTakeTheReducedKeysAndAttacksTakeNone() {
		// In pose 18 key 2 queues 21. In 21 while guarding, left queues state 3 with step -3 and
		// drops the guard. In attack state 6 key 1 queues nothing and leaves -1.
		BattleCanvas.fighterState[0] = 18;
		canvas.keyPressed(Canvas.KEY_NUM2);
		assertEquals(21, BattleCanvas.queuedMove);

		BattleCanvas.fighterState[0] = 21;
		BattleCanvas.guarding[0] = true;
		canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
		assertEquals(3, BattleCanvas.queuedMove);
		assertEquals(-3, BattleCanvas.moveStep[0]);
		assertFalse(BattleCanvas.guarding[0]);

		BattleCanvas.fighterState[0] = 6;
		BattleCanvas.queuedMove = -1;
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(-1, BattleCanvas.queuedMove);
	}
}
