// Stand-in for the DatePicker library (cn.aigestudio.datepicker), which no registry serves: only the members this app calls.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import cn.aigestudio.datepicker.cons.DPMode;

/**
 * 月历式日期选择器：标题栏可按年（« »）和按月（‹ ›）翻，下面是该月的日历；
 * DPMode.SINGLE 时点一天即选中它并回调 OnDatePickedListener，日期格式为 yyyy-MM-dd。
 */
public class DatePicker extends LinearLayout
{
	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};
	private static final int PICKED_COLOR = 0xFF3894FF;

	/** 当前显示的年、月（月从 1 起） */
	private int year, month;
	/** 选中的日期，pickedYear 为 0 表示还没选 */
	private int pickedYear, pickedMonth, pickedDay;
	private DPMode mode;
	private OnDatePickedListener onDatePickedListener;

	private final TextView titleView;
	/** 点日期格：选中该格标签里记的那天 */
	private final OnClickListener dayClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			pick((Integer) v.getTag());
		}
	};
	/** 6 行 7 列的日期格 */
	private final TextView[] dayViews = new TextView[42];

	public DatePicker(Context context)
	{
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		// The «, ‹, › and » buttons take the place of the library's swipe gestures for changing
		// months. Here a tap moves the calendar by 12 or 1 months.
		titleBar.addView(createNavButton("«", -12));
		titleBar.addView(createNavButton("‹", -1));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(17);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(0xFF333333);
		titleBar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(createNavButton("›", 1));
		titleBar.addView(createNavButton("»", 12));
		addView(titleBar);

		LinearLayout weekRow = new LinearLayout(context);
		for (String weekDay : WEEK_DAYS)
		{
			TextView weekView = createCell();
			weekView.setText(weekDay);
			weekView.setTextColor(0xFF999999);
			weekRow.addView(weekView, new LayoutParams(0, dp2px(32), 1));
		}
		addView(weekRow);

		for (int row = 0; row < 6; row++)
		{
			LinearLayout dayRow = new LinearLayout(context);
			for (int column = 0; column < 7; column++)
			{
				TextView dayView = createCell();
				dayViews[row * 7 + column] = dayView;
				dayRow.addView(dayView, new LayoutParams(0, dp2px(40), 1));
			}
			addView(dayRow);
		}

		Calendar today = Calendar.getInstance();
		setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * 显示 year 年 month 月（月从 1 起）。
	 */
	public void setDate(int year, int month)
	{
		this.year = year;
		this.month = month;
		refresh();
	}

	public void setMode(DPMode mode)
	{
		this.mode = mode;
	}

	public void setOnDatePickedListener(OnDatePickedListener onDatePickedListener)
	{
		this.onDatePickedListener = onDatePickedListener;
	}

	private TextView createNavButton(String text, final int months)
	{
		TextView button = createCell();
		button.setText(text);
		button.setTextSize(20);
		button.setTextColor(0xFF666666);
		int padding = dp2px(14);
		button.setPadding(padding, 0, padding, 0);
		button.setMinHeight(dp2px(44));
		button.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 按月数前后翻，跨年时年份跟着变
				int index = year * 12 + (month - 1) + months;
				setDate(index / 12, index % 12 + 1);
			}
		});
		return button;
	}

	private TextView createCell()
	{
		TextView cell = new TextView(getContext());
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(15);
		return cell;
	}

	private void pick(int day)
	{
		if (mode != DPMode.SINGLE)
			return;
		pickedYear = year;
		pickedMonth = month;
		pickedDay = day;
		refresh();
		if (onDatePickedListener != null)
			onDatePickedListener.onDatePicked(String.format(Locale.US, "%d-%02d-%02d", year, month, day));
	}

	/**
	 * 按当前年月重排日期格，标出选中的那天。
	 */
	private void refresh()
	{
		titleView.setText(year + "年" + month + "月");
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		// 1 号是星期几（星期日为 0），前面空出这么多格
		int firstColumn = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayViews.length; i++)
		{
			TextView dayView = dayViews[i];
			int day = i - firstColumn + 1;
			if (day < 1 || day > days)
			{
				dayView.setText("");
				dayView.setTag(null);
				dayView.setOnClickListener(null);
				dayView.setClickable(false);
				dayView.setBackground(null);
				continue;
			}
			dayView.setText(String.valueOf(day));
			dayView.setTag(day);
			dayView.setOnClickListener(dayClickListener);
			boolean picked = year == pickedYear && month == pickedMonth && day == pickedDay;
			dayView.setTextColor(picked ? Color.WHITE : 0xFF333333);
			if (picked)
			{
				GradientDrawable circle = new GradientDrawable();
				circle.setShape(GradientDrawable.OVAL);
				circle.setColor(PICKED_COLOR);
				dayView.setBackground(circle);
			}
			else
				dayView.setBackground(null);
		}
	}

	private int dp2px(float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 选中一天时回调，date 形如 2010-01-05。
	 */
	public interface OnDatePickedListener
	{
		void onDatePicked(String date);
	}
}
