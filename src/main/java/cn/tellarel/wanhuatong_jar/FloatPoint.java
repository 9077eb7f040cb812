/*
 * Mutable pair of float coordinates; the private constructor means instances come only from of.
 */
package cn.tellarel.wanhuatong_jar;

public final class FloatPoint {

    private FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static FloatPoint of(float x, float y) {
        return new FloatPoint(x, y);
    }

    public float x;
    public float y;
}
