/*
 * Shows Drive backup entries as cards, each with the entry's timestamp text and a formatted byte
 * size, and reports taps and long presses by adapter position to an ItemActionListener. The list
 * starts empty and is replaced as a whole by setItems, after which RecyclerView reads it through
 * getItemCount and onBindViewHolder.
 */
package com.TelleTor.backup;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.R;

import java.util.ArrayList;
import java.util.List;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.BackupViewHolder> {

    private Context context;
    private List<DriveFileInfo> fileInfos;
    private ItemActionListener listener;

    /**
     * Holds the two text views and the clickable card of one inflated row, so binding does not
     * repeat findViewById.
     */
    public class BackupViewHolder extends RecyclerView.ViewHolder {

        TextView timeView, typeView;
        CardView card;

        public BackupViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.item_history_time);
            typeView = itemView.findViewById(R.id.item_history_type);
            card = itemView.findViewById(R.id.item_history);
        }
    }

    public BackupAdapter(Context context2, ItemActionListener listener2) {
        context = context2;
        fileInfos = new ArrayList<>();
        listener = listener2;
    }

    @NonNull
    @Override
    public BackupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.activity_backup_drive_restore_item, viewGroup, false);
        return new BackupViewHolder(view);

    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws every row.
     */
    public void setItems(List<DriveFileInfo> fileInfos2) {
        fileInfos = fileInfos2;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BackupViewHolder backupViewHolder, int position) {
        // Click handlers are attached again on every bind and capture the position being bound;
        // with no listener set, a tap does nothing.
        backupViewHolder.card.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        backupViewHolder.card.setOnLongClickListener(new View.OnLongClickListener() {

            // Returning true in both branches consumes the long press, so a plain click does not
            // also fire after it.
            public boolean onLongClick(View view) {
                if (listener == null) {
                    return true;
                }
                listener.onItemLongClick(position);
                return true;
            }
        });
        DriveFileInfo fileInfo = getItem(position);

        if (fileInfo != null) {
            fileInfo.getName();
            // getContent holds a DateTime, whose toString gives RFC 3339 text; the second view
            // shows the byte count as a locale-aware unit string from Formatter.
            String time = fileInfo.getContent().toString();
            String size = Formatter.formatFileSize(context, fileInfo.getSize());
            backupViewHolder.timeView.setText(time);
            backupViewHolder.typeView.setText(size);
        }
    }

    /**
     * Reads straight from the current list, so an index outside 0 to getItemCount() - 1 throws.
     */
    public DriveFileInfo getItem(int i) {
        return fileInfos.get(i);
    }

    @Override
    public int getItemCount() {
        return fileInfos.size();
    }

    public interface ItemActionListener {
        void onItemClick(int i);

        void onItemLongClick(int i);
    }
}
