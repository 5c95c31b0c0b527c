/*
 * Timer callback that commits the owner's multi-tap input, moves its state right, repaints the
 * engine immediately, then cancels the owner's timer.
 */
package unnamed;

import java.util.TimerTask;

final class CommitTask extends TimerTask {
   private final MultiTapInput owner;

   public CommitTask(MultiTapInput owner, MultiTapInput other) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.commit();
      this.owner.getState().moveRight();
      BaseItem.engine.repaint();
      BaseItem.engine.serviceRepaints();
      this.owner.cancelTimer();
   }
}
