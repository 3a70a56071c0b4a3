/*
 * Plain holder of three package-visible string fields, each starting empty.
 */
package com.ixrenix.apaas.servicese.multiplatconfig;

public class MultiPlatConfigInfo {
    String name = "";
    String config = "";
    String business = "";
}
