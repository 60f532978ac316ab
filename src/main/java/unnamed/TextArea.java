package unnamed;

import javax.microedition.lcdui.Graphics;

// A text box: the text is cut into lines of charsPerLine characters (and at each '\n'),
// and linesPerPage of them are shown, from a window that keeps line `cursor` in view
public final class TextArea extends Item
{
  // the cell one character and one line take
  public static final int CHAR_WIDTH = 12;
  public static final int LINE_HEIGHT = 16;

  public int linesPerPage;
  public int charsPerLine;
  // the first line shown
  public int top;
  public String[] lines = new String[0];

  public TextArea(int width, int height)
  {
    this.width = width;
    this.height = height;
    charsPerLine = Math.max(1, width / CHAR_WIDTH);
    linesPerPage = Math.max(1, height / LINE_HEIGHT);
  }

  public void setText(String text)
  {
    super.setText(text);
    String[] cut = new String[textLength + 1];
    int count = 0;
    int start = 0;
    for(int n = 0; n < textLength; n++)
    {
      if(this.text.charAt(n) == '\n')
      {
        cut[count++] = this.text.substring(start, n);
        start = n + 1;
      }
      else if(n - start == charsPerLine)
      {
        cut[count++] = this.text.substring(start, n);
        start = n;
      }
    }
    if(start < textLength)
      cut[count++] = this.text.substring(start);
    lines = new String[count];
    System.arraycopy(cut, 0, lines, 0, count);
    lineCount = count;
    top = 0;
  }

  // Moves the window as little as it takes to show line cursor
  public void scrollToCursor()
  {
    if(cursor < top)
      top = cursor;
    if(cursor >= top + linesPerPage)
      top = cursor - linesPerPage + 1;
    if(top < 0)
      top = 0;
  }

  public void paint(Graphics g, int offsetX, int offsetY)
  {
    scrollToCursor();
    g.setColor(color);
    for(int n = top; n < lineCount && n < top + linesPerPage; n++)
      g.drawString(lines[n], x + offsetX, y + offsetY + (n - top) * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT);
  }
}
