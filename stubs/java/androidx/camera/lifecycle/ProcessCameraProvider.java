// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle): binds use cases to the stand-in cameras (back "0", front "1") for a lifecycle owner, unbinding them when it is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.StandInCamera;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final List<CameraInfo> cameras = Arrays.asList(
            new StandInCamera(CameraSelector.LENS_FACING_BACK, "0"), new StandInCamera(CameraSelector.LENS_FACING_FRONT, "1"));
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return StandInCamera.done(INSTANCE);
    }

    public CameraInfo getCameraInfo(CameraSelector selector) {
        List<CameraInfo> found = selector.filter(cameras);
        if (found.isEmpty()) throw new IllegalArgumentException("No available camera can be found");
        return found.get(0);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Camera camera = (Camera) getCameraInfo(selector);
        Lifecycle lifecycle = owner.getLifecycle();
        for (UseCase u : useCases) {
            if (u == null) continue;
            if (u instanceof ImageAnalysis) ((ImageAnalysis) u).bindToCamera(camera, lifecycle);
            else u.bindToCamera(camera);
            bound.add(u);
        }
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) unbind(useCases);
        });
        return camera;
    }

    public void unbind(UseCase... useCases) {
        for (UseCase u : useCases) {
            if (u == null || !bound.remove(u)) continue;
            if (u instanceof ImageAnalysis) ((ImageAnalysis) u).bindToCamera(null, null);
            else u.bindToCamera(null);
        }
    }

    public void unbindAll() {
        unbind(bound.toArray(new UseCase[0]));
    }
}
