package com.ixrenix.apaas.android.visitflow

import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the List<String> type argument at runtime for Gson to read.
 */
internal class CompleteVisitCustomerTypeToken : TypeToken<List<String>>()
