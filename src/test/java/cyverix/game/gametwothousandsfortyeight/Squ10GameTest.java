/*
 * Drives the 10x10 game end to end under Robolectric. Each test builds Main10sActivity, takes its
 * private game view by reflection, and then works on the view's GameController and board, either
 * through real key, touch and tap events or by calling move and undo directly. Boards are set up
 * by clearing the grid and inserting tiles, and checked as flattened strings or tile counts.
 * move(3) pushes tiles toward x = 0, the same way as a swipe to the left. The ad classes under
 * stubs mark an ad loaded as soon as loadAd is called and reward it as soon as it is shown, so the
 * game-over reward path runs with no network.
 */
package cyverix.game.gametwothousandsfortyeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The squ 10x10 game through Main10sActivity, GameView3, SwipeListener and GameController. */
@RunWith(RobolectricTestRunner.class)
public class Squ10GameTest {

    /**
     * Flattens the board column by column into one comparable string, with 0 for an empty cell: a
     * 2x2 field holding only a value-3 tile at [0][1] gives "0,3,0,0,".
     */
    static String cells(Tile[][] field) {
        StringBuilder s = new StringBuilder();
        for (Tile[] column : field) {
            for (Tile tile : column) {
                s.append(tile == null ? 0 : tile.getValue()).append(',');
            }
        }
        return s.toString();
    }

    /**
     * Counts occupied cells; the tests use it to see whether a move spawned a tile, since a move
     * with no merge on n tiles leaves n + 1.
     */
    static int count(Tile[][] field) {
        int n = 0;
        for (Tile[] column : field) {
            for (Tile tile : column) {
                n += tile == null ? 0 : 1;
            }
        }
        return n;
    }

    /**
     * Goes through dispatchTouchEvent, so the event takes the same path a finger would, with down
     * time and event time both set to now.
     */
    static void touch(GameView3 view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Presses and lifts at the centre of a bottom button: with left 100 and buttonSize 80, both
     * events land at x = 140 and y = buttonTop + 40.
     */
    static void tap(GameView3 view, int left) {
        float x = left + view.buttonSize / 2f;
        float y = view.buttonTop + view.buttonSize / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * setup() takes the activity through create, start and resume before the private gameView
     * field is read, so the game is in the state the activity leaves it after resuming.
     */
    private static GameView3 start(ActivityController<Main10sActivity> controller) throws Exception {
        Field field = Main10sActivity.class.getDeclaredField("gameView");
        field.setAccessible(true);
        return (GameView3) field.get(controller.setup().get());
    }

    @Test
    public void playsUndoesRestartsAndKeepsItsBoard() throws Exception {
        ActivityController<Main10sActivity> controller = Robolectric.buildActivity(Main10sActivity.class);
        GameView3 view = start(controller);
        GameController game = view.game;
        assertEquals(2, count(game.board.field));

        String before = cells(game.board.field);
        // Tries the four directions in turn and stops at the first one that changes the board,
        // because a given direction may leave the starting tiles where they are.
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN}) {
            controller.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            if (!cells(game.board.field).equals(before)) {
                break;
            }
        }
        assertNotEquals(before, cells(game.board.field));
        assertEquals(3, game.moveCount);

        String afterMove = cells(game.board.field);
        // Undo after that move brings back the exact earlier board, with the spawned tile gone as
        // well.
        tap(view, view.undoButtonLeft);
        assertEquals(before, cells(game.board.field));

        // A swipe to the left moves the tiles once.
        game.board.clearGrid();
        game.board.insertTile(new Tile(5, 5, 3));
        // A mostly horizontal drag, dx = -300 against dy = 10, counts as left: the tile at (5, 5)
        // ends in field[0][5], which shows field is indexed [x][y].
        touch(view, MotionEvent.ACTION_DOWN, 600, 900);
        touch(view, MotionEvent.ACTION_MOVE, 300, 910);
        touch(view, MotionEvent.ACTION_UP, 300, 910);
        assertEquals(3, game.board.field[0][5].getValue());
        // The moved tile plus one tile spawned after the move.
        assertEquals(2, count(game.board.field));

        afterMove = cells(game.board.field);
        // Pausing saves the board: the value-3 tile at x 0, y 5 is stored as 3 under "0 5 10
        // digitsq", and a second activity built afterwards reads the same board back.
        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(3, sp.getInt("0 5 10 digitsq", -1));
        assertTrue(sp.contains("max_realscore10 digitsq"));
        assertTrue(sp.contains("high_max_reach10 digitsq"));
        GameView3 restored = start(Robolectric.buildActivity(Main10sActivity.class));
        assertEquals(afterMove, cells(restored.game.board.field));

        // Refresh on the first view starts over, with two fresh tiles and score 0.
        tap(view, view.refreshButtonLeft);
        assertEquals(2, count(game.board.field));
        assertEquals(0, game.score);
    }

    @Test
    public void mergesEqualTilesOnceAndSpawnsOnlyAfterAMove() throws Exception {
        GameController game = start(Robolectric.buildActivity(Main10sActivity.class)).game;
        game.board.clearGrid();
        game.board.insertTile(new Tile(0, 0, 1));
        // A lone tile already at x = 0 cannot move left, so nothing spawns and the count stays 1.
        game.move(3);
        assertEquals(1, count(game.board.field));

        game.board.insertTile(new Tile(1, 0, 1));
        game.board.insertTile(new Tile(2, 0, 2));
        // Row y = 0 reads 1, 1, 2. The 1s merge into 2 at x = 0 and the old 2 slides to x = 1
        // without merging into the new 2. The count of 3 is those two tiles plus one spawn.
        game.move(3);
        assertEquals(2, game.board.field[0][0].getValue());
        assertEquals(2, game.board.field[1][0].getValue());
        assertEquals(3, count(game.board.field));
    }

    /** A full board with no equal neighbours after the move: value (x + 2y) % 4 + 3. */
    private static void fillWithoutMerges(GameController game) {
        game.board.clearGrid();
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // Along x the values step by 1 and along y by 2 (mod 4), so no neighbours are
                // equal. The hole at (0, 0) lets move(3) shift row 0 one step left, after which
                // row 0 differs from row 1 by 1: at x = 0 and 1 the pairs become (4, 5) and (5,
                // 6).
                if (x != 0 || y != 0) {
                    game.board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
    }

    @Test
    public void gameOverOffersTheRewardAndTheRewardContinuesTheGame() throws Exception {
        GameView3 view = start(Robolectric.buildActivity(Main10sActivity.class));
        GameController game = view.game;
        fillWithoutMerges(game);
        game.maxTileExponent = 6;
        game.score = 40;
        // Starting 100 s back gives the game over a known play time, which the continued game must
        // carry over into previousSeconds.
        game.startTimeMillis = System.currentTimeMillis() - 100000;
        game.move(3);
        assertTrue(game.isGameOver());

        // The dialog appears only after the main looper has run through 900 ms of delay. Its
        // positive button, given 600 ms more, sets rewardedContinue, because the ad rewards as
        // soon as it is shown.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(GameController.rewardedContinue);

        // With rewardedContinue set, refresh continues the game instead of restarting it: the
        // board holds 4 tiles and the score of 40 is kept.
        tap(view, view.refreshButtonLeft);
        assertEquals(4, count(game.board.field));
        assertEquals(40, game.score);
        assertTrue(game.isMovable());
        // The game over came 100 s in: the continued game keeps those seconds.
        assertTrue(game.previousSeconds >= 100);
    }

    @Test
    public void gameOverWithoutAVideoTellsTheVideoFailed() throws Exception {
        GameController game = start(Robolectric.buildActivity(Main10sActivity.class)).game;
        // Swaps in a fresh ad on which loadAd was never called, so it reports not loaded at game
        // over, and the game shows the failure toast instead of the dialog.
        Field ad = GameController.class.getDeclaredField("mRewardedVideoAd");
        ad.setAccessible(true);
        ad.set(game, MobileAds.getRewardedVideoAdInstance(null));
        fillWithoutMerges(game);
        game.move(3);
        assertTrue(game.isGameOver());
        assertEquals("The video failed to load", ShadowToast.getTextOfLatestToast());
        // Even after the 900 ms the dialog needs, none has been shown.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Three moves in a hundred seconds still give a real score above 0; undo takes back the largest tile. */
    @Test
    public void slowPlayKeepsARealScore() throws Exception {
        GameController game = start(Robolectric.buildActivity(Main10sActivity.class)).game;
        game.board.clearGrid();
        game.board.insertTile(new Tile(0, 0, 10));
        game.board.insertTile(new Tile(1, 0, 10));
        game.startTimeMillis = System.currentTimeMillis() - 100000;
        long before = game.maxTileExponent;
        // The two value-10 tiles merge into 11, which raises maxTileExponent to 11; undo then
        // restores the value read before the move.
        game.move(3);
        assertEquals(3, game.moveCount);
        assertTrue(game.realScore > 0);
        assertEquals(11L, game.maxTileExponent);
        game.undo();
        assertEquals(before, game.maxTileExponent);
    }
}
