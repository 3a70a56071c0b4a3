/*
 * Main-thread callback that dismisses outer's progress view and reports the compression-error
 * AIException for outer's imagePath, with a null URL and a null result.
 */
package net.dalrezo.aidetect;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.utils.MainThread;

class AIDetect$13$1$1 implements MainThread.MainThreadCallback {
    final AIDetect$13$1 outer;

    AIDetect$13$1$1(AIDetect$13$1 outer) {
        this.outer = outer;
    }
    
    @Override
    public void handler() {
        outer.this$0.val$callback.dismissProgressView(outer.val$progressView);
        // The image path is read from outer when the handler runs; it is not stored when this
        // object is constructed.
        AIDetectResult result = new AIDetectResult<>(null, outer.val$imagePath, null, outer.this$0.val$identityId);
        outer.this$0.val$callback.completionHandler(result, new AIException("压缩图片出错"));
    }
    
}
