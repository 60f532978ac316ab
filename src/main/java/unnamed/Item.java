package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A widget of a page: a label, a button row or a text box; a Menu (the page) is one too
public class Item
{
  public static final int MAX_ITEMS = 80;

  // the bar drawn under the highlighted row
  public static final int BAR_COLOR = 0x8c3c10;

  public String title, name, prefix;
  public int x, y, width, height;
  public String text = "";
  public int textLength;
  public int color;
  public Image image;
  // what a button row sends when it is fired
  public String command;
  // a page's background colour, -1 for none
  public int background = -1;
  // a text box's number of lines and the line it keeps in view (see TextArea)
  public int lineCount;
  public byte cursor;

  // the children of a page
  public Item[] items;
  public int childCount;
  public int index;
  // a page counts its selectable rows here (callers may lower or raise it) and highlights row `selected`
  public byte itemCount;
  public byte selected;
  public boolean selectable;
  public int selectIndex;
  public int state;
  public Listener listener;
  public MessageSink output;

  public void setText(String text)
  {
    this.text = text == null ? "" : text;
    textLength = this.text.length();
  }

  public void setImage(Image image)
  {
    this.image = image;
  }

  public void setColor(int color)
  {
    this.color = color;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  // The child with this name, or null
  public Item findChild(String name)
  {
    for(int n = 0; n < childCount; n++)
      if(items[n].name.equals(name))
        return items[n];
    return null;
  }

  // Index in items of the selectable child with this row number, or -1
  public int findItemIndex(int row)
  {
    for(int n = 0; n < childCount; n++)
      if(items[n].selectable && items[n].selectIndex == row)
        return n;
    return -1;
  }

  // 1/4 step back, 2/8 step forward over the itemCount rows (wrapping), 16 fires the highlighted row
  public void handleKey(int keyCode)
  {
    if(keyCode == 16)
    {
      activate();
      return;
    }
    if(itemCount < 1)
      return;
    if(keyCode == 1 || keyCode == 4)
    {
      selected--;
      if(selected < 0)
        selected = (byte)(itemCount - 1);
    }
    else if(keyCode == 2 || keyCode == 8)
    {
      selected++;
      if(selected >= itemCount)
        selected = 0;
    }
  }

  // A page sends the command of its highlighted row to its output
  public void activate()
  {
    int n = findItemIndex(selected);
    if(n > -1 && items[n].command != null && output != null)
      output.send(items[n].command);
  }

  public void deselectAll()
  {
    for(int n = 0; n < childCount; n++)
      items[n].setState(0);
  }

  public void enter(Listener parent)
  {
    listener = parent;
    setState(2);
  }

  // Brings each text box's window over the line it keeps in view
  public void update()
  {
    for(int n = 0; n < childCount; n++)
      if(items[n] instanceof TextArea)
        ((TextArea)items[n]).scrollToCursor();
  }

  // A page fills its background and marks the highlighted row, so only that button draws
  public void paintBackground(Graphics g, int offsetX, int offsetY)
  {
    if(background != -1)
    {
      g.setColor(background);
      g.fillRect(x + offsetX, y + offsetY, width, height);
    }
    if(image != null)
      g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
    deselectAll();
    int n = findItemIndex(selected);
    if(n > -1 && selected < itemCount)
      items[n].setState(2);
  }

  public void paintForeground(Graphics g, int offsetX, int offsetY)
  {}

  // Draws the widget at its place inside a page drawn at (offsetX, offsetY)
  public void paint(Graphics g, int offsetX, int offsetY)
  {
    int left = x + offsetX;
    int top = y + offsetY;
    if(selectable)
    {
      if(state != 2)
        return;
      g.setColor(BAR_COLOR);
      g.fillRect(left, top, width, height);
    }
    if(image != null)
      g.drawImage(image, left, top, Graphics.TOP | Graphics.LEFT);
    if(textLength > 0)
    {
      g.setColor(color);
      g.drawString(text, left, top, Graphics.TOP | Graphics.LEFT);
    }
  }
}
