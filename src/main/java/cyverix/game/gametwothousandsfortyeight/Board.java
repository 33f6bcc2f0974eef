/*
 * Keeps a grid of Tile references addressed [x][y], answers bounds-checked lookups and picks
 * random empty cells for callers that place new tiles. insertTile and removeTile write at the
 * tile's own coordinates, so a tile must carry correct, in-range coordinates before it is placed.
 * Snapshots move from field to bufferField to undoField and back to field. Each copy builds fresh
 * Tile objects from the value alone, so later changes to live tiles never reach the saved grids.
 */
package cyverix.game.gametwothousandsfortyeight;

import java.util.ArrayList;

/**
 * The cells of a board, indexed field[x][y], and the copy that undo goes back to. Undo takes two
 * steps: prepareSaveTiles copies the board aside before a move, and saveTiles makes that copy the
 * undo point once the move has changed something.
 */
public class Board {
    public final Tile[][] field;
    public final Tile[][] undoField;
    private final Tile[][] bufferField;

    public Board(int sizeX, int sizeY) {
        field = new Tile[sizeX][sizeY];
        undoField = new Tile[sizeX][sizeY];
        bufferField = new Tile[sizeX][sizeY];
    }

    /**
     * Collects every null cell in column order, then picks one uniformly. Math.random is below 1,
     * so with 3 free cells a draw of 0.7 gives floor(2.1) = 2, the third cell. A full board
     * returns null, which callers must check.
     */
    public Position randomAvailableCell() {
        ArrayList<Position> availableCells = new ArrayList<>();
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                if (field[xx][yy] == null) {
                    availableCells.add(new Position(xx, yy));
                }
            }
        }
        if (availableCells.isEmpty()) {
            return null;
        }
        return availableCells.get((int) Math.floor(Math.random() * availableCells.size()));
    }

    public boolean hasAvailableCells() {
        for (Tile[] column : field) {
            for (Tile tile : column) {
                if (tile == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getCellContent returns null for off-grid positions, so a position outside the board counts
     * as available here.
     */
    public boolean isCellAvailable(Position cell) {
        return !isCellOccupied(cell);
    }

    public boolean isCellOccupied(Position cell) {
        return getCellContent(cell) != null;
    }

    public Tile getCellContent(Position cell) {
        if (cell != null && isCellWithinBounds(cell)) {
            return field[cell.getX()][cell.getY()];
        }
        return null;
    }

    public Tile getCellContent(int x, int y) {
        if (isCellWithinBounds(x, y)) {
            return field[x][y];
        }
        return null;
    }

    /**
     * Calls cell.getX() directly, so a null position throws NullPointerException here, unlike
     * getCellContent.
     */
    public boolean isCellWithinBounds(Position cell) {
        return isCellWithinBounds(cell.getX(), cell.getY());
    }

    public boolean isCellWithinBounds(int x, int y) {
        return 0 <= x && x < field.length && 0 <= y && y < field[0].length;
    }

    public void insertTile(Tile tile) {
        field[tile.getX()][tile.getY()] = tile;
    }

    public void removeTile(Tile tile) {
        field[tile.getX()][tile.getY()] = null;
    }

    public void clearGrid() {
        for (int xx = 0; xx < field.length; xx++) {
            for (int yy = 0; yy < field[0].length; yy++) {
                field[xx][yy] = null;
            }
        }
    }

    public void prepareSaveTiles() {
        copy(field, bufferField);
    }

    public void saveTiles() {
        copy(bufferField, undoField);
    }

    public void revertTiles() {
        copy(undoField, field);
    }

    /**
     * Loops over the dimensions of from, so to must be at least as large. Each copy is a new Tile
     * carrying only position and value.
     */
    private static void copy(Tile[][] from, Tile[][] to) {
        for (int xx = 0; xx < from.length; xx++) {
            for (int yy = 0; yy < from[0].length; yy++) {
                to[xx][yy] = from[xx][yy] == null ? null : new Tile(xx, yy, from[xx][yy].getValue());
            }
        }
    }
}
