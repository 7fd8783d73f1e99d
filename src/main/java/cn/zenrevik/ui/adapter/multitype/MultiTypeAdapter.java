/*
 * Drives an Android list whose rows can be of several kinds, and hands all row-type and view
 * decisions to a MultiTypeViewFactory. The constructor is package-private, so code outside this
 * package gets instances from the nested Builder. build requires a context, falls back to
 * DefualtMultiTypeViewFactory when none was set, and copies the data, event handler and image
 * loader onto the adapter. Each getView passes the context, recycled view, item, event handler and
 * image loader to the factory. release shuts down the image loader if one was supplied.
 */
package cn.zenrevik.ui.adapter.multitype;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zenrevik.base.image.ImageLoader;
import cn.zenrevik.ui.adapter.multitype.bean.BaseMultiTypeBean;
import cn.zenrevik.ui.adapter.multitype.viewfactory.MultiTypeViewFactory;
import cn.zenrevik.ui.adapter.multitype.viewfactory.DefualtMultiTypeViewFactory;

import java.util.List;

public final class MultiTypeAdapter extends BaseAdapter {
    /**
     * Raw list; getItem casts each element to BaseMultiTypeBean, so any other element type fails
     * there with ClassCastException.
     */
    private List datas;
    private MultiTypeViewFactory.ViewEventHandler eventHandler;
    private ImageLoader imageLoader;
    private Context mContext;
    private MultiTypeViewFactory viewFactory;

    MultiTypeAdapter() {
    }

    public int getCount() {
        return this.datas == null ? 0 : this.datas.size();
    }

    public List getDatas() {
        return this.datas;
    }

    public ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public BaseMultiTypeBean getItem(int position) {
        return this.datas == null ? null : (BaseMultiTypeBean) this.datas.get(position);
    }

    public long getItemId(int position) {
        return this.datas == null ? 0 : (long) position;
    }

    /**
     * Android needs these values to lie between 0 and getViewTypeCount() - 1 to recycle views
     * correctly.
     */
    public int getItemViewType(int position) {
        return this.viewFactory.getType(getItem(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView, when not null, is a recycled view of the same type as getItemViewType
        // returned, so the factory can reuse it.
        return this.viewFactory.getMultiTypeView(this.mContext, convertView, getItem(position), this.eventHandler, this.imageLoader);
    }

    /**
     * Android reads this count when the adapter is set on the list, so the factory's count must
     * stay fixed after that.
     */
    public int getViewTypeCount() {
        return this.viewFactory.getViewTypeCount();
    }

    public void release() {
        if (this.imageLoader != null) {
            this.imageLoader.shutdown();
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDatas(List datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setEventHandler(MultiTypeViewFactory.ViewEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setViewFactory(MultiTypeViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public static class Builder {
        private List data;
        private MultiTypeViewFactory.ViewEventHandler eventHandler;
        private MultiTypeViewFactory factory;
        private ImageLoader imageLoader;

        public MultiTypeAdapter build(Context context) {
            // Fails at once with a RuntimeException, because every row view is built with this
            // context.
            if (context == null) {
                throw new RuntimeException("context is null");
            }
            if (this.factory == null) {
                // The default is stored back in the builder, so later builds from the same Builder
                // share this factory instance.
                this.factory = new DefualtMultiTypeViewFactory();
            }
            MultiTypeAdapter adapter = new MultiTypeAdapter();
            adapter.setContext(context);
            // This also calls notifyDataSetChanged, which has no effect yet because no list
            // observes the new adapter.
            adapter.setDatas(this.data);
            adapter.setViewFactory(this.factory);
            adapter.setEventHandler(this.eventHandler);
            adapter.setImageLoader(this.imageLoader);
            return adapter;
        }

        /**
         * Each setter returns the builder so calls can be chained before build.
         */
        public Builder setData(List data) {
            this.data = data;
            return this;
        }

        public Builder setEventHandler(MultiTypeViewFactory.ViewEventHandler eventHandler) {
            this.eventHandler = eventHandler;
            return this;
        }

        public Builder setFactory(MultiTypeViewFactory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setImageloader(ImageLoader imageLoader) {
            this.imageLoader = imageLoader;
            return this;
        }
    }
}
