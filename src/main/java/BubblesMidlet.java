import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// The MIDlet: starts on the main menu and switches the display between the menu GUI and the
// game screen.

public final class BubblesMidlet
		extends MIDlet
{
	// the running MIDlet, for the screens to reach
	public static BubblesMidlet midlet;
	
	// menu screens
	public Gui _Gui;
	// game screen, null until the first game
	public BubbleCanvas _GameScreen;
	
	// kept from frame to frame, made anew when the size changes
	private Image offscreenBuffer;
	
	public BubblesMidlet()
	{
		midlet = this;
	}
	
	public void startApp()
	{
		if ( _Gui == null )
			_Gui = new Gui();
		ApplicationMenu.showMainMenu();
		ActivateGui();
	}
	
	public void pauseApp()
	{
		if ( _GameScreen != null )
			_GameScreen.stop();
	}
	
	public void destroyApp( boolean unconditional )
	{
		pauseApp();
	}
	
	/**
	 * Pauses the game loop and shows the menus.
	 */
	public void ActivateGui()
	{
		if ( _GameScreen != null )
			_GameScreen.stop();
		Display.getDisplay( this ).setCurrent( _Gui );
	}
	
	/**
	 * Shows the game screen, made on the first call.
	 */
	public void ActivateGameScreen()
	{
		if ( _GameScreen == null )
			_GameScreen = new BubbleCanvas();
		_GameScreen.activate();
	}
	
	public void CloseApplication()
	{
		destroyApp( true );
		notifyDestroyed();
	}
	
	public Image GetOffscreenBuffer( int width, int height )
	{
		if ( offscreenBuffer == null || offscreenBuffer.getWidth() != width || offscreenBuffer.getHeight() != height )
			offscreenBuffer = Image.createImage( width, height );
		return offscreenBuffer;
	}
}
