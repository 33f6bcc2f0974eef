/*
 * Turns raw touch events on a BoardViewC into game actions. A drag past the threshold within one
 * gesture fires exactly one move. A gesture that never crossed the threshold is handled on release
 * as a tap. The tap is hit-tested against the restart, undo and board rectangles read from the
 * view's public layout fields.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch input for a BoardViewC: swipes move, taps on restart, undo and the win overlay.
 */
class BoardViewCTouchListener implements View.OnTouchListener {
    /**
     * Pixels the finger must travel on either axis before a gesture counts as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 50;

    private final BoardViewC view;
    private float startX;
    private float startY;
    /**
     * Set once a swipe has fired, so later MOVE events in the same gesture do nothing and the
     * release is not treated as a tap.
     */
    private boolean moved;

    BoardViewCTouchListener(BoardViewC view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    float dx = event.getX() - startX;
                    float dy = event.getY() - startY;
                    if (Math.abs(dx) >= SWIPE_MIN_DISTANCE || Math.abs(dy) >= SWIPE_MIN_DISTANCE) {
                        moved = true;
                        // The dominant axis wins, and ties go horizontal. For example, dx=80,
                        // dy=-30 passes 1, while dx=-20, dy=-60 passes 0.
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
        if (inButton(x, y, view.restartX)) {
            if (GameController2.continueRewarded) {
                view.game.continueGame();
            } else {
                view.game.newGame();
            }
        } else if (inButton(x, y, view.undoX)) {
            view.game.undo();
        } else if (view.showingWin && x >= view.boardLeft && x <= view.boardRight
                && y >= view.boardTop && y <= view.boardBottom) {
            view.game.markWon();
        }
    }

    private boolean inButton(int x, int y, int buttonLeft) {
        return x >= buttonLeft && x <= buttonLeft + view.buttonSize
                && y >= view.buttonY && y <= view.buttonY + view.buttonSize;
    }
}
