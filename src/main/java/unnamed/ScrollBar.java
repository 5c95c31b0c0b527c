/*
 * Draws a vertical scroll bar as four one-pixel shaded columns, with a darker thumb over them
 * whose position is offset/total of the track and whose length is the share of the content that is
 * visible.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar {
   private int x;
   private int y;
   private int length;
   private int total;

   public ScrollBar(int x, int y, int length, int total) {
      this.x = x; 
      this.y = y; 

      // drawLine includes both end points, so the track spans length + 2 pixels.
      this.length = length + 1;

      this.total = total;
   }

   public final void drawProgress(Graphics g, int offset) {
      g.setColor(0x84a4c4);
      g.drawLine(x, y, x, y + length);
      g.setColor(0x9fbcd8);
      g.drawLine(x+1, y, x+1, y + length);
      g.setColor(0xc4dbf2);
      g.drawLine(x+2, y, x+2, y + length);
      g.setColor(0xe7f7ff);
      g.drawLine(x+3, y, x+3, y + length);

      // Percentages are computed in integer steps. For example, a view of 200 (length 201), total
      // 500 and offset 150 give k 30 and l 40, so the thumb starts at y + 60 and is 80 pixels
      // long. A thumb that computes to 0 is drawn 2 pixels long, and one longer than the track is
      // cut to the track.
      int k = (offset*100)/total;
      int l = ((length-1)*100)/total;
      int motionBarY = y + Math.max(1, (k * length)/100) ;
      int progress = (l * length)/100;

      if (progress == 0) progress = 2;
      else if (progress > length) progress = length;

      g.setColor(0xc4c4ff);
      g.drawLine(x, motionBarY-1, x, motionBarY-1+progress+1);
      g.setColor(0x7072ff);
      g.drawLine(x+1, motionBarY-1, x+1, motionBarY-1+progress+1);
      g.setColor(0x3e3ef6);
      g.drawLine(x+2, motionBarY-1, x+2, motionBarY-1+progress+1);
      g.setColor(0x1111d9);
      g.drawLine(x+3, motionBarY-1, x+3, motionBarY-1+progress+1);
   }
}
