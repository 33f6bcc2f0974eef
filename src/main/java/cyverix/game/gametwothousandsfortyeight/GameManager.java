/*
 * Runs the rules, scoring and records of a 10 by 10 sliding-tile merge game in which each tile
 * holds a level and is shown as 2 to that power, and it prompts ads when the board is stuck.
 * moveTiles drives a turn. It snapshots state with captureState and slides and merges tiles in an
 * order set by the direction. Only if something moved does it commit the undo snapshot, spawn a
 * tile through advanceTurn and check for a stuck board. advanceTurn recomputes progress, elapsed
 * seconds and realScore, and writes any new record to the default SharedPreferences. onRewarded
 * sets a persisted flag, and continueAfterReward refills the board while keeping score, move count
 * and level.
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
 * Registers itself as the rewarded-video listener in setupAds, so onRewarded and the other
 * listener callbacks below run on this instance.
 */
public class GameManager implements RewardedVideoAdListener {
    private final Context appContext;
    private final GameView2 gameView;

    // AdMob ad unit ids
    private String interstitialAdUnitId="ca-app-pub-0000000000000000/0000000000";
    private String rewardedAdUnitId="ca-app-pub-0000000000000000/1111111111";
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Phase of the game: 0 while playing, -1 once lost, 2 after pauseGame, and an odd positive
     * value (1 or 3) once the win level is merged.
     */
    public int gameState = 0;
    /**
     * Board size; getRowOrder, getColumnOrder and hasMergeMove loop over these, so they must match
     * the Board built from them.
     */
    final int columns=10;
    final int rows=10;
    public Board grid = null;
    public TileAnimator animator;

    public long score = 0;
    public long highScore = 0;
    /**
     * Static and reset to 1000 by each constructor; getWinLevel uses it only while isActive is
     * false.
     */
    private static int winLevel;
    /**
     * Set by storeUndoState and cleared by undo, so each committed snapshot can be undone once.
     */
    public boolean hasSavedState;
    public long savedScore = 0;
    public int savedGameState = 0;
    /**
     * The private *Snapshot fields are filled by captureState before a move and copied into the
     * public saved* fields by storeUndoState only when the move changed the board.
     */
    private long scoreSnapshot = 0;
    public  long lastCheck=0;
    private long lastCheckSnapshot = 0;
    public int savedProgress = 0;
    private int progressSnapshot = 0;
    public long savedRealScore = 0;
    public int savedMoveCount=0;
    /**
     * Seconds carried into the current round: 0 after newGame, the previous elapsedTime after
     * continueAfterReward.
     */
    public long elapsedBase = 0;
    private long realScoreSnapshot = 0;
    /**
     * Ranges from 0 to 100; advanceTurn caps it at 100.
     */
    public int progress = 0;
    public int moveCount = 0;
    /**
     * Holds a tile value such as 2048, not a level, unlike maxLevel; comparisons convert with
     * Math.pow(2.0, level).
     */
    public long reachedMax = 2;
    public long savedElapsedTime = 0;
    public  long elapsedSnapshot = 0;

    public long realScore = 0;

    /**
     * Level (exponent) of the largest tile this game; 11 means a 2048 tile.
     */
    public long maxLevel = 1;
    private int moveCountSnapshot = 0;
    private int gameStateSnapshot = 0;
    public long savedMaxLevel = 1;
    private long maxLevelSnapshot = 1;
    public long maxRealScore2048 = 0;
    public long maxRealScore = 0;

    /**
     * Wall-clock milliseconds when the current round started; advanceTurn subtracts it from the
     * current time.
     */
    public long startTime=0;
    public long totalTime=0;
    public  long elapsedTime=0;
    /**
     * Static copy of a flag that is also persisted under getRewardContinuedKey; onRewarded sets it
     * and both reset methods clear it.
     */
    public static boolean rewardContinued;



    /**
     * setupAds runs here, so ads start loading as soon as the manager exists.
     */
    public GameManager(Context context, GameView2 gameView) {
        appContext = context;
        this.gameView = gameView;
        winLevel = 1000;
        setupAds(appContext);
    }

    /**
     * Replaces both ad objects and requests an ad for each; newGame and continueAfterReward call
     * it again at their end, so every new round gets fresh objects.
     */
    public void setupAds(Context context) {
        rewardedVideoAd = MobileAds.a(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(rewardedAdUnitId,
                new AdRequest.Builder().build());
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
            // The overridden c() requests another interstitial, so a new one starts loading each
            // time that callback fires.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void c() {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });
        }

    public void newGame() {
        if (grid == null) {
            grid = new Board(columns, rows);
        } else {
            // Snapshot and commit before clearing, so undo right after a new game brings back the
            // finished board and its counters.
            captureState();
            storeUndoState();
            grid.clearGrid();
        }
        animator = new TileAnimator(columns, rows);
        // Stored records are read first, so the comparisons below start from the persisted values
        // rather than stale fields.
        highScore = loadHighScore();
        reachedMax = loadReachedMax();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();
        // Must run before score is reset a few lines below, or the finished game's score would
        // never reach the record.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        // Uses the ended game's maxLevel; with maxLevel 7 a stored reachedMax of 64 becomes 128.
        if (Math.pow(2.0, maxLevel) >= reachedMax) {
            reachedMax = (int) Math.pow(2.0, maxLevel);
            saveReachedMax();
        }
        rewardContinued = false;
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(getRewardContinuedKey(), false);
        editor.commit();

        // realScore and progress are not cleared here because advanceTurn recomputes both while
        // spawning the start tiles.
        score = 0;
        moveCount = 0;
        elapsedBase = 0;
        startTime = System.currentTimeMillis();
        // Reset before spawnStartTiles, since advanceTurn derives progress and realScore from
        // maxLevel.
        maxLevel=1;
        // Each of the two spawns counts as a move, so moveCount is 2 when play begins.
        spawnStartTiles();
        gameState=0;
        gameView.refreshLastTime=true;
        gameView.resyncTime();
        gameView.invalidate();
        setupAds(appContext);
    }
    /**
     * Same reset as newGame, except that score, moveCount, the seconds played and maxLevel are
     * kept, so the player resumes their progress on a refilled board.
     */
    public void continueAfterReward() {
        if (grid == null) {
            grid = new Board(columns, rows);
        } else {
            captureState();
            storeUndoState();
            grid.clearGrid();
        }
        animator = new TileAnimator(columns, rows);
        highScore = loadHighScore();
        reachedMax = loadReachedMax();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2.0, maxLevel) >= reachedMax) {
            reachedMax = (int) Math.pow(2.0, maxLevel);
            saveReachedMax();
        }
        rewardContinued = false;
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(getRewardContinuedKey(), false);
        editor.commit();

        // Keeps the seconds already played; with startTime restarted, advanceTurn's totalTime
        // becomes the old seconds plus the new ones.
        elapsedBase = elapsedTime;
        startTime = System.currentTimeMillis();
        addContinueTiles();
        gameState=0;
        gameView.refreshLastTime=true;
        gameView.resyncTime();
        gameView.invalidate();
        setupAds(appContext);
    }
    private void addContinueTiles() {
        if (grid.hasAvailableCells()) {

            addTile(new Tile(grid.randomAvailableCell(), (int)maxLevel));
                // One tile at the highest level reached, plus a second tile 2 levels lower when
                // progress is below 50 or 1 level lower otherwise, never below 1. With maxLevel
                // 7 and progress 40 these are 128 and 32.
                if (progress<50){
                    int bonusValue= (int)maxLevel-2;
                    if (bonusValue < 1) {
                        bonusValue = 1;
                    }
                    addTile(new Tile(grid.randomAvailableCell(), bonusValue));
                }
                else {
                    int bonusValue= (int)maxLevel-1;
                    if (bonusValue < 1) {
                        bonusValue = 1;
                    }
                    addTile(new Tile(grid.randomAvailableCell(), bonusValue));
                }
        }
        // Adds two more random tiles as at game start, raising moveCount by 2 and refreshing
        // progress and realScore.
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }



    }
    /**
     * Spawns the two opening tiles, each through advanceTurn, so scores and records update as on a
     * normal turn.
     */
    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            advanceTurn();
        }
    }
    /**
     * Runs after every successful move and at each start or continue. It adds one random tile if a
     * cell is free, counts the move, recomputes progress, time and realScore, and persists any
     * record these beat.
     */
    private void advanceTurn() {
        if (grid.hasAvailableCells()) {
            // New tiles are level 1 with probability 0.9 and level 2 otherwise.
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(grid.randomAvailableCell(), value);
            addTile(tile);
        }
        moveCount++;
        // moveCount was just incremented, so the divisor is at least 1. With maxLevel 5 and 20
        // moves: 32 / 2 * 90 = 1440, then integer division 1440 / 20 = 72.
        progress = (int) (Math.pow(2.0, maxLevel) / 2 * 90) / moveCount;

        if (progress >= 100) {
            progress = 100;
        }
        // The cast applies to the millisecond difference before dividing, so time is counted in
        // whole seconds; 2500 ms adds 2.
        totalTime = elapsedBase + (int) (System.currentTimeMillis() - startTime) / 1000;
        elapsedTime = totalTime;
        // Keeps the rate below from dividing by zero during the first second of play.
        if (totalTime == 0) {
            realScore = 0;
        } else {
            // moveCount / elapsedTime is a fractional rate of moves per second. With progress 72,
            // maxLevel 5 and 120 moves in 60 s: 72 * 32 * 2 / 100 = 46.
            realScore = (int)(progress * Math.pow(2.0, maxLevel) * ((double) moveCount / elapsedTime) / 100);
        }

        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // Only counts while the largest tile is exactly 2048 (maxLevel 11), and only for a
        // strictly higher realScore.
        if (Math.pow(2.0, maxLevel) == 2048 && realScore > maxRealScore2048) {
            maxRealScore2048 = realScore;
            saveMaxRealScore2048();
        }
        if (Math.pow(2.0, maxLevel) > reachedMax) {
            reachedMax = (int) Math.pow(2.0, maxLevel);
            saveReachedMax();
        }
    }
    /**
     * Every inserted tile also gets an animation at its cell, so the view can draw it appearing.
     */
    private void addTile(Tile tile) {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, BASE_ANIMATION_TIME, BASE_ANIMATION_TIME,
                null);
    }
    /**
     * The save methods each write one long with commit, which writes synchronously before
     * returning.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putLong(getHighScoreKey(), highScore);
        editor.commit();
    }
    private void saveReachedMax() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putLong(getHighReachedMaxKey(), reachedMax);
        editor.commit();
    }

    private void saveMaxRealScore2048() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putLong(getHighRealScore2048Key(), maxRealScore2048);
        editor.commit();
    }

    private void saveMaxRealScore() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putLong(getHighRealScoreKey(), maxRealScore);
        editor.commit();
    }
    /**
     * The load methods return 0 when nothing is stored yet, so the first game's values always pass
     * the >= checks and get saved.
     */
    public long loadHighScore() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        return settings.getLong(getHighScoreKey(), 0);
    }
    public long loadReachedMax() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        return settings.getLong(getHighReachedMaxKey(), 0);
    }
    public long loadMaxRealScore2048() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        return settings.getLong(getHighRealScore2048Key(), 0);
    }
    public long loadMaxRealScore() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
        return settings.getLong(getHighRealScoreKey(), 0);
    }
    /**
     * These fixed strings identify the stored records; changing any of them makes the matching
     * load return 0 and drops earlier records.
     */
    private String getHighScoreKey() {

            return "high_score10"
                    + " digit1";

    }
    private String getHighReachedMaxKey() {

            return "high_max_reach10"
                    + " digit1";

    }
    private String getHighRealScore2048Key() {

            return "max_realscore_204810"
                    + " digit1";

    }
    private String getHighRealScoreKey() {

            return "max_realscore10"
                    + " digit1";

    }
    private String getRewardContinuedKey() {

            return "isRewardedcontinue10r";

    }

    /**
     * Must run before the traversal in moveTiles: the merge test there treats a non-null
     * mergedFrom as "formed this move", so stale links from the last move would block merges.
     */
    private void clearMergedTiles() {
        for (Tile[] column : grid.field) {
            for (Tile tile : column) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    private static final int BASE_ANIMATION_TIME = 100000000;
    /**
     * True only for odd positive states, that is 1 from a win while playing or 3 from a win after
     * pauseGame.
     */
    public boolean isWon(){
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isLost()
    {
        return gameState == -1;
    }
    /**
     * States 0 and 2 count as playing; lost (-1) and won (1 or 3) do not.
     */
    public boolean isPlaying()
    {
        return !(isWon()|| isLost());
    }
    /**
     * direction is an index from 0 to 3 as mapped in getDirection.
     */
    public void moveTiles(int direction) {
        // Pending animations are cancelled even when the move is then refused.
        animator.cancelAnimations();
        if(!isPlaying())
            return;
        // The snapshot is taken before anything changes, but it is only committed if the move
        // turns out to move a tile.
        captureState();
        Position directVector = getDirection(direction);
        List<Integer> traversalX = getRowOrder(directVector);
        List<Integer> traversalY = getColumnOrder(directVector);

        clearMergedTiles();
        boolean moved = false;
        for (int x : traversalX) {
            for (int y : traversalY) {
                Position cellPosition = new Position(x, y);
                Tile tile = grid.getCellContent(cellPosition);
                if (tile != null) {
                    // positions[0] is the farthest empty cell along the direction and positions[1]
                    // the cell just beyond it, which holds the blocking tile or lies off the
                    // board.
                    Position[] positions = findFarthestPosition(cellPosition, directVector);
                    Tile nextTile = grid.getCellContent(positions[1]);
                    // Merges only equal levels, and only if the blocker was not itself created by
                    // a merge this move, so 2, 2, 4 becomes 4, 4 and not 8.
                    if (nextTile != null && nextTile.getValue() == tile.getValue() && nextTile.getMergedFrom() == null) {
                        // The merged tile is one level higher: two level-6 tiles (64) make a
                        // level-7 tile (128).
                        Tile merged = new Tile(positions[1], tile.getValue() + 1);
                        Tile[] temp = {tile, nextTile};
                        merged.setMergedFrom(temp);
                        grid.insertTile(merged);
                        grid.removeTile(tile);
                        // The removed tile is moved onto the merge cell so that isSamePosition
                        // below reports the merge as movement.
                        tile.updatePosition(positions[1]);

                        int[] extras = {x, y};
                        animator.startAnimation(merged.getX(), merged.getY(), 0, BASE_ANIMATION_TIME, 0, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 1, BASE_ANIMATION_TIME, BASE_ANIMATION_TIME, null);
                        // Adds the square of the new level divided by 10, truncated: a merge into
                        // level 11 adds 121 / 10 = 12, while levels 1 to 3 add 0.
                        score = (int) score + (int) (Math.pow(merged.getValue(), 2.0) / 10);
                        highScore = Math.max(score, highScore);
                        if (merged.getValue() >= getWinLevel() && !isWon()) {
                            // Moves state 0 to 1 or state 2 to 3, both of which isWon accepts.
                            gameState+=1;
                            refreshScores();
                        }
                        if (Math.pow(2.0, merged.getValue()) >= reachedMax) {
                            reachedMax = (int) Math.pow(2.0, merged.getValue());
                            saveReachedMax();
                        }
                        if (merged.getValue() >= maxLevel) {
                            maxLevel = merged.getValue();
                        }
                    } else {
                        // When the tile cannot slide, positions[0] is its own cell and moveTile
                        // leaves it in place.
                        moveTile(tile, positions[0]);
                        int[] extras = {x, y, 0};
                            animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, BASE_ANIMATION_TIME, 0, extras);
                    }

                    if (!isSamePosition(cellPosition, tile)) {
                        moved = true;
                    }
                }
            }
        }

        // A swipe that moves nothing leaves the previous undo point, the move count and the board
        // untouched.
        if (moved) {
            storeUndoState();
            advanceTurn();
            handleGameOver();
        }
        gameView.resyncTime();
        gameView.invalidate();
    }

    private void handleGameOver() {
        // hasMovesLeft returns true while an empty cell or a merge remains, so this branch runs only
        // when the board is stuck and the game is not won.
        if (!(hasMovesLeft() || isWon())) {
            gameState = -1;
            refreshScores();
            if (rewardedVideoAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialogRewarded = new AlertDialog.Builder(appContext);
                        dialogRewarded.setTitle(R.string.rewarddialogtitle);
                        dialogRewarded.setMessage(R.string.rewarddialogmessage);
                        dialogRewarded.setCancelable(false);
                        dialogRewarded.setNegativeButton(R.string.rewarddialogno,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showInterstitialAd();
                                            }
                                        }, 600);
                                    }
                        });
                        dialogRewarded.setPositiveButton(R.string.rewarddialogyes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showRewardedVideo();
                                            }
                                        }, 600);

                                    }
                                });
                        dialogRewarded.show();
                    }
                }, 900);
            } else {
                // When the rewarded path is not taken, an interstitial is scheduled only if
                // interstitialAd.a() is true, while the toast after this block is shown in either
                // case.
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAd();
                        }
                    }, 900);
                }Toast.makeText(appContext, R.string.rewardvideofail,Toast.LENGTH_LONG).show();}
        }
    }


    /**
     * When interstitialAd.a() is false a new ad is requested before b() is called; otherwise b()
     * is called directly.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }


    }

    /**
     * Same pattern as showInterstitialAd, applied to the rewarded video object.
     */
    private void showRewardedVideo() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId,
                    new AdRequest.Builder().build());
            rewardedVideoAd.b();
        } else {
            if (rewardedVideoAd.a()) {
                rewardedVideoAd.b();
            }
        }

    }

    /**
     * Computes bonusValue with the same rule as addContinueTiles, only to show it in the toast;
     * maxLevel appears there as a level number, not a tile value.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;
        if (progress<50){
            bonusValue= (int)maxLevel-2;
            if (bonusValue < 1) {
                bonusValue = 1;
            }
        }
        else {
            bonusValue= (int)maxLevel-1;
            if (bonusValue < 1) {
                bonusValue = 1;
            }
        }
        Toast.makeText(appContext, "Reward number " + maxLevel + " and "+ bonusValue,Toast.LENGTH_LONG).show();
        // The flag is persisted with commit; newGame and continueAfterReward both set it back to
        // false.
        rewardContinued = true;
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(getRewardContinuedKey(), true);
        editor.commit();

    }
    /**
     * Its body requests another rewarded ad whenever rewardedVideoAd.a() returns false.
     */
    @Override
    public void d() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnitId,
                    new AdRequest.Builder().build());
        }
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(appContext, R.string.rewardvideofail,Toast.LENGTH_LONG).show();
    }
    /**
     * Left empty, like a, b, c and f below; they override listener callbacks that need no action
     * here.
     */
    @Override
    public void e() {
    }
    @Override
    public void a() {

    }
    @Override
    public void b() {

    }
    @Override
    public void c() {

    }
    @Override
    public void f() {

    }
    /**
     * Called on a win and on a loss; it starts an animation at (-1, -1) with five times the base
     * time and saves any record the current values beat.
     */
    private void refreshScores() {
        animator.startAnimation(-1, -1, 0, BASE_ANIMATION_TIME*5, BASE_ANIMATION_TIME*2, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2.0, maxLevel) >= reachedMax) {
            reachedMax = (int) Math.pow(2.0, maxLevel);
            saveReachedMax();
        }
    }
    /**
     * Index 0 gives (0, -1), 1 gives (1, 0), 2 gives (0, 1) and 3 gives (-1, 0); any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int direction) {
        Position[] directions = new Position[4];
        directions[0] = new Position(0, -1);
        directions[1] = new Position(1, 0);
        directions[2] = new Position(0, 1);
        directions[3] = new Position(-1, 0);
        return directions[direction];
    }
    /**
     * Runs 0 to columns-1, reversed when moving toward larger x.
     */
    private List<Integer> getRowOrder(Position direction) {
        List<Integer> traversalX = new ArrayList<Integer>();
        for (int j = 0; j < columns; j++) {
            traversalX.add(j);
        }
        if (direction.getX() == 1) {
            Collections.reverse(traversalX);
        }
        return traversalX;
    }
    /**
     * Runs 0 to rows-1, reversed when moving toward larger y, so tiles nearest the destination
     * edge settle first and the tiles behind them slide into known cells.
     */
    private List<Integer> getColumnOrder(Position direction) {
        List<Integer> traversalY = new ArrayList<Integer>();
        for (int i = 0; i < rows; i++) {
            traversalY.add(i);
        }
        if (direction.getY() == 1) {
            Collections.reverse(traversalY);
        }
        return traversalY;
    }

    // Returns the farthest free cell in the given direction and the cell just beyond it
    private Position[] findFarthestPosition(Position cell, Position direction) {
        Position previous;
        Position nextCell = new Position(cell.getX(), cell.getY());
        // The loop runs at least once. A tile at (3, 0) moving by (1, 0) over empty cells ends
        // with previous (9, 0) and next (10, 0), which is off the board.
        do {
            previous = nextCell;
            nextCell = new Position(previous.getX() + direction.getX(), previous.getY() + direction.getY());
        } while (grid.isCellWithinBounds(nextCell) && grid.isCellAvailable(nextCell));

        return new Position[]{previous, nextCell};
    }

    /**
     * An empty cell always counts as a move, so hasMergeMove is only scanned on a full board.
     */
    private boolean hasMovesLeft() {
        return grid.hasAvailableCells() || hasMergeMove();
    }
    /**
     * Checks the four neighbours of each tile and returns true at the first equal level;
     * mergedFrom is not consulted here.
     */
    private boolean hasMergeMove() {
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                Position cellPosition = new Position(i, j);
                Tile tile = grid.getCellContent(cellPosition);
                if (tile != null) {
                    for (int k = 0; k < 4; k++) {
                        Position direction = getDirection(k);
                        Position nextPosition = new Position(cellPosition.getX() + direction.getX(),
                                cellPosition.getY() + direction.getY());
                        Tile nextTile = grid.getCellContent(nextPosition);
                        if (nextTile != null
                                && nextTile.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The old cell is cleared before the new one is written, so a tile whose target is its own
     * cell ends up still in place.
     */
    private void moveTile(Tile tile, Position cell) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[cell.getX()][cell.getY()] = tile;
        tile.updatePosition(cell);
    }
    private boolean isSamePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }
    /**
     * Commits the values taken by captureState. savedElapsedTime receives the elapsed-time
     * snapshot, and undo reads it back into elapsedTime.
     */
    private void storeUndoState() {
        grid.saveTiles();
        hasSavedState = true;
        savedScore = scoreSnapshot;
        savedProgress = progressSnapshot;
        savedElapsedTime = elapsedSnapshot;
        savedRealScore = realScoreSnapshot;
        savedMoveCount = moveCountSnapshot;
        savedGameState = gameStateSnapshot;
        savedMaxLevel = maxLevelSnapshot;

    }
    /**
     * grid.prepareSaveTiles pairs with grid.saveTiles in storeUndoState, just as these snapshot
     * fields pair with the saved* fields.
     */
    private void captureState() {
        grid.prepareSaveTiles();
        scoreSnapshot = score;
        realScoreSnapshot = realScore;
        progressSnapshot = progress;
        elapsedSnapshot = elapsedTime;
        moveCountSnapshot = moveCount;
        gameStateSnapshot = gameState;
        maxLevelSnapshot = maxLevel;
    }
    /**
     * Restores the last committed snapshot once. Undoing after a loss also restores the earlier
     * gameState, so play can resume.
     */
    public void undo() {
        if (hasSavedState) {
            hasSavedState = false;
            animator.cancelAnimations();
            grid.revertTiles();
            score = savedScore;
            moveCount = savedMoveCount;
            elapsedTime = savedElapsedTime;
            realScore = savedRealScore;
            progress = savedProgress;
            gameState = savedGameState;
            maxLevel = savedMaxLevel;
            gameView.refreshLastTime = true;
            gameView.invalidate();

        }
    }
    /**
     * Level 11 is a 2048 tile; after pauseGame (state 2) or a win from it (state 3) the static
     * winLevel applies instead.
     */
    private int getWinLevel()
    {
        if (isActive())
            return 11;
        else
            return winLevel;
    }
    /**
     * State 2 still counts as playing for isPlaying, but it makes isActive false, which changes
     * the win level used by moveTiles.
     */
    public void pauseGame()
    {
        gameState =2;
        gameView.invalidate();
        gameView.refreshLastTime=true;
    }
    /**
     * False only for states 2 and 3.
     */
    public boolean isActive() {
        return !(gameState == 2||gameState == 3);

    }
}
