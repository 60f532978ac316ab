package unnamed;

import game.GameMidlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends FullScreenCanvas
{
  // The player's answer to the sound question; GameMidlet.isSoundEnabled reads it after the splash is gone.
  public static boolean soundEnabled;

  private GameMidlet midlet;
  private int offsetX;
  private int offsetY;
  private Timer timer;
  // 0 shows the splash picture, 1 asks the sound question, 2 once it is answered.
  private volatile int step;

  public SplashCanvas(GameMidlet midlet, int offsetX, int offsetY)
  {
    this.midlet = midlet;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    midlet.setCurrent(this);
    timer = new Timer();
    // The splash picture stays two seconds, then the sound question replaces it.
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        step = 1;
        repaint();
      }
    }, 2000);
  }

  public void paint(Graphics g)
  {
    if(step == 0)
    {
      // The offsets move the picture's top-left corner from the screen centre; the placeholder
      // picture is a blank frame centred there.
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, 240, 320);
      g.setColor(0);
      g.drawRect(120 + offsetX, 160 + offsetY, -2 * offsetX, -2 * offsetY);
      return;
    }
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.setColor(0xFFFFFF);
    g.drawString("是否开启声音？", 120, 160, Graphics.HCENTER | Graphics.BASELINE);
    g.drawString("是", 1, 319, Graphics.LEFT | Graphics.BOTTOM);
    g.drawString("否", 239, 319, Graphics.RIGHT | Graphics.BOTTOM);
  }

  protected void keyPressed(int key)
  {
    // -6 is the left soft key (yes) and -7 the right one (no).
    if(step != 1 || (key != -6 && key != -7))
      return;
    step = 2;
    soundEnabled = key == -6;
    // splashExit builds the game canvas, so it runs on the timer thread, not the key thread.
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        midlet.splashExit();
      }
    }, 0);
  }

  public void dispose()
  {
    timer.cancel();
    timer = null;
    midlet = null;
  }
}
