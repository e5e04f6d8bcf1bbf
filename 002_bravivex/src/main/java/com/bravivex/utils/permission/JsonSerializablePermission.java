/*
 * Gives every permission a JSON form built only from its Permission getters, so a subclass
 * supplies the data and inherits the serialization.
 */
package com.bravivex.utils.permission;

import com.eclipsesource.json.JsonObject;
import com.bravivex.utils.serialization.JsonSerializable;
import com.bravivex.utils.serialization.SerializationUtils;
import com.lorrirel.datasync.util.JsonUtils;

public abstract class JsonSerializablePermission<
        Actor extends Selector<Actor>,
        Scope extends Selector<Scope>,
        Subject extends Selector<Subject>,
        Type,
        Mode,
        Parent extends JsonSerializablePermission
        >
    implements Permission<Actor, Scope, Subject, Type, Mode, Parent>, JsonSerializable
{
    @Override
    public JsonObject toJsonValue() {
        // Writes keys parents, actor, scope, subject, allow, validFrom, validTo, modes and
        // derivable, with the nested values converted by SerializationUtils.
        JsonObject obj = JsonUtils.jsonObject();
        JsonUtils.setValue(obj, "parents", SerializationUtils.toJsonValue(getParents()));
        JsonUtils.setValue(obj, "actor", SerializationUtils.toJsonValue(getActor()));
        JsonUtils.setValue(obj, "scope", SerializationUtils.toJsonValue(getScope()));
        JsonUtils.setValue(obj, "subject", SerializationUtils.toJsonValue(getSubject()));
        // Allow and modes are written as their getTypes() values, not as the TypeSet objects.
        JsonUtils.setValue(obj, "allow", SerializationUtils.toJsonValue(getAllow().getTypes()));
        JsonUtils.setValue(obj, "validFrom", getValidity().getValidFrom());
        // The expiry is stored under the key "validTo", so readers must look for that name rather
        // than "expiresAt".
        JsonUtils.setValue(obj, "validTo", getValidity().getExpiresAt());
        JsonUtils.setValue(obj, "modes", SerializationUtils.toJsonValue(getModes().getTypes()));
        JsonUtils.setValue(obj, "derivable", isDerivable());
        return obj;
    }
}
