package com.bravivex.cloud.api.employment.outgoing;

import com.bravivex.cloud.services.company.Company;
import com.bravivex.cloud.services.employment.Employment;
import com.bravivex.cloud.services.user.User;

import java.util.UUID;

/**
 * Outgoing view of an Employment. role is the role's name in lower case, as it is stored and as
 * clients send it.
 */
public class EmploymentDto {

    /**
     * A null employment yields a null DTO.
     */
    public static EmploymentDto create(Employment e) {
        if (e == null) {
            return null;
        }

        EmploymentDto dto = new EmploymentDto();
        dto.id = e.getId();
        Company company = e.getCompany();
        dto.companyId = company != null ? company.getId() : null;
        User user = e.getUser();
        dto.userId = user != null ? user.getId() : null;
        dto.role = e.getRole() != null ? e.getRole().toString().toLowerCase() : null;
        return dto;
    }


    private UUID id;
    private UUID companyId;
    private UUID userId;
    private String role;


    public UUID getId() {
        return id;
    }


    public UUID getCompanyId() {
        return companyId;
    }


    public UUID getUserId() {
        return userId;
    }


    public String getRole() {
        return role;
    }

}
