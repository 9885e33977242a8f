/*
 * Shows one row per file in a RecyclerView from three parallel lists of names, dates and sizes,
 * and reports row taps to a caller-supplied listener by position. Row i reads entry i of each
 * list, and the row count comes from the names list alone, so the dates and sizes lists need at
 * least as many entries as names.
 */
package com.TelleTor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.TelleTor.R;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private static LayoutInflater inflater = null;
    ArrayList names = new ArrayList();
    ArrayList dates = new ArrayList();
    ArrayList sizes = new ArrayList();
    Context context;
    private FileClickListener listener;

    public interface FileClickListener {
        void onItemClick(int position);
    }

    /**
     * Keeps the three lists themselves, not copies, so later edits by the caller show after the
     * next notify call on this adapter; a null listener makes taps do nothing.
     */
    public FileAdapter(Context context, ArrayList filenames, ArrayList filedates, ArrayList filesizes, FileClickListener listener) {

        this.context = context;
        names = filenames;
        dates = filedates;
        sizes = filesizes;
        this.listener = listener;

    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView sizeView;
        RelativeLayout rowLayout;

        public FileViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.filename);
            dateView = (TextView) view.findViewById(R.id.date);
            sizeView = (TextView) view.findViewById(R.id.size);
            rowLayout = (RelativeLayout) view.findViewById(R.id.layout1);
        }
    }

    @NonNull
    @Override
    public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
        // The listener gets the position captured when this row was bound; each entry is shown
        // through toString, so no list element may be null.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        holder.nameView.setText(names.get(position).toString());
        holder.dateView.setText(dates.get(position).toString());
        holder.sizeView.setText(sizes.get(position).toString());
    }


    @Override
    public int getItemCount() {
        return names.size();
    }

}
