/*
 * Callback that receives a finished result as a list of column-to-value row maps.
 */
package com.ixrenix.quarora.datatree.listener;

import java.util.List;
import java.util.Map;

public interface OnDataTreeRequestListener {
    void onComplete(List<Map<String, Object>> result);
}
