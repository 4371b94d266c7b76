/*
 * Lets the user pick a province and then one of its cities on two linked wheels, and hands the
 * pick back as a map of four strings. The province JSON given to setProvinceJsonStr is parsed when
 * the view is built, so it must be set before the dialog is shown. Each wheel change reruns
 * updateCities or updateAreas, which keep the four mCurrent fields in step with the wheels.
 * Confirm copies those fields into the map for the listener, which must be set by then because it
 * is called without a check.
 */
package com.elvavio.jxm.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvavio.jxm.R;
import com.elvavio.jxm.model.City;
import com.elvavio.jxm.model.Province;
import com.elvavio.jxm.view.widget.OnWheelChangedListener;
import com.elvavio.jxm.view.widget.WheelView;
import com.elvavio.jxm.view.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProvinceDialog extends BaseDialog implements
        View.OnClickListener, OnWheelChangedListener {

	private TextView btnConfirm;
    private TextView btnCancel;

    private WheelView wvProvince;
    private WheelView wvCity;

    /**
     * Starts empty, so a parse that throws leaves it empty; it becomes null when Gson returns
     * null, which the null checks below handle.
     */
    private List<Province> mProvinceDatas = new ArrayList<>();
    /**
     * Keyed by province name and filled from mProvinceDatas in initDatas. Provinces that share a
     * name keep only the last one's cities, and every city lookup goes through this map, not
     * through the list.
     */
    private Map<String, List<City>> mCitisDatasMap = new HashMap<>();

    private String mCurrentProviceName;
    private String mCurrentProviceCode;
    private String mCurrentCityName;
    private String mCurrentCityCode;
    
    private String provinceJsonStr = "";
    
    public interface CallBackListener {
		 void rebackInfo(HashMap<String, String> map);
	}
    
    private CallBackListener callBackListener;
	public void setCallBackListener(
			CallBackListener callBackListener) {
		this.callBackListener = callBackListener;
	}
    
    public void setProvinceJsonStr(String jsonStr) {
    	this.provinceJsonStr = jsonStr;
    }

    @Nullable
    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.dialog_province, container, false);
    	initView(view);
    	return view;
    }

    private void initView(View view) {
    	btnConfirm = (TextView) view.findViewById(R.id.province_btn_confirm);
        btnCancel = (TextView) view.findViewById(R.id.province_btn_cancel);
        wvProvince = (WheelView) view.findViewById(R.id.province_wv_province);
        wvCity = (WheelView) view.findViewById(R.id.province_wv_city);
        
        // Parsing has to happen before the names are read below, and initView is its only caller.
        initDatas(provinceJsonStr);
        
        String[] mProvinceNames = null;
        if (mProvinceDatas != null) {
        	mProvinceNames = new String[mProvinceDatas.size()];
            for (int i = 0; i < mProvinceDatas.size(); i++) {
    			mProvinceNames[i] = mProvinceDatas.get(i).getProvName();
    		}
        } else {
			mProvinceNames = new String[]{""};
		}
        
        wvProvince.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mProvinceNames));
        wvProvince.addChangingListener(this);
        wvCity.addChangingListener(this);

        wvProvince.setVisibleItems(5);
        wvCity.setVisibleItems(5);

        // Fills the city wheel for the province at the wheel's starting item and sets all four
        // current fields, so a confirm without any scrolling still reports a selection.
        updateCities();
        updateAreas();
        
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    
 // 将json数据解析成Json对象集合
 	private void initDatas(String mJsonStr) {
 		try {
 			Gson gson = new Gson();
 			// If fromJson throws, the list keeps its previous value. A null result makes the loop
 			// below throw. In both cases the catch only prints the trace.
 			mProvinceDatas = gson.fromJson(mJsonStr, new TypeToken<List<Province>>(){}.getType());
 			
 			for (Province province : mProvinceDatas) {
 				String provinceName = province.getProvName();
				mCitisDatasMap.put(provinceName, province.getCities());
			}
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		
 	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province_btn_confirm:
			HashMap<String , String> info = new HashMap<>();
			info.put("proName", mCurrentProviceName);
			info.put("proCode", mCurrentProviceCode);
			info.put("cityName", mCurrentCityName);
			info.put("cityCode", mCurrentCityCode);
			// The values are the ones last stored by updateCities and updateAreas, not read from
			// the wheels here, so they are blank strings when a wheel had no real entry.
			callBackListener.rebackInfo(info);
			dismiss();
			break;
		case R.id.province_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only the two wheels register this listener, so any wheel that is not the province wheel
		// is the city wheel.
		if (wheel == wvProvince) {
            updateCities();
        } else {
            updateAreas();
        }
		
	}

	/**
     * 更新城市
     */
    private void updateCities() {
        // With a null or empty province list the wheel holds initView's single blank entry, and
        // the province is reported as blank too.
        int pCurrent = wvProvince.getCurrentItem();
        if (mProvinceDatas == null || pCurrent >= mProvinceDatas.size()) {
        	mCurrentProviceName = "";
        	mCurrentProviceCode = "";
        } else {
        	// Example: scrolling the province wheel to item 2 takes the name and code from the
        	// third parsed province, looks up its cities by that name, and shows them with the
        	// city wheel reset to item 0.
        	mCurrentProviceName = mProvinceDatas.get(pCurrent).getProvName();
        	mCurrentProviceCode = mProvinceDatas.get(pCurrent).getProvCode();
        }
        List<City> cities = mCitisDatasMap.get(mCurrentProviceName);
        
        String[] citysName = null;
        if (cities == null) {
        	citysName = new String[]{""};
		} else {
			citysName = new String[cities.size()];
			for (int i = 0; i < cities.size(); i++) {
				citysName[i] = cities.get(i).getCityName();
			}
		}
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), citysName));
        // Resetting to item 0 stops the old city index from pointing past the new, possibly
        // shorter list before updateAreas reads it.
        wvCity.setCurrentItem(0);
        updateAreas();
    }
    
    private void updateAreas() {
    	int cCurrent = wvCity.getCurrentItem();
       // The index comes from the city wheel, so it is only valid for the list that updateCities
       // put into the adapter; a province without cities has the blank entry, reported as blank.
       List<City> cities = mCitisDatasMap.get(mCurrentProviceName);
       if (cities == null || cCurrent >= cities.size()) {
    	   mCurrentCityName = "";
    	   mCurrentCityCode = "";
       } else {
    	   mCurrentCityName = cities.get(cCurrent).getCityName();
    	   mCurrentCityCode = cities.get(cCurrent).getCityId();
       }
    }
    
}
