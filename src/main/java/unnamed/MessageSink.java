package unnamed;

// Receives the commands a page sends (UiManager passes them to handleCommand)
public interface MessageSink
{
  void send(String command);
}
