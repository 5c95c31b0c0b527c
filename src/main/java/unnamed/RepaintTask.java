/*
 * Timer task that requests an engine repaint and advances the owner's scrollX by 2 on each run.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
  private final MarqueeLabel owner; 
  public RepaintTask(MarqueeLabel owner)
  {
    this.owner = owner;
  }
  public final void run()
  {
    BaseItem.engine.repaint();
    owner.scrollX += 2;
  }
}
