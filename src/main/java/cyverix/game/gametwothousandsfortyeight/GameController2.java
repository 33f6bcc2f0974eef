/*
 * Runs one 6 × 6 sliding-tile game of powers of two: it keeps the board, scores, timing and best
 * records, applies swipes, and shows ads when play ends. Tiles store exponents, so a value v
 * stands for 2^v, as the conversions to maxTile show. In move, captureSnapshot first records the
 * pre-move state, then tiles slide and merge. Only if something moved does pushUndoSnapshot
 * promote that record, spawnTile add a tile and refresh the derived scores, and handleGameOver
 * check for a dead board. Records go to the default SharedPreferences at once, and gameState
 * decides which of these steps run.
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
 * Receives the rewarded-video callbacks itself; the interstitial's callbacks go to the anonymous
 * listener set in initAds.
 */
public class GameController2 implements RewardedVideoAdListener {
    /**
     * True once pushUndoSnapshot has stored a state; undo does nothing while it is false.
     */
    public boolean hasUndo;

    final int boardRows = 6;
    final int boardCols = 6;
    private static int winScore = 1000;
    /**
     * -1 means game over, 0 playing, a positive odd number continue mode with moves blocked, and 2
     * the state set by markWon; a win merge adds 1, so 0 becomes 1.
     */
    public int gameState = 0;
    /**
     * The undo* fields hold what undo restores; they are filled from the snapshot* fields only
     * after a move actually changed the board.
     */
    public int undoState = 0;
    /**
     * The snapshot* fields record the state at the start of each move or restart, before anything
     * changes.
     */
    private int snapshotState = 0;

    public TileAnimator animator;
    private final Context context;
    private final BoardViewC gameView;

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
    public long playedSeconds = 0;
    private long snapshotRealScore = 0;
    public long undoMaxExponent = 1;
    private long snapshotMaxExponent = 1;
    public int percent = 0;
    public int moveCount = 0;
    /**
     * Best tile ever reached, in face value (2^exponent) and persisted, unlike maxExponent, which
     * belongs to the current game.
     */
    public long maxTile = 2;
    public long undoSeconds = 0;
    public long snapshotSeconds = 0;
    /**
     * Derived from percent, the biggest tile and moves per second; recomputed on every spawnTile
     * call.
     */
    public long realScore = 0;
    public long maxExponent = 1;
    /**
     * Best realScore seen while the largest tile is exactly 2048.
     */
    public long maxRealScore2048 = 0;
    public long maxRealScore6 = 0;
    public long startTime = 0;
    public long elapsedSeconds = 0;
    public long totalSeconds = 0;

    private RewardedVideoAd rewardedAd;
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Static, so shared by every controller in the process; set by onRewarded and cleared,
     * together with its stored preference, by newGame and continueGame.
     */
    public static boolean continueRewarded;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * Ads start loading as soon as the controller exists; the board is not built until newGame or
     * continueGame runs.
     */
    public GameController2(Context context, BoardViewC gameView) {
        this.context = context;
        this.gameView = gameView;
        initAds(this.context);
    }

    /**
     * Also called at the end of newGame and continueGame, so each restart re-registers this object
     * as rewarded listener, requests another rewarded ad and replaces the interstitial with a
     * fresh instance.
     */
    public void initAds(Context context) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // Load the next interstitial ad.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * The ending game's score, realScore and exponent are still set on entry, so the record checks
     * below credit that game before its counters are reset.
     */
    public void newGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            // Both snapshot steps run back to back here, so undo after a restart brings back the
            // finished game's board and counters.
            captureSnapshot();
            pushUndoSnapshot();
            board.clearGrid();
        }
        animator = new TileAnimator(boardRows, boardCols);
        highScore = loadHighScore();
        maxTile = loadMaxTile();
        maxRealScore6 = loadMaxRealScore6();
        maxRealScore2048 = loadMaxRealScore2048();

        // The >= comparison means an equal score still rewrites the stored value.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore6) {
            maxRealScore6 = realScore;
            saveMaxRealScore6();
        }

        // Example: maxExponent 11 gives 2048; if that reaches the stored best tile it is written
        // back.
        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }

        continueRewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue6c", false);    // value to store
        editor.commit();    // to save shared prefers data

        // realScore and percent are left as they were; the first spawnTile call below recomputes
        // both.
        score = 0;
        moveCount = 0;
        playedSeconds = 0;
        startTime = System.currentTimeMillis();
        maxExponent = 1;
        // Each of the two spawns adds 1 to moveCount, so a fresh game starts at moveCount 2.
        spawnInitialTiles();
        gameState = 0;
        gameView.needsRefresh = true;
        gameView.resyncTime();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * Works like newGame but keeps score, moveCount and the seconds played, and refills the cleared
     * board with tiles near the current maxExponent.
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
        maxRealScore6 = loadMaxRealScore6();
        maxRealScore2048 = loadMaxRealScore2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore6) {
            maxRealScore6 = realScore;
            saveMaxRealScore6();
        }

        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }

        continueRewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue6c", false);    // value to store
        editor.commit();    // to save shared prefers data

        // elapsedSeconds is the total from the last spawnTile; restarting startTime makes the
        // clock count on top of it.
        playedSeconds = elapsedSeconds;
        startTime = System.currentTimeMillis();
        // Unlike newGame, score, moveCount and maxExponent are not reset, so spawnNewTiles builds
        // tiles from the exponent already reached and moveCount keeps growing.
        spawnNewTiles();
        gameState = 0;
        gameView.needsRefresh = true;
        gameView.resyncTime();
        gameView.invalidate();
        initAds(context);
    }

    /**
     * Example: maxExponent 6 and percent 40 give a tile of 6 and a bonus of 4; percent 60 gives 6
     * and 5. The bonus never drops below 1, so maxExponent 2 still gives 1. The two ordinary
     * spawns that follow also advance moveCount by 2 and refresh realScore.
     */
    private void spawnNewTiles() {
        // One free-cell check guards both inserts; the board continueGame has just cleared has
        // room for them.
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
        for (int a = 0; a < 2; a++)
            spawnTile();
    }

    private void spawnInitialTiles() {
        for (int a = 0; a < 2; a++)
            spawnTile();
    }

    /**
     * Adds one tile, value 1 in about 90% of calls and 2 otherwise, then recomputes the per-move
     * statistics even when the board was full and nothing was added.
     */
    private void spawnTile() {
        if (board.hasAvailableCells()) {
            int value = Math.random() < .9 ? 1 : 2;
            addTile(new Tile(board.randomAvailableCell(), value));
        }
        // Counting the move before dividing keeps moveCount at least 1, so the next line never
        // divides by zero.
        moveCount = moveCount + 1;
        // percent = 2^maxExponent / 2 * 90 / moveCount, capped at 100. Example: maxExponent 3 and
        // moveCount 10 give 8 / 2 * 90 = 360, then 360 / 10 = 36.
        percent = (int) ((Math.pow(2d, maxExponent) / 2 * 90)) / moveCount;
        if (percent >= 100) {
            percent = 100;
        }
        // The cast applies to the millisecond difference before dividing by 1000, so partial
        // seconds are dropped.
        elapsedSeconds = playedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        totalSeconds = elapsedSeconds;
        // totalSeconds equals elapsedSeconds here, so testing for zero protects the division by
        // totalSeconds below.
        if (elapsedSeconds == 0) {
            realScore = 0;
        } else {
            // Example: percent 36, maxExponent 3, moveCount 10 and 20 seconds give 36 * 8 * 0.5 /
            // 36 = 4.
            realScore = (int) (percent * Math.pow(2d, maxExponent) * ((double) moveCount / totalSeconds) / 36d);
        }

        if (realScore >= maxRealScore6) {
            maxRealScore6 = realScore;
            saveMaxRealScore6();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // Uses a strict comparison, so a tie with the stored 2048 record does not rewrite it.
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
     * Inserts the tile and queues its appearance animation at the tile's own cell.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save writes one key and commits synchronously, so the value is stored before the call
     * returns.
     */
    private void saveHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score6 digitcu", highScore);    // value to store
        editor.commit();    // to save shared prefers data
    }

    private void saveMaxTile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach6 digitcu", maxTile);    // value to store
        editor.commit();    // to save shared prefers data
    }

    private void saveMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_20486 digitcu", maxRealScore2048);    // value to store
        editor.commit();    // to save shared prefers data
    }

    private void saveMaxRealScore6() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore6 digitcu", maxRealScore6);    // value to store
        editor.commit();    // to save shared prefers data
    }

    /**
     * Each loader returns 0 when its key has never been written.
     */
    public long loadHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_score6 digitcu", 0);
    }

    public long loadMaxTile() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_max_reach6 digitcu", 0);
    }

    public long loadMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore_20486 digitcu", 0);
    }

    public long loadMaxRealScore6() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore6 digitcu", 0);
    }

    /**
     * Runs at the start of each move so marks from the previous move no longer block merging;
     * within the move a non-null mergedFrom stops a tile from merging twice.
     */
    private void clearMergedTiles() {
        // board.field is indexed [x][y], with x running over boardRows as in getXOrder.
        for (Tile[] tileSet : board.field) {
            for (Tile tile : tileSet) {
                if (board.isCellOccupied(tile))
                    tile.setMergedFrom(null);
            }
        }
    }

    /**
     * Clearing the old cell before filling the new one matters when pos is the tile's own cell: in
     * the other order a tile that did not move would be erased.
     */
    private void moveTile(Tile tile, Position pos) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[pos.getX()][pos.getY()] = tile;
        tile.updatePosition(pos);
    }

    /**
     * Promotes what captureSnapshot recorded and has the board keep the matching tiles; called
     * only after a change, so a swipe that moves nothing keeps the earlier undo point.
     */
    private void pushUndoSnapshot() {
        board.saveTiles();
        hasUndo = true;
        undoScore = snapshotScore;
        undoPercent = snapshotPercent;
        undoSeconds = snapshotSeconds;
        undoRealScore = snapshotRealScore;
        undoMoveCount = snapshotMoveCount;
        undoState = snapshotState;
        undoMaxExponent = snapshotMaxExponent;
    }

    /**
     * Must run before any tile changes, since it copies the live values; the undo step is built
     * from these copies.
     */
    private void captureSnapshot() {
        board.prepareSaveTiles();
        snapshotScore = score;
        snapshotRealScore = realScore;
        snapshotPercent = percent;
        snapshotSeconds = totalSeconds;
        snapshotMoveCount = moveCount;
        snapshotState = gameState;
        snapshotMaxExponent = maxExponent;
    }

    /**
     * hasUndo is cleared, so a second undo without a new move does nothing. playedSeconds is not
     * restored.
     */
    public void undo() {
        if (!hasUndo)
            return;

        hasUndo = false;
        // Animations are cancelled first so none of them plays over the restored board.
        animator.cancelAnimations();
        board.revertTiles();
        score = undoScore;
        moveCount = undoMoveCount;
        // Only totalSeconds is restored; the next spawnTile recomputes it from playedSeconds and
        // the clock.
        totalSeconds = undoSeconds;
        realScore = undoRealScore;
        percent = undoPercent;
        // Restoring gameState means undo after a game over (-1) makes the board playable again.
        gameState = undoState;
        maxExponent = undoMaxExponent;
        gameView.needsRefresh = true;
        gameView.invalidate();
    }

    /**
     * Example: states 1 and 3 are continue mode; 0, 2 and -1 are not.
     */
    public boolean isContinueMode() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    /**
     * True for states 0 and 2, the states in which move acts.
     */
    public boolean isPlaying() {
        return !isContinueMode() && !isGameOver();
    }

    /**
     * swipeDirection indexes getDirection: 0 steps toward y - 1, 1 toward x + 1, 2 toward y + 1
     * and 3 toward x - 1. Animations are cancelled even when the state blocks the move.
     */
    public void move(int swipeDirection) {
        animator.cancelAnimations();

        if (!isPlaying())
            return;

        captureSnapshot();

        Position direction = getDirection(swipeDirection);
        // Reversing the axis that points toward the destination edge makes the tile nearest that
        // edge move first, so tiles behind it can slide into the cells it has just left.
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

                // positions[0] is the farthest free cell, positions[1] the cell just past it,
                // which may hold a tile or lie off the board.
                Position[] positions = slideToEdge(origin, direction);

                Tile target = board.getCellContent(positions[1]);
                // A target with a non-null mergedFrom was created by a merge earlier in this move,
                // so three equal tiles in a row give one merge plus one slide rather than two
                // merges.
                if (target != null && target.getValue() == tile.getValue() && target.getMergedFrom() == null) {
                    Tile merged = new Tile(positions[1], tile.getValue() + 1);
                    merged.setMergedFrom(new Tile[] { tile, target });

                    board.insertTile(merged);
                    board.removeTile(tile);
                    // Moving the tile object to the target cell lets the samePosition check below
                    // report the change.
                    tile.updatePosition(positions[1]);

                    animator.startAnimation(merged.getX(), merged.getY(), 0,
                            100000000L, 0,
                            new int[] { x, y });

                    animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null);
                    // Points are the square of the new exponent divided by 10, rounded down.
                    // Example: merging two 16s gives exponent 5, so 25 / 10 = 2 points.
                    score = (int) score + (int) (Math.pow(merged.getValue(), 2) / 10);
                    highScore = Math.max(score, highScore);

                    // An earlier merge in this same swipe may already have raised gameState to
                    // continue mode; the check keeps one swipe from adding more than 1.
                    if (merged.getValue() >= getWinValue() && !isContinueMode()) {
                        gameState = gameState + 1;
                        saveScores();
                    }

                    if (Math.pow(2d, merged.getValue()) >= maxTile) {
                        maxTile = (int) Math.pow(2d, merged.getValue());
                        saveMaxTile();
                    }

                    if (merged.getValue() >= maxExponent) {
                        maxExponent = merged.getValue();
                    }
                } else {
                    moveTile(tile, positions[0]);
                    animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0, new int[] { x, y, 0 });
                }

                // origin still holds the starting cell, while tile now reports its new one.
                if (!samePosition(origin, tile))
                    moved = true;
            }
        }

        // A swipe that changes nothing spawns no tile, leaves undo untouched and is not counted as
        // a move.
        if (moved) {
            pushUndoSnapshot();
            spawnTile();
            handleGameOver();
        }

        gameView.resyncTime();
        gameView.invalidate();
    }

    /**
     * Ends the game only when no cell is free and no equal neighbours remain; continue mode leaves
     * the state as is. Each Handler is created without a looper argument, so this must run on a
     * thread that has one, such as the UI thread.
     */
    private void handleGameOver() {
        if (hasMovesLeft() || isContinueMode())
            return;

        gameState = -1;
        saveScores();

        // When a() on the rewarded ad returns true, a non-cancellable dialog appears after 900 ms;
        // its negative button leads to showInterstitialAd and its positive button to
        // showRewardedAd, each 600 ms after the click.
        if (rewardedAd.a()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(R.string.rewarddialogtitle);
                    alert.setMessage(R.string.rewarddialogmessage);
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
            // Otherwise the interstitial is shown after 900 ms when its a() returns true, and the
            // failure toast appears either way.
            if (interstitialAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 900L);
            }
            Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls b() in either branch; when a() returns false a new load request is sent first.
     */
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

    /**
     * Same pattern as showInterstitialAd, loading with the stored rewarded unit id.
     */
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
     * Called on a win merge and on game over. Queues an animation at (-1, -1), outside the 6 × 6
     * grid, then writes each record the current game has matched or beaten.
     */
    private void saveScores() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore6) {
            maxRealScore6 = realScore;
            saveMaxRealScore6();
        }

        if (Math.pow(2d, maxExponent) >= maxTile) {
            maxTile = (int) Math.pow(2d, maxExponent);
            saveMaxTile();
        }
    }

    /**
     * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException. The same table gives
     * hasAdjacentPair its four neighbours.
     */
    private Position getDirection(int swipeDirection) {
        return new Position[] { new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0), }[swipeDirection];
    }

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
     * Example: from (0, 2) heading (0, -1) with (0, 1) and (0, 0) empty, the loop stops at (0, 0)
     * and returns (0, 0) and (0, -1).
     */
    private Position[] slideToEdge(Position origin, Position direction) {
        Position current = new Position(origin.getX(), origin.getY());

        while (true) {
            Position cursor = new Position(current.getX() + direction.getX(),
                        current.getY() + direction.getY());

            // Stops at the edge or at the first occupied cell, so a tile never passes another.
            if (!board.isCellWithinBounds(cursor) || !board.isCellAvailable(cursor))
                break;

            current = cursor;
        }

        return new Position[] { current, (new Position(current.getX() + direction.getX(),
                current.getY() + direction.getY())) };
    }

    /**
     * A free cell or two equal orthogonal neighbours means some swipe can still change the board.
     */
    private boolean hasMovesLeft() {
        return board.hasAvailableCells() || hasAdjacentPair();
    }

    /**
     * Each pair is seen twice, once from each side; neighbours just off the board are looked up
     * too.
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
     * While gameState is neither 2 nor 3 the win exponent is 11, the 2048 tile; in states 2 and 3
     * it is winScore.
     */
    private int getWinValue() {
        if (!canContinue())
            return winScore;

        return 11;
    }

    /**
     * State 2 makes isPlaying true again and canContinue false.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.needsRefresh = true;
    }

    public boolean canContinue() {
        return gameState != 2 && gameState != 3;
    }

    /**
     * Requests another rewarded ad with the stored unit id whenever a() reports false.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    /**
     * Left empty, as are f, b, c and a below; the listener interface requires them.
     */
    @Override
    public void e() {
    }

    @Override
    public void f() {
    }

    /**
     * bonusValue follows the same rule as spawnNewTiles. Math.pow yields doubles, so for
     * maxExponent 6 and percent 40 the toast shows 216.0 and 64.0. The flag is also stored so it
     * outlives this object; newGame and continueGame reset it.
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
        continueRewarded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue6c", true);    // value to store
        editor.commit();    // to save shared prefers data
    }

    /**
     * Shows the same failure text as the else branch of handleGameOver.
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
