/*
 * Read-only list adapter that shows each monitored item's number, place and a status icon,
 * choosing the icon by comparing mOkStatus with status strings from the activity's resources. Rows
 * are inflated once and reused through a ViewHolder stored in the view's tag.
 */
package com.belsatia.smartcolu.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsatia.smartcolu.DataStruct.sFireblanketMonitorItem;
import com.belsatia.smartcolu.MainActivity;
import com.belsatia.smartcolu.R;

import java.util.List;

public class SensormonitorListAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView mTvNum;
        TextView mTvPlace;
        ImageView mIvStatus;
    }

    MainActivity mActivity;
    List<sFireblanketMonitorItem> mItemList;

    public SensormonitorListAdapter(){
        super();
    }

    public SensormonitorListAdapter(List<sFireblanketMonitorItem> itemlist, MainActivity activity){
        this.mItemList = itemlist;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Context _context = parent.getContext();
        ViewHolder _holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder saved as the tag; otherwise the saved holder is read back.
        if (convertView == null) {
            _holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sensormonitoritem, parent, false);
            _holder.mTvNum = convertView.findViewById(R.id.tvnum);
            _holder.mTvPlace = convertView.findViewById(R.id.tvplace);
            _holder.mIvStatus = convertView.findViewById(R.id.ivstatus);
            convertView.setTag(_holder);
        }else{
            _holder = (ViewHolder)convertView.getTag();
        }

        sFireblanketMonitorItem _item = mItemList.get(i);
        _holder.mTvNum.setText(String.valueOf(_item.mNum));
        _holder.mTvPlace.setText(_item.mPlace);

        // Checks run in the order abnormal, fire, battery; any other value, including an
        // unrecognised one, shows the normal icon. The background is set on every bind so a
        // recycled row never keeps the previous item's icon.
        if(_item.mOkStatus.equals(mActivity.getString(R.string.xml_status_abnormal))){
            _holder.mIvStatus.setBackgroundResource(R.drawable.sensormonitor_icon_abnormal);
        }else if(_item.mOkStatus.equals(mActivity.getString(R.string.xml_status_fire))){
            _holder.mIvStatus.setBackgroundResource(R.drawable.sensormonitor_icon_fire);
        }else if(_item.mOkStatus.equals(mActivity.getString(R.string.xml_status_battery))){
            _holder.mIvStatus.setBackgroundResource(R.drawable.sensormonitor_icon_battery);
        }else{
            _holder.mIvStatus.setBackgroundResource(R.drawable.sensormonitor_icon_normalcy);
        }

        return convertView;
    }
}
