/*
 * Holds one prediction outcome: polygon points as OpenCV Points, a state code that starts at 3,
 * and horizontal and vertical offsets that start at 0.
 */
package net.dalrezo.aidetect.utils;

import org.opencv.core.Point;

import java.util.ArrayList;
import java.util.List;

public class Result {
    List<Point> polypoint = new ArrayList<>();
    int state = 3;
    int direction_h = 0;//水平方向位移
    int direction_v = 0;//垂直方向位移

    /**
     * Package-private, so code outside this package can't construct one; StitchHelper.onPredict
     * gets instances by casting what predict_syn returns.
     */
    Result() {
    }


    public List<Point> getPolypoint() {
        return polypoint;
    }

    public void setPolypoint(List<Point> polypoint) {
        this.polypoint = polypoint;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDirection_h() {
        return direction_h;
    }

    public void setDirection_h(int direction_h) {
        this.direction_h = direction_h;
    }

    public int getDirection_v() {
        return direction_v;
    }

    public void setDirection_v(int direction_v) {
        this.direction_v = direction_v;
    }

    /**
     * Ignored after setPolypoint(null).
     */
    public void addPoint(Point point) {
        if (polypoint != null) polypoint.add(point);
    }
}
