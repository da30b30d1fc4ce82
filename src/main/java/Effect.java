import javax.microedition.lcdui.Graphics;

// A sprite or animation that the game canvas draws into its offscreen buffer on every paint.

public abstract class Effect
{
	// game state the canvas takes when the effect ends; -1 for none
	public int nextState;
	
	// frame time in ms
	protected int time;
	
	protected BubbleCanvas canvas;
	
	protected Effect( int time, int nextState, BubbleCanvas canvas )
	{
		this.time = time;
		this.nextState = nextState;
		this.canvas = canvas;
	}
	
	public int getTime()
	{
		return time;
	}
	
	/**
	 * Draws one frame; force tells that the screen under the effect was just drawn anew.
	 * Answers false when the effect has ended.
	 */
	public abstract boolean draw( Graphics g, boolean force );
}
