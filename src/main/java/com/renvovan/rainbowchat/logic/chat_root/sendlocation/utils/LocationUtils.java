/*
 * Builds and handles location-sharing data for chat on top of the AMap SDK: URLs for map preview
 * images from the app's own server or from the AMap static-map service, a local directory and
 * random file name for a preview snapshot, saving a map bitmap there, and uploading it in the
 * background. It also turns AMap error codes into readable text and converts AMap location, POI
 * and reverse-geocode results into GetLocationPOIEntity. The uploader and
 * getPreviewImageDownloadURL both identify an image by user_uid plus file_name, so one generated
 * name links the local file, the upload and the later download.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 位置相关的工具方法（基于高德地图SDK）.
 */
public class LocationUtils {
	/**
	 * TAG.
	 */
	private final static String TAG = "LocationUtils";

	/**
	 * 键值对1-value.
	 */
	public final static String LOCATION_INFO = "locationInfo";
	/**
	 * 键值对2-value.
	 */
	public final static String SEARCH_INFO = "searchInfo";

	/**
	 * 返回以 rainbowchat 业务服务端http协议方式返回的定位截图预览图的url地址.
	 *
	 * @param previewImgFileName 将要获得截图url地址的文件名
	 * @param isNeedDump         是否需要输出此请求的线程处理栈的信息
	 * @return 有效的截图http资源下载服务端地址，否则返回null
	 */
	public static String getPreviewImageDownloadURL(Context applicationContext, String previewImgFileName, boolean isNeedDump) {
		// Returns null when no local user is available. Otherwise the query carries the same
		// user_uid and file_name fields the uploader sends, and need_dump is "1" or "0".
		RosterElementEntity u = MyApplication.getInstance(applicationContext).getIMClientManager().getLocalUserInfo();
		if (u != null) {
			return MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT + "?action=location_d&user_uid=" + u.getUser_uid() + "&file_name=" + previewImgFileName + "&need_dump=" + (isNeedDump ? "1" : "0");
		}
		return null;
	}

	/**
	 * rainbowchat特有的key字段：来自Androidmanifest.xml中的com.x52im.rainbowchat.amap.web.apikey
	 *
	 * @param this_ 上下文
	 * @return 高德Web服务API的key
	 */
	public static String getGaodeWebServicesAPIKey(Context this_) {
		// The meta-data value is returned as-is, and getPreviewImageDownloadURL2 puts it straight
		// into its key parameter.
		return ToolKits.getApplicationMetaData(this_, "com.renvovan.rainbowchat.amap.web.apikey");
	}

	/**
	 * 返回高德静态地图服务的位置预览图地址.
	 *
	 * @return 预览图的url地址
	 */
	public static String getPreviewImageDownloadURL2(Context context, double longitude, double latitude) {
		// Longitude comes before latitude here, so 116.4 and 39.9 give location=116.4,39.9. Zoom,
		// scale and image size are fixed.
		return "https://restapi.amap.com/v3/staticmap?location=" + longitude + "," + latitude + "&zoom=14&scale=2&size=240*100&key=" + LocationUtils.getGaodeWebServicesAPIKey(context);
	}

	/**
	 * 返回本地保存的定位预览图片文件的保存目录（最后带一个斜线）.
	 *
	 * @return 本地保存的文件目录，如：/storage/emulated/0/.rainbowchatx_pro/img/
	 */
	public static String getLocationPreviewImgSavedDirHasSlash() {
		// A null directory stays null instead of becoming "null/".
		return getLocationPreviewImgSavedDir() != null ? getLocationPreviewImgSavedDir() + "/" : null;
	}

	/**
	 * 返回本地保存的定位预览图片文件的保存目录（最后没有斜线）.
	 *
	 * @return 本地保存的文件目录，如：/storage/emulated/0/.rainbowchatx_pro/img
	 */
	public static String getLocationPreviewImgSavedDir() {
		// Uses the external storage root and returns null when it is missing or does not exist.
		// The img directory is not created here; saveMapScreenShot creates it on first save.
		File sdDir = Environment.getExternalStorageDirectory();//获取SD卡根目录
		String sdcardPath = null;
		if (sdDir != null && sdDir.exists()) {
			sdcardPath = sdDir.getAbsolutePath() + "/.rainbowchatx_pro/img";
			return sdcardPath;
		} else {
			return null;
		}
	}

	/**
	 * 取得一个用来保存定位时，地图截图预览图片的文件名（带.jpg后缀名）.
	 *
	 * @return 形如：5abacf1130394ff4996a04ee91092e4a.jpg 这样的字符串
	 */
	public static String generateLocationPreviewFileName() {
		// A 36-character UUID loses its four hyphens, leaving 32 hex characters, and ".jpg" brings
		// the name to 36 characters.
		String uuid = UUID.randomUUID().toString();
		return uuid != null ? uuid.replaceAll("-", "") + ".jpg" : uuid;
	}

	/*
	* 返回高德地址搜索结果错误码对应的描述信息。
	* 其中错误码1802、1803、1804、1806为客户端错误。
	* */
	public static String getSearchResponseErrorCodeDesc(int errorCode) {
		// Unknown codes return only the prefix and number. Known codes get a description after a
		// comma, so 1002 gives "搜索结果错误码：1002, 用户Key不正确或过期".
		String tmp = "搜索结果错误码：" + errorCode;
		switch (errorCode) {
			case 1001:
				tmp += ", 开发者签名未通过";
				break;
			case 1002:
				tmp += ", 用户Key不正确或过期";
				break;
			case 1003:
				tmp += ", 没有权限使用相应的接口";
				break;
			case 1008:
				tmp += ", MD5安全码未通过验证";
				break;
			case 1009:
				tmp += ", 请求Key与绑定平台不符";
				break;
			case 1012:
				tmp += ", 权限不足，服务请求被拒绝";
				break;
			case 1013:
				tmp += ", 该Key被删除";
				break;
			case 1100:
				tmp += ", 引擎服务响应错误";
				break;
			case 1101:
				tmp += ", 引擎返回数据异常";
				break;
			case 1102:
				tmp += ", 高德服务端请求链接超时";
				break;
			case 1103:
				tmp += ", 读取服务结果返回超时";
				break;
			case 1200:
				tmp += ", 请求参数非法";
				break;
			case 1201:
				tmp += ", 请求条件中，缺少必填参数";
				break;
			case 1202:
				tmp += ", 服务请求协议非法";
				break;
			case 1203:
				tmp += ", 服务端未知错误";
				break;
			case 1800:
				tmp += ", 服务端新增错误";
				break;
			case 1801:
				tmp += ", 协议解析错误";
				break;
			case 1802:
				tmp += ", socket 连接超时 - SocketTimeoutException";
				break;
			case 1803:
				tmp += ", url异常 - MalformedURLException";
				break;
			case 1804:
				tmp += ", 未知主机 - UnKnowHostException";
				break;
			case 1806:
				tmp += ", http或socket连接失败 - ConnectionException";
				break;
			case 1900:
				tmp += ", 未知错误";
				break;
			case 1901:
				tmp += ", 参数无效";
				break;
			case 1902:
				tmp += ", IO 操作异常 - IOException";
				break;
			case 1903:
				tmp += ", 空指针异常 - NullPointException";
				break;
			case 2000:
				tmp += ", Tableid格式不正确";
				break;
			case 2001:
				tmp += ", 数据ID不存在";
				break;
			case 2002:
				tmp += ", 云检索服务器维护中";
				break;
			case 2003:
				tmp += ", Key对应的tableID不存在";
				break;
			case 2100:
				tmp += ", 找不到对应的userid信息";
				break;
			case 2101:
				tmp += ", App Key未开通“附近”功能";
				break;
			case 2200:
				tmp += ", 在开启自动上传功能的同时对表进行清除或者开启单点上传的功能";
				break;
			case 2201:
				tmp += ", USERID非法";
				break;
			case 2202:
				tmp += ", NearbyInfo对象为空";
				break;
			case 2203:
				tmp += ", 两次单次上传的间隔低于7秒";
				break;
			case 2204:
				tmp += ", Point为空，或与前次上传的相同";
				break;
			case 3000:
				tmp += ", 规划点（包括起点、终点、途经点）不在中国陆地范围内";
				break;
			case 3001:
				tmp += ", 规划点（包括起点、终点、途经点）附近搜不到路";
				break;
			case 3002:
				tmp += ", 路线计算失败，通常是由于道路连通关系导致";
				break;
			case 3003:
				tmp += ", 步行算路起点、终点距离过长导致算路失败。";
				break;
			case 4000:
				tmp += ", 短串分享认证失败";
				break;
			case 4001:
				tmp += ", 短串请求失败";
				break;
		}
		return tmp;
	}

	/*
	* 返回定位错误码对应的描述信息。
	* */
	public static String getLocationErrorDesc(int locationErrorCode) {
		// Unlike the search version, a known code replaces the whole text with an advice sentence
		// and drops the number. An unknown code such as 5 yields "定位错误码：5".
		String tmp = "定位错误码：" + locationErrorCode;
		switch (locationErrorCode) {
			case 4:
				tmp = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
				break;
			case 7:
				tmp = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
				break;
			case 12:
				tmp = "请在设备的设置中开启app的定位权限。";
				break;
			case 18:
				tmp = "建议手机关闭飞行模式，并打开WIFI开关";
				break;
			case 19:
				tmp = "建议手机插上sim卡，打开WIFI开关";
				break;
		}
		return tmp;
	}

	/**
	 * 以Toast弹出定位错误码对应的错误描述信息.
	 *
	 * @param this_
	 * @param locationErrorCode 定位时返回的错误码值
	 */
	public static void showLocationError(Activity this_, int locationErrorCode) {
		String errorTemp = getLocationErrorDesc(locationErrorCode);
		// Shows the toast through the application context with the long duration.
		Toast.makeText(this_.getApplicationContext(), errorTemp, Toast.LENGTH_LONG).show();
	}

	/**
	 * 将高德地图的搜索POI结果信息PoiItem转成AMapLocation.
	 *
	 * @return 转换成功返回有效的对象引用，否则返回null
	 */
	public static AMapLocation changeToAMapLocation(PoiItem poiItem) {
		if (poiItem != null) {
			try {
				// Provider is "lbs". The address joins province, city, district and snippet with
				// no separators, and the business area is stored as the street. Any exception,
				// such as a null LatLonPoint, is printed and the method returns null.
				AMapLocation location = new AMapLocation("lbs");
				location.setAdCode(poiItem.getAdCode());
				location.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
				location.setCity(poiItem.getCityName());
				location.setCityCode(poiItem.getCityCode());
				location.setDistrict(poiItem.getAdName());
				location.setLatitude(poiItem.getLatLonPoint().getLatitude());
				location.setLongitude(poiItem.getLatLonPoint().getLongitude());
				location.setPoiName(poiItem.getTitle());
				location.setProvince(poiItem.getProvinceName());
				location.setStreet(poiItem.getBusinessArea());
				return location;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * 将高德地图的AMapLocation转成PoiItem.
	 *
	 * @return 转换成功返回有效的对象引用，否则返回null
	 */
	public static GetLocationPOIEntity changeToPoiItem(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			try {
				// The display name falls back from description to POI name to street, then to the
				// literal "位置", so it is never empty.
				String bizName = aMapLocation.getDescription();
				if (TextUtils.isEmpty(bizName))
					bizName = aMapLocation.getPoiName();
				if (TextUtils.isEmpty(bizName))
					bizName = aMapLocation.getStreet();
				if (TextUtils.isEmpty(bizName))
					bizName = "位置";

				// The building id becomes the POI id, and the address is used both as the snippet
				// and as the content to show.
				GetLocationPOIEntity poiItem = new GetLocationPOIEntity(aMapLocation.getBuildingId(), new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), bizName, aMapLocation.getAddress());
				poiItem.setAdCode(aMapLocation.getAdCode());
				poiItem.setAdName(aMapLocation.getDistrict());
				poiItem.setBusinessArea(aMapLocation.getStreet());
				poiItem.setCityCode(aMapLocation.getCityCode());
				poiItem.setCityName(aMapLocation.getCity());
				poiItem.setProvinceName(aMapLocation.getProvince());
				poiItem.setContentForShow(aMapLocation.getAddress());
				return poiItem;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * 将高德地图的逆向地址解析结果对象RegeocodeResult转换成PoiItem.
	 *
	 * @return 转换成功返回有效的对象引用，否则返回null
	 */
	public static GetLocationPOIEntity changeToPoiItem(RegeocodeResult regeocodeResult) {
		if (regeocodeResult != null) {
			try {
				RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();

				// The name falls back from building to neighborhood to township to formatted
				// address, then to "位置".
				String bizName = regeocodeAddress.getBuilding();
				if (TextUtils.isEmpty(bizName))
					bizName = regeocodeAddress.getNeighborhood();
				if (TextUtils.isEmpty(bizName))
					bizName = regeocodeAddress.getTownship();
				if (TextUtils.isEmpty(bizName))
					bizName = regeocodeAddress.getFormatAddress();
				if (TextUtils.isEmpty(bizName))
					bizName = "位置";

				// The coordinate comes from the original query point, not from the decoded
				// address. The building is passed as the id even when it is empty.
				GetLocationPOIEntity poiItem = new GetLocationPOIEntity(regeocodeAddress.getBuilding(), regeocodeResult.getRegeocodeQuery().getPoint(), bizName, regeocodeAddress.getFormatAddress());
				poiItem.setAdCode(regeocodeAddress.getAdCode());
				poiItem.setAdName(regeocodeAddress.getDistrict());

				List<BusinessArea> businessAreaList = regeocodeAddress.getBusinessAreas();
				// Only the first business area name is kept, and an empty list gives null. A null
				// list or null address throws, is caught below, and the method returns null.
				poiItem.setBusinessArea((businessAreaList.size() > 0 ? businessAreaList.get(0).getName() : null));

				poiItem.setCityCode(regeocodeAddress.getCityCode());
				poiItem.setCityName(regeocodeAddress.getCity());
				poiItem.setProvinceName(regeocodeAddress.getProvince());
				poiItem.setContentForShow(regeocodeAddress.getFormatAddress());
				return poiItem;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return null;
	}

	/**
	 * 将MapView的截图保存到本地.
	 * 【注意】此方法内的bitmap对象由外部进行生命周期管理，本方法内不回收也不置null!
	 *
	 * @param bitmap       地图预览图对象
	 * @param impRenderStr 地图渲染状态：0 表示地图未渲染完成（截屏有网格），其它值表示已渲染完成
	 * @param bizName      位置名称（仅用于日志输出）
	 * @param fileName     要保存的预览图的文件名
	 * @return [值1: true 表示保存成功；false表示保存失败], [值2: 预览图本地文件对象，可能为null]
	 */
	public static Object[] saveMapScreenShot(Bitmap bitmap, int impRenderStr, String bizName,
											 String fileName) {
		// The result is a two-element array, a Boolean and a File. The File can be non-null even
		// when saving failed, because it is assigned before the write.
		if (bitmap != null) {
			File mapScreenShot = null;
			boolean isSendOK = false;
			try {
				if (fileName != null) {
					Log.i(TAG, "【位置截图-保存】要保存的文件名为：" + fileName + "，预览图保存进入下一步.....");
					// The output of BitmapHelper.decreaseBitmapSize is what gets written, not the
					// input bitmap. A null result ends the save with false and a null file.
					Bitmap zipMapScreenShotSmall = BitmapHelper.decreaseBitmapSize(bitmap, 1.0F, true);

					if (zipMapScreenShotSmall != null) {
						mapScreenShot = new File(getLocationPreviewImgSavedDirHasSlash() + fileName);
						// Creates the directory tree on first use, since
						// getLocationPreviewImgSavedDir never creates it.
						if (!mapScreenShot.getParentFile().exists()) {
							mapScreenShot.getParentFile().mkdirs();
						}
						// The boolean from saveBitmapToFile becomes the first returned value.
						isSendOK = BitmapHelper.saveBitmapToFile(zipMapScreenShotSmall, 30, mapScreenShot);

						// impRenderStr only changes the log text. 0 means the map had not finished
						// rendering; any other value is treated as rendered.
						String imp = (impRenderStr == 0 ? "地图未渲染完成|截屏有网格" : "地图渲染完成|截屏无网格");
						if (isSendOK) {
							Log.i(TAG, "【位置截图-保存】预览图保存文件成功【OK】（位置：" + mapScreenShot.getAbsolutePath() + "，" + imp + "）");
						}
					} else {
						Log.w(TAG, "【位置截图-保存】预览图尺寸压缩失败了，结果为null，预览图保存处理提前结束！");
					}
				} else {
					Log.w(TAG, "【位置截图-保存】要保存的fileName为空，位置预览图无法成功保存哦！");
				}
			} catch (OutOfMemoryError oom) {
				Log.w(TAG, "【位置截图-保存】位置" + bizName + "的预览图尺寸压缩时OOM了", oom);
			} catch (Exception e) {
				Log.w(TAG, "【位置截图-保存】位置" + bizName + "的预览图保存过程中出错了，原因：" + e.getMessage(), e);
			}
			return new Object[]{isSendOK, mapScreenShot};
		} else {
			Log.w(TAG, "【位置截图-保存】bitmap为空，没有成功截到位置预览图！");
			return new Object[]{false, null};
		}
	}

	/**
	 * 异步上传位置预览图图片文件到服务端.
	 */
	public static class LocationPreviewUploaderAsync extends DataLoadingAsyncTask<Object, Integer, Boolean> {
		/**
		 * Set in doInBackground so that onPostExecuteImpl can name the file in its log.
		 */
		private String locationPreviewFilePath;
		private String locationPreviewFileName;

		public LocationPreviewUploaderAsync(Context context) {
			super(context, false);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Expects the file path first and the file name second. Any other order or type fails
			// the casts.
			this.locationPreviewFilePath = (String) params[0];
			this.locationPreviewFileName = (String) params[1];

			boolean upload_result = false;

			RosterElementEntity u = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
			HashMap<String, String> params2 = new HashMap<>();
			// Sends an empty user_uid when no local user exists instead of skipping the upload.
			params2.put("user_uid", u != null ? u.getUser_uid() : "");
			params2.put("file_name", locationPreviewFileName);
			// The helper's boolean is returned unchanged as the task result.
			upload_result = HttpFileUploadHelper.uploadFile(locationPreviewFilePath, locationPreviewFileName, MyApplication.LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT, params2);

			return upload_result;
		}

		@Override
		protected void onPostExecuteImpl(Object result) {
			// A null result is ignored. Otherwise success or failure is only logged, with no
			// retry.
			if (result != null) {
				if ((Boolean) result) {
					Log.i(TAG, "【位置截图-上传】预览图文件上传成功【OK】（" + this.locationPreviewFilePath + "）");
				} else {
					Log.w(TAG, "【位置截图-上传】预览图文件上传失败【NO】（" + this.locationPreviewFilePath + "）");
				}
			}
		}
	}
}
