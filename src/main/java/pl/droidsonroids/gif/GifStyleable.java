/*
 * Groups index constants for two styleable views; each constant gives its attribute's position in
 * the matching id array.
 */
package pl.droidsonroids.gif;

final public class GifStyleable {
	public static final int GifTextureView_gifSource  = 0;
	public static final int GifTextureView_isOpaque  = 1;
	/**
	 * Indices restart at zero for the separate GifView array.
	 */
	public static final int GifView_freezesAnimation = 0;
	public static final int GifView_loopCount = 1;

	// Attribute resource ids, indexed by the constants above
	public static final int[] GifTextureView = {
		2130968902, 2130968940
	};
	public static final int[] GifView = {
			2130968899, 2130969053
	};
}
