/*
 * Decides whether a new camera frame overlaps a reference frame and where that overlap sits
 * relative to a requested direction of movement. init must run first with the reference image: it
 * fixes a scale so that the longer edge becomes 400 pixels, converts the image to gray, stores its
 * AKAZE keypoints and descriptors and sets the per-direction thresholds. predict_impl matches each
 * new frame against that stored reference, projects the reference corners through a RANSAC
 * homography and intersects the result with the reference rectangle. It then smooths the result
 * over the last three frames and turns the overlap centre into state and offset codes. predict
 * runs predict_impl on one worker thread and hands the Result to a callback.
 */
package net.dalrezo.aidetect.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.AKAZE;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.imgproc.Imgproc;
import org.opencv.imgproc.Moments;

/**
 * predict_impl reads keypoints_last and descriptor_last but never replaces them, so every frame is
 * compared with the image passed to init.
 */
public class StitchPredictFeature {
    //预测两张图片在指定方向上的接合度
    private AKAZE feature_detector;
    private MatOfKeyPoint keypoints_last, keypoints_cur;
    private Mat curImg,lastImg,descriptor_last, descriptor_cur,objCorners,sceneCorners;
    private DescriptorMatcher matcher;
    private double imgsize;//预处理图像像素值
    /**
     * Zero means not yet computed; init sets it only once. For a 1920x1080 frame it becomes
     * 400/1920, about 0.208, giving a 400x225 working image.
     */
    private double resizeRate;//限定像素尺寸变化比例用于讲真实尺寸转换为预处理尺寸
    private ExecutorService pool;
    /**
     * Volatile because predict sets it on the caller's thread and the worker clears it.
     */
    private volatile boolean isProcess;
    /**
     * The last accepted overlap centre in working-image coordinates, and its polygon in full-size
     * coordinates; both are reused when a new centre is rejected as a jump.
     */
    private Point lastcenterpoint;
    private List<Point> lastpoint;

    public StitchPredictFeature() {
        isProcess=false;
        feature_detector = AKAZE.create();
        resizeRate=0;
        imgsize=400;
        matcher=DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING);
        direction_right = new Threshold_Range();
        direction_left = new Threshold_Range();
        direction_up = new Threshold_Range();
        direction_down = new Threshold_Range();
        keypoints_last = new MatOfKeyPoint();
        keypoints_cur = new MatOfKeyPoint();
        descriptor_last = new Mat();
        descriptor_cur = new Mat();
        curImg = new Mat();
        lastImg = new Mat();
        // One worker thread means predict_impl calls never overlap, which matters because they
        // share the keypoint, descriptor and corner Mats.
        pool = Executors.newSingleThreadExecutor();
        // Three empty slots are pre-filled so that each add followed by remove(0) keeps the
        // history at exactly three entries.
        for (int i = 0; i < 3; i++) {
            last3Point.add(new Mat());
        }
    }

    private Mat preImageprocess(Mat img) {
        Mat imgout = new Mat();
        Mat tmp = new Mat();
        Size size = new Size();
        // The empty Size makes OpenCV scale by resizeRate on both axes, so init must have set a
        // non-zero rate first.
        Imgproc.resize(img, tmp, size, resizeRate, resizeRate);
        Imgproc.cvtColor(tmp, imgout, Imgproc.COLOR_BGR2GRAY);
        return imgout;
    }

    public void init(Mat img) {//传入第一张图片初始化各个参数
        if (resizeRate == 0) {
            int maxEdge = Math.max(img.rows(), img.cols());
            resizeRate = imgsize / maxEdge;
        }
        lastImg = preImageprocess(img);
        //像素阈值初始化
        threshold_set(lastImg.cols(), lastImg.rows());
        //进行特征提取并计算描述子
        feature_detector.detectAndCompute(lastImg, new Mat(), keypoints_last, descriptor_last);
        //图像四个顶点，顺序为[0,0],[width,0],[width,height],[0,height]
        objCorners = new Mat(4, 1, CvType.CV_32FC2);
        sceneCorners = new Mat();
        // Four corners with two float channels each give eight values, laid out x,y per corner.
        float[] temp_objcorners = new float[(int) (objCorners.total() * objCorners.channels())];
        objCorners.get(0, 0, temp_objcorners);
        temp_objcorners[0] = temp_objcorners[1] = 0;
        temp_objcorners[2] = lastImg.cols();
        temp_objcorners[3] = 0;
        temp_objcorners[4] = lastImg.cols();
        temp_objcorners[5] = lastImg.rows();
        temp_objcorners[6] = 0;
        temp_objcorners[7] = lastImg.rows();
        objCorners.put(0, 0, temp_objcorners);
        lastpoint = new ArrayList<>();
        // Starts at the image centre, so the first jump test in predict_impl compares against the
        // middle of the frame.
        lastcenterpoint = new Point(lastImg.cols() * 0.5, lastImg.rows() * 0.5);
    }

    /**
     * Bounds are fractions of the working size. At width 400, direction_right gives horizontal
     * code 1 for a centre x above 200 and code 2 for one below 40.
     */
    private void threshold_set(int width, int height) {
        //设定向右移动的像素最小值，左移动最大值，向上移动的最小值，向下移动的最大值
        direction_right.threshold_right = 0.5 * width;
        direction_right.threshold_left = 0.1 * width;
        direction_right.threshold_up = 0.3 * height;
        direction_right.threshold_down = 0.7 * height;
        //设定向左移动的像素最大值，右移动最小值，向上移动的最小值，向下移动的最大值
        direction_left.threshold_right = 0.9 * width;
        direction_left.threshold_left = 0.5 * width;
        direction_left.threshold_up = 0.3 * height;
        direction_left.threshold_down = 0.7 * height;
        //向上移动
        direction_up.threshold_right = 0.7 * width;
        direction_up.threshold_left = 0.3 * width;
        direction_up.threshold_up = 0.5 * height;
        direction_up.threshold_down = 0.9 * height;
        //向下移动
        direction_down.threshold_right = 0.7 * width;
        direction_down.threshold_left = 0.3 * width;
        direction_down.threshold_up = 0.1 * height;
        direction_down.threshold_down = 0.5 * height;
    }

    /**
     * A frame that arrives while a prediction is still running is dropped, and the callback is not
     * called for it.
     */
    public void predict(Mat img, int predictmode, Interface_predict interface_predict) {//传入第二张图并获取预测结果，异步方式
        if (!isProcess) {
            isProcess = true;
            Runnable r = new predict_thread(img, predictmode, interface_predict, this);
            pool.submit(r);
        }
    }

    public Result predict_impl(Mat img, int predictmode) {//传入第二张图并获取预测结果，同步过程
        curImg = preImageprocess(img);
        StitchPredictFeature.Result result=new Result();
        feature_detector.detectAndCompute(curImg, new Mat(), keypoints_cur, descriptor_cur);
        List<MatOfDMatch> matches = new ArrayList<>();
        // Two neighbours per descriptor feed the ratio test. Because descriptor_last is the query
        // side, queryIdx indexes keypoints_last and trainIdx indexes keypoints_cur.
        matcher.knnMatch(descriptor_last, descriptor_cur, matches, 2);
        List<DMatch> goodmatches = new ArrayList<>();
        for (int i = 0; i < matches.size(); i++) {
            // Skips entries with fewer than two neighbours, which the ratio test cannot judge.
            if (matches.get(i).rows() > 1) {
                DMatch[] matcharray = matches.get(i).toArray();
                // Ratio test: a best distance of 30 against a second best of 40 passes (30 < 32),
                // while 35 against 40 is rejected.
                if (matcharray[0].distance < 0.8F * matcharray[1].distance) {
                    goodmatches.add(matcharray[0]);
                }
            }
        }
        MatOfDMatch goodmatch_mat = new MatOfDMatch();
        goodmatch_mat.fromList(goodmatches);
        //将匹配点提取坐标映射
        List<Point> lastimgpoint = new ArrayList<>();
        List<Point> curimgpoint = new ArrayList<>();
        List<KeyPoint> keypoints_last_list = keypoints_last.toList();
        List<KeyPoint> keypoints_cur_list = keypoints_cur.toList();
        for (int i = 0; i < goodmatches.size(); i++) {
            lastimgpoint.add(keypoints_last_list.get(goodmatches.get(i).queryIdx).pt);
            curimgpoint.add(keypoints_cur_list.get(goodmatches.get(i).trainIdx).pt);
        }
        MatOfPoint2f lastimgpoint_mat = new MatOfPoint2f();
        MatOfPoint2f curimgpoint_mat = new MatOfPoint2f();
        lastimgpoint_mat.fromList(lastimgpoint);
        curimgpoint_mat.fromList(curimgpoint);
        Mat m;
        // Fewer than four point pairs return state 3 with an empty polygon.
        if(lastimgpoint.size()>=4&&curimgpoint.size()>=4) {//求单应矩阵至少需要4个点
            m = Calib3d.findHomography(lastimgpoint_mat, curimgpoint_mat, Calib3d.RANSAC);
        }else{//点无法构成最小数量直接返回
            result.setState(3);
            return result;
        }
        if (!m.empty()) {
            Core.perspectiveTransform(objCorners, sceneCorners, m);//计算转换后图片四个顶点的位置
        } else {//无法求得变换矩阵直接返回
            // Returns the default Result, whose state is also 3.
            return result;
        }
        List<Point> curImgCorner = new ArrayList<>();
        // sceneCorners keeps the corner order of objCorners, so indices 0 to 3 are top-left,
        // top-right, bottom-right and bottom-left.
        for (int i = 0; i < sceneCorners.total(); i++) {
            curImgCorner.add(new Point(sceneCorners.get(i, 0)));
        }
        Log.i("corners","corners:"+curImgCorner);
        MatOfPoint curMatOfPoint = new MatOfPoint();
        curMatOfPoint.fromList(curImgCorner);
        boolean convex1 = Imgproc.isContourConvex(curMatOfPoint);//判断四边形是否为凸多边形，否则抛弃结果
        // At 400 columns the top edge passes when, for example, x0 = 10 and x1 = 300, because 10 <
        // 300 - 280.
        boolean hightOKflag=curImgCorner.get(0).x<curImgCorner.get(1).x-lastImg.cols()*0.7&&curImgCorner.get(3).x<curImgCorner.get(2).x-lastImg.cols()*0.7;//上下两条边的宽度需大于原图宽度的70%
        boolean widthOKflag=curImgCorner.get(0).y<curImgCorner.get(3).y-lastImg.rows()*0.7&&curImgCorner.get(1).y<curImgCorner.get(2).y-lastImg.rows()*0.7;//左右两条边的高度需大于原图高度的70%
        if (convex1&&hightOKflag&&widthOKflag) {
            Mat result_intersection = new Mat();
            Imgproc.intersectConvexConvex(objCorners, sceneCorners, result_intersection);//计算图片与背景图片的交集作为输出结果
            //将交集存入保存最近三帧结果的FIFO队列last3Point
            last3Point.add(result_intersection);
            last3Point.remove(0);
        } else {//若四边形畸变过大，当前帧结果不纳入判断
            last3Point.add(new Mat());
            last3Point.remove(0);
        }
        Mat out=new Mat();
        // Scans from newest to oldest. A rejected frame can therefore still output an overlap from
        // up to two frames earlier.
        for(int i=last3Point.size()-1;i>=0;i--){//取FIFO队列中最近的非空结果
            if(!last3Point.get(i).empty()){
                out=last3Point.get(i);
                break;
            }
        }
        //交集非空时做最终输出处理，否则直接返回
        if(!out.empty()) {
            List<Point> areaPointList = new ArrayList<>();
            for (int i = 0; i < out.total(); i++) {//提取多边形的顶点
                areaPointList.add(new Point(out.get(i, 0)));
            }
            List<Point> outPolyPoints = new ArrayList<>();
            for (int i = 0; i < areaPointList.size(); i++) {//映射到原图像上的顶点坐标
                // Dividing by resizeRate maps the working-size vertices back to full-size pixels.
                outPolyPoints.add(new Point(areaPointList.get(i).x / resizeRate, areaPointList.get(i).y / resizeRate));
            }
            result.setPolypoint(outPolyPoints);
            Moments spaceMoment = Imgproc.moments(out);
            // Centroid of the overlap polygon, computed from its first-order moments.
            Point spaceCenter = new Point(spaceMoment.m10 / spaceMoment.m00, spaceMoment.m01 / spaceMoment.m00);
            //中心点相比上一次的中心点水平移动超过图片宽度30%视为野点，沿用上一次的结果
            if (Math.abs(spaceCenter.x - lastcenterpoint.x) > lastImg.cols() * 0.3) {
                result.setPolypoint(lastpoint);
                spaceCenter = lastcenterpoint;
            } else {
                result.setPolypoint(outPolyPoints);
                //更新上一次的结果
                lastpoint = outPolyPoints;
                lastcenterpoint = spaceCenter;
            }
            // Modes 1 to 4 select right, left, up and down. Any other mode returns the polygon
            // with state still 3.
            switch (predictmode){
                case 1:
                    predict_result(spaceCenter, result, direction_right);
                    break;
                case 2:
                    predict_result(spaceCenter, result, direction_left);
                    break;
                case 3:
                    predict_result(spaceCenter, result, direction_up);
                    break;
                case 4:
                    predict_result(spaceCenter, result, direction_down);
                    break;
                default:
                    return result;
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Horizontal code 1 means the centre lies right of the right bound and 2 left of the left
     * bound. Vertical code 2 means below the down bound (larger y) and 1 above the up bound. State
     * becomes 1 when both codes are 0, otherwise 2.
     */
    private void predict_result(Point spaceCenter, Result result, Threshold_Range direction_config) {//根据交集中心点位置判断水平和垂直方向的偏移
        //水平方向
        if(spaceCenter.x>direction_config.threshold_right){
            result.setDirection_h(1);
        }else if(spaceCenter.x<direction_config.threshold_left){
            result.setDirection_h(2);
        }else{
            result.setDirection_h(0);
        }
        //垂直方向
        if(spaceCenter.y>direction_config.threshold_down){
            result.setDirection_v(2);
        }else if(spaceCenter.y<direction_config.threshold_up){
            result.setDirection_v(1);
        }else{
            result.setDirection_v(0);
        }
        if(result.getDirection_h()==0&&result.getDirection_v()==0){
            //水平方向和垂直方向均无偏移
            result.setState(1);
        }else{
            result.setState(2);
        }
    }

    /**
     * shutdownNow interrupts the running task and discards queued ones, so callbacks for pending
     * frames never run.
     */
    public void destroy(){
        pool.shutdownNow();
    }

    private List<Mat> last3Point = new ArrayList<>();

    private Threshold_Range direction_right;
    private Threshold_Range direction_left;
    private Threshold_Range direction_up;
    private Threshold_Range direction_down;

    public interface Interface_predict {
        void get_output(Result result);
    }


    /**
     * The instance passed in is the same one whose isProcess flag is cleared through the outer
     * reference in run.
     */
    private class predict_thread implements Runnable {

        private Mat mimg;
        private int mmode;
        private Interface_predict inf_predict;
        private StitchPredictFeature stitchPredictFeature;

        predict_thread(Mat img, int predictmode, Interface_predict interface_predict, StitchPredictFeature stitchPredictFeature) {
            mimg = img;
            mmode = predictmode;
            inf_predict = interface_predict;
            this.stitchPredictFeature = stitchPredictFeature;
        }

        @Override
        public void run() {
            // A default Result is created first so that the callback still receives state 3 if
            // predict_impl throws.
            StitchPredictFeature.Result result = new StitchPredictFeature.Result();
            try {
                result=stitchPredictFeature.predict_impl(mimg, mmode);
            } catch (RuntimeException e) {
                Log.e("StitchPredictFeature", "predict_impl failed", e);
            }
            try {
                inf_predict.get_output(result);
            } finally {
                // Done in finally so that an exception thrown by the callback cannot leave
                // predictions blocked for good.
                StitchPredictFeature.this.isProcess=false;
            }
        }
    }

    /**
     * The polygon is in full-size pixel coordinates. State starts at 3, which is also set when
     * there are too few matches; predict_result sets it to 1 or 2.
     */
    public class Result{
        List<Point> polypoint;
        int state;
        int direction_h;
        int direction_v;

        Result(){
            polypoint=new ArrayList<>();
            state=3;
            direction_h=0;
            direction_v=0;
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
         * Appends to whatever list is current; after setPolypoint, that list may be the same
         * object the predictor stores as lastpoint.
         */
        public void addPoint(Point point){
            if(polypoint!=null)
                polypoint.add(point);
        }
    }

    /**
     * Holds the bounds for one direction, in working-image pixels, as filled in by threshold_set.
     */
    private class Threshold_Range {
        double threshold_right,threshold_left,threshold_up,threshold_down;
        Threshold_Range(){
            threshold_right = 0;
            threshold_left = 0;
            threshold_up = 0;
            threshold_down = 0;
        }
    }

}
