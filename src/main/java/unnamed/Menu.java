/*
 * Keeps a list of child items and sends key presses, painting and activation to them or to the
 * menu itself, depending on its state. Soft keys never reach the items; they go to the output as
 * commands with a prefix. select and fire hand control to the item that matches the current
 * selection and tell the listener about the change. changeState reports state 2 back to the
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Menu extends Item implements Listener
{
  public Menu(String name, int x, int y, int width, int height)
  {
    this.title = name;
    this.name = name;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    // The first addItem call replaces this MAX_ITEMS array with an array of one slot.
    items = new Item[Item.MAX_ITEMS];
    selectable = true;
    setState(2);
  }

  public final void changeState(int state)
  {
    setState(state);
    if(listener != null)
      listener.changeState(2);
  }

  
  public final void setListener(Listener listener)
  {
    this.listener = listener;
    setState(2);
  }

  public final boolean addItem(Item item)
  {
    // Refuses any item once childCount reaches MAX_ITEMS, returning false and leaving the array
    // unchanged.
    if(childCount > MAX_ITEMS - 1)
    {
      System.out.println("Item index too large.");
      return false;
    }

    // The array grows by exactly one slot per add, so adding a third item copies two entries into
    // a new array of length three.
    if(childCount == 0)
      items = new Item[childCount + 1];
    else
    {
      Item[] grown = new Item[childCount + 1];
      System.arraycopy(items, 0, grown, 0, childCount);
      items = grown;
    }
    items[childCount] = item;
    items[childCount].index = index++;
    // Only selectable items get a selectIndex, numbered 0, 1, 2 in the order they are added, and
    // itemCount counts just these.
    if(items[childCount].selectable)
    {
      items[childCount].selectIndex = itemCount;
      itemCount++;
    }
    childCount++;
    return true;
  }

  public final void keyPressed(int keyCode)
  {
    int index;

    // soft keys are forwarded to the output as commands
    if(keyCode == 32)
    {
      output.send(new StringBuffer().append(prefix).
          append("LSOFT").toString());
      return;
    }
    if(keyCode == 64)
    {
      output.send(new StringBuffer().append(prefix).
          append("RSOFT").toString());
      return;
    }
    // Apart from soft keys, state 0 ignores the key, state 1 passes it to the selected item, and
    // state 2 handles it in the menu.
    switch(state)
    {
      case 0:
        return;
      case 1:
      {
        if((index = findItemIndex(selected)) > -1)
          items[index].handleKey(keyCode);
        break;
      }
      case 2:
      {
        handleKey(keyCode);
        break;
      }
    }
  }

  public final void select()
  {
    // With no selectable items, the listener only hears state 2 and no item is entered.
    if(itemCount < 1)
    {
      if(listener != null)
        listener.changeState(2);
      return;
    }
    int index;

    if((index = findItemIndex(selected)) != -1)
    {
      if(listener != null)
        listener.changeState(1);
      deselectAll();
      items[index].enter(this);
    }
  }

  public final void paint(Graphics g, int offsetX, int offsetY)
  {
    super.paintBackground(g, offsetX, offsetY);
    for(int n = 0; n < childCount; n++)
      items[n].paint(g, x + offsetX, y + offsetY);
    int index;
    // the current item is drawn again on top
    if((index = findItemIndex(selected)) != -1)
      items[index].paint(g, x + offsetX,
          y + offsetY);
    super.paintForeground(g, offsetX, offsetY);
  }

  public final void fire()
  {
    int index = findItemIndex(selected);

    // A lone selectable item is entered directly: the menu forces state 1, becomes that item's
    // listener and sets it to state 2, and then the switch activates it.
    if(itemCount == 1)
    {
      state = 1;
      if(index > -1)
      {
        items[index].listener = this;
        items[index].setState(2);
      }
    }

    switch(state)
    {
      case 0:
      {
        break;
      }
      case 1:
      {
        if(index > -1)
          items[index].activate();
        break;
      }
      case 2:
      {
        activate();
        break;
      }
    }
  }
}
