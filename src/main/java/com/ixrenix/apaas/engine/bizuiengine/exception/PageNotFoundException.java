/*
 * Exception whose message is built from the template with the given form name or code.
 */
package com.ixrenix.apaas.engine.bizuiengine.exception;

public class PageNotFoundException extends Exception {

    static String templete = "没有找到名字或code为%s的表单";

    public PageNotFoundException(String nameOrCode) {
        super(String.format(templete, nameOrCode));
    }
}
