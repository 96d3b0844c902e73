// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// a MIDP Canvas shown full screen, so the soft keys reach keyPressed.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands can be added here, unlike Nokia's FullCanvas, where addCommand throws
 * IllegalStateException.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
