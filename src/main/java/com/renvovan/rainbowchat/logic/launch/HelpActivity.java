/*
 * Shows a swipeable set of text pages from a string array, picked by an Intent argument as either
 * the first-launch guide or the usage help. A page-change listener keeps an "n/total" indicator
 * current and reveals the action button only on the last page. A second argument decides whether
 * that button just closes the screen or also clears the first-launch flag and opens login.
 */
package com.renvovan.rainbowchat.logic.launch;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selsatec.android.widget.ActivityRoot;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;

import java.util.ArrayList;

/**
 * 帮助界面：左右滑动浏览的几页说明。
 * <ul>
 * <li>首次启动APP时的引导页：最后一页的按钮标记“已不是首次启动”，然后进入登录界面；</li>
 * <li>使用帮助：最后一页的按钮（或返回键）关闭本界面。</li>
 * </ul>
 * 参数见{@link IntentFactory#createHelpActivityIntent}。
 */
public class HelpActivity extends ActivityRoot
{
	/** 帮助类型：首次启动的引导页 */
	private final static int HELP_TYPE_GUIDE = 1;

	/** 帮助类型（1引导页，0使用帮助） */
	private int helpTypeForInit = 0;
	/** true表示看完后直接关闭，false表示看完后进入登录界面 */
	private boolean justViewForInit = true;

	private ViewPager viewPager = null;
	private TextView pageIndicatorView = null;
	private Button goBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Index 0 carries the help type and index 1 the just-view flag, in the order the parse
		// method returns them; the casts unbox both.
		ArrayList<Object> datas = IntentFactory.parseHelpActivityIntent(getIntent());
		helpTypeForInit = (Integer)datas.get(0);
		justViewForInit = (Boolean)datas.get(1);

		setContentView(R.layout.help_activity);
		viewPager = (ViewPager)findViewById(R.id.help_activity_viewPager);
		pageIndicatorView = (TextView)findViewById(R.id.help_activity_pageIndicator);
		goBtn = (Button)findViewById(R.id.help_activity_goBtn);

		// Only type 1 selects the guide pages; any other value, including the default 0, shows the
		// usage help.
		final String[] pages = getResources().getStringArray(helpTypeForInit == HELP_TYPE_GUIDE
				? R.array.help_activity_guide_pages : R.array.help_activity_help_pages);
		viewPager.setAdapter(new PagesAdapter(pages));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showPageState(position, pages.length);
			}
		});
		// onPageSelected does not fire for the initial page, so page 0's state is set by hand;
		// with a single page the button shows at once.
		showPageState(0, pages.length);

		// The label matches the exit path: "got it" when the button only closes, a start label
		// when it leads into login.
		goBtn.setText(justViewForInit ? R.string.general_got_it : R.string.help_activity_start);
		goBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 首次启动的引导页看完了：以后启动时不再显示，并进入登录界面
				if(!justViewForInit)
				{
					// commit() writes the flag synchronously, before the login screen is started.
					getSharedPreferences(AppStart.SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE)
							.edit().putBoolean("isFirstIn", false).commit();
					startActivity(IntentFactory.createLoginIntent(HelpActivity.this));
				}
				// finish() runs on both paths, so this screen does not stay on the back stack.
				finish();
			}
		});
	}

	/**
	 * 显示当前页码，到最后一页时才显示按钮。
	 */
	private void showPageState(int position, int pageCount)
	{
		// Example: position 2 of 5 pages shows "3/5"; the button appears only when position equals
		// 4.
		pageIndicatorView.setText((position + 1) + "/" + pageCount);
		goBtn.setVisibility(position == pageCount - 1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 每页是一段文字（每页的背景色不同）。
	 */
	private class PagesAdapter extends PagerAdapter
	{
		private String[] pages = null;
		private TypedArray pageColors = null;

		public PagesAdapter(String[] pages)
		{
			this.pages = pages;
			// The colour array is read once per adapter and reused for every page.
			this.pageColors = getResources().obtainTypedArray(R.array.help_activity_page_colors);
		}

		@Override
		public int getCount()
		{
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem returns the TextView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			TextView page = new TextView(HelpActivity.this);
			page.setGravity(Gravity.CENTER);
			// Padding is in raw pixels, while setTextSize(20) is in scaled pixels.
			page.setPadding(60, 0, 60, 0);
			page.setTextSize(20);
			page.setLineSpacing(0, 1.4f);
			page.setTextColor(getResources().getColor(R.color.help_activity_page_text));
			// Colours cycle when pages outnumber them: with 3 colours, page 4 uses entry 4 % 3 =
			// 1; 0 is the fallback when an entry is not a colour.
			page.setBackgroundColor(pageColors.getColor(position % pageColors.length(), 0));
			page.setText(pages[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem added for this position.
			container.removeView((View)object);
		}
	}
}
