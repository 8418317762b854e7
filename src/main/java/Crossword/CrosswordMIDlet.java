/*
 * Boots the crossword app. One MenuCanvas is built at construction, and each startApp call fetches
 * the Display if it is still unset and shows that canvas.
 */
package Crossword;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MenuCanvas;

public class CrosswordMIDlet extends MIDlet {
    private MenuCanvas menu = null;
    private Display display = null;

    public CrosswordMIDlet() {
        menu = new MenuCanvas(this);
    }

    public void startApp() throws MIDletStateChangeException
    {
        // The Display is fetched only on the first start. setScreen and getDisplay depend on
        // startApp having run, because display is null until then.
        if (display == null)
            display = Display.getDisplay(this);
        setScreen(menu);
    }

    public void pauseApp() { }
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException { }

    public final void setScreen(Displayable d)
    {
        display.setCurrent(d);
    }

    public Display getDisplay()
    {
        return display;
    }
}
