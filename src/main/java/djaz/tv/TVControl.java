/*
 * Starts the application. It picks a device profile code from the MIDP profile or from which
 * vendor classes load, then shows a splash canvas. It stores the profile and the MIDlet instance
 * in statics, runs the loader thread to completion and then opens the start screen. Profile and
 * instance are assigned before the worker is started.
 */
package djaz.tv;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SplashCanvas;
import unnamed.TvCanvas;

public class TVControl extends MIDlet {

    public static TVControl instance;

    public void startApp() {
        int type = 0;
        // Codes are 4 for a MIDP-2.0 profile, then 3, 2 or 1 for the first vendor class that
        // loads, else 0. The first match wins.
        if(System.getProperty("microedition.profiles").indexOf("MIDP-2.0") > -1) { type = 4;}
            else if(isClassAvailable("motorola.game.BackgroundMusic")) { type = 3; }
                else if(isClassAvailable("siemens.mp.media.Player")) { type = 2; }
                    else if(isClassAvailable("nokia.mid.ui.DirectUtils")) { type = 1; }
                        else { type = 0;}
        // Profile 1 gets its canvas from the factory method; every other profile uses the plain
        // constructor.
        if(type == 1) Display.getDisplay(this).setCurrent(SplashCanvas.createCanvas());
                else Display.getDisplay(this).setCurrent(new SplashCanvas(0, 0));
        SplashCanvas.profile = (short)type;
        instance = this;
        // startApp blocks, yielding, until the loader thread finishes, so showStartScreen runs only
        // after loading is done.
        SplashCanvas.worker.start();
        while(SplashCanvas.worker.isAlive()) Thread.yield();
        TvCanvas.getInstance().showStartScreen();
    }

    private boolean isClassAvailable(String className) {
        boolean isAvailable;
        try {
            // Callers pass names without the leading "com." part, which is added here. Any
            // Throwable, not only ClassNotFoundException, counts as the class being absent.
            Class.forName("com." + className);
            isAvailable = true;
        } catch(Throwable t) {
            isAvailable = false;
        }
        return isAvailable;
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
