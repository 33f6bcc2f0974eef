/*
 * Runs a 4x4 sliding-tile merge game: it holds the board, the score counters and the game state,
 * turns a swipe direction into tile slides and merges, spawns tiles after each move, and keeps
 * persistent bests in the default shared preferences. A move flows from moveDirection to
 * takeSnapshot, then a slide or merge for each tile. When anything moved, it continues to
 * commitSnapshot, advanceTurn and handleNoMoves, which marks game over and offers rewarded or
 * interstitial ads. Tile values act as exponents: equal values merge into value plus one, and
 * maxReach and the 2048 check use 2 raised to the value. Undo data passes through two tiers, undo
 * fields captured before a move and saved fields committed only after a move that changed the
 * board, so undoMove returns to the last real move.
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
 * Registered as the rewarded ad's listener in setupAds, so onRewarded, the load-failure callback
 * and the one-letter callbacks at the end run on this instance.
 */
public class GameManager3 implements RewardedVideoAdListener {
    final int rows = 4;
    final int cols = 4;
    /**
     * Value that getTargetTile returns outside the normal state; the constructor sets it to 1000,
     * and being static it is shared by every instance.
     */
    private static int targetTile;

    public Board grid = null;
    public TileAnimator animator;

    /**
     * score grows only through merges; highScore, maxReach, bestRealScore and bestRealScoreAt2048
     * mirror values kept in shared preferences and are reloaded by restartGame and resumeGame.
     */
    public long score = 0;
    public long highScore = 0;
    /**
     * Fields prefixed saved hold the committed undo point that undoMove restores; fields prefixed
     * undo hold what takeSnapshot captured before the current move, copied over by commitSnapshot.
     */
    public long savedScore = 0;
    private long undoScore = 0;

    public long recordedRealScore = 0;
    private long pendingRealScore = 0;

    public int savedProgress = 0;
    private int undoProgress = 0;

    public long savedRealScore = 0;

    public int savedMoveCount = 0;
    private int undoMoveCount;

    /**
     * Seconds played before startTime; advanceTurn adds the whole seconds elapsed since startTime,
     * and resumeGame sets it to playSeconds so the clock carries on.
     */
    public long previousSeconds = 0;

    private long undoRealScore = 0;

    /**
     * Percentage kept in 0..100, recomputed by advanceTurn from the largest value and moveCount.
     */
    public int progress = 0;
    public int moveCount = 0;
    /**
     * Stored as a size, 2 raised to a value, so value 1 gives the starting 2.
     */
    public long maxReach = 2;
    public long savedPlaySeconds = 0;
    public long undoPlaySeconds = 0;

    public long realScore = 0;
    /**
     * Highest value produced by a merge this game; starts at 1, the value of the common spawn.
     */
    public long maxTileExponent = 1;
    public long savedMaxTileExponent = 1;
    private long undoMaxTileExponent = 1;
    /**
     * Only updated while the largest value is exactly 11, where 2 to that power is 2048.
     */
    public long bestRealScoreAt2048 = 0;
    public long bestRealScore = 0;

    public long startTime;
    public long playSeconds = 0;
    public long totalSeconds = 0;

    public boolean hasSnapshot;

    /**
     * 0 is play, -1 is game over, pauseGame sets 2, and any positive odd value counts as won; a
     * win increments 0 to 1 or 2 to 3.
     */
    public int gameState = 0;
    public int savedGameState = 0;
    private int undoGameState = 0;

    private final Context context;
    private final Game4fView boardView;
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId="YOUR_INTERSTITIAL_AD_UNIT_ID";

    private String rewardedAdUnitId="YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Cleared on restart and resume, set in onRewarded, and mirrored by the isRewardedcontinue4f
     * preference.
     */
    public static boolean rewardClaimed;

    public GameManager3(Context context, Game4fView boardView) {
        this.context = context;
        this.boardView = boardView;
        targetTile = 1000;

        setupAds(this.context);
    }

    /**
     * Builds both ads and starts loading them; runs from the constructor and again at the end of
     * each restart and resume, replacing the previous ad objects.
     */
    public void setupAds(Context context) {

        // Create a rewarded video ad.
        rewardedAd = MobileAds.a(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());

        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);

        // The listener's c() callback requests another interstitial, so a new one loads after that
        // event without waiting for the next restart.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().a());
            }
        });
    }

    /**
     * On an existing board, snapshots and commits before clearing, so undoMove can bring back the
     * last board of the ending game.
     */
    public void restartGame() {
        if (grid == null) {
            grid = new Board(rows, cols);
        }else {
            takeSnapshot();
            commitSnapshot();
            grid.clearGrid();
        }

        animator = new TileAnimator(rows, cols);

        // Stored bests are reloaded first, so the ending game's score, realScore and largest size
        // are written back only when they meet or beat them.
        highScore = getHighScore();
        maxReach = getMaxReach();
        bestRealScore = getBestRealScore();
        bestRealScoreAt2048 = getBestRealScoreAt2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        // Compares sizes, not values: value 11 gives 2048, which replaces a stored 1024.
        if (Math.pow(2, maxTileExponent) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }

        GameManager3.rewardClaimed = false;
        // Clears the stored continue flag together with rewardClaimed; commit writes synchronously
        // before the method goes on.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRewardedcontinue4f", false);
        editor.commit();

        // realScore, progress and playSeconds are not reset here; the two opening turns recompute
        // them with maxTileExponent 1.
        score = 0;
        moveCount = 0;
        previousSeconds = 0;
        // Set before spawnStartTiles because advanceTurn measures elapsed time from it.
        startTime = System.currentTimeMillis();
        maxTileExponent = 1;

        // Two turns place the opening tiles and leave moveCount at 2.
        spawnStartTiles();
        gameState = 0;

        boardView.refreshNeeded = true;
        boardView.resyncTime();
        boardView.invalidate();

        setupAds(context);
    }

    /**
     * Keeps score, move count, the seconds played and the largest exponent, clears the board, and
     * seeds it from that exponent.
     */
    public void resumeGame() {

        if (grid == null) {
            grid = new Board(rows, cols);
        }else {
            takeSnapshot();
            commitSnapshot();
            grid.clearGrid();
        }

        animator = new TileAnimator(rows, cols);

        highScore = getHighScore();
        maxReach = getMaxReach();
        bestRealScore = getBestRealScore();
        bestRealScoreAt2048 = getBestRealScoreAt2048();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (Math.pow(2, maxTileExponent) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }

        GameManager3.rewardClaimed = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRewardedcontinue4f", false);
        editor.commit();

        // Without this, advanceTurn would count time from zero and drop the seconds already
        // played.
        previousSeconds = playSeconds;
        startTime = System.currentTimeMillis();

        // maxTileExponent survives the clear, so the new tiles start at the largest value reached.
        spawnResumeTiles();
        gameState = 0;

        boardView.refreshNeeded = true;
        boardView.resyncTime();
        boardView.invalidate();

        setupAds(context);
    }

    /**
     * Places one tile of the largest value and a second two levels lower when progress is under
     * 50, or one lower otherwise, never below 1; two regular turns then add two more tiles and two
     * moves. Example: value 6 with progress 40 gives tiles 6 and 4.
     */
    private void spawnResumeTiles() {
        if (grid.hasAvailableCells()) {
            int value = (int) maxTileExponent;
            spawnTile(new Tile(grid.randomAvailableCell(), value));

            if (progress<50) {
                value = (int) maxTileExponent - 2;
                if (value<1) {
                    value=1;
                }
                spawnTile(new Tile(grid.randomAvailableCell(), value));
            }else {
                value = (int) maxTileExponent - 1;
                if (value<1) {
                    value=1;
                }
                spawnTile(new Tile(grid.randomAvailableCell(), value));
            }
        }

        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }

    /**
     * Runs after each move and during seeding: spawns a tile if there is room, counts the move,
     * recomputes progress, time and realScore, and persists any new best.
     */
    private void advanceTurn() {
        if (grid.hasAvailableCells()) {
            // Value 1 with a 90 percent chance, otherwise 2.
            int value = Math.random() < 0.9 ? 1 : 2;
            spawnTile(new Tile(grid.randomAvailableCell(), value));
        }

        // Incremented before the division below, so moveCount is at least 1 there.
        moveCount++;
        // The cast applies before the integer division by moveCount. Example: value 11 gives 1024
        // * 90 = 92160, and 1000 moves give 92; value 3 after 2 moves gives 360 / 2 = 180, clamped
        // to 100 below.
        progress= (int) ((Math.pow(2,maxTileExponent)/2)*90)/moveCount;
        if (progress >= 100) {progress = 100;}
        // The cast covers the millisecond difference, then integer division drops the fraction:
        // previousSeconds 120 with 4500 ms elapsed gives 124.
        totalSeconds = previousSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        playSeconds = totalSeconds;

        // Guards the division by playSeconds during the first second of play.
        if (totalSeconds == 0) {
            realScore = 0;
        }else {
            // moveCount / playSeconds is a fractional rate of moves per second. For example,
            // progress 92, exponent 11, 500 moves in 250 s gives 92 * 2048 * 2 / 16 = 23552.
            realScore = (int) (progress * Math.pow(2, maxTileExponent) *((double) moveCount/playSeconds)/16);
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (Math.pow(2, maxTileExponent) == 2048) {
            if (realScore>bestRealScoreAt2048) {
                bestRealScoreAt2048 = realScore;
                saveBestRealScoreAt2048();
            }
        }

        // Strict comparison here, unlike the checks in restart, resume and refreshScores, so an
        // equal size is not rewritten.
        if (Math.pow(2, maxTileExponent) > maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }
    }

    // Places the tile on the grid and starts its spawn animation
    private void spawnTile(Tile tile) {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save writes one long under its own key and commits synchronously; the matching getter
     * reads the same key with 0 as default.
     */
    private void saveHighScore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("high_score digitfi", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("high_max_reach digitfi", maxReach);
        editor.commit();
    }

    private void saveBestRealScoreAt2048() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("max_realscore_2048 digitfi", bestRealScoreAt2048);
        editor.commit();
    }

    private void saveBestRealScore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("max_realscore digitfi", bestRealScore);
        editor.commit();
    }

    /**
     * Returns 0 before anything is saved, so the first game's score always meets the high score.
     */
    public long getHighScore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("high_score digitfi",0);
    }

    public long getMaxReach() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("high_max_reach digitfi", 0);
    }

    public long getBestRealScoreAt2048() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("max_realscore_2048 digitfi", 0);
    }

    public long getBestRealScore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong("max_realscore digitfi", 0);
    }

    /**
     * Runs before each move because moveDirection lets a tile merge only into a neighbor whose
     * mergedFrom is null.
     */
    private void clearMergeMarks() {
        for (Tile[] row : grid.field) {
            for (Tile tile : row) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Clearing before writing matters when the tile stays put: newPosition then equals the old
     * cell, and the reverse order would leave that cell empty.
     */
    private void moveTile(Tile tile, Position newPosition) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPosition.getX()][newPosition.getY()] = tile;
        tile.updatePosition(newPosition);
    }


    /**
     * Promotes the captured values into the saved tier and marks an undo point; runs only after a
     * move that changed the board, or on restart and resume, so a move that does nothing keeps the
     * previous undo point.
     */
    private void commitSnapshot() {
        grid.saveTiles();
        hasSnapshot = true;
        savedScore = undoScore;
        savedProgress = undoProgress;
        savedPlaySeconds = undoPlaySeconds;
        savedRealScore = undoRealScore;
        savedMoveCount = undoMoveCount;
        savedGameState = undoGameState;
        savedMaxTileExponent = undoMaxTileExponent;
    }

    /**
     * Captures the live state into the undo tier without touching the saved tier;
     * grid.prepareSaveTiles pairs with grid.saveTiles in commitSnapshot the same way.
     */
    private void takeSnapshot() {
        grid.prepareSaveTiles();
        undoScore = score;
        undoRealScore = realScore;
        undoProgress = progress;
        undoPlaySeconds = playSeconds;
        undoMoveCount = moveCount;
        undoGameState = gameState;
        undoMaxTileExponent = maxTileExponent;
    }

    /**
     * Restores the saved tier once: hasSnapshot is cleared, so another undo does nothing until a
     * move commits again. previousSeconds and startTime are left unchanged.
     */
    public void undoMove() {
        if (hasSnapshot) {
            hasSnapshot = false;
            animator.cancelAnimations();
            grid.revertTiles();
            score = savedScore;
            moveCount = savedMoveCount;
            playSeconds = savedPlaySeconds;
            realScore = savedRealScore;
            progress = savedProgress;
            gameState = savedGameState;
            maxTileExponent = savedMaxTileExponent;
            boardView.refreshNeeded = true;
            boardView.invalidate();
        }
    }

    /**
     * 1 comes from a win in normal play, 3 from a win after pauseGame set 2.
     */
    public boolean isWon() {
        return (gameState > 0) && ((gameState % 2) != 0);
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    /**
     * State 2 is neither won nor game over, so moves are still accepted in it.
     */
    public boolean isActive() {
        return !isWon() && !isGameOver();
    }

    /**
     * Animations are cancelled even when the move is then ignored because the game is won or over.
     */
    public void moveDirection(int direction) {
        animator.cancelAnimations();

        if (!isActive()) {
            return;
        }

        // Captured before any tile moves and committed only if something moved.
        takeSnapshot();

        Position vector = getDirection(direction);
        // Tiles nearest the destination edge are visited first, so each slides into space already
        // settled this pass; moving right visits x 3, 2, 1, 0.
        List<Integer> traversalX = buildRowOrder(vector);
        List<Integer> traversalY = buildColumnOrder(vector);

        boolean moved = false;
        clearMergeMarks();

        for (int x : traversalX) {
            for (int y : traversalY) {
                Position cell = new Position(x, y);
                Tile tile = grid.getCellContent(cell);

                if (tile == null) continue;

                // positions[0] is the farthest free cell along the vector; positions[1] is the
                // first cell past it, occupied or out of bounds.
                Position[] positions = findFarthestPosition(cell, vector);
                Tile nextTile = grid.getCellContent(positions[1]);

                // The mergedFrom check stops a tile made this move from merging again, so values 1
                // 1 2 moved left give 2 2, not 3.
                if (nextTile != null && nextTile.getValue() == tile.getValue() && nextTile.getMergedFrom() == null) {
                    Tile merged = new Tile(positions[1], tile.getValue() + 1);
                    merged.setMergedFrom(new Tile[]{tile, nextTile});
                    grid.insertTile(merged);
                    grid.removeTile(tile);
                    // The merged-away tile takes the target position so the isSamePosition check
                    // below sees that it moved.
                    tile.updatePosition(positions[1]);

                    {
                        int[] extras = {x, y};
                        animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000L, 0, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null);

                        // Adds the square of the new value over ten, truncated: value 5 adds 2,
                        // value 11 adds 12.
                        score = (int) score + (int) (Math.pow(merged.getValue(), 2) / 10);

                        highScore = Math.max(score, highScore);

                        // In normal play the target is 11; reaching it from state 0 gives 1, which
                        // isWon reports, and the isWon check blocks a second increment within the
                        // same move.
                        if (merged.getValue() >= getTargetTile() && !isWon()) {
                            gameState++;
                            refreshScores();
                        }

                        if (Math.pow(2,merged.getValue()) >=  maxReach) {
                            maxReach = (int) Math.pow(2, merged.getValue());
                            saveMaxReach();
                        }

                        if (merged.getValue() >= maxTileExponent) {
                            maxTileExponent = merged.getValue();
                        }
                    }
                } else {
                    moveTile(tile, positions[0]);
                    int[] extras = {x, y, 0};
                    animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0, extras);
                }
                // Tile is passed as a Position, comparing the starting cell with the tile's
                // updated position.
                if (!isSamePosition(cell, tile)) {
                    moved = true;
                }
            }
        }

        // A move that changed nothing neither spawns a tile nor overwrites the undo point.
        if (moved) {
            commitSnapshot();
            advanceTurn();
            handleNoMoves();
        }

        boardView.resyncTime();
        boardView.invalidate();
    }

    private void handleNoMoves() {
        // Game over needs a full board with no equal orthogonal neighbors and is not applied to a
        // won game.
        if (!hasMovesLeft() && !isWon()) {
            gameState = -1;

            refreshScores();

            // When rewardedAd.a() returns true, a non-cancelable dialog opens after 900 ms; its
            // negative button shows the interstitial and its positive button the rewarded ad, each
            // after another 600 ms.
            if(rewardedAd.a()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Create the object of AlertDialog Builder class
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Set the title and message of the dialog
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        builder.setCancelable(false);
                        // Set Cancel Button on Dialog Box
                        builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showInterstitialAd();}
                                }, 600);
                            }
                        });

                        // Set Positive Button on Dialog Box
                        builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // When the user click yes button
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showRewardedAd();}
                                }, 600);
                            }
                        });

                        builder.show();
                    }
                }, 900);

            }else {
                // Otherwise the interstitial is shown after 900 ms if interstitialAd.a() returns
                // true, and the rewardvideofail message appears either way.
                if (interstitialAd.a()) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showInterstitialAd();}
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showInterstitialAd() {
        if( !interstitialAd.a() ) {
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if( interstitialAd.a() ) {
            interstitialAd.b();
        }
    }

    private void showRewardedAd() {

        if( !rewardedAd.a() ) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
            rewardedAd.b();
        } else if( rewardedAd.a() ) {
            rewardedAd.b();
        }
    }

    /**
     * Starts an animation and writes any score, realScore or largest size that meets the stored
     * best; runs on a win and on game over.
     */
    private void refreshScores() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);

        if (score>=highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore>= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (Math.pow(2, maxTileExponent) >=maxReach) {
            maxReach = (int)Math.pow(2, maxTileExponent);
            saveMaxReach();
        }
    }

    /**
     * Index 0..3 maps to up, right, down and left as unit vectors in (x, y); any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int dir) {
        return new Position[]{
                new Position(0, -1),  // up
                new Position(1, 0),   // right
                new Position(0, 1),   // down
                new Position(-1, 0)   // left
        }[dir];
    }

    private List<Integer> buildRowOrder(Position vector) {
        List<Integer> xs = new ArrayList<>();
        for (int i = 0; i < rows; i++) xs.add(i);
        if (vector.getX() == 1) Collections.reverse(xs);
        return xs;
    }

    /**
     * Reversed for downward moves, where y grows, so the bottom row is visited first.
     */
    private List<Integer> buildColumnOrder(Position vector) {
        List<Integer> ys = new ArrayList<>();
        for (int i = 0; i < cols; i++) ys.add(i);
        if (vector.getY() == 1) Collections.reverse(ys);
        return ys;
    }

    /**
     * Example: a tile at (2, 1) moving left with (1, 1) empty and (0, 1) occupied returns (1, 1)
     * and (0, 1); at an edge the second position lies outside the grid.
     */
    private Position[] findFarthestPosition(Position cell, Position vector) {
        Position prev = new Position(cell.getX(), cell.getY());
        Position next;

        while (true) {
            next = new Position(prev.getX() + vector.getX(), prev.getY() + vector.getY());
            if (!grid.isCellWithinBounds(next) || !grid.isCellAvailable(next)) break;
            prev = next;
        }

        return new Position[]{prev, next};
    }

    private boolean hasMovesLeft() {
        return grid.hasAvailableCells() || hasMergeablePair();
    }

    /**
     * Checks each tile against its four neighbors and stops at the first equal value; mergedFrom
     * plays no part here.
     */
    private boolean hasMergeablePair() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                Tile tile = grid.getCellContent(new Position(x, y));
                if (tile == null) continue;

                for (int dir = 0; dir < 4; dir++) {
                    Position direction = getDirection(dir);
                    Position adjacent = new Position(x + direction.getX(), y + direction.getY());
                    Tile neighbor = grid.getCellContent(adjacent);
                    if (neighbor != null && neighbor.getValue() == tile.getValue()) {
                        return true;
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
     * Value a merge must reach to win: 11 while isNormalState holds, otherwise the static
     * targetTile.
     */
    private int getTargetTile() {
        if (!isNormalState()) {
            return targetTile;
        }
        return 11;
    }

    /**
     * State 2 makes isNormalState false, so getTargetTile switches to targetTile; moves are still
     * accepted.
     */
    public void pauseGame() {
        gameState = 2;

        boardView.invalidate();
        boardView.refreshNeeded = true;
    }

    public boolean isNormalState() {
        return gameState != 2 && gameState != 3;
    }


    /**
     * Requests a new rewarded ad when rewardedAd.a() returns false.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
        }
    }

    /**
     * The remaining listener callbacks take no action.
     */
    @Override
    public void e() {}

    @Override
    public void f() {}

    @Override
    public void b() {}

    @Override
    public void a() {}

    @Override
    public void c() {}

    /**
     * Picks the second value by the same rule as spawnResumeTiles, so the message names, through
     * Game4fView.fibonacci, the two values resumeGame would seed if progress and maxTileExponent
     * stay unchanged; the claim is then recorded both in rewardClaimed and in the
     * isRewardedcontinue4f preference.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        int bonusValue;
        if (progress<50) {
            bonusValue = (int) maxTileExponent - 2;
            if (bonusValue<1) {
                bonusValue=1;
            }
        }else {
            bonusValue = (int) maxTileExponent - 1;
            if (bonusValue<1) {
                bonusValue=1;
            }
        }
        Toast.makeText(context, "Reward number " + Game4fView.fibonacci((int) maxTileExponent) + " and " + Game4fView.fibonacci(bonusValue), Toast.LENGTH_LONG).show();
        rewardClaimed = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isRewardedcontinue4f", true);
        editor.commit();
    }

    /**
     * Shows the same failure message that handleNoMoves uses.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }
}
