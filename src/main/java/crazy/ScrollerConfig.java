/*
 * Holds one of two unrelated configurations in the same untyped fields, and the constructor used
 * fixes which one through kind. The four-argument constructor (kind 0) stores an authority,
 * package, query and a list of certificate lists, and builds a dash-joined identifier. Only kind 0
 * is formatted by toString. The ViewGroup constructor (kind 1) stores a target view and two
 * drawables, which install casts back and passes to rebiat.RecyclerFastScroller.
 */
package crazy;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.nh.aex.R;

import java.util.List;

public final class ScrollerConfig {
    public final Object providerAuthority;
    public Object providerPackage;
    public final Object query;
    public final Object certificates;
    /**
     * 0 for the instance built from strings and digests, 1 for the one built from a view.
     */
    public final int kind;
    public Object hashCache;

    public ScrollerConfig(final String endpoint, final String defaultPackage, final String version, final List digests) {
        super();
        this.kind = 0;
        if (endpoint == null) {
            throw new NullPointerException();
        } else {
            this.providerAuthority = endpoint;
            if (defaultPackage == null) {
                throw new NullPointerException();
            } else {
                this.providerPackage = defaultPackage;
                this.query = version;
                if (digests == null) {
                    throw new NullPointerException();
                } else {
                    this.certificates = digests;
                    // With endpoint "a", package "b" and version "c" this is "a-b-c". Version is
                    // not null-checked, so a null version yields "a-b-null".
                    this.hashCache = endpoint + '-' + defaultPackage + '-' + version;
                }
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                StringBuilder builder = new StringBuilder("FontRequest {mProviderAuthority: ").append(this.providerAuthority).append(", mProviderPackage: ").append(this.providerPackage).append(", mQuery: ").append(this.query).append(", mCertificates:");
                int index = 0;
                // Each element must itself be a List of byte[]; any other element type throws
                // ClassCastException here or at the byte[] cast below.
                List certificates = (List) this.certificates;
                while (index < certificates.size()) {
                    // Each inner list prints as [ "x" "y" ], one quoted Base64 string per byte
                    // array, encoded with flag 0 (Base64.DEFAULT).
                    builder.append(" [");
                    List list = (List) certificates.get(index);
                    int cert = 0;
                    while (cert < list.size()) {
                        builder.append(" \"");
                        builder.append(Base64.encodeToString(((byte[]) list.get(cert)), 0));
                        builder.append("\"");
                        cert = cert + 1;
                    }
                    builder.append(" ]");
                    index = index + 1;
                }
                builder.append("}");
                builder.append("mCertificatesArray: ").append(0);
                return builder.toString();
        }
        // Kind 1 falls through to Object's default class-and-hash form.
        return super.toString();
    }

    public void install() {
        // Works only for kind 1: in kind 0 providerAuthority holds a String, and this cast throws
        // ClassCastException.
        ViewGroup view = (ViewGroup) this.providerAuthority;
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            // The view constructor never assigns providerPackage, so padding is null here unless
            // the public field was set afterwards.
            Rect padding = (Rect) this.providerPackage;
            Drawable track = (Drawable) this.query;
            Drawable thumb = (Drawable) this.hashCache;
            // Only a RecyclerView gets a scroller, and this method does not keep the created
            // object.
            new rebiat.RecyclerFastScroller(recyclerView, padding, track, thumb);
            return;
        }
        if (view instanceof NestedScrollView) {
            // NestedScrollView, ScrollView and WebView each get a message naming the type to use
            // instead. Every other ViewGroup reaches the generic message at the end.
            throw new UnsupportedOperationException(new StringBuilder().append("Please use ").append("FastScrollNestedScrollView").append(" instead of NestedScrollView").append("for fast scroll").toString());
        }
        if (view instanceof ScrollView) {
            throw new UnsupportedOperationException(new StringBuilder().append("Please use ").append("FastScrollScrollView").append(" instead of ScrollView").append("for fast scroll").toString());
        }
        if (view instanceof WebView) {
            throw new UnsupportedOperationException(new StringBuilder().append("Please use ").append("FastScrollWebView").append(" instead of WebView").append("for fast scroll").toString());
        }
        // Uses the runtime simple class name, e.g. "LinearLayout is not supported for fast
        // scroll".
        throw new UnsupportedOperationException(new StringBuilder().append(view.getClass().getSimpleName()).append(" is not supported for fast scroll").toString());
    }

    public ScrollerConfig(final ViewGroup view) {
        super();
        this.kind = 1;
        this.providerAuthority = view;
        Context context = view.getContext();
        // The track is built with colorControlNormal and the thumb with colorControlActivated,
        // both using the view's context.
        this.query = rebiat.DrawableUtils.createDrawable(R.drawable.afs_track, R.attr.colorControlNormal, context);
        this.hashCache = rebiat.DrawableUtils.createDrawable(R.drawable.afs_thumb, R.attr.colorControlActivated, context);
        this.certificates = null;
    }
}
