/*
 * String constants for the module key, index tag and query entries.
 */
package com.ixrenix.smart.widget.spu.activity

object IntentKey {
  // 模块Key
  const val MODULEKEY = "modulekey"
  const val INDEXTAG = "indextag"
  // 查询参数
  const val QUERY = "query"
}
