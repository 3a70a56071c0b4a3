package com.ixrenix.apaas.sectionlist.listener;

/**
 * section数据接口
 */

public interface SectionListCallback {
}
