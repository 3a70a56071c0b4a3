/*
 * Outcome categories whose ordinals become HttpResult codes; reordering them changes the codes.
 */
package com.ixrenix.apaas.flylogserver.utils;

enum RespResult {
    OK,
    TIMEOUT,
    CONNECTERROR,
    IOERROR,
    UNKNOWN,
}
