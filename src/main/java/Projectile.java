import javax.microedition.lcdui.Graphics;

// Bubbles in motion, as one of three effects: the shot, the marked group falling off the board,
// and the hanging bubbles popping. Positions are in board coordinates, each the top left corner
// of a bubble.

public final class Projectile
		extends Effect
{
	private static final int SHOT = 0;
	private static final int FALL = 1;
	private static final int POP = 2;
	// frames of the pop
	private static final int POP_FRAMES = 4;
	// the shot moves a bubble per frame, in steps of a quarter bubble
	private static final int SHOT_STEPS = 4;
	
	private int kind;
	private Board board;
	private int diameter;
	private int boardLeft;
	private int boardTop;
	private int boardWidth;
	private int boardHeight;
	
	// the bubbles and where they were drawn last
	private int count;
	private int[] xs;
	private int[] ys;
	private int[] types;
	
	// the shot's position and step
	private double shotX;
	private double shotY;
	private double stepX;
	private double stepY;
	// the cell the shot stuck in
	int row;
	int column;
	
	// falling speed and its gain per frame; frames played
	private int speed;
	private int gravity;
	private int frame;
	
	public Projectile( int time, int nextState, BubbleCanvas canvas )
	{
		super( time, nextState, canvas );
	}
	
	private void setBoard( int kind, int diameter, int boardLeft, int boardTop, int boardWidth, int boardHeight, Board board )
	{
		this.kind = kind;
		this.diameter = diameter;
		this.boardLeft = boardLeft;
		this.boardTop = boardTop;
		this.boardWidth = boardWidth;
		this.boardHeight = boardHeight;
		this.board = board;
		frame = 0;
	}
	
	/**
	 * Shoots the loaded bubble from (x, y) along the board's aim.
	 */
	public void launch( int x, int y, int diameter, int boardLeft, int boardTop, int boardWidth, int boardHeight, Board board )
	{
		setBoard( SHOT, diameter, boardLeft, boardTop, boardWidth, boardHeight, board );
		count = 1;
		xs = new int[] { x };
		ys = new int[] { y };
		types = new int[] { board.shoot() };
		shotX = x;
		shotY = y;
		double angle = Math.toRadians( board.aim );
		stepX = Math.cos( angle ) * diameter / SHOT_STEPS;
		stepY = - Math.sin( angle ) * diameter / SHOT_STEPS;
	}
	
	/**
	 * Drops the marked bubbles, faster by gravity pixels each frame, until they leave the board.
	 */
	public void launchFalling( int gravity, int diameter, int boardLeft, int boardTop, int boardWidth, int boardHeight, Board board )
	{
		setBoard( FALL, diameter, boardLeft, boardTop, boardWidth, boardHeight, board );
		this.gravity = gravity;
		speed = 0;
		takeMarked();
	}
	
	/**
	 * Pops the marked bubbles: each shrinks away in its cell.
	 */
	public void launchPop( int diameter, int boardLeft, int boardTop, int boardWidth, int boardHeight, Board board )
	{
		setBoard( POP, diameter, boardLeft, boardTop, boardWidth, boardHeight, board );
		takeMarked();
	}
	
	// the bubbles that the board has marked to go
	private void takeMarked()
	{
		int cells = board.rowCount * board.columnCount;
		xs = new int[ cells ];
		ys = new int[ cells ];
		types = new int[ cells ];
		count = 0;
		for ( int r = 0; r < board.rowCount; r++ )
			for ( int c = 0; c < board.columnCount; c++ )
				if ( board.getCell( r, c ) < 0 )
				{
					xs[ count ] = cellX( r, c );
					ys[ count ] = r * diameter;
					types[ count ] = - board.getCell( r, c );
					count++;
				}
	}
	
	private int cellX( int r, int c )
	{
		return ( r % 2 ) * diameter / 2 + c * diameter;
	}
	
	public boolean draw( Graphics g, boolean force )
	{
		// take the bubbles off their last places
		for ( int i = 0; i < count; i++ )
			restore( g, xs[i], ys[i] );
		
		boolean playing;
		if ( kind == SHOT )
			playing = ! fly();
		else if ( kind == FALL )
		{
			playing = false;
			for ( int i = 0; i < count; i++ )
			{
				ys[i] += speed;
				playing |= ys[i] < boardHeight;
			}
			speed += gravity;
		}
		else
			playing = ++frame < POP_FRAMES;
		
		if ( ! playing )
		{
			if ( kind == SHOT )
			{
				clip( g, cellX( row, column ), row * diameter );
				canvas.drawCell( g, row, column );
			}
			return false;
		}
		
		int size = diameter - frame * diameter / POP_FRAMES;
		for ( int i = 0; i < count; i++ )
		{
			clip( g, xs[i], ys[i] );
			BubbleCanvas.drawBubble( g, types[i], boardLeft + xs[i] + ( diameter - size ) / 2, boardTop + ys[i] + ( diameter - size ) / 2, size );
		}
		return true;
	}
	
	/**
	 * Moves the shot one frame on, bouncing off the sides. Answers true when it has stuck at the
	 * top or beside a bubble, in the nearest free cell, which the board then holds.
	 */
	boolean fly()
	{
		int right = boardWidth - diameter;
		for ( int i = 0; i < SHOT_STEPS; i++ )
		{
			shotX += stepX;
			shotY += stepY;
			if ( shotX < 0 || shotX > right )
			{
				shotX = shotX < 0 ? - shotX : 2 * right - shotX;
				stepX = - stepX;
			}
			xs[0] = (int)shotX;
			ys[0] = (int)shotY;
			
			if ( shotY <= 0 || touchesBubble() )
			{
				stickInNearestCell();
				return true;
			}
		}
		return false;
	}
	
	// squared distance from the shot's centre to the centre of a cell
	private double distance( int r, int c )
	{
		double dx = shotX - cellX( r, c );
		double dy = shotY - r * diameter;
		return dx * dx + dy * dy;
	}
	
	private boolean touchesBubble()
	{
		int r0 = (int)( shotY + diameter / 2 ) / diameter;
		int c0 = (int)( shotX + diameter / 2 ) / diameter;
		for ( int r = r0 - 1; r <= r0 + 1; r++ )
			for ( int c = c0 - 1; c <= c0 + 1; c++ )
				if ( board.getCell( r, c ) != 0 && distance( r, c ) < diameter * diameter )
					return true;
		return false;
	}
	
	private void stickInNearestCell()
	{
		double nearest = -1;
		for ( int r = 0; r < board.rowCount; r++ )
			for ( int c = 0; c < board.columnCount - r % 2; c++ )
				if ( board.getCell( r, c ) == 0 && ( nearest < 0 || distance( r, c ) < nearest ) )
				{
					nearest = distance( r, c );
					row = r;
					column = c;
				}
		board.stick( row, column, types[0] );
	}
	
	// clips to a bubble's place, within the board
	private void clip( Graphics g, int x, int y )
	{
		g.setClip( boardLeft, boardTop, boardWidth, boardHeight );
		g.clipRect( boardLeft + x, boardTop + y, diameter, diameter );
	}
	
	// draws the board as it stands over a bubble's place
	private void restore( Graphics g, int x, int y )
	{
		clip( g, x, y );
		canvas.drawBoardArea( g );
		for ( int r = y / diameter - 1; r <= y / diameter + 1; r++ )
			for ( int c = x / diameter - 1; c <= x / diameter + 1; c++ )
				canvas.drawCell( g, r, c );
	}
}
