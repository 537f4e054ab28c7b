/*
 * Fills a list widget with rows showing each BeanPlace's name. The row at selectedPosition is
 * drawn in red and all others in dark grey. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag.
 */
package com.calrevex.checkfood.beans;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrevex.checkfood.R;

import java.util.List;

public class PlaceAdapter extends BaseAdapter {
    private List<BeanPlace> datas;
    private Context context;
    /**
     * Starts at 9999, so in a list shorter than 10000 rows none is red until setSelectedPosition
     * picks a position.
     */
    private int selectedPosition = 9999;

    public PlaceAdapter(Context context, List<BeanPlace> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_place, null);
            holder.placeText = view.findViewById(R.id.place_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.placeText.setText(datas.get(position).getPlaceName());
        if (selectedPosition == position) {
            holder.placeText.setTextColor(Color.parseColor("#ff0000"));
        } else {
            // Both colours must be set here, since a recycled row still carries the colour it was
            // last given.
            holder.placeText.setTextColor(Color.parseColor("#333333"));
        }
        return view;
    }
    /**
     * Only stores the value; the caller must call notifyDataSetChanged for visible rows to redraw.
     */
    public void setSelectedPosition(int selected) {
        selectedPosition = selected;
    }
    class ViewHolder {
        TextView placeText;
    }
}
