/*
 * Holds a mutable cell coordinate; setXY is package-private, so only classes in this package, such
 * as Tile through updatePosition, can move one after construction.
 */
package cyverix.game.gametwothousandsfortyeight;

/**
 * A cell on the board: x is the column index, y the row index, with y growing downward.
 */
public class Position {
    private int x;
    private int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
