/*
 * Builds the store schema for Label, NoteDetails and Note and returns a BoxStoreBuilder that knows
 * their EntityInfo objects. buildModelBytes encodes the ids and uids of the entities, properties
 * and relations. createModel then registers each Info class. The ids and names in those classes
 * must match these bytes, or cursors would tag values with the wrong property.
 */
package com.TelleTor.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class ModelFactory {

    public static BoxStoreBuilder createModel(){
        // The builder starts from the encoded model. The entity(...) calls below add the Info
        // object for each entity declared in it.
        BoxStoreBuilder modelBuilder = new BoxStoreBuilder(buildModelBytes());
        modelBuilder.entity(LabelInfo.INSTANCE);
        modelBuilder.entity(NoteDetailsInfo.INSTANCE);
        modelBuilder.entity(NoteInfo.INSTANCE);
        return modelBuilder;
    }

    private static byte[] buildModelBytes(){
        ModelBuilder modelBuilder = new ModelBuilder();
        // Like lastPropertyId, this repeats the pair of the highest-numbered entity, NoteDetails
        // with id 5.
        modelBuilder.lastEntityId(5, 9024465670356260267L);
        modelBuilder.lastIndexId(0, 0);
        modelBuilder.lastRelationId(4, 3067889468856379685L);
        addLabelEntity(modelBuilder);
        addNoteDetailsEntity(modelBuilder);
        addNoteEntity(modelBuilder);
        return modelBuilder.build();
    }

    private static void addLabelEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Label");
        // lastPropertyId(...) repeats the pair of the highest-numbered property, here title (2). NoteDetails
        // and Note follow the same pattern.
        entityBuilder.id(2, 8638754896347101125L).lastPropertyId(2, 1751614396214689176L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 565451069469556969L).flags(1);
        entityBuilder.property("title", 9).id(2, 1751614396214689176L);
        // Relation id 3 targets entity 1 with Note's uid, and LabelInfo.activeNotesRelation uses
        // the same id 3.
        entityBuilder.relation("activeNotes", 3, 8508418406163534709L, 1, 3318084303474856102L);
        entityBuilder.entityDone();
    }



    private static void addNoteDetailsEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("NoteDetails");
        entityBuilder.id(5, 9024465670356260267L).lastPropertyId(3, 5303012920537899629L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6961440987539173630L).flags(1);
        entityBuilder.property("description", 9).id(2, 2155610792193299362L);
        entityBuilder.property("noteId", 6).id(3, 5303012920537899629L).flags(4);
        entityBuilder.entityDone();
    }

    private static void addNoteEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Note");
        // Note's property ids do not follow field order and skip 2 and 3. Each must equal the
        // second number of the matching NoteInfo Property, for example date is 4 here and in
        // dateProperty.
        entityBuilder.id(1, 3318084303474856102L).lastPropertyId(11, 8325160378931193326L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8061328425304232785L).flags(1);
        entityBuilder.property("title", 9).id(5, 4499299612330112976L);
        entityBuilder.property("description", 9).id(6, 2016496806057285718L);
        entityBuilder.property("shortDescription", 9).id(10, 8930954083379847642L);
        entityBuilder.property("stripDescription", 9).id(11, 8325160378931193326L);
        entityBuilder.property("date", 10).id(4, 7509158501050214833L);
        entityBuilder.property("is_deleted", 1).id(7, 2327224611398918446L).flags(2);
        entityBuilder.property("is_archive", 1).id(9, 5269952817249837362L).flags(2);
        entityBuilder.property("bkColor", 9).id(8, 1452877781634374663L);
        // Relation 2 is declared on Note and targets entity 2 with Label's uid.
        // LabelInfo.notesRelation reads it from the label side.
        entityBuilder.relation("labels", 2, 7817039283474048382L, 2, 8638754896347101125L);
        entityBuilder.entityDone();
    }


}
