/*
 * Lets the user pick a place to send in a chat. It gets the device position, or a fixed fallback
 * when permission or a fix is missing, centres the map on it and lists it first. When the manifest
 * holds a map SDK key, it then adds the geocoded name and up to 20 nearby places. mList is shared
 * with the adapter, and each async search callback checks that entry 0 still holds the queried
 * point before changing the list, so results for an older location are dropped. Picking a row, or
 * a place returned by the search screen, moves the map. Send returns a LocationMeta under
 * "selected_location", with a screenshot file name when the map had finished loading.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetMyselfLocationWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.SearchLocationListAdapter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationSPUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.permission.PermissionManager;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 选择要发送的位置：定位到我的位置（定位不到时用默认位置），列出该位置及其附近的地点（地图SDK的搜索，
 * 仅在AndroidManifest.xml中配置了地图SDK的key时进行），也可搜索地点（{@link SearchLocationActivity}）；
 * 选中一个后点“发送”，把它作为"selected_location"（{@link LocationMeta}）返回给聊天界面。
 * 地图已加载时一并保存、上传地图截图作为位置的预览图。
 */
public class GetLocationActivity extends DataLoadableActivity
{
	private final static String TAG = GetLocationActivity.class.getSimpleName();

	/** 请求码：搜索地点 */
	private final static int REQUEST_CODE_SEARCH_LOCATION = 1;
	/** 定位不到时使用的默认位置（纬度、经度：北京天安门） */
	private final static double DEFAULT_LATITUDE = 39.908692, DEFAULT_LONGITUDE = 116.397477;
	/** 附近地点的搜索半径（米） */
	private final static int NEARBY_SEARCH_RADIUS = 1000;
	/** 附近地点的搜索类别 */
	private final static String NEARBY_SEARCH_TYPES = "商务住宅|餐饮服务|购物服务|生活服务|科教文化服务|地名地址信息";
	/** 地图缩放等级 */
	private final static float ZOOM = 16;
	/** AndroidManifest.xml中地图SDK的key的meta-data名 */
	private final static String AMAP_API_KEY_META_DATA = "com.amap.api.v2.apikey";

	/**
	 * Map view whose lifecycle calls are forwarded from this activity's onCreate, onResume,
	 * onPause, onSaveInstanceState and onDestroy.
	 */
	private MapView mMapView;
	private AMap mAMap;
	/** 地图是否已加载完成（完成后才能截图作为预览图） */
	private boolean mapLoaded = false;
	private Button btnSend;
	private ImageView mIvBackMySelfLocation;
	private RecyclerView mRecyclerView;
	private SearchLocationListAdapter mListAdapter;

	/** 位置列表：第1项为定位到（或搜索到）的位置，其后为附近的地点 */
	private List<PoiItem> mList = new ArrayList<PoiItem>();
	/** 选中的位置在列表中的索引 */
	private int selectedPosition = 0;
	/**
	 * Created in initViews in one-shot mode, so it stops listening after its first fix; its
	 * callbacks feed showLocation.
	 */
	private GetMyselfLocationWrapper getMyselfLocationWrapper;
	/**
	 * Used only to store the shown location as JSON in showLocation.
	 */
	private Gson gson = new Gson();

	//-----------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The grant path starts positioning and the denial path falls back to the default
		// location.
		initPermission();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The map view needs the activity's resume and pause to start and stop its own rendering.
		mMapView.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the location listener before the map is torn down, so a fix arriving later
		// cannot reach showLocation.
		getMyselfLocationWrapper.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		this.customeTitleBarResId = R.id.chatting_get_location_activity_titleBar;
		setContentView(R.layout.chatting_get_location_activity);
		this.setTitle($$(R.string.general_location_desc));

		btnSend = getCustomeTitleBar().getRightGeneralButton();
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setText(R.string.get_location_send);

		mMapView = (MapView)findViewById(R.id.chatting_get_location_activity_map);
		mIvBackMySelfLocation = (ImageView)findViewById(R.id.chatting_get_location_activity_iv_back_myself_location);
		mRecyclerView = (RecyclerView)findViewById(R.id.chatting_get_location_activity_recyclerview);
		// The adapter keeps a reference to mList itself, so later in-place edits here only need
		// notifyDataSetChanged to appear.
		mListAdapter = new SearchLocationListAdapter(this, mList);
		mListAdapter.setSelectedPosition(selectedPosition);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mListAdapter);

		// true selects one-shot positioning: after the first position the wrapper removes its
		// updates, so the map is not re-centred while the user browses.
		getMyselfLocationWrapper = new GetMyselfLocationWrapper(this, true)
		{
			@Override
			protected void whenLocationSucess()
			{
				showLocation(getCurrentLocation());
			}

			@Override
			protected void showHint(String hint)
			{
				// Called when there is no provider or no permission; if a location is already
				// listed it is kept as is.
				WidgetUtils.showToast(GetLocationActivity.this, hint, WidgetUtils.ToastType.WARN);
				// 定位不到：先用默认位置
				if(mList.isEmpty())
					showDefaultLocation();
			}
		};

		// MapView.onCreate must run before getMap so the map object exists, and it restores the
		// view from the saved state.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();
		// The built-in zoom and my-location buttons are off because this screen has its own
		// back-to-my-location button; only the scale bar is shown.
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		mAMap.setMyLocationEnabled(false);

		// Turns off the base class's automatic load on create; queryData and refreshToView below
		// are empty.
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners()
	{
		mAMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener()
		{
			@Override
			public void onMapLoaded()
			{
				// doSend requests a screenshot only once this flag is set; before that, Send
				// returns no preview image.
				mapLoaded = true;
			}
		});

		mListAdapter.setOnItemClickLisenter(new LocationOnItemClickLisenter()
		{
			@Override
			public void onItemClick(int position)
			{
				// The adapter reports holder.getAdapterPosition(), an index into mList.
				selectPosition(position);
			}
		});

		findViewById(R.id.chatting_get_location_activity_searchView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The chosen PoiItem comes back in onActivityResult under
				// LocationUtils.SEARCH_INFO.
				startActivityForResult(new Intent(GetLocationActivity.this, SearchLocationActivity.class), REQUEST_CODE_SEARCH_LOCATION);
			}
		});

		mIvBackMySelfLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 回到我的位置（还没有时重新定位）
				if(getMyselfLocationWrapper.getCurrentLocation() != null)
					showLocation(getMyselfLocationWrapper.getCurrentLocation());
				else
					getMyselfLocationWrapper.startLocation();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doSend();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 搜索到的地点放在列表最前面并选中之
		if(requestCode == REQUEST_CODE_SEARCH_LOCATION && resultCode == RESULT_OK && data != null)
		{
			PoiItem searchInfo = data.getParcelableExtra(LocationUtils.SEARCH_INFO);
			if(searchInfo != null)
			{
				// Inserting at 0 shifts the located point and nearby places down by one, and
				// selectPosition(0) then selects the new entry. Pending regeocode or nearby
				// results for the old point are discarded, since entry 0 no longer matches that
				// point.
				mList.add(0, searchInfo);
				mListAdapter.notifyDataSetChanged();
				selectPosition(0);
			}
		}
	}

	//-----------------------------------------------------------------------------------

	/**
	 * 请求定位权限，有权限时开始定位，否则用默认位置。
	 */
	private void initPermission()
	{
		PermissionManager.requestPermission_LOCATION(this, new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// The wrapper first reports a cached last-known position if there is one;
				// otherwise it waits for a fresh fix.
				getMyselfLocationWrapper.startLocation();
			}
		}, new Observer()
		{
			@Override
			public void update(Observable observable, Object deniedPermissions)
			{
				// deniedPermissions fills the second placeholder, after the app name.
				String hintText = MessageFormat.format($$(R.string.rb_permission_setting_content), ToolKits.getAppName(GetLocationActivity.this), deniedPermissions);
				WidgetUtils.showToast(GetLocationActivity.this, hintText, WidgetUtils.ToastType.WARN);
				showDefaultLocation();
			}
		});
	}

	private void showDefaultLocation()
	{
		// Builds a location object carrying only the fallback coordinates, so it goes through the
		// same showLocation path as a real fix.
		AMapLocation l = new AMapLocation("default");
		l.setLatitude(DEFAULT_LATITUDE);
		l.setLongitude(DEFAULT_LONGITUDE);
		showLocation(l);
	}

	/**
	 * 显示一个定位到的位置：作为列表的第1项（选中），再查找它的地址和附近的地点。
	 */
	private void showLocation(AMapLocation location)
	{
		// 保存起来：搜索地点时以此位置所在城市和附近为范围（地图SDK的定位对象不一定能转成JSON，不能时不保存）
		try
		{
			LocationSPUtils.putString(this, LocationUtils.LOCATION_INFO, gson.toJson(location));
		}
		catch (Exception e)
		{
			Log.w(TAG, e);
		}

		// Entry 0 is rebuilt from the location, replacing any earlier nearby or searched entries.
		// selectPosition(0) runs after setList because it reads mList.get(0) to move the camera.
		mList.clear();
		mList.add(LocationUtils.changeToPoiItem(location));
		mListAdapter.setList(mList, "");
		selectPosition(0);

		// 地图SDK的搜索服务须配置key才能使用
		if(ToolKits.getApplicationMetaData(this, AMAP_API_KEY_META_DATA) != null)
		{
			// Both searches get the same point object, and their callbacks compare entry 0 against
			// it to tell whether a newer location has replaced this one.
			LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
			regeocode(point);
			searchNearby(point, location.getCity());
		}
	}

	/**
	 * 选中列表中的一项，地图移到该位置。
	 */
	private void selectPosition(int position)
	{
		// doSend reads selectedPosition, so it must stay a valid index into mList; callers pass
		// either 0 or an adapter position.
		selectedPosition = position;
		mListAdapter.setSelectedPosition(position);
		LatLonPoint p = mList.get(position).getLatLonPoint();
		// Each selection re-centres the map at zoom 16 without animation, which also sets the area
		// a later screenshot captures.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(p.getLatitude(), p.getLongitude()), ZOOM));
	}

	/**
	 * 逆地址解析：得到位置的名称和地址后替换列表的第1项。
	 */
	private void regeocode(final LatLonPoint point)
	{
		// A new GeocodeSearch is made per call, and its callback captures the point it was asked
		// about.
		GeocodeSearch geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
		{
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode)
			{
				// 列表第1项已不是这个位置（又重新定位或搜索过）时不再替换
				if(rCode == AMapException.CODE_AMAP_SUCCESS && result != null && !mList.isEmpty() && mList.get(0).getLatLonPoint().equals(point))
				{
					// If LocationUtils.changeToPoiItem gives null, entry 0 stays the raw location
					// entry.
					GetLocationPOIEntity poi = LocationUtils.changeToPoiItem(result);
					if(poi != null)
					{
						mList.set(0, poi);
						mListAdapter.notifyDataSetChanged();
					}
				}
				else
					Log.w(TAG, "【选择位置】逆地址解析失败，" + LocationUtils.getSearchResponseErrorCodeDesc(rCode));
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode)
			{
			}
		});
		// Asynchronous reverse geocoding of the point, with 200 as the query radius and the SDK's
		// own coordinate type; the answer arrives in onRegeocodeSearched.
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(point, 200, GeocodeSearch.AMAP));
	}

	/**
	 * 搜索位置附近的地点，加到列表的后面。
	 */
	private void searchNearby(final LatLonPoint point, String city)
	{
		// An empty keyword with a type list searches by category alone, limited to the location's
		// city.
		PoiSearch.Query query = new PoiSearch.Query("", NEARBY_SEARCH_TYPES, city);
		// Only the first page of 20 results is requested; later pages are never fetched.
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch = new PoiSearch(this, query);
		// Limits the search to 1000 m around the point; the third argument, true, asks for results
		// sorted by distance.
		poiSearch.setBound(new PoiSearch.SearchBound(point, NEARBY_SEARCH_RADIUS, true));
		poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener()
		{
			@Override
			public void onPoiSearched(PoiResult poiResult, int rCode)
			{
				if(rCode == AMapException.CODE_AMAP_SUCCESS && poiResult != null && !mList.isEmpty() && mList.get(0).getLatLonPoint().equals(point))
				{
					// Nearby places go after entry 0, and after any geocoded replacement of it, so
					// selectedPosition stays valid.
					mList.addAll(poiResult.getPois());
					mListAdapter.notifyDataSetChanged();
				}
				else
					Log.w(TAG, "【选择位置】附近地点搜索失败，" + LocationUtils.getSearchResponseErrorCodeDesc(rCode));
			}

			@Override
			public void onPoiItemSearched(PoiItem poiItem, int rCode)
			{
			}
		});
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 发送选中的位置：地图已加载时先截图作为预览图（保存并上传），然后返回给聊天界面。
	 */
	private void doSend()
	{
		// The list is empty until a location has been shown, so Send shows a prompt instead.
		if(mList.isEmpty())
		{
			WidgetUtils.showWithDialog(this, $$(R.string.general_prompt), $$(R.string.get_location_is_null));
			return;
		}

		// The item is captured now, so the one sent is the row selected when Send was tapped, even
		// though the screenshot arrives later.
		final PoiItem selected = mList.get(selectedPosition);
		if(mapLoaded)
		{
			mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener()
			{
				@Override
				public void onMapScreenShot(Bitmap bitmap)
				{
				}

				@Override
				public void onMapScreenShot(Bitmap bitmap, int status)
				{
					// saveMapScreenShot returns an Object array whose element 0 is a Boolean
					// success flag and element 1 the saved File; both casts depend on that shape.
					String fileName = LocationUtils.generateLocationPreviewFileName();
					Object[] saved = LocationUtils.saveMapScreenShot(bitmap, status, selected.getTitle(), fileName);
					if((Boolean)saved[0])
					{
						// The upload runs in the background and the activity finishes straight
						// away, so the returned file name may name an image that is still
						// uploading.
						new LocationUtils.LocationPreviewUploaderAsync(GetLocationActivity.this).execute(((File)saved[1]).getAbsolutePath(), fileName);
						finishWithLocation(selected, fileName);
					}
					else
						finishWithLocation(selected, null);
				}
			});
		}
		else
		{
			// Without a loaded map no screenshot is tried, and the location is sent with a null
			// preview name.
			finishWithLocation(selected, null);
		}
	}

	/**
	 * 把选中的位置返回给聊天界面。
	 *
	 * @param previewImgFileName 预览图的文件名，没有预览图时为null
	 */
	private void finishWithLocation(PoiItem poi, String previewImgFileName)
	{
		// Entries built from the device location or from geocoding carry their display address in
		// contentForShow; search and nearby results use the SDK snippet.
		String content = (poi instanceof GetLocationPOIEntity) ? ((GetLocationPOIEntity)poi).getContentForShow() : poi.getSnippet();
		// LocationMeta takes longitude before latitude.
		LocationMeta lm = new LocationMeta(poi.getTitle(), content
				, poi.getLatLonPoint().getLongitude(), poi.getLatLonPoint().getLatitude(), previewImgFileName);
		Intent result = new Intent();
		result.putExtra("selected_location", lm);
		setResult(RESULT_OK, result);
		finish();
	}

	//-----------------------------------------------------------------------------------

	@Override
	protected DataFromServer queryData(String... params)
	{
		// This screen loads no server data.
		return null;
	}

	@Override
	protected void refreshToView(Object result)
	{
	}
}
