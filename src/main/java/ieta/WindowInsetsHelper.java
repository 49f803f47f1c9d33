/*
 * Wraps single platform calls in static methods. They read rounded display corners from
 * WindowInsets, build and configure a ContentInfo, and mark install session parameters as needing
 * no user action. Each call needs API 31 or later and none checks the SDK level, so callers must.
 */
package ieta;

import android.content.ClipData;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public abstract class WindowInsetsHelper {
    public static android.view.RoundedCorner getTopLeftCorner(WindowInsets insets) {
        // Index 0 is the platform's POSITION_TOP_LEFT. The result is null when the display has no
        // rounded corner there.
        RoundedCorner r=insets.getRoundedCorner(0);
        return r;
    }
    public static android.view.RoundedCorner getTopRightCorner(WindowInsets insets) {
        // Index 1 is the platform's POSITION_TOP_RIGHT.
        RoundedCorner r=insets.getRoundedCorner(1);
        return r;
    }
    public static ContentInfo.Builder newContentInfoBuilder( ClipData clip,  int source) {
        ContentInfo.Builder r=new ContentInfo.Builder(clip, source);
        return r;
    }
    public static void setFlags(ContentInfo.Builder builder,  int
    flags) {
        builder.setFlags(flags);
    }
    public static void setLinkUri(ContentInfo.Builder builder, Uri uri) {
        builder.setLinkUri(uri) ;
    }
   public static void setExtras(ContentInfo.Builder builder, Bundle extras) {
      builder.setExtras(extras);
   }
   // 2 means no user confirmation is required for the install session
   public static void setUserActionNotRequired(PackageInstaller.SessionParams params) {
      params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
   }
}
