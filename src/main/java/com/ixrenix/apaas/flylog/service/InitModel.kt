/*
 * Init config parsed by Gson from the response data; enable is its only field.
 */
package com.ixrenix.apaas.flylog.service

class InitModel(
        val enable: Boolean
)
