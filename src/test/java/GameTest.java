import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Jobs 5 to 11, played on the MIDlet's own game screen. Where a job needs a known board, the test
// lays the bubbles and the loaded one, then plays with the keys.

public class GameTest
{
	static final int FIRE = Canvas.KEY_NUM5;
	
	// the state numbers of BubbleCanvas
	static final int LEVEL_STARTING = 3;
	static final int GAME_PLAYING = 5;
	static final int LEVEL_COMPLETED = 10;
	static final int SELECT_LEVEL = 11;
	static final int LEVEL_FAILED = 12;
	
	static int diameter()
	{
		return ( (Integer) Phone.field( null, "diameter" ) ).intValue();
	}
	
	// the column a shot straight up flies along
	static int middle( Board board )
	{
		return ( board.columnCount * diameter() / 2 - diameter() / 2 ) / diameter();
	}
	
	// a row of bubbles of the type fill, with the cells from "from" on as given
	static String row( Board board, char fill, int from, String cells )
	{
		char[] row = new char[ board.columnCount ];
		java.util.Arrays.fill( row, fill );
		cells.getChars( 0, cells.length(), row, from );
		return new String( row );
	}
	
	// the screen as the player sees it
	static Image screen()
	{
		Image image = Image.createImage( Phone.game().getWidth(), Phone.game().getHeight() );
		Phone.game().paint( image.getGraphics() );
		return image;
	}
	
	static int pixel( Image image, int x, int y )
	{
		int[] rgb = new int[1];
		image.getRGB( rgb, 0, 1, x, y, 1, 1 );
		return rgb[0];
	}
	
	static boolean differs( Image a, Image b, int x, int y, int width, int height )
	{
		int[] pixelsA = new int[ width * height ];
		int[] pixelsB = new int[ width * height ];
		a.getRGB( pixelsA, 0, width, x, y, width, height );
		b.getRGB( pixelsB, 0, width, x, y, width, height );
		return ! java.util.Arrays.equals( pixelsA, pixelsB );
	}
	
	@Test
	public void startGameShowsTheIntroThenTheBoard()
	{
		Phone.start();
		Phone.press( FIRE );
		Phone.waitForScreen( Phone.game() );
		assertEquals( LEVEL_STARTING, Phone.state() );
		Board board = Phone.board();
		assertEquals( 1, board.level );
		assertEquals( 3, board.bubbleTypes );
		
		Phone.waitFor( () -> Phone.state() == GAME_PLAYING );
		assertTrue( board.bubbles > 0 );
		assertTrue( board.canShoot() );
		assertEquals( "Score: 0 Bubbles: " + board.bubbles, BubbleCanvas.getStatusText() );
		Effect[] effects = (Effect[]) Phone.field( Phone.game(), "effects" );
		assertTrue( effects[0] instanceof StatusBar );
		assertTrue( effects[ effects.length - 1 ] instanceof Cannon );
	}
	
	@Test
	public void leftAndRightTurnTheAimFasterWhenHeld()
	{
		Board board = Phone.play();
		Cannon cannon = (Cannon) Phone.field( Phone.game(), "cannon" );
		Image before = screen();
		Phone.press( Canvas.KEY_NUM4 );
		assertEquals( 92, board.aim );
		assertTrue( differs( before, screen(), cannon.getLeft(), cannon.getY(), 4 * diameter(), 2 * diameter() ) );
		Phone.hold( Canvas.KEY_NUM6, 3 );
		// 2 on the press, then 6, 10 and 14
		assertEquals( 60, board.aim );
		Phone.hold( Phone.game().getKeyCode( Canvas.LEFT ), 1 );
		assertEquals( 68, board.aim );
	}
	
	@Test
	public void aShotRemovesItsGroupAndTheBubblesLeftHanging()
	{
		Board board = Phone.play();
		int c = middle( board );
		// the shot goes up to the gap at c in the top row, between two bubbles of its type 2;
		// the 3 under c - 1 hangs from the 2 there alone
		Phone.lay( board, row( board, '1', c - 2, ".2.2" ), row( board, '.', c - 2, "3" ) );
		board.loaded = 2;
		int before = board.bubbles;
		Phone.press( Canvas.KEY_NUM1, FIRE );
		
		Phone.waitFor( () -> board.bubbles == before - 3 && Phone.state() == GAME_PLAYING && board.canShoot() );
		assertEquals( 0, board.getCell( 0, c ) );
		assertEquals( 0, board.getCell( 0, c - 1 ) );
		assertEquals( 0, board.getCell( 1, c - 2 ) );
		assertEquals( 1, board.getCell( 0, c + 2 ) );
		assertEquals( 40, board.score );
		assertEquals( 1, board.loaded );
		assertEquals( "Score: 40 Bubbles: " + board.bubbles, BubbleCanvas.getStatusText() );
		
		// the removed bubbles leave the picture, as on an empty part of the board
		Phone.waitFor( () -> ! ( (Boolean) Phone.field( Phone.game(), "needsRedraw" ) ).booleanValue() );
		Image screen = screen();
		int top = ( (Integer) Phone.field( null, "boardTop" ) ).intValue() + diameter() / 2;
		int left = ( (Integer) Phone.field( null, "boardLeft" ) ).intValue() + diameter() / 2;
		int picture = pixel( screen, left, top + 5 * diameter() );
		assertEquals( picture, pixel( screen, left + c * diameter(), top ) );
		assertEquals( picture, pixel( screen, left + ( c - 1 ) * diameter(), top ) );
		assertNotEquals( picture, pixel( screen, left + ( c + 2 ) * diameter(), top ) );
		
		// a shot that makes no group sticks, and stays on screen
		Phone.press( FIRE );
		Phone.waitFor( () -> board.getCell( 0, c ) == 1 && board.canShoot() && Phone.state() == GAME_PLAYING );
		assertEquals( before - 2, board.bubbles );
		assertNotEquals( picture, pixel( screen(), left + c * diameter(), top ) );
	}
	
	@Test
	public void clearingTheBoardCompletesTheLevelAndFiveStartsTheNext()
	{
		Board board = Phone.play();
		int c = middle( board );
		Phone.lay( board, row( board, '.', c - 1, "2.2" ) );
		board.loaded = 2;
		Phone.press( FIRE );
		
		Phone.waitFor( () -> Phone.state() == LEVEL_COMPLETED );
		long completed = System.currentTimeMillis();
		assertEquals( 0, board.bubbles );
		// 3 bubbles and the level's bonus
		assertEquals( 130, board.score );
		Phone.waitFor( () -> Phone.state() == SELECT_LEVEL );
		assertTrue( System.currentTimeMillis() - completed >= 3900 );
		
		Phone.press( FIRE );
		assertEquals( LEVEL_STARTING, Phone.state() );
		Phone.waitFor( () -> Phone.state() == GAME_PLAYING );
		assertEquals( 2, board.level );
		assertEquals( 4, board.bubbleTypes );
		assertEquals( 130, board.score );
		assertTrue( board.bubbles > 0 );
	}
	
	@Test
	public void bubblesReachingTheCannonEndTheGame()
	{
		Board board = Phone.play();
		String[] rows = new String[ board.rowCount - 2 ];
		for ( int r = 0; r < rows.length; r++ )
			rows[r] = row( board, '1', 0, "" );
		Phone.lay( board, rows );
		board.loaded = 2;
		Phone.press( FIRE );
		
		Phone.waitFor( () -> Phone.state() == LEVEL_FAILED );
		Phone.press( Canvas.KEY_NUM0 );
		Phone.waitForScreen( BubblesMidlet.midlet._Gui );
	}
	
	@Test
	public void theGameMenuReturnsRestartsAndLeaves()
	{
		Board board = Phone.play();
		Gui gui = BubblesMidlet.midlet._Gui;
		board.score = 50;
		Phone.press( Canvas.KEY_STAR );
		Phone.waitForScreen( gui );
		assertEquals( "Game Menu", gui.currentTitle );
		
		// Return to Game: play goes on where it was
		Phone.press( FIRE );
		Phone.waitForScreen( Phone.game() );
		Phone.waitFor( () -> Phone.state() == GAME_PLAYING );
		assertEquals( 50, board.score );
		
		// Restart
		Phone.press( Canvas.KEY_POUND, Canvas.KEY_NUM8, FIRE );
		Phone.waitForScreen( Phone.game() );
		assertEquals( LEVEL_STARTING, Phone.state() );
		assertEquals( 1, board.level );
		assertEquals( 0, board.score );
		
		// Main Menu, under Restart, which the menu kept selected
		Phone.press( Canvas.KEY_STAR, Canvas.KEY_NUM8, FIRE );
		assertEquals( "Bubbles", gui.currentTitle );
		Phone.waitForScreen( gui );
	}
	
	@Test
	public void exitFromTheGameMenuEndsTheMidlet()
	{
		Phone.play();
		Phone.press( Canvas.KEY_STAR, Canvas.KEY_NUM2, FIRE );
		Phone.waitFor( Phone::ended );
	}
	
	@Test
	public void typing1397ShowsTheScreenSize()
	{
		Phone.play();
		Image before = screen();
		Phone.press( Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7 );
		Image after = screen();
		// the text, "176 x 220" on the emulator's phone, stands at (10, 10); over it, the status
		// text stays after the full redraw that 1 makes
		assertTrue( differs( before, after, 10, 10, 50, 15 ) );
		assertFalse( differs( before, after, 0, 0, Phone.game().getWidth(), 10 ) );
	}
}
