package com.ixrenix.apaas.section.stickyheaders;

/** Marks an adapter item that heads a section. */
public interface StickyHeaderModel {
}
