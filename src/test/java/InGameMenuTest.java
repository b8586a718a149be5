/*
 * Opens the in-game menu with the pound key mid-round; it has four items, unlike the title menu.
 * Resume returns to the running round on screen 5. Give up goes to screen 22 and the three-item
 * menu, from which New Game restarts at level 0 with every count cleared.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class InGameMenuTest {
	@Test
	public void poundOpensTheMenuToResumeGiveUpAndStartAgain() throws Exception {
		Game.start();
		Game.toRound();
		BattleCanvas canvas = Game.canvas;
		// The enemy has won the first round of the match.
		Game.pause();
		BattleCanvas.roundCount = BattleCanvas.defeatCount = 1;
		Game.resume();
		canvas.keyPressed(Canvas.KEY_POUND);
		Game.showing(Game.app.mainMenu);
		assertArrayEquals(new String[] { "Resume Game", "Give up", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));

		Game.select(Game.app.mainMenu, 0);
		Game.showing(canvas);
		new Game.Until() {
			boolean met() {
				return Game.canvas.screen == 5;
			}
		}.check("the round goes on");
		assertEquals(1, BattleCanvas.phase);

		canvas.keyPressed(Canvas.KEY_POUND);
		Game.showing(Game.app.mainMenu);
		Game.select(Game.app.mainMenu, 1);
		assertEquals(22, canvas.screen);
		assertArrayEquals(new String[] { "New Game", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));

		Game.select(Game.app.mainMenu, 0);
		Game.stageLoaded();
		assertEquals(5, canvas.screen);
		assertEquals(0, BattleCanvas.level);
		assertEquals("a new game begins at round 1", 0, BattleCanvas.roundCount);
		assertEquals(0, BattleCanvas.defeatCount + BattleCanvas.victoryCount);
	}
}
