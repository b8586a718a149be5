/*
 * Plays a round in real time. The player kicks at close range until the enemy loses HP, then the
 * enemy is set to 1 HP and kicks go on until the round ends. The round must end in phase 9 as the
 * player's win of round one.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class RoundTest {
	/** Steps up to the enemy and kicks, while the game thread is held, until the condition holds. */
	private static void kickUntil(Game.Until until, String what) throws InterruptedException {
		// Each try holds the thread, checks the condition, places the fighters close and kicks,
		// then resumes. The test fails after 100 tries.
		for (int i = 0; i < 100; i++) {
			Game.pause();
			if (until.met()) {
				Game.resume();
				return;
			}
			BattleCanvas.fighterX[0] = 80;
			BattleCanvas.fighterX[1] = 90;
			Game.canvas.keyPressed(Canvas.KEY_NUM9);
			Game.resume();
		}
		fail(what);
	}

	@Test
	public void blowsLowerHpAndAKnockoutEndsTheRound() throws Exception {
		Game.start();
		Game.toRound();
		kickUntil(new Game.Until() {
			boolean met() {
				return BattleCanvas.enemyHp < BattleCanvas.maxHp;
			}
		}, "a kick lands");
		Game.pause();
		BattleCanvas.enemyHp = 1;
		Game.resume();
		kickUntil(new Game.Until() {
			boolean met() {
				return BattleCanvas.phase != 1;
			}
		}, "the round ends");
		Game.phase(9);
		assertEquals("rounds the player won", 1, BattleCanvas.victoryCount);
		assertEquals("rounds the enemy won", 0, BattleCanvas.defeatCount);
		assertEquals(1, BattleCanvas.roundCount);
	}
}
