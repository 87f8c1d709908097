package hk.alvanor.printer.image;

/**
 * How DitherTask renders an image in black and white.
 */
public final class DitherMode {
	/** The plain black/white threshold. */
	public static final int THRESHOLD = 0;
	/** Rylander's ordered 4x4 pattern. */
	public static final int PATTERN_4X4 = 1;
	/** The ordered 5x5 dithering pattern. */
	public static final int PATTERN_5X5 = 2;
	/** Circles of the cell's darkness. */
	public static final int HALFTONE = 3;
	public static final int ERROR_DIFFUSION = 4;
}
