/*
 * Gives typed access to the twenty child views of the activity_action_share layout, whose root
 * must be a FrameLayout. Both inflate overloads lead to bind, which can also be called on a root
 * inflated elsewhere. bind checks every id in a fixed sequence and either returns a fully
 * populated instance or throws on the first id it cannot find. Because of that, no public field is
 * null once an instance exists. The class holds only these final references and does not read or
 * change the views' contents.
 */
package com.ixrenix.apaas.vm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.apaas.vm.R;

public final class ActivityActionShareBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; it is the same object that was passed to bind, cast to
   * FrameLayout, so a different root type ends in a ClassCastException after all lookups pass.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout shareAlbum;

  @NonNull
  public final TextView shareControlTitle;

  @NonNull
  public final LinearLayout shareCopy;

  @NonNull
  public final ImageView shareCopyIcon;

  @NonNull
  public final TextView shareDialogClose;

  @NonNull
  public final LinearLayout shareDialogContent;

  @NonNull
  public final ImageView shareDialogImage;

  @NonNull
  public final TextView shareDialogText;

  @NonNull
  public final TextView shareDialogTitle;

  @NonNull
  public final ImageView shareDownloadIcon;

  @NonNull
  public final LinearLayout sharePreviewContent;

  @NonNull
  public final TextView sharePreviewDescription;

  @NonNull
  public final ImageView sharePreviewImage;

  @NonNull
  public final TextView sharePreviewLink;

  @NonNull
  public final LinearLayout sharePreviewLoading;

  @NonNull
  public final TextView sharePreviewTitle;

  @NonNull
  public final LinearLayout shareType;

  @NonNull
  public final LinearLayout shareWechat;

  @NonNull
  public final LinearLayout shareWechatMoments;

  @NonNull
  public final LinearLayout shareWecom;

  /**
   * Private, so the only way in is bind, which has already rejected a null for each of these
   * twenty views.
   */
  private ActivityActionShareBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout shareAlbum, @NonNull TextView shareControlTitle,
      @NonNull LinearLayout shareCopy, @NonNull ImageView shareCopyIcon,
      @NonNull TextView shareDialogClose, @NonNull LinearLayout shareDialogContent,
      @NonNull ImageView shareDialogImage, @NonNull TextView shareDialogText,
      @NonNull TextView shareDialogTitle, @NonNull ImageView shareDownloadIcon,
      @NonNull LinearLayout sharePreviewContent, @NonNull TextView sharePreviewDescription,
      @NonNull ImageView sharePreviewImage, @NonNull TextView sharePreviewLink,
      @NonNull LinearLayout sharePreviewLoading, @NonNull TextView sharePreviewTitle,
      @NonNull LinearLayout shareType, @NonNull LinearLayout shareWechat,
      @NonNull LinearLayout shareWechatMoments, @NonNull LinearLayout shareWecom) {
    this.rootView = rootView;
    this.shareAlbum = shareAlbum;
    this.shareControlTitle = shareControlTitle;
    this.shareCopy = shareCopy;
    this.shareCopyIcon = shareCopyIcon;
    this.shareDialogClose = shareDialogClose;
    this.shareDialogContent = shareDialogContent;
    this.shareDialogImage = shareDialogImage;
    this.shareDialogText = shareDialogText;
    this.shareDialogTitle = shareDialogTitle;
    this.shareDownloadIcon = shareDownloadIcon;
    this.sharePreviewContent = sharePreviewContent;
    this.sharePreviewDescription = sharePreviewDescription;
    this.sharePreviewImage = sharePreviewImage;
    this.sharePreviewLink = sharePreviewLink;
    this.sharePreviewLoading = sharePreviewLoading;
    this.sharePreviewTitle = sharePreviewTitle;
    this.shareType = shareType;
    this.shareWechat = shareWechat;
    this.shareWechatMoments = shareWechatMoments;
    this.shareWecom = shareWecom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityActionShareBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are not turned into layout params and the
    // view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityActionShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here even when attaching is wanted; the parent is passed so the
    // inflater can still build matching layout params for the root.
    View root = inflater.inflate(R.layout.activity_action_share, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes this throw a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityActionShareBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    // Every failing check jumps to the same throw after this block; the only normal exit is the
    // return at its end.
    missingId: {
      id = R.id.share_album;
      // Lookups search below rootView, and their order sets which id is reported when several are
      // absent.
      LinearLayout shareAlbum = ViewBindings.findChildViewById(rootView, id);
      if (shareAlbum == null) {
        break missingId;
      }

      id = R.id.share_control_title;
      TextView shareControlTitle = ViewBindings.findChildViewById(rootView, id);
      if (shareControlTitle == null) {
        break missingId;
      }

      id = R.id.share_copy;
      LinearLayout shareCopy = ViewBindings.findChildViewById(rootView, id);
      if (shareCopy == null) {
        break missingId;
      }

      id = R.id.share_copy_icon;
      ImageView shareCopyIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareCopyIcon == null) {
        break missingId;
      }

      id = R.id.share_dialog_close;
      TextView shareDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (shareDialogClose == null) {
        break missingId;
      }

      id = R.id.share_dialog_content;
      LinearLayout shareDialogContent = ViewBindings.findChildViewById(rootView, id);
      if (shareDialogContent == null) {
        break missingId;
      }

      id = R.id.share_dialog_image;
      ImageView shareDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (shareDialogImage == null) {
        break missingId;
      }

      id = R.id.share_dialog_text;
      TextView shareDialogText = ViewBindings.findChildViewById(rootView, id);
      if (shareDialogText == null) {
        break missingId;
      }

      id = R.id.share_dialog_title;
      TextView shareDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (shareDialogTitle == null) {
        break missingId;
      }

      id = R.id.share_download_icon;
      ImageView shareDownloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareDownloadIcon == null) {
        break missingId;
      }

      id = R.id.share_preview_content;
      LinearLayout sharePreviewContent = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewContent == null) {
        break missingId;
      }

      id = R.id.share_preview_description;
      TextView sharePreviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewDescription == null) {
        break missingId;
      }

      id = R.id.share_preview_image;
      ImageView sharePreviewImage = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewImage == null) {
        break missingId;
      }

      id = R.id.share_preview_link;
      TextView sharePreviewLink = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewLink == null) {
        break missingId;
      }

      id = R.id.share_preview_loading;
      LinearLayout sharePreviewLoading = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewLoading == null) {
        break missingId;
      }

      id = R.id.share_preview_title;
      TextView sharePreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharePreviewTitle == null) {
        break missingId;
      }

      id = R.id.share_type;
      LinearLayout shareType = ViewBindings.findChildViewById(rootView, id);
      if (shareType == null) {
        break missingId;
      }

      id = R.id.share_wechat;
      LinearLayout shareWechat = ViewBindings.findChildViewById(rootView, id);
      if (shareWechat == null) {
        break missingId;
      }

      id = R.id.share_wechat_moments;
      LinearLayout shareWechatMoments = ViewBindings.findChildViewById(rootView, id);
      if (shareWechatMoments == null) {
        break missingId;
      }

      // The last check; a missing share_wecom is reported only if all nineteen earlier ids were
      // found.
      id = R.id.share_wecom;
      LinearLayout shareWecom = ViewBindings.findChildViewById(rootView, id);
      if (shareWecom == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so each constructor argument is non-null.
      return new ActivityActionShareBinding((FrameLayout) rootView, shareAlbum, shareControlTitle,
          shareCopy, shareCopyIcon, shareDialogClose, shareDialogContent, shareDialogImage,
          shareDialogText, shareDialogTitle, shareDownloadIcon, sharePreviewContent,
          sharePreviewDescription, sharePreviewImage, sharePreviewLink, sharePreviewLoading,
          sharePreviewTitle, shareType, shareWechat, shareWechatMoments, shareWecom);
    }
    // id holds the last value assigned before the break. For example, if share_album and
    // share_control_title are found but share_copy is not, the message ends in ":id/share_copy",
    // because getResourceName returns a package:type/entry string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
