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
  public short[][] frameRects;
  public short[] spriteMap;
  public byte[][] layerRects;
  public byte[][] tileRecords;
  public byte[][] layerCells;
  public byte layerCount;
  private Image[] frames;

  public Sprite(byte layerCount)
  {
    this.layerCount = layerCount;
    layerRects = new byte[layerCount][];
    tileRecords = new byte[layerCount][];
    layerCells = new byte[layerCount][];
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
      frameRects = new short[dis.readShort()][4];
      for(int n = 0; n < frameRects.length; n++)
        for(int k = 0; k < 4; k++)
          frameRects[n][k] = dis.readShort();
      spriteMap = new short[dis.readShort()];
      for(int n = 0; n < spriteMap.length; n++)
        spriteMap[n] = dis.readShort();
      for(int layer = 0; layer < layerCount; layer++)
      {
        layerRects[layer] = new byte[6];
        dis.readFully(layerRects[layer]);
        tileRecords[layer] = new byte[dis.readShort() * 4];
        dis.readFully(tileRecords[layer]);
        layerCells[layer] = new byte[layerRects[layer][2] * layerRects[layer][3]];
        dis.readFully(layerCells[layer]);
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
