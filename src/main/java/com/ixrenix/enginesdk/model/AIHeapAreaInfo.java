// The on-device engine's heap-area result: the total area and one entry per input image (front, side).
package com.ixrenix.enginesdk.model;

import java.util.List;

public class AIHeapAreaInfo {
    private float heapArea;
    private List<HeapAreaInfo> heapAreaInfos;

    public float getHeapArea() { return heapArea; }
    public List<HeapAreaInfo> getHeapAreaInfos() { return heapAreaInfos; }

    public static class HeapAreaInfo {
        private float length;

        public float getLength() { return length; }
    }
}
