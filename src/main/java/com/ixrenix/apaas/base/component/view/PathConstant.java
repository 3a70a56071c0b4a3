package com.ixrenix.apaas.base.component.view;

/**
 * The app's storage paths; the fields are those of com.ixrenix.apaas.utils.PathConstant.
 */
public class PathConstant extends com.ixrenix.apaas.utils.PathConstant {
}
