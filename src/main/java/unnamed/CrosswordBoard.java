package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * CrosswordBoard holds the grid of the puzzle. It loads the puzzle, checks for saved games and
 * enables answer checking. All puzzle resources are loaded from properties files.
 */
public final class CrosswordBoard {

    /* Static Data */

    public static String storePrefix;
    /**
     * Stays null when /res/main.properties is missing or fails to read, because the loader below
     * swallows every exception.
     */
    private static String[] levelNames;

    /* Board Data */

    public int levelIndex;
    private int[][] numberCells;
    private int[] answerIndex;
    private boolean hasSave;

    /* Cells */

    private Square[][] cells = null;
    public int width;
    public int height;

    /* View */

    private Image boardImage;
    private Image cellImage;
    public int visibleCols;
    public int visibleRows;
    public Point viewOrigin;
    public Point boardOffset;

    /* Containing Canvas */

    private PuzzleCanvas screen;

    static {
        // The Runtime class is only a handle for getResourceAsStream; the absolute "/res/..." path
        // makes the result independent of this class's package.
        Class runtime = Runtime.getRuntime().getClass();

        try {
            InputStream source;
            // The file has sections separated by blank lines. Section 0 holds the store prefix and
            // later sections hold level names, one per line.
            if ((source = runtime.getResourceAsStream("/res/main.properties")) != null) {
                // Read file line-by-line; the first section holds the store prefix, the next the level names.
                Hashtable names = new Hashtable();
                InputStreamReader input = new InputStreamReader(source);
                int section = 0;
                int index = 0;
                String line;
                while ((line = readLine(input)) != null) {
                    if (line.length() == 0) {
                        section++;
                        // Set to -1 because the increment at the end of the loop turns it into 0
                        // for the first line of the next section.
                        index = -1;
                    } else if (section == 0) {
                        // Each line in section 0 overwrites the last, so only the final one
                        // counts.
                        storePrefix = unescape(line);
                    } else {
                        line = unescape(line);
                        // Every section after the first reuses keys from 0, so a later section's
                        // line replaces the earlier line at the same position.
                        names.put(new Integer(index), line);
                    }

                    index++;
                }
                input.close();

                // Copy level names into array ordered by line.
                levelNames = new String[names.size()];
                for (int i=0; i<names.size(); i++) {
                    levelNames[i] = (String)names.get(new Integer(i));
                }
            }
        } catch (Exception e) {
        }
    } // static

    /**
     * Load puzzle specified by <code>level</code> and setup view and character images for
     * puzzle screen. If any characters have been previously saved to phone memory, these are
     * loaded into the puzzle.
     */
    public CrosswordBoard(PuzzleCanvas canvas, int newLevelIndex) {
        screen = canvas;
        levelIndex = newLevelIndex;

        // Calculate view size in cells.
        visibleCols = (screen.getViewWidth() - 1)/GameSettings.getCellHeight();
        // The vertical step in this class is always getCellWidth().
        visibleRows = (screen.getViewHeight() - 1)/GameSettings.getCellWidth();

        // Load puzzle from properties file in resource bundle.
        Hashtable grid = new Hashtable();
        Hashtable clues = new Hashtable();
        Hashtable answerRefs = new Hashtable();
        Class runtime = Runtime.getRuntime().getClass();
        try {
            InputStream source;
            // Section 0 holds the grid rows, section 1 the clue texts, and section 2 the answer
            // references as integers. Any later sections are ignored.
            if ((source = runtime.getResourceAsStream("/res/" + levelNames[newLevelIndex] + ".properties")) != null) {
                // Read file line-by-line into grid rows, clues and answer references.
                InputStreamReader input = new InputStreamReader(source);
                int section = 0;
                int index = 0;
                String line;
                while ((line = readLine(input)) != null) {
                    if (line.length() == 0) {
                        section++;
                        index = -1;
                    } else if (section == 0) {
                        line = unescape(line);
                        grid.put(new Integer(index), line);
                    } else if (section == 1) {
                        line = unescape(line);
                        clues.put(new Integer(index), line);
                    } else if (section == 2) {
                        line = unescape(line);
                        // A reference that is not an integer throws NumberFormatException. The
                        // empty catch below then ends reading there, and the tables keep only what
                        // was read so far.
                        answerRefs.put(new Integer(index), Integer.valueOf(line));
                    }

                    index++;
                }
                input.close();
            }
        } catch (Exception e) {
        }

        // Count cells containing clues, numbers and clue answers.
        int toClue = 0;
        int toNumber = 0;
        int upperBound = grid.size();
        // A first pass counts the cells so the position arrays can be sized before a second pass
        // fills them.
        for (int i=0; i<upperBound; i++) {
            String line = (String)grid.get(new Integer(i));
            for (int j=0; j<line.length(); j++) {
                // '&' marks a cell that is both a clue cell and a numbered cell, so it is counted
                // in both totals.
                if (line.charAt(j) == '*' || line.charAt(j) == '&') {
                    toClue++;
                }

                if (line.charAt(j) == '#' || line.charAt(j) == '&') {
                    toNumber++;
                }
            }
        }
        // Index [0] holds the column and [1] the row. numberCells uses the same layout.
        int[][] clueCells = new int[2][toClue];
        numberCells = new int[2][toNumber];

        // Locate each clue and answer number.
        int nextClueCell = 0;
        int nextNumberCell = 0;
        // Scanning in the same row-major order means the i-th clue cell takes the i-th clue line.
        // Numbered cells are indexed in reading order, and the answer references point at those
        // indexes.
        for (int i=0; i<upperBound; i++) {
            String line = (String)grid.get(new Integer(i));
            for (int j=0; j<line.length(); j++) {
                if (line.charAt(j) == '*' || line.charAt(j) == '&') {
                    clueCells[0][nextClueCell] = j;
                    clueCells[1][nextClueCell] = i;
                    nextClueCell++;
                }

                if (line.charAt(j) == '#'|| line.charAt(j) == '&')  {
                    numberCells[0][nextNumberCell] = j;
                    numberCells[1][nextNumberCell] = i;
                    nextNumberCell++;
                }
            }
        }

        // Find longest row in the puzzle.
        int length = 0;
        for (int i=0; i<upperBound; i++) {
            String line = (String)grid.get(new Integer(i));
            if (length < line.length()) {
                length =line.length();
            }
        }

        // Store grid, constant and clue letters.
        width = length;
        height = upperBound;
        // cells is indexed [column][row].
        cells = new Square[width][height];
        for (int i=0; i<height; i++) {
            char[] row = ((String)grid.get(new Integer(i))).toCharArray();
            for (int j=0; j<width; j++) {
                // Every grid line must be exactly width characters long; a shorter line throws
                // ArrayIndexOutOfBoundsException here.
                cells[j][i] = new Square(row[j]);
            }
        }

        // Add each clue string to corresponding clue cell.
        for (int i=0; i<nextClueCell; i++) {
            int x = clueCells[0][i];
            int y = clueCells[1][i];
            String str = (String)clues.get(new Integer(i));
            // If there are fewer clue lines than clue cells, the missing entries are passed here
            // as null.
            cells[x][y].setClue(str);
        }

        // Add each reference to start of answer.
        answerIndex = new int[answerRefs.size()];
        for (int i=0; i<answerRefs.size(); i++) {
            answerIndex[i] = ((Integer)answerRefs.get(new Integer(i))).intValue();
        }

        // Load saved game, if available.
        hasSave = hasSavedGame();
        if (hasSave) {
            loadSavedGame();
        }

        // Set initial view to board centre.
        boardOffset = new Point((screen.getViewWidth() - ((visibleCols < width)?visibleCols:width)*GameSettings.getCellHeight())/2,
                                (screen.getViewHeight() - ((visibleRows < height)?visibleRows:height)*GameSettings.getCellWidth())/2);
        // The buffer keeps a one-cell margin on every side. With origin -1, board cell 0 sits in
        // buffer slot 1, and paintTo shifts that slot onto boardOffset.
        viewOrigin = new Point(-1, -1);
        // The two extra cells in each direction hold the margin ring that scrollView shifts into
        // view.
        boardImage = Image.createImage((visibleCols + 2)*(GameSettings.getCellHeight() + 1), (visibleRows + 2)*(GameSettings.getCellWidth() + 1));
        // One pixel larger than the step, so neighbouring cells overlap and share a border line.
        cellImage = Image.createImage(GameSettings.getCellHeight() + 1, GameSettings.getCellWidth() + 1);

        // Fill view with puzzle cells.
        this.redrawBoard();

        // Done.
        return;
    }

    /**
     * Return the cell located in the column specified by <code>col</code> and the row
     * specified by <code>row</code>.
     */
    public final Square cellAt(int col, int row) {
        return cells[col][row];
    }

    /**
     * Returns the puzzle's current answer as a string. Each referenced cell gives its letter,
     * or ' ' if it is not filled; each reference of -1 gives '.'.
     */
    public final String currentAnswer() {
        String answer = "";
        int column = 0;
        int row = 0;

        // For references {0, -1, 2}, where numbered cell 0 holds 'A' and cell 2 is empty, the
        // result is "A. ".
        for (int i=0; i<answerIndex.length; i++) {
            if (answerIndex[i] != -1) {
                column = numberCells[0][answerIndex[i]];
                row = numberCells[1][answerIndex[i]];
                if (cellAt(column, row).isFilled()) {
                    answer += cellAt(column, row).letter;
                } else {
                    answer += ' ';
                }
            } else {
                answer += '.';
            }
        }

        return answer;
    }

    /**
     * Clears all letters from the puzzle.
     */
    public final void clearAnswers() {
        for (int row=0; row<height; row++) {
            for (int col=0; col<width; col++) {
                // Only open cells are cleared; clue and constant cells keep their letters.
                if (cells[col][row].isOpen()) {
                    cells[col][row].setLetter(' ');
                }
            }
        }
        redrawBoard();
    }

    /**
     * Checks for a saved puzzle in phone memory.
     */
    private boolean hasSavedGame() {
        boolean exists = false;

        try {
            // The store is named prefix + "." + level name and is opened without being created. A
            // missing store throws RecordStoreNotFoundException, which leaves the result false.
            RecordStore record = RecordStore.openRecordStore(storePrefix + "." + levelNames[levelIndex], false);
            if (record.getNumRecords() > 0) {
                exists = true;
            }
            record.closeRecordStore();
        } catch (RecordStoreNotFoundException e) {

        } catch (RecordStoreException e) {

        } catch (NullPointerException e) {

        }

        return exists;
    }

    /**
     * Returns the number of puzzles.
     */
    public static int getLevelCount() {
        return levelNames.length;
    }

    /**
     * Loads a saved puzzle from phone memory, if available.
     */
    private boolean loadSavedGame() {
        hasSave = false;

        try {
            RecordStore record = RecordStore.openRecordStore(storePrefix + "." + levelNames[levelIndex], false);
            // RMS record IDs start at 1, so the count is raised by one to let the loop run over
            // IDs 1 to numRecords.
            int recCount = record.getNumRecords();
            recCount++;
            for (int i=1; i<recCount; i++) {
                String column = decodeChars(record.getRecord(i));
                for (int j=0; j<column.length(); j++) {
                    // Record ID i holds row i - 1, starting at column 0.
                    cellAt(j, i - 1).setLetter(column.charAt(j));
                }
            }
            record.closeRecordStore();
            hasSave = true;
        } catch (RecordStoreFullException e) {

        } catch (RecordStoreNotFoundException e) {

        } catch (RecordStoreException e) {

        } catch (NullPointerException e) {

        }

        return hasSave;
    }

    /**
     * Private helper method returning a byte array as a string.
     *
     * @param   array   the byte array to convert to a string
     * @return  the input array as a string
     */
    private String decodeChars(byte[] array) {
        StringBuffer output = new StringBuffer("");
        byte[] bytes = new byte[2];
        // Each character takes two bytes, high byte first. A trailing odd byte is ignored.
        int count = array.length/2;

        for (int i=0; i<count; i++) {
           bytes[0] = array[i*2];
           bytes[1] = array[i*2 + 1];
           char single = bytesToChar(bytes);
           output.append(single);
        }

        return output.toString();
    }

    /**
     * Private helper method returning a two byte array as a character.
     */
    private static char bytesToChar(byte[] array) {
        int value;
        // Java bytes are signed. When the low byte's top bit is set, adding 256 cancels its sign
        // extension: {0x00, (byte)0xE9} gives 256 - 23 = 233 = 0xE9.
        if ((array[1] & 128) == 0) {
           value = (array[0] << 8) + array[1];
        } else {
           value = (array[0] << 8) + 256 + array[1];
        }

        // The cast keeps only the low 16 bits, so a negative high byte still produces the right
        // character.
        return(char)value;
    }

    /**
     * Private helper method returning a character as two byte array.
     */
    private static byte[] charToBytes(char ch) {
       byte[] bytes = new byte[2];
       // The high byte comes first: 'A' (0x41) becomes {0x00, 0x41}, which bytesToChar reverses.
       bytes[1] = (byte)(ch & 0x00ff);
       bytes[0] = (byte)(ch >> 8);

       return bytes;
   }

   /**
    * Private helper method returning a string as byte array.
    */
   private byte[] encodeString(String input) {
       int i = 0;
       byte[] bytes = new byte[input.length()*2];
       // j only counts iterations; i indexes both the input and the output.
       for (int j=input.length(); j>0; j--) {
           byte[] single = charToBytes(input.charAt(i));
           bytes[i*2] = single[0];
           bytes[i*2 + 1] = single[1];
           i++;
       }

       return bytes;
   }

   /**
    * Saves the current answer to the puzzle in phone memory.
    */
   public final boolean saveGame() {
       try {
            // Remove the previous save, if any.
            if (hasSave) {
                // The whole store is deleted so that a fresh store numbers its records from 1
                // again. This keeps the row-to-record-ID mapping that loadSavedGame relies on.
                RecordStore.deleteRecordStore(storePrefix + "." + levelNames[levelIndex]);
            }
            // Stays false until every row has been written, so any caught failure makes the method
            // return false.
            hasSave = false;

            // Store puzzle to record store, one record per row.
            RecordStore record = RecordStore.openRecordStore(storePrefix + "." + levelNames[levelIndex], true);
            for (int i=0; i<height; i++) {
                String s = "";
                for (int j=0; j<width; j++) {
                    // Each row record holds width letters in column order.
                    s += cellAt(j, i).letter;
                }
                record.addRecord(this.encodeString(s), 0, this.encodeString(s).length);
            }

            // Flush store changes.
            record.closeRecordStore();
            hasSave = true;
        } catch (RecordStoreFullException e) {

        } catch (RecordStoreNotFoundException e) {

        } catch (RecordStoreException e) {

        } catch (NullPointerException e) {

        }

       return hasSave;
   }

    /**
     * Returns a puzzle's name.
     */
    public static final String getLevelName(int level) {
        return levelNames[level];
    }

    /**
     * Reads one line, ended by '\r' or '\n'; returns null at the end of input.
     */
    private static String readLine(InputStreamReader input) throws IOException {
        StringBuffer line = new StringBuffer("");
        int n;

        // Both '\r' and '\n' end a line, so a "\r\n" ending also produces an empty line. The
        // parsers treat that empty line as a section break, so resource files must use
        // single-character line endings.
        while ((n = input.read()) != -1) {
            if ((char)n != '\r' && (char)n != '\n') {
                line.append((char)n);
            } else {
                return line.toString();
            }
        }

        // A final line without a terminator is still returned. Only an exhausted stream yields
        // null.
        if (line.length() > 0) {
            return line.toString();
        } else {
            return null;
        }
    }

    /**
     * Unescapes special characters in string.
     */
    private static String unescape(String input) {
        int size = input.length();
        StringBuffer output = new StringBuffer(size);
        int i = 0;
        while (i<size) {
            char next;
            switch (next = input.charAt(i++)) {
                case '\\':
                    // A backslash at the very end throws StringIndexOutOfBoundsException.
                    switch (next = input.charAt(i++)) {
                        case '/':
                        case '\"':
                        case '\\':
                            break;
                        case 't':
                            next = '\t';
                            break;
                        case 'r':
                            next = '\r';
                            break;
                        case 'n':
                            next = '\n';
                            break;
                        case 'f':
                            next = '\f';
                            break;
                        case 'u':
                            int u = 0;
                            for (int n=0; n<4; n++) {
                                // A character that is not a hex digit adds nothing but still uses
                                // up one of the four positions.
                                switch (next = input.charAt(i++)) {
                                    case '0':
                                    case '1':
                                    case '2':
                                    case '3':
                                    case '4':
                                    case '5':
                                    case '6':
                                    case '7':
                                    case '8':
                                    case '9':
                                        u = (u<<4) + next - '0';
                                        break;
                                    case 'a':
                                    case 'b':
                                    case 'c':
                                    case 'd':
                                    case 'e':
                                    case 'f':
                                        u = (u<<4) + 10 + next - 'a';
                                        break;
                                    case 'A':
                                    case 'B':
                                    case 'C':
                                    case 'D':
                                    case 'E':
                                    case 'F':
                                        u = (u<<4) + 10 + next - 'A';
                                        break;
                                }
                            }
                            next = (char)u;
                            break;
                    }
                    break;
            }

            // An unrecognised escape drops only the backslash, so "\x" becomes "x".
            output.append(next);
        }

        return output.toString();
    }

    /**
     * Paints the visible portion of the puzzle to the board's image buffer.
     */
    public final synchronized void redrawBoard() {

        // The drawing methods are synchronized because they all share boardImage and cellImage.
        Graphics gb = boardImage.getGraphics();
        Graphics g = cellImage.getGraphics();

        // Draw background.
        gb.setColor(GameSettings.getThemeColor(0));
        gb.fillRect(0, 0, boardImage.getWidth(), boardImage.getHeight());

        // Paints the window of visibleCols+2 by visibleRows+2 cells that starts at viewOrigin.
        // Positions off the board are left as background.
        for (int x=viewOrigin.column; x<viewOrigin.column + visibleCols + 2; x++) {
            for (int y=viewOrigin.row; y<viewOrigin.row + visibleRows + 2; y++) {
                if (x > -1 && y > -1 && x < width && y < height) {
                    cellAt(x, y).paint(g);
                    gb.drawImage(cellImage, GameSettings.getCellHeight()*(x - viewOrigin.column), GameSettings.getCellWidth()*(y - viewOrigin.row), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        return;
    }

    /**
     * Scrolls the view to display cells in the direction specified by <code>direction</code>.
     * The old view is copied to an empty buffer and offset in the required direction. Then new
     * cells are added, and the board buffer is then overwritten with this buffer.
     */
    public final synchronized void scrollView(int direction) {
        Image scrolledBuffer = Image.createImage(boardImage.getWidth(), boardImage.getHeight());
        Graphics gb = scrolledBuffer.getGraphics();
        Graphics g = cellImage.getGraphics();

        gb.setColor(GameSettings.getThemeColor(0));
        // Direction 1 is left, 2 right, 3 up and 4 down. viewOrigin must already have moved one
        // cell in that direction, since the new strip is painted relative to it.
        switch (direction) {
            case 3: // up ------------------------------------------------------------------

                // Moving the old picture one cell down leaves the top row free for the new cells.
                gb.drawImage(boardImage, 0, GameSettings.getCellWidth(), Graphics.TOP | Graphics.LEFT);
                gb.fillRect(0, 0, boardImage.getWidth(), GameSettings.getCellWidth());

                // In the vertical cases x holds the row and y the column.
                for (int x=viewOrigin.row, y=viewOrigin.column; y<viewOrigin.column + visibleCols + 2; y++) {
                    if (y > -1 && x > -1 && y < width && x < height) {
                        cellAt(y, x).paint(g);
                        gb.drawImage(cellImage, GameSettings.getCellHeight()*(y - viewOrigin.column), GameSettings.getCellWidth()*(x - viewOrigin.row), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;

            case 4: // down ----------------------------------------------------------------

                gb.drawImage(boardImage, 0, -GameSettings.getCellWidth(), Graphics.TOP | Graphics.LEFT);
                // The strip is one pixel taller than a cell so it also clears the shared border
                // line.
                gb.fillRect(0, boardImage.getHeight() - GameSettings.getCellWidth(), boardImage.getWidth(), GameSettings.getCellWidth() + 1);

                // The new bottom row is the last buffer row, visibleRows + 1 cells below
                // viewOrigin.
                for (int x=viewOrigin.row + visibleRows + 1, y=viewOrigin.column; y<viewOrigin.column + visibleCols + 2; y++) {
                    if (y > -1 && x > -1 && y < width && x < height) {
                        cellAt(y, x).paint(g);
                        gb.drawImage(cellImage, GameSettings.getCellHeight()*(y - viewOrigin.column), GameSettings.getCellWidth()*(x - viewOrigin.row), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;

            case 1: // left ----------------------------------------------------------------

                gb.drawImage(boardImage, GameSettings.getCellHeight(), 0, Graphics.TOP | Graphics.LEFT);
                gb.fillRect(0, 0, GameSettings.getCellHeight(), boardImage.getHeight());

                for (int x=viewOrigin.column, y=viewOrigin.row; y<viewOrigin.row + visibleRows + 2; y++) {
                    if (x > -1 && y > -1 && x < width && y < height) {
                        cellAt(x, y).paint(g);
                        gb.drawImage(cellImage, GameSettings.getCellHeight()*(x - viewOrigin.column), GameSettings.getCellWidth()*(y - viewOrigin.row), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;

            case 2: // right ---------------------------------------------------------------

                gb.drawImage(boardImage, -GameSettings.getCellHeight(), 0, Graphics.TOP | Graphics.LEFT);
                gb.fillRect(boardImage.getWidth() - GameSettings.getCellHeight(), 0, GameSettings.getCellHeight() + 1, boardImage.getHeight());

                // The new right column is the last buffer column, visibleCols + 1 cells right of
                // viewOrigin.
                for (int x=viewOrigin.column + visibleCols + 1, y=viewOrigin.row; y<viewOrigin.row + visibleRows + 2; y++) {
                    if (x > -1 && y > -1 && x < width && y < height) {
                        cellAt(x, y).paint(g);
                        gb.drawImage(cellImage, GameSettings.getCellHeight()*(x - viewOrigin.column), GameSettings.getCellWidth()*(y - viewOrigin.row), Graphics.TOP | Graphics.LEFT);
                    }
                }
                break;
        }

        // Draw picture to image buffer.
        boardImage.getGraphics().drawImage(scrolledBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

        return;
    }

    /**
     * Updates the puzzle's image to show the cell at the location specified by
     * <code>cell</code>.
     */
    public final synchronized void selectCell(Point cell) {

        Graphics gb = boardImage.getGraphics();
        Graphics g = cellImage.getGraphics();

        // The cell must be on the board. It is placed relative to viewOrigin, so a cell outside
        // the buffered window falls outside the image.
        cellAt(cell.column, cell.row).paint(g);
        gb.drawImage(cellImage, (cell.column - viewOrigin.column)*GameSettings.getCellHeight(), (cell.row - viewOrigin.row)*GameSettings.getCellWidth(), Graphics.TOP | Graphics.LEFT);

        return;
    }

    /**
     * Repaints the puzzle to a paint context.
     *
     * @param g    the paint context to paint next
     */
    public final synchronized void paintTo(Graphics g) {
        // Fill background and draw image buffer to paint context.
        g.setColor(GameSettings.getThemeColor(0));
        g.fillRect(0, 0, screen.getViewWidth(), screen.getViewHeight());
        // Drawn one cell up and to the left so the margin ring lies outside the centred area.
        g.drawImage(boardImage, boardOffset.column - GameSettings.getCellHeight(), boardOffset.row - GameSettings.getCellWidth(), Graphics.TOP | Graphics.LEFT);

        return;
    }
}
