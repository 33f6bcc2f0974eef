/*
 * Runs a 5x5 sliding-tile game in which each tile stores an exponent, so value 1 is drawn as 2 and
 * value 11 as 2048, and it keeps score, a progress percentage, a time-based rating and the best
 * tile. It also shows Google Mobile Ads interstitial and rewarded-video ads. A swipe goes to
 * move(), which snapshots the state, slides and merges tiles in direction order, and then, if
 * anything moved, commits the snapshot, spawns a tile and checks for game over. newGame and
 * continueGame reset the board through the same snapshot path, so undoMove can restore the values
 * held just before either. Best values are stored in the default SharedPreferences each time a
 * current value reaches them.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

// Game logic for the 5x5 board.
public class GameLogic2 implements com.google.android.gms.ads.reward.RewardedVideoAdListener{
    /**
     * Static, so every instance shares it; each constructor call sets it to 1000, and getWinTarget
     * returns it only after markWon.
     */
    private static int winTarget; // defined in constructor

    // Ad unit IDs
    private String interstitialUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    // Game states
    public int gameState = 0; // default
    /**
     * Game state restored by undoMove; it is copied from savedGameState by commitSnapshot.
     */
    public int previousGameState = 0;
    /**
     * Set by captureState at the start of a move and promoted to previousGameState only when
     * commitSnapshot runs.
     */
    private int savedGameState = 0;
    /**
     * True once a snapshot has been committed; undoMove clears it, so only one step can be undone
     * per committed move or reset.
     */
    public boolean stateSnapshotted;

    // Context
    private final Context context;

    // Grid dimensions
    final int rows = 5;
    /**
     * Bounds for the x and y traversal loops; rows drives x and columns drives y, which only lines
     * up because both are 5.
     */
    final int columns = 5;

    // Tile grid - stores live tiles only
    public Board grid = null;

    // Animation grid - handles all animations
    public TileAnimator animator;

    // Game variables
    public long score = 0;
    /**
     * Best score, raised whenever score reaches it and then written to preferences.
     */
    public long highScore = 0;
    public long savedScore = 0;
    /**
     * The *Backup fields hold values from captureState; commitSnapshot copies them into the
     * matching saved* fields, which undoMove reads.
     */
    private long scoreBackup = 0;
    private long reservedLongBackup = 0;
    public long reservedLong = 0;
    public int savedProgress = 0;
    private int progressBackup = 0;
    public long savedRating = 0;
    public int savedMoveCount = 0;
    /**
     * Seconds already played before the timer was restarted by continueGame; newGame sets it to
     * zero.
     */
    public long baseSeconds = 0;
    private long ratingBackup = 0;
    /**
     * Recomputed in spawnTileAndUpdate and capped at 100.
     */
    public int progressPercent = 0;
    public int moveCount = 0;
    /**
     * Best tile as a face value, such as 2048, not as an exponent.
     */
    public long bestMaxTile = 2;
    public long savedTotalSeconds = 0;
    public long totalSecondsBackup = 0;
    /**
     * The rating; it is zero when no whole second has passed yet.
     */
    public long efficiency = 0;
    /**
     * Exponent of the largest tile on the board in this game; moves only raise it, while undoMove
     * and newGame can lower it.
     */
    public long maxExponent = 1;
    public long savedMaxExponent = 1;
    private long maxExponentBackup = 1;
    public long bestScoreAt2048 = 0;
    public long bestRating = 0;
    public long startTime = 0;
    public long elapsedSeconds = 0;
    public long totalSeconds = 0;

    // Set when the player has earned a continue from a rewarded video
    public static boolean rewardContinued;
    /**
     * Both ad objects are replaced each time initAds runs.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * The view is told to redraw after every state change through refreshNeeded, updateGrid and
     * invalidate.
     */
    private final GameView6 gameView;

    /**
     * Sets winTarget and starts the ad loads; the board is not created until newGame or
     * continueGame runs.
     */
    public GameLogic2(Context context, GameView6 gameView) {
        this.context = context;
        this.gameView = gameView;
        winTarget = 1000;
        this.initAds(this.context);
    }

    /**
     * Registers this object as the rewarded-video listener, so the callbacks at the end of the
     * class receive its events, and starts loading both ads.
     */
    public void initAds(Context context) {
        rewardedAd = com.google.android.gms.ads.MobileAds.a(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedUnitId, new AdRequest.Builder().build());

        // Create interstitial ad
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // When the listener's c() callback fires, it requests another interstitial with a fresh
        // AdRequest.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Creates the board on the first call; on later calls it snapshots the finished game before
     * clearing it, so undoMove can bring that board back.
     */
    public void newGame() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            captureState();
            commitSnapshot();
            grid.clearGrid(); // clear tiles
        }
        animator = new TileAnimator(rows, columns);

        // Best values are reloaded before the comparisons below, so a final score from the game
        // being replaced is checked against what is stored.
        highScore = loadHighScore();
        bestMaxTile = loadMaxReach();
        bestRating = loadRealScore();
        bestScoreAt2048 = load2048Score();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (efficiency >= bestRating) {
            bestRating = efficiency;
            saveRealScore();
        }
        // maxExponent still holds the old game's largest exponent here; for example 7 gives 128,
        // which is stored if it reaches the saved best.
        if (Math.pow(2,maxExponent) >= bestMaxTile) {
            bestMaxTile = (int) (Math.pow(2,maxExponent));
            saveMaxReach();
        }

        // Clears the reward flag both in memory and under the same preference key that onRewarded
        // sets.
        rewardContinued = false;
        android.content.SharedPreferences rwdContinuePrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = rwdContinuePrefs.edit();
        editor.putBoolean("isRewardedcontinue5r", rewardContinued);
        editor.commit();

        // The counters are reset after the best values were saved above, so they are not lost.
        score = 0;
        moveCount = 0;
        baseSeconds = 0;
        startTime = System.currentTimeMillis();
        maxExponent = 1;
        // Spawns two tiles; each spawn counts as a move, so moveCount starts at 2.
        spawnInitialTiles();
        gameState = 0;
        gameView.refreshNeeded = true;
        gameView.updateGrid();
        gameView.invalidate();
        this.initAds(context);
    }

    /**
     * Unlike newGame, this keeps score, moveCount, maxExponent and the seconds played. Only the
     * board is cleared and refilled with bonus tiles.
     */
    public void continueGame() {

        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            // Snapshots the board as it was before the continue, just as newGame does.
            captureState();
            commitSnapshot();
            grid.clearGrid(); // clear tiles
        }

        animator = new TileAnimator(rows, columns);

        // The same best-value refresh as in newGame, using the scores that are being carried over.
        highScore = loadHighScore();
        bestMaxTile = loadMaxReach();
        bestRating = loadRealScore();
        bestScoreAt2048 = load2048Score();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (efficiency >= bestRating) {
            bestRating = efficiency;
            saveRealScore();
        }
        if (Math.pow(2,maxExponent) >= bestMaxTile) {
            bestMaxTile = (int) (Math.pow(2,maxExponent));
            saveMaxReach();
        }

        rewardContinued = false;
        android.content.SharedPreferences rwdContinuePrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = rwdContinuePrefs.edit();
        editor.putBoolean("isRewardedcontinue5r", rewardContinued);
        editor.commit();

        // The timer restarts here, and baseSeconds carries the seconds played so far.
        baseSeconds = totalSeconds;
        // Only the clock restarts, so later elapsed times are baseSeconds plus the time since this
        // point.
        startTime = System.currentTimeMillis();
        // Fills the empty board from maxExponent and progressPercent, which still hold the values
        // from before the continue.
        addBonusTiles();
        gameState = 0;
        gameView.refreshNeeded = true;
        gameView.updateGrid();
        gameView.invalidate();
        this.initAds(context);
    }

    // Adds bonus tiles based on the highest tile reached, then spawns two regular tiles.
    // Used when the user continues the game.
    private void addBonusTiles() {
        // The board was just cleared, so the three bonus tiles normally find free cells.
        if (grid.hasAvailableCells()) {
            // The first bonus tile repeats the best exponent reached; for maxExponent 7 it is a
            // 128 tile.
            addTile(new Tile(grid.randomAvailableCell(), (int) maxExponent));

            // A lower progress gives a smaller second tile; with maxExponent 7, progress 30 gives
            // exponent 5 (32), progress 60 gives exponent 6 (64), and the value is never below 1.
            if (progressPercent < 50) {
                int bonusValue = (int) (maxExponent - 2);
                if (bonusValue < 1) {
                    bonusValue = 1;
                }
                addTile(new Tile(grid.randomAvailableCell(), bonusValue));
            } else {
                int bonusValue = (int) (maxExponent - 1);
                if (bonusValue < 1) {
                    bonusValue = 1;
                }
                addTile(new Tile(grid.randomAvailableCell(), bonusValue));
            }
        }
        // Two normal spawns follow, and each one raises moveCount and recomputes progress and
        // rating.
        for (int i = 0; i < 2; i++) {
            spawnTileAndUpdate();
        }
    }

    // Checks if the game is over and offers a rewarded video to continue.
    // Create a handler to post delayed response for external interstitial reward ad.
    // Allows game to display the game lose animation first.
    private void checkGameOver() {
        // The game ends only when the board has no empty cell and no two equal tiles are adjacent,
        // and the game is not waiting after a win.
        if (!hasAnyMove() && !isContinuing()) {
            // Game over
            gameState = -1;

            // Final update of all scores and rating
            refreshScores();

            // The branch depends on rewardedAd.a(); when it is true the player is offered a
            // choice, and otherwise only the interstitial path and a toast are used.
            if(rewardedAd.a()) {
                // The dialog appears 900 ms after the lose state is set, on the thread that called
                // move.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        builder.setCancelable(false); //Disables cancellation when touching outside the dialog
                        //Define click events
                        builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Each button waits a further 600 ms before calling the ad method
                                // it leads to.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showInterstitial();
                                    }
                                }, 600);
                            }
                        });
                        // The positive choice leads to showRewardedVideo; a continue then depends
                        // on the listener callbacks.
                        builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showRewardedVideo();
                                    }
                                }, 600);
                            }
                        });
                        //Display the dialog
                        builder.show();
                    }
                }, 900);
            }
            else {
                // The interstitial is scheduled only if interstitialAd.a() is true, but the toast
                // below is shown in this branch either way.
                if(interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showInterstitial();
                        }
                    }, 900);
                }
                android.widget.Toast.makeText(context, R.string.rewardvideofail, android.widget.Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * If interstitialAd.a() is false, it requests a new load and then calls b() at once; otherwise
     * it calls b() directly.
     */
    private void showInterstitial() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }
    /**
     * Follows the same pattern as showInterstitial, for the rewarded video.
     */
    private void showRewardedVideo() {
        if(!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedUnitId, new AdRequest.Builder().build());
            rewardedAd.b();
        }
        else if(rewardedAd.a()) {
            rewardedAd.b();
        }
    }
    // Updates the high scores and rating
    private void refreshScores() {
        // Starts the game-over animation with animation type 0 before the best values are stored.
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (efficiency >= bestRating) {
            bestRating = efficiency;
            saveRealScore();
        }
        if (Math.pow(2,maxExponent) >= bestMaxTile) {
            bestMaxTile = (int) (Math.pow(2,maxExponent));
            saveMaxReach();
        }
    }

    // === Saving and retrieving settings ===

    // Save high score to shared preferences
    private void saveHighScore() {
        android.content.SharedPreferences highscoreSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = highscoreSettings.edit();
        // Each best value has its own key; the load methods below read the same keys.
        editor.putLong("high_score5 digit1", highScore);
        editor.commit();
    }
    private void saveMaxReach() {
        android.content.SharedPreferences maxReachSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = maxReachSettings.edit();
        editor.putLong("high_max_reach5 digit1", bestMaxTile);
        editor.commit();
    }
    private void save2048Score() {
        android.content.SharedPreferences score2048Settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = score2048Settings.edit();
        editor.putLong("max_realscore_20485 digit1", bestScoreAt2048);
        editor.commit();
    }
    private void saveRealScore() {
        android.content.SharedPreferences maxRewardSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = maxRewardSettings.edit();
        editor.putLong("max_realscore5 digit1", bestRating);
        editor.commit();
    }

    // Get high score from shared preferences
    public long loadHighScore() {
        android.content.SharedPreferences highscoreSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when nothing has been stored yet, so any first score is saved.
        return highscoreSettings.getLong("high_score5 digit1", 0);
    }
    public long loadMaxReach() {
        android.content.SharedPreferences maxReachSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return maxReachSettings.getLong("high_max_reach5 digit1", 0);
    }
    public long load2048Score() {
        android.content.SharedPreferences score2048Settings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return score2048Settings.getLong("max_realscore_20485 digit1", 0);
    }
    public long loadRealScore() {
        android.content.SharedPreferences maxRewardSettings = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return maxRewardSettings.getLong("max_realscore5 digit1", 0);
    }


    // === Game mechanics below here ===

    // MAIN LOGIC
    private void spawnTileAndUpdate() {
        if (grid.hasAvailableCells()) {
            // Exponent 1 (a 2 tile) with probability 0.9, otherwise exponent 2 (a 4 tile).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }
        // The counter goes up even when the board is full and no tile was added.
        moveCount = moveCount + 1;

        // Progress: half the highest tile times 90, divided by the number of moves (capped at 100).
        // Rating: progress * highest tile * moves per second / 25.
        progressPercent = (int) ((Math.pow(2, maxExponent) / 2 * 90)) / moveCount;
        // For example 1440/10 moves = 144, which is capped to 100.
        if (progressPercent >= 100) { progressPercent = 100; }

        // The cast applies to the millisecond difference, which is then divided by 1000; 12,500 ms
        // adds 12 seconds to baseSeconds.
        elapsedSeconds=baseSeconds+(int)(System.currentTimeMillis()-startTime)/1000;
        totalSeconds=elapsedSeconds;
        if (totalSeconds == 0) {
            efficiency = 0;
        }
        else {
            // moveCount / totalSeconds is a fractional rate of moves per second. Example: progress
            // 72, max tile 32, 40 moves in 20 s gives 72 * 32 * 2 / 25 = 184.
            efficiency = (int)(progressPercent * Math.pow(2,maxExponent) * ((double) moveCount / totalSeconds) / 25);
        }

        // update high rating
        if (efficiency >= bestRating) {
            bestRating = efficiency;
            saveRealScore();
        }
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // This best is only recorded while the largest tile is exactly 2048; for example progress
        // 100 and 500 moves in 250 s give 100 * 2048 * 2 / 25 = 16384.
        if (Math.pow(2,maxExponent) == 2048 && efficiency > bestScoreAt2048) {
            bestScoreAt2048 = efficiency;
            save2048Score();
        }
        // The strict test means an equal tile is not saved again here.
        if (Math.pow(2,maxExponent) > bestMaxTile) {
            bestMaxTile = (int) (Math.pow(2,maxExponent));
            saveMaxReach();
        }
    }

    /**
     * Used only by newGame, on an empty board.
     */
    private void spawnInitialTiles() {
        for (int i=0; i<2; i++) {
            spawnTileAndUpdate();
        }
    }

    private void addTile(Tile tile) {
        grid.insertTile(tile);
        // Starts the spawn animation, type -1, at the new tile's cell.
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null); // spawn animation for the added tile
    }

    /**
     * Clears the mergedFrom links left by the previous move, because move() treats a non-null link
     * as "already merged this move".
     */
    private void clearMarks() {
        for (Tile[] tileArr : grid.field) {
            for (Tile tile : tileArr) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Updates both the board array and the tile's own coordinates, so they agree for the
     * samePosition check in move().
     */
    private void moveTile(Tile tile, Position newPosition) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPosition.getX()][newPosition.getY()] = tile;
        tile.updatePosition(newPosition);
    }

    // Snapshotting
    private void commitSnapshot() {
        // Must follow captureState, because it only promotes the values that captureState stored.
        grid.saveTiles();
        stateSnapshotted = true;
        savedScore = scoreBackup;
        savedProgress = progressBackup;
        savedTotalSeconds = totalSecondsBackup;
        savedRating = ratingBackup;
        savedMoveCount = movesBackup;
        previousGameState = savedGameState;
        savedMaxExponent = maxExponentBackup;
    }

    private void captureState() {
        // grid.prepareSaveTiles is paired with grid.saveTiles in commitSnapshot, in the same way
        // as the number fields.
        grid.prepareSaveTiles();
        scoreBackup = score;
        ratingBackup = efficiency;
        progressBackup = progressPercent;
        totalSecondsBackup = totalSeconds;
        movesBackup = moveCount;
        savedGameState = gameState;
        maxExponentBackup = maxExponent;
    }

    /**
     * Holds moveCount between captureState and commitSnapshot, like the other backup fields.
     */
    private int movesBackup;

    /**
     * Restores the state from the last commit; the best values already saved to preferences and
     * the running clock are left as they are.
     */
    public void undoMove() {
        if (!stateSnapshotted) {
            return;
        }
        // Clearing the flag first means a second call returns straight away until another commit
        // happens.
        stateSnapshotted = false;
        // Stops running animations before the board is reverted, so none of them plays over the
        // restored tiles.
        animator.cancelAnimations();
        grid.revertTiles();
        score = savedScore;
        moveCount = savedMoveCount;
        totalSeconds = savedTotalSeconds;
        efficiency = savedRating;
        progressPercent = savedProgress;
        maxExponent = savedMaxExponent;
        gameState = previousGameState;
        gameView.refreshNeeded = true;
        gameView.invalidate();
    }

    // Won and waiting for the user to continue
    public boolean isContinuing() {
        // Odd positive states mean the game was won and is waiting; move() increments gameState
        // from 0 to 1 on a win.
        return ((gameState > 0) && ((gameState % 2) != 0));
    }

    // Method handles GAME OVER
    public boolean isGameOver() {
        return (gameState == -1);
    }

    // User CAN MOVE if and only if it's not in continue mode and not game over
    public boolean canMove() {
        // Refuses moves both after a win (odd state) and after game over (-1).
        return !isContinuing() && !isGameOver();
    }

    // Handles a move in the given direction (0 = up, 1 = right, 2 = down, 3 = left)
    public void move(int direction) {
        // Animations are cancelled even when the move is then refused.
        animator.cancelAnimations();
        // A refused move does not touch the snapshot, so undo still returns to the last committed
        // state.
        if (!canMove()) { return; }

        // User move was initiated. Snapshot the state
        captureState();

        // Direction 0 to 3 indexes the map in directionVector; any other value is out of range for
        // that array.
        Position vector = directionVector(direction);
        // Tiles nearest the edge they move toward are handled first, so a leading tile settles
        // before the tiles behind it reach it.
        List<Integer> traversalsX = buildRowOrder(vector);
        List<Integer> traversalsY = buildColumnOrder(vector);
        boolean moved = false;
        // Without this, last move's merge links would stop tiles from merging on this move.
        clearMarks();

        for (int xx : traversalsX) {
            for (int yy : traversalsY) {
                Position cell = new Position(xx, yy);
                Tile tile = grid.getCellContent(cell);
                if (tile != null) {
                    // The first element is the farthest free cell and the second is the first
                    // blocked cell, which may hold a tile to merge with.
                    Position[] positions = findSlideEnd(cell, vector);
                    Tile nextCell = grid.getCellContent(positions[1]);
                    // Requiring a null mergedFrom lets each tile merge once per move; moving left,
                    // 2 2 4 becomes 4 4 rather than 8.
                    if (nextCell != null && nextCell.getValue() == tile.getValue() && nextCell.getMergedFrom() == null) {
                        // Merging adds one to the exponent, so two 8 tiles (3) become one 16 tile
                        // (4).
                        Tile merged = new Tile(positions[1], tile.getValue() + 1); // the next cell has the same value and is not merged.
                        Tile[] temp = {tile, nextCell}; // the two tiles that were merged
                        merged.setMergedFrom(temp); // set the merged tile. and add it to the grid.
                        // The merged tile is inserted at the target cell before the moving tile is
                        // removed from its old cell.
                        grid.insertTile(merged);
                        grid.removeTile(tile);

                        // Converge the two tiles' positions
                        tile.updatePosition(positions[1]);
                        int extras[] = {xx,yy};
                        animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000L, 0, extras); // merged tile's new value appears to merge
                        animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null); // merged tile's new value appears to pop-up

                        //update score
                        score = (int) score + (int) (Math.pow(merged.getValue(), 2)/ 10);
                        highScore = Math.max(score, highScore);

                        // Win the game if the target tile was created
                        if (merged.getValue() >= getWinTarget() && !isContinuing())
                        {
                            // From 0 this becomes 1, which is odd, so isContinuing is true and
                            // moves are refused until the state changes.
                            gameState++; // player reached the target tile
                            refreshScores();
                        }

                        // The merged exponent is checked directly, so a new best tile is saved as
                        // soon as it is made.
                        if (Math.pow(2,merged.getValue()) >= bestMaxTile) {
                            bestMaxTile = (int) (Math.pow(2, merged.getValue()));
                            saveMaxReach();
                        }
                        // maxExponent is raised after the win check and bestMaxTile update, and a
                        // move only ever raises it.
                        if (merged.getValue() >= maxExponent) { maxExponent = merged.getValue(); }

                    }
                    else {
                        // No merge, so the tile slides to the farthest free cell, which may be its
                        // own cell.
                        moveTile(tile, positions[0]);
                        int extras[] = {xx,yy,0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0, extras); // regular move
                    }
                    // tile is a Position whose coordinates were changed by the slide or merge, so
                    // comparing it with the starting cell shows whether it moved.
                    if (!samePosition(cell, tile)) {
                        moved = true;
                    }
                }
            }
        }
        // Only a move that changes the board commits the snapshot, spawns a tile and checks for
        // game over.
        if (moved) {
            commitSnapshot();
            spawnTileAndUpdate();
            checkGameOver();
        }
        gameView.updateGrid(); // update tile and grid appearance
        gameView.invalidate();
    }

    /**
     * Vectors have x across and y down, so UP lowers y.
     */
    private Position directionVector(int direction) {
        Position[] map = {
                new Position(0,-1), // UP
                new Position(1,0),  // RIGHT
                new Position(0,1),  // DOWN
                new Position(-1,0), // LEFT
        };
        return map[direction];
    }

    /**
     * Reversed only for RIGHT (x = +1), so the rightmost tiles are handled first.
     */
    private List<Integer> buildRowOrder(Position vector) {
        List<Integer> order = new ArrayList<Integer>();
        for (int xx = 0; xx < rows; xx++) {
            order.add(xx);
        }
        // For LEFT, UP and DOWN the x order stays ascending.
        if (vector.getX() == 1) {
            Collections.reverse(order);
        }
        return order;
    }

    private List<Integer> buildColumnOrder(Position vector) {
        List<Integer> order = new ArrayList<Integer>();
        for (int yy = 0; yy < columns; yy++) {
            order.add(yy);
        }
        if (vector.getY() == 1) {
            Collections.reverse(order);
        }
        return order;
    }

    /**
     * Steps from the cell along the vector until the next cell is out of bounds or occupied; from
     * (0,2) moving left it returns (0,2) and (-1,2).
     */
    private Position[] findSlideEnd(Position cell, Position vector) {
        Position prev;
        Position nextCell = new Position(cell.getX(), cell.getY()); // deep copy
        do {
            prev = nextCell;
            nextCell = new Position(prev.getX() + vector.getX(), prev.getY() + vector.getY());
        }
        while (grid.isCellWithinBounds(nextCell) && grid.isCellAvailable(nextCell));

        // prev is where the tile can slide to, and nextCell is what blocked it.
        return new Position[]{prev, nextCell};
    }

    /**
     * The empty-cell test runs first, so the adjacency scan only runs on a full board.
     */
    private boolean hasAnyMove() {
        return grid.hasAvailableCells() || hasAdjacentMerge();
    }

    /**
     * Returns true on the first tile that has an equal neighbour in any of the four directions.
     */
    private boolean hasAdjacentMerge() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                Tile tile = grid.getCellContent(new Position(x, y));
                if (tile != null) {
                    // Neighbour positions can lie off the board at the edges; only a non-null tile
                    // with an equal value counts.
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = directionVector(direction);
                        Position neighborCell = new Position(x + vector.getX(), y + vector.getY());
                        Tile neighbor = grid.getCellContent(neighborCell);
                        if (neighbor != null && neighbor.getValue() == tile.getValue()) {
                            return true; // found a neighbor with same value
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Compares coordinates only, so any two Position objects with the same x and y match.
     */
    private boolean samePosition(Position first, Position second) {
        return (first.getX() == second.getX()) && (first.getY() == second.getY());
    }

    // Exponent of the winning tile: 11 (2048) while the game is active,
    // otherwise the default target set in the constructor.
    private int getWinTarget() {
        // After markWon the threshold becomes winTarget, which the constructor set to 1000.
        if (!isActive()) return winTarget;

        return (11);
    }

    // Marks the game as won
    public void markWon() {
        // State 2 is even, so moves are allowed again, and isActive becomes false, which switches
        // the win threshold.
        gameState = 2;
        gameView.invalidate();
        gameView.refreshNeeded = true;
    }

    // True unless the game has been marked as won
    public boolean isActive() {
        // States 2 and 3 count as inactive; 3 is what the win increment in move() would produce
        // from 2.
        return !(gameState == 2 || gameState == 3);
    }

    // Rewarded video listeners
    @Override
    public void d() {
        // Requests a new rewarded video whenever rewardedAd.a() is false at this callback.
        if(!rewardedAd.a())
        {
            rewardedAd.loadAd(rewardedUnitId, new AdRequest.Builder().build());
        }
    }
    @Override
    public void a() { }
    @Override
    public void b() { }
    @Override
    public void c() { }
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {
        // Repeats the bonus rule from addBonusTiles; with maxExponent 7 and progress 60 the result
        // is 6.
        int bonusReward = 0;
        if (progressPercent >= 50) {
            bonusReward = (int)(maxExponent - 1);
            if (bonusReward < 1) { bonusReward = 1; }
        }
        else {
            bonusReward = (int)(maxExponent - 2);
            if (bonusReward < 1) { bonusReward = 1; }
        }
        // The toast shows both exponents, such as 7 and 6, not the face values of the tiles.
        android.widget.Toast.makeText(context, "Reward number " + maxExponent + " and " + bonusReward, android.widget.Toast.LENGTH_LONG).show();
        // The static flag and the stored preference are both set; newGame and continueGame reset
        // them to false.
        rewardContinued = true;
        android.content.SharedPreferences rwdContinuePrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = rwdContinuePrefs.edit();
        editor.putBoolean("isRewardedcontinue5r", rewardContinued);
        editor.commit();
    }
    @Override
    public void e() { }
    @Override
    public void f() { }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // The same failure message is used in checkGameOver when its rewardedAd.a() check fails.
        android.widget.Toast.makeText(context, R.string.rewardvideofail, android.widget.Toast.LENGTH_LONG).show();
    }
}
