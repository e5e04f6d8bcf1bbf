/*
 * Holds the values of one check as an immutable record: its UUID, the UUIDs of its spot and
 * project, a set of hazmats, and name, equipment, component, material, color and remarks text. The
 * fields and JSON keys are the same as those of IhmSampleCheckAdded, so the two payloads are told
 * apart by their codec, not by the shape of the JSON. Records come from the Builder, whether a
 * caller uses it directly or decode does. encode and decode convert a record to and from a flat
 * JsonObject, and CODEC joins them.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.bravivex.ihm.IhmHazmat;
import com.lorrirel.datasync.util.JsonUtils;

import java.beans.ConstructorProperties;
import java.util.Set;
import java.util.UUID;

/**
 * All fields are final and set only in the constructor, so a record exposes its values through
 * getters alone.
 */
public class IhmVisualCheckAdded implements IhmPayload
 {
   private final UUID id;
   private final UUID spotId;
   private final UUID projectId;
   /**
    * The set is stored by reference and getHazmats returns that same reference. The record shares
    * the set with whoever supplied it to the builder.
    */
   private final Set<IhmHazmat> hazmats;
   private final String name;
   private final String equipment;
   private final String component;
   private final String material;
   private final String color;
   private final String remarks;

   /**
    * Joins the static encode and decode as this record's codec, with JsonObject as the encoded
    * form.
    */
   public static final PayloadCodec<IhmVisualCheckAdded, JsonObject> CODEC = PayloadCodec.simple(IhmVisualCheckAdded.class,
                                                                              JsonObject.class,
                                                                              IhmVisualCheckAdded::encode,
                                                                              IhmVisualCheckAdded::decode);

   /**
    * Each field is written under a key that matches its field name. The hazmats set is written
    * with setMappedValue, which maps each element through getSerializedValue, so the stored form
    * is each hazmat's serialized value.
    */
   public static JsonObject encode(IhmVisualCheckAdded value) throws Throwable
    {
      JsonObject obj = JsonUtils.jsonObject();
      JsonUtils.setValue(obj, "id", value.id);
      JsonUtils.setValue(obj, "spotId", value.spotId);
      JsonUtils.setValue(obj, "projectId", value.projectId);
      JsonUtils.setMappedValue(obj, "hazmats", value.hazmats, IhmHazmat::getSerializedValue);
      JsonUtils.setValue(obj, "name", value.name);
      JsonUtils.setValue(obj, "equipment", value.equipment);
      JsonUtils.setValue(obj, "component", value.component);
      JsonUtils.setValue(obj, "material", value.material);
      JsonUtils.setValue(obj, "color", value.color);
      JsonUtils.setValue(obj, "remarks", value.remarks);
      return obj;
    }

   /**
    * Reverses encode key by key. The hazmats array is read element by element, each element is
    * taken as a string, and fromSerializedValue turns it back into an IhmHazmat. Keys here and in
    * encode must change together, or a field will be lost on a round trip.
    */
   public static IhmVisualCheckAdded decode(JsonObject obj) throws Throwable
    {
      return IhmVisualCheckAdded.builder()
              .id(JsonUtils.getUUID(obj, "id"))
              .spotId(JsonUtils.getUUID(obj, "spotId"))
              .projectId(JsonUtils.getUUID(obj, "projectId"))
              .hazmats(JsonUtils.getSet(obj, "hazmats", v -> IhmHazmat.fromSerializedValue(JsonUtils.asString(v))))
              .name(JsonUtils.getString(obj, "name"))
              .equipment(JsonUtils.getString(obj, "equipment"))
              .component(JsonUtils.getString(obj, "component"))
              .material(JsonUtils.getString(obj, "material"))
              .color(JsonUtils.getString(obj, "color"))
              .remarks(JsonUtils.getString(obj, "remarks"))
              .build();
    }

   /**
    * The names must list the constructor parameters in their exact order for java.beans
    * introspection. Because the constructor is package-private, other packages obtain records only
    * through builder() or decode.
    */
   @ConstructorProperties({"id", "spotId", "projectId", "hazmats", "name", "equipment", "component", "material", "color", "remarks"})
   IhmVisualCheckAdded(UUID id, UUID spotId, UUID projectId, Set<IhmHazmat> hazmats, String name, String equipment, String component, String material, String color, String remarks)
    {
      this.id = id;
      this.spotId = spotId;
      this.projectId = projectId;
      this.hazmats = hazmats;
      this.name = name;
      this.equipment = equipment;
      this.component = component;
      this.material = material;
      this.color = color;
      this.remarks = remarks;
    }

   /**
    * Each call creates an independent Builder with every field set to null.
    */
   public static IhmVisualCheckAdded.Builder builder()
    {
      return new IhmVisualCheckAdded.Builder();
    }

   public UUID getId()
    {
      return this.id;
    }

   public UUID getSpotId()
    {
      return this.spotId;
    }

   public UUID getProjectId()
    {
      return this.projectId;
    }

   public Set<IhmHazmat> getHazmats()
    {
      return this.hazmats;
    }

   public String getName()
    {
      return this.name;
    }

   public String getEquipment()
    {
      return this.equipment;
    }

   public String getComponent()
    {
      return this.component;
    }

   public String getMaterial()
    {
      return this.material;
    }

   public String getColor()
    {
      return this.color;
    }

   public String getRemarks()
    {
      return this.remarks;
    }

   /**
    * Staging object whose setters store one value each and return this, so calls can be chained in
    * any order. build applies no checks, so any field left unset becomes null in the record.
    */
   public static class Builder
    {
      private UUID id;
      private UUID spotId;
      private UUID projectId;
      private Set<IhmHazmat> hazmats;
      private String name;
      private String equipment;
      private String component;
      private String material;
      private String color;
      private String remarks;

      Builder()
       {
       }

      public IhmVisualCheckAdded.Builder id(UUID id)
       {
         this.id = id;
         return this;
       }

      public IhmVisualCheckAdded.Builder spotId(UUID spotId)
       {
         this.spotId = spotId;
         return this;
       }

      public IhmVisualCheckAdded.Builder projectId(UUID projectId)
       {
         this.projectId = projectId;
         return this;
       }

      public IhmVisualCheckAdded.Builder hazmats(Set<IhmHazmat> hazmats)
       {
         this.hazmats = hazmats;
         return this;
       }

      public IhmVisualCheckAdded.Builder name(String name)
       {
         this.name = name;
         return this;
       }

      public IhmVisualCheckAdded.Builder equipment(String equipment)
       {
         this.equipment = equipment;
         return this;
       }

      public IhmVisualCheckAdded.Builder component(String component)
       {
         this.component = component;
         return this;
       }

      public IhmVisualCheckAdded.Builder material(String material)
       {
         this.material = material;
         return this;
       }

      public IhmVisualCheckAdded.Builder color(String color)
       {
         this.color = color;
         return this;
       }

      public IhmVisualCheckAdded.Builder remarks(String remarks)
       {
         this.remarks = remarks;
         return this;
       }

      /**
       * Hands the staged fields to the constructor in its parameter order. The builder is not
       * reset, so building twice gives two records that share the same hazmats set.
       */
      public IhmVisualCheckAdded build()
       {
         return new IhmVisualCheckAdded(this.id, this.spotId, this.projectId, this.hazmats, this.name, this.equipment, this.component, this.material, this.color, this.remarks);
       }

      /**
       * Reports the builder's current staged values, not a finished record.
       */
      public String toString()
       {
         return "IhmVisualCheckAdded.Builder(id=" + this.id + ", spotId=" + this.spotId + ", projectId=" + this.projectId + ", hazmats=" + this.hazmats + ", name=" + this.name + ", equipment=" + this.equipment + ", component=" + this.component + ", material=" + this.material + ", color=" + this.color + ", remarks=" + this.remarks + ")";
       }
    }
 }
