/*
 * Writes Note objects into the ObjectBox store with two calls per put. The first sends the four
 * text fields. The second sends color, date and both flags together with the entity id, and
 * returns the id that is stored back on the note. Then the store is attached and pending label
 * links are applied. All property ids come from NoteInfo.
 */
package com.TelleTor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/** ObjectBox Cursor for {@link Note}. */
public final class NoteCursor extends Cursor<Note> {
  private final static NoteInfo.NoteIdGetter idGetter = NoteInfo.idGetter;
  private final static int titlePropertyId = NoteInfo.titleProperty.id;
  private final static int descriptionPropertyId = NoteInfo.descriptionProperty.id;
  private final static int shortDescriptionPropertyId = NoteInfo.shortDescriptionProperty.id;
  private final static int stripDescriptionPropertyId = NoteInfo.stripDescriptionProperty.id;
  private final static int datePropertyId = NoteInfo.dateProperty.id;
  private final static int isDeletedPropertyId = NoteInfo.isDeletedProperty.id;
  private final static int isArchivePropertyId = NoteInfo.isArchiveProperty.id;
  private final static int bkColorPropertyId = NoteInfo.bkColorProperty.id;

  static final class NoteCursorFactory implements CursorFactory<Note> {
    @Override
    public Cursor<Note> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new NoteCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public NoteCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, NoteInfo.INSTANCE, boxStore);
  }

  
  public final long idOf(Note entity) {
    return idGetter.getId(entity);
  }
  
  @Override
  public final long put(Note entity) {
    String title = entity.title;
    // A null string gets property id 0, the same value the unused slots pass, so that slot is not
    // written.
    int collect400000 = title != null ? titlePropertyId : 0;
    String description = entity.description;
    int collect400000_1 = description != null ? descriptionPropertyId : 0;
    String shortDescription = entity.shortDescription;
    int collect400000_2 = shortDescription != null ? shortDescriptionPropertyId : 0;
    String stripDescription = entity.stripDescription;
    int collect400000_3 = stripDescription != null ? stripDescriptionPropertyId : 0;
    // This first call passes 0 in place of the entity id and its result is ignored. Only the
    // second call below returns the id, so it has to come last.
    collect400000(cursor, 0, 1, collect400000, title, collect400000_1, description, collect400000_2, shortDescription, collect400000_3, stripDescription);
    String bkColor = entity.bkColor;
    int collect313311 = bkColor != null ? bkColorPropertyId : 0;
    Date date = entity.date;
    int collect313311_1 = date != null ? datePropertyId : 0;
    Boolean is_deleted = entity.is_deleted;
    int collect313311_2 = is_deleted != null ? isDeletedPropertyId : 0;
    Boolean is_archive = entity.is_archive;
    int collect313311_3 = is_archive != null ? isArchivePropertyId : 0;
    // The date is sent as milliseconds from getTime, and each flag as 1L or 0L. The != 0 test runs
    // first, so a null Boolean is never unboxed: for example, a null is_deleted gives property id
    // 0 and value 0L.
    long newId = entity.id = collect313311(cursor, entity.id, 2, collect313311, bkColor, 0, null, 0, null, 0, null, collect313311_1, collect313311_1 != 0 ? date.getTime() : 0L, collect313311_2, collect313311_2 != 0 && is_deleted ? 1L : 0L, collect313311_3, collect313311_3 != 0 && is_archive ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
      attachBoxStore(entity);

      checkApplyToManyToDb(entity.labels, Label.class);
    return newId;
  }

  private void attachBoxStore(Note entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  @Override
  public long getId(Note entity) {
    return idOf(entity);
  }
}
