package net.dalrezo.aidetect.interfaces;

/**
 * Delivers the picked image data. T is a single path or a list of paths, depending on the caller.
 */
public interface PhotoCallback<T> {

    /**
     * 拍照选择完成之后，异步执行
     *
     * @param imgData 回调需要的数据
     */
    void callback(T imgData);

}
