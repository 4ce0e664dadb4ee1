/*
 * Static slot for the Context, which WorldScale copies once when it is first initialized.
 */
package app.pinball.core;

import android.content.Context;

public final class ContextHolder {
    static Context context;
    
    public static void setContext(Context ctx) {
        context = ctx;
    }
}
