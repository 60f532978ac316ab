package game;

import javax.microedition.midlet.MIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import unnamed.GameCanvas;
import unnamed.SplashCanvas;

public class GameMidlet extends MIDlet {
public int splashOffsetX=-21,splashOffsetY=-22;



  /*Define splash canvas instance.*/
  unnamed.SplashCanvas splashCanvas;

  /*Define game canvas instance.*/
  public unnamed.GameCanvas gameCanvas;

  

  // Constructs the MIDlet.
   public GameMidlet(){
    /*Start splash screen.*/
    splashStart();
  }  // End constructor GameMidlet.

 // startApp is called by MIDP; (re)starts game.
  public void startApp() {
   
      // The game canvas is null until the splash ends, so a resume during the splash does nothing
      // here.
      if (gameCanvas!=null)  {
        /*Show game canvas by calling showNotify event.*/
        gameCanvas.showNotify();
      } // End if statement.
  } // End method startApp.

  // pauseApp is called by MIDP; pauses game.
  public void pauseApp() {


    /*Pause game by calling hideNotify event; the game canvas does not exist while the splash screen is shown.*/
    if (gameCanvas!=null)  {
      gameCanvas.hideNotify();
    }
 
  } // End method pauseApp.

 // destroyApp is called by MIDP.
  public void destroyApp(boolean unconditional) {
  } // End method destroyApp.
  

  // quit is used to discard the game.
  public final void quit(){
  // Exceptions from teardown are swallowed so quitting cannot fail part way.
  try {
    destroyApp(true);
    Display.getDisplay(this).setCurrent(null);
    notifyDestroyed();
    // Clearing the canvas makes later startApp and pauseApp calls skip it.
    gameCanvas = null;

  }
  catch (Exception e){}

      // notifyDestroyed is called again outside the try so the MIDlet still ends if any earlier
      // step in the block throws.
      notifyDestroyed();  
  } // End method quit.

  /** 
   * splashStart is called to start the splash screen.
   */
  public void splashStart(){
    /*Create new SplashCanvas instance*/
    splashCanvas = new SplashCanvas (this,splashOffsetX,splashOffsetY);
  } 
  
  
  /** 
   * splashExit is called when splash screen ended.
   */
  public void splashExit(){
    /*Dispose the splash canvas.*/
    splashCanvas.dispose();
    // The splash reference is dropped after dispose so it can be collected before the game canvas
    // loads its resources.
    splashCanvas=null;
    /*Create new GameCanvas instance*/
    gameCanvas = new GameCanvas (this);
    /*Start the frame loop thread.*/
    gameCanvas.startThread();
    /*show game canvas.*/
    setCurrent(gameCanvas);

  } // End method splashExit.
  
  /**
   * isSoundEnabled is called to check the sound enabled state. 
   */  
 
  public boolean isSoundEnabled()    {
    // The sound state comes from a static flag on SplashCanvas, so it is readable even after the
    // splash has been disposed.
    return SplashCanvas.soundEnabled;
  }  
  /**
   * setCurrent Switches a display to show another displayable object. The Display that this method 
   * will switch depends on the current MIDlet (i.e. any MIDlet instance is associated with 
   * a single Display), so there is no need to provide a reference to a Display object.
   */  
  public void setCurrent(Displayable d) {
    // Every MIDlet has exactly one Display, so no Display needs to be passed in.
    Display.getDisplay(this).setCurrent(d);
  }      


} // End class GameMidlet.
