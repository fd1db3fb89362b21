/*
 * Hosts the history management screen for the type passed through newInstance. It builds a
 * HistoryModel, shows it in a four-column grid, and lets the user toggle items, select or clear
 * all, and delete the selection after a confirmation dialog. Every user action changes the model
 * first and then calls updateUI, which refreshes the buttons and rebinds the whole grid. Deletion
 * runs through MyStampHelper asynchronously, and isRunning stays true from the start of a delete
 * until onSaveCompleted reloads the model.
 */
package com.welsatra.camera.open.edit.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.fragment.EditFragment;
import com.welsatra.camera.open.common.listener.RecyclerItemClickListener;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.edit.helper.MyStampHelper;
import com.welsatra.camera.open.edit.model.HistoryType;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.camera.open.resource.model.font.TextHistory;
import com.welsatra.common.android.utils.widget.CustomAlertDialog;

import java.util.List;

public class HistoryManagerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener, MyStampHelper.OnMyStampSaveCompletedListener {
    private static final String KEY_HISTORY_TYPE = "KEY_HISTROY_TYPE";

    private View deleteButton;
    private HistoryManageAdapater adapater;
    private HistoryModel model;
    private TextView selectAll;

    /**
     * True while an asynchronous delete is in flight; other code reads it through isRunning().
     */
    private boolean isRunning;

    public HistoryManagerFragment() {
    }

    /**
     * The type travels in the arguments bundle so onCreateView can read it back, including after
     * the framework recreates the fragment.
     */
    public static HistoryManagerFragment newInstance(final HistoryType type) {
        HistoryManagerFragment fg = new HistoryManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HISTORY_TYPE, type);
        fg.setArguments(bundle);
        return fg;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // The generic argument must match what HistoryModel.refresh loads: TextHistory items for
        // MYSTAMP_TEXT and HistoryDaoItem for every other type. executeDelete relies on the same
        // split.
        HistoryType historyType = (HistoryType) getArguments().getSerializable(KEY_HISTORY_TYPE);
        if (historyType == HistoryType.MYSTAMP_TEXT) {
            model = new HistoryModel<TextHistory>(historyType);
        } else {
            model = new HistoryModel<HistoryDao.HistoryDaoItem>(historyType);
        }
        View view = inflater.inflate(R.layout.history_fragment, container, false);

        adapater = new HistoryManageAdapater(model);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.downloaded_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapater);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, this));

        deleteButton = view.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(v -> delete());
        selectAll = (TextView) view.findViewById(R.id.select_all_tv);
        selectAll.setOnClickListener(v -> selectAll());

        View closeButton = view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(v -> close());

        ResType.IMAGE.apply(StyleGuide.FG04_02, Option.DEEPCOPY, deleteButton);
        ResType.IMAGE.apply(StyleGuide.SIMPLE_ALPHA, Option.DEEPCOPY, closeButton);
        ResType.TEXT.apply(StyleGuide.SIMPLE_ALPHA, selectAll);
        isRunning = false;
        updateUI();
        return view;
    }

    @Override
    public void onItemClick(final View view, final int position) {
        model.toggle(position);
        updateUI();
    }

    @Override
    public void onItemLongClick(final View view, final int position) {

    }

    public boolean isRunning() {
        return isRunning;
    }

    private void close() {
        // Expects the edit fragment to be registered under this tag, and hands closing over to it
        // rather than removing this fragment here.
        EditFragment editFragment = (EditFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_EDIT");
        editFragment.onBackPressedHistory();
    }

    private void delete() {
        new CustomAlertDialog.Builder(getActivity())
                .contentText(R.string.sticker_alert_message)
                .positiveText(R.string.delete_section)
                .positiveListener((dialog, which) -> executeDelete())
                .negativeText(R.string.alert_common_cancel)
                .show();
    }

    /**
     * Picks the helper that matches the element type chosen in onCreateView, and passes this
     * fragment as the completion listener.
     */
    private void executeDelete() {
        isRunning = true;
        if (model.getType() == HistoryType.MYSTAMP_TEXT) {
            List<TextHistory> selectedList = model.getSelectedList();
            MyStampHelper.deleteTextHistoryAsync(getActivity(), selectedList, this);
        } else {
            List<HistoryDao.HistoryDaoItem> selectedList = model.getSelectedList();
            MyStampHelper.deleteHistoryAsync(getActivity(), selectedList, this);
        }
    }

    private void selectAll() {
        model.selectAll();
        updateUI();
    }

    /**
     * Delete is enabled only when something is selected. Select-all is disabled on an empty list,
     * and its label reads deselect only when every item is selected.
     */
    private void updateUI() {
        deleteButton.setEnabled(model.selected());
        selectAll.setText(model.isAllSelected() ? R.string.sticker_deselect_all : R.string.sticker_select_all);
        selectAll.setEnabled(model.hasList());
        adapater.notifyDataSetChanged();
    }

    @Override
    public void onSaveCompleted(final boolean isCompleted) {
        model.refresh();
        updateUI();
        isRunning = false;
    }
}
