// String formatting of the status text

public final class StatusText {
	/**
	 * Builds the single line that the game canvas returns as its status text, for example score
	 * 120 and 7 bubbles give "Score: 120 Bubbles: 7".
	 */
	public static String formatStatus( int score, int bubbles ) {
		return "Score: " + score + " Bubbles: " + bubbles; 
	}

	public static String formatLevel( int level ) {
		return "Level " + level; 
	}

	/**
	 * The offset is the intro countdown, which is a long.
	 */
	public static String formatStartIn( long offset ) {
		return "Start in " + offset; 
	}

	public static String formatBubbles( int bubbles ) {
		return "Bubbles: " + bubbles; 
	}

	public static String formatBubbleTypes( int types ) {
		return "Bubble types: " + types; 
	}

	public static String formatLevelBonus( int bonus ) {
		return "Level bonus: " + bonus; 
	}

	/**
	 * The level is taken as a long, so an int level from the board widens without a cast.
	 */
	public static String formatLevelCompleted( long level ) {
		return "Level " + level + " Completed!!!"; 
	}

	public static String formatTotalBubbles( int total ) {
		return "Total bubbles: " + total; 
	}

	public static String formatLevelPoints( int points ) {
		return "Level points: " + points; 
	}

	public static String formatTotalPoints( int points ) {
		return "Total points: " + points; 
	}

	public static String formatLevelNotCompleted( long level ) {
		return "Level " + level + " not completed"; 
	}

	public static String formatRemovedBubbles( int removed ) {
		return "Removed bubbles: " + removed; 
	}

	public static String formatRemaining( int remaining ) {
		return "Remaining: " + remaining; 
	}
}
