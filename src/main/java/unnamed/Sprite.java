package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * A map of tile layers read from one section of a map resource. The resource starts with a header
 * byte, then each section is a short length and its body: map size (cols, rows bytes), frame
 * rectangles (short count, then x, y, w, h shorts), sprite map (short count, then shorts), and per
 * layer a rectangle of 6 bytes {left, top, w, h, cellW, cellH}, its tile records (short count,
 * then 4 bytes each) and w * h cell bytes (tile record index, -1 empty).
 */
public final class Sprite
{
  public byte[] gridSize;
  public short[][] layerData;
  public short[] scrollX;
  public byte[][] columns;
  public byte[][] rows;
  public byte[][] tileFlags;
  public byte scrollY;
  private Image[] frames;

  public Sprite(byte layerCount)
  {
    scrollY = layerCount;
    columns = new byte[layerCount][];
    rows = new byte[layerCount][];
    tileFlags = new byte[layerCount][];
  }

  // Read one section of the resource into the layers
  public void setup(int section, String res)
  {
    try
    {
      DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + res));
      dis.readByte();
      for(int n = 0; n < section; n++)
        dis.skip(dis.readShort());
      dis.readShort();
      gridSize = new byte[2];
      dis.readFully(gridSize);
      layerData = new short[dis.readShort()][4];
      for(int n = 0; n < layerData.length; n++)
        for(int k = 0; k < 4; k++)
          layerData[n][k] = dis.readShort();
      scrollX = new short[dis.readShort()];
      for(int n = 0; n < scrollX.length; n++)
        scrollX[n] = dis.readShort();
      for(int layer = 0; layer < scrollY; layer++)
      {
        columns[layer] = new byte[6];
        dis.readFully(columns[layer]);
        rows[layer] = new byte[dis.readShort() * 4];
        dis.readFully(rows[layer]);
        tileFlags[layer] = new byte[columns[layer][2] * columns[layer][3]];
        dis.readFully(tileFlags[layer]);
      }
      dis.close();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public void setFrames(Image[] images)
  {
    frames = images;
  }
}
