import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Bloody Fight Game
 *
 */
public class BloodyFight extends MIDlet implements CommandListener
{

	/** The Help Canvas **/
	public HelpCanvas helpCanvas;

	/**
	 * Set to true once initialize() has run.
	 */ 
	public static boolean initialized=false;

	/**
	 * The main menu list: "New Game" (or "Resume Game" / "Give up" while a game runs), "Help" and "Exit Game".
	 */
	public List mainMenu;

	/**
	 * Yes command of the exit warning; it closes the MIDlet.
	 */
	public Command yesCommand;

	/**
	 * No command of the exit warning; it returns to the main menu.
	 */
	public Command noCommand;



	/**
	 * Contains the strings used in the MIDlet.
	 */
	public GameStrings gameStrings;

	/**
	 * The game play canvas, where the user plays.
	 */
	private BattleCanvas gameScreen;

	/**
	 * The display of this MIDlet.
	 * @see Displayable
	 */
	public Display display;

	static
	{
		System.gc();
	}

	/**
	 * Creates the game strings, the help canvas, the commands and the main menu.
	 */
	public void initialize()
	{

		initialized=true;

		// Must run before the commands, the menu and HelpCanvas below, because this constructor is
		// what assigns the labels they read; until it runs those labels are null.
		gameStrings=new GameStrings();

		//		 Init the help canvas
		helpCanvas=new HelpCanvas(this);

		//Initializing commands
		yesCommand=new Command(GameStrings.yesLabel,Command.SCREEN,1);
		noCommand=new Command(GameStrings.noLabel,Command.BACK,1);		



		mainMenu=new List(GameStrings.gameTitle,List.IMPLICIT);
		mainMenu.insert(0, GameStrings.newGame,null);
		mainMenu.insert(1, GameStrings.helpLabel,null);
		mainMenu.insert(2, GameStrings.exitGame,null);

		mainMenu.setCommandListener(this);




	}

	/**
	 * Creates the game canvas, starts its thread once and shows it.
	 */
	public void startApp()
	{
		// A startApp after pauseApp resumes: the canvas, its thread and what is shown stay.
		if (gameScreen!=null)
			return;
		System.gc();
		display=Display.getDisplay(this);

		gameScreen=new BattleCanvas(this);
		// The thread is created only while BattleCanvas.thread is null.
		if (BattleCanvas.thread==null)
		{
			BattleCanvas.thread=new Thread(gameScreen);
			BattleCanvas.thread.start();
		}
		display.setCurrent(gameScreen);

	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		display.setCurrent(null);
		notifyDestroyed();
	}



	/**
	 * Any Command will be processed by this method.
	 * It is the CommandListener of the main menu and the exit warning form.
	 * @see CommandListener
	 */
	public void commandAction(Command c, Displayable d)
	{
		// Any exception below is caught and ignored, and the rest of the handling for that command
		// is skipped.
		try
		{
			String selected="";
			// An IMPLICIT list reports its select command, so for the menu the chosen item decides
			// the action; on the exit warning form the command label decides.
			if (d==mainMenu)
			{
				selected=mainMenu.getString(mainMenu.getSelectedIndex());
			}
			else
				selected=c.getLabel();

			// Labels are compared by reference, so each must be the very String object held in
			// GameStrings.
			if (selected==GameStrings.newGame) // "New game" menu item.
			{
				// New Game acts only when the canvas screen is 22 and does nothing otherwise; Give
				// up sets 22 again.
				if (gameScreen.screen==22)
				{
					gameScreen.screen=5;
					gameScreen.assetsLoaded=false;
					gameScreen.setPendingScreen(3);
					gameScreen.gameStarted=true;
					System.gc();
					gameScreen.phase=10;
					gameScreen.level=0;
					gameScreen.roundCount=0;
					gameScreen.victoryCount=0;
					gameScreen.defeatCount=0;
					gameScreen.repaint();
					gameScreen.pausedFlag=false;
					display.setCurrent(gameScreen);
					showInGameMenu(); //Replace "New Game" with "Resume Game" and "Give up"
					return;
				}
			}
			else if (selected==GameStrings.helpLabel)
			{
				display.setCurrent(helpCanvas);
			}	
			else if (selected==GameStrings.resumeGame)
			{
				gameScreen.screen=21;
				display.setCurrent(gameScreen);
			}
			else if (selected==GameStrings.giveUpLabel)
			{
				gameScreen.screen=22;
				showMainMenu(); //Show main menu
			}
			else if (selected==GameStrings.exitGame) //"Exit game" menu item. 
			{
				Form warningForm=new Form(GameStrings.warningTitle); //WarningTitle
				StringItem warning=new StringItem("",GameStrings.exitWarning); //ExitWarning
				warningForm.append(warning);
				warningForm.addCommand(noCommand);
				warningForm.addCommand(yesCommand);
				warningForm.setCommandListener(this);

				display.setCurrent(warningForm);
			}
			else if (selected==GameStrings.yesLabel) //"Yes" menu item.
			{
				destroyApp(false);
				gameScreen.running=false;
				return;
			}
			else if (selected==GameStrings.noLabel) //"No" menu item.
			{
				display.setCurrent(mainMenu);
			}
		}
		catch(Exception ex)
		{
		}
	}
	/**
	 * Deletes only the first item that is the same String object; the break is needed because
	 * delete shifts the later items up one place.
	 */
	public void removeMenuItem(List list,String menuItem)
	{
		for (int i=0;i<list.size();i++)
		{
			if (list.getString(i)==menuItem)
			{
				list.delete(i);
				break;
			}
		}
	}

	/**
	 * Give up is inserted first and Resume Game at 0 after it, so [Help, Exit Game] becomes
	 * [Resume Game, Give up, Help, Exit Game].
	 */
	public void showInGameMenu()
	{
		removeMenuItem(mainMenu,GameStrings.newGame);

		//Showing "resume game" item
		mainMenu.insert(0,GameStrings.giveUpLabel,null);
		mainMenu.insert(0,GameStrings.resumeGame,null);
	}

	/**
	 * Undoes showInGameMenu: [Resume Game, Give up, Help, Exit Game] becomes [New Game, Help, Exit
	 * Game].
	 */
	public void showMainMenu()
	{
		removeMenuItem(mainMenu,GameStrings.resumeGame);
		removeMenuItem(mainMenu,GameStrings.giveUpLabel);

		mainMenu.insert(0,GameStrings.newGame,null);		
	}

}
