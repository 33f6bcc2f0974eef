/*
 * Runs a 9x9 sliding-tile game and holds its board, animations, score statistics and the ad flow
 * that can continue a lost game. newGame or continueGame must run first, because they create the
 * board and the animator. move then snapshots the values, slides and merges the tiles, and, only
 * if something moved, commits the snapshot for undo, adds a tile in nextTurn and checks for game
 * over. nextTurn recomputes moves, progress, elapsed seconds and rate, and writes any new best
 * into the default SharedPreferences. The int state field is shared by move, undo, the ad dialog
 * and getTargetTile, and controls whether moves are accepted.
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

public class GameManager6  implements RewardedVideoAdListener   {

    /**
     * Static, so every instance shares it. onRewarded sets it to true, and newGame and
     * continueGame set it back to false; each time it is mirrored to the preference
     * "isRewardedcontinue9".
     */
    public static boolean continued = false;
    private InterstitialAd interstitialAd;
    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private RewardedVideoAd rewardedAd;
    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * As set in this class: 0 after a new or continued game, -1 when no move remains, 2 from
     * showRewardedAdState, and plus one when a merge reaches the target tile. Odd positive values
     * and -1 make canMove false.
     */
    public int state = 0;
    public int savedState = 0;
    /**
     * Each *Backup field is filled by saveState before a move. restoreState copies the backups
     * into the saved* fields only after the board changed, so a move that shifts nothing leaves
     * the undo point as it was.
     */
    private int stateBackup = 0;


    final int rows = 9;
    final int columns = 9;
    public Board board = null;
    public long score = 0;
    public long bestScore = 0;
    public long savedScore = 0;
    private long scoreBackup = 0;
    public long spareScore = 0;
    private long spareScoreBackup = 0;
    public int savedProgress = 0;
    private int progressBackup = 0;
    public long savedRate = 0;
    public long savedMaxTile = 2;
    private long maxTileBackup = 2;
    public int savedMoves = 0;
    /**
     * Seconds carried into a continued game; nextTurn adds the time elapsed since startTime to it.
     */
    public long timeOffset = 0;
    private long rateBackup=0;
    public int progress=0;
    public int moves=0;
    public long bestReach=2;
    public long savedSeconds=0;
    public long secondsBackup=0;
    public long rate = 0;
    public long maxTile = 2;
    public long best2048Score = 0;
    public long bestRealScore = 0;
    public long startTime = 0;
    public long totalSeconds=0;
    public long seconds=0;
    /**
     * Called from the constructor and again at the end of newGame and continueGame, so each call
     * builds a fresh InterstitialAd and fetches the rewarded instance again. This object is
     * registered as the rewarded listener, and the interstitial listener's c() asks for another
     * interstitial ad.
     */
    public void loadAds(Context context) {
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
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Set to 2^30 = 1073741824 in every constructor call; getTargetTile returns it while
     * keepPlaying is false.
     */
    private static int unlimited;

    private final Context context;
    private final GameView12 view;


    /**
     * board and animator stay null until newGame or continueGame runs, so move and undo need one
     * of those first.
     */
    public GameManager6(Context context, GameView12 view) {
        this.context = context;
        this.view   = view;
        unlimited = (int) Math.pow(2, 30);
        loadAds(this.context);

    }

    public void newGame() {
        // The first call creates the grid. On later calls the current values go through the
        // backups into the saved* fields and undo is re-enabled, all before board.clearGrid() runs.
        if (board == null) {
            board = new Board(rows, columns);
        } else {
            saveState();
            restoreState();
            board.clearGrid();
        }


        // Each game gets a new animator, so animations from the previous game are dropped.
        animator = new TileAnimator(rows, columns);
        // The bests are reloaded from preferences and then raised by the values the previous game
        // left behind. On the first call score, rate and maxTile are still 0, 0 and 2, so only
        // stored bests that are at or below these get written again.
        bestScore = loadBestScore();
        bestReach = loadBestReach();
        bestRealScore = loadBestRealScore();
        best2048Score = loadBest2048Score();
        if ((score >= bestScore)) {
            bestScore = score;
            saveBestScore();
        }
        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveBestRealScore();
        }
        if (maxTile >= bestReach) {
            bestReach = maxTile;
            saveBestReach();
        }
        continued = false;
        // commit writes synchronously, so the cleared flag is stored before the board is refilled.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue9", false);
        editor.commit();
        score = 0;
        moves=0;
        timeOffset = 0;
        startTime = System.currentTimeMillis();
        // Reset before addStartTiles, whose two nextTurn calls compute progress from maxTile.
        maxTile = 2;
        addStartTiles();
        // Set after addStartTiles, because a previous game may have left state at -1 or at an odd
        // value.
        state = 0;
        view.needsRedraw = true;
        view.resetFrameTime();
        view.invalidate();
        loadAds(context);

    }


    /**
     * Same as newGame, except score, moves, maxTile and the seconds played are kept and reward tiles
     * replace the start tiles.
     */
    public void continueGame() {
        if (board == null) {
            board = new Board(rows, columns);
        } else {
            saveState();
            restoreState();
            board.clearGrid();
        }


        animator = new TileAnimator(rows, columns);
        bestScore = loadBestScore();
        bestReach = loadBestReach();
        bestRealScore = loadBestRealScore();
        best2048Score = loadBest2048Score();
        if ((score >= bestScore)) {
            bestScore = score;
            saveBestScore();
        }
        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveBestRealScore();
        }
        if (maxTile >= bestReach) {
            bestReach = maxTile;
            saveBestReach();
        }
        continued = false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue9", false);
        editor.commit();
        // Time keeps counting from the previous total. Score, moves and maxTile are left as they
        // were, so progress and rate keep building on the earlier game.
        timeOffset = totalSeconds;
        startTime = System.currentTimeMillis();
        addRewardTiles();
        state = 0;
        view.needsRedraw = true;
        view.resetFrameTime();
        view.invalidate();
        loadAds(context);

    }

    /**
     * Places a tile worth maxTile, then a bonus tile worth maxTile/4 when progress is under 50 and
     * maxTile/2 otherwise, with a minimum of 2. For example, maxTile 512 with progress 30 gives
     * 512 and 128, and maxTile 4 gives 4 and 2 because 4/4 = 1 is raised to 2. The cast applies to
     * maxTile before the division. The grid has just been cleared, so the second insert still
     * finds a free cell. Two ordinary nextTurn tiles follow.
     */
    private void addRewardTiles() {
        if (board.hasAvailableCells()) {
                addTile(new Tile(board.randomAvailableCell(), (int) maxTile));
                if (progress < 50) {
                    int bonusValue = (int) maxTile / 4;
                    if (bonusValue < 2) bonusValue = 2;
                    addTile(new Tile(board.randomAvailableCell(), bonusValue));
                } else {
                    int bonusValue = (int) maxTile / 2;
                    if (bonusValue < 2) bonusValue = 2;
                    addTile(new Tile(board.randomAvailableCell(), bonusValue));
                }
        }

        for (int i = 0; i < 2; i++) {
            nextTurn();
        }
    }

    /**
     * Each nextTurn call adds one tile and also counts a move, so a fresh game shows moves = 2 and
     * progress = (1*90)/2 = 45.
     */
    private void addStartTiles() {
        for (int i = 0; i < 2; i++) {
            nextTurn();
        }
    }

    /**
     * Runs once after every move that changed the board, and twice when a game starts. The tile is
     * added only if a cell is free, but moves and the statistics are updated either way.
     */
    private void nextTurn() {
        if (board.hasAvailableCells()) {
                // Gives a 2 with probability 0.9, otherwise a 4. A spawned 4 does not raise
                // maxTile.
                int value = Math.random() < 0.9 ? 2 : 4;
                Tile tile = new Tile(board.randomAvailableCell(), value);
                addTile(tile);
        }
        moves++;
        // Integer arithmetic, capped at 100 on the next line. For example, maxTile 256 and moves
        // 200 give 128*90 = 11520, and 11520/200 = 57.
        progress = (int) ((maxTile/2)*90)/moves;
        if (progress >= 100) progress =100;
        // The millisecond difference is cast to int and then divided by 1000, so it is truncated
        // to whole seconds.
        totalSeconds = (timeOffset + (int) (System.currentTimeMillis() - startTime) / 1000);
        seconds = totalSeconds;
        // The zero check stops moves/seconds from dividing by zero. That division is done in
        // floating point, so moves < seconds still gives a rate. For example, progress 90, maxTile
        // 4, moves 10 and seconds 5 give 90*4*2/81 = 8.
        if (totalSeconds == 0) rate = 0;
        else rate = (int)((progress*maxTile)*((double) moves/seconds)/81);
        if (rate >= bestRealScore) {


            bestRealScore = rate;
            saveBestRealScore();
        }
        if (score >= bestScore) {
            bestScore = score;
            saveBestScore();
        }

        // Tracked only while maxTile is exactly 2048, and only a strictly higher rate replaces the
        // stored value.
        if (maxTile == 2048) {
            if (rate > best2048Score) {
                best2048Score = rate;
                saveBest2048Score();
            }
        }

        if (maxTile > bestReach) {
            bestReach = maxTile;
            saveBestReach();
        }

    }

    /**
     * Every inserted tile starts its own animation at its cell with animation type -1.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);
        animator.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);
    }

    /**
     * Each save* method writes one long under its own key and commits it synchronously. The
     * matching load* methods return 0 when the key is absent.
     */
    private void saveBestScore(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_score9", bestScore);
        editor.commit();
    }

    private void saveBestReach(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("high_max_reach9", bestReach);
        editor.commit();
    }

    private void saveBest2048Score(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore_20489", best2048Score);
        editor.commit();
    }

    private void saveBestRealScore(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("max_realscore9", bestRealScore);
        editor.commit();
    }

    public long loadBestScore(){
        return  PreferenceManager.getDefaultSharedPreferences(context).getLong("high_score9", 0);
    }

    public long loadBestReach(){
        return  PreferenceManager.getDefaultSharedPreferences(context).getLong("high_max_reach9", 0);
    }

    public long loadBest2048Score(){
        return  PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore_20489",0);
    }

    public long loadBestRealScore(){
        return  PreferenceManager.getDefaultSharedPreferences(context).getLong("max_realscore9",0);
    }

    /**
     * Clears the merge record of every occupied cell, so that any tile may merge once in the
     * coming move.
     */
    private void clearMerged() {
        for (Tile[] array : board.field) {
            for (Tile tile : array) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    public TileAnimator animator;
    /**
     * The old cell is cleared before the new one is written. When pos equals the tile's current
     * cell, this order puts the tile back; the reverse order would erase it.
     */
    private void moveTile(Tile tile, Position pos) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[pos.getX()][pos.getY()] = tile;
        tile.updatePosition(pos);
    }

    public boolean undoAvailable;

    /**
     * Commits the values captured by saveState into the saved* fields and the board's saved tiles,
     * and enables undo. It is called only right after saveState in newGame and continueGame, or
     * after a move that changed the board.
     */
    private void restoreState() {
        board.saveTiles();
        undoAvailable = true;
        savedScore = scoreBackup;
        savedProgress = progressBackup;
        savedSeconds = secondsBackup;
        savedRate = rateBackup;
        savedMaxTile = maxTileBackup;
        savedMoves = movesBackup;
        savedState = stateBackup;
    }

    /**
     * timeOffset, startTime and totalSeconds are not captured, so after an undo the next nextTurn
     * recomputes seconds from the same start time.
     */
    private void saveState() {
        board.prepareSaveTiles();
        scoreBackup = score;
        rateBackup = rate;
        maxTileBackup = maxTile;
        progressBackup = progress;
        secondsBackup = seconds;
        movesBackup = moves;
        stateBackup = state;
    }
    private int movesBackup;
    /**
     * Only one step back: undoAvailable is cleared on use. Score, moves, seconds, rate, maxTile,
     * progress and state are rolled back. Best values already written to preferences stay.
     */
    public void undo() {
        if (undoAvailable) {
            undoAvailable = false;
            animator.cancelAnimations();
            board.revertTiles();
            score = savedScore;
            moves = savedMoves;
            seconds = savedSeconds;
            rate = savedRate;
            maxTile = savedMaxTile;
            progress = savedProgress;
            // Restores the state from before the last move, so undoing a move that ended the game
            // at -1 makes moves possible again.
            state = savedState;
            view.needsRedraw = true;
            view.invalidate();
        }
    }

    /**
     * True for 1, 3, 5 and so on. For example, reaching 2048 from state 0 gives 1, and reaching
     * 2^30 from state 2 gives 3.
     */
    public boolean isContinuing(){
        return state>0 && state % 2 != 0;
    }

    public boolean isGameOver() {
        return state == -1;
    }

    /**
     * States 0 and 2 allow moves; -1 and odd positive values block them.
     */
    public boolean canMove() {
        return !isContinuing() && !isGameOver();
    }

    public void move(int direction) {
        // 0: up, 1: right, 2: down, 3: left
        animator.cancelAnimations();
        // Animations are cancelled even when the move is then rejected.
        if (!canMove()) {
            return;
        }
        // The snapshot is taken before any tile changes, and it is committed at the end only if
        // something moved.
        saveState();
        Position vector = getDirection(direction);
        // The lists start at the edge the tiles move toward, so the leading tile settles before
        // the tiles behind it reach it. For right, (1,0), x runs from 8 down to 0.
        List<Integer> traversalsX = rowOrder(vector);
        List<Integer> traversalsY = columnOrder(vector);
        boolean moved = false;
        // Must run before the loop. The merge check below tests next.getMergedFrom(), so records left from the
        // previous move must be cleared first.
        clearMerged();
        for (int x : traversalsX) {
            for (int y : traversalsY) {
                Position cell = new Position(x, y);
                Tile tile = board.getCellContent(cell);

                if (tile != null) {
                    // Index 0 is the last free cell on the path and index 1 is the cell that
                    // stopped the slide.
                    Position position[] = findSlideEnd(cell, vector);
                    Tile next = board.getCellContent(position[1]);

                    // A tile that already merged during this move can't merge again
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        // The doubled tile takes the blocking cell, and the moving tile is removed
                        // from the board.
                        Tile merged = new Tile(position[1], tile.getValue() * 2);
                        Tile[] temp = {tile, next};
                        merged.setMergedFrom(temp);
                        board.insertTile(merged);
                        board.removeTile(tile);
                        // Converge the two tiles' positions
                        tile.updatePosition(position[1]);
                        // The merged cell starts an animation of type 0 carrying the source
                        // coordinates, and one of type 1.
                        int[] extras = {x, y};
                        animator.startAnimation(merged.getX(), merged.getY(), 0,
                                100000000L, 0, extras);
                        animator.startAnimation(merged.getX(), merged.getY(), 1,
                                100000000L, 100000000L, null);
                        // Update the score
                        score = (int) score + merged.getValue()/10;
                        // Raised only in memory here; it is persisted by nextTurn or saveAllBests.
                        bestScore = Math.max(score, bestScore);
                        // The mighty 2048 tile
                        if (merged.getValue() >= getTargetTile() && !isContinuing()) {
                            state = state + 1;
                            saveAllBests();
                        }
                        if (merged.getValue() >= bestReach) {
                            bestReach = merged.getValue();
                            saveBestReach();
                        }

                        // maxTile is raised only in this branch, never by spawned tiles.
                        if (merged.getValue() >= maxTile) {
                            maxTile = merged.getValue();
                        }
                    } else {
                        // Covers an empty slide end, a different value, or a tile that already
                        // merged. position[0] may equal the starting cell.
                        moveTile(tile, position[0]);
                        int[] extras = {x, y, 0};
                        animator.startAnimation(position[0].getX(), position[0].getY(),
                                0, 100000000L, 0, extras);
                    }
                    // Both branches have already updated the tile's position, so a merge always
                    // counts as a move.
                    if (!samePosition(cell, tile)) {
                        moved = true;
                    }
                }
            }
        }
        // If nothing shifted, no tile is added, moves is not counted and the earlier undo point is
        // kept.
        if (moved) {
            restoreState();
            nextTurn();
            showContinueDialog();

        }
        view.resetFrameTime();
        view.invalidate();
    }

    /**
     * Acts only when no cell is empty, no neighbours are equal, and state is not odd positive;
     * state then becomes -1 and the bests are saved. When rewardedAd.a() is false, a toast is
     * shown and, if interstitialAd.a() holds, an interstitial follows after 900 ms. Otherwise a
     * non-cancelable dialog appears after 900 ms, and either button schedules the matching ad 600
     * ms later.
     */
    private void showContinueDialog() {
        if (!movesAvailable() && !isContinuing()) {
                state = -1;
                saveAllBests();
                if (!rewardedAd.a()) {
                    if (interstitialAd.a()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInterstitialAd();
                            }
                        }, 900);
                    }
                    Toast.makeText(context, R.string.rewardvideofail, Toast.LENGTH_LONG).show();
                } else
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.rewarddialogtitle);
                            builder.setMessage(R.string.rewarddialogmessage);
                            builder.setCancelable(false);
                            builder.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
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
        }
    }
    /**
     * When a() is false, a new request is started and b() is still called right away.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b();
        }
    }
    private void showRewardedAd() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
            rewardedAd.b();
        } else if (rewardedAd.a()) {
            rewardedAd.b();
        }
    }
    /**
     * Uses >= like newGame, so equal values are written again. best2048Score is not handled here.
     */
    private void saveAllBests() {
        animator.startAnimation(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= bestScore) {
            bestScore = score;
            saveBestScore();
        }

        if (rate >= bestRealScore) {
            bestRealScore = rate;
            saveBestRealScore();
        }


        if (maxTile >= bestReach) {
            bestReach = maxTile;
            saveBestReach();
        }

    }

        /**
         * Any index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        private Position getDirection(int faceDirection) { //0,1,2,3 <=> up,right,down,left
        Position[] map = {
                new Position(0, -1),
                new Position(1, 0),
                new Position(0, 1),
                new Position(-1, 0)
        };
        return map[faceDirection];
    }

    /**
     * Reversed only for right; columnOrder is reversed only for down.
     */
    private List<Integer> rowOrder(Position vector) {
        List<Integer> r = new ArrayList();
        for (int i = 0; i < rows; i++) {
            r.add(i);
        }
        if (vector.getX() == 1) Collections.reverse(r);
        return r;
    }

    private List<Integer> columnOrder(Position vector) {
        List<Integer> c = new ArrayList();
        for (int i = 0; i < columns; i++) {
            c.add(i);
        }
        if (vector.getY() == 1) Collections.reverse(c);
        return c;
    }


    /**
     * Steps along the vector until the next cell is outside the grid or occupied. For example,
     * (2,5) moving right along an empty row returns (8,5) and (9,5). If the neighbour is already
     * blocked, the starting cell itself is returned first.
     */
    private Position[] findSlideEnd(Position cell, Position moveVec) {
        Position nextCell = new Position(cell.getX(), cell.getY());
        while (true) {
            cell = new Position(nextCell.getX(), nextCell.getY());
            nextCell = new Position(cell.getX() + moveVec.getX(),
                    cell.getY() + moveVec.getY());

            if (!board.isCellWithinBounds(nextCell) || !board.isCellAvailable(nextCell)) {
                return new Position[]{cell, nextCell};
            }
        }
    }

    private boolean movesAvailable() {
        return board.hasAvailableCells() || hasAdjacentEqual();
    }

    /**
     * Stops at the first tile with an equal value in any of the four directions; each pair can be
     * found from either side.
     */
    private boolean hasAdjacentEqual() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                Tile tile = board.getCellContent(new Position(x, y));
                if (tile != null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = getDirection(direction);
                        Position neighbor = new Position(vector.getX() + x,
                                vector.getY() + y);
                        Tile neighborTile = board.getCellContent(neighbor);
                        if (neighborTile != null && neighborTile.getValue() == tile.getValue()) {
                            return true;

                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Position a, Position b) {
        return a.getX() == b.getX() && a.getY() == b.getY();
    }

    /**
     * States 2 and 3 raise the target from 2048 to 2^30.
     */
    private int getTargetTile() {
        if (!keepPlaying()) {
             return unlimited;
        } else {
            return 2048;
        }
    }

    /**
     * The even value keeps moves allowed while keepPlaying becomes false.
     */
    public void showRewardedAdState(){
        state = 2;
        view.invalidate();
        view.needsRedraw = true;
    }

    public boolean keepPlaying() {
        return state !=2 && state != 3 ;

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

    /**
     * Requests a new rewarded ad whenever rewardedAd.a() is false.
     */
    @Override
    public void d() {
        if (!rewardedAd.a()) {
            rewardedAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {

    }

    /**
     * Shows the same message as the game-over branch with no rewarded ad.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(context,R.string.rewardvideofail,Toast.LENGTH_LONG).show();
    }

    /**
     * Computes the bonus exactly as addRewardTiles does, but only for the toast; for example,
     * maxTile 1024 with progress 60 shows 1024 and 512. The board is not changed here; only the
     * continued flag and its preference are set.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        int bonusValue;
        if (progress<50) {bonusValue = (int)maxTile/4; if (bonusValue<2) bonusValue=2;}
        else {bonusValue = (int)maxTile/2; if (bonusValue<2) bonusValue=2;}
        Toast.makeText(context,"Reward number "+maxTile +" and "+bonusValue,Toast.LENGTH_LONG).show();
        continued = true;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("isRewardedcontinue9",true);
        editor.commit();
    }
}
