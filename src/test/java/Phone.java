import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: starts the MIDlet in MicroEmulator without a window, as `org.microemu.app.Headless
// --appclassloader system BubblesMidlet` does, and presses the phone's keys through the
// emulator's display, the way its keypad does.

final class Phone
{
	/**
	 * Starts the MIDlet anew, ending the one a test before has left running.
	 */
	static BubblesMidlet start()
	{
		if ( BubblesMidlet.midlet != null && ! ended() )
			BubblesMidlet.midlet.CloseApplication();
		BubblesMidlet.midlet = null;
		System.setProperty( "java.awt.headless", "true" );
		Headless.main( new String[] { "--appclassloader", "system", "BubblesMidlet" } );
		waitFor( () -> BubblesMidlet.midlet != null && current() == BubblesMidlet.midlet._Gui );
		return BubblesMidlet.midlet;
	}
	
	// the emulator has let the MIDlet go
	static boolean ended()
	{
		return MIDletBridge.getMIDletContext( BubblesMidlet.midlet ) == null;
	}
	
	static Displayable current()
	{
		return Display.getDisplay( BubblesMidlet.midlet ).getCurrent();
	}
	
	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess( BubblesMidlet.midlet ).getDisplayAccess();
	}
	
	/**
	 * Presses and releases each key, and waits for the screen to take it.
	 */
	static void press( int... keys )
	{
		for ( int key : keys )
		{
			display().keyPressed( key );
			display().keyReleased( key );
			settle();
		}
	}
	
	/**
	 * Holds a key: one press, then repeats.
	 */
	static void hold( int key, int repeats )
	{
		display().keyPressed( key );
		for ( int i = 0; i < repeats; i++ )
			display().keyRepeated( key );
		display().keyReleased( key );
		settle();
	}
	
	// waits until the display's events so far have been handled
	static void settle()
	{
		CountDownLatch done = new CountDownLatch( 1 );
		Display.getDisplay( BubblesMidlet.midlet ).callSerially( done::countDown );
		try
		{
			done.await( 5, TimeUnit.SECONDS );
		}
		catch ( InterruptedException e )
		{
			throw new AssertionError( e );
		}
	}
	
	static void waitForScreen( Displayable screen )
	{
		waitFor( () -> current() == screen );
	}
	
	static void waitFor( BooleanSupplier condition )
	{
		long end = System.currentTimeMillis() + 20000;
		while ( ! condition.getAsBoolean() )
		{
			if ( System.currentTimeMillis() > end )
				throw new AssertionError( "timed out" );
			try
			{
				Thread.sleep( 20 );
			}
			catch ( InterruptedException e )
			{
				throw new AssertionError( e );
			}
		}
	}
	
	// a private field of the game screen, or of its class when target is null
	static Object field( Object target, String name )
	{
		try
		{
			Field f = BubbleCanvas.class.getDeclaredField( name );
			f.setAccessible( true );
			return f.get( target );
		}
		catch ( ReflectiveOperationException e )
		{
			throw new AssertionError( e );
		}
	}
	
	static BubbleCanvas game()
	{
		return BubblesMidlet.midlet._GameScreen;
	}
	
	static int state()
	{
		return ( (Integer) field( game(), "state" ) ).intValue();
	}
	
	static Board board()
	{
		return (Board) field( null, "board" );
	}
	
	/**
	 * Lays bubbles on the board, one string a row from the top, a digit a cell ('.' empty); the
	 * other cells are emptied.
	 */
	static void lay( Board board, String... rows )
	{
		board.bubbles = 0;
		for ( int r = 0; r < board.rowCount; r++ )
			for ( int c = 0; c < board.columnCount; c++ )
			{
				char cell = r < rows.length && c < rows[r].length() ? rows[r].charAt( c ) : '.';
				board.grid[r][c] = cell == '.' ? 0 : cell - '0';
				if ( cell != '.' )
					board.bubbles++;
			}
	}
	
	/**
	 * Starts a game from the main menu and waits for the board to be in play.
	 */
	static Board play()
	{
		start();
		press( javax.microedition.lcdui.Canvas.KEY_NUM5 );
		waitFor( () -> game() != null && state() == 5 );
		return board();
	}
}
