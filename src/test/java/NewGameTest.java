import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class NewGameTest {
	@Test
	public void theStageLoadsAndKeysPageToTheRound() throws Exception {
		Game.start();
		// The phone pauses the MIDlet and starts it again, as MicroEmulator does when its window is
		// minimised and restored; the game goes on in the canvas that the game thread drives.
		Game.app.pauseApp();
		Game.app.startApp();
		BattleCanvas canvas = Game.canvas;
		Game.select(Game.app.mainMenu, 0);
		assertEquals(5, canvas.screen);
		Game.showing(canvas);
		Game.stageLoaded();
		assertEquals(0, BattleCanvas.level);
		assertNotNull(BattleCanvas.stageBackground);
		assertNotNull(BattleCanvas.enemySprite);
		assertSame(BattleCanvas.stage0Moves, BattleCanvas.enemyMoves);
		assertEquals(GameStrings.storyLines[0], Game.text());
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(3, BattleCanvas.phase);
		assertEquals(GameStrings.dialogOne[0][0], Game.text());
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(4, BattleCanvas.phase);
		assertEquals(GameStrings.dialogOne[0][1], Game.text());
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertEquals(2, BattleCanvas.phase);
		Game.phase(1);
		assertEquals(BattleCanvas.maxHp, BattleCanvas.playerHp);
		assertEquals(BattleCanvas.maxHp, BattleCanvas.enemyHp);
	}
}
