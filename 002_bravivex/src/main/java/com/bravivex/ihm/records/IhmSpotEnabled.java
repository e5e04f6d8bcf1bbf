/*
 * Immutable payload that names one spot within one project by two UUIDs. Records are built through
 * the Builder. encode writes the two ids to a JsonObject under "projectId" and "spotId", decode
 * reads those keys back through the builder, and CODEC bundles the pair.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.lorrirel.datasync.util.JsonUtils;

import java.beans.ConstructorProperties;
import java.util.UUID;

public class IhmSpotEnabled implements IhmPayload
 {
   private final UUID projectId;
   private final UUID spotId;

   /**
    * Exposes encode and decode as this payload's codec, with JsonObject as the encoded form.
    */
   public static final PayloadCodec<IhmSpotEnabled, JsonObject> CODEC = PayloadCodec.simple(IhmSpotEnabled.class, JsonObject.class,
                                                                              IhmSpotEnabled::encode, IhmSpotEnabled::decode);

   public static JsonObject encode(IhmSpotEnabled value) throws Throwable
    {
      JsonObject obj = JsonUtils.jsonObject();
      JsonUtils.setValue(obj, "projectId", value.projectId);
      JsonUtils.setValue(obj, "spotId", value.spotId);
      return obj;
    }

   /**
    * Reads exactly the two keys that encode writes. The builder checks neither value, so whatever
    * getUUID returns for a key is stored as it is.
    */
   public static IhmSpotEnabled decode(JsonObject obj) throws Throwable
    {
      return IhmSpotEnabled.builder()
              .projectId(JsonUtils.getUUID(obj, "projectId"))
              .spotId(JsonUtils.getUUID(obj, "spotId"))
              .build();
    }

   /**
    * Parameter names for java.beans, listed in constructor order. The constructor is
    * package-private, so outside code must use builder() or decode.
    */
   @ConstructorProperties({"projectId", "spotId"})
   IhmSpotEnabled(UUID projectId, UUID spotId)
    {
      this.projectId = projectId;
      this.spotId = spotId;
    }

   public static IhmSpotEnabled.Builder builder()
    {
      return new IhmSpotEnabled.Builder();
    }

   public UUID getProjectId()
    {
      return this.projectId;
    }

   public UUID getSpotId()
    {
      return this.spotId;
    }

   public static class Builder
    {
      private UUID projectId;
      private UUID spotId;

      Builder()
       {
       }

      public IhmSpotEnabled.Builder projectId(UUID projectId)
       {
         this.projectId = projectId;
         return this;
       }

      public IhmSpotEnabled.Builder spotId(UUID spotId)
       {
         this.spotId = spotId;
         return this;
       }

      /**
       * Creates the record from the staged ids. An id that was never set stays null.
       */
      public IhmSpotEnabled build()
       {
         return new IhmSpotEnabled(this.projectId, this.spotId);
       }

      public String toString()
       {
         return "IhmSpotEnabled.Builder(projectId=" + this.projectId + ", spotId=" + this.spotId + ")";
       }
    }
 }
