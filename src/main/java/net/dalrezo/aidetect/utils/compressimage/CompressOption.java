/*
 * Describes how CompressImage should encode a bitmap. Each subclass constructor sets type, which
 * picks the matching branch in CompressImage. That code casts the option to the subclass for that
 * type. The fields are package-private and are read directly there.
 */
package net.dalrezo.aidetect.utils.compressimage;

public class CompressOption {
    /**
     * Left null on a plain CompressOption; only the subclass constructors assign it.
     */
    CompressType type;

    public static class SizeRatio extends CompressOption{
        /**图像质量0-100, 数字越小质量越低*/
        int quality = 100;

        /**
         * Target bounding box in pixels; the image is scaled to fit inside it.
         */
        int width = 0;
        int height = 0;
        public SizeRatio(int width, int height, int quality){
            this.type = CompressType.SIZERATIO;
            this.quality = quality;
            this.width = width;
            this.height = height;

        }
    }

    public static class Ratio extends CompressOption{
        /**图像质量0-100, 数字越小质量越低*/
        int quality = 100;
        /**百分比*/
        int ratio = 50;

        /**
         * ratio is a percentage of each side, and quality is the JPEG quality from 0 to 100.
         */
        public Ratio( int ratio, int quality){
            type = CompressType.RATIO;
            this.quality = quality;
            this.ratio = ratio;
        }
    }

    public static class StoreSize extends CompressOption{
        /**图像存储空间大小, 单位是kb*/
        int maxKB = 200;

        /**
         * maxKB is multiplied by 1024 to get the byte limit checked in compressStoreSize.
         */
        public StoreSize(int maxKB){
            type = CompressType.STORESIZE;
            this.maxKB = maxKB;
        }

    }
}
