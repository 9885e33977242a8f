/*
 * Holds a description tied to a note only by the numeric noteId; NoteDetailsCursor reads both
 * fields directly.
 */
package com.TelleTor.model;

public class NoteDetails {
    long id;


    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public long noteId;



    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String description="";
}
