/*
 * Looks up MotionEvent's getActionIndex, getX(int) and getY(int) by reflection once in the
 * constructor, and later calls them through those Method handles. If a lookup fails, the field
 * stays null and each later call logs the exception and returns 0. pointerX and pointerY store the
 * index in the pointerIndex field inside a block synchronized on that field's current value, then
 * pass it to the reflected method.
 */
package net.brironix.app.g2d;

import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;

public final class TouchHelper {

    private Method getActionIndexMethod = null;
    private Method getXMethod = null;
    private Method getYMethod = null;

    private Integer pointerIndex = new Integer(0);

    public TouchHelper() {
        try {
            Class[] cs = { int.class };
            // The empty parameter array selects the no-argument overload.
            getActionIndexMethod = android.view.MotionEvent.class.getDeclaredMethod("getActionIndex", new Class[0]);
            getXMethod = android.view.MotionEvent.class.getDeclaredMethod("getX", cs);
            getYMethod = android.view.MotionEvent.class.getDeclaredMethod("getY", cs);
        } catch (Exception e) {
        }
    }

    public final float pointerX(MotionEvent event, int index) {
        float ret = 0;
        try {
            synchronized (pointerIndex) {
                pointerIndex = index;
                ret = ((Float) getXMethod.invoke(event, pointerIndex)).floatValue();
            }
        } catch (Exception ex) {
			Log.e("", "", ex);
        }
        return ret;
    }

    public final int actionIndex(MotionEvent event) {
        int ret = 0;
        try {
            // On failure this returns 0, which GameScene treats as the first pointer slot.
            ret = (Integer) getActionIndexMethod.invoke(event);
        } catch (Exception ex) {
			Log.e("", "", ex);
		}
        return ret;
    }

    public final float pointerY(MotionEvent event, int index) {
        float ret = 0;
        try {
            synchronized (pointerIndex) {
                pointerIndex = index;
                ret = ((Float) getYMethod.invoke(event, pointerIndex)).floatValue();
            }
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
        return ret;
    }
}
