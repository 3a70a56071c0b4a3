/*
 * One startup data module, reporting its progress and completion through the given callback.
 */
package com.ixrenix.apaas.engine.persistence;

public interface InitDataInterface {
    void initData(InitDataInternalCallback callback);
}
