/*
 * Builds the fire blanket check list from the device entries already parsed into
 * ResponseDataParsing.mFireServerInfo and shows it in the layout's list view. initData records
 * today's date, turns every device of every server into one numbered row, and hands the rows plus
 * this fragment to FireblanketListAdapter. listViewRefresh depends on the adapter that initData
 * creates, so it must not be called before initData.
 */
package com.belsatia.smartcolu.Fragment;

import android.os.Bundle;
import android.widget.ListView;

import com.belsatia.smartcolu.DataStruct.sDevicesensorInfo;
import com.belsatia.smartcolu.DataStruct.sFireServerInfo;
import com.belsatia.smartcolu.DataStruct.sFireblanketMonitorItem;
import com.belsatia.smartcolu.ListAdapter.FireblanketListAdapter;
import com.belsatia.smartcolu.Network.ResponseDataParsing;
import com.belsatia.smartcolu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fire blanket check list: one row per device already read into
 * ResponseDataParsing.mFireServerInfo, numbered from 1 across the servers.
 */
public class FireblanketFragment extends BaseFragment {
    String TAG = "FireblanketFragment";

    ListView mListView;
    List<sFireblanketMonitorItem> mListViewItem;
    FireblanketListAdapter mListAdapter;
    // The rows shown are today's, so they can be edited.
    public String mTodayStr;
    /**
     * Starts out equal to mTodayStr when the list is built.
     */
    public String mDataStr;
    public boolean mListViewEnabled = true;
    public int mListviewSelectPosition = 0;

    @Override
    protected int getLayout() {
        return R.layout.fireblanketfragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Locale.US keeps the eight yyyyMMdd digits in ASCII whatever the device language is.
        mTodayStr = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        mDataStr = mTodayStr;

        mListViewItem = new ArrayList<>();
        // One counter spans all servers, so two servers with 3 and 2 devices give rows numbered 1
        // to 5 rather than 1 to 3 and then 1 to 2.
        int _count = 1;
        for (int i = 0 ; i < ResponseDataParsing.mFireServerInfo.size() ; i++) {
            sFireServerInfo _info = ResponseDataParsing.mFireServerInfo.get(i);
            for (int k = 0 ; k < _info.mDevicesensorinfo.size() ; k++) {
                sDevicesensorInfo _dinfo = _info.mDevicesensorinfo.get(k);
                sFireblanketMonitorItem _item = new sFireblanketMonitorItem(getMainActivity());
                _item.mNum = _count;
                _item.mPlace = _dinfo.name;
                mListViewItem.add(_item);
                _count++;
            }
        }

        mListView = mainView.findViewById(R.id.listview);
        mListAdapter = new FireblanketListAdapter(mListViewItem, this);
        mListView.setAdapter(mListAdapter);
    }

    /**
     * Only stores the flag; nothing is redrawn until listViewRefresh is called.
     */
    public void setListViewEnabled(boolean enabled) {
        mListViewEnabled = enabled;
    }

    public void listViewRefresh() {
        mListAdapter.notifyDataSetChanged();
    }
}
