/**
 * 
 * This class contains the strings used through the midlet.
 *
 */
public class GameStrings
{
	/** Title of the game for display **/
	public static String gameTitle="Bloody Fight ";


	/** The string for 'Exit Game'  **/
	public static String exitGame;
	
	/** String for 'Resume Game' **/
	public static String resumeGame;
	
	/** String for 'give up' **/
	public static String giveUpLabel;
	
	/** start game **/
	public static String newGame;
	
	/** a string for the "ok" label **/
	public static String okLabel;
	
	/** the string "select" **/
	public static String selectLabel;
	
	/** the string "help" **/
	public static String helpLabel;
	
	/** the string "settings" **/
	public static String settingsLabel;
	
	/** the string "back" **/
	public static String backLabel;
	
	/** the string "yes" **/
	public static String yesLabel;
	
	/** the string "no" **/
	public static String noLabel;
	
	/** the string "load" **/
	public static String loadLabel;
	
	/** the string "save" **/
	public static String saveLabel;
	
	/** a string to display "screensaver" **/
	public static String screenSaver;
	
	/** a string to display "error" **/
	public static String errorTitle;
	
	/** a string describing a save error **/
	public static String saveErrorText;
	
	/** A second string describing a save error **/
	public static String saveErrorLong;
	
	/** a string that the saved game was saved **/
	public static String gameSavedText;
	
	/** the title for 'game saved' **/
	public static String gameSavedTitle;
	
	/**  string for 'no saved game' **/
	public static String noSavedGame;
	
	/**  string for 'Load game error' **/
	public static String loadErrorText;
	
	/** String for fast animation **/
	public static String fastAnimation;
	
	/** String for 'Professional' **/
	public static String professional;
	
	/** String for sounds on **/
	public static String soundsOn;
	
	/** String for vibrator on **/
	public static String vibratorOn;
	
	/** String to display warning title **/
	public static String warningTitle;
	
	/** Text for warning when exit game **/
	public static String exitWarning;
	
	public static String newScoreTitle;
	
	/** a string for a new high score text **/
	public static String newHighScorePrefix;
	
	/** a string indicating "please enter name" **/
	public static String enterNameText;

	/** "ROUND " **/
	public static String roundPrefix;

	/** "YOU WIN" **/
	public static String winText;

	/** "YOU LOSE" **/
	public static String loseText;
	
	/** "TIME OUT"**/
	public static String timeOutText;
	public static String firstPlayerPrompt;
	
	public static String secondPlayerPrompt;
	
	/** String to indicate where to enter the name **/
	public static String yourNamePrompt;
	
	/** empty text **/
	public static String emptyText;

	
	/** "press any key" **/
	public static String pressAnyKey;

	/** just "loading **/
	public static String loadingText;
	
	public static String menuHint;

	/** Help content. The help contains 2 items **/
	public static String[] helpItems=new String[2];
	
	public static String scoringTitle;
	
	/** The about Text for the help/about .. Information. 
	 */
	public static String aboutText;
	
	/** text for the  shooting about **/
	public static String shootingAbout;
	
	/** normal key guide text  **/
	public static String keyGuideText;

	/** the string "bonus" **/
	public static String bonusLabel;
	
	/** "level" **/
	public static String levelLabel;
	
	/** "completed" **/
	public static String completedText;
	
	/** the string "score" **/
	public static String scoreLabel;
	
	/** the string "rows" **/
	public static String rowsLabel;

	/** the string "objective" **/
	public static String objectiveLabel;
	
	/** the string "about" **/
	public static String aboutLabel;
	
	/** "keyguide"**/
	public static String keyguideLabel;
	
	/** the string "last" **/
	public static String lastLabel;
	
	/** the string "next" **/
	public static String nextLabel;
	
	/** the string 'pause' **/
	public static String pauseText;
	
	/** the string 'game over' **/
	public static String gameOverText;
		
	public static String doneLabel;

	public static String highScores;

	public static String mainMenuLabel;
	
	public static String joe;
	
	/** The girl **/
	public static String claire;
	
	/** Villain names **/
	public static String[] villainNames=new String[4];
	
	public static String[] storyLines=new String[4];
	public static String[] endingLines=new String[11];
	
	/** String for the first dialog in each level **/
	public static String[][] dialogOne=new String[4][2];
	
	/** The second dialog set. **/
	public static String[][] dialogTwo=new String[3][2];
	
	/** Some taunts for the user **/
	public static String[] tauntLines=new String[4];
	

	
	/** Constructor for GameStrings **/
	public GameStrings()
	{
		
		// Every field except gameTitle and the array objects stays null until this constructor
		// runs. The labels are literals, which Java interns, so a rebuild keeps the same String
		// objects and the reference comparisons in the menus still match.
		emptyText="";
		// HelpCanvas shows this as the Key Guide; each line maps a keypad digit to a move.
		keyGuideText="1: Weak Punch\n2: Guard\n3: Weak Kick\n4: Move Left\n5: Strong Punch\n6: Move Right\n8: Charge\n9: Strong Kick\n";

		//MIDlet identification.
		gameTitle="Bloody Fight ";
		// gameTitle ends in a space, which keeps it apart from "is a street fighting game" below.
		aboutText="Name: "+gameTitle+" MIDlet"; 
		aboutText+=".";
		aboutText+="\n Version: 1.0\n Build: 0.\n "+gameTitle+"is a street fighting game.\n This MIDlet is copyrighted to Example Studio 2004.\nWeb: www.studio.example.\n Email: support@studio.example";
		aboutText+="Warning: This computer program is protected by copyright law and international "; 
		aboutText+="treaties. Unauthorized reproduction or distribution of this program or any portion "; 
		aboutText+="of it may result in severe civil and criminal penalties and will be prosecuted to ";
		aboutText+="the maximum extend possible under the law.";
	
	
		gameTitle="Bloody Fight ";
		shootingAbout="Name: "+gameTitle+" MIDlet"; 
		shootingAbout+=".";
		shootingAbout+="\n Version: 1.0\n Build: 0.\n "+gameTitle+"is a arcad shooting game.\n This MIDlet is copyrighted to Example Studio 2003.\n";
		shootingAbout+="Warning: This computer program is protected by copyright law and international "; 
		shootingAbout+="treaties. Unauthorized reproduction or distribution of this program or any portion "; 
		shootingAbout+="of it may result in severe civil and criminal penalties and will be prosecuted to ";
		shootingAbout+="the maximum extend possible under the law.";
		
		menuHint="(#) Menu";
		
		// The order matters: HelpCanvas treats index 0 as the key guide and 1 as About, and it
		// sizes its list from this array's length of 2.
		helpItems[0]="Key Guide";
		helpItems[1]="About";

		//Story content
		joe="Joe";
		claire="Claire";
		// The story, dialog and taunt lines below are built from these names, so the names must be
		// assigned first.
		villainNames[0]="Ted";
		villainNames[1]="Ben";
		villainNames[2]="Tom";
		villainNames[3]="Dan";
	
		// One line per level, indexes 0 to 3, matching villainNames.
		storyLines[0]=joe+" Found "+villainNames[0]+", the one who took "+claire+" away ...";
		storyLines[1]=joe+" meeted "+villainNames[1]+", "+villainNames[0]+"'s Partner, a very bad guy ..";
		storyLines[2]=joe+" reached "+villainNames[2]+", who planned the kidnapping..";
		storyLines[3]="Finally Found Out "+villainNames[3]+", Their Boss. And it is the Final Fight!";
	
		// Eleven short lines, where the empty entries at 7, 9 and 10 are blank rows.
		endingLines[0]="Finally, Joe rescued";
		endingLines[1]="Claire!.";
		endingLines[2]="Claire was";
		endingLines[3]="safe and thankful.";
		endingLines[4]="She gave Joe";
		endingLines[5]="a big kiss";
		endingLines[6]="for his bravery.";
		endingLines[7]="";
		endingLines[8]="   Thank you!";
		endingLines[9]="";
		endingLines[10]="";
	
		dialogOne[0][0]=joe+" : You took "+claire+" away? say quickly, where is She?";
		dialogOne[0][1]=villainNames[0]+" : Look who's talking! Go home boy ...";
	
		dialogOne[1][0]=joe+" : You are a dead man!";
		dialogOne[1][1]=villainNames[1]+" : Are you kidding? Yo'll never see daylight again... ";
	
		dialogOne[2][0]=joe+" : "+villainNames[2]+"! I'll make you taste my punch!";
		dialogOne[2][1]=villainNames[2]+" : Haha! you really wanna die here..";
	
		dialogOne[3][0]=joe+" : Are you the boss of these kids? At last...";
		dialogOne[3][1]=villainNames[3]+" : It's a bravery to come to me. but I'll kick you out of here.";
	
	
		// There are only three rows, for levels 0 to 2; index 3 throws
		// ArrayIndexOutOfBoundsException.
		dialogTwo[0][0]=joe+" : You bitch.. tell me where she is!";
		dialogTwo[0][1]=villainNames[0]+" : Kuh...I don't know. "+villainNames[1]+" took her somewhere.";
	
		dialogTwo[1][0]=joe+" : For the last time, Where is "+claire;
		dialogTwo[1][1]=villainNames[1]+" : "+villainNames[2]+" took her yesterday. Go ask him.";
	
		dialogTwo[2][0]=joe+" : Tom. tell me where "+claire+" is! Or...";
		dialogTwo[2][1]=villainNames[2]+" : No, I'll tell you, my boss "+villainNames[3]+" took her to his place.";
	
		// Indexed like villainNames, with one taunt per villain.
		tauntLines[0]=villainNames[0]+" : You kid.. Go play with babies. ";
		tauntLines[1]=villainNames[1]+" : I like to punch you. Haha!";
		tauntLines[2]=villainNames[2]+" : huhu.. You'll never see "+claire+" again.";
		tauntLines[3]=villainNames[3]+" : I'll teach you good manners.";
	
	
		bonusLabel="Bonus: ";
		levelLabel="Level: ";
		completedText="Completed";
		scoreLabel="Score:";
		rowsLabel="Rows:";
		
		pressAnyKey="Press any key";
		loadingText="Loading..";
		enterNameText="Enter Name:";	
		firstPlayerPrompt="Enter the name of the first player:";
		secondPlayerPrompt="Enter the name of the second player:";
		// The text says three characters, but nothing here enforces that limit.
		yourNamePrompt="Your name (max. 3 char):";	
		newScoreTitle="New Score";
		newHighScorePrefix="New High Score(";
	
	
		newGame="New Game";
		
		roundPrefix="ROUND ";
	
		winText="YOU WIN";
	
		loseText="YOU LOSE";
		timeOutText="TIME OUT";
	
		okLabel="Ok";
		selectLabel="Select";
	
		keyguideLabel="Keyguide";
		objectiveLabel="Objective";
		aboutLabel="About";
	
		scoringTitle="Scoring";
	
	
		exitGame="Exit Game";
	
		resumeGame="Resume Game";
	
		doneLabel="Done";
		giveUpLabel="Give up";
	
		highScores="High Scores";
	
	
		helpLabel="Help. .";
		settingsLabel="Settings. .";
		backLabel="Back";
		mainMenuLabel="Main Menu";
		yesLabel="Yes";
		noLabel="No";
	
	
	
		fastAnimation="Fast Animation";
		professional="Professional";
		soundsOn="Sounds On";
		vibratorOn="Vibrator On";
	
		warningTitle="Warning!";
		exitWarning="You are about to exit the program! Are you sure?";
	
		loadLabel="Load";
		saveLabel="Save";
		screenSaver="Screen Saver";
		errorTitle="Error";
		saveErrorLong="There was an error while trying to save the game!\n";
	
		gameSavedTitle="Game Saved!";
		gameSavedText="Your game was saved!\n";
	
		saveErrorText="There was an error while trying to save the game!\n";	
		noSavedGame="Currently there's no saved game\n";
		loadErrorText="There was an error while trying to load the previous game!\n";
	
	
		// These are assigned again here and the later values win, so levelLabel ends up as
		// "Level:" without the trailing space set above.
		levelLabel="Level:";
		lastLabel="Last";
		scoreLabel="Score:";
		nextLabel="Next";
	
		pauseText="PAUSE";
		gameOverText="GAME OVER";
	
	}
	
}
