import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * 
 * The HelpCanvas is the class used to display the help information to the user.
 * 
 *
 */
public class HelpCanvas extends Canvas implements CommandListener
{
	/** The app **/
	public BloodyFight app;
	
	/** The font used to draw the items **/
	public Font font;
	
	/** The index of the selected item **/
	public int selectedIndex;
	
	/** The height and width of this canvas **/
	public int canvasHeight,canvasWidth;
	
	/** The starting index **/
	public int startIndex;
	
	/** form showing the key guide or the about text **/
	public Form aboutForm; //About and licence form
	
	/** the text shown in the form **/
	public StringItem aboutItem; //String item for storing the about info.
	
	/** The OK command **/
	public Command okCommand;
	
	/** The select command **/
	public Command selectCommand;

	/**
	 * These are copied from GameStrings in the constructor, so a HelpCanvas must be built after
	 * the GameStrings constructor has run.
	 */
	private static String aboutText;
	
	private static String blankText;
	
	private static String scoringText;
	
	private static String keyGuideText;
	
	/** A boolean indicating if the user is showing instructions / info. **/
	public boolean showingDetail;
	
	/** all of the items **/
	private String items[]=new String[GameStrings.helpItems.length];
	
	/** when set, nothing but the background is drawn **/
	public boolean hidden;

	/**
	 * @param application the MIDlet
	 */
	public HelpCanvas(BloodyFight application)
	{
		super();
		
		aboutText = GameStrings.aboutText;
		blankText = GameStrings.emptyText;
		scoringText = GameStrings.scoringTitle;
		keyGuideText = GameStrings.keyGuideText;
		
		app=application;
		startIndex=0;
		showingDetail=false;
		okCommand = new Command(GameStrings.okLabel, Command.BACK, 1); 
		
		font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		
		aboutItem = new StringItem("","");
		aboutForm = new Form(""); //About
		aboutForm.addCommand(okCommand);
		aboutForm.append(aboutItem);
		aboutForm.setCommandListener(this);				
		
		
		// Select and Back are matched by label reference in commandAction, so only these
		// GameStrings objects trigger them.
		selectCommand = new Command(GameStrings.selectLabel, Command.SCREEN, 0);
		Command backCommand = new Command(GameStrings.backLabel, Command.BACK, 1); 

		this.addCommand(selectCommand);
		this.addCommand(backCommand);		
		this.setCommandListener(this);		
	}

	/**
	 * Handles the commands <BACK,SELECT,OK>
	 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d)
	{
		// d is never read here, which lets keyPressed pass null.
		String selected=c.getLabel();
				
		if (selected==GameStrings.selectLabel) //Select command pressed
		{
			// The key guide (0) is shown through paint and About (1) is shown directly; any other
			// index is ignored.
			switch (selectedIndex)
			{
			case 0: //Keyguide
				showingDetail=true;
				repaint();
				break;
			case 1:	//About
				System.gc();
				aboutItem.setText(aboutText);
				aboutForm.setTitle(GameStrings.helpItems[1]);
				app.display.setCurrent(aboutForm);				
				break;
			default:
				break;
			}
		}
		else if (selected==GameStrings.backLabel) //Back command pressed
		{
			if (showingDetail==true)
			{
				showingDetail=false;
				repaint();
			}
			else
			{
				app.display.setCurrent(app.mainMenu);
			}
			
		}
		else if (selected==GameStrings.okLabel) //OK command pressed
		{
			//The help canvas is not triggering this event, but the form is...
			if (showingDetail==true)
			{
				showingDetail=false;
				repaint();
			}
			// OK comes from aboutForm, which shares this listener, and always returns to the help
			// list.
			app.display.setCurrent(app.helpCanvas);
			
			
		}

		
	}
	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		// The sizes are refreshed on every paint, and drawItem reads canvasWidth, so items must be
		// drawn from here.
		canvasHeight=this.getHeight();
		canvasWidth=this.getWidth();
		g.fillRect(0,0,canvasWidth,canvasHeight);
		g.setColor(0);

		if (hidden==false)
		{
			if (showingDetail==false)
			{
				//Drawing items
				for (int i=0;i<items.length;i++)
				{
					drawItem(g,i);
				}
			}
			else
			{
				// The flag is cleared before switching, so coming back to this canvas shows the
				// list instead of the form again.
				showingDetail=false;
				System.gc();
				aboutItem.setText(GameStrings.keyGuideText);
				aboutForm.setTitle(GameStrings.helpItems[0]);
				app.display.setCurrent(aboutForm);				
			}
		}
	}
	public void drawItem(Graphics g,int index)
	{

		g.setFont(font);

		if (index==selectedIndex)
		{
			g.setColor(0x0000FF);
		}
		else
		{
			g.setColor(0xFFFFFF);
		}
		// Rows are one font height plus 4 pixels apart, and the bar is one font height tall; with
		// a 16-pixel font, item 1 starts at y=20.
		g.fillRect(0,index*(font.getHeight()+4),canvasWidth,font.getHeight());


		if (index==selectedIndex)
		{
			g.setColor(0xFFFFFF);
		}
		else
		{
			g.setColor(0x0000FF);
		}
		// Centred horizontally, with anchor 20 being TOP|LEFT; the text comes from helpItems,
		// while items only gives the count.
		g.drawString(GameStrings.helpItems[index],(this.getWidth()-font.stringWidth(GameStrings.helpItems[index]))/2,index*(font.getHeight()+4),20);

	}

	public void keyPressed (int keyCode)
	{
		switch (this.getGameAction(keyCode))
		{
		case UP:
			// Wraps around: up from 0 goes to the last item, and down from the last item returns
			// to 0.
			selectedIndex--;
			if (selectedIndex<0)
			{
				selectedIndex=items.length-1;
			}
			repaint();
			break;
		case DOWN:
			selectedIndex++;
			if (selectedIndex==items.length)
			{
				selectedIndex=0;
			}
			repaint();
			break;
		case FIRE:
			commandAction(selectCommand,null);
			break;
		}
		
	}

}
