/*
 * Runs a sliding-tile merge puzzle on a 4-row by 3-column Board, turning swipe directions into
 * tile slides and merges, scoring them, and storing personal bests in the default
 * SharedPreferences. onMove copies the current counters into backup fields, slides every tile
 * along a direction vector in an order that settles the leading edge first, and, only if something
 * moved, turns the backup into the undo snapshot, spawns a tile, recomputes moves, progress,
 * elapsed time and rate, and checks for game over. startNewGame and continueGame share the same
 * snapshot and best-score steps; the first resets the counters and spawns two tiles, the second
 * keeps them and adds bonus tiles derived from maxTile. When no move is left, a dialog leads to
 * rewarded or interstitial ads, and onRewarded records the reward in a static flag and a stored
 * boolean.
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
 * Implements the rewarded-video listener so that setupAds can register this instance and receive
 * its callbacks.
 */
public class Game2048Controller implements RewardedVideoAdListener {

    // AdMob Ad Unit IDs
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    // Game state
    public int gameState = 0; // 0=playing, -1=game over
    /**
     * Besides the inline values, pauseGame sets gameState to 2, isActive treats 2 and 3 as
     * inactive, and reaching the win value adds 1, so 0 becomes 1; odd positive values make
     * isContinuing true. previousState is the value that undo restores.
     */
    public int previousState = 0;
    /**
     * The backup fields are filled by backupState at the start of every move and become the undo
     * snapshot only when saveState runs after the board changed, so a swipe that moves nothing
     * leaves the previous snapshot intact.
     */
    private int backupGameState = 0;

    // Grid dimensions
    final int rows = 4;
    /**
     * getRowOrder and getColumnOrder build their lists with the literals 4 and 3, so changing
     * these dimensions means changing those methods as well.
     */
    final int columns = 3;

    public Board grid = null;
    public TileAnimator animator;
    /**
     * Static, so every controller shares the value assigned in the constructor; getWinValue
     * returns it while the game is not active.
     */
    private static int unlimitedTarget;

    // Scoring
    public long score = 0, highScore = 0, savedScore = 0;
    private long backupScore = 0;
    public long cachedBestScore = 0;
    private long backupBestScore = 0;
    public int savedProgress = 0;
    private int backupProgress = 0;
    public long savedRate = 0;
    public int savedMoves = 0;
    private int backupMoves = 0;
    /**
     * Seconds carried over from earlier play; elapsedSeconds is this value plus the whole seconds
     * since startTime.
     */
    public long accumulatedTime = 0;
    private long backupRate = 0;
    public long savedMaxTile = 2;
    private long backupMaxTile = 2;
    public int progress = 0, moves = 0;
    public long bestMaxTile = 2, savedElapsed = 0, backupElapsed = 0;
    /**
     * maxTile starts at 2 and is raised by merges; it feeds progress, rate and the bonus tile
     * values.
     */
    public long rate = 0, maxTile = 2;
    public long bestRealScoreAt2048 = 0, bestRealScore = 0;
    /**
     * startTime is wall-clock milliseconds; elapsedSnapshot copies elapsedSeconds and is the
     * divisor in rate and the value that undo restores.
     */
    public long startTime = 0, elapsedSeconds = 0, elapsedSnapshot = 0;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Static, so it is shared across instances; it is set true in onRewarded, set false by
     * startNewGame and continueGame, and mirrored to the "isRewardedcontinue3h" preference.
     */
    public static boolean rewardUnlocked = false;
    /**
     * Set by saveState and cleared by undo, so only one step can be undone until the next move
     * that changes the board.
     */
    public boolean hasSavedState;

    private final Context context;
    private final Game3hView gameView;

    public Game2048Controller(Context context, Game3hView view) {
        this.context = context;
        this.gameView = view;

        // 2^30 is 1073741824, which still fits in an int.
        unlimitedTarget = (int) Math.pow(2.0, 30.0);
        // Ads are set up here and again at the end of startNewGame and continueGame, and each call
        // builds new ad objects.
        setupAds(this.context);
    }

    /**
     * Creates the rewarded-video object with this controller as its listener and an interstitial
     * with its own listener; each call replaces the instances held in the two fields.
     */
    public void setupAds(Context ctx) {
        // Initialize Rewarded Video Ad
        rewardedVideoAd = MobileAds.a(ctx);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());

        // Initialize Interstitial Ad
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);

        // Load initial ad
        AdRequest adRequest = new AdRequest.Builder().a();
        mInterstitialAd.loadAd(adRequest);

        // Set ad listener that requests a new ad
        mInterstitialAd.setAdListener(new AdListener() {
            // This override of c() builds a fresh request and loads it into the same interstitial
            // field.
            @Override
            public void c() {
                AdRequest newAdRequest = new AdRequest.Builder().a();
                mInterstitialAd.loadAd(newAdRequest);
            }
        });
    }

    /**
     * On the first call this only builds the board; later calls snapshot the finished game first
     * so that undo can bring it back. backupState must run before saveState because saveState
     * copies the backup fields.
     */
    public void startNewGame() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            backupState();
            saveState();
            grid.clearGrid();
        }

        animator = new TileAnimator(rows, columns);
        // Reloads the stored bests and writes back any current value that meets or beats them;
        // with >= a tie rewrites the same value.
        highScore = getHighScore();
        bestMaxTile = getMaxReach();
        bestRealScore = getMaxRealScore();
        bestRealScoreAt2048 = getMaxRealScoreAt2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveMaxRealScore();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveMaxReach();
        }

        rewardUnlocked = false;
        // commit writes synchronously, so the cleared reward flag is stored before the new game
        // starts.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3h", false);
        editor.commit();

        // progress is not reset; spawnInitialTiles recomputes it. With maxTile 2 the first spawn
        // gives 90 / 1 = 90 and the second 90 / 2 = 45, leaving moves at 2.
        score = 0;
        moves = 0;
        accumulatedTime = 0;
        startTime = System.currentTimeMillis();
        maxTile = 2;
        spawnInitialTiles();
        gameState = 0;
        // refreshNeeded is set before resync and invalidate so that the redraw sees it.
        gameView.refreshNeeded = true;
        gameView.resync();
        gameView.invalidate();

        setupAds(context);
    }

    /**
     * Same snapshot and best-score steps as startNewGame, but score, moves, progress and maxTile
     * are kept; the cleared board is refilled by spawnBonusTiles.
     */
    public void continueGame() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            backupState();
            saveState();
            grid.clearGrid();
        }

        animator = new TileAnimator(rows, columns);
        highScore = getHighScore();
        bestMaxTile = getMaxReach();
        bestRealScore = getMaxRealScore();
        bestRealScoreAt2048 = getMaxRealScoreAt2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveMaxRealScore();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveMaxReach();
        }

        rewardUnlocked = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3h", false);
        editor.commit();

        // Moves the elapsed seconds into accumulatedTime so the clock resumes from its last value
        // instead of zero.
        accumulatedTime = elapsedSeconds;
        startTime = System.currentTimeMillis();
        spawnBonusTiles();
        gameState = 0;
        gameView.refreshNeeded = true;
        gameView.resync();
        gameView.invalidate();

        setupAds(context);
    }

    /**
     * With maxTile 256, progress 40 gives tiles 256 and 64, and progress 60 gives 256 and 128;
     * with maxTile 4 the quarter is 1 and is raised to 2.
     */
    private void spawnBonusTiles() {
        // Bonus tiles: one at the current max value, one at a fraction of it
        if (grid.hasAvailableCells()) {
            addTile(new Tile(grid.randomAvailableCell(), (int) maxTile));

            int bonusValue;
            if (progress < 50) {
                bonusValue = (int) maxTile / 4;
                if (bonusValue < 2) bonusValue = 2;
            } else {
                bonusValue = (int) maxTile / 2;
                if (bonusValue < 2) bonusValue = 2;
            }
            addTile(new Tile(grid.randomAvailableCell(), bonusValue));
        }

        // These two spawns also advance moves and recompute the statistics.
        for (int i = 0; i < 2; ++i) {
            spawnRandomTile();
        }
    }

    private void spawnInitialTiles() {
        for (int i = 0; i < 2; ++i) {
            spawnRandomTile();
        }
    }

    /**
     * Adds a 2 about nine times in ten and otherwise a 4, but only if a cell is free; the counters
     * and bests are updated either way.
     */
    private void spawnRandomTile() {
        if (grid.hasAvailableCells()) {
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }

        moves++;
        // Integer arithmetic: maxTile 64 and 40 moves give 32 * 90 / 40 = 72, and the result is
        // capped at 100. moves has just been incremented, so the divisor is at least 1.
        progress = (int) ((maxTile / 2) * 90) / moves;
        if (progress >= 100) progress = 100;

        // The cast applies to the millisecond difference, and the integer division then drops the
        // fraction, so 2500 ms counts as 2 s.
        elapsedSeconds = accumulatedTime + (int) (System.currentTimeMillis() - startTime) / 1000;
        elapsedSnapshot = elapsedSeconds;

        // Within the first second elapsedSeconds is 0, and this branch avoids dividing by it.
        if (elapsedSeconds == 0) {
            rate = 0;
        } else {
            // moves / elapsedSnapshot is moves per second. With progress 72, maxTile 64, 40 moves
            // in 20 s: 72 * 64 * 2 / 12 = 768.
            rate = (int) (progress * maxTile * ((double) moves / elapsedSnapshot) / 12);
        }

        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveMaxRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Unlike the other bests, this one is recorded only while maxTile is exactly 2048 and only
        // on a strictly higher rate.
        if (maxTile == 2048 && rate > bestRealScoreAt2048) {
            bestRealScoreAt2048 = rate;
            saveMaxRealScoreAt2048();
        }
        if (maxTile > bestMaxTile) {
            bestMaxTile = maxTile;
            saveMaxReach();
        }
    }

    /**
     * Each spawned tile gets a type -1 animation at its own cell; onMove uses types 0 and 1 for
     * slides and merges.
     */
    private void addTile(Tile tile) {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    // SharedPreferences methods
    private void saveHighScore() {
        // Each best has its own preference key ending in "3h"; commit writes on the calling
        // thread.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score3h", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach3h", bestMaxTile);
        editor.commit();
    }

    private void saveMaxRealScoreAt2048() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20483h", bestRealScoreAt2048);
        editor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore3h", bestRealScore);
        editor.commit();
    }

    public long getHighScore() {
        // Defaults to 0 when the key is absent, so on the first run any score counts as a new
        // best.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score3h", 0L);
    }

    public long getMaxReach() {
        // Defaults to 0 although maxTile starts at 2, so the first startNewGame stores 2.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach3h", 0L);
    }

    public long getMaxRealScoreAt2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20483h", 0L);
    }

    public long getMaxRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore3h", 0L);
    }

    /**
     * Clears mergedFrom on every occupied cell before a move. The merge test in onMove requires a
     * null mergedFrom on the blocking tile, so each tile can merge at most once per move.
     */
    private void clearMergeFlags() {
        for (Tile[] row : grid.field) {
            for (Tile tile : row) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    private void moveTile(Tile tile, Position newPos) {
        // The old cell is cleared before the new one is filled; when newPos is the tile's own
        // cell, the reverse order would leave that cell empty.
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPos.getX()][newPos.getY()] = tile;
        tile.updatePosition(newPos);
    }

    private void saveState() {
        // grid.saveTiles works together with grid.prepareSaveTiles in backupState. The score
        // fields are copied from the backup fields, not from the live ones.
        grid.saveTiles();
        hasSavedState = true;
        savedScore = backupScore;
        savedProgress = backupProgress;
        savedElapsed = backupElapsed;
        savedRate = backupRate;
        savedMoves = backupMoves;
        previousState = backupGameState;
        savedMaxTile = backupMaxTile;
    }

    private void backupState() {
        grid.prepareSaveTiles();
        backupScore = score;
        backupRate = rate;
        backupProgress = progress;
        // The backup stores elapsedSnapshot, so undo restores that snapshot; startTime and
        // accumulatedTime stay unchanged.
        backupElapsed = elapsedSnapshot;
        backupMoves = moves;
        backupGameState = gameState;
        backupMaxTile = maxTile;
    }

    public void undo() {
        // Runs only once per snapshot and cancels running animations before the tiles are
        // reverted.
        if (hasSavedState) {
            hasSavedState = false;
            animator.cancelAnimations();
            grid.revertTiles();

            score = savedScore;
            moves = savedMoves;
            elapsedSnapshot = savedElapsed;
            rate = savedRate;
            progress = savedProgress;
            gameState = previousState;
            maxTile = savedMaxTile;
            gameView.refreshNeeded = true;
            gameView.invalidate();
        }
    }

    public boolean isContinuing() {
        // True for 1, 3 and other odd positive values, such as after the first win; the pause
        // value 2 is even, so it returns false.
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean canMove() {
        // In the pause state 2 neither test holds, so moves are still allowed.
        return !isContinuing() && !isGameOver();
    }

    /**
     * direction indexes getMoveVector, so it must be 0 to 3 (up, right, down, left); any other
     * value throws ArrayIndexOutOfBoundsException.
     */
    public void onMove(int direction) {
        animator.cancelAnimations();
        if (!canMove()) return;

        // The backup is taken before any tile changes so that the undo snapshot holds the board as
        // it was before this move.
        backupState();
        Position vector = getMoveVector(direction);
        // For rightward moves x runs 3..0, and for downward moves y runs 2..0, so tiles nearest
        // the destination edge settle first and later tiles stop against them.
        List<Integer> traversalX = getRowOrder(vector);
        List<Integer> traversalY = getColumnOrder(vector);

        clearMergeFlags();
        boolean moved = false;

        for (int x : traversalX) {
            for (int y : traversalY) {
                Position cell = new Position(x, y);
                Tile tile = grid.getCellContent(cell);

                if (tile != null) {
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile next = grid.getCellContent(positions[1]);

                    // Example with a row of four 2s moving right: x=3 stays, x=2 merges into a 4
                    // at x=3, x=1 stops at x=2 because that 4 has mergedFrom set, and x=0 merges
                    // with it into a 4 at x=2.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        Tile merged = new Tile(positions[1], tile.getValue() * 2);
                        merged.setMergedFrom(new Tile[]{tile, next});

                        grid.insertTile(merged);
                        grid.removeTile(tile);
                        // The source tile's position is moved onto the merge cell so the
                        // isSamePosition check below counts the merge as a move.
                        tile.updatePosition(positions[1]);

                        int[] extras = new int[]{x, y};
                        animator.startAnimation(merged.getX(), merged.getY(),
                                0, 100000000L, 0L, extras);
                        animator.startAnimation(merged.getX(), merged.getY(),
                                1, 100000000L, 100000000L, null);

                        // Adds a tenth of the merged value with integer division: two 8s give 16 /
                        // 10 = 1 point, and a merge into 4 gives none.
                        this.score = (int) this.score + merged.getValue() / 10;
                        highScore = Math.max(this.score, highScore);

                        // While the game is active the win value is 2048. Reaching it moves
                        // gameState from 0 to 1, which makes isContinuing true and blocks canMove.
                        if (merged.getValue() >= getWinValue() && !isContinuing()) {
                            gameState = gameState + 1;
                            refreshScores();
                        }

                        // bestMaxTile is stored at once, while maxTile stays in memory until the
                        // next save.
                        if (merged.getValue() >= bestMaxTile) {
                            bestMaxTile = merged.getValue();
                            saveMaxReach();
                        }
                        if (merged.getValue() >= maxTile) {
                            maxTile = merged.getValue();
                        }
                    } else {
                        moveTile(tile, positions[0]);
                        int[] extras = new int[]{x, y, 0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(),
                                0, 100000000L, 0L, extras);
                    }

                    if (!isSamePosition(cell, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // A swipe that changes nothing skips the snapshot, the spawn, the counters and the
        // game-over check.
        if (moved) {
            saveState();
            spawnRandomTile();
            showGameOverDialog();
        }

        gameView.resync();
        gameView.invalidate();
    }

    /**
     * Returns early while any move remains or while the game is continuing; otherwise it sets the
     * game-over state and saves the bests.
     */
    private void showGameOverDialog() {
        if (movesAvailable() || isContinuing()) return;

        gameState = -1;
        refreshScores();

        if (rewardedVideoAd.a()) {
            // new Handler() binds to the calling thread's Looper, so this code must run on a
            // thread that has one, such as the UI thread. The dialog appears after 900 ms and
            // cannot be cancelled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.rewarddialogtitle);
                    builder.setMessage(R.string.rewarddialogmessage);
                    builder.setCancelable(false);

                    builder.setNegativeButton(R.string.rewarddialogno,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            showInterstitialAd();
                                        }
                                    }, 600L);
                                }
                            });

                    builder.setPositiveButton(R.string.rewarddialogyes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            showRewardedAd();
                                        }
                                    }, 600L);
                                }
                            });

                    builder.show();
                }
            }, 900L);
        } else {
            // When rewardedVideoAd.a() is false, the interstitial is shown after 900 ms only if
            // mInterstitialAd.a() is true, and the failure toast is shown in every case.
            if (mInterstitialAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showInterstitialAd();
                    }
                }, 900L);
            }
            Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
        }
    }

    private void showInterstitialAd() {
        // When a() is false, this issues a new load request before calling b(); otherwise it calls
        // b() directly.
        if (!mInterstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.b();
        } else if (mInterstitialAd.a()) {
            mInterstitialAd.b();
        }
    }

    private void showRewardedAd() {
        // Same pattern as showInterstitialAd, applied to the rewarded video with its own unit id.
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
            rewardedVideoAd.b();
        } else if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
        }
    }

    private void refreshScores() {
        // Starts a type 0 animation at (-1, -1) and then saves three of the bests; the best at
        // 2048 is not handled here.
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveMaxRealScore();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveMaxReach();
        }
    }

    // Movement calculation methods
    private Position getMoveVector(int direction) {
        // Index order is up, right, down, left; hasMergeableNeighbor reuses these vectors to visit
        // the four neighbours of a cell.
        return new Position[]{
                new Position(0, -1), // Up
                new Position(1, 0),  // Right
                new Position(0, 1),  // Down
                new Position(-1, 0)  // Left
        }[direction];
    }

    /**
     * Reversed only when the vector's x is +1, so the rows nearest the destination edge come
     * first.
     */
    private List<Integer> getRowOrder(Position vector) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 4; ++i) {
            list.add(i);
        }
        if (vector.getX() == 1) {
            Collections.reverse(list);
        }
        return list;
    }

    private List<Integer> getColumnOrder(Position vector) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 3; ++i) {
            list.add(i);
        }
        // Reversed only when the vector's y is +1.
        if (vector.getY() == 1) {
            Collections.reverse(list);
        }
        return list;
    }

    // Returns the last free cell in the given direction and the cell right after it
    private Position[] findFarthestPosition(Position pos, Position vector) {
        Position farthest = new Position(pos.getX(), pos.getY());
        Position next = new Position(
                farthest.getX() + vector.getX(),
                farthest.getY() + vector.getY()
        );

        // && checks the bounds first, so isCellAvailable is asked only about cells inside the
        // grid. A tile at (0,1) moving right on an empty row returns {(3,1), (4,1)}.
        while (grid.isCellWithinBounds(next) && grid.isCellAvailable(next)) {
            farthest = next;
            next = new Position(
                    farthest.getX() + vector.getX(),
                    farthest.getY() + vector.getY()
            );
        }

        return new Position[]{farthest, next};
    }

    private boolean movesAvailable() {
        // Any free cell counts as a possible move even when no merge is possible.
        return grid.hasAvailableCells() || hasMergeableNeighbor();
    }

    /**
     * Looks for any tile with an equal-valued neighbour in one of the four directions; only then
     * is a full board still playable.
     */
    private boolean hasMergeableNeighbor() {
        for (int x = 0; x < rows; ++x) {
            for (int y = 0; y < columns; ++y) {
                Tile tile = grid.getCellContent(new Position(x, y));
                if (tile != null) {
                    for (int i = 0; i < 4; ++i) {
                        Position vector = getMoveVector(i);
                        Position cell = new Position(
                                vector.getX() + x,
                                vector.getY() + y
                        );
                        Tile neighbor = grid.getCellContent(cell);
                        if (neighbor != null && neighbor.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isSamePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * States 2 and 3 raise the target to 2^30, so merges cannot trigger the win step during them.
     */
    private int getWinValue() {
        if (!isActive()) {
            return unlimitedTarget;
        }
        return 2048;
    }

    public void pauseGame() {
        // isActive treats the state 2 as inactive, and isContinuing treats it as not continuing.
        gameState = 2;
        gameView.invalidate();
        gameView.refreshNeeded = true;
    }

    public boolean isActive() {
        return gameState != 2 && gameState != 3;
    }

    @Override
    public void a() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;
        if (progress < 50) {
            bonusValue = (int) maxTile / 4;
            if (bonusValue < 2) bonusValue = 2;
        } else {
            bonusValue = (int) maxTile / 2;
            if (bonusValue < 2) bonusValue = 2;
        }
        Toast.makeText(context, "Reward number " + maxTile + " and " + bonusValue, Toast.LENGTH_LONG).show();

        rewardUnlocked = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3h", true);
        editor.commit();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
        // When rewardedVideoAd.a() is false, this requests another rewarded video with the same
        // unit id.
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() {
    }
}
