/*
 * Status icons that PlayerOverlay.showStatusIcon maps to one asset image each.
 */
package cn.tellarel.wanhuatong_jar;

public enum ControlIcon {
    PAUSE,
    FORWARD,
    BACK,
    ERROR;

}
