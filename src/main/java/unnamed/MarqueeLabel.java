/*
 * Draws a text row that, while focused, scrolls left by scrollX and uses a Timer with RepaintTask
 * to schedule its own repaints. Once the end of the text fits within the screen, scrollX goes back
 * to 0 and scrolling stops until the item loses focus. Losing focus cancels the timer and draws
 * the text unscrolled.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class MarqueeLabel extends BaseItem {
   private   String  text;
              
   // scroll related variables
   private Timer     scrollTimer = null;
   protected int     scrollX = 0;
   private boolean   scrollDone = false;

   public MarqueeLabel(String text, int lineHeight, int padding) {
      setHeightMode(1);
      this.text = text;
      this.padding = 0;
   }

   public final void drawMarquee(Graphics g, int offset) {
      boolean stop = false;

      // vertical space in which the text will be vertically centered
      int x = 18;
      int y = top + itemHeight / 2 - lineHeight / 2;
      // Drawing starts at x 18, and the area from there to the right of the row is cleared in the
      // list background colour before the text is drawn.
      int width = textWidth(text);

      //---[ clear the drawing area ]---//
      g.setClip(x, top, screenWidth, itemHeight);
      g.setColor(0xf3f7fd);
      g.fillRect(x, top, screenWidth, itemHeight);         
       
      g.setColor(0);

      if (isFocused() && !scrollDone) {
         drawTextAt(g, text, x - scrollX, y);
         // Stops when the text's right end is within 5 pixels of the screen edge. For example,
         // with a width of 300 on a 240 screen, scrollX must reach at least 83.
         if (width + x - scrollX <= screenWidth - 5) {
            stop = true;
            scrollX = 0;
         }

         if (scrollTimer == null) {
            scrollTimer = new Timer();
         }

         // The repaint comes 1500 ms later at the start position, 300 ms between scroll steps and
         // 1700 ms after the last step; scrollX itself is not advanced in this method.
         scrollTimer.schedule(new RepaintTask(this), 
            stop ? 1700 : ((scrollX == 0) ? 1500 : 300));

         if (stop) scrollDone = true;
      }
      else {
         if (scrollTimer != null) {
            scrollTimer.cancel();
            scrollTimer = null;
         }

         scrollX = 0;
         scrollDone = false;
         drawTextAt(g, text, x, y);            
      }
      g.setClip(0, 0, screenWidth, screenHeight);      
   }
}
