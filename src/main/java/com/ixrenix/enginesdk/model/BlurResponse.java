// The answer of an on-device blur check: a BResponse carrying one BlurData.
package com.ixrenix.enginesdk.model;

public class BlurResponse extends BResponse<BlurData> {
}
