/*
 * Runs when the base class's a(View) is invoked for an MBMediaView and picks one of three branches
 * from that view's shared fields. If h_3 is false it first calls o(); then it always shows the
 * sound indicator and progress view before branching. Any Throwable is caught and handed to y.b,
 * so nothing propagates to the caller.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.media.InteractionType;
import com.mbridge.msdk.foundation.tools.y;
import com.mbridge.msdk.widget.a_2;

final class MBMediaViewClickListener extends a_2 {
    final MBMediaView mediaView;

    MBMediaViewClickListener(MBMediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override
    protected final void a(View view) {
        try {
            if (!this.mediaView.h_3) {
                this.mediaView.o();
            }

            this.mediaView.w.showSoundIndicator(true);
            this.mediaView.w.showProgressView(true);
            // Taken only when d is set, h_3 is false and E is null or has no parent; it returns
            // early while the half-loading view is visible or playback has stopped.
            if (this.mediaView.d && !this.mediaView.h_3 && (this.mediaView.E == null || this.mediaView.E.getParent() == null)) {
                if (this.mediaView.w.halfLoadingViewisVisible() || !this.mediaView.w.isPlaying()) {
                    y.b("MBMediaView", "is loading or no playing return;");
                    return;
                }

                this.mediaView.v();
            } else if (this.mediaView.h_3) {
                y.b("MBMediaView", "fullScreenShowUI");
                this.mediaView.u();
            } else {
                // Uses the stored al in preference to the view's context. The CLICK interaction is
                // sent only in this branch, and only when u_2 is non-null.
                if (this.mediaView.al != null) {
                    this.mediaView.a(this.mediaView.al);
                } else {
                    this.mediaView.a(view.getContext());
                }

                if (this.mediaView.u_2 != null) {
                    this.mediaView.u_2.adUserInteraction(InteractionType.CLICK);
                }
            }
        } catch (Throwable e) {
            y.b("MBMediaView", e.getMessage(), e);
        }

    }
}
