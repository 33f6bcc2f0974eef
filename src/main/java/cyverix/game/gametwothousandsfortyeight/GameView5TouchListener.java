/*
 * Turns a GameView5's touch stream into game commands. ACTION_DOWN records where the gesture
 * started. ACTION_MOVE fires at most one move per gesture, once the finger has travelled far
 * enough. ACTION_UP treats a gesture with no swipe as a tap, which is hit-tested against the
 * view's public button and board bounds.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch input for a GameView5: a swipe longer than SWIPE_MIN_DISTANCE moves the tiles (0 up,
 * 1 right, 2 down, 3 left) once per touch; a tap on the refresh button starts a new game, or
 * continues the game after a reward; a tap on the undo button undoes; a tap on the board while
 * the win overlay shows keeps playing.
 */
class GameView5TouchListener implements View.OnTouchListener {
    private static final int SWIPE_MIN_DISTANCE = 50;

    private final GameView5 view;
    private float startX;
    private float startY;
    /**
     * Set once a swipe has fired, so one gesture moves the board only once and its ACTION_UP is
     * not also handled as a tap.
     */
    private boolean moved;

    GameView5TouchListener(GameView5 view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                moved = false;
                // Returning true for ACTION_DOWN is what makes Android deliver the MOVE and UP
                // events of the same gesture to this listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    if (Math.abs(dx) >= SWIPE_MIN_DISTANCE || Math.abs(dy) >= SWIPE_MIN_DISTANCE) {
                        moved = true;
                        // Example: dx 60, dy -40 goes right (1), and dx 30, dy -70 goes up (0).
                        // Equal magnitudes count as horizontal.
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            view.game.move(dx > 0 ? 1 : 3);
                        } else {
                            view.game.move(dy > 0 ? 2 : 0);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    tap((int) event.getX(), (int) event.getY());
                }
                return true;
        }
        return true;
    }

    private void tap(int x, int y) {
        // Buttons are tested before the board, so a tap on a button never reaches setKeepPlaying.
        if (inButton(x, y, view.refreshButtonLeft)) {
            if (Game2048Engine.rewardedContinue) {
                view.game.resumeGame();
            } else {
                view.game.startNewGame();
            }
        } else if (inButton(x, y, view.undoButtonLeft)) {
            view.game.undo();
        } else if (view.showingWinOverlay && x >= view.boardLeft && x <= view.boardRight
                && y >= view.boardTop && y <= view.boardBottom) {
            view.game.setKeepPlaying();
        }
    }

    /**
     * Inclusive square hit test of side buttonSize; both buttons share buttonTop and differ only
     * in their left edge.
     */
    private boolean inButton(int x, int y, int buttonLeft) {
        return x >= buttonLeft && x <= buttonLeft + view.buttonSize
                && y >= view.buttonTop && y <= view.buttonTop + view.buttonSize;
    }
}
