package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/*
 * Builds a page from a layout resource (/uidata/*.uid): UTF-8 text, one record a line,
 * fields split by '|', an empty field meaning none; blank lines and lines starting with '#' are skipped.
 *   page|<width>|<height>|<command prefix>|<background colour, hex>
 *   <label|button|textbox>|<name>|<x>|<y>|<width>|<height>|<text>|<image name>|<command>
 * The page is centred on the screen; children's rectangles are inside the page. Buttons are the
 * selectable rows, in file order, and send their command when fired; images come from the ImageProvider.
 */
public final class Loader
{
  public static final int LABEL_COLOR = 0x6c1f08;
  public static final int BUTTON_COLOR = 0xfff99e;

  private static Loader instance;
  private static MessageSink listener;
  private static ImageProvider imageProvider;
  private static int screenWidth = 240;
  private static int screenHeight = 320;

  // The loader; its pages send to owner unless setListener named another sink
  public static Loader getInstance(MessageSink owner)
  {
    if(instance == null)
      instance = new Loader();
    if(listener == null)
      listener = owner;
    return instance;
  }

  public static void setListener(MessageSink sink)
  {
    listener = sink;
  }

  public static void setImageProvider(ImageProvider provider)
  {
    imageProvider = provider;
  }

  public static void setSize(int width, int height)
  {
    screenWidth = width;
    screenHeight = height;
  }

  // The page of the layout at path, or null when there is no such resource
  public Menu load(String path)
  {
    String data = read(path);
    if(data == null)
      return null;
    Menu page = null;
    int start = 0;
    while(start < data.length())
    {
      int end = data.indexOf('\n', start);
      if(end == -1)
        end = data.length();
      String line = data.substring(start, end);
      start = end + 1;
      if(line.endsWith("\r"))
        line = line.substring(0, line.length() - 1);
      if(line.length() == 0 || line.charAt(0) == '#')
        continue;
      String[] f = fields(line);
      if(f[0].equals("page"))
      {
        int width = Integer.parseInt(f[1]);
        int height = Integer.parseInt(f[2]);
        page = new Menu(path, (screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
        page.prefix = f[3];
        if(f[4].length() > 0)
          page.background = Integer.parseInt(f[4], 16);
        page.output = listener;
        continue;
      }
      int width = Integer.parseInt(f[4]);
      int height = Integer.parseInt(f[5]);
      Item item = f[0].equals("textbox") ? new TextArea(width, height) : new Item();
      item.name = f[1];
      item.x = Integer.parseInt(f[2]);
      item.y = Integer.parseInt(f[3]);
      item.width = width;
      item.height = height;
      item.selectable = f[0].equals("button");
      item.color = item.selectable ? BUTTON_COLOR : LABEL_COLOR;
      item.setText(f[6]);
      if(f[7].length() > 0 && imageProvider != null)
        item.setImage(imageProvider.getImage(f[7]));
      if(f[8].length() > 0)
        item.command = f[8];
      page.addItem(item);
    }
    return page;
  }

  // The nine fields of a record; missing ones are empty
  private static String[] fields(String line)
  {
    String[] f = new String[9];
    int start = 0;
    for(int n = 0; n < f.length; n++)
    {
      int end = line.indexOf('|', start);
      if(start > line.length())
        f[n] = "";
      else if(end == -1)
        f[n] = line.substring(start);
      else
        f[n] = line.substring(start, end);
      start = end == -1 ? line.length() + 1 : end + 1;
    }
    return f;
  }

  private static String read(String path)
  {
    try
    {
      InputStream in = Loader.class.getResourceAsStream(path);
      if(in == null)
        return null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int n;
      while((n = in.read(buffer)) > 0)
        out.write(buffer, 0, n);
      in.close();
      return new String(out.toByteArray(), "UTF-8");
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
