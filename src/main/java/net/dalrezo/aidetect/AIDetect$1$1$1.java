/*
 * Main-thread callback that dismisses the progress view reached through outer, then reports a
 * compression-error AIException whose result carries only newPath and the identityId read from
 * outer.
 */
package net.dalrezo.aidetect;

import net.dalrezo.aidetect.bean.AIDetectResult;
import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.utils.MainThread;

class AIDetect$1$1$1 implements MainThread.MainThreadCallback {
    final AIDetect$1$1 outer;

    final String newPath;

    AIDetect$1$1$1(AIDetect$1$1 outer, String newPath) {
        this.outer = outer;
        this.newPath = newPath;
    }
    
    @Override
    public void handler() {
        // Dismissal comes first, so the completion handler runs after the view is gone.
        outer.this$0.val$callback1.dismissProgressView(outer.val$progressView);
        AIDetectResult result = new AIDetectResult<>(null, newPath, null, outer.this$0.val$identityId);
        outer.this$0.val$callback1.completionHandler(result, new AIException("压缩图片出错"));
    }
    
}
