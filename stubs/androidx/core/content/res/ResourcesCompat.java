// Stand-in for androidx.core's ResourcesCompat (androidx.core is not on Maven Central):
// only getFont, through Resources.getFont (API 26, the manifest's minSdk).
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {
    public static Typeface getFont(Context context, int id) {
        return context.getResources().getFont(id);
    }
}
