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

    /**
     * Returns this same instance, not a copy; use Point(Point) to get a copy.
     */
    public final Point asPoint() {
        return this;
    }

    public final void setPosition(Point cell) {
        column = cell.column;
        row = cell.row;
    }

    public final boolean equals(Object cell) {
        Point point;
        // Anything that is not a Point, null included, is not equal.
        if (!(cell instanceof Point)) {
            return false;
        }
        if (((Point)(point = (Point)cell)).column == column && point.row == row) {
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
