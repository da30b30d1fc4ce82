import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

// Game canvas.
// This class handles the following tasks:
//   - Manages resources (board, font, ...)
//   - Responds to changes in environment size
//   - Performs animations and game state transitions
//   - Draws background, bubbles, effects, and text

public final class BubbleCanvas
		extends GameCanvas
		implements Runnable
{
	// board instance used in the game
	private static Board board;
	
	// the thread that runs the game
	private Thread loopThread;
	// if false the loop thread terminates
	private volatile boolean running;
	
	// time of when the last frame was drawn
	private long lastFrameTime;
	
	// the previous state is used to detect state changes and
	// take the necessary actions
	private int prevState;
	
	// number entered on keyboard
	private int userInput = 0;
	// envirionment size
	private int width;
	private int height;
	// height of the status bar
	private int statusBarHeight;
	// top and left padding; also size of the board area
	private static int boardTop;
	private static int boardLeft;
	private static int boardWidth;
	private static int boardHeight;
	// number of rows and columns in the level
	private static int rows;
	private static int cols;
	// bubble diameter
	private static int diameter;
	// number of pixels to scroll the board on each keypress
	private int scrollPixels;
	// image coordinates and size visible on screen
	// only applicable if image is larger than screen
	private int imageX;
	private int imageY;
	private int clipX;
	private int clipY;
	
	// sprites handled by the canvas
	private StatusBar statusBar;
	private Projectile projectile;
	private Cannon cannon;
	
	private Font[] fonts;
	
	// set of visual effects currently playing
	// cannon, status bar and projectiles are all fx
	private Effect[] effects;
	
	// game states
	private static final int GAME_NOT_INITIALIZED = 1;
	private static final int LEVEL_STARTING = 3;
	private static final int GAME_PLAYING = 5;
	private static final int GAME_SHOOTING = 6;
	private static final int GAME_DROPPING = 7;
	private static final int GAME_POPPING = 8;
	private static final int GAME_RELOADING = 9;
	private static final int LEVEL_COMPLETED = 10;
	private static final int SELECT_LEVEL = 11;
	private static final int LEVEL_FAILED = 12;
	// current state
	private int state;
	// time current state was entered
	private long stateTime;
	// other counter or value stored as state is playing	
	private long countdown;
	private long lastDrawTime;
	
	// drawing could be posponed if no changes have occurred
	private boolean needsRedraw;
	
	// constructor
	public BubbleCanvas()
	{
		// don't suppress key events
		super( false );
		
		// initialize
		setFullScreenMode( true );
		// The board is static, so building a new canvas drops any board left by an earlier
		// instance.
		board = null;			
		lastFrameTime = 0;
		
		// create the fonts
		fonts = new Font[3];
		fonts[0] = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD,
				Font.SIZE_LARGE );
		fonts[1] = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM );
		fonts[2] = Font.getFont(
				Font.FACE_PROPORTIONAL,
				Font.STYLE_PLAIN,
				Font.SIZE_SMALL );
		
		// set state (used internally to show feedback
		// to user: level intro, level completed etc)
		state = GAME_NOT_INITIALIZED;
		
		// The effects array must exist before the thread starts, because the first pass of run
		// calls clearEffects.
		this.initEffects();
		this.prevState = 0;
		this.projectile = new Projectile( 40, GAME_SHOOTING, this );
		this.cannon = new Cannon( 40, this );
		this.statusBar = new StatusBar( 1, 0xff00, fonts[1], 0x333333, this );
		
		// start loop thread
		this.startThread();
	}
	
	/**
	 * A thread starts only in GAME_NOT_INITIALIZED. That first pass builds the board, moves to
	 * LEVEL_STARTING and clears running, so the thread ends after one loop.
	 */
	private void startThread()
	{
		if ( state == GAME_NOT_INITIALIZED )
		{
			running = true;
			loopThread = new Thread(this);
			loopThread.setPriority(Thread.MIN_PRIORITY);
			loopThread.start();
		}
	}
	
	public void activate()
	{
		if (state == GAME_NOT_INITIALIZED)
		{
			try
			{
				// Waits for the setup thread so the board exists before the canvas is shown and
				// painted.
				loopThread.join();
			}
			catch (InterruptedException ignore) { }
		}
		
		// switch to the game display
		Display.getDisplay(BubblesMidlet.midlet).setCurrent(this);
		
		if (running)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException ignore) { }
		}
		
		// start the loop thread
		if (!running)
		{
			// The setup thread has ended by now, so a new loop thread starts. It runs until stop
			// clears running.
			running = true;
			
			loopThread = new Thread(this);
			loopThread.start();			
		}
		
		needsRedraw = true;
		repaint();
	}
	
	public void stop()
	{
		// if thread running
		if (running)
		{
			// stop the execution
			running = false;
			try
			{
				// The join makes stop return only after run has left its loop.
				loopThread.join();
			}
			catch(InterruptedException e)
			{
			}
			
		}
	}

	private void updateSize()
	{
		// store environment size
		width = getWidth();
		height = getHeight();
	}
	
	// responsible for calculating and positioning all the playing field
	// available and playing field size and positions on the screen
	private void layoutBoard()
	{
		// status bar
		statusBarHeight = 2 
							+ fonts[1].getHeight() + 1;
		// resize and position (no need to worry about changes in textHeight)
		statusBar.setBounds(5, 2, width - 5, statusBarHeight - 2);
		
		// initialy calculate board size so the entire screen may be used
		boardTop = statusBarHeight;
		boardLeft = 0;
		boardWidth = width;
		boardHeight = height - boardTop;
		
		// calculate max cell size to fit in field
		int diameterH = boardWidth / 8;
		// The diameter is the smaller of width/8 and boardHeight/9, capped at 15 px. On a 240x320
		// screen with a 16 px medium font: status bar 19, board 240x301, 30 vs 33 gives 30, capped
		// to 15, so 16 columns and 20 rows.
		int diameterV = boardHeight / 9;
		diameter = diameterH;
		if ( diameter > diameterV )
			diameter = diameterV;
		// keep the diameter in defined limits
		if ( diameter > 15 )
			diameter = 15;			
		
		// calculate number of rows and columns in level
		cols = boardWidth / diameter;
		rows = boardHeight / diameter;
		
		// calculate new board size and positioning
		// so that the entire board fits on the screen
		boardWidth = diameter * cols;
		// The board shrinks to whole cells and is centred horizontally. 16 columns of 15 px on 240
		// px leave a left margin of 0.
		boardHeight = diameter * rows;
		
		// The board must already exist: the cannon is given it and the background image comes from
		// it.
		boardLeft = ( width - boardWidth ) / 2;
		
		// launch position
		cannon.init(
				boardLeft + boardWidth / 2,
				boardTop + boardHeight,
				diameter,
				board );
		
		// now calculate background
		Image image = board.getImage();
			
		// horizontal adjustment
		imageX = ( width - image.getWidth() ) / 2;
		// A background larger than the screen is cropped around its centre. A 300 px wide image on
		// 240 px gives imageX -30, so clipX is 30 and the image is drawn at x -30.
		if ( imageX >= 0 )	// center the picture
			clipX = 0;
		else				// crop picture dimension
		{
			clipX = - imageX;
			imageX = 0;
		}
			
		imageY = ( height - image.getHeight() ) / 2;
		if ( imageY >= 0 )	// center the picture
			clipY = 0;
		else				// crop picture dimension
		{
			clipY = - imageY;
			imageY = 0;
		}
	}
	
	// key repeated handler
    public void keyRepeated( int keyCode )
    {
		// Repeats act only while playing, so a held key cannot skip the intro, result or game-over
		// screens.
		if ( state == BubbleCanvas.GAME_PLAYING )
		{
			handleKey( keyCode, true );
		}
	}
    
    // key pressed handler
    public void keyPressed(int keyCode)
    {
    	handleKey( keyCode, false );
    }

    private void handleKey( int keyCode, boolean repeated )
    {
		int gameAction;
		
		// Digits, * and # stay raw key codes, and other keys go through getGameAction. The MIDP
		// game action constants are small numbers that do not overlap these key codes, so one
		// switch can test both.
		if ((keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) &&
				keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR)
		{
			gameAction = getGameAction(keyCode);
		}
		else
		{
			gameAction = keyCode;
			// Keeps the last four digits typed: 139 followed by 7 gives 1397, then 5 gives 3975.
			// paint shows the screen size while the value is 1397.
			userInput = (userInput % 1000) * 10 + (keyCode - Canvas.KEY_NUM0);
		}
		
		// * and # open the game menu in every state and skip the repaint below.
		if ( gameAction == Canvas.KEY_POUND || gameAction == Canvas.KEY_STAR )
			ApplicationMenu.showGameMenu();
		else
		{
		switch ( state )
		{
			case GAME_PLAYING:
				switch (gameAction )
				{
	       			case LEFT:
	       			case Canvas.KEY_NUM4:
	        		case Canvas.RIGHT:
					case Canvas.KEY_NUM6:
						if ( repeated )
						{
							// Holding a key speeds up rotation: 2 px on the press, then 6, 10, 14
							// and 15 px on repeats.
							scrollPixels += 4;
							if ( scrollPixels > 15 )
								scrollPixels = 15;
						}
						else
							scrollPixels = 2;
						
						if ( gameAction == Canvas.LEFT || gameAction == Canvas.KEY_NUM4 )
							board.rotate( scrollPixels );
						else
							board.rotate( - scrollPixels );
						cannon.reset();
						break;
					case Canvas.FIRE:
					case Canvas.KEY_NUM5:
						if ( board.canShoot() )
						{
							projectile.launch(
									boardWidth / 2 - diameter / 2,
									boardHeight - diameter / 2,
									diameter,
									boardLeft, boardTop,
									boardWidth, boardHeight,
									board );
							addEffect( projectile, false );
						}
						break;
					case Canvas.KEY_NUM1:
						needsRedraw = true;
						break;
				}
				break;
			case SELECT_LEVEL:
				switch ( gameAction )
				{
					case Canvas.KEY_NUM5:
					case Canvas.FIRE:
						state = LEVEL_STARTING;
						break;
				}
				break;
			// Any other key on the game-over screen returns to the menu GUI.
			case LEVEL_FAILED:
				BubblesMidlet.midlet.ActivateGui();
				break;
		}
		
		if ( needsRedraw )
			repaint();
		}
    }
	
	public void beginPlay()
	{
		// In both excluded states the loop thread is about to set up the board itself, so nothing
		// is reset here.
		if (state != GAME_NOT_INITIALIZED && state != LEVEL_STARTING)
		{
			// restart the board
			resetBoard();
			state = LEVEL_STARTING;
		}
	}
	
	private void resetBoard()
	{
		if ( board == null )
			board = new Board();
		else
			board.reset();

		updateSize();
		board.start();
	}

	// thread loop
	public void run()
	{
		boolean init = false;
		// vars used to take actions
		// only when game state changes
		boolean redraw = false;
		int saveState = 0;
		
        while ( running )
        {
			// set redraw flag
			long time = System.currentTimeMillis();
			// The loop notices a state change on its next pass. saveState keeps the state just
			// left, and all effects are dropped so each state re-adds the sprites it needs.
			if ( prevState != state ) {
				saveState = prevState;
				prevState = state;
				stateTime = time;
				redraw = true;
				clearEffects();
			} else
				redraw = false;
			
			switch ( state )
			{
				// Runs only in the setup thread. Clearing running ends that thread after this
				// pass, and activate starts the real loop.
				case GAME_NOT_INITIALIZED:
					resetBoard();
					state = LEVEL_STARTING;
					running = false;
					break;
				case LEVEL_STARTING:
					if ( redraw )
					{
						layoutBoard();
						board.setGridSize( rows, cols );
						countdown = 10;
						lastDrawTime = time;
						needsRedraw = true;
					} else {
						// A tick happens more than 300 ms after the last intro paint, because
						// drawLevelIntro resets lastDrawTime. The 11 steps from 10 to -1 therefore
						// take at least 3.3 s before play starts.
						if ( countdown >= 0 )
						{
							// 300 ms elapsed?
							if ( time - lastDrawTime > 300 ) {
								needsRedraw = true;
								countdown--;
							}
						}
						if ( countdown < 0 )
						{
							needsRedraw = false;
							state = GAME_PLAYING;
						}
					}
					break;
				case GAME_PLAYING:
					if ( redraw )
					{
						activateSprites();
						// are we returning on here?
						if ( saveState == GAME_SHOOTING || saveState == GAME_DROPPING ||
							 saveState == GAME_POPPING || saveState == GAME_RELOADING )
						{
							// After a shot and its animations, a cleared level takes priority.
							// Otherwise the level fails only if bubbles reach the cannon area.
							if ( board.isLevelComplete() )
								enterLevelComplete();
							else
								if ( collidesWithBoard() )
									state = LEVEL_FAILED;
						} else
							needsRedraw = true;
					}
					break;
				case GAME_SHOOTING:
					if ( redraw )
					{
						activateSprites();
						
						// possible events on the board:
						//		1. bubbles popping
						//		2. dangling bubbles falling
						if ( board.hasFallingBubbles() )
							spawnFallingBubbles();
						else
							state = GAME_PLAYING;
					}
					break;
				case GAME_DROPPING:
					// wait for dropping bubbles to be recognized
					// as free cells on the board
					if ( redraw ) {
						board.prepareFalling();
						state = GAME_POPPING;
					}
					break;
				case GAME_POPPING:
					// pop the bubbles
					if ( redraw )
					{
						activateSprites();
						// possible events on the board:
						//		1. bubbles popping
						//		2. dangling bubbles falling
						if ( board.hasPoppedBubbles() )
							spawnPopAnimation();
						else
							state = GAME_PLAYING;
					}
					break;
				case GAME_RELOADING:
					if ( redraw )
					{
						// dangling bubbles now prepared
						// for falling animation
						board.prepareFalling();
						state = GAME_PLAYING;
					}
					break;
				case LEVEL_COMPLETED:
					if ( redraw )
					{
						// draw level completed screen
						needsRedraw = true;
						init = false;
					} else {
						// board.start runs once, on the first pass after entering; init is reset
						// on each entry. After 4 s the continue prompt follows.
						if ( init == false )
						{
							board.start();
							init = true;
						}
						// wait for a few seconds
						if ( time - stateTime > 4000 )
							state = SELECT_LEVEL;
					}
					break;
				case SELECT_LEVEL:
					// wait for the user to press OK button
					if ( redraw )
						needsRedraw = true;
					break;
				case LEVEL_FAILED:
					// wait for the user to press OK button
					if ( redraw )
						needsRedraw = true;
					break;
			}
			
			// draw to offscreen image
			if ( needsRedraw || hasEffects() )
				repaint();
			
			// After a state change the loop goes round again without sleeping, so the new state is
			// handled at once.
			if ( running && prevState == state )
			{
				// sleep 
				long delay;
				
				time = System.currentTimeMillis() - lastFrameTime;
				if ( ! hasEffects() )
				{
					// Without effects the loop aims for 40 ms per frame but sleeps at least 20 ms:
					// 15 ms of work gives 25 ms, and 30 ms gives 20.
					delay = 40 - time;
					
					if ( delay < 20 )
						delay = 20;
				} else {
					// With effects it sleeps until the soonest effect time, minus the time already
					// spent, and never less than 0.
					delay = nextEffectTime() - time;
					if ( delay < 0 )
						delay = 0;
				}
				
				try
				{
					Thread.sleep( delay );
				}
				catch (InterruptedException ignore) { }
			}
			
			lastFrameTime = System.currentTimeMillis();
        }
    }
	
	/**
	 * Re-adds the cannon and status bar after clearEffects. The cannon takes the last free slot,
	 * so it is drawn after the other effects.
	 */
	private void activateSprites()
	{
		if ( ! containsEffect( cannon ) )
			addEffect( cannon, true );
		if ( ! containsEffect( statusBar ) )
			addEffect( statusBar, false );
	}
	
	private void spawnFallingBubbles()
	{
		// add a new sprite for the falling bubbles
		Projectile fx = new Projectile( 40, GAME_DROPPING, this );

		fx.launchFalling( 5, diameter, boardLeft, boardTop, boardWidth, boardHeight, board );
		addEffect( fx, false );
	}
	
	private void spawnPopAnimation()
	{
		// add a new "pop" sprite
		Projectile fx = new Projectile( 40, GAME_RELOADING, this );

		fx.launchPop( diameter, boardLeft, boardTop, boardWidth, boardHeight, board );
		addEffect( fx, false );
	}
	
	private void clearScreen( Graphics g )
	{
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, width, height );
	}
	
	private void drawBackground( Graphics g )
	{
		// draw background
		g.drawImage( board.getImage(), imageX - clipX, imageY - clipY, Graphics.TOP | Graphics.LEFT );
	}
	
	private void drawLevelIntro( Graphics g )
	{
		g.setClip( 0, 0, width, height );
		// The stripe colour runs from 0x000022 at countdown 10 to 0x0000cc at countdown 0.
		clearScreen( g );
		// set color based on remaining time,
		// from dark to light blue
		g.setColor( 0x0000dd - 0x000011 * (int)( countdown + 1 ) );
		// Each 10 px band is countdown/10 of the width. Even bands grow from the left and odd
		// bands from the right.
		int w = (int)countdown * width / 10;
		for ( int i = 0; i < height; i += 10 )
			g.fillRect( ( ( i / 10 ) % 2 ) * ( width - w ), i, w, 10 );
		
		drawMessage( g, false, StatusText.formatLevel( board.level ), StatusText.formatStartIn( countdown ), StatusText.formatBubbles( board.bubbles ),
				  StatusText.formatBubbleTypes( board.bubbleTypes ), StatusText.formatLevelBonus( board.levelPoints ) ); 
		
		// This timestamp paces the countdown in run.
		lastDrawTime = System.currentTimeMillis();
	}
	
	/**
	 * Needs a board to exist.
	 */
	public static String getStatusText() {
		return StatusText.formatStatus( board.score, board.bubbles );
	}
	
	// this method is called by other sprites
	// to draw the board area in specific
	// state it is before a grid is drawn (e.g.
	// to show bubbles dropping)
	public void drawBoardArea( Graphics g )
	{
		g.setColor( 0 );
		g.fillRect( boardLeft, boardTop, boardWidth, boardHeight );
		
		drawBackground( g );
	}
	
	private void drawGrid( Graphics g )
	{
		clearScreen( g );
		
		// draw statusbar
		g.setColor( 0x333333 );
		g.fillRect( 0, 0, width, statusBarHeight );
		
		g.setClip( boardLeft, boardTop, boardWidth, boardHeight );
		
		// draw board
		drawBoardArea( g );

		// now draw actual grid
		int rows = board.rowCount;
		int cols = board.columnCount;

		for ( int r = 0; r < rows; r++ )
		{
			boolean rowHasBubbles = false;
			// odd rows are shifted by half a bubble and hold one bubble less
			int startX = boardLeft + ( r % 2 ) * diameter / 2;
			int rowCells = cols - r % 2;

			for ( int c = 0; c < rowCells; c++ )
			{
				int color = board.getCell( r, c );
				if ( color > 0 )
				{
					drawBubbleAt( g, color, startX + c * diameter, boardTop + r * diameter );
					rowHasBubbles = true;
				}
			}

			// Stops at the first row with no bubbles, so rows below it are not drawn.
			if ( ! rowHasBubbles )
				r = rows;
		}
	}
	
	public void drawCell( Graphics g, int row, int column )
	{
		// Uses the same bounds as drawGrid: odd rows hold one cell fewer, and out-of-range cells
		// are ignored.
		if ( row < 0 || column < 0 || row >= board.rowCount || column >= board.columnCount - row % 2)
			return;
		
		int color = board.getCell( row, column );
		if ( color  > 0 )
			drawBubbleAt(
					g,
					color,
					boardLeft + ( row % 2 ) * diameter / 2 + column * diameter,
					boardTop + row * diameter
				);
	}
	
	public void drawBubbleAt( Graphics g, int bubbleType, int bubbleX, int bubbleY )
	{
		drawBubble( g, bubbleType, bubbleX, bubbleY, diameter );
	}
	
	/**
	 * An unknown type keeps colour 0.
	 */
	public static void drawBubble( Graphics g, int bubbleType, int bubbleX, int bubbleY, int diameter  )
	{
		int color = 0;
		
		switch ( bubbleType )
		{
			case 1:
				color = 0xff0000;
				break;
			case 2:
				color = 0x00ff00;
				break;
			case 3:
				color = 0x0000ff;
				break;
			case 4:
				color = 0x00ffff;
				break;
			case 5:
				color = 0xffff00;
				break;
			case 6:
				color = 0xff00ff;
				break;
		}
		
		// 80% and white
		int startColor = 0xffffff;
		// Each channel is scaled to 48/60, that is 80%, and masked to its own byte, so 0xff0000
		// becomes 0xcc0000. Even for red the product stays below 2^31.
		int endColor = ( ( ( color & 0x0000ff ) * 48 / 60 ) & 0x0000ff )
							+ ( ( ( color & 0x00ff00 ) * 48 / 60 ) & 0x00ff00 )
							+ ( ( ( color & 0xff0000 ) * 48 / 60 ) & 0xff0000 );
		int radius = diameter / 2;

		// how much should color change for each additional pixel
		int i = radius;
		for ( int colorDiff = TextRenderer.blend( startColor, endColor, radius );
					i > 0;
					i-- )
		{
			int c = startColor + colorDiff * i;
			g.setColor( c );
			// Circles go from the full radius down to 1, each shifted right by 4/3 and down by 2/3
			// of the shrink, so inner circles sit toward the lower right.
			g.fillArc( bubbleX + ( ( radius - i ) * 4 / 3 ), bubbleY + ( ( radius - i ) * 2 / 3 ), i * 2, i * 2, 0, 360 );
		}
	}
	
	private void enterLevelComplete()
	{
		state = LEVEL_COMPLETED;
	}
	
	private void drawLevelComplete( Graphics g )
	{
		drawMessage( g, true, "Well done!", StatusText.formatLevelCompleted( board.level ), StatusText.formatTotalBubbles( board.removedBubbles ),
				StatusText.formatLevelPoints( board.levelPoints ), StatusText.formatTotalPoints( board.score ));
	}

	/**
	 * measureFont sizes the title and text1 each on their own, with the other slots empty. The
	 * last three lines share one font, which is never the large one.
	 */
	private void drawMessage( Graphics g, boolean forceBackground, String title, String text1, String text2, String text3, String text4 )
	{		
		String[] msg = new String[ 3 ];
		Font font = fonts[0];
		int x = width / 2;
		int y = 0;
		int h = 0;			

		if ( forceBackground )
		{
			clearScreen( g );
			g.setClip( 0, 0, width, height );
			drawBackground( g );
		}

		msg[0] = title;
		msg[1] = "";
		msg[2] = "";
		
		font = TextRenderer.measureFont( msg, fonts, width );
		
		y = 5;
		TextRenderer.drawText( g, font, msg[0], x, y, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0 );			
		y += font.getHeight() + 5;
		
		msg[0] = text1;
		font = TextRenderer.measureFont( msg, fonts, width );
		TextRenderer.drawText( g, font, msg[0], x, y, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0 );			
		y += font.getHeight() + 5;
		
		msg[0] = text2;
		msg[1] = text3;
		msg[2] = text4;
		font = TextRenderer.measureFont( msg, fonts, width );
		if ( font == fonts[0] )
			font = fonts[1];
			
		h = font.getHeight();
		int dy = h / 2;
		// fit all this in
		int yy = ( height - msg.length * h - dy * ( msg.length - 1 ) ) / 2;
		if ( yy > y )
			y = yy;

		for ( int i = 0; i < msg.length; ++i )
		{
			if ( i < 2 )
				TextRenderer.drawText( g, font, msg[i], x, y, Graphics.TOP | Graphics.HCENTER, 0xff5555, 0 );
			else
				TextRenderer.drawText( g, font, msg[i], x, y, Graphics.TOP | Graphics.HCENTER, 0xff0000, 0 );
			y += h + dy;
		}
	}
	
	private void drawGameOver( Graphics g )
	{
		drawMessage( g, true, "Game Over", StatusText.formatLevelNotCompleted( board.level ), StatusText.formatRemovedBubbles( board.removedBubbles ),
				StatusText.formatRemaining( board.bubbles ), StatusText.formatTotalPoints( board.score ));
	}
	
	
	private void drawContinuePrompt( Graphics g )
	{
		clearScreen( g );
		g.setClip( 0, 0, width, height );
		
		drawBackground( g );
		
		int posX = 10, posY = height - 5 ;
		String msg = "Press 5 to continue!";
		// steps[0] is used as the line count. Lines stack upward so the last one ends 5 px above
		// the bottom.
		int[] steps = TextRenderer.wrapText( fonts[1], msg, width - posX * 2 );
		int lineHeight = fonts[1].getHeight();
		for ( int i = 1; i <= steps[0]; ++i )
			TextRenderer.drawText( g, fonts[1], TextRenderer.lineText( msg, steps, i ), posX, posY - ( steps[0] - i ) * lineHeight,
					Graphics.BOTTOM | Graphics.LEFT, 0xff00, 0 );
	}
		
	public void paint( Graphics canvasGraphics )
	{
		// Nothing is drawn until the setup pass has built the board.
		if ( state == GAME_NOT_INITIALIZED )
			return;

		if ( this.width != getWidth() || this.height != getHeight() )
		{
			updateSize();
			layoutBoard();
			needsRedraw = true;
		}
		
		Image offscreenBuffer = BubblesMidlet.midlet.GetOffscreenBuffer( this.width, this.height );

		// The offscreen buffer keeps the last frame. It is redrawn only when needed or while
		// effects play, and copied to the screen on every paint.
		if ( needsRedraw || hasEffects() ) {
			// let the sprites handle the painting to this offscreen buffer
			Graphics offscreenGraphics = offscreenBuffer.getGraphics();
			boolean force = needsRedraw;
			if ( needsRedraw ) {
				// draw the main screen
				switch( state ) {
					case LEVEL_STARTING:
						drawLevelIntro( offscreenGraphics );
						break;
					case GAME_PLAYING:
					case GAME_SHOOTING:
					case GAME_DROPPING:
					case GAME_POPPING:
					case GAME_RELOADING:
						drawGrid( offscreenGraphics );
						break;
					case LEVEL_COMPLETED:
						drawLevelComplete( offscreenGraphics );
						break;
					case SELECT_LEVEL:
						drawContinuePrompt( offscreenGraphics );
						break;
					case LEVEL_FAILED:
						drawGameOver( offscreenGraphics );
						break;
				}
				needsRedraw = false;
			}

			updateEffects( offscreenGraphics, force );
		
		}
		
		// draw the offscreen buffer
		canvasGraphics.drawImage( offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
		if ( userInput == 1397 ) { 
			canvasGraphics.setClip(0,0,width,height);
			TextRenderer.drawText( canvasGraphics, fonts[1], "" + width + " x " + height, 10, 10, Graphics.TOP | Graphics.LEFT, 0xff00, 0 );
		}
	}

	/**
	 * Checks rows from the cannon top to the board bottom, capped at the last row. In each row it
	 * checks the columns under the cannon's edges, with the odd-row half-cell shift.
	 */
	private boolean collidesWithBoard()
	{
		// check to see if the cannon collides with any active bubbles on the board

		// calculate first and last rows on the board to check for collision
		// the bubble (in cannon) could collide only from the lowest to the highest row within
		// cannon height
		int startY = cannon.getY() - boardTop;
		int rowStart = startY / diameter;
		int rowEnd = boardHeight / diameter;

		if ( rowEnd >= board.rowCount )
			rowEnd = board.rowCount - 1;

		int left = cannon.getLeft() - boardLeft;
		int right = cannon.getRight() - boardLeft;

		int c_max, c_min;
		for ( int r = rowStart; r <= rowEnd; r++ )
		{
			c_min = ( left - ( r % 2 ) * diameter / 2 ) / diameter;
			c_max = ( right - ( r % 2 ) * diameter / 2 ) / diameter;

			for ( int c = c_min; c <= c_max; c++ )
				if ( board.getCell( r, c ) != 0 )
					return true;
		}

		return false;
	}
	
	private void initEffects()
	{
		// Ten slots; addEffect drops an effect when all are taken.
		effects = new Effect[10];
		clearEffects();
	}
	
	// paint ends effects in updateEffects while the loop thread clears them, so the two take turns
	private synchronized void clearEffects()
	{
		for ( int i = 0; i < effects.length; i++ )
			effects[ i ] = null;
	}
	
	private boolean hasEffects()
	{
		for ( int i = 0; i < effects.length; i++ )
			if ( effects[ i ] != null )
				return true;
		return false;
	}
	
	private boolean containsEffect( Effect fx )
	{
		for ( int i = 0; i < effects.length; i++ )
			if ( effects[i] == fx )
				return true;
		return false;
	}
	
	private long nextEffectTime()
	{
		// Stays -1 when there are no effects; run calls this only when hasEffects is true.
		long time = -1;
		for ( int i = 0; i < effects.length; i++ )
			if ( effects[i] != null && ( time == -1 || effects[i].getTime() < time ) )
				time = effects[i].getTime();
		
		return time;
	}
	
	/**
	 * Takes the first free slot from the start, or from the end when inverted. Slot order is draw
	 * order.
	 */
	private void addEffect( Effect fx, boolean inverted )
	{
		int i = 0,
			step = 1;
		
		if ( inverted )
		{
			i = effects.length - 1;
			step = -1;
		}
		for ( ; i > -1 && i < effects.length; i += step )
		{
			if ( effects[i] == null )
			{
				// found empty slot
				effects[i] = fx;
				break;
			}
		}
	}
	
	private synchronized void updateEffects( Graphics g, boolean force )
	{
		for ( int i = 0; i < effects.length; i++ )
			if ( effects[i] != null )
				if ( ! effects[i].draw( g, force ) )
				{
					// An effect ends when draw returns false. Its nextState, unless -1, becomes
					// the game state; this is how the shooting and animation states move on.
					if ( effects[i].nextState != -1 )
						state = effects[i].nextState;
					effects[i] = null;
				}
	}
}
