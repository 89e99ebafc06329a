/*
 * Shows a location carried by a chat message on an AMap map, with a pin and camera on the
 * destination, its title and address in text views, and a menu that passes the trip to a
 * third-party map app. initDataFromIntent supplies the destination, and initViews builds the map
 * and a GetMyselfLocationWrapper. onCreate then asks for location permission and draws the
 * destination. The user's own fix is requested only after permission is granted, and it is read
 * back as the route origin when a navigation app is picked. The zoom field is shared: each
 * finished camera move records it and each recentre reuses it.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetMyselfLocationWrapper;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.MapNaviUtils;
import com.renvovan.rainbowchat.permission.PermissionManager;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 查看消息中包含的地址信息.
 * */
public class ViewLocationActivity extends DataLoadableActivity {
	private final String TAG = SearchLocationActivity.class.getSimpleName();

	/**地图本身*/
	private MapView mMapView;
	/**高德地图*/
	private AMap mAMap;
	/**GetMyselfLocationWrapper实例，提供地图定位功能*/
	private GetMyselfLocationWrapper getMyselfLocationWrapper;
	/**缩放地图等级*/
	private float zoom;

	/**地图当前标题*/
	private TextView mIv_destLocationTitle;
	/**地图当前内容*/
	private TextView mIv_destLocationContent;

	/**返回目的地位置*/
	private ImageView mIvBackMySelfLocation;
	/**标记物的实例*/
	private Marker mDestinationLocationMarker;

	/**地图导航按钮*/
	private Button btnSeeMore;
	/**地图导航按钮*/
	private ImageView mIv_gotoNavi;
	
	/**第三方地图导航菜单弹出窗口*/
	private MapNaviUtils.ThridpartMapNavigationChoicePopWindow menuWindowFor3rdNavi = null;
	
	/** 从Intent中获取到的用于显示地图的地址位置数据 */
	private LocationMeta destLocationMetaFromIntent;
	
	//-----------------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initDatas reads destLocationMetaFromIntent, the text views and mAMap, and the grant
		// callback uses getMyselfLocationWrapper, so all of these must already be set when
		// super.onCreate returns.
		super.onCreate(savedInstanceState);

		// 初始化RainbowChat权限管理器对地图权限进行处理
		initPermission();
		// 初始化相关数据
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so resume, pause, state saving and
		// destroy are all forwarded to it.
		mMapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Location updates are stopped before the map view and the wrapper are torn down.
		getMyselfLocationWrapper.stopLocation();
		mMapView.onDestroy();
		getMyselfLocationWrapper.onDestroy();
	}

	@Override
	protected void initDataFromIntent() {
		// The parsed intent data is a list; its first element is taken as the destination and cast
		// to LocationMeta.
		destLocationMetaFromIntent = (LocationMeta)IntentFactory.parseViewLocationActivityIntent(this.getIntent()).get(0);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		this.customeTitleBarResId = R.id.chatting_view_location_activity_titleBar;
		setContentView(R.layout.chatting_view_location_activity);
		this.setTitle("位置信息");
		
		/** 标题栏右侧按钮 */
		this.btnSeeMore = getCustomeTitleBar().getRightGeneralButton();
		btnSeeMore.setVisibility(View.VISIBLE);
		btnSeeMore.setText("");
		btnSeeMore.setBackgroundResource(R.drawable.common_title_btn_more);

		/**地图本身*/
		this.mMapView = (MapView)findViewById(R.id.chatting_view_location_activity_map);

		/**地图当前标题*/
		this.mIv_destLocationTitle = (TextView)findViewById(R.id.chatting_view_location_activity_tv_title);
		/**地图当前内容*/
		this.mIv_destLocationContent = (TextView)findViewById(R.id.chatting_view_location_activity_tv_message);
		/**返回目的地位置按钮*/
		this.mIvBackMySelfLocation = (ImageView)findViewById(R.id.chatting_view_location_activity_iv_back_myself_location);
		/**地图导航按钮*/
		this.mIv_gotoNavi = (ImageView)findViewById(R.id.chatting_view_location_activity_ivNavigationTo);

		// The wrapper only logs here: a successful fix is written to the log, and hints go to the
		// debug log rather than the screen.
		getMyselfLocationWrapper = new GetMyselfLocationWrapper(this, false) {
			@Override
			protected void whenLocationSucess() {
				doWhenMyselfLocationSucess(false);
			}
			
			@Override
			protected void showHint(String pHint) {
				Log.d(TAG, "【查看位置】" + pHint);
			}
		};
		
		/**缩放地图等级*/
		zoom = 14;

		// The MapView must receive onCreate with the saved state before getMap is called and the
		// map is configured.
		mMapView.onCreate(savedInstanceState);
		mAMap = mMapView.getMap();

		// setup the map
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		mAMap.getUiSettings().setScaleControlsEnabled(true);
		// turn off the my-location layer
		mAMap.setMyLocationEnabled(false);
	}
	
	@Override
	protected void initListeners() {
		this.mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				// finished moving map
				if (cameraPosition != null) {
					mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_black);
					zoom = cameraPosition.zoom;
				}
			}
		});

		this.mIvBackMySelfLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Red marks a recentre in progress; without destination data the icon turns red
				// but the camera does not move.
				mIvBackMySelfLocation.setImageResource(R.drawable.chatting_location_gps_red);
				if(destLocationMetaFromIntent != null)
					moveMapCamera(destLocationMetaFromIntent.getLatitude(), destLocationMetaFromIntent.getLongitude());
			}
		});

		View.OnClickListener gotoNaviButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show3rdNavigationMap();
			}
		};
		this.btnSeeMore.setOnClickListener(gotoNaviButtonClickListener);
		this.mIv_gotoNavi.setOnClickListener(gotoNaviButtonClickListener);
	}
	
	//-----------------------------------------------------------------------------------

	/**
	 * 针对RainbowChat的权限机制，执行地图功能相关处理。
	 *
	 * */
	private void initPermission() {
		// The first observer starts locating once permission is granted; the second handles a
		// refusal.
		PermissionManager.requestPermission_LOCATION(this, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				//权限开启，开始定位
				getMyselfLocationWrapper.startLocation();
			}
		}, new Observer() {
			@Override
			public void update(Observable observable, Object deniedPermissions) {
				//权限关闭
				List dps = (List)deniedPermissions;
				String hintText = MessageFormat.format($$(R.string.rb_permission_setting_content), ToolKits.getAppName(ViewLocationActivity.this), dps);
				Log.w(TAG, "【查看位置】"+hintText);
				WidgetUtils.showToast(ViewLocationActivity.this, hintText, WidgetUtils.ToastType.WARN);
			}
		});
	}

	/**
	 * 初始化需要使用到的数据
	 *
	 * */
	private void initDatas() {
		// Without destination data nothing is drawn and the text views keep their layout values.
		// An empty title falls back to the general location string, and an empty address is built
		// from the coordinates. For example, longitude 116.4 and latitude 39.9 give 经度:116.4
		// 纬度:39.9.
		if(this.destLocationMetaFromIntent != null) {
			// 目标地点的经度数据
			double dest_longitude = destLocationMetaFromIntent.getLongitude();
			// 目标地点的纬度数据
			double dest_latitude = destLocationMetaFromIntent.getLatitude();

			// 方便处理，如果标题为空，则使用“位置”作为标题
			String destTitle = CommonUtils.isStringEmpty(destLocationMetaFromIntent.getLocationTitle(), true)
					? $$(R.string.general_location_desc)
					: destLocationMetaFromIntent.getLocationTitle();
			// 方便处理，如果标题为地址为空，则使用“经纬度”地址
			String destContent = CommonUtils.isStringEmpty(destLocationMetaFromIntent.getLocationContent(), true)
					? ("经度" + ":" + dest_longitude + " " + "纬度" + ":" + dest_latitude)
					: destLocationMetaFromIntent.getLocationContent();

			// 显示地点标题在页面上
			mIv_destLocationTitle.setText(destTitle);
			// 显示地点内容在页面上
			mIv_destLocationContent.setText(destContent);
			// 在地图上绘制地点图标
			refleshDestinationLocationMark(dest_latitude, dest_longitude);
		}
	}

	/**
	 * 在定位完成具体我的位置后执行的操作。
	 *
	 * */
	private void doWhenMyselfLocationSucess(boolean setMyselfLocationAsMapCenter) {
		// The fix is only logged here; getCurrentLocation is read again when a navigation app is
		// picked.
		AMapLocation amap = getMyselfLocationWrapper.getCurrentLocation();
		Log.i(TAG, "【查看位置】已成功定位到我的位置："+amap);
	}
	
	// 将地图移动到指定点上
	private void moveMapCamera(double latitude, double longitude) {
		// Animates to the point at the stored zoom, so the user's last zoom level is kept; nothing
		// happens while mAMap is null.
		if (mAMap != null) {
			mAMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(
							new LatLng(latitude, longitude),
							zoom));
		}
	}

	// 更新目的地的图钉（图标项）
	private void refleshDestinationLocationMark(double latitude, double longitude) {
		// The marker is created once and then moved, so repeated calls never stack pins. Anchor
		// (0.5, 1) places the bottom centre of the pin image on the point, and z-index 999 draws
		// it above overlays with a lower index.
		if (mDestinationLocationMarker == null) {
			mDestinationLocationMarker = mAMap.addMarker(new MarkerOptions()
					.position(new LatLng(latitude, longitude))
					.anchor(0.5f, 1f)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.chatting_location_current_pin_icon)))
					.draggable(true)
					.zIndex(999)
			);
		}
		// This also runs right after creation, where it sets the same position again; the camera
		// then follows the pin.
		mDestinationLocationMarker.setPosition(new LatLng(latitude, longitude));

		moveMapCamera(latitude, longitude);
	}
	
	/**
	 * 显示手机上安装的其它第三方地图进行目的地导航的菜单.
	 * */
	private void show3rdNavigationMap() {
		// The popup and its listener are built on first use and reused on later calls.
		if(menuWindowFor3rdNavi == null) {
			View.OnClickListener routePlanListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 隐藏弹出窗口菜单
					menuWindowFor3rdNavi.dismiss();
					
					try {
						double latitude= 0;
						double longitude = 0;
						String title = null;
						
						// Before a fix arrives the origin stays at 0, 0 with a null title, and
						// without intent data the destination likewise stays at 0, 0; the chosen
						// app receives these values as they are.
						AMapLocation currentAMapLocation = getMyselfLocationWrapper.getCurrentLocation();
						GetLocationPOIEntity currentGetLocationPOIEntity = LocationUtils.changeToPoiItem(currentAMapLocation);
						
						if(currentAMapLocation != null) {
							latitude = currentAMapLocation.getLatitude();
							longitude = currentAMapLocation.getLongitude();
							
							if(currentGetLocationPOIEntity != null)
								title = currentGetLocationPOIEntity.getTitle();
						}

						double dest_latitude = 0;
						double dest_longitude = 0;
						String destTitle = null;

						if(destLocationMetaFromIntent != null) {
							dest_latitude = destLocationMetaFromIntent.getLatitude();
							dest_longitude = destLocationMetaFromIntent.getLongitude();
							destTitle = destLocationMetaFromIntent.getLocationTitle();
						}
						
						Log.d(TAG, "【查看位置】正在调用导航，from：[经"+longitude+", 纬"+latitude+"]，"
								+"to："+"[经"+dest_longitude+",纬"+dest_latitude+"]");
						
						int id = v.getId();
						// The clicked button id picks the app; any other id does nothing beyond
						// the dismiss and the log.
						switch (id) {
							case R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode: {
								Log.d(TAG, "【查看位置】正在进入高德地图进行导航，高德地图已安装？"+MapNaviUtils.isGdMapInstalled(ViewLocationActivity.this));
								MapNaviUtils.openGaoDeNavi(ViewLocationActivity.this, latitude, longitude, title, dest_latitude, dest_longitude, destTitle);
								break;
							}
							case R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent: {
								Log.d(TAG, "【查看位置】正在进入腾讯地图进行导航，腾讯地图已安装？"+MapNaviUtils.isTencentMapInstalled(ViewLocationActivity.this));
								MapNaviUtils.openTencentMap(ViewLocationActivity.this, latitude, longitude, title, dest_latitude, dest_longitude, destTitle);
								break;
							}
							case R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu: {
								Log.d(TAG, "【查看位置】正在进入百度地图进行导航，百度地图已安装？"+MapNaviUtils.isBaiduMapInstalled(ViewLocationActivity.this));
								MapNaviUtils.openBaiDuNavi(ViewLocationActivity.this, latitude, longitude, title, dest_latitude, dest_longitude, destTitle);
								break;
							}
						}						
					} catch (Exception e) {
						// A failure while reading coordinates or launching an app is logged and
						// reported in a prompt dialog.
						Log.w(TAG, e);
						// 调用转入第三方地图失败
						WidgetUtils.showWithDialog(ViewLocationActivity.this
								, $$(R.string.general_prompt)
								, $$(R.string.get_location_goto_3rd_fail));
					}
					
				}
			};
			
			// Built with the listener above; after this block the window is shown at the bottom
			// centre, anchored to the window holding mIv_gotoNavi.
			menuWindowFor3rdNavi = new MapNaviUtils.ThridpartMapNavigationChoicePopWindow(ViewLocationActivity.this, routePlanListener);
		}

		// 显示窗口
		menuWindowFor3rdNavi.showAtLocation(mIv_gotoNavi
				, Gravity.CENTER|Gravity.BOTTOM, 0, 0);
	}

	//-----------------------------------------------------------------------------------
	
	@Override
	protected DataFromServer queryData(String... params) {
		return null;
	}

	@Override
	protected void refreshToView(Object result) {

	}
}
