/*
 * Icon widget that shows either a glyph from an icon font or a remote image, chosen per value in
 * refresh. It swaps between two inflated layouts, and whichever of iconTextView and iconImageView
 * is non-null marks the live one, so text-only setters do nothing in image mode. Remote images
 * load through Glide and are sized from optional width and height given to setIconSize before the
 * load completes. The background is a GradientDrawable rebuilt on each color, style or size
 * change, with square, rounded or height-based corners.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.manager.IconDataManager;

/**
 * 图标组件
 * 支持显示图标库中的图标，以及远程URL图片
 */
public class FormIconView extends LinearLayout implements FormViewBehavior<String> {

  private LinearLayout backgroundLayout;
  private AppCompatImageView iconImageView;
  private AppCompatTextView iconTextView;

  private ViewObservable viewObservable = null;

  /**
   * Selects the corner shape in setBackgroundGradientDrawable: "round", "circle", or anything else
   * for square corners.
   */
  private String bgstyle = "";
  private int bgColor = 0;

  /**
   * True when at least one of width or height parsed, even if the parsed value is 0.
   */
  private boolean hasCustomIconSize = false;
  private int customIconWidth = 0;
  private int customIconHeight = 0;

  /**
   * Parsed with Integer.valueOf when the style is round, so it must be a whole-number string;
   * changing it does not redraw until the next background rebuild.
   */
  private String cornerradius = "4";

  public FormIconView(Context context) {
    super(context);
    initView(context);
  }

  public FormIconView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_icon_text_view, this, true);
    backgroundLayout = findViewById(R.id.icon_background_layout);
    iconTextView = findViewById(R.id.icon_text_view);
    // Starts in text mode; the null image view tells switchToImageViewLayout it must inflate.
    iconImageView = null;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setReadonly(boolean isReadOnly) {

  }

  @Override
  public void setBackgroundColor(int color) {
    this.bgColor = color;
    setBackgroundGradientDrawable();
  }

  public void setIconSize(String iconWidth, String iconheight) {
    // 重置为默认值
    this.customIconWidth = 0;
    this.customIconHeight = 0;
    this.hasCustomIconSize = false;

    // Each value is parsed on its own and truncated, so "24.7" becomes 24; an unparsable value
    // only prints a stack trace and leaves that dimension 0.
    if (!TextUtils.isEmpty(iconWidth)) {
      try {
        this.customIconWidth = (int) Float.parseFloat(iconWidth);
        hasCustomIconSize = true;
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    if (!TextUtils.isEmpty(iconheight)) {
      try {
        this.customIconHeight = (int) Float.parseFloat(iconheight);
        hasCustomIconSize = true;
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void refresh(FormViewData<String> data) {
    try{
      // An empty value returns early, leaving the previous icon or image on screen.
      String value = data.getValue();

      if (TextUtils.isEmpty(value)) {
        // 空值不处理
        return;
      }

      // 判断是图标还是图片
      if (value.startsWith("http://") || value.startsWith("https://")) {
        // 是远程URL图片
        switchToImageViewLayout();
        loadImageFromUrl(value);
      } else {
        // Any value without an http or https prefix is treated as an icon-library name.
        switchToTextViewLayout();
        loadIconFromLibrary(value);
      }

    } catch (Exception e){
      e.printStackTrace();
    }
  }

  private void loadImageFromUrl(String imageUrl) {
    // The callbacks act on the image view this load was started for: a later switch to the text
    // layout sets iconImageView to null while the download may still be running.
    final AppCompatImageView imageView = iconImageView;
    try {
      // 设置ImageView的缩放类型
      iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      iconImageView.setAdjustViewBounds(true);

      // 先清除旧图片
      iconImageView.setImageResource(android.R.color.transparent);

      // 使用CustomTarget加载图片
      Glide.with(getContext())
          .asBitmap()
          .load(imageUrl)
          .into(new CustomTarget<Bitmap>() {
              // Sizes are treated as dp and converted with DisplayUtil.dp2px. Example: a 200×100
              // px bitmap with only width 40 set gets height 100/200×40 = 20, so a 40×20 dp box;
              // with both set, that box is used and CENTER_INSIDE keeps the bitmap's aspect within
              // it. Afterwards viewObservable is notified, so setViewObservable must have been
              // called before an image finishes loading.
              @Override
              public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                  // 获取原始图片尺寸（像素）
                  int originalWidth = resource.getWidth();
                  int originalHeight = resource.getHeight();
                  
                  // 获取设备像素密度
                  float density = getResources().getDisplayMetrics().density;
                  
                  // 确定最终显示尺寸
                  int finalWidth, finalHeight;
                  
                  // 判断是否有自定义尺寸
                  if (hasCustomIconSize) {
                      // 确定基于哪个维度进行缩放
                      float targetWidthDp = 0;
                      float targetHeightDp = 0;
                      
                      // 如果同时设置了宽度和高度，以设置值为准
                      if (customIconWidth > 0 && customIconHeight > 0) {
                          targetWidthDp = customIconWidth;
                          targetHeightDp = customIconHeight;
                      }
                      // 如果只设置了宽度，按原图比例计算高度
                      else if (customIconWidth > 0) {
                          targetWidthDp = customIconWidth;
                          targetHeightDp = (float) originalHeight / originalWidth * targetWidthDp;
                      }
                      // 如果只设置了高度，按原图比例计算宽度
                      else if (customIconHeight > 0) {
                          targetHeightDp = customIconHeight;
                          targetWidthDp = (float) originalWidth / originalHeight * targetHeightDp;
                      }
                      // 如果宽度高度都没设置，按原图一半尺寸显示
                      else {
                          // 将像素转换为dp
                          targetWidthDp = originalWidth / 2f;
                          targetHeightDp = originalHeight / 2f;
                      }
                      
                      // 将dp转换为像素
                      finalWidth = Math.round(DisplayUtil.dp2px(targetWidthDp));
                      finalHeight = Math.round(DisplayUtil.dp2px(targetHeightDp));
                      
                      // 设置布局参数
                      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                          finalWidth, finalHeight);
                      imageView.setLayoutParams(layoutParams);
                  } else {
                      // 没有自定义尺寸时，设置为图标原始像素的一半大小
                      finalWidth = DisplayUtil.dp2px(originalWidth / 2);
                      finalHeight = DisplayUtil.dp2px(originalHeight / 2);
                      
                      // 设置固定尺寸，覆盖WRAP_CONTENT
                      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                          finalWidth, finalHeight);
                      imageView.setLayoutParams(layoutParams);
                  }
                  
                  // 先设置图片
                  imageView.setImageBitmap(resource);
                  
                  // 通知高度变化
                  viewObservable.onViewHeightChange();
              }
              
              @Override
              public void onLoadCleared(Drawable placeholder) {
                  // Glide calls this when the request is cleared; the bitmap must stop being shown
                  // since Glide may reuse it.
                  imageView.setImageDrawable(null);
              }
              
              @Override
              public void onLoadFailed(Drawable errorDrawable) {
                  // A failed load only logs; the view keeps the transparent image set before the
                  // request.
                  Log.d("FormIconView", "加载外部图片失败: " + imageUrl);
              }
          });
    } catch (Exception e) {
      Log.e("FormIconView", "Glide加载图片异常", e);
    }
  }

  private void switchToTextViewLayout() {
    // A non-null text view means text mode is already live; returning keeps its current font, size
    // and color.
    if (iconTextView != null) {
      // 转化为iconTextView不需要重设layout
      return;
    }
    // Re-inflating gives fresh views, so font size and text color set earlier are lost and must be
    // applied again after switching.
    removeAllViews();
    LayoutInflater.from(getContext()).inflate(R.layout.layout_icon_text_view, this, true);
    backgroundLayout = findViewById(R.id.icon_background_layout);
    iconTextView = findViewById(R.id.icon_text_view);
    iconImageView = null;
  }

  private void switchToImageViewLayout() {
    if (iconImageView != null) {
      // 转化为iconImageView的话可以不用重设layout
      return;
    }
    removeAllViews();
    LayoutInflater.from(getContext()).inflate(R.layout.layout_icon_image_view, this, true);
    backgroundLayout = findViewById(R.id.icon_background_image_layout);
    iconImageView = findViewById(R.id.icon_image_view);
    iconTextView = null;
  }

  private void loadIconFromLibrary(String name) {
    // In image mode there is no text view, so the name is ignored.
    if (iconTextView == null) {
      return;
    }
    Typeface typeface = IconDataManager.INSTANCE.getIconTypeFace(name, getContext());
    String unicode = IconDataManager.INSTANCE.getIconUnicode(name);
    // Both a typeface and a code point are needed; a missing one logs and keeps the previous
    // glyph.
    if (unicode == null || typeface == null) {
      Log.d("FormIconView", "未能找到图标，名称为：" + name);
      return;
    }
    iconTextView.setText(unicode);
    iconTextView.setTypeface(typeface);
  }

  public void setBGColor(String bgcolor) {
    this.bgColor = ColorUtil.parseColor(bgcolor);
    setBackgroundGradientDrawable();
  }

  public void setBgstyle(String bgstyle) {
    this.bgstyle = bgstyle;
    setBackgroundGradientDrawable();
  }

  public void setFontSize(String fontsize) {
    if (!TextUtils.isEmpty(fontsize) && iconTextView != null) {
      // Only reaches the current text view; a non-numeric string throws NumberFormatException to
      // the caller.
      iconTextView.setTextSize(Float.parseFloat(fontsize));
    }
  }

  public void setTextColor(String textcolor) {
    if (iconTextView != null) {
      // Black is passed to ColorUtil.parseColor as the fallback color.
      iconTextView.setTextColor(ColorUtil.parseColor(textcolor, Color.BLACK));
    }
  }

  private void setBackgroundGradientDrawable() {
    if ("round".equals(bgstyle)) {
      // 圆角
      int cornerRadius = DisplayUtil.dp2px(Integer.valueOf(cornerradius).intValue());
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      gradientDrawable.setColor(bgColor);
      gradientDrawable.setCornerRadius(cornerRadius); // 设置圆角大小
      // The drawable goes on this whole view, not on backgroundLayout.
      setBackgroundDrawable(gradientDrawable);

    } else if ("circle".equals(bgstyle)) {
      // 圆
      int cornerRadius = DisplayUtil.dp2px(getHeight() / 2);
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      gradientDrawable.setColor(bgColor);
      gradientDrawable.setCornerRadius(cornerRadius); // 设置圆角大小
      setBackgroundDrawable(gradientDrawable);
    } else {
      // 直角
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setShape(GradientDrawable.RECTANGLE);
      gradientDrawable.setColor(bgColor);
      setBackgroundDrawable(gradientDrawable);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Rebuilds the background so the circle radius follows the new height.
    setBackgroundGradientDrawable();
  }

  public void setViewObservable(ViewObservable viewObservable) {
    this.viewObservable = viewObservable;
  }

  class CustomBD extends BitmapDrawable {
    CustomBD(Resources res, Bitmap bitmap) {
      super(res, bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
      int canvasHeight = canvas.getHeight();
      int canvasWidth = canvas.getWidth();
      //减小偏移量,绘制时往下偏移一点
      int canvasSize = canvas.getHeight() / 2;
      int halfIntrinsicHeight = getIntrinsicHeight() / 2;

      //绘制图片
      if (getBitmap() == null) {
        return;
      }

      Bitmap b = getBitmap();
      //这里注意下用法，前两个参数确定图片的大小，后两个参数确定要显示的区域大小,0，0，是基于图片所在位置的0，0
      Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
      //dst就是基于画布的0，0了，这里就是TextView的显示区域，由于图片要居中下移，所以bottom+imgSize/2
      Rect dst = new Rect(0, -canvasSize + halfIntrinsicHeight, canvasWidth, canvasHeight);
      canvas.drawBitmap(b, src, dst, new Paint());
    }
  }

  public String getCornerradius() {
    return cornerradius;
  }

  public void setCornerradius(String cornerradius) {
    this.cornerradius = cornerradius;
  }
}
