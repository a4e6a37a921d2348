/*
 * Binds each video row (a string map with length, name, picture, id and checked keys) to a list
 * item and keeps its favorite checkbox in step with the favorites store kept by Transform. getView
 * reuses rows through a ViewHolder tag, hides each row until its thumbnail loads, and writes the
 * position into the child views' tags so the click and check handlers act on the row they
 * currently show. Checking a box appends the row to the store and unchecking removes it by id, and
 * both then re-read the store into saved. ListFragment adds pages through addPage and resyncs the
 * checked flags with updateList after favorites may have changed elsewhere.
 */
package com.dorlavo.bestofdubsmash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class ListAdapter extends ArrayAdapter<HashMap<String,String>>{

    private static final String map_length = "length";
    private static final String map_name = "name";
    private static final String map_source = "source";
    private static final String map_picture = "picture";
    private static final String map_id = "id";
    private static final String shareURL = "https://www.facebook.com/video.php?v=";
    private static final String map_checked = "checked";
    private HashMap<String,String> map;

    private final Activity context;
    private int layout;
    private final List<HashMap<String,String>> list;
    /**
     * In-memory copy of the favorites store, re-read from disk after every write so removeId works
     * on current entries.
     */
    private List<HashMap<String,String>> saved;

    /**
     * Holds the row bound most recently; each getView call overwrites it, so the handlers below
     * read their holder back from the row's tag instead of from this field.
     */
    ViewHolder viewHolder;

    //Constructor
    public ListAdapter(Activity context, List<HashMap<String,String>> list,int layout) {
        super(context, layout, list);
        this.context = context;
        this.list = list;
        this.layout = layout;
        this.saved = new Transform(context).toObject();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            // inflate the layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, parent, false);

            // use a view holder to hold references to objects in the list layout
            viewHolder = new ViewHolder();

            viewHolder.length = (TextView) convertView.findViewById(R.id.length);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            viewHolder.favorite = (CheckBox) convertView.findViewById(R.id.favorite);
            viewHolder.share = (ImageView) convertView.findViewById(R.id.share);
            viewHolder.l_favorite = (FrameLayout) convertView.findViewById(R.id.l_favorite);

            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The row stays hidden until Picasso reports that the thumbnail has loaded; onError does
        // nothing, so a row whose thumbnail fails stays hidden.
        convertView.setVisibility(View.GONE);

        final View finalConvertView = convertView;

        map = list.get(position);
        Picasso.with(context)
                .load(map.get(map_picture))
                .into(viewHolder.thumb, new Callback() {
                    @Override
                    public void onSuccess() {
                        finalConvertView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });


        // The length string is parsed as a double and rounded to whole seconds: "125.6" becomes
        // 126 and shows as "Length 2:06", and "45.2" becomes 45 and shows as "Length 0:45".
        int totalSeconds = (int) (Math.round(Double.parseDouble(map.get(map_length))));
        if (totalSeconds>=60){
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            viewHolder.length.setText(String.format("Length %d:%02d", minutes, seconds));
        }else {
            viewHolder.length.setText(String.format("Length 0:%02d", totalSeconds));
        }
        viewHolder.name.setText("By "+ map.get(map_name));
        // The handlers below read the position from these tags when tapped, so a recycled row acts
        // on the position it was last bound to.
        viewHolder.thumb.setTag(position);
        viewHolder.favorite.setTag(position);
        viewHolder.l_favorite.setTag(position);


        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not run the save or remove logic.
        viewHolder.favorite.setOnCheckedChangeListener(null);



        // Only the exact string "true" counts as checked; null or any other value leaves the box
        // clear.
        if(map.get("checked") != null)
        {
            if ("true".equals(map.get("checked")))
            {
                viewHolder.favorite.setChecked(true);

            }
            else
            {
                viewHolder.favorite.setChecked(false);
            }
        }
        else
        {

            viewHolder.favorite.setChecked(false);
        }


        viewHolder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Called when the checked state of the favorite box changes.

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (Integer) buttonView.getTag();

                if (isChecked) {
                    // Marks the row, then the map constructor of Transform reads the stored list,
                    // appends this row and writes the whole list back.
                    list.get(getPosition).put(map_checked, "true");
                    new Transform(context, list.get(getPosition)).toJSON();
                    saved = new Transform(context).toObject();
                }
                else
                {
                    // Removes the first stored entry with this row's id from saved and writes the
                    // remaining entries over the file.
                    Transform.removeId(saved, list.get(getPosition).get(map_id));
                    list.get(getPosition).put(map_checked, "false");
                    new Transform(context,saved).toJSON();
                    saved = new Transform(context).toObject();
                }

            }
        });


        // Tapping the frame around the checkbox flips it, which fires the check listener above.
        viewHolder.l_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder holder = (ViewHolder)finalConvertView.getTag();
                holder.favorite.setChecked(!holder.favorite.isChecked());
            }
        });

        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder)finalConvertView.getTag();
                int getPosition = (Integer) holder.thumb.getTag();

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
                // The shared text is shareURL followed by the row's id.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareURL+ list.get(getPosition).get(map_id));
                context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.share_title)));
            }
        });

        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A thumbnail tap and a whole-row tap both open PlayScreen with the row's map
                // under the "hashmap" extra.
                int getPosition = (Integer) v.getTag();

                Intent intent = new Intent(context, PlayScreen.class);
                intent.putExtra("hashmap",list.get(getPosition));
                context.startActivity(intent);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewHolder viewHolder = (ViewHolder)finalConvertView.getTag();
                int getPosition = (Integer) viewHolder.thumb.getTag();

                Intent intent = new Intent(context, PlayScreen.class);
                intent.putExtra("hashmap",list.get(getPosition));
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * Appends to the list given to the constructor, which also backs the ArrayAdapter, then
     * redraws.
     */
    public void addPage(List<HashMap<String,String>> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public int getListSize(){
        return list.size();
    }

    /**
     * Resets each row's checked value from the favorites list passed in. An empty list sets every
     * row to "false". Otherwise a row matches a stored entry when any of its values equals that
     * entry's id; the first match copies the entry's checked value and stops the scan. A row with
     * no match ends with checked set to null, which getView shows as unchecked.
     */
    public void updateList(List<HashMap<String,String>> list){

        final int limit = list.size();
        int i;

        if (limit == 0) {
            for (HashMap<String,String> row : this.list ) {
               row.put(map_checked,"false");
            }
        }
        else {
            for (HashMap<String,String> row : this.list) {
                for (i = 0; i < limit; i++) {
                    if (row.containsValue(list.get(i).get(map_id))) {
                        row.put(map_checked,list.get(i).get(map_checked));
                        break;
                    }
                    // Written for each non-matching entry, so a later match in the same scan
                    // overwrites it.
                    row.put(map_checked, null);
                }
            }
        }

        // Later unchecks remove entries from this list, so it must hold the store just passed in.
        this.saved = list;

        notifyDataSetChanged();
    }

    /**
     * Child views of one inflated row, stored as the row's tag so findViewById runs only when a
     * row is inflated.
     */
    private static class ViewHolder{
        protected TextView length;
        protected TextView name;
        protected ImageView thumb;
        protected CheckBox favorite;
        protected ImageView share;
        protected FrameLayout l_favorite;

    }
}
