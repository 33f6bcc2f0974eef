/*
 * Holds every running TileAnimation, either in a per-cell list in a grid or in one global list,
 * plus a counter of live animations so that isAnimationActive needs no scan. startAnimation adds
 * and counts, tickAll moves everything on by one frame and drops what has finished, and
 * cancelAnimations empties all lists and zeroes the counter. The counter stays right only while
 * every addition goes through startAnimation, because globalAnimation is public and can be changed
 * directly.
 */
package cyverix.game.gametwothousandsfortyeight;

import java.util.ArrayList;

/**
 * Keeps the running animations of each cell and the global ones (cell -1, -1), advances them by
 * the time between frames and drops those that are done.
 */
public class TileAnimator {
    public final ArrayList<TileAnimation> globalAnimation = new ArrayList<>();
    private final ArrayList<TileAnimation>[][] field;
    private int activeAnimations = 0;

    @SuppressWarnings("unchecked")
    public TileAnimator(int sizeX, int sizeY) {
        // The grid is indexed [x][y], column first, like Position's x as column and y as row.
        field = new ArrayList[sizeX][sizeY];
        for (int xx = 0; xx < sizeX; xx++) {
            for (int yy = 0; yy < sizeY; yy++) {
                field[xx][yy] = new ArrayList<>();
            }
        }
    }

    public void startAnimation(int x, int y, int animationType, long length, long delay, int[] extras) {
        TileAnimation animation = new TileAnimation(x, y, animationType, length, delay, extras);
        if (x == -1 && y == -1) {
            globalAnimation.add(animation);
        } else {
            field[x][y].add(animation);
        }
        activeAnimations++;
    }

    public void tickAll(long timeElapsed) {
        // Finished animations are collected first and removed after each loop, because removing
        // from a list inside its for-each loop would throw ConcurrentModificationException.
        ArrayList<TileAnimation> done = new ArrayList<>();
        for (TileAnimation animation : globalAnimation) {
            animation.tick(timeElapsed);
            if (animation.animationDone()) {
                done.add(animation);
                activeAnimations--;
            }
        }
        globalAnimation.removeAll(done);
        for (ArrayList<TileAnimation>[] column : field) {
            for (ArrayList<TileAnimation> list : column) {
                // done is reused for every cell, so it is cleared before each list.
                done.clear();
                for (TileAnimation animation : list) {
                    animation.tick(timeElapsed);
                    if (animation.animationDone()) {
                        done.add(animation);
                        activeAnimations--;
                    }
                }
                list.removeAll(done);
            }
        }
    }

    public boolean isAnimationActive() {
        return activeAnimations != 0;
    }

    /**
     * Returns the cell's own list, so anything the caller changes in it changes the animator.
     */
    public ArrayList<TileAnimation> getAnimationCell(int x, int y) {
        return field[x][y];
    }

    public void cancelAnimations() {
        for (ArrayList<TileAnimation>[] column : field) {
            for (ArrayList<TileAnimation> list : column) {
                list.clear();
            }
        }
        globalAnimation.clear();
        activeAnimations = 0;
    }
}
