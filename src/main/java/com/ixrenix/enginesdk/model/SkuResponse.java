// The answer of an on-device SKU detection: a BResponse carrying one SkuData.
package com.ixrenix.enginesdk.model;

public class SkuResponse extends BResponse<SkuData> {
}
