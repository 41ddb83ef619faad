// Stand-in for the like-button library's listener; no registry serves it.
package com.like;

/**
 * Told when the user toggles a LikeButton.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
