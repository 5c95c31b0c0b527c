// Stand-in for the Nokia UI API's full-screen canvas (a vendor API of Nokia phones, not served by
// any registry). It is a plain Canvas; unnamed.d, its only user, runs only on MIDP 1.0 Nokia phones.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Here it is a normal Canvas, unlike Nokia's, which takes the full screen.
 */
public abstract class FullCanvas extends Canvas {
}
