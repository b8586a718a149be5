import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class MatchLostTest {
	@Test
	public void twoRoundsLostBringTheTauntGameOverAndTheMenu() throws Exception {
		Game.start();
		Game.toRound();
		// The enemy has won a round; the clock runs out with both at full HP, and a tie is the enemy's.
		Game.pause();
		BattleCanvas.defeatCount = 1;
		BattleCanvas.timeLeft = 1;
		Game.resume();
		Game.phase(7);
		assertEquals(GameStrings.tauntLines[0], Game.text());
		Game.canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(8, BattleCanvas.phase);
		Game.showing(Game.app.mainMenu);
		assertEquals(22, Game.canvas.screen);
		assertEquals(0, BattleCanvas.defeatCount);
		assertArrayEquals(new String[] { "New Game", "Help. .", "Exit Game" }, Game.items(Game.app.mainMenu));
	}
}
