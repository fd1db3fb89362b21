/*
 * Shows every app ShareAppLoader returns for image sharing in one multiple-choice list, with the
 * selected apps first and checked and the others after them. OK, the title bar's right button,
 * saves the checked apps in list order, notifies ShareAppLoader's observers and finishes with
 * RESULT_OK. Leaving any other way saves nothing.
 */
package com.welsatra.camera.open.share.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.activity.BaseActivity;
import com.welsatra.camera.open.share.NstateKeys;
import com.welsatra.camera.open.share.helper.ShareAppLoader;
import com.welsatra.camera.open.share.helper.TitleHelper;
import com.welsatra.camera.open.share.model.AppInfo;
import com.welsatra.camera.open.share.model.ShareType;
import com.welsatra.common.android.utils.nstat.NStatHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Share settings: the apps that can take an image, with the ones shown in the share row checked.
 * OK stores the checked apps, in list order, as the share row and tells ShareAppLoader's
 * observers so open share screens rebuild their row.
 */
public class ShareSendToEditActivity extends BaseActivity {

    /**
     * apps holds the rows in the same order as the adapter's labels, so one list position indexes
     * both.
     */
    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_send_to_edit);
        TitleHelper.setTitleBar(this, R.string.linecam_share_setting, 0, R.drawable.gnb_btn_06ok_skin_flat);

        ShareAppLoader.ShareApps shareApps = ShareAppLoader.instance().load(ShareType.IMAGE);
        // Selected apps go first, so the first selectedList.size() positions are exactly the ones
        // to check. For example, with 2 selected apps and 3 others, positions 0 and 1 are checked
        // and positions 2 to 4 are not.
        apps.addAll(shareApps.selectedList);
        apps.addAll(shareApps.deselectedList);
        List<String> labels = new ArrayList<String>();
        for (AppInfo each : apps) {
            labels.add(each.label);
        }

        listView = (ListView) findViewById(R.id.listView);
        // Multiple choice mode makes the ListView keep a checked state per position, and onClickOk
        // reads it back.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < shareApps.selectedList.size(); i++) {
            listView.setItemChecked(i, true);
        }

        findViewById(R.id.title_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickOk();
            }
        });
    }

    private void onClickOk() {
        NStatHelper.sendEvent(NstateKeys.GROUP_KEY_SHR_MNU, NstateKeys.OK);
        List<AppInfo> selected = new ArrayList<AppInfo>();
        // A position that was never checked reads as false from the array.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Positions are walked in order, so previously selected apps keep their order and stay
        // ahead of newly checked ones.
        for (int i = 0; i < apps.size(); i++) {
            if (checked.get(i)) {
                selected.add(apps.get(i));
            }
        }
        ShareAppLoader.instance().saveSelectedList(selected);
        // The list is saved before observers are notified, so an observer that reloads sees the
        // new row.
        ShareAppLoader.instance().notifyObserversWithChanged();
        setResult(RESULT_OK);
        finish();
    }
}
