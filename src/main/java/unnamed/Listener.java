package unnamed;

// Told when a widget's focus state changes
public interface Listener
{
  void changeState(int state);
}
