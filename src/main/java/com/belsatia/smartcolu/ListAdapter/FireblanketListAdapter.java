/*
 * Binds a list of blanket monitoring items to rows that hold a number, an editable place field and
 * an OK icon, and turns taps and edits into changes on the items and on the owning fragment's
 * selection. Every interaction goes through viewEventProcess, which does nothing unless the
 * fragment's mTodayStr equals mDataStr, so only that day's list can be changed. Each row's
 * ViewHolder carries the bound item's mNum, and the code treats mNum minus one as the item's index
 * in mItemList, so items must be numbered from 1 in list order.
 */
package com.belsatia.smartcolu.ListAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatia.smartcolu.Common.BaseUtils;
import com.belsatia.smartcolu.Custom.MyEditText;
import com.belsatia.smartcolu.DataStruct.sFireblanketMonitorItem;
import com.belsatia.smartcolu.Fragment.FireblanketFragment;
import com.belsatia.smartcolu.R;

import java.util.List;

public class FireblanketListAdapter extends BaseAdapter {

    /**
     * Held by reference, so place and status edits made here change the caller's item objects
     * directly.
     */
    List<sFireblanketMonitorItem> mItemList;
    FireblanketFragment mFragment;

    public class ViewHolder {
        TextView mTvNum;
        MyEditText mEtPlace;
        ImageView mIvOk;

        /**
         * Set to the bound item's mNum on each bind, not to the adapter position; handlers read it
         * later to find their item.
         */
        int mPosition;
    }

    /**
     * Event kinds passed to viewEventProcess by the row, OK icon and place field listeners.
     */
    public final int ITEMVIEW_EVENT = 1;
    public final int OKVIEW_EVENT  = 2;
    public final int PLACEVIEW_EVENT = 3;

    public FireblanketListAdapter(){
        super();
    }

    public FireblanketListAdapter(List<sFireblanketMonitorItem> itemlist, FireblanketFragment fragment){
        this.mItemList = itemlist;
        this.mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context _context = parent.getContext();
        ViewHolder _holder;
        // Listeners are attached only when a row is inflated and capture its holder; because every
        // bind rewrites holder.mPosition, a recycled row's handlers act on whichever item it
        // currently shows.
        if (convertView == null) {
            _holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.fireblanketitem, parent, false);
            _holder.mTvNum = convertView.findViewById(R.id.tvnum);
            _holder.mEtPlace = convertView.findViewById(R.id.etplace);
            _holder.mIvOk = convertView.findViewById(R.id.ivok);
            convertView.setTag(_holder);

            final ViewHolder holder = _holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEventProcess(ITEMVIEW_EVENT, holder);
                }
            });

            _holder.mIvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewEventProcess(OKVIEW_EVENT, holder);
                }
            });

            // Back press and the IME Done action both commit the typed place through
            // PLACEVIEW_EVENT.
            _holder.mEtPlace.setOnBackPressListener(new MyEditText.OnBackPressListener() {
                @Override
                public void onBackPress() {
                    viewEventProcess(PLACEVIEW_EVENT, holder);
                }
            });

            _holder.mEtPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        viewEventProcess(PLACEVIEW_EVENT, holder);
                    }
                    // Returning false lets the editor's default Done handling run as well.
                    return false;
                }
            });

            _holder.mEtPlace.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On the current day, the list is disabled while the place field has focus and
                    // re-enabled when focus leaves; other days skip this and the keyboard call.
                    if(!mFragment.mTodayStr.equals(mFragment.mDataStr)) return;
                    mFragment.setListViewEnabled(!hasFocus);
                    BaseUtils.keyboardUp(mFragment.getMainActivity());
                }
            });

        }else{
            _holder = (ViewHolder)convertView.getTag();
        }

        sFireblanketMonitorItem _item = mItemList.get(position);
        _holder.mTvNum.setText(String.valueOf(_item.mNum));
        _holder.mEtPlace.setText(_item.mPlace);
        // The field is set both ways because a recycled row keeps its previous enabled state.
        if(!mFragment.mTodayStr.equals(mFragment.mDataStr)){
            _holder.mEtPlace.setEnabled(false);
        }else{
            _holder.mEtPlace.setEnabled(true);
        }
        setOkCheckIv(_holder, _item);
        _holder.mPosition = _item.mNum;

        // The selected row is matched by mNum, the same value the click handlers store in
        // mListviewSelectPosition.
        if(mFragment.mListviewSelectPosition == _item.mNum) convertView.setBackgroundColor(Color.GRAY);
        else convertView.setBackgroundColor(Color.TRANSPARENT);

        return convertView;
    }

    /**
     * Any status other than the exact OK resource string shows the check drawable.
     */
    void setOkCheckIv(ViewHolder holder, sFireblanketMonitorItem item){
        if(item.mOkStatus.equals(mFragment.getString(R.string.xml_ok))){
            holder.mIvOk.setBackgroundResource(R.drawable.fireblanket_ok);
        }else{
            holder.mIvOk.setBackgroundResource(R.drawable.fireblanket_check);
        }
    }

    /**
     * Past-day data ignores every event. Row and OK taps are also dropped while mListViewEnabled
     * is false, but place commits are not.
     */
    public void viewEventProcess(int kind, ViewHolder holder){
        if(!mFragment.mTodayStr.equals(mFragment.mDataStr)) return;
        switch(kind){
            case ITEMVIEW_EVENT:
                    if(!mFragment.mListViewEnabled) return;
                    mFragment.mListviewSelectPosition = holder.mPosition;
                    mFragment.listViewRefresh();
                break;
            case OKVIEW_EVENT:
                if(!mFragment.mListViewEnabled) return;
                // mNum is 1-based, so item 3 is read from index 2. A tap only moves an OK item to
                // the normalcy string; any other status is left unchanged before the icon is
                // redrawn.
                sFireblanketMonitorItem _item = mItemList.get(holder.mPosition - 1);
                String _str = _item.mOkStatus;
                if(_str.equals(mFragment.getString(R.string.xml_ok))){
                    _item.mOkStatus = mFragment.getString(R.string.fireblanketfragment_normalcy);
                }

                setOkCheckIv(holder, _item);
                mFragment.mListviewSelectPosition = holder.mPosition;
                mFragment.listViewRefresh();
                break;
            case PLACEVIEW_EVENT:
                    int _size = mItemList.size();
                    int _position = holder.mPosition - 1;
                    // The bounds check skips the write when mNum does not map into the list, e.g.
                    // mNum 0 gives index -1; focus is still cleared and the keyboard lowered
                    // either way.
                    if((_position >= 0) && (_position < _size)) mItemList.get(_position).mPlace = holder.mEtPlace.getText().toString();
                    holder.mEtPlace.clearFocus();
                    BaseUtils.keyboardDown(mFragment.getMainActivity(), holder.mEtPlace);
                break;
        }
    }
}
