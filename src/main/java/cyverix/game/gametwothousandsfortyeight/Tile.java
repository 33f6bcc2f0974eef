/*
 * Adds a value that never changes to a Position, so a merge must build a new Tile rather than
 * change one, while updatePosition moves a tile in place. mergedFrom stays null until
 * setMergedFrom is called.
 */
package cyverix.game.gametwothousandsfortyeight;

/**
 * A tile at a cell. The value is what the controller counts with (an exponent for most
 * variants); mergedFrom holds the two tiles that made it during the current move.
 */
public class Tile extends Position {
    private final int value;
    private Tile[] mergedFrom = null;

    public Tile(int x, int y, int value) {
        super(x, y);
        this.value = value;
    }

    public Tile(Position position, int value) {
        this(position.getX(), position.getY(), value);
    }

    public void updatePosition(Position position) {
        setXY(position.getX(), position.getY());
    }

    public int getValue() {
        return value;
    }

    public Tile[] getMergedFrom() {
        return mergedFrom;
    }

    public void setMergedFrom(Tile[] tiles) {
        mergedFrom = tiles;
    }
}
