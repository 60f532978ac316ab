/*
 * Turns on full-screen mode at construction and leaves painting to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class FullScreenCanvas extends Canvas
{
  public FullScreenCanvas()
  {
    setFullScreenMode(true);
  }
  
  public void paint(Graphics g)
  {}
}
