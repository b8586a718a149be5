import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Drives the running MIDlet as the phone and a player do. It lives in the MIDlet's class loader,
 * beside the game's classes; InEmulator hands it the MIDlet.
 */
public class Game {
	public static BloodyFight app;

	static BattleCanvas canvas;

	/** What the phone hands paint: a Graphics of the whole screen. */
	static final Graphics screen = Image.createImage(176, 220).getGraphics();

	/** A condition polled for up to 30 seconds. */
	static abstract class Until {
		abstract boolean met();

		void check(String what) throws InterruptedException {
			for (int i = 0; i < 600 && !met(); i++)
				Thread.sleep(50);
			assertTrue(what, met());
		}
	}

	static void showing(final Displayable shown) throws InterruptedException {
		new Until() {
			boolean met() {
				return app.display.getCurrent() == shown;
			}
		}.check("shown: " + shown);
	}

	static void phase(final int phase) throws InterruptedException {
		new Until() {
			boolean met() {
				return BattleCanvas.phase == phase;
			}
		}.check("phase " + phase);
	}

	static void stageLoaded() throws InterruptedException {
		phase(10);
		new Until() {
			boolean met() {
				return BattleCanvas.assetsLoaded;
			}
		}.check("stage loaded");
	}

	static String[] items(List list) {
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = list.getString(i);
		return items;
	}

	/** The text panel's lines joined again. */
	static String text() {
		Vector lines = BattleCanvas.textLines;
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++)
			text.append(lines.elementAt(i));
		return text.toString();
	}

	static void select(List list, int index) {
		list.setSelectedIndex(index, true);
		app.commandAction(List.SELECT_COMMAND, list);
	}

	/** The phone paints the canvas until loading is done; then a key opens the main menu. */
	static void start() throws InterruptedException {
		canvas = (BattleCanvas) app.display.getCurrent();
		for (int i = 0; i < 20 && canvas.loadProgress < 15; i++)
			canvas.paint(screen);
		new Until() {
			boolean met() {
				return app.mainMenu != null;
			}
		}.check("main menu built");
		canvas.keyPressed(Canvas.KEY_NUM0);
		showing(app.mainMenu);
	}

	/** From the main menu: New Game, then keys through the story and the dialog to the fight. */
	static void toRound() throws InterruptedException {
		select(app.mainMenu, 0);
		stageLoaded();
		for (int i = 0; i < 3; i++)
			canvas.keyPressed(Canvas.KEY_NUM0);
		phase(1);
	}

	/** Waits until the game thread has begun another pass of its loop. */
	private static void nextPass() throws InterruptedException {
		final int pass = canvas.blinkTick;
		new Until() {
			boolean met() {
				return canvas.blinkTick != pass;
			}
		}.check("the game loop goes round");
	}

	/** Holds the game thread where keyPressed holds it, at the top of its loop. */
	static void pause() throws InterruptedException {
		canvas.updateReady = false;
		nextPass();
	}

	/** Lets the game thread go on, and waits until it has. */
	static void resume() throws InterruptedException {
		canvas.updateReady = true;
		nextPass();
	}

	/** Ends the game thread, so that tick() alone moves the game. */
	static void stop() throws InterruptedException {
		canvas.running = false;
		BattleCanvas.thread.join(30000);
		assertFalse(BattleCanvas.thread.isAlive());
	}

	/** One pass of the game loop, which run() makes and then ends while running is false. */
	static void tick() {
		canvas.run();
	}
}
