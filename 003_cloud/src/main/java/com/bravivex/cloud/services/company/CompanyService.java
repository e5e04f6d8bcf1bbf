/*
 * Turns CompanyData entities into Company value objects, handing the legal user to
 * UserService.fromData for its conversion.
 */
package com.bravivex.cloud.services.company;

import com.bravivex.cloud.database.entities.CompanyData;
import com.bravivex.cloud.services.AbstractEntityService;
import com.bravivex.cloud.services.user.UserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CompanyService extends AbstractEntityService {

    @Autowired
    private UserService mUsers;

    /**
     * A null input gives null, not an exception.
     */
    public Company fromData(CompanyData data) {
        if (data == null) {
            return null;
        }

        // Reading getName() on a lazy proxy loads the company row; whatever getLegalUser returns,
        // null included, is passed to UserService.fromData.
        return Company.builder()
                .id(data.getId())
                .name(data.getName())
                .legalUser(mUsers.fromData(data.getLegalUser()))
                .build();
    }
}
