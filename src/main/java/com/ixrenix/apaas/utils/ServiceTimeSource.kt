package com.ixrenix.apaas.utils

/**
 * @param from 方法名中包含的字符串，通过名字匹配
 */
@Target(AnnotationTarget.CLASS)
annotation class ServiceTimeSource(val from:String)
