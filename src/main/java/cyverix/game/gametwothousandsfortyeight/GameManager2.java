/*
 * Runs a 4x4 sliding-tile merge game that stores each tile value as an exponent of two, and
 * couples it to a rewarded video ad and an interstitial ad. A move snapshots the current state,
 * then slides and merges tiles in an order set by the direction. If anything changed, it copies
 * the snapshot into the saved* fields for a one-step undo, spawns a tile and checks for a dead
 * board. spawnTile recomputes progress and the time-based realScore, and persists the records to
 * the default SharedPreferences. gameState, board, tileAnimator and view are shared by all of
 * these methods, and startNewGame or continueGame must run before move, because board and
 * tileAnimator start null.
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
 * Registers itself as the rewarded ad's listener in initAds, so the overridden callbacks at the
 * end run on that ad's events.
 */
public class GameManager2 implements RewardedVideoAdListener {
    private RewardedVideoAd rewardedAd;
    private InterstitialAd interstitialAd;

    private String adMobInterstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String adMobRewardedVideoAdUnitId =
            "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    /**
     * Static, so every instance shares it and each constructor resets it to 1000.
     * getRewardTileLevel returns it once gameState is 2 or 3.
     */
    private static int defaultRewardTileLevel;

    private final Game4cView view;
    private final Context context;
    /**
     * Static flag that onRewarded sets and that startNewGame and continueGame clear, mirrored in
     * the preference isRewardedcontinue4c.
     */
    public static boolean rewardGranted;

    /**
     * Builds both ad objects and starts their first loads. It runs from the constructor and again
     * at the end of each new or continued game, replacing the earlier ad objects each time.
     */
    public void initAds(Context context) {
        rewardedAd = MobileAds.a(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(adMobRewardedVideoAdUnitId, new AdRequest.Builder().a());
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adMobInterstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);
        // The interstitial's overridden c() requests another load each time it is called.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().a());
            }
        });
    }

    /**
     * restoreSnapshot fills these from the *Snapshot fields and undo reads them back; hasSnapshot
     * limits undo to a single step.
     */
    public long savedElapsedSeconds;
    public long savedScore;
    public long savedRealScore;
    public int savedProgressMoves;
    public int savedGameState;
    public boolean hasSnapshot;
    public int savedMoveCount;
    public long savedMaxTileExponent;

    final int rows = 4;
    final int cols = 4;
    public Board board = null;
    public long score = 0;
    public long highScore = 0;

    public TileAnimator tileAnimator;

    /**
     * Ads start loading at once, so the Context must already be able to load ads. board stays null
     * until the first startNewGame or continueGame.
     */
    public GameManager2(Context context, Game4cView view) {
        this.context = context;
        this.view = view;
        defaultRewardTileLevel = 1000;
        initAds(this.context);
    }

    public void startNewGame() {
        // On a replay the board object is kept. The saveSnapshot then restoreSnapshot pair copies
        // the finished game into the saved* fields so undo can bring it back, and only then is the
        // grid cleared.
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            saveSnapshot();
            restoreSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows, cols);
        // Stored records are reloaded and then raised with the finished game's values, before
        // those values are reset below.
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadBestRealScore();
        bestRealScore2048 = loadBestRealScore2048();
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }
        // Uses the exponent form: a top exponent of 10 gives 1024, which replaces a stored
        // maxReach of 512.
        if (Math.pow(2, maxTileExponent) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }
        rewardGranted=false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4c", false);
        editor.commit();
        score = 0;
        moveCount = 0;
        baseSeconds = 0;
        // startTime is set just before the spawns, so spawnTile sees about zero seconds and sets
        // realScore to 0. moveCount is reset to 0, but the two start spawns each add one, which
        // leaves it at 2.
        startTime = System.currentTimeMillis(); //StartTime
        maxTileExponent = 1;
        spawnStartTiles();
        gameState = 0;
        view.refreshLastTime = true;
        view.resyncTime();
        view.invalidate();
        initAds(context);
    }


    /**
     * Unlike startNewGame, score, moveCount, the seconds played and maxTileExponent are kept, so
     * the continued game resumes the old totals around a reseeded top tile.
     */
    public void continueGame() {
        if (board == null) {
            board = new Board(rows, cols);
        } else {
            saveSnapshot();
            restoreSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows, cols);
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        bestRealScore = loadBestRealScore();
        bestRealScore2048 = loadBestRealScore2048();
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
        rewardGranted=false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4c", false);
        editor.commit();
        // Time already played carries over, because spawnTile adds the seconds since this new
        // startTime to baseSeconds.
        baseSeconds = elapsedSecondsCopy;
        startTime = System.currentTimeMillis(); //StartTime
        // maxTileExponent is not reset here, so the reseed is built around the old top tile.
        spawnContinueTiles();
        gameState = 0;
        view.refreshLastTime = true;
        view.resyncTime();
        view.invalidate();
        initAds(context);
    }

    /**
     * Reseeds a cleared board with the old top tile, a second tile one or two exponent steps
     * lower, and then two normal spawns. For example, exponent 9 with progress 40 gives 512 and
     * 128 (exponents 9 and 7); with progress 60 the second tile is 256. The lower value never
     * drops below exponent 1, and the two spawnTile calls add 2 to moveCount.
     */
    private void spawnContinueTiles() {
        if (board.hasAvailableCells()) {
            int value = (int) maxTileExponent;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
            if (progress < 50) {
                value = (int) maxTileExponent - 2;
                if (value < 1) value = 1;
                tile = new Tile(board.randomAvailableCell(), value);
                addTile(tile);
            } else {
                value = (int) maxTileExponent - 1;
                if (value < 1) value = 1;
                tile = new Tile(board.randomAvailableCell(), value);
                addTile(tile);
            }
        }
        // Spawn the other two tiles.
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    ////Score Point////////////////////
    public long realScore = 0;
    /**
     * Exponent of the highest tile, so 1 stands for a 2 tile.
     */
    public long maxTileExponent = 1;
    public long startTime = 0;
    /**
     * Last elapsed time computed by spawnTile. saveSnapshot keeps this value, and continueGame
     * carries it into baseSeconds.
     */
    public long elapsedSecondsCopy = 0;

    public long elapsedSeconds = 0;
    public long savedElapsedSeconds2 = 0;

    public long bestRealScore2048 = 0;
    public long bestRealScore = 0;
    /**
     * Capped at 100 by spawnTile; below 50 the continue and reward rules pick the lower second
     * tile.
     */
    public int progress = 0;
    public int moveCount = 0;
    public long baseSeconds = 0;
    /**
     * Holds a tile value, not an exponent.
     */
    public long maxReach = 2;

    /**
     * Adds one random tile if a cell is free. Then, even on a full board, it counts a move and
     * refreshes progress, time, realScore and every stored record. move calls it once per
     * effective slide.
     */
    private void spawnTile() {
        if (board.hasAvailableCells()) {
            // SMALL_TILE_CHANCE = 0.9 gives exponent 1 (a 2) nine times in ten, else exponent 2 (a 4).
            int value = Math.random() < SMALL_TILE_CHANCE ? 1 : 2;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }

        // moveCount counts spawns, so it is at least 1 at the division below.
        moveCount++;
        // The int cast comes before the integer division. Exponent 7 (128) gives 64*90 = 5760, and
        // after 100 moves that is 57. Exponent 11 after 20 moves gives 1024*90/20 = 4608, which is
        // capped to 100.
        progress = (int) ((Math.pow(2, maxTileExponent) / 2) * 90) / moveCount;
        if (progress >= 100) {
            progress = 100;
        }
        // Only the millisecond difference is cast, so the division by 1000 is integer and drops
        // partial seconds: 2500 ms gives 2.
        elapsedSeconds = baseSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;


        ////Score Point////////////////////
        elapsedSecondsCopy = elapsedSeconds;
        // With zero seconds the rate below would divide by zero, so realScore is forced to 0.
        if (elapsedSeconds == 0) {
            realScore = 0;
        } else {
            // moveCount / elapsedSecondsCopy is a fractional rate of moves per second. With
            // progress 57, top tile 128, 100 moves in 50 s: 57*128*2/16 = 912.
            realScore = (int) ((progress * Math.pow(2, maxTileExponent)) * ((double) moveCount / elapsedSecondsCopy) / 16.0);
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        // This record counts only while the top tile is exactly 2048, and only a strictly higher
        // realScore replaces it.
        if (Math.pow(2, maxTileExponent) == 2048) {
            if (realScore > bestRealScore2048) {
                bestRealScore2048 = realScore;
                saveBestRealScore2048();
            }
        }
        if (Math.pow(2, maxTileExponent) > maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }
    }


    /**
     * Every placed tile, whether spawned or reseeded, goes through here so the animator gets a
     * matching start call.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        tileAnimator.startAnimation(tile.getX(),
                tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save* method uses commit, which writes synchronously on the calling thread before
     * returning.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score digitcu", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach digitcu", maxReach);
        editor.commit();
    }

    private void saveBestRealScore2048() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_2048 digitcu", bestRealScore2048);
        editor.commit();
    }

    private void saveBestRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore digitcu", bestRealScore);
        editor.commit();
    }

    /**
     * Each load* method returns 0 when its key has never been written.
     */
    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score digitcu", 0);
    }

    public long loadMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach digitcu", 0);
    }

    public long loadBestRealScore2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_2048 digitcu", 0);
    }

    public long loadBestRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore digitcu", 0);
    }

    private static final double SMALL_TILE_CHANCE = 0.9;

    /**
     * Clears mergedFrom on every occupied cell so tiles merged on the previous move can merge
     * again. move runs this before sliding.
     */
    private void clearMergedTiles() {
        for (Tile[] array : board.field) {
            for (Tile tile : array) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * The old cell is emptied before the new one is filled. When the target is the tile's own
     * cell, the second write puts the tile back, so a blocked tile stays where it is.
     */
    private void moveTile(Tile tile, Position position) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    /**
     * Moves are refused both while a reward is pending and after game over.
     */
    public boolean isPlayable() {
        return !isRewardPending() && !isGameOver();
    }

    /**
     * Copies the *Snapshot values into the saved* fields and has the board save its prepared
     * tiles, which arms undo. It must follow saveSnapshot, which fills those values and has the
     * board prepare its tiles.
     */
    private void restoreSnapshot() {
        board.saveTiles();
        hasSnapshot = true;
        savedElapsedSeconds = elapsedSecondsSnapshot;
        savedProgressMoves = progressMovesSnapshot;
        savedScore = scoreSnapshot;
        savedRealScore = realScoreSnapshot;
        savedMoveCount = movesSnapshot;
        savedGameState = gameStateSnapshot;
        savedMaxTileExponent = maxTileExponentSnapshot;
    }

    /**
     * Captures the current state without arming undo; only restoreSnapshot makes it undoable.
     */
    private void saveSnapshot() {
        board.prepareSaveTiles();
        scoreSnapshot = score;
        realScoreSnapshot = realScore;
        progressMovesSnapshot = progress;
        elapsedSecondsSnapshot = elapsedSecondsCopy;
        movesSnapshot = moveCount;
        gameStateSnapshot = gameState;
        maxTileExponentSnapshot = maxTileExponent;
    }

    private long scoreSnapshot = 0;
    private int movesSnapshot = 0;
    private long realScoreSnapshot = 0;
    private int progressMovesSnapshot = 0;
    public long elapsedSecondsSnapshot = 0;
    private int gameStateSnapshot = 0;
    private long maxTileExponentSnapshot = 1;

    private long pendingScore = 0;

    /**
     * Steps back one move only. hasSnapshot is cleared, so a second call does nothing until the
     * next effective move or new game. Running animations are cancelled first so none play over
     * the restored tiles.
     */
    public void undo() {
        if (hasSnapshot) {
            hasSnapshot = false;
            tileAnimator.cancelAnimations();
            board.revertTiles();
            score = savedScore;
            moveCount = savedMoveCount;
            elapsedSecondsCopy = savedElapsedSeconds;
            realScore = savedRealScore;
            progress = savedProgressMoves;
            gameState = savedGameState;
            maxTileExponent = savedMaxTileExponent;

            view.refreshLastTime = true;
            view.invalidate();
        }
    }


    /**
     * -1 means over, odd positive values mean a reward is pending, and 2 or 3 make isPlaying
     * false. Any other value is ordinary play.
     */
    public int gameState = 0;

    /**
     * Examples: 1 gives true, 2 gives false, and -1 gives false because of the positivity check.
     */
    public boolean isRewardPending() {
        return gameState > 0 && gameState % 2 != 0;
    }


    /**
     * direction is an index from 0 to 3 for getDirection.
     */
    public void move(int direction) {
        tileAnimator.cancelAnimations();
        // Cancelling comes before the playability check, so even a refused move stops running
        // animations.
        if (!isPlayable()) return;
        // Taken before any tile moves; it becomes undoable only if restoreSnapshot runs after an
        // effective move.
        saveSnapshot();
        Position d = getDirection(direction);

        // Mark any tiles merged last turn as clean.
        List<Integer> rowOrder = getRowOrder(d);
        List<Integer> colOrder = getColumnOrder(d);

        clearMergedTiles();

        boolean moved = false;
        // Rows and columns are walked starting from the edge the tiles move toward. The leading
        // tile settles first, so the tiles behind it stop against it or merge with it.
        for (int i : rowOrder) {
            for (int j : colOrder) {
                Position position = new Position(i, j);
                Tile tile = board.getCellContent(position);
                if (tile == null) continue;

                // out[0] is the last empty cell along the direction, and out[1] is the first
                // occupied or off-board cell beyond it.
                Position[] out = findFarthestPosition(position, d);
                Tile otherTile = board.getCellContent(out[1]);

                // The mergedFrom check keeps a tile made this move from merging again. Tiles 2,2,4
                // sliding together give 4,4, not 8.
                if (otherTile != null && otherTile.getValue() == tile.getValue() && otherTile.getMergedFrom() == null) {
                    // Values are exponents, so two exponent-3 tiles (8) merge into exponent 4
                    // (16).
                    Tile newTile = new Tile(out[1], tile.getValue() + 1);
                    newTile.setMergedFrom(new Tile[] {tile, otherTile});
                    board.insertTile(newTile);
                    board.removeTile(tile);
                    // The consumed tile's position is set to the merge cell, so the isSamePosition
                    // check below counts a merge as movement.
                    tile.updatePosition(out[1]);
                    int[] extras = {i, j};
                    // Show animation for tile merge.
                    tileAnimator.startAnimation(
                            newTile.getX(), newTile.getY(), 0, 100000000L, 0L, extras);

                    // The merge animation takes two separate steps.
                    tileAnimator.startAnimation(
                            newTile.getX(), newTile.getY(), 1,
                            100000000L,
                            100000000L, null);

                    // Update the score.
                    score = (int) score + (int) (Math.pow(newTile.getValue(), 2) / 10);
                    // The gain above is the square of the new exponent divided by ten, truncated:
                    // a 2048 tile (exponent 11) adds 12 and a 16 (exponent 4) adds 1. highScore is
                    // updated in memory here and persisted later.
                    highScore = Math.max(score, highScore);


                    // Check whether the reward tile level was reached.
                    if (newTile.getValue() >= getRewardTileLevel() && !isRewardPending()) {
                        // Going from 0 to 1 makes isRewardPending true, which blocks further moves
                        // until continueAfterWin sets 2. The pending check above keeps a second
                        // merge in the same move from adding again.
                        gameState++;
                        updateStats();
                    }
                    if (Math.pow(2, newTile.getValue()) >= maxReach) {
                        maxReach = (int) Math.pow(2, newTile.getValue());
                        saveMaxReach();
                    }
                    // Only raises the exponent, so an undo is the one place where maxTileExponent
                    // goes back down.
                    if (newTile.getValue() >= maxTileExponent) {
                        maxTileExponent = newTile.getValue();
                    }
                } else {
                    // Also taken when the blocking tile differs, was merged already, or out[1] is
                    // off the board.
                    moveTile(tile, out[0]);
                    int[] extras = {i, j, 0};
                    // Animate the tile being pushed into place.
                    tileAnimator.startAnimation(
                            out[0].getX(), out[0].getY(), 0, 100000000L, 0L, extras);
                }
                if (!isSamePosition(position, tile)) {
                    moved = true;  // The tile moved from its original position.
                }
            }
        }

        if (moved) {
            // Undo is armed with this move's starting state only when something changed, so a
            // swipe that moves nothing keeps the earlier undo point.
            restoreSnapshot();
            spawnTile();
            // Runs after the spawn, so the dead-board check includes the newly spawned tile.
            offerReward();
        }
        view.resyncTime();
        view.invalidate();
    }

    /**
     * Ends the game when no cell is free and no neighbours are equal, unless a reward is pending.
     * When rewardedAd.a() is true, a dialog appears after 900 ms: its no button leads to
     * showInterstitial and its yes button to showRewardedAd, each 600 ms later. Otherwise a
     * rewardvideofail toast shows, and showInterstitial runs after 900 ms if interstitialAd.a() is
     * true.
     */
    private void offerReward() {
        if (canMove() || isRewardPending()) return;

        // Set before any dialog appears, so isPlayable is already false and swipes are refused
        // while the dialog is up.
        gameState = -1;
        updateStats();
        if (rewardedAd.a()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.rewarddialogtitle);
                    builder.setMessage(R.string.rewarddialogmessage);
                    // With cancelling off, only one of the two buttons can close the dialog.
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {


                                    showInterstitial();
                                }
                            }, 600);

                        }
                    });

                    builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            if (interstitialAd.a()) {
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



    /**
     * When interstitialAd.a() is false, it starts a new load and calls b() straight away;
     * otherwise it only calls b().
     */
    private void showInterstitial() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().a();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();

        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }

    /**
     * Same branching as showInterstitial, but for the rewarded ad, which is reloaded with its own
     * unit id.
     */
    private void showRewardedAd() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(adMobRewardedVideoAdUnitId, new AdRequest.Builder().a());
            rewardedAd.b();
        } else {
            if (rewardedAd.a()) {
                rewardedAd.b();
            }
        }
    }


    /**
     * Called when a reward level is reached and at game over. It starts a board-wide animation and
     * persists any score, realScore or top-tile record the game has matched or beaten.
     */
    private void updateStats() {
        // Board-wide animation, not tied to a cell.
        tileAnimator.startAnimation(
                -1, -1, 0, 500000000L,
                200000000L, null);

        // Update the high score.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveBestRealScore();
        }

        // Record if needed any new highest value reached.
        if (Math.pow(2, maxTileExponent) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileExponent);
            saveMaxReach();
        }
    }

    /**
     * Maps 0 to 3 onto (x,y) steps: 0 is (0,-1), 1 is (1,0), 2 is (0,1) and 3 is (-1,0). Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int direction) {
        Position[] directions = {new Position(0, -1), new Position(1, 0), new Position(0, 1),
                new Position(-1, 0)};
        return directions[direction];
    }

    /**
     * The order is descending (3,2,1,0) only when moving toward higher x; otherwise it is
     * ascending. getColumnOrder does the same for y.
     */
    private List<Integer> getRowOrder(Position d) {
        List<Integer> rowOrder = new ArrayList<Integer>();
        for (int i = 0; i < rows; i++) rowOrder.add(i);
        if (d.getX() == 1) Collections.reverse(rowOrder);
        return rowOrder;
    }

    private List<Integer> getColumnOrder(Position d) {
        List<Integer> colOrder = new ArrayList<Integer>();
        for (int i = 0; i < cols; i++) colOrder.add(i);
        if (d.getY() == 1) Collections.reverse(colOrder);
        return colOrder;
    }

    /**
     * From (0,1) with step (1,0) in an empty column, it advances through (1,1), (2,1) and (3,1)
     * and returns {(3,1),(4,1)}. It stops at the first cell that is off-board or unavailable, so
     * the loop ends within four steps on a 4x4 board.
     */
    private Position[] findFarthestPosition(Position position, Position d) {
        Position p0 = new Position(position.getX(), position.getY());
        Position p1;
        do {
            p1 = new Position(p0.getX() + d.getX(), p0.getY() + d.getY());
            if (!board.isCellWithinBounds(p1) || !board.isCellAvailable(p1)) return new Position[] {p0, p1};
            p0 = p1;
        } while (true);
    }

    /**
     * A free cell is checked first and short-circuits the pair scan.
     */
    private boolean canMove() {
        return board.hasAvailableCells() || hasAdjacentPair();
    }

    /**
     * Checks each tile's four neighbours for an equal exponent, so every equal pair is found from
     * both sides. Neighbour positions can fall off the board and are passed to
     * board.getCellContent as they are.
     */
    private boolean hasAdjacentPair() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                Position position = new Position(i, j);
                Tile tile = board.getCellContent(position);
                if (tile == null) continue;

                for (int direction = 0; direction < 4; direction++) {
                    Position d = getDirection(direction);
                    Position otherPos = new Position(d.getX() + i, d.getY() + j);
                    Tile otherTile = board.getCellContent(otherPos);
                    if (otherTile == null) continue;
                    if (otherTile.getValue() == tile.getValue()) return true;
                }
            }
        }
        return false;
    }

    /**
     * Called with a Tile as p2, so it compares against the tile's updated coordinates.
     */
    private boolean isSamePosition(Position p1, Position p2) {
        return p1.getX() == p2.getX() && p1.getY() == p2.getY();
    }

    /**
     * Returns 11 while gameState is neither 2 nor 3, so a merge that makes a 2048 tile (2 to the
     * 11th) triggers the reward. After continueAfterWin the threshold becomes
     * defaultRewardTileLevel, which is 1000.
     */
    private int getRewardTileLevel() {
        if (!isPlaying()) {
            return defaultRewardTileLevel;
        } else {
            return 11;
        }
    }

    /**
     * Setting 2 ends the pending state because 2 is even, makes isPlaying false and raises the
     * reward threshold, so play resumes without triggering again at 2048.
     */
    public void continueAfterWin() {
        gameState = 2;
        view.invalidate();
        view.refreshLastTime = true;
    }

    public boolean isPlaying() {
        return gameState != 2 && gameState != 3;
    }


    /**
     * Requests a fresh rewarded load whenever rewardedAd.a() returns false.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(adMobRewardedVideoAdUnitId, new AdRequest.Builder().a());
        }
    }

    /**
     * Places no tiles. It records the reward in rewardGranted and in isRewardedcontinue4c, which
     * startNewGame and continueGame both reset. The second value follows the same rule as
     * spawnContinueTiles, and the toast shows both exponents cubed as doubles: exponent 9 with
     * progress 60 shows 729.0 and 512.0.
     */
    @Override

    public void onRewarded(RewardItem rewardItem) {
        int value;
        if (progress < 50) {
            value = (int) maxTileExponent - 2;
            if (value < 1) value = 1;
        } else {
            value = (int) maxTileExponent - 1;
            if (value < 1) value = 1;
        }
        Toast.makeText(context, "Reward number "+Math.pow(maxTileExponent, 3)+ " and " + Math.pow(value, 3), Toast.LENGTH_LONG).show();
        rewardGranted=true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue4c", true);
        editor.commit();

    }

    @Override

    public void e() {

    }

    @Override
    public void c() {

    }

    /**
     * Only shows a toast; no new load is requested here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }
    @Override
    public void f() {

    }
}
