/*
 * Describes the Label entity to ObjectBox: its class, cursor factory, id getter, property
 * descriptors and its two relations to Note. LabelCursor reads titleProperty.id and idGetter from
 * here, and queries use the Property fields. Every number must agree with ModelFactory, which
 * declares the same entity, properties and relations.
 */
package com.TelleTor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

/**
 * Properties for entity "Label". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LabelInfo implements EntityInfo<Label> {

  public final static Class<Label> entityClass = Label.class;

  public final static CursorFactory<Label> cursorFactory = new LabelCursor.LabelCursorFactory();

  final static LabelIdGetter idGetter = new LabelIdGetter();


  static final class LabelIdGetter implements IdGetter<Label> {
    @Override
    public long getId(Label object) {
      return object.id;
    }
  }

/**
 * INSTANCE must be set before the Property and RelationInfo fields below, because they pass it
 * during static initialization and would receive null if it came after them.
 */
public final static LabelInfo INSTANCE = new LabelInfo();

  public final static Property<Label> idProperty = new Property<>(INSTANCE, 0, 1, long.class, "id", true, "id");

  /**
   * The first number is the position in allProperties (1) and the second is the model property id
   * (2), which LabelCursor sends to the store and ModelFactory declares for title.
   */
  public final static Property<Label> titleProperty = new Property<>(INSTANCE, 1, 2, String.class, "title");

  @SuppressWarnings("unchecked")
  public final static Property<Label>[] allProperties =
  new Property[] {idProperty, titleProperty};

  public final static Property<Label> primaryKey = idProperty;
  public final static RelationInfo<Label, Note> activeNotesRelation = new RelationInfo<>(INSTANCE, NoteInfo.INSTANCE, new ToManyGetter<Label, Note>() {
    @Override
    public List<Note> getToMany(Label entity) {
      return entity.activeNotes;
    }
  }, 3);

  /**
   * Uses relation 2, which ModelFactory declares on Note as labels. The second getter reads
   * Note.labels, so notes shows the same links seen from the label side.
   */
  public final static RelationInfo<Label, Note> notesRelation = new RelationInfo<>(INSTANCE, NoteInfo.INSTANCE, new ToManyGetter<Label, Note>() {
    @Override
    public List<Note> getToMany(Label entity) {
      return entity.notes;
    }
  }, new ToManyGetter<Note, Label>() {
    @Override
    public List<Label> getToMany(Note entity) {
      return entity.labels;
    }
  }, 2);


  @Override
  public String getEntityName() {
    return "Label";
  }

  @Override
  public int getEntityId() {
    return 2;
  }

  @Override
  public String getDbName() {
    return "Label";
  }

  @Override
  public Class<Label> getEntityClass() {
    return entityClass;
  }

  @Override
  public CursorFactory<Label> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public Property<Label>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public IdGetter<Label> getIdGetter() {
    return idGetter;
  }

  @Override
  public Property<Label> getIdProperty() {
    return idProperty;
  }
}
