package unnamed;

import java.util.Vector;

/** A growable list of entries; callers read each entry's [0], an id. */
public final class UnitLookup
{
  private final Vector entries = new Vector();
  public int size;

  public byte[] get(int index)
  {
    return (byte[]) entries.elementAt(index);
  }

  // Append a new entry that holds id
  public void add(byte id)
  {
    add(new byte[] {id});
  }

  // Append an entry as it is, for example one taken from another list
  public void add(byte[] entry)
  {
    entries.addElement(entry);
    size = entries.size();
  }

  // Remove the entry at a position; the ones after it move up
  public void removeAt(int index)
  {
    entries.removeElementAt(index);
    size = entries.size();
  }

  public void clear()
  {
    entries.removeAllElements();
    size = 0;
  }
}
