/*
 * New Game acts only on screen 22: with screen 24 set, selecting it loads no stage and the menu
 * keeps its three items.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class MenuRulesTest {
	@Test
	public void newGameActsOnlyOnScreen22() throws Exception {
		Game.start();
		Game.canvas.screen = 24;
		Game.select(Game.app.mainMenu, 0);
		assertEquals(24, Game.canvas.screen);
		assertTrue("no stage is loading", BattleCanvas.assetsLoaded);
		assertArrayEquals(new String[] { "New Game", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));
	}
}
