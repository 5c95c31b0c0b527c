/*
 * Plays a sound file from /res/ through the Siemens media API, creating and starting a new Player
 * for each call and ignoring media and I/O failures.
 */
package unnamed;

import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;

import java.io.IOException;

public final class SiemensSoundPlayer {
  String fileName;
  
  public SiemensSoundPlayer(String fileName) {
    this.fileName = fileName;
  }
  
  public final void play() {
    try {
      Player p = Manager.createPlayer("/res/" + fileName);
      p.start();
    }
    catch (MediaException me) {
    }
    catch (IOException ioe) {
    }
  }
}
