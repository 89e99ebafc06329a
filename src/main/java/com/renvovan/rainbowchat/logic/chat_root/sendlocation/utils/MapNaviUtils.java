/*
 * Checks by package name whether each of three map apps is installed, and opens one of them for
 * driving route planning through its URI scheme. Each open method puts the coordinates in as plain
 * decimal text, encodes the place names (null becomes empty) and adds this app's package name as
 * the source. It then fires an ACTION_VIEW intent pinned to that app. The nested popup offers the
 * three choices plus cancel.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.selsatec.android.widget.ChoiceItemPopWindow;
import com.renvovan.rainbowchat.R;

/**
 * 调用手机上安装的第三方地图应用（高德、腾讯、百度）进行路线导航。
 * <p>
 * 坐标均为高德地图使用的GCJ-02坐标。未安装对应的地图应用时，打开导航会抛出
 * {@link android.content.ActivityNotFoundException}。
 */
public class MapNaviUtils
{
	/** 高德地图的包名 */
	private final static String PACKAGE_GAODE = "com.autonavi.minimap";
	/** 腾讯地图的包名 */
	private final static String PACKAGE_TENCENT = "com.tencent.map";
	/** 百度地图的包名 */
	private final static String PACKAGE_BAIDU = "com.baidu.BaiduMap";

	public static boolean isGdMapInstalled(Activity activity)
	{
		return isInstalled(activity, PACKAGE_GAODE);
	}

	public static boolean isTencentMapInstalled(Activity activity)
	{
		return isInstalled(activity, PACKAGE_TENCENT);
	}

	public static boolean isBaiduMapInstalled(Activity activity)
	{
		return isInstalled(activity, PACKAGE_BAIDU);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
	 * to false.
	 */
	private static boolean isInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * 打开高德地图进行驾车路线规划。
	 */
	public static void openGaoDeNavi(Activity activity, double slat, double slon, String sname
			, double dlat, double dlon, String dname)
	{
		// Coordinates go in unencoded through double's string form, so 31.2 stays "31.2"; only the
		// names and the package name are encoded.
		String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(activity.getPackageName())
				+ "&slat=" + slat + "&slon=" + slon + "&sname=" + Uri.encode(nameOf(sname))
				+ "&dlat=" + dlat + "&dlon=" + dlon + "&dname=" + Uri.encode(nameOf(dname))
				+ "&dev=0&t=0";
		openMapApp(activity, PACKAGE_GAODE, uri);
	}

	/**
	 * 打开腾讯地图进行驾车路线规划。
	 */
	public static void openTencentMap(Activity activity, double slat, double slon, String sname
			, double dlat, double dlon, String dname)
	{
		// Each endpoint is a "lat,lon" pair in fromcoord or tocoord, latitude first.
		String uri = "qqmap://map/routeplan?type=drive"
				+ "&from=" + Uri.encode(nameOf(sname)) + "&fromcoord=" + slat + "," + slon
				+ "&to=" + Uri.encode(nameOf(dname)) + "&tocoord=" + dlat + "," + dlon
				+ "&referer=" + Uri.encode(activity.getPackageName());
		openMapApp(activity, PACKAGE_TENCENT, uri);
	}

	/**
	 * 打开百度地图进行驾车路线规划（坐标以gcj02类型传入）。
	 */
	public static void openBaiDuNavi(Activity activity, double slat, double slon, String sname
			, double dlat, double dlon, String dname)
	{
		// Point and name are joined into one value that is encoded as a whole. With slat 31.2,
		// slon 121.5 and a null name, the origin value is "latlng:31.2,121.5|name:" in
		// percent-encoded form.
		String uri = "baidumap://map/direction?origin=" + Uri.encode("latlng:" + slat + "," + slon + "|name:" + nameOf(sname))
				+ "&destination=" + Uri.encode("latlng:" + dlat + "," + dlon + "|name:" + nameOf(dname))
				+ "&coord_type=gcj02&mode=driving&src=" + Uri.encode(activity.getPackageName());
		openMapApp(activity, PACKAGE_BAIDU, uri);
	}

	private static String nameOf(String name)
	{
		// Keeps the text "null" out of the URIs.
		return name != null ? name : "";
	}

	private static void openMapApp(Activity activity, String packageName, String uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// setPackage pins the intent to that one app, so no chooser appears and no other app
		// handles it.
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}

	/**
	 * 选择用哪个第三方地图导航的菜单（底部弹出）。
	 */
	public static class ThridpartMapNavigationChoicePopWindow extends ChoiceItemPopWindow
	{
		public ThridpartMapNavigationChoicePopWindow(Activity context, View.OnClickListener itemsOnClick)
		{
			super(context, itemsOnClick, R.layout.chatting_location_goto_3rdnavi_dialog, R.id.chatting_location_goto_3rdnavi_dialog_pop_layout);
		}

		@Override
		protected void initContentViewComponents(View contentView)
		{
			// The three map buttons share the caller's listener, which must tell them apart by
			// view id; cancel gets its own listener from the base class.
			contentView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_gaode).setOnClickListener(mItemsOnClick);
			contentView.findViewById(R.id.chatting_location_goto_3rdnavi_choice_dialog_btn_tencent).setOnClickListener(mItemsOnClick);
			contentView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_pick_baidu).setOnClickListener(mItemsOnClick);
			contentView.findViewById(R.id.chatting_location_goto_3rdnavi_dialog_btn_cancel).setOnClickListener(createCancelClickListener());
		}
	}
}
