/**
 * Holds fixed integer tables as constants, which implementers such as SpriteFrame use unqualified.
 * INDEX_MAP gives index i the value i - 1, so 0 maps to -1.
 */
public abstract interface LevelTables
{
  public static final int[] GROUP_SIZES = { 7, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2 };
  public static final int[] UNIT_COUNTS = { 1, 1, 1, 1, 1 };
  public static final int[] ITEM_COUNTS = { 1, 1, 1, 1, 1, 1, 2, 2, 6, 2, 
    20, 2, 1, 1, 10, 2, 2, 4, 1, 1, 
    1, 1, 1, 1, 2, 1, 1 };
  public static final int[] PAIR_COUNTS = { 2, 1 };
  public static final int[] TRIPLE_COUNTS = { 2, 1, 1 };
  public static final int[] INDEX_MAP = { -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 
    9, 10, 11 };
}
