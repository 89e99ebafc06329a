/*
 * Wraps the popup library's Builder with setters that write straight into its shared popupInfo,
 * plus factory methods that build this project's popup views. Each setter returns the builder for
 * chaining. Each as* method creates a view, fills in its own data and then hands the view the
 * accumulated popupInfo, so the target view, offsets, shadow, animation and position set earlier
 * apply to that popup. The two list menus differ only in the flag passed to AttachListPopupView2.
 * The two image viewers cover a deletable multi-image gallery and a single image.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * 弹窗库 XPopup 的本项目版：Builder 在弹窗库 Builder 的基础上加了依附位置、偏移、背景、动画等设置，
 * 以及本项目的图标列表菜单（asAttachList2）和可删除图片的大图浏览（asImageViewer）。
 */
public class XPopup
{
	/**
	 * Inherits context and popupInfo from the library builder; the setters here only assign fields
	 * of popupInfo.
	 */
	public static class Builder extends com.lxj.xpopup.XPopup.Builder
	{
		public Builder(Context context)
		{
			super(context);
		}

		/** 依附的 View */
		public Builder atView(View atView)
		{
			// The list menus built below attach to this view.
			popupInfo.atView = atView;
			return this;
		}

		/** 水平偏移（像素） */
		public Builder offsetX(int offsetX)
		{
			popupInfo.offsetX = offsetX;
			return this;
		}

		/** 垂直偏移（像素） */
		public Builder offsetY(int offsetY)
		{
			popupInfo.offsetY = offsetY;
			return this;
		}

		/** 是否与依附的 View 水平居中对齐 */
		public Builder isCenterHorizontal(boolean isCenterHorizontal)
		{
			popupInfo.isCenterHorizontal = isCenterHorizontal;
			return this;
		}

		/** 是否有半透明的阴影背景 */
		public Builder hasShadowBg(boolean hasShadowBg)
		{
			popupInfo.hasShadowBg = hasShadowBg;
			return this;
		}

		/** 出现动画 */
		public Builder popupAnimation(PopupAnimation popupAnimation)
		{
			popupInfo.popupAnimation = popupAnimation;
			return this;
		}

		/** 相对依附 View 的位置 */
		public Builder popupPosition(PopupPosition popupPosition)
		{
			popupInfo.popupPosition = popupPosition;
			return this;
		}

		/**
		 * 深色背景、白字的图标列表菜单，依附于 atView。
		 */
		public AttachListPopupView2 asAttachList2(String[] data, int[] iconIds, OnSelectListener selectListener)
		{
			return bindAttachList(new AttachListPopupView2(context), data, iconIds, selectListener);
		}

		/**
		 * 白色背景、黑字的图标列表菜单，依附于 atView。
		 */
		public AttachListPopupView2 asAttachList2White(String[] data, int[] iconIds, OnSelectListener selectListener)
		{
			return bindAttachList(new AttachListPopupView2(context, true), data, iconIds, selectListener);
		}

		private AttachListPopupView2 bindAttachList(AttachListPopupView2 popupView, String[] data, int[] iconIds
				, OnSelectListener selectListener)
		{
			// The list content and select listener are set first, and popupInfo is attached last.
			popupView.setStringData(data, iconIds).setOnSelectListener(selectListener);
			popupView.setPopupInfo(popupInfo);
			return popupView;
		}

		/**
		 * 自定义的弹窗，用本 Builder 的设置显示。
		 */
		public BasePopupView asCustom(BasePopupView popupView)
		{
			// Returns the result of the view's setPopupInfo, typed only as BasePopupView.
			return popupView.setPopupInfo(popupInfo);
		}

		/**
		 * 可删除的多图浏览：从第 currentPosition 张开始，保存按钮变为删除，点中时回调 onImageOperation。
		 */
		public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, List<String> urls
				, OnSrcViewUpdateListener srcViewUpdateListener, XPopupImageLoader imageLoader, OnImageOperation onImageOperation)
		{
			// The delete-capable viewer gets the operation callback at construction; the remaining
			// settings go through the library's chained setters.
			ImageViewerPopupViewWithDelete popupView = new ImageViewerPopupViewWithDelete(context, onImageOperation);
			// setPopupInfo comes last in the chain, after the source view, URLs, update listener
			// and loader are set.
			popupView.setSrcView(srcView, currentPosition)
					.setImageUrls(urls)
					.setSrcViewUpdateListener(srcViewUpdateListener)
					.setXPopupImageLoader(imageLoader)
					.setPopupInfo(popupInfo);
			return popupView;
		}

		/**
		 * 单张大图浏览。
		 *
		 * @param placeholderColor  图片出来前占位色块的颜色，-1 表示不用占位
		 * @param placeholderStroke 占位色块的描边宽度，-1 表示无
		 * @param placeholderRadius 占位色块的圆角，-1 表示无
		 */
		public ImageViewerPopupView asImageViewer(ImageView srcView, Object url, boolean isInfinite, int placeholderColor
				, int placeholderStroke, int placeholderRadius, boolean isShowSaveBtn, XPopupImageLoader imageLoader)
		{
			ImageViewerPopupView popupView = new ImageViewerPopupView(context);
			// url is wrapped as-is in a one-element list, so index 0 is the only position and the
			// one the source view is tied to.
			popupView.setSrcView(srcView, 0)
					.setImageUrls(Collections.singletonList(url))
					.isInfinite(isInfinite)
					.setPlaceholder(placeholderColor, placeholderStroke, placeholderRadius)
					.isShowSaveButton(isShowSaveBtn)
					.setXPopupImageLoader(imageLoader)
					.setPopupInfo(popupInfo);
			return popupView;
		}
	}
}
