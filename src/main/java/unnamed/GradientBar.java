/*
 * Paints a Label over a soft horizontal bar: seven one-pixel lines starting four pixels below the
 * item's top, each in its own color, drawn before super.paint so the text lands on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GradientBar extends Label {
   public GradientBar(String text) {
      super(text, 2, 1);
      super.textOffsetX = 2;
   }

   public final void paint(Graphics graphics) {
      int lineY = super.top + 4;
      graphics.setColor(16763755);
      // The insets shrink from 7 to 5 to 4 pixels on the left (one less on the right), rounding
      // the bar's upper corners.
      graphics.drawLine(7, lineY, super.screenWidth - 8, lineY);
      graphics.setColor(16765568);
      graphics.drawLine(5, lineY + 1, super.screenWidth - 6, lineY + 1);
      graphics.setColor(16767637);
      graphics.drawLine(5, lineY + 2, super.screenWidth - 6, lineY + 2);
      graphics.setColor(16769450);
      graphics.drawLine(4, lineY + 3, super.screenWidth - 5, lineY + 3);
      graphics.setColor(16771519);
      graphics.drawLine(4, lineY + 4, super.screenWidth - 5, lineY + 4);
      graphics.setColor(16773333);
      graphics.drawLine(4, lineY + 5, super.screenWidth - 5, lineY + 5);
      graphics.setColor(16775146);
      graphics.drawLine(4, lineY + 6, super.screenWidth - 5, lineY + 6);
      super.paint(graphics);
   }
}
