import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The bar over the board with the score and the number of bubbles left.

public final class StatusBar
		extends Effect
{
	private int color;
	private int background;
	private Font font;
	
	private int x;
	private int y;
	private int width;
	private int height;
	
	// the text on screen now
	private String shown;
	
	// the bar needs a frame only once in that many seconds: its text changes with the game
	// state, and each change repaints
	public StatusBar( int seconds, int color, Font font, int background, BubbleCanvas canvas )
	{
		super( seconds * 1000, -1, canvas );
		this.color = color;
		this.font = font;
		this.background = background;
	}
	
	public void setBounds( int x, int y, int width, int height )
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public boolean draw( Graphics g, boolean force )
	{
		String text = BubbleCanvas.getStatusText();
		
		if ( force || ! text.equals( shown ) )
		{
			g.setClip( x, y, width, height );
			g.setColor( background );
			g.fillRect( x, y, width, height );
			TextRenderer.drawText( g, font, text, x, y, Graphics.TOP | Graphics.LEFT, color, 0 );
			shown = text;
		}
		return true;
	}
}
