// Stand-in for the XPopup popup library (com.lxj.xpopup), which no registry serves: only the members this app calls.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 全屏大图浏览：黑底上左右翻看多张图，点图关闭；左下角显示“第几张/共几张”，右下角是保存按钮。
 * 打开时从缩略图 srcView 的位置放大出来，关闭时缩回（翻页后由 updateSrcView 换成当前图的缩略图）。
 */
public class ImageViewerPopupView extends BasePopupView
{
	/** 保存按钮 */
	protected TextView tv_save;
	protected TextView tv_pager_indicator;
	protected ViewPager pager;

	/** 当前图对应的缩略图 View */
	protected ImageView srcView;
	protected List<?> urls;
	/** 当前图的索引 */
	protected int position;
	/** 是否首尾相接地循环翻页 */
	protected boolean isInfinite = false;
	/** 图片加载出来之前的占位色块：颜色、描边宽、圆角，-1 表示不用 */
	protected int placeholderColor = -1, placeholderStroke = -1, placeholderRadius = -1;
	protected boolean isShowSaveBtn = true;
	protected XPopupImageLoader imageLoader;
	protected OnSrcViewUpdateListener srcViewUpdateListener;
	/** 正在播关闭动画 */
	private boolean isDismissing = false;

	public ImageViewerPopupView(Context context)
	{
		super(context);
	}

	public ImageViewerPopupView setSrcView(ImageView srcView, int position)
	{
		this.srcView = srcView;
		this.position = position;
		return this;
	}

	public ImageViewerPopupView setImageUrls(List<?> urls)
	{
		this.urls = urls;
		return this;
	}

	public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader)
	{
		this.imageLoader = imageLoader;
		return this;
	}

	public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener srcViewUpdateListener)
	{
		this.srcViewUpdateListener = srcViewUpdateListener;
		return this;
	}

	public ImageViewerPopupView isInfinite(boolean isInfinite)
	{
		this.isInfinite = isInfinite;
		return this;
	}

	public ImageViewerPopupView setPlaceholder(int color, int stroke, int radius)
	{
		this.placeholderColor = color;
		this.placeholderStroke = stroke;
		this.placeholderRadius = radius;
		return this;
	}

	public ImageViewerPopupView isShowSaveButton(boolean isShowSaveBtn)
	{
		this.isShowSaveBtn = isShowSaveBtn;
		return this;
	}

	/**
	 * 换成当前这张图对应的缩略图（关闭时缩回到它）。
	 */
	public void updateSrcView(ImageView srcView)
	{
		this.srcView = srcView;
	}

	@Override
	protected void initPopupContent()
	{
		Context context = getContext();
		FrameLayout content = new FrameLayout(context);
		content.setBackgroundColor(Color.BLACK);

		pager = new ViewPager(context);
		pager.setAdapter(new PhotoAdapter());
		// 循环翻页时从中间开始，两边都能翻
		int startItem = isInfinite ? (Integer.MAX_VALUE / 2) / urls.size() * urls.size() + position : position;
		pager.setCurrentItem(startItem, false);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int i)
			{
				position = i % urls.size();
				showPagerIndicator();
				if (srcViewUpdateListener != null)
					srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, position);
			}
		});
		content.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		int margin = XPopupUtils.dp2px(context, 20);
		tv_pager_indicator = new TextView(context);
		tv_pager_indicator.setTextColor(Color.WHITE);
		tv_pager_indicator.setTextSize(16);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
		indicatorParams.setMargins(margin, margin, margin, margin);
		content.addView(tv_pager_indicator, indicatorParams);
		showPagerIndicator();

		tv_save = new TextView(context);
		tv_save.setText("保存");
		tv_save.setTextColor(Color.WHITE);
		tv_save.setTextSize(16);
		int padding = XPopupUtils.dp2px(context, 6);
		tv_save.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable saveBg = new GradientDrawable();
		saveBg.setCornerRadius(padding);
		saveBg.setStroke(XPopupUtils.dp2px(context, 1), Color.WHITE);
		tv_save.setBackground(saveBg);
		tv_save.setVisibility(isShowSaveBtn ? View.VISIBLE : View.GONE);
		tv_save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		});
		FrameLayout.LayoutParams saveParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
				, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
		saveParams.setMargins(margin, margin, margin, margin);
		content.addView(tv_save, saveParams);

		popupContentView = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void showPagerIndicator()
	{
		// 只有一张图时不显示
		tv_pager_indicator.setText(urls.size() > 1 ? (position + 1) + "/" + urls.size() : "");
	}

	/**
	 * 把当前这张图存进系统相册（后台取文件，完成后提示）。
	 */
	protected void save()
	{
		// This stub writes the image straight to the media store without first asking for storage
		// permission, whereas XPopup requests that permission before it saves.
		final Context context = getContext();
		final Object url = urls.get(position);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String savedUri = null;
				File file = imageLoader.getImageFile(context, url);
				if (file != null)
				{
					try
					{
						savedUri = MediaStore.Images.Media.insertImage(context.getContentResolver()
								, file.getAbsolutePath(), file.getName(), null);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
				}
				final boolean saved = savedUri != null;
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(context, saved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 从缩略图的位置放大到全屏，同时淡入。
	 */
	@Override
	protected void doShowAnimation()
	{
		int[] srcLocation = new int[2];
		srcView.getLocationInWindow(srcLocation);
		float srcScale = srcView.getWidth() / (float) getRootView().getWidth();
		popupContentView.setPivotX(srcLocation[0] + srcView.getWidth() / 2f);
		popupContentView.setPivotY(srcLocation[1] + srcView.getHeight() / 2f);
		popupContentView.setAlpha(0f);
		popupContentView.setScaleX(srcScale);
		popupContentView.setScaleY(srcScale);
		popupContentView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
	}

	/**
	 * 关闭：先缩回当前图的缩略图并淡出，播完再移除。
	 */
	@Override
	public void dismiss()
	{
		if (getParent() == null || isDismissing)
			return;
		isDismissing = true;
		int[] srcLocation = new int[2];
		srcView.getLocationInWindow(srcLocation);
		float srcScale = srcView.getWidth() / (float) getRootView().getWidth();
		popupContentView.setPivotX(srcLocation[0] + srcView.getWidth() / 2f);
		popupContentView.setPivotY(srcLocation[1] + srcView.getHeight() / 2f);
		popupContentView.animate().alpha(0f).scaleX(srcScale).scaleY(srcScale).setDuration(ANIMATION_DURATION)
				.withEndAction(new Runnable()
				{
					@Override
					public void run()
					{
						isDismissing = false;
						ImageViewerPopupView.super.dismiss();
					}
				}).start();
	}

	/**
	 * 每页一张图，点图关闭。
	 */
	private class PhotoAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return isInfinite ? Integer.MAX_VALUE : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i)
		{
			int index = i % urls.size();
			// Each page here is a plain ImageView, so it has no pinch-zoom and no
			// drag-down-to-close, unlike XPopup's image viewer, whose pages support both.
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (placeholderColor != -1)
			{
				GradientDrawable placeholder = new GradientDrawable();
				placeholder.setColor(placeholderColor);
				if (placeholderStroke != -1)
					placeholder.setStroke(placeholderStroke, Color.WHITE);
				if (placeholderRadius != -1)
					placeholder.setCornerRadius(placeholderRadius);
				placeholder.setSize(srcView.getWidth(), srcView.getHeight());
				imageView.setImageDrawable(placeholder);
			}
			imageLoader.loadImage(index, urls.get(index), imageView);
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object object)
		{
			container.removeView((View) object);
		}
	}
}
