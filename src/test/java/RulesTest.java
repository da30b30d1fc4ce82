import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the jobs rest on: groups and hanging bubbles, the end of a level, the shot's flight,
// and the text and colour helpers of the screens.

public class RulesTest
{
	@BeforeClass
	public static void startTheEmulator()
	{
		// pictures and fonts come from the emulator's device
		Phone.start();
	}
	
	// a level 1 board of 8 rows and 4 columns, laid out as given
	static Board board( String... rows )
	{
		Board board = new Board();
		board.start();
		board.setGridSize( 8, 4 );
		Phone.lay( board, rows );
		return board;
	}
	
	@Test
	public void aGroupOfTwoStaysAndOfThreeGoes()
	{
		Board board = board( "1.22" );
		board.stick( 0, 1, 1 );
		assertFalse( board.hasFallingBubbles() );
		assertEquals( 1, board.getCell( 0, 0 ) );
		assertEquals( 1, board.getCell( 0, 1 ) );
		assertTrue( board.canShoot() );
		
		// under both 1s, in the odd row shifted half a bubble right
		board.stick( 1, 0, 1 );
		assertTrue( board.hasFallingBubbles() );
		board.prepareFalling();
		assertEquals( 0, board.getCell( 0, 0 ) );
		assertEquals( 0, board.getCell( 0, 1 ) );
		assertEquals( 0, board.getCell( 1, 0 ) );
		assertEquals( 2, board.getCell( 0, 2 ) );
		assertEquals( 2, board.bubbles );
		assertEquals( 30, board.score );
		assertFalse( board.hasPoppedBubbles() );
		assertFalse( board.isLevelComplete() );
		assertEquals( 2, board.loaded );
	}
	
	@Test
	public void bubblesLeftHangingGoAndJoinedOnesStay()
	{
		// the 2s hang from the 1s alone; the 3 in row 1 is joined to the 3 in row 0
		Board board = board( "11.3", "2.3", "2" );
		board.stick( 0, 2, 1 );
		board.prepareFalling();
		assertTrue( board.hasPoppedBubbles() );
		assertTrue( board.getCell( 1, 0 ) < 0 );
		assertTrue( board.getCell( 2, 0 ) < 0 );
		assertEquals( 3, board.getCell( 1, 2 ) );
		
		board.prepareFalling();
		assertEquals( 0, board.getCell( 1, 0 ) );
		assertEquals( 0, board.getCell( 2, 0 ) );
		assertEquals( 3, board.getCell( 0, 3 ) );
		assertEquals( 3, board.getCell( 1, 2 ) );
		assertEquals( 2, board.bubbles );
		assertEquals( 50, board.score );
		assertEquals( 5, board.removedBubbles );
		assertFalse( board.hasPoppedBubbles() );
	}
	
	@Test
	public void theLevelEndsWhenNoBubbleIsLeftAndAddsItsBonus()
	{
		Board board = board( "11" );
		board.stick( 0, 2, 1 );
		board.prepareFalling();
		assertTrue( board.isLevelComplete() );
		assertEquals( 130, board.score );
		assertEquals( 130, board.levelPoints );
		
		board.start();
		assertEquals( 2, board.level );
		assertEquals( 4, board.bubbleTypes );
		assertEquals( 200, board.levelPoints );
		assertEquals( 130, board.score );
	}
	
	// a shot of type 1 from (x, y), bubbles of 10 px, flown until it sticks
	static Projectile shoot( Board board, int x, int y, int aim )
	{
		board.loaded = 1;
		board.aim = aim;
		Projectile shot = new Projectile( 40, 6, null );
		shot.launch( x, y, 10, 0, 0, 40, 80, board );
		while ( ! shot.fly() )
			assertFalse( board.canShoot() );
		assertEquals( 1, board.getCell( shot.row, shot.column ) );
		return shot;
	}
	
	@Test
	public void aShotSticksInTheNearestFreeCellBesideABubbleOrAtTheTop()
	{
		Board board = board( ".2" );
		Projectile shot = shoot( board, 12, 70, 90 );
		assertEquals( 1, shot.row );
		assertEquals( 1, shot.column );
		
		shot = shoot( board, 30, 70, 90 );
		assertEquals( 0, shot.row );
		assertEquals( 3, shot.column );
	}
	
	@Test
	public void aShotBouncesOffTheSides()
	{
		// off the right side, 5 px from the launch, and back to the second column at the top
		Projectile shot = shoot( board(), 25, 40, 60 );
		assertEquals( 0, shot.row );
		assertEquals( 1, shot.column );
		
		// and off the left side to the third
		shot = shoot( board(), 5, 40, 120 );
		assertEquals( 0, shot.row );
		assertEquals( 2, shot.column );
	}
	
	@Test
	public void textWrapsAtSpacesAndNewlines()
	{
		Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
		String text = "one two three\n\nfour";
		int[] steps = TextRenderer.wrapText( font, text, font.stringWidth( "one two" ) );
		assertEquals( 4, steps[0] );
		assertEquals( "one two", TextRenderer.lineText( text, steps, 1 ) );
		assertEquals( "three", TextRenderer.lineText( text, steps, 2 ) );
		assertEquals( "", TextRenderer.lineText( text, steps, 3 ) );
		assertEquals( "four", TextRenderer.lineText( text, steps, 4 ) );
		
		Font large = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );
		Font[] fonts = { large, font };
		assertSame( large, TextRenderer.measureFont( new String[] { "", "three" }, fonts, large.stringWidth( "three" ) ) );
		assertSame( font, TextRenderer.measureFont( new String[] { "three", "" }, fonts, font.stringWidth( "three" ) ) );
	}
	
	@Test
	public void blendStepsEachChannelOnItsOwn()
	{
		// green runs down as red runs up, and neither borrows from its neighbour
		int step = TextRenderer.blend( 0x00ff00, 0xff0000, 2 );
		assertEquals( 0x7f8000, 0x00ff00 + step );
		assertEquals( 0xfe0100, 0x00ff00 + step * 2 );
	}
}
