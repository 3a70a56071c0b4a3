package com.ixrenix.apaas.base.component.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * ViewGroup that lays its children out by Yoga (flexbox). Each child view gets a Yoga node (a
 * nested YogaLayoutS brings its own, so one tree is computed from the outermost layout); the
 * node's style comes from the child's LayoutParams, a plain view is measured by its own onMeasure.
 */
public class YogaLayoutS extends ViewGroup {
    private final Map<View, YogaNode> mYogaNodes = new HashMap<>();
    private final YogaNode mYogaNode;
    private boolean listReuseMode;

    public YogaLayoutS(Context context) {
        this(context, null, 0);
    }

    public YogaLayoutS(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YogaLayoutS(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mYogaNode = new YogaNode();
        mYogaNode.setData(this);
    }

    public YogaNode getYogaNode() {
        return mYogaNode;
    }

    public YogaNode getYogaNodeForView(View view) {
        return mYogaNodes.get(view);
    }

    public boolean isContainView(View view) {
        return view != null && view.getParent() == this && mYogaNodes.containsKey(view);
    }

    /**
     * Marks the layout as reused for the rows of a list, whose content is rebound and laid out
     * again on each bind.
     */
    public void setListResueMode() {
        listReuseMode = true;
    }

    public boolean isListReuseMode() {
        return listReuseMode;
    }

    /**
     * Asks for a new layout pass after the content of some child changed size. Measured leaves below
     * this layout are marked dirty so the next pass measures them again.
     */
    public void markChildNodesDirty() {
        dirtyLeaves(mYogaNode);
        requestLayout();
        invalidate();
    }

    private static void dirtyLeaves(YogaNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            YogaNode child = node.getChildAt(i);
            if (child.isMeasureDefined()) child.dirty();
            else dirtyLeaves(child);
        }
    }

    /** Re-measures one child's node on the next pass. */
    public void invalidate(View view) {
        YogaNode node = mYogaNodes.get(view);
        if (node != null && node.isMeasureDefined()) node.dirty();
        markChildNodesDirty();
    }

    /** Adds key right after the view value (a sibling already here); at the end when there is none. */
    public void addView(View key, View value, LayoutParams params) {
        int index = value == null ? -1 : indexOfChild(value);
        addView(key, index < 0 ? -1 : index + 1, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child); // a kept view moves here (a pop-up view opened again)
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : new LayoutParams(params);
        YogaNode childNode;
        if (child instanceof YogaLayoutS) {
            childNode = ((YogaLayoutS) child).getYogaNode();
        } else {
            childNode = new YogaNode();
            childNode.setData(child);
            childNode.setMeasureFunction(new ViewMeasureFunction());
        }
        if (childNode.getOwner() != null) {
            childNode.getOwner().removeChildAt(childNode.getOwner().indexOf(childNode));
        }
        super.addView(child, index, lp);
        if (child instanceof ScrollViewS) {
            ((ScrollViewS) child).setYogaNode(childNode);
        } else if (child instanceof HScrollViewS) {
            ((HScrollViewS) child).setYogaNode(childNode);
        }
        applyLayoutParams(lp, childNode, child);
        mYogaNodes.put(child, childNode);
        int nodeIndex = 0;
        int at = indexOfChild(child);
        for (int i = 0; i < at; i++) {
            if (mYogaNodes.containsKey(getChildAt(i))) nodeIndex++;
        }
        mYogaNode.addChildAt(childNode, nodeIndex);
    }

    private void removeFromTree(View view) {
        YogaNode node = mYogaNodes.remove(view);
        if (node != null && node.getOwner() != null) {
            node.getOwner().removeChildAt(node.getOwner().indexOf(node));
        }
    }

    @Override
    public void removeView(View view) {
        removeFromTree(view);
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        removeFromTree(getChildAt(index));
        super.removeViewAt(index);
    }

    @Override
    public void removeViewInLayout(View view) {
        removeFromTree(view);
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViews(int start, int count) {
        for (int i = start; i < start + count; i++) removeFromTree(getChildAt(i));
        super.removeViews(start, count);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i < start + count; i++) removeFromTree(getChildAt(i));
        super.removeViewsInLayout(start, count);
    }

    @Override
    public void removeAllViews() {
        for (int i = 0; i < getChildCount(); i++) removeFromTree(getChildAt(i));
        super.removeAllViews();
    }

    @Override
    public void removeAllViewsInLayout() {
        for (int i = 0; i < getChildCount(); i++) removeFromTree(getChildAt(i));
        super.removeAllViewsInLayout();
    }

    private boolean isNestedInYoga() {
        return getParent() instanceof YogaLayoutS;
    }

    /** Gone views take no space. */
    private static void syncDisplay(YogaNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            YogaNode child = node.getChildAt(i);
            Object data = child.getData();
            if (data instanceof View) {
                child.setDisplay(((View) data).getVisibility() == GONE ? YogaDisplay.NONE : YogaDisplay.FLEX);
            }
            syncDisplay(child);
        }
    }

    private void createLayout(int widthMeasureSpec, int heightMeasureSpec) {
        syncDisplay(mYogaNode);
        mYogaNode.calculateLayout(MeasureSpec.getSize(widthMeasureSpec), yogaMode(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec), yogaMode(heightMeasureSpec));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!isNestedInYoga()) {
            createLayout(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(Math.round(mYogaNode.getLayoutWidth()), Math.round(mYogaNode.getLayoutHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isNestedInYoga()) {
            createLayout(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        applyLayoutRecursive(mYogaNode, 0, 0);
    }

    /** Places this layout's own child views; nodes without a view are virtual groups. */
    private void applyLayoutRecursive(YogaNode node, float xOffset, float yOffset) {
        for (int i = 0; i < node.getChildCount(); i++) {
            YogaNode child = node.getChildAt(i);
            Object data = child.getData();
            float x = xOffset + child.getLayoutX(), y = yOffset + child.getLayoutY();
            if (data instanceof View && ((View) data).getParent() == this) {
                View view = (View) data;
                if (view.getVisibility() == GONE) continue;
                int left = Math.round(x), top = Math.round(y);
                int right = Math.round(x + child.getLayoutWidth()), bottom = Math.round(y + child.getLayoutHeight());
                view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            } else if (data == null) {
                applyLayoutRecursive(child, x, y);
            }
        }
    }

    private static YogaMeasureMode yogaMode(int spec) {
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY:
                return YogaMeasureMode.EXACTLY;
            case MeasureSpec.AT_MOST:
                return YogaMeasureMode.AT_MOST;
            default:
                return YogaMeasureMode.UNDEFINED;
        }
    }

    private static int viewMode(YogaMeasureMode mode) {
        return mode == YogaMeasureMode.EXACTLY ? MeasureSpec.EXACTLY
                : mode == YogaMeasureMode.AT_MOST ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED;
    }

    /** Measures a leaf view through the view's own onMeasure. */
    public static class ViewMeasureFunction implements YogaMeasureFunction {
        @Override
        public long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
            Object data = node.getData();
            if (!(data instanceof View)) {
                return YogaMeasureOutput.make(0, 0);
            }
            View view = (View) data;
            int w = Float.isNaN(width) ? 0 : Math.max(0, (int) width);
            int h = Float.isNaN(height) ? 0 : Math.max(0, (int) height);
            view.measure(MeasureSpec.makeMeasureSpec(w, viewMode(widthMode)),
                    MeasureSpec.makeMeasureSpec(h, viewMode(heightMode)));
            return YogaMeasureOutput.make(view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    /**
     * Writes the params into the node. A scroll view's content keys (direction, justify, align
     * items, wrap, padding) go to the layout inside it, the rest to the scroll view's node.
     */
    public static void applyLayoutParams(LayoutParams layoutParameters, YogaNode node, View view) {
        if (layoutParameters == null || node == null) return;
        LayoutParams inner = null;
        if (view instanceof ScrollViewS || view instanceof HScrollViewS) {
            inner = new LayoutParams();
        }
        for (Map.Entry<LayoutParams.YogaNodeKey, Float> e : layoutParameters.params.entrySet()) {
            LayoutParams.YogaNodeKey key = e.getKey();
            if (inner != null && key.isContentKey()) {
                inner.params.put(key, e.getValue());
            } else {
                apply(node, key, e.getValue());
            }
        }
        if (inner != null && !inner.params.isEmpty()) {
            if (view instanceof ScrollViewS) ((ScrollViewS) view).setYogaLayoutParam(inner);
            else ((HScrollViewS) view).setYogaLayoutParam(inner);
        }
    }

    private static void apply(YogaNode node, LayoutParams.YogaNodeKey key, float v) {
        switch (key) {
            case marginLeft: node.setMargin(YogaEdge.LEFT, v); break;
            case marginTop: node.setMargin(YogaEdge.TOP, v); break;
            case marginRight: node.setMargin(YogaEdge.RIGHT, v); break;
            case marginBottom: node.setMargin(YogaEdge.BOTTOM, v); break;
            case marginStart: node.setMargin(YogaEdge.START, v); break;
            case marginEnd: node.setMargin(YogaEdge.END, v); break;
            case marginHorizontal: node.setMargin(YogaEdge.HORIZONTAL, v); break;
            case marginVertical: node.setMargin(YogaEdge.VERTICAL, v); break;
            case marginAll: node.setMargin(YogaEdge.ALL, v); break;
            case paddingLeft: node.setPadding(YogaEdge.LEFT, v); break;
            case paddingTop: node.setPadding(YogaEdge.TOP, v); break;
            case paddingRight: node.setPadding(YogaEdge.RIGHT, v); break;
            case paddingBottom: node.setPadding(YogaEdge.BOTTOM, v); break;
            case paddingStart: node.setPadding(YogaEdge.START, v); break;
            case paddingEnd: node.setPadding(YogaEdge.END, v); break;
            case paddingHorizontal: node.setPadding(YogaEdge.HORIZONTAL, v); break;
            case paddingVertical: node.setPadding(YogaEdge.VERTICAL, v); break;
            case paddingAll: node.setPadding(YogaEdge.ALL, v); break;
            case positionLeft: node.setPosition(YogaEdge.LEFT, v); break;
            case positionTop: node.setPosition(YogaEdge.TOP, v); break;
            case positionRight: node.setPosition(YogaEdge.RIGHT, v); break;
            case positionBottom: node.setPosition(YogaEdge.BOTTOM, v); break;
            case positionAll: node.setPosition(YogaEdge.ALL, v); break;
            case positionType: node.setPositionType(YogaPositionType.fromInt(Math.round(v))); break;
            case width: node.setWidth(v); break;
            case height: node.setHeight(v); break;
            case minWidth: node.setMinWidth(v); break;
            case minHeight: node.setMinHeight(v); break;
            case maxWidth: node.setMaxWidth(v); break;
            case maxHeight: node.setMaxHeight(v); break;
            case flex: node.setFlex(v); break;
            case flexGrow: node.setFlexGrow(v); break;
            case flexShrink: node.setFlexShrink(v); break;
            case flexBasis: node.setFlexBasis(v); break;
            case aspectRatio: node.setAspectRatio(v); break;
            case flexDirection: node.setFlexDirection(YogaFlexDirection.fromInt(Math.round(v))); break;
            case justifyContent: node.setJustifyContent(YogaJustify.fromInt(Math.round(v))); break;
            case alignItems: node.setAlignItems(YogaAlign.fromInt(Math.round(v))); break;
            case alignSelf: node.setAlignSelf(YogaAlign.fromInt(Math.round(v))); break;
            case alignContent: node.setAlignContent(YogaAlign.fromInt(Math.round(v))); break;
            case wrap: node.setWrap(YogaWrap.fromInt(Math.round(v))); break;
            default: break;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Yoga style of one child, key by key. A width or height given in pixels (not MATCH_PARENT or
     * WRAP_CONTENT) becomes the node's width or height.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public enum YogaNodeKey {
            marginLeft, marginTop, marginRight, marginBottom, marginStart, marginEnd, marginHorizontal, marginVertical, marginAll,
            paddingLeft, paddingTop, paddingRight, paddingBottom, paddingStart, paddingEnd, paddingHorizontal, paddingVertical, paddingAll,
            positionLeft, positionTop, positionRight, positionBottom, positionAll, positionType,
            width, height, minWidth, minHeight, maxWidth, maxHeight,
            flex, flexGrow, flexShrink, flexBasis, aspectRatio,
            flexDirection, justifyContent, alignItems, alignSelf, alignContent, wrap;

            /** Keys that shape a container's content rather than its own box. */
            boolean isContentKey() {
                return name().startsWith("padding") || this == flexDirection || this == justifyContent
                        || this == alignItems || this == alignContent || this == wrap;
            }
        }

        final EnumMap<YogaNodeKey, Float> params = new EnumMap<>(YogaNodeKey.class);

        public LayoutParams() {
            super(MATCH_PARENT, WRAP_CONTENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            if (width >= 0) params.put(YogaNodeKey.width, (float) width);
            if (height >= 0) params.put(YogaNodeKey.height, (float) height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof LayoutParams) {
                params.putAll(((LayoutParams) source).params);
            } else {
                if (source.width >= 0) params.put(YogaNodeKey.width, (float) source.width);
                if (source.height >= 0) params.put(YogaNodeKey.height, (float) source.height);
            }
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            if (width >= 0) params.put(YogaNodeKey.width, (float) width);
            if (height >= 0) params.put(YogaNodeKey.height, (float) height);
        }

        public void setParam(YogaNodeKey key, float value) {
            params.put(key, value);
        }

        public void setParam(YogaNodeKey key, int value) {
            params.put(key, (float) value);
        }

        public Object getParam(YogaNodeKey key) {
            return params.get(key);
        }
    }
}
