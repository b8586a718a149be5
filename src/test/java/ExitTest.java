/*
 * Checks the exit path: the main menu's third item brings up a warning Form. No returns to the
 * main menu. Yes stops the canvas loop and lets the game thread finish.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class ExitTest {
	/**
	 * Polls until a Form is current, then checks its title so that only the warning passes.
	 */
	private static Form warning() throws InterruptedException {
		Game.select(Game.app.mainMenu, 2);
		new Game.Until() {
			boolean met() {
				return Game.app.display.getCurrent() instanceof Form;
			}
		}.check("the warning");
		Form warning = (Form) Game.app.display.getCurrent();
		assertEquals(GameStrings.warningTitle, warning.getTitle());
		return warning;
	}

	@Test
	public void noReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
		Game.start();
		Game.app.commandAction(Game.app.noCommand, warning());
		Game.showing(Game.app.mainMenu);
		Game.app.commandAction(Game.app.yesCommand, warning());
		assertFalse(Game.canvas.running);
		// Allows up to five seconds for the thread to leave its loop before the test asserts that
		// it has ended.
		BattleCanvas.thread.join(5000);
		assertFalse("the game thread ends", BattleCanvas.thread.isAlive());
	}
}
