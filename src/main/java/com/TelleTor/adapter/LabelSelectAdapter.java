/*
 * Shows labels as cards, each with a checkbox, so the user can tick labels on or off, and reports
 * every change to a listener as a position plus 1 for ticked or 0 for cleared. setLabels provides
 * the shown list, a copy of it as the full set, a list of labels to outline and a list of labels
 * whose boxes start ticked. Rows are matched to those lists by label id. filter narrows the shown
 * list by title and keeps the query that onBindViewHolder marks in each title.
 */
package com.TelleTor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.R;
import com.TelleTor.model.Label;

import java.util.ArrayList;
import java.util.List;

public class LabelSelectAdapter extends RecyclerView.Adapter<LabelSelectAdapter.SelectViewHolder> {

    Context context;
    private List<Label> checkedLabels;
    private List<Label> highlightedLabels;
    private List<Label> filtered;
    private List<Label> allLabels;
    String query = "";
    GradientDrawable background = new GradientDrawable();
    private CheckListener listener;


    public interface CheckListener {
        void onCheckChanged(int position, int check);
    }

    /**
     * checkedLabels is assigned only by setLabels, which therefore has to be called before any row
     * is bound.
     */
    public LabelSelectAdapter(Context context, CheckListener listener) {
        this.context = context;
        filtered = new ArrayList<>();
        allLabels = new ArrayList<>();
        highlightedLabels = new ArrayList<>();
        this.listener = listener;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        private CheckBox checkBox;
        public CardView cardView;

        public SelectViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewNoteTitle);
            checkBox = (CheckBox) view.findViewById(R.id.checkLabel);
            cardView = (CardView) view.findViewById(R.id.layout1);
        }
    }

    @NonNull
    @Override
    public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_select, parent, false);
        return new SelectViewHolder(itemView);
    }

    /**
     * labels becomes the shown list itself and is cleared and refilled by filter; newLabels marks
     * rows with an outline and realLabels decides which boxes are ticked, both kept by reference
     * and read again on every bind.
     */
    public void setLabels(List<Label> labels, List<Label> newLabels, List<Label> realLabels) {
        filtered = labels;
        allLabels = new ArrayList<>(filtered);
        highlightedLabels = newLabels;
        checkedLabels = realLabels;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {

        // The box ends checked only if some checked label has this row's id. It is set to
        // unchecked first, so a recycled row is cleared even when no label is checked.
        holder.checkBox.setChecked(false);
        for (Label check : checkedLabels) {
            if (check.getId() == filtered.get(position).getId()) {
                holder.checkBox.setChecked(true);
                break;
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        // Tapping the card toggles the box by hand and reports the new state: a ticked box becomes
        // cleared and sends 0, and a cleared one becomes ticked and sends 1.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    if (listener != null) { listener.onCheckChanged(position, 0); }
                } else {
                    holder.checkBox.setChecked(true);
                    if (listener != null) { listener.onCheckChanged(position, 1); }
                }

            }
        });

        // A CheckBox has already flipped itself by the time its click listener runs, so isChecked
        // here is the new state; the branches keep that state and report 1 when now ticked and 0
        // when now cleared.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(true);
                    if (listener != null) { listener.onCheckChanged(position, 1); }
                } else {
                    holder.checkBox.setChecked(false);
                    if (listener != null) { listener.onCheckChanged(position, 0); }
                }

            }
        });


        // Outlined rows are those whose id matches any label in highlightedLabels, independent of
        // whether the box is ticked.
        Boolean check = false;
        for (Label highlight : highlightedLabels) {
            if (highlight.getId() == filtered.get(position).getId()) {
                check = true;
                break;
            }
        }

        // A new drawable on each bind: outlined cards get a translucent dark fill and a 5 px
        // darkGray stroke, others a white fill with no stroke; both use 5 px corners.
        background  = new GradientDrawable();
        if (check) {
            background.setCornerRadius(5);
            background.setColor(Color.parseColor("#33000000"));
            background.setStroke(5, ContextCompat.getColor(context, R.color.darkGray));
            holder.cardView.setBackground(background);
        } else {
            background.setCornerRadius(5);
            background.setColor(ContextCompat.getColor(context, R.color.White));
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
        // Highlighting follows the stored query ignoring case: for the title "Work" and the query
        // "OR" the span runs from index 1 to 3.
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

        // Labels with an empty or missing title keep their row and checkbox but hide the title
        // view.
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
     * An empty query restores every label from allLabels; otherwise labels with a non-null title
     * containing the lowercased query are kept in their original order, while highlighting uses
     * the query as typed.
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
