/*
 * Drives four game variants end to end under Robolectric. Each test builds the real activity and
 * pulls out its view, controller and board through reflection. It then places tiles by hand, sends
 * a D-pad key or a touch, and checks the board, the controller's fields and the default shared
 * preferences. The variants name the same members differently, so the helpers take those names as
 * strings and one helper body runs against every activity. The board that start returns is the
 * live object the game moves, so tiles inserted through it are what the next key acts on.
 */
package cyverix.game.gametwothousandsfortyeight;

import static cyverix.game.gametwothousandsfortyeight.Squ10GameTest.cells;
import static cyverix.game.gametwothousandsfortyeight.Squ10GameTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/**
 * inc1 5x5 (Main5rActivity), inc1 10x10 (Main10rActivity), squ 4x4 (Main4sActivity) and
 * fibonacci 4x4 (Main4fActivity). Their controllers name things differently, so the shared
 * helpers read members by name.
 */
@RunWith(RobolectricTestRunner.class)
public class Inc1x5Inc1x10Squ4Fibonacci4GamesTest {

    /**
     * getDeclaredField looks only at fields declared on the owner's own runtime class, private
     * ones included, so a name that lives only in a superclass throws NoSuchFieldException.
     */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Works like get; Field.set unwraps a boxed value for a primitive field, so a Long fits a long
     * field.
     */
    static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Presses the centre of a button the view draws. x is the left edge read from the named field
     * plus half of buttonSize, and y is buttonTop plus the same half. For example, with buttonSize
     * 100 and a left edge of 40, x is 90. Down and up share one point and one timestamp, so the
     * view sees a tap with no movement.
     */
    static void tap(View view, String button) throws Exception {
        int size = (int) get(view, "buttonSize");
        float x = (int) get(view, button) + size / 2f;
        float y = (int) get(view, "buttonTop") + size / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void left(Activity activity) {
        // onKeyDown is called directly rather than dispatched through the window, so only the
        // activity's own key handler is exercised.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /** Board and view of a fresh activity; board is the controller's Board field. */
    static Object[] start(Activity activity, String board) throws Exception {
        View view = (View) get(activity, "gameView");
        Object game = get(view, "game");
        // Callers index the result in this order: parts[0] the view, parts[1] the controller,
        // parts[2] the board.
        return new Object[]{view, game, get(game, board)};
    }

    /**
     * Two tiles of value 4 merge into 5 (score + 25 / 10), undo takes it back, records and the
     * board are stored under the variant's keys, and refresh starts anew.
     */
    private void plays(Class<? extends Activity> cls, String boardName, String k, String cellKey) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls);
        Object[] parts = start(controller.setup().get(), boardName);
        View view = (View) parts[0];
        Board board = (Board) parts[2];
        // A fresh game opens with two tiles.
        assertEquals(2, count(board.field));

        // Clearing drops the two random tiles, so the merge below starts from a fully known board.
        board.clearGrid();
        // The two 4s sit in row 0 with a gap between them, so the left move slides them together
        // and the merge lands at column 0.
        board.insertTile(new Tile(1, 0, 4));
        board.insertTile(new Tile(3, 0, 4));
        // The snapshot is taken after placement and before the move, which is exactly the state
        // undo must bring back.
        String before = cells(board.field);
        left(controller.get());
        assertEquals(5, board.field[0][0].getValue());
        // Two tiles remain: the merged 5 plus the one tile the move spawned.
        assertEquals(2, count(board.field));
        // The gain of 25 / 10 is 2 under integer arithmetic, not 2.5.
        assertEquals(2L, get(parts[1], "score"));
        tap(view, "undoButtonLeft");
        assertEquals(before, cells(board.field));

        // The merge is replayed so the state that gets stored is the post-merge one.
        left(controller.get());
        String after = cells(board.field);
        // The pause is what writes the game to preferences; the second activity below sees only
        // what was stored by then.
        controller.pause();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // Cell keys are "x y " plus cellKey, so cell (0,0) of inc1 5x5 is "0 0 5 digit1". For squ
        // and fibonacci, cellKey carries the board size while the record suffix k does not.
        assertEquals(5, sp.getInt("0 0 " + cellKey, -1));
        assertTrue(sp.contains("max_realscore" + k));
        assertEquals(32, sp.getLong("high_max_reach" + k, 0));
        // A second activity of the same class, built after the pause, must load the same cells
        // from preferences.
        Board restored = (Board) start(Robolectric.buildActivity(cls).setup().get(), boardName)[2];
        assertEquals(after, cells(restored.field));

        // The tap goes to the first activity's view, which is still alive; refresh puts its board
        // back to two tiles and its score to zero.
        tap(view, "refreshButtonLeft");
        assertEquals(2, count(board.field));
        assertEquals(0L, get(parts[1], "score"));
    }

    @Test
    public void inc1FivePlays() throws Exception {
        plays(Main5rActivity.class, "grid", "5 digit1", "5 digit1");
    }

    @Test
    public void inc1TenPlays() throws Exception {
        plays(Main10rActivity.class, "grid", "10 digit1", "10 digit1");
    }

    @Test
    public void squFourPlays() throws Exception {
        plays(Main4sActivity.class, "board", " digitsq", "4 digitsq");
    }

    @Test
    public void fibonacciFourPlays() throws Exception {
        plays(Main4fActivity.class, "grid", " digitfi", "4 digitfi");
    }

    /**
     * Merging into value 10 does not win, into 11 does (state 1), and with a second of play the
     * record at that tile is stored under max_realscore_2048.
     */
    private void winsAtEleven(Class<? extends Activity> cls, String boardName, String state, String k) throws Exception {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        Object[] parts = start(activity, boardName);
        Object game = parts[1];
        Board board = (Board) parts[2];
        // Value 9 merges into 10 and leaves the state at 0, while value 10 merges into 11 and sets
        // it to 1, so value - 9 is the expected state each round.
        for (int value = 9; value <= 10; value++) {
            // Clearing each round also removes the tile the previous move spawned.
            board.clearGrid();
            board.insertTile(new Tile(0, 0, value));
            board.insertTile(new Tile(1, 0, value));
            set(game, "startTime", (long) get(game, "startTime") - 1000);
            left(activity);
            assertEquals(value - 9, get(game, state));
        }
        // startTime was moved back 1000 ms before each move, so by the winning move at least 2 s
        // of play have elapsed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("max_realscore_2048" + k, 0) > 0);
    }

    @Test
    public void inc1WinsAtEleven() throws Exception {
        winsAtEleven(Main5rActivity.class, "grid", "gameState", "5 digit1");
        winsAtEleven(Main10rActivity.class, "grid", "gameState", "10 digit1");
    }

    @Test
    public void squWinsAt121() throws Exception {
        // The squ controller keeps its win in rewardStage rather than gameState, and the same
        // merge into value 11 sets it.
        winsAtEleven(Main4sActivity.class, "board", "rewardStage", " digitsq");
    }

    @Test
    public void fibonacciWinsAt144AndMergesTwoFivesIntoEight() throws Exception {
        winsAtEleven(Main4fActivity.class, "grid", "gameState", " digitfi");
        assertEquals(144, Game4fView.fibonacci(11));
        int[] labels = {1, 2, 3, 5, 8, 13, 21};
        for (int v = 1; v <= labels.length; v++) {
            assertEquals(labels[v - 1], Game4fView.fibonacci(v));
        }
        // A fresh activity is used whose controller is typed as GameManager3, so moveDirection can
        // be called without a key event.
        GameManager3 game = (GameManager3) start(Robolectric.buildActivity(Main4fActivity.class).setup().get(), "grid")[1];
        game.grid.clearGrid();
        game.grid.insertTile(new Tile(2, 1, 4));
        game.grid.insertTile(new Tile(3, 1, 4));
        // Direction 3 carries the tiles toward column 0, as the check on field[0][1] shows.
        game.moveDirection(3);
        // Each value-4 tile is labelled fibonacci(4) = 5. They merge into value 5, whose label is
        // fibonacci(5) = 8.
        assertEquals(8, Game4fView.fibonacci(game.grid.field[0][1].getValue()));
    }

    /**
     * Two 7s merge into 8 on a move made 100 s into the game: the real score counts the slow
     * rate, and undo brings back the top exponent from before the merge. Then a game over at
     * 100 s, the reward and the continue: the continued game keeps the seconds played.
     * real, max, seconds: the controller's real-score, top-exponent and played-seconds fields.
     */
    private void slowPlayUndoAndContinue(Class<? extends Activity> cls, String boardName, int size, String real,
                                         String max, String seconds, String state) throws Exception {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        Object[] parts = start(activity, boardName);
        View view = (View) parts[0];
        Object game = parts[1];
        Board board = (Board) parts[2];
        board.clearGrid();
        board.insertTile(new Tile(1, 0, 7));
        board.insertTile(new Tile(3, 0, 7));
        // Read before the move, because undo must restore exactly this value.
        Object before = get(game, max);
        set(game, "startTime", System.currentTimeMillis() - 100_000);
        // The 7s merge with 100 s on the clock.
        left(activity);
        assertEquals(8, board.field[0][0].getValue());
        // The top-exponent field is a long and now holds the merged 8.
        assertEquals(8L, get(game, max));
        assertTrue((long) get(game, real) > 0);
        tap(view, "undoButtonLeft");
        assertEquals(before, get(game, max));

        board.clearGrid();
        // Fills every cell except (0,0) with (x + 2y) mod 4 + 3. Horizontal neighbours differ by 1
        // mod 4 and vertical ones by 2, so no two neighbours are equal. On a 4x4 board, row 0
        // reads _, 4, 5, 6 and row 1 reads 5, 6, 3, 4.
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                if (x != 0 || y != 0) {
                    board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        set(game, "startTime", System.currentTimeMillis() - 100_000);
        // The empty corner lets row 0 slide left, and after that move the state must be -1.
        left(activity);
        assertEquals(-1, get(game, state));
        // The main looper is advanced 900 ms so posted work can show the dialog. The positive
        // button accepts the reward, and another 600 ms lets the work it posts run.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // After the reward, refresh continues rather than restarts: it lays four tiles instead of
        // a new game's two, and the played-seconds field keeps the 100 s from before the game
        // over.
        tap(view, "refreshButtonLeft");
        assertEquals(4, count(board.field));
        assertTrue((long) get(game, seconds) >= 100);
    }

    @Test
    public void inc1FiveSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main5rActivity.class, "grid", 5, "efficiency", "maxExponent", "totalSeconds", "gameState");
    }

    @Test
    public void inc1TenSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main10rActivity.class, "grid", 10, "realScore", "maxLevel", "totalTime", "gameState");
    }

    @Test
    public void squFourSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main4sActivity.class, "board", 4, "realScore", "maxTileLevel", "currentPlaySeconds", "rewardStage");
    }

    @Test
    public void fibonacciFourSlowPlayUndoAndContinue() throws Exception {
        slowPlayUndoAndContinue(Main4fActivity.class, "grid", 4, "realScore", "maxTileExponent", "totalSeconds", "gameState");
    }

    /** Game2048Engine names the ad SDK by its real classes now: the reward continues the game. */
    @Test
    public void squFourRewardContinuesTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Main4sActivity.class).setup().get();
        Object[] parts = start(activity, "board");
        View view = (View) parts[0];
        Game2048Engine game = (Game2048Engine) parts[1];
        game.board.clearGrid();
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                if (x != 0 || y != 0) {
                    game.board.insertTile(new Tile(x, y, (x + 2 * y) % 4 + 3));
                }
            }
        }
        // A known score, so the test can show that the continued game keeps it.
        game.score = 40;
        left(activity);
        assertTrue(game.isGameOver());
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // rewardedContinue is a static flag of Game2048Engine, shared by every engine instance.
        assertTrue(Game2048Engine.rewardedContinue);

        // Refresh now goes on with four tiles and the same score of 40, on a board that still has
        // a move.
        tap(view, "refreshButtonLeft");
        assertEquals(4, count(game.board.field));
        assertEquals(40, game.score);
        assertTrue(game.isPlayable());
    }
}
