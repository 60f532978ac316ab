package unnamed;

public final class PathFinder extends Entity
{
  public PathFinder(Entity parent)
  {}

  // Clear a layer, then copy a block of tiles into it
  public static void loadLayer(short[] layer, byte[][] mapTables, byte[][] tiles)
  {
    for(int n = 0; n < layer.length; n++)
      layer[n] = -1;
    int tileOff = mapTables[1][1];
    for(int n = 0; n < tiles[1].length; n++)
    {
      if(n % mapTables[1][2] == 0) tileOff++;
      layer[mapTables[1][0] + (mapTables[1][1] * mapTables[1][2]) + ((mapTables[0][2] - mapTables[1][2]) * (tileOff - 1)) + n] = tiles[1][n];
    }
  }

  // Compute an action for a unit
  public final byte[] computeAction(int[][] units, byte unit, short[] mapData, byte[][] mapTables, short[][] regions, byte[] target, byte zone)
  {
    byte[] action = new byte[3];
    if(zone == 0)
    {
      for(byte n = 0; n < target.length; n++)
      {
        target[n] = -1;
      }
      // Is another unit on the same tile?
      for(int x = 0; x < units.length; x++)
      {
        if(x != unit)
        {
          if((x < 3 || unit < 3))
          {
            if(units[unit][18] == units[x][18] && units[unit][19] == units[x][19])
            {
              if(unit < 3 && x < 3)
              {
                target[0] = unit;
                target[1] = (byte)x;
              }
              else
              {
                if(unit >= 3)
                {
                  target[0] = unit;
                  target[1] = (byte)x;
                }
                else
                {
                  target[0] = (byte)x;
                  target[1] = unit;
                }
              }
              action[0] = 0x0b;
            }
          }
        }
      }
    }
    else if(zone == 1)
    {
      int id = mapData[(units[unit][19] * mapTables[0][2]) + units[unit][18]];
      if(id == 1)
      {
        if(unit < 3)
        {
          action = classifyTile(units, unit, regions, action);
        }
      }
      else action[0] = 0x00;
    }
    return action;
  }

  // Map the region a unit stands in front of to an action
  private static byte[] classifyTile(int[][] units, byte unit, short[][] regions, byte[] action)
  {
    int xP = 0;
    int yP = 0;
    for(int reg = 0; reg < regions.length; reg++)
    {
      if(regions[reg][2] == 3 || regions[reg][2] == 4 || regions[reg][2] == 5 || regions[reg][2] == 6)
      {
        action[0] = 0x00;
        continue;
      }
      if(regions[reg][3] == 0)
      {
        xP = regions[reg][0];
        yP = regions[reg][1] - 1;
      }
      else if(regions[reg][3] == 1)
      {
        xP = regions[reg][0];
        yP = regions[reg][1] + 1;
      }
      else if(regions[reg][3] == 2)
      {
        xP = regions[reg][0] - 1;
        yP = regions[reg][1];
      }
      else if(regions[reg][3] == 3)
      {
        xP = regions[reg][0] + 1;
        yP = regions[reg][1];
      }
      if(xP == units[unit][18] && yP == units[unit][19])
      {
        switch(regions[reg][2])
        {
          case 0:
            action[0] = 10;
            break;
          case 1:
            action[0] = 10;
            break;
          case 2:
            action[0] = 10;
            break;
          case 3:
            action[0] = 0;
            break;
          case 4:
            action[0] = 0;
            break;
          case 5:
            action[0] = 0;
            break;
          case 6:
            action[0] = 0;
            break;
          case 7:
            action[0] = 1;
            break;
          case 8:
            action[0] = 2;
            break;
          case 9:
            action[0] = 3;
            break;
          case 10:
            action[0] = 4;
            break;
          case 11:
            action[0] = 5;
            break;
          case 12:
            action[0] = 6;
            break;
          case 13:
            action[0] = 7;
            break;
          case 14:
            action[0] = 8;
            break;
          case 15:
            action[0] = 9;
            break;
          default:
            break;
        }
        action[1] = (byte)regions[reg][2];
        action[2] = (byte)regions[reg][4];
        return action;
      }
      else action[0] = 0x00;
    }
    return action;
  }

  // Pick a random city inside a region's bounds that a lord other than unit holds
  public static byte pickRandomCity(short[][] regions, int[][] units, byte unit, byte index)
  {
    byte[] choosePool = new byte[20];
    for(int n = 0; n < choosePool.length; n++)
      choosePool[n] = -1;
    byte count = 0;

    for(int x = 0; x < units.length; x++)
      if(units[x][0] >= regions[index][4] &&
          units[x][0] <= regions[index][6] &&
          units[x][1] >= regions[index][5] &&
          units[x][1] <= regions[index][7] &&
          units[x][6] != 0 && units[x][6] != unit)
      {
        choosePool[count] = (byte)x;
        count++;
      }
    if(count == 0) return -1;
    return choosePool[MathUtil.randomInt(0, count - 1)];
  }

  // Pick a random one of the first three units, other than the given one, inside a region's bounds
  public static byte pickRandomNeighbor(short[][] regions, int[][] units, byte unit, byte index)
  {
    byte[] choosePool = new byte[2];
    for(int n = 0; n < choosePool.length; n++)
      choosePool[n] = -1;
    byte count = 0;

    for(byte x = 0; x < 3; x++)
      if(x != unit && (units[x][18] >= regions[index][4] &&
            units[x][18] <= regions[index][6] &&
            units[x][19] >= regions[index][5] &&
            units[x][19] <= regions[index][7]))
      {
        choosePool[count] = x;
        count++;
      }
    if(count == 0) return -1;
    return choosePool[MathUtil.randomInt(0, count - 1)];
  }

  // Find a unit or an object occupying a tile
  public final byte[] findUnitAt(byte[] tile, int[][] units, int[][] objects)
  {
    byte[] result = new byte[3];
    if(units != null)
    {
      for(byte n = 0; n < 3; n++)
        if(tile[0] == units[n][18] && tile[1] == units[n][19])
        {
          result[0] = 1;
          result[1] = n;
          return result;
        }
    }
    result[1] = -1;
    if(objects != null)
    {
      int dir = 0;
      for(byte n = 0; n < objects.length; n++)
      {
        if(objects[n][3] == 0 || objects[n][3] == 1) dir = 0;
        else if(objects[n][3] == 3) dir = 1;
        else if(objects[n][3] == 2) dir = 2;
        int left = objects[n][0] + cityFootprints[dir + objects[n][5] * 3][0];
        int top = objects[n][1] + cityFootprints[dir + objects[n][5] * 3][1] - cityFootprints[dir + objects[n][5] * 3][3] + 1;
        int w = cityFootprints[dir + objects[n][5] * 3][2];
        int h = cityFootprints[dir + objects[n][5] * 3][3];
        if(tile[0] >= left && tile[1] >= top && tile[0] < left + w && tile[1] < top + h)
        {
          result[0] = 1;
          result[2] = n;
          return result;
        }
      }
    }
    result[2] = -1;
    return result;
  }

  // Find a unit, an object or a region occupying a tile
  public final byte[] findTargetAt(byte[] tile, int[][] units, short[][] regions, int[][] objects)
  {
    byte[] result = new byte[4];
    result[1] = -1;
    result[2] = -1;
    result[3] = -1;
    if(units != null)
    {
      for(byte n = 0; n < 3; n++)
        if(tile[0] == units[n][18] && tile[1] == units[n][19])
        {
          result[0] = 1;
          result[1] = n;
          return result;
        }
    }
    if(regions != null)
    {
      int dir = 0;
      for(int reg = 0; reg < regions.length; reg++)
      {
        if(regions[reg][2] >= 0 && regions[reg][2] <= 2)
        {
          for(byte n = 0; n < objects.length; n++)
          {
            if(n != 9 && n != 14)
            {
              if(objects[n][3] == 0 || objects[n][3] == 1) dir = 0;
              else if(objects[n][3] == 3) dir = 1;
              else if(objects[n][3] == 2) dir = 2;
              int left = objects[n][0] + cityFootprints[dir + objects[n][5] * 3][0];
              int top = objects[n][1] + cityFootprints[dir + objects[n][5] * 3][1] - cityFootprints[dir + objects[n][5] * 3][3] + 1;
              int w = cityFootprints[dir + objects[n][5] * 3][2];
              int h = cityFootprints[dir + objects[n][5] * 3][3];
              if(tile[0] >= left && tile[1] >= top && tile[0] < left + w && tile[1] < top + h)
              {
                result[0] = 1;
                result[2] = n;
                return result;
              }
            }
          }
        }
        else if(regions[reg][2] >= 7 && regions[reg][2] <= 15 && tile[0] == regions[reg][0] && tile[1] == regions[reg][1])
        {
          result[0] = 1;
          result[3] = (byte)reg;
          return result;
        }
      }
    }
    return result;
  }

  // Get directions for a floor tile
  public static byte[] chooseMove(int[][] units, byte unit, short[] mapData, byte[][] mapTables)
  {
    byte[] directions = new byte[5];
    int id = 0;
    int dx = units[unit][18];
    int dy = units[unit][19];

    if(units[unit][16] == 1)
    {
      id = mapData[(dy - 1) * mapTables[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[dy * mapTables[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[dy * mapTables[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
    }
    else if(units[unit][16] == 2)
    {
      id = mapData[(dy + 1) * mapTables[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
      id = mapData[dy * mapTables[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[dy * mapTables[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
    }
    else if(units[unit][16] == 3)
    {
      id = mapData[dy * mapTables[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[(dy - 1) * mapTables[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[(dy + 1) * mapTables[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
    }
    else if(units[unit][16] == 4)
    {
      id = mapData[dy * mapTables[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
      id = mapData[(dy - 1) * mapTables[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[(dy + 1) * mapTables[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
    }

    for(byte n = 0; n < 4; n++)
      if(directions[n] != 0)
      {
        directions[4]++;
      }
    if(directions[4] == 1)
    {
      if(directions[0] == 1) units[unit][16] = 1;
      else if(directions[1] == 2) units[unit][16] = 2;
      else if(directions[2] == 3) units[unit][16] = 3;
      else if(directions[3] == 4) units[unit][16] = 4;
    }
    return directions;
  }

  // Aim the camera target at a unit's position
  public static void setCameraTarget(short[] cursor, int[][] units, int source, byte mode)
  {
    if(mode == 1)
    {
      cursor[0] = (short)(units[source][12]);
      cursor[1] = (short)(units[source][13]);
      cursor[2] = 15;
    }
  }

  // Update viewport
  public static void moveCamera(int id, int[][] units, byte tileSizeX, byte tileSizeY, short[][] bounds, int viewWidth, int viewHeight, byte[] mapDims, byte mode, short[] target)
  {
    int targetX, targetY, speedX, speedY;

    targetX = targetY = 0;
    speedX = speedY = 0;
    if(mode == 0)
    {
      bounds[0][0] = (short)(units[id][12] - (viewWidth >> 1));
      bounds[0][1] = (short)(units[id][13] - (viewHeight >> 1));
    }
    else if(mode == 1)
    {
      if(target[2] != 0)
      {
        targetX = target[0] - (bounds[0][0] + (viewWidth / 2));
        targetY = target[1] - (bounds[0][1] + (viewHeight / 2));
        speedX = targetX / target[2];
        speedY = targetY / target[2];
        target[2]--;
      }
      bounds[0][0] += speedX;
      bounds[0][1] += speedY;
    }
    if(bounds[0][0] <= 0) bounds[0][0] = 0;
    else if(bounds[0][0] + viewWidth >= mapDims[0] * tileSizeX) bounds[0][0] = (short)(mapDims[0] * tileSizeX - viewWidth);
    if(bounds[0][1] <= 0) bounds[0][1] = 0;
    else if(bounds[0][1] + viewHeight > mapDims[1] * tileSizeY) bounds[0][1] = (short)(mapDims[1] * tileSizeY - viewHeight);
    bounds[0][4] = (short)(bounds[0][0] / tileSizeX);
    bounds[0][5] = (short)(bounds[0][1] / tileSizeY);
    bounds[0][6] = (short)((bounds[0][0] + viewWidth) / tileSizeX);
    bounds[0][7] = (short)((bounds[0][1] + viewHeight) / tileSizeY);
  }

  // Update the visible regions for a viewport
  public static void updateBounds(short[][] bounds, int manX, int manY, byte[] mapDims)
  {
    bounds[0][8] = bounds[0][2];
    bounds[0][9] = bounds[0][3];
    bounds[0][2] = (short)(-(bounds[0][0]));
    bounds[0][3] = (short)(-(bounds[0][1]));
    bounds[0][4] = (short)(bounds[0][0] / 36 < 0 ? 0 : bounds[0][0] / 36);
    bounds[0][5] = (short)(bounds[0][1] / 36 < 0 ? 0 : bounds[0][1] / 36);
    bounds[0][6] = (short)(bounds[0][0] / 36 + ((bounds[0][0] % 36) == 0 ? 0 : 1) + (manX - ((bounds[0][0] % 36) == 0 ? 0 : (36 - bounds[0][0] % 36))) / 36 + (((manX - ((bounds[0][0] % 36) == 0 ? 0 : (36 - bounds[0][0] % 36))) % 36) == 0 ? 0 : 1));
    bounds[0][6] = (short)(bounds[0][6] > 0 + mapDims[0] ? +mapDims[0] : bounds[0][6]);
    bounds[0][7] = (short)(bounds[0][1] / 36 + ((bounds[0][1] % 36) == 0 ? 0 : 1) + (manY - ((bounds[0][1] % 36) == 0 ? 0 : (36 - bounds[0][1] % 36))) / 36 + (((manY - ((bounds[0][1] % 36) == 0 ? 0 : (36 - bounds[0][1] % 36))) % 36) == 0 ? 0 : 1));
    bounds[0][7] = (short)(bounds[0][7] > 0 + mapDims[1] ? +mapDims[1] : bounds[0][7]);
    if((bounds[0][10] == -1 && bounds[0][11] == -1 && bounds[0][12] == -1 && bounds[0][13] == -1) | (bounds[0][2] != bounds[0][8] && bounds[0][3] != bounds[0][9]))
    {
      bounds[0][10] = bounds[0][4];
      bounds[0][11] = bounds[0][5];
      bounds[0][12] = bounds[0][6];
      bounds[0][13] = bounds[0][7];
    }
    else if(bounds[0][2] != bounds[0][8] | bounds[0][3] != bounds[0][9])
    {
      if(bounds[0][2] != bounds[0][8])
      {
        if(bounds[0][2] > bounds[0][8])
        {
          bounds[0][10] = bounds[0][4];
          bounds[0][12] = (short)MathUtil.maxOf((-bounds[0][8] % 36) == 0 ? -bounds[0][8] / 36 : -bounds[0][8] / 36 + 1, bounds[0][6]);
        }
        else
        {
          bounds[0][10] = (short)MathUtil.minOf((-bounds[0][8] + manX) / 36, bounds[0][4]);
          bounds[0][12] = bounds[0][6];
        }
        bounds[0][11] = bounds[0][5];
        bounds[0][13] = bounds[0][7];
      }
      else if(bounds[0][3] != bounds[0][9])
      {
        if(bounds[0][3] > bounds[0][9])
        {
          bounds[0][11] = bounds[0][5];
          bounds[0][13] = (short)MathUtil.maxOf((-bounds[0][9] % 36) == 0 ? -bounds[0][9] / 36 : -bounds[0][9] / 36 + 1, bounds[0][7]);
        }
        else
        {
          bounds[0][11] = (short)MathUtil.minOf((-bounds[0][9] + manY) / 36, bounds[0][5]);
          bounds[0][13] = bounds[0][7];
        }
        bounds[0][10] = bounds[0][4];
        bounds[0][12] = bounds[0][6];
      }
    }
    else
    {
      bounds[0][10] = bounds[0][11] = bounds[0][12] = bounds[0][13] = 0;
    }
  }
}
