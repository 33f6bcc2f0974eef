package cyverix.game.gametwothousandsfortyeight;

/**
 * Named only for the views' log tag.
 */
public class GameActivity {
}
