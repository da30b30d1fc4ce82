import javax.microedition.lcdui.Graphics;

// The cannon at the bottom centre of the board: a barrel along the board's aim and the loaded
// bubble at its foot.

public final class Cannon
		extends Effect
{
	private Board board;
	
	// foot of the barrel (screen coordinates) and bubble size
	private int x;
	private int y;
	private int diameter;
	
	// end of the barrel
	private int barrelX;
	private int barrelY;
	
	public Cannon( int time, BubbleCanvas canvas )
	{
		super( time, -1, canvas );
	}
	
	/**
	 * x is the board's centre and y its bottom edge.
	 */
	public void init( int x, int y, int diameter, Board board )
	{
		this.x = x;
		this.y = y;
		this.diameter = diameter;
		this.board = board;
		reset();
	}
	
	// the cannon takes a box of 4 by 2 bubbles over its foot
	public int getY()
	{
		return y - 2 * diameter;
	}
	
	public int getLeft()
	{
		return x - 2 * diameter;
	}
	
	public int getRight()
	{
		return x + 2 * diameter;
	}
	
	/**
	 * Points the barrel along the board's aim.
	 */
	public void reset()
	{
		double angle = Math.toRadians( board.aim );
		barrelX = x + (int)( Math.cos( angle ) * 2 * diameter );
		barrelY = y - (int)( Math.sin( angle ) * 2 * diameter );
	}
	
	// drawn anew on every frame, over the other effects that cross its box
	public boolean draw( Graphics g, boolean force )
	{
		g.setClip( getLeft(), getY(), 4 * diameter, 2 * diameter );
		canvas.drawBoardArea( g );
		
		g.setColor( 0xcccccc );
		for ( int i = -1; i <= 1; i++ )
			g.drawLine( x + i, y, barrelX + i, barrelY );
		if ( board.loaded > 0 )
			BubbleCanvas.drawBubble( g, board.loaded, x - diameter / 2, y - diameter / 2, diameter );
		return true;
	}
}
