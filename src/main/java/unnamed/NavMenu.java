/*
 * Draws and drives a multi-level text menu on a MenuCanvas. buildMenus fixes six item vectors
 * whose element 0 is a title, and paint draws the current vector with a title bar, a highlighted
 * row and, while the game runs, a footer. activate turns the selected item into either a call on
 * the canvas or a move to another level. enterLevel pushes the current level and selection onto
 * two paired history vectors, which the back key pops. Key presses only record a held key in
 * pendingKey, while a polling thread started by setFocused(true) changes index and scrollOffset,
 * so those fields are shared with that thread.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class NavMenu implements Runnable {
    // The canvas the menu is drawn on.
    private MenuCanvas game;

    // The x and y coords of the dialog box.
    private int x, y;

    // The width and height of the dialog box.
    private int width, height;

    // Whether the item is focused.
    public boolean focused;

    // The menu items.
    private Vector menus;

    // The navigated levels, and the selections made at each.
    private Vector levelHistory;
    private Vector indexHistory;

    // Text font.
    private Font f = GameSettings.getFont();

    // Currently scrolled-off portion.
    private int scrollOffset;

    // Pending key (holding down a selection key)
    private int pendingKey = 0;

    // Spacing between lines.
    private int padding = 2;

    // Current menu tree level.
    private int level = 0;

    // Index in the current menu.
    private int index = 1;

    // Colors.
    public int highlightColor;
    public int backgroundColor;
    public int textColor;
    public int selectedTextColor;

    // Title/footer height.
    private int titleHeight;

    // Line heights allocated for each item.
    private int lineHeight;
    /**
     * The vertical space given to one item is the box height divided by the item count. When that
     * is under lineHeight, the height is split evenly over as many lines as fit: with height 100,
     * lineHeight 14 and ten items, 100/10 = 10 is too small, so 100/(100/14) = 100/7 = 14.
     */
    private int rowHeight;

    // The thread that steps a held key; a thread that is no longer this one ends.
    private Thread poller;

    public NavMenu(MenuCanvas game, int x, int y, int width, int height) {
        this.game = game;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        scrollOffset = 0;
        highlightColor = 0x00ffffff;
        backgroundColor = 0x00ffffff;
        textColor = 0x00000000;
        selectedTextColor = 0x00ffffff;

        lineHeight = f.getHeight() + padding;

        // The title bar takes a tenth of the canvas height but never less than one text line. The
        // box is moved below it and shortened to leave room for the title and, when the game runs,
        // an equal footer: a canvas 200 high with a 12-pixel font gives lineHeight 14, titleHeight
        // 20 and at most 160 pixels.
        titleHeight = game.getHeight() / 10;
        if (titleHeight < lineHeight)
            titleHeight = lineHeight;
        if (this.y < titleHeight) this.y = titleHeight;
        if (this.height > game.getHeight() - (game.running ? 2 : 1) * titleHeight)
            this.height = game.getHeight() - (game.running ? 2 : 1) * titleHeight;

        menus = new Vector();
        buildMenus();
        levelHistory = new Vector();
        indexHistory = new Vector();
        level = 0;

        // Element 0 of each menu vector is its title, so size() - 1 is the item count.
        rowHeight = this.height / (((Vector)menus.elementAt(level)).size() - 1);
        if (rowHeight < lineHeight)
            rowHeight = this.height / (this.height / lineHeight);
    }

    public final void paint(Graphics g) {
        int textHeight = f.getHeight() + padding;

        g.setFont(f);
        Vector menu = (Vector)menus.elementAt(level);
        String title = (String)menu.elementAt(0);

        // A null title, as the puzzle menu has until a level is chosen, skips the title bar.
        if (title != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, game.getWidth() - 1, titleHeight);
            g.setColor(0x00000000);
            g.drawRect(0, 0, game.getWidth() - 1, titleHeight);

            g.setColor(textColor);
            g.drawString(title, game.getWidth() / 2, (titleHeight - f.getHeight()) / 2,
                         Graphics.HCENTER | Graphics.TOP);
        }

        // Until the matching translate back, drawing is relative to the box's corner and clipped
        // to the box.
        g.translate(x, y);

        g.setColor(0x00ffffff);
        g.setClip(0, 0, width, height);
        g.fillRect(0, 0, width, height);
        g.setColor(0x00000000);
        g.drawRect(0, 0, width - 1, height - 1);
        g.setColor(0x00ffffff);

        // Items start at scrollOffset + 1, each in a row at (i - scrollOffset - 1) * rowHeight,
        // offset by half the slack between rowHeight and the text height.
        for (int i = scrollOffset+1; i < menu.size(); i++) {
            if (i == index) {
                g.setColor(highlightColor);
                g.fillRect(0, (i - scrollOffset - 1) * rowHeight +
                           (rowHeight - textHeight) / 2 + 1, width, textHeight);
                g.setColor(selectedTextColor);
            }
            else
                g.setColor(0x00000000);
            g.drawString((String)menu.elementAt(i), width / 2,
                         (i - scrollOffset - 1) * rowHeight + (rowHeight - textHeight) / 2 + 1,
                         Graphics.HCENTER | Graphics.TOP);
            // Stops after a row whose top lies below the box; the clip hides the overflow.
            if (rowHeight * (i - scrollOffset - 1) > height) break;
        }

        g.translate(-x, -y);

        // The footer appears only while the game runs, matching the second titleHeight reserved
        // for it in the constructor.
        if (game.running) {
            /* Draw footer. */
            g.setClip(0, 0, game.getWidth(), game.getHeight());
            g.setColor(backgroundColor);
            g.fillRect(0, game.getHeight() - titleHeight, width - 1,
                       titleHeight);
            g.setColor(0x00000000);
            g.drawRect(0, game.getHeight() - titleHeight, width - 1,
                       titleHeight - 1);
            g.setClip(0, game.getHeight() - titleHeight + 1, game.getWidth(),
                      titleHeight - 2);
            g.translate(0, game.getHeight() - titleHeight);

            g.setColor(textColor);

            /* Check mark icon. */
            int arrowWidth = titleHeight - 2 - titleHeight / 2;
            // Icon size follows the bar height: titleHeight 20 gives a glyph 8 pixels wide, placed
            // 6 pixels down, with 8/5 = 1 stroke. Extra strokes repeat the lines with one-pixel
            // offsets.
            int arrowHeight = (titleHeight - arrowWidth) / 2;
            int arrowThickness = arrowWidth / 5;
            int arrowX = (game.getWidth() - arrowWidth) / 2;
            for (int i = 0; i < arrowThickness; i++) {
                g.drawLine(arrowX + i, arrowHeight + arrowWidth / 2 -
                           arrowThickness,
                           arrowX + arrowWidth / 3, arrowHeight + arrowWidth - 1);
                g.drawLine(arrowX + arrowWidth / 3, arrowHeight + arrowWidth - 1,
                           arrowX - i + arrowWidth - 1, arrowHeight);
            }

            /* Back icon. */
            if (level != 0) {
                // The cross is drawn only where there is a level to go back to.
                arrowX = game.getWidth() - arrowWidth - 1 - arrowWidth / 2;
                g.setColor(textColor);
                for (int i = 0; i < arrowThickness; i++) {
                    g.drawLine(arrowX + i, arrowHeight,
                               arrowX + arrowWidth - i - 1,
                               arrowHeight + arrowWidth - i - 1);
                    g.drawLine(arrowX + arrowWidth - i - 1, arrowHeight,
                               arrowX + i,
                               arrowHeight + arrowWidth - i - 1);
                }
            }

            g.translate(0, -(game.getHeight() - titleHeight));
        }

        // The clip is reset to the whole canvas, so later drawing with this Graphics is not
        // confined to the footer.
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }

    public final void handleKey(int key) {
        // Fire key activates the selected item.
        if (key == GameSettings.getKeyCode(4)) {
            activate();
            return;
        }

        /* Back key: return to the previous menu level. */
        if (key == GameSettings.getKeyCode(6)) {
            // Back does nothing on the main menu; leaving the puzzle menu saves progress first.
            if (level != 0) {
                switch (level) {
                case 3: game.saveProgress();
                }
                level = ((Integer)levelHistory.lastElement()).intValue();
                index = ((Integer)indexHistory.lastElement()).intValue();
                levelHistory.removeElementAt(levelHistory.size() - 1);
                indexHistory.removeElementAt(indexHistory.size() - 1);
                // scrollOffset is not kept in history, so it is adjusted to bring the restored
                // index into view: as the top row if above, as the bottom row if below. With
                // height 100 and lineHeight 14, 7 rows fit, and index 10 with scrollOffset 0 gives
                // 10 - 1 - 7 + 1 = 3, showing items 4 to 10.
                if (scrollOffset >= index - 1)
                    scrollOffset = index - 1;
                else if (index - 1 >= height/lineHeight + scrollOffset)
                    scrollOffset = index - 1 - height/lineHeight + 1;
                rowHeight = this.height / (((Vector)menus.elementAt(level)).size() - 1);
                if (rowHeight < lineHeight)
                    rowHeight = this.height / (this.height / lineHeight);
                game.repaint(0, 0, game.getWidth(), game.getHeight());
            }
            return;
        }

        // These keys are only recorded; run steps the selection until stopScroll clears
        // pendingKey.
        if ((key == GameSettings.getKeyCode(1))
            || (key == GameSettings.getKeyCode(0)))
            pendingKey = key;
    }

    public final void stopScroll() {
        if (pendingKey != 0) pendingKey = 0;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
        // Held keys step from a polling thread that runs while the menu is focused.
        if (focused) {
            // Each call starts a new thread and makes it the poller, so any earlier poller sees
            // the mismatch and exits.
            poller = new Thread(this);
            poller.start();
        }
        game.repaint(0, 0, game.getWidth(), game.getHeight());
    }

    public final void run() {
        // A step is allowed 200 ms after the thread starts and 200 ms after each step, so with the
        // 100 ms sleep a held key repeats about every 200 to 300 ms.
        long nextTick = System.currentTimeMillis() + 200;
        while (focused && poller == Thread.currentThread()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) { }
            if (pendingKey != 0 && nextTick < System.currentTimeMillis()) {
                int textHeight = f.getHeight() + padding;
                // Key code 1 moves to the next item and key code 0 to the previous one, stopping
                // at the first and last item.
                if (pendingKey == GameSettings.getKeyCode(1)) {
                    Vector menu = (Vector)menus.elementAt(level);
                    if (index < menu.size() - 1) {
                        index++;
                        // Scrolls once index passes the last row that fits: with 7 rows and
                        // scrollOffset 0, reaching index 8 sets scrollOffset to 1.
                        if (index > height/textHeight + scrollOffset)
                            scrollOffset++;
                        game.repaint(0, 0, game.getWidth(), game.getHeight());
                        // serviceRepaints waits for the paint, so each step is shown before the
                        // next poll.
                        game.serviceRepaints();
                    }
                }
                else if (pendingKey == GameSettings.getKeyCode(0)) {
                    if (index > 1) {
                        index--;
                        if (index < scrollOffset + 1)
                            scrollOffset--;
                        game.repaint(0, 0, game.getWidth(), game.getHeight());
                        game.serviceRepaints();
                    }
                }
                nextTick = System.currentTimeMillis() + 200;
            }
            Thread.yield();
        }
    }

    /**
     * The order of addElement fixes the level numbers used elsewhere: 0 mainMenu, 1 levels, 2
     * settingsMenu, 3 puzzleMenu, 4 colorMenu, 5 controlsMenu.
     */
    private void buildMenus() {
        // In every menu, item numbering starts at 1 after the title, which is why index starts at
        // 1 and activate switches on 1-based values.
        Vector mainMenu = new Vector();
        mainMenu.addElement(GameSettings.getLabel(27));
        mainMenu.addElement(GameSettings.getLabel(2));
        mainMenu.addElement(GameSettings.getLabel(17));
        mainMenu.addElement(GameSettings.getLabel(3));
        mainMenu.addElement(GameSettings.getLabel(4));
        mainMenu.addElement(GameSettings.getLabel(8));
        menus.addElement(mainMenu);

        Vector levels = new Vector();
        levels.addElement(GameSettings.getLabel(2));
        // One item per board level, in order, so item k starts level k - 1.
        int levelCount = CrosswordBoard.getLevelCount();
        for (int i = 0; i < levelCount; i++) {
            levels.addElement(GameSettings.getLabel(28)+" " +
                              CrosswordBoard.getLevelName(i));
        }
        menus.addElement(levels);

        Vector settingsMenu = new Vector();
        settingsMenu.addElement(GameSettings.getLabel(17));
        settingsMenu.addElement(GameSettings.getLabel(18));
        settingsMenu.addElement(GameSettings.getLabel(24));
        menus.addElement(settingsMenu);

        Vector puzzleMenu = new Vector();
        // activate replaces this null with the chosen level's label.
        puzzleMenu.addElement(null);
        puzzleMenu.addElement(GameSettings.getLabel(0));
        puzzleMenu.addElement(GameSettings.getLabel(14));
        puzzleMenu.addElement(GameSettings.getLabel(5));
        puzzleMenu.addElement(GameSettings.getLabel(3));
        menus.addElement(puzzleMenu);

        Vector colorMenu = new Vector();
        colorMenu.addElement(GameSettings.getLabel(18));
        // Item i + 1 is theme i, matching applyColorTheme(index - 1).
        for (int i = 0; i < GameSettings.getThemeCount(); i++)
            colorMenu.addElement(GameSettings.getThemeName(i));
        menus.addElement(colorMenu);

        Vector controlsMenu = new Vector();
        controlsMenu.addElement(GameSettings.getLabel(24));
        controlsMenu.addElement(GameSettings.getLabel(29));
        controlsMenu.addElement(GameSettings.getLabel(30));
        menus.addElement(controlsMenu);
    }

    private void activate() {
        // Choices that open a menu or a canvas screen return at once; only a theme or toolbar
        // choice falls through to the reset at the end.
        switch (level) {
        case 0:
            switch (index) {
            case 1: enterLevel(1); return;
            case 2: enterLevel(2); return;
            case 3: game.showInstructions(); return;
            case 4: game.showAbout(); return;
            case 5: game.quit(); return;
            }
            return;
        case 1:
            game.startLevel(index - 1);
            // The label is read before enterLevel resets level and index. It then replaces element
            // 0 of the puzzle menu, so that menu's title names the level being played.
            String title = (String)((Vector)menus.elementAt(level)).elementAt(index);
            enterLevel(3);
            ((Vector)menus.elementAt(level)).removeElementAt(0);
            ((Vector)menus.elementAt(level)).insertElementAt(title, 0);
            game.repaint(0, 0, game.getWidth(), game.getHeight());
            return;
        case 2:
            switch (index) {
            case 1: enterLevel(4); return;
            case 2: enterLevel(5); return;
            }
            return;
        case 3:
            switch (index) {
            case 1: game.resumeGame(); return;
            case 2: game.showPassword(); return;
            case 3: game.restartLevel(); return;
            case 4: game.showInstructions(); return;
            }
            return;
        case 4:
            game.applyColorTheme(index - 1);
            break;
        case 5:
            switch (index) {
            case 1: game.setToolbarVisible(true); break;
            case 2: game.setToolbarVisible(false); break;
            default: return;
            }
            break;
        default: return;
        }
        // After a theme or toolbar choice, the menu returns to the main level and both histories
        // are emptied, discarding the push enterLevel(0) just made.
        enterLevel(0);
        levelHistory.removeAllElements();
        indexHistory.removeAllElements();
    }

    private void enterLevel(int newLevel) {
        // Pushing before switching lets the back key restore both the level and its selected item;
        // the new level opens at its first item, scrolled to the top.
        levelHistory.addElement(new Integer(level));
        indexHistory.addElement(new Integer(index));
        level = newLevel;
        index = 1;
        scrollOffset = 0;
        rowHeight = this.height / (((Vector)menus.elementAt(level)).size() - 1);
        if (rowHeight < lineHeight)
            rowHeight = this.height / (this.height / lineHeight);
        game.repaint(0, 0, game.getWidth(), game.getHeight());
    }
}
