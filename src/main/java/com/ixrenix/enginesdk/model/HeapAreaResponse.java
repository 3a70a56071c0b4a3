// The answer of an on-device heap-area detection: area, front and side lengths and the heap flags.
package com.ixrenix.enginesdk.model;

public class HeapAreaResponse extends BResponse<HeapAreaResponse.DataDTO> {

    public static class DataDTO {
        private float area;
        private float frontLength;
        private float sideLength;
        private IsHeapDTO isHeap;

        public void setArea(float area) { this.area = area; }
        public void setFrontLength(float frontLength) { this.frontLength = frontLength; }
        public void setSideLength(float sideLength) { this.sideLength = sideLength; }
        public void setIsHeap(IsHeapDTO isHeap) { this.isHeap = isHeap; }

        public static class IsHeapDTO {
            private boolean front;
            private boolean side;

            public void setFront(boolean front) { this.front = front; }
            public void setSide(boolean side) { this.side = side; }
        }
    }
}
