/*
 * A focusable labelled check box. paint draws an 11-pixel square at x 5 on the row top, a focus
 * frame when focused, a tick three pixels thick when checked, then the marquee label. handleKey
 * toggles the state on the select key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBox extends MarqueeLabel
{
  public boolean checked;

  public CheckBox(String label, boolean checked)
  {
    super(label, 1, 0);
    this.checked = checked;
    this.focusable = true;
  }

  public final void paint(Graphics g) {
    g.setColor(60, 60, 60);
    g.drawRect(5, this.top, 11, 11);
    if (isFocused()) {
      drawFrame(g, 5, this.top, 11, 11);
    }
    if (checked)
    {
      g.setColor(33, 161, 33);
      g.drawLine(7, this.top + 5, 9, this.top + 7);
      g.drawLine(7, this.top + 6, 9, this.top + 8);
      g.drawLine(7, this.top + 7, 9, this.top + 9);
      g.drawLine(10, this.top + 6, 14, this.top + 2);
      g.drawLine(10, this.top + 7, 14, this.top + 3);
      g.drawLine(10, this.top + 8, 14, this.top + 4);
    }
    super.drawMarquee(g, 0);
  }

  /**
   * Other keys return false so the caller can handle them.
   */
  public final boolean handleKey(int keyCode) {
    if (keyCode == this.selectKey) {
      this.checked = (!this.checked);
      return true;
    }
    return false;
  }
}
