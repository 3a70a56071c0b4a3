/*
 * Gives Gson the generic type List<String> at runtime through a TypeToken subclass.
 */
package com.ixrenix.apaas.android.visitflow

import com.google.gson.reflect.TypeToken

class CompleteVisitCustomerTypeToken : TypeToken<List<String>>()
