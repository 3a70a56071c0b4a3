// One line found by the native tilt detection (StitchHelper.lineDetDetect), an element of LeanResult's list; its fields are the native engine's.
package net.dalrezo.aidetect.utils;

public class LineData {
}
