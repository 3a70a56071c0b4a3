// The answer of an on-device scene detection: a BResponse carrying one SceneInfo.
package com.ixrenix.enginesdk.model;

public class SceneResponse extends BResponse<SceneInfo> {
}
