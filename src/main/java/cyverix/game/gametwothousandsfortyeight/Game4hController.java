/*
 * Runs one 4x5 game of 2048 and keeps its records. Game4hView builds it and draws from its public
 * fields. onMove is the per-swipe entry point: it snapshots the state, slides and merges tiles in
 * the grid and queues animations on animator. If anything moved, it promotes the snapshot to a
 * one-level undo, spawns a tile, refreshes the derived stats and checks for game over. Records
 * live in the default SharedPreferences under keys ending in 4h and are re-read at each new or
 * continued game.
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
 * Game rules, records and rewarded-ad continue for the 4x5 2048 board: 5 cells along x, 4 along y.
 */
public class Game4hController implements RewardedVideoAdListener {

    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Besides the two values noted, a win adds 1 (0 becomes 1, 2 becomes 3) and pauseGame sets 2.
     * Odd positive values block moves, and states 2 and 3 raise the win target to 2^30.
     */
    public int gameState = 0; // 0=playing, -1=game over
    public int previousState = 0;
    private int backupGameState = 0;

    /**
     * rows counts cells along x and columns counts cells along y; the view lays rows out across
     * and columns down. getRowOrder and getColumnOrder hard-code the same 5 and 4, so the two must
     * change together.
     */
    final int rows = 5;
    final int columns = 4;

    public Board grid = null;
    public TileAnimator animator;
    private static int unlimitedTarget;

    /**
     * Live values sit beside the saved* undo copies written by saveState and the backup* snapshots
     * taken by backupState. A move snapshots into backup* first and only promotes them to saved*
     * if the board changed.
     */
    public long score = 0, highScore = 0, savedScore = 0;
    private long backupScore = 0;
    public long cachedBestScore = 0;
    private long backupBestScore = 0;
    public int savedProgress = 0;
    private int backupProgress = 0;
    public long savedRate = 0;
    public int savedMoves = 0;
    private int backupMoves = 0;
    public long accumulatedTime = 0;
    private long backupRate = 0;
    public long savedMaxTile = 2;
    private long backupMaxTile = 2;
    public int progress = 0, moves = 0;
    public long bestMaxTile = 2, savedElapsed = 0, backupElapsed = 0;
    public long rate = 0, maxTile = 2;
    public long bestRealScoreAt2048 = 0, bestRealScore = 0;
    public long startTime = 0, elapsedSeconds = 0, elapsedSnapshot = 0;

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Static, so every controller shares it. onRewarded sets it, startNewGame and continueGame
     * clear it, and each change is mirrored in the isRewardedcontinue4h preference.
     */
    public static boolean rewardUnlocked = false;
    public boolean hasSavedState;

    private final Context context;
    private final Game4hView gameView;

    public Game4hController(Context context, Game4hView view) {
        this.context = context;
        this.gameView = view;

        // 2^30 = 1073741824 is the win target after keep-playing; it still fits in an int and is
        // the largest face the view's 31-entry table holds.
        unlimitedTarget = (int) Math.pow(2.0, 30.0);
        setupAds(this.context);
    }

    /**
     * Called from the constructor and again at the end of startNewGame and continueGame, so each
     * new game replaces both ad objects. The interstitial listener's c() override requests a fresh
     * ad on the same object.
     */
    public void setupAds(Context ctx) {
        rewardedVideoAd = MobileAds.a(ctx);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());

        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().a();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                AdRequest newAdRequest = new AdRequest.Builder().a();
                mInterstitialAd.loadAd(newAdRequest);
            }
        });
    }

    /**
     * Ends the current game and deals a fresh one. An existing grid is first snapshotted and
     * promoted, so an undo right after a restart brings the finished board back.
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
        // Records are reloaded from preferences and then compared with the finished game's score,
        // rate and maxTile, so a game abandoned midway can still set a record.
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
        editor.putBoolean("isRewardedcontinue4h", false);
        editor.commit();

        // progress and rate are not reset here because spawnInitialTiles recomputes them. Its two
        // spawns leave moves at 2, with progress 90 after the first spawn and 45 after the second.
        score = 0;
        moves = 0;
        accumulatedTime = 0;
        startTime = System.currentTimeMillis();
        maxTile = 2;
        spawnInitialTiles();
        gameState = 0;
        // refreshNeeded lets onDraw do one extra full redraw, and resync restarts frame timing so
        // the gap since the last frame is not replayed as animation time.
        gameView.refreshNeeded = true;
        gameView.resync();
        gameView.invalidate();

        setupAds(context);
    }

    /**
     * Same bookkeeping as startNewGame, but score, moves, maxTile and progress are kept. The board
     * is cleared and reseeded by spawnBonusTiles, and elapsed time carries on from elapsedSeconds.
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
        editor.putBoolean("isRewardedcontinue4h", false);
        editor.commit();

        // accumulatedTime carries the seconds already played, and spawnRandomTile adds the time
        // since startTime on top of it.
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
     * Refills a cleared board with one tile of maxTile, one bonus tile and then two random tiles,
     * each random tile counted as a move. Bonus examples: maxTile 512 gives 128 at progress 40 and
     * 256 at progress 60; maxTile 4 gives 1, which is raised to 2.
     */
    private void spawnBonusTiles() {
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
     * Places a 2 (90%) or a 4 (10%) and then recomputes the derived stats. moves is incremented
     * even when the board is full.
     */
    private void spawnRandomTile() {
        if (grid.hasAvailableCells()) {
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }

        moves++;
        // progress = (maxTile / 2 * 90) / moves, capped at 100. Example: maxTile 256 and moves 200
        // give 11520 / 200 = 57.
        progress = (int) ((maxTile / 2) * 90) / moves;
        if (progress >= 100) progress = 100;

        // Counts whole seconds; the millisecond difference is cast to int before it is divided by
        // 1000.
        elapsedSeconds = accumulatedTime + (int) (System.currentTimeMillis() - startTime) / 1000;
        elapsedSnapshot = elapsedSeconds;

        // Zero elapsed seconds would divide by zero, so rate stays 0 during the first second.
        // Otherwise rate = progress * maxTile * (moves / seconds) / 20; progress 57, maxTile 256,
        // 200 moves and 100 s give 1459.
        if (elapsedSeconds == 0) {
            rate = 0;
        } else {
            rate = (int) (progress * maxTile * ((double) moves / elapsedSnapshot) / 20);
        }

        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveMaxRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // The 2048 record only updates while maxTile is exactly 2048, and it must strictly exceed
        // the stored value.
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
     * Type -1 is the spawn animation. drawTiles grows such a tile from the cell centre and hides
     * it while the animation is inactive.
     */
    private void addTile(Tile tile) {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * commit() writes synchronously. These keys are read back by the getters below, each of which
     * defaults to 0.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score4h", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach4h", bestMaxTile);
        editor.commit();
    }

    private void saveMaxRealScoreAt2048() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20484h", bestRealScoreAt2048);
        editor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore4h", bestRealScore);
        editor.commit();
    }

    public long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score4h", 0L);
    }

    public long getMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach4h", 0L);
    }

    public long getMaxRealScoreAt2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20484h", 0L);
    }

    public long getMaxRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore4h", 0L);
    }

    /**
     * Clears the previous move's merge markers so each tile can merge once per move; onMove only
     * merges into a tile whose getMergedFrom() is null.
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

    /**
     * Clearing the old cell before filling the new one matters when newPos is the tile's own cell;
     * the reverse order would leave that cell empty.
     */
    private void moveTile(Tile tile, Position newPos) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPos.getX()][newPos.getY()] = tile;
        tile.updatePosition(newPos);
    }

    /**
     * Promotes the backupState snapshot to the undo slot. onMove calls it only after a move
     * changed the board, so a swipe that moves nothing keeps the previous undo.
     */
    private void saveState() {
        grid.saveTiles();
        hasSavedState = true;
        savedScore = backupScore;
        savedProgress = backupProgress;
        savedElapsed = backupElapsed;
        savedRate = backupRate;
        savedMaxTile = backupMaxTile;
        savedMoves = backupMoves;
        previousState = backupGameState;
    }

    /**
     * First half of the two-step snapshot: it captures the state before tiles move.
     * grid.prepareSaveTiles pairs with grid.saveTiles in saveState in the same way.
     */
    private void backupState() {
        grid.prepareSaveTiles();
        backupScore = score;
        backupRate = rate;
        backupMaxTile = maxTile;
        backupProgress = progress;
        backupElapsed = elapsedSnapshot;
        backupMoves = moves;
        backupGameState = gameState;
    }

    /**
     * Undo is one level only: hasSavedState is cleared, so a second undo does nothing until
     * another move or restart. Running animations are cancelled before the tiles revert.
     */
    public void undo() {
        if (hasSavedState) {
            hasSavedState = false;
            animator.cancelAnimations();
            grid.revertTiles();

            score = savedScore;
            moves = savedMoves;
            elapsedSnapshot = savedElapsed;
            rate = savedRate;
            maxTile = savedMaxTile;
            progress = savedProgress;
            gameState = previousState;
            gameView.refreshNeeded = true;
            gameView.invalidate();
        }
    }

    /**
     * True for states 1 and 3, which follow a win. canMove is false in these states, and the view
     * shows a win overlay.
     */
    public boolean isContinuing() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean canMove() {
        return !isContinuing() && !isGameOver();
    }

    /**
     * Directions are 0 up, 1 right, 2 down and 3 left. Animations are cancelled before the canMove
     * check, so even a blocked swipe stops them.
     */
    public void onMove(int direction) {
        animator.cancelAnimations();
        if (!canMove()) return;

        backupState();
        Position vector = getMoveVector(direction);
        // Traversal starts from the wall the tiles move toward, so a leading tile settles before
        // the tiles behind it look for space. Example: moving right, x goes 4, 3, 2, 1, 0.
        List<Integer> traversalX = getRowOrder(vector);
        List<Integer> traversalY = getColumnOrder(vector);

        clearMergeFlags();
        boolean moved = false;

        for (int x : traversalX) {
            for (int y : traversalY) {
                Position cell = new Position(x, y);
                Tile tile = grid.getCellContent(cell);

                if (tile != null) {
                    // positions[0] is the last free cell along the vector, and positions[1] is the
                    // first cell beyond it, which is either occupied or off the board.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile next = grid.getCellContent(positions[1]);

                    // A tile made by a merge this move cannot merge again. For example, a row of
                    // 2, 2, 2 moved right ends as 2 then 4 at the wall, not 8.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        Tile merged = new Tile(positions[1], tile.getValue() * 2);
                        merged.setMergedFrom(new Tile[]{tile, next});

                        grid.insertTile(merged);
                        grid.removeTile(tile);
                        // The old tile takes the target position only so that the isSamePosition
                        // check below sees it moved.
                        tile.updatePosition(positions[1]);

                        // extras holds the source cell, so drawTiles slides the face from there;
                        // the type 1 entry then makes the merged tile pulse.
                        int[] extras = new int[]{x, y};
                        animator.startAnimation(merged.getX(), merged.getY(),
                                0, 100000000L, 0L, extras);
                        animator.startAnimation(merged.getX(), merged.getY(),
                                1, 100000000L, 100000000L, null);

                        // Score gains a tenth of the merged value, truncated: a merge into 8 adds
                        // 0, into 16 adds 1 and into 2048 adds 204.
                        this.score = (int) this.score + merged.getValue() / 10;
                        highScore = Math.max(this.score, highScore);

                        // In state 0 the target is 2048, so reaching it moves gameState to 1.
                        // After pauseGame (state 2) the target is 2^30, and reaching it gives 3.
                        if (merged.getValue() >= getWinValue() && !isContinuing()) {
                            gameState = gameState + 1;
                            refreshScores();
                        }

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

        // Order matters here: saveState must promote the pre-move snapshot before spawnRandomTile
        // changes the board and the stats.
        if (moved) {
            saveState();
            spawnRandomTile();
            showGameOverDialog();
        }

        gameView.resync();
        gameView.invalidate();
    }

    /**
     * Does nothing while a tile can still slide or merge, or while a win is pending. Otherwise it
     * sets game over and stores records before any dialog appears.
     */
    private void showGameOverDialog() {
        if (movesAvailable() || isContinuing()) return;

        gameState = -1;
        refreshScores();

        // When rewardedVideoAd.a() is true, a non-cancellable dialog appears after 900 ms. Its yes
        // button calls showRewardedAd and its no button calls showInterstitialAd, each 600 ms
        // after the click. Otherwise a toast shows, plus an interstitial after 900 ms when
        // mInterstitialAd.a() is true.
        if (rewardedVideoAd.a()) {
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
        if (!mInterstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.b();
        } else if (mInterstitialAd.a()) {
            mInterstitialAd.b();
        }
    }

    private void showRewardedAd() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
            rewardedVideoAd.b();
        } else if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
        }
    }

    /**
     * Starts a type 0 animation at (-1, -1), off the board; drawStateOverlay uses type 0 entries
     * of animator.globalAnimation as the overlay's fade-in alpha. It then stores any record the
     * current values beat.
     */
    private void refreshScores() {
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

    /**
     * Uses the same numbering as the swipe handler, with y growing downward. Any index outside 0
     * to 3 throws ArrayIndexOutOfBoundsException.
     */
    private Position getMoveVector(int direction) {
        return new Position[]{
                new Position(0, -1), // Up
                new Position(1, 0),  // Right
                new Position(0, 1),  // Down
                new Position(-1, 0)  // Left
        }[direction];
    }

    private List<Integer> getRowOrder(Position vector) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 5; ++i) {
            list.add(i);
        }
        if (vector.getX() == 1) {
            Collections.reverse(list);
        }
        return list;
    }

    private List<Integer> getColumnOrder(Position vector) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 4; ++i) {
            list.add(i);
        }
        if (vector.getY() == 1) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Walks from pos while the next cell is in bounds and empty. Example: a tile at x 1 moving
     * right on an empty row returns x 4 and x 5, the latter off the board.
     */
    private Position[] findFarthestPosition(Position pos, Position vector) {
        Position farthest = new Position(pos.getX(), pos.getY());
        Position next = new Position(
                farthest.getX() + vector.getX(),
                farthest.getY() + vector.getY()
        );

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
        return grid.hasAvailableCells() || hasMergeableNeighbor();
    }

    /**
     * Checks all four neighbours of every tile, so tiles on the edge probe cells off the board.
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
     * Returns 2048 while the game is active and 2^30 once gameState is 2 or 3.
     */
    private int getWinValue() {
        if (!isActive()) {
            return unlimitedTarget;
        }
        return 2048;
    }

    /**
     * State 2 is even and not -1, so canMove becomes true again and getWinValue returns 2^30.
     */
    public void pauseGame() {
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

    /**
     * Computes the same bonus as spawnBonusTiles, but only for the toast; the tiles themselves are
     * placed by spawnBonusTiles in continueGame. The static flag and the preference record that
     * the reward was earned.
     */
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
        editor.putBoolean("isRewardedcontinue4h", true);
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

    /**
     * Requests another rewarded ad when rewardedVideoAd.a() is false.
     */
    @Override
    public void d() {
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
