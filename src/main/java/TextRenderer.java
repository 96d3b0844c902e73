import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text in one small font, in the colour of a style. Callers pass anchor 20 for
 * text centred on x and 0 for text whose left edge is x.
 */
final class TextRenderer {

	/* styles */
	static final int NORMAL = 0;
	static final int SELECTED = 1;
	static final int HIGHLIGHT = 2;
	/* the game's HUD */
	static final int HUD = 3;

	/* text colour of each style */
	private static final int[] colours = { 0x000000, 0xFFFFFF, 0xC00000, 0xFFFF00 };

	private static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	static void drawText(Graphics g, String text, int x, int y, int anchor, int style) {
		g.setFont(textFont);
		// The style must be 0..3, since any other value indexes past the colour table.
		g.setColor(colours[style]);
		// Every anchor other than 20 draws left-aligned. All text hangs from its top edge.
		g.drawString(text, x, y, Graphics.TOP | (anchor == 20 ? Graphics.HCENTER : Graphics.LEFT));
	}
}
