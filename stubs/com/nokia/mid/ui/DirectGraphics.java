// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the extended graphics type; the game calls none of its members.
package com.nokia.mid.ui;

/**
 * This interface declares no members, unlike Nokia's, which declares drawing methods.
 */
public interface DirectGraphics {
}
