/*
 * Describes Note to ObjectBox: its class, cursor factory, id getter, nine property descriptors and
 * the labels relation. NoteCursor reads each property id from here to tag the values it writes.
 * LabelInfo refers to INSTANCE as the target of its relations. Every name and number must match
 * ModelFactory's Note entity.
 */
package com.TelleTor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.Date;
import java.util.List;

/**
 * Properties for entity "Note". Can be used for QueryBuilder and for referencing DB names.
 */
public final class NoteInfo implements EntityInfo<Note> {

  public final static Class<Note> entityClass = Note.class;

  public final static CursorFactory<Note> cursorFactory = new NoteCursor.NoteCursorFactory();

  final static NoteIdGetter idGetter = new NoteIdGetter();


  static final class NoteIdGetter implements IdGetter<Note> {
    @Override
    public long getId(Note object) {
      return object.id;
    }
  }

/**
 * Must be set before the Property and RelationInfo fields below, because they pass INSTANCE during
 * static initialization and would otherwise get null.
 */
public final static NoteInfo INSTANCE = new NoteInfo();

  public final static Property<Note> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

  /**
   * The first number is the position in allProperties and the second is the model property id.
   * They differ for most fields; for example, title sits at position 1 but has id 5.
   */
  public final static Property<Note> titleProperty = new Property<>(INSTANCE, 1, 5, String.class, "title");

  public final static Property<Note> descriptionProperty = new Property<>(INSTANCE, 2, 6, String.class, "description");

  public final static Property<Note> shortDescriptionProperty = new Property<>(INSTANCE, 3, 10, String.class, "shortDescription");

  public final static Property<Note> stripDescriptionProperty = new Property<>(INSTANCE, 4, 11, String.class, "stripDescription");

  public final static Property<Note> dateProperty = new Property<>(INSTANCE, 5, 4, Date.class, "date");

  /**
   * Declared as Boolean to match the nullable field in Note. NoteCursor stores it as 1 or 0, or
   * skips it when null.
   */
  public final static Property<Note> isDeletedProperty = new Property<>(INSTANCE, 6, 7, Boolean.class, "is_deleted");

  public final static Property<Note> isArchiveProperty = new Property<>(INSTANCE, 7, 9, Boolean.class, "is_archive");

  public final static Property<Note> bkColorProperty = new Property<>(INSTANCE, 8, 8, String.class, "bkColor");

  @SuppressWarnings("unchecked")
  public final static Property<Note>[] allProperties =
  new Property[] {idProperty, titleProperty, descriptionProperty, shortDescriptionProperty, stripDescriptionProperty, dateProperty, isDeletedProperty, isArchiveProperty, bkColorProperty};

  public final static Property<Note> primaryKey = idProperty;
  /**
   * Relation id 2 matches the labels relation that ModelFactory declares on Note.
   * LabelInfo.notesRelation uses the same id to read these links from the label side.
   */
  public final static RelationInfo<Note, Label> labelsRelation = new RelationInfo<>(INSTANCE, LabelInfo.INSTANCE, new ToManyGetter<Note, Label>() {
    @Override
    public List<Label> getToMany(Note entity) {
      return entity.labels;
    }
  }, 2);


  @Override
  public String getEntityName() {
    return "Note";
  }

  @Override
  public int getEntityId() {
    return 1;
  }

  @Override
  public String getDbName() {
    return "Note";
  }

  @Override
  public Class<Note> getEntityClass() {
    return entityClass;
  }

  @Override
  public CursorFactory<Note> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Property<Note>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public IdGetter<Note> getIdGetter() {
    return idGetter;
  }

  @Override
  public Property<Note> getIdProperty() {
    return idProperty;
  }
}
