/*
 * Draws the polygon from the latest prediction result as a stroked outline over the camera
 * preview. Points are set through setPointLists, which triggers a redraw. onDraw maps each point
 * according to the rotation field and joins them into one closed path.
 */
package net.dalrezo.aidetect.ui.ndk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

public class DetectView extends View {
    private static final String TAG ="DetectView.class";
    private Paint paint;
    private Rect rect;
    private Path path;
    /**
     * Polygon vertices in drawing order; onDraw accepts null and then builds an empty path.
     */
    private List<Point> points = new ArrayList<>();
    /**
     * Defaults to 0; at 0 and 180 points are drawn as given, and any other value swaps the axes.
     */
    private int rotation;
    List<Double> doubleListX = new ArrayList<>();
    List<Double> doubleListY = new ArrayList<>();

    public  DetectView(Context context) {
        super(context);
        init();
    }
    public  DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public  DetectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPointLists(List<Point> points){
        this.points = points;
        doubleListX.clear();
        doubleListY.clear();
        invalidate();
    }

    /**
     * Scales each point in place, so the caller's Point objects change; ratio 0.5 turns (400, 300)
     * into (200, 150), and passing the same list twice scales it twice.
     */
    public void setPointLists(List<Point> points, float ratio){
        for(Point point : points){
            point.x *= ratio;
            point.y *= ratio;
        }
        this.points = points;
        doubleListX.clear();
        doubleListY.clear();
        invalidate();
    }

    public void init() {
        paint = new Paint();
        rect  = new Rect();
        path = new Path();
        paint.setColor(Color.parseColor("#AAFF8312"));
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setRotation(int rotation){
        this.rotation = rotation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint != null) {
            // The path is rebuilt from scratch on every draw.
            path.reset();
            if (points!=null) {
                for(int i = 0; i < points.size(); i++){
                    Point point = points.get(i);
                    switch(rotation){
                        case 0:
                        case 180:
                            if (i == 0) {
                                path.moveTo((float)point.x, (float)point.y);
                            } else {
                                path.lineTo((float)point.x, (float)point.y);
                            }
                            break;
                        case 90:
                        case 270:
                        default:
                            if (i == 0) {
                                // Turns the point a quarter turn into view space: x becomes the
                                // measured width minus y, and y becomes x. With a width of 1080
                                // the point (100, 200) is drawn at (880, 100).
                                path.moveTo((float)getMeasuredWidth() - (float)point.y, (float)point.x);
                            } else {
                                path.lineTo((float)getMeasuredWidth() - (float)point.y, (float)point.x);
                            }
                            break;
                    }
                }
            }
            // The paint uses STROKE style, so only the outline through the points is drawn; close()
            // adds the edge back to the first point.
            path.close();
            canvas.drawPath(path,paint);
        }
    }
}
