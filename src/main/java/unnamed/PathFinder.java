/*
 * Tile-map helpers for a unit-based board: loadLayer copies a block of tiles into a layer,
 * computeAction, classifyTile and the find methods report what shares, faces or covers a tile,
 * chooseMove reads the open ways around a unit, and the camera methods scroll and clip the view.
 * Units are int rows whose fields 18 and 19 hold the tile column and row, 12 and 13 the pixel
 * position and 16 the heading (1 up, 2 down, 3 left, 4 right). Maps and layers are row-major with
 * width layerRects[0][2]. In camera mode 1, setCameraTarget must run before moveCamera, which then
 * uses up the target[2] steps to reach the target.
 */
package unnamed;

public final class PathFinder extends Entity
{
  /**
   * The parent argument is not stored.
   */
  public PathFinder(Entity parent)
  {}

  // Clear a layer, then copy a block of tiles into it
  public static void loadLayer(short[] layer, byte[][] layerRects, byte[][] layerCells)
  {
    // Every cell starts empty (-1), so only the copied block holds tiles afterwards.
    for(int n = 0; n < layer.length; n++)
      layer[n] = -1;
    // tileOff is one past the block row being written; the first pass of the loop raises it to y +
    // 1.
    int tileOff = layerRects[1][1];
    for(int n = 0; n < layerCells[1].length; n++)
    {
      // A new block row starts each time n crosses a multiple of the block width layerRects[1][2],
      // which must not be zero.
      if(n % layerRects[1][2] == 0) tileOff++;
      // This simplifies to x + (y + row) * mapWidth + column. Example: map width 10 and a block at
      // (2, 1) of width 3 put n = 0 at 12 and n = 3 at 22.
      layer[layerRects[1][0] + (layerRects[1][1] * layerRects[1][2]) + ((layerRects[0][2] - layerRects[1][2]) * (tileOff - 1)) + n] = layerCells[1][n];
    }
  }

  // Compute an action for a unit
  public final byte[] computeAction(int[][] units, byte unit, short[] mapData, byte[][] layerRects, short[][] npcTable, byte[] target, byte zone)
  {
    // A zone other than 0 or 1 returns this all-zero action.
    byte[] action = new byte[3];
    if(zone == 0)
    {
      // target is cleared first, so -1 pairs mean no meeting.
      for(byte n = 0; n < target.length; n++)
      {
        target[n] = -1;
      }
      // Is another unit on the same tile?
      for(int x = 0; x < units.length; x++)
      {
        if(x != unit)
        {
          // Only meetings that involve one of the first three units count.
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
                // In a mixed pair, the unit with index 3 or more goes first in target. When
                // several units share the tile, the last one in the loop is kept.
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
      // The cell under the unit decides the action. Only id 1 on a map cell leads to a region
      // check, and only for the first three units.
      int id = mapData[(units[unit][19] * layerRects[0][2]) + units[unit][18]];
      if(id == 1)
      {
        if(unit < 3)
        {
          action = classifyTile(units, unit, npcTable, action);
        }
      }
      else action[0] = 0x00;
    }
    return action;
  }

  // Map the region a unit stands in front of to an action
  private static byte[] classifyTile(int[][] units, byte unit, short[][] npcTable, byte[] action)
  {
    int xP = 0;
    int yP = 0;
    // The first region whose facing cell is the unit's tile decides the result. action[0] is reset
    // to 0 for each region that does not match.
    for(int reg = 0; reg < npcTable.length; reg++)
    {
      // Region types 3 to 6 never give an action, whatever tile they face.
      if(npcTable[reg][2] == 3 || npcTable[reg][2] == 4 || npcTable[reg][2] == 5 || npcTable[reg][2] == 6)
      {
        action[0] = 0x00;
        continue;
      }
      // Field 3 is the side the region faces. The unit must stand on the cell beside it on that
      // side: 0 above, 1 below, 2 left, 3 right.
      if(npcTable[reg][3] == 0)
      {
        xP = npcTable[reg][0];
        yP = npcTable[reg][1] - 1;
      }
      else if(npcTable[reg][3] == 1)
      {
        xP = npcTable[reg][0];
        yP = npcTable[reg][1] + 1;
      }
      else if(npcTable[reg][3] == 2)
      {
        xP = npcTable[reg][0] - 1;
        yP = npcTable[reg][1];
      }
      else if(npcTable[reg][3] == 3)
      {
        xP = npcTable[reg][0] + 1;
        yP = npcTable[reg][1];
      }
      if(xP == units[unit][18] && yP == units[unit][19])
      {
        // Types 0 to 2 map to action 10 and types 7 to 15 to type - 6. For example, type 9 gives
        // action 3.
        switch(npcTable[reg][2])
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
        // The region type and its field 4 are returned along with the action code.
        action[1] = (byte)npcTable[reg][2];
        action[2] = (byte)npcTable[reg][4];
        return action;
      }
      else action[0] = 0x00;
    }
    return action;
  }

  // Pick a random city inside the camera's tile bounds that a lord other than faction holds
  public static byte pickRandomCity(short[][] camera, int[][] cities, byte faction, byte index)
  {
    // There is room for 20 candidates. Each one is the index of a city whose tile lies inside the
    // camera's inclusive tile bounds [4..7].
    byte[] choosePool = new byte[20];
    for(int n = 0; n < choosePool.length; n++)
      choosePool[n] = -1;
    byte count = 0;

    for(int x = 0; x < cities.length; x++)
      if(cities[x][0] >= camera[index][4] &&
          cities[x][0] <= camera[index][6] &&
          cities[x][1] >= camera[index][5] &&
          cities[x][1] <= camera[index][7] &&
          cities[x][6] != 0 && cities[x][6] != faction)
      {
        choosePool[count] = (byte)x;
        count++;
      }
    // -1 means no city qualifies; otherwise each candidate has an equal chance.
    if(count == 0) return -1;
    return choosePool[MathUtil.randomInt(0, count - 1)];
  }

  // Pick a random one of the first three units, other than the given one, inside the camera's tile bounds
  public static byte pickRandomNeighbor(short[][] camera, int[][] units, byte unit, byte index)
  {
    // Two slots are enough when unit is one of the first three, because at most two others can
    // match.
    byte[] choosePool = new byte[2];
    for(int n = 0; n < choosePool.length; n++)
      choosePool[n] = -1;
    byte count = 0;

    for(byte x = 0; x < 3; x++)
      if(x != unit && (units[x][18] >= camera[index][4] &&
            units[x][18] <= camera[index][6] &&
            units[x][19] >= camera[index][5] &&
            units[x][19] <= camera[index][7]))
      {
        choosePool[count] = x;
        count++;
      }
    if(count == 0) return -1;
    return choosePool[MathUtil.randomInt(0, count - 1)];
  }

  // Find a unit or an object occupying a tile
  public final byte[] findUnitAt(byte[] tile, int[][] units, int[][] cities)
  {
    // result[0] is 1 on a hit; [1] is the unit index and [2] the city index. A unit hit leaves [2]
    // at 0, not -1.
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
    if(cities != null)
    {
      int dir = 0;
      for(byte n = 0; n < cities.length; n++)
      {
        // Facings 0 and 1 share footprint column 0, 3 uses 1 and 2 uses 2. Any other facing keeps
        // the dir of the city checked before it.
        if(cities[n][3] == 0 || cities[n][3] == 1) dir = 0;
        else if(cities[n][3] == 3) dir = 1;
        else if(cities[n][3] == 2) dir = 2;
        // A footprint row is {dx, dy, w, h}, chosen by dir + field 5 * 3. The city's y is the
        // footprint's bottom row. Example: a city at (10, 8) with {0, 0, 2, 2} covers columns 10
        // to 11 and rows 7 to 8.
        int left = cities[n][0] + cityFootprints[dir + cities[n][5] * 3][0];
        int top = cities[n][1] + cityFootprints[dir + cities[n][5] * 3][1] - cityFootprints[dir + cities[n][5] * 3][3] + 1;
        int w = cityFootprints[dir + cities[n][5] * 3][2];
        int h = cityFootprints[dir + cities[n][5] * 3][3];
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
  public final byte[] findTargetAt(byte[] tile, int[][] units, short[][] npcTable, int[][] cities)
  {
    // Slots [1] to [3] stay -1 unless their kind is found: unit, city or region.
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
    if(npcTable != null)
    {
      int dir = 0;
      for(int reg = 0; reg < npcTable.length; reg++)
      {
        // The city scan runs for the first region of type 0 to 2 in the table. Regions of types 7
        // to 15 listed before it win on an exact tile match.
        if(npcTable[reg][2] >= 0 && npcTable[reg][2] <= 2)
        {
          for(byte n = 0; n < cities.length; n++)
          {
            // Cities 9 and 14 are never reported here.
            if(n != 9 && n != 14)
            {
              if(cities[n][3] == 0 || cities[n][3] == 1) dir = 0;
              else if(cities[n][3] == 3) dir = 1;
              else if(cities[n][3] == 2) dir = 2;
              int left = cities[n][0] + cityFootprints[dir + cities[n][5] * 3][0];
              int top = cities[n][1] + cityFootprints[dir + cities[n][5] * 3][1] - cityFootprints[dir + cities[n][5] * 3][3] + 1;
              int w = cityFootprints[dir + cities[n][5] * 3][2];
              int h = cityFootprints[dir + cities[n][5] * 3][3];
              if(tile[0] >= left && tile[1] >= top && tile[0] < left + w && tile[1] < top + h)
              {
                result[0] = 1;
                result[2] = n;
                return result;
              }
            }
          }
        }
        else if(npcTable[reg][2] >= 7 && npcTable[reg][2] <= 15 && tile[0] == npcTable[reg][0] && tile[1] == npcTable[reg][1])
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
  public static byte[] chooseMove(int[][] units, byte unit, short[] mapData, byte[][] layerRects)
  {
    // Slots 0 to 3 hold 1 to 4 for an open cell (not -1) up, down, left and right, or 0 otherwise.
    // Slot 4 counts the open ones. The cell behind the unit is never checked.
    byte[] directions = new byte[5];
    int id = 0;
    int dx = units[unit][18];
    int dy = units[unit][19];

    if(units[unit][16] == 1)
    {
      // Neighbours are read with no bounds check, so each checked side needs its cell inside
      // mapData. A column -1 read lands in the previous row.
      id = mapData[(dy - 1) * layerRects[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[dy * layerRects[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[dy * layerRects[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
    }
    else if(units[unit][16] == 2)
    {
      id = mapData[(dy + 1) * layerRects[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
      id = mapData[dy * layerRects[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[dy * layerRects[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
    }
    else if(units[unit][16] == 3)
    {
      id = mapData[dy * layerRects[0][2] + dx - 1];
      if(id == -1) directions[2] = 0;
      else directions[2] = 3;
      id = mapData[(dy - 1) * layerRects[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[(dy + 1) * layerRects[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
    }
    else if(units[unit][16] == 4)
    {
      id = mapData[dy * layerRects[0][2] + dx + 1];
      if(id == -1) directions[3] = 0;
      else directions[3] = 4;
      id = mapData[(dy - 1) * layerRects[0][2] + dx];
      if(id == -1) directions[0] = 0;
      else directions[0] = 1;
      id = mapData[(dy + 1) * layerRects[0][2] + dx];
      if(id == -1) directions[1] = 0;
      else directions[1] = 2;
    }

    for(byte n = 0; n < 4; n++)
      if(directions[n] != 0)
      {
        directions[4]++;
      }
    // When only one way is open, the heading turns to it. Example: heading up with only the left
    // open gives {0, 0, 3, 0, 1}, and field 16 becomes 3.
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
  public static void setCameraTarget(short[] target, int[][] units, int unit, byte mode)
  {
    if(mode == 1)
    {
      target[0] = (short)(units[unit][12]);
      target[1] = (short)(units[unit][13]);
      // moveCamera will take 15 steps to reach the target.
      target[2] = 15;
    }
  }

  // Update viewport
  public static void moveCamera(int unit, int[][] units, byte tileSizeX, byte tileSizeY, short[][] camera, int viewWidth, int viewHeight, byte[] mapDims, byte mode, short[] target)
  {
    int targetX, targetY, speedX, speedY;

    targetX = targetY = 0;
    speedX = speedY = 0;
    if(mode == 0)
    {
      // Mode 0 centres the view on the unit at once.
      camera[0][0] = (short)(units[unit][12] - (viewWidth >> 1));
      camera[0][1] = (short)(units[unit][13] - (viewHeight >> 1));
    }
    else if(mode == 1)
    {
      if(target[2] != 0)
      {
        // Each step moves the remaining distance from the view centre divided by the remaining
        // steps, so the motion is nearly even. Example: 150 pixels over 15 steps is 10 per step.
        // Once target[2] is 0, the camera stops.
        targetX = target[0] - (camera[0][0] + (viewWidth / 2));
        targetY = target[1] - (camera[0][1] + (viewHeight / 2));
        speedX = targetX / target[2];
        speedY = targetY / target[2];
        target[2]--;
      }
      camera[0][0] += speedX;
      camera[0][1] += speedY;
    }
    // The view is kept inside the map. A map narrower than the view is pinned at 0.
    if(camera[0][0] <= 0) camera[0][0] = 0;
    else if(camera[0][0] + viewWidth >= mapDims[0] * tileSizeX) camera[0][0] = (short)(mapDims[0] * tileSizeX - viewWidth);
    if(camera[0][1] <= 0) camera[0][1] = 0;
    else if(camera[0][1] + viewHeight > mapDims[1] * tileSizeY) camera[0][1] = (short)(mapDims[1] * tileSizeY - viewHeight);
    // The right and bottom bounds are the tiles holding the first pixel past the view.
    camera[0][4] = (short)(camera[0][0] / tileSizeX);
    camera[0][5] = (short)(camera[0][1] / tileSizeY);
    camera[0][6] = (short)((camera[0][0] + viewWidth) / tileSizeX);
    camera[0][7] = (short)((camera[0][1] + viewHeight) / tileSizeY);
  }

  // Update the visible regions for a viewport
  public static void updateBounds(short[][] camera, int viewWidth, int viewHeight, byte[] mapDims)
  {
    // Slots 8 and 9 keep the previous draw offsets, so the change since the last call can be
    // found.
    camera[0][8] = camera[0][2];
    camera[0][9] = camera[0][3];
    camera[0][2] = (short)(-(camera[0][0]));
    camera[0][3] = (short)(-(camera[0][1]));
    camera[0][4] = (short)(camera[0][0] / 36 < 0 ? 0 : camera[0][0] / 36);
    camera[0][5] = (short)(camera[0][1] / 36 < 0 ? 0 : camera[0][1] / 36);
    // This is the exclusive end column, counted with a fixed tile size of 36: a partial first
    // tile, whole tiles and a partial last tile. Example: x 40 and width 240 give 1 + 1 + 5 + 1 =
    // 8, covering tiles 1 to 7.
    camera[0][6] = (short)(camera[0][0] / 36 + ((camera[0][0] % 36) == 0 ? 0 : 1) + (viewWidth - ((camera[0][0] % 36) == 0 ? 0 : (36 - camera[0][0] % 36))) / 36 + (((viewWidth - ((camera[0][0] % 36) == 0 ? 0 : (36 - camera[0][0] % 36))) % 36) == 0 ? 0 : 1));
    camera[0][6] = (short)(camera[0][6] > 0 + mapDims[0] ? +mapDims[0] : camera[0][6]);
    camera[0][7] = (short)(camera[0][1] / 36 + ((camera[0][1] % 36) == 0 ? 0 : 1) + (viewHeight - ((camera[0][1] % 36) == 0 ? 0 : (36 - camera[0][1] % 36))) / 36 + (((viewHeight - ((camera[0][1] % 36) == 0 ? 0 : (36 - camera[0][1] % 36))) % 36) == 0 ? 0 : 1));
    camera[0][7] = (short)(camera[0][7] > 0 + mapDims[1] ? +mapDims[1] : camera[0][7]);
    // Slots 10 to 13 are set to the whole visible range when they are all -1 or when the view
    // moved on both axes.
    if((camera[0][10] == -1 && camera[0][11] == -1 && camera[0][12] == -1 && camera[0][13] == -1) | (camera[0][2] != camera[0][8] && camera[0][3] != camera[0][9]))
    {
      camera[0][10] = camera[0][4];
      camera[0][11] = camera[0][5];
      camera[0][12] = camera[0][6];
      camera[0][13] = camera[0][7];
    }
    else if(camera[0][2] != camera[0][8] | camera[0][3] != camera[0][9])
    {
      if(camera[0][2] != camera[0][8])
      {
        if(camera[0][2] > camera[0][8])
        {
          camera[0][10] = camera[0][4];
          // When the offset grows, the region runs from the new left column to the larger of the
          // old left edge rounded up to a tile and the new end column.
          camera[0][12] = (short)MathUtil.maxOf((-camera[0][8] % 36) == 0 ? -camera[0][8] / 36 : -camera[0][8] / 36 + 1, camera[0][6]);
        }
        else
        {
          // When the offset shrinks, the region starts at the smaller of the old right-edge column
          // and the new left column.
          camera[0][10] = (short)MathUtil.minOf((-camera[0][8] + viewWidth) / 36, camera[0][4]);
          camera[0][12] = camera[0][6];
        }
        camera[0][11] = camera[0][5];
        camera[0][13] = camera[0][7];
      }
      else if(camera[0][3] != camera[0][9])
      {
        if(camera[0][3] > camera[0][9])
        {
          camera[0][11] = camera[0][5];
          camera[0][13] = (short)MathUtil.maxOf((-camera[0][9] % 36) == 0 ? -camera[0][9] / 36 : -camera[0][9] / 36 + 1, camera[0][7]);
        }
        else
        {
          camera[0][11] = (short)MathUtil.minOf((-camera[0][9] + viewHeight) / 36, camera[0][5]);
          camera[0][13] = camera[0][7];
        }
        camera[0][10] = camera[0][4];
        camera[0][12] = camera[0][6];
      }
    }
    else
    {
      // With no movement the region is all zeros.
      camera[0][10] = camera[0][11] = camera[0][12] = camera[0][13] = 0;
    }
  }
}
