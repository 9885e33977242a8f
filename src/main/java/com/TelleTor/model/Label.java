package com.TelleTor.model;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

import java.util.List;

public class Label {

    transient BoxStore __boxStore;

    long id;

    /**
     * Stored as its own relation, 3 in ModelFactory, separate from notes.
     */
    public List<Note> activeNotes =new ToMany<>(this,LabelInfo.activeNotesRelation);
    public ToMany<Note> notes =new ToMany<>(this,LabelInfo.notesRelation);
    String title="";

    // to get only active notes
    public List<Note> collectActiveNotes(){
        // Every note in notes needs a non-null is_deleted, because unboxing a null Boolean throws
        // NullPointerException. The list is refilled on each call, so it holds each active note once.
        activeNotes.clear();
        for(Note n:notes){
            if(!n.getIs_deleted())activeNotes.add(n);
        }
        return activeNotes;
    }

    public long getId() {
        return id;
    }
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
