package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class represents a cell on a crossword puzzle grid.
 * <p>
 * Each cell contains the following information:
 * <br><br>
 * <ul>
 * <li>A position, consisting of a <code>Point</code> object. <code>Cell</code>
 * objects can be moved around the grid by changing their position.
 * <li>A width and height, both of which are <code>int</code> values. These fields
 * are used primarily in computing where the cell should be placed with respect
 * to its position on the grid.
 * <li>A reference to the canvas in which the <code>Cell</code> grid is drawn.
 * This is necessary so that the cell can access other information such as the
 * total height and width available to draw the grid, as well as other attributes.
 * <li>A <code>MultiTapCycler</code> object associated with the cell.
 * </ul>
 */
public final class Cell
{
    /**
     * The <code>Point</code> object whose fields give the current position of
     * the cell.
     */
    public Point position;
    /** The width of the cell. */
    public int width;
    /** The height of the cell. */
    public int height;
    /**
     * An instance of the <code>MultiTapCycler</code> class associated with the
     * cell.
     */
    public MultiTapCycler multiTap;

    /** A reference to the canvas on which the cell is drawn. */
    private PuzzleCanvas canvas;

    /** Indicates whether or not the cell is highlighted. */
    public boolean highlighted;
    
    /**
     * Indicates whether or not repaint requests are issued for the cell.
     */
    public boolean visible;

    /** An image containing a vertical marker used to emphasize the cell. */
    private Image verticalEdge;
    /** An image containing a horizontal marker used to emphasize the cell. */
    private Image horizontalEdge;

    /**
     * Creates an instance of the <code>Cell</code> class.
     *
     * @param   width       the width assigned to the cell.
     * @param   height      the height assigned to the cell.
     * @param   canvas      a reference to the game canvas to which the cell
     *                          belongs.
     */
    public Cell(int width, int height, PuzzleCanvas canvas)
    {
        this.width = width;
        this.height = height;
        position = new Point();
        multiTap = new MultiTapCycler();
        this.canvas = canvas;
        highlighted = false;
        visible = true;
        
        /* The size of the marker images depends on the size of the cell. */
        if ((width < 15) || (height < 15))
        {
            // If either side is below 15, the thinnest markers are used: 5 pixels thick. The extra
            // pixel of length means a cell of width or height 0 or 1 still gets an image at least
            // one pixel long. For width 12 the horizontal marker is 7 by 5.
            horizontalEdge = Image.createImage(this.width / 2 + 1, 5);
            verticalEdge = Image.createImage(5, this.height / 2 + 1);

            Graphics horizontalGraphics = horizontalEdge.getGraphics();
            Graphics verticalGraphics = verticalEdge.getGraphics();

            // Each image is first filled with theme color 1, the same color paintCell uses for an
            // open cell's background, so the marker's unused pixels match the cell.
            horizontalGraphics.setColor(GameSettings.getThemeColor(1));
            verticalGraphics.setColor(GameSettings.getThemeColor(1));

            /* Clear the graphics contexts for the marker images. */

            horizontalGraphics.fillRect(0, 0, horizontalEdge.getWidth(),
                horizontalEdge.getHeight());

            verticalGraphics.fillRect(0, 0, verticalEdge.getWidth(),
                verticalEdge.getHeight());

            /*
             * Draw the contents of the cell markers in the graphics contexts
             * for the images.
             */

            horizontalGraphics.setColor(GameSettings.getThemeColor(5));
            verticalGraphics.setColor(GameSettings.getThemeColor(5));

            // This draws a one-pixel bar along the middle row, with a three-pixel cross tick three
            // pixels from its far end.
            horizontalGraphics.drawLine(1, 2, horizontalEdge.getWidth() - 2, 2);
            horizontalGraphics.drawLine(horizontalEdge.getWidth() - 3, 1,
                horizontalEdge.getWidth() - 3, 3);

            verticalGraphics.drawLine(2, 1, 2, verticalEdge.getHeight() - 2);
            verticalGraphics.drawLine(1, verticalEdge.getHeight() - 3, 3,
                verticalEdge.getHeight() - 3);
        }
        else if ((width <= 20) || (height <= 20))
        {
            // This branch is reached only when both sides are at least 15 and one is at most 20.
            // Then width / 2 is at least 7, so the image is never empty. Markers are 6 pixels
            // thick and drawn as 2-pixel bars.
            horizontalEdge = Image.createImage(this.width / 2, 6);
            verticalEdge = Image.createImage(6, this.height / 2);

            Graphics horizontalGraphics = horizontalEdge.getGraphics();
            Graphics verticalGraphics = verticalEdge.getGraphics();

            horizontalGraphics.setColor(GameSettings.getThemeColor(1));
            verticalGraphics.setColor(GameSettings.getThemeColor(1));

            /* Clear the graphics contexts for the marker images. */

            horizontalGraphics.fillRect(0, 0, horizontalEdge.getWidth(),
                horizontalEdge.getHeight());

            verticalGraphics.fillRect(0, 0, verticalEdge.getWidth(),
                verticalEdge.getHeight());

            /*
             * Draw the contents of the cell markers in the graphics contexts
             * for the images.
             */

            horizontalGraphics.setColor(GameSettings.getThemeColor(5));
            verticalGraphics.setColor(GameSettings.getThemeColor(5));

            horizontalGraphics.fillRect(1, 2, horizontalEdge.getWidth() - 2, 2);
            horizontalGraphics.fillRect(horizontalEdge.getWidth() - 4, 1, 2, 4);

            verticalGraphics.fillRect(2, 1, 2, verticalEdge.getHeight() - 2);
            verticalGraphics.fillRect(1, verticalEdge.getHeight() - 4, 4, 2);
        }
        else
        {
            // Here both sides exceed 20. The images are 7 pixels thick, with a 3-pixel bar, a
            // 5-pixel cross tick and a single tip pixel at the far end.
            horizontalEdge = Image.createImage(this.width / 2, 7);
            verticalEdge = Image.createImage(7, this.height / 2);

            Graphics horizontalGraphics = horizontalEdge.getGraphics();
            Graphics verticalGraphics = verticalEdge.getGraphics();

            horizontalGraphics.setColor(GameSettings.getThemeColor(1));
            verticalGraphics.setColor(GameSettings.getThemeColor(1));

            /* Clear the graphics contexts for the marker images. */

            horizontalGraphics.fillRect(0, 0, horizontalEdge.getWidth(),
                horizontalEdge.getHeight());

            verticalGraphics.fillRect(0, 0, verticalEdge.getWidth(),
                verticalEdge.getHeight());

            /*
             * Draw the contents of the cell markers in the graphics contexts
             * for the images.
             */

            horizontalGraphics.setColor(GameSettings.getThemeColor(5));
            verticalGraphics.setColor(GameSettings.getThemeColor(5));

            horizontalGraphics.fillRect(1, 2, horizontalEdge.getWidth() - 2, 3);
            horizontalGraphics.drawLine(horizontalEdge.getWidth() - 3, 1,
                horizontalEdge.getWidth() - 3, 5);
            horizontalGraphics.drawLine(horizontalEdge.getWidth() - 1, 3,
                horizontalEdge.getWidth() - 1, 3);

            verticalGraphics.fillRect(2, 1, 3, verticalEdge.getHeight() - 2);
            verticalGraphics.drawLine(1, verticalEdge.getHeight() - 3, 5,
                verticalEdge.getHeight() - 3);
            verticalGraphics.drawLine(3, verticalEdge.getHeight() - 1, 3,
                verticalEdge.getHeight() - 1);
        }
    }

    /** Reverse the value of this cell's <code>highlighted</code> field. */
    public final void toggleHighlight()
    {
        highlighted = (! highlighted);
    }
    
    /** Reverse the value of this cell's <code>visible</code> field. */
    public final void toggleVisible()
    {
        visible = ! visible;
    }

    /**
     * Paints the <code>Cell</code> object to the canvas.
     *
     * @param   graphics    the <code>Graphics</code> object for the canvas to
     *                          which the cell is to be drawn.
     */
    public final void paintCell(Graphics graphics)
    {
    	// Moves the origin to the top-left pixel of this cell's outline. The on-screen column is
    	// position.x - origin.x - 1, so the first visible column has position.x equal to origin.x
    	// + 1. The trailing - 1 leaves room for the outer outline drawn at 0. For example,
    	// boardOffset.x 4, origin.x 0, position.x 3 and width 16 give 4 + 2 * 16 - 1 = 35.
    	graphics.translate(canvas.board.boardOffset.column +
            ((position.column - canvas.board.viewOrigin.column - 1) * width) - 1,
            canvas.board.boardOffset.row +
            ((position.row - canvas.board.viewOrigin.row - 1) * height) - 1);
        
        /* Set the font used to write on the cell. */
        graphics.setFont(GameSettings.getFont());

        /* Only draw the cells that are 'open'. */
        if (canvas.board.cellAt(position.column, position.row).isOpen())
        {
            /* Fill the background of the open cell. */
            graphics.setColor(GameSettings.getThemeColor(1));
            graphics.fillRect(2, 2, width - 2, height - 2);

            /* Mark the cell if it carries a clue. */

            if (canvas.board.cellAt(position.column, position.row).hasClue())
            {
                graphics.setColor(GameSettings.getThemeColor(3));

                /* Cell markers are drawn as diagonal lines on the cell. */
                for (int diagonal = 0; diagonal < width / 5 + 1; diagonal++)
                {
                    graphics.drawLine(2 + diagonal, 2, 2, 2 + diagonal);
                }
            }

            /*
             * Check if the cell has been filled in and, if so, draw its
             * contents.
             */
            if (canvas.board.cellAt(position.column, position.row).isFilled())
            {
                graphics.setColor(GameSettings.getThemeColor(2));

                /* The character is drawn roughly centered in the cell. */
                graphics.drawChar(canvas.board.cellAt(position.column, position.row).letter,
                    ((GameSettings.getCellHeight() - 1) / 2) + 2,
                    ((GameSettings.getCellWidth() - GameSettings.getFontSize() - 1) / 2) + 2,
                    Graphics.TOP | Graphics.HCENTER);
            }

            /* Draw the horizontal or vertical marker depending on the canvas mode. */
             
             if (canvas.inputDirection == 1)
             {
				// Direction 1 shows the horizontal marker, and any other direction the vertical one.
				// Anchoring BOTTOM | RIGHT at (width, height) places the marker in the cell's
				// bottom-right corner, inside the outline.
				graphics.setColor(GameSettings.getThemeColor(4));
				graphics.drawImage(horizontalEdge, width, height, Graphics.BOTTOM | Graphics.RIGHT);
             }
             else 
             {
                graphics.setColor(GameSettings.getThemeColor(4));
                graphics.drawImage(verticalEdge, width, height, Graphics.BOTTOM | Graphics.RIGHT);
             }
        }

        /* Draw the cell outline. */

        graphics.setColor(GameSettings.getThemeColor(4));
        // Two nested rectangles form a 2-pixel outline. The outer one covers width + 3 pixels,
        // which requestRepaint accounts for.
        graphics.drawRect(0, 0, width + 2, height + 2);
        graphics.drawRect(1, 1, width, height);
        
        // This is the exact negation of the opening translation. Both must change together, or
        // every later drawing on this Graphics is shifted.
        graphics.translate(-(canvas.board.boardOffset.column +
            ((position.column - canvas.board.viewOrigin.column - 1) * width) - 1),
            -(canvas.board.boardOffset.row +
            ((position.row - canvas.board.viewOrigin.row - 1) * height) - 1));
    }

    /** Request the canvas with which this cell is associated to be repainted. */
    public final void requestRepaint()
    {
        if (visible)
        {
            // This uses the same screen origin as paintCell. The size width + 4 covers the
            // outline, whose outer rectangle spans width + 3 pixels from that origin.
            int x = canvas.board.boardOffset.column + ((position.column - canvas.board.viewOrigin.column - 1) * width) - 1,
                y = canvas.board.boardOffset.row + ((position.row - canvas.board.viewOrigin.row - 1) * height) - 1,
                w = width + 4, h = height + 4;

            // Keep the requested region within the canvas bounds.
            if (x < 0)
            { 
                x = 0;
            }
            if (y < 0)
            {
                y = 0;
            }
            if (x + w > canvas.getWidth())
            {
                w = canvas.getWidth() - x;
            }
            if (y + h > canvas.getHeight())
            {
                h = canvas.getHeight() - y;
            }
            canvas.repaint(x, y, w, h);
        }
    }

    /**
     * Moves the cell one cell to the right if possible.
     *
     * @return  true if the cell could be moved, and false otherwise.
     */
    public final boolean moveRight()
    {
    	// Moves stay inside the visible window. With c = position.x - origin.x, a move right is
    	// allowed only while c + 1 is within both visibleCols and the board width, so c never
    	// exceeds the smaller of the two. The origin is never changed here.
    	if ((position.column - canvas.board.viewOrigin.column + 1 > canvas.board.visibleCols) ||
            (position.column - canvas.board.viewOrigin.column + 1 > canvas.board.width))
        {
            return false;
        }
        position.column++;
        return true;
    }

    /**
     * Moves the cell one cell to the left if possible.
     *
     * @return  true if the cell could be moved, and false otherwise.
     */
    public final boolean moveLeft()
    {
    	// The column c = position.x - origin.x never drops below 1, which is the column paintCell
    	// places at the board's left edge.
    	if (position.column - canvas.board.viewOrigin.column < 2)
        {
            return false;
        }
        position.column--;
        return true;
    }

    /**
     * Moves the cell one cell up if possible.
     *
     * @return  true if the cell could be moved, and false otherwise.
     */
    public final boolean moveUp()
    {
    	// This is the same lower bound of 1 as moveLeft, applied to rows.
    	if (position.row - canvas.board.viewOrigin.row < 2)
        {
            return false;
        }
        position.row--;
        return true;
    }

    /**
     * Moves the cell one cell down if possible.
     *
     * @return  true if the cell could be moved, and false otherwise.
     */
    public final boolean moveDown()
    {
    	// This is the same upper bound as moveRight, using visibleRows and the board height.
    	if ((position.row - canvas.board.viewOrigin.row + 1 > canvas.board.visibleRows) ||
            (position.row - canvas.board.viewOrigin.row + 1 > canvas.board.height))
        {
            return false;
        }
        position.row++;
        return true;
    }

    /**
     * Sets the position of the cell.
     *
     * @param   cellPosition    the new position of the cell.
     */
    public final void setPosition(Point cellPosition)
    {
        position.setPosition(cellPosition);
    }

    /**
     * Create a copy of the cell with the same width, height, reference to the
     * canvas, position and multi-tap state.
     *
     * @return  A copy of the cell.
     */
    public final Object copy()
    {
        // The new cell's constructor builds its own marker images. The copy gets its own Point and
        // MultiTapCycler instances rather than this cell's. Highlighted and visible are not
        // copied, so the copy starts unhighlighted and visible.
        Cell cell = new Cell(width, height, canvas);
        cell.position = new Point(position);
        cell.multiTap = new MultiTapCycler(multiTap);
        return cell;
    }

    /**
     * Determines whether or not this cell is the same as another. Cells are
     * considered the same if they refer to the same canvas, have the same width
     * and height, have the same position and have equal multi-tap states.
     *
     * @param   obj     the object with which the cell is to be compared.
     * @return  true if the cells are the same, and false if not.
     */
    public final boolean equals(Object obj)
    {
        if (! (obj instanceof Cell))
        {
            return false;
        }

        Cell cell = (Cell) obj;

        // Highlighted and visible take no part in equality, and the canvas is compared by
        // identity.
        if ((cell.canvas == canvas) && (cell.width == width) &&
            (cell.height == height) && (cell.position.equals(position)) &&
            (cell.multiTap.equals(multiTap)))
        {
            return true;
        }

        return false;
    }

    /**
     * Returns a hash code that agrees with <code>equals</code>: equal cells have equal positions.
     *
     * @return  the hash code of the cell's position.
     */
    public final int hashCode()
    {
        return position.hashCode();
    }

    /**
     * Returns a <code>String</code> representing the cell.
     *
     * @return  A string describing the values of the cell's fields.
     */
    public final String toString()
    {
        return "posChar = " + position.toString() + ", width = " + width +
            ", height = " + height;
    }
}
