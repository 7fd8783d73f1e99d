/*
 * Radio entry of the local library; its detail pane is the shared grid detail fragment.
 */
package cn.zenrevik.ui.mine;

public class LocalRadioFragment extends LocalBaseFragment {
    public Class getDetailFragment() {
        return LocalGridDetailFragment.class;
    }
}
