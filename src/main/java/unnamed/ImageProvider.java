package unnamed;

import javax.microedition.lcdui.Image;

// Loads the images a layout names
public interface ImageProvider
{
  Image getImage(String name);
}
