/*
 * Drives a simulated phone through key presses and menu choices, then checks that entered letters,
 * the colour theme and the toolbar setting persist. Each test starts with true, changes one
 * setting and checks live objects, read by field name, or painted pixels. It then starts a second
 * phone with false, so it does not start fresh, and checks that the same value is read back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/** What the MIDlet keeps in its record stores, read back after a restart. */
class SaveTest {
    /**
     * Expected theme colour, compared with both background fields and painted pixels.
     */
    private static final int BLUE = 0x0000ff;

    @Test
    void goingBackFromThePuzzleMenuSavesTheLettersWhichComeBackAfterARestart() {
        Phone phone = Phone.start(true);
        Object game = phone.solve(0);
        phone.press('4');
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("мКроссворд 1", phone.menuTitle());
        phone.press(Phone.RIGHT_SOFT);
        Object board = Phone.get(game, "board");
        phone.choose(1);
        // Choosing entry 1 must return to the existing board object rather than building a new
        // one.
        assertSame(board, Phone.get(game, "board"), "the same puzzle keeps its board");
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(2);
        assertEquals(1, Phone.get(Phone.get(game, "board"), "levelIndex"));

        // The second start keeps what the first run saved, so cell (0,0) holds the stored letter
        // and (1,0) stays empty.
        Phone again = Phone.start(false);
        Object restarted = again.solve(0);
        assertEquals('И', again.letter(restarted, 0, 0));
        assertEquals(' ', again.letter(restarted, 1, 0));
    }

    @Test
    void aColourThemeAppliesAtOnceToMenuDialogAndBoardAndAtTheNextStart() {
        Phone phone = Phone.start(true);
        Object game = phone.solve(0);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(2);
        phone.choose(1);
        phone.choose(3);
        assertEquals("Меню", phone.menuTitle());
        assertEquals(BLUE, Phone.get(phone.menu(), "backgroundColor"));
        assertEquals(BLUE, Phone.get(Phone.get(phone.screen(), "dialog"), "backgroundColor"));
        assertEquals(BLUE, Phone.get(Phone.get(game, "dialog"), "backgroundColor"));
        phone.choose(1);
        phone.choose(1);
        phone.choose(1);
        phone.awaitScreen("PuzzleCanvas");
        // The painted frame is indexed as row times 176 plus column, so this reads row 87, column
        // 64.
        assertEquals(BLUE, phone.paint()[87 * 176 + 64], "closed cell (1,1)");

        Phone again = Phone.start(false);
        assertEquals(BLUE, Phone.get(again.menu(), "backgroundColor"));
    }

    @Test
    void hidingTheToolbarRebuildsTheBoardTallerAndLastsAfterARestart() {
        Phone phone = Phone.start(true);
        Object game = phone.solve(0);
        assertEquals(8, Phone.get(Phone.get(game, "board"), "visibleRows"));
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(2);
        phone.choose(2);
        assertEquals("Управление", phone.menuTitle());
        phone.choose(2);
        // Hiding the toolbar takes effect at once, giving the board one more visible row: 8
        // becomes 9.
        assertEquals(9, Phone.get(Phone.get(game, "board"), "visibleRows"));
        phone.choose(1);
        phone.choose(1);
        phone.choose(1);
        phone.awaitScreen("PuzzleCanvas");
        // Row 198, column 88 is expected to show this colour rather than a toolbar border.
        assertEquals(0xff5800, phone.paint()[198 * 176 + 88], "no toolbar border");

        Phone again = Phone.start(false);
        Object restarted = again.solve(0);
        assertEquals(9, Phone.get(Phone.get(restarted, "board"), "visibleRows"));
    }
}
