/**
 * Shared byte, short and int constants that implementing classes read without qualification: cell
 * states, modes, levels, directions, item kinds and phases, plus per-actor stat tables and scaled
 * sine and cosine tables.
 */
public interface GameConstants {
    
    /**
     * Cell state codes run 0 to 3; the groups below reuse the same small numbers, so a value means
     * something only within its own group.
     */
    byte STATE_EMPTY = 0;
    byte STATE_FULL = 1;
    byte STATE_BLOCKED = 2;
    byte STATE_EXIT = 3;
    
    byte MODE_NONE = 0;
    byte MODE_ONE = 1;
    byte MODE_TWO = 2;
    byte MODE_THREE = 3;
    byte MODE_FOUR = 4;
    
    /**
     * Index 0 gives -1 and index 1 gives +1, so a 0/1 selector becomes a signed step by lookup.
     */
    byte[] DIRECTION_STEPS = {-1, 1};
   
    byte LEVEL_ZERO = 0;
    byte LEVEL_ONE = 1;
    byte LEVEL_TWO = 2;
    byte LEVEL_THREE = 3;

   
    byte DIR_UP = 0;
    byte DIR_DOWN = 1;
    byte DIR_LEFT = 2;
    byte DIR_RIGHT = 3;
    byte DIR_JUMP = 4;
    byte DIR_FALL = 5;
    
    byte ITEM_NONE = 0;
    byte ITEM_COIN = 1;
    byte ITEM_KEY = 2;
    byte ITEM_GEM = 3;
    byte ITEM_STAR = 4;
    byte ITEM_HEART = 5;
    byte ITEM_BOMB = 6;
    byte ITEM_SHIELD = 7;
    byte ITEM_BOOST = 8;
    byte ITEM_MAGNET = 9;
    byte ITEM_SHRINK = 10;
    byte ITEM_GROW = 11;
    byte PHASE_START = 0;
    byte PHASE_ONE = 1;
    /**
     * These repeat the values of PHASE_START and PHASE_ONE, so comparisons treat each pair as
     * equal.
     */
    byte PHASE_ZERO = 0;
    byte PHASE_FIRST = 1;
    byte PHASE_TWO = 2;
    byte PHASE_THREE = 3;
    byte PHASE_FOUR = 4;
    byte PHASE_FIVE = 5;
    byte PHASE_SIX = 6;
    byte PHASE_SEVEN = 7;
    byte PHASE_EIGHT = 8;
    byte PHASE_NINE = 9;
    /**
     * Indexed in parallel with ATTACK_DAMAGE rows, ARMOR and EXPERIENCE; all hold ten
     * entries, one per actor type from 0 to 9.
     */
    short[] MAX_HP = {
            100,
            80,
            100,
            120,
            200,
            240,
            300,
            1500,
            6000,
            10000
    };
    /**
     * There is only one row, so the first index must be 0; the second index is the actor type, as
     * in MAX_HP.
     */
    byte[][] ATTACK_DAMAGE = {{20, 18, 25, 20, 40, 35, 40, 30, 35, 40}};
    byte[] ARMOR = { 3, 5, 5, 5, 5, 5, 5, 10, 12, 15 };
    short[] EXPERIENCE = { 20, 15, 22, 25, 50, 60, 65, 300, 600, 1000 };
    int[][] PALETTE_COLORS = {
            { 0x820082, 0xA142E5,   0xC482FF},
            { 0xC55500, 0xFF9621, 0xFFD260}
    };
    // sine and cosine values scaled by 100000
    int[][] SINE_TABLE = {
            { 17365, 50000, 76604, 93969 },
            { 81915, 93969, 99619 }
    };
    /**
     * Row lengths match SINE_TABLE (four entries, then three), so the same indices read a matching
     * pair; divide a product by 100000 to return to unit scale.
     */
    int[][] COSINE_TABLE = {
            { 98481, 86603, 64279, 34202 },
            { 57358, 34202, 8715 }
    };
                 
}
