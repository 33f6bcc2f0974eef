/*
 * Plays the 6x6 cube variant through Main6cActivity using its typed view and controller,
 * BoardViewC and GameController2, and their fields directly; only the activity's gameView is read
 * by reflection. cubeBoard6x6 checks a win, the score, the three records and restoring the board
 * in a new activity. slowPlayKeepsARealScore checks the real score of slow play, undo of the top
 * exponent, and a rewarded continue that keeps the seconds played. Tile values are exponents, so
 * 10 stands for 1024 and 11 for 2048.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** cube 6x6 through Main6cActivity. */
@RunWith(RobolectricTestRunner.class)
public class Cube6GameTest {

    private static BoardViewC view(ActivityController<Main6cActivity> controller) throws Exception {
        Field view = Main6cActivity.class.getDeclaredField("gameView");
        view.setAccessible(true);
        // gameView is private on the activity, so it is read by reflection and cast to the
        // concrete BoardViewC.
        return (BoardViewC) view.get(controller.get());
    }

    private static GameController2 game(ActivityController<Main6cActivity> controller) throws Exception {
        return view(controller).game;
    }

    /** Two 1024s merge into the 2048 (value 11) one second in: the win, the score and all three records. */
    @Test
    public void cubeBoard6x6() throws Exception {
        ActivityController<Main6cActivity> controller = Robolectric.buildActivity(Main6cActivity.class).setup();
        GameController2 game = game(controller);
        Tile[][] field = game.board.field;
        assertEquals(6, field.length);
        assertEquals(6, field[0].length);
        assertEquals(2, Squ10GameTest.count(field));

        game.board.clearGrid();
        // Two 10s at the right end of row 1: a left move merges them into 11 at (0,1).
        game.board.insertTile(new Tile(5, 1, 10));
        game.board.insertTile(new Tile(4, 1, 10));
        // The play clock is the real one: start it a second back.
        game.startTime = System.currentTimeMillis() - 1000;
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(11, field[0][1].getValue());
        // Two tiles after the move: the merged 11 and one spawned tile.
        assertEquals(2, Squ10GameTest.count(field));
        // Score 12 and gameState 1 match the 4x4 cube after the same merge.
        assertEquals(12L, game.score);
        assertEquals(1, game.gameState);

        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // The 6x6 cube keys end in "6 digitcu", the size followed by the variant.
        assertEquals(2048L, sp.getLong("high_max_reach6 digitcu", 0));
        assertTrue(sp.getLong("max_realscore6 digitcu", 0) > 0);
        assertTrue(sp.getLong("max_realscore_20486 digitcu", 0) > 0);
        // A fresh activity must load the same board from preferences.
        GameController2 restored = game(Robolectric.buildActivity(Main6cActivity.class).setup());
        assertEquals(Squ10GameTest.cells(field), Squ10GameTest.cells(restored.board.field));
    }

    /**
     * Three moves in a hundred seconds still give a real score above 0; undo takes back the largest
     * tile. Then a game over 100 s in, the reward and refresh: the continued game keeps the seconds.
     */
    @Test
    public void slowPlayKeepsARealScore() throws Exception {
        ActivityController<Main6cActivity> controller = Robolectric.buildActivity(Main6cActivity.class).setup();
        GameController2 game = game(controller);
        game.board.clearGrid();
        game.board.insertTile(new Tile(5, 1, 10));
        game.board.insertTile(new Tile(4, 1, 10));
        // 100 s back means one move in 100 s, slow play, yet the real score must still be above 0.
        game.startTime = System.currentTimeMillis() - 100000;
        long before = game.maxExponent;
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // moveCount is pinned at 3 after this single key press, as in the 4x4 cube test.
        assertEquals(3, game.moveCount);
        assertTrue(game.realScore > 0);
        assertEquals(11L, game.maxExponent);
        // Undo is called on the controller directly, not through the button.
        game.undo();
        assertEquals(before, game.maxExponent);

        game.board.clearGrid();
        // The same no-merge fill as the other cube tests: horizontal neighbours differ by 1 and
        // vertical ones by 2 mod 4, with (0,0) left empty.
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 6; y++) {
                if (x != 0 || y != 0) {
                    game.board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        game.startTime = System.currentTimeMillis() - 100000;
        controller.get().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(-1, game.gameState);
        // Runs 900 ms of posted work so the dialog is up, takes the reward with the positive
        // button, then runs 600 ms more.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        BoardViewC view = view(controller);
        long now = SystemClock.uptimeMillis();
        // Taps the centre of the restart button; with the reward given this continues the game
        // instead of starting a new one.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.restartX + view.buttonSize / 2f,
                    view.buttonY + view.buttonSize / 2f, 0));
        }
        assertEquals(4, Squ10GameTest.count(game.board.field));
        // The continued game must keep at least the 100 s played before the game over.
        assertTrue(game.playedSeconds >= 100);
    }
}
