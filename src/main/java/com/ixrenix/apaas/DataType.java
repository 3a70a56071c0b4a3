/*
 * Value type tags; their ordinals are sent to native code, so order matters.
 */
package com.ixrenix.apaas;

public enum DataType {

  Null,
  String,
  Int,
  Long,
  Double,
  Float,
  Boolean,
  Object,
  Map,
  Array,
  MapArray,
  Void,
  Function,
  FCValue,
  Unknown,
  PureMapArray,
  List
}
