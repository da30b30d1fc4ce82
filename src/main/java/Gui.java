import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Full screen canvas that draws the menu screens built by ApplicationMenu: a title, then a list
// of items, or a page of text with one item under it. Fire passes the selected item's action to
// ApplicationMenu.dispatchAction.

public final class Gui
		extends Canvas
{
	// title of the screen shown now
	public String currentTitle;
	
	// items of the screen: labels and the action codes they pass
	String[] labels;
	int[] actions;
	int itemCount;
	int selected;
	
	// page of text (null on a menu), its line ends from wrapText and the first line shown
	String text;
	int[] steps;
	int scroll;
	// text lines that fit above the item
	int visibleLines;
	
	private Font titleFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE );
	private Font itemFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
	private Font textFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	
	public Gui()
	{
		setFullScreenMode( true );
	}
	
	/**
	 * Starts a new screen under this title, with no items and no text.
	 */
	public void setTitle( String title )
	{
		currentTitle = title;
		itemCount = 0;
		selected = 0;
		text = null;
		scroll = 0;
		repaint();
	}
	
	/**
	 * Makes room for this many items.
	 */
	public void setMenuSize( int size )
	{
		labels = new String[ size ];
		actions = new int[ size ];
	}
	
	public void addItem( String label, int action )
	{
		labels[ itemCount ] = label;
		actions[ itemCount ] = action;
		itemCount++;
		repaint();
	}
	
	/**
	 * A page of text wrapped to the screen's width, with one item under it.
	 */
	public void showText( String text, String backLabel, int action )
	{
		setMenuSize( 1 );
		addItem( backLabel, action );
		this.text = text;
		steps = TextRenderer.wrapText( textFont, text, getWidth() - 10 );
		visibleLines = ( getHeight() - itemHeight() - textTop() ) / textFont.getHeight();
	}
	
	private int itemHeight()
	{
		return itemFont.getHeight() + 4;
	}
	
	// where the text or the items start, under the title
	private int textTop()
	{
		return titleFont.getHeight() + 10;
	}
	
	protected void keyPressed( int keyCode )
	{
		int gameAction = getGameAction( keyCode );
		
		if ( keyCode == KEY_NUM2 || gameAction == UP )
			move( -1 );
		else if ( keyCode == KEY_NUM8 || gameAction == DOWN )
			move( 1 );
		else if ( ( keyCode == KEY_NUM5 || gameAction == FIRE ) && itemCount > 0 )
			ApplicationMenu.dispatchAction( actions[ selected ] );
	}
	
	// scrolls a page of text by a line, or moves the selection round the items
	private void move( int delta )
	{
		if ( text != null )
		{
			scroll += delta;
			if ( scroll > steps[0] - visibleLines )
				scroll = steps[0] - visibleLines;
			if ( scroll < 0 )
				scroll = 0;
		}
		else if ( itemCount > 0 )
			selected = ( selected + delta + itemCount ) % itemCount;
		repaint();
	}
	
	protected void paint( Graphics g )
	{
		int width = getWidth();
		int height = getHeight();
		int itemHeight = itemHeight();
		
		g.setClip( 0, 0, width, height );
		g.setColor( 0x000033 );
		g.fillRect( 0, 0, width, height );
		
		TextRenderer.drawText( g, titleFont, currentTitle, width / 2, 4, Graphics.TOP | Graphics.HCENTER, 0xffff00, 0 );
		int y = textTop();
		
		if ( text != null )
		{
			// the text runs down to the item, which stays at the bottom
			for ( int i = scroll + 1; i <= steps[0] && i <= scroll + visibleLines; i++ )
			{
				TextRenderer.drawText( g, textFont, TextRenderer.lineText( text, steps, i ), 5, y, Graphics.TOP | Graphics.LEFT, 0xffffff, 0 );
				y += textFont.getHeight();
			}
			y = height - itemHeight;
		}
		
		for ( int i = 0; i < itemCount; i++ )
		{
			if ( i == selected )
			{
				g.setColor( 0x3355cc );
				g.fillRect( 10, y, width - 20, itemHeight );
			}
			TextRenderer.drawText( g, itemFont, labels[i], width / 2, y + 2, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0 );
			y += itemHeight;
		}
	}
}
