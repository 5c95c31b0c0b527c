package unnamed;

final class RepaintThread extends Thread {
   private final int delay;
   private final TvCanvas owner;

   public RepaintThread(TvCanvas owner) {
      this.owner = owner;
      this.delay = 1200;
   }

   public final void run() {
      // Loops only while the owner's clockRunning flag stays set; clearing it ends the thread
      // after the current sleep.
      while(this.owner.clockRunning) {
         cycle: {
            // Refreshes only when no full repaint is pending, the clock panel is shown and at least
            // one bit of mask 2244 is set in the state.
            if(!this.owner.repaintPending && this.owner.showClock && (TvCanvas.getScreenMode(this.owner) & 2244) > 0) {
               if(TvCanvas.getScreen(this.owner) != null) {
                  TvCanvas.getScreen(this.owner).toggleBlink();
               }

               // repaint only the status strip at the bottom of the screen
               if(TvCanvas.getFullCanvas() != null) {
                  TvCanvas.getFullCanvas()
                          .repaint(0, TvCanvas.screenHeight -
                                  (TvCanvas.font.getHeight() + 3), TvCanvas.screenWidth, TvCanvas.screenHeight);
               } else {
                  this.owner
                          .repaint(0, TvCanvas.screenHeight -
                                  (TvCanvas.font.getHeight() + 3), TvCanvas.screenWidth, TvCanvas.screenHeight);
               }

               try {
                  long start = System.currentTimeMillis();
                  long elapsed;
                  // Start is read just before, so elapsed is about zero and the sleep is close to
                  // the full 1200 ms delay.
                  if((elapsed = System.currentTimeMillis() - start) < this.delay) {
                     this.sleep(this.delay - elapsed);
                  }
                  break cycle;
               } catch (InterruptedException e) {
                  break cycle;
               }
            }

            // Idle poll every 4 seconds when the refresh conditions do not hold.
            try {
               this.sleep(4000L);
            } catch (InterruptedException e) {
               ;
            }
         }
      }

   }
}
