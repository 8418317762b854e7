/*
 * Full-screen entry canvas that shows a centred logo with three highlight images until the first
 * key press, then a NavMenu, and swaps in a full-screen ScrollText for instructions or about text.
 * The focus flags of menu and dialog decide what is painted and which one gets key presses and
 * releases. One PuzzleCanvas is created on the first startLevel call and kept, and later calls
 * only replace its CrosswordBoard. Resume, restart and password screens use that game, so they
 * need startLevel to have run first, and screen changes go through the midlet.
 */
package unnamed;

import Crossword.CrosswordMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main entry screen for application. Shows the logo first, and then moves to the
 * game menu.
 */
public final class MenuCanvas extends Canvas {

    /* Main Crossword Interface */

    private PuzzleCanvas game;

    /* Menu Elements */

    private NavMenu menu;
    /**
     * A single ScrollText is reused for both instructions and about text, with only its title and
     * text swapped.
     */
    private ScrollText dialog;

    /* Images */

    private Image logoImage;
    /**
     * Highlights drawn over the logo at fixed pixel offsets; they are released once the logo is
     * dismissed.
     */
    private Image nImage;
    private Image tImage;
    private Image sImage;

    /* Application Settings */

    private boolean showingLogo;

    public boolean running = true;
    private final CrosswordMIDlet midlet;

    public MenuCanvas(CrosswordMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The menu is a band starting one third down and half the screen tall; on a 240x320 screen
        // that is y=106 with height 160.
        menu = new NavMenu(this,0, getHeight()/3,getWidth(),getHeight()/2);
        menu.highlightColor = GameSettings.getThemeColor(0);
        menu.backgroundColor = GameSettings.getThemeColor(0);
        menu.textColor = GameSettings.getThemeColor(4);
        menu.selectedTextColor = GameSettings.getThemeColor(4);
        dialog = new ScrollText(this,"", "",0,0,getWidth(),getHeight(), 1);
        dialog.backgroundColor = GameSettings.getThemeColor(0);
        dialog.textColor = GameSettings.getThemeColor(4);
        showingLogo = true;

        // Load logo and highlights.
        try {
            // A missing logo leaves null, and paint then skips the logo and all highlights.
            logoImage = Image.createImage("/res/240x320/Logo.png");
        } catch (IOException e) {
            logoImage = null;
        }
        // If any of the three fails to load, all three are set to null, including ones that did
        // load.
        try {
            nImage = Image.createImage("/res/240x320/N.png");
            tImage = Image.createImage("/res/240x320/T.png");
            sImage = Image.createImage("/res/240x320/S.png");
        } catch (IOException e) {
            nImage = null;
            tImage = null;
            sImage = null;

        }

    }

    public final void sizeChanged(int w, int h) {
        // Rebuilds the menu and dialog for the new size. The logo and showingLogo are kept; each
        // new one takes the focus and the dialog its text from the one it replaces, which is then
        // unfocused so that its thread ends.
        NavMenu oldMenu = menu;
        ScrollText oldDialog = dialog;
        menu = new NavMenu(this,0, getHeight()/3,getWidth(),getHeight()/2);
        menu.highlightColor = GameSettings.getThemeColor(0);
        menu.backgroundColor = GameSettings.getThemeColor(0);
        menu.textColor = GameSettings.getThemeColor(4);
        menu.selectedTextColor = GameSettings.getThemeColor(4);
        menu.setFocused(oldMenu.focused);
        oldMenu.focused = false;
        dialog = new ScrollText(this,oldDialog.title, oldDialog.text,0,0,getWidth(),getHeight(), 1);
        dialog.backgroundColor = GameSettings.getThemeColor(0);
        dialog.textColor = GameSettings.getThemeColor(4);
        dialog.setFocused(oldDialog.focused);
        oldDialog.focused = false;
    }

    //--------------------------------------------------------------------------------------

    public final void paint(Graphics g) {

        // Paint background to graphics context.
        g.setColor(0xffffff);
        // The background is always white, whatever the colour theme.
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw logo and highlights, if loaded.
        if (logoImage != null) {
            // Centres the logo; a 200-pixel-wide logo on a 240-pixel screen gives x=20, and a
            // negative value when the logo is larger.
            int x = (getWidth() - logoImage.getWidth())/2;
            int y = (getHeight() - logoImage.getHeight())/2;
            g.drawImage(logoImage, x,y, Graphics.TOP | Graphics.LEFT);
            if (nImage != null) g.drawImage(nImage, x+5,y+27, Graphics.TOP | Graphics.LEFT);
            if (tImage != null) g.drawImage(tImage, x+36,y+137, Graphics.TOP | Graphics.LEFT);
            if (sImage != null) g.drawImage(sImage, x+0,y+279, Graphics.TOP | Graphics.LEFT);
        }

        // Draw menu and dialog.
        if (menu.focused) {
            menu.paint(g);
        }
        if (dialog.focused) {
            dialog.paint(g);
        }

        return;
    }

    //--------------------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        // The menu is checked before the dialog and the logo, so the first key while the logo
        // shows only dismisses it and is not passed to the menu.
        if (menu.focused) {
            menu.handleKey(keyCode);
        } else if (dialog.focused) {
            dialog.handleKey(keyCode);
            if (dialog.closeRequested == 1) {
                menu.setFocused(true);
            }
        } else if (showingLogo) {
            menu.setFocused(true);
            showingLogo = false;
            // logoImage is kept because paint still draws it behind the menu.
            nImage = null;
            tImage = null;
            sImage = null;
        }

        return;
    }

    //--------------------------------------------------------------------------------------

    public final void keyReleased(int keyCode) {
        if (menu.focused) {
            menu.stopScroll();
        } else if (dialog.focused) {
            dialog.stopScroll();
        }

        return;
    }

    //--------------------------------------------------------------------------------------

    public final void startLevel(int startLevel) {
        if (game == null) {
            game = new PuzzleCanvas(midlet, this,startLevel);
        } else {
            // A different level replaces the board, which loads that level's saved game if
            // present. The same level only resets idle timers, keeping letters on screen.
            if (startLevel != game.board.levelIndex) {
                game.board = new CrosswordBoard(game,startLevel);
                game.startPuzzle();
            } else {
                game.resetIdleTimers();
            }
        }
    }

    public final void resumeGame() {
        // Needs startLevel to have run; game stays null until then.
        game.resetIdleTimers();
        midlet.setScreen(game);
    }

    public final void quit() {
        midlet.notifyDestroyed();
    }

    public final void showPassword() {
        PasswordCanvas viewer = new PasswordCanvas(midlet,game,this);
        midlet.setScreen(viewer);
    }

    public final void restartLevel() {
        game.board.clearAnswers();
        game.startPuzzle();
        game.resetIdleTimers();
        midlet.setScreen(game);
    }

    public final void showInstructions() {
        // The menu is unfocused first, so keyPressed routes keys to the dialog.
        menu.setFocused(false);
        dialog.title = GameSettings.getLabel(3);
        dialog.setText(GameSettings.getLabel(23));
        dialog.setFocused(true);
        repaint(0,0,getWidth(),getHeight());
    }

    public final void showAbout() {
        menu.setFocused(false);
        dialog.title = GameSettings.getLabel(4);
        dialog.setText(GameSettings.getLabel(22));
        dialog.setFocused(true);
        repaint(0,0,getWidth(),getHeight());
    }

    public final void applyColorTheme(int theme) {
        // The theme is set and saved before the colours are read back from GameSettings.
        GameSettings.setCurrentTheme(theme);
        GameSettings.saveSettings();
        menu.backgroundColor = GameSettings.getThemeColor(0);
        menu.textColor = GameSettings.getThemeColor(4);
        menu.highlightColor = GameSettings.getThemeColor(0);
        menu.selectedTextColor = GameSettings.getThemeColor(4);
        dialog.backgroundColor = GameSettings.getThemeColor(0);
        dialog.textColor = GameSettings.getThemeColor(4);
        repaint(0,0,getWidth(),getHeight());
        if (game!=null) game.reloadResources();
    }

    public final void saveProgress() {
        if (game!=null) game.saveGame();
    }


    public final void setToolbarVisible(boolean visible) {
        // Acts only when the setting changes. The board is rebuilt so its visible rows, columns
        // and offsets, computed from the canvas view size in its constructor, are recalculated.
        // Unsaved letters are lost, and only a saved game is reloaded.
        if (GameSettings.isToolbarVisible() != visible) {
            GameSettings.setToolbarVisible(visible);
            GameSettings.saveSettings();
            if ( game!= null) {
                game.board = new CrosswordBoard(game,game.board.levelIndex);
                game.startPuzzle();
            }

        }
    }
}
