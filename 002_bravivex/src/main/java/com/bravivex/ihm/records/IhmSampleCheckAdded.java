/*
 * Holds the values of one check as an immutable record: its own UUID, the UUIDs of its spot and
 * project, a set of hazmats, and five free-text fields. A record is made through the Builder,
 * either directly or by decode. encode turns a record into a flat JsonObject with one key per
 * field, and decode reads the same keys back. CODEC bundles the two so the record can be handled
 * through the shared PayloadCodec type. The keys written in encode and read in decode must stay
 * identical, or a record will not survive a round trip.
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
 * Every field is final and is assigned once in the constructor. The class has no setters, so a
 * record's references never change after it is built.
 */
public class IhmSampleCheckAdded implements IhmPayload
 {
   private final UUID id;
   private final UUID spotId;
   private final UUID projectId;
   /**
    * The set is stored exactly as it was handed to the constructor, and getHazmats returns that
    * same object. Any change made to the set through the builder's caller or through the getter is
    * therefore visible in this record.
    */
   private final Set<IhmHazmat> hazmats;
   private final String name;
   private final String equipment;
   private final String component;
   private final String material;
   private final String color;
   private final String remarks;

   /**
    * Pairs the static encode and decode methods with the record class, using JsonObject as the
    * encoded form. The method references only work because both methods are static and take or
    * return exactly these types.
    */
   public static final PayloadCodec<IhmSampleCheckAdded, JsonObject> CODEC = PayloadCodec.simple(IhmSampleCheckAdded.class,
                                                                              JsonObject.class,
                                                                              IhmSampleCheckAdded::encode,
                                                                              IhmSampleCheckAdded::decode);

   /**
    * Each field is written under a key equal to its field name. The hazmats set goes through
    * setMappedValue with getSerializedValue, so the JSON holds each hazmat's serialized value
    * rather than the object itself.
    */
   public static JsonObject encode(IhmSampleCheckAdded value) throws Throwable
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
    * Reads every key that encode writes and passes each value to the matching builder setter. For
    * hazmats, each element is read as a string and turned back into an IhmHazmat by
    * fromSerializedValue, which undoes the mapping done in encode. If a key is renamed on one side
    * only, that field no longer round-trips.
    */
   public static IhmSampleCheckAdded decode(JsonObject obj) throws Throwable
    {
      return IhmSampleCheckAdded.builder()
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
    * The ConstructorProperties names must match the parameters one for one and in the same order,
    * so the list must be edited whenever the parameters change. The constructor is
    * package-private, so code outside this package creates records through builder() or decode.
    */
   @ConstructorProperties({"id", "spotId", "projectId", "hazmats", "name", "equipment", "component", "material", "color", "remarks"})
   IhmSampleCheckAdded(UUID id, UUID spotId, UUID projectId, Set<IhmHazmat> hazmats, String name, String equipment, String component, String material, String color, String remarks)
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
    * Returns a new, empty Builder on each call, so separate callers never share staged values.
    */
   public static IhmSampleCheckAdded.Builder builder()
    {
      return new IhmSampleCheckAdded.Builder();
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
    * Mutable staging object for a record. Each setter stores its argument and returns this, so
    * calls can be chained. A field that is never set is still null when build runs, and nothing
    * checks for that.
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

      public IhmSampleCheckAdded.Builder id(UUID id)
       {
         this.id = id;
         return this;
       }

      public IhmSampleCheckAdded.Builder spotId(UUID spotId)
       {
         this.spotId = spotId;
         return this;
       }

      public IhmSampleCheckAdded.Builder projectId(UUID projectId)
       {
         this.projectId = projectId;
         return this;
       }

      public IhmSampleCheckAdded.Builder hazmats(Set<IhmHazmat> hazmats)
       {
         this.hazmats = hazmats;
         return this;
       }

      public IhmSampleCheckAdded.Builder name(String name)
       {
         this.name = name;
         return this;
       }

      public IhmSampleCheckAdded.Builder equipment(String equipment)
       {
         this.equipment = equipment;
         return this;
       }

      public IhmSampleCheckAdded.Builder component(String component)
       {
         this.component = component;
         return this;
       }

      public IhmSampleCheckAdded.Builder material(String material)
       {
         this.material = material;
         return this;
       }

      public IhmSampleCheckAdded.Builder color(String color)
       {
         this.color = color;
         return this;
       }

      public IhmSampleCheckAdded.Builder remarks(String remarks)
       {
         this.remarks = remarks;
         return this;
       }

      /**
       * Passes the staged values in the constructor's parameter order. The builder remains usable
       * afterwards, and a second build yields another record that references the same hazmats set.
       */
      public IhmSampleCheckAdded build()
       {
         return new IhmSampleCheckAdded(this.id, this.spotId, this.projectId, this.hazmats, this.name, this.equipment, this.component, this.material, this.color, this.remarks);
       }

      /**
       * Describes the values currently staged in the builder, not those of any record already
       * built from it.
       */
      public String toString()
       {
         return "IhmSampleCheckAdded.Builder(id=" + this.id + ", spotId=" + this.spotId + ", projectId=" + this.projectId + ", hazmats=" + this.hazmats + ", name=" + this.name + ", equipment=" + this.equipment + ", component=" + this.component + ", material=" + this.material + ", color=" + this.color + ", remarks=" + this.remarks + ")";
       }
    }
 }
