/*
 * Runs a 4x4 sliding-tile merge game whose tile values are levels: a merge adds one, and records
 * store 2 raised to the level. move() slides and merges tiles, spawns a tile, recomputes progress,
 * play time and a derived realScore, and checks for game over, while records are written to the
 * default SharedPreferences as they are reached. Undo works in two phases: takeSnapshot copies the
 * live values before anything changes, and saveUndoState commits them only once the board has
 * really changed. When the game ends, a rewarded ad or an interstitial is offered, and a reward
 * sets the static rewarded flag.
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
 * Game rules and state for the inc1 4x4 board; tile value v shows v.
 */
public class Game4rController implements RewardedVideoAdListener {

    /**
     * Win threshold that getWinLevel uses outside normal play. Every constructor call sets it to
     * 1000, and it is shared by all instances.
     */
    private static int defaultWinLevel;
    private final Context context;
    private final Game4rView gameView;

    /**
     * Static so it can be read without an instance. onRewarded sets it, and startNewGame and
     * resumeGame clear it, each time together with the persisted isRewardedcontinue4r flag.
     */
    public static boolean rewarded;

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    private String interstitialAdUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private String rewardedAdUnit = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * 0 means playing and -1 game over. An odd positive value means a continue is offered and
     * moves are refused, and 2 is set by markWon.
     */
    public int gameState = 0;
    /**
     * This and the other saved fields, plus undoScore, form the committed undo point that
     * saveUndoState writes and undo() reads back.
     */
    public int savedGameState = 0;
    /**
     * The snapshot and pending fields hold live values captured by takeSnapshot; they become the
     * undo point only if the move changes the board.
     */
    private int snapshotTurns;

    private int pendingGameState = 0;
    public int savedTurns;
    final int boardRows = 4;
    final int boardCols = 4;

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
     * Seconds of play carried over from before the current startTime. resumeGame sets it from
     * playSeconds and startNewGame zeroes it.
     */
    public long playTimeBase = 0;

    private long snapshotRealScore = 0;
    public long savedMaxTileLevel = 1;
    private long snapshotMaxTileLevel = 1;
    public int progress = 0;
    public int turnCount = 0;
    /**
     * Largest shown value reached, stored as 2 raised to a tile level; for example, level 11 gives
     * 2048.
     */
    public long maxReach = 2;
    public long savedPlayTime = 0;
    public long snapshotPlayTime = 0;
    public long realScore = 0;
    /**
     * Highest tile level on the board, starting at 1, the level most spawned tiles get.
     */
    public long maxTileLevel = 1;
    public long max2048RealScore = 0;
    public long maxRealScore = 0;
    public long startTime = 0;
    public long playSeconds = 0;
    public long totalPlaySeconds = 0;

    public TileAnimator animator;

    /**
     * True only between a committed move and the next undo, so undo goes back a single step.
     */
    public boolean stateSaved;

    /**
     * Ads start loading at once. startNewGame or resumeGame must still run before move(), because
     * board and animator are created there.
     */
    public Game4rController(Context context, Game4rView gameView) {
        this.context = context;
        this.gameView = gameView;
        defaultWinLevel = 1000;

        initAds(this.context);
    }

    /**
     * Runs from the constructor and again at the end of every startNewGame and resumeGame. Each
     * run builds a fresh InterstitialAd and requests both ads.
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

        // Requests a fresh interstitial each time this listener's c() is called.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                interstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * When a board already exists, the current game is snapshotted and committed before the grid
     * is cleared, so undo() can bring the abandoned game back.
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

        // Stored records are reloaded and compared with the finishing game's values before those
        // are reset, so a game ended by starting over still counts.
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

        // Records store the shown value, not the level; for example, maxTileLevel 9 writes 512 if
        // it meets the stored best.
        if (Math.pow(2, maxTileLevel) >= maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }

        rewarded = false;

        SharedPreferences scoreSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor scoreEditor;
        scoreEditor = scoreSettings.edit();
        // Cleared both in memory and in preferences, so the two stay in step.
        scoreEditor.putBoolean("isRewardedcontinue4r", false);
        scoreEditor.commit();

        score = 0;
        turnCount = 0;
        playTimeBase = 0;
        // Play time restarts from zero, and spawnTileAndUpdate measures elapsed time against
        // startTime.
        startTime = System.currentTimeMillis();

        maxTileLevel = 1;
        // maxTileLevel must be reset before spawning, because spawnTileAndUpdate derives progress
        // and realScore from it.
        addStartTiles();

        gameState = 0;

        gameView.refreshLastTime = true;

        gameView.resyncTime();
        gameView.invalidate();

        initAds(context);
    }

    /**
     * Same as startNewGame, except that score, turnCount and maxTileLevel are kept. Playing time
     * continues from playSeconds, and the cleared board is reseeded by restoreTiles around the
     * best level reached.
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
        scoreEditor.putBoolean("isRewardedcontinue4r", false);
        scoreEditor.commit();

        playTimeBase = playSeconds;
        startTime = System.currentTimeMillis();

        restoreTiles();

        gameState = 0;

        gameView.refreshLastTime = true;

        gameView.resyncTime();
        gameView.invalidate();

        initAds(context);
    }

    /**
     * Reseeds the board with a tile at maxTileLevel plus a bonus tile one or two levels lower,
     * then two random tiles. For example, maxTileLevel 7 with progress 40 gives levels 7 and 5,
     * progress 60 gives 7 and 6, and the bonus never drops below 1.
     */
    private void restoreTiles() {

        if (board.hasAvailableCells()) {
            Tile tile = new Tile(board.randomAvailableCell(), (int) maxTileLevel);

            addTile(tile);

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

        // Each spawn also advances turnCount and recomputes progress and realScore.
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
     * Spawns level 1 with probability 0.9 and level 2 otherwise, and does nothing on a full board.
     */
    private void addRandomTile() {
        if (board.hasAvailableCells()) {
            int value;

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
     * Runs at game start and after every committed move. So turnCount counts spawns rather than
     * swipes, and it is at least 1 by the division below.
     */
    private void spawnTileAndUpdate() {
        addRandomTile();
        turnCount++;
        // The product is truncated to int before the integer division. For example, maxTileLevel 4
        // and turnCount 20 give 16 / 2 * 90 = 720, then 720 / 20 = 36; results are capped at 100.
        progress = (int) ((Math.pow(2, maxTileLevel) / 2) * 90) / turnCount;

        if (progress >= 100)
            progress = 100;

        // The elapsed milliseconds are cast to int and cut to whole seconds before the
        // carried-over base is added, so the first second of a fresh game yields 0.
        playSeconds = (playTimeBase + (int) ((System.currentTimeMillis() - startTime)) / 1000);
        totalPlaySeconds = playSeconds;

        // Guards against dividing turnCount by zero seconds. As a worked case, progress 36, level
        // 4 (16) and 20 turns in 40 seconds give 36 * 16 * 0.5 / 36 = 8.
        if (playSeconds == 0) {
            realScore = 0;
        } else {
            realScore = (int) (progress * Math.pow(2, maxTileLevel) * ((double) turnCount / totalPlaySeconds) / 36);
        }

        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // Level 11 is the normal-play win level, so this keeps the best realScore seen while the
        // top tile is exactly 2048.
        if (Math.pow(2, maxTileLevel) == 2048) {
            if (realScore > max2048RealScore) {
                max2048RealScore = realScore;
                saveMax2048RealScore();

            }
        }

        // This check is strict, whereas the other record checks accept ties and rewrite the same
        // value.
        if (Math.pow(2, maxTileLevel) > maxReach) {
            maxReach = (int) Math.pow(2, maxTileLevel);
            saveMaxReach();
        }
    }

    /**
     * Every insertion is paired with an animation at the tile's own cell.
     */
    private void addTile(Tile tile) {

        board.insertTile(tile);

        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);

    }

    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score digit1", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach digit1", maxReach);
        editor.commit();
    }

    private void saveMax2048RealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_2048 digit1", max2048RealScore);
        editor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore digit1", maxRealScore);
        editor.commit();
    }

    public long getHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score digit1", 0);
    }

    public long getMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach digit1", 0);
    }

    public long getMax2048RealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_2048 digit1", 0);
    }

    public long getMaxRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore digit1", 0);
    }

    /**
     * Clears the previous move's merge markers so that each tile can merge again; the merge test
     * in move() reads getMergedFrom.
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
     * The old cell is emptied before the new one is filled, so a tile whose target equals its
     * start still ends up in place.
     */
    private void moveTile(Tile tile, Position position) {

        Tile[][] field = board.field;

        field[tile.getX()][tile.getY()] = null;
        field[position.getX()][position.getY()] = tile;

        tile.updatePosition(position);
    }

    /**
     * Commits the values captured by takeSnapshot as the undo point. Call it only after
     * takeSnapshot in the same step, or older snapshot values are committed.
     */
    private void saveUndoState() {
        board.saveTiles();
        stateSaved = true;
        undoScore = snapshotScore;
        savedProgress = snapshotProgress;
        savedPlayTime = snapshotPlayTime;
        savedRealScore = snapshotRealScore;
        savedMaxTileLevel = snapshotMaxTileLevel;
        savedTurns = snapshotTurns;
        savedGameState = pendingGameState;
    }

    /**
     * Captures live values before anything changes. board.prepareSaveTiles here pairs with
     * board.saveTiles in saveUndoState.
     */
    private void takeSnapshot() {
        board.prepareSaveTiles();
        snapshotScore = score;
        snapshotRealScore = realScore;
        snapshotMaxTileLevel = maxTileLevel;
        snapshotProgress = progress;
        snapshotPlayTime = totalPlaySeconds;
        snapshotTurns = turnCount;

        pendingGameState = gameState;
    }

    /**
     * Restores one step and clears stateSaved, so a second undo does nothing until another move
     * commits. Restoring gameState also lets a move that ended the game (0 to -1) be taken back.
     */
    public void undo() {
        if (stateSaved) {
            stateSaved = false;

            animator.cancelAnimations();

            board.revertTiles();

            score = undoScore;
            turnCount = savedTurns;
            totalPlaySeconds = savedPlayTime;
            realScore = savedRealScore;
            maxTileLevel = savedMaxTileLevel;
            progress = savedProgress;
            gameState = savedGameState;

            gameView.refreshLastTime = true;
            gameView.invalidate();
        }
    }

    /**
     * True for states 1, 3 and so on; move() is refused while a continue is offered.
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
     * Directions index getDirection (0 up, 1 right, 2 down, 3 left), and any other value throws
     * ArrayIndexOutOfBoundsException. Animations are cancelled before the playability check, so
     * even a refused move stops running ones.
     */
    public void move(int direction) {
        animator.cancelAnimations();

        if (!isPlayable()) {
            return;
        }

        // The snapshot is taken before any tile moves and becomes the undo point only if something
        // moved.
        takeSnapshot();

        Position vector = getDirection(direction);
        // Cells nearest the target edge are visited first, so each tile slides against tiles that
        // have already settled; for example, moving right visits x = 3, 2, 1, 0.
        List<Integer> traversalX = getRowOrder(vector);
        List<Integer> traversalY = getColumnOrder(vector);
        boolean moved = false;

        clearMergeFlags();

        for (int xx : traversalX) {
            for (int yy : traversalY) {
                Position cell = new Position(xx, yy);
                Tile tile = board.getCellContent(cell);

                if (tile != null) {
                    // Index 0 is the farthest free cell along the vector, and index 1 is the first
                    // cell beyond it, which is either occupied or out of bounds.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile tileNext = board.getCellContent(positions[1]);

                    // A tile made by a merge in this move carries mergedFrom, so it is never
                    // merged again in the same move. For example, a row of four level-1 tiles
                    // moved right becomes two level-2 tiles, not one level-3 tile.
                    if (tileNext != null && tileNext.getValue() == tile.getValue() && tileNext.getMergedFrom() == null) {

                        // The merged tile is one level above its parts.
                        Tile newTile = new Tile(positions[1], tile.getValue() + 1);
                        newTile.setMergedFrom(new Tile[]{tile, tileNext});
                        board.insertTile(newTile);
                        board.removeTile(tile);

                        // Moving the consumed tile's position lets the isSamePosition check below
                        // count it as moved.
                        tile.updatePosition(positions[1]);

                        int[] extras = {xx, yy};
                        animator.startAnimation(newTile.getX(), newTile.getY(), 0, 100000000L, 0L, extras);
                        animator.startAnimation(newTile.getX(), newTile.getY(), 1, 100000000L, 100000000L, null);

                        // Adds the square of the new level divided by 10, truncated; for example,
                        // two level-5 tiles make level 6 and add 36 / 10 = 3.
                        score = (int) score + (int) (Math.pow(newTile.getValue(), 2) / 10);

                        highScore = Math.max(score, highScore);

                        // In normal play, reaching level 11 raises gameState from 0 to 1. Once a
                        // continue is offered, no second raise happens in the same move, and after
                        // markWon the threshold is 1000.
                        if (newTile.getValue() >= getWinLevel() && !isContinueOffered()) {
                            gameState = gameState + 1;
                            updateRecords();
                        }

                        if (Math.pow(2, newTile.getValue()) >= maxReach) {
                            maxReach = (int) Math.pow(2, newTile.getValue());
                            saveMaxReach();
                        }

                        if (newTile.getValue() >= maxTileLevel) {
                            maxTileLevel = newTile.getValue();
                        }
                    } else {
                        moveTile(tile, positions[0]);

                        int[] extras = {xx, yy, 0};
                        animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0L, extras);
                    }

                    if (!isSamePosition(cell, tile)) {
                        moved = true;
                    }

                }
            }
        }

        // A swipe that moves nothing commits no undo point and spawns no tile.
        if (moved) {
            saveUndoState();

            spawnTileAndUpdate();

            // Game over is checked only after the new tile lands, because that spawn may fill the
            // last free cell.
            handleNoMoves();
        }

        gameView.resyncTime();
        gameView.invalidate();
    }

    /**
     * Handler() binds to the calling thread's looper, so this must run on a thread that has one,
     * such as the UI thread. The dialog appears 900 ms after game over, and each button acts 600
     * ms after it is pressed.
     */
    private void handleNoMoves() {
        if (!hasMovesLeft() && !isContinueOffered()) {
            gameState = -1;
            updateRecords();

            if (rewardedVideoAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.rewarddialogtitle);
                        builder.setMessage(R.string.rewarddialogmessage);
                        // The dialog is not cancelable, so it closes only through one of its two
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
                // This branch runs when rewardedVideoAd.a() returned false. An interstitial is
                // posted only if interstitialAd.a() is true, and the toast below is shown either
                // way.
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
     * Records accept ties and are written to preferences at once with commit().
     */
    private void updateRecords() {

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

    /**
     * Vectors are (x, y), with x the first index of board.field; up decreases y.
     */
    private Position getDirection(int direction) {

        Position[] map = {new Position(0, -1), new Position(1, 0), new Position(0, 1), new Position(-1, 0)};

        return map[direction];
    }

    private List<Integer> getRowOrder(Position pos) {
        List<Integer> rowOrder = new ArrayList<Integer>();
        for (int i = 0; i < boardRows; i++) {
            rowOrder.add(i);
        }
        if (pos.getX() == 1) {
            Collections.reverse(rowOrder);
        }
        return rowOrder;
    }

    private List<Integer> getColumnOrder(Position pos) {
        List<Integer> colOrder = new ArrayList<Integer>();
        for (int i = 0; i < boardCols; i++) {
            colOrder.add(i);
        }
        if (pos.getY() == 1) {
            Collections.reverse(colOrder);
        }

        return colOrder;
    }

    /**
     * Steps from the start until the next cell is out of bounds or taken. For example, a tile at x
     * = 0 moving right along an empty row yields x = 3 and x = 4.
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
     * Any empty cell means a move exists; on a full board, two equal neighbours are needed.
     */
    private boolean hasMovesLeft() {
        if (board.hasAvailableCells()) {
            return true;
        }

        if (hasMergeableNeighbors()) {
            return true;
        }

        return false;
    }

    /**
     * Checks every tile against its four orthogonal neighbours and stops at the first equal pair.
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

    /**
     * During normal play level 11 (2 to the 11th, 2048) wins; in states 2 and 3 the threshold
     * becomes defaultWinLevel.
     */
    private int getWinLevel() {
        if (!isPlaying()) {
            return defaultWinLevel;
        }
        return 11;
    }

    /**
     * State 2 is even, so the offered continue ends and moves are allowed again. isPlaying turns
     * false, which raises the win threshold.
     */
    public void markWon() {
        gameState = 2;
        gameView.invalidate();
        gameView.refreshLastTime = true;
    }

    public boolean isPlaying() {
        return gameState != 2 && gameState != 3;
    }

    @Override
    public void f() {

    }

    /**
     * Requests a new rewarded ad when rewardedVideoAd.a() returns false at this callback.
     */
    @Override
    public void d() {
        if (!rewardedVideoAd.a()) {
            rewardedVideoAd.loadAd(rewardedAdUnit, new AdRequest.Builder()
                    .build());
        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b() {

    }

    /**
     * The bonus level mirrors restoreTiles: maxTileLevel minus 2 below progress 50, minus 1
     * otherwise, and never below 1. The toast shows both numbers, and the flag is set in memory
     * and in preferences.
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

        rewarded = true;
        SharedPreferences scoreSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor scoreEditor;
        scoreEditor = scoreSettings.edit();
        scoreEditor.putBoolean("isRewardedcontinue4r", true);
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
