/*
 * Binds a list of PoiItem to rows showing the title with each keyword occurrence coloured, the
 * address line hidden when empty, and a check mark on the row at selectedPosition. The list is
 * held by reference, so callers that edit it in place only call notifyDataSetChanged. Clicks
 * report the row's adapter position through the listener set by setOnItemClickLisenter.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationOnItemClickLisenter;

import java.util.List;

/**
 * 位置列表（搜索结果、附近的地点）的adapter：每项显示位置名称（搜索关键字高亮）和地址，
 * 被选中的一项显示勾选标记。
 */
public class SearchLocationListAdapter extends RecyclerView.Adapter<SearchLocationListAdapter.ViewHolder>
{
	private Activity context = null;
	private List<PoiItem> list = null;
	/** 要在位置名称中高亮显示的搜索关键字 */
	private String keyword = "";
	/** 被选中项的索引，-1表示不显示选中标记 */
	private int selectedPosition = -1;
	private LocationOnItemClickLisenter onItemClickLisenter = null;

	public SearchLocationListAdapter(Activity context, List<PoiItem> list)
	{
		this.context = context;
		// The caller's list is kept by reference, not copied.
		this.list = list;
	}

	/**
	 * 设置列表数据并刷新。
	 *
	 * @param list 位置列表
	 * @param keyword 要在位置名称中高亮显示的搜索关键字
	 */
	public void setList(List<PoiItem> list, String keyword)
	{
		this.list = list;
		this.keyword = keyword;
		notifyDataSetChanged();
	}

	/**
	 * 设置被选中的项并刷新。
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
		// Rebinds every row, since both the old and the new checked row must change.
		notifyDataSetChanged();
	}

	public void setOnItemClickLisenter(LocationOnItemClickLisenter onItemClickLisenter)
	{
		this.onItemClickLisenter = onItemClickLisenter;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.chatting_location_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position)
	{
		PoiItem item = list.get(position);
		holder.viewTitle.setText(highlight(item.getTitle()));
		// Located or geocoded entries show their contentForShow address; other PoiItem show the
		// SDK snippet.
		String content = (item instanceof GetLocationPOIEntity) ? ((GetLocationPOIEntity)item).getContentForShow() : item.getSnippet();
		holder.viewContent.setText(content);
		holder.viewContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
		// INVISIBLE keeps the check mark's space, so a row's layout is the same whether it is
		// checked or not.
		holder.viewChecked.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
		// getAdapterPosition is read at click time rather than using the bound position, so the
		// index stays right after inserts made without a rebind.
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(onItemClickLisenter != null)
					onItemClickLisenter.onItemClick(holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// A null list shows zero rows.
		return list == null ? 0 : list.size();
	}

	/**
	 * 把文字中的搜索关键字标为高亮色。
	 */
	private CharSequence highlight(String text)
	{
		// A null title or an empty keyword returns the text unchanged.
		if(text == null || TextUtils.isEmpty(keyword))
			return text;
		SpannableString ss = new SpannableString(text);
		int color = context.getResources().getColor(R.color.blue_3894FF);
		// Matches are found left to right, and each search starts after the previous match, so
		// matches never overlap: "abab" with keyword "ab" colours 0–2 and 2–4, while "aaa" with
		// "aa" colours only 0–2.
		for(int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length()))
			ss.setSpan(new ForegroundColorSpan(color), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	static class ViewHolder extends RecyclerView.ViewHolder
	{
		TextView viewTitle;
		TextView viewContent;
		TextView viewChecked;

		ViewHolder(View itemView)
		{
			super(itemView);
			viewTitle = (TextView)itemView.findViewById(R.id.chatting_location_list_item_titleView);
			viewContent = (TextView)itemView.findViewById(R.id.chatting_location_list_item_contentView);
			viewChecked = (TextView)itemView.findViewById(R.id.chatting_location_list_item_checkedView);
		}
	}
}
