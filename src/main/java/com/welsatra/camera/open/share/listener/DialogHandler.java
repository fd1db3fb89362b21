package com.welsatra.camera.open.share.listener;

/**
 * 共有時にUI操作を行う為の処理です.<br />
 * イメージやGif動画の製作時にダイアログ操作を行う為のリスナーです。<br>
 */
public interface DialogHandler {

    /**
     * 動的な文字列を含む処理用のステータス表示を変更します。<br />
     * @param text1 ダイアログに表示したいテキスト.
     * @param icon 表示したいアイコン.
     * @param hasProgress プログレスバーを表示します.
     * @param resourceId アニメーションしたい時はリソースIDを指定.
     */
    public void changeStatusChangeDialog(String text1,
                                         int icon,
                                         boolean hasProgress,
                                         int resourceId);

    /**
     * 静的な文字列を含む処理用のステータス表示を変更します。<br />
     * @param resourceId StringのリソースId.
     * @param icon 表示したいアイコン.
     * @param hasProgressBar プログレスバーを表示します.
     * @param iconResourceId アニメーションしたい時はリソースIDを指定.
     */
    public void changeStatusChangeDialog(int resourceId,
                                         int icon,
                                         boolean hasProgressBar,
                                         int iconResourceId);

    /**
     * 動的な文字列を含む処理用のダイアログを表示します。<br />
     * @param text 表示したいテキスト.
     * @param icon 表示したいアイコン.
     * @param hasProgress プログレスバーを表示します.
     * @param resourceId アニメーションしたい時はリソースIDを指定.
     *
     */
    public void showStatusChangeDialog(String text,
                                       int icon,
                                       boolean hasProgress,
                                       int resourceId);

    /**
     * 静的な文字列を含む処理用のダイアログを表示します。<br />
     * @param resourceId StringのリソースId.
     * @param icon 表示したいアイコン.
     * @param hasProgressBar プログレスバーを表示します.
     * @param iconResourceId アニメーションしたい時はリソースIDを指定.
     */
    public void showStatusChangeDialog(int resourceId,
                                       int icon,
                                       boolean hasProgressBar,
                                       int iconResourceId);

    /**
     * Unlike the other overloads, this one takes cancel and button flags plus a duration instead
     * of a progress flag and an animation resource ID.
     */
    public void showStatusChangeDialog(String text,
                                       int iconResourceId,
                                       boolean cancelable,
                                       boolean buttonFlag,
                                       int duration);

    /**
     * ステータス表示を解除します。<br />
     * @param resourceId
     */
    public void dismissStatusChangeDialog(final int resourceId);

    /**
     * リリース処理。<br />
     */
    public void releaseStatusChangeDialog();

    /**
     * ステータス表示を解除します。<br />
     */
    public void dismissStatusChangeDialog();


}
