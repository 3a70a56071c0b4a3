/*
 * Flattens Java values into tagged Object arrays that native calls accept. dataTypeDetector turns
 * each value into a pair of type ordinal and payload, recursing through maps, collections and
 * arrays. Maps become flat key, tag, payload triples and sequences become flat tag, payload pairs,
 * while an Object array of fifty or more maps sharing one key set takes a compact header-plus-rows
 * form. detectedResult is the entry point for argument arrays.
 */
package com.ixrenix.apaas;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DataTypeDetector {

  /**
   * Returns {tag ordinal, payload}; null becomes the Null tag with the string "NULL", and
   * unmatched types pass through under Unknown.
   */
  private static Object[] dataTypeDetector(Object o) {
    if (o == null) {
      return new Object[] {DataType.Null.ordinal(), "NULL"};
    } else if (o instanceof String) {
      return new Object[] {DataType.String.ordinal(), o};
    } else if (o instanceof Integer) {
      return new Object[] {DataType.Int.ordinal(), o};
    } else if (o instanceof Long) {
      return new Object[] {DataType.Long.ordinal(), o};
    } else if (o instanceof Double) {
      return new Object[] {DataType.Double.ordinal(), o};
    } else if (o instanceof Float) {
      return new Object[] {DataType.Float.ordinal(), o};
    } else if (o instanceof Boolean) {
      return new Object[] {DataType.Boolean.ordinal(), o};
    } else if (o instanceof Map) {
      return new Object[] {DataType.Map.ordinal(), mapWrapper(o)};
    }  else if (o instanceof Collection) {  // java集合类(包含list/set/hashset/arraylist等
      return arrayWrapper(((Collection)o).toArray());
    }else if (o.getClass().isArray()) {
      return arrayWrapper(o);
    } else {
      return new Object[] {DataType.Unknown.ordinal(), o};
    }
  }

  private static Object[] mapWrapper(Object o) {
    Map<String, ?> map = (Map) o;
    // Three slots per entry, for example {a=1} becomes ["a", Int ordinal, 1].
    Object[] retVal = new Object[map.size() * 3];
    int i = 0;
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      String k = entry.getKey();
      Object[] v = recurveDetectedResult(entry.getValue());
      retVal[i] = k;
      retVal[i + 1] = v[0];
      retVal[i + 2] = v[1];

      i += 3;
    }

    return retVal;
  }

  private static Object[] arrayWrapper(Object o) {
    int len = Array.getLength(o);

    // Only Object arrays of at least fifty items try the compact form; a null result falls back to
    // plain pairs.
    if(len >= 50 && o instanceof Object[]) {
      Object[] array = pureMapArrayWrapper(o);
      if(array != null) {

          return array;

      }
    }

    // For example ["x", 2] yields {Array ordinal, [String ordinal, "x", Int ordinal, 2]}.
    Object[] retVal = new Object[len * 2];
    for (int i = 0; i < len; i++) {
      Object v = Array.get(o, i);
      Object[] t = recurveDetectedResult(v);

      retVal[i * 2] = t[0];
      retVal[i * 2 + 1] = t[1];
    }
    
    return new Object[]{DataType.Array.ordinal(),retVal};

  }

  private static Object[] pureMapArrayWrapper(Object o) {
      try {
          int len = Array.getLength(o);
          Object[] array = (Object[])o;
          Map<String,Object> firstItem = (Map<String,Object>)array[0];
          Set<String> keys = firstItem.keySet();
          // Slot 0 holds the first map's key names; each later slot holds one map's tag, payload
          // pairs in that key order. A differing key set, or any exception such as a non-map item,
          // yields null.
          Object[] retVal = new Object[len + 1];
          String[] keyArray  = keys.toArray(new String[0]);
          retVal[0] = keyArray;

          for(int i = 0; i < len; i++) {
              Map<String,Object> item = (Map<String,Object>)array[i];
              if (!keys.equals(item.keySet())) {
                  return null;
              }
              Object[] arrItem = new Object[item.size() * 2];
              for(int j = 0; j < item.size(); j++) {
                  Object v = item.get(keyArray[j]);

                  Object[] t = recurveDetectedResult(v);
                  arrItem[j * 2] = t[0];
                  arrItem[j * 2 + 1] = t[1];

              }
              retVal[i + 1] = arrItem;
          }

          return new Object[]{DataType.PureMapArray.ordinal(),retVal};
      }catch (Exception e) {
          e.printStackTrace();
      }

      return null;
  }

  private static Object[] recurveDetectedResult(Object o) {
    return dataTypeDetector(o);
  }

  /**
   * The argument array itself goes through the array path and only index 1 is kept, so the outer
   * tag is dropped; for ("a") the result is [String ordinal, "a"].
   */
  static Object[] detectedResult(Object[] o) {
    Object[] retVal = dataTypeDetector(o);
    return (Object[])retVal[1];
  }

}
