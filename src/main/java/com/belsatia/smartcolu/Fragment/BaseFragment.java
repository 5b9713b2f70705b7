/*
 * Base for the screens placed in the main activity's frame: onCreateView inflates the subclass
 * layout into mainView, keeps the hosting MainActivity, and only then calls initData, so
 * subclasses can find views in mainView and use mActivity there.
 */
package com.belsatia.smartcolu.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belsatia.smartcolu.MainActivity;
import com.belsatia.smartcolu.R;

public abstract class BaseFragment extends Fragment {

    protected View mainView;
    protected MainActivity mActivity;

    protected abstract int getLayout();

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(getLayout(), container, false);
        // Throws ClassCastException if the fragment is ever hosted by another activity.
        mActivity = (MainActivity)getActivity();
        initData(savedInstanceState);
        return mainView;
    }

    public MainActivity getMainActivity() {
        return mActivity;
    }

    // 타이틀 이미지 변경.
    protected void setTitle(int drawable) {
        ((ImageView)mActivity.findViewById(R.id.ivtitle)).setImageResource(drawable);
    }
}
