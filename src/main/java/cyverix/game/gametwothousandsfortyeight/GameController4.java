/*
 * Runs a 7×7 sliding-tile merging game: it owns the Board and TileAnimator, turns a swipe
 * direction into slides and merges, spawns tiles, scores moves, tracks elapsed time and keeps
 * records in the default SharedPreferences. Each move() snapshots state into pending fields,
 * slides tiles starting from the edge they move toward, and only when some tile changed cell
 * promotes the snapshot to the undo slot and calls afterMove() to spawn a tile and recompute
 * progress and realScore. gameState holds the phase: 0 playing, an odd positive value while moves
 * are blocked after reaching the target, 2 after markWon(), and -1 when no move remains. At game
 * over offerContinue() offers a rewarded video or shows an interstitial. A granted reward sets
 * rewardedContinue, and continueAfterReward() rebuilds the grid with bonus tiles while score and
 * time carry on.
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

public class GameController4
        implements RewardedVideoAdListener {

    /**
     * Merge target once gameState is 2 or 3; the constructor sets it to 2^30 = 1073741824, which
     * still fits in an int.
     */
    private static int maxTile;
    
    private final Context context;
    /**
     * Static, so every instance shares it; onRewarded() sets it and newGame() and
     * continueAfterReward() clear it, each persisting it under isRewardedcontinue7.
     */
    public static boolean rewardedContinue = false;
    
    //Interstitial and rewarded (videos) ads
    private InterstitialAd interstitialAd;
    /**
     * Both ad unit ids are read by initAds() and by every reload of the matching ad.
     */
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private RewardedVideoAd rewardedVideoAd;
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Replaced by newGame() and continueAfterReward(); move() and undo() cancel its running
     * animations before touching tiles.
     */
    public TileAnimator animator;

    /**
     * Phase code: 0 playing, odd positive values block moves, 2 or 3 means 2048 was already
     * reached and won, -1 is game over.
     */
    public int gameState = 0;
    public int undoState = 0;
    /**
     * The pending* fields are filled by saveUndoState() at the start of every move and copied to
     * the undo* fields by commitUndoState() only when the move changed the board, so a swipe that
     * moves nothing keeps the previous undo point.
     */
    private int pendingState = 0;
    
    
    /**
     * Set by each commit and cleared by undo(), so one step back is possible per committed move.
     */
    public boolean hasUndo;
    /**
     * rows and cols size the Board, the TileAnimator and the traversal lists; rowOrder() counts to
     * cols and columnOrder() to rows, and both are 7.
     */
    final int rows = 7;
    final int cols = 7;
    
    public Board board = null;
    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long pendingScore = 0;
    public long bonusScore = 0;
    private long bonusRealScore = 0;
    public int undoProgress = 0;
    private int pendingProgress = 0;
    public long undoRealScore = 0;
    private long pendingRealScore = 0;    
    public long undoMaxTileReached = 2;
    private long pendingMaxTileReached = 2;
    public int undoMoves = 0;
    private final GameView10 gameView;

    /**
     * Seconds played before startTime; newGame() zeroes it and continueAfterReward() sets it to
     * elapsedSeconds so the clock resumes instead of restarting.
     */
    public long timeBase = 0;
    private int pendingMoves = 0;
    /**
     * 0..100 rating from afterMove(); it also picks the bonus size, a quarter of maxTileReached
     * below 50 and a half otherwise.
     */
    public int progress=0;
    public int moveCount = 0;
    /**
     * All-time largest tile, kept under high_max_reach7.
     */
    public long highestTile = 2;
    public long undoElapsed = 0;
    public long pendingElapsed = 0;
    public long realScore = 0;
    /**
     * Largest tile made by a merge in the current game; starts at 2 and is restored by undo().
     */
    public long maxTileReached = 2;
    /**
     * Best realScore recorded while maxTileReached was exactly 2048.
     */
    public long bestRealScore2048 = 0;
    public long bestRealScore = 0;
    public long startTime = 0;
    public long  elapsedSeconds = 0;
    /**
     * Copy of elapsedSeconds taken in afterMove(); this is what saveUndoState() snapshots and
     * undo() restores.
     */
    public long lastElapsed = 0;
    

    /**
     * Keeps the context used for preferences, dialogs and toasts and the view to repaint, then
     * starts loading ads; board and animator stay null until newGame() or continueAfterReward()
     * runs, so one of them must come before move().
     */
    public GameController4(Context ctx, GameView10 gv) {
        context = ctx;
        gameView = gv;

        maxTile = (int) Math.pow(2, 30);

        initAds(context);

    }

    /**
     * Each call fetches the rewarded video instance and creates a new interstitial, issuing a load
     * request for each; this class is the rewarded listener, so its overridden callbacks below
     * receive that ad's events.
     */
    public void initAds(Context context) {
        // Load the reward video ad.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        //Load interstitial ad and set its listener. 
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void c() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

    }

    /**
     * On a reused board the current state becomes the undo point before clearing, the finished
     * game's score, realScore and largest tile are checked against stored records, and then
     * counters reset and two opening tiles appear.
     */
    public void newGame() {
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            // Saving and committing at once means undo() right after newGame() brings back the
            // previous board.
            saveUndoState();
            commitUndoState();
            board.clearGrid();
        }
        animator = new TileAnimator(rows, cols);
        // Load the highest score.
        highScore = loadHighScore();
        highestTile = loadHighestTile();
        bestRealScore = loadBestRealScore();
        bestRealScore2048 = loadBestRealScore2048();
         
                // Update the high score.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
           
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();

        }
        if (maxTileReached >= highestTile) {
            highestTile = maxTileReached;
            saveHighestTile();

        }
        rewardedContinue=false;
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("isRewardedcontinue7", rewardedContinue);
            editor.commit();
            score = 0;
            moveCount = 0;
            timeBase = 0;
            startTime = System.currentTimeMillis();
            maxTileReached = 2;
            // moveCount is 0 here, but addStartTiles() runs afterMove() twice, so a new game
            // starts with moveCount 2 and progress 45 (2 / 2 * 90 = 90, then 90 / 2).
            addStartTiles();
            gameState = 0;
            gameView.needsRedraw = true;
            gameView.prepareFrame();
            gameView.invalidate();
            // Requests both ads again for the next game over.
            initAds(context);

    }

    /**
     * Follows newGame() in snapshot, record check and flag reset, but keeps score and moveCount,
     * resumes the clock from elapsedSeconds and refills the cleared grid with bonus tiles derived
     * from maxTileReached.
     */
    public void continueAfterReward() {
            
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            saveUndoState();
            commitUndoState();
            board.clearGrid();
        }
        animator = new TileAnimator(rows, cols);
        // Load the highest score.
        highScore = loadHighScore();
        highestTile = loadHighestTile();
        bestRealScore = loadBestRealScore();
        bestRealScore2048 = loadBestRealScore2048();
                // Update the high score.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        if (maxTileReached >= highestTile) {
            highestTile = maxTileReached;
            saveHighestTile();
        }
        rewardedContinue = false;
        final SharedPreferences.Editor editor = 
        PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue7", rewardedContinue);
        editor.commit();
            // The next afterMove() adds only the time since this call to the seconds already
            // played.
            timeBase = elapsedSeconds;
            startTime = System.currentTimeMillis();
            addBonusTiles();
            gameState = 0;
            gameView.needsRedraw = true;
            gameView.prepareFrame();
            gameView.invalidate();
            initAds(context);
    }

    /**
     * Places a tile equal to maxTileReached and one of a quarter or half of it, never below 2,
     * then two ordinary tiles through afterMove(), which also counts two moves. Example:
     * maxTileReached 512 with progress 40 gives 512 and 128, with progress 60 gives 512 and 256;
     * maxTileReached 4 gives 4 and 2 either way.
     */
    private void addBonusTiles() {
        if (board.hasAvailableCells()) {
            spawnTile(new Tile(board.randomAvailableCell(), (int) maxTileReached));
            if (progress < 50) {
                int bonusValue = (int) maxTileReached / 4 > 2 ? (int) maxTileReached / 4 : 2;
                spawnTile(new Tile(board.randomAvailableCell(), bonusValue));
            } else {
                int bonusValue = (int) maxTileReached / 2 > 2 ? (int) maxTileReached / 2 : 2;
                spawnTile(new Tile(board.randomAvailableCell(), bonusValue));
            }
            
        }
        for (int i = 0; i < 2; i++) {
            afterMove();
        }
    }
    
    /**
     * Each afterMove() call places one opening tile and also counts a move and updates progress
     * and records.
     */
    private void addStartTiles() {
        for (int i = 0; i < 2; i++) {
            afterMove();
        }
    }

    /**
     * Runs after each board-changing move and for each opening or bonus follow-up tile: adds a 2
     * or 4 when a cell is free, counts the move, recomputes progress and realScore from the clock,
     * and saves any beaten record.
     */
    private void afterMove() {
        if (board.hasAvailableCells()) {
            // Nine times in ten a 2, otherwise a 4.
            int value = Math.random() < 0.9 ? 2 : 4;
            spawnTile(new Tile(board.randomAvailableCell(), value));
        }
        // Incremented before the division below, so the divisor is at least 1.
        moveCount++;
        // Example: maxTileReached 256 after 200 moves gives 128 * 90 / 200 = 57; after 100 moves
        // it gives 115, which is capped to 100.
        progress = (int) (maxTileReached / 2 * 90) / moveCount;
        if(progress>=100) progress=100;
        
        // The cast applies to the millisecond difference before dividing, so partial seconds are
        // dropped: 2500 ms adds 2.
        elapsedSeconds = timeBase + (int)(System.currentTimeMillis() - startTime) / 1000;
        
                
        lastElapsed = elapsedSeconds;
        
        // Inside the first second realScore stays 0, which also avoids dividing by zero elapsed
        // seconds.
        if (elapsedSeconds == 0) {
            realScore = 0;
        } else {
            // Moves per second as a fraction, so fewer moves than elapsed seconds still counts.
            // Example: progress 92, maxTileReached 2048, 1000 moves in 500 s gives 92 * 2048 * 2 /
            // 49 = 7690.
            realScore = (int) (progress * maxTileReached * ((double) moveCount / lastElapsed) / 49);
        }
        // Update the high best real score.
            if (realScore >= bestRealScore) {
                bestRealScore = realScore;
                saveBestRealScore();
            }
        // Update the high score.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Only while the largest tile is exactly 2048; once a 4096 exists this record stops
        // changing.
        if (maxTileReached == 2048 && realScore > bestRealScore2048) {
            bestRealScore2048 = realScore;
            saveBestRealScore2048();
        }
        // Update the high tile.
        if (maxTileReached > highestTile) {
            highestTile = maxTileReached;
            saveHighestTile();
        }
    }

    /**
     * Opening, random and bonus tiles all pass through here, so each new tile gets its appearance
     * animation.
     */
    private void spawnTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }
    
    /**
     * Each saver writes one long to the default SharedPreferences with commit(), which writes
     * synchronously; keys match the loaders below.
     */
    private void saveHighScore() {
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("high_score7", highScore);
            editor.commit(); 
    }
    private void saveHighestTile() {
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("high_max_reach7", highestTile);
            editor.commit(); 
    }
    
    private void saveBestRealScore2048() {
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("max_realscore_20487", bestRealScore2048);
            editor.commit(); 
    }
    
    private void saveBestRealScore() {
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("max_realscore7", bestRealScore);
            editor.commit(); 
    }

    /**
     * Each loader returns 0 when its key has never been written.
     */
    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("high_score7", 0);
    }
    public long loadHighestTile() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("high_max_reach7", 0);
    }
    
    public long loadBestRealScore2048() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("max_realscore_20487", 0);
    }
    
    public long loadBestRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("max_realscore7", 0);
    }

    /**
     * Resetting mergedFrom before a move lets move() tell tiles created by a merge in this move
     * (non-null mergedFrom) from older ones.
     */
    private void clearMergeFlags() {
        for (Tile[] row : board.field) {
            for (Tile tile : row) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * If to is the tile's own cell, the second write puts it back, so a tile that cannot slide
     * stays in place.
     */
    private void moveTile(Tile tile, Position to) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[to.getX()][to.getY()] = tile;
        tile.updatePosition(to);
    }
    
    /**
     * board.saveTiles() runs with the counter copies, so the board and the numbers in the undo
     * slot describe the same moment.
     */
    private void commitUndoState() {
        board.saveTiles();
        hasUndo = true;
        undoScore = pendingScore;
        undoProgress = pendingProgress;
        undoElapsed = pendingElapsed;
        undoRealScore = pendingRealScore;
        undoMaxTileReached = pendingMaxTileReached;
        undoMoves = pendingMoves;
        undoState = pendingState;
        
    }
    
    /**
     * Fills only the pending slot; nothing becomes undoable until commitUndoState() runs.
     */
    private void saveUndoState() {
        board.prepareSaveTiles();
        pendingScore = score;
        pendingRealScore = realScore;
        pendingMaxTileReached = maxTileReached;
        pendingProgress = progress;
        pendingElapsed = lastElapsed;
        pendingMoves = moveCount;
        pendingState = gameState;
        
    }
    
    /**
     * Restores the undo slot once and blocks another undo until the next committed move; timeBase
     * and startTime are left as they are, so the clock keeps running from its current value.
     */
    public void undo() {
        if (hasUndo) {
            hasUndo = false;
            animator.cancelAnimations();
            board.revertTiles();
            score = undoScore;
            moveCount = undoMoves;
            lastElapsed = undoElapsed;
            realScore = undoRealScore;
            maxTileReached = undoMaxTileReached;
            progress = undoProgress;
            gameState = undoState;
            gameView.needsRedraw = true;
            gameView.invalidate();
        }
        
    }

    /**
     * Odd positive states, 1 after first reaching 2048 or 3 after reaching the post-win target,
     * block moves while gameState stays odd.
     */
    public boolean isContinuePending() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean canMove() {
        return !isContinuePending() && !isGameOver();
    }

    /**
     * direction selects a step from getDirection(); running animations are cancelled first, and
     * the move is ignored while a continue is pending or the game is over.
     */
    public void move(int direction) {
        animator.cancelAnimations();
        if (!canMove()) {
            return;
        }
        saveUndoState();
        Position vector = getDirection(direction);
        // Traversal starts at the edge the tiles move toward, so tiles nearest it settle first and
        // the rest slide up against them.
        List<Integer> traversalsX = rowOrder(vector);
        List<Integer> traversalsY = columnOrder(vector);

        clearMergeFlags();

        // Slide every tile as far as it goes, merging it into an equal neighbour.
        boolean moved = false;
        for (Integer row : traversalsX) {
            for (Integer col : traversalsY) {
                Position cell = new Position(row, col);
                Tile tile = board.getCellContent(cell);
                if (tile != null) {
                    // positions[0] is the farthest free cell and positions[1] the cell beyond it,
                    // the only merge candidate.
                    Position[] positions = slideEnd(cell, vector);
                    Tile neighbor = board.getCellContent(positions[1]);
                    // Look for a possible merge
                    if (neighbor != null
                            && neighbor.getValue() == tile.getValue()
                            && neighbor.getMergedFrom() == null) {
                        // Merge the tiles.
                        Tile merged = new Tile(positions[1], tile.getValue() * 2);

                        // A non-null mergedFrom stops the new tile from merging again this move: a
                        // row 2, 2, 2, 2 becomes 4, 4, not 8.
                        merged.setMergedFrom(new Tile[] { tile, neighbor });
                        board.insertTile(merged);
                        board.removeTile(tile);
                        // Moving the consumed tile's position to the merge cell makes
                        // samePosition() below report a move.
                        tile.updatePosition(positions[1]);
                        int[] extras = new int[]{row, col};
                        animator.startAnimation(merged.getX(), merged.getY(), 
                                0, 100000000L, 0L, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 
                                1, 100000000L, 100000000L, null);
                        // A tenth of the merged value with integer division: a new 8 adds 0, a 16
                        // adds 1, a 2048 adds 204.
                        score = (int) score + merged.getValue() / 10;
                        highScore = Math.max(score, highScore);
                        
                        // Raises gameState by one to an odd value, which blocks moves: 0 becomes 1
                        // at 2048, and after markWon() 2 becomes 3 at 2^30.
                        if (merged.getValue() >= targetTile()
                                && !isContinuePending()) {
                            gameState = gameState + 1;
                                // Update the high/best score.
                                updateRecords();
                                
                        }
                           if (merged.getValue() >= highestTile) {
                            highestTile = merged.getValue();
                            saveHighestTile();
                            }
                        // Only merges raise maxTileReached; spawned and bonus tiles leave it
                        // unchanged.
                        if (merged.getValue() >= maxTileReached) {
                            maxTileReached = merged.getValue();
                            
                        }

                    } else {
                        // No merge, so the tile goes to the farthest free cell, which may be its
                        // own.
                        moveTile(tile, positions[0]);
                         int[] extras = new int[]{row, col, 0};

                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 
                                0, 100000000L, 0L, extras);
                    }

                    if (!samePosition(cell, tile)) {
                        moved = true; // The tile moved from its original cell!
                    }
                }
            }
        }

        // A swipe that changes nothing commits no undo point, spawns no tile and counts no move.
        if (moved) {
            commitUndoState();
            afterMove();
            // Checked after the new tile lands, since that tile may fill the last free cell.
            offerContinue();
        }
        gameView.prepareFrame();
        gameView.invalidate();

    }
    

    /**
     * Ends the game when the grid is full and no two orthogonal neighbours match, and saves
     * records. With a loaded rewarded video it opens a dialog after 900 ms that can only close
     * through its buttons; otherwise it shows a loaded interstitial after 900 ms and a failure
     * toast.
     */
    private void offerContinue() {
        if (!hasMovesLeft() && !isContinuePending()) {
            gameState = -1;
            updateRecords();
            if (rewardedVideoAd.isLoaded()) {
                // new Handler() binds to the Looper of the thread that called move(), and the
                // Runnable runs there.
                new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.rewarddialogtitle);
                            builder.setMessage(R.string.rewarddialogmessage);
                            builder.setCancelable(false);
                            // Declining shows an interstitial 600 ms after the click.
                            builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showInterstitialAd();
                                        }
                                    }, 600);
                                }
                            });
                            // Accepting shows the rewarded video 600 ms later; any reward then
                            // arrives through onRewarded().
                            builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showRewardedAd();
                                        }
                                    }, 600);
                                }
                            });

                            builder.show();

                        }
                    }, 900);

            } else {
                if (interstitialAd.isLoaded()) {
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAd();
                        }
                    }, 900); 
                    
                }
                Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
                
            }
           
        }
    }
    
    /**
     * Requests a load first when no interstitial is ready, then calls show().
     */
    private void showInterstitialAd() {
        if (!interstitialAd.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.show();
        } else if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Same pattern as showInterstitialAd() for the rewarded video.
     */
    private void showRewardedAd() {


        if (!rewardedVideoAd.isLoaded()) {

            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedVideoAd.show();
        } else if (rewardedVideoAd.isLoaded()) {

            rewardedVideoAd.show();
        }
    }

    
    /**
     * Runs both when the target tile is reached and at game over; each record is saved when it
     * ties or beats the stored best.
     */
    private void updateRecords() {
        //Start the end-of-game overlay animation and save any new records.
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        // Update the high score.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // Update the high real score.
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();

        }

        // Update the high tile.
        if (maxTileReached >= highestTile) {
            highestTile = maxTileReached;
            saveHighestTile();

        }
    }

    /**
     * An index outside 0..3 throws ArrayIndexOutOfBoundsException; hasAdjacentEqualTiles() reuses
     * the same four steps to visit neighbours.
     */
    private Position getDirection(int direction) {
        Position[] vectors = {
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0)
        };
        return vectors[direction];
    }

    /**
     * Ascending order already starts at the x = 0 edge for a negative step, so only a positive x
     * step needs reversing.
     */
    private List<Integer> rowOrder(Position vector) {
        List<Integer> traversalsX = new ArrayList<>();

        for (int i = 0; i < cols; i++) {
            traversalsX.add(i);
        }

        if (vector.getX() == 1) {
            Collections.reverse(traversalsX);
        }

        return traversalsX;
    }

    /**
     * Same rule for y: reversed only for a positive y step.
     */
    private List<Integer> columnOrder(Position vector) {
        List<Integer> traversalsY = new ArrayList<>();
        for (int j = 0; j < rows; j++) {
            traversalsY.add(j);
        }
        if (vector.getY() == 1) {
            Collections.reverse(traversalsY);
        }
        return traversalsY;
    }

    /**
     * Steps from cell while the next cell is on the board and empty. Example: from (3, 4) with
     * step (0, -1), (3, 3) and (3, 2) free and a tile at (3, 1), it returns (3, 2) and (3, 1); a
     * blocked tile gets its own cell and the blocker's.
     */
    private Position[] slideEnd(Position cell, Position direction) {
        Position previous = new Position(cell.getX(), cell.getY());
        while (true) {
            Position position = new Position(previous.getX()
                    + direction.getX(), previous.getY() + direction.getY());
            if (board.isCellWithinBounds(position) && board.isCellAvailable(position)) {
                previous = position;
            } else {
                break;
            }
        }
        return new Position[] { previous, new Position(previous.getX() + direction.getX(),
                previous.getY() + direction.getY()) };
    }

    /**
     * A full grid still has moves when two equal tiles touch.
     */
    private boolean hasMovesLeft() {
        return board.hasAvailableCells() || hasAdjacentEqualTiles();
    }

    /**
     * Each equal pair is seen from both tiles; the scan returns at the first match.
     */
    private boolean hasAdjacentEqualTiles() {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                Tile tile = board.getCellContent(new Position(row, col));
                if (tile != null) {
                    for (int i = 0; i < 4; i++) {
                        Position vector = getDirection(i);
                        Position adjacentCell = new Position(vector.getX() + row, vector.getY()
                                + col);
                        Tile adjacent = board.getCellContent(adjacentCell);
                        if (adjacent != null && adjacent.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position a, Position b) {
        return (a.getX() == b.getX()) && (a.getY() == b.getY());
    }

    /**
     * Winning moves the target from 2048 to 2^30.
     */
    private int targetTile() {
        if (!isPlaying()) {
            return maxTile;
        }

        return 2048;
    }

    /**
     * Replaces the odd pending state left by reaching 2048, so moves resume against the larger
     * target.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.needsRedraw = true;

    }

    /**
     * States 0, 1 and -1 count as playing here; only 2 and 3 do not.
     */
    public boolean isPlaying() {
        return !(gameState == 2 || gameState == 3);
    }

    /**
     * Requests a new rewarded video when none is loaded.
     */
    @Override
    public void a() {

        if (!rewardedVideoAd.isLoaded()) {

            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {


    }

    @Override
    public void d() {


    }

    /**
     * The bonus value is computed only for the toast text; the grid is not touched here, and the
     * flag is committed to preferences under isRewardedcontinue7.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        int bonusValue = 2;
        if (progress < 50) {
           bonusValue = (int) maxTileReached / 4 > 2 ? (int) maxTileReached / 4 : 2;
                
        } else {
                bonusValue = (int) maxTileReached / 2 > 2 ? (int) maxTileReached / 2 : 2;              
        }
        Toast.makeText(context, "Reward number "+maxTileReached+" and "+bonusValue, Toast.LENGTH_LONG).show();
        // Save the mark for the user in device.
        rewardedContinue = true;
            final SharedPreferences.Editor editor = 
            PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("isRewardedcontinue7", rewardedContinue);
            editor.commit();
        
    }

    @Override
    public void e() {


    }

    /**
     * A failed load only shows the failure toast; no new request is made here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();

    }

    @Override
    public void f() {
    }

}
