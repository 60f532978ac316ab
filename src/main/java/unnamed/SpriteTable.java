package unnamed;

/** Transforms for Graphics.drawRegion, as the MIDP Sprite.TRANS_* values. */
public final class SpriteTable
{
  /**
   * Transform of a map tile, indexed by byte 3 of its tile record: none, mirror, rotate 90, 180,
   * 270, mirror + rotate 90, 180, 270.
   */
  public static final int[] tileTransforms = {0, 2, 5, 3, 6, 7, 1, 4};

  /** Transform of a sprite part, indexed by the part's fourth value; same order as tileTransforms. */
  public static final int[] partTransforms = {0, 2, 5, 3, 6, 7, 1, 4};
}
