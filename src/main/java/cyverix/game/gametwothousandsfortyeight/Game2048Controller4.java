/*
 * Runs one 5x5 sliding-tile game: move() slides and merges tiles, spawnTile() adds a tile after
 * each board-changing move and recomputes moves, progress, time and rating, and handleGameOver()
 * decides a loss and offers ads. Tile values rise by one per merge, and the best score, rating,
 * rating at a 2048 tile and tile value live in default SharedPreferences, rewritten when the
 * current game reaches them. Undo works in two phases: stashCurrentState copies live state before
 * a move, and commitUndoSnapshot promotes that copy once the board changed. startNewGame and
 * continueGame share a reset path; continueGame keeps the statistics and seeds the board from the
 * highest tile reached.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

/**
 * Implements the rewarded video listener so the rewarded ad built in setupAds reports back here,
 * through onRewarded, onRewardedVideoAdFailedToLoad and d().
 */
public class Game2048Controller4 implements com.google.android.gms.ads.reward.RewardedVideoAdListener
{
    //Ads
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Shared by all instances; onRewarded sets it true and startNewGame and continueGame set it
     * false, each time also writing it to the isRewardedcontinue5f preference.
     */
    public static boolean rewarded;

    // Game states
    static final int GAME_STATE_ACTIVE = 0;
    /**
     * gameState also reaches 1 and 3: a win adds one, so 0 becomes 1 and 2 becomes 3, and those
     * odd positive states block moves through isWonContinuing.
     */
    static final int GAME_STATE_WON_ENDED = 2;
    static final int GAME_STATE_LOST = -1;

    // Components
    private final DigitFiGameView view;
    public TileAnimator animator;
    private final Context context;

    // Configuration
    private static int winThreshold;
    /**
     * rowTraversal, columnTraversal and hasAdjacentPair loop to 5 directly, so these sizes and
     * those loops have to change together.
     */
    final int rows = 5;
    final int columns = 5;
    public Board grid = null;

    public int gameState = GAME_STATE_ACTIVE;
    /**
     * undo* fields hold what undo() restores; stashed* fields hold the pre-move copy, which
     * becomes the undo state when commitUndoSnapshot runs.
     */
    public int undoGameState = GAME_STATE_ACTIVE;
    private int stashedGameState = GAME_STATE_ACTIVE;

    // Current state
    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long stashedScore = 0;
    public long maxScoreSeen = 0;
    private long stashedMaxScoreSeen = 0;
    public int undoProgress = 0;
    private int stashedProgress = 0;
    public long undoRealScore = 0;
    public int undoMoveCount = 0;
    public boolean hasSnapshot;
    /**
     * Seconds played before the current startTimeMillis. startNewGame resets it to 0, and
     * continueGame sets it to the seconds played so far.
     */
    public long secondsBeforeResume = 0;

    private long stashedRealScore = 0;

    // Player accuracy metric
    public int progressPercent = 0;
    private int stashedMoveCount;
    public int moveCount = 0;

    // Highest tile achieved
    public long maxTileValue = 2;
    public long undoElapsedSeconds = 0;
    public long stashedElapsedSeconds = 0;
    public long realScore = 0;
    /**
     * Highest tile value formed this game, in Tile units; its power of two feeds maxTileValue and
     * the 2048 check. It starts at 1, the smaller spawn value.
     */
    public long maxTileExponent = 1;
    public long undoMaxTileExponent = 1;
    private long stashedMaxTileExponent = 1;

    /**
     * Best rating recorded while the highest tile's power of two was exactly 2048;
     * saveMaxRealScore2048 is called from spawnTile alone.
     */
    public long maxRealScore2048 = 0;
    public long maxRealScore = 0;
    /**
     * spawnTile adds the whole seconds since startTimeMillis to secondsBeforeResume to get
     * totalSeconds, and elapsedSeconds is set to the same total.
     */
    public long startTimeMillis = 0;
    public long totalSeconds = 0;
    public long elapsedSeconds = 0;

    public Game2048Controller4(Context context, DigitFiGameView view)
    {
        this.context = context;
        this.view = view;
        // winThreshold is static, so this sets it for every instance; getWinThreshold returns it
        // once isActive is false.
        this.winThreshold = 1000;
        setupAds(context);
    }

    /**
     * Runs from the constructor and again at the end of startNewGame and continueGame, building
     * new ad objects, listeners and load requests each time.
     */
    public void setupAds(Context context)
    {
        rewardedAd = com.google.android.gms.ads.MobileAds.a(context);
        rewardedAd.setRewardedVideoAdListener(this);
        AdRequest request =  new AdRequest.Builder().a();
        rewardedAd.loadAd(rewardedAdUnitId, request);
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest interstitialRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(interstitialRequest);
        // The listener's c() override issues a new interstitial request each time it is called, so
        // a later showInterstitial has a fresh load behind it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
               interstitialAd.loadAd(new AdRequest.Builder().a());
            }
        });
    }

    public void startNewGame()
    {
        // The first call builds the board; later calls stash and commit the finished game first,
        // so undo can bring back its last board after the grid is cleared.
        if (grid == null)
        {
            grid = new Board(rows, columns);
        }
        else
        {
            stashCurrentState();
            commitUndoSnapshot();
            grid.clearGrid();
        }

        // A new animator drops animations belonging to the previous board.
        animator = new TileAnimator(rows, columns);
        // Stored bests are loaded and the finishing game's score, rating and tile compared against
        // them; this must happen before score and the counters are reset below.
        highScore = getHighScore();
        maxTileValue = getBestMaxTileValue();
        maxRealScore = getMaxRealScore();
        maxRealScore2048 = getMaxRealScore2048();
        if (score >= highScore)
        {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore)
        {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        // The exponent becomes a tile value as a power of two, e.g. 7 gives 128, and that value is
        // what gets saved.
        if (Math.pow(2, maxTileExponent) >= maxTileValue)
        {
            maxTileValue = (int)Math.pow(2, maxTileExponent);
            saveMaxTileValue();
        }
        // The stored reward flag reads false from here until onRewarded runs again.
        rewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5f", rewarded);
        editor.commit();
        // moveCount restarts at 0, and the two starting spawns bring it to 2 before the player's
        // first move.
        score = 0;
        moveCount = 0;
        secondsBeforeResume = 0;
        startTimeMillis = System.currentTimeMillis();
        maxTileExponent = 1;
        spawnStartingTiles();
        gameState = GAME_STATE_ACTIVE;
        view.needsRefresh = true;
        view.resyncTime();
        view.invalidate();
        setupAds(context);
    }
    /**
     * Unlike startNewGame, this keeps score, moveCount, the seconds played and maxTileExponent, so
     * the restored tiles and the statistics carry over.
     */
    public void continueGame()
    {
        if (grid == null)
        {
            grid = new Board(rows, columns);
        }
        else
        {
            stashCurrentState();
            commitUndoSnapshot();
            grid.clearGrid();
        }
        animator = new TileAnimator(rows, columns);

        highScore = getHighScore();
        maxTileValue = getBestMaxTileValue();
        maxRealScore = getMaxRealScore();
        maxRealScore2048 = getMaxRealScore2048();
        if (score >= highScore)
        {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore)
        {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2, maxTileExponent) >= maxTileValue)
        {
            maxTileValue = (int)Math.pow(2, maxTileExponent);
            saveMaxTileValue();
        }
        rewarded = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5f", rewarded);
        editor.commit();
        // elapsedSeconds holds the total from the last spawnTile or undo, so timing resumes from
        // there against the new startTimeMillis.
        secondsBeforeResume = elapsedSeconds;
        startTimeMillis = System.currentTimeMillis();
        // Seeds the board from maxTileExponent; its two extra spawns also raise moveCount by 2.
        spawnTilesForContinue();
        gameState = GAME_STATE_ACTIVE;
        view.needsRefresh = true;
        view.resyncTime();
        view.invalidate();
        setupAds(context);
    }

    // Restores the highest tile reached plus a slightly lower one, then the usual starting tiles
    private void spawnTilesForContinue()
    {
        if (grid.hasAvailableCells())
        {
            Tile tile = new Tile(grid.randomAvailableCell(), (int) maxTileExponent);
            addTile(tile);
            // Below 50 progress the second tile is two steps under the highest, otherwise one,
            // never below 1. Example: maxTileExponent 6 with progress 40 places 6 and 4; with
            // progress 60, 6 and 5; exponent 2 with progress 40 gives 0, raised to 1.
            if (progressPercent < 50)
            {
                int tileValue = (int) (maxTileExponent-2);
                if (tileValue < 1)
                {
                    tileValue = 1;
                }
                tile = new Tile(grid.randomAvailableCell(), tileValue);
                addTile(tile);
            }
            else
            {
                int tileValue = (int) (maxTileExponent-1);
                if (tileValue < 1)
                {
                    tileValue = 1;
                }
                tile = new Tile(grid.randomAvailableCell(), tileValue);
                addTile(tile);
            }

        }
        // The usual two random tiles follow, each counted as a move by spawnTile.
        for (int i = 0; i < 2; i++)
        {

            spawnTile();
        }

    }
    private void spawnStartingTiles()
    {
        for (int i = 0; i < 2; i++)
        {
            spawnTile();
        }
    }

    /**
     * Besides adding a tile, this updates per-move statistics; move() calls it once after each
     * board-changing move, so moveCount counts spawns, the two at game start included.
     */
    private void spawnTile()
    {
        if(grid.hasAvailableCells())
        {
            // 90% of spawns get value 1 and 10% get value 2.
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }

        // moveCount grows before it is used as a divisor, so it is at least 1 below; it grows even
        // when no cell was free.
        moveCount += 1;
        // Half the highest tile's power of two times 90, truncated, then integer-divided by moves
        // and capped at 100. Example: exponent 5 gives 32/2*90 = 1440; after 20 moves that is 72,
        // after 10 moves 144, capped to 100.
        progressPercent = ((int) (((Math.pow(2, maxTileExponent) / 2)*90))/moveCount);
        if (progressPercent >= 100)
        {
            progressPercent = 100;
        }
        long currentTime = System.currentTimeMillis();
        // Whole seconds since startTimeMillis, truncated, plus the time carried over from before a
        // continue.
        int seconds = (int) (currentTime - startTimeMillis) / 1000;
        totalSeconds = secondsBeforeResume + seconds;
        elapsedSeconds = totalSeconds;
        // This avoids dividing by zero within the first second. moveCount / elapsedSeconds is a
        // fractional rate of moves per second. Progress 72, exponent 4, 30 moves in 20 s gives
        // 72 * 16 * 1.5 / 25 = 69.
        if (totalSeconds == 0)
        {
            realScore = 0;
        }
        else
        {
            // Rating from progress, highest tile and moves per second
            realScore = (int)((progressPercent * Math.pow(2,maxTileExponent)) * ((double) moveCount / elapsedSeconds)/25);
        }
        // Bests are checked after every spawn, so preferences are written during play; score and
        // rating are rewritten on a tie as well.
        if (realScore >= maxRealScore)
        {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (score >= highScore)
        {
            highScore = score;
            saveHighScore();
        }
        // Exact comparison: the 2048 best is tracked while the highest tile's power of two equals
        // 2048, not above it.
        if (Math.pow(2, maxTileExponent)==2048 &&  realScore > maxRealScore2048)
        {
            maxRealScore2048 = realScore;
            saveMaxRealScore2048();
        }
        if (Math.pow(2, maxTileExponent) > maxTileValue)
        {
            maxTileValue = (int)Math.pow(2, maxTileExponent);
            saveMaxTileValue();
        }
    }

    /**
     * Inserts the tile and starts a type -1 animation at its cell with no extras.
     */
    private void addTile(Tile tile)
    {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1,
                100000000, 100000000, null);
    }

    /**
     * Each save writes one long under a fixed key in the default preferences and calls commit,
     * which writes synchronously.
     */
    private void saveHighScore()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score5" + " digitfi", highScore);
        editor.commit();
    }

    private void saveMaxTileValue()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach5" + " digitfi", maxTileValue);
        editor.commit();
    }
    private void saveMaxRealScore2048()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_20485" + " digitfi", maxRealScore2048);
        editor.commit();
    }
    private void saveMaxRealScore()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore5" + " digitfi", maxRealScore);
        editor.commit();
    }

    /**
     * Reads the key saveHighScore writes, with 0 when nothing is stored, so the first finished
     * game's score, being at least 0, is saved.
     */
    public long getHighScore()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_score5" + " digitfi", 0);
    }
    public long getBestMaxTileValue()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_max_reach5" + " digitfi", 0);
    }
    public long getMaxRealScore2048()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore_20485" + " digitfi", 0);
    }
    public long getMaxRealScore()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore5" + " digitfi", 0);
    }

    /**
     * Clears mergedFrom on every occupied tile so the merge check in move() sees null except on
     * tiles merged during the current swipe.
     */
    private void clearMergeFlags()
    {
        for (Tile[] row : grid.field)
        {
            for (Tile currentTile : row)
            {
                if (grid.isCellOccupied(currentTile))
                {
                    currentTile.setMergedFrom(null);
                }
            }
        }
    }
    /**
     * The old cell is cleared before the new one is set, so when the target is the tile's own cell
     * the tile stays instead of being erased.
     */
    private void moveTile(Tile tile, Position position)
    {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }
    
    /**
     * Copies the stashed fields into the undo fields and calls grid.saveTiles, so it must follow
     * stashCurrentState and its grid.prepareSaveTiles.
     */
    private void commitUndoSnapshot()
    {
        grid.saveTiles();
        hasSnapshot = true;
        undoScore = stashedScore;
        undoProgress = stashedProgress;
        undoElapsedSeconds = stashedElapsedSeconds;
        undoRealScore = stashedRealScore;
        undoMoveCount = stashedMoveCount;
        undoGameState = stashedGameState;
        undoMaxTileExponent = stashedMaxTileExponent;
    }
    /**
     * Runs before every move attempt; when nothing moves the stash is just overwritten later and
     * the earlier undo state survives.
     */
    private void stashCurrentState()
    {
        grid.prepareSaveTiles();
        stashedScore = score;
        stashedRealScore = realScore;
        stashedProgress = progressPercent;
        stashedElapsedSeconds = elapsedSeconds;
        stashedMoveCount = moveCount;
        stashedGameState = gameState;
        stashedMaxTileExponent = maxTileExponent;
    }

    /**
     * Restores one step: hasSnapshot is cleared, so another call does nothing until a move commits
     * a new snapshot. startTimeMillis and secondsBeforeResume are not touched.
     */
    public void undo()
    {
        if (hasSnapshot)
        {
            hasSnapshot = false;
            animator.cancelAnimations();
            grid.revertTiles();
            score = undoScore;
            moveCount = undoMoveCount;
            elapsedSeconds = undoElapsedSeconds;
            realScore = undoRealScore;
            progressPercent = undoProgress;
            gameState = undoGameState;
            maxTileExponent = undoMaxTileExponent;
            view.needsRefresh = true;
            view.invalidate();
        }
    }

    /**
     * True for 1 and 3, the states a win increment produces; state 2 from markStopped is even and
     * gives false.
     */
    public boolean isWonContinuing()
    {
        return (gameState > 0 && gameState % 2 != 0);
    }
    public boolean isLost()
    {
        return (gameState == GAME_STATE_LOST);
    }

    /**
     * Moves are refused while a win is pending (1 or 3) or after a loss (-1); states 0 and 2 allow
     * play.
     */
    public boolean canMove()
    {
        return !isWonContinuing() && !isLost();
    }

    public void move(int direction)
    {
        // Animations are cancelled before the canMove check, so this happens even for a refused
        // move.
        animator.cancelAnimations();
        if (!canMove())
        {
            return;
        }

        // Stashed before tiles shift; it becomes the undo state once something has moved.
        stashCurrentState();

        Position vector = getDirection(direction);
        // Cells are visited from the side the tiles move toward: x runs 4..0 for Right, y runs
        // 4..0 for Down, otherwise 0..4. Tiles nearer the wall settle first and those behind slide
        // up against them.
        List<Integer> traversalX = rowTraversal(vector);
        List<Integer> traversalY = columnTraversal(vector);
        boolean moved = false;
        clearMergeFlags();
        for (int x : traversalX)
        {
            for (int y : traversalY)
            {
                Position cell = new Position(x, y);
                Tile tile = grid.getCellContent(cell);
                if (tile != null)
                {
                    // positions[0] is the farthest free cell along the vector; positions[1] is the
                    // first cell past it, occupied or outside the grid.
                    Position[] positions = findSlideEnd(cell, vector);
                    Position nextPos = positions[1];
                    Tile next = grid.getCellContent(nextPos);
                    // A merge needs equal values and a neighbour not produced by a merge in this
                    // swipe. Example: 1,1,1 pushed left gives 2,1, since the third tile meets the
                    // new 2 and only slides.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null)
                    {
                        // The merged tile is one step above its parts; the moving tile is removed
                        // and given the target position for the animation's use.
                        Tile merged = new Tile(nextPos, tile.getValue() + 1);
                        merged.setMergedFrom(new Tile[]{ tile, next });

                        grid.insertTile(merged);
                        grid.removeTile(tile);
                        tile.updatePosition(nextPos);

                        int[] extras = { x, y };
                        animator.startAnimation(
                                merged.getX(), merged.getY(),
                                0, 100000000, 0, extras
                        );
                        animator.startAnimation(
                                merged.getX(), merged.getY(),
                                1, 100000000, 100000000, null
                        );
                        // Adds the merged value squared over 10, truncated: a merge to 4 adds 1,
                        // to 5 adds 2, to 10 adds 10, to 2 adds nothing.
                        score = ((int) score) + ((int) ((Math.pow(merged.getValue(), 2)) / 10));
                        highScore = Math.max(score, highScore);
                        // Reaching getWinThreshold adds one to gameState unless a win is pending;
                        // from 0 that gives 1, which blocks further moves, and bests are written
                        // at once.
                        if (merged.getValue() >= getWinThreshold())
                        {
                            if (!isWonContinuing())
                            {
                                gameState++;
                                refreshScores();
                            }
                        }
                        // Both the saved tile value and maxTileExponent rise on each qualifying
                        // merge, so spawnTile's checks see the new highest tile.
                        if (Math.pow(2, merged.getValue()) >= maxTileValue)
                        {
                            maxTileValue = (int)Math.pow(2, merged.getValue());
                            saveMaxTileValue();
                        }
                        if (merged.getValue() >= maxTileExponent)
                        {
                            maxTileExponent = merged.getValue();
                        }
                    }
                    else
                    {
                        moveTile(tile, positions[0]);
                        int[] extras = { x, y, 0 };
                        animator.startAnimation(
                                positions[0].getX(), positions[0].getY(),
                                0, 100000000, 0, extras
                        );
                    }

                    // Tile is passed as a Position here; a slide or a merge both change its
                    // position, which marks the board as moved.
                    if (!isSamePosition(cell, tile))
                    {
                        moved = true;
                    }
                }
            }
        }

        // With no tile moved, nothing is committed, spawned or counted, so a blocked swipe keeps
        // the undo state and statistics.
        if (moved)
        {
            commitUndoSnapshot();
            spawnTile();
            handleGameOver();
        }
        view.resyncTime();
        view.invalidate();
    }

    /**
     * A loss needs no free cell, no equal orthogonal neighbours and no pending win.
     */
    private void handleGameOver()
    {
        if (movesAvailable())
        {
            return;
        }

        if (!isWonContinuing())  //Only if not won
        {
            gameState = GAME_STATE_LOST;
            refreshScores();
            // When rewardedAd.a() returns true, a non-cancelable dialog is posted after 900 ms;
            // the negative button leads to showInterstitial and the positive one to
            // showRewardedAd, each 600 ms after the tap.
            if(rewardedAd.a())
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder adb=new AlertDialog.Builder(context);
                        adb.setTitle(R.string.rewarddialogtitle);
                        adb.setMessage(R.string.rewarddialogmessage);
                        adb.setCancelable(false);
                        adb.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener()
                        { @Override public void onClick(DialogInterface dialog, int which) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showInterstitial();
                                }
                            }, 600); }});
                        adb.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener(){ @Override public void onClick(DialogInterface dialog, int which) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showRewardedAd();
                                }
                            }, 600); }});
                        adb.show();
                    }
                }, 900);
            }
            else
            {
                // Otherwise the interstitial is shown after 900 ms when interstitialAd.a() returns
                // true, and the rewardvideofail toast appears either way.
                if(interstitialAd.a())
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both branches end in interstitialAd.b(); when interstitialAd.a() is false a new request is
     * issued just before it.
     */
    private void showInterstitial()
    {
        if(!interstitialAd.a())
        {
            AdRequest ad = new AdRequest.Builder().a();
            interstitialAd.loadAd(ad);
            interstitialAd.b();
        }
        else if(interstitialAd.a())
        {
            interstitialAd.b();
        }
    }

    /**
     * Same pattern as showInterstitial, with the rewarded ad and its unit id.
     */
    private void showRewardedAd()
    {
        if(!rewardedAd.a())
        {
            AdRequest ad = new AdRequest.Builder().a();
            rewardedAd.loadAd(rewardedAdUnitId, ad);
            rewardedAd.b();
        }
        else if(rewardedAd.a())
        {
            rewardedAd.b();
        }
    }

    /**
     * Called on a win or a loss: starts an animation at (-1, -1), then saves score, rating and
     * tile value where they reach the stored bests.
     */
    private void refreshScores()
    {
        animator.startAnimation(
                -1,
                -1,
                0, 500000000, 200000000, null
        );

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore)
        {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2, maxTileExponent) >= maxTileValue)
        {
            maxTileValue = (int)Math.pow(2, maxTileExponent);
            saveMaxTileValue();
        }
    }

    /**
     * Index 0 to 3 maps to Up, Right, Down, Left as (x, y) steps with y growing downward; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int i)
    {
        Position[] vectors =
                {
                        new Position(0, -1), // Up
                        new Position(1, 0),  // Right
                        new Position(0, 1),  // Down
                        new Position(-1, 0)  // Left
                };
        return vectors[i];
    }
    
    private List<Integer> rowTraversal(Position vector)
    {
        List<Integer> traversals = new ArrayList<>();
        for (int x = 0; x < 5; x++)
        {
            traversals.add(x);
        }
        // Only a positive x step reverses the order; Left and the vertical moves keep 0..4.
        if (vector.getX() == 1)
        {
            Collections.reverse(traversals);
        }
        return traversals;
    }
    private List<Integer> columnTraversal(Position vector)
    {
        List<Integer> traversals = new ArrayList<>();
        for (int y = 0; y < 5; y++)
        {
            traversals.add(y);
        }
        if (vector.getY() == 1)
        {
            Collections.reverse(traversals);
        }
        return traversals;
    }
    
    /**
     * Steps while the next position is inside the grid and free. Example: Left from (3,2) with
     * (2,2) free and (1,2) occupied returns {(2,2), (1,2)}; from (0,2) it returns {(0,2), (-1,2)}.
     */
    private Position[] findSlideEnd(Position cell, Position vector)
    {
        Position nextPos = cell;
        cell = new Position(nextPos.getX(), nextPos.getY());
        while (true)
        {
            nextPos = new Position(
                    cell.getX() + vector.getX(),
                    cell.getY() + vector.getY()
            );
            if (!grid.isCellWithinBounds(nextPos) || !grid.isCellAvailable(nextPos))
            {
                break;
            }
            cell = nextPos;
        }
        return new Position[] { cell, nextPos };
    }
    
    private boolean movesAvailable()
    {
        return (grid.hasAvailableCells() || hasAdjacentPair());
    }
    /**
     * Checks the four neighbours of each tile for an equal value, ignoring mergedFrom, and returns
     * at the first match.
     */
    private boolean hasAdjacentPair()
    {
        for (int x = 0; x < 5; x++)
        {
            for (int y = 0; y < 5; y++)
            {
                Position cell = new Position(x, y);
                Tile tile = grid.getCellContent(cell);
                if (tile != null)
                {
                    for (int t = 0; t < 4; t++)
                    {
                        Position nextPos = new Position(
                                x + getDirection(t).getX(),
                                y + getDirection(t).getY()
                        );
                        Tile next = grid.getCellContent(nextPos);
                        if (next != null && next.getValue() == tile.getValue())
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isSamePosition(Position a, Position b)
    {
        return (a.getX() == b.getX() && a.getY() == b.getY());
    }

    /**
     * While isActive the threshold is 11; in states 2 and 3 it is the static winThreshold, 1000
     * from the constructor, so a further win needs a merge to a value of at least 1000.
     */
    private int getWinThreshold()
    {
        if (this.isActive())
            return 11;
        return winThreshold;
    }

    /**
     * State 2 is even, so it lifts the move block of a pending win and switches getWinThreshold to
     * winThreshold.
     */
    public void markStopped()
    {
        this.gameState = GAME_STATE_WON_ENDED;
        view.invalidate();
        view.needsRefresh = true;
    }
    /**
     * False for states 2 and 3, the states reached after markStopped.
     */
    public boolean isActive()
    {
        return (gameState != GAME_STATE_WON_ENDED && gameState != 3);
    }

    // Rewarded video listener callback: reloads the rewarded ad if none is ready
    @Override
    public void d()
    {
        if(!rewardedAd.a())
        {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().a());
        }
    }

    /**
     * Load failures show the rewardvideofail toast; no new load is requested here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    /**
     * Picks the bonus value by the same rule as spawnTilesForContinue, shows both values through
     * DigitFiGameView.fibonacci in a toast, then stores rewarded as true under
     * isRewardedcontinue5f.
     */
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem)
    {
        int bonusValue;
        if (progressPercent < 50)
        {
            bonusValue = ((int) maxTileExponent) - 2;
            if (bonusValue < 1)
            {
                bonusValue = 1;
            }
        }
        else
        {
            bonusValue = ((int) maxTileExponent) - 1;
            if (bonusValue < 1)
            {
                bonusValue = 1;
            }
        }
        Toast.makeText(context, "Reward number " + DigitFiGameView.fibonacci((int) maxTileExponent) + " and " + DigitFiGameView.fibonacci(bonusValue), Toast.LENGTH_LONG).show();
        rewarded = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5f", rewarded);
        editor.commit();
    }

    // Remaining rewarded video listener callbacks are not used
    @Override
    public void c(){}

    @Override
    public void b(){}

    @Override
    public void a(){}

    @Override
    public void f(){}

    @Override
    public void e(){}
}
