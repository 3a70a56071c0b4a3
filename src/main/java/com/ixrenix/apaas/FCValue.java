/*
 * Wraps a native handle to a script-engine value and answers type checks and conversions by
 * passing that handle to native bridge methods. A dummy instance, with handle 0, stands in for an
 * absent value: most queries return false, null, 0, or true for the null checks, without touching
 * native code. Typed conversion sends a DataType ordinal, except that the FCValue type hands back
 * the wrapper itself. dispose frees the native value and zeroes the handle, so the wrapper must
 * not be used for native calls afterwards.
 */
package com.ixrenix.apaas;

import java.util.List;
import java.util.Map;

public class FCValue {
  /**
   * Native handle; 0 for a dummy or after dispose.
   */
  private long value;
  private boolean isDummy = false;

  private FCValue(long lValue) {
    value = lValue;
  }

  static Object transfer(long v) {
    return new FCValue(v);
  }

  /**
   * Its handle is 0, so dispose on it does nothing.
   */
  static FCValue dummy() {
    FCValue dummy = new FCValue(0);
    dummy.isDummy = true;
    return dummy;
  }
  // 必须先调用convertToObject 才会调用 dispose
  void dispose() {
    // Zeroing the handle after deletion makes a second dispose a no-op.
    if (value <= 0) {
      return;
    }

    bridgeDeleteFCValue(value);
    value = 0;
  }

  long getNativeValue() {
    return value;
  }

  /**
   * 会先自动判断返回的对象类型是哪种,在将返回的数据转成相对应的数据对象(Integer, Double, String, Boolean, Array, Map, FCValue)
   * @return 返回相对应的数据对象
   */

  public Object convertToObject() {
    if (isDummy) {
      return null;
    }

    return bridgeConvertToObjectA(value);
  }

  Object convertToObject(DataType typeId) {
    if (isDummy) {
      return null;
    }

    // For the FCValue tag the caller keeps this wrapper, and its handle, instead of a converted
    // copy.
    if (typeId != DataType.FCValue) {
      return bridgeConvertToObject(value, typeId.ordinal());
    } else {
      return this;
    }
  }

  /**
   * Unlike convertToObject, an Array request first checks the value is an array and throws
   * FlyCodeException if not.
   */
  Object convertToObjectThrowException(DataType typeId) throws FlyCodeException {
    if (isDummy) {
      return null;
    }
    if (typeId == DataType.FCValue) {
      return this;
    }
    if (!checkParamType(typeId)) {
      return this;
    }
    return bridgeConvertToObject(value, typeId.ordinal());
  }

  // 校验Flycode入参类型，不正确时抛出异常
  private boolean checkParamType(DataType typeId) throws FlyCodeException {
    boolean isParamTypeOK = true;
    if (typeId == DataType.Array) {
      isParamTypeOK = isArrayValue();
      if (!isParamTypeOK) {
        throw new FlyCodeException("Flycode入参类型不正确");
      }
    }
    return isParamTypeOK;
  }

  // 是否为字符串类型
  public boolean isStringValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsString(value);
  }

  public boolean isDummy(){
    return isDummy;
  }
  // 将脚本中对应的argv[n]返回的值转换为字符串
  public String toStringValue() {
    return (String) convertToObject(DataType.String);
  }

  // 是否为布尔类型
  public boolean isBooleanValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsBoolean(value);
  }

  // 将脚本中对应的argv[n]返回的值转换为布尔型
  public boolean toBooleanValue() {
    if (isDummy) {
      return false;
    }
    return (boolean) convertToObject(DataType.Boolean);
  }

  // 是否为数字值类型
  public boolean isNumberValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsNumber(value);
  }

  // 将脚本中对应的argv[n]返回的值转换为整型
  public int toIntValue() {
    if (isDummy) {
      return 0;
    }
    return (int) convertToObject(DataType.Int);
  }

  // 将脚本中对应的argv[n]返回的值转换为double型，即数字型
  public double toDoubleValue() {
    if (isDummy) {
      return 0;
    }
    return (double) convertToObject(DataType.Double);
  }

  // 是否为对象类型
  public boolean isObjectValue() {
    if (isDummy) {
      return false;
    }
    return bridgeIsObject(value);
  }

  // 调用对象的函数
  public Object callObjectFunction(String functionName, Object[] argv) throws FlyCodeException {
    // detectedResult arg array
    Object[] detectedResult = null;
    // An empty argument array sends null to native code; otherwise arguments are flattened to tag,
    // payload pairs. No dummy check is made here, unlike the type queries.
    if (argv.length > 0) {
      detectedResult = DataTypeDetector.detectedResult(argv);
    }
    return bridgeCallObjectFunction(value, functionName, detectedResult);
  }

  // 是否为字典类型
  public boolean isMapValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsMap(value);
  }

  // 将脚本中对应的argv[n]返回的值转换成字典（即Java里面的Map）
  public Map toMapValue() {
    return (Map) convertToObject(DataType.Map);
  }

  // 是否为数组类型
  public boolean isArrayValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsArray(value);
  }

  // 将脚本中对应的argv[n]返回的值转换成数组
  public Object[] toArayValue() {
    return (Object[]) convertToObject(DataType.Array);
  }

  // 是否为集合类型
  public boolean isListValue() {
    // Lists are detected by the same native array check.
    return isArrayValue();
  }

  // 将脚本中对应的argv[n]返回的值转换成列表
  public List toListValue() {
    // Requests the List tag rather than Array, and casts the result to List.
    return (List) convertToObject(DataType.List);
  }

  // 是否为空未定义类型(如果isDummy=true,返回true，)
  public boolean isUndefined() {
    // A dummy reports undefined, null, and null-or-undefined as true.
    if (isDummy) {
      return true;
    }

    return bridgeIsUndefined(value);
  }

  // 是否为空类型
  public boolean isNull() {
    if (isDummy) {
      return true;
    }

    return bridgeIsNull(value);
  }

  // 是否为未定义类型或者空类型
  public boolean isNullOrUndefined() {
    if (isDummy) {
      return true;
    }

    return bridgeIsNullOrUndefined(value);
  }

  // 是否为方法类型
  public boolean isFunctionValue() {
    if (isDummy) {
      return false;
    }

    return bridgeIsFunction(value);
  }

  // 调用函数
  public Object callFunction(Object[] argv) throws FlyCodeException {
      // detectedResult arg array
    Object[] detectedResult = null;
    if (argv.length > 0) {
      // Same argument flattening as callObjectFunction.
      detectedResult = DataTypeDetector.detectedResult(argv);
    }
    return bridgeCallFunction(value, detectedResult);
  }

  // 获取脚本对象中指定名称的属性值
  public FCValue getPropertyValue(String propertyName) {
    // The returned wrapper owns a new handle and needs its own dispose; it is never a dummy, even
    // when this one is.
    long q = bridgeGetPropertyValue(value, propertyName);
    return new FCValue(q);
  }

  // 将Java数据类型转换为一个FCValue(C++类型)数据类型
  private native long bridgeNewFCValue();
  private native void bridgeDeleteFCValue(long lFCValueAddress);

  // 是否为字符串类型
  private native boolean bridgeIsString(long lFCValueAddress);

  // 是否为布尔类型
  private native boolean bridgeIsBoolean(long lFCValueAddress);

  // 是否为数字值类型
  private native boolean bridgeIsNumber(long lFCValueAddress);

  // 是否为对象类型
  private native boolean bridgeIsObject(long lFCValueAddress);
  // 调用对象的函数
  private native Object bridgeCallObjectFunction(long lFCValueAddress, String functionName, Object[] args);

  // 是否为字典类型
  private native boolean bridgeIsMap(long lFCValueAddress);

  // 是否为数组类型
  private native boolean bridgeIsArray(long lFCValueAddress);

  // 是否为空未定义类型
  private native boolean bridgeIsUndefined(long lFCValueAddress);
  // 是否为空类型
  private native boolean bridgeIsNull(long lFCValueAddress);
  // 是否为未定义类型或者空类型
  private native boolean bridgeIsNullOrUndefined(long lFCValueAddress);

  // 是否为方法类型
  private native boolean bridgeIsFunction(long lFCValueAddress);
  // 调用函数
  private native Object bridgeCallFunction(long lFCValueAddress, Object[] args);

  // 获取脚本对象中指定名称的属性值
  private native long bridgeGetPropertyValue(long lFCValueAddress, String name);

//  将脚本中的数据自动转换为相对应的Java数据类型
  private native Object bridgeConvertToObjectA(long lFCValueAddress);

//  将脚本中的数据转换为指定的Java数据类型
  private native Object bridgeConvertToObject(long lFCValueAddress, int typeId);

}
