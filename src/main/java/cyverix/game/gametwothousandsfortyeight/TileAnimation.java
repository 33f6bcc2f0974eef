/*
 * Runs one animation on its own clock: tick adds frame time, isActive turns true once the delay
 * has passed, getPercentageDone gives the progress with no upper clamp, and animationDone turns
 * true only once delay plus length has been strictly exceeded.
 */
package cyverix.game.gametwothousandsfortyeight;

/**
 * One animation at a cell, or a global one at (-1, -1). Types: -1 a new tile, 0 a slide (or the
 * end-of-game fade when global), 1 a merge. Times are in nanoseconds; extras hold the start cell
 * of a slide.
 */
public class TileAnimation extends Position {
    private final int animationType;
    private final long animationTime;
    private final long delayTime;
    private long timeElapsed = 0;
    public final int[] extras;

    public TileAnimation(int x, int y, int animationType, long length, long delay, int[] extras) {
        super(x, y);
        this.animationType = animationType;
        this.animationTime = length;
        this.delayTime = delay;
        this.extras = extras;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void tick(long timeElapsed) {
        this.timeElapsed += timeElapsed;
    }

    public boolean animationDone() {
        return animationTime + delayTime < timeElapsed;
    }

    public double getPercentageDone() {
        // Example: delay 100, length 200 and 250 elapsed give (250 - 100) / 200 = 0.75; before the
        // delay the negative ratio is clamped to 0.
        return Math.max(0, 1.0 * (timeElapsed - delayTime) / animationTime);
    }

    public boolean isActive() {
        return timeElapsed >= delayTime;
    }
}
