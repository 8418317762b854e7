package unnamed;

import Crossword.CrosswordMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class shows the password of the puzzle as a grid of cells.
 * <p>
 * The instance is constructed given the parent <code>CrosswordMIDlet</code>
 * object, the instance of the <code>PuzzleCanvas</code> class that contains
 * the board that will be used and a reference to the canvas shown prior to the
 * game grid.
 * <p>
 * The canvas displays the password grid using the graphics contained in the
 * <code>PuzzleCanvas</code> instance that is passed to it.
 */
public final class PasswordCanvas extends Canvas implements Runnable
{
    /** The game canvas containing the grid and other pertinent information. */
    private PuzzleCanvas game = null;

    /** The MIDlet containing the game canvas. */
    private CrosswordMIDlet midlet = null;

    /** The canvas drawn prior to the grid canvas. */
    private MenuCanvas screen = null;

    /** The number of grid rows to draw. */
    private int rowCount;

    /** The font used for the canvas text. */
    private Font font = GameSettings.getFont();

    /** The current scrolling offset going down. */
    private int scrollOffset;

    /** The height of the grid. */
    private int gridHeight;

    /** The height of the grid canvas headers. */
    private int headerHeight;

    /** The height of one line. */
    private int lineHeight;

    /** Extra spacing in pixels used for line height and scroll limits. */
    private int padding = 2;

    /** The key that remains held down. */
    private int heldKey = 0;

    /** Whether the canvas is still on show; once it is left, the scrolling thread ends. */
    private boolean shown = true;

    /**
     * Creates an instance of the <code>PasswordCanvas</code> class.
     * 
     * @param   midlet          a reference to the MIDlet used to access the
     *                              display.
     * @param   game            a <code>PuzzleCanvas</code> instance holding
     *                              the board of the puzzle.
     * @param   screen          a reference to the instance of the
     *                              <code>MenuCanvas</code> class displayed
     *                              prior to the game grid.
     */
    public PasswordCanvas(CrosswordMIDlet midlet, PuzzleCanvas game,
        MenuCanvas screen)
    {
        this.midlet = midlet;
        this.game = game;
        this.screen = screen;
        setFullScreenMode(true);
        // This allows one blank top row, enough rows to hold every answer character at visibleCols
        // per row, and one spare row. An answer of 10 characters with 4 visible columns gives 9 /
        // 4 + 3 = 5 rows.
        rowCount = ((game.board.currentAnswer().length() - 1) / 
            game.board.visibleCols) + 3;
        scrollOffset = 0;

        lineHeight = font.getHeight() + padding;

        // The header is a tenth of the screen height but never shorter than one line of text. The
        // reserved grid height reads screen.running only here and in sizeChanged, so a later
        // change of that flag has no effect until the size changes.
        headerHeight = getHeight() / 10;

        if (headerHeight < lineHeight)
        {
            headerHeight = lineHeight;
        }

        /*
         * Reserve a portion of the total display height for the canvas headers;
         * the bottom header is only shown while the menu screen is running.
         */
        gridHeight = getHeight() -
            (headerHeight * ((screen.running) ? 2 : 1));

        /* Run the scrolling in its own thread. */
        (new Thread(this)).start();
    }

    /**
     * Recomputes the layout when the size of the canvas changes.
     */
    public final void sizeChanged(int width, int height)
    {
        lineHeight = font.getHeight() + padding;

        headerHeight = getHeight() / 10;

        if (headerHeight < lineHeight)
        {
            headerHeight = lineHeight;
        }

        /*
         * Reserve a portion of the total display height for the canvas headers;
         * the bottom header is only shown while the menu screen is running.
         */
        gridHeight = getHeight() -
            (headerHeight * ((screen.running) ? 2 : 1));
        
        repaint(0, 0, width, height);
    }

    /**
     * Draw the crossword answer grid to the screen.
     * @param   graphics    the <code>Graphics</code> object on which to draw
     *                          the grid.
     */
    private void drawGrid(Graphics graphics)
    {
        graphics.setColor(GameSettings.getThemeColor(0));

        graphics.setFont(GameSettings.getFont());

        /*
         * Set the clipping rectangle according to the total scrollable area
         * available for the grid.
         */
        if (screen.running)
        {
            // The clip excludes the top header and the line below it, and also the bottom header
            // while the menu screen runs.
            graphics.setClip(0, 1 + headerHeight, getWidth(), getHeight() -
                (headerHeight << 1) - 1);
        }
        else
        {
            graphics.setClip(0, 1 + headerHeight, getWidth(), getHeight() -
                headerHeight - 1);
        }

        // The scrolling thread changes scrollOffset. Taking one copy keeps the translation and its
        // reversal equal, even if the offset changes during drawing.
        int scrollPosition = scrollOffset;

        /* Scroll the grid when it is taller than the area, else center it. */
        if (((rowCount * game.cursor.height) + 1) > gridHeight)
        {
            // This centers the visible columns horizontally. A 176-pixel screen with 8 columns of
            // 20 gives (176 - 160 + 1) / 2 = 8. The grid is rowCount * height + 1 pixels tall, the
            // extra pixel being the closing border line. When it is taller than gridHeight it is
            // shifted by the zero or negative scroll offset.
            graphics.translate(((getWidth() - (game.board.visibleCols * game.cursor.width) + 1) / 2),
                scrollPosition + headerHeight);
        }
        else
        {
            // When the grid fits, it is centered vertically and scrollOffset is ignored.
            graphics.translate(((getWidth() - (game.board.visibleCols * game.cursor.width) + 1) / 2),
                headerHeight + ((gridHeight - ((rowCount * game.cursor.height) + 1)) / 2));
        }

        int cellCount = 0;

        int i = 0;
        
        int count = game.board.currentAnswer().length();
        
        int cols = game.board.visibleCols;
        
        int width = game.cursor.width;
        
        int height = game.cursor.height;
        
        String str = game.board.currentAnswer();

        /* Draw the grid. */
        for (int j = 0; j < rowCount; j++)
        {
            for (; i < cols; i++)
            {
                /*
                 * Draw the grid border differently depending on whether or not
                 * the current cell is open.
                 */
                if ((j != 0) && (cellCount < count) && (str.charAt(cellCount) != '.'))
                {
					// For an open cell, a square in color 3 is overlaid by one a pixel smaller in
					// color 1, leaving a one-pixel border shared with the neighbouring cell. A
					// space is an open cell with nothing written in it.
					graphics.setColor(GameSettings.getThemeColor(3));
					graphics.fillRect(i  * width, j * height,
						width + 1, height + 1);
					graphics.setColor(GameSettings.getThemeColor(1));
					graphics.fillRect(i * width + 1, j * height + 1,
						width - 1, height - 1);
					if (str.charAt(cellCount) != ' ')
					{
						graphics.setColor(GameSettings.getThemeColor(2));
						graphics.drawChar(str.charAt(cellCount),
							(i * width) + (width / 2) + 1,
							(j * height) + (height - GameSettings.getFontSize()) / 2 + 1,
							Graphics.TOP | Graphics.HCENTER);
					}
                }
                else
                {
					// Closed cells cover '.' characters, all of row 0, and every position past the
					// end of the answer.
					graphics.setColor(GameSettings.getThemeColor(3));
					graphics.fillRect(i  * width, j * height, width + 1, height + 1);
					if (Square.getTileImage() != null)
					{
						graphics.drawImage(Square.getTileImage(),
							i * width + 1, j * height + 1, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						// Without a tile image, two one-pixel lines along the top and left edges
						// stand in for it.
						graphics.setColor(GameSettings.getThemeColor(1));
                        graphics.fillRect(i * width + 1, j * height + 1, 1, height - 1);
						graphics.fillRect(i * width + 1, j * height + 1, width - 1, 1);
					}
                }
                
                // Row 0 never consumes a character, so answer characters fill rows 1 onward in
                // row-major order.
                if (j != 0)
                {
                    cellCount++;
                }
            }
            // The variable i is declared outside the row loop, so it must be reset here, or only
            // the first row would be drawn.
            i = 0;
        }

        /* Restore the translation so that other objects can be drawn. */

        if (((rowCount * game.cursor.height) + 1) > gridHeight)
        {
            // This must mirror the earlier translation, using the same condition and the same
            // captured scroll position.
            graphics.translate(-((getWidth() - (game.board.visibleCols * game.cursor.width) + 1) / 2),
                -(scrollPosition + headerHeight));
        }
        else
        {
            graphics.translate(-((getWidth() - (game.board.visibleCols * game.cursor.width) + 1) / 2),
                -(headerHeight + ((gridHeight - ((rowCount * game.cursor.height) + 1)) / 2)));
        }

        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Displays the puzzle grid.
     * <p>
     * A portion of the total display is used at the top to display a title,
     * and, while the menu screen is running, a portion at the bottom to display a
     * tick mark.
     *
     * @param   graphics    the <code>Graphics</code> object for the canvas.
     */
    public final void paint(Graphics graphics)
    {
        /* Clear the background and draw the borders. */

        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        graphics.setColor(GameSettings.getThemeColor(0));
        graphics.fillRect(0, 0, getWidth(), headerHeight);
        graphics.setColor(0x000000);
        // The rectangle covers headerHeight + 1 rows, ending just above where drawGrid's clip
        // begins.
        graphics.drawRect(0, 0, getWidth() - 1, headerHeight);

        /* Display the title in the topmost canvas header. */

        graphics.setColor(GameSettings.getThemeColor(4));
        graphics.drawString(GameSettings.getLabel(14),
            getWidth() / 2, (headerHeight - font.getHeight()) / 2,
            Graphics.TOP | Graphics.HCENTER);

        if (screen.running)
        {
            graphics.setColor(GameSettings.getThemeColor(0));
            graphics.fillRect(0, getHeight() - headerHeight, getWidth(),
                headerHeight);
            graphics.setColor(0x000000);
            graphics.drawRect(0, getHeight() - headerHeight, getWidth() - 1,
                headerHeight - 1);

            /* Draw a tick mark in the bottom header. */

            graphics.setColor(GameSettings.getThemeColor(4));
            graphics.translate(0, getHeight() - headerHeight);

            // The tick fits in the lower half of the header less two pixels, and its stroke
            // thickness is a fifth of its length. A header of 20 gives length 8 and thickness 1.
            // Headers under 13 pixels give a length under 5 and draw no tick at all.
            int arrowLength = headerHeight - 2 - (headerHeight >> 1);
            int arrowThickness = arrowLength / 5;
            int arrowYOffset = (headerHeight - arrowLength) / 2;
            int arrowXOffset = (getWidth() - arrowLength) / 2;
            
            // Each pass moves the outer ends of both arms one pixel inward to thicken the stroke.
            // The arms meet a third of the length from the left, one pixel above the bottom.
            for (int i = 0; i < arrowThickness; i++)
            {
                /* Draw the left arm of the arrow. */

                graphics.drawLine(arrowXOffset + i, arrowYOffset +
                    (arrowLength / 2) - arrowThickness, arrowXOffset +
                    (arrowLength / 3), arrowYOffset + arrowLength - 1);

                /* Draw the right arm of the arrow. */

                graphics.drawLine(arrowXOffset + (arrowLength / 3),
                    arrowYOffset + arrowLength - 1, arrowXOffset - i +
                    arrowLength - 1, arrowYOffset);
            }

            graphics.translate(0, -(getHeight() - headerHeight));
        }

        drawGrid(graphics);
    }

    /**
     * Respond to key events: return to the previous canvas, or remember the
     * scroll key that was pressed.
     *
     * @param   keyCode     the code of the key that was pressed.
     */
    public final void keyPressed(int keyCode)
    {
        // Key 4 returns to the menu screen. Keys 1 and 0 only record the key, and run does the
        // scrolling. A new press replaces any key already held.
        if (keyCode == GameSettings.getKeyCode(4))
        {
            shown = false;
            midlet.setScreen(screen);
        }
        else if ((keyCode == GameSettings.getKeyCode(1)) ||
            (keyCode == GameSettings.getKeyCode(0)))
        {
            heldKey = keyCode;
        }
    }

    /** Clear the key held down when the key is released. */
    public final void keyReleased(int keyCode)
    {
        // Zero means no key is held. Releasing a key other than the held one leaves scrolling
        // running.
        if ((heldKey != 0) && (heldKey == keyCode))
        {
            heldKey = 0;
        }
    }

    /**
     * Continuously scroll the screen in the direction requested by the user so
     * long as a key is held down, until the canvas is left.
     */
    public final void run()
    {
        while (shown)
        {
            try
            {
                // The loop polls every 100 ms and moves 4 pixels per step, about 40 pixels per
                // second while a key is held. It ends once the canvas is left, and an interrupted
                // sleep is ignored.
                Thread.sleep(100);
            }
            catch (Exception e)
            {}
            
            if (heldKey != 0)
            {
                /* Scroll the grid down */

                if (heldKey == GameSettings.getKeyCode(1))
                {
                    // Scrolling down continues only while the grid's bottom edge lies below
                    // gridHeight - 2 * padding, and the offset is clamped so the edge stops
                    // exactly there. With gridHeight 200, padding 2 and a 230-pixel grid, the
                    // offset stops at 196 - 230 = -34.
                    if (rowCount * game.cursor.height + 1 + scrollOffset > 
                        gridHeight - 2 * padding)
                    {
                        scrollOffset -= 4;

                        if (rowCount * game.cursor.height + 1 + scrollOffset <
                            gridHeight - 2 * padding)
                        {
                            scrollOffset = gridHeight - 2 * padding -
                                (rowCount * game.cursor.height + 1);
                        }

                        // The canvas is repainted only when the offset actually changed.
                        repaint(0, 0, getWidth(), getHeight());
                    }
                }
                /* Scroll the grid up */
                else if (heldKey == GameSettings.getKeyCode(0))
                {
                    /* Stop once the top of the grid is reached. */
                    if (scrollOffset < 0)
                    {
                        // The offset never becomes positive, so the top of the grid never moves
                        // below its starting position.
                        scrollOffset += 4;
                        if (scrollOffset > 0)
                        {
                            scrollOffset = 0;
                        }
                        repaint(0, 0, getWidth(), getHeight());
                    }
                }
            }
            
            Thread.yield();
        }
    }
}
