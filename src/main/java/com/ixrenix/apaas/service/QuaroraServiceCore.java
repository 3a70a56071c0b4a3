/*
 * Package-private class holding only a log tag taken from its simple name.
 */
package com.ixrenix.apaas.service;

class QuaroraServiceCore {

    private static final String TAG = QuaroraServiceCore.class.getSimpleName();

}
