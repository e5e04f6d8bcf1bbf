/*
 * Holds one result as an immutable record: a single hazmat finding tied by UUID to a check, a
 * project and a spot, plus a contaminated flag, remarks and a scanned NFC tag id. The Builder
 * assembles records. encode writes a record to a JsonObject keyed by field name, decode reads
 * those keys back through the builder, and CODEC wraps the pair. Compared with
 * IhmSampleResultAdded, this record holds a boolean under the key "contaminated" instead of an
 * integer under "contamination", and it exposes the flag through isContaminated.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.bravivex.ihm.IhmHazmat;
import com.lorrirel.datasync.util.JsonUtils;

import java.beans.ConstructorProperties;
import java.util.UUID;

public class IhmVisualResultAdded implements IhmPayload
 {
   private final UUID id;
   private final UUID checkId;
   private final UUID projectId;
   private final UUID spotId;
   private final IhmHazmat hazmat;
   /**
    * This is a primitive boolean, so it is always either true or false and is written as a JSON
    * boolean.
    */
   private final boolean contaminated;
   private final String remarks;
   private final String scannedNfcTagId;

   /**
    * Registers encode and decode as this record's codec, with JsonObject as the encoded form.
    */
   public static final PayloadCodec<IhmVisualResultAdded, JsonObject> CODEC = PayloadCodec.simple(IhmVisualResultAdded.class,
                                                                              JsonObject.class,
                                                                              IhmVisualResultAdded::encode,
                                                                              IhmVisualResultAdded::decode);

   /**
    * The hazmat field is dereferenced to obtain its serialized value, so it must be set before
    * encoding. A record built without a hazmat makes this call throw a NullPointerException.
    * scannedNfcTagId is written through setToStringValue, while the other strings use setValue.
    */
   public static JsonObject encode(IhmVisualResultAdded value) throws Throwable
    {
      JsonObject obj = JsonUtils.jsonObject();
      JsonUtils.setValue(obj, "id", value.id);
      JsonUtils.setValue(obj, "checkId", value.checkId);
      JsonUtils.setValue(obj, "projectId", value.projectId);
      JsonUtils.setValue(obj, "spotId", value.spotId);
      JsonUtils.setValue(obj, "hazmat", value.hazmat.getSerializedValue());
      JsonUtils.setValue(obj, "contaminated", value.contaminated);
      JsonUtils.setValue(obj, "remarks", value.remarks);
      JsonUtils.setToStringValue(obj, "scannedNfcTagId", value.scannedNfcTagId);
      return obj;
    }

   /**
    * Reads the same keys that encode writes. The hazmat string is mapped back through
    * IhmHazmat.fromSerializedValue, and the flag is read with getBoolean and passed to the boolean
    * setter.
    */
   public static IhmVisualResultAdded decode(JsonObject obj) throws Throwable
    {
      return IhmVisualResultAdded.builder()
              .id(JsonUtils.getUUID(obj, "id"))
              .checkId(JsonUtils.getUUID(obj, "checkId"))
              .projectId(JsonUtils.getUUID(obj, "projectId"))
              .spotId(JsonUtils.getUUID(obj, "spotId"))
              .hazmat(IhmHazmat.fromSerializedValue(JsonUtils.getString(obj, "hazmat")))
              .contaminated(JsonUtils.getBoolean(obj, "contaminated"))
              .remarks(JsonUtils.getString(obj, "remarks"))
              .scannedNfcTagId(JsonUtils.getString(obj, "scannedNfcTagId"))
              .build();
    }

   /**
    * The names are given in the constructor's parameter order for java.beans and must be kept in
    * step with it. The constructor is package-private, so other packages use builder() or decode.
    */
   @ConstructorProperties({"id", "checkId", "projectId", "spotId", "hazmat", "contaminated", "remarks", "scannedNfcTagId"})
   IhmVisualResultAdded(UUID id, UUID checkId, UUID projectId, UUID spotId, IhmHazmat hazmat, boolean contaminated, String remarks, String scannedNfcTagId)
    {
      this.id = id;
      this.checkId = checkId;
      this.projectId = projectId;
      this.spotId = spotId;
      this.hazmat = hazmat;
      this.contaminated = contaminated;
      this.remarks = remarks;
      this.scannedNfcTagId = scannedNfcTagId;
    }

   public static IhmVisualResultAdded.Builder builder()
    {
      return new IhmVisualResultAdded.Builder();
    }

   public UUID getId()
    {
      return this.id;
    }

   public UUID getCheckId()
    {
      return this.checkId;
    }

   public UUID getProjectId()
    {
      return this.projectId;
    }

   public UUID getSpotId()
    {
      return this.spotId;
    }

   public IhmHazmat getHazmat()
    {
      return this.hazmat;
    }

   public boolean isContaminated()
    {
      return this.contaminated;
    }

   public String getRemarks()
    {
      return this.remarks;
    }

   public String getScannedNfcTagId()
    {
      return this.scannedNfcTagId;
    }

   /**
    * Chainable staging object. Each setter overwrites one field and returns this, and build copies
    * the fields into a new record without validating them.
    */
   public static class Builder
    {
      private UUID id;
      private UUID checkId;
      private UUID projectId;
      private UUID spotId;
      private IhmHazmat hazmat;
      /**
       * A primitive default applies here. For example, builder().id(x).hazmat(h).build() produces
       * contaminated false, and encode then writes false under "contaminated".
       */
      private boolean contaminated;
      private String remarks;
      private String scannedNfcTagId;

      Builder()
       {
       }

      public IhmVisualResultAdded.Builder id(UUID id)
       {
         this.id = id;
         return this;
       }

      public IhmVisualResultAdded.Builder checkId(UUID checkId)
       {
         this.checkId = checkId;
         return this;
       }

      public IhmVisualResultAdded.Builder projectId(UUID projectId)
       {
         this.projectId = projectId;
         return this;
       }

      public IhmVisualResultAdded.Builder spotId(UUID spotId)
       {
         this.spotId = spotId;
         return this;
       }

      public IhmVisualResultAdded.Builder hazmat(IhmHazmat hazmat)
       {
         this.hazmat = hazmat;
         return this;
       }

      public IhmVisualResultAdded.Builder contaminated(boolean contaminated)
       {
         this.contaminated = contaminated;
         return this;
       }

      public IhmVisualResultAdded.Builder remarks(String remarks)
       {
         this.remarks = remarks;
         return this;
       }

      public IhmVisualResultAdded.Builder scannedNfcTagId(String scannedNfcTagId)
       {
         this.scannedNfcTagId = scannedNfcTagId;
         return this;
       }

      /**
       * Arguments follow the constructor's parameter order, so a new field must be inserted at the
       * same position in both places.
       */
      public IhmVisualResultAdded build()
       {
         return new IhmVisualResultAdded(this.id, this.checkId, this.projectId, this.spotId, this.hazmat, this.contaminated, this.remarks, this.scannedNfcTagId);
       }

      /**
       * Lists the values currently staged in the builder, for inspecting a builder before build is
       * called.
       */
      public String toString()
       {
         return "IhmVisualResultAdded.Builder(id=" + this.id + ", checkId=" + this.checkId + ", projectId=" + this.projectId + ", spotId=" + this.spotId + ", hazmat=" + this.hazmat + ", contaminated=" + this.contaminated + ", remarks=" + this.remarks + ", scannedNfcTagId=" + this.scannedNfcTagId + ")";
       }
    }
 }
