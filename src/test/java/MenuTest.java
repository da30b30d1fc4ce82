import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Jobs 1 to 4: the start, the help pages, the info page and Exit, played on the menu screens.

public class MenuTest
{
	static final int UP = Canvas.KEY_NUM2;
	static final int DOWN = Canvas.KEY_NUM8;
	static final int FIRE = Canvas.KEY_NUM5;
	
	static String[] items( Gui gui )
	{
		return Arrays.copyOf( gui.labels, gui.itemCount );
	}
	
	@Test
	public void startShowsTheMainMenu()
	{
		BubblesMidlet midlet = Phone.start();
		Phone.waitForScreen( midlet._Gui );
		assertEquals( "Bubbles", midlet._Gui.currentTitle );
		assertArrayEquals( new String[] { "Start Game", "Help", "Info", "Exit" }, items( midlet._Gui ) );
	}
	
	@Test
	public void helpPagesLeadBackToHelpAndHelpBackToTheMainMenu()
	{
		Gui gui = Phone.start()._Gui;
		Phone.press( DOWN, FIRE );
		assertEquals( "Help", gui.currentTitle );
		assertArrayEquals( new String[] { "Tutorial", "Controls", "Back" }, items( gui ) );
		
		// the tutorial is longer than the screen: down scrolls it to its last line, and no further
		Phone.press( FIRE );
		assertEquals( "Tutorial", gui.currentTitle );
		assertTrue( gui.steps[0] > gui.visibleLines );
		for ( int i = 0; i < gui.steps[0]; i++ )
			Phone.press( DOWN );
		assertEquals( gui.steps[0], gui.scroll + gui.visibleLines );
		assertEquals( "access the menu.", TextRenderer.lineText( gui.text, gui.steps, gui.steps[0] ) );
		Phone.press( UP );
		assertEquals( gui.steps[0] - 1, gui.scroll + gui.visibleLines );
		
		Phone.press( FIRE );
		assertEquals( "Help", gui.currentTitle );
		Phone.press( DOWN, FIRE );
		assertEquals( "Controls", gui.currentTitle );
		assertArrayEquals( new String[] { "Back" }, items( gui ) );
		Phone.press( FIRE );
		assertEquals( "Help", gui.currentTitle );
		// up from the first item wraps round to Back
		Phone.press( UP, FIRE );
		assertEquals( "Bubbles", gui.currentTitle );
	}
	
	@Test
	public void infoBackReturnsToTheMainMenu()
	{
		Gui gui = Phone.start()._Gui;
		Phone.press( DOWN, DOWN, FIRE );
		assertEquals( "Info", gui.currentTitle );
		Phone.press( FIRE );
		assertEquals( "Bubbles", gui.currentTitle );
	}
	
	@Test
	public void exitEndsTheMidlet()
	{
		Phone.start();
		Phone.press( UP, FIRE );
		Phone.waitFor( Phone::ended );
	}
}
