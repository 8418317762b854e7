/*
 * Plays the MIDlet through key presses and checks both its state, read by reflection, and the
 * pixels it paints. Each test instance starts a fresh phone on the logo screen. Most tests reach a
 * puzzle through solve, then press or hold keys, and wait for held keys to act before asserting.
 * Pixel checks index a flat screen array 176 pixels wide and compare against the three colours
 * below.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Choosing a puzzle and playing it, driven by keys in MicroEmulator. */
class GameTest {
    /**
     * The colours as painted once the alpha byte is masked off: black for outlines and borders,
     * white for open cells, orange for closed ones.
     */
    private static final int BLACK = 0x000000, WHITE = 0xffffff, ORANGE = 0xff5800;

    private final Phone phone = Phone.start(true);

    /** The pixel at x, y of a 176-pixel-wide screen. */
    private static int at(int[] screen, int x, int y) {
        // Row-major order: pixel (x, y) is at y * 176 + x, so (27, 63) is index 11115. Reads are
        // only right while the screen is 176 wide.
        return screen[y * 176 + x];
    }

    @Test
    void choosingAPuzzleLoadsItAndOpensItsMenuTitledWithItsName() {
        // FIRE leaves the logo for the main menu, and item 1 opens the puzzle list, whose level
        // holds its title and then one entry per puzzle.
        phone.press(Phone.FIRE);
        phone.choose(1);
        assertEquals("[Выбрать, мКроссворд 1, мКроссворд 2]",
                ((Vector<?>) Phone.get(phone.menu(), "menus")).get(1).toString());
        phone.choose(2);
        assertEquals("мКроссворд 2", phone.menuTitle());
        Object board = Phone.get(Phone.get(phone.screen(), "game"), "board");
        // levelIndex counts from zero, so the second puzzle reads 1.
        assertEquals(1, Phone.get(board, "levelIndex"));
        assertEquals(11, Phone.get(board, "width"));
        assertEquals(12, Phone.get(board, "height"));
    }

    @Test
    void solveDrawsTheBoardABlinkingCursorAndTheToolbar() {
        Object game = phone.solve(0);
        // paintCursor waits for the blink phase before painting, so this shot and the one below
        // differ only in the cursor.
        int[] lit = phone.paintCursor(game, true);
        // The 5x4 board is centred in the 176x198 view above the toolbar: its corner is at 28, 51.
        assertEquals(BLACK, at(lit, 27, 63), "cursor outline");
        assertEquals(WHITE, at(lit, 112, 63), "open cell (3,0)");
        assertEquals(ORANGE, at(lit, 64, 87), "closed cell (1,1)");
        // y 198 is the first row under the board view, where the toolbar's border is drawn.
        assertEquals(BLACK, at(lit, 88, 198), "toolbar border");
        assertEquals(ORANGE, at(phone.paintCursor(game, false), 27, 63), "cursor off");
    }

    @Test
    void viewScrollsOnBothAxesToTheEdgesOfALargerBoardAndNoFurther() {
        // Puzzle 2 is 11 by 12. Holding RIGHT runs the cursor to column 10, and the view origin
        // stops at (3,-1) without moving past it.
        Object game = phone.solve(1);
        phone.holdToEnd(Phone.RIGHT, () -> Phone.cursor(game));
        assertEquals("(10,0)", Phone.cursor(game));
        assertEquals("(3,-1)", Phone.viewOrigin(game));
        // Typing at the last column checks that input still reaches a cell after the view has
        // scrolled.
        phone.press('2');
        Phone.await('А', () -> phone.letter(game, 10, 0));
        phone.holdToEnd(Phone.DOWN, () -> Phone.cursor(game));
        assertEquals("(10,11)", Phone.cursor(game));
        assertEquals("(3,3)", Phone.viewOrigin(game));
        phone.holdToEnd(Phone.LEFT, () -> Phone.cursor(game));
        phone.holdToEnd(Phone.UP, () -> Phone.cursor(game));
        assertEquals("(0,0)", Phone.cursor(game));
        // Back at (0,0) the origin returns to (-1,-1), as on a fresh board, so all scrolling is
        // undone.
        assertEquals("(-1,-1)", Phone.viewOrigin(game));
    }

    @Test
    void cursorStopsAtTheLastColumnOfABoardNarrowerThanTheView() {
        // Puzzle 1 is 5 wide, fewer columns than the view holds, so the cursor stops at column 4
        // and the view keeps its origin at (-1,-1).
        Object game = phone.solve(0);
        phone.holdToEnd(Phone.RIGHT, () -> Phone.cursor(game));
        assertEquals("(4,0)", Phone.cursor(game));
        assertEquals("(-1,-1)", Phone.viewOrigin(game));
    }

    @Test
    void digitsCycleTheirLettersThenTheCursorMovesOnAndClosedCellsTakeNone() {
        Object game = phone.solve(0);
        // Three taps of '2' cycle to the third letter of its group while the cursor stays at
        // (0,0). Only after the pause does the cursor step right.
        phone.press('2');
        phone.press('2');
        phone.press('2');
        assertEquals('В', phone.letter(game, 0, 0));
        assertEquals("(0,0)", Phone.cursor(game));
        Phone.await("(1,0)", () -> Phone.cursor(game));
        // Holding DOWN from (1,0) lands on (1,1), a closed cell.
        phone.hold(Phone.DOWN, () -> Phone.cursor(game));
        // '5' on a closed cell leaves its '.' in place, and a second later the cursor still has
        // not moved.
        phone.press('5');
        Phone.sleep(1000);
        assertEquals('.', phone.letter(game, 1, 1));
        assertEquals("(1,1)", Phone.cursor(game));
    }

    @Test
    void leftSoftKeySwitchesTheInputDirectionShownByTheCursorMarker() {
        Object game = phone.solve(0);
        // The two probe points lie beside the cursor cell. The horizontal marker darkens one and
        // the vertical marker the other, so each shot expects one black and one white.
        int[] right = phone.paintCursor(game, true);
        assertEquals(BLACK, at(right, 40, 70), "horizontal marker");
        assertEquals(WHITE, at(right, 47, 63));
        phone.press(Phone.LEFT_SOFT);
        int[] down = phone.paintCursor(game, true);
        assertEquals(WHITE, at(down, 40, 70));
        assertEquals(BLACK, at(down, 47, 63), "vertical marker");
        // With vertical input a letter moves the cursor down to (0,1). Switching back makes the
        // next letter move it right, to (1,1).
        phone.press('4');
        Phone.await("(0,1)", () -> Phone.cursor(game));
        phone.press(Phone.LEFT_SOFT);
        phone.press('4');
        Phone.await("(1,1)", () -> Phone.cursor(game));
    }

    @Test
    void fireShowsTheClueOfACellThatHasOneAndClosesIt() {
        Object game = phone.solve(0);
        Object dialog = Phone.get(game, "dialog");
        // Cell (0,0) has a clue, so FIRE opens the dialog. Its lines are the clue split at its
        // newline and wrapped, and a second FIRE closes it.
        phone.press(Phone.FIRE);
        assertEquals(true, Phone.get(dialog, "focused"));
        assertEquals("вопрос", Phone.get(dialog, "title"));
        assertEquals("[По горизонтали: , светильник на столе., По вертикали: дерево, , цветет в июле.]",
                Phone.get(dialog, "lines").toString());
        phone.press(Phone.FIRE);
        assertEquals(false, Phone.get(dialog, "focused"));
        // Cell (1,0) has no clue, so FIRE there leaves the dialog closed.
        phone.hold(Phone.RIGHT, () -> Phone.cursor(game));
        phone.press(Phone.FIRE);
        assertEquals(false, Phone.get(dialog, "focused"));
    }

    @Test
    void passwordShowsTheNumberedLettersScrollsWhenTallerThanTheScreenAndFireReturns() {
        Object game = phone.solve(0);
        phone.press('4');
        phone.press(Phone.RIGHT_SOFT);
        // Counts the viewer's polling threads before it opens, so that leaving it can be checked
        // to stop its thread.
        long viewers = Phone.pollers("PasswordCanvas");
        phone.choose(2);
        Object viewer = phone.awaitScreen("PasswordCanvas");
        int[] screen = phone.paint();
        // The answer "И   .  И" fills the rows below a closed one: row 1 from y 85.
        assertEquals(BLACK, at(screen, 14, 98), "И in the first square");
        assertEquals(WHITE, at(screen, 88, 97), "an empty square");
        assertEquals(ORANGE, at(screen, 112, 97), "the gap's closed square");
        assertEquals(0, Phone.get(viewer, "scrollOffset"));
        phone.press(Phone.FIRE);
        phone.awaitScreen("MenuCanvas");
        Phone.await(viewers, () -> Phone.pollers("PasswordCanvas"));
        // On a shorter screen the four rows overflow, and up/down scroll them.
        phone.resize(176, 120);
        // Reopens the password viewer through the menus, now at the smaller size.
        phone.choose(1);
        phone.choose(1);
        phone.choose(2);
        Object small = phone.awaitScreen("PasswordCanvas");
        phone.hold(Phone.DOWN, () -> Phone.get(small, "scrollOffset"));
        phone.holdToEnd(Phone.DOWN, () -> Phone.get(small, "scrollOffset"));
        // The lowest offset is the 120-pixel height less 2 * 16 and 4, minus the rows' 4 * 24 + 1
        // pixels: 84 - 97 = -13.
        assertEquals(120 - 2 * 16 - 4 - (4 * 24 + 1), Phone.get(small, "scrollOffset"));
        phone.holdToEnd(Phone.UP, () -> Phone.get(small, "scrollOffset"));
        assertEquals(0, Phone.get(small, "scrollOffset"));
        phone.press(Phone.FIRE);
        phone.awaitScreen("MenuCanvas");
    }

    @Test
    void clearEmptiesEveryOpenCellAndRestartsThePuzzle() {
        // Clear is the third item of the right soft key's menu. It returns to the puzzle with its
        // open cells blank, closed cells still '.', and the cursor back at (0,0).
        Object game = phone.solve(0);
        phone.press('4');
        Phone.await("(1,0)", () -> Phone.cursor(game));
        phone.press('2');
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(3);
        phone.awaitScreen("PuzzleCanvas");
        assertEquals(' ', phone.letter(game, 0, 0));
        assertEquals(' ', phone.letter(game, 1, 0));
        assertEquals('.', phone.letter(game, 1, 1));
        assertEquals("(0,0)", Phone.cursor(game));
    }

    @Test
    void tenIdleSecondsAfterAChangeOfPuzzlePopUpTheKeyHelpWhichFireCloses() {
        phone.solve(0);
        // Choosing a puzzle through the menus again is the change of puzzle that arms the idle
        // timer.
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(2);
        phone.choose(1);
        Object game = phone.awaitScreen("PuzzleCanvas");
        Object dialog = Phone.get(game, "dialog");
        // At 9 seconds the help must not be up yet. await's 5-second limit then lets it appear at
        // about 10.
        Phone.sleep(9000);
        assertEquals(false, Phone.get(dialog, "focused"));
        Phone.await(true, () -> Phone.get(dialog, "focused"));
        assertEquals("Управление", Phone.get(dialog, "title"));
        phone.press(Phone.FIRE);
        assertEquals(false, Phone.get(dialog, "focused"));
        // The hold proves the arrow keys move the cursor again once the help is closed.
        phone.hold(Phone.RIGHT, () -> Phone.cursor(game));
    }
}
