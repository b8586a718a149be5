/*
 * Drives the help canvas through its two items. Keys move and wrap the selection. FIRE or the
 * select command opens a form with that item's text, OK returns to the help canvas, and a Back
 * command returns to the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(InEmulator.class)
public class HelpTest {
	@Test
	public void keyGuideAndAboutShowTheirTextsAndBackLeaves() throws Exception {
		Game.start();
		HelpCanvas help = Game.app.helpCanvas;
		Game.select(Game.app.mainMenu, 1);
		Game.showing(help);

		// With two items, up from 0 wraps to 1 and down from 1 wraps back to 0. That leaves the
		// key guide selected for the FIRE press.
		help.keyPressed(help.getKeyCode(Canvas.UP));
		assertEquals("up from the first item wraps to the last", 1, help.selectedIndex);
		help.keyPressed(help.getKeyCode(Canvas.DOWN));
		assertEquals("down from the last item wraps to the first", 0, help.selectedIndex);

		help.keyPressed(help.getKeyCode(Canvas.FIRE));
		help.paint(Game.screen);
		Game.showing(help.aboutForm);
		assertEquals(GameStrings.keyGuideText, help.aboutItem.getText());
		help.commandAction(help.okCommand, help.aboutForm);
		Game.showing(help);

		help.keyPressed(help.getKeyCode(Canvas.DOWN));
		help.commandAction(help.selectCommand, help);
		Game.showing(help.aboutForm);
		assertEquals(GameStrings.aboutText, help.aboutItem.getText());
		help.commandAction(help.okCommand, help.aboutForm);
		Game.showing(help);

		help.commandAction(new Command(GameStrings.backLabel, Command.BACK, 1), help);
		Game.showing(Game.app.mainMenu);
	}
}
