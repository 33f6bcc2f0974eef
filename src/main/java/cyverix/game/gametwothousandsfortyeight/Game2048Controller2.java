/*
 * Runs a 4x4 2048 game whose tiles hold exponents of two (1 means a 2 tile): it turns direction
 * indices 0 to 3 into slides and merges, scores them, and handles undo, wins, game over and reward
 * and interstitial ads. move() snapshots the state, slides tiles in an order set by rowOrder and
 * columnOrder, and only when something moved does it commit the snapshot, call spawnTile and check
 * for game over through offerReward. spawnTile recomputes turnCount, progress, play time and the
 * time-based realScore, and writes any new best to the default shared preferences, which the load
 * methods read back. startNewGame or resumeGame must run before move, since they create the board
 * and the animator. gameState is shared by all of this: 0 while playing, -1 after game over, odd
 * positive values stop moves after a win, and markGameWon sets 2, which raises the win target.
 */
package cyverix.game.gametwothousandsfortyeight;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the rewarded ad's listener in initAds, so onRewarded and the other overridden
 * callbacks below run on this controller.
 */
public class Game2048Controller2 implements com.google.android.gms.ads.reward.RewardedVideoAdListener {


    private String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    public boolean canUndo;
    private final Context context;
    private final GameView4  boardView;
    /**
     * Game phase: 0 playing, -1 game over (set in offerReward), 1 or 3 a win pause that makes
     * canMove false, 2 after markGameWon; isPlaying is false for 2 and 3.
     */
    public int gameState = 0;
    public int undoState = 0;
    /**
     * The snapshot fields are filled by takeSnapshot before a move and copied into the matching
     * undo fields by commitSnapshot only once that move changed the board.
     */
    private int snapshotState = 0;
    final int gridRows = 4;
    final int gridColumns = 4;


    /**
     * Stays null until the first startNewGame or resumeGame, which reuse it afterwards.
     */
    public Board tiles = null ;

    public TileAnimator animations;
    public long score =0 ;
    public long bestScore =0 ;
    public long undoScore =0 ;
    private long snapshotScore =0 ;
    public long reservedScore = 0 ;

    private long reservedTime = 0 ;
    /**
     * Efficiency rating computed in spawnTile and clamped at 100; restoreTiles and onRewarded read
     * it to pick the bonus tile.
     */
    public int progress = 0 ;
    private int snapshotProgress = 0 ;
    public long undoRealScore = 0  ;
    public int undoTurnCount = 0  ;
    public long previousPlaySeconds = 0  ;
    private long snapshotRealScore = 0  ;
    /**
     * Starts at 1 like maxTileExponent, so an undo before any committed move still restores a
     * valid exponent.
     */
    public long undoMaxTileExponent = 1  ;
    private long snapshotMaxTileExponent = 1  ;


    /**
     * Static, so shared by every controller instance; each assignment is also written to the
     * preference key isRewardedcontinue4reverse.
     */
    public static boolean rewardUnlocked;
    public int turnCount = 0 ;
    /**
     * Holds the tile value, not the exponent: exponent 11 is stored as 2048.
     */
    public long bestMaxTile= 1 ;
    public long undoPlaySeconds  = 0 ;
    public long snapshotPlaySeconds  = 0 ;
    /**
     * Static and set by the constructor; getWinLevel returns it only after markGameWon.
     */
    private static int winLevel ;
    public long realScore = 0 ;
    public long bestRealScore2048 = 0 ;
    public long bestRealScore = 0 ;
    /**
     * Start of the current timing session; spawnTile adds its elapsed seconds to
     * previousPlaySeconds.
     */
    public long startTimeMillis ;
    public  long playSeconds ;
    public long lastPlaySeconds =  0;

    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    private String rewardedAdUnitId = "YOUR_REWARDED_AD_UNIT_ID";

    /**
     * Loads ads at once but creates no board or animator, so startNewGame or resumeGame has to
     * come before move, which cancels animations on entry.
     */
    public  Game2048Controller2(Context context, GameView4 boardView ){

        this.context = context;
        this.boardView = boardView;
        winLevel = 27; // Target tile exponent once the game has been won and play continues
        initAds( this.context);


    }



    /**
     * Each call builds a new interstitial and reassigns the field, so the calls from startNewGame
     * and resumeGame replace the earlier instance.
     */
    public void initAds(Context context) {

         rewardedAd = com.google.android.gms.ads.MobileAds.a(context);
         rewardedAd.setRewardedVideoAdListener(this);
         rewardedAd.loadAd(rewardedAdUnitId, new com.google.android.gms.ads.AdRequest.Builder().build());



            // Create the InterstitialAd and set the adUnitId.
            interstitialAd  = new com.google.android.gms.ads.InterstitialAd(context);

             //Adunit ID for interstitial
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

        // The anonymous listener reads the interstitialAd field when it runs, so after a later
        // initAds it loads into the newest instance, not necessarily the one it was attached to.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void c() {
                // Every time an ad finishes being shown, start buffering a new one immediately.
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }});
    }

    public void startNewGame() {
                if (tiles == null) {
                    tiles = new Board(gridRows, gridColumns);
                } else {
                    // Snapshot then commit before clearing, so undo right after a new game
                    // restores the finished game's score, turns and timer values.
                    takeSnapshot();
                    commitSnapshot();
                    tiles.clearGrid();
                }

        animations = new TileAnimator(gridRows, gridColumns);

        //Make sure score is loaded
        bestScore = loadHighScore();
        bestMaxTile = loadMaxTile();
        bestRealScore = loadRealScore();
        bestRealScore2048 = loadRealScore2048();
        // These best checks run before the counters are zeroed below, so the finished game's
        // totals are still saved.
        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        // Uses the finished game's maxTileExponent, which is reset to 1 further down.
        if (Math.pow(2,maxTileExponent) >= bestMaxTile) {
            bestMaxTile = (int) Math.pow(2,maxTileExponent);
            saveMaxTile();
        }

        // Clears the persisted reward flag so the fresh game starts without it.
        rewardUnlocked= false ;
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue4reverse",rewardUnlocked);
        editor.commit();


        // Create and spawn the first two tiles.
        score = 0;
        turnCount = 0 ;
        previousPlaySeconds = 0 ;
        startTimeMillis = System.currentTimeMillis();
        maxTileExponent = 1;
        // The two spawnTile calls leave turnCount at 2; with maxTileExponent 1, progress is 90
        // after the first and 45 after the second.
        spawnStartTiles();

        gameState = 0;
        boardView.redrawNeeded = true;

        boardView.prepareRedraw();
        boardView.invalidate();

        // Builds and loads fresh ad objects for every new game.
        initAds(context);

    }

    /**
     * Unlike startNewGame, this keeps score, turnCount and the seconds played (now in
     * previousPlaySeconds) and restarts the timer.
     */
    public  void resumeGame() {
        if (tiles == null) {
            tiles = new Board(gridRows, gridColumns);
        } else {
            takeSnapshot();
            commitSnapshot();
            tiles.clearGrid();
        }

        animations = new TileAnimator(gridRows, gridColumns);

        //Make sure score is loaded
        bestScore = loadHighScore();
        bestMaxTile = loadMaxTile();
        bestRealScore = loadRealScore();
        bestRealScore2048 = loadRealScore2048();
        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }
        if (realScore >= bestRealScore) {
            bestRealScore = realScore;
            saveRealScore();
        }

        if (Math.pow(2,maxTileExponent) >= bestMaxTile) {
            bestMaxTile = (int) Math.pow(2,maxTileExponent);
            saveMaxTile();
        }

        rewardUnlocked= false ;
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue4reverse",rewardUnlocked);
        editor.commit();


        // Carries the elapsed time forward: spawnTile adds this session's seconds on top, so the
        // timer continues instead of restarting from zero.
        previousPlaySeconds = playSeconds;
        startTimeMillis = System.currentTimeMillis();
        // Unlike spawnStartTiles, this rebuilds the cleared board around the highest exponent
        // reached, keeping score and turnCount.
        restoreTiles();

        gameState = 0;
        boardView.redrawNeeded = true;

        boardView.prepareRedraw();
        boardView.invalidate();

        initAds(context);

    }


    /**
     * Places the highest reached tile, a bonus tile one or two exponents lower, then two random
     * tiles; the two spawnTile calls add two turns.
     */
    private void restoreTiles() {
        if (tiles.hasAvailableCells()) {
            placeTile(new Tile(tiles.randomAvailableCell(), (int) maxTileExponent));

    // The value of the second tile depends on the progress obtained when reaching the highest tile
            if (progress <50){

            // Example: maxTileExponent 7 (128) with progress 30 gives bonus exponent 5 (32); with
            // progress 50 or more it is 6 (64); never below 1.
            int bonusValue=(int) maxTileExponent-2;
                if (bonusValue<1) {
                    bonusValue=1; }
            placeTile(new Tile(tiles.randomAvailableCell(), bonusValue));}
            else { int bonusValue=(int) maxTileExponent-1;
                if (bonusValue<1){
                    bonusValue=1;}
                placeTile(new Tile(tiles.randomAvailableCell(), bonusValue ));

            }
        }

        for (int i= 0; i < 2; i++) { spawnTile(); }
    }


    /**
     * Fresh-game counterpart of restoreTiles: just two random tiles.
     */
    private void spawnStartTiles() {
        for (int i= 0; i < 2; i++) { spawnTile(); }
    }

    /**
     * Highest exponent on the board; raised in move, restored by undo, reset to 1 by startNewGame.
     */
    public long maxTileExponent = 1;

    // It is for generating the new tile after moving, the entire logic of score calculation is here too.
    private void spawnTile() {
        if (tiles.hasAvailableCells()) {
            // Exponent 1 (a 2 tile) with probability 0.9, otherwise exponent 2 (a 4 tile).
            int value = Math.random() < 0.9 ? 1 : 2;
            Tile tile = new Tile(tiles.randomAvailableCell(), value);
            placeTile(tile);

        }
        // Counted even when the board is full, and before the division below, so the divisor is at
        // least 1.
        turnCount ++;
        // The cast binds before the integer division: exponent 4 (a 16 tile) after 10 turns gives
        // (int)(8*90) = 720, then 720/10 = 72.
        progress = (int)((Math.pow(2,maxTileExponent)/2)*90)/turnCount;
        if (progress >=100){
            progress = 100 ;
        }
        // The cast applies to the millisecond difference before dividing, so 12500 ms adds 12
        // seconds to previousPlaySeconds.
        playSeconds = previousPlaySeconds+(int) (System.currentTimeMillis() - startTimeMillis)/1000;
        lastPlaySeconds = playSeconds;
        // Guards the division by lastPlaySeconds below, which equals playSeconds at this point.
        if (playSeconds ==0){
            realScore = 0 ;
        }
        else {
            // Turns per second is a floating division, so fewer turns than seconds still scores.
            // Example: progress 92, a 2048 tile and 1000 turns in 500 s give 92*2048*2/16*1.3 =
            // 30617.
            realScore = (int)(progress*Math.pow(2,maxTileExponent)*((double) turnCount/lastPlaySeconds)/16*1.3);} //score using number of turns, progress and lastPlaySeconds
        // Bests are checked every turn with >=, so an equal value is written again.
        if (realScore >= bestRealScore) {
                bestRealScore = realScore;
                saveRealScore();
            }
        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }

        // Only while the highest tile is exactly 2048, and only on a strictly higher realScore.
        if (Math.pow(2,maxTileExponent)==2048) {
            if (realScore > bestRealScore2048) {

                bestRealScore2048 = realScore;
                saveRealScore2048();

            }
        }

        if (Math.pow(2,maxTileExponent) > bestMaxTile) {
            bestMaxTile = (int) Math.pow(2,maxTileExponent) ;
            saveMaxTile();
        }




    }

    /**
     * Every placed tile gets the appear animation (type -1) with no extras.
     */
    private void placeTile(Tile tile)
    {
        tiles.insertTile(tile);
        animations.startAnimation(tile.getX(), tile.getY(), -1, 100000000L, 100000000L, null);

    }

    /**
     * Each save writes one key with commit(), which blocks the calling thread until written; the
     * keys match the load methods below.
     */
    private void saveHighScore() {

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_score reverse", bestScore);
        editor.commit();
    }

    private void saveMaxTile() {

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("high_max_reach reverse", bestMaxTile);
        editor.commit();
    }

    private void saveRealScore2048() {

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore_2048 reverse", bestRealScore2048);
        editor.commit();
    }

    private void saveRealScore() {

        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("max_realscore reverse", bestRealScore);
        editor.commit();
    }


    /**
     * Returns 0 when the key has never been written, so on a first run every best starts at 0.
     */
    public long  loadHighScore() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getLong("high_score reverse",0);
    }

    public long loadMaxTile() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getLong("high_max_reach reverse",0);
    }

    public long loadRealScore2048() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getLong("max_realscore_2048 reverse",0);
    }

    public long loadRealScore() {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        return  prefs.getLong("max_realscore reverse",0);
    }



    /**
     * Clear merged attribute of all tiles
     */
    private void clearMergeFlags() {
        // Run at the start of each move so the mergedFrom test in move only sees merges made
        // during that move.
        for (Tile[] array : tiles.field) {
            for (Tile tile : array) {
                if (tiles.isCellOccupied(tile)) {
                    tile.setMergedFrom(null);
                }
            }
        }



    }


    /*
     * Move a tile to a new position on the board
     */

    private void moveTile(Tile tile, Position position){
        // Clearing the old slot before filling the new one matters: move calls this even when the
        // tile cannot move, and in the reverse order that case would leave the cell empty.
        tiles.field[tile.getX()][tile.getY()] = null;
        tiles.field[position.getX()][position.getY()] = tile;
        tile.updatePosition(position);
    }


    /**
     * Second half of the two-phase save; move calls it only after a tile moved, so a move that
     * changes nothing keeps the older undo point.
     */
    private void commitSnapshot() {
        tiles.saveTiles();
        // undo clears this flag, so only one step can be taken back before the next committed
        // move.
        canUndo = true;
        undoScore = snapshotScore ;
        undoProgress = snapshotProgress;
        undoPlaySeconds = snapshotPlaySeconds ; // for Timer
        undoRealScore = snapshotRealScore;
        undoMaxTileExponent = snapshotMaxTileExponent;
        undoTurnCount = snapshotTurnCount ;
        undoState = snapshotState;
    }

    public int undoProgress;
    private int snapshotTurnCount;


    private void takeSnapshot() {
        // Copy current state so we can return to before a move
        tiles.prepareSaveTiles();

        // Store the score of current state
        snapshotScore = score ;
        snapshotRealScore = realScore;
        snapshotMaxTileExponent = maxTileExponent;
        snapshotProgress = progress ;
        // lastPlaySeconds equals playSeconds after each spawnTile, so either holds the timer value
        // here.
        snapshotPlaySeconds = lastPlaySeconds ; // for Timer
        snapshotTurnCount = turnCount ;


        snapshotState = gameState;
    }


    /**
     * Does nothing unless commitSnapshot has run since the last undo.
     */
    public void undo() {
        if (canUndo) {
            canUndo = false;
            // Stop any current animations and recover to before last move
            animations.cancelAnimations();
            tiles.revertTiles();
            score = undoScore ;
            turnCount = undoTurnCount;

            lastPlaySeconds = undoPlaySeconds ; // for Timer
            realScore = undoRealScore;
            maxTileExponent = undoMaxTileExponent;
            progress = undoProgress;

            // The snapshot was taken before the move, so this also lifts a game over or win pause
            // that the move caused.
            gameState = undoState;

            boardView.redrawNeeded = true;


            boardView.invalidate();
        }
    }


    /**
     * Direction indices follow directionFor: 0 left along a row, 1 down the rows, 2 right, 3 up.
     */
    public void move(int direction) {

        // Animations are cancelled even when the move is refused just below.
        animations.cancelAnimations();
        if (!canMove()) { return; }

        // Taken first because the board is changed in place during the loop.
        takeSnapshot();
        Position vector = directionFor(direction);
        // Traversal starts at the edge tiles move toward, so a front tile settles before the ones
        // behind it slide up to it.
        List<Integer> traversalRows = rowOrder(vector);
        List<Integer> traversalCols = columnOrder(vector);
        clearMergeFlags();
        boolean moved = false;

        for (int r : traversalRows) {
            for (int c : traversalCols) {
                Position cell = new Position(r, c);
                Tile tile = tiles.getCellContent(cell);
                if (tile != null) {
                    // positions[0] is the last free cell on the path, positions[1] the first cell
                    // beyond it that is occupied or off the board.
                    Position[] positions = findFarthestPosition(cell, vector);
                    Tile next = tiles.getCellContent(positions[1]);

                    // A tile built by a merge in this move carries mergedFrom, so a following
                    // equal tile stops beside it: exponents 1,1,2 moving left end as 2,2 rather
                    // than 3.
                    if (next != null && next.getValue() == tile.getValue() && next.getMergedFrom() == null) {
                        Tile merged = new Tile(positions[1], tile.getValue()+1);
                        merged.setMergedFrom(new Tile[]{tile, next});
                        tiles.insertTile(merged);
                        tiles.removeTile(tile);
                        // Giving the removed tile the merge cell's coordinates lets the
                        // isSamePosition test below count the merge as a move.
                        tile.updatePosition(positions[1]);
                        int[] extras = {r,c};
                        animations.startAnimation(merged.getX(), merged.getY(), 0, 100000000L, 0L, extras);
                        animations.startAnimation(merged.getX(), merged.getY(), 1, 100000000L, 100000000L, null);

                        // Adds a tenth of the square of the new exponent, truncated: a merge into
                        // exponent 5 (32) adds 2, into exponent 11 (2048) adds 12.
                        score = (int) score+ (int) (Math.pow(merged.getValue(), 2) /10) ;

                        bestScore = Math.max(score, bestScore);


                        // Now check if the player won something for the first time.
                        if (merged.getValue() >= getWinLevel() && !isRewardContinue()) {
                            // You win
                            gameState++;
                            // gameState goes from 0 to 1 or from 2 to 3; the odd value makes
                            // canMove false until markGameWon. The target is 11 while playing and
                            // winLevel after markGameWon.
                            refreshBests();
                        }
                        // The best tile is saved at the merge itself, without waiting for
                        // spawnTile.
                        if (Math.pow(2,merged.getValue()) >= bestMaxTile) {
                            bestMaxTile = (int) Math.pow(2,merged.getValue());
                            saveMaxTile();

                        }

                        // Check what tile you have achieved here
                        if (merged.getValue() >= maxTileExponent) {
                            maxTileExponent = merged.getValue();
                        }
                    } else {
                        // Also reached when positions[0] is the tile's own cell, which leaves it
                        // in place.
                        moveTile(tile, positions[0]);
                        int[] extras = {r, c, 0};
                        animations.startAnimation(positions[0].getX(), positions[0].getY(), 0, 100000000L, 0L, extras);
                    }

                    // A Tile is passed where a Position is expected, comparing its current
                    // coordinates with the cell it started from.
                    if (!isSamePosition(cell, tile)) { moved = true; }
                }
            }
        }

        // Only a move that changed the board commits the undo point, adds a tile and can end the
        // game.
        if (moved) {
            commitSnapshot();
            spawnTile();

            // Checked after the new tile is placed, since that tile may fill the last empty cell.
            offerReward();

        }

        boardView.prepareRedraw();
        boardView.invalidate();
    }





    /**
     * With no empty cell, no adjacent equal pair and no win pause, the game ends and bests are
     * saved before any ad is offered.
     */
    private void offerReward() {
        if (!hasAnyMove() && !isRewardContinue()) {
            gameState = -1;
            refreshBests();

            // Check whether reward is available

            if(rewardedAd.a())

                        new android.os.Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
            // Posted 900 ms later on a Handler bound to the calling thread's Looper; the dialog is
            // not cancelable, so one of its two buttons must be chosen.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle(cyverix.puzzle.game2048.R.string.rewarddialogtitle);
            builder.setMessage(cyverix.puzzle.game2048.R.string.rewarddialogmessage);
            builder.setCancelable(false);
                    // Declining shows the interstitial 600 ms after the click.
                    builder.setNegativeButton(cyverix.puzzle.game2048.R.string.rewarddialogno,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int id) {

                                    new android.os.Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showInterstitialAd();
                                        }
                                    }, 600);
                                                    }
                                            });
                                    // Accepting shows the rewarded ad 600 ms after the click;
                                    // onRewarded handles the reward.
                                    builder.setPositiveButton(cyverix.puzzle.game2048.R.string.rewarddialogyes,
                                            new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(android.content.DialogInterface dialog, int id) {



                                    new android.os.Handler().postDelayed(new Runnable() {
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
                        else {
                            // In this branch the interstitial is posted only when
                            // interstitialAd.a() returns true.
                            if(interstitialAd.a())

                                                    new android.os.Handler().postDelayed( new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            showInterstitialAd();

                                                        }
                                                    }, 900);


                                    // The if above covers only the posted Runnable, so this toast
                                    // appears on every pass through this branch.
                                    android.widget.Toast.makeText(context, cyverix.puzzle.game2048.R.string.rewardvideofail, android.widget.Toast.LENGTH_LONG).show();


                        }
        }
    }

    /**
     * Calls b() in both branches; when a() returns false it first sends a new load request.
     */
    private void showInterstitialAd() {
        if (!interstitialAd.a()) {

            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
            interstitialAd.b();
        } else if (interstitialAd.a()) {
            interstitialAd.b(); // will show ad immediately
        }
    }




    /**
     * Same pattern as showInterstitialAd, applied to the rewarded ad and its unit id.
     */
    private void showRewardedAd() {
        if (!rewardedAd.a()) {
                    rewardedAd.loadAd(rewardedAdUnitId, new com.google.android.gms.ads.AdRequest.Builder().build());
                    rewardedAd.b();}
                else if (rewardedAd.a()) {
                    rewardedAd.b();
                }



    }

    /**
     * Called on a win and on game over; starts a board-wide animation at cell -1,-1 and saves any
     * score, realScore or max tile that meets or beats its stored best.
     */
    private void refreshBests() {
        // Redraw board with correct game over/won modal
        animations.startAnimation(-1,-1,0,500000000L,200000000L,null);

        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }

            if (realScore >= bestRealScore) {
                bestRealScore = realScore;
                saveRealScore();
            }


        if (Math.pow(2,maxTileExponent) >= bestMaxTile) {
            bestMaxTile = (int) Math.pow(2,maxTileExponent);
            saveMaxTile();
        }

    }

    /*
     * Tile control
     */
    private List<Integer> rowOrder(Position vector){
        // Rows run 0 to 3, reversed to 3 to 0 when the vector's x is 1 (direction 1).
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < gridRows; i++) { rows.add(i); }
        if (vector.getX() == 1) {
            java.util.Collections.reverse(rows);
        }

        return rows;
    }

    private List<Integer> columnOrder(Position vector){
        // Columns run 0 to 3, reversed to 3 to 0 when the vector's y is 1 (direction 2).
        List<Integer> cols = new ArrayList<>();
        for (int i = 0; i < gridColumns; i++) { cols.add(i); }
        if (vector.getY() == 1) {
            java.util.Collections.reverse(cols);
        }

        return cols;
    }

    /*
     * Return array of border tile and farthest tile
     *
     * border tile
     * Rightmost or bottommost empty space when move to right or down
     * Leftmost or topmost empty space when move to left or up
     */
    private Position[] findFarthestPosition(Position cell, Position vector){
        // Example: from (0,0) with vector (0,1), if (0,1) and (0,2) are free and (0,3) is taken it
        // returns (0,2) and (0,3); a tile at (0,3) gets (0,3) and the off-board (0,4).
        Position previous;
        Position nextPosition = new Position(cell.getX(), cell.getY());
        do{
            previous = nextPosition;
            nextPosition = new Position(previous.getX() + vector.getX(), previous.getY() + vector.getY());

        } while (tiles.isCellWithinBounds(nextPosition) && tiles.isCellAvailable(nextPosition));

        return new Position[] {previous, nextPosition};
    }

    /*
     * Check if any move is still possible
     */
    private boolean hasAnyMove(){
        // The empty-cell test comes first, so the pair scan runs only on a full board.
        if (tiles.hasAvailableCells()) { return true; }
        if (hasMergeAvailable()) { return true; }

        return false;
    }

    // Compare to next tile
    private boolean hasMergeAvailable(){
        // Only reached when no cell is empty, so every neighbour on the board holds a tile; each
        // adjacent pair is checked from both sides.
        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridColumns; c++) {
                Position position = new Position(r, c);
                Tile tile = tiles.getCellContent(position);
                if (tile != null) {
                    for (int i = 0; i < 4; ++i) {

                        Position vector = directionFor(i);
                        Position newPosition = new Position(vector.getX()+r, vector.getY()+c);
                        Tile newTile = tiles.getCellContent(newPosition);
                        if (newTile != null && newTile.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }

            }
        }

        return false;
    }

    /*
     * Return the movement vector for a direction index (0 to 3)
     */
    private Position directionFor(int direction) {
        // x is the row index and y the column index, matching Position(r, c) in move.
        switch (direction) {
            case 0:
                return new Position(0, -1);
            case 1:
                return new Position(1, 0);
            case 2:
                return new Position(0, 1);
            case 3:
                return new Position(-1, 0);
            default:
                // Any index outside 0 to 3 throws, so callers must stay in that range.
                throw new ArrayIndexOutOfBoundsException(direction);
        }
    }

    private boolean isSamePosition(Position first, Position second) {return first.getX() == second.getX() && first.getY() == second.getY(); }

    /**
     * False during a win pause (odd gameState) and after game over.
     */
    public boolean canMove() {return !isRewardContinue() && !isGameOver();}
    /**
     * Returns 11 (the 2048 tile) while gameState is neither 2 nor 3, and winLevel once markGameWon
     * has run.
     */
    private int getWinLevel() {
        if (!isPlaying()) {return winLevel ;}
        return 11;
    }
    /**
     * Moves gameState from a win pause to 2, which reopens canMove and raises the win target to
     * winLevel.
     */
    public void markGameWon() {
        gameState = 2;
        boardView.invalidate();
        boardView.redrawNeeded = true;
    }
    /**
     * True for the win pauses 1 and 3; false for 0, 2 and -1.
     */
    public boolean isRewardContinue() {return gameState > 0 && gameState % 2 != 0; }

    public boolean isPlaying() { return gameState != 2 && gameState != 3; }

    public boolean isGameOver() { return gameState == -1; }

    /**
     * Requests a new rewarded ad whenever rewardedAd.a() returns false.
     */
    @Override
    public void d() {

        if (!rewardedAd.a()) {

            rewardedAd.loadAd(rewardedAdUnitId, new com.google.android.gms.ads.AdRequest.Builder().build());

        }

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        android.widget.Toast.makeText(context, cyverix.puzzle.game2048.R.string.rewardvideofail, android.widget.Toast.LENGTH_LONG).show();

    }

    @Override
    public void a() {

    }

    /**
     * Picks the bonus exponent the same way as restoreTiles. Example: maxTileExponent 7 with
     * progress 60 gives bonus 6, and the toast shows 1048576.0 and 2097152.0, both double values
     * from Math.pow.
     */
    @Override
    public void onRewarded(com.google.android.gms.ads.reward.RewardItem rewardItem) {

        int bonusValue ;
        if (progress <50){

            bonusValue=(int) maxTileExponent-2;
            if (bonusValue<1) {
                bonusValue=1; }
            }
        else { bonusValue=(int) maxTileExponent-1;
            if (bonusValue<1){
                bonusValue=1 ;}

            }
        android.widget.Toast.makeText(context, "Reward number "+Math.pow(2,27-maxTileExponent) +" and "+Math.pow(2,27-bonusValue), Toast.LENGTH_LONG).show();

        // Persisted under the same key that startNewGame and resumeGame reset to false.
        rewardUnlocked= true;
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isRewardedcontinue4reverse",rewardUnlocked);
        editor.commit();

    }

    @Override
    public void b() {

    }

    @Override
    public void c(){

    }

    @Override
    public void e(){

    }

    @Override
    public void f(){

    }


}
