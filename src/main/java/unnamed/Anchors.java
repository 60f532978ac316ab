package unnamed;

/** Sprite triples in the same layout as Metrics, for the intro and the portrait / battle set. */
public interface Anchors
{
  /** Intro over introImages (introImageLookup set 0); driven by animFrames (0 to 29). */
  short[][] INTRO_RECTS = {{0, 0, 120, 80}};
  short[][][] INTRO_PARTS = {
    {{0, -60, -40, 0}}};
  short[][][] INTRO_ANIMS = {
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}};

  /**
   * Portraits (imageLookup set 2, slot mode): animations 16 to 19 sit on the heroine page and use slot
   * 0, all others (0 to 14 on the turn and battle screens) use slot 1.
   */
  short[][] TURN_RECTS = {{0, 0, 0, 60, 80}, {1, 0, 0, 60, 80}};
  short[][][] TURN_PARTS = {
    {{0, -30, -80, 0}}, {{1, -30, -80, 0}}};
  short[][][] TURN_ANIMS = {
    {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}},
    {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}},
    {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}, {{4, 1}}};
}
