// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which no registry serves: only the members this app calls.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 两级联动的选项选择器：从屏幕底部弹出，左列选第一级，右列显示该项下的第二级；
 * 选中项用 textColorCenter 标出，点“确定”时回调 OnOptionsSelectListener（第三级恒为 0）。
 */
public class OptionsPickerView<T>
{
	private final Builder builder;
	private List<T> options1Items = Collections.emptyList();
	private List<List<T>> options2Items = Collections.emptyList();
	private int options1, options2;

	private OptionsPickerView(Builder builder)
	{
		this.builder = builder;
	}

	/**
	 * options2Items.get(i) 是第一级第 i 项下的第二级选项。
	 */
	public void setPicker(List<T> options1Items, List<List<T>> options2Items)
	{
		this.options1Items = options1Items;
		this.options2Items = options2Items;
		options1 = 0;
		options2 = 0;
	}

	/**
	 * 弹出选择器。
	 */
	public void show()
	{
		Context context = builder.context;
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout topBar = new LinearLayout(context);
		topBar.setBackgroundColor(0xFFF5F5F5);
		TextView cancelBtn = createBarButton(context, "取消");
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		TextView submitBtn = createBarButton(context, "确定");
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 选项还没有数据时没有可选的，只关闭
				if (!options1Items.isEmpty())
					builder.optionsSelectListener.onOptionsSelect(options1, options2, 0, v);
				dialog.dismiss();
			}
		});
		topBar.addView(cancelBtn);
		topBar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
		topBar.addView(submitBtn);
		root.addView(topBar);

		LinearLayout lists = new LinearLayout(context);
		// Two plain ListViews take the place of the library's scrolling wheels. You choose an
		// option by tapping its row, not by scrolling it to the centre line, and textColorCenter
		// marks the tapped row instead of the centred one.
		final OptionsAdapter adapter1 = new OptionsAdapter(options1Items, options1);
		final OptionsAdapter adapter2 = new OptionsAdapter(options2Items.isEmpty() ? Collections.<T>emptyList() : options2Items.get(options1), options2);
		ListView list1 = createList(context, adapter1);
		final ListView list2 = createList(context, adapter2);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 换了第一级就从其第二级的第一项重新选
				options1 = position;
				options2 = 0;
				adapter1.setSelected(position);
				adapter2.setItems(options2Items.get(position), 0);
				list2.setSelection(0);
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				options2 = position;
				adapter2.setSelected(position);
			}
		});
		int listHeight = dp2px(context, 220);
		lists.addView(list1, new LinearLayout.LayoutParams(0, listHeight, 1));
		lists.addView(list2, new LinearLayout.LayoutParams(0, listHeight, 1));
		root.addView(lists);

		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private TextView createBarButton(Context context, String text)
	{
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(16);
		button.setTextColor(0xFF3894FF);
		int padding = dp2px(context, 12);
		button.setPadding(padding * 2, padding, padding * 2, padding);
		return button;
	}

	private ListView createList(Context context, OptionsAdapter adapter)
	{
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(builder.dividerColor));
		list.setDividerHeight(1);
		return list;
	}

	private static int dp2px(Context context, float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * 一列选项，选中项用 textColorCenter，其余为灰色。
	 */
	private class OptionsAdapter extends BaseAdapter
	{
		private List<?> items;
		private int selected;

		OptionsAdapter(List<?> items, int selected)
		{
			this.items = items;
			this.selected = selected;
		}

		void setItems(List<?> items, int selected)
		{
			this.items = items;
			this.selected = selected;
			notifyDataSetChanged();
		}

		void setSelected(int selected)
		{
			this.selected = selected;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView textView = (TextView) convertView;
			if (textView == null)
			{
				textView = new TextView(parent.getContext());
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
				int padding = dp2px(parent.getContext(), 10);
				textView.setPadding(padding, padding, padding, padding);
			}
			Object item = items.get(position);
			textView.setText(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
			textView.setTextColor(position == selected ? builder.textColorCenter : 0xFFA8A8A8);
			return textView;
		}
	}

	/**
	 * 选中“确定”时回调：options1、options2 是两级选中项的索引，options3 恒为 0，v 是“确定”按钮。
	 */
	public interface OnOptionsSelectListener
	{
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder
	{
		private final Context context;
		private final OnOptionsSelectListener optionsSelectListener;
		private int dividerColor = 0xFFD5D5D5;
		private int textColorCenter = 0xFF2A2A2A;
		/** 选项文字大小（sp） */
		private int contentTextSize = 18;
		/** 点选择器外面是否关闭 */
		private boolean outSideCancelable = true;

		public Builder(Context context, OnOptionsSelectListener listener)
		{
			this.context = context;
			this.optionsSelectListener = listener;
		}

		public Builder setDividerColor(int dividerColor)
		{
			this.dividerColor = dividerColor;
			return this;
		}

		public Builder setTextColorCenter(int textColorCenter)
		{
			this.textColorCenter = textColorCenter;
			return this;
		}

		public Builder setContentTextSize(int contentTextSize)
		{
			this.contentTextSize = contentTextSize;
			return this;
		}

		public Builder setOutSideCancelable(boolean outSideCancelable)
		{
			this.outSideCancelable = outSideCancelable;
			return this;
		}

		public OptionsPickerView build()
		{
			return new OptionsPickerView(this);
		}
	}
}
