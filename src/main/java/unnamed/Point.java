package unnamed;

/**
 * Stores a location by column and row index.
 */
public final class Point {

    public int column;
    public int row;

    public Point() {
        column = 0;
        row = 0;
    }

    public Point(int col, int row) {
        column = col;
        this.row = row;
    }

    public Point(Point cell) {
        column = cell.column;
        row = cell.row;
    }

    public final void setPosition(Point cell) {
        column = cell.column;
        row = cell.row;
    }

    public final boolean equals(Object cell) {
        // Anything that is not a Point, null included, is not equal.
        if (!(cell instanceof Point)) {
            return false;
        }
        Point point = (Point)cell;
        if (point.column == column && point.row == row) {
            return true;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return column * 31 + row;
    }

    public final String toString() {
        return "(" + column + "," + row + ")";
    }
}
