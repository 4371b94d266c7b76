/*
 * Gives fragments a shared initView hook, the attached Context in mContext, and helpers that show
 * and hide a progress bar.
 */
package com.elvavio.jxm.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

public abstract class BaseFragment extends Fragment{
    protected Context mContext;

    protected ProgressBar mProgressBar;

    protected abstract void initView(View root);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Does nothing unless a subclass has assigned mProgressBar; dismissProgress below works the
     * same way.
     */
    protected void showProgress(){
        if (mProgressBar != null){
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissProgress(){
        if (mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
