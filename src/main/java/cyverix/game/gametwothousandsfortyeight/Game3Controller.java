/*
 * Runs the game logic for a 3x3 sliding-tile board and feeds the Game3View that draws it. slide()
 * moves and merges tiles on the Board, queues TileAnimator animations for the view to replay,
 * updates score, progress and efficiency, spawns a tile and then checks for a dead board. Undo
 * works in two stages: a snapshot is taken at the start of every slide but is committed to the
 * undo fields only when something actually moved. Records are kept in default SharedPreferences
 * under keys ending in 3. The constructor and every restart or continue build a fresh interstitial
 * and rewarded ad.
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
 * Game rules, records and rewarded-ad continue for the 3x3 2048 board (tile values 2, 4, 8 ...).
 */
public class Game3Controller implements RewardedVideoAdListener {

    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedAd;
    private String interstitialAdUnitId = "INTERSTITIAL_AD_UNIT_ID";
    private String rewardedAdUnitId = "REWARDED_AD_UNIT_ID";

    public TileAnimator animator;
    public boolean hasSnapshot;

    /**
     * State code. 0 is normal play and -1 is game over. An odd positive value means a threshold
     * tile was just merged and input is blocked. 2 is set by setWonState. 2 and 3 both count as
     * not in play, which raises the threshold so a further pause happens only at noReachLimit.
     */
    public int gameState = 0;
    /**
     * The undo* fields hold the committed undo point that undo() restores. The snapshot* fields
     * hold the state captured at the start of the current slide, and restoreSnapshot copies them
     * into the undo* fields.
     */
    public int undoState = 0;
    private int snapshotState = 0;
    private int snapshotMoveCount;

    /**
     * Static, yet assigned by every constructor call. It is 2^30, the merge threshold used once
     * the game is no longer in play.
     */
    private static int noReachLimit;
    /**
     * Set by onRewarded and cleared on restart or continue. The same value is mirrored in the
     * "isRewardedcontinue3" preference.
     */
    public static boolean rewardContinued;

    private final Context context;
    private final Game3View gameView;

    final int rowCount, columnCount;

    public Board board = null;

    public long score = 0;
    public long highScore = 0;
    public long undoScore = 0;
    private long snapshotScore = 0;
    public long spareScore = 0;
    private long snapshotSpareScore = 0;

    public int undoProgress = 0;
    private int snapshotProgress = 0;
    public long undoEfficiency = 0;
    public int undoMoveCount = 0;
    public long pausedSeconds = 0;
    private long snapshotEfficiency = 0;
    public long undoMaxTile = 2;
    private long snapshotMaxTile = 2;
    public int progress = 0;
    public int moveCount = 0;
    public long bestMaxTile = 2;
    public long undoPlaySeconds = 0;
    public long snapshotPlaySeconds = 0;
    public long efficiencyScore = 0;

    public long maxTile = 2;
    public long bestEfficiency2048 = 0;

    public long bestEfficiency = 0;
    public long startTime = 0;
    public long totalPlaySeconds = 0;
    public long playSeconds = 0;

    /**
     * The board size is fixed at 3. The board itself is created lazily by restartGame or
     * continueGame, so the view must call one of them before any slide.
     */
    public Game3Controller(Context context, Game3View gameView) {
        final int size=3;
        rowCount = size;
        columnCount = size;
        this.context = context;
        this.gameView = gameView;
        this.noReachLimit = (int) Math.pow(2d, 30d);

        loadAds(context);
    }

    /**
     * Creates new ad objects on each call and starts loading both of them. The rewarded ad reports
     * back to this controller. The overridden c() on the interstitial listener requests another
     * interstitial.
     */
    public void loadAds(Context context){
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {

                AdRequest newAdRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(newAdRequest);
            }
        });
    }

    /**
     * Starts a new game. Records are saved first, then score, move count and timing are reset.
     */
    public void restartGame() {

        // On a restart the current game is snapshotted and committed before the grid is cleared.
        // Undo right after a restart therefore brings back the previous game's board.
        if (board == null) {
            board = new Board(rowCount, columnCount);
        } else {
            takeSnapshot();
            restoreSnapshot();
            board.clearGrid();
        }
        animator = new TileAnimator(rowCount, columnCount);

        highScore = loadHighScore();
        bestMaxTile = loadBestReach();
        bestEfficiency = loadBestEfficiency();
        bestEfficiency2048 = loadBest2048Efficiency();

        // Saves records from the game being discarded before its values are zeroed below.
        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (efficiencyScore >= bestEfficiency) {
            bestEfficiency = efficiencyScore;
            saveBestEfficiency();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveBestReach();
        }
        // Clears the reward flag in memory and in preferences, so a reward earned in an earlier
        // round does not carry over.
        rewardContinued = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3",false);
        editor.commit();

        score = 0;
        moveCount = 0;
        pausedSeconds = 0;
        startTime = System.currentTimeMillis();
        maxTile = 2;

        // Each spawn increments moveCount, so a fresh game shows 2 moves and its progress is
        // computed from that.
        spawnInitialTiles();

        gameState = 0;
        gameView.needsRedraw = true;


        gameView.prepareRedraw();
        gameView.invalidate();


        loadAds(context);
    }

    /**
     * Like restartGame, except that score, moveCount and maxTile are kept. The board is then
     * refilled with tiles derived from maxTile.
     */
    public void continueGame() {

        if (board == null) {
            board = new Board(rowCount, columnCount);
        } else {
            takeSnapshot();
            restoreSnapshot();
            board.clearGrid();
        }
        animator = new TileAnimator(rowCount, columnCount);

        highScore = loadHighScore();
        bestMaxTile = loadBestReach();
        bestEfficiency = loadBestEfficiency();
        bestEfficiency2048 = loadBest2048Efficiency();

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }
        if (efficiencyScore >= bestEfficiency) {
            bestEfficiency = efficiencyScore;
            saveBestEfficiency();
        }
        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveBestReach();
        }
        rewardContinued = false;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3",false);
        editor.commit();

        // Carries the elapsed play time forward, so the timer keeps counting from where it stopped
        // instead of restarting at zero.
        pausedSeconds = totalPlaySeconds;
        startTime = System.currentTimeMillis();

        spawnContinueTiles();

        gameState = 0;
        gameView.needsRedraw = true;

        gameView.prepareRedraw();

        gameView.invalidate();
        loadAds(context);

    }


    /**
     * Seeds the cleared board with a tile equal to maxTile and a bonus tile, then two ordinary
     * spawns. The bonus is maxTile/4 when progress is below 50, otherwise maxTile/2, and never
     * less than 2. For example, maxTile 512 with progress 40 gives 128, and maxTile 4 gives 1,
     * which is raised to 2.
     */
    private void spawnContinueTiles() {
        if (board.hasAvailableCells()) {
            addTile(new Tile(board.randomAvailableCell(), (int) maxTile));

            if(progress<50){
                int bonusValue= (int) maxTile/4;
                if(bonusValue<2){
                    bonusValue=2;
                }
                addTile(new Tile(board.randomAvailableCell(), bonusValue));
            }else{
                int bonusValue= (int) maxTile/2;
                if(bonusValue<2){
                    bonusValue=2;
                }
                addTile(new Tile(board.randomAvailableCell(),bonusValue));
            }
        }
        for (int i = 0; i < 2; i++) {
            spawnRandomTile();
        }
    }

    private void spawnInitialTiles() {
        for (int i = 0; i < 2; i++) {
            spawnRandomTile();
        }
    }

    /**
     * Places a 2 (90% of the time) or a 4 in a random free cell. It then recomputes every
     * statistic and saves any new record. It runs once per successful move and for each setup
     * tile.
     */
    private void spawnRandomTile() {
        if (board.hasAvailableCells()) {
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = new Tile(board.randomAvailableCell(), value);
            addTile(tile);
        }

        moveCount++;
        // Integer arithmetic. With maxTile 2 and moveCount 1 this gives (1*90)/1 = 90. With
        // maxTile 8 and moveCount 3 it gives 360/3 = 120, which is capped at 100 below.
        progress = (int) (maxTile / 2 * 90) / moveCount;

        if (progress >= 100) {
            progress = 100;
        }

        totalPlaySeconds = pausedSeconds + (int) (System.currentTimeMillis() - startTime) / 1000;
        playSeconds = totalPlaySeconds;
        // Skips the efficiency formula while no whole second has passed, so it never divides by
        // zero seconds.
        if (totalPlaySeconds == 0) {
            efficiencyScore = 0;
        } else {
            // progress times maxTile times moves per second, divided by the 9 cells. For example,
            // progress 100, maxTile 256, 100 moves in 50 s gives 100*256*2/9 = 5688.
            efficiencyScore = (int) ((progress * maxTile * ((double) moveCount / playSeconds)) / (rowCount * columnCount));
        }

        if (efficiencyScore >= bestEfficiency) {
            bestEfficiency = efficiencyScore;
            saveBestEfficiency();
        }

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        // The 2048 efficiency record is only updated while the largest tile is exactly 2048.
        if (maxTile == 2048) {
            if (efficiencyScore > bestEfficiency2048) {
                bestEfficiency2048 = efficiencyScore;
                saveBest2048Efficiency();
            }
        }

        if (maxTile > bestMaxTile) {
            bestMaxTile = maxTile;
            saveBestReach();
        }

    }

    /**
     * Type -1 is the spawn animation. Game3View scales that tile up from the cell centre while it
     * runs.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000, 100000000, null);
    }

    private void saveHighScore() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score3", highScore);
        editor.commit();
    }

    private void saveBestReach() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach3", bestMaxTile);
        editor.commit();
    }

    private void saveBest2048Efficiency() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20483", bestEfficiency2048);
        editor.commit();
    }

    private void saveBestEfficiency() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore3", bestEfficiency);
        editor.commit();
    }

    public long loadHighScore() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score3", 0);
    }

    public long loadBestReach() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach3", 0);
    }

    public long loadBest2048Efficiency() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20483", 0);
    }

    public long loadBestEfficiency() {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore3", 0);
    }

    /**
     * Clears every tile's merge marker so that tiles merged in the previous slide can merge again
     * in this one.
     */
    private void clearMergedTiles() {
        for (Tile[] row : board.field) {
            for (Tile tile : row) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Moves the tile in the grid array and updates the tile's own coordinates. Both must change
     * together, or getCellContent and the tile would disagree about where it is.
     */
    private void moveTile(Tile tile, Position position) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }

    /**
     * Commits the state captured by takeSnapshot as the undo point and enables undo. It must
     * follow takeSnapshot, otherwise it copies stale values.
     */
    private void restoreSnapshot() {
        board.saveTiles();
        hasSnapshot = true;
        undoScore = snapshotScore;
        undoProgress = snapshotProgress;
        undoPlaySeconds = snapshotPlaySeconds;
        undoEfficiency = snapshotEfficiency;
        undoMaxTile = snapshotMaxTile;
        undoMoveCount = snapshotMoveCount;
        undoState = snapshotState;
    }

    /**
     * Captures the tiles and statistics before a slide. The capture only becomes the undo point if
     * restoreSnapshot is called afterwards.
     */
    private void takeSnapshot() {
        board.prepareSaveTiles();
        snapshotScore = score;
        snapshotEfficiency = efficiencyScore;
        snapshotMaxTile = maxTile;
        snapshotProgress = progress;
        snapshotPlaySeconds = playSeconds;
        snapshotMoveCount = moveCount;
        snapshotState = gameState;
    }

    /**
     * Only one step can be undone: hasSnapshot is cleared, so a second call does nothing until
     * another move commits a snapshot. The stored records and the high score are not rolled back.
     */
    public void undo() {
        if (hasSnapshot) {
            hasSnapshot = false;
            animator.cancelAnimations();
            board.revertTiles();
            score = undoScore;
            moveCount = undoMoveCount;
            playSeconds = undoPlaySeconds;
            efficiencyScore = undoEfficiency;
            maxTile = undoMaxTile;
            progress = undoProgress;
            gameState = undoState;
            gameView.needsRedraw = true;

            gameView.invalidate();
        }
    }

    /**
     * True for the odd state codes that follow reaching the merge threshold. While it is true,
     * canMove is false and slides are ignored.
     */
    public boolean isAwaitingReward() {
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean canMove() {
        return !isAwaitingReward() && !isGameOver();
    }


    /**
     * Handles one swipe, where direction indexes directionVector (0 up, 1 right, 2 down, 3 left).
     * Any other value throws an ArrayIndexOutOfBoundsException.
     */
    public void slide(int direction) {
        animator.cancelAnimations();
        if (!canMove()) return;
        // Captures the state before any tile moves, so the undo point reflects the board the
        // player saw.
        takeSnapshot();

        Position directionVector = directionVector(direction);
        // Walks the board starting from the edge the tiles move toward, so each tile slides
        // against neighbours that have already settled.
        List<Integer> traversalX = rowTraversalOrder(directionVector);
        List<Integer> traversalY = columnTraversalOrder(directionVector);
        boolean moved = false;
        clearMergedTiles();

        for (int x : traversalX) {
            for (int y : traversalY) {
                Position cell = new Position(x, y);
                Tile tile = board.getCellContent(cell);
                if (tile == null) continue;

                // positions[0] is the last free cell in the move direction, and positions[1] is
                // the first cell that is blocked or out of bounds.
                Position[] positions = findFarthestCells(cell, directionVector);
                Tile next = board.getCellContent(positions[1]);

                // The merge marker check stops a tile merging twice in one slide. With row 4,2,2
                // moving right, the two 2s make a 4 at the right edge. The left 4 then stops
                // beside it, giving _,4,4 rather than _,_,8.
                if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                    Tile merged = new Tile(positions[1], tile.getValue() * 2);
                    merged.setMergedFrom(new Tile[]{tile, next});

                    board.insertTile(merged);
                    board.removeTile(tile);
                    // The old tile's position is updated only so that isSamePosition below sees
                    // that it moved. It is no longer in the grid.
                    tile.updatePosition(positions[1]);

                    int[] extras = {x, y};
                    // Each merge queues a slide-in from the old cell (type 0, extras = source x,y)
                    // and a pop (type 1). The view uses the presence of two animations to draw the
                    // sliding tile at half value.
                    animator.startAnimation(merged.getX(), merged.getY(), 0, 100000000, 0, extras);
                    animator.startAnimation(merged.getX(), merged.getY(), 1, 100000000, 100000000, null);

                    // Adds a tenth of the merged value with integer division. A merge into 8 adds
                    // 0, into 16 adds 1, and into 2048 adds 204.
                    score = (int) score + merged.getValue() / 10;
                    highScore = Math.max(score, highScore);

                    // The first merge that reaches the threshold (2048 while in play) moves the
                    // state from 0 to 1. That blocks further slides and starts the overlay fade
                    // through refreshBestScores.
                    if (merged.getValue() >= rewardThreshold() && !isAwaitingReward()) {
                        gameState++;
                        refreshBestScores();
                    }
                    if (merged.getValue() >= bestMaxTile) {
                        bestMaxTile = merged.getValue();
                        saveBestReach();
                    }
                    if (merged.getValue() >= maxTile) {
                        maxTile = merged.getValue();
                    }
                } else {
                    moveTile(tile, positions[0]);
                    int[] extras = {x, y, 0};
                    animator.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000, 0, extras);
                }

                // Tile is passed as a Position, so a tile that merged or slid away from its scan
                // cell marks the board as changed.
                if (!isSamePosition(cell, tile)) {
                    moved = true;
                }
            }
        }

        // A slide that changes nothing commits no undo point, spawns no tile and does not count as
        // a move.
        if (moved) {
            restoreSnapshot();
            spawnRandomTile();
            offerReward();
        }
        gameView.prepareRedraw();
        gameView.invalidate();
    }

    /**
     * When the board has no moves left, sets game over, saves records and offers ads.
     */
    private void offerReward() {

        if (!movesAvailable() && !isAwaitingReward()) {
            gameState = -1;
            refreshBestScores();

            // When rewardedAd.a() is true, a non-cancelable dialog appears after 900 ms. "Yes"
            // leads to the rewarded ad and "No" leads to the interstitial, each after another 600
            // ms.
            if (rewardedAd.a()) {
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.rewarddialogtitle);
                                builder.setMessage(R.string.rewarddialogmessage);
                                builder.setCancelable(false);

                                builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
                                                    public void run() {

                                                        showInterstitialAd();
                                                    }

                                                }, 600);
                                    }
                                });

                                builder.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        new android.os.Handler().postDelayed(
                                                new Runnable() {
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
                // Otherwise the interstitial is shown after 900 ms when interstitialAd.a() is
                // true, and a failure toast is shown either way.
                if (interstitialAd.a()) {

                    new android.os.Handler().postDelayed(
                            new Runnable() {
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
     * Always ends by calling interstitialAd.b(). When a() is false, a new load request is issued
     * just before that call.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest newAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(newAdRequest);

            interstitialAd.b();
        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }


    }

    /**
     * Follows the same pattern as showInterstitialAd, using the rewarded ad and its unit id.
     */
    private void showRewardedAd() {
        if (!rewardedAd.a()) {

            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

            rewardedAd.b();
        } else if (rewardedAd.a()) {
            rewardedAd.b();
        }


    }


    /**
     * Starts the board-wide fade and saves any new high score, efficiency or best tile. It is
     * called whenever the state leaves normal play.
     */
    private void refreshBestScores() {

        // A global animation of type 0 at (-1,-1). Game3View.drawStateOverlay uses its progress as
        // the overlay alpha, so the overlay fades in.
        animator.startAnimation(-1, -1, 0, 500000000, 200000000, null);

        if (score >= highScore) {
            highScore = score;
            saveHighScore();
        }

        if (efficiencyScore >= bestEfficiency) {
            bestEfficiency = efficiencyScore;
            saveBestEfficiency();
        }

        if (maxTile >= bestMaxTile) {
            bestMaxTile = maxTile;
            saveBestReach();
        }
    }

    private Position directionVector(int direction) {
        final Position[] MAP = {
                new Position(0, -1), // up
                new Position(1, 0),  // right
                new Position(0, 1),  // down
                new Position(-1, 0)  // left
        };
        return MAP[direction];
    }

    private List<Integer> rowTraversalOrder(Position v) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            rows.add(i);
        }
        if (v.getX() == 1) {
            Collections.reverse(rows);
        }
        return rows;
    }

    private List<Integer> columnTraversalOrder(Position v) {
        List<Integer> columns = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            columns.add(i);
        }
        if (v.getY() == 1) {
            Collections.reverse(columns);
        }
        return columns;
    }

    /**
     * Steps from a cell in direction v until the next cell is off the board or occupied. For
     * example, from (0,0) moving right on an empty row it visits (1,0) and (2,0), then stops at
     * (3,0), returning {(2,0), (3,0)}.
     */
    private Position[] findFarthestCells(Position cell, Position v) {
        Position previous;
        cell = new Position(cell.getX(), cell.getY());

        do {
            previous = cell;
            cell = new Position(previous.getX() + v.getX(),
                    previous.getY() + v.getY());
        } while (board.isCellWithinBounds(cell) && board.isCellAvailable(cell));

        return new Position[]{previous, cell};
    }

    /**
     * A board is dead only when it is full and no two orthogonal neighbours share a value.
     */
    private boolean movesAvailable() {
        return board.hasAvailableCells() || hasAdjacentEqualTiles();
    }

    private boolean hasAdjacentEqualTiles() {

        for (int x = 0; x < rowCount; x++) {
            for (int y = 0; y < columnCount; y++) {
                Tile tile = board.getCellContent(new Position(x, y));

                if (tile == null) continue;

                for (int direction = 0; direction < 4; direction++) {
                    Position vector = directionVector(direction);

                    Position cell = new Position(vector.getX() + x, vector.getY() + y);
                    Tile adjacent = board.getCellContent(cell);
                    if (adjacent != null && adjacent.getValue() == tile.getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSamePosition(Position left, Position right) {
        return left.getX() == right.getX() && left.getY() == right.getY();
    }

    /**
     * While in play, merging 2048 triggers the pause. After setWonState, only a tile of 2^30 would
     * trigger it again.
     */
    private int rewardThreshold() {
        if (!isInPlay()) {
            return noReachLimit;
        } else {
            return 2048;
        }
    }

    /**
     * Marks the game as won and continuing, which makes isInPlay false. The next threshold becomes
     * noReachLimit and the view draws the endless-mode text.
     */
    public void setWonState() {
        gameState = 2;
        gameView.invalidate();
        gameView.needsRedraw = true;
    }

    public boolean isInPlay() {
        return (gameState != 2) && (gameState != 3);
    }

    /**
     * When rewardedAd.a() is false, requests another rewarded ad.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());

        }
    }


    @Override
    public void c() {

    }

    @Override
    public void b() {

    }

    /**
     * Computes the same bonus value as spawnContinueTiles, but only to show it in a toast. The
     * actual board change happens in continueGame.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;

            if(progress<50){
                bonusValue= (int) maxTile/4;
                if(bonusValue<2){
                    bonusValue=2;
                }
            }else{
                bonusValue= (int) maxTile/2;
                if(bonusValue<2){
                    bonusValue=2;
                }
            }

        Toast.makeText(context, "Reward number "+ maxTile+ " and "+bonusValue, Toast.LENGTH_LONG).show();

        // Records that the reward was earned, both in the static flag and in preferences.
        // restartGame and continueGame clear both.
        rewardContinued=true;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue3",true);
        editor.commit();

    }

    @Override
    public void f() {

    }


    /**
     * Tells the player that the rewarded video could not be loaded. No retry is made here.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
    }

    @Override
    public void e() {

    }

    @Override
    public void a() {

    }
}
