package com.ixrenix.apaas.vm.protocol

/**
 * The alignment value is applied as an Android Gravity flag.
 */
interface TextContentCtrl {

    var textValue: String?

    /**
     * @see TextAlign
     * 左：Gravity.LEFT or Gravity.CENTER_VERTICAL，居中：Gravity.CENTER，右：Gravity.RIGHT or Gravity.CENTER_VERTICAL
     */
    var alignment: TextAlign

    var fontSize: Int

}
