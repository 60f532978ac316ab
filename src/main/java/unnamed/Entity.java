package unnamed;

/**
 * Base of the objects that work on the board (UiManager, PathFinder), holding the tables they
 * read unqualified.
 */
public class Entity
{
  /** A city's footprint in cells, {dx, dy, w, h} from its anchor cell; row = direction (0..2) + level * 3. */
  public static final short[][] frameBounds = {
    {0, 0, 1, 1}, {0, 0, 1, 1}, {0, 0, 1, 1},
    {0, 0, 1, 1}, {0, 0, 1, 1}, {0, 0, 1, 1},
    {0, 0, 1, 1}, {0, 0, 1, 1}, {0, 0, 1, 1},
    {0, 0, 2, 2}, {0, 0, 2, 2}, {-1, 0, 2, 2},
    {0, 0, 2, 2}, {0, 0, 2, 2}, {-1, 0, 2, 2}};

  /** Energy a battle skill costs: [0] for ids 1 to 40, [id - 40] for the anger skills 41 to 52. */
  public static final short[] skillCosts = {10, 20, 20, 30, 30, 30, 40, 40, 40, 50, 50, 60, 60};
}
