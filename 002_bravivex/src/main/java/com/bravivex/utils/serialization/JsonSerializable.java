/*
 * Lets a type supply its own JSON form, which SerializationUtils uses directly.
 */
package com.bravivex.utils.serialization;

import com.eclipsesource.json.JsonValue;

public interface JsonSerializable {
    JsonValue toJsonValue();
}
