/*
 * Wraps the item_xt_chat_input layout, a ConstraintLayout with a text field, a voice row, several
 * icons, a frame for actions and a label, in a typed holder. inflate builds the tree and hands it
 * to bind. bind resolves eight children by id and fills the ninth field with the root itself. If
 * any lookup fails, bind throws a NullPointerException naming the first missing id, so a finished
 * instance never holds null views.
 */
package com.ixrenix.quarora.widget_master.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrenix.quarora.widget_master.R;

public final class ItemXtChatInputBinding implements ViewBinding {
  /**
   * Holds the same object as layoutXtChatInput. Both names refer to one view, so changes through
   * either one show in the other.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etXtInput;

  /**
   * A ConstraintLayout Group references other views by id rather than containing them, and its
   * visibility is applied to those views.
   */
  @NonNull
  public final Group groupXtInput;

  /**
   * Although named as a group, this is a LinearLayout that contains its children, unlike
   * groupXtInput.
   */
  @NonNull
  public final LinearLayout groupXtVoice;

  @NonNull
  public final ImageView icAskWave;

  @NonNull
  public final ImageView icInputSend;

  @NonNull
  public final ImageView icInputSw;

  @NonNull
  public final FrameLayout layoutInputOper;

  /**
   * Not looked up by id; bind assigns the root view here.
   */
  @NonNull
  public final ConstraintLayout layoutXtChatInput;

  @NonNull
  public final TextView tvAskXt;

  private ItemXtChatInputBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etXtInput,
      @NonNull Group groupXtInput, @NonNull LinearLayout groupXtVoice,
      @NonNull ImageView icAskWave, @NonNull ImageView icInputSend, @NonNull ImageView icInputSw,
      @NonNull FrameLayout layoutInputOper, @NonNull ConstraintLayout layoutXtChatInput,
      @NonNull TextView tvAskXt) {
    this.rootView = rootView;
    this.etXtInput = etXtInput;
    this.groupXtInput = groupXtInput;
    this.groupXtVoice = groupXtVoice;
    this.icAskWave = icAskWave;
    this.icInputSend = icInputSend;
    this.icInputSw = icInputSw;
    this.layoutInputOper = layoutInputOper;
    this.layoutXtChatInput = layoutXtChatInput;
    this.tvAskXt = tvAskXt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemXtChatInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached view with no parent layout params; call the three-argument form for
    // those.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemXtChatInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned; attaching is done by addView and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_xt_chat_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemXtChatInputBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing id is reported below.
    int id;
    // Lookups run in field order. A break leaves id at the failing resource so it can be named
    // after the block.
    missingId: {
      id = R.id.et_xt_input;
      EditText etXtInput = ViewBindings.findChildViewById(rootView, id);
      if (etXtInput == null) {
        break missingId;
      }

      id = R.id.group_xt_input;
      Group groupXtInput = ViewBindings.findChildViewById(rootView, id);
      if (groupXtInput == null) {
        break missingId;
      }

      id = R.id.group_xt_voice;
      LinearLayout groupXtVoice = ViewBindings.findChildViewById(rootView, id);
      if (groupXtVoice == null) {
        break missingId;
      }

      id = R.id.ic_ask_wave;
      ImageView icAskWave = ViewBindings.findChildViewById(rootView, id);
      if (icAskWave == null) {
        break missingId;
      }

      id = R.id.ic_input_send;
      ImageView icInputSend = ViewBindings.findChildViewById(rootView, id);
      if (icInputSend == null) {
        break missingId;
      }

      id = R.id.ic_input_sw;
      ImageView icInputSw = ViewBindings.findChildViewById(rootView, id);
      if (icInputSw == null) {
        break missingId;
      }

      id = R.id.layout_input_oper;
      FrameLayout layoutInputOper = ViewBindings.findChildViewById(rootView, id);
      if (layoutInputOper == null) {
        break missingId;
      }

      // The root is cast here, before tv_ask_xt is checked. A root that is not a ConstraintLayout
      // throws ClassCastException even if that later lookup would fail.
      ConstraintLayout layoutXtChatInput = (ConstraintLayout) rootView;

      // If only this view is missing, the error names tv_ask_xt, because id is reassigned just
      // before the lookup.
      id = R.id.tv_ask_xt;
      TextView tvAskXt = ViewBindings.findChildViewById(rootView, id);
      if (tvAskXt == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as layoutXtChatInput.
      return new ItemXtChatInputBinding((ConstraintLayout) rootView, etXtInput, groupXtInput,
          groupXtVoice, icAskWave, icInputSend, icInputSw, layoutInputOper, layoutXtChatInput,
          tvAskXt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
