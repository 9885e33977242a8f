/*
 * Holds one note's text fields, date, deleted and archived flags, background color and its labels.
 * NoteCursor reads these fields directly and sets id and __boxStore on put. The labels list is
 * bound to NoteInfo.labelsRelation.
 */
package com.TelleTor.model;

import io.objectbox.BoxStore;
import io.objectbox.relation.ToMany;

import java.util.Date;

public class Note {

    /**
     * Set by NoteCursor.put. It is transient, so Java serialization skips it.
     */
    transient BoxStore __boxStore;

    long id;
    public ToMany<Label> labels = new ToMany<>(this, NoteInfo.labelsRelation);
    public String title = "";
    public String description = "";
    public String shortDescription = "";
    public String stripDescription="";
    public Date date;
    /**
     * Both default to false because Label.collectActiveNotes unboxes is_deleted, and a null value
     * there throws. NoteCursor skips a null flag instead of storing it.
     */
    public Boolean is_deleted=false,is_archive=false;
    public String bkColor="#FFFFFF";


    public Note() {
    }

    /**
     * NoteCursor.put passes this id to the store, which treats 0 as a request for a new id. Labels
     * and the other strings keep their defaults.
     */
    public Note(long id, String title, String description, Date date){
        this.id=id;
        this.title=title;
        this.description=description;
        this.date=date;
    }

    public ToMany<Label> getLabels() {
        return labels;
    }

    public String getStripDescription() {
        return stripDescription;
    }

    public void setStripDescription(String stripDescription) {
        this.stripDescription = stripDescription;
    }
    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }
    public void setIs_archive(Boolean is_archive) {
        this.is_archive = is_archive;
    }
    public String getBkColor() {
        return bkColor;
    }

    public void setBkColor(String bkColor) {
        this.bkColor = bkColor;
    }

    public Boolean getIs_deleted() {
        return is_deleted;
    }
    public void setIs_deleted(Boolean is_deleted) {
        this.is_deleted = is_deleted;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }


}
