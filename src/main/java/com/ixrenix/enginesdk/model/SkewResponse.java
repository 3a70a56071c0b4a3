// The answer of an on-device shelf-tilt or light check: a BResponse carrying the engine's level.
package com.ixrenix.enginesdk.model;

public class SkewResponse extends BResponse<Integer> {
}
