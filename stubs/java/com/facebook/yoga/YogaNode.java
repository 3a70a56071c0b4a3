// Stand-in for com.facebook.yoga.YogaNode (Yoga layout engine, whose Maven artifact wraps a native
// library that can't load on the JVM). A small flexbox layout in Java of the style properties that
// the app sets: direction, justify, align items/self, wrap, flex/grow/shrink/basis, margin, padding,
// width/height (points or percent) with min/max, aspect ratio, relative/absolute position, display
// none and measure functions. Values of 1e20 and above, or NaN, mean "undefined" as in Yoga.
package com.facebook.yoga;

import java.util.ArrayList;
import java.util.List;

public class YogaNode {
    private static final int UNDEF = 0, EXACT = 1, AT_MOST = 2;
    private static final int W = 0, H = 1, MIN_W = 2, MIN_H = 3, MAX_W = 4, MAX_H = 5;
    private static int sGeneration;

    private YogaFlexDirection flexDirection = YogaFlexDirection.COLUMN;
    private YogaJustify justifyContent = YogaJustify.FLEX_START;
    private YogaAlign alignItems = YogaAlign.STRETCH;
    private YogaAlign alignSelf = YogaAlign.AUTO;
    private YogaAlign alignContent = YogaAlign.FLEX_START;
    private YogaWrap wrap = YogaWrap.NO_WRAP;
    private YogaPositionType positionType = YogaPositionType.RELATIVE;
    private YogaDisplay display = YogaDisplay.FLEX;
    private float flex = Float.NaN, flexGrow = Float.NaN, flexShrink = Float.NaN;
    private float flexBasis = Float.NaN;
    private boolean flexBasisPercent;
    private float aspectRatio = Float.NaN;
    private final float[] margin = edges(), padding = edges(), position = edges();
    private final float[] dims = {Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN};
    private final boolean[] dimPercent = new boolean[6];

    private YogaMeasureFunction measureFunction;
    private Object data;
    private YogaNode owner;
    private final List<YogaNode> children = new ArrayList<>();

    private float layoutX, layoutY, layoutWidth, layoutHeight;
    private int cacheGeneration = -1;
    private final List<float[]> cache = new ArrayList<>();

    private static float[] edges() {
        float[] a = new float[9];
        java.util.Arrays.fill(a, Float.NaN);
        return a;
    }

    private static boolean undef(float v) {
        return Float.isNaN(v) || Math.abs(v) >= 1e20f;
    }

    // ---- tree ----

    public void addChildAt(YogaNode child, int i) {
        if (child.owner != null) {
            throw new IllegalStateException("Child already has a parent, it must be removed first.");
        }
        children.add(i, child);
        child.owner = this;
    }

    public YogaNode removeChildAt(int i) {
        YogaNode child = children.remove(i);
        child.owner = null;
        return child;
    }

    public YogaNode getChildAt(int i) {
        return children.get(i);
    }

    public int getChildCount() {
        return children.size();
    }

    public int indexOf(YogaNode child) {
        return children.indexOf(child);
    }

    public YogaNode getParent() {
        return owner;
    }

    public YogaNode getOwner() {
        return owner;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public boolean isMeasureDefined() {
        return measureFunction != null;
    }

    /** Every calculateLayout measures afresh, so there is no cached layout to drop. */
    public void dirty() {
    }

    public boolean isDirty() {
        return true;
    }

    // ---- style ----

    public YogaFlexDirection getFlexDirection() { return flexDirection; }
    public void setFlexDirection(YogaFlexDirection v) { flexDirection = v; }
    public YogaJustify getJustifyContent() { return justifyContent; }
    public void setJustifyContent(YogaJustify v) { justifyContent = v; }
    public YogaAlign getAlignItems() { return alignItems; }
    public void setAlignItems(YogaAlign v) { alignItems = v; }
    public YogaAlign getAlignSelf() { return alignSelf; }
    public void setAlignSelf(YogaAlign v) { alignSelf = v; }
    public YogaAlign getAlignContent() { return alignContent; }
    public void setAlignContent(YogaAlign v) { alignContent = v; }
    public YogaWrap getWrap() { return wrap; }
    public void setWrap(YogaWrap v) { wrap = v; }
    public YogaPositionType getPositionType() { return positionType; }
    public void setPositionType(YogaPositionType v) { positionType = v; }
    public YogaDisplay getDisplay() { return display; }
    public void setDisplay(YogaDisplay v) { display = v; }
    public float getFlex() { return flex; }
    public void setFlex(float v) { flex = v; }
    public float getFlexGrow() { return grow(); }
    public void setFlexGrow(float v) { flexGrow = v; }
    public float getFlexShrink() { return shrink(); }
    public void setFlexShrink(float v) { flexShrink = v; }
    public void setFlexBasis(float v) { flexBasis = v; flexBasisPercent = false; }
    public void setFlexBasisPercent(float v) { flexBasis = v; flexBasisPercent = true; }
    public float getAspectRatio() { return aspectRatio; }
    public void setAspectRatio(float v) { aspectRatio = v; }

    public void setWidth(float v) { dim(W, v, false); }
    public void setWidthPercent(float v) { dim(W, v, true); }
    public void setHeight(float v) { dim(H, v, false); }
    public void setHeightPercent(float v) { dim(H, v, true); }
    public void setMinWidth(float v) { dim(MIN_W, v, false); }
    public void setMinHeight(float v) { dim(MIN_H, v, false); }
    public void setMaxWidth(float v) { dim(MAX_W, v, false); }
    public void setMaxHeight(float v) { dim(MAX_H, v, false); }

    private void dim(int i, float v, boolean percent) {
        dims[i] = v;
        dimPercent[i] = percent;
    }

    public void setMargin(YogaEdge edge, float v) { margin[edge.intValue()] = v; }
    public float getMargin(YogaEdge edge) { return margin[edge.intValue()]; }
    public void setPadding(YogaEdge edge, float v) { padding[edge.intValue()] = v; }
    public float getPadding(YogaEdge edge) { return padding[edge.intValue()]; }
    public void setPosition(YogaEdge edge, float v) { position[edge.intValue()] = v; }
    public float getPosition(YogaEdge edge) { return position[edge.intValue()]; }

    // ---- results ----

    public float getLayoutX() { return layoutX; }
    public float getLayoutY() { return layoutY; }
    public float getLayoutWidth() { return layoutWidth; }
    public float getLayoutHeight() { return layoutHeight; }

    /**
     * Lays this node's subtree out as a root inside an owner of the given size (undefined allowed):
     * its own width/height when set, else up to its max size, else the owner's size.
     */
    public void calculateLayout(float width, float height) {
        int wm, hm;
        float w = dim(W, width), h = dim(H, height);
        if (!undef(w)) wm = EXACT;
        else if (!undef(dim(MAX_W, width))) { w = dim(MAX_W, width); wm = AT_MOST; }
        else { w = width; wm = undef(width) ? UNDEF : EXACT; }
        if (!undef(h)) hm = EXACT;
        else if (!undef(dim(MAX_H, height))) { h = dim(MAX_H, height); hm = AT_MOST; }
        else { h = height; hm = undef(height) ? UNDEF : EXACT; }
        root(w, wm, h, hm, width, height);
    }

    /**
     * Lays the subtree out as a root whose size the host view gives as Android measure modes: an
     * exact size, a size at most, or (UNDEFINED) its own style size or content.
     */
    public void calculateLayout(float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
        float[] wv = hostAxis(W, width, widthMode), hv = hostAxis(H, height, heightMode);
        root(wv[0], (int) wv[1], hv[0], (int) hv[1], Float.NaN, Float.NaN);
    }

    private float[] hostAxis(int i, float size, YogaMeasureMode mode) {
        if (mode == YogaMeasureMode.EXACTLY) return new float[]{size, EXACT};
        float own = dim(i, Float.NaN);
        if (!undef(own)) return new float[]{mode == YogaMeasureMode.AT_MOST ? Math.min(own, size) : own, EXACT};
        return mode == YogaMeasureMode.AT_MOST ? new float[]{size, AT_MOST} : new float[]{Float.NaN, UNDEF};
    }

    private void root(float w, int wm, float h, int hm, float ownerW, float ownerH) {
        sGeneration++;
        if (wm == UNDEF && hm != UNDEF && !undef(aspectRatio)) { w = h * aspectRatio; wm = EXACT; }
        if (hm == UNDEF && wm == EXACT && !undef(aspectRatio)) { h = w / aspectRatio; hm = EXACT; }
        layout(w, wm, h, hm, ownerW, ownerH, true);
        layoutX = edge(margin, 0, 0) + relativeOffset(true);
        layoutY = edge(margin, 1, 0) + relativeOffset(false);
    }

    // ---- algorithm ----

    /** Style dimension i, a percent resolved against the owner's size; NaN when not set. */
    private float dim(int i, float ownerSize) {
        float v = dims[i];
        if (undef(v)) return Float.NaN;
        if (!dimPercent[i]) return v;
        return undef(ownerSize) ? Float.NaN : v * ownerSize / 100f;
    }

    /** Physical edge (0 left, 1 top, 2 right, 3 bottom) of margin/padding/position, LTR. */
    private static float edge(float[] a, int physical, float dflt) {
        float v = a[physical];
        if (undef(v)) v = physical == 0 ? a[4] : physical == 2 ? a[5] : Float.NaN;
        if (undef(v)) v = (physical == 0 || physical == 2) ? a[6] : a[7];
        if (undef(v)) v = a[8];
        return undef(v) ? dflt : v;
    }

    private float relativeOffset(boolean horizontal) {
        if (positionType != YogaPositionType.RELATIVE) return 0;
        float lead = edge(position, horizontal ? 0 : 1, Float.NaN);
        if (!undef(lead)) return lead;
        float trail = edge(position, horizontal ? 2 : 3, Float.NaN);
        return undef(trail) ? 0 : -trail;
    }

    private float grow() {
        if (!undef(flexGrow)) return flexGrow;
        return !undef(flex) && flex > 0 ? flex : 0;
    }

    private float shrink() {
        if (!undef(flexShrink)) return flexShrink;
        return !undef(flex) && flex < 0 ? -flex : 0;
    }

    private float basis(float ownerMain) {
        if (!undef(flexBasis)) {
            if (!flexBasisPercent) return flexBasis;
            return undef(ownerMain) ? Float.NaN : flexBasis * ownerMain / 100f;
        }
        return !undef(flex) && flex > 0 ? 0 : Float.NaN;
    }

    private float clamp(float v, boolean horizontal, float ownerSize) {
        float min = dim(horizontal ? MIN_W : MIN_H, ownerSize), max = dim(horizontal ? MAX_W : MAX_H, ownerSize);
        if (!undef(max) && v > max) v = max;
        if (!undef(min) && v < min) v = min;
        float pad = horizontal ? edge(padding, 0, 0) + edge(padding, 2, 0) : edge(padding, 1, 0) + edge(padding, 3, 0);
        return Math.max(v, pad);
    }

    private YogaAlign align(YogaNode parent) {
        return alignSelf == YogaAlign.AUTO ? parent.alignItems : alignSelf;
    }

    /** Border-box size of this node for the given constraints; lays the children out when perform. */
    private float[] layout(float w, int wm, float h, int hm, float ownerW, float ownerH, boolean perform) {
        if (!perform) {
            if (cacheGeneration != sGeneration) { cache.clear(); cacheGeneration = sGeneration; }
            for (float[] c : cache) {
                if (c[1] == wm && c[3] == hm && (wm == UNDEF || c[0] == w) && (hm == UNDEF || c[2] == h)
                        && same(c[4], ownerW) && same(c[5], ownerH)) {
                    return new float[]{c[6], c[7]};
                }
            }
        }
        float[] size = compute(w, wm, h, hm, ownerW, ownerH, perform);
        if (!perform) cache.add(new float[]{w, wm, h, hm, ownerW, ownerH, size[0], size[1]});
        layoutWidth = size[0];
        layoutHeight = size[1];
        return size;
    }

    private static boolean same(float a, float b) {
        return a == b || (Float.isNaN(a) && Float.isNaN(b));
    }

    private float[] compute(float w, int wm, float h, int hm, float ownerW, float ownerH, boolean perform) {
        float pl = edge(padding, 0, 0), pt = edge(padding, 1, 0), pr = edge(padding, 2, 0), pb = edge(padding, 3, 0);
        if (display == YogaDisplay.NONE) return new float[]{0, 0};
        if (measureFunction != null && children.isEmpty()) {
            float iw = wm == UNDEF ? Float.NaN : Math.max(0, w - pl - pr);
            float ih = hm == UNDEF ? Float.NaN : Math.max(0, h - pt - pb);
            long r = measureFunction.measure(this, iw, mode(wm), ih, mode(hm));
            float mw = wm == EXACT ? w : YogaMeasureOutput.getWidth(r) + pl + pr;
            float mh = hm == EXACT ? h : YogaMeasureOutput.getHeight(r) + pt + pb;
            return new float[]{clamp(mw, true, ownerW), clamp(mh, false, ownerH)};
        }
        boolean row = flexDirection == YogaFlexDirection.ROW || flexDirection == YogaFlexDirection.ROW_REVERSE;
        float padMain = row ? pl + pr : pt + pb, padCross = row ? pt + pb : pl + pr;
        float ownerMain = row ? ownerW : ownerH, ownerCross = row ? ownerH : ownerW;
        int mainMode = row ? wm : hm, crossMode = row ? hm : wm;
        float innerMain = mainMode == UNDEF ? Float.NaN : (row ? w : h) - padMain;
        float innerCross = crossMode == UNDEF ? Float.NaN : (row ? h : w) - padCross;
        float maxMain = dim(row ? MAX_W : MAX_H, ownerMain), maxCross = dim(row ? MAX_H : MAX_W, ownerCross);
        if (mainMode != EXACT && !undef(maxMain)) {
            innerMain = undef(innerMain) ? maxMain - padMain : Math.min(innerMain, maxMain - padMain);
            mainMode = AT_MOST;
        }
        if (crossMode != EXACT && !undef(maxCross)) {
            innerCross = undef(innerCross) ? maxCross - padCross : Math.min(innerCross, maxCross - padCross);
            crossMode = AT_MOST;
        }
        float minMainInner = dim(row ? MIN_W : MIN_H, ownerMain) - padMain;
        // the percent base of the children: this node's inner size when known
        float baseW = row ? (mainMode == EXACT ? innerMain : Float.NaN) : (crossMode == EXACT ? innerCross : Float.NaN);
        float baseH = row ? (crossMode == EXACT ? innerCross : Float.NaN) : (mainMode == EXACT ? innerMain : Float.NaN);
        float baseMain = row ? baseW : baseH, baseCross = row ? baseH : baseW;

        List<YogaNode> flow = new ArrayList<>();
        for (YogaNode c : children) {
            if (c.display != YogaDisplay.NONE && c.positionType != YogaPositionType.ABSOLUTE) flow.add(c);
        }
        int n = flow.size();
        float[] hyp = new float[n], mainSize = new float[n], crossSize = new float[n];
        float[] mMainS = new float[n], mMainE = new float[n], mCrossS = new float[n], mCrossE = new float[n];
        for (int i = 0; i < n; i++) {
            YogaNode c = flow.get(i);
            mMainS[i] = edge(c.margin, row ? 0 : 1, 0);
            mMainE[i] = edge(c.margin, row ? 2 : 3, 0);
            mCrossS[i] = edge(c.margin, row ? 1 : 0, 0);
            mCrossE[i] = edge(c.margin, row ? 3 : 2, 0);
            float b = c.basis(baseMain);
            float dMain = c.dim(row ? W : H, baseMain), dCross = c.dim(row ? H : W, baseCross);
            if (undef(b) && undef(dMain) && !undef(c.aspectRatio)) {
                float cross = !undef(dCross) ? dCross : (c.align(this) == YogaAlign.STRETCH && crossMode == EXACT
                        ? innerCross - mCrossS[i] - mCrossE[i] : Float.NaN);
                if (!undef(cross)) dMain = row ? cross * c.aspectRatio : cross / c.aspectRatio;
            }
            if (!undef(b) && !undef(innerMain)) { // as in Yoga, a basis counts where this node's main size is known
                hyp[i] = b;
            } else if (!undef(dMain)) {
                hyp[i] = dMain;
            } else {
                float cm = mMainS[i] + mMainE[i], cc = mCrossS[i] + mCrossE[i];
                float cross;
                int cMode;
                if (!undef(dCross)) { cross = dCross; cMode = EXACT; }
                else if (c.align(this) == YogaAlign.STRETCH && crossMode == EXACT && wrap == YogaWrap.NO_WRAP) { cross = innerCross - cc; cMode = EXACT; }
                else if (!undef(innerCross)) { cross = innerCross - cc; cMode = AT_MOST; }
                else { cross = Float.NaN; cMode = UNDEF; }
                float main = undef(innerMain) ? Float.NaN : innerMain - cm;
                int mMode = undef(main) ? UNDEF : AT_MOST;
                float[] s = row ? c.layout(main, mMode, cross, cMode, baseW, baseH, false)
                        : c.layout(cross, cMode, main, mMode, baseW, baseH, false);
                hyp[i] = row ? s[0] : s[1];
            }
            hyp[i] = c.clamp(hyp[i], row, baseMain);
        }

        // lines
        List<int[]> lines = new ArrayList<>();
        int start = 0;
        float lineUsed = 0;
        for (int i = 0; i < n; i++) {
            float item = hyp[i] + mMainS[i] + mMainE[i];
            if (wrap != YogaWrap.NO_WRAP && !undef(innerMain) && i > start && lineUsed + item > innerMain) {
                lines.add(new int[]{start, i});
                start = i;
                lineUsed = 0;
            }
            lineUsed += item;
        }
        if (n > 0) lines.add(new int[]{start, n});

        float maxLineMain = 0, totalCross = 0;
        float[] lineCross = new float[lines.size()];
        for (int l = 0; l < lines.size(); l++) {
            int from = lines.get(l)[0], to = lines.get(l)[1];
            float used = 0, totalGrow = 0, totalShrink = 0;
            for (int i = from; i < to; i++) {
                used += hyp[i] + mMainS[i] + mMainE[i];
                totalGrow += flow.get(i).grow();
                totalShrink += flow.get(i).shrink() * hyp[i];
            }
            float available = innerMain;
            if (mainMode != EXACT) {
                if (!undef(minMainInner) && used < minMainInner) available = minMainInner;
                else if (!undef(maxMain) && used > maxMain - padMain) available = maxMain - padMain;
                // as in Yoga, growing children fill a size given at most, though the node itself doesn't grow
                else if (totalGrow == 0 || undef(available)) available = used;
            }
            float remaining = available - used;
            float sum = 0;
            for (int i = from; i < to; i++) {
                YogaNode c = flow.get(i);
                float m = hyp[i];
                if (remaining > 0 && totalGrow > 0) m += remaining * c.grow() / totalGrow;
                else if (remaining < 0 && totalShrink > 0) m += remaining * c.shrink() * hyp[i] / totalShrink;
                mainSize[i] = c.clamp(Math.max(0, m), row, baseMain);
                sum += mainSize[i] + mMainS[i] + mMainE[i];
            }
            maxLineMain = Math.max(maxLineMain, sum);
            float lc = 0;
            for (int i = from; i < to; i++) {
                YogaNode c = flow.get(i);
                float dCross = c.dim(row ? H : W, baseCross);
                float cc = mCrossS[i] + mCrossE[i];
                if (!undef(dCross)) {
                    crossSize[i] = dCross;
                } else if (!undef(c.aspectRatio)) {
                    crossSize[i] = row ? mainSize[i] / c.aspectRatio : mainSize[i] * c.aspectRatio;
                } else if (c.align(this) == YogaAlign.STRETCH && crossMode == EXACT && lines.size() == 1) {
                    crossSize[i] = innerCross - cc;
                } else {
                    float cross = undef(innerCross) ? Float.NaN : innerCross - cc;
                    int cMode = undef(cross) ? UNDEF : AT_MOST;
                    float[] s = row ? c.layout(mainSize[i], EXACT, cross, cMode, baseW, baseH, false)
                            : c.layout(cross, cMode, mainSize[i], EXACT, baseW, baseH, false);
                    crossSize[i] = row ? s[1] : s[0];
                }
                crossSize[i] = c.clamp(crossSize[i], !row, baseCross);
                lc = Math.max(lc, crossSize[i] + cc);
            }
            if (lines.size() == 1 && crossMode == EXACT) lc = innerCross;
            lineCross[l] = lc;
            totalCross += lc;
        }

        float nodeMain = mainMode == EXACT ? innerMain + padMain
                : mainMode == AT_MOST ? Math.min(innerMain, maxLineMain) + padMain : maxLineMain + padMain;
        float nodeCross = crossMode == EXACT ? innerCross + padCross
                : crossMode == AT_MOST ? Math.min(innerCross, totalCross) + padCross : totalCross + padCross;
        if (mainMode != EXACT) nodeMain = clamp(nodeMain, row, ownerMain);
        if (crossMode != EXACT) nodeCross = clamp(nodeCross, !row, ownerCross);
        float nodeW = row ? nodeMain : nodeCross, nodeH = row ? nodeCross : nodeMain;
        if (!perform) return new float[]{nodeW, nodeH};

        // stretch along the cross axis once the line size is known
        if (lines.size() == 1 && crossMode != EXACT) lineCross[0] = nodeCross - padCross;
        boolean reverse = flexDirection == YogaFlexDirection.ROW_REVERSE || flexDirection == YogaFlexDirection.COLUMN_REVERSE;
        float crossPos = row ? pt : pl;
        for (int l = 0; l < lines.size(); l++) {
            int from = lines.get(l)[0], to = lines.get(l)[1], count = to - from;
            float free = nodeMain - padMain;
            for (int i = from; i < to; i++) free -= mainSize[i] + mMainS[i] + mMainE[i];
            float lead = 0, between = 0;
            switch (justifyContent) {
                case CENTER: lead = free / 2; break;
                case FLEX_END: lead = free; break;
                case SPACE_BETWEEN: between = free > 0 && count > 1 ? free / (count - 1) : 0; break;
                case SPACE_AROUND: if (free > 0) { between = free / count; lead = between / 2; } break;
                case SPACE_EVENLY: if (free > 0) { between = free / (count + 1); lead = between; } break;
                default: break;
            }
            float pos = (row ? pl : pt) + lead;
            for (int i = from; i < to; i++) {
                YogaNode c = flow.get(i);
                YogaAlign a = c.align(this);
                float cc = mCrossS[i] + mCrossE[i];
                if (a == YogaAlign.STRETCH && undef(c.dim(row ? H : W, baseCross)) && undef(c.aspectRatio)) {
                    crossSize[i] = c.clamp(lineCross[l] - cc, !row, baseCross);
                }
                float off;
                if (a == YogaAlign.CENTER) off = (lineCross[l] - crossSize[i] - cc) / 2 + mCrossS[i];
                else if (a == YogaAlign.FLEX_END) off = lineCross[l] - crossSize[i] - mCrossE[i];
                else off = mCrossS[i];
                float mainPos = pos + mMainS[i];
                pos += mMainS[i] + mainSize[i] + mMainE[i] + between;
                if (reverse) mainPos = nodeMain - mainPos - mainSize[i];
                float cPos = crossPos + off;
                if (wrap == YogaWrap.WRAP_REVERSE) cPos = nodeCross - cPos - crossSize[i];
                float cw = row ? mainSize[i] : crossSize[i], ch = row ? crossSize[i] : mainSize[i];
                c.layout(cw, EXACT, ch, EXACT, baseW, baseH, true);
                c.layoutX = (row ? mainPos : cPos) + c.relativeOffset(true);
                c.layoutY = (row ? cPos : mainPos) + c.relativeOffset(false);
            }
            crossPos += lineCross[l];
        }
        for (YogaNode c : children) {
            if (c.display == YogaDisplay.NONE) {
                c.layoutX = c.layoutY = c.layoutWidth = c.layoutHeight = 0;
            } else if (c.positionType == YogaPositionType.ABSOLUTE) {
                c.layoutAbsolute(nodeW, nodeH, pl, pt);
            }
        }
        return new float[]{nodeW, nodeH};
    }

    private void layoutAbsolute(float parentW, float parentH, float padLeft, float padTop) {
        float ml = edge(margin, 0, 0), mt = edge(margin, 1, 0), mr = edge(margin, 2, 0), mb = edge(margin, 3, 0);
        float left = edge(position, 0, Float.NaN), top = edge(position, 1, Float.NaN);
        float right = edge(position, 2, Float.NaN), bottom = edge(position, 3, Float.NaN);
        float w = dim(W, parentW), h = dim(H, parentH);
        if (undef(w) && !undef(left) && !undef(right)) w = parentW - left - right - ml - mr;
        if (undef(h) && !undef(top) && !undef(bottom)) h = parentH - top - bottom - mt - mb;
        if (undef(h) && !undef(w) && !undef(aspectRatio)) h = w / aspectRatio;
        if (undef(w) && !undef(h) && !undef(aspectRatio)) w = h * aspectRatio;
        if (undef(w) || undef(h)) {
            float[] s = layout(undef(w) ? parentW : w, undef(w) ? AT_MOST : EXACT, undef(h) ? Float.NaN : h,
                    undef(h) ? UNDEF : EXACT, parentW, parentH, false);
            w = s[0];
            h = s[1];
        }
        layout(w, EXACT, h, EXACT, parentW, parentH, true);
        layoutX = !undef(left) ? left + ml : !undef(right) ? parentW - right - w - mr : padLeft + ml;
        layoutY = !undef(top) ? top + mt : !undef(bottom) ? parentH - bottom - h - mb : padTop + mt;
    }

    private static YogaMeasureMode mode(int m) {
        return m == EXACT ? YogaMeasureMode.EXACTLY : m == AT_MOST ? YogaMeasureMode.AT_MOST : YogaMeasureMode.UNDEFINED;
    }
}
