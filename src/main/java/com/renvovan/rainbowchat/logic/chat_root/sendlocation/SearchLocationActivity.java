/*
 * Lets the user type a place keyword, runs an asynchronous AMap POI search on each edit, lists the
 * hits and returns the tapped PoiItem to the caller as an activity result. The text watcher builds
 * a fresh query through doGetAddressListBySearchQuery and stores it in mQuery. The search listener
 * applies a result only when its query equals that stored mQuery, so results from older keystrokes
 * are dropped. When a cached location is available, searches are limited to its city and to a 10
 * km circle around it. showContent switches the screen between the list, a spinning progress image
 * and a no-data hint.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.google.gson.Gson;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.SearchLocationListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places by keyword through the AMap POI search and returns the picked one to the caller.
 */
public class SearchLocationActivity extends DataLoadableActivity {
    private final String TAG = SearchLocationActivity.class.getSimpleName();

    private Button mIvBack;
    private EditText mEtSearch;
    private RecyclerView mRecyclerView;
    private ImageView mProgressView;
    private View mLayoutOfNoData;
    private TextView mHintViewOfNoData;


    private SearchLocationListAdapter mSearchAddressAdapter;
    private List<PoiItem> mList;
    private Animation mProgressViewAnimation;
    private PoiSearch.Query mQuery;
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener;
    private PoiSearch mPoiSearch;
    
    private Gson gson;
    
    /**
     * Last known position, read from preferences in onResume; while it is null, searches run with
     * no city and no bound.
     */
    public AMapLocation location;

    //-------------------------------------------------------------------------- lifecycle
    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read only while location is null, so after one successful parse later
        // resumes skip it. A missing entry or a parse failure leaves location null, and the
        // failure is only logged.
        if (location == null) {
            String locationString = LocationSPUtils.getString(SearchLocationActivity.this, "locationInfo");
            if (!TextUtils.isEmpty(locationString)) {
                try {
                    location = gson.fromJson(locationString, AMapLocation.class);
                } catch (Exception e) {
                    Log.w(TAG, e);
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPoiSearch != null) {
            mPoiSearch = null;
        }
    }
    //-------------------------------------------------------------------------- lifecycle

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.chatting_get_location_search_activity);

        mIvBack = (Button) findViewById(R.id.chatting_location_search_activity_iv_back);
        mEtSearch = (EditText) findViewById(R.id.chatting_location_search_activity_et_search);
        mRecyclerView = (RecyclerView) findViewById(R.id.chatting_location_search_activity_recyclerview);

        mProgressViewAnimation = AnimationUtils.loadAnimation(this, R.anim.widget_loading_big1);
        mProgressView = (ImageView) findViewById(R.id.chatting_location_search_activity_progress_view);
        mLayoutOfNoData = findViewById(R.id.chatting_location_search_activity_nodata_LL);
        mHintViewOfNoData = (TextView) findViewById(R.id.chatting_location_search_activity_nodata_hintView);

        mList = new ArrayList<PoiItem>();
        mSearchAddressAdapter = new SearchLocationListAdapter(this, mList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mSearchAddressAdapter);
        
        // onResume parses the cached location with gson, so gson must be set before the first
        // resume reaches that parse.
        gson = new Gson();

        try {
        	// Focus goes to the search box and the soft keyboard is kept visible, so typing can
        	// start at once; any failure here is only logged.
        	this.mEtSearch.requestFocus();

			// 让软键盘始终显示
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }catch (Exception e){
			Log.w(TAG, e);
		}
    }

    @Override
    protected void initListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.chatting_location_search_activity_iv_back: {
                        finish();
                        break;
                    }
                }
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Clearing mQuery means a search still in flight no longer matches it in the
                    // listener, so a late result cannot refill the emptied list.
                    if (s.length() == 0) {
                        // 显示无消息
                        mQuery = null;
                        mList.clear();
                        mSearchAddressAdapter.setList(mList, "");
                    } else {
                        // With a location, the search is scoped to its city and centred on its
                        // coordinates; without one, an empty city and a null centre give an
                        // unbounded search.
                        if (location != null) {
                        	doGetAddressListBySearchQuery(s.toString(), location.getCity(), new LatLonPoint(location.getLatitude(), location.getLongitude()));
                        } else {
                        	doGetAddressListBySearchQuery(s.toString(), "", null);
                        }
                    }
                }
            }
        });

        mSearchAddressAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter() {
            @Override
            public void onItemClick(int position) {
                // position indexes mList, the same list the adapter shows, so the tapped row maps
                // to the PoiItem returned under the extra key searchInfo with RESULT_OK.
                PoiItem seachInfo = mList.get(position);
                if (seachInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("searchInfo", seachInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // 1000 means the search succeeded
                if(rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult != null && poiResult.getQuery() != null) {
                        // Each keystroke replaces mQuery, so a result for an older keyword fails
                        // this check and is ignored without changing the screen; the progress view
                        // stays up until the current query answers.
                        if (poiResult.getQuery().equals(mQuery)) {
                        	showContent(ContentType.data);
                            // this is an asynchronous query, and for each query, only the last query result is taken
                            if (mList != null) {
                                mList.clear();
                            }
                            List<PoiItem> poiItems = poiResult.getPois();
                            // An empty hit list leaves mList cleared and switches to the no-data
                            // hint, replacing the data state set just above.
                            if(poiItems.size() > 0){
                                mList.addAll(poiItems);
                                if (mSearchAddressAdapter != null) {
                                    // The adapter gets the trimmed text now in the box along with
                                    // the rows, and the list scrolls back to the top for the new
                                    // results.
                                    mSearchAddressAdapter.setList(mList, mEtSearch.getText().toString().trim());
                                    mRecyclerView.smoothScrollToPosition(0);
                                }
                            }else{
                            	showHintContent("没有找到您想要的位置");
                            }
                        }
                    } else {
                    	showHintContent("没有返回正确的结果");
                    }
                }else{
                	showHintContent(LocationUtils.getSearchResponseErrorCodeDesc(rCode));
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        };
    }

    //-------------------------------------------------------------------------- others
    protected void doGetAddressListBySearchQuery(String pSearchContent, String pCurrentCityName, LatLonPoint pCurrentLatLntLongPot) {
    	// new query object
        mQuery = new PoiSearch.Query(pSearchContent, "", pCurrentCityName);
        // Only the first page, holding up to 20 hits, is requested.
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        // A new PoiSearch is built on each call and the shared listener is attached before
        // searching, so every outstanding search reports to the same onPoiSearched.
        mPoiSearch = new PoiSearch(this, mQuery);
        mPoiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        
        // The radius 10 * 1000 is 10,000 metres around the given point.
        if (pCurrentLatLntLongPot != null) {
            // search the current 10 km near the current location
        	mPoiSearch.setBound(new PoiSearch.SearchBound(pCurrentLatLntLongPot, 10 * 1000 /* 10 KM */, true));
        }
        
        // the method of initiating an asynchronous query
        mPoiSearch.searchPOIAsyn();
        // The spinner appears right after the request is sent and stays until a matching result or
        // an error hint replaces it.
        showContent(ContentType.progress);
    }

    private enum ContentType {
        data, noData, progress
    }

    /**
     * The hint text is set first, then the layout holding it is revealed.
     */
    public void showHintContent(String hint) {
    	setNoDataHint(hint);
    	showContent(ContentType.noData);
    }
    
    /**
     * Each state shows exactly one of the list, the progress image and the no-data layout; the
     * animation runs only in the progress state and is cleared in the other two.
     */
    public void showContent(ContentType contentType) {
        switch (contentType) {
            case data: {
            	mRecyclerView.setVisibility(View.VISIBLE);
            	mProgressView.setVisibility(View.GONE);
            	mProgressView.clearAnimation();
            	mLayoutOfNoData.setVisibility(View.GONE);
                break;
            }
            case noData: {
            	mRecyclerView.setVisibility(View.GONE);
            	mProgressView.setVisibility(View.GONE);
                mProgressView.clearAnimation();
                mLayoutOfNoData.setVisibility(View.VISIBLE);
                break;
            }
            case progress: {
            	mRecyclerView.setVisibility(View.GONE);
            	mProgressView.setVisibility(View.VISIBLE);
                mProgressView.startAnimation(mProgressViewAnimation);
                mLayoutOfNoData.setVisibility(View.GONE);
                break;
            }
        }
    }

    public void setNoDataHint(String strHint) {
    	mHintViewOfNoData.setText(strHint);
    }
    
    //--------------------------------------------------------------------------

	@Override
	protected DataFromServer queryData(String... params) {
		// useless in this activity
		return null;
	}

	@Override
	protected void refreshToView(Object result) {
		// useless in this activity
	}
}
