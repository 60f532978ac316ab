package unnamed;

/**
 * Sprite triples drawn through the GameCanvas draw methods: rectangles {x, y, w, h} (or {slot, x,
 * y, w, h} for a slot-mode lookup row), part lists {rectIdx, dx, dy, transformIdx} and animations
 * of {ticks, partListIdx} frames, indexed by state[5]. The art is a blank placeholder.
 */
public interface Metrics
{
  /** Result lists and the continue prompt (imageLookup set 16); driven by animFrames (0 to 29). */
  short[][] PROMPT_RECTS = {{0, 0, 60, 60}};
  short[][][] PROMPT_PARTS = {
    {{0, -30, -30, 0}}};
  short[][][] PROMPT_ANIMS = {
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}};

  /** The two endings over the board (imageLookup sets 14 and 15); driven by animFrames. */
  short[][] ENDING_RECTS = {{0, 0, 120, 60}};
  short[][][] ENDING_PARTS = {
    {{0, -60, -30, 0}}};
  short[][][] ENDING_ANIMS = {
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}};

  /**
   * Cities and buildings (imageLookup sets 3, 8 to 12 and 18): level * 3 + facing (0 to 14), 12 + kind
   * for kinds 3 to 12 (15 to 24), 25 + level on the city page (25 to 29) and 30 + level * 3 + state
   * (30 to 44). The rectangle spans two cells, the largest footprint in cityFootprints.
   */
  short[][] ENTITY_RECTS = {{0, 0, 72, 72}};
  short[][][] ENTITY_PARTS = {
    {{0, 0, -72, 0}}};
  short[][][] ENTITY_ANIMS = {
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}};

  /** Cursor marker on the board (imageLookup set 17); driven by animFrames. */
  short[][] CURSOR_RECTS = {{0, 0, 36, 36}};
  short[][][] CURSOR_PARTS = {
    {{0, -18, -18, 0}}};
  short[][][] CURSOR_ANIMS = {
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}},
    {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}, {{4, 0}}};
}
