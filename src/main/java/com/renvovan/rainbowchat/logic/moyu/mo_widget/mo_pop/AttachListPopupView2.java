/*
 * A popup attached to a view that lists rows of an icon and a label and reports the row the user
 * picks. Callers chain bindLayout, bindItemLayout, setStringData, setOffsetXAndY and
 * setOnSelectListener before it is shown. Then initPopupContent builds one ItemBean per label and
 * fills a MoCommonAdapter with them. A click passes the position and label to the listener and
 * closes the popup when popupInfo.autoDismiss is set. isWhite chooses both the list background and
 * the text color.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_widget.mo_pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.interfaces.OnSelectListener;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonAdapter;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonOnItemClickListener;
import com.renvovan.rainbowchat.logic.moyu.mo_adapter.mo_common_adapter.MoCommonViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AttachListPopupView2 extends AttachPopupView2 {
    /**
     * Zero means no custom layout was bound, so getImplLayoutId and the adapter fall back to the
     * default layouts.
     */
    protected  int bindLayoutId,bindItemLayoutId;
    /**
     * Labels, paired by index with iconIds; setStringData must run before initPopupContent, which
     * reads data.length.
     */
    String[] data;
    /**
     * Must hold at least as many entries as data, since row i reads iconIds[i]; an entry of 0
     * means no icon.
     */
    int[] iconIds;
    VerticalRecyclerView recyclerView;
    private OnSelectListener selectListener;
    /**
     * true gives a white background with dark text; false gives a dark background with white text.
     */
    private boolean isWhite=false;
    private Context context;

    public AttachListPopupView2(@NonNull Context context) {
        super(context);
        this.context=context;
    }

    public AttachListPopupView2(@NonNull Context context,boolean isWhite) {
        super(context);
        this.context=context;
        this.isWhite=isWhite;
    }

    public AttachListPopupView2 bindLayout(int layoutId) {
        this.bindLayoutId = layoutId;
        return this;
    }

    public AttachListPopupView2 bindItemLayout(int layoutId) {
        this.bindItemLayoutId = layoutId;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return bindLayoutId == 0 ? R.layout.xpopup_attch_layout : bindLayoutId;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setupDivider(true);
        if (isWhite){
            recyclerView.setBackgroundResource(R.drawable.mo_white_square);
        }else {
            recyclerView.setBackgroundResource(R.drawable.xpopup_round3_dark_color);
        }
        List<ItemBean> list=new ArrayList<>();
        // For example, data {"A","B"} with iconIds {r1, 0} yields two rows, and only the first
        // gets an icon set.
        for (int i=0;i<data.length;i++){
            list.add(new ItemBean(iconIds[i],data[i]));
        }
        MoCommonAdapter<ItemBean> adapter=new MoCommonAdapter<ItemBean>(context,list, bindItemLayoutId == 0 ? R.layout.mo_xpopup_adapter_text : bindItemLayoutId) {
            @Override
            public void convert(MoCommonViewHolder holder,  ItemBean moduleBean) {
                AppCompatImageView iv_image=holder.getView(R.id.iv_image);
                // Icon id 0 skips setImageResource, leaving whatever the item layout shows.
                if(moduleBean.getIconId()!=0){
                    iv_image.setImageResource(moduleBean.getIconId());
                }

                TextView tv_text=holder.getView(R.id.tv_text);
                // A null label leaves the text and color as the item layout defines them.
                if(moduleBean.getTagName()!=null){
                    if (isWhite){
                        tv_text.setTextColor(getResources().getColor(R.color._xpopup_list_black_text));
                    }else {
                        tv_text.setTextColor(getResources().getColor(R.color.white_FFFFFF));
                    }
                    tv_text.setText(moduleBean.getTagName());
                }
            }

            @Override
            public MoCommonViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(MoCommonViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
            }
        };

        adapter.setOnItemClickListener(new MoCommonOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent,  MoCommonViewHolder holder, View view, int position) {
                if (selectListener != null) {
                    // The label is read back from the adapter's list at the clicked position, so
                    // it equals data[position].
                    selectListener.onSelect(position, adapter.getDatas().get(position).getTagName());
                }
                // popupInfo comes from the base popup; without autoDismiss the popup stays open
                // after a pick.
                if (popupInfo.autoDismiss) dismiss();
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, int position) {
                return false;
            }

        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Both arrays are kept as given and read only when the popup content is built.
     */
    public AttachListPopupView2 setStringData(String[] data, int[] iconIds) {
        this.data = data;
        this.iconIds = iconIds;
        return this;
    }

    /**
     * 设置偏移量
     */
    public AttachListPopupView2 setOffsetXAndY(int x,int y){
        // Adds to the current defaults rather than replacing them, so two calls with (5, 0) move
        // the popup 10 px right in total.
        defaultOffsetX+=x;
        defaultOffsetY+=y;
        return this;
    }

    public AttachListPopupView2 setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    /**
     * An inner, non-static class, so each row object holds a reference to its popup.
     */
    public class ItemBean implements Serializable {
        private int iconId;
        private String tagName;

        public ItemBean(int iconId, String tagName) {
            this.iconId = iconId;
            this.tagName = tagName;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

    }
}
