/*
 * Shows a fixed array of info items, one row each, with a caption and details text; an empty field
 * hides its view. Recycled rows are reused through a holder kept in the view tag.
 */
package com.obsalia.obsalia;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsalia.obsalia.data.InfoItemData;

final class InfoListViewAdapter extends BaseAdapter {
    InfoListViewAdapter(@NonNull Context context, @NonNull InfoItemData[] data) {
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InfoItemData itemData = data[position];

        ViewHolder holder;

        // Every row comes from the same layout and gets a holder on inflation, so any recycled
        // view carries a ViewHolder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.info_listitem, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textCaption.setText(itemData.caption);
        holder.textDetails.setText(itemData.details);

        // Visibility is set on every bind because recycled rows keep it; an item with an empty
        // caption shows only its details.
        holder.textCaption.setVisibility(itemData.caption.isEmpty() ? View.GONE : View.VISIBLE);
        holder.textDetails.setVisibility(itemData.details.isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        ViewHolder(@NonNull View convertView) {
            textCaption = convertView.findViewById(R.id.caption);
            textDetails = convertView.findViewById(R.id.details);
        }

        /**
         * Caption and details views looked up once per inflated row.
         */
        final TextView textCaption;

        final TextView textDetails;
    }

    @NonNull
    private final InfoItemData[] data;

    @NonNull
    private final LayoutInflater inflater;
}
