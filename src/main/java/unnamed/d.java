/*
 * Full-screen canvas that forwards paint and key events to a delegate chosen from
 * ScreenCanvas.state: a new SplashCanvas for 0, the TvCanvas singleton for 1, and none otherwise.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

// Looked up by name in SplashCanvas.createCanvas
public class d extends FullCanvas {
	private ScreenCanvas delegate;

	public d() {
		if (ScreenCanvas.state == 0) {
			delegate = new SplashCanvas(getHeight(), getWidth());
		} else if (ScreenCanvas.state == 1) {
			delegate = TvCanvas.getInstance();
		}
	}

	public void paint(Graphics g) {
		delegate.paint(g);
	}

	public void keyPressed(int keyCode) {
		delegate.keyPressed(keyCode);
	}

	public void keyRepeated(int keyCode) {
		delegate.keyRepeated(keyCode);
	}

}
