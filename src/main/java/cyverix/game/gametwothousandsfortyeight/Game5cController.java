/*
 * Runs the 5x5 board. move slides and merges tiles along a direction, scores each merge, spawns a
 * tile and checks for game over, while newGame and continueGame clear the grid and either start
 * over or resume with high tiles. Each move first copies its state into the snapshot fields and
 * commits them to the undo fields only when a tile actually moved, so undo restores one step.
 * Records (high score, max tile, real scores) are written to the default SharedPreferences
 * whenever they are met or beaten. On game over it offers a rewarded or an interstitial ad, and a
 * reward sets a flag that the next newGame or continueGame clears.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

/**
 * Game rules and state for the cube 5x5 board; tile value v shows v cubed.
 */
public class Game5cController implements RewardedVideoAdListener {
    /**
     * True only between a committed undo step and the next undo; undo clears it, so only one step
     * can be undone.
     */
    public boolean hasUndo;

    final int boardRows = 5;
    final int boardCols = 5;
    private static int winScore = 1000;
    /**
     * 0 means playing and -1 means game over. Odd positive values (1, 3) block moves, and 2 is set
     * by markWon.
     */
    public int gameState = 0;
    public int undoState = 0;
    /**
     * The snapshot fields hold the state captured before a move; they become the undo fields only
     * once that move has changed the board.
     */
    private int snapshotState = 0;

    public TileAnimator animator;
    private final Context context;
    private final Game5cView gameView;

    public Board board = null;
    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long snapshotScore = 0;
    public long bestRealScore = 0;
    private long snapshotBestScore = 0;
    public int undoPercent = 0;
    private int snapshotPercent = 0;
    public long undoRealScore = 0;
    public int undoMoveCount = 0;
    private int snapshotMoveCount;
    /**
     * Seconds carried over from before the current startTime; continueGame sets it so the clock
     * resumes.
     */
    public long playedSeconds = 0;
    private long snapshotRealScore = 0;
    public long undoMaxExponent = 1;
    private long snapshotMaxExponent = 1;
    public int percent = 0;
    public int moveCount = 0;
    /**
     * Starts at 2 but is replaced by the stored record in newGame and continueGame.
     */
    public long maxTile = 2;
    public long undoSeconds = 0;
    public long snapshotSeconds = 0;
    public long realScore = 0;
    /**
     * Highest tile exponent reached; the records treat 2 to this power as the max tile, so 5 gives
     * 32.
     */
    public long maxExponent = 1;
    public long maxRealScore2048 = 0;
    public long maxRealScore5 = 0;
    public long startTime = 0;
    public long elapsedSeconds = 0;
    public long totalSeconds = 0;

    private RewardedVideoAd rewardedAd;
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Static, so every instance shares it; onRewarded sets it, and newGame and continueGame clear
     * it together with its stored preference.
     */
    public static boolean continueRewarded;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    public Game5cController(Context context, Game5cView gameView) {
        this.context = context;
        this.gameView = gameView;
        initAds(this.context);
    }

    /**
     * Creates fresh ad objects and starts loading both. It also runs at the end of newGame and
     * continueGame, so each game gets new instances and listeners.
     */
    public void initAds(Context context) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
        // The c override requests a new interstitial each time the listener calls it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Starts from scratch. On an existing board the old state is captured and committed for undo
     * before the grid is cleared, so undo can bring back the previous board.
     */
    public void newGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            captureSnapshot();
            pushUndoSnapshot();
            board.clearGrid();
        }
        animator = new TileAnimator(boardRows, boardCols);
        highScore = loadHighScore();
        maxTile = loadMaxTile();
        maxRealScore5 = loadMaxRealScore5();
        maxRealScore2048 = loadMaxRealScore2048();

        // Records are checked against the outgoing game's values before those values are reset
        // below.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore5) {
            maxRealScore5 = realScore;
            saveMaxRealScore5();
        }

        // maxTile stores 2 to the exponent, truncated to int; maxExponent 6 stores 64.
        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }

        // Clears the reward flag both in memory and in preferences, so the following game starts
        // without it.
        continueRewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5c", false);
        editor.commit();

        // percent and realScore are not reset here; the first spawnTile recomputes them. After the
        // two initial spawns moveCount is 2, so percent is 2/2*90/2 = 45.
        score = 0;
        moveCount = 0;
        playedSeconds = 0;
        startTime = System.currentTimeMillis();
        maxExponent = 1;
        spawnInitialTiles();
        gameState = 0;
        gameView.needsRefresh = true;
        gameView.resyncTime();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * Resumes instead of resetting. Like newGame it commits an undo step and clears the grid, but
     * score, moveCount and maxExponent carry over and the clock continues from elapsedSeconds.
     */
    public void continueGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            captureSnapshot();
            pushUndoSnapshot();
            board.clearGrid();
        }
        animator = new TileAnimator(boardRows, boardCols);
        highScore = loadHighScore();
        maxTile = loadMaxTile();
        maxRealScore5 = loadMaxRealScore5();
        maxRealScore2048 = loadMaxRealScore2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore5) {
            maxRealScore5 = realScore;
            saveMaxRealScore5();
        }

        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }

        continueRewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5c", false);
        editor.commit();

        // Carries the time already played into the new start, so elapsedSeconds keeps counting up
        // rather than restarting at 0.
        playedSeconds = elapsedSeconds;
        startTime = System.currentTimeMillis();
        spawnNewTiles();
        gameState = 0;
        gameView.needsRefresh = true;
        gameView.resyncTime();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * Refills the cleared board with one tile at maxExponent and a bonus tile one or two steps
     * lower, then adds two ordinary spawns. With maxExponent 6 and percent 40 it places 6 and 4;
     * with percent 60 it places 6 and 5; with maxExponent 2 the bonus is clamped to 1.
     */
    private void spawnNewTiles() {
        if (board.hasAvailableCells()) {

            addTile(new Tile(board.randomAvailableCell(), (int) maxExponent));
            if (percent < 50) {
                int bonusValue = ((int) maxExponent - 2);
                if (bonusValue < 1)
                    bonusValue = 1;
                addTile(new Tile(board.randomAvailableCell(), bonusValue));
            } else {
                int bonusValue = ((int) maxExponent - 1);
                if (bonusValue < 1)
                    bonusValue = 1;
                addTile(new Tile(board.randomAvailableCell(), bonusValue));
            }
        }
        // These two spawns also advance moveCount and recompute percent and realScore.
        for (int a = 0; a < 2; a++)
            spawnTile();
    }

    private void spawnInitialTiles() {
        for (int a = 0; a < 2; a++)
            spawnTile();
    }

    /**
     * Places a 1 (90% of the time) or a 2 on a random free cell, then counts the move and
     * recomputes the derived scores. The count advances even when no cell is free.
     */
    private void spawnTile() {
        if (board.hasAvailableCells()) {
            int value = Math.random() < .9 ? 1 : 2;
            addTile(new Tile(board.randomAvailableCell(), value));
        }
        moveCount = moveCount + 1;
        // Half of 2^maxExponent, times 90, divided by the moves, capped at 100. With maxExponent 5
        // after 20 moves: 32/2*90 = 1440, and 1440/20 = 72.
        percent = (int) ((Math.pow(2d, maxExponent) / 2 * 90)) / moveCount;
        if (percent >= 100) {
            percent = 100;
        }
        // Seconds played, including time carried over by continueGame; playedSeconds 100 plus 2500
        // ms since startTime gives 102.
        elapsedSeconds = playedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        totalSeconds = elapsedSeconds;
        // Zero seconds would divide by zero below, so realScore is forced to 0 in that case.
        if (elapsedSeconds == 0) {
            realScore = 0;
        } else {
            // realScore is percent * 2^maxExponent * moves per second / 36. With percent 72,
            // maxExponent 5 and 20 moves in 40 s: 72*32*0.5/36 = 32.
            realScore = (int) (percent * Math.pow(2d, maxExponent) * ((double) moveCount / totalSeconds) / 36d);
        }

        if (realScore >= maxRealScore5) {
            maxRealScore5 = realScore;
            saveMaxRealScore5();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // A separate record is kept only while the top exponent is exactly 11 (2^11 = 2048), and
        // only on a strict improvement.
        if (Math.pow(2d, maxExponent) == 2048 && realScore > maxRealScore2048) {
            maxRealScore2048 = realScore;
            saveMaxRealScore2048();
        }

        if (Math.pow(2d, maxExponent) > maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }
    }

    /**
     * Every placed tile is also registered with the animator at its cell.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    private void saveHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score5 digitcu", highScore);
        editor.commit();
    }

    private void saveMaxTile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach5 digitcu", maxTile);
        editor.commit();
    }

    private void saveMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_20485 digitcu", maxRealScore2048);
        editor.commit();
    }

    private void saveMaxRealScore5() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore5 digitcu", maxRealScore5);
        editor.commit();
    }

    /**
     * Each loader returns 0 when its key has never been written.
     */
    public long loadHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_score5 digitcu", 0);
    }

    public long loadMaxTile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_max_reach5 digitcu", 0);
    }

    public long loadMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore_20485 digitcu", 0);
    }

    public long loadMaxRealScore5() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore5 digitcu", 0);
    }

    /**
     * Clears the merge markers left by the previous move; move allows a merge only when the
     * target's getMergedFrom is null.
     */
    private void clearMergedTiles() {
        for (Tile[] tileSet : board.field) {
            for (Tile tile : tileSet) {
                if (board.isCellOccupied(tile))
                    tile.setMergedFrom(null);
            }
        }
    }

    /**
     * Updates the grid and the tile's own position together, so grid lookups and tile coordinates
     * stay in agreement.
     */
    private void moveTile(Tile tile, Position pos) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[pos.getX()][pos.getY()] = tile;
        tile.updatePosition(pos);
    }

    /**
     * Commits what captureSnapshot recorded: the board's prepared tiles become its saved tiles,
     * and each snapshot value becomes the matching undo value.
     */
    private void pushUndoSnapshot() {
        board.saveTiles();
        hasUndo = true;
        undoScore = snapshotScore;
        undoPercent = snapshotPercent;
        undoSeconds = snapshotSeconds;
        undoRealScore = snapshotRealScore;
        undoMaxExponent = snapshotMaxExponent;
        undoMoveCount = snapshotMoveCount;
        undoState = snapshotState;
    }

    /**
     * Records the pre-move state without touching the undo fields, so a swipe that moves nothing
     * leaves the last undo step intact.
     */
    private void captureSnapshot() {
        board.prepareSaveTiles();
        snapshotScore = score;
        snapshotRealScore = realScore;
        snapshotMaxExponent = maxExponent;
        snapshotPercent = percent;
        snapshotSeconds = totalSeconds;
        snapshotMoveCount = moveCount;
        snapshotState = gameState;
    }

    /**
     * Restores the one committed step and clears hasUndo, so a second call does nothing until a
     * move or a game start commits a new step. Only totalSeconds is restored; playedSeconds and
     * startTime are not.
     */
    public void undo() {
        if (!hasUndo)
            return;

        hasUndo = false;
        animator.cancelAnimations();
        board.revertTiles();
        score = undoScore;
        moveCount = undoMoveCount;
        totalSeconds = undoSeconds;
        realScore = undoRealScore;
        maxExponent = undoMaxExponent;
        percent = undoPercent;
        gameState = undoState;
        gameView.needsRefresh = true;
        gameView.invalidate();
    }

    /**
     * True for state 1, reached on hitting the win value from state 0, and for state 3, reached
     * from state 2.
     */
    public boolean isContinueMode() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    /**
     * Both these odd states and game over make move return without acting.
     */
    public boolean isPlaying() {
        return !isContinueMode() && !isGameOver();
    }

    /**
     * Handles one swipe: 0 is up, 1 right, 2 down, 3 left. Cells are visited starting from the
     * edge the tiles move toward, so the front tiles settle first and the ones behind stack
     * against them.
     */
    public void move(int swipeDirection) {
        animator.cancelAnimations();

        if (!isPlaying())
            return;

        // Captured before anything moves; it is committed for undo only if some tile changes
        // position.
        captureSnapshot();

        Position direction = getDirection(swipeDirection);
        List<Integer> xVect = getXOrder(direction);
        List<Integer> yVect = getYOrder(direction);

        clearMergedTiles();

        boolean moved = false;

        for (int x : xVect) {
            for (int y : yVect) {
                Position origin = new Position(x, y);
                Tile tile = board.getCellContent(origin);
                if (tile == null)
                    continue;

                // positions[0] is the farthest free cell along the direction, and positions[1] is
                // the cell just past it.
                Position[] positions = slideToEdge(origin, direction);

                Tile target = board.getCellContent(positions[1]);
                // The mergedFrom check stops a tile created in this move from merging again.
                // Moving right, four 1s against the right edge become two 2s, not one 3.
                if (target != null && target.getValue() == tile.getValue() && target.getMergedFrom() == null) {
                    Tile merged = new Tile(positions[1], tile.getValue() + 1);
                    merged.setMergedFrom(new Tile[] { tile, target });

                    board.insertTile(merged);
                    board.removeTile(tile);
                    // Updating the moved tile's position lets the moved check below see that it
                    // left its origin.
                    tile.updatePosition(positions[1]);

                    animator.startAnimation(merged.getX(), merged.getY(), 0,
                            100000000L, 0,
                            new int[] { x, y });

                    animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null);
                    // The score gains the merged value squared over 10, truncated: a merge into 5
                    // adds 25/10 = 2, and a merge into 6 adds 36/10 = 3.
                    score = (int) score + (int) (Math.pow(merged.getValue(), 2) / 10);
                    highScore = Math.max(score, highScore);

                    // From state 0 this needs value 1000 (winScore); in state 2 getWinValue
                    // returns 11. The increment turns 0 into 1 and 2 into 3, and both of those
                    // states stop further moves.
                    if (merged.getValue() >= getWinValue() && !isContinueMode()) {
                        gameState = gameState + 1;
                        saveScores();
                    }

                    if (Math.pow(2d, merged.getValue()) >= maxTile) {
                        maxTile = (int) Math.pow(2d, merged.getValue());
                        saveMaxTile();
                    }

                    // maxExponent tracks the highest merged value and drives percent, realScore
                    // and the tiles that continueGame spawns.
                    if (merged.getValue() >= maxExponent) {
                        maxExponent = merged.getValue();
                    }
                } else {
                    moveTile(tile, positions[0]);
                    animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0, new int[] { x, y, 0 });
                }

                // A tile counts as moved whether it slid or merged; only a move that changed
                // something spawns a new tile.
                if (!samePosition(origin, tile))
                    moved = true;
            }
        }

        // Order matters here: undo is committed before spawnTile alters the board and counters,
        // and game over is judged on the board that includes the new tile.
        if (moved) {
            pushUndoSnapshot();
            spawnTile();
            handleGameOver();
        }

        gameView.resyncTime();
        gameView.invalidate();
    }

    /**
     * Returns at once while moves remain or in the odd states. Otherwise it sets state -1 and
     * saves the records, then after 900 ms it shows the reward dialog when rewardedAd.a() is true,
     * or takes the interstitial path when it is not.
     */
    private void handleGameOver() {
        if (hasMovesLeft() || isContinueMode())
            return;

        gameState = -1;
        saveScores();

        if (rewardedAd.a()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.rewarddialogtitle);
                    alert.setMessage(R.string.rewarddialogmessage);
                    // The dialog cannot be cancelled, so the player must pick one of the two
                    // buttons; each button waits 600 ms before showing its ad.
                    alert.setCancelable(false);
                    alert.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(final DialogInterface dialog, final int which){
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showInterstitialAd();
                                }
                            }, 600L);
                        }
                    });

                    alert.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    showRewardedAd();
                                }
                            }, 600L);
                        }
                    });

                    alert.show();
                }
            }, 900L);
        } else {
            if (interstitialAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 900L);
            }
            // This toast shows every time the reward dialog is skipped, whether or not an
            // interstitial follows.
            Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
        }
    }

    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);
            interstitialAd.b();
        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }

    private void showRewardedAd() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedAd.b();
        } else {
            if (rewardedAd.a()) {
                rewardedAd.b();
            }
        }
    }

    /**
     * Starts an animation at (-1, -1), outside the grid, then saves each record that is met or
     * beaten. It runs when the win value is reached and on game over.
     */
    private void saveScores() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore5) {
            maxRealScore5 = realScore;
            saveMaxRealScore5();
        }

        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }
    }

    /**
     * Index 0 is up, 1 right, 2 down and 3 left, as (dx, dy) with y growing downward;
     * hasAdjacentPair uses the same table. Any index outside 0..3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int swipeDirection) {
        return new Position[] { new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0), }[swipeDirection];
    }

    /**
     * The list is reversed only for a rightward move, so x runs 4..0; getYOrder does the same for
     * a downward move.
     */
    private List<Integer> getXOrder(Position direction) {
        List<Integer> vect = new ArrayList();
        for (int i = 0; i < boardRows; ++i)
            vect.add(i);
        if (direction.getX() == 1)
            Collections.reverse(vect);
        return vect;
    }

    private List<Integer> getYOrder(Position direction) {
        List<Integer> vect = new ArrayList();
        for (int i = 0; i < boardCols; ++i)
            vect.add(i);
        if (direction.getY() == 1)
            Collections.reverse(vect);
        return vect;
    }

    /**
     * Steps while the next cell is in bounds and free. A tile at x=1 moving right on an empty row
     * returns x=4 and the out-of-bounds x=5.
     */
    private Position[] slideToEdge(Position origin, Position direction) {
        Position current = new Position(origin.getX(), origin.getY());

        while (true) {
            Position cursor = new Position(current.getX() + direction.getX(),
                        current.getY() + direction.getY());

            if (!board.isCellWithinBounds(cursor) || !board.isCellAvailable(cursor))
                break;

            current = cursor;
        }

        return new Position[] { current, (new Position(current.getX() + direction.getX(),
                current.getY() + direction.getY())) };
    }

    /**
     * Moves remain if any cell is free or if two equal tiles touch horizontally or vertically.
     */
    private boolean hasMovesLeft() {
        return board.hasAvailableCells() || hasAdjacentPair();
    }

    /**
     * Checks all four neighbours of every tile, so each pair is examined from both sides.
     */
    private boolean hasAdjacentPair() {
        for (int x = 0; x < boardRows; ++x) {
            for (int y = 0; y < boardCols; ++y) {
                Tile t = board.getCellContent(new Position(x, y));
                if (t == null)
                    continue;

                for (int i = 0; i < 4; ++i) {
                    Position direction = getDirection(i);
                    Position slot = new Position(direction.getX() + x, direction.getY() + y);
                    Tile other = board.getCellContent(slot);
                    if (other != null && other.getValue() == t.getValue())
                        return true;
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position one, Position two) {
        return one.getX() == two.getX() && one.getY() == two.getY();
    }

    /**
     * Returns winScore (1000) unless gameState is 2 or 3, in which case it returns 11.
     */
    private int getWinValue() {
        if (!canContinue())
            return winScore;

        return 11;
    }

    /**
     * State 2 is not one of the odd states, so moves resume and the win check switches to 11.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.needsRefresh = true;
    }

    /**
     * False only in states 2 and 3.
     */
    public boolean canContinue() {
        return gameState != 2 && gameState != 3;
    }

    /**
     * Requests another rewarded ad when the listener calls d and rewardedAd.a() is false.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    /**
     * Uses the same bonus rule as spawnNewTiles and shows both values cubed. With maxExponent 6
     * and percent 40 the toast reads 216.0 and 64.0.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue = 0;
        if (percent < 50) {
            bonusValue = (int) maxExponent - 2;

            if (bonusValue < 1)
                bonusValue = 1;
        } else {
            bonusValue = (int) maxExponent - 1;
            if (bonusValue < 1)
                bonusValue = 1;
        }
        Toast.makeText(context, "Reward number " + Math.pow(maxExponent, 3) + " and " + Math.pow(bonusValue, 3), Toast.LENGTH_LONG).show();
        // Sets the reward flag both in memory and in preferences; newGame and continueGame clear
        // both.
        continueRewarded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5c", true);
        editor.commit();
    }

    /**
     * Only shows a toast; no new load is requested here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void a() {
    }
}
