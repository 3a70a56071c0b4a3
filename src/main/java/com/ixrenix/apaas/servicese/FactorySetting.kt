/*
 * In-memory key-value store of factory settings. It is filled by FactorySettingParser the first
 * time the companion is initialised.
 */
package com.ixrenix.apaas.servicese

/**读取出厂配置xml文件（该文件在assets目录下），从get方法读取*/
class FactorySetting { companion object {
    /**
     * Declared before the init block so the map exists when `parse()` calls back into `put` during
     * initialisation.
     */
    private val map = mutableMapOf<String, String>()

    init {
        FactorySettingParser.parse()
    }

    /**
     * Returns null for keys absent from the config file.
     */
    operator fun get(key: String) = map[key]

    internal fun put(key: String, value: String) {
        map[key] = value
    }
}}
