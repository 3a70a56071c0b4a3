/*
 * Picks camera preview and picture resolutions from the sizes a Camera reports. The capture screen
 * calls findBestPreviewResolution and then findFitPictureResolution: the first picks a preview
 * size that fits the screen, the second the largest picture size whose aspect ratio matches that
 * preview's to one decimal. getPreviewSize and getSize instead pick the size whose ratio is
 * closest to a target and prefer the larger size on a tie; getSize works on android.util.Size
 * arrays. findFitPicResolution, findFitPreResolution, findBestPreviewResolution and
 * findFitPictureResolution fall back to the first supported size.
 */
package net.dalrezo.aidetect.utils.photo.camera.customcamera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.dalrezo.aidetect.utils.LogUtils;

public class FitSizeManager {
    private static final String TAG = "FitSizeManager";

    /**
     * Width limit for preview sizes in findFitPreResolution.
     */
    private static final int ALLOW_PIC_LEN = 2000;

    private FitSizeManager() {
    }

    /**
     * 合适的图片大小
     */
    static void setFitPicSize(Camera camera, float screenRatio) {
        // Any exception, including one from the lookup, is logged and the camera's picture size is
        // left unchanged.
        Camera.Parameters parameters = camera.getParameters();
        try {
            Camera.Size size = findFitPicResolution(camera, screenRatio);
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * 找到最合适的尺寸
     */
    private static Camera.Size findBestResolution(Camera camera, double screenRatio, int type) throws Exception {
        // type 1 selects preview sizes; any other value selects picture sizes.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList;
        if (type == 1) {
            sizeList = parameters.getSupportedPreviewSizes();
        } else {
            sizeList = parameters.getSupportedPictureSizes();
        }
        StringBuilder builder = new StringBuilder();
        for (Camera.Size cs : sizeList) {
            builder.append(cs.width).append('x').append(cs.height).append(" ");
        }
        parameters.getPictureSize();
        List<Camera.Size> tempSizes = new ArrayList<>(sizeList);

        // A copy is sorted so the camera's list keeps its order. The key is |width / height - 1|
        // with integer division, e.g. 1920x1080 gives 1 and a distance of 0; the first size after
        // sorting is returned.
        Collections.sort(tempSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size t1) {
                int s1 = size.width / size.height;
                int s2 = t1.width / t1.height;
                int i = Math.abs(s1 - 1);
                int j = Math.abs(s2 - 1);
                return i <= j ? -1 : 1;
            }
        });
        return tempSizes.get(0);
    }

    /**
     * Only sizes whose float ratio equals screenRatio exactly count, and the widest of them wins.
     * For example, with screenRatio 4/3f, 4000x3000 matches and beats 1600x1200.
     */
    private static Camera.Size findFitPicResolution(Camera camera, float screenRatio) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        Camera.Size fitSize = null;
        for (Camera.Size size : sizeList) {
            float currentRatio = ((float) size.width) / size.height;
            if (currentRatio == screenRatio) {
                if (fitSize == null) {
                    fitSize = size;
                    continue;
                }
                if (size.width > fitSize.width) {
                    fitSize = size;
                }
            }
        }

        if (fitSize == null) {
            // 未找到比例相同的图片分辨率
            fitSize = sizeList.get(0);
        }
        return fitSize;
    }


    /**
     * Returns the widest preview size no wider than ALLOW_PIC_LEN; from 1920x1080 and 2560x1440 it
     * picks 1920x1080.
     */
    private static Camera.Size findFitPreResolution(Camera camera) throws Exception {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        Camera.Size fitSize = null;
        for (Camera.Size size : sizeList) {
            if (size.width <= ALLOW_PIC_LEN) {
                if (fitSize == null) {
                    fitSize = size;
                    continue;
                }
                if (size.width > fitSize.width) {
                    fitSize = size;
                }
            }

        }

        if (fitSize == null) {
            // 未找到宽度不超过上限的预览分辨率
            fitSize = sizeList.get(0);
        }
        return fitSize;
    }


    /**
     * 根据屏幕大小找到一个比较合适的尺寸
     */
    public static Camera.Size findBestPreviewResolution(Context context, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // When the device reports a preferred video preview size, that size is returned and the
        // screen metrics are not used.
        Camera.Size resolution = parameters.getPreferredPreviewSizeForVideo();
        if (resolution != null) {
            return resolution;
        }

        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();

        // Keyed by pixel count. Sizes with the same area, such as 1280x720 and 720x1280, share one
        // key: the later size replaces the value, but the key keeps its first position.
        Map<Integer, Camera.Size> supportedPreviewSizes = new LinkedHashMap<>();
        for (Camera.Size s : rawSupportedSizes) {
            supportedPreviewSizes.put(s.width * s.height, s);
        }

        List<Integer> keys = new ArrayList<>(supportedPreviewSizes.keySet());

        // Keys are sorted in descending order, so both loops below try the largest area first.
        Collections.sort(keys, new Comparator<Integer>() {
            @Override
            public int compare(Integer size1, Integer size2) {
                return size2 - size1;
            }
        });

        // 从大到小找第一个能放进屏幕的尺寸（预览尺寸为横向）
        for (Integer key : keys) {
            resolution = supportedPreviewSizes.get(key);
            // Width is compared with screen height because preview sizes are landscape. On a
            // 1080x2340 screen, 1920x1080 fits since 1920 ≤ 2340 and 1080 ≤ 1080.
            if (resolution.width <= h && resolution.height <= w) {
                return resolution;
            }
        }

        // 否则取像素数不超过屏幕像素数的最大尺寸
        int targetPixels = w * h;
        // Fallback: the largest size whose area is no more than the screen's, e.g. at most 2527200
        // pixels for 1080x2340.
        for (Integer key : keys) {
            int pixels = key;
            if (pixels <= targetPixels) {
                return supportedPreviewSizes.get(pixels);
            }
        }

        return rawSupportedSizes.get(0);
    }


    /**
     * @param screenRatio 屏幕比例
     */

    public static Camera.Size findFitPictureResolution(Camera camera, float screenRatio) {
        // Uses 4000x4000 as the default upper bound.
        return findFitPictureResolution(camera, screenRatio, 4000, 4000);
    }


    /**
     * @param screenRatio 屏幕比例
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     */

    static Camera.Size findFitPictureResolution(Camera camera, float screenRatio, int maxWidth, int maxHeight) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        Map<Integer, Camera.Size> supportedPictureSizes = new LinkedHashMap<>();
        for (Camera.Size s : sizeList) {
            supportedPictureSizes.put(s.width * s.height, s);
        }
        List<Integer> keys = new ArrayList<>(supportedPictureSizes.keySet());
        // Sorted by area in descending order, so the first size that passes both checks is the
        // largest.
        Collections.sort(keys, new Comparator<Integer>() {
            @Override
            public int compare(Integer size1, Integer size2) {
                return size2 - size1;
            }
        });

        for (Integer key : keys) {

            Camera.Size s = supportedPictureSizes.get(key);
            float ratio = (float) s.width / (float) s.height;
            // Ratios are compared after rounding to one decimal, with the same locale on both
            // sides. For example, 4000x3000 gives "1.3" and does not match a 16:9 screenRatio,
            // which gives "1.8".
            if ((String.format(Locale.CHINA, "%.1f", ratio)).equals(String.format(Locale.CHINA, "%.1f", screenRatio))) {
                if (s.width <= maxWidth && s.height <= maxHeight) {
                    return s;
                }
            }
        }
        return sizeList.get(0);
    }

    /**
     * Picks the preview size whose aspect ratio is closest to targetWidth/targetHeight and logs
     * each candidate. For a 1920x1080 target, both 1280x720 and 1920x1080 differ by 0, and the
     * larger one is kept.
     */
    public static Camera.Size getPreviewSize(Camera.Parameters parameters, int targetWidth, int targetHeight) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size optimalSize = null;
        float diff = 0;
        float targetRatio = targetWidth / (float) targetHeight;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            Log.e("AISDK", "  PreviewSize -> " + size.width + " , " + size.height);

            float ratio = (float) size.width / (float) size.height;
            float newDiff = Math.abs(ratio - targetRatio);
            if (i == 0) {
                diff = newDiff;
                optimalSize = size;
            } else if (newDiff <= diff) {
                // A smaller difference always replaces the current choice; an equal one replaces
                // it only if width plus height is larger.
                if (newDiff != diff || optimalSize.width + optimalSize.height < size.width + size.height) {
                    diff = newDiff;
                    optimalSize = size;
                }
            }
        }

        Log.e("AISDK", "Best PreviewSize -> " + optimalSize.width + " , " + optimalSize.height);
        return optimalSize;
    }

    /**
     * Drops sizes with either side above targetPrecent, then picks as getPreviewSize does. With
     * 1920 as the limit, 3840x2160 is dropped and 1920x1080 can still win on a 16:9 target.
     */
    public static Size getSize(Size[] sizes, float targetRatio, int targetPrecent) {
        // 筛选出尺寸范围合适的分辨率
        List<Size> cutSizes = new ArrayList<>();
        for (Size size : sizes) {
            if (size.getHeight() > targetPrecent || size.getWidth() > targetPrecent) {
                //大于预设边长的不要
                continue;
            }
            cutSizes.add(size);
        }

        // 根据屏幕尺寸 选取最合适的分辨率
        Size optimalSize = null;
        float diff = 0;
        for (int i = 0; i < cutSizes.size(); i++) {
            Size size = cutSizes.get(i);
            float ratio = (float) size.getWidth() / (float) size.getHeight();
            float newDiff = Math.abs(ratio - targetRatio);
            if (i == 0) {
                diff = newDiff;
                optimalSize = size;
            } else if (newDiff <= diff) {
                if (newDiff != diff || optimalSize.getWidth() + optimalSize.getHeight() < size.getWidth() + size.getHeight()) {
                    diff = newDiff;
                    optimalSize = size;
                }
            }
        }
        Log.e("AISDK", "Best PreviewSize -> " + optimalSize.getWidth() + " , " + optimalSize.getHeight());
        return optimalSize;
    }
}
