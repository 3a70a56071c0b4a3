/*
 * Empty open base type for every item produced for printing.
 */
package com.ixrenix.apaas.vm.protocol

open class BluePrintContent {

}
