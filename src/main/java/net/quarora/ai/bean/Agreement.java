/*
 * Holds one product's shelf placement as plain mutable fields: productCode, productName, shelfType
 * and shelfCode as strings, and displayNumber and layerNumber as nullable Integers, with no
 * validation in any setter.
 */
package net.quarora.ai.bean;

public class Agreement {

    private String productCode;

    private String productName;

    private String shelfType;

    private Integer displayNumber;

    private Integer layerNumber;

    private String shelfCode;

    /**
     * All six fields stay null until their setters are called.
     */
    public Agreement() {
    }

    /**
     * Fills every field except shelfCode, which stays null until setShelfCode is called; null
     * arguments are stored as given.
     */
    public Agreement(String productCode, String productName, String shelfType, Integer displayNumber, Integer layerNumber) {
        this.productCode = productCode;
        this.productName = productName;
        this.shelfType = shelfType;
        this.displayNumber = displayNumber;
        this.layerNumber = layerNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getShelfType() {
        return shelfType;
    }

    public void setShelfType(String shelfType) {
        this.shelfType = shelfType;
    }

    public Integer getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(Integer displayNumber) {
        this.displayNumber = displayNumber;
    }

    public Integer getLayerNumber() {
        return layerNumber;
    }

    public void setLayerNumber(Integer layerNumber) {
        this.layerNumber = layerNumber;
    }

    public String getShelfCode() {
        return shelfCode;
    }

    public void setShelfCode(String shelfCode) {
        this.shelfCode = shelfCode;
    }
}
