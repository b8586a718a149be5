/*
 * Wins stages by letting the clock run out while ahead. A second round won in stage 0 leads to the
 * two-part stage dialog. Forcing level 2 before the next key makes the stage that loads level 3,
 * and winning there ends the game in the main menu with all match counts cleared.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class MatchWonTest {
	/** The player has won one round and leads on HP when the clock runs out. */
	private static void winSecondRound() throws InterruptedException {
		Game.pause();
		BattleCanvas.victoryCount = 1;
		BattleCanvas.enemyHp = 1;
		BattleCanvas.timeLeft = 1;
		Game.resume();
	}

	@Test
	public void stagesClearToTheNextAndStageThreeEndsTheGame() throws Exception {
		Game.start();
		Game.toRound();
		winSecondRound();
		Game.phase(5);
		assertEquals(GameStrings.dialogTwo[0][0], Game.text());
		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(6, BattleCanvas.phase);
		assertEquals(GameStrings.dialogTwo[0][1], Game.text());

		// In phase 6 the next key loads the stage after the current level. Level 2 here gives
		// level 3, which the test checks by its move table and story line.
		BattleCanvas.level = 2;
		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		Game.stageLoaded();
		assertEquals(3, BattleCanvas.level);
		assertSame(BattleCanvas.stage3Moves, BattleCanvas.enemyMoves);
		assertEquals(GameStrings.storyLines[3], Game.text());

		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		assertTrue("Joe speaks first", Game.text().startsWith(GameStrings.joe + " : "));
		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		assertTrue("then Dan answers", Game.text().startsWith(GameStrings.villainNames[3] + " : "));
		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		Game.phase(1);
		winSecondRound();
		Game.showing(Game.app.mainMenu);
		assertEquals(22, Game.canvas.screen);
		assertEquals("the ending closes the match", 0, BattleCanvas.victoryCount + BattleCanvas.defeatCount + BattleCanvas.roundCount);
		assertArrayEquals(new String[] { "New Game", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));
	}
}
