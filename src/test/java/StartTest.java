/*
 * Checks start-up: a key during loading leaves screen 24. Painting then brings loading to 15 and
 * the player sprite and other images exist. Finally a key shows the three-item main menu on screen
 * 22.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class StartTest {
	@Test
	public void loadingEndsAndAKeyShowsTheMainMenu() throws Exception {
		BattleCanvas canvas = (BattleCanvas) Game.app.display.getCurrent();
		canvas.paint(Game.screen);
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals("a key is ignored while loading", 24, canvas.screen);
		Game.start();
		assertEquals(15, canvas.loadProgress);
		assertNotNull(BattleCanvas.playerSprite);
		assertNotNull(BattleCanvas.digitsImage);
		assertNotNull(BattleCanvas.cornerIcon);
		assertNotNull(BattleCanvas.hitSpark);
		assertEquals(22, canvas.screen);
		assertArrayEquals(new String[] { "New Game", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));
	}
}
