/*
 * Declares an empty internal singleton object with no members or state.
 */
package com.ixrenix.smart.engine.web.corecontroll

internal object SpuDBCore
