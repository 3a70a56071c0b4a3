package com.ixrenix.apaas.vm.scene.storerecommendation

/**
 * The store query answered with a code other than "200".
 */
class QueryException(val code: String, msg: String) : Exception(msg)
