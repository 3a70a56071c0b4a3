/*
 * Declares a Version log entry type that adds no content of its own.
 */
package com.ixrenix.apaas.servicese.snoop.bizcontent

import com.ixrenix.apaas.servicese.snoop.SnoopBizContent

class SnoopVersion : SnoopBizContent("Version", "")
