/*
 * Lists bank entries from a caller-supplied list in a ListView, with a cancel button that closes
 * the dialog. setList replaces the stored reference, and initView builds the adapter from whatever
 * list is held when the view is created, so setList must come first; with no call the list starts
 * empty.
 */
package com.elvavio.jxm.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.BankInfoListAdapter;
import com.elvavio.jxm.model.BankInfo;

import java.util.ArrayList;
import java.util.List;

public class BankInfoDialog extends BaseDialog implements View.OnClickListener {
    private TextView btnCancel;
    private ListView lv;
    private BankInfoListAdapter bankInfoListAdapter;
    /**
     * Starts empty so the adapter still gets a list when setList is never called.
     */
    private List<BankInfo> list = new ArrayList<>();

    public BankInfoDialog() {
    }

    public void setList(List<BankInfo> list) {
        this.list = list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bankinfo, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnCancel = (TextView) view.findViewById(R.id.bank_info_btn_cancel);
        btnCancel.setOnClickListener(this);
        lv = (ListView) view.findViewById(R.id.bank_info_listview);
        // The adapter receives the list held at this moment; a later setList does not change what
        // the adapter shows.
        bankInfoListAdapter = new BankInfoListAdapter(getContext(), list);
        lv.setAdapter(bankInfoListAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bank_info_btn_cancel:
                dismiss();
                break;
        }
    }

}
