package unnamed;

/** Base of the battle screen; it reads the shared tables (skillCosts) of Entity. */
public class BaseScreen extends Entity
{
}
