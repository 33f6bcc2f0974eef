/*
 * Runs a 6x6 sliding-tile merge game in which each tile stores an exponent (level 1 is 2, level 11
 * is 2048), and ties game over to Google Mobile Ads interstitial and rewarded video ads. A call to
 * move() snapshots the current values, slides and merges tiles along the chosen direction, and
 * only when something moved promotes the snapshot to undo state, spawns a tile and checks for game
 * over. spawnTileAndUpdate() recomputes turn count, progress, play time and realScore, and writes
 * any new records to the default SharedPreferences. gameState encodes play, pending win prompt,
 * won and game over, and BoardViewR is redrawn through invalidate(). startNewGame() or
 * resumeGame() must run before move() or undo(), because they create the animator those methods
 * use first.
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
 * Also serves as the rewarded video listener, so reward callbacks arrive on the same object that
 * owns the board and the scores.
 */
public class GameLogic4 implements RewardedVideoAdListener {

    /**
     * Static, yet reassigned to 1000 by every constructor call; getWinLevel() returns it once the
     * game counts as won.
     */
    private static int defaultWinLevel;
    private final Context context;
    private final BoardViewR gameView;

    /**
     * Static, so it is shared by every instance; it is cleared at each new or resumed game and set
     * in onRewarded, along with the matching preference flag.
     */
    public static boolean rewarded;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private String interstitialAdUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private String rewardedAdUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * 0 is normal play and -1 is game over. An odd positive value means the win prompt is pending
     * (isContinueOffered), and 2 or 3 makes isPlaying() false.
     */
    public int gameState = 0;
    public int savedGameState = 0;
    /**
     * snapshot* fields hold values copied by takeSnapshot() before every move attempt;
     * saveUndoState() promotes them into the saved* fields only when the move changed the board.
     */
    private int snapshotTurns;

    private int pendingGameState = 0;
    /**
     * saved* fields and undoScore are what undo() restores; they change only through
     * saveUndoState().
     */
    public int savedTurns;
    final int boardRows = 6;
    final int boardCols = 6;

    public Board board = null;
    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long snapshotScore = 0;
    public long pendingScore = 0;
    private long pendingBest = 0;
    public int savedProgress = 0;
    private int snapshotProgress = 0;
    public long savedRealScore = 0;
    /**
     * Seconds played before the current startTime; resumeGame() sets it to playSeconds so the
     * clock continues instead of restarting.
     */
    public long playTimeBase = 0;

    private long snapshotRealScore = 0;
    public long savedMaxTileLevel = 1;
    private long snapshotMaxTileLevel = 1;
    public int progress = 0;
    public int turnCount = 0;
    public long maxReach = 2;
    public long savedPlayTime = 0;
    public long snapshotPlayTime = 0;
    /**
     * Derived in spawnTileAndUpdate() from progress, the highest level and turns per second; it is
     * not the merge score kept in score.
     */
    public long realScore = 0;
    public long maxTileLevel = 1;
    public long max2048RealScore = 0;
    public long maxRealScore = 0;
    /**
     * Wall-clock milliseconds at which the current timing session began; playSeconds counts from
     * here.
     */
    public long startTime = 0;
    public long playSeconds = 0;
    public long totalPlaySeconds = 0;

    public TileAnimator animator;

    /**
     * True only between a board-changing move (or a game restart) and the next undo(), so undo()
     * works once per saved state.
     */
    public boolean stateSaved;

    /**
     * Ads are requested right away, and initAds runs again at every new or resumed game.
     */
    public GameLogic4(Context context, BoardViewR gameView) {
        this.context = context;
        this.gameView = gameView;
        defaultWinLevel = 1000;

        initAds(this.context);
    }

    /**
     * Each call builds a new InterstitialAd and starts a fresh load for both ad types, replacing
     * the previous interstitial object.
     */
    public void initAds(Context context) {
        rewardedVideoAd = MobileAds.a(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);

        rewardedVideoAd.loadAd(rewardedAdUnit, new AdRequest.Builder()
                .build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnit);

        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

        // The listener is attached after loadAd, on the interstitial object created just above.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                // load the next interstitial once this callback fires
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Before the board is cleared, the outgoing game is snapshotted and promoted to undo state, so
     * undo() right after a restart brings back the old board and its counters.
     */
    public void startNewGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            takeSnapshot();
            saveUndoState();
            board.clearGrid();
        }

        animator = new TileAnimator(boardRows, boardCols);

        highScore = getHighScore();
        maxReach = getMaxReach();

        maxRealScore = getMaxRealScore();

        max2048RealScore = getMax2048RealScore();

        // Records are compared with the outgoing game's values before they are reset below; each
        // check uses >=, so a tie rewrites the same value.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        // maxTileLevel is an exponent, so level 7 compares 2^7 = 128 against the stored maxReach.
        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

        // The reward flag is cleared both in memory and in preferences, so a reward from an
        // earlier game does not carry over.
        rewarded = false;

        SharedPreferences scoreSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor scoreEditor;
        scoreEditor = scoreSettings.edit();
        scoreEditor.putBoolean("isRewardedcontinue6r", false);
        scoreEditor.commit();

        // Reset before addStartTiles(), because each spawned tile increments turnCount and
        // recomputes progress from maxTileLevel.
        score = 0;
        turnCount = 0;
        playTimeBase = 0;
        startTime = System.currentTimeMillis();
        maxTileLevel = 1;

        // Add the initial tiles
        addStartTiles();

        gameState = 0;

        gameView.refreshLastTime = true;

        gameView.resyncTime();
        gameView.invalidate();

        initAds(context);
    }

    /**
     * Follows the same steps as startNewGame(), except that score, turnCount and maxTileLevel are
     * kept and the board is refilled by restoreTiles() instead of two plain starting tiles.
     */
    public void resumeGame() {
        if (board == null) {
            board = new Board(boardRows, boardCols);
        } else {
            takeSnapshot();
            saveUndoState();
            board.clearGrid();
        }

        animator = new TileAnimator(boardRows, boardCols);

        highScore = getHighScore();
        maxReach = getMaxReach();

        maxRealScore = getMaxRealScore();

        max2048RealScore = getMax2048RealScore();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

        rewarded = false;

        SharedPreferences scoreSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor scoreEditor;
        scoreEditor = scoreSettings.edit();
        scoreEditor.putBoolean("isRewardedcontinue6r", false);
        scoreEditor.commit();

        // Carries the elapsed seconds forward: with playSeconds 120 the clock resumes at 120 and
        // adds the time since the new startTime.
        playTimeBase = playSeconds;
        startTime = System.currentTimeMillis();

        // Add the initial tiles
        restoreTiles();

        gameState = 0;

        gameView.refreshLastTime = true;

        gameView.resyncTime();
        gameView.invalidate();

        initAds(context);
    }

    /**
     * Rebuilds a cleared board from the kept counters: one tile at maxTileLevel and one bonus
     * tile, then two random tiles. The board's empty cells are checked only once before both
     * placements.
     */
    private void restoreTiles() {

        if (board.hasAvailableCells()) {
            Tile tile = new Tile(board.randomAvailableCell(), (int) maxTileLevel);

            addTile(tile);

            // The bonus tile is two levels below the highest when progress is under 50 and one
            // level below otherwise, never below 1; with maxTileLevel 7 and progress 40 it is
            // level 5 (32).
            if (progress < 50) {
                int bonusValue = (int) maxTileLevel - 2;
                if (bonusValue < 1)
                    bonusValue = 1;

                tile = new Tile(board.randomAvailableCell(), bonusValue);

                addTile(tile);
            } else {
                int bonusValue = (int) maxTileLevel - 1;
                if (bonusValue < 1)
                    bonusValue = 1;

                tile = new Tile(board.randomAvailableCell(), bonusValue);
                addTile(tile);

            }
        }

        // These spawns also add 2 to turnCount and recompute progress and realScore.
        for (int i = 0; i < 2; ++i) {
            spawnTileAndUpdate();
        }
    }

    private void addStartTiles() {

        for (int i = 0; i < 2; ++i) {
            spawnTileAndUpdate();
        }
    }

    /**
     * Places nothing when the board is full; callers still count a turn.
     */
    private void addRandomTile() {
        if (board.hasAvailableCells()) {
            int value;

            // About 90% of spawns are level 1 (2) and the rest are level 2 (4).
            if (Math.random() < 0.9) {
                value = 1;
            } else {
                value = 2;
            }

            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }
    }

    /**
     * Called once per spawned tile, so turnCount counts spawns: two per game start plus one per
     * board-changing move.
     */
    private void spawnTileAndUpdate() {
        addRandomTile();
        turnCount++;
        // The cast applies to the product, then integer division follows; with maxTileLevel 3 and
        // turnCount 10, (8 / 2 * 90) = 360 and 360 / 10 = 36. turnCount was just incremented, so
        // the divisor is at least 1.
        progress = (int) ((Math.pow(2, maxTileLevel) / 2) * 90) / turnCount;

        if (progress >= 100)
            progress = 100;

        // The millisecond difference is divided as an int, so 2500 ms adds 2 seconds to
        // playTimeBase.
        playSeconds = (playTimeBase + (int) ((System.currentTimeMillis() - startTime)) / 1000);
        totalPlaySeconds = playSeconds;

        // Guards the turns-per-second division below; example: progress 36, level 3, 10 turns in 5
        // seconds gives 36 * 8 * 2 / 36 = 16.
        if (playSeconds == 0) {
            realScore = 0;
        } else {
            // turns per second is a floating division here
            realScore = (int) (progress * Math.pow(2, maxTileLevel) * ((double) turnCount / totalPlaySeconds) / 36);
        }

        // Records are written to preferences here on every spawn, so they survive the app being
        // closed in the middle of a game.
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // Only runs while the highest tile is exactly 2048 (level 11); higher levels no longer
        // update this record.
        if (Math.pow(2, maxTileLevel) == 2048) {
            if (realScore > max2048RealScore) {
                max2048RealScore = realScore;
                saveMax2048RealScore();

            }
        }

        if (Math.pow(2, maxTileLevel) > maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }
    }

    /**
     * Every tile placed outside a merge gets an animation registered at its cell, so the board
     * view can render its appearance.
     */
    private void addTile(Tile tile) {

        board.insertTile(tile);

        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);

    }

    /**
     * The four save methods and four getters share preference keys in pairs; renaming a key on one
     * side only loses the stored record.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score6 digit1", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach6 digit1", maxReach);
        editor.commit();
    }

    private void saveMax2048RealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20486 digit1", max2048RealScore);
        editor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore6 digit1", maxRealScore);
        editor.commit();
    }

    /**
     * Each getter returns 0 when nothing has been stored yet.
     */
    public long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score6 digit1", 0);
    }

    public long getMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach6 digit1", 0);
    }

    public long getMax2048RealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20486 digit1", 0);
    }

    public long getMaxRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore6 digit1", 0);
    }

    /**
     * Must run before each move so the mergedFrom check in move() sees only merges from the
     * current move.
     */
    private void clearMergeFlags() {

        for (Tile[] array : board.field) {
            for (Tile tile : array) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Updates both the grid array and the tile's own coordinates; if either is skipped, later
     * lookups and isSamePosition() disagree.
     */
    private void moveTile(Tile tile, Position position) {

        Tile[][] field = board.field;

        // Clearing the old cell first matters when the target equals the source, which happens
        // when a tile cannot move: the second line then puts the tile back.
        field[tile.getX()][tile.getY()] = null;
        field[position.getX()][position.getY()] = tile;

        tile.updatePosition(position);
    }

    /**
     * Commits the tiles prepared by board.prepareSaveTiles() and the snapshot values as the state
     * undo() will restore.
     */
    private void saveUndoState() {
        board.saveTiles();
        stateSaved = true;
        undoScore = snapshotScore;
        savedProgress = snapshotProgress;
        savedPlayTime = snapshotPlayTime;
        savedRealScore = snapshotRealScore;
        savedTurns = snapshotTurns;
        savedGameState = pendingGameState;
        savedMaxTileLevel = snapshotMaxTileLevel;
    }

    /**
     * Only stages values. A move that changes nothing never calls saveUndoState(), so the previous
     * undo point stays intact.
     */
    private void takeSnapshot() {
        // save the field state
        board.prepareSaveTiles();
        // save the current score
        snapshotScore = score;
        snapshotRealScore = realScore;
        snapshotProgress = progress;
        snapshotPlayTime = totalPlaySeconds;
        snapshotTurns = turnCount;
        snapshotMaxTileLevel = maxTileLevel;

        // save the current game state
        pendingGameState = gameState;
    }

    /**
     * Restores the board and the counters listed below in one step; playSeconds, startTime and the
     * stored records keep their current values.
     */
    public void undo() {
        if (stateSaved) {
            stateSaved = false;

            // Running animations are stopped before the tiles are reverted so none of them plays
            // against a board that no longer has their tiles.
            animator.cancelAnimations();

            board.revertTiles();

            score = undoScore;
            turnCount = savedTurns;
            totalPlaySeconds = savedPlayTime;
            realScore = savedRealScore;
            progress = savedProgress;
            gameState = savedGameState;
            maxTileLevel = savedMaxTileLevel;

            gameView.refreshLastTime = true;
            gameView.invalidate();
        }
    }

    /**
     * True for states 1 and 3, the values reached by the +1 step in move() from 0 or 2.
     */
    public boolean isContinueOffered() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean isPlayable() {
        return !isContinueOffered() && !isGameOver();
    }

    /**
     * direction indexes getDirection(): 0 = (0,-1), 1 = (1,0), 2 = (0,1), 3 = (-1,0).
     */
    public void move(int direction) {
        // Cancelled before the playable check, so even a rejected move stops current animations.
        animator.cancelAnimations();

        if (!isPlayable()) {
            return;
        }

        // Taken before any tile moves, so the values describe the board as it was before this
        // swipe.
        takeSnapshot();

        Position vector = getDirection(direction);
        // Traversal starts from the edge the tiles move toward, so leading tiles settle first and
        // the ones behind can slide up to them or merge with them.
        List<Integer> traversalX = getRowOrder(vector);
        List<Integer> traversalY = getColumnOrder(vector);
        boolean moved = false;

        clearMergeFlags();

        // Each cell is visited once in traversal order; tiles that have already moved are not
        // visited again.
        for (int xx : traversalX) {
            for (int yy : traversalY) {
                Position cell = new Position(xx, yy);
                Tile tile = board.getCellContent(cell);

                if (tile != null) {
                    // positions[0] is the last free cell reached and positions[1] is the first
                    // cell past it, which holds a blocking tile or lies outside the board.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile tileNext = board.getCellContent(positions[1]);

                    // The mergedFrom check blocks a second merge into the same tile within one
                    // move: moving levels [1,1,2] toward index 0 gives [2,2], not [3].
                    if (tileNext != null && tileNext.getValue() == tile.getValue() && tileNext.getMergedFrom() == null) {

                        // Merging raises the level by one, which doubles the tile: two level-3
                        // tiles (8) make a level-4 tile (16).
                        Tile newTile = new Tile(positions[1], tile.getValue() + 1);
                        newTile.setMergedFrom(new Tile[]{tile, tileNext});
                        board.insertTile(newTile);
                        board.removeTile(tile);

                        // Moves the absorbed tile's coordinates to the merge cell, so
                        // isSamePosition() below counts the merge as movement.
                        tile.updatePosition(positions[1]);

                        int[] extras = {xx, yy};
                        animator.startAnimation(newTile.getX(), newTile.getY(), 0, 100000000L, 0L, extras);
                        animator.startAnimation(newTile.getX(), newTile.getY(), 1, 100000000L, 100000000L, null);

                        // Score grows by level squared over 10 with integer truncation: a level-4
                        // merge adds 1 and a level-11 merge adds 12.
                        score = (int) score + (int) (Math.pow(newTile.getValue(), 2) / 10);

                        highScore = Math.max(score, highScore);

                        // Reaching the win level raises gameState from 0 to 1 (or 2 to 3), which
                        // makes isPlayable() false and stops further moves until gameState is
                        // changed elsewhere, for example by markWon().
                        if (newTile.getValue() >= getWinLevel() && !isContinueOffered()) {
                            gameState = gameState + 1;
                            updateRecords();
                        }

                        if (Math.pow(2, newTile.getValue()) >= maxReach) {
                            maxReach = (int) Math.pow(2, newTile.getValue());
                            saveMaxReach();
                        }

                        // maxTileLevel feeds progress, realScore and the resume and bonus tile
                        // levels.
                        if (newTile.getValue() >= maxTileLevel) {
                            maxTileLevel = newTile.getValue();
                        }
                    } else {
                        // When no merge happens the tile stops at the farthest free cell, which
                        // may be its own cell.
                        moveTile(tile, positions[0]);

                        int[] extras = {xx, yy, 0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0L, extras);
                    }

                    // Tile is passed where a Position is expected, so Tile must be a Position
                    // subtype; comparing the start cell with the tile's new coordinates detects
                    // both slides and merges.
                    if (!isSamePosition(cell, tile)) {
                        moved = true;
                    }

                }
            }
        }

        // A move that changed nothing keeps the old undo point, spawns no tile and adds no turn.
        if (moved) {
            saveUndoState();

            spawnTileAndUpdate();

            handleNoMoves();
        }

        gameView.resyncTime();
        gameView.invalidate();
    }

    private void handleNoMoves() {
        // hasMovesLeft returns true while a move remains. So this branch runs only on a full board with
        // no equal neighbours, and never while the win prompt is pending.
        if (!hasMovesLeft() && !isContinueOffered()) {
            // Game over is recorded, and records are saved, before any ad or dialog appears.
            gameState = -1;
            updateRecords();

            // The branch depends on the result of rewardedVideoAd.a(). new Handler() binds to the
            // calling thread's Looper, so this code must run on a thread that has one.
            if (rewardedVideoAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        // The dialog cannot be cancelled, so the player must pick one of the two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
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

                        builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showRewardedVideoAd();
                                    }
                                }, 600);
                            }
                        });

                        builder.show();
                    }
                }, 900);
            } else {
                // In this branch the toast below is shown whether or not the interstitial is
                // scheduled.
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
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
     * Both branches end in interstitialAd.b(); the first also requests a new ad, depending on the
     * result of interstitialAd.a().
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest;

            adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    /**
     * Same pattern as showInterstitialAd(), using the rewarded ad unit.
     */
    private void showRewardedVideoAd() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnit, new AdRequest.Builder()
                    .build());
            rewardedVideoAd.b();

        } else if (rewardedVideoAd.a()) {
            rewardedVideoAd.b();
        }
    }

    /**
     * Called on a win and on game over, so records are saved even though no spawn follows.
     */
    private void updateRecords() {

        // The coordinates -1,-1 lie outside the 6x6 grid, so this animation is not tied to any
        // tile.
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

    }

    private Position getDirection(int direction) {

        // A new array is built on every call; indices outside 0 to 3 throw
        // ArrayIndexOutOfBoundsException.
        Position[] map = {new Position(0, -1), new Position(1, 0), new Position(0, 1), new Position(-1, 0)};

        return map[direction];
    }

    /**
     * The literal 6 here and in getColumnOrder must match boardRows and boardCols if the board
     * size changes.
     */
    private List<Integer> getRowOrder(Position pos) {
        List<Integer> rowOrder = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            rowOrder.add(i);
        }
        if (pos.getX() == 1) {
            Collections.reverse(rowOrder);
        }
        return rowOrder;
    }

    private List<Integer> getColumnOrder(Position pos) {
        List<Integer> colOrder = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            colOrder.add(i);
        }
        if (pos.getY() == 1) {
            Collections.reverse(colOrder);
        }

        return colOrder;
    }

    /**
     * Loops at least once, so the returned pair always differs; a tile with nothing in front of it
     * gets its own cell as positions[0].
     */
    private Position[] findFarthestPosition(Position cell, Position vector) {
        Position previous;
        Position nextCell = new Position(cell.getX(), cell.getY());

        do {
            previous = nextCell;
            nextCell = new Position(previous.getX() + vector.getX(), previous.getY() + vector.getY());
        } while (board.isCellWithinBounds(nextCell) && board.isCellAvailable(nextCell));

        return new Position[]{previous, nextCell};
    }

    /**
     * True when any cell is empty or any two orthogonal neighbours have equal levels.
     */
    private boolean hasMovesLeft() {
        if (board.hasAvailableCells()) { // There are empty spaces
            return true;
        }

        if (hasMergeableNeighbors()) {
            return true;
        }

        return false;
    }

    /**
     * All four neighbours of each tile are checked, so every adjacent pair is compared twice; the
     * first match ends the scan early.
     */
    private boolean hasMergeableNeighbors() {
        for (int xx = 0; xx < boardRows; xx++) {
            for (int yy = 0; yy < boardCols; yy++) {
                Tile tile = board.getCellContent(new Position(xx, yy));
                if (tile != null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = getDirection(direction);
                        Position next = new Position(vector.getX() + xx, vector.getY() + yy);
                        Tile neighbor = board.getCellContent(next);
                        if (neighbor != null && neighbor.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isSamePosition(Position pos1, Position pos2) {
        return pos1.getX() == pos2.getX() && pos1.getY() == pos2.getY();
    }

    // level 11 is the 2048 tile; after winning the limit is raised out of reach
    private int getWinLevel() {
        // Not playing means gameState is 2 or 3, the states that follow markWon().
        if (!isPlaying()) {
            return defaultWinLevel;
        }
        return 11;
    }

    /**
     * Sets state 2 so isPlaying() turns false and getWinLevel() switches to defaultWinLevel; the
     * view is then redrawn.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.refreshLastTime = true;
    }

    /**
     * States 0, 1 and -1 all count as playing here, including game over.
     */
    public boolean isPlaying() {
        return gameState != 2 && gameState != 3;
    }

    /**
     * This method and the other empty overrides below (b, e, c, a) take no action when their
     * callback fires.
     */
    @Override
    public void f() {

    }

    /**
     * Requests another rewarded ad when rewardedVideoAd.a() returns false.
     */
    @Override
    public void d() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnit, new AdRequest.Builder()
                    .build());
        }

    }

    /**
     * The error code i is ignored; every load failure shows the same message.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {

    }

    /**
     * The computed bonus level is only shown in the toast; this callback places no tile and does
     * not change gameState.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;
        if (progress < 50) {
            bonusValue = (int) maxTileLevel - 2;
            if (bonusValue < 1)
                bonusValue = 1;

        } else {
            bonusValue = (int) maxTileLevel - 1;
            if (bonusValue < 1)
                bonusValue = 1;

        }
        Toast.makeText(context, "Reward number " + maxTileLevel + " and " + bonusValue, Toast.LENGTH_LONG).show();

        // The persisted flag set to true here is the same one that startNewGame() and resumeGame()
        // reset to false.
        rewarded = true;
        SharedPreferences scoreSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor scoreEditor;
        scoreEditor = scoreSettings.edit();
        scoreEditor.putBoolean("isRewardedcontinue6r", true);
        scoreEditor.commit();

    }

    @Override
    public void e() {

    }

    @Override
    public void c() {

    }

    @Override
    public void a() {

    }

}
