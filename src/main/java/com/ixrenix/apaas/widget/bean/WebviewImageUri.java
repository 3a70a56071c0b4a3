/*
 * ImageUri subclass adding one public imgid field for an editor-webview image.
 */
package com.ixrenix.apaas.widget.bean;

import com.ixrenix.apaas.photolib.core.ImageUri;

/**
 * Description:富文本编辑器webview拍照需要信息<br>
 *
 */
public class WebviewImageUri extends ImageUri{
    public String imgid;//富文本编辑器插入唯一标识

}
