/*
 * Lists labels as cards in a RecyclerView, outlining those in a selected set, marking the first
 * match of a search query in each title, and forwarding taps and long presses to a listener by
 * position. setLabels supplies the shown list, keeps a copy of it as the full set, and takes the
 * selected list. filter rebuilds the shown list from that copy and stores the query that
 * onBindViewHolder reads when it marks titles. The night-mode preference is read once, at
 * construction, and picks the fill of unselected cards.
 */
package com.TelleTor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.R;
import com.TelleTor.model.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

    Context context;
    private List<Label> selectedLabels;
    private List<Label> filtered;
    private List<Label> allLabels;
    String query = "";
    GradientDrawable background = new GradientDrawable();
    private LabelClickListener listener;
    private boolean nightMode = false;
    private SharedPreferences prefs;


    public interface LabelClickListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    /**
     * Empty lists let the adapter be attached before setLabels; nightMode holds the
     * default-preferences boolean "night" (false when absent) for the adapter's whole life.
     */
    public LabelAdapter(Context context, LabelClickListener listener) {
        this.context = context;
        filtered = new ArrayList<>();
        allLabels = new ArrayList<>();
        selectedLabels = new ArrayList<>();
        this.listener = listener;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        nightMode = prefs.getBoolean("night", false);
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public CardView cardView;

        public LabelViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewNoteTitle);
            cardView = (CardView) view.findViewById(R.id.layout1);
        }
    }

    @NonNull
    @Override
    public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false);
        return new LabelViewHolder(itemView);
    }

    /**
     * The shown list is the caller's own list, which filter later clears and refills, while
     * allLabels is a separate copy so filtering can bring every label back; selectedLabels stays a
     * reference to newLabels, so changes to it show on the next bind.
     */
    public void setLabels(List<Label> labels, List<Label> newLabels) {
        filtered = labels;
        allLabels = new ArrayList<>(filtered);
        selectedLabels = newLabels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        // Returning true consumes the long press, so a plain click is not delivered after it as
        // well.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                return true;
            }
        });

        // A card counts as selected when any selected label has the same id as this row's label,
        // matched by id rather than by object.
        Boolean check = false;
        for (Label select : selectedLabels) {
            if (select.getId() == filtered.get(position).getId()) {
                check = true;
                break;
            }
        }

        // A fresh drawable per bind keeps cards from sharing one background; selected cards get a
        // translucent dark fill and a 5 px darkGray stroke, others a plain fill with no stroke,
        // both with 5 px corners.
        background  = new GradientDrawable();
        if (check) {
            background.setCornerRadius(5);
            background.setColor(Color.parseColor("#33000000"));
            background.setStroke(5, ContextCompat.getColor(context, R.color.darkGray));
            holder.cardView.setBackground(background);
        } else {
            background.setCornerRadius(5);
            if (nightMode) {
                background.setColor(ContextCompat.getColor(context, R.color.colorBackgroundRecyclerDark));
            } else {
                background.setColor(ContextCompat.getColor(context, R.color.White));
            }
            background.setStroke(0, ContextCompat.getColor(context, R.color.darkGray));
            holder.cardView.setBackground(background);
        }

        Label label = getLabel(position);
        String title = label.getTitle();

        if(title == null){
            title = "";
        }

        // displaying text view data
        holder.titleView.setText(title);
        // The match is found ignoring case and its length is taken from the query, so for the
        // title "Shopping List" and the query "list" the span covers indices 9 to 13.
        String _query = query.toLowerCase();

        if (!TextUtils.isEmpty(_query)) {
            if (title.toLowerCase().contains(_query)) {

                int startPos = title.toLowerCase().indexOf(query.toLowerCase());
                int endPos = startPos + query.length();
                Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.titleView.getText());
                spanText.setSpan(new BackgroundColorSpan(Color.LTGRAY), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleView.setText(spanText, TextView.BufferType.SPANNABLE);

            } else{
                holder.titleView.setText(title);
            }
        } else {
            holder.titleView.setText(title);
        }

        // An empty or missing title hides the text view entirely rather than leaving a blank line.
        if(TextUtils.isEmpty(title)){
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

    }

    public Label getLabel(int position) {
        return filtered.get(position);
    }


    /**
     * Stores the query as typed for highlighting, then rebuilds the shown list from allLabels: an
     * empty query restores all labels in order; otherwise only labels whose non-null title
     * contains the query, ignoring case, are kept.
     */
    public void filter(String query) {
        filtered.clear();
        this.query = query;

        if (query.isEmpty()) {
            filtered.addAll(allLabels);
        } else {
            query = query.toLowerCase();

            for (Label note : allLabels) {

                if (note.getTitle() != null && note.getTitle().toLowerCase().contains(query)) {
                    filtered.add(note);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


}
