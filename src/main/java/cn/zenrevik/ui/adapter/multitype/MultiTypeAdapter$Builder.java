package cn.zenrevik.ui.adapter.multitype;

import android.content.Context;

import cn.zenrevik.base.image.ImageLoader;
import cn.zenrevik.ui.adapter.multitype.viewfactory.DefualtMultiTypeViewFactory;
import cn.zenrevik.ui.adapter.multitype.viewfactory.MultiTypeViewFactory;
import cn.zenrevik.ui.adapter.multitype.viewfactory.MultiTypeViewFactory$ViewEventHandler;

import java.util.List;

/**
 * Every field is optional, and only the context is checked when building.
 */
public class MultiTypeAdapter$Builder {
    private List data;
    private MultiTypeViewFactory$ViewEventHandler eventHandler;
    private MultiTypeViewFactory factory;
    private ImageLoader imageLoader;

    public MultiTypeAdapter build(Context context) {
        if (context == null) {
            // Fails at once, since the context is handed to the factory for every row.
            throw new RuntimeException("context is null");
        }
        if (this.factory == null) {
            // The default is kept in the builder, so later builds share this factory instance.
            this.factory = new DefualtMultiTypeViewFactory();
        }
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.setContext(context);
        // No list observes the new adapter yet. Notifying before the factory is set therefore
        // triggers no view or type calls.
        adapter.setDatas(this.data);
        adapter.setViewFactory(this.factory);
        adapter.setEventHandler(this.eventHandler);
        // A null loader is passed through as is, and release then does nothing.
        adapter.setImageLoader(this.imageLoader);
        return adapter;
    }

    public MultiTypeAdapter$Builder setData(List data) {
        this.data = data;
        return this;
    }

    public MultiTypeAdapter$Builder setEventHandler(MultiTypeViewFactory$ViewEventHandler eventHandler) {
        this.eventHandler = eventHandler;
        return this;
    }

    public MultiTypeAdapter$Builder setFactory(MultiTypeViewFactory factory) {
        this.factory = factory;
        return this;
    }

    public MultiTypeAdapter$Builder setImageloader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }
}
