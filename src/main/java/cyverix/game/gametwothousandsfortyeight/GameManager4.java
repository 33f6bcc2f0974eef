/*
 * Runs a 5x5 sliding-tile game in which each tile stores an exponent, so merging two equal tiles
 * adds one and maxReach tracks 2 raised to the largest exponent. A swipe enters moveTiles, which
 * snapshots the state and slides and merges tiles starting from the edge they move toward. Only
 * when something moved does it promote the snapshot to the undo backup, spawn a tile (which also
 * recomputes move count, progress, elapsed time and realScore) and check for game over. Records
 * live in the default SharedPreferences under fixed keys and are rewritten whenever a current
 * value meets or passes the stored one. gameState drives play: -1 ends it, any positive odd value
 * blocks moves, and 2 or 3 raise the merge threshold from 11 to 30.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cyverix.puzzle.game2048.R;

public class GameManager4 implements RewardedVideoAdListener {

    /**
     * Ad unit identifiers: this one goes to the interstitial's setAdUnitId, the next one to every
     * rewarded loadAd call.
     */
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";


    /**
     * Static, so every instance shares it; the constructor sets it to 30, and getRewardThreshold
     * returns it while gameState is 2 or 3.
     */
    private static int rewardThreshold;
    /**
     * Set true by onRewarded and false by initializeGame and restartGame, alongside the matching
     * preference flag; public and static so other code can read it without an instance.
     */
    public static boolean rewardEarned;

    private final Context context;
    private final FReverseGameView view;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    private RewardedVideoAd rewardedAd;



    /**
     * Game phase: -1 after handleGameOver, 2 after pauseGame, and incremented when a merge reaches
     * the reward threshold; isInContinueState, isGameOver and isActive each read it differently.
     */
    public int gameState = 0;
    /**
     * backup* fields hold the undo point restored by performUndo; saved* fields hold the candidate
     * taken by snapshotState before each move, copied into backup* by commitSnapshot only after
     * the board changed.
     */
    public int backupGameState = 0;
    private int savedGameState = 0;


    final int boardRows = 5;
    final int boardCols = 5;

    public TileAnimator animator;
    public Board grid = null;

    public long score = 0;
    public long highScore = 0;
    public long backupScore = 0;
    private long savedScore = 0;

    public long pendingValue = 0;
    private long pendingCount = 0;

    public int backupProgress = 0;
    private int savedProgress = 0;

    public long backupRate = 0;
    public int backupMoveCount = 0;

    public long priorElapsedSeconds = 0;
    private long savedRate = 0;

    public int progressPercent = 0;
    public int moveCount = 0;

    /**
     * Largest tile reached, as 2 to the power of an exponent, persisted under its own key; it
     * starts at 1, which is 2^0.
     */
    public long maxReach = 1;

    public long backupElapsed = 0;
    public long savedElapsed = 0;

    public long realScore = 0;
    /**
     * Exponent of the largest tile on the board, raised by merges and reset to 1 by
     * initializeGame; progress, realScore and maxReach all derive from 2^maxExponent.
     */
    public long maxExponent = 1;
    public long backupMaxExponent = 1;
    private long savedMaxExponent = 1;

    public long maxRealScore2048 = 0;
    public long maxRealScore = 0;
    private int savedMoveCount;

    /**
     * True only between a committed move and the next undo, so undo goes back one step at most.
     */
    public boolean hasSnapshot;

    /**
     * Elapsed time is priorElapsedSeconds plus the whole seconds since startTime; restartGame
     * carries the seconds over, initializeGame zeroes them.
     */
    public long startTime = 0;
    public long totalSeconds = 0;
    public long elapsedSeconds = 0;



    /**
     * Ad loading starts as soon as the manager is built; the board itself is not created until
     * initializeGame or restartGame runs.
     */
    public GameManager4(Context context, FReverseGameView view) {
        this.context = context;
        this.view = view;
        rewardThreshold = 30;

        initAds(this.context);
    }

    public void initAds(Context context)
    {
        // This object is registered as the rewarded listener before the load, so it receives the
        // load result and the reward callbacks.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);

        interstitialAd.setAdUnitId(interstitialAdUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The overridden c() requests a fresh interstitial each time the listener invokes it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });
    }

    /**
     * Starts a fresh game. When a board already exists, the finished game is snapshotted and
     * committed before the grid is cleared, so performUndo can bring back its last board and
     * counters.
     */
    public void initializeGame() {
        if (grid == null) {
            grid = new Board(boardRows, boardCols);
        } else {
            snapshotState();
            commitSnapshot();
            grid.clearGrid();
        }
        animator = new TileAnimator(boardRows, boardCols);
        // Records are reloaded and compared against the previous game's values before score is
        // reset below. On the first call, score and realScore are 0 and maxExponent is 1, so with
        // empty preferences the records are written as 0, 0 and 2.
        highScore = loadHighScore();
        maxReach = loadMaxReach();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();

        if(score >= highScore) {
            this.highScore = score;
            saveHighScore();
        }
        if(realScore >= maxRealScore) {
            this.maxRealScore = realScore;
            saveMaxRealScore();
        }
        if(Math.pow(2, maxExponent) >= maxReach) {
            this.maxReach = (int) Math.pow(2, maxExponent);
            saveMaxReach();
        }

        // Clears the reward flag in memory and in preferences, so a reward from the previous game
        // does not carry over.
        rewardEarned = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5freverse", false);
        editor.commit();

        // spawnStartTiles runs spawnTile twice, so a new game starts at moveCount 2. Progress then
        // comes from maxExponent 1: 2 / 2 * 90 = 90, divided by 2 moves gives 45.
        this.score = 0;
        this.moveCount = 0;

        this.priorElapsedSeconds = 0;
        this.startTime = System.currentTimeMillis();
        this.maxExponent = 1;
        spawnStartTiles();
        this.gameState = 0;
        view.redrawAll = true;
        view.updateBoard();
        view.invalidate();
        // initAds builds a new interstitial object on every call and requests ads again for the
        // next round.
        initAds(this.context);
    }

    /**
     * Unlike initializeGame, this keeps score, moveCount, maxExponent and the seconds played so
     * far, and it reseeds the board from maxExponent.
     */
    public void restartGame() {
        // As in initializeGame, the old board is committed as the undo point before it is cleared.
        if (grid == null) {
            grid = new Board(boardRows, boardCols);
        } else {
            snapshotState();
            commitSnapshot();
            grid.clearGrid();
        }
        animator = new TileAnimator(boardRows, boardCols);

        highScore = loadHighScore();
        maxReach = loadMaxReach();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();

        if(score >= highScore) {
            this.highScore = score;
            saveHighScore();
        }
        if(realScore >= maxRealScore) {
            this.maxRealScore = realScore;
            saveMaxRealScore();
        }
        if(Math.pow(2, maxExponent) >= maxReach) {
            this.maxReach = (int) Math.pow(2, maxExponent);
            saveMaxReach();
        }
        rewardEarned = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5freverse", false);
        editor.commit();

        // Carries the seconds already played into the new timer, so elapsed time keeps
        // accumulating across restarts.
        this.priorElapsedSeconds = elapsedSeconds;
        this.startTime = System.currentTimeMillis();
        // Unlike spawnStartTiles, this first places tiles derived from maxExponent and then adds
        // two random ones.
        restoreBoard();

        gameState = 0;
        view.redrawAll = true;
        view.updateBoard();
        view.invalidate();
        initAds(this.context);
    }

    /**
     * Seeds a restarted board with one tile at maxExponent. A second tile goes two steps lower
     * when progress is under 50, or one step lower otherwise, never below exponent 1. Example:
     * maxExponent 11 and progress 40 give tiles 11 and 9. Two normal spawns follow, each updating
     * moveCount and the derived scores.
     */
    private void restoreBoard() {
        if (grid.hasAvailableCells()) {
            int bonusValue = 0;
            addTile(new Tile(grid.randomAvailableCell(), (int) maxExponent));
            if(progressPercent < 50) {
                bonusValue = (int) maxExponent - 2;
                if(bonusValue < 1) bonusValue = 1;
                addTile(new Tile(grid.randomAvailableCell(), bonusValue));

            } else {
                bonusValue = (int) maxExponent - 1;
                if(bonusValue < 1) bonusValue = 1;
                addTile(new Tile(grid.randomAvailableCell(), bonusValue));
            }
        }
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    private void spawnStartTiles() {
        for (int i = 0; i < 2; i++) {
            spawnTile();
        }
    }

    /**
     * Adds one random tile and then recomputes the per-move statistics; it runs once per changed
     * move plus at game start, so moveCount counts spawns rather than swipes.
     */
    private void spawnTile() {

        if (grid.hasAvailableCells()) {
            // Exponent 1 with probability 0.9, otherwise exponent 2.
            int value = Math.random() < 0.9 ? 1 : 2;
            addTile(new Tile(grid.randomAvailableCell(), value));
        }
        moveCount++;
        // Progress grows with the largest tile and shrinks with moves. Example: maxExponent 11
        // gives 2048 / 2 * 90 = 92160, and after 1000 moves integer division gives 92; the cap
        // holds it at 100 when few moves were needed.
        progressPercent = ((int)(((Math.pow(2, maxExponent) / 2)*90)))/moveCount;
        if(progressPercent >= 100) progressPercent = 100;
        // The cast applies to the millisecond difference before the division by 1000, so only
        // whole seconds count.
        totalSeconds = priorElapsedSeconds + (int)(System.currentTimeMillis()-startTime)/1000;
        elapsedSeconds = totalSeconds;
        // This guards the division by elapsedSeconds below when no full second has passed.
        if(totalSeconds == 0) {
            realScore = 0;
        } else {
            // moveCount / elapsedSeconds is a fractional rate of moves per second. Example:
            // progress 92, exponent 11, 1000 moves in 500 s gives 92 * 2048 * 2 / 25 * 1.3 = 19595.
            realScore = (int)(progressPercent*Math.pow(2, maxExponent)*((double) moveCount/elapsedSeconds)/25*1.3);
        }

        // Records are checked after every spawn, so they are persisted during play and not only at
        // game over.
        if(realScore >= maxRealScore) {
            this.maxRealScore = realScore;
            saveMaxRealScore();
        }

        if (this.score >= highScore) {
            highScore = this.score;
            saveHighScore();
        }

        // realScore competes for the separate 2048 record only while the largest tile is exactly
        // 2048, and only if it is strictly greater.
        if(Math.pow(2, maxExponent) ==  2048) {
            if(realScore > maxRealScore2048) {
                this.maxRealScore2048 = realScore;
                saveMaxRealScore2048();
            }
        }

        if(Math.pow(2, maxExponent) > maxReach) {
            this.maxReach = (int) Math.pow(2, maxExponent);
            saveMaxReach();
        }
    }

    /**
     * Every inserted tile also gets an animation of type -1 started at its cell.
     */
    private void addTile(Tile tile) {
        grid.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save commits synchronously. The key must match the one in the matching load method
     * below, or the stored record is lost.
     */
    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score5 freverse", highScore);
        editor.commit();
    }

    private void saveMaxReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach5 freverse", maxReach);
        editor.commit();
    }

    private void saveMaxRealScore2048() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20485 freverse", maxRealScore2048);
        editor.commit();
    }

    private void saveMaxRealScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore5 freverse", maxRealScore);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored yet.
     */
    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score5 freverse", 0);
    }

    public long loadMaxReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach5 freverse", 0);
    }

    public long loadMaxRealScore2048() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20485 freverse", 0);
    }

    public long loadMaxRealScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore5 freverse", 0);
    }


    // Movement logic

    private void clearMergeMarks() {
        // Clears mergedFrom on every occupied cell so that last move's merges do not block merging
        // now; within one move, a non-null mergedFrom is what stops a tile from merging twice.
        for (Tile[] row : grid.field) {
            for (Tile tile : row) {
                if (grid.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Both the grid array and the tile's own coordinates are updated, so grid lookups and the
     * tile's getX and getY stay in step.
     */
    private void moveTile(Tile tile, Position newPos) {
        grid.field[tile.getX()][tile.getY()] = null;
        grid.field[newPos.getX()][newPos.getY()] = tile;
        tile.updatePosition(newPos);
    }

    private void cancelAnimations() {
        animator.cancelAnimations();
    }



    /**
     * Promotes the saved* candidate from snapshotState to the backup* undo point and tells the
     * grid to keep its prepared tiles; it relies on snapshotState having run first.
     */
    private void commitSnapshot() {
        grid.saveTiles();
        hasSnapshot = true;
        backupScore = savedScore;
        backupProgress = savedProgress;
        backupElapsed = savedElapsed;
        backupRate = savedRate;
        backupMoveCount = savedMoveCount;
        backupGameState = savedGameState;
        backupMaxExponent = savedMaxExponent;
    }

    /**
     * Must run before the board changes. It captures the grid via prepareSaveTiles and copies the
     * live counters without touching the undo point yet.
     */
    private void snapshotState() {
        grid.prepareSaveTiles();
        savedScore = score;
        savedRate = realScore;
        savedProgress = progressPercent;
        savedElapsed = elapsedSeconds;
        savedMoveCount = moveCount;
        savedGameState = gameState;
        savedMaxExponent = maxExponent;
    }

    /**
     * Restores the last committed snapshot once. highScore and the stored records are not rolled
     * back, and the next spawnTile recomputes elapsedSeconds from the clock.
     */
    public void performUndo() {
        if (hasSnapshot) {
            hasSnapshot = false;
            cancelAnimations();
            grid.revertTiles();
            score = backupScore;
            moveCount = backupMoveCount;
            elapsedSeconds = backupElapsed;
            realScore = backupRate;
            progressPercent = backupProgress;
            gameState = backupGameState;
            maxExponent = backupMaxExponent;
            view.redrawAll = true;
            view.invalidate();
        }
    }



    /**
     * Positive odd values only. For example, a threshold merge moves 0 to 1, and moveTiles then
     * refuses input until gameState changes.
     */
    public boolean isInContinueState() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean isPlayable() {
        return !isInContinueState() && !isGameOver();
    }

    /**
     * Handles one swipe; direction indexes getDirection, so it must be 0 to 3.
     */
    public void moveTiles(int direction) {
        cancelAnimations();

        // Animations are cancelled before this check, so even a rejected swipe stops running
        // animations.
        if (!isPlayable()) return;

        // A snapshot is taken on every accepted swipe, but only the commit after a change replaces
        // the undo point, so a swipe that moves nothing keeps the earlier undo state.
        snapshotState();
        Position movement = getDirection(direction);
        List<Integer> rowIndices = getRowIndices(movement);
        List<Integer> colIndices = getColumnIndices(movement);

        boolean changed = false;
        clearMergeMarks();

        // Traversal starts at the edge the tiles move toward, so each tile slides after the ones
        // ahead of it have settled. Example: moving with x = +1 visits rows 4, 3, 2, 1, 0.
        for (int i : rowIndices) {
            for (int j : colIndices) {
                Position pos = new Position(i, j);
                Tile currentTile = grid.getCellContent(pos);

                if (currentTile != null) {
                    // result[0] is the last empty cell on the path, and result[1] is the first
                    // blocked cell, either off the board or occupied.
                    Position[] result = findFarthestPosition(pos, movement);
                    Tile nextTile = grid.getCellContent(result[1]);

                    // A tile merges only into an equal tile not created by a merge in this move.
                    // Exponents 1, 1, 2 swiped left therefore become 2, 2 rather than 3.
                    if (nextTile != null && nextTile.getValue() == currentTile.getValue() && nextTile.getMergedFrom() == null) {
                        Tile merged = new Tile(result[1], currentTile.getValue() + 1);
                        merged.setMergedFrom(new Tile[]{currentTile, nextTile});

                        grid.insertTile(merged);
                        grid.removeTile(currentTile);
                        // Giving the old tile the merge cell's coordinates lets isSamePosition
                        // below see that it moved.
                        currentTile.updatePosition(result[1]);

                        int[] extras = {i, j};
                        animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000L, 0, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null);

                        // Score grows by the square of the new exponent divided by 10, truncated:
                        // a merge to exponent 5 adds 25 / 10 = 2, one to 11 adds 121 / 10 = 12.
                        score = (int)score + (int)(Math.pow(merged.getValue(), 2) / 10);
                        highScore = Math.max(score, highScore);

                        // Reaching the threshold (11, or 30 while gameState is 2 or 3) advances
                        // gameState to an odd value. After that, the continue-state check blocks a
                        // second increment in the same move.
                        if (merged.getValue() >= getRewardThreshold() && !isInContinueState()) {
                            gameState++;
                            updateScores();
                        }


                        if (Math.pow(2, merged.getValue()) >= maxReach) {
                            maxReach = (int) Math.pow(2, merged.getValue());
                            saveMaxReach();
                        }
                        if (merged.getValue() >= maxExponent) {
                            maxExponent = merged.getValue();
                        }
                    } else {

                        moveTile(currentTile, result[0]);
                        int[] extras = {i, j, 0};

                        animator.startAnimation(result[0].getX(), result[0].getY(), 0, 100000000L, 0, extras);

                    }

                    // currentTile now sits at its slide target or the merge cell, so comparing it
                    // with the start cell detects any movement.
                    if (!isSamePosition(pos, currentTile)) {
                        changed = true;
                    }
                }
            }
        }

        // Only a board change spawns a tile and checks for game over; a blocked swipe just
        // redraws.
        if (changed) {
            commitSnapshot();
            spawnTile();
            handleGameOver();
        }

        view.updateBoard();
        view.invalidate();
    }

    private void handleGameOver() {
        // hasMovesLeft returns true while an empty cell or an equal neighbour pair exists, so this
        // branch runs only when no move is left and the game is not in a continue state.
        if (!hasMovesLeft() && !isInContinueState()) {
            gameState = -1;
            updateScores();


            // The delayed steps are posted through a Handler tied to the calling thread's Looper,
            // so this has to run on a thread that has one, such as the UI thread. If a rewarded
            // video is ready, a non-cancelable dialog appears after 900 ms. No then shows an
            // interstitial and Yes the rewarded video, each after a further 600 ms.
            if (rewardedAd.isLoaded()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        
                        AlertDialog.Builder builderConfirmation = new AlertDialog.Builder(context);

                        builderConfirmation.setTitle(R.string.rewarddialogtitle);
                        builderConfirmation.setMessage(R.string.rewarddialogmessage);


                        builderConfirmation.setCancelable(false);
                        builderConfirmation.setNegativeButton(
                                R.string.rewarddialogno,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                showInterstitialAd();
                                            }
                                        }, 600);

                                    }
                                });

                        builderConfirmation.setPositiveButton(
                                R.string.rewarddialogyes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                showRewardedAd();
                                            }
                                        }, 600);

                                    }
                                });


                        builderConfirmation.show();
                    }
                }, 900);


            }   else {
                // Without a rewarded video, the toast appears at once, and the interstitial
                // runnable is posted for 900 ms later depending on interstitialAd.a().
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
     * Reached only from the delayed runnables posted in handleGameOver.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.show();
        }  else {

                if (interstitialAd.a() ) {

                    interstitialAd.show();

            }
        }
    }

    /**
     * Reached only from the Yes button of the game-over dialog.
     */
    private void showRewardedAd() {
        if (!rewardedAd.isLoaded()) {

            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedAd.b();
        }  else {

            if (rewardedAd.isLoaded() ) {

                rewardedAd.b();

            }
        }
    }



    /**
     * Runs when gameState turns to game over or advances at a threshold merge. It starts an
     * animation with cell -1, -1, then persists each record the current values meet or beat.
     */
    private void updateScores() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (realScore >= maxRealScore) {
            maxRealScore = realScore;
            saveMaxRealScore();
        }
        if (Math.pow(2, maxExponent) >= maxReach)
        {
            maxReach = (int) Math.pow(2, maxExponent);
            saveMaxReach();
        }
    }

    /**
     * Index 0 steps y by -1, 1 steps x by +1, 2 steps y by +1 and 3 steps x by -1; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int direction) {
        // Unit offsets, indexed by the swipe direction
        Position[] directions = {
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0)
        };
        return directions[direction];
    }

    /**
     * Only a +1 step reverses the order. For -1 or 0, rows stay ascending, which already visits
     * the -1 edge first.
     */
    private List<Integer> getRowIndices(Position movement) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < boardRows; i++) rows.add(i);
        if (movement.getX() == 1) Collections.reverse(rows);
        return rows;
    }

    private List<Integer> getColumnIndices(Position movement) {
        List<Integer> cols = new ArrayList<>();
        for (int i = 0; i < boardCols; i++) cols.add(i);
        if (movement.getY() == 1) Collections.reverse(cols);
        return cols;
    }

    /**
     * Steps on while the next cell is in bounds and available. The first blocked cell is returned
     * too, so the caller can test it for a merge. Example: from column 3 with y step -1 on an
     * empty row, farthest is column 0 and next is column -1.
     */
    private Position[] findFarthestPosition(Position startPosition, Position movement) {
        Position farthest = new Position(startPosition.getX(), startPosition.getY());
        Position next;

        while (true) {
            next = new Position(farthest.getX() + movement.getX(), farthest.getY() + movement.getY());
            if (!grid.isCellWithinBounds(next) || !grid.isCellAvailable(next)) {
                break;
            }
            farthest = next;
        }

        return new Position[]{farthest, next};
    }

    /**
     * Game over needs both a full board and no pair of equal orthogonal neighbours.
     */
    private boolean hasMovesLeft() {
        return grid.hasAvailableCells() || hasMergeablePair();
    }

    /**
     * Each adjacent pair is seen from both sides, and the first equal pair found returns true at
     * once.
     */
    private boolean hasMergeablePair() {
        for (int i = 0; i < boardRows; i++) {
            for (int j = 0; j < boardCols; j++) {
                Tile tile = grid.getCellContent(new Position(i, j));
                if (tile == null) continue;

                for (int dir = 0; dir < 4; dir++) {
                    Position movement = getDirection(dir);
                    Position adjacentPos = new Position(movement.getX() + i, movement.getY() + j);
                    Tile adjacentTile = grid.getCellContent(adjacentPos);
                    if (adjacentTile != null && adjacentTile.getValue() == tile.getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSamePosition(Position first, Position second) {
        return first.getX() == second.getX() && first.getY() == second.getY();
    }

    /**
     * Returns 11, the exponent of a 2048 tile, while the game is active, and the constructor's
     * value of 30 when gameState is 2 or 3.
     */
    private int getRewardThreshold() {
        if (!isActive()) {
            return rewardThreshold;
        }
        return 11;
    }

    /**
     * gameState 2 still allows moves but raises the threshold through isActive; the next threshold
     * merge makes it 3, which is a continue state.
     */
    public void pauseGame() {
        gameState = 2;
        view.invalidate();
        view.redrawAll = true;
    }

    public boolean isActive() {
        return gameState != 2 && gameState != 3;
    }



    /**
     * Requests a new rewarded video when none is loaded, so a later game over can offer one.
     */
    @Override
    public void d() {

        if (!rewardedAd.isLoaded()) {

            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }

    }

    /**
     * Computes the same bonus exponent as restoreBoard from progressPercent and maxExponent. It
     * shows both values in a toast through FReverseGameView.fibonacci and records the reward in
     * the static flag and in preferences.
     */
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem)
    {
        int bonusValue = 0;
        if(progressPercent < 50) {
            bonusValue = (int)(maxExponent - 2);
            if(bonusValue < 1) bonusValue = 1;
        } else {
            bonusValue = (int)(maxExponent - 1);
            if(bonusValue < 1) bonusValue = 1;
        }
        Toast.makeText(context, "Reward number " + FReverseGameView.fibonacci(30 - (int) maxExponent) + " and " + FReverseGameView.fibonacci(30 - bonusValue), Toast.LENGTH_LONG).show();

        rewardEarned = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue5freverse", true);
        editor.commit();
    }
    /**
     * A failed rewarded load shows the same toast as the game-over path without a video.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i){
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    public void a() {
    }

    public void b() {

    }

    public void c() {

    }


    public void e() {

    }

    public void f() {

    }

}
