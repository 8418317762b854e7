/*
 * Checks, by reflection on the running MIDlet, how the first puzzle's board is laid out and how
 * its answer string is spelled from letters put into cells. JUnit builds a new instance for each
 * test, so each one starts a fresh phone, solves puzzle 0 and reads the board from the game
 * screen. row turns a row into a five-character pattern, so a whole grid is compared in one
 * string. write sets a letter on a cell directly, without the keypad.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** How CrosswordBoard reads a puzzle's file and spells its answer, on puzzle 1 in the MIDlet. */
class CrosswordBoardTest {
    private final Phone phone = Phone.start(true);
    private final Object game = phone.solve(0);
    private final Object board = Phone.get(game, "board");

    /** The squares of a row: '.' closed, '*' with a clue, '-' open. */
    private String row(int row) {
        StringBuilder squares = new StringBuilder();
        // Five columns is the width asserted below, so row fits only this puzzle.
        for (int column = 0; column < 5; column++) {
            Object cell = phone.cell(game, column, row);
            squares.append(!(Boolean) Phone.call(cell, "isOpen") ? '.'
                    : (Boolean) Phone.call(cell, "hasClue") ? '*' : '-');
        }
        return squares.toString();
    }

    private void write(int column, int row, char letter) {
        Phone.call(phone.cell(game, column, row), "setLetter", letter);
    }

    @Test
    void theGridTakesTheCluesInReadingOrderWithTheirEscapesUndone() {
        assertEquals(5, Phone.get(board, "width"));
        assertEquals("*---* -...- -...- *----",
                row(0) + " " + row(1) + " " + row(2) + " " + row(3));
        assertEquals("По горизонтали: светильник на столе.\nПо вертикали: дерево, цветет в июле.",
                Phone.get(phone.cell(game, 0, 0), "clue"));
        assertEquals("Пряная трава, ее семена кладут в выпечку.",
                Phone.get(phone.cell(game, 4, 0), "clue"));
        assertEquals("Сборник географических карт.", Phone.get(phone.cell(game, 0, 3), "clue"));
    }

    @Test
    void theAnswerFollowsTheReferencesToTheNumberedCellsWithAGapForMinusOne() {
        // Before any letter the answer has eight characters: blanks with one '.' at index 4.
        assertEquals("    .   ", Phone.call(board, "currentAnswer"));
        write(0, 0, 'Л');
        write(1, 0, 'А');
        write(2, 0, 'М');
        write(0, 1, 'И');
        write(1, 3, 'Т');
        // Cell (4,3) is still empty, so the third character stays blank until it is written.
        assertEquals("ЛИ Т.МАЛ", Phone.call(board, "currentAnswer"));
        write(4, 3, 'С');
        assertEquals("ЛИСТ.МАЛ", Phone.call(board, "currentAnswer"));
    }
}
