package unnamed;

import java.util.TimerTask;

final class ClockTask extends TimerTask {
   private final MultiTapInput owner;

   public ClockTask(MultiTapInput owner, MultiTapInput other) {
      this.owner = owner;
   }

   /**
    * One-shot task: it commits the pending state, repaints at once and then cancels its own timer.
    */
   public final void run() {
      this.owner.currentColor();
      this.owner.getState().isEmpty();
      BaseItem.engine.repaint();
      BaseItem.engine.serviceRepaints();
      this.owner.cancelTimer();
   }
}
