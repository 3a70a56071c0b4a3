/*
 * Opens the signature screen and the photo viewer, handing parameters over as Intent extras and
 * the callbacks through static fields that the launched screens read. Because those fields are
 * static, a later call replaces the listener of an earlier one that has not reported yet. The
 * single-image show wraps its image in a list and delegates to the list overload.
 */
package com.ixrenix.apaas.widget.service;

import android.content.Context;
import android.content.Intent;

import com.ixrenix.apaas.photolib.QuaroraPhotoService;
import com.ixrenix.apaas.photolib.album.OnAlbumListener;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.core.ImageUriParams;
import com.ixrenix.apaas.photolib.display.ImageViewPagerActivity;
import com.ixrenix.apaas.photolib.display.OnPhotoEditListener;
import com.ixrenix.apaas.widget.view.signature.AddSignatureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户签名接口
 * 包括用户签名功能接口、用户图片浏览接口
 */
public class QuaroraSignService {
    public static OnAlbumListener onAlbumListener;
    public static OnSignListener onSignListener;
    public static OnPhotoEditListener onPhotoEditListener;

    /**
     * Extra keys are lower-case; colour and width travel as strings, e.g. "black" and "3" as
     * passed by sign.
     */
    public static void signature(Context context, String fileName, String fileDir, String signColor, String signWidth, OnSignListener onSignListener) {
        // Stored before the activity starts, so the listener is already in place when the launched
        // screen runs.
        QuaroraSignService.onSignListener = onSignListener;
        Intent addIntent = new Intent(context, AddSignatureActivity.class);
        addIntent.putExtra("filename", fileName);
        addIntent.putExtra("filedir", fileDir);
        addIntent.putExtra("signcolor", signColor);
        addIntent.putExtra("signwidth", signWidth);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK fails,
        // so callers should pass an Activity.
        context.startActivity(addIntent);
    }

    /** Signature screen with the signature control's default colour and width. */
    public static void sign(Context context, String fileName, String fileDir, OnSignListener onSignListener) {
        signature(context, fileName, fileDir, "black", "3", onSignListener);
    }

    /**
     * Stores the listener statically in QuaroraPhotoService, where the viewer reads it; the list
     * travels in an ImageUriParams extra.
     */
    public static void show(Context context, List<? extends ImageUri> list, boolean readOnly, int defaultPosition, OnPhotoEditListener onPhotoEditListener){
        QuaroraPhotoService.onPhotoEditListener = onPhotoEditListener;
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        // defaultPosition is not range-checked here, so it should be a valid index into list.
        intent.putExtra("defaultPosition", defaultPosition);
        intent.putExtra("ReadOnly", readOnly);
        ImageUriParams imageUriParams = new ImageUriParams(list);
        intent.putExtra("ImageUriParams", imageUriParams);
        context.startActivity(intent);
    }

    public static void show(Context context, List<? extends ImageUri> list, boolean readOnly, int defaultPosition,
                            String showButtons, String saveFilePath, String uploadEndpoint,
                            OnPhotoEditListener onPhotoEditListener){
        QuaroraPhotoService.onPhotoEditListener = onPhotoEditListener;
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putExtra("defaultPosition", defaultPosition);
        intent.putExtra("ReadOnly", readOnly);
        ImageUriParams imageUriParams = new ImageUriParams(list);
        intent.putExtra("ImageUriParams", imageUriParams);
        context.startActivity(intent);
    }

    public static void show(Context context, ImageUri imageUri,
                            boolean readOnly, OnPhotoEditListener onPhotoEditListener){
        // A one-element list, opened at position 0, its only entry.
        List<ImageUri> list = new ArrayList<>();
        list.add(imageUri);
        show(context, list, readOnly,0,onPhotoEditListener);
    }
}
