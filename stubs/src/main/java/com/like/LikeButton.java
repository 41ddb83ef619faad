// Stand-in for the like-button library's LikeButton used by the theme pages; no registry serves it.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that toggles between "Apply" (grey) and "Applied" (green) on click and tells its
 * OnLikeListener.
 */
public class LikeButton extends Button {

    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
    }

    /** Sets the shown state without calling the listener. */
    public void setLiked(boolean liked) {
        this.liked = liked;
        setText(liked ? "Applied" : "Apply");
        // This stub shows the state only as text and a flat colour, while the library's LikeButton
        // is a layout showing a liked or unliked icon with an animation.
        setBackgroundColor(liked ? 0xFF2E7D32 : 0xFFE0E0E0);
        setTextColor(liked ? 0xFFFFFFFF : 0xFF212121);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
        return super.performClick();
    }
}
