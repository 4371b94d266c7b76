/*
 * Shows a bottom dialog listing cards parsed from a JSON string and reports the user's choice over
 * the default EventBus. Each showDialog call builds a new Dialog and stores it in a static field.
 * The close and new-card buttons, the list click handler and dismiss() all read that field, so
 * they act on the most recently shown dialog. Picking a card posts CARD_INFO carrying that Card,
 * the new-card button posts GO_BANK, and each of these closes the dialog.
 */
package com.elvavio.jxm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.R;
import com.elvavio.jxm.adapter.SelectCardAdapter;
import com.elvavio.jxm.model.Card;
import com.elvavio.jxm.model.EventType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class ShareCards {

    private static Dialog dialog;
    private static ShareCards instance;

    private ShareCards() {
    }

    /**
     * The instance holds no state of its own; dismiss() is the only instance method.
     */
    public static ShareCards getInstance() {
        if (instance == null) {
            instance = new ShareCards();
        }
        return instance;
    }

    public static void showDialog(Activity context, String value, String id) {

        View view = context.getLayoutInflater().inflate(R.layout.pop_card, null);
        initPopCard(view);
        dialog = new Dialog(context, R.style.TransparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 设置显示动画
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.Main_Menu_AnimStyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        // 满屏
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);

        Gson gson = new Gson();
        Type type = new TypeToken<List<Card>>() {
        }.getType();
        // value must be a JSON array of Card objects; id is handed to the adapter together with
        // the parsed list.
        List<Card> list = gson.fromJson(value, type);

        ListView lvCards = (ListView) view.findViewById(R.id.select_lv);
        final SelectCardAdapter adapter = new SelectCardAdapter(context, list, id);
        lvCards.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {
                Card card = (Card) adapterView.getItemAtPosition(position);
                EventBus.getDefault().post(EventType.CARD_INFO.setObject(card));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The click handlers read the static dialog field at click time, so they act on the dialog
     * assigned after this call returns.
     */
    private static void initPopCard(View view) {
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.new_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                EventBus.getDefault().post(EventType.GO_BANK);
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
