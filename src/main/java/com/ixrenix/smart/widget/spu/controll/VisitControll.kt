/*
 * Declares an empty singleton object that has no members.
 */
package com.ixrenix.smart.widget.spu.controll

object VisitControll
