/*
 * Builds a vertical LinearLayout that inflates a caller-supplied layout into itself and finds the
 * GridView inside it. The grid is filled through the adapter returned by the overridable
 * createListAdapter. Each cell is drawn from a DefaultElementDTO's text and icon. A tap looks up
 * the DTO by position in the adapter's current list and calls its action's actionPerformed with
 * the ident the action was built with. Because the click listener reads the list at tap time, taps
 * follow any data swapped in with setListData or removed with removeItem.
 */
package com.selsatec.android.widget;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 简单的网格视图：以网格的形式显示一组“图标 + 文字”的元素（{@link DefaultElementDTO}），
 * 点击某一元素时执行该元素的动作（{@link DefaultItemAction}）。
 * <p>
 * 网格所在的布局、网格的id、网格项的布局及其中文字和图标控件的id都由调用者指定。
 * 子类可覆盖{@link #createListAdapter(Activity, int, int, int, ArrayList)}以使用自定义的网格项渲染。
 */
public class SimpleGridView extends LinearLayout
{
	/** 网格控件 */
	private GridView gridView = null;
	/** 网格控件的adapter */
	private DefaultListAdapter gridViewAdapter = null;

	/**
	 * 构造方法。
	 *
	 * @param activity Activity引用
	 * @param gridViewLayoutResId 网格控件所在的布局资源id
	 * @param gridViewResId 该布局中网格控件（GridView）的id
	 * @param itemResId 网格项的布局资源id
	 * @param textViewResId 网格项布局中显示文字的TextView的id
	 * @param imageViewResId 网格项布局中显示图标的ImageView的id
	 * @param dataList 要显示的元素
	 */
	public SimpleGridView(Activity activity, int gridViewLayoutResId, int gridViewResId
			, int itemResId, int textViewResId, int imageViewResId
			, ArrayList<DefaultElementDTO> dataList)
	{
		super(activity);
		this.setOrientation(VERTICAL);

		// attachToRoot true adds the inflated views as children of this layout, so the following
		// findViewById can see the grid. If gridViewResId is not in that layout, gridView is null
		// and setAdapter throws a NullPointerException.
		LayoutInflater.from(activity).inflate(gridViewLayoutResId, this, true);
		this.gridView = (GridView)this.findViewById(gridViewResId);
		// This is called from the constructor, so an override runs before the subclass's own field
		// initializers have run.
		this.gridViewAdapter = createListAdapter(activity, itemResId, textViewResId, imageViewResId, dataList);
		this.gridView.setAdapter(this.gridViewAdapter);
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// 执行被点击元素的动作（参数为该动作的ident）
				DefaultElementDTO dto = gridViewAdapter.getListData().get(position);
				// An element built without an action ignores taps.
				if(dto.getAction() != null)
					dto.getAction().actionPerformed(dto.get__ident__());
			}
		});
	}

	/**
	 * 创建网格控件的adapter，子类可覆盖本方法以实现自定义的网格项渲染。
	 *
	 * @param activity Activity引用
	 * @param itemResId 网格项的布局资源id
	 * @param textViewResId 网格项布局中显示文字的TextView的id
	 * @param imageViewResId 网格项布局中显示图标的ImageView的id
	 * @param dataList 要显示的元素
	 * @return 已设置好数据的adapter
	 */
	protected DefaultListAdapter createListAdapter(Activity activity, int itemResId
			, int textViewResId, int imageViewResId, ArrayList<DefaultElementDTO> dataList)
	{
		DefaultListAdapter adapter = new DefaultListAdapter(activity, itemResId, textViewResId, imageViewResId);
		// The list is stored by reference. Later changes the caller makes to dataList show up
		// after notifyDataSetChanged, and passing null makes getCount throw.
		adapter.setListData(dataList);
		return adapter;
	}

	public DefaultListAdapter getGridViewAdapter()
	{
		return gridViewAdapter;
	}

	/**
	 * 网格元素的数据：点击动作、文字和图标。
	 */
	public static class DefaultElementDTO
	{
		private DefaultItemAction action = null;
		private String text = null;
		private Drawable icon = null;

		/**
		 * @param action 点击本元素时要执行的动作
		 * @param text 显示的文字
		 * @param icon 显示的图标（可为null）
		 */
		public DefaultElementDTO(DefaultItemAction action, String text, Drawable icon)
		{
			this.action = action;
			this.text = text;
			this.icon = icon;
		}

		public DefaultItemAction getAction()
		{
			return action;
		}

		public String getText()
		{
			return text;
		}

		public Drawable getIcon()
		{
			return icon;
		}

		/**
		 * 本元素的自定义数据：即其动作的ident。
		 */
		public Object get__ident__()
		{
			// Returns null rather than failing when there is no action.
			return action == null ? null : action.get__ident__();
		}
	}

	/**
	 * 网格元素的点击动作，携带一个自定义数据（ident），执行时作为参数传给actionPerformed()。
	 */
	public static abstract class DefaultItemAction implements Action
	{
		private Object __ident__ = null;

		/**
		 * @param ident 自定义数据（比如功能id或者业务数据对象）
		 */
		public DefaultItemAction(Object ident)
		{
			this.__ident__ = ident;
		}

		public Object get__ident__()
		{
			return __ident__;
		}
	}

	/**
	 * 网格控件的默认adapter：每个网格项显示元素的文字和图标。
	 */
	public static class DefaultListAdapter extends BaseAdapter
	{
		protected Activity context = null;
		protected LayoutInflater layoutInflater = null;
		/** 网格项的布局资源id */
		protected int itemResId = -1;
		/** 网格项布局中显示文字的TextView的id */
		protected int maingridviewitem_text_view_id = -1;
		/** 网格项布局中显示图标的ImageView的id */
		protected int maingridviewitem_image_view_id = -1;
		/** 网格数据 */
		protected ArrayList<DefaultElementDTO> listData = new ArrayList<DefaultElementDTO>();

		public DefaultListAdapter(Activity context, int itemResId, int textViewResId, int imageViewResId)
		{
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.itemResId = itemResId;
			this.maingridviewitem_text_view_id = textViewResId;
			this.maingridviewitem_image_view_id = imageViewResId;
		}

		@Override
		public int getCount()
		{
			return listData.size();
		}

		@Override
		public DefaultElementDTO getItem(int position)
		{
			return listData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are just positions, so after removeItem every later element's id drops by one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell is rebound. Text and icon are both set on every call, so a null icon
			// clears the drawable left over from the previous element.
			if(convertView == null)
				convertView = layoutInflater.inflate(itemResId, parent, false);

			DefaultElementDTO dto = listData.get(position);
			((TextView)convertView.findViewById(maingridviewitem_text_view_id)).setText(dto.getText());
			((ImageView)convertView.findViewById(maingridviewitem_image_view_id)).setImageDrawable(dto.getIcon());
			return convertView;
		}

		public ArrayList<DefaultElementDTO> getListData()
		{
			return listData;
		}

		/**
		 * 设置新的网格数据（不会自动刷新界面，需要时请调用notifyDataSetChanged()）。
		 */
		public void setListData(ArrayList<DefaultElementDTO> listData)
		{
			this.listData = listData;
		}

		/**
		 * 删除指定位置的元素并刷新界面。
		 */
		public void removeItem(int position)
		{
			// Later elements shift left by one. A position outside 0..size-1 throws
			// IndexOutOfBoundsException before any refresh happens.
			listData.remove(position);
			notifyDataSetChanged();
		}
	}
}
