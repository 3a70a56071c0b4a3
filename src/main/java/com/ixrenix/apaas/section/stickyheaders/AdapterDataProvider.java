package com.ixrenix.apaas.section.stickyheaders;

import java.util.List;

/** The items of a section list, in adapter order; the section heads are StickyHeaderModel items. */
public interface AdapterDataProvider {
    List<?> getAdapterData();
}
