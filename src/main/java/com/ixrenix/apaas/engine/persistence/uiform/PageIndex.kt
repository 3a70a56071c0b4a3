/*
 * Holds one page's title, page code and page type, all read-only.
 */
package com.ixrenix.apaas.engine.persistence.uiform

class PageIndex(val title: String, val pageCode: String, val pageType: String)
