/*
 * Abstract Canvas base that exposes full-screen switching and holds a shared static state and a
 * static worker thread, which DownloadTask clears.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenCanvas
    extends Canvas {
  public static int state;
  public static Thread worker;

  public void setFullScreenMode(boolean b) {
    super.setFullScreenMode(b);
  }

  public void paint(Graphics g) {
    paint(g);
  }

  public void keyPressed(int i) {
    keyPressed(i);
  }

  public void keyRepeated(int i) {
    keyRepeated(i);
  }
}
