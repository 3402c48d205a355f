/*
 * Turns a list of Category objects into rows, each showing the category name, a background color
 * from Configuration and an optional left icon. getView reuses rows through a ViewHolder kept in
 * the view tag. It resolves the icon string either as a numeric resource id or, failing that, as a
 * drawable name through getResIdByName.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class GroupWithImgAdapter extends BaseAdapter {
    private List<Category> list;
    private Context context;

    public GroupWithImgAdapter(Context ctx, List<Category> list) {
        this.context = ctx;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int index) {
        return list.get(index);
    }

    /**
     * Make a view to hold each row
     */
    static class ViewHolder {
        ImageView icon;
        TextView groupItem;
    }

    /**
     * Use a ViewHolder to cache the view elements and avoid multiple calls to findViewById
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView;
        ViewHolder holder;
        // Only newly inflated rows look up their child views. Recycled rows take the holder stored
        // in the tag here.
        if (convertView == null) {
            item = LayoutInflater.from(context).inflate(R.layout.group_item_withpic, null);
            holder = new ViewHolder();
            item.setTag(holder);

            holder.groupItem = (TextView) item.findViewById(R.id.groupItem);
            holder.icon = (ImageView) item.findViewById(R.id.groupItemLeftIV);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category group = list.get(position);
        holder.groupItem.setText(group.getDname());
        item.setBackgroundColor(Configuration.getUIColor(group.getColor()));

        // A positive parse result is used directly as a resource id. Any other result sends the
        // string to the drawable-name lookup.
        int iconImage = StringUtil.parseInt(group.getIcon(), 0);
        if (iconImage > 0) {
            holder.icon.setImageResource(iconImage);
        } else {
            iconImage = getResIdByName(group.getIcon());
            // If neither form resolves, the image is cleared so a recycled row shows no old icon.
            if (iconImage > 0) {
                holder.icon.setImageResource(iconImage);
            } else {
                holder.icon.setImageDrawable(null);
            }
        }

        return item;
    }

    //agenda_blue_all_day_0.png -> R.drawable.agenda_blue_all_day_0
    protected int getResIdByName(String imgName) {
        // Names that StringUtil.isNotEmpty rejects skip the lookup and return -1.
        if (StringUtil.isNotEmpty(imgName)) {
            imgName = imgName.toLowerCase();
            Resources res = context.getResources();
            // The drawable is looked up in the package named by the config, not taken from the
            // context.
            String pkgName = ConfForApp.packageName;
            try {
                // Hyphens become underscores after lowercasing, e.g. "Agenda-Blue" ->
                // "agenda_blue". getIdentifier returns 0 when no drawable matches, and the caller
                // treats 0 like -1.
                imgName = imgName.replaceAll("-", "_");
                int nNameResID = res.getIdentifier(imgName, "drawable", pkgName);
                return nNameResID;
            } catch (Exception e) {
            }
        }
        return -1;
    }

    public long getItemId(int index) {
        // Row ids are simply positions.
        return index;
    }
}
