// One entry of the tenant's SKU map file (sku.json), read by skuName: type (1 competitor, 2 own), code, names, brands.
package com.ixrenix.enginesdk.model;

public class MapData {
    private int type;
    private String skuCode;
    private String actualName;
    private String brandName;
    private String subBrandName;

    public int getType() { return type; }
    public String getSkuCode() { return skuCode; }
    public String getActualName() { return actualName; }
    public String getBrandName() { return brandName; }
    public String getSubBrand() { return subBrandName; }
}
