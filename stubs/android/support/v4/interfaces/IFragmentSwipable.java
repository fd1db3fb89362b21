// Stand-in for an outside support add-on (not served): a pager page that says whether it takes a swipe itself.
package android.support.v4.interfaces;

public interface IFragmentSwipable {
    enum Type {
        PHOTO, VIDEO
    }

    Type getType();

    int getPosition();

    /** Called when the page leaves the screen. */
    void onHidden();

    /** True while the page still has content to pan towards its left side, so it keeps a rightward drag. */
    boolean canSwipeLeft();

    /** True while the page still has content to pan towards its right side, so it keeps a leftward drag. */
    boolean canSwipeRight();

    boolean canSwipeUp();

    /** Called when the pager's enter animation has finished. */
    void onAnimationEnd();

    /** The bitmap that the page shows now, or null. */
    android.graphics.Bitmap getBitmapFromImageView();
}
