/**
 * Builds menu and text screens on the midlet's shared GUI object and turns the chosen item codes
 * back into screen changes or game actions. Each show method rebuilds the GUI only when its
 * current title is not the same String reference as the one being set, so asking again for the
 * screen already shown leaves it as it is. Every item or Back button carries an action code, and
 * dispatchAction maps each code to the next screen or to a call on the midlet.
 */
public final class ApplicationMenu
{	
	public static void showMainMenu()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Bubbles")
		{
			BubblesMidlet.midlet._Gui.setTitle("Bubbles");
			BubblesMidlet.midlet._Gui.setMenuSize(5);
			BubblesMidlet.midlet._Gui.addItem("Start Game", 1);
			BubblesMidlet.midlet._Gui.addItem("Help", 102);
			BubblesMidlet.midlet._Gui.addItem("Info", 103);
			BubblesMidlet.midlet._Gui.addItem("Exit", 9);
		}
	}
	
	private static void showHelpMenu()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Help")
		{
			BubblesMidlet.midlet._Gui.setTitle("Help");
			BubblesMidlet.midlet._Gui.setMenuSize(4);
			BubblesMidlet.midlet._Gui.addItem("Tutorial", 202);
			BubblesMidlet.midlet._Gui.addItem("Controls", 203);
			BubblesMidlet.midlet._Gui.addItem("Back", 999);
		}
	}
	
	private static void showTutorial()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Tutorial")
		{
			BubblesMidlet.midlet._Gui.setTitle("Tutorial");
			// The Back code is 102, so leaving the tutorial returns to the Help menu, not to the
			// main menu.
			BubblesMidlet.midlet._Gui.showText("Group 3 or more bubbles of the same color and destroy them all!\nBeautiful pictures are just waiting to be exposed.\n\nLaunch new bubbles from the cannon located at the bottom of screen and create groups of 3 or more bubbles of the same color. Bubbles that are not connected to the top will fall down.\n\nUse navigation keys or 4 and 6 to move direction of new bubble. Use navigation key centre or 5 to shoot new bubble.\nPress * or # during game to access the menu.", "Back", 102);
		}
	}
	
	private static void showControls()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Controls")
		{
			BubblesMidlet.midlet._Gui.setTitle("Controls");
			BubblesMidlet.midlet._Gui.showText("4, Navigation key left - Move cannon to left\n6, Navigation key right - Move cannon to right\n5, Navigation key centre - Shoot new bubble\n*, # - Access menu", "Back", 102);
		}
	}
	
	private static void showInfo()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Info")
		{
			BubblesMidlet.midlet._Gui.setTitle("Info");
			// The Back code here is 999, which dispatchAction maps to the main menu.
			BubblesMidlet.midlet._Gui.showText("Info and support:\nwww.support.example\nBubbles\n(c) 2007 Example Studio d.o.o.\nVersion 1.0.0", "Back", 999);
		}
	}
	
	public static void showGameMenu()
	{
		if (BubblesMidlet.midlet._Gui.currentTitle!= "Game Menu")
		{
			BubblesMidlet.midlet._Gui.setTitle("Game Menu");
			BubblesMidlet.midlet._Gui.setMenuSize(4);
			BubblesMidlet.midlet._Gui.addItem("Return to Game", 501);
			BubblesMidlet.midlet._Gui.addItem("Restart", 502);
			BubblesMidlet.midlet._Gui.addItem("Main Menu", 503);
			BubblesMidlet.midlet._Gui.addItem("Exit", 504);
		}

		// Unlike the other show methods, this one also activates the GUI on every call, because it
		// is opened from the running game screen.
		BubblesMidlet.midlet.ActivateGui();
	}
	
	
	
	/**
	 * Codes with no case here are ignored.
	 */
	public static void dispatchAction(int action)
	{
		switch ( action )
		{
			case 1:
				// Play starts only if the game screen already exists, but the game screen is
				// activated in both cases.
				if ( BubblesMidlet.midlet._GameScreen != null )
					BubblesMidlet.midlet._GameScreen.beginPlay();
				BubblesMidlet.midlet.ActivateGameScreen();
				break;
			
			case 102:
				showHelpMenu();
				break;
				
			case 202:
				showTutorial();
				break;
				
			case 203:
				showControls();
				break;
				
			case 103:
				showInfo();
				break;

			// Exit in the main menu (9) and Exit in the game menu (504) both close the
			// application.
			case 9:
			case 504:
				BubblesMidlet.midlet.CloseApplication();
				break;

			case 501:
				BubblesMidlet.midlet.ActivateGameScreen();
				break;

			case 502:
				// Play restarts before the screen is activated, so the reset game is shown.
				BubblesMidlet.midlet._GameScreen.beginPlay();
				BubblesMidlet.midlet.ActivateGameScreen();
				break;

			// Main Menu in the game menu and every Back coded 999 lead to the same place.
			case 503:
			case 999:
				showMainMenu();
				break;
		}
	}
}
