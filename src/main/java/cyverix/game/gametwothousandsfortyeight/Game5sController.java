/*
 * Holds the rules and state of a merge game on a 5 x 5 Board, in which two equal tiles combine
 * into one of value + 1, and drives a Game5sView through needsRedraw, resetFrameTime and
 * invalidate. move() is the main path: it stashes the current state, slides and merges tiles in
 * edge-first order and queues TileAnimator animations. Only if something moved does it commit the
 * stash as the single undo point, spawn a tile, recompute the derived scores and check for game
 * over. gameState is 0 in play, -1 at game over, odd and positive during a win pause, and 2 when
 * playing past a win. Records live in default SharedPreferences and are re-read at each new or
 * continued game.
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
 * Game rules and state for the squ 5x5 board; tile value v shows v squared.
 */
public class Game5sController implements RewardedVideoAdListener {
    private InterstitialAd interstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private String myAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private String myRewardedAdId = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

    /**
     * Static, so every instance shares it; it is also persisted under its own preference key
     * whenever it changes.
     */
    public static boolean rewardedContinue = false;
    /**
     * Win threshold once play continues past the first win, set to 1000 in the constructor.
     */
    private static int continueTileValue;
    public boolean hasSavedState;
    public int gameState=0;
    /**
     * Three copies of the round state: the live fields, pending copies filled by stashSnapshot
     * before a move, and saved copies promoted by commitSnapshot that undo restores.
     */
    public int savedGameState = 0;
    private int pendingGameState = 0;

    final int rows=5;
    final int cols=5;
    public Board board = null;
    public long score = 0;

    public long highScore = 0;
    public long savedScore = 0;
    private long pendingScore = 0;
    public long lastRewardScore = 0;
    private long pendingLastRewardScore=0;

    public int savedPercent = 0;
    private int pendingPercent = 0;

    public long savedRealScore = 0;


    public int savedMoveCount=0;
    private int pendingMoveCount;

    public long previousSeconds =0 ;



    private long pendingRealScore=0;

    /**
     * Starts at 1, the lowest spawn value, so 2 raised to it begins at 2.
     */
    public long savedMaxTileExponent = 1;
    private long pendingMaxTileExponent = 1;

    /**
     * Progress percentage, recomputed in spawnTile and capped at 100.
     */
    public int chancePercent=0;

    public int moveCount=0;
    public long maxTileValue =2;

    public long savedElapsed=0;
    public long pendingElapsed=0;

    public long realScore = 0;

    public long maxTileExponent = 1;

    public long maxRealScore2048=0;
    public long maxRealScore=0;

    /**
     * The timer runs from startTimeMillis, while previousSeconds carries time from before a
     * continue.
     */
    public long startTimeMillis=0;

    public long totalSeconds=0;
    public long elapsedSeconds =0;



    public TileAnimator tileAnimator;


    private final Context context;
    private final Game5sView gameView;

    public Game5sController(Context context, Game5sView gameView) {
        this.context=context;
        this.gameView=gameView;
        continueTileValue = 1000;

        setupAds(context);
    }

    public void setupAds(Context context) {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(myAdId);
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
     * Resets the round while keeping the undo point. An existing board is snapshotted as it ends
     * so undo can bring back the finished game, and records are compared against the ending scores
     * before those scores are cleared.
     */
    public void newGame() {
        if (board==null){
            board = new Board(rows,cols);
        } else{
            stashSnapshot();
            commitSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows,cols);
        highScore = loadHighScore();
        maxTileValue = loadMaxTileValue();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();

        if (score>=highScore) { highScore=score; saveHighScore(); }
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        // maxTileValue holds 2 raised to the highest tile value reached; the stored best is raised
        // when the last game matched or beat it.
        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

        // Starting fresh withdraws any unused reward continue, both in memory and in preferences.
        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5s", rewardedContinue);
        editor.commit();

        score = 0;
        moveCount=0;
        previousSeconds=0;
        startTimeMillis =System.currentTimeMillis();
        maxTileExponent = 1;
        // Two spawns, each of which also increments moveCount, so a new round starts at 2 moves.
        spawnInitialTiles();
        gameState =0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();

        setupAds(context);
    }

    /**
     * Same as newGame except that score, moveCount and maxTileExponent are kept, the timer resumes
     * from totalSeconds, and the cleared board gets reward tiles instead of the two starting
     * tiles.
     */
    public void continueGame() {
        if (board==null){
            board = new Board(rows,cols);
        } else{
            stashSnapshot();
            commitSnapshot();
            board.clearGrid();
        }
        tileAnimator = new TileAnimator(rows,cols);
        highScore = loadHighScore();
        maxTileValue = loadMaxTileValue();
        maxRealScore = loadMaxRealScore();
        maxRealScore2048 = loadMaxRealScore2048();


        if (score>=highScore) { highScore=score; saveHighScore(); }
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }


        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

        rewardedContinue = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5s", rewardedContinue);
        editor.commit();


        previousSeconds = totalSeconds;
        startTimeMillis = System.currentTimeMillis();
        spawnRewardTiles();
        gameState =0;
        gameView.needsRedraw = true;
        gameView.resetFrameTime();
        gameView.invalidate();
        setupAds(context);
    }

    /**
     * With a free cell it places one tile at the best value reached plus a second one or two steps
     * lower (lower when chancePercent is under 50, and never below 1), and then two normal spawns.
     * With maxTileExponent 6 and chancePercent 40 the tiles are 6 and 4.
     */
    private void spawnRewardTiles(){

        if (board.hasAvailableCells()){
            int tileValue = (int) maxTileExponent;
            Tile tile = new Tile(board.randomAvailableCell(),tileValue);
            addTile(tile);
            if (chancePercent<50) {
                tileValue =(int) maxTileExponent - 2;
                if (tileValue<1) tileValue = 1;
                tile = new Tile(board.randomAvailableCell(),tileValue);
                addTile(tile);
            } else {
                tileValue = (int) maxTileExponent - 1;
                if (tileValue<1) tileValue = 1;
                tile = new Tile(board.randomAvailableCell(),tileValue);
                addTile(tile);
            }
        }

        for (int i=0; i<2; i++) {
            spawnTile();
        }
    }

    private void spawnInitialTiles() {
        for (int i=0; i<2; i++) {
            spawnTile();
        }
    }

    /**
     * Places a value 1 tile 90% of the time or a value 2 tile otherwise, then recalculates every
     * derived statistic, so it runs once per successful move.
     */
    private void spawnTile(){
        int tileValue;
        if (board.hasAvailableCells()) {
            if (Math.random() < 0.9) {
                tileValue = 1;
            } else {
                tileValue = 2;
            }
            Tile randomTile = new Tile(board.randomAvailableCell(), tileValue);
            addTile(randomTile);
        }

        moveCount++;
        // Example: at value 4 and 20 moves, 16 / 2 * 90 = 720, and 720 / 20 gives 36 percent.
        chancePercent = (int) (Math.pow(2,maxTileExponent)/2*90)/moveCount;

        if (chancePercent>=100) {
            chancePercent = 100;
        }

        // Whole seconds since startTimeMillis, added to previousSeconds.
        totalSeconds = previousSeconds + (((int) ((System.currentTimeMillis()- startTimeMillis))/1000 ));
        elapsedSeconds = totalSeconds ;

        // The zero check avoids dividing by zero seconds. Example: 36 percent, 2^4 = 16, 20 moves
        // in 10 s gives 36 * 16 * 2 / 100 = 11.
        if (totalSeconds == 0) realScore = 0;
        else realScore= (int) (chancePercent*Math.pow(2,maxTileExponent)*((double) moveCount/elapsedSeconds)/100);

        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        if (score>=highScore) { highScore=score; saveHighScore(); }

        // Recorded only while the best tile value is exactly 11, that is while 2 raised to it
        // equals 2048.
        if (Math.pow(2,maxTileExponent)==2048) {
            if (realScore > maxRealScore2048) {
                maxRealScore2048 = realScore;
                saveMaxRealScore2048();
            }
        }
        if (Math.pow(2,maxTileExponent) >maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }

    }


    /**
     * Every placed tile gets an animation of type -1, the type the view treats as a spawn.
     */
    private void addTile(Tile tile) {
        board.insertTile(tile);

        tileAnimator.startAnimation(tile.getX(), tile.getY(),
                -1, 100000000L, 100000000L, null);
    }

    /**
     * Each record has one preference key shared by its save and load methods; changing a key drops
     * the stored value, and a missing key loads as 0.
     */
    private void saveHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score5 digitsq", highScore);
        editor.commit();
    }

    private void saveMaxTileValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach5 digitsq", maxTileValue);
        editor.commit();
    }
    private void saveMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_20485 digitsq", maxRealScore2048);
        editor.commit();
    }
    private void saveMaxRealScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore5 digitsq", maxRealScore);
        editor.commit();
    }

    public long loadHighScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_score5 digitsq", 0);
    }

    public long loadMaxTileValue() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("high_max_reach5 digitsq", 0);
    }

    public long loadMaxRealScore2048() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore_20485 digitsq", 0);
    }

    public long loadMaxRealScore() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("max_realscore5 digitsq", 0);
    }


    /**
     * Clears last move's merge markers so each tile can merge once in the new move.
     */
    private void clearMergeFlags() {
        for (Tile[] column : board.field) {
            for (Tile tile : column) {
                if (board.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }
    }

    /**
     * Updates the grid and the tile's own coordinates together, so both keep the same position.
     */
    private void moveTile(Tile tile, Position position) {
        board.field[tile.getX()][tile.getY()] = null;
        board.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }

    /**
     * Promotes the pending copies to saved and turns undo on; a stash must come first or this
     * commits stale values.
     */
    private void commitSnapshot() {
        board.saveTiles();

        hasSavedState = true;
        savedScore = pendingScore;
        savedMoveCount = pendingMoveCount;
        savedRealScore = pendingRealScore;
        savedMaxTileExponent = pendingMaxTileExponent;
        savedPercent = pendingPercent;

        savedElapsed = pendingElapsed;
        savedGameState = pendingGameState;
    }

    private void stashSnapshot() {
        board.prepareSaveTiles();

        pendingScore = score;
        pendingRealScore = realScore;
        pendingMaxTileExponent = maxTileExponent;
        pendingPercent = chancePercent;
        pendingElapsed = elapsedSeconds;
        pendingMoveCount = moveCount;
        pendingGameState = gameState;
    }

    /**
     * Single-level undo: it restores the saved copies and then turns itself off until the next
     * commit. startTimeMillis and previousSeconds are not touched.
     */
    public void undo() {
        if (hasSavedState) {
            hasSavedState = false;

            tileAnimator.cancelAnimations();
            board.revertTiles();


            score = savedScore;
            moveCount = savedMoveCount;
            elapsedSeconds = savedElapsed;
            realScore = savedRealScore;
            maxTileExponent = savedMaxTileExponent;
            chancePercent = savedPercent;
            gameState = savedGameState;
            gameView.needsRedraw = true;
            gameView.invalidate();
        }
    }

    /**
     * True for odd positive states such as 1 after the first win; this blocks moves until
     * keepPlaying sets 2.
     */
    public boolean isKeepingPlayingAfterWin() {
        return gameState>0 && gameState%2 !=0;
    }
    public boolean isGameOver() { return gameState ==-1; }
    public boolean isMovable() {
        return !isKeepingPlayingAfterWin() && !isGameOver();
    }


    public void move(int direction) {
        tileAnimator.cancelAnimations();
        // Running animations are cancelled even when the move is then refused.
        if (!isMovable()) { return; }

        // The stash happens before any change but is committed only if something moves, so a
        // blocked swipe leaves the undo point alone.
        stashSnapshot();

        Position vector = getDirection(direction);
        // Traversal starts from the edge the tiles move toward, so front tiles settle first and
        // the ones behind stop against them.
        List<Integer> traversalsX = orderX(vector);
        List<Integer> traversalsY = orderY(vector);

        boolean moved = false;

        clearMergeFlags();


        for (int x : traversalsX) {
            for (int y : traversalsY) {
                Position cell = new Position(x, y);
                Tile tile = board.getCellContent(cell);

                if (tile != null ) {
                    // Element 0 is the farthest empty cell along the direction, and element 1 is
                    // the first cell past it, which is either occupied or off the board.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile next = board.getCellContent(positions[1]);


                    // The getMergedFrom check stops a freshly merged tile from merging again in
                    // the same move: a row of 1, 1, 1, 1 moved right ends as 2, 2 and not as 3.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom()==null) {
                        Tile merged = new Tile(positions[1], tile.getValue() + 1);
                        merged.setMergedFrom(new Tile[] { tile, next });

                        board.insertTile(merged);
                        board.removeTile(tile);
                        // The source tile keeps its updated position for the samePosition check
                        // below, even though it is no longer on the board.
                        tile.updatePosition(positions[1]);
                        int[] extras = {x, y};
                        tileAnimator.startAnimation(
                                merged.getX(),
                                merged.getY(),
                                0,
                                100000000L,
                                0,
                                extras);
                        tileAnimator.startAnimation(
                                merged.getX(),
                                merged.getY(),
                                1,
                                100000000L,
                                100000000L,
                                null);
                        // Example: merging into value 5 adds 25 / 10 = 2 points.
                        int bonusScore = (int) (Math.pow(merged.getValue(), 2.0)/10);

                        score = (int) score + bonusScore;
                        highScore = Math.max(score, highScore);
                        // Reaching the threshold (11 normally, continueTileValue past a win) makes
                        // gameState odd, which pauses moves.
                        if (merged.getValue() >= getWinTileValue() && !isKeepingPlayingAfterWin()) {
                            gameState++;
                            finishMoveUpdates();
                        }

                        if (Math.pow(2,merged.getValue())>= maxTileValue) {
                            maxTileValue = (int) Math.pow(2,merged.getValue());
                            saveMaxTileValue();
                        }

                        if (merged.getValue() >= maxTileExponent) maxTileExponent = merged.getValue();

                    } else {
                        // No merge, so the tile slides to the farthest empty cell; this may be its
                        // own cell, in which case nothing changed.
                        moveTile(tile, positions[0]);
                        int[] extras = {x, y, 0};
                        tileAnimator.startAnimation(
                                positions[0].getX(),
                                positions[0].getY(),
                                0,
                                100000000L,
                                0,
                                extras);

                    }

                    if (!samePosition(cell, tile)) {
                        moved = true;
                    }

                }
            }
        }

        // The order matters: commit before spawning so undo returns to the board without the new
        // tile, then spawn, then check for game over on the filled board.
        if (moved) {
            commitSnapshot();
            spawnTile();
            handleNoMoves();
        }

        gameView.resetFrameTime();
        gameView.invalidate();


    }

    /**
     * Applies only when there is no empty cell and no equal neighbour, outside a win pause. It
     * marks game over and saves the records, then branches on mRewardedVideoAd.a(): when true, a
     * dialog after 900 ms offers the rewarded or interstitial path 600 ms after the choice;
     * otherwise it may show the interstitial and always shows the reward failure toast.
     */
    private void handleNoMoves() {
        if (!canMove() && !isKeepingPlayingAfterWin()) {
            gameState = -1;

            finishMoveUpdates();

            if (mRewardedVideoAd.a()) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AlertDialog.Builder adb=new AlertDialog.Builder(context);
                        adb.setTitle(R.string.rewarddialogtitle);
                        adb.setMessage(R.string.rewarddialogmessage);
                        adb.setCancelable(false);
                        adb.setNegativeButton(R.string.rewarddialogno, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showInterstitialAd();
                                    }
                                }, 600);
                            }});

                        adb.setPositiveButton(R.string.rewarddialogyes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showRewardedAd();
                                    }
                                }, 600);
                            }
                        });
                        adb.show();
                    }
                }, 900);
            } else{
                if (interstitialAd.a()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showInterstitialAd();
                        }
                    }, 900);
                }
                Toast.makeText(context, R.string.rewardvideofail,
                        Toast.LENGTH_LONG).show();
            }

        }
    }

    private void showInterstitialAd() {
        if (!interstitialAd.a()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }

    private void showRewardedAd() {
        if (!mRewardedVideoAd.a()) {
            mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());
            mRewardedVideoAd.b();
        } else {
            if (mRewardedVideoAd.a()) {
                mRewardedVideoAd.b();
            }
        }
    };


    /**
     * Queues an animation at -1, -1, outside the board, then saves any record the current values
     * have matched or beaten.
     */
    private void finishMoveUpdates() {
        tileAnimator.startAnimation(-1, -1, 0,
                500000000L,
                200000000L,
                null);


        if (score>=highScore) { highScore=score; saveHighScore(); }
        if (realScore>=maxRealScore) { maxRealScore=realScore; saveMaxRealScore(); }

        if (Math.pow(2,maxTileExponent)>=maxTileValue) {
            maxTileValue = (int) Math.pow(2,maxTileExponent);
            saveMaxTileValue();
        }
    }

    /**
     * Direction codes 0 to 3 map to the y - 1, x + 1, y + 1 and x - 1 steps; any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    private Position getDirection(int direction) {
        Position[] map = {
                new Position(0, -1),
                new Position(1,  0),
                new Position(0,  1),
                new Position(-1, 0)
        };
        return map[direction];
    }

    private List<Integer> orderX(Position vector) {
        List<Integer> traversals = new ArrayList<>();
        for (int x = 0; x < rows; x++) {
            traversals.add(x);
        }

        if (vector.getX() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    private List<Integer> orderY(Position vector) {
        List<Integer> traversals = new ArrayList<>();
        for (int y = 0; y < cols; y++) {
            traversals.add(y);
        }

        if (vector.getY() == 1) {
            Collections.reverse(traversals);
        }

        return traversals;
    }

    /**
     * Steps along vector while the next cell is in bounds and empty. Example: a tile at x 0 moving
     * right in an empty row gives [x 4, x 5], where x 5 is off the board.
     */
    private Position[] findFarthestPosition(Position position, Position vector) {
        Position previous;
        Position cell = new Position(position.getX(),position.getY());
        do {
            previous = new Position(cell.getX() + vector.getX(), cell.getY() + vector.getY());
            if (board.isCellWithinBounds(previous) && board.isCellAvailable(previous)) {
                cell = previous;
            }
        } while (board.isCellWithinBounds(previous) && board.isCellAvailable(previous));

        return new Position[]{cell, previous};
    }

    /**
     * A free cell or any pair of equal orthogonal neighbours means a move is still possible.
     */
    private boolean canMove() {
        return board.hasAvailableCells() || hasMergeableTile();
    }

    private boolean hasMergeableTile() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < cols; y++) {
                Position position = new Position(x,y);
                Tile tile = board.getCellContent(position);
                if (tile!=null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Position vector = getDirection(direction);
                        Position neighbor = new Position(vector.getX() + x, vector.getY() + y);

                        Tile other = board.getCellContent(neighbor);

                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean samePosition(Position first, Position second) {
        return first.getX()==second.getX() && first.getY()==second.getY();
    }

    /**
     * 11 while playing normally; after keepPlaying (states 2 and 3) it is continueTileValue.
     */
    private int getWinTileValue(){
        if(!isPlayingNormally()){
            return continueTileValue;
        }
        return 11;
    }

    /**
     * Setting 2, which is even, leaves the win pause and switches the win threshold to
     * continueTileValue.
     */
    public void keepPlaying() {
        gameState =2;
        gameView.invalidate();
        gameView.needsRedraw=true;
    }

    public boolean isPlayingNormally(){
        return gameState !=2 && gameState !=3;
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
     * When mRewardedVideoAd.a() is false, requests a new rewarded ad with the same unit id.
     */
    @Override
    public void d() {
        if (!mRewardedVideoAd.a()) {
            mRewardedVideoAd.loadAd(myRewardedAdId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void e() {
    }

    @Override
    public void f() { }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Toast.makeText(context, R.string.rewardvideofail,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Grants a continue: it computes the same second tile value that spawnRewardTiles will use,
     * shows both in a toast, and persists rewardedContinue so the next restart goes through
     * continueGame.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {

        int tileValue;
        if (chancePercent<50) {
            tileValue =(int) maxTileExponent - 2;
            if (tileValue<1) tileValue = 1;
        } else {
            tileValue = (int) maxTileExponent - 1;
            if (tileValue<1) tileValue = 1;
        }

        Toast.makeText(context, "Reward number " + Math.pow(maxTileExponent,2)
                        + " and " + Math.pow(tileValue,2),
                Toast.LENGTH_LONG).show();

        rewardedContinue = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue5s", rewardedContinue);
        editor.commit();

    }
}
