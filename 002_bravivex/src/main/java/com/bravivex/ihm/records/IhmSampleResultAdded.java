/*
 * Holds one result as an immutable record. The result links a single hazmat to a check, a project
 * and a spot by UUID, and adds an integer contamination value, remarks and a scanned NFC tag id. A
 * record is assembled through the Builder. encode flattens a record into a JsonObject keyed by
 * field name, decode reads those keys back through the builder, and CODEC packages the pair.
 * Unlike IhmSampleCheckAdded, which carries a set of hazmats, this record carries exactly one
 * hazmat field.
 */
package com.bravivex.ihm.records;

import com.eclipsesource.json.JsonObject;
import com.bravivex.datasync.types.codec.PayloadCodec;
import com.bravivex.ihm.IhmHazmat;
import com.lorrirel.datasync.util.JsonUtils;

import java.beans.ConstructorProperties;
import java.util.UUID;

public class IhmSampleResultAdded implements IhmPayload
 {
   private final UUID id;
   private final UUID checkId;
   private final UUID projectId;
   private final UUID spotId;
   private final IhmHazmat hazmat;
   /**
    * This is a primitive int, so it can never be null, and it is encoded as a JSON number under
    * the key "contamination".
    */
   private final int contamination;
   private final String remarks;
   private final String scannedNfcTagId;

   /**
    * Binds encode and decode to this record type, with JsonObject as the encoded form.
    */
   public static final PayloadCodec<IhmSampleResultAdded, JsonObject> CODEC = PayloadCodec.simple(IhmSampleResultAdded.class,
                                                                              JsonObject.class,
                                                                              IhmSampleResultAdded::encode,
                                                                              IhmSampleResultAdded::decode);

   /**
    * The hazmat field is dereferenced to get its serialized value, so it must be non-null here, or
    * a NullPointerException is thrown before any object is returned. scannedNfcTagId is written
    * with setToStringValue, while the other strings use setValue. decode reads it back with
    * getString.
    */
   public static JsonObject encode(IhmSampleResultAdded value) throws Throwable
    {
      JsonObject obj = JsonUtils.jsonObject();
      JsonUtils.setValue(obj, "id", value.id);
      JsonUtils.setValue(obj, "checkId", value.checkId);
      JsonUtils.setValue(obj, "projectId", value.projectId);
      JsonUtils.setValue(obj, "spotId", value.spotId);
      JsonUtils.setValue(obj, "hazmat", value.hazmat.getSerializedValue());
      JsonUtils.setValue(obj, "contamination", value.contamination);
      JsonUtils.setValue(obj, "remarks", value.remarks);
      JsonUtils.setToStringValue(obj, "scannedNfcTagId", value.scannedNfcTagId);
      return obj;
    }

   /**
    * Reads exactly the keys that encode writes, in the same order. The hazmat string is converted
    * back through IhmHazmat.fromSerializedValue, and contamination is read with getInteger and
    * passed to the builder's int setter.
    */
   public static IhmSampleResultAdded decode(JsonObject obj) throws Throwable
    {
      return IhmSampleResultAdded.builder()
              .id(JsonUtils.getUUID(obj, "id"))
              .checkId(JsonUtils.getUUID(obj, "checkId"))
              .projectId(JsonUtils.getUUID(obj, "projectId"))
              .spotId(JsonUtils.getUUID(obj, "spotId"))
              .hazmat(IhmHazmat.fromSerializedValue(JsonUtils.getString(obj, "hazmat")))
              .contamination(JsonUtils.getInteger(obj, "contamination"))
              .remarks(JsonUtils.getString(obj, "remarks"))
              .scannedNfcTagId(JsonUtils.getString(obj, "scannedNfcTagId"))
              .build();
    }

   /**
    * The names are listed in the constructor's parameter order and must be kept in step with it.
    * The constructor is package-private, so code in other packages goes through builder() or
    * decode.
    */
   @ConstructorProperties({"id", "checkId", "projectId", "spotId", "hazmat", "contamination", "remarks", "scannedNfcTagId"})
   IhmSampleResultAdded(UUID id, UUID checkId, UUID projectId, UUID spotId, IhmHazmat hazmat, int contamination, String remarks, String scannedNfcTagId)
    {
      this.id = id;
      this.checkId = checkId;
      this.projectId = projectId;
      this.spotId = spotId;
      this.hazmat = hazmat;
      this.contamination = contamination;
      this.remarks = remarks;
      this.scannedNfcTagId = scannedNfcTagId;
    }

   public static IhmSampleResultAdded.Builder builder()
    {
      return new IhmSampleResultAdded.Builder();
    }

   public UUID getId() { return this.id; }

   public UUID getCheckId() { return this.checkId; }

   public UUID getProjectId() { return this.projectId; }

   public UUID getSpotId() { return this.spotId; }

   public IhmHazmat getHazmat() { return this.hazmat; }

   public int getContamination() { return this.contamination; }

   public String getRemarks() { return this.remarks; }

   public String getScannedNfcTagId() { return this.scannedNfcTagId; }

   /**
    * Chainable staging object: each setter overwrites one field and returns this. build performs
    * no validation, so any reference that was never set arrives in the record as null.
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
       * contamination 0, and encode would then write 0 under "contamination".
       */
      private int contamination;
      private String remarks;
      private String scannedNfcTagId;

      Builder()
       {
       }

      public IhmSampleResultAdded.Builder id(UUID id)
       {
         this.id = id;
         return this;
       }

      public IhmSampleResultAdded.Builder checkId(UUID checkId)
       {
         this.checkId = checkId;
         return this;
       }

      public IhmSampleResultAdded.Builder projectId(UUID projectId)
       {
         this.projectId = projectId;
         return this;
       }

      public IhmSampleResultAdded.Builder spotId(UUID spotId)
       {
         this.spotId = spotId;
         return this;
       }

      public IhmSampleResultAdded.Builder hazmat(IhmHazmat hazmat)
       {
         this.hazmat = hazmat;
         return this;
       }

      public IhmSampleResultAdded.Builder contamination(int contamination)
       {
         this.contamination = contamination;
         return this;
       }

      public IhmSampleResultAdded.Builder remarks(String remarks)
       {
         this.remarks = remarks;
         return this;
       }

      public IhmSampleResultAdded.Builder scannedNfcTagId(String scannedNfcTagId)
       {
         this.scannedNfcTagId = scannedNfcTagId;
         return this;
       }

      /**
       * Arguments follow the constructor's parameter order, so a new field must be added in the
       * same position both here and in the constructor.
       */
      public IhmSampleResultAdded build()
       {
         return new IhmSampleResultAdded(this.id, this.checkId, this.projectId, this.spotId, this.hazmat, this.contamination, this.remarks, this.scannedNfcTagId);
       }

      /**
       * Shows the values currently staged in the builder, which is useful for inspecting a partly
       * filled builder.
       */
      public String toString()
       {
         return "IhmSampleResultAdded.Builder(id=" + this.id + ", checkId=" + this.checkId + ", projectId=" + this.projectId + ", spotId=" + this.spotId + ", hazmat=" + this.hazmat + ", contamination=" + this.contamination + ", remarks=" + this.remarks + ", scannedNfcTagId=" + this.scannedNfcTagId + ")";
       }
    }
 }
