/*
 * A dropdown adapter whose rows come from mList, which SuggestFilter replaces with the generated
 * full addresses. It does not use ArrayAdapter's own item storage. getView inflates a custom row
 * layout and reuses recycled rows through SuggestViewHolder tags. The static suffix table is
 * shared with AutoCompleteEmailEdit and SuggestFilter, so both match against the same entries.
 */
package cn.zenrevik.ui.userinfo.auto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.zenrevik.kwmusichd.R;

import java.util.List;

/**
 * 邮箱后缀一键提示对应的列表项适配器
 *
 */
public class SuggestAdapter extends ArrayAdapter implements Filterable {

    /**
     * Stays null until the filter first publishes results, and until then getCount reports 0.
     */
    List mList;
    private Context mContext;
    private LayoutInflater tempInflater;
    private SuggestFilter mFilter;
    /**
     * All entries are lower case and start with "@". Callers lower-case the typed suffix before
     * comparing it with them.
     */
    public static final String[] emailSuffix = new String[]{
            "@qq.com",
            "@163.com",
            "@126.com",
            "@sina.com",
            "@sohu.com",
            "@gmail.com",
            "@139.com"
    };

    public SuggestAdapter(Context context, int resource) {
        super(context, resource);
        this.mContext = context;
        tempInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : ((String) mList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, because the list is rebuilt on every filter pass.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestViewHolder holder = null;
        // A new row is inflated only when no recycled view is given. Recycled rows get their
        // holder back from the tag, so the text view is looked up once.
        if (convertView == null) {
            holder = new SuggestViewHolder(this);
            convertView = tempInflater.inflate(R.layout.local_login_down_list, null);

            holder.downItem = (TextView) convertView.findViewById(R.id.down_item);
            convertView.setTag(holder);
        } else {
            holder = (SuggestViewHolder) convertView.getTag();
        }
        holder.downItem.setText((CharSequence) mList.get(position));

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Creates the filter on first request and returns that same instance afterwards.
        if (mFilter == null) {
            mFilter = new SuggestFilter(this);
        }
        return mFilter;
    }

}
