/*
 * Keeps the numeric status in code; the message reads, for example, "HTTP 404".
 */
package com.ixrenix.apaas.xtai.exception

class XtaiHttpException(val code: Int) : XtaiException("HTTP $code")
