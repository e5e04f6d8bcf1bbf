/*
 * Builds a ship's realm by name: "ship/" followed by the UUID's string form; a null id gives
 * "ship/null".
 */
package com.bravivex.cloud.datasync;

import com.lorrirel.datasync.repository.Realm;

import java.util.UUID;

public class RealmUtils
{
    public static Realm ship(UUID shipId) {
        return Realm.withName("ship/" + shipId);
    }
}
