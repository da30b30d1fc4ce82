import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text and colour helpers shared by the game canvas and the menu GUI.

public final class TextRenderer
{
	/**
	 * The fonts run from large to small: the first one in which every line fits the width is
	 * taken, else the last.
	 */
	public static Font measureFont( String[] lines, Font[] fonts, int width )
	{
		for ( int f = 0; f < fonts.length - 1; f++ )
		{
			boolean fits = true;
			for ( int i = 0; i < lines.length; i++ )
				if ( fonts[f].stringWidth( lines[i] ) > width )
					fits = false;
			if ( fits )
				return fonts[f];
		}
		return fonts[ fonts.length - 1 ];
	}
	
	/**
	 * Draws the text in color over a copy of it in shadowColor, one pixel down and to the right.
	 */
	public static void drawText( Graphics g, Font font, String text, int x, int y, int anchor, int color, int shadowColor )
	{
		g.setFont( font );
		g.setColor( shadowColor );
		g.drawString( text, x + 1, y + 1, anchor );
		g.setColor( color );
		g.drawString( text, x, y, anchor );
	}
	
	/**
	 * Breaks the text at spaces and at '\n' into lines no wider than width (a word wider than
	 * that stands alone on its line). steps[0] is the number of lines and steps[i] the index
	 * where line i ends; the space or '\n' there belongs to no line.
	 */
	public static int[] wrapText( Font font, String text, int width )
	{
		int length = text.length();
		int[] steps = new int[ length + 2 ];
		int start = 0;
		
		do
		{
			int end = start;
			int i = start;
			// add word after word while the line fits
			while ( i < length && text.charAt( i ) != '\n' )
			{
				i++;
				if ( i == length || text.charAt( i ) == ' ' || text.charAt( i ) == '\n' )
				{
					if ( end > start && font.substringWidth( text, start, i - start ) > width )
						break;
					end = i;
				}
			}
			steps[ ++steps[0] ] = end;
			start = end + 1;
		}
		while ( start <= length );
		
		return steps;
	}
	
	/**
	 * Line i of a text broken by wrapText, counted from 1.
	 */
	public static String lineText( String text, int[] steps, int i )
	{
		int start = ( i > 1 ) ? steps[ i - 1 ] + 1 : 0;
		return text.substring( start, steps[i] );
	}
	
	/**
	 * The step per channel, packed in one int, so that startColor + step * i runs from startColor
	 * (i = 0) to endColor (i = steps). Each channel's step is rounded toward zero, so no channel
	 * overshoots and borrows from its neighbour.
	 */
	public static int blend( int startColor, int endColor, int steps )
	{
		int step = 0;
		for ( int shift = 16; shift >= 0; shift -= 8 )
		{
			int from = ( startColor >> shift ) & 0xff;
			int to = ( endColor >> shift ) & 0xff;
			step += ( ( to - from ) / steps ) << shift;
		}
		return step;
	}
}
