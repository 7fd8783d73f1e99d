/*
 * Builds and rebinds the rows of a sectioned list made of four kinds of row: a section title, a
 * row of up to four tag cards, a row of up to three MV tiles, and a row of up to four ordinary
 * grid tiles. getType maps a bean's exact class to an index from 0 to 3, and getLayoutId turns
 * that index into the matching layout. getMultiTypeView picks a builder by the bean's class. That
 * builder inflates the layout when no view is recycled, caches the child views in a holder stored
 * as the view's tag, and then fills each slot. Every clickable view shares one static listener,
 * and the click data for each bind travels in an ObjectHolder set as that view's tag, which
 * ItemClickListener reads back to call the OnViewClickListener.
 */
package cn.zenrevik.ui.adapter.multitype.viewfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.image.ImageLoader;
import cn.zenrevik.base.util.MvQualityUtils;
import cn.zenrevik.mod.quku.QukuUtils;
import cn.zenrevik.ui.adapter.multitype.bean.BaseMultiTypeBean;
import cn.zenrevik.ui.adapter.multitype.bean.ColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.MVColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.TagColumnBean;
import cn.zenrevik.ui.adapter.multitype.bean.TitleBean;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

public class DefualtMultiTypeViewFactory implements MultiTypeViewFactory {
    private static final String TAG = "DefualtMultiTypeViewFactory";

    /**
     * Indexed by the values getType returns: 0 title, 1 tag row, 2 MV row, 3 ordinary row.
     * Reordering either side makes the layouts no longer match the types.
     */
    private static final int layouts[];

    static {
        layouts = new int[]{
                R.layout.item_title,
                R.layout.item_tag_column,
                R.layout.item_mv_column,
                R.layout.item_column
        };
    }

    /**
     * One stateless listener shared by every instance and every row. It learns which bean and slot
     * were clicked only from the ObjectHolder tag placed on the clicked view during binding.
     */
    private static View.OnClickListener _clickListener = new ItemClickListener();

    /**
     * Binds an MVColumnBean into a three-slot row. v must be null or a view this method returned
     * earlier, because its tag is cast to ColumnHolder and its three slots are reused without any
     * lookup.
     */
    private View getMvView(final Context context, View v, final BaseMultiTypeBean fbean, OnViewClickListener callback, ImageLoader imageLoader) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_mv_column, null);
        }
        ColumnHolder holder = (ColumnHolder) v.getTag();
        MVColumnBean bean = (MVColumnBean) fbean;
        // First bind of this view: the findViewById lookups and the listener hookup run only here,
        // so rebinding a recycled row costs only the per-slot updates below.
        if (holder == null) {
            holder = new ColumnHolder();
            List<ItemHolder> items = new ArrayList<ItemHolder>();
            ItemHolder layout1 = new ItemHolder();

            /*field1*/
            layout1.item = v.findViewById(R.id.mv_layout1);
            layout1.pic = (ImageView) v.findViewById(R.id.grid_image);
            layout1.tag = (ImageView) v.findViewById(R.id.quku_item_tag);
            layout1.title = (TextView) v.findViewById(R.id.list_name);
            layout1.item_bg = v.findViewById(R.id.grid_bg);
            // Widens the background to a 16:10 frame from its layout height using integer math.
            // For example, a height of 90 gives 90 * 16 / 10 = 144 for the width. This is skipped
            // when the view has no layout params yet.
            ViewGroup.LayoutParams params = layout1.item_bg.getLayoutParams();
            if (params != null) {
                params.width = params.height * 16 / 10;
                params.height = params.height;
                layout1.item_bg.setLayoutParams(params);
            }
            layout1.item.setOnClickListener(_clickListener);
            items.add(layout1);
            /*field2*/
            ItemHolder layout2 = new ItemHolder();
            layout2.item = v.findViewById(R.id.mv_layout2);
            layout2.pic = (ImageView) v.findViewById(R.id.grid_image2);
            layout2.title = (TextView) v.findViewById(R.id.list_name2);
            layout2.tag = (ImageView) v.findViewById(R.id.quku_item_tag2);
            layout2.item_bg = v.findViewById(R.id.grid_bg2);
            ViewGroup.LayoutParams params2 = layout2.item_bg.getLayoutParams();
            if (params2 != null) {
                params2.width = params2.height * 16 / 10;
                params2.height = params2.height;
                layout2.item_bg.setLayoutParams(params2);
            }
            layout2.item.setOnClickListener(_clickListener);
            items.add(layout2);
            /**field3*/
            ItemHolder layout3 = new ItemHolder();
            layout3.item = v.findViewById(R.id.mv_layout3);
            layout3.pic = (ImageView) v.findViewById(R.id.grid_image3);
            layout3.title = (TextView) v.findViewById(R.id.list_name3);
            layout3.tag = (ImageView) v.findViewById(R.id.quku_item_tag3);
            layout3.item_bg = v.findViewById(R.id.grid_bg3);
            ViewGroup.LayoutParams params3 = layout3.item_bg.getLayoutParams();
            if (params3 != null) {
                params3.width = params3.height * 16 / 10;
                params3.height = params3.height;
                layout3.item_bg.setLayoutParams(params3);
            }
            layout3.item.setOnClickListener(_clickListener);
            items.add(layout3);
            holder.items = items;
            v.setTag(holder);
        }

        // Slot i shows data item i. Slots beyond the data but under getColumnSize stay INVISIBLE,
        // so they keep their width and the visible tiles stay aligned, and slots at or past the
        // column size are GONE. For example, two items with a column size of 3 leave slots 0 and 1
        // visible and slot 2 invisible.
        List columData = bean.getColumData();
        for (int i = 0; i < 3; i++) {
            if (i < columData.size()) {
                ItemHolder holderinfo = holder.items.get(i);
                BaseQukuItem baseQukuItem = (BaseQukuItem) columData.get(i);

                holderinfo.item.setVisibility(View.VISIBLE);
                holderinfo.title.setText(baseQukuItem.getName());

                // Only MvInfo items get a quality badge. The high-quality icon wins when both
                // checks would pass, and items whose tags match neither hide the badge.
                if ((baseQukuItem instanceof MvInfo)) {
                    MvInfo itemMvInfo = (MvInfo) baseQukuItem;
                    holderinfo.item_bg.setVisibility(View.VISIBLE);
                    holderinfo.tag.setVisibility(View.VISIBLE);
                    if (MvQualityUtils.hasHighQuality(itemMvInfo.getTags())) {
                        holderinfo.tag.setImageResource(R.drawable.mv_hq);
                    } else if (MvQualityUtils.hasLowQuality(itemMvInfo.getTags())) {
                        holderinfo.tag.setImageResource(R.drawable.mv_sq);
                    } else {
                        holderinfo.tag.setVisibility(View.GONE);
                    }
                } else {
                    // 不是mv 就不显示标签
                    holderinfo.item_bg.setVisibility(View.VISIBLE);
                    holderinfo.tag.setVisibility(View.GONE);
                    holderinfo.tag.setVisibility(View.GONE);
                }
                // A fresh holder is made on every bind, so a recycled slot never reports the bean
                // or position it showed before. pos is the slot index, which ItemClickListener
                // passes on as the index into the column data.
                ObjectHolder holder1 = new ObjectHolder();
                holder1.baseMultiTypeBean = fbean;
                holder1.clickListener = callback;
                holder1.pos = i;
                holderinfo.item.setTag(holder1);
                imageLoader.display(baseQukuItem.getImageUrl(), holderinfo.pic);
            } else if (i < bean.getColumnSize()) {
                holder.items.get(i).item.setVisibility(View.INVISIBLE);
            } else {
                holder.items.get(i).item.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Binds an ordinary ColumnBean into a four-slot row. It uses the same recycling,
     * slot-visibility and click-tag rules as the MV row, but does not resize the backgrounds.
     */
    private View getNormalColumnView(final Context context, View v, final BaseMultiTypeBean fbean, OnViewClickListener callback, ImageLoader imageLoader) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_column, null);
        }
        ColumnHolder holder = (ColumnHolder) v.getTag();
        ColumnBean bean = (ColumnBean) fbean;
        if (holder == null) {
            holder = new ColumnHolder();
            List<ItemHolder> items = new ArrayList<ItemHolder>();
            ItemHolder layout1 = new ItemHolder();

            /*field1*/
            layout1.item = v.findViewById(R.id.column_layout1);
            // Each slot's views are looked up by their own ids, and the holder list order (slot 1
            // to 4) is what ties slot i to data item i below.
            layout1.pic = (ImageView) v.findViewById(R.id.grid_image);
            layout1.title = (TextView) v.findViewById(R.id.list_name);
            layout1.tag = (ImageView) v.findViewById(R.id.quku_item_tag);
            layout1.item_bg = v.findViewById(R.id.grid_bg);
            layout1.item.setOnClickListener(_clickListener);
            items.add(layout1);
            /*field2*/
            ItemHolder layout2 = new ItemHolder();
            layout2.item = v.findViewById(R.id.column_layout2);
            layout2.pic = (ImageView) v.findViewById(R.id.grid_image2);
            layout2.tag = (ImageView) v.findViewById(R.id.quku_item_tag2);
            layout2.title = (TextView) v.findViewById(R.id.list_name2);
            layout2.item_bg = v.findViewById(R.id.grid_bg2);
            layout2.item.setOnClickListener(_clickListener);
            items.add(layout2);
            /**field3*/
            ItemHolder layout3 = new ItemHolder();
            layout3.item = v.findViewById(R.id.column_layout3);
            layout3.pic = (ImageView) v.findViewById(R.id.grid_image3);
            layout3.tag = (ImageView) v.findViewById(R.id.quku_item_tag3);
            layout3.title = (TextView) v.findViewById(R.id.list_name3);
            layout3.item_bg = v.findViewById(R.id.grid_bg3);
            layout3.item.setOnClickListener(_clickListener);
            items.add(layout3);
            /**field4*/
            ItemHolder layout4 = new ItemHolder();
            layout4.item = v.findViewById(R.id.column_layout4);
            layout4.pic = (ImageView) v.findViewById(R.id.grid_image4);
            layout4.title = (TextView) v.findViewById(R.id.list_name4);
            layout4.tag = (ImageView) v.findViewById(R.id.quku_item_tag4);
            layout4.item_bg = v.findViewById(R.id.grid_bg4);
            layout4.item.setOnClickListener(_clickListener);
            items.add(layout4);
            holder.items = items;
            v.setTag(holder);
        }

        List columData = bean.getColumData();
        for (int i = 0; i < 4; i++) {
            if (i < columData.size()) {
                ItemHolder holderinfo = holder.items.get(i);
                BaseQukuItem baseQukuItem = (BaseQukuItem) columData.get(i);

                holderinfo.item.setVisibility(View.VISIBLE);
                holderinfo.title.setText(baseQukuItem.getName());

                // Items whose type is "artist" skip the subtitle lookup.
                if (!"artist".equals(baseQukuItem.getType())) {
                    QukuUtils.getItemSubtitle(baseQukuItem, bean.getGridType());
                }

                // The badge is chosen by the item's type string. "mv" items get a quality badge
                // picked as in the MV row, "radio" items get the radio badge, and any other type
                // hides it, so a recycled slot never keeps a stale badge.
                if ("mv".equals(baseQukuItem.getType())) {
                    MusicInfo musicInfo = (MusicInfo) baseQukuItem;
                    holderinfo.tag.setVisibility(View.VISIBLE);
                    if (MvQualityUtils.hasHighQuality(musicInfo.getTags())) {
                        holderinfo.tag.setImageResource(R.drawable.mv_hq);
                    } else if (MvQualityUtils.hasLowQuality(musicInfo.getTags())) {
                        holderinfo.tag.setImageResource(R.drawable.mv_sq);
                    } else {
                        holderinfo.tag.setVisibility(View.GONE);
                    }
                } else if ("radio".equals(baseQukuItem.getType())) {
                    holderinfo.tag.setVisibility(View.VISIBLE);
                    holderinfo.tag.setImageResource(R.drawable.tag_radio);
                } else {
                    holderinfo.tag.setVisibility(View.GONE);
                }
                ObjectHolder holder1 = new ObjectHolder();
                holder1.baseMultiTypeBean = fbean;
                holder1.clickListener = callback;
                holder1.pos = i;
                holderinfo.item.setTag(holder1);
                imageLoader.display(baseQukuItem.getImageUrl(), holderinfo.pic);
            } else if (i < bean.getColumnSize()) {
                holder.items.get(i).item.setVisibility(View.INVISIBLE);
            } else {
                holder.items.get(i).item.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Binds a tag-card row of four slots. Its holders fill only the item, picture and title, so
     * tag and background are never touched here. The card picture is loaded from the item's
     * summary string rather than its image URL.
     */
    private View getTagView(final Context context, View v, final BaseMultiTypeBean fbean, OnViewClickListener callback, ImageLoader imageLoader) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_tag_column, null);
        }
        ColumnHolder holder = (ColumnHolder) v.getTag();
        ColumnBean bean = (ColumnBean) fbean;
        if (holder == null) {
            holder = new ColumnHolder();
            List<ItemHolder> items = new ArrayList<ItemHolder>();
            ItemHolder layout1 = new ItemHolder();

            /*field1*/
            layout1.item = v.findViewById(R.id.grid_bg);
            // Here the clickable item is the grid background itself, unlike the other rows where
            // it is a separate enclosing layout.
            layout1.pic = (ImageView) v.findViewById(R.id.grid_image);
            layout1.title = (TextView) v.findViewById(R.id.grid_name);
            layout1.item.setOnClickListener(_clickListener);
            items.add(layout1);
            /*field2*/
            ItemHolder layout2 = new ItemHolder();
            layout2.item = v.findViewById(R.id.grid_bg2);
            layout2.pic = (ImageView) v.findViewById(R.id.grid_image2);
            layout2.title = (TextView) v.findViewById(R.id.grid_name2);
            layout2.item.setOnClickListener(_clickListener);
            items.add(layout2);
            /**field3*/
            ItemHolder layout3 = new ItemHolder();

            layout3.item = v.findViewById(R.id.grid_bg3);
            layout3.pic = (ImageView) v.findViewById(R.id.grid_image3);
            layout3.title = (TextView) v.findViewById(R.id.grid_name3);
            layout3.item.setOnClickListener(_clickListener);
            items.add(layout3);
            /**field4*/
            ItemHolder layout4 = new ItemHolder();
            layout4.item = v.findViewById(R.id.grid_bg4);
            layout4.pic = (ImageView) v.findViewById(R.id.grid_image4);
            layout4.title = (TextView) v.findViewById(R.id.grid_name4);
            layout4.item.setOnClickListener(_clickListener);
            items.add(layout4);
            holder.items = items;
            v.setTag(holder);
        }

        List columData = bean.getColumData();
        for (int i = 0; i < 4; i++) {
            if (i < columData.size()) {
                ItemHolder holderinfo = holder.items.get(i);
                BaseQukuItem baseQukuItem = (BaseQukuItem) columData.get(i);

                holderinfo.item.setVisibility(View.VISIBLE);
                holderinfo.title.setText(baseQukuItem.getName());

                ObjectHolder holder1 = new ObjectHolder();
                holder1.baseMultiTypeBean = fbean;
                holder1.clickListener = callback;
                holder1.pos = i;
                holderinfo.item.setTag(holder1);
                imageLoader.display(baseQukuItem.getSummary(), holderinfo.pic);
            } else if (i < bean.getColumnSize()) {
                holder.items.get(i).item.setVisibility(View.INVISIBLE);
            } else {
                holder.items.get(i).item.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Binds a section header. Only the "more" text is clickable, not the whole row. Its
     * ObjectHolder is created once per view and overwritten on every bind, leaving pos at its
     * default of 0.
     */
    private View getTitleView(Context context, View v, BaseMultiTypeBean fbean, OnViewClickListener callback) {
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_title, null);
        }
        TitleViewHolder holder = (TitleViewHolder) v.getTag();
        if (holder == null) {
            holder = new TitleViewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.isMore = (TextView) v.findViewById(R.id.more);
            v.setTag(holder);
        }
        TitleBean bean = (TitleBean) fbean;
        // Reusing the holder already on the view keeps one object per header view. The bean and
        // callback must still be reassigned each time, because the view may now show a different
        // section.
        ObjectHolder holder1 = (ObjectHolder) holder.isMore.getTag();
        if (holder1 == null) {
            holder1 = new ObjectHolder();
            holder.isMore.setTag(holder1);
        }
        holder1.baseMultiTypeBean = bean;
        holder1.clickListener = callback;
        holder.isMore.setOnClickListener(_clickListener);

        BaseOnlineSection baseOnlineSection = bean.getBaseOnlineSection();
        holder.title.setText(baseOnlineSection.getDesc());
        // The "more" link is hidden when the section has neither a timestamp nor a subtitle, or
        // when its description equals the fixed section name tested next. Otherwise it is shown,
        // with its label reset on each bind.
        if (baseOnlineSection.getTimestamp() == 0 && TextUtils.isEmpty(baseOnlineSection.getSubtitle())) {
            holder.isMore.setVisibility(View.GONE);
        } else if ("热门电台".equals(baseOnlineSection.getDesc())) {
            holder.isMore.setVisibility(View.GONE);
        } else {
            holder.isMore.setVisibility(View.VISIBLE);
            holder.isMore.setText("更多>>");
        }

        return v;
    }

    /**
     * type must come from getType; any value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getLayoutId(int type) {
        return layouts[type];
    }

    /**
     * Rejects a null bean, and any non-null handler that is not an OnViewClickListener, with
     * RuntimeException. A null handler is allowed and leaves callback null, so ItemClickListener
     * then ignores clicks on the built views.
     */
    @Override
    public View getMultiTypeView(Context context, View v, BaseMultiTypeBean bean,
                                 ViewEventHandler viewEventHandler, ImageLoader imageLoader) {
        if (bean == null) {
            throw new RuntimeException("bean is null");
        }
        OnViewClickListener callback = null;
        if (viewEventHandler != null) {
            if (viewEventHandler instanceof OnViewClickListener) {
                callback = (OnViewClickListener) viewEventHandler;
            } else {
                throw new RuntimeException("viewEventHandler is not OnViewClickListener's instance");
            }
        }
        /**标题*/
        if (bean.getClass().equals(TitleBean.class)) {
            v = getTitleView(context, v, bean, callback);
        }
        /** 常规一行4个图 */
        else if (bean.getClass().equals(ColumnBean.class)) {
            v = getNormalColumnView(context, v, bean, callback, imageLoader);
        }
        /** 标签卡片*/
        else if (bean instanceof TagColumnBean) {
            v = getTagView(context, v, bean, callback, imageLoader);
        }
        /** mv一行3*/
        else if (bean instanceof MVColumnBean) {
            v = getMvView(context, v, bean, callback, imageLoader);
        }
        // Title and ordinary rows match only their exact classes, while tag and MV rows also
        // accept subclasses. A bean matching none of the four returns v as passed in, which may be
        // null.
        return v;
    }

    @Override
    public int getType(BaseMultiTypeBean bean) {
        // Uses exact class identity, so subclasses of these four classes fall through to the
        // exception.
        if (bean.getClass() == TitleBean.class) {
            return 0;
        } else if (bean.getClass() == TagColumnBean.class) {
            return 1;
        } else if (bean.getClass() == MVColumnBean.class) {
            return 2;
        } else if (bean.getClass() == ColumnBean.class) {
            return 3;
        }
        throw new RuntimeException("bean:" + bean + "is unsupportable");
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Cached slot holders of one column row, in slot order; index i matches data item i.
     */
    static class ColumnHolder {

        List<ItemHolder> items;
    }

    /**
     * Child views of one slot. item carries the click listener and the ObjectHolder tag set on
     * each bind.
     */
    static class ItemHolder {

        ImageView pic;
        TextView title;
        ImageView tag;
        ImageView mv_download;
        View item;
        View item_bg;
    }

    /**
     * Click payload for one bind, attached as a view tag and unpacked by ItemClickListener.
     */
    static class ObjectHolder {
        BaseMultiTypeBean baseMultiTypeBean;
        OnViewClickListener clickListener;
        int pos;
    }

    /**
     * The handler that callers pass to getMultiTypeView must implement this. onColumnClick
     * receives the clicked slot index and the bean's full column data list.
     */
    public interface OnViewClickListener extends ViewEventHandler {
        void onTitleSectionClick(TitleBean titleBean);

        void onColumnClick(int pos, List ColumnItemLinst);
    }

    static class TitleViewHolder {
        TextView title;
        TextView isMore;
    }
}
