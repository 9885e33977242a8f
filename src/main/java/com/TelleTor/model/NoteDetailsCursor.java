/*
 * Writes NoteDetails objects into the ObjectBox store in a single call and stores the returned id
 * on the entity. It attaches no store and applies no relations, since the class declares none.
 */
package com.TelleTor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** ObjectBox Cursor for {@link NoteDetails}. */
public final class NoteDetailsCursor extends Cursor<NoteDetails> {
  private final static NoteDetailsInfo.NoteDetailsIdGetter idGetter = NoteDetailsInfo.idGetter;
  private final static int descriptionPropertyId = NoteDetailsInfo.descriptionProperty.id;
  private final static int noteIdPropertyId = NoteDetailsInfo.noteIdProperty.id;

  static final class NoteDetailsCursorFactory implements CursorFactory<NoteDetails> {
    @Override
    public Cursor<NoteDetails> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new NoteDetailsCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public NoteDetailsCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, NoteDetailsInfo.INSTANCE, boxStore);
  }

  
  public final long idOf(NoteDetails entity) {
    return idGetter.getId(entity);
  }
  
  @Override
  public final long put(NoteDetails entity) {
    String description = entity.description;
    // A null description gets property id 0 and is skipped. noteId is a primitive long, so it is
    // always sent with its own property id.
    int collect313311 = description != null ? descriptionPropertyId : 0;
    // When entity.id is 0 the store assigns a new id, which this line writes onto the object and
    // returns.
    return entity.id = collect313311(cursor, entity.id, 3, collect313311, description, 0, null, 0, null, 0, null, noteIdPropertyId, entity.noteId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
  }

  @Override
  public long getId(NoteDetails entity) {
    return idOf(entity);
  }
}
