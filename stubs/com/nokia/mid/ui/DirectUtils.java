// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// hands back a DirectGraphics for a Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

	private DirectUtils() {
	}

	/**
	 * The graphics argument is ignored, unlike Nokia's version, which returns a DirectGraphics
	 * drawing into it.
	 */
	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		return new DirectGraphics() {
		};
	}
}
