package unnamed;

import javax.microedition.rms.RecordStore;

/** Keeps byte arrays in the phone's record stores, one record per store. */
public final class SaveStore
{
  // Write data as the record of the store name, making the store if there is none yet
  public static void save(byte[] data, String name)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, true);
      if(store.getNumRecords() == 0)
        store.addRecord(data, 0, data.length);
      else
        store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch(Exception e)
    {}
  }

  // The record of the store name, or null when there is none yet
  public static byte[] load(String name)
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore(name, false);
      byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
      store.closeRecordStore();
      return data;
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public static byte[] toBytes(short[] values)
  {
    byte[] data = new byte[values.length * 2];
    for(int n = 0; n < values.length; n++)
    {
      data[n * 2] = (byte) (values[n] >> 8);
      data[n * 2 + 1] = (byte) values[n];
    }
    return data;
  }

  public static byte[] toBytes(int[] values)
  {
    byte[] data = new byte[values.length * 4];
    for(int n = 0; n < values.length; n++)
      for(int b = 0; b < 4; b++)
        data[n * 4 + b] = (byte) (values[n] >> (24 - b * 8));
    return data;
  }

  // The first count shorts of data; those that data does not hold (all of them when it is null) are 0
  public static short[] toShorts(byte[] data, int count)
  {
    short[] values = new short[count];
    for(int n = 0; data != null && n < count && n * 2 + 1 < data.length; n++)
      values[n] = (short) ((data[n * 2] << 8) | (data[n * 2 + 1] & 0xff));
    return values;
  }

  // The first count ints of data; those that data does not hold (all of them when it is null) are 0
  public static int[] toInts(byte[] data, int count)
  {
    int[] values = new int[count];
    for(int n = 0; data != null && n < count && n * 4 + 3 < data.length; n++)
      for(int b = 0; b < 4; b++)
        values[n] = (values[n] << 8) | (data[n * 4 + b] & 0xff);
    return values;
  }
}
