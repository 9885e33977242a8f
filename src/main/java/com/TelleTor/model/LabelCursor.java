/*
 * Writes Label objects into the ObjectBox store. The factory builds a LabelCursor for each
 * transaction. put sends the title, stores the returned id on the entity, then applies pending
 * changes in both note lists.
 */
package com.TelleTor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/** ObjectBox Cursor for {@link Label}. */
public final class LabelCursor extends Cursor<Label> {
  private final static LabelInfo.LabelIdGetter idGetter = LabelInfo.idGetter;
  private final static int titlePropertyId = LabelInfo.titleProperty.id;

  static final class LabelCursorFactory implements CursorFactory<Label> {
    @Override
    public Cursor<Label> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new LabelCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public LabelCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, LabelInfo.INSTANCE, boxStore);
  }

  
  public final long idOf(Label entity) {
    return idGetter.getId(entity);
  }
  
  @Override
  public final long put(Label entity) {
    String title = entity.title;
    // A property id of 0 marks the slot as unused, the value the empty slots in the call below
    // pass, so a null title is not written.
    int collect313311 = title != null ? titlePropertyId : 0;
    long newId = entity.id = collect313311(cursor, entity.id, 3, collect313311, title, 0, null, 0, null, 0, null, 0, 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
      attachBoxStore(entity);

      // Runs after entity.id is set, so pending link changes can refer to this label's id.
      checkApplyToManyToDb(entity.activeNotes, Note.class);
      checkApplyToManyToDb(entity.notes, Note.class);
    return newId;
  }

  private void attachBoxStore(Label entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  @Override
  public long getId(Label entity) {
    return idOf(entity);
  }
}
