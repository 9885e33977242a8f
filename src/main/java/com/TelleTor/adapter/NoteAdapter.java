/*
 * Renders notes as cards in a RecyclerView, each with a title, a short description rendered from
 * HTML, label tags and a date, and forwards taps and long presses to a listener by position.
 * setNotes supplies the shown list and a highlighted list and keeps a copy as the full set, which
 * filter searches by title and by plain description text. The stored query is then marked in
 * titles and descriptions as rows bind. The constructor writes the static context that the view
 * holder's font loading and the static image-aware HTML rendering read, so an adapter must exist
 * before either runs.
 */
package com.TelleTor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.R;
import com.TelleTor.model.Label;
import com.TelleTor.model.Note;
import com.TelleTor.utils.HtmlImageGetter;
import com.cunoraz.tagview.TagView;
import com.cunoraz.tagview.Tag;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.NoteViewHolder> {

    /**
     * Static and overwritten by each new adapter, so all instances and the static helpers share
     * the context passed most recently.
     */
    static Context context;
    private List<Note> notes;
    private List<Note> allNotes;
    private List<Note> highlightedNotes;
    String query = "";
    GradientDrawable background = new GradientDrawable();
    private List<Label> noteLabels;
    private NoteClickListener listener;
    private boolean nightMode = false;
    private SharedPreferences prefs;

    public interface NoteClickListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    /**
     * nightMode holds the default-preferences boolean "night" (false when absent) as it was at
     * construction.
     */
    public NoteAdapter(Context context, NoteClickListener listener) {
        this.context = context;
        notes = new ArrayList<>();
        allNotes = new ArrayList<>();
        highlightedNotes = new ArrayList<>();
        this.listener = listener;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        nightMode = prefs.getBoolean("night", false);
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public CardView cardView;
        public RelativeLayout outerLayout;
        public TagView tagView;
        public TextView dateView;

        public NoteViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textViewNoteTitle);
            descriptionView = (TextView) view.findViewById(R.id.textViewNoteDescription);
            cardView = (CardView) view.findViewById(R.id.layout1);
            outerLayout = (RelativeLayout) view.findViewById(R.id.Outer);
            // The typeface is loaded from assets for each holder created, through the shared
            // static context.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
            descriptionView.setTypeface(typeface);
            tagView = (TagView) view.findViewById(R.id.tag_group);
            dateView = (TextView) view.findViewById(R.id.textViewNoteDate);
        }
    }

    @NonNull
    @Override
    public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new NoteViewHolder(itemView);
    }

    /**
     * notes is the caller's list, later cleared and refilled by filter, while allNotes is a
     * separate copy used as the source of every filter; highlightedNotes is held by reference.
     */
    public void setNotes(List<Note> notes, List<Note> newNotes) {
        this.notes = notes;
        allNotes = new ArrayList<>(this.notes);
        highlightedNotes = newNotes;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {

        // Both listeners report the position captured when this row was bound.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(position);
                }
                return true;
            }
        });

        // A note is highlighted when any entry in highlightedNotes has its id, whatever its
        // colour.
        Boolean check = false;
        for (Note select : highlightedNotes) {
            if (select.getId() == notes.get(position).getId()) {
                check = true;
                break;
            }
        }

        background  = new GradientDrawable();
        // Highlighted cards ignore the note's own colour and get a translucent dark fill with a 10
        // px darkGray stroke.
        if (check) {
            background.setCornerRadius(25);
            background.setColor(Color.parseColor("#33000000"));
            background.setStroke(10, ContextCompat.getColor(context, R.color.darkGray));
            holder.cardView.setBackground(background);
        } else {
            // The stored colour string goes through Color.parseColor, which throws for text it
            // cannot parse. Only the exact string "#FFFFFF" gets a 3 px border, and in night mode
            // it alone is swapped for #28292e; other colours are shown as stored with no stroke.
            if (notes.get(position).getBkColor() != null) {
                Integer border = 0;
                if (notes.get(position).getBkColor().equals("#FFFFFF")) {
                    border = 3;
                }
                if (nightMode) {
                    if (notes.get(position).getBkColor().equals("#FFFFFF")) {
                        background.setColor(Color.parseColor("#28292e"));
                    } else {
                        background.setColor(Color.parseColor(notes.get(position).getBkColor()));
                    }
                } else {
                    background.setColor(Color.parseColor(notes.get(position).getBkColor()));
                }
                background.setCornerRadius(25);
                background.setStroke(border, ContextCompat.getColor(context, R.color.outerborder));
                holder.cardView.setBackground(background);
            } else {
                // Notes with no colour get a white card with a 2 px outer border, in night mode as
                // well.
                background.setCornerRadius(25);
                background.setColor(ContextCompat.getColor(context, R.color.White));
                background.setStroke(2, ContextCompat.getColor(context, R.color.outerborder));
                holder.cardView.setBackground(background);
            }
        }



        Note note = getNote(position);
        String title = note.getTitle();

        if(title == null){
            title = "";
        }

        // displaying text view data
        holder.titleView.setText(title);
        String _query = query.toLowerCase();

        // The title match ignores case and takes its length from the query, so "Meeting notes"
        // with the query "NOTES" is marked from index 8 to 13.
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

        if(TextUtils.isEmpty(title)){
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }

        String desc = note.getDescription();
        // The card shows the note's short description; null becomes empty, so the length checks
        // below see zero.
        desc = note.getShortDescription();

        if(desc == null){
            desc = "";
        }

        // The HTML becomes styled text with leading and trailing newlines removed, so block tags
        // do not leave blank lines at the card's edges.
        Spanned spanDesc = trimNewlines((SpannableStringBuilder) toSpanned(desc));

        // With a query active, images are not loaded; offsets come from the plain text of the
        // trimmed span, and any exception while marking falls back to the unmarked text.
        if (!TextUtils.isEmpty(_query)) {
            try {
                if (spanDesc.toString().toLowerCase().contains(_query)) {

                    int startPos = spanDesc.toString().toLowerCase().indexOf(query.toLowerCase());
                    int endPos = startPos + query.length();

                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(spanDesc);
                    spanText.setSpan(new BackgroundColorSpan(Color.LTGRAY), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.descriptionView.setText(spanText, TextView.BufferType.SPANNABLE);

                } else {
                    holder.descriptionView.setText(spanDesc);
                }
            }
            catch (Exception e)
            {
                holder.descriptionView.setText(spanDesc);
            }
        } else {
            // Without a query, a description containing "img" in any case is reduced to img tags
            // with src and rendered again with an image getter bound to this view, replacing the
            // trimmed text, so other markup is dropped and newline trimming no longer applies.
            if (desc.toLowerCase().contains("img")) {
                String html = sanitizeHtml(desc);
                spanDesc = fromHtmlWithImages(html, holder.descriptionView);
            }
            holder.descriptionView.setText(spanDesc);
        }

        // Sizes follow the raw description length, markup included: 20 characters or fewer gives
        // 40, up to 50 gives 20, up to 100 gives 16, and longer text the card's default 14, so a
        // recycled view does not keep an earlier note's size.
        if (desc.toString().length() <= 20) {
            holder.descriptionView.setTextSize(40);
        } else if (desc.toString().length() <= 50) {
            holder.descriptionView.setTextSize(20);
        } else if (desc.toString().length() <= 100) {
            holder.descriptionView.setTextSize(16);
        } else {
            holder.descriptionView.setTextSize(14);
        }

        // Each label of the note becomes a fixed-style, non-deletable tag holding its title.
        noteLabels = notes.get(position).getLabels();

        ArrayList<Tag> tags = new ArrayList<>();
        for (Label label : noteLabels) {
            Tag tag = new Tag(label.getTitle());
            tag.radius = 10;
            tag.layoutColor = ContextCompat.getColor(context, R.color.dividedColor);
            tag.tagTextColor = ContextCompat.getColor(context, R.color.black);
            tag.tagTextSize = 10;
            tag.isDeletable = false;
            tags.add(tag);
        }
        // A recycled holder still shows the previous note's tags, which addTags would add to.
        holder.tagView.removeAll();
        holder.tagView.addTags(tags);


        // A null date clears the field so a recycled view does not keep an old one; other dates
        // use the default locale's date-time format.
        if(note.getDate() != null) {
            holder.dateView.setText(DateFormat.getDateTimeInstance().format(note.getDate()));
        }
        else {
            holder.dateView.setText("");
        }
    }

    public Note getNote(int position) {
        return notes.get(position);
    }

    /**
     * An empty query restores every note from allNotes; otherwise a note is kept if its non-null
     * title or its stripped description contains the lowercased query, in the original order.
     */
    public void filter(String query) {
        notes.clear();
        this.query = query;

        if (query.isEmpty()) {
            notes.addAll(allNotes);
        } else {
            query = query.toLowerCase();

            for (Note note : allNotes) {
                if ((note.getTitle() != null && note.getTitle().toLowerCase().contains(query)) ||
                        note.getStripDescription().toLowerCase().contains(query)) {
                    notes.add(note);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    // keeps only <img src="..."> from the html
    public String sanitizeHtml(String html) {
        // Jsoup.clean removes tags outside the policy but keeps their text, so the result is plain
        // text plus img tags whose only attribute is src.
        org.jsoup.safety.Whitelist policy = org.jsoup.safety.Whitelist.none();
        policy.addTags(new String[]{"img"});
        policy.addAttributes("img", new String[]{"src"});
        String safeHTML = org.jsoup.Jsoup.clean(html, policy);
        return safeHTML;
    }

    /**
     * API 24 and above need a mode flag; FROM_HTML_MODE_LEGACY gives the same block spacing as the
     * single-argument form used on older versions.
     */
    public static Spanned toSpanned(String strHtml){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(strHtml, Html.FROM_HTML_MODE_LEGACY );
        } else {
            result = Html.fromHtml(strHtml);
        }
        return result;
    }

    /**
     * Uses the same split by API level, but adds an HtmlImageGetter built from the given view and
     * the static context to supply img drawables; no tag handler is passed.
     */
    public static Spanned fromHtmlWithImages(String html, TextView textView)
    {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(textView, NoteAdapter.context), null);
        } else {
            spanned = Html.fromHtml(html, new HtmlImageGetter(textView, NoteAdapter.context), null);
        }

        return spanned;
    }

    /**
     * Edits the given builder in place and returns it. For "\n\nHi\n" the loops count start 2 and
     * end 1; the first delete leaves "Hi\n" and the second removes its last character, giving
     * "Hi". Text made only of newlines is all counted in start, so it ends empty.
     */
    private SpannableStringBuilder trimNewlines(SpannableStringBuilder spannable) {
        Preconditions.checkNotNull(spannable);
        String text = spannable.toString();

        int start = 0;
        while (text.length() > 0 && text.startsWith("\n")) {
            text = text.substring(1);
            start++;
        }

        int end = 0;
        while (text.length() > 0 && text.endsWith("\n")) {
            text = text.substring(0, text.length() - 1);
            end++;
        }

        // spannable and result are the same builder, so the second delete measures the length
        // after the first delete has shortened it.
        SpannableStringBuilder result = spannable.delete(0, start);
        result = result.delete(spannable.length() - end, spannable.length());
        return result;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


}
