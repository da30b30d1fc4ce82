import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

// The game's board and rules: the grid of bubbles, the aim and the loaded bubble, the level and
// the score.
// The grid is hexagonal: odd rows sit half a bubble to the right and hold one bubble fewer.
// A cell holds 0 when empty, the bubble's type 1..6, or the type negated while the bubble is
// marked to go (see stick and prepareFalling).

public final class Board
{
	// points for each removed bubble
	private static final int BUBBLE_POINTS = 10;
	// level pictures, taken in turn
	private static final int PICTURES = 3;
	
	public int level;
	// points of the game
	public int score;
	// bubbles on the board
	public int bubbles;
	// bubble types in play
	public int bubbleTypes;
	// the level's bonus, then the points the level has brought
	public int levelPoints;
	// bubbles removed in the game
	public int removedBubbles;
	public int rowCount;
	public int columnCount;
	
	// aim of the next shot in degrees: 90 is straight up, more turns left
	public int aim;
	// type of the loaded bubble, 0 while a shot flies
	public int loaded;
	
	int[][] grid = new int[0][0];
	private Image image;
	private Random random = new Random();
	
	public Board()
	{
		reset();
	}
	
	/**
	 * A new game: level and score back to the start.
	 */
	public void reset()
	{
		level = 0;
		score = 0;
		removedBubbles = 0;
		aim = 90;
	}
	
	/**
	 * Begins the next level: one more bubble type up to 6, a bigger bonus and the next picture.
	 */
	public void start()
	{
		level++;
		bubbleTypes = Math.min( level + 2, 6 );
		levelPoints = levelBonus();
		
		String name = "/level" + ( ( level - 1 ) % PICTURES + 1 ) + ".png";
		try
		{
			image = Image.createImage( name );
		}
		catch ( IOException e )
		{
			throw new RuntimeException( "missing picture " + name );
		}
	}
	
	private int levelBonus()
	{
		return 100 * level;
	}
	
	/**
	 * Makes the grid at this size and fills the level's rows with random bubbles: three rows more
	 * than the level, at most half the grid.
	 */
	public void setGridSize( int rows, int cols )
	{
		rowCount = rows;
		columnCount = cols;
		grid = new int[ rows ][ cols ];
		bubbles = 0;
		
		int filled = Math.min( level + 3, rows / 2 );
		for ( int r = 0; r < filled; r++ )
			for ( int c = 0; c < cols - r % 2; c++ )
			{
				grid[r][c] = 1 + random.nextInt( bubbleTypes );
				bubbles++;
			}
		loaded = nextBubble();
	}
	
	/**
	 * The cell's value; 0 outside the grid.
	 */
	public int getCell( int row, int column )
	{
		if ( row < 0 || column < 0 || row >= rowCount || column >= columnCount )
			return 0;
		return grid[row][column];
	}
	
	public Image getImage()
	{
		return image;
	}
	
	/**
	 * Turns the aim, a degree a pixel: a positive number to the left, a negative one to the right,
	 * no lower than 15 degrees over the sides.
	 */
	public void rotate( int pixels )
	{
		aim = Math.max( 15, Math.min( 165, aim + pixels ) );
	}
	
	public boolean canShoot()
	{
		return loaded > 0;
	}
	
	/**
	 * Takes the loaded bubble for a shot.
	 */
	public int shoot()
	{
		int type = loaded;
		loaded = 0;
		return type;
	}
	
	/**
	 * Puts the shot's bubble in the cell. If it makes a group of 3 or more of its type, the group
	 * is marked to go; else the turn ends and the next bubble is loaded.
	 */
	public void stick( int row, int column, int type )
	{
		grid[row][column] = type;
		bubbles++;
		if ( flood( row, column, type ) < 3 )
		{
			flood( row, column, -type );
			loaded = nextBubble();
		}
	}
	
	public boolean isLevelComplete()
	{
		return bubbles == 0;
	}
	
	// the marked group falls
	public boolean hasFallingBubbles()
	{
		return hasMarked();
	}
	
	// the bubbles left hanging pop
	public boolean hasPoppedBubbles()
	{
		return hasMarked();
	}
	
	/**
	 * Frees the marked cells, with their points, then marks every bubble no longer joined to the
	 * top row. Clearing the board adds the level's bonus to the score. When none is left marked,
	 * the turn ends and the next bubble is loaded.
	 */
	public void prepareFalling()
	{
		for ( int r = 0; r < rowCount; r++ )
			for ( int c = 0; c < columnCount; c++ )
				if ( grid[r][c] < 0 )
				{
					grid[r][c] = 0;
					bubbles--;
					removedBubbles++;
					score += BUBBLE_POINTS;
					levelPoints += BUBBLE_POINTS;
				}
				// marked for now: the flood below unmarks those joined to the top
				else
					grid[r][c] = - grid[r][c];
		
		for ( int c = 0; c < columnCount; c++ )
			flood( 0, c, 0 );
		
		if ( bubbles == 0 )
			score += levelBonus();
		if ( ! hasMarked() )
			loaded = nextBubble();
	}
	
	private boolean hasMarked()
	{
		for ( int r = 0; r < rowCount; r++ )
			for ( int c = 0; c < columnCount; c++ )
				if ( grid[r][c] < 0 )
					return true;
		return false;
	}
	
	/**
	 * Negates the cells joined to (row, column) that hold type, or any marked cell when type is 0,
	 * and answers how many.
	 */
	private int flood( int row, int column, int type )
	{
		// neighbours: the same row, then the rows above and below, whose columns shift with the
		// row's parity
		int[] rowSteps = { 0, 0, -1, -1, 1, 1 };
		int[] columnSteps = { -1, 1, -1, 0, -1, 0 };
		int[] stack = new int[ rowCount * columnCount ];
		int top = 0;
		int count = 0;
		
		if ( matches( row, column, type ) )
		{
			grid[row][column] = - grid[row][column];
			stack[ top++ ] = row * columnCount + column;
		}
		while ( top > 0 )
		{
			int cell = stack[ --top ];
			int r = cell / columnCount;
			int c = cell % columnCount;
			count++;
			for ( int i = 0; i < 6; i++ )
			{
				int nr = r + rowSteps[i];
				int nc = c + columnSteps[i] + ( rowSteps[i] != 0 ? r % 2 : 0 );
				if ( matches( nr, nc, type ) )
				{
					grid[nr][nc] = - grid[nr][nc];
					stack[ top++ ] = nr * columnCount + nc;
				}
			}
		}
		return count;
	}
	
	private boolean matches( int row, int column, int type )
	{
		int cell = getCell( row, column );
		return type == 0 ? cell < 0 : cell == type;
	}
	
	/**
	 * A type still on the board, each bubble with the same chance; any type in play when the board
	 * is empty.
	 */
	private int nextBubble()
	{
		int count = 0;
		for ( int r = 0; r < rowCount; r++ )
			for ( int c = 0; c < columnCount; c++ )
				if ( grid[r][c] > 0 )
					count++;
		
		if ( count == 0 )
			return 1 + random.nextInt( bubbleTypes );
		
		int n = random.nextInt( count );
		for ( int r = 0; r < rowCount; r++ )
			for ( int c = 0; c < columnCount; c++ )
				if ( grid[r][c] > 0 && n-- == 0 )
					return grid[r][c];
		return 0;
	}
}
