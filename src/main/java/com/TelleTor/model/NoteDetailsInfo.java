/*
 * Describes NoteDetails to ObjectBox: its class, cursor factory, id getter and three property
 * descriptors, which NoteDetailsCursor and queries read. The entity id 5, the names and the
 * property ids must match what ModelFactory declares for NoteDetails.
 */
package com.TelleTor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "NoteDetails". Can be used for QueryBuilder and for referencing DB names.
 */
public final class NoteDetailsInfo implements EntityInfo<NoteDetails> {

  public final static Class<NoteDetails> entityClass = NoteDetails.class;

  public final static CursorFactory<NoteDetails> cursorFactory = new NoteDetailsCursor.NoteDetailsCursorFactory();

  final static NoteDetailsIdGetter idGetter = new NoteDetailsIdGetter();


  static final class NoteDetailsIdGetter implements IdGetter<NoteDetails> {
    @Override
    public long getId(NoteDetails object) {
      return object.id;
    }
  }

/**
 * Set before the Property fields below, because they pass INSTANCE during static initialization
 * and would get null if it came after them.
 */
public final static NoteDetailsInfo INSTANCE = new NoteDetailsInfo();

  public final static Property<NoteDetails> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

  public final static Property<NoteDetails> descriptionProperty = new Property<>(INSTANCE, 1, 2, String.class, "description");

  /**
   * Position 2 in allProperties and model property id 3. NoteDetailsCursor sends noteId under this
   * id, and ModelFactory declares the same id for noteId.
   */
  public final static Property<NoteDetails> noteIdProperty = new Property<>(INSTANCE, 2, 3, long.class, "noteId");

  /**
   * The array order follows each Property's first number: id 0, description 1, noteId 2.
   */
  @SuppressWarnings("unchecked")
  public final static Property<NoteDetails>[] allProperties =
  new Property[] {idProperty, descriptionProperty, noteIdProperty};

  public final static Property<NoteDetails> primaryKey = idProperty;

  @Override
  public String getEntityName() {
    return "NoteDetails";
  }

  @Override
  public int getEntityId() {
    return 5;
  }

  @Override
  public String getDbName() {
    return "NoteDetails";
  }

  @Override
  public Class<NoteDetails> getEntityClass() {
    return entityClass;
  }

  @Override
  public CursorFactory<NoteDetails> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Property<NoteDetails>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public IdGetter<NoteDetails> getIdGetter() {
    return idGetter;
  }

  @Override
  public Property<NoteDetails> getIdProperty() {
    return idProperty;
  }
}
