// Stand-in for an outside support add-on (not served): the pager owner that its pages register with.
package android.support.v4.interfaces;

public interface IFragmentSwipableContainer {
    /** A container that holds nothing, for pages created without one. */
    IFragmentSwipableContainer NULL = new IFragmentSwipableContainer() {
        @Override
        public void registerFragment(int position, IFragmentSwipable fragment) {
        }

        @Override
        public IFragmentSwipable getCurrentFragment() {
            return null;
        }

        @Override
        public void toggleMode() {
        }

        @Override
        public void toggleMode(boolean isUpdateInfoBar) {
        }

        @Override
        public Object getContent(int position) {
            return null;
        }

        @Override
        public boolean isFromCamera() {
            return false;
        }
    };

    void registerFragment(int position, IFragmentSwipable fragment);

    IFragmentSwipable getCurrentFragment();

    void toggleMode();

    void toggleMode(boolean isUpdateInfoBar);

    Object getContent(int position);

    boolean isFromCamera();
}
