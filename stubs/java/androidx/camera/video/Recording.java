// Stand-in for CameraX's Recording (androidx.camera:camera-video): the stand-in camera has no encoder, so the file it records to is created and left without frames; stop or close finalizes it.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class Recording implements AutoCloseable {
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    Recording(File file, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.executor = executor;
        this.listener = listener;
        try {
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
            executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        } catch (IOException e) {
            stopped = true;
            executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(VideoRecordEvent.ERROR_INVALID_OUTPUT_OPTIONS)));
        }
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(VideoRecordEvent.ERROR_NONE)));
    }

    @Override
    public void close() {
        stop();
    }
}
