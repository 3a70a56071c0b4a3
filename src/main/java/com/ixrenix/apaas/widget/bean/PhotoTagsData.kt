/*
 * One photo tag's five strings; as a plain class, equality is by reference.
 */
package com.ixrenix.apaas.widget.bean

class PhotoTagsData (
    val key: String,
    val text: String,
    val icon: String,
    val color: String,
    val bgColor: String
)
