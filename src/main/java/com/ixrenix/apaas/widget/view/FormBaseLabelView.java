/*
 * Builds a form field label row: it inflates a horizontal layout holding a title text, a
 * required-field marker and a tips icon, and its setters update those child views directly. Child
 * views are looked up once in init, which both constructors run first, so every setter relies on
 * that having happened. The title field is shared with the tips click handler, so the dialog shows
 * whatever title is current when the icon is tapped.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.viewmodel.ViewStyle;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.TipDialog;
import com.ixrenix.apaas.widget.util.TipsDialog;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class FormBaseLabelView extends LinearLayout {

  private Context mContext;
  /**
   * Starts false, so init hides the marker; INVISIBLE rather than GONE keeps its space reserved in
   * the row.
   */
  private boolean require = false;
  private boolean readonly = false;
  private TextView tv_title;
  private View view_require;
  private ImageView view_tips;

  private ViewStyle viewStyle;
  private String title = "";
  private boolean titleBold;

  public View getView_require() {
    return view_require;
  }

  public FormBaseLabelView(Context context) {
    super(context);
    init(context);
  }

  public FormBaseLabelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The bold flag is read from XML before init but applied only after it, because tv_title does
    // not exist until the layout is inflated.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormBaseLabel);
    titleBold = typedArray.getBoolean(R.styleable.FormBaseLabel_titleBold, false);
    typedArray.recycle();
    init(context);
    setTitleBold(titleBold);
  }

  private void init(Context context) {
    mContext = context;
    setOrientation(HORIZONTAL);
    LayoutInflater.from(context).inflate(R.layout.layout_label_view, this);

    tv_title = findViewById(R.id.formview_label_title);

    view_require = findViewById(R.id.formview_label_require);
    view_tips = findViewById(R.id.formview_label_tips);

    // Replays the field defaults onto the fresh views: the marker becomes INVISIBLE, the title
    // empty, and the still-null viewStyle changes nothing.
    setRequire(require);
    setTitle(title);
    setViewStyle(viewStyle);
  }

  /** 设置是否为必填项 */
  public void setRequire(boolean require) {
    this.require = require;
    view_require.setVisibility(require ? View.VISIBLE : View.INVISIBLE);
  }

  public boolean isRequire() {
    return require;
  }

  /** 是否只读 */
  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

  /** 设置标题 */
  public void setTitle(String title) {
    this.title = title;
    // The raw value is stored, so getTitle can return null, while the TextView shows an empty
    // string for null or empty input.
    tv_title.setText(TextUtils.isEmpty(title) ? "" : title);
  }

  public String getTitle() {
    return title;
  }

  public void setTitleVisibility(Boolean isVisible) {
    tv_title.setVisibility(isVisible ? VISIBLE : GONE);
  }

  private String tips = "";

  public void setTips(String tips, boolean multiLine, String viewStyle) {
    this.tips = tips;
    // The icon shows only when tips is non-empty and the style string is empty, plain, card or
    // free; any other style hides it, e.g. setTips("help", false, "list") hides it. multiLine is
    // not read.
    if (TextUtils.isEmpty(viewStyle)
        || Objects.equals(viewStyle, "plain")
        || Objects.equals(viewStyle, "card")
        || Objects.equals(viewStyle, "free")) {
      if (TextUtils.isEmpty(tips)) {
        view_tips.setVisibility(GONE);
      } else {
        view_tips.setVisibility(VISIBLE);
        view_tips.setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                // title is the field read at tap time, while tips is the captured parameter; the
                // callback ignores which button was pressed.
                TipsDialog.Companion.openTips(
                    mContext,
                    title,
                    tips,
                    new Function1<TipDialog.ButtonType, Unit>() {

                      @Override
                      public Unit invoke(TipDialog.ButtonType buttonType) {
                        // 按钮点击无需额外处理
                        return null;
                      }
                    });
              }
            });
      }
    } else {
      view_tips.setVisibility(GONE);
    }
  }

  /** 设置标题加粗 */
  private void setTitleBold(boolean isBold) {
    if (tv_title != null) {
      if (isBold) {
        tv_title.getPaint().setFakeBoldText(true);
      }
    }
  }

  public void setViewStyle(ViewStyle viewStyle) {
    this.viewStyle = viewStyle;
    // Filter and List hide the title and marker; other styles leave visibility as it is, so a
    // later style does not re-show them, while a later setRequire(true) makes the marker visible
    // again.
    if (viewStyle == ViewStyle.Filter || viewStyle == ViewStyle.List) {
      if (tv_title != null) {
        tv_title.setVisibility(GONE);
        view_require.setVisibility(INVISIBLE);
      }
    }
  }

  /** 设置标题最大行数 */
  public void setMaxLine(int maxLine) {
    tv_title.setMaxLines(maxLine);
  }

  /** 设置标题visibility */
  public void setTvTitleVisibility(int visibility) {
    tv_title.setVisibility(visibility);
  }
  /** 设置标题颜色 */
  public void setTitleColor(int color) {
    tv_title.setTextColor(color);
  }
}
