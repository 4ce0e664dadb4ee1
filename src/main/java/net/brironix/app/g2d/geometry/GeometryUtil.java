/*
 * Static 2D helpers: vector angle in degrees, a point-versus-directed-segment orientation test,
 * lowest set bit index, a near-zero test, and random numbers drawn from one shared Random seeded
 * with the current time.
 */
package net.brironix.app.g2d.geometry;

import java.util.Random;

public class GeometryUtil {
    private static final String tag = GeometryUtil.class.getSimpleName();
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * y is negated so screen coordinates with y growing downward read as math coordinates; the
     * result lies in [0, 360), e.g. (0,0) to (1,-1) gives atan(1) = 45 degrees.
     */
    public static float angleDegrees(double x1, double y1, double x2, double y2) {
        double retval = 0;
        double theta = 0;
        double dx = x2 - x1;
        double dy = -(y2 - y1);

        // A dx within 1e-6 skips atan and uses a fixed angle chosen by the sign of dy.
        if (isNearZero(dx)) {
            if (dy > 0) {
                theta = 1.5707963705062866;
            } else {
                theta = 4.71238899230957;
            }
        } else {
            theta = Math.atan(dy / dx);
            if (dx < 0) {
                // dx < 0 时位于第二或第三象限，加 PI
                theta += Math.PI;
            } else {
                // 它本身就在第四象限，只需要调整它的值域到【0,2PI】
                if (dy < 0)
                    theta += 2 * Math.PI;
            }
        }
        // 转换成角度
        retval = Math.toDegrees(theta);
        return (float) retval;
    }

    public static float randomFloat(float min, float max) {
        // Uniform in [min, max).
        return random.nextFloat() * (max - min) + min;
    }

    /**
     * 判断点 (x2,y2) 相对于 p0->p1 的方向，两侧分别返回 1 和 -1；
     * 共线时在 p1 之后返回 1，在 p0 之前返回 -1，在线段 p0-p1 上返回 0
     */
    public static int orientation(float x0, float y0, float x1, float y1, float x2, float y2) {
        float dx1 = x1 - x0;
        float dy1 = y1 - y0;
        float dx2 = x2 - x0;
        float dy2 = y2 - y0;
        // Sign of the cross product; e.g. p0 (0,0), p1 (1,0), p2 (0,1) gives 0*0 - 1*1 = -1.
        float retval = dx2 * dy1 - dy2 * dx1;

        /**
         * 如果 (x2,y2) 落在 p0-p1 所在直线上，那么它的面积为0，需要用点积进一步判断它的位置
         */
        if (retval == 0f) {
            retval = dx2 * dx1 + dy2 * dy1;
            // 与 p0->p1 同向，再判断是否超出 p1
            if (retval > 0) {
                // e.g. p2 (2,0) gives (2-1)*1 = 1, beyond p1; p2 (0.5,0) gives -0.5, so it becomes
                // 0.
                retval = (dx2 - dx1) * dx1 + (dy2 - dy1) * dy1;
                if (retval < 0) {
                    retval = 0; // 在0-1上
                }
            }
        }
        return (retval < 0) ? -1 : (retval > 0) ? 1 : 0;
    }

    /**
     * 查找数字中最低位的1
     */
    public static int lowestBitIndex(int n) {
        // For n = 12 (binary 1100), two shifts are needed, so this returns 2; for n = 0 no bit is
        // found and it returns -1.
        int unsigned = n >>> 0;
        int digit = 0;
        for (digit = 0; digit < 32; digit++) {
            if ((unsigned & 1) == 1) {
                return digit;
            } else {
                unsigned >>>= 1;
            }
        }
        return -1;
    }

    public static boolean isNearZero(double val) {
        return Math.abs(val) < 1e-6;
    }
    
    public static int randomInt(int max) {
        int min = 0;
        // Random.nextInt throws IllegalArgumentException if max is not positive; otherwise the
        // result is in [0, max).
        return random.nextInt(max-min) + min;
    }
}
